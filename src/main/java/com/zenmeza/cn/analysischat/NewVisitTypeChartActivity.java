/*
 * Specializes the shared chart screen for customer visit statistics. It supplies the chart address
 * from ApiUrls.reportVisit, a title and the tips dialog shown by onClick. It exposes a "demo"
 * JavaScript object whose visitStatic call opens VisitCustomListActivity, forwarding the page's
 * user, date range and subordinate flag unchanged as string extras.
 */
package com.zenmeza.cn.analysischat;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.TipsDialog;
import com.zenmeza.cn.interfaces.VisitChartTitleJsInterface;

public class NewVisitTypeChartActivity extends NewCustomTypeChartActivity {
    @Override
    public String getChartUrl() {
        return ApiUrls.reportVisit;
    }
	@Override
	public String getChartTitle() {
		return "客户拜访统计";
	}
	@Override
	public void onClick() {
		new TipsDialog(this, getString(R.string.NewVisitTypeChartActivity_tips), R.style.popup_dialog_style).show();
	}
	@Override
	public void registerJsInterface(){
		webView.addJavascriptInterface(new VisitChartTitleJsInterface() {
			
			@Override
			@JavascriptInterface
			public void visitStatic(String useId, String startData, String endData, String isContainChild) {
				Intent intent =new Intent(context, VisitCustomListActivity.class);
				intent.putExtra("userId", useId);
				intent.putExtra("startDate", startData);
				intent.putExtra("endDate", endData);
				intent.putExtra("isContainChild", isContainChild);
				startActivity(intent);
			}
		}, "demo");
	}
}
