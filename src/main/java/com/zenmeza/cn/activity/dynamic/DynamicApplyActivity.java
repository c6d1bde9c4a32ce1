/*
 * Screen for composing and publishing a shared post: typed text with @mentions, up to five
 * pictures, one voice clip, one picked file, a map location, linked customers and contacts, and a
 * scope of colleagues and departments who are reminded to see it. Child screens started with
 * startActivityForResult fill the fields, and onActivityResult copies each result into a field of
 * this activity. The save button runs SubmitTask, which uploads pictures, thumbnails, the voice
 * clip and the file in that order. It then puts the returned paths, the selection ids and the
 * location into one JSON object and sends it with ApiRequests.saveDynamic. EventBus is registered
 * in onCreate and unregistered in onDestroy, and its List<String> events refresh the gallery row.
 */
package com.zenmeza.cn.activity.dynamic;

import de.greenrobot.event.EventBus;

import android.content.Context;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.ChatLocationActivity;
import com.zenmeza.cn.activity.MyLocationActivity;
import com.zenmeza.cn.activity.SelectContactAndDepartActivity;
import com.zenmeza.cn.activity.common.NativeFileActivity;
import com.zenmeza.cn.activity.common.NetPicShowActivity;
import com.zenmeza.cn.activity.common.VoiceActivity;
import com.zenmeza.cn.activity.common.VoicePlayActivity;
import com.zenmeza.cn.activity.contact.MoreContactActivity;
import com.zenmeza.cn.activity.custom.MoreCustomActivity;
import com.zenmeza.cn.adapter.ReplyGalleryAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.dialog.BmRecordDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.VisitSummaryHintDialog;
import com.zenmeza.cn.emoji.EmojiEditText;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.Depart;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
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
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicApplyActivity extends BaseActivity {

	private TextView saveButtonText;
	private LinearLayout selectUserLayout;
	private TextView selectUserText;
	private Button cameraButton;
	private Button voiceButton;
	private Button shareButton;
	private Button locationButton;
	private Button selectMenuButton;
	private LinearLayout bottomSelectMenu;
	private EmojiEditText inputEdit;
	private TextView inputNumText;
	private HorizontalListView galleryList;
	private ReplyGalleryAdapter galleryAdapter;
	private RelativeLayout locationLayout;
	private RelativeLayout clientLayout;
	private RelativeLayout chanceLayout;
	private RelativeLayout contactLayout;
	private TextView clientText;
	private TextView chanceText;
	private TextView contactText;
	private TextView locationText;

	private ImageView deleteLocationImage;
	private ImageView deleteClientImage;
	private ImageView deleteChanceImage;
	private ImageView deleteContactImage;

	private Button selectClientButton;
	private Button selectBusinessButton;
	private Button selectContactButton;

	private InputMethodManager inputMethodManager;
	/**
	 * Local paths of the pictures to post, already compressed by ImageUtils2; the camera and album
	 * paths keep the count at five or below, and SubmitTask uploads them in list order.
	 */
	private ArrayList<String> picPaths;
	/**
	 * Paths of the thumbnails made during submit; cleared at the start of each picture upload pass
	 * so index i matches picture i.
	 */
	private ArrayList<String> thumbPaths;
	/**
	 * Name of the recorded clip inside FileUtils2.cacheDir, as returned by VoiceActivity;
	 * non-empty means a voice upload is attempted on submit.
	 */
	private String voiceFileName;
	private String voiceUrl;
	private String voiceSize;
	private String voiceDuration;

	private DynamicApplyActivity activity = this;
	/**
	 * Colleagues in the "remind who sees it" scope, replaced as a whole by the picker result for
	 * request 5 and sent as userIds.
	 */
	private ArrayList<User> selectedUsers;
	/**
	 * Departments in the scope; starts with the pseudo-department id "-1" added by
	 * initSelectedDeparts and is sent as departIds.
	 */
	private ArrayList<Depart> selectedDeparts;
	private ArrayList<String> atNames;
	private ArrayList<Custom> selectedCustoms;
	private ArrayList<Contact> selectedContacts;
	private ArrayList<Business> selectedChances;
	/**
	 * Target file the external camera writes into; it must outlive activity recreation, so
	 * onSaveInstanceState stores its path and onCreate restores it.
	 */
	private File cameraFile;
	private LoadingDialog loadingDialog;
	/**
	 * Uploaded path of a thumbnail of the first picture, sent as dynthumb; stays null when there
	 * are no pictures.
	 */
	private String thumbName;
	/**
	 * Holds only the most recent thumbnail upload result inside the picture loop; the comma-joined
	 * list of all of them is built in thumgsb.
	 */
	private String thumbUrl;

	/**
	 * Latitude and longitude stay 0 and address stays null or empty until a location is picked;
	 * deleting the location resets them to 0 and "".
	 */
	private double latitude;// 纬度
	private double longitude;// 经度
	private String address;// 地址

	private RelativeLayout fileLayout;
	private ImageView deleteFileImage;
	private TextView fileNameText, fileInfoText;
	private Button selectFileButton;
	/**
	 * File picked through NativeFileActivity; set only when the returned local path exists, and
	 * uploaded under a random name on submit.
	 */
	private File selectedFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The camera file is restored before setContentView, so a camera result that arrives after
		// recreation still finds the file it was written to.
		super.onCreate(savedInstanceState);
		// Recreated while the camera was open: the file the camera writes to comes back.
		if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
			cameraFile = new File(savedInstanceState.getString("cameraFile"));
		}
		setContentView(R.layout.activity_dynamic_apply);

		initBackButton();

		// Registration makes onEventMainThread receive events; it is undone in onDestroy so the
		// bus does not keep a finished activity.
		EventBus.getDefault().register(this);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		picPaths = new ArrayList<String>();
		thumbPaths = new ArrayList<String>();
		atNames = new ArrayList<String>();
		selectedUsers = new ArrayList<User>();
		selectedDeparts = new ArrayList<Depart>();
		selectedCustoms = new ArrayList<Custom>();
		selectedContacts = new ArrayList<Contact>();
		selectedChances = new ArrayList<Business>();

		// findViews must run first, because initSelectedDeparts writes to selectUserText and
		// setListeners attaches to every view it looks up.
		findViews();
		initSelectedDeparts();
		setListeners();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only saved when a camera shot was started; otherwise nothing is written and onCreate
		// leaves cameraFile null.
		if (cameraFile != null) {
			outState.putString("cameraFile", cameraFile.getAbsolutePath());
		}
	}

	/**
	 * Seeds the default scope with one pseudo-department for the whole company, so a new post
	 * passes the scope check in checkSubmitInput without opening the picker.
	 */
	private void initSelectedDeparts() {
		int onlineUserCount = UserDao.getInstance(activity).countOnline();
		// The member count shown for it is one more than the online count from UserDao; for
		// example 12 online users give "13".
		int userCount = onlineUserCount + 1;
		Depart depart = new Depart();
		// Id "-1" is the marker the scope result handler looks for to print "全公司" and subtract
		// that entry from the department count.
		depart.setCompId("-1");
		depart.setId("-1");
		depart.setName("全公司");
		depart.setNum(String.valueOf(userCount));
		depart.setPinyin("全公司");
		selectedDeparts.add(depart);
		selectUserText.setText("全公司");
	}

	private void findViews() {
		saveButtonText = (TextView) findViewById(R.id.dynamic_apply_save_btn);
		selectUserLayout = (LinearLayout) findViewById(R.id.dynamic_apply_select_user);
		selectUserText = (TextView) findViewById(R.id.dynamic_apply_select_user_text);
		cameraButton = (Button) findViewById(R.id.dynamic_apply_camera_btn);
		voiceButton = (Button) findViewById(R.id.dynamic_apply_voice_btn);
		shareButton = (Button) findViewById(R.id.dynamic_apply_share_btn);
		locationButton = (Button) findViewById(R.id.dynamic_apply_location_btn);
		selectMenuButton = (Button) findViewById(R.id.dynamic_apply_select_menu);
		selectBusinessButton = (Button) findViewById(R.id.dynamic_apply_select_business);
		selectClientButton = (Button) findViewById(R.id.dynamic_apply_select_client);
		selectContactButton = (Button) findViewById(R.id.dynamic_apply_select_contact);
		selectFileButton = (Button) findViewById(R.id.dynamic_apply_select_file);
		inputEdit = (EmojiEditText) findViewById(R.id.dynamic_apply_input);
		inputNumText = (TextView) findViewById(R.id.dynamic_apply_input_num);
		galleryList = (HorizontalListView) findViewById(R.id.dynamic_apply_gallery);

		clientLayout = (RelativeLayout) findViewById(R.id.dynamic_apply_client_layout);
		deleteClientImage = (ImageView) findViewById(R.id.dynamic_apply_delete_client);
		clientText = (TextView) findViewById(R.id.dynamic_apply_client_text);
		chanceLayout = (RelativeLayout) findViewById(R.id.dynamic_apply_chance_layout);
		deleteChanceImage = (ImageView) findViewById(R.id.dynamic_apply_delete_chance);
		chanceText = (TextView) findViewById(R.id.dynamic_apply_chance_text);
		contactLayout = (RelativeLayout) findViewById(R.id.dynamic_apply_contact_layout);
		deleteContactImage = (ImageView) findViewById(R.id.dynamic_apply_delete_contact);
		contactText = (TextView) findViewById(R.id.dynamic_apply_contact_text);
		locationLayout = (RelativeLayout) findViewById(R.id.dynamic_apply_location_layout);
		deleteLocationImage = (ImageView) findViewById(R.id.dynamic_apply_delete_location);
		locationText = (TextView) findViewById(R.id.dynamic_apply_location_text);

		fileLayout = (RelativeLayout) findViewById(R.id.dynamic_apply_file_layout);
		deleteFileImage = (ImageView) findViewById(R.id.dynamic_apply_delete_file);
		fileNameText = (TextView) findViewById(R.id.dynamic_apply_file_name);
		fileInfoText = (TextView) findViewById(R.id.dynamic_apply_file_info);

		bottomSelectMenu = (LinearLayout) findViewById(R.id.dynamic_apply_bottom_select_menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// ButterKnife.unbind runs here even though views are looked up with findViewById in this
		// class.
		EventBus.getDefault().unregister(this);
		ButterKnife.unbind(this);
	}

	/**
	 * 判断是否有图片时,要显示Gallery
	 */
	public void onEventMainThread(List<String> list) {
		// EventBus delivers any posted List<String> to this method on the main thread, whatever
		// the list holds; only the gallery visibility is recomputed.
		updateGalleryVisibility();
	}

	/**
	 * The gallery row is visible when there is a voice duration or at least one picture, and gone
	 * when both are absent, e.g. after the last voice clip is deleted with no pictures.
	 */
	public void updateGalleryVisibility() {
		if (!TextUtils.isEmpty(voiceDuration) || (picPaths != null && picPaths.size() > 0)) {
			galleryList.setVisibility(View.VISIBLE);
		} else {
			galleryList.setVisibility(View.GONE);
		}
	}

	private void setListeners() {
		saveButtonText.setOnClickListener(this);
		selectUserLayout.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		locationButton.setOnClickListener(this);
		selectMenuButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		selectClientButton.setOnClickListener(this);
		selectBusinessButton.setOnClickListener(this);
		selectContactButton.setOnClickListener(this);
		deleteLocationImage.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		deleteClientImage.setOnClickListener(this);
		chanceLayout.setOnClickListener(this);
		deleteChanceImage.setOnClickListener(this);
		chanceText.setOnClickListener(this);
		deleteContactImage.setOnClickListener(this);
		fileLayout.setOnClickListener(this);
		deleteFileImage.setOnClickListener(this);
		selectFileButton.setOnClickListener(this);

		// The adapter is built from picPaths, so every place that adds a path calls
		// notifyDataSetChanged afterwards to redraw the row.
		galleryAdapter = new ReplyGalleryAdapter(context, picPaths);
		galleryList.setVerticalFadingEdgeEnabled(false);
		galleryList.setHorizontalFadingEdgeEnabled(false);
		galleryList.setAdapter(galleryAdapter);
		galleryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 to picPaths.size()-1 are pictures; the position equal to
				// picPaths.size() is handled as the voice entry, e.g. with three pictures a tap on
				// position 3 plays the voice.
				if (position == picPaths.size()) {
					if (!TextUtils.isEmpty(voiceFileName) || !TextUtils.isEmpty(voiceUrl)) {// 语音
						Intent intent = new Intent(context, VoicePlayActivity.class);
						if (!TextUtils.isEmpty(voiceUrl)) {
							intent.putExtra("voice_url", voiceUrl);
						} else {
							// With no remote URL, the player gets the absolute path of the
							// recorded clip in the cache directory.
							intent.putExtra("voice_url", new File(FileUtils2.cacheDir + File.separator + voiceFileName).getAbsolutePath());
						}

						intent.putExtra("duration", voiceDuration);
						context.startActivity(intent);
					}
				} else {// 图片
					if (picPaths != null && picPaths.size() > 0) {// 图片
						Intent intent = new Intent(context, NetPicShowActivity.class);
						Bundle bundle = new Bundle();
						// The whole picture list is passed together with the tapped index, so the
						// viewer opens on that picture.
						ArrayList<String> listPath = picPaths;
						bundle.putSerializable("listPath", listPath);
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
				// Deleting the voice removes the cached file and clears all four voice fields, so
				// SubmitTask skips the voice upload and sends empty voice values.
				FileUtils2.deleteCacheFile(voiceFileName);
				galleryAdapter.setVoice("", "");
				voiceFileName = null;
				voiceUrl = null;
				voiceSize = null;
				voiceDuration = null;
				updateGalleryVisibility();
			}
		});
		inputEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				selectMenuButton.setBackgroundResource(R.drawable.dynamic_apply_menu_btn);
				bottomSelectMenu.setVisibility(View.GONE);
				return false;
			}
		});

		inputEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of backspace is examined; other keys and the key-up fall
				// through to the default handling by returning false.
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {// 退格键监听
					Editable ed = inputEdit.getText();
					String content = ed.toString();
					int selectIndex = inputEdit.getSelectionStart();// 取得当前光标的位置

					// Needs non-empty text, a cursor after the first character, and an @ somewhere
					// in the text before any mention lookup.
					if (!TextUtils.isEmpty(content) && (selectIndex > 0) && content.contains("@")) {
						for (int i = 0; i < atNames.size(); i++) {
							String uName = atNames.get(i);
							// The candidate is the text from the last @ before the cursor up to
							// the cursor; e.g. text "hi @Ann" with the cursor at the end gives
							// "@Ann".
							String sub = content.substring(0, selectIndex);
							int sindex = sub.lastIndexOf("@");
							if (sindex > -1) {
								String endStr = sub.substring(sindex, sub.length());
								// On an exact match with a stored entry the whole span from that @
								// to the cursor is deleted at once and the key is consumed by
								// returning true.
								if (uName.equals(endStr)) {
									ed.delete(sindex, sub.length());
									return true;
								}
							}
						}
					}
				}
				return false;
			}
		});

		// The counter shows the current length over 500, e.g. "abc" gives "3/500"; this watcher
		// only updates the label and does not cut the text.
		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = s.toString();
				if (TextUtils.isEmpty(content)) {
					inputNumText.setText("0/500");
				} else {
					int currLength = content.length();
					inputNumText.setText(currLength + "/" + 500);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// This listener replaces the one set on inputEdit earlier, since a view keeps only one
		// touch listener.
		inputEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Apart from ACTION_DOWN, the parent is asked not to intercept touch events, so
				// drags inside the input go to the input; returning false keeps the EditText's own
				// handling.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Each picker opens with its own request code, which onActivityResult uses to route the
		// result: 0 camera, 1 voice, 2 location, 3 album, 4 @, 5 scope, 6 contacts, 7 customers, 9
		// file.
		switch (view.getId()) {
			case R.id.dynamic_apply_save_btn:// 保存
				hideKeyboard(inputEdit);
				// Submitting needs a network connection and passing checkSubmitInput; either
				// failure shows its own toast and the task is not started.
				if (NetworkUtil.getInstance().checkNetworkOrToast(activity) && checkSubmitInput()) {
					// The single empty string only satisfies the varargs signature; submitDynamic
					// reads every value it sends from fields.
					new SubmitTask().execute(new String[]{""});
				}
				break;
			case R.id.dynamic_apply_select_user:// 提醒谁看
				hideKeyboard(inputEdit);
				Intent intent = new Intent(activity, SelectContactAndDepartActivity.class);
				// The current scope is passed in so the picker can show it as already chosen; the
				// result comes back under request code 5 and replaces it.
				intent.putExtra("userList", selectedUsers);
				intent.putExtra("departList", selectedDeparts);
				startActivityForResult(intent, 5);
				break;
			case R.id.dynamic_apply_camera_btn:// 相机
				hideKeyboard(inputEdit);
				// With five pictures already added the dialog is not opened at all; the dialog
				// checks the same limit again for each source.
				if (picPaths != null && picPaths.size() == 5) {// 最多只能添加5张图片
					ToastUtil.showLongToast(activity, "最多可添加五张图片");
				} else {
					showPhotoDialog();
				}
				break;
			case R.id.dynamic_apply_voice_btn:// 语音
				hideKeyboard(inputEdit);
				startActivityForResult(new Intent(activity, VoiceActivity.class), 1);
				break;
			case R.id.dynamic_apply_share_btn:// @
				hideKeyboard(inputEdit);
				Intent intent1 = new Intent(activity, SelectContactAndDepartActivity.class);
				// The "gone" departtype extra is passed for @ picking, unlike the scope picker;
				// selected users and departments are inserted as mentions.
				intent1.putExtra("departtype", "gone");
				startActivityForResult(intent1, 4);
				break;
			case R.id.dynamic_apply_location_btn:// 定位
				hideKeyboard(inputEdit);
				startActivityForResult(new Intent(this, ChatLocationActivity.class), 2);
				break;
			case R.id.dynamic_apply_select_menu:// 切换底部菜单
				// Toggles between the text keyboard and the bottom attachment menu; the button
				// image swaps so it always shows the other mode, and the keyboard is hidden before
				// the menu appears.
				if (bottomSelectMenu.isShown()) {
					selectMenuButton.setBackgroundResource(R.drawable.dynamic_apply_menu_btn);
					bottomSelectMenu.setVisibility(View.GONE);
				} else {
					selectMenuButton.setBackgroundResource(R.drawable.dynamic_apply_keyboard_btn);
					hideKeyboard(inputEdit);
					bottomSelectMenu.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.dynamic_apply_select_file:// 外部文件选择
			// Both the pick button and the shown file row open the file chooser, so tapping the
			// row picks a replacement file.
			case R.id.dynamic_apply_file_layout:// 外部文件
				Intent intent2 = new Intent(activity, NativeFileActivity.class);
				intent2.putExtra("type", 1);
				startActivityForResult(intent2, 9);
				break;
			case R.id.dynamic_apply_select_client:// 选择客户
				Intent intent3 = new Intent(activity, MoreCustomActivity.class);
				intent3.putExtra("customList", selectedCustoms);
				startActivityForResult(intent3, 7);
				break;
			case R.id.dynamic_apply_select_contact:// 选择联系人
				Intent intent4 = new Intent(activity, MoreContactActivity.class);
				intent4.putExtra("contactList", selectedContacts);
				startActivityForResult(intent4, 6);
				break;
			case R.id.dynamic_apply_delete_contact:// 删除联系人
				if (selectedContacts != null) {
					selectedContacts.clear();
					contactText.setText("");
				}
				contactLayout.setVisibility(View.GONE);
				break;
			case R.id.dynamic_apply_location_layout:// 定位地址
				// The map is opened only when an address is set; a deleted location leaves address
				// empty, so the tap does nothing.
				if (address != null && !"".equals(address)) {
					Intent intent5 = new Intent(activity, MyLocationActivity.class);
					intent5.putExtra("latitude", latitude);
					intent5.putExtra("longitude", longitude);
					intent5.putExtra("address", address);
					intent5.putExtra("flag", "0");
					startActivity(intent5);
				}
				break;
			case R.id.dynamic_apply_delete_location:// 删除定位
				locationLayout.setVisibility(View.GONE);
				// Zero coordinates and an empty address are what SubmitTask sends when no location
				// is attached.
				latitude = 0;
				longitude = 0;
				address = "";
				break;
			case R.id.dynamic_apply_delete_client:// 删除客户
				if (selectedCustoms != null) {
					selectedCustoms.clear();
					clientText.setText("");
				}
				clientLayout.setVisibility(View.GONE);
				break;
			case R.id.dynamic_apply_delete_chance:// 删除商机
				if (selectedChances != null) {
					selectedChances.clear();
					chanceText.setText("");
				}
				chanceLayout.setVisibility(View.GONE);
				break;
			// Clearing selectedFile makes SubmitTask skip the file upload and send an empty file
			// path, an empty name and a size of 0.
			case R.id.dynamic_apply_delete_file:// 删除文件
				fileLayout.setVisibility(View.GONE);
				fileInfoText.setText("");
				fileNameText.setText("");
				selectedFile = null;
				break;
		}
	}

	/**
	 * 获取输入框内容，处理@对象字符串格式(在每个@对象后补空格)
	 */
	private String getContentText() {
		// The appended space is removed again by the trim inside formatAtMentions, so it only
		// affects the text passed in, not the result's ending.
		String edText = inputEdit.getText().toString() + " ";
		System.out.println("edText................" + edText);
		return formatAtMentions(edText, atNames);
	}

	public static String formatAtMentions(String source, List<String> atNames) {
		// The class excludes @ so adjacent mentions such as "@Ann@Bob" split into two matches
		// instead of one.
		String regex = "@[^@\\s]+";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(source);

		StringBuffer sb = new StringBuffer();
		int lastEnd = 0;
		while (m.find()) {
			sb.append(source.substring(lastEnd, m.start()));
			lastEnd = m.end();
			// Text between matches is copied unchanged from lastEnd, so only a space is added and
			// nothing else in the input changes.
			sb.append(m.group() + " ");
		}
		sb.append(source.substring(lastEnd, source.length()));
		// The rest after the last match is appended before trimming; text with no @ at all comes
		// back unchanged apart from leading and trailing whitespace.
		return sb.toString().trim();
	}

	/**
	 * Builds a comma-separated list of user ids, e.g. ids 3 and 7 give "3,7"; an empty selection
	 * gives "" rather than a lone comma.
	 */
	private String joinUserIds() {
		if (selectedUsers != null && selectedUsers.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < selectedUsers.size(); i++) {
				sb.append(selectedUsers.get(i).getUserId() + ",");
			}
			// Removes the trailing comma left by the loop; the non-empty check above guarantees
			// there is one to remove.
			sb.delete(sb.toString().length() - 1, sb.toString().length());
			return sb.toString();
		} else {
			return "";
		}
	}

	/**
	 * Same joining for department ids; the default scope sends "-1" for the whole-company entry.
	 */
	private String joinDepartIds() {
		if (selectedDeparts != null && selectedDeparts.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < selectedDeparts.size(); i++) {
				sb.append(selectedDeparts.get(i).getId() + ",");
			}
			sb.delete(sb.toString().length() - 1, sb.toString().length());
			return sb.toString();
		} else {
			return "";
		}
	}

	private String joinContactIds() {
		// No null check is needed here, because the list is created in onCreate and afterwards
		// only cleared or refilled.
		if (selectedContacts.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < selectedContacts.size(); i++) {
				sb.append(selectedContacts.get(i).getContactId() + ",");
			}
			sb.delete(sb.toString().length() - 1, sb.toString().length());
			return sb.toString();
		} else {
			return "";
		}
	}

	private String joinCustomIds() {
		if (selectedCustoms.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < selectedCustoms.size(); i++) {
				sb.append(selectedCustoms.get(i).getCustId() + ",");
			}
			sb.delete(sb.toString().length() - 1, sb.toString().length());
			return sb.toString();
		} else {
			return "";
		}
	}

	private String joinChanceIds() {
		if (selectedChances.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < selectedChances.size(); i++) {
				sb.append(selectedChances.get(i).getChanceId() + ",");
			}
			sb.delete(sb.toString().length() - 1, sb.toString().length());
			return sb.toString();
		} else {
			return "";
		}
	}

	/**
	 * Bottom sheet with three choices: take a picture, pick from the album, or cancel; every
	 * choice dismisses it.
	 */
	private void showPhotoDialog() {
		final BmRecordDialog dialog = new BmRecordDialog(this, R.style.popup_dialog_style);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);// 设置居中显示
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// The dialog window is given this activity's WindowManager before it is shown.
		window.setWindowManager(wm, null, null);
		dialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		dialog.show();
		dialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.ll_pz:
						// The five-picture limit is checked again here as well as before the
						// dialog opens.
						if (picPaths != null && picPaths.size() == 5) {
							ToastUtil.showLongToast(activity, "最多可选5张图片");
						} else {
							// A new target file in the cache directory is created for every shot
							// and kept in cameraFile, which the request 0 result reads.
							cameraFile = new File(FileUtils2.cacheDir + "/" + ImageUtils2.generateRandomFileName(System.currentTimeMillis() + ".jpg"));
							Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							cameraIntent.putExtra("orientation", 0);
							// The camera app gets a FileProvider content URI for the file instead
							// of a file path, along with write permission on it, so it can save
							// the photo there.
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									FileProvider.getUriForFile(DynamicApplyActivity.this, FileOpener.AUTHORITY, cameraFile));// 指定路径
							cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							startActivityForResult(cameraIntent, 0);// 调用外部相机
						}
						dialog.dismiss();
						break;
					case R.id.ll_xc:
						if (picPaths != null && picPaths.size() == 5) {// 最多只能添加5张图片
							ToastUtil.showLongToast(activity, "最多可添加五张图片");
						} else {
							Intent intent = new Intent(DynamicApplyActivity.this, AlbumActivity.class);
							// The album may return only as many pictures as are left under the
							// limit, e.g. two added pictures give max 3.
							intent.putExtra("max", 5 - picPaths.size());
							startActivityForResult(intent, 3);
						}
						dialog.dismiss();
						break;
					case R.id.contact_dialog_cancel:
						dialog.dismiss();
						break;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored and leave every field as it was; super is
		// called in both cases.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 0:// 相机回调
					Bitmap bitmap = null;
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 4 decodes the photo at a quarter of its width and height.
					options.inSampleSize = 4;
					int degree = BitmapUtil.readExifRotation(cameraFile.getAbsolutePath());
					bitmap = BitmapFactory.decodeFile(cameraFile.getPath().toString(), options);
					System.out.println("---pic_adress===" + cameraFile.getPath());
					bitmap = BitmapUtil.rotateBitmap(degree, bitmap);

					// The compressed file replaces cameraFile, and its path, not the raw camera
					// file, is what gets uploaded later.
					cameraFile = ImageUtils2.compressImageFile(cameraFile);
					picPaths.add(cameraFile.getAbsolutePath());
					if (picPaths.size() > 0) {
						galleryAdapter.notifyDataSetChanged();
						updateGalleryVisibility();
					}
					break;
				case 2:// 定位
					latitude = data.getDoubleExtra("latitude", 0.0);
					longitude = data.getDoubleExtra("longitude", 0.0);
					address = data.getStringExtra("address");
					locationLayout.setVisibility(View.VISIBLE);
					locationText.setText(address);
					break;
				case 1:// 语音
					// VoiceActivity returns duration, cache file name and size as strings; a new
					// recording replaces any previous one in these fields.
					voiceDuration = data.getStringExtra("filetime");
					voiceFileName = data.getStringExtra("filename");
					voiceSize = data.getStringExtra("filesize");
					galleryAdapter.setVoice(voiceDuration, voiceSize);
					updateGalleryVisibility();
					break;
				case 3:// 相册图片回调
					// Each returned photo is compressed first and the compressed file's path is
					// what is stored, matching the camera path.
					List<PhotoItem> pics = (List<PhotoItem>) data.getSerializableExtra("pics");
					if (pics.size() > 0) {// 选择了几张图片
						for (PhotoItem item : pics) {
							File tempF = ImageUtils2.compressImageFile(new File(item.getPath()));
							String sourcePath = tempF.getPath();
							picPaths.add(sourcePath);
						}
						if (picPaths.size() > 0) {
							galleryAdapter.notifyDataSetChanged();
							updateGalleryVisibility();
						}
					}
					break;
				case 4:// @回调
					Bundle bundle1 = data.getBundleExtra("bundleObj");
					ArrayList<User> userList = (ArrayList<User>) bundle1.getSerializable("userList");
					ArrayList<Depart> departList = (ArrayList<Depart>) bundle1.getSerializable("departList");
					// Each name is inserted at the current cursor; in a batch the last entry gets
					// a trailing space, e.g. users Ann and Bob give " @Ann" and " @Bob ".
					if (userList != null) {
						int listSize = userList.size();
						for (int j = 0; j < listSize; j++) {
							User user = userList.get(j);
							int index = listSize - 1;
							if (index == j) {
								atNames.add(" @" + user.getUserName() + " ");
							} else {
								atNames.add(" @" + user.getUserName());
							}
							// The cursor position is read again before each insert, so each name
							// goes where the cursor is after the previous edit.
							int mIndex = inputEdit.getSelectionStart();
							Editable editable = inputEdit.getText();
							if (index == j) {
								editable.insert(mIndex, " @" + user.getUserName() + " ");
							} else {
								editable.insert(mIndex, " @" + user.getUserName());
							}
						}
					}
					if (departList != null) {
						int listSize = departList.size();
						for (int j = 0; j < listSize; j++) {
							Depart depart = departList.get(j);
							int index = listSize - 1;
							if (index == j) {
								atNames.add(" @" + depart.getName() + " ");
							} else {
								atNames.add(" @" + depart.getName());
							}
							int mIndex = inputEdit.getSelectionStart();
							Editable editable = inputEdit.getText();
							if (index == j) {
								editable.insert(mIndex, " @" + depart.getName() + " ");
							} else {
								editable.insert(mIndex, " @" + depart.getName());
							}
						}
					}
					break;
				case 5:// 提醒谁看回调
					Bundle bundle = data.getBundleExtra("bundleObj");
					ArrayList<User> slist = (ArrayList<User>) bundle.getSerializable("userList");
					ArrayList<Depart> dlist = (ArrayList<Depart>) bundle.getSerializable("departList");
					// The scope is replaced, not merged, so picking nothing clears both lists and
					// the next submit fails the scope check.
					selectedUsers.clear();
					selectedDeparts.clear();
					if (slist != null) {
						selectedUsers.addAll(slist);
					}
					if (dlist != null) {
						selectedDeparts.addAll(dlist);
					}
					StringBuilder sb = new StringBuilder();
					// Builds the scope label, e.g. departments [whole company, A, B] and three
					// users give "全公司,2个部门,3个同事"; one department or one user shows its name
					// instead.
					if (selectedDeparts.size() > 0) {
						if (selectedDeparts.size() == 1) {
							sb.append(selectedDeparts.get(0).getName() + ",");
						} else {
							int departSize = selectedDeparts.size();
							boolean isDepartHaveAll = false;
							for (int i = 0; i < departSize; i++) {
								Depart depart = selectedDeparts.get(i);
								// Only an entry with id "-1" marks the whole company, and it is
								// left out of the department count printed next.
								if (depart.getId() != null && "-1".equals(depart.getId())) {
									isDepartHaveAll = true;
								}
							}
							if (isDepartHaveAll) {
								sb.append("全公司,");
								departSize = departSize - 1;
							}
							sb.append(departSize + "个部门,");
						}
					}
					if (selectedUsers.size() > 0) {
						if (selectedUsers.size() == 1) {
							sb.append(selectedUsers.get(0).getUserName() + ",");
						} else {
							sb.append(selectedUsers.size() + "个同事,");
						}
					}
					// Drops the last comma; with an empty scope the label becomes an empty string.
					if (sb.toString().length() > 0) {
						sb.delete(sb.toString().length() - 1, sb.toString().length());
					}
					selectUserText.setText(sb.toString());
					break;
				case 6:// 联系人回调
					Bundle cbundle = data.getBundleExtra("bundle");
					// A missing bundle leaves the earlier contact selection as it was; a returned
					// set replaces it entirely.
					if (cbundle != null) {
						HashSet<Contact> contactList = (HashSet<Contact>) cbundle.getSerializable("contactList");
						selectedContacts.clear();
						selectedContacts.addAll(contactList);
					}
					if (selectedContacts != null && selectedContacts.size() > 0) {
						contactText.setText(selectedContacts.size() + "个联系人");
						contactLayout.setVisibility(View.VISIBLE);
					} else {
						contactLayout.setVisibility(View.GONE);
					}
					break;
				case 7:// 客户回调
					Bundle abundle = data.getBundleExtra("bundle");
					if (abundle != null) {
						HashSet<Custom> customList = (HashSet<Custom>) abundle.getSerializable("customList");
						selectedCustoms.clear();
						selectedCustoms.addAll(customList);
					}
					if (selectedCustoms != null && selectedCustoms.size() > 0) {
						clientText.setText(selectedCustoms.size() + "个客户");
						clientLayout.setVisibility(View.VISIBLE);
					} else {
						clientLayout.setVisibility(View.GONE);
					}
					break;
				case 8:// 商机回调
					Bundle dbundle = data.getBundleExtra("bundle");
					if (dbundle != null) {
						HashSet<Business> chanceList = (HashSet<Business>) dbundle.getSerializable("chanceList");
						selectedChances.clear();
						selectedChances.addAll(chanceList);
					}
					if (selectedChances != null && selectedChances.size() > 0) {
						chanceText.setText(selectedChances.size() + "个商机");
						chanceLayout.setVisibility(View.VISIBLE);
					} else {
						chanceLayout.setVisibility(View.GONE);
					}
					break;
				case 9:// 外部文件
					try {
						// The chooser returns a JSON string; a missing local, name or size key
						// throws JSONException, which is caught below and leaves the file row as
						// it was.
						String info = data.getStringExtra("info");
						JSONObject object = new JSONObject(info);
						String local = object.getString("local");
						object.getString("name");
						object.getString("size");
						selectedFile = new File(local);
						// The row shows the real file length formatted by FileUtils2.formatSize
						// and the file's own name, not the size and name in the JSON; a path that
						// does not exist clears the selection.
						if (selectedFile != null && selectedFile.exists()) {
							fileLayout.setVisibility(View.VISIBLE);
							fileInfoText.setText(FileUtils2.formatSize((double) (selectedFile.length())));
							fileNameText.setText(selectedFile.getName());
						} else {
							selectedFile = null;
							fileLayout.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void hideKeyboard(EditText editTextServer) {
		// The flag 0 hides the soft keyboard with no extra conditions, using the window token of
		// the given field.
		inputMethodManager.hideSoftInputFromWindow(editTextServer.getWindowToken(), 0);
	}

	/**
	 * 提交检查
	 */
	private boolean checkSubmitInput() {
		// Whitespace-only text counts as empty, so "   " is rejected with a toast.
		if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
			ToastUtil.showShortToastNoGravity(this, "内容文本不能为空");
			return false;
		} else if (selectedUsers.size() <= 0 && selectedDeparts.size() <= 0) {
			ToastUtil.showShortToastNoGravity(this, "请选择发送范围");
			return false;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		hideKeyboard(inputEdit);
		// When hasUnsavedContent returns true the screen closes at once; otherwise the exit
		// confirmation dialog is shown.
		if (hasUnsavedContent()) {
			finish();
		} else {
			showExitDialog();
		}
	}

	private boolean hasUnsavedContent() {
		// Returns true only when the text, the address and the voice duration are all empty
		// according to StringUtil.isNotEmpty; pictures, the file and selections are not checked.
		return !StringUtil.isNotEmpty((Object) inputEdit.getText().toString()) && !StringUtil.isNotEmpty((Object) address) && !StringUtil.isNotEmpty((Object) voiceDuration);
	}

	/**
	 * Created on first use and reused, so repeated back presses show the same dialog instance.
	 */
	VisitSummaryHintDialog exitDialog;

	private void showExitDialog() {
		if (exitDialog == null) {
			exitDialog = new VisitSummaryHintDialog(this, R.style.popup_dialog_style);
		}
		Window window = exitDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);// 设置居中显示
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		window.setWindowManager(wm, null, null);
		exitDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		exitDialog.show();
		// The click listener is set again on every show; the cancel button only dismisses, and
		// dialog_call closes the screen.
		exitDialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.dialog_cancle:
						exitDialog.dismiss();
						break;
					case R.id.dialog_call:
						finish();
						exitDialog.dismiss();
						break;
				}
			}
		});
	}

	/**
	 * 提交分享动态
	 */
	private class SubmitTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			// The raw AsyncTask passes Object arrays, so the String[] built in onClick is cast
			// back before use.
			return submitDynamic((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread with whatever submitDynamic returned, including null after a
			// failed upload or an exception.
			handleSubmitResponse((String) result);
		}

		/**
		 * Uploads in a fixed order, pictures, voice, then file, and returns null as soon as any
		 * upload yields an empty path, so the post is not saved with a missing attachment.
		 */
		protected String submitDynamic(String... params) {
			String result = null;
			try {
				// 图片
				StringBuilder imgsb = new StringBuilder();
				StringBuilder thumgsb = new StringBuilder();
				if (picPaths != null && picPaths.size() > 0) {
					// Cleared first so thumbPaths.get(i) below refers to the thumbnail of picture
					// i made in this pass.
					thumbPaths.clear();
					for (int i = 0; i < picPaths.size(); i++) {
						// Every upload is named from the current time in milliseconds plus ".jpg";
						// the server's returned URL is what is kept.
						String url = FileUploader.uploadImage(System.currentTimeMillis() + ".jpg", new File(picPaths.get(i)));
						if (!TextUtils.isEmpty(url)) {
							// A thumbnail is made and uploaded for each picture right after its
							// full upload, and both URLs are appended only when both are
							// non-empty.
							File file = ImageUtils2.createThumbnail(picPaths.get(i));
							thumbPaths.add(file.getPath());
							thumbUrl = FileUploader.uploadImage(System.currentTimeMillis() + ".jpg", new File(thumbPaths.get(i)));
							if (!TextUtils.isEmpty(thumbUrl)) {
								thumgsb.append(thumbUrl + ",");
								imgsb.append(url + ",");
							} else {
								return null;
							}
						} else {
							return null;
						}
					}
					// Removes the trailing commas, e.g. two pictures give "u1,u2" and "t1,t2"; the
					// loop has appended to both for every picture, so neither is empty here.
					imgsb.delete(imgsb.toString().length() - 1, imgsb.toString().length());
					thumgsb.delete(thumgsb.toString().length() - 1, thumgsb.toString().length());
					// One more thumbnail of the first picture is made and uploaded separately; its
					// path becomes dynthumb.
					File file = ImageUtils2.createThumbnail(picPaths.get(0));
					thumbPaths.add(file.getPath());
					thumbName = FileUploader.uploadImage(System.currentTimeMillis() + ".jpg", new File(thumbPaths.get(0)));
					if (TextUtils.isEmpty(thumbName)) {
						return null;
					}
				}
				// 录音
				String voicePath = "";
				String mp3Path = "";
				if (!TextUtils.isEmpty(voiceFileName)) {
					// A missing cache file skips the voice upload without failing, leaving both
					// voice paths empty while the size and duration are still sent.
					File voiceFile = new File(FileUtils2.cacheDir + File.separator + voiceFileName);
					if (voiceFile.exists()) {
						// The upload returns JSON with filePath and fileMp3Path; an absent key
						// throws, which the outer catch turns into a null result.
						String voiceJsonStr = FileUploader.uploadRecording(voiceFileName, voiceFile);
						JSONObject voiceObject = new JSONObject(voiceJsonStr);
						voicePath = voiceObject.getString("filePath");
						mp3Path = voiceObject.getString("fileMp3Path");
						// Both the original recording path and the MP3 path must be non-empty, or
						// the submit stops with null.
						if (TextUtils.isEmpty(voicePath)) {
							return null;
						}
						if (TextUtils.isEmpty(mp3Path)) {
							return null;
						}
					}
				}

				String fileName = "";
				long fileSize = 0;
				// 外部文件
				String filePath = "";
				// The name and size sent are those of the local file, while the server copy is
				// uploaded under the random name built below.
				if (selectedFile != null) {
					fileName = selectedFile.getName();
					fileSize = selectedFile.length();
					// The suffix starts at the first dot, so "report.v2.pdf" yields ".v2.pdf". The
					// upload name is the 32 hex digits of a random UUID plus that suffix; a name
					// with no dot has none.
					int dotIndex = fileName.indexOf(".");
					String VOICE_END = dotIndex >= 0 ? fileName.substring(dotIndex, fileName.length()) : "";
					String MP3_PATH = UUID.randomUUID().toString().replaceAll("-", "") + VOICE_END;
					String fileUrl = FileUploader.uploadWithName(MP3_PATH, selectedFile);
					// The upload response goes through FileUtils2.parseFilePath; an empty result
					// stops the submit with null.
					filePath = FileUtils2.parseFilePath(fileUrl);
					if (TextUtils.isEmpty(filePath)) {
						return null;
					}
				}

				// Every key is always present; absent optional parts are sent as empty strings,
				// with zero coordinates and a file size of 0 when nothing was attached.
				JSONObject job = new JSONObject();
				job.put("content", getContentText());
				job.put("channel", DeviceUtils.getDeviceModel());
				// Coordinates are sent as numbers even when no location was picked, in which case
				// both are 0.
				job.put("latitude", latitude);
				job.put("longitude", longitude);
				job.put("location", (TextUtils.isEmpty(address) ? "" : address));
				job.put("voicePath", (TextUtils.isEmpty(voicePath) ? "" : voicePath));
				job.put("mp3path", (TextUtils.isEmpty(mp3Path) ? "" : mp3Path));
				job.put("voiceSize", (TextUtils.isEmpty(voiceSize) ? "" : voiceSize));
				job.put("voiceDuration", (TextUtils.isEmpty(voiceDuration) ? "" : voiceDuration));
				job.put("filePath", filePath);
				job.put("fileName", fileName);
				job.put("fileSize", fileSize);
				job.put("dynImgs", (TextUtils.isEmpty(imgsb.toString()) ? "" : imgsb.toString()));
				job.put("thumbImg", (TextUtils.isEmpty(thumgsb.toString()) ? "" : thumgsb.toString()));
				job.put("dynthumb", (TextUtils.isEmpty(thumbName) ? "" : thumbName));
				job.put("relationCustom", joinCustomIds());
				job.put("relationChance", joinChanceIds());
				job.put("relationContact", joinContactIds());
				job.put("departIds", joinDepartIds());
				job.put("userIds", joinUserIds());
				job.put("refId", "");
				// The response string is passed unchanged to onPostExecute; an exception anywhere
				// above leaves result null.
				result = ApiRequests.saveDynamic(userId, job.toString());

			} catch (Exception e) {
				// Any failure, including JSON errors and exceptions thrown by an upload, ends here
				// and the method returns null.
				e.printStackTrace();
			}

			return result;
		}

		/**
		 * Runs on the main thread before doInBackground; the dialog it shows is dismissed in the
		 * finally block of handleSubmitResponse.
		 */
		@Override
		protected void onPreExecute() {
			// 显示
			loadingDialog = DialogManager.getInstance().showTipDialog(activity,
					"提交中, 请稍候...");
		}

		/**
		 * The loading dialog is dismissed in the finally block whether parsing succeeds, throws
		 * JSONException, or SessionManager rejects the response.
		 */
		protected void handleSubmitResponse(String response) {
			try {
				// The response is parsed only when SessionManager.handleResponseCode returns true
				// for it.
				if (SessionManager.getInstance().handleResponseCode(activity, response)) {
					JSONObject jsonObject = new JSONObject(response);
					String msg = jsonObject.getString("msg");
					boolean result = jsonObject.getBoolean("result");
					// The server's msg is shown whether or not result is true, so a rejected post
					// keeps the screen open with the server's message.
					ToastUtil.showShortToastNoGravity(activity, msg);
					if (result) {
						// On success a StageStatistic event is posted, RESULT_OK is returned to
						// the caller, and the screen closes.
						EventBus.getDefault().post(new StageStatistic(26, "增加分享"));
						setResult(RESULT_OK);
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				DialogManager.getInstance().dismissDialog(loadingDialog);
			}
		}
	}
}
