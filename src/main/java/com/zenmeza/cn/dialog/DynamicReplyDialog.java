/*
 * Choice dialog offering reply, view-details and cancel rows. onCreate inflates the layout at full
 * width and wrapped height and looks up the three rows. setClickListener then attaches one
 * listener to all of them. Called before creation, it would find the row fields still null.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.zenmeza.cn.R;

/**
 * 动态回复、查看详情选择dialog
 */
public class DynamicReplyDialog extends Dialog {
	
	private Context context;
	
	private LinearLayout replyLayout;
	private LinearLayout detailLayout;
	private LinearLayout cancelLayout;
	private View.OnClickListener clickListener;

	public DynamicReplyDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dynamic_at_reply_dialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		initViews();
	}

	
	private void initViews() {
		replyLayout = (LinearLayout)findViewById(R.id.dynamic_dialog_reply);
		detailLayout = (LinearLayout)findViewById(R.id.dynamic_dialog_detail);
		cancelLayout = (LinearLayout)findViewById(R.id.dynamic_dialog_cancel);
	}
	
	/**
	 * The caller's onClick tells the rows apart by id: dynamic_dialog_reply, dynamic_dialog_detail
	 * or dynamic_dialog_cancel.
	 */
	public void setClickListener(View.OnClickListener clickListener){
		this.clickListener = clickListener;
		replyLayout.setOnClickListener(this.clickListener);
		detailLayout.setOnClickListener(this.clickListener);
		cancelLayout.setOnClickListener(this.clickListener);
	}

}
