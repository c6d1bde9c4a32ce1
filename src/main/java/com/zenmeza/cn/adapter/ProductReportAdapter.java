/*
 * Shows the products in a report, each with its name, quantity and unit, unit price, subtotal and
 * a delete control. A delete removes the item from the caller's list, passes that list to the
 * listener and redraws. It follows the order adapter without the discount and stock lines, and its
 * subtotal applies the same percent and deduction rules.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.widget.AlwaysMarqueeTextView;

import java.util.List;

public class ProductReportAdapter extends BaseAdapter {

	Context context;
	List<Product> products;

	public ProductReportAdapter(Context context, List<Product> products, OnReportListChangedListener listener) {
		this.context = context;
		this.products = products;
		onReportListChangedListener = listener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ProductReportHolder holder;
		if (convertView == null) {
			// The context must be an Activity for this cast to succeed.
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_report_data, null);
			holder = new ProductReportHolder();

			// Unlike the order rows, the delete area keeps whatever visibility the layout gives
			// it.
			holder.delLayout = (LinearLayout) convertView.findViewById(R.id.item_report_product_del_layout);
			holder.nameText = (AlwaysMarqueeTextView) convertView.findViewById(R.id.item_report_product_name);
			holder.formatText = (TextView) convertView.findViewById(R.id.item_report_product_format);
			holder.priceText = (TextView) convertView.findViewById(R.id.item_report_product_price);
			holder.countText = (TextView) convertView.findViewById(R.id.item_report_product_count);

			convertView.setTag(holder);
		} else {
			holder = (ProductReportHolder) convertView.getTag();
		}

		Product product = products.get(position);
		holder.nameText.setText(product.getProName() + " - " + product.getSpecification() + "/" + product.getModel());
		// Prefers the original unit name and falls back to the current one when that is empty.
		holder.formatText.setText(product.getInputNum() + (StringUtil.isEmpty((Object) product.getOrigMeasureName()) ? product.getMeasureName() : product.getOrigMeasureName()));
		holder.priceText.setText(NumberFormatUtils.formatCurrency(Double.parseDouble(product.getInputPrice())));

		holder.countText.setText(formatSubtotal(product));

		// Rebound on every bind so a click removes the position this row shows now; the listener
		// must not be null.
		holder.delLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				products.remove(position);
				onReportListChangedListener.onListChanged(products);
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	private class ProductReportHolder {
		LinearLayout delLayout;

		AlwaysMarqueeTextView nameText;
		TextView priceText;
		TextView countText;
		TextView formatText;
	}

	/**
	 * Quantity times price times discount percent, minus the deduction, never below zero.
	 */
	private String formatSubtotal(Product product) {
		double quantity = Double.parseDouble(product.getInputNum());

		double price = Double.parseDouble(product.getInputPrice());

		double percent = Double.parseDouble((StringUtil.isEmpty((Object) product.getDiscountPercent()) ? "1" : product.getDiscountPercent()));

		double sub = Double.parseDouble((StringUtil.isEmpty((Object) product.getDiscountSub()) ? "0" : product.getDiscountSub()));

		double origPriceTotal = quantity * price * percent;

		double priceTotal = 0;
		// Example: quantity 3, price 10, an empty percent (1) and a deduction of 5 give 30 minus
		// 5, so 25 is formatted.
		if (origPriceTotal <= 0) {
			priceTotal += 0;
		} else {
			origPriceTotal -= sub;

			if (origPriceTotal <= 0) {
				priceTotal += 0;
			} else {
				priceTotal += origPriceTotal;
			}
		}

		return NumberFormatUtils.formatCurrency(priceTotal);
	}

	/**
	 * Receives the adapter's own list after a delete, with the item already removed.
	 */
	public interface OnReportListChangedListener {
		void onListChanged(List<Product> products);
	}

	OnReportListChangedListener onReportListChangedListener;
}
