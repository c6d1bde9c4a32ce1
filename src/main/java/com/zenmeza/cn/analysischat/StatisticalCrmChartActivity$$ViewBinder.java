/*
 * Binds the chart screen's web view, follow-person label and its container into the activity's
 * fields once the base binder has bound its own views. Taps on the tips view go to the activity's
 * onClick. The fields can be used only after bind runs, and unbind clears these three so the
 * activity stops holding them.
 */
package com.zenmeza.cn.analysischat;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class StatisticalCrmChartActivity$$ViewBinder<T extends StatisticalCrmChartActivity> extends BaseStatisticalActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.web_view, "field 'webView'");
    target.webView = finder.castView(view, R.id.web_view, "field 'webView'");
    view = finder.findRequiredView(source, R.id.contain_follow_tv, "field 'mContainFollowTv'");
    target.mContainFollowTv = finder.castView(view, R.id.contain_follow_tv, "field 'mContainFollowTv'");
    view = finder.findRequiredView(source, R.id.layout_contain_follow, "field 'mLayoutContainFollow'");
    target.mLayoutContainFollow = finder.castView(view, R.id.layout_contain_follow, "field 'mLayoutContainFollow'");
    // The tips view is looked up only to attach the listener, so no field holds it and unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.custom_type_tips, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.webView = null;
    target.mContainFollowTv = null;
    target.mLayoutContainFollow = null;
  }
}
