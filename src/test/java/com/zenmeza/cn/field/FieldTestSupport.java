package com.zenmeza.cn.field;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.customer.CustomerTestSupport;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.util.JsonParser;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the field tests: a logged-in user against the server replacement, waiting for the app's tasks. */
final class FieldTestSupport {

	private FieldTestSupport() {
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

	/** Scrolls the list to its last row and lets it come to rest there, as a fling to the end does. */
	static void scrollToTheEnd(com.zenmeza.cn.pulltorefresh.PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		rows(list);
		pull.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** All texts shown inside a view, joined. */
	static String texts(View v) {
		return CustomerTestSupport.texts(v);
	}

	/** Puts the phone at a place: the GPS provider's last position, which the location stand-in reads. */
	static void placePhoneAt(double latitude, double longitude) {
		Context ctx = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Gives this phone an id (the server binds sign-in to it). */
	static void phoneId(String id) {
		Context ctx = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
	}

	/** A customer as the customer list hands it on. */
	static Custom customer(User user, String custId) throws Exception {
		JSONArray all = new JSONObject(ApiRequests.advancedSearchCustomer(user.getUserId(), "", "", "", "", "", "", "", "", "1", "0"))
				.getJSONArray("list");
		for (int i = 0; i < all.length(); i++) {
			if (custId.equals(all.getJSONObject(i).getString("custId"))) {
				return JsonParser.getInstance().parseCustoms(new JSONArray().put(all.getJSONObject(i))).get(0);
			}
		}
		throw new AssertionError("no customer " + custId);
	}

	/** A new customer of the user's at a place, as the customer list hands it on. */
	static Custom newCustomer(User user, String name, String latitude, String longitude) throws Exception {
		Custom c = new Custom();
		c.setCustName(name);
		c.setCustAddr("天津市河西区友谊路");
		c.setLatitude(latitude);
		c.setLongitude(longitude);
		c.setUserId(user.getUserId());
		String id = new JSONObject(ApiRequests.saveCustomer(com.zenmeza.cn.config.ApiUrls.customerOSave, c, "android")).getString("data");
		return customer(user, id);
	}

	/** Opens the visit screen of the customer with the phone there, and signs in on arrival. */
	static com.zenmeza.cn.activity.custom.CustomVisitActivity arriveAt(Custom c) throws Exception {
		placePhoneAt(Double.parseDouble(c.getLatitude()), Double.parseDouble(c.getLongitude()));
		final com.zenmeza.cn.activity.custom.CustomVisitActivity visit = start(com.zenmeza.cn.activity.custom.CustomVisitActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), com.zenmeza.cn.activity.custom.CustomVisitActivity.class)
						.putExtra("custom", c).putExtra("area", 500d));
		final TextView signIn = (TextView) visit.findViewById(com.zenmeza.cn.R.id.tv_signin);
		waitFor("at the customer", () -> "拜访签到".contentEquals(signIn.getText()));
		visit.findViewById(com.zenmeza.cn.R.id.ll_sign_in).performClick();
		waitFor("arrived", () -> visit.findViewById(com.zenmeza.cn.R.id.tv_signin_address).getVisibility() == View.VISIBLE);
		return visit;
	}

	/** Opens the scanner the screen asked for last, shows its camera the bar code and hands the scanner's answer back. */
	static void scan(Activity screen, String code) throws Exception {
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		com.zenmeza.cn.zxing.CaptureActivity capture = start(com.zenmeza.cn.zxing.CaptureActivity.class, asked);
		com.google.zxing.common.BitMatrix m = new com.google.zxing.MultiFormatWriter().encode(code, com.google.zxing.BarcodeFormat.CODE_128, 400, 120);
		int[] px = new int[m.getWidth() * m.getHeight()];
		for (int i = 0; i < px.length; i++) {
			px[i] = m.get(i % m.getWidth(), i / m.getWidth()) ? 0xFF000000 : 0xFFFFFFFF;
		}
		com.zenmeza.cn.zxing.camera.CameraManager.get().deliver(android.graphics.Bitmap.createBitmap(px, m.getWidth(), m.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888));
		shadowOf(screen).receiveResult(asked, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	/** Clicks a view bound with ButterKnife, whose one static click guard an earlier screen may have left down. */
	static void tap(Activity screen, int view) throws Exception {
		java.lang.reflect.Field guard = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
		guard.setAccessible(true);
		guard.setBoolean(null, true);
		screen.findViewById(view).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
