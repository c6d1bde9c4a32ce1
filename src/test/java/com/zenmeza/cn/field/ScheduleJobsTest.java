package com.zenmeza.cn.field;

import static com.zenmeza.cn.field.FieldTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.schedule.ScheduleAlarmActivity;
import com.zenmeza.cn.activity.schedule.ScheduleApplyActivity;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Job 4.6 #1: create a schedule; the server keeps it in the creator's list. #4: its reminder pops up. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

	private User user;

	@Before
	public void setUp() throws Exception {
		user = login("13800000002");
	}

	@Test
	public void createAScheduleWithTheDefaultTypeAndTimes() throws Exception {
		final ScheduleApplyActivity apply = start(ScheduleApplyActivity.class);
		final TextView type = (TextView) apply.findViewById(R.id.schedule_type_tv);
		waitFor("default type", () -> type.getText().length() > 0);

		apply.findViewById(R.id.schedule_apply_save_btn).performClick();
		assertEquals("请输入日程内容", ShadowToast.getTextOfLatestToast());
		assertFalse(apply.isFinishing());

		((EditText) apply.findViewById(R.id.et_schedule_apply)).setText("拜访示例客户, 带上新品样品");
		apply.findViewById(R.id.schedule_apply_save_btn).performClick();
		waitFor("schedule saved", apply::isFinishing);

		JSONArray mine = new JSONObject(ApiRequests.queryRemindSchedules(user.getUserId(), "0")).getJSONArray("records");
		JSONObject s = null;
		for (int i = 0; i < mine.length(); i++) {
			if ("拜访示例客户, 带上新品样品".equals(mine.getJSONObject(i).getString("content"))) {
				s = mine.getJSONObject(i);
			}
		}
		assertEquals(type.getText().toString(), s.getString("scheduleTypeName"));
		assertEquals(((TextView) apply.findViewById(R.id.schedule_start_time_tv)).getText().toString(), s.getString("startTime"));
	}

	@Test
	public void theReminderBroadcastOpensTheAlarmWithTheScheduleText() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		android.app.Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new android.content.Intent("com.zenmeza.cn.action.ALARMACTION")
				.setPackage(app.getPackageName()).putExtra("scheduleContent", "下午三点周例会"));
		waitFor("broadcast", () -> true);
		android.content.Intent started = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(ScheduleAlarmActivity.class.getName(), started.getComponent().getClassName());
		ScheduleAlarmActivity alarm = start(ScheduleAlarmActivity.class, started);
		assertEquals("日程提醒:下午三点周例会", ((TextView) alarm.findViewById(R.id.tv_schedule_content)).getText().toString());
	}
}
