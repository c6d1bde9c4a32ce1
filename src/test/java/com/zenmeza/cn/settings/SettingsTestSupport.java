package com.zenmeza.cn.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.activity.login.LoadingDataActivity;
import com.zenmeza.cn.core.FreshInstall;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.server.TestServer;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.ToastUtil;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the settings tests: a logged-in user against the server replacement, waiting for the app's tasks. */
final class SettingsTestSupport {

	private SettingsTestSupport() {
	}

	/** Logs in as the seeded user the way LoginActivity stores a login (user, id, session). */
	static User login(String phone) throws Exception {
		FreshInstall.reset();
		freshStatics();
		TestServer.start();
		Context ctx = RuntimeEnvironment.getApplication();
		JSONObject o = new JSONObject(ApiRequests.login(phone, "123456", "test-device", "android", "1.0"));
		User user = JsonUtils.fromJson(o.getString("user"), User.class);
		user.setUserPwd("123456");
		AppPrefs.saveLoginUserId(ctx, user.getUserId());
		UserLoginDao.getInstance(ctx).saveUser(user);
		UserCache.clearUser();
		AppPrefs.saveSession(ctx, o.getString("accessToken"));
		return user;
	}

	/**
	 * Statics that outlive a test: ButterKnife's click guard (re-armed by a main-looper task that a
	 * finished test never runs) and ToastUtil's reused toast (made in the previous test's application).
	 */
	static void freshStatics() throws Exception {
		Field guard = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
		guard.setAccessible(true);
		guard.setBoolean(null, true);
		Field toast = ToastUtil.class.getDeclaredField("toast");
		toast.setAccessible(true);
		toast.set(null, null);
	}

	/** Taps a view and lets the main looper run what the tap posted (ButterKnife re-arms its click guard there). */
	static void click(View v) {
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper (and lets background tasks work) until the condition holds. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static <T extends Activity> T start(Class<T> c) {
		return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	/** Opens the screen the activity started last, asserting its class. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !c.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + c.getSimpleName() + " but got " + next);
		}
		return start(c, next);
	}

	/** Lays out a list so that its rows exist, and returns the number of rows (header/footer excluded). */
	static int rows(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** All texts shown inside a view, joined. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The first view of a class inside a view (depth first), or null. */
	static <T extends View> T first(View v, Class<T> c) {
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
		return null;
	}

	/** The page a chart screen's WebView loaded last, fetched from the server as the WebView would. */
	static String chartPage(Activity chart) throws Exception {
		String url = shadowOf(first(chart.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	/** Runs the after-login loading screen (user, menu switches, default statistic and menu settings) to its end. */
	static void loadData() throws Exception {
		final LoadingDataActivity loading = start(LoadingDataActivity.class);
		waitFor("loading data", loading::isFinishing);
		shadowOf(loading).getNextStartedActivity(); // MainActivity, not opened here
	}

	/** Posts form fields to a server URL the way the app does, as the logged-in user; returns the answer's data. */
	static String post(String url, String... kv) {
		List<NameValuePair> l = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2) {
			l.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		}
		return ApiClient.postRequest(url, l);
	}
}
