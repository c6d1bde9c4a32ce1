/*
 * Robolectric tests for the notice module, each run after a login as one account. Notices are
 * published through the publish screen, then found in the list, searched, opened, read and
 * downloaded. A helper publishes a notice with a file attached from the download folder. Every
 * publish waits for the form's default type before filling it in, and waits for the screen to
 * finish before any list is opened, so later steps see the server's copy. One test cuts the
 * network through the ConnectivityManager shadow and later restores it, so the order of those
 * steps matters.
 */
package com.zenmeza.cn.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.PartnerActivity;
import com.zenmeza.cn.activity.SystemNoticeInfoActivity;
import com.zenmeza.cn.activity.affiche.AfficheActivity;
import com.zenmeza.cn.activity.affiche.AfficheSearchActivity;
import com.zenmeza.cn.activity.affiche.DownLoadActivity;
import com.zenmeza.cn.activity.affiche.AfficheInfoActivity;
import com.zenmeza.cn.activity.affiche.PublishAfficheActivity;
import com.zenmeza.cn.activity.common.NativeFileActivity;
import com.zenmeza.cn.activity.home.SystemNoticeActivity;
import com.zenmeza.cn.customer.CustomerTestSupport;

import android.app.Dialog;
import android.widget.Button;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Notices (内部公告): publish, list, read and see who read. */
@RunWith(RobolectricTestRunner.class)
public class AfficheJobsTest {

	@Before
	public void setUp() throws Exception {
		// Every test acts as this one account, so it both publishes the notices and reads them.
		OfficeTestSupport.login("13800000001");
	}

	@Test
	public void publishedNoticeIsListedReadAndCountsItsReader() throws Exception {
		final PublishAfficheActivity publish = OfficeTestSupport.start(PublishAfficheActivity.class);
		final TextView type = (TextView) publish.findViewById(R.id.tv_affiche_type);
		// The form is filled in only after the type field shows its default; the wait shows that
		// the screen sets it some time after it starts.
		OfficeTestSupport.waitFor("the default type", () -> type.getText().length() > 0);
		((EditText) publish.findViewById(R.id.et_affiche_title)).setText("周五下午消防演练");
		((EditText) publish.findViewById(R.id.et_input)).setText("全体员工14:00到一楼集合");
		publish.findViewById(R.id.btn_publish).performClick();
		// A publish that goes through closes its screen, so isFinishing is the sign the notice was
		// accepted.
		OfficeTestSupport.waitFor("the publish to close the screen", publish::isFinishing);

		final AfficheActivity list = OfficeTestSupport.start(AfficheActivity.class);
		final ListView rows = list.listView;
		// A row count above zero means the list has loaded.
		OfficeTestSupport.waitFor("the notice list", () -> OfficeTestSupport.rows(rows) > 0);
		String shown = OfficeTestSupport.texts(rows);
		assertTrue(shown, shown.contains("周五下午消防演练"));
		// The row shows the notice's type in brackets, which comes from the default type the form
		// kept.
		assertTrue(shown, shown.contains("[通知]"));

		// The first data row comes after any header views, so both the child index and the
		// position are offset by getHeaderViewsCount().
		rows.performItemClick(rows.getChildAt(rows.getHeaderViewsCount()), rows.getHeaderViewsCount(), 0);
		// peekNextStartedActivity leaves the started intent in place, so next() can still take it
		// below.
		OfficeTestSupport.waitFor("the notice to open", () -> org.robolectric.Shadows.shadowOf(list).peekNextStartedActivity() != null);
		AfficheInfoActivity info = OfficeTestSupport.next(list, AfficheInfoActivity.class);
		assertEquals("周五下午消防演练", ((TextView) info.findViewById(R.id.afficheinfo_titleName)).getText().toString());
		TextView readers = (TextView) info.findViewById(R.id.afficheinfo_read_num);
		// Only this account has opened the notice, so its read count starts at one.
		assertTrue(readers.getText().toString(), readers.getText().toString().startsWith("1人已读"));

		// Tapping the read count opens the list of readers.
		readers.performClick();
		final PartnerActivity partner = OfficeTestSupport.next(info, PartnerActivity.class);
		OfficeTestSupport.waitFor("the reader list", () -> OfficeTestSupport.texts(partner.getWindow().getDecorView()).contains("已读"));
	}

