/*
 * Dynamic list for sub-type 6; its loadInitialData starts a pull refresh without checking
 * arguments.
 */
package com.zenmeza.cn.fragment;

public class DynamicSubTypeSixFragment extends DynamicListFragment {

    @Override
    public int getSubType() {
        return 6;
    }

    @Override
    public void loadInitialData() {
        refreshListView.doPullRefreshing(true, 500);
    }
}
