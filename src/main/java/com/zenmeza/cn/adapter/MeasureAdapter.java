/*
 * Lists the other units of one product, each row reading as a conversion into the product's base
 * unit. The MeasureName list and the CatalogueAndProduct are both kept from construction, and the
 * product supplies only the base unit's name. Rows reuse a tagged holder with a single text view.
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
import com.zenmeza.cn.entity.MeasureName;

import java.util.List;

public class MeasureAdapter extends BaseAdapter {

	Context context;
	List<MeasureName> measureNames;
	CatalogueAndProduct product;

	public MeasureAdapter(Context context, List<MeasureName> measureNames, CatalogueAndProduct product) {
		super();
		this.context = context;
		this.measureNames = measureNames;
		this.product = product;
	}

	@Override
	public int getCount() {
		return measureNames.size();
	}

	@Override
	public Object getItem(int position) {
		return measureNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_product_detail_measure, null);
			
			MeasureViewHolder holder = new MeasureViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.item_product_measure_name);
			convertView.setTag(holder);
		}
		
		MeasureViewHolder viewHolder = (MeasureViewHolder) convertView.getTag();
		
		MeasureName measureName = measureNames.get(position);
		// Builds the text "1 " + unit + " = " + conversion + " " + base unit. For example,
		// MeasureName box with conversion 12 and a product measure name of piece give "1 box = 12
		// piece". String concatenation prints any null part as the word null.
		viewHolder.nameView.setText("1 " + measureName.getMeasureName() + " = " + measureName.getBaseMeasureConvert() + " " + product.getMeasureName());
		
		return convertView;
	}
	
	private class MeasureViewHolder {
		
		TextView nameView;
	}
}
