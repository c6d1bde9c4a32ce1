/*
 * Lists ProceedsPlan entries with the plan date and batch, the amount due, the amount recorded,
 * and a paid or unpaid status. Rows are inflated once through the Activity's inflater and their
 * views cached in a ViewHolder2 tag. Each bind parses the money strings as doubles and formats
 * them as currency.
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

/**
 * 回款计划适配器
 *
 */
public class ProceedsPlanAdapter2 extends BaseAdapter {

	List<ProceedsPlan> plans;
	Context context;
	
	public ProceedsPlanAdapter2(Context context, List<ProceedsPlan> plans){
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
		
		if(convertView == null){
			// The constructor's context must be an Activity, or this cast throws
			// ClassCastException.
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_huikuan_plan_list, null);
			ViewHolder2 holder2 = new ViewHolder2();
			holder2.nameView = (TextView) convertView.findViewById(R.id.item_huikuan_plan_name);
			holder2.payableView = (TextView) convertView.findViewById(R.id.item_huikuan_plan_yingfu);
			holder2.paidView = (TextView) convertView.findViewById(R.id.item_huikuan_plan_yifu);
			holder2.statusView = (TextView) convertView.findViewById(R.id.item_huikuan_plan_statue);
			convertView.setTag(holder2);
		}
		
		ViewHolder2 holder2 = (ViewHolder2) convertView.getTag();
		ProceedsPlan plan = plans.get(position);
		
		// Produces the short plan date followed by the batch display in parentheses, for example
		// "<date>(2)" when the batch display is "2".
		holder2.nameView.setText(DateUtils.formatShortDate(plan.getProceedsDate()) + "("+plan.getBatchNoDisplay()+")");
		// Uses the device's default locale for symbol and grouping. Capping fraction digits at 2
		// turns 1234.567 into 1,234.57 plus the locale's currency sign.
		NumberFormat format = NumberFormat.getCurrencyInstance();
		format.setMaximumFractionDigits(2);
		// Both getMoney and getRecordMoney must hold numeric text. Null throws
		// NullPointerException and non-numeric text throws NumberFormatException from
		// Double.parseDouble.
		holder2.payableView.setText(format.format(Double.parseDouble(plan.getMoney())));
		holder2.paidView.setText(format.format(Double.parseDouble(plan.getRecordMoney())));
		// Only the exact string "1" shows 已付清. A null or any other flag shows 未付清.
		if("1".equals(plan.getPayFlag())){
			holder2.statusView.setText("已付清");
		}else{
			holder2.statusView.setText("未付清");
		}
		
		return convertView;
	}
	
	private class ViewHolder2{
		TextView nameView;
		TextView payableView;
		TextView paidView;
		TextView statusView;
	}

}
