/*
 * Checks the date-time popup's month wheel and its sure button: the popup opens on 31 January
 * 2023, a touch drag turns the month wheel to February, and tapping sure must report 28 February
 * through the listener, with the day clamped to the shorter month.
 */
package com.zenmeza.cn.shared;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zenmeza.cn.R;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickerPopupTest {

    /**
     * The listener writes its four arguments here in order (year, month, date, label), so the test
     * can read them once sure is tapped; the label is never checked.
     */
    private final String[] picked = new String[4];

    @Test
    public void turningToAShorterMonthClampsTheDayAndSureReturnsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DateTimePickerPopup popup = DateTimePickerPopup.create(activity).withDate("2023-01-31", "yyyy-MM-dd");
        popup.open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {
            @Override
            public void onDateTimeSelected(String year, String month, String date, String label) {
                picked[0] = year;
                picked[1] = month;
                picked[2] = date;
                picked[3] = label;
            }
        });
        // Runs what opening the popup posted to the main looper, so the wheels are ready before
        // the drag.
        shadowOf(Looper.getMainLooper()).idle();

        // drag the month wheel up by one item: January -> February
        int step = popup.monthWheel.textSize * 2;
        // Ten moves 50 ms apart carry the finger from y=200 up by one and a half steps, then it
        // lifts; with a textSize of 20 the step is 40 and the finger ends at y=140, and the wheel
        // must settle on item 1, which is February.
        long t = SystemClock.uptimeMillis();
        popup.monthWheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        for (int i = 1; i <= 10; i++) {
            popup.monthWheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 10,
                    200 - (step + step / 2) * i / 10f, 0));
        }
        popup.monthWheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 10, 200 - step - step / 2, 0));
        assertEquals(1, popup.monthWheel.getCurrentItem());

        popup.getContentView().findViewById(R.id.sure).performClick();
        assertEquals("2023", picked[0]);
        assertEquals("2", picked[1]);
        // The start day, 31, does not exist in February 2023, so the date must come back as the
        // 28th.
        assertEquals("2023-02-28", picked[2]);
    }
}
