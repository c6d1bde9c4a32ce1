/*
 * Shows a statistics chart as a web page in a WebView, whose query string is rebuilt from header
 * selectors for time range, user, subordinates and follow-up. Each selector opens a drop-down from
 * showPopup. Picking an item updates a field and its label, then loadChart reloads the page from
 * the fields timeType, selectedUserId, containChild, reportType and followFlag, which together
 * form the chart state. The user list is fetched by UserListTask on the first tap of the user
 * selector and then cached. The page calls back through JavaScript bridges to open detail lists or
 * to retry after an error, and the two tabs switch the report inside the page by script rather
 * than by reloading.
 */
package com.zenmeza.cn.analysischat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.TipsDialog;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.interfaces.ChanceChartTitleJsInterface;
import com.zenmeza.cn.interfaces.ChartJsInterface;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.picker.QuarterMonthPickerPopup;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.WebViewHelper;

import java.util.ArrayList;
import java.util.List;

public class NewChanceTypeChartActivity extends BaseActivity {

	/**
	 * These fields stay non-private so the generated binder can assign them; they are null until
	 * ButterKnife.bind runs after setContentView.
	 */
	@Bind(R.id.order_chart_web_view) WebView webView;
	@Bind(R.id.custom_type_tips) ImageView mCustomTypeTips;
	@Bind(R.id.title_select_follow_tv) TextView mTitleSelectFollowTv;
	@Bind(R.id.title_select_follow) LinearLayout mTitleSelectFollow;

