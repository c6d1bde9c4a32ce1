/*
 * Lets the user pick contacts from a list and returns the selection; the caller can set a cap
 * through maxValue and pass a preselected list. initViews reads the extras and fills the list,
 * from the server through LoadUsersTask when the network is up or from the local UserDao
 * otherwise. The adapter is created only when users were found. A floating hint view is added to
 * the window for the side index bar and removed in onDestroy. The done button hands the selection
 * back as the userList extra.
 */
package com.zenmeza.cn.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.SelectableContactAdapter;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.widget.SideBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PartakeUserSelectActivity extends BaseBindActivity {

    @Bind(R.id.partake_user_lv)
    ListView lv;
    @Bind(R.id.add_save)
    Button doneBtn;
    List<User> userList;
    @Bind(R.id.partake_user_sideBar)
    SideBar indexBar;
    TextView positionHint;
    SelectableContactAdapter adapter;
    List<User> selectedUsers;

    /**
     * Stays -1 when the caller gives no maxValue, and is passed to the adapter unchanged.
     */
    private int maxCount = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_partake_user;
    }

    @Override
    public void initViews() {
        userList = new ArrayList<>();
        maxCount = getIntent().getIntExtra("maxValue", -1);
        // May be null when the caller sends no users extra. It is passed to the adapter, and it is
        // returned unchanged if no adapter is ever built.
        selectedUsers = (List<User>) getIntent().getSerializableExtra("users");
        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        if (NetworkUtil.getInstance().hasNetwork(this)) {
            new LoadUsersTask().execute();
        } else {
            userList.addAll(UserDao.getInstance(context).getAll());
            // The adapter is built only for a non-empty list, so with no users lv has no adapter.
            if (userList == null || userList.size() != 0) {
                adapter = new SelectableContactAdapter(context, userList, selectedUsers, maxCount);
                lv.setAdapter(adapter);
            }
        }
        indexBar.setListView(lv);
        positionHint = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        positionHint.setVisibility(View.INVISIBLE);
        // The hint is a separate translucent window that neither takes focus nor receives touches,
        // so it floats over the list without blocking it. It starts invisible.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        wm.addView(positionHint, lp);
        indexBar.setTextView(positionHint);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                adapter.toggleSelection(position);
            }
        });

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // Without an adapter, the selection received in the users extra is returned
                    // unchanged.
                    selectedUsers = adapter.getSelectedUsers();
                }
                Intent intent = new Intent();
                intent.putExtra("userList", (Serializable) selectedUsers);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(positionHint);
        super.onDestroy();
    }

    private class LoadUsersTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String[] params) {
            return requestUsers(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleUsersResult(result);
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog();

        }

        protected String requestUsers(String... viewType) {
            // execute() is called with no arguments, so the parameters are ignored and only userId
            // is posted.
            return ApiRequests.postUserIdToUrl(ApiUrls.userList, userId);
        }

        protected void handleUsersResult(String response) {
            dismissProgressDialog();
            if (SessionManager.getInstance().handleResponseCode(context, response)) {
                // Parsed users are appended to userList, and an adapter is built, only when
                // handleResponseCode returns true. Otherwise the list stays empty.
                List<User> users = JsonParser.getInstance().parseUsers(response);
                userList.addAll(users);
                if (userList == null || userList.size() != 0) {
                    adapter = new SelectableContactAdapter(context, userList, selectedUsers, maxCount);
                    lv.setAdapter(adapter);
                }
            }
        }
    }
}
