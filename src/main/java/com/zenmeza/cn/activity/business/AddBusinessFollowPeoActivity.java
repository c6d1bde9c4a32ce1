/*
 * Lets the user pick follow-up staff for a business opportunity from a contact list with an
 * alphabet side bar, then either saves the choice to the server or hands it back to the caller.
 * The Business from the "bean" extra carries the current followers, which the adapter pre-selects;
 * it is updated in place and returned under the same extra. Contacts come from LoadFollowUsersTask
 * when a network is present and from the local user table otherwise. On save, select_type "1"
 * sends the ids through SaveFollowUsersTask before closing, while "0" returns the result with no
 * request.
 */
package com.zenmeza.cn.activity.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.SelectableContactAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 添加跟进人员
 */
public class AddBusinessFollowPeoActivity extends BaseActivity {

    /**
     * Floating letter shown while the side bar is used; it is added straight to the WindowManager
     * in initViews and removed in onDestroy.
     */
    TextView letterOverlay;
    SideBar sideBar;
    SelectableContactAdapter adapter;
    /**
     * Backing list for the adapter; it is created once in onCreate and refilled in place with
     * clear/addAll, so it stays non-null.
     */
    List<User> userList;
    ListView userListView;
    LinearLayout emptyLayout;
    RelativeLayout listLayout;
    private Button saveButton;
    /**
     * Fallback follower list for the "0" save path when the selection is empty; it starts as an
     * empty list.
     */
    List<User> initialUsers = new ArrayList<User>();

