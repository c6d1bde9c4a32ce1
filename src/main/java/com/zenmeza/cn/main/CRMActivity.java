/*
 * Drives the CRM home screen: a two-page ViewFlipper showing day and month order figures, above
 * menu entries that each open another screen. onCreate builds the views and a main-thread Handler.
 * onStart starts a single-thread scheduler whose FlipTask sends message 0 to that handler, first
 * after one second and then every five seconds; the handler advances the flipper and swaps the
 * page dots. onResume either fetches fresh figures with LoadStatsTask and caches them in config
 * prefs, or shows the cached ones, and then reapplies menu visibility. dispatchTouchEvent measures
 * the horizontal travel of each touch, so a swipe flips pages by hand and a short tap can open the
 * stats screen.
 */
package com.zenmeza.cn.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.TodayOrderHuikuanActivity;
import com.zenmeza.cn.activity.business.BusinessManagementActivity;
import com.zenmeza.cn.activity.contact.ContactManageActivity;
import com.zenmeza.cn.activity.custom.CustomSeaActivity;
import com.zenmeza.cn.activity.custom.MyCustomActivity;
import com.zenmeza.cn.activity.custom.source.CustomSourceListActivity;
import com.zenmeza.cn.activity.financial.FinancialManagementActivity;
import com.zenmeza.cn.activity.order.HuikuanManagerActivity;
import com.zenmeza.cn.activity.order.MyOrderReleseMainActivity;
import com.zenmeza.cn.activity.product.ProductCatalogueActivity;
import com.zenmeza.cn.activity.sales.SalesManagerActivity;
import com.zenmeza.cn.activity.setting.CRMSettingActivity;
import com.zenmeza.cn.activity.visit.VisitPlanManageActivity;
import com.zenmeza.cn.base.BaseNoSwipeBackActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.MenuControlDao;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.BroadcastUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Dashboard / home screen of the CRM module.
 * Shows today/month performance stats, quick-access feature buttons (customers, contacts,
 * orders, etc.), and handles navigation. Uses a handler, a broadcast and executors
 * for periodic UI updates and data refresh.
 */
public class CRMActivity extends BaseNoSwipeBackActivity implements GestureDetector.OnGestureListener {

	/**
	 * Holds two children, added in initViews: the day view at index 0 and the month view at index
	 * 1.
	 */
	private ViewFlipper viewFlipper;
	/**
	 * Menu entries, shown or hidden by updateMenuVisibility; onClick matches their ids to choose a
	 * screen.
	 */
	RelativeLayout customSourceLayout, myCustomLayout, myContactLayout,
			opportunityLayout, myOrderLayout, myHuikuanLayout, myCheckLayout,
			myVisitLayout,productLayout, oceanLayout;
	private RelativeLayout financeLayout;
	/**
	 * Dividers that updateMenuVisibility sets to the same visibility as their entry; the product
	 * entry has no divider here.
	 */
	View myCustomLine,customSourceLine,myContactLine,opportunityLine,myOrderLine,
			myHuikuanLine,myCheckLine,myVisitLine,oceanLine,financeLine;
	/**
	 * Group containers, each hidden only when all three entries inside it are gone.
	 */
	private LinearLayout customLinkmanLayout, oppOrderHuikuanLayout,myCheckVisitLayout;
	ImageView firstDot;
	ImageView secondDot;
	private GestureDetector gestureDetector;

	/**
	 * Toggled by every flip in either direction. At 0 the first dot gets the checked drawable and
	 * the value becomes 1; at 1 the second dot is checked and the value returns to 0.
	 */
	int pageIndex = 0;
	Animation leftInAnimation, rightInAnimation, leftOutAnimation,
			rightOutAnimation,roundNumAnimation;

	/**
	 * A shut-down executor accepts no new tasks, so onStart and startAutoFlip each create a fresh
	 * one.
	 */
	private ScheduledExecutorService scheduler;
	/**
	 * Created in onCreate with no Looper argument, so it is bound to the main thread; the
	 * scheduler thread sends messages here and never touches views itself.
	 */
	Handler flipHandler;

	private TextView dayNumText, dayMoneyText, monthNumText, monthMoneyText;
	TextView visitCountText;

