/*
 * Drives the statistics screens under Robolectric as logged-in users, after creating records with
 * post(), and checks what the screens show and what the local DAOs store. Report tests start an
 * activity, follow a click into the next one with next(), wait with waitFor() for the table to
 * load, and read it with texts(). The stage-report tests share helpers that open that report from
 * the classic reports list, read or reload its table, and find the popup the app last showed. The
 * two choosing tests call loadData() first so the settings lists hold their items.
 */
package com.zenmeza.cn.settings;

import static com.zenmeza.cn.settings.SettingsTestSupport.click;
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

import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.analysischat.StatisticalActivity;
import com.zenmeza.cn.analysischat.StatisticalAnalysisSettingActivity;
import com.zenmeza.cn.analysischat.StatisticalOrderAgreementActivity;
import com.zenmeza.cn.analysischat.StatisticalSubActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.database.MenuInfoDao;
import com.zenmeza.cn.database.StatisticalSettingDao;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.menu.MenuListActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The statistics jobs through the app's own screens; the figures come from the server's records. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobsTest {

	@Test
	public void classicSigningReportCountsASubordinatesNewOrder() throws Exception {
		// The order is saved by a lower account and the report is read by the account above it,
		// which is the subordinate the test name refers to.
		login("13800000004"); // 刘洋, below 张伟
		// One product at price 1234 and quantity 2; the table is expected to show their product,
		// 2468.
		post(ApiUrls.orderSave, "jsonStr", "{\"orderTitle\":\"报表测试\",\"custId\":\"1\",\"auditUserId\":\"4\","
				+ "\"productJsons\":[{\"price\":\"1234\",\"origMeasureNum\":\"2\"}]}");

		login("13800000001");
		StatisticalActivity reports = start(StatisticalActivity.class);
		click(reports.findViewById(R.id.layout_order_agreement));
		final StatisticalOrderAgreementActivity signing = next(reports, StatisticalOrderAgreementActivity.class);
		// The wait ends once the subordinate's row is listed; the text is then read again because
		// the lambda keeps no copy.
		waitFor("the yearly table", () -> texts(signing.findViewById(R.id.market_order_list_view)).contains("刘洋"));
		String table = texts(signing.findViewById(R.id.market_order_list_view));
		assertTrue(table, table.contains("2468"));
	}

	@Test
	public void classicStageReportOpensOnThisMonthsOpportunities() throws Exception {
		login("13800000001");
		// The report is opened afresh for each reading, so each reading fetches the figures again.
		int[] before = stageReportFirstRow();
		// Saves a stage-1 opportunity worth 4321, created now, so it falls in the month the report
		// opens on.
		post("https://crm-api.example:9999/service/android/chance/save_new.do", "jsonStr",
				"{\"chanceName\":\"阶段报表\",\"custId\":\"1\",\"dealMoney\":\"4321\",\"stage\":\"1\"}");
		int[] after = stageReportFirstRow();
		// Example: a row of 3个 and 5000.00元 before must read 4个 and 9321.00元 after; since 4321 has
		// no fraction, the integer parts differ by exactly 4321.
		assertEquals(before[0] + 1, after[0]);
		assertEquals(before[1] + 4321, after[1]);
		// the period filter above the table
		StatisticalActivity reports = start(StatisticalActivity.class);
		click(reports.findViewById(R.id.layout_chance_charge));
		final StatisticalSubActivity stages = next(reports, StatisticalSubActivity.class);
		// Opens the period popup; Robolectric's shadow application records the latest popup
		// window, and the list is found in its content view.
		click(stages.findViewById(R.id.layout_select_time));
		ListView periods = (ListView) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView().findViewById(R.id.pop_list);
		// rows() is called before getChildAt so the list has child rows to click.
		rows(periods);
		periods.performItemClick(periods.getChildAt(0), 0, 0);
		assertEquals("今天", ((TextView) stages.findViewById(R.id.select_time_tv)).getText().toString());
		// Picking a period reloads the table behind a dialog; the test ends once that dialog is no
		// longer showing.
		waitFor("today's table", () -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	/** Count and amount of the first user row of the stage report, opened from the classic reports as "本月". */
	private static int[] stageReportFirstRow() throws Exception {
		StatisticalActivity reports = start(StatisticalActivity.class);
		click(reports.findViewById(R.id.layout_chance_charge));
		final StatisticalSubActivity stages = next(reports, StatisticalSubActivity.class);
		assertEquals("本月", ((TextView) stages.findViewById(R.id.select_time_tv)).getText().toString());
		// Captures the count before 个 and the integer part of the amount before 元; the first match
		// is taken as the logged-in user's own row, who owns the new opportunity.
		final Pattern row = Pattern.compile("\n(\\d+)个\n(\\d+)\\.\\d\\d元\n");
		waitFor("the stage table", () -> row.matcher(texts(stages.getWindow().getDecorView())).find());
		// A fresh matcher on fresh text, since the wait only reports that a match existed.
		Matcher m = row.matcher(texts(stages.getWindow().getDecorView()));
		m.find();
		return new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) };
	}

	@Test
	public void stageReportKeepsItsPeriodWhenTheTimeListIsClosedWithoutAChoice() throws Exception {
		stageReportKeepsItsPeriodAfter(() -> popup().dismiss());
	}

	@Test
	public void stageReportKeepsItsPeriodWhenTheHistoryPickerIsCancelled() throws Exception {
		stageReportKeepsItsPeriodAfter(() -> {
			ListView periods = (ListView) popup().getContentView().findViewById(R.id.pop_list);
			rows(periods);
			// Position 5 is expected to open the history picker in the same popup, whose cancel
			// button is then clicked.
			periods.performItemClick(periods.getChildAt(5), 5, 5);
			click(popup().getContentView().findViewById(R.id.cancel));
		});
	}

	/** Opens this month's stage report and its time list, closes the list as given, and reloads the same table. */
	private static void stageReportKeepsItsPeriodAfter(Runnable closing) throws Exception {
		login("13800000001");
		StatisticalSubActivity stages = stageReportWithANewOpportunity();
		String table = texts(stages.getWindow().getDecorView());
		click(stages.findViewById(R.id.layout_select_time));
		closing.run();
		// The reload fetches for whatever period the screen holds, so equal text means closing the
		// list left the period unchanged.
		assertEquals(table, reloadedWithSubordinates(stages));
	}

	/**
	 * Each call returns the newest popup, so it must follow the click that opened the wanted one.
	 */
	private static android.widget.PopupWindow popup() {
		return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The stage report opened from the classic reports, once this month holds an opportunity of the user's. */
	private static StatisticalSubActivity stageReportWithANewOpportunity() throws Exception {
		post("https://crm-api.example:9999/service/android/chance/save_new.do", "jsonStr",
				"{\"chanceName\":\"时间筛选商机\",\"custId\":\"1\",\"dealMoney\":\"1357\",\"stage\":\"1\"}");
		StatisticalActivity reports = start(StatisticalActivity.class);
		click(reports.findViewById(R.id.layout_chance_charge));
		final StatisticalSubActivity stages = next(reports, StatisticalSubActivity.class);
		// Waits for a count of at least one, since [1-9] rules out 0个.
		waitFor("the stage table", () -> Pattern.compile("\n[1-9]\\d*个\n").matcher(texts(stages.getWindow().getDecorView())).find());
		return stages;
	}

	/** Picks 包含下属 again, which reloads the table for the period kept, and returns what the screen shows. */
	private static String reloadedWithSubordinates(StatisticalSubActivity stages) throws Exception {
		click(stages.findViewById(R.id.layout_select_has));
		ListView choices = (ListView) popup().getContentView().findViewById(R.id.pop_list);
		rows(choices);
		choices.performItemClick(choices.getChildAt(0), 0, 0);
		waitFor("the table reloaded", () -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		return texts(stages.getWindow().getDecorView());
	}

	@Test
	public void chooseTheDashboardItems() throws Exception {
		User user = login("13800000001");
		loadData();
		StatisticalAnalysisSettingActivity choose = start(StatisticalAnalysisSettingActivity.class);
		ListView shown = choose.findViewById(R.id.listView1);
		ListView hidden = choose.findViewById(R.id.listView2);
		assertEquals(7, rows(shown));
		assertEquals(0, rows(hidden));
		// Clicking a shown item moves it to the hidden list and is stored at once, so the DAO
		// already finds six open items.
		shown.performItemClick(shown.getChildAt(0), 0, 0);
		assertEquals(6, rows(shown));
		assertEquals(1, rows(hidden));
		assertEquals("the dashboard lists the items left on", 6,
				StatisticalSettingDao.getInstance(choose).findOpenByUser(user.getUserId()).size());
		// Clicking the hidden item brings it back, giving seven open items again.
		hidden.performItemClick(hidden.getChildAt(0), 0, 0);
		assertEquals(7, StatisticalSettingDao.getInstance(choose).findOpenByUser(user.getUserId()).size());
	}

	@Test
	public void chooseTheFloatingMenuShortcutsAtMostFour() throws Exception {
		User user = login("13800000001");
		loadData();
		MenuListActivity menu = start(MenuListActivity.class);
		ListView chosen = menu.findViewById(R.id.listView1);
		ListView others = menu.findViewById(R.id.listView2);
		assertEquals("已选择4/4", ((TextView) menu.findViewById(R.id.menu_list_text_one)).getText().toString());
		// All four places are taken, so a fifth is refused with a toast and the chosen list stays
		// at four.
		others.performItemClick(others.getChildAt(0), 0, 0);
		assertEquals("快捷建最多只能选择4个", ShadowToast.getTextOfLatestToast());
		assertEquals(4, rows(chosen));
		// Removing a chosen shortcut frees a place and leaves one fewer type-1 menu stored.
		chosen.performItemClick(chosen.getChildAt(0), 0, 0);
		assertEquals("已选择3/4", ((TextView) menu.findViewById(R.id.menu_list_text_one)).getText().toString());
		assertEquals(3, MenuInfoDao.getInstance(menu).getMenusOfType1Sorted(user.getUserId()).size());
	}
}
