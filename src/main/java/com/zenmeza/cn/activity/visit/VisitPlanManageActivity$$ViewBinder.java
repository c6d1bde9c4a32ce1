/*
 * Connects VisitPlanManageActivity's layout to its fields and click handler through ButterKnife.
 * bind looks up each view by id in the source, casts it to the field's type and stores it on the
 * target. It also wires three views so that their clicks reach target.onClick. unbind clears the
 * seven view fields again. Every id must be present in the view tree, because findRequiredView is
 * used for each lookup.
 */
package com.zenmeza.cn.activity.visit;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class VisitPlanManageActivity$$ViewBinder<T extends VisitPlanManageActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names both the field and the handler, so a missing id reports which
    // binding failed.
    view = finder.findRequiredView(source, R.id.visit_search, "field 'iv_search' and method 'onClick'");
    target.iv_search = finder.castView(view, R.id.visit_search, "field 'iv_search'");
    // The debouncing wrapper drops a click that arrives while an earlier one is still waiting to
    // be handled, so a quick double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.btn1 = finder.castView(finder.findRequiredView(source, R.id.one, "field 'btn1'"), R.id.one, "field 'btn1'");
    target.btn2 = finder.castView(finder.findRequiredView(source, R.id.two, "field 'btn2'"), R.id.two, "field 'btn2'");
    target.btn3 = finder.castView(finder.findRequiredView(source, R.id.three, "field 'btn3'"), R.id.three, "field 'btn3'");
    target.radioGroup = finder.castView(finder.findRequiredView(source, R.id.l_week, "field 'radioGroup'"), R.id.l_week, "field 'radioGroup'");
    target.mViewPager = finder.castView(finder.findRequiredView(source, R.id.pager, "field 'mViewPager'"), R.id.pager, "field 'mViewPager'");
    target.tv_count = finder.castView(finder.findRequiredView(source, R.id.visitplancount, "field 'tv_count'"), R.id.visitplancount, "field 'tv_count'");
    // These two ids are bound for clicks only, with no field, so unbind has nothing to clear for
    // them.
    view = finder.findRequiredView(source, R.id.btn_visitrecord_plan, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.title_help, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.iv_search = null;
    target.btn1 = null;
    target.btn2 = null;
    target.btn3 = null;
    target.radioGroup = null;
    target.mViewPager = null;
    target.tv_count = null;
  }
}
