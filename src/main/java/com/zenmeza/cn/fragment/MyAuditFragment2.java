/*
 * Shows the current user's approval tips as a paged list and keeps the hosting activity's two
 * unread counters in step with it. Every load goes through AuditLoadTask, which sends the request
 * off the main thread and then parses the JSON into string maps. Those maps are appended to
 * auditItems, or replace it on refresh, and auditItems is the list the adapter shows. A load
 * starts from loadData, from EventBus events, and from onResume while the audit check flag in
 * preferences is 0. Tapping a row opens a detail screen chosen by relationType, marks the row read
 * locally with state "2", and hands the ids to RequestTask.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.zenmeza.cn.activity.home.MyAuditActivity;
import com.zenmeza.cn.activity.order.NewAgreementDetailActivity;
import com.zenmeza.cn.activity.order.OrderNoApproveActivity;
import com.zenmeza.cn.activity.sales.NewSalesDetailActivity;
import com.zenmeza.cn.adapter.MyAuditAdapter;
import com.zenmeza.cn.base.BaseListFragment;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.AgreementBean;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.RequestTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/*
 * 我的审批 页面由Activity 和Fragment组成
 */
public class MyAuditFragment2 extends BaseListFragment {
	/**
	 * Assigned in onAttach by a cast, so a host that is not a MyAuditActivity makes onAttach throw
	 * ClassCastException.
	 */
	MyAuditActivity auditActivity;

	@Override
	public void onClick(View view) {
		
	}

