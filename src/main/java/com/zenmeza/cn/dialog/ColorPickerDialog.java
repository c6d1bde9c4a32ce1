/*
 * Offers seven colour rows and a cancel row in a full-width dialog, and all of them report taps to
 * one shared click listener. onCreate inflates the layout and looks up every row, so
 * setClickListener works only after show() or create(). The listener can tell the rows apart only
 * through the View it receives, for example by its id.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.zenmeza.cn.R;

public class ColorPickerDialog extends Dialog {

    private Context context;

    LinearLayout redLayout, orangeLayout, yellowLayout, greenLayout, blueLayout,
            purpleLayout, grayLayout;

    LinearLayout cancelLayout;

    private View.OnClickListener clickListener;

    public ColorPickerDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_knowledge_chang_color_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        redLayout = (LinearLayout) findViewById(R.id.layout_red);
        orangeLayout = (LinearLayout) findViewById(R.id.layout_orange);
        yellowLayout = (LinearLayout) findViewById(R.id.layout_yellow);
        greenLayout = (LinearLayout) findViewById(R.id.layout_green);
        blueLayout = (LinearLayout) findViewById(R.id.layout_blue);
        purpleLayout = (LinearLayout) findViewById(R.id.layout_purple);
        grayLayout = (LinearLayout) findViewById(R.id.layout_gray);

        // The cancel row is found by the contact_dialog_cancel id, the same id name that
        // ContactDialog2 and UserHeadDialog use for their cancel rows.
        cancelLayout = (LinearLayout) findViewById(R.id.contact_dialog_cancel);
    }

    /**
     * The same listener is attached to all eight rows, so one onClick receives every tap; a tap on
     * the red row, for example, passes the view found as R.id.layout_red.
     */
    public void setClickListener(View.OnClickListener clickL) {
        clickListener = clickL;
        redLayout.setOnClickListener(clickListener);
        orangeLayout.setOnClickListener(clickListener);
        yellowLayout.setOnClickListener(clickListener);
        greenLayout.setOnClickListener(clickListener);
        blueLayout.setOnClickListener(clickListener);
        purpleLayout.setOnClickListener(clickListener);
        grayLayout.setOnClickListener(clickListener);

        cancelLayout.setOnClickListener(clickListener);
    }

}