    public Business business = null;
    /**
     * Chooses the save path: "1" saves to the server and "0" only returns the result. Any other
     * value, including a missing extra, makes save do nothing beyond copying the selection onto
     * the business.
     */
    private String selectType = null;
    /**
     * Selection cap handed to the adapter; it is -1 when the extra is absent, and only a positive
     * value turns on the "保存(n/max)" counter on the save button.
     */
    private int maxValue = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_business_user_select);
        initBackButton();
        userList = new ArrayList<User>();
        initViews();
    }

    private void initViews() {
        Intent intent = getIntent();
        business = (Business) intent.getSerializableExtra("bean");
        selectType = intent.getStringExtra("select_type");
        maxValue = intent.getIntExtra("maxValue", -1);
        userListView = (ListView) findViewById(R.id.contact_select_lv);
        listLayout = (RelativeLayout) findViewById(R.id.contact_select_lv_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.contact_select_null_layout);
        saveButton = (Button) findViewById(R.id.add_save);
        saveButton.setOnClickListener(this);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        sideBar = (SideBar) findViewById(R.id.contact_select_sideBar);
        sideBar.setListView(userListView);
        letterOverlay = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        letterOverlay.setVisibility(View.INVISIBLE);
        int size = WindowManager.LayoutParams.WRAP_CONTENT;
        // The overlay is a separate application window that takes neither touches nor focus, so it
        // floats over the list without blocking scrolling or the side bar; WRAP_CONTENT in both
        // directions sizes it to the letter.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        windowManager.addView(letterOverlay, params);
        sideBar.setTextView(letterOverlay);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View tv, int position, long id) {
                // The adapter holds the selection, so the counter is redrawn from its size after
                // each toggle, e.g. 2 picked with maxValue 5 shows "保存(2/5)".
                adapter.toggleSelection(position);
                if (maxValue > 0) {
                    if (adapter.getSelectedUsers() != null) {
                        saveButton.setText(String.format("保存(%d/%d)", Integer.valueOf(adapter.getSelectedUsers().size()), Integer.valueOf(maxValue)));
                    }
                }
            }
        });
        // Seeds the counter from the followers already on the business, because the adapter may
        // not exist yet while the list loads. business is dereferenced here, so the caller must
        // pass a "bean" extra.
        if (maxValue > 0 && business.getFollowUser() != null && business.getFollowUser().size() > 0) {
            saveButton.setText(String.format("保存(%d/%d)", Integer.valueOf(business.getFollowUser().size()), Integer.valueOf(maxValue)));
        }
        if (NetworkUtil.getInstance().hasNetwork(this)) {
            // Online path: the task fetches contacts for the logged-in user id and builds the
            // adapter once they arrive.
            new LoadFollowUsersTask().execute(UserLoginDao.getInstance(this).getUser().getUserId());
        } else {
            userList.clear();
            // Offline path: falls back to the users stored in the local database.
            userList.addAll(UserDao.getInstance(context).getAll());
            if (userList == null || userList.size() == 0) {
                listLayout.setVisibility(View.GONE);
                TextView textView = (TextView) findViewById(R.id.item_list_null_data);
                // Shows the "no data" text when checkNetworkOrToast reports a network and the
                // network-error text otherwise.
                textView.setText(NetworkUtil.getInstance().checkNetworkOrToast(this) ? R.string.load_no_data : R.string.net_error);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                // The adapter receives the current followers so they appear pre-checked, and
                // maxValue to bound how many can be picked.
                adapter = new SelectableContactAdapter(context, userList, business.getFollowUser(), maxValue);
                userListView.setAdapter(adapter);
                listLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_save:
                StringBuffer names = new StringBuffer();
                if (adapter != null) {
                    // The adapter exists only once a non-empty list has loaded; without it the
                    // business keeps the followers it arrived with.
                    business.setFollowUser(adapter.getSelectedUsers());
                }
                if (business.getFollowUser() != null) {
                    for (int i = 0; i < business.getFollowUser().size(); i++) {
                        // Names are joined with a trailing comma, e.g. "A,B,", and removeLastChar
                        // drops that last comma before the text is stored as the display name.
                        names.append(business.getFollowUser().get(i).getUserName()).append(",");
                    }
                }
                if (selectType != null && selectType.equals("1")) {
                    if (business.getFollowUser() != null) {
                        try {
                            StringBuffer userIds = new StringBuffer();
                            for (int i = 0; i < business.getFollowUser().size(); i++) {
                                // Ids keep their trailing comma when sent, e.g. "12,15,".
                                userIds.append(business.getFollowUser().get(i).getUserId()).append(",");
                            }
                            business.setExUserName(StringUtil.removeLastChar(names.toString()));
                            // The activity closes only after the server confirms, inside
                            // SaveFollowUsersTask, not here.
                            new SaveFollowUsersTask().execute(userId, business.getChanceId() + "", userIds.toString());

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } else if (selectType != null && selectType.equals("0")) {
                    // A non-empty selection goes back under "bean" with RESULT_OK; otherwise the
                    // followers are replaced by initialUsers before returning.
                    if (business.getFollowUser() != null && business.getFollowUser().size() > 0) {
                        business.setExUserName(StringUtil.removeLastChar(names.toString()));
                        Intent intent = new Intent();
                        intent.putExtra("bean", business);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (initialUsers != null) {
                        business.setFollowUser(initialUsers);
                        Intent intent = new Intent();
                        intent.putExtra("bean", business);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * The overlay window was added by hand, so onDestroy must remove it; otherwise the window
     * would outlive the activity and leak.
     */
    @Override
    protected void onDestroy() {
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(letterOverlay);
        super.onDestroy();
    }

    /**
     * 联系人列表异步
     */
    private class LoadFollowUsersTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return requestData(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String requestData(String... params) {
            // Posts the current user id, the only parameter, to the user-list endpoint off the
            // main thread.
            String result = ApiRequests.postUserIdToUrl(ApiUrls.userList, params[0]);
            return result;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = DialogManager.getInstance().showDialog(context);
        }

        protected void handleResult(String result) {
            // Only a response accepted by SessionManager is parsed. An empty parse leaves userList
            // unchanged, which on this path is the empty list from onCreate.
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                List<User> localList = JsonParser.getInstance().parseUsers(result);
                if (localList != null && localList.size() > 0) {
                    userList.clear();
                    userList.addAll(localList);
                }
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Unlike the offline path, this branch does not set the empty-state text, so the
            // layout's own text is shown.
            if (userList == null || userList.size() == 0) {
                listLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                adapter = new SelectableContactAdapter(context, userList, business.getFollowUser(), maxValue);
                userListView.setAdapter(adapter);
                listLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    private class SaveFollowUsersTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return requestData(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String requestData(String... params) {
            // Parameters are the user id, the chance id and the comma-joined follower ids, in that
            // order, plus a fixed "1".
            String result = ApiRequests.updateChanceFollower(params[0], params[1], params[2], "1");
            return result;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog("");
            super.onPreExecute();
        }

        protected void handleResult(String result) {
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String msg = obj.getString("msg");
                    Boolean res = obj.getBoolean("result");
                    // When "result" is true, the business goes back with RESULT_OK and the screen
                    // closes through onBackPressed; msg is toasted either way.
                    if (res) {
                        Intent intent = new Intent();
                        intent.putExtra("bean", business);
                        setResult(RESULT_OK, intent);
                        AddBusinessFollowPeoActivity.this.onBackPressed();
                    }
                    ToastUtil.showLongToast(context, msg);
                } catch (Exception e) {
                    // A missing "msg" or "result" key, or a body that is not JSON, ends up here;
                    // the dialog still closes in finally and the screen stays open.
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } finally {
                    dismissProgressDialog();
                }
            } else {
                // Session check failed: only the dialog is closed.
                dismissProgressDialog();
            }
            super.onPostExecute(result);
        }
    }
}
