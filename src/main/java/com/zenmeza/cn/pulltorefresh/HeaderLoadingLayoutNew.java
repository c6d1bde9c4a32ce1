/*
 * Lowers the header to 50dp and ignores last-updated labels, so the time line stays hidden as the
 * base constructor leaves it.
 */
package com.zenmeza.cn.pulltorefresh;

import android.content.Context;

/** The header of {@link PullToRefreshListViewNew}: a lower strip without the update line. */
public class HeaderLoadingLayoutNew extends HeaderLoadingLayout {

    public HeaderLoadingLayoutNew(Context context) {
        super(context);
    }

    @Override
    protected float getContentHeightDp() {
        return 50f;
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
    }
}
