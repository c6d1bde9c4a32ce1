/*
 * Builds a seven-column grid in code with 1-pixel gaps on a grey background; the context must be
 * an Activity, whose screen width sets the left padding.
 */
package com.zenmeza.cn.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zenmeza.cn.R;

public class SevenColumnGridView extends GridView {

	private Context context;

	public SevenColumnGridView(Context context) {
		super(context);
		this.context = context;
		configure();
	}

	private void configure() {
		setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setNumColumns(7);
		setGravity(Gravity.CENTER_VERTICAL);
		setVerticalSpacing(1);
		setHorizontalSpacing(1);
		setBackgroundColor(getResources().getColor(R.color.color_999999));

		/** 获取屏幕的宽度 **/
		WindowManager wm = ((Activity) context).getWindowManager();
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth() / 7;
		// Half the remainder of the integer division, e.g. width 1080: columns 154, remainder 2,
		// padding 1.
		int paddingSize = (display.getWidth() - width * 7) / 2;
		this.setPadding(paddingSize, 0, 0, 0);
	}
}
