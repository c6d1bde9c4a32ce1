/*
 * Shows a paged list of products that match a keyword inside a catalog, starting from the
 * "searchKey" and "catalogId" intent extras. onCreate reads those extras, then initViews wires the
 * list, the search button and the refresh listener, and starts the first load. Each load runs a
 * SearchTask, which works out the page number from how many products are already held, fetches
 * that page in the background and appends it on the UI thread. The shared products list,
 * hasMoreData and totalCount change only in showResults, except that the search button empties
 * products so loading restarts at page one. Tapping a row copies its fields into a Product and
 * opens the detail screen.
 */
package com.zenmeza.cn.activity.product;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ProductListAdapter2;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.CatalogueAndProduct;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 备选商品搜索界面
 */
public class ProductSearchActivity extends BaseActivity {

	// 布局控件
	EditText searchInput;
	Button searchButton;
	LinearLayout errorLayout, contentLayout;
	TextView errorText;
	PullToRefreshListView refreshListView;
	ListView listView;

	// 产品列表数据源
	List<CatalogueAndProduct> products;
	/**
	 * Holds the server's count string exactly as received and shows it in the title; it stays "0"
	 * until a response passes the session check.
	 */
	String totalCount = "0";
	String searchKey, catalogId;

	/**
	 * Used both to work out the next page number and to detect the last page.
	 */
	final int pageSize = 20;
	/**
	 * Reset to true on every pull-down refresh, cleared when a page comes back short, and passed
	 * to the list at the end of each load.
	 */
	private boolean hasMoreData = true;
	ProductListAdapter2 adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_search);
		initBackButton();

		products = new ArrayList<CatalogueAndProduct>();

		Intent intent = getIntent();
		searchKey = intent.getStringExtra("searchKey");
		catalogId = intent.getStringExtra("catalogId");
		initViews();
	}

	private void initViews() {
		searchInput = (EditText) findViewById(R.id.product_search_input2);
		searchButton = (Button) findViewById(R.id.product_search_btn2);

		errorLayout = (LinearLayout) findViewById(R.id.contact_content_error);
		errorText = (TextView) findViewById(R.id.tv_error);
		contentLayout = (LinearLayout) findViewById(R.id.contact_content);

		refreshListView = (PullToRefreshListView) findViewById(R.id.product_search_content_lv);
		// Both pull gestures are turned off, so new pages come only from scroll-to-bottom loading
		// or from the doPullRefreshing calls in code.
		refreshListView.setPullRefreshEnabled(false);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();

		searchInput.setText(searchKey);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The detail screen receives a Product extra, so each field of the clicked
				// CatalogueAndProduct is copied one by one; a field left out here arrives unset.
				CatalogueAndProduct p = (CatalogueAndProduct) ((ListView) parent).getItemAtPosition(position);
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

				Intent prodDetailIntent = new Intent(ProductSearchActivity.this, ProductDetailActivity.class);
				prodDetailIntent.putExtra("product", product);
				prodDetailIntent.putExtra("proId", p.getProId());

				startActivity(prodDetailIntent);
			}

		});

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Overwrites the shared searchKey, so this page load and every later one use the
				// new text.
				searchKey = searchInput.getText().toString();
				if (NetworkUtil.getInstance().checkNetworkOrToast(ProductSearchActivity.this)) {
					if (searchKey == null || "".equals(searchKey)) {
						ToastUtil.showLongToast(ProductSearchActivity.this, "请输入搜索关键字");
					} else {
						// Emptying the list makes products.size() zero, so fetchPage asks for page
						// 1 again; the notify removes the old rows right away.
						products.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						refreshListView.doPullRefreshing(true, 500);
					}
				} else {
					errorText.setText(R.string.net_error);
					contentLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resets the last-page marker so an earlier short page does not block the new
				// search.
				hasMoreData = true;

				if (NetworkUtil.getInstance().checkNetworkOrToast(ProductSearchActivity.this))
					new SearchTask().execute();
				else {
					// With no network, both indicators are ended so the list does not stay in a
					// loading state.
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetworkUtil.getInstance().checkNetworkOrToast(ProductSearchActivity.this))
					new SearchTask().execute();
				else {
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
				}
			}

		});

		refreshListView.doPullRefreshing(true, 500);
	}

	private class SearchTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return fetchPage(params);
		}

		// 按目录和关键字分页搜索商品
		protected String fetchPage(String... params) {
			// Integer division gives the next page, for example 40 held / 20 + 1 = 3; with 47 held
			// it is also 3.
			int pageNo = products.size() / pageSize + 1;
			String data = ApiRequests.searchCatalogItems(userId, catalogId, searchKey, pageNo);
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			showResults(result);
		}

		protected void showResults(String data) {
			try {
				// A false result skips parsing, so nothing is appended, but the finally block
				// still ends the loading state.
				if (SessionManager.getInstance().handleResponseCode(ProductSearchActivity.this, data)) {
					JSONObject obj = new JSONObject(data);
					totalCount = obj.getString("totalCount");
					List<CatalogueAndProduct> searchs = new Gson().fromJson(obj.getString("records"),
							new TypeToken<List<CatalogueAndProduct>>() {
							}.getType());
					// A page shorter than pageSize, including an empty one, marks the end of the
					// results.
					if (searchs.size() < pageSize) {
						hasMoreData = false;
					}
					products.addAll(searchs);
					// The check runs after appending, so the "no data" view appears only when no
					// page at all returned rows.
					if (products.size() == 0) {
						contentLayout.setVisibility(View.GONE);
						errorLayout.setVisibility(View.VISIBLE);
						errorText.setText(R.string.search_no_data);
					} else {
						contentLayout.setVisibility(View.VISIBLE);
						errorLayout.setVisibility(View.GONE);
					}
					// The adapter wraps the products list itself, so later appends only need
					// notifyDataSetChanged.
					if (adapter == null) {
						adapter = new ProductListAdapter2(ProductSearchActivity.this, products);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs even after a parse or network exception, so the indicators always stop and
				// the title shows the last known count.
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				refreshListView.setHasMoreData(hasMoreData);
				updateTitle(totalCount);
			}
			super.onPostExecute(data);
		}
	}

	private void updateTitle(String sel) {
		setTitleText("搜索结果(" + sel + ")");
	}

}
