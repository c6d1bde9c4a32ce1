/*
 * Shows a paged, pull-to-refresh list of Dynamic entries for the user named by the host activity's
 * DynamicRange. Each page is fetched by posting to the dynamicAtMyList endpoint. Pulling down
 * reloads page 1 and replaces the list, while scrolling to the bottom requests the next page and
 * appends it. Both gestures run LoadDynamicsTask. Its background step builds the request and
 * parses the records; its UI-thread step merges them into the shared dynamics list, updates the
 * adapter, saves paging counters and hands the list and adapter back to the activity. The
 * isRefresh and hasMore flags are set by the listener and read by the task.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.dynamic.DynamicRangePersonAtmineActivity;
import com.zenmeza.cn.adapter.DynamicListAdapter;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.DialogEvent;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.DynamicRange;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicRangeFragment extends Fragment {

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private TextView errorText;
    /**
     * Chooses between replacing the list (page 1) and appending the next page; each gesture sets
     * it before starting a task.
     */
    private boolean isRefresh = true;
    /**
     * Cleared when a page returns fewer than pageSize items, and set again only by a pull-down
     * refresh.
     */
    private boolean hasMore = true;
    private final int pageSize = 10;
    private DynamicRange dynamicRange;
    DynamicRangePersonAtmineActivity activity;
    private DynamicListAdapter adapter = null;
    /**
     * Backing list of the adapter, mutated in place so notifyDataSetChanged is enough to show
     * changes.
     */
    private List<Dynamic> dynamics = new ArrayList<Dynamic>();

    @Override
    public void onAttach(Activity activity) {
        // The host must be a DynamicRangePersonAtmineActivity, or this cast throws
        // ClassCastException.
        this.activity = (DynamicRangePersonAtmineActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_dynamic_range_atmine, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView(view);
        // Must run before the first load, because fetchDynamics reads dynamicRange.getUserId().
        dynamicRange = activity.getDynamicRange();
        setupRefresh();
        // Starts the initial load through the pull-down path, so the first page comes from
        // onPullDownToRefresh.
        refreshListView.doPullRefreshing(true, 500L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to EventBus subscribers as a DialogEvent instead of handling
        // them here.
        EventBus.getDefault().post(new DialogEvent(requestCode, resultCode, data));
    }

    private void initView(View view) {
        errorText = (TextView) view.findViewById(R.id.at_myDynamic_frag_tv_error);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.pulltorefresh);
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true); // 滑动到底自动加载

        listView = refreshListView.getRefreshableView();
        // A null divider removes the separators between rows.
        listView.setDivider(null);
    }

    private void setupRefresh() {
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                hasMore = true;
                if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                    new LoadDynamicsTask().execute();
                } else {
                    // Offline on refresh: hide the list behind the error text and end both
                    // indicators so the header does not stay spinning.
                    errorText.setText(R.string.net_error);
                    errorText.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.GONE);
                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = false;
                if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                    new LoadDynamicsTask().execute();
                } else {
                    // Offline on load-more leaves the current list visible and only stops the
                    // indicators.
                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                }
            }
        });
    }

    /**
     * 将上次刷新时间显示到下拉界面
     */
    private void updateLastUpdatedTime() {
        // 更新时间
        String label = new SimpleDateFormat("MM-dd HH:mm").format(new Date(System.currentTimeMillis()));
        refreshListView.setLastUpdatedLabel(label);
    }

    public class LoadDynamicsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Written in the background step and read in onPostExecute on the UI thread.
         */
        private List<Dynamic> fetchedDynamics = new ArrayList<Dynamic>();

        @Override
        protected Void doInBackground(Void... params) {
            return fetchDynamics(params);
        }

        @Override
        protected void onPostExecute(Void v) {
            onDynamicsFetched(v);
        }

        protected Void fetchDynamics(Void... v) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userId", dynamicRange.getUserId()));
            params.add(new BasicNameValuePair("loginUserId", UserCache.getUser(activity).getUserId()));

            if (isRefresh == true) {
                params.add(new BasicNameValuePair("pageNo", "1"));
            } else {
                // Next page from the item count with integer division, e.g. 25 loaded items gives
                // 25 / 10 + 1 = 3.
                params.add(new BasicNameValuePair("pageNo", String.valueOf((dynamics.size() / pageSize) + 1)));
            }

            String result = ApiClient.postRequest(ApiUrls.dynamicAtMyList, params);
            List<Dynamic> dynamicsNew = new ArrayList<>();
            try {
                String records = null;
                // Only an accepted response is parsed; otherwise records stays null and the page
                // counts as empty.
                if (SessionManager.getInstance().handleResponseCode(activity, result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    records = jsonObject.getString("records");
                }

                if (StringUtil.isNotEmpty((Object) records)) {
                    dynamicsNew = JsonParser.getInstance().parseDynamics(records);
                }
            } catch (JSONException e) {
                // A JSON failure leaves dynamicsNew empty, so the load behaves like an empty page.
                e.printStackTrace();
            }

            // A short page, including an empty or failed one, ends paging; e.g. 7 items stops
            // further load-more.
            if (dynamicsNew.size() < pageSize) {
                hasMore = false;
            }

            fetchedDynamics = dynamicsNew;

            return null;
        }

        protected void onDynamicsFetched(Void v) {
            if (isRefresh) {
                dynamics.clear();
                dynamics.addAll(fetchedDynamics);
            } else {
                dynamics.addAll(fetchedDynamics);
            }
            // The adapter is created once over the same dynamics list, then only notified.
            if (adapter == null) {
                adapter = new DynamicListAdapter(activity, dynamics);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // Same formula as the request: a refresh yields page 1, and after appending to 25
            // items it yields 25 / 10 + 1 = 3.
            int lastPageNo = isRefresh ? 0 : dynamics.size();
            int pageNo = lastPageNo / pageSize + 1;
            AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, pageNo);
            AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, dynamics.size());

            // Both completion calls are made because either gesture may have started this load.
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            refreshListView.setHasMoreData(hasMore);
            updateLastUpdatedTime();

            activity.setDynamicList(dynamics, adapter);
            super.onPostExecute(v);

        }
    }
}
