/*
 * Binds each list row's checkbox (R.id.checkBox_muti) and label (R.id.tv_text) into a
 * SelecteAdapter.ViewHolder when the holder is built on an inflated row, and unbind nulls both.
 * Both views are required, so a row layout lacking either id fails at bind time.
 */
package com.zenmeza.cn.activity.business;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class NormalChanceStateSelecteActivity$SelecteAdapter$ViewHolder$$ViewBinder<T extends NormalChanceStateSelecteActivity.SelecteAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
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
