/*
 * Reuses NewCustomTypeChartActivity's chart screen for proceeds statistics by supplying its title,
 * chart URL, tips dialog and JavaScript bridge.
 */
package com.zenmeza.cn.analysischat;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.TipsDialog;
import com.zenmeza.cn.interfaces.HuikuanChartTitleJsInterface;

public class NewHuikuanTypeChartActivity extends NewCustomTypeChartActivity {

    @Override
    public String getChartTitle() {
        return "回款统计";
    }

    @Override
    public String getChartUrl() {
        return ApiUrls.reportProceeds;
    }

    @Override
    public void onClick() {
        // Shows the proceeds help text in a titled dialog when the inherited screen calls this
        // method.
        TipsDialog tipsDialog = new TipsDialog(this, getString(R.string.NewHuikuanTypeChartActivity_tips), R.style.popup_dialog_style);
        tipsDialog.setTitle("提示");
        tipsDialog.show();
    }

    @Override
    public void registerJsInterface() {
        // Registered as "demo". The page calls proceedsStatic with its current filters as strings,
        // which are passed unchanged as extras to HuikuanListActivity.
        webView.addJavascriptInterface(new HuikuanChartTitleJsInterface() {

            @Override
            @JavascriptInterface
            public void proceedsStatic(String userId, String startDate, String endDate, String isContainChild) {
                Intent intent = new Intent(context, HuikuanListActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("startDate", startDate);
                intent.putExtra("endDate", endDate);
                intent.putExtra("isContainChild", isContainChild);
                startActivity(intent);
            }
        }, "demo");
    }

}
