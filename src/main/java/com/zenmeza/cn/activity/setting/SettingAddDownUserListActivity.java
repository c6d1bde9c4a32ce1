/*
 * Lets the user pick people to attach as subordinates of the Friend passed in the "user" extra,
 * then saves that choice. LoadUsersTask pages through candidates from userSetChildRelationList,
 * sending the ids already attached and the search keyword, and adds the results to friends, a list
 * the FriendSelectAdapter shares. Row clicks toggle the adapter's checked state and keep
 * selectedUserIds in step. The save button runs SaveChildUsersTask, which posts those ids, returns
 * RESULT_OK with type "ok" and posts the updated user on EventBus. The refreshing flag decides
 * whether a load replaces the list or appends a page, and each load clears the flag when it ends.
 */
package com.zenmeza.cn.activity.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.FriendSelectAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Friend;
import com.zenmeza.cn.entity.ResultMessage;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 添加下级用户
 */
public class SettingAddDownUserListActivity extends BaseActivity {

    //搜索布局
    LinearLayout contentLayout, searchLayout;
    EditText searchInput;// 搜索框
    Button searchButton, saveButton;// 搜索按钮
    LinearLayout errorLayout;// 错误提示
    TextView errorText;// 错误提示Text
    PullToRefreshListView refreshListView;
    ListView listView;
    FriendSelectAdapter adapter;
    LoadingDialog loadingDialog;//保存

