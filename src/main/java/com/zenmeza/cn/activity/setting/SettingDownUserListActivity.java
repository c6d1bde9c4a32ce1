/*
 * Shows the subordinates of the Friend passed as "user", under a header with the name, department
 * and post, and lets the user remove or add them. LoadDownUsersTask fetches the list from
 * userChildList and builds a new adapter on each load. Tapping a row opens a DeleteDialog whose
 * delete action runs DeleteDownUserTask, which reloads the list on success. The add button starts
 * SettingAddDownUserListActivity with request code 6 and the current ids, and onActivityResult
 * reloads when that screen returns type "ok". Delete and add both change user.childUserNum and
 * post the user on EventBus; this activity subscribes from onCreate to onDestroy.
 */
package com.zenmeza.cn.activity.setting;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.FriendListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.DeleteDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Friend;
import com.zenmeza.cn.entity.ResultMessage;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 下级用户列表
 */
public class SettingDownUserListActivity extends BaseActivity {
    ListView listView;
    FriendListAdapter adapter;
    Friend user = null;//上级
    ImageView headImage, addButton;
    TextView nameText, companyText, childCountText;
    LinearLayout errorLayout;// 错误提示
    LinearLayout contentLayout;
    TextView errorText;// 错误提示Text
    /**
     * Created on first use and then reused, so the type passed on later calls has no effect.
     */
    DeleteDialog optionsDialog;
    /**
     * Rebuilt from the adapter on each add click and passed to the add screen.
     */
    List<String> childUserIds;//获取下级用户
    LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_down_user_list);
        initBackButton();
        // Registered before the first load so that posted Friend updates reach onEventMainThread.
        EventBus.getDefault().register(this);
        user = (Friend) this.getIntent().getSerializableExtra("user");
        initViews();
        // Without a network the error layout replaces the list and no load runs.
        if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
            new LoadDownUsersTask().execute();
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            errorText.setText(R.string.net_error);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Replaces user with the posted Friend, including the copy posted by the add screen. Later
     * requests and the next add then use its updated childUserNum.
     */
    public void onEventMainThread(Friend user) {
        this.user = user;
    }

    /**
     * 初始化
     */
    private void initViews() {
        addButton = (ImageView) findViewById(R.id.add);
        childCountText = (TextView) findViewById(R.id.setting_down_childUserNum);
        headImage = (ImageView) findViewById(R.id.setting_down_activity_head_iv);
        nameText = (TextView) findViewById(R.id.setting_down_activity_name);
        companyText = (TextView) findViewById(R.id.setting_down_activity_name_CompanyName);
        errorLayout = (LinearLayout) findViewById(R.id.contact_content_error);
        contentLayout = (LinearLayout) findViewById(R.id.contact_content);
        listView = (ListView) findViewById(R.id.setting_updown_user_list);
        errorText = (TextView) findViewById(R.id.tv_error);
        ImageLoaderHelper.loadHeadImage(SettingDownUserListActivity.this, AppConstants.ApiUrlBuilder.buildApiUrl(user.minPhoto), headImage);
        // Sends add clicks to this activity's onClick.
        addButton.setOnClickListener(this);
        if (user != null) {
            nameText.setText(user.userName);
            childCountText.setText("(" + user.childUserNum + ")");
            // Joins department and post with a dash when both are non-empty, so "Sales" and "Lead"
            // give "Sales-Lead". If only one is non-empty, only that one is shown.
            if (!user.departName.equals("") && !user.post.equals("")) {
                companyText.setText(user.departName + "-" + user.post);
            } else if (!user.departName.equals("") && user.post.equals("")) {
                companyText.setText(user.departName);
            } else if (user.departName.equals("") && !user.post.equals("")) {
                companyText.setText(user.post);
            } else {
                companyText.setText("");
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点击删除下级用户
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Passes the tapped friend's id as the child to delete.
                showOptionsDialog(String.valueOf(adapter.getFriend(position).userId), "xiaji");
            }
        });

    }

    /**
     * 弹出好友操作面板
     */
    private void showOptionsDialog(final String childId, String type) {
        if (optionsDialog == null) {
            optionsDialog = new DeleteDialog(this, R.style.popup_dialog_style, type);
        }
        Window window = optionsDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowManager((WindowManager) SettingDownUserListActivity.this.getSystemService(Context.WINDOW_SERVICE), null, null);
        optionsDialog.setCanceledOnTouchOutside(true);
        optionsDialog.show();
        // The listener is set again on every call so its childId is the row just tapped, not the
        // row captured when the dialog was first made.
        optionsDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.setting_dialog_cancel:
                        optionsDialog.dismiss();
                        break;
                    case R.id.delete_layout:
                        new DeleteDownUserTask(childId).execute();
                        optionsDialog.dismiss();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add://添加下级用户
                // Collects the ids of the subordinates now listed, as strings. With no adapter or
                // an empty list, an empty list is sent.
                childUserIds = new ArrayList();
                if (adapter != null && adapter.getCount() > 0) {
                    for (Friend friend : adapter.getFriends()) {
                        childUserIds.add(String.valueOf(friend.userId));
                    }
                }
                Intent intent = new Intent(this, SettingAddDownUserListActivity.class);
                intent.putExtra("user", user);
                intent.putExtra("childUserIds", (Serializable) childUserIds);
                // Request code 6 is the one matched in onActivityResult.
                startActivityForResult(intent, 6);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 6://添加下级返回的
                    // Only a result tagged "ok" triggers a reload.
                    if (data != null && data.getStringExtra("type").equals("ok")) {
                        new LoadDownUsersTask().execute();
                    }
                    break;
            }
        }
    }

    /**
     * 异步获取下级用户列表
     */
    class LoadDownUsersTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = DialogManager.getInstance().showTipDialog(SettingDownUserListActivity.this, "");
        }

        @Override
        protected String doInBackground(String... params) {
            return requestDownUsers(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleDownUsersResult(result);
        }

        protected String requestDownUsers(String... params) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("userId", user.userId + ""));
            try {
                responseString = ApiClient.postRequest(ApiUrls.userChildList, nameValuePairs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseString;
        }

        protected void handleDownUsersResult(String result) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (SessionManager.getInstance().handleResponseCode(SettingDownUserListActivity.this, result)) {
                // The whole response body is parsed as a Friend array here, unlike the add screen,
                // which reads a paged "records" field.
                List<Friend> usersResults = new Gson().fromJson(result, new TypeToken<List<Friend>>() {
                }.getType());
                if (usersResults.size() != 0) {
                    errorLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    // The count shown comes from the size of the fetched list, not from
                    // user.childUserNum.
                    childCountText.setText("(" + usersResults.size() + ")");
                    adapter = new FriendListAdapter(SettingDownUserListActivity.this, usersResults);
                    listView.setAdapter(adapter);
                } else {
                    childCountText.setText("(" + 0 + ")");
                    errorText.setText("暂无下级用户");
                    contentLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // A failed session check is shown as a server timeout with a count of zero.
                childCountText.setText("(" + 0 + ")");
                errorText.setText(R.string.connect_server_out_time);
                errorLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 异步删除下级用户
     */
    class DeleteDownUserTask extends AsyncTask<String, Void, String> {
        String childId;

        @Override
        protected String doInBackground(String... params) {
            return requestDelete(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleDeleteResult(result);
        }

        public DeleteDownUserTask(String childId) {
            this.childId = childId;
        }

        protected String requestDelete(String... params) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("childId", childId));
            nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(user.userId)));
            try {
                responseString = ApiClient.postRequest(ApiUrls.userDeleteChild, nameValuePairs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseString;
        }

        protected void handleDeleteResult(String result) {
            if (SessionManager.getInstance().handleResponseCode(SettingDownUserListActivity.this, result)) {
                ResultMessage resultMessage = JsonUtils.fromJson(result, ResultMessage.class);
                if (resultMessage.result) {
                    ToastUtil.showShortToastNoGravity(SettingDownUserListActivity.this, "删除下级用户成功");
                    // Lowers the stored count by one and broadcasts it before reloading; the
                    // header count is then reset from the reloaded list.
                    user.childUserNum--;
                    EventBus.getDefault().post(user);
                    new LoadDownUsersTask().execute();
                } else {
                    ToastUtil.showShortToastNoGravity(SettingDownUserListActivity.this, "删除下级用户失败");
                }
            } else {
                ToastUtil.showShortToastNoGravity(SettingDownUserListActivity.this, "删除下级用户失败");
            }
        }
    }
}
