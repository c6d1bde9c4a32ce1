/*
 * Covers payment plans and payment records under Robolectric. Fixtures are created directly
 * through ApiRequests by record and plan, and the tests then open a screen and wait for the rows
 * the server returns. Screens are reached either by starting an activity directly or by clicking
 * through from CRMActivity or FinancialManagementActivity and following the started intent with
 * CustomerTestSupport.next. Several tests end by reading the server again through ApiRequests to
 * confirm that an edit, delete or new record was stored. The finance-record tests use
 * financeRecords, shownAfterAPullDown and financeKeepsThisMonthAfter to check the month filter and
 * pull-down refresh after the screen was opened offline or a time choice was abandoned.
 */
package com.zenmeza.cn.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.TodayOrderHuikuanActivity;
import com.zenmeza.cn.activity.financial.FinancePlanActivity;
import com.zenmeza.cn.activity.financial.FinancePlanRecordActivity;
import com.zenmeza.cn.activity.financial.FinanceRecordActivity;
import com.zenmeza.cn.activity.financial.FinancialManagementActivity;
import com.zenmeza.cn.activity.order.AddHuikuanPlanActivity;
import com.zenmeza.cn.activity.order.EditHuikuanPlanActivity;
import com.zenmeza.cn.activity.order.HuikuanManagerActivity;
import com.zenmeza.cn.activity.order.HuikuanPlanDetailActivity;
import com.zenmeza.cn.activity.order.NewOrderDetailActivity;
import com.zenmeza.cn.activity.order.OrderDetailHuikuanPlanActivity;
import com.zenmeza.cn.business.BusinessListJobsTest;
import com.zenmeza.cn.business.BusinessTestSupport;
import com.zenmeza.cn.customer.CustomerTestSupport;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.main.CRMActivity;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Payment plans and records (回款): record tab, month banner, plans on an order, plan edit/delete, finance plans. */
@RunWith(RobolectricTestRunner.class)
public class HuikuanJobsTest {

