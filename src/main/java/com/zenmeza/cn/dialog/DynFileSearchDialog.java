/*
 * List dialog that shows DynFile entries through DynFileAdapter under a caller-set title and
 * forwards item clicks to a supplied listener. onCreate inflates the widget_companyproduct layout,
 * and initViews then creates the backing list and binds the adapter. setItemClickListener,
 * setFiles and setTitleText all need those objects, so they are valid only after creation.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.DynFileAdapter;
import com.zenmeza.cn.entity.DynFile;

import java.util.ArrayList;
import java.util.List;

public class DynFileSearchDialog extends Dialog {

    Context context;

    ListView listView;
    TextView titleText;

    AdapterView.OnItemClickListener itemClickListener;

    private List<DynFile> files;
    private DynFileAdapter adapter;

    public DynFileSearchDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_companyproduct);
        getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        listView = (ListView)findViewById(R.id.product_search_dialog_lv);
        titleText = (TextView)findViewById(R.id.product_search_dialog_title);

        // One list instance lives for the whole life of the dialog and is handed to the adapter
        // here.
        files = new ArrayList<>();

        adapter = new DynFileAdapter(context, files);

        listView.setAdapter(adapter);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        listView.setOnItemClickListener(this.itemClickListener);
    }

    public void setFiles(List<DynFile> items) {
        // The list is refilled in place rather than replaced, so it remains the same object given
        // to the adapter. A null argument makes addAll throw NullPointerException.
        files.clear();
        files.addAll(items);
        // Makes the ListView query the adapter again so the new entries appear.
        adapter.notifyDataSetChanged();;
    }

    public void setTitleText(String text){
        titleText.setText(text);
    }
}
