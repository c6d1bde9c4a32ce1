/*
 * Drives the CRM screen's order-related entries end to end under Robolectric. Each test logs a
 * user in, stores orders, contracts or payment plans through ApiRequests, opens CRMActivity,
 * clicks an entry, and checks the text of the activity it starts. order saves a one-product order
 * for a user. tapBanner sends a down/up pair and then clicks a flipper page. The tests share no
 * fields, and each uses its own order title, so each text check matches only its own data.
 * CustomerTestSupport supplies login, activity hand-off, waiting, row counts and text gathering,
 * and BusinessListJobsTest.shown supplies a screen's text.
 */
package com.zenmeza.cn.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.TodayOrderHuikuanActivity;
import com.zenmeza.cn.activity.order.AgreementSingleSelectionActivity;
import com.zenmeza.cn.activity.order.MyOrderReleseMainActivity;
import com.zenmeza.cn.activity.order.NewAgreementDetailActivity;
import com.zenmeza.cn.business.BusinessListJobsTest;
import com.zenmeza.cn.customer.CustomerTestSupport;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.main.CRMActivity;
import com.zenmeza.cn.net.ApiRequests;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The order/agreement lists and the today banner, opened from the CRM tab. */
@RunWith(RobolectricTestRunner.class)
public class OrderListJobsTest {

	/**
	 * Builds the body that saveGoodsJson receives: header fields plus productJsons, an array
	 * holding one product. The user id goes both as the first argument and inside the body as
	 * userId.
	 */
	private static void order(User user, String title) throws Exception {
		// Price and inputPrice are equal, with quantity "1" and discountPercent "1", so the single
		// line is priced unchanged. discountSub is left empty.
		JSONObject product = new JSONObject().put("proId", "101").put("proName", "橙汁礼盒").put("price", "88")
				.put("inputPrice", "88").put("origMeasureNum", "1").put("discountPercent", "1").put("discountSub", "");
		ApiRequests.saveGoodsJson(user.getUserId(), new JSONObject().put("orderTitle", title).put("custId", "1")
				.put("contactPhone", "139").put("deliverDate", "2030-01-01").put("auditUserId", "1")
				.put("userId", user.getUserId()).put("productJsons", new JSONArray().put(product)).toString());
	}

