/*
 * Shows attendance sign-in history in one of two modes. By default it lists one user's records for
 * a chosen day in a plain list; when the flag extra is "1" it shows subordinates' records in a
 * paged pull-to-refresh list. initViews wires the views, builds a date popup that holds a
 * ViewFlipper of three month grids, and starts the first load. Swiping in the popup changes month
 * and calls loadMonthData, whose reply calendarHandler handles on the main thread; tapping a day
 * runs HistoryLoadTask or PagedRecordsTask for that day. The tasks share historySigns, pagedSigns,
 * selectedDateStr and the paging flags with the activity.
 */
package com.zenmeza.cn.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.visit.MyPlanActivity;
import com.zenmeza.cn.adapter.AttendSignAdapter;
import com.zenmeza.cn.adapter.AttendSignAdapter2;
import com.zenmeza.cn.adapter.CalendarAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Attendsign;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.TwoDigitFormat;
import com.zenmeza.cn.widget.SevenColumnGridView;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAttendsignList extends BaseActivity implements View.OnTouchListener {

    /**
     * 周一
     */
	private String mondayStr ;
	/**
	 * 周二
	 */
	private String tuesdayStr;
	/**
	 * 周三
	 */
	private String wednesdayStr; 
	/**
	 * 周四
	 */
	private String thursdayStr;
	/**
	 * 周五
	 */
	private String fridayStr; 
	/**
	 * 周六
	 */
	private String saturdayStr;
	/**
	 * 周日
	 */
	private String sundayStr; 
	
	/**
	 * Set to the device's today through DateUtils.getToday whenever a what-2 message arrives.
	 * Because it is static, every instance of this class shares it. updateWeekDates compares it
	 * with serverDateStr.
	 */
	public static String  serverDate = null;
	/**
	 * 加载框
	 */
	LoadingDialog loadingDialog;
	/**
	 * 时间选择视图
	 */
	View timePickerView;
	/**
	 * 时间格式化对象
	 */
	SimpleDateFormat dateFormat;
	/**
	 * 标题文本视图
	 */
	private TextView  titleView;
	/**
	 * 日期文本视图
	 */
	private TextView  dateTextView;
	/**
	 * 选择日期
	 */
	private TextView selectDateView;
	/**
	 * 考勤列表适配器
	 */
	AttendSignAdapter  attendsignAdapter ;
	/**
	 * 列表对象
	 */
	private ListView historyListView;
	/**
	 * Inner ListView of mPullRefreshListView. Only setupPullRefresh assigns it, so it stays null
	 * unless the flag extra is "1".
	 */
	ListView refreshListView;
	/**
	 *  考勤历史记录
	 */
	private List<Attendsign> historySigns;
	/**
	 下拉刷新组件
	 */
	@Bind(R.id.listview)
	PullToRefreshListView mPullRefreshListView;
	/**
	 * Records loaded page by page for the subordinate view. It is created in setupPullRefresh and
	 * is null otherwise, which is why onClick checks it for null before reading its size.
	 */
	private List<Attendsign> pagedSigns;
	/**
	 * 空视图对象
	 */
	@Bind(R.id.tv_error)
	TextView tvError;
	/**
	 *用户名
	 */
	private String userName; 
	/**
	 * 用户编号
	 */
	private String historyUserId;
	/**
	 * 入口标记
	 */
	private String entryFlag;
	/**
	 * 考勤历史记录适配器
	 */
	private AttendSignAdapter2 historyAdapter = null;
	/**
	 * 切換視圖
	 */
	ImageView changeMapView;
	/**
	 * 時間選項文本視圖
	 */
	TextView timeCancelView = null ;
	/**
	 * 時間確定文本視圖
	 */
	TextView timeSureView = null ;
	
	/**
	 * Date used for queries when no day has been picked. toYearMonth cuts it at its last dash when
	 * the date label is empty.
	 */
	String todayDate = null;
	
	/**
	 * 泡泡窗口
	 */
	private PopupWindow datePopup = null;
	
	/**
	 * 確定點擊
	 */
	private Button okButton = null;
	
	/**
	 * Root of the date popup. Its bodylayout child holds the calendar that createCalendarView
	 * builds.
	 */
	private View popupView = null;
    
	/**
	 * 手势识别
	 */
	GestureDetector gestureDetector = null;
	
	/**
	 * 显示日歷//包含上月  本月 下月
	 */
	private Calendar displayCalendar = Calendar.getInstance();
	/**
	 * 被选择的日期
	 */
	private Calendar selectedCalendar = Calendar.getInstance();
	
	/**
	 * getDisplayCalendar resets it to the current time. resetToToday copies its instant into both
	 * the selected and the displayed calendars.
	 */
	private Calendar todayCalendar = Calendar.getInstance();
	
	/**
	 * Set in the what-4 branch of calendarHandler from a fixed parsed date, then handed to all
	 * three month adapters as their marked date.
	 */
	private Calendar baseCalendar = Calendar.getInstance();
	
	/**
	 * Copy of selectedDateStr, refreshed after each month swipe.
	 */
	public String selectedDate = null;
	
	/**
	 * Static; holds the last date passed to updateWeekDates, formatted as yyyy-MM-dd.
	 */
	public static String currentWeekDate = "";

	/**
	 * Shows the displayed month as year and month. addMonthHeader creates it, so addMonthHeader
	 * must run before initCalendarState and buildCalendarGrids write its text.
	 */
	private Button monthTitleButton = null;
	/**
	 * 当前月份
	 */
	private int currentMonth = 0;
	
	/**
	 * Year that goes with currentMonth (0 to 11). The month steps move it up or down by one when
	 * the month wraps.
	 */
	private int currentYear = 0;

	/**
	 * 第一天选择日期；； （2-周一   3-周二  4：周三 ）以此类推
	 */
	private int firstDayOfWeek = 2;
	
	/**
	 * Picked day, or the 1st of the month after a swipe, built from year, month and day joined by
	 * dashes through TwoDigitFormat. It is null until one of those happens, and the loads then
	 * fall back to todayDate.
	 */
	private String  selectedDateStr = null;
	/**
	 * Server date as yyyy-MM-dd from the last what-2 message; null before any such message
	 * arrives.
	 */
	private String serverDateStr  = null;

	/**
	 * 星期中文文本
	 */
	public static String[] weekdayNames = new String[] { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * 查询模式
	 */
	private String queryMode = "1";
	
    /**
     * 下拉刷新标记
     */
    private boolean isRefresh = true;
    /**
     * 上拉加载标记
     */
    private boolean hasMoreData = true;
    /**
     * 每页显示的记录数
     */
    private final int pageSize = 10;
	/**
     * 初始化控件
     * 
     * @param savedInstanceState
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_attendsign_history_list);
		initBackButton();
		// Binding must come before initViews, because setupPullRefresh and both tasks use tvError
		// and mPullRefreshListView.
		ButterKnife.bind(this);
		dateFormat = new  SimpleDateFormat("yyyy年MM月dd日");
		// The list must exist before initViews, which builds AttendSignAdapter2 over this same
		// list object.
		historySigns  = new ArrayList<Attendsign>();
		initViews();
	}


	/**
	 * 初始化控件
	 */
	public void initViews(){
		
		Date nowDate = Calendar.getInstance().getTime();
		
		todayDate = DateUtils.getToday();
		String todayWeekName = formatWeekdayName(nowDate);
		
		userName = getIntent().getStringExtra("userName");
		entryFlag = getIntent().getStringExtra("flag");
		titleView = (TextView) findViewById(R.id.title);
		timePickerView = LayoutInflater.from(this).inflate(R.layout.item_odertimehanlder, null);
		timeCancelView =  (TextView) timePickerView.findViewById(R.id.time_cancle);
		timeSureView = (TextView) timePickerView.findViewById(R.id.time_sure);
		changeMapView  = (ImageView) findViewById(R.id.history_attendsign_changeMap);
		dateTextView = (TextView) findViewById(R.id.history_attendsign_date);
		selectDateView  = (TextView) findViewById(R.id.history_attendsign_select_date);
		historyListView = (ListView) findViewById(R.id.attendsign_history_list);
		// The adapter holds historySigns itself, so HistoryLoadTask's clear and refill act on the
		// list this adapter was given.
		historyAdapter = new AttendSignAdapter2(this,historySigns,userId);
        historyListView.setAdapter(historyAdapter);
        
		// Month and day come from a calendar in GMT+8, while the weekday name above comes from the
		// device's default time zone.
		int[] cuntimes = getCurrentMonthDay();
		int month  = cuntimes[0];
		int day = cuntimes[1];
		dateTextView.setText(month+"月"+day+"日  "+todayWeekName);
		
		// The activity handles both clicks in onClick and tells them apart by view id.
		changeMapView.setOnClickListener(this);
		
		selectDateView.setOnClickListener(this);
		
		// A non-empty userId extra shows another user's history. Otherwise the signed-in user's id
		// is used, and historyUserId stays null if there is no current user.
		if (!StringUtil.isEmpty(getIntent().getStringExtra("userId"))) {
			historyUserId = getIntent().getStringExtra("userId");
			setTitleText(userName + "的历史记录");
		} else {
			if (currentUser != null) {
				historyUserId = currentUser.getUserId();
			}
			setTitleText("历史记录");
		}

		/********************* 选择日期   *****************************/
		popupView = LayoutInflater.from(this).inflate(R.layout.pop_date, null);
		okButton = (Button) popupView.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
		// okButton is wired to onClick but hidden, so a date is chosen by tapping a day cell in
		// the popup.
		okButton.setVisibility(View.GONE);   //隐藏确定按钮
		bodyLayout = (RelativeLayout) popupView.findViewById(R.id.bodylayout);
		// Builds the calendar with empty query data. This also creates monthTitleButton, which
		// initCalendarState writes to next.
		bodyLayout.addView(createCalendarView(""));
		
		initCalendarState();
		
		// All four slide animations share animationListener, whose onAnimationEnd rebuilds the
		// month grids once each swipe finishes.
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		
		slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
		
		slideLeftIn.setAnimationListener(animationListener);
		
		slideLeftOut.setAnimationListener(animationListener);
		
		slideRightIn.setAnimationListener(animationListener);
		
		slideRightOut.setAnimationListener(animationListener);

		// onTouch feeds grid touches to this detector, which turns flings into month changes and
		// taps into day choices.
		gestureDetector = new GestureDetector(this, new DateGestureListener());

		// Flag "1" switches to the paged subordinate list, which fetches its first page through
		// doPullRefreshing. Any other flag loads historyUserId's records for today straight away,
		// but only when the network is available.
		if ("1".equals(entryFlag)) {
			setTitleText("下属所有签到");
			setupPullRefresh();
		} else {
			if (isNetworkAvailable()) 
				
				new HistoryLoadTask().execute(new String[] {historyUserId,todayDate });
		}
		// The popup is created after popupView holds the calendar; passing true makes it
		// focusable, so it can take touch and key events.
		datePopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
	}

	/**
	 * Replaces the plain list with the pull-to-refresh list. Pulling down reloads page 1 and
	 * scrolling to the end loads the next page; both query selectedDateStr, or todayDate when that
	 * is empty.
	 */
	private void setupPullRefresh() {
		pagedSigns = new ArrayList<Attendsign>();
		mPullRefreshListView.setVisibility(View.VISIBLE);
		historyListView.setVisibility(View.GONE);
		mPullRefreshListView.setPullRefreshEnabled(true);
		mPullRefreshListView.setPullLoadEnabled(false);
		mPullRefreshListView.setScrollLoadEnabled(true);
		refreshListView = mPullRefreshListView.getRefreshableView();
		refreshListView.setVisibility(View.VISIBLE);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down starts over: fetchPage will ask for page 1, and scroll loading is
				// enabled again.
				isRefresh = true;
				hasMoreData = true;
				if (isNetworkAvailable()) {
					if (StringUtil.isNotEmpty(selectedDateStr)) {
						new PagedRecordsTask().execute(new String[] { selectedDateStr });
					} else {
						new PagedRecordsTask().execute(new String[] { todayDate });
					}
				} else {
					// When offline, both indicators are closed and the list is replaced by tvError
					// showing the network error text.
					mPullRefreshListView.onPullDownRefreshComplete();
					mPullRefreshListView.onPullUpRefreshComplete();
					mPullRefreshListView.setVisibility(View.GONE);
					tvError.setVisibility(View.VISIBLE);
					tvError.setText(R.string.net_error);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With isRefresh false, fetchPage works out the page number from
				// pagedSigns.size(); hasMoreData is left unchanged.
				isRefresh = false;
				if (isNetworkAvailable()) {
					if (StringUtil.isNotEmpty(selectedDateStr)) {
						new PagedRecordsTask().execute(new String[] { selectedDateStr });
					} else {
						new PagedRecordsTask().execute(new String[] { todayDate });
					}
				}else {
					mPullRefreshListView.onPullDownRefreshComplete();
					mPullRefreshListView.onPullUpRefreshComplete();
				}
			}
		});
		// Starts the first pull-down load through the listener set above.
		mPullRefreshListView.doPullRefreshing(true, 500L);
	}

	@Override
	public void dismissProgressDialog(){
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Sets the seven week fields to the Monday-to-Sunday week that contains date, each formatted
	 * as yyyy-MM-dd, by adding one day after Monday at each step. planCustomList is cleared first.
	 * An exception is swallowed, and any fields not yet reached keep their old values.
	 */
	public void computeWeekDates(Date date) {
		try {
			MyPlanActivity.planCustomList.clear();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			calendar.setFirstDayOfWeek(Calendar.MONDAY);//每周从周一开始
			calendar.setTime(date);
			// With Monday as the first day of the week, setting DAY_OF_WEEK to MONDAY stays inside
			// the same week. For a Thursday this goes back three days; for a Sunday it goes back
			// six days rather than forward one.
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			mondayStr = format.format(calendar.getTime());
			calendar.add(Calendar.DATE, 1);
			tuesdayStr = format.format(calendar.getTime());
			calendar.add(Calendar.DATE, 1);
			wednesdayStr =format.format(calendar.getTime()); 
			calendar.add(Calendar.DATE, 1);
			thursdayStr = format.format(calendar.getTime());
			calendar.add(Calendar.DATE, 1);
			fridayStr = format.format(calendar.getTime());
			calendar.add(Calendar.DATE, 1);
			saturdayStr = format.format(calendar.getTime());
			calendar.add(Calendar.DATE, 1);
			sundayStr = format.format(calendar.getTime());
		} catch (Exception e) {

		}

	}
	
	/**
	 * Always records currentWeekDate. The week fields are recomputed only when serverDate and
	 * serverDateStr compare equal; otherwise ll_week is shown with a time-mismatch toast. In
	 * calendarHandler this runs before serverDateStr is assigned, so it compares against the previous
	 * response's value, which is null the first time.
	 */
	public void updateWeekDates(Date date) {

		try {
			MyPlanActivity.planCustomList.clear();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			calendar.setFirstDayOfWeek(Calendar.MONDAY);//每周从周一开始
			calendar.setTime(date);
			currentWeekDate = format.format(calendar.getTime());
			if(DateUtils.compareDates(serverDate, serverDateStr) != 0){
				findViewById(R.id.ll_week).setVisibility(View.VISIBLE);
				ToastUtil.showShortToastNoGravity(context,"本地时间和服务器时间不一致,请更改您的本地时间");
			}else{
				// Each DAY_OF_WEEK set stays inside the Monday-first week of date, so Sunday lands
				// six days after Monday.
				calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				mondayStr = format.format(calendar.getTime());
				
				calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
				tuesdayStr = format.format(calendar.getTime());
				
				calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
				wednesdayStr =format.format(calendar.getTime()); 
				
				calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
				thursdayStr = format.format(calendar.getTime());
				
				calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
				fridayStr = format.format(calendar.getTime());
				
				calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
				saturdayStr = format.format(calendar.getTime());
				
				calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				sundayStr = format.format(calendar.getTime());
			}	
		} catch (Exception e) {

		}
	}

	/**
	 * Moves the displayed month back one, wrapping from month 0 to month 11 and year Y to Y-1. It
	 * then points selectedDateStr at the 1st of that month and requests the month's data.
	 */
	private void showPreviousMonth() {
		currentMonth--; 
		if (currentMonth == -1) { 
			currentMonth = 11;
			currentYear--; 
		}
		// DATE is set to 1 before MONTH so that a day beyond the new month's length cannot roll
		// the date into the following month.
		displayCalendar.set(Calendar.DATE, 1);
		displayCalendar.set(Calendar.MONTH, currentMonth);
		displayCalendar.set(Calendar.YEAR, currentYear);
		
		// The day part is always the 1st here, because DATE was just set to 1.
		selectedDateStr = displayCalendar.get(Calendar.YEAR)+ "-"+ TwoDigitFormat.formatTwoDigits(displayCalendar.getTime().getMonth() + 1)+"-"+TwoDigitFormat.formatTwoDigits(displayCalendar.getTime().getDate());
		selectDateView.setText(toYearMonth(selectedDateStr));
		// Year and month only, which is the form the month query takes.
		String dateStr =displayCalendar.get(Calendar.YEAR)+ "-"+ TwoDigitFormat.formatTwoDigits(displayCalendar.getTime().getMonth() + 1);
		selectedDate = selectedDateStr;

		// The reply comes back to calendarHandler as message what 4.
		loadMonthData(calendarHandler, dateStr);
	}

	/**
	 * Moves both calendars to today's instant. The grids pick this up the next time
	 * buildCalendarGrids reads displayCalendar.
	 */
	private void resetToToday() {
		selectedCalendar.setTimeInMillis(todayCalendar.getTimeInMillis());
		selectedCalendar.setFirstDayOfWeek(firstDayOfWeek);
		displayCalendar.setTimeInMillis(todayCalendar.getTimeInMillis());
		displayCalendar.setFirstDayOfWeek(firstDayOfWeek);
	}

	/**
	 * Mirror of showPreviousMonth: month 11 wraps to month 0 and the year goes up by one.
	 */
	private void showNextMonth() {
		currentMonth++; 
		if (currentMonth == 12) { 
			currentMonth = 0;
			currentYear++; 
		}
		displayCalendar.set(Calendar.DATE, 1);
		displayCalendar.set(Calendar.MONTH, currentMonth);
		displayCalendar.set(Calendar.YEAR, currentYear);
		selectedDateStr = displayCalendar.get(Calendar.YEAR)+ "-"+ TwoDigitFormat.formatTwoDigits(displayCalendar.getTime().getMonth() + 1)+"-"+TwoDigitFormat.formatTwoDigits(displayCalendar.getTime().getDate());
		selectDateView.setText(toYearMonth(selectedDateStr));
		String dateStr =displayCalendar.get(Calendar.YEAR)+ "-"+ TwoDigitFormat.formatTwoDigits(displayCalendar.getTime().getMonth() + 1);
		selectedDate = selectedDateStr;
		loadMonthData(calendarHandler, dateStr);

	}
	
	
	/**
	 * Drops everything from the last dash onward, so a yyyy-MM-dd string becomes yyyy-MM. Null or
	 * empty input gives null. A non-empty string with no dash throws
	 * StringIndexOutOfBoundsException, because lastIndexOf returns -1.
	 */
	private String toYearMonth(String  yyyyMMdd){
		if(yyyyMMdd != null && yyyyMMdd.length() > 0){
			yyyyMMdd = yyyyMMdd.substring(0, yyyyMMdd.lastIndexOf("-"));
			return yyyyMMdd;
		}else{
			return null;
		}
	}

	/**
	 * Builds three grids from copies of displayCalendar, so displayCalendar itself is not moved.
	 * The copies are for one month back, the same month and one month ahead, each with a
	 * CalendarAdapter given queryData. The flipper's children are then replaced in the order
	 * current, next, previous. With that order, showNext reaches the next month and showPrevious
	 * wraps round to the previous month.
	 */
	private void buildCalendarGrids(String queryData) {
		Calendar displayCalendar2 = Calendar.getInstance();
		Calendar displayCalendar3 = Calendar.getInstance();
		Calendar displayCalendar4 = Calendar.getInstance();

		displayCalendar2.setTime(displayCalendar.getTime());
		displayCalendar3.setTime(displayCalendar.getTime());
		displayCalendar4.setTime(displayCalendar.getTime());
		//上月
		prevMonthGrid = new SevenColumnGridView(context);
		displayCalendar2.add(Calendar.MONTH, -1);
		prevMonthAdapter = new CalendarAdapter(this, displayCalendar2,queryData);
		prevMonthGrid.setAdapter(prevMonthAdapter);
		// All three grids and the flipper share id 55, the id the divider's BELOW rule refers to.
		prevMonthGrid.setId(55);
		prevMonthGrid.setSelector(new ColorDrawable(0));

		//本月
		currentMonthGrid = new SevenColumnGridView(context);
		currentMonthAdapter = new CalendarAdapter(this, displayCalendar3,queryData);
		currentMonthGrid.setAdapter(currentMonthAdapter);
		currentMonthGrid.setId(55);
		currentMonthGrid.setSelector(new ColorDrawable(0));

		//下月
		nextMonthGrid = new SevenColumnGridView(context);
		displayCalendar4.add(Calendar.MONTH, 1);
		nextMonthAdapter = new CalendarAdapter(this, displayCalendar4,queryData);
		nextMonthGrid.setAdapter(nextMonthAdapter);
		nextMonthGrid.setId(55);
		nextMonthGrid.setSelector(new ColorDrawable(0));

		// Touches on any of the grids go to onTouch and from there to the gesture detector.
		currentMonthGrid.setOnTouchListener(this);
		prevMonthGrid.setOnTouchListener(this);
		nextMonthGrid.setOnTouchListener(this);
		
		if (viewFlipper.getChildCount() != 0) {
			viewFlipper.removeAllViews();
		}

		//本月、下月、上月依次加入
		viewFlipper.addView(currentMonthGrid);
		viewFlipper.addView(nextMonthGrid);
		viewFlipper.addView(prevMonthGrid);
		
		// The title uses the month index plus one, so index 0 prints as the first month.
		String dateStr =displayCalendar.get(Calendar.YEAR)+ "-"+ TwoDigitFormat.formatTwoDigits(displayCalendar.get(Calendar.MONTH) + 1);
		monthTitleButton.setText(dateStr);
	}	
	
	/**
	 * Records the displayed month and year, then moves displayCalendar back to the Monday on or
	 * before the 1st. The month and year are read before that shift, so they still name the right
	 * month when the shift crosses into the previous month. Example: a 1st on Thursday has
	 * DAY_OF_WEEK 5, so firstDay is 3 and the calendar moves back three days; a 1st on Sunday has
	 * DAY_OF_WEEK 1, which gives 6.
	 */
	private void initCalendarState() {
		displayCalendar.set(Calendar.DATE, 1);
		currentMonth = displayCalendar.get(Calendar.MONTH);
		currentYear = displayCalendar.get(Calendar.YEAR);

		String dateStr =displayCalendar.get(Calendar.YEAR)+ "-"+ TwoDigitFormat.formatTwoDigits(displayCalendar.get(Calendar.MONTH) + 1);
		monthTitleButton.setText(dateStr);

		int week = displayCalendar.get(Calendar.DAY_OF_WEEK);
		int firstDay = 0;
		if (week - 2 >= 0) {
			firstDay = week - 2;
		} else {
			firstDay = 6;
		}
		displayCalendar.add(Calendar.DAY_OF_WEEK, -firstDay);
  }

	private RelativeLayout rootLayout;
	
	private RelativeLayout bodyLayout;

	/**
	 * buildCalendarGrids replaces these on every call; the handler and the tap code reach the
	 * current grids only through these fields.
	 */
	private GridView prevMonthGrid;

	private GridView currentMonthGrid;

	private GridView nextMonthGrid;

	/**
	 * Adapters for the previous, current and next month. The tap code and the what-4 branch update
	 * all three, so whichever grid is showing reflects the change.
	 */
	private CalendarAdapter prevMonthAdapter;
	private CalendarAdapter currentMonthAdapter;
	private CalendarAdapter nextMonthAdapter;

	private View createCalendarView(String queryData) {
		
		// Each call replaces viewFlipper, the weekday row and all grid fields, and returns a new
		// root layout.
		viewFlipper = new ViewFlipper(context);
		viewFlipper.setId(55);
		
		rootLayout = new RelativeLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rootLayout.setLayoutParams(lp);
		rootLayout.setId(88);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		// The header gets id 77, the weekday row goes below it with id 66, the flipper goes below
		// the weekday row, and a divider one pixel high goes below id 55.
		LinearLayout monthHead = createLinearLayout(LinearLayout.HORIZONTAL);
		addMonthHeader(monthHead);

		RelativeLayout.LayoutParams le = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		le.topMargin=2;
		
		monthHead.setId(77);
		//将头部布局添到布局
		rootLayout.addView(monthHead, le);
		
		//获取当前日期
		displayCalendar = getDisplayCalendar();
		//初始化周
		initWeekdayGrid();
		
		LayoutParams s2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		s2.addRule(RelativeLayout.BELOW, 77);
		//添加周
		rootLayout.addView(weekdayGrid, s2);

		// buildCalendarGrids copies displayCalendar, which getDisplayCalendar has just reset from
		// selectedCalendar or the current time.
		buildCalendarGrids(queryData);
		
		LayoutParams s3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		s3.addRule(RelativeLayout.BELOW, 66);
		//添加日
		rootLayout.addView(viewFlipper, s3);
		
		LinearLayout xian = new LinearLayout(context);
		RelativeLayout.LayoutParams s4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		s4.addRule(RelativeLayout.BELOW, 55);
		xian.setBackgroundColor(getResources().getColor(R.color.color_999999));
	 
		rootLayout.addView(xian, s4);

		return rootLayout;
	}
	
	private LinearLayout createLinearLayout(int orientation) {
		LinearLayout titleLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = 2;
		titleLayout.setLayoutParams(lp);
		titleLayout.setOrientation(orientation);
		titleLayout.setGravity(Gravity.LEFT);
		return titleLayout;
	}
	
	private void initWeekdayGrid() {
		// A seven-column row of weekday labels starting with Sunday; its id 66 anchors the flipper
		// placed below it.
		weekdayGrid = createDayGrid();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		weekdayGrid.setLayoutParams(lp);
		weekdayGrid.setVerticalSpacing(0);
		weekdayGrid.setHorizontalSpacing(0);
		WeekdayAdapter weekdayAdapter = new WeekdayAdapter(this);
		weekdayGrid.setAdapter(weekdayAdapter);
		weekdayGrid.setId(66);
	}

	/**
	 * Seven columns with one-pixel gaps over a grey background, which shows through the gaps as
	 * grid lines.
	 */
	private GridView createDayGrid() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		GridView view = new GridView(context);
		view.setLayoutParams(lp);
		view.setSelector(new ColorDrawable(0));
		view.setNumColumns(7);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setVerticalSpacing(1);
		view.setHorizontalSpacing(1);
		view.setBackgroundColor(getResources().getColor(R.color.gray_666666));

		Display display = getWindowManager().getDefaultDisplay();
		// The left padding is half of what integer division by 7 leaves over. Example: a width of
		// 1080 gives a column of 154 and a remainder of 2, so the padding is 1.
		int columnWidth = display.getWidth() / 7;
		int left = (display.getWidth() - columnWidth * 7) / 2;
		view.setPadding(left, 0, 0, 0);
		return view;
	}

	private GridView weekdayGrid;
	private ViewFlipper viewFlipper;

	private void addMonthHeader(LinearLayout monthHead) {
		// Creates monthTitleButton; clicking it resets the selected and displayed calendars to
		// today.
		monthTitleButton = new Button(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		monthTitleButton.setLayoutParams(lp);
		monthTitleButton.setTextSize(16);
		monthTitleButton.setBackgroundResource(0);
		monthTitleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 resetToToday();
			}
		});

		monthHead.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * 初始化日期
	 */
	 private Calendar getDisplayCalendar() {
		// Refreshes todayCalendar, then sets displayCalendar to selectedCalendar's time, or to now
		// when selectedCalendar holds instant 0. It returns the same field object, not a copy.
		todayCalendar.setTimeInMillis(System.currentTimeMillis());
		todayCalendar.setFirstDayOfWeek(firstDayOfWeek);
	
		if (selectedCalendar.getTimeInMillis() == 0) {
			displayCalendar.setTimeInMillis(System.currentTimeMillis());
			displayCalendar.setFirstDayOfWeek(firstDayOfWeek);
		} else {
			displayCalendar.setTimeInMillis(selectedCalendar.getTimeInMillis());
			displayCalendar.setFirstDayOfWeek(firstDayOfWeek);
		}
		return displayCalendar;
	}

	/**
	 * 按月份查询考勤记录
	 * @param handler
	 * @param queryData
	 */
	private void loadMonthData(final Handler handler, final String queryData) {
		// Replies always go to calendarHandler with what = 4, whatever handler is passed. entryFlag "1"
		// queries subordinate dates for userId; any other value queries historyUserId. queryData is
		// "yyyy-MM". If the request throws, no message is sent, so nothing on this path dismisses
		// the dialog.
		loadingDialog = DialogManager.getInstance().showDialog(this);
        // The request runs on a new thread; only the Message returns to the main thread, so all
        // view work happens in calendarHandler.
        new Thread() {
            @Override
            public void run() {
                try {
                    Message message = calendarHandler.obtainMessage(4);
					String response = null;
					if("1".equals(entryFlag)){
						response = ApiRequests.queryChildAttendDates(userId, queryData);
					}else{
						response = ApiRequests.queryAttendDateList(historyUserId, queryData);
					}
					message.obj = response;
                    message.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }.start();
    }
	
	/**
	 * Created with no looper during construction, so it runs on the main thread and its branches
	 * may touch views. what 2 carries a server-time reply, 3 a calendar payload to rebuild from,
	 * and 4 a month query reply.
	 */
	private Handler calendarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 2) {  //查询本地服务器时间以及标记当天考勤记录
				try{
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					String response = (String) msg.obj;
					JSONObject jObject = new JSONObject(response);
					Calendar serverCal = Calendar.getInstance();
					// SERVER_TIME is read as epoch milliseconds. A missing key or a non-numeric
					// value throws, and the catch only logs, so the final dismissProgressDialog is
					// skipped.
					serverCal.setTimeInMillis(Long.parseLong(jObject.getString("SERVER_TIME")));
					if(queryMode.equals("1")){
						updateWeekDates(serverCal.getTime());
					}
					
					serverDateStr =  format.format(serverCal.getTime()) ;
					
					// The device's own today, so the check below compares the device date with the
					// server date.
					serverDate = DateUtils.getToday();
					if(queryMode.equals("1")){
						selectDateView.setText(toYearMonth(serverDate));
					}
					
					/*****************比较服务器时间以及本地时间是否一致***************************/
					if(DateUtils.compareDates(serverDate, serverDateStr) != 0){
						findViewById(R.id.ll_week).setVisibility(View.VISIBLE);
						ToastUtil.showShortToastNoGravity(context,"本地时间和服务器时间不一致,请更改您的本地时间");
						//获取当前周时间
						computeWeekDates(serverCal.getTime());
					}else{
						// Each weekday key found in the reply closes the dialog. The dialog is
						// closed again after this block in either case.
						if(response != null && response.length() > 5){							
							if(jObject.has(mondayStr)){
								dismissProgressDialog();
							}
							if(jObject.has(tuesdayStr)){
								dismissProgressDialog();
							}
							if(jObject.has(wednesdayStr)){
								dismissProgressDialog();
							}
							if(jObject.has(thursdayStr)){
								dismissProgressDialog();
							}
							if(jObject.has(fridayStr)){
								dismissProgressDialog();
							}
							if(jObject.has(saturdayStr)){
								dismissProgressDialog();
							}
							if(jObject.has(sundayStr)){
								dismissProgressDialog();
							}
							
							if(queryMode.equals("1")){
								// With queryMode "1", the week fields are recomputed from the
								// server time.
								computeWeekDates(serverCal.getTime());
							}
						}
					}
					dismissProgressDialog();
				}catch(Exception ex){
					System.out.println("---服务器时间解析--"+ex.getLocalizedMessage());
				}
			}else if(msg.what == 3) { //用返回数据重建日历视图
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				String response = (String) msg.obj;
				// The new calendar is added to bodylayout alongside the one already there, and
				// createCalendarView replaces viewFlipper and every grid field.
				bodyLayout = (RelativeLayout) popupView.findViewById(R.id.bodylayout);
				bodyLayout.addView(createCalendarView(response));
			}else if(msg.what == 4) { //查询历史记录数据
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				String response = (String) msg.obj;
				// The raw reply is stored in client_preferences under planjson, with plantype set
				// to "1"; each put is committed on its own.
				SharedPreferences plsp = getSharedPreferences("client_preferences", Activity.MODE_PRIVATE);
				plsp.edit().putString("plantype", "1").commit();
				plsp.edit().putString("planjson", response).commit();
			    SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
			    Date date = null;
			    try {
					date = format2.parse("2015-09-09");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The marked date comes from a fixed literal, not from the reply.
				baseCalendar.setTime(date);
				currentMonthAdapter.setMarkedDate(baseCalendar);
				currentMonthAdapter.notifyDataSetChanged();
				
				prevMonthAdapter.setMarkedDate(baseCalendar);
				prevMonthAdapter.notifyDataSetChanged();
				
				nextMonthAdapter.setMarkedDate(baseCalendar);
				nextMonthAdapter.notifyDataSetChanged();
			}
		}
	};
	
	
       @Override
	    public void onClick(View v) {
		super.onClick(v);
		   // Tapping the date label requests data for the year-month it shows, or for today's
		   // year-month when the label is empty, and opens the popup under the title bar.
		   if(v.getId() == selectDateView.getId()){			   
			   String yearMonth = selectDateView.getText().toString().trim();
			   if(StringUtil.isEmpty(yearMonth)){
				   loadMonthData(calendarHandler, toYearMonth(todayDate));
			   }else{				
				   loadMonthData(calendarHandler, yearMonth);
			   }
			   
			   // The popup is shown only when the decor view is attached to a window and so has a
			   // window token.
			   if(getWindow().getDecorView().getWindowToken() == null)
			   {
				   if(v == okButton){
					   datePopup.setFocusable(false);
					   datePopup.dismiss();
				   }
			   }else{
				   datePopup.setOutsideTouchable(true);
				   datePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				   datePopup.showAsDropDown(titleView, 0, 17);
				   // A touch that reaches the popup's content view, and is not consumed by a child
				   // grid, closes the popup.
				   datePopup.getContentView().setOnTouchListener(new View.OnTouchListener() {  
					       public boolean onTouch(View v, MotionEvent event) {
					    	   datePopup.setFocusable(false);  
					    	   datePopup.dismiss();
					    	   return true;  
					       }  
				   }); 
			   }
			}else if(v.getId() == changeMapView.getId()){
				// The map screen gets historySigns when that list has records, otherwise
				// pagedSigns, passed in the intent as maplist.
				if(historySigns != null && historySigns.size() > 0){
					Intent intent = new Intent(context,NewSignInMapActivity.class);
					intent.putExtra("maplist", (Serializable)historySigns);
					intent.putExtra("backFlag", "2");
					startActivity(intent);
				}else if(pagedSigns != null && pagedSigns.size() > 0){
					Intent intent = new Intent(context,NewSignInMapActivity.class);
					intent.putExtra("maplist", (Serializable)pagedSigns);
					intent.putExtra("backFlag", "2");
					startActivity(intent);
				}else{
					ToastUtil.showLongToast(HistoryAttendsignList.this, "暂无签到记录,地图模式不可用");
				}
			}
	      }
	
	/**
	 * 获取当前月份时间
	 */
    private int[] getCurrentMonthDay(){
    	// Returns month (1 to 12) and day of month, read in GMT+8; month index 0 gives 1.
    	Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		int month = cal.get(Calendar.MONTH) + 1;
		int d = cal.get(Calendar.DATE);
		return new int[]{month,d};
    }
	
 	/**
	 * 获取日期对应的星期名称
	 */
	public static  String formatWeekdayName(Date date){
		String week = null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK values 1 (Sunday) to 7 map onto weekdayNames indexes 0 to 6; any value
		// outside that range returns null.
		int day = cal.get(Calendar.DAY_OF_WEEK);  
		if(day >=1 && day <= 7){
			week = weekdayNames[day-1];
		}
		return week;
	}
	
	/**
	 * Supplies the seven weekday labels as string resource ids, Sunday first. getView builds a new
	 * cell on every call.
	 */
	public class WeekdayAdapter extends BaseAdapter {
		int[] weekdayIds = new int[] { R.string.Sun, R.string.Mon, R.string.Tue, R.string.Wed, R.string.Thu, R.string.Fri, R.string.Sat };
		private Activity activity;

		public WeekdayAdapter(Activity go) {
			this.activity = go;
		}

		@Override
		public int getCount() {
			return weekdayIds.length;
		}

		@Override
		public Object getItem(int position) {
			return weekdayIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout cell = new LinearLayout(activity);
			TextView textView = new TextView(activity);
			textView.setFocusable(false);
			
			cell.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.WHITE);
			textView.setBackgroundColor(getResources().getColor(R.color.title_text_6));
			// getItem returns the resource id boxed as an Integer, and setText(int) resolves it to
			// the string.
			textView.setText((Integer) getItem(position));
			cell.addView(textView, lp);
			return cell;
		}
	}
	
	//手势识别类
	class DateGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// A fling counts only when vertical travel is at most 250 pixels, horizontal travel is
			// over 120 pixels and horizontal speed is over 200 pixels per second. Right to left
			// shows the next grid and moves to the next month; left to right shows the previous
			// grid and moves to the previous month.
			boolean result = false;
			try {
				if (Math.abs(e1.getY() - e2.getY()) > 250) // 减少上下滑动的灵敏度
					return false;
				if ((e1.getX() - e2.getX()) > 120 && Math.abs(velocityX) > 200) { //从右往左划动
					viewFlipper.setInAnimation(slideLeftIn);
					viewFlipper.setOutAnimation(slideLeftOut);
					viewFlipper.showNext();
					System.out.println("chooseCurrentime.............1....");
					showNextMonth();
					result = true;
				}  else if ((e2.getX() - e1.getX()) > 120 && Math.abs(velocityX) > 200) { // 从左向右划动
					viewFlipper.setInAnimation(slideRightIn);
					viewFlipper.setOutAnimation(slideRightOut);
					viewFlipper.showPrevious();
					System.out.println("chooseCurrentime.............2....");
					showPreviousMonth();
					result = true;
				}
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent ev) {
			// Finds the tapped cell in the current grid by its position plus 5000. A tap outside
			// every cell gives INVALID_POSITION, -1, so the lookup uses 4999. Returning false
			// reports the tap as not consumed.
			int startPosition = currentMonthGrid.pointToPosition((int) ev.getX(), (int) ev.getY());

			LinearLayout iv = (LinearLayout) currentMonthGrid.findViewById(startPosition + 5000);

			if (iv != null) {
				// A cell with a Date tag becomes the selected day in all three adapters; that
				// day's records are then loaded, the labels updated and the popup closed.
				if (iv.getTag() != null) {
					Date date = (Date) iv.getTag();
					selectedCalendar.setTime(date);
					currentMonthAdapter.setSelectedDate(selectedCalendar);
					currentMonthAdapter.notifyDataSetChanged();
					prevMonthAdapter.setSelectedDate(selectedCalendar);
					prevMonthAdapter.notifyDataSetChanged();
					nextMonthAdapter.setSelectedDate(selectedCalendar);
					nextMonthAdapter.notifyDataSetChanged();
					selectedDateStr = selectedCalendar.get(Calendar.YEAR)+ "-"+ TwoDigitFormat.formatTwoDigits(selectedCalendar.getTime().getMonth() + 1)+"-"+TwoDigitFormat.formatTwoDigits(selectedCalendar.getTime().getDate());
				 // Flag "1" reloads the paged list for the day; any other flag reloads
				 // historyUserId's records for it.
				 if ("1".equals(entryFlag)) {
					    if(selectedDateStr == null){
					    	new PagedRecordsTask().execute(new String[] { todayDate });
					    }else{
					    	new PagedRecordsTask().execute(new String[] { selectedDateStr });
					    } 
				} else {
					if(selectedDateStr == null){
						new HistoryLoadTask().execute(new String[] { historyUserId,"" });
				    }else{
				    	new HistoryLoadTask().execute(new String[] { historyUserId,selectedDateStr });
				    } 
				}
					selectDateView.setText(toYearMonth(selectedDateStr));
					String weekStr = "";
					try {
						weekStr = formatWeekdayName(new SimpleDateFormat("yyyy-MM-dd").parse(selectedDateStr));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					dateTextView.setText((selectedCalendar.getTime().getMonth()+1)+"月"+selectedCalendar.getTime().getDate()+"日   "+weekStr);
					datePopup.setFocusable(false);
					datePopup.dismiss();
				}
				// A pull-down refresh starts whenever a cell view is found, whether or not it has
				// a tag.
				mPullRefreshListView.doPullRefreshing(true, 500L);
			}
			return false;
		}

	}
	
	/**
	 * When a slide animation ends, the grids are rebuilt from displayCalendar, which showNextMonth
	 * or showPreviousMonth has already moved. The flipper therefore shows the current month first
	 * again, with its neighbours on either side.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			buildCalendarGrids("");
		}

	};

	private Animation slideLeftIn;

	private Animation slideLeftOut;

	private Animation slideRightIn;

	private Animation slideRightOut;
	
	@Override
	protected void onResume() {
		super.onResume();
		if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
		}
	}

	/**
	 * 历史签到加载
	 */
	public class HistoryLoadTask extends AsyncTask{
		/**
		 * Given {userId, date}, the task fetches that user's records for the day on a worker
		 * thread and replaces historySigns on the main thread. This field hides the activity's
		 * loadingDialog, so dismissProgressDialog cannot close it.
		 */
		private LoadingDialog loadingDialog;
		@Override
		protected String doInBackground(Object... data) {
			// execute always receives a String[] in this class, so the varargs array passes
			// through and the cast holds.
			return fetchHistory((String[]) data);
		}

		@Override
		protected void onPostExecute(Object data) {
			parseHistory((String) data);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = DialogManager.getInstance().showDialog(context);
		}

		protected String fetchHistory(String ... params){
			String response = null;
			try {
				// When the request fails, null is returned, and parseHistory hands that null to
				// handleResponseCode.
				response=ApiRequests.queryAttendDayList(params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		protected void parseHistory(String data){
			super.onPostExecute(data);

			// Parsing goes ahead only when handleResponseCode returns true; otherwise historySigns
			// is left as it was and only the dialog is closed.
			boolean isSuccessful = SessionManager.getInstance().handleResponseCode(context, data);

			try {
				if (isSuccessful) {
						// Replaces the day's list. getString and getInt throw when a key is
						// absent, and that stops the loop with a partial list, which the catch
						// tells the list's adapter of. The dialog is dismissed below whatever the response.
						historySigns.clear();
						JSONArray array = new JSONArray(data);
						for (int i = 0; i < array.length(); i++) {
							JSONObject jo = array.getJSONObject(i);
							Attendsign attendsign = new Attendsign();
							attendsign.setLocation(jo.getString("location"));
							attendsign.setLocationName(jo.getString("locationName"));
							attendsign.setCreateTime(jo.getString("createTime"));
							attendsign.setAsId(jo.getInt("asId"));
							attendsign.setAttachment(jo.getString("attachment"));
							// Coordinates arrive as strings and are converted through
							// parseDoubleSafe.
							attendsign.setLatitude(StringUtil.parseDoubleSafe(jo.getString("latitude")));
							attendsign.setLongitude(StringUtil.parseDoubleSafe(jo.getString("longitude")));
							attendsign.setUserId(jo.getString("userId"));
							attendsign.setUserName(jo.getString("userName"));
							attendsign.setRelationType(jo.getString("relationType"));
							attendsign.setRelationId(jo.getString("relationId"));
							attendsign.setRelationName(jo.getString("relationName"));
							historySigns.add(attendsign);
						}
						if (historySigns!= null && historySigns.size()>0){
							if(historyListView!=null && tvError!=null){
								historyListView.setVisibility(View.VISIBLE);
								tvError.setVisibility(View.GONE);
								// A new adapter is set after each successful load, rather than
								// notifying the adapter created in initViews.
								historyListView.setAdapter(new AttendSignAdapter2(context,historySigns,userId));
							}
						}else{
							if(historyListView!=null&&tvError!=null){
								historyListView.setVisibility(View.GONE);
								tvError.setVisibility(View.VISIBLE);
							}
						}
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
					}
			} catch (JSONException e) {
				e.printStackTrace();
				((BaseAdapter) historyListView.getAdapter()).notifyDataSetChanged();
			}
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * 分页加载
	 */
	private class PagedRecordsTask extends AsyncTask {
		/**
		 * Loads one page of subordinate records for userId on the date in params[0]. The page
		 * number depends on isRefresh and pagedSigns, which the refresh listener sets before
		 * starting the task.
		 */
		@Override
		protected String doInBackground(Object... data) {
			return fetchPage((String[]) data);
		}

		@Override
		protected void onPostExecute(Object data) {
			parsePage((String) data);
		}

		protected String fetchPage(String... params) {
			String response = null;

			// The next page is the record count divided by pageSize, plus one. Example: 20 loaded
			// gives page 3; 25 also gives 3 because of integer division.
			String pageNo = isRefresh ? "1" : ((pagedSigns.size() / pageSize) + 1) + "";
			response = ApiRequests.queryAllChildAttend(userId, pageNo, params[0]);
			return response;
		}

		protected void parsePage(String data) {
			super.onPostExecute(data);
			boolean isSuccessful = SessionManager.getInstance().handleResponseCode(context, data);

			if (isSuccessful) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(data);

						// records is a JSON array string that JsonUtils.fromJson turns into a
						// List<Attendsign> using a Gson TypeToken. A missing records key throws,
						// and the catch below handles it.
						List<Attendsign> list = (List<Attendsign>) JsonUtils.fromJson(jsonObject.getString("records"),
								new TypeToken<List<Attendsign>>() {
								}.getType());

						if (list != null && list.size() > 0) {
							// A page shorter than pageSize ends scroll loading. An empty first
							// page hides the list and shows tvError.
							if (list.size() < pageSize) {
								hasMoreData = false;
							}
							// A refresh clears the old records only when the new page has records.
							if(isRefresh){
								pagedSigns.clear();
							}
							if (mPullRefreshListView != null && refreshListView != null && tvError != null) {
								mPullRefreshListView.setVisibility(View.VISIBLE);
								refreshListView.setVisibility(View.VISIBLE);
								tvError.setVisibility(View.GONE);
							}     
							pagedSigns.addAll(list);

							// The adapter is created once over pagedSigns itself, so later pages
							// only need notifyDataSetChanged.
							if(attendsignAdapter == null){
								attendsignAdapter = new AttendSignAdapter(context,pagedSigns);
								refreshListView.setAdapter(attendsignAdapter);
							}else{
								attendsignAdapter.notifyDataSetChanged();
							}
						} else if (!isRefresh) {
							// An empty later page ends scroll loading; the loaded records stay.
							hasMoreData = false;
						} else {
							if (mPullRefreshListView != null && tvError != null) {
								mPullRefreshListView.setVisibility(View.GONE);
								tvError.setVisibility(View.VISIBLE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The saved page number is 1 after a refresh, because the count is taken
						// as 0; otherwise it is size / pageSize + 1, so 30 records give 4. The
						// total is saved as well. Being in finally, this runs after a parse error
						// too.
						int count = isRefresh ? 0 : pagedSigns.size();
						int pageNo = (count / pageSize) + 1;
						AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, pageNo);
						AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, pagedSigns.size());
						if (mPullRefreshListView != null) {
							mPullRefreshListView.onPullDownRefreshComplete();
							mPullRefreshListView.onPullUpRefreshComplete();
							// Passes on hasMoreData, which the branches above may have cleared
							// after a short or empty page.
							mPullRefreshListView.setHasMoreData(hasMoreData);
						}
					}
			}
			// A failed or refused reply closes the pull indicators too, so the list can be pulled again.
			if (!isSuccessful && mPullRefreshListView != null) {
				mPullRefreshListView.onPullDownRefreshComplete();
				mPullRefreshListView.onPullUpRefreshComplete();
			}
		}
	}
}
