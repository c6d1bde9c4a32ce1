/*
 * Parses and formats date strings for display, mostly turning yyyy-MM-dd or yyyy-MM-dd HH:mm:ss
 * text into epoch milliseconds and then into shorter labels that drop the year when it matches the
 * current year. The parsing helpers (parseToMillis, parseDateTime, parseDateToMillis, parseDate)
 * feed formatTime and the short-date formatters. formatTimeAgo falls through to
 * formatSmartDateTime, which calls getChineseWeekday and getWeekdayName for recent days. The week
 * helpers build a Monday-to-Sunday week around the current day and step back seven days at a time.
 * Several formatters are shared static fields, and getWeekdayName writes the static currentWeek
 * field on every call.
 */
package com.zenmeza.cn.util;

import android.text.TextUtils;
import android.util.Log;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
	
	/**
	 * These formatters are shared static instances used by reformatDate, the week-range methods
	 * and the month-boundary methods, so changing one affects every caller.
	 */
	public static SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat chineseDateFormat=new SimpleDateFormat("yyyy年MM月dd日");
	public static SimpleDateFormat monthDayFormat=new SimpleDateFormat("MM月dd日");
	public static SimpleDateFormat minuteFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static SimpleDateFormat secondFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat monthDaySecondFormat=new SimpleDateFormat("MM-dd HH:mm:ss");
	public static SimpleDateFormat chineseYearMonthFormat=new SimpleDateFormat("yyyy年MM月");
	public static SimpleDateFormat yearMonthFormat=new SimpleDateFormat("yyyy-MM");
	public static SimpleDateFormat chineseMinuteFormat=new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	public static SimpleDateFormat chineseDateOnlyFormat=new SimpleDateFormat("yyyy年MM月dd日");
	/**
	 * getWeekdayName overwrites this with the week of the month of the date it parses, then uses
	 * it there to log the dates of that week.
	 */
	private static int currentWeek = 1;

	/**
	 * 将时间的「yyyy-MM-dd HH:mm:ss」或者「yyyy-MM-dd」格式字符串转化成时间戳
	 * 
	 * @param timeString
	 * @return 时间戳，单位：毫秒
	 */
	public static long  parseToMillis(String timeString, String FORMAT) {
		// Parsing with a ParsePosition returns null instead of throwing when the text does not
		// match, so getTime then throws NullPointerException; any text after the matched part is
		// ignored.
		SimpleDateFormat format = new SimpleDateFormat(FORMAT);
		Date date = format.parse(timeString, new ParsePosition(0));
		return date.getTime();
	}
	
	public static String formatTime(long time, String FORMAT){
		SimpleDateFormat format = new SimpleDateFormat(FORMAT);

		// DateFormat.format accepts a Number and treats it as epoch milliseconds, so the long is
		// boxed and formatted directly.
		return format.format(time);
	}
	
	public static String getToday(){
		SimpleDateFormat simpleDate =new SimpleDateFormat("yyyy-MM-dd");
		return simpleDate.format(new java.util.Date(System.currentTimeMillis()));
	}

	/**
	 * 得到当前年月字符串，如 2014年02月
	 * @return
	 */
	public static String getCurrentYearMonthCn(){
		return chineseYearMonthFormat.format(new java.util.Date(System.currentTimeMillis()));
	}
	/**
	 * 获得当前日期与本周一相差的天数
	 * @return
	 */
	private static int getMondayOffset(){
		int mondayPlus;
		Calendar cd = Calendar.getInstance();
		// 获得今天是一周的第几天，星期日是第一天，星期一是第二天......
		int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK);
		Log.e("dayOfWeek==",""+dayOfWeek);
		// Calendar.DAY_OF_WEEK counts Sunday as 1, so Sunday lies six days after Monday; other
		// days subtract, e.g. Wednesday (4) gives 2 - 4 = -2.
		if (dayOfWeek == 1) {
			mondayPlus = -6;
		} else {
			mondayPlus = 2 - dayOfWeek;
		}
		return mondayPlus;
	}
	/**
	 * 得到本周星期几的日期
	 * @param i
	 * @return
	 */
	public static String getDateByWeekOffset(int offset,int i){
		int mondayPlus=getMondayOffset();
		Log.e("mondayPlus==",""+mondayPlus);
		GregorianCalendar currentDate = new GregorianCalendar();
		// Moves from today back to this week's Monday, then offset whole weeks and i days past
		// that Monday, so offset -1 with i 6 lands on last week's Sunday.
		currentDate.add(GregorianCalendar.DATE, mondayPlus+offset*7+i);
		Date monday = currentDate.getTime();

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String preMonday = df.format(monday);
		System.out.println("--timestr--==="+preMonday);
		return preMonday;
	}
	/**
	 * 获得日期对应是星期几
	 * @return
	 */
	public static String getWeekdayName(String date){
		Date mDate = parseDate(date);
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(mDate);
		// The static currentWeek is overwritten on every call, before the logging below reads it.
		currentWeek = calendar.get(Calendar.WEEK_OF_MONTH);// 第几周
		calendar.setFirstDayOfWeek(currentWeek);
		currentWeek = calendar.get(Calendar.WEEK_OF_MONTH);
		System.out.println("---week当前周==="+currentWeek);
		Log.e("测试星期对应时间---","星期一=="+getDateByWeekOffset(currentWeek-1,0)+"星期日=="+getDateByWeekOffset(currentWeek-1,6)+"星期六=="+getDateByWeekOffset(currentWeek-1,5)+"星期五=="+getDateByWeekOffset(currentWeek-1,4)+"星期四=="+getDateByWeekOffset(currentWeek-1,3)+"星期三=="+getDateByWeekOffset(currentWeek-1,2)+"星期二=="+getDateByWeekOffset(currentWeek-1,1)+getCurrentYearWeek());
		// The calendar's time is still the parsed date, so this is that date's full weekday name
		// in the default locale.
		SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
		return formatter.format(calendar.getTime());
	}
	public static Date parseDate(String date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		ParsePosition pos = new ParsePosition(0);
		// Returns null for text that does not start with a yyyy-MM-dd date.
		return formatter.parse(date, pos);
	}


	public static String getChineseWeekday(String date){
		String currentDayOfWeek = getWeekdayName(date);

			// Maps full weekday names to the short form with a trailing space; a name that matches
			// none of the seven, such as one from a non-Chinese default locale, comes back
			// unchanged.
			if ("星期日".equals(currentDayOfWeek)) {
				currentDayOfWeek = "周日 ";
			} else if ("星期一".equals(currentDayOfWeek)) {
				currentDayOfWeek = "周一 ";
			} else if ("星期二".equals(currentDayOfWeek)) {
				currentDayOfWeek = "周二 ";
			} else if ("星期三".equals(currentDayOfWeek)) {
				currentDayOfWeek = "周三 ";
			} else if ("星期四".equals(currentDayOfWeek)) {
				currentDayOfWeek = "周四 ";
			} else if ("星期五".equals(currentDayOfWeek)) {
				currentDayOfWeek = "周五 ";
			} else if ("星期六".equals(currentDayOfWeek)) {
				currentDayOfWeek = "周六 ";
			}
	    System.out.println("--当前星期几---+++" + currentDayOfWeek);
	    return currentDayOfWeek;
	}

	
	/**
	 * 得到当前周
	 * @return
	 */
	public static String getCurrentYearWeek(){
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		String week = Integer.toString(calendar.get(Calendar.WEEK_OF_YEAR));
		// Pads the week of the year to two digits, so the result is the year followed by a
		// fixed-width week, e.g. week 5 becomes the year then 05.
		if(week.length() == 1){
			week = "0" + week;
		}
		return Integer.toString(calendar.get(Calendar.YEAR)) + week;
	}

	/**
	 * Re-formats a yyyy-MM-dd string, returns null if it cannot be parsed
	 * @param date
	 * @return
	 */
	public static String reformatDate(String date){
		String reformattedDate = null;
		try{
			// Parsing and formatting with the same pattern normalizes the text; a parse failure is
			// swallowed and leaves null.
			reformattedDate = dateFormat.format(dateFormat.parse(date));
		}catch(Exception e){
		}
		return reformattedDate;
	}

	public static String formatShortDate(String timeString) {
		long timestamp = parseToMillis(timeString, "yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTimeInMillis(System.currentTimeMillis());
		// Only the year is compared: dates in the current year drop it and show MM-dd, while other
		// years show a two-digit year.
		if (calendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)) {
			return formatTime(timestamp, "MM-dd");
		} else {
			return formatTime(timestamp, "yy-MM-dd");
		}
	}

	public static String formatShortDateTime(String timeString) {
		// Empty or null input returns an empty string before parsing, where formatShortDate would
		// throw on it.
		if (TextUtils.isEmpty(timeString)) {
			return "";
		} else {
			long timestamp = parseToMillis(timeString,"yyyy-MM-dd HH:mm:ss");
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timestamp);

			Calendar currentCalendar = Calendar.getInstance();
			currentCalendar.setTimeInMillis(System.currentTimeMillis());
			if (calendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)) {
				return formatTime(timestamp, "MM-dd");
			} else {
				return formatTime(timestamp, "yy-MM-dd");
			}
		}
	}

	public static String toDateString(String timeString) {
		// The input needs a full time part, because a date-only string does not match the seconds
		// pattern and the parse yields null.
		long timestamp = parseToMillis(timeString, "yyyy-MM-dd HH:mm:ss");
		return formatTime(timestamp, "yyyy-MM-dd");
	}

	public static String toTimeString(String timeString) {
		long timestamp = parseToMillis(timeString, "yyyy-MM-dd HH:mm:ss");
		// Keeps only the hour and minute of the parsed timestamp.
		return formatTime(timestamp, "HH:mm");
	}

	
	public static String formatShortDateWithPattern(String timeString, String format) {
		long timestamp = parseToMillis(timeString, format);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTimeInMillis(System.currentTimeMillis());
		if (calendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)) {
			return formatTime(timestamp, "MM-dd");
		} else {
			return formatTime(timestamp, "yy-MM-dd");
		}
	}
	public static String formatMonthDay(String timeString) {
		// Goes through parseDateTime, so the input needs the yyyy-MM-dd HH:mm:ss form.
		long timestamp =parseDateTime(timeString);
		return new SimpleDateFormat("MM-dd").format(timestamp);
	}
	public static String formatShortDateMinute(String timeString) {
		long timestamp = parseDateTime(timeString);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTimeInMillis(System.currentTimeMillis());
		// Uses the same year check as formatShortDate, but keeps the time to the minute in both
		// branches.
		if (calendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)) {
			return formatTime(timestamp, "MM-dd HH:mm");
		} else {
			return formatTime(timestamp, "yy-MM-dd HH:mm");
		}
	}
	/**
	 * @param timeString yyyy-MM-dd
	 * @return 今年为 MM-dd，否则为 yy-MM-dd
	 */
	public static String formatShortDateOnly(String timeString) {
		// Parses with the date-only pattern, so the input is yyyy-MM-dd and the time is midnight
		// in the default time zone.
		long timestamp = parseDateToMillis(timeString);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTimeInMillis(System.currentTimeMillis());
		if (calendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)) {
			return formatTime(timestamp, "MM-dd");
		} else {
			return formatTime(timestamp, "yy-MM-dd");
		}
	}
	public static String formatShortDateMinuteWithPattern(String timeString, String format) {
		long timestamp = parseToMillis(timeString, format);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTimeInMillis(System.currentTimeMillis());
		if (calendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)) {
			return formatTime(timestamp, "MM-dd HH:mm");
		} else {
			return formatTime(timestamp, "yy-MM-dd HH:mm");
		}
	}
	
	public static boolean isPast(String timeString) {
		// True once the current time is strictly after the parsed yyyy-MM-dd HH:mm:ss moment; an
		// equal moment does not count as past.
		return System.currentTimeMillis() > parseDateTime(timeString);
	}
	public static long parseDateTime(String dateString) {
		ParsePosition pos=new ParsePosition(0);
		// Uses the shared secondFormat; on a mismatch parse returns null and getTime throws
		// NullPointerException.
		Date date=secondFormat.parse(dateString, pos);
		return date.getTime();
	}
	public static long parseDateToMillis(String dateString) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = format.parse(dateString, new ParsePosition(0));
		return date.getTime();
	}
	/**
	 * 日期段：均为空、结束日期为空或开始日期不早于结束日期时返回 true
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public static boolean isValidDateRange(String startDate, String endDate){
		// Checked in order: both empty or only the end empty gives true, only the start empty
		// gives false, and with both present a start earlier than the end gives false while an
		// equal or later start gives true.
		if(TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)){
			return true;
		}else if(!TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)){
			return true;
		}else if(TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)){
			return false;
		}else if(parseDateToMillis(startDate) < parseDateToMillis(endDate)){
			return false;
		}
		return true;
	}
	
	public static String getCurrentQuarterLabel(){
		String quarterLabel = "";
		GregorianCalendar gc = new GregorianCalendar();
		int week = gc.get(Calendar.WEEK_OF_MONTH);
		System.out.println(week);
		
		Calendar c=Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		int year=c.get(Calendar.YEAR);
		// MONTH is zero-based, so one is added, and the month is read in GMT+8 rather than the
		// default zone.
		int month=c.get(Calendar.MONTH)+1;
		// Months fall into quarters by threes, so month 8 gives 3季度 and the result is the current
		// year, a hyphen and that label.
		if(month == 1 || month == 2 || month == 3){
			quarterLabel = "1季度";
			System.out.println("1季度");
		} else if (month == 4 || month == 5 || month == 6){
			quarterLabel = "2季度";
			System.out.println("2季度");
		} else if (month == 7 || month == 8 || month == 9){
			quarterLabel = "3季度";
			System.out.println("3季度");
		} else if (month == 10 || month == 11 || month == 12){
			quarterLabel = "4季度";
			System.out.println("4季度");
		}
		System.out.println(quarterLabel + "year====" + year);
		return year + "-" + quarterLabel;
	}
	
	public static int[] getCurrentYearMonth(){
		Calendar c=Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		int year=c.get(Calendar.YEAR);
		// Returns {year, month} with month in 1-12, read in GMT+8.
		int month=c.get(Calendar.MONTH)+1;
		return new int[]{year, month};
	}
	
	/** 
	 * 比较两个日期的大小
	 * @param date1 
	 * @param date2 
	 * @return date1>date2 =1 date1=date2 =0 date1<date2= -1
	 */  
	public static int compareDates(String date1, String date2) { 
		int flag = 0;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");  
		// A null argument or a parse failure leaves flag at 0, the same result as equal dates.
		if(date1!=null&&date2!=null){
		try {  
		    Date dt1 = df.parse(date1);  
		    Date dt2 = df.parse(date2);  
		    if (dt1.getTime() > dt2.getTime()) {  
		           flag=1;
		    } else if (dt1.getTime() < dt2.getTime()) { 
		    	flag=-1; 
		    } else {  
		    	flag=0;
		    }  
		} catch (Exception e) {  
			e.printStackTrace();
		}
		} 
		return flag;  
	}
	
	/**
	 * Plain holder for one week: startDate and endDate as yyyy-MM-dd text, and a label that joins
	 * the Chinese start date to the month and day of the end.
	 */
	public static class DateRange{
		public String startDate;
		public String endDate;
		public String label;
	}
	public static List<String> getDateRange(String startDateString, String endDateString){
		List<String> dateRange = new ArrayList<String>();
		Date startDate = parseDateOnly(startDateString);
		Date endDate = parseDateOnly(endDateString);
		// Both strings go through parseDateTime, so they need the full seconds form; the
		// difference is cut to whole days.
		long daysOffset = (parseDateTime(endDateString) - parseDateTime(startDateString)) / 1000 / 60 / 60 / 24;
		Calendar temp = new GregorianCalendar();
		temp.setTime(startDate);
		temp.add(Calendar.DATE, new Long(daysOffset).intValue());
		// The truncation undercounts when the end's time of day is earlier than the start's: 18:00
		// on day D to 06:00 on day D+2 is 36 hours, or one day, and D plus one day is not D+2's
		// midnight, so the count rises to two.
		if(!endDate.equals(temp.getTime())){
			daysOffset++;
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = new GregorianCalendar();
		// The loop is inclusive, so the list holds daysOffset + 1 dates; in the example above that
		// is D, D+1 and D+2.
		for(int i=0;i<=daysOffset;i++){
			c.setTimeInMillis(parseDateTime(startDateString));
			c.add(Calendar.DATE, i);
			dateRange.add(df.format(c.getTime()));
		}
		return dateRange;
	}
	/**
	 * Returns null after printing the stack trace when the text cannot be parsed.
	 */
	private static Date parseDateOnly(String dateString) {
		Date date=null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	/**
	 * 将时间转化成多久之前
	 * @param timeString
	 * @return
	 */
	public static String formatTimeAgoFromString(String timeString) {
		String timeagoString = "";
		if(TextUtils.isEmpty(timeString)){
			return timeagoString;
		}
		
		long timestamp=parseDateTime(timeString);
		return formatTimeAgo(timestamp);
		
	}
	
	/**
	 * 将时间的时间戳转化成多久之前
	 * @param timestamp 单位为毫秒
	 * @return
	 */
	public static String formatTimeAgo(long timestamp) {
		// Negative timestamps are clamped to zero for the difference, while the fallbacks below
		// format the original value.
		long appointTime = timestamp<0?0:timestamp;
		long currentTime=System.currentTimeMillis()/1000;
		long timeDiff=currentTime-appointTime/1000;
		// A time in the future is shown as a calendar label rather than an age.
		if(timeDiff<0){
			return formatSmartDateTime(timestamp);
		}
		timeDiff=Math.abs(timeDiff);
		String[] textResources={"秒前","分钟前","小时前","天前"};
		String timeagoText=textResources[0];

		// Under 60 seconds the age is given in seconds and under an hour in whole minutes (125
		// seconds gives 2分钟前); an hour or more falls back to formatSmartDateTime.
		if(timeDiff>=60){
			timeDiff=timeDiff/60;
			timeagoText=textResources[1];
			if(timeDiff>=60){
				return formatSmartDateTime(timestamp);
			}
		}
		return "" + timeDiff + timeagoText;
	}
	
	public static String formatSmartDateTime(long timestamp){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTimeInMillis(System.currentTimeMillis());

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = df.format(new Date(timestamp));

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);

		int week = calendar.get(Calendar.DAY_OF_WEEK) -1;
		int weekI = calendar.get(Calendar.DAY_OF_YEAR);		
		int currentYear = currentCalendar.get(Calendar.YEAR);
		int currentMonth = currentCalendar.get(Calendar.MONTH);
		int currentDay = currentCalendar.get(Calendar.DATE);
		// This local shadows the static field and holds today's day of the year, which is compared
		// with the timestamp's day of the year.
		int currentWeek = currentCalendar.get(Calendar.DAY_OF_YEAR);		
		// Within the same year the day-of-year difference picks the label: 0 is today, 1 is
		// yesterday, 2 to 6 is the weekday name plus month, day and time, and anything else,
		// including a future day, is month, day and time only.
		if (year == currentYear) {
			
			if(currentWeek-weekI==0){
				return "今天 " + formatTime(timestamp, "HH:mm");
			}else if(currentWeek-weekI==1){
				return "昨天 " + formatTime(timestamp, "HH:mm");			
			}else if(currentWeek-weekI==2){
				// The weekday comes from passing the formatted date through getChineseWeekday,
				// which reparses its yyyy-MM-dd prefix and also updates the static currentWeek.
				return getChineseWeekday(date)+formatTime(timestamp, "MM-dd HH:mm");					
			}else if(currentWeek-weekI==3){
				return getChineseWeekday(date)+formatTime(timestamp, "MM-dd HH:mm");					
			}else if(currentWeek-weekI==4){
				return getChineseWeekday(date)+formatTime(timestamp, "MM-dd HH:mm");					
			}else if(currentWeek-weekI==5){
				return getChineseWeekday(date)+formatTime(timestamp, "MM-dd HH:mm");					
			}else if(currentWeek-weekI==6){
				return getChineseWeekday(date)+formatTime(timestamp, "MM-dd HH:mm");					
			}
			
			return formatTime(timestamp, "MM-dd HH:mm");
		} else {
			return formatTime(timestamp, "yy-MM-dd HH:mm");
		}
		
	}
	
	/**
	 * 
	 * @param year
	 * @param month 1-12
	 * @param date
	 * @return
	 */
	public static String getChineseWeekdayOfDate(int year, int month, int date){
		String week="";
		try{
			// createDate takes month 1-12; DAY_OF_WEEK is then read in GMT+8, and any exception
			// leaves the empty string.
			Date weekDate = createDate(year, month, date);
			Calendar c=Calendar.getInstance();
			c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
			
			c.setTime(weekDate);
			int weekday = c.get(Calendar.DAY_OF_WEEK);
			if(2 == weekday){
				week = "一";
			}else if(3 == weekday){
				week = "二";
			}else if(4 == weekday){
				week = "三";
			}else if(5 == weekday){
				week = "四";
			}else if(6 == weekday){
				week = "五";
			}else if(7 == weekday){
				week = "六";
			} else if(1 == weekday){
				week = "日";
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return week;
	}

	public static String formatYmd(int year, int month, int date, SimpleDateFormat dateFormat){
		String formattedDate = null;
		Calendar calendar = Calendar.getInstance();
		// month - 1 converts the 1-12 argument to Calendar's zero-based month; the time is
		// midnight in the default zone.
		calendar.setTime(new GregorianCalendar(year, month - 1, date).getTime());
		formattedDate = dateFormat.format(calendar.getTime());
		return formattedDate;
	}
	/**
	 * Formats the given date and time with dateFormat
	 * @param year
	 * @param month 1-12
	 * @param date
	 * @param dateFormat
	 * @return
	 */
	public static String formatYmdHm(int year, int month, int date, int hourOfDay, int minute, SimpleDateFormat dateFormat){
		String formattedDate = null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new GregorianCalendar(year, month - 1, date, hourOfDay, minute).getTime());
		formattedDate = dateFormat.format(calendar.getTime());
		return formattedDate;
	}
	/**
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @param date
	 *            日
	 * @return
	 */
	public static Date createDate(int year, int month, int date) {
		// Returns null only if building the calendar throws; out-of-range values roll over because
		// GregorianCalendar is lenient by default.
		Date createDate = null;
		try{
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new GregorianCalendar(year, month - 1, date)
					.getTime());
			createDate = calendar.getTime();
		}catch(Exception e){
			e.printStackTrace();
		}
		return createDate;
	}
	
	public static String getDayOfWeekLabel(Date date){
		String weeks[] = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
		String label = null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK counts from Sunday = 1, so weekday - 1 indexes the array starting at 星期日;
		// otherwise label stays null.
		if(weekday>=1 && weekday<=7){
			label = weeks[weekday - 1];
		}
		return label;
	}
	
	public static long toSeconds(long millis){
		// Rounds half up to whole seconds, so 1500 ms gives 2 and 1499 ms gives 1; the value is
		// narrowed to int before widening back to long.
		return new BigDecimal(millis/1000.0).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
	}
	
	/**
	 * 获取从本周起往前 weekCount 周的日期段
	 * @param weekCount
	 * @return
	 * @throws Exception 
	 */
	public static List<DateRange> getWeekRanges(int weekCount) throws Exception {
		// A negative count throws, and zero returns an empty list.
		if(weekCount < 0){
			throw new Exception("数字不能小于0");
		}
		List<DateRange> weekList = new ArrayList<DateRange>();
		Date startWeek = getWeekStart();
		Date endWeek = getWeekEnd();
		// The first entry is the current week; each pass records the current pair, then steps both
		// ends back seven days for the next entry.
		for(int i=0;i<weekCount;i++){
			DateRange range = new DateRange();
			Date tempStartWeek = getPreviousWeekDate(startWeek);
			Date tempEndWeek = getPreviousWeekDate(endWeek);
			range.startDate = dateFormat.format(startWeek);
			range.endDate = dateFormat.format(endWeek);
			range.label = chineseDateFormat.format(startWeek) + "-" + monthDayFormat.format(endWeek);
			weekList.add(range);
			startWeek = tempStartWeek;
			endWeek = tempEndWeek;
		}
		Logger.logError("TimeUtils", weekList.size() + "---" + weekList.toString());
		return weekList;
	}

	/**
	 * 获取本周对象
	 * @return
	 */
	public static DateRange getCurrentWeekRange() {
		DateRange range = null;
		try {
			Date startWeek = getWeekStart();
			Date endWeek = getWeekEnd();
			range = new DateRange();
			range.startDate = dateFormat.format(startWeek);
			range.endDate = dateFormat.format(endWeek);
			range.label = chineseDateFormat.format(startWeek) + "-" + monthDayFormat.format(endWeek);

		} catch (Exception e) {
			e.printStackTrace();
			range = null;
		}
		return range;
	}

	/**
	 * 获得本周第一天
	 * @return
	 */
	public static Date getWeekStart() {
		Date startDate = null;
		Calendar calendar = Calendar.getInstance();
		// Converts DAY_OF_WEEK to Monday = 1 through Sunday = 7, then subtracts weekday - 1 days,
		// so a Sunday goes back six days to Monday; the time of day stays at now.
		int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		weekday = weekday!=0?weekday:7;
		calendar.add(Calendar.DAY_OF_MONTH, -weekday + 1);
		startDate = calendar.getTime();
		return startDate;
	}

	/**
	 * 获得本周最后一天
	 * @return
	 */
	public static Date getWeekEnd() {
		Date endDate = null;
		Calendar calendar = Calendar.getInstance();
		int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		weekday = weekday!=0?weekday:7;
		// Adds 7 - weekday days to land on Sunday, so together with getWeekStart this gives a
		// Monday-to-Sunday week.
		calendar.add(Calendar.DAY_OF_MONTH, -weekday + 7);
		endDate = calendar.getTime();
		return endDate;
	}

	/**
	 * 推前一周
	 * @param date
	 * @return
	 */
	public static Date getPreviousWeekDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Subtracting seven DAY_OF_WEEK units moves the date back one calendar week.
		calendar.add(Calendar.DAY_OF_WEEK, -7);
		return calendar.getTime();
	}
	
	/**
	 * 返回年份月份对应月份最后一天
	 * @param year
	 * @param month 1-12
	 * @return
	 */
	public static String getLastDayOfMonth(int year, int month) {
		String lastDay = "";
		try{
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			// month - 1 converts the 1-12 argument to Calendar's zero-based month.
			cal.set(Calendar.MONTH, month-1);
			cal.set(Calendar.DATE, 1);//设为该月第一天
			// Rolling DATE back from the first wraps to the last day within the same month; the
			// next line then sets the actual maximum, e.g. 29 for February in a leap year.
			cal.roll(Calendar.DATE, -1);
			cal.set(Calendar.DATE,cal.getActualMaximum(Calendar.DATE));
			lastDay = dateFormat.format(cal.getTime());
		}catch(Exception e){
			e.printStackTrace();
		}
		return lastDay;
	}
	
	/**
	 * 返回年份月份对应的天数
	 * @param year
	 * @param month 1-12
	 * @return
	 */
	public static int getDaysInMonth(int year, int month){
		int days = 0;
		try{
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month-1);
			cal.set(Calendar.DATE, 1);//设为该月第一天
			cal.roll(Calendar.DATE, -1);
			cal.set(Calendar.DATE,cal.getActualMaximum(Calendar.DATE));
			// The actual maximum is the month's length, e.g. 30 for month 4.
			days = cal.getActualMaximum(Calendar.DATE);
		}catch(Exception e){
			e.printStackTrace();
		}
		return days;
	}
	
	/**
	 * 返回年份月份对应月份第一天
	 * @param year
	 * @param month 1-12
	 * @return
	 */
	public static String getFirstDayOfMonth(int year, int month) {
		String day = "";
		try{
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month-1);
			// The minimum DATE value is 1, so this is the first of the month, with the time of day
			// kept from now.
			cal.set(Calendar.DATE, cal.getMinimum(Calendar.DATE));//设为该月第一天
			day = dateFormat.format(cal.getTime());
		}catch(Exception e){
			e.printStackTrace();
		}
		return day;
	}
}
