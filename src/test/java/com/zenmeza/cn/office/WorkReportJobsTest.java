/*
 * Exercises the work-report screens under Robolectric. The tests write a daily report and keep it
 * as a draft, then reopen and submit the draft once an approver is picked. They also cover the
 * drafts list when a load fails or starts empty, the approver's reminders and review, and photos
 * attached to a report. The helpers build on each other: keepDraft opens the editor through
 * dailyReport, drafts waits for an exact row count, and reportFromReminders submits a report under
 * one account and then opens it under the approver's account through toRead. setUp logs in, and
 * several tests switch accounts partway through, so the current login is shared state that every
 * later step depends on.
 */
package com.zenmeza.cn.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.customer.CustomerTestSupport;
import com.zenmeza.cn.activity.workreport.AddWorkReportActivity;
import com.zenmeza.cn.activity.dynamic.WorkReportDynamicDetailActivity;
import com.zenmeza.cn.activity.workreport.DraftsBoxActivity;
import com.zenmeza.cn.activity.workreport.MyWorkReportListActivity;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.fragment.RemindWorkReportFragment;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.RatingBar;
import com.zenmeza.cn.activity.workreport.SelecteWRSendActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Work reports (工作报告): write a daily report, keep it as a draft, then submit it from the drafts. */
@RunWith(RobolectricTestRunner.class)
public class WorkReportJobsTest {

	@Before
	public void setUp() throws Exception {
		// This is the default account. Tests that need another user log in again themselves.
		OfficeTestSupport.login("13800000002");
	}

	/**
	 * The date text is filled asynchronously. Waiting for it lets the editor finish its first load
	 * before any text is typed or a button pressed.
	 */
	static AddWorkReportActivity dailyReport(Intent intent) throws Exception {
		final AddWorkReportActivity add = OfficeTestSupport.start(AddWorkReportActivity.class, intent);
		final TextView date = (TextView) add.findViewById(R.id.tv_date);
		OfficeTestSupport.waitFor("the report date", () -> date.getText().length() > 0);
		return add;
	}

	static ListView drafts(final DraftsBoxActivity box, final int count) throws Exception {
		// base_listview may be a plain ListView or a PullToRefreshListView wrapper, and in the
		// second case the inner refreshable list is used.
		final ListView list = box.findViewById(R.id.base_listview) instanceof ListView ? (ListView) box.findViewById(R.id.base_listview)
				: ((com.zenmeza.cn.pulltorefresh.PullToRefreshListView) box.findViewById(R.id.base_listview)).getRefreshableView();
		// The wait is for an exact count, so drafts(box, 0) also proves that a box is empty.
		OfficeTestSupport.waitFor(count + " drafts", () -> OfficeTestSupport.rows(list) == count);
		return list;
	}

	/** Writes a daily report and keeps it as a draft. */
	private static void keepDraft(String content) throws Exception {
		// report_type 1 is the same extra that every daily-report test in this class passes.
		Intent write = new Intent(RuntimeEnvironment.getApplication(), AddWorkReportActivity.class).putExtra("report_type", 1);
		final AddWorkReportActivity add = dailyReport(write);
		((EditText) add.findViewById(R.id.et_input)).setText(content);
		OfficeTestSupport.click(add.findViewById(R.id.save_temp));
		// Keeping a draft closes the editor, and isFinishing is the only completion signal.
		OfficeTestSupport.waitFor("the draft to be kept", add::isFinishing);
	}

