/*
 * Shows the logged-in user's profile and lets the user change the avatar, name, sex, email and
 * password. Name, email and password are edited in separate activities; the name and email results
 * come back through onActivityResult under request codes 2 and 4. An avatar change runs camera (0)
 * or album (1), then crop (3), then UploadAvatarTask. photoPath and imageUri carry the picture
 * file through these steps and survive recreation through the saved instance state. Sex is saved
 * with SaveSexTask and the superior is loaded with LoadSuperiorTask; all three AsyncTasks open and
 * close the shared progressDialog.
 */
package com.zenmeza.cn.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.setting.SettingUserEmailActivity;
import com.zenmeza.cn.activity.setting.SettingUserNameActivity;
import com.zenmeza.cn.activity.setting.SettingUserPassActivity;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.UserHeadDialog;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.BroadcastUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FileOpener;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.ImageUtils;
import com.zenmeza.cn.util.ImageUtils2;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.upload.FileUploader;
import com.zenmeza.cn.upload.UserCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 设置用户信息
 *
 */
public class MyCenterActivity extends BaseActivity {

	ImageView avatarView;// 用户头像
	TextView nameView, phoneView, levelView;// 用户姓名电话专业版
	TextView sexView, companyView, departView;// 性别单位部门
	TextView postView, emailView, superiorView;// 职务邮箱上级
	RelativeLayout nameLayout;// 设置姓名
	RelativeLayout passLayout, picLayout, sexLayout, emailLayout;// 设置密码头像性别邮箱
	ImageView chatMarkView;
	UserHeadDialog dialog;// 头像/性别选择dialog
	/**
	 * The value picked in the dialog, "1" or "2". onSexSaved reads it after the request returns to
	 * update the database and the label.
	 */
	String newSex;
	String email;
	/**
	 * The displayed value: "1" shows 男 and any other non-empty value shows 女. The dialog sets it
	 * before the server answers.
	 */
	String sex;
	int professionLevel;

