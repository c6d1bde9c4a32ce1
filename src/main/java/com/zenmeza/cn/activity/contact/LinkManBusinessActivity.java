/*
 * Shows the business opportunities linked to one contact in a pull-to-refresh list; the contact
 * arrives serialized as the "bean" extra. Pulling down, scrolling to the end or any Business event
 * posted on the EventBus runs the same list task. That task replaces the contents of businessList
 * and creates the adapter on the first successful reply. On later replies it only notifies the
 * adapter, and after every reply it marks that no more data exists. A tap runs a detail check and
 * opens the business screen when the server's result flag is true.
 */
package com.zenmeza.cn.activity.contact;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.business.NewBussinessManageDetailActivity;
import com.zenmeza.cn.adapter.BusinessListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkManBusinessActivity extends BaseActivity {
	PullToRefreshListView refreshListView;
	LoadingDialog loadingDialog;
	List<Business> businessList;
	List<Business> businessCache;
	BusinessListAdapter businessAdapter;
	ListView listView;
	LinearLayout nullLayout;
	TextView nullDataView;
	/**
	 * Set once from the intent in onCreate; the list request reads its contact id.
	 */
	private Contact contact = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linkman_business_list);
		initBackButton();
		// Registered here and unregistered in onDestroy, so Business events reach this screen for
		// its whole life.
		EventBus.getDefault().register(this);

		contact = (Contact) getIntent().getSerializableExtra("bean");
		// Stays null until the first successful parse; handleBusinessListResult uses that null to
		// choose between creating the adapter and notifying it.
		businessAdapter = null;
		businessList = new ArrayList<Business>();
		businessCache = new ArrayList<Business>();
		initViews();
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(Business business) {
		if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			new FetchBusinessListTask().execute();
		} else {
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			nullLayout.setVisibility(View.VISIBLE);
			refreshListView.setVisibility(View.GONE);
			nullDataView.setText(R.string.net_error);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initViews() {
		nullLayout = (LinearLayout) findViewById(R.id.secret_order_null_layout);
		nullDataView = (TextView) findViewById(R.id.item_list_null_data);
		refreshListView = (PullToRefreshListView) findViewById(R.id.secret_order_list);
		refreshListView.setPullRefreshEnabled(true);
		// With pull-up loading off and scroll loading on, loading more comes from scrolling;
		// onPullUpToRefresh below reloads the whole list rather than a next page.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			// pull down to refresh
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetworkUtil.getInstance().checkNetworkOrToast(LinkManBusinessActivity.this)) {
					new FetchBusinessListTask().execute();
				} else {
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
					nullLayout.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.GONE);
					nullDataView.setText(R.string.net_error);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetworkUtil.getInstance().checkNetworkOrToast(LinkManBusinessActivity.this)) {
					new FetchBusinessListTask().execute();
				} else {
					// At the list end while offline, only the indicators are stopped and the
					// current list stays visible, unlike a pull down, which shows net_error.
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Business business = (Business) ((ListView) parent).getItemAtPosition(position);
				// The tapped Business is handed to the task so that the same object goes to the
				// detail screen; userId and its chance id become params[0] and params[1].
				new FetchBusinessDetailTask(business).execute(userId, business.getChanceId() + "");
			}
		});

		// first refresh
		refreshListView.doPullRefreshing(true, 500);
	}

	/**
	 * parse Json Str to obtain list of businesses
	 */
	private List<Business> parseBusinesses(String jsonData) throws JSONException {
		// Expects the whole reply to be a JSON array; any other reply throws JSONException, which
		// handleBusinessListResult catches and logs.
		JSONArray jsonArray = new JSONArray(jsonData);
		return JsonParser.getInstance().parseBusinesses(jsonArray);
	}

	/**
	 * update the label of the last refresh moment
	 */
	private void updateLastUpdatedLabel() {
		// Two-digit month and day, then 24-hour hours and minutes.
		String sdf = "MM-dd HH:mm";
		SimpleDateFormat format = new SimpleDateFormat(sdf);
		String date = format.format(new Date(System.currentTimeMillis()));
		refreshListView.setLastUpdatedLabel(date);
	}

	public class FetchBusinessListTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return requestBusinessList(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleBusinessListResult(result);
		}

		protected String requestBusinessList(String... params) {
			// The task's params are ignored; the list is keyed only by userId and the contact id
			// from the intent.
			return ApiRequests.fetchContactDetail(userId, "" + contact.getContactId());
		}

		protected void handleBusinessListResult(String result) {
			try {
				// A refused reply shows the timeout text in place of the list; a null parse result
				// leaves the list and views unchanged.
				if (SessionManager.getInstance().handleResponseWithDialog(
						LinkManBusinessActivity.this, result, loadingDialog)) {
					// 这段代码首先调用parseBusinesses方法解析返回的数据，并将结果添加到businessList中。
					// 然后，检查businessAdapter是否为null，如果是则创建一个新的BusinessListAdapter，否则通知数据已更新。
					List<Business> businessLists = parseBusinesses(result);
					if (null != businessLists) {
						nullLayout.setVisibility(View.GONE);
						refreshListView.setVisibility(View.VISIBLE);
						// Cleared and refilled rather than appended to, so every refresh leaves
						// exactly the set the server returned.
						businessList.clear();
						businessList.addAll(businessLists);

						if (businessAdapter == null) {
							businessAdapter = new BusinessListAdapter(LinkManBusinessActivity.this,
							businessList);
							listView.setAdapter(businessAdapter);
						} else {
							businessAdapter.notifyDataSetChanged();
						}
					}
				} else {
					nullDataView.setText(R.string.connect_server_out_time);
					nullLayout.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Runs after every reply, even a parse failure: page 1 and the current count are
				// saved, both indicators stop, and setHasMoreData(false) ends scroll loading
				// because each load returns the full list.
				AppPrefs.saveLongValue(LinkManBusinessActivity.this, AppConstants.LIST_PAGE_NO_KEY, 1);
				AppPrefs.saveLongValue(LinkManBusinessActivity.this, AppConstants.LIST_COUNT_KEY, businessList.size());
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				refreshListView.setHasMoreData(false);
				updateLastUpdatedLabel();
			}
		}
	}


	/**
	 * fetch business details
	 */
	private class FetchBusinessDetailTask extends AsyncTask<String, Void, String> {
		Business business;
		LoadingDialog loadingDialog;

		public FetchBusinessDetailTask(Business business) {
			this.business = business;
		}

		@Override
		protected String doInBackground(String... params) {
			return requestBusinessDetail(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleDetailResult(result);
		}

		protected String requestBusinessDetail(String... params) {
			String result = null;
			try {
				// params[0] is the user id and params[1] the chance id from the tap; any exception
				// leaves result null for handleDetailResult.
				result = ApiRequests.queryDynChanceView(params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showDialog(LinkManBusinessActivity.this);
			super.onPreExecute();
		}

		protected void handleDetailResult(String result) {
			super.onPostExecute(result);
			// The dialog is closed first, so it goes away whatever the reply holds.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (SessionManager.getInstance().handleResponseCode(LinkManBusinessActivity.this, result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean b = jsonObject.getBoolean("result");
					if (b) {
						// Opens the detail screen with the Business captured at tap time; when
						// result is false, the server's msg is shown as a toast instead.
						Intent intent = new Intent(context, NewBussinessManageDetailActivity.class);
						intent.putExtra("bean", business);
						startActivity(intent);
					} else {
						String msg = jsonObject.getString("msg");
						showToast(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
