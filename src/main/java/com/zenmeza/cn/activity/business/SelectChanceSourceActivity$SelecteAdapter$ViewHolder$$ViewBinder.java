/*
 * Fills a list row's holder with its checkbox and label for ButterKnife, failing if either id is
 * missing from the row layout. unbind sets both fields back to null so the holder keeps no view
 * references.
 */
package com.zenmeza.cn.activity.business;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class SelectChanceSourceActivity$SelecteAdapter$ViewHolder$$ViewBinder<T extends SelectChanceSourceActivity.SelecteAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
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
