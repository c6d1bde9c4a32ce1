/*
 * Binds the table list view into the activity's field after the base binder's views, and sends
 * taps on the tips view to the activity's onClick. unbind clears only the list view field, since
 * the tips view is never stored.
 */
package com.zenmeza.cn.analysischat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.customlistview.MarketOrderListView;

public class StatisticalHuikuanActivity$$ViewBinder<T extends StatisticalHuikuanActivity> extends BaseStatisticalActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.market_order_list_view, "field 'marketOrderListView'");
    target.marketOrderListView = finder.castView(view, R.id.market_order_list_view, "field 'marketOrderListView'");
    view = finder.findRequiredView(source, R.id.custom_type_tips, "method 'onClick'");
    // DebouncingOnClickListener filters repeat taps that arrive before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.marketOrderListView = null;
  }
}
