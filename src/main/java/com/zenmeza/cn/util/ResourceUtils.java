/*
 * Lazily created singleton that looks up a TextView's text in an activity, and string and color
 * resources through the MainApplication instance. getTextViewText casts the found view, so the id
 * must name a TextView in that activity's current layout.
 */
package com.zenmeza.cn.util;

import android.app.Activity;
import android.widget.TextView;

import com.zenmeza.cn.MainApplication;

/**
 * 获取资源的帮助类，比如获取TextView中的文本等
 * @ClassName: ResourceUtils
 * @Description: 获取资源的帮助类，比如获取TextView中的文本等
 */

public class ResourceUtils {
	private static ResourceUtils instance = null;

	private ResourceUtils() {
	}

	public static ResourceUtils getInstance() {
		if (instance == null) {
			instance = new ResourceUtils();
		}
		return instance;
	}

	public String getTextViewText(Activity activity, int textViewId) {
		return ((TextView) activity.findViewById(textViewId)).getText()
				.toString();
	}

	public String getStringResource(int id) {
		return MainApplication.getInstance().getResources().getString(id);
	}

	public int getColorResource(int id) {
		return MainApplication.getInstance().getResources().getColor(id);
	}
}
