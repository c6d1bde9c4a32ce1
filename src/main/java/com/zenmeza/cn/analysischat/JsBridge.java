package com.zenmeza.cn.analysischat;

import android.webkit.JavascriptInterface;

/**
 * Script bridge of the work-report chart page (registered as "demo"): a tap on a bar opens the
 * reports behind it.
 */
public class JsBridge {

	private final NewWorkReportChartActivity activity;

	public JsBridge(NewWorkReportChartActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void clickOnAndroid(final String userId, final String startDate, final String endDate,
			final String isContainChild, final int type) {
		// Script calls arrive off the main thread.
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				activity.startChatActivity(userId, startDate, endDate, isContainChild, type);
			}
		});
	}
}
