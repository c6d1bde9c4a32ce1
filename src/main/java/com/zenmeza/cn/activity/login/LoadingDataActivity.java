/*
 * Shows a spinning loading screen while it downloads the current user's data and seeds per-user
 * defaults, then moves on to MainActivity. When the network check passes, onCreate starts two
 * background tasks keyed by userId, which is not declared here and so comes from the base class.
 * One task fetches the user list and the other fetches menu-control entries; each result is
 * handled on the main thread when it returns. Only a successful user response saves the users,
 * fills the menu, office and statistics tables with defaults where the user has none, and
 * schedules the switch to the main screen two seconds later. A failed response, or no network,
 * swaps the progress area for a retry button that reruns only the user request.
 */
package com.zenmeza.cn.activity.login;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseNoSwipeBackActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.database.MenuControlDao;
import com.zenmeza.cn.database.MenuInfoDao;
import com.zenmeza.cn.database.OfficeSettingDao;
import com.zenmeza.cn.database.StatisticalSettingDao;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.entity.MenuItemShow;
import com.zenmeza.cn.entity.Office;
import com.zenmeza.cn.entity.StatisticalAnalysis;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.menu.MenuItem2;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.main.MainActivity;

import java.util.List;

public class LoadingDataActivity extends BaseNoSwipeBackActivity {

	private ImageView loadingIcon;
	/**
	 * Every code path that changes these two shows one of them and hides the other, so the retry
	 * button and the progress area never appear together after such a change.
	 */
	Button retryButton;
	LinearLayout progressLayout;
	TextView statusText;

