/*
 * Shows the people who have not submitted a work report for the user, date range and sub-user flag
 * passed in the intent. initViews reads those extras into public fields and finds the error view,
 * then calls loadUsers. loadUsers starts an AsyncTask whose background step calls the API and
 * whose main-thread step parses a JSON array of users. The parsed list updates the title count and
 * either reveals the error view or installs a list adapter. Subclasses reuse this flow by
 * overriding loadUsers.
 */
package com.zenmeza.cn.analysischat;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.AnalysisPeopleAdapter;
import com.zenmeza.cn.base.BaseListActivity;
import com.zenmeza.cn.entity.AnalysisUser;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.ToastUtil;

import java.util.List;

/**
 * 未提交人数
 */
public class AnalysisUserActivity extends BaseListActivity{
	TextView errorView;
	public String targetUserId;
	public String startDate;
	public String endDate;
	public String containChild;
	@Override
	public BaseAdapter createAdapter() {
		// No adapter exists up front; showResult installs one on the list only once a non-empty
		// result is parsed.
		return null;
	}

	@Override
	public void initViews() {
		initBackButton();
		super.initViews();

		setTitleText("未提交人数(0)");
		Intent intent = getIntent();
		// Any extra the caller left out comes back null, and it is passed unchanged as one of the
		// four request parameters.
		targetUserId = intent.getStringExtra("userId");
		startDate = intent.getStringExtra("startDate");
		endDate = intent.getStringExtra("endDate");
		containChild = intent.getStringExtra("isContainChild");
		errorView = (TextView)findViewById(R.id.tv_error);

		// Called last so the four fields and errorView are set before the task reads them.
		loadUsers();

	}

	public void loadUsers() {
		new UserLoadTask().execute(targetUserId, startDate, endDate, containChild);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_partner;
	}

	class UserLoadTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("正在加载数据，请稍后...");
		}

		@Override
		protected String doInBackground(String... params) {
			return fetchData(params);
		}

		protected String fetchData(String...params){
			String result = null;
			try {
				// An exception leaves result null, and showResult then hands that null to
				// handleResponseCode.
				result = ApiRequests.queryUnsubmittedWorkReportStats(params[0],params[1],params[2],params[3]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		protected void showResult(String result){
			dismissProgressDialog();
			if(SessionManager.getInstance().handleResponseCode(AnalysisUserActivity.this,result)) {
				try {
					List<AnalysisUser> list = new Gson().fromJson(result, new TypeToken<List<AnalysisUser>>(){}.getType());
					setTitleText(String.format("未提交人数(%d)", list.size()));
					// An empty array reveals the error view and leaves the list as it was, while a
					// non-empty one replaces the list adapter.
					if(list!=null&&list.size()==0){
						errorView.setVisibility(View.VISIBLE);
					}else if(list!=null&&list.size()>0){
						AnalysisPeopleAdapter adapter = new AnalysisPeopleAdapter(AnalysisUserActivity.this,list);
						listview.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.showShortToastNoGravity(AnalysisUserActivity.this,"获取数据失败");
			}
		}
	}
}
