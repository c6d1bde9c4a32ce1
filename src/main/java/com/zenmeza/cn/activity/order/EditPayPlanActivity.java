/*
 * Lets the user edit one delivery plan, received as a serialized OrderDelivery under the "bean"
 * extra, and save it to the server. Each field is changed through an input screen, a product
 * picker, a list dialog or a date picker, and each handler writes both the on-screen view and the
 * shared delivery object. Request codes 10 to 16 tie each launched screen to its branch in
 * onActivityResult. On save the delivery is checked, turned into JSON and sent on a background
 * task. On success it is returned as the result and posted on EventBus.
 */
package com.zenmeza.cn.activity.order;

import android.app.Activity;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.EditInputActivity;
import com.zenmeza.cn.activity.product.SelectProductActivity;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.OrderIssueDialog;
import com.zenmeza.cn.dialog.MeasureNameDialog;
import com.zenmeza.cn.entity.MeasureName;
import com.zenmeza.cn.entity.OrderDelivery;
import com.zenmeza.cn.entity.OrderIssue;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.ResourceUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class EditPayPlanActivity extends BaseActivity{
	
	private TextView  proNameView;
	
	private TextView  payNumView;
	
	private TextView  measureView;
	
	private TextView  priceView;
	
	private TextView  dateView;
	
	private TextView  issueView;
	
	private TextView  askView;
	
	private TextView  payAskView;
	
	private TextView  memoView;
	
	/**
	 * Null until a date is accepted in the picker, and passed back to the picker so it reopens on
	 * the last chosen day.
	 */
	String selectedDate;
	
	/**
	 * The plan being edited, mutated in place by every edit; it is both serialized on save and
	 * returned to the caller.
	 */
	private OrderDelivery delivery;
	
	/**
	 * Outer reference used by the anonymous listeners and inner tasks where "this" would mean the
	 * inner object.
	 */
	EditPayPlanActivity activity=this;
	
	/**
	 * Last product returned by SelectProductActivity under request code 16.
	 */
	private Product product;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_pay_plan);
		
		initBackButton();
		// Read before initViews so that initViews can fill the views from it.
		delivery = (OrderDelivery) getIntent().getSerializableExtra("bean");
		initViews();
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
		
		setTitleText("编辑交付计划");
		
		proNameView=(TextView)findViewById(R.id.pay_plan_good_name);
		payNumView=(TextView)findViewById(R.id.pay_plan_pay_num);
		measureView=(TextView)findViewById(R.id.pay_plan_pay_measure);
		priceView=(TextView)findViewById(R.id.pay_plan_pay_price);
		dateView=(TextView)findViewById(R.id.pay_plan_date);
		issueView=(TextView)findViewById(R.id.add_plan_issue);
		askView=(TextView)findViewById(R.id.pay_plan_ask);
		payAskView=(TextView)findViewById(R.id.pay_plan_pay_ask);
		memoView=(TextView)findViewById(R.id.pay_plan_pay_memo);
		
		if(delivery!=null){
			showDelivery(delivery);
		}
	}
	
	private void showDelivery(OrderDelivery delivery) {
		setTextValue(proNameView, delivery.getProName());
		setTextValue(payNumView, delivery.getOrigMeasureNum()+"");
		setTextValue(measureView, delivery.getOrigMeasureName());
		setTextValue(priceView, delivery.getPrice());
		setTextValue(dateView, delivery.getDeliveryDate());
		setTextValue(issueView, delivery.getBatchNoDisplay());
		setTextValue(askView, delivery.getRequire());
		setTextValue(payAskView, delivery.getDeliveryCondition());
		setTextValue(memoView, delivery.getMemo());
	}

	private void setTextValue(TextView view,String value){
		view.setText(value);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// buildSaveJson shows a toast and returns null when a required field is empty, so the
		// request only starts with complete JSON; the task takes the delivery id and the JSON, in
		// that order.
		case R.id.order_huikuan_save_btn:
			try {
				String json=buildSaveJson(delivery);
				if(!TextUtils.isEmpty(json)){
					new SaveDeliveryTask().execute(delivery.getDeliveryId()+"",json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.add_plan_issue_layout:
			// Fetches the order's delivery batches and then opens the batch dialog from
			// LoadIssuesTask.
			new LoadIssuesTask().execute(userId,delivery.getOrderId()+"");
			break;
		case R.id.pay_plan_good_name_layout:
			Intent intent=new Intent(EditPayPlanActivity.this, SelectProductActivity.class);
			startActivityForResult(intent, 16);
			break;
		case R.id.pay_plan_pay_measure_layout:
			String proName=proNameView.getText().toString().trim();
			// A unit can only be chosen once a product is shown, because the dialog lists the
			// measures stored on the delivery for its product.
			if(proName==null||"".equals(proName)){
				ToastUtil.showToast(this, "请选择产品");
				break;
			}
			showMeasureDialog(delivery.getProductMeasures());
			break;
		case R.id.pay_plan_pay_price_layout:
			// The second argument travels as the "limit" extra, and the request code picks the
			// onActivityResult branch that stores the returned text.
			startInputActivity("价格", "12", R.id.pay_plan_pay_price, 10, 0);
			break;
		case R.id.pay_plan_date_layout:
			DateTimePickerPopup.create(context)
			.withDate(selectedDate, "yyyy-MM-dd").open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {
				@Override
				public void onDateTimeSelected(String year, String month, String day, String queryType) {
					Date date = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					sdf.format(date);
					// only today or a later date is accepted
					int is = DateUtils.compareDates(day, sdf.format(date));
					if (is == 1 || is == 0) {
						dateView.setHint("");
						selectedDate = day;
						dateView.setText(day);
						// Stored on the delivery too, because buildSaveJson checks the delivery's
						// date rather than the view.
						delivery.setDeliveryDate(day);;
					} else {
						ToastUtil.showToast(activity, "您选择时间小于当前时间");
						return;
					}
					
				}
			});
			break;
		case R.id.pay_plan_pay_num_layout:
			startInputActivity("交付数量", "12", R.id.pay_plan_pay_num, 15, 0);
			break;
		case R.id.pay_plan_ask_layout:
			startInputActivity("要求", "200", R.id.pay_plan_ask, 13, 0);
			break;
		case R.id.pay_plan_pay_ask_layout:
			startInputActivity("交付条件", "200", R.id.pay_plan_pay_ask, 14, 0);
			break;
		case R.id.pay_plan_pay_memo_layout:
			startInputActivity("备注", "200", R.id.pay_plan_pay_memo, 11, 0);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled screens change nothing. Each input branch reads the "flag" extra, the same key
		// startInputActivity uses to send the current text.
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case 10:
				String price=data.getStringExtra("flag");
				// The price is only kept as text here; at save time the JSON takes the price from
				// priceView, not from the delivery.
				delivery.setPrice(price);
				priceView.setText(delivery.getPrice()+"");
				break;
			case 11:
				String memo=data.getStringExtra("flag");
				delivery.setMemo(memo);
				memoView.setHint("");
				memoView.setText(memo);
				break;
			case 12:
				String proName=data.getStringExtra("flag");
				proNameView.setText(proName);
				delivery.setProName(proName);
				break;
			case 13:
				String ask=data.getStringExtra("flag");
				askView.setText(ask);
				delivery.setRequire(ask);
				break;
			case 14:
				String askPay=data.getStringExtra("flag");
				payAskView.setText(askPay);
				delivery.setDeliveryCondition(askPay);
				break;
			case 15:
				String payNum=data.getStringExtra("flag");
				payNumView.setText(payNum);
				delivery.setOrigMeasureNum(payNum);
				break;
			case 16:
				// Choosing a product overwrites the name, price, unit and unit list together, so a
				// unit picked earlier is replaced by the product's default unit.
				product = (Product) data.getSerializableExtra("product");
				if (product != null) {
					proNameView.setText(product.getProName());
					priceView.setText(product.getPrice() + "");
					measureView.setText(product.getMeasureName());
					String measureId=product.getMeasureId();
					String measureName=product.getMeasureName();
					delivery.setProName(product.getProName());
					delivery.setPrice(product.getPrice());
					delivery.setProPrice(product.getPrice());
					delivery.setProductMeasures(product.getMeasureNames());
					delivery.setOrigMeasureName(measureName);
					// Long.parseLong throws NumberFormatException on a null or non-numeric id, and
					// nothing in this branch catches it.
					delivery.setMeasureId(Long.parseLong(measureId));
					delivery.setOrigMeasureId(Long.parseLong(measureId));
					delivery.setProId(Long.parseLong(product.getProId()));
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Sends the snapshot request off the UI thread and parses the reply back on it. The loading
	 * dialog opened in onPreExecute is closed in the finally block, even when parsing fails.
	 */
	private class LoadIssuesTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			return requestIssues(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleIssuesResult(result);
		}

		protected String requestIssues(String... params) {
			String userId=params[0];
			String orderId=params[1];
			String response = ApiRequests.queryOrderSnapshot(userId, orderId);
			return response;
		}
		
		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}
		
		protected void handleIssuesResult(String response){
			try {
				// The body is parsed only when handleResponseCode returns true; otherwise no
				// dialog opens.
				if(SessionManager.getInstance().handleResponseCode(activity, response)){
					Gson gson=new Gson();
					// Expects the whole response body to be a JSON array of OrderIssue; any other
					// shape throws and is caught below.
					List<OrderIssue> issues= gson.fromJson(response, new TypeToken<List<OrderIssue>>(){}.getType());
					showIssueDialog(issues);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				dismissProgressDialog();
			}
		}
		
	}
	
	/**
	 * Shows a bottom-anchored list of batches; the list is set after show().
	 */
	private void showIssueDialog(final List<OrderIssue> issues) {
		final OrderIssueDialog issueDialog=new OrderIssueDialog(activity,
				R.style.popup_dialog_style);
		Window window = issueDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		window.setWindowManager(wm, null, null);
		issueDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		issueDialog.show();
		issueDialog.setTitleText("请选择交付期数");
		issueDialog.setIssues(issues);
		issueDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView lv = (ListView) parent;
				OrderIssue issue  = (OrderIssue) lv
						.getItemAtPosition(position);
				String key=issue.getKey();
				issueView.setHint("");
				issueView.setText(issue.getText());
				// The key is what gets saved as batchNo; the text is only what the screen
				// displays.
				delivery.setBatchNo(key);
				delivery.setBatchNoDisplay(issue.getText());
				issueDialog.dismiss();
			}
		});
		
		
	}
	
	/**
	 * Sends the update off the UI thread; params[0] is the delivery id and params[1] the JSON
	 * body.
	 */
	private class SaveDeliveryTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			return requestSave(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleSaveResult(result);
		}

		protected String requestSave(String... params) {
			String api = null;
			
				api = ApiRequests.updateDeliveryPlan(params[0],params[1]);
			
			return api;
		}
		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}
		protected void handleSaveResult(String response){
			try {
				if(SessionManager.getInstance().handleResponseCode(activity, response)){
					// The reply must carry "msg" and "result"; if either is missing, a
					// JSONException is thrown and caught below, with no toast.
					JSONObject object=new JSONObject(response);
					String msg=object.getString("msg");
					System.out.println(msg+"----------------");
					boolean result=object.getBoolean("result");
					ToastUtil.showShortToastNoGravity(activity, msg);
					// The message is shown either way, but only a true result returns the edited
					// delivery and closes the screen. On false the user stays here to correct the
					// plan.
					if(result){
						Intent intent=new Intent();
						intent.putExtra("bean", delivery);
						setResult(Activity.RESULT_OK,intent);
						finish();
						// finish() does not stop this method, so the post still runs after the
						// result is set.
						EventBus.getDefault().post(delivery);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				dismissProgressDialog();
			}
			
		}
	}


	/**
	 * The checks run in order: name, unit, date, quantity, and only the first empty field is
	 * reported. For example, a delivery named "Steel" with no unit gets the unit toast and a null
	 * return, so no request is sent.
	 */
	private String buildSaveJson(OrderDelivery delivery) throws JSONException {
		String json=null;
		if(TextUtils.isEmpty(delivery.getProName())){
			ToastUtil.showShortToastNoGravity(activity, "产品名称不能为空");
		}else if(TextUtils.isEmpty(delivery.getOrigMeasureName())){
			ToastUtil.showShortToastNoGravity(activity, "计量单位不能为空");
		}else if(TextUtils.isEmpty(delivery.getDeliveryDate())){
			ToastUtil.showShortToastNoGravity(activity, "交付日期不能为空");
		}else if(TextUtils.isEmpty(delivery.getOrigMeasureNum())){
			ToastUtil.showShortToastNoGravity(context, "交付数量不能为空");
		}else{
			JSONObject object=new JSONObject();
			object.put("orderId", StringUtil.nullToEmpty("" + delivery.getOrderId()));
			object.put("proId", StringUtil.nullToEmpty("" + delivery.getProId()));
			object.put("batchNo", StringUtil.nullToEmpty(delivery.getBatchNo()));
			object.put("deliveryCondition", StringUtil.nullToEmpty(delivery.getDeliveryCondition()));
			object.put("deliveryDate", StringUtil.nullToEmpty(delivery.getDeliveryDate()));
			object.put("measureId", StringUtil.nullToEmpty(delivery.getMeasureId()+""));
			object.put("memo", StringUtil.nullToEmpty(delivery.getMemo()));
			object.put("origMeasureName", StringUtil.nullToEmpty(delivery.getOrigMeasureName()));
			object.put("origMeasureNum", StringUtil.nullToEmpty("" + delivery.getOrigMeasureNum()));
			// Taken from the view because a unit change in showMeasureDialog updates only
			// priceView, so the scaled unit price reaches the server this way.
			object.put("price", StringUtil.nullToEmpty(priceView.getText().toString().trim()));
			object.put("proName", StringUtil.nullToEmpty(delivery.getProName()));
			object.put("require", StringUtil.nullToEmpty(delivery.getRequire()));
			// falls back to the product's measure when no other unit was chosen
			object.put("origMeasureId", delivery.getOrigMeasureId()==0?delivery.getMeasureId():delivery.getOrigMeasureId());
			json=object.toString();
		}
		return json;
	}
	
	/**
	 * The view's current text is sent as "flag" so the input screen starts from it; the edited
	 * text comes back under the same key with the given request code.
	 */
	private void startInputActivity(String title,String input,int viewId,int requestCode,int numberFlag){
		Intent intent=new Intent(activity, EditInputActivity.class);
		intent.putExtra("title",title);
		intent.putExtra("limit",input);
		intent.putExtra("canBeNull",numberFlag);
		intent.putExtra("flag",ResourceUtils.getInstance().getTextViewText(activity, viewId));
		startActivityForResult(intent, requestCode);
	}
	/**
	 * The item handler indexes the list passed in, so the dialog must show it in that order.
	 */
	private void showMeasureDialog(final List<MeasureName> measureNames) {
		final MeasureNameDialog measureDialog=new MeasureNameDialog(this,
				R.style.popup_dialog_style);
		Window window = measureDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		window.setWindowManager(wm, null, null);
		measureDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		measureDialog.show();
		measureDialog.setTitleText("请选择计量单位");
		measureDialog.setMeasureNames(measureNames);
		measureDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each pick sets only the delivery's original unit, leaving measureId as the
				// product's measure.
				MeasureName measureName=measureNames.get(position);
				String key=measureName.getMeasureId();
				String name=measureName.getMeasureName();
				measureView.setText(name);
				delivery.setOrigMeasureName(name);
				delivery.setOrigMeasureId(Long.parseLong(key));
				// Position 0 is treated as the base unit and shows the plain product price.
				if(position==0){
					priceView.setText(delivery.getProPrice()+"");
				}else{
					// other units: price scaled by the unit's conversion to the base unit
					BigDecimal measurePrice =  new BigDecimal(measureName.getBaseMeasureConvert()).multiply(new BigDecimal(delivery.getProPrice()));
					priceView.setText(measurePrice.doubleValue()+"");
				}
				measureDialog.dismiss();
			}
		});
		
	}
}
