/*
 * Supplies the pages and tab titles for a ViewPager bound to EasySlidingTabs. Pages come from the
 * fragment list and titles from the parallel string array, matched by index. The tabs read each
 * title through getSpannedTitle and style values through the provider methods.
 */
package com.zenmeza.cn.activity.dynamic;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.zenmeza.cn.widget.EasySlidingTabs;

import java.util.List;

public class DynamicPagerAdapter extends FragmentPagerAdapter implements EasySlidingTabs.TabStyleProvider {

	private String[] titles;
	
	private List<Fragment> fragments;
	
	public DynamicPagerAdapter(FragmentManager fm,String[] titles,List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}
	
	@Override
	public SpannableString getSpannedTitle(int position) {
		CharSequence title = getPageTitle(position);
		return TextUtils.isEmpty(title)?new SpannableString(""):new SpannableString(title);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The page count follows the fragment list, not the titles, so a position past the array
		// gets an empty title rather than an index error: with 8 titles, position 8 yields "".
		return position<titles.length?titles[position]:"";
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position)!=null?fragments.get(position):null;
	}

	@Override
	public int getIndicatorColor(int position) {
		return 0;
	}

	@Override
	public int getDividerColor(int position) {
		return 0;
	}

	@Override
	public int getUnderlineColor(int position) {
		return 0;
	}

	@Override
	public int getTabPaddingLeft(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 不销毁页面，保留已创建的fragment
	}

}
