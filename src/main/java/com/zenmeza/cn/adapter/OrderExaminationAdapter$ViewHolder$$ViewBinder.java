/*
 * Fills the five view fields of an OrderExaminationAdapter.ViewHolder from a row view. bind
 * requires each id to be present in source and casts it to the field's type, so iv_username_icon
 * must be a CircleImageView in the layout. unbind nulls the same five fields, after which the
 * holder's views must not be read.
 */
package com.zenmeza.cn.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class OrderExaminationAdapter$ViewHolder$$ViewBinder<T extends OrderExaminationAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_username_icon, "field 'ivUsernameIcon'");
    target.ivUsernameIcon = finder.castView(view, R.id.iv_username_icon, "field 'ivUsernameIcon'");
    view = finder.findRequiredView(source, R.id.tv_username, "field 'tvUsername'");
    target.tvUsername = finder.castView(view, R.id.tv_username, "field 'tvUsername'");
    view = finder.findRequiredView(source, R.id.tv_creatTime, "field 'tvCreatTime'");
    target.tvCreatTime = finder.castView(view, R.id.tv_creatTime, "field 'tvCreatTime'");
    view = finder.findRequiredView(source, R.id.tv_reason, "field 'tvReason'");
    target.tvReason = finder.castView(view, R.id.tv_reason, "field 'tvReason'");
    // The field name ivStatus differs from its id; the description string names the field so a
    // failed lookup reports which field it was.
    view = finder.findRequiredView(source, R.id.iv_examination_status, "field 'ivStatus'");
    target.ivStatus = finder.castView(view, R.id.iv_examination_status, "field 'ivStatus'");
  }

  @Override public void unbind(T target) {
    target.ivUsernameIcon = null;
    target.tvUsername = null;
    target.tvCreatTime = null;
    target.tvReason = null;
    target.ivStatus = null;
  }
}
