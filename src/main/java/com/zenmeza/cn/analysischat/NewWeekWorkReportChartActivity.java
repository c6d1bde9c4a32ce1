/*
 * Shows a work report chart as a web page in a WebView, filtered by user, month and whether
 * subordinates are included. initViews seeds the filters with the current user, the current month
 * and subordinates included, then calls loadReport. Each header change (month picker, user popup,
 * yes/no popup) updates the shared fields startDate, endDate, selectedUserId or isContainChild and
 * calls loadReport again with report type 2. Subordinates are fetched in a background task on the
 * first tap of the user selector, and ReportWebViewClient swaps in a local error page with a retry
 * hook when loading fails.
 */
package com.zenmeza.cn.analysischat;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.TipsDialog;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.interfaces.ChartJsInterface;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.WebViewHelper;

import java.util.ArrayList;
import java.util.List;

///新的周报
public class NewWeekWorkReportChartActivity extends BaseBindActivity {

	/**
	 * Month range sent to the report, the first and last day of the selected month as produced by
	 * DateUtils; both are replaced together whenever a month is picked.
	 */
	public String startDate;
	public String endDate;
	/**
	 * Options for the include-subordinates popup; the item click handler checks both index and
	 * text, so position 0 must stay "是" and position 1 "否".
	 */
	public String[] yesNoOptions = { "是", "否" };
	/**
	 * Display names parallel to subordinates, index for index, so a popup position picks the
	 * matching User; null until the first successful fetch.
	 */
	public String[] subordinateNames;
	private List<User> subordinates = new ArrayList<User>();
	private int isContainChild = 1;// 是否包含下属,0否，1是;
	public String[] timeOptions = { "今天", "昨日", "本周", "本月", "上月", "历史" };
	public String currentUserId;
	public String userName;
	public String selectedUserId;
	public ArrayAdapter listAdapter;
	@Bind(R.id.title_select_custom)
	LinearLayout title_select_custom;
	@Bind(R.id.title_select_time_tv)
	TextView title_select_time_tv;
	@Bind(R.id.title_select_custom_tv)
	TextView title_select_custom_tv;
	@Bind(R.id.title_select_has_tv)
	TextView title_select_has_tv;
	@Bind(R.id.order_chart_content_error)
	LinearLayout layout_error;
	@Bind(R.id.order_chart_web_view)
	WebView webView;

