/*
 * A list view with pull-down refresh and loading at the bottom when scrolling stops, built on
 * PullToRefreshListView. The base class asks createRefreshableView for its content. That builds a
 * ListView which reports its scroll events back to this object. Those events go to an optional
 * ScrollStateCallBack, start loading when the list rests at its end, and are then passed on to the
 * listener stored by setOnScrollListener. setScrollLoadEnabled creates a footer LoadingLayout the
 * first time it is enabled. The footer's state drives hasMoreData, so setHasMoreData(false) stops
 * further automatic loads until onReset returns the footer to RESET.
 */
package com.zenmeza.cn.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import com.zenmeza.cn.pulltorefresh.PullConstants.State;

public class PullToRefreshListViewNew extends PullToRefreshListView {

    /**
     * Shared by all instances, and read and advanced only through getNextId.
     */
    private static int sNextViewId = 1;

    private ScrollStateCallBack scrollStateCallBack;
    private ListView listView;
    private LoadingLayout footerLayout;
    private AbsListView.OnScrollListener scrollListener;

    public PullToRefreshListViewNew(Context context) {
        this(context, null);
    }

    public PullToRefreshListViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshListViewNew(Context context, AttributeSet attrs, int defStyle) {
        // Only context and attrs reach the base constructor. Loading by dragging up is turned off
        // here, so bottom loading comes through setScrollLoadEnabled and onScrollStateChanged
        // instead.
        super(context, attrs);
        setPullLoadEnabled(false);
    }

    @Override
    protected ListView createListView(Context context, AttributeSet attrs) {
        ListView lv;
        lv = new ListView(context, attrs);
        lv.setId(getNextId());
        // Kept so that setScrollLoadEnabled can add the footer and the first/last item checks can
        // read positions. Those methods depend on this method having run first.
        listView = lv;
        // This object is the ListView's only scroll listener. An outside listener has to go
        // through setOnScrollListener, which stores it for forwarding instead of replacing this
        // one.
        lv.setOnScrollListener(this);
        return lv;
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createListView(context, attrs);
    }

    @Override
    public void setHasMoreData(boolean hasMoreData) {
        // Only false is acted on. Passing true leaves the footers as they are; only onReset
        // returns the inline footer to RESET.
        if (!hasMoreData) {
            if (footerLayout != null) {
                footerLayout.setState(State.NO_MORE_DATA);
            }
            // When scroll loading is on, getFooterLoadingLayout returns footerLayout itself, so
            // that layout is set twice. Otherwise the base class footer is updated as well.
            LoadingLayout footerLoadingLayout = getFooterLoadingLayout();
            if (footerLoadingLayout != null) {
                footerLoadingLayout.setState(State.NO_MORE_DATA);
            }
        }
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Stored rather than registered on the ListView. onScrollStateChanged and onScroll forward
        // to it after their own handling.
        scrollListener = l;
    }

    @Override
    public void setListViewScrollStateCallBack(ScrollStateCallBack callBack) {
        scrollStateCallBack = callBack;
    }

    @Override
    protected boolean isReadyForPullUp() {
        return isLastItemVisible();
    }

    @Override
    protected boolean isReadyForPullDown() {
        return isFirstItemVisible();
    }

    @Override
    protected void onLoadingStarted() {
        // The base loading behaviour runs first, then the inline footer shows REFRESHING. This is
        // reached from onScrollStateChanged when the list is idle or flinging at its end.
        super.onLoadingStarted();
        if (footerLayout != null) {
            footerLayout.setState(State.REFRESHING);
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        if (footerLayout != null) {
            // Setting RESET also makes hasMoreData true again, which re-enables scroll loading
            // after NO_MORE_DATA.
            footerLayout.setState(State.RESET);
        }
    }

    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        super.setScrollLoadEnabled(scrollLoadEnabled);
        if (scrollLoadEnabled) {
            // The footer is created and added only once; later calls just toggle setLoadEnabled.
            // addFooterView gets null data and false, so the footer row is not selectable.
            if (footerLayout == null) {
                footerLayout = new FooterLoadingLayout(getContext());
                listView.addFooterView(footerLayout, null, false);
            }
            footerLayout.setLoadEnabled(true);
        } else {
            if (footerLayout != null) {
                footerLayout.setLoadEnabled(false);
            }
        }
    }

    @Override
    public LoadingLayout getFooterLoadingLayout() {
        return isScrollLoadEnabled() ? footerLayout : super.getFooterLoadingLayout();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The callback receives the raw scroll state before any loading decision is made.
        if (scrollStateCallBack != null) {
            scrollStateCallBack.onScrollState(scrollState);
        }
        // Loading starts only when all of these hold: scroll loading is on, the footer is not in
        // NO_MORE_DATA, the list is idle or flinging, and isLastItemVisible is true. A touch
        // scroll in progress never triggers it.
        if (isScrollLoadEnabled() && hasMoreData()
                && (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) && isReadyForPullUp()) {
            onLoadingStarted();
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    protected void onStateChanged(State state, boolean isReverseDirection) {
        if (scrollStateCallBack != null) {
            // Sends the constant 10 through the same callback used for scroll states on every
            // refresh-state change, ignoring state and direction.
            scrollStateCallBack.onScrollState(10);
        }
    }

    private boolean hasMoreData() {
        // True while no footer exists yet.
        return footerLayout == null || footerLayout.getState() != State.NO_MORE_DATA;
    }

    @SuppressWarnings("deprecation")
    private boolean isFirstItemVisible() {
        final Adapter adapter = listView.getAdapter();

        // An absent or empty adapter counts as being at the top, so pull-down works on an empty
        // list.
        if (null == adapter || adapter.isEmpty()) {
            return true;
        } else {

            // With no child views the top is taken as 0, so the first visible position alone
            // decides.
            int mostTop = (listView.getChildCount() > 0) ? listView.getChildAt(0).getTop() : 0;
            if (listView.getFirstVisiblePosition() == 0 && mostTop >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 最后一项是否完全可见；子View的下标不超过当前子View数量
     */
    private boolean isLastItemVisible() {
        final Adapter adapter = listView.getAdapter();

        if (null == adapter || adapter.isEmpty()) {
            return true;
        } else {
            // Example: with 10 items lastItemPosition is 9, so the check passes when the last
            // visible position is 8 or 9. The child for that position, clamped to the last child
            // index, must then end at or above the list's bottom.
            final int lastItemPosition = adapter.getCount() - 1;
            final int lastVisiblePosition = listView.getLastVisiblePosition();

            if (lastVisiblePosition >= lastItemPosition - 1) {
                final int childIndex = Math.min(lastVisiblePosition - listView.getFirstVisiblePosition(), listView.getChildCount() - 1);
                final View lastVisibleChild = listView.getChildAt(childIndex);
                if (lastVisibleChild != null) {
                    return lastVisibleChild.getBottom() <= listView.getBottom();
                }
            }
        }
        return false;
    }

    @Override
    protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
        return new HeaderLoadingLayoutNew(context);
    }

    // ids count up from 1; once the counter reaches 5 every further id is 1
    private static int getNextId() {
        if (sNextViewId == 5) {
            return 1;
        }
        final int current = sNextViewId;
        sNextViewId = current + 1;
        return current;
    }

}
