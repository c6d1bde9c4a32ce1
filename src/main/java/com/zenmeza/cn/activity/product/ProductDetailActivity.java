/*
 * Shows one product's details and any extra form entries for it. initViews takes the product id
 * from the launching intent, and it must run before either task starts because both tasks read
 * proId. When the network check passes, onCreate starts two background requests at once, so their
 * results can arrive in either order. The detail response is parsed into a CatalogueAndProduct and
 * written into the views by showProduct, which also stores the image path that the image click
 * handler later opens. The form response is parsed into a list of DynimacFormBean that fills
 * dynamicForms, which dynamicAdapter wraps.
 */
package com.zenmeza.cn.activity.product;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.NetPicShowActivity;
import com.zenmeza.cn.adapter.DynamicDetailAdapter;
import com.zenmeza.cn.adapter.MeasureAdapter;
import com.zenmeza.cn.adapter.StoreHouseDetailAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.CatalogueAndProduct;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ListViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品详情
 * 
 */
public class ProductDetailActivity extends BaseActivity {

	/**
	 * Built on the first non-empty form result and reused after that, so later results only need a
	 * data-change notification.
	 */
	private DynamicDetailAdapter dynamicAdapter;
	/**
	 * Set in initViews. LoadProductDetailTask reads it directly and LoadDynamicFormTask receives
	 * it as a parameter.
	 */
	private String proId;
	/**
	 * Set only by showProduct, and only when the product has a non-empty image path. Until then it
	 * is null.
	 */
	private String imagePath;
	private ListView expandListView;
	/**
	 * The same list instance is handed to the adapter, so applyForms refills it in place rather
	 * than replacing it.
	 */
	private List<DynimacFormBean> dynamicForms = new ArrayList<DynimacFormBean>();

