/*
 * Lets the user edit one existing proceeds (payment) record and send the changes to the server.
 * The record arrives as the "bean" intent extra, and its values are copied into string fields and
 * shown in text views. Taps then change those fields: some through the date picker, some through
 * child activities whose results come back in onActivityResult, and some through option dialogs
 * filled by LoadIssueOptionsTask. Saving checks the fields and builds a JSON body. SaveRecordTask
 * posts it, and on success returns the updated record to the caller as "bean" with RESULT_OK.
 */
package com.zenmeza.cn.activity.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.EditInputActivity;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.config.BillKeys;
import com.zenmeza.cn.dialog.OrderIssueDialog;
import com.zenmeza.cn.entity.OrderIssue;
import com.zenmeza.cn.entity.ProceedsRecord;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.ResourceUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑回款记录
 */
public class EditHuikuanRecordActivity extends BaseActivity {

	EditHuikuanRecordActivity activity = EditHuikuanRecordActivity.this;

	/**
	 * These views are looked up in initViews and must exist before bindListeners or bindData runs.
	 */
	LinearLayout remarkLayout,clientLayout,dateLayout,issueLayout,leadingLayout,
	        moneyLayout,classifyLayout,receiptLayout,payLayout;
	TextView remarkText,clientText,dateText,issueText,leadingText,moneyText,orderText,receiptText,payText,classifyText;

	/**
	 * These string fields, not the text views, are what buildRecordJson sends, so each edit
	 * callback must update its field as well as its label.
	 */
	String custName;
	String orderId;
	String orderTitle;
	/**
	 * Defaults to today, but bindData always replaces it with the record's reformatted date.
	 */
	String recordDate = DateUtils.getToday();
	String dutyId;
	String dutyName;
	String recordMoney;
	String memo;
	/**
	 * batchNo, billState, payMethod and recordType hold option keys that go into the JSON; their
	 * display texts only go to the labels.
	 */
	String batchNo,billState,payMethod,recordType;
	
