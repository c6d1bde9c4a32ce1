/*
 * Lets the user pick one business opportunity for the customer passed in as "custId" and hands it
 * back to the calling screen. Each time the screen resumes, a pull-down refresh starts and
 * LoadOrdersTask loads page 1. Scrolling to the end loads the next page, whose number comes from
 * how many rows are already held. onPostExecute merges the parsed records into orders2, which the
 * adapter shares. A row tap stores the selection. The save button then returns the selection's ids
 * and names through setResult and closes the screen.
 */
package com.zenmeza.cn.activity.business;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.BusinessChooseAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessChooseOrderActivity extends BaseActivity {

	/**
	 * Backing list for the adapter. It is cleared on a refresh and appended to on a page load. Its
	 * size decides which page is fetched next.
	 */
	List<Business> orders2;
	BusinessChooseAdapter adapter;
	private String custId;
	
	ListView orders;
	LinearLayout nullLayout;
	TextView saveButton;
	
	/**
	 * True when the next load replaces the list from page 1, false when it appends the following
	 * page. It is read by both doInBackground and onPostExecute of LoadOrdersTask.
	 */
	boolean isRefreshing  = true;
	boolean hasMoreData = true;
	int pageSize = 10;
	
	/**
	 * The row last tapped. It stays null until a row is tapped, and the save button refuses to
	 * return while it is null.
	 */
	private Business selectedBusiness = null;
	private PullToRefreshListView refreshListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_business_management_choose);
		
		initBackButton();

		orders2 = new ArrayList<Business>();
		custId = getIntent().getStringExtra("custId");

		initViews();
	}

	@Override
	protected void onResume() {
		
		// The flag is set here as well as in onPullDownToRefresh, so coming back to the screen
		// always reloads from page 1 rather than appending.
		isRefreshing = true;
		refreshListView.doPullRefreshing(true, 500);
		super.onResume();
	}

	private void initViews() {
		saveButton = (TextView)findViewById(R.id.add_save);
		saveButton.setText("保存");
		
		nullLayout = (LinearLayout)findViewById(R.id.secret_order_null_layout);
		refreshListView = (PullToRefreshListView)findViewById(R.id.secret_order_list);
		refreshListView.setPullRefreshEnabled(true);
		// Pull-up loading is off and scroll loading is on, so further pages are fetched when the
		// list is scrolled to its end and onPullUpToRefresh runs.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		orders = refreshListView.getRefreshableView();
		
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (selectedBusiness != null) {
					Intent intent = new Intent();
					intent.putExtra("chanceId", selectedBusiness.getChanceId());
					intent.putExtra("custId", selectedBusiness.getCustId());
					intent.putExtra("custName", selectedBusiness.getCustName());
					intent.putExtra("chanceName", selectedBusiness.getChanceName());
					// The caller receives chanceId, custId, custName and chanceName under these
					// keys in the result intent, with RESULT_OK.
					BusinessChooseOrderActivity.this.setResult(RESULT_OK,intent); 
					finish();
				} else {
					ToastUtil.showLongToast(BusinessChooseOrderActivity.this, "请先选择商机");
				}
			}
		});
		
		orders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Rows only exist once LoadOrdersTask has created the adapter, so it is not null
				// here. The selected position is passed to the adapter so the row can be marked,
				// and notifyDataSetChanged redraws the rows.
				adapter.setSelectedPosition(position);
				selectedBusiness = (Business)adapter.getItem(position);
				adapter.notifyDataSetChanged();
			}
		});
		
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefreshing = true;
				hasMoreData = true;
        		// When offline, both refresh indicators are ended so the list does not stay in its
        		// loading state. The save button is shown only if earlier data is still listed.
        		if (NetworkUtil.getInstance().checkNetworkOrToast(BusinessChooseOrderActivity.this)) {
                    new LoadOrdersTask().execute();
                } else {
                	refreshListView.onPullDownRefreshComplete();
                	refreshListView.onPullUpRefreshComplete();
                	saveButton.setVisibility(orders2.size()==0?View.GONE:View.VISIBLE);
                }
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefreshing = false;
        		if (NetworkUtil.getInstance().checkNetworkOrToast(BusinessChooseOrderActivity.this)) {
                    new LoadOrdersTask().execute();
                } else {
                	refreshListView.onPullDownRefreshComplete();
                	refreshListView.onPullUpRefreshComplete();
                }
			}
			
		});
	}

	
	private class LoadOrdersTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			
			// Pages are 1-based. With 20 rows held and pageSize 10 the next page is 20/10+1 = 3.
			// With 25 rows it is also 3, because of integer division.
			int pageNo = isRefreshing?1:((orders2.size()/pageSize) + 1);
            String json = ApiRequests.queryCustomerPageSized(userId, custId, pageNo, pageSize);
            return json;
		}

		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String json) {
			// The page is applied only when handleResponseCode accepts the response. Otherwise
			// only the refresh indicators are ended and the list stays as it was.
			if (SessionManager.getInstance().handleResponseCode(BusinessChooseOrderActivity.this, json)) {
				List<Business> models = parseOrders(json);

				if (isRefreshing)
					orders2.clear();
				
				// A short page marks the end: 7 records with pageSize 10 sets hasMoreData to
				// false. It becomes true again only on a pull-down refresh.
				if (models.size() < pageSize) {
                    hasMoreData = false;
                }
				orders2.addAll(models);
				
				// The adapter is built once around orders2 itself, so later loads only need
				// notifyDataSetChanged after changing that same list.
				if (adapter == null) {
					adapter = new BusinessChooseAdapter(BusinessChooseOrderActivity.this, orders2);
					orders.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				

				// The page number is computed again after the merge, so it is the next page to
				// fetch. For example, 10 rows plus a second page of 10 store 3, along with a count
				// of 20.
				int pageNo = isRefreshing?1:((orders2.size()/pageSize) + 1);
				AppPrefs.saveLongValue(BusinessChooseOrderActivity.this, AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(BusinessChooseOrderActivity.this, AppConstants.LIST_COUNT_KEY, orders2.size());
				if (orders2.size() == 0) {
					saveButton.setVisibility(View.GONE);
				} else {
					saveButton.setVisibility(View.VISIBLE);
				}

				refreshListView.onPullDownRefreshComplete();
	            refreshListView.onPullUpRefreshComplete();
	            refreshListView.setHasMoreData(hasMoreData);
	            updateLastRefreshTime();
			} else {
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
			}
			super.onPostExecute(json);
		}
	}
	
	/**
	 * Each record in the "records" array becomes one Business. Any exception, such as a missing
	 * key or malformed JSON, stops the loop, and only the records parsed before it are returned,
	 * possibly none.
	 */
	private List<Business> parseOrders(String json) {
		List<Business> orders = new ArrayList<Business>();
		orders.clear();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray records = jsonObject.getJSONArray("records");
			for (int i=0; i<records.length(); i++) {
				Business business = new Business();
				JSONObject data = records.getJSONObject(i);
				// parse one by one.
				long chanceId = data.getLong("chanceId");
				String chanceName = data.getString("chanceName");
				String custId = data.getString("custId");
				String custName = data.getString("custName");
				String dealMoney = data.getString("dealMoney");
				int stage = data.getInt("stage");
				String stageDisplay = data.getString("stageDisplay");
				business.setChanceId(chanceId);
				business.setChanceName(chanceName);
				business.setDealMoney(dealMoney);
				business.setCustId(custId);
				business.setCustName(custName);
				business.setStage(stage);
				business.setStageDisplay(stageDisplay);
				orders.add(business);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return orders;
	}
	
	/**
     * 更新列表的最后刷新时间
     */
    private void updateLastRefreshTime() {
    	// The label shows month-day and hour:minute in the default locale and time zone.
    	String format = "MM-dd HH:mm" ;  
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String label = sdf.format(new Date(System.currentTimeMillis()));
        refreshListView.setLastUpdatedLabel(label);
    }
}
