/*
 * Shows a two-page ViewPager holding the pending and the history audit fragments, with two tab
 * headers whose highlight and badge dots follow the selected page. initViews builds the pager and
 * picks the start page from the "item" extra. A tap on a header sets the page. A swipe reaches
 * onPageSelected, which calls performClick on the matching header, so both paths run onClick. The
 * badge strings and currentTab are shared state: setBadges and updateBadgeForTab store badges,
 * then redraw through showTabOne or showTabTwo according to currentTab.
 */
package com.zenmeza.cn.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.AuditPagerAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.fragment.AuditPendingFragment;
import com.zenmeza.cn.fragment.AuditHistoryFragment;

import java.util.ArrayList;

/**
 * 我的审批
 */
public class MyAuditActivity extends BaseActivity {

	private TextView tabOneText;
	private TextView tabTwoText;
	private ImageView tabOneCircle;
	private ImageView tabTwoCircle;
	private ViewPager viewPager = null;
	private RelativeLayout tabOneLayout;
	private RelativeLayout tabTwoLayout;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	boolean initialized = true;
	/**
	 * Selected tab, 0 or 1; kept in step with the pager by initViews and onClick, and read by the
	 * badge setters to choose which redraw to run.
	 */
	int currentTab = 0;
	/**
	 * Badge text per tab. Only the exact string "0" hides that tab's dot; any other value, null
	 * included, shows it.
	 */
	private String tabOneBadge = "0";
	private String tabTwoBadge = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_myaudit);
		initTitleBar();
		initViews();

	}

	void initViews() {
		// 跳转tab
		String type = getIntent().getStringExtra("item");

		viewPager = (ViewPager) findViewById(R.id.pager);
		tabOneLayout = (RelativeLayout) findViewById(R.id.layout_1);
		tabTwoLayout = (RelativeLayout) findViewById(R.id.layout_2);
		tabOneCircle = (ImageView) findViewById(R.id.circle_1);
		tabTwoCircle = (ImageView) findViewById(R.id.circle_2);
		tabOneText = (TextView) findViewById(R.id.text_1);
		tabTwoText = (TextView) findViewById(R.id.text_2);
		// Both headers report to this activity's onClick, which tells them apart by view id.
		tabOneLayout.setOnClickListener(this);
		tabTwoLayout.setOnClickListener(this);

		AuditPendingFragment auditPending = new AuditPendingFragment();
		AuditHistoryFragment auditHistory = new AuditHistoryFragment();
		fragments.add(auditPending);
		fragments.add(auditHistory);

		// List order fixes the page indices: page 0 is the pending fragment and page 1 the history
		// fragment, matching tab numbers 0 and 1.
		viewPager.setAdapter(new AuditPagerAdapter(getSupportFragmentManager(),
				fragments));
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setOffscreenPageLimit(0);

		// Only the exact value "1" opens the history tab; a missing extra or any other value falls
		// back to the pending tab.
		if (type != null && "1".equals(type)) {
			// 跳到已审批
			viewPager.setCurrentItem(1);
			currentTab = 1;
			showTabTwo();

		} else {
			// 未审批
			viewPager.setCurrentItem(0);
			currentTab = 0;
			showTabOne();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.layout_1) {
			viewPager.setCurrentItem(0);
			currentTab = 0;
			showTabOne();
		} else if (v.getId() == R.id.layout_2) {
			viewPager.setCurrentItem(1);
			currentTab = 1;
			showTabTwo();
		}
	}

	/**
	 * 滑动
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int pageNumber) {
			// Routing a swipe through performClick reuses onClick, whose setCurrentItem then
			// targets the page already shown.
			if (pageNumber == 0) {
				tabOneLayout.performClick();
			} else if (pageNumber == 1) {
				tabTwoLayout.performClick();
			}
		}
	}

	/**
	 * Both dots are recomputed from the stored badges on every redraw; only the colors and
	 * backgrounds depend on which tab is selected.
	 */
	private void showTabOne() {
		if ("0".equals(tabOneBadge)) {
			tabOneCircle.setVisibility(View.GONE);
		} else {
			tabOneCircle.setVisibility(View.VISIBLE);
		}

		if ("0".equals(tabTwoBadge)) {
			tabTwoCircle.setVisibility(View.GONE);
		} else {
			tabTwoCircle.setVisibility(View.VISIBLE);
		}

		tabOneText.setTextColor(getResources().getColor(R.color.blue_6699ff));
		tabOneLayout.setBackgroundResource(R.drawable.ic_my_order_left_tab_press);
		tabTwoText.setTextColor(getResources().getColor(R.color.gray_black));
		tabTwoLayout
				.setBackgroundResource(R.drawable.ic_my_order_left_tab_normal);
	}

	private void showTabTwo() {
		if ("0".equals(tabOneBadge)) {
			tabOneCircle.setVisibility(View.GONE);
		} else {
			tabOneCircle.setVisibility(View.VISIBLE);
		}

		if ("0".equals(tabTwoBadge)) {
			tabTwoCircle.setVisibility(View.GONE);
		} else {
			tabTwoCircle.setVisibility(View.VISIBLE);
		}

		tabOneText.setTextColor(getResources().getColor(R.color.gray_black));
		tabOneLayout
				.setBackgroundResource(R.drawable.ic_my_order_left_tab_normal);
		tabTwoText.setTextColor(getResources().getColor(R.color.blue_6699ff));
		tabTwoLayout.setBackgroundResource(R.drawable.ic_my_order_left_tab_press);
	}

	/**
	 * Replaces both badges, then redraws for whichever tab is selected, so the dots update without
	 * moving the highlight.
	 */
	public void setBadges(String one, String two) {
		tabOneBadge = one;
		tabTwoBadge = two;
		if (currentTab == 0) {
			showTabOne();
		} else if (currentTab == 1) {
			showTabTwo();
		}
	}

	/**
	 * Changes only the selected tab's badge and ignores the other argument: with currentTab 1,
	 * ("3", "5") sets tabTwoBadge to "5" and leaves tabOneBadge as it was.
	 */
	public void updateBadgeForTab(String one, String two) {
		if (currentTab == 0) {
			tabOneBadge = one;
			showTabOne();
		} else if (currentTab == 1) {
			tabTwoBadge = two;
			showTabTwo();
		}
	}
}
