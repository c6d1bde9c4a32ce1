/*
 * Fills a grid with the office modules to show. On every resume it asks OfficeSettingDao for the
 * user's open offices, keeps those whose per-user AppPrefs setting and MenuControlDao menu key are
 * both on, and hands the filtered list to a new OfficeGridviewAdapter. The same list maps a tapped
 * position back to an entry screen through ENTRY_SCREENS, indexed by office id minus one. The two
 * buttons open the settings screens; because the list is rebuilt in onResume, changes made there
 * appear when the user comes back.
 */
package com.zenmeza.cn.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.NewSignInActivity;
import com.zenmeza.cn.activity.OffieceSettingActivity;
import com.zenmeza.cn.activity.QuestionnaireMainActivity;
import com.zenmeza.cn.activity.RoutimeSettingActivity;
import com.zenmeza.cn.activity.affiche.AfficheActivity;
import com.zenmeza.cn.activity.dynamic.NewDynamicMainActivity;
import com.zenmeza.cn.activity.knowledge.KnowledgeBaseActivity;
import com.zenmeza.cn.activity.schedule.MyScheduleListActivity;
import com.zenmeza.cn.activity.secret.SecretOrderActivity;
import com.zenmeza.cn.activity.workreport.WorkReportActivity;
import com.zenmeza.cn.adapter.OfficeGridviewAdapter;
import com.zenmeza.cn.base.BaseNoSwipeBackActivity;
import com.zenmeza.cn.database.MenuControlDao;
import com.zenmeza.cn.database.OfficeSettingDao;
import com.zenmeza.cn.entity.Office;
import com.zenmeza.cn.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The office ("work") tab of MainActivity: the office modules that LoadingDataActivity stored in
 * OfficeSettingDao and that are open, each shown when its setting (RoutimeSettingActivity) and
 * its menu control are on, and opening the module's entry screen. OffieceSettingActivity edits
 * the open set.
 */
public class OfficeActivity extends BaseNoSwipeBackActivity implements AdapterView.OnItemClickListener {

	/** Entry screens by office id 1 to 8, as LoadingDataActivity numbers them. */
	private static final Class<?>[] ENTRY_SCREENS = {
			NewDynamicMainActivity.class, // 1 工作圈
			WorkReportActivity.class, // 2 工作报告
			AfficheActivity.class, // 3 内部公告
			SecretOrderActivity.class, // 4 组织密令
			NewSignInActivity.class, // 5 移动签到
			MyScheduleListActivity.class, // 6 我的日程
			KnowledgeBaseActivity.class, // 7 知识库
			QuestionnaireMainActivity.class }; // 8 调查问卷

	private GridView officeGrid;
	/**
	 * Must stay the same list the adapter shows, because onItemClick reads positions from it;
	 * onResume replaces both together.
	 */
	private List<Office> offices = new ArrayList<Office>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_office);
		officeGrid = (GridView) findViewById(R.id.office_grid);
		officeGrid.setOnItemClickListener(this);
		// setOnClickListener(this) compiles only because the inherited base is a
		// View.OnClickListener; its onClick is overridden below.
		findViewById(R.id.main_setting).setOnClickListener(this);
		findViewById(R.id.office_edit).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new list is built rather than clearing the old one, so the previous adapter keeps its
		// own data until it is replaced below.
		offices = new ArrayList<Office>();
		for (Office office : OfficeSettingDao.getInstance(this).getOpenOffices(userId)) {
			if (isSwitchedOn(office.officeId)) {
				offices.add(office);
			}
		}
		officeGrid.setAdapter(new OfficeGridviewAdapter(this, offices));
	}

	private boolean isSwitchedOn(String officeId) {
		// officeId must be a numeric string: null or non-numeric text throws NumberFormatException
		// here, and any number outside 1 to 8 is hidden by the default branch.
		switch (Integer.parseInt(officeId)) {
		case 1:
			// Both checks must pass: the user's own switch for the module and the menu control
			// key. For example, office id 1 shows only when the dynamic setting is on and
			// "off_friend" is open.
			return AppPrefs.isDynamicSetting(context, userId) && MenuControlDao.isMenuOpen(context, "off_friend");
		case 2:
			return AppPrefs.isWorkReportSetting(context, userId) && MenuControlDao.isMenuOpen(context, "off_workreport");
		case 3:
			return AppPrefs.isAfficheSetting(context, userId) && MenuControlDao.isMenuOpen(context, "off_affiche");
		case 4:
			return AppPrefs.isSecretSetting(context, userId) && MenuControlDao.isMenuOpen(context, "off_secret");
		case 5:
			return AppPrefs.isAttenceSetting(context, userId) && MenuControlDao.isMenuOpen(context, "off_attend");
		case 6:
			return AppPrefs.isScheduleSetting(context, userId) && MenuControlDao.isMenuOpen(context, "off_schedule");
		case 7:
			return AppPrefs.isKnowledgeSetting(context, userId) && MenuControlDao.isMenuOpen(context, "off_knowlege");
		case 8:
			return AppPrefs.isClienDcwjSetting(context, userId) && MenuControlDao.isMenuOpen(context, "off_survey");
		default:
			return false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Id "3" picks ENTRY_SCREENS[2], the third entry. The position indexes the filtered list,
		// not all open offices, so it must come from the list the adapter shows.
		startActivity(new Intent(context, ENTRY_SCREENS[Integer.parseInt(offices.get(position).officeId) - 1]));
	}

	@Override
	public void onClick(View v) {
		// Handles only the two views wired in onCreate; clicks from any other view do nothing.
		int id = v.getId();
		if (id == R.id.main_setting) {
			startActivity(new Intent(context, RoutimeSettingActivity.class));
		} else if (id == R.id.office_edit) {
			startActivity(new Intent(context, OffieceSettingActivity.class));
		}
	}
}
