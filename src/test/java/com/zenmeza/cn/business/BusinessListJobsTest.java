package com.zenmeza.cn.business;

import static org.junit.Assert.assertTrue;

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
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The opportunity list and detail screens and the finance menu, opened from the CRM tab. */
@RunWith(RobolectricTestRunner.class)
public class BusinessListJobsTest {

	/** Lays the whole screen out and returns all texts it shows. */
	public static String shown(Activity screen) {
		View root = screen.getWindow().getDecorView();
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
		int at = rows.getHeaderViewsCount();
		rows.performItemClick(rows.getChildAt(at), at, at);
		final NewBussinessManageDetailActivity detail = CustomerTestSupport.next(list, NewBussinessManageDetailActivity.class);
		CustomerTestSupport.waitFor("the detail", () -> shown(detail).contains("$3,000.00"));
		assertTrue(shown(detail), shown(detail).contains("列表商机"));
	}

	@Test
	public void financeMenuListsOrdersAndOpensOne() throws Exception {
		User user = CustomerTestSupport.login("13800000001");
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
}
