/*
 * Exercises the sign-in screens and their settings under Robolectric, and checks the outcome on
 * screen and through direct ApiRequests calls. The phone's device id and position are set through
 * helpers before the screen that uses them starts. Binding and sign-ins are made straight through
 * the API wherever a test only needs them as setup. Manager tests create data as one account and
 * then log in as another to read it. The paging and refusal tests watch the pull-to-refresh state
 * and the dialogs that a screen has shown.
 */
package com.zenmeza.cn.field;

import static com.zenmeza.cn.field.FieldTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.SignInApplyActivity;
import com.zenmeza.cn.activity.SignInSettingActivity;
import com.zenmeza.cn.activity.setting.AddSystemCommonSignActivity;
import com.zenmeza.cn.activity.setting.SystemCommonSignListActivity;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Bind the phone, then sign in at a common sign point; the server keeps the sign-in. Also: set the nearby sign-in distance, which the screen then shows again from the server.
 * Sign in from the office tab's 移动签到 screen; a sign-in at a nearby place, in the attendance history and on the map; a manager opens
 * a subordinate's sign-ins from the same screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

	/**
	 * The account logged in by setUp; several tests switch to another account by calling login
	 * themselves.
	 */
	private User user;

	@Before
	public void setUp() throws Exception {
		user = login("13800000004");
	}

	@Test
	public void bindThePhoneThenSignInAtTheCompanySignPoint() throws Exception {
		// A device id not yet bound, so the setting screen first offers to bind it.
		phoneId("phone-signin-1");
		final SignInSettingActivity setting = start(SignInSettingActivity.class);
		final TextView bindRow = (TextView) setting.findViewById(R.id.sitting_sp_down_name);
		// The bind row reads 立即绑定 before binding; after the click below it must show the user's
		// name.
		waitFor("bind status", () -> "立即绑定".contentEquals(bindRow.getText()));
		setting.findViewById(R.id.sign_setting_see_bind_layout).performClick();
		waitFor("bound", () -> bindRow.getText().toString().contains(user.getUserName()));

		placePhoneAt(39.9087, 116.3975); // by 天安门, inside 公司总部's 500 m
		final SignInApplyActivity apply = start(SignInApplyActivity.class);
		final ListView pois = (ListView) apply.findViewById(R.id.location_list);
		// Nearby places come from an asynchronous search, and the adapter may still be null until
		// that search answers.
		waitFor("nearby places", () -> pois.getAdapter() != null && pois.getAdapter().getCount() > 0);
		final android.widget.LinearLayout points = (android.widget.LinearLayout) apply.findViewById(R.id.signin_recent_add_layout);
		waitFor("common sign points in range", () -> points.getChildCount() > 0);
		// The first common sign point offered must be the head office point, and that is the point
		// chosen.
		assertEquals("公司总部", ((TextView) points.getChildAt(0).findViewById(R.id.location_name_tv)).getText().toString());
		points.getChildAt(0).performClick();
		apply.findViewById(R.id.signin_apply_save_btn).performClick();
		waitFor("sign-in sent", apply::isFinishing);

		// Today's date in yyyy-MM-dd form selects the day whose sign-ins are read back from the
		// server.
		String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		JSONArray signs = new JSONArray(ApiRequests.queryAttendDayList(user.getUserId(), day));
		assertTrue(signs.length() > 0);
		// The first record of the day must carry the chosen point's name.
		assertEquals("公司总部", signs.getJSONObject(0).getString("locationName"));
	}

	@Test
	public void setTheNearbySignInDistance() throws Exception {
		SignInSettingActivity setting = start(SignInSettingActivity.class);
		tap(setting, R.id.near_sign_layout);
		final com.zenmeza.cn.activity.setting.SystemNearPointSignDistanceActivity near = next(setting,
				com.zenmeza.cn.activity.setting.SystemNearPointSignDistanceActivity.class);
		tap(near, R.id.point_distance_setting);
		// The request intent is peeked at, not taken, before next starts the edit screen, because
		// receiveResult needs that same intent to match the request it answers.
		android.content.Intent asked = org.robolectric.Shadows.shadowOf(near).peekNextStartedActivityForResult().intent;
		com.zenmeza.cn.activity.common.EditInputActivity edit = next(near, com.zenmeza.cn.activity.common.EditInputActivity.class);
		((TextView) edit.findViewById(R.id.contact_edit)).setText("800");
		edit.findViewById(R.id.save).performClick();
		// Robolectric does not hand a finished screen's result back by itself, so the edit
		// screen's result code and data are passed to the distance screen here, and its save
		// follows.
		org.robolectric.Shadows.shadowOf(near).receiveResult(asked, org.robolectric.Shadows.shadowOf(edit).getResultCode(),
				org.robolectric.Shadows.shadowOf(edit).getResultIntent());
		waitFor("saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

		// A fresh screen loads the distance again, showing that the value reached the server and
		// is not just held by the old screen.
		final com.zenmeza.cn.activity.setting.SystemNearPointSignDistanceActivity again = start(
				com.zenmeza.cn.activity.setting.SystemNearPointSignDistanceActivity.class);
		final TextView shown = (TextView) again.findViewById(R.id.tv_set_point);
		waitFor("the saved distance", () -> "已设置附近签到范围为800米".contentEquals(shown.getText()));
	}

	@Test
	public void noSignInWithoutAPositionOrFromAnUnboundPhone() throws Exception {
		// no position yet: nothing is sent
		phoneId("phone-signin-2");
		SignInApplyActivity apply = start(SignInApplyActivity.class);
		// No position has been placed in this test yet, so locating fails and the address label
		// says so.
		waitFor("location answer", () -> "定位失败".contentEquals(((TextView) apply.findViewById(R.id.tv_location_address)).getText()));
		apply.findViewById(R.id.signin_apply_save_btn).performClick();
		// Saving without a position only shows a toast that the position is still being fetched,
		// and the screen stays open.
		assertEquals("正在获取位置...", ShadowToast.getTextOfLatestToast());
		assertFalse(apply.isFinishing());

		// 2 km from any common sign point, on a phone nobody bound: no points offered, and the server refuses
		placePhoneAt(39.9253, 116.3975);
		final SignInApplyActivity far = start(SignInApplyActivity.class);
		// The nodata view marks an empty nearby search, after which no common sign points are
		// listed.
		waitFor("nearby search done", () -> far.findViewById(R.id.nodata).getVisibility() == android.view.View.VISIBLE);
		assertEquals(0, ((android.widget.LinearLayout) far.findViewById(R.id.signin_recent_add_layout)).getChildCount());
		far.findViewById(R.id.signin_apply_save_btn).performClick();
		// The refusal toast is the server's answer, because this device id was never bound.
		waitFor("refusal", () -> "请使用绑定的手机签到".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(far.isFinishing());
	}

	@Test
	public void anAdministratorAddsACommonSignPoint() throws Exception {
		login("13800000001");
		placePhoneAt(31.2318, 121.4727); // by 人民广场, Shanghai
		SignInSettingActivity setting = start(SignInSettingActivity.class);
		setting.findViewById(R.id.common_sign_layout).performClick();
		final SystemCommonSignListActivity list = next(setting, SystemCommonSignListActivity.class);
		final ListView points = (ListView) list.findViewById(R.id.listview);
		waitFor("sign points", () -> rows(points) > 0);
		// The new point must be absent before the add, so its later appearance shows the add took
		// effect.
		assertFalse(texts(points).contains("上海办事处"));

		list.findViewById(R.id.add).performClick();
		final AddSystemCommonSignActivity add = next(list, AddSystemCommonSignActivity.class);
		final TextView address = (TextView) add.findViewById(R.id.point_address);
		// The address is filled from the placed position; waiting for it makes sure the point has
		// a position before saving.
		waitFor("position", () -> address.getText().toString().contains("人民大道"));
		add.findViewById(R.id.title_save).performClick();
		// Saving without a name is refused with a toast.
		waitFor("name asked for", () -> "请输入签到点名称！".equals(ShadowToast.getTextOfLatestToast()));
		((android.widget.EditText) add.findViewById(R.id.point_name)).setText("上海办事处");
		((android.widget.EditText) add.findViewById(R.id.point_distance)).setText("300");
		add.findViewById(R.id.title_save).performClick();
		waitFor("saved", add::isFinishing);
		// After the add screen closes, the list screen must show the new point.
		waitFor("listed", () -> rows(points) > 0 && texts(points).contains("上海办事处"));
	}

	@Test
	public void addingACommonSignPointWithoutAPositionSaysSo() throws Exception {
		login("13800000001");
		android.location.LocationManager lm = (android.location.LocationManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		// Clearing both the GPS and network last known locations leaves no fix at all, so the add
		// screen must report that it cannot find the position.
		org.robolectric.Shadows.shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, null);
		org.robolectric.Shadows.shadowOf(lm).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, null);
		SignInSettingActivity setting = start(SignInSettingActivity.class);
		setting.findViewById(R.id.common_sign_layout).performClick();
		final SystemCommonSignListActivity list = next(setting, SystemCommonSignListActivity.class);
		list.findViewById(R.id.add).performClick();
		next(list, AddSystemCommonSignActivity.class);
		waitFor("the failed fix told", () -> "网络繁忙,暂时无法获取到您的当前位置".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void signInFromTheMobileSignInScreen() throws Exception {
		User li = login("13800000002");
		phoneId("phone-signin-3");
		// Binding goes through the API, so this test covers only the path from the mobile sign-in
		// screen.
		ApiRequests.bindAttendDevice(li.getUserId(), "phone-signin-3");
		placePhoneAt(39.9087, 116.3975);
		final com.zenmeza.cn.activity.NewSignInActivity office = start(com.zenmeza.cn.activity.NewSignInActivity.class);
		office.findViewById(R.id.new_sign_in_1_btn).performClick();
		// The apply screen is started only after the button's work; waiting for a started intent
		// comes before next takes it.
		waitFor("apply screen", () -> org.robolectric.Shadows.shadowOf(office).peekNextStartedActivity() != null);
		final SignInApplyActivity apply = next(office, SignInApplyActivity.class);
		final android.widget.LinearLayout points = (android.widget.LinearLayout) apply.findViewById(R.id.signin_recent_add_layout);
		waitFor("common sign points in range", () -> points.getChildCount() > 0);
		points.getChildAt(0).performClick();
		apply.findViewById(R.id.signin_apply_save_btn).performClick();
		waitFor("sign-in sent", apply::isFinishing);

		// A new instance loads today's list again, which must now include the point signed at.
		final com.zenmeza.cn.activity.NewSignInActivity again = start(com.zenmeza.cn.activity.NewSignInActivity.class);
		final ListView today = (ListView) again.findViewById(R.id.new_lv_sign_list);
		waitFor("today's sign-ins", () -> rows(today) > 0 && texts(today).contains("公司总部"));
	}

	@Test
	public void theAttendanceHistoryShowsTheDaysSignIns() throws Exception {
		User li = login("13800000002");
		phoneId("phone-signin-4");
		ApiRequests.bindAttendDevice(li.getUserId(), "phone-signin-4");
		placePhoneAt(39.9087, 116.3975);
		final SignInApplyActivity apply = start(SignInApplyActivity.class);
		final ListView pois = (ListView) apply.findViewById(R.id.location_list);
		// The first nearby place must mention the placed landmark before it is chosen.
		waitFor("nearby places", () -> rows(pois) > 0 && texts(pois.getChildAt(0)).contains("天安门"));
		// Chooses a nearby place instead of a common sign point, so the sign-in carries that
		// place's name.
		pois.performItemClick(pois.getChildAt(0), 0, 0);
		apply.findViewById(R.id.signin_apply_save_btn).performClick();
		waitFor("sign-in sent", apply::isFinishing);
		com.zenmeza.cn.activity.NewSignInActivity office = start(com.zenmeza.cn.activity.NewSignInActivity.class);
		office.findViewById(R.id.new_sign_in_history_btn).performClick();
		com.zenmeza.cn.activity.HistoryAttendsignList history = next(office, com.zenmeza.cn.activity.HistoryAttendsignList.class);
		final ListView list = (ListView) history.findViewById(R.id.attendsign_history_list);
		waitFor("the day's sign-ins", () -> rows(list) > 0 && texts(list).contains("天安门"));

		// The office screen is still the one the buttons below belong to; its own list must have
		// loaded before the map is opened.
		final ListView today = (ListView) office.findViewById(R.id.new_lv_sign_list);
		waitFor("today's sign-ins", () -> rows(today) > 0);
		office.findViewById(R.id.new_sign_in_changemap).performClick();
		com.zenmeza.cn.activity.NewSignInMapActivity map = next(office, com.zenmeza.cn.activity.NewSignInMapActivity.class);
		StringBuilder places = new StringBuilder();
		// Collects every marker title on the map, so the assertion message lists them all when the
		// place is missing.
		for (com.amap.api.maps.model.Marker m : ((com.amap.api.maps.MapView) map.findViewById(R.id.mapView)).getMap().getMapScreenMarkers()) {
			places.append(m.getTitle()).append(' ');
		}
		assertTrue(places.toString(), places.toString().contains("天安门"));
	}

	@Test
	public void aManagerOpensASubordinatesSignIns() throws Exception {
		User li = login("13800000002");
		ApiRequests.bindAttendDevice(li.getUserId(), "phone-signin-5");
		// The subordinate's sign-in is saved straight through the API at a fixed named place, so
		// the manager side can look for it by that name.
		ApiRequests.saveAttendSign(li.getUserId(), "phone-signin-5", new org.json.JSONObject().put("latitude", 39.9163)
				.put("longitude", 116.3972).put("location", "北京市东城区景山前街4号").put("locationName", "故宫博物院")
				.put("attachment", "").put("relationType", "").put("relationId", "").toString());
		// From here on the test runs as the manager.
		login("13800000001");
		com.zenmeza.cn.activity.schedule.ScheduleDownUserActivity users = mySubordinates();
		final ListView list = (ListView) users.findViewById(R.id.contact_select_lv);
		waitFor("subordinates", () -> rows(list) > 0 && texts(list).contains("李娜"));
		int row = 0;
		// Walks the child rows until one contains the subordinate's name, then clicks it with its
		// child index as the position.
		while (!texts(list.getChildAt(row)).contains("李娜")) {
			row++;
		}
		list.performItemClick(list.getChildAt(row), row, 0);
		com.zenmeza.cn.activity.HistoryAttendsignList history = next(users, com.zenmeza.cn.activity.HistoryAttendsignList.class);
		final ListView signs = (ListView) history.findViewById(R.id.attendsign_history_list);
		waitFor("li's sign-ins", () -> rows(signs) > 0 && texts(signs).contains("故宫博物院"));
	}

	/** Opens the office tab's 移动签到 screen and, from its title menu, the list of my subordinates' sign-ins. */
	private static com.zenmeza.cn.activity.schedule.ScheduleDownUserActivity mySubordinates() {
		com.zenmeza.cn.activity.NewSignInActivity office = start(com.zenmeza.cn.activity.NewSignInActivity.class);
		office.findViewById(R.id.new_sign_in_title_name).performClick();
		// The title click shows a popup menu, which is the latest popup window.
		android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.ll_signin_myxiashu).performClick();
		return next(office, com.zenmeza.cn.activity.schedule.ScheduleDownUserActivity.class);
	}

	@Test
	public void allSubordinatesSignInsStayWhenTheNextPageIsEmpty() throws Exception {
		String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		User zhang = login("13800000001");
		// Counts the sign-ins the server already holds for today across all pages, stopping at the
		// first empty page.
		int held = 0;
		for (int page = 1; ; page++) {
			// Page numbers start at 1 and are sent as strings.
			int n = new org.json.JSONObject(ApiRequests.queryAllChildAttend(zhang.getUserId(), page + "", day)).getJSONArray("records").length();
			if (n == 0) {
				break;
			}
			held += n;
		}
		// today's sign-ins of the subordinates, topped up to whole pages of 10
		User li = login("13800000002");
		ApiRequests.bindAttendDevice(li.getUserId(), "phone-signin-6");
		// Adds just enough sign-ins to reach the next multiple of 10. With 23 held, i runs from 3
		// to 9, so 7 are added for 30 in all; with 20 held, i starts at 0, so 10 are added for 30.
		for (int i = held % 10; i < 10; i++) {
			ApiRequests.saveAttendSign(li.getUserId(), "phone-signin-6", new org.json.JSONObject().put("latitude", 39.9163)
					.put("longitude", 116.3972).put("location", "北京市东城区景山前街4号").put("locationName", "故宫博物院")
					.put("attachment", "").put("relationType", "").put("relationId", "").toString());
		}
		// The same arithmetic gives the expected total: 23 + 10 - 3 = 30 and 20 + 10 - 0 = 30. The
		// total is always a whole number of full pages, which the paging loop below relies on.
		final int all = held + 10 - held % 10;
		login("13800000001");
		com.zenmeza.cn.activity.schedule.ScheduleDownUserActivity users = mySubordinates();
		// The department row opens the sign-ins of all subordinates rather than one person's.
		tap(users, R.id.depart_select_layout);
		com.zenmeza.cn.activity.HistoryAttendsignList history = next(users, com.zenmeza.cn.activity.HistoryAttendsignList.class);
		final com.zenmeza.cn.pulltorefresh.PullToRefreshListView pull = (com.zenmeza.cn.pulltorefresh.PullToRefreshListView) history
				.findViewById(R.id.listview);
		final ListView list = pull.getRefreshableView();
		// A full first page of 10 rows and a finished refresh mark the start of paging.
		waitFor("the first page", () -> rows(list) == 10 && !pull.isPullRefreshing());
		// Each scroll to the end must add rows; the loop ends once every sign-in counted above is
		// shown.
		while (rows(list) < all) {
			final int shown = rows(list);
			scrollToTheEnd(pull);
			waitFor("the next page", () -> rows(list) > shown);
		}
		scrollToTheEnd(pull); // the page after the last one is empty
		// The load after the last full page comes back empty. It must end the loading state while
		// keeping the list, its rows and a hidden error text.
		waitFor("the empty page", () -> !pull.isPullLoading());
		assertTrue(pull.isShown());
		assertEquals(all, rows(list));
		assertFalse(history.findViewById(R.id.tv_error).isShown());
	}

	/** The dialogs a screen opened (a themed dialog wraps its screen). */
	private static java.util.List<android.app.Dialog> dialogsOf(android.app.Activity screen) {
		// Robolectric keeps every dialog that has been shown. Only those whose context wraps the
		// given screen are kept, in the order they were shown.
		java.util.List<android.app.Dialog> mine = new java.util.ArrayList<android.app.Dialog>();
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			// The cast requires each dialog's context to be a ContextWrapper, as a themed dialog's
			// context is.
			if (((android.content.ContextWrapper) d.getContext()).getBaseContext() == screen) {
				mine.add(d);
			}
		}
		return mine;
	}

	@Test
	public void theHistoryClosesItsLoadingDialogWhenItsRequestIsRefused() throws Exception {
		com.zenmeza.cn.activity.NewSignInActivity office = start(com.zenmeza.cn.activity.NewSignInActivity.class);
		ApiRequests.login("13800000004", "123456", "another-phone", "android", "1.0"); // ends this session: requests are refused
		office.findViewById(R.id.new_sign_in_history_btn).performClick();
		final com.zenmeza.cn.activity.HistoryAttendsignList history = next(office, com.zenmeza.cn.activity.HistoryAttendsignList.class);
		// Two dialogs are expected on the history screen: the loading dialog first, then the
		// refusal notice, which must be showing.
		waitFor("the refusal told", () -> dialogsOf(history).size() == 2 && dialogsOf(history).get(1).isShowing());
		assertTrue(dialogsOf(history).get(0) instanceof com.zenmeza.cn.dialog.LoadingDialog);
		// The loading dialog must be dismissed once the refusal has arrived.
		assertFalse("the loading dialog closed", dialogsOf(history).get(0).isShowing());
	}

	@Test
	public void allSubordinatesSignInsStopLoadingWhenTheRequestIsRefused() throws Exception {
		login("13800000001");
		com.zenmeza.cn.activity.schedule.ScheduleDownUserActivity users = mySubordinates();
		ApiRequests.login("13800000001", "123456", "another-phone", "android", "1.0"); // ends this session: requests are refused
		tap(users, R.id.depart_select_layout);
		final com.zenmeza.cn.activity.HistoryAttendsignList history = next(users, com.zenmeza.cn.activity.HistoryAttendsignList.class);
		// Only one dialog, the refusal, is expected here; this screen shows loading through the
		// pull-down, which must have stopped.
		waitFor("the refusal told", () -> dialogsOf(history).size() == 1 && dialogsOf(history).get(0).isShowing());
		assertFalse("the pull-down closed", ((com.zenmeza.cn.pulltorefresh.PullToRefreshListView) history.findViewById(R.id.listview)).isPullRefreshing());
	}

	@Test
	public void aPhotoTakenForASignInShowsOnTheScreen() throws Exception {
		SignInApplyActivity apply = start(SignInApplyActivity.class);
		// Takes a photo through the shared customer test helper, starting from the apply screen's
		// camera view.
		com.zenmeza.cn.customer.CustomerTestSupport.takePhoto(apply, apply.findViewById(R.id.signin_apply_camera));
		// The image view must become visible once the photo comes back, and the screen stays open.
		assertEquals(android.view.View.VISIBLE, apply.findViewById(R.id.signin_apply_iamge).getVisibility());
		assertFalse(apply.isFinishing());
	}
}
