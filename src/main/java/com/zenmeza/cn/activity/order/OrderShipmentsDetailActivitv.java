/*
 * Shows the details of one shipment, its product list and its total amount. onCreate reads the
 * summary record from the extra "fahuoBean" and starts a background fetch by its id. It then binds
 * the views. onPreExecute runs at once, so the loading dialog shows before binding, while the
 * result arrives on the main thread after onCreate returns. If the response code passes and the
 * JSON parses into a non-null shipment, fillData fills the rows and the content is shown. A failed
 * code, a null parse result or a JSONException shows only the hint. The dialog is closed in every
 * outcome.
 */
package com.zenmeza.cn.activity.order;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ShipmentsProductAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.OrderFaHuo;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.ListViewUtils;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderShipmentsDetailActivitv extends BaseActivity {

	/**
	 * Each value view sits directly inside a LinearLayout row that setTextOrHide shows or hides.
	 * The three label views change their wording with the shipment state.
	 */
	private TextView oidView, stateView, createrView, createTimeView,
			affirmorView, affirmTimeView, storageInfoView, priceSumView, affirmorLabel, affirmTimeLabel, storageInfoLabel;

	ScrollView scrollView;
	private TextView hintView;

	/**
	 * Starts as the summary from the intent and is replaced by the shipment parsed from the
	 * response.
	 */
	private OrderFaHuo shipment;
	private ShipmentsProductAdapter productAdapter;
	private ListView productList;
	LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_shipments_detail);
		initBackButton();
		// The caller must supply this extra, because the next line reads its id without a check.
		shipment = (OrderFaHuo) getIntent().getSerializableExtra("fahuoBean");
		// Executed before initViews. onPostExecute is posted to the main thread, so it runs only
		// after the views are bound.
		new ShipmentsDetailTask().execute(shipment.getFahuoId());
		initViews();
	}

	private void initViews() {
		oidView = (TextView) findViewById(R.id.frag_order_shipments_oid);
		stateView = (TextView) findViewById(R.id.frag_order_shipments_state);
		createrView = (TextView) findViewById(R.id.frag_order_shipments_creater);
		createTimeView = (TextView) findViewById(R.id.frag_order_shipments_createtime);
		affirmorView = (TextView) findViewById(R.id.frag_order_shipments_affirmor);
		affirmTimeView = (TextView) findViewById(R.id.frag_order_shipments_affirmotime);
		storageInfoView = (TextView) findViewById(R.id.frag_order_shipments_storageinfo);
		affirmorLabel = (TextView) findViewById(R.id.frag_order_shipments_affirmor_name);
		affirmTimeLabel = (TextView) findViewById(R.id.frag_order_shipments_affirmotime_name);
		storageInfoLabel = (TextView) findViewById(R.id.frag_order_shipments_storageinfo_name);
		productList = (ListView) findViewById(R.id.lv_order_shipments_prol);
		priceSumView = (TextView) findViewById(R.id.order_shipments_price_sum_tv);

		hintView = (TextView) findViewById(R.id.frag_order_shipments_hintmsg);
		scrollView = (ScrollView) findViewById(R.id.frag_order_shipments_scrollview);
	}

	/**
	 * 填充控件
	 */
	private void fillData() {
		if (shipment != null) {
			setTextOrHide(oidView, shipment.getFahuoNo());
			setTextOrHide(stateView, shipment.getFahuoStateDisplay());
			setTextOrHide(createrView, shipment.getCreaterName());
			setTextOrHide(createTimeView, DateUtils
					.formatShortDateMinute(shipment.getCreaterTime()));
			setTextOrHide(affirmorView, shipment.getExecUserName());
			// Formats the shipment time only when it is not empty. An empty value passes through
			// unchanged so that its row is hidden.
			setTextOrHide(affirmTimeView, StringUtil.isEmpty(shipment
					.getFahuoTime()) ? shipment.getFahuoTime() : DateUtils
					.formatShortDateTime(shipment.getFahuoTime()));
			setTextOrHide(storageInfoView, shipment.getFahuoMemo());
			// getFahuoSum should be numeric text such as "120.5". Empty or other text hides its
			// row.
			setTextOrHide(priceSumView, formatSum(shipment.getFahuoSum()));
			// The constant is on the left, so a null state falls to the else branch and its
			// wording.
			if (OrderFaHuo.FAHUO_STATE_3.equals(shipment
					.getFahuoState())) {
				affirmorLabel.setText("操  作  人:");
				affirmTimeLabel.setText("操作时间:");
				storageInfoLabel.setText("操作说明:");
			} else {
				affirmorLabel.setText("发  货  人:");
				affirmTimeLabel.setText("发货时间:");
				storageInfoLabel.setText("发货说明:");
			}

		}
		// Built outside the null check. showResult calls fillData only with a non-null shipment,
		// so the record is set here.
		productAdapter = new ShipmentsProductAdapter(this, shipment.getFahuoDetailList());
		productList.setAdapter(productAdapter);
		ListViewUtils.setListViewHeightByChildren(productList);
	}

	/**
	 * Returns null for empty or unparseable text, and setTextOrHide hides the row for null. For
	 * example, "120.5" becomes the double 120.5, which NumberFormatUtils.formatCurrency turns into
	 * the displayed string.
	 */
	private String formatSum(String sum) {
		if (StringUtil.isEmpty(sum)) {
			return null;
		}
		try {
			return NumberFormatUtils.formatCurrency(Double.parseDouble(sum));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * 当字段为空时，隐藏
	 */
	private void setTextOrHide(TextView view, String text) {
		// Hides the whole parent row, so the label goes with the value. The cast requires every
		// value view's direct parent to be a LinearLayout.
		if (StringUtil.isEmpty(text)) {
			((LinearLayout) view.getParent()).setVisibility(View.GONE);
		} else {
			((LinearLayout) view.getParent()).setVisibility(View.VISIBLE);
			view.setText(text);
		}
	}

	/**
	 * showContent and showHint give the scroll area and the hint opposite visibility.
	 */
	private void showContent() {
		scrollView.setVisibility(View.VISIBLE);
		hintView.setVisibility(View.GONE);
	}

	private void showHint() {
		scrollView.setVisibility(View.GONE);
		hintView.setVisibility(View.VISIBLE);
	}

	/**---------------Task---------------*/
	private class ShipmentsDetailTask extends AsyncTask<String, Void, String> {

		protected String fetchDetail(String... params) {
			// Runs on the worker thread; params[0] is the shipment id passed to execute.
			return ApiRequests.queryDeliveryDetail(params[0]);
		}

		protected void showResult(String res) {
			try {
				boolean isOK = SessionManager.getInstance().handleResponseCode(OrderShipmentsDetailActivitv.this, res);
				if (isOK) {
					JSONObject jsonObj = new JSONObject(res);
					shipment = JsonParser.getInstance().parseFahuo(jsonObj);
					// A parse that yields no shipment counts as a failure and is shown like a bad
					// response code.
					if (shipment == null) {
						showHint();
					} else {
						fillData();
						showContent();
					}

				} else {
					showHint();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showHint();
			}finally{
				// Sits in finally, so the dialog closes on every path, including a JSONException.
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
			}

		}

		@Override
		protected String doInBackground(String... arg0) {
			return fetchDetail(arg0);
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showDialog(OrderShipmentsDetailActivitv.this);
		}
	}
	/**---------------Task END---------------*/

	

}
