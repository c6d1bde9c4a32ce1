/*
 * Lists the proceeds records of the user returned by UserLoginDao, ten per request. A pull-down
 * refresh restarts from page 1, and scrolling to the end appends the next page. RecordLoadTask
 * fetches each page off the main thread, then merges it into the shared records list, replaces or
 * notifies the adapter, updates the total label and closes the refresh indicators. Besides user
 * gestures, a refresh can start from an EventBus StageStatistic event or from onResume while a
 * stored flag is 0. EventBus registration lasts from view creation to view destruction.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.order.HuikuanManagerActivity;
import com.zenmeza.cn.activity.order.HuikuanRecordDetailActivity;
import com.zenmeza.cn.adapter.ProceedsRecordAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.ProceedsRecord;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.pulltorefresh.ScrollStateCallBack;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by HuikuanManagerActivity, because onAttach casts the host to that type.
 */
public class HuikuanRecordFragment2 extends Fragment implements ScrollStateCallBack {

    private PullToRefreshListView pullListView;
    TextView countText;
    private TextView errorText;
    ListView listView;
    List<ProceedsRecord> records;
    ProceedsRecordAdapter recordAdapter;
    User user;
    HuikuanManagerActivity activity;

    /**
     * Items expected per page. It ends paging when a page is shorter and turns the list size into
     * the next page number.
     */
    private final int pageSize = 10;
    /**
     * isRefresh is written by the listeners just before each task and read by the task in both its
     * background and main-thread steps. It decides whether page 1 replaces the list or the next
     * page is appended. hasMoreData returns to true on each pull-down.
     */
    boolean hasMoreData = true, isRefresh = true;
    /**
     * Server total from the last accepted response, shown in the count label.
     */
    int totalCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the host stored in onAttach, which runs before onCreateView; every later request
        // reads this user's id.
        user = UserLoginDao.getInstance(activity).getUser();
        // Paired with unregister in onDestroyView, so a recreated view does not register the same
        // subscriber twice.
        EventBus.getDefault().register(this);

        View view = inflater.inflate(R.layout.fragment_huikuan_record, null);

        // The adapter keeps this same list instance, which lets appended pages appear through
        // notifyDataSetChanged.
        records = new ArrayList<ProceedsRecord>();

