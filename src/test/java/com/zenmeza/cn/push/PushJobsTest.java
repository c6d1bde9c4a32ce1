/*
 * Exercises the push-side broadcast handling under Robolectric. An alarm broadcast is sent through
 * the application, and the test checks the activity that broadcast starts. DialogReceiver is
 * called directly with a "value" Bundle whose int "type" picks the dialog: 1 clears the session
 * and opens login, 2 is a plain notice, and 3 is an update prompt. Upgrade answers go through
 * ApiClient.parseResponse, and the test idles the main looper before it reads the resulting
 * dialog. The update tests write a three-byte package and check that the installer can read
 * exactly those bytes back through its URI.
 */
package com.zenmeza.cn.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.login.LoginActivity;
import com.zenmeza.cn.activity.schedule.ScheduleAlarmActivity;
import com.zenmeza.cn.core.FreshInstall;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.UpdateVersionDialog;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.receiver.DialogReceiver;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The broadcast receivers of the push part: alarm, renewal and error notices, upgrade prompt. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	private Application app;

	/**
	 * Runs before every test: calls FreshInstall.reset() and then takes the Robolectric
	 * application that the broadcasts and shadow checks below use.
	 */
	@Before
	public void setUp() {
		FreshInstall.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void scheduleAlarmBroadcastOpensTheAlarmScreen() {
		Intent alarm = new Intent("com.zenmeza.cn.action.ALARMACTION");
		alarm.putExtra("scheduleContent", "拜访客户");
		// sendBroadcast only queues delivery, so the main looper must be idled before the started
		// activity can be observed.
		app.sendBroadcast(alarm);
		ShadowLooper.idleMainLooper();

		// getNextStartedActivity removes the intent it returns, and the scheduleContent extra must
		// arrive on ScheduleAlarmActivity unchanged.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ScheduleAlarmActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("拜访客户", started.getStringExtra("scheduleContent"));
	}

	@Test
	public void renewalNoticeClosesAndTheErrorDialogLogsTheUserOut() {
		// Seeds a stored user and the session token "token-2", so the test can tell whether a done
		// button logged out (session "") or left the session alone.
		User user = new User();
		user.setUserId("2");
		user.setUserName("李娜");
		user.setUserPwd("123456");
		UserLoginDao.getInstance(app).saveUser(user);
		AppPrefs.saveSession(app, "token-2");

		Bundle value = new Bundle();
		value.putInt("type", 2);
		value.putString("msg", "2026-12-31");
		// The receiver is called directly rather than broadcast, so the dialog can be read at
		// once, and its content text must include the msg value.
		new DialogReceiver().onReceive(app, new Intent().putExtra("value", value));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.normal_dialog_content)).getText().toString().contains("2026-12-31"));
		// On a type-2 notice, the done button only closes the dialog: no activity starts and the
		// token survives.
		dialog.findViewById(R.id.normal_dialog_done).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(!dialog.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("token-2", AppPrefs.getSession(app));

		// The same Bundle is reused with type set to 1 and msg still present. This time the done
		// button empties the session, opens LoginActivity and closes the dialog.
		value.putInt("type", 1);
		new DialogReceiver().onReceive(app, new Intent().putExtra("value", value));
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.normal_dialog_done).performClick();
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("", AppPrefs.getSession(app));
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void upgradeAnswerShowsTheUpgradeDialog() {
		// A code-0 answer whose data names a version, content and fileName. With isForceUpdate
		// "1", the prompt is expected to hide its cancel button.
		String answer = "{\"code\":0,\"msg\":\"请升级\",\"data\":{\"version\":\"9\",\"content\":\"修复若干问题\","
				+ "\"fileName\":\"crm.apk\",\"isForceUpdate\":\"1\"}}";
		// parseResponse answers "405" for this reply, and the dialog is looked up only after the
		// main looper has been idled.
		assertEquals("405", ApiClient.parseResponse(answer));
		ShadowLooper.idleMainLooper();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog instanceof UpdateVersionDialog);
		assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.content1)).getText().toString());
		assertEquals(android.view.View.GONE, dialog.findViewById(R.id.btn_cancle).getVisibility());
	}

	/**
	 * With the update already downloaded, the update button of the prompt (shown by the given step) opens the
	 * installer, which reads the package through the URI it was given.
	 */
	private void updateOpensTheInstaller(String fileName, Runnable prompt) throws Exception {
		// Storage must report mounted before the package is written under FileUtils2.downloadDir,
		// where an already downloaded update is looked for.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		java.io.File apk = new java.io.File(com.zenmeza.cn.util.FileUtils2.downloadDir, fileName);
		apk.getParentFile().mkdirs();
		// Three known bytes: a read into an 8-byte buffer then returns 3 when the install URI
		// leads to this file.
		java.nio.file.Files.write(apk.toPath(), new byte[] {1, 2, 3});
		try {
			prompt.run();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals(3, app.getContentResolver().openInputStream(install.getData()).read(new byte[8]));
		} finally {
			// The file is deleted so that later tests do not find the update already downloaded.
			apk.delete();
		}
	}

	@Test
	public void anUpgradeAlreadyDownloadedOpensInTheInstaller() throws Exception {
		updateOpensTheInstaller("crm-9.apk", () -> {
			// The fileName matches the file the helper wrote, so the update button goes straight
			// to the installer without downloading.
			ApiClient.parseResponse("{\"code\":0,\"msg\":\"请升级\",\"data\":{\"version\":\"9\",\"content\":\"修复\",\"fileName\":\"crm-9.apk\"}}");
			ShadowLooper.idleMainLooper();
		});
	}

	@Test
	public void anUpdateNoticeForADownloadedUpdateOpensTheInstaller() throws Exception {
		Bundle value = new Bundle();
		value.putInt("type", 3);
		// Type 3 with only a fileName is an update notice for a package already in the download
		// folder.
		value.putString("fileName", "crm-8.apk");
		updateOpensTheInstaller("crm-8.apk", () -> new DialogReceiver().onReceive(app, new Intent().putExtra("value", value)));
	}

	@Test
	public void anUpdateNoticeDownloadsTheUpdateAndOpensTheInstaller() throws Exception {
		// The server serves files from TestServer.files(); the package is placed at the relative
		// filePath that the notice names.
		com.zenmeza.cn.server.TestServer.start();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		java.io.File served = new java.io.File(com.zenmeza.cn.server.TestServer.files(), "update/crm-7.apk");
		served.getParentFile().mkdirs();
		java.nio.file.Files.write(served.toPath(), new byte[] {1, 2, 3});
		java.io.File apk = new java.io.File(com.zenmeza.cn.util.FileUtils2.downloadDir, "crm-7.apk");
		Bundle value = new Bundle();
		value.putInt("type", 3);
		value.putString("fileName", "crm-7.apk");
		value.putString("filePath", "update/crm-7.apk");
		// fileSize "3" matches the three served bytes.
		value.putString("fileSize", "3");
		try {
			new DialogReceiver().onReceive(app, new Intent().putExtra("value", value));
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
			// The download does not finish during the click, so the test polls for a started
			// activity; peek leaves the intent in place for the read below.
			com.zenmeza.cn.customer.CustomerTestSupport.waitFor("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
			assertEquals(3, app.getContentResolver().openInputStream(shadowOf(app).getNextStartedActivity().getData()).read(new byte[8]));
		} finally {
			// Both the downloaded copy and the served file are removed, so later tests start
			// without either.
			apk.delete();
			served.delete();
		}
	}
}
