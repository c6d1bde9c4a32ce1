/*
 * Shows a ranking of visit orders per user, with the current user's own entry pinned first. On
 * resume it reuses JSON cached in the activity's filter category, or fetches fresh data. When the
 * activity's scope is 0 it runs LoadDepartOrdersTask against visitRecordOrder; otherwise it runs
 * LoadVisitOrdersTask against visitRecordOrderByDepart with the user's own department. Both tasks
 * cache an accepted response on the activity and pass it to parseOrders, which builds the
 * displayed list and the full list for VisitRankAdapter. Tapping a row opens MyPlanRecordActivity
 * only for entries flagged as child.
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class VisitPlanFragment extends Fragment{
	/**
	 * Set in onAttach; onCreateView already depends on it to read the cached user.
	 */
	private VisitPlanManageActivity activity = null;
	ListView listView;
	private TextView errorText;
	/**
	 * Displayed rows: the self entry, if present, at index 0, followed by the other users in
	 * response order.
	 */
	private List<VisitOrder> orders = new ArrayList<VisitOrder>();
	private VisitRankAdapter adapter = null;
	String userId;
	View rootView = null;
	private VisitOrder selfOrder = null;
	private LoadingDialog loadingDialog = null;
	private boolean hasSelfOrder = false;
	/**
	 * Every parsed entry in response order, including the self entry, passed to the adapter
	 * alongside orders.
	 */
	private List<VisitOrder> allOrders = new ArrayList<VisitOrder>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.visitmanage_toplayout, null);
		// Identifies which response entry is the current user's own row.
		userId = UserCache.getUser(activity).getUserId();
		initView(rootView);
		return rootView;
	}

	void initView(View view) {
		listView = (ListView) view.findViewById(R.id.list);
		errorText = (TextView) view.findViewById(R.id.tv_error);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Read from the adapter so the position matches the self-first ordering of orders.
				VisitOrder toUser = (VisitOrder) adapter.getItem(position);
				// The self row always has isChild set to true, so users can open their own record.
				if(toUser.isChild()){
					Intent intent = new Intent(activity, MyPlanRecordActivity.class);
					intent.putExtra("name", toUser.getUserName());
					intent.putExtra("userId", toUser.getUserId());
					startActivity(intent);
				}else{
					ToastUtil.showLongToastNoGravity(activity, "不是您的下级用户，无权限查看");
				}
			}
		});

	}

	@Override
	public void onResume() {
		// Cached JSON longer than two characters is reused; an empty array "[]" has length 2, so
		// it triggers a fresh fetch.
		if (activity.getFilterCategory() != null
				&& activity.getFilterCategory().length() > 2) {
			parseOrders(activity.getFilterCategory());
		} else {
			if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
				if(activity.getScope() == 0){
					new LoadDepartOrdersTask().execute();
				}else{
					new LoadVisitOrdersTask().execute();
				}
			} else {
				errorText.setText(R.string.net_error);
				errorText.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = (VisitPlanManageActivity) activity;
		super.onAttach(activity);
	}

	void parseOrders(String response) {
		try {
			// State is reset on every parse, so repeated onResume calls rebuild the lists instead
			// of accumulating.
			allOrders.clear();
			selfOrder = null;
			hasSelfOrder = false;
			List<VisitOrder> children = new ArrayList<VisitOrder>();
			JSONArray orderArray = new JSONArray(response);
			for (int i = 0; i < orderArray.length(); i++) {
				VisitOrder order = new VisitOrder();
				JSONObject jsonObject = orderArray.getJSONObject(i);
				String chuserId = jsonObject.getString("userId");
				String userName = jsonObject.getString("userName");
				// A missing key throws here, aborting the parse into the catch below and leaving
				// the views as they were.
				boolean isChild = jsonObject.getBoolean("isChild");
				String num = jsonObject.getString("num");
				String minPhoto = jsonObject.getString("minPhoto");
				
				order.setUserName(userName);
				order.setNum(num);
				order.setMinphoto(minPhoto);
				order.setUserId(chuserId);
				// In allOrders the self entry is forced to isChild true regardless of the server
				// flag.
				if(chuserId!=null&&chuserId.equals(userId)){
					order.setChild(true);
				}else{
					order.setChild(isChild);
				}
				allOrders.add(order);
				
				// Other users go to children; this is the same object already added to allOrders,
				// so both lists share it.
				if (chuserId!= null && !chuserId.equals(userId)) {
					order.setUserName(userName);
					order.setNum(num);
					order.setChild(isChild);
					order.setMinphoto(minPhoto);
					order.setUserId(chuserId);
					children.add(order);
				} else if(chuserId!= null && chuserId.equals(userId)){
					hasSelfOrder = true;
					// The self row is a separate object, so allOrders and orders hold different
					// instances for it.
					selfOrder = new VisitOrder();
					selfOrder.setUserName(userName);
					selfOrder.setNum(num);
					selfOrder.setChild(true);
					selfOrder.setMinphoto(minPhoto);
					selfOrder.setUserId(chuserId);
				}
			}
			orders.clear();
			orders.addAll(children);

			if (selfOrder != null) {
				// E.g. response [A, self, B] gives orders [self, A, B] while allOrders stays [A,
				// self, B].
				orders.add(0, selfOrder);
			}

			if (orders != null && orders.size() > 0) {
				// A new adapter is built on every parse rather than notifying the old one.
				adapter = new VisitRankAdapter(activity, orders);
				adapter.refresh(orders, hasSelfOrder, allOrders,userId);
				listView.setAdapter(adapter);
				listView.setVisibility(View.VISIBLE);
				errorText.setVisibility(View.GONE);
			} else {
				// No entries at all shows the no-data message instead of the list.
				errorText.setText(R.string.load_no_data);
				errorText.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class LoadVisitOrdersTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return fetchOrders(params);
		}

		@Override
		protected void onPostExecute(String response) {
			onOrdersFetched(response);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = DialogManager.getInstance().showTipDialog(activity,
					"正在加载数据，请稍候...");
		}

		protected String fetchOrders(String... params) {

			// Stays null if the request throws; handleResponseCode then receives null.
			String result = null;
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			try {
				paramList.add(new BasicNameValuePair("type", "2"));
				paramList.add(new BasicNameValuePair("userId", userId));
				paramList.add(new BasicNameValuePair("departId", activity.getOwnDepartId()));
				result = ApiClient.postRequest(ApiUrls.visitRecordOrderByDepart,
						paramList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onOrdersFetched(String response) {
			// Dismissed before the response is checked, so a rejected response still closes it.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			if (SessionManager.getInstance().handleResponseCode(activity, response)) {
				// Caching the response lets the next onResume redraw from it without another
				// request.
				activity.setFilterCategory(response);
				parseOrders(response);
			}

		}
	}
	
	class LoadDepartOrdersTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return fetchDepartOrders(params);
		}

		@Override
		protected void onPostExecute(String response) {
			onDepartOrdersFetched(response);
		}

		protected String fetchDepartOrders(String... params) {

			String result = null;
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			try {
				paramList.add(new BasicNameValuePair("type", "2"));
				paramList.add(new BasicNameValuePair("userId", userId));
				// departId is sent only when a department has been selected; otherwise the request
				// carries just type and userId.
				if(activity.getSelectedDepartId()!=null){
					paramList.add(new BasicNameValuePair("departId", activity.getSelectedDepartId()));
				}
				result = ApiClient.postRequest(ApiUrls.visitRecordOrder,
						paramList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Unlike LoadVisitOrdersTask, this task shows no loading dialog.
		 */
		protected void onDepartOrdersFetched(String response) {
			if (SessionManager.getInstance().handleResponseCode(activity, response)) {
				activity.setFilterCategory(response);
				parseOrders(response);
			}

		}
	}
}
