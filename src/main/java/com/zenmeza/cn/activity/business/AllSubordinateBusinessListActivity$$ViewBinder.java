/*
 * Binds AllSubordinateBusinessListActivity's view fields to the views found in the source, and
 * sends clicks on four of those views to the activity's single onClick handler. bind needs the
 * layout to exist already, because every lookup is required. unbind clears only the fields that
 * bind assigned, so the activity stops holding those views.
 */
package com.zenmeza.cn.activity.business;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class AllSubordinateBusinessListActivity$$ViewBinder<T extends AllSubordinateBusinessListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If an id is missing, findRequiredView fails with an error that quotes its description
    // string, so binding stops at the first absent id. castView then converts the found view to
    // the field's declared type.
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = finder.castView(view, R.id.content, "field 'content'");
    view = finder.findRequiredView(source, R.id.tv_error, "field 'tvError'");
    target.tvError = finder.castView(view, R.id.tv_error, "field 'tvError'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.tv_sort, "field 'tvSort'");
    target.tvSort = finder.castView(view, R.id.tv_sort, "field 'tvSort'");
    view = finder.findRequiredView(source, R.id.tv_search, "field 'tvSearch'");
    target.tvSearch = finder.castView(view, R.id.tv_search, "field 'tvSearch'");
    view = finder.findRequiredView(source, R.id.layout_sort, "field 'layoutSort' and method 'onClick'");
    target.layoutSort = finder.castView(view, R.id.layout_sort, "field 'layoutSort'");
    // Clicks pass through a debouncing listener that drops rapid repeats. All four click targets
    // call the same onClick, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'");
    target.drawerLayout = finder.castView(view, R.id.drawer_layout, "field 'drawerLayout'");
    view = finder.findRequiredView(source, R.id.base_listview, "field 'mPullRefreshListView'");
    target.mPullRefreshListView = finder.castView(view, R.id.base_listview, "field 'mPullRefreshListView'");
    view = finder.findRequiredView(source, R.id.custom_filter, "field 'customFilter' and method 'onClick'");
    target.customFilter = finder.castView(view, R.id.custom_filter, "field 'customFilter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.search_image, "field 'searchImage'");
    target.searchImage = finder.castView(view, R.id.search_image, "field 'searchImage'");
    // layout_time and layout_search get a click listener but no field, which is why unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.layout_time, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_search, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.title = null;
    target.content = null;
    target.tvError = null;
    target.tvTime = null;
    target.tvSort = null;
    target.tvSearch = null;
    target.layoutSort = null;
    target.drawerLayout = null;
    target.mPullRefreshListView = null;
    target.customFilter = null;
    target.searchImage = null;
  }
}
