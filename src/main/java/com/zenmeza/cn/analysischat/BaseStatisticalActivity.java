/*
 * Base screen for statistics charts, with a filter bar of time, person, include-subordinates and
 * include-follower selectors. Each selector updates a field and calls queryData, which subclasses
 * override to fetch and draw. onCreate must set the layout before ButterKnife.bind, because the
 * bound text views are written right after. The filter state lives in fields shared by every
 * handler, so each query sends the full current selection. The person list starts with only the
 * current user and is extended by SubordinateLoadTask the first time the person selector is
 * tapped.
 */
package com.zenmeza.cn.analysischat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.timehandler.picker.HalfYearPickerPopup;
import com.zenmeza.cn.timehandler.picker.QuarterMonthPickerPopup;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础统计图界面
 */
public abstract class BaseStatisticalActivity extends BaseActivity {
	@Bind(R.id.select_time_tv)
	TextView selectTimeTv;
	@Bind(R.id.select_custom_tv)
	TextView selectCustomTv;
	@Bind(R.id.select_has_tv)
	TextView selectHasTv;
	@Bind(R.id.contain_follow_tv)
	TextView selectFollowTv;
	/**
	 * Rebuilt on every showPopup call; the item handlers dismiss whichever instance is current.
	 */
	protected PopupWindow popupWindow;
	protected String selectedUserId;
	protected ArrayAdapter adapter;
	protected String startDate;
	protected String endDate;
	/**
	 * Starts at 0 and is changed only by the half-year and history pickers, from their parsed
	 * period value.
	 */
	protected int timeType;
	private String[] timeOptions = { "今天", "昨日", "本周", "本月", "上月", "历史" };
	private String[] yesNoOptions = { "是", "否" };
	/**
	 * Index i here matches userNames[i], which the person popup relies on to turn a tapped name
	 * into a user id.
	 */
	private List<User> users = new ArrayList<User>();
	private String[] userNames;
	/**
	 * 1 means include subordinates and 0 means exclude them; the default matches the label set in
	 * onCreate.
	 */
	protected int includeSubordinate = 1;
	protected int includeFollower = 0;
	protected int dateRange = DateRangeType.THIS_MONTH;
	protected String userName;
	protected String placeholder = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		initBackButton();
		ButterKnife.bind(this);
		initTitle();
		setupViews();
		// Puts the current user at index 0, so the person list offers the user itself ahead of any
		// loaded subordinates.
		users.add(currentUser);

		selectedUserId = currentUser.getUserId();
		userName = currentUser.getUserName();

		// startDate and endDate take the two values returned here, and only startDate is passed to
		// queryData in this class.
		int[] dateParts = DateUtils.getCurrentYearMonth();
		startDate = String.valueOf(dateParts[0]);
		endDate = String.valueOf(dateParts[1]);

		selectCustomTv.setText(userName);
		selectHasTv.setText("包含下属");
		selectTimeTv.setText(getDefaultTime());

