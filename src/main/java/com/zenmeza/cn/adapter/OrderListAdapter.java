/*
 * Shows orders as rows with the customer name, order title, a formatted order date and an audit
 * badge. The badge background depends on auditState and its text is stateDisplay. The holder is a
 * field of the adapter, so getView overwrites it on each call and it refers to the most recently
 * bound row.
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

public class OrderListAdapter extends BaseAdapter {

	/**
	 * Shared across getView calls, so it is meaningful only during the call that last assigned it.
	 */
	OrderListHolder holder = null;
	private Context context;
	private List<Order> orders;
	
	public OrderListAdapter(Context context, List<Order> orders) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new OrderListHolder();
			// LayoutInflater.from accepts any Context, so this adapter needs no Activity cast.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_list, null);
			holder.productName = (TextView) convertView.findViewById(R.id.order_product_name);
			holder.money = (TextView) convertView.findViewById(R.id.order_money);
			holder.time = (TextView) convertView.findViewById(R.id.order_time);
			holder.logo = (TextView) convertView.findViewById(R.id.orderLogo);

			convertView.setTag(holder);
		} else {
			holder = (OrderListHolder) convertView.getTag();
		}
		
		Order order = orders.get(position);
		holder.productName.setText(order.getCustName());
		holder.money.setText(order.getOrderTitle());
		// An empty or null date is shown as it is; only a non-empty date goes through
		// DateUtils.formatShortDateMinute.
		holder.time.setText(TextUtils.isEmpty(order.getOrderDate()) ?  order.getOrderDate() : DateUtils.formatShortDateMinute(order.getOrderDate()));
		// States 1 and 2 share ic_audit_frag_bg and state 3 uses ic_audit_frag_is_bg. Any other
		// value sets no background in this call.
		if (order.getAuditState() ==  1) {
			holder.logo.setBackgroundResource(R.drawable.ic_audit_frag_bg);
		}else if (order.getAuditState() ==  2) {
			holder.logo.setBackgroundResource(R.drawable.ic_audit_frag_bg);
		}else if (order.getAuditState() ==  3) {
			holder.logo.setBackgroundResource(R.drawable.ic_audit_frag_is_bg);
		}
		holder.logo.setText(order.getStateDisplay());
		return convertView;
	}
	
	class OrderListHolder {
		TextView productName;
		TextView money;
		TextView time;
		TextView logo;
	}

}