	MyAuditAdapter auditAdapter;
	/**
	 * Created in onCreateView and handed to the adapter by reference, so click positions index
	 * this list directly and changes to it show after notifyDataSetChanged.
	 */
	List<Map<String, String>> auditItems = null;
	/**
	 * Holds only the records parsed from the latest response; rebuilt on each successful parse
	 * before being merged into auditItems.
	 */
	List<Map<String, String>> pageRecords;
	/**
	 * Both counts keep the strings from the last response; submitAuditCount is also decremented
	 * locally when an unread row is tapped.
	 */
	String auditCount;
	String submitAuditCount;
	/**
	 * While true, a parse calls setUnreadCounts instead of updateUnreadCount and row taps leave
	 * the counter alone; the first successful parse clears it and onResume sets it again.
	 */
	boolean firstLoad=true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		auditItems = new ArrayList<Map<String, String>>();
		// Registration here pairs with unregistration in onDestroy, so events can still start
		// loads between onDestroyView and onDestroy.
		EventBus.getDefault().register(this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		auditActivity = (MyAuditActivity) activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onDestroyView() {
    	super.onDestroyView();
    	ButterKnife.unbind(this);
    }	
	
	// 接收eventBus发送的消息
	public void onEventMainThread(StageStatistic event) {
		// Only counts 36 and 37 trigger a reload; every other value is ignored.
		switch (event.getCount()){
		case 36:
		case 37:
			new AuditLoadTask().execute();
			break;		
		}
	}
	
	// 接收eventBus发送的消息
	public void onEventMainThread(AgreementBean event) {
		new AuditLoadTask().execute();
	}
	
	@Override
	public void loadData() {
		new AuditLoadTask().execute();
	}	

	/**
	 * ListView单个Item点击事件
	 */
	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				// Setting the flag to 1 keeps onResume from reloading the list when the user comes
				// back from the detail screen.
				AppPrefs.saveLongValue(auditActivity, AppConstants.MY_AUDIT_CHECK_KEY, 1);
				String type = auditItems.get(position).get("relationType");
				String relationId =  auditItems.get(position).get("relationId");
				// Types "1"/"2" open the order screen, "3"/"4" the sales screen under the "PID"
				// key, and "11"/"12" the agreement screen; a null or other type opens nothing, but
				// the row is still marked read below.
				if (type != null) {
					if (type.equals("1") || type.equals("2")) {
						intent = new Intent(auditActivity,
								OrderNoApproveActivity.class);
						intent.putExtra("orderId", relationId);
						startActivity(intent);
					}else if(type.equals("3") || type.equals("4")){
						intent = new Intent(auditActivity, NewSalesDetailActivity.class);
						intent.putExtra("PID", relationId);
						startActivity(intent);
					}else if("11".equals(type)||"12".equals(type)){
						intent = new Intent(auditActivity, NewAgreementDetailActivity.class);
						intent.putExtra("orderId", relationId);
						startActivity(intent);
					}
				}
				// Only unread rows (state "1") after the first load lower the counter, and a count
				// of "0" is never lowered, e.g. "3" becomes "2" while "0" stays "0".
				if ("1".equals(auditItems.get(position).get("state")) && !firstLoad) {
					if(!submitAuditCount.equals("0")){
						submitAuditCount = String.valueOf(Integer.valueOf(submitAuditCount)-1);
					}
					auditActivity.updateUnreadCount(auditCount,submitAuditCount);
				}
				
				// The row is copied into a new map with state "2" and put back at the same
				// position, so the adapter keeps the same list object and redraws the row as read.
				Map<String, String> tempMap = new HashMap<String, String>();
				tempMap.put("createTime", auditItems.get(position).get(
						"createTime"));
				tempMap.put("createUser", auditItems.get(position).get(
						"createUser"));
				tempMap.put("createUserName", auditItems.get(position).get(
						"createUserName"));
				tempMap.put("minphoto", auditItems.get(position).get("minphoto"));
				tempMap.put("receiveUser", auditItems.get(position).get(
						"receiveUser"));
				tempMap.put("relationId", auditItems.get(position).get(
						"relationId"));
				tempMap.put("relationType", auditItems.get(position).get(
						"relationType"));
				// 把已读状态 设为2
				tempMap.put("state", "2");
				tempMap.put("tipsId", auditItems.get(position).get("tipsId"));
				tempMap.put("title", auditItems.get(position).get("title"));
				tempMap.put("auditState",
						auditItems.get(position).get("auditState"));
				auditItems.set(position, tempMap);
				auditAdapter.notifyDataSetChanged();
				// 把已读状态改为2 （已读状态）
				new RequestTask().execute(localUserId, relationId, type);
			}
		};
		return itemClickListener;
	}	

	@Override
	public void onResume() {
		super.onResume();
		// A zero flag means no row has been opened since the flag was last cleared; resetting
		// firstLoad makes this reload set the badges rather than update them.
		if (AppPrefs.getLongValue(auditActivity, AppConstants.MY_AUDIT_CHECK_KEY) == 0L) {
			firstLoad = true;
			new AuditLoadTask().execute();
		}
	}

	public class AuditLoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return fetchAuditList(params);
		}

		@Override
		protected void onPostExecute(String result) {
			parseAuditList(result);
		}

		protected String fetchAuditList(String... params) {
			// A refresh asks for page 0; otherwise the page is size / pageSize + 1, e.g. 20 items
			// with a pageSize of 10 asks for page 3.
			int pageNo = isRefresh ? 0 : auditItems.size() / pageSize + 1;  
			return ApiRequests.queryTypeRecords(localUserId, pageNo,
					"2");
		}

		protected void parseAuditList(String result) {
			try {
				// When the response code check fails nothing is parsed or changed, but the finally
				// block still stops the refresh.
				if (SessionManager.getInstance().handleResponseCode(
						auditActivity, result)) {
					pageRecords = new ArrayList<Map<String, String>>();
					JSONObject jsonObject = new JSONObject(result);
					// A missing key makes getString throw JSONException, and the catch then skips
					// the rest, so the list and counts from earlier loads remain.
					auditCount = jsonObject.getString("myAuditCount").toString();
					submitAuditCount =  jsonObject.getString("mySumitAuditCount").toString();
					
					if(!firstLoad){
						auditActivity.updateUnreadCount(auditCount,submitAuditCount);
					}else {
						firstLoad=false;
						//设置未读标记
						auditActivity.setUnreadCounts(auditCount,submitAuditCount);	
					}
					
					JSONObject pagerRecord = new JSONObject(
							jsonObject.getString("pager"));
					JSONArray pageRecordsList = new JSONArray(pagerRecord
							.getString("records"));
					// Each record must carry all eleven keys; one missing key throws before
					// addAll, so the whole page is dropped rather than part of it.
					if (pageRecordsList.length() != 0) {
						for (int i = 0; i < pageRecordsList.length(); i++) {
							JSONObject jsonObject2 = pageRecordsList
									.getJSONObject(i);
							Map<String, String> tempMap = new HashMap<String, String>();
							tempMap.put("createTime",
									jsonObject2.getString("createTime"));
							tempMap.put("createUser",
									jsonObject2.getString("createUser"));
							tempMap.put("createUserName",
									jsonObject2.getString("createUserName"));
							tempMap.put("minphoto",
									jsonObject2.getString("minphoto"));
							tempMap.put("receiveUser",
									jsonObject2.getString("receiveUser"));
							tempMap.put("relationId",
									jsonObject2.getString("relationId"));
							tempMap.put("relationType",
									jsonObject2.getString("relationType"));
							tempMap.put("state", jsonObject2.getString("state"));
							tempMap.put("tipsId", jsonObject2.getString("tipsId"));
							tempMap.put("title", jsonObject2.getString("title"));
							tempMap.put("auditState",
									jsonObject2.getString("auditState"));
							pageRecords.add(tempMap);
						}
					}

					// A page shorter than pageSize ends paging; a full page leaves hasMoreData as
					// it was.
					if (pageRecords.size() < pageSize) {
						hasMoreData = false;
					}

					// Clearing only after a successful parse means a failed refresh keeps the rows
					// already shown.
					if (isRefresh) {
						auditItems.clear();
					}

					auditItems.addAll(pageRecords);

					// The adapter is made once over auditItems itself; later loads only notify it.
					if (auditAdapter == null) {
						auditAdapter = new MyAuditAdapter(auditActivity,
								auditItems);
						listView.setAdapter(auditAdapter);
					} else {
						auditAdapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs even after a failure; here a refresh stores page 1 (0 / 10 + 1), while 25
				// items stores 25 / 10 + 1 = 3.
				int pageNo = (isRefresh ? 0 : auditItems.size()) / pageSize + 1; 
				AppPrefs.saveLongValue(mContext, AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(mContext, AppConstants.LIST_COUNT_KEY, auditItems.size());
				stopRefreshing();
			}
		}
	}

}
