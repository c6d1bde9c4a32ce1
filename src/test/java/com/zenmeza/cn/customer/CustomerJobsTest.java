/*
 * Drives the customer screens end to end: creating and editing customers, leads and converting
 * them, customer pools, followers, follow-up records and their reminder times, address changes
 * with approval and map picking, calls, the customer value, and photos kept across recreation and
 * process death. Each test logs in as a seeded user and puts any data a screen needs on the server
 * through ApiRequests. It then taps through the screens and checks the outcome with customers or
 * customersInCharge, the same searches the lists make. Screens started for a result are launched
 * by hand from the intent the shadow recorded, and their results are passed back with
 * receiveResult, innermost screen first.
 */
package com.zenmeza.cn.customer;

import static com.zenmeza.cn.customer.CustomerTestSupport.login;
import static com.zenmeza.cn.customer.CustomerTestSupport.next;
import static com.zenmeza.cn.customer.CustomerTestSupport.pick;
import static com.zenmeza.cn.customer.CustomerTestSupport.rows;
import static com.zenmeza.cn.customer.CustomerTestSupport.start;
import static com.zenmeza.cn.customer.CustomerTestSupport.texts;
import static com.zenmeza.cn.customer.CustomerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.custom.AddCustomActivity;
import com.zenmeza.cn.activity.custom.AddCustomRecordActivity;
import com.zenmeza.cn.activity.custom.CustSeaListActivity;
import com.zenmeza.cn.activity.custom.CustomDetailActivity;
import com.zenmeza.cn.activity.custom.CustomRecordeSelectionActivity;
import com.zenmeza.cn.activity.custom.AddressModifyRecordActivity;
import com.zenmeza.cn.activity.custom.AddressModifyRecordDetailActivity;
import com.zenmeza.cn.activity.custom.AddressAuditActivity;
import com.zenmeza.cn.activity.custom.CustomMapActivity;
import com.zenmeza.cn.activity.custom.CustomSearchMapActivity;
import com.zenmeza.cn.activity.custom.AddCustomFollowPeoActivity;
import com.zenmeza.cn.activity.custom.EditCustomFollowPeoActivity;
import android.view.View;
import android.widget.GridView;
import com.zenmeza.cn.activity.custom.HitoryRecordDetailActivity;
import com.zenmeza.cn.activity.custom.HitoryRecordListActivity;
import com.zenmeza.cn.activity.custom.NewCustomManagerDetailActivity;
import com.zenmeza.cn.activity.custom.CustomSingleSelectionActivity;
import com.zenmeza.cn.activity.custom.EditCustomActivity;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.activity.custom.CustomSeaActivity;
import com.zenmeza.cn.activity.custom.SelectCustomSeaActivity;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.activity.custom.source.CustomSourceCollectionActivity;
import com.zenmeza.cn.activity.custom.source.CustomSourceInfoActivity;
import com.zenmeza.cn.activity.custom.source.CustomSourceListActivity;
import com.zenmeza.cn.activity.custom.source.CustomSourceSearchActivity;
import com.zenmeza.cn.activity.custom.source.CustomSourceSearchListActivity;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import static org.robolectric.Shadows.shadowOf;

