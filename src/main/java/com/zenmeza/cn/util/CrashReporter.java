package com.zenmeza.cn.util;

import android.content.Context;

/**
 * 错误发送报告
 */
public class CrashReporter {
	
	public static void sendErrorReport(Context context,String errina){	 
		// The current time, formatted with DATETIME_FORMAT, is appended to the report text.
		String timeDev = "发生时间"+DateUtils2.getCurrentTime(DateUtils2.DATETIME_FORMAT);
		com.c.a.b_2.a(context, errina+timeDev);
	}
}
