/*
 * Robolectric tests that drive the opportunity screens the way a user would. Each test logs in a
 * test account through CustomerTestSupport.login and creates its data with BusinessTestSupport or
 * ApiRequests. It then opens screens, taps views by id, and waits on conditions with
 * CustomerTestSupport.waitFor before asserting. Results are checked in one of two ways: on the
 * texts of list rows found with indexOf, or by reading the opportunity back through summary.
 * addRecord shares the route to the add-record screen between the two follow-up tests.
 */
package com.zenmeza.cn.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.business.AddBusinessFollowPeoActivity;
import com.zenmeza.cn.activity.business.AddBusinessProductActivity;
import com.zenmeza.cn.activity.business.AddBusinessRecordActivity;
import com.zenmeza.cn.activity.business.BusinessManageDetailActivity;
import com.zenmeza.cn.activity.business.BusinessManageInfoActivity;
import com.zenmeza.cn.activity.business.EditBusinessActivity;
import com.zenmeza.cn.activity.business.EditFollowPeoActivity;
import com.zenmeza.cn.activity.business.FavoriteBusinessActivity;
import com.zenmeza.cn.activity.business.BusinessChooseContactActivity;
import com.zenmeza.cn.activity.business.BusinessManageLinkManActivity;
import com.zenmeza.cn.activity.business.BusinessManageOrderActivity;
import com.zenmeza.cn.activity.business.BusinessManageProductActivity;
import com.zenmeza.cn.activity.business.BusinessManageScheduleActivity;
import com.zenmeza.cn.activity.business.BusinessManagementActivity;
import com.zenmeza.cn.activity.business.NewBussinessManageDetailActivity;
import com.zenmeza.cn.activity.business.OneSubordinateBusinessListActivity;
import com.zenmeza.cn.activity.business.SetRoleActivity;
import com.zenmeza.cn.activity.custom.CustomRecordeSelectionActivity;
import com.zenmeza.cn.activity.schedule.ScheduleApplyActivity;
import com.zenmeza.cn.customer.CustomerTestSupport;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.order.OrderJobsTest;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An opportunity's contacts, products, orders and schedules; favourites; subordinates' opportunities; the list's search. */
@RunWith(RobolectricTestRunner.class)
public class BusinessDetailJobsTest {

	/**
	 * Scans only the rows that are laid out as children and returns the index of the first one
	 * whose texts contain text. That index equals the adapter position only while the list is
	 * scrolled to the top. The callers rely on this when they pass it as both position and id to
	 * performItemClick.
	 */
	private static int indexOf(ListView list, String text) {
		for (int k = 0; k < list.getChildCount(); k++) {
			if (CustomerTestSupport.texts(list.getChildAt(k)).contains(text)) {
				return k;
			}
		}
		// The failure message lists every text in the list, so a missing row shows what was there
		// instead.
		throw new AssertionError(text + " not in " + CustomerTestSupport.texts(list));
	}

