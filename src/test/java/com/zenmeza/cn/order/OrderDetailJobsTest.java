/*
 * Robolectric tests that drive the order and agreement screens end to end. Each test logs in,
 * seeds data through ApiRequests where it needs to, and starts a screen with an Intent carrying
 * "orderId" or a "bean". It then taps views and follows the next started activity to check what
 * that screen shows. The helpers share one flow: contract and agreement save a contract and read
 * back its id, agreementDetail opens that contract and waits for its number, open clicks a list
 * row, and shows waits for text. The order of steps matters, because data is saved before the
 * screens that list it are started.
 */
package com.zenmeza.cn.order;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.order.NewOrderDetailActivity;
import com.zenmeza.cn.activity.order.OrderDetailShipmentsActivity;
import com.zenmeza.cn.activity.order.OrderDetailTuihuoActivity;
import com.zenmeza.cn.activity.order.OrderDetailTuihuoFragActivity;
import com.zenmeza.cn.activity.order.OrderOutStorageDetailActivity;
import com.zenmeza.cn.activity.order.OrderShipmentsDetailActivitv;
import com.zenmeza.cn.business.BusinessListJobsTest;
import com.zenmeza.cn.customer.CustomerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An order's stock-outs, shipments and returns (made by the warehouse; the seeded order 900 of 李娜). */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailJobsTest {

	/** Waits for a row showing the text in the screen's list and taps it. */
	private static void open(Activity screen, final ListView list, final String text) throws Exception {
		// The condition needs at least one row and the text somewhere among the row texts. It only
		// confirms that the text is present and does not find which row holds it.
		CustomerTestSupport.waitFor(text, () -> CustomerTestSupport.rows(list) > 0 && CustomerTestSupport.texts(list).contains(text));
		// The clicked child is the first one after the headers, not the row containing the text,
		// so callers rely on that text being in the first data row. With one header, at is 1, and
		// child 1, position 1 and id 1 are passed.
		int at = list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(at), at, at);
	}

	/**
	 * Every test uses this to tell that a screen has loaded: it waits until the text collected by
	 * BusinessListJobsTest.shown from the screen contains the given text.
	 */
	private static void shows(final Activity screen, final String text) throws Exception {
		CustomerTestSupport.waitFor(text, () -> BusinessListJobsTest.shown(screen).contains(text));
	}

	@Test
	public void orderShowsItsStockOutsShipmentsAndReturns() throws Exception {
		// Logging in comes before any screen starts, so the screens' requests run as the seeded
		// user who owns order 900.
		CustomerTestSupport.login("13800000002");
		final NewOrderDetailActivity detail = CustomerTestSupport.start(NewOrderDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewOrderDetailActivity.class).putExtra("orderId", "900"));
		// The stock-out slips are listed directly in the detail screen's listview. Opening the
		// slip's row must start OrderOutStorageDetailActivity showing "东区发出".
		shows(detail, "已发货的示例订单");
		open(detail, (ListView) detail.findViewById(R.id.listview), "CK202610090001");
		shows(CustomerTestSupport.next(detail, OrderOutStorageDetailActivity.class), "东区发出");

		// Tapping the shipments radio button starts a separate activity, so the next screen is
		// taken from detail and its own listview is searched.
		OrderJobsTest.tap(detail, R.id.rb_fahuo_info);
		OrderDetailShipmentsActivity shipments = CustomerTestSupport.next(detail, OrderDetailShipmentsActivity.class);
		open(shipments, (ListView) shipments.findViewById(R.id.listview), "FH202610090001");
		shows(CustomerTestSupport.next(shipments, OrderShipmentsDetailActivitv.class), "首批发货");

		// The returns button is tapped on the same detail screen, even after the shipments screen
		// was opened from it.
		OrderJobsTest.tap(detail, R.id.rb_tuihuo);
		OrderDetailTuihuoFragActivity returns = CustomerTestSupport.next(detail, OrderDetailTuihuoFragActivity.class);
		open(returns, (ListView) returns.findViewById(R.id.listview), "TH202610150001");
		shows(CustomerTestSupport.next(returns, OrderDetailTuihuoActivity.class), "包装破损");
	}

	@Test
	public void olderOrderDetailShowsTheOrderAndOpensItsApprovals() throws Exception {
		CustomerTestSupport.login("13800000002");
		// The seeded order "900" goes through the same helper as the agreement test, so both older
		// screens are checked the same way.
		olderDetailOpensItsApprovals(com.zenmeza.cn.activity.order.OrderDetailActivity.class, "900", "已发货的示例订单");
	}

	@Test
	public void olderAgreementDetailShowsTheAgreementAndOpensItsApprovals() throws Exception {
		// The agreement's id comes from a freshly saved contract, and its title is the text
		// awaited on the older detail screen.
		com.zenmeza.cn.entity.User user = CustomerTestSupport.login("13800000002");
		olderDetailOpensItsApprovals(com.zenmeza.cn.activity.order.AgreementDetailActivity.class,
				contract(user, "旧版详情合同", "HT-OLD-1", "5000"), "旧版详情合同");
	}

	@Test
	public void agreementDeliveryPlanIsAddedListedAndOpened() throws Exception {
		com.zenmeza.cn.entity.User user = CustomerTestSupport.login("13800000002");
		// The new contract's id is passed as the "orderId" extra, the same key the order detail
		// screen uses.
		String id = contract(user, "交付计划合同", "HT-JF-1", "8000");
		final com.zenmeza.cn.activity.order.NewAgreementDetailActivity detail = CustomerTestSupport.start(
				com.zenmeza.cn.activity.order.NewAgreementDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), com.zenmeza.cn.activity.order.NewAgreementDetailActivity.class)
						.putExtra("orderId", id));
		shows(detail, "HT-JF-1");
		// The add button opens a popup, and its add_pay_plan item is reached through Robolectric's
		// latest popup. The click must therefore follow the tap before any other popup appears.
		OrderJobsTest.tap(detail, R.id.agreement_detail_title_add);
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.add_pay_plan).performClick();
		final com.zenmeza.cn.activity.order.AddPayPlanActivity add = CustomerTestSupport.next(detail,
				com.zenmeza.cn.activity.order.AddPayPlanActivity.class);
		// Saving before a product is picked must show the toast "产品名称不能为空", and the same add
		// screen is used for the next steps.
		OrderJobsTest.tap(add, R.id.order_huikuan_save_btn);
		org.junit.Assert.assertEquals("产品名称不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		OrderJobsTest.tap(add, R.id.pay_plan_good_name_layout);
		// The product name picked here is the text later searched for in the agreement's plan
		// list.
		CustomerTestSupport.pick(add, com.zenmeza.cn.activity.product.SelectProductActivity.class, R.id.select_product_list, "橙汁礼盒", 0);
		OrderJobsTest.tap(add, R.id.pay_plan_date_layout);
		// The date step is finished by clicking the popup's sure button, which accepts whatever
		// date the picker shows.
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.sure).performClick();
		OrderJobsTest.type(add, R.id.pay_plan_pay_num_layout, "20");
		OrderJobsTest.tap(add, R.id.order_huikuan_save_btn);
		// The add screen finishing is taken as the sign that the save went through.
		CustomerTestSupport.waitFor("the plan to be saved", add::isFinishing);

		// The plans sit inside a PullToRefreshListView, so open is given its inner ListView, and
		// that list's header count decides which child is clicked.
		final ListView plans = ((com.zenmeza.cn.pulltorefresh.PullToRefreshListView) detail.findViewById(R.id.base_listview))
				.getRefreshableView();
		open(detail, plans, "橙汁礼盒");
		shows(CustomerTestSupport.next(detail, com.zenmeza.cn.activity.order.AgreemnetPayPlanDetailActivity.class), "橙汁礼盒");
	}

	@Test
	public void agreementTextShortenedByAnEditLosesItsFullTextLink() throws Exception {
		com.zenmeza.cn.entity.User user = CustomerTestSupport.login("13800000002");
		StringBuilder text = new StringBuilder();
		// The 21-character sentence is appended until the length passes 200. Nine copies give 189,
		// which is still not over 200, so a tenth is added and the text ends at 210 characters.
		while (text.length() <= 200) {
			text.append("甲方按期交付全部货物，乙方验收合格后付款。");
		}
		// Unlike contract(), this save also sends start and end times and the long contractText,
		// so the full-text link has text long enough to appear.
		com.zenmeza.cn.net.ApiRequests.saveContract(user.getUserId(), new org.json.JSONObject().put("orderTitle", "正文合同")
				.put("custId", "3").put("orderNo", "HT-ZW-1").put("sum", "8000").put("auditUserId", "1")
				.put("startTime", "2030-01-01").put("endTime", "2030-12-31").put("contractText", text.toString())
				.put("userId", user.getUserId()).toString());
		// The id is the orderId of the first entry on page 1 of queryStatePageAn, which is taken
		// to be the contract just saved.
		String id = new org.json.JSONArray(new org.json.JSONObject(com.zenmeza.cn.net.ApiRequests.queryStatePageAn(
				user.getUserId(), "1", "1")).getString("contractlist")).getJSONObject(0).getString("orderId");
		Activity detail = agreementDetail(id, "HT-ZW-1");
		OrderJobsTest.tap(detail, R.id.tv_order_detail);
		final com.zenmeza.cn.activity.order.AgreementDetailBaseInfoActivity info = CustomerTestSupport.next(detail,
				com.zenmeza.cn.activity.order.AgreementDetailBaseInfoActivity.class);
		// The link view is held here so that the later check reads the same view after the text is
		// refreshed in place.
		final android.view.View link = info.findViewById(R.id.frag_agreement_content).findViewById(R.id.large_content_forword);
		org.junit.Assert.assertEquals(android.view.View.VISIBLE, link.getVisibility());

		// title_edit starts the edit screen for a result, which Robolectric only records. The test
		// takes that captured Intent and starts EditAgreementActivity itself.
		OrderJobsTest.tap(info, R.id.title_edit);
		Intent asked = org.robolectric.Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
		final com.zenmeza.cn.activity.order.EditAgreementActivity edit = CustomerTestSupport.start(
				com.zenmeza.cn.activity.order.EditAgreementActivity.class, asked);
		// The new text is five characters, far under the 210 saved before, so after the save the
		// link is expected to be hidden.
		OrderJobsTest.type(edit, R.id.add_agreement_layout_agreement_content, "按期交付。");
		OrderJobsTest.tap(edit, R.id.order_release_save_btn);
		CustomerTestSupport.waitFor("the edit to be saved", edit::isFinishing);
		// The info screen is not restarted: it must show the new text, and the same link view must
		// now be GONE.
		shows(info, "按期交付。");
		org.junit.Assert.assertEquals(android.view.View.GONE, link.getVisibility());
	}

	/** 李娜's agreement with the number given. Returns its id. */
	private static String agreement(com.zenmeza.cn.entity.User user, String no) throws Exception {
		// Unlike contract(), the title is fixed as "交付合同" plus the number and the sum as "8000",
		// so callers only choose the number.
		com.zenmeza.cn.net.ApiRequests.saveContract(user.getUserId(), new org.json.JSONObject().put("orderTitle", "交付合同" + no)
				.put("custId", "3").put("orderNo", no).put("sum", "8000").put("auditUserId", "1")
				.put("userId", user.getUserId()).toString());
		return new org.json.JSONArray(new org.json.JSONObject(com.zenmeza.cn.net.ApiRequests.queryStatePageAn(
				user.getUserId(), "1", "1")).getString("contractlist")).getJSONObject(0).getString("orderId");
	}

	/**
	 * Starts the agreement detail screen with the id as "orderId" and returns only once the number
	 * is shown, so callers can tap its views straight away.
	 */
	private static Activity agreementDetail(String id, String no) throws Exception {
		Activity detail = CustomerTestSupport.start(com.zenmeza.cn.activity.order.NewAgreementDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), com.zenmeza.cn.activity.order.NewAgreementDetailActivity.class)
						.putExtra("orderId", id));
		shows(detail, no);
		return detail;
	}

	@Test
	public void deliveryPlanKeepsTheUnitOfTheProductPickedLast() throws Exception {
		com.zenmeza.cn.entity.User user = CustomerTestSupport.login("13800000002");
		String id = agreement(user, "HT-JF-3");
		Activity detail = agreementDetail(id, "HT-JF-3");
		OrderJobsTest.tap(detail, R.id.agreement_detail_title_add);
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.add_pay_plan).performClick();
		final com.zenmeza.cn.activity.order.AddPayPlanActivity add = CustomerTestSupport.next(detail,
				com.zenmeza.cn.activity.order.AddPayPlanActivity.class);
		OrderJobsTest.tap(add, R.id.pay_plan_good_name_layout);
		// 橙汁 is picked first and a unit is chosen for it from the dialog. Only afterwards is the
		// product switched, which is the case the test covers.
		CustomerTestSupport.pick(add, com.zenmeza.cn.activity.product.SelectProductActivity.class, R.id.select_product_list, "橙汁", 0);
		OrderJobsTest.tap(add, R.id.pay_plan_pay_measure_layout);
		ListView units = (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.product_search_dialog_lv);
		// The row count is read and discarded before the first unit row is clicked.
		CustomerTestSupport.rows(units);
		units.performItemClick(units.getChildAt(0), 0, 0);
		OrderJobsTest.tap(add, R.id.pay_plan_good_name_layout);
		// The second pick, 薯片, is the product picked last, and the assertions below expect its
		// unit 袋 with id 2.
		CustomerTestSupport.pick(add, com.zenmeza.cn.activity.product.SelectProductActivity.class, R.id.select_product_list, "薯片", 0);
		OrderJobsTest.tap(add, R.id.pay_plan_date_layout);
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.sure).performClick();
		OrderJobsTest.type(add, R.id.pay_plan_pay_num_layout, "5");
		OrderJobsTest.tap(add, R.id.order_huikuan_save_btn);
		CustomerTestSupport.waitFor("the plan to be saved", add::isFinishing);
		// The saved plan is read back through queryOrderPage, as the first entry of
		// deliveryPlanList, instead of through the screen.
		org.json.JSONObject saved = new org.json.JSONArray(new org.json.JSONObject(com.zenmeza.cn.net.ApiRequests.queryOrderPage(
				user.getUserId(), id, "1")).getString("deliveryPlanList")).getJSONObject(0);
		org.junit.Assert.assertEquals("袋", saved.getString("origMeasureName"));
		org.junit.Assert.assertEquals(2, saved.getLong("origMeasureId"));
	}

	/** 李娜's agreement with the number given and a delivery plan of 3 橙汁礼盒 at 88; opens the plan from the agreement. */
	private static com.zenmeza.cn.activity.order.AgreemnetPayPlanDetailActivity planOfAgreement(String no) throws Exception {
		com.zenmeza.cn.entity.User user = CustomerTestSupport.login("13800000002");
		String id = agreement(user, no);
		// The plan is saved before the detail screen starts, so the plan list already holds its
		// row when open searches it.
		com.zenmeza.cn.net.ApiRequests.saveDeliveryPlan(user.getUserId(), new org.json.JSONObject().put("orderId", id)
				.put("proId", "101").put("proName", "橙汁礼盒").put("measureId", "1").put("origMeasureId", "1")
				.put("origMeasureName", "盒").put("origMeasureNum", "3").put("price", "88").put("batchNo", "1")
				.put("deliveryDate", "2030-01-01").toString());
		Activity detail = agreementDetail(id, no);
		open(detail, ((com.zenmeza.cn.pulltorefresh.PullToRefreshListView) detail.findViewById(R.id.base_listview))
				.getRefreshableView(), "橙汁礼盒");
		final com.zenmeza.cn.activity.order.AgreemnetPayPlanDetailActivity plan = CustomerTestSupport.next(detail,
				com.zenmeza.cn.activity.order.AgreemnetPayPlanDetailActivity.class);
		// The caller gets the plan screen only after it shows the product name, so its title_edit
		// can be tapped at once.
		shows(plan, "橙汁礼盒");
		return plan;
	}

	/** On the delivery edit screen: picks 薯片 (6.5 a 袋) as the product, then the first unit of the unit list; returns the price shown. */
	private static String priceOfTheFirstUnitAfterPickingChips(Activity edit, int productRow, int unitRow, int price)
			throws Exception {
		// The three view ids are passed in so that both the plan and record edit screens can run
		// the same steps.
		OrderJobsTest.tap(edit, productRow);
		CustomerTestSupport.pick(edit, com.zenmeza.cn.activity.product.SelectProductActivity.class, R.id.select_product_list, "薯片", 0);
		OrderJobsTest.tap(edit, unitRow);
		final ListView units = (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.product_search_dialog_lv);
		// Waiting until 袋 appears means the unit list belongs to 薯片 and not to the product the
		// plan was saved with. Only then is row 0 clicked.
		CustomerTestSupport.waitFor("the units of 薯片", () -> CustomerTestSupport.rows(units) > 0
				&& CustomerTestSupport.texts(units).contains("袋"));
		units.performItemClick(units.getChildAt(0), 0, 0);
		// The price is read from the TextView just after the unit click. Callers expect "6.5" for
		// the first unit of 薯片.
		return ((android.widget.TextView) edit.findViewById(price)).getText().toString();
	}

	@Test
	public void deliveryPlanEditedToAnotherProductListsThatProductsUnitsAndPrice() throws Exception {
		com.zenmeza.cn.activity.order.AgreemnetPayPlanDetailActivity plan = planOfAgreement("HT-JF-5");
		OrderJobsTest.tap(plan, R.id.title_edit);
		// The edit screen is started from the Intent that title_edit asked for, so it gets
		// whatever extras the plan screen passes.
		com.zenmeza.cn.activity.order.EditPayPlanActivity edit = CustomerTestSupport.start(
				com.zenmeza.cn.activity.order.EditPayPlanActivity.class,
				org.robolectric.Shadows.shadowOf(plan).getNextStartedActivityForResult().intent);
		org.junit.Assert.assertEquals("6.5", priceOfTheFirstUnitAfterPickingChips(edit, R.id.pay_plan_good_name_layout,
				R.id.pay_plan_pay_measure_layout, R.id.pay_plan_pay_price));
	}

	@Test
	public void deliveryRecordEditedToAnotherProductListsThatProductsUnitsAndPrice() throws Exception {
		com.zenmeza.cn.entity.User user = CustomerTestSupport.login("13800000002");
		String id = agreement(user, "HT-JF-6");
		// The seeded record carries a receiver in place of the plan's batchNo, and is saved before
		// the agreement detail starts.
		com.zenmeza.cn.net.ApiRequests.saveDeliveryRecord(user.getUserId(), new org.json.JSONObject().put("orderId", id)
				.put("proId", "101").put("proName", "橙汁礼盒").put("measureId", "1").put("origMeasureId", "1")
				.put("origMeasureName", "盒").put("origMeasureNum", "3").put("price", "88").put("receiver", "王五")
				.put("deliveryDate", "2030-01-01").toString());
		Activity detail = agreementDetail(id, "HT-JF-6");
		// The delivery records button starts AgreementDetailPayRecordeActivity, whose list is also
		// a PullToRefreshListView.
		OrderJobsTest.tap(detail, R.id.rb_jiaofu_record_info);
		Activity records = CustomerTestSupport.next(detail, com.zenmeza.cn.activity.order.AgreementDetailPayRecordeActivity.class);
		open(records, ((com.zenmeza.cn.pulltorefresh.PullToRefreshListView) records.findViewById(R.id.huikuan_plan_list))
				.getRefreshableView(), "橙汁礼盒");
		Activity record = CustomerTestSupport.next(records, com.zenmeza.cn.activity.order.AgreementPayRecordDetailActivity.class);
		shows(record, "橙汁礼盒");
		OrderJobsTest.tap(record, R.id.title_edit);
		com.zenmeza.cn.activity.order.EditPayRecordActivity edit = CustomerTestSupport.start(
				com.zenmeza.cn.activity.order.EditPayRecordActivity.class,
				org.robolectric.Shadows.shadowOf(record).getNextStartedActivityForResult().intent);
		org.junit.Assert.assertEquals("6.5", priceOfTheFirstUnitAfterPickingChips(edit, R.id.pay_record_good_name_layout,
				R.id.pay_record_pay_measure_layout, R.id.pay_record_pay_price));
	}

	@Test
	public void deliveryPlanWithItsPriceClearedIsShownAfterTheEdit() throws Exception {
		final com.zenmeza.cn.activity.order.AgreemnetPayPlanDetailActivity plan = planOfAgreement("HT-JF-4");
		OrderJobsTest.tap(plan, R.id.title_edit);
		Intent asked = org.robolectric.Shadows.shadowOf(plan).getNextStartedActivityForResult().intent;
		final com.zenmeza.cn.activity.order.EditPayPlanActivity edit = CustomerTestSupport.start(
				com.zenmeza.cn.activity.order.EditPayPlanActivity.class, asked);
		// The price is cleared to empty text, and the save must still go through and finish the
		// edit screen.
		OrderJobsTest.type(edit, R.id.pay_plan_pay_price_layout, "");
		OrderJobsTest.tap(edit, R.id.order_huikuan_save_btn);
		CustomerTestSupport.waitFor("the edit to be saved", edit::isFinishing);
		// The edit's result code and Intent are handed back to the plan screen by hand, because
		// Robolectric does not deliver them. The plan must then show the product again after the
		// reload with an empty price.
		org.robolectric.Shadows.shadowOf(plan).receiveResult(asked, org.robolectric.Shadows.shadowOf(edit).getResultCode(),
				org.robolectric.Shadows.shadowOf(edit).getResultIntent());
		shows(plan, "橙汁礼盒");
	}

	@Test
	public void orderRemindersListTheWarehouseSlipsAndOpenTheOrder() throws Exception {
		CustomerTestSupport.login("13800000002");
		// Started with no extras, and the list is expected to hold the seeded order's row.
		final com.zenmeza.cn.activity.order.MyOrderListActivity reminders = CustomerTestSupport.start(
				com.zenmeza.cn.activity.order.MyOrderListActivity.class);
		final ListView rows = ((com.zenmeza.cn.pulltorefresh.PullToRefreshListView) reminders.findViewById(R.id.base_listview))
				.getRefreshableView();
		// After the order's row appears, the same rows must also include the texts "已发货" and
		// "已退货".
		open(reminders, rows, "已发货的示例订单");
		org.junit.Assert.assertTrue(CustomerTestSupport.texts(rows).contains("已发货"));
		org.junit.Assert.assertTrue(CustomerTestSupport.texts(rows).contains("已退货"));
		NewOrderDetailActivity order = CustomerTestSupport.next(reminders, NewOrderDetailActivity.class);
		// The opened order must have received "900" as its "orderId" extra.
		org.junit.Assert.assertEquals("900", order.getIntent().getStringExtra("orderId"));
	}

	@Test
	public void agreementDeliveryRecordIsAddedAndListed() throws Exception {
		com.zenmeza.cn.entity.User user = CustomerTestSupport.login("13800000002");
		com.zenmeza.cn.net.ApiRequests.saveContract(user.getUserId(), new org.json.JSONObject().put("orderTitle", "交付记录合同")
				.put("custId", "3").put("orderNo", "HT-JF-2").put("sum", "8000").put("auditUserId", "1")
				.put("userId", user.getUserId()).toString());
		// This screen takes the whole contract as an AgreementBean under "bean". Gson builds it
		// from the first entry of the contract list.
		com.zenmeza.cn.entity.AgreementBean agreement = new com.google.gson.Gson().fromJson(new org.json.JSONArray(
				new org.json.JSONObject(com.zenmeza.cn.net.ApiRequests.queryStatePageAn(user.getUserId(), "1", "1"))
						.getString("contractlist")).getJSONObject(0).toString(), com.zenmeza.cn.entity.AgreementBean.class);
		final com.zenmeza.cn.activity.order.AgreementDetailPayRecordeActivity records = CustomerTestSupport.start(
				com.zenmeza.cn.activity.order.AgreementDetailPayRecordeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), com.zenmeza.cn.activity.order.AgreementDetailPayRecordeActivity.class)
						.putExtra("bean", agreement));
		// On this screen title_edit opens AddPayRecordActivity and not an edit screen.
		OrderJobsTest.tap(records, R.id.title_edit);
		final com.zenmeza.cn.activity.order.AddPayRecordActivity add = CustomerTestSupport.next(records,
				com.zenmeza.cn.activity.order.AddPayRecordActivity.class);
		OrderJobsTest.tap(add, R.id.pay_record_good_name_layout);
		CustomerTestSupport.pick(add, com.zenmeza.cn.activity.product.SelectProductActivity.class, R.id.select_product_list, "橙汁礼盒", 0);
		OrderJobsTest.tap(add, R.id.pay_record_date_layout);
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.sure).performClick();
		// With a product and date set but no quantity, saving must show "交付数量不能为空" and leave the
		// screen open for the next try.
		OrderJobsTest.tap(add, R.id.order_huikuan_save_btn);
		org.junit.Assert.assertEquals("交付数量不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		OrderJobsTest.type(add, R.id.pay_record_pay_num_layout, "12");
		OrderJobsTest.tap(add, R.id.order_huikuan_save_btn);
		CustomerTestSupport.waitFor("the record to be saved", add::isFinishing);

		// A fresh records screen is started from a copy of the first one's Intent, so the new
		// record is listed by a new load.
		final com.zenmeza.cn.activity.order.AgreementDetailPayRecordeActivity again = CustomerTestSupport.start(
				com.zenmeza.cn.activity.order.AgreementDetailPayRecordeActivity.class, new Intent(records.getIntent()));
		open(again, ((com.zenmeza.cn.pulltorefresh.PullToRefreshListView) again.findViewById(R.id.huikuan_plan_list))
				.getRefreshableView(), "橙汁礼盒");
		shows(CustomerTestSupport.next(again, com.zenmeza.cn.activity.order.AgreementPayRecordDetailActivity.class), "橙汁礼盒");
	}

	/** Saves a contract of the user's for customer 3 and returns its id (the newest of his contracts). */
	private static String contract(com.zenmeza.cn.entity.User user, String title, String no, String sum) throws Exception {
		// The audit user is always "1" and the customer "3". The newest-first reading of page 1
		// gives the id of the contract just saved.
		com.zenmeza.cn.net.ApiRequests.saveContract(user.getUserId(), new org.json.JSONObject().put("orderTitle", title)
				.put("custId", "3").put("orderNo", no).put("sum", sum).put("auditUserId", "1")
				.put("userId", user.getUserId()).toString());
		return new org.json.JSONArray(new org.json.JSONObject(com.zenmeza.cn.net.ApiRequests.queryStatePageAn(
				user.getUserId(), "1", "1")).getString("contractlist")).getJSONObject(0).getString("orderId");
	}

	/** Opens the older detail screen on the order or contract, waits for the text, then opens its approvals. */
	private static void olderDetailOpensItsApprovals(Class<? extends Activity> screen, String orderId, String text)
			throws Exception {
		// The order and contract screens both take their id under "orderId", so one helper serves
		// both.
		Activity detail = CustomerTestSupport.start(screen,
				new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("orderId", orderId));
		shows(detail, text);
		// Reaching OrderExaminationLookActivity from tv_approve_info is itself the check, because
		// the returned screen is not examined further.
		OrderJobsTest.tap(detail, R.id.tv_approve_info);
		CustomerTestSupport.next(detail, com.zenmeza.cn.activity.order.OrderExaminationLookActivity.class);
	}
}
