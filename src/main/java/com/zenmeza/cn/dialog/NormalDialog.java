/*
 * A generic full-width dialog with an optional title bar, a message and two buttons. All text,
 * colour and visibility comes from the caller through small setters. Views are looked up in
 * onCreate, so every setter works only after the dialog has been shown once; before that the view
 * fields are null. Both buttons report to the same listener, so a caller tells done from cancel by
 * the clicked view's id, and neither button closes the dialog unless the listener calls dismiss().
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;

public class NormalDialog extends Dialog {

    private Context context;
    private Button doneButton, cancelButton;
    private TextView titleView, contentView;
    private LinearLayout titleLayout;

    private View.OnClickListener clickListener;

    public NormalDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_normal_dialog);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        // The title text sits inside titleLayout. Hiding the title goes through
        // setTitleVisibility, which hides the whole layout, not just this view.
        titleView = (TextView) findViewById(R.id.product_search_dialog_title);
        contentView = (TextView) findViewById(R.id.normal_dialog_content);
        doneButton = (Button) findViewById(R.id.normal_dialog_done);
        cancelButton = (Button) findViewById(R.id.normal_dialog_cancel);
    }

    public void setButtonsClickListener(View.OnClickListener listener) {
        clickListener = listener;
        doneButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setContentText(String content) {
        contentView.setText(content);
    }

    /**
     * Takes a resolved colour int, not a colour resource id.
     */
    public void setContentTextColor(int color) {
        contentView.setTextColor(color);
    }

    public void setDoneText(String text) {
        doneButton.setText(text);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    /**
     * Expects View.VISIBLE, View.INVISIBLE or View.GONE, as do the other visibility setters.
     */
    public void setDoneVisibility(int visibility) {
        doneButton.setVisibility(visibility);
    }

    public void setCancelVisibility(int visibility) {
        cancelButton.setVisibility(visibility);
    }

    public void setTitleVisibility(int visibility) {
        titleLayout.setVisibility(visibility);
    }
}
