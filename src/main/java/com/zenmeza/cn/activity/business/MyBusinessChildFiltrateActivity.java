/*
 * Shows a web page of business opportunities filtered by user, time, type and optional search
 * parameters. It is opened through start, which packs these values into the intent that initViews
 * unpacks. initViews enables JavaScript, installs a client that shows a loading dialog while each
 * page loads, exposes a bridge named "demo" to the page, and then loads the filter URL. Calls from
 * the page arrive off the main thread and are posted through jsHandler; clickOnAndroid1 opens
 * BusinessFiltrateActivity with the chosen value and the same filters. Without a network, the
 * error text replaces the web view.
 */
package com.zenmeza.cn.activity.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.Bind;

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.fragment.SearchChanceFragment;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.interfaces.ChanceJsInterface;

public class MyBusinessChildFiltrateActivity extends BaseBindActivity {


    @Bind(R.id.web_view)
    WebView webView;
    @Bind(R.id.tv_error)
    TextView tvError;

    private String searchUserId;
    private String time;
    private SearchChanceFragment.SearchParams searchData;
    private String type;

    /**
     * The extra keys written here must match the ones read in initViews; searchData may be null,
     * which selects the unfiltered URL.
     */
    public static void start(Context context, String userId, String time, SearchChanceFragment.SearchParams searchData, String type) {
        Intent intent = new Intent(context, MyBusinessChildFiltrateActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("mTime", time);
        intent.putExtra("mSearchData", searchData);
        intent.putExtra("mType", type);
        context.startActivity(intent);
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_my_business_filtrate;
    }



    @Override
    public void initViews() {
        // webView and tvError are used right after this call, so their @Bind fields must be filled
        // by the time it returns.
        super.initViews();
        Intent intent = this.getIntent();
        time = intent.getStringExtra("mTime");
        searchUserId = intent.getStringExtra("userId");
        searchData = (SearchChanceFragment.SearchParams) intent.getSerializableExtra("mSearchData");
        type = intent.getStringExtra("mType");

        WebSettings mWebSettings = webView.getSettings();
        // JavaScript must be on for the page to call the "demo" bridge.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBuiltInZoomControls(false);
        webView.setWebViewClient(new FiltrateWebViewClient());
        // Created on the thread running initViews, so posted runnables run there; it must exist
        // before the page can call the bridge.
        jsHandler=new Handler();
        webView.addJavascriptInterface(new ChanceJsInterface() {
            @Override
            @JavascriptInterface
            public void clickOnAndroid1(final String value, final String valueName) {
                // Bridge methods run on a WebView worker thread, so the activity launch is posted
                // to jsHandler.
                jsHandler.post(new Runnable() {   //这个handler是在本类中定义的Handler
                    public void run() {
                        // Forwards value, valueName, flag "1" and the current user, time and
                        // search filters; type is not passed on.
                        Intent intent = new Intent(context, BusinessFiltrateActivity.class);
                        intent.putExtra("value", value);
                        intent.putExtra("flag", "1");
                        intent.putExtra("valueName", valueName);
                        intent.putExtra("userId", searchUserId);
                        intent.putExtra("mTime", time);
                        intent.putExtra("mSearchData", searchData);
                        startActivity(intent);
                    }
                });

            }

            @Override
            @JavascriptInterface
            public void clickOnAndroid(final String valueName, final String value) {
                jsHandler.post(new Runnable() {
                    public void run() {
                    }
                });
            }
        }, "demo");
        loadFiltrateUrl(searchUserId, time, searchData, type);

    }

    private class FiltrateWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning the default result lets the WebView load links itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Paired with dismissProgressDialog in onPageFinished.
            showLoadingDialog();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissProgressDialog();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    public Handler jsHandler;

    /**
     * 加载web页面
     */
    private void loadFiltrateUrl(String userId, String time, SearchChanceFragment.SearchParams searchData, String type) {
        boolean netWorkState = NetworkUtil.getInstance().checkNetworkOrToast(context);
        if (netWorkState) {
            tvError.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // Only chanceName and memo are URL-encoded; the other filter values are appended as
            // they are, and a null time or type becomes the text "null".
            if (searchData != null) {
                webView.loadUrl(ApiUrls.funnelChildChance + "?userId=" + userId + "&custId=" + searchData.mCustomUserId
                        + "&chanceName=" + Uri.encode(searchData.mChanceName) + "&dealMoneyMin=" + searchData.mForecastStartMoney
                        + "&dealMoneyMax=" + searchData.mForecastEndMoney + "&chanceResourceStr=" + searchData.mChanceSourcesStr
                        + "&stageStr=" + searchData.mChanceStagesStr + "&exUserId=" + searchData.mChanceFollowUserStr
                        + "&memo=" + Uri.encode(searchData.mChanceDecStr) + "&dateValue=" + time
                        + "&createTimeBegin=" + searchData.mStartTime + "&createTimeEnd=" + searchData.mEndTime+
                        "&type=" + type); // 访问页面
                // Logs the query with chanceName and memo unencoded.
                Logger.logError(tag, ApiUrls.funnelChildChance + "?userId=" + userId + "&custId=" + searchData.mCustomUserId
                        + "&chanceName=" + searchData.mChanceName + "&dealMoneyMin=" + searchData.mForecastStartMoney
                        + "&dealMoneyMax=" + searchData.mForecastEndMoney + "&chanceResourceStr=" + searchData.mChanceSourcesStr
                        + "&stageStr=" + searchData.mChanceStagesStr + "&exUserId=" + searchData.mChanceFollowUserStr
                        + "&memo=" + searchData.mChanceDecStr + "&dateValue=" + time
                        + "&createTimeBegin=" + searchData.mStartTime + "&createTimeEnd=" + searchData.mEndTime + "&type=" + type);
            } else {
                // With no search data, only userId, dateValue and type carry values; the other
                // filter parameters are sent empty.
                webView.loadUrl(ApiUrls.funnelChildChance + "?userId=" + userId + "&custId=&chanceName=&dealMoneyMin=&dealMoneyMax=&chanceResourceStr=&stageStr=&exUserId=&memo=&dateValue=" + time
                        + "&createTimeBegin=&createTimeEnd=&type=" + type); // 访问页面
                Logger.logError(tag, ApiUrls.funnelChance + "?userId=" + userId + "&custId=&chanceName=&dealMoneyMin=&dealMoneyMax=&chanceResourceStr=&stageStr=&exUserId=&memo=&dateValue=" + time
                        + "&createTimeBegin=&createTimeEnd=&type=" + type);
            }
        } else {
            // Offline, the error text replaces the web view and nothing is loaded.
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(R.string.net_error);
            webView.setVisibility(View.GONE);
        }
    }
}
