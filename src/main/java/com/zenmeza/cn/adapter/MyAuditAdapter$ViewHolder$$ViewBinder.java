/*
 * Connects the five view fields of MyAuditAdapter.ViewHolder to the child views with matching
 * resource ids inside a row, and disconnects them again. bind finds each id through the Finder and
 * casts it to the field's type. unbind sets those fields to null so the holder releases the views.
 */
package com.zenmeza.cn.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class MyAuditAdapter$ViewHolder$$ViewBinder<T extends MyAuditAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override 
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // A missing id makes findRequiredView throw. The quoted field name identifies which binding
    // failed.
    view = finder.findRequiredView(source, R.id.audit_info_pic, "field 'audit_info_pic'");
    target.audit_info_pic = finder.castView(view, R.id.audit_info_pic, "field 'audit_info_pic'");
    view = finder.findRequiredView(source, R.id.audit_tv_mark, "field 'audit_tv_mark'");
    target.audit_tv_mark = finder.castView(view, R.id.audit_tv_mark, "field 'audit_tv_mark'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.audit_btn_tv, "field 'audit_btn_tv'");
    target.audit_btn_tv = finder.castView(view, R.id.audit_btn_tv, "field 'audit_btn_tv'");
    view = finder.findRequiredView(source, R.id.tv_createtime, "field 'tv_createtime'");
    target.tv_createtime = finder.castView(view, R.id.tv_createtime, "field 'tv_createtime'");
  }

  /**
   * The fields cleared here must match the fields bind assigned, one for one.
   */
  @Override public void unbind(T target) {
    target.audit_info_pic = null;
    target.audit_tv_mark = null;
    target.tvTitle = null;
    target.audit_btn_tv = null;
    target.tv_createtime = null;
  }
}
