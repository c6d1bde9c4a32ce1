/*
 * Binding helper for MoreCustomActivity that assigns its list, side bar and empty-state layout by
 * view id. It routes clicks on the more button to the activity's onClick through a debouncing
 * listener, so rapid repeated taps are not all delivered.
 */
package com.zenmeza.cn.activity.custom;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.widget.SideBar;

public class MoreCustomActivity$$ViewBinder<T extends MoreCustomActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.contact_select_lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.contact_select_lv, "field 'lv'");
    view = (View) finder.findRequiredView(source, R.id.contact_select_sideBar, "field 'indexBar'");
    target.indexBar = finder.castView(view, R.id.contact_select_sideBar, "field 'indexBar'");
    view = (View) finder.findRequiredView(source, R.id.contact_select_null_layout, "field 'nullLayout'");
    target.nullLayout = finder.castView(view, R.id.contact_select_null_layout, "field 'nullLayout'");
    view = (View) finder.findRequiredView(source, R.id.dynamic_detail_more_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears only the three view fields; the click listener stays on the button.
   */
  @Override public void unbind(T target) {
    target.lv = null;
    target.indexBar = null;
    target.nullLayout = null;
  }
}
