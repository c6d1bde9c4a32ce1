/*
 * Shows the promotion management screen in one of two modes chosen by the launching intent. The
 * normal mode shows four promotion lists as tabs in a ViewPager. The subordinate mode (extra
 * "isDown" equal to "1") hides the tabs and loads the current user's subordinates in the
 * background into a list. An optional Custom under "bean" makes the screen read-only for that
 * customer: the add button is hidden, the title toggle is disabled and the customer id narrows
 * searches. The title toggle opens a popup that either returns to own promotions or relaunches
 * this activity in subordinate mode, and the search popup's keyword goes through SearchTask to a
 * results screen.
 */
package com.zenmeza.cn.activity.sales;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.PublishWebViewActivity;
import com.zenmeza.cn.adapter.FragmentTabPagerAdapter;
import com.zenmeza.cn.adapter.UserCountAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.Promote;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.fragment.AltPromoteListFragment;
import com.zenmeza.cn.fragment.PromoteListFragment;
import com.zenmeza.cn.fragment.SalesListFragment;
import com.zenmeza.cn.fragment.SalesListFragment2;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 促销管理
 *
 */
public class SalesManagerActivity extends BaseActivity {
	
	private ImageView addButton;// 添加促销
	private ImageView helpButton;
	private RadioGroup tabGroup;// 标题栏， Tab切换组件
	private RadioButton salesTabRadio1;
	private RadioButton salesTabRadio2;
	private RadioButton salesTabRadio3;
	private RadioButton salesTabRadio4;
	private TextView errorText;
	private TextView titleText;
	private UserCountAdapter subordinateAdapter;// 下属适配器
	private ListView subordinateList;// 下属ListView
	private LinearLayout downHintLayout;// 错误提示布局
	private RelativeLayout downAllLayout;// “所有下属”布局
	private RelativeLayout downLayout;// 我下属布局
	private RelativeLayout titleBar;// 标题栏
	private CheckedTextView managerToggle;// 我下属促销Toggle
	private ViewPager viewPager;// 具体页Viewer
	private ImageView searchIcon;// 搜索图标
	private EditText searchInput;// 搜索文本框
	private Button searchButton;// 搜索按钮
	private View searchView;// 搜索视图
	private PopupWindow searchPopup;// 搜索浮动层
	private PopupWindow titlePopup;// 我的促销,我下属浮动层
	private View titlePopupView;// 浮动层视图
	private View mySalesItem;// 我促销item
	private View otherSalesItem;// 我的下属item
	private TextView downCountText;// 下属个数
	/**
	 * Order matters: index 0 to 3 here is the pager page index and matches radio buttons rb_sales1
	 * to rb_sales4 in both directions of the tab sync.
	 */
	private ArrayList<Fragment> tabFragments = new ArrayList<Fragment>();
	/**
	 * Shared by SearchTask and SubordinatesTask: each onPreExecute overwrites it and the matching
	 * result handler dismisses it, so two tasks running at once would leave only the latest dialog
	 * referenced.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Backing list handed to UserCountAdapter; showSubordinates refills it in place rather than
	 * replacing it.
	 */
	private List<User> subordinates = new ArrayList<User>();// 下属list
	/**
	 * Set only when opened with isDown "1" and cleared when "my promotions" is picked in the title
	 * popup; updateTitle reads it to decide whether to relabel the toggle.
	 */
	private boolean downMode = false;
	
