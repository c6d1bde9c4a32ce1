/*
 * Shows approval or follow-up records for one Business passed as the "bean" extra. onCreate binds
 * the views, sets the list to pull-down refresh only, and starts a refresh at once. Each refresh
 * runs LoadFollowsTask with userId and the record's chanceId. The task parses the response as a
 * JSON array of BussinessFollow through Gson, then shows it in a new adapter or shows a message in
 * the error TextView. The same TextView reports a missing network.
 */
package com.zenmeza.cn.activity.business;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.BussinessFollowAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.BussinessFollow;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BussinessFollowActivity extends BaseActivity {

	@Bind(R.id.bussiness_follow)
	PullToRefreshListView bussinessFollow;
	@Bind(R.id.bussiness_follow_error)
	TextView bussinessFollowError;

	private Business business = null;

	private List<BussinessFollow> follows = new ArrayList<BussinessFollow>();
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bussiness_follow);
		// Must follow setContentView so the views exist, and must precede setupListView, which
		// uses bussinessFollow.
		ButterKnife.bind(this);
		initBackButton();
		business = (Business) getIntent().getSerializableExtra("bean");
		setupListView();
		// Runs after setupListView so that listView is assigned before a load can finish.
		setupRefresh();
	}

	private void setupRefresh() {
		bussinessFollow.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetworkUtil.getInstance().checkNetworkOrToast(
						BussinessFollowActivity.this)) {
					// Argument order matters: requestFollows reads userId as params[0] and the
					// chanceId as params[1].
					new LoadFollowsTask().execute(userId, business
							.getChanceId().toString());
				} else {
					bussinessFollowError.setVisibility(View.VISIBLE);
					bussinessFollowError.setText(R.string.net_error);
					bussinessFollow.setVisibility(View.GONE);
					bussinessFollow.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		// Starts the first load right after the listener is registered, so the screen fills
		// without a user pull.
		bussinessFollow.doPullRefreshing(true, 500);
	}

	private void setupListView() {
		bussinessFollow.setPullRefreshEnabled(true);
		bussinessFollow.setPullLoadEnabled(false);
		// No paging; onPullUpToRefresh is left empty.
		bussinessFollow.setScrollLoadEnabled(false);
		listView = bussinessFollow.getRefreshableView();
	}

	public class LoadFollowsTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			return requestFollows(params);
		}

		@Override
		protected void onPostExecute(String s) {
			handleResult(s);
		}

		protected String requestFollows(String... params) {
			return ApiRequests.queryChanceApprovals(params[0], params[1]);
		}

		protected void handleResult(String result) {
			// Called here because onPostExecute delegates all of its work to this method.
			super.onPostExecute(result);
			if (SessionManager.getInstance().handleResponseCode(
					context, result)) {
				// Replaces the follows field with the whole response parsed as a JSON array.
				follows = new Gson().fromJson(result,
						new TypeToken<List<BussinessFollow>>() {
						}.getType());
				// A null or empty result hides the list and shows a fixed message instead.
				if (follows == null || follows.size() <= 0) {
					bussinessFollow.setVisibility(View.GONE);
					bussinessFollowError.setVisibility(View.VISIBLE);
					bussinessFollowError.setText("暂无数据");
				} else {
					BussinessFollowAdapter adapter = new BussinessFollowAdapter(
							BussinessFollowActivity.this, follows);
					listView.setAdapter(adapter);
				}
			}
			// Completes the pull indicator whether or not the response was accepted.
			bussinessFollow.onPullDownRefreshComplete();
		}
	}
}
