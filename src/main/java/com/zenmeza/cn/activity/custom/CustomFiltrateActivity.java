/*
 * Shows a filter-results page in a WebView for one user, built from the user id, type, optional
 * SearchParams and isUnder flag that start puts in the intent. initViews reads those extras, sets
 * up the WebView, loads the page chosen by isUnder through loadPage, and exposes a JavaScript
 * object named "demo". The page's clickOnAndroid calls are passed to the main thread through a
 * Handler. openValueDetail then opens a detail screen from the stored extras.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import butterknife.Bind;

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.fragment.SearchCustomFragment;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.interfaces.CustomJsInterface;

/**
 * 高级筛选页面
 *
 */
public class CustomFiltrateActivity extends BaseBindActivity {
    @Bind(R.id.custom_value_web_view)
    WebView webView;
    @Bind(R.id.tv_custom_error)
    TextView textError;

    /**
     * Created in initViews on the main thread, so Runnables posted from the JavaScript bridge run
     * there.
     */
    Handler handler;
    private String type = "";
    private String userId = "";
    /**
     * Touch state kept between ACTION_DOWN and ACTION_UP to measure how far a press moved.
     */
    boolean isTouching = false;
    float downX = 0;
    float downY = 0;
    //查询条件
    private SearchCustomFragment.SearchParams searchCondition;
    /**
     * With "0", the child-customer page and the all-subordinates detail screen are used; with "1",
     * the plain customer page and the single-subordinate detail screen. Any other value loads the
     * plain customer page and opens no detail.
     */
    String isUnder;

    /**
     * 打开高级筛选页面
     */
    public static void start(Context context, String stageResultStr, SearchCustomFragment.SearchParams searchData,String type, String isUnder) {
        // The second parameter is stored under "userId"; CustomDownOneUserActivity passes the
        // subordinate's user id here.
        Intent intent = new Intent(context, CustomFiltrateActivity.class);
        intent.putExtra("userId", stageResultStr);
        intent.putExtra("mSearchData", searchData);
        intent.putExtra("type",type);
        intent.putExtra("isUnder", isUnder);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.kbusinessmanager_filtrate_activity;
    }

    @Override
    public void initViews(){
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        userId = intent.getStringExtra("userId");
        searchCondition = (SearchCustomFragment.SearchParams) intent.getSerializableExtra("mSearchData");
        type = intent.getStringExtra("type");
        isUnder = intent.getStringExtra("isUnder");

        WebSettings settings = webView.getSettings();
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_UP is consumed when the finger moved more than 10 px right or down since
                // ACTION_DOWN, e.g. x from 100 to 115, so the WebView never receives that release.
                // Every other event returns false and reaches the WebView.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:{
                        // isTouching keeps the first down position if another ACTION_DOWN arrives
                        // before the matching up.
                        if(!isTouching){
                            isTouching = true;
                            downX = event.getRawX();
                            downY = event.getRawY();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        float upX = event.getRawX();
                        float upY = event.getRawY();
                        isTouching = false;
                        if((upX - downX) > 10.0f || (upY - downY) > 10.0f)
                            return true;
                        break;
                    }
                }
                return false;
            }
        });
        // JavaScript must be enabled for the page to run and to call the "demo" bridge.
        settings.setJavaScriptEnabled(true);                        // 设置js可用
        settings.setBuiltInZoomControls(false);
        webView.setWebViewClient(new FiltrateWebViewClient());
        // Only isUnder "0" loads the child-customer URL; null or any other value loads
        // funnelCustomer.
        if(null != isUnder && "0".equals(isUnder))
            loadPage(ApiUrls.funnelChildCustomer, userId, searchCondition, type);
        else
            loadPage(ApiUrls.funnelCustomer,userId,searchCondition,type);

        handler = new Handler();
        webView.addJavascriptInterface(new CustomJsInterface() {
            @JavascriptInterface
            @Override
            public void clickOnAndroid(final String value, final String name) {
                // Methods marked @JavascriptInterface are called on a WebView background thread.
                // The post moves openValueDetail onto the main thread, where startActivity is
                // called.
                handler.post(new Runnable() {
                    public void run() {
                        openValueDetail(value,name);
                    }
                });
            }
        }, "demo");
    }

    /**
     * 请求网络数据
     */
    private void loadPage(String url, String userId, SearchCustomFragment.SearchParams searchData, String type){
        // When the check fails, the WebView is hidden and the network error text is shown instead,
        // and no page loads.
        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) { // 判断网络，并且提示用户
            textError.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            if(null!=searchData) {
                // Values are URL-encoded, and a null field still appears in the query as the
                // text "null".
                webView.loadUrl(url + "?userId=" + userId + "&custName=" + encodeParam(searchData.mCustomName) + "&custType=" +encodeParam(searchData.mCustomTypeStr) +"&custValueStr=" + encodeParam(searchData.mCustomValueStr)
                        + "&custAddr=" + encodeParam(searchData.mCustomAddress) + "&exUserId=" + encodeParam(searchData.mCustomFollowUserStr) + "&industry=" + encodeParam(searchData.mIndustry)
                        + "&createDateBegin=" + encodeParam(searchData.mStartTime) + "&createDateEnd=" + encodeParam(searchData.mEndTime)+ "&type=" +type);
                Logger.logError(tag,url+"?userId=" + userId + "&custName=" + searchData.mCustomName + "&custType=" +searchData.mCustomTypeStr +"&custValueStr=" + searchData.mCustomValueStr
                        + "&custAddr=" + searchData.mCustomAddress + "&exUserId=" + searchData.mCustomFollowUserStr + "&industry=" + searchData.mIndustry
                        + "&createDateBegin=" + searchData.mStartTime + "&createDateEnd=" + searchData.mEndTime+ "&type=" +type);
            }else {
                // Without search data every filter key is still sent, each with an empty value.
                webView.loadUrl(url + "?userId=" + userId + "&custName=&custType=&custValueStr=&custAddr=&exUserId=&industry=&createDateBegin=&createDateEnd=" + "&type=" +type);
                Logger.logError(tag,url+ "?userId=" + userId + "&custName=&custType=&custValueStr=&custAddr=&exUserId=&industry=&createDateBegin=&createDateEnd=" + "&type=" +type);
            }
        } else { // 网络断开
            textError.setVisibility(View.VISIBLE);
            textError.setText(R.string.net_error);
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading dialog when each page starts and dismisses it when it finishes; URL
     * overrides and load errors go to the default WebViewClient handling.
     */
    private class FiltrateWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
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

    /**
     * 分值详情
     */
    private void openValueDetail(String value, String name) {
        // An unrecognised isUnder leaves intent null and the method returns without opening
        // anything. Otherwise the page's value and name, plus this screen's type, userId and
        // searchCondition, are passed on.
        Intent intent = null;
        if("0".equals(isUnder))
            intent = new Intent(context, AllSubordinaterCustomValueDetailActivity.class);
        else if("1".equals(isUnder))
            intent = new Intent(context, OneSubordinaterCustomValueDetailActivity.class);
        if (intent == null)
            return;
        intent.putExtra("valueName", name);
        intent.putExtra("value", value);
        intent.putExtra("type", type);
        intent.putExtra("userId", userId);
        intent.putExtra("mSearchData", searchCondition);
        startActivity(intent);
    }

    /**
     * Java always supports UTF-8, so the fallback that returns the raw text is not reached in
     * practice.
     */
    private static String encodeParam(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

}
