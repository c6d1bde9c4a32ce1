/*
 * Sends an error message to the MobclickAgent analytics service, with the current time appended
 * after a fixed label.
 */
package com.zenmeza.cn.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 错误发送报告
 */
public class CrashReporter {
	
	public static void sendErrorReport(Context context,String errina){	 
		String timeDev = "发生时间"+DateUtils2.formatNow(DateUtils2.DATETIME_FORMAT);
		MobclickAgent.reportError(context, errina+timeDev);
	}
}
