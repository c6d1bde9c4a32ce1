/*
 * Dynamic list for sub-type 4; its loadInitialData starts a pull refresh without checking
 * arguments.
 */
package com.zenmeza.cn.fragment;

public class DynamicSubTypeFourFragment extends DynamicListFragment {

    @Override
    public int getSubType() {
        return 4;
    }

    @Override
    public void loadInitialData() {
        refreshListView.doPullRefreshing(true, 500);
    }
}
