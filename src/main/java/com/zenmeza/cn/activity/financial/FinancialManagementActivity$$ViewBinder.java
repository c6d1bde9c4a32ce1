/*
 * Wires the five clickable views of the financial management layout to the activity's single
 * onClick handler. Each view is looked up by id as required, so ButterKnife fails binding if one
 * is absent from the layout. Each listener is debounced, so a quick double tap does not call
 * onClick twice.
 */
package com.zenmeza.cn.activity.financial;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class FinancialManagementActivity$$ViewBinder<T extends com.zenmeza.cn.activity.financial.FinancialManagementActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The last string only labels the failure message if the view is missing.
    view = finder.findRequiredView(source, R.id.agreement_and_order_layout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.huikuan_record_layout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.huikuan_plan_layout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.huikuan_record_plan_compare_layout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.title_help, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Nothing is stored on the target, only listeners, so there is nothing to clear here.
   */
  @Override
  public void unbind(T target) {
  }
}
