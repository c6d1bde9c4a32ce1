/*
 * Binds the six view fields of WorkReportListAdapter.ViewHolder (icon, username, circle, create
 * time, second time text and status) by looking each id up on the source view. unbind clears them
 * so the holder no longer references the row.
 */
package com.zenmeza.cn.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class WorkReportListAdapter$ViewHolder$$ViewBinder<T extends WorkReportListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when an id is absent, and castView
    // converts the view to the declared field type, for example ImageView for workReportIcon.
    view = finder.findRequiredView(source, R.id.work_report_icon, "field 'workReportIcon'");
    target.workReportIcon = finder.castView(view, R.id.work_report_icon, "field 'workReportIcon'");
    view = finder.findRequiredView(source, R.id.tv_username, "field 'tvUsername'");
    target.tvUsername = finder.castView(view, R.id.tv_username, "field 'tvUsername'");
    // circle1 is declared as an ImageView in the holder, so this cast targets ImageView.
    view = finder.findRequiredView(source, R.id.circle_1, "field 'circle1'");
    target.circle1 = finder.castView(view, R.id.circle_1, "field 'circle1'");
    view = finder.findRequiredView(source, R.id.tv_createtime, "field 'tvCreatetime'");
    target.tvCreatetime = finder.castView(view, R.id.tv_createtime, "field 'tvCreatetime'");
    view = finder.findRequiredView(source, R.id.work_report_time_two, "field 'workReportTimeTwo'");
    target.workReportTimeTwo = finder.castView(view, R.id.work_report_time_two, "field 'workReportTimeTwo'");
    view = finder.findRequiredView(source, R.id.work_report_status, "field 'workReportStatus'");
    target.workReportStatus = finder.castView(view, R.id.work_report_status, "field 'workReportStatus'");
  }

  /**
   * Each field is reset to null, releasing the views of the unbound row.
   */
  @Override public void unbind(T target) {
    target.workReportIcon = null;
    target.tvUsername = null;
    target.circle1 = null;
    target.tvCreatetime = null;
    target.workReportTimeTwo = null;
    target.workReportStatus = null;
  }
}
