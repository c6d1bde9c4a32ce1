/*
 * Dialog of up-user, cancel-up-user, down-user and cancel rows for one Friend, all reporting to
 * one click listener. The Friend is fixed at construction and read once in initViews, where a
 * non-empty parentId reveals the cancel-up-user row.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Friend;

public class UpDownUserDialog extends Dialog {

	private Context context;
	private View.OnClickListener clickListener;
	private LinearLayout upUserLayout, upUserCancelLayout, downUserLayout,
			cancelLayout;
	/**
	 * Must be non-null, because initViews reads its parentId field.
	 */
	private Friend friend;

	public UpDownUserDialog(Context context, Friend friend, int theme) {
		super(context, theme);
		this.context = context;
		this.friend = friend;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting_updown_dialog);
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		upUserLayout = (LinearLayout) findViewById(R.id.setting_dialog_up_user);
		upUserCancelLayout = (LinearLayout) findViewById(R.id.setting_dialog_up_user_cancel);
		downUserLayout = (LinearLayout) findViewById(R.id.setting_dialog_down_user);
		cancelLayout = (LinearLayout) findViewById(R.id.setting_dialog_cancel);
		// TextUtils.isEmpty treats null and "" alike, so either keeps the row as the layout
		// defines it; only a real parentId makes it visible.
		if (!TextUtils.isEmpty(friend.parentId)) {
			upUserCancelLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Call after show, since all four row fields are set in initViews.
	 */
	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
		upUserLayout.setOnClickListener(this.clickListener);
		upUserCancelLayout.setOnClickListener(this.clickListener);
		downUserLayout.setOnClickListener(this.clickListener);
		cancelLayout.setOnClickListener(this.clickListener);
	}

}
