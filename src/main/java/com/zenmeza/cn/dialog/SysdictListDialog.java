/*
 * Shows a titled, full-width list of SysdictList entries in the same layout as the measure-name
 * dialog. setData builds a new SysdictAdapter over the caller's list each time, passes it the
 * current id through updateData and attaches it. The internal items list is filled as a copy
 * alongside. Views and items are created in onCreate, so setData, setTitleText and
 * setOnItemClickListener must follow show().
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
import com.zenmeza.cn.adapter.SysdictAdapter;
import com.zenmeza.cn.entity.SysdictList;

import java.util.ArrayList;
import java.util.List;

public class SysdictListDialog extends Dialog {

    Context context;
    List<SysdictList> items;
    TextView titleView;
    private SysdictAdapter adapter;

    AdapterView.OnItemClickListener itemClickListener;
    ListView listView;

    public SysdictListDialog(Context context,int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_companyproduct);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.product_search_dialog_lv);
        titleView = (TextView) findViewById(R.id.product_search_dialog_title);
        items = new ArrayList<>();

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        listView.setOnItemClickListener(this.itemClickListener);
    }


    /**
     * currentId is only passed on to the adapter. The adapter receives the caller's list rather
     * than the items copy, and each call replaces the previous adapter. A null list throws from
     * addAll.
     */
    public void setData(List<SysdictList> list,int currentId) {
        adapter = new SysdictAdapter<>(context,list);
        items.clear();
        items.addAll(list);
        adapter.updateData(list,currentId);
        listView.setAdapter(adapter);
    }

    public void setTitleText(String title) {
        titleView.setText(title);

    }
}
