/*
 * Sends JSON payloads through PushManager.deliverPayload and checks where PushReceiver routes each
 * type code. A payload can end as a notification whose content intent opens an inbox, as a started
 * dialog activity, or as the alarm screen. setUp resets state and saves user 2 with a password;
 * routing compares each payload's userId against that user. The helpers read a posted notification
 * by id from the shadow NotificationManager and resolve the activity its PendingIntent would open.
 * Per the tests, type 111 posts under id 17, 120 under 11, 109 under 10, 126 under 20 and 106
 * under 12.
 */
package com.zenmeza.cn.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.igexin.sdk.PushManager;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.home.CRMRemindActivity;
import com.zenmeza.cn.activity.home.MyWorkRemindAcitvity;
import com.zenmeza.cn.activity.home.OfficeRemindActivity;
import com.zenmeza.cn.activity.home.SystemNoticeActivity;
import com.zenmeza.cn.activity.schedule.ScheduleAlarmActivity;
import com.zenmeza.cn.core.FreshInstall;
import com.zenmeza.cn.customer.CustomerTestSupport;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.DownlodActivityDialog;
import com.zenmeza.cn.dialog.NormalActivityDialog;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.server.TestServer;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.FileUtils2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A push sent through the Getui stand-in reaches PushReceiver, which routes it by its type code. */
@RunWith(RobolectricTestRunner.class)
public class PushRoutingTest {

	/**
	 * The tests read started activities and notifications from this application's shadows.
	 */
	private Application app;

	@Before
	public void setUp() {
		FreshInstall.reset();
		app = RuntimeEnvironment.getApplication();
		// User 2 with a non-empty password is the logged-in user. pushAfterLogoutIsIgnored empties
		// the password to log that user out.
		User user = new User();
		user.setUserId("2");
		user.setUserName("李娜");
		user.setUserPwd("123456");
		UserLoginDao.getInstance(app).saveUser(user);
	}

	/**
	 * Wraps userId, type and content as UTF-8 JSON bytes; some types carry JSON text as content.
	 * It idles the main looper so routing has finished before the caller checks.
	 */
	private void push(String userId, int type, String content) throws Exception {
		JSONObject o = new JSONObject();
		o.put("userId", userId);
		o.put("type", type);
		o.put("content", content);
		PushManager.getInstance().deliverPayload(app, o.toString().getBytes(StandardCharsets.UTF_8));
		ShadowLooper.idleMainLooper();
	}

