package com.zenmeza.cn.contact;

import static com.zenmeza.cn.customer.CustomerTestSupport.login;
import static com.zenmeza.cn.customer.CustomerTestSupport.start;
import static com.zenmeza.cn.customer.CustomerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.contact.AddContactActivity;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contact jobs (shared/jobs.md 4.2), driven through the app's screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

	/** The contacts of the user whose name contains the text, as the contact list asks for them. */
	static JSONArray contacts(User user, String name) throws Exception {
		String res = ApiRequests.advancedSearchContact(user.getUserId(), name, "", "", "", "", "", "", "", "1");
		return new JSONObject(res).getJSONArray("list");
	}

	/** Taps a row that opens the text editor, and answers it with the text as the editor does. */
	static void edit(Activity a, int row, String text) {
		a.findViewById(row).performClick();
		Intent editor = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("flag", text));
	}

	@Test
	public void createContact() throws Exception {
		User user = login("13800000002");
		final AddContactActivity add = start(AddContactActivity.class);
		edit(add, R.id.user_name, "钱多多");
		edit(add, R.id.user_phone, "13912345678");
		edit(add, R.id.user_post, "采购");
		add.findViewById(R.id.add_save).performClick();
		waitFor("the contact saved", () -> add.isFinishing());

		JSONArray found = contacts(user, "钱多多");
		assertEquals(1, found.length());
		assertEquals("13912345678", found.getJSONObject(0).getString("phone"));
	}
}
