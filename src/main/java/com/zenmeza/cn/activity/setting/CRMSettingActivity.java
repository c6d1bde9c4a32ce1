/*
 * Settings screen of per-user on/off switches for CRM features, each a checkbox whose state is
 * stored in AppPrefs under the inherited userId. initViews first shows or hides each setting row
 * according to MenuControlDao menu flags and, for two rows, the current user's roles, then sets
 * every checkbox from its stored preference. A later check change reaches onCheckedChanged, which
 * picks the preference setter by view id and writes the new state back. The fields are filled by
 * the generated CRMSettingActivity$$ViewBinder, so they must stay visible to that class.
 */
package com.zenmeza.cn.activity.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.OnCheckedChanged;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.database.MenuControlDao;
import com.zenmeza.cn.util.AppPrefs;

/**
 * The eleven CheckBox fields are the switches; each RelativeLayout is a setting row and its paired
 * View a separator line shown or hidden with it.
 */
public class CRMSettingActivity extends BaseBindActivity {
    @Bind(R.id.setting_custom_source)
    CheckBox settingCustomSource;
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
     * Each row and its separator always receive the same visibility in updateLayoutVisibility, so
     * a hidden row leaves no stray line behind.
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
    /**
     * layout71 is driven by its own menu flag, crm_custsea, separate from layout7's crm_promote.
     */
    @Bind(R.id.layout71)
    RelativeLayout layout71;
    @Bind(R.id.layout71_line)
    View layout71Line;
    @Bind(R.id.layout7)
    RelativeLayout layout7;
    @Bind(R.id.layout7_line)
    View layout7Line;
    @Bind(R.id.layout8)
    RelativeLayout layout8;
    @Bind(R.id.layout8_line)
    View layout8Line;
    @Bind(R.id.layout9)
    RelativeLayout layout9;
    @Bind(R.id.layout9_line)
    View layout9Line;
    @Bind(R.id.layout10)
    RelativeLayout layout10;
    @Bind(R.id.layout10_line)
    View layout10Line;


    @Override
    public int getLayoutId() {
        // Every id bound above must exist in this layout, or binding fails before the screen can
        // be used.
        return R.layout.activity_crm_setting;
    }


    @Override
    public void initViews() {
        // Visibility is set before the checkboxes are loaded, but every checkbox is loaded
        // regardless of visibility, so a hidden row still shows its stored state if it becomes
        // visible.
        updateLayoutVisibility();
        // CompoundButton.setChecked notifies the change listener only when the state actually
        // changes; if the listener is already attached, a box going from unchecked to checked here
        // calls onCheckedChanged, which writes the same true value back to AppPrefs.
        if (AppPrefs.isCustomSourceSetting(this, userId)) {
            settingCustomSource.setChecked(true);
        } else {
            settingCustomSource.setChecked(false);
        }
        if (AppPrefs.isCustomSetting(this, userId)) {
            settingCustom.setChecked(true);
        } else {
            settingCustom.setChecked(false);
        }
        if (AppPrefs.isLxrSetting(this, userId)) {
            settingLxr.setChecked(true);
        } else {
            settingLxr.setChecked(false);
        }
        if (AppPrefs.isSjglSetting(this, userId)) {
            settingSjgl.setChecked(true);
        } else {
            settingSjgl.setChecked(false);
        }
        if (AppPrefs.isMyOrderSetting(this, userId)) {
            settingMyorder.setChecked(true);
        } else {
            settingMyorder.setChecked(false);
        }
        if (AppPrefs.isHuikuanSetting(this, userId)) {
            settingHuikuan.setChecked(true);
        } else {
            settingHuikuan.setChecked(false);
        }
        if (AppPrefs.isCustSeaSetting(this, userId)) {
            settingCustsea.setChecked(true);
        } else {
            settingCustsea.setChecked(false);
        }
        if (AppPrefs.isMyCheckSetting(this, userId)) {
            settingMycheck.setChecked(true);
        } else {
            settingMycheck.setChecked(false);
        }
        if (AppPrefs.isBfglSetting(this, userId)) {
            settingBfgl.setChecked(true);
        } else {
            settingBfgl.setChecked(false);
        }
        if (AppPrefs.isProductSetting(this, userId)) {
            settingProduct.setChecked(true);
        } else {
            settingProduct.setChecked(false);
        }
        // The finance flag is loaded even when layout10 is hidden because isCaiwu is false.
        if (AppPrefs.isFinanceSetting(this, userId)) {
            settingFinance.setChecked(true);
        } else {
            settingFinance.setChecked(false);
        }
    }

