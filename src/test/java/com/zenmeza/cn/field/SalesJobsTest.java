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
import com.zenmeza.cn.activity.sales.NewSalesDetailActivity;
import com.zenmeza.cn.activity.sales.PromotionApplyActivity;
import com.zenmeza.cn.activity.sales.SalesApprovalActivity;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Job 4.5 #2, #4 and #3: apply for a promotion; it waits in the approver's list and opens for approval. */
@RunWith(RobolectricTestRunner.class)
public class SalesJobsTest {


	@Before
	public void setUp() throws Exception {
		login("13800000002");
	}

	/** Taps a field that opens a picker screen and hands back what the picker returns. */
	private static void pick(Activity a, int viewId, Intent result) {
		a.findViewById(viewId).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, result);
	}

	private static String customerName(String custId) throws Exception {
		org.json.JSONArray all = new org.json.JSONObject(com.zenmeza.cn.net.ApiRequests.advancedSearchCustomer(
				com.zenmeza.cn.util.AppPrefs.getLoginUserId(org.robolectric.RuntimeEnvironment.getApplication()),
				"", "", "", "", "", "", "", "", "1", "0")).getJSONArray("list");
		for (int i = 0; i < all.length(); i++) {
			if (custId.equals(all.getJSONObject(i).getString("custId"))) {
				return all.getJSONObject(i).getString("custName");
			}
		}
		throw new AssertionError("no customer " + custId);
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
		// the customer's name as the server has it now (other tests of this JVM may have renamed it)
		final String custName = customerName("2");
		pick(apply, R.id.promotion_client_name_tv, new Intent().putExtra("custId", "2").putExtra("custName", custName));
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

		login("13800000001");
		SalesApprovalActivity approvals = start(SalesApprovalActivity.class);
		final ListView waiting = ((PullToRefreshListView) approvals.findViewById(R.id.lv_approval_sales_list)).getRefreshableView();
		waitFor("waiting promotions", () -> rows(waiting) > 0 && texts(waiting).contains(custName));
		int row = 0;
		while (!texts(waiting.getChildAt(row)).contains(custName)) {
			row++;
		}
		waiting.performItemClick(waiting.getChildAt(row), row + waiting.getHeaderViewsCount(), 0);
		final NewSalesDetailActivity detail = next(approvals, NewSalesDetailActivity.class);
		final TextView custom = (TextView) detail.findViewById(R.id.tv_sales_detail_custom);
		waitFor("promotion shown", () -> custName.contentEquals(custom.getText()));
		assertEquals("去审批", ((TextView) detail.findViewById(R.id.btn_sales_detail_approval)).getText().toString());
	}
}
