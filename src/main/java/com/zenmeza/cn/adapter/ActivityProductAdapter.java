/*
 * Supplies ActivityProduct rows to a list view, inflating item_activityinfo once per new row and
 * keeping its four child views in a ViewHolder2 stored as the row's tag. getView reads the product
 * at the position and fills the holder in one of two layouts picked by mode. The context must be
 * an Activity, because the inflater is taken from it.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.ActivityProduct;
import com.zenmeza.cn.widget.AlwaysMarqueeTextView;

import java.util.List;

public class ActivityProductAdapter extends BaseAdapter {

	Context context;
	List<ActivityProduct> products;
	// 0 shows promotion prices, anything else shows amount and count
	int mode = 0;

	public ActivityProductAdapter(Context context,
			List<ActivityProduct> products, int mode) {
		super();
		this.context = context;
		this.products = products;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		// products is read without a null check, so the list passed to the constructor must be
		// non-null.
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
		ViewHolder2 holder2;
		// Only a fresh row is inflated; a recycled row already carries its holder in the tag.
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.item_activityinfo, null);
			holder2 = new ViewHolder2();

			holder2.nameText = (AlwaysMarqueeTextView) convertView
					.findViewById(R.id.item_product_order_name);

			holder2.priceLabel = (TextView) convertView
					.findViewById(R.id.tv_orprice);
			holder2.priceText = (TextView) convertView
					.findViewById(R.id.item_product_order_price);
			holder2.countText = (TextView) convertView
					.findViewById(R.id.item_product_order_count);
			convertView.setTag(holder2);
		} else {
			holder2 = (ViewHolder2) convertView.getTag();
		}
		ActivityProduct product = products.get(position);
		// Both branches set countText visibility on every bind, so a recycled row never keeps a
		// stale state. For example, price 9.9 and original price 19.9 give "9.9元(原价19.9元)".
		if (mode == 0) {
			holder2.countText.setVisibility(View.GONE);
			holder2.nameText.setText(product.getProName());
			holder2.priceLabel.setText("促销价:");
			holder2.priceText.setText(product.getPrice() + "元(原价"
					+ product.getOrigPrice() + "元)");
		} else {
			holder2.countText.setVisibility(View.VISIBLE);
			// This branch shows getGoodName instead of getProName.
			holder2.nameText.setText(product.getGoodName());
			holder2.priceLabel.setText("金额:");
			holder2.priceText.setText(product.getPrice() + "元");
			holder2.countText.setText("数量:" + product.getNum());
		}

		return convertView;
	}

	/**
	 * One holder per inflated row, so findViewById runs once per row rather than on every bind.
	 */
	private class ViewHolder2 {
		AlwaysMarqueeTextView nameText;
		TextView priceLabel;
		TextView priceText;
		TextView countText;
	}
}
