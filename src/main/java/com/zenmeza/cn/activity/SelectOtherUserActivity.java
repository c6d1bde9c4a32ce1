/*
 * Shows users fetched with ApiUrls.userList for the logged-in user, plus a first row standing for
 * the login user, and returns the one picked. onCreate registers the activity with
 * MainApplication, loads the login user, builds the views with the title set, and starts
 * LoadOtherUsersTask. The task shows a loading dialog, makes the request in the background, and on
 * the main thread either fills userList and a ContactAdapter4 or shows the error layout. Row taps
 * record selectedUserId and selectedUserName, and the end button returns them as "userId" and
 * "userName" with RESULT_OK. A floating TextView added to the WindowManager serves the SideBar and
 * is removed in onDestroy.
 */
package com.zenmeza.cn.activity;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ContactAdapter4;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

public class SelectOtherUserActivity extends BaseActivity {
    WindowManager windowManager;

    SideBar sideBar;

    private ListView listView;

    User loginUser;

    EditText searchInput;

    CheckBox addUserCheckBox;

    List<User> userList;

    List<User> pendingUsers;

    private ContactAdapter4 adapter;

    private String selectedUserName;

    private String selectedUserId;

    LoadingDialog loadingDialog;

    LinearLayout errorLayout;

    Button endButton;

    /**
     * Added to the window in initViews, not to the layout, so onDestroy must remove it.
     */
    private TextView indexOverlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_down_user);
        // Registers this activity with the application object before any view setup.
        MainApplication.getInstance().pushActivity(this);
        loginUser = UserLoginDao.getInstance(this).getUser();
        // Allocated before the load task runs, because showUsers clears and refills it.
        userList = new ArrayList<User>();
        pendingUsers = new ArrayList<User>();
        initViews();
        new LoadOtherUsersTask().execute();

    }

    private void initViews() {
        sideBar = (SideBar) findViewById(R.id.contact_sideBar);
        setTitleText("选择其他用户");
        searchInput = (EditText) findViewById(R.id.chooseuser_search_input);
        errorLayout = (LinearLayout) findViewById(R.id.contact_content_error);
        endButton = (Button) findViewById(R.id.choose_end);
        endButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        sideBar.setListView(listView);
        TextView dialog = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position,
                null);
        dialog.setVisibility(View.INVISIBLE);
        // Not focusable and not touchable, so taps and keys reach the list below. It stays
        // INVISIBLE until the SideBar uses it.
        android.view.WindowManager.LayoutParams param = new android.view.WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        windowManager.addView(dialog, param);
        indexOverlay = dialog;
        sideBar.setTextView(dialog);

        listView.setOnItemClickListener(itemClickListener);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.choose_end) {
            // Both the id and the name must be non-empty before the result is sent; otherwise a
            // toast is shown and the activity stays open.
            if (StringUtil.isNotEmpty((Object) selectedUserId) && StringUtil.isNotEmpty((Object) selectedUserName)) {
                Intent intent = new Intent();
                intent.putExtra("userId", selectedUserId);
                intent.putExtra("userName", selectedUserName);
                this.setResult(RESULT_OK, intent);
                this.finish();
            } else {
                ToastUtil.showLongToast(this, "请选择下属用户");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The field is nulled after removal so the view is never removed twice.
        if (indexOverlay != null) {
            windowManager.removeView(indexOverlay);
            indexOverlay = null;
        }
        super.onDestroy();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the login user. For later rows the adapter index is position - 1, so
            // tapping position 2 selects adapter item 1 and highlights position 2.
            if (userList != null && userList.size() > 0) {
                if (position == 0) {
                    addUserCheckBox = (CheckBox) view.findViewById(R.id.checkBox_adduser);
                    addUserCheckBox.setChecked(true);
                    selectedUserName = loginUser.getUserName();
                    selectedUserId = loginUser.getUserId();
                    adapter.setSelectedPosition(0);
                    adapter.notifyDataSetChanged();
                } else {
                    selectedUserName = ((User) adapter.getItem(position - 1)).getUserName();
                    selectedUserId = ((User) adapter.getItem(position - 1)).getUserId();
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                }
            } else if (userList != null && userList.size() == 0 && position == 0) {
                addUserCheckBox = (CheckBox) view.findViewById(R.id.checkBox_adduser);
                addUserCheckBox.setChecked(true);
                selectedUserName = loginUser.getUserName();
                selectedUserId = loginUser.getUserId();
                adapter.setSelectedPosition(-1);
                adapter.notifyDataSetChanged();
            }
        }
    };

    private class LoadOtherUsersTask extends AsyncTask<Void, Void, String> {
        /**
         * Whatever string this returns is parsed in showUsers. An exception yields null, which is
         * passed on unchanged.
         */
        protected String doInBackground(Void... params) {
            String url = null;
            try {
                url = ApiRequests.postUserIdToUrl(ApiUrls.userList, loginUser.getUserId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return url;
        }

        protected void onPreExecute() {
            DialogManager dialogManager = DialogManager.getInstance();
            // Kept in a field so the post-execute step can dismiss it.
            loadingDialog = dialogManager.showDialog(SelectOtherUserActivity.this);
            super.onPreExecute();
        }

        protected void onPostExecute(String result) {
            showUsers(result);
        }

        protected void showUsers(String data) {
            // The dialog closes before any response handling, so it goes away on both success and
            // failure.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            SessionManager manager = SessionManager.getInstance();
            // Parsing runs only when handleResponseCode returns true; otherwise the screen is left
            // as it is.
            if (manager.handleResponseCode(SelectOtherUserActivity.this, data)) {
                try {
                    // The empty list is replaced at once by the parser's result.
                    List<User> arrayList = new ArrayList<User>();
                    arrayList = JsonParser.getInstance().parseUsers(data);
                    if (arrayList != null && arrayList.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        sideBar.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                        // Clear then addAll, so a repeated load does not stack duplicates. The
                        // adapter itself receives the parsed list.
                        userList.clear();
                        userList.addAll(arrayList);

                        adapter = new ContactAdapter4(SelectOtherUserActivity.this, arrayList);
                        // -1 leaves every row unhighlighted until the user taps one.
                        adapter.setSelectedPosition(-1);
                        listView.setAdapter(adapter);

                    } else {
                        // A null or empty result swaps the list and SideBar for the error layout.
                        listView.setVisibility(View.GONE);
                        sideBar.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
