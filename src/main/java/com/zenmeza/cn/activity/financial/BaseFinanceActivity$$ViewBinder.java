/*
 * Binds the finance screen's three filter labels, its pull-to-refresh list and the title add icon
 * to their layout views, and sends clicks on the three filter rows to the target's onClick through
 * ButterKnife's debouncing listener. Each lookup is required, so bind fails when an id is missing
 * from the inflated layout. unbind nulls the five view fields again but leaves the click listeners
 * on the views.
 */
package com.zenmeza.cn.activity.financial;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

public class BaseFinanceActivity$$ViewBinder<T extends BaseFinanceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string only appears in the error thrown when the view is missing or cannot
    // be cast.
    view = finder.findRequiredView(source, R.id.select_time_tv, "field 'selectTimeTv'");
    target.selectTimeTv = finder.castView(view, R.id.select_time_tv, "field 'selectTimeTv'");
    view = finder.findRequiredView(source, R.id.select_depart_tv, "field 'selectDepartTv'");
    target.selectDepartTv = finder.castView(view, R.id.select_depart_tv, "field 'selectDepartTv'");
    view = finder.findRequiredView(source, R.id.select_user_tv, "field 'selectUserTv'");
    target.selectUserTv = finder.castView(view, R.id.select_user_tv, "field 'selectUserTv'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mPullRefreshListView'");
    target.mPullRefreshListView = finder.castView(view, R.id.listview, "field 'mPullRefreshListView'");
    view = finder.findRequiredView(source, R.id.title_add, "field 'titleAdd'");
    target.titleAdd = finder.castView(view, R.id.title_add, "field 'titleAdd'");
    // All three filter rows share one handler, and onClick tells them apart by view id. The
    // debouncing listener ignores a click that follows one it has just handled, so a double tap
    // opens a single popup.
    view = finder.findRequiredView(source, R.id.layout_select_time, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_select_depart, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_select_user, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.selectTimeTv = null;
    target.selectDepartTv = null;
    target.selectUserTv = null;
    target.mPullRefreshListView = null;
    target.titleAdd = null;
  }
}
