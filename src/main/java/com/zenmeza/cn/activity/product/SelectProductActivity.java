/*
 * Lets the user pick one product and returns it to the caller through setResult(RESULT_OK) with a
 * "product" extra. There are three routes: a scroll-loaded paged list, a keyword search and a
 * barcode scan. The "flag" extra decides which server endpoints are used. ProductPageTask appends
 * pages to loadedProducts, which backs the list adapter. KeywordSearchTask and BarcodeLookupTask
 * parse a JSON array with parseProducts and show it in a bottom dialog, where a tap also returns
 * the result. Both lookup tasks share the loadingDialog and totalCount fields.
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

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ProductListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.ProductSearchResultDialog;
import com.zenmeza.cn.entity.MeasureName;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.zxing.CaptureActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择商品的界面 选择后返回上级界面
 * 
 * 选择商品的时候有三种操作方式：搜索、扫码、列表选择
 * 
 */

public class SelectProductActivity extends BaseActivity {
	// 界面控件
	EditText searchInput;
	Button searchButton;
	ImageButton barcodeButton;
	LinearLayout errorLayout;
	// 商品列表
	PullToRefreshListView refreshListView;

	/**
	 * Backed by the adapter built over loadedProducts, whose size also sets the next page number.
	 */
	ListView listView;
	// 当前用户信息
	User user;
	// 产品列表数据源
	List<Product> products, loadedProducts;
	/**
	 * Gives the anonymous listeners a Context without qualifying this.
	 */
	SelectProductActivity activity = this;
	/**
	 * When this is "1", the goods endpoints are chosen; any other value, including a missing extra
	 * (null), selects the alternative endpoints.
	 */
	private String flag;