    /**
     * Parent whose subordinates are being added, read from the "user" extra; both tasks
     * dereference its userId, so it must be present before any load or save runs.
     */
    private Friend user;
    /**
     * Shared with the adapter once the adapter exists, so clearing or appending here changes what
     * the list shows after notifyDataSetChanged.
     */
    List<Friend> friends;
    /**
     * Ids already attached to the parent. They are sent in their toString form, for example "[12,
     * 34]", with every page request.
     */
    List<String> childUserIds;
    /**
     * Ids of checked rows in click order. On a successful save its size is also the amount added
     * to user.childUserNum.
     */
    List<Long>  selectedUserIds = new ArrayList<>();
    //分页加载变量
    private boolean hasMoreData = true;
    /**
     * True when the next load must request page 1 and replace friends. handleUsersResult resets it
     * to false in its finally block whatever the outcome.
     */
    private boolean refreshing = true;
    final int pageSize = 10;
    /**
     * Current search text; an empty string sends no name filter.
     */
    String keyword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_add_down_user_list);
        initBackButton();
        user = (Friend) getIntent().getSerializableExtra("user");
        // Unchecked cast of the extra. requestUsers calls toString on this list, so the caller
        // must supply it.
        childUserIds = (List<String>) getIntent().getSerializableExtra("childUserIds");
        friends = new ArrayList();
        initViews();
        setupSaveButton();
        //进来开始刷新数据
        refreshListView.doPullRefreshing(true, 500);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        saveButton = (Button) findViewById(R.id.save);//保存
        searchLayout = (LinearLayout) findViewById(R.id.contact_l_search);
        searchInput = (EditText) findViewById(R.id.contact_search_input);//搜索框
        searchButton = (Button) findViewById(R.id.contact_search_bt);//搜索按钮
        errorLayout = (LinearLayout) findViewById(R.id.contact_content_error);
        contentLayout = (LinearLayout) findViewById(R.id.contact_content);
        errorText = (TextView) findViewById(R.id.tv_error);

        refreshListView = (PullToRefreshListView) findViewById(R.id.setting_updown_user_list);
        // Pull gestures are turned off and only scroll-to-bottom loading is on, so refreshes come
        // from the doPullRefreshing calls in code.
        refreshListView.setPullRefreshEnabled(false);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        listView = refreshListView.getRefreshableView();
        //初始化搜索框
        searchInput.setText("");
        searchButton.setVisibility(View.GONE);
        //监听输入
        searchInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Non-empty text only reveals the button, reset to its search label, and sends nothing
            // until the button is pressed. Empty text reloads page 1 without a keyword and hides
            // the keyboard.
            public void afterTextChanged(Editable s) {
                keyword = searchInput.getText().toString();
                if (keyword.length() > 0) {
                    searchButton.setText("搜索");
                    searchButton.setVisibility(View.VISIBLE);
                } else {
                    keyword = "";
                    // Set before the refresh so the request uses page 1 and its result replaces
                    // the filtered list.
                    refreshing = true;
                    refreshListView.doPullRefreshing(true, 500);
                    //刷新
                    searchButton.setVisibility(View.GONE);
                    //隐藏键盘
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(SettingAddDownUserListActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                CheckBox box = (CheckBox) view.findViewById(R.id.select_up_checkbox);
                // Toggles the adapter's checked state for the row, then reads the row's checkbox.
                // When it reads checked, the friend's id is removed from selectedUserIds;
                // otherwise the id is appended.
                adapter.toggleChecked(position);
               if (box.isChecked()){
                   for (int i=0;i<selectedUserIds.size();i++){
                       //获取Checkbox选择的id和集合中的比较取到该id并且删除
                    if (selectedUserIds.get(i) == adapter.getFriend(position).userId){
                        selectedUserIds.remove(i);
                    }
                   }
               }else{
                   selectedUserIds.add(adapter.getFriend(position).userId);
               }
            }
        });
        //刷新回调
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always resets paging: more data is assumed and the next result
                // replaces the list.
                hasMoreData = true;
                refreshing = true;
                // Without a network both refresh indicators are stopped so the list does not stay
                // in its loading state.
                if (NetworkUtil.getInstance().checkNetworkOrToast(SettingAddDownUserListActivity.this)) {
                    //刷新
                    new LoadUsersTask().execute();
                } else {
                    errorText.setText(R.string.net_error);
                    errorText.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A scroll load leaves refreshing false, so requestUsers works out the next page
                // from how many friends are already loaded.
                if (NetworkUtil.getInstance().checkNetworkOrToast(SettingAddDownUserListActivity.this)) {
                    //加载更多
                    new LoadUsersTask().execute();
                } else {
                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                }
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label holds the state. "搜索" starts a refresh with the keyword and
                // switches the label to "取消". "取消" empties the input, and the watcher's empty-text
                // branch then reloads the unfiltered list.
                if (searchButton.getText().toString().equals("搜索")) {
                    searchButton.setText("取消");
                    refreshListView.doPullRefreshing(true, 500);
                } else {
                    //清空搜索框，刷新
                    searchInput.setText("");
                    keyword = "";
                }
            }
        });
    }

    public void setupSaveButton() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected a toast is shown and no request is made.
                if (selectedUserIds.size() != 0) {
                    if (NetworkUtil.getInstance().checkNetworkOrToast(SettingAddDownUserListActivity.this)) {
                        new SaveChildUsersTask().execute();
                    }
                }else {
                    ToastUtil.showShortToastNoGravity(SettingAddDownUserListActivity.this,"请选择下级");
                }
            }
        });
    }

    /**
     * 异步加载不是下级的人的
     */
    private class LoadUsersTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return requestUsers(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleUsersResult(result);
        }

        protected String requestUsers(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("userId", user.userId + ""));
            nameValuePairs.add(new BasicNameValuePair("type", "1"));
            nameValuePairs.add(new BasicNameValuePair("parentUserId", user.parentId));
            nameValuePairs.add(new BasicNameValuePair("childUserIds", childUserIds.toString()));
            // pageNo is 1 while refreshing, otherwise friends.size() / pageSize + 1. With 20
            // friends loaded that gives 3; with 25 it also gives 3 because of integer division.
            nameValuePairs.add(new BasicNameValuePair("pageNo", refreshing ? 1 + "" : String.valueOf((friends.size() / pageSize) + 1)));
            nameValuePairs.add(new BasicNameValuePair("userName", keyword));
            return ApiClient.postRequest(ApiUrls.userSetChildRelationList, nameValuePairs);
        }

        protected void handleUsersResult(String result) {
            try {
                // Only when the session check passes is the "records" array parsed into Friend
                // objects. Every other path still stops both refresh indicators.
                if (SessionManager.getInstance().handleResponseCode(SettingAddDownUserListActivity.this, result)) {
                    String json = new JSONObject(result).getString("records");
                    List<Friend> usersResult = new Gson().fromJson(json, new TypeToken<List<Friend>>() {
                    }.getType());
                    // A page shorter than pageSize marks the end: 7 results against 10 switch off
                    // further scroll loading through setHasMoreData below.
                    if (usersResult.size() < pageSize) {
                        hasMoreData = false;
                    }
                    if (refreshing) {
                        friends.clear();
                    }
                    friends.addAll(usersResult);
                    // The adapter is built once over the shared friends list. Later pages only
                    // register their items with initCheckedMap and then notify.
                    if (adapter == null) {
                        adapter = new FriendSelectAdapter(SettingAddDownUserListActivity.this, friends);
                        listView.setAdapter(adapter);
                    }
                    adapter.initCheckedMap(usersResult);
                    // Stores the next page number and the total count in preferences, using the
                    // same formula as the request's pageNo: 30 friends give page 4.
                    int pageNo = (friends.size() / pageSize) + 1;
                    AppPrefs.saveLongValue(SettingAddDownUserListActivity.this, AppConstants.LIST_PAGE_NO_KEY, pageNo);
                    AppPrefs.saveLongValue(SettingAddDownUserListActivity.this, AppConstants.LIST_COUNT_KEY, friends.size());
                    adapter.notifyDataSetChanged();
                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                    refreshListView.setHasMoreData(hasMoreData);
                } else {
                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                }
            } catch (Exception e) {
                // Parse or view errors end the load with a failure toast; the finally block still
                // clears refreshing.
                e.printStackTrace();
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                ToastUtil.showShortToastNoGravity(SettingAddDownUserListActivity.this, "加载失败");
            } finally {
                // Cleared on every path so the next scroll load appends instead of replacing.
                refreshing = false;
            }
            super.onPostExecute(result);
        }
    }


    /**
     * 保存下级
     */
    class SaveChildUsersTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in the activity field so handleSaveResult can dismiss it.
            loadingDialog = DialogManager.getInstance().showTipDialog(
                    SettingAddDownUserListActivity.this, "正在保存，请稍候...");
        }

        @Override
        protected String doInBackground(String... params) {
            return requestSave(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleSaveResult(result);
        }

        protected String requestSave(String... params) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Strips the brackets from the list's toString, so [12, 34] is sent as "12, 34" under
            // the clildIds key.
            String clildIds  = selectedUserIds.toString().substring(1,selectedUserIds.toString().length() - 1);
            nameValuePairs.add(new BasicNameValuePair("clildIds", clildIds));
            nameValuePairs.add(new BasicNameValuePair("userId", user.userId + ""));
            try {
                // If the post throws, responseString stays null, and that null is what
                // handleSaveResult receives.
                responseString = ApiClient.postRequest(ApiUrls.userAddChild, nameValuePairs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseString;
        }

        protected void handleSaveResult(String result) {
            // The progress dialog is dismissed first so that it closes on every outcome.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (SessionManager.getInstance().handleResponseCode(SettingAddDownUserListActivity.this, result)) {
                ResultMessage resultMessage = JsonUtils.fromJson(result, ResultMessage.class);
                if (resultMessage.result) {
                    ToastUtil.showShortToastNoGravity(SettingAddDownUserListActivity.this, "添加下级成功");
                    Intent intent = new Intent(SettingAddDownUserListActivity.this, SettingDownUserListActivity.class);
                    // Tagged "ok" because the list screen checks this extra before it reloads.
                    intent.putExtra("type", "ok");
                    setResult(RESULT_OK, intent);
                    // Counts each selected id as one new subordinate, then sends the updated user
                    // to EventBus subscribers before the screen closes.
                    user.childUserNum += selectedUserIds.size();
                    EventBus.getDefault().post(user);
                    finish();
                } else {
                    ToastUtil.showShortToastNoGravity(SettingAddDownUserListActivity.this, "添加下级失败");
                }
            } else {
                ToastUtil.showShortToastNoGravity(SettingAddDownUserListActivity.this, "添加下级失败");
            }
        }
    }


}
