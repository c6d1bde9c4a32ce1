/*
 * A pull-to-refresh listener that reuses a fragment's shown-again path instead of having a refresh
 * method of its own.
 */
package com.zenmeza.cn.analysischat;

import android.support.v4.app.Fragment;
import android.widget.ScrollView;

import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.util.NetworkUtil;

/**
 * Pull-down on the statistic cards of NewStatisticalAnalysisFragment: reloads the figures the way
 * the fragment does when it is shown again (its load task ends the refresh), or ends the refresh
 * at once when there is no network.
 */
public class PullRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {

	private final Fragment fragment;

	public PullRefreshListener(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (NetworkUtil.getInstance().checkNetworkOrToast(fragment.getActivity())) {
			// Calling onHiddenChanged(false) directly does not change the fragment's visibility;
			// it only runs its reload code, which then ends the refresh.
			fragment.onHiddenChanged(false);
		} else {
			// Without a network no load starts, so the spinner has to be stopped here.
			refreshView.onPullDownRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// A pull-up has nothing to load, so it is ended at once.
		refreshView.onPullUpRefreshComplete();
	}
}
