/*
 * Selection dialog that lists FormFieldItem entries through FormFieldItemAdapter and passes taps
 * to a caller-supplied item click listener. After onCreate inflates the layout at full width,
 * initViews creates one backing list and binds the adapter to it once. setItems later refills that
 * list in place and notifies the adapter. Both setItemClickListener and setItems must therefore
 * follow creation.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.FormFieldItemAdapter;
import com.zenmeza.cn.entity.FormFieldItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单字段选择Dialog
 */
public class FormFieldSelectDialog extends Dialog {

    Context context;

    ListView listView;

    AdapterView.OnItemClickListener itemClickListener;

    List<FormFieldItem> items;
    FormFieldItemAdapter adapter;

    public FormFieldSelectDialog(Context context, int theme) {
        super(context, theme);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_form_field_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        listView = (ListView)findViewById(R.id.exhibit_check_dialog_lv);

        items = new ArrayList<>();
        adapter = new FormFieldItemAdapter(context,items);

        listView.setAdapter(adapter);
    }
    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        listView.setOnItemClickListener(this.itemClickListener );
    }

    /**
     * 设置表单字段Item
     * @param items
     */
    public void setItems(List<FormFieldItem> items){
        // Clearing and refilling keeps the same list object that was handed to the adapter. A null
        // argument throws NullPointerException in addAll.
        this.items.clear();
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

}
