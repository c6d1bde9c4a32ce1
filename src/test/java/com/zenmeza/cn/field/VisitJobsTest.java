package com.zenmeza.cn.field;

import static com.zenmeza.cn.field.FieldTestSupport.*;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.visit.MyPlanActivity;
import com.zenmeza.cn.activity.visit.VisitPlanManageActivity;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.fragment.VisitPlanFragment2;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.util.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4.7 #2: my visit plan lists the day's customers; #1: the visit overview ranks today's visits. */
@RunWith(RobolectricTestRunner.class)
public class VisitJobsTest {

	/** A customer as the customer list hands it on. */
	private static Custom customer(User user, String custId) throws Exception {
		JSONArray all = new JSONObject(ApiRequests.advancedSearchCustomer(user.getUserId(), "", "", "", "", "", "", "", "", "1", "0"))
				.getJSONArray("list");
		for (int i = 0; i < all.length(); i++) {
			if (custId.equals(all.getJSONObject(i).getString("custId"))) {
				return JsonParser.getInstance().parseCustoms(new JSONArray().put(all.getJSONObject(i))).get(0);
			}
		}
		throw new AssertionError("no customer " + custId);
	}

	@Test
	public void myPlanListsTodaysCustomerToVisit() throws Exception {
		User li = login("13800000002");
		Custom c = customer(li, "2");
		// a schedule tied to a customer is the plan to visit it on that day
		com.zenmeza.cn.entity.Schedule plan = new com.zenmeza.cn.entity.Schedule();
		String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		plan.setContent("拜访" + c.getCustName());
		plan.setScheduleTypeId("1");
		plan.setStartTime(day + " 23:00");
		plan.setEndTime(day + " 23:30");
		plan.setRelationType("1");
		plan.setRelationId(c.getCustId());
		ApiRequests.saveSchedule(li.getUserId(), plan, "", "");

		final MyPlanActivity my = start(MyPlanActivity.class);
		waitFor("today's plan", () -> texts(my.getWindow().getDecorView()).contains("未拜访(1)")
				&& texts(my.getWindow().getDecorView()).contains(c.getCustName()));
	}

	@Test
	public void theOverviewRanksTodaysVisits() throws Exception {
		User li = login("13800000002");
		ApiRequests.recordVisitArrival(li.getUserId(), "北京市海淀区中关村大街1号", "2", "116.3160", "39.9840");
		login("13800000001");
		VisitPlanManageActivity overview = start(VisitPlanManageActivity.class);
		ListView list = null;
		for (Fragment f : overview.getSupportFragmentManager().getFragments()) {
			if (f instanceof VisitPlanFragment2) {
				list = (ListView) f.getView().findViewById(R.id.list);
			}
		}
		final ListView today = list;
		waitFor("today's ranking", () -> rows(today) > 0);
		assertTrue(texts(today.getChildAt(0)), texts(today.getChildAt(0)).contains("李娜"));

		overview.findViewById(R.id.btn_visitrecord_plan).performClick();
		next(overview, MyPlanActivity.class);
	}
}
