/*
 * Covers secret orders between two seeded users. The sender publishes either through the screen
 * or, in a helper, straight through ApiRequests.saveSecretOrder, and the receiver then opens,
 * joins, refuses or previews an attachment. Tests switch user by calling login again. Some start
 * LoadingDataActivity first so colleagues are stored before a detail screen needs them. Network
 * loss is faked through the connectivity shadow and always undone in finally, and most steps wait
 * on visible text or toasts because loading is asynchronous.
 */
package com.zenmeza.cn.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.UserSelectActivity;
import com.zenmeza.cn.activity.login.LoadingDataActivity;
import com.zenmeza.cn.activity.secret.MySecretOrderActivity;
import com.zenmeza.cn.activity.secret.PublishSecretActiviy;
import com.zenmeza.cn.activity.secret.SecretOrderActivity;
import com.zenmeza.cn.activity.secret.SecretOrderDetailActivity;
import com.zenmeza.cn.activity.secret.SecretOrderDownLodaActivity;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.fragment.JoinListFragment;
import com.zenmeza.cn.fragment.RefuseListFragment;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Secret orders (组织密令): publish one and find it among my published orders. */
@RunWith(RobolectricTestRunner.class)
public class SecretJobsTest {

	@Before
	public void setUp() throws Exception {
		OfficeTestSupport.login("13800000001");
	}

	@Test
	public void publishAnOrderToAColleagueThenSeeItInMyOrders() throws Exception {
		// The end time is set directly on its label instead of through a picker, so only the range
		// is missing at the first save.
		final PublishSecretActiviy publish = OfficeTestSupport.start(PublishSecretActiviy.class);
		((EditText) publish.findViewById(R.id.publish_title_input)).setText("明早八点仓库盘点");
		((EditText) publish.findViewById(R.id.publish_content_input)).setText("请带好盘点单");
		((TextView) publish.findViewById(R.id.publish_end_time_tv)).setText("2099-12-31 18:00");

		// no one chosen yet: refused on the screen
		OfficeTestSupport.click(publish.findViewById(R.id.pubilsh_secret_save_btn));
		// The refusal comes before any request, and the screen stays open.
		assertEquals("请选择用户范围!", ShadowToast.getTextOfLatestToast());

		// the range picker: 李娜
		OfficeTestSupport.click(publish.findViewById(R.id.publish_user_scope_layout));
		// Clicking the scope layout makes the screen request the picker, and picker() rebuilds
		// that request as a started picker.
		UserSelectActivity picker = OfficeTestSupport.picker(publish, UserSelectActivity.class);
		// The list must have a positive height, which means it is laid out with room to show rows.
		assertTrue("the colleague list has room on the screen", picker.findViewById(R.id.contact_select_lv).getHeight() > 0);
		OfficeTestSupport.tick(picker, R.id.contact_select_lv, "李娜");
		OfficeTestSupport.save(publish, picker, R.id.group_user_select_btn);
		// One more started activity is popped from the shadow's queue, so the next() call after
		// publishing reaches MySecretOrderActivity.
		shadowOf(publish).getNextStartedActivity();
		// The count text is read after the result is handed back. With one colleague ticked, the
		// screen is expected to report two participants.
		assertEquals("2人参与", ((TextView) publish.findViewById(R.id.publish_user_scope_num)).getText().toString());

		OfficeTestSupport.click(publish.findViewById(R.id.pubilsh_secret_save_btn));
		// Publishing ends with the screen finishing and starting my order list, which next()
		// takes.
		OfficeTestSupport.waitFor("the order to be published", publish::isFinishing);

		final MySecretOrderActivity mine = OfficeTestSupport.next(publish, MySecretOrderActivity.class);
		final ListView list = ((PullToRefreshListView) mine.findViewById(R.id.my_secret_order_list)).getRefreshableView();
		OfficeTestSupport.waitFor("my orders", () -> OfficeTestSupport.rows(list) > 0);
		assertTrue(OfficeTestSupport.texts(list).contains("明早八点仓库盘点"));
	}

	/** 张伟 sends 李娜 an order; file, when given, is its attachment's name, path and size. */
	private static void sendToLiNa(String title, String content, String... file) throws Exception {
		// Logs in as the sender every time, so a test that acts as the receiver must log in again
		// after this call.
		User boss = OfficeTestSupport.login("13800000001");
		JSONObject order = new JSONObject().put("createUser", boss.getUserId()).put("title", title)
				.put("content", content).put("endDtae", "2099-12-31 18:00").put("startTime", "").put("endTime", "")
				.put("userIds", "2").put("departId", "").put("needSign", "0");
		// Attachment fields are added only when values are given, and then all three are needed:
		// passing just one or two throws ArrayIndexOutOfBoundsException.
		if (file.length > 0) {
			order.put("fileName", file[0]).put("filePath", file[1]).put("fileSize", file[2]);
		}
		// The raw response is parsed and its result flag must be true, so a refused order fails
		// here instead of later.
		assertTrue(new JSONObject(ApiRequests.saveSecretOrder(boss.getUserId(), order.toString())).getBoolean("result"));
	}

