/*
 * Connects a HideGridviewAdapter holder's four views to the row by id: two ImageViews, the name
 * TextView, and tvMark, which is bound to the iv_mark id and cast to TextView. findRequiredView
 * fails with the quoted description when an id is missing, and unbind nulls all four fields.
 */
package com.zenmeza.cn.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class HideGridviewAdapter$ViewHolder$$ViewBinder<T extends HideGridviewAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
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

  @Override public void unbind(T target) {
    target.ivOfficeIcon = null;
    target.ivDelete = null;
    target.tvOfficeName = null;
    target.tvMark = null;
  }
}
