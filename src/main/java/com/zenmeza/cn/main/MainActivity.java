/*
 * Hosts the tab screens as embedded child activities through the local activity manager, swapping
 * the chosen tab's window view into one frame. A checked change on the radio bar is the only path
 * that shows a tab. selectTab only checks a button, and onCheckedChanged maps the button id to its
 * screen by matching index in two parallel arrays. The activity registers itself with
 * MainApplication in onCreate and unregisters in onDestroy.
 */
package com.zenmeza.cn.main;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;

/**
 * The main screen: a bar of five tabs, each an activity shown inside this one (首页 HomeActivity,
 * CRM CRMActivity, 办公 OfficeActivity, 统计 StatisticalAnalysisActivity, 我 SettingActivity).
 * The extra "skip" names the tab to show ("crm", "work"), in onCreate and in onNewIntent, as the
 * module screens send it when they return here; without it the home tab is shown.
 */
public class MainActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Parallel to TAB_SCREENS: entry i of one belongs to entry i of the other, so both arrays must
	 * change together and keep the same length.
	 */
	private static final int[] TAB_IDS = { R.id.main_tab_home, R.id.main_tab_crm, R.id.main_tab_work,
			R.id.main_tab_statistics, R.id.main_tab_me };
	private static final Class<?>[] TAB_SCREENS = { HomeActivity.class, CRMActivity.class, OfficeActivity.class,
			StatisticalAnalysisActivity.class, SettingActivity.class };

	private FrameLayout tabContent;
	private RadioGroup tabBar;
	/** "0" right after a login and the data load (LoadingDataActivity). */
	private String isLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		MainApplication.getInstance().pushActivity(this);
		tabContent = (FrameLayout) findViewById(R.id.main_tab_content);
		tabBar = (RadioGroup) findViewById(R.id.main_tab_bar);
		// The listener is set before selectTab runs, so the first check already triggers
		// onCheckedChanged and shows a tab.
		tabBar.setOnCheckedChangeListener(this);
		isLogin = getIntent().getStringExtra("isLogin");
		selectTab(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent() in step with the latest skip request.
		setIntent(intent);
		selectTab(intent);
	}

	private void selectTab(Intent intent) {
		String skip = intent.getStringExtra("skip");
		if ("crm".equals(skip)) {
			tabBar.check(R.id.main_tab_crm);
		} else if ("work".equals(skip)) {
			tabBar.check(R.id.main_tab_work);
		} else if (tabBar.getCheckedRadioButtonId() == -1) {
			tabBar.check(R.id.main_tab_home);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == checkedId) {
				showTab(TAB_SCREENS[i]);
			}
		}
	}

	private void showTab(Class<?> tab) {
		// The tab's class name is the activity id, so each tab class maps to one embedded activity
		// in the local activity manager.
		View view = getLocalActivityManager().startActivity(tab.getName(), new Intent(this, tab)).getDecorView();
		// Clearing the frame first keeps exactly one tab view in it.
		tabContent.removeAllViews();
		tabContent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate before the base teardown runs.
		MainApplication.getInstance().popActivity(this);
		super.onDestroy();
	}
}
