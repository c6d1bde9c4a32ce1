/*
 * Connects eight layout views of StatisticalActivity to its onClick(View) method. bind finds each
 * view by id in the source and gives it a listener that forwards the clicked view. The activity
 * then switches on the view id to choose the report screen. unbind has nothing to clear because no
 * view fields are stored on the target.
 */
package com.zenmeza.cn.analysischat;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class StatisticalActivity$$ViewBinder<T extends com.zenmeza.cn.analysischat.StatisticalActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming this description if the id is not in the layout,
    // so all eight ids must exist in activity_statistical.
    view = finder.findRequiredView(source, R.id.layout_crm_charge, "method 'onClick'");
    // The debouncing listener drops clicks that come too soon after an earlier one, so a quick
    // double tap does not start the same screen twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.layout_chance_charge, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.layout_chance_predict_statistical, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.layout_chance_predict, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.layout_chance_lost, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.layout_chance_lost_reason, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.layout_ohuikuan, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.layout_order_agreement, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
  }

  /**
   * Left empty because bind only sets listeners and assigns no fields on the target.
   */
  @Override public void unbind(T target) {
  }
}
