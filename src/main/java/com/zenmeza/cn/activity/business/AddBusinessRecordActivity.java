/*
 * Builds and submits a record for the Business passed in the launching intent's "bean" extra. The
 * user types a memo capped at the length given by the "limit" extra and can attach up to five
 * pictures, one voice clip, a location, @-mentions, related contacts, a record type and a
 * follow-up time. Each attachment comes from another activity started with its own request code
 * and is read back in onActivityResult. Picture paths and voice fields are shared by the gallery
 * adapter, its click handlers and the submit task. Save runs validateInput and then
 * SubmitRecordTask, which uploads local files off the main thread, builds a JSON body and posts
 * it; on a true result the activity returns the business and finishes.
 */
package com.zenmeza.cn.activity.business;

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
import com.zenmeza.cn.activity.custom.CustomRecordeSelectionActivity;
import com.zenmeza.cn.adapter.ReplyGalleryAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.BmRecordDialog;
import com.zenmeza.cn.emoji.EmojiEditText;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.Contact;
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
 * 添加业务动态
 * 
 */
public class AddBusinessRecordActivity extends BaseActivity {
	private Intent intent = null;
	/**
	 * Read from the "bean" extra; its chance id goes into the JSON body and to the contact picker,
	 * and the same object is returned with RESULT_OK and posted on EventBus after a successful
	 * save.
	 */
	private Business business = null;
	private Button photoButton = null;
	private Button voiceButton = null;
	private Button locationButton = null;
	private Button atButton = null;
	private Button contactAtButton=null;
	/**
	 * Target of the camera capture; it is saved in onSaveInstanceState and restored in onCreate so
	 * the result for request code 0 still finds it, and after compression it points at the
	 * compressed file.
	 */
	private File photoFile = null;
	private HorizontalListView gallery = null;
	private ReplyGalleryAdapter galleryAdapter;
	/**
	 * Paths of attached pictures, also handed to galleryAdapter and to the picture viewer; the
	 * photo button and dialog stop adding at five, and only local-looking paths are uploaded on
	 * submit.
	 */
	private List<String> pictures = new ArrayList<String>();
	private RelativeLayout locationLayout = null;
	private TextView locationText = null;
	private ImageView deleteLocationButton = null;
	/**
	 * Playback prefers voiceUrl over the cached voiceFileName; deleting the voice clears both.
	 */
	private String voiceUrl = null;
	private String voiceSize = null;
	private String voiceDuration = null;
	/**
	 * Both coordinates stay 0 and address stays null until a location is picked, and deleting the
	 * location resets them to these values, which are then sent as they are.
	 */
	private double longitude = 0;
	private double latitude = 0;
	private String address = null;
	/**
	 * Set during upload to the uploaded thumbnail of the first picture, or to the first entry
	 * itself when it is not a local path; sent as dynthumb.
	 */
	private String firstPicPath;
	/**
	 * Name of the recorded clip inside FileUtils2.cacheDir; starts empty and becomes null after
	 * deletion, and a non-empty value both counts as content in validateInput and triggers the
	 * voice upload.
	 */
	private String voiceFileName = "";
	private Button saveButton = null;
	private BmRecordDialog popupDialog = null;
	EmojiEditText memoInput;
	TextView wordCount;
	/**
	 * Parsed with Integer.parseInt in initListeners, so a missing or non-numeric "limit" extra
	 * throws there.
	 */
	String limit;
	String dynamicThumb;
	InputMethodManager inputMethodManager;
	private ArrayList<String> atNames;
	private RelativeLayout contactLayout;
	private TextView contactText;
    private ImageView deleteContactButton;
    /**
     * Replaced as a whole on each contact picker result and turned into comma-separated ids on
     * submit.
     */
    private ArrayList<Contact> contacts = new ArrayList<Contact>();
    private Button followTimeButton;		//选择回访时间
    private RelativeLayout followTimeLayout;
    /**
     * Filled from VisitRemindActivity; the delete icon sets all three to empty strings, and only
     * non-empty visitTime and remindId values are sent.
     */
    private String visitTime,remindTime,remindId;		//回访时间、回访提醒、提醒Id
    private TextView followTimeText,remindTimeText;
    private ImageView deleteFollowTimeButton;		//删除回访时间
    private String memo;
    /**
     * Required before saving: validateInput rejects the record when this is empty.
     */
    private String recordType;		//自定义记录类型
	/**
	 * Order matters: the saved camera path is restored first, the EventBus registration is paired
	 * with the unregister in onDestroy, and initViews must run before initListeners because the
	 * listeners use the views it looks up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this restore, a camera result delivered after the activity was recreated would
		// leave cameraAction with no file to read.
		if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
			photoFile = new File(savedInstanceState.getString("photoFile"));
		}
		setContentView(R.layout.activity_add_businessmanage_record);
		initBackButton();
		EventBus.getDefault().register(this);
		atNames = new ArrayList<String>();
		intent = getIntent();
		business = (Business) intent.getSerializableExtra("bean");
		limit = intent.getStringExtra("limit");
		initViews();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written only when a capture file exists, matching the null check on restore in onCreate.
		if (photoFile != null) {
			outState.putString("photoFile", photoFile.getAbsolutePath());
		}
	}

	/**
	 * Looks up every view, wires the location-delete and follow-up controls, and sets up the
	 * gallery adapter over the pictures list together with its item click and voice delete
	 * handlers.
	 */
	void initViews() {
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		saveButton = (Button) this.findViewById(R.id.add_save);
		locationLayout = (RelativeLayout) this.findViewById(R.id.rl_location);
		locationText = (TextView) this.findViewById(R.id.tv_location_text);
		deleteLocationButton = (ImageView) this.findViewById(R.id.iv_delete_location);
		deleteLocationButton.setOnClickListener(this);
		/*回访时间*/
        followTimeButton = (Button) findViewById(R.id.add_follow_time);
        followTimeButton.setOnClickListener(this);
        deleteFollowTimeButton = (ImageView) findViewById(R.id.dynamic_apply_follow_time_delete);
        deleteFollowTimeButton.setOnClickListener(this);
        followTimeText = (TextView) findViewById(R.id.tv_follow_time);
        remindTimeText = (TextView) findViewById(R.id.tv_remind_time);
        followTimeLayout = (RelativeLayout) findViewById(R.id.dynamic_apply_follow_time_layout);
        followTimeLayout.setOnClickListener(this);
		photoButton = (Button) this.findViewById(R.id.add_bussiness_record_paizhao);
		voiceButton = (Button) this.findViewById(R.id.add_bussiness_record_luyin);
		locationButton = (Button) this.findViewById(R.id.add_bussiness_record_dingwei);
		atButton = (Button) this.findViewById(R.id.add_bussiness_record_at);
		contactAtButton=(Button) this.findViewById(R.id.add_bussiness_contact_at);
		memoInput = (EmojiEditText) this.findViewById(R.id.tv_bmemo);
		wordCount = (TextView) findViewById(R.id.publish_content_input_num);
		contactLayout = (RelativeLayout) findViewById(R.id.dynamic_apply_contact_layout);
		deleteContactButton = (ImageView) findViewById(R.id.dynamic_apply_delete_contact);
        contactText = (TextView) findViewById(R.id.dynamic_apply_contact_text);
		gallery = (HorizontalListView) this.findViewById(R.id.iv_gallery);
		galleryAdapter = new ReplyGalleryAdapter(this.context, pictures);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position just past the last picture is handled as the voice item: with three
				// pictures, positions 0 to 2 open the picture viewer and position 3 plays the
				// voice if one exists.
				if (position == pictures.size()) {
					if (!TextUtils.isEmpty(voiceFileName)
							|| !TextUtils.isEmpty(voiceUrl)) {
						Intent intent = new Intent(context,
								VoicePlayActivity.class);
						// A remote voiceUrl wins; otherwise the file named voiceFileName in
						// FileUtils2.cacheDir is played.
						if (!TextUtils.isEmpty(voiceUrl)) {
							intent.putExtra("voice_url", voiceUrl);
						} else {
							intent.putExtra("voice_url", new File(
									FileUtils2.cacheDir + File.separator
											+ voiceFileName).getAbsolutePath());
						}
						intent.putExtra("duration", voiceDuration);
						context.startActivity(intent);
					}
				} else {
					if (pictures != null && pictures.size() > 0) {
						Intent intent = new Intent(context, NetPicShowActivity.class);
						Bundle bundle = new Bundle();
						// The whole list and the tapped index are passed so the viewer can open at
						// the tapped picture.
						bundle.putSerializable("listPath",(Serializable) pictures);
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
				// Removes the cached file, clears the adapter's voice item and nulls all four
				// voice fields, so neither validateInput nor the upload sees the clip afterwards.
				FileUtils2.deleteCacheFile(voiceFileName);
				galleryAdapter.setVoice("", "");
				voiceFileName = null;
				voiceUrl = null;
				voiceSize = null;
				voiceDuration = null;
				updateGalleryVisibility();
			}
		});
		memoInput.setOnTouchListener(new View.OnTouchListener() {
			// Setting on Touch Listener for handling the touch inside
			// ScrollView
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch first asks the parent not to intercept, which lets the memo scroll
				// inside its scrolling parent; on ACTION_DOWN the request is undone. Returning
				// false keeps the normal EditText handling.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});
	}

	/**
	 * Any List<String> posted on the default EventBus only refreshes the gallery visibility; the
	 * posted list itself is not read.
	 */
	public void onEventMainThread(List<String> list) {
		updateGalleryVisibility();
	}

	/**
	 * A voice counts as present once voiceDuration is set, so the gallery stays visible for a clip
	 * even with no pictures.
	 */
	public void updateGalleryVisibility() {
		// 没有语音且没有图片时隐藏列表
		if (TextUtils.isEmpty(voiceDuration)
				&& (pictures == null || pictures.size() <= 0)) {
			gallery.setVisibility(View.GONE);
		} else {
			gallery.setVisibility(View.VISIBLE);
		}
	}

	private void initListeners() {
		locationButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		atButton.setOnClickListener(this);
		contactAtButton.setOnClickListener(this);
		deleteContactButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		findViewById(R.id.apply_custom_record).setOnClickListener(this);
		// Hard cap on the memo length: with limit "500" the 501st character is rejected, and the
		// counter then reads "500/500".
		memoInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				Integer.parseInt(limit)) });
		wordCount.setText("0/" + limit);
		memoInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Counts the characters of the whole text after each change, shown as
				// "length/limit".
				int len = s.toString().length();
				wordCount.setText(len + "/" + limit);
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.add_save) {
			try {
				// Trimmed before validation, so whitespace-only text counts as empty memo.
				memo = ((EmojiEditText) findViewById(R.id.tv_bmemo)).getText().toString().trim();
				// validateInput shows its own toast on failure; the task starts only when both
				// checks pass.
				if (validateInput() && isNetworkAvailable()) {
					new SubmitRecordTask().execute();
				}

			} catch (Exception e) {
				System.out.println("--创建记录Error=="
						+ e.getLocalizedMessage());
			}
		}else if (v == locationButton) {
			hideKeyboard(memoInput);
			startActivityForResult(new Intent(this, ChatLocationActivity.class),
					2);
		}  else if (v == photoButton) {
			hideKeyboard(memoInput);
			// With five pictures attached the choice dialog is not shown at all; the dialog
			// repeats the same check for its own buttons.
			if (pictures != null && pictures.size() == 5) {
				ToastUtil.showLongToast(
						AddBusinessRecordActivity.this,
						"最多可添加五张图片");
			}else{
				showPhotoDialog();
			}
			
		} else if (v == voiceButton) {
			hideKeyboard(memoInput);
			// Request code 1; the clip details come back in the case 1 branch of onActivityResult.
			startActivityForResult(
					new Intent(this, VoiceActivity.class), 1);
		} else if (v == atButton) {
			hideKeyboard(memoInput);
			Intent intent=new Intent(this,SelectContactAndDepartActivity.class);
			intent.putExtra("departtype", "gone");
			// Request code 4; the chosen users and departments are inserted into the memo as
			// mentions.
			startActivityForResult(intent, 4);
		} else if (v == deleteLocationButton) {
			// Hides the location row and resets the coordinates and address, so the next submit
			// sends 0, 0 and null.
			locationLayout.setVisibility(View.GONE);
			longitude = 0;
			latitude = 0;
			address = null;
		} else if (v == locationLayout) {
			// The map view opens only when a non-empty address was picked.
			if (address != null && !"".equals(address)) {
				Intent intent = new Intent(this, MyLocationActivity.class);
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				intent.putExtra("address", address);
				intent.putExtra("flag", "0");
				startActivity(intent);
			}
		}else if(v.getId() == R.id.add_bussiness_contact_at){
			Intent intent=new Intent(this,BusinessMoreContactActivity.class);
			// The current contacts are passed in so the picker starts from them, together with the
			// chance id as a string.
			intent.putExtra("contactList", contacts);
			intent.putExtra("chanceId",""+business.getChanceId());
			startActivityForResult(intent, 6);
		}else if(v.getId() == R.id.dynamic_apply_delete_contact){
            // Clears the list in place, so the next submit sends an empty relationContact.
            if(contacts!=null)
            {
                contacts.clear();
                contactText.setText("");
            }
            contactLayout.setVisibility(View.GONE);
        }else if(v.getId() == R.id.apply_custom_record)
        {
        	Intent intent = new Intent(context, CustomRecordeSelectionActivity.class);
            // The current type is passed so the selector can show it; the choice returns under
            // request code 7.
            intent.putExtra("recordType", recordType);
            startActivityForResult(intent, 7);
        }else if(v.getId() == R.id.add_follow_time || v.getId() == R.id.dynamic_apply_follow_time_layout){
        	Intent intent = new Intent(context, VisitRemindActivity.class);
			// Current follow-up values are passed so the reminder screen can start from them; the
			// result comes back under request code 8.
			intent.putExtra("visitTime", visitTime);
			intent.putExtra("remindTime", remindTime);
			intent.putExtra("remindId", remindId);
			startActivityForResult(intent, 8);
        }else if(v.getId() == R.id.dynamic_apply_follow_time_delete){
        	// Empty strings make the submit send "" for followTime and remindId.
        	visitTime = "";
        	remindTime = "";
        	remindId = "";
        	followTimeLayout.setVisibility(View.GONE);
        }
	}

	/**
	 * 验证数据
	 * 
	 */
	private boolean validateInput() {
		// The record type is checked first, so with both type and content missing only the type
		// toast appears. Content passes if any one of a non-empty trimmed memo, a recorded voice
		// file name or at least one picture exists; a location, mentions or contacts alone are not
		// enough.
		boolean valid = false;
		if(TextUtils.isEmpty(recordType)){
			ToastUtil.showLongToast(this, "记录类型不能为空");
		}else{
			if (!((memo != null && !"".equals(memo))
					|| (voiceFileName != null && !"".equals(voiceFileName)) || (pictures != null && pictures
					.size() > 0))) {
				ToastUtil.showLongToast(this, "记录内容不能为空");
			} else {
				valid = true;
			}
		}
		return valid;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, so a cancelled picker leaves every field unchanged.
		// Codes map to the launchers: 0 camera, 1 voice, 2 location, 3 album, 4 mentions, 6
		// contacts, 7 record type, 8 follow-up.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// The camera has already written into photoFile through the FileProvider uri set
				// in showPhotoDialog.
				cameraAction();
				break;
			case 1:
				// 语音
				voiceDuration = data.getStringExtra("filetime");
				voiceFileName = data.getStringExtra("filename");
				voiceSize = data.getStringExtra("filesize");
				galleryAdapter.setVoice(voiceDuration, voiceSize);
				updateGalleryVisibility();
				break;
			case 2:
				// 地图
				latitude = data.getDoubleExtra("latitude", 0);
				longitude = data.getDoubleExtra("longitude", 0);
				address = data.getStringExtra("address");
				locationLayout.setVisibility(View.VISIBLE);
				locationText.setText(address);
				break;
			case 3:
				// 选择本地照片返回的数据
				List<PhotoItem> list = (List<PhotoItem>) data.getSerializableExtra("pics");
				if (list.size() > 0) {
					for (PhotoItem item : list) {
						File temp = ImageUtils2.compressImageToCache(item.getPath());
						if (temp != null && StringUtil.isNotEmpty(temp.getPath()))
							pictures.add(temp.getPath());
					}
					if (pictures.size() > 0) {
						galleryAdapter.notifyDataSetChanged();
						updateGalleryVisibility();
					}
				}
				break;
			case 4:
				Bundle bundle = data.getBundleExtra("bundleObj");
				ArrayList<User> userList = (ArrayList<User>) bundle.getSerializable("userList");
				ArrayList<Depart> departList = (ArrayList<Depart>) bundle.getSerializable("departList");
				if (userList != null) {
					for (int i = 0; i < userList.size(); i++) {
						User user=userList.get(i);
						atNames.add("@"+user.getUserName());
						// Each mention is inserted at the current cursor position with a trailing
						// space, and the same text is also recorded in atNames.
						int index = memoInput.getSelectionStart();
						memoInput.getText().insert(index,"@"+user.getUserName()+" ");
					}
				}
				if (departList != null) {
					for (int i = 0; i < departList.size(); i++) {
						Depart depart=departList.get(i);
						atNames.add("@"+depart.getName());
						int index = memoInput.getSelectionStart();
						memoInput.getText().insert(index,"@"+depart.getName()+" ");
					}
				}
				break;
			case 6:
				Bundle moreBundle = data.getBundleExtra("bundle");
				// A result without the bundle keeps the previous contacts; otherwise the returned
				// set replaces them in its iteration order.
				if(moreBundle!=null){
					HashSet<Contact> contactList=(HashSet<Contact>) moreBundle.getSerializable("contactList");
					contacts.clear();
					contacts.addAll(contactList);
				}
				// The row shows a count, e.g. three contacts give "3个联系人", and is hidden when none
				// remain.
				if(contacts!=null && contacts.size()>0){
					contactText.setText(contacts.size()+"个联系人");
					contactLayout.setVisibility(View.VISIBLE);
				}else {
					contactLayout.setVisibility(View.GONE);
				}
				break;
			case 7:
				recordType = data.getStringExtra("recordType");
				((TextView)findViewById(R.id.apply_custom_text)).setText(recordType);
				break;
			case 8:
				visitTime = data.getStringExtra("visitTime");
				remindTime = data.getStringExtra("remindTime");
				remindId = data.getStringExtra("remindId");
				// The follow-up row is shown only when all three values are non-empty; otherwise
				// it is hidden, while the returned values stay in the fields.
				if(StringUtil.isNotEmpty(visitTime) && StringUtil.isNotEmpty(remindTime) && StringUtil.isNotEmpty(remindId)){
					followTimeLayout.setVisibility(View.VISIBLE);
					followTimeText.setText("回访时间："+visitTime);
					remindTimeText.setText("回访提醒："+remindTime);
				}else {
					followTimeLayout.setVisibility(View.GONE);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setTextById(int id, String value) {
		((TextView) findViewById(id)).setText(value);
	}

	/**
	 * 清空输入框中的数据
	 */
	private void clearMemo() {
		// Called only after a successful save, right before the activity finishes.
		setTextById(R.id.tv_bmemo, "");
	}
	/**
	 * 拼接at
	 */
	private String getMemoWithMentions() {
		String content = memoInput.getText().toString();
		 // The text sent as content on submit, spaced by formatAtMentions.
		 return formatAtMentions(content, atNames);
	}
	/**
	 * 当使用@的时候，在发送的at字符串后面多加空格
	 * @param content
	 * @param atList
	 * @return
	 */
    public static String formatAtMentions(String content, List<String> atList) {
        // Each run of "@" followed by characters that are neither "@" nor whitespace is a mention
        // and gets one space after it, then the result is trimmed. Example: "@Ann@Bob" becomes
        // "@Ann @Bob", while "@Ann hi" becomes "@Ann  hi" because the existing space is kept as
        // well.
        String atRegEx = "@[^@\\s]+";
        Pattern pattern = Pattern.compile(atRegEx);
        Matcher m = pattern.matcher(content);

        int lastEnd = 0;
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            sb.append(content.substring(lastEnd, m.start()));
            lastEnd = m.end();
            sb.append(m.group() + " ");
        }
        sb.append(content.substring(lastEnd, content.length()));
        return sb.toString().trim();
    }
    /**
     * 获取关系联系人id
     * @return
     */
     private String getContactIdsString(){
         // Returns "" with no contacts; otherwise ids are joined with commas and the trailing
         // comma removed, e.g. ids 12 and 7 give "12,7".
         String ids="";
         if(contacts.size()>0){
             StringBuilder sb = new StringBuilder();
             for(int i=0;i<contacts.size();i++){
                 sb.append(contacts.get(i).getContactId()+",");
             }
             sb.delete(sb.toString().length()-1,sb.toString().length());
             ids = sb.toString();
         }
         return ids;
     }

	private void showPhotoDialog() {
		// The dialog is created once and reused; its click listener is set again after every show.
		if (popupDialog == null) {
			popupDialog = new BmRecordDialog(this,
					R.style.popup_dialog_style);
		}
		Window window = popupDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setWindowManager(
				(WindowManager) getSystemService(Context.WINDOW_SERVICE), null,
				null);
		popupDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		popupDialog.show();
		popupDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int viewId = v.getId();
				switch (viewId) {
				case R.id.ll_pz:
					if (pictures != null && pictures.size() == 5) {
						ToastUtil.showLongToast(
								AddBusinessRecordActivity.this,
								"最多可选5张图片");
					} else {
						// A new cache file per capture; its uri goes through FileProvider with
						// write permission so the camera app can write the full image there, and
						// the result arrives under request code 0.
						photoFile = new File(
								FileUtils2.cacheDir
										+ "/"
										+ ImageUtils2.generateRandomFileName(System
												.currentTimeMillis() + ".jpg"));
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra("orientation", 0);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								FileProvider.getUriForFile(AddBusinessRecordActivity.this, FileOpener.AUTHORITY, photoFile));
						intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						AddBusinessRecordActivity.this.startActivityForResult(
								intent, 0);

					}
					popupDialog.dismiss();
					break;
				case R.id.ll_xc:
					if (pictures != null && pictures.size() == 5) {
						ToastUtil
								.showLongToast(
										AddBusinessRecordActivity.this,
										"最多可添加五张图片");
					} else {
						Intent intent = new Intent(
								AddBusinessRecordActivity.this, AlbumActivity.class);
						// The album is told how many more pictures fit: with two attached, max is
						// 3.
						intent.putExtra("max", 5 - pictures.size());// 外部控制截取图片数量
						AddBusinessRecordActivity.this.startActivityForResult(
								intent, 3);
					}

					popupDialog.dismiss();
					break;
				case R.id.contact_dialog_cancel:
					popupDialog.dismiss();
					break;
				}
			}
		});
	}

	/**
	 * 对照片进行处理
	 */
	private void cameraAction() {
		// inSampleSize 4 decodes at a quarter of each dimension, e.g. 4000×3000 becomes 1000×750;
		// the stored path is the one returned after compressing photoFile.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 4;
		int degree = BitmapUtil.readExifRotation(photoFile.getAbsolutePath());
		Bitmap original = BitmapFactory.decodeFile(photoFile.getPath()
				.toString(), opts);
		System.out.println("---pic_adress===" + photoFile.getPath());
		BitmapUtil.rotateBitmap(degree, original);
		photoFile = ImageUtils2.compressImageFile(photoFile);
		pictures.add(photoFile.getAbsolutePath());
		if (pictures.size() > 0) {
			galleryAdapter.notifyDataSetChanged();
			updateGalleryVisibility();
		}
	}

	
	private void hideKeyboard(EditText editInput) {
		// Flag 0 hides the soft keyboard before another screen or dialog opens.
		inputMethodManager.hideSoftInputFromWindow(editInput.getWindowToken(),
				0);
	}

	/**
	 * Runs uploadRecord off the main thread between the progress dialog and onUploadResult; a null
	 * result means an upload or JSON step failed before the save request was sent.
	 */
	private class SubmitRecordTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			return uploadRecord(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onUploadResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("正在提交请稍后...");
		}

		protected String uploadRecord(String... params) {
			// Pictures are handled first, then the voice clip, then the JSON body; any failed
			// upload returns null at once and the record is not saved.
			StringBuilder pictureBuilder = new StringBuilder();
			StringBuilder thumbnailsBuilder = new StringBuilder();
			File file = null;
			JSONObject json = null;
			try {
				String voicePath = "";
				String mp3Path = "";
				if (pictures != null && pictures.size() > 0) {
					for (int i = 0; i < pictures.size(); i++) {
						String facepath = pictures.get(i).toString();
						// Paths containing "storage/", "sdcard/" or "mnt/" are uploaded as local
						// files; any other entry is used as it is in the picture list.
						if (facepath.contains("storage/")
								|| facepath.contains("sdcard/")
								|| facepath.contains("mnt/")) {
							file = new File(pictures.get(i));
							String picResp = FileUploader.uploadImage(System.currentTimeMillis() + ".jpg", file);
							if (TextUtils.isEmpty(picResp)) {
								ToastUtil.showToast("照片上传失败");
								return null;
							} else {
								pictureBuilder.append(picResp + ",");
							}
						}else{
							pictureBuilder.append(facepath + ",");
						}
						// A thumbnail is created and uploaded for every picture, local or not; a
						// failed thumbnail upload ends the submit with null.
						file = ImageUtils2.createThumbnail(pictures.get(i));
						String thumbResp = FileUploader.uploadImage(System.currentTimeMillis() + ".jpg", file);
						if (TextUtils.isEmpty(thumbResp)) {
							return null;
						} else {
							thumbnailsBuilder.append(thumbResp + ",");
						}
					}
					// Drops the trailing comma; the loop appended to both builders on every pass,
					// so e.g. "a,b," becomes "a,b".
					pictureBuilder.delete(pictureBuilder.toString().length() - 1,
							pictureBuilder.toString().length());
					thumbnailsBuilder.delete(thumbnailsBuilder.toString().length() - 1,
							thumbnailsBuilder.toString().length());
					// The first picture's thumbnail is uploaded once more on its own to give
					// firstPicPath.
					String filePath = pictures.get(0);
					if (filePath.contains("storage/") || filePath.contains("sdcard/") || filePath.contains("mnt/")) {
						File thumbFile = ImageUtils2.createThumbnail(filePath);
						firstPicPath = FileUploader.uploadImage(System.currentTimeMillis() + ".jpg", thumbFile);
						if (TextUtils.isEmpty(firstPicPath)) {
							return null;
						}
					} else {
						firstPicPath = filePath;
					}
				}

				// Only a clip still present in cacheDir is uploaded; the JSON reply must contain
				// filePath and fileMp3Path, otherwise the JSONException is caught below and null
				// is returned.
				if (!TextUtils.isEmpty(voiceFileName)) {
					File voiceFile = new File(FileUtils2.cacheDir + File.separator+ voiceFileName);
					if (voiceFile.exists()) {
						String uploadedInfo = FileUploader.uploadRecording(voiceFileName, voiceFile);
						JSONObject jsonObj = new JSONObject(uploadedInfo);
						voicePath = jsonObj.getString("filePath");
						mp3Path = jsonObj.getString("fileMp3Path");
					}
				}
				json = new JSONObject();
				json.put("chanceId", business.getChanceId());
				json.put("content", getMemoWithMentions());
				json.put("createtime", DateUtils.getToday());
				
				json.put("userId", userId);
				json.put("imageString", StringUtil.nullToEmpty(pictureBuilder.toString()));
				// dynthumb is empty when there are no pictures or no first-picture path.
				json.put("dynthumb", (pictures == null || pictures.isEmpty() || TextUtils.isEmpty(firstPicPath)) ? "" : firstPicPath);
				json.put("voicePath", voicePath);
				json.put("mp3path", mp3Path);
				json.put("voiceSize", voiceSize);
				json.put("voiceDuration", voiceDuration);
				json.put("imgLongitude", longitude);
				json.put("imgLatitude", latitude);
				json.put("imgLocation", address);
				json.put("thumbImg", StringUtil.nullToEmpty(thumbnailsBuilder.toString()));
                json.put("relationContact", getContactIdsString());
                json.put("recordLabel", recordType);
                json.put("followTime", StringUtil.isNotEmpty(visitTime) ? visitTime : "");
                json.put("remindId", StringUtil.isNotEmpty(remindId) ? remindId : "");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// Reached only after the whole body was built without exception; the server's response
			// string goes to onUploadResult.
			return ApiRequests.saveChanceUsers(userId, json.toString(),
					DeviceUtils.getDeviceModel(), business.getExUserId());

		}

		protected void onUploadResult(String result) {
			// Success needs handleResponseCode to accept the response and its JSON to carry result
			// true; msg is toasted in both cases. On success the memo is cleared, the business is
			// returned with RESULT_OK, posted on EventBus and the activity finishes.
			dismissProgressDialog();
			if (SessionManager.getInstance().handleResponseCode(AddBusinessRecordActivity.this, result)) {
				try {
					JSONObject json = new JSONObject(result);
					String ret = json.getString("msg");
					boolean res = json.getBoolean("result");
					ToastUtil.showLongToast(AddBusinessRecordActivity.this.context, ret);
					if (res) {
						clearMemo();
						Intent intent = new Intent();
						intent.putExtra("bean", business);
						setResult(RESULT_OK, intent);
						EventBus.getDefault().post(business);
						finish();
					}
					// The save button is enabled again on every path, including parse failures and
					// rejected responses.
					saveButton.setEnabled(true);
				} catch (Exception e) {
					saveButton.setEnabled(true);
					System.out.println("--创建记录业务接口error--"+ e.getLocalizedMessage());
				}

			}
			saveButton.setEnabled(true);
		}

	}
}
