/*
 * Puts a new customer through the add screen's two refusals in order: a blank name caught by the
 * screen itself, then a name the company already has, refused by the server; in both cases the
 * screen stays open.
 */
package com.zenmeza.cn.customer;

import static com.zenmeza.cn.customer.CustomerTestSupport.login;
import static com.zenmeza.cn.customer.CustomerTestSupport.start;
import static com.zenmeza.cn.customer.CustomerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.custom.AddCustomActivity;
import com.zenmeza.cn.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The checks a new customer goes through: the screen's own, and the server's duplicate-name refusal. */
@RunWith(RobolectricTestRunner.class)
public class CustomerRulesTest {

	/**
	 * JUnit runs this after the test, whether it passed or failed.
	 */
	@org.junit.After
	public void settle() {
		com.zenmeza.cn.customer.CustomerTestSupport.settle();
	}

	@Test
	public void newCustomerNeedsANameAndAUniqueOne() throws Exception {
		User user = login("13800000001");
		final AddCustomActivity add = start(AddCustomActivity.class);

		// no name: the screen refuses before asking the server
		((EditText) add.findViewById(R.id.et_userName)).setText("   ");
		add.findViewById(R.id.add_save).performClick();
		// Idling the main looper lets the toast be shown before it is read.
		ShadowLooper.idleMainLooper();
		// A name of spaces alone counts as no name.
		assertEquals("客户名称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		// a name the company already has: the server refuses and the screen stays open
		((EditText) add.findViewById(R.id.et_userName)).setText("华北商贸有限公司");
		add.findViewById(R.id.add_save).performClick();
		// The refusal comes back from the server, so the test waits for its toast.
		waitFor("the refusal", () -> "客户名称已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		// Still exactly one customer with that name, so the refused save stored nothing.
		assertEquals(1, CustomerJobsTest.customers(user, "华北商贸有限公司").length());
	}
}
