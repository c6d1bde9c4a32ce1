/*
 * Configures the shared chart screen of NewCustomTypeChartActivity for work-report statistics: it
 * supplies the chart page address and title, shows a tips dialog when onClick is called, and
 * exposes a JsBridge to the page's JavaScript under the name "demo". startChatActivity opens
 * WorkReportChatActivity with the user, date range, child-inclusion flag and kind as extras.
 */
package com.zenmeza.cn.analysischat;

import android.content.Intent;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.workreport.WorkReportChatActivity;
import com.zenmeza.cn.dialog.TipsDialog;

/**
 * 工作报告统计图 <br>
 */
public class NewWorkReportChartActivity extends NewCustomTypeChartActivity implements JsBridge.Target {
	
	@Override
	public String getChartUrl() {
		return "https://www.crm.example:9999/service/android/report/workReport.do";
	}
	
	@Override
	public String getChartTitle() {
		return "工作报告统计";
	}
    
    @Override
    public void onClick() {
        new TipsDialog(this, getString(R.string.NewWorkReportChartActivity_tips), R.style.popup_dialog_style).show();
    }
	
	@Override
	public void registerJsInterface() {
		webView.addJavascriptInterface(new JsBridge(this), "demo");
	}
	
	public void startChatActivity(String userId, String startDate, String endDate, String isContainChild, int kind) {
		Intent intent = new Intent(context, WorkReportChatActivity.class);
		intent.putExtra("userId", userId);
		intent.putExtra("startDate", startDate);
		intent.putExtra("endDate", endDate);
		intent.putExtra("isContainChild", isContainChild);
		// kind is converted to a String, so the receiving activity must read "type" as a String
		// extra, not an int.
		intent.putExtra("type", String.valueOf(kind));
		startActivity(intent);
	}
}
