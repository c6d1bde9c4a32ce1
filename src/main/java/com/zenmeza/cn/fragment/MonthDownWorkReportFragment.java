/*
 * Shows a paged list of monthly work reports with pull-down refresh and load-more on scroll.
 * Whether the fragment's "userId" argument equals the host activity's userId picks the path: equal
 * runs AllReportLoadTask into allWorkReports, otherwise UserReportLoadTask into workReports. The
 * refresh listener sets the shared isRefresh and hasMoreData flags before each task, and each task
 * derives its page number from its list size. Event-bus events and view creation start a refresh,
 * and item clicks open a detail screen using the clicked report's dynId.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.dynamic.WorkReportDynamicDetailActivity;
import com.zenmeza.cn.activity.workreport.AllDownWorkReportActivity;
import com.zenmeza.cn.adapter.AllWorkReportListAdapter;
import com.zenmeza.cn.adapter.WorkReportListAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.WorkReport;
import com.zenmeza.cn.entity.WorkReportList;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthDownWorkReportFragment extends Fragment {

	/**
	 * Only one adapter is used per view, created on first result by whichever task runs, and both
	 * are reset in initView so a recreated view gets a fresh adapter.
	 */
	AllWorkReportListAdapter allWorkReportAdapter;
	WorkReportListAdapter workReportAdapter;

	LoadingDialog dialog;
	private ListView listView;

	/**
	 * Set in onAttach; the cast means any other host activity throws ClassCastException.
	 */
	private AllDownWorkReportActivity activity;
	private String userId;

	@Bind(R.id.secret_order_list)
	PullToRefreshListView mPullRefreshListView;
	@Bind(R.id.secret_order_null_layout)
	LinearLayout nullLayout;
	@Bind(R.id.item_list_null_data)
	TextView tv_error;

	private View rootView=null;
	/**
	 * True makes the next load request page 1 and replace the list; false appends the next page.
	 */
	private boolean isRefresh = true;
	/**
	 * Cleared when a page comes back short; only a pull-down resets it.
	 */
	private boolean hasMoreData = true;
	/**
	 * Used both to compute the next page number and to detect the last page.
	 */
	private final int pageSize = 10;
	/**
	 * Backing list for another user's reports; allWorkReports backs the case where userId matches
	 * the activity's.
	 */
	private List<WorkReportList> workReports = new ArrayList<WorkReportList>();
	private List<WorkReportList> allWorkReports = new ArrayList<WorkReportList>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays registered until onDestroy, so events can arrive after onDestroyView has nulled
		// the views, hence the null checks in the handlers.
		EventBus.getDefault().register(this);
	}

	/**
	 * Only a count of 27 triggers a refresh; other counts are ignored.
	 */
	public void onEventMainThread(StageStatistic statistic) {
		if(27 == statistic.getCount() && mPullRefreshListView != null){
			mPullRefreshListView.doPullRefreshing(true, 500);
		}
	}

	public void onEventMainThread(Dynamic bean) {
		if (mPullRefreshListView != null) {
			mPullRefreshListView.doPullRefreshing(true, 500);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With a null parent, the layout's root layout_ attributes are not applied against the
		// container.
		rootView = inflater.inflate(R.layout.activity_business_management, null);
		// Binding must come before initView, which uses the bound views.
		ButterKnife.bind(this, rootView);
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView2) {
		// Requires arguments with a "userId" entry; a null value would throw at the equals calls
		// in the listeners and click handler.
		userId = getArguments().getString("userId");
		workReportAdapter=null;
		allWorkReportAdapter=null;
		mPullRefreshListView.setPullRefreshEnabled(true);
		mPullRefreshListView.setPullLoadEnabled(false);
		mPullRefreshListView.setScrollLoadEnabled(true);
		listView = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting both flags makes the task request page 1 and clear its list.
						isRefresh = true;
						hasMoreData = true;
						// Offline, the indicators are stopped and the list is replaced by the
						// error layout showing net_error.
						if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
							if(userId.equals(activity.userId)){
								new AllReportLoadTask().execute(WorkReport.workType_Month+"");
							}else{
								// The second argument reaches the API call as params[1].
								new UserReportLoadTask().execute(WorkReport.workType_Month+"",null);
							}
						} else {
							mPullRefreshListView.onPullDownRefreshComplete();
							mPullRefreshListView.onPullUpRefreshComplete();
							
							nullLayout.setVisibility(View.VISIBLE);
							mPullRefreshListView.setVisibility(View.GONE);
							tv_error.setText(R.string.net_error);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// hasMoreData is left as is, and offline only the indicators stop, keeping
						// the current list visible.
						isRefresh = false;
						if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
							if(userId.equals(activity.userId)){
								new AllReportLoadTask().execute(WorkReport.workType_Month+"");
							}else{
								new UserReportLoadTask().execute(WorkReport.workType_Month+"",null);
							}
						} else {
							mPullRefreshListView.onPullDownRefreshComplete();
							mPullRefreshListView.onPullUpRefreshComplete();
						}
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Dynamic b = new Dynamic();
				// Picks the same list the active adapter shows, by the same userId comparison used
				// when loading.
				if(userId.equals(activity.userId)){
					b.setDynId(allWorkReports.get(position).dynId+"");
				}else{
					b.setDynId(workReports.get(position).dynId+"");
				}
				Intent it = new Intent(activity, WorkReportDynamicDetailActivity.class);
				it.putExtra("bean", b);
				activity.startActivity(it);
			}
		});
	
		// Starts the first load as soon as the view is built.
		mPullRefreshListView.doPullRefreshing(true, 500);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = (AllDownWorkReportActivity) activity;
		super.onAttach(activity);
	}

	/**
	 * params[0] is the work type and params[1] is passed through to the API unchanged.
	 */
	public class UserReportLoadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return request(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String request(String... params) {
			return ApiRequests.queryChildWorkReports(userId,
					params[0], isRefresh ? "1" : ((Object)(workReports.size() / pageSize + 1)) + "",params[1]);
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		protected void handleResult(String result) {
			super.onPostExecute(result);
			// Only when handleResponseWithDialog returns true is the body parsed; otherwise the
			// error layout shows connect_server_out_time.
			if (SessionManager.getInstance().handleResponseWithDialog(activity, result,
					dialog)) {
				int pageNo = 0;
				try {
					// The "records" field is deserialised into a list via a Gson TypeToken; a
					// missing field throws and is caught below.
					JSONObject jsonObject = new JSONObject(result);
					List<WorkReportList> list = (List<WorkReportList>) JsonUtils.fromJson(
							jsonObject.getString("records"),
							new TypeToken<List<WorkReportList>>() {
							}.getType());
					if (list != null) {
						// A page shorter than pageSize marks the end, e.g. 7 items sets
						// hasMoreData to false.
						if (list.size() < pageSize) {
							hasMoreData = false;
						}
						if (isRefresh) {
							workReports.clear();
						}
						workReports.addAll(list);
						if (workReportAdapter == null) {
							workReportAdapter = new WorkReportListAdapter(activity, workReports);
							listView.setAdapter(workReportAdapter);
						} else {
							workReportAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs even when parsing fails; a refresh stores 1, otherwise e.g. 30 items
					// stores 30 / 10 + 1 = 4, with the count saved under keys both tasks share.
					pageNo = (isRefresh ? 0 : workReports.size()) / pageSize + 1;
					AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, pageNo);
					AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, workReports.size());
					// Shows the list again, ends both indicators and tells the widget whether more
					// pages exist.
					if (mPullRefreshListView != null) {
						mPullRefreshListView.setVisibility(View.VISIBLE);
						nullLayout.setVisibility(View.GONE);
						mPullRefreshListView.onPullDownRefreshComplete();
						mPullRefreshListView.onPullUpRefreshComplete();
						mPullRefreshListView.setHasMoreData(hasMoreData);
					}

				}
			} else {
				// All three views are checked because unbind may already have cleared them.
				if (mPullRefreshListView != null && nullLayout!=null && tv_error != null) {
					mPullRefreshListView.setVisibility(View.GONE);
					nullLayout.setVisibility(View.VISIBLE);
					tv_error.setText(R.string.connect_server_out_time);
				}
			}
		}
	}


	/**
	 * Same flow as UserReportLoadTask but keyed on the activity's userId, filling allWorkReports
	 * with AllWorkReportListAdapter.
	 */
	public class AllReportLoadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return request(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String request(String... params) {
			// Page number follows the same arithmetic as the user task, over allWorkReports.
			return ApiRequests.queryChildWorkReportList(activity.userId,params[0],isRefresh ? "1" : ((Object)(allWorkReports.size()/ pageSize + 1)) + "");
		}

		@SuppressWarnings({ "unchecked", "rawtypes" , "unused"})
		protected void handleResult(String result) {
			super.onPostExecute(result);
			if (SessionManager.getInstance().handleResponseWithDialog(activity, result,
					dialog)) {
				int pageNo = 0;
				try {
					JSONObject jsonObject = new JSONObject(result);
					List<WorkReportList> list = (List<WorkReportList>) JsonUtils.fromJson(
							jsonObject.getString("records"),
							new TypeToken<List<WorkReportList>>() {
							}.getType());
					if (list != null) {
						if (list.size() < pageSize) {
							hasMoreData = false;
						}
						if (isRefresh) {
							allWorkReports.clear();
						}
						allWorkReports.addAll(list);
						if (allWorkReportAdapter == null) {
							allWorkReportAdapter = new AllWorkReportListAdapter(activity, allWorkReports);
							listView.setAdapter(allWorkReportAdapter);
						} else {
							allWorkReportAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					pageNo = (isRefresh ? 0 : allWorkReports.size()) / pageSize + 1;
					AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, pageNo);
					AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, allWorkReports.size());
					if (mPullRefreshListView != null) {
						mPullRefreshListView.setVisibility(View.VISIBLE);
						nullLayout.setVisibility(View.GONE);
						mPullRefreshListView.onPullDownRefreshComplete();
						mPullRefreshListView.onPullUpRefreshComplete();
						mPullRefreshListView.setHasMoreData(hasMoreData);
					}

				}
			} else {
				if (mPullRefreshListView != null && nullLayout!=null && tv_error != null) {
					mPullRefreshListView.setVisibility(View.GONE);
					nullLayout.setVisibility(View.VISIBLE);
					tv_error.setText(R.string.connect_server_out_time);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the bus stops delivering to this fragment.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulls the bound view fields while the fragment itself may live on.
		ButterKnife.unbind(this);
	}
	
}
