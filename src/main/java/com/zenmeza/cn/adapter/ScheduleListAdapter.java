/*
 * Shows schedules as a day-grouped list, where a row shows a date header (date plus weekday name)
 * only when its timeKey differs from the row above. Below the header come the content, a time
 * label, a line with creator, participant count and remind text, an optional related-object label
 * and an attachment marker. The header text view's tag holds the row's timeKey, and
 * updateTimeViews reads it back to decide whether the row shows the start time, the end time,
 * both, or "全天" for that day. findTodayPosition gives the index of the first row whose timeKey
 * equals today's date. Groups are contiguous only if the list is ordered by timeKey.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Schedule;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.StringUtil;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleListAdapter  extends BaseAdapter {
	
	private Context context;
	private List<Schedule> schedules;
	
	public ScheduleListAdapter(Context context, List<Schedule> schedules) {
		this.context = context;
		this.schedules = schedules;
	}
	
	@Override
	public int getCount() {
		return schedules.size();
	}

	@Override
	public Object getItem(int arg0) {
		return schedules.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
    public View getView(int position, View view, ViewGroup parent) {
		ScheduleListViewHolder holder;
		if (view == null) {
			holder = new ScheduleListViewHolder();
			// The context must be an Activity, because the inflater is taken from that cast.
			view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_schedule_listmode2, null);
			holder.titleLayout = (LinearLayout) view.findViewById(R.id.item_schedule_title_layout);
			holder.titleText = (TextView) view.findViewById(R.id.item_schedule_title_tv);
			holder.startTimeText = (TextView) view.findViewById(R.id.item_schedule_start_time);
			holder.endTimeText = (TextView) view.findViewById(R.id.item_schedule_end_time);
			holder.contentText = (TextView) view.findViewById(R.id.item_schedule_content);
			holder.typeText = (TextView) view.findViewById(R.id.item_schedule_type);
			holder.relationNameText = (TextView) view.findViewById(R.id.item_schedule_relation_name);
			holder.attachIcon = (ImageView) view.findViewById(R.id.item_schedule_attach);
			holder.dividingLine = view.findViewById(R.id.item_schedule_dividing_line_bg);
			holder.dividingLine2 = view.findViewById(R.id.item_schedule_dividing_line_bg2);
			view.setTag(holder);
		} else {
			holder = (ScheduleListViewHolder) view.getTag();
		}
		final Schedule schedule = schedules.get(position);
		// Row 0 always shows its header and hides the upper divider, since no row sits above it.
		if (position == 0) {
			holder.titleLayout.setVisibility(View.VISIBLE);
			holder.titleText.setText(DateUtils.formatShortDateWithPattern(schedule.getTimeKey(), "yyyy-MM-dd")+"   "+weekdayName(schedule.getTimeKey()));
			holder.titleText.setTag(schedule.getTimeKey());
			holder.dividingLine.setVisibility(View.GONE);
		} else {
			// With keys A, A, B, rows 0 and 2 show a header and row 1 hides it and shows its
			// divider instead. The title text and tag are set even when hidden, because the time
			// logic below reads the tag.
			if (schedule.getTimeKey().equals(schedules.get(position-1).getTimeKey())) {
				holder.titleLayout.setVisibility(View.GONE);
				holder.titleText.setText(DateUtils.formatShortDateWithPattern(schedule.getTimeKey(), "yyyy-MM-dd")+"   "+weekdayName(schedule.getTimeKey()));
				holder.titleText.setTag(schedule.getTimeKey());
				holder.dividingLine.setVisibility(View.VISIBLE);
			} else {
				holder.titleLayout.setVisibility(View.VISIBLE);
				holder.titleText.setText(DateUtils.formatShortDateWithPattern(schedule.getTimeKey(), "yyyy-MM-dd")+"   "+weekdayName(schedule.getTimeKey()));
				holder.titleText.setTag(schedule.getTimeKey());
				holder.dividingLine.setVisibility(View.GONE);
			}
		}
		// The header turns blue only when the row's timeKey equals DateUtils.getToday(); every
		// other row is reset to black, because the view may be recycled.
		if (DateUtils.getToday().equals(schedule.getTimeKey())) {
			holder.titleText.setTextColor(context.getResources().getColor(R.color.tab_blue));
		} else {
			holder.titleText.setTextColor(context.getResources().getColor(R.color.black));
		}
		
		// Empty content is replaced by the fixed label "无事件".
		holder.contentText.setText(StringUtil.isEmpty((Object) schedule.getContent()) ? "无事件" : schedule.getContent());
		// Only a remindId of exactly "0" gives the fixed all-day label. An empty remindId, or any
		// other value, goes through the time comparison.
		if (StringUtil.isEmpty((Object) schedule.getRemindId()) || !"0".equals(schedule.getRemindId())) {
			// The tag set above supplies the day this row belongs to, in yyyy-MM-dd form.
			updateTimeViews(schedule.getStartTime(), schedule.getEndTime(), holder.titleText.getTag().toString(), holder.startTimeText, holder.endTimeText);
		} else {
			holder.startTimeText.setText("全天");
			holder.startTimeText.setVisibility(View.VISIBLE);
			holder.endTimeText.setVisibility(View.INVISIBLE);
		}
		// All names but one are counted as participants, so "A,B,C" gives "2人参与". A single name,
		// or no names, gives the personal-schedule label.
		String[] strs = StringUtil.splitByComma(schedule.getScheduleUserNameStr());
		if (strs != null && strs.length > 1) {
			holder.typeText.setText(schedule.getCreateUserName()+"创建 - "+(strs.length -1) + "人参与 - "+schedule.getRemindText());
		} else {
			holder.typeText.setText(schedule.getCreateUserName()+"创建 - "+"个人日程 - "+schedule.getRemindText());
		}
		// The relation label is hidden when the relation type is "0" or the name is missing.
		// Otherwise it reads as the type label and the name joined by a colon.
		if ("0".equals(schedule.getRelationType()) 
				|| schedule.getRelationName() == null || "".equals(schedule.getRelationName())) {
			holder.relationNameText.setVisibility(View.GONE);
		} else {
			holder.relationNameText.setVisibility(View.VISIBLE);
			holder.relationNameText.setText(relationTypeLabel(schedule.getRelationType())+":"+schedule.getRelationName());
		}
		if (!StringUtil.isEmpty((Object) schedule.getContentAttach())) {
			holder.attachIcon.setVisibility(View.VISIBLE);
		} else {
			holder.attachIcon.setVisibility(View.GONE);
		}
		// Only the last row shows the bottom divider.
		if (position == schedules.size()-1) {
			holder.dividingLine2.setVisibility(View.VISIBLE);
		} else {
			holder.dividingLine2.setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * Places the schedule's span against the row's day by comparing fields in a cascade: end year,
	 * then end month, then end day of month. For a span from day 5 09:00 to day 7 11:00, the day-5
	 * row shows "09:00", the day-6 row shows "全天", and the day-7 row hides the start and shows
	 * "11:00". A span that ends in a later year or month than the row's day shows "全天".
	 */
	private void updateTimeViews(String start, String end, String time, TextView startText, TextView endText) {
		
		String startTime = start;
		String endTime = end;
		
		Calendar sCalendar = Calendar.getInstance();
		Calendar eCalendar = Calendar.getInstance();
		Calendar tCalendar = Calendar.getInstance();
		
		// DateUtils.parseDateTime gives epoch milliseconds, which feed each Calendar.
		sCalendar.setTimeInMillis(DateUtils.parseDateTime(startTime));
		eCalendar.setTimeInMillis(DateUtils.parseDateTime(endTime));
		tCalendar.setTimeInMillis(parseDateMillis(time));
		
		sCalendar.get(Calendar.YEAR);
		sCalendar.get(Calendar.MONTH);
		int startDay = sCalendar.get(Calendar.DAY_OF_MONTH);
		
		int endYear = eCalendar.get(Calendar.YEAR);
		int endMonth = eCalendar.get(Calendar.MONTH);
		int endDay = eCalendar.get(Calendar.DAY_OF_MONTH);
		
		int startTimeYear = tCalendar.get(Calendar.YEAR);
		int startTimeMonth = tCalendar.get(Calendar.MONTH);
		int startTimeDay = tCalendar.get(Calendar.DAY_OF_MONTH);
		
		if (endYear > startTimeYear) {
			startText.setText("全天");
			startText.setVisibility(View.VISIBLE);
			endText.setVisibility(View.INVISIBLE);
		} else {
			if (endMonth > startTimeMonth) {
				startText.setText("全天");
				startText.setVisibility(View.VISIBLE);
				endText.setVisibility(View.INVISIBLE);
			} else {
				// When the span ends after this day, only the start label is shown: the start time
				// on the day it begins, "全天" on the days in between.
				if (endDay > startTimeDay) {
					if (startDay == startTimeDay) {
						startText.setText(formatHourMinute(startTime));
					} else {
						startText.setText("全天");
					}
					startText.setVisibility(View.VISIBLE);
					endText.setVisibility(View.INVISIBLE);
				} else {
					// When the span ends on this day, the end time is always shown and the start
					// time appears only if the span also began on this day.
					if (startDay == startTimeDay) {
						startText.setVisibility(View.VISIBLE);
						startText.setText(formatHourMinute(startTime));
					} else {
						startText.setVisibility(View.INVISIBLE);
					}
					endText.setText(formatHourMinute(endTime));
					endText.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private class ScheduleListViewHolder {
		LinearLayout titleLayout;
		TextView titleText, startTimeText, endTimeText, contentText, typeText, relationNameText;
		ImageView attachIcon;
		View dividingLine, dividingLine2;
	}
	
	/**
	 * Maps the three Schedule relation-type constants to their labels; any other value gives "",
	 * leaving only the colon and the name.
	 */
	private String relationTypeLabel(String relationType) {
		String label = "";	
		if (Schedule.relationType_1.equals(relationType)) {
			label = "客户";
		} else if (Schedule.relationType_2.equals(relationType)) {
			label = "联系人";
		} else if (Schedule.relationType_3.equals(relationType)) {
			label = "商机";
		}
		return label;
	}
	
	/**
	 * 根据具体日期，返回周几 
	 */
	private String weekdayName(String dateStr) {
		// Text that fails to parse as yyyy-MM-dd prints the stack trace and yields "".
		String weekDay = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			date = dateFormat.parse(dateStr);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(date.getTime());
			switch (cal.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY: {
				weekDay = "星期日";
				break;
			}
			case Calendar.MONDAY: {
				weekDay = "星期一";
				break;
			}
			case Calendar.TUESDAY: {
				weekDay = "星期二";
				break;
			}
			case Calendar.WEDNESDAY: {
				weekDay = "星期三";
				break;
			}
			case Calendar.THURSDAY: {
				weekDay = "星期四";
				break;
			}
			case Calendar.FRIDAY: {
				weekDay = "星期五";
				break;
			}
			case Calendar.SATURDAY: {
				weekDay = "星期六";
				break;
			}
			default:
				break;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return weekDay;
	}
	
	/**
	 * Returns the first row whose timeKey equals today's date. It returns 0 when none matches,
	 * which cannot be told apart from today being at row 0.
	 */
	public int findTodayPosition() {
		String now = currentDateString();
		for (int i = 0; i < schedules.size(); i++) {
			String time = schedules.get(i).getTimeKey();
			if (now.equals(time)) {
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * The text must begin with yyyy-MM-dd, and any text after the date is ignored. This parse
	 * overload returns null instead of throwing, so unparseable text ends in a
	 * NullPointerException at getTime.
	 */
	public long parseDateMillis(String date){
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
		return inputFormat.parse(date, new ParsePosition(0)).getTime();
	}
	
	/**
	 * Formats the milliseconds from DateUtils.parseDateTime as 24-hour "HH:mm", so a 14:05 start
	 * becomes "14:05".
	 */
	public String formatHourMinute(String date){
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("HH:mm");
		return dateTimeFormat.format(DateUtils.parseDateTime(date));
	}

	/**
	 * Uses the default time zone and the same yyyy-MM-dd pattern as the timeKey values, so
	 * findTodayPosition can compare strings directly.
	 */
	public static String currentDateString()
	{
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDate.format(System.currentTimeMillis());
	}
}
