/*
 * Exercises the work-circle screens end to end under Robolectric. Each test publishes shares
 * through the publish screen, or, for voice clips, through direct upload and save calls. It then
 * drives the feed, detail, forward, range and list screens, waiting for the expected rows, toasts
 * or view visibility. The static helpers publish and open are shared by the tests, and list and
 * popup locate the pull-to-refresh list and views inside the newest popup window. PhoneGallery
 * answers media-store queries from an in-memory SQLite table so the album picker has a picture,
 * while the voice tests collect each MediaPlayer shadow created after the voice bar is tapped.
 */
package com.zenmeza.cn.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.app.Dialog;
import org.robolectric.shadows.ShadowDialog;

import com.zenmeza.cn.R;
import com.zenmeza.cn.customer.CustomerTestSupport;
import com.zenmeza.cn.activity.common.VoicePlayActivity;
import com.zenmeza.cn.activity.dynamic.DynamicApplyActivity;
import com.zenmeza.cn.activity.dynamic.DynamicDetailActivity;
import com.zenmeza.cn.activity.dynamic.DynamicFavouriteActivity;
import com.zenmeza.cn.activity.dynamic.DynamicForwardActivity;
import com.zenmeza.cn.activity.dynamic.DynamicMainSearchActivity;
import com.zenmeza.cn.activity.dynamic.AtMyDynamicActivity;
import com.zenmeza.cn.activity.dynamic.MyDynamicActivity;
import com.zenmeza.cn.activity.dynamic.MyReceiveUpActivity;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import com.zenmeza.cn.fragment.DynamicListFragment;
import com.zenmeza.cn.fragment.DynamicSubTypeEightFragment;
import org.robolectric.RuntimeEnvironment;
import com.zenmeza.cn.activity.dynamic.DynamicRangeActivity;
import com.zenmeza.cn.activity.dynamic.DynamicRangeDepartActivity;
import com.zenmeza.cn.activity.dynamic.DynamicRangeDepartReceiveActivity;
import com.zenmeza.cn.activity.dynamic.DynamicRangeDepartUserActivity;
import com.zenmeza.cn.activity.dynamic.DynamicRangePersonActivity;
import com.zenmeza.cn.activity.dynamic.NewDynamicMainActivity;
import com.zenmeza.cn.photo.AlbumActivity;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.upload.FileUploader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The work circle (工作圈): publish a share with a photo from the album from the feed, then find it in the feed; a refresh counts the new ones. */
@RunWith(RobolectricTestRunner.class)
public class DynamicJobsTest {

	/**
	 * Runs before every test, so each test begins logged in as the first account. Tests that act
	 * as a colleague call login again and switch back before the steps that need the first
	 * account.
	 */
	@Before
	public void setUp() throws Exception {
		OfficeTestSupport.login("13800000001");
	}

	@Test
	public void publishAShareFromTheFeedThenBrowseTheFeed() throws Exception {
		// The feed is started first so the publish screen is reached through the feed's apply
		// button, the path a user takes, instead of being started on its own.
		NewDynamicMainActivity feed = OfficeTestSupport.start(NewDynamicMainActivity.class);
		OfficeTestSupport.click(feed.findViewById(R.id.apply));
		// The publish screen is launched for a result, so its intent is read from the feed's
		// started-for-result record and a real screen is built from it. The result it sets is read
		// back later through shadowOf(apply).
		Intent asked = shadowOf(feed).getNextStartedActivityForResult().intent;
		final DynamicApplyActivity apply = OfficeTestSupport.start(DynamicApplyActivity.class, asked);

		// Saving before any text is entered must be refused with the empty-content toast.
		OfficeTestSupport.click(apply.findViewById(R.id.dynamic_apply_save_btn));
		assertEquals("内容文本不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) apply.findViewById(R.id.dynamic_apply_input)).setText("今天签下了华东区的大单");

		// a photo from the phone's gallery: the album picker lists it, a tap on the picture picks it, 完成 hands it over
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		// The result of mkdirs is ignored; if the directory already exists the file is simply
		// written into it.
		camera.mkdirs();
		File jpg = new File(camera, "IMG_20240101_120000.jpg");
		// Try-with-resources closes the stream so all JPEG bytes are on disk before the picker
		// reads the file by its path.
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			// A 64 by 48 ARGB bitmap compressed as JPEG at quality 90. Only a decodable image at
			// the path matters, not its pixels.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Registers PhoneGallery under the MediaStore authority, so content-resolver queries for
		// pictures reach its table.
		Robolectric.setupContentProvider(PhoneGallery.class, MediaStore.AUTHORITY);
		ContentValues row = new ContentValues();
		// Only the path and bucket columns are filled in; date_added stays null in the row.
		row.put(MediaStore.Images.Media.DATA, jpg.getAbsolutePath());
		row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
		// Goes through the resolver to PhoneGallery.insert, which appends the new row id to
		// EXTERNAL_CONTENT_URI.
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		// The camera button opens a choice dialog; its ll_xc entry leads to the album, while ll_pz
		// (used by the photo tests below) leads to the camera.
		OfficeTestSupport.click(apply.findViewById(R.id.dynamic_apply_camera_btn));
		OfficeTestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_xc));
		AlbumActivity album = OfficeTestSupport.picker(apply, AlbumActivity.class);
		final GridView pictures = (GridView) album.findViewById(R.id.myGrid);
		// The album grid fills asynchronously, so the test waits for exactly one child view,
		// matching the single row inserted above.
		OfficeTestSupport.waitFor("the picture in the album", () -> pictures.getChildCount() == 1);
		OfficeTestSupport.click(pictures.getChildAt(0).findViewById(R.id.toggle_button));
		// Saving the album with add_save hands the ticked picture back to the publish screen
		// before the share is sent.
		OfficeTestSupport.save(apply, album, R.id.add_save);

