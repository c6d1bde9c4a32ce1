/*
 * Shows an update prompt with a title, scrollable content, and update and cancel buttons that
 * share one click listener. A static instance is reused while the same Context is passed to
 * getInstance, so repeated calls from one screen get the same dialog. setContent,
 * setCancelVisibility and setClickListener use views found in onCreate and need show() or create()
 * first, while setTitleText does nothing before then.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.zenmeza.cn.R;

public class UpdateVersionDialog extends Dialog {
	private Context context;
	/** 用于显示更新内容 */
	private TextView contentView;
	/** 标题 */
	private TextView titleView;
	/** 更新 */
	private Button updateButton;
	/** 取消 */
	private Button cancelButton;

	private View.OnClickListener clickListener;

	/**
	 * Holds the last dialog made by getInstance; it is replaced whenever a different Context
	 * object is passed, compared by reference, not by equals.
	 */
	public static UpdateVersionDialog instance;

	public UpdateVersionDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Returns the instance made for the given context, making a new one when the context changes.
	 * The theme is used only when an instance is made.
	 */
	public static synchronized UpdateVersionDialog getInstance(Context context, int theme) {
		if (instance == null || instance.context != context) {
			instance = new UpdateVersionDialog(context, theme);
		}
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.update_version_dialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		contentView = (TextView) findViewById(R.id.content1);
		// Lets the text view scroll on its own when the content is taller than the view.
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		updateButton = (Button) findViewById(R.id.btn_update);
		cancelButton = (Button) findViewById(R.id.btn_cancle);

	}

	public void setClickListener(View.OnClickListener clickL) {
		clickListener = clickL;
		updateButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
	}

	/**
	 *
	 * @Description:设置弹出窗口显示的内容
	 */
	public void setContent(String content) {
		contentView.setText(content);
	}

	/**
	 *
	 * @Description:设置取消按钮可见不可见
	 * @param visibility
	 */
	public void setCancelVisibility(int visibility) {
		// Takes a View visibility constant; View.GONE, for example, removes the cancel button from
		// the layout so only the update button remains.
		cancelButton.setVisibility(visibility);
	}

	/**
	 * 设置标题栏内容
	 */
	public void setTitleText(String text) {
		if (titleView != null) {
			titleView.setText(text);
		}
	}
}
