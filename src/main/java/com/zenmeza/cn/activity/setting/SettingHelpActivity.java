/*
 * Shows a help page in a WebView and offers a title button that opens a second web page through
 * PublishWebViewActivity. onCreate inflates the layout and binds the views, then calls
 * setupWebView, which has to come after binding because it dereferences webView. The inner
 * HelpWebViewClient shows a loading dialog while a page loads. On a load error it swaps in a local
 * error page whose script bridge reloads helpUrl on the UI thread through uiHandler.
 */
package com.zenmeza.cn.activity.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.PublishWebViewActivity;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.interfaces.ChartJsInterface;
import com.zenmeza.cn.util.WebViewHelper;

public class SettingHelpActivity extends BaseActivity {

    @Bind(R.id.setting_help_webview)
    WebView webView;
    Handler uiHandler;
    private String helpUrl = "http://help.example/93/index.jhtml";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_help);
        initBackButton();
        // Binding must follow setContentView so the views exist, and precede setupWebView, which
        // would otherwise hit a null webView.
        ButterKnife.bind(SettingHelpActivity.this);
        setTitleText(" \u5e2e\u52a9\u4e2d\u5fc3");

        setupWebView();
    }

    public void setupWebView() {
        // Created on the main thread, so anything posted to it runs there; the error page's script
        // callback relies on this to touch the WebView.
        uiHandler = new Handler();
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webView.loadUrl(helpUrl);
        WebViewHelper.configure(webView);
        webView.setWebViewClient(new HelpWebViewClient());
    }

    @Override
    public void onBackPressed() {
        // Closes the screen outright, so Back never steps through the WebView's own page history.
        finish();
    }

    @OnClick(R.id.title_help)
    public void onClick() {
        PublishWebViewActivity.start(context, " \u5e2e\u52a9\u4e2d\u5fc3", getResources().getString(R.string.help_help));
    }

    public class HelpWebViewClient extends WebViewClient {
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
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // show the local error page; its retry button reloads the help page
            try {
                dismissProgressDialog();
                webView.loadUrl("file:///android_asset/error.html");
                // Registers an object named "error" that script in the loaded page can call.
                // Android runs clickOnAndroid on a background thread, so it posts to uiHandler
                // before reloading helpUrl.
                webView.addJavascriptInterface(new ChartJsInterface() {
                    @Override
                    @JavascriptInterface
                    public void clickOnAndroid() {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(helpUrl);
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
}
