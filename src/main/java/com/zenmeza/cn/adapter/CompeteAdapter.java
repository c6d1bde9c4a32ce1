/*
 * Fills a list view from a list of Compete entries, one row per entry showing its name, spec and
 * brand. The list passed to the constructor is kept by reference, so the caller's later changes
 * appear after notifyDataSetChanged. Each row is inflated once and its three text views are cached
 * in a holder stored as the view tag, so a recycled row only gets new text.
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

public class CompeteAdapter extends BaseAdapter {

	Context context;
	List<Compete> competes;
	
	
	public CompeteAdapter(Context context, List<Compete> competes) {
		super();
		this.context = context;
		this.competes = competes;
	}

	@Override
	public int getCount() {
		return competes.size();
	}

	@Override
	public Object getItem(int position) {
		return getCompete(position);
	}
	
	public Compete getCompete(int position) {
		return competes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Casting context to Activity means the adapter must be built with an Activity; any
			// other Context throws ClassCastException on the first row.
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_complete_dateil_item, null);
			
			CompeteViewHolder holder = new CompeteViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.item_complete_name);
			holder.formatView = (TextView) convertView.findViewById(R.id.item_complete_format);
			holder.brandView = (TextView) convertView.findViewById(R.id.item_complete_brand);
			convertView.setTag(holder);
		}
		
		// Fresh and recycled rows both carry the holder as their tag here, so they share one
		// binding path.
		CompeteViewHolder viewHolder = (CompeteViewHolder) convertView.getTag();
		
		Compete compete = competes.get(position);
		viewHolder.nameView.setText(compete.getCompeteName());
		viewHolder.formatView.setText(compete.getSpec());
		viewHolder.brandView.setText(compete.getBrand());
		
		return convertView;
	}

	private class CompeteViewHolder {
		
		TextView nameView;
		TextView formatView;
		TextView brandView; 
	}

}
