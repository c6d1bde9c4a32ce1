/*
 * Looks up each required view of a CustomDownOneUserActivity by resource id and casts it into the
 * matching target field. It then routes the sort bar, search bar and filter button clicks, plus
 * the list's item clicks, back to the activity. bind must run after the layout is set and before
 * the fields are used. unbind then clears the nine view fields so the binder stops pointing the
 * activity at its old views.
 */
package com.zenmeza.cn.activity.custom;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class CustomDownOneUserActivity$$ViewBinder<T extends CustomDownOneUserActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is absent from source, and the quoted text names the field
   * or method that needed it in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_sort, "field 'tvSort'");
    target.tvSort = finder.castView(view, R.id.tv_sort, "field 'tvSort'");
    view = finder.findRequiredView(source, R.id.layout_sort, "field 'layoutSort' and method 'onClick'");
    target.layoutSort = finder.castView(view, R.id.layout_sort, "field 'layoutSort'");
    // The debounce flag in DebouncingOnClickListener is shared by every instance. A second click
    // on any of the three click targets before the flag is cleared is dropped.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.search_image, "field 'searchImage'");
    target.searchImage = finder.castView(view, R.id.search_image, "field 'searchImage'");
    view = finder.findRequiredView(source, R.id.tv_search, "field 'tvSearch'");
    target.tvSearch = finder.castView(view, R.id.tv_search, "field 'tvSearch'");
    view = finder.findRequiredView(source, R.id.tv_error, "field 'tvError'");
    target.tvError = finder.castView(view, R.id.tv_error, "field 'tvError'");
    // The list gets a plain item listener, not a debounced one, so every item tap reaches
    // target.onItemClick.
    view = finder.findRequiredView(source, R.id.contact_lv, "field 'userlist' and method 'onItemClick'");
    target.userlist = finder.castView(view, R.id.contact_lv, "field 'userlist'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
          target.onItemClick(p0, p1, p2, p3);
        }
      });
    view = finder.findRequiredView(source, R.id.contact_sideBar, "field 'indexBar'");
    target.indexBar = finder.castView(view, R.id.contact_sideBar, "field 'indexBar'");
    view = finder.findRequiredView(source, R.id.custom_filter, "field 'custom_filter' and method 'onClick'");
    target.custom_filter = finder.castView(view, R.id.custom_filter, "field 'custom_filter'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'");
    target.drawerLayout = finder.castView(view, R.id.drawer_layout, "field 'drawerLayout'");
    // layout_search is bound only for its click, so it has no field and unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.layout_search, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the fields are nulled; the listeners set in bind stay on the views and still reference
   * target.
   */
  @Override public void unbind(T target) {
    target.tvSort = null;
    target.layoutSort = null;
    target.searchImage = null;
    target.tvSearch = null;
    target.tvError = null;
    target.userlist = null;
    target.indexBar = null;
    target.custom_filter = null;
    target.drawerLayout = null;
  }
}
