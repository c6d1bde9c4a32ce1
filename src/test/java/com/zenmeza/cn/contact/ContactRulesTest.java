/*
 * Checks that the new-contact screen refuses to save without a name: it shows a toast, stays open
 * and sends nothing. The server's contact count, read before and after, proves that nothing was
 * sent.
 */
package com.zenmeza.cn.contact;

import static com.zenmeza.cn.contact.ContactJobsTest.contacts;
import static com.zenmeza.cn.contact.ContactJobsTest.edit;
import static com.zenmeza.cn.customer.CustomerTestSupport.login;
import static com.zenmeza.cn.customer.CustomerTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.contact.AddContactActivity;
import com.zenmeza.cn.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The checks a new contact goes through on the screen before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class ContactRulesTest {

	@org.junit.After
	public void settle() {
		com.zenmeza.cn.customer.CustomerTestSupport.settle();
	}

	@Test
	public void newContactNeedsAName() throws Exception {
		User user = login("13800000001");
		// The empty search is used as the full contact list; counting it before the screen opens
		// gives the baseline the last assert compares against.
		int before = contacts(user, "").length();
		AddContactActivity add = start(AddContactActivity.class);

		// no name
		edit(add, R.id.user_phone, "13911112222");
		add.findViewById(R.id.add_save).performClick();
		// Runs posted main-looper work, so any toast the click queued has been shown before the
		// latest toast is read.
		ShadowLooper.idleMainLooper();
		assertEquals("请输入联系人姓名", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// nothing was sent
		assertEquals(before, contacts(user, "").length());
	}
}