	@Test
	public void theSenderOpensAJoinedMembersCardFromTheOrderAndCancelsIt() throws Exception {
		sendToLiNa("周三上午客户回访", "带上回访记录表");
		// after login the loading screen stores the colleagues
		final LoadingDataActivity loading = OfficeTestSupport.start(LoadingDataActivity.class);
		// The loading screen finishing marks that the data the detail screen needs is stored.
		OfficeTestSupport.waitFor("loading data", loading::isFinishing);

		final MySecretOrderActivity mine = OfficeTestSupport.start(MySecretOrderActivity.class);
		final ListView list = ((PullToRefreshListView) mine.findViewById(R.id.my_secret_order_list)).getRefreshableView();
		OfficeTestSupport.waitFor("my orders", () -> OfficeTestSupport.rows(list) > 0 && OfficeTestSupport.texts(list).contains("周三上午客户回访"));
		OfficeTestSupport.clickRow(list, "周三上午客户回访");
		final SecretOrderDetailActivity detail = OfficeTestSupport.next(mine, SecretOrderDetailActivity.class);

		// the 已加入 page lists the sender; a tap opens his card, 取消 closes it
		OfficeTestSupport.click(detail.findViewById(R.id.secret_detail_btn2));
		// The joined page's fragment is found by type after the tab click. If several are
		// attached, the last one found is kept.
		Fragment joined = null;
		for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
			if (f instanceof JoinListFragment) {
				joined = f;
			}
		}
		final GridView members = (GridView) joined.getView().findViewById(R.id.avatar_grid);
		// Grid children appear only once the members have loaded and the grid has laid out.
		OfficeTestSupport.waitFor("the members who joined", () -> members.getChildCount() > 0);
		members.performItemClick(members.getChildAt(0), 0, 0);
		final Dialog card = ShadowDialog.getLatestDialog();
		// The card must show right after the avatar tap and hide after cancel. Each check runs
		// once click() has idled the looper.
		assertTrue(card.isShowing());
		OfficeTestSupport.click(card.findViewById(R.id.contact_dialog_cancel));
		assertFalse(card.isShowing());
	}

	@Test
	public void myOrdersOpenedOfflineAreShownAfterAPullOnline() throws Exception {
		sendToLiNa("离线后再刷新的密令", "下午三点开会");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Both network entries are cleared before the screen starts, so its first load runs
		// offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// mine is declared outside the try so the screen can still be used after finally has
		// restored the network.
		final MySecretOrderActivity mine;
		try {
			mine = OfficeTestSupport.start(MySecretOrderActivity.class);
			// Opening offline must end on the empty-state label showing net_error.
			OfficeTestSupport.waitFor("the offline pull", () -> mine.getString(R.string.net_error)
					.contentEquals(((TextView) mine.findViewById(R.id.item_list_null_data)).getText()));
		} finally {
			shadowOf(cm).setActiveNetworkInfo(online);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, online);
		}
		PullToRefreshListView pull = (PullToRefreshListView) mine.findViewById(R.id.my_secret_order_list);
		// A pull after the network is restored must load the order that was sent before going
		// offline.
		pull.doPullRefreshing(true, 0); // the pull-down, online again
		final ListView list = pull.getRefreshableView();
		OfficeTestSupport.waitFor("my orders", () -> OfficeTestSupport.rows(list) > 0
				&& OfficeTestSupport.texts(list).contains("离线后再刷新的密令"));
		// The list must stay shown after loading, so it can be pulled again.
		assertTrue(pull.isShown());
	}

	@Test
	public void aReceiverOpensTheOrderFromTheListAndJoinsIt() throws Exception {
		sendToLiNa("周五下午全员会议", "三楼会议室");

		// The receiver logs in after the sender's call, so the orders list is loaded for the
		// receiver.
		OfficeTestSupport.login("13800000002");
		final SecretOrderActivity orders = OfficeTestSupport.start(SecretOrderActivity.class);
		OfficeTestSupport.waitFor("the orders", () -> OfficeTestSupport.rows(orders.listView) > 0);
		// The header count is the adapter position of the first real row, and also its child index
		// while unscrolled. The new order is therefore clicked without searching and is expected
		// to come first.
		int row = orders.listView.getHeaderViewsCount();
		assertTrue(OfficeTestSupport.texts(orders.listView).contains("周五下午全员会议"));
		orders.listView.performItemClick(orders.listView.getChildAt(row), row, 0);

		final SecretOrderDetailActivity detail = OfficeTestSupport.next(orders, SecretOrderDetailActivity.class);
		final TextView content = (TextView) detail.findViewById(R.id.secret_detail_content_tv);
		OfficeTestSupport.waitFor("the order text", () -> "三楼会议室".equals(content.getText().toString()));
		OfficeTestSupport.click(detail.findViewById(R.id.secret_join_btn));
		// The join answer arrives asynchronously, and its toast marks that it was accepted.
		OfficeTestSupport.waitFor("the answer", () -> "已接收".equals(ShadowToast.getTextOfLatestToast()));
		// Once the receiver has answered, the container of the answer buttons is hidden.
		assertEquals(android.view.View.GONE, detail.findViewById(R.id.secret_detail_menu_btn_layout).getVisibility());
	}

	@Test
	public void aReceiverRefusesTheOrderThenClosesTheContactCardOfTheRefusedList() throws Exception {
		sendToLiNa("周六上午团建", "八点公司门口集合");

		OfficeTestSupport.login("13800000002");
		// the colleagues' contact book, as the app loads it after a login
		final LoadingDataActivity loading = OfficeTestSupport.start(LoadingDataActivity.class);
		// The test waits for the loading screen to start its successor, rather than to finish.
		OfficeTestSupport.waitFor("the colleagues", () -> shadowOf(loading).peekNextStartedActivity() != null);
		final SecretOrderActivity orders = OfficeTestSupport.start(SecretOrderActivity.class);
		OfficeTestSupport.waitFor("the orders", () -> OfficeTestSupport.rows(orders.listView) > 0);
		OfficeTestSupport.clickRow(orders.listView, "周六上午团建");
		final SecretOrderDetailActivity detail = OfficeTestSupport.next(orders, SecretOrderDetailActivity.class);
		final TextView content = (TextView) detail.findViewById(R.id.secret_detail_content_tv);
		OfficeTestSupport.waitFor("the order text", () -> "八点公司门口集合".equals(content.getText().toString()));
		OfficeTestSupport.click(detail.findViewById(R.id.secret_not_join_btn));
		// Refusing opens a dialog for the reason, and its done button sends the refusal.
		Dialog reason = ShadowDialog.getLatestDialog();
		((EditText) reason.findViewById(R.id.secret_order_not_dialog_ed)).setText("当天出差");
		OfficeTestSupport.click(reason.findViewById(R.id.secret_order_not_dialog_done));

		// The refused list exists only after the refusal. refusedList is called on every poll
		// because it returns null until its fragment has a view.
		OfficeTestSupport.waitFor("the refused list", () -> refusedList(detail) != null && OfficeTestSupport.rows(refusedList(detail)) > 0);
		// The receiver's own name is expected among the refused members.
		OfficeTestSupport.clickRow(refusedList(detail), "李娜");
		Dialog card = ShadowDialog.getLatestDialog();
		assertTrue(card.isShowing());
		OfficeTestSupport.click(card.findViewById(R.id.contact_dialog_cancel));
		assertFalse("取消 closes the contact card", card.isShowing());
	}

	/**
	 * Returns the list of the first attached refuse fragment that has a view, or null while none
	 * has one.
	 */
	private static ListView refusedList(SecretOrderDetailActivity detail) {
		for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
			if (f instanceof RefuseListFragment && f.getView() != null) {
				return (ListView) f.getView().findViewById(R.id.refuse_lv);
			}
		}
		return null;
	}

	@Test
	public void aReceiverOpensAnAttachedFileWhoseNameHasNoDot() throws Exception {
		// The attachment name has no extension, and the detail and preview screens are expected to
		// show it unchanged.
		sendToLiNa("盘点清单请查收", "见附件", "盘点清单", "secret/pandian", "2048");

		OfficeTestSupport.login("13800000002");
		final SecretOrderActivity orders = OfficeTestSupport.start(SecretOrderActivity.class);
		OfficeTestSupport.waitFor("the orders", () -> OfficeTestSupport.rows(orders.listView) > 0
				&& OfficeTestSupport.texts(orders.listView).contains("盘点清单请查收"));
		OfficeTestSupport.clickRow(orders.listView, "盘点清单请查收");

		final SecretOrderDetailActivity detail = OfficeTestSupport.next(orders, SecretOrderDetailActivity.class);
		final TextView file = (TextView) detail.findViewById(R.id.affiche_file1);
		OfficeTestSupport.waitFor("the attached file", () -> "盘点清单".equals(file.getText().toString()));
		// ll_bottom is the tap target that opens the attachment preview screen.
		OfficeTestSupport.click(detail.findViewById(R.id.ll_bottom));
		SecretOrderDownLodaActivity preview = OfficeTestSupport.next(detail, SecretOrderDownLodaActivity.class);
		assertEquals("盘点清单", ((TextView) preview.findViewById(R.id.tv_title_name)).getText().toString());
	}
}
