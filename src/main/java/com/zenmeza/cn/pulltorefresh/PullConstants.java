/*
 * Defines the refresh states used by the pull-to-refresh views. Header and footer loading layouts
 * are set to these values, and the list view checks for NO_MORE_DATA.
 */
package com.zenmeza.cn.pulltorefresh;

public interface PullConstants {

    /**
     * 刷新状态
     */
    public enum State {
        /**
         * 刚刚实例化，没有刷新过
         */
        NONE,
        /**
         * 已重置
         */
        RESET,
        /**
         * 下拉状态
         */
        PULL_TO_REFRESH,
        /**
         * 释放立即 刷新
         */
        RELEASE_TO_REFRESH,
        /**
         * 正在刷新
         */
        REFRESHING,
        /**
         * 正在刷新
         */
        @Deprecated
        LOADING,
        /**
         * 没有更多数据
         */
        NO_MORE_DATA,
    }
}
