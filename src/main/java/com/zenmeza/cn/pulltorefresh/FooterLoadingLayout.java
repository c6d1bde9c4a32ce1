/*
 * Sets the footer strip to 50dp and maps each state to its hint string; the base class shows the
 * spinner.
 */
package com.zenmeza.cn.pulltorefresh;

import android.content.Context;

import com.zenmeza.cn.R;
import com.zenmeza.cn.pulltorefresh.PullConstants.State;

/** Footer strip: "pull up for more", "release", "loading", "no more data". */
public class FooterLoadingLayout extends LoadingLayout {

    public FooterLoadingLayout(Context context) {
        super(context);
    }

    @Override
    protected float getContentHeightDp() {
        return 50f;
    }

    @Override
    protected int getHintText(State state) {
        // REFRESHING and LOADING share the loading text, NO_MORE_DATA has its own, and every other
        // state, such as RESET, shows the pull-up hint.
        switch (state) {
            case RELEASE_TO_REFRESH:
                return R.string.ptr_release_load_hint;
            case REFRESHING:
            case LOADING:
                return R.string.ptr_refreshing;
            case NO_MORE_DATA:
                return R.string.ptr_no_more_data;
            default:
                return R.string.ptr_pull_up_hint;
        }
    }
}
