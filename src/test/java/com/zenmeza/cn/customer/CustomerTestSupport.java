package com.zenmeza.cn.customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.core.FreshInstall;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.server.TestServer;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the customer and contact tests: a logged-in user against the server replacement, waiting for the app's tasks. */
public final class CustomerTestSupport {

	private CustomerTestSupport() {
	}

	/** Logs in as the seeded user the way LoginActivity stores a login (user, id, session). */
	public static User login(String phone) throws Exception {
		FreshInstall.reset();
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

	/** Lets the screens finish what a test's last tap posted (ButterKnife's click guard among it) before the next test. */
	public static void settle() {
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper (and lets background tasks work) until the condition holds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	public static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> c) {
		return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	/** Opens the screen the activity started last, asserting its class. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !c.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + c.getSimpleName() + " but got " + next);
		}
		return start(c, next);
	}

	/**
	 * Opens the picker the screen asked for last, taps the row of its list that shows the text (then the save
	 * view, when not 0) and hands the picker's answer back to the screen.
	 */
	public static void pick(Activity screen, Class<? extends Activity> picker, int list, final String text, int save)
			throws Exception {
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		Activity p = start(picker, asked);
		View v = p.findViewById(list);
		final ListView rows = v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
		waitFor(text + " in the picker", () -> rows(rows) > 0 && texts(rows).contains(text));
		int at = rows.getHeaderViewsCount();
		while (!texts(rows.getChildAt(at)).contains(text)) {
			at++;
		}
		rows.performItemClick(rows.getChildAt(at), at, at);
		if (save != 0) {
			p.findViewById(save).performClick();
		}
		shadowOf(screen).receiveResult(asked, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	/**
	 * Opens the text input screen (EditInputActivity) the screen asked for last, types the text, presses its save
	 * button and hands the input screen's answer back to the screen.
	 */
	public static void type(Activity screen, String text) {
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		Activity input = start(com.zenmeza.cn.activity.common.EditInputActivity.class, asked);
		((TextView) input.findViewById(com.zenmeza.cn.R.id.contact_edit)).setText(text);
		input.findViewById(com.zenmeza.cn.R.id.save).performClick();
		shadowOf(screen).receiveResult(asked, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
	}

	/** Lays out a list so that its rows exist, and returns the number of rows (header/footer excluded). */
	public static int rows(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** All texts shown inside a view, joined. */
	public static String texts(View v) {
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

	/** Taps the screen's capture control; the camera writes its picture where the screen asked. Returns the picture's path. */
	public static String takePhoto(Activity screen, View capture) throws Exception {
		capture.performClick();
		return cameraReturns(screen, shadowOf(screen).getNextStartedActivityForResult().intent);
	}

	/**
	 * The camera asked for by the intent writes its picture through the URI the screen handed it (the app's FileProvider,
	 * which names the whole file system "root") and hands its answer to the screen. Returns the picture's path.
	 */
	public static String cameraReturns(Activity screen, Intent camera) throws Exception {
		android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.io.File file = new java.io.File(out.getPath().substring("/root".length()));
		file.getParentFile().mkdirs(); // the storage's folder, which a device has
		try (java.io.OutputStream f = screen.getContentResolver().openOutputStream(out)) {
			android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, f);
		}
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
		ShadowLooper.idleMainLooper();
		return file.getPath();
	}

	/** Taps the screen's capture control; the system takes the screen away while the camera app is open, then the camera answers the new screen. */
	public static void takePhotoWhileRecreated(org.robolectric.android.controller.ActivityController<?> screen, View capture) throws Exception {
		capture.performClick();
		Intent camera = org.robolectric.Shadows.shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		screen.recreate();
		cameraReturns(screen.get(), camera);
	}
}
