/*
 * Lets the user write a reply to the Dynamic passed in the "bean" extra, with text, up to five
 * images, one voice recording and @-mentions of users or departments, then posts it. Picker
 * screens for camera, album, voice recorder and contact/department selection are started for
 * results with request codes 0, 3, 1 and 4. onActivityResult folds each result into shared state:
 * imagePaths, the voice fields and mentionNames. The save button runs SubmitReplyTask, which
 * uploads images and voice first and then sends a JSON reply carrying their server paths.
 * onBackPressed always hands the Dynamic back with RESULT_OK, so the caller sees a raised reply
 * count only after a successful post.
 */
package com.zenmeza.cn.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.FileUploader;
import com.zenmeza.cn.upload.PlayerManager;
import com.zenmeza.cn.upload.SoundPlayer;
import com.zenmeza.cn.activity.SelectContactAndDepartActivity;
import com.zenmeza.cn.activity.common.VoiceActivity;
import com.zenmeza.cn.adapter.GalleryVisitAdapter;
import com.zenmeza.cn.adapter.PhotoPagerAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.BmRecordDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.emoji.EmojiEditText;
import com.zenmeza.cn.entity.Depart;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.BitmapUtil;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FileOpener;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.ImageUtils2;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.phontoview.HackyViewPager;
import com.zenmeza.cn.photo.AlbumActivity;
import com.zenmeza.cn.photo.PhotoItem;
import com.zenmeza.cn.widget.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云圈回复
 */
public class DynamicReplyActivity extends BaseActivity {

	/**
	 * Lets the anonymous listeners and the inner task pass this activity as a Context without
	 * qualifying this.
	 */
	DynamicReplyActivity activity = this;
	LoadingDialog loadingDialog;
	Button saveButton;
	Button cameraButton;
	Button voiceButton;
	Button shareButton;
	EmojiEditText replyInput; // 输入内容
	TextView inputNumText; // 输入字数
	HorizontalListView imageGallery;
	TextView captureAddText;
	RelativeLayout voiceLayout;
	ImageView voiceLogoDefault;
	ImageView voiceLogoAnim;
	TextView voiceText;
	ImageView deleteVoiceView;
	RelativeLayout galleryLayout;
	InputMethodManager inputMethodManager;
	String replyName;
	ArrayList<String> mentionNames; // 记录@的人
	/**
	 * Stays -1 unless the caller passes a "position" extra.
	 */
	int position = -1;

	Button cancelButton;
	Button deleteButton;
	View popupView;
	String imageUrl;
	String thumbPath;
	HackyViewPager imagePager; // 图片浏览框布局
	GalleryVisitAdapter galleryAdapter;
	/**
	 * File the camera writes into; set just before the camera is launched and read back in the
	 * request-code-0 result.
	 */
	File captureFile;
	PopupWindow previewPopup;
	/**
	 * The same list object is handed to GalleryVisitAdapter and PhotoPagerAdapter, so changing it
	 * and calling notifyDataSetChanged refreshes the strip; the add paths keep it at five or
	 * fewer.
	 */
	ArrayList<String> imagePaths;
	/**
	 * Thumbnail files made during a submit; cleared at the start of each upload run.
	 */
	ArrayList<String> compressedPaths;
	User loginUser;
	String dynamicType = Dynamic.TYPE_SHARE;

