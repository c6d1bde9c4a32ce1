/*
 * Builds the four-tab order screen, where a row of radio buttons and a swipeable pager show four
 * order-list child fragments and are kept in step both ways. A checked button moves the pager to
 * the matching index, and a swipe to a page clicks the matching button. Child fragments report
 * counts through onArticleSelected, which writes them onto the tab labels. Setting up the tabs
 * also stores the logged-in user's id in the static userId field.
 */
package com.zenmeza.cn.activity.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.FragmentTabPagerAdapter;
import com.zenmeza.cn.base.BaseFragment;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.fragment.OrderCheckAllFragment;
import com.zenmeza.cn.fragment.OrderCheckTypeFourFragment;
import com.zenmeza.cn.fragment.OrderCheckTypeThreeFragment;
import com.zenmeza.cn.fragment.OrderListFragment;
import com.zenmeza.cn.interfaces.OnMyOrderCallBack;

import java.util.ArrayList;

public class MyOrderMainFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener,
		OnMyOrderCallBack {

	private ViewPager viewPager;
	private RadioGroup tabGroup;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Static, so every instance and any code holding the class shares one value; it stays null
	 * when no user is logged in.
	 */
	public static String userId = null;
	private User user = null;
	private RadioButton tabButton1,tabButton2 ,tabButton3,tabButton4;
	public static String orderState = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_myorder_relese_main,
				null);
		initViews(layout);
		return layout;
	}

	void initViews(View layout) {
		String state = "2";
		// Writes "2" into a global constant holder as a side effect of building the view, before
		// any child fragment is created.
		AppConstants.EMPTY_VALUE_3 = state;
		tabGroup = (RadioGroup) layout.findViewById(R.id.radioGroup);
		tabGroup.setOnCheckedChangeListener(this);
		tabButton1 = (RadioButton) layout.findViewById(R.id.btn1);
		tabButton2 = (RadioButton) layout.findViewById(R.id.btn2);
		tabButton3 = (RadioButton) layout.findViewById(R.id.btn3);
		tabButton4 = (RadioButton) layout.findViewById(R.id.btn4);
		
		viewPager = (ViewPager) layout.findViewById(R.id.pager);
		user = UserLoginDao.getInstance(mContext).getUser();
		// Without a logged-in user, userId keeps whatever value it last held.
		if(user != null){
			userId = user.getUserId();
		}
		Fragment allFragment = new OrderCheckAllFragment();
		Fragment listFragment = new OrderListFragment();
		Fragment typeThreeFragment = new OrderCheckTypeThreeFragment();
		Fragment typeFourFragment = new OrderCheckTypeFourFragment();
		
		// The list is a field that outlives the view, so clearing it stops a recreated view from
		// appending a second set of four fragments.
		fragments.clear();
		// Insertion order fixes the page indexes 0 to 3 that onCheckedChanged and onPageSelected
		// map to btn1 to btn4.
		fragments.add(allFragment);
		fragments.add(listFragment);
		fragments.add(typeThreeFragment);
		fragments.add(typeFourFragment);
		
		viewPager.setAdapter(new FragmentTabPagerAdapter(
				getChildFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setOffscreenPageLimit(0);
		// currentPage is 0 here, because field initialisers run before any method and nothing in
		// this class changes it.
		viewPager.setCurrentItem(currentPage);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.btn1) {
			viewPager.setCurrentItem(0);
		} else if (checkedId == R.id.btn2) {
			viewPager.setCurrentItem(1);
		} else if (checkedId == R.id.btn3) {
			viewPager.setCurrentItem(2);
		} else if (checkedId == R.id.btn4) {
			viewPager.setCurrentItem(3);
		}
	}
	
	
	/**
	 * Fragment回调，用于更新订单列表数量
	 */
	@Override
	public void onArticleSelected(String type, String countStr) {
		// Type "1" to "4" labels the tab at the same position with countStr, and a null or unknown
		// type resets the first two labels to their default text.
		if (type != null && type.equals("1")) {
			tabButton1.setText(countStr);
		}  else if (type != null && type.equals("2")) {
			tabButton2.setText(countStr);
		} else if(type != null && type.equals("3")){
			tabButton3.setText(countStr);
		} else if(type != null && type.equals("4")){
			tabButton4.setText(countStr);
		}else {
			tabButton1.setText("审批中");
			tabButton2.setText("已审批");
		}
	}

	
	int currentPage = 0;

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int page) {
			
			// Clicking the button checks it, which runs onCheckedChanged and asks for the page
			// that is already showing, so the tab row follows swipes.
			if(page == 0){
				tabButton1.performClick();
			}else if(page == 1){
				tabButton2.performClick();
			}else if(page == 2){
				tabButton3.performClick();
			}else if(page == 3){
				tabButton4.performClick();
			}
			
		}

	}

}