    // Shows each setting row only when its menu is enabled for this user.
    private void updateLayoutVisibility(){
        // currentUser is dereferenced only when this menu flag is open, because && skips
        // isProfession when isMenuOpen returns false.
        if (MenuControlDao.isMenuOpen(this,"crm_xiaokeminglu")&& currentUser.isProfession()){
            layout1.setVisibility(View.VISIBLE);
            layout1Line.setVisibility(View.VISIBLE);
        }else{
            layout1.setVisibility(View.GONE);
            layout1Line.setVisibility(View.GONE);
        }
        // The rows from layout2 through layout9, including layout71, depend on the menu flag
        // alone; GONE, unlike INVISIBLE, removes the row and its line from layout so no blank gap
        // remains.
        if (MenuControlDao.isMenuOpen(this,"crm_cust")){
            layout2.setVisibility(View.VISIBLE);
            layout2Line.setVisibility(View.VISIBLE);
        }else{
            layout2.setVisibility(View.GONE);
            layout2Line.setVisibility(View.GONE);
        }

        if (MenuControlDao.isMenuOpen(this,"crm_contact")){
            layout3.setVisibility(View.VISIBLE);
            layout3Line.setVisibility(View.VISIBLE);
        }else{
            layout3.setVisibility(View.GONE);
            layout3Line.setVisibility(View.GONE);
        }
        if (MenuControlDao.isMenuOpen(this,"crm_chance")){
            layout4.setVisibility(View.VISIBLE);
            layout4Line.setVisibility(View.VISIBLE);
        }else{
            layout4.setVisibility(View.GONE);
            layout4Line.setVisibility(View.GONE);
        }
        if (MenuControlDao.isMenuOpen(this,"crm_order")){
            layout5.setVisibility(View.VISIBLE);
            layout5Line.setVisibility(View.VISIBLE);
        }else{
            layout5.setVisibility(View.GONE);
            layout5Line.setVisibility(View.GONE);
        }
        if (MenuControlDao.isMenuOpen(this,"crm_proceed")){
            layout6.setVisibility(View.VISIBLE);
            layout6Line.setVisibility(View.VISIBLE);
        }else{
            layout6.setVisibility(View.GONE);
            layout6Line.setVisibility(View.GONE);
        }
        // Testing layout7 before layout71 has no effect on the result, since each block touches
        // only its own pair.
        if (MenuControlDao.isMenuOpen(this,"crm_promote")){
            layout7.setVisibility(View.VISIBLE);
            layout7Line.setVisibility(View.VISIBLE);
        }else{
            layout7.setVisibility(View.GONE);
            layout7Line.setVisibility(View.GONE);
        }
        if (MenuControlDao.isMenuOpen(this,"crm_custsea")){
            layout71.setVisibility(View.VISIBLE);
            layout71Line.setVisibility(View.VISIBLE);
        }else{
            layout71.setVisibility(View.GONE);
            layout71Line.setVisibility(View.GONE);
        }
        if (MenuControlDao.isMenuOpen(this,"crm_visit")){
            layout8.setVisibility(View.VISIBLE);
            layout8Line.setVisibility(View.VISIBLE);
        }else{
            layout8.setVisibility(View.GONE);
            layout8Line.setVisibility(View.GONE);
        }
        if (MenuControlDao.isMenuOpen(this,"crm_product")){
            layout9.setVisibility(View.VISIBLE);
            layout9Line.setVisibility(View.VISIBLE);
        }else{
            layout9.setVisibility(View.GONE);
            layout9Line.setVisibility(View.GONE);
        }
        // With the crm_caiwu menu flag on but isCaiwu false, true && false gives false and the
        // finance row and line are hidden.
        if (MenuControlDao.isMenuOpen(this,"crm_caiwu")&& currentUser.isCaiwu()){
            layout10.setVisibility(View.VISIBLE);
            layout10Line.setVisibility(View.VISIBLE);
        }else{
            layout10.setVisibility(View.GONE);
            layout10Line.setVisibility(View.GONE);
        }
    }

