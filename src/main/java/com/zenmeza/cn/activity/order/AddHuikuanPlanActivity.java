/*
 * Collects a repayment plan for one order (date, period, amount, responsible user and remark) and
 * submits it to the server. onCreate reads the order, client and duty user from the launching
 * intent, fills the read-only texts and starts a background request that prefills the period.
 * Clicks on the rows open a date picker, a period list fetched from the server, the text editor
 * for amount or remark, or a user chooser. Results come back through onActivityResult by request
 * code 0, 1 or 2 and are stored in the shared string fields. Saving turns those fields into JSON
 * and posts it in a background task, finishing with RESULT_OK only when the server reports
 * success.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.activity.common.EditInputActivity;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.OrderIssueDialog;
import com.zenmeza.cn.entity.OrderIssue;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.ResourceUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增加回款计划
 * 
 */
public class AddHuikuanPlanActivity extends BaseActivity {
	/**
	 * Kept as a Context for the anonymous listeners and inner tasks, where a bare this would mean
	 * the inner object.
	 */
	AddHuikuanPlanActivity activity = this;
	// 计划日期、期次、金额、负责人、备注、客户、单据
	LinearLayout dateLayout, issueLayout, moneyLayout, leadingLayout, remarkLayout, clientLayout;
	TextView dateText, issueText, moneyText, leadingText, remarkText, clientText,orderText;

