/*
 * Shows the audit details held in a CustomAddressModifyBean: the creator's name, the audit time, a
 * state label and a scrollable audit text, plus one button. setAuditInfo copies the bean's fields
 * into the views and turns the numeric state into a label through getStateText. Views are bound in
 * onCreate, so setAuditInfo and setDoneClickListener work only after show().
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.CustomAddressModifyBean;

/**
 * Description:客户地址变更审核信息
 */
public class OrderAuditInfoDialog extends Dialog {

    Context context;
    Button doneButton;
    TextView personView, timeView, stateView, contentView;

    private View.OnClickListener clickListener;

    public OrderAuditInfoDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_order_audit_info_dialog);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        personView = (TextView) findViewById(R.id.order_audit_info_dialog_person);
        timeView = (TextView) findViewById(R.id.order_audit_info_dialog_time);
        stateView = (TextView) findViewById(R.id.order_audit_info_dialog_state);
        contentView = (TextView) findViewById(R.id.order_audit_info_dialog_content);
        // Lets a long audit text scroll within the view's bounds.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        doneButton = (Button) findViewById(R.id.order_audit_info_dialog_done);
    }

    public void setAuditInfo(CustomAddressModifyBean info) {
        personView.setText(info.getCreateuserName());
        timeView.setText(info.getAuditTime());
        stateView.setText(getStateText(info.getState()));
        contentView.setText(info.getAuditTxt());
    }

    /**
     * Only states 2 and 3 have labels. Any other value returns the empty string, so the state view
     * is left blank; for example, state 2 gives the first label and state 5 gives "".
     */
    public String getStateText(int state) {
        String text = "";
        switch (state) {
            case 2:
                text = "审核通过";
                break;
            case 3:
                text = "审核不通过";
                break;
        }
        return text;
    }

    /**
     * The dialog does not close itself; the listener must call dismiss() if the button should
     * close it.
     */
    public void setDoneClickListener(View.OnClickListener listener) {
        clickListener = listener;
        doneButton.setOnClickListener(clickListener);
    }
}
