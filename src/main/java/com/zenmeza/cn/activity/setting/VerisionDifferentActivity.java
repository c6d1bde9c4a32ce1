/*
 * Shows the edition comparison page: initView sets the title, enables JavaScript and zoom, and
 * loads a fixed help page into the inherited webView.
 */
package com.zenmeza.cn.activity.setting;

import android.os.Handler;
import android.webkit.WebSettings;

import com.zenmeza.cn.utils.WebViewUtil;

public class VerisionDifferentActivity extends SettingHelpActivity{
	private String url="https://www.help.example/84/index.jhtml";
	@Override
	public void initView() {
		setTitleText("专业版/企业版");
		handler=new Handler();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webView.loadUrl(url);
		WebViewUtil.configureWebView(webView);
		webView.addJavascriptInterface(this, "window.location.href");
		webView.setWebViewClient(new SettingHelpActivity.HelpWebViewClient());
	}
}
