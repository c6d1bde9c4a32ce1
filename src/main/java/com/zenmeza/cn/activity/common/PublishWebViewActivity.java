/*
 * Opens a titled page in an embedded WebView with JavaScript, DOM storage and a private cache
 * directory enabled, and shows load progress in a NumberProgressBar. Callers use start to pass the
 * title and url as Intent extras; initViews reads them back, sets up the view and loads the url
 * last. tel: links go to the system, and a failed load swaps in a bundled error page whose error
 * object can reload the requested url. Back walks the web history while the network is available
 * and otherwise closes the screen.
 */
package com.zenmeza.cn.activity.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.OnClick;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.interfaces.ChartJsInterface;
import com.zenmeza.cn.util.Logger;

public class PublishWebViewActivity extends BaseBindActivity {
    @Bind(R.id.webView)
    WebView webView;

    @Bind(R.id.progressbar)
    NumberProgressBar mProgressbar;
    String url;
    private String title;

    /**
     * initViews reads both extras back under these same keys, so renaming either side breaks the
     * other.
     */
    public static void start(Context context, String title, String url){
        Intent intent = new Intent(context, PublishWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_publish_webview;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void initViews() {
        if (getIntent() != null){
            url = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("title");
            setTitleText(title);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//允许JavaScript
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // LOAD_NO_CACHE makes each load go to the network instead of using the HTTP cache.
        webSettings.setCacheMode(webSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCacheMaxSize(1024*1024*8);
        // The app's private cache directory serves as both the database path and the app cache
        // path set below.
        String appCachePath = getApplicationContext().getDir("cache", 0).getPath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Registered only from API 17, where page scripts can reach only the methods annotated
            // with @JavascriptInterface.
            webView.addJavascriptInterface(this,"window.location.href");
        }
        webSettings.setDatabasePath(appCachePath);
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        //缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.logError(tag , url);
                boolean isTel = false;
                if (url.startsWith("tel:")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    isTel = true;
                } else {
                    isTel = super.shouldOverrideUrlLoading(view, url);
                }
                return isTel;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                try {
                    webView.loadUrl("file:///android_asset/error.html");
                    webView.addJavascriptInterface(new ChartJsInterface() {
                        @Override
                        @JavascriptInterface
                        public void clickOnAndroid() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(url);
                                }
                            });
                        }
                    }, "error");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            /**
             * 更新加载进度
             */
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                if(mProgressbar != null){
                    mProgressbar.setProgress(progress);
                    if(progress == 100){
                        mProgressbar.setVisibility(View.GONE);
                    } else {
                        mProgressbar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // History is used only while isNetworkAvailable is true; offline, back always finishes the
        // screen.
        if (webView.canGoBack() && isNetworkAvailable()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @OnClick(R.id.go_back)
    public void onClick() {
        finish();
    }
}
