/*
 * Shows the user's system notices in a pull-to-refresh list loaded ten at a time. onCreate resets
 * the unread count, sets up the list and starts a refresh. NoticeLoadTask fetches one page off the
 * UI thread and parses its "pushMsgList" array with Gson, then on the UI thread replaces or
 * extends the list. The refreshing flag decides between replacing and appending, and which page is
 * requested, while hasMoreData tells the list whether scroll loading should go on.
 */
package com.zenmeza.cn.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.account.UserSession;
import com.zenmeza.cn.adapter.SystemNoticeAdapter;
import com.zenmeza.cn.api.ApiClient;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.constants.PrefKeys;
import com.zenmeza.cn.entity.SystemNotice;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.utils.DataCleaner;
import com.zenmeza.cn.utils.PreferenceUtil;
import com.zenmeza.cn.utils.ResponseValidator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

// 系统消息
public class SystemNoticeActivity extends BaseActivity {
	PullToRefreshListView refreshList;// 刷新控件
	private ListView listView;
	TextView hintText;// 提示没有消息

	/**
	 * True: the next load requests page 1 and replaces the list; false: it requests the page after
	 * the loaded items and appends.
	 */
	boolean refreshing = true;// 是否刷新
	/**
	 * Cleared once a page arrives with fewer than ten items, and passed to the list to stop scroll
	 * loading.
	 */
	boolean hasMoreData = true;// 是否还有更多数据

	private List<SystemNotice> notices;// 数据

	SystemNoticeAdapter noticeAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_system_notice);
		initTitleBar();

		notices = new ArrayList<SystemNotice>();

		// 全部已读
		PreferenceUtil.setUnreadCount(this, 0);

		initViews();
		// 从服务器请求消息
		loadNotices();
	}

	// 初始化
	private void initViews() {
		hintText = (TextView) findViewById(R.id.tv_system_notice_hint);
		refreshList = (PullToRefreshListView) findViewById(R.id.lv_system_notice);
		// 设置下拉刷新，滚动加载
		refreshList.setPullRefreshEnabled(true);
		refreshList.setPullLoadEnabled(false);
		refreshList.setScrollLoadEnabled(true);
		listView = refreshList.getRefreshableView();
		listView.setOnItemClickListener(new SystemNoticeItemClickListener(this));

	}

	// 从服务器请求消息，刷新监听器
	private void loadNotices() {
		// The listener is registered before the refresh is triggered, so the triggered refresh has
		// a handler.
		refreshList.setOnRefreshListener(new SystemNoticeRefreshListener(this));
		refreshList.doPullRefreshing(true, 500L);
		DataCleaner.getInstance().clear(this, 12);
	}

	// 更新刷新时间
	@SuppressLint("SimpleDateFormat")
	private void updateRefreshTime() {
		String label = new SimpleDateFormat("MM-dd HH:mm").format(new Date(
				System.currentTimeMillis()));
		refreshList.setLastUpdatedLabel(label);
	}

	/**
	 * 和服务器交互，请求公告列表
	 * 
	 */
	public class NoticeLoadTask extends
			AsyncTask<String, Void, List<SystemNotice>> {

		@Override
		protected List<SystemNotice> doInBackground(String... params) {
			return fetchNotices(params);
		}

		@Override
		protected void onPostExecute(List<SystemNotice> ns) {
			showNotices(ns);
		}

		/**
		 * Returns null when the response fails validation or when any step throws, such as a
		 * missing session user or bad JSON.
		 */
		protected List<SystemNotice> fetchNotices(String... params) {
			List<SystemNotice> notices = null;
			try {
				// The page number uses integer division: refreshing asks for 0/10+1 = 1; appending
				// with 25 items loaded asks for 25/10+1 = 3.
				String result = ApiClient.getSystemNotices(UserSession.getCurrentUser(
						SystemNoticeActivity.this).getUserId(), ""
						+ (((refreshing) ? 0 : SystemNoticeActivity.this.notices.size()) / 10 + 1));
				if (!ResponseValidator.getInstance().isValid(SystemNoticeActivity.this,
						result)) {
					return notices;
				}
				JSONObject json = new JSONObject(result);
				Gson gson = new Gson();
				notices = gson.fromJson(json.getString("pushMsgList"),
						new SystemNoticeListType(this).getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return notices;
		}

		/**
		 * A null result makes ns.size() throw; the catch logs it and the list keeps its items, but
		 * the finally block still ends the refresh indicators.
		 */
		protected void showNotices(List<SystemNotice> ns) {
			try {
				if (refreshing && ns != null) {
					notices.clear();
				}
				// A page shorter than ten items is taken as the last one.
				if (ns.size() < 10) {
					hasMoreData = false;
				}
				notices.addAll(ns);
				// The first result creates the adapter over this list; later results only notify
				// it after the list was changed in place.
				if (noticeAdapter == null) {
					noticeAdapter = new SystemNoticeAdapter(
							SystemNoticeActivity.this, notices);
					listView.setAdapter(noticeAdapter);
				} else {
					noticeAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				// Computed after addAll, so when appending it reflects the new size: 30 items
				// gives 30/10+1 = 4. A refresh always stores 1.
				int pageTotal = ((refreshing) ? 0 : notices.size()) / 10 + 1;
				PreferenceUtil.putInt(SystemNoticeActivity.this,
						PrefKeys.SYSTEM_NOTICE_PAGE, pageTotal);// 分页页面
				PreferenceUtil.putInt(SystemNoticeActivity.this,
						PrefKeys.SYSTEM_NOTICE_COUNT, notices.size());

				// Both completions are called because either a pull-down or a scroll load may have
				// started this task.
				refreshList.onPullDownRefreshComplete();
				refreshList.onPullUpRefreshComplete();
				refreshList.setHasMoreData(hasMoreData);
				updateRefreshTime();
			}
		}

	}

}
