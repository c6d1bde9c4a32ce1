/*
 * Shows the logged-in user's agreement records in a paged pull-to-refresh list and opens an
 * agreement's detail screen when a row is tapped. The first load starts when the view is built,
 * and later reloads start on a pull-down or on certain EventBus events. Each load runs an
 * AgreementLoadTask, which fetches one page in the background and then merges it into the shared
 * agreements list on the main thread. The isRefresh flag decides whether that page replaces the
 * list or extends it, and hasMore tells the list whether loading on scroll may go on.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.order.MyOrderReleseMainActivity;
import com.zenmeza.cn.activity.order.NewAgreementDetailActivity;
import com.zenmeza.cn.adapter.OrderHistoryAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.AgreementBean;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.pulltorefresh.ScrollStateCallBack;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class AgreementListFragment extends Fragment implements View.OnClickListener, ScrollStateCallBack {

	ListView listView;
	OrderHistoryAdapter adapter = null;
	View rootView = null;
	private MyOrderReleseMainActivity activity;
	private User user = null;// 当前用户信息
	/**
	 * Total reported by the server's "num" field and shown in the count label; it can exceed
	 * agreements.size(), which counts only the rows loaded so far.
	 */
	private int total = 0; 
	/**
	 * The same list instance is held by the adapter, so the load task clears and appends to it in
	 * place rather than replacing it.
	 */
	private List<AgreementBean> agreements;
	private final int pageSize = 10;	
	TextView orderCountView ;	
	private PullToRefreshListView refreshList;
	private TextView errorView;
	
	
	/**
	 * Both flags are shared between the refresh callbacks and AgreementLoadTask: they are set
	 * before a task starts, then read when it builds its request and merges the result.
	 */
	boolean hasMore = true;
	boolean isRefresh = true;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.frag_myordercheck, null);
		// A new view needs a new adapter bound to the new ListView, so the old adapter and rows
		// are dropped here.
		adapter = null;
		agreements = new ArrayList<AgreementBean>();
		initViews();
		return rootView;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lasts the fragment's whole life and is paired with the unregister call in
		// onDestroy.
		EventBus.getDefault().register(this);
	}
	
	/**
	 * Only a StageStatistic whose count is 37 triggers a reload from the first page; any other
	 * count is ignored.
	 */
	public void onEventMainThread(StageStatistic orderCheck) {     	   	  
		if (orderCheck.getCount() == 37) {
			refreshList.doPullRefreshing(true, 500);
		}
	}
	/**
	 * Any posted AgreementBean reloads the list, whatever its contents.
	 */
	public void onEventMainThread(AgreementBean orderCheck) {     	   	  
		refreshList.doPullRefreshing(true, 500);
	}
	
	void initViews() {
		// activity was set in onAttach, which the fragment lifecycle runs before onCreateView.
		user = UserLoginDao.getInstance(activity).getUser();
		orderCountView = (TextView) rootView.findViewById(R.id.order_list_count);
		errorView = (TextView) rootView.findViewById(R.id.tv_order_error);			
		refreshList = (PullToRefreshListView) rootView.findViewById(R.id.lv_order_list);
		refreshList.setPullRefreshEnabled(true);
		refreshList.setPullLoadEnabled(false);
		refreshList.setScrollLoadEnabled(true);
		refreshList.setListViewScrollStateCallBack(this);
		listView = refreshList.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (agreements == null || agreements.size() <= 0) {
					return;
				}
				AgreementBean bean = (AgreementBean) adapter.getItem(position);
				if (null == bean) {
					return ;
				}

				// Appending "" turns the id into the String passed as the "orderId" extra.
				String orderId = bean.getOrderId() + "";
				Intent intent = new Intent(activity, NewAgreementDetailActivity.class);
				intent.putExtra("orderId", orderId);				
				startActivity(intent);
				
			}
		});
		
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down restarts paging: isRefresh makes the task request page 1 and clear
				// old rows, and hasMore is reset so scroll loading can resume.
				isRefresh = true;
				hasMore = true;
				if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
					new AgreementLoadTask().execute();
				}else{
					// With no network no task runs, so this branch shows the error, hides the list
					// and ends the refresh indicator itself.
					orderCountView.setText("共有" + 0 + "条数据");
					errorView.setText(R.string.net_error);
					errorView.setVisibility(View.VISIBLE);
					refreshList.setVisibility(View.GONE);
					refreshList.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Loading more keeps the current rows; the task appends the next page to them.
				isRefresh = false;
				if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
					new AgreementLoadTask().execute();
				}else{
					refreshList.onPullUpRefreshComplete();
				}
			}
		});
		// Runs the first load as soon as the views are wired, through the same pull-down path.
		refreshList.doPullRefreshing(true, 500);
	}

	@Override
	public void onAttach(Activity activity) {		
		// The cast means this fragment works only inside MyOrderReleseMainActivity; any other host
		// throws ClassCastException here.
		this.activity = (MyOrderReleseMainActivity)activity;
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {	
	}	

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onScrollState(int scrollState) {
		
	}

	public class AgreementLoadTask extends AsyncTask<String, String, String> {

		protected String requestPage(String... params) {
			// The page is derived from the rows already held: a refresh asks for page 1, while
			// loading more with 20 rows asks for 20/10+1 = 3.
			String startPage = String.valueOf((isRefresh ? 0 : agreements.size())/pageSize+1);
			return ApiRequests.queryStatePageAn(user.getUserId(), startPage, "3");
		}

		
		protected void showPage(String response) {
			try {
				// The body is parsed only when SessionManager accepts the response; otherwise the
				// list stays as it was, but the finally block still runs.
				if (SessionManager.getInstance().handleResponseCode(activity, response)) {
					JSONObject jObject = new JSONObject(response);
					total = Integer.parseInt(jObject.getString("num"));
					Gson gson = new Gson();
					List<AgreementBean> list = gson.fromJson(jObject.getString("contractlist"), new TypeToken<List<AgreementBean>>() {}.getType());
					if (null != list) {
						// A short page marks the end of the data; 7 rows, for example, is below
						// pageSize 10, so hasMore becomes false.
						if (list.size() < pageSize) {
							hasMore = false;							
						}
						if (isRefresh) {
							agreements.clear();						
						}
						agreements.addAll(list);
						// The adapter is created once on the first successful load; after that,
						// notifying it is enough because it wraps the same agreements list.
						if (adapter == null) {
							adapter = new OrderHistoryAdapter(activity, agreements );
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						orderCountView.setText("共有" + total + "条数据");
						errorView.setVisibility(View.GONE);
						refreshList.setVisibility(View.VISIBLE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				
				// Runs on success and on failure alike, so the refresh indicators always stop and
				// the current page and row count are always saved.
				int pageFlag = isRefresh?0:agreements.size();
				int pageNo = pageFlag / pageSize + 1;
				AppPrefs.saveLongValue(activity,AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(activity,AppConstants.LIST_COUNT_KEY, agreements.size());
				refreshList.onPullUpRefreshComplete();
				refreshList.onPullDownRefreshComplete();
				refreshList.setHasMoreData(hasMore);
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
		}
		@Override
		protected String doInBackground(String... params) {
			return requestPage(params);
		}

		@Override
		protected void onPostExecute(String result) {			
			showPage(result);
		}
	}

}
