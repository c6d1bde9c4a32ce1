/*
 * Shows a paged, pull-to-refresh list of promotes for search state 1 and loads pages of ten from
 * the server. onAttach keeps the host activity, onCreateView gives a new empty list, and
 * onViewCreated binds the views and then wires the listeners. A pull-down or scroll-load starts a
 * PromoteLoadTask, which parses one page off the main thread and then merges it into promoteList
 * on the main thread. isRefreshing, hasMoreData and totalCount are fields shared by the listeners
 * and the task, and they decide whether a page replaces or extends the list.
 */
package com.zenmeza.cn.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.sales.NewSalesDetailActivity;
import com.zenmeza.cn.activity.sales.SalesApprovalActivity;
import com.zenmeza.cn.adapter.AuditSalesAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Promote;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class SalesApprovalStateOneFragment extends Fragment {
	
	/**
	 * Set by a cast in onAttach, so a host that is not a SalesApprovalActivity fails there with a
	 * ClassCastException.
	 */
	private SalesApprovalActivity activity;
	
	private PullToRefreshListView refreshListView;// 列表
	private ListView listView;// 列表
	private TextView errorText;// 提示

	private TextView listCountText;// 显示列表中总数
	/**
	 * The adapter is built over this same list object, so changes made to it in place appear after
	 * notifyDataSetChanged.
	 */
	private List<Promote> promoteList = null;// 列表对象
	private AuditSalesAdapter adapter;
	
	/**
	 * Used both to work out the next page number and to detect a short last page.
	 */
	private final int pageSize = 10;
	private boolean hasMoreData = true;
	/**
	 * True means the next result replaces the list and page 1 is asked for; false means the result
	 * is appended.
	 */
	private boolean isRefreshing = true;
	/**
	 * Total reported by the server across all pages, not the number of loaded items.
	 */
	private int totalCount = 0;
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = (SalesApprovalActivity) activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A recreated view gets a fresh list, so the adapter is cleared and the next successful
		// load binds a new one to the new ListView.
		adapter = null;
		promoteList = new ArrayList<Promote>();
		return inflater.inflate(R.layout.frag_sales_approval_list, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		listCountText = (TextView) view.findViewById(R.id.tv_approval_sales_listcount);
		errorText = (TextView) view.findViewById(R.id.tv_sales_error);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_approval_sales_list);
		refreshListView.setPullRefreshEnabled(true);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();
		
		// Needs refreshListView and listView assigned first.
		setupListeners();
	}

	private void setupListeners() {
		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Offline on pull-down shows the error but keeps the list and its loaded items
				// visible, so it can be pulled again.
				if (!NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
					// The count label drops to zero even though the loaded items stay on screen.
					listCountText.setText("共有" + 0 + "条数据");
					errorText.setText(R.string.net_error);
					errorText.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.VISIBLE);
					refreshListView.onPullDownRefreshComplete();
					return;
				}
				
				errorText.setVisibility(View.GONE);
				String pageSt;
				// Lets a list that had reached its end page again after a refresh.
				hasMoreData = true;
				isRefreshing = true;
				// A refresh always asks for page "1": 0 / 10 + 1.
				pageSt = String.valueOf(((isRefreshing) ? 0 : promoteList.size()) / pageSize + 1);
				new PromoteLoadTask().execute(UserCache.getUser(activity).getUserId(), Promote.SEARCH_STATE_1, pageSt);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
					refreshListView.onPullUpRefreshComplete();
					return;
				}
				
				String pageSt;
				isRefreshing = false;
				// The next page comes from the loaded count, for example 20 items gives 20 / 10 +
				// 1 = "3".
				pageSt = String.valueOf(((isRefreshing) ? 0 : promoteList.size()) / pageSize + 1);
				new PromoteLoadTask().execute(UserCache.getUser(activity).getUserId(), Promote.SEARCH_STATE_1, pageSt);
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows exist only after applyPromotes has created the adapter, so it is set by the
				// time a click arrives.
				Promote promote = (Promote) adapter.getItem(position);
				// While this flag is 1, onResume skips its automatic refresh, so coming back from
				// the detail screen keeps the list as it was.
				AppPrefs.saveLongValue(activity, AppConstants.SALES_NOT_CHECK_KEY, 1);
				Intent intent = new Intent();
				intent.putExtra("PID", promote.getPromoteId());
				intent.setClass(activity, NewSalesDetailActivity.class);
				startActivity(intent);
			}
		});

		// Starts the first load when the view is set up, without waiting for a user gesture.
		refreshListView.doPullRefreshing(true, 500);
	}
	
	@SuppressLint("SimpleDateFormat")
	private void updateLastUpdatedLabel() {
		// Month-day hour:minute from the device clock, shown as the list's last-update time.
		SimpleDateFormat updateFormat = new SimpleDateFormat("MM-dd HH:mm");
		Date nowDate = new Date(System.currentTimeMillis());
		String updateStr = updateFormat.format(nowDate);
		refreshListView.setLastUpdatedLabel(updateStr);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes on each resume unless an item click has set the flag to 1.
		if(AppPrefs.getLongValue(activity, AppConstants.SALES_NOT_CHECK_KEY) == 0){
			refreshListView.doPullRefreshing(true, 500);
		}
	}
	
	/**
	 * 加载列表数据Task
	 */
	private class PromoteLoadTask extends AsyncTask<String, Void, List<Promote>> {

		@Override
		protected List<Promote> doInBackground(String... params) {
			// Runs off the main thread and makes the network request here.
			return fetchPromotes(params);
		}

		@Override
		protected void onPostExecute(List<Promote> result) {
			// Runs on the main thread, where the views and the shared list are changed.
			applyPromotes(result);
		}

		
		/**
		 * 解析数据
		 */
		protected List<Promote> fetchPromotes(String... param) {
			// This local list hides the field of the same name, so the background thread builds
			// its own list and never touches the one the adapter shows.
			List<Promote> promoteList = null;
			promoteList = new ArrayList<Promote>();
			
			// Arguments are the user id, the search state and the page number string, in that
			// order.
			String resp = ApiRequests.queryStateList(param[0], param[1], param[2]);
			JSONObject object;
			try {
				object = new JSONObject(resp);
				int count = object.getInt("count");
				JSONArray pArray = new JSONArray(object.getString("list"));
				// A missing field throws out of the loop, and the whole page is discarded.
				for (int i = 0; i < pArray.length(); ++i) {
					JSONObject p = pArray.getJSONObject(i);
					Promote promote = new Promote();
					promote.setPromoteId(p.getString("promoteId"));
					promote.setCustId(p.getString("custId"));
					promote.setCustName(p.getString("custName"));
					promote.setStartTime(p.getString("startTime"));
					promote.setEndTime(p.getString("endTime"));
					
					promote.setAuditState(p.getString("auditState"));
					promote.setAuditStateDisplay(p.getString("auditStateDisplay"));
					promote.setState(p.getString("state"));
					promote.setStateDisplay(p.getString("stateDisplay"));
					promoteList.add(promote);
				}
				// Written only after the whole page has parsed, so a failed page leaves the
				// previous total in the label.
				totalCount = count;
			} catch (Exception e) {
				e.printStackTrace();
				// Null is how applyPromotes learns that the load failed.
				return null;
			}
			return promoteList;
		}
		
		/**
		 * 将数据填充到列表
		 */
		protected void applyPromotes(List<Promote> result) {
			try {
				if (result != null) {
					// A pull-down replaces the whole list. fetchPromotes returns null on any
					// failure, so a failed load keeps the shown items.
					if (isRefreshing) {
						promoteList.clear();
					}

					// A page shorter than ten ends paging, for example 7 results sets hasMoreData
					// to false.
					if (result.size() < pageSize) {
						hasMoreData = false;
					}

					promoteList.addAll(result);

					// The first successful load creates the adapter. Later loads change the list
					// it already holds and only notify it.
					if (adapter == null) {
						adapter = new AuditSalesAdapter(activity, promoteList);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				activity.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
				// Stores 1 after a refresh. After an append of a third full page, 30 / 10 + 1 = 4.
				int pageNo = ((isRefreshing) ? 0 : promoteList.size()) / pageSize + 1;
				AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, promoteList.size());
				// Both completion calls run in finally, so whichever gesture started the load is
				// ended even when parsing failed.
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				refreshListView.setHasMoreData(hasMoreData);
				listCountText.setText("共有" + totalCount + "条数据");
				updateLastUpdatedLabel();
			}
		}
	}
	
}
