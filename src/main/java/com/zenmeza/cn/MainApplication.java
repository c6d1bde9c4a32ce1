/*
 * The application singleton. In onCreate it initialises the image loader, the IM engine, the
 * view-type registry and the storage folders. It also tracks the open activities so that the
 * logout and exit paths can finish them. The static instance is set only in onCreate, so
 * getInstance returns null, and getAppContext fails, if either is called before that.
 */
package com.zenmeza.cn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.alibaba.wukong.im.IMEngine;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.wukong.imkit.registry.ViewTypeRegistrar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

/**
 * The application named in the manifest. It keeps the stack of open screens (BaseActivity and
 * BaseNoSwipeBackActivity push themselves in onCreate and pop themselves in onDestroy), the flag
 * that is false while an APK download runs, and does the start-up the screens rely on.
 */
public class MainApplication extends Application {

	private static MainApplication instance;

	/**
	 * Public and unsynchronised; screens add and remove themselves, and the finish methods loop
	 * over a copy.
	 */
	public Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * A plain field with no synchronisation; readers see whatever value was last set.
	 */
	private boolean enabled = true;

	public static MainApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, so the calls below and any code they start can reach the
		// application through getInstance.
		instance = this;
		// ImageLoaderHelper and the cache-clearing settings screens use the Universal Image Loader.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		IMEngine.launch(this);
		ViewTypeRegistrar.registerAll();
		// the app's folders on the storage (downloads, voice, pictures...); createDirectories makes only the last
		// segment of each, so their root first
		new File(FileUtils2.rootDir).mkdirs();
		FileUtils2.createDirectories();
	}

	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void popActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** Closes every open screen but the login screen. */
	public void finishActivitiesExceptLogin() {
		// Loops over a snapshot, so that pops made by popActivity while screens close cannot
		// disturb the iteration.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			// Matched by the full class name as a string, so renaming or moving the login class
			// would make this loop close that screen too.
			if (!activity.getClass().getName().equals("com.zenmeza.cn.activity.login.LoginActivity")) {
				activity.finish();
			}
		}
	}

	/** Closes every open screen. */
	public void finishAllActivities() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		// Cleared at once rather than waiting for each finished screen to pop itself, so the stack
		// is empty when this returns; later pops of these activities find nothing to remove.
		activityStack.clear();
	}

	/** Leaving from the login screen: closes every open screen. */
	public void exitApp() {
		finishAllActivities();
	}

	/** Forced logout: closes every open screen. */
	public void exit() {
		finishAllActivities();
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
