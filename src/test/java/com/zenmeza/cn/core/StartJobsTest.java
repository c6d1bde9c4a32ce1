/*
 * Starts the splash on a fresh install and runs the main looper forward in virtual time. It checks
 * that the splash opened the guide and is finishing, then builds the guide from that same intent
 * and counts its pages. The reset before each test stops a login stored by an earlier test from
 * routing the splash elsewhere.
 */
package com.zenmeza.cn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.login.GuideActivity;
import com.zenmeza.cn.activity.login.WelcomeActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The app's start: the splash routes a fresh install to the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void freshInstall() {
        FreshInstall.reset();
    }

    @Test
    public void welcomeOnFreshInstallOpensGuide() {
        // setup() drives the activity through create, start and resume to visible, as a real
        // launch would.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertNotNull(welcome.get().findViewById(R.id.welcome_imageview));

        // The splash fades for 2.5 s, then routes.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        // Robolectric only records the started activity, so the guide is built by hand from this
        // intent below.
        Intent next = shadowOf(welcome.get()).getNextStartedActivity();
        assertNotNull("the splash opened nothing", next);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        // The splash must also finish itself, or back would return to it.
        assertTrue(welcome.get().isFinishing());

        // The guide opens with its pages.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePages_id);
        assertNotNull(pager);
        // The guide is expected to offer five pages through its adapter.
        assertEquals(5, pager.getAdapter().getCount());
    }
}
