/*
 * Drives the schedule screens under Robolectric and checks each result twice: on screen, and by
 * querying the server directly through ApiRequests. setUp logs in one account for every test. Most
 * tests first create their own schedule with newSchedule, so the content they look for exists. A
 * screen is reached by starting an activity and then taking the intent it launched with next.
 * Asynchronous loads are awaited with waitFor on a visible condition. Going offline means clearing
 * both the active network and the mobile network entry of the shadow ConnectivityManager.
 */
package com.zenmeza.cn.field;

import static com.zenmeza.cn.field.FieldTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.schedule.ScheduleActivity;
import com.zenmeza.cn.activity.schedule.ScheduleAlarmActivity;
import com.zenmeza.cn.activity.schedule.ScheduleDownUserActivity;
import com.zenmeza.cn.activity.schedule.ScheduleApplyActivity;
import com.zenmeza.cn.activity.schedule.ScheduleContactSelectActivity;
import com.zenmeza.cn.activity.schedule.ScheduleDetailActivity;
import com.zenmeza.cn.activity.schedule.ScheduleEditActivity;
import com.zenmeza.cn.activity.schedule.MyScheduleListActivity;
import com.zenmeza.cn.activity.schedule.ScheduleSearchRsaultActivity;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Create a schedule; the server keeps it in the creator's list. Its reminder pops up.
 * My schedule list opens a schedule, which is edited. Search schedules. A manager reads a subordinate's
 * schedules of a day.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

	/**
	 * The account logged in by setUp; its user id is used to read back from the server the
	 * schedules this account created.
	 */
	private User user;

	@Before
	public void setUp() throws Exception {
		// Every test begins as this account; tests that need another account call login again
		// themselves, after their own setup.
		user = login("13800000002");
	}

	@Test
	public void createAScheduleWithTheDefaultTypeAndTimes() throws Exception {
		final ScheduleApplyActivity apply = start(ScheduleApplyActivity.class);
		final TextView type = (TextView) apply.findViewById(R.id.schedule_type_tv);
		// The type label is filled asynchronously with a default. Waiting for it means the save
		// below carries a type, which the last assertion compares with the server's
		// scheduleTypeName.
		waitFor("default type", () -> type.getText().length() > 0);
		// the start time's date and time wheels, confirmed as they open
		apply.findViewById(R.id.schedule_start_time_tv).performClick();
		// The latest popup window is the picker opened by the click above; pressing its time_sure
		// button settles the start-time label that is parsed and compared with the server at the
		// end.
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.time_sure).performClick();

		apply.findViewById(R.id.schedule_apply_save_btn).performClick();
		// Saving with empty content must only raise this toast and keep the screen open.
		assertEquals("请输入日程内容", ShadowToast.getTextOfLatestToast());
		assertFalse(apply.isFinishing());

		((EditText) apply.findViewById(R.id.et_schedule_apply)).setText("拜访示例客户, 带上新品样品");
		apply.findViewById(R.id.schedule_apply_save_btn).performClick();
		// The screen finishing is the sign that the save went through, so the server is queried
		// only after this wait.
		waitFor("schedule saved", apply::isFinishing);

		// Reads the records straight from the server, so the check does not depend on any list
		// screen.
		JSONArray mine = new JSONObject(ApiRequests.queryRemindSchedules(user.getUserId(), "0")).getJSONArray("records");
		JSONObject s = null;
		// Every record is scanned; if several share the content, the last match is kept.
		for (int i = 0; i < mine.length(); i++) {
			if ("拜访示例客户, 带上新品样品".equals(mine.getJSONObject(i).getString("content"))) {
				s = mine.getJSONObject(i);
			}
		}
		assertEquals(type.getText().toString(), s.getString("scheduleTypeName"));
		// The label has no zero padding and no seconds, for example 9:07, while the server sends
		// 09:07:00. Parsing both into Date values compares instants rather than strings, so the
		// server's seconds must be zero for them to match.
		assertEquals(new java.text.SimpleDateFormat("yyyy-M-d H:mm").parse(((TextView) apply.findViewById(R.id.schedule_start_time_tv)).getText().toString()),
				new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s.getString("startTime")));
	}

	@Test
	public void theContactPickerOpenedOfflineSearchesItsEmptyList() throws Exception {
		ScheduleApplyActivity apply = start(ScheduleApplyActivity.class);
		askForAContact(apply);
		// The network is removed after the relation chooser has asked for the picker but before
		// next creates it, so the picker's own contact load runs with no connection.
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Both the active network and the mobile network entry are cleared, so either kind of
		// lookup reports no connection.
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		org.robolectric.Shadows.shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
		ScheduleContactSelectActivity pick = next(apply, ScheduleContactSelectActivity.class);
		((EditText) pick.findViewById(R.id.contact_search_input)).setText("王");
		// With nothing loaded, a search must show the empty-data view rather than close the
		// picker.
		assertEquals(android.view.View.VISIBLE, pick.findViewById(R.id.item_list_null_data).getVisibility());
		assertFalse(pick.isFinishing());
	}

	@Test
	public void theContactPickerSearchesTheContactsItLoadedFromTheServer() throws Exception {
		ScheduleApplyActivity apply = start(ScheduleApplyActivity.class);
		askForAContact(apply);
		ScheduleContactSelectActivity pick = next(apply, ScheduleContactSelectActivity.class);
		final android.widget.ListView list = (android.widget.ListView) pick.findViewById(R.id.contact_lv);
		// Waits until the server's contacts are listed and include the expected name, so the
		// search below filters loaded data.
		waitFor("the contacts", () -> rows(list) > 0 && texts(list).contains("赵敏"));
		EditText search = (EditText) pick.findViewById(R.id.contact_search_input);
		search.setText("赵");
		// A matching search keeps the list visible and keeps the matching contact in it.
		assertEquals(true, list.isShown());
		assertEquals(true, texts(list).contains("赵敏"));
		// Clearing the search must bring back the full list, still holding the same contact.
		search.setText("");
		assertEquals(true, texts(list).contains("赵敏"));
	}

	/** Opens the apply screen's relation chooser and picks 联系人, which opens the contact picker. */
	private static void askForAContact(ScheduleApplyActivity apply) {
		apply.findViewById(R.id.tv_schedule_bussiness).performClick();
		// The chooser is the latest dialog shown. Its contact option starts the picker, which
		// callers then take with next.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_contact).performClick();
	}

	@Test
	public void theReminderBroadcastOpensTheAlarmWithTheScheduleText() throws Exception {
		// Every media source reports a 1000 ms duration and no preparation delay, so any sound the
		// alarm prepares can load under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		android.app.Application app = RuntimeEnvironment.getApplication();
		// The action string and the scheduleContent extra make up the reminder intent. setPackage
		// limits delivery to this app's receivers.
		app.sendBroadcast(new android.content.Intent("com.zenmeza.cn.action.ALARMACTION")
				.setPackage(app.getPackageName()).putExtra("scheduleContent", "下午三点周例会"));
		// The condition is always true; the call is used only to let the broadcast be handled
		// before the started activity is read.
		waitFor("broadcast", () -> true);
		android.content.Intent started = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(ScheduleAlarmActivity.class.getName(), started.getComponent().getClassName());
		// The alarm is built from the exact intent the receiver started, so its extras reach the
		// screen.
		ScheduleAlarmActivity alarm = start(ScheduleAlarmActivity.class, started);
		// The screen must put the 日程提醒: prefix before the broadcast content.
		assertEquals("日程提醒:下午三点周例会", ((TextView) alarm.findViewById(R.id.tv_schedule_content)).getText().toString());
	}

	/** Creates a schedule through the apply screen with the default type and times. */
	private static void newSchedule(String content) throws Exception {
		final ScheduleApplyActivity apply = start(ScheduleApplyActivity.class);
		final TextView type = (TextView) apply.findViewById(R.id.schedule_type_tv);
		// The same wait as in the create test, so every schedule made here has a default type
		// before it is saved.
		waitFor("default type", () -> type.getText().length() > 0);
		((EditText) apply.findViewById(R.id.et_schedule_apply)).setText(content);
		apply.findViewById(R.id.schedule_apply_save_btn).performClick();
		// Returns only after the apply screen finishes, so callers can look the schedule up right
		// away.
		waitFor("schedule saved", apply::isFinishing);
	}

	@Test
	public void openAScheduleFromMyListAndEditIt() throws Exception {
		newSchedule("准备月度销售会议材料");
		MyScheduleListActivity my = start(MyScheduleListActivity.class);
		// The list sits in the screen's first fragment. The pull-to-refresh wrapper's refreshable
		// view is the plain ListView that holds the rows.
		final android.widget.ListView list = ((PullToRefreshListView) my.getSupportFragmentManager().getFragments().get(0)
				.getView().findViewById(R.id.base_listview)).getRefreshableView();
		waitFor("my schedules", () -> rows(list) > 0 && texts(list).contains("准备月度销售会议材料"));
		int row = 0;
		// Walks the child rows until one contains the content. This needs the row to be among the
		// laid-out children, because getChildAt returns null past them.
		while (!texts(list.getChildAt(row)).contains("准备月度销售会议材料")) {
			row++;
		}
		// performItemClick takes an adapter position, so the header count is added to the child
		// index; for example child 2 under one header is position 3.
		list.performItemClick(list.getChildAt(row), row + list.getHeaderViewsCount(), 0);
		final ScheduleDetailActivity detail = next(my, ScheduleDetailActivity.class);
		final TextView content = (TextView) detail.findViewById(R.id.tv_schedule_apply);
		// The detail text is loaded after the screen opens, hence the wait before checking that it
		// is visible.
		waitFor("schedule shown", () -> "准备月度销售会议材料".contentEquals(content.getText()));
		assertEquals(true, content.isShown());

		detail.findViewById(R.id.schedule_edit).performClick();
		final ScheduleEditActivity edit = next(detail, ScheduleEditActivity.class);
		EditText text = (EditText) edit.findViewById(R.id.et_schedule_apply);
		// The edit screen must be prefilled with the current content before it is changed.
		assertEquals("准备月度销售会议材料", text.getText().toString());
		text.setText("准备季度销售会议材料");
		edit.findViewById(R.id.schedule_apply_save_btn).performClick();
		// The latest toast is read once, when the message is built, to explain a save that never
		// finishes.
		waitFor("schedule updated (last toast: " + ShadowToast.getTextOfLatestToast() + ")", edit::isFinishing);
		String mine = ApiRequests.queryRemindSchedules(user.getUserId(), "0");
		// The old text must be gone and the new text present, which shows the schedule was changed
		// in place and not added a second time.
		assertFalse(mine.contains("准备月度销售会议材料"));
		assertEquals(true, mine.contains("准备季度销售会议材料"));
	}

	@Test
	public void myScheduleListOpenedOfflineIsPulledAgainOnceOnline() throws Exception {
		newSchedule("核对展会物料清单");
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Saved so the same network info can be restored later in this test.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		org.robolectric.Shadows.shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
		MyScheduleListActivity my = start(MyScheduleListActivity.class);
		android.view.View page = my.getSupportFragmentManager().getFragments().get(0).getView();
		final PullToRefreshListView pull = (PullToRefreshListView) page.findViewById(R.id.base_listview);
		final TextView error = (TextView) page.findViewById(R.id.tv_error);
		// The error text appears once the offline load has failed.
		waitFor("the network error", () -> "网络连接失败，请检查网络".contentEquals(error.getText()));
		// the list stays there for the user to pull again
		assertEquals(true, pull.isShown());

		// Restores the saved network in both places where it was cleared, before the pull-down is
		// triggered.
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(online);
		org.robolectric.Shadows.shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, online);
		pull.doPullRefreshing(true, 0); // the pull-down
		final android.widget.ListView list = pull.getRefreshableView();
		waitFor("my schedules", () -> rows(list) > 0 && texts(list).contains("核对展会物料清单"));
		assertEquals(true, list.isShown());
		// A successful reload must hide the error text again.
		assertFalse(error.isShown());
	}

	@Test
	public void searchSchedulesByAWordOfTheirContent() throws Exception {
		// Two schedules, only the first containing the keyword, so the search must both find one
		// and leave out the other.
		newSchedule("回访华北商贸采购经理");
		newSchedule("整理客户档案");
		// The keyword reaches the results screen as an intent extra, with no input screen in
		// between.
		android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), ScheduleSearchRsaultActivity.class)
				.putExtra("keyword", "回访");
		ScheduleSearchRsaultActivity found = start(ScheduleSearchRsaultActivity.class, intent);
		final android.widget.ListView list = ((PullToRefreshListView) found.findViewById(R.id.lv_schedule_search)).getRefreshableView();
		waitFor("results", () -> rows(list) > 0);
		assertEquals(true, texts(list).contains("回访华北商贸采购经理"));
		assertFalse(texts(list).contains("整理客户档案"));
	}

	@Test
	public void aManagerReadsASubordinatesSchedulesOfTheDay() throws Exception {
		// Created as the account from setUp, before switching to the manager account that reads
		// it.
		newSchedule("走访天津物流园区");
		login("13800000001");
		ScheduleDownUserActivity users = start(ScheduleDownUserActivity.class);
		final android.widget.ListView list = (android.widget.ListView) users.findViewById(R.id.contact_select_lv);
		waitFor("subordinates", () -> rows(list) > 0 && texts(list).contains("李娜"));
		int row = 0;
		while (!texts(list.getChildAt(row)).contains("李娜")) {
			row++;
		}
		// No header offset is added here, so the child index is used as the position.
		list.performItemClick(list.getChildAt(row), row, 0);
		final ScheduleActivity day = next(users, ScheduleActivity.class);
		final android.widget.ListView schedules = (android.widget.ListView) day.findViewById(R.id.schedule_list);
		// The day screen opens on today, where the schedule just created must appear.
		waitFor("li's schedules of today", () -> rows(schedules) > 0 && texts(schedules).contains("走访天津物流园区"));

		day.findViewById(R.id.schedule_prev_day).performClick();
		// Moving back one day must drop today's schedule from the list.
		waitFor("yesterday", () -> !texts(schedules).contains("走访天津物流园区"));
	}
}
