/*
 * Shows a paged, pull-to-refresh list of one user's daily work reports inside an
 * AllDownWorkReportActivity, and opens a detail screen when a row is tapped. When the userId
 * argument matches the host activity's userId, SelfWorkReportTask loads pages into allReports
 * behind an AllWorkReportListAdapter; otherwise UserWorkReportTask loads into reports behind a
 * WorkReportListAdapter. The refresh listener sets isRefresh and hasMore before starting a task,
 * and the task's onPostExecute reads them to replace or append and to decide whether more pages
 * exist. StageStatistic and Dynamic events trigger a fresh pull-down.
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

import com.google.gson.Gson;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class DayDownWorkReportFragment extends Fragment {

	@Bind(R.id.secret_order_list) PullToRefreshListView mPullRefreshListView;
	@Bind(R.id.secret_order_null_layout) LinearLayout nullLayout;
	@Bind(R.id.item_list_null_data) TextView tv_error;
	
	private View rootView = null;
	private ListView listView;
	WorkReportListAdapter workReportAdapter;
	AllWorkReportListAdapter allWorkReportAdapter;
	LoadingDialog loadingDialog;
	
	/**
	 * reports holds another user's pages and allReports the current user's; only one is filled,
	 * chosen by comparing userId with the activity's userId.
	 */
	private List<WorkReportList> reports,allReports;
	
	/**
	 * True for a pull-down (load page 1 and replace), false for a pull-up (append the next page);
	 * the tasks read it when building the page number and merging results.
	 */
	private boolean isRefresh = true;
	/**
	 * Cleared once a page returns fewer than pageSize items and reset only on pull-down, so
	 * pull-ups never re-enable it.
	 */
	private boolean hasMore = true;
	private final int pageSize = 10; // 每页个数

	/**
	 * Set in onAttach; used as the Context for network checks, adapters, prefs and starting the
	 * detail screen, and for its userId.
	 */
	private AllDownWorkReportActivity activity;

	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unregistered only in onDestroy, so events can arrive after onDestroyView has nulled the
		// bound views; the handlers check for that.
		EventBus.getDefault().register(this);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_business_management, null);
		ButterKnife.bind(this, rootView);
		
		// Fresh lists and null adapters make the first result after a view recreation build a new
		// adapter and set it on the new ListView.
		reports=new ArrayList<>();
		allReports=new ArrayList<>();
		workReportAdapter=null;
		allWorkReportAdapter=null;
		
		initViews(rootView);
		return rootView;
	}

	public void onEventMainThread(StageStatistic info){
		// Only a StageStatistic whose count equals 27 reloads; a Dynamic event reloads whenever
		// the list view is still bound.
		if(27 == info.getCount() && mPullRefreshListView != null){
			mPullRefreshListView.doPullRefreshing(true, 500);
		}
	}
	public void onEventMainThread(Dynamic info){
		if (mPullRefreshListView != null) {
			mPullRefreshListView.doPullRefreshing(true, 500);
		}
	}


	private void initViews(View view) {
		mPullRefreshListView.setPullRefreshEnabled(true);
		mPullRefreshListView.setPullLoadEnabled(false);
		mPullRefreshListView.setScrollLoadEnabled(true);
		listView = mPullRefreshListView.getRefreshableView();
		// The fragment needs a userId argument; it is compared with activity.userId on each
		// refresh and item click.
		userId=getArguments().getString("userId");

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = true;
				hasMore = true;
				// Without network, both refresh indicators are stopped and the empty layout shows
				// the network error in place of the list.
				if(NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
					if(userId.equals(activity.userId)){
						new SelfWorkReportTask().execute(WorkReport.workType_Day+"");
					}else{
						new UserWorkReportTask()
								.execute(WorkReport.workType_Day+"", null);

					}
				}else{
					mPullRefreshListView.onPullDownRefreshComplete();
					mPullRefreshListView.onPullUpRefreshComplete();
					nullLayout.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);
					tv_error.setText(R.string.net_error);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up leaves hasMore unchanged and, without network, only stops the
				// indicators, keeping the current list visible.
				isRefresh = false;
				if(NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
					if(userId.equals(activity.userId)){
						new SelfWorkReportTask().execute(WorkReport.workType_Day+"");
					}else{
						new UserWorkReportTask()
								.execute(WorkReport.workType_Day+"", null);

					}
				}else{
					mPullRefreshListView.onPullDownRefreshComplete();
					mPullRefreshListView.onPullUpRefreshComplete();
				}
			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Dynamic itemDynamic = new Dynamic();
				// The same userId comparison as the refresh listener picks the list that the
				// current adapter shows, so position indexes that list.
				if(userId.equals(activity.userId)){
					itemDynamic.setDynId(allReports.get(position).dynId+"");
				}else{
					itemDynamic.setDynId(reports.get(position).dynId+"");
				}
				// 跳转到动态详情页
                Intent intentMessage=new Intent(activity, WorkReportDynamicDetailActivity.class);
                intentMessage.putExtra("bean", itemDynamic);
				activity.startActivity(intentMessage);
			}

		});

		// 触发刷新，进入页面显示刷新状态
		mPullRefreshListView.doPullRefreshing(true, 500);
	}




	public class SelfWorkReportTask extends AsyncTask<String, Void, String> {

		/**
		 * Requests the current user's day reports; the page is 1 on refresh, otherwise
		 * allReports.size()/pageSize + 1, e.g. 20 loaded items with pageSize 10 ask for page 3.
		 */
		@Override
		protected String doInBackground(String... params) {
			// 查询自己的日汇报
			return ApiRequests.queryChildWorkReportList(activity.userId,params[0],
					isRefresh?"1":((allReports.size()/pageSize)+1)+"");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a response accepted by the session manager is parsed; any other result hides
			// the list and shows the server-timeout text.
			if(SessionManager.getInstance().handleResponseWithDialog(activity,result,loadingDialog)){
				try {
					JSONObject object = new JSONObject(result);
					// A missing records key throws JSONException, which is logged, and the finally
					// block still stops the refresh indicators.
					String items = object.getString("records");
					Gson gson=new Gson();
					List<WorkReportList> workReports=gson.fromJson(items,  new TypeToken<List<WorkReportList>>(){}.getType());
					if(workReports!=null){
						// A short page, e.g. 7 items when pageSize is 10, means the last page was
						// reached.
						if(workReports.size()<pageSize){ // 没有更多数据
							hasMore = false;
						}

						// On refresh old pages are dropped first; on pull-up the page is appended
						// to the list the adapter already holds, so notifyDataSetChanged is
						// enough.
						if (isRefresh) {
							allReports.clear();
						}
						allReports.addAll(workReports);
						if (allWorkReportAdapter == null) {
							allWorkReportAdapter = new AllWorkReportListAdapter(activity, allReports);
							listView.setAdapter(allWorkReportAdapter);
						} else {
							allWorkReportAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Computed after merging: refresh gives 1, while a pull-up that brings
					// allReports to 30 gives 30/10 + 1 = 4.
					int newPageNo = (isRefresh ? 0 : (allReports.size()/pageSize)) + 1;
					AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, newPageNo);
					AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, allReports.size());
					// Skips the view updates if the view was unbound while the request ran.
					if (mPullRefreshListView != null) {
						mPullRefreshListView.setVisibility(View.VISIBLE);
						nullLayout.setVisibility(View.GONE);
						mPullRefreshListView.onPullDownRefreshComplete();
						mPullRefreshListView.onPullUpRefreshComplete();
						mPullRefreshListView.setHasMoreData(hasMore);
					}
				}
			}else{
				if(mPullRefreshListView!=null&&nullLayout!=null&&tv_error!=null){
					mPullRefreshListView.setVisibility(View.GONE);
					nullLayout.setVisibility(View.VISIBLE);
					tv_error.setText(R.string.connect_server_out_time);
				}
			}
		}

	}

	/**
	 * Same flow as SelfWorkReportTask but for the argument's userId, paging by reports.size(),
	 * with params[1] passed on as a further query argument.
	 */
	public class UserWorkReportTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return ApiRequests.queryChildWorkReports(userId,params[0],
					isRefresh ? "1":((reports.size()/pageSize) + 1)+"",
					params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(SessionManager.getInstance().handleResponseWithDialog(activity,result,loadingDialog)){
				try {
					JSONObject object = new JSONObject(result);
					String items = object.getString("records");
					Type listType = new TypeToken<List<WorkReportList>>() {
					}.getType();
					// Parsing goes through JsonUtils here, and the broad catch below covers its
					// exceptions as well as the JSON lookup.
					List<WorkReportList> list=(List<WorkReportList>) JsonUtils.fromJson(items,listType);
					if (list != null) {
						if (list.size() < pageSize) { // 没有更多数据
							hasMore = false;
						}

						if (isRefresh) {
							reports.clear();
						}
						reports.addAll(list);
						if (workReportAdapter == null) {
							workReportAdapter = new WorkReportListAdapter(activity, reports);
							listView.setAdapter(workReportAdapter);
						} else {
							workReportAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					int newPageNo = (isRefresh ? 0 : reports.size()/pageSize) + 1;
					AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, newPageNo);
					AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, reports.size());
					if (mPullRefreshListView != null) {
						mPullRefreshListView.setVisibility(View.VISIBLE);
						nullLayout.setVisibility(View.GONE);
						mPullRefreshListView.onPullDownRefreshComplete();
						mPullRefreshListView.onPullUpRefreshComplete();
						mPullRefreshListView.setHasMoreData(hasMore);
					}
				}
			}else{
				if(mPullRefreshListView!=null&&nullLayout!=null&&tv_error!=null){
					mPullRefreshListView.setVisibility(View.GONE);
					nullLayout.setVisibility(View.VISIBLE);
					tv_error.setText(R.string.connect_server_out_time);
				}
			}
		}

	}



	@Override
	public void onAttach(Activity activity) {
		// The host must be an AllDownWorkReportActivity; any other activity throws
		// ClassCastException here.
		this.activity = (AllDownWorkReportActivity) activity;
		super.onAttach(activity);
	}

	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unbinding nulls the three bound views; running tasks and event handlers rely on those
		// nulls to skip UI work.
		ButterKnife.unbind(this);
	}

}
