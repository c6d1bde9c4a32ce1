/*
 * Shows a per-user ranking of visit records for the host VisitPlanManageActivity, with the current
 * user's own row pinned to the top. On each resume it renders the JSON the activity has kept
 * through get/setFilterStatus if there is any. Otherwise, when the network is up, it starts
 * UserOrdersLoadTask (scope 0) or DepartOrdersLoadTask, which store the response on the activity
 * and pass it to showOrders. Both tasks share the loadingDialog field: it is shown before the
 * request and dismissed when the result arrives. Tapping a row opens that user's plan records only
 * when the row is marked as a subordinate or as the user themself.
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

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.visit.MyPlanRecordActivity;
import com.zenmeza.cn.activity.visit.VisitPlanManageActivity;
import com.zenmeza.cn.adapter.VisitRankAdapter;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.VisitOrder;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class VisitOrderListFragment extends Fragment {

	private VisitPlanManageActivity planActivity = null;
	/**
	 * Rows actually bound to the adapter: the user's own row first, then everyone else in response
	 * order.
	 */
	private List<VisitOrder> visibleOrders = new ArrayList<VisitOrder>();
	private VisitRankAdapter orderAdapter = null;
	View rootView = null;
	ListView orderListView;
	/**
	 * Copy of the current user's row with the child flag forced on; null when the response has no
	 * row for this user.
	 */
	private VisitOrder selfOrder = null;
	//是否包含自己的记录
	private boolean hasSelfOrder = false;

	private LoadingDialog loadingDialog = null;
	/**
	 * Every parsed row in response order, including the user's own, handed to the adapter
	 * alongside the visible list.
	 */
	private List<VisitOrder> allOrders = new ArrayList<VisitOrder>();
	private TextView errorView;
	String userId;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.visitmanage_toplayout, null);
		// planActivity is already set here because onAttach runs before onCreateView.
		userId = UserCache.getUser(planActivity).getUserId();
		initViews(rootView);
		return rootView;
	}

	void initViews(View rootView) {
		orderListView = (ListView) rootView.findViewById(R.id.list);
		errorView = (TextView) rootView.findViewById(R.id.tv_error);
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VisitOrder item = (VisitOrder) orderAdapter.getItem(position);
				// isChild is true for subordinates and also for the user's own row, which
				// showOrders sets to true.
				if(item.isChild()){//下级记录，可查看之
					Intent intent = new Intent(planActivity, MyPlanRecordActivity.class);
					intent.putExtra("name", item.getUserName());
					intent.putExtra("userId", item.getUserId());
					startActivity(intent);
				}else{
					ToastUtil.showLongToastNoGravity(planActivity, "不是您的下级用户，无权限查看");
				}
			}
		});
	}

	public void onResume() {
		// A cached response longer than two characters is rendered without a request; "[]" is
		// exactly two characters, so an empty array or an unset value triggers a fresh load.
		if (planActivity.getFilterStatus() != null && planActivity.getFilterStatus().length() > 2) {
			showOrders(planActivity.getFilterStatus());
		} else {
			if (NetworkUtil.getInstance().checkNetworkOrToast(planActivity)) {
				// Scope 0 loads records for the user, optionally limited to the selected
				// department; any other scope loads by the user's own department.
				if (planActivity.getScope() == 0) {
					new UserOrdersLoadTask().execute(new String[0]);
				} else {
					new DepartOrdersLoadTask().execute(new String[0]);
				}
			} else {
				errorView.setText(R.string.net_error);
				errorView.setVisibility(View.VISIBLE);
				orderListView.setVisibility(View.GONE);
			}

		}
		super.onResume();
	}

	public void onAttach(Activity activity) {
		planActivity = (VisitPlanManageActivity) activity;
		super.onAttach(activity);
	}

	void showOrders(String json) {
		try {
			List<VisitOrder> orders = new ArrayList<VisitOrder>();

			JSONArray jsonArray = new JSONArray(json);
			// Cleared only after the string parses as an array; if a later item fails, allOrders
			// keeps the rows read so far while the visible list keeps its old contents.
			allOrders.clear();
			selfOrder = null;
			hasSelfOrder = false;

			for (int i = 0; i < jsonArray.length(); i++) {
				VisitOrder order = new VisitOrder();
				JSONObject item = jsonArray.getJSONObject(i);
				String id = item.getString("userId");

				String userName = item.getString("userName");
				boolean isChild = item.getBoolean("isChild");
				String num = item.getString("num");
				String minphoto = item.getString("minPhoto");
				order.setUserName(userName);
				order.setNum(num);
				order.setMinphoto(minphoto);
				order.setUserId(id);
				// The user's own row is always marked as a child so that tapping it opens their
				// own records.
				if (id != null && id.equals(userId)) {
					order.setChild(true);
				} else {
					order.setChild(isChild);
				}
				allOrders.add(order);
				// A row with a null userId ends up only in allOrders and is never shown.
				if (id != null && !id.equals(userId)) {
					order.setUserName(userName);
					order.setNum(num);
					order.setChild(isChild);
					order.setMinphoto(minphoto);
					order.setUserId(id);
					orders.add(order);
				} else if (id != null && id.equals(userId)) {
					hasSelfOrder = true;
					// If the user appears more than once, only the last occurrence is kept as
					// selfOrder.
					selfOrder = new VisitOrder();
					selfOrder.setUserName(userName);
					selfOrder.setNum(num);
					selfOrder.setChild(true);
					selfOrder.setMinphoto(minphoto);
					selfOrder.setUserId(id);
				}
			}

			visibleOrders.clear();
			visibleOrders.addAll(orders);
			if(selfOrder != null) {
				// For example, a response ordered [A, me, B] is shown as [me, A, B].
				visibleOrders.add(0, selfOrder);
			}

			// A new adapter is built on every call, so earlier rows are fully replaced rather than
			// merged.
			if (visibleOrders != null && visibleOrders.size() > 0) {
				orderAdapter = new VisitRankAdapter(planActivity, visibleOrders);
				orderAdapter.refresh(visibleOrders, hasSelfOrder,allOrders, userId);
				orderListView.setAdapter(orderAdapter);
				orderListView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
			} else {
				errorView.setText(R.string.load_no_data);
				errorView.setVisibility(View.VISIBLE);
				orderListView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class DepartOrdersLoadTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return requestDepartOrders((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onDepartOrdersLoaded((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Assigned to the shared field that onDepartOrdersLoaded later dismisses.
			loadingDialog = DialogManager.getInstance().showTipDialog(planActivity, "正在加载数据，请稍候...");
		}

		protected String requestDepartOrders(String... datas) {
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			String resp = null;
			try {
				// Department ranking: type "3" together with the user id and the activity's own
				// department id.
				nameValuePairs.add(new BasicNameValuePair("type", "3"));
				nameValuePairs.add(new BasicNameValuePair("userId", userId));
				nameValuePairs.add(new BasicNameValuePair("departId", planActivity.getOwnDepartId()));
				resp = ApiClient.postRequest(ApiUrls.visitRecordOrderByDepart, nameValuePairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resp;
		}

		protected void onDepartOrdersLoaded(String results) {
			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

			if (SessionManager.getInstance().handleResponseCode(planActivity, results)) {
				// Stored on the activity before rendering, so the next onResume shows it without
				// another request.
				planActivity.setFilterStatus(results);
				showOrders(results);
			}
		}
	}

	class UserOrdersLoadTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return requestUserOrders((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onUserOrdersLoaded((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = DialogManager.getInstance().showTipDialog(planActivity, "正在加载数据，请稍候...");
		}

		protected String requestUserOrders(String... datas) {
			String resp = null;
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			try {
				nameValuePairs.add(new BasicNameValuePair("type", "3"));
				nameValuePairs.add(new BasicNameValuePair("userId", userId));
				// The department filter is sent only when a department has been selected on the
				// activity.
				if (planActivity.getSelectedDepartId() != null) {
					nameValuePairs.add(new BasicNameValuePair("departId", planActivity.getSelectedDepartId()));
				}
				resp = ApiClient.postRequest(ApiUrls.visitRecordOrder, nameValuePairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resp;
		}

		protected void onUserOrdersLoaded(String results) {
			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
			if (SessionManager.getInstance().handleResponseCode(planActivity, results)) {
				// Caches the response the same way as the department task, so switching back to
				// this fragment reuses it.
				planActivity.setFilterStatus(results);
				showOrders(results);
			}
		}
	}
}
