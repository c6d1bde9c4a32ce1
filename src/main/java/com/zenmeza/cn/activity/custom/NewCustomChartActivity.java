/*
 * Shows customer statistics as a chart page in a WebView, either a pie or a line chart, whose URL
 * is built from userId, dateRange and includeChild. A search popup below the title bar holds the
 * time, user and child-checkbox fields and a confirm button. A bottom popup hosts a
 * ChartTimePicker. Listener objects built with this activity read and write the shared fields
 * year, monthsCode, dateRange, includeChild, userId and userName, and then call loadChart or the
 * popup methods. The period starts at the current quarter. A user picked on another screen comes
 * back through onActivityResult with request code 0.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.storage.PreferenceStore;
import com.zenmeza.cn.timehandler.ChartTimePicker;
import com.zenmeza.cn.timehandler.TimeSelector;
import com.zenmeza.cn.utils.DateUtil;
import com.zenmeza.cn.utils.DialogFactory;
import com.zenmeza.cn.utils.NetworkUtil;
import com.zenmeza.cn.utils.WebViewUtil;

import java.util.Calendar;

public class NewCustomChartActivity extends BaseActivity {
	private ImageView searchIcon;

	private RelativeLayout titleBar;

	private PopupWindow searchPopup;

	private View searchView;

	TextView orderTimeText;

	TextView userText;

	CheckBox checkBox;

	Button confirmButton;

	User currentUser;

	WebView chartView;

	private TimeSelector timeSelector;

	String userId;

	String userName;

	Handler handler;

	/**
	 * self is an alias that the inner classes use in place of NewCustomChartActivity.this.
	 */
	NewCustomChartActivity self = this;

	/**
	 * This value is sent as isContainChild in the chart URL, and it starts at 1.
	 */
	int includeChild = 1;

	int timeType = 1;

	View timePickerView;

	ChartTimePicker timePicker;

	String year;

	/**
	 * monthsCode holds either one month number or a comma list. After setQuarter it is a quarter
	 * list such as "4,5,6".
	 */
	String monthsCode;

	PopupWindow timePopup;

	private TextView cancelText;

	private TextView sureText;

	String dateValue = "";

	/**
	 * dateRange is the value placed in the URL. setQuarter sets it together with dateValue to
	 * year, a dash and monthsCode.
	 */
	String dateRange = "";

	String quarterLabel = "";

	RadioGroup tabGroup;

	LinearLayout errorLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newcustom_chart);
		initTitleBar();
		handler = new Handler();
		// A stored user must exist here, since its id and name are read right away.
		currentUser = PreferenceStore.getInstance(this).getUser();
		userId = currentUser.getUserId();
		userName = currentUser.getUserName();
		// Views must exist before bindListeners attaches listeners to them.
		initViews();
		bindListeners();
	}

	private void initViews() {
		searchIcon = (ImageView) findViewById(R.id.custom_chart_search);
		tabGroup = (RadioGroup) findViewById(R.id.custom_chart_tab_rg);
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		chartView = (WebView) findViewById(R.id.custom_chart_web_view);
		errorLayout = (LinearLayout) findViewById(R.id.custom_chart_content_error);
		// searchView is inflated once and reused by every PopupWindow that showSearchPopup
		// creates.
		searchView = getLayoutInflater().inflate(R.layout.widget_chat_search,
				null);
		orderTimeText = (TextView) searchView
				.findViewById(R.id.order_chart_time);
		userText = (TextView) searchView.findViewById(R.id.order_chart_user);
		checkBox = (CheckBox) searchView.findViewById(R.id.order_chart_cb);
		confirmButton = (Button) searchView
				.findViewById(R.id.order_chart_confim);

		// 初始化时间选择框
		timeSelector = new TimeSelector(self);
		timePickerView = LayoutInflater.from(self).inflate(
				R.layout.item_business_timechoose, null);
		cancelText = (TextView) timePickerView.findViewById(R.id.time_cancle);
		sureText = (TextView) timePickerView.findViewById(R.id.time_sure);
		// Unlike the search popup, the time popup is created once and reused on each show.
		timePopup = new PopupWindow(timePickerView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		int[] currentTime = DateUtil.getCurrentYearMonth();
		year = String.valueOf(currentTime[0]);
		monthsCode = String.valueOf(currentTime[1]);
		// For example, month 5 becomes monthsCode "5", and setQuarter turns it into "4,5,6" with
		// the label "2季度". This call must follow the findViewById calls, because setQuarter writes
		// orderTimeText and userText.
		setQuarter(Integer.parseInt(monthsCode));

		WebSettings webSettings = chartView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		// The client is installed before the first load, so that load's onPageStarted already
		// shows the loading dialog.
		chartView.setWebViewClient(new ChartWebViewClient());
		WebViewUtil.setup(chartView);
		// The screen opens on the pie chart.
		loadChart(true);
	}

	/**
	 * 加载webview中的数据
	 */
	private void loadChart(boolean isPie) {
		if (NetworkUtil.getInstance().isNetworkAvailable(self)) {
			errorLayout.setVisibility(View.GONE);
			chartView.setVisibility(View.VISIBLE);
			if (isPie) {
				// With includeChild 1 and a second-quarter range, the query reads
				// ?userId=…&dateValue=<year>-4,5,6&isContainChild=1.
				chartView.loadUrl(ApiUrls.CUSTOM_PIE_CHART_URL + "?userId=" + userId
						+ "&dateValue=" + dateRange + "&isContainChild="
						+ includeChild);
			} else {
				chartView.loadUrl(ApiUrls.CUSTOM_LINE_CHART_URL + "?userId=" + userId
						+ "&dateValue=" + dateRange + "&isContainChild="
						+ includeChild);
			}
		} else {
			errorLayout.setVisibility(View.VISIBLE);
			chartView.setVisibility(View.GONE);
		}
		// The reference is dropped so that the next showSearchPopup builds a fresh window.
		if (searchPopup != null && searchPopup.isShowing()) {
			searchPopup.dismiss();
			searchPopup = null;
		}
	}

	private void bindListeners() {

		searchIcon.setOnClickListener(new ChartSearchClickListener(this));

		orderTimeText.setOnClickListener(new ChartTimeClickListener(this));

		userText.setOnClickListener(new ChartUserClickListener(this));

		checkBox.setOnCheckedChangeListener(new ChartChildCheckListener(this));

		confirmButton.setOnClickListener(new ChartConfirmClickListener(this));

		tabGroup.setOnCheckedChangeListener(new ChartTabCheckListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and only request code 0 carries the userId and userName
		// extras. The chart is not reloaded here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0: {
				userId = data.getStringExtra("userId");
				userName = data.getStringExtra("userName");
				userText.setText(userName);
				break;
			}
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showTimePicker(View v) {
		timePicker = new ChartTimePicker(v);
		// A new picker is built on each call, taking its height from the shared TimeSelector.
		timePicker.height = timeSelector.getHeight();

		Calendar calendar = Calendar.getInstance();
		// "".equals(null) is false, so the null test that follows is reached without a
		// NullPointerException. An empty or null year falls back to the current calendar year.
		int currentYear = ("".equals(year) || year == null) ? calendar
				.get(Calendar.YEAR) : Integer.parseInt(year);

		// Quarter lists map to picker index 1 to 4, codes of length 3 to 4 map to 0, and single
		// months map to month + 4. For example, "7" becomes 11 and "12" becomes 16. An empty code
		// matches no branch, and the picker is left uninitialized.
		if (monthsCode.contains("1,2,3")) {
			timePicker.initPicker(currentYear, 1);
		} else if (monthsCode.contains("4,5,6")) {
			timePicker.initPicker(currentYear, 2);
		} else if (monthsCode.contains("7,8,9")) {
			timePicker.initPicker(currentYear, 3);
		} else if (monthsCode.contains("10,11,12")) {
			timePicker.initPicker(currentYear, 4);
		} else if (monthsCode.length() > 2 && monthsCode.length() <= 4) {
			timePicker.initPicker(currentYear, 0);
		} else if (monthsCode.length() > 0 && monthsCode.length() <= 2) {
			timePicker.initPicker(currentYear, Integer.parseInt(monthsCode) + 4);
		}
	}

	final void showSearchPopup() {
		// Each call creates a new PopupWindow around the shared searchView. Focusable together
		// with outside-touchable and a background drawable lets a tap outside close it.
		searchPopup = new PopupWindow(searchView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		searchPopup.setFocusable(true);
		searchPopup.setOutsideTouchable(true);
		searchPopup.setBackgroundDrawable(new BitmapDrawable());
		searchPopup.setAnimationStyle(R.style.SearchAnimationPopupview);
		// 指定锚定视图的下方显示
		searchPopup.showAsDropDown(titleBar, 10, 0);
	}

	final void showTimeChoosePopup() {
		timePopup.setFocusable(true);
		// The time popup ignores outside taps, so only the cancel or sure listeners close it.
		timePopup.setOutsideTouchable(false);
		timePopup.setBackgroundDrawable(new ColorDrawable(0));
		timePopup.setAnimationStyle(R.style.popupBottomAnimation);
		timePopup.showAtLocation(timePickerView, Gravity.BOTTOM, 0,
				LayoutParams.WRAP_CONTENT);

		// The two listeners are recreated and reattached on every show.
		cancelText.setOnClickListener(new ChartTimeCancelListener(this));

		sureText.setOnClickListener(new ChartTimeSureListener(this));
	}

	private void setQuarter(int month) {
		// A month outside 1 to 12 matches no case and leaves monthsCode and quarterLabel
		// unchanged, but dateValue, dateRange and both labels are still rewritten.
		switch (month) {
		case 1:
		case 2:
		case 3:
			monthsCode = "1,2,3";
			quarterLabel = "1季度";
			break;
		case 4:
		case 5:
		case 6:
			monthsCode = "4,5,6";
			quarterLabel = "2季度";
			break;
		case 7:
		case 8:
		case 9:
			monthsCode = "7,8,9";
			quarterLabel = "3季度";
			break;
		case 10:
		case 11:
		case 12:
			monthsCode = "10,11,12";
			quarterLabel = "4季度";
			break;
		}
		dateValue = year + "-" + monthsCode;
		dateRange = dateValue;

		// The label reads like "<year>-2季度", and the user label is reset to the current userName.
		orderTimeText.setText(year + "-" + quarterLabel);
		userText.setText(userName);
	}

	/**
	 * 用于在当前WebView控件中加载url
	 */
	class ChartWebViewClient extends WebViewClient {
		/**
		 * A new dialog reference is stored on each page start, and it is dismissed on finish or on
		 * error.
		 */
		private LoadingDialog loadingDialog = null;

		private ChartWebViewClient() {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// The super result lets the WebView itself load the clicked links.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			loadingDialog = DialogFactory.getInstance().showLoadingDialog(self);

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// Loading the local error page also fires onPageStarted and onPageFinished, so its own
			// dialog opens and closes as well.
			DialogFactory.getInstance().dismissLoadingDialog(loadingDialog);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// On error the dialog is dismissed and the bundled error page is loaded.
			// ChartErrorJsInterface is then exposed to that page's scripts under the name "error".
			DialogFactory.getInstance().dismissLoadingDialog(loadingDialog);
			chartView.loadUrl("file:///android_asset/error.html");
			chartView.addJavascriptInterface(new ChartErrorJsInterface(this), "error");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
