package com.zenmeza.cn.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.login.LoginActivity;
import com.zenmeza.cn.activity.login.PassInputActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TmpCoreProbeTest {
    @Before public void r() { FreshInstall.reset(); }

    @Test
    public void loginOpens() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.login_ed_name));
        a.findViewById(R.id.login_btn).performClick();
        System.out.println("TOAST=" + ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.more).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void swipeBackCloses() {
        PassInputActivity a = Robolectric.buildActivity(PassInputActivity.class).setup().visible().get();
        View decor = a.getWindow().getDecorView();
        decor.layout(0, 0, 480, 800);
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 300, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 300, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 300, 300, 0));
        assertTrue(a.isFinishing());
    }
}
