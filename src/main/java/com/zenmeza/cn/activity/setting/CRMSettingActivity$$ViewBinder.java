/*
 * Connects the activity's package-visible fields to the views of its inflated layout and sends
 * every checkbox change back into the activity. bind finds each required view by resource id,
 * casts it to the field's declared type and stores it on the target. For each of the eleven
 * checkboxes it also attaches a listener that forwards to the target's single onCheckedChanged
 * method. unbind clears the same fields so the target no longer refers to the views. The ids,
 * field names and types here must match the @Bind and @OnCheckedChanged annotations on
 * CRMSettingActivity.
 */
package com.zenmeza.cn.activity.setting;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

/**
 * T is bounded by CRMSettingActivity, so every field written below must be visible from this
 * package, which is why the activity cannot declare them private.
 */
public class CRMSettingActivity$$ViewBinder<T extends CRMSettingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * target is final because the anonymous listeners created below capture it and call into it long
   * after bind returns; the local view is reused for every lookup, so each cast must follow its
   * own find.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails rather than returning null when the id is absent, with an error that
    // quotes this description, so a layout without setting_custom stops binding here instead of
    // leaving a null field to crash later.
    view = finder.findRequiredView(source, R.id.setting_custom, "field 'settingCustom' and method 'onCheckedChanged'");
    // castView converts the found view to the field's declared type, CheckBox; the same view is
    // then cast to CompoundButton, a superclass of CheckBox, so the change listener can be
    // attached.
    target.settingCustom = finder.castView(view, R.id.setting_custom, "field 'settingCustom'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        // The listener passes both the button and its new state, so the target's one shared
        // handler can tell the eleven checkboxes apart by buttonView.getId().
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // No state is kept in the listener itself; every decision about what to store is left to
          // the activity.
          target.onCheckedChanged(buttonView, isChecked);
        }
      });
    // The same steps repeat for each checkbox: find by id, cast and store on the target, then
    // attach a listener that forwards to the same handler.
    view = finder.findRequiredView(source, R.id.setting_custom_source, "field 'settingCustomSource' and method 'onCheckedChanged'");
    target.settingCustomSource = finder.castView(view, R.id.setting_custom_source, "field 'settingCustomSource'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.onCheckedChanged(buttonView, isChecked);
        }
      });
    // Both the field assignment and the listener use the one view found here, so the listener
    // always belongs to the box stored in settingLxr.
    view = finder.findRequiredView(source, R.id.setting_lxr, "field 'settingLxr' and method 'onCheckedChanged'");
    target.settingLxr = finder.castView(view, R.id.setting_lxr, "field 'settingLxr'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.onCheckedChanged(buttonView, isChecked);
        }
      });
    view = finder.findRequiredView(source, R.id.setting_sjgl, "field 'settingSjgl' and method 'onCheckedChanged'");
    target.settingSjgl = finder.castView(view, R.id.setting_sjgl, "field 'settingSjgl'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.onCheckedChanged(buttonView, isChecked);
        }
      });
    // Lookup order only decides which missing id is reported first; it does not change the result
    // when all ids are present.
    view = finder.findRequiredView(source, R.id.setting_myorder, "field 'settingMyorder' and method 'onCheckedChanged'");
    target.settingMyorder = finder.castView(view, R.id.setting_myorder, "field 'settingMyorder'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.onCheckedChanged(buttonView, isChecked);
        }
      });
    view = finder.findRequiredView(source, R.id.setting_huikuan, "field 'settingHuikuan' and method 'onCheckedChanged'");
    target.settingHuikuan = finder.castView(view, R.id.setting_huikuan, "field 'settingHuikuan'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.onCheckedChanged(buttonView, isChecked);
        }
      });
    // Binding this box does not depend on whether its row will later be hidden; hidden rows still
    // get their fields and listeners.
    view = finder.findRequiredView(source, R.id.setting_custsea, "field 'settingCustsea' and method 'onCheckedChanged'");
    target.settingCustsea = finder.castView(view, R.id.setting_custsea, "field 'settingCustsea'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.onCheckedChanged(buttonView, isChecked);
        }
      });
    view = finder.findRequiredView(source, R.id.setting_mycheck, "field 'settingMycheck' and method 'onCheckedChanged'");
    target.settingMycheck = finder.castView(view, R.id.setting_mycheck, "field 'settingMycheck'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.onCheckedChanged(buttonView, isChecked);
        }
      });
    view = finder.findRequiredView(source, R.id.setting_bfgl, "field 'settingBfgl' and method 'onCheckedChanged'");
    target.settingBfgl = finder.castView(view, R.id.setting_bfgl, "field 'settingBfgl'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.onCheckedChanged(buttonView, isChecked);
        }
      });
    // The last two checkboxes follow the same pattern, so each of the eleven ids listed in the
    // activity's @OnCheckedChanged gets a forwarding listener here.
    view = finder.findRequiredView(source, R.id.setting_product, "field 'settingProduct' and method 'onCheckedChanged'");
    target.settingProduct = finder.castView(view, R.id.setting_product, "field 'settingProduct'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.onCheckedChanged(buttonView, isChecked);
        }
      });
    // If any cast fails because the layout declares a different widget type for this id, binding
    // stops at that point with an error naming the field.
    view = finder.findRequiredView(source, R.id.setting_finance, "field 'settingFinance' and method 'onCheckedChanged'");
    target.settingFinance = finder.castView(view, R.id.setting_finance, "field 'settingFinance'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.onCheckedChanged(buttonView, isChecked);
        }
      });
    // From here on only views are stored, with no listeners: each setting row and its separator,
    // which the activity shows or hides together.
    view = finder.findRequiredView(source, R.id.layout1, "field 'layout1'");
    target.layout1 = finder.castView(view, R.id.layout1, "field 'layout1'");
    view = finder.findRequiredView(source, R.id.layout1_line, "field 'layout1Line'");
    // Separator fields are declared as plain View, so the found view is assigned directly and
    // needs no castView.
    target.layout1Line = view;
    view = finder.findRequiredView(source, R.id.layout2, "field 'layout2'");
    target.layout2 = finder.castView(view, R.id.layout2, "field 'layout2'");
    view = finder.findRequiredView(source, R.id.layout2_line, "field 'layout2Line'");
    target.layout2Line = view;
    view = finder.findRequiredView(source, R.id.layout3, "field 'layout3'");
    target.layout3 = finder.castView(view, R.id.layout3, "field 'layout3'");
    view = finder.findRequiredView(source, R.id.layout3_line, "field 'layout3Line'");
    target.layout3Line = view;
    view = finder.findRequiredView(source, R.id.layout4, "field 'layout4'");
    target.layout4 = finder.castView(view, R.id.layout4, "field 'layout4'");
    view = finder.findRequiredView(source, R.id.layout4_line, "field 'layout4Line'");
    target.layout4Line = view;
    view = finder.findRequiredView(source, R.id.layout5, "field 'layout5'");
    target.layout5 = finder.castView(view, R.id.layout5, "field 'layout5'");
    view = finder.findRequiredView(source, R.id.layout5_line, "field 'layout5Line'");
    target.layout5Line = view;
    view = finder.findRequiredView(source, R.id.layout6, "field 'layout6'");
    target.layout6 = finder.castView(view, R.id.layout6, "field 'layout6'");
    view = finder.findRequiredView(source, R.id.layout6_line, "field 'layout6Line'");
    target.layout6Line = view;
    // layout71 and its separator are bound between layout6 and layout7, matching their order in
    // the activity's field list.
    view = finder.findRequiredView(source, R.id.layout71, "field 'layout71'");
    target.layout71 = finder.castView(view, R.id.layout71, "field 'layout71'");
    view = finder.findRequiredView(source, R.id.layout71_line, "field 'layout71Line'");
    target.layout71Line = view;
    view = finder.findRequiredView(source, R.id.layout7, "field 'layout7'");
    target.layout7 = finder.castView(view, R.id.layout7, "field 'layout7'");
    view = finder.findRequiredView(source, R.id.layout7_line, "field 'layout7Line'");
    target.layout7Line = view;
    view = finder.findRequiredView(source, R.id.layout8, "field 'layout8'");
    target.layout8 = finder.castView(view, R.id.layout8, "field 'layout8'");
    view = finder.findRequiredView(source, R.id.layout8_line, "field 'layout8Line'");
    target.layout8Line = view;
    view = finder.findRequiredView(source, R.id.layout9, "field 'layout9'");
    target.layout9 = finder.castView(view, R.id.layout9, "field 'layout9'");
    view = finder.findRequiredView(source, R.id.layout9_line, "field 'layout9Line'");
    target.layout9Line = view;
    view = finder.findRequiredView(source, R.id.layout10, "field 'layout10'");
    target.layout10 = finder.castView(view, R.id.layout10, "field 'layout10'");
    // After this last lookup every field the activity reads in initViews is non-null, provided
    // bind completed without failing.
    view = finder.findRequiredView(source, R.id.layout10_line, "field 'layout10Line'");
    target.layout10Line = view;
  }

  /**
   * unbind sets every field assigned in bind back to null, so any field added to bind needs a
   * matching line here.
   */
  @Override public void unbind(T target) {
    target.settingCustom = null;
    target.settingCustomSource = null;
    target.settingLxr = null;
    target.settingSjgl = null;
    target.settingMyorder = null;
    target.settingHuikuan = null;
    target.settingCustsea = null;
    target.settingMycheck = null;
    target.settingBfgl = null;
    target.settingProduct = null;
    target.settingFinance = null;
    // The row and separator fields are cleared just like the checkboxes, in the same order they
    // were bound.
    target.layout1 = null;
    target.layout1Line = null;
    target.layout2 = null;
    target.layout2Line = null;
    target.layout3 = null;
    target.layout3Line = null;
    target.layout4 = null;
    target.layout4Line = null;
    target.layout5 = null;
    target.layout5Line = null;
    target.layout6 = null;
    target.layout6Line = null;
    target.layout71 = null;
    target.layout71Line = null;
    target.layout7 = null;
    target.layout7Line = null;
    target.layout8 = null;
    target.layout8Line = null;
    target.layout9 = null;
    target.layout9Line = null;
    target.layout10 = null;
    target.layout10Line = null;
  }
}
