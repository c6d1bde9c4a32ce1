/*
 * Lists Records with the business object's compete name and bar code and the record's creation
 * time. Row views are inflated once through the Activity's inflater, their three TextViews are
 * cached in a ViewHolder2 tag, and each getView call rebinds them from the record at the position.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Records;
import com.zenmeza.cn.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoryCompleteListAdapter extends BaseAdapter {

	Context context;
	List<Records> records;
	
	public HistoryCompleteListAdapter(Context context, List<Records> records){
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		
		return records.size();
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
		
		if(convertView == null){
			// The context passed to the constructor must be an Activity; any other Context makes
			// this cast throw ClassCastException.
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_history_complete_list, null);
			ViewHolder2 holder2 = new ViewHolder2();
			holder2.nameView = (TextView) convertView.findViewById(R.id.item_complete_name);
			holder2.formatView = (TextView) convertView.findViewById(R.id.item_complete_format);
			holder2.brandView = (TextView) convertView.findViewById(R.id.item_complete_brand);
			
			convertView.setTag(holder2);
		}
		
		ViewHolder2 holder2 = (ViewHolder2) convertView.getTag();
		Records record = records.get(position);
		
		// getBusinessObject() must be non-null for every record, or binding that row throws.
		holder2.nameView.setText(record.getBusinessObject().getCompeteName());
		holder2.formatView.setText(record.getBusinessObject().getBarCode());
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
		// A null createTime blanks the time view and returns early, before the parse; an empty
		// string is not caught here and goes on to the parser.
		if (record.getCreateTime() == null) {
			holder2.brandView.setText("");
			return convertView;
		}
		try {
			// createTime must match yyyy-MM-dd HH:mm. Text that doesn't match throws
			// ParseException, which is printed, and the row is returned without either time
			// setText running.
			Date date = dateFormat.parse(record.getCreateTime());
			holder2.brandView.setText(format2.format(date));
			
			holder2.brandView.setText(TextUtils.isEmpty(record.getCreateTime()) ? "" : DateUtils.formatTime(DateUtils.parseDateTime(record.getCreateTime()), "yyyy-MM-dd HH:mm"));
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
		return convertView;
	}
	
	private class ViewHolder2{
		TextView nameView;
		TextView formatView;
		TextView brandView;
	}

}
