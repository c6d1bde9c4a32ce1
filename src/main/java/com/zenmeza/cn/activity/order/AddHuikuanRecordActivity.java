/*
 * Screen for entering one proceeds record against an order. The order, client and responsible user
 * arrive as intent extras, and LoadRecordTask loads default codes for batch, bill state, payment
 * method and record type from the server on creation. Each row click does one of three things:
 * opens an input or user-choice activity whose answer returns through onActivityResult, opens the
 * date picker, or runs LoadIssuesTask to fetch a code list that showIssuePicker shows as a bottom
 * dialog. Chosen codes live in activity fields, while their labels are shown in the matching
 * TextViews. Saving validates those fields in buildRecordJson, then SaveRecordTask posts the JSON
 * and closes the screen with RESULT_OK when the server reports success.
 */
package com.zenmeza.cn.activity.order;

import de.greenrobot.event.EventBus;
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
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.ResourceUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.upload.UserCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddHuikuanRecordActivity extends BaseActivity{
	
	LinearLayout remarkLayout;
	LinearLayout orderLayout;
	LinearLayout dateLayout;
	LinearLayout issueLayout;
	LinearLayout leadingLayout;
	LinearLayout moneyLayout;
	LinearLayout classifyLayout;
	LinearLayout receiptLayout;
	LinearLayout payLayout;
	TextView remarkTextView;
	TextView clientTextView;
	TextView dateTextView;
	TextView issueTextView;
	TextView leadingTextView;
	TextView moneyTextView;
	TextView orderTextView;
	TextView classifyTextView;
	TextView receiptTextView;
	TextView payTextView;
	
	/**
	 * Values sent on save. Each picker or LoadRecordTask stores the code here, while only the
	 * label goes to the TextView. dutyUserId starts from the userId extra and is replaced when a
	 * user is chosen under request code 2.
	 */
	String dutyUserId;
	String userName;
	String orderId;
	String orderTitle;
	String clientId;
	String clientName;
	/**
	 * Starts as today's date from DateUtils.getToday, and only the date picker replaces it.
	 */
	String date = DateUtils.getToday();
	String recordMoney;
	String memo;
	String batchNo;
	String billState;
	String payMethod;
	String recordType;
	
	/**
	 * Alias of the activity, used as the Context inside inner classes and listeners, where plain
	 * this would be the inner object.
	 */
	AddHuikuanRecordActivity activity = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_huikuan_record);
		initBackButton();
		
		Intent intent = getIntent();
		dutyUserId = intent.getStringExtra("userId");
		userName = intent.getStringExtra("userName");
		orderId = intent.getStringExtra("orderId");
		clientId = intent.getStringExtra("clientId");
		clientName = intent.getStringExtra("clientName");
		orderTitle = intent.getStringExtra("orderTitle");
		// Views must be bound before listeners and text are set, since both use the fields
		// bindViews fills. The record defaults load last and may change hints and labels once the
		// request returns.
		bindViews();
		bindListeners();
		fillViews();
		// The id here comes from UserCache, while saving and code-list loading use the inherited
		// userId field.
		new LoadRecordTask().execute(UserCache.getUser(this).getUserId());
		
	}
	
	private void bindViews() {
		remarkLayout = (LinearLayout) findViewById(R.id.add_record_remark_layout);
		orderLayout = (LinearLayout) findViewById(R.id.add_record_client_layout);
		dateLayout = (LinearLayout) findViewById(R.id.add_record_date_layout);
		issueLayout = (LinearLayout) findViewById(R.id.add_record_issue_layout);
		leadingLayout = (LinearLayout) findViewById(R.id.add_record_leading_layout);
		moneyLayout = (LinearLayout) findViewById(R.id.add_record_monery_layout);
		orderLayout = (LinearLayout) findViewById(R.id.add_record_order_layout);
		classifyLayout = (LinearLayout) findViewById(R.id.add_record_classify_layout);
		receiptLayout = (LinearLayout) findViewById(R.id.add_record_receipt_layout);
		payLayout = (LinearLayout) findViewById(R.id.add_record_pay_layout);
		
		remarkTextView = (TextView) findViewById(R.id.add_record_remark_tv);
		clientTextView = (TextView) findViewById(R.id.add_record_client_tv);
		dateTextView = (TextView) findViewById(R.id.add_record_date_tv);
		// The default date is shown at once, before the picker is ever used.
		dateTextView.setText(date);
		issueTextView = (TextView) findViewById(R.id.add_record_issue_tv);
		leadingTextView = (TextView) findViewById(R.id.add_record_leading_tv);
		moneyTextView = (TextView) findViewById(R.id.add_record_monery_tv);
		orderTextView = (TextView) findViewById(R.id.add_record_order_tv);
		classifyTextView = (TextView) findViewById(R.id.add_record_classify_tv);
		receiptTextView = (TextView) findViewById(R.id.add_record_receipt_tv);
		payTextView = (TextView) findViewById(R.id.add_record_pay_tv);
	}
	
	private void fillViews() {
		// A missing extra gives a null string, which leaves the view showing no text.
		clientTextView.setText(clientName);
		orderTextView.setText(orderTitle);
		leadingTextView.setText(userName);
		
	}

	private void bindListeners() {
		// The activity handles every click itself and dispatches by view id in onClick.
		findViewById(R.id.add_huikuan_record_save_btn).setOnClickListener(this);
		remarkLayout.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		issueLayout.setOnClickListener(this);
		leadingLayout.setOnClickListener(this);
		moneyLayout.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		classifyLayout.setOnClickListener(this);
		receiptLayout.setOnClickListener(this);
		payLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.add_huikuan_record_save_btn:
			try {
				// A null result means a required field was missing and a toast has already been
				// shown, so no request is sent.
				String json = buildRecordJson();
				if (!TextUtils.isEmpty(json)) {
					// Passes the inherited userId and the JSON as params[0] and params[1] of
					// requestSave.
					new SaveRecordTask().execute(userId, json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.add_record_remark_layout:
			// Request code 1 brings the remark back into memo; 0 is sent as the canBeNull extra.
			startEditInput("备注", "200", R.id.add_record_remark_tv, 1, 0);
			break;
		case R.id.add_record_leading_layout:
			Intent intent = new Intent(activity, OrderChooseUserActivity.class);
			intent.putExtra("titelName", "选择负责人");
			// Request code 2 is read in onActivityResult for the userId and userName extras.
			startActivityForResult(intent, 2);
			break;
		case R.id.add_record_issue_layout:
			// Each code-list row starts its own LoadIssuesTask with a BillKeys key. The same key
			// later picks the dialog title and which field the chosen item fills.
			new LoadIssuesTask().execute(BillKeys.PROCEEDS_BATCH_KEY_2);
			break;
		case R.id.add_record_date_layout:
		// The picker opens on the currently stored date in yyyy-MM-dd form.
		DateTimePickerPopup.create(context).withDate(date,"yyyy-MM-dd").open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {
				@Override
				public void onDateTimeSelected(String year,
						String month, String date, String label) {
					Date nowDate = new Date();
					SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
					simple.format(nowDate);
					String nowDateStr = simple.format(nowDate);
					//选中日期不能早于今天
					int compareValue = DateUtils.compareDates(date, nowDateStr);
					if (compareValue == 1 || compareValue == 0) {
						dateTextView.setHint("");
						dateTextView.setText(date);
						// The listener's date parameter shadows the field, so the outer instance
						// must be named to store the choice.
						AddHuikuanRecordActivity.this.date = date;
					}else {
						ToastUtil.showToast(activity, "您选择时间小于当前时间");
					}
				}
			});
			
			break;
		case R.id.add_record_monery_layout:
			// Request code 0 returns the amount into recordMoney; the limit is passed as the
			// string 12 and canBeNull as 1.
			startEditInput("金额", "12", R.id.add_record_monery_tv, 0, 1);
			break;
			case R.id.add_record_classify_layout:
				new LoadIssuesTask().execute(BillKeys.PROCEEDS_RECORD_TYPE_KEY);
				break;
			case R.id.add_record_receipt_layout:
				//是否开票
				new LoadIssuesTask().execute(BillKeys.BILL_STATE_KEY);
				break;
			case R.id.add_record_pay_layout:
				//付款方式
				new LoadIssuesTask().execute(BillKeys.PAY_METHOD_KEY);
				break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled input, leave fields and views
		// untouched.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				// Edit screens return their text under the flag extra, the same key startEditInput
				// uses to prefill it.
				recordMoney = data.getStringExtra("flag");
				moneyTextView.setHint("");
				moneyTextView.setText(recordMoney);
				break;
			case 1:
				memo = data.getStringExtra("flag");
				remarkTextView.setHint("");
				remarkTextView.setText(memo);
				break;
			case 2:
				dutyUserId = data.getStringExtra("userId");
				userName = data.getStringExtra("userName");
				// An empty user name restores the required hint, yet dutyUserId still takes
				// whatever id was returned.
				if (StringUtil.isNotEmpty((Object) userName)) {
					leadingTextView.setHint("");
					leadingTextView.setText(userName);
				}else {
					leadingTextView.setHint("必填项");
				}
				break;
			default:
				break;
			}
		}
		
	}

	/**
	 * Fetches the default codes and display labels for the four code-list rows.
	 */
	private class LoadRecordTask extends AsyncTask<String, Object, String> {

		@Override
		protected void onPreExecute() {
		}

		protected String doInBackground(String... params) {
			return requestDetail(params);
		}

		protected void onPostExecute(String result) {
			applyDetail(result);
		}

		protected String requestDetail(String... params) {
			String ret = ApiRequests.queryUserInfoF(params[0]);
			return ret;
		}

		protected void applyDetail(String result) {
			try {
				// handleResponseCode decides whether the body is parsed; a false result skips all
				// field and view updates.
				if (SessionManager.getInstance().handleResponseCode(AddHuikuanRecordActivity.this, result)) {
					JSONObject obj = new JSONObject(result);
					// getString throws if any key is absent. A single missing field therefore
					// aborts before any of the four codes is assigned, so they stay null and
					// validation blocks the save.
					String batchNo = obj.getString("batchNo");
					String batchNoDisplay = obj.getString("batchNoDisplay");
					String billState = obj.getString("billState");
					String billStateDisplay = obj.getString("billStateDisplay");
					String payMethod = obj.getString("payMethod");
					String payMethodDisplay = obj.getString("payMethodDisplay");
					String recordType = obj.getString("recordType");
					String recordTypeDisplay = obj.getString("recordTypeDisplay");
					// Codes go to the fields read by buildRecordJson; the display labels only
					// reach the TextViews below.
					AddHuikuanRecordActivity.this.batchNo = batchNo;
					AddHuikuanRecordActivity.this.billState = billState;
					AddHuikuanRecordActivity.this.payMethod = payMethod;
					AddHuikuanRecordActivity.this.recordType = recordType;
					//必填
					if ("".equals(billStateDisplay) || billStateDisplay == null) {
						receiptTextView.setHint("必填项");
					}else {
						receiptTextView.setHint("");
						receiptTextView.setText(billStateDisplay);
					}
					//必填
					if ("".equals(payMethodDisplay) || payMethodDisplay == null) {
						payTextView.setHint("必填项");
					}else {
						payTextView.setHint("");
						payTextView.setText(payMethodDisplay);
					}
					//选填
					if ("".equals(recordTypeDisplay) || recordTypeDisplay == null) {
						// Record type is the one code-list value that buildRecordJson does not
						// require.
						classifyTextView.setHint("选填项");
					}else {
						classifyTextView.setHint("");
						classifyTextView.setText(recordTypeDisplay);
					}
					//必填
					if ("".equals(batchNoDisplay) || batchNoDisplay == null) {
						issueTextView.setHint("必填项");
					}else {
						issueTextView.setHint("");
						issueTextView.setText(batchNoDisplay);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts the record JSON. On a true result flag it signals success and closes the screen.
	 */
	private class SaveRecordTask extends AsyncTask<String, Object, String> {
		
		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}
		
		protected String doInBackground(String... params) {
			return requestSave(params);
		}
		
		protected void onPostExecute(String result) {
			applySave(result);
		}
		
		protected String requestSave(String... params) {
			String ret = ApiRequests.saveProceedsRecord(params[0], params[1]);
			return ret;
		}
		
		protected void applySave(String result) {
			try {
				if (SessionManager.getInstance().handleResponseCode(AddHuikuanRecordActivity.this.activity, result)) {
					JSONObject obj = new JSONObject(result);
					String msg = obj.getString("msg");
					boolean flag = obj.getBoolean("result");
					// The server message is shown whether or not the save succeeded.
					ToastUtil.showShortToastNoGravity(activity, msg);
					// The SALES_CHECK_KEY preference is reset to 0 after every accepted response,
					// before the result flag is checked.
					AppPrefs.saveLongValue(activity, AppConstants.SALES_CHECK_KEY, 0);
					if (flag) {
						//添加数据成功
						EventBus.getDefault().post(new StageStatistic(12,"删除回款记录"));
						// RESULT_OK tells the launching screen that a record was saved.
						setResult(Activity.RESULT_OK);
						finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The loading dialog is closed even when parsing throws or handleResponseCode
				// returns false.
				dismissProgressDialog();
			}
		}
		
	}
	
	private class LoadIssuesTask extends AsyncTask<String, Object, String> {
		/**
		 * Set in doInBackground and read in onPostExecute. AsyncTask makes such writes visible to
		 * onPostExecute, and a new task per click keeps each key paired with its own response.
		 */
		private String issueType;
		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}
		
		protected String doInBackground(String... params) {
			return requestIssues(params);
		}
		
		protected void onPostExecute(String result) {
			showIssues(result);
		}
		
		protected String requestIssues(String... params) {
			issueType = params[0];
			// The key selects which code list the server returns for this user.
			String ret = ApiRequests.queryCodeItemAlt(userId, params[0]);
			return ret;
		}
		
		protected void showIssues(String result) {
			try {
				if (SessionManager.getInstance().handleResponseCode(activity, result)) {
					// The body is parsed as a JSON array of OrderIssue. A parse error is caught
					// below, so no dialog opens, but the loading dialog still closes.
					List<OrderIssue> issueList = new Gson().fromJson(result, new TypeToken<List<OrderIssue>>() {}.getType());
					showIssuePicker(issueList,issueType);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dismissProgressDialog();
			}
		}
	}
	
	/**
	 * Shows the list in a bottom dialog that closes on an outside touch. type should be one of the
	 * four BillKeys used in onClick; any other key leaves the title unset, and a pick then only
	 * closes the dialog.
	 */
	private void showIssuePicker(List<OrderIssue> issues , final String type) {
		final OrderIssueDialog popupDaily = new OrderIssueDialog(AddHuikuanRecordActivity.this,R.style.popup_dialog_style);
		Window dialogWindow = popupDaily.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		dialogWindow.setWindowManager(m, null, null);
		popupDaily.setCanceledOnTouchOutside(true);
		dialogWindow.setWindowAnimations(R.style.ContactAnimationPreview);
		popupDaily.show();
		
		if(BillKeys.BILL_STATE_KEY.equals(type)){
			popupDaily.setTitleText("请选择是否开票");
		}else if(BillKeys.PAY_METHOD_KEY.equals(type)){
			popupDaily.setTitleText("请选择付款方式");
		}else if(BillKeys.PROCEEDS_RECORD_TYPE_KEY.equals(type)){
			popupDaily.setTitleText("请选择分类");
		}else if(BillKeys.PROCEEDS_BATCH_KEY_2.equals(type)){
			popupDaily.setTitleText("请选择回款期次");
		}
		popupDaily.setIssues(issues);
		popupDaily.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ListView listView = (ListView) parent;
				// The item's key becomes the code sent on save, and its text becomes the shown
				// label.
				OrderIssue issue = (OrderIssue) listView.getItemAtPosition(position);
				if(BillKeys.BILL_STATE_KEY.equals(type)){
					AddHuikuanRecordActivity.this.billState = issue.getKey();
					receiptTextView.setHint("");
					receiptTextView.setText(issue.getText());
				}else if(BillKeys.PAY_METHOD_KEY.equals(type)){
					AddHuikuanRecordActivity.this.payMethod = issue.getKey();
					payTextView.setHint("");
					payTextView.setText(issue.getText());
				}else if(BillKeys.PROCEEDS_RECORD_TYPE_KEY.equals(type)){
					AddHuikuanRecordActivity.this.recordType = issue.getKey();
					classifyTextView.setHint("");
					classifyTextView.setText(issue.getText());
				}else if(BillKeys.PROCEEDS_BATCH_KEY_2.equals(type)){
					AddHuikuanRecordActivity.this.batchNo = issue.getKey();
					issueTextView.setHint("");
					issueTextView.setText(issue.getText());
				}
				popupDaily.dismiss();
			}
		});
	}
	
	/**
	 * Checks required fields in a fixed order and reports only the first missing one. For example,
	 * with an amount entered but no batch chosen, the batch toast shows and null is returned.
	 * memo, recordType and dutyUserId are not checked.
	 */
	private String buildRecordJson() throws JSONException{
		String json = null;
		if(TextUtils.isEmpty(date)){
			ToastUtil.showShortToastNoGravity(activity, "请选择计划时间");
		}else if (TextUtils.isEmpty(recordMoney)) {
			ToastUtil.showShortToastNoGravity(activity, "请输入金额");
		}else if(TextUtils.isEmpty(batchNo)){
			ToastUtil.showShortToastNoGravity(activity, "请选择回款期次");
		}else if(TextUtils.isEmpty(billState)){
			ToastUtil.showShortToastNoGravity(activity, "请选择是否开票");
		}else if(TextUtils.isEmpty(payMethod)){
			ToastUtil.showShortToastNoGravity(activity, "请选择付款方式");
		}else{
			JSONObject obj = new JSONObject();
			// JSONObject.put with a null value drops the name, so an unset memo or recordType is
			// left out of the JSON rather than sent as null.
			obj.put("dutyId", dutyUserId);
			obj.put("recordDate", date);
			obj.put("batchNo", batchNo);
			obj.put("orderId", orderId);
			obj.put("compId", clientId);
			obj.put("memo", memo);
			obj.put("recordMoney", recordMoney);
			obj.put("billState", billState);
			obj.put("payMethod", payMethod);
			obj.put("recordType", recordType);
			json = obj.toString();
		}
		return json;
	}

	/**
	 * Opens EditInputActivity prefilled with the TextView's current text. requestCode routes the
	 * answer in onActivityResult, and bool is sent as the canBeNull extra.
	 */
	private void startEditInput(String title, String limit, int textViewId, int requestCode, int bool) {
		Intent intent = new Intent(activity, EditInputActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("limit", limit);
		intent.putExtra("canBeNull", bool);
		String text = ResourceUtils.getInstance().getTextViewText(activity, textViewId);
		intent.putExtra("flag", text);
		startActivityForResult(intent, requestCode);
	}
}
