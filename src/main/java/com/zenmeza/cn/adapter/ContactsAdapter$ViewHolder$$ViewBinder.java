/*
 * Copies the five row views of a contacts list holder into its fields, then clears them on
 * request. bind has the finder require each id inside source and cast the view to the field's
 * declared type. unbind sets the same five fields back to null, so the holder no longer refers to
 * the row it was bound to.
 */
package com.zenmeza.cn.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class ContactsAdapter$ViewHolder$$ViewBinder<T extends ContactsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder,
      final T target, Object source) {

    target.tvPinyin = finder.castView((View) finder.findRequiredView(source, R.id.tv_pinyin, "field 'tvPinyin'"), R.id.tv_pinyin, "field 'tvPinyin'");

    target.ivCall = finder.castView((View) finder.findRequiredView(source, R.id.iv_call, "field 'ivCall'"), R.id.iv_call, "field 'ivCall'");

    target.ivIcon = finder.castView((View) finder.findRequiredView(source, R.id.iv_icon, "field 'ivIcon'"), R.id.iv_icon, "field 'ivIcon'");

    target.tvName = finder.castView((View) finder.findRequiredView(source, R.id.tv_name, "field 'tvName'"), R.id.tv_name, "field 'tvName'");

    target.tvJob = finder.castView((View) finder.findRequiredView(source, R.id.tv_job, "field 'tvJob'"), R.id.tv_job, "field 'tvJob'");
  }

  @Override public void unbind(T target) {

    target.tvPinyin = null;

    target.ivCall = null;

    target.ivIcon = null;

    target.tvName = null;

    target.tvJob = null;
  }

}
