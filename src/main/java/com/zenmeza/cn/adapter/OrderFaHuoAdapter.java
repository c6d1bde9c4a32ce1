/*
 * Shows shipment documents (OrderFaHuo) as rows with the document number, a person line, a time
 * line and the state text. When the state equals OrderFaHuo.FAHUO_STATE_2, the row names the
 * executing user as "发货人" and labels the time "发货时间". Any other state names the creator as "操作人"
 * and labels the time "操作时间". Both branches format getFahuoTime with
 * DateUtils.formatShortDateTime.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.OrderFaHuo;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.StringUtil;

import java.util.List;

public class OrderFaHuoAdapter extends BaseAdapter {

	Context context;
	List<OrderFaHuo> orders;
	
	public OrderFaHuoAdapter(Context context, List<OrderFaHuo> ordersFaHuos){
		this.context = context;
		this.orders = ordersFaHuos;
	};
	
	@Override
	public int getCount() {
		// A null list reports zero rows, so getItem and getView are not reached for it.
		return null == orders ? 0 : orders.size();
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
		OrderFaHuoHolder holder = null;
		if (convertView == null) {
			// The cast requires the adapter to be built with an Activity context.
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.item_order_shipments, null);
			holder = new OrderFaHuoHolder();
			holder.no = (TextView) convertView
					.findViewById(R.id.item_order_fahuo_no);
			holder.user = (TextView) convertView
					.findViewById(R.id.item_order_fahuo_user);
			holder.time = (TextView) convertView
					.findViewById(R.id.item_order_fahuo_time);
			holder.state = (TextView) convertView
					.findViewById(R.id.item_order_fahuo_state);

			convertView.setTag(holder);
		}
		OrderFaHuo ordersFahuo = orders.get(position);
		holder = (OrderFaHuoHolder) convertView.getTag();

		holder.no.setText(ordersFahuo.getFahuoNo());
		// The constant is the receiver of equals, so a null state takes the else branch and does
		// not throw.
		if(OrderFaHuo.FAHUO_STATE_2.equals(ordersFahuo.getFahuoState())) {
			holder.user.setText("发货人: "+ ordersFahuo.getExecUserName());
			// An empty shipment time gives an empty string rather than passing an empty value to
			// the date formatter.
			String time = StringUtil.isEmpty((Object) ordersFahuo.getFahuoTime()) ? ""
					: DateUtils
					.formatShortDateTime(ordersFahuo.getFahuoTime());
			holder.time.setText("发货时间: " + time);
		}else{
			String time = StringUtil.isEmpty((Object) ordersFahuo.getFahuoTime()) ? ""
					: DateUtils
					.formatShortDateTime(ordersFahuo.getFahuoTime());
			holder.user.setText("操作人: "+ ordersFahuo.getCreaterName());
			holder.time.setText("操作时间: " + time);
		}

		// 单据状态
		holder.state.setText(ordersFahuo.getFahuoStateDisplay());
		return convertView;
	}

	private class OrderFaHuoHolder {
		TextView no;
		TextView user;
		TextView time;
		TextView state;
	};
	

	
}
