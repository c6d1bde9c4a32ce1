/*
 * Binds the ScheduleListWarnAdapter.ViewHolder fields to views. bind finds the content text,
 * unread dot, time text, attachment icon and type label by id in the item view, casts each one to
 * its field type and stores it. unbind sets all five fields back to null so the holder no longer
 * holds the views.
 */
package com.zenmeza.cn.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class ScheduleListWarnAdapter$ViewHolder$$ViewBinder<T extends ScheduleListWarnAdapter.ViewHolder>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        // Each lookup is required, so item_schedule_warn_main must define all five ids or binding
        // fails.
        target.itemScheduleContent = finder.castView((View) finder.findRequiredView(source, R.id.item_schedule_content, "field 'itemScheduleContent'"), R.id.item_schedule_content, "field 'itemScheduleContent'");
        target.circle1 = finder.castView((View) finder.findRequiredView(source, R.id.circle_1, "field 'circle1'"), R.id.circle_1, "field 'circle1'");
        target.itemScheduleTime = finder.castView((View) finder.findRequiredView(source, R.id.item_schedule_time, "field 'itemScheduleTime'"), R.id.item_schedule_time, "field 'itemScheduleTime'");
        target.itemScheduleAttach = finder.castView((View) finder.findRequiredView(source, R.id.item_schedule_attach, "field 'itemScheduleAttach'"), R.id.item_schedule_attach, "field 'itemScheduleAttach'");
        target.scheduleType = finder.castView((View) finder.findRequiredView(source, R.id.schedule_type, "field 'scheduleType'"), R.id.schedule_type, "field 'scheduleType'");
    }

    @Override
    public void unbind(T target) {

        target.itemScheduleContent = null;
        target.circle1 = null;
        target.itemScheduleTime = null;
        target.itemScheduleAttach = null;
        target.scheduleType = null;
    }
}
