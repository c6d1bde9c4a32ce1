/*
 * Binds BaseListActivity's listview to the view with id base_listview when ButterKnife binds the
 * activity, and clears it on unbind.
 */
package com.zenmeza.cn.base;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class BaseListActivity$$ViewBinder<T extends BaseListActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      // findRequiredView fails if the id is absent, naming the quoted field in the error.
      view = finder.findRequiredView(source, R.id.base_listview, "field 'listview'");
      target.listview = finder.castView(view, R.id.base_listview, "field 'listview'");
    }

    @Override public void unbind(T target) {
      target.listview = null;
    }
  }
