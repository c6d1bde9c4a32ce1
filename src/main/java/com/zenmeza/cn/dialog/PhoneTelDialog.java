/*
 * Lists phone numbers in a full-width dialog with a cancel text below. onCreate binds one
 * PhoneOptionAdapter to an internal list, so setPhones and setClickListener need show() or
 * create() first. The only listener wired here goes to the cancel text, and this class sets no
 * item listener for the rows.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.PhoneOptionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:电话列表
 */
public class PhoneTelDialog extends Dialog {
    Context context;
    ListView listView;
    TextView cancelTextView;
    List<String> phones;
    PhoneOptionAdapter adapter;
    private View.OnClickListener clickListener;

    public PhoneTelDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_customphone_tel_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.product_search_dialog_lv);
        cancelTextView = (TextView) findViewById(R.id.dialog_tv_cancle);
        phones = new ArrayList<>();
        adapter = new PhoneOptionAdapter(context, phones);
        listView.setAdapter(adapter);
    }

    public void setClickListener(View.OnClickListener clickL) {
        clickListener = clickL;
        cancelTextView.setOnClickListener(clickListener);
    }

    /**
     * 设置电话列表数据
     *
     * @param phones 电话号码
     */
    public void setPhones(List<String> phones) {
        // The numbers are copied into the adapter's own list and the adapter is notified, so
        // passing the same list twice gives the same rows and an empty list clears the view.
        this.phones.clear();
        this.phones.addAll(phones);
        adapter.notifyDataSetChanged();
    }

}
