/*
 * Shows product search results as CatalogueAndProduct rows in a titled, full-width dialog and
 * passes taps to an item listener the caller supplies. onCreate attaches one ProductListAdapter2
 * to an internal list, which setProducts then refills in place, so every setter must follow show()
 * or create().
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ProductListAdapter2;
import com.zenmeza.cn.entity.CatalogueAndProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:产品搜索列表
 */
public class ProductSearchDialog2 extends Dialog {
	Context context;
	ListView listView;
	TextView titleView;
	List<CatalogueAndProduct> products;
	ProductListAdapter2 adapter;
	AdapterView.OnItemClickListener itemClickListener;

	public ProductSearchDialog2(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.widget_product_search_result);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.product_search_dialog_lv);
		titleView = (TextView) findViewById(R.id.product_search_dialog_title);
		products = new ArrayList<CatalogueAndProduct>();
		adapter = new ProductListAdapter2(context, products);
		listView.setAdapter(adapter);
	}

	public void setItemClickListener(AdapterView.OnItemClickListener itemClickL) {
		itemClickListener = itemClickL;
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Clearing before addAll makes each call a full replacement, not an append: a call with three
	 * products and then one with two leaves two rows. The caller's list is copied, so later edits
	 * to it are not seen.
	 */
	public void setProducts(List<CatalogueAndProduct> products) {
		this.products.clear();
		this.products.addAll(products);
		adapter.notifyDataSetChanged();
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}

}
