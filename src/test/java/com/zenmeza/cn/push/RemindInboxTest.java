/*
 * Stores a follow-up for customer 1 whose followTime is the current minute, then opens
 * CRMRemindActivity and checks that the first row holds the customer name the server derives for
 * that customer. The waitFor condition compares the adapter count with the footer count, so it
 * holds only once a data row exists beyond the footers.
 */
package com.zenmeza.cn.push;

import static com.zenmeza.cn.customer.CustomerTestSupport.login;
import static com.zenmeza.cn.customer.CustomerTestSupport.start;
import static com.zenmeza.cn.customer.CustomerTestSupport.texts;
import static com.zenmeza.cn.customer.CustomerTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zenmeza.cn.activity.home.CRMRemindActivity;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The CRM reminder inbox lists what the server derives from stored records. */
@RunWith(RobolectricTestRunner.class)
public class RemindInboxTest {

	@Test
	public void followUpDueTodayIsListedInTheCrmInbox() throws Exception {
		User me = login("13800000002");
		// Local time in yyyy-MM-dd HH:mm, so the follow time falls today.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		// a follow-up record on customer 1 whose next follow time is today, as the follow-up screen saves it
		ApiRequests.saveCustomerUsers(me.getUserId(), "1",
				"{\"content\":\"电话回访\",\"followTime\":\"" + now + "\"}", "android", "");

		final CRMRemindActivity inbox = start(CRMRemindActivity.class);
		// Reads the activity's listView field directly rather than looking it up by id.
		final ListView list = inbox.listView;
		// The adapter count includes footer views, so a count equal to the footer count means no
		// reminder yet.
		waitFor("the reminder row", () -> list.getAdapter().getCount() > list.getFooterViewsCount());
		// getView(0, null, list) builds row 0 fresh from the adapter, without depending on what is
		// laid out.
		String shown = texts(list.getAdapter().getView(0, null, list));
		assertTrue(shown, shown.contains("华北商贸有限公司"));
	}
}
