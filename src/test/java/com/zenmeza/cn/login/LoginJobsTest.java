/*
 * Walks the app's start, login, registration, password recovery and demo flows under Robolectric
 * against TestServer, building each next screen from the intent the current one started. Fixed
 * phone numbers pick users the server already holds: ...02 logs straight in, ...03 belongs to two
 * companies, ...09 to a company whose term has ended. Registration and the demo use a random
 * number, so each run is new. The static helpers hold no state; waiting is done by nextScreen and
 * toastShown, which poll the main looper, while start, type and login return at once.
 */
package com.zenmeza.cn.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.login.GetCompListActivity;
import com.zenmeza.cn.activity.login.GetPassGetCodeActivity;
import com.zenmeza.cn.activity.login.GuideActivity;
import com.zenmeza.cn.activity.login.LoadingDataActivity;
import com.zenmeza.cn.activity.login.LoginActivity;
import com.zenmeza.cn.activity.login.PassInputActivity;
import com.zenmeza.cn.activity.login.RegisterActivity;
import com.zenmeza.cn.activity.login.RegisterGetCodeActivity;
import com.zenmeza.cn.activity.login.SelectLoginActivity;
import com.zenmeza.cn.activity.login.TasteActivity;
import com.zenmeza.cn.activity.login.TasteNoticeActivity;
import com.zenmeza.cn.customer.CustomerTestSupport;
import com.zenmeza.cn.main.SettingActivity;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.activity.login.WelcomeActivity;
import com.zenmeza.cn.database.DatabaseHelper;
import com.zenmeza.cn.database.OfficeSettingDao;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.main.MainActivity;
import com.zenmeza.cn.server.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and login jobs, through the app's screens, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	@Before
	public void setUp() {
		// Only the server is started; the local database is not wiped here, which is why the
		// first-run test deletes the stored login rows itself.
		TestServer.start();
	}

	/** Runs the app until the activity starts another screen (null after 20 s). */
	public static Intent nextScreen(Activity a) throws Exception {
		// 400 rounds of 50 ms give 20 s of looper time; with a 20 ms sleep after each miss, that
		// is about 8 s of real time before null is returned. Each found intent is consumed, so the
		// next call sees the next screen.
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}

	/** Runs the app until the toast is shown (false after 20 s). */
	public static boolean toastShown(String text) throws Exception {
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			// String.valueOf turns "no toast yet" into the text "null", so equals never sees null;
			// only the latest toast is compared, so a later toast hides an earlier match.
			if (text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/**
	 * Unlike the chat tests' start, this does not idle, so callers wait with nextScreen or
	 * toastShown.
	 */
	public static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Clicks login and returns at once; the caller sees the outcome through nextScreen or
	 * toastShown.
	 */
	public static LoginActivity login(String phone, String password) {
		LoginActivity a = start(LoginActivity.class, null);
		type(a, R.id.login_ed_name, phone);
		type(a, R.id.login_ed_passwd, password);
		a.findViewById(R.id.login_btn).performClick();
		return a;
	}

	public static String newPhone() {
		// nextInt gives 0 to 99999999, padded to eight digits, so 42 becomes "13900000042", 11
		// digits in all.
		return "139" + String.format("%08d", new Random().nextInt(100000000));
	}

	/** The verification code the server sent to the phone by text message. */
	public static String smsCode(String phone) throws Exception {
		// Drops every non-digit from the last text sent to the phone, so the code must be its only
		// digits: "code 4821." gives "4821".
		return TestServer.lastSms(phone).replaceAll("\\D", "");
	}

	@Test
	public void logInOpensDataLoading() throws Exception {
		Intent next = nextScreen(login("13800000002", "123456"));
		assertEquals(LoadingDataActivity.class.getName(), next.getComponent().getClassName());
		// The stored login row must belong to user "2" as soon as the next screen is started.
		assertEquals("2", UserLoginDao.getInstance(RuntimeEnvironment.getApplication()).getUser().getUserId());
	}

	@Test
	public void emptyPasswordIsRefusedWithTheAppsMessage() throws Exception {
		LoginActivity a = login("13800000002", "");
		assertTrue(toastShown("密码不能为空,请输入"));
		// Once the toast shows, no screen may have been started.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity a = login("13800000002", "654321");
		assertTrue(toastShown("手机号码或密码错误"));
		assertNull(shadowOf(a).getNextStartedActivity());

		// a user of a company whose service term has ended
		LoginActivity expired = login("13800000009", "123456");
		assertTrue(toastShown("登录失败，您公司的服务授权已过期，请联系管理人员进行续费！"));
		assertNull(shadowOf(expired).getNextStartedActivity());
	}

	@Test
	public void aUserOfTwoCompaniesChoosesOne() throws Exception {
		Intent choose = nextScreen(login("13800000003", "123456"));
		assertEquals(SelectLoginActivity.class.getName(), choose.getComponent().getClassName());
		SelectLoginActivity select = start(SelectLoginActivity.class, choose);
		ListView list = (ListView) select.findViewById(R.id.comp_list);
		assertEquals(2, list.getCount());
		// Picks the second of the two companies; logging in must then store that company's code,
		// zm002.
		list.performItemClick(list.getChildAt(1), 1, 1);
		select.findViewById(R.id.login_btn).performClick();
		Intent next = nextScreen(select);
		assertEquals(LoadingDataActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("zm002", UserLoginDao.getInstance(select).getUser().getCompCode());
	}

	@Test
	public void registerACompany() throws Exception {
		String phone = newPhone();
		RegisterGetCodeActivity code = start(RegisterGetCodeActivity.class, null);
		type(code, R.id.phone, phone);
		code.findViewById(R.id.get_code).performClick();
		assertTrue(toastShown("验证码已发送"));
		type(code, R.id.et_code, smsCode(phone));
		code.findViewById(R.id.next).performClick();
		Intent form = nextScreen(code);
		assertEquals(RegisterActivity.class.getName(), form.getComponent().getClassName());
		RegisterActivity register = start(RegisterActivity.class, form);
		type(register, R.id.com_name, "测试有限公司");
		type(register, R.id.user_name, "赵六");
		type(register, R.id.user_mailbox, "zhao@mail.example");
		register.findViewById(R.id.save).performClick();
		Intent login = nextScreen(register);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is given the new phone in the "sPhone" extra.
		assertEquals(phone, login.getStringExtra("sPhone"));
		// The greedy pattern removes everything up to and including the last marker and the space
		// after it, leaving the initial password the server sent.
		String password = TestServer.lastSms(phone).replaceAll(".*初始密码 ", "");
		assertEquals(LoadingDataActivity.class.getName(), nextScreen(login(phone, password)).getComponent().getClassName());
	}

	@Test
	public void aRegisteredPhoneIsToldSoAndMayAskAgain() throws Exception {
		RegisterGetCodeActivity code = start(RegisterGetCodeActivity.class, null);
		type(code, R.id.phone, "13800000001");
		code.findViewById(R.id.get_code).performClick();
		assertTrue(toastShown("该手机号已注册"));
		// After the refusal the button is enabled again, so the user may ask for a code once more.
		assertTrue(code.findViewById(R.id.get_code).isEnabled());
	}

	@Test
	public void recoverAPassword() throws Exception {
		GetPassGetCodeActivity code = start(GetPassGetCodeActivity.class, null);
		type(code, R.id.phone, "13800000001");
		code.findViewById(R.id.get_code).performClick();
		assertTrue(toastShown("验证码已发送"));
		type(code, R.id.et_code, smsCode("13800000001"));
		code.findViewById(R.id.next).performClick();
		GetCompListActivity comps = start(GetCompListActivity.class, nextScreen(code));
		ListView list = (ListView) comps.findViewById(R.id.comList);
		// The company list loads after the screen opens: up to 400 rounds of 50 ms looper time and
		// a 20 ms sleep until the adapter is set.
		for (int i = 0; i < 400 && list.getAdapter() == null; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertEquals(1, list.getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		PassInputActivity input = start(PassInputActivity.class, nextScreen(comps));
		type(input, R.id.new_pass, "111111");
		type(input, R.id.new_pass1, "111111");
		input.findViewById(R.id.save).performClick();
		// The new password 111111 is saved and the app returns to login, where that password must
		// be accepted.
		assertEquals(LoginActivity.class.getName(), nextScreen(input).getComponent().getClassName());
		assertEquals(LoadingDataActivity.class.getName(),
				nextScreen(login("13800000001", "111111")).getComponent().getClassName());
	}

	@Test
	public void tryTheDemo() throws Exception {
		String phone = newPhone();
		TasteActivity taste = start(TasteActivity.class, null);
		type(taste, R.id.phone, phone);
		taste.findViewById(R.id.get_code).performClick();
		assertTrue(toastShown("验证码已发送"));
		type(taste, R.id.et_code, smsCode(phone));
		taste.findViewById(R.id.next).performClick();
		Intent next = nextScreen(taste);
		assertEquals(LoadingDataActivity.class.getName(), next.getComponent().getClassName());
		// A demo login is marked with demoData "1" on the stored user.
		assertEquals("1", UserLoginDao.getInstance(taste).getUser().getDemoData());
		// Data loading runs to its next screen so the demo user's data is in place before the
		// settings screen opens.
		nextScreen(start(LoadingDataActivity.class, next));

		// Me › 切换角色: another role of the demo company, logged in with the demo password
		SettingActivity me = start(SettingActivity.class, null);
		me.findViewById(R.id.setting_client_taste_opportunity).performClick();
		TasteNoticeActivity roles = start(TasteNoticeActivity.class, nextScreen(me));
		final ListView list = ((PullToRefreshListView) roles.findViewById(R.id.contact_user_lv)).getRefreshableView();
		CustomerTestSupport.waitFor("the demo roles", () -> CustomerTestSupport.rows(list) > 0 && CustomerTestSupport.texts(list).contains("体验销售经理"));
		int row = 0;
		// Scans the laid-out rows for the role's name; waitFor above has already seen the name in
		// the list.
		while (!CustomerTestSupport.texts(list.getChildAt(row)).contains("体验销售经理")) {
			row++;
		}
		list.performItemClick(list.getChildAt(row), row, 0);
		LoginActivity login = start(LoginActivity.class, nextScreen(roles));
		// Login is clicked without typing, so this relies on the screen opening with the role's
		// account already filled in from the intent.
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(LoadingDataActivity.class.getName(), nextScreen(login).getComponent().getClassName());
		assertEquals("体验销售经理", UserLoginDao.getInstance(login).getUser().getUserName());
		assertEquals("1", UserLoginDao.getInstance(login).getUser().getDemoData());
	}

	@Test
	public void firstRunShowsTheGuideThenLogin() throws Exception {
		// a first run: no user stored yet (the app's database helper outlives a test)
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.delete("xszj_user_login", null, null);
		// With no stored login row, the welcome screen must go to the guide.
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		Intent guide = nextScreen(welcome);
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		GuideActivity g = start(GuideActivity.class, guide);
		ViewPager pages = (ViewPager) g.findViewById(R.id.guidePages_id);
		// Jumps to the last page without animation, then idles so the page change takes effect
		// before its button is clicked.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
		ShadowLooper.idleMainLooper();
		g.findViewById(R.id.viewpager_button).performClick();
		assertEquals(LoginActivity.class.getName(), nextScreen(g).getComponent().getClassName());
		// the next start skips the guide
		assertEquals(LoginActivity.class.getName(), nextScreen(start(WelcomeActivity.class, null)).getComponent().getClassName());
	}

	@Test
	public void dataLoadingStoresUsersAndOfficesThenOpensMain() throws Exception {
		Intent loading = nextScreen(login("13800000002", "123456"));
		LoadingDataActivity a = start(LoadingDataActivity.class, loading);
		Intent main = nextScreen(a);
		assertNotNull(main);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Main is started with isLogin "0", after 4 users and 8 open offices for user "2" are
		// stored.
		assertEquals("0", main.getStringExtra("isLogin"));
		assertEquals(4, UserDao.getInstance(a).getAll().size());
		List<?> offices = OfficeSettingDao.getInstance(a).getOpenOffices("2");
		assertEquals(8, offices.size());
	}

	@Test
	public void dataLoadingStartedOfflineIsRetriedOnline() throws Exception {
		Intent loading = nextScreen(login("13800000002", "123456"));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The active network and the mobile network are both cleared before the screen starts, so
		// it starts offline and shows the retry button.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		LoadingDataActivity a = start(LoadingDataActivity.class, loading);
		View retry = a.findViewById(R.id.loading_data_right_btn);
		assertEquals(View.VISIBLE, retry.getVisibility());
		// Both network values are restored before retry, so the retried load finds a network and
		// goes on to Main.
		shadowOf(cm).setActiveNetworkInfo(online);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, online);
		retry.performClick();
		assertEquals(MainActivity.class.getName(), nextScreen(a).getComponent().getClassName());
	}

	@Test
	public void aNetworkChangeOnADeviceWithoutAMobileRadioIsTaken() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// a Wi-Fi-only tablet has no mobile network
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// Exactly one receiver in the app must be registered for the connectivity broadcast.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size());
		// The broadcast is delivered on the idle below; the test passes as long as the receiver
		// handles a null mobile network without throwing.
		app.sendBroadcast(change);
		ShadowLooper.idleMainLooper();
	}
}
