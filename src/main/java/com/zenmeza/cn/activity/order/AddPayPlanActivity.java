/*
 * Builds a delivery plan for the order of an agreement passed in, then posts it to the server.
 * onCreate reads the AgreementBean from the "bean" extra, seeds an OrderDelivery with its order
 * id, and loads a default batch number in the background. Each click opens EditInputActivity,
 * SelectProductActivity, a date picker or a bottom dialog. Their results come back through
 * onActivityResult or dialog listeners, which update both the matching TextView and the shared
 * delivery object. Saving checks the required fields, serializes delivery to JSON and runs
 * DeliverySaveTask, which on a true result sets RESULT_OK, posts a StageStatistic event and
 * finishes.
 */
package com.zenmeza.cn.activity.order;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.EditInputActivity;
import com.zenmeza.cn.activity.product.SelectProductActivity;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.MeasureNameDialog;
import com.zenmeza.cn.dialog.OrderIssueDialog;
import com.zenmeza.cn.entity.AgreementBean;
import com.zenmeza.cn.entity.MeasureName;
import com.zenmeza.cn.entity.OrderDelivery;
import com.zenmeza.cn.entity.OrderIssue;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.ResourceUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建回款计划
 *
 */
public class AddPayPlanActivity extends BaseActivity {
	
