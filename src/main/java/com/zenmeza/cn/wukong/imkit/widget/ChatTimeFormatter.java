/*
 * Formats a message timestamp for the chat view, relative to the current time. A message from the
 * same day within 24 hours gives " HH:mm". One within two days gives the yesterday string, with
 * the time if showTime is set. Anything older gives "MM-dd", prefixed with a two-digit year when
 * the message is from an earlier calendar year, and followed by the time if showTime is set.
 */
package com.zenmeza.cn.wukong.imkit.widget;

import android.content.Context;

import com.zenmeza.cn.R;

import java.util.Calendar;

/**
 * 聊天界面时间格式化
 */

public class ChatTimeFormatter {

	public static String formatMessageTime(Context context, long timestamp,
			boolean showTime) {
		long now = System.currentTimeMillis();
		Calendar nowC = Calendar.getInstance();
		nowC.setTimeInMillis(now);
		int thisYear = nowC.get(Calendar.YEAR);
		int today = nowC.get(Calendar.DAY_OF_MONTH);
		int hours = nowC.get(Calendar.HOUR_OF_DAY);

		long delta = now - timestamp;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timestamp);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int date = c.get(Calendar.DAY_OF_MONTH);

		// 2000年开始使用两位数代表年份,超过2000年用两位表示
		String sMonth = month >= 10 ? "" + month : "0" + month;
		// Zero-pads each field to two digits, for example 3 becomes "03".
		String sDate = date >= 10 ? "" + date : "0" + date;
		int hour = c.get(Calendar.HOUR_OF_DAY);
		String sHour = hour >= 10 ? hour + "" : "0" + hour;
		int min = c.get(Calendar.MINUTE);
		String sMinute = min >= 10 ? min + "" : "0" + min;

		StringBuilder sb = new StringBuilder();
		boolean thisWeek = false;
		// For example, 2015 becomes "15-" and 2005 becomes "05-". thisWeek is set only here, so
		// any earlier-year timestamp always uses the full date form below.
		if (thisYear > year) {
			// 跨年
			if (year >= 2000)
				year = year - 2000;
			if (year < 10)
				sb.append("0" + year).append("-");
			else
				sb.append(year).append("-");
			thisWeek = true;
		}
		sb.append(sMonth).append("-").append(sDate);

		String sTime = sHour + ":" + sMinute;
		if (showTime) {
			sb.append(" ").append(sTime);
		}

		String result;
		if (thisWeek) {
			result = sb.toString();
		} else if (delta < 2 * 24 * 3600 * 1000L
				&& (delta <= 24 * 3600 * 1000L || hours >= hour)) {
			// Same day of month within 24 hours shows only the time, with a leading space.
			// Otherwise the yesterday string is used.
			if (delta < 24 * 3600 * 1000L && today == date) {
				result = " " + sTime;
			} else {
				result = context.getResources().getString(
						R.string.calendar_yesterday);
				if (showTime)
					result += " " + sTime;
			}
		} else {
			result = sb.toString();
		}
		return result;
	}

}
