/*
 * Binds the views of a SubordinateContactListAcivity layout to its fields and wires its listeners.
 * Each view is looked up by id, cast to the field's type and stored on the target. Taps on the
 * sort and search layouts go to target.onClick, and row taps on the contact list go to
 * target.onItemClick. unbind clears the same nine fields.
 */
package com.zenmeza.cn.activity.contact;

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

public class SubordinateContactListAcivity$$ViewBinder<T extends com.zenmeza.cn.activity.contact.SubordinateContactListAcivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the quoted description if the id is absent from the layout, so a
    // renamed id breaks binding at startup rather than leaving a null field.
    target.tvSort = finder.castView((View) finder.findRequiredView(source, R.id.tv_sort, "field 'tvSort'"), R.id.tv_sort, "field 'tvSort'");
    View view;
    // One lookup serves both the field and the click listener, so its description names both.
    view = (View) finder.findRequiredView(source, R.id.layout_sort, "field 'layoutSort' and method 'onClick'");
    target.layoutSort = finder.castView(view, R.id.layout_sort, "field 'layoutSort'");
    // DebouncingOnClickListener drops a click that follows another before the main loop runs
    // again, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.searchImage = finder.castView((View) finder.findRequiredView(source, R.id.search_image, "field 'searchImage'"), R.id.search_image, "field 'searchImage'");
    target.tvSearch = finder.castView((View) finder.findRequiredView(source, R.id.tv_search, "field 'tvSearch'"), R.id.tv_search, "field 'tvSearch'");
    target.selectLayout = finder.castView((View) finder.findRequiredView(source, R.id.select_layout, "field 'selectLayout'"), R.id.select_layout, "field 'selectLayout'");
    target.tv_contact_error = finder.castView((View) finder.findRequiredView(source, R.id.tv_contact_error, "field 'tv_contact_error'"), R.id.tv_contact_error, "field 'tv_contact_error'");
    view = (View) finder.findRequiredView(source, R.id.contact_lv, "field 'lv' and method 'onItemClick'");
    target.lv = finder.castView(view, R.id.contact_lv, "field 'lv'");
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3
      ) {
        target.onItemClick(p0, p1, p2, p3);
      }
    });
    target.indexBar = finder.castView((View) finder.findRequiredView(source, R.id.contact_sideBar, "field 'indexBar'"), R.id.contact_sideBar, "field 'indexBar'");
    target.drawerLayout = finder.castView((View) finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'"), R.id.drawer_layout, "field 'drawerLayout'");
    // layout_search has no field, only a listener; both layouts share onClick, which tells them
    // apart by view id.
    view = (View) finder.findRequiredView(source, R.id.layout_search, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only fields are cleared; the listeners set in bind stay attached to the views.
    target.tvSort = null;
    target.layoutSort = null;
    target.searchImage = null;
    target.tvSearch = null;
    target.selectLayout = null;
    target.tv_contact_error = null;
    target.lv = null;
    target.indexBar = null;
    target.drawerLayout = null;
  }
}
