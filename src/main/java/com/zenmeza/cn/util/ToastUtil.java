/*
 * Shows toasts through one shared Toast instance, so a new message replaces the text of the toast
 * already in use instead of stacking a new one. The Context methods run on the caller's thread and
 * set gravity and duration only when they create the instance. The postToast and postToastRes
 * paths post to the main looper, lock on a shared object and set the duration each time. When no
 * instance exists yet, they create it from the application context.
 */
package com.zenmeza.cn.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.zenmeza.cn.MainApplication;

public class ToastUtil {

	/**
	 * Whichever method runs first creates this instance; later calls only change its text, so the
	 * gravity set at creation stays in place for every caller.
	 */
	private static Toast toast = null;
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	private static Object lock = new Object();
	
	public static void showToast(Context ctx, String text) {
		if (toast == null) {
			// The toast keeps a reference to the application context rather than the Context
			// passed in.
			toast = Toast.makeText(ctx.getApplicationContext(), text, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}else{
			toast.setText(text);
		}
		toast.show();
	}

	public static void showToastRes(Context ctx, int resId) {
		if (toast == null) {
			toast = Toast.makeText(ctx.getApplicationContext(), resId, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			toast.setText(resId);
		}
		toast.show();
	}

	public static void showLongToast(Context ctx, String text) {
		if (toast == null) {
			toast = Toast.makeText(ctx.getApplicationContext(), text, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}else{
			toast.setText(text);
		}
		toast.show();
	}
	
	public static void showShortToastNoGravity(Context ctx, String text) {

		if (toast == null) {
			toast = Toast.makeText(ctx.getApplicationContext(), text, Toast.LENGTH_SHORT);
		}else{
			toast.setText(text);
		}
		toast.show();
	}
	
	public static void showLongToastNoGravity(Context ctx, String text) {
		if (toast == null) {
			toast = Toast.makeText(ctx.getApplicationContext(), text, Toast.LENGTH_LONG);
		}else{
			toast.setText(text);
		}
		toast.show();
	}
	
	public static void showBottomToast(Context ctx, String text) {

		if (toast == null) {
			toast = Toast.makeText(ctx.getApplicationContext(), text, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}else{
			toast.setText(text);
		}
		toast.show();
	}
	

	public static void showToast(final String text) {
		postToast(text, Toast.LENGTH_SHORT);
	}

	public static void showToast(final int resId) {
		postToastRes(resId, Toast.LENGTH_SHORT);
	}

	public static void  postToast(final CharSequence message, final int duration) {
		// Null or empty messages are logged and dropped instead of posted.
		if (message != null && !message.equals("")) {
			ToastUtil.mainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					// Posting to the main looper lets callers on any thread use this path; the
					// lock keeps these runnables from interleaving their check-and-create of the
					// shared toast.
					synchronized (lock) {
						if (toast != null) {
							toast.setText(message);
							toast.setDuration(duration);
						}else{
							toast = Toast.makeText(MainApplication.getInstance().getApplicationContext(), message, duration);
						}
						toast.show();
					}
				}
			});
		}else{
			Logger.logInfo("ToastUtil", "[ToastUtil] response message is null.");
		}
	}

	public static void postToastRes(final int resId, final int duration) {
		ToastUtil.mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				synchronized (lock) {
					if (toast != null) {
						toast.setText(resId);
						toast.setDuration(duration);
					}else{
						toast = Toast.makeText(MainApplication.getInstance().getApplicationContext(), resId, duration);
					}
					toast.show();
				}
			}
		});
	}
}
