/*
 * Generated ButterKnife binder for CustSeaListActivity. It looks up the error text,
 * pull-to-refresh list and search input by resource id, assigns them to the activity's fields, and
 * routes search button clicks to onClick through a debouncing listener. unbind clears the three
 * fields.
 */
package com.zenmeza.cn.activity.custom;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

public class CustSeaListActivity$$ViewBinder<T extends CustSeaListActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with a message naming the field when the layout lacks the id.
        view = finder.findRequiredView(source, R.id.tv_error, "field 'tvError'");
        target.tvError = finder.castView(view, R.id.tv_error, "field 'tvError'");
        view = finder.findRequiredView(source, R.id.base_listview, "field 'mPullRefreshListView'");
        target.mPullRefreshListView = finder.castView(view, R.id.base_listview, "field 'mPullRefreshListView'");
        view = finder.findRequiredView(source, R.id.business_search_input, "field 'mBusinessSearchInput'");
        target.mBusinessSearchInput = finder.castView(view, R.id.business_search_input, "field 'mBusinessSearchInput'");
        view = finder.findRequiredView(source, R.id.business_search, "method 'onClick'");
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so one tap runs
        // one search.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick();
            }
        });
    }

    @Override public void unbind(T target) {
        target.tvError = null;
        target.mPullRefreshListView = null;
        target.mBusinessSearchInput = null;
    }
}
