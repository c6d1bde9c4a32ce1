/*
 * Connects the address record detail screen's views to its activity. bind finds each required view
 * in the source by resource id, casts it and stores it in the matching target field, and routes
 * clicks on the two address rows to the target's onClick. unbind clears those fields again. bind
 * has to run before the activity uses its view fields, and after unbind they are null.
 */
package com.zenmeza.cn.activity.custom;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class AddressModifyRecordDetailActivity$$ViewBinder<T extends AddressModifyRecordDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is not in the layout, so a
    // layout without any of these ids fails at bind time rather than at first use.
    view = finder.findRequiredView(source, R.id.custom_name, "field 'custom_name'");
    target.custom_name = finder.castView(view, R.id.custom_name, "field 'custom_name'");
    view = finder.findRequiredView(source, R.id.sub_time, "field 'subTime'");
    target.subTime = finder.castView(view, R.id.sub_time, "field 'subTime'");
    view = finder.findRequiredView(source, R.id.charge_name, "field 'charge_name'");
    target.charge_name = finder.castView(view, R.id.charge_name, "field 'charge_name'");
    view = finder.findRequiredView(source, R.id.tv_new_address, "field 'tv_new_address'");
    target.tv_new_address = finder.castView(view, R.id.tv_new_address, "field 'tv_new_address'");
    view = finder.findRequiredView(source, R.id.tv_old_address, "field 'tv_old_address'");
    target.tv_old_address = finder.castView(view, R.id.tv_old_address, "field 'tv_old_address'");
    view = finder.findRequiredView(source, R.id.iv_go, "field 'iv_go'");
    target.iv_go = finder.castView(view, R.id.iv_go, "field 'iv_go'");
    view = finder.findRequiredView(source, R.id.layout_new_address, "method 'onClick'");
    // DebouncingOnClickListener drops clicks that come in quick succession, so a double tap
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_old_address, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
  }

  /**
   * Only the view fields are cleared; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.custom_name = null;
    target.subTime = null;
    target.charge_name = null;
    target.tv_new_address = null;
    target.tv_old_address = null;
    target.iv_go = null;
  }
}
