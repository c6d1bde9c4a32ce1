/*
 * Fills a list row holder's four fields from a row view by id: the pool name, the claim limit
 * text, the recycle period text and the check box. findRequiredView requires each id to be present
 * in the row layout.
 */
package com.zenmeza.cn.activity.custom;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class SelectCustomSeaActivity$CustSeaAdapter$ViewHolder$$ViewBinder<T extends com.zenmeza.cn.activity.custom.SelectCustomSeaActivity.CustSeaAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.shangxian, "field 'shangxian'");
    target.shangxian = finder.castView(view, R.id.shangxian, "field 'shangxian'");
    view = finder.findRequiredView(source, R.id.gc_qx, "field 'gcQx'");
    target.gcQx = finder.castView(view, R.id.gc_qx, "field 'gcQx'");
    view = finder.findRequiredView(source, R.id.checkBox, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.checkBox, "field 'checkBox'");
  }

  /**
   * Clears every field that bind set, so a holder that is dropped or reused keeps no reference to
   * the old row's views.
   */
  @Override public void unbind(T target) {
    target.name = null;
    target.shangxian = null;
    target.gcQx = null;
    target.checkBox = null;
  }
}
