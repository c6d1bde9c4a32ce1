/*
 * A hub screen with three proceeds reminder rows, each showing an unread badge and the latest
 * title, and each opening its own list screen when tapped. Every onResume starts
 * LoadRemindCountTask. The task shows a loading dialog, queries the counts and latest titles for
 * userId, and writes them into the ButterKnife-bound views. Only finance users, per
 * currentUser.isCaiwu(), see the remind row.
 */
package com.zenmeza.cn.activity.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;

import org.json.JSONObject;

public class HuikuanRemindActivity extends BaseBindActivity {

	@Bind(R.id.huikuan_record_end_remind_content)
	TextView huikuanRecordEndRemindContent;
	@Bind(R.id.huikuan_record_remind_content)
	TextView huikuanRecordRemindContent;
	@Bind(R.id.huikuan_record_confirm_remind_content)
	TextView huikuanRecordConfirmRemindContent;

	@Bind(R.id.huikuan_record_end_remind_unread_count)
	TextView huikuanRecordEndRemindUnreadCount;
	@Bind(R.id.huikuan_record_remind_unread_count)
	TextView huikuanRecordRemindUnreadCount;
	@Bind(R.id.huikuan_record_confirm_remind_unread_count)
	TextView huikuanRecordConfirmRemindUnreadCount;

	@Bind(R.id.huikuan_record_remind_layout)
	RelativeLayout huikuanRecordRemindlayout;

	@Override
	@OnClick({ R.id.huikuan_record_end_remind_layout, R.id.huikuan_record_remind_layout,
			R.id.huikuan_record_confirm_remind_layout })
	public void onClick(View v) {

		// Routing is by view id: the end-date row opens HuikuanPlanEndActivity, the remind row
		// opens HuikuanRecordConfirmActivity, and the confirm row opens HuikuanRecordListActivity.
		switch (v.getId()) {
		case R.id.huikuan_record_end_remind_layout:
			startActivity(new Intent(this, HuikuanPlanEndActivity.class));
			break;

		case R.id.huikuan_record_remind_layout:
			startActivity(new Intent(this, HuikuanRecordConfirmActivity.class));
			break;

		case R.id.huikuan_record_confirm_remind_layout:
			startActivity(new Intent(this, HuikuanRecordListActivity.class));
			break;
		default:
			break;
		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_huikuan_remind;
	}

	@Override
	public void initViews() {
		// Only the remind row's visibility depends on the user; the end-date and confirm rows are
		// always shown.
		if (currentUser.isCaiwu()) {
			huikuanRecordRemindlayout.setVisibility(View.VISIBLE);
		} else {
			huikuanRecordRemindlayout.setVisibility(View.GONE);
		}

	}

	/**
	 * 加载回款提醒记录数量
	 * 
	 */
	public class LoadRemindCountTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {

			return fetchRemindCounts(args);
		}

		@Override
		protected void onPostExecute(String result) {
			showRemindCounts(result);
		}

		protected String fetchRemindCounts(String... args) {
			String result;
			result = ApiRequests.queryProceedsRemind(userId);
			return result;
		}

		@Override
		protected void onPreExecute() {
			// The dialog opened here is closed at the start of showRemindCounts, before the
			// response is checked, so it closes even when the response is rejected.
			showLoadingDialog();
		}

		protected void showRemindCounts(String result) {
			dismissProgressDialog();
			boolean ok = SessionManager.getInstance().handleResponseCode(context, result);
			try {
				if (ok) {
					JSONObject jsonObject = new JSONObject(result);
					// getInt, getJSONObject and getString throw when a key is missing, and the
					// empty catch below then leaves every view as it was.
					int remindCount = jsonObject.getInt("proceedsRecordRemindCount");
					int confirmCount = jsonObject.getInt("proceedsRecordConfirmCount");
					int endDateCount = jsonObject.getInt("proceedsPlanEndDateCount");
					JSONObject lastEndDate = jsonObject.getJSONObject("lastEndDate");
					JSONObject lastConfirm = jsonObject.getJSONObject("lastProceedsRecordConfirm");
					JSONObject lastRemind = jsonObject.getJSONObject("lastProceedsRecordRemind");
					String endDateTitle = lastEndDate.getString("title");
					String confirmTitle = lastConfirm.getString("title");
					String remindTitle = lastRemind.getString("title");
					// The null checks skip any view the binder has not set or that unbind has
					// cleared.
					if (huikuanRecordEndRemindUnreadCount != null) {
						// A count of zero hides the badge; otherwise it shows the number, e.g. 3
						// displays "3".
						if (endDateCount == 0) {
							huikuanRecordEndRemindUnreadCount.setVisibility(View.GONE);
						} else {
							huikuanRecordEndRemindUnreadCount.setVisibility(View.VISIBLE);
							huikuanRecordEndRemindUnreadCount.setText("" + endDateCount);
						}
					}

					// This badge takes proceedsRecordRemindCount, while the remind row's badge
					// below takes proceedsRecordConfirmCount.
					if (huikuanRecordConfirmRemindUnreadCount != null) {
						if (remindCount == 0) {
							huikuanRecordConfirmRemindUnreadCount.setVisibility(View.GONE);
						} else {
							huikuanRecordConfirmRemindUnreadCount.setVisibility(View.VISIBLE);
							huikuanRecordConfirmRemindUnreadCount.setText("" + remindCount);

						}
					}

					if (huikuanRecordRemindUnreadCount != null) {
						if (confirmCount == 0) {
							huikuanRecordRemindUnreadCount.setVisibility(View.GONE);
						} else {
							huikuanRecordRemindUnreadCount.setVisibility(View.VISIBLE);
							huikuanRecordRemindUnreadCount.setText("" + confirmCount);
						}
					}

					if (huikuanRecordEndRemindContent != null) {
						// An empty title is replaced with fixed text saying there is no reminder
						// of that kind.
						if (!("").equals(endDateTitle)) {
							huikuanRecordEndRemindContent.setText(endDateTitle);
						} else {
							huikuanRecordEndRemindContent.setText("暂无回款计划到期提醒");
						}
					}

					// This row shows the title of lastProceedsRecordRemind, and the remind row
					// below shows lastProceedsRecordConfirm.
					if (huikuanRecordConfirmRemindContent != null) {
						if (!("").equals(remindTitle)) {
							huikuanRecordConfirmRemindContent.setText(remindTitle);
						} else {
							huikuanRecordConfirmRemindContent.setText("暂无回款已确认提醒");
						}
					}

					if (huikuanRecordRemindContent != null) {
						if (!("").equals(confirmTitle)) {
							huikuanRecordRemindContent.setText(confirmTitle);
						} else {
							huikuanRecordRemindContent.setText("暂无回款记录待确认提醒");
						}
					}

				}
			} catch (Exception e) {
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the badges after the user returns from one of the
		// list screens.
		new LoadRemindCountTask().execute();
	}

}
