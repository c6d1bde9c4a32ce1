/*
 * Lets the user set a follow-up visit time and a reminder choice, then returns both to the caller.
 * initViews restores earlier values from the launching Intent. Tapping the time label opens a
 * date-time picker; tapping the reminder label fetches the reminder options on a background task
 * and shows them in a bottom dialog. The visitTime, remindTime and remindId fields are the shared
 * state that each path updates, and the save button sends them back as the result once both are
 * set.
 */
package com.zenmeza.cn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.dialog.ScheduleRemindDialog;
import com.zenmeza.cn.entity.Schedule;
import com.zenmeza.cn.entity.ScheduleRemind;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ResourceUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VisitRemindActivity extends BaseBindActivity {

	@Bind(R.id.visit_time) TextView tvVisitTime;
	@Bind(R.id.visit_remind_time) TextView visitRemindTime;
	
	/**
	 * Created on first use and reused for later fetches.
	 */
	private ScheduleRemindDialog remindDialog = null;
	private ScheduleRemind selectedRemind = new ScheduleRemind();
	/**
	 * Only its reminder ids are written in this class.
	 */
	private Schedule schedule = new Schedule();
	
	/**
	 * visitTime uses the "yyyy-MM-dd HH:mm" pattern; remindTime is the chosen reminder option's
	 * key.
	 */
	String visitTime, remindTime, remindId;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_visit_remind;
	}
	
	@Override
	public void initViews() {
		super.initViews();
		Intent intent = getIntent();
		visitTime = intent.getStringExtra("visitTime");
		remindTime = intent.getStringExtra("remindTime");
        remindId = intent.getStringExtra("remindId");
        // The labels are filled only when all three extras are present; otherwise they are
        // cleared, though the fields still hold whatever extras were passed.
        if (StringUtil.isNotEmpty(visitTime) && StringUtil.isNotEmpty(remindTime)
                && StringUtil.isNotEmpty(remindId)) {
            tvVisitTime.setText(visitTime);
            visitRemindTime.setText(remindTime);
        } else {
            tvVisitTime.setText("");
            visitRemindTime.setText("");
        }
	}
	
	@Override
	@OnClick({R.id.add_save, R.id.visit_time, R.id.visit_remind_time})
    public void onClick(View view) {
		 switch (view.getId()) {
		 case R.id.add_save:
			 // visitTime is checked first, so with neither value set only the visit-time prompt
			 // shows.
			 if (StringUtil.isEmpty(visitTime)) {
				 ToastUtil.showToast("请选择回访时间");
			 } else if (StringUtil.isEmpty(remindTime)) {
				 ToastUtil.showToast("请选择回访提醒");
			 } else {
				 // Returns the launching Intent itself, so any other extras the caller put in it
				 // come back along with the three updated ones.
				 Intent i = getIntent();
				 i.putExtra("visitTime", visitTime);
				 i.putExtra("remindId", remindId);
				 i.putExtra("remindTime", remindTime);
				 setResult(RESULT_OK, i);
				 finish();
			 }
			 break;
		 case R.id.visit_time:
			 // The picker opens at the current visitTime. The chosen value comes back as desc and
			 // is parsed by isVisitTimeExpired with the same pattern.
			 DateTimePickerPopup.create(context).withDate(visitTime, "yyyy-MM-dd HH:mm").open("yyyy-MM-dd HH:mm", new DateTimePickerPopup.DateTimeListener() {
				@Override
				public void onDateTimeSelected(String key, String dateString, String desc, String quarter) {
					 // The label and visitTime change only for a time strictly after now.
					 if (VisitRemindActivity.isVisitTimeExpired(desc)) {
	                        ToastUtil.showShortToastNoGravity(context,
	                                "回访时间必须大于当前时间");
	                    } else {
	                        visitTime = desc;
	                        tvVisitTime.setText(desc);
	                    }
				}
			});	
			 break;
		 case R.id.visit_remind_time:
			// With no network a net_error toast shows and no request is made.
			if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
				new RemindFetchTask().execute();
			} else {
				ToastUtil.showShortToastNoGravity(this,
						ResourceUtils.getInstance().getStringResource(
								R.string.net_error));
			}
			 break;
		 }
	}
	
	private void showRemindDialog(List<ScheduleRemind> remindList) {
		if (remindDialog == null) {
			remindDialog = new ScheduleRemindDialog(this,
					R.style.popup_dialog_style);
		}
		Window window = remindDialog.getWindow();
		// The window setup is redone on each show: the dialog sits at the bottom centre and closes
		// on a tap outside it.
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		window.setWindowManager(wm, null, null);
		remindDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		remindDialog.show();
		remindDialog.setTitleText("消息提醒");
		// The list is set after show() and replaces the items from any earlier fetch.
		remindDialog.setScheduleReminds(remindList);
		remindDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemid) {
            	selectedRemind = (ScheduleRemind) parent.getItemAtPosition(position);
                schedule.setRemindId(selectedRemind.getRemindId());
                // Picking a preset reminder clears any day-based reminder id on schedule.
                schedule.setRemindDayId(null);
                // remindTime holds the option's key, the same text shown on the label, not a clock
                // time.
                remindTime = selectedRemind.getKey();
                remindId = selectedRemind.getRemindId();
                visitRemindTime.setText(selectedRemind.getKey());
                remindDialog.dismiss();
            }
        });
	}
	
	/**
	 * Compares milliseconds now against a time of minute precision. Picking 10:30 at 10:30:20
	 * gives a time 20 s earlier than now, so it counts as expired; a time equal to now is
	 * accepted.
	 */
	public static boolean isVisitTimeExpired(String visitTime) {
        boolean expired = false;
        long currTime = System.currentTimeMillis();
        long time = parseTimeMillis(visitTime);
        if (currTime > time) {
            expired = true;
        }
        return expired;
    }
	
	// time in "yyyy-MM-dd HH:mm" format
    public static long parseTimeMillis(String time) {
       // A new formatter on each call, using the default time zone and locale.
       SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        ParsePosition pos = new ParsePosition(0);
        // Parsing starts at index 0; any text after the minutes is ignored.
        Date date = sdf.parse(time, pos);
        return date.getTime();
    }
	
    /**
     * doInBackground runs the request off the main thread; onPreExecute and onPostExecute run on
     * the main thread and open and close the loading dialog around it.
     */
    private class RemindFetchTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = requestRemind(params);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}

		protected String requestRemind(String... params) {
			// Returns the raw response body, which onPostExecute hands to handleResponse.
			return ApiRequests.queryUserItemsList(userId);
		}

		protected void handleResponse(String response) {
			// The dialog is dismissed first, so it closes whether or not the response is accepted.
			dismissProgressDialog();
			// When handleResponseCode returns false, nothing more is shown here.
			if (SessionManager.getInstance().handleResponseCode(
					VisitRemindActivity.this, response)) {
				Gson gson = new Gson();
				// The body is read as a JSON array of ScheduleRemind; an empty array or a null
				// result leads to the "no reminders" toast.
				List<ScheduleRemind> remindList = gson.fromJson(response,
						new TypeToken<List<ScheduleRemind>>() {
						}.getType());
				if (remindList != null && remindList.size() > 0) {
					showRemindDialog(remindList);
				} else {
					ToastUtil.showShortToastNoGravity(VisitRemindActivity.this,
							"暂无回访提醒");
				}
			}
			super.onPostExecute(response);
		}
	}
}