		// The first query sends getStatType() in the statType slot, while the selection handlers
		// below send dateRange there.
		queryData(selectedUserId, "" + getStatType(), "" + includeSubordinate, startDate, "" + timeType, "" + includeFollower);
	}


	public abstract int getLayoutId();

	public void setupViews() {
	}

	/**
	 * 是否用年份选择器代替时间选项列表 - 子类可以重写以启用此功能
	 */
	protected boolean supportsTimeSelection() {
		return false;
	}

	/**
	 * 是否改用半年选择器 - 子类可以重写以启用此功能
	 */
	protected boolean supportsCustomRange() {
		return false;
	}

	/**
	 * 获取统计类型 - 子类必须实现
	 */
	public abstract int getStatType();

	/**
	 * 获取默认时间显示 - 子类必须实现
	 */
	public abstract String getDefaultTime();

	/**
	 * 查询数据 - 子类可以重写以提供自定义查询逻辑
	 */
	public void queryData(String userId, String statType, String includeSub, String startDate, String timeType, String includeFollow) {
		// 子类可以重写此方法以提供自定义查询逻辑
		// 默认无操作，子类可以选择重写
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the bound view fields after the base teardown.
		ButterKnife.unbind(this);
	}

	private void initTitle() {
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		setTitleText(TextUtils.isEmpty(title) ? "" : title);
	}

	@Override
	@OnClick({ R.id.layout_select_time, R.id.layout_select_user, R.id.layout_select_has, R.id.layout_contain_follow })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.layout_select_time:
				// Subclasses that opt in get a year picker or a half-year picker instead of the
				// preset list. These paths set startDate, and the half-year path also sets
				// timeType, but both leave dateRange as it is.
				if (supportsTimeSelection()) {
					if (supportsCustomRange()) {
						// 使用HalfYearPickerPopup选择时间段
						HalfYearPickerPopup.create(context).open(new HalfYearPickerPopup.HalfYearListener() {
							@Override
							public void onPeriodSelected(String year, String yearType, String periodLabel) {
								startDate = year;
								// parseIntSafe turns the picker's period code into the int
								// timeType, which is later sent as a string.
								timeType = StringUtil.parseIntSafe(yearType);
								selectTimeTv.setText(periodLabel);
								queryData(selectedUserId, "" + dateRange, "" + includeSubordinate, startDate, "" + timeType, "" + includeFollower);
							}
						});
					} else {
						// 使用DateTimePickerPopup进行简单的年份选择
						DateTimePickerPopup.create(context).open("yyyy", new DateTimePickerPopup.DateTimeListener() {
							@Override
							public void onDateTimeSelected(String year, String month, String day, String dateTime) {
								startDate = year;
								selectTimeTv.setText(dateTime);
								queryData(selectedUserId, "" + dateRange, "" + includeSubordinate, startDate, "" + timeType, "" + includeFollower);
							}
						});
					}
				} else {
					// Each entry sets dateRange when chosen, so closing the popup without a
					// choice keeps the range shown.
					showPopup(1);
				}
				break;
			case R.id.layout_select_user:
				// users always holds at least the current user, so the null userNames is what
				// triggers the one-time subordinate load. After a failed load it stays null and
				// the next tap retries.
				if (users == null || users.size() == 0 || userNames == null) {
					new SubordinateLoadTask().execute();
				} else {
					showPopup(2);
				}
				break;
			case R.id.layout_select_has:
				showPopup(3);
				break;
			case R.id.layout_contain_follow:
				showPopup(4);
				break;
			default:
				break;
		}
	}

	private void showPopup(final int type) {
		View view = View.inflate(context, R.layout.chart_popup_layout, null);
		popupWindow = new PopupWindow(view);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setWidth(displayWidth);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		// Height scales with the screen: with displayHeight 1920 it is 1920 / 3 + 85 = 725 pixels.
		popupWindow.setHeight(displayHeight / 3 + 85);
		ListView listView = (ListView) view.findViewById(R.id.pop_list);
		listView.setSelected(true);
		listView.setSelector(R.drawable.list_item_bg);
		popupWindow.setFocusable(true);
		listView.setDividerHeight(1);
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			// Anchored below the whole filter bar. The list fills in when its adapter is set just
			// after.
			popupWindow.showAsDropDown(findViewById(R.id.select_layout));
		}
		switch (type) {
			case 1:
				// 时间选择
				adapter = new ArrayAdapter(this, R.layout.item_select_pop, timeOptions);
				break;
			case 2:
				// 人员选择
				adapter = new ArrayAdapter(this, R.layout.item_select_pop, userNames);
				break;
			case 3:
				// 是否包含下属
				adapter = new ArrayAdapter(this, R.layout.item_select_pop, yesNoOptions);
				break;
			case 4:
				// 是否含跟进人
				adapter = new ArrayAdapter(this, R.layout.item_select_pop, yesNoOptions);
				break;
			default:
				break;
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (type) {
					case 1: {
						// 时间选项
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						// Each option is matched by both index and label. A reordered or renamed
						// timeOptions entry therefore sets no range, and the label and query below
						// reuse the previous dateRange.
						if (position == 0 && "今天".equals(timeOptions[position])) {
							dateRange = DateRangeType.TODAY;
						} else if (position == 1 && "昨日".equals(timeOptions[position])) {
							dateRange = DateRangeType.YESTERDAY;
						} else if (position == 2 && "本周".equals(timeOptions[position])) {
							dateRange = DateRangeType.THIS_WEEK;
						} else if (position == 3 && "本月".equals(timeOptions[position])) {
							dateRange = DateRangeType.THIS_MONTH;
						} else if (position == 4 && "上月".equals(timeOptions[position])) {
							dateRange = DateRangeType.LAST_MONTH;
						} else if (position == 5 && "历史".equals(timeOptions[position])) {
							// 显示历史时间选择器
							QuarterMonthPickerPopup.create(context).open(new QuarterMonthPickerPopup.QuarterMonthListener() {
								@Override
								public void onPeriodSelected(String year, String month, String periodLabel) {
									dateRange = DateRangeType.HISTORY;
									startDate = year;
									// The month goes through parseIntSafe into timeType, replacing
									// any code left from an earlier half-year pick.
									timeType = StringUtil.parseIntSafe(month);
									selectTimeTv.setText(periodLabel);
									queryData(selectedUserId, "" + dateRange, "" + includeSubordinate, startDate, "" + timeType, "" + includeFollower);
								}
							});
							// Leaves the case early: dateRange, the label and the query wait for the
							// picker callback.
							break;
						}
						selectTimeTv.setText(timeOptions[position]);
						queryData(selectedUserId, "" + dateRange, "" + includeSubordinate, startDate, "" + timeType, "" + includeFollower);
					}
					break;
					case 2: {
						// 人员
						selectCustomTv.setText(userNames[position]);
						if(users != null && users.size() > 0){
							selectedUserId = users.get(position).getUserId();
						}
						// 在调用queryData之前关闭popupWindow
						if(popupWindow != null && popupWindow.isShowing()){
							popupWindow.dismiss();
						}
						queryData(selectedUserId, "" + dateRange, "" + includeSubordinate, startDate, "" + timeType, "" + includeFollower);
					}

					break;
					case 3: {
						// 是否包含下属
						if (position == 0 && "是".equals(yesNoOptions[position])) {
							includeSubordinate = 1;
							selectHasTv.setText("包含下属");
						} else if (position == 1 && "否".equals(yesNoOptions[position])) {
							includeSubordinate = 0;
							selectHasTv.setText("不含下属");
						}
						// 在调用queryData之前关闭popupWindow
						if(popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						queryData(selectedUserId, "" + dateRange, "" + includeSubordinate, startDate, "" + timeType, "" + includeFollower);
					}
					break;
					case 4: {
						// 是否含跟进人
						if (position == 0 && "是".equals(yesNoOptions[position])) {
							includeFollower = 1;
							selectFollowTv.setText("包含跟进人");
						} else if (position == 1 && "否".equals(yesNoOptions[position])) {
							includeFollower = 0;
							selectFollowTv.setText("不含跟进人");
						}
						// 在调用queryData之前关闭popupWindow
						if(popupWindow != null && popupWindow.isShowing()){
							popupWindow.dismiss();
						}
						queryData(selectedUserId, "" + dateRange, "" + includeSubordinate, startDate, "" + timeType, "" + includeFollower);
					}
					break;
					default:
						break;
				}
			}
		});
	}

	private class SubordinateLoadTask extends AsyncTask<Void,Void,String>{
		LoadingDialog loadingDialog;
		@Override
		protected String doInBackground(Void... params) {
			return fetchData(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		protected String fetchData(Void...params){
			String result = null;
			try {
				// Requests the subordinate list for the userId field. An exception leaves result
				// null, which showResult hands to handleResponseCode.
				result = ApiRequests.fetchCustomerSortedByName(ApiUrls.userChildUserList, userId,"","");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			// Kept in a field so showResult can dismiss it before checking the outcome.
			loadingDialog = DialogManager.getInstance().showDialog(context);
			super.onPreExecute();
		}

		protected void showResult(String result){
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			if(SessionManager.getInstance().handleResponseCode(context,result)) {
				try {
					// Subordinates are appended after the current user. userNames is then rebuilt
					// over the whole list so both arrays stay index-aligned.
					users.addAll(JsonParser.getInstance().parseUsers(result));
					if(users != null && users.size() > 0){
						userNames = new String[users.size()];
						for(int i = 0;i < users.size();i++){
							userNames[i] = users.get(i).getUserName();
						}
						// Opens the person popup directly, so the first tap on the selector both
						// loads and shows the list.
						showPopup(2);
					}else {
						showToast("没有下属用户");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
