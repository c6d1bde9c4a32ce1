/*
 * Base activity with swipe-back: on create it registers itself on the application's activity stack
 * and loads the cached user and screen metrics, and on destroy it unregisters itself and closes
 * any loading dialog. onResume and onPause report sessions to Umeng analytics in a pair.
 * Subclasses share the handler and a single progressDialog slot used by the show and dismiss
 * helpers, plus helpers for the back button, title, toasts, keyboard and network check.
 */
package com.zenmeza.cn.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.wukong.screen.DensityUtil;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BaseActivity extends SwipeBackActivity implements View.OnClickListener {

	public Handler handler = new Handler();
	public LoadingDialog progressDialog;
	public User currentUser;
	public String userId; // 当前用户ID
	protected Context context; // 上下文
	protected int displayWidth; // 宽度
	protected int displayHeight; // 高度
	protected final String tag = getClass().getSimpleName();
	protected MainApplication app;
	/**
	 * Static, so every instance shares the value last copied from DensityUtil.
	 */
	public static float density;

	@Override
	public Resources getResources() {
		Resources res = null;
		try {
			res = super.getResources();
			Configuration config = new Configuration();
			config.setToDefaults();
			res.updateConfiguration(config, res.getDisplayMetrics());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Paired with popActivity in onDestroy; the application keeps this activity on its stack
		// until then.
		MainApplication.getInstance().pushActivity(this);
		
		Logger.logDebug(tag, "onCreate()");
		context = this;
		currentUser = UserCache.getUser(this);
		// userId stays null when no user is cached or the cached user has no id.
		if (currentUser != null && currentUser.getUserId() != null) {
			userId = currentUser.getUserId();
		}
		this.displayWidth = DensityUtil.screenWidth;
		this.displayHeight = DensityUtil.screenHeight;
		density = DensityUtil.density;
		Logger.logInfo(tag, "diaplayWidth=" + displayWidth + " , diaplayHeight=" + displayHeight + " , density="
				+ density);
		if (app == null) {
			app = (MainApplication) getApplication();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Must stay paired with MobclickAgent.onPause in onPause so the analytics session is
		// closed.
		MobclickAgent.onResume(context);
	}

	/**
	 * @Description 返回键
	 */
	public void initBackButton() {
		// Does nothing when the layout has no view with id back, so it only works after
		// setContentView.
		if (findViewById(R.id.back) != null) {
			findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	public void setTitleText(String str) {
		if (findViewById(R.id.title) != null) {
			TextView title = (TextView) findViewById(R.id.title);
			title.setText(str);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	public void setTitle(int titleId) {
		// The lookup result is used without a null check, so the layout must contain a TextView
		// with id title.
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(titleId);

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * @Description 展现输入法
	 */
	public void showSoftKeyboard() {
		// The toggle runs 100 ms later through the handler; because it toggles, it hides the
		// keyboard if it is already shown.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);
	}

	/**
	 * 显示提示
	 */
	public void showToast(int tips) {
		ToastUtil.showToast(tips);
	}

	/**
	 * 显示提示
	 */
	public void showToast(String tips) {
		ToastUtil.showToast(tips);
	}

	/**
	 * 检查网络
	 */
	public boolean isNetworkAvailable() {
		return NetworkUtil.getInstance().checkNetworkOrToast(context);
	}

	/**
	 * 显示进度条
	 * 
	 * @param message
	 */
	protected void showProgressDialog(final String message) {
		// A new dialog replaces the field only when none exists or the old one is not showing;
		// while one is showing, the new message is ignored. Errors are printed and swallowed.
		try {
			if (progressDialog == null) {
				progressDialog = DialogManager.getInstance().showTipDialog(BaseActivity.this, message);
			} else if (!progressDialog.isShowing()) {
				progressDialog = DialogManager.getInstance().showTipDialog(BaseActivity.this, message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 显示加载中的进度条
	 */
	protected void showLoadingDialog() {
		showProgressDialog("正在加载数据,请稍候...");
	}

	/**
	 * 停止进度条
	 */
	protected void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		handler = null;
		Logger.logInfo(tag, "onDestroy + finishActivity");
		MainApplication.getInstance().popActivity(this);

		// The dialog is dismissed before super.onDestroy, while the activity window still exists.
		dismissProgressDialog();
		super.onDestroy();
	}

}
