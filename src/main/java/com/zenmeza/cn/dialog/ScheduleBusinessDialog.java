/*
 * Lets the user choose what a schedule is linked to. Tapping one of three rows records the choice,
 * opens the matching picker activity for a result and closes the dialog. This dialog handles its
 * own clicks and takes an Activity, since it starts activities for result on it.
 */
package com.zenmeza.cn.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.schedule.ScheduleContactSelectActivity;
import com.zenmeza.cn.activity.schedule.ScheduleSelectBusinessActivity;
import com.zenmeza.cn.activity.schedule.ScheduleUserSelectActivity;

public class ScheduleBusinessDialog extends Dialog implements View.OnClickListener{
    TextView titleView;
    TextView customView;
    TextView contactView;
    TextView businessView;
    private int selectedType = 0;	//1、客户2、联系人3、业务机会

    Activity activity;

    public ScheduleBusinessDialog(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_schedulebusiness_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    /**
     * Clicks are wired here, so they work as soon as onCreate has run. The title view reuses the
     * product_search_dialog_title id.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.product_search_dialog_title);
        customView = (TextView) findViewById(R.id.tv_custom);
        contactView = (TextView) findViewById(R.id.tv_contact);
        businessView = (TextView) findViewById(R.id.tv_business);
        customView.setOnClickListener(this);
        contactView.setOnClickListener(this);
        businessView.setOnClickListener(this);
    }

    public void setTitleText(String titleText) {
        titleView.setText(titleText);
    }

    /**
     * Each branch sets selectedType before starting its picker. All three use request code 5, so
     * the code alone cannot tell the pickers apart in the activity's result; getSelectedType can.
     * Taps on any other view are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_custom:
                selectedType = 1;
                Intent customIntent = new Intent();
                customIntent.setClass(activity, ScheduleUserSelectActivity.class);
                activity.startActivityForResult(customIntent, 5);
                dismiss();
                break;
            case R.id.tv_contact:
                selectedType = 2;
                Intent contactIntent = new Intent();
                contactIntent.setClass(activity, ScheduleContactSelectActivity.class);
                activity.startActivityForResult(contactIntent, 5);
                dismiss();
                break;
            case R.id.tv_business:
                selectedType = 3;
                Intent businessIntent = new Intent();
                businessIntent.setClass(activity, ScheduleSelectBusinessActivity.class);
                activity.startActivityForResult(businessIntent, 5);
                dismiss();
                break;
        }
    }

    /**
     * Stays 0 until a row is tapped, and keeps the last choice across later shows of the same
     * dialog.
     */
    public int getSelectedType() {
        return selectedType;
    }
}
