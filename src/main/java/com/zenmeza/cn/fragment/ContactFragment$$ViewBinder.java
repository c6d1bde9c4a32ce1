/*
 * Binds the five view fields of a ContactFragment to views found by id in a source and clears them
 * on unbind, which is the path ButterKnife.bind and ButterKnife.unbind take for that fragment.
 */
package com.zenmeza.cn.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.widget.SearchView;
import com.zenmeza.cn.widget.SideBar;

public class ContactFragment$$ViewBinder<T extends ContactFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is looked up as a required view and then cast to its declared widget type with the
   * same id, and the string names the field so a missing or wrongly typed view can be reported by
   * field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contact_user_lv, "field 'lv'");
    target.lv = (ListView) finder.castView(view, R.id.contact_user_lv, "field 'lv'");
    view = finder.findRequiredView(source, R.id.contact_user_sideBar, "field 'indexBar'");
    target.indexBar = (SideBar) finder.castView(view, R.id.contact_user_sideBar, "field 'indexBar'");
    view = finder.findRequiredView(source, R.id.tv_error, "field 'tvError'");
    target.tvError = (TextView) finder.castView(view, R.id.tv_error, "field 'tvError'");
    view = finder.findRequiredView(source, R.id.search_view, "field 'search_view'");
    target.search_view = (SearchView) finder.castView(view, R.id.search_view, "field 'search_view'");
    view = finder.findRequiredView(source, R.id.search_user_lv, "field 'searchUserLv'");
    target.searchUserLv = (ListView) finder.castView(view, R.id.search_user_lv, "field 'searchUserLv'");
  }

  /**
   * Nulls the same five fields that bind set, so the fragment holds no view references after its
   * view is destroyed.
   */
  @Override public void unbind(T target) {
    target.lv = null;
    target.indexBar = null;
    target.tvError = null;
    target.search_view = null;
    target.searchUserLv = null;
  }
}
