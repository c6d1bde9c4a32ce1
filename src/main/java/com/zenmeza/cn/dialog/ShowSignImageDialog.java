package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenmeza.cn.R;
import com.zenmeza.cn.image.ImageLoaderHelper;

public class ShowSignImageDialog extends Dialog {

	private Context context;
	private View.OnClickListener clickListener;
	private ImageView signImageView;
	RelativeLayout mainLayout;
	private Button cancelButton, deleteButton;

	public ShowSignImageDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_show_sign_iv_dialog);
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		signImageView = (ImageView) findViewById(R.id.dialog_show_sign_iv);
		cancelButton = (Button) findViewById(R.id.dialog_show_sign_btn_cancle);
		deleteButton = (Button) findViewById(R.id.dialog_show_sign_btn_delete);
		mainLayout = (RelativeLayout) findViewById(R.id.dialog_show_sign_main_layout);
	}

	/**
	 * The background layout also gets the listener, so a tap outside the buttons reaches the
	 * caller too.
	 */
	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
		cancelButton.setOnClickListener(this.clickListener);
		deleteButton.setOnClickListener(this.clickListener);
		mainLayout.setOnClickListener(this.clickListener);
	}

	public void showSignImage(String path) {
		loadSignImage(path, signImageView);
	}

	private void loadSignImage(String path, ImageView imageView) {
		String uri = "file://" + path;
		ImageLoaderHelper.loadImageWithPlaceholder(context, uri, imageView,
				R.drawable.url_image_failed);
	}
}
