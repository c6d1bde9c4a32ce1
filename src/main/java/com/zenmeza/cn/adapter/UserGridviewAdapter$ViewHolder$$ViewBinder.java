/*
 * Fills the four view fields of UserGridviewAdapter.ViewHolder by id lookups on the source view,
 * and clears them again in unbind.
 */
package com.zenmeza.cn.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class UserGridviewAdapter$ViewHolder$$ViewBinder<T extends UserGridviewAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the given field description when an id is missing, and castView
   * casts the found view to the target field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_office_icon, "field 'ivOfficeIcon'");
    target.ivOfficeIcon = finder.castView(view, R.id.iv_office_icon, "field 'ivOfficeIcon'");
    view = finder.findRequiredView(source, R.id.iv_delete, "field 'ivDelete'");
    target.ivDelete = finder.castView(view, R.id.iv_delete, "field 'ivDelete'");
    view = finder.findRequiredView(source, R.id.tv_office_name, "field 'tvOfficeName'");
    target.tvOfficeName = finder.castView(view, R.id.tv_office_name, "field 'tvOfficeName'");
    view = finder.findRequiredView(source, R.id.iv_mark, "field 'tvMark'");
    target.tvMark = finder.castView(view, R.id.iv_mark, "field 'tvMark'");
  }

  /**
   * Nulling each field drops the holder's references to the row's views.
   */
  @Override public void unbind(T target) {
    target.ivOfficeIcon = null;
    target.ivDelete = null;
    target.tvOfficeName = null;
    target.tvMark = null;
  }
}
