/*
 * Shows one customer's exhibit-check form records for a follow-up date and opens a record's detail
 * on tap. A pull-down refresh, started automatically once the listeners are set, runs
 * FormLoadTask. Its background step posts custId, dateStr and userId to the server and parses the
 * JSON array with parseForms. Its main-thread step, showForms, copies the result into the forms
 * field that backs the adapter. parseForms reports a rejected response through serverError, which
 * showForms reads to pick the empty-state message.
 */
package com.zenmeza.cn.activity.custom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ExbiCheckHistoryAdapter2;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.entity.FormFieMessage;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * 展陈设备客户列表
 */
public class ExhibitCustomListActivity extends BaseActivity {

	/**
	 * Each refresh path calls onPullDownRefreshComplete on this view to end the header refresh,
	 * including the path where no request is sent.
	 */
	private PullToRefreshListView pullListView; // 列表
	private ListView listView;
	private ExbiCheckHistoryAdapter2 adapter = null;

	private String customId; // 客户Id
	private String outTime; // 随访时间

	private LinearLayout errorLayout;
	private TextView errorTextView;

	/**
	 * Backs the adapter by reference: showForms changes this same list and then calls
	 * notifyDataSetChanged, so the field must not be reassigned once the adapter exists.
	 */
	private List<FormFieMessage> forms = null;
	/**
	 * Only ever set to true in this class, so showForms clears the list before each load instead
	 * of appending to it.
	 */
	private boolean isRefresh = true;
	private boolean serverError = false; // set by parseForms, read in showForms

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_exhibit_check);
		initBackButton();
		forms = new ArrayList<FormFieMessage>();
		// Both extras come from the launching intent and are null if absent; they are sent
		// unchanged as custId and dateStr.
		customId = getIntent().getStringExtra("customId");
		outTime = getIntent().getStringExtra("outTime");
		initViews();
		initListeners();
	}

	private void initViews() {
		errorLayout = (LinearLayout) findViewById(R.id.history_exhibit_error_layout);
		errorTextView = (TextView) findViewById(R.id.history_exhibit_error_tv);

		pullListView = (PullToRefreshListView) findViewById(R.id.history_exhibit_content_lv);
		pullListView.setPullRefreshEnabled(true);
		pullListView.setPullLoadEnabled(false);
		pullListView.setScrollLoadEnabled(false);
		listView = pullListView.getRefreshableView();
	}

	private void initListeners() {
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without a network no task is started, so this branch shows net_error and ends
				// the header refresh itself.
				if (NetworkUtil.getInstance().checkNetworkOrToast(ExhibitCustomListActivity.this)) {
					isRefresh = true;
					new FormLoadTask().execute();
				} else {
					pullListView.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					errorTextView.setText(R.string.net_error);
					pullListView.onPullDownRefreshComplete();// 刷新结束--header
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

		});

		// Passes the tapped record's form definition id, user id and creation time, plus this
		// screen's customer id, to the detail screen.
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(ExhibitCustomListActivity.this,
						ExhibitCustomDetailActivity.class);
				Bundle bm = new Bundle();
				FormFieMessage item = (FormFieMessage) adapter.getItem(arg2);
				bm.putString("formDefId", item.getFormDefId());
				bm.putString("custId", customId);
				bm.putString("userId", item.getUserId());
				bm.putString("createTime", item.getCreateTime());
				intent.putExtras(bm);
				startActivity(intent);
			}
		});

		// 自动刷新
		pullListView.doPullRefreshing(true, 500);
	}

	/**
	 * Runs the request off the main thread and hands the parsed list back to showForms on the main
	 * thread, where the views may be changed.
	 */
	class FormLoadTask extends AsyncTask<String, Void, List<FormFieMessage>> {
		@Override
		protected List<FormFieMessage> doInBackground(String... params) {
			return requestForms(params);
		}

		@Override
		protected void onPostExecute(List<FormFieMessage> result) {
			showForms(result);
		}

		protected List<FormFieMessage> requestForms(String... params) {
			List<NameValuePair> nameValuePairList = new ArrayList<>();
			nameValuePairList.add(new BasicNameValuePair("custId", customId));
			nameValuePairList.add(new BasicNameValuePair("dateStr", outTime));
			// The user id is read from the launching intent on every request rather than kept in a
			// field.
			nameValuePairList.add(new BasicNameValuePair("userId", getIntent()
					.getStringExtra("userId")));
			String result = ApiClient.postRequest(
					ApiUrls.visitSummaryExhibitView, nameValuePairList);
			// parseForms never returns null; a rejected or malformed response yields an empty or
			// partial list.
			List<FormFieMessage> list = parseForms(result);
			return list;
		}

		protected void showForms(List<FormFieMessage> list) {
			try {
				if (isRefresh) {
					forms.clear();
				}
				forms.addAll(list);

				// The adapter is created on the first result and reused afterwards; it holds the
				// forms field itself, so later loads only need notifyDataSetChanged.
				if (adapter == null) {
					adapter = new ExbiCheckHistoryAdapter2(ExhibitCustomListActivity.this, forms);
					listView.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs even if filling the list throws. An empty list shows connect_server_error
				// when parseForms flagged a rejected response, and load_no_data otherwise,
				// including after a parse failure.
				if (forms.size() == 0) {
					pullListView.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					errorTextView.setText(serverError ? R.string.connect_server_error
							: R.string.load_no_data);
				} else {
					pullListView.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
				}

				// The title carries the row count, so three records give 历史巡店检查(3).
				setTitleText("历史巡店检查" + "(" + forms.size() + ")");
				pullListView.onPullDownRefreshComplete();// 刷新结束--header
				pullListView.onPullUpRefreshComplete();// 刷新结束--footer
				updateRefreshTime();
			}
		}
	}

	/**
	 * The local list shadows the forms field and only showForms copies it into the field.
	 * serverError is reset first so an earlier failure does not carry over.
	 */
	private List<FormFieMessage> parseForms(String result) {
		List<FormFieMessage> forms = new ArrayList<FormFieMessage>();
		serverError = false;
		try {
			// Only a response that handleResponseCode accepts is parsed as a JSON array.
			if (SessionManager.getInstance().handleResponseCode(this, result)) {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					FormFieMessage item = new FormFieMessage();
					// getString throws when a key is missing; the catch then returns the items
					// parsed before the bad element, so a failure at index 2 keeps items 0 and 1.
					item.setBusinessId(array.getJSONObject(i).getString("businessId"));
					item.setBusinessIds(array.getJSONObject(i).getString("businessIds"));
					item.setBusinessObject(array.getJSONObject(i).getString("businessObject"));
					item.setBusinessType(array.getJSONObject(i).getString("businessType"));
					item.setCompId(array.getJSONObject(i).getString("compId"));
					item.setCreateTime(array.getJSONObject(i).getString("createTime"));
					item.setFormDefId(array.getJSONObject(i).getString("formDefId"));
					item.setUserId(array.getJSONObject(i).getString("userId"));
					item.setFormInstId(array.getJSONObject(i).getString("formInstId"));
					item.setParamBusinessIdLikeL(array.getJSONObject(i).getString("paramBusinessIdLikeL"));
					item.setParamBusinessIdLikeR(array.getJSONObject(i).getString("paramBusinessIdLikeR"));
					item.setUserName(array.getJSONObject(i).getString("userName"));
					forms.add(item);
				}
			} else {
				// Views are updated later on the main thread by showForms.
				serverError = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return forms;
	}

	@SuppressLint("SimpleDateFormat")
	private void updateRefreshTime() {
		String str = "MM-dd HH:mm";
		SimpleDateFormat s = new SimpleDateFormat(str);
		String date = s.format(new Date(System.currentTimeMillis()));
		pullListView.setLastUpdatedLabel(date);
	}

}
