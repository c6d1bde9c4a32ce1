/*
 * Wraps a ListView in the pull-to-refresh base so that pulling at the top or bottom edge refreshes
 * or loads, and it can also load when a scroll settles at the end. createListView builds the list
 * and registers this class as its scroll listener, and a caller's listener is stored and sent
 * every event afterwards. With scroll-load on, a FooterLoadingLayout inside the list replaces the
 * base footer in getFooterLoadingLayout. Its NO_MORE_DATA state is set by setHasMoreData, kept by
 * onReset and checked by hasMoreData before any load starts.
 */
package com.zenmeza.cn.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import com.zenmeza.cn.pulltorefresh.PullConstants.State;

/**
 * A ListView that refreshes when pulled down and loads the next page when pulled up
 * (setPullLoadEnabled) or when scrolled to its last item (setScrollLoadEnabled). With scroll-load
 * on, the load-more footer sits at the end of the list; setHasMoreData(false) turns it into
 * "no more data" and stops further loads.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    /**
     * Set once in createListView; the edge checks below read it, so they need the view built
     * during base construction.
     */
    private ListView listView;
    /**
     * Created the first time scroll-load is enabled and kept for the life of the view, so the list
     * never gets a second footer.
     */
    private LoadingLayout loadMoreFooter;
    /**
     * The caller's listener; the ListView itself always reports to this class, which passes each
     * event on.
     */
    private AbsListView.OnScrollListener scrollListener;
    private ScrollStateCallBack scrollStateCallBack;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Pull-up loading stays off unless a caller turns it on.
        setPullLoadEnabled(false);
    }

    protected ListView createListView(Context context, AttributeSet attrs) {
        ListView lv = new ListView(context);
        listView = lv;
        // The setOnScrollListener override below stores a caller's listener instead of replacing
        // this one.
        lv.setOnScrollListener(this);
        return lv;
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createListView(context, attrs);
    }

    public void setHasMoreData(boolean hasMoreData) {
        LoadingLayout footer = getFooterLoadingLayout();
        if (footer != null) {
            if (!hasMoreData) {
                footer.setState(State.NO_MORE_DATA);
            } else if (footer.getState() == State.NO_MORE_DATA) {
                footer.setState(State.RESET);
            }
        }
    }

    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        scrollListener = l;
    }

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
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        // The base records the flag first, so getFooterLoadingLayout below already sees the new
        // setting.
        super.setScrollLoadEnabled(scrollLoadEnabled);
        if (scrollLoadEnabled) {
            // A subclass that keeps its own list footer answers null here until it has made it.
            if (loadMoreFooter == null && getFooterLoadingLayout() != null) {
                loadMoreFooter = new FooterLoadingLayout(getContext());
                // The footer is added as not selectable and with no data object; ListView then
                // wraps the adapter, so getAdapter().getCount() includes this row.
                listView.addFooterView(loadMoreFooter, null, false);
            }
            if (loadMoreFooter != null) {
                loadMoreFooter.setLoadEnabled(true);
            }
        } else if (loadMoreFooter != null) {
            loadMoreFooter.setLoadEnabled(false);
        }
    }

    @Override
    public LoadingLayout getFooterLoadingLayout() {
        // The list footer is used only while scroll-load is on; otherwise the base footer is
        // returned, which may be null.
        return isScrollLoadEnabled() && loadMoreFooter != null ? loadMoreFooter : super.getFooterLoadingLayout();
    }

    @Override
    public void onReset() {
        super.onReset();
        // A finished refresh or load resets the list footer but leaves "no more data" in place
        // until setHasMoreData(true).
        if (loadMoreFooter != null && loadMoreFooter.getState() != State.NO_MORE_DATA) {
            loadMoreFooter.setState(State.RESET);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollStateCallBack != null) {
            scrollStateCallBack.onScrollState(scrollState);
        }
        // A load starts when the list goes idle or starts flinging with its last row in view;
        // SCROLL_STATE_TOUCH_SCROLL never starts one, so a slow drag to the end waits until the
        // state turns idle.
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

    private boolean hasMoreData() {
        LoadingLayout footer = getFooterLoadingLayout();
        // With no footer there is nothing to show "no more data", so loading counts as allowed.
        return footer == null || footer.getState() != State.NO_MORE_DATA;
    }

    private boolean isFirstItemVisible() {
        final Adapter adapter = listView.getAdapter();
        // A missing or empty adapter counts as being at both edges, so pulls still work on an
        // empty list.
        if (null == adapter || adapter.isEmpty()) {
            return true;
        }
        if (listView.getFirstVisiblePosition() > 0) {
            return false;
        }
        // With position 0 in view, the list is at its top only when the first child's top edge is
        // not above the list's top; with no children the value is 0, which counts as the top.
        int mostTop = (listView.getChildCount() > 0) ? listView.getChildAt(0).getTop() : 0;
        return mostTop >= 0;
    }

    private boolean isLastItemVisible() {
        final Adapter adapter = listView.getAdapter();
        if (null == adapter || adapter.isEmpty()) {
            return true;
        }
        final int lastItemPosition = adapter.getCount() - 1;
        final int lastVisiblePosition = listView.getLastVisiblePosition();
        // Example: 20 rows including the footer give lastItemPosition 19, so a last visible
        // position of 18 or 19 goes on to the bottom-edge test.
        if (lastVisiblePosition >= lastItemPosition - 1) {
            // Turns the adapter position into a child index, clamped so getChildAt never gets an
            // index past the last child.
            final int childIndex = Math.min(lastVisiblePosition - listView.getFirstVisiblePosition(),
                    listView.getChildCount() - 1);
            final View lastVisibleChild = listView.getChildAt(childIndex);
            if (lastVisibleChild != null) {
                // Ready only when that child's bottom is not below the list's bottom.
                return lastVisibleChild.getBottom() <= listView.getBottom();
            }
        }
        return false;
    }
}
