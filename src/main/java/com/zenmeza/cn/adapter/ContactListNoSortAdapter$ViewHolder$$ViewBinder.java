/*
 * Binds the four views of one row of the unsorted contact list to the fields of
 * ContactListNoSortAdapter.ViewHolder by resource id, casting each to its field's type. unbind
 * nulls those fields again, so the holder no longer refers to the row's views.
 */
package com.zenmeza.cn.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class ContactListNoSortAdapter$ViewHolder$$ViewBinder<T extends ContactListNoSortAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout that lacks one of these ids fails here. The failure
   * message names the quoted field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contact_name, "field 'contactName'");
    target.contactName = finder.castView(view, R.id.contact_name, "field 'contactName'");
    view = finder.findRequiredView(source, R.id.contact_company_name, "field 'contactCompanyName'");
    target.contactCompanyName = finder.castView(view, R.id.contact_company_name, "field 'contactCompanyName'");
    view = finder.findRequiredView(source, R.id.custom_imgCall, "field 'customImgCall'");
    target.customImgCall = finder.castView(view, R.id.custom_imgCall, "field 'customImgCall'");
    view = finder.findRequiredView(source, R.id.contact_title_tv1, "field 'contactTitleTv1'");
    target.contactTitleTv1 = finder.castView(view, R.id.contact_title_tv1, "field 'contactTitleTv1'");
  }

  @Override public void unbind(T target) {
    target.contactName = null;
    target.contactCompanyName = null;
    target.customImgCall = null;
    target.contactTitleTv1 = null;
  }
}
