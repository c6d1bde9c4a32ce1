package com.zenmeza.cn.customer;

import static com.zenmeza.cn.customer.CustomerTestSupport.login;
import static com.zenmeza.cn.customer.CustomerTestSupport.next;
import static com.zenmeza.cn.customer.CustomerTestSupport.rows;
import static com.zenmeza.cn.customer.CustomerTestSupport.start;
import static com.zenmeza.cn.customer.CustomerTestSupport.texts;
import static com.zenmeza.cn.customer.CustomerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.custom.AddCustomActivity;
import com.zenmeza.cn.activity.custom.source.CustomSourceCollectionActivity;
import com.zenmeza.cn.activity.custom.source.CustomSourceInfoActivity;
import com.zenmeza.cn.activity.custom.source.CustomSourceListActivity;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The customer jobs (shared/jobs.md 4.1), driven through the app's screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {

	/** The customers of the logged-in user's company whose name contains the text, as the list asks for them. */
	static JSONArray customers(User user, String name) throws Exception {
		String res = ApiRequests.advancedSearchCustomer(user.getUserId(), name, "", "", "", "", "", "", "", "1", "0");
		return new JSONObject(res).getJSONArray("list");
	}

	@Test
	public void createCustomer() throws Exception {
		User user = login("13800000002");
		final AddCustomActivity add = start(AddCustomActivity.class);
		((EditText) add.findViewById(R.id.et_userName)).setText("新建测试客户");
		add.findViewById(R.id.add_save).performClick();
		waitFor("the customer saved", () -> add.isFinishing());

		JSONArray found = customers(user, "新建测试客户");
		assertEquals(1, found.length());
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

		list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
		final CustomSourceInfoActivity info = next(leads, CustomSourceInfoActivity.class);
		waitFor("the lead's detail", () -> texts(info.getWindow().getDecorView()).contains("孙立"));

		info.findViewById(R.id.btn_collection).performClick();
		final CustomSourceCollectionActivity favs = start(CustomSourceCollectionActivity.class);
		waitFor("the favourite leads", () -> rows(favs.listView) == 1);

		info.findViewById(R.id.btn_cast_customer).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.normal_dialog_done).performClick();
		waitFor("the lead converted", () -> info.isFinishing());
		assertEquals(1, customers(user, "恒信电子科技有限公司").length());
	}
}
