/*
 * Posts and removes status-bar notifications through NotificationManager. showNotification builds
 * a notification with the launcher icon, optional sound, vibration and a one-shot PendingIntent
 * that opens the given activity class. The same notify_id keys both the PendingIntent and the
 * notification, so cancelNotification with that id removes it. getInstance is synchronized and
 * lazily creates the single instance.
 */
package com.zenmeza.cn.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.AppConstants;

public class NotificationHelper {

	private static NotificationHelper instance;
	
	private NotificationHelper(){
		
	}
	
	public synchronized static NotificationHelper getInstance(){
		if(instance == null){
			instance = new NotificationHelper();
		}
		return instance;
	}
	
	
	public void showNotification(Context context,String title,String msg,int notify_id, Class jmpwhere) {
		
		// Every call resets the long stored under MY_AUDIT_CHECK_KEY to 0 before posting.
		AppPrefs.saveLongValue(context, AppConstants.MY_AUDIT_CHECK_KEY, 0);
		
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification();
		notification.icon = R.mipmap.ic_launcher;
		Drawable dr = context.getResources().getDrawable(R.mipmap.ic_launcher);
		notification.tickerText = msg;
		notification.when = System.currentTimeMillis();
		notification.audioStreamType = Notification.STREAM_DEFAULT;
		
		// FLAG_AUTO_CANCEL removes the notification when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Uri soundUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
		
		// Sound is attached only when the chat push preference is on; vibration below is added in
		// every case.
		if(AppPrefs.isPushChatEnabled(context)){
			notification.sound = soundUri;
		}
		 
		notification.defaults |= Notification.DEFAULT_VIBRATE;
	
		Intent intentStartPush = new Intent(context, jmpwhere);
		// The request code is the notification id; FLAG_ONE_SHOT lets the intent be sent only once.
		PendingIntent pit = PendingIntent.getActivity(context, notify_id, intentStartPush, PendingIntent.FLAG_ONE_SHOT);//点击这个Item时触发的事件
		// setLatestEventInfo fills the standard title and text layout and attaches the tap intent.
		notification.setLatestEventInfo(context,title, msg, pit);
		// Posting again with the same notify_id replaces the shown notification instead of adding
		// a second one.
		mNotificationManager.notify(notify_id, notification);//显示一个Notification在状态栏
	    
	}
	
	public void cancelNotification(Context context, int notifyId) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notifyId);
	}
	
	public void cancelAllNotifications(Context context){
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}
	
}
