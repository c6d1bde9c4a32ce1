/*
 * Binds BaseListFragment's three view fields to ids list_count, tv_error and base_listview inside
 * the fragment's view, and sets all three back to null on unbind.
 */
package com.zenmeza.cn.base;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class BaseListFragment$$ViewBinder<T extends BaseListFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      // Each lookup fails if the id is not found in source, naming the field in the error, and
      // castView converts the view to the field's declared type.
      view = finder.findRequiredView(source, R.id.list_count, "field 'listCount'");
      target.listCount = finder.castView(view, R.id.list_count, "field 'listCount'");
      view = finder.findRequiredView(source, R.id.tv_error, "field 'tvError'");
      target.tvError = finder.castView(view, R.id.tv_error, "field 'tvError'");
      view = finder.findRequiredView(source, R.id.base_listview, "field 'baseListview'");
      target.baseListview = finder.castView(view, R.id.base_listview, "field 'baseListview'");
    }

    /**
     * Reached through ButterKnife.unbind in onDestroyView, so the fragment holds no views after
     * its view is gone.
     */
    @Override public void unbind(T target) {
      target.listCount = null;
      target.tvError = null;
      target.baseListview = null;
    }
  }
