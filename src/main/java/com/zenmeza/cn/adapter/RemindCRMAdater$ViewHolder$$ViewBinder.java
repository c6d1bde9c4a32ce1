/*
 * Connects a RemindCRMAdater.ViewHolder to one inflated row. bind looks up each of the 26 views by
 * id inside the source view, casts it to the type of the matching holder field and stores it
 * there. unbind sets those same 26 fields back to null. ButterKnife.bind, called from the holder's
 * constructor, locates and runs this binder, so the holder's fields are usable only after that
 * call and until unbind.
 */
package com.zenmeza.cn.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class RemindCRMAdater$ViewHolder$$ViewBinder<T extends com.zenmeza.cn.adapter.RemindCRMAdater.ViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps. First, findRequiredView fetches the view with that id from source;
   * in Butter Knife it throws, quoting the description, when the row layout has no such id. Then
   * castView checks the view against the field's type. So a layout whose item_click is not a
   * LinearLayout fails here, at bind time, rather than later inside the adapter.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each value is consumed by the cast on the next line
    // before the following lookup overwrites it.
    View view;
    // The third argument is only a label for error messages; it names the target field, timeTv
    // here, and has no effect on which view is found.
    view = finder.findRequiredView(source, R.id.time_tv, "field 'timeTv'");
    target.timeTv = (TextView) finder.castView(view, R.id.time_tv, "field 'timeTv'");
    view = finder.findRequiredView(source, R.id.icon_iv, "field 'iconIv'");
    target.iconIv = (ImageView) finder.castView(view, R.id.icon_iv, "field 'iconIv'");
    view = finder.findRequiredView(source, R.id.circle, "field 'circle'");
    target.circle = (ImageView) finder.castView(view, R.id.circle, "field 'circle'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = (TextView) finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.title_tv_co, "field 'titleTvCo'");
    target.titleTvCo = (TextView) finder.castView(view, R.id.title_tv_co, "field 'titleTvCo'");
    view = finder.findRequiredView(source, R.id.one_title, "field 'oneTitle'");
    target.oneTitle = (TextView) finder.castView(view, R.id.one_title, "field 'oneTitle'");
    view = finder.findRequiredView(source, R.id.one_content, "field 'oneContent'");
    target.oneContent = (TextView) finder.castView(view, R.id.one_content, "field 'oneContent'");
    view = finder.findRequiredView(source, R.id.two_title, "field 'twoTitle'");
    target.twoTitle = (TextView) finder.castView(view, R.id.two_title, "field 'twoTitle'");
    view = finder.findRequiredView(source, R.id.two_content, "field 'twoContent'");
    target.twoContent = (TextView) finder.castView(view, R.id.two_content, "field 'twoContent'");
    view = finder.findRequiredView(source, R.id.state_tv, "field 'stateTv'");
    target.stateTv = (TextView) finder.castView(view, R.id.state_tv, "field 'stateTv'");
    // itemClick is the row container that the adapter gives a background and a click listener, so
    // it is cast to LinearLayout rather than to TextView like most fields.
    view = finder.findRequiredView(source, R.id.item_click, "field 'itemClick'");
    target.itemClick = (LinearLayout) finder.castView(view, R.id.item_click, "field 'itemClick'");
    view = finder.findRequiredView(source, R.id.three_title, "field 'threeTitle'");
    target.threeTitle = (TextView) finder.castView(view, R.id.three_title, "field 'threeTitle'");
    view = finder.findRequiredView(source, R.id.three_content, "field 'threeContent'");
    target.threeContent = (TextView) finder.castView(view, R.id.three_content, "field 'threeContent'");
    view = finder.findRequiredView(source, R.id.four_title, "field 'fourTitle'");
    target.fourTitle = (TextView) finder.castView(view, R.id.four_title, "field 'fourTitle'");
    view = finder.findRequiredView(source, R.id.four_content, "field 'fourContent'");
    target.fourContent = (TextView) finder.castView(view, R.id.four_content, "field 'fourContent'");
    view = finder.findRequiredView(source, R.id.three_layout, "field 'threeLayout'");
    target.threeLayout = (LinearLayout) finder.castView(view, R.id.three_layout, "field 'threeLayout'");
    view = finder.findRequiredView(source, R.id.four_layout, "field 'fourLayout'");
    target.fourLayout = (LinearLayout) finder.castView(view, R.id.four_layout, "field 'fourLayout'");
    view = finder.findRequiredView(source, R.id.five_layout, "field 'fiveLayout'");
    target.fiveLayout = (LinearLayout) finder.castView(view, R.id.five_layout, "field 'fiveLayout'");
    view = finder.findRequiredView(source, R.id.five_title, "field 'fiveTitle'");
    target.fiveTitle = (TextView) finder.castView(view, R.id.five_title, "field 'fiveTitle'");
    view = finder.findRequiredView(source, R.id.five_content, "field 'fiveContent'");
    target.fiveContent = (TextView) finder.castView(view, R.id.five_content, "field 'fiveContent'");
    // otherLayout and the numbered *_layout containers are bound as whole LinearLayouts so the
    // adapter can hide or show a title and its content together.
    view = finder.findRequiredView(source, R.id.other_layout, "field 'otherLayout'");
    target.otherLayout = (LinearLayout) finder.castView(view, R.id.other_layout, "field 'otherLayout'");
    view = finder.findRequiredView(source, R.id.two_layout, "field 'twoLayout'");
    target.twoLayout = (LinearLayout) finder.castView(view, R.id.two_layout, "field 'twoLayout'");
    view = finder.findRequiredView(source, R.id.six_title, "field 'sixTitle'");
    target.sixTitle = (TextView) finder.castView(view, R.id.six_title, "field 'sixTitle'");
    view = finder.findRequiredView(source, R.id.six_content, "field 'sixContent'");
    target.sixContent = (TextView) finder.castView(view, R.id.six_content, "field 'sixContent'");
    view = finder.findRequiredView(source, R.id.seven_title, "field 'sevenTitle'");
    target.sevenTitle = (TextView) finder.castView(view, R.id.seven_title, "field 'sevenTitle'");
    view = finder.findRequiredView(source, R.id.seven_content, "field 'sevenContent'");
    target.sevenContent = (TextView) finder.castView(view, R.id.seven_content, "field 'sevenContent'");
  }

  /**
   * Nulls every field that bind assigned, in the same order, so the holder stops referencing the
   * row's views. After this, any field such as timeTv reads null, and the adapter's setText calls
   * on it would throw.
   */
  @Override public void unbind(T target) {
    target.timeTv = null;
    target.iconIv = null;
    target.circle = null;
    target.titleTv = null;
    target.titleTvCo = null;
    target.oneTitle = null;
    target.oneContent = null;
    target.twoTitle = null;
    target.twoContent = null;
    target.stateTv = null;
    target.itemClick = null;
    target.threeTitle = null;
    target.threeContent = null;
    target.fourTitle = null;
    target.fourContent = null;
    target.threeLayout = null;
    target.fourLayout = null;
    target.fiveLayout = null;
    target.fiveTitle = null;
    target.fiveContent = null;
    target.otherLayout = null;
    target.twoLayout = null;
    target.sixTitle = null;
    target.sixContent = null;
    target.sevenTitle = null;
    target.sevenContent = null;
  }
}
