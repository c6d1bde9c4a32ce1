/*
 * Binds the checkbox and the text view of one storehouse row into its holder. ButterKnife calls
 * this when a holder is constructed. findRequiredView fails with an exception if either id is
 * missing from the row layout. unbind sets both holder fields back to null.
 */
package com.zenmeza.cn.activity.order;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class SelectWareHouseActivity$SelecteAdapter$ViewHolder$$ViewBinder<T extends com.zenmeza.cn.activity.order.SelectWareHouseActivity.SelecteAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.checkBox_muti, "field 'checkBox_muti'");
    // castView checks the found view against the field type and names the field in its error
    // message.
    target.checkBox_muti = (CheckBox) finder.castView(view, R.id.checkBox_muti, "field 'checkBox_muti'");
    view = (View) finder.findRequiredView(source, R.id.tv_text, "field 'tv_text'");
    target.tv_text = (TextView) finder.castView(view, R.id.tv_text, "field 'tv_text'");
  }

  @Override public void unbind(T target) {
    target.checkBox_muti = null;
    target.tv_text = null;
  }
}
