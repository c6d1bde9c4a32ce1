/*
 * Wires SettingSysdictTypeActivity's layout_view container and listview into its layoutView and
 * listview fields, failing if either view is missing or has the wrong type. unbind nulls both
 * fields. No listeners are attached here; the activity sets the list's click handler itself.
 */
package com.zenmeza.cn.activity.setting;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class SettingSysdictTypeActivity$$ViewBinder<T extends com.zenmeza.cn.activity.setting.SettingSysdictTypeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.layout_view, "field 'layoutView'");
    target.layoutView = (LinearLayout) finder.castView(view, R.id.layout_view, "field 'layoutView'");
    view = (View) finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = (ListView) finder.castView(view, R.id.listview, "field 'listview'");
  }

  @Override public void unbind(T target) {
    target.layoutView = null;
    target.listview = null;
  }
}