	@Test
	public void noticeListOpenedOfflineIsPulledAgainOnceOnline() throws Exception {
		publish("机房断网检修");
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Saved so that the same network info can be put back later in the test.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// Both the active network and the mobile slot are cleared, so a connectivity check by
		// either route finds no connection.
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		org.robolectric.Shadows.shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
		final AfficheActivity list = OfficeTestSupport.start(AfficheActivity.class);
		// With no network the screen shows the error text in tvError instead of loading.
		OfficeTestSupport.waitFor("the network error", () -> list.tvError.isShown() && "网络连接失败，请检查网络".contentEquals(list.tvError.getText()));
		// the list stays there for the user to pull again
		assertTrue(list.baseListview.isShown());

		// Both slots are restored before the pull; otherwise the refresh would fail the same way.
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(online);
		org.robolectric.Shadows.shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, online);
		list.baseListview.doPullRefreshing(true, 0); // the pull-down
		// Once the refresh succeeds, the notice is listed, the list is shown and the error text is
		// hidden again.
		OfficeTestSupport.waitFor("the notice list", () -> OfficeTestSupport.texts(list.listView).contains("机房断网检修"));
		assertTrue(list.listView.isShown());
		assertFalse(list.tvError.isShown());
	}

	/**
	 * Follows the same steps as the first test's publish, with the body built from the title. For
	 * a title T the body is T followed by the fixed suffix.
	 */
	static void publish(String title) throws Exception {
		final PublishAfficheActivity publish = OfficeTestSupport.start(PublishAfficheActivity.class);
		final TextView type = (TextView) publish.findViewById(R.id.tv_affiche_type);
		OfficeTestSupport.waitFor("the default type", () -> type.getText().length() > 0);
		((EditText) publish.findViewById(R.id.et_affiche_title)).setText(title);
		((EditText) publish.findViewById(R.id.et_input)).setText(title + "，详见附件");
		OfficeTestSupport.click(publish.findViewById(R.id.btn_publish));
		OfficeTestSupport.waitFor("the publish to close the screen", publish::isFinishing);
	}

	@Test
	public void searchFindsOnlyMatchingNotices() throws Exception {
		// Two notices are published and only the second contains the search term. The exact count
		// of one below therefore shows that the search filters rather than listing everything.
		publish("年终奖发放说明");
		publish("五一放假安排");
		AfficheActivity list = OfficeTestSupport.start(AfficheActivity.class);
		((EditText) list.findViewById(R.id.affiche_search_input)).setText("放假");
		OfficeTestSupport.click(list.findViewById(R.id.affiche_search_btn));
		// The search button opens a separate results screen, which is taken from the list screen's
		// started intents.
		final AfficheSearchActivity search = OfficeTestSupport.next(list, AfficheSearchActivity.class);
		OfficeTestSupport.waitFor("the results", () -> OfficeTestSupport.rows(search.listView) > 0);
		// The count is checked after the wait, so it counts loaded results.
		assertEquals(1, OfficeTestSupport.rows(search.listView));
		String shown = OfficeTestSupport.texts(search.listView);
		assertTrue(shown, shown.contains("五一放假安排"));
	}

	@Test
	public void systemNoticesListAndOpen() throws Exception {
		final SystemNoticeActivity notices = OfficeTestSupport.start(SystemNoticeActivity.class);
		// The system notices come from the server; this test publishes nothing.
		OfficeTestSupport.waitFor("the notices", () -> OfficeTestSupport.rows(notices.listView) > 0);
		assertTrue(OfficeTestSupport.texts(notices.listView).contains("欢迎使用移动办公"));
		// No header offset is used here: child 0 at position 0 is clicked as the welcome notice's
		// row.
		notices.listView.performItemClick(notices.listView.getChildAt(0), 0, 0);
		final SystemNoticeInfoActivity info = OfficeTestSupport.next(notices, SystemNoticeInfoActivity.class);
		OfficeTestSupport.waitFor("the notice", () -> ((TextView) info.findViewById(R.id.notice_titleName)).getText().toString().equals("欢迎使用移动办公"));
		assertTrue(((TextView) info.findViewById(R.id.notice_time)).getText().toString().contains("系统"));
	}

	/** Publishes a notice with a file of the download folder attached and opens it from the notice list. */
	private static AfficheInfoActivity publishWithAttachment(String title, String fileName, String content) throws Exception {
		final PublishAfficheActivity publish = OfficeTestSupport.start(PublishAfficheActivity.class);
		final TextView type = (TextView) publish.findViewById(R.id.tv_affiche_type);
		OfficeTestSupport.waitFor("the default type", () -> type.getText().length() > 0);
		((EditText) publish.findViewById(R.id.et_affiche_title)).setText(title);
		((EditText) publish.findViewById(R.id.et_input)).setText("见附件");
		// a file the phone holds in the app's download folder, which the file picker lists as recent
		File local = new File(com.zenmeza.cn.util.FileUtils2.downloadDir, fileName);
		// The file must exist before the picker opens, because the picker lists the download
		// folder's files as recent ones.
		Files.write(local.toPath(), content.getBytes(StandardCharsets.UTF_8));
		OfficeTestSupport.click(publish.findViewById(R.id.layout_affiche_file));
		// Picks the row showing fileName in the picker's list and confirms with the done button.
		CustomerTestSupport.pick(publish, NativeFileActivity.class, R.id.file_select_native_lv, fileName, R.id.native_file_bottom_done);
		// Takes the picker's launch off the publish screen's queue of started activities.
		org.robolectric.Shadows.shadowOf(publish).getNextStartedActivity();
		OfficeTestSupport.click(publish.findViewById(R.id.btn_publish));
		OfficeTestSupport.waitFor("the publish to close the screen", publish::isFinishing);

		final AfficheActivity list = OfficeTestSupport.start(AfficheActivity.class);
		OfficeTestSupport.waitFor("the notice list", () -> OfficeTestSupport.rows(list.listView) > 0);
		// Opens the top row. The assertion below reads its attachment name, so that row must be
		// the notice just published.
		list.listView.performItemClick(list.listView.getChildAt(0), 0, 0);
		OfficeTestSupport.waitFor("the notice to open", () -> org.robolectric.Shadows.shadowOf(list).peekNextStartedActivity() != null);
		AfficheInfoActivity info = OfficeTestSupport.next(list, AfficheInfoActivity.class);
		// The first attachment slot shows the picked file's name, so the name survives both the
		// upload and the reload from the server.
		assertEquals(fileName, ((TextView) info.findViewById(R.id.affiche_file1)).getText().toString());
		return info;
	}

	@Test
	public void anAttachmentIsUploadedWithTheNoticeAndDownloadedFromIt() throws Exception {
		AfficheInfoActivity info = publishWithAttachment("新版报销制度", "baoxiao.txt", "报销须附发票");

		// Deleting the local copy makes the download screen offer a download instead of opening
		// the file.
		new File(com.zenmeza.cn.util.FileUtils2.downloadDir, "baoxiao.txt").delete();
		// The bottom bar of the notice opens the download screen for its attachment.
		OfficeTestSupport.click(info.findViewById(R.id.ll_bottom));
		final DownLoadActivity down = OfficeTestSupport.next(info, DownLoadActivity.class);
		final Button button = (Button) down.findViewById(R.id.btn_down);
		assertEquals("下载", button.getText().toString());
		OfficeTestSupport.click(button);
		// The download asks for confirmation in a dialog, and its done button starts the download.
		Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.normal_dialog_done).performClick();
		// The button switches to its open label once the file has been downloaded.
		OfficeTestSupport.waitFor("the download", () -> "打开".equals(button.getText().toString()));
	}

	@Test
	public void anAttachmentWhoseNameHasNoDotIsKeptWithTheNotice() throws Exception {
		// The helper's own assertion is the check here: a name with no extension must come back
		// unchanged, so zhibanbiao stays zhibanbiao.
		publishWithAttachment("本周值班表", "zhibanbiao", "周一 张伟");
	}

	@Test
	public void theFilePickerListsEachRecentFileOnceAfterBrowsingThePhonesFolders() throws Exception {
		final PublishAfficheActivity publish = OfficeTestSupport.start(PublishAfficheActivity.class);
		File local = new File(com.zenmeza.cn.util.FileUtils2.downloadDir, "huiyi.txt");
		Files.write(local.toPath(), "周一例会".getBytes(StandardCharsets.UTF_8));
		OfficeTestSupport.click(publish.findViewById(R.id.layout_affiche_file));
		// Takes the file picker that the publish screen started.
		final NativeFileActivity picker = OfficeTestSupport.picker(publish, NativeFileActivity.class);
		OfficeTestSupport.waitFor("the recent files", () -> recentFiles(picker) != null
				&& OfficeTestSupport.texts(recentFiles(picker)).contains("huiyi.txt"));
		// The number of recent files before browsing, kept to compare after coming back.
		int files = OfficeTestSupport.rows(recentFiles(picker));

		// into the phone's folders, then back to the recent files
		OfficeTestSupport.click(picker.findViewById(R.id.file_select_native_layout));
		// While the phone's folders are shown, the recent list is not in the layout, so looking it
		// up returns null.
		OfficeTestSupport.waitFor("the phone's folders", () -> recentFiles(picker) == null);
		picker.onBackPressed();
		OfficeTestSupport.waitFor("the recent files again", () -> recentFiles(picker) != null);
		// Coming back must not add the recent files a second time, so the count stays the same.
		assertEquals(files, OfficeTestSupport.rows(recentFiles(picker)));
	}

	/**
	 * The list is looked up afresh on each call, because it is absent while the folder view is
	 * shown.
	 */
	private static ListView recentFiles(NativeFileActivity picker) {
		return (ListView) picker.findViewById(R.id.file_select_native_lv);
	}
}
