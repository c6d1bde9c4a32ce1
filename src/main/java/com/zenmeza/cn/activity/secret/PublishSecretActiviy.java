/*
 * Composes and publishes a secret order from a title, text or a voice recording, a deadline, an
 * optional QR-code sign-in window, an audience of users or departments and an optional attached
 * file. Date pickers and the user-select, file-browser and recorder screens write their results
 * into this activity's string fields, mostly through onActivityResult. UploadFileTask uploads an
 * attachment and fills fileName, filePath and fileSize only when the upload succeeds. The save
 * button checks the form and builds a JSON object. SubmitSecretTask then uploads any pending
 * recording, adds its paths, sends the order and, when the response says so, opens
 * MySecretOrderActivity and finishes.
 */
package com.zenmeza.cn.activity.secret;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.FileUploader;
import com.zenmeza.cn.activity.UserSelectActivity;
import com.zenmeza.cn.activity.common.NativeFileActivity;
import com.zenmeza.cn.activity.common.VoiceActivity;
import com.zenmeza.cn.activity.common.VoicePlayActivity;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishSecretActiviy extends BaseActivity {

	Button saveButton;
	TextView contentCountText;
	EditText titleInput, contentInput;

	/**
	 * Holds the audience chosen in UserSelectActivity; any positive result type clears both first.
	 * Submission needs at least one of them to be non-empty.
	 */
	String userIds = "", departId = "";
	
	LinearLayout userScopeLayout;
	TextView userScopeNum;
	/**
	 * Both lists go back into UserSelectActivity on each open so the earlier choice comes with it,
	 * and they are replaced by the lists it returns.
	 */
	List<User> selectedUsers;
	ArrayList<String> departIdList;
	
	LinearLayout userTimeLayout;
	TextView endTimeText;
	
	CheckBox ercodeCheckBox;
	LinearLayout signLayout;
	TextView signStartText, signEndText;
	
	TextView selectFileText;
	/**
	 * Empty until UploadFileTask succeeds, and sent as they are, so an order with no attachment
	 * posts empty strings.
	 */
	String fileName = "", filePath = "", fileSize = "";
	
	/** 录音相关 */
	Button voiceButton, voiceCancelButton;
	/**
	 * voiceFileName names a file inside FileUtils2.cacheDir, and its emptiness means "no
	 * recording" for validation, upload and the record/play switch. voicePath and mp3Path are
	 * filled only from the recording upload response in SubmitSecretTask.
	 */
	String voiceFileName = "", voiceSize = "", voiceDuration = "", voicePath = "";
	String mp3Path = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_secret);
		initBackButton();
		
		// Created before initViews so the click handlers and onActivityResult never start from a
		// null list.
		selectedUsers = new ArrayList<User>();
		departIdList = new ArrayList<String>();
		initViews();
	}

	private void initViews() {
		saveButton = (Button) findViewById( R.id.pubilsh_secret_save_btn);
		titleInput = (EditText) findViewById( R.id.publish_title_input);
		contentInput = (EditText) findViewById( R.id.publish_content_input);
		contentCountText = (TextView) findViewById( R.id.publish_content_input_num);
		
		userScopeLayout = (LinearLayout) findViewById( R.id.publish_user_scope_layout);
		userScopeNum = (TextView) findViewById( R.id.publish_user_scope_num);
		
		userTimeLayout = (LinearLayout) findViewById( R.id.publish_user_time_layout);
		endTimeText = (TextView) findViewById( R.id.publish_end_time_tv);
		
		ercodeCheckBox = (CheckBox) findViewById( R.id.publish_ercode_ch);
		signLayout = (LinearLayout) findViewById( R.id.publish_sign_layout);
		signStartText = (TextView) findViewById( R.id.publish_sign_start_tv);
		signEndText = (TextView) findViewById( R.id.publish_sign_end_tv);
		
		selectFileText = (TextView) findViewById( R.id.publish_user_select_file);
		
		voiceButton = (Button) findViewById( R.id.publish_voice_btn);
		voiceCancelButton = (Button) findViewById( R.id.publish_voice_cancel_btn);
		
		userTimeLayout.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DateTimePickerPopup.create(context)
				.withDate(endTimeText.getText().toString(), "yyyy-MM-dd HH:mm")
				.open("yyyy-MM-dd HH:mm", new DateTimePickerPopup.DateTimeListener() {
					@Override
					public void onDateTimeSelected(String year, String month, String time, String extra) {
						// A time earlier than now is refused with a toast and the old text stays.
						if (isExpired(time)) {
							// 结束时间必须大于当前时间
							ToastUtil.showShortToastNoGravity(PublishSecretActiviy.this, "密令截止时间必须大于当前时间");
						}else {
							endTimeText.setText(time);
						}
					}
				});
			}
		});
		
		signStartText.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DateTimePickerPopup.create(context)
				.withDate(signStartText.getText().toString(), "yyyy-MM-dd HH:mm")
				.open("yyyy-MM-dd HH:mm", new DateTimePickerPopup.DateTimeListener() {
					@Override
					public void onDateTimeSelected(String year, String month, String time, String extra) {
						if (!StringUtil.isEmpty((Object) time)) {
							String end = signEndText.getText().toString();
							// A new start is kept only if it is strictly before any end already
							// chosen; an equal time is refused as well.
							if (!StringUtil.isEmpty((Object) end) && parseTime(time) >= parseTime(end)) {
								ToastUtil.showShortToastNoGravity(PublishSecretActiviy.this, "签到结束时间必须大于开始时间");
							} else {
								signStartText.setText(time);
							}
						}else {
							ToastUtil.showShortToastNoGravity(PublishSecretActiviy.this, "请选择签到开始时间");
						}
					}
				});
			}
		});
		
		signEndText.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DateTimePickerPopup.create(context)
				.withDate(signEndText.getText().toString(), "yyyy-MM-dd HH:mm")
				.open("yyyy-MM-dd HH:mm", new DateTimePickerPopup.DateTimeListener() {
					@Override
					public void onDateTimeSelected(String year, String month, String time, String extra) {
						// The end can be picked only after a start exists, and it must be strictly
						// later than that start.
						if (StringUtil.isEmpty((Object) signStartText.getText().toString())) {
							ToastUtil.showShortToastNoGravity(PublishSecretActiviy.this, "请选择签到开始时间");
						}else {
							// 结束时间必须大于开始时间
							if (parseTime(signStartText.getText().toString()) >= parseTime(time)) {
								ToastUtil.showShortToastNoGravity(PublishSecretActiviy.this, "签到结束时间必须大于开始时间");
							}else {
								signEndText.setText(time);
							}
						}
					}
				});
			}
		});
		
		ercodeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Unchecking only hides the sign-in row, and the chosen times are still sent with
				// needSign "0".
				if (arg1) {
					signLayout.setVisibility(View.VISIBLE);
				} else {
					signLayout.setVisibility(View.GONE);
				}

			}
		});
		
		userScopeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent k = new Intent(PublishSecretActiviy.this,  UserSelectActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("userList",  (Serializable) selectedUsers);
				bundle.putSerializable("departIdList",  departIdList);
				k.putExtras(bundle);
				// Request code 1 is handled in onActivityResult case 1.
				startActivityForResult(k, 1);
			}
		});

		selectFileText.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent k = new Intent( PublishSecretActiviy.this, NativeFileActivity.class);
				k.putExtra( "type", 1);
				k.putExtra( "result_name", "发布密令");
				// Request code 2: the picker returns an "info" JSON string and a "file" path,
				// which start UploadFileTask.
				startActivityForResult(k, 2);
			}
		});
		// 密令文本输入
		contentInput.addTextChangedListener( new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				String text = s.toString();
				int len = text.length();
				// Shows the current length against 140, for example 25 characters shows "25/140".
				contentCountText.setText(len+"/140");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		saveButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isNetworkAvailable()) {
					return;
				}
				String title = titleInput.getText().toString();
				String content = contentInput.getText().toString();
				String endDate = endTimeText.getText().toString();
				String startTime = signStartText.getText().toString();
				String endTime = signEndText.getText().toString();
				// Checks run in this order: title, then text or recording, then deadline, then
				// sign-in times if checked, then audience; the first failure shows a toast and
				// stops.
				if (StringUtil.isEmpty((Object) title)) {
					ToastUtil.showShortToastNoGravity(PublishSecretActiviy.this, "标题不能为空, 请重新输入!");
					return;
				} else if (StringUtil.isEmpty((Object) content) && StringUtil.isEmpty((Object) voiceFileName)) {
					ToastUtil.showShortToastNoGravity(PublishSecretActiviy.this, "请录入文本或者录音内容");
					return;
				} else if (StringUtil.isEmpty((Object) endDate)) {
					ToastUtil.showShortToastNoGravity(PublishSecretActiviy.this, "密令截至时间不能为空, 请重新选择!");
					return;
				}
				// Sent as the string "1" only when QR sign-in is checked and both sign-in times
				// are filled.
				String needSign = "0";
				if (ercodeCheckBox.isChecked()) {
					// 二维码签到
					if (StringUtil.isEmpty((Object) startTime)) {
						ToastUtil.showShortToastNoGravity(PublishSecretActiviy.this, "签到开始时间不能为空, 请重新输入!");
						return;
					} else if (StringUtil.isEmpty((Object) endTime)) {
						ToastUtil.showShortToastNoGravity(PublishSecretActiviy.this, "签到结束时间不能为空, 请重新输入!");
						return;
					}
					needSign = "1";
				}
				if (StringUtil.isEmpty((Object) (userIds + departId))) {
					ToastUtil.showShortToastNoGravity(PublishSecretActiviy.this, "请选择用户范围!");
					return;
				}
				
				try {
					JSONObject obj = new JSONObject();
					obj.put("createUser", userId);
					obj.put("title", title);
					obj.put("content", content);
					obj.put("endDtae", endDate);
					obj.put("startTime", startTime);
					obj.put("endTime", endTime);
					obj.put("userIds", userIds);
					obj.put("departId", departId);
					obj.put("needSign", needSign);
					obj.put("fileName",  fileName);
					obj.put("filePath",  filePath);
					obj.put("fileSize",  fileSize);
					// Voice fields are added later in SubmitSecretTask, because voicePath is known
					// only after the recording upload on the background thread.
					new SubmitSecretTask().execute(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		voiceButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button text is also the state: the literal "录音" means no recording, so it
				// starts the recorder with code 3; any other text plays the cached file with its
				// duration.
				if (voiceButton.getText().toString().toString().trim().equals( "录音")) {
					Intent k = new Intent( PublishSecretActiviy.this, VoiceActivity.class);
					startActivityForResult(k, 3);
				}else {
					Intent k = new Intent( PublishSecretActiviy.this, VoicePlayActivity.class);
					k.putExtra("voice_url", FileUtils2.cacheDir + "/" + voiceFileName);
					k.putExtra("duration", voiceDuration);
					startActivity(k);
				}
			}
		});
		// Deletes the cached file and resets every voice field, so validation and submit see no
		// recording.
		voiceCancelButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				voiceButton.setText("录音");
				deleteVoiceFile( voiceFileName);
				voiceFileName = "";
				voiceDuration = "";
				voiceSize = "";
				voicePath = "";
				mp3Path = "";
				
				voiceCancelButton.setVisibility( View.GONE);
				
				ToastUtil.showShortToastNoGravity(PublishSecretActiviy.this, "录音文件清除成功!");
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK, such as a cancelled picker, leave the current state
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Type 0 or a missing extra changes nothing. Type 1 means individual users, and
				// any other positive type means departments.
				int type = data.getIntExtra("type", 0);
				if( type > 0){
					userIds = "";
					departId = "";
					selectedUsers.clear();
					departIdList.clear();
				}
				if( type == 1){
					selectedUsers = (List<User>) data.getSerializableExtra("userList");
					String users = data.getStringExtra("users");

					// Shows the selected count plus one: 3 users display "4人参与".
					userScopeNum.setText(selectedUsers.size() + 1 + "人参与");
					userIds = users;
				}else if( type > 0){
					String num = data.getStringExtra("num");
					String depart = data.getStringExtra("departId");
					
					departIdList = data.getStringArrayListExtra("departIdList");
					
					int value = 0;
					try {
						// A returned num of "7" displays 8. An unparseable value keeps 0 and shows
						// "0人参与".
						value = Integer.parseInt(num) + 1;
					} catch (Exception e) {

					}
					userScopeNum.setText(value + "人参与");
					departId = depart;
				}
				
				break;
				case 2:	// 选择文件返回
					String info = data.getStringExtra( "info");
					String path = data.getStringExtra( "file");
					new UploadFileTask().execute(info, path);
					break;
				case 3:
					// 录音返回
					voiceFileName = data.getStringExtra("filename");
					voiceDuration = data.getStringExtra("filetime");
					voiceSize = data.getStringExtra("filesize");
					if (voiceFileName == null)
						voiceFileName = "";
					if (voiceDuration == null)
						voiceDuration = "";
					if (voiceSize == null)
						voiceSize = "";
					voiceButton.setText("时长 " +voiceDuration + "\"");
					voiceCancelButton.setVisibility( View.VISIBLE);
					break;
				default:
					break;
			}
		}
	}

	/** 转换时间格式*/
	public static long parseTime(String timeStr){
		// Parses in the default time zone. Text that doesn't match gives a null Date, so getTime
		// then throws a NullPointerException.
		SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm");
		Date date = format.parse(timeStr,  new ParsePosition(0));
		return date.getTime();
	}
	/** 判断是否过期*/
	public static boolean isExpired(String timeStr){
		long now = System.currentTimeMillis();
		// Only a time strictly before now counts as expired.
		if (now > parseTime(timeStr))
			return true;
		return false;
	}
	/** 复制文件名*/
	private void copyVoiceFile(String oldName , String newName){
		// Renames the cached recording to newName through FileUtils2.renameFile; it runs after a
		// successful submit with the server voicePath.
		File file = new File( FileUtils2.cacheDir + File.separator + oldName);
		FileUtils2.renameFile(file, newName);
	}
	/** 删除文件*/
	private void deleteVoiceFile(String name){
		// A file that isn't there is skipped silently.
		File file = new File( FileUtils2.cacheDir + File.separator + name);
		if (file.exists())
			file.delete();
	}
	
	/** 上传文件 */
	private class UploadFileTask extends AsyncTask<String, Void, String> {
		/**
		 * Keeps the picked file's display name, the random upload name and the size between the
		 * background step and the UI step.
		 */
		private String upName, upPath, upSize;
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(String... params) {
			return uploadFile(params);
		}

		// 返回结果，与doInBackground返回对应
		@Override
		protected void onPostExecute(String result) {
			onUploadResult(result);
		}
		protected String uploadFile(String... params) {
			try {
				String info = params[0];
				String filepath = params[1].toString();
				JSONObject obj = new JSONObject(info);
				// Takes the extension from the last dot, so "report.pdf" gives ".pdf". A path with
				// no dot makes substring throw, which the catch below turns into a null result.
				String exten = filepath.substring(filepath
						.lastIndexOf("."), filepath.length());
				// Uploads under a hyphen-free random UUID plus the extension, not under the user's
				// file name.
				String tempPath = UUID.randomUUID().toString().replaceAll("-", "") + exten;
				// info must contain local, name and size; a missing key throws JSONException and
				// the task returns null.
				String local = obj.getString("local");
				String pName = obj.getString("name");
				String pSize = obj.getString("size");
				
				// The chosen file's details are kept on the task and copied to the form only
				// after a successful upload.
				upName = pName;
				upPath = tempPath;
				upSize = pSize;
				File file = new File(local);
				String result = FileUploader.uploadWithName( tempPath, file);
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Shown before the background work starts and dismissed in onUploadResult.
			progressDialog = DialogManager.getInstance().showTipDialog(PublishSecretActiviy.this,
					"文件上传中...");
		}

		protected void onUploadResult(String result) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			// handleResponseCode decides whether the upload counts as successful; the stored path
			// is then parsed from the same response.
			if (SessionManager.getInstance().handleResponseCode(PublishSecretActiviy.this,
					result)) {
				// 上传文件成功
				String path = FileUtils2.parseFilePath(result);
				// After a successful upload, filePath is set to the path the server returned
				// instead of the temporary UUID name.
				FileUtils2.renameFile(new File(upPath), path);
				PublishSecretActiviy.this.fileName = upName;
				PublishSecretActiviy.this.fileSize = upSize;
				PublishSecretActiviy.this.filePath = path;
				selectFileText.setText(fileName);
				ToastUtil.showShortToastNoGravity(PublishSecretActiviy.this,
						"文件上传成功");
			} else {
				// 上传文件失败
				ToastUtil.showShortToastNoGravity(PublishSecretActiviy.this,
						"文件上传失败...");
			}

		}
	}
	
	/** 提交密令数据 */
	private class SubmitSecretTask extends AsyncTask<JSONObject, Void, String> {
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(JSONObject... params){
			return submitOrder(params);
		}

		// 返回结果，与doInBackground返回对应
		@Override
		protected void onPostExecute(String result) {
			onSubmitResult(result);
		}

		protected String submitOrder(JSONObject... params) {
			// Any exception leaves result null, and it still goes to onSubmitResult.
			String result = null;
			try {
				// 上传录音文件
				if (!StringUtil.isEmpty((Object) voiceFileName)) {
					File file = new File(FileUtils2.cacheDir + File.separator + voiceFileName);// 预览的本地录音文件
					String filePaths = FileUploader.uploadRecording(voiceFileName, file);
					JSONObject object = new JSONObject(filePaths);
					voicePath = object.getString("filePath");// 录音文件entityPath
					mp3Path = object.getString("fileMp3Path");
					
					Log.d("PublishSecretActiviy", "录音result--->" + filePaths);
					if (null != voicePath && voicePath.length() > 5 && null == file) {
						return result;
					}
				}
				// 组装数据
				JSONObject obj = params[0];
				obj.put("voicePath", voicePath);// 录音entitypath
				obj.put("mp3path", mp3Path);// mp3文件路径
				obj.put("voiceDuration", voiceDuration);
				obj.put("voiceSize", voiceSize);
				result = ApiRequests.saveSecretOrder(userId, obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			// Uses the general dialog instead of the upload tip, and onSubmitResult closes it.
			progressDialog = DialogManager.getInstance()
					.showDialog(PublishSecretActiviy.this);
		}

		protected void onSubmitResult(String result) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			if (SessionManager.getInstance()
					.handleResponseCode(PublishSecretActiviy.this, result)) {
				
				// Both check keys are reset to 0 as soon as the response is accepted, before its
				// body is read.
				AppPrefs.saveLongValue(PublishSecretActiviy.this, AppConstants.SECRET_CHECK_KEY, 0);
				AppPrefs.saveLongValue(PublishSecretActiviy.this, AppConstants.MY_SECRET_CHECK_KEY, 0);
				
				System.out.println("result = " + result);
				try {
					JSONObject obj = new JSONObject(result);
					// The server's msg is shown whatever the flag; only a true result goes on to
					// the steps below.
					boolean flag = obj.getBoolean("result");
					String msg = obj.getString("msg");
					ToastUtil.showShortToastNoGravity(
							PublishSecretActiviy.this, msg);
					if (flag) {
						// Renames the local recording to the server voicePath; with no recording
						// both names are empty strings.
						PublishSecretActiviy.this.copyVoiceFile(
								voiceFileName, voicePath);
						long current = System.currentTimeMillis();
						String time = AppPrefs
								.getSecretOrderTime(PublishSecretActiviy.this);
						// Stores now only when nothing is stored yet or the stored millis are
						// older, so it keeps the latest publish time.
						if (time.equals("")
								|| current > Long
										.parseLong(time)) {
							AppPrefs.saveSecretOrderTime(
									PublishSecretActiviy.this,
									String.valueOf(current));
						}
						Intent k = new Intent(PublishSecretActiviy.this,
								MySecretOrderActivity.class);
						startActivity(k);
						// Finishing after opening the list keeps back navigation from returning to
						// the submitted form.
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Reached when handleResponseCode does not accept the response, including a null
				// result from submitOrder.
				ToastUtil.showShortToastNoGravity(PublishSecretActiviy.this,
						"提交密令失败, 请稍候尝试");
			}
		}
	}
}
