/*
 * Drives the customer list screens under Robolectric the way a user reaches them: each test logs
 * in the same phone number, opens a screen by starting it or by clicking from another, and then
 * waits on the texts its list shows. Screens reached by a click are picked up with next, and
 * popups are taken from the application shadow's latest popup window. Most tests expect customers
 * the server already holds, such as 华北商贸有限公司, 东方超市, 张伟 and 李娜. filterMyCustomersByRole first saves
 * two customers of its own through ApiRequests. withBean builds the intents that carry a customer
 * under the "bean" key, the same key the detail screen's intent is read by.
 */
package com.zenmeza.cn.customer;

import static com.zenmeza.cn.customer.CustomerTestSupport.login;
import static com.zenmeza.cn.customer.CustomerTestSupport.next;
import static com.zenmeza.cn.customer.CustomerTestSupport.rows;
import static com.zenmeza.cn.customer.CustomerTestSupport.start;
import static com.zenmeza.cn.customer.CustomerTestSupport.texts;
import static com.zenmeza.cn.customer.CustomerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.custom.MyCustomActivity;
import com.zenmeza.cn.activity.custom.CustomFiltrateActivity;
import com.zenmeza.cn.activity.custom.OneSubordinaterCustomValueDetailActivity;
import com.zenmeza.cn.interfaces.CustomJsInterface;
import com.zenmeza.cn.activity.custom.NewCustomManagerDetailActivity;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.activity.NotFollowQueryActivity;
import com.zenmeza.cn.activity.custom.FavoriteCustomActivity;
import com.zenmeza.cn.activity.custom.HitoryRecordListActivity;
import com.zenmeza.cn.activity.custom.NearCustomActivity;
import com.zenmeza.cn.activity.custom.OneSubordinaterCustomActivity;
import com.zenmeza.cn.activity.custom.AllSubordinateCustomActivity;
import com.zenmeza.cn.activity.custom.CustomDownOneUserActivity;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import android.content.Intent;
import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;
import android.widget.EditText;
import android.view.View;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.RuntimeEnvironment;
import com.zenmeza.cn.main.CRMActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The customer list jobs: opened from the CRM tab as the program does, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class CustomerListJobsTest {

	/**
	 * JUnit runs this after every test, failed or passed, so the support class's settle step
	 * always comes before the next test starts.
	 */
	@org.junit.After
	public void settle() {
		com.zenmeza.cn.customer.CustomerTestSupport.settle();
	}

	@Test
	public void listMyCustomersAndOpenOne() throws Exception {
		// The list that opens belongs to whoever is logged in, so login must come before any
		// screen is started.
		login("13800000001");
		CRMActivity crm = start(CRMActivity.class);
		crm.findViewById(R.id.ll_mycustom).performClick();
		// next returns the screen the click opened, typed as MyCustomActivity, so its views can be
		// looked up.
		final MyCustomActivity mine = next(crm, MyCustomActivity.class);
		final ListView list = (ListView) mine.findViewById(R.id.contact_lv);
		// The list fills after the screen opens, so the test waits for rows instead of reading the
		// list at once.
		waitFor("my customers", () -> rows(list) > 0);
		assertTrue(texts(list).contains("华北商贸有限公司"));
		int at = 0;
		// Position 0 is the first visible row, and the id argument is passed as 0.
		list.performItemClick(list.getChildAt(at), at, 0);
		final NewCustomManagerDetailActivity detail = next(mine, NewCustomManagerDetailActivity.class);
		// The name is read from the "bean" extra the list put into the intent, so the check
		// follows whichever customer came first rather than a fixed one.
		final String name = ((Custom) detail.getIntent().getSerializableExtra("bean")).getCustName();
		waitFor("the customer's detail", () -> texts(detail.getWindow().getDecorView()).contains(name));
		// on screen, not pushed below it by a view that fills the screen
		assertTrue(detail.findViewById(R.id.agreement_title).getGlobalVisibleRect(new android.graphics.Rect()));
	}

	@Test
	public void searchMyCustomersByName() throws Exception {
		login("13800000001");
		final MyCustomActivity mine = start(MyCustomActivity.class);
		final ListView list = (ListView) mine.findViewById(R.id.contact_lv);
		// More than one row is required first, so that narrowing to exactly one row below is a
		// real change made by the search.
		waitFor("my customers", () -> rows(list) > 1);
		mine.findViewById(R.id.layout_search).performClick();
		// Idling the main looper lets the search drawer open before its fields are looked up.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		View drawer = mine.findViewById(R.id.search_custom_fragment);
		((EditText) drawer.findViewById(R.id.custom_name_et)).setText("华北");
		drawer.findViewById(R.id.bt_ok).performClick();
		// The search text "华北" must leave exactly one row, and it must be 华北商贸有限公司.
		waitFor("the customers found", () -> rows(list) == 1 && texts(list).contains("华北商贸有限公司"));
		assertTrue(((TextView) mine.findViewById(R.id.tv_search)).getText().toString().startsWith("搜索("));
	}

	@Test
	public void customerValueFunnel() throws Exception {
		com.zenmeza.cn.entity.User user = login("13800000001");
		// A real customer from CustomerJobsTest.customers gives a custValue that the funnel can be
		// clicked with, and a custName to look for afterwards.
		org.json.JSONObject one = CustomerJobsTest.customers(user, "").getJSONObject(0);
		final MyCustomActivity mine = start(MyCustomActivity.class);
		mine.findViewById(R.id.custom_filter).performClick();
		CustomFiltrateActivity funnel = next(mine, CustomFiltrateActivity.class);
		android.webkit.WebView page = (android.webkit.WebView) funnel.findViewById(R.id.custom_value_web_view);
		// The funnel page is loaded for the logged-in user, so its URL must carry that user's id.
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("/funnel/customerFunnel.do?userId=" + user.getUserId()));
		// a tap on a value row of the page
		((CustomJsInterface) shadowOf(page).getJavascriptInterface("demo")).clickOnAndroid(one.getString("custValue"), "价值");
		// The bridge call is made off the page, so the looper is idled to let whatever it queued
		// run before next looks for the detail screen.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		final OneSubordinaterCustomValueDetailActivity detail = next(funnel, OneSubordinaterCustomValueDetailActivity.class);
		final ListView list = (ListView) detail.findViewById(R.id.contact_lv);
		// The customer whose custValue was passed must show up among that value's customers.
		waitFor("the customers of that value", () -> rows(list) > 0 && texts(list).contains(one.getString("custName")));
	}

	@Test
	public void filterMyCustomersByRole() throws Exception {
		com.zenmeza.cn.entity.User user = login("13800000001");
		// No follower is set on this customer, so the test user only has it in charge.
		Custom mineToRun = new Custom();
		mineToRun.setCustName("筛选负责客户");
		com.zenmeza.cn.net.ApiRequests.saveCustomer(com.zenmeza.cn.config.ApiUrls.customerOSave, mineToRun, "test-device");
		Custom followed = new Custom();
		followed.setCustName("筛选跟进客户");
		followed.setExUserId(user.getUserId());
		com.zenmeza.cn.net.ApiRequests.saveCustomer(com.zenmeza.cn.config.ApiUrls.customerOSave, followed, "test-device");
		final MyCustomActivity mine = start(MyCustomActivity.class);
		final ListView list = (ListView) mine.findViewById(R.id.contact_lv);
		// The default list includes customers in the user's charge, so the first saved customer
		// must appear before any filter is chosen.
		waitFor("my customers", () -> rows(list) > 0 && texts(list).contains("筛选负责客户"));
		mine.findViewById(R.id.title).performClick();
		// Clicking the title opens the filter popup, and it is fetched as the application's latest
		// popup window.
		android.widget.PopupWindow filters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		filters.getContentView().findViewById(R.id.my_join_custom).performClick();
		// the ones I follow: not the one I am only in charge of
		waitFor("the customers I follow", () -> texts(list).contains("筛选跟进客户") && !texts(list).contains("筛选负责客户"));
		// Switching back to the in-charge filter must bring the first customer back.
		filters.getContentView().findViewById(R.id.my_charge_custom).performClick();
		waitFor("the customers in my charge", () -> rows(list) > 0 && texts(list).contains("筛选负责客户"));
	}

	/**
	 * Wraps a serializable customer under "bean" so that a detail screen can be started directly
	 * with it.
	 */
	static Intent withBean(Class<?> c, java.io.Serializable bean) {
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("bean", bean);
	}

	@Test
	public void favouriteACustomer() throws Exception {
		login("13800000001");
		final NewCustomManagerDetailActivity detail = start(NewCustomManagerDetailActivity.class,
				withBean(NewCustomManagerDetailActivity.class, CustomerJobsTest.seededCustomer()));
		// 张伟 is expected on the seeded customer's detail screen, which shows that the bean was
		// read.
		waitFor("the customer's detail", () -> texts(detail.getWindow().getDecorView()).contains("张伟"));
		// Tapping the follow-status icon marks the customer as a favourite, which the favourites
		// list then has to show.
		detail.findViewById(R.id.iv_guanzhu_status).performClick();
		final FavoriteCustomActivity favs = start(FavoriteCustomActivity.class);
		final ListView list = (ListView) favs.findViewById(R.id.favorite_custom_lv);
		waitFor("the favourite customers", () -> rows(list) > 0 && texts(list).contains("华北商贸有限公司"));
	}

	@Test
	public void customersNotFollowed() throws Exception {
		login("13800000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotFollowQueryActivity.class).putExtra("flag", "1");
		final NotFollowQueryActivity q = start(NotFollowQueryActivity.class, intent);
		final ListView list = (ListView) q.findViewById(R.id.not_follow_listview);
		// 东方超市连锁 (renamed 东方超市集团 by CustomerJobsTest), created weeks ago and never followed up
		waitFor("the customers not followed", () -> rows(list) > 0 && texts(list).contains("东方超市"));
	}

	@Test
	public void subordinatesCustomers() throws Exception {
		login("13800000001");
		final OneSubordinaterCustomActivity q = start(OneSubordinaterCustomActivity.class);
		final ListView list = (ListView) q.findViewById(R.id.contact_select_lv);
		waitFor("the subordinates' customers", () -> rows(list) > 0 && texts(list).contains("李娜"));
		// 李娜 is in charge of 东方超市 and follows 张伟's 华北商贸有限公司: her row opens the customers in her charge
		int at = 0;
		// The row is found by "李娜(" rather than by position, since the list order is not fixed;
		// the parenthesis is part of that row's text.
		while (!texts(list.getChildAt(at)).contains("李娜(")) {
			at++;
		}
		// position and id are both passed as the row's index.
		list.performItemClick(list.getChildAt(at), at, at);
		final CustomDownOneUserActivity hers = next(q, CustomDownOneUserActivity.class);
		final ListView custs = (ListView) hers.findViewById(R.id.contact_lv);
		waitFor("her customers", () -> rows(custs) > 0 && texts(custs).contains("东方超市"));
		// She only follows 华北商贸有限公司, so it must not appear among the customers in her charge.
		assertFalse(texts(custs).contains("华北商贸有限公司"));
		// The department selector leads to the customers of all subordinates at once.
		q.findViewById(R.id.depart_select_layout).performClick();
		final AllSubordinateCustomActivity all = next(q, AllSubordinateCustomActivity.class);
		final ListView customers = (ListView) all.findViewById(R.id.contact_lv);
		waitFor("all subordinates' customers", () -> rows(customers) > 0 && texts(customers).contains("东方超市"));
	}

	@Test
	public void customersNearMe() throws Exception {
		login("13800000001");
		// Both location permissions are granted first, so the screen's location request is not
		// refused.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		final NearCustomActivity q = start(NearCustomActivity.class);
		final TextView title = (TextView) q.findViewById(R.id.title);
		// The title shows the chosen radius once the choices are ready, and the fix below is only
		// simulated after that.
		waitFor("the radius choices", () -> title.getText().toString().contains("内"));
		// the phone finds itself next to 华北商贸有限公司
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9085);
		here.setLongitude(116.4605);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) q.getSystemService(Context.LOCATION_SERVICE);
		// The provider has to be enabled before the fix is simulated.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);
		// The rows live in the ListView wrapped by PullToRefreshListView, not in the wrapper
		// itself.
		final ListView list = ((PullToRefreshListView) q.findViewById(R.id.list)).getRefreshableView();
		// 东方超市 is some 15 km away
		waitFor("the customers near me", () -> texts(list).contains("华北商贸有限公司") && !texts(list).contains("东方超市"));
	}

	@Test
	public void customersNearMeWhereThePhoneAlreadyKnowsItsPlace() throws Exception {
		login("13800000001");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// the phone knows it is next to 华北商贸有限公司 before the screen opens, so the fix comes before the radius choices
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9085);
		here.setLongitude(116.4605);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// A last known location is set before the screen starts, which covers the order the other
		// test does not.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		final NearCustomActivity q = start(NearCustomActivity.class);
		final ListView list = ((PullToRefreshListView) q.findViewById(R.id.list)).getRefreshableView();
		waitFor("the customers near me", () -> texts(list).contains("华北商贸有限公司") && !texts(list).contains("东方超市"));
		// The row count at the near radius is kept so the whole-city result can be compared with
		// it.
		final int near = rows(list);
		// the whole city: the map shows the new customers' markers only
		q.findViewById(R.id.title).performClick();
		ListView radii = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
		rows(radii);
		int at = 0;
		// The row is found by its "全城" text, since its position among the radius choices is not
		// assumed.
		while (!texts(radii.getChildAt(at)).contains("全城")) {
			at++;
		}
		radii.performItemClick(radii.getChildAt(at), at, at);
		// The whole city must hold more customers than the near radius, 东方超市 at least.
		waitFor("the customers of the whole city", () -> rows(list) > near);
		// One marker on the map for each listed customer: the marker count equals the row count.
		assertEquals(rows(list), ((com.amap.api.maps.MapView) q.findViewById(R.id.mapView)).getMap().getMapScreenMarkers().size());
	}
}
