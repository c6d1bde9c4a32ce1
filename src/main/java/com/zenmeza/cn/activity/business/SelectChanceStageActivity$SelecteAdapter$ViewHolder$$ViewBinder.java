/*
 * Fills a row holder for the stage list. bind looks up the row's checkbox and label by id inside
 * the inflated row and stores them in checkBox_muti and tv_text, and unbind clears both
 * references. The holder's constructor reaches this through ButterKnife.bind.
 */
package com.zenmeza.cn.activity.business;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class SelectChanceStageActivity$SelecteAdapter$ViewHolder$$ViewBinder<T extends SelectChanceStageActivity.SelecteAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.checkBox_muti, "field 'checkBox_muti'");
    target.checkBox_muti = finder.castView(view, R.id.checkBox_muti, "field 'checkBox_muti'");
    view = finder.findRequiredView(source, R.id.tv_text, "field 'tv_text'");
    target.tv_text = finder.castView(view, R.id.tv_text, "field 'tv_text'");
  }

  @Override
  public void unbind(T target) {
    target.checkBox_muti = null;
    target.tv_text = null;
  }
}
