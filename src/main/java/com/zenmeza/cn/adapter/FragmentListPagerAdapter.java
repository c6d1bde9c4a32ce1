package com.zenmeza.cn.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of fragments.
 * 
 */
public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> fragments;
	FragmentManager fragmentManager = null;

	/**
	 * Creates the pager adapter.
	 * 
	 * @param fm
	 *            the fragment manager
	 * @param fragments
	 *            a list of fragments view by view pager.
	 */
	public FragmentListPagerAdapter(FragmentManager fm,
			ArrayList<Fragment> fragments) {
		// FragmentStatePagerAdapter saves state and destroys fragments for pages out of range. The
		// list still holds every instance.
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return this.fragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		
		// The default reports POSITION_UNCHANGED, so notifyDataSetChanged keeps existing pages
		// rather than replacing them.
		return super.getItemPosition(object);
	}
	
}
