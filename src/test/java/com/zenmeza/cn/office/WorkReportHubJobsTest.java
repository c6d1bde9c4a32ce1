/*
 * Exercises the work-report hub screens end to end under Robolectric. Each test logs in a fixture
 * user through OfficeTestSupport and seeds a daily report directly with
 * ApiRequests.saveWorkReport. It then starts a screen and waits until one of its lists shows a row
 * containing today's date or the submitter's name. The tests rely on a later login call switching
 * the user whose lists the next started screen loads. today and submitToday are package-level
 * helpers that WorkReportJobsTest also uses. The offline test clears the shadow
 * ConnectivityManager and must restore the saved network info before it acts again.
 */
package com.zenmeza.cn.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.workreport.AddWorkReportActivity;
import com.zenmeza.cn.activity.workreport.AllDownWorkReportActivity;
import com.zenmeza.cn.activity.workreport.SearchWorkReportActivity;
import com.zenmeza.cn.activity.workreport.SubmitToMeWorkReport;
import com.zenmeza.cn.activity.workreport.WorkReportDownActivity;
import com.zenmeza.cn.analysischat.DateRangeType;
import com.zenmeza.cn.activity.workreport.WorkReportActivity;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The work report hub (工作报告): my daily reports, and the reports submitted to me for review. */
@RunWith(RobolectricTestRunner.class)
public class WorkReportHubJobsTest {

	@Test
	public void aSubmittedReportShowsInTheHubAndAmongTheReportsSubmittedToTheApprover() throws Exception {
		// The submitter; the report is saved under her user id.
		User lina = OfficeTestSupport.login("13800000002");
		// Date only, matching the yyyy-MM-dd text the hub rows are searched for; this report sends
		// bare dates, while submitToday appends whole-day times.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		JSONObject report = new JSONObject().put("workType", "1").put("startTime", today).put("endTime", today)
				.put("content", "完成了季度回款核对").put("marker", "1");
		// The reply is parsed as JSON and its result flag must be true, so a refused save fails
		// here rather than as a timeout in a later wait.
		assertTrue(new JSONObject(ApiRequests.saveWorkReport(lina.getUserId(), report.toString(), "android", "")).getBoolean("result"));

		final WorkReportActivity hub = OfficeTestSupport.start(WorkReportActivity.class);
		// The daily list sits inside a PullToRefreshListView, and rows are counted on its inner
		// ListView.
		final ListView day = ((PullToRefreshListView) hub.findViewById(R.id.secret_order_list)).getRefreshableView();
		// Passes once at least one row exists and some row text contains today's date.
		OfficeTestSupport.waitFor("my daily reports", () -> OfficeTestSupport.rows(day) > 0
				&& OfficeTestSupport.texts(day).contains(today));

		// Switches to the approver; the returned user is not needed because the screen loads for
		// whoever is logged in.
		OfficeTestSupport.login("13800000001");
		final SubmitToMeWorkReport toMe = OfficeTestSupport.start(SubmitToMeWorkReport.class);
		// Rows on this screen are matched by the submitter's display name, not by date.
		OfficeTestSupport.waitFor("the reports submitted to me", () -> OfficeTestSupport.rows(toMe.listView) > 0
				&& OfficeTestSupport.texts(toMe.listView).contains("李娜"));
	}

	@Test
	public void myDailyReportsShowAgainWhenTheHubReloadsAfterOpeningOffline() throws Exception {
		// Seeds a report first, so the list has a row to show once the hub is back online.
		User liu = OfficeTestSupport.login("13800000004");
		submitToday(liu, "1", "回访了三家老客户");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network info can be put back after the offline start.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Both the active network and the mobile network are cleared, so the screen sees no
		// connection whichever of the two it queries.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		final WorkReportActivity hub = OfficeTestSupport.start(WorkReportActivity.class);
		final PullToRefreshListView day = (PullToRefreshListView) hub.findViewById(R.id.secret_order_list);
		// The hub hides the list (GONE) on the network error; the test waits for this instead of
		// asserting at once.
		OfficeTestSupport.waitFor("the network error", () -> day.getVisibility() == View.GONE);
		// Restores both entries before any further action, otherwise the reload below would also
		// fail.
		shadowOf(cm).setActiveNetworkInfo(online);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, online);

