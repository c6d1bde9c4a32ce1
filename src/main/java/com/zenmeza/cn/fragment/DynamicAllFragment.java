/*
 * Dynamic list for sub-type 1; its loadInitialData starts a pull refresh when there are no
 * arguments or dynUpdateFlag is 1.
 */
package com.zenmeza.cn.fragment;

import com.zenmeza.cn.util.Logger;

public class DynamicAllFragment extends DynamicListFragment {

	@Override
	public int getSubType() {
		return 1;
	}

	@Override
	public void loadInitialData() {
		if (getArguments() != null) {
			Logger.logError(TAG, getArguments().getInt("dynUpdateFlag") + "");
			if (1 == getArguments().getInt("dynUpdateFlag")) {
				refreshListView.doPullRefreshing(true, 500);
			}
		} else {
			refreshListView.doPullRefreshing(true, 500);
		}
	}
}