	TextView productName;
	TextView barCode;
	TextView proMemo;
	TextView specification;
	TextView model;
	TextView measureName;
	TextView catalogName;
	TextView price;
	TextView measureEmptyText;
	TextView storeEmptyText;
	TextView inventoryText;
	LinearLayout measureLayout;
	LinearLayout storeLayout;
	LinearLayout inventoryLayout;
	LinearLayout focusLayout;
	ListView measureListView;
	ListView storeListView;
	MeasureAdapter measureAdapter;
	StoreHouseDetailAdapter storeAdapter;
	ImageView productImage;
	LinearLayout imagePathLayout;
	View imagePathView;
	View lineView;// 是否显示库存的分割线

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		initBackButton();
		initViews();
		// If the network is unavailable, neither task runs and every field keeps its layout
		// default.
		if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			new LoadProductDetailTask().execute();
			// userId and proId arrive as params[0] and params[1] in requestForms.
			new LoadDynamicFormTask().execute(userId, proId);
		}
	}


	private void initViews() {
		Intent intent = getIntent();
		// A serialized Product takes precedence over a plain "proId" string. ProductListActivity
		// sends "product" from its barcode result dialog and "proId" from a normal list tap.
		Product product = (Product) intent.getSerializableExtra("product");
		if (product != null) {
			proId = product.getProId();
		} else {
			proId = intent.getStringExtra("proId");
		}

		imagePathLayout = (LinearLayout) findViewById(R.id.product_detail_imagePath_layout);
		imagePathView = findViewById(R.id.product_detail_imagePath_view);
		productImage = (ImageView) findViewById(R.id.product_detail_image);
		productName = (TextView) findViewById(R.id.product_detail_name);
		barCode = (TextView) findViewById(R.id.product_detail_bar_code);
		catalogName = (TextView) findViewById(R.id.product_detail_catalog_name);
		measureName = (TextView) findViewById(R.id.product_detail_measure_name);
		model = (TextView) findViewById(R.id.product_detail_model);
		price = (TextView) findViewById(R.id.product_detail_price);
		proMemo = (TextView) findViewById(R.id.product_detail_pro_memo);
		specification = (TextView) findViewById(R.id.product_detail_specification);
		measureLayout = (LinearLayout) findViewById(R.id.product_detail_measure_layout);
		storeLayout = (LinearLayout) findViewById(R.id.product_detail_store_layout);
		measureListView = (ListView) findViewById(R.id.product_detail_measure_lv);
		storeListView = (ListView) findViewById(R.id.product_detail_store_lv);
		measureEmptyText = (TextView) findViewById(R.id.product_detail_measure_tv);
		storeEmptyText = (TextView) findViewById(R.id.product_detail_store_tv);
		inventoryText = (TextView) findViewById(R.id.product_detail_showinventory);
		inventoryLayout = (LinearLayout) findViewById(R.id.ll_num);
		focusLayout = (LinearLayout) findViewById(R.id.linearLayout);
		// The outer layout takes the initial focus, so no input view inside the page holds it when
		// the screen opens.
		focusLayout.setFocusable(true);
		focusLayout.setFocusableInTouchMode(true);
		focusLayout.requestFocus();
		lineView = findViewById(R.id.ll_line);

		productImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The viewer takes a list under "listPath", so the single path is wrapped in a
				// one-element list.
				ArrayList<String> listpath = new ArrayList<String>();
				listpath.add(imagePath);
				Intent intent = new Intent(ProductDetailActivity.this,
						NetPicShowActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("listPath", listpath);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		expandListView = (ListView) findViewById(R.id.expand_listview);
	}
	
	private class LoadDynamicFormTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return requestForms(params);
		}

		@Override
		protected void onPostExecute(String result) {
			applyForms(result);
		}

		protected String requestForms(String... params) {
			return ApiRequests.queryProductStock(params[0], params[1]);
		}

		protected void applyForms(String result) {
			try {
				// The body is parsed only when SessionManager accepts the response. Otherwise
				// nothing on the screen changes.
				boolean isSuccess = SessionManager.getInstance()
						.handleResponseCode(ProductDetailActivity.this, result);
				if (isSuccess) {

					Gson gson = new Gson();
					List<DynimacFormBean> response = gson.fromJson(
							result,
							new TypeToken<List<DynimacFormBean>>() {
							}.getType());
					dynamicForms.clear();
					dynamicForms.addAll(response);
					// The header and divider appear only for a non-empty list. An empty result
					// leaves them in their layout state, and no adapter is attached.
					if (response != null && response.size() > 0) {
						ProductDetailActivity.this.findViewById(
								R.id.expand_tv).setVisibility(View.VISIBLE);
						ProductDetailActivity.this.findViewById(
								R.id.expand_iv_line)
								.setVisibility(View.VISIBLE);
						if (dynamicAdapter == null) {
							dynamicAdapter = new DynamicDetailAdapter(context,
									dynamicForms);
						} else {
							dynamicAdapter.notifyDataSetChanged();
						}
						// The adapter is set again on every non-empty result, including when it
						// already exists.
						expandListView.setAdapter(dynamicAdapter);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class LoadProductDetailTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return requestProduct(params);
		}

		@Override
		protected void onPostExecute(String result) {
			applyProduct(result);
		}

		protected String requestProduct(String... params) {
			// Takes no task parameters and reads the proId field instead.
			return ApiRequests.queryProductDetail(proId);
		}

		protected void applyProduct(String result) {
			boolean isSuccess = SessionManager.getInstance()
					.handleResponseCode(ProductDetailActivity.this, result);
			if (isSuccess) {
				// Parse or display errors are printed and swallowed, so a malformed payload leaves
				// the screen partly filled or unfilled.
				try {
					CatalogueAndProduct product = new Gson().fromJson(result,
							CatalogueAndProduct.class);
					showProduct(product);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
			super.onPostExecute(result);
		}
	}

	private void showProduct(CatalogueAndProduct product) {
		// The title is set only after a successful load.
		setTitleText("产品详情");
		productName.setText(product.getProName());
		// A non-empty image path shows the image row and loads the picture with a placeholder
		// icon. An empty path hides the row and its divider.
		if (StringUtil.isNotEmpty((Object) product.getImgPath())) {
			productImage.setVisibility(View.VISIBLE);
			imagePathLayout.setVisibility(View.VISIBLE);
			imagePathView.setVisibility(View.VISIBLE);
			imagePath = product.getImgPath();
			ImageLoaderHelper.loadImageWithPlaceholder(this, "https://server.example:8888/" + product.getImgPath(), productImage, R.drawable.icon_product_image);
		} else {
			imagePathLayout.setVisibility(View.GONE);
			imagePathView.setVisibility(View.GONE);
		}
		// Each text field is overwritten only for a non-null, non-empty value. Otherwise the
		// layout's default text stays.
		if (product.getBarCode() != null && !"".equals(product.getBarCode())) {
			barCode.setText(product.getBarCode());
		}
		if (product.getProMemo() != null && !"".equals(product.getProMemo())) {
			proMemo.setText(product.getProMemo());
		}
		if (product.getSpecification() != null
				&& !"".equals(product.getSpecification())) {
			specification.setText(product.getSpecification());
		}
		if (product.getModel() != null && !"".equals(product.getModel())) {
			model.setText(product.getModel());
		}
		if (product.getMeasureName() != null
				&& !"".equals(product.getMeasureName())) {
			measureName.setText(product.getMeasureName());
		}
		if (product.getCatalogName() != null
				&& !"".equals(product.getCatalogName())) {
			catalogName.setText(product.getCatalogName());
		}
		if (product.getPrice() != null && !"".equals(product.getPrice())) {
			// The value gets a currency suffix, so "12.5" is shown as "12.5元".
			price.setText(product.getPrice() + "元");
		}
		// A non-empty measure list shows the list and hides the empty-state text. A null or empty
		// list does the reverse.
		if (product.getMeasureNames() != null
				&& product.getMeasureNames().size() > 0) {
			measureLayout.setVisibility(View.VISIBLE);
			measureEmptyText.setVisibility(View.GONE);
			measureAdapter = new MeasureAdapter(this,
					product.getMeasureNames(), product);
			measureListView.setAdapter(measureAdapter);
			// Called after setAdapter so the helper works with the rows the new adapter supplies.
			ListViewUtils.setListViewHeightByChildren(measureListView);
		} else {
			measureLayout.setVisibility(View.GONE);
			measureEmptyText.setVisibility(View.VISIBLE);
		}

		// Inventory is shown only when showinventory is exactly "1". Null or any other value
		// prints "否" and hides the inventory block and its divider.
		if (product.getShowinventory() != null
				&& "1".equals(product.getShowinventory())) {
			inventoryLayout.setVisibility(View.VISIBLE);
			lineView.setVisibility(View.VISIBLE);
			// Inside the inventory block, the storehouse list follows the same pattern as the
			// measure list: list when non-empty, empty-state text otherwise.
			if (product.getStorehouseDetailList() != null
					&& product.getStorehouseDetailList().size() > 0) {
				storeLayout.setVisibility(View.VISIBLE);
				storeEmptyText.setVisibility(View.GONE);
				storeAdapter = new StoreHouseDetailAdapter(this,
						product.getStorehouseDetailList(),product);
				storeListView.setAdapter(storeAdapter);
				ListViewUtils.setListViewHeightByChildren(storeListView);
			} else {
				storeLayout.setVisibility(View.GONE);
				storeEmptyText.setVisibility(View.VISIBLE);
			}
			inventoryText.setText("是");
		} else {
			inventoryText.setText("否");
			inventoryLayout.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		}
	}
}
