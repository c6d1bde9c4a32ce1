/*
 * Drives PullToRefreshListView with touch events, delayed refreshes and scroll states, and counts
 * how often each refresh callback runs. Every test starts from the same three-row list built in
 * setUp, whose listener only adds to the two counters. A state can then be read through
 * isPullRefreshing and isPullLoading, and each case must put the right one on until its complete
 * call.
 */
package com.zenmeza.cn.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    private PullToRefreshListView list;
    /**
     * These count the listener's calls, so each test can show that exactly one direction fired.
     */
    private int downCalls;
    private int upCalls;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new PullToRefreshListView(activity);
        activity.setContentView(list);
        list.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                downCalls++;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                upCalls++;
            }
        });
        // Runs the layout that setContentView posted, so the header and footer have their sizes
        // before the first touch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Down, move and up events share one timestamp; only y changes, so each drag is a straight
     * vertical line at x=50.
     */
    private void touch(int action, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, 50, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void pullingDownPastTheHeaderRefreshesUntilComplete() {
        touch(MotionEvent.ACTION_DOWN, 10);
        // Twenty moves of 30 px take the finger from 10 to 600, far beyond the header's height, so
        // letting go must start a refresh.
        for (int y = 30; y <= 600; y += 30) {
            touch(MotionEvent.ACTION_MOVE, y);
        }
        touch(MotionEvent.ACTION_UP, 600);
        assertEquals(1, downCalls);
        assertEquals(0, upCalls);
        assertTrue(list.isPullRefreshing());

        list.onPullDownRefreshComplete();
        // Idling a second lets the header's scroll-back animation finish, after which the view is
        // back at scroll 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(list.isPullRefreshing());
        assertEquals(0, list.getScrollY());
    }

    @Test
    public void pullingUpPastTheFooterLoadsMoreWhenPullLoadIsOn() {
        // Pull-up loading is off by default, and the test turns it on first, so the upward drag
        // can reach the footer.
        list.setPullLoadEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();
        touch(MotionEvent.ACTION_DOWN, 600);
        // This is the mirror of the pull-down test, from 600 up to 0 in steps of 30, and it must
        // call only onPullUpToRefresh.
        for (int y = 570; y >= 0; y -= 30) {
            touch(MotionEvent.ACTION_MOVE, y);
        }
        touch(MotionEvent.ACTION_UP, 0);
        assertEquals(1, upCalls);
        assertEquals(0, downCalls);
        assertTrue(list.isPullLoading());
    }

    @Test
    public void doPullRefreshingCallsTheListenerAfterTheDelay() {
        // The refresh is posted with a 500 ms delay, so no call comes right away; 600 ms of idling
        // runs it exactly once.
        list.doPullRefreshing(true, 500);
        assertEquals(0, downCalls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, downCalls);
    }

    @Test
    public void scrollingToTheEndLoadsMoreUntilNoMoreData() {
        list.setScrollLoadEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = list.getRefreshableView();
        // With only three rows the list already shows its last one, so an idle scroll state starts
        // the scroll-load at once.
        list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, upCalls);
        assertTrue(list.isPullLoading());

        list.onPullUpRefreshComplete();
        list.setHasMoreData(false);
        // After the load completes and there is no more data, reaching the end again must not call
        // the listener, so upCalls stays at 1.
        list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, upCalls);
        assertEquals(0, downCalls);
    }
}
