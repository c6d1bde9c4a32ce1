/*
 * Binds the confirm screen's tab labels, pager, tab layouts and badge images to the activity's
 * fields, routes clicks on both tab layouts to onClick, and unbinds by nulling the same fields.
 */
package com.zenmeza.cn.activity.order;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

/**
 * T is the activity type, so target gives direct access to its package-visible view fields.
 */
public class HuikuanRecordConfirmActivity$$ViewBinder<T extends HuikuanRecordConfirmActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_1, "field 'text1'");
    target.text1 = finder.castView(view, R.id.text_1, "field 'text1'");
    view = finder.findRequiredView(source, R.id.text_2, "field 'text2'");
    target.text2 = finder.castView(view, R.id.text_2, "field 'text2'");
    view = finder.findRequiredView(source, R.id.viewpager_manager, "field 'viewpagerManager'");
    target.viewpagerManager = finder.castView(view, R.id.viewpager_manager, "field 'viewpagerManager'");
    // The description names both the field and the click method, so a missing layout_1 is reported
    // for both.
    view = finder.findRequiredView(source, R.id.layout_1, "field 'mLayout1' and method 'onClick'");
    target.mLayout1 = finder.castView(view, R.id.layout_1, "field 'mLayout1'");
    // DebouncingOnClickListener drops a click that comes right after another, then calls doClick,
    // which forwards the view to the activity's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_2, "field 'mLayout2' and method 'onClick'");
    target.mLayout2 = finder.castView(view, R.id.layout_2, "field 'mLayout2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.circle_1, "field 'mCircle1'");
    target.mCircle1 = finder.castView(view, R.id.circle_1, "field 'mCircle1'");
    view = finder.findRequiredView(source, R.id.circle_2, "field 'mCircle2'");
    target.mCircle2 = finder.castView(view, R.id.circle_2, "field 'mCircle2'");
  }

  /**
   * Nulls each bound view field; the click listeners stay set on the views themselves.
   */
  @Override public void unbind(T target) {
    target.text1 = null;
    target.text2 = null;
    target.viewpagerManager = null;
    target.mLayout1 = null;
    target.mLayout2 = null;
    target.mCircle1 = null;
    target.mCircle2 = null;
  }
}
