/*
 * Appends one equal-width button per action to the actionsLayout group inside rootView; each
 * button shows the action's icon above its title and calls the action's onClick when tapped.
 */
package com.zenmeza.cn.uikit.common.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.uikit.action.BaseAction;

import java.util.List;

/**
 * Fills the chat composer's "more" panel (R.id.actionsLayout) with one button per action: its icon
 * above its title; a tap runs the action.
 */
public class ButtonBarFactory {

    public static void addButtonBar(View rootView, List<BaseAction> actions) {
        ViewGroup bar = (ViewGroup) rootView.findViewById(R.id.actionsLayout);
        for (int i = 0; i < actions.size(); i++) {
            // Declared final so the click listener captures this pass's action and not a later
            // one.
            final BaseAction action = actions.get(i);
            TextView button = new TextView(rootView.getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(action.getTitleRes());
            button.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconRes(), 0, 0);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onClick();
                }
            });
            // Zero width with weight 1 splits the bar's width evenly; the weight applies only when
            // actionsLayout is a LinearLayout.
            bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
