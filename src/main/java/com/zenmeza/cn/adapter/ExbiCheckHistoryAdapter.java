/*
 * Binds a list of Records to list rows that show who reported each record and when. getView
 * inflates item_history_exbicheck only when the list hands it no view to reuse, keeps the row's
 * two TextViews in a ViewHolder2 stored as the view's tag, and refills them from the record at the
 * position on every call.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Records;
import com.zenmeza.cn.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 陈列排面历史记录adapter
 *
 */
public class ExbiCheckHistoryAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Reassigned on every getView call to the holder of the row being bound, so it points at the
	 * current row only for the duration of that call.
	 */
	ViewHolder2 holder = null;
	List<Records> records = new ArrayList<Records>();

	public ExbiCheckHistoryAdapter(Context context,List<Records> records){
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
		
		// A recycled row already carries its ViewHolder2 tag, so inflation and the findViewById
		// lookups happen once per row view, not once per bind.
		if (convertView == null) {
			holder = new ViewHolder2();	
			
			convertView = LayoutInflater.from(context).inflate(R.layout.item_history_exbicheck, null);
			holder.timeView = (TextView) convertView.findViewById(R.id.item_history_check_time);
			holder.reporterView = (TextView) convertView.findViewById(R.id.item_history_exbicheck_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		
		Records record = records.get(position);
		if(records != null && records.size()>0) {
			holder.reporterView.setText("上报人:" + record.getUserName());//上报人
			// TextUtils.isEmpty treats null and "" alike and leaves only the label; any other
			// createTime is parsed by DateUtils and rewritten to minute precision.
			holder.timeView.setText("上报时间:" + (TextUtils.isEmpty(record.getCreateTime()) ? "" : DateUtils.formatTime(DateUtils.parseDateTime(record.getCreateTime()), "yyyy-MM-dd HH:mm")));
		}
		
		return convertView;
	}


	static class ViewHolder2{
		TextView timeView;
		TextView reporterView;
	}
	
}
