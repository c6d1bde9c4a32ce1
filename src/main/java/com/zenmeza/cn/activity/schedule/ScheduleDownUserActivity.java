/*
 * Lists the current user's subordinates in one of two modes, chosen by the nameFlag intent extra:
 * sign-in mode calls queryAttendChildUsers and shows the department entry, and schedule mode calls
 * queryScheduleChildUsers. onCreate binds views, reads the flag and then calls initViews.
 * initViews checks the network and starts the matching AsyncTask. On the main thread the task
 * refills the shared users list, notifies the adapter and puts the total in the title. Row taps
 * use the same flag to choose between the sign-in history screen and the schedule screen for the
 * tapped subordinate.
 */
package com.zenmeza.cn.activity.schedule;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.HistoryAttendsignList;
import com.zenmeza.cn.adapter.ScheduleDownUserAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.ScheduleDownUser;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ScheduleDownUserActivity extends BaseActivity {
	TextView titleView;
	@Bind(R.id.depart_select_layout)
	RelativeLayout departSelectLayout;

	ListView listView;
	/**
	 * Only the tasks fill this list: they clear it, refill it in place, then call
	 * notifyDataSetChanged on the adapter built over it, and row taps read items back through that
	 * adapter.
	 */
	List<ScheduleDownUser> users = new ArrayList<ScheduleDownUser>();

	ScheduleDownUserAdapter adapter = null;
	SideBar sideBar = null;

	/* "1" 时显示下属签到，否则显示下属日程 */
	private String nameFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_scheduledownuser_activity);
		// Must run after setContentView so the layout exists to bind from, and before initViews,
		// which changes the visibility of departSelectLayout.
		ButterKnife.bind(this);
		initBackButton();

		// Read before initViews because that method picks the title, the request and the
		// department entry from it.
		nameFlag = getIntent().getStringExtra("nameFlag");

		initViews();
	}

	private void initViews() {

		titleView = (TextView) findViewById(R.id.user_title_tv);
		listView = (ListView) findViewById(R.id.contact_select_lv);
		titleView.setVisibility(View.VISIBLE);
		adapter = new ScheduleDownUserAdapter(this, users);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());

		sideBar = (SideBar) findViewById(R.id.contact_select_sideBar);
		sideBar.setVisibility(View.GONE);
		// Only the exact string "1" selects the sign-in branch; null, empty or any other value
		// falls to the schedule branch.
		if (!"".equals(nameFlag) && nameFlag != null
				&& "1".equals(nameFlag)) {
			setTitleText("我的下属签到");
			titleView.setText("我所有下属近30天内的签到");
			departSelectLayout.setVisibility(View.VISIBLE);
			// 请求数据
			// 判断是否有网络
			if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
				new SubScheduleTask().execute();
			} else {
				// With no network no task starts, so no loading dialog appears; the list and side
				// bar are hidden and nodata_hint shows the network error text instead.
				listView.setVisibility(View.GONE);
				sideBar.setVisibility(View.GONE);
				TextView tv = (TextView) findViewById(R.id.nodata_hint);
				tv.setText(R.string.net_error);
				findViewById(R.id.nodata_hint).setVisibility(View.VISIBLE);
			}
		} else {
			setTitleText("我的下属日程");
			titleView.setText("我所有下属近30天内的日程");
			// 判断是否有网络
			if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
				new SubDiaryTask().execute();
			} else {
				listView.setVisibility(View.GONE);
				sideBar.setVisibility(View.GONE);
				TextView tv = (TextView) findViewById(R.id.nodata_hint);
				tv.setText(R.string.net_error);
				findViewById(R.id.nodata_hint).setVisibility(View.VISIBLE);
			}
		}
	}

	private class SubScheduleTask extends
			AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			return ApiRequests.queryAttendChildUsers(userId);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		@SuppressWarnings("unchecked")
		protected void handleResult(String response) {
			// Dismissed first so the dialog opened in onPreExecute closes on every outcome,
			// including a rejected response or a parse failure.
			dismissProgressDialog();
			// The body is parsed only when handleResponseCode accepts it; otherwise the list and
			// title stay as they were.
			boolean success = SessionManager.getInstance().handleResponseCode(
					context, response);
			try {
				if (success) {
					JSONObject jsonObject = new JSONObject(response);
					// Expects an integer totalCount and a subList array that Gson maps to
					// ScheduleDownUser objects; a missing key or bad JSON throws into the catch
					// below, leaving list and title unchanged.
					int totalCount = jsonObject.getInt("totalCount");
					List<ScheduleDownUser> beans = (List<ScheduleDownUser>) JsonUtils.fromJson(
							jsonObject.getString("subList"),
							new TypeToken<List<ScheduleDownUser>>() {
							}.getType());
					if (beans != null && beans.size() > 0) {
						// 有数据
						listView.setVisibility(View.VISIBLE);
						// Replaces rather than appends, so the list holds exactly the latest
						// response.
						users.clear();
						users.addAll(beans);
						adapter.notifyDataSetChanged();
					} else {
						listView.setVisibility(View.GONE);
						sideBar.setVisibility(View.GONE);
						TextView tv = (TextView) findViewById(R.id.nodata_hint);
						tv.setText(R.string.load_no_data);
						findViewById(R.id.nodata_hint).setVisibility(
								View.VISIBLE);
					}

					// Set in both the filled and the empty case, e.g. totalCount 7 gives a title
					// ending in (7).
					titleView.setText("我所有下属近30天内的签到(" + totalCount + ")");

				}
			} catch (Exception e) {
				
			}
		}
	}

	private class SubDiaryTask extends
			AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Same flow as SubScheduleTask; only this endpoint and the title suffix written after
			// parsing differ.
			return ApiRequests.queryScheduleChildUsers(userId);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		@SuppressWarnings("unchecked")
		protected void handleResult(String response) {
			dismissProgressDialog();
			boolean success;
			success = SessionManager.getInstance().handleResponseCode(
					context, response);
			try {
				if (success) {
					JSONObject jsonObject = new JSONObject(response);
					int totalCount = jsonObject.getInt("totalCount");
					List<ScheduleDownUser> beans = (List<ScheduleDownUser>) JsonUtils.fromJson(
							jsonObject.getString("subList"),
							new TypeToken<List<ScheduleDownUser>>() {
							}.getType());
					if (beans != null && beans.size() > 0) {
						// 有数据
						listView.setVisibility(View.VISIBLE);
						users.clear();
						users.addAll(beans);
						adapter.notifyDataSetChanged();
					} else {
						listView.setVisibility(View.GONE);
						sideBar.setVisibility(View.GONE);
						TextView tv = (TextView) findViewById(R.id.nodata_hint);
						tv.setText(R.string.load_no_data);
						findViewById(R.id.nodata_hint).setVisibility(
								View.VISIBLE);
					}

					titleView.setText("我所有下属近30天内的日程(" + totalCount + ")");

				}
			} catch (Exception e) {
				
			}
		}
	}

	public class ItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Ignores taps made before any data has loaded; the row object is taken from the
			// adapter at the tapped position.
			if (null != users && users.size() > 0) {
				ScheduleDownUser bean = (ScheduleDownUser) adapter
						.getItem(position);
				Intent intent;
				// Same rule as initViews: only "1" opens the sign-in history screen and anything
				// else opens the schedule screen, and both receive the subordinate's userId and
				// userName.
				if (!"".equals(nameFlag) && nameFlag != null
						&& "1".equals(nameFlag)
						) {
					// 点击签到进来
					intent = new Intent(context,
							HistoryAttendsignList.class);
				} else {
					intent = new Intent(context,
							ScheduleActivity.class);
				}
				intent.putExtra("userId", bean.userId);
				intent.putExtra("userName", bean.userName);
				startActivity(intent);
			}
		}
	}

	@OnClick(R.id.depart_select_layout)
	public void onClick() {
		// Unlike a row tap, this passes no user, only flag "1".
		Intent intent = new Intent(context,HistoryAttendsignList.class);
		intent.putExtra("flag", "1");
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
