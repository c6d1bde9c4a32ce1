/*
 * Moves the whole layout with scrollTo instead of resizing children: negative top and bottom
 * padding equal to the strip heights puts both strips out of sight, a negative scrollY reveals the
 * header and a positive one the footer. onInterceptTouchEvent claims a drag only when the subclass
 * reports its view at the top or bottom, and onTouchEvent scrolls by the finger's travel divided
 * by 2.5. pullDownState and pullUpState follow each strip; a release in RELEASE_TO_REFRESH calls
 * startRefreshing or onLoadingStarted, which set REFRESHING and call the listener, and only the
 * matching complete call scrolls back to 0.
 */
package com.zenmeza.cn.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenmeza.cn.pulltorefresh.PullConstants.State;

/**
 * A vertical layout holding a header strip, the refreshable view and a footer strip. Dragging
 * down while the view is at its top shows the header; released past the header's height it
 * refreshes (OnRefreshListener.onPullDownToRefresh). Dragging up at the bottom does the same with
 * the footer when pull-load is on (onPullUpToRefresh). The owner ends either with
 * onPullDownRefreshComplete / onPullUpRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        /** Pull-down released: reload from the start. */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /** Pull-up released or scrolled to the end: load the next page. */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * e.g. a 100px drag scrolls the layout 40px.
     */
    private static final float OFFSET_RADIO = 2.5f;
    /**
     * Milliseconds for each animated open or return.
     */
    private static final int SCROLL_DURATION = 150;

    protected T refreshableView;
    /**
     * Holds the refreshable view; onSizeChanged sets its height to the layout's own.
     */
    private FrameLayout refreshableViewWrapper;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    private OnRefreshListener<T> refreshListener;

    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = false;
    private boolean scrollLoadEnabled = false;
    /**
     * Cleared through setInterceptTouchEventEnabled to let children keep every touch.
     */
    private boolean interceptEventEnable = true;
    /**
     * Shared by both touch methods: once true, later events of the gesture go straight to
     * onTouchEvent; up or cancel clears it.
     */
    private boolean isHandledTouchEvent = false;

    /**
     * REFRESHING here means the listener was called and the complete call is still due; pull-up
     * loading uses REFRESHING too.
     */
    private State pullDownState = State.NONE;
    private State pullUpState = State.NONE;

    /**
     * Pixel heights used as negative padding; footerHeight stays 0 while pull-load is off.
     */
    private int headerHeight;
    private int footerHeight;
    private int touchSlop;
    /**
     * Y of the last event a delta was taken from.
     */
    private float lastMotionY = -1;
    /**
     * The running return animation; a new one cancels it first.
     */
    private ValueAnimator scroller;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("unchecked")
    public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // These factories run inside this constructor, so overrides see subclass fields not yet
        // set.
        headerLayout = createHeaderLoadingLayout(context, attrs);
        footerLayout = createFooterLoadingLayout(context, attrs);
        refreshableView = (T) createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(headerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The height is replaced in onSizeChanged, so the view fills the visible area while the
        // strips sit in the padding outside it.
        addView(refreshableViewWrapper, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 10));
        addView(footerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Pull-load starts off, so the footer is hidden and reports 0 height before the padding is
        // set.
        footerLayout.setLoadEnabled(pullLoadEnabled);
        refreshLoadingViewsSize();
    }

    protected abstract View createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
        return new HeaderLoadingLayout(context);
    }

    protected LoadingLayout createFooterLoadingLayout(Context context, AttributeSet attrs) {
        return new FooterLoadingLayout(context);
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public LoadingLayout getHeaderLoadingLayout() {
        return headerLayout;
    }

    public LoadingLayout getFooterLoadingLayout() {
        return footerLayout;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        this.pullRefreshEnabled = pullRefreshEnabled;
    }

    public boolean isPullRefreshEnabled() {
        return pullRefreshEnabled && headerLayout != null;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        this.pullLoadEnabled = pullLoadEnabled;
        if (footerLayout != null) {
            footerLayout.setLoadEnabled(pullLoadEnabled);
            // Showing or hiding the footer changes its reported height, so the padding must
            // follow.
            refreshLoadingViewsSize();
        }
    }

    public boolean isPullLoadEnabled() {
        return pullLoadEnabled && footerLayout != null;
    }

    /** Load the next page on its own when the view is scrolled to its end. */
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        this.scrollLoadEnabled = scrollLoadEnabled;
    }

    public boolean isScrollLoadEnabled() {
        return scrollLoadEnabled;
    }

    public boolean isPullRefreshing() {
        return pullDownState == State.REFRESHING;
    }

    public boolean isPullLoading() {
        return pullUpState == State.REFRESHING;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        if (headerLayout != null) {
            headerLayout.setLastUpdatedLabel(label);
        }
        if (footerLayout != null) {
            footerLayout.setLastUpdatedLabel(label);
        }
    }

    /** Ends a pull-down refresh: the header slides away. */
    public void onPullDownRefreshComplete() {
        // Does nothing unless a pull-down refresh is running, so extra calls have no effect.
        if (isPullRefreshing()) {
            pullDownState = State.RESET;
            onStateChanged(State.RESET, false);
            headerLayout.setState(State.RESET);
            smoothScrollTo(0);
        }
    }

    /** Ends a pull-up (or scroll) load: the footer goes back to its rest state. */
    public void onPullUpRefreshComplete() {
        if (isPullLoading()) {
            pullUpState = State.RESET;
            onStateChanged(State.RESET, true);
            onReset();
            smoothScrollTo(0);
        }
    }

    /** Puts the load-more footer back to rest, keeping a "no more data" footer as it is. */
    public void onReset() {
        if (footerLayout != null && footerLayout.getState() != State.NO_MORE_DATA) {
            footerLayout.setState(State.RESET);
        }
    }

    /**
     * Starts a refresh as if the user had pulled down, after delayMillis: the header shows its
     * loading state and the listener's onPullDownToRefresh runs.
     */
    public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Scrolling to minus the header height shows the whole header.
                int newScrollValue = -headerHeight;
                int duration = smoothScroll ? SCROLL_DURATION : 0;
                // startRefreshing runs first, so the listener is called before the scroll; if a
                // refresh is already running it returns and only the scroll happens.
                startRefreshing();
                smoothScrollTo(newScrollValue, duration);
            }
        }, delayMillis);
    }

    /**
     * Hook called with each new state of either strip; isReverseDirection is true for the footer.
     * Does nothing here.
     */
    protected void onStateChanged(State state, boolean isReverseDirection) {
    }

    protected void startRefreshing() {
        if (isPullRefreshing()) {
            return;
        }
        // State is set before the listener is called, so isPullRefreshing is already true inside
        // the callback.
        pullDownState = State.REFRESHING;
        onStateChanged(State.REFRESHING, false);
        if (headerLayout != null) {
            headerLayout.setState(State.REFRESHING);
        }
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    /** Starts loading the next page (pull-up released, or the end reached with scroll-load on). */
    protected void onLoadingStarted() {
        if (isPullLoading()) {
            return;
        }
        // Set before the listener runs, as in startRefreshing.
        pullUpState = State.REFRESHING;
        onStateChanged(State.REFRESHING, true);
        LoadingLayout footer = getFooterLoadingLayout();
        if (footer != null) {
            footer.setState(State.REFRESHING);
        }
        if (refreshListener != null) {
            refreshListener.onPullUpToRefresh(this);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshLoadingViewsSize();
        ViewGroup.LayoutParams lp = refreshableViewWrapper.getLayoutParams();
        // e.g. a layout 800px tall gets an 800px wrapper; the layout request is posted because
        // this runs during a layout pass.
        if (lp.height != h) {
            lp.height = h;
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private void refreshLoadingViewsSize() {
        // e.g. a 60dp header at density 2 gives 120px and a top padding of -120, which places it
        // just above the visible area.
        headerHeight = headerLayout != null ? headerLayout.getContentSize() : 0;
        footerHeight = footerLayout != null && pullLoadEnabled ? footerLayout.getContentSize() : 0;
        setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), -footerHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Neither direction enabled, or interception turned off: children keep every event.
        if (!interceptEventEnable || (!isPullLoadEnabled() && !isPullRefreshEnabled())) {
            return false;
        }
        final int action = event.getAction();
        // Up or cancel ends the gesture and is never intercepted.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isHandledTouchEvent = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && isHandledTouchEvent) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The press itself is never taken, so children still receive it; only later moves
                // can be claimed.
                lastMotionY = event.getY();
                isHandledTouchEvent = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = event.getY() - lastMotionY;
                // While a strip is busy, any move is examined even inside the touch slop.
                // lastMotionY only advances here, so small moves add up from the last point until
                // they pass the slop.
                if (Math.abs(deltaY) > touchSlop || isPullRefreshing() || isPullLoading()) {
                    lastMotionY = event.getY();
                    // A header already showing (scrollY below 0) is claimed in either direction so
                    // it can be pushed back; otherwise the finger must move down by more than half
                    // a pixel.
                    boolean pullDown = isPullRefreshEnabled() && isReadyForPullDown()
                            && (getScrollY() < 0 || deltaY > 0.5f);
                    // Mirror rule for the footer: already showing, or moving up.
                    boolean pullUp = isPullLoadEnabled() && isReadyForPullUp()
                            && (getScrollY() > 0 || deltaY < -0.5f);
                    isHandledTouchEvent = pullDown || pullUp;
                }
                break;
            default:
                break;
        }
        return isHandledTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing below took the press (e.g. an empty view): keep the gesture for pulling.
                lastMotionY = ev.getY();
                handled = isPullRefreshEnabled() || isPullLoadEnabled();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getY() - lastMotionY;
                lastMotionY = ev.getY();
                // The header is tried first; a zero delta counts for either direction.
                if (isPullRefreshEnabled() && isReadyForPullDown() && (getScrollY() < 0 || deltaY >= 0)) {
                    pullHeaderLayout(deltaY / OFFSET_RADIO);
                    isHandledTouchEvent = true;
                    handled = true;
                } else if (isPullLoadEnabled() && isReadyForPullUp() && (getScrollY() > 0 || deltaY <= 0)) {
                    pullFooterLayout(deltaY / OFFSET_RADIO);
                    isHandledTouchEvent = true;
                    handled = true;
                } else {
                    // Neither direction fits, so the move is not handled.
                    isHandledTouchEvent = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only a drag this view moved can start a refresh or load.
                if (isHandledTouchEvent) {
                    isHandledTouchEvent = false;
                    if (isReadyForPullDown() && getScrollY() < 0) {
                        if (pullRefreshEnabled && pullDownState == State.RELEASE_TO_REFRESH) {
                            startRefreshing();
                            handled = true;
                        }
                        // Also runs after startRefreshing, where it parks the header at its full
                        // height.
                        resetHeaderLayout();
                    } else if (isReadyForPullUp() && getScrollY() > 0) {
                        if (isPullLoadEnabled() && pullUpState == State.RELEASE_TO_REFRESH) {
                            onLoadingStarted();
                            handled = true;
                        }
                        resetFooterLayout();
                    }
                }
                break;
            default:
                break;
        }
        return handled;
    }

    private void pullHeaderLayout(float delta) {
        int oldScrollY = getScrollY();
        // Moving up past the rest point clamps to 0 so a header pull never turns into a footer
        // pull, e.g. scrollY -10 and delta -15 would reach +5, so it stops at 0.
        if (delta < 0 && (oldScrollY - delta) >= 0) {
            scrollTo(0, 0);
            return;
        }
        // Truncating to int drops moves under a pixel, e.g. a delta of 0.8 scrolls nothing.
        scrollBy(0, -(int) delta);
        int scrollY = Math.abs(getScrollY());
        if (headerLayout != null && headerHeight != 0 && !isPullRefreshing()) {
            // Strictly past the header height arms the release, e.g. 121px against a 120px header;
            // the state is left alone while refreshing.
            pullDownState = scrollY > headerHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
            headerLayout.setState(pullDownState);
            onStateChanged(pullDownState, false);
        }
    }

    private void pullFooterLayout(float delta) {
        int oldScrollY = getScrollY();
        // Mirror clamp: moving down past 0 stops at 0 instead of opening the header.
        if (delta > 0 && (oldScrollY - delta) <= 0) {
            scrollTo(0, 0);
            return;
        }
        scrollBy(0, -(int) delta);
        int scrollY = Math.abs(getScrollY());
        if (footerLayout != null && footerHeight != 0 && !isPullLoading()
                && footerLayout.getState() != State.NO_MORE_DATA) {
            pullUpState = scrollY > footerHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
            footerLayout.setState(pullUpState);
            onStateChanged(pullUpState, true);
        }
    }

    private void resetHeaderLayout() {
        final int scrollY = Math.abs(getScrollY());
        final boolean refreshing = isPullRefreshing();
        // A running refresh released at or under the header height scrolls fully back, e.g. 80px
        // with a 120px header goes to 0; further out it parks at -120.
        if (refreshing && scrollY <= headerHeight) {
            smoothScrollTo(0);
            return;
        }
        smoothScrollTo(refreshing ? -headerHeight : 0);
        if (!refreshing) {
            // Without a refresh the header returns to rest.
            pullDownState = State.RESET;
            headerLayout.setState(State.RESET);
        }
    }

    private void resetFooterLayout() {
        final int scrollY = Math.abs(getScrollY());
        final boolean loading = isPullLoading();
        // Mirror of the header: a running load parks at +footerHeight only when released past it.
        if (loading && scrollY <= footerHeight) {
            smoothScrollTo(0);
            return;
        }
        smoothScrollTo(loading ? footerHeight : 0);
        if (!loading) {
            pullUpState = State.RESET;
            // onReset rather than setState keeps a NO_MORE_DATA footer.
            onReset();
        }
    }

    private void smoothScrollTo(int newScrollValue) {
        smoothScrollTo(newScrollValue, SCROLL_DURATION);
    }

    private void smoothScrollTo(int newScrollValue, long duration) {
        if (scroller != null) {
            // A new target cancels the running animation so two never fight over scrollY.
            scroller.cancel();
        }
        int oldScrollValue = getScrollY();
        if (oldScrollValue == newScrollValue) {
            return;
        }
        // Zero or negative duration jumps straight there.
        if (duration <= 0) {
            scrollTo(0, newScrollValue);
            return;
        }
        scroller = ValueAnimator.ofInt(oldScrollValue, newScrollValue);
        scroller.setDuration(duration);
        scroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame scrolls to the animated whole-pixel value.
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scroller.start();
    }

    protected void setInterceptTouchEventEnabled(boolean enabled) {
        interceptEventEnable = enabled;
    }
}