	//入参
	String orderId,clientId,clientName,orderTitle,dutyUserId,userName,proceedsDate,batchNo,money,memo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_huikuan_plan);
		initBackButton();
		
		Intent intent = getIntent();
		dutyUserId=intent.getStringExtra("userId");
		userName=intent.getStringExtra("userName");
		orderId=intent.getStringExtra("orderId");
		clientId=intent.getStringExtra("clientId");
		clientName=intent.getStringExtra("clientName");
		orderTitle=intent.getStringExtra("orderTitle");
		// bindViews must run before bindListeners, fillFields and the batch-number task, because
		// all of them use the view fields, which stay null until they are found.
		bindViews();
		bindListeners();
		fillFields();
		
		//获取期次：异步请求
		new FetchBatchNoTask().execute(new String[]{UserCache.getUser(AddHuikuanPlanActivity.this).getUserId()});
	}

	private void bindViews() {
		remarkLayout = (LinearLayout) findViewById(R.id.add_plan_remark_layout);
		clientLayout = (LinearLayout) findViewById(R.id.add_plan_client_layout);

		dateLayout = (LinearLayout) findViewById(R.id.add_plan_date_layout);
		issueLayout = (LinearLayout) findViewById(R.id.add_plan_issue_layout);
		leadingLayout = (LinearLayout) findViewById(R.id.add_plan_leading_layout);
		moneyLayout = (LinearLayout) findViewById(R.id.add_plan_monery_layout);
		clientLayout = (LinearLayout) findViewById(R.id.add_plan_order_layout);
		
		remarkText=(TextView)findViewById(R.id.add_plan_remark_tv);
		clientText=(TextView)findViewById(R.id.add_plan_client_tv);
		dateText=(TextView)findViewById(R.id.add_plan_date_tv);
		issueText=(TextView)findViewById(R.id.add_plan_issue_tv);
		leadingText=(TextView)findViewById(R.id.add_plan_leading_tv);
		moneyText=(TextView)findViewById(R.id.add_plan_monery_tv);
		orderText=(TextView)findViewById(R.id.add_plan_order_tv);
	}
	private void fillFields() {
		clientText.setText(clientName);
		orderText.setText(orderTitle);
		leadingText.setText(userName);
	}
	/**
	 * The activity is the single listener, so every row and the save button end up in onClick,
	 * which dispatches by view id.
	 */
	private void bindListeners() {
		findViewById(R.id.order_huikuan_save_btn).setOnClickListener(this);
		remarkLayout.setOnClickListener(this);
		clientLayout.setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		issueLayout.setOnClickListener(this);
		leadingLayout.setOnClickListener(this);
		moneyLayout.setOnClickListener(this);
		clientLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.order_huikuan_save_btn:
			try {
				// A null result means a required field was missing and a toast was already shown,
				// so no request is made; userId becomes params[0] of the save call.
				String jsonParam = buildSubmitJson();
				if (!TextUtils.isEmpty(jsonParam)) {
					new SaveHuikuanTask().execute(new String[]{userId,jsonParam});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.add_plan_date_layout:
			// The picker opens on the date chosen last; before any choice proceedsDate is still
			// null.
			DateTimePickerPopup.create(context).withDate(proceedsDate, "yyyy-MM-dd")
				.open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {

					@Override
					public void onDateTimeSelected(String year, String month,String selectedDate,String label) {
						Date nowDate = new Date();
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						String nowDateStr = df.format(nowDate); 
						int result = DateUtils.compareDates(selectedDate, nowDateStr);
						// Only results 1 or 0 are accepted, so a date equal to today passes; any
						// other result keeps the previous date and shows a toast.
						if (result == 1 || result == 0) {
							dateText.setHint("");
							dateText.setText(selectedDate);
							proceedsDate=selectedDate;
						} else {
							ToastUtil.showToast(activity, "您选择时间小于当前时间");
						}
					}
				});
			break;
		case R.id.add_plan_issue_layout:
			// The parameter is ignored; the list is requested for the current dutyUserId and
			// orderId, so choosing another duty user changes what is listed.
			new LoadIssuesTask().execute(new String[]{""});
			break;
		case R.id.add_plan_monery_layout:
			// Request code 0 routes the edited amount to case 0 of onActivityResult; the amount is
			// limited to 12 characters and passes 0 for canBeNull, while the remark below passes
			// 1.
			openEditInput("金额", "12", R.id.add_plan_monery_tv, 0,1);
			break;
		case R.id.add_plan_leading_layout:
			// Request code 2 matches the duty-user case in onActivityResult.
			Intent it = new Intent(activity, OrderChooseUserActivity.class);
			it.putExtra("titelName", "选择负责人");
			startActivityForResult(it, 2);
			break;
		case R.id.add_plan_remark_layout:
			openEditInput("备注", "200", R.id.add_plan_remark_tv, 1,0);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed returns are ignored, so earlier values stay; the editor sends its
		// text back in the same "flag" extra that openEditInput sends out.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				money = data.getStringExtra("flag");
				moneyText.setHint("");
				moneyText.setText(money);
				break;
			case 1:
				memo = data.getStringExtra("flag");
				remarkText.setHint("");
				remarkText.setText(memo);
				break;
			case 2:
				// The chosen user replaces the one from the intent and is what the save JSON and
				// the period request use from now on.
				dutyUserId = data.getStringExtra("userId");
				userName = data.getStringExtra("userName");
				if (StringUtil.isNotEmpty(userName)) {
					leadingText.setHint("");
					leadingText.setText(userName);
				}else{
					leadingText.setHint("必填项");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The dialog is shown first and then given its title, items and click handler; choosing a row
	 * overwrites the same batchNo that FetchBatchNoTask prefilled.
	 */
	private void showIssueDialog(List<OrderIssue> issues){
		final OrderIssueDialog issueDialog = new OrderIssueDialog(activity, R.style.popup_dialog_style);
		Window dialogWindow = issueDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
		issueDialog.setCanceledOnTouchOutside(true);
		dialogWindow.setWindowAnimations(R.style.ContactAnimationPreview); // 添加动画

		issueDialog.show();
		issueDialog.setTitleText("请选择回款期数");
		issueDialog.setIssues(issues);
		issueDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrderIssue orderDynamic = (OrderIssue) ((ListView) parent).getItemAtPosition(position);
				batchNo = orderDynamic.getKey();
				issueText.setHint("");
				issueText.setText(orderDynamic.getText());
				issueDialog.dismiss();
			}
		});
	}

	/**
	 * Checks run in order date, period, amount, and only the first missing one is toasted. For
	 * example, with a date set but no period, the user sees the period message and null is
	 * returned.
	 */
	private String buildSubmitJson() throws JSONException{
		if (TextUtils.isEmpty(proceedsDate)) {
			ToastUtil.showShortToastNoGravity(activity, "计划日期不能为空");
		} else if (TextUtils.isEmpty(batchNo)) {
			ToastUtil.showShortToastNoGravity(activity, "请选择回款期次");
		} else if (TextUtils.isEmpty(money)) {
			ToastUtil.showShortToastNoGravity(activity, "金额不能为空");
		} else {
			JSONObject situation = new JSONObject();
			situation.put("dutyUser", dutyUserId);
			situation.put("proceedsDate",proceedsDate);
			situation.put("batchNo",batchNo);
			situation.put("orderId",orderId);
			// org.json drops a key whose value is null, so a plan saved without a remark carries
			// no memo key at all.
			situation.put("memo",memo);
			situation.put("money", money);
			return situation.toString();
		}
		return null;
	}
	
	/**
	 * 跳转编辑框
	 * 
	 * @param title
	 *            标题
	 * @param limit
	 *            限制字数
	 * @param tvtype
	 *            （原显示）
	 * @param request
	 *            请求码
	 * @param canBeNull
	 *            可以为空
	 */
	private void openEditInput(String title, String limit, int tvtype, int request,int canBeNull) {
		// The target TextView's current text goes out as "flag", so the editor opens with the
		// value already shown.
		Intent it = new Intent(activity, EditInputActivity.class);
		it.putExtra("title", title);
		it.putExtra("limit", limit);
		it.putExtra("canBeNull", canBeNull);
		it.putExtra("flag", ResourceUtils.getInstance().getTextViewText(activity, tvtype));
		startActivityForResult(it, request);
	}
	
	/**
	 * A raw AsyncTask whose params are cast back to String[]; params[0] is the logged-in user's id
	 * from UserCache, not the duty user.
	 */
	private class  FetchBatchNoTask extends AsyncTask{
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Object doInBackground(Object[] params) {
			return fetchBatchNo((String[])params);
		}
		@Override
		protected void onPostExecute(Object result) {
			applyBatchNo((String)result);
		}
		protected String fetchBatchNo(String... params){
			return ApiRequests.queryUserInfoG(params[0]);
		}
		protected void applyBatchNo(String resultStr){
			try{
				// When the response-code check returns false, nothing in the form changes.
				if (!SessionManager.getInstance().handleResponseCode(activity, resultStr)) return ;
				JSONObject result = new JSONObject(resultStr);
				String batchNoStr = result.getString("batchNo");
				String batchNoToDisplay = result.getString("batchNoDisplay");
				// The server key is stored even when its display text is empty; in that case the
				// row only shows the required hint.
				batchNo = batchNoStr;//KEY
				if(!"".equals(batchNoToDisplay)&&batchNoToDisplay!=null){
					issueText.setHint("");
					issueText.setText(batchNoToDisplay);
				}else{
					issueText.setHint("必填项");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * The execute argument is not read; the request uses the current dutyUserId and orderId
	 * fields.
	 */
	private class LoadIssuesTask extends AsyncTask{
		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}
		@Override
		protected Object doInBackground(Object[] params) {
			return requestIssues((String[])params);
		}
		@Override
		protected void onPostExecute(Object result) {
			handleIssues((String)result);
		}
		protected String requestIssues(String... params){
			return ApiRequests.queryOrderDynamics(dutyUserId, orderId);
		}
		protected void handleIssues(String resultStr){
			try{
				if (!SessionManager.getInstance().handleResponseCode(activity, resultStr)) return ;
				Gson gson = new Gson();
				// The body must be a top-level JSON array of issues; a parse failure is caught
				// below and no dialog appears.
				List<OrderIssue> issues = gson.fromJson(resultStr, new TypeToken<List<OrderIssue>>() {
				}.getType());
				showIssueDialog(issues);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// Runs on every path, including the early return after a failed response check, so
				// the loading dialog never stays up.
				dismissProgressDialog();
			}
		}
	}
	/**
	 * Runs with params[0] as the user id and params[1] as the JSON built by buildSubmitJson.
	 */
	private class SaveHuikuanTask extends AsyncTask{
		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}
		@Override
		protected Object doInBackground(Object[] params) {
			return requestSave((String[])params);
		}
		@Override
		protected void onPostExecute(Object result) {
			handleSaveResult((String)result);
		}
		protected String requestSave(String... params){
			return ApiRequests.saveProceedsPlan(params[0], params[1]);
		}
		protected void handleSaveResult(String resultStr){
			try{
				if (!SessionManager.getInstance().handleResponseCode(activity, resultStr)) return ;
				JSONObject situationResult = new JSONObject(resultStr);
				String msg = situationResult.getString("msg");
				System.out.println(msg+"----------------");
				boolean success = situationResult.getBoolean("result");
				ToastUtil.showShortToastNoGravity(activity, msg);
				// This preference is reset to 0 after every response that passes the code check,
				// whether or not the save succeeded.
				AppPrefs.saveLongValue(activity, AppConstants.PRODUCT_CHECK_KEY, 0);
				// On failure the screen stays open with the entered values, so the user can change
				// them and save again.
				if (success) {
					// The event and RESULT_OK happen only on success, and finish() comes last so
					// the caller receives the result.
					EventBus.getDefault().post(new StageStatistic(10,"增加回款计划"));
					setResult(RESULT_OK);
					finish();
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// Like the period task, the loading dialog is dismissed on every path, including
				// parse errors.
				dismissProgressDialog();
			}
		}
	}

}
