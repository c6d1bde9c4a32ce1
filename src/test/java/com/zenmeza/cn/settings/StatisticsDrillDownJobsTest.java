/*
 * Tests that each statistics chart's counts lead to the records they count. A test logs in and
 * creates a uniquely named record through post. It opens the chart from the dashboard with
 * fromDashboard, usually switched to today by chartForToday, and calls drill. drill reads the
 * logged-in user's count from the chart page the WebView loaded and calls the bridge method that
 * the page's link would call. It then waits for the opened list's title to show that count and for
 * a row showing the created text. drill returns the list screen, so a test can go one level
 * further.
 */
package com.zenmeza.cn.settings;

import static com.zenmeza.cn.settings.SettingsTestSupport.chartPage;
import static com.zenmeza.cn.settings.SettingsTestSupport.click;
import static com.zenmeza.cn.settings.SettingsTestSupport.first;
import static com.zenmeza.cn.settings.SettingsTestSupport.loadData;
import static com.zenmeza.cn.settings.SettingsTestSupport.login;
import static com.zenmeza.cn.settings.SettingsTestSupport.next;
import static com.zenmeza.cn.settings.SettingsTestSupport.post;
import static com.zenmeza.cn.settings.SettingsTestSupport.rows;
import static com.zenmeza.cn.settings.SettingsTestSupport.start;
import static com.zenmeza.cn.settings.SettingsTestSupport.texts;
import static com.zenmeza.cn.settings.SettingsTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenmeza.cn.R;
import com.zenmeza.cn.analysischat.AnalysisSignAddUserActivity;
import com.zenmeza.cn.analysischat.ChanceNumListActivity;
import com.zenmeza.cn.analysischat.ChanceRecordListActivity;
import com.zenmeza.cn.analysischat.FollowCustomerActivity;
import com.zenmeza.cn.analysischat.FollowRecordActivity;
import com.zenmeza.cn.analysischat.HuikuanListActivity;
import com.zenmeza.cn.analysischat.NewChanceTypeChartActivity;
import com.zenmeza.cn.analysischat.NewCustomTypeChartActivity;
import com.zenmeza.cn.analysischat.NewHuikuanTypeChartActivity;
import com.zenmeza.cn.analysischat.NewOrderTypeChartActivity;
import com.zenmeza.cn.analysischat.NewSignAddChartActivity;
import com.zenmeza.cn.analysischat.NewVisitTypeChartActivity;
import com.zenmeza.cn.analysischat.OrderAgreementListActivity;
import com.zenmeza.cn.analysischat.SignListActivity;
import com.zenmeza.cn.analysischat.VisitCustomListActivity;
import com.zenmeza.cn.analysischat.VisitRecordListActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.main.StatisticalAnalysisActivity;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The charts' drill-downs: a chart opened from the dashboard; a count on the server's chart
 * page leads through the app's script bridge to the list of the stored records behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsDrillDownJobsTest {

	/**
	 * Base for the server paths these tests post to that ApiUrls does not name.
	 */
	private static final String API = "https://crm-api.example:9999/service/android/";

	@Test
	public void customerChartOpensTheNewCustomersAndTheirFollowUps() throws Exception {
		login("13800000001");
		// The nanoTime suffix keeps the name unique, because records from earlier tests stay on
		// the shared server and the list must show this one.
		String name = "钻取客户" + System.nanoTime();
		// The customer save answers with the new id under "data", which the follow-up save below
		// needs.
		String custId = new JSONObject(post(API + "customer/o_save.do", "customerJson", "{\"custName\":\"" + name + "\"}"))
				.getString("data");
		post(API + "customer/customerDynamicSave.do", "custId", custId, "jsonStr", "{\"content\":\"" + name + "跟进\"}");
		NewCustomTypeChartActivity chart = chartForToday(NewCustomTypeChartActivity.class);
		// Two links on the same chart: the new-customer count, then the follow-up count, found by
		// the follow-up's content.
		drill(chart, "custNumList", FollowCustomerActivity.class, name);
		drill(chart, "clickOnAndroid", FollowRecordActivity.class, name + "跟进");
	}

	@Test
	public void signingChartOpensTheOrdersBehindIt() throws Exception {
		login("13800000001");
		String title = "钻取订单" + System.nanoTime();
		post(ApiUrls.orderSave, "jsonStr", "{\"orderTitle\":\"" + title + "\",\"custId\":\"1\",\"auditUserId\":\"1\","
				+ "\"productJsons\":[{\"price\":\"100\",\"origMeasureNum\":\"1\"}]}");
		drill(chartForToday(NewOrderTypeChartActivity.class), "orderStatic", OrderAgreementListActivity.class, title);
	}

	@Test
	public void visitChartOpensTheVisitedCustomersAndTheirVisits() throws Exception {
		login("13800000004"); // 刘洋
		String name = "钻取拜访" + System.nanoTime();
		String custId = new JSONObject(post(API + "customer/o_save.do", "customerJson", "{\"custName\":\"" + name + "\"}"))
				.getString("data");
		// Records a visit to the new customer, which the visit chart counts for the logged-in
		// user.
		post(API + "visitrecord/signto.do", "custId", custId, "tolocation", "拜访地点");
		NewVisitTypeChartActivity chart = chartForToday(NewVisitTypeChartActivity.class);
		VisitCustomListActivity customers = drill(chart, "visitStatic", VisitCustomListActivity.class, name);
		ListView list = customers.listView;
		// rows lays the list out so getChildAt returns row views; every row showing the unique
		// name is clicked, and only one is expected.
		for (int i = 0; i < rows(list); i++) {
			if (texts(list.getChildAt(i)).contains(name)) {
				list.performItemClick(list.getChildAt(i), i, 0);
			}
		}
		final VisitRecordListActivity visits = next(customers, VisitRecordListActivity.class);
		// The customer was created in this test, so its visit count in the title is exactly one.
		waitFor("the customer's visits", () -> texts(visits.findViewById(R.id.title)).equals("拜访记录(1)\n"));
	}

	@Test
	public void collectionChartOpensTheCollectionsBehindIt() throws Exception {
		login("13800000001");
		String title = "钻取回款" + System.nanoTime();
		post(ApiUrls.orderSave, "jsonStr", "{\"orderTitle\":\"" + title + "\",\"custId\":\"1\",\"auditUserId\":\"1\","
				+ "\"productJsons\":[{\"price\":\"900\",\"origMeasureNum\":\"1\"}]}");
		// Finds the id of the order just saved by its unique title; the loop keeps the last match,
		// and orderId stays null if none matches.
		JSONArray orders = new JSONArray(new JSONObject(post(API + "order/myOrderlist.do")).getString("orderlist"));
		String orderId = null;
		for (int i = 0; i < orders.length(); i++) {
			orderId = title.equals(orders.getJSONObject(i).getString("orderTitle")) ? orders.getJSONObject(i).getString("orderId") : orderId;
		}
		// A collection of 777 on that order; 777 is the text drill then looks for in the list.
		post(API + "proceedsrecord/save.do", "ProceedsRecordJson", "{\"orderId\":\"" + orderId + "\",\"recordMoney\":\"777\",\"recordDate\":\"2026-01-02\"}");
		drill(chartForToday(NewHuikuanTypeChartActivity.class), "proceedsStatic", HuikuanListActivity.class, "777");
	}

	@Test
	public void opportunityChartOpensTheOpportunitiesAndTheirFollowUps() throws Exception {
		login("13800000001");
		String name = "钻取商机" + System.nanoTime();
		post(API + "chance/save_new.do", "jsonStr", "{\"chanceName\":\"" + name + "\",\"custId\":\"1\",\"dealMoney\":\"500\"}");
		String chanceId = null;
		// Gson turns the search result's records into maps to read chanceId; as in the order loop,
		// the last record wins.
		for (Object c : new com.google.gson.Gson().fromJson(new JSONObject(post(API + "chance/advancedSearch.do",
				"chanceName", name)).getJSONArray("records").toString(), java.util.List.class)) {
			chanceId = String.valueOf(((java.util.Map<?, ?>) c).get("chanceId"));
		}
		post(API + "chance/record_save.do", "jsonStr", "{\"chanceId\":\"" + chanceId + "\",\"content\":\"" + name + "跟进\"}");
		NewChanceTypeChartActivity chart = chartForToday(NewChanceTypeChartActivity.class);
		drill(chart, "chanceNumStatic", ChanceNumListActivity.class, name);
		drill(chart, "chanceRecordNumStatic", ChanceRecordListActivity.class, name + "跟进");
	}

	@Test
	public void signInChartOpensTheSignInsBehindIt() throws Exception {
		login("13800000002"); // 李娜
		String place = "钻取签到" + System.nanoTime();
		// The same device value is bound first and then sent as Imsi with the sign-in.
		post(API + "attendsign/bindDeviceId.do", "deviceId", "drill-device");
		post(API + "attendsign/save_new.do", "Imsi", "drill-device", "attendsignJson", "{\"locationName\":\"" + place + "\",\"signType\":\"1\"}");
		drill(chartForToday(NewSignAddChartActivity.class), "summitAttendSignStatic", SignListActivity.class, place);
	}

	@Test
	public void signInChartOpensWhoDidNotSignIn() throws Exception {
		login("13800000001");
		// the chart opens on yesterday, when nobody of the (fresh) store signed in
		drill(fromDashboard(NewSignAddChartActivity.class), "noSummitAttendSignStatic", AnalysisSignAddUserActivity.class, "张伟");
	}

	@Test
	public void aChartWithoutSubordinatesShowsOnlyTheUser() throws Exception {
		login("13800000001");
		// Started directly rather than from the dashboard; the first page includes another seeded
		// user's row.
		NewOrderTypeChartActivity chart = start(NewOrderTypeChartActivity.class);
		assertTrue(chartPage(chart).contains("<td>刘洋</td>"));
		click(chart.findViewById(R.id.title_select_has));
		ListView choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_list);
		// rows lays out the popup's list so its child views exist for the click below.
		rows(choices);
		choices.performItemClick(choices.getChildAt(1), 1, 0); // 否
		String page = chartPage(chart);
		// After the pick the page is fetched again and must list only the logged-in user.
		assertTrue(page, page.contains("<td>张伟</td>") && !page.contains("<td>刘洋</td>"));
	}

	/** Opens a chart from its row on the statistics dashboard. */
	private static <T extends Activity> T fromDashboard(Class<T> c) throws Exception {
		// Runs the loading screen so the dashboard has its default statistic settings to list.
		loadData();
		StatisticalAnalysisActivity dashboard = start(StatisticalAnalysisActivity.class);
		ListView items = first(dashboard.getWindow().getDecorView(), ListView.class);
		// Each row is clicked in turn and its started intent popped; other rows' intents are
		// discarded, and the first one naming c is started, so the chart receives the extras the
		// dashboard gives it.
		for (int i = 0; i < rows(items); i++) {
			items.performItemClick(items.getChildAt(i), i, 0);
			Intent opened = shadowOf(dashboard).getNextStartedActivity();
			if (opened != null && c.getName().equals(opened.getComponent().getClassName())) {
				return start(c, opened);
			}
		}
		// Reached when no row's intent names c.
		throw new AssertionError("no dashboard row opens " + c.getSimpleName());
	}

	/** Opens a chart from the dashboard and picks "今天" in its time filter. */
	private static <T extends Activity> T chartForToday(Class<T> c) throws Exception {
		T chart = fromDashboard(c);
		// The first entry of the time popup is today; the queryType=1 check on the reloaded URL
		// confirms that the pick reached the page request.
		click(chart.findViewById(R.id.title_select_time));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView times = popup.getContentView().findViewById(R.id.pop_list);
		rows(times);
		times.performItemClick(times.getChildAt(0), 0, 0);
		// Idling lets the chart load its new URL before the URL is read.
		ShadowLooper.idleMainLooper();
		String url = shadowOf(first(chart.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		assertTrue(url, url.contains("queryType=1"));
		return chart;
	}

	/**
	 * Reads the logged-in user's count for the script function on the chart page the WebView loaded, calls the
	 * function on the app's bridge with the page's arguments, and checks the list opened shows that many records,
	 * one of them showing the given text.
	 */
	private static <T extends Activity> T drill(Activity chart, String function, Class<T> listClass, String shown) throws Exception {
		WebView web = first(chart.getWindow().getDecorView(), WebView.class);
		String url = shadowOf(web).getLastLoadedUrl();
		String page = chartPage(chart);
		// Extracts the userId parameter, e.g. ...?queryType=1&userId=1 gives 1; without a userId
		// the whole URL is left and the pattern below cannot match.
		String me = url.replaceAll(".*[?&]userId=([^&]*).*", "$1");
		// Matches a link like demo.f('1','a','b')">5</a>: group 1 holds the arguments after the
		// user id, group 2 the shown count; only the user's own link matches, because me is part
		// of the pattern.
		Matcher m = Pattern.compile("demo\\." + function + "\\('" + me + "',([^)]*)\\)\">(\\d+)</a>").matcher(page);
		assertTrue(page, m.find());
		final String count = m.group(2);
		// Rebuilds the full argument list without quotes, e.g. '1' plus 'a','b' gives [1, a, b];
		// limit -1 keeps empty trailing arguments so their number fits the method's parameters.
		String[] args = ("'" + me + "'," + m.group(1)).replace("'", "").split(",", -1);
		Object bridge = shadowOf(web).getJavascriptInterface("demo");
		// Methods are matched by name only and every overload of that name is called; an argument
		// is parsed to int where the parameter is int and passed as a string otherwise.
		for (Method method : bridge.getClass().getMethods()) {
			if (method.getName().equals(function)) {
				Object[] values = new Object[method.getParameterTypes().length];
				for (int i = 0; i < values.length; i++) {
					values[i] = method.getParameterTypes()[i] == int.class ? Integer.parseInt(args[i]) : args[i];
				}
				// Lets the call go through even when the bridge's class itself is not public.
				method.setAccessible(true);
				method.invoke(bridge, values);
			}
		}
		ShadowLooper.idleMainLooper();
		final T list = next(chart, listClass);
		final ListView rows = first(list.getWindow().getDecorView(), ListView.class);
		// texts ends each text with a newline, so the title must end with the count in parentheses
		// and a newline; the rows must also show the created record.
		waitFor(count + " records behind the chart", () -> texts(list.findViewById(R.id.title)).endsWith("(" + count + ")\n")
				&& rows(rows) > 0 && texts(rows).contains(shown));
		// A zero count on both the page and the title would still pass the wait, so the count is
		// also required to be positive.
		assertTrue(count, Integer.parseInt(count) > 0);
		return list;
	}
}
