/*
 * Base activity for screens without swipe-back, built on FragmentActivity: like BaseActivity it
 * registers on the application's activity stack, loads the cached user and screen metrics, reports
 * Umeng sessions in onResume and onPause, and unregisters and closes progressDialog on destroy. It
 * has no helper to show the dialog, so dismissProgressDialog only closes a dialog that a subclass
 * assigned to progressDialog.
 */
package com.zenmeza.cn.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.wukong.screen.DensityUtil;

public class BaseNoSwipeBackActivity extends FragmentActivity implements View.OnClickListener {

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
	 * An instance field here, unlike the static one in BaseActivity.
	 */
	public float density;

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
		// Must be matched by popActivity in onDestroy.
		MainApplication.getInstance().pushActivity(this);
		context = this;
		currentUser = UserCache.getUser(context);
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
		MobclickAgent.onResume(context);
	}

	/**
	 * @Description 返回键
	 */
	public void initBackButton() {
		// Only works after setContentView; nothing happens if the layout has no back view.
		if (findViewById(R.id.back) != null) {
			findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	public void setTitle(int titleId) {
		// The layout must contain a TextView with id title, as the lookup result is used without a
		// null check.
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(titleId);

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 检查网络
	 */
	public boolean isNetworkAvailable() {
		return NetworkUtil.getInstance().checkNetworkOrToast(context);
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
		// Dismissed before super.onDestroy, while the window is still attached.
		dismissProgressDialog();
		super.onDestroy();
	}

}
