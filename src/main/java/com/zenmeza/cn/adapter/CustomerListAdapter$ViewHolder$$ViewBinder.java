package com.zenmeza.cn.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

/**
 * Connects the five row views of a CustomerListAdapter holder, four TextViews and the ImageView
 * ivGo. bind looks each one up by id in the source with findRequiredView, which fails with the
 * quoted field description if the id is absent, and casts it to the field's type. unbind sets
 * every field back to null so the holder releases the row.
 */
public class CustomerListAdapter$ViewHolder$$ViewBinder<T extends CustomerListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contact_title_tv, "field 'mContactTitleTv'");
    target.mContactTitleTv = finder.castView(view, R.id.contact_title_tv, "field 'mContactTitleTv'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'mUserName'");
    target.mUserName = finder.castView(view, R.id.user_name, "field 'mUserName'");
    view = finder.findRequiredView(source, R.id.user_address, "field 'mUserAddress'");
    target.mUserAddress = finder.castView(view, R.id.user_address, "field 'mUserAddress'");
    view = finder.findRequiredView(source, R.id.user_charge, "field 'mUserCharge'");
    target.mUserCharge = finder.castView(view, R.id.user_charge, "field 'mUserCharge'");
    view = finder.findRequiredView(source, R.id.iv_go, "field 'ivGo'");
    target.ivGo = finder.castView(view, R.id.iv_go, "field 'ivGo'");
  }

  @Override public void unbind(T target) {
    target.mContactTitleTv = null;
    target.mUserName = null;
    target.mUserAddress = null;
    target.mUserCharge = null;
    target.ivGo = null;
  }
}