	private TextView timeView, customView, hasView;
	private RadioGroup tabGroup;
	private PopupWindow popupWindow;
	private String dateValue = "";
	/**
	 * The time popup's item handler checks both the position and the text of each entry.
	 * Reordering or renaming an entry stops it from changing timeType or reloading, though the
	 * label still changes.
	 */
	String[] timeOptions = {"今天", "昨日", "本周", "本月", "上月", "历史"};
	String[] yesNoOptions = {"是", "否"};
	/**
	 * Filled in the same index order as users, so a position in the user popup picks
	 * users.get(position). It stays null until UserListTask parses a response.
	 */
	String[] userNames;
	private int timeType = DateRangeType.YESTERDAY;
	/**
	 * 1 includes subordinates and 0 excludes them; the value is sent as isContainChild. followFlag
	 * uses the same 0/1 scheme for isFollow.
	 */
	private int containChild = 1;
	private List<User> users = new ArrayList<>();
	/**
	 * Index of the checked tab, 0 or 1, sent as reportType on every reload.
	 */
	private int reportType = 0;
	protected int followFlag = 0;
	Handler handler;
	ArrayAdapter adapter;
	/**
	 * month stays 0 until the history picker sets it; year starts as the current year in
	 * initViews.
	 */
	int month;
	String year, currentUserId;
	String userName, selectedUserId;
	LinearLayout errorLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_custom_type_chart);
		ButterKnife.bind(this);

		initBackButton();
		handler = new Handler();
		// The signed-in user is the default chart subject and also the first entry of users, so
		// position 0 of the user popup is always this user.
		currentUserId = currentUser.getUserId();
		userName = currentUser.getUserName();
		selectedUserId = currentUserId;
		users.add(currentUser);//将自己加进去
		initViews();
		timeView.setText("昨日");
		customView.setText(userName);
		hasView.setText("包含下属");
		mTitleSelectFollowTv.setText("不含跟进人");
		// The first load uses the defaults: yesterday, own user, subordinates included, the first
		// tab, follow-up excluded (followFlag 0 is sent as "0").
		loadChart(timeType, selectedUserId, containChild, reportType, followFlag + "");
	}

	public String getChartTitle() {
		return "商机统计";
	}

	public void initViews() {
		mTitleSelectFollow.setVisibility(View.VISIBLE);
		mTitleSelectFollow.setOnClickListener(this);
		errorLayout = (LinearLayout) findViewById(R.id.order_chart_content_error);
		tabGroup = (RadioGroup) findViewById(R.id.order_chart_tab_rg);

		findViewById(R.id.title_select_time).setOnClickListener(this);
		findViewById(R.id.title_select_custom).setOnClickListener(this);
		findViewById(R.id.title_select_has).setOnClickListener(this);

		timeView = (TextView) findViewById(R.id.title_select_time_tv);
		customView = (TextView) findViewById(R.id.title_select_custom_tv);
		hasView = (TextView) findViewById(R.id.title_select_has_tv);
		setTitleText(getChartTitle());
		year = String.valueOf(DateUtils.getCurrentYearMonth()[0]);

		// A tab change only stores reportType for later URLs and calls switchReport in the page
		// already loaded. Posting to the handler runs the script call after the listener returns,
		// on the main thread.
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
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

		WebSettings settings = webView.getSettings();
		// Script must be enabled for both switchReport and the bridge objects registered below.
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);

		webView.setWebViewClient(new ChartWebViewClient());
		WebViewHelper.setup(webView);
		// The page script calls these bridge methods by the name "demo". Each one opens a list
		// activity and passes the five page-supplied strings through unchanged as string extras;
		// only methods marked JavascriptInterface are exposed to the page.
		webView.addJavascriptInterface(new ChanceChartTitleJsInterface() {
			@Override
			@JavascriptInterface
			public void chanceRecordNumStatic( String userId,String startDate, String endDate, String isContainChild, String isFollow ) {

				Intent intent = new Intent(context, ChanceRecordListActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("startDate", startDate);
				intent.putExtra("endDate", endDate);
				intent.putExtra("isContainChild", isContainChild);
				intent.putExtra("isFollow", isFollow);
				startActivity(intent);
			}

			@Override
			@JavascriptInterface
			public void chanceNumStatic( String userId,String startDate, String endDate, String isContainChild, String isFollow ) {
				Intent intent = new Intent(context, ChanceNumListActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("startDate", startDate);
				intent.putExtra("endDate", endDate);
				intent.putExtra("isContainChild", isContainChild);
				intent.putExtra("isFollow", isFollow);
				startActivity(intent);
			}
		}, "demo");
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()) {
			case R.id.title_select_time:
				showPopup(findViewById(R.id.title_select_time), 1);
				break;
			case R.id.title_select_custom:
				// users always holds the current user, so in practice the fetch runs while
				// userNames is null, that is, until the first response has been parsed. The task
				// then opens the popup itself.
				if (users == null || users.size() == 0 || userNames == null) {
					new UserListTask().execute(new Void[0]);
				} else {
					showPopup(findViewById(R.id.title_select_custom), 2);
				}
				break;
			case R.id.title_select_has:
				showPopup(findViewById(R.id.title_select_has), 3);
				break;
			case R.id.title_select_follow:
				showPopup(findViewById(R.id.title_select_follow), 4);
				break;
		}
	}

	private void showPopup(View v, final int type) {
		// A new PopupWindow is built on every call, so the field always refers to the latest
		// popup, which the item handler dismisses.
		View view = View.inflate(context, R.layout.chart_popup_layout, null);
		popupWindow = new PopupWindow(view);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setWidth(displayWidth);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		// Example: with a displayHeight of 1920, the height is 1920 / 3 + 85 = 725 pixels.
		popupWindow.setHeight(displayHeight / 3 + 85);
		ListView listView = ((ListView) view.findViewById(R.id.pop_list));
		listView.setSelected(true);
		listView.setSelector(R.drawable.list_item_bg);
		popupWindow.setFocusable(true);
		listView.setDividerHeight(1);
		// A freshly built window is not yet showing, so this branch shows it as a drop-down under
		// v. The adapter is attached afterwards and the list fills in once it is set.
		if (popupWindow.isShowing()) popupWindow.dismiss();
		else {
			popupWindow.showAsDropDown(v);
		}
		// Types 3 and 4 share the same yes/no options; only the item handler tells them apart.
		switch(type) {
			case 1:
				adapter = new ArrayAdapter<String>(this, R.layout.item_select_pop, timeOptions);
				break;
			case 2:
				adapter = new ArrayAdapter<String>(this, R.layout.item_select_pop, userNames);
				break;
			case 3:
				adapter = new ArrayAdapter<String>(this, R.layout.item_select_pop, yesNoOptions);
				break;
			case 4:
				adapter = new ArrayAdapter<String>(this, R.layout.item_select_pop, yesNoOptions);
				break;
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
				switch(type) {
					case 1:
						if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
		
						// Positions 0 to 4 map straight to DateRangeType constants and reload at
						// once.
						if ( (position == 0 ) && ("今天".equals(timeOptions[position]))) {
							timeType = DateRangeType.TODAY;
							loadChart(timeType, selectedUserId, containChild, reportType, followFlag + "");
						} else if (( position == 1 && "昨日".equals(timeOptions[position]))) {
							timeType = DateRangeType.YESTERDAY;
							loadChart(timeType, selectedUserId, containChild, reportType, followFlag + "");
						} else if (( position == 2 && "本周".equals(timeOptions[position]))) {
							timeType = DateRangeType.THIS_WEEK;
							loadChart(timeType, selectedUserId, containChild, reportType, followFlag + "");
						} else if (( position == 3 && "本月".equals(timeOptions[position]))) {
							timeType = DateRangeType.THIS_MONTH;
							loadChart(timeType, selectedUserId, containChild, reportType, followFlag + "");
						} else if (( position == 4 && "上月".equals(timeOptions[position]))) {
							timeType = DateRangeType.LAST_MONTH;
							loadChart(timeType, selectedUserId, containChild, reportType, followFlag + "");
						} else if (( position == 5 && "历史".equals(timeOptions[position]))) {
							// For the history option the chart loads, and timeType switches, only
							// in the picker callback.
							QuarterMonthPickerPopup.create(context).open(new QuarterMonthPickerPopup.QuarterMonthListener() {
								@Override
								public void onPeriodSelected( String year, String month, String result ) {
									Logger.logError(tag, year + "==" + month + "---" + result);
									timeType = DateRangeType.HISTORY;
									NewChanceTypeChartActivity.this.year = year;
									NewChanceTypeChartActivity.this.month = StringUtil.parseIntSafe(month);
									// This callback comes after the label set below, so the picked
									// period text replaces the history label.
									timeView.setText(result);
									loadChart(timeType, selectedUserId, containChild, reportType, followFlag + "");
								}
							});
						}
						// This runs for every position, so choosing history shows the history
						// label until a period is picked.
						timeView.setText(timeOptions[position]);
						break;
					case 2:
						customView.setText(userNames[position]);
						if (users != null && users.size() > 0) {
							// If the history label was never followed by a pick, timeType keeps
							// its previous value here.
							selectedUserId = users.get(position).getUserId();
						}
						if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
						loadChart(timeType, selectedUserId, containChild, reportType, followFlag + "");
						break;
					case 3:
						// Any other position leaves containChild and the label unchanged but still
						// reloads.
						if ((position == 0) && "是".equals(yesNoOptions[position])) {
							containChild = 1;
							hasView.setText("包含下属");
						} else if (( position == 1 && "否".equals(yesNoOptions[position]))) {
							containChild = 0;
							hasView.setText("不含下属");
						}
						if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
						loadChart(timeType, selectedUserId, containChild, reportType, followFlag + "");
						break;
					case 4:
						if ((position == 0) && "是".equals(yesNoOptions[position])) {
							followFlag = 1;
							mTitleSelectFollowTv.setText("包含跟进人");
						} else if (( position == 1 && "否".equals(yesNoOptions[position]))) {
							followFlag = 0;
							mTitleSelectFollowTv.setText("不含跟进人");
						}
						if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
						loadChart(timeType, selectedUserId, containChild, reportType, followFlag + "");
						break;
				}
			}
		});
	}

	/**
	 * Offline, this shows the error layout instead and leaves the page as it was. Example with
	 * timeType left at its default:
	 * ...?userId=42&queryType=<timeType>&reportType=0&isContainChild=1&isFollow=0&channel=android.
	 */
	private void loadChart(int timeType, String userId, int containChild, int reportType, String isFollow) {
		if(NetworkUtil.getInstance().checkNetworkOrToast(context)){
			errorLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			// query type 6 also sends the picked year and month
			if(timeType == 6){
				// year and month come from the fields, not from the parameters, so they hold the
				// last history pick or the startup defaults.
				webView.loadUrl(getChartUrl() + "?userId=" + userId + "&queryType=" + timeType +"&year=" + year  + "&queryMonth=" + month+   "&reportType=" + reportType + "&isContainChild=" + containChild + "&isFollow=" + isFollow + "&channel=android");
				Logger.logInfo(tag, getChartUrl() + "?userId=" + userId + "&queryType=" + timeType +"&year=" + year   + "&queryMonth=" + month+  "&reportType=" + reportType + "&isContainChild=" + containChild + "&isFollow=" + isFollow + "&channel=android");
			}else{
				webView.loadUrl(getChartUrl() + "?userId=" + userId + "&queryType=" + timeType   + "&reportType=" + reportType + "&isContainChild=" + containChild + "&isFollow=" + isFollow + "&channel=android");
				Logger.logInfo(tag, getChartUrl() + "?userId=" + userId + "&queryType=" + timeType   + "&reportType=" + reportType + "&isContainChild=" + containChild + "&isFollow=" + isFollow + "&channel=android");
			}
		}else{
			errorLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}

	}

	public String getChartUrl() {
		return ApiUrls.reportChance;
	}

	/**
	 * Shows the loading dialog for each page start and hides it on finish, including the error
	 * page load.
	 */
	private class ChartWebViewClient extends WebViewClient {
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
			try {
				dismissProgressDialog();
				// A failed load is replaced with a bundled error page whose retry button calls
				// back through the "error" bridge.
				webView.loadUrl("file:///android_asset/error.html");

				//刷新
				webView.addJavascriptInterface(new ChartJsInterface() {
					@Override
					@JavascriptInterface
					public void clickOnAndroid() {
						// Bridge calls do not arrive on the main thread, so the reload is posted
						// through the handler made in onCreate. It uses the current fields, not
						// the ones at the time of the failure.
						handler.post(new Runnable() {
							@Override
							public void run() {
								loadChart(timeType, selectedUserId, containChild, reportType, followFlag + "");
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

	/**
	 * This is a raw AsyncTask: the result travels as Object and is cast back to the response
	 * string in onPostExecute.
	 */
	private class UserListTask extends AsyncTask {
		LoadingDialog progressDialog;

		@Override
		protected Object doInBackground( Object[] params ) {
			// The cast holds because onClick starts the task with a Void array.
			return fetchUsers((Void[]) params);
		}

		@Override
		protected void onPostExecute( Object o ) {
			parseUsers((String) o);
		}

		protected String fetchUsers( Void... voids ) {
			// Stays null when the request throws. parseUsers still runs and hands null to the
			// session check.
			String response = null;
			try {
				response = ApiRequests.fetchCustomerSortedByName(ApiUrls.userChildUserList, userId, "", "");
			} catch(Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = DialogManager.getInstance().showDialog(context);
			super.onPreExecute();
		}

		protected void parseUsers( String response ) {
			// The dialog is closed before the response is checked, so it also closes on failure.
			if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
			if (SessionManager.getInstance().handleResponseCode(context, response)) {
				try {
					// Parsed users are appended after the current user, and userNames is rebuilt
					// in the same order before the popup opens directly.
					users.addAll(JsonParser.getInstance().parseUsers(response));
					if (users != null && users.size() > 0) {
						userNames = new String[users.size()];
						for (int i = 0; i < users.size(); i++) {
							userNames[i] = users.get(i).getUserName();
						}
						showPopup(findViewById(R.id.title_select_custom), 2);
					} else {
						showToast("没有下属用户");
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@OnClick(R.id.custom_type_tips)
	public void onClick() {
		TipsDialog tipsDialog = new TipsDialog(NewChanceTypeChartActivity.this, getString(R.string.NewChanceTypeChartActivity_tips), R.style.popup_dialog_style);
		tipsDialog.setTitle("提示");
		tipsDialog.show();
	}
}
