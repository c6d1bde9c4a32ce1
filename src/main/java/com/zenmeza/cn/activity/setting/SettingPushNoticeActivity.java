/*
 * Lets the user turn ten kinds of push notification on or off, keeping each checkbox in step with
 * a boolean stored through AppPrefs. getLayoutId names the layout, and initViews copies each
 * stored flag into its checkbox. onCheckedChanged does the reverse: whenever the user toggles a
 * box, it writes the box's new state back under the matching preference. Every box goes through
 * that one handler, which picks the preference by view id. A new box therefore needs a field, a
 * read in initViews, an id in the annotation and a switch case.
 */
package com.zenmeza.cn.activity.setting;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.Bind;
import butterknife.OnCheckedChanged;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.util.AppPrefs;

public class SettingPushNoticeActivity extends BaseBindActivity {
    @Bind(R.id.setting_push_organization)
    CheckBox cb_organization;
    @Bind(R.id.setting_push_notice)
    CheckBox cb_notice;
    @Bind(R.id.setting_push_visit_plan)
    CheckBox cb_visit_plan;
    @Bind(R.id.setting_push_order_approval)
    CheckBox cb_order_approval;
    @Bind(R.id.setting_push_order_send)
    CheckBox cb_order_send;
    @Bind(R.id.setting_push_order_receipt)
    CheckBox cb_order_receipt;
    @Bind(R.id.setting_push_questions)
    CheckBox cb_questions;
    @Bind(R.id.setting_push_agreement_approval)
    CheckBox setting_push_agreement_approval;
    @Bind(R.id.setting_system_notice)
    CheckBox setting_system_notice;

    @Bind(R.id.setting_push_promote_my_approval)
    CheckBox settingPushPromoteMyApproval;

    @Override
    public int getLayoutId() {
        return R.layout.layout_setting_pushnotice_activity;
    }

    @Override
    public void initViews() {
        // Each if/else here sets the box to exactly the stored flag. CompoundButton notifies its
        // listener only when setChecked changes the state. If the listeners are already attached,
        // such a change calls onCheckedChanged, which writes the same value back and leaves the
        // preference unchanged.
        if (AppPrefs.isPushOrganizationEnabled(this)) {
            cb_organization.setChecked(true);
        } else {
            cb_organization.setChecked(false);
        }
        if (AppPrefs.isPushNoticeEnabled(this)) {
            cb_notice.setChecked(true);
        } else {
            cb_notice.setChecked(false);
        }

        if (AppPrefs.isPushVisitPlanEnabled(this)) {
            cb_visit_plan.setChecked(true);
        } else {
            cb_visit_plan.setChecked(false);
        }

        if (AppPrefs.isPushOrderApproval(this)) {
            cb_order_approval.setChecked(true);
        } else {
            cb_order_approval.setChecked(false);
        }

        // The reads are independent, since each touches only its own box and preference, so their
        // order here has no effect.
        if (AppPrefs.isPushAgreementApproval(this)) {
            setting_push_agreement_approval.setChecked(true);
        } else {
            setting_push_agreement_approval.setChecked(false);
        }

        if (AppPrefs.isPushOrderSend(this)) {
            cb_order_send.setChecked(true);
        } else {
            cb_order_send.setChecked(false);
        }

        if (AppPrefs.isPushOrderReceipt(this)) {
            cb_order_receipt.setChecked(true);
        } else {
            cb_order_receipt.setChecked(false);
        }

        if (AppPrefs.isPushQuestions(this)) {
            cb_questions.setChecked(true);
        } else {
            cb_questions.setChecked(false);
        }

        if (AppPrefs.isSystemNotice(this)) {
            setting_system_notice.setChecked(true);
        } else {
            setting_system_notice.setChecked(false);
        }

        if (AppPrefs.isPushPromoteMyApproval(this)) {
            settingPushPromoteMyApproval.setChecked(true);
        } else {
            settingPushPromoteMyApproval.setChecked(false);
        }
    }

    /**
     * This id list must match the switch below. An id listed here without a case is ignored. A
     * case whose id is missing here is never reached through this annotation.
     */
    @OnCheckedChanged({R.id.setting_push_organization, R.id.setting_push_notice,
            R.id.setting_push_order_approval, R.id.setting_push_order_send,
            R.id.setting_push_order_receipt, R.id.setting_push_questions,
            R.id.setting_push_agreement_approval, R.id.setting_system_notice,
            R.id.setting_push_visit_plan, R.id.setting_push_promote_my_approval})
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Picks the preference by view id and stores the checked flag as is, so unchecking writes
        // false rather than clearing anything. For example, unticking the questions box calls
        // setPushQuestions(this, false). An id outside these ten cases makes no write.
        switch (button.getId()) {
            case R.id.setting_push_organization:
                if (checked) {
                    AppPrefs.setPushOrganization(this, true);
                } else {
                    AppPrefs.setPushOrganization(this, false);
                }
                break;
            case R.id.setting_push_notice:
                if (checked) {
                    AppPrefs.setPushNotice(this, true);
                } else {
                    AppPrefs.setPushNotice(this, false);
                }
                break;
            case R.id.setting_push_visit_plan:
                if (checked) {
                    AppPrefs.setPushVisitPlan(this, true);
                } else {
                    AppPrefs.setPushVisitPlan(this, false);
                }
                break;
            // Case order has no effect, because each id matches exactly one case.
            case R.id.setting_push_agreement_approval:
                if (checked) {
                    AppPrefs.setPushAgreementApproval(this, true);
                } else {
                    AppPrefs.setPushAgreementApproval(this, false);
                }
                break;
            case R.id.setting_push_order_approval:
                if (checked) {
                    AppPrefs.setPushOrderApproval(this, true);
                } else {
                    AppPrefs.setPushOrderApproval(this, false);
                }
                break;
            case R.id.setting_push_order_send:
                if (checked) {
                    AppPrefs.setPushOrderSend(this, true);
                } else {
                    AppPrefs.setPushOrderSend(this, false);
                }
                break;
            case R.id.setting_push_order_receipt:
                if (checked) {
                    AppPrefs.setPushOrderReceipt(this, true);
                } else {
                    AppPrefs.setPushOrderReceipt(this, false);
                }
                break;
            case R.id.setting_push_questions:
                if (checked) {
                    AppPrefs.setPushQuestions(this, true);
                } else {
                    AppPrefs.setPushQuestions(this, false);
                }
                break;
            // Uses setSystemNotice, the one setter here without the Push prefix, matching
            // isSystemNotice in initViews.
            case R.id.setting_system_notice:
                if (checked) {
                    AppPrefs.setSystemNotice(this, true);
                } else {
                    AppPrefs.setSystemNotice(this, false);
                }
                break;
            case R.id.setting_push_promote_my_approval:
                if (checked) {
                    AppPrefs.setPushPromoteMyApproval(this, true);
                } else {
                    AppPrefs.setPushPromoteMyApproval(this, false);
                }
                break;
        }
    }
}
