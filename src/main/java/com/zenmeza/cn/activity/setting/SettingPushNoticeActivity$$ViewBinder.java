/*
 * Connects the ten push-setting checkboxes of SettingPushNoticeActivity to their fields and to its
 * single onCheckedChanged handler. bind repeats one pattern for each box. It finds the view by id,
 * failing with the quoted field description if the view is missing, and casts it to CheckBox into
 * the matching field. It then attaches a listener that forwards the button and its new state
 * unchanged. The activity tells the boxes apart only by button.getId(), so every forwarded call
 * must carry the real button.
 */
package com.zenmeza.cn.activity.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class SettingPushNoticeActivity$$ViewBinder<T extends com.zenmeza.cn.activity.setting.SettingPushNoticeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.setting_push_organization, "field 'cb_organization' and method 'onCheckedChanged'");
    // The cast reports a type mismatch with the same description. The listener below is set on
    // this same view object, so the field and the handler always refer to one widget.
    target.cb_organization = (CheckBox) finder.castView(view, R.id.setting_push_organization, "field 'cb_organization'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
          // Forwards unchanged; the activity's switch maps this id to setPushOrganization.
          target.onCheckedChanged(button, checked);
        }
      });
    // Same pattern for the notice box, which the activity stores through setPushNotice.
    view = (View) finder.findRequiredView(source, R.id.setting_push_notice, "field 'cb_notice' and method 'onCheckedChanged'");
    target.cb_notice = (CheckBox) finder.castView(view, R.id.setting_push_notice, "field 'cb_notice'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckedChanged(button, checked);
        }
      });
    // Same pattern for the visit-plan box, which the activity stores through setPushVisitPlan.
    view = (View) finder.findRequiredView(source, R.id.setting_push_visit_plan, "field 'cb_visit_plan' and method 'onCheckedChanged'");
    target.cb_visit_plan = (CheckBox) finder.castView(view, R.id.setting_push_visit_plan, "field 'cb_visit_plan'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckedChanged(button, checked);
        }
      });
    // Same pattern for the order-approval box, which the activity stores through
    // setPushOrderApproval.
    view = (View) finder.findRequiredView(source, R.id.setting_push_order_approval, "field 'cb_order_approval' and method 'onCheckedChanged'");
    target.cb_order_approval = (CheckBox) finder.castView(view, R.id.setting_push_order_approval, "field 'cb_order_approval'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckedChanged(button, checked);
        }
      });
    // Same pattern for the order-send box, which the activity stores through setPushOrderSend.
    view = (View) finder.findRequiredView(source, R.id.setting_push_order_send, "field 'cb_order_send' and method 'onCheckedChanged'");
    target.cb_order_send = (CheckBox) finder.castView(view, R.id.setting_push_order_send, "field 'cb_order_send'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckedChanged(button, checked);
        }
      });
    // Same pattern for the order-receipt box, which the activity stores through
    // setPushOrderReceipt.
    view = (View) finder.findRequiredView(source, R.id.setting_push_order_receipt, "field 'cb_order_receipt' and method 'onCheckedChanged'");
    target.cb_order_receipt = (CheckBox) finder.castView(view, R.id.setting_push_order_receipt, "field 'cb_order_receipt'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckedChanged(button, checked);
        }
      });
    // Same pattern for the questions box, which the activity stores through setPushQuestions.
    view = (View) finder.findRequiredView(source, R.id.setting_push_questions, "field 'cb_questions' and method 'onCheckedChanged'");
    target.cb_questions = (CheckBox) finder.castView(view, R.id.setting_push_questions, "field 'cb_questions'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckedChanged(button, checked);
        }
      });
    // Same pattern for the agreement-approval box, which the activity stores through
    // setPushAgreementApproval.
    view = (View) finder.findRequiredView(source, R.id.setting_push_agreement_approval, "field 'setting_push_agreement_approval' and method 'onCheckedChanged'");
    target.setting_push_agreement_approval = (CheckBox) finder.castView(view, R.id.setting_push_agreement_approval, "field 'setting_push_agreement_approval'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckedChanged(button, checked);
        }
      });
    // Same pattern for the system-notice box, which the activity stores through setSystemNotice.
    view = (View) finder.findRequiredView(source, R.id.setting_system_notice, "field 'setting_system_notice' and method 'onCheckedChanged'");
    target.setting_system_notice = (CheckBox) finder.castView(view, R.id.setting_system_notice, "field 'setting_system_notice'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckedChanged(button, checked);
        }
      });
    // Same pattern for the last box, which the activity stores through setPushPromoteMyApproval.
    view = (View) finder.findRequiredView(source, R.id.setting_push_promote_my_approval, "field 'settingPushPromoteMyApproval' and method 'onCheckedChanged'");
    target.settingPushPromoteMyApproval = (CheckBox) finder.castView(view, R.id.setting_push_promote_my_approval, "field 'settingPushPromoteMyApproval'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckedChanged(button, checked);
        }
      });
  }

  /**
   * Only the fields are cleared. The listeners set in bind stay on the views, so a checkbox change
   * after unbind still reaches target.onCheckedChanged.
   */
  @Override public void unbind(T target) {
    target.cb_organization = null;
    target.cb_notice = null;
    target.cb_visit_plan = null;
    target.cb_order_approval = null;
    target.cb_order_send = null;
    target.cb_order_receipt = null;
    target.cb_questions = null;
    target.setting_push_agreement_approval = null;
    target.setting_system_notice = null;
    target.settingPushPromoteMyApproval = null;
  }
}