	/**
	 * Set by the lookup tasks; it becomes 50 whenever the server array has 50 or more entries, and
	 * showResults reads it for the dialog title.
	 */
	int totalCount = 0;
	final int pageSize = 20;
	boolean hasMoreData = true;
	ProductListAdapter adapter;
	// 等待加载对话框
	LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_product);

		initBackButton();
		flag = getIntent().getStringExtra("flag");
		user = UserLoginDao.getInstance(this).getUser();
		products = new ArrayList<Product>();
		loadedProducts = new ArrayList<Product>();
		// Views must be found before bindListeners attaches listeners to them, and the refresh
		// listener must exist before the first doPullRefreshing call.
		initViews();
		bindListeners();
		refreshListView.doPullRefreshing(true, 500);
	}

	private void initViews() {
		searchInput = (EditText) findViewById(R.id.select_product_search_input);
		searchButton = (Button) findViewById(R.id.select_product_search_btn);
		barcodeButton = (ImageButton) findViewById(R.id.select_product_barcode_btn);

		errorLayout = (LinearLayout) findViewById(R.id.select_product_content_error);
		refreshListView = (PullToRefreshListView) findViewById(R.id.select_product_list);
		refreshListView.setPullRefreshEnabled(false);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();
	}

	private void bindListeners() {
		// The activity itself handles both clicks; onClick below tells them apart by view id.
		searchButton.setOnClickListener(this);
		barcodeButton.setOnClickListener(this);

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty input shows the barcode button and hides the search button; any text
				// reverses this. INVISIBLE keeps the barcode button's space, while GONE collapses
				// the search button.
				if (searchInput.getText().toString().length() > 0) {
					barcodeButton.setVisibility(View.INVISIBLE);
					searchButton.setVisibility(View.VISIBLE);
				} else {
					barcodeButton.setVisibility(View.VISIBLE);
					searchButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row tap returns the Product held by the paged list and closes the screen.
				Product product = (Product) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("product", product);
				setResult(RESULT_OK, intent);
				finish();
			}

		});

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clears the last-page marker so scroll loading can resume after a refresh.
				hasMoreData = true;
				if (NetworkUtil.getInstance().checkNetworkOrToast(activity))
					new ProductPageTask().execute();
				else {
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetworkUtil.getInstance().checkNetworkOrToast(activity))
					new ProductPageTask().execute();
				else {
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.select_product_barcode_btn:
			// 扫描条码
			Intent openCameraIntent = new Intent(this, CaptureActivity.class);
			// Request code 0 is the case that onActivityResult handles for scan results.
			openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(openCameraIntent, 0);
			break;
		case R.id.select_product_search_btn:
			// 关键字查询商品
			String searchKey = searchInput.getText().toString().trim();
			if (searchKey != null && !searchKey.equals("")) {
				// 启动搜索任务
				new KeywordSearchTask().execute(searchKey);
			} else {
				ToastUtil.showShortToastNoGravity(this, "请输入搜索关键字!");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 通过关键字搜索
	 */
	private class KeywordSearchTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... productKey) {
			return requestSearch(productKey);
		}

		@Override
		protected void onPostExecute(String result) {
			handleSearchResult(result);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showDialog(SelectProductActivity.this);
		}

		protected String requestSearch(String... productKey) {
			String data = null;
			try {
				// The flag selects the endpoint: "1" uses searchGoods, and anything else uses
				// searchByKeyword with the limited query URL.
				if ("1".equals(flag))
					data = ApiRequests.searchGoods(user.getUserId(), productKey[0]);
				else
					data = ApiRequests.searchByKeyword(ApiUrls.productQueryLimitByKey, user.getUserId(), productKey[0]);
			} catch (ClientProtocolException e) {
				// A network exception leaves data null, and handleSearchResult reports a null
				// result as a load failure.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}

		protected void handleSearchResult(String result) {
			try {
				// Unlike the barcode path, this result is not passed through SessionManager before
				// parsing.
				if (result != null && !result.equals("")) {
					JSONArray array = new JSONArray(result);
					List<Product> products = parseProducts(array);
					// For example, 60 entries give totalCount 50 and a title saying only the first
					// 50 are shown; 12 entries give 12.
					if (array.length() >= 50) {
						totalCount = 50;
					} else {
						totalCount = products.size();
					}
					showResults(products);

				} else {
					ToastUtil.showShortToastNoGravity(SelectProductActivity.this, "加载产品列表失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after success, after the failure toast and after a JSONException, so the
			// spinner is always removed.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	private void showResults(List<Product> products) {
		final ProductSearchResultDialog searchResultDialog = new ProductSearchResultDialog(this,
				R.style.popup_dialog_style);
		Window dialogWindow = searchResultDialog.getWindow();
		// Anchors the result dialog at the bottom centre; it closes when the user touches outside
		// it.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dialogWindow.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
		searchResultDialog.setCanceledOnTouchOutside(true);
		dialogWindow.setWindowAnimations(R.style.ContactAnimationPreview);

		searchResultDialog.show();

		// At 50 or more, the title says the data set is too large instead of giving a number.
		String sel = totalCount >= 50 ? "搜索结果(数据量过大, 只显示前50条)" : "搜索结果(" + totalCount + ")";
		searchResultDialog.setTitleText(sel);
		searchResultDialog.setProducts(products);
		searchResultDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Product product = (Product) ((ListView) parent).getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("product", product);
				setResult(RESULT_OK, intent);
				// The result dialog is dismissed before finish so it does not outlive the
				// activity.
				searchResultDialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * Builds the unit list with the product's own unit first, taken from fields the caller must
	 * already have set, followed by one entry per JSON object. For example, two JSON entries give
	 * three units.
	 */
	private List<MeasureName> parseMeasureNames(JSONArray jsonArray, Product product) throws JSONException {
		List<MeasureName> measureNames = new ArrayList<MeasureName>();
		MeasureName m1 = new MeasureName();
		m1.setMeasureId(product.getMeasureId());
		m1.setMeasureName(product.getMeasureName());
		m1.setProId(product.getProId());

		measureNames.add(m1);

		for (int i = 0; i < jsonArray.length(); i++) {
			MeasureName measure = new MeasureName();
			JSONObject jsonObject = jsonArray.getJSONObject(i);

			// getString throws when a key is missing, which aborts parsing of the whole product
			// list.
			measure.setBaseMeasureConvert(jsonObject.getString("baseMeasureConvert"));
			measure.setMeasureId(jsonObject.getString("measureId"));
			measure.setMeasureName(jsonObject.getString("measureName"));
			measure.setProId(jsonObject.getString("proId"));

			measureNames.add(measure);
		}

		return measureNames;
	}

	/**
	 * 通过条码扫描获取商品信息
	 */
	private class BarcodeLookupTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			return fetchByBarcode(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleBarcodeResult(result);
		}

		protected String fetchByBarcode(String... params) {
			// params[0] is the user id and params[1] the scanned code, matching the execute call
			// in onActivityResult.
			return ApiRequests.queryGoodsByBarCode(params[0], params[1]);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showDialog(SelectProductActivity.this);
		}

		protected void handleBarcodeResult(String data) {
			try {
				// Nothing is shown when the session check fails; the dismiss below still runs.
				if (SessionManager.getInstance().handleResponseCode(SelectProductActivity.this, data)) {
					JSONArray array = new JSONArray(data);
					List<Product> products = parseProducts(array);
					if (array.length() >= 50) {
						totalCount = 50;
					} else {
						totalCount = products.size();
					}
					// Closes the spinner before the result dialog opens; the isShowing guard makes
					// the later dismiss a no-op.
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					showResults(products);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// The scanner returns its text under the "result" key.
				String result = data.getExtras().getString("result");
				// 调用服务，通过条码扫描获取商品信息
				if (result == null || result.length() <= 0) {
					ToastUtil.showToast(this, "扫描产品信息失败");
					break;
				}
				new BarcodeLookupTask().execute(user.getUserId(), result);
				break;
			default:
				break;
			}
		}

	}

	private List<Product> parseProducts(JSONArray jsonArray) throws JSONException {
		List<Product> products = new ArrayList<Product>();
		for (int i = 0; i < jsonArray.length(); i++) {
			Product product = new Product();
			// Each array element is re-read from its string form into a fresh JSONObject.
			JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());

			product.setProId(jsonObject.getString("proId"));
			product.setMeasureId(jsonObject.getString("measureId"));
			product.setMeasureName(jsonObject.getString("measureName"));
			product.setModel(jsonObject.getString("model"));
			product.setPrice(jsonObject.getString("price"));
			product.setSpecification(jsonObject.getString("specification"));
			// getJSONArray throws when "measureNames" is missing, so every record needs the key.
			JSONArray measureNames = jsonObject.getJSONArray("measureNames");// 商品对应的多个计量单位信息
			// Called after proId, measureId and measureName are set, because parseMeasureNames
			// copies them into its first entry.
			product.setMeasureNames(parseMeasureNames(measureNames, product));
			product.setProName(jsonObject.getString("proName"));
			product.setInventory(jsonObject.getString("inventory"));// 产品的库存量
			// Keeps the server's unit in separate fields next to measureId and measureName.
			product.setOrigMeasureId(product.getMeasureId());
			product.setOrigMeasureName(product.getMeasureName());
			product.setImgPath(jsonObject.getString("imgPath"));

			products.add(product);
		}
		return products;
	}

	private class ProductPageTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return fetchPage(params);
		}

		// 按页加载商品列表
		protected String fetchPage(String... params) {
			// Page number from the loaded count, for example 20 loaded / 20 + 1 gives "2", sent as
			// a string.
			String res = "";
			if ("1".equals(flag))
				res = ApiRequests.queryPagedNews(user.getUserId(),
						String.valueOf((loadedProducts.size() / pageSize) + 1));
			else {
				res = ApiRequests.queryPagedNotices(user.getUserId(),
						String.valueOf((loadedProducts.size() / pageSize) + 1));
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}

		protected void handleResponse(String data) {
			try {
				if (SessionManager.getInstance().handleResponseCode(SelectProductActivity.this, data)) {
					JSONObject obj = new JSONObject(data);
					// This local list hides the products field; only loadedProducts is kept across
					// pages.
					List<Product> products = new ArrayList<Product>();
					JSONArray jsonArray = obj.getJSONArray("records");

					products.addAll(parseProducts(jsonArray));
					// A short page marks the end, and setHasMoreData in the finally block passes
					// this to the list.
					if (products.size() < pageSize) {
						hasMoreData = false;
					}
					loadedProducts.addAll(products);
					if (adapter == null) {
						adapter = new ProductListAdapter(SelectProductActivity.this, loadedProducts);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs even after a failed load, saving the next page number and count, for
				// example 45 loaded gives page 3 and count 45.
				int tmpPageNo = (loadedProducts.size() / pageSize) + 1;
				AppPrefs.saveLongValue(SelectProductActivity.this, AppConstants.LIST_PAGE_NO_KEY, tmpPageNo);
				AppPrefs.saveLongValue(SelectProductActivity.this, AppConstants.LIST_COUNT_KEY, loadedProducts.size());
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				refreshListView.setHasMoreData(hasMoreData);
			}
			super.onPostExecute(data);
		}
	}
}
