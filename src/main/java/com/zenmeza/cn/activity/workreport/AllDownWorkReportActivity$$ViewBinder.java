/*
 * Binds ten views from the layout of AllDownWorkReportActivity to its fields, and clears them
 * again on unbind.
 */
package com.zenmeza.cn.activity.workreport;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class AllDownWorkReportActivity$$ViewBinder<T extends AllDownWorkReportActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is handled in two calls. The finder first looks the id up under source, then casts
   * the view to the field's declared type. The quoted field name only labels the field in the
   * error ButterKnife raises when a required view is absent.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.btn1, "field 'mBtn1'");
    target.mBtn1 = finder.castView(view, R.id.btn1, "field 'mBtn1'");
    view = (View) finder.findRequiredView(source, R.id.btn2, "field 'mBtn2'");
    target.mBtn2 = finder.castView(view, R.id.btn2, "field 'mBtn2'");
    view = (View) finder.findRequiredView(source, R.id.btn3, "field 'mBtn3'");
    target.mBtn3 = finder.castView(view, R.id.btn3, "field 'mBtn3'");
    view = (View) finder.findRequiredView(source, R.id.radioGroup, "field 'mRadioGroup'");
    target.mRadioGroup = finder.castView(view, R.id.radioGroup, "field 'mRadioGroup'");
    view = (View) finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    view = (View) finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = (View) finder.findRequiredView(source, R.id.iv_search, "field 'mIvSearch'");
    target.mIvSearch = finder.castView(view, R.id.iv_search, "field 'mIvSearch'");
    view = (View) finder.findRequiredView(source, R.id.add, "field 'mAdd'");
    target.mAdd = finder.castView(view, R.id.add, "field 'mAdd'");
    view = (View) finder.findRequiredView(source, R.id.titleBar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBar, "field 'mTitleBar'");
    view = (View) finder.findRequiredView(source, R.id.title_help, "field 'titleHelp'");
    target.titleHelp = finder.castView(view, R.id.title_help, "field 'titleHelp'");
  }

  /**
   * Nulls each field that bind set, so the activity stops referencing its views. Bind must run
   * again before any of them is used.
   */
  @Override public void unbind(T target) {
    target.mBtn1 = null;
    target.mBtn2 = null;
    target.mBtn3 = null;
    target.mRadioGroup = null;
    target.mPager = null;
    target.mTitle = null;
    target.mIvSearch = null;
    target.mAdd = null;
    target.mTitleBar = null;
    target.titleHelp = null;
  }
}
