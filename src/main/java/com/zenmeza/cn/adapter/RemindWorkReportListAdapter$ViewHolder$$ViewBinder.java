/*
 * Fills the five view fields of a RemindWorkReportListAdapter.ViewHolder from a work report row,
 * and can clear them again. ButterKnife.bind, called in the holder's constructor, finds this class
 * by its name and calls bind with the row view.
 */
package com.zenmeza.cn.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class RemindWorkReportListAdapter$ViewHolder$$ViewBinder<T extends RemindWorkReportListAdapter.ViewHolder>
        implements ButterKnife.ViewBinder<T> {
    /**
     * Each find-and-cast pair fails with an error naming the field if the row lacks the id or the
     * view is not of the field's type.
     */
    @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target,
            Object source) {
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
    }

    /**
     * Nulls the same five fields, after which the holder no longer references the row's views.
     */
    @Override public void unbind(T target) {
        target.workReportIcon = null;
        target.tvUsername = null;
        target.circle1 = null;
        target.tvCreatetime = null;
        target.workReportTimeTwo = null;
    }
}
