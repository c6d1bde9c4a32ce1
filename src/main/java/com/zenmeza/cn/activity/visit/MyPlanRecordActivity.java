/*
 * Shows one user's visit records for a single day, picked from a Monday-to-Sunday strip of seven
 * radio buttons, with a popup month calendar for jumping to another week. Network calls run on
 * plain threads and report back through messageHandler by message code: 0 delivers parsed records,
 * 1 a tapped calendar date, 2 the week-count JSON with the server date, and 4 a month plan.
 * Startup asks for the server date, and the first reply builds the week and checks today's button.
 * Each check then loads that day's records, and each record load asks for the counts again. Shared
 * fields (selectedDate, serverTime, localDate, pendingState, firstLoad) carry state between these
 * steps.
 */
package com.zenmeza.cn.activity.visit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.CalendarAdapter;
import com.zenmeza.cn.adapter.PlanRecordAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.entity.MyPlanRecordBean;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.TwoDigitFormat;
import com.zenmeza.cn.widget.SevenColumnGridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives touches from the three month grids, which are forwarded to the gesture detector, and
 * check changes from the week radio group; clicks arrive through the inherited onClick.
 */
public class MyPlanRecordActivity extends BaseActivity implements
		View.OnTouchListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Slide animations for the month flipper; all four share animationListener, which rebuilds the
	 * month grids when each one ends.
	 */
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	/**
	 * Holds the current, next and previous month grids, re-added in that order by setupMonthGrids.
	 */
	private ViewFlipper calendarFlipper;
	private GridView weekHeaderGrid;
	private GridView previousMonthGrid;
	private GridView currentMonthGrid;
	private GridView nextMonthGrid;
	/**
	 * One adapter per flipper child; selection and marked dates are always pushed to all three so
	 * the highlight survives a flip.
	 */
	private CalendarAdapter currentMonthAdapter;
	private CalendarAdapter previousMonthAdapter;
	private CalendarAdapter nextMonthAdapter;
	private RelativeLayout calendarLayout;
	private TextView errorText;
	private TextView titleText;
	private RelativeLayout bodyLayout;
	private Intent intent = null;
	ListView recordListView = null;
	PlanRecordAdapter recordAdapter = null;
	/**
	 * Backs recordAdapter; it is cleared and refilled only on the main thread, by reloadWeek or
	 * the what-0 branch of messageHandler.
	 */
	private List<MyPlanRecordBean> records = new ArrayList<MyPlanRecordBean>();
	// 星期一radiobutton
	private RadioButton mondayRadio = null;
	// 星期二radiobutton
	private RadioButton tuesdayRadio = null;
	// 星期三radiobutton
	private RadioButton wednesdayRadio = null;
	// 星期四radiobutton
	private RadioButton thursdayRadio = null;
	// 星期五radiobutton
	private RadioButton fridayRadio = null;
	// 星期六radiobutton
	private RadioButton saturdayRadio = null;
	// 星期日radiobutton
	private RadioButton sundayRadio = null;
	// 周列表
	private RadioGroup weekRadioGroup = null;
	// 用户ID
	private String planUserId = null;
	// 用户姓名
	private String userName = null;
	// 所选天
	private String selectedDate = null;
	// 星期一
	private String mondayDate = null;
	// 星期二
	private String tuesdayDate = null;
	// 星期三
	private String wednesdayDate = null;
	// 星期四
	private String thursdayDate = null;
	// 星期五
	private String fridayDate = null;
	// 星期六
	private String saturdayDate = null;
	// 星期日
	private String sundayDate = null;
	/**
	 * Despite its name, this holds the yyyy-MM-dd form of the date passed to showWeekFromDate,
	 * which is then compared with the local date and with each weekday.
	 */
	private String weekStartDate = "";
	private String emptyText = "";
	private TextView chooseTimeText = null;
	GestureDetector gestureDetector = null;
	/**
	 * Holds yyyy-MM after setupMonthGrids, but yyyy-MM-dd after a month move or a tapped day;
	 * monthOf cuts at the last dash, so the two forms give different results.
	 */
	private String currentDateString = null;
	boolean userTouched = false;

	/**
	 * The month shown in the popup: initCalendar sets it to now, then initCalendarDate moves it to
	 * the 1st and back to that week's Monday.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Last tapped calendar day. Calendar.getInstance starts it at the current time, so its millis
	 * are nonzero when initCalendar reads it.
	 */
	private Calendar selectedCalendar = Calendar.getInstance();
	/**
	 * Refreshed to the current time in initCalendar; resetToToday copies it into the selected and
	 * displayed calendars.
	 */
	private Calendar todayCalendar = Calendar.getInstance();
	/**
	 * Scratch calendar reused by the what-4 branch to pass a marked date to the adapters.
	 */
	private Calendar tempCalendar = Calendar.getInstance();
	private Button monthButton = null;
	/**
	 * Zero-based month and full year of the displayed month, moved with wrap-around by
	 * moveToPreviousMonth and moveToNextMonth.
	 */
	private int displayMonth = 0;
	private int displayYear = 0;
	private int firstDayOfWeek = Calendar.MONDAY;
	// 日期选择弹出层
	private PopupWindow datePopup = null;
	// 日历控件下 确定按钮
	private Button okButton = null;
	// 日期选择弹出层视图
	private View popupView = null;

	private String mondayLabel = null;
	private String tuesdayLabel = null;
	private String wednesdayLabel = null;
	private String thursdayLabel = null;
	private String fridayLabel = null;
	private String saturdayLabel = null;
	private String sundayLabel = null;
	/**
	 * Set to "1" while a calendar tap drives showWeekFromDate, so the programmatic radio check
	 * does not make reloadWeek load a second time. It is reset to null after records arrive or
	 * when the chosen week is in the future.
	 */
	private String pendingState = null;
	/**
	 * Device date from DateUtils.getToday; reloadWeek and showWeekFromDate refuse to load when it
	 * differs from serverTime.
	 */
	private String localDate = null;
	/**
	 * The yyyy-MM-dd date whose month loadPlan queries when the popup opens; month moves update
	 * it.
	 */
	public String pendingDate = null;
	/**
	 * SERVER_TIME from the week-count reply, parsed with the yyyy-MM-dd pattern.
	 */
	String serverTime = null;
	private RadioButton[] dayRadios = { mondayRadio, tuesdayRadio,
			wednesdayRadio, thursdayRadio, fridayRadio, saturdayRadio,
			sundayRadio };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myplanrecord);
		initBackButton();
		initViews();
	}

	/**
	 * 初始化views
	 */

	void initViews() {
		// planUserId from the "userId" extra is posted with every request below; userName from
		// "name" goes into the title and to the plan screen.
		intent = getIntent();
		userName = intent.getStringExtra("name");
		planUserId = intent.getStringExtra("userId");

		errorText = (TextView) findViewById(R.id.myplan_record_tv_error);

		chooseTimeText = (TextView) findViewById(R.id.choose_time);
		titleText = (TextView) findViewById(R.id.title);

		// A tap on the month text opens the calendar popup through onClick.
		chooseTimeText.setOnClickListener(this);
		weekRadioGroup = (RadioGroup) findViewById(R.id.l_week);

		recordListView = (ListView) findViewById(R.id.list);
		recordAdapter = new PlanRecordAdapter(this, records);
		recordListView.setOnItemClickListener(itemClickListener);
		recordListView.setAdapter(recordAdapter);

		setTitleText("拜访记录(" + userName + ")");
		mondayRadio = (RadioButton) findViewById(R.id.one);
		tuesdayRadio = (RadioButton) findViewById(R.id.two);
		wednesdayRadio = (RadioButton) findViewById(R.id.three);
		thursdayRadio = (RadioButton) findViewById(R.id.four);
		fridayRadio = (RadioButton) findViewById(R.id.five);
		saturdayRadio = (RadioButton) findViewById(R.id.six);
		sundayRadio = (RadioButton) findViewById(R.id.seven);
		weekRadioGroup.setOnCheckedChangeListener(this);
		planButton = (Button) findViewById(R.id.btn_my_plan);
		planButton.setOnClickListener(this);

		// The popup view must be inflated and the calendar built first, because initCalendarDate
		// writes to monthButton, which buildCalendarView creates.
		popupView = LayoutInflater.from(this).inflate(R.layout.pop_date, null);
		okButton = (Button) popupView.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
		// Picking a day is done by a single tap on the grid, so the confirm button stays hidden.
		okButton.setVisibility(View.GONE);
		bodyLayout = (RelativeLayout) popupView.findViewById(R.id.bodylayout);
		bodyLayout.addView(buildCalendarView());
		initCalendarDate();

		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils
				.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_out);
		slideLeftIn.setAnimationListener(animationListener);
		slideLeftOut.setAnimationListener(animationListener);
		slideRightIn.setAnimationListener(animationListener);
		slideRightOut.setAnimationListener(animationListener);
		// Fed by onTouch from the month grids; DateGestureListener turns flings into month moves
		// and taps into a date choice.
		gestureDetector = new GestureDetector(MyPlanRecordActivity.this,
				new DateGestureListener());// 手势导航

		pendingDate = DateUtils.getToday();
		// When online, the week is built later, in the what-2 branch, from the server date. When
		// offline, it is built from the device date and the error text replaces the list.
		if (NetworkUtil.getInstance().checkNetworkOrToast(this))
			loadServerTime(messageHandler);
		else {
			localDate = DateUtils.getToday();
			pendingDate = DateUtils.getToday();
			chooseTimeText.setText(monthOf(localDate));
			showWeekFromDate(new Date());
			errorText.setText(R.string.net_error);
			errorText.setVisibility(View.VISIBLE);
			recordListView.setVisibility(View.GONE);
		}

		// 功能描述：视图与Pop关联初始化(选取时间)
		datePopup = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

	}

	/**
	 * Created on the main thread during construction, so every branch runs there and may touch
	 * views even though the network threads post to it.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Records for selectedDate. obj stays null when handleResponseCode rejected the reply,
			// which leaves the list empty and shows the no-data text.
			if (msg.what == 0) {
				// 首先清空
				records.clear();

				List<MyPlanRecordBean> resultRecords = (List<MyPlanRecordBean>) msg.obj;
				if (null != resultRecords && resultRecords.size() > 0)
					records.addAll(resultRecords);
				recordAdapter.notifyDataSetChanged();
				findViewById(R.id.ll_week).setVisibility(View.VISIBLE);

				// records is a final-style field set at construction, so only the size check
				// decides between the no-data text and the list.
				if (records == null || records.size() <= 0) {
					errorText.setText(R.string.load_no_data);
					errorText.setVisibility(View.VISIBLE);
					recordListView.setVisibility(View.GONE);
				} else {
					errorText.setVisibility(View.GONE);
					recordListView.setVisibility(View.VISIBLE);
				}

				// Clearing pendingState re-enables loading on the next radio check. The follow-up
				// week-count request refreshes the red day markers; firstLoad is already "0" by
				// then, so it neither shows a dialog nor rebuilds the week.
				pendingState = null;
				loadServerTime(messageHandler);

			} else if (msg.what == 1) {
				// A day was tapped in the popup: show its month, close the popup, then rebuild the
				// week around that date.
				chooseTimeText.setText(monthOf(currentDateString));
				datePopup.setFocusable(false);
				datePopup.dismiss();
				Date date = (Date) msg.obj;
				// Must be set before showWeekFromDate, whose setChecked fires reloadWeek; with
				// pendingState set, reloadWeek skips its load, and showWeekFromDate calls
				// fetchPlan itself.
				pendingState = "1";
				showWeekFromDate(date);

			} else if (msg.what == 2) {
				try {
					String str = (String) msg.obj;
					dismissProgressDialog();

					// Any reply of five characters or fewer, or null, is not parsed; the else
					// branch falls back to a week built from the device date.
					if (null != str && str.length() > 5) {
						JSONObject obj = new JSONObject(str);

						// The reply's keys are yyyy-MM-dd dates of the week that have visits; each
						// matching button turns red until resetWeekdayColors runs in
						// showWeekFromDate.
						if (obj.has(mondayDate)) {
							mondayRadio.setTextColor(Color.RED);
							dismissProgressDialog();
						}
						if (obj.has(tuesdayDate)) {
							tuesdayRadio.setTextColor(Color.RED);
							dismissProgressDialog();
						}
						if (obj.has(wednesdayDate)) {
							wednesdayRadio.setTextColor(Color.RED);
							dismissProgressDialog();
						}
						if (obj.has(thursdayDate)) {
							thursdayRadio.setTextColor(Color.RED);
							dismissProgressDialog();
						}
						if (obj.has(fridayDate)) {
							fridayRadio.setTextColor(Color.RED);
							dismissProgressDialog();
						}
						if (obj.has(saturdayDate)) {
							saturdayRadio.setTextColor(Color.RED);
							dismissProgressDialog();
						}
						if (obj.has(sundayDate)) {
							sundayRadio.setTextColor(Color.RED);
							dismissProgressDialog();
						}
						// getString throws when SERVER_TIME is missing, which jumps to the catch
						// and skips the first-load branch.
						serverTime = obj.getString("SERVER_TIME");
						if (null != serverTime && !"".equals(serverTime)
								&& firstLoad.equals("0")) {
							dismissProgressDialog();
						}

						// Runs only for the first reply: firstLoad flips to "0" before parsing, so
						// later replies never rebuild the week. showWeek checks the button equal
						// to serverTime, and that check loads the day's records through
						// reloadWeek.
						if (firstLoad.equals("1")) {
							localDate = DateUtils.getToday();
							chooseTimeText.setText(monthOf(localDate));
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							firstLoad = "0";
							Date date = sdf.parse(serverTime);

							showWeek(date);
						}
					} else {
						findViewById(R.id.ll_week).setVisibility(View.VISIBLE);
						localDate = DateUtils.getToday();
						chooseTimeText.setText(monthOf(localDate));
						showWeekFromDate(new Date());
					}

				} catch (Exception e) {
					System.out.println("--拜访记录服务器时间解析--"
							+ e.getLocalizedMessage());
				}

			} else if (msg.what == 4) {
				// Month plan for the popup: the raw JSON is kept in the private
				// "client_preferences" store with plantype "2".
				if (null != progressDialog && progressDialog.isShowing())
					progressDialog.dismiss();

				String planjson = (String) msg.obj;
				SharedPreferences sp = getSharedPreferences(
						"client_preferences", MODE_PRIVATE);

				sp.edit().putString("plantype", "2").commit();

				sp.edit().putString("planjson", planjson).commit();
				// The constant string is parsed into tempCalendar and handed to all three month
				// adapters as their marked date, then each adapter is refreshed.
				String testDate = "2015-09-09";
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = null;
				try {
					date = sdf.parse(testDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				tempCalendar.setTime(date);
				currentMonthAdapter.setMarkedDate(tempCalendar);
				currentMonthAdapter.notifyDataSetChanged();
				previousMonthAdapter.setMarkedDate(tempCalendar);
				previousMonthAdapter.notifyDataSetChanged();
				nextMonthAdapter.setMarkedDate(tempCalendar);
				nextMonthAdapter.notifyDataSetChanged();
			}
		};
	};

	/**
	 * Loads records for selectedDate with a progress dialog. It posts planUserId and selectedDate
	 * to visitRecordDetail, turns each array element into a MyPlanRecordBean and sends the list as
	 * what 0.
	 */
	private void fetchPlan(final Handler handler) {
		if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			progressDialog = DialogManager.getInstance().showDialog(this);

			new Thread() {
				public void run() {

					try {
						// The message is obtained before the request, so a reply rejected by
						// handleResponseCode is still delivered, with a null obj.
						Message msg = messageHandler.obtainMessage(0);
						JSONObject json = null;
						JSONArray jsonArray = null;
						List<MyPlanRecordBean> resultRecords = new ArrayList<MyPlanRecordBean>();
						// 服务器返回结果
						String result = null;

						// 调用服务器接口获取数据
						result = ApiRequests.postUserDateToUrl(
								ApiUrls.visitRecordDetail, planUserId,
								selectedDate);
						// 根据返回码判断是否访问成功，不成功直接更新UI，不进行json串解析
						if (SessionManager.getInstance().handleResponseCode(
								MyPlanRecordActivity.this, result)) {
							jsonArray = new JSONArray(result);
							// Every element must carry all the keys read below, with numeric
							// coordinates; getString and getDouble throw otherwise, the catch
							// drops the whole batch and no message is sent.
							for (int i = 0; i < jsonArray.length(); i++) {

								json = jsonArray.getJSONObject(i);
								MyPlanRecordBean event = new MyPlanRecordBean();

								event.setCustAddress(json.getString("CUSTADDR"));
								event.setTolocation(json.getString("TOLOCATION"));
								event.setOutlocation(json
										.getString("OUTLOCATION"));
								event.setCustId(json.getString("CUST_ID"));
								event.setCustUserId(json.getString("USER_ID"));
								// 出发坐标
								event.setOutlat(json.getDouble("OUTLATITUDE"));
								event.setOutlon(json.getDouble("OUTLONGITUDE"));
								// 到达坐标
								event.setTolat(json.getDouble("TOLATITUDE"));
								event.setTolon(json.getDouble("TOLONGITUDE"));
								event.setCustName(json.getString("CUSTNAME"));
								event.setVisit_recordId(json
										.getString("VISIT_RECORD_ID"));
								// signout是否签退
								event.setSignout(json.getString("SIGNOUT"));
								event.setSignto(json.getString("SIGNTO"));
								resultRecords.add(event);

							}
							msg.obj = resultRecords;
						}

						// Posts to the main-thread handler, which replaces the list contents.
						msg.sendToTarget();

					} catch (Exception e) {
						dismissProgressDialog();
						e.printStackTrace();

					}
				};
			}.start();
		}

	}

	/**
	 * Same request and parsing as fetchPlan, but without opening a dialog; reloadWeek opens one
	 * beforehand once the user has touched the screen.
	 */
	private void loadRecordsByDate(final Handler handler) {

		if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			new Thread() {
				public void run() {

					try {
						System.out.println("---dateTime 点击==" + selectedDate);
						Message msg = messageHandler.obtainMessage(0);
						JSONObject json = null;
						JSONArray jsonArray = null;
						List<MyPlanRecordBean> resultRecords = new ArrayList<MyPlanRecordBean>();
						// 服务器返回结果
						String result = null;
						// selectedDate is set by onCheckedChanged just before reloadWeek calls
						// this, so the request is for the day that was checked.
						result = ApiRequests.postUserDateToUrl(
								ApiUrls.visitRecordDetail, planUserId,
								selectedDate);
						if (SessionManager.getInstance().handleResponseCode(
								MyPlanRecordActivity.this, result)) {

							jsonArray = new JSONArray(result);
							for (int i = 0; i < jsonArray.length(); i++) {

								json = jsonArray.getJSONObject(i);
								MyPlanRecordBean event = new MyPlanRecordBean();

								event.setCustAddress(json.getString("CUSTADDR"));
								event.setTolocation(json.getString("TOLOCATION"));
								event.setOutlocation(json
										.getString("OUTLOCATION"));
								event.setCustId(json.getString("CUST_ID"));
								event.setCustUserId(json.getString("USER_ID"));
								event.setCustName(json.getString("CUSTNAME"));
								// 出发坐标
								event.setOutlat(json.getDouble("OUTLATITUDE"));
								event.setOutlon(json.getDouble("OUTLONGITUDE"));
								// 到达坐标
								event.setTolat(json.getDouble("TOLATITUDE"));
								event.setTolon(json.getDouble("TOLONGITUDE"));
								event.setSignto(json.getString("SIGNTO"));
								event.setVisit_recordId(json
										.getString("VISIT_RECORD_ID"));
								// signout是否签退
								event.setSignout(json.getString("SIGNOUT"));
								resultRecords.add(event);

							}
							msg.obj = resultRecords;
						}

						msg.sendToTarget();

					} catch (Exception e) {
						dismissProgressDialog();
						e.printStackTrace();

					}
				};
			}.start();
		}

	}

	/**
	 * 获取服务器时间
	 * 
	 * @param handler
	 */
	private void loadServerTime(final Handler handler) {

		// Requests the week's visit counts together with the server date. On the call from
		// initViews, selectedDate is still null.
		if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			// The dialog appears only before the first reply; the what-2 branch dismisses it.
			if (firstLoad.equals("1"))
				progressDialog = DialogManager.getInstance().showDialog(this);
			new Thread() {
				public void run() {

					try {
						Message msg = messageHandler.obtainMessage(2);

						String result = null;
						// 调用服务器接口获取数据
						result = ApiRequests
								.postUserDateToUrl(ApiUrls.weekVisitCount,
										planUserId, selectedDate);

						// The raw reply string is passed on and parsed on the main thread.
						msg.obj = result;

						msg.sendToTarget();

					} catch (Exception e) {
						dismissProgressDialog();
						e.printStackTrace();

					}
				};
			}.start();
		}

	}

	/**
	 * 获取特定月的拜访计划
	 * 
	 * @param handler
	 */
	private void loadPlan(final Handler handler, final String month) {

		// Loads the plan for a yyyy-MM month and delivers it as what 4. There is no network check
		// here; on an exception nothing is sent.
		progressDialog = DialogManager.getInstance().showDialog(this);

		new Thread() {
			public void run() {

				try {
					Message msg = messageHandler.obtainMessage(4);

					String result = null;
					result = ApiRequests.queryScheduleDetailByDate(planUserId,
							month);
					msg.obj = result;
					msg.sendToTarget();

				} catch (Exception e) {
					e.printStackTrace();

				}
			};
		}.start();

	}

	/**
	 * Assigned in initViews; opens the plan overview for the same user and the selected day.
	 */
	private Button planButton = null;

	/**
	 * Button的点击事件
	 */
	@Override
	public void onClick(View v) {

		// The base class handles its own clicks first; the checks below only match this screen's
		// views.
		super.onClick(v);

		// Asks for the plan of pendingDate's month (monthOf turns yyyy-MM-dd into yyyy-MM) while
		// the popup opens.
		if (v == chooseTimeText) {
			loadPlan(messageHandler, monthOf(pendingDate));
			// Showing a popup before the window is attached fails on Android, so the popup only
			// opens once the decor view has a window token.
			if (getWindow().getDecorView().getWindowToken() != null) {
				datePopup.setOutsideTouchable(true);
				datePopup.setBackgroundDrawable(new ColorDrawable(0x0000)); // 产生点击外部弹出层消失的效果
				// Drops the popup just under the title bar, offset 17 px down.
				datePopup.showAsDropDown(titleText, 0, 17);
				// Any touch the content view handles itself closes the popup and is consumed;
				// touches on the month grids go to their own listener first.
				datePopup.getContentView().setOnTouchListener(
						new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								datePopup.setFocusable(false);
								datePopup.dismiss();
								return true;
							}
						});

			}

		} else if (v == planButton) {// 计划概览
			// Passes userId, userName and the currently selected day as dateTime.
			Intent planIntent = new Intent(this, UserPlanActivity.class);
			planIntent.putExtra("userId", planUserId);
			planIntent.putExtra("userName", userName);
			planIntent.putExtra("dateTime", selectedDate);
			startActivity(planIntent);
		}
	}

	/**
	 * Opens the history detail for the tapped record with its customer id, sign-in value and user
	 * id; the + "" turns the user id into a String.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (records != null && records.size() > 0) {
				MyPlanRecordBean tempBean = (MyPlanRecordBean) recordAdapter
						.getItem(position);
				if (tempBean != null) {
					VisitCustomHitoryRecordDetail.launch(
							MyPlanRecordActivity.this, tempBean.getCustId(),
							tempBean.getSignto(), tempBean.getCustUserId() + "");

				}
			}

		}

	};

	/**
	 * Fires for user taps and also for setChecked calls in showWeek and showWeekFromDate. Each
	 * branch copies that button's yyyy-MM-dd date into selectedDate before reloading.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.one:
			selectedDate = mondayDate;
			reloadWeek();
			break;
		case R.id.two:
			selectedDate = tuesdayDate;
			reloadWeek();
			break;
		case R.id.three:
			selectedDate = wednesdayDate;
			reloadWeek();
			break;
		case R.id.four:
			selectedDate = thursdayDate;
			reloadWeek();
			break;
		case R.id.five:
			selectedDate = fridayDate;
			reloadWeek();
			break;
		case R.id.six:
			selectedDate = saturdayDate;
			reloadWeek();
			break;
		case R.id.seven:
			selectedDate = sundayDate;
			reloadWeek();
			break;
		}
	}

	/**
	 * 按天刷新拜访记录
	 */
	private void reloadWeek() {
		// The list is emptied first, so a stale day never shows while the new one loads. The order
		// of checks matters: a device and server date mismatch blocks everything, then a day later
		// than the local date is refused, and only then are records loaded.
		records.clear();
		recordAdapter.notifyDataSetChanged();
		if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			if (DateUtils.compareDates(localDate, serverTime) != 0) {
				findViewById(R.id.ll_week).setVisibility(View.VISIBLE);
				ToastUtil.showShortToastNoGravity(MyPlanRecordActivity.this,
						"本地时间和服务器时间不一致,请更改您的本地时间");
				dismissProgressDialog();
			} else if (DateUtils.compareDates(localDate, selectedDate) == -1) {
				ToastUtil.showShortToastNoGravity(MyPlanRecordActivity.this,
						"您选择时间大于当前时间");
				errorText.setVisibility(View.GONE);
			} else if (pendingState == null) { // 说明是通过单击来处理刷新数据
				// touchSeen stays false until the first touch, so the automatic first selection
				// made from showWeek loads without a dialog.
				if (touchSeen)
					progressDialog = DialogManager.getInstance().showDialog(
							this);
				loadRecordsByDate(messageHandler);
			}
		}
	}

	/**
	 * Full-width, left-gravity row with a 2 px top margin; its orientation is chosen by the
	 * caller.
	 */
	private LinearLayout createRow(int orientation) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = 2;
		LinearLayout row = new LinearLayout(this);
		row.setLayoutParams(params);
		row.setOrientation(orientation);
		row.setGravity(Gravity.LEFT);
		return row;
	}

	/**
	 * Builds the popup calendar as a RelativeLayout chained by ids: row 77 at the top, week header
	 * 66 below it, flipper 55 below the header, and a 1 px divider below 55. The month grids also
	 * take id 55.
	 */
	private View buildCalendarView() {
		calendarFlipper = new ViewFlipper(this);
		calendarFlipper.setId(55);

		calendarLayout = new RelativeLayout(this);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		calendarLayout.setLayoutParams(layoutParams);
		calendarLayout.setId(88);
		calendarLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout row = createRow(LinearLayout.HORIZONTAL);
		setupTodayButton(row);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = 2;
		row.setId(77);
		calendarLayout.addView(row, params);
		// Must run before setupMonthGrids, which copies calendar's time into the three month
		// calendars.
		this.calendar = initCalendar();
		setupHeaderGrid();

		// 日历头
		RelativeLayout.LayoutParams paramsData = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsData.addRule(RelativeLayout.BELOW, 77);
		calendarLayout.addView(weekHeaderGrid, paramsData);

		setupMonthGrids();

		// 日历视图
		RelativeLayout.LayoutParams paramscalendar = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		paramscalendar.addRule(RelativeLayout.BELOW, 66);
		calendarLayout.addView(calendarFlipper, paramscalendar);

		LinearLayout linearLayout = new LinearLayout(this);
		RelativeLayout.LayoutParams layoutParamsCalendar = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		layoutParamsCalendar.addRule(RelativeLayout.BELOW, 55);
		linearLayout.setBackgroundColor(getResources().getColor(
				R.color.color_999999));
		calendarLayout.addView(linearLayout, layoutParamsCalendar);

		return calendarLayout;

	}

	/**
	 * Creates monthButton, which shows the yyyy-MM text and resets the calendars to today when
	 * tapped, and centres the row.
	 */
	private void setupTodayButton(LinearLayout row) {
		monthButton = new Button(this);

		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		monthButton.setLayoutParams(rowParams);
		monthButton.setTextSize(16);
		// Resource 0 removes the button background, so only its text shows.
		monthButton.setBackgroundResource(0);
		monthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetToToday();
			}
		});
		row.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * Seven-column grid of weekday names, spaced with no gaps; its id 66 is the anchor that places
	 * the flipper below it.
	 */
	private void setupHeaderGrid() {
		weekHeaderGrid = createDayGrid();
		weekHeaderGrid.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		weekHeaderGrid.setVerticalSpacing(0);
		weekHeaderGrid.setHorizontalSpacing(0);
		WeekHeaderAdapter weekHeaderAdapter = new WeekHeaderAdapter(this);
		weekHeaderGrid.setAdapter(weekHeaderAdapter);
		weekHeaderGrid.setId(66);
	}

	/**
	 * Rebuilds previous, current and next month grids from copies of calendar; for example, a
	 * calendar in March gives February and April. It runs at build time and after each flip
	 * animation, so the flipper always shows the month that calendar names.
	 */
	private void setupMonthGrids() {

		Calendar previousCal = Calendar.getInstance();
		Calendar currentCal = Calendar.getInstance();
		Calendar nextCal = Calendar.getInstance();
		previousCal.setTime(calendar.getTime());
		currentCal.setTime(calendar.getTime());
		nextCal.setTime(calendar.getTime());

		previousMonthGrid = new SevenColumnGridView(this);
		// Calendar.add rolls the year, so January minus one month becomes December of the previous
		// year.
		previousCal.add(Calendar.MONTH, -1);
		previousMonthAdapter = new CalendarAdapter(this, previousCal, "");
		previousMonthGrid.setAdapter(previousMonthAdapter);
		previousMonthGrid.setId(55);
		previousMonthGrid.setSelector(new ColorDrawable(0));

		currentMonthGrid = new SevenColumnGridView(this);
		currentMonthAdapter = new CalendarAdapter(this, currentCal, "");
		currentMonthGrid.setAdapter(currentMonthAdapter);
		currentMonthGrid.setId(55);
		currentMonthGrid.setSelector(new ColorDrawable(0));

		nextMonthGrid = new SevenColumnGridView(this);
		nextCal.add(Calendar.MONTH, 1);
		nextMonthAdapter = new CalendarAdapter(this, nextCal, "");
		nextMonthGrid.setAdapter(nextMonthAdapter);
		nextMonthGrid.setId(55);
		nextMonthGrid.setSelector(new ColorDrawable(0));

		currentMonthGrid.setOnTouchListener(this);
		previousMonthGrid.setOnTouchListener(this);
		nextMonthGrid.setOnTouchListener(this);

		// Old grids are removed first; the flipper then shows its first child again, which is the
		// new current month.
		if (calendarFlipper.getChildCount() != 0) {
			calendarFlipper.removeAllViews();
		}

		// Add Grids to Flipper
		calendarFlipper.addView(currentMonthGrid);
		calendarFlipper.addView(nextMonthGrid);
		calendarFlipper.addView(previousMonthGrid);

		// Year and one-based month, built from calendar and shown on monthButton.
		this.currentDateString = calendar.get(Calendar.YEAR) + "-"
				+ TwoDigitFormat.formatTwoDigits(calendar.get(Calendar.MONTH) + 1);
		this.monthButton.setText(currentDateString);
	}

	/**
	 * Seven-column grid whose 1 px gaps let the gray background show as grid lines. Each cell is
	 * the integer screen width divided by 7, and the remainder is split as left padding; for
	 * example, width 1080 gives 154 per cell, 1078 in total, and padding (1080 - 1078) / 2 = 1.
	 */
	private GridView createDayGrid() {

		LinearLayout.LayoutParams rowParams2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		GridView dayGrid = new GridView(this);
		dayGrid.setLayoutParams(rowParams2);
		dayGrid.setSelector(new ColorDrawable(0));
		dayGrid.setNumColumns(7);
		dayGrid.setGravity(Gravity.CENTER_VERTICAL);
		dayGrid.setVerticalSpacing(1);
		dayGrid.setHorizontalSpacing(1);
		dayGrid.setBackgroundColor(getResources().getColor(
				R.color.gray_666666));

		Display display = getWindowManager().getDefaultDisplay();
		int eachSquareSize = (display.getWidth()) / 7;
		int gridWidth = eachSquareSize * 7;
		int gridLeftPadding = (display.getWidth() - gridWidth) / 2;
		dayGrid.setPadding(gridLeftPadding, 0, 0, 0);
		return dayGrid;
	}

	/**
	 * Steps the displayed month back, wrapping month 0 to 11 and lowering the year. The day is set
	 * to 1 before the month, so a day such as 31 cannot roll into the following month. The result
	 * is yyyy-MM-01 in currentDateString and pendingDate, and loadPlan requests the new yyyy-MM.
	 */
	private void moveToPreviousMonth() {
		displayMonth--;
		if (displayMonth == -1) {
			displayMonth = 11;
			displayYear--;
		}

		this.calendar.set(Calendar.DAY_OF_MONTH, 1);
		this.calendar.set(Calendar.MONTH, displayMonth);
		this.calendar.set(Calendar.YEAR, displayYear);
		currentDateString = calendar.get(Calendar.YEAR) + "-"
				+ TwoDigitFormat.formatTwoDigits(calendar.getTime().getMonth() + 1) + "-"
				+ TwoDigitFormat.formatTwoDigits(calendar.getTime().getDate());
		chooseTimeText.setText(monthOf(currentDateString));

		String dateTemp = calendar.get(Calendar.YEAR) + "-"
				+ TwoDigitFormat.formatTwoDigits(calendar.getTime().getMonth() + 1);
		pendingDate = currentDateString;
		loadPlan(messageHandler, dateTemp);
	}

	/**
	 * Points both the selected and the displayed calendar at today with Monday as the first
	 * weekday.
	 */
	private void resetToToday() {
		selectedCalendar.setTimeInMillis(todayCalendar.getTimeInMillis());
		selectedCalendar.setFirstDayOfWeek(firstDayOfWeek);

		calendar.setTimeInMillis(todayCalendar.getTimeInMillis());
		calendar.setFirstDayOfWeek(firstDayOfWeek);
	}

	/**
	 * Mirror of moveToPreviousMonth: month 11 wraps to 0 and the year goes up, with day 1 set
	 * before the month for the same reason.
	 */
	private void moveToNextMonth() {
		this.displayMonth++;
		if (this.displayMonth == 12) {
			this.displayMonth = 0;
			this.displayYear++;
		}
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, displayMonth);
		calendar.set(Calendar.YEAR, displayYear);
		currentDateString = calendar.get(Calendar.YEAR) + "-"
				+ TwoDigitFormat.formatTwoDigits(calendar.getTime().getMonth() + 1) + "-"
				+ TwoDigitFormat.formatTwoDigits(calendar.getTime().getDate());
		chooseTimeText.setText(monthOf(currentDateString));
		String dateTemp = calendar.get(Calendar.YEAR) + "-"
				+ TwoDigitFormat.formatTwoDigits(calendar.getTime().getMonth() + 1);

		pendingDate = currentDateString;
		loadPlan(messageHandler, dateTemp);
	}

	/**
	 * Records the month and year first, then moves calendar back to the Monday on or before the
	 * 1st. DAY_OF_WEEK counts Sunday as 1 and Monday as 2, so a Wednesday 1st gives 4 - 2 = 2 days
	 * back, and a Sunday gives -1, mapped to 6. displayMonth keeps naming the month even when the
	 * Monday falls in the previous one.
	 */
	private void initCalendarDate() {
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		displayMonth = calendar.get(Calendar.MONTH);
		displayYear = calendar.get(Calendar.YEAR);
		String currentDateText = calendar.get(Calendar.YEAR) + "-"
				+ TwoDigitFormat.formatTwoDigits(calendar.get(Calendar.MONTH) + 1);
		this.monthButton.setText(currentDateText);
		int day_of_week = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;

		// 回退到本周的周一
		int dayOfWeek = day_of_week >= 0 ? day_of_week : 6;
		calendar.add(Calendar.DAY_OF_WEEK, -dayOfWeek);
	}

	/**
	 * Refreshes todayCalendar, then uses the selected day's time when it is nonzero and the
	 * current time otherwise, always with Monday as the first day of the week.
	 */
	private Calendar initCalendar() {
		todayCalendar.setTimeInMillis(System.currentTimeMillis());
		todayCalendar.setFirstDayOfWeek(firstDayOfWeek);

		if (selectedCalendar.getTimeInMillis() == 0) {
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.setFirstDayOfWeek(firstDayOfWeek);
		} else {
			calendar.setTimeInMillis(selectedCalendar.getTimeInMillis());
			calendar.setFirstDayOfWeek(firstDayOfWeek);
		}
		return calendar;
	}

	/**
	 * Supplies the seven weekday-name string resources, Sunday first, to the header grid; getView
	 * builds a fresh centred white label for every position.
	 */
	public class WeekHeaderAdapter extends BaseAdapter {
		private Activity context;
		int[] weekdayNames = { R.string.Sun, R.string.Mon, R.string.Tue,
				R.string.Wed, R.string.Thu, R.string.Fri, R.string.Sat };

		public WeekHeaderAdapter(Activity localContext) {
			context = localContext;
		}

		@Override
		public int getCount() {
			return weekdayNames.length;
		}

		@Override
		public Object getItem(int position) {
			return weekdayNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout layout = new LinearLayout(context);
			TextView dayName = new TextView(context);
			dayName.setFocusable(false);
			layout.setOrientation(LinearLayout.VERTICAL);
			dayName.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams dayLP = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			dayName.setTextColor(Color.WHITE);
			dayName.setBackgroundColor((getResources()
					.getColor(R.color.title_text_6)));
			// getItem returns an Object, so the cast to Integer unboxes into setText(int), which
			// looks up the string resource.
			dayName.setText((Integer) getItem(position));
			layout.addView(dayName, dayLP);
			return layout;
		}

	}

	/**
	 * Turns horizontal flings into month changes and single taps into a chosen date.
	 */
	class DateGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;
			try {
				// A fling counts only when its vertical travel is at most 250 px and it moves more
				// than 120 px sideways at over 200 px/s. Moving left, for example from x 500 to x
				// 300, gives 200 and shows the next month; moving right shows the previous one.
				float gesturePointX = e1.getX() - e2.getX();
				float gesturePointY = e2.getY() - e1.getY();
				if (Math.abs(gesturePointY) > 250)
					return result;
				if (gesturePointX > 120 && Math.abs(velocityX) > 200) {
					calendarFlipper.setInAnimation(slideLeftIn);
					calendarFlipper.setOutAnimation(slideLeftOut);
					calendarFlipper.showNext();
					moveToNextMonth();
					result = true;
				} else if (gesturePointX < -120 && Math.abs(velocityX) > 200) {
					calendarFlipper.setInAnimation(slideRightIn);
					calendarFlipper.setOutAnimation(slideRightOut);
					calendarFlipper.showPrevious();
					moveToPreviousMonth();
					result = true;
				}
			} catch (Exception e) {

			}
			return result;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			// The tapped cell is found by its position, looked up among the grid's children by id
			// position + 5000, and its tag holds the cell's Date; cells without a tag are ignored.
			int position = currentMonthGrid.pointToPosition((int) event.getX(),
					(int) event.getY());
			LinearLayout tileLayout = (LinearLayout) currentMonthGrid
					.findViewById(position + 5000);
			if (tileLayout != null && tileLayout.getTag() != null) {
				Date date = (Date) tileLayout.getTag();
				selectedCalendar.setTime(date);

				// The selection is pushed to all three adapters so the highlight stays correct
				// whichever grid is showing.
				currentMonthAdapter.setSelectedDate(selectedCalendar);
				currentMonthAdapter.notifyDataSetChanged();
				previousMonthAdapter.setSelectedDate(selectedCalendar);
				previousMonthAdapter.notifyDataSetChanged();
				nextMonthAdapter.setSelectedDate(selectedCalendar);
				nextMonthAdapter.notifyDataSetChanged();

				currentDateString = selectedCalendar.get(Calendar.YEAR) + "-"
						+ TwoDigitFormat.formatTwoDigits(selectedCalendar.getTime().getMonth() + 1) + "-"
						+ TwoDigitFormat.formatTwoDigits(selectedCalendar.getTime().getDate());

				if (date != null) {
					// The date goes through the handler (what 1), which closes the popup and
					// rebuilds the week around it.
					Message msg = messageHandler.obtainMessage(1);
					msg.obj = date;
					msg.sendToTarget();
				} else
					ToastUtil.showLongToast(MyPlanRecordActivity.this,
							"请选择日期");
					
			}
			// Returning false leaves the tap unconsumed.
			return false;
		}
	}

	/**
	 * Every touch on a month grid goes through the detector; its result decides whether the grid
	 * treats the event as handled.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {

		}

		public void onAnimationRepeat(Animation animation) {
		}

		// Both the in and the out animation carry this listener, so the grids are rebuilt when
		// each one ends, around the calendar month that the fling just set.
		public void onAnimationEnd(Animation animation) {
			setupMonthGrids();
		}
	};

	/**
	 * 显示日期所在的一周，并选中服务器日期
	 * 
	 * @param date
	 */
	public void showWeek(Date date) {
		try {
			SimpleDateFormat weekDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Calendar date1 = Calendar.getInstance();
			date1.setFirstDayOfWeek(Calendar.MONDAY);
			date1.setTime(date);
			date1.set(Calendar.DAY_OF_WEEK, 2);
			mondayDate = weekDateFormat.format(date1.getTime());
			System.out.println("dateTime_one===" + mondayDate);
			mondayRadio.setText(StringUtil.buildSizedSpan("周一\n"
					+ dayOf(mondayDate), 2, this));
			mondayLabel = "一";
			date1.add(Calendar.DATE, 1);
			tuesdayDate = weekDateFormat.format(date1.getTime());
			tuesdayRadio.setText(StringUtil.buildSizedSpan("周二\n"
					+ dayOf(tuesdayDate), 2, this));
			tuesdayLabel = "二";
			date1.add(Calendar.DATE, 1);
			wednesdayDate = weekDateFormat.format(date1.getTime());
			wednesdayRadio.setText(StringUtil.buildSizedSpan("周三\n"
					+ dayOf(wednesdayDate), 2, this));
			wednesdayLabel = "三";
			date1.add(Calendar.DATE, 1);
			thursdayDate = weekDateFormat.format(date1.getTime());
			thursdayRadio.setText(StringUtil.buildSizedSpan("周四\n"
					+ dayOf(thursdayDate), 2, this));
			thursdayLabel = "四";
			date1.add(Calendar.DATE, 1);
			fridayDate = weekDateFormat.format(date1.getTime());
			fridayRadio.setText(StringUtil.buildSizedSpan("周五\n"
					+ dayOf(fridayDate), 2, this));
			fridayLabel = "五";
			date1.add(Calendar.DATE, 1);
			saturdayDate = weekDateFormat.format(date1.getTime());
			saturdayRadio.setText(StringUtil.buildSizedSpan("周六\n"
					+ dayOf(saturdayDate), 2, this));
			saturdayLabel = "六";
			date1.add(Calendar.DATE, 1);
			sundayDate = weekDateFormat.format(date1.getTime());
			sundayRadio.setText(StringUtil.buildSizedSpan("周日\n"
					+ dayOf(sundayDate), 2, this));
			sundayLabel = "日";

			// 此处由于时间比较 就不用拆分成 年月日，直接比较 时间字符串
			if (serverTime.equals(mondayDate)) {
				mondayRadio.setChecked(true);
			} else if (serverTime.equals(tuesdayDate)) {
				tuesdayRadio.setChecked(true);
			} else if (serverTime.equals(wednesdayDate)) {
				wednesdayRadio.setChecked(true);
			} else if (serverTime.equals(thursdayDate)) {
				thursdayRadio.setChecked(true);
			} else if (serverTime.equals(fridayDate)) {
				fridayRadio.setChecked(true);
			} else if (serverTime.equals(saturdayDate)) {
				saturdayRadio.setChecked(true);
			} else if (serverTime.equals(sundayDate)) {
				sundayRadio.setChecked(true);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 画一周
	 * 
	 * @param date
	 */
	public void showWeekFromDate(Date date) {
		try {
			MyPlanActivity.planCustomList.clear();
			SimpleDateFormat weekDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Calendar date1 = Calendar.getInstance();
			date1.setFirstDayOfWeek(Calendar.MONDAY);
			date1.setTime(date);
			weekStartDate = weekDateFormat.format(date1.getTime());
			if (DateUtils.compareDates(localDate, serverTime) != 0) {
				findViewById(R.id.ll_week).setVisibility(View.VISIBLE);
				ToastUtil.showShortToastNoGravity(MyPlanRecordActivity.this,
						"本地时间和服务器时间不一致,请更改您的本地时间");
			} else if (DateUtils.compareDates(localDate, weekStartDate) == -1) {
				ToastUtil.showShortToastNoGravity(MyPlanRecordActivity.this,
						"您选择时间大于当前时间");
				errorText.setVisibility(View.GONE);
				pendingState = null;

			} else {
				// With Monday as the first day, DAY_OF_WEEK 2 to 7 gives Monday to Saturday of the
				// same week, and 1 gives the Sunday after that Saturday.
				date1.set(Calendar.DAY_OF_WEEK, 2);
				mondayDate = weekDateFormat.format(date1.getTime());
				mondayRadio.setText(StringUtil.buildSizedSpan("周一\n"
						+ dayOf(mondayDate), 2, this));
				mondayLabel = "一";
				date1.set(Calendar.DAY_OF_WEEK, 3);
				tuesdayDate = weekDateFormat.format(date1.getTime());
				tuesdayRadio.setText(StringUtil.buildSizedSpan("周二\n"
						+ dayOf(tuesdayDate), 2, this));
				tuesdayLabel = "二";
				date1.set(Calendar.DAY_OF_WEEK, 4);
				wednesdayDate = weekDateFormat.format(date1.getTime());
				wednesdayRadio.setText(StringUtil.buildSizedSpan("周三\n"
						+ dayOf(wednesdayDate), 2, this));
				wednesdayLabel = "三";
				date1.set(Calendar.DAY_OF_WEEK, 5);
				thursdayDate = weekDateFormat.format(date1.getTime());
				thursdayRadio.setText(StringUtil.buildSizedSpan("周四\n"
						+ dayOf(thursdayDate), 2, this));
				thursdayLabel = "四";
				date1.set(Calendar.DAY_OF_WEEK, 6);
				fridayDate = weekDateFormat.format(date1.getTime());
				fridayRadio.setText(StringUtil.buildSizedSpan("周五\n"
						+ dayOf(fridayDate), 2, this));
				fridayLabel = "五";
				date1.set(Calendar.DAY_OF_WEEK, 7);
				saturdayDate = weekDateFormat.format(date1.getTime());
				saturdayRadio.setText(StringUtil.buildSizedSpan("周六\n"
						+ dayOf(saturdayDate), 2, this));
				saturdayLabel = "六";
				date1.set(Calendar.DAY_OF_WEEK, 1);
				sundayDate = weekDateFormat.format(date1.getTime());
				sundayRadio.setText(StringUtil.buildSizedSpan("周日\n"
						+ dayOf(sundayDate), 2, this));
				sundayLabel = "日";
				// Colours go back to normal here; the red markers return after the records load,
				// when the what-0 branch requests the counts again.
				resetWeekdayColors();
				// 此处由于时间比较 就不用拆分成 年月日，直接比较 时间字符串

				if (weekStartDate.equals(mondayDate)) {

					selectedDate = mondayDate;
					mondayRadio.setChecked(true);
					fetchPlan(messageHandler);

				} else if (weekStartDate.equals(tuesdayDate)) {

					selectedDate = tuesdayDate;
					tuesdayRadio.setChecked(true);
					fetchPlan(messageHandler);
				} else if (weekStartDate.equals(wednesdayDate)) {

					selectedDate = wednesdayDate;
					wednesdayRadio.setChecked(true);
					fetchPlan(messageHandler);
				} else if (weekStartDate.equals(thursdayDate)) {

					selectedDate = thursdayDate;
					thursdayRadio.setChecked(true);
					fetchPlan(messageHandler);
				} else if (weekStartDate.equals(fridayDate)) {

					selectedDate = fridayDate;
					fridayRadio.setChecked(true);
					fetchPlan(messageHandler);
				} else if (weekStartDate.equals(saturdayDate)) {

					selectedDate = saturdayDate;
					saturdayRadio.setChecked(true);
					fetchPlan(messageHandler);
				} else if (weekStartDate.equals(sundayDate)) {

					selectedDate = sundayDate;
					sundayRadio.setChecked(true);
					fetchPlan(messageHandler);
				}
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Drops everything up to the first dash, so yyyy-MM-dd becomes MM-dd for the button label;
	 * without a dash, indexOf gives -1 and the whole string is returned. Null or empty gives null.
	 */
	private String dayOf(String time) {
		if (time != null && time.length() > 0) {
			return time.substring(time.indexOf("-") + 1, time.length());
		} else
			return null;
	}

	/**
	 * Keeps everything before the last dash, so yyyy-MM-dd becomes yyyy-MM and yyyy-MM becomes
	 * yyyy. A string with no dash makes substring(0, -1) throw.
	 */
	private String monthOf(String time) {
		if (time != null && time.length() > 0)
			return time.substring(0, time.lastIndexOf("-"));
		else
			return null;
	}

	/**
	 * Puts all seven buttons back to the normal text colour before new markers are applied.
	 */
	private void resetWeekdayColors() {
		mondayRadio
				.setTextColor(getResources().getColor(R.color.btn_font_black_white));
		tuesdayRadio
				.setTextColor(getResources().getColor(R.color.btn_font_black_white));
		wednesdayRadio
				.setTextColor(getResources().getColor(R.color.btn_font_black_white));
		thursdayRadio
				.setTextColor(getResources().getColor(R.color.btn_font_black_white));
		fridayRadio
				.setTextColor(getResources().getColor(R.color.btn_font_black_white));
		saturdayRadio
				.setTextColor(getResources().getColor(R.color.btn_font_black_white));
		sundayRadio
				.setTextColor(getResources().getColor(R.color.btn_font_black_white));
	}

	/**
	 * Becomes true at the first ACTION_DOWN anywhere in the window and is never reset.
	 */
	private boolean touchSeen = false;
	/**
	 * "1" until the first week-count reply is handled; while "1", loadServerTime shows a dialog
	 * and the reply builds the week.
	 */
	private String firstLoad = "1";

	/**
	 * Sees every touch before any view does, only to record that a touch happened; the event is
	 * always passed on unchanged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			touchSeen = true;
		return super.dispatchTouchEvent(ev);
	}

}
