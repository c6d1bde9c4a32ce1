/*
 * Shows contract and repayment ("签约/回款") lists for one user and one period, as two pager tabs that
 * are kept in step with a radio-button tab bar. The intent extra "time" picks day mode or month
 * mode. A drop-down search panel lets the user switch mode, pick a date or period in a bottom
 * wheel popup, and pick a subordinate through SelectDownUserActivity. Confirming rebuilds both
 * fragments with fresh arguments. The mode switch and the two pickers share timeType, the current
 * popup trio (timePopupView, timePopup, timeCancelView/timeSureView) and the period fields
 * selectedYear, selectedMonths and periodLabel, so a picker must run on the popup built for the
 * current mode.
 */
package com.zenmeza.cn.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.FragmentListPagerAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.fragment.HuikuanRecordFragment;
import com.zenmeza.cn.fragment.TodayOrderHuikuanFragment;
import com.zenmeza.cn.interfaces.OnMyOrderCallBack;
import com.zenmeza.cn.timehandler.TimeWheelHelper;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.NotificationHelper;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.wukong.screen.DensityUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Besides the tab and click handling, onArticleSelected lets a caller relabel the two tab buttons
 * with a flag and a text.
 */
public class TodayOrderHuikuanActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,OnMyOrderCallBack{

	private ViewPager viewPager = null;
	private RadioGroup tabGroup = null;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Pager index saved on confirm and restored after initViewPager swaps in a new adapter, so the
	 * user stays on the same tab.
	 */
	private int currentPage = 0;	//页卡的变量
	private RadioButton orderTabButton,paymentTabButton;
	
	private View searchView;
	private RelativeLayout titleBar;
	private PopupWindow searchPopup;	
	private ImageView searchIcon;
	private TextView subordinateText;
	private LinearLayout subordinateLayout;
	/**
	 * Both start as the logged-in user. They are replaced by the subordinate picker's result and
	 * reach the fragments only when the pager is rebuilt on confirm.
	 */
	private String orderUserId,userName;
	private Button confirmButton;
	RadioGroup searchTimeGroup;
	RadioButton selectTimeButton;
	RadioButton selectMonthButton;
	//时间选择弹窗
	private PopupWindow timePopup;
	//弹出的日历popupwindow布局
	View timePopupView;
	private LinearLayout datetimeLayout;
	
	/**
	 * Last day accepted in the day popup. It is null until the first accept, so the first
	 * showDayPicker parse fails and the wheel opens on today.
	 */
	private String pickedDate;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	String selectedDate;
	
