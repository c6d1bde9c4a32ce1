/*
 * Screen for composing a follow-up record about the customer passed in as "bean". The record can
 * hold mention-formatted text, up to five photos, one voice clip, a location, linked contacts, a
 * required record type and a visit reminder. Each attachment comes from another activity started
 * with its own request code, and onActivityResult writes the returned values into fields and
 * updates the matching views. Save runs checkInput and then SubmitRecordTask, which uploads local
 * files off the main thread, builds one JSON body from the fields and sends it with
 * ApiRequests.saveCustomerUsers. The activity is registered with EventBus from onCreate until
 * onDestroy.
 */
package com.zenmeza.cn.activity.custom;

import de.greenrobot.event.EventBus;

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
import com.zenmeza.cn.adapter.ReplyGalleryAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.BmRecordDialog;
import com.zenmeza.cn.emoji.EmojiEditText;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.Depart;
import com.zenmeza.cn.entity.User;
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
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Request codes used with startActivityForResult: 0 camera, 1 voice, 2 location, 3 album, 4
 * @-mention picker, 6 linked contacts, 7 record type, 8 visit time and reminder.
 */
public class AddCustomRecordActivity extends BaseActivity {

	private Intent intent = null;
	private Custom custom = null;
	private Button photoButton = null;
	private Button voiceButton = null;
	private Button locationButton = null;
	private Button atButton = null;
	private Button contactAtButton;
	/**
	 * Target file for a camera capture, created in the photo dialog before the camera starts and
	 * read back under request code 0; its path is saved in the instance state so a recreated
	 * activity can still find it.
	 */
	private File photoFile = null;
	private HorizontalListView gallery = null;
	/**
	 * The same list instance is handed to galleryAdapter, so adding a path and calling
	 * notifyDataSetChanged is enough to show it. It holds local compressed files or remote paths,
	 * and the photo dialog stops adding at five entries.
	 */
	private List<String> pictures = new ArrayList<String>();
	/**
	 * Set only by the record type picker (request 7); checkInput refuses to save while it is
	 * empty.
	 */
	private String recordType;

	/**
	 * File name relative to FileUtils2.cacheDir; the full path is rebuilt for playback, deletion
	 * and upload.
	 */
	private String voiceFileName = null;


	private RelativeLayout locationLayout = null;
	private TextView locationText = null;
	private ImageView locationDeleteIcon = null;

	private RelativeLayout followTimeLayout;
	private ImageView followTimeDeleteIcon;
	private TextView visitTimeText;
	private TextView followTimeText;
	private Button followTimeButton;

	private String voiceUrl = null;
	private String voiceSize = null;
	private String voiceDuration = null;
	public String thumbPath;
	/**
	 * Coordinates of 0 with a null address mean no location is attached; the delete icon restores
	 * exactly this state.
	 */
	private double longitude = 0;
	private double latitude = 0;
	private String address = null;
	private String memoText;

	private Button saveButton = null;
	private ReplyGalleryAdapter galleryAdapter;

	private BmRecordDialog actionDialog = null;
	private ArrayList<String> atNames;
	private ArrayList<Contact> contacts = new ArrayList<Contact>();

