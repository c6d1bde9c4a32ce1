/*
 * Binds the subordinate customer list screen. bind finds each required view by id and casts it
 * into the activity's field. It also attaches listeners that send clicks on the sort, filter and
 * search views to the target's onClick, and list row clicks to its onItemClick. unbind nulls every
 * field that bind set, so the activity must not use those views after it runs.
 */
package com.zenmeza.cn.activity.custom;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.widget.SideBar;

public class AllSubordinateCustomActivity$$ViewBinder<T extends AllSubordinateCustomActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_sort, "field 'tvSort'");
    target.tvSort = finder.castView(view, R.id.tv_sort, "field 'tvSort'");
    // layout_sort is both stored and clickable, so the same looked-up view gets the field and the
    // listener before the view variable is reused for the next id.
    view = finder.findRequiredView(source, R.id.layout_sort, "field 'layoutSort' and method 'onClick'");
    target.layoutSort = finder.castView(view, R.id.layout_sort, "field 'layoutSort'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.search_image, "field 'searchImage'");
    target.searchImage = finder.castView(view, R.id.search_image, "field 'searchImage'");
    view = finder.findRequiredView(source, R.id.tv_search, "field 'tvSearch'");
    target.tvSearch = finder.castView(view, R.id.tv_search, "field 'tvSearch'");
    // Row clicks use a plain OnItemClickListener, not a debounced one, so each tap on a row
    // reaches onItemClick with its position and row id.
    view = finder.findRequiredView(source, R.id.contact_lv, "field 'userlist' and method 'onItemClick'");
    target.userlist = finder.castView(view, R.id.contact_lv, "field 'userlist'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long rowId
        ) {
          target.onItemClick(parent, itemView, position, rowId);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_error, "field 'tvError'");
    target.tvError = finder.castView(view, R.id.tv_error, "field 'tvError'");
    view = finder.findRequiredView(source, R.id.contact_sideBar, "field 'indexBar'");
    target.indexBar = finder.castView(view, R.id.contact_sideBar, "field 'indexBar'");
    // my_plan gets a field but no listener here; the activity sets its own click listener on it in
    // initViews.
    view = finder.findRequiredView(source, R.id.my_plan, "field 'myplan'");
    target.myplan = finder.castView(view, R.id.my_plan, "field 'myplan'");
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'");
    target.drawerLayout = finder.castView(view, R.id.drawer_layout, "field 'drawerLayout'");
    view = finder.findRequiredView(source, R.id.custom_filter, "field 'customFilter' and method 'onClick'");
    target.customFilter = finder.castView(view, R.id.custom_filter, "field 'customFilter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    // layout_search is bound only for its click and has no field, so unbind has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.layout_search, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
  }

  /**
   * Only fields are cleared; the listeners added in bind remain attached to their views.
   */
  @Override public void unbind(T target) {
    target.tvSort = null;
    target.layoutSort = null;
    target.searchImage = null;
    target.tvSearch = null;
    target.userlist = null;
    target.tvError = null;
    target.indexBar = null;
    target.myplan = null;
    target.drawerLayout = null;
    target.customFilter = null;
  }
}
