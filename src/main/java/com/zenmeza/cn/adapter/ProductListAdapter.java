/*
 * Lists products, one row each with the name, the specification and model, and the price, read
 * straight from the list given to the constructor. Each row is inflated once and its text views
 * are kept in a holder set as the view tag, so recycled rows only rebind text.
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

import java.util.List;

public class ProductListAdapter extends BaseAdapter {

	Context context;
	List<Product> products;

	public ProductListAdapter(Context context, List<Product> products) {
		super();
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
		if (convertView == null) {
			// The Activity cast requires the adapter's context to be an Activity.
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_product_list, null);
			
			ProductListViewHolder holder = new ProductListViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.item_product_name);
			holder.formatView = (TextView) convertView.findViewById(R.id.item_product_format);
			holder.priceView = (TextView) convertView.findViewById(R.id.item_product_price);
			convertView.setTag(holder);
		}
		
		ProductListViewHolder viewHolder = (ProductListViewHolder) convertView.getTag();
		
		Product product = products.get(position);
		viewHolder.nameView.setText(product.getProName());
		// Specification and model are joined with a slash, so "500ml" and "A1" give "500ml/A1".
		viewHolder.formatView.setText(product.getSpecification() + "/" + product.getModel());
		// The price is shown as it is, with a fixed unit character appended and no number
		// formatting.
		viewHolder.priceView.setText(product.getPrice() + "元");
		
		return convertView;
	}
	
	private class ProductListViewHolder {
		
		TextView nameView;
		TextView formatView;
		TextView priceView;
	}
}
