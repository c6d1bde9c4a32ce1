/*
 * Connects the three view fields of StatisticalUserGridviewAdapter.ViewHolder to a row: bind finds
 * each required id and casts it to the field's type, failing with the quoted name if the id is
 * missing, and unbind sets the same three fields back to null.
 */
package com.zenmeza.cn.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class StatisticalUserGridviewAdapter$ViewHolder$$ViewBinder<T extends StatisticalUserGridviewAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.menu_btn, "field 'menuBtn'");
    target.menuBtn = finder.castView(view, R.id.menu_btn, "field 'menuBtn'");
    view = finder.findRequiredView(source, R.id.menu_name, "field 'menuName'");
    target.menuName = finder.castView(view, R.id.menu_name, "field 'menuName'");
    view = finder.findRequiredView(source, R.id.iv_icon, "field 'ivIcon'");
    target.ivIcon = finder.castView(view, R.id.iv_icon, "field 'ivIcon'");
  }

  @Override public void unbind(T target) {
    target.menuBtn = null;
    target.menuName = null;
    target.ivIcon = null;
  }
}
