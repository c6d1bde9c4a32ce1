/*
 * Shows the products picked for a promotion, each row with a delete area that removes that product
 * from the caller's list in place. After each delete, the ProductsChangeListener receives that
 * same list and the adapter redraws. Row text combines name with specification and model, expected
 * sales with a unit, and a price formatted as currency.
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

public class PromotionProductAdapter extends BaseAdapter {

	Context context;
	List<Product> products;
	ProductsChangeListener listener;

	public PromotionProductAdapter(Context context, List<Product> products, ProductsChangeListener listener) {
		super();
		this.context = context;
		this.products = products;
		this.listener = listener;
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
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_apply_promotion_product, null);
			
			PromotionProductViewHolder holder = new PromotionProductViewHolder();
			holder.delLayout = (LinearLayout) convertView.findViewById(R.id.item_promotion_product_del_layout);
			holder.nameView = (AlwaysMarqueeTextView) convertView.findViewById(R.id.item_promotion_product_name);
			holder.formatView = (TextView) convertView.findViewById(R.id.item_promotion_product_format);
			holder.priceView = (TextView) convertView.findViewById(R.id.item_promotion_product_price);
			// The delete area is made visible once, at inflation. Nothing here hides it, so every
			// row shows it.
			holder.delLayout.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		}
		
		PromotionProductViewHolder viewHolder = (PromotionProductViewHolder) convertView.getTag();
		
		Product product = products.get(position);
		viewHolder.nameView.setText(product.getProName() + " - " + product.getSpecification() + "/" + product.getModel());
		// Uses the product's measure name and falls back to the original measure name when that is
		// empty. Expected sales 20 with measure box gives "20box".
		viewHolder.formatView.setText(product.getExpectedSales() + (StringUtil.isEmpty(product.getMeasureName()) ? product.getOrigMeasureName() : product.getMeasureName()));
		// price is a string parsed with Double.parseDouble, so a null or non-numeric price throws
		// when the row is bound.
		viewHolder.priceView.setText(NumberFormatUtils.formatCurrency(Double.parseDouble(product.getPrice())));
		
		// A new listener is set on every bind, so it captures this row's current position and
		// replaces the one left on a recycled view.
		viewHolder.delLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The product is removed before the callback, so the listener sees the shortened
				// list. notifyDataSetChanged then rebinds rows with their new positions.
				products.remove(position);
				
				listener.onProductsChanged(products);
				
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
	
	private class PromotionProductViewHolder {
		
		LinearLayout delLayout;
		AlwaysMarqueeTextView nameView;
		TextView formatView;
		TextView priceView;
	}
	
	public interface ProductsChangeListener {

		public void onProductsChanged(List<Product> products);
	}
}
