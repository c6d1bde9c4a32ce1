/*
 * Shows one level of the product catalogue, with sub-catalogues listed first and then products,
 * loaded page by page as the user scrolls. A pull-to-refresh list drives ProductPageTask, which
 * either replaces the shared products list or appends to it depending on isRefresh. Tapping an
 * entry opens a deeper level, a product list or a product detail screen. Typed text hands the
 * search to another screen. A barcode scan returns through onActivityResult and runs
 * BarcodeSearchTask, whose matches appear in a bottom dialog.
 */
package com.zenmeza.cn.activity.product;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.CatalogueProductAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.ProductSearchDialog2;
import com.zenmeza.cn.entity.CatalogueAndProduct;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductChildActivity extends BaseActivity {

	/**
	 * 是否刷新，true是刷新，false是上拉加载更多
	 */
	private boolean isRefresh = true;
	/**
	 * Cleared when a page returns fewer than pageSize entries and reset by any refresh; it tells
	 * the list whether scrolling may load more.
	 */
	private boolean hasMore  = true;
	EditText searchInput;
	ImageButton barcodeButton;
	PullToRefreshListView pullListView;
	ListView productListView;
	/**
	 * Owned by this activity and shared with the adapter, so the adapter sees every clear and
	 * addAll made in ProductPageTask.onSuccess.
	 */
	List<CatalogueAndProduct> products;
	CatalogueProductAdapter productAdapter;
	LoadingDialog loadingDialog;
	String catalogId, catalogName;
	LinearLayout contentLayout;
	LinearLayout errorLayout;
	TextView errorText;
	/**
	 * Number used in the search dialog title, capped at 50 by BarcodeSearchTask.
	 */
	int resultCount;
	ProductSearchDialog2 searchDialog;
	private final int pageSize = 10;
	private Button searchButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_child);
		initBackButton();
		products = new ArrayList<CatalogueAndProduct>();
		Intent intent = getIntent();
		catalogId = intent.getStringExtra("catalogId");
		catalogName = intent.getStringExtra("catalogName");
		errorLayout = (LinearLayout) findViewById(R.id.contact_content_error);
		errorText = (TextView) findViewById(R.id.tv_error);
		contentLayout = (LinearLayout) findViewById(R.id.contact_content);
		contentLayout.setVisibility(View.VISIBLE);
		initViews();
		// initViews must already have run, since it creates pullListView and the refresh listener
		// that performs the first load.
		pullListView.doPullRefreshing(true, 300L);
	}

	private void initViews() {
		searchButton = (Button) findViewById(R.id.product_child_search_btn);
		searchInput = (EditText) findViewById(R.id.product_child_search_input);
		barcodeButton = (ImageButton) findViewById(R.id.product_child_barcode_btn);
		String title = "产品信息";
		if(catalogName != null && !catalogName.equals("")){
			title = catalogName;
		}
		setTitleText(title);
		pullListView = (PullToRefreshListView) findViewById(R.id.listview1);
		// Pull-down and pull-up gestures are both off, so scrolling to the end is the only user
		// action that loads more.
		pullListView.setPullRefreshEnabled(false);
		pullListView.setPullLoadEnabled(false);
		pullListView.setScrollLoadEnabled(true);
		productListView = pullListView.getRefreshableView();
		
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both flags are reset so the next response replaces the list from page 1 instead
				// of appending.
				isRefresh = true;
				hasMore = true;
				if (NetworkUtil.getInstance().checkNetworkOrToast(
						ProductChildActivity.this)) {
					new ProductPageTask().execute();
				} else {
					// Both completion calls stop whichever loading indicator is running, even
					// though no request was sent.
					pullListView.onPullDownRefreshComplete();
					pullListView.onPullUpRefreshComplete();
					errorText.setText(R.string.net_error);
					contentLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The response will be appended, and the page number is worked out from
				// products.size() when the request is built.
				isRefresh = false;
				if (NetworkUtil.getInstance().checkNetworkOrToast(
						ProductChildActivity.this)) {
					new ProductPageTask().execute();

				} else {
					// Without a network a failed page load only stops the indicators, and the rows
					// already shown stay visible.
					pullListView.onPullDownRefreshComplete();
					pullListView.onPullUpRefreshComplete();
				}
			}
		});
		productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ListView productListView = (ListView) arg0;
				CatalogueAndProduct cap = (CatalogueAndProduct) productListView.getItemAtPosition(arg2);
				// Type "1" marks a catalogue row, as set in onSuccess; every other row is a
				// product.
				if(cap.getType().equals("1")){
					/**
					 * 目录
					 */
					if(cap.getIsParent().equals("Y")){
						//有下级目录
						Intent intent = new Intent(ProductChildActivity.this,ProductChildActivity.class);
						intent.putExtra("catalogId", cap.getCatalogId());
						// The entry count is added to the title, so a catalogue named Tools with
						// allcount "12" opens as "Tools(12)".
						intent.putExtra("catalogName", cap.getCatalogName()+"("+cap.getAllCount()+")");
						intent.putExtra("title", "产品");
						startActivity(intent);
					}else if(cap.getIsParent().equals("N") && Integer.parseInt((cap.getAllCount())) != 0){
						//没有下级目录
						Intent intent = new Intent(ProductChildActivity.this,ProductListActivity.class);
						intent.putExtra("catalogId", cap.getCatalogId());
						intent.putExtra("catalogName", cap.getCatalogName()+"("+cap.getAllCount()+")");
						startActivity(intent);
						
					}else {
						ToastUtil.showShortToastNoGravity(
								ProductChildActivity.this,
								"该目录没有产品");
					}
				}else {
					/**
					 * 产品
					 */
					Product product = new Product();
					// Product rows from onSuccess fill only some fields, so fields it never sets,
					// such as catalogId or barCode, are copied as the entity left them.
					product.setProId(cap.getProId());
					product.setCatalogId(cap.getCatalogId());
					product.setCatalogName(cap.getCatalogName());
					product.setMeasureId(cap.getMeasureId());
					product.setMeasureName(cap.getMeasureName());
					product.setModel(cap.getModel());
					product.setPrice(cap.getPrice());
					product.setSpecification(cap.getSpecification());
					product.setBarCode(cap.getBarCode());
					product.setProMemo(cap.getProMemo());
					product.setProName(cap.getProName());
					product.setCompId(cap.getCompId());
					product.setMeasureNames(cap.getMeasureNames());
					product.setImgPath(cap.getImgPath());
					Intent intent = new Intent(ProductChildActivity.this, ProductDetailActivity.class);
					intent.putExtra("product", product);
					startActivity(intent);
				}
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This runs on every edit: typed text swaps the barcode button for the search
				// button, and text becoming empty again reloads page 1.
				if (searchInput.getText().toString().length() > 0) {
					barcodeButton.setVisibility(View.INVISIBLE);
					searchButton.setVisibility(View.VISIBLE);
				} else {
					barcodeButton.setVisibility(View.VISIBLE);
					searchButton.setVisibility(View.GONE);
					isRefresh = true;
					hasMore = true;
					if (NetworkUtil.getInstance().checkNetworkOrToast(
							ProductChildActivity.this)) {
						new ProductPageTask().execute();
					} else {
						errorText.setText(R.string.net_error);
						contentLayout.setVisibility(View.GONE);
						errorLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String searchKey = searchInput.getText().toString();
				if (NetworkUtil.getInstance().checkNetworkOrToast(
						ProductChildActivity.this)) {
					// The search itself runs in ProductSearchActivity, scoped to this catalogue,
					// and leaves the list here unchanged.
					Intent intent = new Intent(ProductChildActivity.this,
							ProductSearchActivity.class);
					intent.putExtra("catalogId", catalogId);
					intent.putExtra("searchKey", searchKey);
					startActivity(intent);
				}
			}
		});
		barcodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(ProductChildActivity.this,
						CaptureActivity.class);
				openCameraIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 1 is the case that onActivityResult handles.
				startActivityForResult(openCameraIntent, 1);
			}
		});
	}

	private class ProductPageTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			// doInBackground runs on a worker thread and onPostExecute runs on the UI thread, so
			// every view change stays in onSuccess.
			return onRequest(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onSuccess(result);
		}

		protected String onRequest(String... params) {
			// A refresh asks for page 1. Otherwise the page number comes from how many entries are
			// held, at 10 per page. For example, 0 entries asks for page 1 and 20 entries asks for page 3.
			return ApiRequests.queryCatalogPage(userId, catalogId, isRefresh ? "1" : String.valueOf(products.size()/pageSize + 1));
		}

		protected void onSuccess(String result) {
			try {
				// A false result means the response is unusable, so the error page with the
				// server-connection message is shown instead.
				if (SessionManager.getInstance().handleResponseCode(
						ProductChildActivity.this, result)) {
					List<CatalogueAndProduct> caps = new ArrayList<CatalogueAndProduct>();
					JSONObject object = new JSONObject(result);
					JSONArray catalogs = new JSONArray( object.getString("catalogList"));
					JSONArray productArray = new JSONArray(
							object.getString("productList"));
					// Catalogue entries go into caps before products, so sub-catalogues always sit
					// above products in the list.
					for (int i = 0; i < catalogs.length(); i++) {
						CatalogueAndProduct p = new CatalogueAndProduct();
						JSONObject jsonObject = catalogs.getJSONObject(i);
						p.setCatalogId(jsonObject.getString("catalogId"));
						p.setCatalogName(jsonObject.getString("catalogName"));
						p.setAllCount(jsonObject.getString("allcount"));
						p.setIsParent(jsonObject.getString("isParent"));
						p.setType("1");
						caps.add(p);
					}
					for (int i = 0; i < productArray.length(); i++) {
						CatalogueAndProduct p = new CatalogueAndProduct();
						JSONObject jsonObject = productArray.getJSONObject(i);

						p.setProId(jsonObject.getString("proId"));
						p.setProName(jsonObject.getString("proName"));
						p.setSpecification(jsonObject.getString("specification"));
						p.setModel(jsonObject.getString("model"));
						p.setPrice(jsonObject.getString("price"));
						p.setMeasureName(jsonObject.getString("measureName"));
						p.setImgPath(jsonObject.getString("imgPath"));
						p.setInventory(jsonObject.getString("inventory"));
						p.setShowinventory(jsonObject.getString("showinventory"));
						p.setType("0");
						
						caps.add(p);
					}
					//加载产品信息
					if (caps!=null) {
						// The check counts catalogues and products together, so 4 catalogues plus
						// 3 products is 7, which is under 10 and ends paging.
						if(caps.size() < pageSize){
							hasMore = false;
						}
						if (isRefresh) {
							products.clear();
						}
						products.addAll(caps);
					}
					// The adapter is created once around the shared products list, and later loads
					// only notify it of changes.
					if (productAdapter == null) {
						productAdapter = new CatalogueProductAdapter(ProductChildActivity.this, products);
						productListView.setAdapter(productAdapter);
					} else {
						productAdapter.notifyDataSetChanged();
					}
					contentLayout.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
					// The empty-data message replaces the list only when nothing at all is held
					// after this load.
					if(products.size() == 0){
						errorText.setText("暂无产品数据，通过后台录入产品信息");
						contentLayout.setVisibility(View.GONE);
						errorLayout.setVisibility(View.VISIBLE);
					}
					int pageNo;
					if (isRefresh) {
						pageNo = 0;
						
					} else {
						pageNo = products.size();
					}
					// A refresh stores page 1, and an append stores the next page for the new
					// size, so 25 entries held stores page 3.
					pageNo = (pageNo / pageSize) + 1;
					AppPrefs.saveLongValue(ProductChildActivity.this, AppConstants.LIST_PAGE_NO_KEY, pageNo);
					AppPrefs.saveLongValue( ProductChildActivity.this, AppConstants.LIST_COUNT_KEY, products.size());
					pullListView.onPullDownRefreshComplete();
					pullListView.onPullUpRefreshComplete();
					pullListView.setHasMoreData(hasMore);
				} else {
					contentLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					errorText.setText(R.string.connect_server_error);
				}
			} catch (JSONException e) {
				// A malformed body is only printed; none of the list, indicator or error-page
				// updates run.
				e.printStackTrace();
			}
		}
	}
	private class BarcodeSearchTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return onRequest(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onSuccess(result);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request; onSuccess dismisses it in its finally
			// block.
			loadingDialog = DialogManager.getInstance().showDialog(
					ProductChildActivity.this);
		}

		protected String onRequest(String... params) {
			// params[0] is the user id and params[1] the scanned code, in the order
			// onActivityResult passes them.
			return ApiRequests.queryGoodsByBarCode(params[0], params[1]);
		}

		protected void onSuccess(String resultData) {
			try {
				if (SessionManager.getInstance().handleResponseCode(
						ProductChildActivity.this, resultData)) {
					Gson gson = new Gson();
					// The whole response body is parsed as a list, and a body of any other shape
					// throws and lands in the catch below.
					List<CatalogueAndProduct> searchResultProducts = gson.fromJson(
							resultData, 
							new TypeToken<List<CatalogueAndProduct>>(){}.getType());
					// Result counts are capped for the title, so 73 matches give 50 and 12 matches
					// give 12.
					if (searchResultProducts.size() >= 50) {
						resultCount = 50;
					} else {
						resultCount = searchResultProducts.size();
					}
					showSearchResults(searchResultProducts);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block closes the loading dialog after success, a rejected response
				// or a parse failure alike.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		}
	}

	private void showSearchResults(List<CatalogueAndProduct> searchResultProducts) {
		// The dialog is built once and reused, while its window placement and animation are set
		// again on every show.
		if (searchDialog == null) {
			searchDialog = new ProductSearchDialog2(this,
					R.style.popup_dialog_style);
		}
		Window window = searchDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setWindowManager(
				(WindowManager) getSystemService(Context.WINDOW_SERVICE), null,
				null);
		searchDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		searchDialog.show();
		String titleText = "";
		// At the 50 cap the title says only the first 50 are shown; below it the title shows the
		// exact count.
		if (resultCount >= 50) {
			titleText = "搜索结果(数据量过大, 只显示前50条)";
		} else {
			titleText = "搜索结果(" + resultCount + ")";
		}
		searchDialog.setTitleText(titleText);
		searchDialog.setProducts(searchResultProducts);
		searchDialog.setItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ListView stockListView = (ListView) arg0;
				CatalogueAndProduct p = (CatalogueAndProduct) stockListView
						.getItemAtPosition(arg2);
				Product product = new Product();
				product.setProId(p.getProId());
				product.setCatalogId(p.getCatalogId());
				product.setCatalogName(p.getCatalogName());
				product.setMeasureId(p.getMeasureId());
				product.setMeasureName(p.getMeasureName());
				product.setModel(p.getModel());
				product.setPrice(p.getPrice());
				product.setSpecification(p.getSpecification());
				product.setBarCode(p.getBarCode());
				product.setProMemo(p.getProMemo());
				product.setProName(p.getProName());
				product.setCompId(p.getCompId());
				product.setMeasureNames(p.getMeasureNames());
				product.setImgPath(p.getImgPath());
				Intent intent = new Intent(ProductChildActivity.this,
						ProductDetailActivity.class);
				intent.putExtra("product", product);
				startActivity(intent);
				// Dismissing after starting the detail screen means that coming back shows the
				// catalogue list, not the old results.
				searchDialog.dismiss();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed scan is ignored without a message.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				String result = data.getExtras().getString("result");
				// An empty or missing scan result shows a toast asking the user to scan again and
				// sends no request.
				if (result == null || result.equals("")) {
					ToastUtil.showShortToastNoGravity(ProductChildActivity.this,
							"扫描信息加载出错, 请重新扫描");
				} else {
					if (NetworkUtil.getInstance().checkNetworkOrToast(
							ProductChildActivity.this)) {
						new BarcodeSearchTask().execute(userId, result);
					}
				}
				break;
			}
		}
	}
}
