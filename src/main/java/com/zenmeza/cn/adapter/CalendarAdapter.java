/*
 * Supplies a month grid of 42 day cells, six rows of seven. The constructor rewinds the given
 * Calendar to the start of the grid and collects 42 consecutive dates into days. getView then
 * builds each cell fresh: it colours the day number by month, today and the selected date, and
 * gives the cell a highlight background when its date appears in plan text kept in
 * SharedPreferences.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.PlanTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarAdapter extends BaseAdapter {
	private Activity activity;
	ArrayList<Date> days;
	/**
	 * This is the same Calendar object passed to the constructor, so building the grid moves the
	 * caller's Calendar too. After buildDays, it sits 42 days after the first cell.
	 */
	private Calendar gridCalendar = Calendar.getInstance();
	private Calendar selectedDate= Calendar.getInstance();
	private Calendar markedDate=Calendar.getInstance();
	private PlanTime planTime=new PlanTime();
	private Calendar today= Calendar.getInstance();
	/**
	 * The month (0-11) the grid was built for; cells from other months get the dimmer text colour.
	 */
	private int currentMonth=0;
	Date pendingDate=null;
	Resources resources;
	String title="";
	
	public CalendarAdapter(Activity act, Calendar gridCalendar,String title) {
		super();
		this.gridCalendar = gridCalendar;
		this.activity = act;
		resources=activity.getResources();
		// days is built only here; notifyDataSetChanged below does not rebuild it.
		days = buildDays();
		this.title=title;
	}
	
	public void setSelectedDate(Calendar cal){
		this.selectedDate=cal;
	}
	
	public void setMarkedDate(Calendar cal){
		this.markedDate=cal;
	}

	private void resetToMonthStart() {
		gridCalendar.set(Calendar.DAY_OF_MONTH, 1); //first day of this month
		currentMonth=gridCalendar.get(Calendar.MONTH); //which month, 0-11
		int initWeekDayOffset=0;
		int firstWeekDayOfMonth=0;

		//which weekday are we now on? 1-7
		initWeekDayOffset= gridCalendar.get(gridCalendar.DAY_OF_WEEK) -2;
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 2 gives Monday 0 through
		// Saturday 5, and Sunday -1.
		if (initWeekDayOffset >= 0) {
		firstWeekDayOfMonth = initWeekDayOffset;
		} else { //Sunday: go back six days to Monday
		firstWeekDayOfMonth = 6;
		}

		// Steps back to the Monday on or before the 1st, then one more day to the Sunday before
		// that Monday. If the 1st is a Wednesday (4), the offset is 2, the grid starts three days
		// earlier and the 1st sits in cell 3. If the 1st is a Sunday, the grid starts seven days
		// earlier and the 1st sits in cell 7.
		gridCalendar.add(Calendar.DAY_OF_WEEK, -firstWeekDayOfMonth);
		gridCalendar.add(Calendar.DAY_OF_MONTH, -1);
	}

	private ArrayList<Date> buildDays() {
		resetToMonthStart();

		ArrayList<Date> result = new ArrayList<Date>();

		int loop=42; //6 weeks * 7 days = 42 cells
		for(int i=1; i<=loop; i++) {
		//loop through the calendar and save each value in a Date list
		result.add(gridCalendar.getTime());
		// getTime is read before each step, so the first cell is the start date itself and the
		// last cell is 41 days later.
		gridCalendar.add(Calendar.DATE, 1);
		}

		return result;
	}

	public int getCount() {
		return days.size();
	}

	public Object getItem(int position) {
		return days.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call builds a new cell and ignores convertView, so nothing carries over between
		// bindings.
		LinearLayout parentView = new LinearLayout(activity);
		// Cell ids are 5000 plus the position, and day-text ids are 500 plus the position.
		parentView.setId(5000+position);
		parentView.setGravity(Gravity.CENTER);
		parentView.setOrientation(LinearLayout.VERTICAL);
		parentView.setBackgroundColor(resources.getColor(R.color.color_f9f9f9));
		
		Date cellDate = (Date)getItem(position);
		
		Calendar cal=Calendar.getInstance();
		cal.setTime(cellDate);

		int weekDay = cal.get(Calendar.DAY_OF_WEEK);
		int month=cal.get(Calendar.MONTH);
		
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
		// planjson is read as plain text and searched for the cell's yyyy-MM-dd string. Any
		// occurrence anywhere in that text gives the cell the highlighted background.
		SharedPreferences sp=activity.getSharedPreferences("client_preferences", activity.MODE_PRIVATE);
		String planJson=sp.getString("planjson", null);
		String dateStr=dateFormat.format(cellDate);
		if(planJson!=null&&!planJson.equals("")){
			if(planJson.contains(dateStr)){
				parentView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.widget_today_bg));
			}
		}
		TextView dayView= new TextView(activity);
		dayView.setGravity(Gravity.CENTER);
		// The text colour is set in order: first by whether the date is in the month, then red for
		// today, then red for the selected date, each later rule overriding the earlier ones.
		if(month==currentMonth){
			dayView.setTextColor(resources.getColor(R.color.Text));
		}else{
			dayView.setTextColor(resources.getColor(R.color.noMonth));
		}
		if(isSameDay(today.getTime(), cellDate)){
			String type=sp.getString("plantype", null);
			dayView.setTextColor(resources.getColor(R.color.red));
		}
		
		if(isSameDay(selectedDate.getTime(), cellDate)){
			dayView.setTextColor(resources.getColor(R.color.red));
		}else if(isSameDay(today.getTime(), cellDate)){
		}
		
		// getDate gives the day of the month, so the cell shows 1 to 31 with no month.
		dayView.setText(String.valueOf(cellDate.getDate()));
		dayView.setId(500+position);
		parentView.setTag(cellDate);
		
		// The margins are raw pixels, not dp.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 30, 0, 30);
		parentView.addView(dayView,lp);
		return parentView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Only delegates; days stays as it was built in the constructor.
		super.notifyDataSetChanged();
	}

	private Boolean isSameDay(Date date1, Date date2) {
		// Compares year, month and day through the Date getters in the default time zone and
		// ignores the time of day, so 9:00 and 23:00 on the same date count as the same day.
		return date1.getYear() == date2.getYear() && date1.getMonth() == date2.getMonth() && date1.getDate() == date2.getDate();
	}
	
}
