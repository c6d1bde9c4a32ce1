/*
 * Exercises the order workflow end to end under Robolectric, with results checked by reading the
 * server back through ApiRequests. It covers creating orders and agreements through their add
 * screens, scanning a product barcode, approving, rejecting and handing on approvals, and adding
 * payment plans. setUp logs in the order creator before each test. The helper that queues an order
 * for approval switches the login to the approver, so tests that go on as the creator log back in.
 * The static tap and type helpers, also used by OrderDetailJobsTest, re-arm ButterKnife's click
 * guard and idle the main looper so each tap is fully handled before the next step.
 */
package com.zenmeza.cn.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.ClientUserSelectActivity;
import com.zenmeza.cn.activity.order.AddAgreementActivity;
import com.zenmeza.cn.activity.order.AddHuikuanMPlanActivity;
import com.zenmeza.cn.activity.order.AddOrderActivity;
import com.zenmeza.cn.activity.order.MyOrderChooseActivity;
import com.zenmeza.cn.activity.order.OrderChooseUserActivity;
import com.zenmeza.cn.activity.order.OrderExaminationActivity;
import com.zenmeza.cn.activity.order.SelectWareHouseActivity;
import com.zenmeza.cn.customer.CustomerTestSupport;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.zxing.CaptureActivity;
import com.zenmeza.cn.zxing.camera.CameraManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Orders (订单): create one with a scanned product, approve it. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	/**
	 * The creator logged in by setUp. Its id keys the queries that read back saved orders and
	 * plans, even after a helper has logged someone else in.
	 */
	private User user;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts logged in as the creator whatever login an
		// earlier test left behind.
		user = CustomerTestSupport.login("13800000002");
	}

	/** A tap, then the main looper runs (ButterKnife takes the next tap only after that). */
	public static void tap(Activity screen, int view) throws Exception {
		// ButterKnife's click guard is one static flag, re-armed by a runnable posted to the clicked view;
		// a screen of an earlier test can leave it down
		java.lang.reflect.Field guard = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
		// The field is private and static, so it is opened by reflection and set with a null
		// receiver.
		guard.setAccessible(true);
		guard.setBoolean(null, true);
		screen.findViewById(view).performClick();
		// Idling runs everything the click posted to the main looper, including the guard's re-arm
		// and any screen work, before the caller looks at the result.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Taps the row, then types the text into the input screen it opens. */
	public static void type(Activity screen, int view, String text) throws Exception {
		// tap opens the input screen, and CustomerTestSupport.type then enters the text into it.
		tap(screen, view);
		CustomerTestSupport.type(screen, text);
	}

	/** Taps the row, then picks the person in the person picker (OrderChooseUserActivity) it opens. */
	static void person(Activity screen, int view, String name) throws Exception {
		tap(screen, view);
		// The picker's list is R.id.list, and R.id.choose_end is handed to pick as the final
		// argument, where the single-tap pickers elsewhere pass 0.
		CustomerTestSupport.pick(screen, OrderChooseUserActivity.class, R.id.list, name, R.id.choose_end);
	}

	/** A picture of the code as the camera would see it. */
	static Bitmap barcode(String text) throws Exception {
		// Encodes the text as a Code 128 symbol into a bit matrix requested at 400 by 120; the
		// loops below read the matrix's own width and height.
		BitMatrix m = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 400, 120);
		int[] px = new int[m.getWidth() * m.getHeight()];
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				// Fills the pixels row by row: pixel (x, y) goes to index y * width + x, so (3, 2)
				// in a 400-wide matrix lands at 803. Set modules become opaque black and all
				// others opaque white.
				px[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		// The int values are ARGB, matching ARGB_8888. This bitmap is what deliver receives when
		// the order helper simulates a scan.
		return Bitmap.createBitmap(px, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
	}

	/**
	 * Opens a new order for the seeded customer with the given title and contact phone, 张伟 as
	 * auditor and the arrival time picked, then scans product 6900000000101 and picks it; its
	 * dialog is left open.
	 */
	private AddOrderActivity orderWithAScannedProduct(String title, String phone) throws Exception {
		// A customer carrying only an id and a name is enough for the add screen, which receives
		// it as the bean extra with flag 1.
		Custom c = new Custom();
		c.setCustId("1");
		c.setCustName("华北商贸有限公司");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AddOrderActivity.class);
		final AddOrderActivity add = CustomerTestSupport.start(AddOrderActivity.class, i.putExtra("bean", c).putExtra("flag", "1"));
		type(add, R.id.order_title_tv, title);
		type(add, R.id.order_contact_phone_tv, phone);
		person(add, R.id.order_audit_person_tv, "张伟");
		// The arrival-time row is clicked directly rather than through tap, and the popup it opens
		// is confirmed with its default date.
		add.findViewById(R.id.order_arrival_time_tv).performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		picker.getContentView().findViewById(R.id.sure).performClick();

		add.findViewById(R.id.order_release_barcode_btn).performClick();
		// The barcode button asks for a result, which Robolectric only records. The intent is
		// taken, checked to target CaptureActivity, and the capture screen is built from it.
		Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// deliver hands the bitmap to the capture screen as a camera frame. A true return and the
		// screen finishing show that the code was decoded and sent back.
		assertTrue(CameraManager.get().deliver(barcode("6900000000101")));
		assertTrue(capture.isFinishing());
		// The capture screen's result is passed to the order screen by hand, as onActivityResult
		// would receive it, which starts the product lookup for the scanned code.
		shadowOf(add).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

		// The lookup's dialog appears asynchronously, so both the dialog and its list must exist
		// before the list is read.
		CustomerTestSupport.waitFor("the scanned product", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.product_search_dialog_lv) != null);
		ListView found = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.product_search_dialog_lv);
		// Exactly one product must match the scanned code. Clicking it opens the quantity dialog,
		// which is left open for the caller.
		assertEquals(1, CustomerTestSupport.rows(found));
		found.performItemClick(found.getChildAt(0), 0, 0);
		return add;
	}

	@Test
	public void orderWithAScannedProductIsSavedForApproval() throws Exception {
		// Quantity 10 of the scanned product must total 880.0 and be saved into approval as the
		// newest of the creator's orders.
		final AddOrderActivity add = orderWithAScannedProduct("年货礼盒", "13900000011");
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.dialog_product_num_ed)).setText("10");
		edit.findViewById(R.id.dialog_product_done).performClick();

		add.findViewById(R.id.order_release_save_btn).performClick();
		CustomerTestSupport.waitFor("the order to be saved", add::isFinishing);
		// queryStatePageAm returns the creator's orders, and element 0 of the first page is the
		// order just saved.
		JSONArray mine = new JSONArray(new JSONObject(ApiRequests.queryStatePageAm(user.getUserId(), "1", "1")).getString("orderlist"));
		JSONObject order = mine.getJSONObject(0);
		assertEquals("年货礼盒", order.getString("orderTitle"));
		assertEquals("880.0", order.getString("sum"));
		assertEquals("审批中", order.getString("auditStateDisplay"));
	}

	@Test
	public void aDiscountIsKeptWhenTheProductIsOpenedAgain() throws Exception {
		final AddOrderActivity add = orderWithAScannedProduct("中秋礼盒", "13900000012");
		Dialog edit = ShadowDialog.getLatestDialog();
		// a mistyped quantity is refused with a toast, not a crash
		((EditText) edit.findViewById(R.id.dialog_product_num_ed)).setText("1..0");
		// setText alone raises the toast, so the quantity field checks its input as it changes,
		// not only when the dialog is confirmed.
		assertEquals("您输入的数字不合法", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.dialog_product_num_ed)).setText("10");
		((EditText) edit.findViewById(R.id.dialog_product_discount_ed)).setText("57");
		// With quantity 10 and discount 57 the expected sum is 501.6, which is 57% of the 880.0
		// that quantity 10 gives without a discount in the test above.
		edit.findViewById(R.id.dialog_product_done).performClick();

		// the product row opens its dialog again, which shows the discount as entered, and is confirmed
		ListView products = (ListView) add.findViewById(R.id.product_order_list);
		CustomerTestSupport.rows(products);
		// Reopening the row's dialog is where the entered discount must survive. Confirming it
		// again must leave the total unchanged, which the sum check at the end covers.
		products.performItemClick(products.getChildAt(0), 0, 0);
		edit = ShadowDialog.getLatestDialog();
		assertEquals("57", ((EditText) edit.findViewById(R.id.dialog_product_discount_ed)).getText().toString());
		edit.findViewById(R.id.dialog_product_done).performClick();

		add.findViewById(R.id.order_release_save_btn).performClick();
		CustomerTestSupport.waitFor("the order to be saved", add::isFinishing);
		JSONArray mine = new JSONArray(new JSONObject(ApiRequests.queryStatePageAm(user.getUserId(), "1", "1")).getString("orderlist"));
		JSONObject order = null;
		// The order is found by title rather than by position, so the check does not depend on
		// list order or on other orders saved earlier.
		for (int n = 0; n < mine.length(); n++) {
			if ("中秋礼盒".equals(mine.getJSONObject(n).getString("orderTitle"))) {
				order = mine.getJSONObject(n);
			}
		}
		assertEquals("501.6", order.getString("sum"));
	}

	/** 李娜 sends an order to 张伟 for approval; 张伟 is then logged in. Returns the order id. */
	private String orderAwaitingZhangWei(String title) throws Exception {
		// One product at price 88 with quantity 10 and discountPercent 1 gives the order the 880
		// sum that the payment-plan tests split.
		JSONObject product = new JSONObject().put("proId", "101").put("proName", "橙汁礼盒").put("price", "88")
				.put("inputPrice", "88").put("origMeasureNum", "10").put("discountPercent", "1").put("discountSub", "");
		JSONObject order = new JSONObject().put("orderTitle", title).put("custId", "1").put("contactPhone", "139")
				.put("deliverDate", "2030-01-01").put("auditUserId", "1").put("userId", user.getUserId())
				.put("productJsons", new JSONArray().put(product));
		// The order is saved as the creator with auditUserId 1. Then the approver logs in, and
		// that login stays in place when the helper returns.
		ApiRequests.saveGoodsJson(user.getUserId(), order.toString());
		User approver = CustomerTestSupport.login("13800000001");
		// Searches the approver's pending list by title, because several tests add pending orders
		// to the same account. The AssertionError names a title that never arrived.
		JSONArray waiting = new JSONArray(new JSONObject(ApiRequests.queryAllStatePage(approver.getUserId(), "1", "1"))
				.getString("orderlist"));
		for (int i = 0; i < waiting.length(); i++) {
			if (title.equals(waiting.getJSONObject(i).getString("orderTitle"))) {
				return waiting.getJSONObject(i).getString("orderId");
			}
		}
		throw new AssertionError(title + " is not waiting for approval");
	}

	private OrderExaminationActivity approvalScreen(String orderId) throws Exception {
		// Type 1 opens the screen for an order; the agreement approval test passes type 2 instead.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderExaminationActivity.class)
				.putExtra("orderId", orderId).putExtra("type", "1");
		final OrderExaminationActivity screen = CustomerTestSupport.start(OrderExaminationActivity.class, i);
		// The warehouse row becomes visible only once the screen has loaded the order, so waiting
		// for it keeps the taps below from landing on an unloaded screen.
		CustomerTestSupport.waitFor("the audit trail", () -> screen.findViewById(R.id.select_warehouse).getVisibility() == android.view.View.VISIBLE);
		return screen;
	}

	private JSONObject order(String orderId) throws Exception {
		// Fetches the stored order anew on every call, so each assertion sees the state left by
		// the last action.
		return new JSONObject(ApiRequests.queryOrderRecord("1", orderId));
	}

	@Test
	public void approvalNeedsAWarehouseThenApprovesTheOrder() throws Exception {
		String id = orderAwaitingZhangWei("待审批订单");
		final OrderExaminationActivity screen = approvalScreen(id);
		// linearLayout1 selects approval. The opinion is set straight into et_input because it is
		// an inline field rather than a separate input screen.
		tap(screen, R.id.linearLayout1);
		((EditText) screen.findViewById(R.id.et_input)).setText("同意发货");
		tap(screen, R.id.add_save);
		// An approval without a warehouse is refused with this toast, and the screen stays open.
		assertEquals("请选择仓库", ShadowToast.getTextOfLatestToast());
		tap(screen, R.id.select_warehouse);
		CustomerTestSupport.pick(screen, SelectWareHouseActivity.class, R.id.listview, "东区分仓", 0);
		tap(screen, R.id.add_save);
		CustomerTestSupport.waitFor("the approval", screen::isFinishing);
		// The approval must change the stored auditState and add the typed opinion to the order's
		// audit history.
		assertEquals(2, order(id).getInt("auditState"));
		String trail = new JSONObject(ApiRequests.queryOrderAuditHistory(id)).getString("orderlist");
		assertTrue(trail, trail.contains("同意发货"));
	}

	@Test
	public void rejectedOrderLeavesTheApprovalQueue() throws Exception {
		String id = orderAwaitingZhangWei("将被驳回的订单");
		final OrderExaminationActivity screen = approvalScreen(id);
		// linearLayout3 selects rejection, which needs no warehouse, so a single save finishes the
		// screen.
		tap(screen, R.id.linearLayout3);
		((EditText) screen.findViewById(R.id.et_input)).setText("价格有误");
		tap(screen, R.id.add_save);
		CustomerTestSupport.waitFor("the rejection", screen::isFinishing);
		assertEquals(3, order(id).getInt("auditState"));
		assertEquals("已驳回", order(id).getString("auditStateDisplay"));
		// Reads the pending list of the account the order was sent to as auditUserId 1, and checks
		// the rejected order is gone from it.
		String stillWaiting = new JSONObject(ApiRequests.queryAllStatePage("1", "1", "1")).getString("orderlist");
		assertTrue(!stillWaiting.contains("将被驳回的订单"));
	}

	/** Opens 新增回款计划 on 李娜's order of 880 and fills it in for the amount. */
	private AddHuikuanMPlanActivity planFor(String title, String money) throws Exception {
		final AddHuikuanMPlanActivity plan = CustomerTestSupport.start(AddHuikuanMPlanActivity.class);
		final android.widget.TextView batch = (android.widget.TextView) plan.findViewById(R.id.add_plan_issue_tv);
		// Waits until the screen has filled its default batch number, so its initial load is done
		// before any field is set.
		CustomerTestSupport.waitFor("the default batch", () -> batch.getText().length() > 0);
		tap(plan, R.id.order_client_name_tv);
		CustomerTestSupport.pick(plan, ClientUserSelectActivity.class, R.id.select_client_lv, "华北商贸有限公司", R.id.select_client_title_save);
		tap(plan, R.id.order_client_title_tv);
		CustomerTestSupport.pick(plan, MyOrderChooseActivity.class, R.id.secret_order_list, title, R.id.add_save);
		tap(plan, R.id.add_plan_date_layout);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sure).performClick();
		type(plan, R.id.add_plan_monery_layout, money);
		// The leader is set after the order is picked, because picking an order replaces the
		// leader, as paymentPlanLeaderIsTheOwnerOfTheOrderPicked checks.
		person(plan, R.id.add_plan_leading_layout, user.getUserName());
		// The save is only tapped here; callers wait either for the screen to finish or for a
		// refusal toast.
		tap(plan, R.id.order_huikuan_save_btn);
		return plan;
	}

	@Test
	public void paymentPlansAreSavedUpToTheOrderSum() throws Exception {
		String id = orderAwaitingZhangWei("分期回款订单");
		// The approval helper left the approver logged in, so the creator logs in again before
		// adding plans to the 880 order.
		CustomerTestSupport.login("13800000002");
		final AddHuikuanMPlanActivity first = planFor("分期回款订单", "500");
		CustomerTestSupport.waitFor("the first plan", first::isFinishing);
		String plans = new JSONObject(ApiRequests.queryOrderRecordPage(user.getUserId(), id, 1)).getString("records");
		assertTrue(plans, plans.contains("\"money\":\"500\""));

		// A second plan of 400 on top of the stored 500 makes 900, which is over the 880 sum. The
		// save is refused, the screen stays open and totalCount remains 1.
		final AddHuikuanMPlanActivity second = planFor("分期回款订单", "400");
		CustomerTestSupport.waitFor("the refusal", () -> "回款计划总额不能超过订单金额".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!second.isFinishing());
		assertEquals("1", new JSONObject(ApiRequests.queryOrderRecordPage(user.getUserId(), id, 1)).getString("totalCount"));
	}

	@Test
	public void paymentPlanLeaderIsTheOwnerOfTheOrderPicked() throws Exception {
		orderAwaitingZhangWei("换负责人订单");
		CustomerTestSupport.login("13800000002");
		final AddHuikuanMPlanActivity plan = CustomerTestSupport.start(AddHuikuanMPlanActivity.class);
		tap(plan, R.id.order_client_name_tv);
		CustomerTestSupport.pick(plan, ClientUserSelectActivity.class, R.id.select_client_lv, "华北商贸有限公司", R.id.select_client_title_save);
		// The leader is set to another person before the order is picked. Picking the order must
		// then replace that leader with the order's owner, the creator.
		person(plan, R.id.add_plan_leading_layout, "张伟");
		tap(plan, R.id.order_client_title_tv);
		CustomerTestSupport.pick(plan, MyOrderChooseActivity.class, R.id.secret_order_list, "换负责人订单", R.id.add_save);
		assertEquals(user.getUserName(), ((android.widget.TextView) plan.findViewById(R.id.add_plan_leading_tv)).getText().toString());
	}

	/** The back key, as the system delivers it: down, then up. */
	private static void pressBack(Activity screen) {
		// Sends key down then key up, in the order the system uses.
		screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		// Idling lets any dialog posted by the key handling show before the caller checks it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void backKeyOnAFilledFormAsksBeforeLeaving() throws Exception {
		Custom c = new Custom();
		c.setCustId("1");
		c.setCustName("华北商贸有限公司");
		// A form with a single field typed must not close on back but show a dialog instead. The
		// same rule is then checked for the agreement form, each time on the latest dialog.
		final AddOrderActivity order = CustomerTestSupport.start(AddOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddOrderActivity.class).putExtra("bean", c).putExtra("flag", "1"));
		type(order, R.id.order_contact_phone_tv, "13900000011");
		pressBack(order);
		assertTrue(!order.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		final AddAgreementActivity agreement = CustomerTestSupport.start(AddAgreementActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddAgreementActivity.class).putExtra("flag", "2").putExtra("bean", c));
		type(agreement, R.id.add_agreement_layout_title, "未保存的合同");
		pressBack(agreement);
		assertTrue(!agreement.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	private static void pickToday(Activity screen, int row) throws Exception {
		// tap opens the date popup, and sure confirms the date it opens on, which the method's
		// name calls today.
		tap(screen, row);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sure).performClick();
	}

	@Test
	public void agreementIsSavedAndListedAsInApproval() throws Exception {
		Custom c = new Custom();
		c.setCustId("3");
		c.setCustName("远航物流公司");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AddAgreementActivity.class).putExtra("flag", "2").putExtra("bean", c);
		final AddAgreementActivity add = CustomerTestSupport.start(AddAgreementActivity.class, i);
		type(add, R.id.add_agreement_layout_title, "年度运输合同");
		tap(add, R.id.order_release_save_btn);
		// A save with only a title is refused for the missing contract number, so the remaining
		// fields are filled after this check.
		assertEquals("合同编号不能为空!", ShadowToast.getTextOfLatestToast());
		type(add, R.id.add_agreement_layout_num, "HT-2026-01");
		pickToday(add, R.id.add_agreement_layout_sign_time);
		pickToday(add, R.id.add_agreement_layout_start_time);
		pickToday(add, R.id.add_agreement_layout_end_time);
		type(add, R.id.add_agreement_layout_agr_money, "36000");
		person(add, R.id.add_agreement_layout_audo_man, "张伟");
		tap(add, R.id.order_release_save_btn);
		CustomerTestSupport.waitFor("the agreement to be saved", add::isFinishing);

		// The newest contract is element 0. Its customer name is the one from the bean passed in,
		// showing the form saved that customer.
		JSONArray mine = new JSONArray(new JSONObject(ApiRequests.queryStatePageAn(user.getUserId(), "1", "1")).getString("contractlist"));
		JSONObject saved = mine.getJSONObject(0);
		assertEquals("年度运输合同", saved.getString("orderTitle"));
		assertEquals("远航物流公司", saved.getString("custName"));
		assertEquals("36000", saved.getString("sum"));
	}

	@Test
	public void approvalInboxOpensTheWaitingOrder() throws Exception {
		// The helper leaves the approver logged in, and that is the account whose inbox is opened.
		orderAwaitingZhangWei("收件箱待审订单");
		final com.zenmeza.cn.activity.home.MyAuditActivity inbox = CustomerTestSupport.start(
				com.zenmeza.cn.activity.home.MyAuditActivity.class);
		final ListView rows = ((com.zenmeza.cn.pulltorefresh.PullToRefreshListView) inbox.findViewById(R.id.base_listview))
				.getRefreshableView();
		CustomerTestSupport.waitFor("the waiting order", () -> CustomerTestSupport.rows(rows) > 0
				&& CustomerTestSupport.texts(rows).contains("收件箱待审订单"));
		int at = rows.getHeaderViewsCount();
		// Scans the children for the one showing the title, starting at the first data row after
		// the headers. The wait above proves the title is among the rows.
		while (!CustomerTestSupport.texts(rows.getChildAt(at)).contains("收件箱待审订单")) {
			at++;
		}
		rows.performItemClick(rows.getChildAt(at), at, at);
		final com.zenmeza.cn.activity.order.OrderNoApproveActivity waiting = CustomerTestSupport.next(inbox,
				com.zenmeza.cn.activity.order.OrderNoApproveActivity.class);
		CustomerTestSupport.waitFor("the order", () -> com.zenmeza.cn.business.BusinessListJobsTest.shown(waiting)
				.contains("收件箱待审订单"));
		// The waiting order's approve button must lead on to the approval screen.
		tap(waiting, R.id.btn_go_approve);
		CustomerTestSupport.next(waiting, OrderExaminationActivity.class);
	}

	@Test
	public void anApprovalOpenedFromTheInboxIsNoLongerUnread() throws Exception {
		orderAwaitingZhangWei("已读待审订单");
		final String approver = CustomerTestSupport.login("13800000001").getUserId();
		// Reads the unread count before the inbox opens. Opening the row must lower it by exactly
		// one, which the final wait polls for.
		final int unread = new JSONObject(ApiRequests.queryMyAuditCount(approver)).getInt("orderCount");
		final com.zenmeza.cn.activity.home.MyAuditActivity inbox = CustomerTestSupport.start(
				com.zenmeza.cn.activity.home.MyAuditActivity.class);
		final ListView rows = ((com.zenmeza.cn.pulltorefresh.PullToRefreshListView) inbox.findViewById(R.id.base_listview))
				.getRefreshableView();
		CustomerTestSupport.waitFor("the waiting order", () -> CustomerTestSupport.rows(rows) > 0
				&& CustomerTestSupport.texts(rows).contains("已读待审订单"));
		int at = rows.getHeaderViewsCount();
		while (!CustomerTestSupport.texts(rows.getChildAt(at)).contains("已读待审订单")) {
			at++;
		}
		rows.performItemClick(rows.getChildAt(at), at, at);
		CustomerTestSupport.waitFor("the read mark", () -> new JSONObject(ApiRequests.queryMyAuditCount(approver))
				.getInt("orderCount") == unread - 1);
	}

	@Test
	public void agreementApprovalIsHandedOnToTheChosenColleague() throws Exception {
		ApiRequests.saveContract(user.getUserId(), new JSONObject().put("orderTitle", "移交审批合同").put("custId", "3")
				.put("orderNo", "HT-YJ-1").put("sum", "3000").put("auditUserId", "1").put("userId", user.getUserId()).toString());
		String id = new JSONArray(new JSONObject(ApiRequests.queryStatePageAn(user.getUserId(), "1", "1"))
				.getString("contractlist")).getJSONObject(0).getString("orderId");
		CustomerTestSupport.login("13800000001");
		final OrderExaminationActivity screen = CustomerTestSupport.start(OrderExaminationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderExaminationActivity.class).putExtra("orderId", id)
						.putExtra("type", "2"));
		// linearLayout2 selects handing on; a save before any colleague is chosen is refused with
		// a toast.
		tap(screen, R.id.linearLayout2);
		((EditText) screen.findViewById(R.id.et_input)).setText("请刘洋复核");
		tap(screen, R.id.add_save);
		assertEquals("请选择移交人", ShadowToast.getTextOfLatestToast());
		tap(screen, R.id.select_user);
		// The colleague is picked from the work-report recipient picker and confirmed with that
		// picker's save button.
		CustomerTestSupport.pick(screen, com.zenmeza.cn.activity.workreport.SelecteWRSendActivity.class, R.id.listview, "刘洋", R.id.save);
		tap(screen, R.id.add_save);
		CustomerTestSupport.waitFor("the hand-on", screen::isFinishing);
		// After the hand-on, the stored auditUser must be the chosen colleague's id and the
		// agreement must still be in approval.
		assertEquals("4", order(id).getString("auditUser"));
		assertEquals("审批中", order(id).getString("auditStateDisplay"));
	}
}
