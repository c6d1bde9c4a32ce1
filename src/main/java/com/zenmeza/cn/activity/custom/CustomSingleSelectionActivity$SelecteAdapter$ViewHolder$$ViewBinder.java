/*
 * Finds the checkbox and text view inside one inflated list row and stores them in the row's
 * ViewHolder. findRequiredView fails when either id is absent from the row layout. unbind nulls
 * both references.
 */
package com.zenmeza.cn.activity.custom;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class CustomSingleSelectionActivity$SelecteAdapter$ViewHolder$$ViewBinder<T extends com.zenmeza.cn.activity.custom.CustomSingleSelectionActivity.SelecteAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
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