	/**
	 * X coordinates of the latest down and up events, recorded in dispatchTouchEvent before any
	 * child view sees them.
	 */
	private float touchDownX = 0, touchUpX = 0;
	/**
	 * True only when the last up event ended less than 40 pixels horizontally from its down event;
	 * the stats click listeners and onFling read it to tell a tap from a swipe.
	 */
	private boolean canClick = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crm);
		initViews();
		flipHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what 0 is handled. FlipTask sends it, and any other code is ignored.
				switch (msg.what) {
				case 0:
					// Uses the same left animations and dot toggling as a right-to-left fling, so
					// an automatic flip looks like a swipe.
					viewFlipper.setInAnimation(leftInAnimation);
					viewFlipper.setOutAnimation(leftOutAnimation);
					viewFlipper.showNext();
					if (pageIndex == 0) {
						firstDot.setImageDrawable(getResources().getDrawable(
								R.drawable.dotchecked));
						secondDot.setImageDrawable(getResources().getDrawable(
								R.drawable.dotdefault));
						pageIndex = 1;
					} else {
						firstDot.setImageDrawable(getResources().getDrawable(
								R.drawable.dotdefault));
						secondDot.setImageDrawable(getResources().getDrawable(
								R.drawable.dotchecked));
						pageIndex = 0;
					}
					break;
				}
			}
		};
		// Must come after initViews, because it reads the layouts that are looked up there.
		updateMenuVisibility();
	}

	private void initViews() {
		firstDot = (ImageView) findViewById(R.id.image1);
		secondDot = (ImageView) findViewById(R.id.image2);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		// The activity is the listener, so onFling below receives flings detected from the events
		// that dispatchTouchEvent passes in.
		gestureDetector = new GestureDetector(this);
		// Inflated with no parent and then added to the flipper. Their text views are therefore
		// found through each inflated view rather than through the activity.
		View topDay = getLayoutInflater().inflate(
				R.layout.client_top_day_view, null);
		View topMonth = getLayoutInflater().inflate(
				R.layout.client_top_month_view, null);
		dayNumText = (TextView) topDay.findViewById(R.id.day_num);
		dayMoneyText = (TextView) topDay.findViewById(R.id.day_money);
		monthNumText = (TextView) topMonth.findViewById(R.id.month_num);
		monthMoneyText = (TextView) topMonth.findViewById(R.id.month_money);
		// Badge for the visit-plan count. Its text is also passed on when the visit screen opens.
		visitCountText = (TextView) findViewById(R.id.client_top_tv2_chatmark2);
		// 菜单
		customSourceLayout = (RelativeLayout) findViewById(R.id.ll_custom_source);
		myCustomLayout = (RelativeLayout) findViewById(R.id.ll_mycustom);
		myContactLayout = (RelativeLayout) findViewById(R.id.ll_mycontact);
		opportunityLayout = (RelativeLayout) findViewById(R.id.ll_opportunity);
		myOrderLayout = (RelativeLayout) findViewById(R.id.ll_myorder);
		myHuikuanLayout = (RelativeLayout) findViewById(R.id.ll_myhuikuan);
		myCheckLayout = (RelativeLayout) findViewById(R.id.ll_mycheck);
		myVisitLayout = (RelativeLayout) findViewById(R.id.ll_myvisit);
		productLayout = (RelativeLayout) findViewById(R.id.ll_product);
		oceanLayout = (RelativeLayout) findViewById(R.id.layout_ocean);
		financeLayout = (RelativeLayout) findViewById(R.id.ll_finance);
		//菜单分割线
		customSourceLine = findViewById(R.id.ll_custom_source_ling);
		myCustomLine = findViewById(R.id.ll_mycustom_line);
		myContactLine = findViewById(R.id.ll_mycontact_line);
		opportunityLine = findViewById(R.id.ll_opportunity_line);
		myOrderLine = findViewById(R.id.ll_myorder_line);
		myHuikuanLine = findViewById(R.id.ll_myhuikuan_line);
		myCheckLine = findViewById(R.id.ll_mycheck_line);
		myVisitLine = findViewById(R.id.ll_myvisit_line);
		oceanLine = findViewById(R.id.ll_ocean_line);
		financeLine = findViewById(R.id.ll_finance_line);
		// The activity is the click listener, and onClick routes the main_setting id to the
		// settings screen.
		findViewById(R.id.main_setting).setOnClickListener(this);
		customLinkmanLayout = (LinearLayout) findViewById(R.id.custom_linkman);
		oppOrderHuikuanLayout = (LinearLayout) findViewById(R.id.opp_order_huikuan);
		myCheckVisitLayout = (LinearLayout) findViewById(R.id.mycheck_myvisit);
		roundNumAnimation = AnimationUtils.loadAnimation(this, R.anim.round_num_anim);

		// The order of addition sets the flipper's page order: day first, month second.
		viewFlipper.addView(topDay);
		viewFlipper.addView(topMonth);
		leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out);
		rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
		rightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.right_out);
		topDay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// A press that ended a swipe of 40 pixels or more leaves canClick false, so
				// sliding the stats does not also open the screen.
				if (canClick == false) {
					return;
				}
				Context c = context;
				// The page and load keys are reset to 0 before the screen opens, so its list loads. The
				// "time" extra selects the day or month figures.
				AppPrefs.saveLongValue(c,AppConstants.todayOrderPageKey, 0);
				AppPrefs.saveLongValue(c,AppConstants.HUIKUAN_CHECK_KEY, 0);
				Intent todayIntent = new Intent(c, TodayOrderHuikuanActivity.class);
				todayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The only difference from the month listener below is this "time" value.
				todayIntent.putExtra("time", "day");
				startActivity(todayIntent);
			}
		});
		topMonth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (canClick == false) {
					return;
				}
				Context c = context;
				AppPrefs.saveLongValue(c,AppConstants.todayOrderPageKey, 0);
				AppPrefs.saveLongValue(c,AppConstants.HUIKUAN_CHECK_KEY, 0);
				Intent todayIntent = new Intent(c, TodayOrderHuikuanActivity.class);
				todayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				todayIntent.putExtra("time", "month");
				startActivity(todayIntent);
			}
		});

	}

	/**
	 * Each entry is shown only when both its per-user setting in AppPrefs and its menu switch in
	 * MenuControlDao are on. The custom-source entry also needs isProfession, and finance also
	 * needs isCaiwu. The group checks at the end read the visibility set just above, so they must
	 * stay last. Example: if custom source, my customers and contacts are all gone, the
	 * customer/contact group is hidden too.
	 */
	private void updateMenuVisibility(){

        if (AppPrefs.isCustomSourceSetting(context, userId)
                && MenuControlDao.isMenuOpen(context, "crm_xiaokeminglu")
                && currentUser.isProfession()
                ){
			customSourceLayout.setVisibility(View.VISIBLE);
			customSourceLine.setVisibility(View.VISIBLE);
		}else{
			customSourceLayout.setVisibility(View.GONE);
			customSourceLine.setVisibility(View.GONE);
		}
		if (AppPrefs.isCustomSetting(context, userId)
				&& MenuControlDao.isMenuOpen(context, "crm_cust")) {
			myCustomLayout.setVisibility(View.VISIBLE);
			myCustomLine.setVisibility(View.VISIBLE);
		} else {
			myCustomLayout.setVisibility(View.GONE);
			myCustomLine.setVisibility(View.GONE);
		}
		if(AppPrefs.isLxrSetting(context, userId)
				&& MenuControlDao.isMenuOpen(context, "crm_contact")){
			myContactLine.setVisibility(View.VISIBLE);
			myContactLayout.setVisibility(View.VISIBLE);
		}else {
			myContactLine.setVisibility(View.GONE);
			myContactLayout.setVisibility(View.GONE);
		}
		if (AppPrefs.isSjglSetting(context, userId)
				&& MenuControlDao.isMenuOpen(context, "crm_chance")) {
			opportunityLine.setVisibility(View.VISIBLE);
			opportunityLayout.setVisibility(View.VISIBLE);
		} else {
			opportunityLine.setVisibility(View.GONE);
			opportunityLayout.setVisibility(View.GONE);
		}
		if (AppPrefs.isMyOrderSetting(context, userId)
				&& MenuControlDao.isMenuOpen(context, "crm_order")) {
			myOrderLayout.setVisibility(View.VISIBLE);
			myOrderLine.setVisibility(View.VISIBLE);
		} else {
			myOrderLayout.setVisibility(View.GONE);
			myOrderLine.setVisibility(View.GONE);
		}
		if (AppPrefs.isHuikuanSetting(context, userId)
				&& MenuControlDao.isMenuOpen(context, "crm_proceed")) {
			myHuikuanLayout.setVisibility(View.VISIBLE);
			myHuikuanLine.setVisibility(View.VISIBLE);
		} else {
			myHuikuanLayout.setVisibility(View.GONE);
			myHuikuanLine.setVisibility(View.GONE);
		}
		if (AppPrefs.isCustSeaSetting(context, userId)
				&& MenuControlDao.isMenuOpen(context, "crm_custsea")) {
			oceanLayout.setVisibility(View.VISIBLE);
			oceanLine.setVisibility(View.VISIBLE);
		} else {
			oceanLayout.setVisibility(View.GONE);
			oceanLine.setVisibility(View.GONE);
		}
		if(AppPrefs.isMyCheckSetting(context, userId)
				&& MenuControlDao.isMenuOpen(context, "crm_promote")){
			myCheckLayout.setVisibility(View.VISIBLE);
			myCheckLine.setVisibility(View.VISIBLE);
		}else {
			myCheckLayout.setVisibility(View.GONE);
			myCheckLine.setVisibility(View.GONE);
		}
		if (AppPrefs.isBfglSetting(context, userId)
				&& MenuControlDao.isMenuOpen(context, "crm_visit")) {
			myVisitLayout.setVisibility(View.VISIBLE);
			myVisitLine.setVisibility(View.VISIBLE);
		} else {
			myVisitLayout.setVisibility(View.GONE);
			myVisitLine.setVisibility(View.GONE);
		}
		// Product has no divider and belongs to none of the three group checks below, so hiding it
		// never collapses a group.
		if (AppPrefs.isProductSetting(context, userId)
				&& MenuControlDao.isMenuOpen(context, "crm_product")) {
			productLayout.setVisibility(View.VISIBLE);
		} else {
			productLayout.setVisibility(View.GONE);
		}

		if (AppPrefs.isFinanceSetting(context, userId)
				&& MenuControlDao.isMenuOpen(context, "crm_caiwu")
				&& currentUser.isCaiwu()) {
			financeLayout.setVisibility(View.VISIBLE);
			financeLine.setVisibility(View.VISIBLE);
		} else {
			financeLayout.setVisibility(View.GONE);
			financeLine.setVisibility(View.GONE);
		}
		//客户联系人模块
		if(customSourceLayout.getVisibility()==View.GONE
				&& myCustomLayout.getVisibility()==View.GONE
				&& myContactLayout.getVisibility()==View.GONE){
			customLinkmanLayout.setVisibility(View.GONE);
		}else{
			customLinkmanLayout.setVisibility(View.VISIBLE);
		}
		//机会订单回款模块
		if (opportunityLayout.getVisibility() == View.GONE
				&& myOrderLayout.getVisibility() == View.GONE
				&& myHuikuanLayout.getVisibility() == View.GONE) {
			oppOrderHuikuanLayout.setVisibility(View.GONE);
		} else {
			oppOrderHuikuanLayout.setVisibility(View.VISIBLE);
		}
		// This group covers the check, visit and customer-sea entries.
		if(myCheckLayout.getVisibility()==View.GONE
				&& myVisitLayout.getVisibility()==View.GONE
				&& oceanLayout.getVisibility() == View.GONE){
			myCheckVisitLayout.setVisibility(View.GONE);
		}else{
			myCheckVisitLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs on every return to the screen, so both the figures and the menu reflect changes made
	 * elsewhere, such as in settings.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// When the network check fails, the figures come from the cache written by the last
		// successful LoadStatsTask.
		if (NetworkUtil.getInstance().checkNetworkOrToast(context)){
			new LoadStatsTask().execute();
		}else{
			showCachedStats();
		}
		BroadcastUtils.sendBroadcast(this, "com.zenmeza.cn.connection.RECEIVED", null);
		updateMenuVisibility();
	}

	/**
	 * Reads the strings that LoadStatsTask cached. Each key defaults to "0", so before the first
	 * successful load every figure shows zero and the badge is hidden.
	 */
	private void showCachedStats (){
		SharedPreferences configPreferances =  AppPrefs.getConfigPrefs(this);
		String todayOrderCount = configPreferances.getString(AppPrefs.todayOrderKey(this), "0");
		String todaySumCount = configPreferances.getString(AppPrefs.todayPerformanceKey(this), "0");
		//拿订单月成交数量
		String monthOrderCount = configPreferances.getString(AppPrefs.monthOrderKey(this), "0");
		//拿订单月业绩总金额
		String monthOrderSum = configPreferances.getString(AppPrefs.monthPerformanceKey(this), "0");
		//拿访问计划数
		String numStr = configPreferances.getString(AppPrefs.callPlanKey(this), "0");

		// Counts are formatted with formatCurrency, the same as the money amounts.
		double todayOrdernum = Double.parseDouble(todayOrderCount);
		double todayOrderSum = Double.parseDouble(todaySumCount);
		dayNumText.setText(NumberFormatUtils.formatCurrency(todayOrdernum));
		dayMoneyText.setText(NumberFormatUtils.formatCurrency(todayOrderSum));
		double monthOrdernum = Double.parseDouble(monthOrderCount);
		double monthOrderSumPrice = Double.parseDouble(monthOrderSum);
		monthNumText.setText(NumberFormatUtils.formatCurrency(monthOrdernum));
		monthMoneyText.setText(NumberFormatUtils.formatCurrency(monthOrderSumPrice));
		// Badge rule, for example: "0" hides it, "7" shows 7, and "150" falls outside 1–99 and
		// shows "99+".
		if(numStr != null && !numStr.equals("") && Integer.parseInt(numStr) != 0 ) {
			//如果有访问计划
			if(Integer.parseInt(numStr) > 0 && Integer.parseInt(numStr) < 100) { //1到99之间的整数
				visitCountText.setText(numStr);
			} else{
				visitCountText.setText("99+");
			}
			visitCountText.setVisibility(View.VISIBLE);
		} else {
			visitCountText.setVisibility(View.GONE);
		}

	}

	/**
	 * Each branch opens one screen and returns; ids that match no branch do nothing.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_mycustom) {
			startActivity(new Intent(context, MyCustomActivity.class));
			return;
		}
		if (id == R.id.ll_custom_source) {
			CustomSourceListActivity.start(context);
		return;
		}
		if (id == R.id.ll_mycontact) {
			startActivity(new Intent(context, ContactManageActivity.class));
			return;
		}
		if (id == R.id.ll_opportunity) {
			// Writes 1 to this page key in AppPrefs before the screen starts.
			AppPrefs.saveLongValue(context,AppConstants.businessPageKey,1);
			startActivity(new Intent(context, BusinessManagementActivity.class));
			return;
		}
		if (id == R.id.ll_myvisit) {// 访问计划
			Intent plan = new Intent(context, VisitPlanManageActivity.class);
			// Passes the badge text as it stands, which can be "99+" or a value left over while
			// the badge is hidden.
			plan.putExtra("visitplancount", visitCountText.getText().toString());
			startActivity(plan);
			return;
		}

		// Both the order entry and the tv_myorder view lead to the same screen.
		if (id == R.id.ll_myorder || id == R.id.tv_myorder) {
			AppPrefs.saveLongValue(context,AppConstants.orderPageKey,1);
			AppPrefs.saveLongValue(context,AppConstants.orderSubPageKey,1);
			startActivity(new Intent(context, com.zenmeza.cn.activity.order.MyOrderReleseMainActivity.class));
			return;
		}
		if (id == R.id.ll_product) {
			startActivity(new Intent(context, ProductCatalogueActivity.class));
			return;
		}
		if (id == R.id.ll_mycheck) {
			// The check and payment entries write the same two manager page keys to 1 and both tag
			// their intent with "CRM".
			AppPrefs.saveLongValue(context,AppConstants.managerPageKey,1);
			AppPrefs.saveLongValue(context,AppConstants.managerSubPageKey,1);
			Intent promote = new Intent(context, SalesManagerActivity.class);
			promote.putExtra("result_name", "CRM");
			startActivity(promote);
			return;
		}
		if (id == R.id.ll_myhuikuan) {// 回款管理/我的回款
			AppPrefs.saveLongValue(context,AppConstants.managerPageKey,1);
			AppPrefs.saveLongValue(context,AppConstants.managerSubPageKey,1);
			Intent huikuan = new Intent(context, HuikuanManagerActivity.class);
			huikuan.putExtra("result_name", "CRM");
			startActivity(huikuan);
			return;
		}
		if (id == R.id.main_setting) {
			startActivity(new Intent(context, CRMSettingActivity.class));
			return;
		}
		if(id == R.id.layout_ocean){ //客户公海
            startActivity(new Intent(context, CustomSeaActivity.class));
			return;
        }
		if (id == R.id.ll_finance) {//财务管理
			startActivity(new Intent(context, FinancialManagementActivity.class));
			return;
		}

	}

	/**
	 * The first flip comes one second after the screen starts and then every five seconds. A new
	 * executor is created here because onStop shuts the previous one down.
	 */
	@Override
	public void onStart() {
		scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.scheduleAtFixedRate(new FlipTask(), 1, 5, TimeUnit.SECONDS);
		super.onStart();
	}

	public void onStop() {
		// shutdown() stops the repeating flip task. A message already queued on flipHandler may
		// still be delivered after this.
		scheduler.shutdown();
		super.onStop();
	}

	/**
	 * Restarts the timer after a manual swipe. The initial delay of five seconds keeps an
	 * automatic flip from following the swipe at once.
	 */
	private void startAutoFlip() {
		scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.scheduleAtFixedRate(new FlipTask(), 5, 5, TimeUnit.SECONDS);
	}

	private void stopAutoFlip() {
		// shutdownNow also cancels the pending flip. onFling always calls startAutoFlip right
		// after this, which sets the field again.
		scheduler.shutdownNow();
		scheduler = null;
	}

	/**
	 * Called from the scheduler thread. Message.obtain targets flipHandler, so the flip runs on
	 * the main thread.
	 */
	public void sendHandlerMessage(int what) {
		// This guards against a message being posted before flipHandler is assigned in onCreate.
		if (flipHandler != null) {
			Message msg = Message.obtain(flipHandler, what);
			flipHandler.sendMessage(msg);
		}
	}

	private class FlipTask implements Runnable {
		public void run() {
			sendHandlerMessage(0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Sees every touch before the child views. Example: a down at x=200 and an up at x=170
		// differ by 30, under 40, so canClick becomes true and the day view's listener opens the
		// stats screen. An up at x=150 differs by 50, so canClick stays false and the tap is
		// ignored.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			canClick = false;
			touchUpX = event.getX();
			if (touchDownX - touchUpX >= 40 || touchDownX - touchUpX <= -40) {
				canClick = false;
			} else {
				canClick = true;
			}
			break;
		}
		// The detector is fed here, and normal dispatch then continues, so child views still get
		// their clicks.
		gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Touches that no child consumed reach the detector as well.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {

		return false;
	}

	/**
	 * Flips only when the fling starts inside a band running from 80 pixels below the flipper's
	 * top to 80 pixels below its bottom. Example: a drag from x=300 to x=150 is 150, at least 120,
	 * so the next page slides in from the right. From x=300 to x=450 is -150, so the previous page
	 * comes back. A drag of 40 to 119 pixels either way flips nothing and returns false.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (viewFlipper.getTop() + 80 < e1.getY()
				&& e1.getY() < viewFlipper.getBottom() + 80) {
			// dispatchTouchEvent updates canClick on the up event before passing it to the
			// detector, so a short drag counted as a tap never flips.
			if (canClick) {
				return false;
			}
			if (e1.getX() - e2.getX() >= 120) {// 从右向左
				stopAutoFlip();
				viewFlipper.setInAnimation(leftInAnimation);
				viewFlipper.setOutAnimation(leftOutAnimation);
				viewFlipper.showNext();
				if (pageIndex == 0) {
					firstDot.setImageDrawable(getResources().getDrawable(
							R.drawable.dotchecked));
					secondDot.setImageDrawable(getResources().getDrawable(
							R.drawable.dotdefault));
					pageIndex = 1;
				} else {
					firstDot.setImageDrawable(getResources().getDrawable(
							R.drawable.dotdefault));
					secondDot.setImageDrawable(getResources().getDrawable(
							R.drawable.dotchecked));
					pageIndex = 0;
				}
				startAutoFlip();
				return true;
			} else if (e1.getX() - e2.getX() < -120) {
				stopAutoFlip();
				viewFlipper.setInAnimation(rightInAnimation);
				viewFlipper.setOutAnimation(rightOutAnimation);
				viewFlipper.showPrevious();
				// With only two pages, showPrevious also lands on the other page, so the dots
				// toggle exactly as for showNext.
				if (pageIndex == 0) {
					firstDot.setImageDrawable(getResources().getDrawable(
							R.drawable.dotchecked));
					secondDot.setImageDrawable(getResources().getDrawable(
							R.drawable.dotdefault));
					pageIndex = 1;
				} else {
					firstDot.setImageDrawable(getResources().getDrawable(
							R.drawable.dotdefault));
					secondDot.setImageDrawable(getResources().getDrawable(
							R.drawable.dotchecked));
					pageIndex = 0;
				}
				startAutoFlip();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	/**
	 * Posts the user id to the CRM search URL on a background thread and returns the raw response.
	 * The result is null if the request throws, and it is then handled on the main thread in
	 * onPostExecute.
	 */
	class LoadStatsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
            String result = null;
            try {
                result = ApiClient.postRequest(ApiUrls.customerManageSearchCrm, params);
            } catch (Exception e) {
				e.printStackTrace();
			}
            
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
        	// Parses only when handleResponseCode accepts the response. Every key is read before
        	// any view or cache is touched, so a response missing one of them, or with a
        	// non-numeric value, throws into the catch and leaves the screen and cache unchanged.
        	if(SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                	
                	JSONObject jsonObject = new JSONObject(result);
                	String todayOrderCount = jsonObject.getString("todayOrderCount");//今日成交数量
                	String todayOrderSum = jsonObject.getString("todayOrderSum");//今日业绩总金额
                	String thisMonthOrderCount = jsonObject.getString("thisMonthOrderCount");//月成交数量
                	String thisMonthOrderSum = jsonObject.getString("thisMonthOrderSum");//月业绩总金额
                	String visitplanCount = jsonObject.getString("visitplanCount");//访问计划数
                	//工作总计划
                	int workCount = jsonObject.getInt("workCount");
                	// Publishes the work-plan total on the default EventBus as a string, tagged
                	// with 50.
                	EventBus.getDefault().post(new StageStatistic(50,workCount+""));

                	double todayOrdernum = Double.parseDouble(todayOrderCount);
					double todayOrderSum2 = Double.parseDouble(todayOrderSum);
					dayNumText.setText(NumberFormatUtils.formatCurrency(todayOrdernum));
					dayMoneyText.setText(NumberFormatUtils.formatCurrency(todayOrderSum2));
					double monthOrdernum = Double.parseDouble(thisMonthOrderCount);
					double monthOrderSum = Double.parseDouble(thisMonthOrderSum);
					monthNumText.setText(NumberFormatUtils.formatCurrency(monthOrdernum));
					monthMoneyText.setText(NumberFormatUtils.formatCurrency(monthOrderSum));

					//缓存到crm模块
					AppPrefs.saveConfigString(context, AppPrefs.todayOrderKey(context), todayOrderCount);
					AppPrefs.saveConfigString(context, AppPrefs.todayPerformanceKey(context), todayOrderSum);
					//拿订单月成交数量
					AppPrefs.saveConfigString(context,AppPrefs.monthOrderKey(context),thisMonthOrderCount);
					//拿订单月业绩总金额
					AppPrefs.saveConfigString(context,AppPrefs.monthPerformanceKey(context),thisMonthOrderSum);


					//有访问计划数才显示
					if(!StringUtil.isEmpty(visitplanCount)){
                		//缓存访问计划数量
                		AppPrefs.saveConfigString(context,AppPrefs.callPlanKey(context),visitplanCount);
						if(Integer.parseInt(visitplanCount) != 0) {
							visitCountText.setVisibility(View.VISIBLE);
							if(Integer.parseInt(visitplanCount) > 99) {
								visitCountText.setText("99+");
							} else{
								visitCountText.setText(visitplanCount);
							}
						} else{
                            visitCountText.setVisibility(View.GONE);
						}
					} else{
						visitCountText.setVisibility(View.GONE);
					}

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

}
