/*
 * Drives the contact screens end to end under Robolectric. Each test logs in as a seeded user,
 * starts a screen with the extras it reads, types or picks values by tapping its views, and taps
 * save. It then waits for the screen to finish and checks the outcome through the same ApiRequests
 * searches the list screens make. ContactListJobsTest reuses the static helpers contacts and
 * seededContact for its own lookups.
 */
package com.zenmeza.cn.contact;

import static com.zenmeza.cn.customer.CustomerTestSupport.login;
import static com.zenmeza.cn.customer.CustomerTestSupport.pick;
import static com.zenmeza.cn.customer.CustomerTestSupport.start;
import static com.zenmeza.cn.customer.CustomerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.contact.AddContactActivity;
import com.zenmeza.cn.activity.contact.AddLinkManRecordActivity;
import com.zenmeza.cn.activity.contact.EditContactActivity;
import com.zenmeza.cn.activity.custom.CustomRecordeSelectionActivity;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;

import android.widget.EditText;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contact jobs, driven through the app's screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

	/**
	 * Hands the per-test cleanup to the shared support after every test, including tests that fail
	 * part-way through.
	 */
	@org.junit.After
	public void settle() {
		com.zenmeza.cn.customer.CustomerTestSupport.settle();
	}

	/** The contacts of the user whose name contains the text, as the contact list asks for them. */
	static JSONArray contacts(User user, String name) throws Exception {
		// Every criterion except the name is passed empty, so the name alone filters. Callers
		// count and index the "list" array of the JSON reply, and getJSONArray throws if a reply
		// lacks that key.
		String res = ApiRequests.advancedSearchContact(user.getUserId(), name, "", "", "", "", "", "", "", "1");
		return new JSONObject(res).getJSONArray("list");
	}

	/** Taps a row that opens the text editor, and types the text there. */
	static void edit(Activity a, int row, String text) {
		// The click opens the text editor and type fills that editor, so the two calls must stay
		// in this order.
		a.findViewById(row).performClick();
		com.zenmeza.cn.customer.CustomerTestSupport.type(a, text);
	}

	@Test
	public void createContact() throws Exception {
		User user = login("13800000002");
		final AddContactActivity add = start(AddContactActivity.class);
		edit(add, R.id.user_name, "钱多多");
		edit(add, R.id.user_phone, "13912345678");
		edit(add, R.id.user_post, "采购");
		// Saving is not checked straight away: the test waits until the screen finishes and takes
		// that as the save being done.
		add.findViewById(R.id.add_save).performClick();
		waitFor("the contact saved", () -> add.isFinishing());

		JSONArray found = contacts(user, "钱多多");
		// Exactly one match shows the contact was saved once, so the phone can be read from that
		// single row.
		assertEquals(1, found.length());
		assertEquals("13912345678", found.getJSONObject(0).getString("phone"));
	}

	@Test
	public void createContactWithAnAddedNumberOnly() throws Exception {
		User user = login("13800000002");
		final AddContactActivity add = start(AddContactActivity.class);
		edit(add, R.id.user_name, "孙添号");
		// add_phone adds an extra number row, and only that row gets a number, so the assertion
		// checks that the contact's phone field still takes it when the main phone row is left
		// empty.
		add.findViewById(R.id.add_phone).performClick();
		edit(add, R.id.view_user_phone, "13912340000");
		add.findViewById(R.id.add_save).performClick();
		waitFor("the contact saved", () -> add.isFinishing());
		assertEquals("13912340000", contacts(user, "孙添号").getJSONObject(0).getString("phone"));
	}

	/** The seeded contact 赵敏 as the contact detail loads it. */
	static Contact seededContact(User user) throws Exception {
		// Asks for contact id "1" and maps the reply straight onto Contact with Gson, giving the
		// object the screens below read from their "bean" extra.
		return new Gson().fromJson(ApiRequests.queryContactHistory(user.getUserId(), "1"), Contact.class);
	}

	@Test
	public void editAContact() throws Exception {
		User user = login("13800000001");
		// The edit screen reads the contact from the "bean" extra, so the intent must carry it
		// before start.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditContactActivity.class)
				.putExtra("bean", seededContact(user));
		final EditContactActivity edit = start(EditContactActivity.class, intent);
		edit(edit, R.id.tv_post, "采购总监");
		edit.findViewById(R.id.save).performClick();
		waitFor("the contact saved", () -> edit.isFinishing());
		// A fresh search on the server confirms that the new post left the screen, rather than
		// reading the screen's own state.
		assertEquals("采购总监", contacts(user, "赵敏").getJSONObject(0).getString("post"));
	}

	@Test
	public void logAFollowUpRecordForAContact() throws Exception {
		User user = login("13800000001");
		// The record count is taken first, so the later check holds however many records earlier
		// tests left on this contact.
		int before = new JSONObject(ApiRequests.queryContactPage(user.getUserId(), "1", "1")).getInt("contactRecordsCounts");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddLinkManRecordActivity.class)
				.putExtra("bean", seededContact(user)).putExtra("limit", "500");
		final AddLinkManRecordActivity add = start(AddLinkManRecordActivity.class, intent);
		add.findViewById(R.id.apply_custom_record).performClick();
		// The record type is chosen through the selection screen before the memo is typed and the
		// record saved.
		pick(add, CustomRecordeSelectionActivity.class, R.id.listview, "电话拜访", 0);
		((EditText) add.findViewById(R.id.tv_bmemo)).setText("确认了下季度的采购计划");
		add.findViewById(R.id.add_save).performClick();
		waitFor("the record saved", () -> add.isFinishing());

		JSONObject page = new JSONObject(ApiRequests.queryContactPage(user.getUserId(), "1", "1"));
		// One new record means the count grows by one, for example from 3 to 4, and the typed memo
		// must appear in the records text.
		assertEquals(before + 1, page.getInt("contactRecordsCounts"));
		assertTrue(page.getString("records").contains("确认了下季度的采购计划"));
	}

	@Test
	public void aPhotoTakenForAContactFollowUpRecordShows() throws Exception {
		User user = login("13800000001");
		AddLinkManRecordActivity add = start(AddLinkManRecordActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				AddLinkManRecordActivity.class).putExtra("bean", seededContact(user)).putExtra("limit", "500"));
		// The photo button shows a dialog, and takePhoto is given its take-photo row. Afterwards
		// the gallery adapter must hold exactly one picture.
		add.findViewById(R.id.add_bussiness_record_paizhao).performClick();
		com.zenmeza.cn.customer.CustomerTestSupport.takePhoto(add,
				org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ll_pz));
		assertEquals(1, ((android.widget.AdapterView<?>) add.findViewById(R.id.iv_gallery)).getAdapter().getCount());
	}
}
