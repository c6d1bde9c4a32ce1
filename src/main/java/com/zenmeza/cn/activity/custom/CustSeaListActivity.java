/*
 * Lists the customers in one open sea, chosen by the openSeaId extra, page by page with keyword
 * search and a claim action on each row. setupList configures the pull-to-refresh list and a
 * listener that runs LoadSeaListTask. The refreshing and hasMore flags, shared by listener and
 * task, decide the requested page and whether a page replaces or extends entities. Claiming a row
 * opens a confirm dialog and runs ClaimSeaCustomTask. On success it posts a StageStatistic event
 * that this activity receives and answers with a fresh pull-down refresh.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.CommonDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.CustSeaListEntity;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件说明： 公海客户列表
 */
public class CustSeaListActivity extends BaseActivity {

    @Bind(R.id.business_search_input)
    EditText mBusinessSearchInput;
    @Bind(R.id.base_listview)
    PullToRefreshListView mPullRefreshListView;
    @Bind(R.id.tv_error)
    TextView tvError;

    /**
     * Last trimmed search text. It is null until the search button is first pressed, so the first
     * load passes a null search term.
     */
    String keyword;
    /**
     * Used both to compute the requested page number and to detect the last page.
     */
    private final int pageSize = 10;
    ListView listView;

    /**
     * refreshing is true for pull-down and false for load-more; it selects page 1 and replacing
     * rows over appending. hasMore is handed to the list after each accepted page.
     */
    boolean hasMore = true;
    boolean refreshing = true;
    private String openSeaId;

