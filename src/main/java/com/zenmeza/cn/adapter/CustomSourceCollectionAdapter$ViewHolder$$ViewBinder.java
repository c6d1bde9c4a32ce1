/*
 * Connects the three TextView fields of a CustomSourceCollectionAdapter row holder to views found
 * by id in the row, casting each one to its field's type. unbind nulls the same three fields.
 */
package com.zenmeza.cn.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class CustomSourceCollectionAdapter$ViewHolder$$ViewBinder<T extends CustomSourceCollectionAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.com_name, "field 'comName'");
    target.comName = finder.castView(view, R.id.com_name, "field 'comName'");
    view = finder.findRequiredView(source, R.id.custname, "field 'custname'");
    target.custname = finder.castView(view, R.id.custname, "field 'custname'");
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
  }

  /**
   * Clearing the fields releases the holder's references to the row's views.
   */
  @Override public void unbind(T target) {
    target.comName = null;
    target.custname = null;
    target.address = null;
  }
}
