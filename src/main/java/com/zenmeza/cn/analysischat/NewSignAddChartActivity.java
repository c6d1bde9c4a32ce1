/*
 * Specializes the shared chart screen for mobile sign-in statistics. It supplies a fixed report
 * address, a title and the tips dialog shown by onClick. It exposes two page callbacks under the
 * JavaScript name "demo": summitAttendSignStatic opens SignListActivity and
 * noSummitAttendSignStatic opens AnalysisSignAddUserActivity. Both forward the user, start date,
 * end date and subordinate flag from the page as identical string extras.
 */
package com.zenmeza.cn.analysischat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.zenmeza.cn.R;
import com.zenmeza.cn.dialog.TipsDialog;
import com.zenmeza.cn.interfaces.SignJsInterface;

public class NewSignAddChartActivity extends NewCustomTypeChartActivity {

	@Override
	public String getChartUrl() {
		return "https://www.reports.example:9999/service/android/report/attensign.do";
	}

	@Override
	public String getChartTitle() {
		return "移动签到统计";
	}

	@Override
	public void onClick() {
		new TipsDialog(this, getString(R.string.NewSignChartActivity_tips), R.style.popup_dialog_style).show();
	}

	@Override
	@SuppressLint("JavascriptInterface")
	public void registerJsInterface() {
		webView.addJavascriptInterface(new SignJsInterface() {
			@Override
			@JavascriptInterface
			public void summitAttendSignStatic(String useId, String startData, String endData, String isContainChild) {
				// The extras keys and String types must match what SignListActivity reads.
				Intent intent = new Intent(context, SignListActivity.class);
				intent.putExtra("userId", useId);
				intent.putExtra("startDate", startData);
				intent.putExtra("endDate", endData);
				intent.putExtra("isContainChild", isContainChild);
				startActivity(intent);
			}

			@Override
			@JavascriptInterface
			public void noSummitAttendSignStatic(String useId, String startData, String endData, String isContainChild) {
				// Uses the same four keys as the other callback, so both target screens receive
				// the filter in one format.
				Intent intent = new Intent(context, AnalysisSignAddUserActivity.class);
				intent.putExtra("userId", useId);
				intent.putExtra("startDate", startData);
				intent.putExtra("endDate", endData);
				intent.putExtra("isContainChild", isContainChild);
				startActivity(intent);
			}
		}, "demo");
	}

}
