/*
 * Shows orders as list rows with customer name, title, a type label, a formatted order date and an
 * audit badge. Recycled row views keep their five TextViews in a ViewHolder2 tag. Every getView
 * call rewrites the fields from the Order at the position, choosing the label and colour from the
 * order type and the badge background from the audit state.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.StringUtil;

import java.util.List;

public class HistoryOrderAdapter extends BaseAdapter {
	private Context context;
	private List<Order> orders;
	
	public HistoryOrderAdapter(Context context,List<Order> orders){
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
	 * Shared across calls and reassigned in each getView, so it only refers to the row currently
	 * being bound.
	 */
	ViewHolder2 holder=null;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView==null) {
			holder=new ViewHolder2();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_historyorder, null);
			holder.nameView=(TextView) convertView.findViewById(R.id.order_product_name);
			holder.moneyView=(TextView) convertView.findViewById(R.id.order_money);
			holder.timeView=(TextView) convertView.findViewById(R.id.order_time);
			holder.logoView=(TextView) convertView.findViewById(R.id.orderLogo);
            holder.signView = (TextView) convertView.findViewById(R.id.order_sign);
			
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder2) convertView.getTag();
		}
		Order order=orders.get(position);
		// Name and title are set before the type check, so orders whose type is neither 1 nor 2
		// still show them. The sign label and its colour are written only for types 1 and 2.
		holder.nameView.setText(order.getCustName());
        holder.moneyView.setText(order.getOrderTitle());
        if(order.getOrderType() == 1){//订单

            holder.nameView.setText(order.getCustName());
            holder.signView.setText("[订单]");
            // Type 1 shows [订单] in the input_hint colour and type 2 shows [合同] in blue, so the two
            // kinds differ by both text and colour.
            holder.signView.setTextColor(context.getResources().getColor(R.color.input_hint));
            holder.moneyView.setText(order.getOrderTitle());
        } else if(order.getOrderType() == 2){//合同

            holder.nameView.setText(order.getCustName());

            holder.signView.setText("[合同]");
            holder.signView.setTextColor(context.getResources().getColor(R.color.blue));
            holder.moneyView.setText(order.getOrderTitle());
        }
		// An empty date is passed through unchanged; any other value is shortened by
		// DateUtils.formatShortDateMinute.
		holder.timeView.setText(StringUtil.isEmpty((Object) order.getOrderDate())?order.getOrderDate():DateUtils.formatShortDateMinute(order.getOrderDate()));

		// States 1 and 2 share ic_audit_frag_bg and state 3 uses ic_audit_frag_is_bg. Any other
		// state leaves the background as it was, while the badge text always comes from
		// getStateDisplay.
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
	static class ViewHolder2{
		TextView nameView;
		TextView moneyView;
		TextView timeView;
        TextView signView;
		TextView logoView;
	}
	
	

}
