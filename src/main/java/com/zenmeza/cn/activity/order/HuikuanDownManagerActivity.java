/*
 * Shows one subordinate's payment plans and payment records on two pager pages, switched by a
 * radio group that stays in step with the pager. The subordinate arrives as the serializable
 * "user" extra. It is read before any view is built, used for the title, handed to both fragments
 * in one shared Bundle, and its id is saved to AppPrefs. The search popup opens the plan or record
 * search screen, chosen by salesType, with huikuantype "xiashu". That screen queries with the id
 * saved here, so initViewPager must have run before any search.
 */
package com.zenmeza.cn.activity.order;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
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
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.fragment.ProceedsPlanFragment2;
import com.zenmeza.cn.fragment.ProceedsRecordManagerFragment;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;

/**
 * 下属回款界面
 */
public class HuikuanDownManagerActivity extends BaseActivity {
	/**
	 * Must be non-null: initViews and initViewPager dereference it without a check.
	 */
	User subordinateUser;
	private RelativeLayout titleBar;

	private RadioGroup salesRadioGroup;
	private RadioButton salesPlanButton;
	private RadioButton salesRecordButton;
	private ImageView searchIcon;
	private CheckedTextView titleText;
	private View popView;
	private PopupWindow searchPopup;

	private View searchView;
	private EditText searchInput;
	private Button searchButton;

	private ViewPager viewPager;
	/**
	 * "0" for plans, "1" for records; set only by the radio listener and read by the search
	 * button.
	 */
	private String salesType = "0";

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huikuan_down_manager);
		initBackButton();
		// Read before initViews, which builds the title and the fragments from this user.
		subordinateUser = (User) getIntent().getSerializableExtra("user");
		initViews();
		bindListeners();
	}

	private void initViews() {
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		salesRadioGroup = (RadioGroup) findViewById(R.id.rg_sales);
		salesPlanButton = (RadioButton) findViewById(R.id.rb_sales1);
		salesRecordButton = (RadioButton) findViewById(R.id.rb_sales2);
		titleText = (CheckedTextView) findViewById(R.id.title);
		// For example, a user named Li gets the title "Li的回款".
		titleText.setText(subordinateUser.getUserName() + "的回款");
		titleText.setCheckMarkDrawable(null);// 去除CheckedTextView 右边的打钩符号
		viewPager = (ViewPager) findViewById(R.id.vp_sales_manager);
		searchIcon = (ImageView) findViewById(R.id.iv_search);
		// The title is display-only; being disabled, it does not fire the click listener set in
		// bindListeners.
		titleText.setEnabled(false);
		titleText.setClickable(false);
		titleText.setFocusable(false);

		popView = LayoutInflater.from(this).inflate(
				R.layout.sales_manager_title_pop, null);

		// 搜索弹窗视图
		searchView = getLayoutInflater().inflate(
				R.layout.widget_business_search, null);

		// These views come from the inflated popup layout, so they are found through searchView.
		searchInput = (EditText) searchView
				.findViewById(R.id.business_search_input);
		searchButton = (Button) searchView.findViewById(R.id.business_search);

		searchInput.setHint("按回款日期搜索");
		initViewPager();
	}

	/**
	 * viewpager初始化，并与前边的RadioButton联动,在初始化时默认展示第一页面
	 */
	private void initViewPager() {
		ProceedsPlanFragment2 planFragment = new ProceedsPlanFragment2();
		ProceedsRecordManagerFragment recordFragment = new ProceedsRecordManagerFragment();
		// One Bundle is shared by both fragments, each reading the subordinate under the key
		// "bean".
		Bundle bundle = new Bundle();
		bundle.putSerializable("bean", subordinateUser);
		// HuikuanMPlanSearchActivity reads this id back via getXiashuUserId when huikuantype is
		// "xiashu", so it must be saved before a search is launched.
		AppPrefs.saveXiashuUserId(this, subordinateUser.getUserId());
		planFragment.setArguments(bundle);
		recordFragment.setArguments(bundle);

		// Order sets the page indices: 0 is plans, 1 is records, matching the radio buttons and
		// salesType.
		fragments.add(planFragment);
		fragments.add(recordFragment);

		viewPager.setAdapter(new FragmentTabPagerAdapter(
				getSupportFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(new PageSwitchListener());
		// ViewPager treats a limit below 1 as 1, so the adjacent page is still kept alive.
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
						// arg1 is the checked button's id; only the two known ids change the page.
						switch (arg1) {
						case R.id.rb_sales1:
							salesType = "0";// "0"代表计划
							viewPager.setCurrentItem(0);
							break;
						case R.id.rb_sales2:
							salesType = "1";// "1"代表记录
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
				// Empty input after trimming only shows the format toast.
				if (!StringUtil.isEmpty(customerToSearch)) {
					Intent intent = new Intent();
					if (salesType.equals("0")) {
						intent.setClass(HuikuanDownManagerActivity.this,
								HuikuanMPlanSearchActivity.class);
					} else {
						intent.setClass(HuikuanDownManagerActivity.this,
								HuikuanMRecordSearchActivity.class);
					}
					// "xiashu" makes the search screen query by the subordinate id saved in
					// initViewPager rather than by the current user.
					intent.putExtra("huikuantype", "xiashu");
					intent.putExtra("datevalue", customerToSearch);
					// Tried in order: full date gives datetype 3, year-month gives 2, year gives
					// 1. Input matching none shows the toast and starts nothing.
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
										HuikuanDownManagerActivity.this,
										"请输入回款日期条件\n1、按年搜索如2015\n2、按月搜索如2015-08\n3、按日搜索如2015-08-01");
					}
				} else {
					ToastUtil
							.showToast(
									HuikuanDownManagerActivity.this,
									"请输入回款日期条件\n1、按年搜索如2015\n2、按月搜索如2015-08\n3、按日搜索如2015-08-01");
					return;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Base handling runs first; this activity reacts only to the search icon.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_search:
			showSearchPopup();
			break;
		}
	}

	private void showSearchPopup() {
		// Rebuilt on each tap around the same searchView, so typed text remains between openings.
		searchPopup = new PopupWindow(searchView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus lets the popup's EditText receive typing; the background lets outside touches and
		// Back close it on older Android releases.
		searchPopup.setFocusable(true);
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
				// performClick on a button already checked does nothing, so the page and radio
				// listeners stop after one round.
				salesPlanButton.performClick();
			} else if (position == 1) {
				salesRecordButton.performClick();
			}
		}
	}
}
