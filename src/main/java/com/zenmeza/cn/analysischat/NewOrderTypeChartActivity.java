/*
 * Specializes the shared chart screen for signing statistics. It supplies the chart address from
 * ApiUrls.reportOrder, a title and the tips dialog shown by onClick. It also exposes a JavaScript
 * object named "demo" whose orderStatic call opens OrderAgreementListActivity with the user, date
 * range and subordinate flag the page passes in.
 */
package com.zenmeza.cn.analysischat;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.TipsDialog;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.interfaces.OrderTypeChartTitleJsInterface;

public class NewOrderTypeChartActivity extends NewCustomTypeChartActivity {

	@Override
	public String getChartUrl() {
		return ApiUrls.reportOrder;
	}

	@Override
	public String getChartTitle() {
		return "签约统计";
	}
	@Override
	public void onClick() {
		new TipsDialog(this, getString(R.string.NewOrderTypeChartActivity_tips), R.style.popup_dialog_style).show();
	}
	@Override
	public void registerJsInterface(){
		webView.addJavascriptInterface(new OrderTypeChartTitleJsInterface() {

			@Override
			@JavascriptInterface
			public void orderStatic(String useId, String startData, String endData, String isContainChild) {
				// Logs the four values sent by the page before they are forwarded.
				Logger.logError(tag, useId+"=="+startData+"=="+endData+"=="+isContainChild);
				// The values are passed on unchanged as string extras. The receiving activity must
				// read them under these keys, with isContainChild as a String, not an int.
				Intent intent =new Intent(context, OrderAgreementListActivity.class);
				intent.putExtra("userId", useId);
				intent.putExtra("startDate", startData);
				intent.putExtra("endDate", endData);
				intent.putExtra("isContainChild", isContainChild);
				startActivity(intent);
			}
		}, "demo");
	}
}
