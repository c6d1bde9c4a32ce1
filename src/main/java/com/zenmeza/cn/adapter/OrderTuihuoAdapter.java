/*
 * Shows a list of OrderTuihuo records, one row each with the tuihuo number, the tuihuo time and
 * the ruku state display text. The list comes from the constructor and is read in place. Row views
 * are inflated once and their three text views are cached in a holder set as the view tag, so
 * recycled rows are only rebound.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.OrderTuihuo;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.StringUtil;

import java.util.List;

public class OrderTuihuoAdapter extends BaseAdapter {
	
	Context context;
	List<OrderTuihuo> tuihuoList;

	public OrderTuihuoAdapter(Context context, List<OrderTuihuo> tuihuoList) {
		super();
		this.context = context;
		this.tuihuoList = tuihuoList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view asks for no rows at all.
		return tuihuoList == null ? 0 : tuihuoList.size();
	}

	@Override
	public Object getItem(int position) {
		return tuihuoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			// The Activity cast requires the adapter's context to be an Activity.
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_order_tuihuo, null);
			
			OrderTuihuoViewHolder holder = new OrderTuihuoViewHolder();
			holder.orderNoView = (TextView) convertView.findViewById(R.id.item_order_tuihuo_no);
			holder.timeView = (TextView) convertView.findViewById(R.id.item_order_tuihuo_time);
			holder.stateView = (TextView) convertView.findViewById(R.id.item_order_tuihuo_state);
			convertView.setTag(holder);
		}
		
		OrderTuihuoViewHolder viewHolder = (OrderTuihuoViewHolder) convertView.getTag();
		
		OrderTuihuo tuihuo = tuihuoList.get(position);
		viewHolder.orderNoView.setText(tuihuo.getTuihuoNo());
		// The time goes through DateUtils.formatShortDateTime only when StringUtil.isEmpty reports
		// it non-empty. An empty value is set unchanged, so the formatter never receives it.
		viewHolder.timeView.setText(StringUtil.isEmpty(tuihuo.getTuihuoTime()) ? tuihuo.getTuihuoTime() : DateUtils.formatShortDateTime(tuihuo.getTuihuoTime()));
		viewHolder.stateView.setText(tuihuo.getRukuStateDisplay());
		
		return convertView;
	}
	
	private class OrderTuihuoViewHolder {
		
		TextView orderNoView;
		TextView timeView;
		TextView stateView;
	}

}
