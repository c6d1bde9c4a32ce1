/*
 * Collects the steps the settings and statistics tests share: logging in, tapping views, waiting
 * on the main looper, searching view trees, reading chart pages and posting form data. Most
 * helpers delegate to CustomerTestSupport. This class adds resetting ToastUtil's static toast
 * after every login, the depth-first view search, and fetching a chart page. login must come first
 * in a test, since post sends requests as the logged-in user.
 */
package com.zenmeza.cn.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.zenmeza.cn.activity.login.LoadingDataActivity;
import com.zenmeza.cn.customer.CustomerTestSupport;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.util.ToastUtil;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the settings tests: a logged-in user against the server replacement, waiting for the app's tasks. */
final class SettingsTestSupport {

	private SettingsTestSupport() {
	}

	/** Logs in as the seeded user the way LoginActivity stores a login (user, id, session). */
	static User login(String phone) throws Exception {
		// Every test starts with this login, so the static reset below runs once per test before
		// any screen shows a toast.
		User user = CustomerTestSupport.login(phone);
		freshStatics();
		return user;
	}

	/** A static that outlives a test: ToastUtil's reused toast (made in the previous test's application). */
	static void freshStatics() throws Exception {
		// Reflection is needed because the field is private to ToastUtil; set with a null target,
		// which works only because the field is static.
		Field toast = ToastUtil.class.getDeclaredField("toast");
		toast.setAccessible(true);
		toast.set(null, null);
	}

	/** Taps a view and lets the main looper run what the tap posted (ButterKnife re-arms its click guard there). */
	static void click(View v) {
		// performClick only calls the listener; idling the main looper afterwards runs whatever
		// the listener posted before the caller asserts.
		v.performClick();
		ShadowLooper.idleMainLooper();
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

	/** All texts shown inside a view, joined. */
	static String texts(View v) {
		return CustomerTestSupport.texts(v);
	}

	/** The first view of a class inside a view (depth first), or null. */
	static <T extends View> T first(View v, Class<T> c) {
		// The view itself is checked before its children, so a matching root is returned directly;
		// children are searched in index order, so the first match in layout order wins.
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = first(((ViewGroup) v).getChildAt(i), c);
				if (t != null) {
					return t;
				}
			}
		}
		// Null when neither v nor any descendant is of the class, including when v is a plain view
		// of another class.
		return null;
	}

	/** The page a chart screen's WebView loaded last, fetched from the server as the WebView would. */
	static String chartPage(Activity chart) throws Exception {
		// The WebView's shadow only records the URL and does not load it; the page is fetched here
		// instead, so it reflects the server's records at the time of this call, not at the time
		// of the load.
		String url = shadowOf(first(chart.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// stream as one token; an empty answer would make Scanner throw
			// NoSuchElementException.
			return s.useDelimiter("\\A").next();
		}
	}

	/** Runs the after-login loading screen (user, menu switches, default statistic and menu settings) to its end. */
	static void loadData() throws Exception {
		// The loading screen finishes itself when done, and the wait below is for exactly that.
		final LoadingDataActivity loading = start(LoadingDataActivity.class);
		waitFor("loading data", loading::isFinishing);
		shadowOf(loading).getNextStartedActivity(); // MainActivity, not opened here
	}

	/** Posts form fields to a server URL the way the app does, as the logged-in user; returns the answer's data. */
	static String post(String url, String... kv) {
		// kv holds alternating names and values, e.g. post(url, "custId", "1", "jsonStr", "{...}")
		// gives two pairs; an odd count makes kv[i + 1] throw ArrayIndexOutOfBoundsException.
		List<NameValuePair> l = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2) {
			l.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		}
		// The call returns its String answer on the test thread, so the record exists on the
		// server before the test's next step runs.
		return ApiClient.postRequest(url, l);
	}
}
