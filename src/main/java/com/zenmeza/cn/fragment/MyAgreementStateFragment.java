/*
 * Lists the user's agreements returned for state argument "4", ten per page. It uses the same
 * pull-down, scroll-loading and LoadTask flow as the other agreement fragments in this package.
 * The pull listeners set refreshing and hasMore, LoadTask fetches on a worker thread, and
 * handleResponse merges the rows into agreements and updates the adapter, count label and error
 * view. Any AgreementBean event, or a StageStatistic with count 37, reloads from page one;
 * onResume does not reload.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

/**
 * Registers itself as the list's scroll callback and implements OnClickListener, but both
 * callbacks are empty.
 */
public class MyAgreementStateFragment extends Fragment implements
		OnClickListener, ScrollStateCallBack {
	ListView listView;

	TextView orderCountView;

	private PullToRefreshListView refreshView;

	private TextView errorView;

	/**
	 * Assigned in onAttach, before onCreateView runs initView, and used as the Context for prefs,
	 * the user lookup and intents.
	 */
	private MyOrderReleseMainActivity activity;

	private List<AgreementBean> agreements;

	OrderHistoryAdapter adapter = null;

	View rootView = null;
	/**
	 * Loaded in initView and used by fetchPage on the worker thread.
	 */
	private User user = null;
	private int totalCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_myordercheck, null);
		// A new view gets a new list and, on its first response, a new adapter bound to its own
		// ListView.
		adapter = null;
		agreements = new ArrayList<AgreementBean>();
		initView();
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with EventBus.getDefault().unregister(this) in onDestroy. Both calls take this same fragment instance.
		EventBus.getDefault().register(this);
	}

	public void onEventMainThread(StageStatistic stageStatistic){
		if(stageStatistic.getCount() == 37){
			refreshView.doPullRefreshing(true, 500);
		}
	}


	/**
	 * eventbus事件处理
	 */
	public void onEventMainThread(AgreementBean agb){

		// Every AgreementBean posted reloads this list, whatever its state.
		refreshView.doPullRefreshing(true, 500);

	}

	void initView() {
		user = UserLoginDao.getInstance(activity).getUser();
		orderCountView = (TextView) rootView.findViewById(R.id.order_list_count);
		errorView = (TextView) rootView.findViewById(R.id.tv_order_error);
		refreshView = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_order_list);
		refreshView.setPullRefreshEnabled(true);
		refreshView.setPullLoadEnabled(false);
		refreshView.setScrollLoadEnabled(true);
		refreshView.setListViewScrollStateCallBack(this);

		listView = refreshView.getRefreshableView();
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored until a page has loaded.
				if (agreements == null || agreements.size() <= 0)
					return;
				AgreementBean agb = (AgreementBean) adapter
						.getItem(position);

				if (agb != null) {
					String orderId = agb.getOrderId() + "";
					Intent intent = new Intent(activity,
							NewAgreementDetailActivity.class);
					intent.putExtra("orderId", orderId);
					startActivity(intent);
				}
			}

		});

		refreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshBase) {
						// A refresh requests page 1 and replaces the rows; hasMore is reset so
						// scroll loading resumes.
						refreshing = true;
						hasMore = true;
						if (NetworkUtil.getInstance().checkNetworkOrToast(
								activity)) {
							new LoadTask().execute();
						} else {
							// Offline, the error text replaces the list and the count shows zero;
							// the indicator is closed here because no task runs.
							orderCountView.setText("共有0条数据");
							errorView.setText(R.string.net_error);
							errorView.setVisibility(View.VISIBLE);
							refreshView.setVisibility(View.GONE);
							refreshView.onPullDownRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshBase) {
						// Load-more keeps the current rows and asks for the page after them.
						refreshing = false;
						if (NetworkUtil.getInstance().checkNetworkOrToast(
								activity)) {
							new LoadTask().execute();
						} else {
							refreshView.onPullUpRefreshComplete();
						}
					}
				});
		refreshView.doPullRefreshing(true, 500);
	}

	@Override
	public void onScrollState(int scrollState) {
	}

	private final int pageSize = 10;
	boolean hasMore = true;
	/**
	 * Starts false here; with no rows loaded, the page formula still yields 0 / 10 + 1 = 1, but
	 * handleResponse does not clear rows until a pull-down sets it true.
	 */
	boolean refreshing = false;

	public class LoadTask extends AsyncTask<String, Object, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			return fetchPage(arg0);
		}

		@Override
		protected void onPostExecute(String response) {
			handleResponse(response);
		}

		protected String fetchPage(String... params) {
			// (refreshing ? 0 : rows) / 10 + 1 in integer division: 0 or 9 rows give page 1, and
			// 15 give page 2.
			return ApiRequests.queryStatePageAn(user.getUserId(), String.valueOf((refreshing ? 0
					: agreements.size()) / pageSize + 1), "4");
		}

		protected void handleResponse(String response) {

			try {
				// Nothing is parsed when SessionManager rejects the response; the finally block
				// still ends both indicators.
				if (SessionManager.getInstance().handleResponseCode(
						activity, response)) {

					JSONObject jsonobject = new JSONObject(response);

					totalCount = Integer.parseInt(jsonobject.getString("num"));

					Gson gson = new Gson();
					List<AgreementBean> lstOrderBeans = gson.fromJson(
							jsonobject.getString("contractlist"),
							new TypeToken<List<AgreementBean>>() {
							}.getType());
					if (lstOrderBeans != null) {
						// A page shorter than 10 ends scroll loading via setHasMoreData in the
						// finally block.
						if (lstOrderBeans.size() < pageSize) {
							hasMore = false;
						}
						// Rows are replaced only after parsing succeeds, so a JSONException leaves
						// the old list shown.
						if (refreshing) {
							agreements.clear();
						}
						agreements.addAll(lstOrderBeans);
						if (adapter == null) {
							adapter = new OrderHistoryAdapter(activity, agreements);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						orderCountView.setText("共有" + totalCount + "条数据");
						errorView.setVisibility(View.GONE);
						refreshView.setVisibility(View.VISIBLE);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Stored even on failure; these shared keys are also written by the sibling
				// fragments.
				AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY,
						((refreshing ? 0 : agreements.size()) / pageSize + 1));
				AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY,
						agreements.size());
				refreshView.onPullUpRefreshComplete();
				refreshView.onPullDownRefreshComplete();
				refreshView.setHasMoreData(hasMore);
			}
		}

	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = (MyOrderReleseMainActivity)activity;
		
		super.onAttach(activity);
	}

	@Override
	public void onClick(View arg0) {}

	@Override
	public void onResume() {
		// No reload here, unlike the sibling fragments, which check a stored flag.
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
