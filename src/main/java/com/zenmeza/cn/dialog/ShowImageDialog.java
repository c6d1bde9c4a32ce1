/*
 * Dialog that downloads an image from a URL, decodes it and shows it, with a hint line, a
 * toggleable menu layout, and save, cancel, menu and background areas wired to one click listener.
 * showQrImage opens a loading tip through DialogManager and starts FileDownloader. In the callback
 * it swaps in either the decoded bitmap or a failure image, then closes the tip. Call it only
 * after the dialog is shown, since the views are found in onCreate.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.FileDownloader;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.ToastUtil;

import java.io.File;

public class ShowImageDialog extends Dialog {

	private Context context;
	private View.OnClickListener clickListener;
	private ImageView imageView;
	RelativeLayout mainLayout;
	private Button menuButton;
	private LinearLayout saveLayout, cancelLayout, menuLayout;
	/**
	 * Holds the last decoded image; it stays null when nothing has loaded or decoding failed.
	 */
	Bitmap bitmap;
	private TextView hintView;
	LoadingDialog loadingDialog;

	public ShowImageDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_show_image_dialog);
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		imageView = (ImageView) findViewById(R.id.dialog_show_image_iv);
		menuButton = (Button) findViewById(R.id.dialog_show_menu_btn);
		saveLayout = (LinearLayout) findViewById(R.id.dialog_show_image_save_btn);
		cancelLayout = (LinearLayout) findViewById(R.id.dialog_show_image_cancel_btn);
		menuLayout = (LinearLayout) findViewById(R.id.dialog_show_image_menu_layout);
		mainLayout = (RelativeLayout) findViewById(R.id.dialog_show_image_main_layout);
		hintView = (TextView) findViewById(R.id.dialog_show_image_tv);
	}

	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
		saveLayout.setOnClickListener(this.clickListener);
		cancelLayout.setOnClickListener(this.clickListener);
		menuButton.setOnClickListener(this.clickListener);
		mainLayout.setOnClickListener(this.clickListener);
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setMenuVisibility(int visibility) {
		menuLayout.setVisibility(visibility);
	}

	public void showQrImage(String url) {
		downloadQrImage(url, imageView);
	}

	private void downloadQrImage(String url, final ImageView view) {
		loadingDialog = DialogManager.getInstance().showTipDialog(context,
				"二维码图片加载中");
		FileDownloader.getInstance().download(url,
				new FileDownloader.DownloadListener() {

					@Override
					public void onDownloaded(File file, String url) {
						// A null file means the download produced nothing. Only a toast reports
						// it, and the hint text is left unchanged.
						if (file == null) {
							ToastUtil
									.showShortToastNoGravity(context, "二维码图片加载失败!");
							view.setImageResource(R.drawable.url_image_failed);
						} else {
							// decodeFile returns null for a file it cannot read as an image, which
							// the next branch handles.
							bitmap = BitmapFactory.decodeFile(file.getPath()
									.toString());
							if (bitmap == null) {
								hintView.setText("二维码图片加载失败!");
								view.setImageResource(R.drawable.url_image_failed);
							} else {
								hintView.setText("请保存并打印此组织密令二维码，以供签到使用。");
								view.setImageBitmap(bitmap);
							}
						}
						// Runs on both the success and failure paths, so the tip always closes
						// once the callback arrives.
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
				});
	}
}
