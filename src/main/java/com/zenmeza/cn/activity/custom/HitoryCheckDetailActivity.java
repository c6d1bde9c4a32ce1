/*
 * Lists one customer's past visit records ten at a time, adding rows as the user scrolls to the
 * end. initViews builds the adapter once over the visits list. Each VisitsLoadTask fetches a page
 * in the background, then on the UI thread replaces or extends that same list and notifies the
 * adapter. The listeners set isRefresh and hasMore before each task. When the list ends up empty,
 * a no-data message takes its place.
 */
package com.zenmeza.cn.activity.custom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.visit.SeeCustomHitoryDetail;
import com.zenmeza.cn.adapter.VisitHistoryAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.Visit;
import com.zenmeza.cn.entity.VisitMessage;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HitoryCheckDetailActivity extends BaseActivity {
	private PullToRefreshListView listView;
	private ListView contentListView;
	private LinearLayout errorLayout;
	private TextView errorText;
	private VisitHistoryAdapter adapter;
	private List<Visit> visits;
	/**
	 * Rows per page, used both in the request and to detect the last page.
	 */
	private int pageSize = 10;
	private Custom customBean = null;
	private boolean isRefresh = true;
	private boolean hasMore = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_history_record_list);
		initBackButton();
		visits = new ArrayList<Visit>();
		customBean = (Custom)getIntent().getSerializableExtra("bean");
		initViews();
		initListeners();	
		listView.doPullRefreshing(true, 500L);		
	}
	
	private void initViews() {
		errorLayout = (LinearLayout)findViewById(R.id.contact_content_error);
		errorText = (TextView)findViewById(R.id.tv_error);
		errorLayout.setVisibility(View.GONE);
		listView = (PullToRefreshListView)findViewById(R.id.see_history_list);
		// Pull-down gestures are off; new pages come only from scrolling to the end.
		listView.setPullRefreshEnabled(false);
		listView.setPullLoadEnabled(false);
		listView.setScrollLoadEnabled(true);
		contentListView = listView.getRefreshableView();
		// Bound up front to the empty visits list, so each later load only changes visits and
		// notifies.
		adapter = new VisitHistoryAdapter(HitoryCheckDetailActivity.this, visits);
		contentListView.setAdapter(adapter);		
	}
	
	private void initListeners() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(NetworkUtil.getInstance().checkNetworkOrToast(HitoryCheckDetailActivity.this)) {
					isRefresh = true;
					hasMore = true;
					new VisitsLoadTask().execute();
				} else {
					errorLayout.setVisibility(View.VISIBLE);
					// Asks the user to check the network and reload.
					errorText.setText("请检查您的网络，重新加载");
					listView.onPullDownRefreshComplete();
				}			
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(NetworkUtil.getInstance().checkNetworkOrToast(HitoryCheckDetailActivity.this)) {
					isRefresh = false;
					new VisitsLoadTask().execute();
				} else {
					listView.onPullUpRefreshComplete();
				}
				
			}			
		});
		
		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(HitoryCheckDetailActivity.this, SeeCustomHitoryDetail.class);
                // Hands the adapter's Visit for the tapped row to the detail screen under "bean".
                intent.putExtra("bean", adapter.getVisit(position));
                startActivity(intent);
			}
			
		});
	}
	
	class VisitsLoadTask extends AsyncTask<String, Void, VisitMessage> {

		@Override
		protected VisitMessage doInBackground(String... params) {
			return this.doRequest(params);
		}

		@Override
		protected void onPostExecute(VisitMessage result) {
			handleResult(result);
		}

		protected VisitMessage doRequest(String... params){
			try {
				// With 25 visits loaded, a load-more sends pageNo 25 / 10 + 1 = 3 with pageSize
				// 10, while a refresh sends pageNo 1.
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("userId", userId));
				pairs.add(new BasicNameValuePair("custId", customBean.getCustId()));
				// page number derived from the number of visits already loaded
				pairs.add(new BasicNameValuePair("pageNo", String.valueOf((isRefresh ?0 : visits.size()) / pageSize + 1)));
				pairs.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
				String res = ApiClient.postRequest(ApiUrls.custVisitRecordHistory, pairs);
				// The JSON is parsed into a VisitMessage only when handleResponseCode returns
				// true. Otherwise, or on any exception, the task yields null.
				if (SessionManager.getInstance().handleResponseCode(HitoryCheckDetailActivity.this, res)) {
					return new Gson().fromJson(res, VisitMessage.class);
				}
			} catch (Exception e) {
				 e.printStackTrace();
			}

			return null;
		}

		protected void handleResult(VisitMessage message){
			try {
				if (message != null) {
					if (isRefresh) {
						// A refresh drops the old rows so page 1 replaces them.
						visits.clear();
					}
					// Fewer rows than pageSize means no further page, and setHasMoreData below
					// then stops load-more.
					if(message.getRecords().size() < pageSize) {
						hasMore = false;
					}
					visits.addAll(message.getRecords());
					adapter.notifyDataSetChanged();					
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs after success and failure alike. An empty list, whether from no records or
				// a failed first load, is replaced by a "no data for now" message; otherwise the
				// list is shown again.
				if(visits.size() == 0) {
					listView.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					errorText.setText("暂时没有数据");
				} else {
					listView.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
				} 			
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
