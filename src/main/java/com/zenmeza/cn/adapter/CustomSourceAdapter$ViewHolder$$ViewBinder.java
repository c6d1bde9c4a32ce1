/*
 * Connects the four TextView fields of a CustomSourceAdapter row holder to the row's views and
 * clears them again. bind looks each view up by id in the source and casts it to the field's type,
 * and unbind sets the same fields back to null.
 */
package com.zenmeza.cn.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class CustomSourceAdapter$ViewHolder$$ViewBinder<T extends CustomSourceAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when this id is absent from the row
    // layout.
    view = finder.findRequiredView(source, R.id.com_name, "field 'comName'");
    target.comName = finder.castView(view, R.id.com_name, "field 'comName'");
    view = finder.findRequiredView(source, R.id.custname, "field 'custname'");
    target.custname = finder.castView(view, R.id.custname, "field 'custname'");
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
    view = finder.findRequiredView(source, R.id.near, "field 'near'");
    target.near = finder.castView(view, R.id.near, "field 'near'");
  }

  /**
   * Nulling the fields drops the holder's references to the row's views.
   */
  @Override public void unbind(T target) {
    target.comName = null;
    target.custname = null;
    target.address = null;
    target.near = null;
  }
}
