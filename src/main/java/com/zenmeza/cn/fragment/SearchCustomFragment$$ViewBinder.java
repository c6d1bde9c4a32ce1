/*
 * Connects the views of the inflated search-form layout to the fields of a SearchCustomFragment
 * and sends their clicks to the fragment's single onClick method. bind runs once per view
 * hierarchy. It looks up each id in the source, stores twelve widgets in fields and attaches a
 * click listener to twelve clickable views, so onClick must switch on the view id to tell them
 * apart. unbind only drops the field references, and the listeners stay on the views.
 */
package com.zenmeza.cn.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

/**
 * Because T is any SearchCustomFragment, the same binder also fills these fields in a subclass.
 */
public class SearchCustomFragment$$ViewBinder<T extends SearchCustomFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with ButterKnife's error when the id is not in the layout, quoting
    // the description string. castView then checks that the view fits the field's type. Every id
    // listed here must therefore exist in fragment_custom_search with a matching widget type.
    view = finder.findRequiredView(source, R.id.custom_name_et, "field 'customNameEt'");
    target.customNameEt = finder.castView(view, R.id.custom_name_et, "field 'customNameEt'");
    view = finder.findRequiredView(source, R.id.tag_custom_types, "field 'tagCustomTypes'");
    target.tagCustomTypes = finder.castView(view, R.id.tag_custom_types, "field 'tagCustomTypes'");
    view = finder.findRequiredView(source, R.id.cus_address_et, "field 'cusAddressEt'");
    target.cusAddressEt = finder.castView(view, R.id.cus_address_et, "field 'cusAddressEt'");
    view = finder.findRequiredView(source, R.id.tv_arrow1, "field 'tvArrow1'");
    target.tvArrow1 = finder.castView(view, R.id.tv_arrow1, "field 'tvArrow1'");
    view = finder.findRequiredView(source, R.id.tv_arrow2, "field 'tvArrow2'");
    target.tvArrow2 = finder.castView(view, R.id.tv_arrow2, "field 'tvArrow2'");
    view = finder.findRequiredView(source, R.id.tv_arrow3, "field 'tvArrow3'");
    target.tvArrow3 = finder.castView(view, R.id.tv_arrow3, "field 'tvArrow3'");
    view = finder.findRequiredView(source, R.id.tv_arrow4, "field 'tvArrow4'");
    target.tvArrow4 = finder.castView(view, R.id.tv_arrow4, "field 'tvArrow4'");
    view = finder.findRequiredView(source, R.id.tag_custom_values, "field 'tagCustomValues'");
    target.tagCustomValues = finder.castView(view, R.id.tag_custom_values, "field 'tagCustomValues'");
    view = finder.findRequiredView(source, R.id.tag_follows, "field 'tagFollows'");
    target.tagFollows = finder.castView(view, R.id.tag_follows, "field 'tagFollows'");
    view = finder.findRequiredView(source, R.id.tag_industys, "field 'tagIndustys'");
    target.tagIndustys = finder.castView(view, R.id.tag_industys, "field 'tagIndustys'");
    // start_time is both a field and a click source, so one lookup serves both, and the
    // description names both uses for the error text.
    view = finder.findRequiredView(source, R.id.start_time, "field 'startTime' and method 'onClick'");
    target.startTime = finder.castView(view, R.id.start_time, "field 'startTime'");
    // The listener only forwards the clicked view to target.onClick. DebouncingOnClickListener
    // drops clicks that arrive in quick succession, so a double tap does not open two pickers or
    // two activities.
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
    // From here on the views are click sources only. No field holds them, which is why unbind has
    // nothing to clear for them.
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
    view = finder.findRequiredView(source, R.id.title, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cus_type_layout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cus_value_layout, "method 'onClick'");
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
    view = finder.findRequiredView(source, R.id.industry_layout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.custom_name_layout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.custom_address_layout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Reached through ButterKnife.unbind in onDestroyView. Nulling the fields lets the old views be
   * released while the fragment object lives on. It is also why the fragment checks customNameEt
   * for null before touching the form from event callbacks.
   */
  @Override public void unbind(T target) {
    target.customNameEt = null;
    target.tagCustomTypes = null;
    target.cusAddressEt = null;
    target.tvArrow1 = null;
    target.tvArrow2 = null;
    target.tvArrow3 = null;
    target.tvArrow4 = null;
    target.tagCustomValues = null;
    target.tagFollows = null;
    target.tagIndustys = null;
    target.startTime = null;
    target.endTime = null;
  }

}
