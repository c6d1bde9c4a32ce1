package com.zenmeza.cn.analysischat;

import android.widget.ScrollView;

import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.NetworkUtil;

/**
 * Pull-down on the statistic cards of NewStatisticalAnalysisFragment: reloads the figures when
 * there is a network, otherwise ends the refresh at once.
 */
public class PullRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {

	private final NewStatisticalAnalysisFragment fragment;

	public PullRefreshListener(NewStatisticalAnalysisFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (NetworkUtil.getInstance().checkNetworkOrToast(fragment.getActivity())) {
			fragment.new LoadAnalysisTask().execute(UserCache.getUser(fragment.getActivity()).getUserId());
		} else {
			refreshView.onPullDownRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		refreshView.onPullUpRefreshComplete();
	}
}
