/*
 * Loads and lists the people who have not signed in for attendance, reusing the parent's screen,
 * intent parameters, list and error view. The parent initViews reads the extras and then calls
 * loadUsers. That call reaches this override, so the attendance query replaces the work-report
 * query.
 */
package com.zenmeza.cn.analysischat;

import android.os.AsyncTask;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.adapter.AnalysisPeopleAdapter;
import com.zenmeza.cn.entity.AnalysisUser;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.ToastUtil;

import java.util.List;

/**
 * 未签到人
 */
public class AnalysisSignAddUserActivity extends AnalysisUserActivity{
	@Override
	public void initViews() {
		super.initViews();
		// This runs after the parent has already started the load. The task's result arrives on
		// the main thread later, so the count set in showResult replaces this placeholder title.
		setTitleText("未签到人数(0)");
	}

	@Override
	public void loadUsers(){
		// The four fields are already filled from the intent, because the parent initViews reads
		// them before it calls this override.
		new SignUserLoadTask().execute(targetUserId, startDate, endDate, containChild);
	}

	class SignUserLoadTask extends AsyncTask<String, Void, String>{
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
				result = ApiRequests.queryUnsubmittedAttendStats(params[0],params[1],params[2],params[3]);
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
			// When handleResponseCode rejects the result, including the null that fetchData
			// returns after an exception, only a failure toast is shown.
			if(SessionManager.getInstance().handleResponseCode(AnalysisSignAddUserActivity.this,result)) {
				try {
					List<AnalysisUser> list = new Gson().fromJson(result, new TypeToken<List<AnalysisUser>>(){}.getType());
					setTitleText(String.format("未签到人数(%d)",list.size()));
					if(list!=null&&list.size()==0){
						errorView.setVisibility(View.VISIBLE);
					}else if(list!=null&&list.size()>0){
						AnalysisPeopleAdapter adapter = new AnalysisPeopleAdapter(AnalysisSignAddUserActivity.this,list);
						listview.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.showShortToastNoGravity(AnalysisSignAddUserActivity.this,"获取数据失败");
			}
		}
	}
}
