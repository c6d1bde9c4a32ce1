/*
 * Connects the schedule list screen's layout to its fields and click handler: bind looks up seven
 * views in the given source, casts each into the matching field on the target, and puts a click
 * listener on the two tab layouts. unbind clears the same fields again. The description strings
 * only feed the error raised when a view is missing or has the wrong type.
 */
package com.zenmeza.cn.activity.schedule;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class MyScheduleListActivity$$ViewBinder<T extends MyScheduleListActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails instead of returning null when the id is absent, so once bind
        // returns every one of these fields is set.
        view = finder.findRequiredView(source, R.id.viewpager_manager, "field 'viewpagerManager'");
        target.viewpagerManager = finder.castView(view, R.id.viewpager_manager, "field 'viewpagerManager'");
        view = finder.findRequiredView(source, R.id.text_1, "field 'text1'");
        target.text1 = finder.castView(view, R.id.text_1, "field 'text1'");
        view = finder.findRequiredView(source, R.id.circle_1, "field 'circle1'");
        target.circle1 = finder.castView(view, R.id.circle_1, "field 'circle1'");
        view = finder.findRequiredView(source, R.id.text_2, "field 'text2'");
        target.text2 = finder.castView(view, R.id.text_2, "field 'text2'");
        view = finder.findRequiredView(source, R.id.circle_2, "field 'circle2'");
        target.circle2 = finder.castView(view, R.id.circle_2, "field 'circle2'");
        view = finder.findRequiredView(source, R.id.layout_1, "field 'layout1' and method 'onClick'");
        target.layout1 = finder.castView(view, R.id.layout_1, "field 'layout1'");
        // Both tabs forward to the same target.onClick, which tells them apart by view id; the
        // debouncing base drops a click that comes too soon after another.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.layout_2, "field 'layout2' and method 'onClick'");
        target.layout2 = finder.castView(view, R.id.layout_2, "field 'layout2'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Sets to null exactly the seven fields bind filled; the click listeners stay attached to the
     * views.
     */
    @Override public void unbind(T target) {
        target.viewpagerManager = null;
        target.text1 = null;
        target.circle1 = null;
        target.text2 = null;
        target.circle2 = null;
        target.layout1 = null;
        target.layout2 = null;
    }
}
