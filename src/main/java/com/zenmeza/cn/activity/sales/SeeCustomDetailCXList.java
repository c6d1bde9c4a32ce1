/*
 * Shows the promotions recorded for one customer visit. On create it reads the customer id and
 * visit time from the launching intent, and if the network is available an AsyncTask posts them,
 * with the user id, to the visit-summary promotion endpoint. The JSON array reply becomes
 * ActivityCX objects in activityList, which the adapter wraps, so clearing and refilling that list
 * and then calling notifyDataSetChanged refreshes the rows. Tapping a row opens
 * HistoryVisitDetailActivity with that promotion's id. initViews must run before the task starts,
 * because parseResult uses the views and the adapter.
 */
package com.zenmeza.cn.activity.sales;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.HistoryOrderAdapter2;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.ActivityCX;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SeeCustomDetailCXList extends BaseActivity {

	ListView listView;
	HistoryOrderAdapter2 adapter = null;
	// 活动列表
	private List<ActivityCX> activityList = new ArrayList<ActivityCX>();

	/**
	 * Created in onPreExecute on the UI thread and dismissed at the start of parseResult.
	 */
	private LoadingDialog loadingDialog = null;
	TextView hintView;

	// 客户id
	String customId;
	// 受访时间
	String outTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seecustom_detail_cxlist);

		initBackButton();

		initViews();

		// load promotion list from server
		if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			// The task only starts when the network check passes; otherwise the list stays empty
			// and no hint text is set.
			new LoadCustomPromotionTask().execute();
		}
	}

	void initViews() {
		Intent intent = getIntent();
		// If these extras are absent the fields stay null and are passed as they are into the
		// request parameters.
		customId = intent.getStringExtra("customId");
		outTime = intent.getStringExtra("outTime");
		hintView = (TextView) findViewById(R.id.nodata_hint);
		setTitleText("促销列表");
		listView = (ListView) findViewById(R.id.lv_order_list);
		// The adapter is given activityList itself, so later changes to that list appear once
		// notifyDataSetChanged is called.
		adapter = new HistoryOrderAdapter2(this, activityList);
		listView.setAdapter(adapter);

		//listView单个item 点击详情
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int arg2, long arg3) {
				// The size check ignores taps while the list is empty, for example before the
				// first load finishes.
				if (null != activityList && activityList.size() > 0) {
					ActivityCX activity = (ActivityCX) adapter.getItem(arg2);
					if (null != activity) {
						String activityId = activity.getPromoteId();
						Intent intent = new Intent(SeeCustomDetailCXList.this, HistoryVisitDetailActivity.class);
						intent.putExtra("id", activityId);
						startActivity(intent);
					}
				}
			}
		});

	}


	private class LoadCustomPromotionTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return requestData(params);
		}

		@Override
		protected void onPostExecute(String result) {
			parseResult(result);
		}

		/**
		 * Runs on a worker thread. Any exception is printed and null is returned, and parseResult
		 * then passes that null to handleResponseCode.
		 */
		protected String requestData(String... params) {
			String str = null;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// 给服务器传的参数
				nameValuePairs.add(new BasicNameValuePair("custId", customId));
				nameValuePairs.add(new BasicNameValuePair("dateStr", outTime));
				//用户id
				String userId = getIntent().getStringExtra("userId");
				nameValuePairs.add(new BasicNameValuePair("userId", userId));
				str = ApiClient.postRequest(ApiUrls.visitSummaryPromoteList, nameValuePairs);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return str;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showDialog(
					SeeCustomDetailCXList.this);
		}

		/**
		 * Runs on the UI thread with the reply text from requestData.
		 */
		protected void parseResult(String res) {

			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// Clearing first means the list is rebuilt from this reply alone.
			activityList.clear();
			try {
				// The reply is parsed as a JSON array only when handleResponseCode accepts it;
				// otherwise the list is hidden and the server timeout hint is shown.
				if (SessionManager.getInstance().handleResponseCode(SeeCustomDetailCXList.this, res)) {
					JSONArray array = new JSONArray(res);

					if (array.length() == 0) {
						listView.setVisibility(View.GONE);
						hintView.setVisibility(View.VISIBLE);
						hintView.setText("暂无促销列表");
					} else {
						JSONObject object = null;
						ActivityCX actObj = null;
						// getString throws if a key is missing. That jumps to the catch, leaving
						// earlier elements in the list and skipping the view updates below.
						for (int i = 0; i < array.length(); i++) {
							actObj = new ActivityCX();
							object = array.getJSONObject(i);
							actObj.setCreateTime(object.getString("createTime"));
							actObj.setStartTime(object.getString("startTime"));
							actObj.setEndTime(object.getString("endTime"));
							actObj.setPromoteId(object.getString("promoteId"));
							actObj.setPromoteNo(object.getString("promoteNo"));
							actObj.setExecState(object.getString("execState"));
							actObj.setExecStateDisplay(object.getString("execStateDisplay"));
							actObj.setState(object.getString("state"));
							actObj.setStateDisplay(object.getString("stateDisplay"));
							actObj.setClose(object.getString("close"));
							actObj.setCloseStateDisplay(object.getString("closeStateDisplay"));
							activityList.add(actObj);
						}
						listView.setVisibility(View.VISIBLE);
						hintView.setVisibility(View.GONE);
						// The title shows the count; for example, three promotions give "促销列表(3)".
						setTitleText("促销列表("+ activityList.size() +")");
						adapter.notifyDataSetChanged();
					}
				} else {
					listView.setVisibility(View.GONE);
					hintView.setVisibility(View.VISIBLE);
					hintView.setText(R.string.connect_server_out_time);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
