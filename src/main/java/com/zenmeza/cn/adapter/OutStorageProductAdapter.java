/*
 * Shows the products on an outbound document, one row each. A row has the name with
 * specification/model, the entered quantity with its unit, and the outbound quantity with the same
 * unit. Rows are inflated once and refilled through a holder kept in the view tag.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.widget.AlwaysMarqueeTextView;

import java.util.List;

public class OutStorageProductAdapter extends BaseAdapter {

	Context context;
	/**
	 * Kept as given and must be non-null, because getCount calls size() on it.
	 */
	List<Product> products;
	
	public OutStorageProductAdapter(Context context,List<Product> products){
		this.context = context;
		this.products = products;
	}
	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OutStorageProductHolder holder;
		if(convertView == null){
			// The cast requires the adapter to be built with an Activity context.
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_detail_out_storage_product, null);
			holder = new OutStorageProductHolder();
			holder.productName = (AlwaysMarqueeTextView) convertView.findViewById(R.id.item_detail_base_product_name);
			holder.mNum = (TextView) convertView.findViewById(R.id.item_detail_outstorage_mnum);
			holder.count = (TextView) convertView.findViewById(R.id.item_detail_outstorage_count);
			convertView.setTag(holder);
		}
		// Runs for new and recycled rows alike, so the views always come from the tag set at
		// inflation.
		holder =  (OutStorageProductHolder) convertView.getTag();
		Product product = products.get(position);
		holder.productName.setText(product.getProName() + " - " + product.getSpecification() + "/" + product.getModel());
		holder.mNum.setText(product.getInputNum() + " " + product.getMeasureName());
		// The outbound count and unit are joined without a space. For example, chukuNum "5" and
		// unit "kg" show "5kg", while the line above shows "5 kg".
		holder.count.setText(product.getChukuNum() + product.getMeasureName());
		return convertView;
	}

	private class OutStorageProductHolder {
		AlwaysMarqueeTextView productName;
		TextView mNum;
		TextView count;
	}
}
