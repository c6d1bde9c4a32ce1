/*
 * Binds NotFollowQueryActivity's four view fields to their layout ids and routes clicks on the
 * title view to the activity's onClick; unbind clears the same four fields.
 */
package com.zenmeza.cn.activity;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.widget.SideBar;

public class NotFollowQueryActivity$$ViewBinder<T extends com.zenmeza.cn.activity.NotFollowQueryActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout, and the description string
    // names the field and method in that failure.
    view = (View) finder.findRequiredView(source, R.id.title, "field 'title' and method 'onClick'");
    target.title = (CheckedTextView) finder.castView(view, R.id.title, "field 'title'");
    // Clicks pass through Butter Knife's DebouncingOnClickListener, which filters rapid repeated
    // clicks, before reaching target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick();
      }
    });
    target.notFollowListview = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.not_follow_listview, "field 'notFollowListview'"), R.id.not_follow_listview, "field 'notFollowListview'");
    target.contactSideBar = (SideBar) finder.castView((View) finder.findRequiredView(source, R.id.contact_sideBar, "field 'contactSideBar'"), R.id.contact_sideBar, "field 'contactSideBar'");
    target.tvError = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_error, "field 'tvError'"), R.id.tv_error, "field 'tvError'");
  }

  /**
   * Sets each bound field back to null so the target no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.notFollowListview = null;
    target.contactSideBar = null;
    target.tvError = null;
  }
}
