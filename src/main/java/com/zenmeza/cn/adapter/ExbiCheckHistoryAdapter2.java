/*
 * Lists report records as two text lines, the reporter name and the report time, each after a
 * fixed label. The FormFieMessage list is held by reference. Rows are inflated from
 * item_history_exbicheck and reused through an ExbiCheckHolder stored in the view tag.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.FormFieMessage;

import java.util.ArrayList;
import java.util.List;

public class ExbiCheckHistoryAdapter2 extends BaseAdapter {
	private Context context;

	/**
	 * The initial empty list is replaced by the constructor argument.
	 */
	List<FormFieMessage> records = new ArrayList<FormFieMessage>();
	/**
	 * Kept as a field rather than a local, so each getView call overwrites it with the holder of
	 * the row being bound.
	 */
	ExbiCheckHolder holder = null;

	public ExbiCheckHistoryAdapter2(Context context, List<FormFieMessage> records) {
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.size() == 0 ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ExbiCheckHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_history_exbicheck, null);
			holder.time = (TextView) convertView.findViewById(R.id.item_history_check_time);
			holder.name = (TextView) convertView.findViewById(R.id.item_history_exbicheck_name);
			convertView.setTag(holder);
		} else {
			holder = (ExbiCheckHolder) convertView.getTag();
		}

		// Both texts are rebuilt from the record at this position on every bind, so a recycled row
		// shows the current record.
		if (records != null && records.size() > 0) {
			holder.name.setText("上报人:" + records.get(position).getUserName());
			holder.time.setText("上报时间:" + records.get(position).getCreateTime());
		}

		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static class ExbiCheckHolder {
		TextView time;
		TextView name;
	}
}
