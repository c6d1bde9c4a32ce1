/*
 * Connects a CustomSourceInfoActivity to the views of its inflated layout, and later detaches it.
 * bind looks up each required view by id in source, casts it to the type of its field, and stores
 * it on the target. For the five tappable views it also installs a listener that forwards the
 * click to target.onClick, which tells them apart by view id. unbind runs after bind and clears
 * every field that bind assigned, so the activity no longer holds those views.
 */
package com.zenmeza.cn.activity.custom.source;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

/**
 * The type parameter lets one binder serve CustomSourceInfoActivity and any subclass, because it
 * only touches fields and the onClick method that the activity declares.
 */
public class CustomSourceInfoActivity$$ViewBinder<T extends CustomSourceInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with an error naming the quoted field when the id is not found in
    // source, so every view bound here must exist in the layout. castView then checks the found
    // view against the declared type of the field.
    target.tvCompanyName = finder.castView((View) finder.findRequiredView(source, R.id.tv_company_name, "field 'tvCompanyName'"), R.id.tv_company_name, "field 'tvCompanyName'");
    target.tvProfession = finder.castView((View) finder.findRequiredView(source, R.id.tv_profession, "field 'tvProfession'"), R.id.tv_profession, "field 'tvProfession'");
    target.tvContactPhone = finder.castView((View) finder.findRequiredView(source, R.id.tv_contact_phone, "field 'tvContactPhone'"), R.id.tv_contact_phone, "field 'tvContactPhone'");
    // One local is reused for each view that needs both a field and a listener, because the
    // listener is set on the found view before or apart from the cast field.
    View view;
    view = (View) finder.findRequiredView(source, R.id.tv_address, "field 'tvAddress' and method 'onClick'");
    target.tvAddress = finder.castView(view, R.id.tv_address, "field 'tvAddress'");
    // DebouncingOnClickListener drops a repeated tap delivered before the main thread has finished
    // handling the first one, so a quick double tap on the address opens the map screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView
        );
      }
    });
    // Each tap on the collection button can start a favorite or unfavorite request. Debouncing
    // stops two taps handled in the same frame from starting two requests.
    view = (View) finder.findRequiredView(source, R.id.btn_collection, "field 'btnCollection' and method 'onClick'");
    target.btnCollection = finder.castView(view, R.id.btn_collection, "field 'btnCollection'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView
        );
      }
    });
    view = (View) finder.findRequiredView(source, R.id.btn_cast_customer, "field 'btnCastCustomer' and method 'onClick'");
    target.btnCastCustomer = finder.castView(view, R.id.btn_cast_customer, "field 'btnCastCustomer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView
        );
      }
    });
    target.tvTips = finder.castView((View) finder.findRequiredView(source, R.id.tv_tips, "field 'tvTips'"), R.id.tv_tips, "field 'tvTips'");
    // The call icon forwards to the same onClick. There it opens either the call dialog or the
    // phone list dialog, depending on how many numbers the list entity holds.
    view = (View) finder.findRequiredView(source, R.id.iv_call, "field 'ivCall' and method 'onClick'");
    target.ivCall = finder.castView(view, R.id.iv_call, "field 'ivCall'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView
        );
      }
    });
    target.tvCompanyNumber = finder.castView((View) finder.findRequiredView(source, R.id.tv_company_number, "field 'tvCompanyNumber'"), R.id.tv_company_number, "field 'tvCompanyNumber'");
    target.tvCompanyContactName = finder.castView((View) finder.findRequiredView(source, R.id.tv_company_contact_name, "field 'tvCompanyContactName'"), R.id.tv_company_contact_name, "field 'tvCompanyContactName'");
    target.tvCompanyContactPosition = finder.castView((View) finder.findRequiredView(source, R.id.tv_company_contact_position, "field 'tvCompanyContactPosition'"), R.id.tv_company_contact_position, "field 'tvCompanyContactPosition'");
    target.tvCompanyLeadPerson = finder.castView((View) finder.findRequiredView(source, R.id.tv_company_lead_person, "field 'tvCompanyLeadPerson'"), R.id.tv_company_lead_person, "field 'tvCompanyLeadPerson'");
    target.tvOpscope = finder.castView((View) finder.findRequiredView(source, R.id.tv_opscope, "field 'tvOpscope'"), R.id.tv_opscope, "field 'tvOpscope'");
    target.tvProvince = finder.castView((View) finder.findRequiredView(source, R.id.tv_province, "field 'tvProvince'"), R.id.tv_province, "field 'tvProvince'");
    target.tvCity = finder.castView((View) finder.findRequiredView(source, R.id.tv_city, "field 'tvCity'"), R.id.tv_city, "field 'tvCity'");
    target.tvRegisterDate = finder.castView((View) finder.findRequiredView(source, R.id.tv_registerDate, "field 'tvRegisterDate'"), R.id.tv_registerDate, "field 'tvRegisterDate'");
    target.tvOpbegin = finder.castView((View) finder.findRequiredView(source, R.id.tv_opbegin, "field 'tvOpbegin'"), R.id.tv_opbegin, "field 'tvOpbegin'");
    target.tvWebsite = finder.castView((View) finder.findRequiredView(source, R.id.tv_website, "field 'tvWebsite'"), R.id.tv_website, "field 'tvWebsite'");
    target.tvRegStatus = finder.castView((View) finder.findRequiredView(source, R.id.tv_regStatus, "field 'tvRegStatus'"), R.id.tv_regStatus, "field 'tvRegStatus'");
    target.tvRegcap = finder.castView((View) finder.findRequiredView(source, R.id.tv_regcap, "field 'tvRegcap'"), R.id.tv_regcap, "field 'tvRegcap'");
    target.addressMoreIv = finder.castView((View) finder.findRequiredView(source, R.id.address_more_iv, "field 'addressMoreIv'"), R.id.address_more_iv, "field 'addressMoreIv'");
    // The address text and the row around it both forward to onClick. There the two ids share one
    // case, which opens the map.
    view = (View) finder.findRequiredView(source, R.id.linearLayout_address, "field 'linearLayoutAddress' and method 'onClick'");
    target.linearLayoutAddress = finder.castView(view, R.id.linearLayout_address, "field 'linearLayoutAddress'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView
        );
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are reset here. The click listeners set in bind stay attached to their
    // views.
    target.tvCompanyName = null;
    target.tvProfession = null;
    target.tvContactPhone = null;
    target.tvAddress = null;
    target.btnCollection = null;
    target.btnCastCustomer = null;
    target.tvTips = null;
    target.ivCall = null;
    target.tvCompanyNumber = null;
    target.tvCompanyContactName = null;
    target.tvCompanyContactPosition = null;
    target.tvCompanyLeadPerson = null;
    target.tvOpscope = null;
    target.tvProvince = null;
    target.tvCity = null;
    target.tvRegisterDate = null;
    target.tvOpbegin = null;
    target.tvWebsite = null;
    target.tvRegStatus = null;
    target.tvRegcap = null;
    target.addressMoreIv = null;
    target.linearLayoutAddress = null;
  }
}