	private TextView goodNameView;
	private TextView payNumView;
	private TextView measureView;
	private TextView priceView;
	private TextView dateView;
	private TextView issueView;
	private TextView askView;
	private TextView payAskView;
	private TextView memoView;
	/**
	 * Agreement received through the "bean" extra; only its order id is used, for the new delivery
	 * and for the issue query.
	 */
	private AgreementBean agreement;
	/**
	 * Unit choices of the chosen product; null until onActivityResult handles request code 16.
	 */
	private List<MeasureName> measureNames;
	/**
	 * Product from SelectProductActivity; showMeasureDialog reads its price to recompute the
	 * displayed price for other units.
	 */
	private Product product;
	/**
	 * Record being built: every input handler writes into it and buildDeliveryJson reads it.
	 */
	OrderDelivery delivery;
	/**
	 * Alias of this activity, used as the Context inside the anonymous listeners and inner task
	 * classes.
	 */
	AddPayPlanActivity activity=this;
	 /**
	  * Last accepted date; it presets the picker so reopening it starts from the current choice.
	  */
	 String deliveryDate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_pay_plan);
		
		initBackButton();
		
		// The "bean" extra is required, because its order id is read on the next lines.
		agreement = (AgreementBean) getIntent().getSerializableExtra("bean");
		delivery = new OrderDelivery();
		delivery.setOrderId(agreement.getOrderId());
		
		initViews();
		
		// Runs at startup and can fill the issue field before the user touches it.
		BatchNoLoadTask batchNoLoadTask = new BatchNoLoadTask();
		batchNoLoadTask.execute(new String[]{userId});
	}

	private void initViews() {
		findViewById(R.id.pay_plan_good_name_layout).setOnClickListener(this);
		findViewById(R.id.pay_plan_pay_num_layout).setOnClickListener(this);
		findViewById(R.id.pay_plan_pay_measure_layout).setOnClickListener(this);
		findViewById(R.id.pay_plan_pay_price_layout).setOnClickListener(this);
		findViewById(R.id.pay_plan_date_layout).setOnClickListener(this);
		findViewById(R.id.add_plan_issue_layout).setOnClickListener(this);
		findViewById(R.id.pay_plan_ask_layout).setOnClickListener(this);
		findViewById(R.id.pay_plan_pay_ask_layout).setOnClickListener(this);
		findViewById(R.id.pay_plan_pay_memo_layout).setOnClickListener(this);
		findViewById(R.id.order_huikuan_save_btn).setOnClickListener(this);
		
		goodNameView = (TextView) findViewById(R.id.pay_plan_good_name);
		payNumView = (TextView) findViewById(R.id.pay_plan_pay_num);
		measureView = (TextView) findViewById(R.id.pay_plan_pay_measure);
		priceView = (TextView) findViewById(R.id.pay_plan_pay_price);
		dateView = (TextView) findViewById(R.id.pay_plan_date);
		issueView = (TextView) findViewById(R.id.add_plan_issue);
		askView = (TextView) findViewById(R.id.pay_plan_ask);
		payAskView = (TextView) findViewById(R.id.pay_plan_pay_ask);
		memoView = (TextView) findViewById(R.id.pay_plan_pay_memo);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.order_huikuan_save_btn:
				try {
					// A null result means a required field was missing and a toast was already
					// shown, so no save starts.
					String json = buildDeliveryJson(delivery);
					if (!TextUtils.isEmpty(json)) {
						DeliverySaveTask deliverySaveTask = new DeliverySaveTask();
						deliverySaveTask.execute(new String[]{userId,json});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.add_plan_issue_layout:
				IssueListLoadTask issueListLoadTask = new IssueListLoadTask();
				// The order id is passed as a string, since all task parameters are String[].
				issueListLoadTask.execute(new String[]{userId,""+agreement.getOrderId()});
				break;
			case R.id.pay_plan_good_name_layout:
				Intent intent = new Intent(this, SelectProductActivity.class);
				intent.putExtra("flag", "1");
				// Request code 16 is handled in onActivityResult, which also loads the unit list.
				startActivityForResult(intent, 16);
				break;
			case R.id.pay_plan_pay_measure_layout:
				String productName = goodNameView.getText().toString().trim();
				// The unit picker opens only after a product is shown, because measureNames comes
				// from the chosen product.
				if (productName != null && !"".equals(productName)) {
					showMeasureDialog(measureNames);
				} else {
					ToastUtil.showToast(this, "请选择产品");
				}
				break;
			case R.id.pay_plan_pay_price_layout:
				// Arguments are the title, the max length "12", the view whose text pre-fills the
				// editor, request code 10, and canBeNull 0.
				startEditInput("价格", "12", R.id.pay_plan_pay_price, 10, 0);
				break;
			case R.id.pay_plan_date_layout:
				DateTimePickerPopup.create(context)
						.withDate(deliveryDate,"yyyy-MM-dd")
						.open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {
							@Override
							public void onDateTimeSelected(String year, String month, String formatDate, String formatTime) {
								// Today is formatted with the same pattern as the picked date, so
								// compareDates sees two "yyyy-MM-dd" strings.
								Date newDate = new Date();
								SimpleDateFormat newSim = new SimpleDateFormat("yyyy-MM-dd");
								String currenDate = newSim.format(newDate);
								int result = DateUtils.compareDates(formatDate, currenDate);
								// Only results 1 or 0 are accepted; any other result leaves the
								// date and delivery unchanged and shows a toast.
								if(result==1||result==0){
									dateView.setHint("");
									deliveryDate = formatDate;
									dateView.setText(formatDate);
									delivery.setDeliveryDate(formatDate);
								}else{
									ToastUtil.showToast(activity,"您选择时间小于当前时间");
								}
							}
						});
				break;
			case R.id.pay_plan_pay_num_layout:
				startEditInput("交付数量", "12", R.id.pay_plan_pay_num, 15, 0);
				break;
			case R.id.pay_plan_ask_layout:
				startEditInput("要求", "200", R.id.pay_plan_ask, 13, 0);
				break;
			case R.id.pay_plan_pay_ask_layout:
				startEditInput("交付条件", "200", R.id.pay_plan_pay_ask, 14, 0);
				break;
			case R.id.pay_plan_pay_memo_layout:
				startEditInput("备注", "200", R.id.pay_plan_pay_memo, 11, 0);
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled edit or selection changes nothing, and data is not read, since it may be
		// null.
		if (resultCode != RESULT_OK) {
			return;
		}
		String value = "";
		switch (requestCode) {
		case 10:
			value = data.getStringExtra("flag");
			// An empty price becomes "0" before it is stored and shown.
			value = TextUtils.isEmpty(value)?"0":value;
			delivery.setPrice(value);
			priceView.setText(delivery.getPrice()+"");
			break;
		case 11:
			value = data.getStringExtra("flag");
			delivery.setMemo(value);
			memoView.setHint("");
			memoView.setText(value);
			break;
		case 13:
			value= data.getStringExtra("flag");
			askView.setText(value);
			delivery.setRequire(value);
			break;
		case 14:
			value = data.getStringExtra("flag");
			payAskView.setText(value);
			delivery.setDeliveryCondition(value);
			break;
		case 15:
			value = data.getStringExtra("flag");
			payNumView.setText(value);
			delivery.setOrigMeasureNum(value);
			break;
		// Selecting a product also resets the unit data for the saved record.
		case 16:
			product = (Product) data.getSerializableExtra("product");
			if (product != null) {
				goodNameView.setText(product.getProName());
				priceView.setText(product.getPrice()+"");
				measureView.setText(product.getMeasureName());
				
				String measureId = product.getMeasureId();
				String measureName = product.getMeasureName();
				delivery.setProName(product.getProName());
				delivery.setPrice(product.getPrice());
				delivery.setOrigMeasureName(measureName);
				// An origMeasureId of 0 makes buildDeliveryJson send measureId in its place, until
				// the unit dialog sets another id.
				delivery.setOrigMeasureId(0L);
				// The ids are parsed with Long.parseLong, which throws NumberFormatException on
				// non-numeric or null strings.
				delivery.setMeasureId(Long.parseLong(measureId));
				delivery.setProId(Long.parseLong(product.getProId()));
				measureNames = product.getMeasureNames();
			}
			break;

		default:
			break;
		}
	}
	
	private void showIssueDialog(List<OrderIssue> issues) {
		// The dialog is shown at the bottom of the screen and is dismissed by a touch outside or
		// by picking an item.
		final OrderIssueDialog dialog = new OrderIssueDialog(activity, R.style.popup_dialog_style);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
		dialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);

		dialog.show();
		dialog.setTitleText("请选择交付期数");
		dialog.setIssues(issues);
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the list adapter. Its key is stored as batchNo and its text
				// is only displayed.
				OrderIssue issue = (OrderIssue) ((ListView) parent).getItemAtPosition(position);
				String key = issue.getKey();
				issueView.setHint("");
				issueView.setText(issue.getText());
				delivery.setBatchNo(key);
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Fields are checked in this order: proName, origMeasureName, deliveryDate, origMeasureNum.
	 * The first empty one is reported by toast and null is returned; otherwise the JSON string is
	 * returned.
	 */
	private String buildDeliveryJson(OrderDelivery delivery) throws JSONException {
		String responseJson = null;
        if(TextUtils.isEmpty(delivery.getProName())){
            ToastUtil.showShortToastNoGravity(activity,"产品名称不能为空");
        } else if(TextUtils.isEmpty(delivery.getOrigMeasureName())){
            ToastUtil.showShortToastNoGravity(activity,"计量单位不能为空");
        } else if(TextUtils.isEmpty(delivery.getDeliveryDate())){
            ToastUtil.showShortToastNoGravity(activity,"交付日期不能为空");
        }else if(TextUtils.isEmpty(delivery.getOrigMeasureNum())){
            ToastUtil.showShortToastNoGravity(activity,"交付数量不能为空");
        }else{
            JSONObject jsonObject = new JSONObject();
            // Numeric ids are concatenated with "" so that every value except origMeasureId is
            // sent as a string.
            jsonObject.put("orderId", StringUtil.nullToEmpty(delivery.getOrderId() + ""));
            jsonObject.put("proId", StringUtil.nullToEmpty(delivery.getProId() + ""));
            jsonObject.put("batchNo", StringUtil.nullToEmpty(delivery.getBatchNo()));
            jsonObject.put("deliveryCondition", StringUtil.nullToEmpty(delivery.getDeliveryCondition()));
            jsonObject.put("deliveryDate", StringUtil.nullToEmpty(delivery.getDeliveryDate()));
            jsonObject.put("measureId", StringUtil.nullToEmpty(delivery.getMeasureId() + ""));
            jsonObject.put("memo", StringUtil.nullToEmpty(delivery.getMemo()));
            jsonObject.put("origMeasureName", StringUtil.nullToEmpty(delivery.getOrigMeasureName()));
            jsonObject.put("origMeasureNum", StringUtil.nullToEmpty(delivery.getOrigMeasureNum()+""));
            // Price is read from priceView, not from delivery, so a price recomputed by the unit
            // dialog is what gets sent.
            jsonObject.put("price", StringUtil.nullToEmpty(priceView.getText().toString().trim()));
            jsonObject.put("proName", StringUtil.nullToEmpty(delivery.getProName()));
            jsonObject.put("require", StringUtil.nullToEmpty(delivery.getRequire()));
            // Example: a product with measureId 5 sends 5 here, but after picking a unit with id 7
            // in the unit dialog it sends 7.
            jsonObject.put("origMeasureId",delivery.getOrigMeasureId()==0?delivery.getMeasureId():delivery.getOrigMeasureId());
            responseJson = jsonObject.toString();
        }
		return responseJson;
	} 
	
	/**
	 * The current text of viewId goes in as "flag" so the editor starts from the existing value;
	 * onActivityResult reads the edited value back from the same "flag" extra.
	 */
	private void startEditInput(String title, String limit, int viewId, int requestCode, int canBeNull) {
		Intent intent = new Intent(activity, EditInputActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("limit", limit);
		intent.putExtra("canBeNull", canBeNull);
		intent.putExtra("flag", ResourceUtils.getInstance().getTextViewText(activity, viewId));
		startActivityForResult(intent, requestCode);
	}
	
	private void showMeasureDialog(List<MeasureName> measureNames) {
		final MeasureNameDialog dialog = new MeasureNameDialog(this, R.style.popup_dialog_style);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
		dialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);

		dialog.show();
		dialog.setTitleText("请选择计量单位");
		dialog.setMeasureNames(measureNames);
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes the list passed in, so the dialog rows must be in the same order as
				// measureNames.
				MeasureName measureName2 = measureNames.get(position);
				String measureId = measureName2.getMeasureId();
				String measureName = measureName2.getMeasureName();
				measureView.setText(measureName);
				delivery.setOrigMeasureName(measureName);
				delivery.setOrigMeasureId(Long.parseLong(measureId));
				// Position 0 shows the product price unchanged. Other units scale it by their
				// conversion factor.
				if (position == 0) {
					priceView.setText(product.getPrice());
				} else {
					BigDecimal baseMeasureConvert = new BigDecimal(measureName2.getBaseMeasureConvert());
					// Example: a factor of "12" and a product price of "3.5" give 42.0, shown as
					// "42.0". Both strings must be numeric, or the BigDecimal constructor throws
					// NumberFormatException.
					double dd = baseMeasureConvert.multiply(new BigDecimal(product.getPrice())).doubleValue();
					String price = dd + "";
					priceView.setText(price);
				}
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Queries the order snapshot with userId and order id, parses the response as a list of
	 * OrderIssue, and opens the issue dialog.
	 */
	private class IssueListLoadTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return request((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}

		protected String request(String... params) {
			return ApiRequests.queryOrderSnapshot(params[0],params[1]);
		}

		protected void handleResult(String result) {
			try {
				// The list is parsed only when handleResponseCode returns true for the response.
				boolean isSuccess = SessionManager.getInstance().handleResponseCode(activity, result);
				if (isSuccess) {
					List<OrderIssue> issues = (List<OrderIssue>) JsonUtils.fromJson(result, new TypeToken<List<OrderIssue>>(){}.getType());
					showIssueDialog(issues);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// In finally, so the loading dialog closes even when parsing throws.
				dismissProgressDialog();
			}
		}
	}
	
	
	/**
	 * Sends userId and the delivery JSON to saveDeliveryPlan and acts on the reply.
	 */
	private class DeliverySaveTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return request((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}

		protected String request(String... params) {
			return ApiRequests.saveDeliveryPlan(params[0],params[1]);
		}

		protected void handleResult(String result) {
			try {
				boolean isSuccess = SessionManager.getInstance().handleResponseCode(activity, result);
				if (isSuccess) {
					// The reply must hold "msg", which is always shown, and a boolean "result"; a
					// missing key throws and is caught below.
					JSONObject jsonObject = new JSONObject(result);
					String msg = jsonObject.getString("msg");
					boolean b = jsonObject.getBoolean("result");
					ToastUtil.showShortToastNoGravity(AddPayPlanActivity.this.activity, msg);
					// Only a true result ends the screen: the caller gets RESULT_OK and a
					// StageStatistic event with code 20 is posted.
					if(b){
						setResult(RESULT_OK);
						delivery.setType(1);
						de.greenrobot.event.EventBus.getDefault().post(new StageStatistic(20, "增加合同交付计划"));
						finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dismissProgressDialog();
			}
		}
	}
	
	/**
	 * Fetches user settings at startup to preset the batch number, with no loading dialog.
	 */
	private class BatchNoLoadTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return request((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}

		protected String request(String... params) {
			return ApiRequests.queryUserSettings(params[0]);
		}

		protected void handleResult(String result) {
			try {
				boolean isSuccess = SessionManager.getInstance().handleResponseCode(activity, result);
				if (isSuccess) {
					JSONObject jsonObject = new JSONObject(result);
					// getString throws JSONException if either key is absent, which skips the
					// prefill.
					String batchNo = jsonObject.getString("batchNo");
					String batchNoDisplay = jsonObject.getString("batchNoDisplay");
					// A non-empty display text fills the issue field and both batch fields of
					// delivery. Otherwise the hint "选填项" marks the field as optional.
					if(!"".equals(batchNoDisplay)&&null!=batchNoDisplay){
						issueView.setHint("");
						issueView.setText(batchNoDisplay);
						delivery.setBatchNo(batchNo);
						delivery.setBatchNoDisplay(batchNoDisplay);
					}else{
						issueView.setHint("选填项");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
	}
	
}
