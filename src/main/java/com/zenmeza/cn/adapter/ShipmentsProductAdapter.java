/*
 * Shows the products on a shipment document, one row each. A row has the name with
 * specification/model, entered quantity with unit, unit price, shipped quantity, the discount and
 * the line total. The discount is a fixed reduction when isPreferential is "1" and a percentage
 * otherwise. The total is taken from the product's stored sum rather than recalculated here.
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
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.widget.AlwaysMarqueeTextView;

import java.util.List;

public class ShipmentsProductAdapter extends BaseAdapter {

	Context context;
	/**
	 * Kept as given and must be non-null, because getCount calls size() on it.
	 */
	List<Product> products;
	
	public ShipmentsProductAdapter(Context context,List<Product> products){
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
		ShipmentsProductHolder holder;
		if(convertView == null){
			// The cast requires the adapter to be built with an Activity context.
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_detail_shipments_product, null);
			holder = new ShipmentsProductHolder();
			holder.productName = (AlwaysMarqueeTextView) convertView.findViewById(R.id.item_detail_shipments_name);
			holder.format = (TextView) convertView.findViewById(R.id.item_detail_shippments_product_format);
			holder.price = (TextView) convertView.findViewById(R.id.item_detail_shipments_product_price);
			holder.fahuoNum = (TextView) convertView.findViewById(R.id.item_detail_shipments_product_fahuonum);
			holder.preferential = (TextView) convertView.findViewById(R.id.item_detail_shipments_product_preferential);
			holder.preferentialLabel = (TextView) convertView.findViewById(R.id.item_detail_shipments_product_preferential_label);
			holder.total = (TextView) convertView.findViewById(R.id.item_detail_shipments_product_total);
			convertView.setTag(holder);
		}
		holder =  (ShipmentsProductHolder) convertView.getTag();
		Product product = products.get(position);
		holder.productName.setText(product.getProName() + " - " + product.getSpecification() + "/" + product.getModel());
		holder.format.setText(product.getInputNum() + " " + product.getMeasureName());
		// The price is parsed with no empty check, so it must hold a numeric string.
		holder.price.setText(NumberFormatUtils.formatCurrency(Double.parseDouble(product.getPrice())));
		holder.fahuoNum.setText(product.getFahuoNum() + product.getMeasureName());
		// isPreferential must be non-null; "1" shows discountSub as a currency amount after a
		// minus label.
		if(product.getIsPreferential().equals("1")){
			holder.preferentialLabel.setText("优惠: -");
			holder.preferential.setText(NumberFormatUtils.formatCurrency(Double.parseDouble(product.getDiscountSub())));
		}else{
			holder.preferentialLabel.setText("折扣: ");
			// discountPercent has no default here, so it must be numeric whenever the product is
			// not preferential. A value of 0.25 shows as "25%", and the int cast drops any
			// fractional percent.
			holder.preferential.setText((int)(Double.parseDouble(product.getDiscountPercent()) * 100) + "%");
		}
		// An empty sum shows as 0. A non-empty sum is shown as stored, without applying price,
		// quantity or discount again.
		holder.total.setText(NumberFormatUtils.formatCurrency(Double.parseDouble(StringUtil.isEmpty((Object) product.getSum()) ? "0" : product.getSum())));
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ShipmentsProductHolder {
		AlwaysMarqueeTextView productName;
		TextView format;
		TextView price;
		TextView fahuoNum;
		TextView total;
		TextView preferential;
		TextView preferentialLabel;
	}
}
