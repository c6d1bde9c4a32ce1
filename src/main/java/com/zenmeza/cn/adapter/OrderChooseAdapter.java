/*
 * Lists Order records for single selection. Each row shows the title, a bracketed type tag and the
 * order number: "[订单]" in the input_hint colour for type 1, "[合同]" in blue for type 2. A checkbox
 * is ticked only on the row whose position equals selectedPosition. The ticked state is set only
 * inside getView, so after calling setSelectedPosition the list must be redrawn before the
 * checkboxes change.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Order;

import java.util.List;

public class OrderChooseAdapter extends BaseAdapter{
	Context context;
	List<Order> orders;
	View emptyView;
	/**
	 * -1 matches no row, so nothing is ticked until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;
	

	public OrderChooseAdapter(Context context,List<Order> orders){
		this.context = context;
		this.orders = orders;
		// The cast requires an Activity context; any other Context throws ClassCastException while
		// the adapter is being built.
		emptyView = ((Activity)context).getLayoutInflater().inflate(
				R.layout.layout_list_null_data, null);
	}
	
	@Override
	public int getCount() {
		return orders.size();
	}
	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Only stores the index and triggers no redraw; the new tick appears the next time getView
	 * runs for the visible rows.
	 */
	public void setSelectedPosition(int position){
		selectedPosition = position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderChooseHolder holder = null;
		if(null == convertView){
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_order_manage_choose_list, null);
			holder = new OrderChooseHolder();
			holder.title = (TextView) convertView.findViewById(R.id.item_business_manage_title);
			holder.stage = (TextView) convertView.findViewById(R.id.item_manager_stage);
			holder.customName = (TextView) convertView.findViewById(R.id.item_custom_name);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_adduser);
			holder.orderLogo = (TextView) convertView.findViewById(R.id.orderLogo);
			holder.customNameSign = (TextView) convertView.findViewById(R.id.item_custom_name_sign);
			convertView.setTag(holder);
		}
		holder = (OrderChooseHolder) convertView.getTag();
		Order order = orders.get(position);
		if (order!=null) {
			//标题
			if (1 == order.getOrderType()) {
				holder.title.setText(order.getOrderTitle());
				holder.customNameSign.setText("[订单]");
				holder.customNameSign.setTextColor(context.getResources().getColor(R.color.input_hint));
				holder.customName.setText(order.getOrderNo());
			}else if(2 == order.getOrderType()){
				holder.title.setText(order.getOrderTitle());
				holder.customNameSign.setText("[合同]");
				holder.customNameSign.setTextColor(context.getResources().getColor(R.color.blue));
				holder.customName.setText(order.getOrderNo());
			}
			
			// The checkbox is set to true or false on every bind because rows are recycled; a
			// reused row would otherwise keep the previous row's tick.
			if (selectedPosition == position) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
		}
		return convertView;
	}
	
	private class OrderChooseHolder {
		TextView title;
		TextView stage;
		TextView customName;
		CheckBox checkBox;
		TextView orderLogo;
		TextView customNameSign;
	}
}
