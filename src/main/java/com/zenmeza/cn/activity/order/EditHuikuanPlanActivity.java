/*
 * Edits an existing payment-collection plan passed in under the "bean" extra. onCreate copies the
 * plan's values into string fields and text views. Clicking a row opens a date picker, an input
 * screen, a user chooser or an issue dialog, and each result updates both the field and its view.
 * The save button checks those fields, builds a JSON body from them and posts it in the
 * background. Both AsyncTasks follow one pattern: show a loading dialog, call the API off the main
 * thread, then let SessionManager check the response before it is parsed. A successful save
 * returns the server's updated plan to the caller and closes the screen.
 */
package com.zenmeza.cn.activity.order;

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
import com.zenmeza.cn.dialog.OrderIssueDialog;
import com.zenmeza.cn.entity.OrderIssue;
import com.zenmeza.cn.entity.ProceedsPlan;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.PreferenceUtil;
import com.zenmeza.cn.util.ResourceUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditHuikuanPlanActivity extends BaseActivity {
	LinearLayout remarkLayout, clientLayout, dateLayout, issueLayout,
			leadingLayout, moneyLayout;
	TextView remarkText, clientText, dateText, issueText, leadingText,
			moneyText, orderText;
	/**
	 * Working copies of the plan's values. buildRequestJson reads proceedsDate, money, batchNo,
	 * orderId and memo from here, so text that changes only in a TextView is never saved.
	 */
	String proceedsDate, dutyUserName, money, memo, batchNo, orderId, custName,
			orderTitle;
	ProceedsPlan plan;
	/**
	 * Holds the activity so the anonymous listeners and inner tasks can reach it, since this
	 * inside them means the inner object.
	 */
	EditHuikuanPlanActivity activity = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_huikuan_plan);
		initBackButton();
		// 初始话proceedsDate
		proceedsDate = DateUtils.getToday();
		// The plan must be present, because bindData reads it with no null check. bindData also
		// replaces the today default set above with the plan's own date.
		plan = (ProceedsPlan) getIntent().getSerializableExtra("bean");
		initViews();
		setListeners();
		bindData();
	}

	private void initViews() {
		setTitleText("编辑回款计划");
		remarkLayout = (LinearLayout) findViewById(R.id.add_plan_remark_layout);
		clientLayout = (LinearLayout) findViewById(R.id.add_plan_client_layout);
		dateLayout = (LinearLayout) findViewById(R.id.add_plan_date_layout);
		issueLayout = (LinearLayout) findViewById(R.id.add_plan_issue_layout);
		leadingLayout = (LinearLayout) findViewById(R.id.add_plan_leading_layout);
		moneyLayout = (LinearLayout) findViewById(R.id.add_plan_monery_layout);
		clientLayout = (LinearLayout) findViewById(R.id.add_plan_order_layout);
		remarkText = (TextView) findViewById(R.id.add_plan_remark_tv);
		clientText = (TextView) findViewById(R.id.add_plan_client_tv);
		dateText = (TextView) findViewById(R.id.add_plan_date_tv);
		issueText = (TextView) findViewById(R.id.add_plan_issue_tv);
		leadingText = (TextView) findViewById(R.id.add_plan_leading_tv);
		moneyText = (TextView) findViewById(R.id.add_plan_monery_tv);
		orderText = (TextView) findViewById(R.id.add_plan_order_tv);
	}

	private void bindData() {
		dutyUserName = plan.getDutyUserName();
		money = plan.getMoney();
		memo = plan.getMemo();
		batchNo = plan.getBatchNo();
		orderId = plan.getOrderId();
		custName = plan.getCustName();
		orderTitle = plan.getOrderTitle();
		// Stored through formatShortDate, the same form shown in dateText, so the date picker
		// opens on the plan's current date.
		proceedsDate = DateUtils.formatShortDate(plan.getProceedsDate());
		clientText.setText(custName);
		orderText.setText(orderTitle);
		leadingText.setText(dutyUserName);
		remarkText.setText(memo);
		dateText.setText(DateUtils.formatShortDate(plan.getProceedsDate()));
		issueText.setText(plan.getBatchNoDisplay());
		leadingText.setText(dutyUserName);
		moneyText.setText(money);
		orderText.setText(orderTitle);
	}

	private void setListeners() {
		// The activity itself is the click listener, and onClick dispatches on the clicked view's
		// id.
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
		Intent intent;
		// Rows without a case here, such as the client and order rows, get only the base class
		// handling.
		switch (v.getId()) {
		case R.id.order_huikuan_save_btn:
			try {
				String json = buildRequestJson();
				// buildRequestJson returns null after showing a toast for the first missing field,
				// so nothing is sent until the date, money and issue are all set.
				if (!TextUtils.isEmpty(json)) {
					// SavePlanTask.sendRequest reads these by position as user id, plan id and
					// request body.
					new SavePlanTask().execute(userId, plan.getPlanId(), json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.add_plan_date_layout:
			DateTimePickerPopup.create(context)
					.withDate(proceedsDate, "yyyy-MM-dd")
					.open("yyyy-MM-dd",
							new DateTimePickerPopup.DateTimeListener() {
								@Override
								public void onDateTimeSelected(String y, String M,
										String d, String time) {
									Date date = new Date();
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd");
									sdf.format(date);
									int resultCode = DateUtils.compareDates(d, sdf.format(date));
									// 选择时间小于当前时间时出现提示
									if (resultCode != 1 && resultCode != 0) {
										ToastUtil.showToast(activity, "您选择时间小于当前时间");
									} else {
										dateText.setHint("");
										dateText.setText(d);
										proceedsDate = d;
									}
								}
							});
			break;
		case R.id.add_plan_issue_layout:
			// The argument is ignored, because the request reads the userId and orderId fields.
			new LoadIssuesTask().execute("");
			break;
		case R.id.add_plan_monery_layout:
			// Request codes 0, 1 and 2 used here and below are the keys onActivityResult switches
			// on. The second argument is the length limit passed to the editor as a string.
			openInputEditor("金额", "12", R.id.add_plan_monery_tv, 0);
			break;
		case R.id.add_plan_leading_layout:
			intent = new Intent(activity, OrderChooseUserActivity.class);
			intent.putExtra("titelName", "选择负责人");
			startActivityForResult(intent, 2);
			break;
		case R.id.add_plan_remark_layout:
			openInputEditor("备注", "200", R.id.add_plan_remark_tv, 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled child screen leaves every field as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// EditInputActivity returns the edited text under the same flag key that carried
				// the starting text.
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
				dutyUserName = data.getStringExtra("userName");
				// An empty name still replaces dutyUserName, and only the hint changes to mark the
				// row as required. The name is shown but not sent, because buildRequestJson uses
				// userId for dutyUser.
				if (StringUtil.isNotEmpty((Object) dutyUserName)) {
					leadingText.setHint("");
					leadingText.setText(dutyUserName);
				} else {
					leadingText.setHint("必填项");
				}
				break;
			}
		}
	}

	private class LoadIssuesTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return sendRequest(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}

		protected String sendRequest(String... params) {
			return ApiRequests.queryOrderDynamics(userId, orderId);
		}

		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}

		protected void handleResponse(String result) {
			try {
				SessionManager sessionManager = SessionManager.getInstance();
				// The list is parsed only when SessionManager accepts the response code. A parse
				// failure is printed, and the loading dialog is still closed in finally.
				if (sessionManager.handleResponseCode(activity, result)) {
					Gson gson = new Gson();
					List<OrderIssue> orderIssues = gson.fromJson(result, new TypeToken<List<OrderIssue>>() {
					}.getType());
					showIssueDialog(orderIssues);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dismissProgressDialog();
			}
		}
	}

	/**
	 * 显示期数对话框
	 */
	private void showIssueDialog(List<OrderIssue> issues) {
		final OrderIssueDialog orderIssueDialog = new OrderIssueDialog(activity, R.style.popup_dialog_style);
		Window dialogWindow = orderIssueDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
		orderIssueDialog.setCanceledOnTouchOutside(true);
		dialogWindow.setWindowAnimations(R.style.ContactAnimationPreview);
		orderIssueDialog.show();
		orderIssueDialog.setTitleText("请选择回款期数");
		orderIssueDialog.setIssues(issues);
		orderIssueDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView issueLv = ((ListView) parent);
				OrderIssue orderIssue = (OrderIssue) issueLv.getItemAtPosition(position);
				// An issue whose isused is "1" already has a plan, so it is refused and batchNo
				// stays unchanged. The dialog closes in either case.
				if ("1".equals(orderIssue.getIsused())) {
					ToastUtil.showToast(activity, "这期的回款计划已添加过");
				} else {
					// The issue key goes into the request, while the row shows the issue's display
					// text.
					batchNo = orderIssue.getKey();
					issueText.setHint("");
					issueText.setText(orderIssue.getText());
				}
				orderIssueDialog.dismiss();
			}
		});
	}

	private String buildRequestJson() throws JSONException {
		String result = null;
		// Checks run in order (date, money, issue), and only the first missing one is reported. In
		// that case result stays null.
		if (TextUtils.isEmpty(proceedsDate)) {
			ToastUtil.showToast(activity, "请选择计划时间");
		} else if (TextUtils.isEmpty(money)) {
			ToastUtil.showToast(activity, "请输入金额");
		} else if (TextUtils.isEmpty(batchNo)) {
			ToastUtil.showToast(activity, "请选择回款期次");
		} else {
			JSONObject object = new JSONObject();
			// The current user id, not the chosen leader, is sent as dutyUser.
			object.put("dutyUser", userId);
			object.put("proceedsDate", proceedsDate);
			object.put("batchNo", batchNo);
			object.put("orderId", orderId);
			// org.json removes a key whose value is null. So if memo or orderId is null, the body
			// is sent without that key.
			object.put("memo", memo);
			object.put("money", money);
			result = object.toString();
		}
		return result;
	}

	private class SavePlanTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return sendRequest(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}

		protected String sendRequest(String... params) {
			return ApiRequests.updateProceedsPlan(params[0], params[1], params[2]);
		}

		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}

		protected void handleResponse(String result) {
			try {
				SessionManager sessionManager = SessionManager.getInstance();
				if (sessionManager.handleResponseCode(activity, result)) {
					JSONObject jsonObject = new JSONObject(result);
					// getString and getBoolean throw if msg or result is missing. The exception is
					// caught below, no toast appears and the screen stays open.
					String msg = jsonObject.getString("msg");
					boolean success = jsonObject.getBoolean("result");
					ToastUtil.showToast(activity, msg);
					// The server message is shown, and the SALES_NOT_CHECK_KEY preference is reset
					// to 0, whether or not the save succeeded.
					PreferenceUtil.putPreference(activity, AppConstants.SALES_NOT_CHECK_KEY, 0);
					if (success) {
						Gson gson = new Gson();
						// On success the server's data object replaces plan and is written back
						// under the same bean extra on the launching intent, which is returned
						// with RESULT_OK.
						plan = gson.fromJson(jsonObject.getString("data"), ProceedsPlan.class);
						Intent intent = getIntent();
						intent.putExtra("bean", plan);
						setResult(RESULT_OK, intent);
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

	private void openInputEditor(String titel, String limit, int id,
			int requestCode) {
		Intent intent = new Intent(activity, EditInputActivity.class);
		intent.putExtra("title", titel);
		intent.putExtra("limit", limit);
		// The target view's current text is sent as the starting value, so editing money or
		// remarks begins from what is on screen.
		intent.putExtra("flag", ResourceUtils.getInstance().getTextViewText(activity, id));
		startActivityForResult(intent, requestCode);
	}
}