	TextView timeCancelView = null;
	TextView timeSureView = null;
	CheckBox chartCheckBox;
	/**
	 * 1 after the chart box is checked and 0 after it is unchecked. It starts at 1 before any
	 * change event and is sent to the fragments as "1" or "0".
	 */
	int oldCheck = 1;
	TimeWheelHelper timePicker;
	/**
	 * 0 is day mode and 1 is month mode. onClick uses it to choose which picker to open on the
	 * popup built for that mode.
	 */
	int timeType=0;
	/**
	 * Empty until a month-mode period is accepted. Until then showMonthPicker uses the current
	 * year.
	 */
	String selectedYear = "";
	/**
	 * Holds a quarter list such as "4,5,6", a two-digit month such as "07", or a four-digit year
	 * for a whole year. showMonthPicker tells these apart by content and length.
	 */
	String selectedMonths = "";
	private String timeRange = "";
	private String periodLabel = "";
	private TextView dateText;
	public static String instance = null;
	String currentQuarter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today_order_huikuan);
		
		initBackButton();
		NotificationHelper.getInstance().cancelNotification(TodayOrderHuikuanActivity.this, 6);
		initViews();
		initViewPager();
	}

	void initViews() {
		AppConstants.EMPTY_VALUE_3 = "2";
		titleBar = (RelativeLayout)findViewById(R.id.title_bar);
		orderUserId = currentUser.getUserId();
		userName = currentUser.getUserName();
		searchIcon = (ImageView) findViewById(R.id.iv_search);
		searchIcon.setOnClickListener(this);
		searchView = getLayoutInflater().inflate(R.layout.widget_order_huikuan_search, null);
		LinearLayout searh_users = (LinearLayout) searchView.findViewById(R.id.searh_users);
		Date date = new Date();
		// Requires extras with a non-null "time". Any value other than "day" selects month mode.
		String type = getIntent().getExtras().getString("time");
		searchTimeGroup = (RadioGroup) searchView.findViewById(R.id.search_time);
		selectTimeButton = (RadioButton) searchView.findViewById(R.id.select_time);
		selectMonthButton = (RadioButton) searchView.findViewById(R.id.select_yue);
		chartCheckBox = (CheckBox) searchView.findViewById(R.id.order_chart_cb);
		SimpleDateFormat timeFormat;
		if(type.equals("day")){
			setTitleText("今日签约/回款");
			selectTimeButton.setChecked(true);
			timeFormat = new SimpleDateFormat("yyyy-MM-dd");
			timeType=0;
			timePopupView = LayoutInflater.from(this).inflate(R.layout.item_odertimehanlder,null);
			timeCancelView = (TextView) timePopupView.findViewById(R.id.time_cancle);
			timeSureView = (TextView) timePopupView.findViewById(R.id.time_sure);
			timePopup = new PopupWindow(timePopupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}else{
			setTitleText("本月签约/回款");
			selectMonthButton.setChecked(true);
			timeFormat = new SimpleDateFormat("yyyy年MM月");
			timeType=1;
			currentQuarter = DateUtils.getCurrentQuarterLabel();
			// Expects a label of the form "<year>-<n>季度". The text after the dash, for example
			// "2季度", picks the branch, and timeRange becomes "<year>-4,5,6".
			timeRange = currentQuarter.substring(currentQuarter.indexOf("-")+1,currentQuarter.length());
			if(timeRange!=null && timeRange.equals("1季度")){
				timeRange = currentQuarter.substring(0,currentQuarter.indexOf("-"))+"-"+"1,2,3";
				selectedMonths = "1,2,3";
			}
			else if(timeRange!=null && timeRange.equals("2季度")){
				timeRange = currentQuarter.substring(0,currentQuarter.indexOf("-"))+"-"+"4,5,6";
				selectedMonths = "4,5,6";
			}
			else if(timeRange!=null && timeRange.equals("3季度")){
				timeRange = currentQuarter.substring(0,currentQuarter.indexOf("-"))+"-"+"7,8,9";
				selectedMonths = "7,8,9";
			}
			else if(timeRange!=null && timeRange.equals("4季度")){
				timeRange = currentQuarter.substring(0,currentQuarter.indexOf("-"))+"-"+"10,11,12";
				selectedMonths = "10,11,12";
			}
			SimpleDateFormat format = new SimpleDateFormat("MM");
			// Whatever a branch above stored, selectedMonths ends as the current two-digit month,
			// for example "07". showMonthPicker therefore opens on month code 7+4=11.
			selectedMonths = format.format(date);
			timePopupView = LayoutInflater.from(this).inflate(R.layout.item_business_timechoose,null);
			timeCancelView = (TextView) timePopupView.findViewById(R.id.time_cancle);
			timeSureView = (TextView) timePopupView.findViewById(R.id.time_sure);
			timePopup = new PopupWindow(timePopupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		searchTimeGroup.setOnCheckedChangeListener(new CheckedChangeListener());
		dateText = (TextView) searchView.findViewById(R.id.order_datetime);
		// The label and selectedDate both start at today, in the mode's format: "yyyy-MM-dd" or
		// "yyyy年MM月".
		dateText.setText(timeFormat.format(date));
		selectedDate = timeFormat.format(date);
		subordinateText = (TextView) searchView.findViewById(R.id.order_xiashu);
		confirmButton = (Button) searchView.findViewById(R.id.order_huikuan_confim);
		datetimeLayout = (LinearLayout) searchView.findViewById(R.id.searh_datetime);
		datetimeLayout.setOnClickListener(this);
		subordinateLayout = (LinearLayout) searchView.findViewById(R.id.searh_xiashu);
		searh_users.setVisibility(View.VISIBLE);
		subordinateText.setText(userName);
		confirmButton.setOnClickListener(this);
		subordinateLayout.setOnClickListener(this);
		tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
		tabGroup.setOnCheckedChangeListener(this);
		orderTabButton = (RadioButton) findViewById(R.id.btn1);
		paymentTabButton = (RadioButton) findViewById(R.id.btn2);
		// Only the stored flag changes here. The fragments see the new value after the next
		// confirm rebuilds them.
		chartCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					oldCheck = 1;
				}else{
					oldCheck = 0;
				}
			}
		});
	}

	/**
	 * 初始化viewPager
	 */
	private void initViewPager(){
		// Cleared so each confirm makes two new fragments instead of appending to the old pair.
		fragments.clear();
		TodayOrderHuikuanFragment orderFragment = new TodayOrderHuikuanFragment();
		HuikuanRecordFragment huikuanFragment = new HuikuanRecordFragment();
		fragments.add(orderFragment);
		fragments.add(huikuanFragment);	
		// One Bundle is shared by both fragments, so both query the same user, period text, mode
		// and chart flag.
		Bundle bundle =new Bundle();
		bundle.putString("userId", orderUserId);
		// Re-read from the label so the arguments carry exactly what is displayed, for example
		// "yyyy-MM-dd" in day mode or "<year>年2季度" after a quarter is picked.
		selectedDate = dateText.getText().toString();
		bundle.putString("selecttime", selectedDate);
		bundle.putString("type", String.valueOf(timeType));
		bundle.putString("oldCheck",String.valueOf(oldCheck));
		orderFragment.setArguments(bundle);
		huikuanFragment.setArguments(bundle);
		
		viewPager =(ViewPager)findViewById(R.id.pager);
		viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(new PageChangeListener());
		// ViewPager raises limits below 1 to 1, so the neighbouring page is still kept alive.
		viewPager.setOffscreenPageLimit(0);
		viewPager.setCurrentItem(currentPage);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// BaseActivity gets the click first, then the ids handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_search:
			showSearchPopup();
			break;
		case R.id.searh_datetime: {
			if(timeType==0){
				showDayPicker(timePopupView);
				showDayPopup();
			}else if(timeType==1){
				showMonthPicker(timePopupView);
				showMonthPopup();
			}else{
				ToastUtil.showLongToast(this, "请选择时间段");
			}
		}
			break;
		case R.id.searh_xiashu:
			// The 111 request code is matched in onActivityResult to read the chosen user.
			startActivityForResult(new Intent(this, SelectDownUserActivity.class), 111);
			break;
		case R.id.order_huikuan_confim:{
			// userName can be null after the picker returns without a "userName" extra, since
			// onActivityResult copies it unchecked.
			if(userName == null){
				ToastUtil.showShortToastNoGravity(TodayOrderHuikuanActivity.this, "请选择用户");
			}else{
				// The stored value under HUIKUAN_CHECK_KEY is reset to 0 before the fragments are
				// recreated.
				AppPrefs.saveLongValue(TodayOrderHuikuanActivity.this, AppConstants.HUIKUAN_CHECK_KEY,0);
				currentPage = viewPager.getCurrentItem();
				((TextView)findViewById(R.id.title)).setText(userName+"订单/回款");
				initViewPager();
				// Dropping the reference is harmless because showSearchPopup builds a new window
				// on the same searchView each time.
				if(searchPopup!=null && searchPopup.isShowing()){
					searchPopup.dismiss();
					searchPopup = null;
				}
			}
		}
			break;
		default:
			break;
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 下属
		if (resultCode == Activity.RESULT_OK && requestCode == 111) {
			// orderUserId is overwritten even if the extra is missing. The label below changes
			// only when a name came back.
			orderUserId = data.getStringExtra("userId");
			userName = data.getStringExtra("userName");
			if (userName!=null) {
				subordinateText.setText(userName);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void showSearchPopup() {
		// A new window is built on each open. Focus, outside-touch and a background drawable
		// together let a tap outside or Back dismiss it.
		searchPopup = new PopupWindow(searchView, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		searchPopup.setFocusable(true);
		searchPopup.setOutsideTouchable(true);
		searchPopup.setBackgroundDrawable(new BitmapDrawable());
		searchPopup.setAnimationStyle(R.style.SearchAnimationPopupview);
		searchPopup.showAsDropDown(titleBar,10,0);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Tab to page. A page swipe calls performClick on the tab, whose listener then asks for
		// the page already shown. No new onPageSelected fires, so the two listeners don't loop.
		switch (checkedId) {
		case R.id.btn1:
			viewPager.setCurrentItem(0);
			break;
		case R.id.btn2:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	
	//ViewPager的监听器
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}	
		
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				orderTabButton.performClick();
				break;
			case 1:
				paymentTabButton.performClick();
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	public void onArticleSelected(String flag,String Datastring) {
		// Flag "1" relabels the order tab and "2" the repayment tab. Anything else, null included,
		// restores both default day labels.
		if(flag!=null && flag.equals("1")){
			orderTabButton.setText(Datastring);
		}else if(flag!=null && flag.equals("2")){
			paymentTabButton.setText(Datastring);
		}else {
			orderTabButton.setText("今日订单");
			paymentTabButton.setText("今日回款");
		}
		
	}
	private void showDayPicker(View view) {
		timePicker = new TimeWheelHelper(view);
		timePicker.value = DensityUtil.getScreenSize();
		// If pickedDate is null or unparsable, the exception is caught and the calendar keeps the
		// current time. Calendar's 0-based month is passed as is.
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(dateFormat.parse(pickedDate));
		} catch (Exception e) {
			e.printStackTrace();
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		timePicker.setDate(year, month, day);
	}
	private void showDayPopup() {
		// The cancel and accept listeners are attached again on each show. This binds them to the
		// views of the popup built for the current mode.
		timePopup.setFocusable(true);
		timePopup.setOutsideTouchable(false);
		timePopup.setBackgroundDrawable(new ColorDrawable(0));
		timePopup.setAnimationStyle(R.style.popupBottomAnimation);
		timePopup.showAtLocation(timePopupView,Gravity.BOTTOM, 0, -2);
		timeCancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(timePopup != null && timePopup.isShowing()){
					timePopup.setFocusable(false);
					timePopup.dismiss();
				}
			}
		});
		timeSureView.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				// Parsing and reformatting turns accepted text into "yyyy-MM-dd" with zero
				// padding. If parsing fails, the popup stays open and no field changes.
				pickedDate = timePicker.getSelectedDate();
				try {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					Date date = format.parse(pickedDate);
					pickedDate = format.format(date);
					dateText.setText(pickedDate);
					selectedDate = pickedDate;
					timePopup.setFocusable(false);
					timePopup.dismiss();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void showMonthPicker(View view) {
		timePicker = new TimeWheelHelper(view);
		timePicker.value = DensityUtil.getScreenSize();
		Calendar calendar = Calendar.getInstance();
		int year = 0 ;
		// The empty check comes first, and a null selectedYear reaches parseInt only if it was set
		// to null elsewhere.
		if("".equals(selectedYear) || selectedYear==null){
			year = calendar.get(Calendar.YEAR);
		}else{
			year = Integer.parseInt(selectedYear);
		}
		// Period codes passed to the wheel: 1 to 4 are quarters, 0 is a whole year, and month m is
		// m+4. So January is 5 and December is 16.
		if(selectedMonths.contains("1,2,3")){
			timePicker.setPeriod(year,1);
		}else if(selectedMonths.contains("4,5,6")){
			timePicker.setPeriod(year,2);
		}else if(selectedMonths.contains("7,8,9")){
			timePicker.setPeriod(year,3);
		}else if(selectedMonths.contains("10,11,12")){
			timePicker.setPeriod(year,4);
		}else if(selectedMonths.length()>2 && selectedMonths.length()<=4){
			timePicker.setPeriod(year,0);
		}else if(selectedMonths.length()>0 && selectedMonths.length()<=2){
			timePicker.setPeriod(year,Integer.parseInt(selectedMonths)+4);
		}
		
	}
	private void showMonthPopup(){
		timePopup.setFocusable(true);
		timePopup.setOutsideTouchable(false);
		timePopup.setBackgroundDrawable(new ColorDrawable(0));
		timePopup.setAnimationStyle(R.style.popupBottomAnimation);
		timePopup.showAtLocation(timePopupView,Gravity.BOTTOM, 0, -2);
		timeCancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(timePopup != null && timePopup.isShowing()){
					timePopup.setFocusable(false);
					timePopup.dismiss();
				}
			}
		});
		
		timeSureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The wheel returns "<year>-<code>" with the same codes as showMonthPicker. For
				// example, code 11 is month 11-4=7, stored as "07" and labelled "07月".
				timeRange = timePicker.getSelectedPeriod();
				if(!"".equals(timeRange) && timeRange.contains("-")){
					selectedMonths = timeRange.substring(timeRange.indexOf("-")+1,timeRange.length());
					selectedYear = timeRange.substring(0,timeRange.indexOf("-"));
					if(selectedMonths.equals("0")){//全年
						// Storing the four-digit year here is what makes the next showMonthPicker
						// pick code 0 through its length check.
						selectedMonths = selectedYear;
						periodLabel = "全年";
					}else if(selectedMonths.equals("1")){//第一季度
						selectedMonths = "1,2,3";
						periodLabel = "1季度";
					}else if(selectedMonths.equals("2")){//第二季度
						selectedMonths = "4,5,6";
						periodLabel = "2季度";
					}else if(selectedMonths.equals("3")){//第三季度
						selectedMonths = "7,8,9";
						periodLabel = "3季度";
					}else if(selectedMonths.equals("4")){//第四季度
						selectedMonths = "10,11,12";
						periodLabel = "4季度";
					}else{
						int tempM = Integer.parseInt(selectedMonths)-4;
						selectedMonths = String.valueOf(tempM);
						if(selectedMonths.length()<=1){
							selectedMonths = "0"+selectedMonths;
						}
						periodLabel = selectedMonths+"月";
					}
				}
				// If the wheel returned text without a dash, the previous selectedYear,
				// selectedMonths and periodLabel are reused unchanged for the label and timeRange.
				currentQuarter = null;
				timeRange = selectedYear+"-"+selectedMonths;
				timePopup.setFocusable(false);
				timePopup.dismiss();
				
				// Month mode now shows "<year>年<label>", for example "<year>年全年" or "<year>年3季度",
				// in place of the initial "yyyy年MM月" text. This string is what initViewPager later
				// sends as "selecttime".
				dateText.setText(selectedYear+"年"+periodLabel);
				selectedDate = selectedYear+"年"+periodLabel;
			}
		});
	}

	/**
	 * Handles the day/month switch in the search panel. Each switch resets the label to today,
	 * sets timeType and builds a new popup from the matching layout, so the date-area click opens
	 * the right picker. selectedYear and periodLabel are not reset.
	 */
	private class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		@SuppressLint({ "SimpleDateFormat", "InflateParams" })
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(selectTimeButton.getId() == checkedId){
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date();
				dateText.setText(format.format(date));
				timeType=0;
				// The old popup and its views are replaced. Listeners attached to them earlier no
				// longer matter, because the show methods attach new ones.
				timePopupView = LayoutInflater.from(TodayOrderHuikuanActivity.this).inflate(R.layout.item_odertimehanlder,null);
				timeCancelView = (TextView) timePopupView.findViewById(R.id.time_cancle);
				timeSureView = (TextView) timePopupView.findViewById(R.id.time_sure);
				timePopup = new PopupWindow(timePopupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			}else if(selectMonthButton.getId() == checkedId){
				SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
				Date date = new Date();
				dateText.setText(format.format(date));
				timeType=1;
				// Same quarter handling as initViews, and selectedMonths again ends as the current
				// two-digit month.
				currentQuarter = DateUtils.getCurrentQuarterLabel();
				timeRange = currentQuarter.substring(currentQuarter.indexOf("-")+1,currentQuarter.length());
				if(timeRange!=null && timeRange.equals("1季度")){
					timeRange = currentQuarter.substring(0,currentQuarter.indexOf("-"))+"-"+"1,2,3";
					selectedMonths = "1,2,3";
				}
				else if(timeRange!=null && timeRange.equals("2季度")){
					timeRange = currentQuarter.substring(0,currentQuarter.indexOf("-"))+"-"+"4,5,6";
					selectedMonths = "4,5,6";
				}
				else if(timeRange!=null && timeRange.equals("3季度")){
					timeRange = currentQuarter.substring(0,currentQuarter.indexOf("-"))+"-"+"7,8,9";
					selectedMonths = "7,8,9";
				}
				else if(timeRange!=null && timeRange.equals("4季度")){
					timeRange = currentQuarter.substring(0,currentQuarter.indexOf("-"))+"-"+"10,11,12";
					selectedMonths = "10,11,12";
				}
				SimpleDateFormat sdf = new SimpleDateFormat("MM");
				selectedMonths = sdf.format(date);
				timePopupView = LayoutInflater.from(TodayOrderHuikuanActivity.this).inflate(R.layout.item_business_timechoose,null);
				timeCancelView = (TextView) timePopupView.findViewById(R.id.time_cancle);
				timeSureView = (TextView) timePopupView.findViewById(R.id.time_sure);
				timePopup = new PopupWindow(timePopupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			}
		}
		
	}
}
