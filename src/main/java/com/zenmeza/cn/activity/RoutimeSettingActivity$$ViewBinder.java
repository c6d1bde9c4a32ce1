/*
 * Binds the routine settings activity's views. For each of nine settings it looks up the checkbox,
 * the row layout around it and the divider line under the row, and stores them on the target's
 * fields. Every lookup is required, so a layout without one of these ids fails during bind with
 * the quoted field name in the message. No listeners are set here; the activity attaches its own
 * after binding.
 */
package com.zenmeza.cn.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class RoutimeSettingActivity$$ViewBinder<T extends RoutimeSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each setting is bound as a group of three: the checkbox, its row layout, then the divider
    // below the row.
    view = finder.findRequiredView(source, R.id.setting_dynamic, "field 'settingDynamic'");
    // castView casts to the field's declared type, CheckBox here, and reports the quoted field
    // name if the view has another type.
    target.settingDynamic = finder.castView(view, R.id.setting_dynamic, "field 'settingDynamic'");
    view = finder.findRequiredView(source, R.id.layout1, "field 'layout1'");
    target.layout1 = finder.castView(view, R.id.layout1, "field 'layout1'");
    view = finder.findRequiredView(source, R.id.layout1_line, "field 'layout1Line'");
    // Divider fields are typed View, so the found view is stored directly without castView.
    target.layout1Line = view;
    view = finder.findRequiredView(source, R.id.setting_submenu, "field 'settingSubmenu'");
    target.settingSubmenu = finder.castView(view, R.id.setting_submenu, "field 'settingSubmenu'");
    view = finder.findRequiredView(source, R.id.layout2, "field 'layout2'");
    target.layout2 = finder.castView(view, R.id.layout2, "field 'layout2'");
    view = finder.findRequiredView(source, R.id.layout2_line, "field 'layout2Line'");
    target.layout2Line = view;
    view = finder.findRequiredView(source, R.id.setting_affiche, "field 'settingAffiche'");
    target.settingAffiche = finder.castView(view, R.id.setting_affiche, "field 'settingAffiche'");
    view = finder.findRequiredView(source, R.id.layout3, "field 'layout3'");
    target.layout3 = finder.castView(view, R.id.layout3, "field 'layout3'");
    view = finder.findRequiredView(source, R.id.layout3_line, "field 'layout3Line'");
    target.layout3Line = view;
    view = finder.findRequiredView(source, R.id.setting_secret, "field 'settingSecret'");
    target.settingSecret = finder.castView(view, R.id.setting_secret, "field 'settingSecret'");
    view = finder.findRequiredView(source, R.id.layout4, "field 'layout4'");
    target.layout4 = finder.castView(view, R.id.layout4, "field 'layout4'");
    view = finder.findRequiredView(source, R.id.layout4_line, "field 'layout4Line'");
    target.layout4Line = view;
    view = finder.findRequiredView(source, R.id.setting_attence, "field 'settingAttence'");
    target.settingAttence = finder.castView(view, R.id.setting_attence, "field 'settingAttence'");
    view = finder.findRequiredView(source, R.id.layout5, "field 'layout5'");
    target.layout5 = finder.castView(view, R.id.layout5, "field 'layout5'");
    view = finder.findRequiredView(source, R.id.layout5_line, "field 'layout5Line'");
    target.layout5Line = view;
    view = finder.findRequiredView(source, R.id.setting_schedule, "field 'settingSchedule'");
    target.settingSchedule = finder.castView(view, R.id.setting_schedule, "field 'settingSchedule'");
    view = finder.findRequiredView(source, R.id.layout6, "field 'layout6'");
    target.layout6 = finder.castView(view, R.id.layout6, "field 'layout6'");
    view = finder.findRequiredView(source, R.id.layout6_line, "field 'layout6Line'");
    target.layout6Line = view;
    view = finder.findRequiredView(source, R.id.setting_knowledge, "field 'settingKnowledge'");
    target.settingKnowledge = finder.castView(view, R.id.setting_knowledge, "field 'settingKnowledge'");
    view = finder.findRequiredView(source, R.id.layout7, "field 'layout7'");
    target.layout7 = finder.castView(view, R.id.layout7, "field 'layout7'");
    view = finder.findRequiredView(source, R.id.layout7_line, "field 'layout7Line'");
    target.layout7Line = view;
    view = finder.findRequiredView(source, R.id.setting_clien_dcwj, "field 'settingClienDcwj'");
    target.settingClienDcwj = finder.castView(view, R.id.setting_clien_dcwj, "field 'settingClienDcwj'");
    view = finder.findRequiredView(source, R.id.layout8, "field 'layout8'");
    target.layout8 = finder.castView(view, R.id.layout8, "field 'layout8'");
    view = finder.findRequiredView(source, R.id.layout8_line, "field 'layout8Line'");
    target.layout8Line = view;
    // The work report switch is bound last and pairs with the layout2_wr row and its line, not
    // with layout2, which holds the submenu switch.
    view = finder.findRequiredView(source, R.id.setting_workreport, "field 'settingWorkreport'");
    target.settingWorkreport = finder.castView(view, R.id.setting_workreport, "field 'settingWorkreport'");
    view = finder.findRequiredView(source, R.id.layout2_wr, "field 'layout2Wr'");
    target.layout2Wr = finder.castView(view, R.id.layout2_wr, "field 'layout2Wr'");
    view = finder.findRequiredView(source, R.id.layout2_line_wr, "field 'layout2LineWr'");
    target.layout2LineWr = view;
  }

  /**
   * Nulls all twenty-seven fields set in bind; the views themselves and the listeners the activity
   * attached to them are left as they are.
   */
  @Override public void unbind(T target) {
    target.settingDynamic = null;
    target.layout1 = null;
    target.layout1Line = null;
    target.settingSubmenu = null;
    target.layout2 = null;
    target.layout2Line = null;
    target.settingAffiche = null;
    target.layout3 = null;
    target.layout3Line = null;
    target.settingSecret = null;
    target.layout4 = null;
    target.layout4Line = null;
    target.settingAttence = null;
    target.layout5 = null;
    target.layout5Line = null;
    target.settingSchedule = null;
    target.layout6 = null;
    target.layout6Line = null;
    target.settingKnowledge = null;
    target.layout7 = null;
    target.layout7Line = null;
    target.settingClienDcwj = null;
    target.layout8 = null;
    target.layout8Line = null;
    target.settingWorkreport = null;
    target.layout2Wr = null;
    target.layout2LineWr = null;
  }
}
