/*
 * Shows nine per-user on/off switches and saves each change at once. onCreate inflates the layout,
 * binds the views, registers this activity as the listener of every checkbox, hides rows whose
 * menu is closed according to MenuControlDao, and then loads each checkbox from AppPrefs for
 * userId. Toggling a box goes to onCheckedChanged, which writes the new value to AppPrefs under
 * the same userId; there is no separate save step.
 */
package com.zenmeza.cn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.database.MenuControlDao;
import com.zenmeza.cn.util.AppPrefs;

public class RoutimeSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	@Bind(R.id.setting_dynamic)
	CheckBox settingDynamic;// 企业动态
	/**
	 * Each settingX checkbox sits in a row layoutN with a divider layoutNLine below it;
	 * applyLayoutVisibility shows or hides row and divider as a pair.
	 */
	@Bind(R.id.layout1)
	RelativeLayout layout1;
	@Bind(R.id.layout1_line)
	View layout1Line;
	/**
	 * Work report row and divider, driven by the off_workreport menu flag rather than by any
	 * numbered row.
	 */
	@Bind(R.id.layout2_wr)
	RelativeLayout layout2Wr;
	@Bind(R.id.layout2_line_wr)
	View layout2LineWr;
	@Bind(R.id.setting_submenu)
	CheckBox settingSubmenu;// 子菜单
	/**
	 * This row holds the submenu switch but is shown or hidden by the off_notebook flag.
	 */
	@Bind(R.id.layout2)
	RelativeLayout layout2;
	@Bind(R.id.layout2_line)
	View layout2Line;
	@Bind(R.id.setting_workreport)
	CheckBox settingWorkreport;// 工作报告
	@Bind(R.id.setting_affiche)
	CheckBox settingAffiche;// 通告
	@Bind(R.id.layout3)
	RelativeLayout layout3;
	@Bind(R.id.layout3_line)
	View layout3Line;
	@Bind(R.id.setting_secret)
	CheckBox settingSecret;// 保密
	@Bind(R.id.layout4)
	RelativeLayout layout4;
	@Bind(R.id.layout4_line)
	View layout4Line;
	@Bind(R.id.setting_attence)
	CheckBox settingAttence;// 考勤
	@Bind(R.id.layout5)
	RelativeLayout layout5;
	@Bind(R.id.layout5_line)
	View layout5Line;
	@Bind(R.id.setting_schedule)
	CheckBox settingSchedule;// 日程
	@Bind(R.id.layout6)
	RelativeLayout layout6;
	@Bind(R.id.layout6_line)
	View layout6Line;
	@Bind(R.id.setting_knowledge)
	CheckBox settingKnowledge;// 知识屋开关
	@Bind(R.id.layout7)
	RelativeLayout layout7;
	@Bind(R.id.layout7_line)
	View layout7Line;

	// 调查问卷
	@Bind(R.id.setting_clien_dcwj)
	CheckBox settingClienDcwj;
	@Bind(R.id.layout8)
	RelativeLayout layout8;
	@Bind(R.id.layout8_line)
	View layout8Line;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routinework_setting);
		initBackButton();
		// Binding must follow setContentView so the views exist; every use of the fields below
		// depends on it.
		ButterKnife.bind(this);

		// Listeners are attached before the initial setChecked calls below, so any call that
		// changes a box's state runs onCheckedChanged and writes the value just read back to
		// AppPrefs.
		bindCheckListeners();
		applyLayoutVisibility();

		// 初始化 check 状态
		if (AppPrefs.isDynamicSetting(this, userId)) {
			// Each switch copies its stored per-user flag; rows hidden by applyLayoutVisibility
			// still get their state set.
			settingDynamic.setChecked(true);
		} else {
			settingDynamic.setChecked(false);
		}
		if (AppPrefs.isSubmenuSetting(this, userId)) {
			settingSubmenu.setChecked(true);
		} else {
			settingSubmenu.setChecked(false);
		}

		if (AppPrefs.isWorkReportSetting(this, userId)) {
			settingWorkreport.setChecked(true);
		} else {
			settingWorkreport.setChecked(false);
		}

		if (AppPrefs.isAfficheSetting(this, userId)) {
			settingAffiche.setChecked(true);
		} else {
			settingAffiche.setChecked(false);
		}

		if (AppPrefs.isSecretSetting(this, userId)) {
			settingSecret.setChecked(true);
		} else {
			settingSecret.setChecked(false);
		}

		if (AppPrefs.isAttenceSetting(this, userId)) {
			settingAttence.setChecked(true);
		} else {
			settingAttence.setChecked(false);
		}

		if (AppPrefs.isScheduleSetting(this, userId)) {
			settingSchedule.setChecked(true);
		} else {
			settingSchedule.setChecked(false);
		}

		if (AppPrefs.isKnowledgeSetting(this, userId)) {
			settingKnowledge.setChecked(true);
		} else {
			settingKnowledge.setChecked(false);
		}

		if (AppPrefs.isClienDcwjSetting(this, userId)) {
			settingClienDcwj.setChecked(true);
		} else {
			settingClienDcwj.setChecked(false);
		}
	}

	/** 绑定所有复选框的监听器 */
	private void bindCheckListeners() {
		// This activity is the single listener for all nine boxes; onCheckedChanged tells them
		// apart by view id.
		settingDynamic.setOnCheckedChangeListener(this);
		settingSubmenu.setOnCheckedChangeListener(this);
		settingWorkreport.setOnCheckedChangeListener(this);
		settingAffiche.setOnCheckedChangeListener(this);
		settingSecret.setOnCheckedChangeListener(this);
		settingAttence.setOnCheckedChangeListener(this);
		settingSchedule.setOnCheckedChangeListener(this);
		settingKnowledge.setOnCheckedChangeListener(this);
		settingClienDcwj.setOnCheckedChangeListener(this);
	}

	/** 根据 MenuControlDao 控制各菜单行的可见性 */
	private void applyLayoutVisibility() {
		// Each menu key maps to one row and its divider: visible when MenuControlDao reports the
		// menu open, GONE otherwise, so a hidden row takes no space.
		if (MenuControlDao.isMenuOpen(this, "off_friend")) {
			layout1.setVisibility(View.VISIBLE);
			layout1Line.setVisibility(View.VISIBLE);
		} else {
			layout1.setVisibility(View.GONE);
			layout1Line.setVisibility(View.GONE);
		}

		if (MenuControlDao.isMenuOpen(this, "off_notebook")) {
			layout2.setVisibility(View.VISIBLE);
			layout2Line.setVisibility(View.VISIBLE);
		} else {
			layout2.setVisibility(View.GONE);
			layout2Line.setVisibility(View.GONE);
		}

		if (MenuControlDao.isMenuOpen(this, "off_workreport")) {
			layout2Wr.setVisibility(View.VISIBLE);
			layout2LineWr.setVisibility(View.VISIBLE);
		} else {
			layout2Wr.setVisibility(View.GONE);
			layout2LineWr.setVisibility(View.GONE);
		}

		if (MenuControlDao.isMenuOpen(this, "off_affiche")) {
			layout3.setVisibility(View.VISIBLE);
			layout3Line.setVisibility(View.VISIBLE);
		} else {
			layout3.setVisibility(View.GONE);
			layout3Line.setVisibility(View.GONE);
		}

		if (MenuControlDao.isMenuOpen(this, "off_secret")) {
			layout4.setVisibility(View.VISIBLE);
			layout4Line.setVisibility(View.VISIBLE);
		} else {
			layout4.setVisibility(View.GONE);
			layout4Line.setVisibility(View.GONE);
		}

		if (MenuControlDao.isMenuOpen(this, "off_attend")) {
			layout5.setVisibility(View.VISIBLE);
			layout5Line.setVisibility(View.VISIBLE);
		} else {
			layout5.setVisibility(View.GONE);
			layout5Line.setVisibility(View.GONE);
		}

		if (MenuControlDao.isMenuOpen(this, "off_schedule")) {
			layout6.setVisibility(View.VISIBLE);
			layout6Line.setVisibility(View.VISIBLE);
		} else {
			layout6.setVisibility(View.GONE);
			layout6Line.setVisibility(View.GONE);
		}

		if (MenuControlDao.isMenuOpen(this, "off_knowlege")) {
			layout7.setVisibility(View.VISIBLE);
			layout7Line.setVisibility(View.VISIBLE);
		} else {
			layout7.setVisibility(View.GONE);
			layout7Line.setVisibility(View.GONE);
		}

		// The questionnaire row, layout8, follows the off_survey flag.
		if (MenuControlDao.isMenuOpen(this, "off_survey")) {
			layout8.setVisibility(View.VISIBLE);
			layout8Line.setVisibility(View.VISIBLE);
		} else {
			layout8.setVisibility(View.GONE);
			layout8Line.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton carButton, boolean isChecked) {
		// Each case stores isChecked for the current userId right away; an id with no case falls
		// to default and nothing is saved.
		switch (carButton.getId()) {
		case R.id.setting_dynamic://企业动态
			if(isChecked){
				// The two branches differ only in the flag passed, so the stored value always
				// equals isChecked.
				AppPrefs.setDynamicSetting(RoutimeSettingActivity.this, true, userId);
			}else{
				AppPrefs.setDynamicSetting(RoutimeSettingActivity.this, false, userId);
			}
			break;
		case R.id.setting_submenu://子菜单
			if(isChecked){
				AppPrefs.setSubmenuSetting(RoutimeSettingActivity.this, true, userId);
			}else{
				AppPrefs.setSubmenuSetting(RoutimeSettingActivity.this, false, userId);
			}
			break;
		case R.id.setting_workreport://工作报告
			if(isChecked){
				AppPrefs.setWorkReportSetting(RoutimeSettingActivity.this, true, userId);
			}else{
				AppPrefs.setWorkReportSetting(RoutimeSettingActivity.this, false, userId);
			}
			break;
		case R.id.setting_affiche://通告
			if(isChecked){
				AppPrefs.setAfficheSetting(RoutimeSettingActivity.this, true, userId);
			}else{
				AppPrefs.setAfficheSetting(RoutimeSettingActivity.this, false, userId);
			}
			break;
		case R.id.setting_secret://保密
			if(isChecked){
				AppPrefs.setSecretSetting(RoutimeSettingActivity.this, true, userId);
			}else{
				AppPrefs.setSecretSetting(RoutimeSettingActivity.this, false, userId);
			}
			break;
		case R.id.setting_attence://考勤
			if(isChecked){
				AppPrefs.setAttenceSetting(RoutimeSettingActivity.this, true, userId);
			}else{
				AppPrefs.setAttenceSetting(RoutimeSettingActivity.this, false, userId);
			}
			break;
		case R.id.setting_schedule://日程
			if(isChecked){
				AppPrefs.setScheduleSetting(RoutimeSettingActivity.this, true, userId);
			}else{
				AppPrefs.setScheduleSetting(RoutimeSettingActivity.this, false, userId);
			}
			break;
		case R.id.setting_knowledge://知识屋
			if(isChecked){
				AppPrefs.setKnowledgeSetting(RoutimeSettingActivity.this, true, userId);
			}else{
				AppPrefs.setKnowledgeSetting(RoutimeSettingActivity.this, false, userId);
			}
			break;
		case R.id.setting_clien_dcwj://调查问卷
			if(isChecked){
				AppPrefs.setClienDcwjSetting(RoutimeSettingActivity.this, true, userId);
			}else{
				AppPrefs.setClienDcwjSetting(RoutimeSettingActivity.this, false, userId);
			}
			break;
		default:
			break;
		}
	}
}
