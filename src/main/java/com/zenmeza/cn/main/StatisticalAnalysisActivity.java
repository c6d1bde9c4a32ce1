/*
 * Shows the user's enabled statistics entries in a pull-to-refresh list and opens a chart screen
 * for the tapped entry. The entries come from StatisticalSettingDao at start, and again whenever a
 * StageStatistic event with count 42 arrives on the main thread. The adapter's summary data is
 * first taken from JSON cached in AppPrefs. LoadAnalysisTask then refreshes it: it fetches in the
 * background, caches the body again, posts the work count as a StageStatistic event and hands the
 * parsed bean to the adapter. Views are bound before initListView uses them, and listView exists
 * only after initListView.
 */
package com.zenmeza.cn.main;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.PublishWebViewActivity;
import com.zenmeza.cn.adapter.StatisticalAdapter;
import com.zenmeza.cn.analysischat.NewChanceTypeChartActivity;
import com.zenmeza.cn.analysischat.NewCustomTypeChartActivity;
import com.zenmeza.cn.analysischat.NewDayWorkReportChartActivity;
import com.zenmeza.cn.analysischat.NewHuikuanTypeChartActivity;
import com.zenmeza.cn.analysischat.NewOrderTypeChartActivity;
import com.zenmeza.cn.analysischat.NewSignAddChartActivity;
import com.zenmeza.cn.analysischat.NewVisitTypeChartActivity;
import com.zenmeza.cn.analysischat.StatisticalActivity;
import com.zenmeza.cn.analysischat.StatisticalAnalysisSettingActivity;
import com.zenmeza.cn.base.BaseNoSwipeBackActivity;
import com.zenmeza.cn.database.StatisticalSettingDao;
import com.zenmeza.cn.entity.AnalysisBean;
import com.zenmeza.cn.entity.StatisticalAnalysis;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StatisticalAnalysisActivity extends BaseNoSwipeBackActivity {
    @Bind(R.id.base_listview)
    PullToRefreshListView mPullRefreshListView;
    @Bind(R.id.empty_view)
    View empty_view;
    /**
     * Null until initListView assigns it from mPullRefreshListView, so item click setup has to run
     * after that.
     */
    ListView listView;
    /**
     * Backs the adapter directly; it is cleared and refilled in place rather than replaced, so the
     * adapter keeps seeing the same list object.
     */
    List<StatisticalAnalysis> analysisList = new ArrayList<>();
    StatisticalAdapter adapter;
    /**
     * Holds the summary parsed from the cached JSON when the screen opens; the background load
     * passes its own parsed copy straight to the adapter instead.
     */
    private AnalysisBean analysisBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Must run before initListView, which dereferences the bound list and empty view.
        ButterKnife.bind(this);
        // This is paired with EventBus.getDefault().unregister(this) in onDestroy, so keep the two calls together.
        EventBus.getDefault().register(this);
        initListView();
        initItemClickListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Chooses the chart screen by the entry's id string: "1" through "7" each open one
                // screen, and any other id, including null, does nothing.
                StatisticalAnalysis analysis = (StatisticalAnalysis) listView.getItemAtPosition(position);
                if ("1".equals(analysis.statisticalAnalysisId)) {
                    Intent intent = new Intent(StatisticalAnalysisActivity.this, NewCustomTypeChartActivity.class);
                    StatisticalAnalysisActivity.this.startActivity(intent);
                } else if ("2".equals(analysis.statisticalAnalysisId)) {
                    Intent intent = new Intent(StatisticalAnalysisActivity.this, NewOrderTypeChartActivity.class);
                    StatisticalAnalysisActivity.this.startActivity(intent);
                } else if ("3".equals(analysis.statisticalAnalysisId)) {
                    Intent intent = new Intent(StatisticalAnalysisActivity.this, NewVisitTypeChartActivity.class);
                    StatisticalAnalysisActivity.this.startActivity(intent);
                } else if ("4".equals(analysis.statisticalAnalysisId)) {
                    Intent intent = new Intent(StatisticalAnalysisActivity.this, NewHuikuanTypeChartActivity.class);
                    StatisticalAnalysisActivity.this.startActivity(intent);
                } else if ("5".equals(analysis.statisticalAnalysisId)) {
                    Intent intent = new Intent(StatisticalAnalysisActivity.this, NewChanceTypeChartActivity.class);
                    StatisticalAnalysisActivity.this.startActivity(intent);
                } else if ("6".equals(analysis.statisticalAnalysisId)) {
                    Intent intent = new Intent(StatisticalAnalysisActivity.this, NewDayWorkReportChartActivity.class);
                    StatisticalAnalysisActivity.this.startActivity(intent);
                } else if ("7".equals(analysis.statisticalAnalysisId)) {
                    Intent intent = new Intent(StatisticalAnalysisActivity.this, NewSignAddChartActivity.class);
                    StatisticalAnalysisActivity.this.startActivity(intent);
                }
            }
        });
    }

    public int getLayoutId() {
        return R.layout.activity_new_statistical_analysis;
    }

    /**
     * Delivered on the main thread by EventBus. Only a count of 42 reloads the enabled entries for
     * userId and redraws; any other count is ignored here, including the 50 this screen posts
     * itself.
     */
    public void onEventMainThread(StageStatistic event) {
        if (event.getCount() == 42) {
            analysisList.clear();
            analysisList.addAll(StatisticalSettingDao.getInstance(this).findOpenByUser(userId));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Limits refresh to pull-down only, fills the list from the settings table, and seeds the
     * adapter with any cached summary. It starts the first load only if the network check passes.
     */
    public void initListView() {
        mPullRefreshListView.setPullRefreshEnabled(true);
        mPullRefreshListView.setPullLoadEnabled(false);
        mPullRefreshListView.setScrollLoadEnabled(false);
        listView = mPullRefreshListView.getRefreshableView();
        listView.setEmptyView(empty_view);
        analysisList.addAll(StatisticalSettingDao.getInstance(this).findOpenByUser(userId));
        adapter = new StatisticalAdapter(this, analysisList);
        listView.setAdapter(adapter);

        String string = AppPrefs.getStatisticalAnalysis(context);
        // A null preference means nothing is cached yet, so the adapter starts without summary
        // data until a load succeeds.
        if (string != null) {
            analysisBean = JsonUtils.fromJson(string, AnalysisBean.class);
            adapter.setAnalysisBean(analysisBean);
        }

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                    new LoadAnalysisTask().execute(userId);
                } else {
                    if (mPullRefreshListView != null) {
                        mPullRefreshListView.onPullDownRefreshComplete();
                        mPullRefreshListView.onPullUpRefreshComplete();
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        // A refresh on open is started only when the network check passes; otherwise the list
        // shows only what the settings table and cache provided.
        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
            mPullRefreshListView.doPullRefreshing(true, 100L);
        }
    }

    /**
     * Loads the summary for the user id passed to execute. doInBackground runs the request off the
     * main thread, and onPostExecute handles the string on the main thread, where the adapter and
     * views may be touched.
     */
    private class LoadAnalysisTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... param) {
            return fetchAnalysis(param);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        protected String fetchAnalysis(String... params) {
            return ApiRequests.queryUserCalendar(params[0]);
        }

        protected void handleResponse(String data) {
            // The session check decides whether the body is used at all; when it fails, only the
            // refresh state is cleared.
            if (SessionManager.getInstance().handleResponseCode(context, data)) {
                try {
                    // Caching happens before parsing, so a non-empty body that later fails to
                    // parse is still stored, and initListView reads it on the next open.
                    if (StringUtil.isNotEmpty(data)) {
                        AppPrefs.setStatisticalAnalysis(context, data);
                    }
                    // An empty or malformed body, or one without an integer workCount, throws here
                    // and goes to the catch, so no event is posted and the adapter keeps its old
                    // summary.
                    JSONObject jsonObject = new JSONObject(data);
                    int workCount = jsonObject.getInt("workCount");
                    // The count is sent as text with the fixed count 50; for example, a workCount
                    // of 3 becomes "3".
                    EventBus.getDefault().post(new StageStatistic(50, workCount + ""));

                    AnalysisBean analysisBean = JsonUtils.fromJson(data, AnalysisBean.class);
                    adapter.setAnalysisBean(analysisBean);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether parsing worked or not, so the list always leaves its refreshing
                    // state.
                    if (mPullRefreshListView != null) {
                        mPullRefreshListView.onPullDownRefreshComplete();
                        mPullRefreshListView.onPullUpRefreshComplete();
                    }
                }

            } else {
                if (mPullRefreshListView != null) {
                    mPullRefreshListView.onPullDownRefreshComplete();
                    mPullRefreshListView.onPullUpRefreshComplete();
                }
            }
        }
    }

    @Override
    @OnClick({R.id.title_help, R.id.setting_statistical, R.id.title_add_more})
    public void onClick(View view) {
        // Each case matches one of the three views wired in the binder; a click from any other
        // view falls through with no effect.
        switch (view.getId()) {
            case R.id.title_add_more:
                startActivity(new Intent(StatisticalAnalysisActivity.this, StatisticalActivity.class));
                break;
            case R.id.setting_statistical:
                startActivity(new Intent(StatisticalAnalysisActivity.this, StatisticalAnalysisSettingActivity.class));
                break;
            case R.id.title_help:
                PublishWebViewActivity.start(context, "仪表盘", getResources().getString(R.string.help_Statistical));
                break;
        }
    }
}
