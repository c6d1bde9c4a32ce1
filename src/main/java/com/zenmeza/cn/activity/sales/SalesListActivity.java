/*
 * Lists the promotions of the customer passed as the serializable extra "bean". Manual pull and
 * scroll loading are switched off, and the list loads once through a pull-down refresh started
 * from code. LoadListTask fetches the list in the background and shows it in HistoryOrderAdapter2.
 * Tapping an item opens a detail screen chosen by the "flag" extra.
 */
package com.zenmeza.cn.activity.sales;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.HistoryOrderAdapter2;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.ActivityCX;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 促销列表
 */
public class SalesListActivity extends BaseActivity {

	private PullToRefreshListView refreshListView;
    private ListView listView;
    private TextView noDataHint;
    
    private HistoryOrderAdapter2 adapter = null;
    private List<ActivityCX> promotes = new ArrayList<ActivityCX>();
    private Custom customer = null;
    
    /**
     * Only the value "1" changes behaviour; it selects NewSalesDetailActivity instead of
     * VisitLookActivity.
     */
    private String flag = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cxlist);
		initBackButton();
		initViews();
		setupListeners();
	}
	
	private void initViews() {
        customer = (Custom) getIntent().getSerializableExtra("bean");
        flag = getIntent().getStringExtra("flag");
        findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
        noDataHint = (TextView) findViewById(R.id.nodata_hint);
        setTitleText("促销列表");
        
        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_order_list);
        // User pulls are disabled; the refresh listener is reached only through doPullRefreshing
        // below.
        refreshListView.setPullRefreshEnabled(false);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(false);
        listView = refreshListView.getRefreshableView();
	}
	
	private void setupListeners() {
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without a network, the list is hidden, a retry hint is shown, and the refresh
				// state is closed so the header does not stay spinning.
				if(NetworkUtil.getInstance().checkNetworkOrToast(SalesListActivity.this)) {
					new LoadListTask().execute();
				} else {
					noDataHint.setText("请检查您的网络，重新加载");
					noDataHint.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.GONE);
					refreshListView.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against taps before the first load has filled promotes.
				if(promotes != null && promotes.size() > 0) {
			        ActivityCX activityCX = (ActivityCX) adapter.getItem(position);
					if(activityCX != null) {
						String promoteId = activityCX.getPromoteId();
						// The two targets read the promotion ID from different extra keys: "PID"
						// for NewSalesDetailActivity and "id" for VisitLookActivity.
						if(flag != null && flag.equals("1")){
							Intent intent = new Intent(SalesListActivity.this, NewSalesDetailActivity.class);
							intent.putExtra("PID", promoteId);
							startActivity(intent);
						}else {
							Intent intent = new Intent(SalesListActivity.this, VisitLookActivity.class);
							intent.putExtra("id", promoteId);
							startActivity(intent);
						}


					}
				}
			}
        });
        // Starts the pull-down refresh from code with a 500 ms delay, which runs
        // onPullDownToRefresh and so the first load.
        refreshListView.doPullRefreshing(true, 500L);
	}
	
    /**
     * Never returns null: on an exception or a rejected response it returns an empty list. userId
     * comes from the base class, and the customer's custId is the filter.
     */
    private List<ActivityCX> loadFromApi() {
		List<ActivityCX> result = new ArrayList<ActivityCX>();
		try {
			final String json = com.zenmeza.cn.net.ApiRequests.postUserCustomerToUrl(ApiUrls.promateList, userId, customer.getCustId());
			boolean isValid = SessionManager.getInstance().handleResponseCode(SalesListActivity.this, json);
			if(isValid) {
				// The whole response body is parsed as a JSON array of ActivityCX.
				result = new Gson().fromJson(json, new TypeToken<List<ActivityCX>>(){}.getType());
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
    }
	
    /**
     * 加载促销列表
     */
    class LoadListTask extends AsyncTask<String, Object, List<ActivityCX>>{
        
    	@Override
    	protected List<ActivityCX> doInBackground(String... params) {
			return loadFromApi();
		}
		
		@Override
		protected void onPostExecute(List<ActivityCX> result) {
			showList(result);
		}
		
		protected void showList(List<ActivityCX> result) {
			try {
				// Appends to promotes rather than replacing it; the adapter is created once and
				// holds this same list.
				promotes.addAll(result);
				if(adapter == null) {
					adapter = new HistoryOrderAdapter2(SalesListActivity.this, promotes);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
		        // Runs even if updating the adapter throws, so the view state always matches the
		        // list size. Zero items shows the "no active promotions" hint instead of the list.
		        if(promotes.size() == 0) {
		        	noDataHint.setText("无进行中的促销");
		        	noDataHint.setVisibility(View.VISIBLE);
		        	refreshListView.setVisibility(View.GONE);
		        } else {
		        	noDataHint.setVisibility(View.GONE);
		        	refreshListView.setVisibility(View.VISIBLE);
		        }
		        // Ends the refresh state on both the empty and the non-empty path.
		        refreshListView.onPullDownRefreshComplete();
			}
		}
	}
}
