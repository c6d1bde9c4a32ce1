/*
 * Exposes one method to the page's script and replays each call on the main thread. The bar's
 * user, date range, child flag and kind are passed to the target screen unchanged.
 */
package com.zenmeza.cn.analysischat;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * Script bridge of the work-report chart page (registered as "demo"): a tap on a bar opens the
 * reports behind it.
 */
public class JsBridge {

	/** The chart screen that opens the reports (NewWorkReportChartActivity). */
	public interface Target {
		void startChatActivity(String userId, String startDate, String endDate, String isContainChild, int kind);
	}

	private final Target target;
	/**
	 * Bound to the main looper, so posted calls run on the UI thread whichever thread created the
	 * bridge.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public JsBridge(Target target) {
		this.target = target;
	}

	/**
	 * On API 17 and above, only methods with this annotation can be called from the page's script.
	 */
	@JavascriptInterface
	public void clickOnAndroid(final String userId, final String startDate, final String endDate,
			final String isContainChild, final int type) {
		// Script calls arrive off the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				target.startChatActivity(userId, startDate, endDate, isContainChild, type);
			}
		});
	}
}
