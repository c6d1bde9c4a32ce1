/*
 * Dialog offering edit, delete, edit-child and cancel rows that share one click listener. The show
 * and hide methods toggle the delete row alone or together with the edit-child row. They look each
 * view up again by id, so they work only after onCreate has set the content view.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zenmeza.cn.R;

public class SysdictChanceDialog extends Dialog {

	private Context context;
	private LinearLayout editLayout, deleteLayout, cancelLayout,
			editChildLayout;

	public SysdictChanceDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sysdict_chance);
		// Full width, with height following the visible rows.
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		editLayout = (LinearLayout) findViewById(R.id.dialog_edit);
		deleteLayout = (LinearLayout) findViewById(R.id.dialog_delete);
		editChildLayout = (LinearLayout) findViewById(R.id.dialog_edit_child);
		cancelLayout = (LinearLayout) findViewById(R.id.dialog_cancle);
	}

	/**
	 * The listener is attached but not kept in a field; each call replaces the previous one on all
	 * four rows.
	 */
	public void setClickListener(View.OnClickListener listener) {
		editLayout.setOnClickListener(listener);
		deleteLayout.setOnClickListener(listener);
		cancelLayout.setOnClickListener(listener);
		editChildLayout.setOnClickListener(listener);
	}

	public void hideDelete() {
		findViewById(R.id.dialog_delete).setVisibility(View.GONE);
	}

	public void showDelete() {
		findViewById(R.id.dialog_delete).setVisibility(View.VISIBLE);
	}

	/**
	 * Hides two rows in one step; hideDelete alone leaves edit-child visible.
	 */
	public void hideDeleteAndEditChild() {
		findViewById(R.id.dialog_delete).setVisibility(View.GONE);
		findViewById(R.id.dialog_edit_child).setVisibility(View.GONE);
	}

	public void showDeleteAndEditChild() {
		findViewById(R.id.dialog_delete).setVisibility(View.VISIBLE);
		findViewById(R.id.dialog_edit_child).setVisibility(View.VISIBLE);
	}
}
