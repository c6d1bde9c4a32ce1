/*
 * Checks that records written to the server show up on the statistics dashboard, the Home tab's
 * work-report card and the work-report charts. Each test logs in, usually reads a figure from the
 * server first, writes an order or a daily report with post, then opens the screen and waits until
 * it shows the old figure plus one. The server's records persist across tests in the JVM, so the
 * expected values are derived from a figure read before the write rather than fixed. The
 * drill-down test only looks for today's report among the listed ones.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.workreport.WorkReportChatActivity;
import com.zenmeza.cn.analysischat.JsBridge;
import com.zenmeza.cn.analysischat.NewDayWorkReportChartActivity;
import com.zenmeza.cn.analysischat.NewMonthWorkReportChartActivity;
import com.zenmeza.cn.analysischat.NewWeekWorkReportChartActivity;
import com.zenmeza.cn.analysischat.NewWorkReportChartActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.main.HomeActivity;
import com.zenmeza.cn.main.StatisticalAnalysisActivity;
import com.zenmeza.cn.net.ApiRequests;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The statistics dashboard, the Home tab's cards and a chart's drill-down, against the server's records. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsDashboardJobsTest {

	/**
	 * An order for customer 1 with one product line of price 1500 and quantity 2; the dashboard
	 * test only counts it, not its amount.
	 */
	private static final String ORDER = "{\"orderTitle\":\"看板测试\",\"custId\":\"1\",\"auditUserId\":\"1\","
			+ "\"productJsons\":[{\"price\":\"1500\",\"origMeasureNum\":\"2\"}]}";

	@Test
	public void dashboardShowsThisMonthsNewOrder() throws Exception {
		login("13800000001");
		loadData();
		// Read before the save so the expected row text is this figure plus one, e.g. 3 before the
		// save makes the test wait for the text with 4.
		int before = sum("orderStatic", "monthsum"); // the server lives for the whole test JVM
		post(ApiUrls.orderSave, "jsonStr", ORDER);
		final StatisticalAnalysisActivity dashboard = start(StatisticalAnalysisActivity.class);
		final ListView list = first(dashboard.getWindow().getDecorView(), ListView.class);
		// The first wait makes sure the list has loaded at all, so a timeout in the second wait
		// points at a wrong figure rather than at an empty list.
		waitFor("the dashboard figures", () -> rows(list) > 0 && texts(list).contains("签约统计"));
		waitFor("this month's orders", () -> texts(list).contains("本月新增： " + (before + 1) + "笔"));
	}

	@Test
	public void homeCardsCountTheWorkReportsHandedIn() throws Exception {
		login("13800000001");
		// Read before the save and final because the waitFor lambda captures it.
		final int before = sum("workReportStatic", "allsum");
		saveDailyReport();
		final HomeActivity home = start(HomeActivity.class);
		// btn2 switches Home to the tab holding the work-report card; the card may not exist yet,
		// which is why the wait checks for null before reading num_1.
		click(home.findViewById(R.id.btn2));
		waitFor("the work-report card", () -> home.findViewById(R.id.layout_workreport) != null
				&& String.valueOf(before + 1).equals(((TextView) home.findViewById(R.id.layout_workreport).findViewById(R.id.num_1)).getText().toString()));
	}

	@Test
	public void workReportChartBarOpensTheReportsBehindIt() throws Exception {
		login("13800000001");
		saveDailyReport();
		NewWorkReportChartActivity chart = start(NewWorkReportChartActivity.class);
		WebView web = first(chart.getWindow().getDecorView(), WebView.class);
		// The chart page is requested for user 1, the same id that sum passes to
		// queryUserCalendar.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("report/workReport.do?userId=1"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		((JsBridge) shadowOf(web).getJavascriptInterface("demo")).clickOnAndroid("1", today, today, "1", 1);
		// Idling runs anything the bridge call posted to the main thread before next looks for the
		// started screen.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		WorkReportChatActivity drill = next(chart, WorkReportChatActivity.class);
		final ListView list = first(drill.getWindow().getDecorView(), ListView.class);
		waitFor("the day's reports", () -> rows(list) > 0);
		// The list's text serves as the failure message, so a failure shows what was listed.
		assertTrue(texts(list), texts(list).contains("张伟") && texts(list).contains(today + " 日报"));
	}

	@Test
	public void dayWeekAndMonthReportChartsCountTheStoredReports() throws Exception {
		login("13800000001");
		NewDayWorkReportChartActivity day = start(NewDayWorkReportChartActivity.class);
		// chartPage fetches the last loaded URL anew on every call, so the second reading counts
		// the new report without reloading the activity.
		int before = firstCount(chartPage(day));
		saveDailyReport();
		assertEquals("this week's daily reports", before + 1, firstCount(chartPage(day)));
		// Tapping the title opens a popup; its week entry starts the week chart from the day
		// chart, and the popup is taken from the application shadow as the latest one shown.
		click(day.findViewById(R.id.checked_title));
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.week_work_report));
		// For the week and month charts only the page's header cell is checked, not their counts.
		assertTrue(chartPage(next(day, NewWeekWorkReportChartActivity.class)).contains("<th>周报</th>"));
		click(day.findViewById(R.id.checked_title));
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.month_work_report));
		assertTrue(chartPage(next(day, NewMonthWorkReportChartActivity.class)).contains("<th>月报</th>"));
	}

	/** The count in the first row (the asking user) of a chart page. */
	private static int firstCount(String page) {
		// Matches the second cell of the first table row, e.g. <tr><td>X</td><td>5</td> gives 5;
		// the first row is taken to be the asking user's.
		Matcher m = Pattern.compile("<tr><td>[^<]*</td><td>(\\d+)</td>").matcher(page);
		// The whole page is the failure message when no row matches.
		assertTrue(page, m.find());
		return Integer.parseInt(m.group(1));
	}

	/** A figure of report/index.do as the app fetches it. */
	private static int sum(String section, String field) throws Exception {
		// Picks a number out of user 1's JSON answer by section and field, e.g. orderStatic then
		// monthsum.
		return new JSONObject(ApiRequests.queryUserCalendar("1")).getJSONObject(section).getInt(field);
	}

	private static void saveDailyReport() {
		// The start time is now, to the minute, so the report falls within today's, this week's
		// and this month's figures.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		post("https://crm-api.example:9999/service/android/workreport/save.do", "workReportJson",
				"{\"workType\":\"1\",\"startTime\":\"" + now + "\",\"content\":\"看板日报\",\"marker\":\"2\"}");
	}
}
