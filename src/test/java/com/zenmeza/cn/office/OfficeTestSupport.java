package com.zenmeza.cn.office;


import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zenmeza.cn.customer.CustomerTestSupport;
import com.zenmeza.cn.entity.User;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the office tests: a logged-in user against the server replacement, waiting for the app's tasks. */
final class OfficeTestSupport {

	private OfficeTestSupport() {
	}

	/** Logs in as the seeded user the way LoginActivity stores a login (user, id, session). */
	static User login(String phone) throws Exception {
		return CustomerTestSupport.login(phone);
	}

	/** Runs the main looper (and lets background tasks work) until the condition holds. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		CustomerTestSupport.waitFor(what, condition);
	}

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		return CustomerTestSupport.start(c, intent);
	}

	static <T extends Activity> T start(Class<T> c) {
		return CustomerTestSupport.start(c);
	}

	/** Opens the screen the activity started last, asserting its class. */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		return CustomerTestSupport.next(from, c);
	}

	/** Lays out a list so that its rows exist, and returns the number of rows (header/footer excluded). */
	static int rows(ListView list) {
		return CustomerTestSupport.rows(list);
	}

	/** Clicks the row of a list that shows the text, the way a tap does (the list's item click listener). */
	static void clickRow(ListView list, String text) {
		rows(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				list.performItemClick(list.getChildAt(i), i + list.getFirstVisiblePosition(), 0);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Clicks a view, then lets the main looper run (ButterKnife ignores a second click until then). */
	static void click(View v) {
		v.performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** All texts shown inside a view, joined. */
	static String texts(View v) {
		return CustomerTestSupport.texts(v);
	}
}
