/*
 * Screen for writing and submitting a follow-up record for one contact. A record holds text with
 * @mentions, up to five images, a voice clip, a location, a record type and an optional visit and
 * reminder time. Each attachment comes from another activity started with its own request code;
 * onActivityResult stores the returned values in fields, and onClick can clear them again. On
 * save, the input is validated and SubmitRecordTask uploads local images, thumbnails and the
 * recording in the background, builds a JSON object from the fields and sends it with the contact
 * id. On success the activity returns the contact to its caller, posts a statistic event and
 * finishes.
 */
package com.zenmeza.cn.activity.contact;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.ChatLocationActivity;
import com.zenmeza.cn.activity.MyLocationActivity;
import com.zenmeza.cn.activity.SelectContactAndDepartActivity;
import com.zenmeza.cn.activity.VisitRemindActivity;
import com.zenmeza.cn.activity.common.NetPicShowActivity;
import com.zenmeza.cn.activity.common.VoiceActivity;
import com.zenmeza.cn.activity.common.VoicePlayActivity;
import com.zenmeza.cn.activity.custom.CustomRecordeSelectionActivity;
import com.zenmeza.cn.adapter.ReplyGalleryAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.BmRecordDialog;
import com.zenmeza.cn.emoji.EmojiEditText;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.Depart;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.photo.AlbumActivity;
import com.zenmeza.cn.photo.PhotoItem;
import com.zenmeza.cn.upload.FileUploader;
import com.zenmeza.cn.util.BitmapUtil;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.FileOpener;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.ImageUtils2;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.HorizontalListView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AddLinkManRecordActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_add_linkman_record);
		this.initBackButton();
		// Restores the path of the pending camera photo, so that the request-code-0 result can
		// still find the image if the activity was recreated while the camera app was in front.
		if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
			photoFile = new File(savedInstanceState.getString("photoFile"));
		}
		// Registration is needed for onEventMainThread to receive posted image-path lists;
		// onDestroy unregisters it.
		EventBus.getDefault().register(this);
		atUserNames = new ArrayList<String>();
		intent = this.getIntent();
		contact = (Contact) intent.getSerializableExtra("bean");
		// contentLimit must hold a decimal integer string, because initListeners parses it with
		// Integer.parseInt to set the length filter.
		contentLimit = intent.getStringExtra("limit");
		this.initViews();
		this.initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target path across recreation; it is read back in onCreate.
		if (photoFile != null) {
			outState.putString("photoFile", photoFile.getAbsolutePath());
		}
	}

	void initViews(){
		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		saveButton = (Button)findViewById(R.id.add_save);
		locationLayout = (RelativeLayout)findViewById(R.id.rl_location);
		
		followTimeLayout = (RelativeLayout)findViewById(R.id.dynamic_apply_follow_time_layout);
		followTimeLayout.setOnClickListener(this);
		followTimeDeleteIcon = (ImageView)findViewById(R.id.dynamic_apply_follow_time_delete);
		followTimeButton = (Button)findViewById(R.id.add_follow_time);
		followTimeButton.setOnClickListener(this);
		followTimeDeleteIcon.setOnClickListener(this);
		followTimeText = (TextView)findViewById(R.id.tv_follow_time);
		remindTimeText = (TextView)findViewById(R.id.tv_remind_time);

		// 位置信息
		locationText = (TextView) findViewById(R.id.tv_location_text);
		locationDeleteIcon = (ImageView)findViewById(R.id.iv_delete_location);
		locationDeleteIcon.setOnClickListener(this);

		photoButton = (Button) findViewById(R.id.add_bussiness_record_paizhao);
		voiceButton = (Button) findViewById(R.id.add_bussiness_record_luyin);
		locationButton = (Button) findViewById(R.id.add_bussiness_record_dingwei);
		atButton = (Button) findViewById(R.id.add_bussiness_record_at);
		memoInput = (EmojiEditText) findViewById(R.id.tv_bmemo);
		contentCountText = (TextView) findViewById(R.id.publish_content_input_num);
		galleryView = (HorizontalListView) findViewById(R.id.iv_gallery);
		
		// The adapter is given the same imagePaths list that this activity appends to, so
		// notifyDataSetChanged is enough to show new images.
		galleryAdapter = new ReplyGalleryAdapter(context, imagePaths);
		galleryView.setVerticalFadingEdgeEnabled(false);
		galleryView.setHorizontalFadingEdgeEnabled(false);
		galleryView.setAdapter(galleryAdapter);
		
		galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter places the voice item after all images, so a position equal to the
				// image count is the voice slot; with two images, position 2 plays the recording.
				if (position == imagePaths.size()) {// 点击播放的item
					// 点击语音播放
					if (TextUtils.isEmpty(voiceFileName) && TextUtils.isEmpty(voiceUrl)) {
						return;
					}
					Intent inte = new Intent(context, VoicePlayActivity.class);
					// A remote voiceUrl takes priority over the cached recording, which is looked
					// up by name inside FileUtils2.cacheDir.
					if (!TextUtils.isEmpty(voiceUrl)) {
						inte.putExtra("voice_url", voiceUrl);
					} else {
						inte.putExtra("voice_url",
								new File(FileUtils2.cacheDir + File.separator + voiceFileName).getAbsolutePath());
					}
					inte.putExtra("duration", voiceDuration);
					context.startActivity(inte);
				} else {
					// Image positions open the full-screen viewer on the whole list, starting at
					// the tapped index.
					if (imagePaths != null && imagePaths.size() > 0) {
						Intent intent = new Intent(context, NetPicShowActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("listPath", (Serializable) imagePaths);
						bundle.putSerializable("item", position);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}

				}

			}
		});
		
		galleryAdapter.setOnVoiceDeleteListener(new ReplyGalleryAdapter.OnVoiceDeleteListener() {

			@Override
			public void onDelete() {
				// Clears the cached file and every voice field, so validateInput,
				// refreshGalleryVisibility and the upload in build all treat the record as having
				// no voice.
				FileUtils2.deleteCacheFile(voiceFileName);
				galleryAdapter.setVoice("", "");
				voiceFileName = null;
				voiceUrl = null;
				voiceSize = null;
				voiceDuration = null;
				refreshGalleryVisibility();
			}
		});

		memoInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 事件通知父控件不要拦截子控件的点击事件
				v.getParent().requestDisallowInterceptTouchEvent(true);
				// The net effect is that ACTION_DOWN leaves the parent free to intercept, while
				// every later event in the gesture asks it not to, so dragging scrolls the text
				// box itself. Returning false keeps the EditText's normal touch handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 事件通知父控件可以拦截子控件的点击事件
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});
	}
	
	/**
	 * EventBus calls this on the main thread for any posted List<String>; the payload is ignored
	 * and only visibility is recomputed.
	 */
	public void onEventMainThread(List<String> path_str) {
		// 图片列表变化后刷新显示
		refreshGalleryVisibility();
	}
	
	/**
	 *  是否显示语音或者图片
	 */
	public void refreshGalleryVisibility() {
		// The gallery is shown when a voice duration is set or at least one image exists, and is
		// hidden otherwise.
		if (TextUtils.isEmpty(voiceDuration) && (imagePaths == null || imagePaths.size() <= 0)) {
			galleryView.setVisibility(View.GONE);
		} else {
			galleryView.setVisibility(View.VISIBLE);
		}
	}
	
	private void initListeners() {
		locationButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		atButton.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		findViewById(R.id.apply_custom_record).setOnClickListener(this);
		// 限制输入字数
		memoInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.parseInt(contentLimit)) });
		contentCountText.setText("0" + "/" + contentLimit);
		memoInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int count2 = s.toString().length();
				// The counter uses the full untrimmed length, so spaces count toward the shown
				// total.
				contentCountText.setText(String.valueOf(count2) + "/" + contentLimit);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.add_save) {
			try {
				// The text is trimmed only for validation; the submitted content is read again
				// from the input in getMemoText.
				memoText = ((EmojiEditText) findViewById(R.id.tv_bmemo)).getText().toString().trim();
				if (validateInput()) {
					// Without a network connection nothing is sent and the entered data stays in
					// place.
					if (!isNetworkAvailable()) {
						return;
					}

					SubmitRecordTask task = new SubmitRecordTask();
					task.execute(new String[0]);
				}
			} catch (Exception e) {
			}
			
		} else if (v == locationButton) {
			hideKeyboard(memoInput);
			Intent locationIntent = new Intent(this, ChatLocationActivity.class);
			startActivityForResult(locationIntent, 2);
		} else if (v == photoButton) {
			hideKeyboard(memoInput);
			// The photo button and both dialog branches stop at exactly five images; the album is
			// also told to return at most 5 minus the current count.
			if (imagePaths != null && imagePaths.size() == 5) {
				ToastUtil.showLongToast(this, "最多可添加五张图片");
				return;
			}
			showPhotoDialog();
		} else if (v == voiceButton) {
			hideKeyboard(memoInput);
			Intent voiceIntent = new Intent(this, VoiceActivity.class);
			startActivityForResult(voiceIntent, 1);
		}
		else if (v == atButton) {
			hideKeyboard(memoInput);
			Intent intent = new Intent(this, SelectContactAndDepartActivity.class);
			intent.putExtra("departtype", "gone");
			startActivityForResult(intent, 4);
		}
		else if (v == locationDeleteIcon) {
			// Zero coordinates and a null address mark the location as unset, which also stops the
			// location row from opening the map.
			locationLayout.setVisibility(View.GONE);
			longitude = 0;
			latitude = 0;
			address = null;
		} else if (v == locationLayout) {// 到地图页面
			// The map view opens only for a non-empty address, so tapping the row after its
			// location is deleted does nothing.
			if (address != null && !"".equals(address)) {
				Intent intent = new Intent(this, MyLocationActivity.class);
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				intent.putExtra("address", address);
				intent.putExtra("flag", "0");
				startActivity(intent);
			}
		} else if (v.getId() == R.id.apply_custom_record) {
			Intent intent = new Intent(context, CustomRecordeSelectionActivity.class);
			intent.putExtra("recordType", recordType);
			startActivityForResult(intent, 7);
		} else if (v.getId() == R.id.add_follow_time || v.getId() == R.id.dynamic_apply_follow_time_layout) {
			Intent intent = new Intent(context, VisitRemindActivity.class);
			intent.putExtra("visitTime", visitTime);
			intent.putExtra("remindTime", remindTime);
			intent.putExtra("remindId", remindId);
			startActivityForResult(intent, 8);
		}else if (v.getId() == R.id.dynamic_apply_follow_time_delete) {
			// Empty strings are sent as the followTime and remindId in build, so deleting here
			// removes the follow-up from the submitted record.
			visitTime = "";
			remindTime = "";
			remindId = "";
			followTimeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 验证内容
	 * 
	 * @return
	 */
	private boolean validateInput() {
		// A record type is always required; after that, any one of text, a voice file name or at
		// least one image is enough. A record with only a voice clip passes.
		if (TextUtils.isEmpty(recordType)) {
			ToastUtil.showLongToast(this, "记录类型不能为空");
		} else if (memoText == null || "".equals(memoText)) {
			if ((voiceFileName == null || "".equals(voiceFileName)) && (imagePaths == null || imagePaths.size() <= 0)) {
				ToastUtil.showLongToast(this, "记录内容不能为空");
			} else {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	
	/**
	 * 隐藏输入法面版
	 * 
	 * @param editText
	 */
	private void hideKeyboard(EditText editText) {
		// Flag 0 hides the soft keyboard with no extra conditions; it is called before each picker
		// so the keyboard does not stay over it.
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	/**
	 * 接受照相回传的图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 拍照回调
		if (resultCode == Activity.RESULT_OK) {
			// Request codes: 0 camera, 1 voice, 2 location, 3 album, 4 @ selection, 7 record type,
			// 8 visit and reminder time. Results that are not RESULT_OK change nothing.
			switch (requestCode) {
			case 0:
				Bitmap bitmap = null;
				BitmapFactory.Options op = new BitmapFactory.Options();

				op.inSampleSize = 4;
				int degree = BitmapUtil.readExifRotation(photoFile.getAbsolutePath());

				bitmap = BitmapFactory.decodeFile(photoFile.getPath().toString(), op);
				System.out.println("---pic_adress===" + photoFile.getPath());
				bitmap = BitmapUtil.rotateBitmap(degree, bitmap);

				// The compressed file replaces photoFile, and its absolute path is what is listed
				// and later uploaded.
				photoFile = ImageUtils2.compressImageFile(photoFile);
				imagePaths.add(photoFile.getAbsolutePath());
				if (imagePaths.size() > 0) {
					galleryAdapter.notifyDataSetChanged();
					refreshGalleryVisibility();
				}
				break;
			// The voice screen returns duration, cache file name and size as strings; the file
			// name is resolved later against FileUtils2.cacheDir.
			case 1:// 语音
				voiceDuration = data.getStringExtra("filetime");
				voiceFileName = data.getStringExtra("filename");
				voiceSize = data.getStringExtra("filesize");
				galleryAdapter.setVoice(voiceDuration, voiceSize);
				refreshGalleryVisibility();
				break;
			case 2:
				latitude = data.getDoubleExtra("latitude", 0.0);
				longitude = data.getDoubleExtra("longitude", 0.0);
				address = data.getStringExtra("address");

				locationLayout.setVisibility(View.VISIBLE);
				locationText.setText(address);
				break;
			case 3:
				// 相册选取图片
				List<PhotoItem> pics = (List<PhotoItem>) data.getSerializableExtra("pics");
				// Each selected album image is compressed into the cache, and only files with a
				// non-empty path are added, so a failed compression drops that image.
				if (pics.size() > 0) {
					for (PhotoItem item : pics) {
						File compressFile = ImageUtils2.compressImageToCache(item.getPath());
						if (compressFile != null && StringUtil.isNotEmpty(compressFile.getPath())) {
							imagePaths.add(compressFile.getPath());
						}
					}
					if (imagePaths.size() > 0) {
						galleryAdapter.notifyDataSetChanged();
						refreshGalleryVisibility();
					}
				}

				break;
			case 4:
				String atUser = "";
				Bundle bundle = data.getBundleExtra("bundleObj");
				ArrayList<User> listmycheck = (ArrayList<User>) bundle.getSerializable("userList");
				ArrayList<Depart> listdepart = (ArrayList<Depart>) bundle.getSerializable("departList");

				// Each selected user and department is inserted at the current cursor as "@name "
				// and also recorded in atUserNames.
				if (listmycheck != null) {
					for (int i = 0; i < listmycheck.size(); i++) {
						User user = listmycheck.get(i);
						atUser = "@" + user.getUserName();
						atUserNames.add("@" + user.getUserName());
						int index = memoInput.getSelectionStart();
						memoInput.getText().insert(index, atUser + " ");
					}
				}
				if (listdepart != null) {
					for (int i = 0; i < listdepart.size(); i++) {
						Depart depart = listdepart.get(i);
						atUser = "@" + depart.getName();
						atUserNames.add("@" + depart.getName());
						int index = memoInput.getSelectionStart();
						memoInput.getText().insert(index, atUser + " ");

					}
				}
				break;
			case 7:
				recordType = data.getStringExtra("recordType");
				((TextView) findViewById(R.id.apply_custom_text)).setText(recordType);
				break;
			case 8:
				// 回访时间和回访提醒
				visitTime = data.getStringExtra("visitTime");
				remindTime = data.getStringExtra("remindTime");
				remindId = data.getStringExtra("remindId");
				// The follow-up row is shown only when visit time, reminder time and reminder id
				// are all non-empty; otherwise it is hidden while the three values stay stored.
				if(StringUtil.isNotEmpty(visitTime) && StringUtil.isNotEmpty(remindTime) && StringUtil.isNotEmpty(remindId)){
					followTimeLayout.setVisibility(View.VISIBLE);
					followTimeText.setText("回访时间：" + visitTime);
					remindTimeText.setText("回访提醒：" + remindTime);
				}else {
					followTimeLayout.setVisibility(View.GONE);

				}
				break;

			}
		}

		// The superclass is called for every request code and result, including cancelled ones.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * 设置标签文本
	 * 
	 * @param layout
	 * @param text
	 */
	private void setTextById(int layout, String text) {
		TextView tv = (TextView) findViewById(layout);
		tv.setText(text);
	}

	
	/**
	 * 清空输入框
	 */
	private void clearMemo() {
		setTextById(R.id.tv_bmemo, "");
	}

	/**
	 * 获取输入的记录内容
	 */
	private String getMemoText() {
		// Converts the live input text into the submitted content, with a space after each
		// mention.
		return formatMentions(memoInput.getText().toString(), atUserNames);
	}

	/**
	 * 保证每个@提及后跟一个空格
	 */
	public static String formatMentions(String content, List<String> names) {
		// A mention is "@" followed by characters that are neither "@" nor whitespace, so
		// "@Tom@Ann" is read as two mentions. Each match gets one trailing space and the text
		// between matches is copied unchanged. For "hi @Tom@Ann ok" the result is "hi @Tom @Ann
		// ok", and the final trim removes the space added after a mention that ends the text.
		Matcher matcher = Pattern.compile("@[^@\\s]+").matcher(content);
		StringBuffer buffer = new StringBuffer();
		int last = 0;
		while (matcher.find()) {
			buffer.append(content.substring(last, matcher.start()));
			last = matcher.end();
			buffer.append(matcher.group() + " ");
		}
		return buffer.append(content.substring(last, content.length())).toString().trim();
	}
	
	/**
	 * Runs the uploads and the save request off the main thread, then handles the server reply on
	 * it; onPreExecute shows a progress dialog that handleResult dismisses.
	 */
	private class SubmitRecordTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return build((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}

		protected String build(String... params) {
			StringBuilder sbImageId = new StringBuilder();
			StringBuilder sbThumbId = new StringBuilder();
			String voicePath = "";
			String mp3Path = "";
			JSONObject obj = null;
			try {
				if (imagePaths != null && imagePaths.size() > 0) {// 生成上传图片
					for (int i = 0; i < imagePaths.size(); i++) {
						String path = imagePaths.get(i).toString();
						// A path without "storage/", "sdcard/" or "mnt/" is taken to be a value
						// the server already knows and is sent as-is; any other path is uploaded
						// and the returned id is used.
						if (!path.contains("storage/") && !path.contains("sdcard/") && !path.contains("mnt/")) {
							sbImageId.append(path + ",");
						} else {
							File file = new File(imagePaths.get(i));
							String id = FileUploader.uploadImage(System.currentTimeMillis() + ".jpg", file);
							if (TextUtils.isEmpty(id)) {
								ToastUtil.showToast("照片上传失败");
								return null;
							}
							sbImageId.append(id + ",");
						}
						// 生成缩略图
						File file = ImageUtils2.createThumbnail(imagePaths.get(i));
						String id = FileUploader.uploadImage(System.currentTimeMillis() + ".jpg", file);
						if (TextUtils.isEmpty(id)) {
							return null;
						}
						sbThumbId.append(id + ",");
					}
					// Each append ends with a comma, so removing the last character of each
					// builder leaves a list such as "id1,id2". This runs only when at least one
					// image was processed, so neither builder is empty here.
					sbImageId.delete(sbImageId.toString().length() - 1, sbImageId.toString().length());
					sbThumbId.delete(sbThumbId.toString().length() - 1, sbThumbId.toString().length());
					// 生成封面
					String path = imagePaths.get(0);
					if (!path.contains("storage/") && !path.contains("sdcard/") && !path.contains("mnt/")) {
						coverImagePath = path;
					} else {
						// 生成缩略图
						File file = ImageUtils2.createThumbnail(path);
						coverImagePath = FileUploader.uploadImage(System.currentTimeMillis() + ".jpg", file);
						if (TextUtils.isEmpty(coverImagePath)) {
							return null;
						}
					}
				}
				// 上传语音文件
				if (!TextUtils.isEmpty(voiceFileName)) {
					File file = new File(FileUtils2.cacheDir + File.separator + voiceFileName);
					// The recording is uploaded only if the cached file still exists; the server
					// reply is parsed for the stored path and an MP3 path.
					if (file.exists()) {
						String value = FileUploader.uploadRecording(voiceFileName, file);
						JSONObject voiceObj = new JSONObject(value);
						voicePath = voiceObj.getString("filePath");
						mp3Path = voiceObj.getString("fileMp3Path");
					}
				}
				// 发布日志
				obj = new JSONObject();
				obj.put("content", getMemoText());
				obj.put("createtime", DateUtils.getToday());
				obj.put("userId", userId);
				// 图片
				obj.put("imageString", StringUtil.nullToEmpty(sbImageId.toString()));
				// 封面
				obj.put("dynthumb", TextUtils.isEmpty(coverImagePath) ? "" : coverImagePath);
				// 语音
				obj.put("voicePath", voicePath);
				// MP3 格式的语音
				obj.put("mp3path", mp3Path);
				// 音频文件大小
				obj.put("voiceSize", voiceSize);
				// 音频文件的秒长
				obj.put("voiceDuration", voiceDuration);

				obj.put("imgLongitude", longitude);
				obj.put("imgLatitude", latitude);
				obj.put("imgLocation", address);

				// 缩略图
				obj.put("thumbImg", StringUtil.nullToEmpty(sbThumbId.toString()));

				obj.put("recordLabel", recordType);
				
				obj.put("followTime", StringUtil.isNotEmpty(visitTime) ? visitTime : "");
				obj.put("remindId", StringUtil.isNotEmpty(remindId) ? remindId : "");

			} catch (Exception e) {
				e.printStackTrace();
			}
			// obj is still null only if the code failed before it was created; any exception after
			// that still sends whatever fields were already set.
			if (obj == null) {
				return null;
			}
			// The contact id is sent separately from the JSON body, together with the device
			// model.
			return ApiRequests.saveContactRecord(userId, obj.toString(), DeviceUtils.getDeviceModel(), contact.getContactId() + "");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("正在提交请稍后...");
		}

		protected void handleResult(String response) {
			dismissProgressDialog();
			// The reply is parsed only after SessionManager accepts the response code. The
			// server's "msg" is always shown, and "result" decides success.
			if (SessionManager.getInstance().handleResponseCode(context, response)) {
				JSONObject obj = null;
				String msg = "";
				boolean rs = false;
				try {
					obj = new JSONObject(response);
					msg = obj.getString("msg");
					rs = obj.getBoolean("result");
					ToastUtil.showLongToast(context, msg);// 注意按服务器返回的信息提示
					// On success the caller receives the same contact under "bean" with RESULT_OK,
					// a StageStatistic event is posted, and the screen closes.
					if (rs) {
						clearMemo();
						Intent intent = new Intent();

						intent.putExtra("bean", contact);
						AddLinkManRecordActivity.this.setResult(Activity.RESULT_OK, intent);
						
						EventBus.getDefault().post(new StageStatistic(45));
						AddLinkManRecordActivity.this.finish();
					}
					saveButton.setEnabled(true);
				} catch (Exception e) {
					saveButton.setEnabled(true);
				}
			}
			// The save button is re-enabled on every path, whether the request succeeded, failed
			// or could not be parsed.
			saveButton.setEnabled(true);
		}

	}

	private Intent intent = null;
	private ImageView followTimeDeleteIcon;
	private Button followTimeButton;
	private RelativeLayout followTimeLayout;
	private TextView followTimeText;
	private TextView remindTimeText;
	private String recordType;
	private ImageView locationDeleteIcon;
	InputMethodManager inputMethodManager;
	private Button saveButton, photoButton, voiceButton, locationButton, atButton;
	EmojiEditText memoInput;
	TextView contentCountText;
	String contentLimit;
	private BmRecordDialog photoDialog;
	private RelativeLayout locationLayout;
	private TextView locationText;

	private Contact contact;
	private String memoText;
	private ArrayList<String> atUserNames;
	private File photoFile = null;

	private HorizontalListView galleryView;
	private ReplyGalleryAdapter galleryAdapter;
	/**
	 * Holds local file paths of attached images, or values already known to the server; build
	 * treats them differently based on the path text. At most five entries are allowed through the
	 * pickers.
	 */
	private List<String> imagePaths = new ArrayList<String>();
	String thumbUrl;

	/**
	 * File name only, resolved inside FileUtils2.cacheDir when played, uploaded or deleted.
	 */
	String voiceFileName = null;

	private String coverImagePath, voiceUrl, voiceSize, voiceDuration;
	private double longitude = 0, latitude = 0;
	private String address;
	private String visitTime;    //回访时间
	private String remindTime;   //提醒时间
	private String remindId;  //提醒方式
	
	/**
	 * 选择拍照或相册获取图片
	 */
	private void showPhotoDialog() {
		// The dialog is created once and reused; window placement, animation and the click
		// listener are applied again on each show.
		if (photoDialog == null) {
			photoDialog = new BmRecordDialog(AddLinkManRecordActivity.this, R.style.popup_dialog_style);
		}
		Window window = photoDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

		window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
		photoDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		photoDialog.show();
		photoDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.contact_dialog_cancel: {
					photoDialog.dismiss();
					break;

				}
				case R.id.ll_pz: {
					if (imagePaths != null && imagePaths.size() == 5) {
						ToastUtil.showLongToast(AddLinkManRecordActivity.this, "最多可选5张图片");
					} else {
						// A fresh random file in the cache directory is the camera's output
						// target. It is shared through FileProvider with write permission, and its
						// path is kept in photoFile for the request-code-0 result.
						photoFile = new File(FileUtils2.cacheDir + "/" + ImageUtils2.generateRandomFileName(System.currentTimeMillis() + ".jpg"));
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						cameraIntent.putExtra("orientation", 0);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(AddLinkManRecordActivity.this, FileOpener.AUTHORITY, photoFile));
						cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						startActivityForResult(cameraIntent, 0);
					}
					photoDialog.dismiss();
					break;
				}
				case R.id.ll_xc: {
					if (imagePaths != null && imagePaths.size() == 5) {
						ToastUtil.showLongToast(AddLinkManRecordActivity.this, "最多可添加五张图片");
					} else {
						Intent xcintent = new Intent(AddLinkManRecordActivity.this, AlbumActivity.class);
						// The album is limited to the free slots; with three images already
						// attached it may return at most two.
						xcintent.putExtra("max", 5-imagePaths.size());
						startActivityForResult(xcintent, 3);// 相册选择照片
					}
					photoDialog.dismiss();
					break;
				}

				default:
					break;
				}
			}

		});
	}

}