	/**
	 * Computed once when the class loads, in the default time zone, in the yyyy-MM-dd form the
	 * saved records carry.
	 */
	private static final String TODAY = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());

	/** A payment record on the order, as AddHuikuanRecordActivity sends it. */
	static void record(User user, String orderId, String money) throws Exception {
		// The response is not read. A refused save therefore only shows up later, as a row that
		// never appears.
		ApiRequests.saveProceedsRecord(user.getUserId(), new JSONObject().put("orderId", orderId).put("recordDate", TODAY)
				.put("batchNo", "1").put("recordMoney", money).put("billState", "1").put("payMethod", "1")
				.put("recordType", "1").put("dutyId", user.getUserId()).put("memo", "").toString());
	}

	/**
	 * Saves a plan dated today, then reads page 1 of queryOrderRecordPage and returns the first
	 * planId. On a freshly created order that is the plan just saved. custId is always sent as 1.
	 */
	static String plan(User user, String orderId, String money) throws Exception {
		ApiRequests.saveProceedsPlan(user.getUserId(), new JSONObject().put("orderId", orderId).put("custId", "1")
				.put("proceedsDate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())).put("batchNo", "1").put("money", money).put("dutyUser", user.getUserId())
				.put("memo", "").toString());
		JSONArray plans = new JSONArray(new JSONObject(ApiRequests.queryOrderRecordPage(user.getUserId(), orderId, 1))
				.getString("records"));
		// An empty records array makes getJSONObject(0) throw, so a failed save fails the test
		// here.
		return plans.getJSONObject(0).getString("planId");
	}

	@Test
	public void recordTabListsAPaymentRecord() throws Exception {
		User user = CustomerTestSupport.login("13800000001");
		String id = BusinessTestSupport.order(user, "回款记录页订单", null, 1);
		record(user, id, "77");
		CRMActivity crm = CustomerTestSupport.start(CRMActivity.class);
		crm.findViewById(R.id.ll_myhuikuan).performClick();
		final HuikuanManagerActivity huikuan = CustomerTestSupport.next(crm, HuikuanManagerActivity.class);
		// The second radio tab switches the manager from plans to records.
		OrderJobsTest.tap(huikuan, R.id.rb_huikuan2);
		final ListView rows = ((PullToRefreshListView) huikuan.findViewById(R.id.huikuan_record_list)).getRefreshableView();
		CustomerTestSupport.waitFor("the record row", () -> CustomerTestSupport.rows(rows) > 0
				&& CustomerTestSupport.texts(rows).contains("回款记录页订单"));
		// Amounts are shown with a dollar sign and two decimals, so 77 becomes $77.00.
		assertTrue(CustomerTestSupport.texts(rows).contains("$77.00"));
	}

	@Test
	public void monthBannerShowsThisMonthsDealsAndCollections() throws Exception {
		User user = CustomerTestSupport.login("13800000001");
		String id = BusinessTestSupport.order(user, "本月成交订单", null, 1);
		record(user, id, "66");
		CRMActivity crm = CustomerTestSupport.start(CRMActivity.class);
		// Both events share the down time t, as MotionEvent needs for one gesture. The up comes 50
		// ms later and 5 px to the right of the down.
		long t = SystemClock.uptimeMillis();
		crm.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// After the tap, child 1 of the banner's ViewFlipper is clicked directly to open this
		// month's figures.
		crm.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 105, 50, 0));
		((ViewFlipper) crm.findViewById(R.id.viewFlipper)).getChildAt(1).performClick();
		final TodayOrderHuikuanActivity month = CustomerTestSupport.next(crm, TodayOrderHuikuanActivity.class);
		// The banner passes the period as the string extra time.
		assertEquals("month", month.getIntent().getStringExtra("time"));
		CustomerTestSupport.waitFor("this month's deal", () -> BusinessListJobsTest.shown(month).contains("本月成交订单"));
		// btn2 switches the month screen from deals to collections.
		OrderJobsTest.tap(month, R.id.btn2);
		CustomerTestSupport.waitFor("this month's collection", () -> BusinessListJobsTest.shown(month).contains("$66.00"));
	}

	@Test
	public void planIsAddedFromTheOrderDetail() throws Exception {
		User user = CustomerTestSupport.login("13800000002");
		String id = BusinessTestSupport.order(user, "详情加计划订单", null, 5);
		final NewOrderDetailActivity detail = CustomerTestSupport.start(NewOrderDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewOrderDetailActivity.class).putExtra("orderId", id));
		CustomerTestSupport.waitFor("the order", () -> BusinessListJobsTest.shown(detail).contains("详情加计划订单"));
		OrderJobsTest.tap(detail, R.id.agreement_detail_title_add);
		// The add button opens a popup window, and the plan option is looked up in the latest
		// popup's content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.huikuan_add_plan).performClick();
		final AddHuikuanPlanActivity add = CustomerTestSupport.next(detail, AddHuikuanPlanActivity.class);
		OrderJobsTest.tap(add, R.id.add_plan_date_layout);
		// Confirms the date popup with the date it already shows.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sure).performClick();
		final TextView batch = (TextView) add.findViewById(R.id.add_plan_issue_tv);
		// Waits for the default batch so that it is set before the first save.
		CustomerTestSupport.waitFor("the default batch", () -> batch.getText().length() > 0);
		OrderJobsTest.tap(add, R.id.order_huikuan_save_btn);
		// The first save, with no amount typed, must be refused by a toast that is shown at once.
		assertEquals("金额不能为空", ShadowToast.getTextOfLatestToast());
		OrderJobsTest.type(add, R.id.add_plan_monery_layout, "150");
		OrderJobsTest.tap(add, R.id.order_huikuan_save_btn);
		CustomerTestSupport.waitFor("the plan to be saved", add::isFinishing);

		// Switching to the plan tab starts OrderDetailHuikuanPlanActivity, which must list the new
		// 150 plan.
		OrderJobsTest.tap(detail, R.id.rb_huikuan_plan);
		final OrderDetailHuikuanPlanActivity plans = CustomerTestSupport.next(detail, OrderDetailHuikuanPlanActivity.class);
		CustomerTestSupport.waitFor("the order's plan", () -> BusinessListJobsTest.shown(plans).contains("$150.00"));
	}

	@Test
	public void planIsEditedThenDeleted() throws Exception {
		User user = CustomerTestSupport.login("13800000002");
		String orderId = BusinessTestSupport.order(user, "改计划订单", null, 5);
		String planId = plan(user, orderId, "100");
		final HuikuanPlanDetailActivity detail = CustomerTestSupport.start(HuikuanPlanDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HuikuanPlanDetailActivity.class).putExtra("planId", planId));
		CustomerTestSupport.waitFor("the plan", () -> BusinessListJobsTest.shown(detail).contains("改计划订单"));
		// The customer row is expected to be visible on a plan that belongs to an order.
		assertTrue(detail.findViewById(R.id.huikuan_plan_kehu).isShown());
		OrderJobsTest.tap(detail, R.id.title_edit);
		final EditHuikuanPlanActivity edit = CustomerTestSupport.next(detail, EditHuikuanPlanActivity.class);
		OrderJobsTest.type(edit, R.id.add_plan_monery_layout, "120");
		OrderJobsTest.tap(edit, R.id.order_huikuan_save_btn);
		CustomerTestSupport.waitFor("the edit to be saved", edit::isFinishing);
		// Reads the plan back from the server, so the test checks the stored amount, not only what
		// the screen shows.
		assertEquals("120", new JSONObject(ApiRequests.queryPlanDetail(user.getUserId(), planId)).getString("money"));

		// Delete asks for confirmation in a dialog, and confirming it deletes the plan and
		// finishes the detail screen.
		OrderJobsTest.tap(detail, R.id.title_del);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_msg_btn).performClick();
		CustomerTestSupport.waitFor("the delete", detail::isFinishing);
		// With its only plan gone, the order's total count must be 0.
		assertEquals("0", new JSONObject(ApiRequests.queryOrderRecordPage(user.getUserId(), orderId, 1)).getString("totalCount"));
	}

	@Test
	public void financeListsPaymentPlans() throws Exception {
		User user = CustomerTestSupport.login("13800000001");
		String orderId = BusinessTestSupport.order(user, "财务计划订单", null, 3);
		plan(user, orderId, "99");
		CRMActivity crm = CustomerTestSupport.start(CRMActivity.class);
		crm.findViewById(R.id.ll_finance).performClick();
		FinancialManagementActivity menu = CustomerTestSupport.next(crm, FinancialManagementActivity.class);
		OrderJobsTest.tap(menu, R.id.huikuan_plan_layout);
		final FinancePlanActivity plans = CustomerTestSupport.next(menu, FinancePlanActivity.class);
		final ListView rows = ((PullToRefreshListView) plans.findViewById(R.id.listview)).getRefreshableView();
		CustomerTestSupport.waitFor("the plan row", () -> CustomerTestSupport.rows(rows) > 0
				&& CustomerTestSupport.texts(rows).contains("财务计划订单"));
		assertTrue(CustomerTestSupport.texts(rows).contains("$99.00"));

		// menu is still the running FinancialManagementActivity, so a second entry can be opened
		// from it after the plan list.
		OrderJobsTest.tap(menu, R.id.huikuan_record_plan_compare_layout);
		final FinancePlanRecordActivity compare = CustomerTestSupport.next(menu, FinancePlanRecordActivity.class);
		// The comparison is a web page, and only its loaded URL, which carries the user id as a
		// query parameter, is checked.
		CustomerTestSupport.waitFor("the plan/record comparison page", () -> shadowOf((WebView) compare.findViewById(R.id.webview))
				.getLastLoadedUrl() != null);
		assertTrue(shadowOf((WebView) compare.findViewById(R.id.webview)).getLastLoadedUrl()
				.contains("planAndRecordCompare.do?userId=" + user.getUserId()));
	}

	@Test
	public void financeComparesEachPlanWithWhatWasCollected() throws Exception {
		User user = CustomerTestSupport.login("13800000001");
		String orderId = BusinessTestSupport.order(user, "计划对比订单", null, 3);
		plan(user, orderId, "200");
		record(user, orderId, "150");
		FinancialManagementActivity menu = CustomerTestSupport.start(FinancialManagementActivity.class);
		OrderJobsTest.tap(menu, R.id.huikuan_record_plan_compare_layout);
		FinancePlanRecordActivity compare = CustomerTestSupport.next(menu, FinancePlanRecordActivity.class);
		final android.webkit.WebView web = (android.webkit.WebView) compare.findViewById(R.id.webview);
		CustomerTestSupport.waitFor("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
		String html;
		// Fetches the loaded URL with java.net.URL. The \A delimiter makes Scanner return the
		// whole stream as a single token.
		try (java.io.InputStream in = new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream();
				java.util.Scanner s = new java.util.Scanner(in, "UTF-8")) {
			html = s.useDelimiter("\\A").next();
		}
		// Cuts the HTML from the order name up to that row's closing tag.
		String row = html.substring(html.indexOf("计划对比订单"));
		// The row must end with the planned 200 followed by the collected 150.0, the second
		// printed with a decimal point and the first without. The whole html is the failure
		// message.
		assertTrue(html, row.substring(0, row.indexOf("</tr>")).endsWith("<td>200</td><td>150.0</td>"));
	}

	@Test
	public void financeListsRecordsOfThePersonPicked() throws Exception {
		User user = CustomerTestSupport.login("13800000001");
		record(user, BusinessTestSupport.order(user, "财务记录订单", null, 1), "77");
		FinancialManagementActivity menu = CustomerTestSupport.start(FinancialManagementActivity.class);
		OrderJobsTest.tap(menu, R.id.huikuan_record_layout);
		final FinanceRecordActivity records = CustomerTestSupport.next(menu, FinanceRecordActivity.class);
		final ListView rows = ((PullToRefreshListView) records.findViewById(R.id.listview)).getRefreshableView();
		CustomerTestSupport.waitFor("this month's record", () -> CustomerTestSupport.rows(rows) > 0
				&& CustomerTestSupport.texts(rows).contains("财务记录订单"));
		OrderJobsTest.tap(records, R.id.layout_select_user);
		// The person filter is a popup, and it must be showing before its list is read.
		CustomerTestSupport.waitFor("the person filter", () -> shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow() != null && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		ListView people = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_list);
		// The count from rows is not used. The call simply comes before the child views are read
		// with getChildAt.
		CustomerTestSupport.rows(people);
		int at = 0;
		// Walks the popup rows until one contains the wanted person's name, then clicks at that
		// index, passing it as both position and id.
		while (!CustomerTestSupport.texts(people.getChildAt(at)).contains("李娜")) {
			at++;
		}
		people.performItemClick(people.getChildAt(at), at, at);
		// The record belongs to the logged-in user, so after another person is picked it must drop
		// out of the list. rows is called again on every poll.
		CustomerTestSupport.waitFor("the record to drop out", () -> {
			CustomerTestSupport.rows(rows);
			return !CustomerTestSupport.texts(rows).contains("财务记录订单");
		});
		// The filter label must now show the picked person's name.
		assertEquals("李娜", ((TextView) records.findViewById(R.id.select_user_tv)).getText().toString());
	}

	/** Opens finance › 回款记录 and waits for the record of the order named, collected this month. */
	private static FinanceRecordActivity financeRecords(String order) throws Exception {
		FinancialManagementActivity menu = CustomerTestSupport.start(FinancialManagementActivity.class);
		OrderJobsTest.tap(menu, R.id.huikuan_record_layout);
		FinanceRecordActivity records = CustomerTestSupport.next(menu, FinanceRecordActivity.class);
		shownAfterAPullDown(records, order);
		return records;
	}

	private static void shownAfterAPullDown(FinanceRecordActivity records, final String order) throws Exception {
		final PullToRefreshListView list = (PullToRefreshListView) records.findViewById(R.id.listview);
		// Starts a pull-down refresh programmatically with a delay of 0.
		list.doPullRefreshing(true, 0);
		CustomerTestSupport.waitFor(order, () -> CustomerTestSupport.rows(list.getRefreshableView()) > 0
				&& CustomerTestSupport.texts(list.getRefreshableView()).contains(order));
	}

	@Test
	public void financeRecordsOpenedOfflineShowOnceTheMonthIsPickedOnline() throws Exception {
		User user = CustomerTestSupport.login("13800000001");
		record(user, BusinessTestSupport.order(user, "离线财务订单", null, 1), "45");
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// The current network is saved so the finally block can restore it.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// Clears both the active network and the mobile entry so the app sees no connection at
		// all.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
		final FinanceRecordActivity records;
		try {
			FinancialManagementActivity menu = CustomerTestSupport.start(FinancialManagementActivity.class);
			OrderJobsTest.tap(menu, R.id.huikuan_record_layout);
			records = CustomerTestSupport.next(menu, FinanceRecordActivity.class);
			// The screen's first load while offline must end in the network-error toast.
			CustomerTestSupport.waitFor("the offline pull", () -> "网络连接异常,请检查您的网络连接".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			shadowOf(cm).setActiveNetworkInfo(online);
			shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, online);
		}
		// online again, 本月 is picked once more from the time list
		OrderJobsTest.tap(records, R.id.layout_select_time);
		ListView times = (ListView) popup().getContentView().findViewById(R.id.pop_list);
		CustomerTestSupport.rows(times);
		// Row 3 of the time list is the entry the comment above calls 本月, so the test depends on
		// the list's order.
		times.performItemClick(times.getChildAt(3), 3, 3);
		final ListView rows = ((PullToRefreshListView) records.findViewById(R.id.listview)).getRefreshableView();
		CustomerTestSupport.waitFor("this month's record", () -> CustomerTestSupport.rows(rows) > 0
				&& CustomerTestSupport.texts(rows).contains("离线财务订单"));
		assertTrue(rows.isShown());
	}

	@Test
	public void financeTimeListClosedWithoutAChoiceKeepsThisMonth() throws Exception {
		// Closes the time popup without picking anything.
		financeKeepsThisMonthAfter("时间未选订单", "时间未选后订单", () -> popup().dismiss());
	}

	@Test
	public void financeHistoryPickerCancelledKeepsThisMonth() throws Exception {
		financeKeepsThisMonthAfter("历史取消订单", "历史取消后订单", () -> {
			ListView times = (ListView) popup().getContentView().findViewById(R.id.pop_list);
			CustomerTestSupport.rows(times);
			// Row 5 is clicked, and then cancel is pressed in the latest popup, which by that
			// point is the picker row 5 opened.
			times.performItemClick(times.getChildAt(5), 5, 5);
			popup().getContentView().findViewById(R.id.cancel).performClick();
		});
	}

	/**
	 * Opens the finance records on a payment of this month, opens the time list and closes it as given; a payment
	 * made after that is shown on the next pull-down, under 本月.
	 */
	private static void financeKeepsThisMonthAfter(String order, String later, Runnable closing) throws Exception {
		User user = CustomerTestSupport.login("13800000001");
		// The first payment lets financeRecords confirm that this month's list has loaded.
		record(user, BusinessTestSupport.order(user, order, null, 1), "31");
		FinanceRecordActivity records = financeRecords(order);
		OrderJobsTest.tap(records, R.id.layout_select_time);
		closing.run();
		// This payment is made after the list loaded, so only a refresh under the kept month
		// filter can show it.
		record(user, BusinessTestSupport.order(user, later, null, 1), "32");
		shownAfterAPullDown(records, later);
		// The period label must still read 本月 after the time list was closed as given.
		assertEquals("本月", ((TextView) records.findViewById(R.id.select_time_tv)).getText().toString());
	}

	private static android.widget.PopupWindow popup() {
		// Returns the latest popup window the application has shown, which is whichever popup the
		// previous step opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void managerOpensASubordinatesPayments() throws Exception {
		// The subordinate's account creates the plan, and the manager then logs in to view it.
		User lina = CustomerTestSupport.login("13800000002");
		plan(lina, BusinessTestSupport.order(lina, "下属回款订单", null, 2), "50");
		CustomerTestSupport.login("13800000001");
		HuikuanManagerActivity mine = CustomerTestSupport.start(HuikuanManagerActivity.class);
		// The title opens a popup whose other-sales entry starts a second HuikuanManagerActivity
		// listing subordinates.
		mine.findViewById(R.id.title).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ll_othersales_title).performClick();
		final HuikuanManagerActivity team = CustomerTestSupport.next(mine, HuikuanManagerActivity.class);
		final ListView users = (ListView) team.findViewById(R.id.lv_sales_xiashu);
		CustomerTestSupport.waitFor("the subordinates", () -> CustomerTestSupport.rows(users) > 0
				&& CustomerTestSupport.texts(users).contains("李娜"));
		// Finds the index of the subordinate's row the same way as the finance person filter.
		int at = 0;
		while (!CustomerTestSupport.texts(users.getChildAt(at)).contains("李娜")) {
			at++;
		}
		users.performItemClick(users.getChildAt(at), at, at);
		com.zenmeza.cn.activity.order.HuikuanDownManagerActivity hers = CustomerTestSupport.next(team,
				com.zenmeza.cn.activity.order.HuikuanDownManagerActivity.class);
		// The picked user reaches the next screen as the Serializable extra user.
		assertEquals("李娜", ((User) hers.getIntent().getSerializableExtra("user")).getUserName());
		final ListView plans = ((PullToRefreshListView) hers.findViewById(R.id.huikuan_plan_list)).getRefreshableView();
		CustomerTestSupport.waitFor("her payment plans", () -> CustomerTestSupport.rows(plans) > 0
				&& CustomerTestSupport.texts(plans).contains("下属回款订单"));
	}

	@Test
	public void recordIsEditedThenDeleted() throws Exception {
		User user = CustomerTestSupport.login("13800000001");
		String orderId = BusinessTestSupport.order(user, "改记录订单", null, 2);
		record(user, orderId, "40");
		// Reads the saved record back through queryOrderDeliveries and turns it into a
		// ProceedsRecord with Gson, because the detail screen takes it as the bean extra.
		com.zenmeza.cn.entity.ProceedsRecord saved = new com.google.gson.Gson().fromJson(new JSONArray(new JSONObject(
				ApiRequests.queryOrderDeliveries(user.getUserId(), orderId, 1)).getString("records")).getJSONObject(0).toString(),
				com.zenmeza.cn.entity.ProceedsRecord.class);
		final com.zenmeza.cn.activity.order.HuikuanRecordDetailActivity detail = CustomerTestSupport.start(
				com.zenmeza.cn.activity.order.HuikuanRecordDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), com.zenmeza.cn.activity.order.HuikuanRecordDetailActivity.class)
						.putExtra("bean", saved));
		CustomerTestSupport.waitFor("the record", () -> BusinessListJobsTest.shown(detail).contains("改记录订单"));
		OrderJobsTest.tap(detail, R.id.title_edit);
		final com.zenmeza.cn.activity.order.EditHuikuanRecordActivity edit = CustomerTestSupport.next(detail,
				com.zenmeza.cn.activity.order.EditHuikuanRecordActivity.class);
		OrderJobsTest.type(edit, R.id.add_record_monery_layout, "500");
		OrderJobsTest.tap(edit, R.id.add_huikuan_record_save_btn);
		// An amount above the order total is refused with a toast, and the test waits for it.
		CustomerTestSupport.waitFor("the refusal", () -> "回款总额不能超过订单金额".equals(ShadowToast.getTextOfLatestToast()));
		OrderJobsTest.type(edit, R.id.add_record_monery_layout, "45");
		OrderJobsTest.tap(edit, R.id.add_huikuan_record_save_btn);
		// The smaller amount is accepted, and the edit screen closes once it is saved.
		CustomerTestSupport.waitFor("the edit to be saved", edit::isFinishing);
		// Reads the record back from the server to confirm the stored amount changed to 45.
		assertEquals("45", new JSONArray(new JSONObject(ApiRequests.queryOrderDeliveries(user.getUserId(), orderId, 1))
				.getString("records")).getJSONObject(0).getString("recordMoney"));

		OrderJobsTest.tap(detail, R.id.title_del);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_msg_btn).performClick();
		CustomerTestSupport.waitFor("the delete", detail::isFinishing);
		// With the record deleted, the order's record count must be 0.
		assertEquals("0", new JSONObject(ApiRequests.queryOrderDeliveries(user.getUserId(), orderId, 1)).getString("totalCount"));
	}

	@Test
	public void standaloneRecordIsSavedOnTheOrderPickedForTheCustomer() throws Exception {
		User user = CustomerTestSupport.login("13800000002");
		String orderId = BusinessTestSupport.order(user, "单独回款记录订单", null, 2);
		// as finance › 回款记录's add opens it (flag 1: the finance customer list)
		final com.zenmeza.cn.activity.order.AddHuikuanMRecordActivity add = CustomerTestSupport.start(
				com.zenmeza.cn.activity.order.AddHuikuanMRecordActivity.class, new Intent(RuntimeEnvironment.getApplication(),
						com.zenmeza.cn.activity.order.AddHuikuanMRecordActivity.class).putExtra("flag", "1"));
		final TextView pay = (TextView) add.findViewById(R.id.add_record_pay_tv);
		// Waits for the default payment method so the screen has finished loading before any
		// picks.
		CustomerTestSupport.waitFor("the defaults", () -> pay.getText().length() > 0);
		OrderJobsTest.tap(add, R.id.order_client_name_tv);
		// Picks the customer first and then one of its orders from MyOrderChooseActivity, each
		// confirmed with that picker's save button.
		CustomerTestSupport.pick(add, com.zenmeza.cn.activity.common.CaiwuCustListActivity.class, R.id.listview, "华北商贸有限公司",
				R.id.select_client_title_save);
		OrderJobsTest.tap(add, R.id.order_client_title_tv);
		CustomerTestSupport.pick(add, com.zenmeza.cn.activity.order.MyOrderChooseActivity.class, R.id.secret_order_list,
				"单独回款记录订单", R.id.add_save);
		OrderJobsTest.tap(add, R.id.add_record_date_layout);
		// Confirms the date popup with the date it already shows.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sure).performClick();
		OrderJobsTest.tap(add, R.id.add_huikuan_record_save_btn);
		// The first save, with no amount typed, must be refused by a toast that is shown at once.
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		OrderJobsTest.type(add, R.id.add_record_monery_layout, "100");
		// The responsible person is picked by the logged-in user's name.
		OrderJobsTest.person(add, R.id.add_record_leading_layout, user.getUserName());
		OrderJobsTest.tap(add, R.id.add_huikuan_record_save_btn);
		CustomerTestSupport.waitFor("the record to be saved", add::isFinishing);
		// The record must be stored on the order that was picked, with the amount 100.
		assertEquals("100", new JSONArray(new JSONObject(ApiRequests.queryOrderDeliveries(user.getUserId(), orderId, 1))
				.getString("records")).getJSONObject(0).getString("recordMoney"));
	}

	@Test
	public void standaloneRecordLeaderIsTheOwnerOfTheOrderPicked() throws Exception {
		User user = CustomerTestSupport.login("13800000002");
		BusinessTestSupport.order(user, "换负责人回款订单", null, 2);
		final com.zenmeza.cn.activity.order.AddHuikuanMRecordActivity add = CustomerTestSupport.start(
				com.zenmeza.cn.activity.order.AddHuikuanMRecordActivity.class, new Intent(RuntimeEnvironment.getApplication(),
						com.zenmeza.cn.activity.order.AddHuikuanMRecordActivity.class).putExtra("flag", "1"));
		OrderJobsTest.tap(add, R.id.order_client_name_tv);
		CustomerTestSupport.pick(add, com.zenmeza.cn.activity.common.CaiwuCustListActivity.class, R.id.listview, "华北商贸有限公司",
				R.id.select_client_title_save);
		// A different leader is picked before the order is chosen.
		OrderJobsTest.person(add, R.id.add_record_leading_layout, "张伟");
		OrderJobsTest.tap(add, R.id.order_client_title_tv);
		CustomerTestSupport.pick(add, com.zenmeza.cn.activity.order.MyOrderChooseActivity.class, R.id.secret_order_list,
				"换负责人回款订单", R.id.add_save);
		// Picking the order then replaces the leader with the order's owner, the logged-in user.
		assertEquals(user.getUserName(), ((TextView) add.findViewById(R.id.add_record_leading_tv)).getText().toString());
	}
}