	/**
	 * Record being edited, read from the "bean" extra; it is replaced with the server's copy after
	 * a successful save.
	 */
	ProceedsRecord record;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_huikuan_record);
		initBackButton();
		// The record must be read before bindData, which reads it with no null check, so starting
		// this screen without a "bean" extra fails there.
		record = (ProceedsRecord) getIntent().getSerializableExtra("bean");
		// Views are found first, then listeners are bound, then data is bound; both later steps
		// use the view fields set here.
		initViews();
		bindListeners();
		bindData();
	}

	private void initViews() {
		setTitleText("编辑回款记录");
		remarkLayout = (LinearLayout) findViewById(R.id.add_record_remark_layout);
		clientLayout = (LinearLayout) findViewById(R.id.add_record_client_layout);
		dateLayout = (LinearLayout) findViewById(R.id.add_record_date_layout);
		issueLayout = (LinearLayout) findViewById(R.id.add_record_issue_layout);
		leadingLayout = (LinearLayout) findViewById(R.id.add_record_leading_layout);
		moneyLayout = (LinearLayout) findViewById(R.id.add_record_monery_layout);
		clientLayout = (LinearLayout) findViewById(R.id.add_record_order_layout);
		classifyLayout = (LinearLayout) findViewById(R.id.add_record_classify_layout);
		receiptLayout = (LinearLayout) findViewById(R.id.add_record_receipt_layout);
		payLayout = (LinearLayout) findViewById(R.id.add_record_pay_layout);

		remarkText = (TextView) findViewById(R.id.add_record_remark_tv);
		clientText = (TextView) findViewById(R.id.add_record_client_tv);
		dateText = (TextView) findViewById(R.id.add_record_date_tv);
		issueText = (TextView) findViewById(R.id.add_record_issue_tv);
		leadingText = (TextView) findViewById(R.id.add_record_leading_tv);
		moneyText = (TextView) findViewById(R.id.add_record_monery_tv);
		orderText = (TextView) findViewById(R.id.add_record_order_tv);
		classifyText = (TextView) findViewById(R.id.add_record_classify_tv);
		receiptText = (TextView) findViewById(R.id.add_record_receipt_tv);
		payText = (TextView) findViewById(R.id.add_record_pay_tv);
	}
	
	/**
	 * Copies the record's raw values into the editable fields and shows its display texts, such as
	 * getBatchNoDisplay, in the labels.
	 */
	private void bindData() {
		dutyId = record.getDutyId();
		dutyName = record.getDutyName();
		recordMoney = record.getRecordMoney();
		memo = record.getMemo();
		batchNo = record.getBatchNo();
		orderId = record.getOrderId();
		custName = record.getCustName();
		orderTitle = record.getOrderTitle();
		recordDate = DateUtils.reformatDate(record.getRecordDate());
		billState = record.getBillState();
		payMethod = record.getPayMethod();
		recordType = record.getRecordType();
		
		clientText.setText(custName);
		orderText.setText(orderTitle);
		leadingText.setText(dutyName);
		remarkText.setText(record.getMemo());
		
		clientText.setText(record.getCustName());
		dateText.setText(DateUtils.reformatDate(record.getRecordDate()));
		issueText.setText(record.getBatchNoDisplay());
		leadingText.setText(record.getDutyName());
		moneyText.setText(record.getRecordMoney());
		orderText.setText(record.getOrderTitle());
		classifyText.setText(record.getRecordTypeDisplay());
		receiptText.setText(record.getBillStateDisplay());
		payText.setText(record.getPayMethodDisplay());
	}

	private void bindListeners() {
		// Every click is routed to this activity's onClick, which switches on the view id.
		findViewById(R.id.add_huikuan_record_save_btn).setOnClickListener(this);
		remarkLayout.setOnClickListener(this);
		clientLayout.setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		issueLayout.setOnClickListener(this);
		leadingLayout.setOnClickListener(this);
		moneyLayout.setOnClickListener(this);
		clientLayout.setOnClickListener(this);
		classifyLayout.setOnClickListener(this);
		receiptLayout.setOnClickListener(this);
		payLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class gets the click first, so any handling it does still happens.
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.add_huikuan_record_save_btn:// 保存回款记录
			try {
				// A null or empty result means a check failed and a toast was already shown, so no
				// request is sent.
				String json = buildRecordJson();
				if (!TextUtils.isEmpty(json)) {
					// The task's parameters are, in order, the user id, the record id and the JSON
					// body, matching the order of params[0..2] in requestSave.
					new SaveRecordTask().execute(userId, record.getRecordId(), json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.add_record_date_layout:
			// Opens the picker on the current recordDate, and both use the "yyyy-MM-dd" format.
			DateTimePickerPopup.create(context).withDate(recordDate, "yyyy-MM-dd").open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {
				@Override
				public void onDateTimeSelected(String year, String month, String date, String label) {
					Date d = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					sdf.format(d);
					// Compares the picked date with today's date in the same format; only a result
					// of 1 or 0 updates the label and recordDate, and any other result shows a
					// toast and leaves the date unchanged.
					int interation = DateUtils.compareDates(date, sdf.format(d));
					if (interation==1||interation==0) {
						dateText.setHint("");
						dateText.setText(date);
						recordDate = date;
					}else{
						ToastUtil.showToast(activity, "您选择时间小于当前时间");
					}
				}
			});
			break;
		case R.id.add_record_issue_layout:
			// Each option row starts a LoadIssueOptionsTask with its own key; the key later picks
			// the dialog title and the field that the choice updates.
			new LoadIssueOptionsTask().execute(BillKeys.PROCEEDS_BATCH_KEY_2);
			break;
		case R.id.add_record_monery_layout:
			// Request code 0 sends the editor's result to the money branch of onActivityResult;
			// "12" is passed as the editor's limit.
			openInputEditor("金额", "12", R.id.add_record_monery_tv, 0);
			break;
		case R.id.add_record_receipt_layout:
			new LoadIssueOptionsTask().execute(BillKeys.BILL_STATE_KEY);
			break;
		case R.id.add_record_pay_layout:
			new LoadIssueOptionsTask().execute(BillKeys.PAY_METHOD_KEY);
			break;
		case R.id.add_record_classify_layout:
			new LoadIssueOptionsTask().execute(BillKeys.PROCEEDS_RECORD_TYPE_KEY);
			break;
		case R.id.add_record_leading_layout:
			intent = new Intent(activity,OrderChooseUserActivity.class);
			intent.putExtra("titelName", "选择负责人");
			// Request code 2 is read back as the "userId" and "userName" extras.
			startActivityForResult(intent, 2);
			break;
		case R.id.add_record_remark_layout:// 备注
			openInputEditor("备注", "200", R.id.add_record_remark_tv, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so backing out of an editor keeps the old
		// value.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 0:// 金额
			// The text editor returns its text in the same "flag" extra that openInputEditor used
			// to pass in the current text.
			recordMoney = data.getStringExtra("flag");
			moneyText.setHint("");
			moneyText.setText(recordMoney);
			break;
		case 1:// 备注
			memo = data.getStringExtra("flag");
			remarkText.setHint("");
			remarkText.setText(memo);
			break;
		case 2:// 选择负责人
			// dutyId is stored even when the name is empty; in that case only the hint changes to
			// mark the field as required.
			dutyId = data.getStringExtra("userId");
			dutyName = data.getStringExtra("userName");
			if (StringUtil.isNotEmpty((Object) dutyName)) {
				leadingText.setHint("");
				leadingText.setText(dutyName);
			}else{
				leadingText.setHint("必填项");
			}
			break;
		default:
			break;
		}
	}
	
	/** 加载选择对话框 */
	private void showOptionDialog(List<OrderIssue> issues, final String type) {
		final OrderIssueDialog dialog = new OrderIssueDialog(activity, R.style.popup_dialog_style);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// The dialog is placed at the bottom of the screen and closes on an outside tap.
		window.setWindowManager((WindowManager) getSystemService(WINDOW_SERVICE), null, null);
		dialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview); // 添加动画
		dialog.show();
		if(BillKeys.BILL_STATE_KEY.equals(type)){
			dialog.setTitleText("请选择是否开票");
		}else if(BillKeys.PAY_METHOD_KEY.equals(type)){
			dialog.setTitleText("请选择付款方式");
		}else if(BillKeys.PROCEEDS_RECORD_TYPE_KEY.equals(type)){
			dialog.setTitleText("请选择分类");
		}else if(BillKeys.PROCEEDS_BATCH_KEY_2.equals(type)){
			dialog.setTitleText("请选择回款期次");
		}
		dialog.setIssues(issues);
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
				ListView lst = (ListView) adapterView;
				// The tapped OrderIssue supplies the key, stored for the JSON, and the text, shown
				// in the label; the dialog closes after one choice.
				OrderIssue issue = (OrderIssue) lst.getItemAtPosition(index);
				if(BillKeys.BILL_STATE_KEY.equals(type)){
					billState = issue.getKey();
					receiptText.setHint("");
					receiptText.setText(issue.getText());
				}else if(BillKeys.PAY_METHOD_KEY.equals(type)){
					payMethod = issue.getKey();
					payText.setHint("");
					payText.setText(issue.getText());
				}else if(BillKeys.PROCEEDS_RECORD_TYPE_KEY.equals(type)){
					recordType = issue.getKey();
					classifyText.setHint("");
					classifyText.setText(issue.getText());
				}else if(BillKeys.PROCEEDS_BATCH_KEY_2.equals(type)){
					batchNo = issue.getKey();
					issueText.setHint("");
					issueText.setText(issue.getText());
				}
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Checks the fields in a fixed order (date, money, period, invoice state, pay method) and
	 * stops at the first empty one with its toast. dutyId, memo and recordType are not checked.
	 */
	private String buildRecordJson() throws JSONException {
		String result = null;
		if (TextUtils.isEmpty(recordDate)) {
			ToastUtil.showShortToastNoGravity(activity, "请选择计划时间");
			return null;
		}
		if (TextUtils.isEmpty(recordMoney)) {
			ToastUtil.showShortToastNoGravity(activity, "请输入金额");
			return null;
		}
		if (TextUtils.isEmpty(batchNo)) {
			ToastUtil.showShortToastNoGravity(activity, "请选择回款期次");
			return null;
		}
		if (TextUtils.isEmpty(billState)) {
			ToastUtil.showShortToastNoGravity(activity, "请选择是否开票");
			return null;
		}
		if (TextUtils.isEmpty(payMethod)) {
			ToastUtil.showShortToastNoGravity(activity, "请选择付款方式");
			return null;
		}
		// With org.json, put with a null value removes the name, so unchecked null fields are left
		// out of the body.
		JSONObject json = new JSONObject();
		json.put("dutyId", dutyId);
		json.put("recordDate", recordDate);
		json.put("batchNo", batchNo);
		json.put("orderId", orderId);
		json.put("memo", memo);
		json.put("recordMoney", recordMoney);
		json.put("billState", billState);
		json.put("payMethod", payMethod);
		json.put("recordType", recordType);
		result = json.toString();
		return result;
	}

	/** 打开文本编辑Activity */
	private void openInputEditor(String title, String limit, int resId, int requestCode) {
		Intent intent = new Intent(activity, EditInputActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("limit", limit);
		intent.putExtra("flag", ResourceUtils.getInstance().getTextViewText(activity, resId));
		startActivityForResult(intent, requestCode);
	}
	
	/** 保存回款记录信息  */
	private class SaveRecordTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			return requestSave(params);
		}

		protected String requestSave(String... params) {
			// Runs on the background thread; params are the user id, the record id and the JSON
			// body, in the order given by onClick.
			return ApiRequests.updateProceedsRecord(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(String result) {
			handleSaveResult(result);
		}

		protected void handleSaveResult(String result) {
			try {
				// If the shared response-code check fails, the method returns early, but the
				// finally block still dismisses the progress dialog.
				if (!SessionManager.getInstance().handleResponseCode(activity, result)) return;
				JSONObject json = new JSONObject(result);
				
				String msg = json.getString("msg");
				boolean resultbool = json.getBoolean("result");
				ToastUtil.showShortToastNoGravity(activity, msg);
				// Both saved values are reset to 0 whenever the response is parsed, whether or not
				// the save succeeded.
				AppPrefs.saveLongValue(activity, AppConstants.HUIKUAN_CHECK_KEY, 0);
				AppPrefs.saveLongValue(activity, AppConstants.SALES_CHECK_KEY, 0);
				if(resultbool){
					EventBus.getDefault().post(new StageStatistic(24,"编辑回款记录，刷新订单和合同回款金额"));
					// On success the server's "data" object becomes the new record and is put back
					// into this activity's own intent, so the caller receives the updated record
					// as "bean".
					record = new Gson().fromJson(json.getString("data"), ProceedsRecord.class);
					Intent intent = getIntent();
					intent.putExtra("bean", record);
					setResult(RESULT_OK, intent);
					finish();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dismissProgressDialog();
			}
		}
	}
	
	/** 加载基础选择项  */
	private class LoadIssueOptionsTask extends AsyncTask<String, String, String> {
		
		/**
		 * Set in requestIssues and read in handleIssuesResult, so each task instance carries the
		 * key it was started with.
		 */
		String issueType;

		@Override
		protected void onPreExecute() {
			// The loading dialog shown here is dismissed in the finally block of
			// handleIssuesResult, whatever the outcome.
			showLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			return requestIssues(params);
		}

		protected String requestIssues(String... params) {
			issueType = params[0];
			return ApiRequests.queryCodeItemAlt(userId, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			handleIssuesResult(result);
		}

		protected void handleIssuesResult(String result) {
			try {
				if (!SessionManager.getInstance().handleResponseCode(activity, result)) return;
				TypeToken<List<OrderIssue>> token = new TypeToken<List<OrderIssue>>() {};
				// The whole response is parsed as a JSON array of OrderIssue; a parse failure is
				// only printed, and then no dialog opens.
				List<OrderIssue> issues = new Gson().fromJson(result, token.getType());
				showOptionDialog(issues, issueType);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dismissProgressDialog();
			}
		}
	}

}
