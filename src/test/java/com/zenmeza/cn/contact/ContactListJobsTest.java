/*
 * Drives the contact list screens by the routes a user takes: the CRM tab, the title popup menu,
 * the search drawer, the detail screens and the add button's phone-book import. Tests first put
 * the data they need on the server through ApiRequests, then start a screen, tap through it, and
 * wait until a list shows the expected text. Robolectric records activities started by a tap
 * instead of launching them, so each follow-on screen is started by hand from the intent the
 * current activity's shadow recorded, and results go back with receiveResult. For the import
 * tests, openPhoneBook registers one of the two nested ContentProviders as the device address book
 * and leaves mine and toBook set for the test to deliver the result.
 */
package com.zenmeza.cn.contact;

import static com.zenmeza.cn.customer.CustomerTestSupport.login;
import static com.zenmeza.cn.customer.CustomerTestSupport.next;
import static com.zenmeza.cn.customer.CustomerTestSupport.rows;
import static com.zenmeza.cn.customer.CustomerTestSupport.start;
import static com.zenmeza.cn.customer.CustomerTestSupport.texts;
import static com.zenmeza.cn.customer.CustomerTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import org.robolectric.shadows.ShadowDialog;
import android.widget.TextView;
import android.widget.EditText;
import org.robolectric.shadows.ShadowLooper;
import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import com.zenmeza.cn.activity.contact.LinkManListActivity;
import com.zenmeza.cn.activity.contact.LinkManDetailActivity;
import org.robolectric.Robolectric;
import com.zenmeza.cn.activity.business.NewBussinessManageDetailActivity;
import com.zenmeza.cn.activity.contact.LinkManBusinessActivity;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import com.zenmeza.cn.activity.contact.ContactInfoActivity;
import com.zenmeza.cn.activity.contact.FavoriteContactActivity;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.contact.ContactManageChildActivity;
import com.zenmeza.cn.activity.contact.SubordinateContactListAcivity;
import com.zenmeza.cn.activity.NotFollowQueryActivity;
import com.zenmeza.cn.activity.contact.ContactManageActivity;
import com.zenmeza.cn.activity.contact.LinkManScheduleActivity;
import com.zenmeza.cn.activity.contact.NewLinkManDetailActivity;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.Schedule;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.main.CRMActivity;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contact list jobs: opened from the CRM tab as the program does, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ContactListJobsTest {

	/**
	 * Hands the per-test cleanup to the shared support after every test.
	 */
	@org.junit.After
	public void settle() {
		com.zenmeza.cn.customer.CustomerTestSupport.settle();
	}

	@Test
	public void listContactsAndOpenOne() throws Exception {
		User user = login("13800000001");
		CRMActivity crm = start(CRMActivity.class);
		// The tab's row opens my contacts, and next takes the activity that tap started.
		crm.findViewById(R.id.ll_mycontact).performClick();
		final ContactManageActivity mine = next(crm, ContactManageActivity.class);
		final ListView list = (ListView) mine.findViewById(R.id.contact_lv);
		waitFor("my contacts", () -> rows(list) > 0);
		assertTrue(texts(list).contains("赵敏"));
		// Tapping the first row starts the detail for a result. Its intent is read from the shadow
		// and started by hand, because Robolectric does not launch it.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(mine).getNextStartedActivityForResult().intent;
		final NewLinkManDetailActivity detail = start(NewLinkManDetailActivity.class, open);
		// The expected name is read from the contact the list put in the intent, so the test does
		// not depend on which contact sorts first.
		final String name = ((Contact) open.getSerializableExtra("bean")).getRealName();
		waitFor("the contact's detail", () -> texts(detail.getWindow().getDecorView()).contains(name));
		// getGlobalVisibleRect returns false when the view is hidden or laid out off screen, so
		// this checks that the title can be seen.
		assertTrue(detail.findViewById(R.id.linkeman_title).getGlobalVisibleRect(new android.graphics.Rect()));

		// a schedule made for this contact, as the schedule form links it
		Schedule plan = new Schedule();
		plan.setContent("拜访客户谈续约");
		plan.setStartTime("2026-12-20 09:00");
		plan.setEndTime("2026-12-20 10:00");
		plan.setRelationType("2");
		// The relation id is taken from the same extra the detail was opened with, so the schedule
		// belongs to the contact on screen.
		plan.setRelationId(((Contact) open.getSerializableExtra("bean")).getContactId() + "");
		// The schedule is saved before the schedule list opens, so that list's first load can
		// already include it.
		ApiRequests.saveSchedule(user.getUserId(), plan, "", "");

		detail.findViewById(R.id.linkman_detail_schedule).performClick();
		Intent toSchedules = shadowOf(detail).getNextStartedActivityForResult().intent;
		final LinkManScheduleActivity schedules = start(LinkManScheduleActivity.class, toSchedules);
		// The list is wrapped in a PullToRefreshListView, so its rows are read from the inner
		// refreshable ListView.
		final ListView slist = ((PullToRefreshListView) schedules.findViewById(R.id.business_schedule_list)).getRefreshableView();
		waitFor("the contact's schedules", () -> texts(slist).contains("拜访客户谈续约"));
	}

	@Test
	public void searchContactsByName() throws Exception {
		User user = login("13800000004");
		Contact other = new Contact();
		// Both names share the same middle characters, but only the second starts with the search
		// text, so a search on that text must leave exactly one row.
		other.setRealName("周查询对照");
		other.setPhone("13622223333");
		ApiRequests.addContact(other, "android", user.getUserId());
		Contact wanted = new Contact();
		wanted.setRealName("吴查询目标");
		wanted.setPhone("13622224444");
		ApiRequests.addContact(wanted, "android", user.getUserId());

		final ContactManageActivity mine = start(ContactManageActivity.class);
		final ListView list = (ListView) mine.findViewById(R.id.contact_lv);
		// Both contacts must show before searching, so a single row afterwards comes from the
		// filter and not from a list that had not finished loading.
		waitFor("my contacts", () -> rows(list) > 0 && texts(list).contains("周查询对照") && texts(list).contains("吴查询目标"));
		mine.findViewById(R.id.layout_search).performClick();
		// Idling the main looper lets the search drawer open before its fields are looked up.
		ShadowLooper.idleMainLooper();
		View drawer = mine.findViewById(R.id.search_contact_fragment);
		((EditText) drawer.findViewById(R.id.custom_name_et)).setText("吴查询");
		drawer.findViewById(R.id.bt_ok).performClick();
		// Exactly one row, and that row is the wanted contact, shows the other contact was
		// filtered out.
		waitFor("the contacts found", () -> rows(list) == 1 && texts(list).contains("吴查询目标"));
	}

	@Test
	public void contactsNotFollowed() throws Exception {
		User user = login("13800000004");
		Contact fresh = new Contact();
		fresh.setRealName("郑从未跟进");
		fresh.setPhone("13633335555");
		ApiRequests.addContact(fresh, "android", user.getUserId());
		ContactManageActivity mine = start(ContactManageActivity.class);
		// Tapping the title opens a popup menu, and its not-followed row leads to the query
		// screen.
		mine.findViewById(R.id.title).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.not_follow_time_layout).performClick();
		final NotFollowQueryActivity q = next(mine, NotFollowQueryActivity.class);
		final TextView title = (TextView) q.findViewById(R.id.title);
		// The title shows a day range only once the query screen has set it up, so the range menu
		// is opened after that.
		waitFor("the day ranges", () -> title.getText().toString().contains("天未跟进"));
		q.findViewById(R.id.title).performClick();
		ListView ranges = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
		// The never-followed range is taken as the last row of the popup list, hence rows minus
		// one: with five ranges the index is 4.
		int never = rows(ranges) - 1;
		ranges.performItemClick(ranges.getChildAt(never), never, 0);
		// The title changes to the chosen range straight away, before any list has loaded.
		assertTrue(title.getText().toString().equals("从未跟进"));
		final ListView list = (ListView) q.findViewById(R.id.not_follow_listview);
		// A contact added moments ago has no follow-ups, so it has to be among those never
		// followed.
		waitFor("the contacts never followed", () -> rows(list) > 0 && texts(list).contains("郑从未跟进"));
	}

	@Test
	public void subordinatesContacts() throws Exception {
		User staff = login("13800000004");
		Contact theirs = new Contact();
		theirs.setRealName("孔下属的联系人");
		theirs.setPhone("13644446666");
		// The contact is added while logged in as user 4, so it is theirs. The test then logs in
		// as user 1 and finds it among the subordinates' contacts.
		ApiRequests.addContact(theirs, "android", staff.getUserId());
		login("13800000001");
		ContactManageActivity mine = start(ContactManageActivity.class);
		mine.findViewById(R.id.title).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.my_contactdown).performClick();
		ContactManageChildActivity staffs = next(mine, ContactManageChildActivity.class);
		// allchilduser opens one list with the contacts of all subordinates together.
		staffs.findViewById(R.id.allchilduser).performClick();
		final SubordinateContactListAcivity all = next(staffs, SubordinateContactListAcivity.class);
		final ListView list = (ListView) all.findViewById(R.id.contact_lv);
		waitFor("the subordinates' contacts", () -> rows(list) > 0 && texts(list).contains("孔下属的联系人"));
		// 刘洋's own row opens 刘洋's contacts alone (赵敏 is 张伟's)
		assertTrue(staffs.findViewById(R.id.user_title_tv).getGlobalVisibleRect(new android.graphics.Rect()));
		final ListView people = (ListView) staffs.findViewById(R.id.xianShu_lv);
		// Subordinate rows show a name followed by "(", and the wait ensures such a row is loaded
		// before the loop below searches for it.
		waitFor("the subordinates", () -> rows(people) > 0 && texts(people).contains("刘洋("));
		// Walks the visible rows to the first one with the name. The loop ends only because the
		// wait above found that name among the rows.
		int at = 0;
		while (!texts(people.getChildAt(at)).contains("刘洋(")) {
			at++;
		}
		// A ListView's default ids equal positions, so at is passed as both the position and the
		// id.
		people.performItemClick(people.getChildAt(at), at, at);
		final SubordinateContactListAcivity one = next(staffs, SubordinateContactListAcivity.class);
		final ListView own = (ListView) one.findViewById(R.id.contact_lv);
		waitFor("刘洋's contacts", () -> rows(own) > 0 && texts(own).contains("孔下属的联系人"));
		// The seeded contact belongs to another user, so its absence shows the list holds only the
		// tapped subordinate's contacts.
		assertFalse(texts(own).contains("赵敏"));
	}

	@Test
	public void callOrTextAContact() throws Exception {
		User user = login("13800000001");
		Contact c = new Contact();
		c.setRealName("卫可拨号");
		c.setPhone("13655557777");
		ApiRequests.addContact(c, "android", user.getUserId());
		// The contact is read back from the search and mapped with Gson, so the detail gets the id
		// the server gave it.
		Contact saved = new com.google.gson.Gson().fromJson(ContactJobsTest.contacts(user, "卫可拨号").getJSONObject(0).toString(), Contact.class);
		final NewLinkManDetailActivity detail = start(NewLinkManDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewLinkManDetailActivity.class).putExtra("bean", saved));
		waitFor("the contact's detail", () -> texts(detail.getWindow().getDecorView()).contains("卫可拨号"));
		// The phone icon opens a dialog that offers a call or a message.
		detail.findViewById(R.id.iv_icon_tele).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_call).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		// Both the action and the data are checked. ACTION_DIAL with a tel: URI only opens the
		// dialer and needs no call permission.
		assertTrue(Intent.ACTION_DIAL.equals(dial.getAction()) && "tel:13655557777".equals(dial.getDataString()));
		// Runs the work the first tap posted before the icon is tapped again, so the second dialog
		// is the latest one.
		ShadowLooper.idleMainLooper();
		detail.findViewById(R.id.iv_icon_tele).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message).performClick();
		Intent sms = shadowOf(detail).getNextStartedActivity();
		// The message choice must send the same number as an smsto: URI.
		assertTrue(Intent.ACTION_SENDTO.equals(sms.getAction()) && "smsto:13655557777".equals(sms.getDataString()));
	}

	@Test
	public void openAContactsDetailWithItsRecordList() throws Exception {
		User user = login("13800000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkManDetailActivity.class)
				.putExtra("bean", ContactJobsTest.seededContact(user));
		final LinkManDetailActivity detail = start(LinkManDetailActivity.class, intent);
		final ListView list = (ListView) detail.findViewById(R.id.linkman_detail_listview);
		// The detail list must show both the contact's own row and its record section before the
		// screen counts as loaded.
		waitFor("the contact's detail", () -> texts(list).contains("赵敏") && texts(list).contains("\n记录"));
	}

	@Test
	public void favouriteAContact() throws Exception {
		User user = login("13800000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactInfoActivity.class)
				.putExtra("bean", ContactJobsTest.seededContact(user));
		final ContactInfoActivity info = start(ContactInfoActivity.class, intent);
		final CheckBox fav = (CheckBox) info.findViewById(R.id.content_favorite_check);
		// The checkbox is tapped only after the info has loaded. The check is a substring, so it
		// still holds if another test has lengthened the seeded post.
		waitFor("the contact's info", () -> texts(info.getWindow().getDecorView()).contains("采购"));
		fav.performClick();
		// The favourites screen starts fresh and loads from the server, so finding the contact
		// there shows the tap was sent.
		final FavoriteContactActivity favs = start(FavoriteContactActivity.class);
		final ListView list = (ListView) favs.findViewById(R.id.favorite_contact_lv);
		waitFor("the favourite contacts", () -> rows(list) > 0);
		assertTrue(texts(list).contains("赵敏"));
	}

	@Test
	public void aContactsOpportunities() throws Exception {
		User user = login("13800000001");
		// an opportunity with the seeded contact 赵敏 on it, saved as the opportunity screens save it
		String saved = ApiRequests.saveChanceJson(user.getUserId(),
				"{\"chanceName\":\"年度供货合同\",\"custId\":\"1\",\"dealMoney\":\"50000\",\"stage\":\"\"}", "android");
		// The reply's "data" field is the new opportunity's id, which the next call uses to put
		// contact "1" on it.
		String chanceId = new JSONObject(saved).getString("data");
		ApiRequests.assignChanceContacts(user.getUserId(), chanceId, "1");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkManBusinessActivity.class)
				.putExtra("bean", ContactJobsTest.seededContact(user));
		final LinkManBusinessActivity chances = start(LinkManBusinessActivity.class, intent);
		final ListView list = ((PullToRefreshListView) chances.findViewById(R.id.secret_order_list)).getRefreshableView();
		waitFor("the contact's opportunities", () -> texts(list).contains("年度供货合同"));
		// Starts after the header rows, because performItemClick positions count the headers.
		int at = list.getHeaderViewsCount();
		while (!texts(list.getChildAt(at)).contains("年度供货合同")) {
			at++;
		}
		list.performItemClick(list.getChildAt(at), at, at);
		// The test waits until some activity has been started, rather than assuming the tap starts
		// one at once.
		waitFor("the opportunity to open", () -> shadowOf(chances).peekNextStartedActivity() != null);
		next(chances, NewBussinessManageDetailActivity.class);
	}

	@Test
	public void aContactsOpportunitiesOpenedOfflineAreShownOnceOnline() throws Exception {
		User user = login("13800000001");
		String saved = ApiRequests.saveChanceJson(user.getUserId(),
				"{\"chanceName\":\"离线后的供货商机\",\"custId\":\"1\",\"dealMoney\":\"30000\",\"stage\":\"\"}", "android");
		ApiRequests.assignChanceContacts(user.getUserId(), new JSONObject(saved).getString("data"), "1");

		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// The current network is kept so the finally block can put the same one back.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Both the active network and the mobile network are cleared, so a check through either
		// one reports the device offline.
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
		final LinkManBusinessActivity chances;
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkManBusinessActivity.class)
					.putExtra("bean", ContactJobsTest.seededContact(user));
			chances = start(LinkManBusinessActivity.class, intent);
			// The offline load shows the net_error string in the empty-state view, and the wait is
			// for that exact text.
			waitFor("the offline load", () -> chances.getString(R.string.net_error)
					.contentEquals(((TextView) chances.findViewById(R.id.item_list_null_data)).getText()));
		} finally {
			shadowOf(cm).setActiveNetworkInfo(online);
			shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, online);
		}
		// an opportunity saved on another screen, which posts it as the business screens do
		de.greenrobot.event.EventBus.getDefault().post(new com.zenmeza.cn.entity.Business());
		final PullToRefreshListView pull = (PullToRefreshListView) chances.findViewById(R.id.secret_order_list);
		waitFor("the contact's opportunities", () -> rows(pull.getRefreshableView()) > 0
				&& texts(pull.getRefreshableView()).contains("离线后的供货商机"));
		// isShown is true only when the view and every ancestor are visible, so the list is not
		// left hidden behind the error view.
		assertTrue(pull.isShown());
	}

	/** An address book with two people of the same name, each with a number of their own. */
	public static class TwinPhoneBook extends PhoneBook {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (uri.getPath().contains("phones")) {
				MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
				c.addRow(new Object[] {selection.endsWith("=8") ? "13722220002" : "13722220001"});
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
			c.addRow(new Object[] {"7", "钱同名"});
			c.addRow(new Object[] {"8", "钱同名"});
			return c;
		}
	}

	/** The phone's address book: one person with two numbers, served under the contacts authority. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded, and it keeps no state to set up.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A URI whose path contains "phones" is a number lookup, and any other URI is answered
			// with the people list.
			if (uri.getPath().contains("phones")) {
				MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
				// Only the exact selection contact_id=7 gets numbers, and it gets two rows with
				// the same number. The import must still end with that one number.
				if ((ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=7").equals(selection)) {
					c.addRow(new Object[] {"13711112222"});
					c.addRow(new Object[] {"13711112222"});
				}
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
			c.addRow(new Object[] {"7", "孙悦"});
			return c;
		}

		/**
		 * The import only reads, so getType and every write below return nothing and change
		 * nothing.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Set by openPhoneBook and used by the import tests to deliver the book's result back to this
	 * screen.
	 */
	private ContactManageActivity mine;
	/**
	 * The intent that started the book for a result. receiveResult needs it to match the result to
	 * the request.
	 */
	private Intent toBook;

	/** From my contacts' add button, opens the phone book that the given provider serves. */
	private LinkManListActivity openPhoneBook(Class<? extends PhoneBook> provider) throws Exception {
		// Registers the provider under ContactsContract.AUTHORITY before any screen starts, so the
		// app's address-book reads reach it.
		Robolectric.setupContentProvider(provider, ContactsContract.AUTHORITY);
		// Granted before the screens start, because reading the address book needs this permission
		// at run time.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		mine = start(ContactManageActivity.class);
		mine.findViewById(R.id.contact_title_add_btn).performClick();
		// phoneLayout is a private field reached by reflection, so renaming it in the activity
		// breaks this helper.
		java.lang.reflect.Field f = ContactManageActivity.class.getDeclaredField("phoneLayout");
		f.setAccessible(true);
		((View) f.get(mine)).performClick();
		// The book is started for a result, and its intent is kept for the later receiveResult.
		toBook = shadowOf(mine).getNextStartedActivityForResult().intent;
		return start(LinkManListActivity.class, toBook);
	}

	@Test
	public void importContactsFromThePhoneBook() throws Exception {
		User user = login("13800000002");
		final LinkManListActivity book = openPhoneBook(PhoneBook.class);
		final ListView list = (ListView) book.findViewById(R.id.linkman_list);
		// The provider holds one person, so the list must show one row even though that person has
		// two number rows.
		waitFor("the phone book", () -> rows(list) == 1);
		assertTrue(book.findViewById(R.id.save).getGlobalVisibleRect(new android.graphics.Rect())); // not pushed off by the index bar
		list.performItemClick(list.getChildAt(0), 0, 0);
		book.findViewById(R.id.save).performClick();
		// Save finishes the book at once. Its result intent is then delivered to my contacts,
		// which does the import.
		assertTrue(book.isFinishing());
		shadowOf(mine).receiveResult(toBook, Activity.RESULT_OK, shadowOf(book).getResultIntent());
		// The import only runs once the result arrives, so the test waits until the server holds
		// the contact.
		waitFor("the contact imported", () -> ContactJobsTest.contacts(user, "孙悦").length() == 1);
		// The two identical number rows come out as that one number on the imported contact.
		assertTrue(ContactJobsTest.contacts(user, "孙悦").getJSONObject(0).getString("phone").equals("13711112222"));
	}

	@Test
	public void importTwoPhoneBookPeopleOfTheSameName() throws Exception {
		User user = login("13800000002");
		final LinkManListActivity book = openPhoneBook(TwinPhoneBook.class);
		final ListView list = (ListView) book.findViewById(R.id.linkman_list);
		// Both people show, although they have the same name.
		waitFor("the phone book", () -> rows(list) == 2);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Both rows are tapped so both people are selected.
		list.performItemClick(list.getChildAt(1), 1, 1);
		book.findViewById(R.id.save).performClick();
		shadowOf(mine).receiveResult(toBook, Activity.RESULT_OK, shadowOf(book).getResultIntent());
		// Two contacts under one name show the import does not merge people by name.
		waitFor("both imported", () -> ContactJobsTest.contacts(user, "钱同名").length() == 2);
		String phones = ContactJobsTest.contacts(user, "钱同名").toString();
		// The failure message is the whole reply, so a failing run shows what was stored.
		assertTrue(phones, phones.contains("13722220001") && phones.contains("13722220002"));
	}
}