	private Notification notification(int id) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null when nothing was posted under that id, which the ignore tests rely on.
		return shadowOf(nm).getNotification(id);
	}

	private String target(Notification n) {
		// getSavedIntent is the Intent inside the PendingIntent, and its component names the
		// activity that would open.
		return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	@Test
	public void reminderPushesOpenTheirInbox() throws Exception {
		push("2", 111, "订单 D-1 等待财务确认");
		assertEquals(CRMRemindActivity.class.getName(), target(notification(17)));
		push("2", 120, "王强分享了工作");
		assertEquals(MyWorkRemindAcitvity.class.getName(), target(notification(11)));
		// For type 109 the content is itself JSON text.
		push("2", 109, "{\"scheduleId\":\"5\",\"createUserName\":\"王强\"}");
		assertEquals(OfficeRemindActivity.class.getName(), target(notification(10)));
	}

	@Test
	public void twoRemindersOfOneInboxEachOpenIt() throws Exception {
		push("2", 126, "客户回访日期已到");
		push("2", 111, "订单 D-1 等待财务确认");
		// Two reminders post under ids 20 and 17. Sending each one opens CRMRemindActivity, so the
		// second did not replace the first one's intent.
		notification(20).contentIntent.send();
		assertEquals(CRMRemindActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		notification(17).contentIntent.send();
		assertEquals(CRMRemindActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void expiryPushOpensTheExpiryPrompt() throws Exception {
		// Type 107 starts NormalActivityDialog directly and passes the content as the "time"
		// extra.
		push("2", 107, "2026-12-31");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(NormalActivityDialog.class.getName(), started.getComponent().getClassName());
		assertEquals("2026-12-31", started.getStringExtra("time"));
		NormalActivityDialog prompt = Robolectric.buildActivity(NormalActivityDialog.class, started).setup().get();
		// A full back press (down then up) leaves the prompt open; only the done button finishes
		// it.
		prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(prompt.isFinishing());
		prompt.findViewById(R.id.normal_dialog_done).performClick();
		assertTrue(prompt.isFinishing());
	}

	@Test
	public void aVersionPushDownloadsTheWholeUpdateOverALeftOverPart() throws Exception {
		TestServer.start();
		// Mounted external storage is set before the push, so the download path sees storage as
		// available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each byte is i*7 truncated to 8 bits, so values change with position. For example, i=37
		// gives 259, stored as 3, so a shifted or repeated chunk would fail the comparison.
		byte[] apk = new byte[5000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 7);
		}
		File served = new File(TestServer.files(), "update/crm-99.apk");
		served.getParentFile().mkdirs();
		Files.write(served.toPath(), apk);
		// the first part of the file, left by a download that was cut off
		File temp = new File(FileUtils2.downloadDir, "temp.apk");
		temp.getParentFile().mkdirs();
		// The leftover part is exactly the first 2000 of the 5000 bytes.
		Files.write(temp.toPath(), Arrays.copyOf(apk, 2000));
		final File target = new File(FileUtils2.downloadDir, "crm-99.apk");
		try {
			// filePath is relative to TestServer.files(), and fileSize matches the 5000 bytes
			// written there.
			push("2", 104, "{\"version\":\"99.0\",\"fileName\":\"crm-99.apk\",\"filePath\":\"update/crm-99.apk\","
					+ "\"fileSize\":5000,\"content\":\"修复问题\"}");
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(DownlodActivityDialog.class.getName(), started.getComponent().getClassName());
			DownlodActivityDialog prompt = Robolectric.buildActivity(DownlodActivityDialog.class, started).setup().get();
			// Clicking done begins the download into FileUtils2.downloadDir.
			prompt.findViewById(R.id.dialog_product_done).performClick();
			CustomerTestSupport.waitFor("the download", target::isFile);
			// Full equality means the target holds all 5000 bytes in order, however the 2000-byte
			// part was treated.
			assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
		} finally {
			// All three files are deleted even when an assertion fails, so a rerun starts without
			// them.
			target.delete();
			temp.delete();
			served.delete();
		}
	}

	@Test
	public void schedulePushRingsTheAlarm() throws Exception {
		// Type 108 starts ScheduleAlarmActivity right away and takes scheduleContent from the
		// content's JSON.
		push("2", 108, "{\"scheduleId\":\"5\",\"content\":\"拜访客户\"}");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ScheduleAlarmActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("拜访客户", started.getStringExtra("scheduleContent"));
	}

	@Test
	public void pushForAnotherUserIsIgnoredButSystemNoticesReachEveryone() throws Exception {
		// User 3 is not the saved user, so type 111 posts nothing under id 17.
		push("3", 111, "订单 D-1 等待财务确认");
		assertNull(notification(17));
		// Type 106 is still routed for that other user, and it raises the system notice count from
		// 0 to 1.
		push("3", 106, "{\"title\":\"系统维护\"}");
		assertEquals(SystemNoticeActivity.class.getName(), target(notification(12)));
		assertEquals(1, AppPrefs.getSystemNoticeNum(app));
	}

	@Test
	public void pushAfterLogoutIsIgnored() throws Exception {
		// An empty password for user 2 counts as logged out, so both the notification path and the
		// started-activity path stay silent.
		UserLoginDao.updatePassword("", "2");
		push("2", 111, "订单 D-1 等待财务确认");
		assertNull(notification(17));
		push("2", 107, "2026-12-31");
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
