/*
 * Shows one delivery plan record passed in under the intent extra "bean", refreshes it from the
 * server, and lets the user edit or delete it. onCreate registers with EventBus, finds the views,
 * wires the title buttons, then runs LoadPlanDetailTask with userId and the record's delivery id.
 * Any OrderDelivery posted on the bus repeats that load. Loaded JSON replaces the shared delivery
 * field and reaches the screen through bindDelivery, which routes every value through
 * setTextOrPlaceholder. Editing opens EditPayPlanActivity and rebinds what it returns. Deleting
 * runs DeletePlanTask and closes the screen on success.
 */
package com.zenmeza.cn.activity.order;

import de.greenrobot.event.EventBus;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.OrderDelivery;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DeleteDialogUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import org.json.JSONObject;

public class AgreemnetPayPlanDetailActivity extends BaseActivity {


	ImageView editButton;

	ImageView deleteButton;

	ScrollView contentView;

	TextView hintMessage;

	/**
	 * Shared by both tasks: each onPreExecute overwrites this reference, and each result handler
	 * dismisses whatever dialog it holds in a finally block.
	 */
	Dialog loadingDialog;

	/**
	 * Starts as the intent extra and is replaced by each load or edit result, so the edit and
	 * delete buttons act on the latest copy.
	 */
	private OrderDelivery delivery;

	private TextView proNameView;

	private TextView numView;

	private TextView measureView;

	private TextView moneyView;

	private TextView payDateView;

	private TextView batchNoView;

	private TextView requireView;

	private TextView payConditionView;

	private TextView memoView;

