/*
 * Wires a SearchContactFragment to its views by resource id. bind looks up each required view in
 * source and casts and stores eight of them in the target's fields. It also gives eleven views a
 * debouncing click listener, and every one forwards to the target's single onClick, which switches
 * on the view id. unbind nulls the eight stored fields and leaves the listeners on the views. bind
 * must run before the fragment touches any of these fields, and unbind only after it stops using
 * them.
 */
package com.zenmeza.cn.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

/**
 * T is bounded by SearchContactFragment so the assignments below can reach its package-private
 * fields directly, which ties this binder to the fragment's package.
 */
public class SearchContactFragment$$ViewBinder<T extends SearchContactFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * finder abstracts how views are found in source, here the fragment's inflated root.
   * findRequiredView fails with the quoted field or method description when an id is missing from
   * the layout, so a layout that drops any of these ids breaks binding instead of leaving a field
   * null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.customNameEt = finder.castView((View)finder.findRequiredView(source, R.id.custom_name_et, "field 'customNameEt'"), R.id.custom_name_et, "field 'customNameEt'");
    target.cusPhoneEt = finder.castView((View)finder.findRequiredView(source, R.id.cus_phone_et, "field 'cusPhoneEt'"), R.id.cus_phone_et, "field 'cusPhoneEt'");
    target.cusCompanyEt = finder.castView((View)finder.findRequiredView(source, R.id.cus_company_et, "field 'cusCompanyEt'"), R.id.cus_company_et, "field 'cusCompanyEt'");
    target.cusDepartEt = finder.castView((View)finder.findRequiredView(source, R.id.cus_depart_et, "field 'cusDepartEt'"), R.id.cus_depart_et, "field 'cusDepartEt'");
    target.cusProfessionEt = finder.castView((View)finder.findRequiredView(source, R.id.cus_profession_et, "field 'cusProfessionEt'"), R.id.cus_profession_et, "field 'cusProfessionEt'");
    target.cusSexEt = finder.castView((View)finder.findRequiredView(source, R.id.cus_sex_et, "field 'cusSexEt'"), R.id.cus_sex_et, "field 'cusSexEt'");
    // For start_time and end_time one lookup serves both the stored field and the listener, so the
    // same view is reused for both.
    View view;
    view = finder.findRequiredView(source, R.id.start_time, "field 'startTime' and method 'onClick'");
    target.startTime = finder.castView(view, R.id.start_time, "field 'startTime'");
    // DebouncingOnClickListener ignores a click that arrives right after another one has been
    // handled, so a double tap does not open two pickers; doClick only forwards to the shared
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.end_time, "field 'endTime' and method 'onClick'");
    target.endTime = finder.castView(view, R.id.end_time, "field 'endTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The nine ids from here on have no field in the fragment; their only binding is this click
    // listener.
    view = finder.findRequiredView(source, R.id.bt_clear, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.back, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_ok, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.follow_layout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_contact_name, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_contact_phone, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_contact_com, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_contact_depart, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_contact_zhiwei, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only fields are cleared, so the fragment does not hold its destroyed view tree after
   * onDestroyView; the fragment's event handler tests customNameEt for null to tell whether views
   * are bound.
   */
  @Override public void unbind(T target) {
    target.customNameEt = null;
    target.cusPhoneEt = null;
    target.cusCompanyEt = null;
    target.cusDepartEt = null;
    target.cusProfessionEt = null;
    target.cusSexEt = null;
    target.startTime = null;
    target.endTime = null;
  }
}
