/*
 * Shows the details of one stock-out record and its product list. onCreate reads the summary
 * record from the extra "chukuBean" and starts a background fetch by its id. It then binds the
 * views. AsyncTask runs onPreExecute at once on this thread, so the loading dialog appears before
 * the views are bound. The result is delivered later on the main thread, after onCreate has
 * returned. A successful response is parsed into a new record that replaces the field, then filled
 * into the rows. A failed response code or a JSONException shows only the hint text. The dialog is
 * closed in every outcome.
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
import com.zenmeza.cn.adapter.OutStorageProductAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.OrderChuKu;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.ListViewUtils;
import com.zenmeza.cn.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderOutStorageDetailActivity extends BaseActivity {

	/**
	 * Each value view sits directly inside a LinearLayout row that setTextOrHide shows or hides.
	 * The three label views change their wording with the record's state.
	 */
	private TextView titleView, oidView,orderNoView, createrView, createTimeView,
			storageView, stateView, affirmorView, affirmTimeView,
			storageInfoView, affirmorLabel, affirmTimeLabel, storageInfoLabel;

	ScrollView scrollView;
	private TextView hintView;

	/**
	 * Starts as the summary passed in the intent and is replaced by the record parsed from the
	 * server response.
	 */
	OrderChuKu orderChuKu;
	private OutStorageProductAdapter productAdapter;
	private ListView productList;
	LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_outstorage_detail);
		initBackButton();
		// The caller must supply this extra, because the next line reads its id without a check.
		orderChuKu = (OrderChuKu) getIntent().getSerializableExtra("chukuBean");
		// Executed before initViews, so that onPreExecute shows the loading dialog immediately.
		// onPostExecute can only run after this method returns, so the views are bound by then.
		new OutStorageDetailTask().execute(orderChuKu.getChukuId());
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.frag_order_outstorage_title);
		oidView = (TextView) findViewById(R.id.frag_order_outstorage_oid);
		createrView = (TextView) findViewById(R.id.frag_order_outstorage_creater);
		createTimeView = (TextView) findViewById(R.id.frag_order_outstorage_createtime);
		storageView = (TextView) findViewById(R.id.frag_order_outstorage_storage);
		stateView = (TextView) findViewById(R.id.frag_order_outstorage_state);
		affirmorView = (TextView) findViewById(R.id.frag_order_outstorage_affirmor);
		affirmTimeView = (TextView) findViewById(R.id.frag_order_outstorage_affirmotime);
		storageInfoView = (TextView) findViewById(R.id.frag_order_outstorage_storageinfo);
		affirmorLabel = (TextView) findViewById(R.id.frag_order_outstorage_affirmor_name);
		affirmTimeLabel = (TextView) findViewById(R.id.frag_order_outstorage_affirmotime_name);
		storageInfoLabel = (TextView) findViewById(R.id.frag_order_outstorage_storageinfo_name);
		orderNoView = (TextView) findViewById(R.id.frag_order_outstorage_orderno);
		productList = (ListView) findViewById(R.id.lv_order_outstorage_prol);
		
		scrollView = (ScrollView) findViewById(R.id.frag_order_outstorage_scrollview);
		hintView = (TextView) findViewById(R.id.frag_order_outstorage_hintmsg);
	}

	/**
	 * 填充控件
	 */
	private void fillData() {
		if (orderChuKu != null) {
			setTextOrHide(titleView, orderChuKu.getTitle());
			setTextOrHide(oidView, orderChuKu.getChukuNo());
			setTextOrHide(createrView, orderChuKu.getChukuCreaterName());
			setTextOrHide(createTimeView, DateUtils
					.formatShortDateMinute(orderChuKu.getCreateDate()));
			setTextOrHide(storageView, orderChuKu.getStorehouse().getStorehouseName());
			setTextOrHide(stateView, orderChuKu.getChukuStateDisplay());
			setTextOrHide(affirmorView, orderChuKu.getExecUserName());
			// Formats the execution date only when it is not empty. An empty value passes through
			// unchanged so that its row gets hidden.
			setTextOrHide(affirmTimeView, StringUtil.isEmpty(orderChuKu
					.getExecDate()) ? orderChuKu.getExecDate() : DateUtils
					.formatShortDateTime(orderChuKu.getExecDate()));
			setTextOrHide(storageInfoView, orderChuKu.getChukuMemo());
			setTextOrHide(orderNoView, orderChuKu.getOrderNo());
			// The constant is on the left, so a null state takes the else branch.
			if (OrderChuKu.CHUKU_STATE_3.equals(orderChuKu
					.getChukuState())) {
				affirmorLabel.setText("操  作  人:");
				affirmTimeLabel.setText("操作时间:");
				storageInfoLabel.setText("操作说明:");
			} else {
				affirmorLabel.setText("出  库  人:");
				affirmTimeLabel.setText("出库时间:");
				storageInfoLabel.setText("出库说明:");
			}

		}
		// Built outside the null check, whether or not the record fields were filled.
		// ListViewUtils is called only after the adapter is set, so it sees the new rows.
		productAdapter = new OutStorageProductAdapter(this, orderChuKu.getChukuProductList());
		productList.setAdapter(productAdapter);
		ListViewUtils.setListViewHeightByChildren(productList);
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
	 * showContent and showHint set the scroll area and the hint to opposite visibility, so only
	 * one is on screen.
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
	private class OutStorageDetailTask extends AsyncTask<String, Void, String> {

		protected String fetchDetail(String... params) {
			// Runs on the worker thread; params[0] is the stock-out id passed to execute.
			return ApiRequests.queryStockOutDetail(params[0]);
		}

		protected void showResult(String res) {
			try {
				// Runs on the main thread. handleResponseCode judges the raw response, and only a
				// true result leads to JSON parsing.
				boolean isOK = SessionManager.getInstance().handleResponseCode(OrderOutStorageDetailActivity.this, res);
				if (isOK) {
					JSONObject jsonObj = new JSONObject(res);
					orderChuKu = JsonParser.getInstance().parseChuku(jsonObj);
					fillData();
					showContent();

				} else {
					showHint();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showHint();
			}finally{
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
			loadingDialog = DialogManager.getInstance().showDialog(OrderOutStorageDetailActivity.this);
		}
	}
	/**---------------Task END---------------*/

}