		// online again: a daily report kept as a draft from the hub reloads the list, which shows again
		OfficeTestSupport.click(hub.findViewById(R.id.add));
		// Picks the daily-report entry from the add menu the hub opens.
		OfficeTestSupport.click(DynamicJobsTest.popup(R.id.add_day_work_report));
		// The intent the hub started is handed to dailyReport, which starts the add screen and
		// waits for its date field.
		final AddWorkReportActivity add = WorkReportJobsTest.dailyReport(shadowOf(hub).getNextStartedActivity());
		((EditText) add.findViewById(R.id.et_input)).setText("准备了明天的报价");
		// Keeps the report as a draft rather than submitting it; the add screen finishing is the
		// sign the draft was kept.
		OfficeTestSupport.click(add.findViewById(R.id.save_temp));
		OfficeTestSupport.waitFor("the draft to be kept", add::isFinishing);
		// The reload is what is checked: the refreshed list must again contain today's row, seeded
		// earlier by submitToday.
		OfficeTestSupport.waitFor("my daily reports", () -> OfficeTestSupport.rows(day.getRefreshableView()) > 0
				&& OfficeTestSupport.texts(day.getRefreshableView()).contains(today()));
		// Visible again confirms the hub has left its error state.
		assertEquals(View.VISIBLE, day.getVisibility());
	}

	static String today() {
		// Same format as the hub rows; the clock is read on every call.
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
	}

	/** Submits today's daily report of the logged-in user to the approver, as AddWorkReportActivity sends it. */
	static void submitToday(User user, String marker, String content) throws Exception {
		// Start and end span the whole day, 00:00:00 to 23:59:59; marker and content are passed
		// through unchanged.
		JSONObject report = new JSONObject().put("workType", "1").put("startTime", today() + " 00:00:00")
				.put("endTime", today() + " 23:59:59").put("content", content).put("marker", marker);
		// Fails the test at once if the server refuses the report.
		assertTrue(new JSONObject(ApiRequests.saveWorkReport(user.getUserId(), report.toString(), "android", "")).getBoolean("result"));
	}

	@Test
	public void searchFindsMyReportsOfTheYear() throws Exception {
		User liu = OfficeTestSupport.login("13800000004");
		submitToday(liu, "1", "整理了渠道客户名单");
		WorkReportActivity hub = OfficeTestSupport.start(WorkReportActivity.class);
		OfficeTestSupport.click(hub.findViewById(R.id.iv_search));
		// the period picker opens on this year, whole year
		OfficeTestSupport.click(DynamicJobsTest.popup(R.id.sure));
		SearchWorkReportActivity search = OfficeTestSupport.next(hub, SearchWorkReportActivity.class);
		// The chosen period reaches the search screen as the int extra "month".
		assertEquals(DateRangeType.FULL_YEAR, search.getIntent().getIntExtra("month", 0));
		final ListView found = ((PullToRefreshListView) search.findViewById(R.id.base_listview)).getRefreshableView();
		// Today's report must appear among this year's results.
		OfficeTestSupport.waitFor("this year's reports", () -> OfficeTestSupport.rows(found) > 0
				&& OfficeTestSupport.texts(found).contains(today()));
	}

	@Test
	public void aSuperiorOpensASubordinatesReports() throws Exception {
		User liu = OfficeTestSupport.login("13800000004"); // 刘洋, below 张伟
		submitToday(liu, "1", "跟进了两个新线索");
		// The superior logs in, so the hub now shows the superior's own reports.
		OfficeTestSupport.login("13800000001");
		WorkReportActivity hub = OfficeTestSupport.start(WorkReportActivity.class);
		OfficeTestSupport.click(hub.findViewById(R.id.title));
		// The title menu's entry for subordinates' reports starts WorkReportDownActivity.
		OfficeTestSupport.click(DynamicJobsTest.popup(R.id.my_down_work_report));
		WorkReportDownActivity down = OfficeTestSupport.next(hub, WorkReportDownActivity.class);
		final ListView people = (ListView) down.findViewById(R.id.contact_select_lv);
		// Waits until the subordinate appears in the contact list before clicking that row.
		OfficeTestSupport.waitFor("my subordinates", () -> OfficeTestSupport.rows(people) > 0 && OfficeTestSupport.texts(people).contains("刘洋"));
		OfficeTestSupport.clickRow(people, "刘洋");
		// The subordinate's reports open from the subordinates screen, not from the hub.
		AllDownWorkReportActivity his = OfficeTestSupport.next(down, AllDownWorkReportActivity.class);
		final ListView day = ((PullToRefreshListView) his.findViewById(R.id.secret_order_list)).getRefreshableView();
		// The row to find is the one submitToday seeded for today's date.
		OfficeTestSupport.waitFor("his daily reports", () -> OfficeTestSupport.rows(day) > 0
				&& OfficeTestSupport.texts(day).contains(today()));
	}
}