	private TextView totalMoneyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement_pay_plan_detail);
		initBackButton();
		// Registered before any load so posted OrderDelivery events reach onEventMainThread;
		// onDestroy undoes this.
		EventBus.getDefault().register(this);
		// The extra must be present, since the load below dereferences it at once.
		delivery = (OrderDelivery) getIntent().getSerializableExtra("bean");
		initViews();
		initListeners();
		new LoadPlanDetailTask().execute(new String[]{userId, delivery.getDeliveryId() + ""});
	}

	/**
	 * EventBus picks this by parameter type and runs it on the main thread; the reload uses the
	 * posted entity's id, and the result then replaces delivery.
	 */
	public void onEventMainThread(OrderDelivery entity) {
		// 重新请求数据
		new LoadPlanDetailTask().execute(new String[]{userId, entity.getDeliveryId() + ""});
	}

	private void initViews() {
		proNameView = (TextView) findViewById(R.id.agreement_pay_pro_name);
		numView = (TextView) findViewById(R.id.agreement_pay_num);
		measureView = (TextView) findViewById(R.id.agreement_pay_plan_measure);
		moneyView = (TextView) findViewById(R.id.agreement_pay_plan_money);
		payDateView = (TextView) findViewById(R.id.agreement_pay_plan_pay_date);
		batchNoView = (TextView) findViewById(R.id.agreement_pay_plan_isuss);
		requireView = (TextView) findViewById(R.id.agreement_pay_plan_ask);
		payConditionView = (TextView) findViewById(R.id.agreement_pay_plan_pay_ask);
		memoView = (TextView) findViewById(R.id.agreement_pay_plan_memo);
		totalMoneyView = (TextView) findViewById(R.id.agreement_pay_plan_all_money);
		editButton = (ImageView) findViewById(R.id.title_edit);
		deleteButton = (ImageView) findViewById(R.id.title_del);
		hintMessage = (TextView)findViewById(R.id.agreement_pay_detail_plan_hintmsg);
		contentView = (ScrollView)findViewById(R.id.agreement_pay_detail_plan_content);
	}

	private void initListeners() {
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EditPayPlanActivity.class);
				intent.putExtra("bean", delivery);
				startActivityForResult(intent, 0);
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete request goes out only after the network check passes and the user
				// confirms the dialog.
				if(NetworkUtil.getInstance().checkNetworkOrToast(context)){
					DeleteDialogUtils.showDeleteConfirmDialog(context, new DeleteDialogUtils.DeleteConfirmListener() {
						@Override
						public void onClick() {
							new DeletePlanTask().execute(new String[]{delivery.getDeliveryId() + ""});
						}
					});
				}else {
					ToastUtil.showBottomToast(context, getString(R.string.net_error));
				}
			}
		});
	}

	/**
	 * Raw AsyncTask: params arrive as Object[] and are cast to String[], which holds because every
	 * execute call passes a String[] of [userId, deliveryId].
	 */
	@SuppressWarnings("unchecked")
	private class LoadPlanDetailTask extends AsyncTask {

		@Override
		protected String doInBackground(Object[] params) {
			return requestPlanDetail((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleDetailResult((String) result);
		}

		protected String requestPlanDetail(String... dataLoads) {
			String userId = dataLoads[0];
			String deleiveryId = dataLoads[1];
			String result = ApiRequests.queryDeliveryDetailById(userId, deleiveryId);
			return result;
		}
		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showDialog(context);
		}

		/**
		 * When handleResponseCode returns false the views are left as they were. A JSON body that
		 * parses to null shows the hint and hides the content. Parse errors are caught and
		 * printed, and the dialog is still dismissed.
		 */
		protected void handleDetailResult(String result) {

			try {
				if (SessionManager.getInstance().handleResponseCode(context, result)) {
					delivery = new Gson().fromJson(result,
							OrderDelivery.class);
					if (delivery == null) {
						hintMessage.setVisibility(View.VISIBLE);
						contentView.setVisibility(View.GONE);
					}else {
						hintMessage.setVisibility(View.GONE);
						contentView.setVisibility(View.VISIBLE);
						bindDelivery(delivery);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != loadingDialog && loadingDialog.isShowing())
					loadingDialog.dismiss();
			}
		}
	}

	private class DeletePlanTask extends AsyncTask{
		@Override protected Object doInBackground(Object[] params) {
			return requestDeletePlan((String[])params);
		}
		@Override protected void onPostExecute(Object result) {
			handleDeleteResult((String) result);
		}
		/**
		 * Expects a one-element array holding the delivery id.
		 */
		protected String requestDeletePlan(String... dataLoads){
			String deliveryId = dataLoads[0];
			return ApiRequests.queryDelivery(deliveryId);
		}
		@Override protected void onPreExecute() {
			loadingDialog =  DialogManager.getInstance().showDialog(context);
		}
		/**
		 * The body must hold a boolean "result" and a string "msg". The message is toasted on both
		 * outcomes, and only success sets RESULT_OK, posts StageStatistic(21, …) and finishes. A
		 * missing key throws JSONException, which is caught, so nothing is toasted.
		 */
		protected void handleDeleteResult(String result){
			try {
				if (SessionManager.getInstance().handleResponseCode(context, result)) {
					JSONObject jsonObject = new JSONObject(result);
					boolean isSucess = jsonObject.getBoolean("result");
					String msg = jsonObject.getString("msg");
					ToastUtil.showShortToastNoGravity(context, msg);
					if(isSucess){
						setResult(RESULT_OK);
						EventBus.getDefault().post(new StageStatistic(21,
								"删除合同交付计划"));
						finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if(null != loadingDialog && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the edit screen's request code 0 with RESULT_OK; a null "bean" keeps the
		// current record and view text.
		if (RESULT_OK == resultCode && 0 == requestCode) {
			OrderDelivery orderDelivery = (OrderDelivery) data.getSerializableExtra("bean");
			if (null != orderDelivery) {
				delivery = orderDelivery;
				bindDelivery(orderDelivery);
			}
		}
	}

	private void bindDelivery(OrderDelivery delivery) {
		setTextOrPlaceholder(proNameView, delivery.getProName());
		setTextOrPlaceholder(numView, delivery.getOrigMeasureNum()+"");
		setTextOrPlaceholder(measureView, delivery.getOrigMeasureName());
		// An empty price shows the placeholder; otherwise its string form is parsed, e.g. "12.5"
		// becomes formatCurrency(12.5).
		setTextOrPlaceholder(moneyView, StringUtil.isEmpty((Object) delivery.getPrice()) ? "" : NumberFormatUtils.formatCurrency(Double.parseDouble(delivery.getPrice() + "")));
		setTextOrPlaceholder(payDateView, delivery.getDeliveryDate());
		setTextOrPlaceholder(batchNoView, delivery.getBatchNoDisplay());
		setTextOrPlaceholder(requireView, delivery.getRequire());
		setTextOrPlaceholder(payConditionView, delivery.getDeliveryCondition());
		setTextOrPlaceholder(memoView, delivery.getMemo());
		// Price and quantity must both parse as numbers; e.g. "12.5" and "4" give
		// formatCurrency(50.0). An empty price or quantity shows the placeholder; any other parse
		// failure throws and leaves this row unbound.
		setTextOrPlaceholder(totalMoneyView, StringUtil.isEmpty((Object) delivery.getPrice()) || StringUtil.isEmpty((Object) delivery.getOrigMeasureNum()) ? "" : NumberFormatUtils.formatCurrency(Double.parseDouble(delivery.getPrice())*Double.parseDouble(delivery.getOrigMeasureNum()))+"");
	}

	/**
	 * Empty content writes the placeholder text and leaves the parent row's visibility as it was.
	 * Non-empty content also makes the parent visible, so each view passed here must sit directly
	 * in a LinearLayout or the cast throws ClassCastException.
	 */
	private void setTextOrPlaceholder(TextView view, String content) {
		if (StringUtil.isEmpty((Object) content)) {
			view.setText("暂无数据");
		} else {
			LinearLayout layout = (LinearLayout) view.getParent();
			layout.setVisibility(View.VISIBLE);
			view.setText(content);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so events no longer reach this activity after
		// it is destroyed.
		EventBus.getDefault().unregister(this);
	}
}
