/*
 * Robolectric tests that drive the promotion screens end to end against the server that
 * ApiRequests calls, covering applying, editing, approving, searching, subordinate lists, offline
 * reloads and recording execution during a visit. Each test starts logged in as the user that
 * setUp stores in li. Helpers seed customers and promotions straight through ApiRequests, and then
 * the test drives the activities through the FieldTestSupport and CustomerTestSupport steps. Tests
 * switch between the two seeded logins with login(), and server data persists across tests in the
 * same JVM, so lookups search by a customer name or id the test has just created.
 */
package com.zenmeza.cn.field;

import static com.zenmeza.cn.field.FieldTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.ClientUserSelectActivity;
import com.zenmeza.cn.activity.order.OrderChooseUserActivity;
import com.zenmeza.cn.activity.sales.NewSalesDetailActivity;
import com.zenmeza.cn.activity.sales.PromotionApplyActivity;
import com.zenmeza.cn.activity.sales.SalesApprovalActivity;
import com.zenmeza.cn.activity.sales.SalesDownAllManagerActivity;
import com.zenmeza.cn.activity.sales.SalesDownManagerActivity;
import com.zenmeza.cn.activity.sales.SalesManagerActivity;
import com.zenmeza.cn.activity.sales.SalesSearchRsaultActivity;
import com.zenmeza.cn.customer.CustomerTestSupport;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Apply for a promotion and edit it; it waits in the approver's list, opens and is approved. My
 * promotions list it and a search by customer name finds it; the manager sees it among the subordinates'. An
 * approved promotion's execution is recorded during a visit; the past visit shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesJobsTest {


	/**
	 * The applicant for most tests. A later login() does not replace it, so li.getUserId() keeps
	 * naming this user after a test switches to the approver's login.
	 */
	private User li;

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so every test begins with this user's login stored, whatever the
		// previous test left behind.
		li = login("13800000002");
	}

	/** Sends a promotion of the logged-in user's for the customer, to be approved by 张伟, as the apply screen sends it. */
	private static void applyFor(User user, Custom c) throws Exception {
		// The start is now plus 86400000 ms (one day) and the end is now plus eight days. If the
		// run falls on the 10th of a month, the dates are the 11th and the 18th, so both lie ahead
		// of today.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// The same fields the apply screen posts: a fee of "800", the user as their own leader,
		// approver id "1" (the id that savePromoteAudit is called with elsewhere in this file),
		// and empty product and goods arrays.
		org.json.JSONObject p = new org.json.JSONObject().put("custId", c.getCustId()).put("sum", "800").put("desc", "")
				.put("startTime", f.format(new Date(System.currentTimeMillis() + 86400000L)))
				.put("endTime", f.format(new Date(System.currentTimeMillis() + 8 * 86400000L))).put("leader", user.getUserId())
				.put("auditUser", "1").put("productJsons", new org.json.JSONArray()).put("goodJsons", new org.json.JSONArray());
		// getBoolean throws if "result" is absent, so a malformed reply fails here as surely as a
		// false one.
		assertEquals(true, new org.json.JSONObject(ApiRequests.savePromoteData(user.getUserId(), p.toString())).getBoolean("result"));
	}

	/** The rows of the promotion list a fragment of the given class shows. */
	private static ListView salesList(android.support.v4.app.FragmentActivity a, Class<?> fragment) {
		// getFragments lists only the fragments the activity has created so far. The first one
		// that is an instance of the class wins.
		for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (fragment.isInstance(f)) {
				// rows and texts work on a plain ListView, so this returns the one wrapped inside
				// the pull-to-refresh view.
				return ((PullToRefreshListView) f.getView().findViewById(R.id.lv_sales_list)).getRefreshableView();
			}
		}
		// Fails at once, unlike salesView, which returns null so that callers can poll until the
		// pager creates the fragment.
		throw new AssertionError("no " + fragment.getSimpleName());
	}

	/** Taps a field that opens the colleague picker and picks the colleague there. */
	private static void pick(Activity a, int viewId, String name) throws Exception {
		a.findViewById(viewId).performClick();
		// The click above starts the colleague picker. The shared pick step selects the row with
		// this name in R.id.list and confirms with choose_end.
		CustomerTestSupport.pick(a, OrderChooseUserActivity.class, R.id.list, name, R.id.choose_end);
	}

	/** Taps a date field and confirms its pop-up with the year wheel turned by the given number of years. */
	private static void chooseDate(Activity a, int viewId, int years) {
		a.findViewById(viewId).performClick();
		// Reads the application's latest pop-up window, so this works only because the click just
		// above opened the date pop-up.
		android.view.View wheels = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		com.zenmeza.cn.timehandler.WheelView year = (com.zenmeza.cn.timehandler.WheelView) wheels.findViewById(R.id.one);
		// The offset is relative to the year shown. An offset of 0 leaves today's date, -1 goes
		// back one year, and 1 goes forward one year.
		year.setCurrentItem(year.getCurrentItem() + years);
		// Confirming the pop-up is what writes the date into the field and runs the screen's date
		// checks.
		wheels.findViewById(R.id.sure).performClick();
	}

	/** Taps a field that opens the text editor and types the text there. */
	private static void type(Activity a, int viewId, String text) {
		a.findViewById(viewId).performClick();
		// The click opens the text editor, and the shared type step fills it in and returns.
		CustomerTestSupport.type(a, text);
	}

	/**
	 * Looks the customer up under whichever user AppPrefs says is logged in, with the same filter
	 * arguments as FieldTestSupport.customer. The name it finds depends on the current login and
	 * on the server's current data.
	 */
	private static String customerName(String custId) throws Exception {
		org.json.JSONArray all = new org.json.JSONObject(com.zenmeza.cn.net.ApiRequests.advancedSearchCustomer(
				com.zenmeza.cn.util.AppPrefs.getLoginUserId(org.robolectric.RuntimeEnvironment.getApplication()),
				"", "", "", "", "", "", "", "", "1", "0")).getJSONArray("list");
		for (int i = 0; i < all.length(); i++) {
			if (custId.equals(all.getJSONObject(i).getString("custId"))) {
				return all.getJSONObject(i).getString("custName");
			}
		}
		throw new AssertionError("no customer " + custId);
	}

	@Test
	public void applyForAPromotionThatWaitsForApproval() throws Exception {
		final PromotionApplyActivity apply = start(PromotionApplyActivity.class);
		// The barcode button asks for the scanner for a result. scan then opens it, shows the
		// camera a CODE_128 image of the code, and hands the answer back to this screen.
		apply.findViewById(R.id.promotion_release_barcode_btn).performClick();
		scan(apply, "6900000000011");
		// The product lookup runs in the background, so the test polls until the latest dialog is
		// the search result dialog.
		waitFor("scan result", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.product_search_dialog_lv) != null);
		final ListView results = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.product_search_dialog_lv);
		// Exactly one product must match the scanned code.
		assertEquals(1, rows(results));
		// The result list has no header, so child 0 is position 0.
		results.performItemClick(results.getChildAt(0), 0, 0);
		Dialog product = ShadowDialog.getLatestDialog();
		((EditText) product.findViewById(R.id.dialog_promotion_product_num_ed)).setText("40");
		((EditText) product.findViewById(R.id.dialog_promotion_product_price_ed)).setText("12");
		// Confirms the product with quantity 40 at price 12, adding it to the promotion.
		product.findViewById(R.id.dialog_promotion_product_done).performClick();
		// the customer's name as the server has it now (other tests of this JVM may have renamed it)
		final String custName = customerName("2");
		// Opens the customer picker. The customer is then chosen by its current name and confirmed
		// with the title's save button.
		apply.findViewById(R.id.promotion_client_name_tv).performClick();
		CustomerTestSupport.pick(apply, ClientUserSelectActivity.class, R.id.select_client_lv, custName, R.id.select_client_title_save);
		type(apply, R.id.promotion_apply_price_tv, "800");

		// Saving is tried before any date is set, so the start-time check must be the first one to
		// refuse.
		apply.findViewById(R.id.promotion_apply_save_btn).performClick();
		assertEquals("促销开始时间不能为空", ShadowToast.getTextOfLatestToast());

		// the dates through their pop-ups: an end before today is refused; then the start (today), then the end a year on
		TextView end = (TextView) apply.findViewById(R.id.promotion_end_time_tv);
		// Choosing an end date one year back is refused with a toast, and the end field is left
		// empty.
		chooseDate(apply, R.id.promotion_end_time_tv, -1);
		assertEquals("结束时间不能小于当前时间", ShadowToast.getTextOfLatestToast());
		assertEquals("", end.getText().toString());
		// The start date is set first, to today, and the end date one year on. The assertions
		// below check both texts.
		chooseDate(apply, R.id.promotion_start_time_tv, 0);
		chooseDate(apply, R.id.promotion_end_time_tv, 1);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals(f.format(new Date()), ((TextView) apply.findViewById(R.id.promotion_start_time_tv)).getText().toString());
		// The end date must begin with next year and a dash. A run in year Y expects the prefix
		// "Y+1-", computed from the calendar at run time.
		assertTrue(end.getText().toString(), end.getText().toString().startsWith((java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1) + "-"));
		// With the charge person set but no approver, saving is refused and the screen stays open.
		pick(apply, R.id.promotion_charge_person_tv, "李娜");
		apply.findViewById(R.id.promotion_apply_save_btn).performClick();
		assertEquals("审批人不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(apply.isFinishing());

		pick(apply, R.id.promotion_audit_person_tv, "张伟");
		apply.findViewById(R.id.promotion_apply_save_btn).performClick();
		// The toast in the message is read when the string is built, which happens before the wait
		// begins.
		waitFor("promotion sent (last toast: " + ShadowToast.getTextOfLatestToast() + ")", apply::isFinishing);

		// before it is approved, the applicant raises the fee
		final SalesManagerActivity sales = start(SalesManagerActivity.class);
		// SalesListFragment2 holds the applicant's own promotions on this screen.
		final ListView mine = salesList(sales, com.zenmeza.cn.fragment.SalesListFragment2.class);
		waitFor("my promotions", () -> rows(mine) > 0 && texts(mine).contains(custName));
		int mineRow = 0;
		// The wait above guarantees that some visible child holds the name, so this scan stops at
		// that child.
		while (!texts(mine.getChildAt(mineRow)).contains(custName)) {
			mineRow++;
		}
		// performItemClick takes an adapter position, which counts header rows, while getChildAt
		// counts views only. That is why the header count is added.
		mine.performItemClick(mine.getChildAt(mineRow), mineRow + mine.getHeaderViewsCount(), 0);
		final NewSalesDetailActivity own = next(sales, NewSalesDetailActivity.class);
		waitFor("promotion shown", () -> custName.contentEquals(((TextView) own.findViewById(R.id.tv_sales_detail_custom)).getText()));
		assertTrue(own.findViewById(R.id.tv_sales_detail_custom).isShown());
		// tap resets ButterKnife's shared click guard first, in case an earlier screen left it
		// down and the click would be ignored.
		tap(own, R.id.btn_sales_detail_edit);
		final com.zenmeza.cn.activity.sales.EditPromotionActivity edit = next(own, com.zenmeza.cn.activity.sales.EditPromotionActivity.class);
		// Raises the fee from 800 to 950 before anyone has approved the promotion.
		type(edit, R.id.promotion_apply_price_tv, "950");
		edit.findViewById(R.id.promotion_apply_save_btn).performClick();
		waitFor("promotion updated (last toast: " + ShadowToast.getTextOfLatestToast() + ")", edit::isFinishing);

		// Switches the stored login to the approver. The li field still holds the applicant for
		// the server check at the end.
		login("13800000001");
		SalesManagerActivity manager = start(SalesManagerActivity.class);
		// This button opens the list of promotions waiting for this user's approval.
		tap(manager, R.id.btn_sales_check);
		SalesApprovalActivity approvals = next(manager, SalesApprovalActivity.class);
		final ListView waiting = ((PullToRefreshListView) approvals.findViewById(R.id.lv_approval_sales_list)).getRefreshableView();
		waitFor("waiting promotions", () -> rows(waiting) > 0 && texts(waiting).contains(custName));
		int row = 0;
		while (!texts(waiting.getChildAt(row)).contains(custName)) {
			row++;
		}
		// Same row search and position arithmetic as for the applicant's own list above.
		waiting.performItemClick(waiting.getChildAt(row), row + waiting.getHeaderViewsCount(), 0);
		final NewSalesDetailActivity detail = next(approvals, NewSalesDetailActivity.class);
		final TextView custom = (TextView) detail.findViewById(R.id.tv_sales_detail_custom);
		waitFor("promotion shown", () -> custName.contentEquals(custom.getText()));
		// The detail must show 950, which proves the edit reached the approver's view.
		assertTrue(texts(detail.getWindow().getDecorView()), texts(detail.getWindow().getDecorView()).contains("950"));
		// The button's label shows that this promotion awaits this user's decision.
		assertEquals("去审批", ((TextView) detail.findViewById(R.id.btn_sales_detail_approval)).getText().toString());

		tap(detail, R.id.btn_sales_detail_approval);
		final com.zenmeza.cn.activity.order.OrderExaminationActivity approve = next(detail, com.zenmeza.cn.activity.order.OrderExaminationActivity.class);
		tap(approve, R.id.linearLayout1);
		// Saving with no opinion entered is refused with a toast, and the screen stays open.
		tap(approve, R.id.add_save);
		assertEquals("请填写审批意见", ShadowToast.getTextOfLatestToast());
		((EditText) approve.findViewById(R.id.et_input)).setText("同意, 注意控制费用");
		// With an opinion typed, the save goes through and the approval screen finishes.
		tap(approve, R.id.add_save);
		waitFor("approved", approve::isFinishing);
		// Queries the applicant's promotions for customer "2". The audit states of all results are
		// joined with spaces, so any one of them reading 已通过 passes the check.
		org.json.JSONArray found = new org.json.JSONArray(ApiRequests.searchCustomerKeyword(li.getUserId(), "2", ""));
		String states = "";
		for (int i = 0; i < found.length(); i++) {
			states += found.getJSONObject(i).getString("auditStateDisplay") + " ";
		}
		assertEquals(true, states.contains("已通过"));
	}

	/** Scans a product's bar code on the apply screen and confirms it with the quantity and price. */
	private static void scanProduct(PromotionApplyActivity apply, String code, String num, String price) throws Exception {
		apply.findViewById(R.id.promotion_release_barcode_btn).performClick();
		scan(apply, code);
		// The isShowing check stops an earlier scan's dismissed dialog from being taken as this
		// scan's result dialog.
		waitFor("scan result", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.product_search_dialog_lv) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		final ListView results = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.product_search_dialog_lv);
		// The result list fills in asynchronously, so the test waits for exactly one row before
		// clicking it.
		waitFor("scanned product", () -> rows(results) == 1);
		results.performItemClick(results.getChildAt(0), 0, 0);
		Dialog product = ShadowDialog.getLatestDialog();
		((EditText) product.findViewById(R.id.dialog_promotion_product_num_ed)).setText(num);
		((EditText) product.findViewById(R.id.dialog_promotion_product_price_ed)).setText(price);
		product.findViewById(R.id.dialog_promotion_product_done).performClick();
	}

	@Test
	public void eachProductOfAPromotionIsSavedWithItsOwnQuantity() throws Exception {
		// A fresh customer, so that this promotion is the only one under its name.
		newCustomer(li, "两种产品促销超市", "39.1600", "117.2400");
		final PromotionApplyActivity apply = start(PromotionApplyActivity.class);
		// Two scans, 40 units at 12 and 5 units at 10. The detail page must keep each product's
		// own quantity.
		scanProduct(apply, "6900000000011", "40", "12");
		scanProduct(apply, "6900000000028", "5", "10");
		apply.findViewById(R.id.promotion_client_name_tv).performClick();
		CustomerTestSupport.pick(apply, ClientUserSelectActivity.class, R.id.select_client_lv, "两种产品促销超市", R.id.select_client_title_save);
		type(apply, R.id.promotion_apply_price_tv, "600");
		chooseDate(apply, R.id.promotion_start_time_tv, 0);
		chooseDate(apply, R.id.promotion_end_time_tv, 1);
		pick(apply, R.id.promotion_charge_person_tv, "李娜");
		pick(apply, R.id.promotion_audit_person_tv, "张伟");
		apply.findViewById(R.id.promotion_apply_save_btn).performClick();
		waitFor("promotion sent (last toast: " + ShadowToast.getTextOfLatestToast() + ")", apply::isFinishing);

		final SalesManagerActivity sales = start(SalesManagerActivity.class);
		final ListView mine = salesList(sales, com.zenmeza.cn.fragment.SalesListFragment2.class);
		waitFor("my promotions", () -> rows(mine) > 0 && texts(mine).contains("两种产品促销超市"));
		int row = 0;
		while (!texts(mine.getChildAt(row)).contains("两种产品促销超市")) {
			row++;
		}
		mine.performItemClick(mine.getChildAt(row), row + mine.getHeaderViewsCount(), 0);
		final NewSalesDetailActivity detail = next(sales, NewSalesDetailActivity.class);
		final ListView products = (ListView) detail.findViewById(R.id.lv_sales_detail_product);
		// The detail loads its products after it opens. The adapter is checked first, before
		// counting rows, so that exactly two products can be waited for.
		waitFor("the promotion's products", () -> products.getAdapter() != null && rows(products) == 2);
		// Each quantity appears with its unit (瓶) in the product rows.
		assertTrue(texts(products), texts(products).contains("40瓶") && texts(products).contains("5瓶"));
	}

	@Test
	public void aMistypedPriceOfAPromotionProductIsRefusedAndCorrected() throws Exception {
		final PromotionApplyActivity apply = start(PromotionApplyActivity.class);
		apply.findViewById(R.id.promotion_release_barcode_btn).performClick();
		scan(apply, "6900000000011");
		waitFor("scan result", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.product_search_dialog_lv) != null);
		final ListView results = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.product_search_dialog_lv);
		// The search list has no header, so child 0 is position 0.
		results.performItemClick(results.getChildAt(0), 0, 0);
		Dialog product = ShadowDialog.getLatestDialog();
		TextView sum = (TextView) product.findViewById(R.id.dialog_promotion_product_order_sum);
		((EditText) product.findViewById(R.id.dialog_promotion_product_num_ed)).setText("40");
		// a second decimal point slips in
		((EditText) product.findViewById(R.id.dialog_promotion_product_price_ed)).setText("12..5");
		// The price field checks the text as it is set, so the toast is already up without any
		// wait, and the dialog stays open.
		assertEquals("您输入的数字不合法", ShadowToast.getTextOfLatestToast());
		assertTrue(product.isShowing());
		((EditText) product.findViewById(R.id.dialog_promotion_product_price_ed)).setText("12.5");
		// 40 units at 12.5 comes to 500, and the dialog's sum is recomputed from the corrected
		// price.
		assertTrue(sum.getText().toString(), sum.getText().toString().contains("500"));
	}

	@Test
	public void myPromotionsListAndFindAPromotionByItsCustomer() throws Exception {
		Custom c = newCustomer(li, "促销搜索测试超市", "39.1300", "117.2100");
		// Seeded through the API rather than the apply screen, so only the listing and search are
		// exercised.
		applyFor(li, c);
		final SalesManagerActivity sales = start(SalesManagerActivity.class);
		final ListView mine = salesList(sales, com.zenmeza.cn.fragment.SalesListFragment2.class);
		waitFor("my promotions", () -> rows(mine) > 0 && texts(mine).contains("促销搜索测试超市"));
		// The subordinates' list is hidden on this user's own promotions screen.
		assertFalse(sales.findViewById(R.id.lv_sales_xiashu).isShown());

		sales.findViewById(R.id.iv_search).performClick();
		android.view.View search = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		search.findViewById(R.id.business_search).performClick();
		// An empty search is refused with a toast before any request is made.
		assertEquals("请输入搜索条件", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.business_search_input)).setText("促销搜索");
		search.findViewById(R.id.business_search).performClick();
		// The search request completes in the background, and the result screen is started only
		// after it returns.
		waitFor("search results", () -> shadowOf(sales).peekNextStartedActivity() != null);
		SalesSearchRsaultActivity found = next(sales, SalesSearchRsaultActivity.class);
		ListView list = (ListView) found.findViewById(R.id.lv_sales_search);
		// Exactly one promotion matches the name fragment, and it is this test's customer.
		assertEquals(1, rows(list));
		assertEquals(true, texts(list).contains("促销搜索测试超市"));
	}

	/** From the promotions screen, opens the subordinates' list and taps 李娜; returns that list's screen. */
	private static SalesManagerActivity openLiNasPromotions() throws Exception {
		SalesManagerActivity sales = start(SalesManagerActivity.class);
		// Opens the title pop-up. Its "others" entry starts a second SalesManagerActivity that
		// lists the subordinates.
		sales.findViewById(R.id.ct_sales_manager).performClick();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ll_othersales_title).performClick();
		final SalesManagerActivity down = next(sales, SalesManagerActivity.class);
		final ListView subordinates = (ListView) down.findViewById(R.id.lv_sales_xiashu);
		waitFor("subordinates", () -> rows(subordinates) > 0 && texts(subordinates).contains("李娜"));
		int row = 0;
		while (!texts(subordinates.getChildAt(row)).contains("李娜")) {
			row++;
		}
		// The row index is passed as the position unchanged, with no header count added.
		subordinates.performItemClick(subordinates.getChildAt(row), row, 0);
		// Returns the subordinates' screen. The click has just started that subordinate's own
		// promotion screen, so callers take it with next.
		return down;
	}

	@Test
	public void aManagerSeesASubordinatesPromotions() throws Exception {
		Custom c = newCustomer(li, "下属促销测试超市", "39.1400", "117.2200");
		applyFor(li, c);
		login("13800000001");
		final SalesManagerActivity down = openLiNasPromotions();
		// SalesDownFragment on this screen lists the chosen subordinate's promotions.
		SalesDownManagerActivity hers = next(down, SalesDownManagerActivity.class);
		final ListView herList = salesList(hers, com.zenmeza.cn.fragment.SalesDownFragment.class);
		waitFor("li's promotions", () -> rows(herList) > 0 && texts(herList).contains("下属促销测试超市"));

		// The same subordinates' screen also opens a combined list of all subordinates'
		// promotions.
		down.findViewById(R.id.rl_sales_downall).performClick();
		SalesDownAllManagerActivity all = next(down, SalesDownAllManagerActivity.class);
		final ListView allList = salesList(all, com.zenmeza.cn.fragment.SalesAllFragment.class);
		waitFor("all subordinates' promotions", () -> rows(allList) > 0 && texts(allList).contains("下属促销测试超市"));
	}

	@Test
	public void aSubordinatesApprovedPromotionsOpenedOfflineShowOnceTheErrorIsTappedOnline() throws Exception {
		Custom c = newCustomer(li, "离线促销测试超市", "39.1600", "117.2400");
		applyFor(li, c);
		// The customer is new and holds one promotion, so result 0 is the one just applied for.
		String promoteId = new org.json.JSONArray(ApiRequests.searchCustomerKeyword(li.getUserId(), c.getCustId(), ""))
				.getJSONObject(0).getString("promoteId");
		login("13800000001");
		// Approves the promotion directly as the approver, with the same arguments used in
		// approvedPromotionFor.
		ApiRequests.savePromoteAudit("1", promoteId, "1", "同意", "");
		final SalesManagerActivity down = openLiNasPromotions();
		final SalesDownManagerActivity hers = next(down, SalesDownManagerActivity.class);

		// the approved tab is opened with the network gone
		ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connection can be restored below.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Both the active network and the mobile network are removed, so that the screen's
		// connectivity check sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// Opens the approved tab while offline.
		hers.findViewById(R.id.rb_sales3).performClick();
		// salesView stays null until the pager creates the tab's fragment, so that is checked
		// before reading its error text.
		waitFor("the network error", () -> salesView(hers, com.zenmeza.cn.fragment.PromoteStateThreeFragment2.class) != null
				&& hers.getString(R.string.net_error).equals(((TextView) salesView(hers,
						com.zenmeza.cn.fragment.PromoteStateThreeFragment2.class).findViewById(R.id.tv_sales_error)).getText().toString()));

		// Restores both entries before tapping the error. Tapping the error text reloads the tab.
		shadowOf(cm).setActiveNetworkInfo(online);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, online);
		salesView(hers, com.zenmeza.cn.fragment.PromoteStateThreeFragment2.class).findViewById(R.id.tv_sales_error).performClick();
		final ListView approved = salesList(hers, com.zenmeza.cn.fragment.PromoteStateThreeFragment2.class);
		// The list has to become visible again and show the approved promotion.
		waitFor("her approved promotions", () -> approved.isShown() && rows(approved) > 0 && texts(approved).contains("离线促销测试超市"));
	}

	@Test
	public void promotionsIApprovedPulledOfflineCanBePulledAgainOnline() throws Exception {
		// Leaves the applicant logged in with one approved promotion, and the test then switches
		// to the approver.
		approvedPromotionFor("审批离线测试超市", "39.1900", "117.2700");
		login("13800000001");
		SalesManagerActivity manager = start(SalesManagerActivity.class);
		tap(manager, R.id.btn_sales_check);
		final SalesApprovalActivity approvals = next(manager, SalesApprovalActivity.class);
		// Switches to the second tab of the approvals screen, which lists the promotions this user
		// has already approved.
		approvals.findViewById(R.id.rb_sales_approval2).performClick();
		final android.view.View tab = salesView(approvals, com.zenmeza.cn.fragment.SalesApprovalStateTwoFragment.class);
		final PullToRefreshListView pull = (PullToRefreshListView) tab.findViewById(R.id.lv_approval_sales_list);
		final ListView approved = pull.getRefreshableView();
		final TextView error = (TextView) tab.findViewById(R.id.tv_sales_error);
		// Waits for the first load to finish, so that the offline pull below starts a fresh
		// refresh.
		waitFor("promotions I approved", () -> rows(approved) > 0 && !pull.isPullRefreshing());

		// pulled down with the network gone: the error shows and the list stays there to be pulled again
		ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// Starts a pull refresh at once, with a delay of 0, while offline.
		pull.doPullRefreshing(true, 0);
		waitFor("the network error", () -> error.isShown() && approvals.getString(R.string.net_error).contentEquals(error.getText())
				&& !pull.isPullRefreshing());
		// After the failure, the list stays visible so it can be pulled again rather than being
		// replaced by the error.
		assertTrue(approved.isShown());

		shadowOf(cm).setActiveNetworkInfo(online);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, online);
		pull.doPullRefreshing(true, 0);
		// A second pull, once the connection is back, clears the error and refills the list.
		waitFor("promotions I approved again", () -> !error.isShown() && approved.isShown() && rows(approved) > 0);
	}

	/** The view of the fragment of the given class, once the pager has made it. */
	private static android.view.View salesView(android.support.v4.app.FragmentActivity a, Class<?> fragment) {
		for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (fragment.isInstance(f)) {
				return f.getView();
			}
		}
		// A null return lets waitFor poll until the pager has created the fragment.
		return null;
	}

	/** 李娜 applies for a promotion for a new customer and 张伟 approves it; 李娜 is logged in again. */
	private Custom approvedPromotionFor(String name, String lat, String lng) throws Exception {
		// The customer is created and the promotion applied for under the applicant. The id comes
		// from the customer's single promotion.
		Custom c = newCustomer(li, name, lat, lng);
		applyFor(li, c);
		String promoteId = new org.json.JSONArray(ApiRequests.searchCustomerKeyword(li.getUserId(), c.getCustId(), ""))
				.getJSONObject(0).getString("promoteId");
		// The approval is posted under the approver's login, and then the applicant logs in again.
		// After this helper, the visit steps run as the applicant.
		login("13800000001");
		ApiRequests.savePromoteAudit("1", promoteId, "1", "同意", "");
		login("13800000002");
		return c;
	}

	/** From a visit, opens the customer's approved promotion. */
	private static com.zenmeza.cn.activity.sales.VisitLookActivity openPromotion(
			com.zenmeza.cn.activity.custom.CustomVisitActivity visit) throws Exception {
		// This entry of the visit screen lists the customer's approved promotions.
		visit.findViewById(R.id.rl_three).performClick();
		com.zenmeza.cn.activity.sales.SalesListActivity promotions = next(visit, com.zenmeza.cn.activity.sales.SalesListActivity.class);
		final ListView approved = ((PullToRefreshListView) promotions.findViewById(R.id.lv_order_list)).getRefreshableView();
		// The customer is new, so its single approved promotion is the only row.
		waitFor("the customer's approved promotions", () -> rows(approved) == 1);
		// Position 0 after the headers is the first data row.
		approved.performItemClick(approved.getChildAt(0), approved.getHeaderViewsCount(), 0);
		return next(promotions, com.zenmeza.cn.activity.sales.VisitLookActivity.class);
	}

	/** From a visit, opens the customer's approved promotion and its execution text. */
	private static com.zenmeza.cn.activity.sales.SalesWriteActivity openExecutionText(
			com.zenmeza.cn.activity.custom.CustomVisitActivity visit) throws Exception {
		com.zenmeza.cn.activity.sales.VisitLookActivity look = openPromotion(visit);
		// Opens the execution text editor from the promotion's page.
		look.findViewById(R.id.ll_look_write).performClick();
		return next(look, com.zenmeza.cn.activity.sales.SalesWriteActivity.class);
	}

	@Test
	public void recordAPromotionsExecutionDuringAVisitAndSeeItInThePastVisit() throws Exception {
		Custom c = approvedPromotionFor("促销执行测试超市", "39.1500", "117.2300");
		final com.zenmeza.cn.activity.custom.CustomVisitActivity visit = arriveAt(c);
		final com.zenmeza.cn.activity.sales.SalesWriteActivity write = openExecutionText(visit);
		write.findViewById(R.id.save).performClick();
		// Saving an empty execution text is refused with a toast.
		assertEquals("请录入促销说明", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.et_endContent)).setText("堆头已搭好, 海报张贴到位");
		write.findViewById(R.id.save).performClick();
		waitFor("execution saved", write::isFinishing);
		// After saving, the editor starts the promotion's page again, which now reports that the
		// text has been recorded.
		com.zenmeza.cn.activity.sales.VisitLookActivity again = next(write, com.zenmeza.cn.activity.sales.VisitLookActivity.class);
		final TextView text = (TextView) again.findViewById(R.id.tv_lookwrite);
		waitFor("execution recorded", () -> "(促销说明已录入)".contentEquals(text.getText()));

		// Signs out of the visit. The summary section appears once the visit has ended.
		visit.findViewById(R.id.ll_sign_out).performClick();
		waitFor("left", () -> visit.findViewById(R.id.ll_summary).getVisibility() == android.view.View.VISIBLE);
		// Opens today's past visit of this customer for the applicant, as the visit history does.
		com.zenmeza.cn.activity.visit.VisitCustomHitoryRecordDetail.launch(visit, c.getCustId(),
				new SimpleDateFormat("yyyy-MM-dd").format(new Date()), li.getUserId());
		final com.zenmeza.cn.activity.visit.VisitCustomHitoryRecordDetail past = next(visit,
				com.zenmeza.cn.activity.visit.VisitCustomHitoryRecordDetail.class);
		final TextView promoted = (TextView) past.findViewById(R.id.history_detail_tv3);
		// The past visit counts one promotion, and tapping it lists that promotion.
		waitFor("the past visit", () -> "促销活动(1)".contentEquals(promoted.getText()));
		promoted.performClick();
		com.zenmeza.cn.activity.sales.SeeCustomDetailCXList seen = next(past, com.zenmeza.cn.activity.sales.SeeCustomDetailCXList.class);
		final ListView list = (ListView) seen.findViewById(R.id.lv_order_list);
		waitFor("promotions of the visit", () -> rows(list) == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		com.zenmeza.cn.activity.sales.HistoryVisitDetailActivity done = next(seen, com.zenmeza.cn.activity.sales.HistoryVisitDetailActivity.class);
		final TextView said = (TextView) done.findViewById(R.id.tv_lookwrite);
		// The text typed during the visit is shown in the past visit's promotion detail.
		waitFor("the execution text", () -> "堆头已搭好, 海报张贴到位".contentEquals(said.getText()));
	}

	/** A promotion's execution detail (执行明细详情), opened as the promotion detail's 查看日志 opens it. */
	private static com.zenmeza.cn.activity.sales.HistorySalesDetailActivity executionDetail(String promoteId) {
		// The promotion id is passed in the "id" extra.
		return start(com.zenmeza.cn.activity.sales.HistorySalesDetailActivity.class, new android.content.Intent(
				org.robolectric.RuntimeEnvironment.getApplication(), com.zenmeza.cn.activity.sales.HistorySalesDetailActivity.class)
				.putExtra("id", promoteId));
	}

	@Test
	public void anExecutionDetailThatFailsToLoadShowsNoOtherPromotionsText() throws Exception {
		Custom c = newCustomer(li, "执行明细测试超市", "39.1900", "117.2700");
		applyFor(li, c);
		// Two promotions for one customer. Only the first one gets an execution text.
		applyFor(li, c);
		org.json.JSONArray both = new org.json.JSONArray(ApiRequests.searchCustomerKeyword(li.getUserId(), c.getCustId(), ""));
		String done = both.getJSONObject(0).getString("promoteId");
		ApiRequests.saveExecutionText(com.zenmeza.cn.config.ApiUrls.promateExecTxt, done, "堆头已搭好");
		final TextView said = (TextView) executionDetail(done).findViewById(R.id.tv_lookwrite);
		// The first detail loads and shows its text, which the second detail must not carry over.
		waitFor("the execution text", () -> "堆头已搭好".contentEquals(said.getText()));

		String list = com.zenmeza.cn.config.ApiUrls.promateImgList;
		// nothing listens on port 1: the other promotion's detail fails to load, as with no connection
		com.zenmeza.cn.config.ApiUrls.promateImgList = list.replace(":9999/", ":1/");
		try {
			final Activity other = executionDetail(both.getJSONObject(1).getString("promoteId"));
			// Waits for the timeout toast that marks the failed load.
			waitFor("the failed load", () -> "连接服务器超时".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(texts(other.getWindow().getDecorView()).contains("堆头已搭好"));
			// The failed detail shows its error view instead of any execution text.
			assertEquals(android.view.View.VISIBLE, other.findViewById(R.id.history_cx_error_tv).getVisibility());
		} finally {
			com.zenmeza.cn.config.ApiUrls.promateImgList = list;
		}
	}

	@Test
	public void backFromATypedExecutionTextAsksBeforeLeaving() throws Exception {
		final com.zenmeza.cn.activity.sales.SalesWriteActivity write = openExecutionText(
				arriveAt(approvedPromotionFor("促销说明返回测试超市", "39.1700", "117.2500")));
		((EditText) write.findViewById(R.id.et_endContent)).setText("堆头已搭好");
		// With text typed, back does not finish the screen but asks first.
		write.onBackPressed();
		assertFalse(write.isFinishing());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		// Cancelling the question keeps the screen and the typed text.
		ask.findViewById(R.id.dialog_cancle).performClick();
		assertFalse(write.isFinishing());
		assertEquals("堆头已搭好", ((EditText) write.findViewById(R.id.et_endContent)).getText().toString());
	}

	@Test
	public void aPhotoTakenOnThePromotionDuringAVisitShows() throws Exception {
		// 张伟's own promotion, approved by himself: the lists of his subordinates' promotions stay as they are
		User zhang = login("13800000001");
		Custom c = newCustomer(zhang, "促销拍照测试超市", "39.1520", "117.2320");
		applyFor(zhang, c);
		// The promotion is approved by the same user who applied for it, through the API.
		ApiRequests.savePromoteAudit("1", new org.json.JSONArray(ApiRequests.searchCustomerKeyword(zhang.getUserId(), c.getCustId(), ""))
				.getJSONObject(0).getString("promoteId"), "1", "同意", "");
		final com.zenmeza.cn.activity.sales.VisitLookActivity look = openPromotion(arriveAt(c));
		look.findViewById(R.id.tv_capture).performClick();
		// Opens the photo options and takes a photo through the option the dialog offers.
		CustomerTestSupport.takePhoto(look, ShadowDialog.getLatestDialog().findViewById(R.id.ll_pz));
		final android.widget.AdapterView<?> scene = (android.widget.AdapterView<?>) look.findViewById(R.id.hl_cxxc);
		// The photo strip's adapter counts one item once the upload is done.
		waitFor("the photo uploaded", () -> scene.getAdapter().getCount() == 1);
	}
}
