/*
 * Shows a screen of checkboxes holding per-user boolean settings, each stored through
 * PreferenceUtil under userId. onCreate inflates the layout and binds the views. It then attaches
 * this activity as the checked-change listener, hides the rows the user lacks permission for, and
 * finally copies each saved flag into its checkbox. After that, every toggle reaches
 * onCheckedChanged, which writes the new value straight back, so there is no separate save step.
 * userId and user are not declared here and are inherited from BaseActivity.
 */
package com.zenmeza.cn.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.permission.PermissionChecker;
import com.zenmeza.cn.utils.PreferenceUtil;

/**
 * 功能模块显示设置
 */
public class ClientSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Each row container below is paired with a divider view. updateLayoutVisibility always gives
     * a row and its divider the same visibility. ButterKnife.bind in onCreate fills all of these
     * fields, so they are null before that call.
     */
    @Bind(R.id.layout1)
    RelativeLayout layout1;
    @Bind(R.id.layout1_line)
    View layout1Line;
    @Bind(R.id.layout2)
    RelativeLayout layout2;
    @Bind(R.id.layout2_line)
    View layout2Line;
    @Bind(R.id.layout3)
    RelativeLayout layout3;
    @Bind(R.id.layout3_line)
    View layout3Line;
    @Bind(R.id.layout4)
    RelativeLayout layout4;
    @Bind(R.id.layout4_line)
    View layout4Line;
    @Bind(R.id.layout5)
    RelativeLayout layout5;
    @Bind(R.id.layout5_line)
    View layout5Line;
    @Bind(R.id.layout6)
    RelativeLayout layout6;
    @Bind(R.id.layout6_line)
    View layout6Line;
    @Bind(R.id.layout7)
    RelativeLayout layout7;
    @Bind(R.id.layout7_line)
    View layout7Line;
    @Bind(R.id.layout8)
    RelativeLayout layout8;
    @Bind(R.id.layout8_line)
    View layout8Line;
    @Bind(R.id.layout71)
    RelativeLayout layout71;
    @Bind(R.id.layout71_line)
    View layout71Line;
    @Bind(R.id.layout9)
    RelativeLayout layout9;
    @Bind(R.id.layout9_line)
    View layout9Line;
    @Bind(R.id.layout10)
    RelativeLayout layout10;
    @Bind(R.id.layout10_line)
    View layout10Line;
    /**
     * Holds one checkbox per stored setting. onCreate sets each one from PreferenceUtil, and
     * onCheckedChanged writes each one back; both match the checkbox to its setting by view id.
     */
    @Bind(R.id.setting_myaudit)
    CheckBox settingMyaudit;
    @Bind(R.id.setting_mysp)
    CheckBox settingMysp;
    @Bind(R.id.setting_ybp)
    CheckBox settingYbp;

    @Bind(R.id.setting_custom)
    CheckBox settingCustom;
    @Bind(R.id.setting_lxr)
    CheckBox settingLxr;
    @Bind(R.id.setting_sjgl)
    CheckBox settingSjgl;

    @Bind(R.id.setting_myorder)
    CheckBox settingMyorder;
    @Bind(R.id.setting_huikuan)
    CheckBox settingHuikuan;

    @Bind(R.id.setting_custsea)
    CheckBox settingCustsea;

    @Bind(R.id.setting_mycheck)
    CheckBox settingMycheck;

    @Bind(R.id.setting_bfgl)
    CheckBox settingBfgl;

    @Bind(R.id.setting_product)
    CheckBox settingProduct;
    @Bind(R.id.setting_finance)
    CheckBox settingFinance;

    /**
     * setContentView must come before ButterKnife.bind, since binding looks every id up in the
     * inflated layout and fails on any that is missing. The field reads below depend on bind
     * having run, or they would dereference null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_setting);
        initBaseViews();
        ButterKnife.bind(this);
        // Listeners are attached before the saved states are applied. As a result, each setChecked
        // below that actually changes a box's state also fires onCheckedChanged, which writes the
        // same value back to PreferenceUtil. A setChecked that leaves the state unchanged fires
        // nothing.
        setCheckListeners();
        updateLayoutVisibility();
        // Each block copies one stored flag into its checkbox. For example, if isMyAuditEnabled
        // returns false for this userId, settingMyaudit ends up unchecked whatever state the
        // layout gave it. Every checkbox is loaded here, whether or not updateLayoutVisibility hid
        // a row.
        if (PreferenceUtil.isMyAuditEnabled(this, userId)) {
            settingMyaudit.setChecked(true);
        } else {
            settingMyaudit.setChecked(false);
        }
        if (PreferenceUtil.isMyspEnabled(this, userId)) {
            settingMysp.setChecked(true);
        } else {
            settingMysp.setChecked(false);
        }
        if (PreferenceUtil.isYbpEnabled(this, userId)) {
            settingYbp.setChecked(true);
        } else {
            settingYbp.setChecked(false);
        }
        if (PreferenceUtil.isCustomEnabled(this, userId)) {
            settingCustom.setChecked(true);
        } else {
            settingCustom.setChecked(false);
        }
        if (PreferenceUtil.isLxrEnabled(this, userId)) {
            settingLxr.setChecked(true);
        } else {
            settingLxr.setChecked(false);
        }
        if (PreferenceUtil.isSjglEnabled(this, userId)) {
            settingSjgl.setChecked(true);
        } else {
            settingSjgl.setChecked(false);
        }
        if (PreferenceUtil.isMyOrderEnabled(this, userId)) {
            settingMyorder.setChecked(true);
        } else {
            settingMyorder.setChecked(false);
        }
        if (PreferenceUtil.isHuikuanEnabled(this, userId)) {
            settingHuikuan.setChecked(true);
        } else {
            settingHuikuan.setChecked(false);
        }
        if (PreferenceUtil.isCustseaEnabled(this, userId)) {
            settingCustsea.setChecked(true);
        } else {
            settingCustsea.setChecked(false);
        }
        if (PreferenceUtil.isMyCheckEnabled(this, userId)) {
            settingMycheck.setChecked(true);
        } else {
            settingMycheck.setChecked(false);
        }
        if (PreferenceUtil.isBfglEnabled(this, userId)) {
            settingBfgl.setChecked(true);
        } else {
            settingBfgl.setChecked(false);
        }
        if (PreferenceUtil.isProductEnabled(this, userId)) {
            settingProduct.setChecked(true);
        } else {
            settingProduct.setChecked(false);
        }
        if (PreferenceUtil.isFinanceEnabled(this, userId)) {
            settingFinance.setChecked(true);
        } else {
            settingFinance.setChecked(false);
        }
    }

    /**
     * Registers this activity as the one listener shared by all 13 checkboxes, and
     * onCheckedChanged tells them apart by view id. Registration order differs from field order
     * (settingMycheck comes before settingCustsea), but each registration is independent, so the
     * order has no effect.
     */
    private void setCheckListeners() {
        settingMyaudit.setOnCheckedChangeListener(this);
        settingMysp.setOnCheckedChangeListener(this);
        settingYbp.setOnCheckedChangeListener(this);
        settingCustom.setOnCheckedChangeListener(this);
        settingLxr.setOnCheckedChangeListener(this);
        settingSjgl.setOnCheckedChangeListener(this);
        settingMyorder.setOnCheckedChangeListener(this);
        settingHuikuan.setOnCheckedChangeListener(this);
        settingMycheck.setOnCheckedChangeListener(this);
        settingCustsea.setOnCheckedChangeListener(this);
        settingBfgl.setOnCheckedChangeListener(this);
        settingProduct.setOnCheckedChangeListener(this);
        settingFinance.setOnCheckedChangeListener(this);
    }

    /**
     * Sets the visibility of each module row from PermissionChecker. It uses View.GONE rather than
     * INVISIBLE, so hidden rows and their dividers take no space. Most rows need only their
     * permission key. layout1 also needs user.isProfession() and layout10 also needs
     * user.isCaiwu(), so a user who has the permission but lacks that flag still sees the row
     * hidden. It is called only from onCreate, so the result stays fixed while the screen instance
     * lives.
     */
    private void updateLayoutVisibility() {
        // && skips user.isProfession() when the permission check returns false. Both must be true
        // to show the row.
        if (PermissionChecker.hasPermission(this, "crm_yibp") && user.isProfession()) {
            layout1.setVisibility(View.VISIBLE);
            layout1Line.setVisibility(View.VISIBLE);
        } else {
            layout1.setVisibility(View.GONE);
            layout1Line.setVisibility(View.GONE);
        }
        //客户
        if (PermissionChecker.hasPermission(this, "crm_cust")) {
            layout2.setVisibility(View.VISIBLE);
            layout2Line.setVisibility(View.VISIBLE);
        } else {
            layout2.setVisibility(View.GONE);
            layout2Line.setVisibility(View.GONE);
        }
        //联系人管理
        if (PermissionChecker.hasPermission(this, "crm_contact")) {
            layout3.setVisibility(View.VISIBLE);
            layout3Line.setVisibility(View.VISIBLE);
        } else {
            layout3.setVisibility(View.GONE);
            layout3Line.setVisibility(View.GONE);
        }
        //销售机会
        if (PermissionChecker.hasPermission(this, "crm_chance")) {
            layout4.setVisibility(View.VISIBLE);
            layout4Line.setVisibility(View.VISIBLE);
        } else {
            layout4.setVisibility(View.GONE);
            layout4Line.setVisibility(View.GONE);
        }
        //订单
        if (PermissionChecker.hasPermission(this, "crm_order")) {
            layout5.setVisibility(View.VISIBLE);
            layout5Line.setVisibility(View.VISIBLE);
        } else {
            layout5.setVisibility(View.GONE);
            layout5Line.setVisibility(View.GONE);
        }
        //回款
        if (PermissionChecker.hasPermission(this, "crm_proceed")) {
            layout6.setVisibility(View.VISIBLE);
            layout6Line.setVisibility(View.VISIBLE);
        } else {
            layout6.setVisibility(View.GONE);
            layout6Line.setVisibility(View.GONE);
        }
        //促销管理
        if (PermissionChecker.hasPermission(this, "crm_promote")) {
            layout7.setVisibility(View.VISIBLE);
            layout7Line.setVisibility(View.VISIBLE);
        } else {
            layout7.setVisibility(View.GONE);
            layout7Line.setVisibility(View.GONE);
        }
        //公海
        if (PermissionChecker.hasPermission(this, "crm_custsea")) {
            layout71.setVisibility(View.VISIBLE);
            layout71Line.setVisibility(View.VISIBLE);
        } else {
            layout71.setVisibility(View.GONE);
            layout71Line.setVisibility(View.GONE);
        }
        //走访管理
        if (PermissionChecker.hasPermission(this, "crm_visit")) {
            layout8.setVisibility(View.VISIBLE);
            layout8Line.setVisibility(View.VISIBLE);
        } else {
            layout8.setVisibility(View.GONE);
            layout8Line.setVisibility(View.GONE);
        }
        //产品模块
        if (PermissionChecker.hasPermission(this, "crm_product")) {
            layout9.setVisibility(View.VISIBLE);
            layout9Line.setVisibility(View.VISIBLE);
        } else {
            layout9.setVisibility(View.GONE);
            layout9Line.setVisibility(View.GONE);
        }
        //财务管理
        if (PermissionChecker.hasPermission(this, "crm_caiwu") && user.isCaiwu()) {
            layout10.setVisibility(View.VISIBLE);
            layout10Line.setVisibility(View.VISIBLE);
        } else {
            layout10.setVisibility(View.GONE);
            layout10Line.setVisibility(View.GONE);
        }
    }

    /**
     * Routes each toggle to the PreferenceUtil setter matching the checkbox's id and stores the
     * value under the current userId. The two branches of each if differ only in the literal they
     * pass, so the stored value always equals isChecked. The write happens on every change,
     * including those triggered by setChecked during onCreate.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ids not listed in the cases fall out of the switch with nothing written.
        switch (buttonView.getId()) {
            // For example, unchecking the box with id setting_myaudit calls
            // setMyAuditEnabled(this, false, userId), and the next onCreate then reads false for
            // it and leaves the box unchecked.
            case R.id.setting_myaudit:
                if (isChecked) {
                    PreferenceUtil.setMyAuditEnabled(this, true, userId);
                } else {
                    PreferenceUtil.setMyAuditEnabled(this, false, userId);
                }
                break;
            case R.id.setting_mysp:
                if (isChecked) {
                    PreferenceUtil.setMyspEnabled(this, true, userId);
                } else {
                    PreferenceUtil.setMyspEnabled(this, false, userId);
                }
                break;
            case R.id.setting_ybp:
                if (isChecked) {
                    PreferenceUtil.setYbpEnabled(this, true, userId);
                } else {
                    PreferenceUtil.setYbpEnabled(this, false, userId);
                }
                break;
            case R.id.setting_custom:
                if (isChecked) {
                    PreferenceUtil.setCustomEnabled(this, true, userId);
                } else {
                    PreferenceUtil.setCustomEnabled(this, false, userId);
                }
                break;
            case R.id.setting_lxr:
                if (isChecked) {
                    PreferenceUtil.setLxrEnabled(this, true, userId);
                } else {
                    PreferenceUtil.setLxrEnabled(this, false, userId);
                }
                break;
            case R.id.setting_sjgl:
                if (isChecked) {
                    PreferenceUtil.setSjglEnabled(this, true, userId);
                } else {
                    PreferenceUtil.setSjglEnabled(this, false, userId);
                }
                break;
            case R.id.setting_myorder:
                if (isChecked) {
                    PreferenceUtil.setMyOrderEnabled(this, true, userId);
                } else {
                    PreferenceUtil.setMyOrderEnabled(this, false, userId);
                }
                break;
            case R.id.setting_huikuan:
                if (isChecked) {
                    PreferenceUtil.setHuikuanEnabled(this, true, userId);
                } else {
                    PreferenceUtil.setHuikuanEnabled(this, false, userId);
                }
                break;
            case R.id.setting_custsea:
                if (isChecked) {
                    PreferenceUtil.setCustseaEnabled(this, true, userId);
                } else {
                    PreferenceUtil.setCustseaEnabled(this, false, userId);
                }
                break;
            case R.id.setting_mycheck:
                if (isChecked) {
                    PreferenceUtil.setMyCheckEnabled(this, true, userId);
                } else {
                    PreferenceUtil.setMyCheckEnabled(this, false, userId);
                }
                break;
            case R.id.setting_bfgl:
                if (isChecked) {
                    PreferenceUtil.setBfglEnabled(this, true, userId);
                } else {
                    PreferenceUtil.setBfglEnabled(this, false, userId);
                }
                break;
            case R.id.setting_product:
                if (isChecked) {
                    PreferenceUtil.setProductEnabled(this, true, userId);
                } else {
                    PreferenceUtil.setProductEnabled(this, false, userId);
                }
                break;
            // The finance setting is written here whether or not updateLayoutVisibility showed
            // layout10 for this user.
            case R.id.setting_finance:
                if (isChecked) {
                    PreferenceUtil.setFinanceEnabled(this, true, userId);
                } else {
                    PreferenceUtil.setFinanceEnabled(this, false, userId);
                }
                break;

        }
    }

}
