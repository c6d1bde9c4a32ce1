/*
 * Shows each Order in a list row with customer name, title, a type label, a short order date and
 * an audit badge. A ViewHolder2 kept as the tag of each recycled row view holds its five
 * TextViews. getView fills them from the Order at the position, picking the label by order type
 * and the badge background by audit state.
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
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.util.DateUtils;

import java.util.List;

/**
 * 已同意 的订单
 *
 */
public class OrderAgreeHistoryAdapter extends BaseAdapter {
	private Context context;
	private List<Order> orders;
	
	public OrderAgreeHistoryAdapter(Context context,List<Order> orders){
		this.context = context;
		this.orders = orders;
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
	 * Reassigned on every getView call; it only refers to the row being bound during that call.
	 */
	ViewHolder2 holder=null;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView==null) {
			holder=new ViewHolder2();
			convertView= LayoutInflater.from(context).inflate(R.layout.item_history_order_agre, null);
			holder.nameView=(TextView) convertView.findViewById(R.id.order_product_name);
			holder.moneyView=(TextView) convertView.findViewById(R.id.order_money);
			holder.timeView=(TextView) convertView.findViewById(R.id.order_time);
			holder.logoView=(TextView) convertView.findViewById(R.id.orderLogo);
			holder.signView = (TextView) convertView.findViewById(R.id.order_sign);
			
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder2) convertView.getTag();
		}
		Order order = orders.get(position);
		// Name, title and sign label are all set inside the type branches only. An order type
		// other than 1 or 2 leaves those three views untouched, and only the date and badge are
		// written.
		if(order.getOrderType() == 1){//订单
			
			holder.nameView.setText(order.getCustName());
			holder.signView.setText("[订单]");
			holder.signView.setTextColor(context.getResources().getColor(R.color.input_hint));
			holder.moneyView.setText(order.getOrderTitle());
		} else if(order.getOrderType() == 2){//合同
			
			holder.nameView.setText(order.getCustName());
			
			holder.signView.setText("[合同]");
			holder.signView.setTextColor(context.getResources().getColor(R.color.blue));
			holder.moneyView.setText(order.getOrderTitle());
		}
		// A null or empty date gives blank text; anything else is shortened by
		// DateUtils.formatShortDate.
		holder.timeView.setText(TextUtils.isEmpty(order.getOrderDate()) ? "" : DateUtils.formatShortDate(order.getOrderDate()));
		// States 1 and 2 both use ic_audit_frag_bg and state 3 uses ic_audit_frag_is_bg. Other
		// states keep the current background, but the text is still set from getStateDisplay.
		if(order.getAuditState()==1){
			holder.logoView.setBackgroundResource(R.drawable.ic_audit_frag_bg);
		}else if(order.getAuditState()==2){
			holder.logoView.setBackgroundResource(R.drawable.ic_audit_frag_bg);
		}else if(order.getAuditState()==3){
			holder.logoView.setBackgroundResource(R.drawable.ic_audit_frag_is_bg);
		}
		holder.logoView.setText(order.getStateDisplay());
		return convertView;
	}

	class ViewHolder2{
		TextView nameView;
		TextView moneyView;
		TextView timeView;
		TextView logoView;
		TextView signView;
	}
	
}
