/*
 * Shows one ProceedsRecord passed in through the intent, reloads its detail from the server, and
 * lets the user edit, delete or confirm it. initViews reads the record and a flag from the intent,
 * then starts LoadRecordDetailTask; that task's parsed result replaces the shared record field and
 * bindRecord renders it. The edit, delete and confirm paths all work from that field. Editing
 * returns a new record through onActivityResult, deleting finishes the activity with RESULT_OK,
 * and confirming reloads the detail and hides the edit and delete icons. Each network task starts
 * only when isNetworkAvailable returns true.
 */
package com.zenmeza.cn.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.NormalDialog;
import com.zenmeza.cn.entity.ProceedsRecord;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.event.StateEvent;
import com.zenmeza.cn.event.TextPair;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DeleteDialogUtils;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 回款记录详情
 */
public class HuikuanRecordDetailActivity extends BaseBindActivity {
	/**
	 * Reference to the outer instance, used as a Context by the inner tasks.
	 */
	HuikuanRecordDetailActivity activityRef = this;
	@Bind({R.id.title_edit}) ImageView titleEdit;
	@Bind({R.id.title_del}) ImageView titleDel;
	/**
	 * Current record. It starts as the intent's "bean" extra and is replaced by a loaded or edited
	 * copy, so later deletes and confirms use the latest recordId.
	 */
	ProceedsRecord record;
	@Bind({R.id.huikan_detail_recored_hintmsg}) TextView huikanDetailRecoredHintmsg;
	@Bind({R.id.huikan_recored_kehu}) TextView huikanRecoredKehu;
	@Bind({R.id.huikan_recored_order}) TextView huikanRecoredOrder;
	@Bind({R.id.huikan_recored_date}) TextView huikanRecoredDate;
	@Bind({R.id.huikan_recored_batchNo}) TextView huikanRecoredBatchNo;
	@Bind({R.id.huikan_recored_money}) TextView huikanRecoredMoney;
	@Bind({R.id.huikuan_record_statue}) TextView huikuanRecordStatue;
	@Bind({R.id.huikan_recored_bill}) TextView huikanRecoredBill;
	@Bind({R.id.huikan_recored_pay}) TextView huikanRecoredPay;
	@Bind({R.id.huikan_recored_classify}) TextView huikanRecoredClassify;
	@Bind({R.id.huikuan_plan_creat_user}) TextView huikuanPlanCreatUser;
	@Bind({R.id.huikuan_plan_creat_time}) TextView huikuanPlanCreatTime;
	@Bind({R.id.huikan_recored_dutyUser}) TextView huikanRecoredDutyUser;
	@Bind({R.id.huikan_recored_memo}) TextView huikanRecoredMemo;
	
	@Bind({R.id.huikan_recored_confirmUser}) TextView huikanRecoredConfirmUser;
	@Bind({R.id.huikuan_plan_confirm_time}) TextView huikuanPlanConfirmTime;

	@Bind({R.id.huikuan_detail_record_content}) ScrollView huikuanDetailRecordContent;
	@Bind({R.id.btn_ok}) Button btnOk;
	@Bind({R.id.confirm_layout}) LinearLayout confirmLayout;
	/**
	 * Intent "flag" extra. Only the value "1" lets bindRecord change btnOk's visibility; any other
	 * value leaves it as the layout declares.
	 */
	private String flag;

	@Override
    public int getLayoutId() {
	    return R.layout.activity_huikan_record_detail;
    }

