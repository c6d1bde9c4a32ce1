/*
 * Shows Record objects as rows of item_my_order_list, reading the records' fields directly.
 * getView reuses a recycled row's ViewHolder and fills title, order number and creation time. The
 * state field toggles a marker circle, and systipsType picks a coloured status label. resetState
 * lets the caller clear one record's state and redraw the list, which hides that row's marker.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Record;
import com.zenmeza.cn.util.DateUtils;

import java.util.List;

public class MyOrderListAdapter extends BaseAdapter {

	private Context context;
	List<Record> records;

	public MyOrderListAdapter(Context context, List<Record> records) {
		this.context = context;
		this.records = records;
	}

	/**
	 * This writes state 0 into the shared record and calls notifyDataSetChanged, so the next
	 * getView for that position hides circle1. The position must lie within the list.
	 */
	public void resetState(int position) {
		records.get(position).state=0;
		notifyDataSetChanged();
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

	public View getView(int position, View convertView, ViewGroup parent) {

		if (null == convertView) {
			// LayoutInflater.from accepts any Context, so unlike the casts elsewhere this needs no
			// Activity.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_order_list, null);
			convertView.setTag(new ViewHolder(convertView));
		}

		ViewHolder holder = (ViewHolder)convertView.getTag();
		Record r = records.get(position);
		if (null != r) {
			holder.orderTitleTv.setText(r.orderTitle);
			// An empty createTime shows blank and never reaches the formatter.
			holder.orderTime.setText(TextUtils.isEmpty(r.createTime)?"":DateUtils.formatShortDateMinute(r.createTime));
			holder.tvOrderNumber.setText(r.orderNo);
			// State 1 shows the marker and 0 hides it; other values keep the recycled row's
			// visibility.
			if(1==r.state){
				holder.circle1.setVisibility(View.VISIBLE);
			}else if(0==r.state){
				holder.circle1.setVisibility(View.GONE);
			}
			Integer systipsType = r.systipsType;
			// Types 15, 16 and 17 each set a status label and a background colour. Other values
			// leave the label from the row's previous use.
			if(15==systipsType){
				holder.orderStatus.setText("已出库");
				holder.orderStatus.setBackgroundColor(context.getResources().getColor(R.color.color_7bc254));
			}else if(16==systipsType){
				holder.orderStatus.setText("已发货");
				holder.orderStatus.setBackgroundColor(context.getResources().getColor(R.color.color_47b6f1));
			}else if(17==systipsType){
				holder.orderStatus.setText("已退货");
				holder.orderStatus.setBackgroundColor(context.getResources().getColor(R.color.color_ff9e51));
			}
		}
		return convertView;
	}

	/**
	 * Holds the five row views that ButterKnife.bind looks up once per inflated row.
	 */
	static class ViewHolder {

		@Bind(R.id.order_title_tv)
		TextView orderTitleTv;
		@Bind(R.id.circle_1)
		ImageView circle1;
		@Bind(R.id.tv_order_number)
		TextView tvOrderNumber;
		@Bind(R.id.order_time)
		TextView orderTime;
		@Bind(R.id.order_status)
		TextView orderStatus;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
