/*
 * Confirmation dialog with a delete row and a cancel row. Its prompt comes from the type string
 * given at construction unless the caller supplies an explicit title. onCreate sets the content
 * view, widens the window, looks up the views and then applies the default prompt.
 * setClickListener and setDeleteTitle depend on those lookups, so they work only after creation.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.util.StringUtil;

/**
 * 删除Dialog
 */
public class DeleteDialog extends Dialog {

	private Context context;

	private LinearLayout deleteLayout;
	private LinearLayout cancelLayout;
	TextView deleteText;
	String type;
	private View.OnClickListener clickListener;

	public DeleteDialog(Context context, int theme, String type) {
		super(context, theme);
		this.context = context;
		// The type is stored before onCreate runs so that initViews can pick the default prompt
		// from it.
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_del_dialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);
		cancelLayout = (LinearLayout) findViewById(R.id.setting_dialog_cancel);
		deleteText = (TextView) findViewById(R.id.del);
		// Passing null makes the type-based default prompt apply.
		setDeleteTitle(null);
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
		deleteLayout.setOnClickListener(this.clickListener);
		cancelLayout.setOnClickListener(this.clickListener);
	}

	public void setDeleteTitle(String title){
		// The type mapping is used only when the title is empty and the type is not. A non-empty
		// title always wins. When both are empty, the text is set to the empty or null title
		// itself.
		if(StringUtil.isEmpty(title) && !StringUtil.isEmpty(type)){
			// A non-empty type that matches none of these cases leaves the text defined by the
			// layout unchanged.
			if(type.equals("xiaji")){
				deleteText.setText("删除下级");
			}else if(type.equals("levenl")){
				deleteText.setText("删除客户等级");
			}else if(type.equals("sort")){
				deleteText.setText("删除客户类型");
			}else if(type.equals("business")){
				deleteText.setText("删除商机来源");
			}else if(type.equals("linkman")){
				deleteText.setText("移除客户联系人");
			}
		}else{
			deleteText.setText(title);
		}
	}
}
