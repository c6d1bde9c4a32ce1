package com.zenmeza.cn.contact;

import static com.zenmeza.cn.customer.CustomerTestSupport.login;
import static com.zenmeza.cn.customer.CustomerTestSupport.next;
import static com.zenmeza.cn.customer.CustomerTestSupport.rows;
import static com.zenmeza.cn.customer.CustomerTestSupport.start;
import static com.zenmeza.cn.customer.CustomerTestSupport.texts;
import static com.zenmeza.cn.customer.CustomerTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import org.robolectric.RuntimeEnvironment;
import com.zenmeza.cn.activity.contact.ContactInfoActivity;
import com.zenmeza.cn.activity.contact.FavoriteContactActivity;

import com.zenmeza.cn.R;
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

/** The contact list jobs (shared/jobs.md 4.2): opened from the CRM tab as the program does, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ContactListJobsTest {

	@Test
	public void listContactsAndOpenOne() throws Exception {
		User user = login("13800000001");
		CRMActivity crm = start(CRMActivity.class);
		crm.findViewById(R.id.ll_mycontact).performClick();
		final ContactManageActivity mine = next(crm, ContactManageActivity.class);
		final ListView list = (ListView) mine.findViewById(R.id.contact_lv);
		waitFor("my contacts", () -> rows(list) > 0);
		assertTrue(texts(list).contains("赵敏"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(mine).getNextStartedActivityForResult().intent;
		final NewLinkManDetailActivity detail = start(NewLinkManDetailActivity.class, open);
		final String name = ((Contact) open.getSerializableExtra("bean")).getRealName();
		waitFor("the contact's detail", () -> texts(detail.getWindow().getDecorView()).contains(name));

		// a schedule made for this contact, as the schedule form links it
		Schedule plan = new Schedule();
		plan.setContent("拜访客户谈续约");
		plan.setStartTime("2026-12-20 09:00");
		plan.setEndTime("2026-12-20 10:00");
		plan.setRelationType("2");
		plan.setRelationId(((Contact) open.getSerializableExtra("bean")).getContactId() + "");
		ApiRequests.saveSchedule(user.getUserId(), plan, "", "");

		detail.findViewById(R.id.linkman_detail_schedule).performClick();
		Intent toSchedules = shadowOf(detail).getNextStartedActivityForResult().intent;
		final LinkManScheduleActivity schedules = start(LinkManScheduleActivity.class, toSchedules);
		final ListView slist = ((PullToRefreshListView) schedules.findViewById(R.id.business_schedule_list)).getRefreshableView();
		waitFor("the contact's schedules", () -> texts(slist).contains("拜访客户谈续约"));
	}

	@Test
	public void favouriteAContact() throws Exception {
		User user = login("13800000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactInfoActivity.class)
				.putExtra("bean", ContactJobsTest.seededContact(user));
		final ContactInfoActivity info = start(ContactInfoActivity.class, intent);
		final CheckBox fav = (CheckBox) info.findViewById(R.id.content_favorite_check);
		waitFor("the contact's info", () -> texts(info.getWindow().getDecorView()).contains("采购"));
		fav.performClick();
		final FavoriteContactActivity favs = start(FavoriteContactActivity.class);
		final ListView list = (ListView) favs.findViewById(R.id.favorite_contact_lv);
		waitFor("the favourite contacts", () -> rows(list) > 0);
		assertTrue(texts(list).contains("赵敏"));
	}
}
