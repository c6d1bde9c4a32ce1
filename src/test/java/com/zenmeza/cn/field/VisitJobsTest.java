/*
 * Drives the app's visit screens under Robolectric. Each test logs in as a field user or a
 * manager, sets up plans, customers and visit records through ApiRequests and the support helpers,
 * then starts or follows activities, taps their views and checks the texts, toasts, dialogs and
 * started intents that result. Visit tasks follow one order: arrive at the customer, open a task
 * from the visit screen, send it, sign out, then open the past visit to read its count. Tests that
 * change process-wide state (the default uncaught-exception handler, a static API URL or the
 * shadowed network) restore it in a finally block, so later tests see the original state. Private
 * helpers below the tests wrap the repeated walks, from picking a product or competitor to laying
 * out the plan calendar's month grid.
 */
package com.zenmeza.cn.field;

import static com.zenmeza.cn.customer.CustomerTestSupport.cameraReturns;
import static com.zenmeza.cn.customer.CustomerTestSupport.takePhoto;
import static com.zenmeza.cn.customer.CustomerTestSupport.takePhotoWhileRecreated;
import static com.zenmeza.cn.field.FieldTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.custom.CustomVisitActivity;
import com.zenmeza.cn.activity.custom.VisitSummaryActivity;
import com.zenmeza.cn.activity.visit.MyPlanActivity;
import com.zenmeza.cn.activity.visit.MyPlanRecordActivity;
import com.zenmeza.cn.activity.visit.SeeCustomHitoryList;
import com.zenmeza.cn.activity.visit.UserPlanActivity;
import com.zenmeza.cn.activity.visit.VisitCustomHitoryRecordDetail;
import com.zenmeza.cn.activity.visit.VisitPlanManageActivity;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.fragment.VisitPlanFragment2;
import com.zenmeza.cn.net.ApiRequests;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My visit plan lists the day's customers; the visit overview ranks today's visits; a
 * manager opens one user's visits of the day, a past visit and the user's plan; carry out a visit and hand
 * in its summary, which the customer's visit history then shows; report a competitor and sales,
 * count the stock and check the exhibit during a visit, which the past visit then shows; out of range, the
 * sign-in control opens the route map from the phone's position to the customer.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitJobsTest {

	/**
	 * The plan is set for 23:00 today and no visit is recorded for it. The wait needs both the
	 * label with count (1) and the customer's name, so the test relies on this being the user's
	 * only plan still open today.
	 */
	@Test
	public void myPlanListsTodaysCustomerToVisit() throws Exception {
		User li = login("13800000002");
		// The customer is reached by the id string "2". The overview test passes the same id
		// straight to recordVisitArrival in the place where the other tests pass getCustId().
		Custom c = customer(li, "2");
		planVisit(li, c, new java.util.Date());

		final MyPlanActivity my = start(MyPlanActivity.class);
		waitFor("today's plan", () -> texts(my.getWindow().getDecorView()).contains("未拜访(1)")
				&& texts(my.getWindow().getDecorView()).contains(c.getCustName()));
	}

	/**
	 * An arrival is recorded for the field user straight through ApiRequests, with no plan, and
	 * only then does the manager log in and open the overview. The ranking list lives inside a
	 * VisitPlanFragment2, so it is looked up in that fragment's own view.
	 */
	@Test
	public void theOverviewRanksTodaysVisits() throws Exception {
		User li = login("13800000002");
		// After the customer id, the coordinates are given as longitude then latitude, the reverse
		// of newCustomer's order: 116.3160 is the east coordinate and 39.9840 the north one.
		ApiRequests.recordVisitArrival(li.getUserId(), "北京市海淀区中关村大街1号", "2", "116.3160", "39.9840");
		login("13800000001");
		VisitPlanManageActivity overview = start(VisitPlanManageActivity.class);
		ListView list = null;
		// Scans every attached fragment and keeps the list of the last VisitPlanFragment2 found.
		// If none is attached, list stays null and the condition below would dereference null.
		for (Fragment f : overview.getSupportFragmentManager().getFragments()) {
			if (f instanceof VisitPlanFragment2) {
				list = (ListView) f.getView().findViewById(R.id.list);
			}
		}
		// Copied into a final local because list is reassigned in the loop, and a lambda may only
		// capture effectively final variables.
		final ListView today = list;
		waitFor("today's ranking", () -> rows(today) > 0 && texts(today).contains("李娜"));
		// Child 0 is the top visible row, so the user with the recorded arrival must be ranked
		// first, not merely listed. The row's text serves as the failure message.
		assertTrue(texts(today.getChildAt(0)), texts(today.getChildAt(0)).contains("李娜"));

		// The overview's plan button must start MyPlanActivity; next(...) is given the overview as
		// the activity that did the starting.
		overview.findViewById(R.id.btn_visitrecord_plan).performClick();
		next(overview, MyPlanActivity.class);
	}

	/**
	 * Precondition: some child of the list has text containing the string; the loop has no bound
	 * of its own.
	 */
	private static void clickRowWith(ListView list, String text) {
		int row = 0;
		while (!texts(list.getChildAt(row)).contains(text)) {
			row++;
		}
		// Child indexes count from the first visible row, while performItemClick takes an adapter
		// position, so the offset is added. A match at child 1 with first visible position 3
		// clicks position 4. The id argument is passed as 0.
		list.performItemClick(list.getChildAt(row), row + list.getFirstVisiblePosition(), 0);
	}

	/**
	 * Records a visit the way the app would: arrival, one order and departure, all through
	 * ApiRequests as the field user. It then walks as the manager from the overview ranking to
	 * that user's visits of today, into the past visit's detail and its order list, and back to
	 * the user's plan.
	 */
	@Test
	public void aManagerOpensOneUsersVisitsOfTheDayAPastVisitAndThePlan() throws Exception {
		User li = login("13800000002");
		// The customer is placed at latitude 39.1200 and longitude 117.2000, the same point the
		// arrival and departure below report in longitude, latitude order.
		final Custom c = newCustomer(li, "天津友谊超市", "39.1200", "117.2000");
		planVisit(li, c, new java.util.Date());
		// The arrival response is JSON whose data member is itself a JSON string, so it is parsed
		// twice to reach visitrecordId. The departure needs that id to close this same visit.
		String visit = new JSONObject(new JSONObject(ApiRequests.recordVisitArrival(li.getUserId(), "天津市河西区友谊路", c.getCustId(),
				"117.2000", "39.1200")).getString("data")).getString("visitrecordId");
		// The order carries an empty product array; the past visit's order label below must still
		// count it as one.
		ApiRequests.saveGoodsJson(li.getUserId(), new JSONObject().put("orderTitle", "友谊超市拜访订单").put("custId", c.getCustId())
				.put("auditUserId", "1").put("productJsons", new org.json.JSONArray()).toString());
		ApiRequests.recordVisitDeparture(li.getUserId(), c.getCustId(), visit, "天津市河西区友谊路", "117.2000", "39.1200");

		// Logging in again switches the session to the manager account before the overview is
		// started.
		login("13800000001");
		VisitPlanManageActivity overview = start(VisitPlanManageActivity.class);
		ListView list = null;
		for (Fragment f : overview.getSupportFragmentManager().getFragments()) {
			if (f instanceof VisitPlanFragment2) {
				list = (ListView) f.getView().findViewById(R.id.list);
			}
		}
		final ListView ranking = list;
		waitFor("today's ranking", () -> rows(ranking) > 0 && texts(ranking).contains("李娜"));
		clickRowWith(ranking, "李娜");
		// Tapping the user's row opens MyPlanRecordActivity, whose list must show the customer
		// visited today.
		final MyPlanRecordActivity record = next(overview, MyPlanRecordActivity.class);
		final ListView visits = (ListView) record.findViewById(R.id.list);
		waitFor("li's visits of today", () -> rows(visits) > 0 && texts(visits).contains(c.getCustName()));

		clickRowWith(visits, c.getCustName());
		final VisitCustomHitoryRecordDetail past = next(record, VisitCustomHitoryRecordDetail.class);
		final TextView name = (TextView) past.findViewById(R.id.see_history_detail_cust_name);
		// The name field is filled after the detail starts, so it alone is polled. Once it
		// matches, the user, sign-in address, visit type and order count are each read once with
		// plain assertions.
		waitFor("the past visit", () -> c.getCustName().contentEquals(name.getText()));
		assertEquals("李娜", ((TextView) past.findViewById(R.id.see_history_detail_user_name)).getText().toString());
		assertEquals("天津市河西区友谊路", ((TextView) past.findViewById(R.id.see_history_detail_signin_map)).getText().toString());
		assertEquals("计划拜访", ((TextView) past.findViewById(R.id.see_history_detail_type)).getText().toString());
		final TextView ordered = (TextView) past.findViewById(R.id.history_detail_tv4);
		// The count in the label must be 1, the single order saved before departure. Tapping the
		// label opens the visit's order list, which must hold exactly that order.
		assertEquals("合同/订单(1)", ordered.getText().toString());
		ordered.performClick();
		com.zenmeza.cn.activity.order.HitoryOrderVisity orders = next(past, com.zenmeza.cn.activity.order.HitoryOrderVisity.class);
		final ListView orderRows = (ListView) orders.findViewById(R.id.lv_order_list);
		waitFor("the visit's orders", () -> rows(orderRows) == 1 && texts(orderRows).contains("友谊超市拜访订单"));

		// record is still the MyPlanRecordActivity instance that opened the detail, so its plan
		// button can be tapped afterwards. The user's plan must then list the customer planned for
		// today.
		record.findViewById(R.id.btn_my_plan).performClick();
		final UserPlanActivity userPlan = next(record, UserPlanActivity.class);
		waitFor("li's plan of today", () -> texts(userPlan.getWindow().getDecorView()).contains(c.getCustName()));
	}

	/**
	 * Walks a summary from refusal to acceptance. The summary entry refuses with a toast before
	 * sign-out, and an empty save is refused with another toast. Only filled text, confirmed in
	 * the dialog, finishes the writing screen, after which the customer's visit history must show
	 * that text.
	 */
	@Test
	public void carryOutAVisitAndHandInItsSummary() throws Exception {
		User li = login("13800000002");
		Custom c = newCustomer(li, "河西百货商店", "39.1100", "117.2100");
		final CustomVisitActivity visit = arriveAt(c);
		visit.findViewById(R.id.ll_summary).performClick();
		// ShadowToast reports only the most recent toast, so each assertion sees the toast raised
		// by the tap just above it.
		assertEquals("请先签退再录入拜访总结", ShadowToast.getTextOfLatestToast());
		final VisitSummaryActivity write = leaveAndWriteTheSummary(visit);
		write.findViewById(R.id.save).performClick();
		assertEquals("请录入拜访总结内容", ShadowToast.getTextOfLatestToast());
		((TextView) write.findViewById(R.id.et_endContent)).setText("百货商店同意下月加大订货量");
		write.findViewById(R.id.save).performClick();
		// A save with text shows a confirmation dialog; its done button is what sends the summary.
		ShadowDialog.getLatestDialog().findViewById(R.id.normal_dialog_done).performClick();
		// The label is built once, before the wait starts, so it carries the toast shown at that
		// moment, not the one present when the wait gives up.
		waitFor("summary handed in (last toast: " + ShadowToast.getTextOfLatestToast() + ")", write::isFinishing);

		// The customer object is put as extra "bean", which Intent.putExtra accepts only for a
		// Serializable or Parcelable value.
		SeeCustomHitoryList history = start(SeeCustomHitoryList.class,
				new Intent(RuntimeEnvironment.getApplication(), SeeCustomHitoryList.class).putExtra("bean", c));
		// The view found is a PullToRefreshListView; its rows live in the inner list returned by
		// getRefreshableView().
		final ListView list = ((com.zenmeza.cn.pulltorefresh.PullToRefreshListView) history.findViewById(R.id.see_history_list)).getRefreshableView();
		waitFor("the customer's visit history", () -> rows(list) > 0 && texts(list).contains("百货商店同意下月加大订货量"));
	}

	/**
	 * Eleven visits, each with a summary, make one full page plus one row. The first load must
	 * show 10 rows and a scroll to the end adds the eleventh. A pull-down refresh must drop back
	 * to 10 rows, then page forward to 11 again, so paging restarts from the first page after a
	 * refresh.
	 */
	@Test
	public void theVisitHistoryLoadsMoreAndRefreshesFromTheFirstPage() throws Exception {
		User li = login("13800000002");
		Custom c = newCustomer(li, "历史分页测试商店", "39.1190", "117.2190");
		// Each round records an arrival, a departure, then summary number k, so the summaries run
		// from 1 to 11 and each belongs to its own visit record.
		for (int k = 1; k <= 11; k++) {
			String visit = new JSONObject(new JSONObject(ApiRequests.recordVisitArrival(li.getUserId(), "天津市河西区友谊路", c.getCustId(),
					"117.2190", "39.1190")).getString("data")).getString("visitrecordId");
			ApiRequests.recordVisitDeparture(li.getUserId(), c.getCustId(), visit, "天津市河西区友谊路", "117.2190", "39.1190");
			// Here the summary text comes first, then the user, customer and visit ids; the
			// remaining arguments are fixed strings.
			ApiRequests.saveVisitSummary("分页拜访总结" + k, li.getUserId(), c.getCustId(), visit, "", "", "", "", "", "", "", "android", "", "",
					"", "0");
		}
		SeeCustomHitoryList history = start(SeeCustomHitoryList.class,
				new Intent(RuntimeEnvironment.getApplication(), SeeCustomHitoryList.class).putExtra("bean", c));
		final com.zenmeza.cn.pulltorefresh.PullToRefreshListView pull = (com.zenmeza.cn.pulltorefresh.PullToRefreshListView) history
				.findViewById(R.id.see_history_list);
		final ListView list = pull.getRefreshableView();
		// The wait also needs the refresh flag off, so the 10 rows are the settled first page
		// rather than a load still running.
		waitFor("the first page", () -> rows(list) == 10 && !pull.isPullRefreshing());
		scrollToTheEnd(pull);
		waitFor("the second page", () -> rows(list) == 11 && !pull.isPullLoading());

		// Selecting position 0 puts the list back at its top before the pull-down is started in
		// code.
		list.setSelection(0);
		pull.doPullRefreshing(true, 0); // the pull-down, back at the top
		waitFor("the refresh", () -> !pull.isPullRefreshing());
		// After the refresh exactly 10 rows remain and the eleventh summary is among them, so the
		// first page holds the most recently saved summary.
		assertEquals(10, rows(list));
		assertTrue(texts(list), texts(list).contains("分页拜访总结11"));
		scrollToTheEnd(pull);
		// Reaching 11 rows, and no more, shows that the page asked for after the refresh was the
		// second page again.
		waitFor("the second page again", () -> rows(list) == 11);
	}

	/**
	 * Typed but unsent summary text makes the back key raise a dialog instead of closing the
	 * screen.
	 */
	@Test
	public void backOnAWrittenSummaryAsksBeforeDroppingIt() throws Exception {
		User li = login("13800000002");
		Custom c = newCustomer(li, "返回确认测试商店", "39.1150", "117.2150");
		final CustomVisitActivity visit = arriveAt(c);
		final VisitSummaryActivity write = leaveAndWriteTheSummary(visit);
		((TextView) write.findViewById(R.id.et_endContent)).setText("还没交的总结");
		// Back is sent as a down event and then an up event, the way a real key press arrives. The
		// main looper is then idled so any work posted by the key handling runs before the checks.
		write.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		write.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(write.isFinishing());
	}

	/**
	 * The same rule for the sales report: once one product line of 6 at 8.5 is added, back must
	 * show a dialog and leave the report open.
	 */
	@Test
	public void backOnReportedSalesAsksBeforeDroppingThem() throws Exception {
		final com.zenmeza.cn.activity.custom.CustomReportDataActivity report = salesReport("销量返回测试商店", "39.1160", "117.2160");
		android.app.Dialog product = pickProduct(report, "苹果", "苹果汁");
		((TextView) product.findViewById(R.id.dialog_report_num_ed)).setText("6");
		((TextView) product.findViewById(R.id.dialog_report_price_ed)).setText("8.5");
		product.findViewById(R.id.dialog_report_done).performClick();
		report.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		report.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(report.isFinishing());
	}

	/**
	 * The phone is placed at 39.0800, 117.1500 and the customer at 39.1300, 117.2000, about 5.6 km
	 * north and 4.3 km east of the phone. The sign-in label must switch to the out-of-range
	 * wording. The visit screen is started directly with the customer and an area of 500 as
	 * extras.
	 */
	@Test
	public void farFromTheCustomerTheMapShowsTheRouteToIt() throws Exception {
		User li = login("13800000002");
		Custom c = newCustomer(li, "路线测试超市", "39.1300", "117.2000");
		// Latitude comes first here, as it does in newCustomer.
		placePhoneAt(39.0800, 117.1500);
		final CustomVisitActivity visit = start(CustomVisitActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CustomVisitActivity.class).putExtra("custom", c).putExtra("area", 500d));
		final TextView signIn = (TextView) visit.findViewById(R.id.tv_signin);
		waitFor("out of range", () -> signIn.getText().toString().startsWith("距离客户"));
		visit.findViewById(R.id.ll_sign_in).performClick();
		final com.zenmeza.cn.activity.custom.CustomVisitMapActivity map = next(visit, com.zenmeza.cn.activity.custom.CustomVisitMapActivity.class);
		// The map screen's AMap is taken from its MapView; the route counts as drawn as soon as at
		// least one polyline exists.
		final com.amap.api.maps.AMap aMap = ((com.amap.api.maps.MapView) map.findViewById(R.id.mapView)).getMap();
		waitFor("the route", () -> !aMap.getPolylines().isEmpty());
		// Only the first polyline is read. Its first point must be at the phone's latitude, and
		// its last point at the customer's latitude and longitude, each within 1e-6 degrees.
		java.util.List<com.amap.api.maps.model.LatLng> route = aMap.getPolylines().get(0).getPoints();
		assertEquals(39.0800, route.get(0).latitude, 1e-6);
		assertEquals(39.1300, route.get(route.size() - 1).latitude, 1e-6);
		assertEquals(117.2000, route.get(route.size() - 1).longitude, 1e-6);
	}

	/**
	 * The stocktaking screen refuses an empty save and a product with no number, each with its own
	 * toast. A count of 36 is then entered, back is tried and cancelled, and the save must finish
	 * the screen with a success toast. The past visit must then show one stock count whose line
	 * holds the product and 36.
	 */
	@Test
	public void countTheStockDuringAVisit() throws Exception {
		User li = login("13800000002");
		Custom c = newCustomer(li, "盘点测试便利店", "39.1600", "117.2400");
		final CustomVisitActivity visit = arriveAt(c);
		visit.findViewById(R.id.ll_four).performClick();
		final com.zenmeza.cn.activity.custom.CustomStocktakingActivity count = next(visit, com.zenmeza.cn.activity.custom.CustomStocktakingActivity.class);
		count.findViewById(R.id.save_order).performClick();
		assertEquals("请先盘点产品库存", ShadowToast.getTextOfLatestToast());
		android.app.Dialog product = pickProduct(count, "苹果", "苹果汁");
		product.findViewById(R.id.dialog_report_done).performClick();
		assertEquals("请输入销售数量", ShadowToast.getTextOfLatestToast());
		((TextView) product.findViewById(R.id.dialog_report_num_ed)).setText("36");
		product.findViewById(R.id.dialog_report_done).performClick();
		// back with a count entered asks first; staying keeps the count
		count.onBackPressed();
		assertFalse(count.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancle).performClick();
		count.findViewById(R.id.save_order).performClick();
		// The save is sent from the same screen after the dialog closed, so this finish also shows
		// that the cancelled back left the entered line in place.
		waitFor("stock count sent", count::isFinishing);
		assertEquals("库存盘点提交成功", ShadowToast.getTextOfLatestToast());

		final VisitCustomHitoryRecordDetail past = leaveAndOpenThePastVisit(visit, c, li);
		final TextView counted = (TextView) past.findViewById(R.id.history_detail_tv6);
		waitFor("the past visit", () -> "库存盘点(1)".contentEquals(counted.getText()));
		// The sign-in address field of the detail also opens VisitMapActivity; it is tapped before
		// the count label so both links are covered.
		past.findViewById(R.id.see_history_detail_signin_map).performClick();
		next(past, com.zenmeza.cn.activity.visit.VisitMapActivity.class);
		counted.performClick();
		com.zenmeza.cn.activity.custom.HitoryVisityCheckListActivity stock = next(past, com.zenmeza.cn.activity.custom.HitoryVisityCheckListActivity.class);
		final ListView lines = (ListView) stock.findViewById(R.id.product_content_lv);
		// Exactly one counted line is accepted, and it must name the product and carry the number
		// 36 entered above.
		waitFor("the counted products", () -> rows(lines) == 1 && texts(lines).contains("苹果汁") && texts(lines).contains("36"));
	}

	/**
	 * Opens the detail for a customer with no visit today using only extras: customer id, today's
	 * date as yyyy-MM-dd, and the user id. Once the not-found toast appears, the record link and
	 * the map link must start nothing; getNextStartedActivity returns null when no activity was
	 * asked for.
	 */
	@Test
	public void aPastVisitThatIsNotFoundOpensNoMap() throws Exception {
		User li = login("13800000002");
		Custom c = newCustomer(li, "未拜访测试便利店", "39.1610", "117.2410");
		final VisitCustomHitoryRecordDetail past = start(VisitCustomHitoryRecordDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), VisitCustomHitoryRecordDetail.class).putExtra("customId", c.getCustId())
						.putExtra("visitDate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()))
						.putExtra("dynamicCreateUserId", li.getUserId()));
		waitFor("the answer", () -> "拜访记录不存在".equals(ShadowToast.getTextOfLatestToast()));
		past.findViewById(R.id.ll_recordto).performClick();
		past.findViewById(R.id.see_history_detail_signin_map).performClick();
		assertEquals(null, org.robolectric.Shadows.shadowOf(past).getNextStartedActivity());
	}

	/**
	 * The sales report refuses an empty save, then accepts one product line of 24 at 8.5. A save
	 * without a voucher photo must leave the report open with the product dialog still the latest,
	 * so no new dialog appeared. After a photo is taken the save finishes the screen, and the past
	 * visit then shows one sales report.
	 */
	@Test
	public void reportSalesWithAVoucherPhotoDuringAVisit() throws Exception {
		User li = login("13800000002");
		Custom c = newCustomer(li, "销量上报测试超市", "39.1700", "117.2500");
		final CustomVisitActivity visit = arriveAt(c);
		visit.findViewById(R.id.rl_two).performClick();
		final com.zenmeza.cn.activity.custom.CustomReportDataActivity report = next(visit, com.zenmeza.cn.activity.custom.CustomReportDataActivity.class);
		report.findViewById(R.id.save_order).performClick();
		assertEquals("请添加产品销量", ShadowToast.getTextOfLatestToast());
		android.app.Dialog product = pickProduct(report, "苹果", "苹果汁");
		((TextView) product.findViewById(R.id.dialog_report_num_ed)).setText("24");
		((TextView) product.findViewById(R.id.dialog_report_price_ed)).setText("8.5");
		product.findViewById(R.id.dialog_report_done).performClick();
		ListView lines = (ListView) report.findViewById(R.id.lv_order_list);
		assertEquals(1, rows(lines));
		assertTrue(texts(lines), texts(lines).contains("苹果汁"));
		report.findViewById(R.id.save_order).performClick();
		assertTrue("no voucher photo: nothing is sent", !report.isFinishing() && ShadowDialog.getLatestDialog() == product);

		takePhoto(report, report.findViewById(R.id.tv_capture));
		report.findViewById(R.id.save_order).performClick();
		waitFor("sales reported", report::isFinishing);

		final VisitCustomHitoryRecordDetail past = leaveAndOpenThePastVisit(visit, c, li);
		final TextView sold = (TextView) past.findViewById(R.id.history_detail_tv5);
		waitFor("the past visit", () -> "上报销量(1)".contentEquals(sold.getText()));
		sold.performClick();
		com.zenmeza.cn.activity.visit.HistoryVisitReportList sales = next(past, com.zenmeza.cn.activity.visit.HistoryVisitReportList.class);
		final ListView saleRows = ((com.zenmeza.cn.pulltorefresh.PullToRefreshListView) sales.findViewById(R.id.history_report_lv)).getRefreshableView();
		// The single row must carry the reporter label with the logged-in user's name, tying the
		// report to that user.
		waitFor("the visit's sales", () -> rows(saleRows) == 1 && texts(saleRows).contains("上报人: 李娜"));
	}

	/** Signs out of the visit, then opens today's record of the visit, as the customer's visit history does. */
	private static VisitCustomHitoryRecordDetail leaveAndOpenThePastVisit(final CustomVisitActivity visit, Custom c, User u) throws Exception {
		// The summary entry turning visible is the sign that sign-out went through;
		// leaveAndWriteTheSummary waits on the same check.
		visit.findViewById(R.id.ll_sign_out).performClick();
		waitFor("left", () -> visit.findViewById(R.id.ll_summary).getVisibility() == View.VISIBLE);
		// launch is called with the visit activity as context, so the detail's intent is recorded
		// as started by visit and next(visit, ...) can take it up.
		VisitCustomHitoryRecordDetail.launch(visit, c.getCustId(), new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()),
				u.getUserId());
		return next(visit, VisitCustomHitoryRecordDetail.class);
	}

	/** A sales report (销量上报) opened from a visit to a new customer. */
	private static com.zenmeza.cn.activity.custom.CustomReportDataActivity salesReport(String customer, String lat, String lng) throws Exception {
		// Logs in as the field user itself, so callers need no login first. The customer's
		// coordinates come from the arguments in latitude, longitude order.
		final CustomVisitActivity visit = arriveAt(newCustomer(login("13800000002"), customer, lat, lng));
		visit.findViewById(R.id.rl_two).performClick();
		return next(visit, com.zenmeza.cn.activity.custom.CustomReportDataActivity.class);
	}

	/** Opens the first photo in the viewer, swipes to the second and deletes there. */
	private static void deleteAfterSwipingFromTheFirstToTheSecond(android.widget.AdapterView<?> photos) {
		// Position 0 is clicked, so the viewer opens on the first photo. The ViewPager is then
		// moved to index 1 in code, which needs at least two photos in the adapter.
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		// The viewer is a popup window, not an activity, so it is fetched as the application's
		// latest popup.
		View viewer = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((android.support.v4.view.ViewPager) viewer.findViewById(R.id.expanded_image)).setCurrentItem(1); // a swipe to the second photo
		viewer.findViewById(R.id.hide_btn_delete).performClick();
	}

	/**
	 * Two photos are taken and the second is deleted after the swipe. The photo left must be the
	 * first, so the delete acts on the photo shown, not the one the viewer was opened with.
	 */
	@Test
	public void deleteTheVoucherPhotoSwipedTo() throws Exception {
		final com.zenmeza.cn.activity.custom.CustomReportDataActivity report = salesReport("照片删除测试超市", "39.1710", "117.2510");
		String first = takePhoto(report, report.findViewById(R.id.tv_capture));
		takePhoto(report, report.findViewById(R.id.tv_capture));
		android.widget.AdapterView<?> photos = (android.widget.AdapterView<?>) report.findViewById(R.id.report_hl_cxxc);
		deleteAfterSwipingFromTheFirstToTheSecond(photos);
		assertEquals(1, photos.getAdapter().getCount());
		assertEquals(first, photos.getAdapter().getItem(0));
	}

	/**
	 * Fills the exhibit form's required first field, sends it, and follows the check from the past
	 * visit into the visit's check list and its detail. It then opens the customer's own check
	 * history and detail. Finally it pauses and resumes that detail and demands the filled-in
	 * answer appear exactly once afterwards.
	 */
	@Test
	public void checkTheExhibitDuringAVisit() throws Exception {
		User li = login("13800000002");
		Custom c = newCustomer(li, "陈列检查测试商场", "39.1800", "117.2600");
		final CustomVisitActivity visit = arriveAt(c);
		visit.findViewById(R.id.ll_six).performClick();
		final com.zenmeza.cn.activity.custom.ExhibitCheckActivity check = next(visit, com.zenmeza.cn.activity.custom.ExhibitCheckActivity.class);
		final android.widget.LinearLayout form = (android.widget.LinearLayout) check.findViewById(R.id.exhibit_content_layout);
		waitFor("the exhibit form", () -> texts(form).contains("陈列位置"));
		check.findViewById(R.id.exhibit_done_btn).performClick();
		waitFor("required field", () -> "陈列位置不能为空!".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) ((android.view.ViewGroup) form.getChildAt(0)).getChildAt(1)).setText("入口堆头, 货架第二层");
		// The required field was filled just above, through child 1 of form row 0; this second tap
		// must now finish the screen.
		check.findViewById(R.id.exhibit_done_btn).performClick();
		waitFor("exhibit check sent", check::isFinishing);

		final VisitCustomHitoryRecordDetail past = leaveAndOpenThePastVisit(visit, c, li);
		final TextView checked = (TextView) past.findViewById(R.id.history_detail_tv1);
		waitFor("the past visit", () -> "巡店检查(1)".contentEquals(checked.getText()));
		checked.performClick();
		com.zenmeza.cn.activity.custom.ExhibitCustomListActivity checks = next(past, com.zenmeza.cn.activity.custom.ExhibitCustomListActivity.class);
		final ListView rowsOfChecks = ((com.zenmeza.cn.pulltorefresh.PullToRefreshListView) checks.findViewById(R.id.history_exhibit_content_lv)).getRefreshableView();
		waitFor("the visit's exhibit checks", () -> rows(rowsOfChecks) == 1 && texts(rowsOfChecks).contains("李娜"));
		clickRowWith(rowsOfChecks, "李娜");
		final com.zenmeza.cn.activity.custom.ExhibitCustomDetailActivity filled = next(checks, com.zenmeza.cn.activity.custom.ExhibitCustomDetailActivity.class);
		waitFor("the filled-in form", () -> texts(filled.getWindow().getDecorView()).contains("入口堆头, 货架第二层"));

		// the customer's exhibit-check history, as the customer detail's history menu opens it
		com.zenmeza.cn.activity.custom.HistoryExhibitCheckListActivity history = start(com.zenmeza.cn.activity.custom.HistoryExhibitCheckListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), com.zenmeza.cn.activity.custom.HistoryExhibitCheckListActivity.class).putExtra("bean", c));
		final ListView all = ((com.zenmeza.cn.pulltorefresh.PullToRefreshListView) history.findViewById(R.id.history_exhibit_content_lv)).getRefreshableView();
		waitFor("the customer's exhibit checks", () -> rows(all) == 1 && texts(all).contains("李娜"));
		clickRowWith(all, "李娜");
		final com.zenmeza.cn.activity.custom.HistoryExhibitCheckDetailActivity one = next(history, com.zenmeza.cn.activity.custom.HistoryExhibitCheckDetailActivity.class);
		waitFor("the check's form", () -> texts(one.getWindow().getDecorView()).contains("入口堆头, 货架第二层"));
		// back on the screen after a while in another app: the form is shown once, not twice
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(one);
		// Pause and resume go through the instrumentation so the activity's own onPause and
		// onResume run. The wait is on the loading dialog closing after the resume.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(one);
		waitFor("the form loaded again", () -> !ShadowDialog.getLatestDialog().isShowing());
		String shown = texts(one.findViewById(R.id.exhibit_content_layout));
		// indexOf equal to lastIndexOf means the text occurs exactly once, given that it occurs at
		// all; a second copy would push lastIndexOf past indexOf. The full text is the failure
		// message.
		assertEquals(shown, shown.indexOf("入口堆头, 货架第二层"), shown.lastIndexOf("入口堆头, 货架第二层"));
	}

	/**
	 * Takes one photo in form row 2 and one in row 3, then opens row 2's first photo. The viewer's
	 * start intent must carry as listPath a list holding only that photo, so one field's photos
	 * are not mixed with the next field's.
	 */
	@Test
	public void aPhotoOpensWithThePhotosOfItsOwnField() throws Exception {
		User li = login("13800000002");
		final CustomVisitActivity visit = arriveAt(newCustomer(li, "陈列照片测试商场", "39.1810", "117.2610"));
		visit.findViewById(R.id.ll_six).performClick();
		final com.zenmeza.cn.activity.custom.ExhibitCheckActivity check = next(visit, com.zenmeza.cn.activity.custom.ExhibitCheckActivity.class);
		final android.widget.LinearLayout form = (android.widget.LinearLayout) check.findViewById(R.id.exhibit_content_layout);
		waitFor("the exhibit form", () -> texts(form).contains("价签照片"));
		View shelf = form.getChildAt(2);
		takePhoto(check, shelf.findViewById(R.id.exhibit_camera_btn));
		takePhoto(check, form.getChildAt(3).findViewById(R.id.exhibit_camera_btn));
		android.widget.AdapterView<?> shelfPhotos = (android.widget.AdapterView<?>) shelf.findViewById(R.id.exhibit_photot_lv);
		shelfPhotos.performItemClick(shelfPhotos.getChildAt(0), 0, 0);
		Intent viewer = org.robolectric.Shadows.shadowOf(check).getNextStartedActivity();
		assertEquals(java.util.Arrays.asList(shelfPhotos.getAdapter().getItem(0)), viewer.getExtras().getSerializable("listPath"));
	}

	/**
	 * Sending with no competitor picked is refused. After the competitor is picked, the form must
	 * show its name and its section label. The first two inputs are filled, the report finishes,
	 * and the past visit then shows one competitor report.
	 */
	@Test
	public void reportACompetitorDuringAVisit() throws Exception {
		User li = login("13800000002");
		Custom c = newCustomer(li, "竞品上报测试超市", "39.1900", "117.2700");
		final CustomVisitActivity visit = arriveAt(c);
		visit.findViewById(R.id.ll_seven).performClick();
		final com.zenmeza.cn.activity.custom.CustomCompleteActivity report = next(visit, com.zenmeza.cn.activity.custom.CustomCompleteActivity.class);
		report.findViewById(R.id.complete_done_btn).performClick();
		assertEquals("请选择竞品信息", ShadowToast.getTextOfLatestToast());
		pickCompetitor(report, "鲜橙多");
		final android.widget.LinearLayout form = (android.widget.LinearLayout) report.findViewById(R.id.complete_main_layout);
		assertTrue(texts(form), texts(form).contains("鲜橙多") && texts(form).contains("铺货情况"));
		java.util.List<android.widget.EditText> inputs = new java.util.ArrayList<android.widget.EditText>();
		// collectInputs walks the form depth first, so get(0) and get(1) are the first two edit
		// fields in layout order.
		collectInputs(form, inputs);
		inputs.get(0).setText("3.5");
		inputs.get(1).setText("货架第一层, 六个排面");
		report.findViewById(R.id.complete_done_btn).performClick();
		waitFor("competitor reported", report::isFinishing);

		final VisitCustomHitoryRecordDetail past = leaveAndOpenThePastVisit(visit, c, li);
		final TextView reported = (TextView) past.findViewById(R.id.history_detail_tv2);
		waitFor("the past visit", () -> "上报竞品(1)".contentEquals(reported.getText()));
		reported.performClick();
		com.zenmeza.cn.activity.custom.HitoryVisityRecordList reports = next(past, com.zenmeza.cn.activity.custom.HitoryVisityRecordList.class);
		final ListView competeRows = (ListView) reports.findViewById(R.id.see_history_list);
		waitFor("the visit's competitor reports", () -> rows(competeRows) == 1 && texts(competeRows).contains("鲜橙多"));
	}

	/**
	 * A second login with the same account ends this session, so the upload made by the done tap
	 * is refused. The test needs no escaped exception, the failure toast, and the report still
	 * open with its done button enabled for a retry.
	 */
	@Test
	public void aCompetitorReportWhosePhotoIsRefusedAfterALoginElsewhereIsNotSent() throws Exception {
		final com.zenmeza.cn.activity.custom.CustomCompleteActivity report = competitorReportWithAPhoto("竞品照片上传测试超市", "39.1950", "117.2750");

		// the same user logs in on another phone, which ends this session, so the photo's upload is refused
		ApiRequests.login("13800000002", "123456", "another-phone", "android", "1.0");
		// A one-slot array gives the handler lambda a place to write to, since the locals it
		// captures must be effectively final.
		final Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e); // on a phone such an exception ends the app
		try {
			report.findViewById(R.id.complete_done_btn).performClick(); // waits for the upload
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(null, crash[0]);
		waitFor("the failed upload told", () -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue("the report stays to be sent again", !report.isFinishing() && report.findViewById(R.id.complete_done_btn).isEnabled());
	}

	/** A competitor report opened from a visit, with 鲜橙多 picked and one photo taken. */
	private static com.zenmeza.cn.activity.custom.CustomCompleteActivity competitorReportWithAPhoto(String customer, String lat, String lng) throws Exception {
		// The report starts with the competitor already picked and one photo in the field that
		// owns the exhibit camera button.
		final CustomVisitActivity visit = arriveAt(newCustomer(login("13800000002"), customer, lat, lng));
		visit.findViewById(R.id.ll_seven).performClick();
		final com.zenmeza.cn.activity.custom.CustomCompleteActivity report = next(visit, com.zenmeza.cn.activity.custom.CustomCompleteActivity.class);
		pickCompetitor(report, "鲜橙多");
		takePhoto(report, report.findViewById(R.id.exhibit_camera_btn));
		return report;
	}

	/** Opens the competitor picker from the report screen, ticks the product, saves and hands the answer back. */
	private static void pickCompetitor(com.zenmeza.cn.activity.custom.CustomCompleteActivity report, String name) throws Exception {
		// The picker is started for a result. peekNextStartedActivityForResult reads the intent
		// without removing it from Robolectric's queue, which leaves it for next(...) and keeps a
		// copy for receiveResult.
		report.findViewById(R.id.complete_select_layout).performClick();
		Intent asked = org.robolectric.Shadows.shadowOf(report).peekNextStartedActivityForResult().intent;
		final com.zenmeza.cn.activity.order.CompleteSelectActivity pick = next(report, com.zenmeza.cn.activity.order.CompleteSelectActivity.class);
		final ListView competes = (ListView) pick.findViewById(R.id.complete_select_lv);
		waitFor("competitor products", () -> rows(competes) > 0 && texts(competes).contains(name));
		clickRowWith(competes, name);
		pick.findViewById(R.id.complete_select_title_save).performClick();
		// Robolectric does not pass a result from one activity to another by itself, so the
		// picker's result code and intent are handed to the report by hand, matched to the request
		// by the peeked intent.
		org.robolectric.Shadows.shadowOf(report).receiveResult(asked, org.robolectric.Shadows.shadowOf(pick).getResultCode(),
				org.robolectric.Shadows.shadowOf(pick).getResultIntent());
	}

	/**
	 * With two photos in the competitor field, the swipe and delete must remove the second and
	 * keep the first, as in the voucher test.
	 */
	@Test
	public void deleteTheCompetitorPhotoSwipedTo() throws Exception {
		final com.zenmeza.cn.activity.custom.CustomCompleteActivity report = competitorReportWithAPhoto("竞品照片删除测试超市", "39.1910", "117.2710");
		takePhoto(report, report.findViewById(R.id.exhibit_camera_btn));
		android.widget.AdapterView<?> photos = (android.widget.AdapterView<?>) report.findViewById(R.id.exhibit_photot_lv);
		Object first = photos.getAdapter().getItem(0);
		deleteAfterSwipingFromTheFirstToTheSecond(photos);
		assertEquals(1, photos.getAdapter().getCount());
		assertEquals(first, photos.getAdapter().getItem(0));
	}

	/**
	 * Pre-order, depth first: an EditText is added and not descended into, a ViewGroup passes each
	 * child in index order, and any other view adds nothing. An empty group leaves out unchanged.
	 */
	private static void collectInputs(View v, java.util.List<android.widget.EditText> out) {
		if (v instanceof android.widget.EditText) {
			out.add((android.widget.EditText) v);
		} else if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collectInputs(((android.view.ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Searches the screen's product box and picks a product from the result dialog; returns the quantity dialog. */
	private static android.app.Dialog pickProduct(android.app.Activity screen, String search, String name) throws Exception {
		((TextView) screen.findViewById(R.id.search_product)).setText(search);
		// The wait needs both a latest dialog and the result list inside it, since findViewById on
		// a dialog without that list returns null.
		screen.findViewById(R.id.btn_search).performClick();
		waitFor("search results", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.product_search_dialog_lv) != null);
		ListView found = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.product_search_dialog_lv);
		rows(found);
		clickRowWith(found, name);
		// After the row tap, the latest dialog is the one callers fill with quantity and price and
		// confirm.
		return ShadowDialog.getLatestDialog();
	}

	/** The exhibit check (巡店检查) opened from a visit to a new customer, its form loaded. */
	private static com.zenmeza.cn.activity.custom.ExhibitCheckActivity exhibitCheck(Custom c) throws Exception {
		final CustomVisitActivity visit = arriveAt(c);
		visit.findViewById(R.id.ll_six).performClick();
		final com.zenmeza.cn.activity.custom.ExhibitCheckActivity check = next(visit, com.zenmeza.cn.activity.custom.ExhibitCheckActivity.class);
		// Waits on the same label that aPhotoOpensWithThePhotosOfItsOwnField waits on before it
		// touches rows 2 and 3.
		waitFor("the exhibit form", () -> texts(check.findViewById(R.id.exhibit_content_layout)).contains("价签照片"));
		return check;
	}

	/**
	 * Types the first field, takes a photo for row 2, then deletes the photo file before sending.
	 * The check must stay open with no dialog left showing, and page 1 of the customer's records
	 * must report a totalCount of 0, so nothing of the check was stored.
	 */
	@Test
	public void anExhibitCheckWhosePhotoFailsToGoUpIsNotReportedAsSent() throws Exception {
		User li = login("13800000002");
		Custom c = newCustomer(li, "陈列照片上传测试商场", "39.1820", "117.2620");
		final com.zenmeza.cn.activity.custom.ExhibitCheckActivity check = exhibitCheck(c);
		final android.widget.LinearLayout form = (android.widget.LinearLayout) check.findViewById(R.id.exhibit_content_layout);
		((TextView) ((android.view.ViewGroup) form.getChildAt(0)).getChildAt(1)).setText("收银台旁");
		String photo = takePhoto(check, form.getChildAt(2).findViewById(R.id.exhibit_camera_btn));
		// the picture is gone from the phone's storage before the check is sent, so its upload throws
		new java.io.File(photo).delete();
		check.findViewById(R.id.exhibit_done_btn).performClick();
		waitFor("the failed upload told", () -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(check.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, new JSONObject(ApiRequests.queryCustomerRecords(li.getUserId(), c.getCustId(), 1)).getInt("totalCount"));
	}

	/** A schedule tied to the customer, which is the user's plan to visit it on that day. */
	private static void planVisit(User u, Custom c, java.util.Date day) throws Exception {
		// Builds a schedule tied to the customer from 23:00 to 23:30 on the given day, formatted
		// in the default time zone. The content includes the customer's name, which is what the
		// screens are searched for.
		com.zenmeza.cn.entity.Schedule plan = new com.zenmeza.cn.entity.Schedule();
		String d = new java.text.SimpleDateFormat("yyyy-MM-dd").format(day);
		plan.setContent("拜访" + c.getCustName());
		plan.setScheduleTypeId("1");
		plan.setStartTime(d + " 23:00");
		plan.setEndTime(d + " 23:30");
		plan.setRelationType("1");
		plan.setRelationId(c.getCustId());
		ApiRequests.saveSchedule(u.getUserId(), plan, "", "");
	}

	/**
	 * Plans one customer today and another on a different day of the same week, then taps that
	 * other day's button. The plan must switch to only that day's customer, and the map camera
	 * must center on its coordinates, 39.05, 117.15.
	 */
	@Test
	public void myPlansMapShowsTheCustomersOfTheChosenDayOnly() throws Exception {
		User liu = login("13800000004");
		planVisit(liu, newCustomer(liu, "地图今日计划商店", "39.1300", "117.2300"), new java.util.Date());
		// another day of this week: Monday, or Tuesday when today is Monday
		java.util.Calendar other = java.util.Calendar.getInstance();
		// With Monday as the first day of the week, setting DAY_OF_WEEK moves within the
		// Monday-to-Sunday week that holds today; on a Sunday, setting Monday goes back six days.
		// Choosing Tuesday when today is Monday keeps the other day distinct from today.
		other.setFirstDayOfWeek(java.util.Calendar.MONDAY);
		boolean monday = other.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.MONDAY;
		other.set(java.util.Calendar.DAY_OF_WEEK, monday ? java.util.Calendar.TUESDAY : java.util.Calendar.MONDAY);
		final Custom c = newCustomer(liu, "地图他日计划商店", "39.0500", "117.1500");
		planVisit(liu, c, other.getTime());

		final MyPlanActivity my = start(MyPlanActivity.class);
		waitFor("today's plan", () -> texts(my.getWindow().getDecorView()).contains("地图今日计划商店"));
		// The test relies on the button with id one standing for Monday and two for Tuesday,
		// matching the day chosen above.
		my.findViewById(monday ? R.id.two : R.id.one).performClick();
		waitFor("the other day's plan", () -> texts(my.getWindow().getDecorView()).contains(c.getCustName())
				&& !texts(my.getWindow().getDecorView()).contains("地图今日计划商店"));
		com.amap.api.maps.model.CameraPosition camera = ((com.amap.api.maps.MapView) my.findViewById(R.id.mapView)).getMap().getCameraPosition();
		assertEquals(39.05, camera.target.latitude, 1e-6);
		assertEquals(117.15, camera.target.longitude, 1e-6);
	}

	/**
	 * Plans one visit today and one on the first day of next month, then opens the month grid from
	 * the date title. Today must carry the mark and next month's first day must not, even though a
	 * plan exists for it.
	 */
	@Test
	public void theDateTitlesCalendarMarksThisMonthsPlannedDays() throws Exception {
		User zhang = login("13800000001");
		Custom c = newCustomer(zhang, "月历计划商店", "39.1400", "117.2400");
		planVisit(zhang, c, new java.util.Date());
		java.util.Calendar nextMonth = java.util.Calendar.getInstance();
		// The day is set to 1 before a month is added, so the result is always the next month's
		// first day. Calendar carries the year when needed, for example from December to January.
		nextMonth.set(java.util.Calendar.DAY_OF_MONTH, 1);
		nextMonth.add(java.util.Calendar.MONTH, 1);
		planVisit(zhang, c, nextMonth.getTime()); // the month grid shows the next month's first days too

		final MyPlanActivity my = start(MyPlanActivity.class);
		waitFor("today's plan", () -> texts(my.getWindow().getDecorView()).contains(c.getCustName()));
		my.findViewById(R.id.choose_time).performClick();
		View content = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Child 0 of the flipper with view id 55 is the grid the test expects to hold today's
		// month.
		final android.widget.GridView month = (android.widget.GridView) ((android.widget.ViewFlipper) content.findViewById(55)).getChildAt(0);
		final java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
		waitFor("today marked", () -> markedDays(month).contains(f.format(new java.util.Date())));
		assertFalse(markedDays(month).contains(f.format(nextMonth.getTime())));
	}

	/** The days (yyyy-MM-dd) of a month grid of the plan calendar that carry the planned-day mark. */
	private static java.util.List<String> markedDays(android.widget.GridView month) {
		// The grid sits in a popup, and an AdapterView only creates children for rows that fit. It
		// is therefore measured and laid out at 480 by 4000 pixels, tall enough for every row of
		// the month to become a child.
		month.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		month.layout(0, 0, 480, 4000);
		java.util.List<String> marked = new java.util.ArrayList<String>();
		for (int i = 0; i < month.getChildCount(); i++) {
			View cell = month.getChildAt(i);
			// A cell counts as marked when its background is a BitmapDrawable. Its tag holds the
			// cell's Date, formatted with the same yyyy-MM-dd pattern the tests compare against.
			if (cell.getBackground() instanceof android.graphics.drawable.BitmapDrawable) {
				marked.add(new java.text.SimpleDateFormat("yyyy-MM-dd").format((java.util.Date) cell.getTag()));
			}
		}
		return marked;
	}

	/** Opens the competitor report of the visit, switches it to 竞品促销上报 and picks 鲜橙多. */
	private static com.zenmeza.cn.activity.custom.CustomCompleteActivity promotionReport(CustomVisitActivity visit) throws Exception {
		// Waits for the loading dialog to close, then changes the report type through the title's
		// popup, and only then picks the competitor.
		visit.findViewById(R.id.ll_seven).performClick();
		final com.zenmeza.cn.activity.custom.CustomCompleteActivity report = next(visit, com.zenmeza.cn.activity.custom.CustomCompleteActivity.class);
		waitFor("the report forms", () -> !ShadowDialog.getLatestDialog().isShowing());
		report.findViewById(R.id.complete_title_name).performClick();
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.complete_activity_dialog_layout).performClick();
		pickCompetitor(report, "鲜橙多");
		return report;
	}

	/** Row i of the first competitor section of the report. */
	private static android.view.ViewGroup reportRow(com.zenmeza.cn.activity.custom.CustomCompleteActivity report, int i) {
		return reportRow(report, 0, i);
	}

	/** Row i of competitor section s of the report. */
	private static android.view.ViewGroup reportRow(com.zenmeza.cn.activity.custom.CustomCompleteActivity report, int s, int i) {
		// The main layout holds one section per picked competitor, and child 1 of a section
		// contains its rows. The promotion tests rely on row 2 holding a dropdown and rows 3 and 4
		// holding photo fields.
		android.view.ViewGroup section = (android.view.ViewGroup) ((android.view.ViewGroup) report.findViewById(R.id.complete_main_layout)).getChildAt(s);
		return (android.view.ViewGroup) ((android.view.ViewGroup) section.getChildAt(1)).getChildAt(i);
	}

	/**
	 * Checks the labels of rows 3 and 4, picks one of exactly two options in row 2, takes one
	 * photo in each photo row and sends. From the past visit, the report list is switched through
	 * the title popup, and the detail must show the chosen option and both photo labels.
	 */
	@Test
	public void eachPhotoFieldOfAPromotionReportKeepsItsOwnPhotos() throws Exception {
		User li = login("13800000002");
		Custom c = newCustomer(li, "促销照片测试超市", "39.1920", "117.2720");
		final CustomVisitActivity visit = arriveAt(c);
		final com.zenmeza.cn.activity.custom.CustomCompleteActivity report = promotionReport(visit);
		assertTrue(texts(report.findViewById(R.id.complete_main_layout)),
				texts(reportRow(report, 3)).contains("促销海报") && texts(reportRow(report, 4)).contains("促销现场"));
		reportRow(report, 2).getChildAt(2).performClick(); // the 促销类型 dropdown
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.exhibit_check_dialog_lv);
		assertEquals(2, rows(options));
		clickRowWith(options, "买赠");
		takePhoto(report, reportRow(report, 3).findViewById(R.id.exhibit_camera_btn));
		takePhoto(report, reportRow(report, 4).findViewById(R.id.exhibit_camera_btn));
		report.findViewById(R.id.complete_done_btn).performClick();
		waitFor("promotion reported", report::isFinishing);

		final VisitCustomHitoryRecordDetail past = leaveAndOpenThePastVisit(visit, c, li);
		final TextView reported = (TextView) past.findViewById(R.id.history_detail_tv2);
		waitFor("the past visit", () -> "上报竞品(1)".contentEquals(reported.getText()));
		reported.performClick();
		com.zenmeza.cn.activity.custom.HitoryVisityRecordList reports = next(past, com.zenmeza.cn.activity.custom.HitoryVisityRecordList.class);
		reports.findViewById(R.id.title).performClick();
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.my_customdown).performClick();
		final ListView promotions = (ListView) reports.findViewById(R.id.see_history_list);
		waitFor("the visit's promotion reports", () -> rows(promotions) == 1 && texts(promotions).contains("鲜橙多"));
		clickRowWith(promotions, "鲜橙多");
		final com.zenmeza.cn.activity.custom.HitoryRecordDetailActivity one = next(reports, com.zenmeza.cn.activity.custom.HitoryRecordDetailActivity.class);
		waitFor("the report's form", () -> texts(one.getWindow().getDecorView()).contains("买赠"));
		String shown = texts(one.getWindow().getDecorView());
		assertTrue(shown, shown.contains("促销海报") && shown.contains("促销现场"));
	}

	/**
	 * With row 2's choice left empty, the done tap must end in the required-field toast, and the
	 * report must stay open with its done button enabled.
	 */
	@Test
	public void aPromotionReportWithoutItsRequiredChoiceIsNotSent() throws Exception {
		final com.zenmeza.cn.activity.custom.CustomCompleteActivity report = promotionReport(
				arriveAt(newCustomer(login("13800000002"), "促销必填测试超市", "39.1930", "117.2730")));
		assertTrue(texts(reportRow(report, 2)), texts(reportRow(report, 2)).contains("促销类型"));
		report.findViewById(R.id.complete_done_btn).performClick();
		waitFor("the required choice told", () -> "促销类型不能为空!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue("the report stays to be filled in", !report.isFinishing() && report.findViewById(R.id.complete_done_btn).isEnabled());
	}

	/** Adds 24 苹果汁 at 8.5 to the sales report through the product search. */
	private static void reportAppleJuice(com.zenmeza.cn.activity.custom.CustomReportDataActivity report) throws Exception {
		// Same product, quantity and price as in reportSalesWithAVoucherPhotoDuringAVisit.
		android.app.Dialog product = pickProduct(report, "苹果", "苹果汁");
		((TextView) product.findViewById(R.id.dialog_report_num_ed)).setText("24");
		((TextView) product.findViewById(R.id.dialog_report_price_ed)).setText("8.5");
		product.findViewById(R.id.dialog_report_done).performClick();
	}

	/**
	 * Two voucher photos and one product line are ready before a second login ends the session, so
	 * the save's uploads are refused. After the file-server error toast, both photos must still be
	 * in the gallery, in the order taken.
	 */
	@Test
	public void theVoucherPhotosStayWhenTheirUploadIsRefused() throws Exception {
		final com.zenmeza.cn.activity.custom.CustomReportDataActivity report = salesReport("凭证照片上传测试超市", "39.1720", "117.2520");
		reportAppleJuice(report);
		String first = takePhoto(report, report.findViewById(R.id.tv_capture));
		String second = takePhoto(report, report.findViewById(R.id.tv_capture));

		// the same user logs in on another phone, which ends this session, so the photos' uploads are refused
		ApiRequests.login("13800000002", "123456", "another-phone", "android", "1.0");
		report.findViewById(R.id.save_order).performClick();
		waitFor("the failed upload told", () -> "文件服务器获取数据失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
		android.widget.AdapterView<?> photos = (android.widget.AdapterView<?>) report.findViewById(R.id.report_hl_cxxc);
		assertEquals(2, photos.getAdapter().getCount());
		assertEquals(first, photos.getAdapter().getItem(0));
		assertEquals(second, photos.getAdapter().getItem(1));
	}

	/**
	 * After the session is ended, a scanned barcode starts a lookup. The spinner is whatever
	 * dialog is latest right after the scan; the wait passes once a different dialog is latest,
	 * and by then the spinner must be closed.
	 */
	@Test
	public void aScanWhoseLookupIsRefusedTakesTheSpinnerAway() throws Exception {
		final com.zenmeza.cn.activity.custom.CustomReportDataActivity report = salesReport("扫码查询过期测试超市", "39.1730", "117.2530");
		// the same user logs in on another phone, which ends this session, so the scanned code's lookup is refused
		ApiRequests.login("13800000002", "123456", "another-phone", "android", "1.0");
		report.findViewById(R.id.btn_scan).performClick();
		scan(report, "6900000000011");
		final android.app.Dialog spinner = ShadowDialog.getLatestDialog();
		waitFor("the lookup refused", () -> ShadowDialog.getLatestDialog() != spinner);
		assertFalse(spinner.isShowing());
	}

	/** Taps the visit's entry and opens the screen it asks for under a controller that can recreate it. */
	private static <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> recreatable(CustomVisitActivity visit, int entry, Class<T> screen) {
		visit.findViewById(entry).performClick();
		// getNextStartedActivity takes the intent the tap asked for, and Robolectric builds the
		// screen from it instead of next(...). setup() runs create, start, post-create, resume and
		// visible, and the returned controller can later recreate the screen.
		return org.robolectric.Robolectric.buildActivity(screen, org.robolectric.Shadows.shadowOf(visit).getNextStartedActivity()).setup();
	}

	/**
	 * The photo is taken while the controller recreates the exhibit check. Row 2 of the reloaded
	 * form must then hold exactly one photo.
	 */
	@Test
	public void aPhotoTakenWhileTheExhibitCheckWasRecreatedShowsInItsField() throws Exception {
		org.robolectric.android.controller.ActivityController<com.zenmeza.cn.activity.custom.ExhibitCheckActivity> check = recreatable(
				arriveAt(newCustomer(login("13800000002"), "陈列重建测试商场", "39.1820", "117.2620")), R.id.ll_six, com.zenmeza.cn.activity.custom.ExhibitCheckActivity.class);
		final android.widget.LinearLayout form = (android.widget.LinearLayout) check.get().findViewById(R.id.exhibit_content_layout);
		waitFor("the exhibit form", () -> texts(form).contains("价签照片"));
		takePhotoWhileRecreated(check, form.getChildAt(2).findViewById(R.id.exhibit_camera_btn));
		// check.get() is read again after recreation because the earlier form belongs to the
		// instance that was replaced.
		final android.widget.LinearLayout again = (android.widget.LinearLayout) check.get().findViewById(R.id.exhibit_content_layout);
		waitFor("the exhibit form again", () -> texts(again).contains("价签照片"));
		assertEquals(1, ((android.widget.AdapterView<?>) again.getChildAt(2).findViewById(R.id.exhibit_photot_lv)).getAdapter().getCount());
	}

	/**
	 * The same for the sales report: one voucher photo must show in the new instance's gallery.
	 */
	@Test
	public void aVoucherPhotoTakenWhileTheSalesReportWasRecreatedShows() throws Exception {
		org.robolectric.android.controller.ActivityController<com.zenmeza.cn.activity.custom.CustomReportDataActivity> report = recreatable(
				arriveAt(newCustomer(login("13800000002"), "销量重建测试超市", "39.1740", "117.2540")), R.id.rl_two, com.zenmeza.cn.activity.custom.CustomReportDataActivity.class);
		takePhotoWhileRecreated(report, report.get().findViewById(R.id.tv_capture));
		assertEquals(1, ((android.widget.AdapterView<?>) report.get().findViewById(R.id.report_hl_cxxc)).getAdapter().getCount());
	}

	/**
	 * Points the month-plan URL at port 1, starts the plan screen, and needs its loading dialog to
	 * close; the static URL is restored in finally. If the URL lacked ":9999/", replace would
	 * leave it unchanged and the request would go to the usual address.
	 */
	@Test
	public void myPlansLoadingDialogGoesWhenTheServerTimeCannotBeHad() throws Exception {
		login("13800000002");
		String summary = com.zenmeza.cn.config.ApiUrls.visitPlanAfterMonthList;
		// nothing listens on port 1: the server time cannot be had, as with no connection
		com.zenmeza.cn.config.ApiUrls.visitPlanAfterMonthList = summary.replace(":9999/", ":1/");
		try {
			start(MyPlanActivity.class);
			waitFor("the loading dialog gone", () -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			com.zenmeza.cn.config.ApiUrls.visitPlanAfterMonthList = summary;
		}
	}

	/**
	 * Loads today's plan and the month, cuts the network in the shadowed ConnectivityManager, and
	 * taps today in the month grid, which must give the no-connection toast. The network is
	 * restored in finally. Tapping another day of the week must then load that day's plan, in
	 * which today's customer is not listed.
	 */
	@Test
	public void myPlansWeekDaysLoadAgainOnceOnlineAfterADayWasPickedOffline() throws Exception {
		User li = login("13800000002");
		final Custom c = newCustomer(li, "离线选日计划商店", "39.1500", "117.2500");
		planVisit(li, c, new java.util.Date());
		final MyPlanActivity my = start(MyPlanActivity.class);
		waitFor("today's plan", () -> texts(my.getWindow().getDecorView()).contains(c.getCustName()));
		my.findViewById(R.id.choose_time).performClick();
		waitFor("the month's plan", () -> !ShadowDialog.getLatestDialog().isShowing());
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so that both the active network and the mobile slot can
		// be restored to it.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		org.robolectric.Shadows.shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
		try {
			View content = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			tapDay((android.widget.GridView) ((android.widget.ViewFlipper) content.findViewById(55)).getChildAt(0), new java.util.Date());
			waitFor("no connection told", () -> "网络连接异常,请检查您的网络连接".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(online);
			org.robolectric.Shadows.shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, online);
		}
		boolean monday = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.MONDAY;
		my.findViewById(monday ? R.id.two : R.id.one).performClick();
		waitFor("the other day's plan", () -> !texts(my.getWindow().getDecorView()).contains(c.getCustName()));
	}

	/** Taps the day's cell of a month grid of the plan calendar. */
	private static void tapDay(android.widget.GridView month, java.util.Date day) {
		String wanted = new java.text.SimpleDateFormat("yyyy-MM-dd").format(day);
		markedDays(month); // lays the grid out
		int i = 0;
		// Precondition: some cell's tag is a Date that formats to the wanted day; the loop has no
		// bound of its own.
		while (!wanted.equals(new java.text.SimpleDateFormat("yyyy-MM-dd").format((java.util.Date) month.getChildAt(i).getTag()))) {
			i++;
		}
		View cell = month.getChildAt(i);
		long t = android.os.SystemClock.uptimeMillis();
		// The touch lands at the cell's center: a cell with left 120, width 60, top 200 and height
		// 80 is hit at x 150, y 240. Down and up are 50 ms apart, a short tap.
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		month.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		month.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Two competitors give two sections. Only the first section's dropdown is set and its photo
	 * taken, so the first send stops at the second section's missing choice after the first photo
	 * went up. Once the second choice is set, sending again must finish the report.
	 */
	@Test
	public void aPromotionReportSentAgainAfterAMissingChoiceGoesWithItsPhoto() throws Exception {
		final com.zenmeza.cn.activity.custom.CustomCompleteActivity report = promotionReport(
				arriveAt(newCustomer(login("13800000002"), "促销重发测试超市", "39.1940", "117.2740")));
		pickCompetitor(report, "冰红茶");
		// Two sections means the second pick added a section rather than replacing the first.
		assertEquals(2, ((android.view.ViewGroup) report.findViewById(R.id.complete_main_layout)).getChildCount());
		choose(reportRow(report, 2), "买赠"); // the first section's 促销类型
		takePhoto(report, reportRow(report, 3).findViewById(R.id.exhibit_camera_btn));
		report.findViewById(R.id.complete_done_btn).performClick(); // the first section's photo goes up, the second section lacks its choice
		waitFor("the required choice told", () -> "促销类型不能为空!".equals(ShadowToast.getTextOfLatestToast()));
		choose(reportRow(report, 1, 2), "特价");
		report.findViewById(R.id.complete_done_btn).performClick();
		waitFor("promotion reported", report::isFinishing);
	}

	/** Opens a report row's dropdown by tapping it and picks the option. */
	private static void choose(android.view.ViewGroup row, String option) {
		// Child 2 of the row is its dropdown control; tapping it shows the option dialog whose
		// list is then searched for the option.
		row.getChildAt(2).performClick();
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.exhibit_check_dialog_lv);
		rows(options);
		clickRowWith(options, option);
	}

	/** Signs out of the visit and opens its summary. */
	private static VisitSummaryActivity leaveAndWriteTheSummary(CustomVisitActivity visit) throws Exception {
		visit.findViewById(R.id.ll_sign_out).performClick();
		final View summary = visit.findViewById(R.id.ll_summary);
		// The wait is on the summary entry being visible before it is tapped.
		waitFor("left", () -> summary.getVisibility() == View.VISIBLE);
		summary.performClick();
		return next(visit, VisitSummaryActivity.class);
	}

	/**
	 * The camera button opens a dialog whose ll_pz control is what takePhoto taps; the gallery
	 * must then hold one photo.
	 */
	@Test
	public void aPhotoTakenForTheVisitSummaryShows() throws Exception {
		User li = login("13800000002");
		final VisitSummaryActivity write = leaveAndWriteTheSummary(arriveAt(newCustomer(li, "总结拍照测试商店", "39.1170", "117.2170")));
		write.findViewById(R.id.dynamic_apply_camera_btn).performClick();
		takePhoto(write, ShadowDialog.getLatestDialog().findViewById(R.id.ll_pz));
		assertEquals(1, ((android.widget.AdapterView<?>) write.findViewById(R.id.iv_gallery)).getAdapter().getCount());
	}

	@Test
	public void aPhotoTakenWhileTheVisitSummaryWasRecreatedShows() throws Exception {
		// The summary is rebuilt under a controller from the intent the visit used to start it. A
		// photo is then taken while that controller recreates it, and the new instance's gallery
		// must hold one photo.
		final CustomVisitActivity visit = arriveAt(newCustomer(login("13800000002"), "总结重建测试商店", "39.1180", "117.2180"));
		// the summary the visit opened, under a controller that can recreate it
		org.robolectric.android.controller.ActivityController<VisitSummaryActivity> write = org.robolectric.Robolectric
				.buildActivity(VisitSummaryActivity.class, leaveAndWriteTheSummary(visit).getIntent()).setup();
		write.get().findViewById(R.id.dynamic_apply_camera_btn).performClick();
		takePhotoWhileRecreated(write, ShadowDialog.getLatestDialog().findViewById(R.id.ll_pz));
		assertEquals(1, ((android.widget.AdapterView<?>) write.get().findViewById(R.id.iv_gallery)).getAdapter().getCount());
	}

	@Test
	public void aPhotoTakenWhileTheCompetitorReportWasRecreatedLeavesTheReportOpen() throws Exception {
		// After a photo is taken during recreation, the competitor report instance that the
		// controller now holds must not be finishing.
		org.robolectric.android.controller.ActivityController<com.zenmeza.cn.activity.custom.CustomCompleteActivity> report = recreatable(
				arriveAt(newCustomer(login("13800000002"), "竞品重建测试超市", "39.1960", "117.2760")), R.id.ll_seven, com.zenmeza.cn.activity.custom.CustomCompleteActivity.class);
		pickCompetitor(report.get(), "鲜橙多");
		takePhotoWhileRecreated(report, report.get().findViewById(R.id.exhibit_camera_btn));
		assertFalse(report.get().isFinishing());
	}
}
