/*
 * Plain customer list that uses the shared user-row layout to show name, address and the userName
 * field, with the heading always hidden. A row is inflated only when none is offered for reuse;
 * otherwise its holder is read back from the tag. refreshList replaces the whole list and redraws.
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
import com.zenmeza.cn.entity.Custom;

import java.util.ArrayList;
import java.util.List;

public class SimpleUserListAdapter extends BaseAdapter {

	Context context;
	/**
	 * A single field, overwritten on every getView call, that only points at the row being bound.
	 */
	SimpleUserViewHolder holder = null;
	/**
	 * The empty starting list is replaced by the constructor argument; a null list still yields
	 * zero rows through getCount.
	 */
	List<Custom> customs = new ArrayList<Custom>();

	public SimpleUserListAdapter(Context context, List<Custom> customs) {
		this.context = context;
		this.customs = customs;
	}
	
	public void refreshList(List<Custom> customs){
		this.customs = customs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so getView is not called for it.
		if (customs != null && customs.size() > 0) {
			return customs.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return customs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new SimpleUserViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_userlistitem, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.contact_title_tv);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.addressView = (TextView) convertView
					.findViewById(R.id.user_address);
			holder.chargeView = (TextView) convertView
					.findViewById(R.id.user_charge);
			convertView.setTag(holder);
		} else {
			holder = (SimpleUserViewHolder) convertView.getTag();
		}

		if (customs != null && customs.size() > 0) {
			
			Custom custom = (Custom) getItem(position);
			// The layout's heading slot is hidden on every bind, so no row in this list ever shows
			// it.
			holder.titleView.setVisibility(View.GONE);
			holder.nameView.setText(custom.getCustName());
			// TextUtils.isEmpty covers both null and "", so either one shows the placeholder
			// address.
			holder.addressView
					.setText(TextUtils.isEmpty(custom.getCustAddr()) ? "暂无客户地址"
							: custom.getCustAddr());
			holder.chargeView.setText(custom.getUserName());

		}

		return convertView;
	}

	/**
	 * Caches the four text views of one user row.
	 */
	private class SimpleUserViewHolder {
		TextView titleView;
		TextView nameView;
		TextView addressView;
		TextView chargeView;
	}

}
