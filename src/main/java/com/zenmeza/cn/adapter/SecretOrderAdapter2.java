/*
 * Lists secret orders with a title, the creator's avatar, a line naming the creator and the
 * deadline, an unread mark and a status badge. The badge is chosen in order: a past end date
 * first, then join state "0", "1" or "2", each with its own background and label. Rows come from
 * item_secter_order_list, inflated through the Activity's inflater, and are reused through a
 * holder stored in the view tag.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.SecretOrder;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.DateUtils;

import java.util.List;

public class SecretOrderAdapter2 extends BaseAdapter {
	/**
	 * Must be an Activity, because getView casts it to reach the inflater.
	 */
	Context context;
	List<SecretOrder> orders;

	private class SecretOrderHolder {
		ImageView headIcon;
		TextView title;
		TextView name;
		TextView time;
		TextView signState;
		ImageView markIcon;
	}

	public SecretOrderAdapter2(Context context, List<SecretOrder> orders) {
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
		SecretOrderHolder holder;
		if (convertView == null) {
			holder = new SecretOrderHolder();
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_secter_order_list, null);
			holder.title = (TextView) convertView.findViewById(R.id.item_secter_order_title);
			holder.headIcon = (ImageView) convertView.findViewById(R.id.item_secter_order_itemMsgHead);
			holder.time = (TextView) convertView.findViewById(R.id.item_secter_order_time);
			holder.name = (TextView) convertView.findViewById(R.id.item_secter_order_name);
			holder.signState = (TextView) convertView.findViewById(R.id.item_secter_order_sign_state);
			holder.markIcon = (ImageView) convertView.findViewById(R.id.audit_tv_mark);
			convertView.setTag(holder);
		}
		SecretOrder order = orders.get(position);
		// The holder is always read back from the tag, including for a view just inflated above,
		// so setTag must run before this line.
		holder = (SecretOrderHolder) convertView.getTag();
		holder.title.setText(order.getTitle());
		// The creator's picture path is turned into a full address by AppConstants.ApiUrlBuilder
		// before loading.
		ImageLoaderHelper.loadHeadImage(context, AppConstants.ApiUrlBuilder.buildApiUrl(order.getCreateUserPic()), holder.headIcon);
		// The end date appears in DateUtils' relative form, joined with the creator name and fixed
		// labels.
		holder.name.setText(order.getCreateUserName() + "发起, " + DateUtils.formatTimeAgoFromString(order.getEndDate()) + "截止");

		// A null skim state counts as read and hides the mark.
		if (order.getSkimState() != null && order.getSkimState().equals("0")) {
			// 未阅
			holder.markIcon.setVisibility(View.VISIBLE);
		} else {
			holder.markIcon.setVisibility(View.GONE);
		}

		// An expired order shows the expired badge whatever its join state.
		if (DateUtils.isPast(order.getEndDate())) {
			holder.signState.setBackgroundResource(R.drawable.ic_audit_frag_is_bg);
			holder.signState.setText("已过期");
		} else if (!"".equals(order.getJoinState()) && order.getJoinState().equals("0")) {
			holder.signState.setBackgroundResource(R.drawable.ic_item_secret_didjoin_unstate);
			holder.signState.setText("未回执");
		} else if (order.getJoinState().equals("1")) {
			holder.signState.setBackgroundResource(R.drawable.ic_audit_frag_bg);
			holder.signState.setText("已回执");
		} else if (order.getJoinState().equals("2")) {
			holder.signState.setBackgroundResource(R.drawable.ic_item_secret_didjoin_not_state);
			holder.signState.setText("已拒绝");
		}

		return convertView;
	}
}
