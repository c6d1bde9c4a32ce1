/*
 * Opens the opportunity, finance and funnel screens from the CRM tab or directly, after saving
 * their records through ApiRequests. Each test then waits for the rows that load asynchronously.
 * Rows are clicked by position, counting past the pull-to-refresh header views. shown() lays the
 * whole window out at a fixed size and collects its texts, so detail screens can be checked by
 * their visible strings. The funnel test fetches the page the WebView loaded and invokes the
 * JavaScript bridge method that the page's link would call.
 */
package com.zenmeza.cn.business;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.business.BusinessManagementActivity;
import com.zenmeza.cn.activity.business.NewBussinessManageDetailActivity;
import com.zenmeza.cn.activity.financial.FinanceOrderAgreActivity;
import com.zenmeza.cn.activity.financial.FinancialManagementActivity;
import com.zenmeza.cn.activity.order.NewOrderDetailActivity;
import com.zenmeza.cn.customer.CustomerTestSupport;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.main.CRMActivity;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The opportunity list and detail screens and the finance menu, opened from the CRM tab. */
@RunWith(RobolectricTestRunner.class)
public class BusinessListJobsTest {

	/** Lays the whole screen out and returns all texts it shows. */
	public static String shown(Activity screen) {
		// Starts from the decor view so that title bars and every nested view are included.
		View root = screen.getWindow().getDecorView();
		// A fixed 480 by 4000 pixel size lays out a tall window that holds many rows. Without
		// measure and layout, views that are not laid out would not show up in the collected
		// texts.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 4000);
		return CustomerTestSupport.texts(root);
	}

