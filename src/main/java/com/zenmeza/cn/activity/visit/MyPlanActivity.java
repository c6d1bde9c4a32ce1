/*
 * Shows a day's customer-visit plan as numbered markers on an AMap map and in two pager pages
 * (pending and visited), with a Monday-to-Sunday week bar and a popup month calendar for choosing
 * the day. Network calls run on plain threads and post to messageHandler, which applies each reply
 * on the main thread according to its what value: 0 plan list, 1 calendar pick, 2 server clock and
 * per-day summary, 4 month schedule. On start the summary request comes first. Its reply lays the
 * week out around the server date and checks that day's button, and the button's change listener
 * then fetches the plan. The static fields currentDate and planCustomList hold the chosen day and
 * its plan, while the flags chooseSource, loadMode and needRestore decide whether a check change
 * fetches again and whether a dialog shows. When the device date differs from the server's,
 * refreshSelectedWeek and message 2 warn the user and lay the week out around the server date
 * instead.
 */
package com.zenmeza.cn.activity.visit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMapTouchListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.custom.NewCustomManagerDetailActivity;
import com.zenmeza.cn.adapter.CalendarAdapter;
import com.zenmeza.cn.adapter.CustomAdapter;
import com.zenmeza.cn.adapter.FragmentListPagerAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.fragment.PendingVisitFragment;
import com.zenmeza.cn.fragment.VisitHistoryFragment;
import com.zenmeza.cn.interfaces.OnMyOrderCallBack;
import com.zenmeza.cn.main.MainActivity;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.ImageUtils2;
import com.zenmeza.cn.util.Logger;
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
 * Acts as its own listener for touches on the calendar grids (passed to the gesture detector),
 * week-bar check changes, info windows and map load, and receives per-page visit counts through
 * onArticleSelected.
 */
public class MyPlanActivity extends BaseActivity implements OnTouchListener, OnCheckedChangeListener, InfoWindowAdapter, OnMapLoadedListener,OnMyOrderCallBack{
	/**
	 * Wraps the shared planCustomList; message 0 notifies it after refilling the list.
	 */
	CustomAdapter planAdapter =null;
	TextView  	titleView = null;
	private TextView chooseTimeView=null;
	/**
	 * The yyyy-MM-dd day whose plan is loaded. The week buttons and showWeekOfDate set it, and the
	 * fetch threads read it when they run. Being static, it keeps its last value across instances.
	 */
	public static String currentDate= "";
	/**
	 * The date last given to showWeekOfDate or updateWeekLabels, as yyyy-MM-dd; showWeekOfDate
	 * compares it with the seven day strings to choose the button to check.
	 */
	public static String selectedDate= "";
	private RadioButton monday = null;
	private RadioButton tuesday = null;
	private RadioButton wednesday = null;
	private RadioButton thursday = null;
	private RadioButton friday = null;
	private RadioButton saturday = null;
	private RadioButton sunday = null;
	private RadioGroup weekRadioGroup=null;
	/**
	 * The yyyy-MM-dd of each week-bar day, rewritten by showWeek, showWeekOfDate and
	 * updateWeekLabels. Message 2 looks these strings up as keys in the summary JSON to color days
	 * red, and onCheckedChanged copies the chosen one into currentDate.
	 */
	private String mondayDate = null;
	private String tuesdayDate = null;
	private String wednesdayDate = null;
	private String thursdayDate = null;
	private String fridayDate = null;
	private String  saturdayDate = null;
	private String sundayDate = null;
	private String mondayLabel=null;
	private String tuesdayLabel=null;
	private String wednesdayLabel=null;
	private String thursdayLabel=null;
	private String fridayLabel=null;
	private String saturdayLabel=null;
	private String sundayLabel=null;
	/**
	 * The day's plan after message 0 drops entries whose state is null or "-1". Its order sets the
	 * badge numbers on the map (index + 1). It is static and public, and each week relayout clears
	 * it.
	 */
	public static List<Custom>  planCustomList = new ArrayList<Custom>();
	private Button mapBtn = null;
	GestureDetector gestureDetector=null;
	/**
	 * yyyy-MM-dd text of the calendar's shown month start or picked day; feeds the month label and
	 * dateTime.
	 */
	private String dateText=null;
	/**
	 * Device date from DateUtils.getToday. The week relayouts compare it with serverDateTime and
	 * warn instead of laying out when the two differ.
	 */
	public static String todayDate=null;
	
	boolean isStop = false;
	private Calendar calStartDate = Calendar.getInstance();// 当前显示的日历
	private Calendar calSelected = Calendar.getInstance(); // 选择的日历
	private Calendar calToday = Calendar.getInstance(); // 今日
	/**
	 * Scratch Calendar that message 4 hands to the three month adapters as their marked date.
	 */
	private Calendar cal = Calendar.getInstance();
	private Button now_btn;
	/**
	 * 0-based month (as Calendar.MONTH) and the year shown by the calendar. showNextMonth and
	 * showPreviousMonth step them and wrap at 12 and -1.
	 */
	private int currentMonth = 0;
	private int currentYear = 0;
	private int firstDayOfWeek = Calendar.MONDAY; // 设置周一为一周开始的第一天 
	/**
	 * Drop-down that holds the calendar (dateView). A tap on its content, the OK button or a
	 * picked date closes it.
	 */
	private PopupWindow popup;
	private Button btn_ok;
	private View dateView;
	private RelativeLayout bodyLayout;
	private RadioGroup visitRadioGroup=null;
	private RadioButton visitedButton=null;
	private RadioButton notVisitedButton=null;
	private ViewPager vp=null;
	private ArrayList<Fragment> fragments=new ArrayList<Fragment>();
	/**
	 * chooseSource is "1" while a calendar pick drives showWeekOfDate. onCheckedChanged then skips
	 * its own reload, so the setChecked made there does not fetch the plan a second time. Handler
	 * case 0 sets it back to null once the plan list arrives, and loadPlanFromServer at once when
	 * offline.
	 */
	private String chooseSource=null;
	private Animation left_in_anim;
    private Animation left_out_anim;
    private Animation right_in_anim;
    private Animation right_out_anim;
    private GridView g_last_month = null, g_this_month = null, g_next_month = null;;
    private CalendarAdapter currentMonthAdapter;
    private CalendarAdapter prevMonthAdapter;
    private CalendarAdapter nextMonthAdapter;
    /**
     * Server's date as yyyy-MM-dd, taken from message 2 and null until that message arrives.
     * showWeek checks the button for this day, not for the device's day.
     */
    private  String serverDateTime=null;
    private RelativeLayout cal_layout =null;
    /**
     * The yyyy-MM-dd date whose year-month the popup fetches. It is set to today on start and to
     * the first of the month on each swipe.
     */
    public String  dateTime=null;
    private ViewFlipper viewFlipper_cal;
    private GridView headerGridView;
    /**
     * Set on every ACTION_DOWN and cleared by showWeek. refreshSelectedWeek opens a dialog only
     * when it is set. A user's tap on a day therefore shows one, while the check showWeek makes
     * during start relies on the dialog fetchServerTime already opened.
     */
    private  boolean needRestore = false;
    
