/*
 * When the alarm broadcast arrives, opens ScheduleAlarmActivity and copies the scheduleContent
 * string extra across. The new-task flag is required because the receiver's context is not an
 * activity.
 */
package com.zenmeza.cn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenmeza.cn.activity.schedule.ScheduleAlarmActivity;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent myintent = new Intent(context, ScheduleAlarmActivity.class);
        myintent.putExtra("scheduleContent", intent.getStringExtra("scheduleContent"));
        myintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(myintent);
    }
}