        return view;
    }

    /**
     * EventBus calls this on the main thread for each posted StageStatistic. Only a count of
     * exactly 35 starts a refresh; other counts are ignored.
     */
    public void onEventMainThread(StageStatistic param) {
        if (param.getCount() == 35) {
            pullListView.doPullRefreshing(true, 500);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        initListeners();
    }

    private void initViews(View view) {
        pullListView = (PullToRefreshListView) view.findViewById(R.id.huikuan_record_list);
        pullListView.setPullRefreshEnabled(true);
        pullListView.setPullLoadEnabled(false);
        pullListView.setScrollLoadEnabled(true);
        // Registers this fragment to receive the list's scroll-state changes through
        // onScrollState.
        pullListView.setListViewScrollStateCallBack(HuikuanRecordFragment2.this);

        listView = pullListView.getRefreshableView();
        errorText = (TextView) view.findViewById(R.id.huikuan_record_error);
        countText = (TextView) view.findViewById(R.id.huikuan_record_list_count);
        // Shows zero until a response supplies the server total.
        countText.setText("共有" + 0 + "条数据");
    }

    private void initListeners() {
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull-down starts again from page 1 and re-enables loading more.
                isRefresh = true;
                hasMoreData = true;

                if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                    // With a network, the error text is cleared and the list is shown before
                    // loading, so recovery from an earlier offline refresh is visible at once.
                    errorText.setVisibility(View.GONE);
                    pullListView.setVisibility(View.VISIBLE);
                    new RecordLoadTask().execute("");
                } else {
                    // Offline, the list is hidden behind the error text and the indicator is
                    // closed here, since no task will close it.
                    countText.setText("共有" + 0 + "条数据");
                    errorText.setText(R.string.net_error);
                    errorText.setVisibility(View.VISIBLE);
                    pullListView.setVisibility(View.GONE);

                    pullListView.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Loading more leaves hasMoreData alone and requests the page after the records
                // already held.
                isRefresh = false;
                if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                    new RecordLoadTask().execute("");
                } else {
                    // Closes the load-more indicator that no task will close.
                    pullListView.onPullUpRefreshComplete();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1, int arg2, long arg3) {
                ListView list = (ListView) adapter;
                ProceedsRecord record = (ProceedsRecord) list.getItemAtPosition(arg2);

                // A null item opens nothing.
                if (record != null) {
                    // Uses SALES_CHECK_KEY, so storing 1 here stops only this fragment's onResume
                    // from reloading after the detail screen.
                    AppPrefs.saveLongValue(activity, AppConstants.SALES_CHECK_KEY, 1);
                    Intent intent = new Intent(activity, HuikuanRecordDetailActivity.class);
                    // The whole record travels as the "bean" extra, so ProceedsRecord must be
                    // Serializable or Parcelable for putExtra to accept it.
                    intent.putExtra("bean", record);
                    // Started from the host activity, so the host's onActivityResult receives
                    // request code 13.
                    getActivity().startActivityForResult(intent, 13);
                }
            }
        });

        // The first load runs through the same pull-down path as a user refresh.
        pullListView.doPullRefreshing(true, 500);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on resume only while the stored flag is 0, which an item click changes to 1.
        if (AppPrefs.getLongValue(activity, AppConstants.SALES_CHECK_KEY) == 0) {
            pullListView.doPullRefreshing(true, 500);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super.onAttach; another host type makes the cast throw ClassCastException.
        this.activity = (HuikuanManagerActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onScrollState(int newState) {

    }

    /**
     * doInBackground fetches the page, and onPostExecute applies it on the main thread, where the
     * records, flags and views are changed.
     */
    public class RecordLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return requestRecords(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        protected String requestRecords(String... params) {
            // A refresh asks for page 1. With 30 records held, 30 / 10 + 1 asks for page 4.
            int pageNo = isRefresh ? 0 : records.size();
            return ApiRequests.queryOrderDeliveriesAlt(user.getUserId(), "", pageNo / pageSize + 1);
        }

        protected void handleResponse(String response) {
            try {
                // Only a response that SessionManager accepts is parsed; otherwise the records
                // stay as they were and only the finally block runs.
                if (SessionManager.getInstance().handleResponseCode(activity, response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    totalCount = Integer.parseInt(jsonObject.getString("totalCount"));
                    String data = jsonObject.getString("records");

                    Gson gson = new Gson();
                    List<ProceedsRecord> newRecords = gson.fromJson(data, new TypeToken<List<ProceedsRecord>>() {
                    }.getType());

                    // A null list from Gson changes nothing shown.
                    if (newRecords != null) {
                        // A page shorter than ten ends paging. A full last page keeps hasMoreData
                        // true until a following empty page clears it.
                        if (newRecords.size() < pageSize) {
                            hasMoreData = false;
                        }
                        // A refresh empties the list and sets a new adapter. When appending, the
                        // list grew in place, so notifying the existing adapter is enough.
                        if (isRefresh)
                            records.clear();
                        records.addAll(newRecords);
                        if (recordAdapter == null || isRefresh) {
                            recordAdapter = new ProceedsRecordAdapter(activity, records);
                            listView.setAdapter(recordAdapter);
                        } else {
                            recordAdapter.notifyDataSetChanged();
                        }

                        // List and error visibility are not touched here, because the pull-down
                        // listener set them before the task started.
                        countText.setText("共有" + totalCount + "条数据");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Remember the paging state and close both refresh indicators
                int pageNo = isRefresh ? 0 : records.size();
                // Computed after appending, so it names the page after those held. A refresh
                // stores 1; after a third full page, 30 / 10 + 1 stores 4.
                AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, pageNo / pageSize + 1);
                AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, records.size());

                // Both indicators close on every outcome, including a rejected response, and
                // hasMoreData decides whether scroll loading stays available.
                pullListView.onPullUpRefreshComplete();
                pullListView.onPullDownRefreshComplete();
                pullListView.setHasMoreData(hasMoreData);
            }
        }
    }
}
