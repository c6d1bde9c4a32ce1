/*
 * Pages a ViewPager through a fixed list of ready-made views, adding each to the container when
 * its page is instantiated and removing it when destroyed. Each view doubles as its own page key,
 * so isViewFromObject is an identity check.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	List<View> views;
	LayoutInflater layoutInflater;

	public ViewPagerAdapter(Context context, List<View> views) {
		this.views = views;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		// Returning the view itself is what makes the identity check in isViewFromObject succeed.
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		// No state is saved, and restoreState ignores whatever it is given.
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

}
