/*
 * Wires MyAuditActivity's tab header views and pager to its fields, and clears those fields again.
 * bind looks up each view by id in the source and casts it to the field's type. The two tab
 * layouts also get a click listener that forwards to the activity's onClick. unbind sets every
 * field back to null, so after unbind the activity must not touch them.
 */
package com.zenmeza.cn.activity.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class MyAuditActivity$$ViewBinder<T extends MyAuditActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field description when an id is missing from the
   * inflated layout. Any such view must exist before the activity's initViews can use these
   * fields.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_1, "field 'text_1'");
    target.text_1 = finder.castView(view, R.id.text_1, "field 'text_1'");
    view = finder.findRequiredView(source, R.id.circle_1, "field 'circle_1'");
    target.circle_1 = finder.castView(view, R.id.circle_1, "field 'circle_1'");
    view = finder.findRequiredView(source, R.id.layout_1, "field 'layout_1' and method 'onClick'");
    target.layout_1 = finder.castView(view, R.id.layout_1, "field 'layout_1'");
    // Taps on layout_1 and layout_2 both reach target.onClick, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.text_2, "field 'text_2'");
    target.text_2 = finder.castView(view, R.id.text_2, "field 'text_2'");
    view = finder.findRequiredView(source, R.id.circle_2, "field 'circle_2'");
    target.circle_2 = finder.castView(view, R.id.circle_2, "field 'circle_2'");
    view = finder.findRequiredView(source, R.id.layout_2, "field 'layout_2' and method 'onClick'");
    target.layout_2 = finder.castView(view, R.id.layout_2, "field 'layout_2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay attached to the
   * views themselves.
   */
  @Override public void unbind(T target) {
    target.text_1 = null;
    target.circle_1 = null;
    target.layout_1 = null;
    target.text_2 = null;
    target.circle_2 = null;
    target.layout_2 = null;
    target.mViewPager = null;
  }
}
