/*
 * Lists proceeds plan entries. Each row shows the date with its batch label, the payable and paid
 * amounts as currency, and the order title and customer name. Rows are recycled through a holder
 * stored in the view's tag.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.ProceedsPlan;
import com.zenmeza.cn.util.DateUtils;

import java.text.NumberFormat;
import java.util.List;

public class ProceedsPlanAdapter extends BaseAdapter {

	Context context;
	List<ProceedsPlan> plans;
	public ProceedsPlanAdapter(Context context, List<ProceedsPlan> plans ){
		this.plans = plans;
		this.context = context;
	}
	@Override
	public int getCount() {
		return plans.size();
	}

	@Override
	public Object getItem(int position) {
		return plans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlanViewHolder holder = null;
		if(convertView == null){
			// The context must be an Activity, since its layout inflater is used.
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_huikuan_finance_plan_list, null);
			holder = new PlanViewHolder();
			holder.nameView = (TextView)convertView.findViewById(R.id.item_huikuan_plan_name);
			holder.payableView = (TextView)convertView.findViewById(R.id.item_huikuan_plan_yingfu);
			holder.paidView = (TextView)convertView.findViewById(R.id.item_huikuan_plan_yifu);
			holder.custNameView = (TextView)convertView.findViewById(R.id.item_huikuan_record_custname);
			holder.orderNoView = (TextView)convertView.findViewById(R.id.item_huikuan_record_orderno);
			convertView.setTag(holder);
		}
		else{
			holder = (PlanViewHolder)convertView.getTag();
		}
		
		ProceedsPlan plan = plans.get(position);
		// The title is the short date text followed by the batch display in parentheses.
		holder.nameView.setText(DateUtils.formatShortDateOnly(plan.getProceedsDate())+"("+plan.getBatchNoDisplay()+")");
		
		// The currency format follows the device's default locale with at most two decimals, so in
		// a US locale "1234.5" shows as $1,234.50. Both money strings must parse as doubles, so a
		// null or non-numeric value throws.
		NumberFormat formater = NumberFormat.getCurrencyInstance();
		formater.setMaximumFractionDigits(2);
		holder.payableView.setText(formater.format(Double.parseDouble(plan.getMoney())));
		holder.paidView.setText(formater.format(Double.parseDouble(plan.getRecordMoney())));
		holder.orderNoView.setText(plan.getOrderTitle());
		holder.custNameView.setText(plan.getCustName());
		
		return convertView;
	}
	
	private class PlanViewHolder{
		
		TextView nameView;
		TextView orderNoView;
		TextView custNameView;
		TextView payableView;
		TextView paidView;
	}

}
