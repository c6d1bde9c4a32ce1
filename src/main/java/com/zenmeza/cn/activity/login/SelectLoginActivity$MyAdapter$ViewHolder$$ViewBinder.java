/*
 * Binds each row holder to its name text view and its selection tick image, both found inside the
 * row view given as source. unbind nulls both fields so a discarded holder no longer points at row
 * views.
 */
package com.zenmeza.cn.activity.login;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class SelectLoginActivity$MyAdapter$ViewHolder$$ViewBinder<T extends SelectLoginActivity.MyAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.iv_select, "field 'ivSelect'");
    target.ivSelect = finder.castView(view, R.id.iv_select, "field 'ivSelect'");
  }

  @Override public void unbind(T target) {
    target.nameTv = null;
    target.ivSelect = null;
  }
}
