/*
 * Lists products as rows showing image, name, "spec/model", price with a yuan suffix, and an
 * inventory line. The row layout is inflated only when no recycled row is offered, and its views
 * are cached in a holder kept in the view tag. The image is loaded from the server path when the
 * product has one, and a local placeholder is used otherwise. The inventory line is shown only
 * when showinventory reads as "1". The context must be an Activity.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.CatalogueAndProduct;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.StringUtil;

import java.util.List;

public class ProductListAdapter2 extends BaseAdapter {

	Context context;
	List<CatalogueAndProduct> products;

	public ProductListAdapter2(Context context,
			List<CatalogueAndProduct> products) {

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

		ProductViewHolder holder = null;
		// Only new rows pay for inflation and view lookups; recycled rows carry their holder.
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.item_catalogue_product_list, null);
			holder = new ProductViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.product_list_image);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.item_product_name);
			holder.formatView = (TextView) convertView
					.findViewById(R.id.item_product_format);
			holder.priceView = (TextView) convertView
					.findViewById(R.id.item_product_price);
			holder.inventoryView = (TextView) convertView
					.findViewById(R.id.item_product_inventory);
			convertView.setTag(holder);

		}
		holder = (ProductViewHolder) convertView.getTag();
		CatalogueAndProduct product = products.get(position);
		holder.nameView.setText(product.getProName());
		holder.formatView.setText(product.getSpecification()
				+ "/" + product.getModel());
		// For example, a price of 12.5 shows as "12.5元".
		holder.priceView.setText(product.getPrice() + "元");
		// Joins the label, the quantity and the unit name with no separator; for example, 20 and
		// "kg" give the label followed by "20kg".
		holder.inventoryView.setText("库存量："
				+ product.getInventory()
				+ product.getMeasureName());
		
		
		// Both branches set the image, so a recycled row does not keep the previous product's
		// picture.
		if (StringUtil.isNotEmpty((Object) product.getImgPath())) {
			String imgUrl = "https://www.server.example:8888/"+ product.getImgPath();
			ImageLoaderHelper.loadImageWithPlaceholder(context, imgUrl,
					holder.imageView, R.drawable.icon_product_image);
		} else {
			holder.imageView.setImageResource(R.drawable.icon_product_image);
		}

		// Comparing the string form keeps the check independent of the getter's type; any other
		// value hides the line.
		if ("1".equals(String.valueOf(product.getShowinventory()))) {
			holder.inventoryView.setVisibility(View.VISIBLE);
		} else {
			holder.inventoryView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches the image and four text views of one product row.
	 */
	private class ProductViewHolder {
		ImageView imageView;
		TextView nameView;
		TextView formatView;
		TextView priceView;
		TextView inventoryView;
	}

}
