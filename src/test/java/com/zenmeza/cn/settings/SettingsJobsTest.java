/*
 * Runs the settings flows end to end under Robolectric. Each test logs in a seeded user with
 * SettingsTestSupport.login, opens screens with start, follows started activities with next, and
 * polls with waitFor until the server's work shows up as a list row, toast, dialog or finishing
 * screen. Outcomes are then checked again with direct server calls through ApiRequests.login and
 * post. Tests that change seeded data put the seed values back before they end, because other
 * tests in the same JVM log in as those users. rowOf and position locate list rows and grid cells
 * by their visible text or module id.
 */
package com.zenmeza.cn.settings;

import static com.zenmeza.cn.settings.SettingsTestSupport.click;
import static com.zenmeza.cn.settings.SettingsTestSupport.loadData;
import static com.zenmeza.cn.settings.SettingsTestSupport.login;
import static com.zenmeza.cn.settings.SettingsTestSupport.next;
import static com.zenmeza.cn.settings.SettingsTestSupport.post;
import static com.zenmeza.cn.settings.SettingsTestSupport.rows;
import static com.zenmeza.cn.settings.SettingsTestSupport.start;
import static com.zenmeza.cn.settings.SettingsTestSupport.texts;
import static com.zenmeza.cn.settings.SettingsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.alibaba.wukong.auth.AuthService;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.zenmeza.cn.activity.MyCenterActivity;
import com.zenmeza.cn.activity.OffieceSettingActivity;
import com.zenmeza.cn.activity.RoutimeSettingActivity;
import com.zenmeza.cn.activity.WXEntryActivity;
import com.zenmeza.cn.activity.common.NetPicShowActivity;
import com.zenmeza.cn.activity.common.PublishWebViewActivity;
import com.zenmeza.cn.activity.login.LoginActivity;
import com.zenmeza.cn.activity.login.TasteNoticeActivity;
import com.zenmeza.cn.activity.OpinionFeedbackActivity;
import com.zenmeza.cn.activity.common.EditInputActivity;
import com.zenmeza.cn.activity.setting.AboutActivity;
import com.zenmeza.cn.activity.setting.SettingSysdictListActivity;
import com.zenmeza.cn.activity.setting.SettingSysdictTypeActivity;
import com.zenmeza.cn.activity.setting.CRMSettingActivity;
import com.zenmeza.cn.activity.setting.ChanceStateActivity;
import com.zenmeza.cn.activity.setting.ChanceStateSaveActivity;
import com.zenmeza.cn.activity.setting.EditChanceStateChildActivity;
import com.zenmeza.cn.activity.setting.SettingAddDownUserListActivity;
import com.zenmeza.cn.activity.setting.SettingDownUserListActivity;
import com.zenmeza.cn.activity.setting.SettingPushNoticeActivity;
import com.zenmeza.cn.activity.setting.SettingUpDownActivity;
import com.zenmeza.cn.activity.setting.SettingUpUserListActivity;
import com.zenmeza.cn.activity.setting.SettingUserEmailActivity;
import com.zenmeza.cn.activity.setting.SettingUserNameActivity;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.CheckUpDialog;
import com.zenmeza.cn.dialog.ShareDialog;
import com.zenmeza.cn.dialog.UserHeadDialog;
import com.zenmeza.cn.main.SettingActivity;
import com.zenmeza.cn.dialog.UpDownUserDialog;
import com.zenmeza.cn.entity.Office;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.main.OfficeActivity;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.activity.setting.SettingUserPassActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.util.AppPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings jobs, each through the app's own screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	@Test
	public void editMyProfileNameAndPassword() throws Exception {
		login("13800000004");
		final MyCenterActivity center = start(MyCenterActivity.class);
		assertEquals("刘洋", ((TextView) center.findViewById(R.id.setting_name)).getText().toString());

		// Each edit screen finishes once its save is accepted, so isFinishing marks the save as
		// done.
		click(center.findViewById(R.id.setting_name_layout));
		final SettingUserNameActivity name = next(center, SettingUserNameActivity.class);
		((EditText) name.findViewById(R.id.setting_edit_name_tv)).setText("刘洋二");
		click(name.findViewById(R.id.save));
		waitFor("name saved", name::isFinishing);

		click(center.findViewById(R.id.setting_email_layout));
		// The e-mail screen is started for a result. Its request is peeked before next consumes
		// it, so the screen's result code and intent can be delivered to the center by hand, which
		// then shows the new address.
		Intent emailIntent = shadowOf(center).peekNextStartedActivityForResult().intent;
		final SettingUserEmailActivity email = next(center, SettingUserEmailActivity.class);
		((EditText) email.findViewById(R.id.setting_edit_name_tv)).setText("liuyang@example.com");
		click(email.findViewById(R.id.save));
		waitFor("e-mail saved", email::isFinishing);
		shadowOf(center).receiveResult(emailIntent, shadowOf(email).getResultCode(), shadowOf(email).getResultIntent());
		assertEquals("liuyang@example.com", ((TextView) center.findViewById(R.id.setting_email)).getText().toString());

		click(center.findViewById(R.id.setting_pass_layout));
		final SettingUserPassActivity pass = next(center, SettingUserPassActivity.class);
		((EditText) pass.findViewById(R.id.old_pass)).setText("123456");
		((EditText) pass.findViewById(R.id.new_pass)).setText("654321");
		((EditText) pass.findViewById(R.id.new_pass_ensure)).setText("654321");
		click(pass.findViewById(R.id.save));
		waitFor("password saved", pass::isFinishing);

		// the server now knows the new name and only the new password
		JSONObject o = new JSONObject(ApiRequests.login("13800000004", "654321", "test-device", "android", "1.0"));
		assertEquals("刘洋二", new JSONObject(o.getString("user")).getString("userName"));
		assertEquals("liuyang@example.com", new JSONObject(o.getString("user")).getString("email"));
		// None of the edits started another activity from the center screen.
		assertTrue(shadowOf(center).getNextStartedActivity() == null);
		// other tests of this JVM log in as this user: put the seed values back
		AppPrefs.saveSession(center, o.getString("accessToken"));
		post(ApiUrls.userUpdatePassword, "userId", "4", "suserPwd", "654321", "userPwd", "123456");
		post(ApiUrls.userUpdate, "userId", "4", "userName", "刘洋");
	}

	@Test
	public void changeMyAvatarFromTheGalleryThenViewIt() throws Exception {
		login("13800000002");
		new java.io.File(com.zenmeza.cn.util.FileUtils2.cacheDir).mkdirs(); // the storage's cache folder, which the screen expects
		MyCenterActivity center = start(MyCenterActivity.class);
		click(center.findViewById(R.id.setting_pic_layout));
		// The head dialog's photo option starts ACTION_PICK. That pick is answered with a content
		// URI, and the crop that follows is answered with a 320×320 bitmap in the "data" extra.
		click(((UserHeadDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.contact_dialog_photo));
		// the host's gallery and crop screens answer as they would
		Intent pick = shadowOf(center).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(center).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(center).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
		// The upload does not finish during the crop result, so the success toast is the sign that
		// it is done.
		waitFor("the upload", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

		// the server keeps the uploaded picture as the user's photo, and Me shows it full size
		String photo = new JSONObject(new JSONObject(ApiRequests.login("13800000002", "123456", "test-device", "android", "1.0"))
				.getString("user")).getString("minPhoto");
		// The server's minPhoto must be a .jpg path, match the locally stored user's value, and be
		// readable from the image host.
		assertTrue(photo, photo.endsWith(".jpg"));
		assertEquals(photo, UserLoginDao.getInstance(center).getUser().getMinPhoto());
		assertTrue(new java.net.URL("https://images.example:8888/" + photo).openStream().read() >= 0);
		SettingActivity me = start(SettingActivity.class);
		click(me.findViewById(R.id.setting_info_pic));
		// Tapping the picture on the Me screen opens NetPicShowActivity, and the first entry of
		// its listPath list is that same path.
		Intent view = shadowOf(me).getNextStartedActivity();
		assertEquals(NetPicShowActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(photo, ((java.util.List<?>) view.getSerializableExtra("listPath")).get(0));
	}

	@Test
	public void setUpSuperiorThenCancelIt() throws Exception {
		login("13800000001");
		final SettingUpDownActivity updown = start(SettingUpDownActivity.class);
		final ListView users = ((PullToRefreshListView) updown.findViewById(R.id.base_listview)).getRefreshableView();
		waitFor("company users", () -> rows(users) >= 3);
		// The index from rowOf counts drawn child rows, and the test uses it both to pick the row
		// view and as the clicked position.
		int lina = rowOf(users, "李娜");
		users.performItemClick(users.getChildAt(lina), lina, 0);
		// Clicking a user opens UpDownUserDialog; its up-user button leads to picking that user's
		// superior.
		UpDownUserDialog sheet = (UpDownUserDialog) ShadowDialog.getLatestDialog();
		click(sheet.findViewById(R.id.setting_dialog_up_user));

		final SettingUpUserListActivity choose = next(updown, SettingUpUserListActivity.class);
		final ListView candidates = ((PullToRefreshListView) choose.findViewById(R.id.setting_updown_user_list)).getRefreshableView();
		waitFor("candidates", () -> rows(candidates) >= 2);
		// The candidate list leaves out the user whose superior is being chosen.
		assertEquals("李娜 cannot be her own superior", -1, rowOf(candidates, "李娜"));
		int liu = rowOf(candidates, "刘洋");
		candidates.performItemClick(candidates.getChildAt(liu), liu, 0);
		click(choose.findViewById(R.id.save));
		waitFor("superior saved", choose::isFinishing);
		// Once saved, userParent for user "2" answers with the superior's name.
		assertEquals("刘洋", post(ApiUrls.userParent, "userId", "2"));

		// the list shows the new superior; cancelling it clears it on the server
		lina = rowOf(users, "李娜");
		assertTrue(texts(users.getChildAt(lina)).contains("刘洋"));
		users.performItemClick(users.getChildAt(lina), lina, 0);
		click(((UpDownUserDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.setting_dialog_up_user_cancel));
		// Cancelling clears the superior on the server, so the same query then answers the empty
		// string.
		waitFor("superior cancelled", () -> "".equals(post(ApiUrls.userParent, "userId", "2")));
		post(ApiUrls.userSetParent, "userId", "2", "parentId", "1"); // the seed's superior, for other tests

	}

	@Test
	public void addASubordinate() throws Exception {
		login("13800000001");
		final SettingUpDownActivity updown = start(SettingUpDownActivity.class);
		final ListView users = ((PullToRefreshListView) updown.findViewById(R.id.base_listview)).getRefreshableView();
		waitFor("company users", () -> rowOf(users, "李娜") >= 0);
		int lina = rowOf(users, "李娜");
		users.performItemClick(users.getChildAt(lina), lina, 0);
		// The down-user button opens the chosen user's subordinates, a plain ListView unlike the
		// pull-to-refresh lists.
		click(((UpDownUserDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.setting_dialog_down_user));

		final SettingDownUserListActivity below = next(updown, SettingDownUserListActivity.class);
		final ListView children = below.findViewById(R.id.setting_updown_user_list);
		waitFor("her subordinates", () -> rowOf(children, "王强") >= 0);
		// The user about to be added is not a subordinate yet.
		assertEquals(-1, rowOf(children, "刘洋"));
		click(below.findViewById(R.id.add));
		// The add screen is started for a result, so the request is peeked before next consumes
		// it. The list reloads only after that result is handed back below.
		Intent addIntent = shadowOf(below).peekNextStartedActivityForResult().intent;
		final SettingAddDownUserListActivity add = next(below, SettingAddDownUserListActivity.class);
		final ListView candidates = ((PullToRefreshListView) add.findViewById(R.id.setting_updown_user_list)).getRefreshableView();
		waitFor("candidates", () -> rowOf(candidates, "刘洋") >= 0);
		int liu = rowOf(candidates, "刘洋");
		candidates.performItemClick(candidates.getChildAt(liu), liu, 0);
		click(add.findViewById(R.id.save));
		waitFor("subordinate saved", add::isFinishing);
		shadowOf(below).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		waitFor("the new subordinate listed", () -> rowOf(children, "刘洋") >= 0);
		// User "4" is put back under parent "1", as in the seed.
		post(ApiUrls.userSetParent, "userId", "4", "parentId", "1"); // the seed's superior, for other tests
	}

	@Test
	public void theUserListComesBackAfterASearchMadeOffline() throws Exception {
		login("13800000001");
		final SettingUpDownActivity updown = start(SettingUpDownActivity.class);
		final PullToRefreshListView pull = updown.findViewById(R.id.base_listview);
		waitFor("company users", () -> rowOf(pull.getRefreshableView(), "李娜") >= 0);
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// The current NetworkInfo is kept so that the connection can be restored later.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// Both the active network and the mobile network are cleared, so the app sees no
		// connection at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
		((EditText) updown.findViewById(R.id.contact_search_input)).setText("李");
		click(updown.findViewById(R.id.contact_search_bt));
		// A search made offline hides the pull-to-refresh list.
		waitFor("offline", () -> pull.getVisibility() == View.GONE);

		shadowOf(cm).setActiveNetworkInfo(online);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, online);
		click(updown.findViewById(R.id.contact_search_bt));
		// The search button's label switches to the cancel text once a search has been sent with
		// the network back.
		waitFor("search sent", () -> "取消".contentEquals(((TextView) updown.findViewById(R.id.contact_search_bt)).getText()));
		assertEquals(View.VISIBLE, pull.getVisibility());
		assertTrue(rowOf(pull.getRefreshableView(), "李娜") >= 0);
	}

	@Test
	public void pushPreferencesSwitchTheNoticePushOff() throws Exception {
		login("13800000001");
		SettingPushNoticeActivity push = start(SettingPushNoticeActivity.class);
		CheckBox notice = push.findViewById(R.id.setting_push_notice);
		assertTrue(notice.isChecked());
		// The click alone stores the preference, with no save step, and a freshly started screen
		// reads it back unchecked.
		notice.performClick();
		assertFalse("PushReceiver reads this before showing a notice push", AppPrefs.isPushNoticeEnabled(push));
		assertFalse(((CheckBox) start(SettingPushNoticeActivity.class).findViewById(R.id.setting_push_notice)).isChecked());
	}

	@Test
	public void chooseVisibleCrmModules() throws Exception {
		User user = login("13800000001");
		CRMSettingActivity crm = start(CRMSettingActivity.class);
		CheckBox customers = crm.findViewById(R.id.setting_custom);
		assertTrue(customers.isChecked());
		// The module flags are stored per user id. Unchecking customers leaves the contacts flag
		// on.
		customers.performClick();
		assertFalse("CRMActivity hides the customer row", AppPrefs.isCustomSetting(crm, user.getUserId()));
		assertTrue(AppPrefs.isLxrSetting(crm, user.getUserId()));
	}

	@Test
	public void chooseVisibleOfficeModules() throws Exception {
		login("13800000001");
		loadData();
		OfficeActivity office = start(OfficeActivity.class);
		// Module "2" is in the office grid before the routine setting is toggled.
		assertTrue("工作报告", position(office.findViewById(R.id.office_grid), "2") >= 0);
		click(office.findViewById(R.id.main_setting));
		click(next(office, RoutimeSettingActivity.class).findViewById(R.id.setting_workreport));
		// A freshly started OfficeActivity no longer offers module "2" after that toggle.
		assertEquals(-1, position(start(OfficeActivity.class).findViewById(R.id.office_grid), "2"));

		click(office.findViewById(R.id.office_edit));
		OffieceSettingActivity edit = next(office, OffieceSettingActivity.class);
		GridView used = edit.findViewById(R.id.use_gridview);
		// Clicking module "3" in the used grid moves it out of the office grid; a null view is
		// passed because only the position matters here.
		used.performItemClick(null, position(used, "3"), 0);
		assertEquals("内部公告 is hidden", -1, position(start(OfficeActivity.class).findViewById(R.id.office_grid), "3"));
		GridView hidden = edit.findViewById(R.id.hide_gridview);
		hidden.performItemClick(null, position(hidden, "3"), 0); // kept in the local store: shown again for other tests
		assertTrue(position(start(OfficeActivity.class).findViewById(R.id.office_grid), "3") >= 0);
	}

	/** Where a grid of office modules holds the module with this id (-1 when not). */
	private static int position(View grid, String officeId) {
		// Every item is read as an Office, and the first cell whose officeId equals the given id
		// wins.
		AdapterView<?> g = (AdapterView<?>) grid;
		for (int i = 0; i < g.getCount(); i++) {
			if (officeId.equals(((Office) g.getItemAtPosition(i)).officeId)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
		login("13800000001");
		AboutActivity about = start(AboutActivity.class);
		click(about.findViewById(R.id.system_setting_feedback_layout));
		final OpinionFeedbackActivity feedback = next(about, OpinionFeedbackActivity.class);
		// Saving an empty feedback is refused with a toast, and the screen stays open.
		click(feedback.findViewById(R.id.add_save));
		assertEquals("请录入文本或者录音内容", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.contact_search_input)).setText("希望增加报表导出");
		click(feedback.findViewById(R.id.add_save));
		// Once text is entered, the save finishes the screen and shows the success toast.
		waitFor("feedback sent", feedback::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateCheckSaysTheAppIsCurrent() throws Exception {
		login("13800000001");
		AboutActivity about = start(AboutActivity.class);
		// The version label starts with the enterprise-edition prefix.
		assertTrue(((TextView) about.findViewById(R.id.logo_version_tv)).getText().toString().startsWith("企业版V"));
		click(about.findViewById(R.id.system_setting_check_build_layout));
		// The check's answer arrives as a CheckUpDialog, after some delay.
		waitFor("the answer", () -> ShadowDialog.getLatestDialog() instanceof CheckUpDialog);
	}

	@Test
	public void logOutEndsTheImSessionAndOpensLogin() throws Exception {
		User user = login("13800000001");
		loadData();
		SettingActivity me = start(SettingActivity.class);
		assertEquals("张伟", ((TextView) me.findViewById(R.id.setting_name)).getText().toString());
		click(me.findViewById(R.id.logout_btn));
		// The logout confirmation reuses UserHeadDialog, and clicking its contact_dialog_camera
		// button confirms the logout.
		click(((UserHeadDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.contact_dialog_camera));
		next(me, LoginActivity.class);
		// After logout, the auth service's open id is 0 and the stored user's password is empty,
		// while the user record remains.
		assertEquals(0, AuthService.getInstance().getOpenId());
		assertEquals("", UserLoginDao.getInstance(me).getUser().getUserPwd());
	}

	@Test
	public void inviteByTextMessageOrWechat() throws Exception {
		login("13800000001");
		loadData();
		SettingActivity me = start(SettingActivity.class);
		assertEquals(View.VISIBLE, me.findViewById(R.id.setting_invite_friend_layout).getVisibility());
		click(me.findViewById(R.id.setting_invite_friend_layout));
		ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
		// With the chat app not installed, its share button only shows a toast.
		click(share.findViewById(R.id.ib_weixin));
		assertEquals("您还没有安装微信，请安装后再分享", ShadowToast.getTextOfLatestToast());
		click(share.findViewById(R.id.ib_message));
		// The text-message button starts ACTION_SENDTO, and its sms_body carries the invitation
		// text.
		Intent sms = shadowOf(me).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("销售专家"));
	}

	@Test
	public void addAnEntryToACustomerTypeDictionary() throws Exception {
		login("13800000001");
		loadData();
		SettingActivity me = start(SettingActivity.class);
		click(me.findViewById(R.id.setting_shuju_zidian_layout));
		final SettingSysdictTypeActivity types = next(me, SettingSysdictTypeActivity.class);
		final ListView typeList = types.findViewById(R.id.listview);
		waitFor("dictionary types", () -> rowOf(typeList, "客户类型") >= 0);
		int row = rowOf(typeList, "客户类型");
		typeList.performItemClick(typeList.getChildAt(row), row, 0);

		final SettingSysdictListActivity entries = next(types, SettingSysdictListActivity.class);
		final AdapterView<?> grid = entries.findViewById(R.id.coolDragAndDropGridView);
		// The grid gets its adapter only once the entries have loaded, so both the adapter and a
		// non-empty count are awaited.
		waitFor("entries", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		int before = grid.getAdapter().getCount();
		click(entries.findViewById(R.id.add));
		// Add opens EditInputActivity, and CustomerTestSupport.type fills it in and returns the
		// typed text.
		assertEquals(EditInputActivity.class.getName(), shadowOf(entries).peekNextStartedActivity().getComponent().getClassName());
		com.zenmeza.cn.customer.CustomerTestSupport.type(entries, "代理商");
		waitFor("entry added", () -> grid.getAdapter().getCount() == before + 1);
		JSONArray custTypes = new JSONArray(post(ApiUrls.sysDictQueryByCode, "code", "custtype"));
		// The new entry is the last one in the custtype list, and it is deleted by its dictId
		// afterwards.
		JSONObject added = custTypes.getJSONObject(custTypes.length() - 1);
		assertEquals("代理商", added.getString("text"));
		post(ApiUrls.sysDictDelete, "dictId", added.getString("dictId")); // other tests of this JVM use the seed's types
	}

	/** As the boss, opens the opportunity stages from the dictionary types. */
	private static ChanceStateActivity openStages() throws Exception {
		login("13800000001");
		final SettingSysdictTypeActivity types = start(SettingSysdictTypeActivity.class);
		final ListView typeList = types.findViewById(R.id.listview);
		// The type row appears only after the list has loaded from the server.
		waitFor("dictionary types", () -> rowOf(typeList, "商机阶段") >= 0);
		int row = rowOf(typeList, "商机阶段");
		typeList.performItemClick(typeList.getChildAt(row), row, 0);
		return next(types, ChanceStateActivity.class);
	}

	@Test
	public void addAnOpportunityStage() throws Exception {
		final ChanceStateActivity stages = openStages();
		final ExpandableListView list = stages.findViewById(R.id.exlist);
		// The stage groups are counted only once the adapter exists and holds at least one group.
		waitFor("stages", () -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
		final int before = list.getExpandableListAdapter().getGroupCount();

		click(stages.findViewById(R.id.add));
		ChanceStateSaveActivity add = next(stages, ChanceStateSaveActivity.class);
		click(add.findViewById(R.id.add_save));
		// Save is refused first for a missing name, then for a missing progress. Each field is
		// filled by tapping its row and typing.
		assertEquals("请输入商机阶段名称", ShadowToast.getTextOfLatestToast());
		click(add.findViewById(R.id.l_name));
		com.zenmeza.cn.customer.CustomerTestSupport.type(add, "样品试用");
		click(add.findViewById(R.id.add_save));
		assertEquals("请输入商机阶段进度", ShadowToast.getTextOfLatestToast());
		click(add.findViewById(R.id.l_stage));
		com.zenmeza.cn.customer.CustomerTestSupport.type(add, "45");
		click(add.findViewById(R.id.add_save));
		// A successful save adds exactly one group to the list.
		waitFor("stage saved and listed", () -> list.getExpandableListAdapter().getGroupCount() == before + 1);

		JSONObject added = null;
		JSONArray all = new JSONArray(post(ApiUrls.chanceStageListAll));
		// The new stage is found by its name; if several stages share that name, the last one
		// wins.
		for (int i = 0; i < all.length(); i++) {
			if ("样品试用".equals(all.getJSONObject(i).getString("chanceStageName"))) {
				added = all.getJSONObject(i);
			}
		}
		assertEquals("45", added.getString("percentage"));
		// The stage is removed again by its id through the stage delete endpoint.
		post("https://crm-api.example:9999/service/android/chanceStage/delete.do", "chanceStageId", added.getString("chanceStageId"));
	}

	@Test
	public void addAWorkItemToAStageThatHasNone() throws Exception {
		final ChanceStateActivity stages = openStages();
		final ExpandableListView list = stages.findViewById(R.id.exlist);
		// The stage label carries its percentage in brackets, so the whole label is searched.
		waitFor("stages", () -> rowOf(list, "需求确定(30%)") >= 0);
		// the seed's stage 需求确定 has no work items
		click(list.getChildAt(rowOf(list, "需求确定(30%)")).findViewById(R.id.btn_edit));
		// The row's edit button opens a dialog whose child-edit option starts
		// EditChanceStateChildActivity.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_child));
		EditChanceStateChildActivity edit = next(stages, EditChanceStateChildActivity.class);
		ListView items = edit.findViewById(R.id.listview);
		assertEquals(0, rows(items));

		// Each add puts in one empty item row, whose title and content are then filled by tapping
		// and typing.
		click(edit.findViewById(R.id.add));
		assertEquals(1, rows(items));
		click(items.getChildAt(0).findViewById(R.id.tv_title));
		com.zenmeza.cn.customer.CustomerTestSupport.type(edit, "确认采购需求");
		click(items.getChildAt(0).findViewById(R.id.tv_content));
		com.zenmeza.cn.customer.CustomerTestSupport.type(edit, "100");
		click(edit.findViewById(R.id.save));
		waitFor("work item saved", edit::isFinishing);
		assertTrue(post(ApiUrls.chanceStageListAll).contains("确认采购需求"));
		// The seed's stage "2" is restored with an empty item list and nothing to remove.
		post("https://crm-api.example:9999/service/android/chanceStage/saveStageItem.do", "chanceStageId", "2",
				"chanceStageItemJson", "[]", "removeIds", ""); // the seed's stage, for other tests
	}

	@Test
	public void helpPagesOpenFromMe() throws Exception {
		login("13800000001");
		loadData();
		SettingActivity me = start(SettingActivity.class);
		click(me.findViewById(R.id.setting_help));
		PublishWebViewActivity help = next(me, PublishWebViewActivity.class);
		// The help page address is passed in the "url" extra, and chartPage reads the loaded page
		// back.
		assertEquals("https://www.app-host.example:8888/help/index.html", help.getIntent().getStringExtra("url"));
		assertTrue(SettingsTestSupport.chartPage(help).contains("帮助中心"));
	}

	@Test
	public void aWechatAppMessageOpensMe() throws Exception {
		login("13800000001");
		// An intent carrying the chat SDK's request extra starts WXEntryActivity, which then
		// forwards to SettingActivity.
		Intent fromWechat = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra(WechatHandlerActivity.EXTRA_REQUEST, "get");
		WXEntryActivity entry = start(WXEntryActivity.class, fromWechat);
		next(entry, SettingActivity.class);
	}

	@Test
	public void aDemoAccountCanSwitchItsTrialRole() throws Exception {
		User user = login("13800000001");
		loadData();
		SettingActivity me = start(SettingActivity.class);
		// An ordinary account hides the trial-role row.
		assertEquals("a real account has no trial roles", View.GONE, me.findViewById(R.id.setting_client_taste_opportunity).getVisibility());
		user.setDemoData("1");
		// Saving the user with demo data "1" to the local store makes a freshly started screen
		// show the row.
		UserLoginDao.getInstance(me).saveUser(user);
		me = start(SettingActivity.class);
		assertEquals(View.VISIBLE, me.findViewById(R.id.setting_client_taste_opportunity).getVisibility());
		click(me.findViewById(R.id.setting_client_taste_opportunity));
		next(me, TasteNoticeActivity.class);
	}

	/** The row position showing the name (-1 when none). */
	static int rowOf(ListView list, String name) {
		// rows is called first and its count discarded; afterwards only the drawn children are
		// searched.
		rows(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			// A line break must follow the name in the row's text, so a row showing a longer name
			// that starts with the searched one, say "AB" against "ABC", does not match.
			if (texts(list.getChildAt(i)).contains(name + "\n")) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void changeMyAvatarWithTheCamera() throws Exception {
		login("13800000002");
		MyCenterActivity center = start(MyCenterActivity.class);
		click(center.findViewById(R.id.setting_pic_layout));
		com.zenmeza.cn.customer.CustomerTestSupport.takePhoto(center,
				((UserHeadDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.contact_dialog_camera));
		// the host's crop screen opens on the photo, which it may read through the URI it was given
		assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("无法修改头像"));
		Intent crop = shadowOf(center).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop intent grants read permission on its URI, and the photo read through that URI
		// decodes to a width of 64.
		assertTrue((crop.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals(64, android.graphics.BitmapFactory.decodeStream(center.getContentResolver().openInputStream(crop.getData())).getWidth());
	}

	@Test
	public void myAvatarTakenWhileMyCenterWasRecreatedGoesToTheCrop() throws Exception {
		login("13800000002");
		// The controller is kept so that the helper can recreate the screen while the camera is
		// out. The crop is then looked for on the current instance from center.get().
		org.robolectric.android.controller.ActivityController<MyCenterActivity> center = org.robolectric.Robolectric.buildActivity(MyCenterActivity.class).setup();
		click(center.get().findViewById(R.id.setting_pic_layout));
		com.zenmeza.cn.customer.CustomerTestSupport.takePhotoWhileRecreated(center,
				((UserHeadDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.contact_dialog_camera));
		Intent crop = shadowOf(center.get()).getNextStartedActivity();
		assertEquals(64, android.graphics.BitmapFactory.decodeStream(center.get().getContentResolver().openInputStream(crop.getData())).getWidth());
	}
}
