/*
 * Lists the user's saved sign points and opens the detail or add screen from them.
 * LoadSignPointsTask fetches the list for userId and parses the JSON reply into signPoints. It
 * then either fills the list view or shows "暂无数据" (no data). The load runs on creation and again
 * whenever a StageStatistic event with count 51 arrives, which the detail screen posts after a
 * delete. Both runs happen only when the network is available, and the EventBus registration lasts
 * from onCreate to onDestroy.
 */
package com.zenmeza.cn.activity.setting;

import de.greenrobot.event.EventBus;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.SignPointListAdapter;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.entity.SignPointBean;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.JsonUtils;

import java.lang.reflect.Type;
import java.util.List;

public class SystemCommonSignListActivity extends BaseBindActivity {
    /**
     * Replaced on every load; item positions index into it, so it has to be the same list the
     * adapter shows.
     */
    List<SignPointBean> signPoints;
    SignPointListAdapter adapter;
    @Bind(R.id.tv_error)
    TextView tvError;
    @Bind(R.id.listview)
    ListView listview;

    @Override
    public int getLayoutId() {
        return R.layout.activity_system_common;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        if (isNetworkAvailable()) {
            new LoadSignPointsTask().execute(new String[]{userId});
        }
    }

    public void onEventMainThread(StageStatistic event) {
        // Other StageStatistic counts are ignored; only 51 triggers a reload.
        if (51 == event.getCount()) {
            if (isNetworkAvailable()) {
                new LoadSignPointsTask().execute(new String[]{userId});
            }
        }
    }

    @OnItemClick(R.id.listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the list position directly as an index into signPoints, the same list that was
        // handed to the adapter.
        SignPointBean bean = signPoints.get(position);
        SystemCommonSignInfoActivity.start(context, bean);
    }

    @OnClick(R.id.add)
    public void onClick() {
        AddSystemCommonSignActivity.start(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 加载常用签到点列表
     */
    class LoadSignPointsTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            String result = requestList((String[]) params);
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            handleListResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        protected String requestList(String... params) {
            return ApiRequests.querySignPlaces(params[0]);
        }

        protected void handleListResult(String result) {
            dismissProgressDialog();
            try {
                if (SessionManager.getInstance().handleResponseCode(context, result)) {
                    // The anonymous TypeToken subclass keeps the generic List<SignPointBean> type,
                    // so the JSON is parsed into beans.
                    Type type = new TypeToken<List<SignPointBean>>() {
                    }.getType();
                    signPoints = (List<SignPointBean>) JsonUtils.fromJson(result, type);
                    // A null or empty parse shows the no-data message in place of the list. When
                    // the session check fails, the message is shown but the list view's visibility
                    // is left as it was.
                    if (signPoints != null && signPoints.size() > 0) {
                        tvError.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);
                        adapter = new SignPointListAdapter(context, signPoints);
                        listview.setAdapter(adapter);
                    } else {
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText("暂无数据");
                        listview.setVisibility(View.GONE);
                    }
                } else {
                    tvError.setVisibility(View.VISIBLE);
                    tvError.setText("暂无数据");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