	/**
	 * The views are bound before the network check because the offline branch needs retryButton
	 * and progressLayout. Both tasks start back to back with the same user id. Nothing here waits
	 * for the menu task, so the main screen can open before its result arrives, or without it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading_data);
		initBackButton();
		bindViews();
		if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			new UserLoadTask().execute(userId);
			new MenuLoadTask().execute(userId);
		} else {
			// With no network, no task starts and the retry button is the only way forward.
			retryButton.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
		}
	}

	private void bindViews() {
		retryButton = (Button) findViewById(R.id.loading_data_right_btn);
		progressLayout = (LinearLayout) findViewById(R.id.loading_data_progress_layout);
		statusText = (TextView) findViewById(R.id.loading_data_tv);

		// The icon spins with the main_load animation for as long as this screen is shown; the
		// animation is attached and started straight away.
		loadingIcon = (ImageView) findViewById(R.id.iv_load2);
		Animation mLoadAnimation = AnimationUtils.loadAnimation(this,
				R.anim.main_load);
		loadingIcon.setAnimation(mLoadAnimation);
		mLoadAnimation.start();

		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry checks the network again first; if the check fails, the retry button stays
				// in place and nothing is started.
				if (NetworkUtil.getInstance().checkNetworkOrToast(LoadingDataActivity.this)) {
					// The status text is reset here because the failure path replaces it with the
					// error message.
					statusText.setText("正在初始化数据...");
					retryButton.setVisibility(View.GONE);
					progressLayout.setVisibility(View.VISIBLE);

					// Only the user task is rerun, so menu controls are fetched just once, in
					// onCreate.
					new UserLoadTask().execute(userId);
				}

			}
		});
	}

	/**
	 * Back moves the whole task to the background instead of finishing, so this screen cannot be
	 * closed mid-load; running tasks carry on.
	 */
	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
	}

	/**
	 * This is called from onPostExecute on the main thread, so the no-argument Handler binds to
	 * the main looper and the Runnable runs there after 2000 ms. The loading flag is written as
	 * "1" only at that moment, right before MainActivity starts with isLogin "0" and this activity
	 * finishes.
	 */
	public void openMainDelayed() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(LoadingDataActivity.this,
						MainActivity.class);
				intent.putExtra("isLogin", "0");
				AppPrefs.saveLoading(LoadingDataActivity.this, "1");
				startActivity(intent);
				finish();
			}
		}, 2000L);
	}

	/**
	 * Runs the user-list request on a worker thread, then on the main thread chooses between
	 * continuing to the main screen and showing the retry controls.
	 */
	private class UserLoadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return fetchUserJson(params);
		}

		@Override
		protected void onPostExecute(String json) {
			handleUserResponse(json);
		}

		/**
		 * params[0] is the user id passed to execute; an empty params array would throw
		 * ArrayIndexOutOfBoundsException on the worker thread.
		 */
		protected String fetchUserJson(String... params) {
			return ApiRequests.postUserIdToUrl(ApiUrls.userAddressList,
					params[0]);
		}

		/**
		 * handleResponseCode judges success from the raw JSON. On success the users are stored,
		 * and the three seeding steps run synchronously on the main thread before the delayed
		 * switch is posted, so the defaults already exist when MainActivity opens.
		 */
		protected void handleUserResponse(String json) {
			if (SessionManager.getInstance().handleResponseCode(
					LoadingDataActivity.this, json)) {
				JsonParser mJsonParser = JsonParser.getInstance();
				List<User> users = mJsonParser.parseUsers(json);
				UserDao.getInstance(LoadingDataActivity.this).saveAll(users);
				initMenuData();
				initOfficeData();
				initStatisticalData();
				openMainDelayed();
			} else {
				// On this path the delayed switch is never posted, so the user stays here until a
				// retry succeeds.
				statusText.setText("初始化数据失败, 点击右上角按钮刷新");
				retryButton.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Fetches and stores the menu-control list; unlike the user task it changes nothing on screen,
	 * whether it succeeds or fails.
	 */
	private class MenuLoadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return fetchMenuJson(params);
		}

		@Override
		protected void onPostExecute(String json) {
			handleMenuResponse(json);
		}

		protected String fetchMenuJson(String... params) {
			return ApiRequests.queryMenuList(params[0]);
		}

		protected void handleMenuResponse(String json) {

			// Any exception from the response check, the parse or the save is caught and only
			// printed, so bad menu data cannot stop the loading flow.
			try {
				if (SessionManager.getInstance().handleResponseCode(
						LoadingDataActivity.this, json)) {
					// The anonymous TypeToken subclass captures List<MenuItemShow> as a runtime
					// Type, which erasure would otherwise lose, so the JSON array is read into
					// that element type; the cast itself is unchecked.
					List<MenuItemShow> controls = (List<MenuItemShow>) JsonUtils.fromJson(
							json,
							new TypeToken<List<MenuItemShow>>() {
							}.getType());
					// This is reached only when the response check passes; otherwise nothing is
					// saved and no message is shown.
					MenuControlDao.getInstance(LoadingDataActivity.this).saveMenuControls(controls);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*** 初始化数据映射 ***/
	private void initMenuData() {
		// Seeds the shortcut menu only when the user has no entries at all. A rerun after a retry
		// or a later login therefore adds nothing as long as getMenusByUser returns the rows
		// insertMenu wrote, and a partial set is never topped up. Fifteen rows go in with
		// menu_orderby 1 to 15; the first four get menu_type "1" and the other eleven get "2".
		// Order and type are stored as strings. Each update time is its own currentTimeMillis
		// reading, so the stamps can differ by a few milliseconds.
		MenuInfoDao instance = MenuInfoDao.getInstance(MainApplication.getInstance());
		List<MenuItem2> menusByUser = instance.getMenusByUser(userId);
		if (menusByUser == null || menusByUser.size() <= 0) {
			ContentValues cVal = new ContentValues();
			cVal.put("menu_name", "新建客户");
			cVal.put("user_id", userId);
			cVal.put("menu_type", "1");
			cVal.put("menu_orderby", "1");
			cVal.put("menu_updatetime", System.currentTimeMillis());
			instance.insertMenu(cVal);
			ContentValues cValrelation = new ContentValues();
			cValrelation.put("user_id", userId);
			cValrelation.put("menu_name", "新建联系人");
			cValrelation.put("menu_type", "1");
			cValrelation.put("menu_orderby", "2");
			cValrelation.put("menu_updatetime", System.currentTimeMillis());
			instance.insertMenu(cValrelation);
			ContentValues cValbusiness = new ContentValues();
			cValbusiness.put("user_id", userId);
			cValbusiness.put("menu_name", "新建商机");
			cValbusiness.put("menu_type", "1");
			cValbusiness.put("menu_orderby", "3");
			cValbusiness.put("menu_updatetime", System.currentTimeMillis());
			instance.insertMenu(cValbusiness);

			ContentValues cValShare = new ContentValues();
			cValShare.put("user_id", userId);
			cValShare.put("menu_name", "发布分享");
			cValShare.put("menu_type", "1");
			cValShare.put("menu_orderby", "4");
			cValShare.put("menu_updatetime", System.currentTimeMillis());
			instance.insertMenu(cValShare);

			ContentValues cValMSign = new ContentValues();
			cValMSign.put("user_id", userId);
			cValMSign.put("menu_name", "移动签到");
			cValMSign.put("menu_type", "2");
			cValMSign.put("menu_orderby", "5");
			cValMSign.put("menu_updatetime", System.currentTimeMillis());
			instance.insertMenu(cValMSign);

			ContentValues cValTrial = new ContentValues();
			cValTrial.put("user_id", userId);
			cValTrial.put("menu_name", "促销申请");
			cValTrial.put("menu_type", "2");
			cValTrial.put("menu_orderby", "6");
			cValTrial.put("menu_updatetime", System.currentTimeMillis());
			instance.insertMenu(cValTrial);
			ContentValues cValSchedule = new ContentValues();
			cValSchedule.put("user_id", userId);
			cValSchedule.put("menu_name", "新增日程");
			cValSchedule.put("menu_type", "2");
			cValSchedule.put("menu_orderby", "7");
			cValSchedule.put("menu_updatetime", System.currentTimeMillis());
			instance.insertMenu(cValSchedule);

			ContentValues cValPassword = new ContentValues();
			cValPassword.put("user_id", userId);
			cValPassword.put("menu_name", "新建密令");
			cValPassword.put("menu_type", "2");
			cValPassword.put("menu_orderby", "8");
			cValPassword.put("menu_updatetime", System.currentTimeMillis());
			instance.insertMenu(cValPassword);

			ContentValues cValRepayPlan = new ContentValues();
			cValRepayPlan.put("user_id", userId);
			cValRepayPlan.put("menu_name", "新增回款计划");
			cValRepayPlan.put("menu_type", "2");
			cValRepayPlan.put("menu_orderby", "9");
			cValRepayPlan.put("menu_updatetime", System.currentTimeMillis());
			instance.insertMenu(cValRepayPlan);

			ContentValues cValRepayRecord = new ContentValues();
			cValRepayRecord.put("user_id", userId);
			cValRepayRecord.put("menu_name", "新增回款记录");
			cValRepayRecord.put("menu_type", "2");
			cValRepayRecord.put("menu_orderby", "10");
			cValRepayRecord.put("menu_updatetime", System.currentTimeMillis());
			instance.insertMenu(cValRepayRecord);

			ContentValues cValOrder = new ContentValues();
			cValOrder.put("user_id", userId);
			cValOrder.put("menu_name", "新建订单");
			cValOrder.put("menu_type", "2");
			cValOrder.put("menu_orderby", "11");
			cValOrder.put("menu_updatetime", System.currentTimeMillis());
			instance.insertMenu(cValOrder);

			ContentValues cValContract = new ContentValues();
			cValContract.put("user_id", userId);
			cValContract.put("menu_name", "新建合同");
			cValContract.put("menu_type", "2");
			cValContract.put("menu_orderby", "12");
			cValContract.put("menu_updatetime", System.currentTimeMillis());
			instance.insertMenu(cValContract);

			ContentValues cValweek = new ContentValues();
			cValweek.put("user_id", userId);
			cValweek.put("menu_name", "写日报");
			cValweek.put("menu_type", "2");
			cValweek.put("menu_orderby", "13");
			cValweek.put("menu_updatetime", System.currentTimeMillis());
			instance.insertMenu(cValweek);
			ContentValues cValMonth = new ContentValues();
			cValMonth.put("user_id", userId);
			cValMonth.put("menu_name", "写月报");
			cValMonth.put("menu_type", "2");
			cValMonth.put("menu_orderby", "14");
			cValMonth.put("menu_updatetime", System.currentTimeMillis());
			instance.insertMenu(cValMonth);
			ContentValues cValYear = new ContentValues();
			cValYear.put("user_id", userId);
			cValYear.put("menu_name", "写周报");
			cValYear.put("menu_type", "2");
			cValYear.put("menu_orderby", "15");
			cValYear.put("menu_updatetime", System.currentTimeMillis());
			instance.insertMenu(cValYear);
		}

	}

	/*** 初始化数据统计 ***/
	private void initStatisticalData() {
		// Uses the same guard as the menu seeding: seven settings with statisticalId "1" to "7",
		// all with isopen "1", are inserted only when the user has none. The saveLoadingYbp flag
		// is written inside the guard, so it is set only on the run that actually seeds.
		StatisticalSettingDao instance = StatisticalSettingDao.getInstance(this);
		List<StatisticalAnalysis> findAllByUser = instance.findAllByUser(userId);
		if (findAllByUser == null || findAllByUser.size() <= 0) {
			ContentValues cValCustom = new ContentValues();
			cValCustom.put("user_id", userId);
			cValCustom.put("statisticalId", "1");
			cValCustom.put("statisticalName", "客户统计");
			cValCustom.put("isopen", "1");
			cValCustom.put("updateTime", System.currentTimeMillis());
			instance.insertSetting(cValCustom);
			ContentValues cValOrder = new ContentValues();
			cValOrder.put("user_id", userId);
			cValOrder.put("statisticalId", "2");
			cValOrder.put("statisticalName", "签约统计");
			cValOrder.put("isopen", "1");
			cValOrder.put("updateTime", System.currentTimeMillis());
			instance.insertSetting(cValOrder);
			ContentValues cValTrial = new ContentValues();
			cValTrial.put("user_id", userId);
			cValTrial.put("statisticalId", "3");
			cValTrial.put("statisticalName", "拜访统计");
			cValTrial.put("isopen", "1");
			cValTrial.put("updateTime", System.currentTimeMillis());
			instance.insertSetting(cValTrial);
			ContentValues cValRefundRecord = new ContentValues();
			cValRefundRecord.put("user_id", userId);
			cValRefundRecord.put("statisticalId", "4");
			cValRefundRecord.put("statisticalName", "回款统计");
			cValRefundRecord.put("isopen", "1");
			cValRefundRecord.put("updateTime", System.currentTimeMillis());
			instance.insertSetting(cValRefundRecord);
			ContentValues cValBusiness = new ContentValues();
			cValBusiness.put("user_id", userId);
			cValBusiness.put("statisticalId", "5");
			cValBusiness.put("statisticalName", "商机统计");
			cValBusiness.put("isopen", "1");
			cValBusiness.put("updateTime", System.currentTimeMillis());
			instance.insertSetting(cValBusiness);
			ContentValues cValUpcoming = new ContentValues();
			cValUpcoming.put("user_id", userId);
			cValUpcoming.put("statisticalId", "6");
			cValUpcoming.put("statisticalName", "工作报告统计");
			cValUpcoming.put("isopen", "1");
			cValUpcoming.put("updateTime", System.currentTimeMillis());
			instance.insertSetting(cValUpcoming);
			ContentValues cValWorkPlan = new ContentValues();
			cValWorkPlan.put("user_id", userId);
			cValWorkPlan.put("statisticalId", "7");
			cValWorkPlan.put("statisticalName", "移动签到统计");
			cValWorkPlan.put("isopen", "1");
			cValWorkPlan.put("updateTime", System.currentTimeMillis());
			instance.insertSetting(cValWorkPlan);
			AppPrefs.saveLoadingYbp(this, "1");

		}

	}

	/*** 初始化移动办公数据 ***/
	private void initOfficeData() {
		// Eight office entries with officeId "1" to "8", all with isopen "1", are inserted only
		// when getOffices finds none for the user. As with statistics, saveLoadingOffice is
		// written only on that seeding run; when the user already has entries, the flag is left as
		// it was.
		OfficeSettingDao instance = OfficeSettingDao
				.getInstance(MainApplication.getInstance());
		List<Office> offices = instance.getOffices(userId);
		if (offices == null || offices.size() <= 0) {
			ContentValues cValWorkPlan = new ContentValues();
			cValWorkPlan.put("user_id", userId);
			cValWorkPlan.put("officeId", "1");
			cValWorkPlan.put("officeName", "工作圈");
			cValWorkPlan.put("isopen", "1");
			cValWorkPlan.put("updateTime", System.currentTimeMillis());
			instance.insertOffice(cValWorkPlan);
			ContentValues cValUpcoming = new ContentValues();
			cValUpcoming.put("user_id", userId);
			cValUpcoming.put("officeId", "2");
			cValUpcoming.put("officeName", "工作报告");
			cValUpcoming.put("isopen", "1");
			cValUpcoming.put("updateTime", System.currentTimeMillis());
			instance.insertOffice(cValUpcoming);
			ContentValues cValDailyWork = new ContentValues();
			cValDailyWork.put("user_id", userId);
			cValDailyWork.put("officeId", "3");
			cValDailyWork.put("officeName", "内部公告");
			cValDailyWork.put("isopen", "1");
			cValDailyWork.put("updateTime", System.currentTimeMillis());
			instance.insertOffice(cValDailyWork);
			ContentValues cValReportForms = new ContentValues();
			cValReportForms.put("user_id", userId);
			cValReportForms.put("officeId", "4");
			cValReportForms.put("officeName", "组织密令");
			cValReportForms.put("isopen", "1");
			cValReportForms.put("updateTime", System.currentTimeMillis());
			instance.insertOffice(cValReportForms);
			ContentValues cValEqSign = new ContentValues();
			cValEqSign.put("user_id", userId);
			cValEqSign.put("officeId", "5");
			cValEqSign.put("officeName", "移动签到");
			cValEqSign.put("isopen", "1");
			cValEqSign.put("updateTime", System.currentTimeMillis());
			instance.insertOffice(cValEqSign);


			ContentValues cValMySchedule = new ContentValues();
			cValMySchedule.put("user_id", userId);
			cValMySchedule.put("officeId", "6");
			cValMySchedule.put("officeName", "我的日程");
			cValMySchedule.put("isopen", "1");
			cValMySchedule.put("updateTime", System.currentTimeMillis());
			instance.insertOffice(cValMySchedule);

			ContentValues cValKnowledgeBase = new ContentValues();
			cValKnowledgeBase.put("user_id", userId);
			cValKnowledgeBase.put("officeId", "7");
			cValKnowledgeBase.put("officeName", "知识库");
			cValKnowledgeBase.put("isopen", "1");
			cValKnowledgeBase.put("updateTime", System.currentTimeMillis());
			instance.insertOffice(cValKnowledgeBase);

			ContentValues cValSurvey = new ContentValues();
			cValSurvey.put("user_id", userId);
			cValSurvey.put("officeId", "8");
			cValSurvey.put("officeName", "调查问卷");
			cValSurvey.put("isopen", "1");
			cValSurvey.put("updateTime", System.currentTimeMillis());
			instance.insertOffice(cValSurvey);
			AppPrefs.saveLoadingOffice(this, "1");
		}
	}
}
