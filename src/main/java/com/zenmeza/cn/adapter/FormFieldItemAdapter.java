/*
 * Shows each FormFieldItem's label as a plain TextView, one per row.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.entity.FormFieldItem;

import java.util.List;

public class FormFieldItemAdapter extends BaseAdapter {

	Context context;
	List<FormFieldItem> items;
	
	public FormFieldItemAdapter(Context context, List<FormFieldItem> items){
		this.context = context;
		this.items = items;
	}
	@Override
	public int getCount() {
		// The list must not be null, or this call throws.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FormFieldItem item = items.get(position);
		// A new TextView with 10px padding on each side is made on every call, so convertView is
		// never reused and no layout resource is needed.
		TextView view = new TextView(context);
		view.setPadding(10, 10, 10, 10);
		view.setText(item.getItemLabel());
		return view;
	}

}
