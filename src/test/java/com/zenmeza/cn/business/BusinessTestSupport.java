/*
 * Static helpers used by the opportunity and order tests. They save records through ApiRequests
 * with the same fields the app's screens send, then return the new id. chance() reads the id from
 * the save response. order() has no id in its save response, so it searches the user's order list
 * by title afterwards. detail() opens the opportunity detail screen and returns only once the
 * screen has loaded its summary.
 */
package com.zenmeza.cn.business;

import android.content.Intent;

import com.zenmeza.cn.activity.business.NewBussinessManageDetailActivity;
import com.zenmeza.cn.customer.CustomerTestSupport;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the opportunity and order tests: records saved the way the app's screens send them. */
public final class BusinessTestSupport {

	private BusinessTestSupport() {
	}

	/** Saves an opportunity as AddBusinessActivity sends it and returns its id. */
	public static String chance(User user, String custId, String custName, String name) throws Exception {
		JSONObject json = new JSONObject().put("custId", custId).put("custName", custName).put("chanceName", name)
				.put("dealDate", "2030-01-01").put("dealMoney", "1000").put("chanceSource", "1").put("stage", 1)
				.put("userId", user.getUserId()).put("compId", user.getCompId());
		// The save response carries the new opportunity's id in its "data" field, as a string.
		return new JSONObject(ApiRequests.saveChanceJson(user.getUserId(), json.toString(), "test")).getString("data");
	}

	/** Opens the opportunity's detail screen as a list row does, once its summary is loaded. */
	public static NewBussinessManageDetailActivity detail(User user, String chanceId, String custId) throws Exception {
		Business b = new Business();
		// Only the id, user id and customer id are set. That is enough for the detail screen to
		// load its summary.
		b.chanceId = Long.valueOf(chanceId);
		b.userId = user.getUserId();
		b.custId = custId;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NewBussinessManageDetailActivity.class);
		final NewBussinessManageDetailActivity detail = CustomerTestSupport.start(NewBussinessManageDetailActivity.class,
				i.putExtra("bean", b));
		final android.widget.TextView products = (android.widget.TextView) detail.findViewById(com.zenmeza.cn.R.id.bm_product);
		// The product row shows text containing "产品" only after the summary has arrived, so the
		// screen returned is fully loaded.
		CustomerTestSupport.waitFor("the summary", () -> products.getText().toString().contains("产品"));
		return detail;
	}

	/** Saves an order of `count` 橙汁礼盒 (88 each) as AddOrderActivity sends it, for 张伟 to approve; returns its id. */
	public static String order(User user, String title, String chanceId, int count) throws Exception {
		JSONObject product = new JSONObject().put("proId", "101").put("proName", "橙汁礼盒").put("price", "88")
				.put("inputPrice", "88").put("origMeasureNum", String.valueOf(count)).put("discountPercent", "1")
				.put("discountSub", "");
		JSONObject order = new JSONObject().put("orderTitle", title).put("custId", "1").put("contactPhone", "139")
				.put("deliverDate", "2030-01-01").put("auditUserId", "1").put("userId", user.getUserId())
				.put("productJsons", new JSONArray().put(product));
		// A null chanceId leaves the field out, which saves an order not tied to any opportunity.
		if (chanceId != null) {
			order.put("chanceId", chanceId);
		}
		ApiRequests.saveGoodsJson(user.getUserId(), order.toString());
		// The save response gives no id, so page "1" of the user's orders is searched by title
		// instead. With duplicate titles the first match on that page wins.
		JSONArray mine = new JSONArray(new JSONObject(ApiRequests.queryStatePageAm(user.getUserId(), "1", "0"))
				.getString("orderlist"));
		for (int k = 0; k < mine.length(); k++) {
			if (title.equals(mine.getJSONObject(k).getString("orderTitle"))) {
				return mine.getJSONObject(k).getString("orderId");
			}
		}
		// Reached when no order on page "1" has the title, so a failed save shows up as a test
		// failure.
		throw new AssertionError(title + " was not saved");
	}
}
