/*
 * Connects AddressModifyRecordActivity's list view and error text view to its contact_lv and
 * tv_order_error fields by resource id through ButterKnife's Finder. findRequiredView makes
 * binding fail if either view is missing from the layout. unbind clears both fields so the target
 * no longer holds the views.
 */
package com.zenmeza.cn.activity.custom;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class AddressModifyRecordActivity$$ViewBinder<T extends com.zenmeza.cn.activity.custom.AddressModifyRecordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contact_lv, "field 'contact_lv'");
    target.contact_lv = (ListView) finder.castView(view, R.id.contact_lv, "field 'contact_lv'");
    view = finder.findRequiredView(source, R.id.tv_order_error, "field 'tv_order_error'");
    target.tv_order_error = (TextView) finder.castView(view, R.id.tv_order_error, "field 'tv_order_error'");
  }

  @Override public void unbind(T target) {
    target.contact_lv = null;
    target.tv_order_error = null;
  }
}
