/*
 * Shows the comparison between repayment plans and their records as a web page instead of the
 * inherited list. initViews hides the list, opens a progress dialog and enables JavaScript and
 * zoom. loadData then loads the report URL with the user, state and department as query
 * parameters, or shows the error layout when there is no network. RecordWebViewClient shows the
 * dialog when a page starts and hides it when the page finishes or fails. On failure it swaps in a
 * local error page.
 */
package com.zenmeza.cn.activity.financial;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.zenmeza.cn.R;
import com.zenmeza.cn.interfaces.ChartJsInterface;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.WebViewHelper;

/**
 * 财务回款中的 回款计划记录
 */
public class FinancePlanRecordActivity extends BaseFinanceActivity {

    @Bind(R.id.webview)
    WebView webview;
    @Bind(R.id.error)
    LinearLayout error;

    @Override
    public void initViews() {
        super.initViews();
        // Opened before anything loads; the offline branch, onPageFinished and onReceivedError are
        // the paths that dismiss it.
        progressDialog = DialogManager.getInstance().showDialog(context);
        titleAdd.setVisibility(View.GONE);
        mPullRefreshListView.setVisibility(View.GONE);
        webview.setVisibility(View.VISIBLE);
        WebSettings webSettings = webview.getSettings();
        // 设置支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webview.setWebViewClient(new RecordWebViewClient());
        WebViewHelper.initWebView(webview);
    }

    @Override
    public void loadData(String userId, String state, String start_date, String end_date, String departId) {
        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
            // Only state "6" adds the year, taken from start_date, and the inherited month field.
            // Other states send just the user, state and department, so end_date is never used.
            if("6".equals(state)){
                webview.loadUrl(initTitle() + "?userId=" + this.userId + "&queryType=" + state + "&searchUserId=" + userId + "&searchDepartId=" + departId +
                        "&year=" + start_date + "&queryMonth=" + month);

                Logger.logInfo(tag + "1", initTitle() + "?userId=" + this.userId + "&queryType=" + state + "&searchUserId=" + userId + "&searchDepartId=" + departId +
                        "&year=" + start_date + "&queryMonth=" + month);
            }else {
                webview.loadUrl(initTitle() + "?userId=" + this.userId + "&queryType=" + state + "&searchUserId=" + userId + "&searchDepartId=" + departId);
                Logger.logInfo(tag + "2", initTitle() + "?userId=" + this.userId + "&queryType=" + state + "&searchUserId=" + userId + "&searchDepartId=" + departId);
            }

        } else {
            // Without a network, no page events will close the dialog, so it is dismissed here
            // before the error layout replaces the web view.
            dismissProgressDialog();
            error.setVisibility(View.VISIBLE);
            webview.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the same endpoint on every call; loadData appends the query string to it.
     */
    public String initTitle() {
        String url = "https://www.crm-service.example:9999/service/android/proceedsrecord/planAndRecordCompare.do";

        return url;
    }

    public class RecordWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Runs for every page, including the local error page, so the dialog can reappear
            // until that page finishes.
            showLoadingDialog();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissProgressDialog();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            try {
                dismissProgressDialog();
                // Loading the asset page restarts the page callbacks. The "error" object
                // registered next does nothing when the page calls clickOnAndroid.
                webview.loadUrl("file:///android_asset/error.html");
                webview.addJavascriptInterface(new ChartJsInterface() {
                    @Override
                    @JavascriptInterface
                    public void clickOnAndroid() {
                    }
                }, "error");
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }


}
