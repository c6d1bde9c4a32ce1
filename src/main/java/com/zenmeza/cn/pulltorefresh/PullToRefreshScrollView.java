/*
 * A ScrollView with pull-to-refresh, handed to PullToRefreshBase through createRefreshableView.
 * The base class calls isReadyForPullDown and isReadyForPullUp to decide whether a pull may begin.
 * Both read the scroll offset of refreshableView.
 */
package com.zenmeza.cn.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        this(context, null);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createScrollView(context, attrs);
    }

    protected ScrollView createScrollView(Context context, AttributeSet attrs) {
        // Only the context is passed; attrs do not reach the ScrollView.
        return new ScrollView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        return refreshableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        View scrollViewChild = refreshableView.getChildAt(0);
        if (null != scrollViewChild) {
            // Ready once the scroll offset reaches the child's height minus this view's height.
            // Example: a 1500 px child in a 1000 px tall view is ready at scrollY 500 or more.
            // With no child, pull-up never starts.
            return refreshableView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
        }
        return false;
    }

}
