/*
 * Dynamic list for sub-type 7; its loadInitialData starts a pull refresh without checking
 * arguments.
 */
package com.zenmeza.cn.fragment;

public class DynamicSubTypeSevenFragment extends DynamicListFragment {

    @Override
    public int getSubType() {
        return 7;
    }

    @Override
    public void loadInitialData() {
        refreshListView.doPullRefreshing(true, 500);
    }
}
