/*
 * Gathers the steps the office tests share. Most of them delegate to CustomerTestSupport, so both
 * test packages log in, start screens, wait and read lists the same way. The picker helpers are
 * specific to this class and must run in order: picker() rebuilds the intent the screen asked for,
 * tick() taps rows in it, and save() presses its save view and feeds the result back into the
 * screen through the shadow. This is needed because under Robolectric a started picker's result is
 * not delivered unless the test hands it over.
 */
package com.zenmeza.cn.office;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.SelectContactAndDepartActivity;
import com.zenmeza.cn.customer.CustomerTestSupport;
import com.zenmeza.cn.entity.User;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the office tests: a logged-in user against the server replacement, waiting for the app's tasks. */
final class OfficeTestSupport {

	/**
	 * No instances are made; every member is static.
	 */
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
		// rows() forces layout first, because without it the list has no child views to search.
		rows(list);
		// Only on-screen children are searched, so the position passed is the child index shifted
		// by the first visible position. A row scrolled out of view is reported as missing.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				list.performItemClick(list.getChildAt(i), i + list.getFirstVisiblePosition(), 0);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Opens the picker the screen asked for last, with the request as a device hands it over: parcelled, so that the
	 * lists in it are the picker's own.
	 */
	static <T extends Activity> T picker(Activity screen, Class<T> c) {
		Parcel p = Parcel.obtain();
		shadowOf(screen).getNextStartedActivityForResult().intent.writeToParcel(p, 0);
		// The parcel is rewound before reading and recycled only after the new intent has been
		// built from it.
		p.setDataPosition(0);
		T picker = start(c, Intent.CREATOR.createFromParcel(p));
		p.recycle();
		return picker;
	}

	/** Taps the row of the picker's list that shows the text, once the list shows it. */
	static void tick(Activity picker, int list, final String text) throws Exception {
		final ListView rows = (ListView) picker.findViewById(list);
		waitFor(text + " in the picker", () -> rows(rows) > 0 && texts(rows).contains(text));
		clickRow(rows, text);
	}

	/** Presses the picker's save view and hands the picker's answer back to the screen. */
	static void save(Activity screen, Activity picker, int save) {
		click(picker.findViewById(save));
		// The result code and intent are read right after the click, so the picker must set its
		// result synchronously in its save handler.
		shadowOf(screen).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * In the range picker (SelectContactAndDepartActivity): ticks the colleague (when not null), then on the
	 * department tab taps each department's row (the one below the select-all row for 全公司), and saves.
	 */
	static void range(Activity screen, String user, String... departs) throws Exception {
		Activity picker = picker(screen, SelectContactAndDepartActivity.class);
		if (user != null) {
			tick(picker, R.id.contact_select_lv, user);
		}
		if (departs.length > 0) {
			click(picker.findViewById(R.id.btn2));
			final ListView list = (ListView) picker.findViewById(R.id.depart_select_lv);
			// Waiting for more than two rows makes sure departments have loaded beyond the leading
			// rows.
			waitFor("the departments", () -> rows(list) > 2);
			for (String depart : departs) {
				// The search starts at child 1 and walks down until a child's text contains the
				// name. It then uses the child index as the position, which matches the adapter
				// position only while the list is unscrolled.
				int row = 1;
				while (!texts(list.getChildAt(row)).contains(depart)) {
					row++;
				}
				list.performItemClick(list.getChildAt(row), row, row);
			}
		}
		save(screen, picker, R.id.tv_save);
	}

	/** Clicks a view, then lets the main looper run (ButterKnife ignores a second click until then). */
	static void click(View v) {
		v.performClick();
		// Idling for 100 ms also advances the main looper's clock, so tasks posted with a delay
		// within that span run too.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** All texts shown inside a view, joined. */
	static String texts(View v) {
		return CustomerTestSupport.texts(v);
	}
}
