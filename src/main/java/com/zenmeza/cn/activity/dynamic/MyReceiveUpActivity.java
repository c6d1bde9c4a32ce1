/*
 * Shows a paged list of dynamic entries that is first filled from rows stored in a local DAO under
 * type code 5 for the user, then refreshed from the up-my-list endpoint. Pull-down reloads page 1,
 * or rebuilds the list from the DAO when offline. Pull-up asks for the next page, worked out from
 * how many rows are already loaded. ReceiveListTask fetches and writes the raw records back to the
 * DAO on a background thread, then merges the rows into the shared dynamics list on the main
 * thread. Listeners set isRefresh and hasMore before each task starts, and the task reads them.
 * Tapping a row fetches its details and opens a detail screen chosen by type.
 */
package com.zenmeza.cn.activity.dynamic;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.adapter.DynamicAdapter3;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.DynamicDao;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.NewDynamic;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.StringUtil;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 收到的赞页面
 */
public class MyReceiveUpActivity extends BaseActivity {
	private ListView listView;
	private TextView errorView;
	private PullToRefreshListView refreshListView;
	//默认加载中刷新
	private ProgressBar progressBar;

	/**
	 * When true, the next load asks for page 1, replaces the list and passes true to the DAO save;
	 * when false, it appends the next page. ReceiveListTask reads this flag on its background
	 * thread.
	 */
	private boolean isRefresh = true;
	/**
	 * Cleared when a page comes back with fewer than pageSize rows, then handed to setHasMoreData.
	 * Only a pull-down sets it back to true.
	 */
	private boolean hasMore = true;
	private final int pageSize = 10;
	private DynamicAdapter3 adapter = null;
	/**
	 * The adapter is built over this same list object, so it is changed in place and followed by
	 * notifyDataSetChanged rather than being swapped out.
	 */
	private List<Dynamic> dynamics = new ArrayList<Dynamic>();
	// 动态TO表list
	private List<NewDynamic> cachedDynamics = new ArrayList<NewDynamic>();
	private int loginUserId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_receive_up);
		initBackButton();

		initViews();
		cachedDynamics.clear();
		loginUserId = Integer.valueOf(UserCache.getUser(this).getUserId());
		// The cached rows are read before the network task starts, so stored entries appear at
		// once. Each row keeps its full JSON, which is parsed back into a Dynamic here.
		cachedDynamics = DynamicDao.getInstance(this).getByTypeAndUser(5,
				userId);
		if (cachedDynamics != null && cachedDynamics.size() > 0) {
			Dynamic dynamic;
			for (int i = 0; i < cachedDynamics.size(); i++) {
				String tempJson = cachedDynamics.get(i).getDynJson();
				JsonParser.getInstance();
				dynamic = JsonParser.parseDynamicSummary(tempJson);
				dynamics.add(dynamic);
			}
			if (adapter == null) {
				adapter = new DynamicAdapter3(this, dynamics);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
		// 判断网络
		if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			// isRefresh starts true, so the task's showList clears these cached rows and puts the
			// fetched page in their place.
			new ReceiveListTask().execute();
		} else {
			// Offline, only the progress bar is hidden; any cached rows stay on screen and the
			// error text is left alone.
			progressBar.setVisibility(View.GONE);
		}

		setListeners();

	}

	private void initViews() {
		errorView = (TextView) findViewById(R.id.my_receive_up_tv_error);
		
		refreshListView = (PullToRefreshListView) findViewById(R.id.my_receive_up_pulltorefresh);

		progressBar = (ProgressBar) findViewById(R.id.my_receive_up_top_progress);
		//默认加载中刷新
		progressBar.setVisibility(View.VISIBLE);

		refreshListView.setPullRefreshEnabled(true);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);

		listView = refreshListView.getRefreshableView();
		listView.setDivider(null);
	}
	
	private void setListeners() {

		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Both flags are set before the task runs, because fetchDynamicList reads them to
				// pick page 1 and the save mode.
				isRefresh = true;
				hasMore = true;
				// 下拉刷新
				if (NetworkUtil.getInstance().checkNetworkOrToast(
						MyReceiveUpActivity.this)) {
					new ReceiveListTask().execute();
				} else {
					// Both lists are emptied before reading the DAO again, so cached rows are not
					// added twice to what is already shown.
					cachedDynamics.clear();
					dynamics.clear();
					cachedDynamics = DynamicDao.getInstance(
							MyReceiveUpActivity.this).getByTypeAndUser(5,
									userId);
					if (cachedDynamics != null && cachedDynamics.size() > 0) {
						Dynamic dynamic;
						for (int i = 0; i < cachedDynamics.size(); i++) {
							String tempJson = cachedDynamics.get(i).getDynJson();
							JsonParser.getInstance();
							dynamic = JsonParser
									.parseDynamicSummary(tempJson);
							dynamics.add(dynamic);
						}
						if (adapter == null) {
							adapter = new DynamicAdapter3(
									MyReceiveUpActivity.this, dynamics);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						// With no cached rows, the no-data text is shown and the list stays for a retry.
						errorView.setText(R.string.load_no_data);
						errorView.setVisibility(View.VISIBLE);
					}

					// Both completion calls are made so that whichever indicator is running stops.
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
				}

			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// hasMore is left as it is, so once a short page has been seen, paging stays ended
				// until the next pull-down.
				isRefresh = false;
				// 上拉加载跟多
				if (NetworkUtil.getInstance().checkNetworkOrToast(MyReceiveUpActivity.this)) {
					new ReceiveListTask().execute();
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
				// Only the row's dynId is used; the details are fetched fresh instead of opening
				// the row object as it is.
				Dynamic bean = (Dynamic) parent.getItemAtPosition(position);
				if (NetworkUtil.getInstance()
						.checkNetworkOrToast(MyReceiveUpActivity.this)) {
					new ReceiveDetailTask().execute(bean.getDynId());
				}

			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request codes 1 and 2, the returned bean replaces the row with the same dynId, and
		// if isDelete is set that row is then removed. Example: rows A, B, C with B returned and
		// isDelete true end as A, C.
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
		// The label shows the month, day, hour and minute of the moment the load finished.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String date = sDateFormat.format(new Date(System.currentTimeMillis()));
		refreshListView.setLastUpdatedLabel(date);
	}
	
	/**
	 * Each record becomes a NewDynamic holding its dynId, its type and its whole JSON text, and
	 * the batch is saved under type 5 for the user. isRefresh is passed as the DAO's last flag. If
	 * parsing fails partway, the rows built before the failure are still saved, because the save
	 * runs after the catch. This runs on the task's background thread.
	 */
	private void cacheRecords(String jsonArray) {
		try {
			JSONArray array = new JSONArray(jsonArray);
			JSONObject dynJson;
			NewDynamic nd;
			cachedDynamics = new ArrayList<NewDynamic>();
			for (int i = 0; i < array.length(); i++) {
				dynJson = array.getJSONObject(i);
				nd = new NewDynamic();
				nd.setDynId(dynJson.getInt("dynId"));
				nd.setDynJson(dynJson.toString());
				nd.setType(dynJson.getInt("type"));
				cachedDynamics.add(nd);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (isRefresh) {
			DynamicDao.getInstance(this).saveAll(cachedDynamics, 5,
					userId, true);
		} else {
			DynamicDao.getInstance(this).saveAll(cachedDynamics, 5,
					userId, false);
		}
	}
	
	/**
	 * Takes a dynId as its only parameter and hands the raw response text to openDetail on the
	 * main thread.
	 */
	public class ReceiveDetailTask extends AsyncTask<String, Void, String> {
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
		}
		
		protected String fetchDynamicDetail(String... params) {
			return ApiRequests.queryDynamicComments(userId,
					params[0]);
		}

		protected void openDetail(String result) {
			// Only a response that handleResponseCode accepts is parsed; other responses open
			// nothing here.
			if (SessionManager.getInstance().handleResponseCode(
					MyReceiveUpActivity.this, result)) {
				try {
				// 详情数据
					JSONObject obj = new JSONObject(result);
					Dynamic bean = JsonParser.parseDynamicObject(
							obj);
					// 分享的数据
					String refDynamicStr;
					// The nested entry arrives as a JSON string, so it is parsed a second time and
					// attached to the outer bean.
					if (obj.getInt("type") == 2) {
						refDynamicStr = obj.getString("refDynamic");
						JSONObject refobj = new JSONObject(refDynamicStr);
						Dynamic refbean = JsonParser
								.parseDynamicObject(refobj);
						bean.setRefDynamic(refbean);
					}

					// Type 8 opens WorkReportDynamicDetailActivity and every other type opens
					// DynamicDetailActivity. In both cases the bean goes along as the "bean"
					// extra.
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
	public class ReceiveListTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Rows fetched in the background are kept here until showList applies them on the main
		 * thread; replace marks a page-1 load.
		 */
		private List<Dynamic> pending = new ArrayList<Dynamic>();
		private boolean replace = false;

		@Override
		protected Void doInBackground(Void... params) {
			fetchDynamicList(params);
			return null;
		}

		protected void onPostExecute(Void result) {
			showList(result);
		}

	    protected Void fetchDynamicList(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", String.valueOf(UserCache
					.getUser(MyReceiveUpActivity.this).getUserId())));
			if (isRefresh) {
				param.add(new BasicNameValuePair("pageNo", "1"));
			} else {
				// Integer division picks the page after the last full one. For example, 20 loaded
				// rows give 20/10+1 = 3, and 25 rows also give 3.
				int netPageNum = dynamics.size() / pageSize + 1;
				param.add(new BasicNameValuePair("pageNo", String
						.valueOf(netPageNum)));
			}

			String result = ApiClient
					.postRequest(ApiUrls.dynamicUpMyList, param);
			List<Dynamic> listTemp = new ArrayList<Dynamic>();
			String recordJson = null;
			try {
				boolean success = SessionManager.getInstance()
						.handleResponseCode(MyReceiveUpActivity.this, result);
				// On a rejected response or a JSON error, listTemp stays empty and recordJson
				// stays null, so nothing is cached and hasMore becomes false below.
				if (success) {
					JSONObject obj = new JSONObject(result);
					recordJson = obj.getString("records");
				}

				if (StringUtil.isNotEmpty(recordJson)) {
					listTemp = JsonParser.getInstance().parseDynamicSummaries(
							recordJson);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// For example, 7 rows end paging. Exactly 10 rows keep hasMore true, so the next
			// scroll may return an empty page.
			if (listTemp.size() < pageSize) {
				hasMore = false;
			}

			// The two branches differ only in the replace flag and, through isRefresh, in the flag
			// cacheRecords passes to the DAO.
			if (isRefresh) {
				replace = true;
				pending = listTemp;
				if (StringUtil.isNotEmpty(recordJson)) {
					cacheRecords(recordJson);
				}

			} else {
				pending = listTemp;
				if (StringUtil.isNotEmpty(recordJson)) {
					cacheRecords(recordJson);
				}
			}
			return null;
		}

	    protected void showList(Void result) {
			// A refresh clears the list even if the fetch failed, so that case ends in the no-data
			// view below.
			if (replace) {
				dynamics.clear();
			}
			dynamics.addAll(pending);
			if (adapter == null) {
				adapter = new DynamicAdapter3(MyReceiveUpActivity.this,
						dynamics);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}

			// 存储列表数据条目数列表页码
			int pageNo = dynamics.size() / pageSize + 1;
			AppPrefs.saveLongValue(MyReceiveUpActivity.this,
					AppConstants.LIST_PAGE_NO_KEY, pageNo);
			AppPrefs.saveLongValue(MyReceiveUpActivity.this,
					AppConstants.LIST_COUNT_KEY, dynamics.size());

			// An empty list hides the list view and shows the no-data text; any rows hide the text
			// again.
			if (dynamics != null && dynamics.size() > 0) {
				errorView.setVisibility(View.GONE);
				refreshListView.setVisibility(View.VISIBLE);
			} else {
				errorView.setText(R.string.load_no_data);
				errorView.setVisibility(View.VISIBLE);
				refreshListView.setVisibility(View.GONE);
			}

			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			refreshListView.setHasMoreData(hasMore);
			updateLastUpdatedLabel();
			progressBar.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}
}
