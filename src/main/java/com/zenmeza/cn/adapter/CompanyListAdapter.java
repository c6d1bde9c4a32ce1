/*
 * Shows company records, each a map of strings, as rows that read the keys compName, compCode,
 * phone and userName. A row is inflated only when none is offered for reuse, and its four text
 * views are cached in a holder kept in the view tag. The context must be an Activity for
 * inflation.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;

import java.util.List;
import java.util.Map;

public class CompanyListAdapter extends BaseAdapter {

	Context context;
	List<Map<String, String>> maps;

	public CompanyListAdapter(Context context, List<Map<String, String>> maps) {

		this.context = context;
		this.maps = maps;
	}

	@Override
	public int getCount() {

		return maps.size();
	}

	@Override
	public Object getItem(int position) {

		return getMap(position);
	}

	/**
	 * Typed access to the same map that getItem returns, so callers need no cast.
	 */
	public Map<String, String> getMap(int position) {

		return maps.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CompanyViewHolder holder;

		// The map is fetched before the recycle check; a position outside the list throws here.
		Map<String, String> map = maps.get(position);
		if (convertView == null) {
			holder = new CompanyViewHolder();
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.item_complist, null);
			holder.companyNameView = (TextView) convertView
					.findViewById(R.id.compName);
			holder.companyCodeView = (TextView) convertView
					.findViewById(R.id.compId);
			holder.phoneView = (TextView) convertView.findViewById(R.id.phone);
			holder.userNameView = (TextView) convertView
					.findViewById(R.id.userName);
			// The tag is the only link between a recycled row and its cached views.
			convertView.setTag(holder);
		}

		holder = (CompanyViewHolder) convertView.getTag();
		// A key missing from the map yields null, which the TextView shows as empty text.
		holder.companyNameView.setText(map.get("compName"));
		holder.companyCodeView.setText(map.get("compCode"));
		holder.phoneView.setText(map.get("phone"));
		holder.userNameView.setText(map.get("userName"));

		return convertView;
	}

	/**
	 * Caches the four text views of one inflated company row.
	 */
	private class CompanyViewHolder {

		TextView companyNameView;
		TextView companyCodeView;
		TextView phoneView;
		TextView userNameView;

	}
}
