/*
 * Lists the replies the server returns for the logged-in user, ten per page, and lets the user act
 * on each one. A pull-down reloads from page 1 and replaces the list, while scrolling appends the
 * next page. Both run ReplyLoadTask, whose background step fetches and parses a page and whose UI
 * step updates the shared replies list and adapter. Tapping a row opens a bottom popup menu that
 * can open a reply dialog for that reply, or fetch its dynamic with DynamicDetailTask and open the
 * matching detail screen. Every activity result is forwarded on EventBus as a DialogEvent.
 */
package com.zenmeza.cn.activity.dynamic;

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
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ReplyListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.DynamicReplyDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.ReplyDialog;
import com.zenmeza.cn.entity.DialogEvent;
import com.zenmeza.cn.entity.DynReply;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的评论 列表
 */
public class DynamicMyReplyActivity extends BaseActivity {
    private ListView listView;

    LoadingDialog loadingDialog;
    private PullToRefreshListView refreshListView;
    private TextView errorView;
    /**
     * A fixed reference to this activity, used by the anonymous listeners and the tasks where a
     * Context or the activity is needed.
     */
    DynamicMyReplyActivity activity = this;

    /**
     * Read by ReplyLoadTask: true requests page 1 and replaces the list, while false requests the
     * page after the rows already held and appends to them.
     */
    private boolean firstPage = true;
    /**
     * Reset to true by every pull-down, cleared by any page shorter than pageSize, and passed to
     * setHasMoreData after each load.
     */
    private boolean hasMoreData = true;

