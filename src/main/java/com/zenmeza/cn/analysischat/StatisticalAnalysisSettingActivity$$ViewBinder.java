/*
 * Finds listView1 and listView2 in the source and assigns them to the target's fields, failing if
 * either id is absent. unbind sets both fields back to null so the activity no longer holds the
 * views.
 */
package com.zenmeza.cn.analysischat;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.zenmeza.cn.R;

public class StatisticalAnalysisSettingActivity$$ViewBinder<T extends com.zenmeza.cn.analysischat.StatisticalAnalysisSettingActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView1, "field 'listView1'");
    target.listView1 = finder.castView(view, R.id.listView1, "field 'listView1'");
    view = finder.findRequiredView(source, R.id.listView2, "field 'listView2'");
    target.listView2 = finder.castView(view, R.id.listView2, "field 'listView2'");
  }

  @Override public void unbind(T target) {
    target.listView1 = null;
    target.listView2 = null;
  }
}