	@Override
	public int getLayoutId() {
		return R.layout.activity_new_week_work_repory_chart;
	}
	@Override
	public void initViews() {
		currentUserId = currentUser.getUserId();
		userName = currentUser.getUserName();
		selectedUserId = currentUserId;
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webView.setWebViewClient(new ReportWebViewClient());
		WebViewHelper.configure(webView);
		title_select_custom_tv.setText(userName);
		title_select_has_tv.setText("包含下属(是)");
		// The default range is the whole current month, and the header label uses DateUtils'
		// Chinese year-month text to match it.
		int[] yearMonth = DateUtils.getCurrentYearMonth();
		startDate = DateUtils.getFirstDayOfMonth(yearMonth[0], yearMonth[1]);
		endDate = DateUtils.getLastDayOfMonth(yearMonth[0], yearMonth[1]);
		String currentYearMonthCn = DateUtils.getCurrentYearMonthCn();
		title_select_time_tv.setText(currentYearMonthCn);
		loadReport(selectedUserId, startDate, endDate, isContainChild, 2);
	}
	public String getReportUrl() {
		String baseUrl;
		baseUrl = "https://www.reports.example:9999/service/android/report/workReport_v255.do";
		return baseUrl;
	}
	@OnClick({ R.id.custom_type_tips, R.id.title_select_time, R.id.title_select_custom,
			R.id.title_select_has })
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.custom_type_tips:
				TipsDialog tipsDialog = new TipsDialog(this, this.getString(R.string.NewWorkReportChartActivity_tips),
						R.style.popup_dialog_style);
				tipsDialog.show();
				break;
			// The picker opens in year-month mode, so only year and month are used; parseIntSafe
			// turns them into ints for DateUtils before the range and label are updated and the
			// report is reloaded.
			case R.id.title_select_time:
				DateTimePickerPopup.create(context).open("yyyy-MM", new DateTimePickerPopup.DateTimeListener() {
					@Override
					public void onDateTimeSelected(String year, String month, String day, String displayText) {
						startDate = DateUtils.getFirstDayOfMonth(StringUtil.parseIntSafe(year),
								StringUtil.parseIntSafe(month));
						endDate = DateUtils.getLastDayOfMonth(StringUtil.parseIntSafe(year),
								StringUtil.parseIntSafe(month));
						title_select_time_tv.setText(displayText);
						loadReport(selectedUserId, startDate, endDate, isContainChild, 2);
					}
				});
				break;
			case R.id.title_select_custom:
				// Subordinates are fetched only while none are cached, and the task opens the
				// popup itself once the list arrives; otherwise the cached names are shown
				// straight away.
				if (subordinates == null || subordinates.size() == 0 || subordinateNames == null) {
					new LoadSubordinatesTask().execute();
				}
				else {
					showPopupWindow(findViewById(R.id.title_select_custom), 2);
				}
				break;
			case R.id.title_select_has:
				showPopupWindow(findViewById(R.id.title_select_has), 3);
				break;
		}
	}
	private void showPopupWindow(View view, final int type) {
		View contentView = View.inflate(context, R.layout.chart_popup_layout, null);
		// 创建PopupWindow对象
		final PopupWindow window = new PopupWindow(contentView);
		window.setOutsideTouchable(false);
		// The popup spans the full display width and a third of the display height plus 85 px,
		// e.g. a 1920 px tall display gives 640 + 85 = 725 px.
		int pupopWidth = displayWidth;
		window.setWidth(pupopWidth);
		// 设置背景布局
		window.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		int popupHeight = displayHeight / 3 + 85;
		window.setHeight(popupHeight);

		ListView listView = (ListView) contentView.findViewById(R.id.pop_list);
		listView.setSelected(true);
		listView.setSelector(R.drawable.list_item_bg);
		window.setFocusable(true);
		listView.setDividerHeight(1);
		if (window.isShowing()) {
			window.dismiss();
		} else {
			window.showAsDropDown(view);
		}
		// type selects the list: 2 is the subordinate names, 3 the yes/no options; listAdapter is
		// a shared field, so each popup replaces the previous adapter.
		switch (type) {
			case 2:
				listAdapter = (new ArrayAdapter<String>(this, R.layout.item_select_pop, subordinateNames));
				break;
			case 3:
				listAdapter = (new ArrayAdapter<String>(this, R.layout.item_select_pop, yesNoOptions));
				break;
		}

		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				switch (type) {
					case 2:
						// position indexes subordinateNames and subordinates alike, which lines up
						// because handleSubordinates builds the names in the list's order.
						title_select_custom_tv.setText(subordinateNames[position]);
						if (subordinates != null && subordinates.size() > 0) {
							selectedUserId = subordinates.get(position).getUserId();
						}
						if (window != null && window.isShowing()) {
							window.dismiss();
						}
						loadReport(selectedUserId, startDate, endDate, isContainChild, 2);
						break;
					case 3:
						// Position 0 switches subordinates on (1) and position 1 off (0); the
						// label then shows the chosen option.
						if (position == 0 && yesNoOptions[position].equals("是")) {
							isContainChild = 1;
						} else if (position == 1 && yesNoOptions[position].equals("否")) {
							isContainChild = 0;
						}
						title_select_has_tv.setText("包含下属(" + yesNoOptions[position] + ")");
						if (window != null && window.isShowing()) {
							window.dismiss();
						}
						loadReport(selectedUserId, startDate, endDate, isContainChild, 2);
						break;
				}
			}
		});
	}
	/**
	 * Fetches the subordinate list for userId off the UI thread; a loading dialog covers the
	 * request from onPreExecute until handleSubordinates runs back on the UI thread.
	 */
	private class LoadSubordinatesTask extends AsyncTask<Void, Void, String> {
		LoadingDialog loadingDialog;
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				result = ApiRequests.fetchCustomerSortedByName(ApiUrls.userChildUserList, userId, "", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showDialog(context);
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			handleSubordinates(result);
		}
		protected void handleSubordinates(String result) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// Parsing happens only when SessionManager accepts the response; the name array is
			// then rebuilt from the whole list and the user popup is opened, or a toast reports
			// that there are no subordinates.
			if (SessionManager.getInstance().handleResponseCode(context, result)) {
				try {
					subordinates.addAll(JsonParser.getInstance().parseUsers(result));
					if (subordinates != null && subordinates.size() > 0) {
						subordinateNames = new String[subordinates.size()];
						for (int i = 0; i < subordinates.size(); i++) {
							subordinateNames[i] = subordinates.get(i).getUserName();
						}
						showPopupWindow(title_select_custom, 2);
					} else {
						showToast("没有下属用户");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * With no network the error layout replaces the WebView and nothing is loaded; otherwise the
	 * filters are appended to getReportUrl as a query string, e.g. userId, startDate, endDate,
	 * isContainChild=1 and reportType=2, and the same URL is logged.
	 */
	private void loadReport(String userId, String startDate, String endDate, int isContainChild, int reportType) {
		if (!NetworkUtil.getInstance().checkNetworkOrToast(context)) {
			layout_error.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			return;
		}
		layout_error.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		webView.loadUrl(getReportUrl() + "?userId=" + userId
				+ "&startDate=" + startDate
				+ "&endDate=" + endDate
				+ "&isContainChild=" + isContainChild
				+ "&reportType=" + reportType);
		Logger.logInfo(tag+"1", getReportUrl() + "?userId=" + userId
				+ "&startDate=" + startDate
				+ "&endDate=" + endDate
				+ "&isContainChild=" + isContainChild
				+ "&reportType=" + reportType);
	}

	public class ReportWebViewClient extends WebViewClient {
		private LoadingDialog progressDialog = null;
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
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
				// On failure the bundled error page is shown and a bridge object is exposed to its
				// script under the name "error"; calling clickOnAndroid from that page retries the
				// report.
				webView.loadUrl("file:///android_asset/error.html");
				webView.addJavascriptInterface(new ChartJsInterface() {
					@Override
					@JavascriptInterface
					public void clickOnAndroid() {
						// JavaScript interface methods are not called on the UI thread, so the
						// reload is posted through handler; it rebuilds the URL from the current
						// filter fields rather than reusing failingUrl.
						handler.post(new Runnable() {
							@Override
							public void run() {
								webView.loadUrl(getReportUrl() + "?userId=" + selectedUserId +
										"&startDate=" + startDate +
										"&endDate=" + endDate +
										"&isContainChild=" + isContainChild +
										"&reportType=" + 2);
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
