/*
 * Shows receivables in one of two modes chosen by the "isDown" intent extra. In the normal mode,
 * two tab fragments (plan and record) sit in a ViewPager that is kept in step with a RadioGroup,
 * and popups offer a title menu, a date search and an "add" menu. In subordinate mode, the tabs
 * and pager are hidden, and an AsyncTask fetches the current user's subordinates as JSON, which
 * Gson turns into a User list for a ListView. The tab listener writes huikuanType and the search
 * button reads it to pick the search screen. onCreate must read the "bean" extra before initViews
 * and build the views before initListeners, because each step uses what the previous one set.
 */
package com.zenmeza.cn.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.PublishWebViewActivity;
import com.zenmeza.cn.activity.sales.SalesApprovalActivity;
import com.zenmeza.cn.adapter.FragmentTabPagerAdapter;
import com.zenmeza.cn.adapter.UserListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.fragment.HuikuanPlanFragment2;
import com.zenmeza.cn.fragment.HuikuanRecordFragment2;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class HuikuanManagerActivity extends BaseActivity {

	private View titlePopupView;
	private PopupWindow titlePopup;
	private ImageView addButton;
	private ImageView helpButton;
	private CheckedTextView titleText;
	private RelativeLayout downAllLayout;
	private RelativeLayout titleBar;
	/**
	 * Selected tab as a string: "0" for the plan tab, "1" for the record tab; the search confirm
	 * handler reads it to choose between the plan and record search activities.
	 */
	String huikuanType = "0";
	private ViewPager contentPager;
	private ArrayList<Fragment> tabFragments = new ArrayList<Fragment>();
	private RadioGroup huikuanTabGroup;
	private ImageView searchButton;
	private RadioButton planTabButton;
	private RadioButton recordTabButton;
	private PopupWindow searchPopup;
	private View searchView;
	private EditText searchInput;
	private Button searchConfirmButton;
	LinearLayout addPlanLayout;
	LinearLayout addRecordLayout;
	private PopupWindow addPopup;
	private View addPopupView;
	
	private LoadingDialog loadingDialog;
	private List<User> subordinates = new ArrayList<User>();
	
	private RelativeLayout downLayout;
	private TextView downCountText;
	private ListView subordinateList;
	private LinearLayout downHintLayout;
	private TextView errorText;

	private UserListAdapter subordinateAdapter;
	private View otherSalesTitleView;
	/**
	 * Optional customer passed as the "bean" extra; when it is non-null the title's dropdown arrow
	 * is removed and the title cannot be clicked.
	 */
	Custom customBean;

	private String custom_id = null;
	private boolean isDownMode = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huikuan_manager);
		initBackButton();
		// Must run before initViews, which branches on customBean to enable or disable the title
		// dropdown.
		customBean  = (Custom)getIntent().getSerializableExtra("bean");
		initViews();
		initListeners();
	}

	private void initViews() {
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		addButton = (ImageView) findViewById(R.id.btn_sales_add);
		helpButton = (ImageView) findViewById(R.id.title_help);
		huikuanTabGroup = (RadioGroup) findViewById(R.id.rg_huikuan);
		planTabButton = (RadioButton) findViewById(R.id.rb_huikuan1);
		recordTabButton = (RadioButton) findViewById(R.id.rb_huikuan2);
		titleText = (CheckedTextView) findViewById(R.id.title);
		contentPager = (ViewPager) findViewById(R.id.vp_sales_manager);
		searchButton = (ImageView) findViewById(R.id.iv_search);
		// An empty BitmapDrawable replaces the arrow icon, so the title shows no dropdown hint
		// while it is disabled.
		if (customBean != null) {
			titleText.setCheckMarkDrawable(new BitmapDrawable());
			titleText.setEnabled(false);
			titleText.setClickable(false);
			titleText.setFocusable(false);
		} else {
			titleText.setCheckMarkDrawable(R.drawable.ic_angle_down);
			titleText.setEnabled(true);
			titleText.setClickable(true);
			titleText.setFocusable(true);
		}
		// 下属回款列表
		downLayout = (RelativeLayout) findViewById(R.id.rl_sales_down);
		downAllLayout = (RelativeLayout) findViewById(R.id.rl_sales_downall);
		downHintLayout = (LinearLayout) findViewById(R.id.ll_sales_down_hint);
		errorText = (TextView) findViewById(R.id.tv_sales_error);
		
		downCountText = (TextView) findViewById(R.id.tv_sales_downcount);
		subordinateList = (ListView) findViewById(R.id.lv_sales_xiashu);
		
		titlePopupView = LayoutInflater.from(this).inflate(R.layout.huikuan_manager_title_pop, null);
		titlePopup = new PopupWindow(titlePopupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		otherSalesTitleView = titlePopupView.findViewById(R.id.ll_othersales_title);
		addPopupView = LayoutInflater.from(this).inflate(R.layout.popup_window_huikuan, null);
		addPlanLayout = (LinearLayout) addPopupView.findViewById(R.id.huikuan_add_plan);
		addRecordLayout = (LinearLayout) addPopupView.findViewById(R.id.huikuan_add_record);
		addPopup = new PopupWindow(addPopupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		searchView = getLayoutInflater().inflate(R.layout.widget_huikuan_search, null);
		searchInput = (EditText) searchView.findViewById(R.id.business_search_input);
		searchConfirmButton = (Button) searchView.findViewById(R.id.business_search);
		searchInput.setHint("按回款时间搜索");
		// Subordinate mode is entered only when the extra equals "1"; showTitlePopup launches this
		// same activity with that value.
		if ("1".equals(getIntent().getStringExtra("isDown"))) {
			isDownMode = true;
			searchButton.setVisibility(View.INVISIBLE);
			addButton.setVisibility(View.INVISIBLE);
			huikuanTabGroup.setVisibility(View.GONE);
			contentPager.setVisibility(View.GONE);
			downLayout.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.VISIBLE);
			titleText.setText("我的下属回款");
			// Clears the check-mark drawable so the fixed subordinate title shows no arrow, unlike
			// the arrow set a few lines above.
			titleText.setCheckMarkDrawable(null);
			// With no network the task is not started; the screen shows a count of zero and the
			// network error hint in place of the list.
			if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
				new SubordinateLoadTask().execute(UserCache.getUser(this).getUserId());
			} else {
				downCountText.setText("我的下属列表(0)");
				subordinateList.setVisibility(View.GONE);
				errorText.setText(R.string.net_error);
				downHintLayout.setVisibility(View.VISIBLE);
			}
		} else {
			helpButton.setVisibility(View.VISIBLE);
		}
		// Runs in both modes, so the pager and its two fragments are built even when subordinate
		// mode has hidden the pager.
		initViewPager();
	}

	private void initViewPager() {
		HuikuanPlanFragment2 mHuiPlanFragment = new HuikuanPlanFragment2();
		HuikuanRecordFragment2 mHuiRecordFragment = new HuikuanRecordFragment2();
		tabFragments.add(mHuiPlanFragment);
		tabFragments.add(mHuiRecordFragment);
		FragmentTabPagerAdapter mTabPagerAdapter = new FragmentTabPagerAdapter(getSupportFragmentManager(),tabFragments);
		contentPager.setAdapter(mTabPagerAdapter);
		contentPager.setOnPageChangeListener(new TabPageChangeListener());
		// ViewPager treats limits below 1 as 1, so one neighbouring page is still kept alive.
		contentPager.setOffscreenPageLimit(0);
		contentPager.setCurrentItem(0);
	}

	
	private void initListeners() {
		addButton.setOnClickListener(this);
		titleText.setOnClickListener(this);
		findViewById(R.id.title_help).setOnClickListener(this);
		searchButton.setOnClickListener(this);
		downAllLayout.setOnClickListener(this);//下属回款全部
		// Tab changes drive the pager, and TabPageChangeListener drives the tabs back; the loop
		// stops because checking an already checked RadioButton or selecting the current page
		// raises no new callback.
		huikuanTabGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				switch (arg1) {
				case R.id.rb_huikuan1:
					huikuanType = "0";
					contentPager.setCurrentItem(0);
					break;
				case R.id.rb_huikuan2:
					huikuanType = "1";
					contentPager.setCurrentItem(1);
					break;
				}
			}
		});
		// Restores the down arrow however the title popup closes; onClick switches it to the up
		// arrow before showing.
		titlePopup.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				titleText.setCheckMarkDrawable(R.drawable.ic_angle_down);
			}
		});
		subordinateList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User s = (User) parent.getItemAtPosition(position);
				// Stores the value 1 under the subordinate-check key before opening the chosen
				// subordinate's receivables, passed as the "user" extra.
				AppPrefs.saveLongValue(HuikuanManagerActivity.this, AppConstants.SALES_XS_CHECK_KEY, 1);
				Intent i = new Intent();
				i.setClass(HuikuanManagerActivity.this, HuikuanDownManagerActivity.class);
				i.putExtra("result_name", "下属回款");
				i.putExtra("user", s);
				startActivity(i);
			}
		});
		searchConfirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed keyword is tested as a full date, then year-month, then year, and
				// sent as datetype "3", "2" or "1". For example, with the record tab selected a
				// keyword that DeviceUtils.isYearMonth accepts opens HuikuanMRecordSearchActivity
				// with datetype "2". An empty keyword, or one that matches no format, only shows
				// the format hint toast.
				String keyword = searchInput.getText().toString().trim();
				if (!StringUtil.isEmpty((Object) keyword)) {
					Intent mIntent = new Intent();
					if(huikuanType.equals("0")){
						mIntent.setClass(HuikuanManagerActivity.this, HuikuanMPlanSearchActivity.class);	
					}else{
						mIntent.setClass(HuikuanManagerActivity.this, HuikuanMRecordSearchActivity.class);
					}
					mIntent.putExtra("huikuanback", "我的回款");
					mIntent.putExtra("datevalue", keyword);
					mIntent.putExtra("huikuantype", "manager");
					if(DeviceUtils.isFullDate(keyword)){
						mIntent.putExtra("datetype", "3");
						startActivity(mIntent);
					}else if(DeviceUtils.isYearMonth(keyword)) {
						mIntent.putExtra("datetype", "2");
						startActivity(mIntent);
					}else if(DeviceUtils.isYear(keyword)){
						mIntent.putExtra("datetype", "1");
						startActivity(mIntent);
					}else{
						ToastUtil.showToast(HuikuanManagerActivity.this, "请输入回款日期条件\n1、按年搜索如2015\n2、按月搜索如2015-08\n3、按日搜索如2015-08-01");
					}
				} else {
					ToastUtil.showToast(HuikuanManagerActivity.this, "请输入回款日期条件\n1、按年搜索如2015\n2、按月搜索如2015-08\n3、按日搜索如2015-08-01");
				}
			}
		});
		addPlanLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 10 is matched in onActivityResult to switch to the plan tab once a
				// plan has been added.
				AppPrefs.saveLongValue(HuikuanManagerActivity.this, AppConstants.SALES_NOT_CHECK_KEY, 1);
				Intent mIntent = new Intent(HuikuanManagerActivity.this, AddHuikuanMPlanActivity.class);
				startActivityForResult(mIntent, 10);
				addPopup.dismiss();
			}
		});
		addRecordLayout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 11 is matched in onActivityResult to switch to the record tab once
				// a record has been added.
				AppPrefs.saveLongValue(HuikuanManagerActivity.this, AppConstants.SALES_CHECK_KEY, 1);
				Intent mIntent = new Intent(HuikuanManagerActivity.this, AddHuikuanMRecordActivity.class);
				startActivityForResult(mIntent, 11);
				addPopup.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK switches tabs; clicking the radio button fires the group listener, which
		// updates huikuanType and moves the pager.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 10){
				planTabButton.performClick();
			}else if(requestCode == 11){
				recordTabButton.performClick();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title:
			// Up arrow while the popup is open; the popup's dismiss listener puts the down arrow
			// back.
			titleText.setCheckMarkDrawable(R.drawable.ic_angle_up);
			showTitlePopup();
			break;
		case R.id.title_help:
			PublishWebViewActivity.start(context,"回款管理",getResources().getString(R.string.help_huikuan));
			break;
		case R.id.iv_search:
			showSearchPopup();
			break;
		case R.id.btn_sales_add:
			showAddPopup();
			break;
		case R.id.btn_sales_check:
			startActivity(new Intent(HuikuanManagerActivity.this,SalesApprovalActivity.class));
			break;
		// Opens the aggregate view of all subordinates' receivables; this row lives in the
		// subordinate-mode layout.
		case R.id.rl_sales_downall:
			Intent i = new Intent();
			i.setClass(HuikuanManagerActivity.this, HuikuanDownAllManagerActivity.class);
			i.putExtra("result_name", "下属回款");
			i.putExtra("title", "所有下属回款");
			startActivity(i);
			break;
		default:
			break;
		}
	}

	private void showTitlePopup() {
		titlePopup.setBackgroundDrawable(new ColorDrawable(0));
		titlePopup.setFocusable(true);
		titlePopup.showAsDropDown(titleText, -30, 0);
		titlePopup.setAnimationStyle(R.style.PopupAnimation);
		titlePopup.setOutsideTouchable(false);
		// The listener is set again on each show; it opens a new instance of this activity in
		// subordinate mode and closes the popup.
		otherSalesTitleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HuikuanManagerActivity.this, HuikuanManagerActivity.class);
				i.putExtra("isDown", "1");
				startActivity(i);
				titlePopup.dismiss();
			}
		});
	}

	private void showSearchPopup() {
		// A new PopupWindow is built on every search tap, but it reuses the same searchView, so
		// typed text stays between showings.
		searchPopup = new PopupWindow(searchView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		searchPopup.setFocusable(true);
		searchPopup.setBackgroundDrawable(new BitmapDrawable());
		searchPopup.setAnimationStyle(R.style.SearchAnimationPopupview);
		searchPopup.showAsDropDown(titleBar, 10, 0);
	}
	

	/**
	 * A null list, which parseResult passes when the response is rejected, or an empty list both
	 * show the "no subordinates" hint with a count of 0. Otherwise the users are copied into the
	 * shared subordinates list and a new adapter is set. The count text comes from the adapter, so
	 * three users give "(3)".
	 */
	private void showSubordinates(List<User> users) {
		if (users == null || users.size() <= 0) {
			downCountText.setText("我的下属列表(0)");
			subordinateList.setVisibility(View.GONE);
			errorText.setText(R.string.user_no_have_xiashu);
			downHintLayout.setVisibility(View.VISIBLE);
		} else {
			subordinates.clear();
			subordinates.addAll(users);
			subordinateAdapter = new UserListAdapter(this, subordinates);
			subordinateAdapter.setSelectedIndex(3);
			subordinateList.setAdapter(subordinateAdapter);
			downCountText.setText("我的下属列表(" + subordinateAdapter.getCount() + ")");
		}
	}

	private void showAddPopup() {
		addPopup.setFocusable(true);
		addPopup.setBackgroundDrawable(new ColorDrawable(0));
		addPopup.showAsDropDown(addButton, -50, 0);
		addPopup.setAnimationStyle(R.style.PopupAnimation);
		addPopup.getContentView().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				titlePopup.dismiss();
				return true;
			}
		});
	}

	/**
	 * Maps the swiped page index to its radio button, so swiping updates huikuanType just as
	 * tapping a tab does.
	 */
	private class TabPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			if (arg0 == 0) {
				planTabButton.performClick();
			} else if (arg0 == 1) {
				recordTabButton.performClick();
			}
		}
	}
	
	/**
	 * Loads subordinates off the UI thread: the loading dialog is shown in onPreExecute, the
	 * request runs in doInBackground with the user id as params[0], and the result is parsed back
	 * on the UI thread.
	 */
	private class SubordinateLoadTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = DialogManager.getInstance().showDialog(HuikuanManagerActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {
			return requestSubordinates(params);
		}

		@Override
		protected void onPostExecute(String jsonObj) {
			parseResult(jsonObj);
		}

		protected String requestSubordinates(String... params) {
			return ApiRequests.queryUserStatus(params[0]);
		}

		/**
		 * Dismisses the dialog before parsing, so it closes whether or not the response is
		 * accepted.
		 */
		protected void parseResult(String jsonObj) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			List<User> entities = null;
			// Parses only when SessionManager accepts the response; otherwise entities stays null
			// and showSubordinates shows the empty hint.
			if (SessionManager.getInstance().handleResponseCode(
					HuikuanManagerActivity.this, jsonObj)) {
				subordinates.clear();
				Gson gson = new Gson();
				// A TypeToken keeps the generic List<User> type, which a plain class literal would
				// lose through erasure.
				entities = gson.fromJson(jsonObj, new TypeToken<List<User>>() {
				}.getType());
			}

			showSubordinates(entities);
		}
	}
}
