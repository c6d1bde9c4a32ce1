/*
 * Shows a titled, full-width list of remind-day options, filled by setRemindDays, and passes taps
 * to the caller's item listener. It reuses the company-product list layout and its
 * product_search_dialog ids. Views and adapter exist only after onCreate, so the setters need the
 * dialog shown or created first.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.RemindDayAdapter;
import com.zenmeza.cn.entity.RemindDay;

import java.util.ArrayList;
import java.util.List;

public class RemindDayDialog extends Dialog {

    Context context;
    ListView listView;
    TextView titleView;

    private RemindDayAdapter adapter;
    private List<RemindDay> remindDays;
    AdapterView.OnItemClickListener onItemClickListener;

    public RemindDayDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_companyproduct);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.product_search_dialog_lv);
        titleView = (TextView) findViewById(R.id.product_search_dialog_title);
        // The adapter holds this list for the dialog's lifetime, so the list is refilled in place
        // rather than replaced.
        remindDays = new ArrayList<RemindDay>();
        adapter = new RemindDayAdapter(context, remindDays);
        listView.setAdapter(adapter);
    }

    /**
     * Calling this again replaces the previous listener.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        listView.setOnItemClickListener(this.onItemClickListener);
    }

    /**
     * Copies the given items in and redraws; a null list throws from addAll.
     */
    public void setRemindDays(List<RemindDay> remindDays) {
        this.remindDays.clear();
        this.remindDays.addAll(remindDays);
        adapter.notifyDataSetChanged();
    }

    public void setTitleText(String titleText) {
        titleView.setText(titleText);
    }
}
