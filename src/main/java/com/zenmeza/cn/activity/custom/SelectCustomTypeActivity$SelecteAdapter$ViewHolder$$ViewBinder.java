/*
 * Assigns a row holder's checkbox and text view from the row view by id, and throws if the row
 * layout lacks either id. unbind resets both fields to null.
 */
package com.zenmeza.cn.activity.custom;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class SelectCustomTypeActivity$SelecteAdapter$ViewHolder$$ViewBinder<T extends com.zenmeza.cn.activity.custom.SelectCustomTypeActivity.SelecteAdapter.ViewHolder>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.checkBox_muti, "field 'checkBox_muti'");
    target.checkBox_muti = finder.castView(view, R.id.checkBox_muti, "field 'checkBox_muti'");
    view = finder.findRequiredView(source, R.id.tv_text, "field 'tv_text'");
    target.tv_text = finder.castView(view, R.id.tv_text, "field 'tv_text'");
  }

  @Override public void unbind(T target) {
    target.checkBox_muti = null;
    target.tv_text = null;
  }
}
