/*
 * Shows outbound stock documents (OrderChuKu) as rows with a title, the document number, a time
 * line and a state badge. The time label reads "出库时间" when the state equals
 * OrderChuKu.CHUKU_STATE_2 and "操作时间" otherwise. The badge background uses color_ff9e51 when the
 * display text is "未出库" and color_7bc254 for anything else.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.OrderChuKu;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.StringUtil;

import java.util.List;

public class OrderChuKuAdapter extends BaseAdapter {

	Context context;
	List<OrderChuKu> orders;
	View emptyView;

	public OrderChuKuAdapter(Context context, List<OrderChuKu> ordersChukus) {
		this.context = context;
		this.orders = ordersChukus;
		// The cast requires an Activity context for both this inflation and the row inflation in
		// getView.
		emptyView = ((Activity) context).getLayoutInflater()
				.inflate(R.layout.layout_list_null_data, null);
	}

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
		OrderChuKuHolder holder = null;
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.item_order_outstorage, null);
			holder = new OrderChuKuHolder();
			holder.no = (TextView) convertView
					.findViewById(R.id.item_order_chuku_no);
			holder.num = (TextView) convertView
					.findViewById(R.id.item_order_chuku_num);
			holder.num2 = (TextView) convertView
					.findViewById(R.id.item_order_chuku_num2);
			holder.state = (TextView) convertView
					.findViewById(R.id.item_order_chuku_state);

			convertView.setTag(holder);
		}
		OrderChuKu ordersChuku = orders.get(position);
		holder = (OrderChuKuHolder) convertView.getTag();

		holder.no.setText(ordersChuku.getTitle());
		holder.num.setText("出库单号：" + ordersChuku.getChukuNo());
		// An empty creation date becomes an empty string, so the label still shows with nothing
		// after it.
		String time = StringUtil.isEmpty((Object) ordersChuku.getCreateDate()) ? ""
				: DateUtils
						.formatShortDateTime(ordersChuku.getCreateDate());
		// Calling equals on the constant means a null state falls through to the "操作时间" label and
		// does not throw.
		if(OrderChuKu.CHUKU_STATE_2.equals(ordersChuku.getChukuState())) {
			holder.num2.setText("出库时间: " + time);
		} else {
			holder.num2.setText("操作时间: " + time);
		}
		
		// 单据状态（未出库,已出库)
		if ("未出库".equals(ordersChuku.getChukuStateDisplay())) {
			holder.state.setBackgroundColor(context.getResources().getColor(
					R.color.color_ff9e51));
		} else {
			holder.state.setBackgroundColor(context.getResources().getColor(
					R.color.color_7bc254));
		}
		holder.state.setText(ordersChuku.getChukuStateDisplay());
		return convertView;
	}

	private class OrderChuKuHolder {
		TextView no;
		TextView num;
		TextView num2;
		TextView state;
	}
}
