/*
 * Shows the reasons sales opportunities were lost as a chart page loaded into a WebView, not as
 * native views. queryData builds a report URL from the filter values plus the selected chart type,
 * and loadReport loads it. The radio group switches chart types inside the loaded page through the
 * page's switchReport function. It also stores the choice in reportType, so the next query
 * requests the same chart. ReasonWebViewClient shows a loading dialog while a page loads. On a
 * load error it shows a bundled error page whose retry reloads the failed URL.
 */
package com.zenmeza.cn.analysischat;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.TipsDialog;
import com.zenmeza.cn.interfaces.ChartJsInterface;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.WebViewHelper;

/**
 * 函数功能描述 商机丢失原因统计
 *
 */
public class StatisticalChanceLostReasonActivity extends BaseStatisticalActivity {

	@Bind(R.id.webview)
	WebView webView;
	@Bind(R.id.order_chart_tab_rg)
	RadioGroup rg;
	@Bind(R.id.contain_follow_tv)
	TextView mContainFollowTv;
	@Bind(R.id.layout_contain_follow)
	LinearLayout mLayoutContainFollow;

	/**
	 * 0 for the left radio button and 1 for the right; it is sent as reportType in the next URL
	 * and mirrors the argument given to switchReport.
	 */
	private int reportType = 0;
	/**
	 * Created with the activity, so it posts to the main thread, where WebView calls must run.
	 */
	Handler handler = new Handler();

	@Override
	public void setupViews() {
		super.setupViews();
		// Switching tabs does not reload the page. It calls switchReport in the page already
		// shown, so the current page must define that function.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.order_chart_rbl:
						reportType = 0;

						handler.post(new Runnable() {
							@Override
							public void run() {
								webView.loadUrl("javascript:switchReport(0)");
							}
						});
						break;
					case R.id.order_chart_rbr:
						reportType = 1;

						handler.post(new Runnable() {
							@Override
							public void run() {
								webView.loadUrl("javascript:switchReport(1)");
							}
						});
						break;
				}
			}
		});

		mLayoutContainFollow.setVisibility(View.VISIBLE);
		mContainFollowTv.setText("不含跟进人");
		WebSettings webSettings = webView.getSettings();
		// JavaScript is needed both for the switchReport calls and for the error page's call into
		// the "error" interface.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webView.setWebViewClient(new ReasonWebViewClient());
		WebViewHelper.configure(webView);
	}

	@OnClick(R.id.custom_type_tips)
	public void onClick() {
		TipsDialog mDialog = new TipsDialog(this, getString(R.string.StatisticalChanceLostReasonActivity_tips),
				R.style.popup_dialog_style);
		mDialog.show();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_statistical_chance_lost_reason;
	}

	@Override
	public int getStatType() {
		return DateRangeType.CHANCE_LOST;
	}

	@Override
	public String getDefaultTime() {
		return "本月";
	}

	@Override
	public void queryData(String pUserId, String pQueryType, String pIsContainChild, String pYear, String pQueryQuarter, String isFollow) {
		// The year is passed on as queryDate and the quarter slot as queryMonth, and the stored
		// reportType is added so a refresh keeps the chosen chart.
		loadReport(pQueryType, pUserId, pIsContainChild, reportType, pYear, pQueryQuarter, isFollow);
	}

	private void loadReport(String pQueryType, String userId, String isContainChild, int reportType, String queryDate, String pQueryQuarter, String isFollow) {
		webView.setVisibility(View.VISIBLE);
		// Query type 6 also sends year and queryMonth, the same rule as the chance-lost list.
		// Example: user 7 with type 1 and the left tab gives
		// ...?userId=7&queryType=1&reportType=0&isContainChild=1&isFollow=0.
		if ("6".equals(pQueryType)) {
			webView.loadUrl(initTitle() + "?userId=" + userId + "&queryType=" + pQueryType + "&year=" + queryDate
					+ "&queryMonth=" + pQueryQuarter + "&reportType=" + reportType + "&isContainChild="
					+ isContainChild + "&isFollow=" + isFollow);
			Logger.logInfo(tag, initTitle() + "?userId=" + userId + "&queryType=" + pQueryType + "&year=" + queryDate
					+ "&queryMonth=" + pQueryQuarter + "&reportType=" + reportType + "&isContainChild="
					+ isContainChild + "&isFollow=" + isFollow);
		} else {
			webView.loadUrl(initTitle() + "?userId=" + userId + "&queryType=" + pQueryType + "&reportType="
					+ reportType + "&isContainChild=" + isContainChild + "&isFollow=" + isFollow);
			Logger.logInfo(tag, initTitle() + "?userId=" + userId + "&queryType=" + pQueryType + "&reportType="
					+ reportType + "&isContainChild=" + isContainChild + "&isFollow=" + isFollow);
		}
	}

	/**
	 * Base URL of the lost-reason report page; every query string in loadReport is appended to it.
	 */
	public String initTitle() {
		return ApiUrls.reportChanceLostReasonStatic;
	}

	private class ReasonWebViewClient extends WebViewClient {
		private LoadingDialog loadingDialog = null;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Every load shows the dialog, including the error page and tab-driven reloads, and
			// onPageFinished closes it.
			showLoadingDialog();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissProgressDialog();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
			try {
				dismissProgressDialog();

				// Swaps the failed report for the bundled error page, which calls the "error"
				// interface for its retry.
				webView.loadUrl("file:///android_asset/error.html");

				// JavaScript interface methods are called off the main thread, so clickOnAndroid
				// posts the reload through the handler instead of calling the WebView directly.
				webView.addJavascriptInterface(new ChartJsInterface() {
					@Override
					@JavascriptInterface
					public void clickOnAndroid() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The retry loads the URL that failed, so it keeps the queryType,
								// year, queryMonth and reportType values that loadReport
								// sent.
								webView.loadUrl(failingUrl);
							}
						});
					}
				}, "error");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The base handler is called after the error page has been queued, so the custom
			// handling runs first.
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
