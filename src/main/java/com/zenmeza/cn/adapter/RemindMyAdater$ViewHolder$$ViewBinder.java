/*
 * Fills the twelve view fields of the reminder adapter's row holder from views found by id under a
 * row, and clears them again. bind looks up each id with findRequiredView, which fails with the
 * quoted field description if the layout lacks that view. castView then gives the view the type of
 * the matching field. unbind sets the same twelve fields back to null, so the holder stops
 * referencing the row's views.
 */
package com.zenmeza.cn.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class RemindMyAdater$ViewHolder$$ViewBinder<T extends RemindMyAdater.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the row root that ViewHolder's constructor passes to ButterKnife.bind, and finder
   * searches under it; one local view is reused for every lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string appears only in the error raised when the id is missing, so keep it
    // in step with the field name.
    view = finder.findRequiredView(source, R.id.time_tv, "field 'timeTv'");
    target.timeTv = finder.castView(view, R.id.time_tv, "field 'timeTv'");
    view = finder.findRequiredView(source, R.id.icon_iv, "field 'iconIv'");
    target.iconIv = finder.castView(view, R.id.icon_iv, "field 'iconIv'");
    view = finder.findRequiredView(source, R.id.circle, "field 'circle'");
    target.circle = finder.castView(view, R.id.circle, "field 'circle'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.title_tv_co, "field 'titleTvCo'");
    target.titleTvCo = finder.castView(view, R.id.title_tv_co, "field 'titleTvCo'");
    view = finder.findRequiredView(source, R.id.one_title, "field 'oneTitle'");
    target.oneTitle = finder.castView(view, R.id.one_title, "field 'oneTitle'");
    view = finder.findRequiredView(source, R.id.one_content, "field 'oneContent'");
    target.oneContent = finder.castView(view, R.id.one_content, "field 'oneContent'");
    view = finder.findRequiredView(source, R.id.two_title, "field 'twoTitle'");
    target.twoTitle = finder.castView(view, R.id.two_title, "field 'twoTitle'");
    view = finder.findRequiredView(source, R.id.two_content, "field 'twoContent'");
    target.twoContent = finder.castView(view, R.id.two_content, "field 'twoContent'");
    view = finder.findRequiredView(source, R.id.state_tv, "field 'stateTv'");
    target.stateTv = finder.castView(view, R.id.state_tv, "field 'stateTv'");
    view = finder.findRequiredView(source, R.id.audit_content, "field 'auditContent'");
    target.auditContent = finder.castView(view, R.id.audit_content, "field 'auditContent'");
    view = finder.findRequiredView(source, R.id.item_click, "field 'itemClick'");
    target.itemClick = finder.castView(view, R.id.item_click, "field 'itemClick'");
  }

  /**
   * Must clear exactly the fields that bind sets, so a field added to ViewHolder needs a line in
   * both methods.
   */
  @Override public void unbind(T target) {
    target.timeTv = null;
    target.iconIv = null;
    target.circle = null;
    target.titleTv = null;
    target.titleTvCo = null;
    target.oneTitle = null;
    target.oneContent = null;
    target.twoTitle = null;
    target.twoContent = null;
    target.stateTv = null;
    target.auditContent = null;
    target.itemClick = null;
  }
}
