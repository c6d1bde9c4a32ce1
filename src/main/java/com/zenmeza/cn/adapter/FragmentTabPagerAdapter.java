/*
 * Pages through a fixed list of fragments and keeps every visited page alive. Pages that leave the
 * pager are hidden instead of detached, and each page it instantiates is shown through its own
 * committed transaction.
 */
package com.zenmeza.cn.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 对与ViewPager就行管理
 * 
 */
public class FragmentTabPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;

	public FragmentManager fragmentManager;

    /**
     * 构造函数
     * @param fm FragmentManager
     * @param fragments fragment列表
     */
    public FragmentTabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        fragmentManager = fm;
        this.fragments = fragments;
    }

    /**
     * 根据item位置索引获取相应的fragment
     * @param postion
     */
    @Override
    public Fragment getItem(int postion) {
        return fragments.get(postion);
    }

    /**
     * 获取总数
     */
    @Override
    public int getCount() {
        return fragments.size();
    }

	@Override
	public int getItemPosition(Object object) {
		
		return super.getItemPosition(object);
	}
	
	/**
	 * 
	 * 调用show()显示fragment
	 * @param position
	 * @return Fragment
	 */
	public Fragment showFragment(ViewGroup container, int position){

		// super.instantiateItem queues an add or attach on the adapter's pending transaction,
		// which the pager commits in finishUpdate. The show is committed in a separate
		// transaction.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragmentManager.beginTransaction().show(fragment).commit();
		return fragment;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position){
		return showFragment(container, position);
	}
	
	/**
	 * 调用hide()隐藏fragment
	 * @param position
	 */
	@Override
	public void destroyItem(ViewGroup container, int position,	Object object){
		// The base class is not called, so the fragment stays added to the fragment manager and
		// only its visibility changes. position indexes the same list that getItem uses.
		Fragment fragment = fragments.get(position);
		fragmentManager.beginTransaction().hide(fragment).commit();
	}
	
	
}
