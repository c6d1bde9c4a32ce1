/*
 * Lists the current user's subordinates and opens their work reports. setupViews builds the
 * adapter over the users list. If the network check passes, it starts SubordinateLoadTask, which
 * fetches the list in the background and then fills users and the count label. Without a network,
 * an error hint and a count of 0 are shown instead. Tapping a row opens AllDownWorkReportActivity
 * for that person, while the header views open it for userId.
 */
package com.zenmeza.cn.activity.workreport;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.UserListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Title:工作报告-我下属的工作报告
 */
public class WorkReportDownActivity extends BaseActivity {
    /**
     * users is refilled in place by showSubordinates and never replaced after setupViews, so the
     * adapter and the click listener read the same list.
     */
    UserListAdapter adapter = null;                    //下属界面的适配器
    List<User> users = new ArrayList<>();  //下属用户
    @Bind(R.id.contact_select_lv)
    ListView mContactSelectLv;
    @Bind(R.id.contact_select_sideBar)
    SideBar mContactSelectSideBar;
    @Bind(R.id.tv_all_custom)
    TextView mTvAllCustom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_customdownuser_select);
        ButterKnife.bind(this);
        initBackButton();
        setTitleText("我下属工作报告");
        setupViews();
    }

    private void setupViews() {
        users = new ArrayList<>();
        adapter = new UserListAdapter(this, users);
        adapter.setSelectedIndex(1);
        mContactSelectLv.setAdapter(adapter);
        mContactSelectLv.setOnItemClickListener(new SubordinateItemClickListener());
        mContactSelectSideBar = (SideBar) findViewById(R.id.contact_select_sideBar);
        // The side bar stays hidden here and in both empty-result paths.
        mContactSelectSideBar.setVisibility(View.GONE);
        mTvAllCustom.setText("查看下属所有报告");
        // 加载下属列表数据
        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
            // The argument array reaches loadSubordinates as varargs; the request itself is built
            // from userId.
            new SubordinateLoadTask().execute(new String[]{""});
        } else {
            mContactSelectLv.setVisibility(View.GONE);
            mContactSelectSideBar.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.nodata_hint)).setText(R.string.net_error);
            findViewById(R.id.nodata_hint).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.my_chileuser_count)).setText("我的下属列表(0)");
        }
    }

    @OnClick({R.id.depart_select_layout, R.id.iv_intentto, R.id.tv_all_custom})
    public void onClick() {
        Intent intent = new Intent(this, AllDownWorkReportActivity.class);
        intent.putExtra("title", "下属所有报告");
        intent.putExtra("userId", userId);
        startActivity(intent);
    }

    /**
     * A raw AsyncTask: doInBackground returns the response string or null, and onPostExecute casts
     * it back to String on the main thread.
     */
    private class SubordinateLoadTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadSubordinates((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showSubordinates((String) result);
        }

        /**
         * 加载人员数据
         */
        protected String loadSubordinates(String... args) {
            // Any exception is printed and result stays null; showSubordinates still receives that
            // null.
            String result = null;
            try {
                result = ApiRequests.fetchCustomerSortedByName(
                        ApiUrls.userChildUserList, userId, "1", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * 显示联系人数据
         *
         * @param result 待显示的人员列表数据
         */
        protected void showSubordinates(String result) {
            // Dismissed first, so the loading indicator from onPreExecute goes away whatever the
            // response is.
            dismissProgressDialog();
            // The response is parsed only when handleResponseCode returns true; otherwise the
            // screen is left unchanged.
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    List<User> tmpUsers = JsonParser.getInstance()
                            .parseUsers(result);
                    // A non-empty list replaces the old contents, and the label shows
                    // adapter.getCount(), so 4 users give "我的下属列表(4)". A null or empty list hides
                    // the list and shows the no-subordinates hint with a count of 0.
                    if (tmpUsers != null && tmpUsers.size() > 0) {
                        mContactSelectLv.setVisibility(View.VISIBLE);
                        users.clear();
                        users.addAll(tmpUsers);
                        adapter.setSelectedIndex(1);
                        adapter.notifyDataSetChanged();
                        ((TextView) findViewById(R.id.my_chileuser_count)).setText("我的下属列表(" + adapter.getCount() + ")");
                    } else {
                        mContactSelectLv.setVisibility(View.GONE);
                        mContactSelectSideBar.setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.nodata_hint)).setText(R.string.user_no_have_xiashu);
                        findViewById(R.id.nodata_hint).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.my_chileuser_count)).setText("我的下属列表(0)");
                    }
                } catch (Exception e) {
                    // On a parse failure the list keeps its previous contents; only a
                    // still-showing progressDialog is closed.
                    e.printStackTrace();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }
    }

    public class SubordinateItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // The row's User comes from the adapter at the tapped position, and its name and id
            // are passed on. Nothing happens while users is empty.
            if (users != null && users.size() > 0) {
                User user = (User) adapter.getItem(position);
                Intent intent = new Intent(context, AllDownWorkReportActivity.class);
                intent.putExtra("userName", user.getUserName());
                intent.putExtra("userId", user.getUserId());
                startActivity(intent);
            }
        }
    }
}
