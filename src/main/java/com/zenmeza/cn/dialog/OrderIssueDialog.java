/*
 * Lists OrderIssue items in a titled, full-width dialog. Unlike the measure and dictionary
 * dialogs, the adapter is created once in onCreate over the dialog's own list. setIssues then
 * refreshes it in place by replacing the list contents and notifying the adapter. The list and
 * adapter exist only after onCreate, so setIssues, setTitleText and setOnItemClickListener must be
 * called after show().
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.OrderIssueAdapter;
import com.zenmeza.cn.entity.OrderIssue;

import java.util.ArrayList;
import java.util.List;

public class OrderIssueDialog extends Dialog {

    Context context;
    List<OrderIssue> issues;
    TextView titleView;
    OrderIssueAdapter adapter;

    AdapterView.OnItemClickListener itemClickListener;
    ListView listView;

    public OrderIssueDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_order_issue_dialog);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.order_issue_dialog_lv);
        titleView = (TextView) findViewById(R.id.order_issue_dialog_title);
        issues = new ArrayList<>();
        adapter = new OrderIssueAdapter(context, issues);
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        listView.setOnItemClickListener(this.itemClickListener);
    }

    /**
     * The same list instance is cleared and refilled so the adapter's reference stays valid.
     * Assigning a new list to the field would leave the adapter showing the old one. A null
     * argument throws from addAll.
     */
    public void setIssues(List<OrderIssue> data) {
        issues.clear();
        issues.addAll(data);
        adapter.notifyDataSetChanged();
    }

    public void setTitleText(String title) {
        titleView.setText(title);

    }
}