    /**
     * The same instance is given to CustSeaListAdapter, so clearing or appending here is what the
     * adapter shows after notifyDataSetChanged.
     */
    private List<CustSeaListEntity> entities = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cust_sea_list);
        ButterKnife.bind(this);

        // Registered here and unregistered in onDestroy; claim results reach onEventMainThread
        // through it.
        EventBus.getDefault().register(this);
        initBackButton();
        openSeaId = getIntent().getStringExtra("openSeaId");
        setupList(keyword);
    }

    /**
     * Only an event whose count is 30, the value ClaimSeaCustomTask posts, starts a new pull-down
     * refresh. Other events just log their amount.
     */
    public void onEventMainThread(StageStatistic event) {
        Logger.logInfo(tag, event.getAmount() + "");
        if (30 == event.getCount()) {
            // 刷新
            mPullRefreshListView.doPullRefreshing(true, 500);
        }
    }

    private RelativeLayout searchLayout;

    /**
     * 初始化列表
     */
    public void setupList(final String searchText) {
        //搜索栏
        searchLayout = (RelativeLayout) findViewById(R.id.search);
        searchLayout.setVisibility(View.VISIBLE);

        mBusinessSearchInput.setHint("按客户名称搜索");
        //设置可刷新可加载
        mPullRefreshListView.setPullRefreshEnabled(true);
        mPullRefreshListView.setPullLoadEnabled(false);
        mPullRefreshListView.setScrollLoadEnabled(true);
        listView = mPullRefreshListView.getRefreshableView();

        // The listener captures searchText, so each setupList call installs a new listener bound
        // to that term, and later pages reuse it.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets both flags so the task requests page 1 and replaces entities.
                refreshing = true;
                hasMore = true;

                if (NetworkUtil.getInstance().checkNetworkOrToast(CustSeaListActivity.this)) {
                    tvError.setVisibility(View.GONE);
                    mPullRefreshListView.setVisibility(View.VISIBLE);
                    if (StringUtil.isNotEmpty(searchText)) {
                        new LoadSeaListTask().execute(new String[]{searchText});
                    } else {
                        new LoadSeaListTask().execute(new String[]{searchText});
                    }
                } else {
                    // When offline, the list is hidden behind tvError and the pending pull is
                    // completed at once.
                    tvError.setVisibility(View.VISIBLE);
                    mPullRefreshListView.setVisibility(View.GONE);
                    mPullRefreshListView.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Load-more keeps hasMore as the last page left it.
                refreshing = false;

                if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                    if (StringUtil.isNotEmpty(searchText)) {
                        new LoadSeaListTask().execute(new String[]{searchText});
                    } else {
                        new LoadSeaListTask().execute(new String[]{searchText});
                    }
                } else {
                    // When offline, the pending load is just completed, and entities and hasMore
                    // stay as they were.
                    mPullRefreshListView.onPullUpRefreshComplete();
                }
            }
        });
        // Starts the first load through the listener just set.
        mPullRefreshListView.doPullRefreshing(true, 500);
    }

    /**
     * 搜索按钮点击事件
     */
    @OnClick(R.id.business_search)
    public void onClick() {
        // Clearing entities and notifying first empties the visible rows at once. setupList then
        // binds a listener to the new keyword, which may be an empty string, and refreshes from
        // page 1.
        keyword = mBusinessSearchInput.getText().toString().trim();
        entities.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        setupList(keyword);

    }

    /**
     * 请求公海客户列表
     */
    private class LoadSeaListTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            return requestSeaList((String[]) params);
        }

        protected String requestSeaList(String... params) {
            // Page 1 on refresh, otherwise the loaded count divided by pageSize plus one. With 20
            // rows loaded, load-more asks for 20/10+1 = 3, and 25 rows still give 3 through
            // integer division.
            String result = ApiRequests.queryCustomersInOpenSea(userId, openSeaId, params[0], String.valueOf((refreshing ? 0 : entities.size()) / pageSize + 1));
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            String resultStr = (String) result;
            handleSeaList(resultStr);
        }

        protected void handleSeaList(String result) {
            // The finally block sits inside this check. A response rejected here skips the
            // saved page values; the else branch still completes the pull.
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    // totalCount and records are both required. A missing key throws
                    // JSONException, which the catch prints before finally still completes the
                    // pull.
                    int totalCount = object.getInt("totalCount");
                    setTitleText(String.format("公海客户列表(%d)", totalCount));
                    List<CustSeaListEntity> records = new Gson().fromJson(object.getString("records"), new TypeToken<List<CustSeaListEntity>>() {
                    }.getType());

                    if (records != null) {
                        listView.setVisibility(View.VISIBLE);
                        // A short page marks the end: 7 records with pageSize 10 set hasMore to
                        // false, which finally passes to the list.
                        if (records.size() < pageSize) {
                            hasMore = false;
                        }
                        // Old rows are dropped only after the new page parsed, so a parse failure
                        // keeps the previous rows.
                        if (refreshing) {
                            entities.clear();
                        }
                        entities.addAll(records);
                        // Created on the first accepted page and reused afterwards, since it wraps
                        // this same entities list.
                        if (adapter == null) {
                            adapter = new CustSeaListAdapter(context, entities);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        // A null records value hides the list but leaves entities and hasMore
                        // untouched.
                        listView.setVisibility(View.GONE);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Computed after entities changed: a refresh always stores 1, while load-more
                    // with 20 rows stores 20/10+1 = 3.
                    AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, (refreshing ? 0 : entities.size()) / pageSize + 1);
                    AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, entities.size());
                    if (mPullRefreshListView != null) {
                        mPullRefreshListView.onPullUpRefreshComplete();
                        mPullRefreshListView.onPullDownRefreshComplete();
                        mPullRefreshListView.setHasMoreData(hasMore);
                    }
                }
            } else if (mPullRefreshListView != null) {
                mPullRefreshListView.onPullUpRefreshComplete();
                mPullRefreshListView.onPullDownRefreshComplete();
            }
        }
    }

    private CustSeaListAdapter adapter;

    public class CustSeaListAdapter extends BaseAdapter {

        List<CustSeaListEntity> entities;
        Context context;

        public CustSeaListAdapter(Context context, List<CustSeaListEntity> entities) {
            this.context = context;
            this.entities = entities;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return entities == null ? 0 : entities.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntity(position);
        }

        public CustSeaListEntity getEntity(int position) {
            return entities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they shift when rows are added or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new layout and ViewHolder are made only without a convertView,
            // otherwise the holder kept in its tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_custsea_list, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CustSeaListEntity entity = entities.get(position);

            holder.name.setText(entity.custName);
            // An empty or null address shows a placeholder text instead.
            holder.addr.setText(TextUtils.isEmpty(entity.custAddr) ? "暂无地址" : entity.custAddr);
            holder.old_charge.setText("原负责人:" + entity.userName);
            // A new listener on each bind, because a recycled row's claim button must point at the
            // entity now at this position.
            holder.get.setOnClickListener(new ClaimClickListener(entity));
            return convertView;
        }

        /**
         * The fields are filled by ButterKnife when the constructor binds this holder to the row
         * view.
         */
        class ViewHolder {
            @Bind(R.id.name)
            TextView name;
            @Bind(R.id.addr)
            TextView addr;
            @Bind(R.id.get)
            TextView get;
            @Bind(R.id.old_charge)
            TextView old_charge;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * Holds the row's entity so the dialog and claim request use the customer shown in that row.
     */
    public class ClaimClickListener implements View.OnClickListener {

        CustSeaListEntity entity;

        public ClaimClickListener(CustSeaListEntity entity) {
            this.entity = entity;
        }

        @Override
        public void onClick(View v) {
            showClaimDialog(context, "确认从公海中领取该客户吗？\n", entity);
        }
    }

    /**
     * editTextDefValue carries the confirm message. The click listener is set after show and
     * dispatches on view id: cancel just closes, while done starts ClaimSeaCustomTask with user,
     * customer and sea ids as strings and closes without waiting.
     */
    private void showClaimDialog(Context context, String editTextDefValue, final CustSeaListEntity entity) {

        final CommonDialog dialog = new CommonDialog(context, R.style.popup_dialog_style, editTextDefValue);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowManager((WindowManager) context.getSystemService(Context.WINDOW_SERVICE), null, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.order_audit_dialog_cancel:

                        dialog.dismiss();

                        break;
                    case R.id.order_audit_dialog_done:
                        // 领取
                        new ClaimSeaCustomTask().execute(userId, "" + entity.custId, "" + entity.openSeaId);
                        dialog.dismiss();

                        break;
                }
            }
        });
    }

    /**
     * 领取公海客户
     */
    private class ClaimSeaCustomTask extends AsyncTask<String, String, String> {

        private LoadingDialog loadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The tip dialog opened here is closed first in handleClaimResult, before the response
            // is checked.
            loadingDialog = DialogManager.getInstance().showTipDialog(context, "请稍候...");
        }

        @Override
        protected String doInBackground(String... params) {
            // 请求接口
            String result = requestClaim(params);
            if (result != null) {
                return result;
            }
            return null;
        }

        protected String requestClaim(String... params) {
            String result = ApiRequests.pickOpenSeaCustomer(params[0], params[1], params[2]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            handleClaimResult(result);
        }

        protected void handleClaimResult(String result) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Only a response accepted by SessionManager is read. Its msg is toasted whether or
            // not result is true, and only true posts the count-30 event that refreshes this list.
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject object = new JSONObject(result);

                    ToastUtil.showToast(object.getString("msg"));
                    if (object.getBoolean("result")) {
                        EventBus.getDefault().post(new StageStatistic(30, "领取公海客户，刷新列表" + tag));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding nulls the bound view fields, and unregistering stops claim events from
        // reaching this destroyed activity.
        super.onDestroy();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

}
