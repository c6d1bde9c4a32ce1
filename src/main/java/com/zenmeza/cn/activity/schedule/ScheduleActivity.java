/*
 * A day-by-day schedule view of one user. The calendar day is the only cursor: previous and next
 * shift it by one day. loadDay formats the day, shows it and starts LoadDayTask, whose reply
 * replaces the list contents and toggles the empty message. Tapping a row passes its Schedule to
 * the detail screen.
 */
package com.zenmeza.cn.activity.schedule;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ScheduleListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.Schedule;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One subordinate's schedules, a day at a time (opened from ScheduleDownUserActivity with "userId" and
 * "userName"). The day starts at today; 前一天/后一天 move it. A row opens ScheduleDetailActivity.
 */
public class ScheduleActivity extends BaseActivity {
	/**
	 * No locale or time zone is given, so formatting follows the device's defaults.
	 */
	private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * A mutable cursor that starts at the current time. add rolls over the month and year, so
	 * stepping back from the 1st of a month lands on the last day of the previous month.
	 */
	private final Calendar day = Calendar.getInstance();
	private final List<Schedule> schedules = new ArrayList<Schedule>();
	private ScheduleListAdapter adapter;
	private TextView dateView;
	private TextView emptyView;
	private String scheduleUserId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule);
		initBackButton();
		scheduleUserId = getIntent().getStringExtra("userId");
		// If the userName extra is missing, the title shows "null" followed by the suffix.
		setTitleText(getIntent().getStringExtra("userName") + "的日程");
		dateView = (TextView) findViewById(R.id.schedule_date);
		emptyView = (TextView) findViewById(R.id.schedule_empty);
		ListView listView = (ListView) findViewById(R.id.schedule_list);
		adapter = new ScheduleListAdapter(this, schedules);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, ScheduleDetailActivity.class);
				// putExtra accepts the Schedule only because it is Serializable or Parcelable.
				intent.putExtra("bean", (Schedule) parent.getItemAtPosition(position));
				startActivity(intent);
			}
		});
		findViewById(R.id.schedule_prev_day).setOnClickListener(this);
		findViewById(R.id.schedule_next_day).setOnClickListener(this);
		loadDay();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.schedule_prev_day:
			day.add(Calendar.DAY_OF_MONTH, -1);
			loadDay();
			break;
		case R.id.schedule_next_day:
			day.add(Calendar.DAY_OF_MONTH, 1);
			loadDay();
			break;
		default:
			// Any other id goes to BaseActivity's handler.
			super.onClick(v);
		}
	}

	private void loadDay() {
		// The same formatted day is used for both the label and the request, so the two always
		// agree.
		String date = dayFormat.format(day.getTime());
		dateView.setText(date);
		// Every tap starts its own task, and each task replaces the list when it returns.
		new LoadDayTask().execute(date);
	}

	private class LoadDayTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return ApiRequests.queryDateRecords(params[0], scheduleUserId);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			// Cleared before the session check, so a rejected or empty reply shows an empty day
			// instead of the previous day's rows.
			schedules.clear();
			if (SessionManager.getInstance().handleResponseCode(context, result)) {
				List<Schedule> list = (List<Schedule>) JsonUtils.fromJson(result, new TypeToken<List<Schedule>>() {
				}.getType());
				if (list != null) {
					schedules.addAll(list);
				}
			}
			adapter.notifyDataSetChanged();
			// The empty message depends only on the list, whatever the reason it is empty.
			emptyView.setVisibility(schedules.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