	/**
	 * Character limit from the "limit" extra; bindListeners parses it with Integer.parseInt, so it
	 * must be a numeric string.
	 */
	String wordLimit;
	InputMethodManager inputMethodManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_custommanage_record);
		initBackButton();
		// Restores the pending camera target so request code 0 can still read the captured photo
		// after the activity was recreated.
		if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
			photoFile = new File(savedInstanceState.getString("photoFile"));
		}
		// Subscribes onEventMainThread; paired with unregister in onDestroy.
		EventBus.getDefault().register(this);

		atNames = new ArrayList<String>();

		intent = getIntent();
		// The customer is used later for its ids and as the result extra, so it has to be present.
		custom = (Custom) intent.getSerializableExtra("bean");
		wordLimit = intent.getStringExtra("limit");
		initViews();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (photoFile != null) {
			outState.putString("photoFile", photoFile.getAbsolutePath());
		}
	}

	EmojiEditText contentInput;
	TextView contentCountText;
	private RelativeLayout contactLayout;
	private ImageView contactDeleteIcon;
	private TextView contactText;
	public String remindTime;
	public String followTime;
	public String remindId;

	void initViews() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		saveButton = (Button) findViewById(R.id.add_save);

		locationLayout = (RelativeLayout) findViewById(R.id.rl_location);
		locationText = (TextView) findViewById(R.id.tv_location_text);
		locationDeleteIcon = (ImageView) findViewById(R.id.iv_delete_location);
		locationDeleteIcon.setOnClickListener(this);

		followTimeLayout = (RelativeLayout) findViewById(R.id.dynamic_apply_follow_time_layout);
		followTimeLayout.setOnClickListener(this);
		followTimeDeleteIcon = (ImageView) findViewById(R.id.dynamic_apply_follow_time_delete);
		followTimeDeleteIcon.setOnClickListener(this);
		visitTimeText = (TextView) findViewById(R.id.tv_visit_time);
		followTimeText = (TextView) findViewById(R.id.dynamic_apply_follow_time_text);

		photoButton = (Button) findViewById(R.id.add_bussiness_record_paizhao);
		voiceButton = (Button) findViewById(R.id.add_bussiness_record_luyin);
		locationButton = (Button) findViewById(R.id.add_bussiness_record_dingwei);
		atButton = (Button) findViewById(R.id.add_bussiness_record_at);
		contactAtButton = (Button) findViewById(R.id.add_bussiness_contact_at);
		contentInput = (EmojiEditText) findViewById(R.id.tv_bmemo);
		contentCountText = (TextView) findViewById(R.id.publish_content_input_num);

		contactLayout = (RelativeLayout) findViewById(R.id.dynamic_apply_contact_layout);
		contactDeleteIcon = (ImageView) findViewById(R.id.dynamic_apply_delete_contact);
		contactText = (TextView) findViewById(R.id.dynamic_apply_contact_text);

		followTimeButton = (Button) findViewById(R.id.add_follow_time);

		gallery = (HorizontalListView) findViewById(R.id.iv_gallery);
		galleryAdapter = new ReplyGalleryAdapter(context, pictures);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setAdapter(galleryAdapter);

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item after the last picture is the voice entry
				if (position == pictures.size()) {
					// The voice entry opens the player only when a clip exists, preferring a
					// remote URL over the cached local file.
					if (!TextUtils.isEmpty(voiceFileName) || !TextUtils.isEmpty(voiceUrl)) {
						Intent intent = new Intent(context, VoicePlayActivity.class);
						if (!TextUtils.isEmpty(voiceUrl)) {
							intent.putExtra("voice_url", voiceUrl);
						} else {
							intent.putExtra("voice_url", new File(FileUtils2.cacheDir + File.separator + voiceFileName).getAbsolutePath());
						}
						intent.putExtra("duration", voiceDuration);
						context.startActivity(intent);
					}
					return;
				}
				// Guards against taps when there are no pictures before the viewer is opened.
				if (pictures == null || pictures.size() <= 0) {
					return;
				}
				Intent intent = new Intent(context, NetPicShowActivity.class);
				Bundle bundle = new Bundle();
				// The viewer gets the whole list plus the tapped index, so it can open on that
				// picture and page through the rest.
				bundle.putSerializable("listPath", (Serializable) pictures);
				bundle.putSerializable("item", position);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		galleryAdapter.setOnVoiceDeleteListener(new ReplyGalleryAdapter.OnVoiceDeleteListener() {
			@Override
			public void onDelete() {
				// Deletes the cached clip and clears all four voice fields, so the gallery,
				// checkInput and the upload all see no voice.
				FileUtils2.deleteCacheFile(voiceFileName);
				galleryAdapter.setVoice("", "");
				voiceFileName = null;
				voiceUrl = null;
				voiceSize = null;
				voiceDuration = null;
				refreshGalleryVisibility();
			}
		});

		contentInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops parents from intercepting the gesture so the editor can scroll its own
				// text, but re-allows interception on ACTION_DOWN; returning false leaves normal
				// EditText handling in place.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}

				return false;
			}
		});
	}

	/**
	 * EventBus callback for List<String> events; it ignores the list and only rechecks whether the
	 * gallery should show.
	 */
	public void onEventMainThread(List<String> picList) {
		refreshGalleryVisibility();
	}

	/**
	 * The gallery hides only when there is no voice duration and no picture. Voice presence is
	 * judged by voiceDuration, so setVoice and the delete listener must keep it in step.
	 */
	public void refreshGalleryVisibility() {
		if (TextUtils.isEmpty(voiceDuration) && (pictures == null || pictures.size() <= 0)) {
			gallery.setVisibility(View.GONE);
		} else {
			gallery.setVisibility(View.VISIBLE);
		}
	}

	private void bindListeners() {
		locationButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		atButton.setOnClickListener(this);
		contactAtButton.setOnClickListener(this);
		contactDeleteIcon.setOnClickListener(this);
		locationLayout.setOnClickListener(this);

		followTimeButton.setOnClickListener(this);

		saveButton.setOnClickListener(this);

		findViewById(R.id.apply_custom_record).setOnClickListener(this);

		// The LengthFilter caps input at wordLimit characters and the counter tracks the current
		// length. For example, a limit of "500" shows "0/500", and twelve typed characters show
		// "12/500".
		contentInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.parseInt(wordLimit)) });
		contentCountText.setText("0" + "/" + wordLimit);
		contentInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				int curLength = arg0.toString().length();
				contentCountText.setText(curLength + "/" + wordLimit);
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
		if (R.id.add_save == v.getId()) {
			try {
				// The trimmed text is stored in memoText before checkInput reads it; any exception
				// in this branch is swallowed, so nothing is submitted.
				memoText = ((EmojiEditText) findViewById(R.id.tv_bmemo)).getText().toString().trim();
				// The upload task starts only when validation passes and isNetworkAvailable
				// returns true.
				if (checkInput() && isNetworkAvailable()) {
					new SubmitRecordTask().execute();
				}
			} catch (Exception e) {
			}
		} else if (v == locationButton) {
			hideKeyboard(contentInput);
			startActivityForResult(new Intent(AddCustomRecordActivity.this, ChatLocationActivity.class), 2);
		} else if (v == photoButton) {
			hideKeyboard(contentInput);
			showPhotoDialog();
		} else if (v == voiceButton) {
			hideKeyboard(contentInput);
			startActivityForResult(new Intent(AddCustomRecordActivity.this, VoiceActivity.class), 1);
		} else if (v == atButton) {
			hideKeyboard(contentInput);
			Intent intent = new Intent(AddCustomRecordActivity.this, SelectContactAndDepartActivity.class);
			// The "departtype" extra is set to "gone" for the picker; mentions come back under
			// request code 4.
			intent.putExtra("departtype", "gone");
			startActivityForResult(intent, 4);
		} else if (v == locationDeleteIcon) {
			// Resets the location to the "none" state of 0, 0 and a null address that the
			// submission sends.
			locationLayout.setVisibility(View.GONE);
			latitude = 0;
			longitude = 0;
			address = null;
		} else if (v == locationLayout) {
			// Tapping the location row opens the map view only when an address has been picked.
			if (address == null || "".equals(address)) {
				return;
			}
			Intent intent = new Intent(AddCustomRecordActivity.this, MyLocationActivity.class);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			intent.putExtra("address", address);
			intent.putExtra("flag", "0");
			startActivity(intent);
		} else if (v.getId() == R.id.add_bussiness_contact_at) {
			Intent intent = new Intent(this, CustomMoreContactActivity.class);
			// Passes the current contacts so the picker can start from them; the new set returns
			// under request code 6.
			intent.putExtra("contactList", contacts);
			intent.putExtra("custId", custom.getCustId());
			startActivityForResult(intent, 6);
		} else if (v.getId() == R.id.dynamic_apply_delete_contact) {
			// The list is cleared in place because getContactIds and the picker both read this
			// same instance.
			if (contacts != null) {
				contacts.clear();
				contactText.setText("");
			}
			contactLayout.setVisibility(View.GONE);
		} else if (v.getId() == R.id.apply_custom_record) {
			Intent intent = new Intent(context, CustomRecordeSelectionActivity.class);
			intent.putExtra("recordType", recordType);
			startActivityForResult(intent, 7);
		} else if (v.getId() == R.id.add_follow_time || v.getId() == R.id.dynamic_apply_follow_time_layout) {
			Intent intent = new Intent(context, VisitRemindActivity.class);
			intent.putExtra("visitTime", followTime);
			intent.putExtra("remindTime", remindTime);
			intent.putExtra("remindId", remindId);
			startActivityForResult(intent, 8);
		} else if (v.getId() == R.id.dynamic_apply_follow_time_delete) {
			// Empty strings hide the row, and the submission sends "" for followTime and remindId.
			followTime = "";
			remindTime = "";
			remindId = "";
			followTimeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true only when a record type is set and at least one of text, a voice file name or a
	 * picture is present; otherwise it shows a toast and returns false.
	 */
	private boolean checkInput() {
		if (TextUtils.isEmpty(recordType)) {
			ToastUtil.showLongToast(this, "记录类型不能为空");
		} else if ((memoText == null || "".equals(memoText)) && (voiceFileName == null || "".equals(voiceFileName)) && (pictures == null || pictures.size() <= 0)) {
			ToastUtil.showLongToast(this, "记录内容不能为空");
		} else {
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// Reads the EXIF rotation and decodes a copy at a quarter of each dimension
				// (inSampleSize 4); the gallery gets the path of the compressed file from
				// compressImageFile, which photoFile now points to.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				int degreee = BitmapUtil.readExifRotation(photoFile.getAbsolutePath());
				Bitmap bimap = BitmapFactory.decodeFile(photoFile.getPath().toString(), options);
				System.out.println("---pic_adress===" + photoFile.getPath());
				BitmapUtil.rotateBitmap(degreee, bimap);
				photoFile = ImageUtils2.compressImageFile(photoFile);
				pictures.add(photoFile.getAbsolutePath());
				if (pictures.size() > 0) {
					galleryAdapter.notifyDataSetChanged();
					refreshGalleryVisibility();
				}
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				// Duration, file name and size come back as strings; the adapter shows duration
				// and size in the voice entry.
				voiceDuration = data.getStringExtra("filetime");
				voiceFileName = data.getStringExtra("filename");
				voiceSize = data.getStringExtra("filesize");
				galleryAdapter.setVoice(voiceDuration, voiceSize);
				refreshGalleryVisibility();
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// Missing extras default to 0; the row is shown with the returned address.
				latitude = data.getDoubleExtra("latitude", 0);
				longitude = data.getDoubleExtra("longitude", 0);
				address = data.getStringExtra("address");
				locationLayout.setVisibility(View.VISIBLE);
				locationText.setText(address);
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				// Each selected album photo is compressed into the cache, and results with a null
				// file or empty path are dropped.
				List<PhotoItem> list = (List<PhotoItem>) data.getSerializableExtra("pics");
				if (list.size() > 0) {
					for (PhotoItem item : list) {
						File compressFile = ImageUtils2.compressImageToCache(item.getPath());
						if (compressFile != null && StringUtil.isNotEmpty((Object) compressFile.getPath())) {
							pictures.add(compressFile.getPath());
						}
					}
					if (pictures.size() > 0) {
						galleryAdapter.notifyDataSetChanged();
						refreshGalleryVisibility();
					}
				}
			}
			break;
		case 4:
			if (resultCode == RESULT_OK) {
				// Each picked user, then each department, is inserted at the cursor as "@name "
				// and also recorded in atNames.
				Bundle bundle = data.getBundleExtra("bundleObj");
				ArrayList<User> users = (ArrayList<User>) bundle.getSerializable("userList");
				ArrayList<Depart> departs = (ArrayList<Depart>) bundle.getSerializable("departList");
				if (users != null) {
					for (int i = 0; i < users.size(); i++) {
						User user = users.get(i);
						atNames.add("@" + user.getUserName());
						int index = contentInput.getSelectionStart();
						contentInput.getText().insert(index, "@" + user.getUserName() + " ");
					}
				}
				if (departs != null) {
					for (int i = 0; i < departs.size(); i++) {
						Depart depart = departs.get(i);
						atNames.add("@" + depart.getName());
						int index = contentInput.getSelectionStart();
						contentInput.getText().insert(index, "@" + depart.getName() + " ");
					}
				}
			}
			break;
		case 6:
			if (resultCode == RESULT_OK) {
				// The returned HashSet replaces the list contents; if no bundle comes back, the
				// old contacts stay. The row shows the count, for example 3 contacts gives a label
				// starting with "3".
				Bundle bundle = data.getBundleExtra("bundle");
				if (bundle != null) {
					HashSet<Contact> linkmenList = (HashSet<Contact>) bundle.getSerializable("contactList");
					contacts.clear();
					contacts.addAll(linkmenList);
				}
				if (contacts != null && contacts.size() > 0) {
					contactText.setText(contacts.size() + "个联系人");
					contactLayout.setVisibility(View.VISIBLE);
				} else {
					contactLayout.setVisibility(View.GONE);
				}
			}
			break;
		case 7:
			if (resultCode == RESULT_OK) {
				// The chosen type is both stored for validation and shown in the selection row.
				recordType = data.getStringExtra("recordType");
				TextView recordTypeText = (TextView) findViewById(R.id.apply_custom_text);
				recordTypeText.setText(recordType);
			}
			break;
		case 8:
			if (resultCode == RESULT_OK) {
				followTime = data.getStringExtra("visitTime");
				remindTime = data.getStringExtra("remindTime");
				remindId = data.getStringExtra("remindId");
				// The reminder row shows only when visit time, remind time and remind id are all
				// non-empty; otherwise it is hidden, though the returned values are still kept.
				if (StringUtil.isNotEmpty((Object) followTime) && StringUtil.isNotEmpty((Object) remindTime) && StringUtil.isNotEmpty((Object) remindId)) {
					followTimeLayout.setVisibility(View.VISIBLE);
					visitTimeText.setText("回访时间：" + followTime);
					followTimeText.setText("回访提醒：" + remindTime);
				} else {
					followTimeLayout.setVisibility(View.GONE);
				}
			}
			break;

		default:
			break;
		}
		// The base class gets every result after this activity's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setTextById(int id, String s) {
		TextView tv = ((TextView) findViewById(id));
		tv.setText(s);
	}

	/**
	 * Joins contact ids with commas and drops the trailing one. For example, ids 11 and 12 give
	 * "11,12", and no contacts give "".
	 */
	private String getContactIds() {
		String ids = "";
		if (contacts.size() > 0) {
			StringBuilder _linkmanIds = new StringBuilder();
			for (int i = 0; i < contacts.size(); i++) {
				_linkmanIds.append(contacts.get(i).getContactId() + ",");
			}
			_linkmanIds.delete(_linkmanIds.toString().length() - 1, _linkmanIds.toString().length());
			ids = _linkmanIds.toString();
		}
		return ids;
	}

	/**
	 * Clears the text input by its id before the screen closes after a successful save.
	 */
	private void clearContent() {
		setTextById(R.id.tv_bmemo, "");
	}

	private String getContent() {
		return formatAtMentions(contentInput.getText().toString());
	}

	public static String formatAtMentions(String string) {
		Pattern pattern = Pattern.compile("@[^@\\s]+");
		Matcher matcher = pattern.matcher(string);
		StringBuffer buffer = new StringBuffer();
		int lastEnd = 0;
		while (matcher.find()) {
			buffer.append(string.substring(lastEnd, matcher.start()));
			lastEnd = matcher.end();
			buffer.append(matcher.group() + " ");
		}
		buffer.append(string.substring(lastEnd, string.length()));
		return buffer.toString().trim();
	}

	private void showPhotoDialog() {
		// The dialog is built once and reused; its position, animation and click listener are
		// applied again on each show.
		if (actionDialog == null) {
			actionDialog = new BmRecordDialog(this, R.style.popup_dialog_style);
		}
		Window window = actionDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		window.setWindowManager(wm, null, null);
		actionDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		actionDialog.show();
		actionDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ll_pz:
					// Camera and album are both blocked once exactly five pictures are attached.
					if (pictures != null && pictures.size() == 5) {
						ToastUtil.showLongToast(AddCustomRecordActivity.this, "最多可选5张图片");
					} else {
						// A random name in the cache directory is used, and it is shared through
						// FileProvider with write permission so the camera app can write the photo
						// there.
						photoFile = new File(FileUtils2.cacheDir + "/" + ImageUtils2.generateRandomFileName(System.currentTimeMillis() + ".jpg"));
						Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent1.putExtra("orientation", 0);
						intent1.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(AddCustomRecordActivity.this, FileOpener.AUTHORITY, photoFile));
						intent1.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						startActivityForResult(intent1, 0);
					}
					actionDialog.dismiss();
					break;
				case R.id.ll_xc:
					if (pictures != null && pictures.size() == 5) {
						ToastUtil.showLongToast(AddCustomRecordActivity.this, "最多可添加五张图片");
					} else {
						Intent intent3 = new Intent(AddCustomRecordActivity.this, AlbumActivity.class);
						// The album is limited to the free slots; for example, two attached
						// pictures allow three more.
						intent3.putExtra("max", 5 - pictures.size());
						startActivityForResult(intent3, 3);
					}
					actionDialog.dismiss();
					break;
				case R.id.contact_dialog_cancel:
					actionDialog.dismiss();
					break;
				}
			}
		});
	}

	private void hideKeyboard(EditText editText) {
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Runs the upload and save off the main thread; a null result means an upload or JSON step
	 * failed, and handleResult deals with both cases.
	 */
	private class SubmitRecordTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("正在提交请稍后...");
		}

		@Override
		protected String doInBackground(String... params) {
			// url and thumbUrl become comma-separated lists in the same order as pictures.
			StringBuilder url = new StringBuilder();
			StringBuilder thumbUrl = new StringBuilder();
			String voiceUrl = "";
			String mp3Url = "";
			JSONObject json = null;
			try {
				if (pictures != null && pictures.size() > 0) {
					for (int i = 0; i < pictures.size(); i++) {
						String filepath = pictures.get(i).toString();
						// Local files are uploaded; remote paths are sent as they are
						if (filepath.contains("storage/") || filepath.contains("sdcard/") || filepath.contains("mnt/")) {
							File file = new File(pictures.get(i));
							// A failed picture upload ends the whole task with null, so no record
							// is saved with some pictures missing.
							String result = FileUploader.uploadImage(System.currentTimeMillis() + ".jpg", file);
							if (TextUtils.isEmpty(result)) {
								ToastUtil.showToast("照片上传失败");
								return null;
							}
							url.append(result + ",");
						} else {
							url.append(filepath + ",");
						}
						// Every picture, local or remote, gets a thumbnail generated and uploaded.
						File thumb = ImageUtils2.createThumbnail(pictures.get(i));
						String result = FileUploader.uploadImage(System.currentTimeMillis() + ".jpg", thumb);
						if (TextUtils.isEmpty(result)) {
							return null;
						}
						thumbUrl.append(result + ",");
					}

					// Each builder ends with a comma here because this branch has at least one
					// picture, so dropping the last character leaves a clean list.
					url.delete(url.toString().length() - 1, url.toString().length());
					thumbUrl.delete(thumbUrl.toString().length() - 1, thumbUrl.toString().length());

					// The record's single thumbnail comes from the first picture: a local file
					// gets one more thumbnail upload, while a remote path is used as is.
					String filepath0 = pictures.get(0).toString();
					if (filepath0.contains("storage/") || filepath0.contains("sdcard/") || filepath0.contains("mnt/")) {
						File thumbFile = ImageUtils2.createThumbnail(pictures.get(0));
						thumbPath = FileUploader.uploadImage(System.currentTimeMillis() + ".jpg", thumbFile);
						if (TextUtils.isEmpty(thumbPath)) {
							return null;
						}
					} else {
						thumbPath = filepath0;
					}
				}
				// The clip is uploaded only when the cached file still exists; the reply must be
				// JSON with "filePath" and "fileMp3Path", or the parse error ends in the catch.
				if (!TextUtils.isEmpty(voiceFileName)) {
					File file = new File(FileUtils2.cacheDir + File.separator + voiceFileName);
					if (file.exists()) {
						String returnData = FileUploader.uploadRecording(voiceFileName, file);
						JSONObject jsonObject = new JSONObject(returnData);
						voiceUrl = jsonObject.getString("filePath");
						mp3Url = jsonObject.getString("fileMp3Path");
					}
				}

				// The request body combines all the fields; absent reminder values are sent as "".
				json = new JSONObject();
				json.put("content", getContent());
				json.put("createtime", DateUtils.getToday());
				json.put("userId", custom.getUserId());
				json.put("imageString", StringUtil.nullToEmpty(url.toString()));
				json.put("dynthumb", TextUtils.isEmpty(thumbPath) ? "" : thumbPath);
				json.put("voicePath", voiceUrl);
				json.put("mp3path", mp3Url);
				json.put("voiceSize", voiceSize);
				json.put("voiceDuration", voiceDuration);
				json.put("imgLongitude", longitude);
				json.put("imgLatitude", latitude);
				json.put("imgLocation", address);
				json.put("thumbImg", StringUtil.nullToEmpty(thumbUrl.toString()));
				json.put("relationContact", getContactIds());
				json.put("recordLabel", recordType);
				json.put("followTime", StringUtil.isNotEmpty((Object) followTime) ? followTime : "");
				json.put("remindId", StringUtil.isNotEmpty((Object) remindId) ? remindId : "");

			} catch (Exception e) {
				// Any upload or JSON failure returns null, which is then passed on to
				// handleResult.
				e.printStackTrace();
				return null;
			}

			StringBuilder sbuilder = new StringBuilder();
			// Builds "userId,exUserId" from the customer, leaving the second part empty when there
			// is no ex user id, for example "7,".
			sbuilder.append(custom.getUserId()).append(",").append(TextUtils.isEmpty(custom.getExUserId()) ? "" : custom.getExUserId());

			return ApiRequests.saveCustomerUsers(userId, custom.getCustId(), json.toString(), DeviceUtils.getDeviceModel(), sbuilder.toString());
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected void handleResult(String result) {
			// The progress dialog is dismissed first in every case, and the save button is
			// re-enabled on every path.
			dismissProgressDialog();
			// The body is parsed only when SessionManager accepts the response; on "result" true
			// the input is cleared, the customer is returned as the result and posted on EventBus,
			// and the screen closes.
			if (SessionManager.getInstance().handleResponseCode(AddCustomRecordActivity.this, result)) {
				try {
					JSONObject obj = new JSONObject(result);
					String msg = obj.getString("msg");
					ToastUtil.showLongToast(AddCustomRecordActivity.this, msg);
					boolean status = obj.getBoolean("result");
					if (status) {
						clearContent();
						Intent intent = new Intent();
						intent.putExtra("bean", custom);
						setResult(RESULT_OK, intent);
						EventBus.getDefault().post(custom);
						AddCustomRecordActivity.this.finish();
					}
					saveButton.setEnabled(true);
				} catch (Exception e) {
					saveButton.setEnabled(true);
				}
			}
			saveButton.setEnabled(true);
		}
	}
}