	@Override
	public void initViews() {
		Intent intent = getIntent();
		// Precondition: the caller supplies a ProceedsRecord under "bean", since getAuditState is
		// called on it right below.
		record = (ProceedsRecord) intent.getSerializableExtra("bean");
		flag = intent.getStringExtra("flag");

		// Audit states other than 0 and 1 leave the confirm section's visibility unchanged.
		// bindRecord repeats this choice once the detail arrives.
		if(record.getAuditState()==0){
			confirmLayout.setVisibility(View.GONE);
		}else
			if(record.getAuditState()==1){
				confirmLayout.setVisibility(View.VISIBLE);
			}

		if (isNetworkAvailable()) {
			// userId comes from the base class, and the task receives it and the record id as
			// params[0] and params[1]. Only the load result calls bindRecord, so without a network
			// the text fields are never filled.
			new LoadRecordDetailTask().execute(userId,record.getRecordId());
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Posts StageStatistic code 38 on each back press, after the default back handling has
		// run.
		EventBus.getDefault().post(new StageStatistic(38));
	}

	/**
	 * Builds and shows a cancelable two-button dialog, setting its texts after show(). Only the
	 * done button starts ConfirmRecordTask.
	 */
	private void showConfirmDialog() {
		// 初始化一个普通Dialog界面
		final NormalDialog dialog = new NormalDialog(HuikuanRecordDetailActivity.this,R.style.popup_dialog_style);

		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.setContentText("确定已回款？");
		dialog.setTitle("温馨提示!");
		dialog.setCancelText("取消");
		dialog.setDoneText("确定");

		dialog.setButtonsClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.normal_dialog_done:
					if (isNetworkAvailable()) {
						new ConfirmRecordTask().execute();
					}
					// This event is posted on each done press, whether or not the task was
					// started. ConfirmRecordTask posts the same code again on success.
					EventBus.getDefault().post(new StageStatistic(35));

					dialog.dismiss();
					break;
				case R.id.normal_dialog_cancel:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	@OnClick({R.id.title_edit, R.id.title_del,R.id.btn_ok})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			showConfirmDialog();
			break;
		case R.id.title_del:
			DeleteDialogUtils.showDeleteConfirmDialog(HuikuanRecordDetailActivity.this, new DeleteDialogUtils.DeleteConfirmListener() {

				@Override
				public void onClick() {
					if (isNetworkAvailable()) {
						// Deletion runs only after the user accepts the shared delete-confirm
						// dialog.
						new DeleteRecordTask().execute(record.getRecordId());
					}

				}
			});
			break;
		case R.id.title_edit:
			// Request code 0 here must match the check in onActivityResult.
			if (record != null) {
				Intent intent = new Intent(activityRef, EditHuikuanRecordActivity.class);
				intent.putExtra("bean", record);
				startActivityForResult(intent, 0);
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to request 0 that carries a non-null "bean" replaces the record.
		// Any other reply keeps the current display.
		if (resultCode == RESULT_OK && requestCode == 0) {
			ProceedsRecord newRecord = (ProceedsRecord) data.getSerializableExtra("bean");
			if (newRecord != null) {
				record = newRecord;
				bindRecord(record);
			}
		}
	}

	/**
	 * Renders record into the text rows, the status badge and the section visibility. Example:
	 * auditState 1 shows the confirmed text on the green badge, hides edit and delete, and fills
	 * in the confirm user and time. auditState 0 shows the orange badge and hides the confirm
	 * section.
	 */
	private void bindRecord(ProceedsRecord record) {
		setFieldText(huikanRecoredKehu, record.getCustName());
		setFieldText(huikanRecoredDate, DateUtils.reformatDate(record.getRecordDate()));
		setFieldText(huikanRecoredDutyUser, record.getDutyName());
		setFieldText(huikanRecoredBatchNo, record.getBatchNoDisplay());
		setFieldText(huikanRecoredOrder, record.getOrderTitle());
		setFieldText(huikanRecoredMoney, NumberFormatUtils.formatCurrency(StringUtil.parseDoubleSafe(record.getRecordMoney())));
		setFieldText(huikanRecoredMemo, record.getMemo());
		setFieldText(huikanRecoredBill, record.getBillStateDisplay());
		setFieldText(huikanRecoredPay, record.getPayMethodDisplay());
		setFieldText(huikanRecoredClassify, record.getRecordTypeDisplay());
		setFieldText(huikuanPlanCreatTime, record.getCreateDate());
		setFieldText(huikuanPlanCreatUser, record.getCreatorName());
		
		
		if(record.getAuditState()==0){
			huikuanRecordStatue.setText("未确认");
			huikuanRecordStatue.setBackgroundResource(R.drawable.icon_sale_state_orange);
			confirmLayout.setVisibility(View.GONE);
		}else
			if(record.getAuditState()==1){
				huikuanRecordStatue.setText("已确认");
				huikuanRecordStatue.setBackgroundResource(R.drawable.icon_sale_state_green);
				titleEdit.setVisibility(View.GONE);
				titleDel.setVisibility(View.GONE);
				confirmLayout.setVisibility(View.VISIBLE);
				// The auditor name and time skip setFieldText, so their rows stay visible even
				// when the values are empty.
				huikanRecoredConfirmUser.setText(record.getAuditorName());
				huikuanPlanConfirmTime.setText(record.getAuditTime());
			}
		// Example: with flag "1", auditState 0 and a user for whom isCaiwu is true, btnOk is
		// shown. With flag "1" and any other combination it is hidden.
		if("1".equals(flag)){
			if(record.getAuditState()==0 && currentUser.isCaiwu()){
				btnOk.setVisibility(View.VISIBLE);
			}else{
				btnOk.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Hides the whole row, meaning the TextView's parent, when the text is empty; otherwise it
	 * shows the row and sets the text. Every TextView passed here must sit directly inside a
	 * LinearLayout, or the cast throws ClassCastException.
	 */
	private void setFieldText(TextView textView, String text) {
		if (StringUtil.isEmpty((Object) text)) {
			((LinearLayout) textView.getParent()).setVisibility(View.GONE);
		} else {
			((LinearLayout) textView.getParent()).setVisibility(View.VISIBLE);
			textView.setText(text);
		}
	}

	/**
	 * 查询记录详情信息
	 */
	private class LoadRecordDetailTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			// Returns the raw response string. All parsing happens on the main thread in
			// onPostExecute.
			String obj = ApiRequests.queryRecordDetail(params[0],params[1]);
			return obj;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			try {
				// When handleResponseCode returns false, nothing on screen changes beyond the
				// dismissed loading dialog.
				if (SessionManager.getInstance().handleResponseCode(activityRef, result)) {
					// Overwrites the intent's record when a record is parsed. Gson yields null for
					// an empty body, which shows the hint instead of the content.
					ProceedsRecord loaded = new Gson().fromJson(result, ProceedsRecord.class);
					if (loaded == null) {
						huikanDetailRecoredHintmsg.setVisibility(View.VISIBLE);
						huikuanDetailRecordContent.setVisibility(View.GONE);
					} else {
						huikanDetailRecoredHintmsg.setVisibility(View.GONE);
						huikuanDetailRecordContent.setVisibility(View.VISIBLE);
						record = loaded;
						bindRecord(record);
					}
				}
			} catch (Exception e) {
				// Parse and binding failures are only logged, and the views keep whatever they
				// showed before.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 注销当前记录
	 */
	private class DeleteRecordTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			// Sends the record id through ApiRequests.queryRecord. The reply is read below for a
			// boolean "result" and a string "msg".
			String obj = ApiRequests.queryRecord(params[0]);
			return obj;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			try {
				if (SessionManager.getInstance().handleResponseCode(activityRef, result)) {
					JSONObject json = new JSONObject(result);
					// getBoolean and getString throw JSONException when a key is missing, which
					// skips the toast and everything after it.
					boolean success = json.getBoolean("result");
					String msg = json.getString("msg");
					ToastUtil.showShortToastNoGravity(activityRef, msg);

					// The value stored under SALES_CHECK_KEY is reset to 0 whenever the reply
					// parses, before success is checked.
					AppPrefs.saveLongValue(activityRef, AppConstants.SALES_CHECK_KEY, 0);

					if (success) {
						// 删除成功
						EventBus.getDefault().post(new StageStatistic(13, "删除回款记录"));
						// Subscribers to TextPair receive the deleted record's id.
						EventBus.getDefault().post(new TextPair(record.getRecordId(), "删除更新crm提醒列表页面"));
						// The launching activity receives RESULT_OK before finish closes this
						// screen.
						setResult(Activity.RESULT_OK);
						finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Unlike the other tasks, this one shows no loading dialog and ignores its params, reading
	 * userId and record from the activity instead.
	 */
	public class ConfirmRecordTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String obj = ApiRequests.confirmProceeds(userId,record.getRecordId());
			return obj;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Passes context from the base class here, where the other tasks pass activityRef.
			if (SessionManager.getInstance().handleResponseCode(context, result)) {
				try {
					JSONObject json = new JSONObject(result);
					ToastUtil.showToast(json.getString("msg"));
					if(json.getBoolean("result")){
						// On success the detail is reloaded, so bindRecord renders the confirmed
						// state from the server. The icons are also hidden right away, before that
						// reload completes.
						new LoadRecordDetailTask().execute(userId,record.getRecordId());
						EventBus.getDefault().post(new StageStatistic(35));
						
						// The StateEvent carries the record id together with state 1 and its
						// confirmed label, for subscribers.
						EventBus.getDefault().post(new StateEvent(record.getRecordId(),"回款记录确认",1,"已确认"));
						titleEdit.setVisibility(View.GONE);
						titleDel.setVisibility(View.GONE);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}
}
