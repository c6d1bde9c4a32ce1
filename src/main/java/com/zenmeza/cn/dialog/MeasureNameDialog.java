/*
 * Shows a titled, full-width list of MeasureName entries, using the same layout and view ids as
 * the dictionary list dialog. The ListView, title view and backing list are created in onCreate,
 * so every setter throws if called before the dialog is first shown. Each setMeasureNames call
 * builds a fresh adapter over the dialog's own list, copies the caller's items into that list and
 * attaches the adapter. Item clicks go straight to the caller's listener.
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
import com.zenmeza.cn.adapter.MeasureNameAdapter;
import com.zenmeza.cn.entity.MeasureName;

import java.util.ArrayList;
import java.util.List;

public class MeasureNameDialog extends Dialog {

    Context context;
    List<MeasureName> measureNames;
    TextView titleView;
    private MeasureNameAdapter adapter;

    AdapterView.OnItemClickListener itemClickListener;
    ListView listView;

    public MeasureNameDialog(Context context, int themeResId) {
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
        measureNames = new ArrayList<>();

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        listView.setOnItemClickListener(this.itemClickListener);
    }

    /**
     * The items are copied into the internal list rather than keeping the caller's reference, so
     * later changes to the argument don't reach the shown data. An empty list gives an empty
     * ListView, and a null list throws from addAll. Calling this again replaces the adapter.
     */
    public void setMeasureNames(List<MeasureName> list) {
        adapter = new MeasureNameAdapter(context, measureNames);
        measureNames.clear();
        measureNames.addAll(list);
        adapter.setMeasureNames(measureNames);
        listView.setAdapter(adapter);
    }

    public void setTitleText(String title) {
        titleView.setText(title);

    }
}
