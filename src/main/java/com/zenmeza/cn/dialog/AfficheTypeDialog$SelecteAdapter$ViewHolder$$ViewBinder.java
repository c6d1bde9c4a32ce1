/*
 * Connects the adapter row holder's tv_text field: bind looks up R.id.tv_text in the source view
 * and fails if it is absent, and unbind sets the field back to null.
 */
package com.zenmeza.cn.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class AfficheTypeDialog$SelecteAdapter$ViewHolder$$ViewBinder<T extends AfficheTypeDialog.SelecteAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_text, "field 'tv_text'");
    target.tv_text = finder.castView(view, R.id.tv_text, "field 'tv_text'");
  }

  @Override public void unbind(T target) {
    target.tv_text = null;
  }
}
