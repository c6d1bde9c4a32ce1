/*
 * Hosts four child list fragments in a ViewPager, with four radio tabs kept in step in both
 * directions. Checking a tab moves the pager to that page, and swiping to a page clicks the
 * matching tab. initViews runs from onCreateView and must finish before either listener fires,
 * because it assigns the tab and pager fields both listeners use. It also stores the logged-in
 * user's id in a public static field and sets AppConstants.EMPTY_VALUE_3 to "2". Through
 * onArticleSelected, callers can relabel a tab by its number.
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
import com.zenmeza.cn.fragment.AgreementListFragment;
import com.zenmeza.cn.fragment.MyAgreementCheckedFragment;
import com.zenmeza.cn.fragment.MyAgreementNotCheckFragment;
import com.zenmeza.cn.fragment.MyAgreementStateFragment;
import com.zenmeza.cn.interfaces.OnMyOrderCallBack;

import java.util.ArrayList;

public class MyAgreementReleaseFragment extends BaseFragment implements
		RadioGroup.OnCheckedChangeListener, OnMyOrderCallBack {
	
	private RadioButton firstTab,secondTab,thirdTab,fourthTab;
	/**
	 * Static, so it is shared by every instance. If no user is stored, it keeps whatever id was
	 * last written.
	 */
	public static String currentUserId = null;
	private User user = null;
	public static String lastSelectedId = null;
	private ViewPager pager = null;
	private RadioGroup tabGroup = null;
	/**
	 * Page order is fixed here: 0 not checked, 1 checked, 2 agreement list, 3 state. Both index
	 * mappings below depend on this order.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_myagreement_relese_main,
				null);
		initViews(view);
		return view;
	}

	/**
	 * Nothing in this class changes it, so the pager always opens on page 0.
	 */
	int currentIndex = 0;

	void initViews(View v) {
		AppConstants.EMPTY_VALUE_3 = "2";
		tabGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
		tabGroup.setOnCheckedChangeListener(this);
		firstTab = (RadioButton) v.findViewById(R.id.btn1);
		secondTab = (RadioButton) v.findViewById(R.id.btn2);
		thirdTab = (RadioButton) v.findViewById(R.id.btn3);
		fourthTab = (RadioButton) v.findViewById(R.id.btn4);
		pager = (ViewPager) v.findViewById(R.id.pager);
		user = UserLoginDao.getInstance(mContext).getUser();
		if (user != null) {
			currentUserId = user.getUserId();
		}
		MyAgreementNotCheckFragment fragment1 = new MyAgreementNotCheckFragment();
		MyAgreementCheckedFragment fragment2 = new MyAgreementCheckedFragment();
		AgreementListFragment agreementListFragment = new AgreementListFragment();
		MyAgreementStateFragment stateFragment = new MyAgreementStateFragment();
		// The list outlives the view, and onCreateView can run again for the same instance.
		// Without clearing, a second pass would give the adapter eight pages.
		fragments.clear();
		fragments.add(fragment1);
		fragments.add(fragment2);
		fragments.add(agreementListFragment);
		fragments.add(stateFragment);
		// The child fragment manager ties the pages to this fragment's lifecycle rather than the
		// activity's.
		pager.setAdapter(new FragmentTabPagerAdapter(getChildFragmentManager(),
				fragments));
		pager.setOnPageChangeListener(new AgreementPageListener());
		// The support ViewPager raises any limit below 1 to 1, so the neighbouring pages are still
		// built.
		pager.setOffscreenPageLimit(0);
		pager.setCurrentItem(currentIndex);
	}

	private class AgreementPageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// performClick checks the tab, which fires onCheckedChanged. That asks for the page
			// already showing, so the two listeners settle after one round. Indexes outside 0..3
			// are ignored.
			if (arg0 == 0) {
				firstTab.performClick();
			} else if (arg0 == 1) {
				secondTab.performClick();
			} else if (arg0 == 2) {
				thirdTab.performClick();
			} else if (arg0 == 3) {
				fourthTab.performClick();
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup g, int checkId) {
		// An id outside the four tabs leaves the page unchanged.
		if (checkId == R.id.btn1) {
			pager.setCurrentItem(0);
		} else if (checkId == R.id.btn2) {
			pager.setCurrentItem(1);
		} else if (checkId == R.id.btn3) {
			pager.setCurrentItem(2);
		} else if (checkId == R.id.btn4) {
			pager.setCurrentItem(3);
		}
	}

	@Override
	public void onArticleSelected(String tag, String name) {
		// Tags "1" to "4" rename only that tab; for example, ("2", "已审批(3)") changes only the
		// second tab. A null or any other tag restores the default text of the first two tabs and
		// leaves the third and fourth as they are.
		if (tag != null && tag.equals("1")) {
			firstTab.setText(name);
		}else if(tag != null && tag.equals("2")){
			secondTab.setText(name);
		}else if(tag != null && tag.equals("3")){
			thirdTab.setText(name);
		}else if(tag != null && tag.equals("4")){
			fourthTab.setText(name);
		} else {
			firstTab.setText("审批中");
			secondTab.setText("已审批");
		}
	}
}
