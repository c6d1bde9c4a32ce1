/*
 * Binds views from ContactManageActivity's layout into the activity's fields and sends their
 * events back to it. bind looks up each view by id in source through the finder, casts it into the
 * matching field, and for clickable views attaches a DebouncingOnClickListener that forwards to
 * target.onClick. The contact list view instead gets an item listener that forwards to
 * target.onItemClick. unbind nulls the same fourteen fields that bind filled, but it leaves the
 * listeners attached to the views.
 */
package com.zenmeza.cn.activity.contact;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class ContactManageActivity$$ViewBinder<T extends ContactManageActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from source, and the description string names
    // the field and method that were being bound, for the error it raises.
    view = finder.findRequiredView(source, R.id.title, "field 'title' and method 'onClick'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    // ButterKnife's DebouncingOnClickListener drops a click that comes in before the previous one
    // has been handled, so a quick double tap reaches target.onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The add button shares the single target.onClick with the title and the other clickable
    // views, and the activity tells them apart by view id.
    view = finder.findRequiredView(source, R.id.contact_title_add_btn, "field 'tv_contact_add' and method 'onClick'");
    target.tv_contact_add = finder.castView(view, R.id.contact_title_add_btn, "field 'tv_contact_add'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // A view that needs no listener is found and cast in one expression, without keeping it in the
    // local view variable.
    target.tvSort = finder.castView(finder.findRequiredView(source, R.id.tv_sort, "field 'tvSort'"), R.id.tv_sort, "field 'tvSort'");
    view = finder.findRequiredView(source, R.id.layout_sort, "field 'layoutSort' and method 'onClick'");
    target.layoutSort = finder.castView(view, R.id.layout_sort, "field 'layoutSort'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.searchImage = finder.castView(finder.findRequiredView(source, R.id.search_image, "field 'searchImage'"), R.id.search_image, "field 'searchImage'");
    target.tvSearch = finder.castView(finder.findRequiredView(source, R.id.tv_search, "field 'tvSearch'"), R.id.tv_search, "field 'tvSearch'");
    target.tv_contact_error = finder.castView(finder.findRequiredView(source, R.id.tv_contact_error, "field 'tv_contact_error'"), R.id.tv_contact_error, "field 'tv_contact_error'");
    // The list is bound for item clicks rather than plain clicks, so the view must be an
    // AdapterView for the cast below to succeed.
    view = finder.findRequiredView(source, R.id.contact_lv, "field 'lv' and method 'onItemClick'");
    target.lv = finder.castView(view, R.id.contact_lv, "field 'lv'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
          target.onItemClick(parent, itemView, position, id);
        }
      });
    target.indexBar = finder.castView(finder.findRequiredView(source, R.id.contact_sideBar, "field 'indexBar'"), R.id.contact_sideBar, "field 'indexBar'");
    target.contactlistLayout = finder.castView(finder.findRequiredView(source, R.id.contactlist, "field 'contactlistLayout'"), R.id.contactlist, "field 'contactlistLayout'");
    target.allchilduser = finder.castView(finder.findRequiredView(source, R.id.allchilduser, "field 'allchilduser'"), R.id.allchilduser, "field 'allchilduser'");
    target.xianShulv = finder.castView(finder.findRequiredView(source, R.id.xianShu_lv, "field 'xianShulv'"), R.id.xianShu_lv, "field 'xianShulv'");
    target.mychildUser = finder.castView(finder.findRequiredView(source, R.id.userlist, "field 'mychildUser'"), R.id.userlist, "field 'mychildUser'");
    target.drawerLayout = finder.castView(finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'"), R.id.drawer_layout, "field 'drawerLayout'");
    // layout_search and title_help are bound only for their click handler, with no field, so
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.layout_search, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.title_help, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields drops the activity's references to the views, and the listeners set in
    // bind stay on those views.
    target.title = null;
    target.tv_contact_add = null;
    target.tvSort = null;
    target.layoutSort = null;
    target.searchImage = null;
    target.tvSearch = null;
    target.tv_contact_error = null;
    target.lv = null;
    target.indexBar = null;
    target.contactlistLayout = null;
    target.allchilduser = null;
    target.xianShulv = null;
    target.mychildUser = null;
    target.drawerLayout = null;
  }
}
