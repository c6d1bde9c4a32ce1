/*
 * Fills the seven fields of a list-row holder from a row view. Each id is looked up as a required
 * view in source and cast to its field's type, and unbind sets the same seven fields back to null.
 * The holder's constructor in NearCustomActivity calls ButterKnife.bind(this, v) once per inflated
 * row, and recycled rows reuse these references through the view's tag.
 */
package com.zenmeza.cn.activity.custom;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class NearCustomActivity$CustomAdapter$ViewHolder$$ViewBinder<T extends NearCustomActivity.CustomAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * A row layout missing any of these ids makes binding fail with the field named in the message,
   * so the inflated row layout must contain all seven.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
    view = finder.findRequiredView(source, R.id.distance, "field 'distance'");
    target.distance = finder.castView(view, R.id.distance, "field 'distance'");
    view = finder.findRequiredView(source, R.id.more_home, "field 'moreHome'");
    target.moreHome = finder.castView(view, R.id.more_home, "field 'moreHome'");
    view = finder.findRequiredView(source, R.id.more_visit, "field 'moreVisit'");
    target.moreVisit = finder.castView(view, R.id.more_visit, "field 'moreVisit'");
    view = finder.findRequiredView(source, R.id.more_layout, "field 'moreLayout'");
    target.moreLayout = finder.castView(view, R.id.more_layout, "field 'moreLayout'");
    view = finder.findRequiredView(source, R.id.content_layout, "field 'content_layout'");
    target.content_layout = finder.castView(view, R.id.content_layout, "field 'content_layout'");
  }

  @Override public void unbind(T target) {
    target.name = null;
    target.address = null;
    target.distance = null;
    target.moreHome = null;
    target.moreVisit = null;
    target.moreLayout = null;
    target.content_layout = null;
  }
}
