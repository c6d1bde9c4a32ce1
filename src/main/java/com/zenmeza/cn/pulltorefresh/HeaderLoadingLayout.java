/*
 * Sets the header strip to 60dp and picks the header hint for each state.
 */
package com.zenmeza.cn.pulltorefresh;

import android.content.Context;

import com.zenmeza.cn.R;
import com.zenmeza.cn.pulltorefresh.PullConstants.State;

/** Header strip of a pull-to-refresh view: "pull down", "release", "loading". */
public class HeaderLoadingLayout extends LoadingLayout {

    public HeaderLoadingLayout(Context context) {
        super(context);
    }

    @Override
    protected float getContentHeightDp() {
        return 60f;
    }

    @Override
    protected int getHintText(State state) {
        // There is no NO_MORE_DATA case here, so that state, like RESET and every other unlisted
        // one, shows the pull-down hint.
        switch (state) {
            case RELEASE_TO_REFRESH:
                return R.string.ptr_release_hint;
            case REFRESHING:
            case LOADING:
                return R.string.ptr_refreshing;
            default:
                return R.string.ptr_pull_down_hint;
        }
    }
}
