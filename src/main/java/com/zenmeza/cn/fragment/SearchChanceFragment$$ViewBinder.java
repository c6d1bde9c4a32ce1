/*
 * Attaches a SearchChanceFragment's view fields and its click handler to the views of an inflated
 * layout. `bind` looks up fifteen ids in `source` through the finder and casts each into the
 * matching field on the target. It also gives eleven ids a debouncing listener that forwards the
 * clicked view to `target.onClick`, and `unbind` nulls the fifteen fields again. The fragment
 * drives both through ButterKnife: it binds in `onCreateView` after inflating and unbinds in
 * `onDestroyView`, so the fields are usable only between those two calls.
 */
package com.zenmeza.cn.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class SearchChanceFragment$$ViewBinder<T extends com.zenmeza.cn.fragment.SearchChanceFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The finder hides whether `source` is an Activity, a View or a Dialog. `findRequiredView` fails
   * with the quoted description when an id is missing, so a layout lacking any of these ids breaks
   * binding at once instead of leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup because each view is stored in its field or given its
    // listener before the next lookup.
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    // `castView` infers its return type from the field it is assigned to, so a layout view of a
    // different class fails here, at bind time, rather than later on first use.
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.tag_custom_name, "field 'tagCustomName'");
    target.tagCustomName = finder.castView(view, R.id.tag_custom_name, "field 'tagCustomName'");
    view = finder.findRequiredView(source, R.id.chance_name_et, "field 'chanceNameEt'");
    target.chanceNameEt = finder.castView(view, R.id.chance_name_et, "field 'chanceNameEt'");
    view = finder.findRequiredView(source, R.id.forecast_start_money, "field 'forecastStartMoney'");
    target.forecastStartMoney = finder.castView(view, R.id.forecast_start_money, "field 'forecastStartMoney'");
    view = finder.findRequiredView(source, R.id.forecast_end_money, "field 'forecastEndMoney'");
    target.forecastEndMoney = finder.castView(view, R.id.forecast_end_money, "field 'forecastEndMoney'");
    view = finder.findRequiredView(source, R.id.tag_chance_source, "field 'tagChanceSource'");
    target.tagChanceSource = finder.castView(view, R.id.tag_chance_source, "field 'tagChanceSource'");
    view = finder.findRequiredView(source, R.id.tv_arrow1, "field 'tvArrow1'");
    target.tvArrow1 = finder.castView(view, R.id.tv_arrow1, "field 'tvArrow1'");
    view = finder.findRequiredView(source, R.id.tag_chance_stage, "field 'tagChanceStage'");
    target.tagChanceStage = finder.castView(view, R.id.tag_chance_stage, "field 'tagChanceStage'");
    view = finder.findRequiredView(source, R.id.tv_arrow2, "field 'tvArrow2'");
    target.tvArrow2 = finder.castView(view, R.id.tv_arrow2, "field 'tvArrow2'");
    view = finder.findRequiredView(source, R.id.tag_follows, "field 'tagFollows'");
    target.tagFollows = finder.castView(view, R.id.tag_follows, "field 'tagFollows'");
    view = finder.findRequiredView(source, R.id.tv_arrow3, "field 'tvArrow3'");
    target.tvArrow3 = finder.castView(view, R.id.tv_arrow3, "field 'tvArrow3'");
    view = finder.findRequiredView(source, R.id.tv_arrow4, "field 'tvArrow4'");
    target.tvArrow4 = finder.castView(view, R.id.tv_arrow4, "field 'tvArrow4'");
    view = finder.findRequiredView(source, R.id.chance_dec_et, "field 'chanceDecEt'");
    target.chanceDecEt = finder.castView(view, R.id.chance_dec_et, "field 'chanceDecEt'");
    // `start_time` and `end_time` are both stored in a field and made clickable, which is why
    // their description names both the field and the method.
    view = finder.findRequiredView(source, R.id.start_time, "field 'startTime' and method 'onClick'");
    target.startTime = finder.castView(view, R.id.start_time, "field 'startTime'");
    // DebouncingOnClickListener drops further clicks that arrive in quick succession, so a double
    // tap does not open two date pickers or post two searches.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          // Every listener forwards the clicked view to the same `onClick`, and that method tells
          // the sources apart by calling `getId()`. The ids here must stay in step with the cases
          // in that switch.
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.end_time, "field 'endTime' and method 'onClick'");
    target.endTime = finder.castView(view, R.id.end_time, "field 'endTime'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // Views that only take a click, from here onward, are not kept in fields. Unbinding has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.bt_clear, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.back, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bt_ok, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.custom_name_layout, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.chance_source_layout, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.chance_stage_layout, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.follow_layout, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.chance_dec_layout, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.chance_name_layout, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the fifteen field references are dropped. Listeners already set stay on the views, which
   * are discarded with the view hierarchy.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.tagCustomName = null;
    target.chanceNameEt = null;
    target.forecastStartMoney = null;
    target.forecastEndMoney = null;
    target.tagChanceSource = null;
    target.tvArrow1 = null;
    target.tagChanceStage = null;
    target.tvArrow2 = null;
    target.tagFollows = null;
    target.tvArrow3 = null;
    target.tvArrow4 = null;
    target.chanceDecEt = null;
    target.startTime = null;
    target.endTime = null;
  }
}
