/*
 * Connects the setting screen's views to the activity's fields, and later releases them. bind
 * looks up each view by resource id in the given source, checks that it exists, casts it to the
 * field's declared type and stores it on the target. unbind sets each of those same 35 fields back
 * to null. bind has to run after the layout is in place, because every lookup is required and
 * fails when its id is absent.
 */
package com.zenmeza.cn.activity.setting;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

// Generated code from Butter Knife. Do not modify!
public class ClientSettingActivity$$ViewBinder<T extends com.zenmeza.cn.activity.setting.ClientSettingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines looks up one view and then assigns it. findRequiredView throws when the id
   * is not found in source, and its quoted description names the field in the error. Because of
   * that, a layout lacking any one of these ids stops binding at that line and leaves every later
   * field unassigned. castView converts the found View to the field's declared type and uses the
   * same description if the type does not match.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every lookup; it only carries the found view into the next assignment.
    View view;
    // For example, if the source has no view with id setting_myaudit, this first lookup throws
    // with a message naming field 'settingMyaudit', and none of the 35 fields gets set.
    view = finder.findRequiredView(source, R.id.setting_myaudit, "field 'settingMyaudit'");
    target.settingMyaudit = finder.castView(view, R.id.setting_myaudit, "field 'settingMyaudit'");
    view = finder.findRequiredView(source, R.id.setting_mysp, "field 'settingMysp'");
    target.settingMysp = finder.castView(view, R.id.setting_mysp, "field 'settingMysp'");
    view = finder.findRequiredView(source, R.id.setting_ybp, "field 'settingYbp'");
    target.settingYbp = finder.castView(view, R.id.setting_ybp, "field 'settingYbp'");
    view = finder.findRequiredView(source, R.id.setting_custom, "field 'settingCustom'");
    target.settingCustom = finder.castView(view, R.id.setting_custom, "field 'settingCustom'");
    view = finder.findRequiredView(source, R.id.setting_lxr, "field 'settingLxr'");
    target.settingLxr = finder.castView(view, R.id.setting_lxr, "field 'settingLxr'");
    view = finder.findRequiredView(source, R.id.setting_sjgl, "field 'settingSjgl'");
    target.settingSjgl = finder.castView(view, R.id.setting_sjgl, "field 'settingSjgl'");
    view = finder.findRequiredView(source, R.id.setting_myorder, "field 'settingMyorder'");
    target.settingMyorder = finder.castView(view, R.id.setting_myorder, "field 'settingMyorder'");
    view = finder.findRequiredView(source, R.id.setting_huikuan, "field 'settingHuikuan'");
    target.settingHuikuan = finder.castView(view, R.id.setting_huikuan, "field 'settingHuikuan'");
    view = finder.findRequiredView(source, R.id.setting_custsea, "field 'settingCustsea'");
    target.settingCustsea = finder.castView(view, R.id.setting_custsea, "field 'settingCustsea'");
    view = finder.findRequiredView(source, R.id.setting_mycheck, "field 'settingMycheck'");
    target.settingMycheck = finder.castView(view, R.id.setting_mycheck, "field 'settingMycheck'");
    view = finder.findRequiredView(source, R.id.setting_bfgl, "field 'settingBfgl'");
    target.settingBfgl = finder.castView(view, R.id.setting_bfgl, "field 'settingBfgl'");
    view = finder.findRequiredView(source, R.id.setting_product, "field 'settingProduct'");
    target.settingProduct = finder.castView(view, R.id.setting_product, "field 'settingProduct'");
    view = finder.findRequiredView(source, R.id.setting_finance, "field 'settingFinance'");
    target.settingFinance = finder.castView(view, R.id.setting_finance, "field 'settingFinance'");
    view = finder.findRequiredView(source, R.id.layout1, "field 'layout1'");
    target.layout1 = finder.castView(view, R.id.layout1, "field 'layout1'");
    view = finder.findRequiredView(source, R.id.layout1_line, "field 'layout1Line'");
    // Divider fields are declared as plain View, so the found view is stored directly with no
    // cast. The same holds for every other field ending in Line below.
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
    // layout71 and its divider are bound between layout6 and layout7. Each assignment is
    // independent, so this order only matters for which fields are already set if a later lookup
    // fails.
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
    view = finder.findRequiredView(source, R.id.layout10_line, "field 'layout10Line'");
    target.layout10Line = view;
  }

  /**
   * Clears exactly the fields that bind sets, in the same order, so the target no longer holds
   * references to these views. Any use of one of these fields after this and before another bind
   * dereferences null and throws NullPointerException.
   */
  @Override public void unbind(T target) {
    target.settingMyaudit = null;
    target.settingMysp = null;
    target.settingYbp = null;
    target.settingCustom = null;
    target.settingLxr = null;
    target.settingSjgl = null;
    target.settingMyorder = null;
    target.settingHuikuan = null;
    target.settingCustsea = null;
    target.settingMycheck = null;
    target.settingBfgl = null;
    target.settingProduct = null;
    target.settingFinance = null;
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
