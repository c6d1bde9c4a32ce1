/*
 * Drives the opportunity screens under Robolectric as user 13800000002 and checks each result by
 * querying the server through ApiRequests. Creation goes through AddBusinessActivity: it waits for
 * the default stage, fills the rows with the shared helpers, saves, and then looks up the saved
 * record by name. The stage and close tests save a record directly and open
 * NormalChanceStateSelecteActivity on it. Each test creates records under its own name, so a
 * lookup never matches another test's data.
 */
package com.zenmeza.cn.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.business.AddBusinessActivity;
import com.zenmeza.cn.activity.business.NormalChanceStateSelecteActivity;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.customer.CustomerTestSupport;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Business opportunities (商机): create, move the stage, close. */
@RunWith(RobolectricTestRunner.class)
public class BusinessJobsTest {

	/**
	 * Set again before every test, so each test's ApiRequests calls run under the logged-in user's
	 * id.
	 */
	private User user;

	@Before
	public void setUp() throws Exception {
		user = CustomerTestSupport.login("13800000002");
	}

	/** Taps a row that opens the text editor, and types the text there. */
	static void type(Activity screen, int row, String text) {
		screen.findViewById(row).performClick();
		CustomerTestSupport.type(screen, text);
	}

	static AddBusinessActivity newOpportunityFor(String custId, String custName) throws Exception {
		Custom c = new Custom();
		c.setCustId(custId);
		c.setCustName(custName);
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddBusinessActivity.class);
		// The Custom goes in as the "bean" extra, so the screen starts with that customer already
		// chosen.
		final AddBusinessActivity add = CustomerTestSupport.start(AddBusinessActivity.class, i.putExtra("bean", c));
		final TextView stage = (TextView) add.findViewById(R.id.tv_bstage);
		// Waiting until the stage row shows text means the default stage has loaded before
		// anything is typed or saved.
		CustomerTestSupport.waitFor("the default stage", () -> stage.getText().length() > 0);
		return add;
	}

	static void pickToday(Activity screen) {
		screen.findViewById(R.id.ll_btime).performClick();
		// The date row opens a popup, and the newest popup is the picker. Pressing its confirm
		// button without changing anything takes the date it starts on.
		PopupWindow picker = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		picker.getContentView().findViewById(R.id.sure).performClick();
	}

	private JSONObject find(String name) throws Exception {
		// The search is by opportunity name and asks for page "1", so a name that was saved more
		// than once still returns the newest record first.
		JSONArray found = new JSONObject(ApiRequests.advancedSearchChance(user.getUserId(), "", name, "", "", "", "", "",
				"", "", "1", "", "", "", "")).getJSONArray("records");
		// The name is the failure message, so a failed lookup shows which record was missing.
		assertTrue(name, found.length() > 0);
		return found.getJSONObject(0); // newest first
	}

	@Test
	public void createdOpportunityIsSavedWithTheDefaultStage() throws Exception {
		final AddBusinessActivity add = newOpportunityFor("2", "东方超市连锁");
		type(add, R.id.l_bname, "收银系统升级");
		type(add, R.id.ll_bmoney, "50000");
		pickToday(add);
		add.findViewById(R.id.add_save).performClick();
		// isFinishing turns true only after the save has gone through, so the search below cannot
		// run before the record exists.
		CustomerTestSupport.waitFor("the save to close the screen", add::isFinishing);

		JSONObject saved = find("收银系统升级");
		assertEquals("东方超市连锁", saved.getString("custName"));
		assertEquals("50000", saved.getString("dealMoney"));
		// No stage was picked, so this checks the stage the screen filled in by itself.
		assertEquals("初步接洽", saved.getString("stageDisplay"));
	}

	@Test
	public void opportunityNeedsANameAndADate() throws Exception {
		AddBusinessActivity add = newOpportunityFor("2", "东方超市连锁");
		type(add, R.id.ll_bmoney, "800");
		add.findViewById(R.id.add_save).performClick();
		// The name is checked before the date: with both empty, only the name message appears.
		assertEquals("商机名称不能为空", ShadowToast.getTextOfLatestToast());
		type(add, R.id.l_bname, "无日期商机");
		add.findViewById(R.id.add_save).performClick();
		assertEquals("预计成交时间不能为空", ShadowToast.getTextOfLatestToast());
		// After both rejected saves the screen stays open, and the search below finds no record
		// under the name that was typed.
		assertFalse(add.isFinishing());
		assertTrue(new JSONObject(ApiRequests.advancedSearchChance(user.getUserId(), "", "无日期商机", "", "", "", "", "",
				"", "", "1", "", "", "", "")).getJSONArray("records").length() == 0);
	}

	/** Saves an opportunity the way AddBusinessActivity sends it, and opens the stage screen on it. */
	private NormalChanceStateSelecteActivity stageScreenOfNew(String name) throws Exception {
		// The fields and values match what AddBusinessActivity sends, so the record can be set up
		// without going through the create screen.
		JSONObject json = new JSONObject().put("custId", "2").put("custName", "东方超市连锁").put("chanceName", name)
				.put("dealDate", "2030-01-01").put("dealMoney", "1200").put("chanceSource", "1").put("stage", 1)
				.put("userId", user.getUserId()).put("compId", user.getCompId());
		ApiRequests.saveChanceJson(user.getUserId(), json.toString(), "test");
		Business b = new Business();
		// The new id comes from a search by name, so the Business carries only the id and stage 1.
		// The stage screen reads it from the "bean" extra.
		b.setChanceId(find(name).getLong("chanceId"));
		b.setStage(1);
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), NormalChanceStateSelecteActivity.class);
		final NormalChanceStateSelecteActivity stages = CustomerTestSupport.start(NormalChanceStateSelecteActivity.class,
				i.putExtra("bean", b));
		final ListView list = (ListView) stages.findViewById(R.id.listview);
		// Returns only once the stage list has rows, so callers can click on them at once.
		CustomerTestSupport.waitFor("the stages", () -> CustomerTestSupport.rows(list) > 0);
		return stages;
	}

	@Test
	public void stageMovesToThePickedOne() throws Exception {
		NormalChanceStateSelecteActivity stages = stageScreenOfNew("阶段推进商机");
		ListView list = (ListView) stages.findViewById(R.id.listview);
		assertTrue(CustomerTestSupport.texts(list).contains("方案报价(60%)"));
		// Clicks the third row, at position 2. The assertion below expects that row to be 方案报价.
		list.performItemClick(list.getChildAt(2), 2, 2);
		com.zenmeza.cn.order.OrderJobsTest.tap(stages, R.id.save);
		CustomerTestSupport.waitFor("the stage to be saved", stages::isFinishing);
		assertEquals("方案报价", find("阶段推进商机").getString("stageDisplay"));
	}

	@Test
	public void closingTakesTheChosenReason() throws Exception {
		final NormalChanceStateSelecteActivity stages = stageScreenOfNew("关闭商机测试");
		stages.findViewById(R.id.foot_close).performClick();
		Dialog reasons = ShadowDialog.getLatestDialog();
		ListView choices = (ListView) reasons.findViewById(R.id.product_search_dialog_lv);
		// The count is discarded. The call has to come before getChildAt(1), which returns null on
		// a ListView that has no child views yet.
		CustomerTestSupport.rows(choices);
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		CustomerTestSupport.waitFor("the close to be saved", stages::isFinishing);
		// Reads the summary for the id found by name, because that response holds both the stage
		// and the close reason.
		JSONObject closed = new JSONObject(ApiRequests.queryChanceSummary(user.getUserId(),
				find("关闭商机测试").getString("chanceId")));
		assertEquals("关闭", closed.getString("stageDisplay"));
		assertEquals("需求取消", closed.getString("closeReasonDisplay"));
	}
}
