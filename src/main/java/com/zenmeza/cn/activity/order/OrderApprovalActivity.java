/*
 * Shows two order-approval lists as ViewPager pages that stay in sync with a two-button
 * RadioGroup, so a swipe checks the matching button and a checked button moves to the matching
 * page. Before the pages are created it writes global static state: AppConstants.EMPTY_VALUE_3
 * and, when a customer is passed as "bean", the static custId. The fragments report counts back
 * through onArticleSelected, which relabels the buttons.
 */
package com.zenmeza.cn.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.FragmentTabPagerAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.fragment.OrderCheckFragment;
import com.zenmeza.cn.fragment.OrderCheckFragment2;
import com.zenmeza.cn.util.NotificationHelper;
import com.zenmeza.cn.interfaces.OnMyOrderCallBack;

import java.util.ArrayList;

public class OrderApprovalActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, OnMyOrderCallBack {

	/**
	 * 点击客户进来查看当前 客户下面得所有订单
	 */
	public static String custId = null;
	private Intent intent = null;
	private Custom custom = null;
	// *****************上方导航的相关变量
	private ViewPager viewPager = null;
	private RadioGroup radioGroup = null;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private RadioButton btnPending;
	private RadioButton btnApproved;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_approval);
		initBackButton();
		// Opening this screen clears notification id 6.
		NotificationHelper.getInstance().cancelNotification(this, 6);
		initView();
	}

	void initView() {
		// Set before the fragments are created, since it is global state shared outside this
		// class.
		AppConstants.EMPTY_VALUE_3 = "2";
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);

		btnPending = (RadioButton) findViewById(R.id.btn1);
		btnApproved = (RadioButton) findViewById(R.id.btn2);
		viewPager = (ViewPager) findViewById(R.id.pager);
		setTitleText("审批订单");

		intent = getIntent();
		custom = (Custom) intent.getSerializableExtra("bean");

		if (custom != null) {
			custId = custom.getCustId();
		}

		OrderCheckFragment2 checkFragment2 = new OrderCheckFragment2();
		OrderCheckFragment checkFragment = new OrderCheckFragment();

		// Page 0 is OrderCheckFragment2, paired with btn1 (pending), and page 1 is
		// OrderCheckFragment, paired with btn2 (approved); this order must match both listeners.
		fragments.add(checkFragment2);
		fragments.add(checkFragment);

		viewPager.setAdapter(new FragmentTabPagerAdapter(
				getSupportFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(new TabPageChangeListener());
		// ViewPager treats a limit below 1 as 1, so the neighbouring page is still kept alive.
		viewPager.setOffscreenPageLimit(0);
		viewPager.setCurrentItem(0);
	}

	public void onCheckedChanged(RadioGroup arg0, int id) {
		if (id == R.id.btn1) {
			viewPager.setCurrentItem(0);
		} else if (id == R.id.btn2) {
			viewPager.setCurrentItem(1);
		}
	}

	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * performClick checks the button, which calls onCheckedChanged and sets the page that is
		 * already current, so the two listeners do not loop.
		 */
		public void onPageSelected(int current) {
			if (current == 0) {
				btnPending.performClick();
			} else if (current == 1) {
				btnApproved.performClick();
			}
		}
	}

	@Override
	public void onArticleSelected(String v, String title) {
		if (v != null && v.equals("1")) {
			btnPending.setText(title);
		} else if(v != null && v.equals("2")){
			btnApproved.setText(title);
		} else {
			btnPending.setText("审批中");
			btnApproved.setText("已审批");
		}
	}
}
