/*
 * Shows payment plans and payment records across all of the manager's subordinates on two pager
 * pages, switched by a radio group. The radio group and the pager keep each other in step:
 * selecting a radio button sets salesType and moves the pager, and swiping clicks the matching
 * radio button. The search icon opens a popup under the title bar. Its button opens the plan or
 * record search screen chosen by salesType, passing the date text, a datetype of 3, 2 or 1, and
 * huikuantype "allxiashu".
 */
package com.zenmeza.cn.activity.order;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.FragmentTabPagerAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.fragment.ProceedsPlanFragment;
import com.zenmeza.cn.fragment.ProceedsRecordAllFragment;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;

/**
 * 销售经理下属所有回款界面(计划，记录)
 */
public class HuikuanDownAllManagerActivity extends BaseActivity {
	private RelativeLayout titleBar;

	private RadioGroup salesRadioGroup;
	private RadioButton salesPlanButton;
	private RadioButton salesRecordButton;
	private ImageView searchIcon;
	private CheckedTextView titleText;

	private PopupWindow searchPopup;

	private View searchView;
	private EditText searchInput;
	private Button searchButton;

	private ViewPager viewPager;

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Changed only by the radio listener. The search button reads it to choose between the plan
	 * and record search screens.
	 */
	String salesType = "0";// 回款类型：0计划，1记录

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huikuan_down_manager);
		initBackButton();
		initViews();
		bindListeners();
	}

	private void initViews() {
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		salesRadioGroup = (RadioGroup) findViewById(R.id.rg_sales);
		salesPlanButton = (RadioButton) findViewById(R.id.rb_sales1);
		salesRecordButton = (RadioButton) findViewById(R.id.rb_sales2);
		titleText = (CheckedTextView) findViewById(R.id.title);
		titleText.setCheckMarkDrawable(null);// 去除CheckedTextView 右边的打钩符号
		titleText.setText("下属所有回款");
		viewPager = (ViewPager) findViewById(R.id.vp_sales_manager);
		searchIcon = (ImageView) findViewById(R.id.iv_search);
		// The title is display-only here; a disabled view does not fire clicks, so the listener
		// bound in bindListeners has no effect on it.
		titleText.setEnabled(false);
		titleText.setClickable(false);
		titleText.setFocusable(false);

		// 搜索弹窗视图
		searchView = getLayoutInflater().inflate(
				R.layout.widget_business_search, null);

		// The input and button live in the inflated popup layout, not the activity layout, so they
		// are looked up on searchView.
		searchInput = (EditText) searchView
				.findViewById(R.id.business_search_input);
		searchButton = (Button) searchView
				.findViewById(R.id.business_search);

		searchInput.setHint("按回款时间搜索");
		// Must run after viewPager is assigned above, since initViewPager uses it at once.
		initViewPager();
	}

	/**
	 * viewpager初始化，并与前边的RadioButton联动,在初始化时默认展示第一页面
	 */
	private void initViewPager() {
		ProceedsPlanFragment planFragment = new ProceedsPlanFragment();
		ProceedsRecordAllFragment recordFragment = new ProceedsRecordAllFragment();

		// List order fixes the page indices: 0 is plans and 1 is records, matching
		// rb_sales1/rb_sales2 and salesType "0"/"1".
		fragments.add(planFragment);
		fragments.add(recordFragment);

		viewPager.setAdapter(new FragmentTabPagerAdapter(
				getSupportFragmentManager(), fragments));

		viewPager.setOnPageChangeListener(new PageSwitchListener());
		// ViewPager raises a limit below 1 to 1, so the neighbouring page is still created and
		// kept.
		viewPager.setOffscreenPageLimit(0);
		viewPager.setCurrentItem(0);
	}

	private void bindListeners() {
		titleText.setOnClickListener(this);
		searchIcon.setOnClickListener(this);

		// 选中RadioButton，切换内容
		salesRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						// arg1 is the id of the newly checked button; any other id leaves
						// salesType and the page unchanged.
						switch (arg1) {
						case R.id.rb_sales1:
							salesType = "0";
							viewPager.setCurrentItem(0);
							break;
						case R.id.rb_sales2:
							salesType = "1";
							viewPager.setCurrentItem(1);
							break;
						}
					}
				});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String customerToSearch = searchInput.getText().toString()
						.trim();
				// Blank or all-space input shows the format toast and opens nothing.
				if (!StringUtil.isEmpty(customerToSearch)) {
					Intent intent = new Intent();
					if (salesType.equals("0")) {
						intent.setClass(HuikuanDownAllManagerActivity.this,
								HuikuanMPlanSearchActivity.class);
					} else {
						intent.setClass(HuikuanDownAllManagerActivity.this,
								HuikuanMRecordSearchActivity.class);
					}
					intent.putExtra("huikuanback", "下属回款");
					intent.putExtra("datevalue", customerToSearch);
					intent.putExtra("huikuantype", "allxiashu");
					// Formats are tested from most specific to least: full date, then year-month,
					// then year. The first match sets datetype to 3, 2 or 1 and starts the search;
					// input matching none only shows the toast.
					if (DeviceUtils.isFullDate(customerToSearch)) {
						intent.putExtra("datetype", "3");// 1-年，2-月，3-日
						startActivity(intent);
					} else if (DeviceUtils.isYearMonth(customerToSearch)) {
						intent.putExtra("datetype", "2");
						startActivity(intent);
					} else if (DeviceUtils.isYear(customerToSearch)) {
						intent.putExtra("datetype", "1");
						startActivity(intent);
					} else {
						ToastUtil
								.showToast(
										HuikuanDownAllManagerActivity.this,
										"请输入回款日期条件\n1、按年搜索如2015\n2、按月搜索如2015-08\n3、按日搜索如2015-08-01");
					}
				} else {
					ToastUtil
							.showToast(
									HuikuanDownAllManagerActivity.this,
									"请输入回款日期条件\n1、按年搜索如2015\n2、按月搜索如2015-08\n3、按日搜索如2015-08-01");
					return;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// BaseActivity handles its own views first; here only the search icon is handled.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_search:
			showSearchPopup();
			break;
		}
	}

	private void showSearchPopup() {
		// A new window is built on every tap, but it wraps the same searchView, so the EditText
		// keeps any earlier text.
		searchPopup = new PopupWindow(searchView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the EditText in the popup can take keyboard input.
		searchPopup.setFocusable(true);
		// A background drawable lets the popup close on an outside touch or Back on older Android
		// releases.
		searchPopup.setBackgroundDrawable(new BitmapDrawable());
		searchPopup.setAnimationStyle(R.style.SearchAnimationPopupview);
		searchPopup.showAsDropDown(titleBar, 10, 0);
	}

	/**
	 * ViewPager切换监听事件
	 */
	private class PageSwitchListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				// Clicking an already checked RadioButton changes nothing, so the radio listener
				// and this listener do not call each other in a loop.
				salesPlanButton.performClick();
			} else if (position == 1) {
				salesRecordButton.performClick();
			}
		}
	}
}
