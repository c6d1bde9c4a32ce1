/*
 * A two-tab pager for work-report reminders whose radio buttons and pages stay in step. A swipe
 * checks the matching button, and checking a button moves the pager. The two fragments call
 * updateCircleIndicators to put their counts into the button labels.
 */
package com.zenmeza.cn.activity.workreport;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.FragmentListPagerAdapter;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.fragment.RemindWorkReportFragment;
import com.zenmeza.cn.fragment.RemindWorkReportFragment2;

import java.util.ArrayList;

/**
 * 工作报告提醒: the reports waiting for me to read (待阅) and those I have read (已阅), one page each.
 * Both pages report the two counts back through updateCircleIndicators.
 */
public class MyWorkReportListActivity extends BaseBindActivity implements RadioGroup.OnCheckedChangeListener {

	RadioButton btn1;
	RadioButton btn2;
	RadioGroup radioGroup;
	ViewPager mViewPager;

	@Override
	public int getLayoutId() {
		return R.layout.activity_my_work_report_list;
	}

	@Override
	public void initViews() {
		setTitleText("工作报告提醒");
		btn1 = (RadioButton) findViewById(R.id.btn1);
		btn2 = (RadioButton) findViewById(R.id.btn2);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new RemindWorkReportFragment());
		fragments.add(new RemindWorkReportFragment2());
		// The order of this list fixes the indexes used below: page 0 is 待阅 with btn1, and page 1
		// is 已阅 with btn2.
		mViewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				(position == 0 ? btn1 : btn2).setChecked(true);
			}
		});
		// The listener is attached before btn1 is checked, so checking it can move the pager to
		// page 0.
		radioGroup.setOnCheckedChangeListener(this);
		btn1.setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than btn2 maps to page 0. Moving to the current page, or checking a button
		// that is already checked, fires no further change, so the two listeners do not loop.
		mViewPager.setCurrentItem(checkedId == R.id.btn2 ? 1 : 0);
	}

	/**
	 * 待阅和已阅的数量
	 */
	public void updateCircleIndicators(int toReadCount, int hasReadCount) {
		btn1.setText("待阅(" + toReadCount + ")");
		btn2.setText("已阅(" + hasReadCount + ")");
	}
}
