/*
 * Edits a schedule passed in the launching intent under "bean": it fills a form from it, lets the
 * user change type, times, reminder, related record, participants and a voice note, then uploads
 * and submits it. onCreate finds the views, wires listeners and then calls bindSchedule, which
 * copies the schedule into the views and the time strings before it sets dataLoaded. Picks made in
 * dialogs and child activities are written onto the shared schedule object and onto startTimeStr,
 * endTimeStr, joinUserIds and voiceFileName, which validation and saving read later. Saving
 * validates the times, then SaveScheduleTask uploads any new recording, calls the update API and,
 * on success, returns the server's copy to the caller and broadcasts it. Type and reminder lists
 * are fetched by background tasks that open bottom dialogs with their results.
 */
package com.zenmeza.cn.activity.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.VoiceActivity;
import com.zenmeza.cn.activity.common.VoicePlayActivity;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.RemindDayDialog;
import com.zenmeza.cn.dialog.ScheduleBusinessDialog;
import com.zenmeza.cn.dialog.ScheduleRemindDialog;
import com.zenmeza.cn.dialog.ScheduleTypeDialog;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.RemindDay;
import com.zenmeza.cn.entity.Schedule;
import com.zenmeza.cn.entity.ScheduleRemind;
import com.zenmeza.cn.entity.ScheduleType;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.DateTimePicker;
import com.zenmeza.cn.upload.FileUploader;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ResourceUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.wukong.screen.DensityUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleEditActivity extends BaseActivity {
	private EditText contentEdit;
	private TextView contentCountView;
	private Button saveButton;
	private TextView startTimeView;
	private TextView endTimeView;
	private TextView businessView;
	private TextView remindView;
	private TextView joinUserView;

	private CheckBox allDayCheckBox;

	private Button voiceButton, voiceDelButton;

	private PopupWindow timePopup;
	private DateTimePicker timePicker;
	private TextView cancelView, sureView;

	private SimpleDateFormat dateTimeFormat;
	private SimpleDateFormat dateFormat;
	private View pickerView;

	/**
	 * Filled from the upload reply's "fileMp3Path" and passed to updateSchedule; it stays empty
	 * when no recording was made in this screen.
	 */
	private String voiceMp3Name = "";
	/**
	 * The schedule being edited; every picker writes into this object and SaveScheduleTask sends
	 * it as it stands.
	 */
	private Schedule schedule;

	/**
	 * Participants handed to the participant picker; when the schedule has none, bindSchedule
	 * seeds it with the logged-in user.
	 */
	private ArrayList<User> joinUsers;

	private MediaPlayer mediaPlayer;
	/**
	 * Text form of the chosen times, parsed by validation; the expected pattern follows allDay:
	 * "yyyy-MM-dd" when all-day, "yyyy-MM-dd HH:mm" otherwise.
	 */
	private String startTimeStr = null;
	private String endTimeStr = null;
	private Date startDate;
	private Date endDate;

	/**
	 * Name of a recording made in this screen, stored in FileUtils2.cacheDir; a non-empty value
	 * makes SaveScheduleTask upload it before saving.
	 */
	private String voiceFileName = "";
	private String voiceDuration = "";
	/**
	 * Reset by clearVoice and checked after a successful save to decide whether the local
	 * recording is renamed.
	 */
	private String voiceRemotePath = "";

	private TextView typeView;

	private ScheduleRemindDialog remindDialog = null;

	private RemindDayDialog remindDayDialog = null;

	private ScheduleTypeDialog scheduleTypeDialog = null;

	private ScheduleBusinessDialog relationDialog = null;

	private Contact selectedContact;
	private Custom selectedCustom;
	private Business selectedBusiness;

	/**
	 * Comma-joined participant ids sent with the update, for example "12,34"; rebuilt by
	 * bindSchedule and by the participant picker result.
	 */
	private String joinUserIds = "";
	String joinUserNames = "";

	/**
	 * Last chosen minute-based and day-based reminder entries; the all-day checkbox listener
	 * overwrites their fields with its defaults.
	 */
	private ScheduleRemind remindItem = new ScheduleRemind();
	private RemindDay remindDayItem = new RemindDay();

	/**
	 * Selects date-only or date-time handling everywhere: picker mode, formatting, parsing,
	 * validation and which reminder list is fetched.
	 */
	private boolean allDay = false;

	/**
	 * Guards the all-day checkbox listener; bindSchedule calls setChecked while this is still
	 * false, so loading a schedule does not overwrite its reminder and times with the defaults.
	 */
	private boolean dataLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_edit);
		initBackButton();
		// bindSchedule reads this object directly, so the caller must supply the Serializable
		// extra "bean".
		schedule = (Schedule) getIntent().getSerializableExtra("bean");
		joinUsers = new ArrayList<User>();
		// Views must be found before listeners are attached and before bindSchedule fills them.
		bindViews();
		setListeners();
		bindSchedule(schedule);
	}

	private void bindViews() {
		contentEdit = (EditText) findViewById(R.id.et_schedule_apply);
		contentCountView = (TextView) findViewById(R.id.schedule_content_input_num);

		saveButton = (Button) findViewById(R.id.schedule_apply_save_btn);
		saveButton.setOnClickListener(this);

		startTimeView = (TextView) findViewById(R.id.schedule_start_time_tv);
		endTimeView = (TextView) findViewById(R.id.schedule_end_time_tv);

		businessView = (TextView) findViewById(R.id.tv_schedule_bussiness);
		remindView = (TextView) findViewById(R.id.tv_message_hint);
		joinUserView = (TextView) findViewById(R.id.tv_schedule_joinuser);
		allDayCheckBox = (CheckBox) findViewById(R.id.cb_allday);

		voiceButton = (Button) findViewById(R.id.btn_scheduleapply_voice);
		typeView = (TextView) findViewById(R.id.schedule_type_tv);
		voiceDelButton = (Button) findViewById(R.id.btn_scheduleapply_voice_del);

		// Shared by the picker, formatTime and parseTime; which one applies is chosen by allDay.
		dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	}

	private void setListeners() {
		saveButton.setOnClickListener(this);
		startTimeView.setOnClickListener(this);
		endTimeView.setOnClickListener(this);
		businessView.setOnClickListener(this);
		remindView.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		typeView.setOnClickListener(this);
		voiceDelButton.setOnClickListener(this);

		// Checking switches to all-day mode: the reminder becomes the day entry "当天9点" (id 2, day
		// offset 0, hour 9) and both times become today's date. Unchecking restores minute
		// reminder id "3" with value "5" and resets the times through setDefaultTime.
		allDayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (dataLoaded) {
					if (isChecked) {
						allDay = true;
						remindView.setText("当天9点");
						// Only one of remindDayId and remindId stays set here; the other is
						// cleared.
						schedule.setRemindDayId("2");
						schedule.setRemindId(null);
						remindDayItem.setRemindDayId(2);
						remindDayItem.setDayKey("当天");
						remindDayItem.setDayValue(0);
						remindDayItem.setHourKey("9点");
						remindDayItem.setHourValue(9);

						// Both start and end become today's date in the same pattern as
						// dateFormat, so validation in all-day mode parses them without error.
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						String str = df.format(new Date());
						startTimeView.setText(str);
						endTimeView.setText(str);
						startTimeStr = str;
						endTimeStr = str;
					} else {
						allDay = false;
						schedule.setRemindId("3");
						remindView.setText("提前5分钟");
						remindItem.setValue("5");
						schedule.setRemindDayId(null);
						setDefaultTime();
					}
				}
			}
		});

		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter counts trimmed text, so leading and trailing spaces are not counted
				// toward the 200 shown.
				int number = s.toString().trim().length();
				contentCountView.setText(number + "/200");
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

	void bindSchedule(Schedule schedule) {
		// Cleared first so that binding again does not duplicate participants.
		joinUsers.clear();
		if (schedule.getJoinUserList() == null
				|| schedule.getJoinUserList().size() <= 0) {
			// With no participants on the schedule, the current user from UserLoginDao becomes the
			// default participant.
			UserLoginDao userDao = UserLoginDao
					.getInstance(context);
			joinUsers.add(userDao.getUser());
		} else {
			joinUsers.addAll(schedule.getJoinUserList());
		}

		typeView.setText(schedule.getScheduleTypeName());
		contentEdit.setText(schedule.getContent());
		// A null or empty attachment means there is no recording; the "录音" label is what
		// playOrRecordVoice later reads as record mode.
		if (schedule.getContentAttach() == null
				|| schedule.getContentAttach().equals("")) {
			voiceButton.setText("录音");
			voiceDelButton.setVisibility(View.GONE);
		} else {
			voiceButton.setText("时长 " + schedule.getVoiceDuration() + "\"");
			voiceDelButton.setVisibility(View.VISIBLE);
		}

		// A remindId that is set and non-zero marks a timed schedule; null, empty or "0" falls
		// through to all-day. Integer.parseInt throws on a non-numeric id.
		if (schedule.getRemindId() != null && !schedule.getRemindId().equals("")
				&& Integer.parseInt(schedule.getRemindId()) != 0) {
			// This setChecked may fire the listener, but dataLoaded is still false, so the
			// listener does nothing.
			allDayCheckBox.setChecked(false);
			allDay = false;
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			try {
				// Timed schedules are stored with minute precision, so both times are parsed with
				// the "yyyy-MM-dd HH:mm" pattern and reformatted the same way.
				startDate = dateFormat.parse(schedule.getStartTime());
				endDate = dateFormat.parse(schedule.getEndTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}

			startTimeView.setText(dateFormat.format(startDate));
			startTimeStr = dateFormat.format(startDate);
			endTimeView.setText(dateFormat.format(endDate));
			endTimeStr = dateFormat.format(endDate);
		} else {
			allDay = true;
			allDayCheckBox.setChecked(true);
			// For all-day schedules DateUtils.toDateString supplies the text shown and the strings
			// that validation parses with dateFormat.
			startTimeView
					.setText(DateUtils.toDateString(schedule.getStartTime()));
			endTimeView.setText(DateUtils.toDateString(schedule.getEndTime()));
			startTimeStr = DateUtils.toDateString(schedule.getStartTime());
			endTimeStr = DateUtils.toDateString(schedule.getEndTime());
		}
		// From here on, checkbox changes come from the user and take effect in the listener.
		dataLoaded = true;

		if (schedule.getJoinUserList() != null
				&& schedule.getJoinUserList().size() != 0) {
			// Builds both comma lists and then cuts the trailing comma with lastIndexOf; for users
			// A (id 1) and B (id 2) the names become "A,B" and the ids "1,2".
			for (int i = 0; i < schedule.getJoinUserList().size(); i++) {
				joinUserNames = joinUserNames
						+ schedule.getJoinUserList().get(i).getUserName() + ",";
				joinUserIds = joinUserIds
						+ schedule.getJoinUserList().get(i).getUserId() + ",";
			}
			joinUserIds = joinUserIds.substring(0,
					joinUserIds.lastIndexOf(","));
			joinUserNames = joinUserNames.substring(0,
					joinUserNames.lastIndexOf(","));
			joinUserView.setText(joinUserNames);
		}
		if (schedule.getRelationName() != null
				&& !schedule.getRelationName().equals("")) {
			// Relation types "1", "2" and "3" get the same label prefixes that onActivityResult
			// uses for Custom, Contact and Business; any other type leaves the view unchanged.
			if (schedule.getRelationType() != null
					&& schedule.getRelationType().equals("1")) {
				businessView.setText("客户:" + schedule.getRelationName());
			} else if ("2".equals(schedule.getRelationType())) {
				businessView.setText("联系人:" + schedule.getRelationName());
			} else if ("3".equals(schedule.getRelationType())) {
				businessView.setText("商机:" + schedule.getRelationName());
			}
		}
		// The reminder label comes from the schedule's stored text, not rebuilt from the reminder
		// ids.
		remindView.setText(schedule.getRemindText());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.schedule_apply_save_btn:
			saveSchedule();
			break;
		case R.id.btn_scheduleapply_voice:
			playOrRecordVoice();
			break;

		case R.id.btn_scheduleapply_voice_del:
			clearVoice();
			break;
		case R.id.schedule_type_tv:
			// Each tap fetches the type list again after a network check; only the dialog itself
			// is reused.
			if(NetworkUtil.getInstance().checkNetworkOrToast(this)){
			new ScheduleTypeLoadTask().execute(UserCache.getUser(this).getUserId());
			}else{
				ToastUtil.showShortToastNoGravity(this,ResourceUtils.getInstance().getStringResource(R.string.net_error));
			}
			
			break;

		case R.id.schedule_start_time_tv:
			// openTimePicker must run first, because it creates timePopup, pickerView and the
			// cancel and confirm views that showPickerPopup uses.
			openTimePicker(startTimeView);
			showPickerPopup(startTimeView);
			break;
		case R.id.schedule_end_time_tv:
			openTimePicker(endTimeView);
			showPickerPopup(endTimeView);
			break;
		case R.id.tv_schedule_joinuser:
			Intent i = new Intent(context,
					SchedulePartakeUserActivity.class);
			// The picker result comes back in onActivityResult under request code 2.
			i.putExtra("userListBean", joinUsers);
			startActivityForResult(i, 2);
			break;
		case R.id.tv_schedule_bussiness:
			showRelationDialog();
			break;
		case R.id.tv_message_hint:
			if(NetworkUtil.getInstance().checkNetworkOrToast(this)){
			// Timed schedules choose from the per-user minute reminders; all-day schedules choose
			// from the day-based list, which needs no user id.
			if (!allDay) {
				new RemindLoadTask().execute(UserCache.getUser(this).getUserId());
			} else {
				new RemindDayLoadTask().execute();
			}
			}else{
				ToastUtil.showShortToastNoGravity(this,ResourceUtils.getInstance().getStringResource(R.string.net_error));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Computes a slot at the next whole hour today; at 14:20 this gives start "…15:00" and end
	 * "…15:30". Day and hour are zero-padded but the month is not; the default lenient "MM" parse
	 * still reads a single digit.
	 */
	private void setDefaultTime() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);

		String date_i = date < 10 ? "0" + date : date + "";
		String hour_i = hour + 1 < 10 ? "0" + (hour + 1) + "" : (hour + 1) + "";
		// The locals shadow the fields of the same name and are copied into them at the end.
		String startTimeStr = year + "-" + month + "-" + date_i + " " + hour_i
				+ ":00";
		String endTimeStr = year + "-" + month + "-" + date_i + " " + hour_i
				+ ":30";

		startTimeView.setText(startTimeStr);
		endTimeView.setText(endTimeStr);
		this.startTimeStr = startTimeStr;
		this.endTimeStr = endTimeStr;
	}

	private void playOrRecordVoice() {
		// The button label selects the mode: "录音" means no recording, so VoiceActivity is started
		// and its result arrives under request code 3.
		if (voiceButton.getText().toString().toString().trim().equals("录音")) {
			Intent intent = new Intent(context, VoiceActivity.class);
			startActivityForResult(intent, 3);
		} else {
			// videoType "1" means a recording was just made here, so the file is local in
			// cacheDir; otherwise the server attachment is played or downloaded by playVoiceFile.
			if (videoType.equals("1")) {
				Intent i = new Intent(context,
						VoicePlayActivity.class);
				i.putExtra("voice_url", FileUtils2.cacheDir
						+ "/" + voiceFileName);
				i.putExtra("duration", schedule.getVoiceDuration());
				startActivity(i);
			} else {
				playVoiceFile();
			}
		}
	}

	private void saveSchedule() {
		if (validateInput()) {
			// Times are taken from the view texts, which hold the same strings as startTimeStr and
			// endTimeStr after any picker change.
			schedule.setContent(contentEdit.getText().toString());
			schedule.setStartTime(startTimeView.getText().toString());
			schedule.setEndTime(endTimeView.getText().toString());
			if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
				new SaveScheduleTask().execute();
			} else {
				ToastUtil
						.showShortToastNoGravity(
								this,
								ResourceUtils.getInstance().getStringResource(
										R.string.net_error));
			}
		}

	}

	/**
	 * Checks run in order: content, type, then times. The time check passes only if the start is
	 * not before now at the current mode's precision and the end is not before the start; both
	 * comparisons allow equality. Any failing time condition shows one combined message.
	 */
	private boolean validateInput() {
		if (StringUtil.isEmpty((Object) contentEdit.getText().toString().trim())) {
			ToastUtil.showShortToastNoGravity(this, "请输入日程内容");
			return false;
		} else if (StringUtil.isEmpty((Object) typeView.getText().toString())) {
			ToastUtil.showShortToastNoGravity(this, "请选择日程类型");
			return false;
		} else if (isNotPast(startTimeStr) && isEndAfterStart(startTimeStr, endTimeStr)) {
			if (!isEndAfterStart(startTimeStr, endTimeStr)) {
				ToastUtil.showShortToastNoGravity(this, "结束时间必须大于开始时间");
				return false;
			} else {
				return true;
			}
		} else {
			ToastUtil.showShortToastNoGravity(this, "开始时间必须大于当前时间和小于结束时间");
			return false;
		}
	}

	/**
	 * After this voiceFileName is empty, so SaveScheduleTask skips the upload, and the schedule's
	 * attachment and duration are blanked before it is sent.
	 */
	private void clearVoice() {
		voiceButton.setText("录音");

		deleteVoiceFile(voiceFileName);
		stopPlayer();

		voiceFileName = "";
		voiceDuration = "";
		voiceRemotePath = "";

		voiceDelButton.setVisibility(View.INVISIBLE);
		schedule.setContentAttach(voiceRemotePath);
		schedule.setVoiceDuration(voiceDuration);
		ToastUtil.showShortToastNoGravity(this, "录音文件清除成功!");
	}

	private void showScheduleTypes(List<ScheduleType> types) {
		// The dialog is created once and reused; each call applies the window settings and the new
		// list again.
		if (scheduleTypeDialog == null) {
			scheduleTypeDialog = new ScheduleTypeDialog(context,
					R.style.popup_dialog_style);
		}

		Window window = scheduleTypeDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		window.setWindowManager(windowManager, null, null);
		scheduleTypeDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		scheduleTypeDialog.show();
		scheduleTypeDialog.setTitleText("日程类型");
		scheduleTypeDialog.setScheduleTypes(types);
		scheduleTypeDialog
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ScheduleType type = (ScheduleType) parent
								.getItemAtPosition(position);
						// Only the type id is stored on the schedule; the name is shown and later
						// checked by validateInput.
						schedule.setScheduleTypeId(type.getScheduleTypeId());
						typeView.setText(type.getScheduleTypeName());
						scheduleTypeDialog.dismiss();
					}
				});
	}

	/**
	 * onActivityResult's request-code 5 branch reads getSelectedType() from this same instance, so
	 * that branch relies on the dialog having been created here.
	 */
	private void showRelationDialog() {
		if (relationDialog == null) {
			relationDialog = new ScheduleBusinessDialog(
					this, R.style.popup_dialog_style);
		}

		Window window = relationDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		window.setWindowManager(windowManager, null, null);
		relationDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		relationDialog.show();
		relationDialog.setTitleText("关联业务");
	}

	private void showRemindList(List<ScheduleRemind> types) {
		if (remindDialog == null) {
			remindDialog = new ScheduleRemindDialog(this,
					R.style.popup_dialog_style);
		}

		Window window = remindDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		window.setWindowManager(windowManager, null, null);
		remindDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		remindDialog.show();
		remindDialog.setTitleText("消息提醒");
		remindDialog.setScheduleReminds(types);
		remindDialog
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A minute reminder sets remindDayId to "0", and a non-zero remindId is
						// what bindSchedule treats as a timed schedule.
						remindItem = (ScheduleRemind) parent
								.getItemAtPosition(position);
						schedule.setRemindId(remindItem.getRemindId());
						schedule.setRemindDayId("0");
						remindView.setText(remindItem.getKey());
						remindDialog.dismiss();
					}
				});
	}

	private void showRemindDays(List<RemindDay> types) {
		if (remindDayDialog == null) {
			remindDayDialog = new RemindDayDialog(this,
					R.style.popup_dialog_style);
		}

		Window window = remindDayDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		window.setWindowManager(windowManager, null, null);
		remindDayDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		remindDayDialog.show();
		remindDayDialog.setTitleText("消息提醒");
		remindDayDialog.setRemindDays(types);
		remindDayDialog
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A day reminder sets remindId to "0", which bindSchedule treats as
						// all-day. The label adds the hour key only when the hour value is above
						// 0, for example day key plus "9点"; at hour 0 it shows only the day key.
						remindDayItem = (RemindDay) parent
								.getItemAtPosition(position);
						schedule.setRemindDayId(""
								+ remindDayItem.getRemindDayId());
						schedule.setRemindId("0");
						if (remindDayItem.getHourValue() > 0) {
							remindView
									.setText(remindDayItem.getDayKey()
											+ remindDayItem.getHourKey());
						} else {
							remindView.setText(remindDayItem.getDayKey());
						}
						remindDayDialog.dismiss();
					}
				});
	}

	private void openTimePicker(final TextView textView) {
		// A fresh layout, popup and picker are built on each call, and the shared fields are
		// overwritten so showPickerPopup works with the newest ones.
		pickerView = LayoutInflater.from(ScheduleEditActivity.this).inflate(
				R.layout.item_odertimehanlder, null);
		cancelView = (TextView) pickerView.findViewById(R.id.time_cancle);
		sureView = (TextView) pickerView.findViewById(R.id.time_sure);

		timePopup = new PopupWindow(pickerView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (allDay) {
			// false puts the picker in date-only mode for all-day schedules; true adds hour and
			// minute.
			timePicker = new DateTimePicker(pickerView, false);
		} else {
			timePicker = new DateTimePicker(pickerView, true);
		}
		timePicker.screenHeight = DensityUtil.getScreenHeight();

		// The picker starts from the tapped field's current text; if that text fails to parse, the
		// calendar keeps the current time.
		Calendar c = Calendar.getInstance();
		if (allDay) {
			try {
				c.setTime(dateFormat.parse(textView.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				c.setTime(dateTimeFormat.parse(textView.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based and is passed to the picker unchanged.
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minite = c.get(Calendar.MINUTE);
		if (allDay) {
			timePicker.initDatePicker(year, month, day);
		} else {
			timePicker.initDateTimePicker(year, month, day, hour, minite);
		}
	}

	private void showPickerPopup(final TextView textView) {
		// Focusable lets the popup take input, and with a background drawable set it can be
		// dismissed by the system back key.
		timePopup.setFocusable(true);
		timePopup.setOutsideTouchable(false);
		timePopup.setBackgroundDrawable(new ColorDrawable(0));
		timePopup.setAnimationStyle(R.style.popupBottomAnimation);
		timePopup.showAtLocation(pickerView, Gravity.BOTTOM, 0,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		cancelView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (timePopup != null) {
					if (timePopup.isShowing()) {
						timePopup.setFocusable(false);
						timePopup.dismiss();
					}
				}

			}
		});

		sureView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The picker's start and end outputs are normalized to the current mode's pattern
				// before use.
				String startTime = formatTime(timePicker.getStartTime());
				String endTime = formatTime(timePicker.getEndTime());
				// From the start field, both times are replaced by the picker's start and end.
				// From the end field, the picker's start value becomes the new end.
				if (textView.getId() == R.id.schedule_start_time_tv) {
					startTimeStr = startTime;
					endTimeStr = endTime;
					textView.setText(startTime);
					endTimeView.setText(endTime);
				} else if (textView.getId() == R.id.schedule_end_time_tv) {
					endTimeStr = startTime;
					textView.setText(startTime);
				}
				timePopup.setFocusable(false);
				timePopup.dismiss();
			}

		});

	}

	@SuppressWarnings({ "unchecked" })
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 选择参与人
			case 2:
				// The participant picker returns the full list; an empty or missing list keeps the
				// previous participants and shows an error.
				ArrayList<User> bean = (ArrayList<User>) data
						.getSerializableExtra("userList");
				if (bean != null && bean.size() > 0) {
					joinUsers.clear();
					joinUsers.addAll(bean);
					if (joinUsers != null && joinUsers.size() > 0) {
						// The ids are rebuilt from scratch and trimmed of the trailing comma; the
						// view shows a count such as "3人" instead of names.
						joinUserIds = "";
						for (User user : joinUsers) {
							joinUserNames = joinUserNames + user.getUserName() + ",";
							joinUserIds = joinUserIds + user.getUserId() + ",";
						}
						joinUserIds = joinUserIds.substring(0,
								joinUserIds.lastIndexOf(","));
						joinUserView.setText(joinUsers.size() + "人");
					}
				} else {
					ToastUtil.showShortToastNoGravity(context, "选择参与人失败, 请重新选择");
				}
				break;
			case 5:
				// The relation dialog records which kind was chosen; each kind returns its entity
				// under a different extra key: "custom", "contact" or "chance".
				switch (relationDialog.getSelectedType()) {
				case 1:
					selectedCustom = (com.zenmeza.cn.entity.Custom) data
							.getExtras().getSerializable("custom");
					businessView.setText("客户:" + selectedCustom.getCustName());
					schedule.setRelationType(relationDialog.getSelectedType()
							+ "");
					schedule.setRelationId(selectedCustom.getCustId());
					break;
				case 2:
					selectedContact = (com.zenmeza.cn.entity.Contact) data
							.getSerializableExtra("contact");
					businessView.setText("联系人:"
							+ selectedContact.getRealName());
					schedule.setRelationType(relationDialog.getSelectedType()
							+ "");
					schedule.setRelationId(selectedContact.getContactId() + "");
					break;
				case 3:
					selectedBusiness = (com.zenmeza.cn.entity.Business) data
							.getSerializableExtra("chance");
					businessView.setText("商机:"
							+ selectedBusiness.getChanceName());
					schedule.setRelationType(relationDialog.getSelectedType()
							+ "");
					schedule.setRelationId(selectedBusiness.getChanceId() + "");
					break;
				}
				break;
			case 3:
				// A null extra becomes an empty string, so clearVoice and the upload check can
				// treat it uniformly.
				voiceFileName = data.getStringExtra("filename") == null ? ""
						: data.getStringExtra("filename");
				voiceDuration = data.getStringExtra("filetime") == null ? ""
						: data.getStringExtra("filetime");

				voiceButton.setText("时长 " + voiceDuration + "\"");
				schedule.setVoiceDuration(voiceDuration);
				schedule.setContentAttach(voiceFileName);
				// Marks the recording as local, so playOrRecordVoice plays it straight from
				// cacheDir.
				videoType = "1";
				voiceDelButton.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	/* 格式化时间文本 */
	private String formatTime(String timeStr) {
		// Parses the text, then formats it in the current mode; in timed mode any seconds are
		// dropped, and in all-day mode only the date is kept.
		long timestamp = parseTime(timeStr);
		if (allDay) {
			return dateFormat.format(timestamp);
		} else {
			return dateTimeFormat.format(timestamp);
		}
	}

	/* 解析时间字符串 */
	private long parseTime(String str) {
		Date date;
		// The ParsePosition overload does not throw: it reads from the start, ignores trailing
		// text and returns null when nothing matches, in which case getTime throws a
		// NullPointerException. Callers must pass text in the current mode's pattern.
		ParsePosition pos = new ParsePosition(0);
		if (allDay) {
			date = dateFormat.parse(str, pos);
		} else {
			date = dateTimeFormat.parse(str, pos);
		}

		return date.getTime();
	}

	/* 开始时间是否符合要求 */
	private boolean isNotPast(String startTime) {
		// "Now" is rounded down by formatting and parsing it again: to midnight in all-day mode
		// and to the current minute in timed mode. At 10:05:40, a start of 10:05 therefore passes.
		long startTimestamp = parseTime(startTime);
		long currentTimestamp = System.currentTimeMillis();
		if (allDay) {
			currentTimestamp = parseTime(dateFormat.format(new Date(
					currentTimestamp)));
		} else {
			currentTimestamp = parseTime(dateTimeFormat.format(new Date(
					currentTimestamp)));
		}
		return startTimestamp >= currentTimestamp;
	}

	/* 结束时间是否晚于开始时间 */
	private boolean isEndAfterStart(String startTime, String endTime) {
		long startTimestamp = parseTime(startTime);
		long endTimestamp = parseTime(endTime);
		// Equal times count as valid, so a zero-length schedule is accepted.
		return endTimestamp >= startTimestamp;
	}

	/*
	 * 删除本地录音文件
	 */
	private void deleteVoiceFile(String filename) {
		// The file is deleted only if it exists; a missing file is ignored silently.
		File voiceFile = new File(FileUtils2.cacheDir
				+ File.separator + filename);
		if (voiceFile.exists()) {
			voiceFile.delete();
		}
	}

	private void saveVoiceFile(String filename, String remotePath) {
		// Passes the local recording and the server path to FileUtils2.renameFile after a
		// successful save.
		FileUtils2.renameFile(new File(FileUtils2.cacheDir
				+ File.separator + filename), remotePath);
	}

	/*
	 * 停止播放
	 */
	private void stopPlayer() {
		if (mediaPlayer != null) {
			// Stops only a playing player, then drops the reference so the next check sees none.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer = null;
		}
	}

	/*
	 * 关闭界面
	 */
	@Override
	public void onBackPressed() {
		// Playback is stopped after the base class handles the back press.
		super.onBackPressed();
		stopPlayer();
	}

	/*
	 * 播放语音
	 */
	private void playVoiceFile() {
		// Looks for a cached copy named after the attachment path's file name; it plays that copy
		// if present, otherwise VoiceDownloadTask fetches it and then plays it.
		if (!StringUtil.isEmpty((Object) schedule.getContentAttach())) {
			File voiceFile = new File(FileUtils2.cacheDir
					+ "/"
					+ FileUtils2.getFileNameFromPath(schedule
							.getContentAttach()));
			if (voiceFile.exists()) {
				Intent i = new Intent(context,
						VoicePlayActivity.class);
				i.putExtra(
						"voice_url",
						FileUtils2.cacheDir
								+ "/"
								+ FileUtils2
										.getFileNameFromPath(schedule
												.getContentAttach()));
				i.putExtra("duration", schedule.getVoiceDuration());
				startActivity(i);

			} else {
				new VoiceDownloadTask().execute(schedule.getContentAttach());
			}
		} else {
			ToastUtil.showShortToastNoGravity(context, "录音文件不存在");
		}
	}

	/**
	 * "0" means the attachment comes from the server and "1" means a recording made here; it is
	 * returned to the caller as "videotype".
	 */
	String videoType = "0";

	/**
	 * Runs the upload and the update off the main thread; any exception leaves the result null,
	 * which handleSaveResult hands to SessionManager.
	 */
	private class SaveScheduleTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return submit(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleSaveResult(result);
		}

		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}

		protected String submit(Void... params) {
			String result = null;
			try {
				// A recording made here is uploaded first; the reply's "filePath" becomes the
				// schedule's attachment and "fileMp3Path" is sent separately.
				if (!StringUtil.isEmpty((Object) voiceFileName)) {
					File voiceFile = new File(FileUtils2.cacheDir
							+ File.separator + voiceFileName);
					String voiceRemotePath = FileUploader.uploadRecording(
							voiceFileName, voiceFile);
					JSONObject jsonObject = new JSONObject(voiceRemotePath);
					voiceRemotePath = jsonObject.getString("filePath");
					voiceMp3Name = jsonObject.getString("fileMp3Path");
					schedule.setContentAttach(voiceRemotePath);
				}
				result = ApiRequests.updateSchedule(UserCache.getUser(context)
						.getUserId(), schedule, joinUserIds.toString(),
						voiceMp3Name);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void handleSaveResult(String result) {
			dismissProgressDialog();
			// The server message is shown whether or not the save succeeded. On success the
			// returned schedule goes back to the caller with the voice details, a StageStatistic
			// event is posted, a broadcast with action "bean" carries the same schedule, and the
			// screen closes.
			if (SessionManager.getInstance().handleResponseCode(context, result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean flag = jsonObject.getBoolean("result");
					String msg = jsonObject.getString("msg");
					ToastUtil.showShortToastNoGravity(context, msg);
					if (flag) {
						if (!voiceRemotePath.equals("")) {
							saveVoiceFile(voiceFileName, voiceRemotePath);
						}
						Gson gson = new Gson();
						Schedule bean = gson.fromJson(
								jsonObject.getString("data"), Schedule.class);
						Intent i = new Intent();
						i.putExtra("bean", bean);
						i.putExtra("videotype", videoType);
						i.putExtra("voiceName", voiceFileName);
						ScheduleEditActivity.this.setResult(Activity.RESULT_OK, i);
						Intent intent = new Intent("bean");
						intent.putExtra("bean", bean);
						EventBus.getDefault().post(
						        new StageStatistic(28));
						context.sendBroadcast(intent);
						ScheduleEditActivity.this.finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.showShortToastNoGravity(context, "提交日程失败, 请稍候尝试");
			}
		}
	}

	private class ScheduleTypeLoadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return fetchScheduleTypes(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleScheduleTypes(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		/**
		 * Fetches the type list for the given user id; the JSON reply is read as a list of
		 * ScheduleType.
		 */
		protected String fetchScheduleTypes(String... params) {
			String userId = params[0];
			return ApiRequests.queryUserRecords(userId);
		}

		@SuppressWarnings("unchecked")
		protected void handleScheduleTypes(String result) {
			dismissProgressDialog();
			if (SessionManager.getInstance().handleResponseCode(context, result)) {
				try {
					List<ScheduleType> types = (List<ScheduleType>) JsonUtils.fromJson(result,
							new TypeToken<List<ScheduleType>>() {
							}.getType());
					// An empty or missing list shows a message instead of an empty dialog.
					if (types != null && types.size() > 0) {
						showScheduleTypes(types);
					} else {
						ToastUtil.showShortToastNoGravity(context, "暂无日程类型");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The base AsyncTask onPostExecute does nothing; these calls have no effect on the
			// result.
			super.onPostExecute(result);
		}
	}

	private class RemindLoadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return fetchRemindList(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleRemindList(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		/**
		 * Minute-based reminders are fetched per user, unlike the day-based list, which is fetched
		 * without an id.
		 */
		protected String fetchRemindList(String... params) {
			String userId = params[0];
			return ApiRequests.queryUserItemsList(userId);
		}

		@SuppressWarnings("unchecked")
		protected void handleRemindList(String result) {
			dismissProgressDialog();
			if (SessionManager.getInstance().handleResponseCode(context, result)) {
				try {
					List<ScheduleRemind> types = (List<ScheduleRemind>) JsonUtils
							.fromJson(
									result,
									new TypeToken<List<ScheduleRemind>>() {
									}.getType());
					if (types != null && types.size() > 0) {
						showRemindList(types);
					} else {
						ToastUtil.showShortToastNoGravity(context, "暂无日程提醒");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	private class RemindDayLoadTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return fetchRemindDays(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleRemindDays(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		protected String fetchRemindDays(Void... params) {
			return ApiRequests.queryDefaultList();
		}

		@SuppressWarnings("unchecked")
		protected void handleRemindDays(String result) {
			dismissProgressDialog();
			if (SessionManager.getInstance().handleResponseCode(context, result)) {
				try {
					List<RemindDay> types = (List<RemindDay>) JsonUtils
							.fromJson(
									result,
									new TypeToken<List<RemindDay>>() {
									}.getType());
					if (types != null && types.size() > 0) {
						showRemindDays(types);
					} else {
						ToastUtil.showShortToastNoGravity(context, "暂无日程提醒");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	private class VoiceDownloadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return download(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showDownloadResult(result);
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("加载中, 请稍候...");
		}

		/**
		 * Streams the server file in 1024-byte chunks into cacheDir under the attachment's file
		 * name, appending the remote path to a fixed base URL. On any exception the partial file
		 * is deleted, so the returned "200" means a file is present locally.
		 */
		protected String download(String... params) {
			String remoteFilePath = params[0];
			String localFilePath = FileUtils2.cacheDir
					+ "/"
					+ FileUtils2.getFileNameFromPath(remoteFilePath);
			try {
				URL url = new URL("https://files.example:8888/" + remoteFilePath);
				URLConnection conn = url.openConnection();
				InputStream inputStream = conn.getInputStream();
				byte[] b = new byte[1024];
				int readCount;
				FileOutputStream output = new FileOutputStream(localFilePath);
				while ((readCount = inputStream.read(b)) != -1) {
					output.write(b, 0, readCount);
				}
				inputStream.close();
				output.close();

			} catch (Exception e) {
				e.printStackTrace();
				new File(localFilePath).delete();
			}
			return FileUtils2
					.fileExists(localFilePath) ? "200" : null;
		}

		protected void showDownloadResult(String result) {
			dismissProgressDialog();
			// A null result is handled by SessionManager; on "200" playback uses the same cache
			// path that download built from the attachment.
			if (SessionManager.getInstance().handleResponseCode(context, result)) {
				try {
					if ("200".equals(result)) {
						Intent i = new Intent(context,
								VoicePlayActivity.class);
						i.putExtra("voice_url", FileUtils2.cacheDir
								+ "/"
								+ FileUtils2.getFileNameFromPath(schedule
										.getContentAttach()));
						i.putExtra("duration", schedule.getVoiceDuration());
						startActivity(i);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.showShortToastNoGravity(context, "录音文件加载失败");
			}

		}
	}
}
