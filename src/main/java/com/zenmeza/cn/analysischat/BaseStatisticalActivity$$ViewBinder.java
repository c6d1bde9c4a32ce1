/*
 * Connects the statistics screen's filter bar to its fields and click handler. bind looks up four
 * text views by id and stores them in the target. It then attaches a listener to each of four
 * layout containers that forwards the tapped view to target.onClick, where the view id picks the
 * filter. Every lookup is required, so the source layout must contain all eight ids. unbind only
 * nulls the four text view fields.
 */
package com.zenmeza.cn.analysischat;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class BaseStatisticalActivity$$ViewBinder<T extends com.zenmeza.cn.analysischat.BaseStatisticalActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the exception findRequiredView raises when the id
    // is absent from source.
    view = finder.findRequiredView(source, R.id.select_time_tv, "field 'selectTimeTv'");
    target.selectTimeTv = finder.castView(view, R.id.select_time_tv, "field 'selectTimeTv'");
    view = finder.findRequiredView(source, R.id.select_custom_tv, "field 'selectCustomTv'");
    target.selectCustomTv = finder.castView(view, R.id.select_custom_tv, "field 'selectCustomTv'");
    view = finder.findRequiredView(source, R.id.select_has_tv, "field 'selectHasTv'");
    target.selectHasTv = finder.castView(view, R.id.select_has_tv, "field 'selectHasTv'");
    view = finder.findRequiredView(source, R.id.contain_follow_tv, "field 'selectFollowTv'");
    target.selectFollowTv = finder.castView(view, R.id.contain_follow_tv, "field 'selectFollowTv'");
    view = finder.findRequiredView(source, R.id.layout_select_time, "method 'onClick'");
    // DebouncingOnClickListener drops a repeat click that arrives before the previous one has been
    // handled, then calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_select_user, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_select_has, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_contain_follow, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  /**
   * The listeners set in bind stay on their views; only the field references are released.
   */
  @Override public void unbind(T target) {
    target.selectTimeTv = null;
    target.selectCustomTv = null;
    target.selectHasTv = null;
    target.selectFollowTv = null;
  }
}
