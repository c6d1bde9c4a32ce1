/*
 * Lists the products of one catalog page by page, then lets the user search by text or by scanned
 * barcode. The pull-to-refresh list allows scroll-loading only. The first load is started in code
 * through doPullRefreshing, which reaches onPullDownToRefresh. The listener sets the refreshing
 * and hasMoreData flags, and LoadMoreProductsTask reads them once the response is back, deciding
 * whether to replace or append to products. The page to request comes from products.size(). A
 * scanned barcode goes to BarcodeSearchTask, whose matches appear in a bottom dialog. Tapping a
 * product, whether in the list or in the dialog, opens ProductDetailActivity.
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
import com.zenmeza.cn.adapter.ProductListAdapter2;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.ProductSearchDialog2;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.CatalogueAndProduct;
import com.zenmeza.cn.entity.MeasureName;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品列表界面
 * 
 */
public class ProductListActivity extends BaseActivity {

	Button searchButton;
	EditText searchInput;
	ImageButton barcodeButton;
	ListView listView;
	String catalogId;
	String catalogName;
	/**
	 * The adapter's backing list. Its size decides which page is requested next and the values
	 * saved to preferences.
	 */
	List<CatalogueAndProduct> products;
	ProductListAdapter2 productAdapter;
	
	LinearLayout errorLayout;
	TextView errorText;
	LinearLayout contentLayout;
	ProductSearchDialog2 resultDialog;
	LoadingDialog loadingDialog;
	/**
	 * Set by BarcodeSearchTask just before showResultDialog and capped at 50 for the dialog title.
	 */
	int resultCount;
	private PullToRefreshListView refreshListView;
	/**
	 * When true, the next page result replaces products instead of being appended. Pull-down sets
	 * it to true and scroll-load sets it to false.
	 */
	private boolean refreshing = true;
	/**
	 * Cleared when a page returns fewer than pageSize records. Only a pull-down sets it back to
	 * true.
	 */
	private boolean hasMoreData = true;
	/**
	 * Used both to compute the page number and to detect the last page.
	 */
	private final int pageSize = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		initBackButton();
		products = new ArrayList<CatalogueAndProduct>();
		Intent intent = getIntent();
		catalogId = intent.getStringExtra("catalogId");
		catalogName = intent.getStringExtra("catalogName");
		initViews();
	}

	private void initViews() {
		searchButton = (Button) findViewById(R.id.product_search_btn);
		searchInput = (EditText) findViewById(R.id.product_search_input);
		barcodeButton = (ImageButton) findViewById(R.id.product_barcode_btn);
		errorLayout = (LinearLayout) findViewById(R.id.contact_content_error);
		errorText = (TextView) findViewById(R.id.tv_error);
		contentLayout = (LinearLayout) findViewById(R.id.contact_content);
		refreshListView = (PullToRefreshListView) findViewById(R.id.product_content_lv);
	    //设置关闭下拉刷新功能
	    refreshListView.setPullRefreshEnabled(false);
	    //设置关闭上拉刷新功能
	    refreshListView.setPullLoadEnabled(false);
	    //设置开启上拉加载更多功能
	    refreshListView.setScrollLoadEnabled(true);
		// Scroll-loading calls onPullUpToRefresh when the list reaches its end. Pull-down fires
		// only through doPullRefreshing below.
		listView = refreshListView.getRefreshableView();
		
		if (catalogName != null && !catalogName.equals("")) {
			setTitleText(catalogName);
		} else {
			setTitleText("产品列表");
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the proId is passed on, so the detail screen reloads the full product
				// itself.
				CatalogueAndProduct product = (CatalogueAndProduct) ((ListView) parent)
						.getItemAtPosition(position);
				Intent intent = new Intent(ProductListActivity.this,
						ProductDetailActivity.class);
				intent.putExtra("proId", product.getProId());
				startActivity(intent);
			}
		});
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resets both flags before loading, so the response replaces the list and
						// scroll-loading can continue.
						refreshing = true;
						hasMoreData = true;
						boolean isOk = NetworkUtil.getInstance().checkNetworkOrToast(ProductListActivity.this);
						if(isOk){
							new LoadMoreProductsTask().execute();
						}else{
							// Offline on refresh: the list is hidden, the network error text is
							// shown, and the refresh state is ended.
							errorText.setText(R.string.net_error);
							errorText.setVisibility(View.VISIBLE);
							refreshListView.setVisibility(View.GONE);
							refreshListView.onPullDownRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshing = false;
						boolean isOk = NetworkUtil.getInstance().checkNetworkOrToast(ProductListActivity.this);
						if(isOk){
							new LoadMoreProductsTask().execute();
						}else{
							// Offline on load-more: both refresh states are ended so the loading
							// footer stops.
							refreshListView.onPullUpRefreshComplete();
							refreshListView.onPullDownRefreshComplete();
						}
					}
				});
		barcodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductListActivity.this,
						CaptureActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 1 is the value onActivityResult checks to pick up the scanned
				// barcode.
				startActivityForResult(intent, 1);
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String key = searchInput.getText().toString();
				boolean isOk = NetworkUtil.getInstance().checkNetworkOrToast(ProductListActivity.this);
				if(isOk){
					Intent intent = new Intent(ProductListActivity.this, ProductSearchActivity.class);
					intent.putExtra("catalogId", catalogId);
					intent.putExtra("searchKey", key);
					startActivity(intent);
				}
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String searchKey = searchInput.getText().toString();
				// Typing swaps the buttons. Non-empty text shows the search button and makes the
				// barcode button invisible while keeping its space. Empty text shows the barcode
				// button and removes the search button.
				if (searchKey.length() > 0) {
					barcodeButton.setVisibility(View.INVISIBLE);
					searchButton.setVisibility(View.VISIBLE);
				} else {
					barcodeButton.setVisibility(View.VISIBLE);
					searchButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Starts the first load through the pull-down path after a 500 ms delay, with refreshing
		// set to true.
		refreshListView.doPullRefreshing(true,500L);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on a successful result for request code 1. The barcode is read from the
		// "result" extra, and an empty value asks the user to scan again.
		if (resultCode == RESULT_OK && requestCode == 1) {
			Bundle bundle = data.getExtras();
			String barcode = bundle.getString("result");
			if (barcode == null || barcode.equals("")) {
				ToastUtil.showShortToastNoGravity(this, "扫描信息加载出错, 请重新扫描");
				return;
			} else {
				boolean isOk = NetworkUtil.getInstance().checkNetworkOrToast(this);
				if(isOk){
					new BarcodeSearchTask().execute(userId, barcode);
				}
			}
		}
	}

	public class LoadMoreProductsTask
			extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return requestPage(params);
		}

		@Override
		protected void onPostExecute(String result) {
			applyPage(result);
		}

		protected String requestPage(String... params) {
			// Ignores the task parameters. The page number is products.size()/pageSize+1 using
			// integer division: 0 items gives page 1, 20 gives page 3, 25 also gives page 3.
			return ApiRequests.queryCatalogItems(userId, catalogId,products.size()/pageSize+1);
		}

		protected void applyPage(String result) {
			try {
				// Passes the loadingDialog field, which BarcodeSearchTask sets, so it is null
				// until a barcode search has run.
				boolean isSuccess = SessionManager.getInstance()
						.handleResponseWithDialog(ProductListActivity.this, result,
								loadingDialog);
				if (isSuccess) {
					JSONObject obj = new JSONObject(result);
					// The response is an object whose "records" field holds the page's JSON array.
					List<CatalogueAndProduct> response = new Gson().fromJson(obj.getString("records"), new TypeToken<List<CatalogueAndProduct>>(){}.getType());
					
					// The early returns here and below still run the finally block, so refresh
					// states are always ended.
					if (response == null) {
						return;
					}else{
						// Example: a page of 7 records is shorter than 10, so it is taken as the
						// last page.
						if (response.size() < pageSize) {
							hasMoreData = false;
						}
						if (refreshing) {
							products.clear();
						}
						products.addAll(response);
						// The adapter is created once, on the first page, around products. Later
						// pages only notify it.
						if (productAdapter == null) {
							productAdapter = new ProductListAdapter2(ProductListActivity.this, products);
							listView.setAdapter(productAdapter);
						} else {
							productAdapter.notifyDataSetChanged();
						}
					}
				}else{
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally{
				// Runs on success and failure alike. With 25 products it saves page 3 and count
				// 25.
				int pageNo = products.size()/pageSize+1;
				AppPrefs.saveLongValue(ProductListActivity.this, AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(ProductListActivity.this, AppConstants.LIST_COUNT_KEY, products.size());
				refreshListView.onPullUpRefreshComplete();
				refreshListView.onPullDownRefreshComplete();
				// Tells the list whether scroll-loading should offer more pages.
				refreshListView.setHasMoreData(hasMoreData);
			}
		}
	}

	private class BarcodeSearchTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return requestBarcodeProduct(params);
		}

		@Override
		protected void onPostExecute(String result) {
			applyBarcodeProduct(result);
		}

		protected String requestBarcodeProduct(String... params) {
			// params[0] is userId and params[1] is the scanned barcode.
			return ApiRequests.queryGoodsByBarCode(params[0], params[1]);
		}

		@Override
		protected void onPreExecute() {
			// The dialog is shown before the request and dismissed in applyBarcodeProduct's
			// finally block.
			loadingDialog = DialogManager.getInstance().showDialog(
					ProductListActivity.this);
		}

		protected void applyBarcodeProduct(String result) {
			try {
				boolean isSuccess = SessionManager.getInstance()
						.handleResponseCode(ProductListActivity.this, result);
				if (isSuccess) {
					// 构建返回的产品对象
					List<CatalogueAndProduct> product = new ArrayList<CatalogueAndProduct>();
					// The barcode response is a top-level JSON array. Each element is re-parsed
					// from its string form.
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = new JSONObject(jsonArray.get(i)
								.toString());
						CatalogueAndProduct catalogue = new CatalogueAndProduct();
						// getString and getJSONArray throw on a missing key. One incomplete
						// element therefore aborts the whole result, and no dialog is shown.
						catalogue.setProId(obj.getString("proId"));
						catalogue.setCatalogId(obj.getString("catalogId"));
						catalogue.setCatalogName(obj.getString("catalogName"));
						catalogue.setMeasureId(obj.getString("measureId"));
						catalogue.setMeasureName(obj.getString("measureName"));
						catalogue.setModel(obj.getString("model"));
						catalogue.setPrice(obj.getString("price"));
						catalogue.setSpecification(obj
								.getString("specification"));
						catalogue.setBarCode(obj.getString("barCode"));
						catalogue.setProMemo(obj.getString("proMemo"));
						catalogue.setProName(obj.getString("proName"));
						catalogue.setCompId(obj.getString("compId"));
						catalogue.setImgPath(obj.getString("imgPath"));
						catalogue.setInventory(obj.getString("inventory"));
						catalogue.setShowinventory(obj
								.getString("showinventory"));
						JSONArray measureList = obj
								.getJSONArray("productMeasureList");
						// 获取MeasureNames
						catalogue.setMeasureNames(parseMeasureNames(
								measureList, catalogue));
						product.add(catalogue);
					}
					// An array of 50 or more elements sets the count to 50, so the title says only
					// the first 50 are shown. Otherwise it is the list size, for example 3 gives
					// "(3)".
					if (jsonArray.length() >= 50) {
						resultCount = 50;
					} else {
						resultCount = product.size();
					}
					showResultDialog(product);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		}
	}

	private void showResultDialog(List<CatalogueAndProduct> products) {
		// The dialog is created once and reused. Its window gravity, animation and outside-touch
		// cancel are set again before every show.
		if (resultDialog == null) {
			resultDialog = new ProductSearchDialog2(this,
					R.style.popup_dialog_style);
		}
		Window window = resultDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		window.setWindowManager(windowManager, null, null);
		resultDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		resultDialog.show();
		String title = "搜索结果";
		if (resultCount >= 50) {
			title = title + "(数据量过大, 只显示前50条)";
		} else {
			title = title + "(" + resultCount + ")";
		}
		resultDialog.setTitleText(title);
		resultDialog.setProducts(products);
		resultDialog.setItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped item is passed as the "product" extra, which ProductDetailActivity
				// reads before any "proId".
				Product product = (Product) ((ListView) parent)
						.getItemAtPosition(position);
				Intent intent = new Intent(ProductListActivity.this,
						ProductDetailActivity.class);
				intent.putExtra("result_name", "搜索结果");
				intent.putExtra("product", product);
				startActivity(intent);
				resultDialog.dismiss();
			}
		});
	}

	/**
	 * Maps each element's four string fields into a MeasureName. A missing key throws
	 * JSONException, which stops the barcode task's whole parse.
	 */
	private List<MeasureName> parseMeasureNames(JSONArray jsonArray,
			CatalogueAndProduct product) throws JSONException {
		List<MeasureName> list = new ArrayList<MeasureName>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			MeasureName name = new MeasureName();
			name.setBaseMeasureConvert(obj.getString("baseMeasureConvert"));
			name.setMeasureId(obj.getString("measureId"));
			name.setMeasureName(obj.getString("measureName"));
			name.setProId(obj.getString("proId"));
			list.add(name);
		}
		return list;
	}
}
