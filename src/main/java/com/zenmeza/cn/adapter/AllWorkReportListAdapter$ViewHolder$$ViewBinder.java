/*
 * Binds the six views of one work report row to the fields of AllWorkReportListAdapter.ViewHolder
 * and clears them again on unbind. For each field, findRequiredView looks the view up by its R.id
 * in the source, passing a text that names the field for the finder's error when the view is
 * absent, and castView then casts it to the field's type.
 */
package com.zenmeza.cn.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class AllWorkReportListAdapter$ViewHolder$$ViewBinder<T extends AllWorkReportListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Called through ButterKnife.bind from the holder's constructor with the row view as source; the
   * view local is reused for every lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.work_report_icon, "field 'workReportIcon'");
    target.workReportIcon = finder.castView(view, R.id.work_report_icon, "field 'workReportIcon'");
    view = finder.findRequiredView(source, R.id.tv_username, "field 'tvUsername'");
    target.tvUsername = finder.castView(view, R.id.tv_username, "field 'tvUsername'");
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
   * Nulls each field set in bind so the holder drops its references to the row's views.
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
