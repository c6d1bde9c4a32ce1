/*
 * Lets the user edit one delivery record of an order and send it to the server. The record arrives
 * as a serialized "bean" extra and is shown in the form. Each row opens a text input, the product
 * picker, a unit dialog or a date picker, and every result is written back into that same record
 * object. On save the record is checked and turned into JSON, then SubmitPayRecordTask sends it in
 * the background. When the server reports success, the screen returns the edited record to its
 * caller, closes, and posts the record on EventBus.
 */
package com.zenmeza.cn.activity.order;

import de.greenrobot.event.EventBus;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.EditInputActivity;
import com.zenmeza.cn.activity.product.SelectProductActivity;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.MeasureNameDialog;
import com.zenmeza.cn.entity.MeasureName;
import com.zenmeza.cn.entity.OrderDelivery;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.ResourceUtils;
import com.zenmeza.cn.util.StringUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPayRecordActivity extends BaseActivity {
	/**
	 * Single working copy of the record: every picker and input result mutates it, and the same
	 * instance is returned and posted after a successful save.
	 */
	private OrderDelivery delivery;
	private TextView goodNameText,payNumText,measureText,priceText,dateText,memoText,receiveText;
	/**
	 * Seeds the date picker; it stays null until a date is picked on this screen, even when the
	 * record already has a date.
	 */
	String selectedDate;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_pay_record);
		initBackButton();
		// fillFields and every handler dereference this record, so the caller must supply the
		// "bean" extra.
		delivery=(OrderDelivery)getIntent().getSerializableExtra("bean");
		initViews();
		fillFields(delivery);
	}

	void initViews() {
		setTitleText("编辑交付记录");
		// Every tappable row and the save button route through onClick below.
		findViewById(R.id.pay_record_good_name_layout).setOnClickListener(this);
		findViewById(R.id.pay_record_pay_num_layout).setOnClickListener(this);
		findViewById(R.id.pay_record_pay_measure_layout).setOnClickListener(this);
		findViewById(R.id.pay_record_pay_price_layout).setOnClickListener(this);
		findViewById(R.id.pay_record_date_layout).setOnClickListener(this);
		findViewById(R.id.add_plan_receive_layout).setOnClickListener(this);
		findViewById(R.id.pay_record_pay_memo_layout).setOnClickListener(this);
		findViewById(R.id.order_huikuan_save_btn).setOnClickListener(this);
		goodNameText=((TextView)findViewById(R.id.pay_record_good_name));
		payNumText=((TextView)findViewById(R.id.pay_record_pay_num));
		measureText=((TextView)findViewById(R.id.pay_record_pay_measure));
		priceText=((TextView)findViewById(R.id.pay_record_pay_price));
		dateText=((TextView)findViewById(R.id.pay_record_date));
		memoText=((TextView)findViewById(R.id.pay_record_pay_memo));
		receiveText=((TextView)findViewById(R.id.add_record_receive));
	}

	private void fillFields(OrderDelivery delivery) {
		setViewText(goodNameText, delivery.getProName());
		setViewText(payNumText, delivery.getOrigMeasureNum()+"");
		setViewText(measureText, delivery.getOrigMeasureName());
		setViewText(priceText, delivery.getPrice()+"");
		setViewText(dateText, delivery.getDeliveryDate());
		setViewText(receiveText, delivery.getReceiver());
		setViewText(memoText, delivery.getMemo());
	}
	
	private void setViewText(TextView view,String text){
		view.setText(text);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.order_huikuan_save_btn:
			try {
				// buildSubmitJson shows a toast and returns null when a required field is empty,
				// so the task only starts for complete records; its first parameter is the
				// delivery id and its second is the JSON body.
				String jsonBody=buildSubmitJson(delivery);
				if(!TextUtils.isEmpty(jsonBody)){
					new SubmitPayRecordTask().execute(delivery.getDeliveryId()+"",jsonBody);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.pay_record_good_name_layout:
			Intent intent=new Intent(this,SelectProductActivity.class);
			startActivityForResult(intent, 22);
			break;
		case R.id.pay_record_pay_measure_layout:
			String proName=goodNameText.getText().toString().trim();
			if(proName!=null&&!"".equals(proName)){
				// The unit list comes from the record: the one it was loaded with, or the list
				// copied from the product chosen through request code 22.
				showMeasureDialog(delivery.getProductMeasures());
			}else{
				ToastUtil.showToast(this, "请选择产品");
			}
			break;
		case R.id.pay_record_pay_price_layout:
			// Arguments are the input title, the maximum length as a string, the view whose
			// current text prefills the input, the request code handled in onActivityResult, and 0
			// for canBeNull.
			startInputActivity("价格", "12", R.id.pay_record_pay_price,21, 0);
			break;
		case R.id.pay_record_date_layout:				//日期
			DateTimePickerPopup.create(context)
			.withDate(selectedDate, "yyyy-MM-dd")
			.open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {
						@Override
					public void onDateTimeSelected(String year, String month,String date, String time) {
						Date now = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String currentDate = sdf.format(now);
						int result = DateUtils.compareDates(date, currentDate);
						// Only results 0 or 1 from DateUtils.compareDates are accepted; any other
						// result shows a toast and leaves the date, the text and the record
						// unchanged.
						if (result == 1 || result == 0) {
							dateText.setHint("");
							selectedDate = date;
							dateText.setText(date);
							delivery.setDeliveryDate(date);
						} else {
							ToastUtil.showToast(context,
									"您选择时间小于当前时间");
						}
					}

				});
			break;
		case R.id.pay_record_pay_num_layout:
			startInputActivity("交付数量", "12", R.id.pay_record_pay_num, 23, 0);
			break;
		case R.id.add_plan_receive_layout:
			startInputActivity("对方接收人", "32", R.id.add_record_receive, 24, 0);
			break;
		case R.id.pay_record_pay_memo_layout:
			startInputActivity("备注", "200", R.id.pay_record_pay_memo, 20, 0);
			break;
		default:
			break;
		
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, such as a cancelled input, is ignored, so the form and the record
		// keep their previous values.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 20:		//备注
				String memo=data.getStringExtra("flag");
				delivery.setMemo(memo);
				memoText.setHint("");
				memoText.setText(memo);
				break;
			case 21:		//金额
				String price=data.getStringExtra("flag");
				// The input screen returns text, so the price is stored as that string and then
				// read back for display.
				delivery.setPrice(price);
				priceText.setText(delivery.getPrice()+"");
				break;
			case 22:
				Product p=(Product)data.getSerializableExtra("product");
				if(p!=null){		//若是选了null，取消选择
					// Choosing a product resets the unit to the product's base unit and both
					// prices to the product price.
					goodNameText.setText(p.getProName());
					priceText.setText(p.getPrice()+"");
					measureText.setText(p.getMeasureName());
					String measureId=p.getMeasureId();
					String measureName=p.getMeasureName();
					delivery.setProName(p.getProName());
					delivery.setPrice(p.getPrice());
					delivery.setProPrice(p.getPrice());
					delivery.setProductMeasures(p.getMeasureNames());
					delivery.setOrigMeasureName(measureName);
					// parseLong needs numeric ids; a non-numeric measure or product id throws
					// here.
					delivery.setMeasureId(Long.parseLong((measureId)));
					// A zero original unit id makes buildSubmitJson send measureId instead, until
					// a unit is picked in the measure dialog.
					delivery.setOrigMeasureId(0L);
					delivery.setProId(Long.parseLong(p.getProId()));
				}
				break;
			case 23:	//交付数量
				String payNum=data.getStringExtra("flag");
				payNumText.setText(payNum);
				delivery.setOrigMeasureNum(payNum);
				break;
			case 24:	//对方接收人
				String receive=data.getStringExtra("flag");
				receiveText.setText(receive);
				delivery.setReceiver(receive);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Runs in this order: loading dialog, then the update request (delivery id, JSON) on a
	 * background thread, then result handling on the UI thread.
	 */
	private class SubmitPayRecordTask extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			return requestSubmit(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			handleSubmitResult(result);
		};
		
		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}
		protected void handleSubmitResult(String result){
			try{
				// handleResponseCode decides whether the body is usable; only then is it parsed as
				// an object holding "msg" and "result".
				boolean isValid=SessionManager.getInstance().handleResponseCode(context, result);
				if(isValid){
					JSONObject obj=new JSONObject(result);
					String message=obj.getString("msg");
					System.out.println(message + "----------------");
					boolean success=obj.getBoolean("result");
					// The server message is shown whether or not "result" is true; only a true
					// result closes the screen.
					ToastUtil.showShortToastNoGravity(context, message);
					if(success){
						Intent intent=new Intent();
						intent.putExtra("bean", delivery);
						setResult(RESULT_OK, intent);
						finish();
						// Subscribers receive the same edited record instance that was placed in
						// the result intent.
						EventBus.getDefault().post(delivery);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// Runs even when parsing throws, so the loading dialog is always dismissed.
				dismissProgressDialog();
			}
		}

		protected String requestSubmit(String... params) {
			return ApiRequests.updateDeliveryRecord(params[0], params[1]);
		}
		
	}
	
	//是着传递参数，判断参数的合法性
	private String buildSubmitJson(OrderDelivery delivery) throws JSONException {
		// Fields are checked in order: product name, unit, delivery date, quantity; only the first
		// empty one is reported, and null is returned.
		String json=null;
		if(TextUtils.isEmpty(delivery.getProName())){
			ToastUtil.showShortToastNoGravity(context,"产品名称不能为空" );
		}else if(TextUtils.isEmpty(delivery.getOrigMeasureName())){
			ToastUtil.showShortToastNoGravity(context, "计量单位不能为空");
		}else if(TextUtils.isEmpty(delivery.getDeliveryDate())){
			ToastUtil.showShortToastNoGravity(context, "交付日期不能为空");
		}else if(TextUtils.isEmpty(delivery.getOrigMeasureNum())){
			ToastUtil.showShortToastNoGravity(context, "交付数量不能为空");
		}else{
			JSONObject obj=new JSONObject();
			obj.put("orderId", StringUtil.nullToEmpty(delivery.getOrderId()+""));
			obj.put("proId", StringUtil.nullToEmpty(delivery.getProId()+""));
			obj.put("deliveryDate", StringUtil.nullToEmpty(delivery.getDeliveryDate()));
			obj.put("measureId", StringUtil.nullToEmpty(delivery.getMeasureId()+""));
			obj.put("memo", StringUtil.nullToEmpty(delivery.getMemo()));
			obj.put("origMeasureName", StringUtil.nullToEmpty(delivery.getOrigMeasureName()));
			obj.put("origMeasureNum", StringUtil.nullToEmpty(delivery.getOrigMeasureNum()+""));
			// Price is read from the text view, not the record, because the unit dialog updates
			// only the displayed price.
			obj.put("price", StringUtil.nullToEmpty(priceText.getText().toString().trim()));
			obj.put("proName", StringUtil.nullToEmpty(delivery.getProName()));
			// For example, after a new product is chosen the original unit id is 0, so a measureId
			// of 5 is sent as origMeasureId 5; once a unit with id 7 is picked, 7 is sent.
			obj.put("origMeasureId",delivery.getOrigMeasureId() ==0?delivery.getMeasureId() : delivery.getOrigMeasureId());
			obj.put("receiver", delivery.getReceiver());
			json=obj.toString();
		}
		return json;
	}
	// 设置panel数据
		private void startInputActivity(String title, String limit, int id,
				int requestCode, int canBeNull) {
			Intent i = new Intent(context, EditInputActivity.class);
			i.putExtra("title", title);
			i.putExtra("limit", limit);
			i.putExtra("canBeNull", canBeNull);
			// The view's current text is passed as "flag" so the input opens prefilled, and the
			// edited text comes back under the same key.
			String text=ResourceUtils.getInstance().getTextViewText(this, id);
			i.putExtra("flag", text);
			startActivityForResult(i, requestCode);
		}

	//展示产品计量单位选择框
	private void showMeasureDialog(final List<MeasureName> measureNames){
		// Bottom-anchored dialog that closes on an outside touch; the list and the click listener
		// are set after show().
		final MeasureNameDialog dialog =new MeasureNameDialog(this, R.style.popup_dialog_style);
		Window win = dialog.getWindow(); 
		win.setGravity(Gravity.BOTTOM);
		win.setWindowManager((WindowManager)getSystemService(WINDOW_SERVICE), null, null);
		dialog.setCanceledOnTouchOutside(true);
		win.setWindowAnimations(R.style.ContactAnimationPreview);
		dialog.show();
		dialog.setTitleText("请选择计量单位");
		dialog.setMeasureNames(measureNames);
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				MeasureName name=measureNames.get(pos);
				String measureId=name.getMeasureId();
				String measureName=name.getMeasureName();
				measureText.setText(measureName);
				delivery.setOrigMeasureName(measureName);
				delivery.setOrigMeasureId(Long.parseLong((measureId)));
				// Position 0 uses the product price as it is; any other unit multiplies it by that
				// unit's conversion factor, so a factor of 12 and a product price of 3.5 show
				// 42.0.
				if(pos==0){
					priceText.setText(delivery.getProPrice()+"");
				}else{
					BigDecimal bigPrice=new BigDecimal(name.getBaseMeasureConvert()).multiply(new BigDecimal(delivery.getProPrice()));
					double price=bigPrice.doubleValue();
					priceText.setText(price+"");
				}
				dialog.dismiss();//关闭dialog
			}
		});
	}
}
