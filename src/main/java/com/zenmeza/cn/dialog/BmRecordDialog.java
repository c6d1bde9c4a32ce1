/*
 * Dialog offering two option rows and a cancel row, all reporting to one caller-supplied click
 * listener. The listener can only be attached after the dialog is shown, since onCreate inflates
 * the layout and initViews fills the three fields; before that the fields are null.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zenmeza.cn.R;

public class BmRecordDialog extends Dialog {

    private Context context;
    private View.OnClickListener clickListener;
    private LinearLayout firstOptionLayout, secondOptionLayout, cancelLayout;

    public BmRecordDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bm_record_dialog);
        // Full window width, with height sized to the content.
        getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        firstOptionLayout = (LinearLayout) findViewById(R.id.ll_xc);
        secondOptionLayout = (LinearLayout) findViewById(R.id.ll_pz);
        cancelLayout = (LinearLayout) findViewById(R.id.contact_dialog_cancel);
    }

    /**
     * The listener tells the three rows apart by the view it receives.
     */
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        firstOptionLayout.setOnClickListener(this.clickListener);
        secondOptionLayout.setOnClickListener(this.clickListener);
        cancelLayout.setOnClickListener(this.clickListener);
    }

}
