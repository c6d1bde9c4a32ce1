/*
 * Shows a paged list of accounts that the logged-in user can switch to, and logs in as the chosen
 * one. Setup runs from onCreate: initViews wires the list, then initListeners attaches the refresh
 * and click handlers and starts the first load. Each pull-down or scroll-up runs a FriendListTask,
 * which posts userId and a page number computed from the size of friends. The task then merges the
 * returned page into friends, which is shared with the adapter. The refreshing and hasMoreData
 * flags carry the load mode and the end-of-list state from the listener into the task's result
 * handling.
 */
package com.zenmeza.cn.activity.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.TasteNoticeAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.database.DatabaseHelper;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.Friend;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.NotificationHelper;
import com.zenmeza.cn.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class TasteNoticeActivity extends BaseActivity {
    private PullToRefreshListView friendList;
    private TasteNoticeAdapter friendAdapter;
    private ListView friendListView;
    private LinearLayout errorLayout, contentLayout;
    private TextView errorText;
    /**
     * Backing list owned by this activity and handed to TasteNoticeAdapter, so pages are appended
     * in place and the adapter is only notified.
     */
    private List<Friend> friends;
    /**
     * True for a pull-down reload, which restarts at page 1 and replaces the list; false for a
     * scroll-up append.
     */
    private boolean refreshing = true;
    /**
     * Cleared when a page returns fewer than 10 rows, and passed to setHasMoreData after each
     * load.
     */
    private boolean hasMoreData = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taste_notice_activity);
        initBackButton();
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        friends = new ArrayList<Friend>();
        initViews();
        initListeners();
    }

    private void initViews() {
        errorLayout = (LinearLayout) findViewById(R.id.contact_content_error);
        contentLayout = (LinearLayout) findViewById(R.id.contact_content);
        errorText = (TextView) findViewById(R.id.tv_error);
        contentLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        friendList = (PullToRefreshListView) findViewById(R.id.contact_user_lv);
        // Manual pull gestures are off and only scroll-to-bottom loading is on, so the later pages
        // come from onPullUpToRefresh.
        friendList.setPullRefreshEnabled(false);
        friendList.setPullLoadEnabled(false);
        friendList.setScrollLoadEnabled(true);

        friendListView = friendList.getRefreshableView();
    }

    private void initListeners() {
        friendList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtil.getInstance().checkNetworkOrToast(TasteNoticeActivity.this)) {
                    refreshing = true;
                    // A reload resets the end-of-list state, so a list that had run out can page
                    // again.
                    hasMoreData = true;
                    contentLayout.setVisibility(View.VISIBLE);
                    new FriendListTask().execute();
                } else {
                    errorText.setText("请检查您的网络，重新加载");
                    contentLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    // Without a network the refresh header is closed here, because no task will
                    // run to close it in handleResponse.
                    friendList.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtil.getInstance().checkNetworkOrToast(TasteNoticeActivity.this)) {
                    refreshing = false;
                    new FriendListTask().execute();
                } else {
                    friendList.onPullUpRefreshComplete();
                }
            }
        });
        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Friend model = friendAdapter.getFriend(position);
                // The row's numeric userId is turned into a string to compare it with the current
                // userId, so the logged-in account itself cannot be chosen.
                if (String.valueOf(model.userId).equals(userId)){
                    ToastUtil.showShortToastNoGravity(TasteNoticeActivity.this,"已是当前登录用户，不能切换!");
                }else {
                    // Before leaving, the stored login row for the current userId is rewritten
                    // with the chosen phone and a fixed password, and the same pair goes to
                    // LoginActivity as extras.
                    UserLoginDao.getInstance(TasteNoticeActivity.this).updatePassword("123456", userId);
                    UserLoginDao.getInstance(TasteNoticeActivity.this).updatePhone(model.phone, userId);
                    Intent loginIntent = new Intent(TasteNoticeActivity.this,
                            LoginActivity.class);
                    loginIntent.putExtra("sPhone", model.phone);
                    loginIntent.putExtra("sPwd", "123456");
                    loginIntent.putExtra("isTasteAccount", "1");
                    // LoginActivity is started before this activity finishes. The database helper
                    // singleton and the cached user are then reset, so the next account does not
                    // reuse the old session's state.
                    startActivity(loginIntent);
                    DatabaseHelper.instance = null;
                    UserCache.clearUser();
                    finish();
                    NotificationHelper.getInstance().cancelAllNotifications(TasteNoticeActivity.this);
                    MainApplication.getInstance().finishActivitiesExceptLogin();
                }

            }
        });
        // Starts a pull-down refresh from code, which runs onPullDownToRefresh and loads the first
        // page without a user gesture.
        friendList.doPullRefreshing(true, 500);
    }
    private void updateLastUpdatedTime() {
        String label = new SimpleDateFormat("MM-dd HH:mm").format(new Date(
                System.currentTimeMillis()));
        friendList.setLastUpdatedLabel(label);
    }
    class FriendListTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return requestFriends(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        protected String requestFriends(String... params) {
            List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
            requestParams.add(new BasicNameValuePair("userId", userId));
            // Pages hold 10 rows: a reload asks for page 1, and an append with 20 rows already
            // loaded asks for 20/10+1 = 3.
            int pageNo = (refreshing ? 0 : friends.size()) / 10 + 1;
            requestParams.add(new BasicNameValuePair("pageNo",String.valueOf(pageNo)));
            requestParams.add(new BasicNameValuePair("userName", ""));
            String result = "";
            try {
                result = ApiClient.postRequest(ApiUrls.userSetParentList, requestParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On a network exception an empty string is returned, and handleResponse is left to
            // deal with it.
            return result;
        }

        protected void handleResponse(String jsonString) {
            try {
                if (SessionManager.getInstance()
                        .handleResponseCode(TasteNoticeActivity.this, jsonString)) {
                    List<Friend> list = new Gson().fromJson(jsonString,
                            new TypeToken<List<Friend>>() {
                            }.getType());
                    // An empty or null page changes nothing: the list is not cleared even on a
                    // reload, and hasMoreData keeps its value.
                    if (list != null && list.size() > 0) {
                        if (refreshing) {
                            friends.clear();
                        }
                        // A short page such as 7 rows means the server has no more, so scroll
                        // loading stops.
                        if (list.size() < 10) {
                            hasMoreData = false;
                        }
                        friends.addAll(list);
                        // The adapter is created on the first non-empty page and reused after
                        // that, since it holds the same friends list.
                        if (friendAdapter == null) {
                            friendAdapter = new TasteNoticeAdapter(
                                    TasteNoticeActivity.this, friends);
                            friendListView.setAdapter(friendAdapter);
                        } else {
                            friendAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Computed after the merge: an append that brings the list to 25 rows stores
                // 25/10+1 = 3, while a reload always stores 1.
                int pageNo = (refreshing ? 0 : friends.size()) / 10 + 1;
                AppPrefs.saveLongValue(TasteNoticeActivity.this,AppConstants.LIST_PAGE_NO_KEY, pageNo);
                AppPrefs.saveLongValue(TasteNoticeActivity.this,AppConstants.LIST_COUNT_KEY, friends.size());
                // Both headers are closed whatever the outcome, including parse failures, so the
                // list never stays stuck in a loading state.
                friendList.onPullDownRefreshComplete();
                friendList.onPullUpRefreshComplete();
                friendList.setHasMoreData(hasMoreData);
                updateLastUpdatedTime();
            }
        }
    }
}
