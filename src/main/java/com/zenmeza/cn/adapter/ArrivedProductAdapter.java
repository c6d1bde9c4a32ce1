/*
 * Binds a list of Product records to rows showing a returned item's name, returned quantity with
 * unit, specification/model, stocked-in quantity, unit price and line total. Each row is inflated
 * once. Its child views are cached in a holder kept as the row's tag, and getView refills them for
 * whichever position is asked. Money values are parsed from the product's strings and shown
 * through NumberFormatUtils.formatCurrency.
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

public class ArrivedProductAdapter extends BaseAdapter {

	Context context;
	/**
	 * Kept as passed in and read by getCount and getView, so it must be non-null; getCount calls
	 * size() on it with no null check.
	 */
	List<Product> products;
	
	public ArrivedProductAdapter(Context context,List<Product> products){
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
		ArrivedProductHolder holder;
		if(convertView == null){
			// The cast requires the adapter to be built with an Activity context; any other
			// Context throws ClassCastException here.
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_detail_arrived_product, null);
			holder = new ArrivedProductHolder();
			holder.tuihuoName = (AlwaysMarqueeTextView) convertView.findViewById(R.id.item_detail_tuihuo_name);
			holder.tuihuoNum = (TextView) convertView.findViewById(R.id.item_detail_product_tuihuonum);
			holder.tuihuoFormat = (TextView) convertView.findViewById(R.id.item_detail_product_tuihuo_format);
			holder.rukuNum = (TextView) convertView.findViewById(R.id.item_detail_product_ruku_num);
			holder.tuihuoTotal = (TextView) convertView.findViewById(R.id.item_detail_product_tuihuo_total);
			holder.tuihuoPrice = (TextView) convertView.findViewById(R.id.item_detail_product_tuihuo_price);
			
			convertView.setTag(holder);
		}
		// Runs for both new and recycled rows, so the holder always comes from the tag set when
		// the row was first inflated.
		holder =  (ArrivedProductHolder) convertView.getTag();
		Product product = products.get(position);
		holder.tuihuoName.setText(product.getProName());
		holder.tuihuoNum.setText(product.getTuihuoNum() + " " + product.getMeasureName());
		holder.tuihuoFormat.setText(product.getSpecification() + "/" + product.getModel());
		holder.rukuNum.setText(product.getRukuNum() + " " + product.getMeasureName());
		
		// An empty price or returned quantity counts as 0 instead of failing to parse. For
		// example, price "12.5" and returned quantity "4" give a total of 50.0 before currency
		// formatting.
		double inputPrice = Double.parseDouble(StringUtil.isEmpty((Object) product.getPrice()) ? "0": product.getPrice());
    	double inputNums = Double.parseDouble(StringUtil.isEmpty((Object) product.getTuihuoNum()) ? "0": product.getTuihuoNum());
		
		holder.tuihuoPrice.setText(NumberFormatUtils.formatCurrency(inputPrice));
    	holder.tuihuoTotal.setText(NumberFormatUtils.formatCurrency(inputPrice * inputNums));
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ArrivedProductHolder {
		AlwaysMarqueeTextView tuihuoName;
		TextView tuihuoNum;
		TextView tuihuoFormat;
		TextView rukuNum;
		TextView tuihuoPrice;
		TextView tuihuoTotal;
	}
}
