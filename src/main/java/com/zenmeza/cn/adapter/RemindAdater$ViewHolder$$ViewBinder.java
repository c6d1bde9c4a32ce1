/*
 * Connects every view field of the remind row holder to the view with the matching id inside a
 * row, and disconnects them again. bind asks the finder for each id in turn with findRequiredView,
 * then narrows the result to the field's declared type with castView. The quoted field name
 * travels along, so a failed lookup or cast can say which field it was. unbind sets the same
 * twelve fields to null, so the holder no longer keeps those views alive.
 */
package com.zenmeza.cn.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

/**
 * T is bounded by the holder type so the binder can write the holder's package-private fields
 * directly.
 */
public class RemindAdater$ViewHolder$$ViewBinder<T extends RemindAdater.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the row view handed to ButterKnife.bind; every lookup is required, so a layout
   * lacking any of the twelve ids stops binding at that field.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.time_tv, "field 'timeTv'");
    target.timeTv = finder.castView(view, R.id.time_tv, "field 'timeTv'");
    view = finder.findRequiredView(source, R.id.icon_iv, "field 'iconIv'");
    target.iconIv = finder.castView(view, R.id.icon_iv, "field 'iconIv'");
    view = finder.findRequiredView(source, R.id.circle, "field 'circle'");
    target.circle = finder.castView(view, R.id.circle, "field 'circle'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.title_tv_co, "field 'titleTvCo'");
    target.titleTvCo = finder.castView(view, R.id.title_tv_co, "field 'titleTvCo'");
    view = finder.findRequiredView(source, R.id.one_title, "field 'oneTitle'");
    target.oneTitle = finder.castView(view, R.id.one_title, "field 'oneTitle'");
    view = finder.findRequiredView(source, R.id.one_content, "field 'oneContent'");
    target.oneContent = finder.castView(view, R.id.one_content, "field 'oneContent'");
    view = finder.findRequiredView(source, R.id.two_title, "field 'twoTitle'");
    target.twoTitle = finder.castView(view, R.id.two_title, "field 'twoTitle'");
    view = finder.findRequiredView(source, R.id.two_content, "field 'twoContent'");
    target.twoContent = finder.castView(view, R.id.two_content, "field 'twoContent'");
    view = finder.findRequiredView(source, R.id.state_tv, "field 'stateTv'");
    target.stateTv = finder.castView(view, R.id.state_tv, "field 'stateTv'");
    view = finder.findRequiredView(source, R.id.click_layout, "field 'clickLayout'");
    target.clickLayout = finder.castView(view, R.id.click_layout, "field 'clickLayout'");
    view = finder.findRequiredView(source, R.id.item_click, "field 'itemClick'");
    target.itemClick = finder.castView(view, R.id.item_click, "field 'itemClick'");
  }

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
    target.clickLayout = null;
    target.itemClick = null;
  }
}