	@Test
	public void olderDetailScreenListsTheOpportunitysRecords() throws Exception {
		User user = CustomerTestSupport.login("13800000002");
		String id = BusinessTestSupport.chance(user, "2", "东方超市连锁", "旧版记录商机");
		// The follow-up record is saved through the API before the screen opens, so the older
		// detail screen has something to load.
		ApiRequests.saveChanceUsers(user.getUserId(), new JSONObject().put("chanceId", id).put("content", "旧版详情的跟进记录")
				.put("userId", user.getUserId()).put("recordLabel", "1").toString(), "test", "");
		// The older detail screen takes a Business object under the "bean" extra instead of an id
		// string. Long.valueOf throws if the id is not numeric.
		com.zenmeza.cn.entity.Business b = new com.zenmeza.cn.entity.Business();
		b.chanceId = Long.valueOf(id);
		b.userId = user.getUserId();
		final BusinessManageDetailActivity detail = CustomerTestSupport.start(BusinessManageDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BusinessManageDetailActivity.class).putExtra("bean", b));
		final ListView list = (ListView) detail.findViewById(R.id.business_record_list);
		// The list fills after an asynchronous load, so the test waits for the record's text
		// rather than checking straight away.
		CustomerTestSupport.waitFor("the record", () -> CustomerTestSupport.rows(list) > 0
				&& CustomerTestSupport.texts(list).contains("旧版详情的跟进记录"));
	}

	@Test
	public void customersContactIsLinkedToTheOpportunity() throws Exception {
		User user = CustomerTestSupport.login("13800000002");
		String id = BusinessTestSupport.chance(user, "1", "华北商贸有限公司", "联系人商机");
		NewBussinessManageDetailActivity detail = BusinessTestSupport.detail(user, id, "1");
		OrderJobsTest.tap(detail, R.id.bm_linkman);
		BusinessManageLinkManActivity links = CustomerTestSupport.next(detail, BusinessManageLinkManActivity.class);
		OrderJobsTest.tap(links, R.id.business_contact_add_btn);
		// The add button opens a popup, and the contact is added from the latest popup window's
		// content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bm_linkman_add).performClick();
		final BusinessChooseContactActivity choose = CustomerTestSupport.next(links, BusinessChooseContactActivity.class);
		final ListView contacts = (ListView) choose.findViewById(R.id.contact_lv);
		CustomerTestSupport.waitFor("the customer's contacts", () -> CustomerTestSupport.rows(contacts) > 0);
		int at = indexOf(contacts, "赵敏");
		contacts.performItemClick(contacts.getChildAt(at), at, at);
		OrderJobsTest.tap(choose, R.id.add_save);
		// The choose screen finishing is the sign that the link was saved.
		CustomerTestSupport.waitFor("the link to be saved", choose::isFinishing);

		// A fresh screen with a copy of the original intent loads the list from scratch, instead
		// of relying on the first screen to refresh.
		final BusinessManageLinkManActivity again = CustomerTestSupport.start(BusinessManageLinkManActivity.class,
				new Intent(links.getIntent()));
		// The pull-to-refresh widget wraps a ListView, and the rows are read from that inner view.
		final ListView rows = ((PullToRefreshListView) again.findViewById(R.id.business_contact_list)).getRefreshableView();
		CustomerTestSupport.waitFor("the linked contact", () -> CustomerTestSupport.rows(rows) > 0
				&& CustomerTestSupport.texts(rows).contains("赵敏"));
	}

	@Test
	public void linkedContactsRoleIsSetFromItsRow() throws Exception {
		User user = CustomerTestSupport.login("13800000002");
		String id = BusinessTestSupport.chance(user, "1", "华北商贸有限公司", "角色商机");
		// The contact is linked through the API here, so this test starts with an existing link
		// whose role is still empty.
		ApiRequests.assignChanceContacts(user.getUserId(), id, "1");
		NewBussinessManageDetailActivity detail = BusinessTestSupport.detail(user, id, "1");
		OrderJobsTest.tap(detail, R.id.bm_linkman);
		BusinessManageLinkManActivity links = CustomerTestSupport.next(detail, BusinessManageLinkManActivity.class);
		final ListView rows = ((PullToRefreshListView) links.findViewById(R.id.business_contact_list)).getRefreshableView();
		CustomerTestSupport.waitFor("the linked contact", () -> CustomerTestSupport.rows(rows) > 0);
		// Before a role is set, the row shows 暂无角色. Passing the texts as the message shows the
		// actual rows on failure.
		assertTrue(CustomerTestSupport.texts(rows), CustomerTestSupport.texts(rows).contains("暂无角色"));
		// The role screen opens from the image_mm view inside 赵敏's own row, not from a tap on the
		// whole row.
		rows.getChildAt(indexOf(rows, "赵敏")).findViewById(R.id.image_mm).performClick();
		final SetRoleActivity roles = CustomerTestSupport.next(links, SetRoleActivity.class);
		final ListView list = (ListView) roles.findViewById(R.id.listview);
		CustomerTestSupport.waitFor("the roles", () -> CustomerTestSupport.rows(list) > 0);
		int at = indexOf(list, "决策人");
		list.performItemClick(list.getChildAt(at), at, at);
		OrderJobsTest.tap(roles, R.id.save);
		CustomerTestSupport.waitFor("the roles to be saved", roles::isFinishing);
		// This waits on the rows of the original links screen, not a new instance, so that screen
		// must show the new role once the role screen has finished.
		CustomerTestSupport.waitFor("the role on the row", () -> CustomerTestSupport.rows(rows) > 0
				&& CustomerTestSupport.texts(rows).contains("决策人"));
	}

	@Test
	public void productIsAddedToTheOpportunity() throws Exception {
		User user = CustomerTestSupport.login("13800000002");
		String id = BusinessTestSupport.chance(user, "1", "华北商贸有限公司", "产品商机");
		NewBussinessManageDetailActivity detail = BusinessTestSupport.detail(user, id, "1");
		OrderJobsTest.tap(detail, R.id.bm_product);
		BusinessManageProductActivity products = CustomerTestSupport.next(detail, BusinessManageProductActivity.class);
		OrderJobsTest.tap(products, R.id.bussniess_product_save);
		final AddBusinessProductActivity add = CustomerTestSupport.next(products, AddBusinessProductActivity.class);
		// Saving before a product is chosen must only show the 请选择产品 toast.
		OrderJobsTest.tap(add, R.id.save);
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast("请选择产品"));
		OrderJobsTest.tap(add, R.id.business_product_name_layout);
		CustomerTestSupport.pick(add, com.zenmeza.cn.activity.product.SelectProductActivity.class, R.id.select_product_list, "橙汁礼盒", 0);
		OrderJobsTest.type(add, R.id.business_product_shuliang, "3");
		OrderJobsTest.tap(add, R.id.save);
		CustomerTestSupport.waitFor("the product to be saved", add::isFinishing);

		final BusinessManageProductActivity again = CustomerTestSupport.start(BusinessManageProductActivity.class,
				new Intent(products.getIntent()));
		final ListView rows = ((PullToRefreshListView) again.findViewById(R.id.bussniess_product_list)).getRefreshableView();
		// 橙汁礼盒 in the list shows the product line was stored against this opportunity.
		CustomerTestSupport.waitFor("the product line", () -> CustomerTestSupport.rows(rows) > 0
				&& CustomerTestSupport.texts(rows).contains("橙汁礼盒"));
		// The expected amount depends on the product's price in the test data together with the
		// quantity 3 typed above.
		assertTrue(CustomerTestSupport.texts(rows), CustomerTestSupport.texts(rows).contains("$264.00"));
	}

	@Test
	public void opportunitysOrdersAndSchedulesAreListed() throws Exception {
		User user = CustomerTestSupport.login("13800000002");
		String id = BusinessTestSupport.chance(user, "1", "华北商贸有限公司", "带订单的商机");
		BusinessTestSupport.order(user, "商机下的订单", id, 1);
		NewBussinessManageDetailActivity detail = BusinessTestSupport.detail(user, id, "1");
		OrderJobsTest.tap(detail, R.id.bm_order);
		final BusinessManageOrderActivity orders = CustomerTestSupport.next(detail, BusinessManageOrderActivity.class);
		// The order was created through BusinessTestSupport.order with the opportunity's id, so it
		// should appear on the opportunity's orders screen.
		final ListView orderRows = ((PullToRefreshListView) orders.findViewById(R.id.bussniess_order_list)).getRefreshableView();
		CustomerTestSupport.waitFor("the opportunity's order", () -> CustomerTestSupport.rows(orderRows) > 0
				&& CustomerTestSupport.texts(orderRows).contains("商机下的订单"));

		// The same detail screen is used again to reach the schedules, after the orders screen was
		// opened from it.
		OrderJobsTest.tap(detail, R.id.bm_schedule);
		BusinessManageScheduleActivity schedules = CustomerTestSupport.next(detail, BusinessManageScheduleActivity.class);
		OrderJobsTest.tap(schedules, R.id.bussniess_schedule_add);
		final ScheduleApplyActivity apply = CustomerTestSupport.next(schedules, ScheduleApplyActivity.class);
		final TextView type = (TextView) apply.findViewById(R.id.schedule_type_tv);
		// The save is done only once the type field has text, so the schedule is not saved before
		// its default type has loaded.
		CustomerTestSupport.waitFor("the default type", () -> type.getText().length() > 0);
		((EditText) apply.findViewById(R.id.et_schedule_apply)).setText("商机方案演示");
		apply.findViewById(R.id.schedule_apply_save_btn).performClick();
		CustomerTestSupport.waitFor("the schedule to be saved", apply::isFinishing);
		// A new schedules screen built from the same intent reloads the list, so the saved
		// schedule can be found.
		final BusinessManageScheduleActivity again = CustomerTestSupport.start(BusinessManageScheduleActivity.class,
				new Intent(schedules.getIntent()));
		final ListView rows = ((PullToRefreshListView) again.findViewById(R.id.business_schedule_list)).getRefreshableView();
		CustomerTestSupport.waitFor("the opportunity's schedule", () -> CustomerTestSupport.rows(rows) > 0
				&& CustomerTestSupport.texts(rows).contains("商机方案演示"));
	}

	@Test
	public void refreshingAnOpportunitysOrdersShowsTheFirstPageAgain() throws Exception {
		User user = CustomerTestSupport.login("13800000002");
		String id = BusinessTestSupport.chance(user, "1", "华北商贸有限公司", "十一张订单的商机");
		for (int k = 1; k <= 11; k++) {
			BusinessTestSupport.order(user, "分页订单" + k, id, 1);
		}
		NewBussinessManageDetailActivity detail = BusinessTestSupport.detail(user, id, "1");
		OrderJobsTest.tap(detail, R.id.bm_order);
		BusinessManageOrderActivity orders = CustomerTestSupport.next(detail, BusinessManageOrderActivity.class);
		final PullToRefreshListView list = (PullToRefreshListView) orders.findViewById(R.id.bussniess_order_list);
		final ListView rows = list.getRefreshableView();
		CustomerTestSupport.waitFor("the first page", () -> CustomerTestSupport.rows(rows) == 10);
		list.doPullRefreshing(true, 0); // the pull-down
		CustomerTestSupport.waitFor("the refresh", () -> !list.isPullRefreshing());
		// Still exactly 10 rows means the refresh replaced the page instead of appending to it,
		// which would give 20. Finding 分页订单11, the last order created, shows it lands on the first
		// page.
		assertEquals(10, CustomerTestSupport.rows(rows));
		assertTrue(CustomerTestSupport.texts(rows), CustomerTestSupport.texts(rows).contains("分页订单11"));
	}

	@Test
	public void managerSeesASubordinatesOpportunities() throws Exception {
		User lina = CustomerTestSupport.login("13800000002");
		BusinessTestSupport.chance(lina, "2", "东方超市连锁", "下属跟进的商机");
		// A second login switches the session to the account whose subordinates' list is opened
		// next. The opportunity above stays owned by lina.
		CustomerTestSupport.login("13800000001");
		BusinessManagementActivity list = CustomerTestSupport.start(BusinessManagementActivity.class);
		// The title opens a popup whose my_businessdown item leads to the subordinates' list.
		list.findViewById(R.id.secret_order_title).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.my_businessdown).performClick();
		final BusinessManagementActivity team = CustomerTestSupport.next(list, BusinessManagementActivity.class);
		final ListView users = (ListView) team.findViewById(R.id.xianShu_lv);
		CustomerTestSupport.waitFor("the subordinates", () -> CustomerTestSupport.rows(users) > 0);
		int at = indexOf(users, "李娜");
		// Her total comes from the API's advanced search with only the "1" argument set, read from
		// totalCount. The row label is expected to match it: with a total of 3, for example, it
		// would read 李娜(3).
		int hersInAll = new JSONObject(ApiRequests.advancedSearchChance(lina.getUserId(), "", "", "", "", "", "", "", "", "", "1",
				"", "", "", "")).getInt("totalCount");
		assertTrue(CustomerTestSupport.texts(users.getChildAt(at)).contains("李娜(" + hersInAll + ")"));
		users.performItemClick(users.getChildAt(at), at, at);
		final OneSubordinateBusinessListActivity hers = CustomerTestSupport.next(team, OneSubordinateBusinessListActivity.class);
		final ListView rows = ((PullToRefreshListView) hers.findViewById(R.id.base_listview)).getRefreshableView();
		CustomerTestSupport.waitFor("her opportunity", () -> CustomerTestSupport.rows(rows) > 0
				&& CustomerTestSupport.texts(rows).contains("下属跟进的商机"));
	}

	@Test
	public void favouritedOpportunityIsInTheFavouritesList() throws Exception {
		User user = CustomerTestSupport.login("13800000002");
		String id = BusinessTestSupport.chance(user, "2", "东方超市连锁", "关注的商机");
		NewBussinessManageDetailActivity detail = BusinessTestSupport.detail(user, id, "2");
		OrderJobsTest.tap(detail, R.id.iv_guanzhu_status);
		// The 关注成功 toast is the only sign waited on that the favourite was stored.
		CustomerTestSupport.waitFor("the favourite to be saved", () -> org.robolectric.shadows.ShadowToast.showedToast("关注成功"));
		BusinessManagementActivity list = CustomerTestSupport.start(BusinessManagementActivity.class);
		list.findViewById(R.id.secret_order_title).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.my_favoriteView).performClick();
		final FavoriteBusinessActivity favourites = CustomerTestSupport.next(list, FavoriteBusinessActivity.class);
		final ListView rows = (ListView) favourites.findViewById(R.id.favorite_business_lv);
		CustomerTestSupport.waitFor("the favourite opportunity", () -> CustomerTestSupport.rows(rows) > 0
				&& CustomerTestSupport.texts(rows).contains("关注的商机"));
	}

	@Test
	public void searchByNameKeepsOnlyMatchingOpportunities() throws Exception {
		User user = CustomerTestSupport.login("13800000002");
		BusinessTestSupport.chance(user, "2", "东方超市连锁", "冷链仓储项目");
		BusinessTestSupport.chance(user, "2", "东方超市连锁", "门店灯具更换");
		final BusinessManagementActivity list = CustomerTestSupport.start(BusinessManagementActivity.class);
		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.base_listview)).getRefreshableView();
		// 门店灯具更换 was created second, so seeing it means the initial load has finished before the
		// search starts.
		CustomerTestSupport.waitFor("both opportunities", () -> CustomerTestSupport.rows(rows) > 0
				&& CustomerTestSupport.texts(rows).contains("门店灯具更换"));
		OrderJobsTest.tap(list, R.id.layout_search);
		((EditText) list.findViewById(R.id.chance_name_et)).setText("冷链");
		OrderJobsTest.tap(list, R.id.bt_ok);
		// Waiting for the non-matching row to vanish, with rows still present, skips any empty
		// moment between the old and the new result.
		CustomerTestSupport.waitFor("the search result", () -> CustomerTestSupport.rows(rows) > 0
				&& !CustomerTestSupport.texts(rows).contains("门店灯具更换"));
		assertTrue(CustomerTestSupport.texts(rows).contains("冷链仓储项目"));
		assertFalse(CustomerTestSupport.texts(rows).contains("门店灯具更换"));
	}

	private static JSONObject summary(User user, String id) throws Exception {
		return new JSONObject(com.zenmeza.cn.net.ApiRequests.queryChanceSummary(user.getUserId(), id));
	}

	@Test
	public void opportunityIsEditedFromItsInfoScreen() throws Exception {
		User user = CustomerTestSupport.login("13800000002");
		String id = BusinessTestSupport.chance(user, "2", "东方超市连锁", "待修改的商机");
		NewBussinessManageDetailActivity detail = BusinessTestSupport.detail(user, id, "2");
		OrderJobsTest.tap(detail, R.id.tv_order_detail);
		final BusinessManageInfoActivity info = CustomerTestSupport.next(detail, BusinessManageInfoActivity.class);
		// The info screen is only edited after the opportunity's current name is shown on it.
		CustomerTestSupport.waitFor("the info", () -> BusinessListJobsTest.shown(info).contains("待修改的商机"));
		OrderJobsTest.tap(info, R.id.edit);
		final EditBusinessActivity edit = CustomerTestSupport.next(info, EditBusinessActivity.class);
		OrderJobsTest.type(edit, R.id.l_bname, "已修改的商机");
		OrderJobsTest.type(edit, R.id.ll_bmoney, "9000");
		OrderJobsTest.tap(edit, R.id.add_save);
		CustomerTestSupport.waitFor("the edit to be saved", edit::isFinishing);
		assertEquals("已修改的商机", summary(user, id).getString("chanceName"));
		// dealMoney comes back as the string "9000", so it is compared with a string and not a
		// number.
		assertEquals("9000", summary(user, id).getString("dealMoney"));
	}

	@Test
	public void followUpRecordNeedsATypeAndShowsOnTheDetail() throws Exception {
		User user = CustomerTestSupport.login("13800000002");
		String id = BusinessTestSupport.chance(user, "2", "东方超市连锁", "跟进记录商机");
		// A memo is typed but no record type is chosen, so the first save must be refused.
		final AddBusinessRecordActivity add = addRecord(user, id);
		((EditText) add.findViewById(R.id.tv_bmemo)).setText("电话沟通了报价细节");
		OrderJobsTest.tap(add, R.id.add_save);
		// The refusal is checked on the latest toast. The screen stays open, so the type can then
		// be picked on it.
		assertEquals("记录类型不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		OrderJobsTest.tap(add, R.id.apply_custom_record);
		CustomerTestSupport.pick(add, CustomRecordeSelectionActivity.class, R.id.listview, "电话拜访", 0);
		OrderJobsTest.tap(add, R.id.add_save);
		CustomerTestSupport.waitFor("the record to be saved", add::isFinishing);

		// A new detail screen is opened so its list loads again and includes the record just
		// saved.
		NewBussinessManageDetailActivity again = BusinessTestSupport.detail(user, id, "2");
		final ListView rows = ((PullToRefreshListView) again.findViewById(R.id.base_listview)).getRefreshableView();
		CustomerTestSupport.waitFor("the record on the detail", () -> CustomerTestSupport.rows(rows) > 0
				&& CustomerTestSupport.texts(rows).contains("电话沟通了报价细节"));
		// 跟进概况: the stage the chance stands in counts the record
		OrderJobsTest.tap(again, R.id.tv_approve_info);
		com.zenmeza.cn.activity.business.BussinessFollowActivity stages = CustomerTestSupport.next(again,
				com.zenmeza.cn.activity.business.BussinessFollowActivity.class);
		final ListView stageRows = ((PullToRefreshListView) stages.findViewById(R.id.bussiness_follow)).getRefreshableView();
		CustomerTestSupport.waitFor("the stages", () -> CustomerTestSupport.rows(stageRows) > 0);
		// Only the first stage row is checked: after one record it reads 1次.
		assertEquals("1次", ((TextView) stageRows.getChildAt(0).findViewById(R.id.bussiness_follow_record_count)).getText().toString());
	}

	@Test
	public void followerIsAddedToTheOpportunity() throws Exception {
		User user = CustomerTestSupport.login("13800000002");
		String id = BusinessTestSupport.chance(user, "2", "东方超市连锁", "联合跟进商机");
		NewBussinessManageDetailActivity detail = BusinessTestSupport.detail(user, id, "2");
		OrderJobsTest.tap(detail, R.id.tv_order_username);
		EditFollowPeoActivity followers = CustomerTestSupport.next(detail, EditFollowPeoActivity.class);
		android.widget.GridView grid = (android.widget.GridView) followers.findViewById(R.id.groupdetail_user_gv);
		BusinessListJobsTest.shown(followers);
		// The cell at getChildCount() - 2 is the one whose grid_add_Btn opens the colleague
		// picker.
		grid.getChildAt(grid.getChildCount() - 2).findViewById(R.id.grid_add_Btn).performClick(); // then the remove cell
		final AddBusinessFollowPeoActivity pick = CustomerTestSupport.next(followers, AddBusinessFollowPeoActivity.class);
		final ListView users = (ListView) pick.findViewById(R.id.contact_select_lv);
		CustomerTestSupport.waitFor("the colleagues", () -> CustomerTestSupport.rows(users) > 0);
		int at = indexOf(users, "刘洋");
		users.performItemClick(users.getChildAt(at), at, at);
		OrderJobsTest.tap(pick, R.id.add_save);
		CustomerTestSupport.waitFor("the followers to be saved", pick::isFinishing);
		// exUserName must equal 刘洋 exactly, so the added follower has to be the only name in that
		// field.
		assertEquals("刘洋", summary(user, id).getString("exUserName"));
	}

	/** Opens the add-record screen from the opportunity's detail, through its add menu. */
	private static AddBusinessRecordActivity addRecord(User user, String id) throws Exception {
		// Both follow-up tests reach the add-record screen through the detail's add menu. The
		// record item sits in the popup the add button opens.
		NewBussinessManageDetailActivity detail = BusinessTestSupport.detail(user, id, "2");
		OrderJobsTest.tap(detail, R.id.add);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.add_bm_record).performClick();
		return CustomerTestSupport.next(detail, AddBusinessRecordActivity.class);
	}

	@Test
	public void aPhotoTakenForAFollowUpRecordShows() throws Exception {
		User user = CustomerTestSupport.login("13800000002");
		AddBusinessRecordActivity add = addRecord(user, BusinessTestSupport.chance(user, "2", "东方超市连锁", "拍照记录商机"));
		OrderJobsTest.tap(add, R.id.add_bussiness_record_paizhao);
		// The photo is taken from the ll_pz view of the latest dialog, which appears after tapping
		// the photo button.
		CustomerTestSupport.takePhoto(add, org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ll_pz));
		// The gallery's adapter holding exactly one item shows the photo was added to the record's
		// images.
		assertEquals(1, ((android.widget.AdapterView<?>) add.findViewById(R.id.iv_gallery)).getAdapter().getCount());
	}
}
