/*
 * Shows one customer's stocktaking history as a list of products loaded ten per page.
 * initListeners registers the refresh listener and ends by triggering the first pull refresh. Each
 * ProductsLoadTask builds Product objects by hand from the JSON response on a background thread
 * and stores the server's totalCount in a field. Back on the UI thread it replaces or extends the
 * products list behind the adapter. After every load, the list size and the next page number are
 * saved to preferences.
 */
package com.zenmeza.cn.activity.custom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ProductOrderAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HitoryCheckListActivity extends BaseActivity {
	private PullToRefreshListView listView;
	private ListView contentListView;
	private LinearLayout contentLayout;
	private LinearLayout errorLayout;
	private TextView errorText;
	private Intent intent = null;
	private Custom customBean = null;
	private ProductOrderAdapter adapter;
	private List<Product> products;
	/**
	 * Written by doRequest on the background thread and read by handleResult for the title; keeps
	 * its last value when a response is rejected.
	 */
	private int totalCount = 0;
	private boolean isRefresh = true;
	private boolean hasMore = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_stoking);
		initBackButton();
		products = new ArrayList<Product>();
		initViews();
		initListeners();
	}
	
	private void initViews() {
		intent = getIntent();
		customBean = (Custom)intent.getSerializableExtra("bean");
		errorLayout = (LinearLayout)findViewById(R.id.contact_content_error);
		errorText = (TextView)findViewById(R.id.tv_error);
		contentLayout = (LinearLayout)findViewById(R.id.contact_content);
		listView = (PullToRefreshListView)findViewById(R.id.product_content_lv);
		listView.setPullRefreshEnabled(true);
		listView.setPullLoadEnabled(false);
		listView.setScrollLoadEnabled(true);
		contentListView = listView.getRefreshableView();
	}
	
	private void initListeners() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(NetworkUtil.getInstance().checkNetworkOrToast(HitoryCheckListActivity.this)) {
					isRefresh = true;
					hasMore = true;
					// A refresh with network hides any earlier error and shows the content again.
					errorLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
					new ProductsLoadTask().execute();
				} else {
					errorText.setText(R.string.net_error);
					contentLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					listView.onPullDownRefreshComplete();
				}			
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(NetworkUtil.getInstance().checkNetworkOrToast(HitoryCheckListActivity.this)) {
					isRefresh = false;
					new ProductsLoadTask().execute();
				} else {
					listView.onPullUpRefreshComplete();
				}
				
			}			
		});
		// Placed after setOnRefreshListener so the listener is registered before the first load
		// starts.
		listView.doPullRefreshing(true, 500L);		
	}
	
	class ProductsLoadTask extends AsyncTask<String, Void, List<Product>> {

		@Override
		protected List<Product> doInBackground(String... params) {
			return doRequest(params);
		}

		@Override
		protected void onPostExecute(List<Product> products) {
			handleResult(products);
		}

		protected List<Product> doRequest(String... params) {
			// Never null: a rejected response gives an empty list, and a JSONException returns the
			// products parsed before it.
			List<Product> products = new ArrayList<Product>();
			try {
				// page number derived from the number of products already loaded, 10 per page
				int pageNo = (isRefresh ?0 : HitoryCheckListActivity.this.products.size()) / 10 + 1;
				// With 30 products loaded, a load-more requests page 30 / 10 + 1 = 4; a refresh
				// requests page 1.
				String res = ApiRequests.queryProductPage(UserCache.getUser(HitoryCheckListActivity.this).getUserId(), customBean.getCustId(), pageNo, "");
				if (SessionManager.getInstance().handleResponseCode(HitoryCheckListActivity.this, res)) {
					JSONObject object = new JSONObject(res);
					totalCount = object.getInt("totalCount");
					JSONArray records = object.getJSONArray("records");
					for(int i = 0;i < records.length();i++) {
						Product product = new Product();
						// Each element is parsed again from its string form. Every key read below
						// must exist, or getString throws and ends the loop early. The server's
						// "num" fills inputNum, and the creation time comes from the lower-case
						// key "createtime".
						JSONObject record = new JSONObject(records.get(i).toString());
						product.setProId(record.getString("proId"));
						product.setMeasureId(record.getString("measureId"));
						product.setMeasureName(record.getString("measureName"));
						product.setModel(record.getString("model"));
						product.setPrice(record.getString("price"));
						product.setInputNum(record.getString("num"));	
						product.setSpecification(record.getString("specification"));
						product.setBarCode(record.getString("barCode"));
						product.setProName(record.getString("proName"));
						product.setCreateTime(record.getString("createtime"));
						products.add(product);
					}									
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return products;
		}

		/**
		 * The parameter shadows the field, so the field is reached through
		 * HitoryCheckListActivity.this.products.
		 */
		protected void handleResult(List<Product> products) {
			try {
				// A rejected response during a refresh still clears the list, because doRequest
				// returns an empty list rather than null. The title then shows whatever totalCount
				// held.
				if (isRefresh) {
					HitoryCheckListActivity.this.products.clear();
					setTitleText("历史盘点(" + totalCount + ")");
				}
				// A page with fewer than 10 products, including an empty one, ends load-more.
				if(products.size() < 10) {
					hasMore = false;
				}
				HitoryCheckListActivity.this.products.addAll(products);
				// The adapter is made on the first result over the field list itself, so later
				// results only need notifyDataSetChanged.
				if(adapter == null) {
					adapter = new ProductOrderAdapter(HitoryCheckListActivity.this, HitoryCheckListActivity.this.products);
					contentListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
												
			} catch (Exception ex) {
				ex.printStackTrace();				
			} finally {
				// Saved even after a failure. For example, 35 products store page 35 / 10 + 1 = 4
				// and count 35, and both refresh indicators are stopped.
				int pageNo = HitoryCheckListActivity.this.products.size() / 10 + 1;
				AppPrefs.saveLongValue(HitoryCheckListActivity.this, AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(HitoryCheckListActivity.this, AppConstants.LIST_COUNT_KEY, HitoryCheckListActivity.this.products.size());
				listView.onPullDownRefreshComplete();
				listView.onPullUpRefreshComplete();
				listView.setHasMoreData(hasMore);
				updateTime();
			}

		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void updateTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		String updateTime = format.format(new Date(System.currentTimeMillis()));
		listView.setLastUpdatedLabel(updateTime);
	}

}
