/*
 * Binds three views of the finance customer list screen into fields of its target on bind, and
 * sets those fields back to null on unbind. Each lookup uses findRequiredView, so the layout must
 * contain all three ids, and castView turns each found view into its field's type.
 */
package com.zenmeza.cn.activity.common;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

public class CaiwuCustListActivity$$ViewBinder<T extends CaiwuCustListActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.select_client_title_save, "field 'selectClientTitleSave'");
        target.selectClientTitleSave = finder.castView(view, R.id.select_client_title_save, "field 'selectClientTitleSave'");
        view = finder.findRequiredView(source, R.id.listview, "field 'mPullRefreshListView'");
        target.mPullRefreshListView = (PullToRefreshListView) finder.castView(view, R.id.listview, "field 'mPullRefreshListView'");
        view = finder.findRequiredView(source, R.id.tv_error, "field 'tvError'");
        target.tvError = finder.castView(view, R.id.tv_error, "field 'tvError'");
    }

    /**
     * Clears the same three fields that bind set, so the target no longer holds on to its views.
     */
    @Override public void unbind(T target) {
        target.selectClientTitleSave = null;
        target.mPullRefreshListView = null;
        target.tvError = null;
    }
}
