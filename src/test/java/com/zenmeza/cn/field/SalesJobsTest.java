package com.zenmeza.cn.field;

import static com.zenmeza.cn.field.FieldTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.sales.PromotionApplyActivity;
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

import java.text.SimpleDateFormat;
import java.util.Date;

/** Job 4.5 #2 and #4: apply for a promotion; it waits in the approver's list. */
@RunWith(RobolectricTestRunner.class)
public class SalesJobsTest {

	private User user;

	@Before
	public void setUp() throws Exception {
		user = login("13800000002");
	}

	/** Taps a field that opens a picker screen and hands back what the picker returns. */
	private static void pick(Activity a, int viewId, Intent result) {
		a.findViewById(viewId).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, result);
	}

	@Test
	public void applyForAPromotionThatWaitsForApproval() throws Exception {
		final PromotionApplyActivity apply = start(PromotionApplyActivity.class);
		pick(apply, R.id.promotion_release_barcode_btn, new Intent().putExtra("result", "6900000000011"));
		waitFor("scan result", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.product_search_dialog_lv) != null);
		final ListView results = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.product_search_dialog_lv);
		assertEquals(1, rows(results));
		results.performItemClick(results.getChildAt(0), 0, 0);
		Dialog product = ShadowDialog.getLatestDialog();
		((EditText) product.findViewById(R.id.dialog_promotion_product_num_ed)).setText("40");
		((EditText) product.findViewById(R.id.dialog_promotion_product_price_ed)).setText("12");
		product.findViewById(R.id.dialog_promotion_product_done).performClick();
		pick(apply, R.id.promotion_client_name_tv, new Intent().putExtra("custId", "2").putExtra("custName", "东方超市连锁"));
		pick(apply, R.id.promotion_apply_price_tv, new Intent().putExtra("flag", "800"));

		apply.findViewById(R.id.promotion_apply_save_btn).performClick();
		assertEquals("促销开始时间不能为空", ShadowToast.getTextOfLatestToast());

		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		((TextView) apply.findViewById(R.id.promotion_start_time_tv)).setText(f.format(new Date(System.currentTimeMillis() + 86400000L)));
		((TextView) apply.findViewById(R.id.promotion_end_time_tv)).setText(f.format(new Date(System.currentTimeMillis() + 8 * 86400000L)));
		pick(apply, R.id.promotion_charge_person_tv, new Intent().putExtra("userId", "2").putExtra("userName", "李娜"));
		apply.findViewById(R.id.promotion_apply_save_btn).performClick();
		assertEquals("审批人不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(apply.isFinishing());

		pick(apply, R.id.promotion_audit_person_tv, new Intent().putExtra("userId", "1").putExtra("userName", "张伟"));
		apply.findViewById(R.id.promotion_apply_save_btn).performClick();
		waitFor("promotion sent (last toast: " + ShadowToast.getTextOfLatestToast() + ")", apply::isFinishing);

		User boss = login("13800000001");
		JSONArray waiting = new JSONObject(ApiRequests.queryStateList(boss.getUserId(), "1", "1")).getJSONArray("list");
		boolean found = false;
		for (int i = 0; i < waiting.length(); i++) {
			JSONObject p = waiting.getJSONObject(i);
			if ("东方超市连锁".equals(p.getString("custName")) && user.getUserId().equals(p.getString("userId"))) {
				found = true;
				assertEquals("橙汁", p.getJSONArray("promoteProductList").getJSONObject(0).getString("proName"));
			}
		}
		assertEquals(true, found);
	}
}