	String voiceUrl;
	String voiceDuration; // 时长
	/**
	 * Name relative to FileUtils2.cacheDir; null or empty means no recording is attached, which
	 * both playback and upload check.
	 */
	String voiceFileName;
	String voiceSize; // 文件大小
	MediaPlayer mediaPlayer;
	/**
	 * Flipped by each tap on the voice row; the completion listener sets it back to false.
	 */
	private boolean voicePlaying = false;
	Dynamic dynamic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated while the camera was open: the file the camera writes to comes back.
		if (savedInstanceState != null && savedInstanceState.getString("captureFile") != null) {
			captureFile = new File(savedInstanceState.getString("captureFile"));
		}
		setContentView(R.layout.activity_dynamic_reply);
		initBackButton();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		loginUser = UserLoginDao.getInstance(activity).getUser();
		Intent intent = getIntent();
		dynamic = (Dynamic) intent.getSerializableExtra("bean");
		position = intent.getIntExtra("position", position);
		// The extra key is spelled "replayName"; when it is absent, bindViews leaves the input
		// empty.
		replyName = intent.getStringExtra("replayName");
		imagePaths = new ArrayList<String>();
		compressedPaths = new ArrayList<String>();
		mentionNames = new ArrayList<String>();
		// One player is reused for every playback and reset before each new source.
		mediaPlayer = new MediaPlayer();
		// bindViews must run first, because setListeners attaches to the view fields it fills.
		bindViews();
		setListeners();
	}

	/** 绑定页面控件 **/
	private void bindViews() {
		saveButton = (Button) findViewById(R.id.dynamic_reply_save_btn);
		cameraButton = (Button) findViewById(R.id.dynamic_reply_camera_btn);
		voiceButton = (Button) findViewById(R.id.dynamic_reply_voice_btn);
		shareButton = (Button) findViewById(R.id.dynamic_reply_share_btn);
		replyInput = (EmojiEditText) findViewById(R.id.dynamic_reply_input);
		inputNumText = (TextView) findViewById(R.id.dynamic_apply_input_num);
		galleryLayout = (RelativeLayout) findViewById(R.id.dynamic_reply_gallery_layout);
		imageGallery = (HorizontalListView) findViewById(R.id.dynamic_reply_gallery);
		captureAddText = (TextView) findViewById(R.id.dynamic_reply_capture_add);
		voiceLayout = (RelativeLayout) findViewById(R.id.dynamic_reply_voice_layout);
		voiceLogoDefault = (ImageView) findViewById(R.id.dynamic_reply_voice_logo_default);
		voiceLogoAnim = (ImageView) findViewById(R.id.dynamic_reply_voice_logo_anim);
		voiceText = (TextView) findViewById(R.id.dynamic_reply_voice_text);
		deleteVoiceView = (ImageView) findViewById(R.id.dynamic_reply_delete_voice);

		// Prefills the reply target and puts the cursor at the end: for "Wang" the text is
		// "回复@Wang :", 9 chars, so the selection is 9; the text ends in ':', so trim does not
		// shorten it.
		if (StringUtil.isNotEmpty(replyName)) {
			replyInput.setText("回复@" + replyName + " :");
			replyInput.setSelection(replyInput.getText().toString().trim().length());
		}

	}

	/** 设置页面监听器 **/
	private void setListeners() {
		saveButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		captureAddText.setOnClickListener(this);
		deleteVoiceView.setOnClickListener(this);
		voiceLayout.setOnClickListener(this);

		/** 关于相册部分 **/
		galleryAdapter = new GalleryVisitAdapter(this, imagePaths);
		imageGallery.setVerticalFadingEdgeEnabled(false); // 取消竖直渐变边框
		imageGallery.setHorizontalFadingEdgeEnabled(false); // 取消水平渐变边框
		imageGallery.setAdapter(galleryAdapter);
		imageGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) { // 浏览图片
				if (imagePaths != null && imagePaths.size() > 0)
					showImagePreview(arg2);
			}
		});
		
		// Returning false leaves touch handling, such as cursor placement, to the EditText itself.
		replyInput.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		replyInput.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isSelectMention = false;
				// On backspace, when the text from the last @ before the cursor up to the cursor
				// equals a recorded mention, that whole mention is deleted in one keystroke and
				// the event is consumed; otherwise false lets normal one-char deletion run.
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) { // 删除键触发
					Editable editable = replyInput.getText();
					String replyTxt = editable.toString();
					int selectionIndex = replyInput.getSelectionStart();
					if (TextUtils.isEmpty(replyTxt)) { // 输入内容为空，不处理
						return false;
					}
					if (selectionIndex > 0 && replyTxt.contains("@")) { // 选择大于0字符串是包含@的关键字，继续处理
						// The candidate depends only on the cursor, so the loop is a membership
						// test against mentionNames. Example: "hi @Li " with the cursor at 7 gives
						// candidate "@Li ", no match, so the space goes normally; the next
						// backspace at 6 gives "@Li", which matches, and deletes 3..6, leaving "hi
						// ".
						for (int i = 0; i < mentionNames.size(); i++) { // 如果当前@的人存在于引用的文本中则删除自己跟随的内容
							String mark = mentionNames.get(i);
							String replyTxtAtCursor = replyTxt.substring(0, selectionIndex);
							int atIndex = replyTxtAtCursor.lastIndexOf("@");
							if (atIndex > -1) {
								String mentionName = replyTxtAtCursor.substring(atIndex, replyTxtAtCursor.length());
								if (mark.equals(mentionName)) { // 在集合中存在的才去处理
									editable.delete(atIndex, replyTxtAtCursor.length());
									isSelectMention = true;
									return isSelectMention;
								}
							}
						}
					}
				}
				return isSelectMention;
			}
		});
		replyInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the current length in UTF-16 chars over 500, e.g. 12 chars gives "12/500";
				// empty text gives "0/500".
				String str = s.toString();
				if (TextUtils.isEmpty(str)) {
					inputNumText.setText("0/500");
				} else {
					int length = str.length();
					inputNumText.setText(length + "/500");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Builds a new full-screen popup with a pager over imagePaths that opens at the tapped index;
	 * a popup and pager adapter are created on every call.
	 */
	private void showImagePreview(int currentpage) {
		popupView = LayoutInflater.from(this).inflate(R.layout.item_viewpager, null);
		imagePager = (HackyViewPager) popupView.findViewById(R.id.expanded_image);
		imagePager.setVisibility(View.VISIBLE);
		previewPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		previewPopup.setFocusable(true);
		previewPopup.setOutsideTouchable(true);
		// Color 0 gives a fully transparent background behind the pager.
		previewPopup.setBackgroundDrawable(new ColorDrawable(0));
		previewPopup.setAnimationStyle(R.style.popupBottomAnimation);
		previewPopup.showAtLocation(popupView, Gravity.CENTER, 0, -1);
		// Any touch that reaches the popup content view closes the preview.
		previewPopup.getContentView().setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				previewPopup.setFocusable(false);
				previewPopup.dismiss();
				return true;
			}
		});
		cancelButton = (Button) popupView.findViewById(R.id.hide_btn_cancle);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				previewPopup.setFocusable(false);
				previewPopup.dismiss();
			}
		});
		deleteButton = (Button) popupView.findViewById(R.id.hide_btn_delete);
		PhotoPagerAdapter adapter = new PhotoPagerAdapter(activity, imagePaths, previewPopup, imagePager, imageGallery);
		adapter.setMode("1");
		adapter.setRootView(popupView);
		adapter.setCurrentIndex(currentpage);
		imagePager.setAdapter(adapter);
		// Keeps two pages on each side of the current one in memory.
		imagePager.setOffscreenPageLimit(2);
		imagePager.setCurrentItem(currentpage);
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the image of the page the pager shows, which a swipe may have moved
				// away from the tapped one, then refreshes the strip.
				imagePaths.remove(imagePager.getCurrentItem());
				galleryAdapter.notifyDataSetChanged();
				previewPopup.setFocusable(false);
				previewPopup.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.dynamic_reply_save_btn: // 提交评论内容
			hideKeyboard(replyInput);
			// Submitting needs network and non-blank text, even when images or a voice clip are
			// attached.
			if (NetworkUtil.getInstance().checkNetworkOrToast(activity) && checkContentNotEmpty()) {
				// The "" argument reaches submitReply as args, which it does not read.
				new SubmitReplyTask().execute("");
			}
			break;
		case R.id.dynamic_reply_camera_btn:// 拍照
			hideKeyboard(replyInput);
			// The camera and add buttons refuse at exactly five images; the dialog checks again,
			// and the album picker is told how many slots are left.
			if (imagePaths != null && imagePaths.size() == 5) {
				ToastUtil.showLongToast(activity, "最多可添加五张图片");
			} else {
				showPhotoDialog();
			}
			break;
		case R.id.dynamic_reply_voice_btn: // 语音
			// Stops any playing clip before a new recording is made; request code 1 is handled in
			// onActivityResult.
			stopVoice();
			hideKeyboard(replyInput);
			startActivityForResult(new Intent(activity, VoiceActivity.class), 1);
			break;
		case R.id.dynamic_reply_share_btn: // 分享
			hideKeyboard(replyInput);
			Intent intent = new Intent(activity, SelectContactAndDepartActivity.class);
			intent.putExtra("departtype", "gone");
			// Request code 4 brings back the chosen users and departments, which become mentions.
			startActivityForResult(intent, 4);
			break;
		case R.id.dynamic_reply_capture_add:
			if (imagePaths != null && imagePaths.size() == 5) {
				ToastUtil.showLongToast(activity, "最多可添加五张图片");
			} else {
				showPhotoDialog();
			}
			break;
		case R.id.dynamic_reply_voice_layout: // 语音播放
			// Each tap flips voicePlaying: true resets the player, plays the cached file and
			// starts the frame animation; false stops playback and the animation. A failure in the
			// try, such as a missing file or a prepare error, ends in the toast.
			if (voiceFileName != null && !"".equals(voiceFileName)) {
				voicePlaying = !voicePlaying;
				if (voicePlaying) {
					try {
						voiceLogoDefault.setVisibility(View.GONE);
						voiceLogoAnim.setVisibility(View.VISIBLE);
						AnimationDrawable animdroid = (AnimationDrawable) voiceLogoAnim.getDrawable();
						animdroid.start();
						// reset returns the player to its idle state, so setDataSource is allowed
						// again after an earlier play or stop.
						mediaPlayer.reset();
						File file = new File(FileUtils2.cacheDir + File.separator + voiceFileName);
						mediaPlayer.setDataSource(file.getAbsolutePath());
						mediaPlayer.prepare();
						mediaPlayer.start();
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) { // 播放结束
								SoundPlayer.play(activity, R.raw.play_completed);
								voicePlaying = false;
								AnimationDrawable animdroid = (AnimationDrawable) voiceLogoAnim.getDrawable();
								animdroid.stop(); // 动画停止
							}
						});
						PlayerManager.getInstance().addSound(mediaPlayer);

					} catch (Exception ex) {
						ToastUtil.showShortToastNoGravity(activity, "播放语音失败");
						System.out.println("--播放录音--记录Error--" + ex.getLocalizedMessage());
					}
				} else {
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						AnimationDrawable animdroid = (AnimationDrawable) voiceLogoAnim.getDrawable();
						animdroid.stop(); // 动画停止
					}
				}
			}
			break;
		case R.id.dynamic_reply_delete_voice:
			// Stops playback before the cached file is deleted; clearing voiceFileName makes
			// submitReply skip the voice upload and send empty voice fields.
			voiceLayout.setVisibility(View.GONE);
			stopVoice();
			FileUtils2.deleteCacheFile(voiceFileName);
			voiceFileName = null;
			voiceUrl = null;
			voiceSize = null;
			voiceDuration = null;
			break;
		}
	}

	/** 获取格式化@内容后的回复文本 **/
	private String getReplyText() {
		String replyText = replyInput.getText().toString();
		replyText = formatMentions(replyText, mentionNames);
		return replyText;
	}

	public static String formatMentions(String originStr, List<String> extra) {
		// 每个@的内容后面补一个空格
		Pattern pattern = Pattern.compile("@[^@\\s]+");
		Matcher matcher = pattern.matcher(originStr);
		StringBuffer result = new StringBuffer();
		int resultIndex = 0;
		while (matcher.find()) {
			result.append(originStr.substring(resultIndex, matcher.start()));
			resultIndex = matcher.end();
			String mark = matcher.group();
			result.append(mark + " ");
		}

		// Copies the tail after the last match; with no match resultIndex is 0, so the result is
		// just the trimmed input.
		result.append(originStr.substring(resultIndex, originStr.length()));
		String replyStr = result.toString().trim();
		return replyStr;

	}

	/***
	 * 选择拍照或相册
	 */
	private void showPhotoDialog() {
		// Bottom-anchored chooser with camera, album and cancel items; camera and album each
		// recheck the five-image cap.
		final BmRecordDialog dialog = new BmRecordDialog(this, R.style.popup_dialog_style);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		dialogWindow.setWindowManager(m, null, null);
		dialog.setCanceledOnTouchOutside(true);
		dialogWindow.setWindowAnimations(R.style.ContactAnimationPreview);
		dialog.show();
		dialog.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ll_pz:
					if (imagePaths != null && imagePaths.size() == 5) {
						ToastUtil.showLongToast(activity, "最多可选5张图片");
					} else {
						// captureFile must be assigned before launching, because the
						// request-code-0 result reads it and onSaveInstanceState keeps its path.
						captureFile = new File(FileUtils2.cacheDir + "/" + ImageUtils2.generateRandomFileName(System.currentTimeMillis() + ".jpg"));
						Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						captureIntent.putExtra("orientation", 0);
						// The camera app gets a FileProvider content URI for the file, and the
						// write-grant flag lets it write the photo there.
						captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(DynamicReplyActivity.this, FileOpener.AUTHORITY, captureFile));
						captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						startActivityForResult(captureIntent, 0);
					}
					dialog.dismiss();
					break;
				case R.id.ll_xc:
					if (imagePaths != null && imagePaths.size() == 5) {
						ToastUtil.showLongToast(activity, "最多可添加五张图片");
					} else {
						Intent intent = new Intent(DynamicReplyActivity.this, AlbumActivity.class);
						// Passes the free slots, e.g. 2 images in the strip gives max 3.
						intent.putExtra("max", 5 - galleryAdapter.getCount());
						startActivityForResult(intent, 3);
					}
					dialog.dismiss();
					break;
				case R.id.contact_dialog_cancel:
					dialog.dismiss();
					break;
				default:
					break;
				}

			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target path so onCreate can rebuild captureFile if the activity is
		// recreated while the camera runs.
		if (captureFile != null) {
			outState.putString("captureFile", captureFile.getAbsolutePath());
		}
	}

	/**
	 * Only RESULT_OK results change state; a cancelled picker leaves everything as it was, and
	 * super is called in every case.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// 拍摄照片
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Decodes at a quarter of the width and height, e.g. 4000x3000 becomes 1000x750.
				opts.inSampleSize = 4; // 采样率为4
				int degree = BitmapUtil.readExifRotation(captureFile.getAbsolutePath());
				Bitmap bm = BitmapFactory.decodeFile(captureFile.getPath().toString(), opts);
				System.out.println("---pic_adress===" + captureFile.getPath());
				BitmapUtil.rotateBitmap(degree, bm); // 调整照片的旋转角度--拍照
				// The compressed file replaces captureFile, and its path is the one listed and
				// later uploaded.
				captureFile = ImageUtils2.compressImageFile(captureFile);
				imagePaths.add(captureFile.getAbsolutePath());
				// 设置相册的初始载入值
				if (imagePaths.size() > 0) { // 更新展示的数据
					galleryAdapter.notifyDataSetChanged();
					galleryLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 1: // 获取语音录制结果
				voiceLayout.setVisibility(View.VISIBLE);
				// VoiceActivity returns "filetime", "filename" and "filesize"; the label reads
				// "录音" plus the duration plus "秒".
				voiceDuration = data.getStringExtra("filetime");
				voiceFileName = data.getStringExtra("filename");
				voiceSize = data.getStringExtra("filesize");
				voiceText.setText("录音" + voiceDuration + "秒"); // 设置语音的控件值
				break;
			case 3: // 从相册返回的数据
				// The album returns its selection as a list of PhotoItem under "pics"; each
				// picture is compressed before its path is added.
				List<PhotoItem> intentPaths = (List<PhotoItem>) data.getSerializableExtra("pics");
				if (intentPaths.size() > 0) {
					for (PhotoItem item : intentPaths) { // 获取所有返回的数据集合，重新设置
						File file = ImageUtils2.compressImageFile(new File(item.getPath()));
						imagePaths.add(file.getPath());
					}

					if (imagePaths.size() > 0) { // 更新展示的数据
						galleryAdapter.notifyDataSetChanged();
						galleryLayout.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 4: // 获取被分享的用户或者部门信息
				// Each chosen user or department is recorded as "@name" and inserted at the cursor
				// as "@name " with a trailing space, so the trailing space is removed first on
				// backspace and the mention only on the next one.
				Bundle bundleResult = data.getBundleExtra("bundleObj");
				ArrayList<User> userList = (ArrayList<User>) bundleResult.getSerializable("userList");
				ArrayList<Depart> departList = (ArrayList<Depart>) bundleResult.getSerializable("departList");
				if (userList != null) {
					for (int i = 0; i < userList.size(); i++) {
						User user = userList.get(i);
						mentionNames.add("@" + user.getUserName());
						int cursorIndex = replyInput.getSelectionStart();
						replyInput.getText().insert(cursorIndex, "@" + user.getUserName() + " ");
					}
				}
				if (departList != null) {
					for (int i = 0; i < departList.size(); i++) {
						Depart depart = departList.get(i);
						mentionNames.add("@" + depart.getName());
						int cursorIndex = replyInput.getSelectionStart();
						replyInput.getText().insert(cursorIndex, "@" + depart.getName() + " ");
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void hideKeyboard(EditText editText) {
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/** 判断内容是不是空 **/
	private boolean checkContentNotEmpty() {
		if (TextUtils.isEmpty(replyInput.getText().toString().trim())) {
			ToastUtil.showShortToastNoGravity(this, "内容文本不能为空");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * onPreExecute shows the loading dialog on the UI thread, doInBackground uploads and posts,
	 * and onPostExecute reads the reply and dismisses the dialog. Each click creates a new task,
	 * so thumbUrls starts empty.
	 */
	private class SubmitReplyTask extends AsyncTask<String, String, String> {
		StringBuilder thumbUrls = new StringBuilder();

		@Override
		protected String doInBackground(String... params) {
			String response = submitReply(params);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			onSubmitResult(response);
		}

		/**
		 * For every image the original is uploaded and then a thumbnail made from it; an empty URL
		 * from either upload returns null at once, so no reply request is sent. Any exception is
		 * printed and also ends in null.
		 */
		protected String submitReply(String... args) {
			StringBuilder imgPaths = new StringBuilder();
			String response = null;
			try {
				if (imagePaths != null && imagePaths.size() > 0) {
					// Clearing keeps index i of compressedPaths aligned with image i for this run.
					compressedPaths.clear();
					for (int i = 0; i < imagePaths.size(); i++) {
						// 1 发送原图
						String imgPath = FileUploader.uploadImage(System.currentTimeMillis() + ".jpg", new File(imagePaths.get(i)));
						if (TextUtils.isEmpty(imgPath)) {
							return null;
						}
						imgPaths.append(imgPath + ",");

						// 压缩图片
						File file = ImageUtils2.createThumbnail(imagePaths.get(i));
						compressedPaths.add(file.getPath()); // 保存压缩图片的路径

						// 2 发送缩略图
						imageUrl = FileUploader.uploadImage(System.currentTimeMillis() + ".jpg", new File(compressedPaths.get(i)));
						if (TextUtils.isEmpty(imageUrl)) {
							return null;
						}
						thumbUrls.append(imageUrl + ",");
					}
					// Drops the trailing comma; the loop ran at least once, so there is one to
					// drop, e.g. two images give "u1,u2".
					imgPaths.delete(imgPaths.toString().length() - 1, imgPaths.toString().length());
					thumbUrls.delete(thumbUrls.toString().length() - 1, thumbUrls.toString().length());

					// 上传缩略图
					File file = ImageUtils2.createThumbnail(imagePaths.get(0));
					compressedPaths.add(file.getPath()); // 保存压缩图片的路径
					thumbPath = FileUploader.uploadImage(System.currentTimeMillis() + ".jpg", new File(compressedPaths.get(0)));
					if (TextUtils.isEmpty(thumbPath)) {
						return null;
					}
				}

				String voicePath = "";
				String mp3Path = "";
				// Voice is uploaded only when a name is set and the file exists in cacheDir;
				// otherwise both paths stay "". The upload reply is JSON with "filePath" and
				// "fileMp3Path", and a missing key throws into the catch.
				if (!TextUtils.isEmpty(voiceFileName)) {
					File audioFile = new File(FileUtils2.cacheDir + File.separator + voiceFileName);
					if (audioFile.exists()) { // 上传语音文件
						String voiceResultJson = FileUploader.uploadRecording(voiceFileName, audioFile);
						JSONObject joVoice = new JSONObject(voiceResultJson);
						voicePath = joVoice.getString("filePath");
						mp3Path = joVoice.getString("fileMp3Path"); // mp3格式文件
					}
				}

				// Empty values are sent as "" rather than left out; replyChannel carries the
				// device model.
				JSONObject joData = new JSONObject();
				joData.put("replyTxt", getReplyText());
				joData.put("replyUser", loginUser.getUserId()); // 用户id
				joData.put("replyUserName", loginUser.getUserName()); // 用户名称
				joData.put("replyChannel", DeviceUtils.getDeviceModel());// 客户端登录渠道
				joData.put("replyVoicePath", TextUtils.isEmpty(voicePath) ? "" : voicePath);
				joData.put("replyMp3Path", TextUtils.isEmpty(mp3Path) ? "" : mp3Path);
				joData.put("replyVoiceSize", TextUtils.isEmpty(voiceSize) ? "" : voiceSize);
				joData.put("replyVoiceDuration", TextUtils.isEmpty(voiceDuration) ? "" : voiceDuration);
				joData.put("imgList", TextUtils.isEmpty(imgPaths.toString()) ? "" : imgPaths.toString());
				joData.put("replythumb", TextUtils.isEmpty(thumbPath) ? "" : thumbPath);
				joData.put("thumbImg", TextUtils.isEmpty(thumbUrls.toString()) ? "" : thumbUrls.toString());// 多张图片的缩略图

				// Posts the JSON string together with the user id and the id of the Dynamic being
				// replied to.
				response = ApiRequests.saveDynamicReply(loginUser.getUserId(), joData.toString(), dynamic.getDynId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showTipDialog(activity, "正在提交回复, 请稍候...");
		}

		/**
		 * When handleResponseCode accepts the response, the "msg" text is always shown; only
		 * "result" true raises the reply count and leaves via onBackPressed. The finally block
		 * dismisses the loading dialog even when parsing fails.
		 */
		protected void onSubmitResult(String response) {
			try {
				if (SessionManager.getInstance().handleResponseCode(activity, response)) {
					JSONObject jo = new JSONObject(response);
					String msg = jo.getString("msg");
					boolean success = jo.getBoolean("result");
					ToastUtil.showShortToastNoGravity(activity, msg);
					if (success) { // 保存成功
						dynamic.setReplyNum(dynamic.getReplyNum() + 1);
						onBackPressed();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				DialogManager.getInstance().dismissDialog(loadingDialog);
			}
		}
	}

	@Override
	public void onBackPressed() {
		stopVoice();
		Intent intent = new Intent();
		intent.putExtra("bean", dynamic);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	/**
	 * Only stops a player that is playing; nothing happens when it is idle.
	 */
	private void stopVoice() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}
}
