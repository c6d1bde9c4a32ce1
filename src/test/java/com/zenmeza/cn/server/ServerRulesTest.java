/*
 * Checks server refusals through the login screens, with TestServer started before each test and
 * helpers taken from LoginJobsTest. The first test logs one account in twice, puts the first
 * session token back, and expects loading to fail with an expired-login dialog. The second walks
 * the code, register and reset-password steps without ever passing a valid code, and expects a
 * refusal toast at each step.
 */
package com.zenmeza.cn.server;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.login.LoadingDataActivity;
import com.zenmeza.cn.activity.login.PassInputActivity;
import com.zenmeza.cn.activity.login.RegisterActivity;
import com.zenmeza.cn.activity.login.RegisterGetCodeActivity;
import com.zenmeza.cn.util.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.zenmeza.cn.login.LoginJobsTest.login;
import static com.zenmeza.cn.login.LoginJobsTest.newPhone;
import static com.zenmeza.cn.login.LoginJobsTest.nextScreen;
import static com.zenmeza.cn.login.LoginJobsTest.start;
import static com.zenmeza.cn.login.LoginJobsTest.toastShown;
import static com.zenmeza.cn.login.LoginJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the login jobs rest on: sessions, and the verification steps. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

	@Before
	public void setUp() {
		TestServer.start();
	}

	@Test
	public void aSessionEndedByANewLoginIsRefusedAsExpired() throws Exception {
		// nextScreen gives the Intent that the login led to; it is kept to start
		// LoadingDataActivity later.
		Intent loading = nextScreen(login("13800000004", "123456"));
		String first = AppPrefs.getSession(RuntimeEnvironment.getApplication());
		nextScreen(login("13800000004", "123456"));
		// The second login replaced the stored token, and restoring the first one makes the
		// loading request use the older session.
		AppPrefs.saveSession(RuntimeEnvironment.getApplication(), first);
		LoadingDataActivity a = start(LoadingDataActivity.class, loading);
		TextView status = (TextView) a.findViewById(R.id.loading_data_tv);
		// Up to 400 rounds, each advancing the main looper by 50 ms and sleeping 20 ms, which is
		// at most 20 s of looper time and about 8 s of real time. The loop ends early once the
		// failure text appears.
		for (int i = 0; i < 400 && !status.getText().toString().startsWith("初始化数据失败"); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertEquals("初始化数据失败, 点击右上角按钮刷新", status.getText().toString());
		boolean expired = false;
		// Scans every shown dialog, not just the latest. One that is still showing must carry
		// exactly the expired-login text.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView content = (TextView) d.findViewById(R.id.normal_dialog_content);
			expired |= d.isShowing() && content != null && "登录已过期, 请重新登录!".equals(content.getText().toString());
		}
		assertTrue(expired);
	}

	@Test
	public void stepsWithoutAValidCodeAreRefused() throws Exception {
		String phone = newPhone();
		RegisterGetCodeActivity code = start(RegisterGetCodeActivity.class, null);
		type(code, R.id.phone, phone);
		code.findViewById(R.id.get_code).performClick();
		assertTrue(toastShown("验证码已发送"));
		// Types a code that cannot match: the digits of the last SMS are compared to 000000, and
		// 111111 is typed if equal, 000000 otherwise. For example, digits 482913 lead to 000000
		// being typed.
		type(code, R.id.et_code, "000000".equals(TestServer.lastSms(phone).replaceAll("\\D", "")) ? "111111" : "000000");
		code.findViewById(R.id.next).performClick();
		assertTrue(toastShown("验证码错误"));

		// Registering with the phone whose code was never accepted is refused with the
		// verify-phone toast.
		RegisterActivity register = start(RegisterActivity.class,
				new Intent().putExtra("phone", phone));
		type(register, R.id.com_name, "测试有限公司");
		type(register, R.id.user_name, "赵六");
		type(register, R.id.user_mailbox, "zhao@mail.example");
		register.findViewById(R.id.save).performClick();
		assertTrue(toastShown("请先验证手机号码"));

		// A password reset for user 2 with no verified code is refused.
		PassInputActivity reset = start(PassInputActivity.class, new Intent().putExtra("phone", "13800000002")
				.putExtra("userId", "2").putExtra("compCode", "zm001"));
		type(reset, R.id.new_pass, "222222");
		type(reset, R.id.new_pass1, "222222");
		reset.findViewById(R.id.save).performClick();
		assertTrue(toastShown("重置密码失败"));
	}
}