	@Test
	public void savedOpportunityIsListedAndOpensItsDetail() throws Exception {
		User user = CustomerTestSupport.login("13800000002");
		JSONObject json = new JSONObject().put("custId", "2").put("custName", "东方超市连锁").put("chanceName", "列表商机")
				.put("dealDate", "2030-01-01").put("dealMoney", "3000").put("chanceSource", "1").put("stage", 1)
				.put("userId", user.getUserId()).put("compId", user.getCompId());
		ApiRequests.saveChanceJson(user.getUserId(), json.toString(), "test");

		CRMActivity crm = CustomerTestSupport.start(CRMActivity.class);
		crm.findViewById(R.id.ll_opportunity).performClick();
		final BusinessManagementActivity list = CustomerTestSupport.next(crm, BusinessManagementActivity.class);
		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.base_listview)).getRefreshableView();
		CustomerTestSupport.waitFor("the opportunity row", () -> CustomerTestSupport.rows(rows) > 0 && CustomerTestSupport.texts(rows).contains("列表商机"));
		// In a ListView the header views take the first positions, so the first data row sits at
		// getHeaderViewsCount(). The same number is used as the child index, which assumes the
		// list is scrolled to the top.
		int at = rows.getHeaderViewsCount();
		rows.performItemClick(rows.getChildAt(at), at, at);
		final NewBussinessManageDetailActivity detail = CustomerTestSupport.next(list, NewBussinessManageDetailActivity.class);
		// The amount 3000 that was saved appears formatted as "$3,000.00". Waiting for it means
		// the detail has finished loading before the name is checked.
		CustomerTestSupport.waitFor("the detail", () -> shown(detail).contains("$3,000.00"));
		assertTrue(shown(detail), shown(detail).contains("列表商机"));
	}

	@Test
	public void financeMenuListsOrdersAndOpensOne() throws Exception {
		User user = CustomerTestSupport.login("13800000001");
		// Two items at 88 each with discountPercent "1". The detail should therefore show 2 × 88 =
		// 176, which is the "$176.00" waited for below.
		JSONObject product = new JSONObject().put("proId", "101").put("proName", "橙汁礼盒").put("price", "88")
				.put("inputPrice", "88").put("origMeasureNum", "2").put("discountPercent", "1").put("discountSub", "");
		ApiRequests.saveGoodsJson(user.getUserId(), new JSONObject().put("orderTitle", "财务查看订单").put("custId", "1")
				.put("contactPhone", "139").put("deliverDate", "2030-01-01").put("auditUserId", "1")
				.put("userId", user.getUserId()).put("productJsons", new JSONArray().put(product)).toString());

		CRMActivity crm = CustomerTestSupport.start(CRMActivity.class);
		crm.findViewById(R.id.ll_finance).performClick();
		FinancialManagementActivity menu = CustomerTestSupport.next(crm, FinancialManagementActivity.class);
		com.zenmeza.cn.order.OrderJobsTest.tap(menu, R.id.agreement_and_order_layout);
		final FinanceOrderAgreActivity orders = CustomerTestSupport.next(menu, FinanceOrderAgreActivity.class);
		final ListView rows = ((PullToRefreshListView) orders.findViewById(R.id.listview)).getRefreshableView();
		CustomerTestSupport.waitFor("the order row", () -> CustomerTestSupport.rows(rows) > 0 && CustomerTestSupport.texts(rows).contains("财务查看订单"));
		int at = rows.getHeaderViewsCount();
		rows.performItemClick(rows.getChildAt(at), at, at);
		final NewOrderDetailActivity detail = CustomerTestSupport.next(orders, NewOrderDetailActivity.class);
		CustomerTestSupport.waitFor("the order detail", () -> shown(detail).contains("$176.00"));
		assertTrue(shown(detail), shown(detail).contains("财务查看订单"));
	}

	@Test
	public void notFollowedListTellsNeverFollowedFromOlderThanARange() throws Exception {
		User user = CustomerTestSupport.login("13800000002");
		BusinessTestSupport.chance(user, "2", "东方超市连锁", "从未跟进的新商机");
		BusinessManagementActivity list = CustomerTestSupport.start(BusinessManagementActivity.class);
		list.findViewById(R.id.secret_order_title).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.no_follow_time_layout).performClick();
		final com.zenmeza.cn.activity.NotFollowQueryActivity q = CustomerTestSupport.next(list,
				com.zenmeza.cn.activity.NotFollowQueryActivity.class);
		final android.widget.CheckedTextView title = (android.widget.CheckedTextView) q.findViewById(R.id.title);
		// The title only reads "天未跟进" once the first day range has loaded, so the list below
		// belongs to that range.
		CustomerTestSupport.waitFor("the first range", () -> title.getText().toString().contains("天未跟进"));
		final ListView rows = (ListView) q.findViewById(R.id.not_follow_listview);
		// The count is discarded. Calling rows() brings the list up to date before its texts are
		// checked.
		CustomerTestSupport.rows(rows);
		assertFalse(CustomerTestSupport.texts(rows).contains("从未跟进的新商机")); // created today

		title.performClick();
		final ListView ranges = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv);
		// Picks the last entry in the range popup. The test expects that entry to list
		// opportunities that have never been followed up, so the new record appears there.
		int last = CustomerTestSupport.rows(ranges) - 1;
		ranges.performItemClick(ranges.getChildAt(last), last, last);
		CustomerTestSupport.waitFor("the never followed", () -> CustomerTestSupport.rows(rows) > 0
				&& CustomerTestSupport.texts(rows).contains("从未跟进的新商机"));
	}

	@Test
	public void funnelStageOpensItsOpportunities() throws Exception {
		User user = CustomerTestSupport.login("13800000002");
		String id = BusinessTestSupport.chance(user, "2", "东方超市连锁", "漏斗报价阶段商机");
		// Moves the first opportunity to stage "3" and leaves the second at stage 1, so they fall
		// into different funnel bands.
		ApiRequests.changeChanceStage(user.getUserId(), id, "3", "", "test");
		BusinessTestSupport.chance(user, "2", "东方超市连锁", "漏斗接洽阶段商机");
		BusinessManagementActivity list = CustomerTestSupport.start(BusinessManagementActivity.class);
		com.zenmeza.cn.order.OrderJobsTest.tap(list, R.id.custom_filter);
		com.zenmeza.cn.activity.business.MyBusinessFiltrateActivity funnel = CustomerTestSupport.next(list,
				com.zenmeza.cn.activity.business.MyBusinessFiltrateActivity.class);
		android.webkit.WebView page = (android.webkit.WebView) funnel.findViewById(R.id.web_view);
		String url = shadowOf(page).getLastLoadedUrl();
		// The URL has to carry the user's id, because that is the page fetched below.
		assertTrue(url, url.contains("funnel/chanceFunnel.do?userId=" + user.getUserId()));
		String html;
		// The "\\A" delimiter makes the Scanner return the whole response body as one token.
		try (java.io.InputStream in = new java.net.URL(url).openStream(); java.util.Scanner s = new java.util.Scanner(in, "UTF-8")) {
			html = s.useDelimiter("\\A").next();
		}
		// the page's tap on the 方案报价 band: the bridge call its link makes
		java.util.regex.Matcher link = java.util.regex.Pattern.compile("demo\\.(\\w+)\\('([^']*)','方案报价'\\)").matcher(html);
		assertTrue(html, link.find());
		// The method is found by the captured name, with two String parameters, on the object
		// registered as "demo".
		java.lang.reflect.Method tap = shadowOf(page).getJavascriptInterface("demo").getClass()
				.getMethod(link.group(1), String.class, String.class);
		// Reflection can fail on a method of a class it cannot access, and setAccessible(true)
		// avoids that.
		tap.setAccessible(true);
		tap.invoke(shadowOf(page).getJavascriptInterface("demo"), link.group(2), "方案报价");
		// The bridge call may post its work to the main thread. Idling the looper runs that work,
		// so the next screen has been started.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		final com.zenmeza.cn.activity.business.BusinessFiltrateActivity stage = CustomerTestSupport.next(funnel,
				com.zenmeza.cn.activity.business.BusinessFiltrateActivity.class);
		final ListView rows = ((PullToRefreshListView) stage.findViewById(R.id.secret_order_list)).getRefreshableView();
		CustomerTestSupport.waitFor("the stage's opportunities", () -> CustomerTestSupport.rows(rows) > 0
				&& CustomerTestSupport.texts(rows).contains("漏斗报价阶段商机"));
		// Only the opportunity at the moved stage shows up, which proves the band filters by
		// stage.
		assertFalse(CustomerTestSupport.texts(rows).contains("漏斗接洽阶段商机"));
	}

	@Test
	public void customersOpportunitiesAreListed() throws Exception {
		User user = CustomerTestSupport.login("13800000002");
		BusinessTestSupport.chance(user, "3", "远航物流公司", "物流客户的商机");
		com.zenmeza.cn.entity.Custom c = new com.zenmeza.cn.entity.Custom();
		c.setCustId("3");
		c.setCustName("远航物流公司");
		final com.zenmeza.cn.activity.business.CustomBusinessActivity theirs = CustomerTestSupport.start(
				com.zenmeza.cn.activity.business.CustomBusinessActivity.class,
				new android.content.Intent(RuntimeEnvironment.getApplication(), com.zenmeza.cn.activity.business.CustomBusinessActivity.class)
						.putExtra("bean", c).putExtra("backflag", "1"));
		final ListView rows = ((PullToRefreshListView) theirs.findViewById(R.id.secret_order_list)).getRefreshableView();
		CustomerTestSupport.waitFor("the customer's opportunity", () -> CustomerTestSupport.rows(rows) > 0
				&& CustomerTestSupport.texts(rows).contains("物流客户的商机"));
		assertFalse(CustomerTestSupport.texts(rows).contains("列表商机")); // another customer's
	}
}
