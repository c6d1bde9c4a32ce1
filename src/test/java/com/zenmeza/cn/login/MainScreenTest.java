/*
 * Drives the login flow through the loading screen into MainActivity, which is opened on the tab
 * that the "skip" extra names. It then taps the office grid item whose officeId is "3" and expects
 * AfficheActivity to start next.
 */
package com.zenmeza.cn.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.affiche.AfficheActivity;
import com.zenmeza.cn.activity.login.LoadingDataActivity;
import com.zenmeza.cn.entity.Office;
import com.zenmeza.cn.main.MainActivity;
import com.zenmeza.cn.main.OfficeActivity;
import com.zenmeza.cn.server.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zenmeza.cn.login.LoginJobsTest.login;
import static com.zenmeza.cn.login.LoginJobsTest.nextScreen;
import static com.zenmeza.cn.login.LoginJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** MainActivity after a login: the tab named by "skip", and the office tab's modules. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() {
		// Each test starts the test server first, because the login below talks to it.
		TestServer.start();
	}

	@Test
	public void skipWorkShowsTheOfficeTabWhichOpensAModule() throws Exception {
		// Each nextScreen call takes the intent a screen started. The login screen's intent starts
		// LoadingDataActivity, and that screen's next intent is the MainActivity launch reused
		// below.
		Intent main = nextScreen(start(LoadingDataActivity.class, nextScreen(login("13800000002", "123456"))));
		MainActivity m = start(MainActivity.class, main.putExtra("skip", "work"));
		Activity tab = m.getLocalActivityManager().getCurrentActivity();
		assertTrue(tab instanceof OfficeActivity);
		GridView grid = (GridView) tab.findViewById(R.id.office_grid);
		// This stays -1 if no grid item has officeId "3". If several items match, the last one
		// wins.
		int affiche = -1;
		for (int i = 0; i < grid.getCount(); i++) {
			if ("3".equals(((Office) grid.getItemAtPosition(i)).officeId)) {
				affiche = i;
			}
		}
		grid.performItemClick(null, affiche, affiche);
		// The module tap happens inside the tab, so the started screen is read from the tab and
		// not from MainActivity.
		assertEquals(AfficheActivity.class.getName(), nextScreen(tab).getComponent().getClassName());
	}
}
