/*
 * Connects the activity's layout views to its fields and handlers. bind looks up each view by id
 * in source through the finder, casts it into the matching field of target, and attaches listeners
 * that forward to target.onClick or target.onItemClick. unbind sets the same twelve view fields
 * back to null so the target no longer refers to them; it does not detach any listener. bind can
 * only succeed once every listed id exists in source, since each lookup is a required one.
 */
package com.zenmeza.cn.activity.custom;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.widget.SideBar;

/**
 * The generic bound T lets the listeners call target.onClick and target.onItemClick and write the
 * package-visible fields directly.
 */
public class MyCustomActivity$$ViewBinder<T extends com.zenmeza.cn.activity.custom.MyCustomActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted description in each lookup names the field or method involved, so a missing id or
   * wrong view type reports which binding failed.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup serves both the title field and its click listener, which is why the found view
    // is kept in the shared local variable.
    view = finder.findRequiredView(source, R.id.title, "field 'title' and method 'onClick'");
    target.title = (CheckedTextView) finder.castView(view, R.id.title, "field 'title'");
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still pending,
    // so quick double taps reach onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views with a field but no handler are looked up and cast in a single expression, without the
    // shared local.
    target.indexBar = (SideBar) finder.castView((View) finder.findRequiredView(source, R.id.contact_sideBar, "field 'indexBar'"), R.id.contact_sideBar, "field 'indexBar'");
    view = finder.findRequiredView(source, R.id.add, "field 'add_cusdom' and method 'onClick'");
    target.add_cusdom = (ImageView) finder.castView(view, R.id.add, "field 'add_cusdom'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.searchImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.search_image, "field 'searchImage'"), R.id.search_image, "field 'searchImage'");
    // The list gets an item listener rather than a click listener; it is a plain
    // OnItemClickListener, so item taps are not debounced.
    view = finder.findRequiredView(source, R.id.contact_lv, "field 'userlist' and method 'onItemClick'");
    target.userlist = (ListView) finder.castView(view, R.id.contact_lv, "field 'userlist'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
          target.onItemClick(p0, p1, p2, p3);
        }
      });
    target.tvSort = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_sort, "field 'tvSort'"), R.id.tv_sort, "field 'tvSort'");
    target.tvSearch = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_search, "field 'tvSearch'"), R.id.tv_search, "field 'tvSearch'");
    target.textError = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_error, "field 'textError'"), R.id.tv_error, "field 'textError'");
    // noticeView is declared as a plain View, so it is stored without a cast.
    view = finder.findRequiredView(source, R.id.novice_aim_dialog, "field 'noticeView' and method 'onClick'");
    target.noticeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.drawerLayout = (DrawerLayout) finder.castView((View) finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'"), R.id.drawer_layout, "field 'drawerLayout'");
    view = finder.findRequiredView(source, R.id.layout_sort, "field 'layoutSort' and method 'onClick'");
    target.layoutSort = (LinearLayout) finder.castView(view, R.id.layout_sort, "field 'layoutSort'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.custom_filter, "field 'customFilter' and method 'onClick'");
    target.customFilter = (ImageView) finder.castView(view, R.id.custom_filter, "field 'customFilter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // layout_search and title_help have only a click handler and no field, so unbind has nothing
    // to clear for them.
    view = finder.findRequiredView(source, R.id.layout_search, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.title_help, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only fields are cleared; the listeners set in bind still hold target until their views are
   * released.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.indexBar = null;
    target.add_cusdom = null;
    target.searchImage = null;
    target.userlist = null;
    target.tvSort = null;
    target.tvSearch = null;
    target.textError = null;
    target.noticeView = null;
    target.drawerLayout = null;
    target.layoutSort = null;
    target.customFilter = null;
  }
}