	@Test
	public void writeADailyReportKeepItAsDraftThenSubmitItToTheApprover() throws Exception {
		keepDraft("拜访了三家客户");

		DraftsBoxActivity box = OfficeTestSupport.start(DraftsBoxActivity.class);
		ListView list = drafts(box, 1);
		// drafts returned only after exactly one row was bound, so child 0 is the draft kept
		// above.
		list.performItemClick(list.getChildAt(0), 0, 0);
		OfficeTestSupport.waitFor("the draft to open", () -> shadowOf(box).peekNextStartedActivity() != null);
		// Opening a draft starts a fresh editor from the intent, and the content must come back
		// unchanged.
		final AddWorkReportActivity edit = dailyReport(shadowOf(box).getNextStartedActivity());
		assertEquals("拜访了三家客户", ((EditText) edit.findViewById(R.id.et_input)).getText().toString());

		// without an approver the report is refused on the screen
		OfficeTestSupport.click(edit.findViewById(R.id.save));
		// The empty-approver check happens on the screen, so the toast is read straight after the
		// click with no wait.
		assertEquals("批阅人不能为空", ShadowToast.getTextOfLatestToast());

		OfficeTestSupport.click(edit.findViewById(R.id.layout_annotate));
		// The approver is chosen in SelecteWRSendActivity and returned to the editor by
		// OfficeTestSupport.save, after which the name shows in tv_annotate.
		SelecteWRSendActivity picker = OfficeTestSupport.picker(edit, SelecteWRSendActivity.class);
		OfficeTestSupport.tick(picker, R.id.listview, "张伟");
		OfficeTestSupport.save(edit, picker, R.id.save);
		assertEquals("张伟", ((TextView) edit.findViewById(R.id.tv_annotate)).getText().toString());

		OfficeTestSupport.click(edit.findViewById(R.id.save));
		// Submitting first shows a confirmation dialog. The wait also requires its done button, so
		// an older dialog that is still the latest one cannot satisfy it.
		OfficeTestSupport.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.normal_dialog_done) != null);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.normal_dialog_done).performClick();
		OfficeTestSupport.waitFor("the report to be submitted", edit::isFinishing);

		// A submitted draft leaves the box, so a newly started drafts screen must settle on zero
		// rows.
		drafts(OfficeTestSupport.start(DraftsBoxActivity.class), 0);
	}

	@Test
	public void aDraftsLoadThatGetsNoAnswerStopsSpinning() throws Exception {
		DraftsBoxActivity box = OfficeTestSupport.start(DraftsBoxActivity.class);
		final PullToRefreshListView pull = (PullToRefreshListView) box.findViewById(R.id.base_listview);
		// With a no-op executor the first load's task never runs, so the list stays stuck in its
		// refreshing state.
		ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the first load's own request is held back
		OfficeTestSupport.waitFor("the first load", pull::isPullRefreshing);
		// reset restores normal task execution so the task below actually runs.
		ShadowPausedAsyncTask.reset();
		// An anonymous ReportListTask whose requestPage returns null stands in for a failed
		// request. The list must then leave the refreshing state rather than keep spinning.
		box.new ReportListTask() {
			@Override
			protected String requestPage(String... params) {
				return null; // what ApiClient.postRequest answers when the request fails
			}
		}.execute();
		OfficeTestSupport.waitFor("the failed load to end", () -> !pull.isPullRefreshing());
	}

	@Test
	public void aDraftKeptWhileTheDraftsBoxIsEmptyShowsThere() throws Exception {
		// Switches to the account whose drafts box this test expects to start empty.
		OfficeTestSupport.login("13800000001");
		DraftsBoxActivity box = OfficeTestSupport.start(DraftsBoxActivity.class);
		final PullToRefreshListView pull = (PullToRefreshListView) box.findViewById(R.id.base_listview);
		// An empty box hides the whole pull-to-refresh list, which is what the wait detects.
		OfficeTestSupport.waitFor("the empty drafts box", () -> !pull.isShown());
		keepDraft("整理了客户名单");
		// The same box instance, not a newly started one, must pick up the kept draft and show the
		// list again.
		drafts(box, 1);
		assertTrue(pull.isShown());
	}

	/** The list of the first page (待阅) of the reminders. */
	static ListView toRead(MyWorkReportListActivity reminders) {
		// Compares classes with ==, so only a fragment of exactly RemindWorkReportFragment
		// matches, not a subclass.
		for (Fragment f : reminders.getSupportFragmentManager().getFragments()) {
			if (f.getClass() == RemindWorkReportFragment.class) {
				return ((RemindWorkReportFragment) f).listView;
			}
		}
		throw new AssertionError("no 待阅 page");
	}

	/** 刘洋 submits today's report to 张伟; 张伟 opens it from her reminders. */
	static WorkReportDynamicDetailActivity reportFromReminders(String content) throws Exception {
		// The submitter logs in first and creates the report through
		// WorkReportHubJobsTest.submitToday. The approver then logs in so the reminders load for
		// that account.
		User liu = OfficeTestSupport.login("13800000004");
		WorkReportHubJobsTest.submitToday(liu, "1", content);
		OfficeTestSupport.login("13800000001");
		final MyWorkReportListActivity reminders = OfficeTestSupport.start(MyWorkReportListActivity.class);
		final ListView list = toRead(reminders);
		// Waits for the submitter's row and for the first tab label to start with its count
		// prefix, so both the list and the tab have loaded.
		OfficeTestSupport.waitFor("the reports to read", () -> OfficeTestSupport.rows(list) > 0 && OfficeTestSupport.texts(list).contains("刘洋")
				&& ((RadioButton) reminders.findViewById(R.id.btn1)).getText().toString().startsWith("待阅("));
		OfficeTestSupport.clickRow(list, "刘洋");
		final WorkReportDynamicDetailActivity detail = OfficeTestSupport.next(reminders, WorkReportDynamicDetailActivity.class);
		// Searches the texts of the whole decor view, since the content is not bound to one known
		// view.
		OfficeTestSupport.waitFor("the report", () -> OfficeTestSupport.texts(detail.getWindow().getDecorView()).contains(content));
		return detail;
	}

	@Test
	public void aReportWaitsInTheApproversRemindersAndOpensFromThere() throws Exception {
		WorkReportDynamicDetailActivity detail = reportFromReminders("走访了两家经销商");
		// An unreviewed report shows the 批阅 label rather than 已批阅.
		assertEquals("批阅", ((TextView) detail.findViewById(R.id.item_dynamic_annonum_tv)).getText().toString());
	}

	@Test
	public void theApproverRatesAndCommentsOnAReport() throws Exception {
		final WorkReportDynamicDetailActivity detail = reportFromReminders("完成了三份合同审核");
		OfficeTestSupport.click(detail.findViewById(R.id.ll_item_anno));
		Dialog comment = ShadowDialog.getLatestDialog();
		OfficeTestSupport.click(comment.findViewById(R.id.dynamic_reply_save_btn));
		// Saving with empty text is refused by a toast, which is checked without waiting.
		assertEquals("内容文本不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) comment.findViewById(R.id.dynamic_reply_input)).setText("条理清楚，继续保持");
		((RatingBar) comment.findViewById(R.id.ratingBar)).setRating(4);
		OfficeTestSupport.click(comment.findViewById(R.id.dynamic_reply_save_btn));
		// The review is saved asynchronously, so the test waits for the success toast.
		OfficeTestSupport.waitFor("the review", () -> "点评成功".equals(ShadowToast.getTextOfLatestToast()));

		// reopened, the report shows as reviewed with the comment
		final WorkReportDynamicDetailActivity again = OfficeTestSupport.start(WorkReportDynamicDetailActivity.class, detail.getIntent());
		OfficeTestSupport.waitFor("the reviewed report", () -> "已批阅".equals(((TextView) again.findViewById(R.id.item_dynamic_annonum_tv)).getText().toString())
				&& OfficeTestSupport.texts(again.getWindow().getDecorView()).contains("条理清楚，继续保持"));
	}

	@Test
	public void aPhotoTakenForAReportShowsInItsGallery() throws Exception {
		AddWorkReportActivity add = dailyReport(new Intent(RuntimeEnvironment.getApplication(), AddWorkReportActivity.class).putExtra("report_type", 1));
		OfficeTestSupport.click(add.findViewById(R.id.layout_camera));
		// CustomerTestSupport.takePhoto is given the camera option of the attachment dialog.
		CustomerTestSupport.takePhoto(add, ShadowDialog.getLatestDialog().findViewById(R.id.ll_pz));
		assertEquals(android.view.View.VISIBLE, add.findViewById(R.id.list_gallery).getVisibility());
	}

	@Test
	public void aPhotoTakenWhileTheReportWasRecreatedShows() throws Exception {
		// Built with an ActivityController instead of the start helper so the test can call
		// recreate.
		org.robolectric.android.controller.ActivityController<AddWorkReportActivity> add = org.robolectric.Robolectric.buildActivity(AddWorkReportActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddWorkReportActivity.class).putExtra("report_type", 1)).setup();
		OfficeTestSupport.click(add.get().findViewById(R.id.layout_camera));
		OfficeTestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_pz));
		// The camera intent is captured before recreate, and its result is later delivered to the
		// new instance.
		Intent camera = shadowOf(add.get()).getNextStartedActivityForResult().intent;
		add.recreate(); // the system took the screen away while the camera app was open
		// The result arrives at the recreated activity, and the gallery must still show the photo
		// afterwards.
		CustomerTestSupport.cameraReturns(add.get(), camera);
		assertEquals(android.view.View.VISIBLE, add.get().findViewById(R.id.list_gallery).getVisibility());
	}
}
