/*
 * Lists a product's stock per storehouse, one row per StoreHouseDetail showing the storehouse name
 * and the quantity with its unit. Each row is inflated once and its two text views are cached in a
 * holder tagged on the view. Recycled rows are only rebound.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.CatalogueAndProduct;
import com.zenmeza.cn.entity.StoreHouseDetail;

import java.util.List;

public class StoreHouseDetailAdapter extends BaseAdapter {

	Context context;
	List<StoreHouseDetail> details;
	CatalogueAndProduct product;

	public StoreHouseDetailAdapter(Context context, List<StoreHouseDetail> details, CatalogueAndProduct product) {
		super();
		this.context = context;
		this.details = details;
		this.product = product;
	}

	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public Object getItem(int position) {
		return details.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The Activity cast requires the adapter's context to be an Activity.
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_product_detail_store, null);
			
			StoreHouseDetailViewHolder holder = new StoreHouseDetailViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.item_product_store_name);
			holder.numView = (TextView) convertView.findViewById(R.id.item_product_store_num);
			convertView.setTag(holder);
		}
		
		StoreHouseDetailViewHolder viewHolder = (StoreHouseDetailViewHolder) convertView.getTag();
		
		StoreHouseDetail storeHouseDetail = details.get(position);
		// A full-width colon is appended so the name reads as a label in front of the quantity.
		viewHolder.nameView.setText(storeHouseDetail.getStorehouseName() + "：");
		// Quantity and unit are joined with no space, so 30 and box become "30box".
		viewHolder.numView.setText(storeHouseDetail.getNum() + storeHouseDetail.getMeasureName());
		
		return convertView;
	}

	private class StoreHouseDetailViewHolder {
		
		TextView nameView;
		TextView numView;
	}
}
