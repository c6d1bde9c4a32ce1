/*
 * Lists Sale entries as rows with the sale number, the sum as a yuan amount, the reporter's name
 * and the creation time. The Activity's inflater creates each row view only when none is recycled,
 * and a ViewHolder2 tag keeps its four TextViews. Each getView call refills them from the sale at
 * the position.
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
import com.zenmeza.cn.entity.Sale;
import com.zenmeza.cn.util.DateUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 销量上报历史记录adapter
 *
 */
public class ReportHistoryAdapter extends BaseAdapter {
	Context context;
	List<Sale> sales;
	
	public ReportHistoryAdapter(Context context, List<Sale> sales){
		this.context = context;
		this.sales = sales;
	}

	@Override
	public int getCount() {
		
		return sales.size();
	}

	@Override
	public Object getItem(int position) {
		
		return sales.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			// The constructor's context must be an Activity, or this cast throws
			// ClassCastException.
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_history_report, null);
			ViewHolder2 holder2 = new ViewHolder2();
			holder2.orderNoView = (TextView) convertView.findViewById(R.id.item_history_report_order_no);
			holder2.priceView = (TextView) convertView.findViewById(R.id.item_history_report_price);
			holder2.nameView = (TextView) convertView.findViewById(R.id.item_history_report_name);
			holder2.timeView = (TextView) convertView.findViewById(R.id.item_history_report_time);
			convertView.setTag(holder2);
		}
		
		ViewHolder2 holder2 = (ViewHolder2) convertView.getTag();
		Sale sale = sales.get(position);
		
		holder2.orderNoView.setText("销量编号: "+sale.getSaleNo());
		// Reads the same Sale as sale. getSum must be numeric text, or Double.parseDouble throws.
		double money = Double.parseDouble(sales.get(position).getSum());
		// "##.00" always keeps two decimals and requires no integer digit, so 1234.5 gives
		// "1234.50" and 0.5 gives ".50".
		DecimalFormat decimalformat = new DecimalFormat("##.00");
		String moneyStr = decimalformat.format(money);
		// A sum of 1234.5 appears as "￥ 1234.50元".
		holder2.priceView.setText("￥ "+moneyStr+"元");
		holder2.nameView.setText("上报人: "+sale.getUserName());
		// A null or empty createTime leaves only the label; otherwise DateUtils reformats it to
		// minute precision.
		holder2.timeView.setText("上报时间: "+(TextUtils.isEmpty(sale.getCreateTime()) ? "" : DateUtils.formatTime(DateUtils.parseDateTime(sale.getCreateTime()), "yyyy-MM-dd HH:mm")));
		
		return convertView;
	}
	
	private class ViewHolder2{
		TextView orderNoView;
		TextView priceView;
		TextView nameView;
		TextView timeView;
	}
}
