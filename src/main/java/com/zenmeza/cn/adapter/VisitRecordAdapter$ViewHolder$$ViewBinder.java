/*
 * Binds the head image, user name, create time and sign address fields of
 * VisitRecordAdapter.ViewHolder by id lookups on the source view, and clears them in unbind.
 */
package com.zenmeza.cn.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class VisitRecordAdapter$ViewHolder$$ViewBinder<T extends VisitRecordAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with the quoted field description if the id is absent, and castView
    // converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.imageview_useradd_head, "field 'mImageviewUseraddHead'");
    target.mImageviewUseraddHead = finder.castView(view, R.id.imageview_useradd_head, "field 'mImageviewUseraddHead'");
    view = finder.findRequiredView(source, R.id.tv_userName, "field 'mTvUserName'");
    target.mTvUserName = finder.castView(view, R.id.tv_userName, "field 'mTvUserName'");
    view = finder.findRequiredView(source, R.id.tv_creatTime, "field 'mTvCreatTime'");
    target.mTvCreatTime = finder.castView(view, R.id.tv_creatTime, "field 'mTvCreatTime'");
    view = finder.findRequiredView(source, R.id.sign_address, "field 'mSignAddress'");
    target.mSignAddress = finder.castView(view, R.id.sign_address, "field 'mSignAddress'");
  }

  /**
   * Nulling each field releases the row's views once the holder is unbound.
   */
  @Override public void unbind(T target) {
    target.mImageviewUseraddHead = null;
    target.mTvUserName = null;
    target.mTvCreatTime = null;
    target.mSignAddress = null;
  }
}
