/*
 * Binds tvError and baseListview of BasePuToListActivity to ids tv_error and base_listview in the
 * activity's layout, and clears both on unbind.
 */
package com.zenmeza.cn.base;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class BasePuToListActivity$$ViewBinder<T extends BasePuToListActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      // A missing id makes the lookup fail with the quoted field name; castView converts each view
      // to its field's type.
      view = finder.findRequiredView(source, R.id.tv_error, "field 'tvError'");
      target.tvError = finder.castView(view, R.id.tv_error, "field 'tvError'");
      view = finder.findRequiredView(source, R.id.base_listview, "field 'baseListview'");
      target.baseListview = finder.castView(view, R.id.base_listview, "field 'baseListview'");
    }

    @Override public void unbind(T target) {
      target.tvError = null;
      target.baseListview = null;
    }
  }