		OfficeTestSupport.click(apply.findViewById(R.id.dynamic_apply_save_btn));
		OfficeTestSupport.waitFor("the share to be published", apply::isFinishing);
		// RESULT_OK is what the feed that launched the screen would receive for a successful
		// publish.
		assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());

		// A daily report from the same account gives the reports tab at least one row to show
		// later.
		WorkReportHubJobsTest.submitToday(OfficeTestSupport.login("13800000001"), "2", "今天的日报");
		// A new feed instance is started, so its rows come from a fresh load rather than the first
		// feed object.
		NewDynamicMainActivity again = OfficeTestSupport.start(NewDynamicMainActivity.class);
		// getRefreshableView returns the inner ListView whose child views are the rows currently
		// laid out.
		final ListView list = ((PullToRefreshListView) again.findViewById(R.id.pulltorefresh)).getRefreshableView();
		final TextView notice = (TextView) again.findViewById(R.id.dynamic_main_notice_tv);
		// loaded from the server (not just the rows kept from the first visit), its notice gone again
		OfficeTestSupport.waitFor("the feed", () -> OfficeTestSupport.rows(list) > 0 && notice.length() > 0 && notice.getVisibility() == View.GONE);
		assertTrue(OfficeTestSupport.texts(list).contains("今天签下了华东区的大单"));
		// The row's 1张图片 marker shows the single picked picture reached the server along with the
		// text.
		assertTrue(OfficeTestSupport.texts(list).contains("1张图片"));

		// a share published after the feed loaded (its time is kept to the second): a refresh tells how many are new
		Thread.sleep(1000);
		publish("下午三点开产品会");
		((PullToRefreshListView) again.findViewById(R.id.pulltorefresh)).doPullRefreshing(true, 0);
		// contentEquals compares the literal against the TextView's CharSequence without
		// converting it to a String first.
		OfficeTestSupport.waitFor("the new-posts notice", () -> "已获取最近1条信息".contentEquals(notice.getText()));

		// the 工作报告 tab lists the reports only
		ViewGroup tabs = (ViewGroup) ((ViewGroup) again.findViewById(R.id.easy_sliding_tabs)).getChildAt(0);
		assertEquals("工作报告", ((TextView) tabs.getChildAt(2)).getText().toString());
		OfficeTestSupport.click(tabs.getChildAt(2));
		// Picks the fragment whose class is DynamicSubTypeEightFragment, keeping the last match.
		// It is cast to DynamicListFragment to reach its refreshListView. If none is found,
		// reportsTab stays null and the next line throws.
		DynamicListFragment reportsTab = null;
		for (Fragment f : again.getSupportFragmentManager().getFragments()) {
			if (f instanceof DynamicSubTypeEightFragment) {
				reportsTab = (DynamicListFragment) f;
			}
		}
		final ListView reports = reportsTab.refreshListView.getRefreshableView();
		OfficeTestSupport.waitFor("the reports tab", () -> OfficeTestSupport.rows(reports) > 0 && OfficeTestSupport.texts(reports).contains("日报-待批阅"));
		// The tab shows the report row but not the share published earlier in this test.
		assertFalse(OfficeTestSupport.texts(reports).contains("今天签下了华东区的大单"));
	}

	/** The phone's gallery (the media store's pictures), holding the rows its camera inserts. */
	public static class PhoneGallery extends ContentProvider {
		/**
		 * An in-memory database that lives only as long as this provider instance.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path passed to create opens an in-memory database with no cursor factory.
			db = SQLiteDatabase.create(null);
			// The table has no declared id column, so SQLite's rowid is the id that insert
			// returns.
			db.execSQL("create table images (_data text, bucket_display_name text, date_added integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The URI is ignored. Projection, selection, arguments and sort order are passed
			// straight to SQLite, so a column missing from the table fails the query.
			return db.query("images", projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// db.insert returns the new rowid, or -1 if the insert fails; that value is appended
			// to the URI as it is.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Delete and update change nothing and report zero rows affected.
		 */
		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Publishes a share to the whole company the way the publish screen does. */
	static void publish(String text) throws Exception {
		// Started directly rather than through the feed, so no result goes anywhere. The range is
		// left as the screen sets it by default.
		final DynamicApplyActivity apply = OfficeTestSupport.start(DynamicApplyActivity.class);
		((EditText) apply.findViewById(R.id.dynamic_apply_input)).setText(text);
		OfficeTestSupport.click(apply.findViewById(R.id.dynamic_apply_save_btn));
		// The screen finishes only after the save completes, so once this wait passes the share
		// can be found by later loads.
		OfficeTestSupport.waitFor("the share to be published", apply::isFinishing);
	}

	/** Opens the feed and the share showing the text, from its row. */
	static DynamicDetailActivity open(String text) throws Exception {
		// A new feed is started on each call, so it loads the latest shares, including one
		// published just before.
		NewDynamicMainActivity feed = OfficeTestSupport.start(NewDynamicMainActivity.class);
		final ListView list = ((PullToRefreshListView) feed.findViewById(R.id.pulltorefresh)).getRefreshableView();
		OfficeTestSupport.waitFor("the feed", () -> OfficeTestSupport.rows(list) > 0 && OfficeTestSupport.texts(list).contains(text));
		// Scans only the child views currently laid out, so the text must be on a visible row. The
		// first matching row's ll_mydynamic area is clicked; if none matches, nothing is clicked.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (OfficeTestSupport.texts(list.getChildAt(i)).contains(text)) {
				OfficeTestSupport.click(list.getChildAt(i).findViewById(R.id.ll_mydynamic));
				break;
			}
		}
		// The detail screen is the next one the feed started after the row click.
		final DynamicDetailActivity detail = OfficeTestSupport.next(feed, DynamicDetailActivity.class);
		final TextView content = (TextView) detail.findViewById(R.id.dynamic_detail_content_tv);
		// The detail text loads asynchronously, so the test waits until the content view holds the
		// share's text.
		OfficeTestSupport.waitFor("the share", () -> content.getText().toString().contains(text));
		return detail;
	}

	@Test
	public void readAShareThenReplyAndLikeIt() throws Exception {
		publish("新产品发布会定在下周");
		final DynamicDetailActivity detail = open("新产品发布会定在下周");

		// The reply button opens a dialog; its input and save button are looked up on the dialog,
		// not on the screen.
		OfficeTestSupport.click(detail.findViewById(R.id.dynamic_detail_bottom_reply));
		Dialog reply = ShadowDialog.getLatestDialog();
		((EditText) reply.findViewById(R.id.dynamic_reply_input)).setText("收到，我来准备资料");
		OfficeTestSupport.click(reply.findViewById(R.id.dynamic_reply_save_btn));
		final ListView replies = (ListView) detail.findViewById(R.id.dynamic_detail_reply_list_lv);
		// The reply list refreshes after the save, so the test waits for a row holding the reply
		// text.
		OfficeTestSupport.waitFor("the reply", () -> OfficeTestSupport.rows(replies) > 0
				&& OfficeTestSupport.texts(replies).contains("收到，我来准备资料"));

		OfficeTestSupport.click(detail.findViewById(R.id.dynamic_detail_bottom_zan_layout));
		// A successful like is shown only by the 已赞 toast, so the test waits for it.
		OfficeTestSupport.waitFor("the like", () -> "已赞".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void forwardAShareWithAComment() throws Exception {
		publish("季度目标已提前完成");
		DynamicDetailActivity detail = open("季度目标已提前完成");
		OfficeTestSupport.click(detail.findViewById(R.id.dynamic_detail_bottom_Forward));
		final DynamicForwardActivity forward = OfficeTestSupport.next(detail, DynamicForwardActivity.class);
		((EditText) forward.findViewById(R.id.dynamic_forward_input)).setText("大家辛苦了");
		OfficeTestSupport.click(forward.findViewById(R.id.dynamic_forward_save_btn));
		// Saving a forward before a range is chosen is refused with this toast.
		assertEquals("请选择发送范围", ShadowToast.getTextOfLatestToast());

		// the range picker: the whole company
		OfficeTestSupport.click(forward.findViewById(R.id.dynamic_forward_select_user));
		// The second argument is null in the range calls that pick the whole company.
		OfficeTestSupport.range(forward, null, "全公司");
		OfficeTestSupport.click(forward.findViewById(R.id.dynamic_forward_save_btn));
		OfficeTestSupport.waitFor("the forward", forward::isFinishing);

		NewDynamicMainActivity feed = OfficeTestSupport.start(NewDynamicMainActivity.class);
		final ListView list = ((PullToRefreshListView) feed.findViewById(R.id.pulltorefresh)).getRefreshableView();
		// The forward's own comment appears as a row in a newly started feed.
		OfficeTestSupport.waitFor("the forward in the feed", () -> OfficeTestSupport.rows(list) > 0
				&& OfficeTestSupport.texts(list).contains("大家辛苦了"));
	}

	@Test
	public void aForwardTakingTheRowOfAReportToReviewShowsNoReviewBar() throws Exception {
		publish("展会物料已寄到");
		// A report from a colleague's account; the login switches away from the first account for
		// the submission.
		WorkReportHubJobsTest.submitToday(OfficeTestSupport.login("13800000004"), "1", "布置了展台");
		// Switches back so the feed is seen by the report's reviewer.
		OfficeTestSupport.login("13800000001");
		NewDynamicMainActivity feed = OfficeTestSupport.start(NewDynamicMainActivity.class);
		final ListView list = ((PullToRefreshListView) feed.findViewById(R.id.pulltorefresh)).getRefreshableView();
		// 刘洋's report, sent to 张伟 for review, on top with its 批阅 bar
		OfficeTestSupport.waitFor("the report on top", () -> OfficeTestSupport.rows(list) > 0
				&& OfficeTestSupport.texts(list.getChildAt(0)).contains("日报-待批阅"));
		// The top row is the report awaiting review, so its ll_item_anno review bar is visible.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ll_item_anno).getVisibility());

		DynamicDetailActivity detail = open("展会物料已寄到");
		OfficeTestSupport.click(detail.findViewById(R.id.dynamic_detail_bottom_Forward));
		final DynamicForwardActivity forward = OfficeTestSupport.next(detail, DynamicForwardActivity.class);
		((EditText) forward.findViewById(R.id.dynamic_forward_input)).setText("物料清单请查收");
		OfficeTestSupport.click(forward.findViewById(R.id.dynamic_forward_select_user));
		OfficeTestSupport.range(forward, null, "全公司");
		OfficeTestSupport.click(forward.findViewById(R.id.dynamic_forward_save_btn));
		OfficeTestSupport.waitFor("the forward", forward::isFinishing);

		// the refreshed feed puts the forward in the report's row: it has no review to open
		((PullToRefreshListView) feed.findViewById(R.id.pulltorefresh)).doPullRefreshing(true, 0);
		OfficeTestSupport.waitFor("the forward on top", () -> OfficeTestSupport.rows(list) > 0
				&& OfficeTestSupport.texts(list.getChildAt(0)).contains("物料清单请查收"));
		// After the refresh the top row holds the forward, and the review bar it inherited from
		// the report's row must be hidden.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ll_item_anno).getVisibility());
	}

	@Test
	public void forwardAShareMentioningAColleague() throws Exception {
		publish("新版报价单已上传");
		DynamicDetailActivity detail = open("新版报价单已上传");
		OfficeTestSupport.click(detail.findViewById(R.id.dynamic_detail_bottom_Forward));
		final DynamicForwardActivity forward = OfficeTestSupport.next(detail, DynamicForwardActivity.class);
		// the @ button: the colleague picked goes into the comment
		OfficeTestSupport.click(forward.findViewById(R.id.dynamic_forward_share_btn));
		OfficeTestSupport.range(forward, "李娜");
		assertTrue(((EditText) forward.findViewById(R.id.dynamic_forward_input)).getText().toString().contains("@李娜"));
		OfficeTestSupport.click(forward.findViewById(R.id.dynamic_forward_select_user));
		OfficeTestSupport.range(forward, null, "全公司");
		OfficeTestSupport.click(forward.findViewById(R.id.dynamic_forward_save_btn));
		OfficeTestSupport.waitFor("the forward", forward::isFinishing);
	}

	@Test
	public void seeTheRecipientsOfAShareThenAPersonsFeedAndADepartmentsFeed() throws Exception {
		// A colleague publishes a share so that person has a feed of their own to open later.
		OfficeTestSupport.login("13800000002");
		publish("李娜回访了三家老客户");
		OfficeTestSupport.login("13800000001");
		final DynamicApplyActivity apply = OfficeTestSupport.start(DynamicApplyActivity.class);
		((EditText) apply.findViewById(R.id.dynamic_apply_input)).setText("请销售部周五前交报价");
		OfficeTestSupport.click(apply.findViewById(R.id.dynamic_apply_select_user));
		// 李娜 and 销售部 instead of the whole company (ticked from the start, tapped off)
		OfficeTestSupport.range(apply, "李娜", "全公司", "销售部");
		OfficeTestSupport.click(apply.findViewById(R.id.dynamic_apply_save_btn));
		OfficeTestSupport.waitFor("the share to be published", apply::isFinishing);

		DynamicDetailActivity detail = open("请销售部周五前交报价");
		OfficeTestSupport.click(detail.findViewById(R.id.dynamic_detail_range_tv));
		DynamicRangeActivity recipients = OfficeTestSupport.next(detail, DynamicRangeActivity.class);
		final ListView who = (ListView) recipients.findViewById(R.id.lv_range);
		// Exactly two recipients, the colleague and the department, shows the whole-company entry
		// was cleared.
		OfficeTestSupport.waitFor("the recipients", () -> OfficeTestSupport.rows(who) == 2);
		assertTrue(OfficeTestSupport.texts(who).contains("销售部"));

		OfficeTestSupport.clickRow(who, "李娜");
		DynamicRangePersonActivity person = OfficeTestSupport.next(recipients, DynamicRangePersonActivity.class);
		final ListView hers = ((PullToRefreshListView) person.findViewById(R.id.base_listview)).getRefreshableView();
		OfficeTestSupport.waitFor("her shares", () -> OfficeTestSupport.texts(hers).contains("李娜回访了三家老客户"));
		// The colleague's feed lists the shares she published, not the one she received.
		assertFalse(OfficeTestSupport.texts(hers).contains("请销售部周五前交报价"));

		// The recipients screen is still open, so its list is used again to open the department.
		OfficeTestSupport.clickRow(who, "销售部");
		DynamicRangeDepartActivity depart = OfficeTestSupport.next(recipients, DynamicRangeDepartActivity.class);
		final ListView shared = ((PullToRefreshListView) depart.findViewById(R.id.base_listview)).getRefreshableView();
		OfficeTestSupport.waitFor("the department's shares", () -> OfficeTestSupport.texts(shared).contains("李娜回访了三家老客户"));
		OfficeTestSupport.click(depart.findViewById(R.id.tv_dynamic_range_depart_receive));
		DynamicRangeDepartReceiveActivity received = OfficeTestSupport.next(depart, DynamicRangeDepartReceiveActivity.class);
		final ListView toIt = ((PullToRefreshListView) received.findViewById(R.id.pulltorefresh)).getRefreshableView();
		// Shares sent to the department are on a separate screen from shares published by its
		// members.
		OfficeTestSupport.waitFor("the shares sent to the department", () -> OfficeTestSupport.texts(toIt).contains("请销售部周五前交报价"));
		OfficeTestSupport.click(depart.findViewById(R.id.tv_dynamic_range_depart_member));
		DynamicRangeDepartUserActivity members = OfficeTestSupport.next(depart, DynamicRangeDepartUserActivity.class);
		final ListView people = (ListView) members.findViewById(R.id.depart_user_list_lv);
		OfficeTestSupport.waitFor("the department's members", () -> OfficeTestSupport.rows(people) > 0 && OfficeTestSupport.texts(people).contains("李娜"));
		// The first account is not among the department's members.
		assertFalse(OfficeTestSupport.texts(people).contains("张伟"));
	}

	/** The list of one of the feed's own screens (my shares, favourites, search results). */
	static ListView list(Activity screen) {
		// The feed's own list screens share the pulltorefresh id, so one lookup serves them all.
		return ((PullToRefreshListView) screen.findViewById(R.id.pulltorefresh)).getRefreshableView();
	}

	static View popup(int id) {
		// Looks in the newest popup window the application has shown. The title menu, the detail
		// menu and the search box all appear as popups, so call this after the click that opens
		// the one wanted.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	@Test
	public void favouriteAShareThenFindItInMySharesMyFavouritesAndBySearch() throws Exception {
		publish("客户答谢会的场地已订好");
		DynamicDetailActivity detail = open("客户答谢会的场地已订好");
		OfficeTestSupport.click(detail.findViewById(R.id.dynamic_detail_more_btn));
		// The detail screen's more button opens a popup menu whose favourite item is tapped.
		OfficeTestSupport.click(popup(R.id.dynamic_detail_faviourte));
		OfficeTestSupport.waitFor("the favourite", () -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));

		NewDynamicMainActivity feed = OfficeTestSupport.start(NewDynamicMainActivity.class);
		// The feed title opens a popup menu; each later tap on it opens a new popup, which popup
		// then reads.
		OfficeTestSupport.click(feed.findViewById(R.id.tv_dynamic_title));
		OfficeTestSupport.click(popup(R.id.my_dynamic));
		final MyDynamicActivity mine = OfficeTestSupport.next(feed, MyDynamicActivity.class);
		OfficeTestSupport.waitFor("my shares", () -> OfficeTestSupport.rows(list(mine)) > 0
				&& OfficeTestSupport.texts(list(mine)).contains("客户答谢会的场地已订好"));

		OfficeTestSupport.click(feed.findViewById(R.id.tv_dynamic_title));
		OfficeTestSupport.click(popup(R.id.favorite_dynamic));
		final DynamicFavouriteActivity favourites = OfficeTestSupport.next(feed, DynamicFavouriteActivity.class);
		OfficeTestSupport.waitFor("my favourites", () -> OfficeTestSupport.rows(list(favourites)) > 0
				&& OfficeTestSupport.texts(list(favourites)).contains("客户答谢会的场地已订好"));

		// The search button opens a popup holding both the input field and the search button.
		OfficeTestSupport.click(feed.findViewById(R.id.search));
		((EditText) popup(R.id.business_search_input)).setText("答谢会");
		OfficeTestSupport.click(popup(R.id.business_search));
		final DynamicMainSearchActivity found = OfficeTestSupport.next(feed, DynamicMainSearchActivity.class);
		OfficeTestSupport.waitFor("the search results", () -> OfficeTestSupport.rows(list(found)) > 0
				&& OfficeTestSupport.texts(list(found)).contains("客户答谢会的场地已订好"));
	}

	@Test
	public void aColleaguesMentionAndLikeShowInMyLists() throws Exception {
		OfficeTestSupport.login("13800000002");
		publish("李娜整理好了展会名单");
		OfficeTestSupport.login("13800000001");
		final DynamicApplyActivity apply = OfficeTestSupport.start(DynamicApplyActivity.class);
		((EditText) apply.findViewById(R.id.dynamic_apply_input)).setText("展会物料请确认");
		// The @ button on the publish screen inserts the picked colleague into the text, just as
		// it does on the forward screen.
		OfficeTestSupport.click(apply.findViewById(R.id.dynamic_apply_share_btn));
		OfficeTestSupport.range(apply, "李娜");
		assertTrue(((EditText) apply.findViewById(R.id.dynamic_apply_input)).getText().toString().contains("@李娜"));
		OfficeTestSupport.click(apply.findViewById(R.id.dynamic_apply_save_btn));
		OfficeTestSupport.waitFor("the share to be published", apply::isFinishing);
		DynamicDetailActivity hers = open("李娜整理好了展会名单");
		// The like is given as the first account, so the colleague's received-likes list should
		// name that account.
		OfficeTestSupport.click(hers.findViewById(R.id.dynamic_detail_bottom_zan_layout));
		OfficeTestSupport.waitFor("the like", () -> "已赞".equals(ShadowToast.getTextOfLatestToast()));

		// The colleague logs in to see the mention and the like from their side.
		OfficeTestSupport.login("13800000002");
		NewDynamicMainActivity feed = OfficeTestSupport.start(NewDynamicMainActivity.class);
		OfficeTestSupport.click(feed.findViewById(R.id.tv_dynamic_title));
		OfficeTestSupport.click(popup(R.id.at_my_dynamic));
		final AtMyDynamicActivity atMe = OfficeTestSupport.next(feed, AtMyDynamicActivity.class);
		OfficeTestSupport.waitFor("the shares that mention me", () -> OfficeTestSupport.rows(list(atMe)) > 0
				&& OfficeTestSupport.texts(list(atMe)).contains("展会物料请确认"));

		OfficeTestSupport.click(feed.findViewById(R.id.tv_dynamic_title));
		OfficeTestSupport.click(popup(R.id.my_receive_up));
		final MyReceiveUpActivity likes = OfficeTestSupport.next(feed, MyReceiveUpActivity.class);
		final ListView liked = ((PullToRefreshListView) likes.findViewById(R.id.my_receive_up_pulltorefresh)).getRefreshableView();
		// The liked row must show both the liker's name and the liked share's text.
		OfficeTestSupport.waitFor("the likes I received", () -> OfficeTestSupport.rows(liked) > 0
				&& OfficeTestSupport.texts(liked).contains("张伟") && OfficeTestSupport.texts(liked).contains("李娜整理好了展会名单"));
	}

	/**
	 * A new list for each test because JUnit builds a new test instance per method. It is filled
	 * by the create listener that play installs.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	/** Opens a share holding a voice clip, uploaded as the publish screen uploads a recording. */
	private DynamicDetailActivity voiceShare(String text) throws Exception {
		// login returns the logged-in user; its id is needed because saveDynamic is called
		// directly rather than through a screen.
		String me = OfficeTestSupport.login("13800000001").getUserId();
		File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.amr");
		// A small file written to the cache directory; its bytes only need to upload.
		Files.write(clip.toPath(), "#!AMR\n".getBytes());
		// uploadRecording returns a JSON string whose filePath value is the server path stored
		// with the share.
		String path = new JSONObject(FileUploader.uploadRecording(clip.getName(), clip)).getString("filePath");
		// The share carries text, the uploaded voice path and a duration of 3. The detail screen
		// shows a voice bar for it.
		ApiRequests.saveDynamic(me, new JSONObject().put("content", text).put("voicePath", path).put("voiceDuration", "3").toString());
		// Every data source is reported as 60000 ms long with no preparation delay. Without media
		// info for a source, the shadow player rejects setDataSource.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		return open(text);
	}

	/** Taps the share's voice bar: the voice screen opens on the clip; the players made from then on are noted. */
	private ActivityController<VoicePlayActivity> play(DynamicDetailActivity share) {
		// The listener is set before the click, so every player made from then on is recorded,
		// including ones made by the share's rows.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		OfficeTestSupport.click(share.findViewById(R.id.voice_play_layout));
		// Builds the voice screen from the intent the detail screen started and runs it through
		// setup to the resumed state.
		return Robolectric.buildActivity(VoicePlayActivity.class, shadowOf(share).getNextStartedActivity()).setup();
	}

	/** The player given a clip to play (the share's own rows make players of their own, with none). */
	private ShadowMediaPlayer clipPlayer() {
		// Returns the first recorded player that was given a data source, or null if none was yet.
		// The tests wait on or assert that null.
		for (ShadowMediaPlayer p : players) {
			if (p.getDataSource() != null) {
				return p;
			}
		}
		return null;
	}

	/** The back key closes the voice screen. */
	private static void leave(ActivityController<VoicePlayActivity> voice) {
		// Back is pressed before the lifecycle is driven through pause, stop and destroy, so the
		// screen's back handling and teardown both run.
		voice.get().onBackPressed();
		voice.pause().stop().destroy();
	}

	@Test
	public void closingTheVoiceScreenReleasesThePlayerItMade() throws Exception {
		ActivityController<VoicePlayActivity> voice = play(voiceShare("录音: 下午拜访老客户"));
		OfficeTestSupport.waitFor("the clip", () -> clipPlayer() != null);
		leave(voice);
		// A MediaPlayer reaches the END state only after release.
		assertEquals(ShadowMediaPlayer.State.END, clipPlayer().getState());
	}

	@Test
	public void aClipStillDownloadingWhenTheVoiceScreenIsClosedIsNotPlayed() throws Exception {
		DynamicDetailActivity share = voiceShare("录音: 明早九点开晨会");
		// AsyncTask work queued on this executor waits until runAll, so the clip download is still
		// pending when the screen closes.
		PausedExecutorService download = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(download);
		ActivityController<VoicePlayActivity> voice = play(share);
		ShadowDialog.getLatestDialog().onBackPressed(); // the first back closes the loading dialog
		leave(voice);
		// The download runs only now, after the screen was destroyed. Idling the main looper then
		// delivers any results posted back to it.
		download.runAll();
		ShadowLooper.idleMainLooper();
		// No player was given the clip, so nothing was played after the screen closed.
		assertNull(clipPlayer());
	}

	@Test
	public void theVoiceBarPlaysTheShareClip() throws Exception {
		play(voiceShare("录音: 周五交周报"));
		OfficeTestSupport.waitFor("the clip", () -> clipPlayer() != null);
		// With no preparation delay the clip player reaches STARTED without further looper steps.
		assertEquals(ShadowMediaPlayer.State.STARTED, clipPlayer().getState());
	}

	@Test
	public void aPhotoTakenForAShareShowsInItsGallery() throws Exception {
		NewDynamicMainActivity feed = OfficeTestSupport.start(NewDynamicMainActivity.class);
		OfficeTestSupport.click(feed.findViewById(R.id.apply));
		DynamicApplyActivity apply = OfficeTestSupport.start(DynamicApplyActivity.class, shadowOf(feed).getNextStartedActivityForResult().intent);
		OfficeTestSupport.click(apply.findViewById(R.id.dynamic_apply_camera_btn));
		// The ll_pz entry of the camera dialog starts the camera; the photo result is delivered to
		// the publish screen.
		CustomerTestSupport.takePhoto(apply, ShadowDialog.getLatestDialog().findViewById(R.id.ll_pz));
		assertEquals(View.VISIBLE, apply.findViewById(R.id.dynamic_apply_gallery).getVisibility());
	}

	@Test
	public void aPhotoTakenForAReplyShowsInTheReply() throws Exception {
		publish("周末团建去爬山");
		DynamicDetailActivity detail = open("周末团建去爬山");
		OfficeTestSupport.click(detail.findViewById(R.id.dynamic_detail_bottom_reply));
		Dialog reply = ShadowDialog.getLatestDialog();
		OfficeTestSupport.click(reply.findViewById(R.id.dynamic_reply_camera_btn));
		// The photo result goes to the detail screen, which owns the reply dialog, and the picture
		// shows in the dialog's gallery.
		CustomerTestSupport.takePhoto(detail, ShadowDialog.getLatestDialog().findViewById(R.id.ll_pz));
		assertEquals(View.VISIBLE, reply.findViewById(R.id.dynamic_reply_gallery).getVisibility());
	}

	@Test
	public void aPhotoTakenWhileThePublishScreenWasRecreatedShows() throws Exception {
		// Built with a controller instead of the helper so the screen can be recreated mid-flow.
		ActivityController<DynamicApplyActivity> apply = Robolectric.buildActivity(DynamicApplyActivity.class).setup();
		OfficeTestSupport.click(apply.get().findViewById(R.id.dynamic_apply_camera_btn));
		OfficeTestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_pz));
		// The camera intent is captured before recreation, since the result must answer that
		// request.
		Intent camera = shadowOf(apply.get()).getNextStartedActivityForResult().intent;
		apply.recreate(); // the system took the screen away while the camera app was open
		// The result goes to apply.get(), the new instance after recreation. That instance must
		// still show the photo in its gallery.
		CustomerTestSupport.cameraReturns(apply.get(), camera);
		assertEquals(View.VISIBLE, apply.get().findViewById(R.id.dynamic_apply_gallery).getVisibility());
	}
}
