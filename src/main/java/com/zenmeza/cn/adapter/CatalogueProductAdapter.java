/*
 * Binds CatalogueAndProduct entries to rows of one layout, showing each entry as either a
 * catalogue row or a product row depending on its type. getView inflates a row only when the list
 * offers none to recycle, and caches that row's child views in a holder stored as the view tag. It
 * then rebinds every field it uses on each call, so a recycled row does not keep the previous
 * entry's content. The context must be an Activity, because inflation goes through its layout
 * inflater.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.CatalogueAndProduct;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.StringUtil;

import java.util.List;

public class CatalogueProductAdapter extends BaseAdapter {

	Context context;
	List<CatalogueAndProduct> catalogues;

	public CatalogueProductAdapter(Context context,
			List<CatalogueAndProduct> catalogues) {

		this.context = context;
		this.catalogues = catalogues;
	}

	@Override
	public int getCount() {

		return catalogues.size();
	}

	@Override
	public Object getItem(int position) {

		return catalogues.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids are just positions, so they do not stay with an entry when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CatalogueViewHolder holder = null;
		// Layout inflation and view lookup happen only for a brand-new row; a recycled row already
		// carries its holder in the tag.
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.item_catalogue_product, null);
			holder = new CatalogueViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.item_catalogue_name);
			holder.countView = (TextView) convertView
					.findViewById(R.id.item_catalogue_num);
			holder.logoView = (ImageView) convertView
					.findViewById(R.id.iv_logo);
			holder.listLayout = (LinearLayout) convertView
					.findViewById(R.id.product_list_layout);
			holder.formatView = (TextView) convertView
					.findViewById(R.id.item_product_format);
			holder.countDirView = (TextView) convertView
					.findViewById(R.id.item_catalogue_num_dir);
			holder.priceView = (TextView)convertView.findViewById(R.id.item_product_price);
			convertView.setTag(holder);

		}
		// The holder is read back from the tag on both paths, so new and recycled rows are bound
		// the same way.
		holder = (CatalogueViewHolder) convertView.getTag();

		CatalogueAndProduct catalogueAndProduct = catalogues.get(position);
		// Type "1" marks a catalogue row: the directory count replaces the inventory line, a fixed
		// icon replaces any image, and the product detail block is hidden. Any other type is bound
		// as a product. getType() must not be null here, or equals throws.
		if (catalogueAndProduct.getType().equals("1")) {
			holder.countDirView.setVisibility(View.VISIBLE);
			holder.countView.setVisibility(View.GONE);
			holder.nameView.setText(catalogueAndProduct.getCatalogName());
			if (catalogueAndProduct.getIsParent().equals("Y")) {
				holder.countDirView.setText(catalogueAndProduct.getAllCount());
			} else {
				holder.countDirView.setText(catalogueAndProduct.getAllCount());
			}
			// Setting the fixed icon also clears a product image left on a recycled row.
			holder.logoView.setImageResource(R.drawable.icon_product_manage);
			holder.listLayout.setVisibility(View.GONE);
		} else {
			holder.countDirView.setVisibility(View.GONE);
			holder.countView.setVisibility(View.VISIBLE);
			holder.countView.setText("库存量："
					+ catalogueAndProduct.getInventory()
					+ catalogueAndProduct.getMeasureName());
			holder.listLayout.setVisibility(View.VISIBLE);
			holder.nameView.setText(catalogueAndProduct.getProName());
			// For example, specification "500ml" and model "A1" show as "500ml/A1". A null part is
			// shown as the text "null".
			holder.formatView.setText(catalogueAndProduct.getSpecification()
					+ "/" + catalogueAndProduct.getModel());
			holder.priceView.setText(catalogueAndProduct.getPrice()+"元");
			// The image path is appended to a fixed server base address. Without a path, the
			// placeholder is set directly so the row does not keep an earlier product's picture.
			if (StringUtil.isNotEmpty((Object) catalogueAndProduct.getImgPath())) {
				ImageLoaderHelper.loadImageWithPlaceholder(context,
						"https://www.server.example:8888/"+ catalogueAndProduct.getImgPath(),
						holder.logoView, R.drawable.icon_product_image);
			} else {
				holder.logoView.setImageResource(R.drawable.icon_product_image);
			}
		}
		return convertView;
	}

	/**
	 * Holds one row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	private class CatalogueViewHolder {
		TextView nameView;
		TextView countView;
		ImageView logoView;
		LinearLayout listLayout;
		TextView formatView;
		TextView countDirView;
		TextView priceView;
	}
}
