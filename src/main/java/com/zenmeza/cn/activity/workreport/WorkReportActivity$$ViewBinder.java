/*
 * Connects the WorkReportActivity layout to that activity's fields and sends clicks on seven views
 * to its single onClick(View). bind looks up each view by id through the Finder. It casts the view
 * into its field where one exists, and wraps each listener in DebouncingOnClickListener. unbind
 * only clears the field references.
 */
package com.zenmeza.cn.activity.workreport;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class WorkReportActivity$$ViewBinder<T extends com.zenmeza.cn.activity.workreport.WorkReportActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description if the layout lacks this id. The
        // title is both stored in a field and given a click listener.
        view = finder.findRequiredView(source, R.id.title, "field 'mTitle' and method 'onClick'");
        target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
        // DebouncingOnClickListener collapses rapid repeat taps, so only one call reaches
        // target.onClick for a burst of clicks.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.add, "field 'mAdd' and method 'onClick'");
        target.mAdd = finder.castView(view, R.id.add, "field 'mAdd'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The pager only gets a field and no listener; page changes are handled inside the
        // activity.
        view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
        target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
        view = finder.findRequiredView(source, R.id.btn1, "field 'mBtn1' and method 'onClick'");
        target.mBtn1 = finder.castView(view, R.id.btn1, "field 'mBtn1'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.btn2, "field 'mBtn2' and method 'onClick'");
        target.mBtn2 = finder.castView(view, R.id.btn2, "field 'mBtn2'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.btn3, "field 'mBtn3' and method 'onClick'");
        target.mBtn3 = finder.castView(view, R.id.btn3, "field 'mBtn3'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The radio group is field-only; the activity registers its own checked-change listener on
        // it.
        view = finder.findRequiredView(source, R.id.radioGroup, "field 'mRadioGroup'");
        target.mRadioGroup = finder.castView(view, R.id.radioGroup, "field 'mRadioGroup'");
        // iv_search and title_help get listeners but no field, so the activity can route their
        // clicks but holds no reference to them.
        view = finder.findRequiredView(source, R.id.iv_search, "method 'onClick'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.title_help, "method 'onClick'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Clears the seven field references; the click listeners set in bind stay attached to their
     * views.
     */
    @Override
    public void unbind(T target) {
        target.mTitle = null;
        target.mAdd = null;
        target.mPager = null;
        target.mBtn1 = null;
        target.mBtn2 = null;
        target.mBtn3 = null;
        target.mRadioGroup = null;
    }
}