		/**
		 * MapView must receive onCreate with the saved state before getMap is called. initViews
		 * then needs aMap to attach the map listeners.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_myplan);
			initBackButton();
			mapView = (MapView) findViewById(R.id.mapView);
			mapView.onCreate(savedInstanceState);
			aMap = mapView.getMap();
			initViews();
			
			// The guide overlay stays visible until its click handler clears the stored flag.
			if(AppPrefs.isMyPlanGuide(MyPlanActivity.this)){
				noviceDialog.setVisibility(View.VISIBLE);
			}else{
				noviceDialog.setVisibility(View.GONE);
			}
		}
	View noviceDialog;
		


	/**
	 * Wires the views, builds the calendar popup and the map listeners, and starts the first load.
	 * Online it requests the server summary (message 2); offline it lays the week out around the
	 * device date at once.
	 */
	void initViews(){
		chooseTimeView = (TextView) findViewById(R.id.choose_time);
		chooseTimeView.setOnClickListener(this);
		mapBtn = (Button)findViewById(R.id.rank);
		// The button text doubles as the mode flag: onClick and onKeyDown compare it with these
		// two literals, so a change to one must be made in all three places.
		mapBtn.setText("地图");
		mapBtn.setVisibility(View.VISIBLE);
		mapBtn.setOnClickListener(this);
		weekRadioGroup = (RadioGroup)findViewById(R.id.l_week);
		weekRadioGroup.setOnCheckedChangeListener(this);
		planAdapter = new CustomAdapter(MyPlanActivity.this, planCustomList, 1);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.plan));
		
		monday = (RadioButton) findViewById(R.id.one);
		tuesday = (RadioButton) findViewById(R.id.two);
		wednesday = (RadioButton) findViewById(R.id.three);
		thursday = (RadioButton) findViewById(R.id.four);
		friday = (RadioButton) findViewById(R.id.five);
		saturday = (RadioButton) findViewById(R.id.six);
		sunday = (RadioButton) findViewById(R.id.seven);
		
		weekRadioGroup.setOnCheckedChangeListener(this);
		visitRadioGroup = (RadioGroup) findViewById(R.id.rg_visit);
		visitRadioGroup.setOnCheckedChangeListener(visitCheckListener); 
		notVisitedButton = (RadioButton) findViewById(R.id.rb_notvisit);
		visitedButton = (RadioButton) findViewById(R.id.rb_havevisited);
		noviceDialog = findViewById(R.id.novice_aim_dialog);
		
		vp = (ViewPager) findViewById(R.id.pager);
		
		// Inflated without a parent because it becomes the PopupWindow's content below.
		dateView = LayoutInflater.from(MyPlanActivity.this).inflate(R.layout.pop_date, null); // 加载日历框布局
	
		btn_ok = (Button) dateView.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		
		// With OK hidden, the popup closes by a tap on its content or by picking a date.
		btn_ok.setVisibility(View.GONE);
		
		bodyLayout = (RelativeLayout) dateView.findViewById(R.id.bodylayout);
	
		// createCalendarView must run before updateMonthLabel, which writes to now_btn created
		// inside it.
		bodyLayout.addView(createCalendarView(""));
		// Records currentMonth and currentYear, which the swipe handlers step from, and moves
		// calStartDate back to the Monday of the month's first week.
		updateMonthLabel();
		 	left_in_anim = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
	        left_out_anim = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
	        right_in_anim = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
	        right_out_anim = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
			// All four slide animations end in RebuildGrids(""), so the grids are rebuilt around
			// the new calStartDate once a swipe's animation finishes.
			left_in_anim.setAnimationListener(animationListener);
	        left_out_anim.setAnimationListener(animationListener);
	        right_in_anim.setAnimationListener(animationListener);
	        right_out_anim.setAnimationListener(animationListener);
	        
	        
	        // Receives events through onTouch, the touch listener of all three month grids.
	        gestureDetector = new GestureDetector(this, new FlingGestureListener());

		if(NetworkUtil.getInstance().checkNetworkOrToast(MyPlanActivity.this)){
			 System.out.println("--datetime====oncreagte=="+currentDate);
			fetchServerTime(messageHandler);	
		}else{
			// Offline, todayDate and dateTime both take the device date, and no summary request is
			// sent.
			todayDate=DateUtils.getToday();
			dateTime = DateUtils.getToday();
			chooseTimeView.setText(extractYearMonth(todayDate));	
			showWeekOfDate(new Date());
		}
		initPages();
		
		// Focusable, so while it is shown the popup takes key events and touches from outside.
		popup = new PopupWindow(dateView, RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT, true);
		noviceDialog.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppPrefs.setMyPlanGuide(MyPlanActivity.this, false);
				noviceDialog.setVisibility(View.GONE);
			}
		});
		// The activity supplies the info-window views and fits the camera when the map finishes
		// loading.
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMapLoadedListener(this);
	
		// 对marker添加点击监听器
		aMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returning true marks the click as handled, so only the window shown here results
				// from it.
				marker.showInfoWindow();
				return true;
			}
		});
		
		// 设置点击监听地图监听器
		aMap.setOnMapTouchListener(new OnMapTouchListener() {

			@Override
			public void onTouch(MotionEvent event) {
				for (Marker m : aMap.getMapScreenMarkers()) {
					// do nothing
				}
			}
		});
		aMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// message 0 attached this Bundle, holding the Custom under "bean" and its state.
				Bundle bundle=(Bundle) marker.getObject();
				Custom	customBean=(Custom) bundle.getSerializable("bean");
				String state=bundle.getString("state");
				// State "1" opens the visit record for currentDate. Any other state opens the
				// customer detail with flag "1", but only for today.
				if(state!=null&&state.equals("1")){
					VisitCustomHitoryRecordDetail.launch(MyPlanActivity.this, customBean.getCustId(), currentDate, UserCache.getUser(MyPlanActivity.this).getUserId()+"");
				}else{
					// When either date is null or empty, the click does nothing.
					if(todayDate!=null&&currentDate!=null&&!"".equals(todayDate)&&!"".equals(currentDate)){
						// compareDates returning -1 or 1 means the chosen day is not today and
						// only a toast appears; any other result opens the detail.
						if(DateUtils.compareDates(todayDate, currentDate)==-1||DateUtils.compareDates(todayDate, currentDate)==1){
							ToastUtil.showLongToast(MyPlanActivity.this, "应选择当天时间进行拜访");
						}else{
							Intent intent=new Intent(MyPlanActivity.this,NewCustomManagerDetailActivity.class);
							intent.putExtra("bean", customBean);
							intent.putExtra("flag", "1");
							startActivity(intent);
						}
					}
				}
         
			}
		});
	}
	/**
	 * The MapView needs the activity's onResume, onPause and onDestroy forwarded to it.
	 */
	@Override
	protected void onResume() {
		if (mapView != null) {
			mapView.onResume();
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		if (mapView != null) {
			mapView.onPause();
		}
		super.onPause();
	}
	@Override
	public void onDestroy() {
		// Set first, so a message 0 that arrives later skips its list and map work.
		destroyed = true;
		if (mapView != null) {
			mapView.onDestroy();
		}
		// Recycles the descriptor of the last marker built in message 0.
		if (markerIcon != null) {
			markerIcon.recycle();
		}
		super.onDestroy();
	}
	/**
	 * Handles three views: the map/list toggle, the month text (opens the calendar popup) and OK
	 * (closes it).
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if(view==mapBtn){
			if (mapBtn.getText().equals("地图")) {
				// Map mode needs at least one planned customer; with an empty plan only a toast
				// appears.
				if (planCustomList != null && planCustomList.size() > 0) {
					mapBtn.setText("列表");
					findViewById(R.id.fl_myplan).setVisibility(View.VISIBLE);
				} else {
					ToastUtil.showLongToast(this, "暂无计划,地图模式不可用");
				}
			} else {
				mapBtn.setText("地图");
				findViewById(R.id.fl_myplan).setVisibility(View.GONE);
			}
		}else if(view==chooseTimeView){
			// Requests the month schedule for dateTime's year-month (message 4) each time, even
			// when the popup cannot be shown.
			fetchPlanJson(messageHandler,extractYearMonth(dateTime));	
				// showAsDropDown needs the activity window attached; without a token nothing is
				// shown, but the fetch above still runs.
				if(getWindow().getDecorView().getWindowToken()!=null){
					popup.setOutsideTouchable(true);
					popup.setBackgroundDrawable(new ColorDrawable(0)); 
					popup.showAsDropDown(titleView, 0, 17);
					// Any touch that reaches the content view itself closes the popup.
					popup.getContentView().setOnTouchListener(new OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							popup.setFocusable(false);
							popup.dismiss();
							return true;
						}
					});
				}
			
			}else if(view==btn_ok){
				popup.setFocusable(false);
				popup.dismiss();
			}
	}
	
	/**
	 * Requests the schedule summary for currentDate and posts it as message 2; that reply carries
	 * both the server clock and the per-day plan marks. A request that throws posts message 2 with
	 * a null obj, whose handling then dismisses the dialog.
	 */
	private void fetchServerTime(final Handler handler) {
		// Only the first load opens a dialog here; later summary refreshes after each plan reply
		// run without one.
		if(loadMode.equals("1")){
			progressDialog = DialogManager.getInstance().showDialog(MyPlanActivity.this);	
		}
		
		new Thread() {
			@Override
			public void run() {
				try {
					Message msg = messageHandler.obtainMessage(2);
					msg.obj = ApiRequests.querySchedueSummaryByDate(userId,currentDate);
					 
					
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					messageHandler.obtainMessage(2).sendToTarget();
				}
			}
		}.start();

	}
	
	/**
	 * date is "yyyy-MM". The reply arrives as message 4, whose handling dismisses the dialog
	 * opened here; a request that throws posts message 4 with a null obj.
	 */
	private void fetchPlanJson(final Handler handler,final  String date) {
		progressDialog = DialogManager.getInstance().showDialog(MyPlanActivity.this);	
		new Thread() {
			@Override
			public void run() {
				try {
					Message msg = messageHandler.obtainMessage(4);
					msg.obj = ApiRequests.queryScheduleByDate(userId, date);
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					messageHandler.obtainMessage(4).sendToTarget();
				}
			}
		}.start();

	}
	/**
	 * Back first leaves map mode and consumes the key. A later back returns to MainActivity with
	 * CLEAR_TOP and the extra skip=crm, then finishes. A repeated back (repeat count above 0) goes
	 * to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		boolean flag=false;
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			if (mapBtn.getText().equals("列表")) {
				mapBtn.setText("地图");
				findViewById(R.id.fl_myplan).setVisibility(View.GONE);
				flag=true;
			}else{
				Bundle extras=new Bundle();
				extras.putString("skip","crm");
				Intent intent = new Intent(MyPlanActivity.this,MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(extras);
				startActivity(intent);
				finish();
				return super.onKeyDown(keyCode, event);
			}
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * Builds the popup body as a RelativeLayout: a header row (id 77), the weekday header grid (id
	 * 66) below it, the ViewFlipper (id 55) below the header and a 1 px rule below the flipper.
	 * The BELOW rules refer to these ids, so they must stay distinct among the siblings. date is
	 * handed to the month adapters.
	 */
	private View createCalendarView(String date) {
    	viewFlipper_cal = new ViewFlipper(this);
    	viewFlipper_cal.setId(55);

        cal_layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams cal_layout_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cal_layout.setLayoutParams(cal_layout_param);
        cal_layout.setId(88);
        cal_layout.setGravity(Gravity.CENTER_HORIZONTAL);

        // 头信息
        LinearLayout ll_calendar = createLinearLayout(LinearLayout.HORIZONTAL);
        // Creates now_btn, which RebuildGrids and updateMonthLabel write the year-month into.
        initDateButton(ll_calendar);
        RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dateParams.topMargin = 2;
        ll_calendar.setId(77);
        //把头信息加入到 cal_layout
        cal_layout.addView(ll_calendar, dateParams);

        // Resets calStartDate from calSelected or the current time before the grids are built from
        // it.
        calStartDate = initCalendar();
        // 事先加载头信息,
        initWeekHeader();

        RelativeLayout.LayoutParams RelativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayoutParams.addRule(RelativeLayout.BELOW, 77);

        cal_layout.addView(headerGridView, RelativeLayoutParams);

        // RebuildGrids needs viewFlipper_cal and now_btn, both created above.
        RebuildGrids(date);

        RelativeLayout.LayoutParams viewflipperParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        viewflipperParams.addRule(RelativeLayout.BELOW, 66);
        cal_layout.addView(viewFlipper_cal, viewflipperParams);
       
        LinearLayout linear1 = new LinearLayout(this);
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        linearParams.addRule(RelativeLayout.BELOW, 55);
        linear1.setBackgroundColor(getResources().getColor(R.color.color_999999));
        cal_layout.addView(linear1, linearParams);
        
        return cal_layout;

    }
    private LinearLayout createLinearLayout(int type){
    LinearLayout ll = new LinearLayout(this);
    LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    ll_params.topMargin = 2;
    ll.setLayoutParams(ll_params);
    ll.setOrientation(type);
    ll.setGravity(Gravity.LEFT);
    return ll;
    }
    /**
     * A tap on now_btn moves calSelected and calStartDate to today without rebuilding the grids.
     */
    private void initDateButton(LinearLayout ll_calendar){
    now_btn = new Button(this);
    LinearLayout.LayoutParams now_btn_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    now_btn.setLayoutParams(now_btn_params);
    now_btn.setTextSize(16);
    now_btn.setBackgroundResource(R.color.transparent);

    now_btn.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
            syncCalendars();
        }
    });
    ll_calendar.setGravity(Gravity.CENTER_HORIZONTAL);
    
}
    /**
     * Uses the same seven-column grid as the months, so the names line up with the day cells;
     * WeekdayAdapter starts at Sunday.
     */
    private void initWeekHeader(){
    headerGridView = createGridView();
    LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    headerGridView.setLayoutParams(headerParams);
    headerGridView.setVerticalSpacing(0);
    headerGridView.setHorizontalSpacing(0);
    WeekdayAdapter headerAdapter = new WeekdayAdapter(this);
    headerGridView.setAdapter(headerAdapter);
    headerGridView.setId(66);
    }
    /**
     * Builds new previous, current and next month grids from calStartDate, each adapter getting
     * curDate. The flipper is emptied, then filled current, next, previous. From the current grid,
     * showNext reaches next month and showPrevious wraps to the last child, the previous month.
     */
    private void RebuildGrids(String curDate){
        // Three copies, so the month shifts below leave calStartDate itself unchanged.
        Calendar  pre_calendar = Calendar.getInstance();
        Calendar  cur_calendar = Calendar.getInstance();
        Calendar  next_calendar = Calendar.getInstance();

        pre_calendar.setTime(calStartDate.getTime());
        cur_calendar.setTime(calStartDate.getTime());
        next_calendar.setTime(calStartDate.getTime());
       //得到3个 日历
       g_last_month = new SevenColumnGridView(this);
       pre_calendar.add(Calendar.MONTH, -1);
       prevMonthAdapter = new CalendarAdapter(this, pre_calendar,curDate);
       g_last_month.setAdapter(prevMonthAdapter);
       g_last_month.setId(55);
       g_last_month.setSelector(new ColorDrawable(0x0000));
       //---本月--
       g_this_month = new SevenColumnGridView(this);
       currentMonthAdapter = new CalendarAdapter(this, cur_calendar,curDate);
       g_this_month.setAdapter(currentMonthAdapter);
       g_this_month.setId(55);
       g_this_month.setSelector(new ColorDrawable(0x0000));
       //---下月---
       g_next_month = new SevenColumnGridView(this);
           next_calendar.add(Calendar.MONTH, 1);
       nextMonthAdapter = new CalendarAdapter(this, next_calendar,curDate);
       g_next_month.setAdapter(nextMonthAdapter);
       g_next_month.setId(55);
       g_next_month.setSelector(new ColorDrawable(0x0000));
       //---添加事件监听---
       g_this_month.setOnTouchListener(this);
       g_last_month.setOnTouchListener(this);
       g_next_month.setOnTouchListener(this);

       if (viewFlipper_cal.getChildCount() != 0) {
       	viewFlipper_cal.removeAllViews();
       }
       viewFlipper_cal.addView(g_this_month);
       viewFlipper_cal.addView(g_next_month);
       viewFlipper_cal.addView(g_last_month);
       // Month is 0-based in Calendar, hence the + 1 before two-digit formatting.
       String dateStr = calStartDate.get(Calendar.YEAR) + "-" + TwoDigitFormat.formatTwoDigits(calStartDate.get(Calendar.MONTH) + 1);
       now_btn.setText(dateStr);
    }
    /**
     * Builds a seven-column grid with 1 px spacing over a gray background, so the gaps show as
     * lines between cells.
     */
    private GridView createGridView() {
    LinearLayout.LayoutParams grid_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    GridView g = new GridView(this);
    g.setLayoutParams(grid_params);
    g.setSelector(new ColorDrawable(0x0000));
    g.setNumColumns(7);
    g.setGravity(Gravity.CENTER_VERTICAL);
    g.setVerticalSpacing(1);
    g.setHorizontalSpacing(1);
    g.setBackgroundColor(getResources().getColor(R.color.gray_666666));  
    Display display = getWindowManager().getDefaultDisplay();
    @SuppressWarnings("deprecation")
	int paddingHorizontal = display.getWidth() / 7 * 7;
    int paddingVertical = (display.getWidth() - paddingHorizontal) / 2;
    g.setPadding(paddingVertical, 0, 0, 0);
    return g;
    }
    /**
     * Steps the month back, wrapping 0 to 11 and decrementing the year. It then moves calStartDate
     * to the 1st of that month, updates the month text and dateTime, and fetches the month's
     * schedule (message 4). The grids are rebuilt when the slide animation ends.
     */
    private void showPreviousMonth() {
    currentMonth -= 1;
    if (currentMonth == -1) {
        currentMonth = 11;
        currentYear -= 1;
    }
    calStartDate.set(Calendar.DAY_OF_MONTH, 1); // 设置为1号,当前日期有可能大于该月的最大天数
    calStartDate.set(Calendar.MONTH, currentMonth); // 设置月份
    calStartDate.set(Calendar.YEAR, currentYear); // 设置年份
    // After the day is set to 1, dateText always ends in "-01"; extractYearMonth strips it again
    // for the label.
    dateText= calStartDate.get(Calendar.YEAR) + "-" + TwoDigitFormat.formatTwoDigits(calStartDate.getTime().getMonth() + 1) + "-" + TwoDigitFormat.formatTwoDigits(calStartDate.getTime().getDate());
	chooseTimeView.setText(extractYearMonth(dateText));	
	String stringDate=calStartDate.get(Calendar.YEAR) + "-" + TwoDigitFormat.formatTwoDigits(calStartDate.getTime().getMonth() + 1);
	dateTime=dateText;
	fetchPlanJson(messageHandler,stringDate);
}
    
   
    /**
     * Puts both the selection and the shown start on today, Monday-first.
     */
    private void syncCalendars(){
        calSelected.setTimeInMillis(calToday.getTimeInMillis());//today 是属于当前日期的Calendar 
        calSelected.setFirstDayOfWeek(firstDayOfWeek);
        calStartDate.setTimeInMillis(calToday.getTimeInMillis());
        calStartDate.setFirstDayOfWeek(firstDayOfWeek);
    }
    /**
     * Mirror of showPreviousMonth: month 11 wraps to 0 and the year is incremented.
     */
    private void showNextMonth() {
    currentMonth += 1;
    if (currentMonth == 12) {
        currentMonth = 0;
        currentYear += 1;
    }
    calStartDate.set(Calendar.DAY_OF_MONTH, 1); // 设置为1号,当前日期有可能大于该月的最大天数
    calStartDate.set(Calendar.MONTH, currentMonth); // 设置月份
    calStartDate.set(Calendar.YEAR, currentYear); // 设置年份
    dateText= calStartDate.get(Calendar.YEAR) + "-" + TwoDigitFormat.formatTwoDigits(calStartDate.getTime().getMonth() + 1) + "-" + TwoDigitFormat.formatTwoDigits(calStartDate.getTime().getDate());
	chooseTimeView.setText(extractYearMonth(dateText));	
	String stringDate=calStartDate.get(Calendar.YEAR) + "-" + TwoDigitFormat.formatTwoDigits(calStartDate.getTime().getMonth() + 1);
	dateTime=dateText;
	fetchPlanJson(messageHandler,stringDate);
}
    /**
     * Moves calStartDate to the 1st, records currentMonth and currentYear, labels now_btn, then
     * steps back to the Monday that opens the 1st's week.
     */
    private void updateMonthLabel() {
    calStartDate.set(Calendar.DAY_OF_MONTH, 1);
    currentMonth = calStartDate.get(Calendar.MONTH);
    currentYear = calStartDate.get(Calendar.YEAR);
    String dateStr = calStartDate.get(Calendar.YEAR) + "-" + TwoDigitFormat.formatTwoDigits(calStartDate.get(Calendar.MONTH) + 1);
    now_btn.setText(dateStr);
    // DAY_OF_WEEK runs Sunday=1 to Saturday=7, so j counts days since Monday. A 1st on Wednesday
    // (4) gives 2 and a Monday gives 0, while a Sunday gives -1, which becomes 6.
    int j = calStartDate.get(Calendar.DAY_OF_WEEK) - 2;
    if (j < 0) {
        j = 6;
    }
    // 回退到1号所在周的周一(周日为1,周一为2)
    calStartDate.add(Calendar.DAY_OF_WEEK, -j);
}
    /**
     * Refreshes calToday to now. Then it copies calSelected into calStartDate, or the current time
     * when calSelected is at the epoch, Monday-first.
     */
    private Calendar initCalendar() {
    calToday.setTimeInMillis(System.currentTimeMillis());
    calToday.setFirstDayOfWeek(firstDayOfWeek);
    // 刚开始给开始时刻赋值为今天
    //在选中一个日期以后,onTouch方法里面赋值了calSelected时间
    if(calSelected.getTimeInMillis()==0){
        calStartDate.setTimeInMillis(System.currentTimeMillis());
        calStartDate.setFirstDayOfWeek(firstDayOfWeek);
    }else {
        calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
        calStartDate.setFirstDayOfWeek(firstDayOfWeek);
    }
    return calStartDate;
}
		/**
		 * Markers may be added before loading ends, when fitMarkers does nothing; fitting here
		 * catches up with whatever latLngs holds.
		 */
		@Override
		public void onMapLoaded() {
			mapLoaded = true;
			fitMarkers(latLngs);
			Logger.logError(tag, "onMapLoaded");
			
		}
		// 根据标注点的位置缩放地图
		public void fitMarkers(List<LatLng> points) {
			if (mapLoaded) {
				try {
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					for (int i = 0; i < points.size(); i++) {
						builder.include(points.get(i));
					}

					LatLngBounds bounds = builder.build();

					aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
							bounds, 150));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * A new view is inflated for each call and filled from the marker's title and snippet.
		 */
		@Override
		public View getInfoWindow(Marker marker) {
			View view = getLayoutInflater().inflate(R.layout.custom_info_window, null);
			fillInfoWindow(marker, view);
			return view;
		}
		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
		
		
	// ------------------map-----------------------
		private MapView mapView;
		private AMap aMap = null;
		/**
		 * Holds the descriptor of the most recently built marker; message 0 reassigns it per
		 * marker.
		 */
		BitmapDescriptor markerIcon = null;;
		private boolean destroyed = false;
		/**
		 * "1" until the first plan reply, then "0". While it is "1", fetchServerTime opens a
		 * dialog, loadPlanFromServer skips its own, and message 2 relabels the week and month
		 * text, sets dateTime and calls showWeek. Once it is "0", each plan reply requests a fresh
		 * summary so the day colors follow the current plans.
		 */
		private String loadMode = "1";
		/**
		 * Set by onMapLoaded; fitMarkers waits for it.
		 */
		public boolean mapLoaded = false;
		/**
		 * Positions of the markers on the map, in planCustomList order; cleared together with the
		 * markers.
		 */
		final List<LatLng> latLngs = new ArrayList<LatLng>();
	/**
	 * Runs on the main thread. what 0: plan list for currentDate (obj may be null). 1: a calendar
	 * date was picked (obj is a Date; without one the message is ignored). 2: schedule summary
	 * JSON carrying SERVER_TIME. 3: calendar rebuild for a date string. 4: month schedule JSON.
	 */
	private Handler messageHandler=new  Handler(){
		public void handleMessage(android.os.Message msg) {
			// destroyed keeps a reply that lands after onDestroy from touching the map.
			if(msg.what==0&&!destroyed){
				planCustomList.clear();
				// obj is null when a fetch failed or its body was rejected; the list then stays
				// empty.
				List<Custom>  customList = new ArrayList<Custom>();
				customList= (List<Custom>) msg.obj;
				if(customList!=null&&customList.size()>0){
					for(int i=0;i<customList.size();i++){
						String state = customList.get(i).getState();
						// Entries with a null state or state "-1" are left out of the plan and so
						// of the pages and the map.
						if(state!=null&&!state.equals("-1")){
							planCustomList.add(customList.get(i));
						}
					}
				}
				
				
				// Both pages are rebuilt from new fragments for every reply.
				initPages();
				planAdapter.notifyDataSetChanged();
				// Markers and points are cleared together so latLngs matches what is drawn.
				aMap.clear();
				latLngs.clear();
				 if (planCustomList != null && planCustomList.size() > 0)
			     {
					for (int i = 0; i < planCustomList.size(); i++)
					{
						   String state = planCustomList.get(i).getState();
						   
						   // state 为 1 表示已拜访
						    	String lon =planCustomList.get(i).getLongitude();
							   String ltg =planCustomList.get(i).getLatitude();
							  
							   // LatLng takes latitude first; the coordinates arrive as strings
							   // and go through parseDoubleSafe.
							   final LatLng lng = new  LatLng(StringUtil.parseDoubleSafe(ltg), StringUtil.parseDoubleSafe(lon));
							   latLngs.add(lng);
							   Bundle bundle = new Bundle();
							   bundle.putString("custName", planCustomList.get(i).getCustName());
							   bundle.putString("custAddr", planCustomList.get(i).getCustAddr());
							   bundle.putSerializable("bean", planCustomList.get(i));
							   bundle.putString("state", state);
							// The badge number is the list index plus one, so the first customer
							// shows 1; the badge is green for state "1" and red otherwise.
							if(state!=null&&state.equals("1")){
								markerIcon = BitmapDescriptorFactory.fromBitmap(ImageUtils2.createGreenBadgeBitmap(
										MyPlanActivity.this, i + 1));
							}else{
								markerIcon = BitmapDescriptorFactory.fromBitmap(ImageUtils2.createRedBadgeBitmap(
										MyPlanActivity.this, i + 1));
							}		
							MarkerOptions markerOption=new MarkerOptions(); 
							markerOption.position(lng); 
							markerOption.icon(markerIcon); 
							markerOption.title(planCustomList.get(i).getCustName()).snippet(planCustomList.get(i).getCustAddr()); 
							markerOption.draggable(true); 
							// The Bundle travels with the marker and is read back in
							// onInfoWindowClick.
							Marker marker= aMap.addMarker(markerOption); 
							marker.setObject(bundle);
					}
					 fitMarkers(latLngs);
			     }else{
			    	 aMap.clear();
			     }
				 // On the first reply loadMode is still "1", so no summary is requested; every
				 // later reply requests one.
				 if (!loadMode.equals("1")) {
						fetchServerTime(messageHandler);
					}
					loadMode = "0";
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();				
					// Clears the calendar-pick guard now that the plan for the picked day has
					// arrived.
					chooseSource=null;
			}else if(msg.what==1&&msg.obj!=null){
				// calSelected was set by onSingleTapUp just before it posted this message.
				dateText= calSelected.get(Calendar.YEAR) + "-" + TwoDigitFormat.formatTwoDigits(calSelected.getTime().getMonth() + 1) + "-" + TwoDigitFormat.formatTwoDigits(calSelected.getTime().getDate());
				chooseTimeView.setText(extractYearMonth(dateText));	
				popup.setFocusable(false);
				popup.dismiss();
				// This local Date hides the static currentDate field inside this branch.
				Date  currentDate= (Date) msg.obj;
				// chooseSource must be set before showWeekOfDate, whose setChecked would otherwise
				// trigger onCheckedChanged's own fetch.
				chooseSource="1";
				showWeekOfDate(currentDate);
				
			}else if(msg.what==2){
				try {
					SimpleDateFormat  formatter = new SimpleDateFormat("yyyy-MM-dd");
					String  result= (String) msg.obj;
					JSONObject  jsObj= new JSONObject(result);
					Calendar calendar = Calendar.getInstance();//获得一个日历的实例      
					// SERVER_TIME is epoch milliseconds held in a string. Long.parseLong throws on
					// anything else, and the catch below prints and dismisses the dialog, leaving
					// the week unchanged.
					calendar.setTimeInMillis(Long.parseLong(jsObj.getString("SERVER_TIME")));	
		
					if(loadMode.equals("1")){
						updateWeekLabels(calendar.getTime());
					}
					
					// serverDateTime and todayDate are refreshed on every summary, so the check
					// below uses the newest server and device days.
					serverDateTime=formatter.format(calendar.getTime());
					todayDate=DateUtils.getToday();
					if(loadMode.equals("1")){
						chooseTimeView.setText(extractYearMonth(todayDate));		
						dateTime=todayDate;
					}
					// Any result but 0 means the two days differ. The week bar is made visible, a
					// toast asks for the clock to be corrected, and the week is laid out around
					// the server date.
					int dateCom = DateUtils.compareDates(todayDate, serverDateTime);
					if(dateCom!=0){
						findViewById(R.id.ll_week).setVisibility(View.VISIBLE);
						ToastUtil.showShortToastNoGravity(MyPlanActivity.this, "本地时间和服务器时间不一致,请更改您的本地时间");
						showWeek(calendar.getTime());
					}else{
						// Each day whose yyyy-MM-dd string is a key of the summary object turns
						// red. Other days keep their color, and only showWeekOfDate restores the
						// normal color through resetWeekColors.
						if(result!=null&&result.length()>5){
							if(jsObj.has(mondayDate)){
								monday.setTextColor(Color.RED);
							}
							if(jsObj.has(tuesdayDate)){
								tuesday.setTextColor(Color.RED);
							}
							if(jsObj.has(wednesdayDate)){
								wednesday.setTextColor(Color.RED);
							}
							if(jsObj.has(thursdayDate)){
								thursday.setTextColor(Color.RED);
							}
							if(jsObj.has(fridayDate)){
								friday.setTextColor(Color.RED);
							}
							if(jsObj.has(saturdayDate)){
								saturday.setTextColor(Color.RED);
							}
							if(jsObj.has(sundayDate)){
								sunday.setTextColor(Color.RED);
							}
							
							// On the first load, showWeek runs after the coloring. It checks the
							// server day, and that check starts the first plan fetch through
							// onCheckedChanged.
							if(loadMode.equals("1")){
								showWeek(calendar.getTime());
							}
						}
						
					}
				} catch (Exception e) {
					System.out.println("---服务器时间解析--" + e.getLocalizedMessage());
					if(progressDialog!=null&&progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}
			}else if(msg.what==3){
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				String str=(String) msg.obj;
			
				 bodyLayout=(RelativeLayout) dateView.findViewById(R.id.bodylayout);
				 
				bodyLayout.addView(createCalendarView(str));
				
			}else if (msg.what == 4) {
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				String planJson = (String) msg.obj;
				SharedPreferences sp = getSharedPreferences("client_preferences", MODE_PRIVATE);
				sp.edit().putString("plantype", "1").commit();
				sp.edit().putString("planjson",planJson).commit();
				
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date date=null;
				   try {
				    date =  formatter.parse("2015-09-09");
				   } catch (ParseException e) {
				    e.printStackTrace();
				   }
				   
				cal.setTime(date);
				currentMonthAdapter.setMarkedDate(cal);
				currentMonthAdapter.notifyDataSetChanged();
				prevMonthAdapter.setMarkedDate(cal);
				prevMonthAdapter.notifyDataSetChanged();
				nextMonthAdapter.setMarkedDate(cal);
				nextMonthAdapter.notifyDataSetChanged();
			}
		};
	};
	/**
	 * A missing title or snippet shows as empty text.
	 */
	public void fillInfoWindow(final Marker marker, View view) {
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		if (title != null) {
			titleUi.setText(title);
		} else {
			titleUi.setText("");
		}
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		if (snippet != null) {
			snippetUi.setText(snippet);
		} else {
			snippetUi.setText("");
		}
	}
	/**
	 * Lays the week bar out Monday to Sunday around the given date by moving to its Monday and
	 * adding one day at a time, then checks the button for serverDateTime. It also clears
	 * planCustomList and needRestore. Any exception is dropped, so buttons set before it keep
	 * their new text.
	 */
	public void showWeek(final Date currentDate){
		try {
			planCustomList.clear();
			SimpleDateFormat  formatter = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			 calendar.setFirstDayOfWeek(Calendar.MONDAY);
			 calendar.setTime(currentDate);  
			 // With Monday as the first day of the week, DAY_OF_WEEK 2 selects that week's Monday,
			 // so a Sunday input yields the Monday six days before it.
			 calendar.set(Calendar.DAY_OF_WEEK, 2);
			 mondayDate= formatter.format(calendar.getTime());
			 // extractDay keeps the text after the first hyphen, so the button shows the weekday
			 // name over MM-dd.
			 monday.setText(StringUtil.buildSizedSpan("周一" + "\n" + extractDay(mondayDate),2,this));
			 mondayLabel="一";
		     calendar.add(Calendar.DAY_OF_MONTH,1);
		     tuesdayDate= formatter.format(calendar.getTime());
		     tuesday.setText(StringUtil.buildSizedSpan("周二" + "\n" + extractDay(tuesdayDate),2,this));
		     tuesdayLabel="二";
		     calendar.add(Calendar.DAY_OF_MONTH,1);
		     wednesdayDate= formatter.format(calendar.getTime());
		     wednesday.setText(StringUtil.buildSizedSpan("周三" + "\n" + extractDay(wednesdayDate),2,this));
		     wednesdayLabel="三";
		     calendar.add(Calendar.DAY_OF_MONTH,1);
		     thursdayDate= formatter.format(calendar.getTime());
		     thursday.setText(StringUtil.buildSizedSpan("周四" + "\n" + extractDay(thursdayDate),2,this));
		     thursdayLabel="四";
		     calendar.add(Calendar.DAY_OF_MONTH,1);
		     fridayDate= formatter.format(calendar.getTime());
		     friday.setText(StringUtil.buildSizedSpan("周五" + "\n" + extractDay(fridayDate),2,this));
		     fridayLabel="五";
		     calendar.add(Calendar.DAY_OF_MONTH,1);
		     saturdayDate= formatter.format(calendar.getTime());
		     saturday.setText(StringUtil.buildSizedSpan("周六" + "\n" + extractDay(saturdayDate),2,this));
		     saturdayLabel="六";
		     calendar.add(Calendar.DAY_OF_MONTH,1);
		     sundayDate=formatter.format(calendar.getTime());
		     sunday.setText(StringUtil.buildSizedSpan("周日" + "\n" + extractDay(sundayDate),2,this));
		     sundayLabel="日";
		     needRestore=false;
		     
             // Checking a button other than the one already checked fires onCheckedChanged, which
             // loads that day's plan. When the server day falls outside this week, no branch
             // matches and nothing is checked.
             if(serverDateTime.equals(mondayDate)){
			    	
		    	 monday.setChecked(true);
    			
 			}else if(serverDateTime.equals(tuesdayDate)){
 				
 				tuesday.setChecked(true);
 			}else if(serverDateTime.equals(wednesdayDate)){
 				
 				wednesday.setChecked(true);
 			}else if(serverDateTime.equals(thursdayDate)){
 				
 				thursday.setChecked(true);
 			}
 			else if(serverDateTime.equals(fridayDate)){
 				
 				friday.setChecked(true);
 			}
 			else if(serverDateTime.equals(saturdayDate)){
 				
 				saturday.setChecked(true);
 			}else if(serverDateTime.equals(sundayDate)){
 				
 				sunday.setChecked(true);
 			}
		}catch(Exception e){
			
		}
	}
	/**
	 * Restores the normal text color on all seven buttons, undoing message 2's red marks.
	 */
	private void resetWeekColors(){
		monday.setTextColor(getResources().getColor(R.color.btn_font_black_white));
		tuesday.setTextColor(getResources().getColor(R.color.btn_font_black_white));
		wednesday.setTextColor(getResources().getColor(R.color.btn_font_black_white));
		thursday.setTextColor(getResources().getColor(R.color.btn_font_black_white));
		friday.setTextColor(getResources().getColor(R.color.btn_font_black_white));
		saturday.setTextColor(getResources().getColor(R.color.btn_font_black_white));
		sunday.setTextColor(getResources().getColor(R.color.btn_font_black_white));
	}
	/** On a device/server date mismatch, lays the week bar out around the server's date, as the load does. */
	private void handleTimeMismatch() {
		try {
			showWeek(new SimpleDateFormat("yyyy-MM-dd").parse(serverDateTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs after a week button's check changes, online only. On a device/server mismatch it warns
	 * and relays out around the server day. Otherwise, unless a calendar pick is in progress, it
	 * reloads currentDate's plan.
	 */
	private void refreshSelectedWeek(){
		NetworkUtil.getInstance();
		if(NetworkUtil.getInstance().checkNetworkOrToast(MyPlanActivity.this)){
			
			int dateCom = DateUtils.compareDates(todayDate, serverDateTime);
			if(dateCom!=0){
				findViewById(R.id.ll_week).setVisibility(View.VISIBLE);
				ToastUtil.showShortToastNoGravity(this, "本地时间和服务器时间不一致,请更改您的本地时间");
				handleTimeMismatch();
			}else{
				
				if(chooseSource==null){
					if(needRestore){
						progressDialog = DialogManager.getInstance().showDialog(MyPlanActivity.this);
					}
					reloadPlanFromServer(messageHandler);	
				}
			}
		}
		
		
	}
	/**
	 * Serves calendar picks and the offline start. It stores the date as selectedDate. When device
	 * and server days agree, it lays the week out around that date, clears the red marks, makes
	 * the picked day currentDate, checks its button and fetches its plan directly. On a mismatch
	 * it only shows the warning.
	 */
	public void showWeekOfDate(final Date date){
		try {
		
			planCustomList.clear();
			SimpleDateFormat  formatter = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			 calendar.setFirstDayOfWeek(Calendar.MONDAY);
			 calendar.setTime(date);  
			 
			 selectedDate= formatter.format(calendar.getTime());
			 int dateCom = DateUtils.compareDates(todayDate, serverDateTime);
				if(dateCom!=0){
					findViewById(R.id.ll_week).setVisibility(View.VISIBLE);
					ToastUtil.showShortToastNoGravity(this, "本地时间和服务器时间不一致,请更改您的本地时间");
				}else{
					 
					
					 // Each set(DAY_OF_WEEK, n) resolves inside the Monday-first week of date, so
					 // n = 1 gives the Sunday after Saturday, not the one before Monday.
					 calendar.set(Calendar.DAY_OF_WEEK, 2);
					 mondayDate= formatter.format(calendar.getTime());
					 monday.setText(StringUtil.buildSizedSpan("周一" + "\n" + extractDay(mondayDate),2,this));
					 mondayLabel="一";
					 
					 
					 calendar.set(Calendar.DAY_OF_WEEK, 3);
				     tuesdayDate= formatter.format(calendar.getTime());
				     tuesday.setText(StringUtil.buildSizedSpan("周二" + "\n" + extractDay(tuesdayDate),2,this));
				     tuesdayLabel="二";
				     
				     calendar.set(Calendar.DAY_OF_WEEK, 4);
				     wednesdayDate= formatter.format(calendar.getTime());
				     wednesday.setText(StringUtil.buildSizedSpan("周三" + "\n" + extractDay(wednesdayDate),2,this));
				     wednesdayLabel="三";
				     
				     calendar.set(Calendar.DAY_OF_WEEK, 5);
				     thursdayDate= formatter.format(calendar.getTime());
				     thursday.setText(StringUtil.buildSizedSpan("周四" + "\n" + extractDay(thursdayDate),2,this));
				     thursdayLabel="四";
				     
				     calendar.set(Calendar.DAY_OF_WEEK,6);
				     fridayDate= formatter.format(calendar.getTime());
				     friday.setText(StringUtil.buildSizedSpan("周五" + "\n" + extractDay(fridayDate),2,this));
				     fridayLabel="五";
				     
				     calendar.set(Calendar.DAY_OF_WEEK,7);
				     saturdayDate= formatter.format(calendar.getTime());
				     saturday.setText(StringUtil.buildSizedSpan("周六" + "\n" + extractDay(saturdayDate),2,this));
				     saturdayLabel="六";
				    
				     calendar.set(Calendar.DAY_OF_WEEK,1);
				     sundayDate=formatter.format(calendar.getTime());
				     sunday.setText(StringUtil.buildSizedSpan("周日" + "\n" + extractDay(sundayDate),2,this));
				     sundayLabel="日";
				     
				     resetWeekColors();
					 
					 // selectedDate lies in the week just built, so one branch matches and the
					 // fetch follows the check.
					 if(selectedDate.equals(mondayDate)){
						    currentDate= mondayDate;
						    monday.setChecked(true);
						    loadPlanFromServer(messageHandler);
		         			}else if(selectedDate.equals(tuesdayDate)){
		         				currentDate= tuesdayDate;
		         				tuesday.setChecked(true);
		         				loadPlanFromServer(messageHandler);
		         			}else if(selectedDate.equals(wednesdayDate)){
		         				currentDate= wednesdayDate;
		         				wednesday.setChecked(true);
		         				loadPlanFromServer(messageHandler);
		         			}else if(selectedDate.equals(thursdayDate)){
		         				currentDate= thursdayDate;
		         				thursday.setChecked(true);
		         				loadPlanFromServer(messageHandler);
		         			}else if(selectedDate.equals(fridayDate)){
		         				currentDate= fridayDate;
		         				friday.setChecked(true);
		         				loadPlanFromServer(messageHandler);
		         			}else if(selectedDate.equals(saturdayDate)){
		         				currentDate= saturdayDate;
		         				saturday.setChecked(true);
		         				loadPlanFromServer(messageHandler);
		         			}else if(selectedDate.equals(sundayDate)){
		         				currentDate= sundayDate;
		         				sunday.setChecked(true);
		         				loadPlanFromServer(messageHandler);
		         			}
				}
			 
			 
		}catch(Exception e){
			
		}
		
	}
	/**
	 * Each of the seven buttons copies its day string into currentDate and refreshes. When
	 * chooseSource marks a calendar pick, the callback does nothing, because showWeekOfDate has
	 * set currentDate and fetches by itself.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.one:
			if(chooseSource==null){
				 currentDate= mondayDate;
				refreshSelectedWeek();
			}
			break;
		case R.id.two:
			if(chooseSource==null){
				 currentDate= tuesdayDate;
				 refreshSelectedWeek();
			}
			break;
		case R.id.three:
			if(chooseSource==null){
				 currentDate= wednesdayDate;
				refreshSelectedWeek();
			}
			break;
		case R.id.four:
			if(chooseSource==null){
				 currentDate= thursdayDate;
				refreshSelectedWeek();
			}
			break;
		case R.id.five:
			if(chooseSource==null){
				 currentDate= fridayDate;
				refreshSelectedWeek();
			}
			break;
		case R.id.six:
			if(chooseSource==null){
				 currentDate= saturdayDate;
				refreshSelectedWeek();
			}
			break;
		case R.id.seven:
			if(chooseSource==null){
				 currentDate= sundayDate;
				refreshSelectedWeek();
			}
			break;
		}	
	}
	/**
	 * Supplies the seven weekday names for the header grid, Sunday first. Each item is a string
	 * resource id, shown as a new white text view on a colored background.
	 */
	public class WeekdayAdapter extends BaseAdapter{

		private Activity context;
		
		
		int[] weekdayNames = {
		        R.string.Sun,
		        R.string.Mon,
		        R.string.Tue,
		        R.string.Wed,
		        R.string.Thu,
		        R.string.Fri,
		        R.string.Sat,
		};
		public WeekdayAdapter(Activity context){
	        this.context = context;	        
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

	        LinearLayout itemLinerLayout = new LinearLayout(context);
	        TextView itemView = new TextView(context);
	        itemView.setFocusable(false);
	        
	        itemLinerLayout.setOrientation(LinearLayout.VERTICAL);
	        itemView.setGravity(Gravity.CENTER);
	        LinearLayout.LayoutParams li = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        
	        final int texColor = (Integer)getItem(position);
	        
	        itemView.setTextColor(Color.WHITE);
	        itemView.setBackgroundColor(getResources().getColor(R.color.title_text_6));
	        // setText(int) treats the value as a string resource id.
	        itemView.setText((Integer)getItem(position));
	        
	        itemLinerLayout.addView(itemView, li);

	        
			return itemLinerLayout;
		}
		
	}
		
		/**
		 * Fetches currentDate's plan on a worker thread and posts it as message 0; currentDate is
		 * read when the thread runs, not when this is called. Entries whose customer string is
		 * null or at most 5 characters are skipped. A missing key throws; the catch dismisses the
		 * dialog and sends message 0 with a null obj, as when handleResponseCode rejects the body,
		 * and the handler then shows an empty plan. Offline nothing is fetched.
		 */
		private void loadPlanFromServer(final Handler handler) {
			if (NetworkUtil.getInstance().checkNetworkOrToast(MyPlanActivity.this)) {
				 
					// The first load already has fetchServerTime's dialog open, so only later
					// loads open one here.
					if(!loadMode.equals("1")){
						progressDialog = DialogManager.getInstance().showDialog(MyPlanActivity.this);
					}
				
			
				new Thread() {
					@Override
					public void run() {
						try {
							Message msg = messageHandler.obtainMessage(0);
							List<Custom>  customList=new ArrayList<Custom>();
							String planJson=ApiRequests.queryVisitPlan(ApiUrls.visitPlanList,userId,currentDate);
							if (SessionManager.getInstance().handleResponseCode(MyPlanActivity.this, planJson)) {
		                        JSONArray jsonArray = new JSONArray(planJson);
		                        for (int i = 0; i < jsonArray.length(); i++) {
		                        	JSONObject  object =jsonArray.getJSONObject(i);
		                        	String customStrJson=object.getString("customer");
		                        	if(customStrJson!=null&&customStrJson.length()>5){
		                        	JSONObject custom=new JSONObject(customStrJson);
		                        	String state=object.getString("state");
		                        	String	 visitRecordId=object.getString("visitRecordId");
		                        	Custom  c= new Custom();
		                        	c.setState(state);
		                        	c.setVisitRecordId(visitRecordId);
		                        	c.setVisitplanId(object.getString("visitplanId"));
		                        	
		                        	c.setCompId(custom.getString("compId"));
		                        	c.setCustAddr(custom.getString("custAddr"));
		               			
		                        	c.setCustId(custom.getString("custId"));
		                        	c.setCustName(custom.getString("custName"));
		                    	
		                        	c.setCustPhone(custom.getString("custPhone"));
		                        	c.setCus_rank(custom.getString("custScale"));
		                        	c.setCustType(custom.getString("custType"));
		                        	c.setPromoting(custom.getString("promoting"));
		                        	c.setLatitude(custom.getString("latitude"));
		                        	c.setLongitude(custom.getString("longitude"));
		                        	c.setPinyin(custom.getString("pinyin"));
		                        	c.setUserId(custom.getString("userId"));
		                        	c.setFavoriteFlag(custom.getString("favoriteFlag"));
		                        	customList.add(c);
		                        	}
		                         }
		                        msg.obj=customList;
							}else  {
								planCustomList.clear();
							}
							msg.sendToTarget();
						} catch (Exception e) {
							if (progressDialog != null && progressDialog.isShowing())
								progressDialog.dismiss();					
						e.printStackTrace();
						messageHandler.obtainMessage(0).sendToTarget();
						}

					}
				}.start();
			}else{
				// No request and so no message 0: the calendar-pick guard is cleared here.
				chooseSource=null;
			}
		}
		
		/**
		 * Same request and parsing as loadPlanFromServer, posting message 0, but it never opens a
		 * dialog itself and does nothing offline; refreshSelectedWeek opens the dialog when
		 * needed.
		 */
		private void reloadPlanFromServer(final Handler handler) {
			if (NetworkUtil.getInstance().checkNetworkOrToast(MyPlanActivity.this)) {
			
				new Thread() {
					@Override
					public void run() {
						try {
							Message msg = messageHandler.obtainMessage(0);
							List<Custom>  customList=new ArrayList<Custom>();
							String planJson=ApiRequests.queryVisitPlan(ApiUrls.visitPlanList,userId,currentDate);
							if (SessionManager.getInstance().handleResponseCode(MyPlanActivity.this, planJson)) {
		                        JSONArray jsonArray = new JSONArray(planJson);
		                        for (int i = 0; i < jsonArray.length(); i++) {
		                        	JSONObject  object =jsonArray.getJSONObject(i);
		                        	String customStrJson=object.getString("customer");
		                        	if(customStrJson!=null&&customStrJson.length()>5){
		                        	JSONObject custom=new JSONObject(customStrJson);
		                        	String state=object.getString("state");
		                        	String	 visitRecordId=object.getString("visitRecordId");
		                        	Custom  c= new Custom();
		                        	c.setState(state);
		                        	c.setVisitRecordId(visitRecordId);
		                        	c.setVisitplanId(object.getString("visitplanId"));
		                        	
		                        	c.setCompId(custom.getString("compId"));
		                        	c.setCustAddr(custom.getString("custAddr"));
		               			
		                        	c.setCustId(custom.getString("custId"));
		                        	c.setCustName(custom.getString("custName"));
		                    	
		                        	c.setCustPhone(custom.getString("custPhone"));
		                        	c.setCus_rank(custom.getString("custScale"));
		                        	c.setCustType(custom.getString("custType"));
		                        	c.setPromoting(custom.getString("promoting"));
		                        	c.setLatitude(custom.getString("latitude"));
		                        	c.setLongitude(custom.getString("longitude"));
		                        	c.setPinyin(custom.getString("pinyin"));
		                        	c.setUserId(custom.getString("userId"));
		                        	c.setFavoriteFlag(custom.getString("favoriteFlag"));
		                        	customList.add(c);
		                        	}
		                         }
		                        msg.obj=customList;
							}else  {
								planCustomList.clear();
							}
							msg.sendToTarget();
						} catch (Exception e) {
							if (progressDialog != null && progressDialog.isShowing())
								progressDialog.dismiss();					
						e.printStackTrace();
						messageHandler.obtainMessage(0).sendToTarget();
						}

					}
				}.start();
			}
		}
		/**
		 * Turns swipes on the month grids into month changes and taps into date picks.
		 */
		class FlingGestureListener extends  SimpleOnGestureListener{
			
			@Override
	       	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	       			float velocityY) {
	       							
	               try {
	                       // A gesture that moves more than 250 px vertically is ignored.
	                       if (Math.abs(e1.getY() - e2.getY()) > 250) // 垂直位移过大时不处理
	                               return false;
	                       // A right-to-left move of more than 120 px at over 200 px/s goes to the
	                       // next month. For example, from x 400 to x 250 (150 px) at velocity
	                       // -600 qualifies, while the same move at -150 does not.
	                       if (e1.getX() - e2.getX() > 120
	                                       && Math.abs(velocityX) > 200) {//从右向左滑动
	                    	   viewFlipper_cal.setInAnimation(left_in_anim);
	                           viewFlipper_cal.setOutAnimation(left_out_anim);
	                           viewFlipper_cal.showNext();//切换到下一个视图
	                           System.out.println("chooseCurrentime.............1....");
	                          
	                           // showNextMonth advances calStartDate and fetches the month; the
	                           // grids are rebuilt when the slide animation ends.
	                           showNextMonth();
	                           return true;
	                       } else if (e2.getX() - e1.getX() > 120
	                                       && Math.abs(velocityX) > 200) {//从左向右滑动
	                    	   viewFlipper_cal.setInAnimation(right_in_anim);
	                           viewFlipper_cal.setOutAnimation(right_out_anim);
	                           viewFlipper_cal.showPrevious();//开始切换前一个视图
	                           
	                           System.out.println("chooseCurrentime.............2....");
	                          
	                    	   showPreviousMonth();
	                           return true;
	                       }
	               } catch (Exception e) {
	               }

	               return false;
	       }
		 /**
		  * Maps the tap to a cell of the current month grid and looks up the cell's view by id
		  * position + 5000; its tag carries the cell's Date. A tap between cells gives position -1
		  * (id 4999), and nothing happens when no tagged view is found.
		  */
		 @Override
	        public boolean onSingleTapUp(MotionEvent ev) {
	                int pos = g_this_month.pointToPosition((int) ev.getX(), (int) ev.getY());
	                LinearLayout fl = (LinearLayout) g_this_month.findViewById(pos + 5000);
	                if (fl != null && fl.getTag() != null) {
	                	Date currentDate= (Date) fl.getTag();
	                	
	                    // All three adapters get the same selection so the highlight stays after a
	                    // swipe.
	                    calSelected.setTime((Date) fl.getTag());//设置选择的日期
	                  
	                    currentMonthAdapter.setSelectedDate(calSelected);
	                    currentMonthAdapter.notifyDataSetChanged();
	                    // 这里刷新了g_last_month,g_this_month,g_next_month,三个视图
	                    prevMonthAdapter.setSelectedDate(calSelected);
	                    prevMonthAdapter.notifyDataSetChanged();
	                    nextMonthAdapter.setSelectedDate(calSelected);
	                    nextMonthAdapter.notifyDataSetChanged();
	                    dateText= calSelected.get(Calendar.YEAR) + "-" + TwoDigitFormat.formatTwoDigits(calSelected.getTime().getMonth() + 1) + "-" + TwoDigitFormat.formatTwoDigits(calSelected.getTime().getDate());
	                	// Posting message 1 lets the handler close the popup and relay the week
	                	// around the picked day.
	                	if(currentDate!=null){
	                		Message msg=messageHandler.obtainMessage(1);
	                		msg.obj=currentDate;	
	                		msg.sendToTarget();
	                	}else{
	                		ToastUtil.showLongToast(MyPlanActivity.this, "请选择日期");
	                	}
	                }

	                return false;
	        }

		}
		/**
		 * Touch listener of all three month grids; returns whatever the gesture detector reports
		 * for the event.
		 */
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
		/**
		 * Cuts at the last hyphen, so yyyy-MM-dd gives yyyy-MM. Null or empty input gives null,
		 * and a string with no hyphen makes substring(0, -1) throw.
		 */
		private String extractYearMonth(String yearMonDay) {
			String vDateStr = null;
			if (yearMonDay != null && yearMonDay.length() > 0) {
				String yearMon = null;
				int postion = yearMonDay.lastIndexOf("-");
				yearMon = yearMonDay.substring(0, postion);

				vDateStr = yearMon;
			}

			return vDateStr;
		}
		/**
		 * Keeps the text after the first hyphen, so yyyy-MM-dd gives MM-dd. Null or empty input
		 * gives null, and with no hyphen indexOf returns -1, so the whole string comes back.
		 */
		private String  extractDay(String yearMonDay){
			String vDateStr=null;
			if (yearMonDay != null && yearMonDay.length() > 0) {
				String day="";
				int postion = yearMonDay.indexOf("-");
				day = yearMonDay.substring(postion+1,yearMonDay.length());
				vDateStr=day;
			}
			return vDateStr;
		}
		
		//刷新viewpager视图
		private void initPages() {
			vp.setAdapter(null);
			PendingVisitFragment mi = new PendingVisitFragment();
			VisitHistoryFragment ps= new VisitHistoryFragment();
			fragments.clear();
			fragments.add(mi);
			fragments.add(ps);
			FragmentListPagerAdapter mPgAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(),fragments);
			vp.setAdapter(mPgAdapter);
			vp.setOnPageChangeListener(new pageChangeListener());
			// With only two pages, a limit of 1 keeps both pages alive.
			vp.setOffscreenPageLimit(1);// 显示屏外的左右个数
			vp.setCurrentItem(0);// 设置默认的页面
			notVisitedButton.setChecked(true);
			
		}
		
		/**
		 * Keeps the pager on the page that matches the checked visit button, while
		 * pageChangeListener does the reverse. Setting an already-checked button fires no second
		 * change, so the two listeners do not loop.
		 */
		public OnCheckedChangeListener visitCheckListener = new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.rb_notvisit){
					notVisitedButton.setChecked(true);
					vp.setCurrentItem(0);
				}else if(checkedId==R.id.rb_havevisited){
					visitedButton.setChecked(true);
					vp.setCurrentItem(1);
				}
			}
		};

		// 月份切换动画结束后重建日历
		Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				RebuildGrids("");
			}
		};

		/**
		 * Mirrors a page swipe onto the visit radio buttons.
		 */
		private class pageChangeListener implements ViewPager.OnPageChangeListener{

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if(position==0){
					notVisitedButton.setChecked(true);
					 notVisitedButton.performClick();
				}else if(position==1){
					visitedButton.setChecked(true);
					 visitedButton.performClick();
					
				}
			}
		}
		
		/**
		 * Every press marks needRestore. When an EditText has focus and the press lands outside
		 * it, message 1 is posted without a date, which the handler ignores, and the keyboard is
		 * hidden. isTouchOutside is true only for a non-null EditText, so v is non-null there.
		 */
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {

		    if (ev.getAction() == MotionEvent.ACTION_DOWN) {

		        View v = getCurrentFocus();//获取当前拥有焦点的View，比如说是个EditText或者其他什么的

		        needRestore=true;
		        if (isTouchOutside(v,ev)) {

		        messageHandler.obtainMessage(1).sendToTarget();

		        hideKeyboard(v.getWindowToken());

		    }
		}
		     return super.dispatchTouchEvent(ev);
		}

		private boolean isTouchOutside(View v,MotionEvent ev) {

		    if ((v != null) && (v instanceof EditText)) {

		        int[] leftTop = {0, 0};//获取输入框当前的location位置
		        v.getLocationInWindow(leftTop);
		        int left = leftTop[0];
		        int top = leftTop[1];
		        int bottom = top + v.getHeight();
		        int right = left + v.getWidth();

		        // Edges count as outside because the comparisons are strict: with left 10 and
		        // width 100 (right 110), x = 10 or x = 110 returns true.
		        if (!(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom)) {
		            // 点击位置不在输入框里面

		            return true;

		        }

		    }

		    return false;

		}

		/**
		 * A null token means there is no window, and nothing is hidden.
		 */
		private void hideKeyboard(IBinder token) {

		    if (token != null) {

		        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);

		    }

		}
		/**
		 * Callback with a count per page: source "1" updates the visited label, "0" the
		 * not-visited label, and any other value is ignored.
		 */
		@Override
		public void onArticleSelected(String mySource, String size) {
			if(mySource!=null&&mySource.equals("1")){
				visitedButton.setText("已拜访(" + size + ")");
			}else if(mySource!=null&&mySource.equals("0")){
				notVisitedButton.setText("未拜访(" + size + ")");
			}
		}
		
		/**
		 * Same week layout as showWeekOfDate, but it only sets selectedDate and the seven day
		 * strings and labels, and clears planCustomList. It resets no colors, checks no button and
		 * fetches nothing; message 2 calls it during the first load.
		 */
		public void updateWeekLabels(final Date currentDate){
			try {
				planCustomList.clear();
				SimpleDateFormat  formatter = new SimpleDateFormat("yyyy-MM-dd");
				Calendar calendar = Calendar.getInstance();
				 calendar.setFirstDayOfWeek(Calendar.MONDAY);
				 calendar.setTime(currentDate);  
				 
				 selectedDate= formatter.format(calendar.getTime());
				 int dateCom = DateUtils.compareDates(todayDate, serverDateTime);
					// As in showWeekOfDate, a mismatch between todayDate and serverDateTime leaves
					// the old day strings in place and shows only the warning.
					if(dateCom!=0){
						findViewById(R.id.ll_week).setVisibility(View.VISIBLE);
						ToastUtil.showShortToastNoGravity(this, "本地时间和服务器时间不一致,请更改您的本地时间");
					}else{
						 calendar.set(Calendar.DAY_OF_WEEK, 2);
						 mondayDate= formatter.format(calendar.getTime());
						 monday.setText(StringUtil.buildSizedSpan("周一" + "\n" + extractDay(mondayDate),2,this));
						 mondayLabel="一";
						 
						 
						 calendar.set(Calendar.DAY_OF_WEEK, 3);
					     tuesdayDate= formatter.format(calendar.getTime());
					     tuesday.setText(StringUtil.buildSizedSpan("周二" + "\n" + extractDay(tuesdayDate),2,this));
					     tuesdayLabel="二";
					     
					     calendar.set(Calendar.DAY_OF_WEEK, 4);
					     wednesdayDate= formatter.format(calendar.getTime());
					     wednesday.setText(StringUtil.buildSizedSpan("周三" + "\n" + extractDay(wednesdayDate),2,this));
					     wednesdayLabel="三";
					     
					     calendar.set(Calendar.DAY_OF_WEEK, 5);
					     thursdayDate= formatter.format(calendar.getTime());
					     thursday.setText(StringUtil.buildSizedSpan("周四" + "\n" + extractDay(thursdayDate),2,this));
					     thursdayLabel="四";
					     
					     calendar.set(Calendar.DAY_OF_WEEK,6);
					     fridayDate= formatter.format(calendar.getTime());
					     friday.setText(StringUtil.buildSizedSpan("周五" + "\n" + extractDay(fridayDate),2,this));
					     fridayLabel="五";
					     
					     calendar.set(Calendar.DAY_OF_WEEK,7);
					     saturdayDate= formatter.format(calendar.getTime());
					     saturday.setText(StringUtil.buildSizedSpan("周六" + "\n" + extractDay(saturdayDate),2,this));
					     saturdayLabel="六";
					    
					     calendar.set(Calendar.DAY_OF_WEEK,1);
					     sundayDate=formatter.format(calendar.getTime());
					     sunday.setText(StringUtil.buildSizedSpan("周日" + "\n" + extractDay(sundayDate),2,this));
					     sundayLabel="日";
					}
					 
					 
					
			}catch(Exception e){
				
			}
		}

}