    /**
     * Only these eleven ids reach this handler, matching the listeners the view binder attaches;
     * the switch has no default, so any other id is ignored.
     */
    @OnCheckedChanged({R.id.setting_custom_source, R.id.setting_custom, R.id.setting_lxr, R.id.setting_sjgl,
            R.id.setting_myorder, R.id.setting_huikuan, R.id.setting_custsea, R.id.setting_mycheck,R.id.setting_bfgl,
            R.id.setting_product,R.id.setting_finance})
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The view id selects which preference to write and isChecked is passed through unchanged;
        // unchecking setting_lxr, for example, stores false through setLxrSetting for the current
        // userId.
        switch (buttonView.getId()) {
            // Each case writes on both check and uncheck, keeping the stored value equal to the
            // box's last state.
            case R.id.setting_custom_source:
                if (isChecked) {
                    AppPrefs.setCustomSourceSetting(this, true, userId);
                } else {
                    AppPrefs.setCustomSourceSetting(this, false, userId);
                }
                break;
            case R.id.setting_custom:
                if (isChecked) {
                    AppPrefs.setCustomSetting(this, true, userId);
                } else {
                    AppPrefs.setCustomSetting(this, false, userId);
                }
                break;
            case R.id.setting_lxr:
                if (isChecked) {
                    AppPrefs.setLxrSetting(this, true, userId);
                } else {
                    AppPrefs.setLxrSetting(this, false, userId);
                }
                break;
            case R.id.setting_sjgl:
                if (isChecked) {
                    AppPrefs.setSjglSetting(this, true, userId);
                } else {
                    AppPrefs.setSjglSetting(this, false, userId);
                }
                break;
            case R.id.setting_myorder:
                if (isChecked) {
                    AppPrefs.setMyOrderSetting(this, true, userId);
                } else {
                    AppPrefs.setMyOrderSetting(this, false, userId);
                }
                break;
            // Changes are written at once on each toggle; nothing is batched or saved on leaving
            // the screen.
            case R.id.setting_huikuan:
                if (isChecked) {
                    AppPrefs.setHuikuanSetting(this, true, userId);
                } else {
                    AppPrefs.setHuikuanSetting(this, false, userId);
                }
                break;
            case R.id.setting_custsea:
                if (isChecked) {
                    AppPrefs.setCustSeaSetting(this, true, userId);
                } else {
                    AppPrefs.setCustSeaSetting(this, false, userId);
                }
                break;
            case R.id.setting_mycheck:
                if (isChecked) {
                    AppPrefs.setMyCheckSetting(this, true, userId);
                } else {
                    AppPrefs.setMyCheckSetting(this, false, userId);
                }
                break;
            case R.id.setting_bfgl:
                if (isChecked) {
                    AppPrefs.setBfglSetting(this, true, userId);
                } else {
                    AppPrefs.setBfglSetting(this, false, userId);
                }
                break;
            case R.id.setting_product:
                if (isChecked) {
                    AppPrefs.setProductSetting(this, true, userId);
                } else {
                    AppPrefs.setProductSetting(this, false, userId);
                }
                break;
            // Every case ends with break, so one change writes exactly one preference.
            case R.id.setting_finance:
                if (isChecked) {
                    AppPrefs.setFinanceSetting(this, true, userId);
                } else {
                    AppPrefs.setFinanceSetting(this, false, userId);
                }
                break;
        }
    }
}
