/*
 * Turns the string results of ApiClient.postRequest into UI feedback and a go-ahead flag, through
 * a lazily created singleton. Each handler returns true only when the string is not one of its
 * known error codes, meaning it holds response data. Otherwise it posts a toast, or nothing, to
 * the UI thread and returns false. A "401" in handleResponseCode opens a non-cancelable dialog
 * whose only button runs logout, which clears stored credentials and the cached user and opens
 * LoginActivity. Every handler casts its context to Activity, so callers must pass one.
 */
package com.zenmeza.cn.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.wukong.auth.AuthService;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.login.LoginActivity;
import com.zenmeza.cn.database.DatabaseHelper;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.NormalDialog;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.NotificationHelper;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

public class SessionManager {

	private static SessionManager instance;

	
	private SessionManager() {
		
	}
	
	/**
	 * Created on the first call; the same instance is returned afterwards.
	 */
	public static SessionManager getInstance() {
		if(instance == null) {
			instance = new SessionManager();
		}
		
		return instance;
	}
	
	/**
	 * Empty or null means postRequest threw, or parseResponse met an unknown code or bad JSON;
	 * both are shown as a server timeout.
	 */
	public boolean handleResponseCode(final Context context, final String responseCode) {
		if (!TextUtils.isEmpty(responseCode)) {
			if (responseCode.equals("404")) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showShortToastNoGravity(context, "访问出错");
					}
				});
				return false;
			} else if (responseCode.equals("500")) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showShortToastNoGravity(context, "服务器获取数据失败,请重试");
					}
				});
				return false;
			} else if (responseCode.equals("403")) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showShortToastNoGravity(context, "禁止访问");
					}
				});
				return false;
			} else if (responseCode.equals("503")) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showShortToastNoGravity(context, "服务器获取数据失败,请重试");
					}
				});
				return false;
			} else if (responseCode.equals("401")) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoginExpiredDialog(context);
					}
				});
				return false;
			} else if (responseCode.equals("405")) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {

					}
				});
				return false;
			}
		} else {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showShortToastNoGravity(context, "连接服务器超时");
				}
			});
			return false;
		}
		// Any other string, such as the data field for code 1, lets the caller continue.
		return true;
	}
	
	/**
	 * Runs the same checks with no visible feedback. "401" and "405" are not listed here, so they
	 * return true.
	 */
	public boolean handleResponseSilently(final Context context, final String responseCode) {
		if (responseCode == null || responseCode.equals("")) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
			return false;
		} else {
			if (responseCode.equals("404")) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
				return false;
			} else if (responseCode.equals("500")) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
				return false;
			} else if (responseCode.equals("403")) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
				return false;
			} else if (responseCode.equals("503")) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The loading dialog is closed before any check, so it disappears on success and on failure.
	 */
	public boolean handleResponseWithDialog(final Context context, final String responseCode, LoadingDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (StringUtil.isNotEmpty(responseCode)) {
			if (responseCode.equals("404")) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showShortToastNoGravity(context, "访问出错");
					}
				});
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				return false;
			} else if (responseCode.equals("500")) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showShortToastNoGravity(context, "服务器获取数据失败,请重试");
					}
				});
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				return false;
			} else if (responseCode.equals("403")) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showShortToastNoGravity(context, "禁止访问");
					}
				});
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				return false;
			} else if (responseCode.equals("503")) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showShortToastNoGravity(context, "服务器获取数据失败,请重试");
					}
				});
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				return false;
			} else {
				return true;
			}

		} else {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showShortToastNoGravity(context, "连接服务器超时");
				}
			});
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			return false;
		}
	}
	
	public void showLoginExpiredDialog(final Context context) {
		
		try {
			final NormalDialog alertDialog = new NormalDialog(context,
					R.style.popup_dialog_style);
			Window window = alertDialog.getWindow();

			WindowManager m = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			window.setGravity(Gravity.CENTER);
			window.setWindowManager(m, null, null);

			// Neither back nor an outside touch closes the dialog, so the user can leave only
			// through the login button.
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
			alertDialog.setContentText("登录已过期, 请重新登录!");
			alertDialog.setTitleText("提示!");
			// Only the cancel button is shown, labelled as login; its click runs logout and then
			// closes the dialog.
			alertDialog.setCancelText("登录");
			alertDialog.setDoneVisibility(View.GONE);
			alertDialog.setButtonsClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		                switch (v.getId()) {
		                    case R.id.normal_dialog_cancel:
		                    	logout(context);
		                        alertDialog.dismiss();
		                        break;
		                    default:
		                        break;
		                }
		            }
		        });
		} catch (Exception e) {
			// Any failure while building or showing the dialog is only printed, leaving the user
			// on the current screen.
			e.printStackTrace();
		}
	}

	
	private void logout(Context context){
		AuthService.getInstance().logout();
		// getInstance is called before the static updatePassword call, and its return value is not
		// used.
		UserLoginDao.getInstance(context);
		// Blanks the stored password for the current user id, which has to be read before
		// UserCache.clearUser runs below.
		UserLoginDao.updatePassword("", UserCache.getUser(context).getUserId());
		context.startActivity(new Intent(context, LoginActivity.class));
		DatabaseHelper.instance = null;
		UserCache.clearUser();
		MainApplication.getInstance().finishActivitiesExceptLogin();
		NotificationHelper.getInstance().cancelAllNotifications(context);
	}
}
