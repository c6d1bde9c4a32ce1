/*
 * List dialog that shows DynimacFormBean form fields by their label, using an inner BaseAdapter.
 * onCreate inflates the widget_companyproduct layout at full width and finds the list and title.
 * No adapter is set until setItems is called, so the list stays blank until then. Each setItems
 * call builds a fresh ItemFormFieldAdapter over the caller's list and installs it, while also
 * copying the entries into the dialog's own items list. All setters need the views found in
 * onCreate and must follow creation.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.DynimacFormBean;

import java.util.ArrayList;
import java.util.List;

public class FormFieldSearchDialog extends Dialog {

    Context context;

    ListView listView;
    TextView titleText;

    AdapterView.OnItemClickListener itemClickListener;

    List<DynimacFormBean.ItemFormField> items;
    private ItemFormFieldAdapter adapter;

    public FormFieldSearchDialog(Context context, int theme) {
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

        // This list holds the dialog's own copy of the entries. The adapter reads the list passed
        // to setItems instead.
        items = new ArrayList<>();
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        listView.setOnItemClickListener(this.itemClickListener);
    }

    public void setItems(List<DynimacFormBean.ItemFormField> items) {
        // A new adapter is built on each call, so the positions reported to the item click
        // listener refer to the most recent list.
        adapter = new ItemFormFieldAdapter<>(context,items);
        this.items.clear();
        this.items.addAll(items);
        // This assigns the list the constructor already stored and requests a refresh before the
        // adapter is attached to the ListView.
        adapter.setItems(items);
        listView.setAdapter(adapter);
    }

    public void setTitleText(String text){
        titleText.setText(text);
    }

    /**
     * Adapter that renders one text row per ItemFormField, showing its getItemLabel value.
     */
    public class ItemFormFieldAdapter<Holder> extends BaseAdapter {

        private Context context;
        private List<DynimacFormBean.ItemFormField> items = new ArrayList<>();

        public ItemFormFieldAdapter(Context context ,List<DynimacFormBean.ItemFormField> items){
            this.context=context;
            this.items=items;
        }

        public void setItems(List<DynimacFormBean.ItemFormField> items) {
            // The adapter keeps a reference to the given list rather than a copy, so later changes
            // to that list show after the next refresh.
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView renders no rows instead of failing.
            if(items == null || items .size() <= 0)
                return 0;
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions come from the ListView and lie between 0 and getCount()-1.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so an id is only stable while the list stays
            // unchanged.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            // Recycled rows carry their ViewHolder2 in the tag, so findViewById runs only when a
            // row is first inflated.
            if(convertView == null){
                holder = new ViewHolder2();
                // The row is inflated with a null parent, so layout params from the row's root
                // element are not applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_expand_form_item,null);
                holder.labelText = (TextView)convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder2)convertView.getTag();
            }
            holder.labelText.setText(items.get(position).getItemLabel());
            return convertView;
        }

        /**
         * Caches the label view of one row, so rebinding a recycled row needs no lookup.
         */
        private class ViewHolder2{
            TextView labelText;    // 字段文字
        }
    }
}
