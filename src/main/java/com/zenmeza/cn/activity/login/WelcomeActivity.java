/*
 * Splash screen that starts the push SDK, records a screen-size class once, and fades in a welcome
 * image. When the fade ends it picks the next screen. The guide is shown unless the guide flag is
 * 1 and the stored version code matches the installed one. Otherwise a saved user with a password
 * goes to MainActivity when both loading flags are "1", and to LoadingDataActivity when they are
 * not. Any other case goes to LoginActivity. The saved user is read when the fade starts and is
 * used when it ends.
 */
package com.zenmeza.cn.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.igexin.sdk.PushManager;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseNoSwipeBackActivity;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.database.WelcomePageDao;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.entity.WelcomePage;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.main.MainActivity;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.WebViewHelper;

public class WelcomeActivity extends BaseNoSwipeBackActivity {
	/**
	 * Stays -1 until onCreate reads the guide flag, and only the value 1 skips the guide.
	 */
	private int startState = -1;
	ImageView welcomeImage;
	User loginUser;
	String skipTarget;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		PushManager.getInstance().initialize(this);
		skipTarget = getIntent().getStringExtra("skip");
		startState = AppPrefs.getGuideFlag(this);
		welcomeImage = (ImageView) findViewById(R.id.welcome_imageview);

		/**************************************
		 * 获取当前屏幕的dpi值，用于适配后续界面的布局
		 ******************************/
		SharedPreferences sharedPreferences = getSharedPreferences("dpi", Context.MODE_PRIVATE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); // 不包括底层操作系统或者水平滚动的装饰
		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;
		int dpi_flag = sharedPreferences.getInt("dpi_type", -1);

		// -1 means no class is stored yet, so the class is decided on the first launch only and
		// kept afterwards.
		if (dpi_flag == -1) {
			// Raw pixels are used: 1080x1920 stores 1, while 480x800 stores 0 because its width is
			// not above 600.
			if (screenHeight > 900 && screenWidth > 600) {
				sharedPreferences.edit().putInt("dpi_type", 1).commit();		
			} else				{//小屏手机
				sharedPreferences.edit().putInt("dpi_type", 0).commit();
			}
		}
		// 展示当前版本引导页面
		showWelcomePage(welcomeImage,2500);

	}

	/**
	 * 显示欢迎界面
	 */

	public void showWelcomePage(ImageView content, int fadeDelay) {
		WelcomePage welcomePage = WelcomePageDao.getInstance(WelcomeActivity.this).getWelcomePage();
		String url = "https://www.app-host.example:8888/";
		// The image path from the stored welcome page is appended to a fixed base address, and
		// R.drawable.welcome_content is passed as the placeholder.
		ImageLoaderHelper.loadImageWithPlaceholder(context, url + welcomePage.url, content,  R.drawable.welcome_content);
		// The fade from half to full opacity over fadeDelay milliseconds (2500 from onCreate) acts
		// as the splash timer, since all routing happens in onAnimationEnd.
		AlphaAnimation anim = new AlphaAnimation(0.5f, 1f);
		anim.setDuration(fadeDelay);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Reading the saved login at the start of the fade has it ready when the fade
				// ends.
				loginUser = UserLoginDao.getInstance(WelcomeActivity.this).getUser();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (startState == 1 && isVersionUnchanged()) {
					// A user row without a stored password counts as logged out.
					if (loginUser != null && !StringUtil.isEmpty((Object) loginUser.getUserPwd())) {
						//判断跳转到主页（MainActivity）还是离线数据加载页面（LoadingDataActivity）
						if ("1".equals(AppPrefs.getLoading(WelcomeActivity.this)) && "1".equals(AppPrefs.getLoadingOffice(WelcomeActivity.this))){
							Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
						}else {//加载没有完成的话，跳转到离线数据加载页面LoadingDataActivity
							Intent intent = new Intent();
							intent.setClass(WelcomeActivity.this,LoadingDataActivity.class);
							intent.putExtra("userId",loginUser.getUserId());
							startActivity(intent);
							finish();
						}

					} else {
						Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}

				} else {
					Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
					startActivity(intent);
					// The update version flag is reset to 0 whenever the guide is shown, including
					// after an app update.
					AppPrefs.saveUpdateVersionFlag(context, 0);
					finish();
				}

			}
		});
		content.setAnimation(anim);
	}

	/*
	 * 版本一致性校验
	 */
	private boolean isVersionUnchanged() {
		// The stored version code against the installed one: a mismatch, such as after an upgrade,
		// sends the user through the guide again.
		int oldVersion = AppPrefs.getVCode(this);
		int newVersion = WebViewHelper.getVersionCode(this);
		Logger.logError(tag, "oldVersion  " + oldVersion + "  newVersion  " + newVersion);
		if (newVersion == oldVersion) {
			return true;
		}
		return false;
	}

}