	String loginUserId = null;
	/**
	 * A file under FileUtils2.cacheDir with a random UUID name, chosen before the camera or album
	 * is launched. Crop output and upload both read it, and a successful crop may replace it.
	 */
	String photoPath = null;
	String userName = null;
	String phone = null;
	/**
	 * The FileProvider URI handed to the camera as its output, so the photo is written to the file
	 * at photoPath.
	 */
	Uri imageUri = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated while the camera, the album or the crop screen was open: the picture's file
		// (and the camera's URI of it) come back.
		if (savedInstanceState != null && savedInstanceState.getString("photoPath") != null) {
			photoPath = savedInstanceState.getString("photoPath");
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
		setContentView(R.layout.activity_mycenter);
		initBackButton();
		User user = UserLoginDao.getInstance(this).getUser();
		// Most displayed fields come from the DAO's stored user, but loginUserId and the avatar
		// thumbnail come from currentUser.
		loginUserId = currentUser.getUserId();
		picLayout = (RelativeLayout) findViewById(R.id.setting_pic_layout);// 设置头像
		avatarView = (ImageView) findViewById(R.id.setting_info_pic);
		nameLayout = (RelativeLayout) findViewById(R.id.setting_name_layout);// 设置姓名
		nameView = (TextView) findViewById(R.id.setting_name);
		phoneView = (TextView) findViewById(R.id.setting_phone);// 电话
		levelView = (TextView) findViewById(R.id.setting_professionLevel);// 专业版
		sexView = (TextView) findViewById(R.id.setting_sex);// 性别
		companyView = (TextView) findViewById(R.id.setting_compname);// 公司
		departView = (TextView) findViewById(R.id.setting_departname);// 部门
		postView = (TextView) findViewById(R.id.setting_post);// 职务
		emailView = (TextView) findViewById(R.id.setting_email);// 邮箱
		superiorView = (TextView) findViewById(R.id.setting_shangji);// 上级领导
		phone = user.getPhone();
		userName = user.getUserName();
		nameView.setText(userName);
		phoneView.setText(phone);
		email = user.getEmail();
		emailView.setText(email);
		sex = user.getSex();
		ImageLoaderHelper.loadHeadImage(this, "https://images.example:8888/" + currentUser.getMinPhoto(), avatarView);
		professionLevel = user.getProfessionLevel();
		companyView.setText(user.getCompName());
		// phoneView already received the phone text above. When the phone is null or empty its
		// text stays empty, so the hint 无 shows instead.
		if (phone != null && !phone.equals("")) {
			phoneView.setText(phone);
		} else {
			phoneView.setHint("无");
		}
		if (email != null && !email.equals("")) {
			emailView.setText(email);
		} else {
			emailView.setHint("无");
		}
		// A level of 1 shows 企业版, 0 shows 专业版, and any other value leaves the label blank.
		if (professionLevel == 1) {// 企业版
			levelView.setText("企业版");
		} else if (professionLevel == 0) {
			levelView.setText("专业版");
		} else {
			levelView.setText("");
		}
		if (sex != null && !sex.equals("")) {
			if (sex.equals("1")) {
				sexView.setText("男");
			} else {
				sexView.setText("女");
			}
		} else {
			sexView.setHint("无");
		}
		// The department name and post are compared with equals directly, so both must be
		// non-null. An empty value shows the hint 无.
		if (!user.getDepartName().equals("")) {
			departView.setText(user.getDepartName());
		} else {
			departView.setHint("无");
		}
		if (!user.getPost().equals("")) {
			postView.setText(user.getPost());
		} else {
			postView.setHint("无");
		}
		passLayout = (RelativeLayout) findViewById(R.id.setting_pass_layout);
		chatMarkView = (ImageView) findViewById(R.id.setting_font_black_chatmark2);
		sexLayout = (RelativeLayout) findViewById(R.id.setting_sex_layout);
		emailLayout = (RelativeLayout) findViewById(R.id.setting_email_layout);
		// The activity itself handles these clicks; onClick dispatches on the view id.
		sexLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		picLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		passLayout.setOnClickListener(this);
		// The superior is fetched on every creation, including after recreation.
		new LoadSuperiorTask().execute();
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.setting_pic_layout:
				// Only the avatar option needs the network, because an upload follows the crop.
				// The sex dialog opens without this check.
				if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
					showEditDialog("head");
				}
				break;
			case R.id.setting_name_layout:
				Intent intent = new Intent(this, SettingUserNameActivity.class);
				intent.putExtra("name", nameView.getText().toString());
				intent.putExtra("id", loginUserId);
				// Request codes used here: 0 camera, 1 album, 2 name, 3 crop, 4 email.
				// onActivityResult switches on them.
				startActivityForResult(intent, 2);
				break;
			case R.id.setting_sex_layout:
				showEditDialog("sex");
				break;
			case R.id.setting_email_layout:
				Intent intent2 = new Intent(this, SettingUserEmailActivity.class);
				intent2.putExtra("email", emailView.getText().toString());
				intent2.putExtra("id", loginUserId);
				startActivityForResult(intent2, 4);
				break;

