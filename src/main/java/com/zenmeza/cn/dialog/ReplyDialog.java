/*
 * A bottom-anchored dialog for composing a reply to a Dynamic: text with @-mentions, up to five
 * pictures and one voice recording. Pickers and the recorder are started through the hosting
 * Activity with request codes 30 (camera), 31 (album), 32 (voice) and 33 (mentions). The dialog
 * handles their results when a DialogEvent arrives on EventBus, which fills picturePaths, the
 * voice fields and atUserNames. Those fields are shared with the gallery adapter, the delete-key
 * handler and ReplySubmitTask. On save, the task uploads the media, posts a JSON reply, and on
 * success increments the Dynamic's reply count, posts it on EventBus and dismisses the dialog.
 */
package com.zenmeza.cn.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.SelectContactAndDepartActivity;
import com.zenmeza.cn.activity.common.NetPicShowActivity;
import com.zenmeza.cn.activity.common.VoiceActivity;
import com.zenmeza.cn.activity.common.VoicePlayActivity;
import com.zenmeza.cn.adapter.ReplyGalleryAdapter;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.emoji.EmojiEditText;
import com.zenmeza.cn.entity.Depart;
import com.zenmeza.cn.entity.DialogEvent;
import com.zenmeza.cn.entity.DynReply;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.photo.AlbumActivity;
import com.zenmeza.cn.photo.PhotoItem;
import com.zenmeza.cn.upload.FileUploader;
import com.zenmeza.cn.util.BitmapUtil;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FileOpener;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.ImageUtils2;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class ReplyDialog extends Dialog implements DialogInterface.OnDismissListener{

	@Bind(R.id.dynamic_reply_input) EmojiEditText dynamicReplyInput;
	@Bind(R.id.dynamic_reply_gallery) HorizontalListView dynamicReplyGallery;
	@Bind(R.id.dynamic_reply_save_btn) TextView dynamicReplySaveBtn;
	InputMethodManager inputMethodManager;
	TextView inputCountView;
	ReplyGalleryAdapter galleryAdapter;
	/**
	 * Paths of compressed local images; the same list instance is handed to galleryAdapter, so
	 * additions show after notifyDataSetChanged. The click checks keep it at five entries or
	 * fewer.
	 */
	ArrayList<String> picturePaths;
	/**
	 * Local thumbnail paths rebuilt during each upload; index i matches picture i, plus one extra
	 * entry for the first picture's cover thumbnail.
	 */
	ArrayList<String> thumbPaths;
	/**
	 * Set just before the camera is launched and read back in request code 30, so it must not be
	 * reassigned in between.
	 */
	File photoFile;
	LoadingDialog progressDialog;
	private DynReply dynReply;
	private Context context;
	Dynamic dynamic;
	String uploadedImgUrl;
	String thumbUrl;
	User currentUser;
	String replyToName;
	String voiceFilePath;
	/**
	 * File name only, resolved against FileUtils2.cacheDir for both playback and upload.
	 */
	String voiceFileName;
	String voiceDuration;
	String voiceFileSize;
	//保存“@”的人或者部门
	ArrayList<String> atUserNames;

	public DynReply getDynReply() {
		return dynReply;
	}

	public void setDynReply(DynReply dynReply) {
		this.dynReply = dynReply;
	}

	/**
	 * replyToName, when non-empty, becomes the "回复@name :" prefix in onCreate. The other
	 * constructor leaves it null, so no prefix is added.
	 */
	public ReplyDialog(Context context, Dynamic dynamic, String replyToName, int theme){
        super(context, theme);
        this.context = context;
        this.dynamic = dynamic;
		this.replyToName = replyToName;
    }

	public ReplyDialog(Context context, Dynamic dynamic, int theme){
        super(context, theme);
        this.context = context;
        this.dynamic = dynamic;
    }
	
	public Dynamic getDynamic() {
		return dynamic;
	}
	
	/**
	 * Under EventBus's naming convention this runs on the main thread. It is the route by which
	 * the hosting Activity's results reach this dialog.
	 */
	public void onEventMainThread(DialogEvent event) {
		Logger.logError("ReplyDialog", "onActivityResult");
		onActivityResult(event.requestCode, event.resultCode, event.data);
	}
	
	/**
	 * Any List<String> posted on the bus only refreshes gallery visibility; the list's contents
	 * are ignored.
	 */
	public void onEventMainThread(List<String> list) {
		updateGalleryVisibility();
	}
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.dialog_dynamic_reply);
		setupWindow();
		// Fields are bound before registering and before any field use below. Registering here and
		// re-checking in onStart avoids a second register call, which EventBus rejects.
		ButterKnife.bind(this);
		EventBus.getDefault().register(this);
		// 获取输入法管理者的对象
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		picturePaths = new ArrayList<String>();
		thumbPaths = new ArrayList<String>();
		atUserNames = new ArrayList<String>();
		currentUser = UserLoginDao.getInstance(context).getUser();
		
		inputCountView = (TextView) findViewById(R.id.dynamic_apply_input_num);
		galleryAdapter = new ReplyGalleryAdapter(context, picturePaths);
		dynamicReplyGallery.setVerticalFadingEdgeEnabled(false);
		dynamicReplyGallery.setHorizontalFadingEdgeEnabled(false);
		dynamicReplyGallery.setAdapter(galleryAdapter);
		dynamicReplyGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				Bundle bundle;
				// Positions 0 to size-1 are pictures, and the position equal to
				// picturePaths.size() is the voice entry. For example, with two pictures, position
				// 2 plays the recording, and only if a file name is set.
				if(position == picturePaths.size()){
					if(voiceFileName != null && !"".equals(voiceFileName)){
						String filePath = FileUtils2.cacheDir + File.separator+voiceFileName;
						File file = new File(filePath);
						intent = new Intent(context, VoicePlayActivity.class);
						intent.putExtra("voice_url", file.getAbsolutePath());
						intent.putExtra("duration", voiceDuration);
						context.startActivity(intent);
					}					
				} else {
					if(picturePaths != null && picturePaths.size()>0){
						intent = new Intent(context, NetPicShowActivity.class);
						bundle = new Bundle();
						bundle.putSerializable("listPath", picturePaths);
						bundle.putSerializable("item", position);
						intent.putExtras(bundle);
						context.startActivity(intent); 						
					}
				}
			}
		});
		// Deleting the voice removes the cached file and resets every voice field, so the upload
		// and the visibility check both see no recording.
		galleryAdapter.setOnVoiceDeleteListener(new ReplyGalleryAdapter.OnVoiceDeleteListener() {
			@Override
			public void onDelete() {
				FileUtils2.deleteCacheFile(voiceFileName);
				galleryAdapter.setVoice("", "");
				voiceFileName = null;
				voiceFilePath = null;
				voiceFileSize = null;
				voiceDuration = null;
				updateGalleryVisibility();
			}
		});

		// The cursor is placed after the prefix. This name is not added to atUserNames, so
		// backspace does not remove it as a single unit.
		if(StringUtil.isNotEmpty((Object) replyToName)){
			dynamicReplyInput.setText("回复@"+replyToName+" :");
			dynamicReplyInput.setSelection(dynamicReplyInput.getText().toString().trim().length());
		}

		setOnDismissListener(this);

		setupInputListeners();
	}
	
	public void updateGalleryVisibility() {
		// && binds tighter than ||, so the gallery shows when the voice has both a name and a
		// duration, or when any picture exists.
		if(!TextUtils.isEmpty(voiceFileName) && !TextUtils.isEmpty(voiceDuration) || 
				picturePaths != null && picturePaths.size()>0) {
			dynamicReplyGallery.setVisibility(View.VISIBLE);
		} else {
			dynamicReplyGallery.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	   super.onWindowFocusChanged(hasFocus);
	   Logger.logError("onWindowFocusChanged", "onWindowFocusChanged "+hasFocus);
	   if(hasFocus) {
		   // The zero-delay post runs after the focus change finishes, so the keyboard request
		   // reaches a focused window.
		   dynamicReplyInput.postDelayed(new Runnable() {
				@Override
				public void run() {
					//弹出软键盘
			        inputMethodManager.showSoftInput(dynamicReplyInput,InputMethodManager.SHOW_IMPLICIT);	 
				}
			},0);
	   }
	}
	
	private void setupInputListeners(){
		dynamicReplyInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Backspace removes a whole mention when the text from the last '@' up to the
				// cursor equals a recorded name. Example: "hi @Tom" with cursor 7 and atUserNames
				// ["@Tom"] gives an '@' at index 3, and substring(3) is "@Tom", so 3 to 7 is
				// deleted and "hi " remains. Mentions are inserted with a trailing space, so the
				// first backspace removes the space normally.
				if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN){
					//当前多行文本编辑框
					EditText editText = dynamicReplyInput;
					Editable edit = editText.getText();
					String inputText = edit.toString();
					//获取光标位置
					int selectionPos = editText.getSelectionStart();
                    if(!TextUtils.isEmpty(inputText) && selectionPos>0 && inputText.contains("@")){
						for(int i=0;i<atUserNames.size();i++){
							//取得@的人名或部门名
							String name = atUserNames.get(i);
							//取得从头到光标位置的字符串
							String nameContent = inputText.substring(0, selectionPos);
							//@的位置
							int locateId = nameContent.lastIndexOf("@");
							//出现“@”符号，且最后“@”后面的内容与@的人名相等时，删除
							if(locateId > -1){
								if(name.equals(nameContent.substring(locateId, nameContent.length()))){
									edit.delete(locateId, nameContent.length());
									// Returning true consumes the key, so the editor does not also
									// delete one more character.
									return true;
								}
							}
						}
                    }
				}
				return false;
			}
		});

		dynamicReplyInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String reportText = s.toString();
				// Whitespace-only text still enables the button; checkContentNotEmpty rejects it
				// later on a trimmed copy.
				if(!TextUtils.isEmpty(reportText)){
					int textLength = reportText.length();
					dynamicReplySaveBtn.setEnabled(true);
					inputCountView.setText(textLength+"/500");
				} else {
					inputCountView.setText("0/500");
					dynamicReplySaveBtn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@OnClick({R.id.dynamic_reply_save_btn, R.id.dynamic_reply_camera_btn, R.id.dynamic_reply_voice_btn, R.id.dynamic_reply_share_btn})
	 public void onClick(View v) {
		switch (v.getId()) {
			// Order matters: the keyboard hides first, then the network check, then the empty
			// check, and only then is the upload started. The "" argument is ignored by
			// uploadFiles.
			case R.id.dynamic_reply_save_btn:
				// 收键盘
				hideKeyboard(dynamicReplyInput);
				// 判断网络
				if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
					// 判断是否为空值
					if (checkContentNotEmpty()) {
						// 上传
						new ReplySubmitTask().execute("");
					}
				}
				break;
			case R.id.dynamic_reply_camera_btn:
				// Only an exact count of five blocks; the album's "max" extra is meant to keep the
				// count from passing five.
				if(picturePaths != null && picturePaths.size() == 5){
					//最多可添加五张图片
					ToastUtil.showLongToast(context,"最多可添加五张图片");
					return;
				}
				showPhotoPicker();
				break;
			case R.id.dynamic_reply_voice_btn:
				Intent vioceintent = new Intent(context,VoiceActivity.class);
				// 录音
				((Activity)context).startActivityForResult(vioceintent, 32);
				break;
			case R.id.dynamic_reply_share_btn:
				Intent peopleintent = new Intent(context, SelectContactAndDepartActivity.class);
				peopleintent.putExtra("departtype", "gone");
				// 选择@的人或部门
				((Activity)context).startActivityForResult(peopleintent, 33);
				break;
			default:
				break;
		}
	}

	// 回调方法，从第二个页面回来的时候会执行这个方法
	@SuppressWarnings("unchecked")
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 根据上面发送过去的请求吗来区别
		if (resultCode == Activity.RESULT_OK){
			// Only RESULT_OK results are handled, so a cancelled camera leaves photoFile pointing
			// to an unused path and nothing is added.
			switch (requestCode) {
			case 30: // 拍照
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 4 decodes the image at a quarter of its width and height, keeping
				// the decoded bitmap small.
				options.inSampleSize = 4;
				int rotation = BitmapUtil.readExifRotation(photoFile.getAbsolutePath());
				Bitmap bmp = BitmapFactory.decodeFile(photoFile.getPath().toString(), options);
				System.out.println("---pic_adress==="+photoFile.getPath());
				BitmapUtil.rotateBitmap(rotation, bmp);
				// The compressed file replaces photoFile, and the compressed path is the one the
				// gallery and the upload use.
				photoFile = ImageUtils2.compressImageFile(photoFile);
				picturePaths.add(photoFile.getAbsolutePath());
				if(picturePaths.size() > 0){
					galleryAdapter.notifyDataSetChanged();
					updateGalleryVisibility();
				}
				break;
			case 31: // 相册
				List<PhotoItem> pics = (List<PhotoItem>) intent.getSerializableExtra("pics");
				if (pics.size() > 0) {
					for (PhotoItem item : pics) {
						// Each picked picture is compressed into the cache, so uploads read cached
						// copies rather than the album originals.
						File file = ImageUtils2.compressImageToCache(item.getPath());
						picturePaths.add(file.getPath());
					}
					if(picturePaths.size() > 0){
						galleryAdapter.notifyDataSetChanged();
					}
					updateGalleryVisibility();
				}
				break;
			case 32: // 录音
				voiceDuration = intent.getStringExtra("filetime");
				voiceFileName = intent.getStringExtra("filename");
				voiceFileSize = intent.getStringExtra("filesize");
				// The recording's strings come from VoiceActivity's extras; voiceFileName is what
				// later locates the file under cacheDir.
				galleryAdapter.setVoice(voiceDuration, voiceFileSize);
				updateGalleryVisibility();
				break;
			case 33: // @的人或部门
				Bundle bundleobj = intent.getBundleExtra("bundleObj");
				ArrayList<User> userList=(ArrayList<User>) bundleobj.getSerializable("userList");
				ArrayList<Depart> departlist=(ArrayList<Depart>) bundleobj.getSerializable("departList");
				if(userList != null){
					for (int i=0;i<userList.size();i++) {
						User user = userList.get(i);
						// Names are recorded as "@name" without the trailing space. The delete-key
						// handler matches that form, and the text receives "@name ".
						atUserNames.add("@"+user.getUserName());
						int index = dynamicReplyInput.getSelectionStart();
						dynamicReplyInput.getText().insert(index, "@"+user.getUserName()+" ");
					}
				}
				if(departlist != null){
					for (int j=0;j<departlist.size();j++) {
						Depart depart = departlist.get(j);
						atUserNames.add("@"+depart.getName());
						int index = dynamicReplyInput.getSelectionStart();
						dynamicReplyInput.getText().insert(index, "@"+depart.getName()+" ");
					}
				}
			}
		} 
	}

	/**
	 * The window is pinned to the bottom and stretched to the full display width, with touches
	 * outside cancelling it.
	 */
	public void setupWindow(){
     Window window = getWindow();
	 window.setGravity(Gravity.BOTTOM);
	 WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	 window.setWindowManager(wm, null, null);
	 setCanceledOnTouchOutside(true);
	 window.setWindowAnimations(R.style.ContactAnimationPreview);
	 Display d = wm.getDefaultDisplay();
	 WindowManager.LayoutParams params = getWindow().getAttributes();
	 params.width = d.getWidth();
	 getWindow().setAttributes(params);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onStop() {
		// Unregistering here pairs with the isRegistered check in onStart, so reopening the dialog
		// re-registers it.
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// 收键盘
		hideKeyboard(dynamicReplyInput);
	}
	
	/**
	 * 获取回复的文本
	 */
	private String getReplyText() {
		String value = dynamicReplyInput.getText().toString();
		return formatAtMentions(value, atUserNames);
	}
	
	public static String formatAtMentions(String source, List<String> nameList) {
		Pattern p = Pattern.compile("@[^@\\s]+");
		Matcher m = p.matcher(source);
		StringBuffer sb = new StringBuffer();
		int start = 0;
		while (m.find()) {
			sb.append(source.substring(start, m.start()));
			start = m.end();
			// match string
			sb.append(m.group() + " ");
			}
		sb.append(source.substring(start, source.length()));
		return sb.toString().trim();
	}

	/**
	 * 内容是否为空
	 * @return 不为空返回 true
	 */
	private boolean checkContentNotEmpty() {
		if(TextUtils.isEmpty(dynamicReplyInput.getText().toString().trim())){
			ToastUtil.showShortToastNoGravity(context, "内容文本不能为空");
			return false;
		}
		return true;
	}

	// 收起键盘
	private void hideKeyboard(final EditText editText) {
		// The hide request is posted so it runs after pending view work; it uses the editor's
		// window token.
		dynamicReplyInput.postDelayed(new Runnable() {
			@Override
			public void run() {
				inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		}, 0);
	}

	private void showPhotoPicker(){
		final BmRecordDialog dialog = new BmRecordDialog(context, R.style.popup_dialog_style);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		window.setWindowManager(wm, null, null);
		dialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		dialog.show();

		dialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				switch (v.getId()) {
					case R.id.ll_pz:
						if(picturePaths != null && picturePaths.size() == 5){
							//最多可选5张图片
							ToastUtil.showLongToast(context,"最多可选5张图片");
						}else {
							// photoFile gets a new randomized cache path before each capture, so
							// request code 30 reads the file this launch wrote.
							photoFile = new File(FileUtils2.cacheDir + "/" + ImageUtils2.generateRandomFileName(
									System.currentTimeMillis() + ".jpg"));
							intent = new Intent("android.media.action.IMAGE_CAPTURE");
							intent.putExtra("orientation", 0);// 设置照片拍照后图片的角度
							// The camera writes through a FileProvider content URI, and the
							// write-grant flag lets the camera app open it.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, FileOpener.AUTHORITY, photoFile));
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							// 启动相机
							((Activity)context).startActivityForResult(intent, 30);
						}
						dialog.dismiss();
						break;
					case R.id.ll_xc:
						if(picturePaths != null && picturePaths.size() == 5){ //最多可添加五张图片
							ToastUtil.showLongToast(context,"最多可添加五张图片");
						}else {
							intent = new Intent(context, AlbumActivity.class);
							// Only the remaining slots are offered, for example 3 when two
							// pictures already exist.
							intent.putExtra("max",5-picturePaths.size());
							((Activity)context).startActivityForResult(intent, 31);
						}
						dialog.dismiss();
						break;
					case R.id.contact_dialog_cancel: //取消
						dialog.dismiss();
						break;
					default:
						break;
				}
			}
		});
	}

	private class ReplySubmitTask extends AsyncTask<String, Integer, String>{
		/**
		 * These accumulators belong to one task instance; each save creates a new task, so URL
		 * lists never carry over.
		 */
		StringBuilder sb = new StringBuilder(); 
		StringBuilder thumbImg = new StringBuilder(); 
		@Override
		protected String doInBackground(String... path) {
			return uploadFiles(path);
		}
		
		@Override
		protected void onPostExecute(String result) {
			onSubmitResult(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = DialogManager.getInstance().showTipDialog(context, "正在提交回复, 请稍候...");
		}
		
		protected String uploadFiles(String... params){
			String replyResult = null;
			try {
				// For each picture, the full image is uploaded, then a thumbnail is created and
				// uploaded. Any empty URL aborts with null, so no reply is posted.
				if(picturePaths != null && picturePaths.size() > 0){
					thumbPaths.clear();
					for (int i = 0; i < picturePaths.size(); i++) {
						String picUrl = FileUploader.uploadImage(System.currentTimeMillis() + ".jpg", new File(picturePaths.get(i)));
						if (TextUtils.isEmpty(picUrl)) {
							return null;
						}
						sb.append(picUrl + ",");
						File files = ImageUtils2.createThumbnail(picturePaths.get(i));
						thumbPaths.add(files.getPath());
						uploadedImgUrl = FileUploader.uploadImage(System.currentTimeMillis() + ".jpg",new File(thumbPaths.get(i)));
						if (TextUtils.isEmpty(uploadedImgUrl)) {
							return null;
						}
						thumbImg.append(uploadedImgUrl + ",");
					}
					// The trailing comma is dropped; two pictures give "u1,u2". The loop has added
					// at least one entry here, so the length is at least 1.
					sb.delete(sb.toString().length()-1, sb.toString().length());
					thumbImg.delete(thumbImg.toString().length()-1, thumbImg.toString().length());
					// A thumbnail of the first picture is made and uploaded again as the single
					// replythumb value, separate from the per-picture thumbImg list.
					File files = ImageUtils2.createThumbnail(picturePaths.get(0));
					thumbPaths.add(files.getPath());
					thumbUrl = FileUploader.uploadImage(System.currentTimeMillis() + ".jpg",new File(thumbPaths.get(0)));
					if (TextUtils.isEmpty(thumbUrl)) {
						return null;
					}
				}
				String voicePath = "";
				String mp3Path = "";
				//判断是否有获取到录音
				if (!TextUtils.isEmpty(voiceFileName)) {
					String filePath = FileUtils2.cacheDir + File.separator+voiceFileName;
					File file = new File(filePath);
					if(file.exists()){
						// The upload response is JSON carrying both the original path and an MP3
						// path; a parse failure falls into the catch below.
						String voiceJsonUrl = FileUploader.uploadRecording(voiceFileName,file);//文件的名称
						JSONObject jsonObject = new JSONObject(voiceJsonUrl);
						voicePath = jsonObject.getString("filePath");
						mp3Path = jsonObject.getString("fileMp3Path");
					}
				}

				JSONObject jobj = new JSONObject();
				//回复的文本内容
				jobj.put("replyTxt", getReplyText());
				//回复者ID
				jobj.put("replyUser", currentUser.getUserId());
				jobj.put("replyUserName", currentUser.getUserName());
				//回复的渠道
				jobj.put("replyChannel", DeviceUtils.getDeviceModel());
				//语音回复的原文件
				jobj.put("replyVoicePath", TextUtils.isEmpty(voicePath)?"":voicePath);
				//语音回复的mp3文件
				jobj.put("replyMp3Path", TextUtils.isEmpty(mp3Path)?"":mp3Path);
				//语音回复的文件大小
				jobj.put("replyVoiceSize", TextUtils.isEmpty(voiceFileSize)?"":voiceFileSize);
				//语音的时长
				jobj.put("replyVoiceDuration", TextUtils.isEmpty(voiceDuration)?"":voiceDuration);
				//多张图片回复的路径用英文","隔开
				jobj.put("imgList",TextUtils.isEmpty(sb.toString())?"":sb.toString());
				//回复的图片缩略图地址
				jobj.put("replythumb", TextUtils.isEmpty(thumbUrl)?"":thumbUrl);
				//多张图片的缩略图地址用英文","隔开
				jobj.put("thumbImg",TextUtils.isEmpty(thumbImg.toString())?"":thumbImg.toString());
				// Any exception in this method leaves replyResult null, and that null is what
				// onSubmitResult receives.
				replyResult = ApiRequests.saveDynamicReply(currentUser.getUserId(),jobj.toString(), dynamic.getDynId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return replyResult;
		}
		
		protected void onSubmitResult(String result){
			try {
				// The reply is parsed only when the session check passes; the server's msg is
				// shown whether or not result is true.
				if(SessionManager.getInstance().handleResponseCode(context, result)){
					JSONObject data = new JSONObject(result);
					String msg = data.getString("msg");
					boolean isSuccess = data.getBoolean("result");
					ToastUtil.showShortToastNoGravity(context, msg);
					if (isSuccess) {
						// The count is incremented locally, and posting the same Dynamic object
						// lets subscribers refresh before the dialog closes.
						dynamic.setReplyNum(dynamic.getReplyNum() + 1);
						//回复提交成功后通知更新视图
						EventBus.getDefault().post(dynamic);
						dismiss();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// In finally, the progress dialog from onPreExecute is closed even when parsing
				// throws.
				DialogManager.getInstance().dismissDialog(progressDialog);
			}
		}
	};
}
