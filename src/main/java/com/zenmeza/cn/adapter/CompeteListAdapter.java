/*
 * Displays Compete entries as rows showing name, specification and brand. The item_compete_list
 * layout is inflated only when no recycled row is offered, and its three text views are cached in
 * a holder kept in the view tag. Every bind sets all three texts, so recycled rows show only the
 * current entry. The context must be an Activity.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Compete;

import java.util.List;

public class CompeteListAdapter extends BaseAdapter {

	Context context;
	List<Compete> competes;

	public CompeteListAdapter(Context context, List<Compete> competes) {

		this.context = context;
		this.competes = competes;
	}

	@Override
	public int getCount() {

		return competes.size();
	}

	@Override
	public Object getItem(int position) {

		return competes.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CompeteViewHolder holder = null;
		// Inflation and lookups run once per new row; recycled rows reuse the holder from their
		// tag.
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.item_compete_list, null);
			holder = new CompeteViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.item_compete_name);
			holder.formatView = (TextView) convertView
					.findViewById(R.id.item_compete_format);
			holder.brandView = (TextView) convertView
					.findViewById(R.id.item_compete_brand);
			convertView.setTag(holder);

		}
		// The holder is read from the tag on both paths, so both are bound by the same code.
		holder = (CompeteViewHolder) convertView.getTag();
		Compete compete = competes.get(position);
		holder.nameView.setText(compete.getCompeteName());
		holder.formatView.setText(compete.getSpec());
		holder.brandView.setText(compete.getBrand());
		return convertView;
	}

	/**
	 * Caches the three text views of one inflated row.
	 */
	private class CompeteViewHolder {
		TextView nameView;
		TextView formatView;
		TextView brandView;
	}
}
