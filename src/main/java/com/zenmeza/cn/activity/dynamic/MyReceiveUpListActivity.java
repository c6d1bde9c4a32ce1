/*
 * Shows the same kind of paged list, fed by the systips up-my-list endpoint and never cached
 * locally. The first load is started by calling doPullRefreshing on the pull-to-refresh view at
 * the end of setListeners, not by running a task directly. ReceiveListLoadTask builds the page
 * request from isRefresh and the current row count, then merges the rows in onPostExecute. Tapping
 * a row runs ReceiveListDetailTask, which shows a loading dialog and fetches the entry. It then
 * dismisses the dialog and opens a detail screen chosen by the entry's type.
 */
package com.zenmeza.cn.activity.dynamic;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.adapter.DynamicAdapter3;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 收到的赞页面
 */
public class MyReceiveUpListActivity extends BaseActivity {
	private ListView listView;
	private TextView errorView;
	private PullToRefreshListView refreshListView;
	
	/**
	 * When true, the next load asks for page 1 and replaces the list; when false, it appends. The
	 * load task reads this on its background thread.
	 */
	private boolean isRefresh = true;
	/**
	 * Cleared when a page has fewer than pageSize rows and handed to setHasMoreData; only a
	 * pull-down resets it.
	 */
	private boolean hasMore = true;
	private final int pageSize = 10;
	private DynamicAdapter3 adapter = null;
	private List<Dynamic> dynamics = new ArrayList<Dynamic>();
	/**
	 * Each detail task writes this field in onPreExecute, and openDetail dismisses whichever
	 * dialog the field holds at that moment.
	 */
	LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_receive_up);
		initBackButton();

		initViews();

		setListeners();
	}

	private void initViews() {
		errorView = (TextView) findViewById(R.id.my_receive_up_tv_error);
		
		refreshListView = (PullToRefreshListView) findViewById(R.id.my_receive_up_pulltorefresh);

		refreshListView.setPullRefreshEnabled(true);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);

		listView = refreshListView.getRefreshableView();
		listView.setDivider(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void setListeners() {

		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Both flags must be set before the task runs, because fetchDynamicList reads
				// them.
				isRefresh = true;
				hasMore = true;
				// 下拉刷新
				if (NetworkUtil.getInstance().checkNetworkOrToast(MyReceiveUpListActivity.this)) {
					new ReceiveListLoadTask().execute();
				} else {
					// Offline, a pull-down shows the network error and keeps the list so it can be
					// pulled again; this screen reads no local cache.
					errorView.setText(R.string.net_error);
					errorView.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.VISIBLE);
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
				}

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// hasMore is left as it is, so a short page keeps paging ended until the next
				// pull-down.
				isRefresh = false;
				// 上拉加载跟多
				if (NetworkUtil.getInstance().checkNetworkOrToast(MyReceiveUpListActivity.this)) {
					new ReceiveListLoadTask().execute();
				} else {
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
				}

			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Dynamic bean = (Dynamic) parent.getItemAtPosition(position);
				if (NetworkUtil.getInstance()
						.checkNetworkOrToast(MyReceiveUpListActivity.this)) {
					// Only the dynId is passed; the details are fetched fresh.
					new ReceiveListDetailTask().execute(bean.getDynId());
				}

			}
		});
		
		 // Kept after setOnRefreshListener, so a refresh started here reaches the listener above.
		 refreshListView.doPullRefreshing(true, 500);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request codes 1 and 2, the returned bean replaces the row with the same dynId and is
		// then removed if isDelete is set.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1
					|| requestCode == 2) {
				Dynamic bean = (Dynamic) data.getSerializableExtra("bean");
				if (bean != null) {
					for (int i = 0; i < dynamics.size(); i++) {
						if (dynamics.get(i).getDynId()
								.equals(bean.getDynId())) {
							dynamics.set(i, bean);
							break;
						}
					}
					if (data.getBooleanExtra("isDelete", false)) {
						for (int i = 0; i < dynamics.size(); i++) {
							if (dynamics.get(i).getDynId()
									.equals(bean.getDynId())) {
								dynamics.remove(i);
								break;
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void updateLastUpdatedLabel() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String date = sDateFormat.format(new Date(System.currentTimeMillis()));
		refreshListView.setLastUpdatedLabel(date);
	}
	
	public class ReceiveListDetailTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = fetchDynamicDetail(params);
			return result;			
		}
		
		@Override
		protected void onPostExecute(String result) {
			openDetail(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown on the main thread before the request starts.
			loadingDialog = DialogManager.getInstance().showDialog(MyReceiveUpListActivity.this);
		}
		
		protected String fetchDynamicDetail(String... params) {
			return ApiRequests.queryDynamicComments(userId,
					params[0]);
		}

		protected void openDetail(String result) {
			// Dismissed before the response check, so the dialog also closes when the response is
			// rejected or fails to parse.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (SessionManager.getInstance().handleResponseCode(
					MyReceiveUpListActivity.this, result)) {
				try {
				// 详情数据
					JSONObject obj = new JSONObject(result);
					Dynamic bean = JsonParser.parseDynamicObject(
							obj);
					// 分享的数据
					String refDynamicStr;
					// The nested entry is a JSON string, so it is parsed again and attached to the
					// outer bean.
					if (obj.getInt("type") == 2) {
						refDynamicStr = obj.getString("refDynamic");
						JSONObject refobj = new JSONObject(refDynamicStr);
						Dynamic refbean = JsonParser
								.parseDynamicObject(refobj);
						bean.setRefDynamic(refbean);
					}

					// Type 8 opens WorkReportDynamicDetailActivity and all other types open
					// DynamicDetailActivity, each with the bean as the "bean" extra.
					if (8 == bean.getType()) {
						Intent intent = new Intent(context,
								WorkReportDynamicDetailActivity.class);
						intent.putExtra("bean", bean);
						startActivity(intent);
					} else {
						Intent intent = new Intent(context,
								DynamicDetailActivity.class);
						intent.putExtra("bean", bean);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}		
	}
	
	/***
	 * 异步加载数据
	 */
	public class ReceiveListLoadTask extends AsyncTask<Void, Void, Void> {
		private List<Dynamic> loadedList = new ArrayList<Dynamic>();

		@Override
		protected Void doInBackground(Void... params) {
			fetchDynamicList(params);
			return null;
		}

		protected void onPostExecute(Void result) {
			showList(result);
		}

		protected Void fetchDynamicList(Void... params) {
			List<NameValuePair> tip_param = new ArrayList<NameValuePair>();
			tip_param.add(new BasicNameValuePair("userId", String.valueOf(UserCache
					.getUser(MyReceiveUpListActivity.this).getUserId())));
			if (isRefresh) {
				tip_param.add(new BasicNameValuePair("pageNo", "1"));
			} else {
				// For example, 30 loaded rows ask for page 30/10+1 = 4.
				int netPageNum = dynamics.size() / pageSize + 1;
				tip_param.add(new BasicNameValuePair("pageNo", String
						.valueOf(netPageNum)));
			}

			String tip_result = ApiClient
					.postRequest(ApiUrls.systipsUpMyList, tip_param);
			List<Dynamic> tip_list = new ArrayList<Dynamic>();
			String tip_jsonArray;
			try {
				boolean tip_success = SessionManager.getInstance()
						.handleResponseCode(MyReceiveUpListActivity.this, tip_result);
				// A rejected response or a JSON error leaves tip_list empty, which then sets
				// hasMore to false.
				if (tip_success) {
					JSONObject tip_obj = new JSONObject(tip_result);
					tip_jsonArray = tip_obj.getString("records");
					if (StringUtil.isNotEmpty(tip_jsonArray)) {
						tip_list = JsonParser.getInstance()
								.parseDynamicSummaries(tip_jsonArray);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Exactly 10 rows keep paging open, so the next scroll may bring back an empty page.
			if (tip_list.size() < pageSize) {
				hasMore = false;
			}

			// The rows are applied to the list on the main thread in showList.
			loadedList = tip_list;
			return null;
		}

		protected void showList(Void result) {
			// A refresh clears the list even when the fetch returned nothing, leaving it empty.
			if (isRefresh) {
				dynamics.clear();
				dynamics.addAll(loadedList);
			} else {
				dynamics.addAll(loadedList);
			}
			// The error text is hidden after every load, including an empty one, so a failed
			// refresh shows an empty list with no message.
			errorView.setVisibility(View.GONE);
			if (adapter == null) {
				adapter = new DynamicAdapter3(MyReceiveUpListActivity.this,
						dynamics);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}

			// 列表数据条目数列表页码
			int pageNo = dynamics.size() / pageSize + 1;
			AppPrefs.saveLongValue(MyReceiveUpListActivity.this,
					AppConstants.LIST_PAGE_NO_KEY, pageNo);
			AppPrefs.saveLongValue(MyReceiveUpListActivity.this,
					AppConstants.LIST_COUNT_KEY, dynamics.size());

			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			refreshListView.setHasMoreData(hasMore);
			updateLastUpdatedLabel();
			super.onPostExecute(result);
		}			
	}
}