    /**
     * Kept so that choosing reply again on the same reply reuses this dialog instead of building a
     * new one.
     */
    private ReplyDialog replyDialog;
    /**
     * The row menu, created on first use and reused for every row.
     */
    DynamicReplyDialog popupDialog;
    ReplyListAdapter adapter;
    User user;
    List<DynReply> replies;
    private final int pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_my_reply);
        initBackButton();
        // The logged-in user's id is sent with every page request, as both userId and loginUserId.
        user = UserLoginDao.getInstance(this).getUser();
        replies = new ArrayList<>();
        initViews();
        initListeners();
        refreshListView.doPullRefreshing(true, 500);
    }

    private void initViews() {
        errorView = (TextView) findViewById(R.id.dynamic_person_reply_tv_error);
        refreshListView = (PullToRefreshListView) findViewById(R.id.person_reply_pulltorefresh);
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        listView = refreshListView.getRefreshableView();
        listView.setDivider(null);
    }
    private void initListeners() {
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always restarts from page 1 and turns paging back on before the
                // network is checked.
                firstPage = true;
                hasMoreData = true;
                if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                    new ReplyLoadTask().execute();
                } else {
                    errorView.setText(R.string.net_error);
                    errorView.setVisibility(View.VISIBLE);
                    // With no network, the list is hidden behind the error text. Tapping that text
                    // shows the list again and restarts the refresh.
                    refreshListView.setVisibility(View.GONE);
                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                firstPage = false;
                if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                    new ReplyLoadTask().execute();
                } else {
                    // The refresh indicators are closed even though nothing was loaded, so the
                    // list does not stay in its loading state.
                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                }
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                refreshListView.setVisibility(View.VISIBLE);
                refreshListView.doPullRefreshing(true, 500);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items come from the adapter built over replies, so each row is cast straight to
                // DynReply.
                DynReply reply = (DynReply)parent.getItemAtPosition(position);
                showReplyMenu(reply);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its codes; this class does not read the result
        // itself.
        EventBus.getDefault().post(new DialogEvent(requestCode, resultCode, data));
    }

    private void showReplyMenu(final DynReply reply) {
        // The dialog object is built once, but the window settings below are applied again each
        // time it is shown.
        if (popupDialog == null) {
            popupDialog = new DynamicReplyDialog(this, R.style.popup_dialog_style);
        }
        Window window = popupDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowManager((WindowManager) this.getSystemService(Context.WINDOW_SERVICE), null, null);
        popupDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        popupDialog.show();
        // The listener is replaced on every show so that its buttons act on the reply that was
        // just tapped.
        popupDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dynamic_dialog_reply: {
                        // 评论
                        Dynamic dynamic = new Dynamic();
                        // Only the dynamic id is filled in; that id is all the reply dialog
                        // receives about the dynamic from here.
                        dynamic.setDynId(reply.getDynId());

                        // This is a reference comparison: the old dialog is reused only for the
                        // same DynReply object. Otherwise a new dialog is built with that reply's
                        // user name.
                        if (replyDialog == null || replyDialog.getDynReply() != reply) {
                            replyDialog = new ReplyDialog(activity, dynamic, reply.getReplyUserName(), R.style.popup_dialog_style);
                            replyDialog.setDynReply(reply);
                            replyDialog.show();
                        } else {
                            replyDialog.show();
                        }

                        popupDialog.dismiss();
                        break;
                    }
                    case R.id.dynamic_dialog_detail: {
                        // Without a network the menu simply closes and no detail request starts.
                        if (NetworkUtil.getInstance().checkNetworkOrToast(DynamicMyReplyActivity.this)) {
                            new DynamicDetailTask().execute(reply.getDynId());
                        }

                        popupDialog.dismiss();
                        break;
                    }
                    case R.id.dynamic_dialog_cancel: {
                        popupDialog.dismiss();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Fetches one dynamic by id while a loading dialog is shown, then opens the detail screen that
     * fits its type.
     */
    public class DynamicDetailTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchDynamicDetail(params);
        }

        @Override
        protected void onPostExecute(String s) {
            showDynamicDetail(s);
            super.onPostExecute(s);
        }

        protected String fetchDynamicDetail(String... params) {
            // params[0] is the dynId that the reply menu passes to execute.
            return ApiRequests.queryDynamicComments(userId, params[0]);
        }

        protected void showDynamicDetail(String result) {
            // The loading dialog opened in onPreExecute is closed first, whether or not the
            // response turns out to be usable.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (SessionManager.getInstance().handleResponseCode(DynamicMyReplyActivity.this, result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Dynamic dynamic = JsonParser.parseDynamicObject(jsonObject);
                    // Responses of type 2 also carry the referenced dynamic as a JSON string,
                    // which is parsed and attached to the main one.
                    if (jsonObject.getInt("type") == 2) {
                        // 返回参照的动态内容
                        String refDynamic = jsonObject.getString("refDynamic");
                        dynamic.setRefDynamic(JsonParser.parseDynamicObject(new JSONObject(refDynamic)));
                    }

                    // A dynamic of type 8 opens WorkReportDynamicDetailActivity and any other type
                    // opens DynamicDetailActivity; both receive it as the "bean" extra.
                    if(8 == dynamic.getType()) {
                        Intent intent = new Intent(context, WorkReportDynamicDetailActivity.class);
                        intent.putExtra("bean", dynamic);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(context, DynamicDetailActivity.class);
                        intent.putExtra("bean", dynamic);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = DialogManager.getInstance().showDialog(DynamicMyReplyActivity.this);
        }
    }

    public class ReplyLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set at the end of the background step and read in onPostExecute. loadedFirstPage keeps
         * the page mode this task ran with, so the UI step does not read the shared field.
         */
        private List<DynReply> loadedReplies;
        private boolean loadedFirstPage;

        @Override
        protected Void doInBackground(Void... params) {
            List<NameValuePair> nvps = new ArrayList<>();
            nvps.add(new BasicNameValuePair("userId", user.getUserId()));
            nvps.add(new BasicNameValuePair("loginUserId", user.getUserId()));
            // Worked example: a first-page load always asks for page 1. Otherwise, 20 held replies
            // give 20/10+1 = 3.
            if (firstPage) {
                nvps.add(new BasicNameValuePair("pageNo", "1"));
            } else {
                int pageIndex = replies.size();
                int pageNo = pageIndex / pageSize + 1;
                nvps.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
            }
            String result = ApiClient.postRequest(ApiUrls.systipsReplyMyDynamicList, nvps);

            List<DynReply> replyList = new ArrayList<>();
            try {
                String records = null;
                // When handleResponseCode rejects the result, records stays null and the page
                // counts as empty.
                if (SessionManager.getInstance().handleResponseCode(activity, result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    records = jsonObject.getString("records");
                }
                if (StringUtil.isNotEmpty(records)) {
                    replyList.addAll(JsonParser.getInstance().parseReplies(records));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A short page, including an empty one from a failed request, turns paging off until
            // the next pull-down.
            if (replyList.size() < pageSize) {
                hasMoreData = false;
            }
            // The page is handed to onPostExecute, which updates the list on the UI thread.
            loadedReplies = replyList;
            loadedFirstPage = firstPage;

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A first-page load replaces the contents of the same list object that was given to
            // the adapter, rather than creating a new list.
            if (loadedFirstPage) {
                replies.clear();
                replies.addAll(loadedReplies);
            } else {
                replies.addAll(loadedReplies);
            }
            // The adapter is created with the first result and is only notified after that.
            if (adapter == null) {
                adapter = new ReplyListAdapter(activity, replies);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // For example, 30 replies store page 4 and count 30 under the same preference keys
            // that the search screen writes.
            int pageNo = replies.size() / pageSize + 1;
            AppPrefs.saveLongValue(DynamicMyReplyActivity.this, AppConstants.LIST_PAGE_NO_KEY, pageNo);
            AppPrefs.saveLongValue(DynamicMyReplyActivity.this, AppConstants.LIST_COUNT_KEY, replies.size());
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            refreshListView.setHasMoreData(hasMoreData);
            updateLastUpdatedLabel();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Shows when the last load finished, as month-day and 24-hour time.
     */
    private void updateLastUpdatedLabel() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        String formatDate = sdf.format(new Date(System.currentTimeMillis()));
        refreshListView.setLastUpdatedLabel(formatDate);
    }
}
