/*
 * Generic pull-to-refresh list activity over items of type T: initViews wires the bound list,
 * creates dataList, installs the adapter from createAdapter and routes pulls to loadData when
 * online. loadData is empty here; onLoadComplete stops both indicators, passes hasMoreData to the
 * list and stores the page number and item count in preferences.
 */
package com.zenmeza.cn.base;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePuToListActivity<T> extends BaseBindActivity implements AdapterView.OnItemClickListener {

    @Bind(R.id.tv_error)
    public TextView tvError;

    @Bind(R.id.base_listview)
    public PullToRefreshListView baseListview;

    public ListView listView;
    public List<T> dataList;

    public boolean hasMoreData = true;
    public boolean isRefresh = true;
    public final int pageSize = 10;

    /**
     * 0 makes initViews start a refresh at once; any other value skips it. Because initViews runs
     * inside onCreate, a subclass must set this before that point.
     */
    public int refreshMode = 0;

    public void resetRefreshFlags() {
        hasMoreData = true;
        isRefresh = true;
    }

    @Override
    public void initViews() {
        baseListview.setPullRefreshEnabled(true);
        baseListview.setPullLoadEnabled(false);
        baseListview.setScrollLoadEnabled(true);

        listView = baseListview.getRefreshableView();
        listView.setOnItemClickListener(this);
        // Created before createAdapter is called, so the adapter can be built over this list.
        dataList = new ArrayList<>();

        listView.setAdapter(createAdapter());

        baseListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts from the first page.
                resetRefreshFlags();
                if (isNetworkAvailable()) {
                    tvError.setVisibility(View.GONE);
                    loadData();
                } else {
                    tvError.setText(R.string.net_error);
                    tvError.setVisibility(View.VISIBLE);
                    baseListview.setVisibility(View.VISIBLE);

                    // When offline, the error is shown while the list stays pullable, and the pull
                    // is completed so the indicator stops.
                    onLoadComplete();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = false;
                if (isNetworkAvailable()) {
                    loadData();
                } else {
                    // Offline pulls still end in onLoadComplete, so the page values are stored
                    // then too.
                    onLoadComplete();
                }
            }
        });

        if (refreshMode == 0) {
            baseListview.doPullRefreshing(true, 500);
        }

    }

    public void loadData() {

    }

    public void onLoadComplete() {
        if (baseListview != null) {
            // Integer division: a refresh always gives 1/10+1 = 1; an append with 25 items gives
            // 25/10+1 = 3, and one with 20 items gives 20/10+1 = 3.
            int pageNo = (isRefresh ? 1 : dataList.size()) / pageSize + 1;
            AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, pageNo);
            AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, dataList.size());
            baseListview.onPullUpRefreshComplete();
            baseListview.onPullDownRefreshComplete();
            baseListview.setHasMoreData(hasMoreData);
        }
    }

    public abstract BaseAdapter createAdapter();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ButterKnife fields are cleared only after the base teardown has run.
        ButterKnife.unbind(this);
    }

}
