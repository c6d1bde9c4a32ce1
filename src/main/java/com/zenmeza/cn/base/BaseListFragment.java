/*
 * Fragment that shows a pull-to-refresh list: onCreateView inflates the shared list layout, binds
 * its views and wires pulls so that pulling down resets the paging flags and pulling up marks an
 * append, each calling loadData when the network is up. loadData is empty here; stopRefreshing
 * ends both pull indicators and passes hasMoreData to the list, and setAdapter installs an adapter
 * once the view exists.
 */
package com.zenmeza.cn.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.NetworkUtil;

public class BaseListFragment extends BaseFragment {

    @Bind(R.id.list_count)
    TextView listCount;

    @Bind(R.id.tv_error)
    TextView tvError;

    @Bind(R.id.base_listview)
    PullToRefreshListView baseListview;

    public ListView listView;
    public boolean hasMoreData = true;
    public boolean isRefresh = true;
    public final int pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; binding must come before initListView because it uses the bound
        // fields.
        View view = View.inflate(mContext, R.layout.base_listview_fragment, null);
        ButterKnife.bind(this, view);

        initListView(view);

        return view;
    }

    private void initListView(View view) {
        baseListview.setPullRefreshEnabled(true);
        baseListview.setPullLoadEnabled(false);
        baseListview.setScrollLoadEnabled(true);

        listView = baseListview.getRefreshableView();
        // getItemClickListener returns null here, so items do nothing on click unless a subclass
        // overrides it; it is read only once, at view creation.
        listView.setOnItemClickListener(getItemClickListener());

        baseListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down starts over from the first page, so both flags are reset before
                // loadData runs.
                isRefresh = true;
                hasMoreData = true;

                if (NetworkUtil.getInstance().checkNetworkOrToast(mContext)) {
                    tvError.setVisibility(View.GONE);
                    loadData();
                } else {
                    // When offline, the error text is shown while the list stays visible for another
                    // pull, and the pull is completed so the indicator stops.
                    listCount.setText("共有0条数据");
                    tvError.setText(R.string.net_error);
                    tvError.setVisibility(View.VISIBLE);
                    baseListview.setVisibility(View.VISIBLE);

                    baseListview.onPullDownRefreshComplete();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Marks the next load as an append; hasMoreData keeps whatever the last load set.
                isRefresh = false;
                if (NetworkUtil.getInstance().checkNetworkOrToast(mContext)) {
                    loadData();
                } else {
                    // Offline, only the pull-up indicator is stopped; the list and error text are
                    // left as they were.
                    baseListview.onPullUpRefreshComplete();
                }
            }
        });

        baseListview.doPullRefreshing(true, 500);

    }

    public void loadData() {

    }

    public void stopRefreshing() {
        if (baseListview != null) {
            baseListview.onPullUpRefreshComplete();
            baseListview.onPullDownRefreshComplete();
            // The null check covers calls arriving after onDestroyView, when unbind has cleared
            // the field.
            baseListview.setHasMoreData(hasMoreData);
        }
    }

    public AdapterView.OnItemClickListener getItemClickListener() {
        return null;
    }

    public void setAdapter(BaseAdapter baseAdapter) {
        // Ignored before onCreateView has run, since listView is only set in initListView.
        if (listView != null) {
            listView.setAdapter(baseAdapter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

}
