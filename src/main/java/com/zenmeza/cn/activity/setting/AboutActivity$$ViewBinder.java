/*
 * Connects AboutActivity's layout views to the activity. bind looks up each required view by id
 * inside source and stores three of them in the activity's TextView fields. It also gives six of
 * them a click listener that forwards to the activity's single onClick. unbind clears only those
 * three fields, so it pairs with an earlier bind on the same target.
 */
package com.zenmeza.cn.activity.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class AboutActivity$$ViewBinder<T extends AboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from source, so
    // every listed id must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.system_setting_check_build_mark, "field 'checkMarkIv'");
    target.checkMarkIv = finder.castView(view, R.id.system_setting_check_build_mark, "field 'checkMarkIv'");
    view = finder.findRequiredView(source, R.id.version_tv, "field 'version_tv'");
    target.version_tv = finder.castView(view, R.id.version_tv, "field 'version_tv'");
    // The logo version label is both a field and a click source, so one lookup serves the cast and
    // the listener.
    view = finder.findRequiredView(source, R.id.logo_version_tv, "field 'logo_version_tv' and method 'onClick'");
    target.logo_version_tv = finder.castView(view, R.id.logo_version_tv, "field 'logo_version_tv'");
    // DebouncingOnClickListener drops a click that arrives before the previous one's deferred
    // re-enable has run, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.system_setting_feedback_layout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.system_setting_check_build_layout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.system_setting_clear_cache_layout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.system_setting_contact_us, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.system_setting_version_different_layout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  /**
   * Listeners attached in bind stay on their views; only the field references are released here.
   */
  @Override public void unbind(T target) {
    target.checkMarkIv = null;
    target.version_tv = null;
    target.logo_version_tv = null;
  }
}
