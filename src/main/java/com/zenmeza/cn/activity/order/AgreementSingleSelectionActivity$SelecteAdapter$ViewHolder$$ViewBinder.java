/*
 * Binds the checkbox and text view of one selection-list row to its ViewHolder, finding them in
 * the row view given as source. Both ids must exist in the row layout, and unbind drops both
 * references.
 */
package com.zenmeza.cn.activity.order;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class AgreementSingleSelectionActivity$SelecteAdapter$ViewHolder$$ViewBinder<T extends AgreementSingleSelectionActivity.SelecteAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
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