/**
 * The customer jobs, driven through the app's screens against the server replacement. The
 * server keeps its data for the whole run, so each test changes seeded records no other test reads.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {

	/**
	 * Hands the per-test cleanup to the shared support after every test.
	 */
	@org.junit.After
	public void settle() {
		com.zenmeza.cn.customer.CustomerTestSupport.settle();
	}

	/** The customers of the logged-in user's company whose name contains the text, as the list asks for them. */
	static JSONArray customers(User user, String name) throws Exception {
		// The search is the same as customersInCharge except for the last argument: "0" here and
		// "1" there.
		String res = ApiRequests.advancedSearchCustomer(user.getUserId(), name, "", "", "", "", "", "", "", "1", "0");
		return new JSONObject(res).getJSONArray("list");
	}

	@Test
	public void createCustomer() throws Exception {
		User user = login("13800000002");
		final AddCustomActivity add = start(AddCustomActivity.class);
		((EditText) add.findViewById(R.id.et_userName)).setText("新建测试客户");
		// The industry row opens the picker, and next takes the started picker activity.
		add.findViewById(R.id.l_chose_profession_tv).performClick();
		final com.zenmeza.cn.activity.custom.source.CustomIndustrySelectionActivity industries = next(add,
				com.zenmeza.cn.activity.custom.source.CustomIndustrySelectionActivity.class);
		final ListView rows = ((PullToRefreshListView) industries.findViewById(R.id.base_listview)).getRefreshableView();
		// Waits until the industry to pick has loaded, so the loop below is sure to find it.
		waitFor("the industries", () -> rows(rows) > 0 && texts(rows).contains("电子"));
		// Starts after the header rows, since performItemClick positions count headers, and walks
		// down to the first row holding the industry.
		int at = rows.getHeaderViewsCount();
		while (!texts(rows.getChildAt(at)).contains("电子")) {
			at++;
		}
		rows.performItemClick(rows.getChildAt(at), at, at);
		add.findViewById(R.id.add_save).performClick();
		// The screen finishing is taken as the save being done.
		waitFor("the customer saved", () -> add.isFinishing());

		JSONArray found = customers(user, "新建测试客户");
		assertEquals(1, found.length());
		// The industry is read from the server's copy, so it shows the choice from the picker was
		// sent with the save.
		assertEquals("电子", found.getJSONObject(0).getString("industry"));
		// the one who creates a customer is in charge of it
		assertEquals(user.getUserId(), found.getJSONObject(0).getString("userId"));
	}

	@Test
	public void customerLeadFavouriteAndConvert() throws Exception {
		User user = login("13800000001");
		final CustomSourceListActivity leads = start(CustomSourceListActivity.class);
		final ListView list = leads.listView;
		waitFor("the leads", () -> rows(list) > 0);
		assertTrue(texts(list).contains("恒信电子科技有限公司"));

		// Taps the first row after the headers. Its position equals the header count, for example
		// 1 with one header.
		list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
		final CustomSourceInfoActivity info = next(leads, CustomSourceInfoActivity.class);
		// The buttons are used only after the detail has loaded the lead's contact person.
		waitFor("the lead's detail", () -> texts(info.getWindow().getDecorView()).contains("孙立"));

		info.findViewById(R.id.btn_collection).performClick();
		// The favourites screen is started while the lead's info stays open, and it must list
		// exactly the one lead just favourited.
		final CustomSourceCollectionActivity favs = start(CustomSourceCollectionActivity.class);
		waitFor("the favourite leads", () -> rows(favs.listView) == 1);

		// Converting asks for confirmation in a dialog, which is confirmed on the next line.
		info.findViewById(R.id.btn_cast_customer).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.normal_dialog_done).performClick();
		waitFor("the lead converted", () -> info.isFinishing());
		// After conversion, the lead's company name finds exactly one customer.
		assertEquals(1, customers(user, "恒信电子科技有限公司").length());
	}

	/** The seeded customer 华北商贸有限公司 as the detail screens hand it on. */
	static Custom seededCustomer() {
		// Built by hand instead of fetched, with only the id, name and owner id set; id "1" is the
		// seeded customer the server holds.
		Custom c = new Custom();
		c.setCustId("1");
		c.setCustName("华北商贸有限公司");
		c.setUserId("1");
		return c;
	}

	@Test
	public void openTheCustomerManageDetail() throws Exception {
		login("13800000001");
		final com.zenmeza.cn.activity.custom.CustomManageDetailActivity detail = start(com.zenmeza.cn.activity.custom.CustomManageDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), com.zenmeza.cn.activity.custom.CustomManageDetailActivity.class).putExtra("bean", seededCustomer()));
		final ListView list = (ListView) detail.findViewById(R.id.custom_manage_lv);
		// Waits until the detail list shows the customer's name.
		waitFor("the customer's detail", () -> rows(list) >= 0 && texts(list).contains("华北商贸有限公司"));
	}

	@Test
	public void customerLeadSearch() throws Exception {
		login("13800000001");
		final CustomSourceListActivity leads = start(CustomSourceListActivity.class);
		leads.findViewById(R.id.search).performClick();
		CustomSourceSearchActivity search = next(leads, CustomSourceSearchActivity.class);
		((EditText) search.findViewById(R.id.comname_et)).setText("绿源");
		search.findViewById(R.id.search).performClick();
		final CustomSourceSearchListActivity result = next(search, CustomSourceSearchListActivity.class);
		// The search text matches exactly one lead, and the assertion checks it is the expected
		// one.
		waitFor("the found leads", () -> rows(result.listView) == 1);
		assertTrue(texts(result.listView).contains("绿源食品有限公司"));
	}

	@Test
	public void claimAndReturnAPoolCustomer() throws Exception {
		User user = login("13800000002");
		final CustomSeaActivity pools = start(CustomSeaActivity.class);
		final ListView poolList = (ListView) pools.findViewById(R.id.listview);
		// The user sees one pool, and tapping it opens its customer list.
		waitFor("the pools", () -> rows(poolList) == 1);
		poolList.performItemClick(poolList.getChildAt(0), 0, 0);
		final CustSeaListActivity pool = next(pools, CustSeaListActivity.class);
		final ListView customers = ((PullToRefreshListView) pool.findViewById(R.id.base_listview)).getRefreshableView();
		waitFor("the pool's customers", () -> rows(customers) == 1);
		// The claim button sits inside the first row after the headers, so it is found within that
		// row's view.
		customers.getChildAt(customers.getHeaderViewsCount()).findViewById(R.id.get).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.order_audit_dialog_done).performClick();
		// Counts only customers in the user's charge, because claiming moves the customer into
		// that charge.
		waitFor("the customer claimed", () -> customersInCharge(user, "远航物流公司") == 1);

		// back to the pool from the customer's detail
		String custId = customers(user, "远航物流公司").getJSONObject(0).getString("custId");
		// The return screen is started directly with the customer's id extra.
		Intent toPool = new Intent(RuntimeEnvironment.getApplication(), SelectCustomSeaActivity.class).putExtra("custId", custId);
		final SelectCustomSeaActivity select = start(SelectCustomSeaActivity.class, toPool);
		final ListView seas = (ListView) select.findViewById(R.id.listview);
		waitFor("the pools", () -> rows(seas) == 1);
		seas.performItemClick(seas.getChildAt(0), 0, 0);
		select.findViewById(R.id.save).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.order_audit_dialog_done).performClick();
		// Once returned to the pool, the customer no longer shows in the company search, so the
		// count is zero.
		waitFor("the customer returned", () -> customers(user, "远航物流公司").length() == 0);
	}

	@Test
	public void customerHistoryOfCompetitorReports() throws Exception {
		User user = login("13800000001");
		// a competitor report on 华北商贸有限公司, sent the way the visit's report screen sends it
		ApiRequests.saveCustomerFieldList(user.getUserId(), "1", "[{\"competeId\":\"2\",\"formDefId\":\"90\","
				+ "\"content\":[{\"fieldId\":\"902\",\"inputType\":1,\"fieldVal\":\"货架第二层铺满\"}]}]");
		final NewCustomManagerDetailActivity detail = start(NewCustomManagerDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewCustomManagerDetailActivity.class).putExtra("bean", seededCustomer()));
		detail.findViewById(R.id.bm_more).performClick();
		// The more button opens a popup menu, and its match row leads to the report history.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_match).performClick();
		final HitoryRecordListActivity records = next(detail, HitoryRecordListActivity.class);
		final ListView list = ((PullToRefreshListView) records.findViewById(R.id.see_history_list)).getRefreshableView();
		// Waits until the report list has rows and a known competitor entry before the first row
		// is opened.
		waitFor("the competitor reports", () -> rows(list) > 0 && texts(list).contains("冰红茶"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		HitoryRecordDetailActivity one = next(records, HitoryRecordDetailActivity.class);
		// The failure message is the whole screen text, so a failing run shows what was displayed.
		String shown = texts(one.getWindow().getDecorView());
		assertTrue(shown, shown.contains("铺货情况") && shown.contains("货架第二层铺满"));
	}

	@Test
	public void customerPromotionsPulledDownAfterALoginElsewhereStayShown() throws Exception {
		User user = login("13800000001");
		Custom fresh = new Custom();
		fresh.setCustName("促销记录测试商店");
		ApiRequests.saveCustomer(com.zenmeza.cn.config.ApiUrls.customerOSave, fresh, "test-device");
		// The row is parsed with the app's own JsonParser, so the Custom has the same shape the
		// list would pass to the detail.
		Custom c = JsonParser.getInstance().parseCustoms(customers(user, "促销记录测试商店")).get(0);
		// a promotion for the customer, sent the way the apply screen sends it
		ApiRequests.savePromoteData(user.getUserId(), new JSONObject().put("custId", c.getCustId()).put("sum", "800").put("desc", "")
				.put("startTime", "2030-01-01").put("endTime", "2030-01-08").put("leader", user.getUserId()).put("auditUser", "1")
				.put("productJsons", new JSONArray()).put("goodJsons", new JSONArray()).toString());
		final NewCustomManagerDetailActivity detail = start(NewCustomManagerDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewCustomManagerDetailActivity.class).putExtra("bean", c));
		detail.findViewById(R.id.bm_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_fast_sell).performClick();
		com.zenmeza.cn.activity.custom.CustomRelationActivity promotions = next(detail, com.zenmeza.cn.activity.custom.CustomRelationActivity.class);
		final PullToRefreshListView pull = (PullToRefreshListView) promotions.findViewById(R.id.lv_order_list);
		final ListView list = pull.getRefreshableView();
		// Also waits for the pull to finish refreshing, so the later pull-down starts from an idle
		// list.
		waitFor("the customer's promotion", () -> rows(list) == 1 && texts(list).contains("促销编号") && !pull.isPullRefreshing());

		// the same user logs in on another phone, which ends this session; a pull-down is then refused
		ApiRequests.login("13800000001", "123456", "another-phone", "android", "1.0");
		// Starts a pull-down straight away, as if the user had dragged the list.
		pull.doPullRefreshing(true, 0);
		// A showing dialog together with an idle pull means the refusal has been fully handled.
		waitFor("the refused pull-down", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !pull.isPullRefreshing());
		// The row loaded earlier must still be there: the refused reload leaves the list as it
		// was.
		assertEquals(1, rows(list));
	}

	/** From the customer's detail, opens its followers and their picker, taps the colleague and saves. */
	private static void tapFollower(Custom c, final String name) throws Exception {
		final NewCustomManagerDetailActivity detail = start(NewCustomManagerDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewCustomManagerDetailActivity.class).putExtra("bean", c));
		// The followers are opened only after the detail has loaded its owner's name.
		waitFor("the customer's detail", () -> texts(detail.getWindow().getDecorView()).contains("张伟"));
		detail.findViewById(R.id.tv_order_username).performClick();
		EditCustomFollowPeoActivity followers = next(detail, EditCustomFollowPeoActivity.class);
		GridView grid = (GridView) followers.findViewById(R.id.groupdetail_user_gv);
		// Measured and laid out by hand at 480 by 2000 pixels, so the grid creates its cells,
		// including the add button, before findViewById looks for it.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 2000);
		grid.findViewById(R.id.grid_add_Btn).performClick();
		// The picker is started for a result, so its intent comes from the shadow.
		Intent toPick = shadowOf(followers).getNextStartedActivityForResult().intent;
		final AddCustomFollowPeoActivity pick = start(AddCustomFollowPeoActivity.class, toPick);
		final ListView people = (ListView) pick.findViewById(R.id.contact_select_lv);
		waitFor("the colleagues", () -> rows(people) > 0 && texts(people).contains(name));
		// Every visible row holding the name is tapped, which toggles it: a colleague not yet
		// following becomes checked, and one already checked becomes unchecked.
		for (int i = 0; i < people.getChildCount(); i++) {
			if (texts(people.getChildAt(i)).contains(name)) {
				people.performItemClick(people.getChildAt(i), i, 0);
			}
		}
		pick.findViewById(R.id.save_user).performClick();
		// The picker finishing is taken as the followers being saved.
		waitFor("the followers saved", () -> pick.isFinishing());
	}

	@Test
	public void addAFollowerToACustomer() throws Exception {
		User user = login("13800000001");
		// 李娜 (2) follows the customer already; 王强 (3) is added
		tapFollower(seededCustomer(), "王强");
		// Wrapping the id list in commas makes the check match whole ids in order. "1,2,3" becomes
		// ",1,2,3," and passes, while "12,3" becomes ",12,3," and fails.
		assertTrue(("," + customers(user, "华北商贸有限公司").getJSONObject(0).getString("exUserId") + ",").contains(",2,3,"));
	}

	@Test
	public void removeTheOnlyFollower() throws Exception {
		User user = login("13800000001");
		Custom fresh = new Custom();
		fresh.setCustName("单跟进人测试商店");
		// Follower "2" is set when the customer is created, so the picker shows that colleague
		// already checked.
		fresh.setExUserId("2");
		ApiRequests.saveCustomer(com.zenmeza.cn.config.ApiUrls.customerOSave, fresh, "test-device");
		// 李娜 is checked as the follower she is; unchecking her leaves none
		tapFollower(JsonParser.getInstance().parseCustoms(customers(user, "单跟进人测试商店")).get(0), "李娜");
		// getString throws when a key is absent, so the server must still send exactUserId, empty
		// once the last follower is gone.
		assertEquals("", customers(user, "单跟进人测试商店").getJSONObject(0).getString("exUserId"));
	}

	static int customersInCharge(User user, String name) throws Exception {
		String res = ApiRequests.advancedSearchCustomer(user.getUserId(), name, "", "", "", "", "", "", "", "1", "1");
		// Returns only the number of matches on the first page of results.
		return new JSONObject(res).getJSONArray("list").length();
	}

	@Test
	public void logAFollowUpRecord() throws Exception {
		User user = login("13800000001");
		// The total is read first, so the later check holds whatever records earlier tests added.
		int before = new JSONObject(ApiRequests.queryCustomerFollowUps(user.getUserId(), "1", "1")).getInt("totalCounts");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCustomRecordActivity.class)
				.putExtra("bean", seededCustomer()).putExtra("limit", "500");
		final AddCustomRecordActivity add = start(AddCustomRecordActivity.class, intent);
		add.findViewById(R.id.apply_custom_record).performClick();
		pick(add, CustomRecordeSelectionActivity.class, R.id.listview, "电话拜访", 0);
		// a next follow-up time a year back is refused and not kept
		add.findViewById(R.id.add_follow_time).performClick();
		com.zenmeza.cn.activity.VisitRemindActivity remind = next(add, com.zenmeza.cn.activity.VisitRemindActivity.class);
		remind.findViewById(R.id.visit_time).performClick();
		View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		com.zenmeza.cn.timehandler.WheelView year = (com.zenmeza.cn.timehandler.WheelView) wheels.findViewById(R.id.one);
		// Moving the year wheel back one from its current item puts the chosen time about a year
		// before now.
		year.setCurrentItem(year.getCurrentItem() - 1);
		wheels.findViewById(R.id.sure).performClick();
		// The screen rejects the past time with this toast.
		assertEquals("回访时间必须大于当前时间", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// ButterKnife's click guard and ToastUtil's toast both wait on the main looper
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Saving with no accepted time shows the choose-a-time toast, which shows the rejected
		// time was not kept.
		remind.findViewById(R.id.add_save).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("请选择回访时间", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// The reminder screen is closed by hand, so the record is saved without a next follow-up
		// time.
		remind.finish();
		((EditText) add.findViewById(R.id.tv_bmemo)).setText("约好下周三上门演示");
		add.findViewById(R.id.add_save).performClick();
		waitFor("the record saved", () -> add.isFinishing());

		JSONObject page = new JSONObject(ApiRequests.queryCustomerFollowUps(user.getUserId(), "1", "1"));
		// One more record in the total, and the typed memo appears among the records.
		assertEquals(before + 1, page.getInt("totalCounts"));
		assertTrue(page.getString("records").contains("约好下周三上门演示"));
	}

	@Test
	public void viewAndEditCustomerInfo() throws Exception {
		User user = login("13800000001");
		// the customer as the list hands it to the detail screens
		Custom c = JsonParser.getInstance().parseCustoms(customers(user, "东方超市连锁")).get(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomDetailActivity.class).putExtra("bean", c);
		CustomDetailActivity info = start(CustomDetailActivity.class, intent);
		// The info screen shows the name at once from the passed bean, with no wait, and the
		// address row must be on screen.
		assertTrue(texts(info.getWindow().getDecorView()).contains("东方超市连锁"));
		assertTrue(info.findViewById(R.id.tv_address).getGlobalVisibleRect(new android.graphics.Rect()));

		info.findViewById(R.id.modifycustom).performClick();
		final EditCustomActivity edit = next(info, EditCustomActivity.class);
		((EditText) edit.findViewById(R.id.et_userName)).setText("东方超市集团");
		edit.findViewById(R.id.add_save).performClick();
		waitFor("the customer saved", () -> edit.isFinishing());
		// One match on the new name shows the rename reached the server.
		assertEquals(1, customers(user, "东方超市集团").length());
	}

	@Test
	public void changeTheAddressAndSeeItsHistory() throws Exception {
		User user = login("13800000001");
		Custom fresh = new Custom();
		fresh.setCustName("迁址测试商行");
		fresh.setCustAddr("北京市东城区东长安街天安门");
		// Coordinates are set with the address, so the customer starts with a position as well as
		// a text address.
		fresh.setLongitude("116.397477");
		fresh.setLatitude("39.908692");
		ApiRequests.saveCustomer(com.zenmeza.cn.config.ApiUrls.customerOSave, fresh, "test-device");
		Custom c = JsonParser.getInstance().parseCustoms(customers(user, "迁址测试商行")).get(0);
		final CustomDetailActivity info = start(CustomDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CustomDetailActivity.class).putExtra("bean", c));
		info.findViewById(R.id.modifycustom).performClick();
		final EditCustomActivity edit = next(info, EditCustomActivity.class);
		// the map picker: search the new place by name and take it from the results
		edit.findViewById(R.id.l_address).performClick();
		// peek leaves the intent in the shadow's queue, so next can still start the map. The copy
		// is kept for the later receiveResult.
		Intent askedMap = shadowOf(edit).peekNextStartedActivityForResult().intent;
		CustomMapActivity map = next(edit, CustomMapActivity.class);
		CustomSearchMapActivity search = searchPlaces(map, "王府井");
		Intent askedSearch = shadowOf(map).peekNextStartedActivityForResult().intent;
		final ListView places = ((PullToRefreshListView) search.findViewById(R.id.customer_add_search_map_list)).getRefreshableView();
		// Taps the first place found, which sets the search screen's result.
		places.performItemClick(places.getChildAt(0), 0, 0);
		// Results are passed back innermost first: the search result goes to the map, then the map
		// saves and its result goes to the edit screen.
		shadowOf(map).receiveResult(askedSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		map.findViewById(R.id.add_save).performClick();
		shadowOf(edit).receiveResult(askedMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		edit.findViewById(R.id.add_save).performClick();
		waitFor("the customer saved", () -> edit.isFinishing());
		// Right after saving, the stored address is still the old one, because the change waits
		// for approval.
		assertEquals("北京市东城区东长安街天安门", customers(user, "迁址测试商行").getJSONObject(0).getString("custAddr"));

		info.findViewById(R.id.address_modify_records).performClick();
		AddressModifyRecordActivity records = next(info, AddressModifyRecordActivity.class);
		final ListView list = (ListView) records.findViewById(R.id.contact_lv);
		// One pending change, made by the logged-in user, is listed as still under approval.
		waitFor("the pending change", () -> rows(list) == 1 && texts(list).contains("张伟") && texts(list).contains("审批中"));
		// nothing in the app opens the approval screen: it is started with the change's id as a push would carry it
		final AddressAuditActivity audit = start(AddressAuditActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				AddressAuditActivity.class).putExtra("PID", String.valueOf(records.records.get(0).getAuditId())));
		// Waits until the audit screen has loaded the change as not yet approved.
		waitFor("the change to approve", () -> texts(audit.getWindow().getDecorView()).contains("尚未审批"));
		audit.findViewById(R.id.btn_address_modify_approval).performClick();
		Dialog approve = ShadowDialog.getLatestDialog();
		((EditText) approve.findViewById(R.id.order_audit_dialog_ed)).setText("同意迁址");
		approve.findViewById(R.id.order_audit_dialog_done).performClick();
		waitFor("approved", audit::isFinishing);
		// Only after approval does the stored address become the picked place.
		assertTrue(customers(user, "迁址测试商行").getJSONObject(0).getString("custAddr").contains("王府井大街255号王府井百货大楼"));

		// The records are opened again from the same info screen, so they load anew after the
		// approval.
		info.findViewById(R.id.address_modify_records).performClick();
		AddressModifyRecordActivity approved = next(info, AddressModifyRecordActivity.class);
		final ListView done = (ListView) approved.findViewById(R.id.contact_lv);
		waitFor("the approved change", () -> rows(done) == 1 && texts(done).contains("审批通过"));
		done.performItemClick(done.getChildAt(0), 0, 0);
		AddressModifyRecordDetailActivity one = next(approved, AddressModifyRecordDetailActivity.class);
		String shown = texts(one.getWindow().getDecorView());
		// The failure message is the whole screen text, and the detail must show both the old and
		// the new address.
		assertTrue(shown, shown.contains("北京市东城区东长安街天安门") && shown.contains("王府井大街255号王府井百货大楼"));
	}

	/** Types the text into the map picker's address box and opens its place search; returns the search once places are found. */
	private static CustomSearchMapActivity searchPlaces(CustomMapActivity map, String text) throws Exception {
		// Idles first, so work the map screen posted at start has run before the address box is
		// filled.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		((EditText) map.findViewById(R.id.tv_address_map)).setText(text);
		map.findViewById(R.id.custom_map_search_cenal).performClick();
		CustomSearchMapActivity search = next(map, CustomSearchMapActivity.class);
		final ListView places = ((PullToRefreshListView) search.findViewById(R.id.customer_add_search_map_list)).getRefreshableView();
		// Returns only once places are listed, so callers can tap or read the first one.
		waitFor("the places found", () -> rows(places) > 0);
		return search;
	}

	/** The map that a customer's edit screen opens for its address. */
	private static CustomMapActivity addressMap() throws Exception {
		// Takes the route a user takes: detail, edit, address row, then the map, which is returned
		// without its result being handed back to the edit screen.
		User user = login("13800000001");
		Custom c = JsonParser.getInstance().parseCustoms(customers(user, "东方超市连锁")).get(0);
		CustomDetailActivity info = start(CustomDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CustomDetailActivity.class).putExtra("bean", c));
		info.findViewById(R.id.modifycustom).performClick();
		EditCustomActivity edit = next(info, EditCustomActivity.class);
		edit.findViewById(R.id.l_address).performClick();
		return next(edit, CustomMapActivity.class);
	}

	@Test
	public void doneWithoutATapTakesThePlaceTheSearchShowsFirst() throws Exception {
		CustomMapActivity map = addressMap();
		CustomSearchMapActivity search = searchPlaces(map, "王府井");
		// The search was started for a result, so its intent is kept for delivering that result to
		// the map.
		Intent askedSearch = shadowOf(map).peekNextStartedActivityForResult().intent;
		// The name shown for the first result is read before done, to compare with the address the
		// map ends up with.
		String shown = ((android.widget.TextView) search.findViewById(R.id.custom_search_map_tv_name)).getText().toString();
		search.findViewById(R.id.custom_search_map_done).performClick();
		shadowOf(map).receiveResult(askedSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		String address = ((EditText) map.findViewById(R.id.tv_address_map)).getText().toString();
		// The map's address box must end with that shown name, and the failure message prints the
		// full address.
		assertTrue(address, address.endsWith(shown));
		// The search result also carries the city of the place it took.
		assertEquals("北京市", shadowOf(search).getResultIntent().getStringExtra("city"));
	}

	@Test
	public void takeAPlaceByTappingItsMarkerOnTheMap() throws Exception {
		CustomSearchMapActivity search = searchPlaces(addressMap(), "购物");
		search.findViewById(R.id.Map_Or_List).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the markers are drawn a second later
		com.amap.api.maps.AMap amap = ((com.amap.api.maps.MapView) search.findViewById(R.id.mapView)).getMap();
		// get(1) is the second marker on screen, so the result differs from the first-place
		// default checked in the previous test.
		com.amap.api.maps.model.Marker second = amap.getMapScreenMarkers().get(1);
		amap.clickMarker(second);
		search.findViewById(R.id.custom_search_map_done).performClick();
		Intent taken = shadowOf(search).getResultIntent();
		// The latitude is compared with a tolerance of 0, so it must be the marker's exact double,
		// and the address must be the marker's snippet.
		assertEquals(second.getPosition().latitude, taken.getDoubleExtra("latitude", 0), 0);
		assertEquals(second.getSnippet(), taken.getStringExtra("address"));
	}

	@Test
	public void callACustomerWithTwoNumbers() throws Exception {
		User user = login("13800000001");
		Custom fresh = new Custom();
		fresh.setCustName("双号码测试商店");
		// Two numbers in one field, separated by a comma.
		fresh.setCustPhone("13711110000,13722220000");
		ApiRequests.saveCustomer(com.zenmeza.cn.config.ApiUrls.customerOSave, fresh, "test-device");
		Custom c = JsonParser.getInstance().parseCustoms(customers(user, "双号码测试商店")).get(0);
		final NewCustomManagerDetailActivity detail = start(NewCustomManagerDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewCustomManagerDetailActivity.class).putExtra("bean", c));
		waitFor("the customer's detail", () -> texts(detail.getWindow().getDecorView()).contains("张伟"));
		// The detail row opens the customer's info, where the phone row is tapped.
		detail.findViewById(R.id.tv_order_detail).performClick();
		CustomDetailActivity info = next(detail, CustomDetailActivity.class);
		info.findViewById(R.id.tv_phone).performClick();
		// more than one number: a list to choose from
		ListView numbers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.product_search_dialog_lv);
		// With two numbers, tapping the phone row shows a list of two to choose from.
		assertEquals(2, rows(numbers));
		// The call button of the second row must dial the second number.
		numbers.getChildAt(1).findViewById(R.id.item_content_phone_call).performClick();
		Intent dial = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13722220000", dial.getDataString());
	}

	@Test
	public void changeTheCustomerValue() throws Exception {
		User user = login("13800000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomSingleSelectionActivity.class)
				.putExtra("bean", seededCustomer());
		final CustomSingleSelectionActivity values = start(CustomSingleSelectionActivity.class, intent);
		final ListView list = (ListView) values.findViewById(R.id.listview);
		// Three values are offered, and the wait ends once all three have loaded.
		waitFor("the values", () -> rows(list) == 3);
		assertTrue(texts(list).contains("潜在客户"));
		// Position 2 is the third value, and the server stores it as "3", so stored values count
		// from 1.
		list.performItemClick(list.getChildAt(2), 2, 0);
		waitFor("the value saved", () -> values.isFinishing());
		assertEquals("3", customers(user, "华北商贸有限公司").getJSONObject(0).getString("custValue"));
	}

	@Test
	public void aPhotoTakenForAFormsImageFieldIsKept() throws Exception {
		login("13800000002");
		com.zenmeza.cn.activity.common.ExpandItemImageSelecteActivity images = start(com.zenmeza.cn.activity.common.ExpandItemImageSelecteActivity.class,
				new Intent().putExtra("imagelist", new java.util.ArrayList<String>()));
		((GridView) images.findViewById(R.id.image_grid)).getChildAt(0).findViewById(R.id.grid_add_Btn).performClick();
		// The add button opens a dialog, and takePhoto is given its take-photo row.
		CustomerTestSupport.takePhoto(images, org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ll_pz));
		images.findViewById(R.id.save).performClick();
		// The screen's result intent carries the kept paths under "imagelist".
		java.util.List<?> kept = (java.util.List<?>) org.robolectric.Shadows.shadowOf(images).getResultIntent().getSerializableExtra("imagelist");
		assertEquals(1, kept.size());
		// A length above 0 shows a real file was written, not just a path recorded.
		assertTrue(new java.io.File((String) kept.get(0)).length() > 0);
	}

	@Test
	public void aPhotoTakenForAFollowUpRecordShows() throws Exception {
		login("13800000001");
		AddCustomRecordActivity add = start(AddCustomRecordActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				AddCustomRecordActivity.class).putExtra("bean", seededCustomer()).putExtra("limit", "500"));
		add.findViewById(R.id.add_bussiness_record_paizhao).performClick();
		CustomerTestSupport.takePhoto(add, ShadowDialog.getLatestDialog().findViewById(R.id.ll_pz));
		android.widget.AdapterView<?> gallery = (android.widget.AdapterView<?>) add.findViewById(R.id.iv_gallery);
		// The gallery adapter must hold exactly the one photo taken.
		assertEquals(1, gallery.getAdapter().getCount());
	}

	@Test
	public void aPhotoTakenWhileTheFollowUpRecordWasRecreatedShows() throws Exception {
		login("13800000001");
		org.robolectric.android.controller.ActivityController<AddCustomRecordActivity> add = org.robolectric.Robolectric.buildActivity(AddCustomRecordActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddCustomRecordActivity.class).putExtra("bean", seededCustomer()).putExtra("limit", "500")).setup();
		add.get().findViewById(R.id.add_bussiness_record_paizhao).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_pz).performClick();
		// The camera intent is taken before recreate, so it can be answered to the new instance.
		Intent camera = shadowOf(add.get()).getNextStartedActivityForResult().intent;
		add.recreate(); // the system took the screen away while the camera app was open
		// The camera's result is delivered to the recreated instance, not the one that asked.
		CustomerTestSupport.cameraReturns(add.get(), camera);
		// The new instance must still show the photo, so its state came through the recreation.
		assertEquals(1, ((android.widget.AdapterView<?>) add.get().findViewById(R.id.iv_gallery)).getAdapter().getCount());
	}

	@Test
	public void aPhotoTakenWhileAFormsImageFieldsProcessEndedJoinsTheEarlierOne() throws Exception {
		login("13800000002");
		org.robolectric.android.controller.ActivityController<com.zenmeza.cn.activity.common.ExpandItemImageSelecteActivity> images = org.robolectric.Robolectric.buildActivity(
				com.zenmeza.cn.activity.common.ExpandItemImageSelecteActivity.class, new Intent().putExtra("imagelist", new java.util.ArrayList<String>())).setup();
		((GridView) images.get().findViewById(R.id.image_grid)).getChildAt(0).findViewById(R.id.grid_add_Btn).performClick();
		// The first photo is taken in full before the process ends.
		CustomerTestSupport.takePhoto(images.get(), org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ll_pz));
		((GridView) images.get().findViewById(R.id.image_grid)).getChildAt(1).findViewById(R.id.grid_add_Btn).performClick();
		// A second photo is started from the next grid cell, but its result is held back.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ll_pz).performClick();
		Intent camera = org.robolectric.Shadows.shadowOf(images.get()).getNextStartedActivityForResult().intent;
		android.os.Bundle saved = new android.os.Bundle();
		images.pause().saveInstanceState(saved).stop().destroy(); // the process ends while the camera app is open
		images = org.robolectric.Robolectric.buildActivity(com.zenmeza.cn.activity.common.ExpandItemImageSelecteActivity.class,
				new Intent().putExtra("imagelist", new java.util.ArrayList<String>())).setup(saved); // the system starts the screen again from its first intent
		// The second photo's result reaches the screen rebuilt from the saved bundle.
		CustomerTestSupport.cameraReturns(images.get(), camera);
		images.get().findViewById(R.id.save).performClick();
		// Two images in the result: the first, restored from the saved state, joined by the
		// second.
		assertEquals(2, ((java.util.List<?>) org.robolectric.Shadows.shadowOf(images.get()).getResultIntent().getSerializableExtra("imagelist")).size());
	}
}
