/*
 * Receives scroll-state integers from PullToRefreshListViewNew, including the constant 10 it sends
 * on refresh-state changes.
 */
package com.zenmeza.cn.pulltorefresh;

public interface ScrollStateCallBack {
    void onScrollState(int state);
}
