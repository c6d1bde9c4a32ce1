/*
 * Binds the questionnaire activity's views: each id is looked up in source, cast to the field's
 * type and stored on the target, and the help title view gets a click listener that calls
 * target.onClick(). Every lookup is required, so a layout missing any of these ids fails here with
 * the quoted field or method name in the error.
 */
package com.zenmeza.cn.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class QuestionnaireMainActivity$$ViewBinder<T extends QuestionnaireMainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn1, "field 'btn1'");
    target.btn1 = finder.castView(view, R.id.btn1, "field 'btn1'");
    view = finder.findRequiredView(source, R.id.btn2, "field 'btn2'");
    target.btn2 = finder.castView(view, R.id.btn2, "field 'btn2'");
    view = finder.findRequiredView(source, R.id.btn3, "field 'btn3'");
    target.btn3 = finder.castView(view, R.id.btn3, "field 'btn3'");
    view = finder.findRequiredView(source, R.id.radioGroup, "field 'radioGroup'");
    target.radioGroup = finder.castView(view, R.id.radioGroup, "field 'radioGroup'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.title_help, "method 'onClick'");
    // The debouncing wrapper drops further clicks until the main thread has re-enabled it, so a
    // quick double tap on help runs onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick();
        }
      });
  }

  /**
   * Clears only the five view fields; the click listener stays attached to the help view.
   */
  @Override public void unbind(T target) {
    target.btn1 = null;
    target.btn2 = null;
    target.btn3 = null;
    target.radioGroup = null;
    target.mViewPager = null;
  }
}
