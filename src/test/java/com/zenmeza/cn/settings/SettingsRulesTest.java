/*
 * Drives the password, name and e-mail screens under Robolectric and checks the toast each refused
 * input produces, and that the screen stays open. Each test logs in through the shared support
 * first, which also clears ToastUtil's reused toast, so getTextOfLatestToast only reflects this
 * test. It then builds the screen with the user id in the intent, fills its fields and taps save
 * through click, so that work the tap posts runs before the assertion.
 */
package com.zenmeza.cn.settings;

import static com.zenmeza.cn.settings.SettingsTestSupport.click;
import static com.zenmeza.cn.settings.SettingsTestSupport.login;
import static com.zenmeza.cn.settings.SettingsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.setting.SettingUserEmailActivity;
import com.zenmeza.cn.activity.setting.SettingUserNameActivity;
import com.zenmeza.cn.activity.setting.SettingUserPassActivity;
import com.zenmeza.cn.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The checks the profile screens make before and after they send a change. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

	/**
	 * Builds the password screen up to resumed through setup, passing the user id as the "id"
	 * extra that the other profile screens here also receive.
	 */
	private SettingUserPassActivity pass(String userId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SettingUserPassActivity.class).putExtra("id", userId);
		return Robolectric.buildActivity(SettingUserPassActivity.class, i).setup().get();
	}

	/**
	 * All three fields are set on every call, so consecutive calls on the same activity never
	 * carry text over from the previous attempt.
	 */
	private void type(SettingUserPassActivity a, String old, String pw, String again) {
		((EditText) a.findViewById(R.id.old_pass)).setText(old);
		((EditText) a.findViewById(R.id.new_pass)).setText(pw);
		((EditText) a.findViewById(R.id.new_pass_ensure)).setText(again);
		click(a.findViewById(R.id.save));
	}

	@Test
	public void passwordChangeNeedsAllThreeFieldsAndTwoEqualNewOnes() throws Exception {
		User u = login("13800000002");
		SettingUserPassActivity a = pass(u.getUserId());
		// Each case breaks one rule only, so each toast can come from only one check.
		type(a, "", "1", "1");
		assertEquals("请输入原始密码", ShadowToast.getTextOfLatestToast());
		type(a, "123456", "", "1");
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		type(a, "123456", "1", "");
		assertEquals("请再次输入新密码", ShadowToast.getTextOfLatestToast());
		// Both new passwords are filled and of equal length but differ in one character, so only
		// the equality check can refuse them.
		type(a, "123456", "abc123", "abc124");
		assertEquals("两次密码不一样", ShadowToast.getTextOfLatestToast());
		// None of the four refusals closes the screen.
		assertFalse(a.isFinishing());
	}

	@Test
	public void aWrongOldPasswordIsRefusedAndTheScreenStays() throws Exception {
		User u = login("13800000002");
		final SettingUserPassActivity a = pass(u.getUserId());
		// The local checks all pass here, so the change is sent; the refusal comes back from the
		// server later, which is why the test waits for the toast instead of reading it right
		// after the tap.
		type(a, "999999", "abc123", "abc123");
		waitFor("the answer", () -> "原始密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}

	@Test
	public void emptyNameAndMalformedEmailAreNotSent() throws Exception {
		User u = login("13800000002");
		// The name screen gets the current name as an extra; the field is then overwritten with
		// blanks only, which the test expects to be treated like an empty name.
		SettingUserNameActivity name = Robolectric.buildActivity(SettingUserNameActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingUserNameActivity.class).putExtra("id", u.getUserId())
						.putExtra("name", "李娜")).setup().get();
		((EditText) name.findViewById(R.id.setting_edit_name_tv)).setText("   ");
		click(name.findViewById(R.id.save));
		assertEquals("请填写用户姓名..", ShadowToast.getTextOfLatestToast());

		// The e-mail screen starts with an empty e-mail extra; save is tapped first with the field
		// as given, then with text lacking an @ sign, covering the empty check and the format
		// check in that order.
		SettingUserEmailActivity email = Robolectric.buildActivity(SettingUserEmailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingUserEmailActivity.class).putExtra("id", u.getUserId())
						.putExtra("email", "")).setup().get();
		EditText input = email.findViewById(R.id.setting_edit_name_tv);
		click(email.findViewById(R.id.save));
		assertEquals("请填写邮箱", ShadowToast.getTextOfLatestToast());
		input.setText("lina.example");
		click(email.findViewById(R.id.save));
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		// Both screens stay open after every refusal.
		assertFalse(name.isFinishing() || email.isFinishing());
	}
}