	/**
	 * Non-null only when launched with a serialized Custom under "bean"; initViews, updateTitle
	 * and the search all branch on it.
	 */
	Custom custom;
	

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_sales_manager);
		initBackButton();
		
		// Must be read before initViews, which hides the add button and disables the toggle when a
		// customer is present.
		custom = (Custom) getIntent().getSerializableExtra("bean");
		
		initViews();
		// Runs after initViews because the listeners attach to views and to titlePopup that
		// initViews creates.
		bindListeners();
	}
	
	private void initViews() {
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		addButton = (ImageView) findViewById(R.id.btn_sales_add);
		helpButton = (ImageView) findViewById(R.id.title_help);
		// 若果是客户中的促销，则无此按钮，只能查看
		if (custom != null) {
			addButton.setVisibility(View.GONE);
		}
		tabGroup = (RadioGroup) findViewById(R.id.rg_sales);
		salesTabRadio1 = (RadioButton) findViewById(R.id.rb_sales1);
		salesTabRadio2 = (RadioButton) findViewById(R.id.rb_sales2);
		salesTabRadio3 = (RadioButton) findViewById(R.id.rb_sales3);
		salesTabRadio4 = (RadioButton) findViewById(R.id.rb_sales4);
		managerToggle = (CheckedTextView) findViewById(R.id.ct_sales_manager);
		titleText = (TextView) findViewById(R.id.title);
		viewPager = (ViewPager) findViewById(R.id.vp_sales_manager);
		searchIcon = (ImageView) findViewById(R.id.iv_search);
		if (custom != null) {
			// An empty BitmapDrawable replaces the arrow, so in customer mode the toggle shows no
			// indicator and cannot be clicked to open the title popup.
			managerToggle.setCheckMarkDrawable(new BitmapDrawable());
			managerToggle.setEnabled(false);
			managerToggle.setClickable(false);
			managerToggle.setFocusable(false);
		} else {
			managerToggle.setCheckMarkDrawable(R.drawable.ic_angle_down);
			managerToggle.setEnabled(true);
			managerToggle.setClickable(true);
			managerToggle.setFocusable(true);
		}
		downLayout = (RelativeLayout) findViewById(R.id.rl_sales_down);
		downAllLayout = (RelativeLayout) findViewById(R.id.rl_sales_downall);
		downHintLayout = (LinearLayout) findViewById(R.id.ll_sales_down_hint);
		errorText = (TextView) findViewById(R.id.tv_sales_error);
		downCountText = (TextView) findViewById(R.id.tv_sales_downcount);
		subordinateList = (ListView) findViewById(R.id.lv_sales_xiashu);
		// The title popup and its two items are inflated once here; showTitlePopup only re-binds
		// their click listeners each time it opens.
		titlePopupView = LayoutInflater.from(this).inflate(R.layout.sales_manager_title_pop, null);
		titlePopup = new PopupWindow(titlePopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mySalesItem = titlePopupView.findViewById(R.id.ll_mysales_title);
		otherSalesItem = titlePopupView.findViewById(R.id.ll_othersales_title);
		// The search layout is inflated once and reused; showSearchPopup wraps this same view in a
		// new PopupWindow on every open, so typed text survives between opens until a successful
		// search clears it.
		searchView = getLayoutInflater().inflate(R.layout.widget_business_search, null);
		searchInput = (EditText) searchView.findViewById(R.id.business_search_input);
		searchButton = (Button) searchView.findViewById(R.id.business_search);
		searchInput.setHint("按客户名称搜索");
		// Subordinate mode hides every normal-mode control and shows the subordinate layout under
		// a fixed title; the tabs are still built by initTabs below, just not visible.
		if ("1".equals(getIntent().getStringExtra("isDown"))) {
			downMode = true;
			searchIcon.setVisibility(View.INVISIBLE);
			addButton.setVisibility(View.INVISIBLE);
			tabGroup.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			downLayout.setVisibility(View.VISIBLE);
			managerToggle.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			titleText.setText("我下属促销");
			helpButton.setVisibility(View.GONE);
			// When the network check fails, no request is sent and the same empty state used for
			// "no subordinates" is shown, but with the network error text.
			if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
				SubordinatesTask subordinatesTask = new SubordinatesTask();
				// The logged-in user's id becomes query[0] for queryUserSummary.
				subordinatesTask.execute(new String[] { UserCache.getUser(this).getUserId() });
			} else {
				downCountText.setText("我的下属列表(0)");
				subordinateList.setVisibility(View.GONE);
				errorText.setText(R.string.net_error);
				downHintLayout.setVisibility(View.VISIBLE);
			}
		}
		initTabs();
	}
	
	private void initTabs() {
		// Creation order fixes the tab index: SalesListFragment2 is page 0 and SalesListFragment
		// is page 3.
		SalesListFragment2 fragment1 = new SalesListFragment2();
		PromoteListFragment fragment2 = new PromoteListFragment();
		AltPromoteListFragment fragment3 = new AltPromoteListFragment();
		SalesListFragment fragment4 = new SalesListFragment();
		tabFragments.add(fragment1);
		tabFragments.add(fragment2);
		tabFragments.add(fragment3);
		tabFragments.add(fragment4);
		viewPager.setAdapter(new FragmentTabPagerAdapter(getSupportFragmentManager(), tabFragments));
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setOffscreenPageLimit(0);
		// Page 0 is selected first; the matching radio state is expected to come from the layout.
		viewPager.setCurrentItem(0);
	}
	
	private void bindListeners() {
		addButton.setOnClickListener(this);
		managerToggle.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
		downAllLayout.setOnClickListener(this);
		helpButton.setOnClickListener(this);
		// Radio to pager direction of the tab sync; PageChangeListener handles pager to radio.
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_sales1:
					viewPager.setCurrentItem(0);
					break;
				case R.id.rb_sales2:
					viewPager.setCurrentItem(1);
					break;
				case R.id.rb_sales3:
					viewPager.setCurrentItem(2);
					break;
				case R.id.rb_sales4:
					viewPager.setCurrentItem(3);
					break;
				}
			}
		});
		// Runs however the popup closes, by item click or by touch outside, so the arrow always
		// returns to pointing down after the toggle flips it up.
		titlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				managerToggle.setCheckMarkDrawable(R.drawable.ic_angle_down);
			}
		});
		subordinateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User user = (User) parent.getItemAtPosition(position); // 获取下属
				// Stores 1 under SALES_XS_CHECK_KEY before opening the chosen subordinate's
				// promotions.
				AppPrefs.saveLongValue(SalesManagerActivity.this, AppConstants.SALES_XS_CHECK_KEY, 1);
				Intent intent = new Intent();
				intent.setClass(SalesManagerActivity.this, SalesDownManagerActivity.class);
				intent.putExtra("result_name", "下属促销");
				intent.putExtra("user", user);
				startActivity(intent);
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so a keyword of only spaces is rejected with the prompt toast
				// instead of being sent.
				String keyword = searchInput.getText().toString().trim();
				if (!StringUtil.isEmpty((Object) keyword)) {
					SearchTask searchTask = new SearchTask();
					// Parameters go in the order requestSearch reads them: user id, customer id
					// (empty string when not in customer mode), keyword.
					searchTask.execute(new String[] { UserCache.getUser(SalesManagerActivity.this).getUserId(), custom == null ? "" : custom.getCustId(), keyword });
				} else {
					ToastUtil.showToast(SalesManagerActivity.this, "请输入搜索条件");
				}
			}
		});
	}
	
	/**
	 * 搜索结果
	 *
	 */
	private class SearchTask extends AsyncTask<String, Integer, String> {
		/**
		 * doInBackground hands the three strings to requestSearch off the UI thread, and
		 * onPostExecute passes the raw response to handleSearchResult on the UI thread.
		 */
		@Override
		protected String doInBackground(String... query) {
			return requestSearch(query);
		}
		
		@Override
		protected void onPostExecute(String result) {
			handleSearchResult(result);
		}
		
		protected String requestSearch(String... query) {
			String resultStr = ApiRequests.searchCustomerKeyword(query[0], // 用户id
					query[1], // 客户id
					query[2]);// 搜索条件
			return resultStr;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = DialogManager.getInstance().showDialog(SalesManagerActivity.this);
		}
		
		@SuppressWarnings("unchecked")
		protected void handleSearchResult(String resultStr) {
			if (loadingDialog != null)
				loadingDialog.dismiss();
			// Only a response that SessionManager accepts is parsed as a JSON array of Promote;
			// otherwise the handler does nothing more after dismissing the dialog.
			if (SessionManager.getInstance().handleResponseCode(SalesManagerActivity.this, resultStr)) {
				Gson gson = new Gson();
				List<Promote> resultList = gson.fromJson(resultStr, new TypeToken<List<Promote>>() {
				}.getType());
				// A null or empty list only shows a toast and keeps the popup open; a non-empty
				// list is passed as a Serializable extra under "resultList", the key the results
				// screen reads.
				if (resultList != null && resultList.size() > 0) {
					Intent intent = new Intent(SalesManagerActivity.this, SalesSearchRsaultActivity.class);
					Bundle data = new Bundle();
					data.putSerializable("resultList", (Serializable) (resultList));
					intent.putExtras(data);
					// searchPopup is non-null here because the search button lives in searchView,
					// which is only on screen after showSearchPopup has assigned the popup.
					searchPopup.dismiss();
					searchInput.setText("");
					startActivity(intent);
				} else {
					ToastUtil.showToast(SalesManagerActivity.this, "没有符合搜索条件的内容");
				}
			}
		}
	}

	
	@Override
	public void onClick(View v) {
		// BaseActivity handles the click first; then the view id picks the action.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_help:
			PublishWebViewActivity.start(context, "促销管理", getResources().getString(R.string.help_cuxiao));
			break;
		case R.id.iv_search:
			showSearchPopup();
			break;
		case R.id.btn_sales_add:// 添加促销
			// Stores 1 under SALES_NOT_CHECK_KEY before opening the apply screen; in normal mode
			// custom is null and is passed on as such.
			AppPrefs.saveLongValue(this, AppConstants.SALES_NOT_CHECK_KEY, 1);
			Intent intent = new Intent(this, PromotionApplyActivity.class);
			intent.putExtra("customBean", custom);
			startActivity(intent);
			break;
		case R.id.btn_sales_check:// 促销审批
			startActivity(new Intent(this, SalesApprovalActivity.class));
			break;
		case R.id.rl_sales_downall:
			Intent intent2 = new Intent();
			intent2.setClass(SalesManagerActivity.this, SalesDownAllManagerActivity.class);
			intent2.putExtra("result_name", "下属促销");
			intent2.putExtra("title", "所有下属促销");
			startActivity(intent2);
			break;
		case R.id.ct_sales_manager: // 我的促销和 我下属促销切换
			// The arrow flips up while the popup is open; the dismiss listener flips it back.
			managerToggle.setCheckMarkDrawable(R.drawable.ic_angle_up);
			showTitlePopup();
			break;
		}
	}
	
	/**
	 * Customer mode takes precedence over own-promotion mode; in subordinate mode the toggle is
	 * hidden and its label is left unchanged.
	 */
	public void updateTitle(String userName) {
		if (custom != null) {
			managerToggle.setText("客户促销");
		} else if (!downMode) {
			managerToggle.setText("我的促销");
		}
	}
	
	/**
	 * 显示切换视图(我的促销还是 我下属促销\所有下属促销)
	 */
	private void showTitlePopup() {
		titlePopup.setBackgroundDrawable(new ColorDrawable(0));
		titlePopup.setFocusable(true);
		// Drops below the toggle, shifted 30 pixels to the left.
		titlePopup.showAsDropDown(managerToggle, -30, 0);
		titlePopup.setAnimationStyle(R.style.PopupAnimation);
		titlePopup.setOutsideTouchable(false);
		// These listeners are replaced each time the popup opens, which is harmless because they
		// read only activity fields.
		mySalesItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches back in place: restores the normal-mode controls and hides the
				// subordinate layout, but leaves the title text and the toggle's visibility as
				// they are.
				downMode = false;
				searchIcon.setVisibility(View.VISIBLE);
				addButton.setVisibility(View.VISIBLE);
				
				tabGroup.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.VISIBLE);
				
				downLayout.setVisibility(View.GONE);
				
				titlePopup.dismiss();
			}
		});
		otherSalesItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Subordinate mode is reached by starting a fresh instance with isDown "1", so the
				// subordinate list loads in that instance's initViews while this one stays on the
				// back stack.
				Intent intent = new Intent(SalesManagerActivity.this, SalesManagerActivity.class);
				intent.putExtra("isDown", "1");
				startActivity(intent);
				titlePopup.dismiss();
			}
		});
	}
	/**
	 * 显示搜索提问框
	 */
	private void showSearchPopup() {
		// A new PopupWindow is built on each open around the shared searchView, and the field
		// always refers to the latest one, which is the one handleSearchResult dismisses.
		searchPopup = new PopupWindow(searchView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		searchPopup.setFocusable(true);
		searchPopup.setBackgroundDrawable(new BitmapDrawable());
		searchPopup.setAnimationStyle(R.style.SearchAnimationPopupview);
		searchPopup.showAsDropDown(titleBar, 10, 0);
	}
	/**
	 * 下属
	 *
	 */
	private class SubordinatesTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... query) {
			// Sends the user id to queryUserSummary off the UI thread; the response string is
			// handled in handleSubordinates on the UI thread.
			return requestSubordinates(query);
		}
		
		@Override
		protected void onPostExecute(String result) {
			handleSubordinates(result);
		}
		
		protected String requestSubordinates(String... query) {
			String resultStr = ApiRequests.queryUserSummary(query[0]);
			return resultStr;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = DialogManager.getInstance().showDialog(SalesManagerActivity.this);
		}
		
		@SuppressWarnings("unchecked")
		protected void handleSubordinates(String resultStr) {
			if (loadingDialog != null)
				loadingDialog.dismiss();
			List<User> userList = null;
			// When the response is not accepted, userList stays null, so showSubordinates falls
			// into its empty state rather than leaving the dialog with no feedback.
			if (SessionManager.getInstance().handleResponseCode(SalesManagerActivity.this, resultStr)) {
				subordinates.clear();
				Gson gson = new Gson();
				userList = gson.fromJson(resultStr, new TypeToken<List<User>>() {
				}.getType());
			}
			showSubordinates(userList);
		}
	}
	
	private void showSubordinates(List<User> userList) {
		// A non-empty list refills the shared list and builds a fresh adapter, and the header
		// count comes from that adapter; for example 4 users show "我的下属列表(4)".
		if (userList != null && userList.size() > 0) {
			subordinates.clear();
			subordinates.addAll(userList);
			subordinateAdapter = new UserCountAdapter(this, subordinates);
			subordinateAdapter.setSelectedIndex(3);
			subordinateList.setAdapter(subordinateAdapter);
			downCountText.setText("我的下属列表(" + subordinateAdapter.getCount() + ")");
		} else {
			// The empty state hides the list and shows the hint layout with the "no subordinates"
			// text.
			downCountText.setText("我的下属列表(0)");
			subordinateList.setVisibility(View.GONE);
			errorText.setText(R.string.user_no_have_xiashu);
			downHintLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			// performClick on a radio button checks it, which fires onCheckedChanged and calls
			// setCurrentItem with the page that is already current, so the sync does not loop back
			// here.
			if (arg0 == 0) {
				salesTabRadio1.performClick();
			} else if (arg0 == 1) {
				salesTabRadio2.performClick();
			} else if (arg0 == 2 ) {
				salesTabRadio3.performClick();
			} else if (arg0 == 3 ) {
				salesTabRadio4.performClick();
			}
		}
	}
	
	/**
	 * Returns null unless the activity was launched with a Custom under "bean".
	 */
	public Custom getCustom() {
		return custom;
	}
}