	/** A tap on the banner, as CRMActivity tells a tap from a swipe. */
	private static void tapBanner(CRMActivity crm, int page) {
		// Both events use the same downtime t. The up comes 50 ms later and 5 px to the right at
		// the same y, so the gesture is brief and nearly still.
		long t = SystemClock.uptimeMillis();
		crm.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		crm.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 105, 50, 0));
		((ViewFlipper) crm.findViewById(R.id.viewFlipper)).getChildAt(page).performClick();
	}

	@Test
	public void todaysBannerListsTodaysOrders() throws Exception {
		// Each test logs in before saving data, so the records carry that user's id.
		User user = CustomerTestSupport.login("13800000001");
		order(user, "今日成交订单");
		// CRMActivity starts after the order is saved, so whatever it loads already includes it.
		CRMActivity crm = CustomerTestSupport.start(CRMActivity.class);
		tapBanner(crm, 0);
		// next takes the activity that crm started and yields it as the given class.
		final TodayOrderHuikuanActivity today = CustomerTestSupport.next(crm, TodayOrderHuikuanActivity.class);
		CustomerTestSupport.waitFor("today's order", () -> BusinessListJobsTest.shown(today).contains("今日成交订单"));
		// Opens the search popup, then clicks the date control inside it. getLatestPopupWindow is
		// read again on the next line, so it returns the popup opened by that click.
		OrderJobsTest.tap(today, R.id.iv_search);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.searh_datetime).performClick();
		android.view.View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The raw ints carry no MeasureSpec mode bits, so both are UNSPECIFIED specs with sizes
		// 480 and 400. Drawing into a 480x400 bitmap then runs the wheel views' drawing code, with
		// no assertion on the result.
		wheels.measure(480, 400);
		wheels.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 400, android.graphics.Bitmap.Config.ARGB_8888)));
		// Backing out and tapping page 0 again checks that the screen reopens and still lists the
		// same order.
		today.onBackPressed();
		tapBanner(crm, 0);
		final TodayOrderHuikuanActivity again = CustomerTestSupport.next(crm, TodayOrderHuikuanActivity.class);
		CustomerTestSupport.waitFor("today's order again", () -> BusinessListJobsTest.shown(again).contains("今日成交订单"));
	}

	@Test
	public void agreementIsListedAndOpensItsDetail() throws Exception {
		// This is a different user from the first test, so its contract list holds only what this
		// test saves.
		User user = CustomerTestSupport.login("13800000002");
		// The title appears later in the list row, and orderNo appears on the detail screen.
		ApiRequests.saveContract(user.getUserId(), new JSONObject().put("orderTitle", "列表合同").put("custId", "3")
				.put("orderNo", "HT-9").put("sum", "5000").put("auditUserId", "1").put("userId", user.getUserId()).toString());
		CRMActivity crm = CustomerTestSupport.start(CRMActivity.class);
		crm.findViewById(R.id.ll_myorder).performClick();
		final MyOrderReleseMainActivity list = CustomerTestSupport.next(crm, MyOrderReleseMainActivity.class);
		// The rows live in the view that the pull-to-refresh wrapper returns, not in the wrapper
		// itself.
		final ListView rows = ((com.zenmeza.cn.pulltorefresh.PullToRefreshListView) list.findViewById(R.id.lv_order_list)).getRefreshableView();
		CustomerTestSupport.waitFor("the agreement row", () -> CustomerTestSupport.rows(rows) > 0 && CustomerTestSupport.texts(rows).contains("列表合同"));
		// Header views come first in a ListView, so the first data row's position equals the
		// header count. With one header, position 1 and child 1 are clicked.
		int at = rows.getHeaderViewsCount();
		rows.performItemClick(rows.getChildAt(at), at, at);
		final NewAgreementDetailActivity detail = CustomerTestSupport.next(list, NewAgreementDetailActivity.class);
		CustomerTestSupport.waitFor("the agreement detail", () -> BusinessListJobsTest.shown(detail).contains("HT-9"));
		// A newly saved contract is expected to show this state text on its detail screen.
		assertTrue(BusinessListJobsTest.shown(detail).contains("执行中"));

		OrderJobsTest.tap(detail, R.id.agreement_status_layout);
		final AgreementSingleSelectionActivity states = CustomerTestSupport.next(detail, AgreementSingleSelectionActivity.class);
		ListView choices = (ListView) states.findViewById(R.id.listview);
		// Called before getChildAt; its result is not used.
		CustomerTestSupport.rows(choices);
		// Picks position 1, the second choice in the list.
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		// The state is read from the server only after the chooser is finishing.
		CustomerTestSupport.waitFor("the new state to be saved", states::isFinishing);
		// contractlist holds a JSON array encoded as a string, so it is parsed a second time;
		// entry 0 is taken.
		JSONObject saved = new JSONArray(new JSONObject(ApiRequests.queryStatePageAn(user.getUserId(), "1", "1"))
				.getString("contractlist")).getJSONObject(0);
		assertEquals("列表合同", saved.getString("orderTitle"));
		// Choosing position 1 is expected to store state code "2".
		assertEquals("2", saved.getString("orderState"));
	}

	@Test
	public void paymentPlansAreListedFromTheCrmRow() throws Exception {
		// This reuses the first test's user, so the orders for this user include any saved under
		// the same login.
		User user = CustomerTestSupport.login("13800000001");
		order(user, "回款计划列表订单");
		// orderlist is likewise a string holding a JSON array.
		JSONArray waiting = new JSONArray(new JSONObject(ApiRequests.queryAllStatePage(user.getUserId(), "1", "1"))
				.getString("orderlist"));
		// orderId stays null if no title matches; if several match, the last one wins.
		String orderId = null;
		for (int k = 0; k < waiting.length(); k++) {
			if ("回款计划列表订单".equals(waiting.getJSONObject(k).getString("orderTitle"))) {
				orderId = waiting.getJSONObject(k).getString("orderId");
			}
		}
		// A plan of 60 against the order; its money value is later expected on screen as "$60.00".
		ApiRequests.saveProceedsPlan(user.getUserId(), new JSONObject().put("orderId", orderId).put("custId", "1")
				.put("proceedsDate", "2030-01-01").put("batchNo", "1").put("money", "60").put("dutyUser", user.getUserId())
				.put("memo", "").toString());
		CRMActivity crm = CustomerTestSupport.start(CRMActivity.class);
		crm.findViewById(R.id.ll_myhuikuan).performClick();
		final com.zenmeza.cn.activity.order.HuikuanManagerActivity plans = CustomerTestSupport.next(crm,
				com.zenmeza.cn.activity.order.HuikuanManagerActivity.class);
		CustomerTestSupport.waitFor("the plan row", () -> BusinessListJobsTest.shown(plans).contains("回款计划列表订单"));
		assertTrue(BusinessListJobsTest.shown(plans).contains("$60.00"));
	}

	@Test
	public void ordersTabListsMyOrderAndSearchFindsIt() throws Exception {
		User user = CustomerTestSupport.login("13800000002");
		order(user, "订单页签的订单");
		CRMActivity crm = CustomerTestSupport.start(CRMActivity.class);
		crm.findViewById(R.id.ll_myorder).performClick();
		final MyOrderReleseMainActivity list = CustomerTestSupport.next(crm, MyOrderReleseMainActivity.class);
		// Tapping the title opens a popup; its my_orders item picks which orders the list shows.
		OrderJobsTest.tap(list, R.id.title);
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.my_orders).performClick();
		// Idling the main looper runs the work posted by the click before the rows are read.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		final ListView rows = ((com.zenmeza.cn.pulltorefresh.PullToRefreshListView) list.findViewById(R.id.lv_order_list)).getRefreshableView();
		CustomerTestSupport.waitFor("the order row", () -> CustomerTestSupport.rows(rows) > 0
				&& CustomerTestSupport.texts(rows).contains("订单页签的订单"));

		// Types a prefix of the order title, so the search has to match part of the title.
		OrderJobsTest.tap(list, R.id.iv_search);
		android.view.View box = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView();
		((android.widget.EditText) box.findViewById(R.id.business_search_input)).setText("订单页签");
		box.findViewById(R.id.business_search).performClick();
		// peekNextStartedActivity leaves the intent in place, so next can still take it
		// afterwards.
		CustomerTestSupport.waitFor("the search result", () -> org.robolectric.Shadows.shadowOf(list).peekNextStartedActivity() != null);
		final com.zenmeza.cn.activity.order.MyOrderSearchRsaultActivity found = CustomerTestSupport.next(list,
				com.zenmeza.cn.activity.order.MyOrderSearchRsaultActivity.class);
		ListView hits = (ListView) found.findViewById(R.id.lv_sales_search);
		// Called before texts; its result is not used.
		CustomerTestSupport.rows(hits);
		assertTrue(CustomerTestSupport.texts(hits).contains("订单页签的订单"));
	}
}
