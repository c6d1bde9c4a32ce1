/*
 * Binds the head image, name and department text fields of WorkReportSubmitAdapter.ViewHolder by
 * id from the source view, and clears them in unbind.
 */
package com.zenmeza.cn.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class WorkReportSubmitAdapter$ViewHolder$$ViewBinder<T extends WorkReportSubmitAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports the quoted field description if the id is missing, and castView
    // casts the view to the field's type.
    view = finder.findRequiredView(source, R.id.contect_useradd_head_iv, "field 'contectUseraddHeadIv'");
    target.contectUseraddHeadIv = finder.castView(view, R.id.contect_useradd_head_iv, "field 'contectUseraddHeadIv'");
    view = finder.findRequiredView(source, R.id.contect_txtName, "field 'contectTxtName'");
    target.contectTxtName = finder.castView(view, R.id.contect_txtName, "field 'contectTxtName'");
    view = finder.findRequiredView(source, R.id.contect_txtCompanyName, "field 'contectTxtCompanyName'");
    target.contectTxtCompanyName = finder.castView(view, R.id.contect_txtCompanyName, "field 'contectTxtCompanyName'");
  }

  /**
   * The three references are dropped so the holder no longer holds the row's views.
   */
  @Override public void unbind(T target) {
    target.contectUseraddHeadIv = null;
    target.contectTxtName = null;
    target.contectTxtCompanyName = null;
  }
}
