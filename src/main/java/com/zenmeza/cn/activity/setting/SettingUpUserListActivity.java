/*
 * Lets the user choose a new superior for the Friend passed in the "friend" extra, then sends that
 * choice to the server. UserListTask loads candidates ten at a time into the shared friends list,
 * which also backs FriendCheckAdapter. Whether a load replaces the list or appends to it depends
 * on the refreshing flag, which the refresh listener sets just before each run. Tapping a row
 * stores the choice in parentFriend. Save passes that choice to SetParentTask, which on a "1"
 * reply updates the Friend in place, posts it on EventBus and closes the screen. Text typed in the
 * search box is sent as userName on the next refresh.
 */
package com.zenmeza.cn.activity.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.FriendCheckAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Friend;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.KeyboardUtil;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class SettingUpUserListActivity extends BaseActivity {
    private Button saveButton;
    private EditText searchInput;
    private Button searchButton;
    private LinearLayout errorLayout;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private FriendCheckAdapter adapter;
    /**
     * Comes from the intent. Its userId and parentId go into every list request, and its parentId
     * and parentName are overwritten after a successful save.
     */
    private Friend currentFriend;//当前对象
    /**
     * Stays null until a row is tapped, and save will not submit while it is null.
     */
    private Friend parentFriend = null;
    private LoadingDialog loadingDialog;
    /**
     * The adapter displays this same instance, so it is cleared and appended in place, never
     * replaced.
     */
    private List<Friend> friends;
    /**
     * Sent as the userName filter; an empty string means no filter.
     */
    private String keyword = "";
    /**
     * True for a first-page load that replaces the list, false for a load-more that appends. It is
     * set before each UserListTask starts and is read on both of the task's threads.
     */
    private boolean refreshing = true;
    /**
     * Reset to true on refresh and set to false once a page returns fewer than ten entries. After
     * each load it is passed to setHasMoreData.
     */
    private boolean hasMore = true;
    private LinearLayout contentLayout;
    private TextView errorText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_up);
        initBackButton();
        friends = new ArrayList<>();
        currentFriend = (Friend) getIntent().getSerializableExtra("friend");
        initViews();
        bindListeners();
    }

    /**
     * 设置View
     */
    private void initViews() {
        saveButton = (Button) findViewById(R.id.save);
        searchInput = (EditText) findViewById(R.id.contact_search_input);
        searchButton = (Button) findViewById(R.id.contact_search_bt);
        errorLayout = (LinearLayout) findViewById(R.id.contact_content_error);
        contentLayout = (LinearLayout) findViewById(R.id.contact_content);
        errorText = (TextView) findViewById(R.id.tv_error);
        // Hidden until the search box has text; the text watcher shows it again.
        searchButton.setVisibility(View.GONE);
        pullListView = (PullToRefreshListView) findViewById(R.id.setting_updown_user_list);
        // Both drag gestures are turned off. Loading then comes only from scroll-load at the
        // bottom and from refreshes started in code.
        pullListView.setPullRefreshEnabled(false);
        pullListView.setPullLoadEnabled(false);
        pullListView.setScrollLoadEnabled(true);
        listView = pullListView.getRefreshableView();
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        // 下拉刷新
        pullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> ptrListView) {
                // Without a network, the content is swapped for the error panel and the pending
                // refresh is completed straight away instead of starting a task.
                if (NetworkUtil.getInstance().checkNetworkOrToast(SettingUpUserListActivity.this)) {
                    // A refresh restarts paging: the next response replaces the list and load-more
                    // is switched back on.
                    refreshing = true;
                    hasMore = true;
                    new UserListTask().execute();
                } else {
                    errorText.setText(R.string.net_error);
                    contentLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    pullListView.onPullDownRefreshComplete();
                }
            }

            // 上拉加载更多
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> ptrListView) {
                if (NetworkUtil.getInstance().checkNetworkOrToast(SettingUpUserListActivity.this)) {
                    // Leaves friends intact so the next page is appended; the page number is
                    // worked out from the current list size.
                    refreshing = false;
                    new UserListTask().execute();
                } else {
                    // Ends the load-more without sending a request.
                    pullListView.onPullUpRefreshComplete();
                }
            }
        });
        // 列表点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is only remembered here, and nothing is sent until save is pressed.
                // The adapter gets the position so it can mark the chosen row.
                parentFriend = adapter.getFriend(position);
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parentFriend != null) {
                    if (NetworkUtil.getInstance().checkNetworkOrToast(SettingUpUserListActivity.this)) {
                        // Appending "" turns userId into a String. The current choice is copied
                        // into the task, so a tap made while the task runs does not change what is
                        // sent.
                        new SetParentTask(parentFriend, currentFriend.userId + "").execute();
                    }
                } else {
                    ToastUtil.showShortToastNoGravity(SettingUpUserListActivity.this, "请先选择一个上级");
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is compared with the literal "搜索" that the text watcher sets. With any
                // other label the click clears the box instead, and the watcher then resets the
                // keyword and reloads.
                if (searchButton.getText().toString().equals("搜索")) {
                    // The keyword is fixed when the button is clicked; text typed afterwards has
                    // no effect until search is pressed again.
                    keyword = searchInput.getText().toString().trim();
                    pullListView.doPullRefreshing(true, 500);
                } else {
                    searchInput.setText("");
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text only shows the search button; the list reloads when the button is
                // pressed, not on each keystroke.
                if (searchInput.getText().toString().length() > 0) {
                    searchButton.setText("搜索");
                    searchButton.setVisibility(View.VISIBLE);
                } else {
                    // Emptying the box drops the filter, reloads the unfiltered first page, hides
                    // the button and closes the keyboard.
                    keyword = "";
                    pullListView.doPullRefreshing(true, 500);
                    searchButton.setVisibility(View.GONE);
                    KeyboardUtil.getInstance().hideSoftInput(SettingUpUserListActivity.this);
                }
            }
        });
        // Starts the first load through the pull-down refresh path, so refreshing and hasMore are
        // set the same way as for a manual refresh.
        pullListView.doPullRefreshing(true, 500);
    }

    /**
     * 列表请求对象
     */
    class UserListTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread and returns an empty string when the request throws.
            return requestUserList(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so the list, the adapter and the views are only changed from
            // there.
            handleUserList(result);
        }

        protected String requestUserList(String... params) {
            String response = "";
            //请求参数
            List<NameValuePair> pairList = new ArrayList<>();
            pairList.add(new BasicNameValuePair("userId", currentFriend.userId + ""));
            pairList.add(new BasicNameValuePair("parentUserId", currentFriend.parentId));
            // Pages start at 1 and hold ten entries each. A refresh always asks for page 1. A
            // load-more with 20 entries already loaded asks for 20 / 10 + 1 = 3.
            pairList.add(new BasicNameValuePair("pageNo", String.valueOf((refreshing ? 0 : friends.size()) / 10 + 1)));
            pairList.add(new BasicNameValuePair("userName", keyword));
            try {
                response = ApiClient.postRequest(ApiUrls.userSetParentRelationList, pairList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        protected void handleUserList(String response) {
            try {
                // Parsing happens only when SessionManager's handleResponseCode returns true.
                // Otherwise the list and views stay as they were and only the finally block runs.
                if (SessionManager.getInstance().handleResponseCode(SettingUpUserListActivity.this, response)) {
                    JSONObject obj = new JSONObject(response);
                    // The reply is a JSON object whose "records" field holds the array of Friend
                    // objects. Gson needs the TypeToken to keep the element type of the List.
                    String records = obj.getString("records");
                    Gson gson = new Gson();
                    List<Friend> temps = gson.fromJson(records, new TypeToken<List<Friend>>() {
                    }.getType());
                    // The list is cleared only after a successful parse, so a failed refresh keeps
                    // the old rows.
                    if (refreshing) {
                        friends.clear();
                    }
                    // A short page marks the end. A full page of exactly ten leaves load-more on;
                    // the following call then returns fewer than ten, which turns it off.
                    if (temps.size() < 10) {
                        hasMore = false;
                    }
                    friends.addAll(temps);
                    // The adapter is created on the first successful load and shares the friends
                    // list, so later loads only need a change notification.
                    if (adapter == null) {
                        adapter = new FriendCheckAdapter(SettingUpUserListActivity.this, friends);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    errorLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Computed after the list has changed, so after an append it gives the page the
                // next load-more would ask for: 30 entries gives 30 / 10 + 1 = 4. After a refresh
                // it is always 1.
                int pageNo = (refreshing ? 0 : friends.size()) / 10 + 1;
                AppPrefs.saveLongValue(SettingUpUserListActivity.this, AppConstants.LIST_PAGE_NO_KEY, pageNo);
                AppPrefs.saveLongValue(SettingUpUserListActivity.this, AppConstants.LIST_COUNT_KEY, friends.size());
                // These calls sit in finally so that both refresh indicators stop and hasMore is
                // applied even when the request or parsing failed.
                pullListView.onPullDownRefreshComplete();
                pullListView.onPullUpRefreshComplete();
                pullListView.setHasMoreData(hasMore);
                // 更新刷新的时间
                updateRefreshTime();
            }
        }
    }

    class SetParentTask extends AsyncTask<String, String, String> {

        /**
         * Set in the constructor. These fields shadow the activity's parentFriend, so later taps
         * cannot change this submission.
         */
        String userId;
        Friend parentFriend;

        public SetParentTask(Friend parentFriend, String userId) {
            this.parentFriend = parentFriend;
            this.userId = userId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored on the activity so handleSetParentResult can dismiss it.
            loadingDialog = DialogManager.getInstance().showTipDialog(SettingUpUserListActivity.this, "正在提交，请稍候...");
        }

        @Override
        protected String doInBackground(String... params) {
            return requestSetParent(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleSetParentResult(result);
        }

        protected String requestSetParent(String... params) {
            // Stays null when the request throws, and that null is what handleResponseCode then
            // receives.
            String response = null;
            //请求参数
            List<NameValuePair> pairList = new ArrayList<>();
            pairList.add(new BasicNameValuePair("parentId", parentFriend.userId + ""));
            pairList.add(new BasicNameValuePair("userId", userId));
            try {
                response = ApiClient.postRequest(ApiUrls.userSetParent, pairList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        protected void handleSetParentResult(String response) {
            // Dismissed first so the dialog closes whatever the reply.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (SessionManager.getInstance().handleResponseCode(SettingUpUserListActivity.this, response)) {
                // Only the exact body "1" counts as success. Any other reply that
                // handleResponseCode accepts shows the failure toast and keeps the screen open.
                if (response.equals("1")) {
                    ToastUtil.showShortToastNoGravity(SettingUpUserListActivity.this, "设置上级成功");
                    // The Friend from the intent is updated in place and posted on EventBus before
                    // finishing, so subscribers receive the new parent id and name.
                    currentFriend.parentId = "" + parentFriend.userId;
                    currentFriend.parentName = "" + parentFriend.userName;
                    EventBus.getDefault().post(currentFriend);
                    finish();
                } else {
                    ToastUtil.showShortToastNoGravity(SettingUpUserListActivity.this, "设置上级失败");
                }
            }
        }
    }

    /**
     * Any result delivered to this screen is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    //更新刷新的时间
    private void updateRefreshTime() {
        // The label shows month, day, hours and minutes in the device's default locale and time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        String text = sdf.format(new Date(System.currentTimeMillis()));
        pullListView.setLastUpdatedLabel(text);
    }
}
