/*
 * Shows a chart that a web page serves. The base statistical screen passes its filter values
 * through queryData, which builds a query URL and loads it into the WebView. setupViews turns on
 * JavaScript and zoom and installs a client that shows a loading dialog while a page loads. On a
 * load error, the client swaps in a local error page whose script can call back to reload the
 * failed URL. The handler field carries that retry from the JavaScript callback thread to the
 * thread that created the activity.
 */
package com.zenmeza.cn.analysischat;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.TipsDialog;
import com.zenmeza.cn.interfaces.ChartJsInterface;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.WebViewHelper;

/**
 * CRM进度统计
 *
 */

public class StatisticalCrmChartActivity extends BaseStatisticalActivity {
    @Bind(R.id.web_view)
    WebView webView;
    @Bind(R.id.contain_follow_tv)
    TextView mContainFollowTv;

    @Bind(R.id.layout_contain_follow)
    LinearLayout mLayoutContainFollow;

    @Override
    public int getLayoutId() {
        return R.layout.activity_crm_chart;
    }

    @Override
    public void setupViews() {
        // This screen shows the follow-person row and labels it as the option that leaves the
        // follower out.
        mLayoutContainFollow.setVisibility(View.VISIBLE);
        mContainFollowTv.setText("不含跟进人");

        WebSettings settings = webView.getSettings();
        // JavaScript must be on both for the chart page and for the error page to reach the
        // "error" interface that triggers the retry.
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new CrmPageClient());
        WebViewHelper.configure(webView);
    }

    @Override
    public int getStatType() {
        return DateRangeType.MONTHLY;
    }

    @Override
    public String getDefaultTime() {
        return "本月";
    }

    @Override
    public void queryData(String userId, String queryType, String isContainChild, String year, String queryMonth, String isFollow) {
        loadChartUrl(userId, queryType, isContainChild, year, queryMonth, isFollow);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);//绑定黄油刀
    }

    /**
     * The handler is created along with the activity on the main thread, so anything posted to it
     * runs there, where WebView calls must be made.
     */
    Handler handler = new Handler();

    @OnClick(R.id.custom_type_tips)
    public void onClick() {
        TipsDialog tipsDialog = new TipsDialog(this, getString(R.string.StatisticalCrmChartActivity_tips), R.style.popup_dialog_style);
        tipsDialog.show();
    }

    private class CrmPageClient extends WebViewClient {
        private LoadingDialog loadingDialog = null;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Page start and page finish come in pairs for each load, so the dialog covers the
            // time a page takes to load.
            showLoadingDialog();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissProgressDialog();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
            // Any exception while swapping in the error page is printed, and the super call below
            // still runs.
            try {
                // Loading the error page fires page start and finish again, so the dialog
                // reappears only while that local page loads.
                dismissProgressDialog();
                webView.loadUrl("file:///android_asset/error.html");
                // Each failed load registers an object named "error" again, replacing the earlier
                // one with the same name, and captures the URL that failed this time.
                webView.addJavascriptInterface(new ChartJsInterface() {
                    @JavascriptInterface
                    @Override
                    public void clickOnAndroid() {
                        // clickOnAndroid is called on a WebView background thread, so the reload
                        // is posted to the main-thread handler instead of running here.
                        handler.post(new Runnable() {
                            public void run() {
                                // The retry reloads the URL that failed, keeping every filter
                                // that loadChartUrl put into it.
                                webView.loadUrl(failingUrl);
                            }
                        });

                    }
                }, "error");
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }


    /**
     * With a network, queryType "6" also sends year and queryMonth, and every other type sends
     * only userId, isContainChild, queryType and isFollow. For example, userId 12, isContainChild
     * 1, queryType 3 and isFollow 0 give base?userId=12&isContainChild=1&queryType=3&isFollow=0.
     * The values are appended as given. The same string is logged under the activity's tag.
     */
    private void loadChartUrl(String userId, String queryType, String isContainChild, String year, String queryMonth, String isFollow) {
        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
            webView.setVisibility(View.VISIBLE);
            if ("6".equals(queryType)) {
                webView.loadUrl(initTitle() + "?userId=" + userId + "&isContainChild=" + isContainChild
                        + "&queryType=" + queryType + "&year=" + year + "&queryMonth=" + queryMonth + "&isFollow=" + isFollow);
                Logger.logDebug(tag, initTitle() + "?userId=" + userId + "&isContainChild=" + isContainChild
                        + "&queryType=" + queryType + "&year=" + year + "&queryMonth=" + queryMonth + "&isFollow=" + isFollow);
            } else {
                webView.loadUrl(initTitle() + "?userId=" + userId + "&isContainChild=" + isContainChild
                        + "&queryType=" + queryType + "&isFollow=" + isFollow);
                Logger.logDebug(tag, initTitle() + "?userId=" + userId + "&isContainChild=" + isContainChild
                        + "&queryType=" + queryType + "&isFollow=" + isFollow);
            }
        } else {
            // When the network check fails, the web view is hidden so no earlier chart stays on
            // screen.
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the chart page's base URL, which loadChartUrl uses both for loading and for logging.
     */
    public String initTitle() {
        return ApiUrls.reportChanceStageConvert;
    }
}