			case R.id.setting_pass_layout:
				Intent intent3 = new Intent(this, SettingUserPassActivity.class);
				intent3.putExtra("id", loginUserId);
				startActivity(intent3);
				break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both values are saved only when photoPath is set. onCreate restores them under the same
		// condition.
		if (photoPath != null) {
			outState.putString("photoPath", photoPath);
			outState.putParcelable("imageUri", imageUri);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		getContentResolver();
		// Any result other than RESULT_OK, such as a cancelled camera or crop, is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 0:// 拍照
					// The camera writes to the imageUri set before launch. The returned data URI
					// is used only when no output URI was prepared.
					if (imageUri == null) {
						imageUri = data.getData();
					}
					cropImage(imageUri);
					break;
				case 1:// 本地上传
					cropImage(data.getData());
					break;
				case 2:// 修改姓名返回
					if (data != null) {
						String name = data.getStringExtra("name");
						// The "name" extra must be present. An empty name leaves the label
						// unchanged.
						if (!name.equals("")) {
							nameView.setText(name);
						}
					}
					break;
				case 3:// 裁切
					if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
						// handleCropResult may replace photoPath. The upload starts only when the
						// path is non-empty afterwards.
						handleCropResult(data);
						if (StringUtil.isEmpty(photoPath)) {
							ToastUtil.showShortToastNoGravity(this, "剪切照片失败..");
						} else {
							new UploadAvatarTask().execute();
						}
					}
					break;
				case 4:
					// Unlike case 2, data and the "email" extra are used without a null check.
					String email = data.getStringExtra("email");
					emailView.setText(email);
					break;

			}
		}
	}

	// 弹出dialog选择头像或性别
	private void showEditDialog(final String type) {
		dialog = new UserHeadDialog(this, R.style.popup_dialog_style, type);
		Window window = dialog.getWindow();
		// The dialog opens as a bottom sheet, and touching outside it closes it.
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
		dialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		dialog.show();
		dialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.contact_dialog_cancel:
						dialog.dismiss();
						break;
					case R.id.contact_dialog_camera:
						// 启动相机程序 拍照
						if (type.equals("head")) {// 设置头像
							try {
								Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
								// Each attempt gets a fresh UUID file name. The write grant lets
								// the camera app write to this cache file through the FileProvider
								// URI.
								photoPath = FileUtils2.cacheDir + "/" + UUID.randomUUID().toString() + ".jpg";
								imageUri = FileProvider.getUriForFile(MyCenterActivity.this, FileOpener.AUTHORITY, new File(photoPath));
								intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
								intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
								startActivityForResult(intent, 0);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (type.equals("sex")) {// 设置性别
							// In sex mode this button means "1" and the photo button means "2". A
							// request is sent only when the value differs from sex, and sex is
							// updated before the server replies.
							newSex = "1";
							if (!newSex.equals(sex)) {
								sex = "1";
								new SaveSexTask().execute(newSex);
							}
						}
						dialog.dismiss();
						break;
					case R.id.contact_dialog_photo:
						if (type.equals("head")) {// 设置头像
							dialog.dismiss();
							// The album path is prepared here so the crop result can be saved to
							// this file later.
							photoPath = FileUtils2.cacheDir + "/" + UUID.randomUUID().toString() + ".jpg";
							Intent intent1 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent1, 1);
						} else if (type.equals("sex")) {// 设置性别
							newSex = "2";
							if (!newSex.equals(sex)) {
								sex = "2";
								new SaveSexTask().execute(newSex);
							}
						}
						dialog.dismiss();
						break;
				}
			}
		});
	}

	class LoadSuperiorTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = DialogManager.getInstance().showTipDialog(MyCenterActivity.this, "正在加载，请稍候...");
		}

		@Override
		protected String doInBackground(String... params) {
			return fetchSuperior(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showSuperior(result);
		}

		/**
		 * Posts userId to ApiUrls.userParent. Any exception leaves the result null, which
		 * showSuperior displays as the hint 无.
		 */
		protected String fetchSuperior(String... args) {
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("userId", loginUserId));
			String result = null;
			try {
				result = ApiClient.postRequest(ApiUrls.userParent, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void showSuperior(String result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result == null || result.equals("")) {
				superiorView.setHint("无");
			} else {
				// The response text is shown directly as the superior's name, but only when
				// handleResponseCode accepts it.
				if (SessionManager.getInstance().handleResponseCode(MyCenterActivity.this, result)) {
					superiorView.setText(result);
				}
			}
		}
	}

	class SaveSexTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = DialogManager.getInstance().showTipDialog(MyCenterActivity.this, "正在提交，请稍候...");
		}

		@Override
		protected String doInBackground(String... params) {
			return submitSex(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onSexSaved(result);
		}

		protected String submitSex(String... params) {
			List<NameValuePair> requestParams = new ArrayList<>();
			requestParams.add(new BasicNameValuePair("sex", params[0]));
			requestParams.add(new BasicNameValuePair("userId", loginUserId));
			String result = null;
			try {
				result = ApiClient.postRequest(ApiUrls.userSexUpdate, requestParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onSexSaved(String result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (SessionManager.getInstance().handleResponseCode(MyCenterActivity.this, result)) {
				// A reply of "1" counts as success: the stored sex is updated and the label
				// follows newSex. Any other reply shows 修改失败.
				if (result.equals("1")) {
					UserLoginDao.updateSex(newSex, loginUserId);
					ToastUtil.showShortToastNoGravity(MyCenterActivity.this, "修改成功");
					if (newSex.equals("1")) {
						sexView.setText("男");
					} else {
						sexView.setText("女");
					}
				} else {
					ToastUtil.showShortToastNoGravity(MyCenterActivity.this, "修改失败");
				}
			}
		}
	}

	public void cropImage(Uri uri) {
		try {
			// Asks for a 1:1 crop at 320 by 320 pixels. With no app to handle it, the catch shows
			// a toast.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 320);
			intent.putExtra("outputY", 320);
			// On the model "M9" the crop writes a JPEG directly to photoPath. Other devices return
			// the bitmap in the result extras under "data".
			if (Build.MODEL.equals("M9")) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			} else {
				intent.putExtra("return-data", true);
			}
			startActivityForResult(intent, 3);
		} catch (Exception e) {
			Toast.makeText(this, "抱歉，您的手机没有本地图库，无法修改头像!", Toast.LENGTH_SHORT).show();
		}
	}

	private void handleCropResult(Intent data) {
		try {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// For "M9" the file at photoPath was written by the crop itself. Otherwise the
				// returned bitmap is saved as JPEG and photoPath takes the saved file's path. An
				// exception leaves photoPath unchanged.
				if (Build.MODEL.equals("M9")) {
					Drawable.createFromPath(photoPath);
				} else {
					Bitmap bitmap = bundle.getParcelable("data");
					File file = ImageUtils.saveBitmapAsJpeg(bitmap, photoPath);
					photoPath = file.getAbsolutePath();
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, "抱歉，您的手机没有本地图库，无法修改头像!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sends this broadcast action with no extras on every resume.
		BroadcastUtils.sendBroadcast(this, "com.zenmeza.cn.connection.RECEIVED", (Map) null);
	}

	/**
	 * 异步上传头像
	 */
	class UploadAvatarTask extends AsyncTask<String, String, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = DialogManager.getInstance().showTipDialog(MyCenterActivity.this, "正在提交照片，请稍候...");
		}

		@Override
		protected String[] doInBackground(String... params) {
			return uploadAvatar(params);
		}

		@Override
		protected void onPostExecute(String[] result) {
			onAvatarUploaded(result);
		}

		/**
		 * Compresses the picture and uploads the compressed file under the original file's name,
		 * then asks for the thumbnail using the returned URL. Returns {imageUrl, miniImageUrl}, or
		 * null when the file is missing or any step throws.
		 */
		protected String[] uploadAvatar(String... args) {
			if (new File(photoPath).exists()) {// 对上传图片进行压缩
				File compressFile = ImageUtils2.compressImageToCache(new File(photoPath).getPath());
				try {
					String imageUrl = FileUploader.uploadImage(new File(photoPath).getName(), compressFile);
					String miniImageUrl = null;
					if (imageUrl != null && !"".equals(imageUrl)) {
						miniImageUrl = ApiRequests.queryPhotoThumbs(loginUserId, imageUrl);
					}
					return new String[] { imageUrl, miniImageUrl };
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onAvatarUploaded(String[] result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Success is judged on result[1], the thumbnail query's reply, equalling "1". Both
			// photo columns are then set to result[0].
			if (result != null && "1".equals(result[1])) {// 如果图片上传成功 改变头像
				UserLoginDao.updatePhotos(result[0], result[0], loginUserId);
				// 拿到图片名字
				String fileName = result[0].substring(result[0].lastIndexOf("/") + 1, result[0].length());
				FileUtils2.renameFile(new File(photoPath), fileName);
				// Clears the cached user so later reads load the updated photo.
				UserCache.clearUser();
				ImageLoaderHelper.loadHeadImage(MyCenterActivity.this, "https://images.example:8888/" + result[0], avatarView);
				ToastUtil.showShortToastNoGravity(MyCenterActivity.this, "修改成功");
			} else {
				ToastUtil.showShortToastNoGravity(MyCenterActivity.this, "上传头像失败..");
			}
		}
	}
}
