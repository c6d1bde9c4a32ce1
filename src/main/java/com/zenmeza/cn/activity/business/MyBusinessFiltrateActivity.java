/*
 * Shows a filtered business-opportunity funnel as a web page inside a WebView and hands taps on
 * that page back to native screens. start packs the user id, time, search parameters and type into
 * extras. initViews reads them back, configures the WebView and has loadPage load a URL built from
 * them. Script on the page calls clickOnAndroid through the bridge named "demo". Each call is
 * posted to jsHandler, so BusinessFiltrateActivity is started on the main thread with the same
 * filters plus the clicked value.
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
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.fragment.SearchChanceFragment;
import com.zenmeza.cn.interfaces.ChanceJsInterface;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;

public class MyBusinessFiltrateActivity extends BaseBindActivity {
	@Bind(R.id.web_view)
	WebView webView;
	@Bind(R.id.tv_error)
	TextView tvError;

	/**
	 * Created in initViews on the main thread, so Runnables posted to it from bridge calls run on
	 * the main thread.
	 */
	public Handler jsHandler;
	private String time;
	private String searchUserId;
	private SearchChanceFragment.SearchParams searchData;
	private String chanceType;

	/**
	 * The extra keys written here must match the ones initViews reads: "userId", "mTime",
	 * "mSearchData" and "mType". searchData is read back with getSerializableExtra and may be
	 * null, which loadPage treats as no filters.
	 */
	public static void start(Context context, String userId, String time, SearchChanceFragment.SearchParams searchData, String type) {
		Intent intent = new Intent(context, MyBusinessFiltrateActivity.class);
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
		super.initViews();
		Intent intent = getIntent();
		time = intent.getStringExtra("mTime");
		searchUserId = intent.getStringExtra("userId");
		searchData = (SearchChanceFragment.SearchParams) intent.getSerializableExtra("mSearchData");
		chanceType = intent.getStringExtra("mType");

		WebSettings settings = webView.getSettings();
		// 设置WebView支持JavaScript
		settings.setJavaScriptEnabled(true);
		// 不使用内置缩放控件
		settings.setBuiltInZoomControls(false);
		webView.setWebViewClient(new ChanceWebViewClient());
		jsHandler = new Handler();
		// Page script can call these methods as demo.clickOnAndroid(...). WebView invokes them on
		// its own background thread, not the main thread, which is why each body only posts work
		// to jsHandler.
		webView.addJavascriptInterface(new ChanceJsInterface() {
			@JavascriptInterface
			@Override
			public void clickOnAndroid(final String value, final String valueName) {
				jsHandler.post(new Runnable() {
					@Override
					public void run() {
						// The forwarded extras repeat this screen's filters under the same keys,
						// except the type, which goes under "searchType" instead of "mType".
						// "flag" is fixed at "0".
						Intent intent = new Intent(context, BusinessFiltrateActivity.class);
						intent.putExtra("value", value);
						intent.putExtra("flag", "0");
						intent.putExtra("valueName", valueName);
						intent.putExtra("userId", searchUserId);
						intent.putExtra("mTime", time);
						intent.putExtra("mSearchData", searchData);
						intent.putExtra("searchType", chanceType);
						startActivity(intent);
					}
				});
			}

			@JavascriptInterface
			@Override
			public void clickOnAndroid1(final String value, final String value_name) {
				jsHandler.post(new Runnable() {
					@Override
					public void run() {

					}
				});
			}
		}, "demo");

		loadPage(searchUserId, time, searchData, chanceType);
	}

	/**
	 * The page is loaded only when the network check passes. Otherwise the error text replaces the
	 * WebView and nothing is requested.
	 */
	private void loadPage(String userId, String time, SearchChanceFragment.SearchParams searchData, String type) {
		if (NetworkUtil.getInstance().checkNetworkOrToast(context)){
			tvError.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			// With search parameters, every filter becomes a query parameter; only chanceName and
			// memo pass through Uri.encode, and the other fields are appended in their plain
			// string form. Without search parameters, the same names are sent empty, and only
			// userId, dateValue and type carry values.
			if (searchData != null) {
				webView.loadUrl(ApiUrls.funnelChance + "?userId=" + userId + "&custId=" +
						searchData.mCustomUserId + "&" +
						"chanceName=" + Uri.encode(searchData.mChanceName) + "&" +
						"dealMoneyMin=" + searchData.mForecastStartMoney + "&" +
						"dealMoneyMax=" + searchData.mForecastEndMoney + "&" +
						"chanceResourceStr=" + searchData.mChanceSourcesStr + "&" +
						"stageStr=" + searchData.mChanceStagesStr + "&" +
						"exUserId=" + searchData.mChanceFollowUserStr + "&" +
						"memo=" + Uri.encode(searchData.mChanceDecStr) + "&" +
						"dateValue=" + time + "&" +
						"createTimeBegin=" + searchData.mStartTime + "&" +
						"createTimeEnd=" + searchData.mEndTime + "&" +
						"type=" + type);

				// Logs the URL just loaded, built the same way, through Logger.logError under this
				// activity's tag.
				Logger.logError(tag, ApiUrls.funnelChance + "?userId=" + userId + "&custId=" +
						searchData.mCustomUserId + "&" +
						"chanceName=" + Uri.encode(searchData.mChanceName) + "&" +
						"dealMoneyMin=" + searchData.mForecastStartMoney + "&" +
						"dealMoneyMax=" + searchData.mForecastEndMoney + "&" +
						"chanceResourceStr=" + searchData.mChanceSourcesStr + "&" +
						"stageStr=" + searchData.mChanceStagesStr + "&" +
						"exUserId=" + searchData.mChanceFollowUserStr + "&" +
						"memo=" + Uri.encode(searchData.mChanceDecStr) + "&" +
						"dateValue=" + time + "&" +
						"createTimeBegin=" + searchData.mStartTime + "&" +
						"createTimeEnd=" + searchData.mEndTime + "&" +
						"type=" + type);
			} else {
				webView.loadUrl(ApiUrls.funnelChance + "?userId=" + userId + "&custId=&" +
						"chanceName=&" +
						"dealMoneyMin=&" +
						"dealMoneyMax=&" +
						"chanceResourceStr=&" +
						"stageStr=&" +
						"exUserId=&" +
						"memo=&" +
						"dateValue=" + time + "&" +
						"createTimeBegin=&" +
						"createTimeEnd=&" +
						"type=" + type);

				Logger.logError(tag, ApiUrls.funnelChance + "?userId=" + userId + "&custId=&" +
						"chanceName=&" +
						"dealMoneyMin=&" +
						"dealMoneyMax=&" +
						"chanceResourceStr=&" +
						"stageStr=&" +
						"exUserId=&" +
						"memo=&" +
						"dateValue=" + time + "&" +
						"createTimeBegin=&" +
						"createTimeEnd=&" +
						"type=" + type);
			}
		}else {
			tvError.setVisibility(View.VISIBLE);
			tvError.setText(R.string.net_error);
			webView.setVisibility(View.GONE);
		}
	}

	/**
	 * Each page load shows the loading dialog when it starts and dismisses it when it finishes.
	 * This includes links followed inside the WebView, because shouldOverrideUrlLoading defers to
	 * the default handling.
	 */
	private class ChanceWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// 页面开始load
			showLoadingDialog();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// 页面load完毕
			dismissProgressDialog();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// 页面出错
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
