/*
 * Lists ProceedsRecord entries showing record date with batch, recorded amount as currency,
 * payment method, customer, order title and a confirmation badge. Each row view is inflated once
 * through the Activity's inflater and keeps six TextViews in a ViewHolder2 tag. Every getView call
 * refills them from the record at the position and picks the badge text and background from the
 * audit state.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.ProceedsRecord;
import com.zenmeza.cn.util.DateUtils;

import java.text.NumberFormat;
import java.util.List;

/**
 * 回款记录适配器
 *
 */
public class ProceedsRecordAdapter extends BaseAdapter {

	List<ProceedsRecord> records;
	Context context;
	
	public ProceedsRecordAdapter(Context context, List<ProceedsRecord> records){
		this.records = records;
		this.context = context;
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
			// Requires the constructor's context to be an Activity; otherwise the cast throws
			// ClassCastException.
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_huikuan_record_list, null);
			ViewHolder2 holder2 = new ViewHolder2();
			holder2.nameView = (TextView) convertView.findViewById(R.id.item_huikuan_record_name);
			holder2.payableView = (TextView) convertView.findViewById(R.id.item_huikuan_record_yingfu);
			holder2.paidView = (TextView) convertView.findViewById(R.id.item_huikuan_record_yifu);
			holder2.statusView = (TextView) convertView.findViewById(R.id.item_huikuan_record_statue);
			holder2.custNameView = (TextView) convertView.findViewById(R.id.item_huikuan_record_custname);
			holder2.orderNoView = (TextView) convertView.findViewById(R.id.item_huikuan_record_orderno);
			convertView.setTag(holder2);
		}
		
		ViewHolder2 holder2 = (ViewHolder2) convertView.getTag();
		ProceedsRecord record = records.get(position);
		
		// Shows the short record date followed by the batch display in parentheses.
		holder2.nameView.setText(DateUtils.formatShortDate(record.getRecordDate()) + "("+record.getBatchNoDisplay()+")");
		// The default-locale currency format capped at two decimals renders 500.5 as 500.50 with
		// the locale's sign.
		NumberFormat format = NumberFormat.getCurrencyInstance();
		format.setMaximumFractionDigits(2);
		// getRecordMoney must be numeric text. Null or non-numeric input throws from
		// Double.parseDouble.
		holder2.payableView.setText(format.format(Double.parseDouble(record.getRecordMoney())));
		
		// Despite its name, this view shows the payment method display text, not an amount.
		holder2.paidView.setText(record.getPayMethodDisplay());
		/**
		 * 0 未确认，1已确认
		 */
		
		if(record.getAuditState() == 0){
			// State 0 gets the ic_audit_frag_is_bg background and state 1 gets ic_audit_frag_bg.
			// Any other state leaves both text and background unchanged.
			holder2.statusView.setText("未确认");
			holder2.statusView.setBackgroundResource(R.drawable.ic_audit_frag_is_bg);
		}else if(record.getAuditState() == 1){
			holder2.statusView.setText("已确认");
			holder2.statusView.setBackgroundResource(R.drawable.ic_audit_frag_bg);
		}
		// Customer name and order title are set after the status, regardless of audit state.
		holder2.custNameView.setText(record.getCustName());
		holder2.orderNoView.setText(record.getOrderTitle());
		
		return convertView;
	}
	
	private class ViewHolder2{
		TextView nameView;
		TextView payableView;
		TextView paidView;
		TextView statusView;
		TextView custNameView;
		TextView orderNoView;
	}

}
