/*
 * Wires NewSignInActivity's view fields and click handlers to the inflated layout and clears them
 * again. bind looks up each required id, casts the view into its field, and routes clicks on the
 * title, map-switch and help views to target.onClick through debouncing listeners; unbind nulls
 * the eight fields bind set. findRequiredView throws if an id is absent from the layout, and its
 * description string names the field or method that needed it.
 */
package com.zenmeza.cn.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class NewSignInActivity$$ViewBinder<T extends NewSignInActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The title view is looked up once and used both as a field and as a click source.
    view = finder.findRequiredView(source, R.id.new_sign_in_title_name, "field 'new_sign_in_title_name' and method 'onClick'");
    target.new_sign_in_title_name = finder.castView(view, R.id.new_sign_in_title_name, "field 'new_sign_in_title_name'");
    // The debouncing listener drops taps that follow too quickly, so onClick does not run twice
    // for one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.new_sign_in_right_btn, "field 'setButton'");
    target.setButton = finder.castView(view, R.id.new_sign_in_right_btn, "field 'setButton'");
    view = finder.findRequiredView(source, R.id.new_sign_in_date, "field 'new_sign_in_date'");
    target.new_sign_in_date = finder.castView(view, R.id.new_sign_in_date, "field 'new_sign_in_date'");
    view = finder.findRequiredView(source, R.id.new_tv_record_num, "field 'new_tv_record_num'");
    target.new_tv_record_num = finder.castView(view, R.id.new_tv_record_num, "field 'new_tv_record_num'");
    view = finder.findRequiredView(source, R.id.new_sign_in_history_btn, "field 'historyBtn'");
    target.historyBtn = finder.castView(view, R.id.new_sign_in_history_btn, "field 'historyBtn'");
    view = finder.findRequiredView(source, R.id.new_sign_in_content_error, "field 'new_sign_in_content_error'");
    target.new_sign_in_content_error = finder.castView(view, R.id.new_sign_in_content_error, "field 'new_sign_in_content_error'");
    view = finder.findRequiredView(source, R.id.new_lv_sign_list, "field 'lv'");
    target.lv = finder.castView(view, R.id.new_lv_sign_list, "field 'lv'");
    view = finder.findRequiredView(source, R.id.new_sign_in_1_btn, "field 'signInBtn'");
    target.signInBtn = finder.castView(view, R.id.new_sign_in_1_btn, "field 'signInBtn'");
    // The map-switch and help views have no field; they are only wired to onClick.
    view = finder.findRequiredView(source, R.id.new_sign_in_changemap, "method 'onClick'");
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

  /**
   * Only fields are cleared; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.new_sign_in_title_name = null;
    target.setButton = null;
    target.new_sign_in_date = null;
    target.new_tv_record_num = null;
    target.historyBtn = null;
    target.new_sign_in_content_error = null;
    target.lv = null;
    target.signInBtn = null;
  }
}
