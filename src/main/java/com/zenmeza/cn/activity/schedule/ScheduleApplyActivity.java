/*
 * Builds and submits a new schedule entry from a form holding content text, start and end time, an
 * all-day flag, a relation to a customer, contact or opportunity, a reminder, participants and an
 * optional voice recording. onCreate reads the preset relation and date extras, fills in default
 * times and a reminder, and starts a background load of the user's default schedule type. Each tap
 * then either opens a popup or a dialog, or runs an AsyncTask whose result feeds a picker dialog.
 * Every picker writes its choice into the shared Schedule object and into the matching TextView,
 * so the view text, the startTime and endTime fields and the Schedule have to stay in step.
 * Submitting validates the form, uploads any recording, saves the schedule and, on success,
 * renames the local recording, posts a refresh event and finishes with RESULT_OK.
 */
package com.zenmeza.cn.activity.schedule;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.zenmeza.cn.dialog.ScheduleBusinessDialog;
import com.zenmeza.cn.dialog.ScheduleRemindDialog;
import com.zenmeza.cn.dialog.RemindDayDialog;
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
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ResourceUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.wukong.screen.DensityUtil;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleApplyActivity extends BaseActivity {
    private Button saveButton;
    private EditText contentEdit;
    private TextView contentCountView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView relationView;
    private TextView scheduleTypeView;
    private TextView joinUserView;
    private TextView remindView;
    private CheckBox allDayCheckBox;
    private Button voiceButton;
    private Button voiceDeleteButton;

    /**
     * Date the default times are built from, with month counted from 1 to 12. initDefaultTime
     * fills these from the "year", "month" and "day" extras or from today, and the all-day branch
     * of the checkbox listener reuses them.
     */
    private int year;
    private int month;
    private int day;

    //时间选择器
    private TextView timeSureView;
    private TextView timeCancelView;
    private DateTimePicker timePicker;
    private PopupWindow popupWindow;
    private View popupView;

    //时间变量
    private String startTime = null;
    /**
     * Together with startTime, holds the current start and end strings and is kept equal to the
     * text of the two time views. The pattern is "yyyy-MM-dd HH:mm" normally and "yyyy-MM-dd" when
     * allDay is true, and validateInput parses both strings with the matching format.
     */
    private String endTime = null;
    /**
     * Server path of the uploaded recording. uploadSchedule sets it only when the upload returns a
     * filePath longer than five characters. It is sent as the schedule attachment and, after a
     * successful save, used as the new name of the local file.
     */
    private String contentAttach = "";
    private String mp3Path = "";

    //设置录音文件
    private String voiceFileName = "";
    /**
     * With voiceFileName, holds the recording's name inside FileUtils2.cacheDir and its length as
     * returned by VoiceActivity. An empty name means there is nothing to upload.
     */
    private String voiceDuration = "";

    //联系人,客户
    private Contact contact;
    /**
     * Relation targets, set either from the launching intent or from a relation picked through
     * onActivityResult request code 5.
     */
    private Custom custom;

    private Business business;
    /**
     * The entity being built. Views and pickers write into it as the user edits, and
     * submitSchedule adds the content and the times just before saving.
     */
    private Schedule schedule = new Schedule();
    /**
     * Current reminder choices for timed and for all-day schedules. The checkbox listener and both
     * reminder pickers each set one of the Schedule's remindId and remindDayId and clear the
     * other.
     */
    private ScheduleRemind scheduleRemind = new ScheduleRemind();
    private RemindDay remindDay = new RemindDay();

    /**
     * Participants handed to the participant picker. The list starts with the logged-in user from
     * UserLoginDao, while joinUserIds starts from UserCache's user id; a picker result rebuilds
     * both.
     */
    private ArrayList<User> joinUsers;

    /**
     * Picker dialogs are created lazily on first use and reused on later taps.
     */
    private ScheduleTypeDialog scheduleTypeDialog = null;
    private ScheduleBusinessDialog relationDialog = null;
    private ScheduleRemindDialog remindDialog = null;
    private RemindDayDialog remindDayDialog = null;

    private String joinUserIds = "";
    /**
     * Switches the whole form between date-only and date-time. It decides the picker mode, the
     * parse and format pattern, the precision of the time comparisons and which reminder list is
     * fetched.
     */
    private boolean  allDay = false;


    /**
     * Both formats are created in initViews. Every later parse or format of a time string goes
     * through one of them, chosen by allDay.
     */
    private SimpleDateFormat dateTimeFormat;// 需要格式化时间对象
    private SimpleDateFormat dateFormat;// 需要格式化时间对象

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_apply);
        initBackButton();
        // Preset relation from the caller. If both extras are present, the contact branch in
        // initViews runs second, so its relation type "2" replaces the opportunity's "3".
        business = (Business) getIntent().getSerializableExtra("bean");
        contact = (Contact) getIntent().getSerializableExtra("linkman");
        joinUsers = new ArrayList<User>();
        joinUsers.add(UserLoginDao.getInstance(this).getUser());
        // initViews must run before bindListeners, because the listeners are attached to the views
        // it looks up. It also has to run before DefaultTypeTask, whose result is written into
        // scheduleTypeView.
        initViews();
        bindListeners();
        //加载默认日程类型
       new DefaultTypeTask().execute(UserCache.getUser(context).getUserId());
    }

    private void initViews() {
        contentEdit = (EditText) findViewById(R.id.et_schedule_apply);
        contentCountView = (TextView) findViewById(R.id.schedule_content_input_num);
        saveButton = (Button) findViewById(R.id.schedule_apply_save_btn);
        startTimeView = (TextView) findViewById(R.id.schedule_start_time_tv);
        endTimeView = (TextView) findViewById(R.id.schedule_end_time_tv);
        relationView = (TextView) findViewById(R.id.tv_schedule_bussiness);
        remindView = (TextView) findViewById(R.id.tv_message_hint);
        joinUserView = (TextView) findViewById(R.id.tv_schedule_joinuser);
        allDayCheckBox = (CheckBox) findViewById(R.id.cb_allday);
        voiceButton = (Button) findViewById(R.id.btn_scheduleapply_voice);
        scheduleTypeView = (TextView) findViewById(R.id.schedule_type_tv);
        voiceDeleteButton = (Button) findViewById(R.id.btn_scheduleapply_voice_del);

        joinUserIds = UserCache.getUser(this).getUserId();

        //默认开始时间结束时间
        initDefaultTime();
        // Created right after initDefaultTime, which builds its strings by hand and does not use
        // these formats.
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        if (business != null) {
            relationView.setText("商机:"+ business.getChanceName());
            // Relation type "3" marks an opportunity and "2" a contact; onActivityResult also uses
            // "1" for a customer. The id is always stored as a string.
            schedule.setRelationType("3");
            schedule.setRelationId(business.getChanceId() + "");
            relationView.setTextColor(getResources().getColor(R.color.gray_666666));
        }
        if (contact != null) {
            relationView.setText("联系人:"+contact.getRealName());
            schedule.setRelationType("2");
            schedule.setRelationId(contact.getContactId() + "");
            relationView.setTextColor(getResources().getColor(R.color.gray_666666));
        }
    }

    private void bindListeners(){
        saveButton.setOnClickListener(this);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        // When the caller passed in a relation, the relation view gets no click listener, so the
        // preset relation cannot be changed on this screen.
        if (business == null && contact == null) {
            relationView.setOnClickListener(this);
        }
        remindView.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        scheduleTypeView.setOnClickListener(this);
        voiceDeleteButton.setOnClickListener(this);

        allDayCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both fields are cleared first. Each branch below then sets them again in the
                // pattern that matches the new allDay value.
                startTime = "";
                endTime = "";
                // All-day schedules use the day-based reminder. remindId is cleared and
                // remindDayId "2" is chosen, with day offset 0 and hour 9, which matches the text
                // shown.
                if(isChecked){//全天日程,提醒默认当天9:00
                    allDay = true;
                    remindView.setText("当天9点");
                    schedule.setRemindId(null);
                    remindDay.setRemindDayId(2);
                    remindDay.setDayValue(0);
                    remindDay.setHourValue(9);
                    schedule.setRemindDayId("2");
                    String dateTime = null;
                    // Zero-pads month and day by hand so the string matches "yyyy-MM-dd"; for
                    // example, month 3 and day 7 give year + "-03-07". The date comes from the
                    // year, month and day fields last set by initDefaultTime, not from any date
                    // picked earlier.
                    if (month < 10 && day < 10) {
                        dateTime = year + "-0" + month + "-0" + day;
                    } else if(month < 10 && day >= 10) {
                        dateTime = year + "-0" + month + "-" + day;
                    } else if (month >= 10 && day < 10) {
                        dateTime = year + "-" + month + "-0" + day;
                    } else {
                        dateTime = year + "-" + month + "-" + day;
                    }
                    startTimeView.setText(dateTime);
                    endTimeView.setText(dateTime);
                    startTime = dateTime;
                    endTime = dateTime;

                }else{//非全天日程,消息提醒默认前5分钟
                    // Returning to a timed schedule calls initDefaultTime. It rebuilds start and
                    // end from the intent date and the current hour and resets the reminder to
                    // five minutes before, so any times picked earlier are replaced.
                    allDay = false;
                    remindView.setText("提前5分钟");
                    schedule.setRemindDayId(null);
                    schedule.setRemindId("3");
                    scheduleRemind.setValue("5");

                    initDefaultTime();
                }
            }
        });


        //输入文字监听事件
        contentEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the trimmed length against 200. This only displays the count; nothing in
                // this listener limits how much can be typed.
                int contentLen = s.toString().trim().length();
                 contentCountView.setText(contentLen+"/200");
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}

        });
    }

    /**
     * Passes the click to BaseActivity.onClick first, then dispatches on the view id for the views
     * registered in bindListeners.
     */
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.schedule_apply_save_btn:
                // 提交日程
                submitSchedule();
                break;
            case R.id.btn_scheduleapply_voice:
                playOrRecordVoice();
                break;
            case R.id.btn_scheduleapply_voice_del:
                clearVoice();
                break;
            case R.id.schedule_type_tv:
                // The type and reminder lists are fetched again on every tap. Without a network,
                // only the error toast is shown.
                if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
                    new ScheduleTypeTask().execute(UserCache.getUser(this).getUserId());
                } else {
                    ToastUtil.showShortToastNoGravity(this, ResourceUtils.getInstance().getStringResource(R.string.net_error));
                }
                break;
            case R.id.schedule_start_time_tv:
                //时间选择器弹窗
                hideKeyboard(contentEdit.getWindowToken());
                // showTimePicker must run before setupTimePopupListeners, because the latter shows
                // and wires the popup, the picker and the two buttons that the former creates.
                showTimePicker(startTimeView);
                setupTimePopupListeners(startTimeView);
                break;
            case R.id.schedule_end_time_tv:
                //时间选择器弹窗
                hideKeyboard(contentEdit.getWindowToken());
                showTimePicker(endTimeView);
                setupTimePopupListeners(endTimeView);
                break;
            case R.id.tv_schedule_joinuser:
                Intent intent = new Intent(context, SchedulePartakeUserActivity.class);
                intent.putExtra("userListBean", joinUsers);
                // Request code 2 is handled in onActivityResult, which replaces joinUsers and
                // joinUserIds with the returned "userList".
                startActivityForResult(intent, 2);
                break;
            case R.id.tv_schedule_bussiness:
                showBusinessPicker();
                break;
            case R.id.tv_message_hint:
                if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
                    // Timed schedules load the user's minute-based reminder list; all-day
                    // schedules load the day-based list instead.
                    if (!allDay) {
                        new ScheduleRemindTask().execute(UserCache.getUser(this).getUserId());
                    } else {
                        new RemindDayTask().execute();
                    }
                } else {
                    ToastUtil.showShortToastNoGravity(this, ResourceUtils.getInstance().getStringResource(R.string.net_error));
                }
                break;
            default:
                break;

        }
    }

    /**
     * Builds default start and end times two and three hours after the current hour, on the date
     * from the intent extras or on today. It writes them to both views and fields, then resets all
     * reminder state to the timed default of five minutes before.
     */
    private void initDefaultTime() {
        Calendar calendar = Calendar.getInstance();
        // The month extra is counted from 1, so the fallback adds one to Calendar.MONTH, which
        // counts from 0.
        year = getIntent().getIntExtra("year", calendar.get(Calendar.YEAR));
        month = getIntent().getIntExtra("month", calendar.get(Calendar.MONTH) + 1);
        day = getIntent().getIntExtra("day", calendar.get(Calendar.DATE));

        // The tests form an else-if chain, so only the first zero field, in the order year, month,
        // day, is replaced by today's value.
        if (year == 0) {
            year = calendar.get(Calendar.YEAR);
        } else if (month == 0) {
            month = calendar.get(Calendar.MONTH) + 1;
        } else if (day == 0) {
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        // The start hour is the current hour plus two. For example, at 22:xx hour becomes 24; that
        // takes the rollover branch and gives 00:00 on the next day.
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int hour = currentHour+2;
        String hourOfDay = null;
        String dayOfMonth = null;
        String dMonth = null;
        String dYear = null;

        // Lists the months with 31 days and those with 30. They are compared as strings because
        // month is turned into text before the lookup; February is handled by the explicit tests
        // below.
        String[] mDay = {"1", "3", "5", "7", "8", "10", "12"};
        String[] xDay = {"4", "6", "9", "11"};
        List<String> list1 = Arrays.asList(mDay);// 将数组变成集合类
        List<String> list2 = Arrays.asList(xDay);

        // Rollover case: the hour wraps and is zero-padded, and the day advances by one, carrying
        // into the next month and year at the month end. For example, day 31 of month 12 becomes
        // day 01 of month 01 of the next year.
        if (hour >= 24) {
            int finalHour = hour - 24;
            if (finalHour < 10) {
                hourOfDay = "0" + finalHour;
            } else {
                hourOfDay = "" + finalHour;
            }
            // 日加一
            int leaveDate = day + 1;
            int leaveMonth = month;//获取当前的月

            // A carry happens only when the next day lands exactly one past the month length.
            // Otherwise the advanced day is kept as is.
            if (list1.contains("" + month) && leaveDate == 32) {
                leaveDate = leaveDate - 31;
                leaveMonth = leaveMonth + 1;// 日大于31日时进一
            } else if (list2.contains("" + month) && leaveDate == 31) {
                leaveDate = leaveDate - 30;
                leaveMonth = leaveMonth + 1;// 日大于30日时进一
            } else if (leaveMonth == 2 && leaveDate == 30) {
                leaveDate = leaveDate - 29;
                leaveMonth = leaveMonth + 1;// 日大于29日时进一
            } else if (leaveMonth == 2 && leaveDate == 29) {
                leaveDate = leaveDate - 28;
                leaveMonth = leaveMonth + 1;// 日大于28或29日时进一
            }
            if (leaveDate < 10) {
                dayOfMonth = "0" + leaveDate;
            } else {
                dayOfMonth = "" + leaveDate;
            }
            // 月大于12则进一年，并将月份设为1月
            if (leaveMonth > 12) {
                leaveMonth = leaveMonth - 12;
                dYear = "" + (year + 1);
            } else {
                dYear = "" + year;
            }
            if (leaveMonth < 10) {
                dMonth = "0" + leaveMonth;
            } else {
                dMonth = "" + leaveMonth;
            }
        } else {// 日期不用进位是进行的一系列判断
            // Without rollover, the hour is used as is without padding, month and day are
            // zero-padded and the year is kept.
            hourOfDay = "" + hour;
            if (day < 10) {
                dayOfMonth = "0" + day;
            } else {
                dayOfMonth = "" + day;
            }
            if (month < 10) {
                dMonth = "0" + month;
            } else {
                dMonth = "" + month;
            }
            dYear = "" + year;
        }

        // The end hour is one past the start hour and repeats the carry logic on its own. At
        // current hour 22, start is 00:00 and end 01:00 of the next day; at 21, start is 23:00
        // today and end 00:00 tomorrow.
        String mhour;
        String mDate;
        String dateMonth;
        String dateYear;
        // 结束时间大于24时进行的一系列操作
        if (hour + 1 >= 24) {
            int finalHour = hour + 1 - 24;
            if (finalHour < 10) {
                mhour = "0" + finalHour;
            } else {
                mhour = "" + finalHour;
            }
            // 日加一
            int leaveDate = day + 1;
            int leaveMonth = month;// 获取当前的月份
            // This day string is computed again after the carry below, and that later value is the
            // one used.
            if (leaveDate < 10) {
                mDate = "0" + leaveDate;
            } else {
                mDate = "" + leaveDate;
            }
            // 判断日期的进位
            if (list1.contains("" + month) && leaveDate == 32) {
                leaveDate = leaveDate - 31;
                leaveMonth = leaveMonth + 1;// 日大于31日时进一
            } else if (list2.contains("" + month) && leaveDate == 31) {
                leaveDate = leaveDate - 30;
                leaveMonth = leaveMonth + 1;// 日大于30日时进一
            } else if (leaveMonth == 2 && leaveDate == 30) {
                leaveDate = leaveDate - 29;
                leaveMonth = leaveMonth + 1;// 日大于29日时进一
            } else if (leaveMonth == 2 && leaveDate == 29) {
                leaveDate = leaveDate - 28;
                leaveMonth = leaveMonth + 1;// 日大于28或29日时进一
            }
            if (leaveDate < 10) {
                mDate = "0" + leaveDate;
            } else {
                mDate = "" + leaveDate;
            }
            // 月大于12则进一年，并将月份设为1月
            if (leaveMonth > 12) {
                leaveMonth = leaveMonth - 12;
                dateYear = "" + (year + 1);
            } else {
                dateYear = "" + year;
            }
            if (leaveMonth < 10) {
                dateMonth = "0" + leaveMonth;
            } else {
                dateMonth = "" + leaveMonth;
            }
        } else {
            // 日期不用进位时进行的一系列操作
            mhour = "" + (hour + 1);
            if (day < 10) {
                mDate = "0" + day;
            } else {
                mDate = "" + day;
            }
            if (month < 10) {
                dateMonth = "0" + month;
            } else {
                dateMonth = "" + month;
            }
            dateYear = "" + year;
        }
        Logger.logError("TAG1", year+"-"+month+ "-" + day +"-"+ hour+":00");
        Logger.logError("TAG2", dateYear+"-"+dateMonth+ "-" + mDate +"-"+ mhour+":00");

        // Minutes are always ":00", so the defaults fall on whole hours in the "yyyy-MM-dd HH:mm"
        // pattern.
        String mstartTime = dYear + "-" + dMonth + "-" + dayOfMonth + " " + hourOfDay + ":00";
        String mendTime = dateYear + "-" + dateMonth + "-" + mDate + " " + mhour + ":00";

        startTimeView.setText(mstartTime);
        endTimeView.setText(mendTime);
        startTime = mstartTime;
        endTime = mendTime;

        // Sets the timed default reminder: remindId "3" with value "5", shown as five minutes
        // before. remindDay is also reset to the same-day 9:00 entry, but the Schedule's
        // remindDayId is left as it was.
        schedule.setRemindId("3");
        remindView.setText("提前5分钟");
        scheduleRemind.setValue("5");
        remindDay.setRemindDayId(2);
        remindDay.setDayKey("当天");
        remindDay.setDayValue(0);
        remindDay.setHourKey("9点");
        remindDay.setHourValue(9);
    }

    private void playOrRecordVoice(){
        // The button label doubles as state. "录音" means there is no recording yet, so the tap
        // opens VoiceActivity with request code 3. Any other label means a recording exists, and
        // it is played from the cache directory with its duration.
        if(voiceButton.getText().toString().toString().trim().equals("录音")){
            startActivityForResult(new Intent(context, VoiceActivity.class), 3);
        } else{
            Intent intent = new Intent(context, VoicePlayActivity.class);
            intent.putExtra("voice_url", FileUtils2.cacheDir+"/"+voiceFileName);
            intent.putExtra("duration", schedule.getVoiceDuration());
            startActivity(intent);
        }
    }

    private void submitSchedule(){
        // Content and times are copied into the schedule only after validation passes. The view
        // text is used, which matches startTime and endTime because the two are always set
        // together.
        if(validateInput()){
            schedule.setContent(contentEdit.getText().toString());
            schedule.setStartTime(startTimeView.getText().toString());            // 开始时间，
            schedule.setEndTime(endTimeView.getText().toString());

            // Nothing is sent when isNetworkAvailable returns false.
            if (isNetworkAvailable()) {
                new SubmitScheduleTask().execute();
            }
        }
    }

    /**
     * Returns true only when the trimmed content is non-empty, the type view has text, the start
     * is not before now and the end is not before the start. Times are compared at minute
     * precision for timed schedules and at day precision for all-day ones, and equal start and end
     * pass. Any failure shows one toast and returns false.
     */
    private boolean validateInput() {
        String content = contentEdit.getText().toString().trim();
        if (StringUtil.isEmpty(content)) {
            ToastUtil.showShortToastNoGravity(ScheduleApplyActivity.this, "请输入日程内容");
            return false;
        }
        // Checks the view's text, not its hint, so a view showing only the "必填项" hint from
        // applyDefaultType still counts as empty.
        String schType = scheduleTypeView.getText().toString();
        if (StringUtil.isEmpty(schType)) {
            ToastUtil.showShortToastNoGravity(ScheduleApplyActivity.this,
                    "请选择日程类型");
            return false;
        }
        // 比较时间是否合法
        if ((isNotBeforeNow(startTime) && isEndNotBefore(startTime, endTime))) { // 开始时间大于当前，并且开始时间小于结束时间
            if (isEndNotBefore(startTime, endTime)) {
                return true;
            } else {
                ToastUtil.showShortToastNoGravity(ScheduleApplyActivity.this, "结束时间必须大于开始时间");
            }
        } else {
            ToastUtil.showShortToastNoGravity(ScheduleApplyActivity.this, "开始时间必须大于当前时间和小于结束时间");
        }
        return false;
    }

    //清空录音按钮文本
    private void clearVoice(){
        // Resets the recording state. The label goes back to "录音" so the next tap records again,
        // and the cached file is deleted before its name is cleared.
        voiceButton.setText("录音");
        deleteVoiceFile(voiceFileName);
        voiceFileName = "";
        voiceDuration = "";
        voiceDeleteButton.setVisibility(View.INVISIBLE);
        ToastUtil.showShortToastNoGravity(ScheduleApplyActivity.this,"录音文件清除成功!");
    }

    /**
     * Loads the user's default schedule type once at startup. The queryUserInfoE response is read
     * as a JSON object with "scheduleTypeId" and "scheduleTypeName", and both values go into the
     * schedule.
     */
    private class DefaultTypeTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchDefaultType(params);
        }

        @Override
        protected void onPostExecute(String result) {
            applyDefaultType(result);
        }

        protected String fetchDefaultType(String... params) {
            return ApiRequests.queryUserInfoE(params[0]);
        }

        protected void applyDefaultType(String result) {
            try {
                // The response is parsed only when SessionManager accepts it. A missing key makes
                // getString throw; the exception is caught and printed, and the type view keeps
                // its previous state.
                if (SessionManager.getInstance().handleResponseCode(context, result)) {
                    JSONObject reqJsonObject = new JSONObject(result);
                    String typeId = reqJsonObject.getString("scheduleTypeId");
                    String typeName = reqJsonObject.getString("scheduleTypeName");
                    schedule.setScheduleTypeName(typeName);
                    schedule.setScheduleTypeId(typeId);
                    // An empty name leaves the view text unchanged and shows the required-field
                    // hint instead.
                    if (!"".equals(typeName) && typeName != null) {
                        scheduleTypeView.setHint("");
                        scheduleTypeView.setText(typeName);
                    } else {
                        scheduleTypeView.setHint("必填项");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the user's schedule types as a JSON array, showing a loading dialog while the
     * request runs. The type picker opens only when the list is non-empty.
     */
    private class ScheduleTypeTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchScheduleTypes(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected void onPostExecute(String result) {
            handleScheduleTypes(result);

        }

        protected String fetchScheduleTypes(String... params) {
            return ApiRequests.queryUserRecords(params[0]);
        }

        protected void handleScheduleTypes(String result) {
            // The loading dialog is dismissed before the response check, so it also closes when
            // the response is rejected. A Gson parse error is caught and only printed.
            dismissProgressDialog();
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    Gson gson = new Gson();
                    // 字符串反序列化
                    List<ScheduleType> responseBean = gson.fromJson(result, new TypeToken<List<ScheduleType>>() {
                    }.getType());
                    if (responseBean != null && responseBean.size() > 0) {
                        showScheduleTypePicker(responseBean);
                    } else {
                        ToastUtil.showShortToastNoGravity(context, "暂无日程类型");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            super.onPostExecute(result);
        }

    }

    /**
     * Follows the same flow as ScheduleTypeTask, but for the minute-based reminder list of timed
     * schedules, and ends in showRemindPicker.
     */
    private class ScheduleRemindTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchScheduleReminds(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected void onPostExecute(String result) {
            handleScheduleReminds(result);

        }

        protected String fetchScheduleReminds(String... params) {
            return ApiRequests.queryUserItemsList(params[0]);
        }

        protected void handleScheduleReminds(String result) {
            dismissProgressDialog();
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    Gson gson = new Gson();
                    // 字符串反序列化
                    List<ScheduleRemind> responseBean = gson.fromJson(result, new TypeToken<List<ScheduleRemind>>() {
                    }.getType());
                    if (responseBean != null && responseBean.size() > 0) {
                        showRemindPicker(responseBean);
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

    /**
     * Follows the same flow for the day-based reminder list used by all-day schedules; this
     * request takes no user id.
     */
    private class RemindDayTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return fetchRemindDays(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected void onPostExecute(String result) {
            handleRemindDays(result);

        }

        protected String fetchRemindDays(Void... params) {
            return ApiRequests.queryDefaultList();
        }

        protected void handleRemindDays(String result) {
            dismissProgressDialog();
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    Gson gson = new Gson();
                    // 字符串反序列化
                    List<RemindDay>  responseBean = gson.fromJson(result, new TypeToken<List<RemindDay>>() {
                    }.getType());
                    if (responseBean != null && responseBean.size() > 0) {
                        showRemindDayPicker(responseBean);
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


    /**
     * Saves the schedule off the main thread. When a recording exists, it is uploaded first so
     * that its server path can be sent with the schedule.
     */
    private class SubmitScheduleTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return uploadSchedule(params);
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected void onPostExecute(String result) {
            handleSubmitResult(result);
        }

        protected String uploadSchedule(Void... params) {
            String result = null;
            try {
                // The recording is read from FileUtils2.cacheDir under voiceFileName. The upload
                // response is parsed as JSON with "filePath" and "fileMp3Path", and mp3Path is
                // taken even when filePath is five characters or shorter.
                if (!StringUtil.isEmpty(voiceFileName)) {
                    File file = new File(FileUtils2.cacheDir + File.separator + voiceFileName);
                    String response = FileUploader.uploadRecording(voiceFileName, file);
                    JSONObject reqJsonObject = new JSONObject(response);
                    String path = reqJsonObject.getString("filePath");
                    mp3Path = reqJsonObject.getString("fileMp3Path");
                    if (path != null && path.length() > 5) {
                        if (file == null) {
                            return result;
                        }
                        contentAttach = path;
                    }
                }
                // contentAttach keeps its previous value, which is empty at start, when no usable
                // upload path was returned.
                schedule.setContentAttach(contentAttach);
                // Any exception from the upload, the JSON parsing or the save is caught and
                // printed. In that case result stays null and is passed on to handleSubmitResult.
                result = ApiRequests.saveSchedule(userId, schedule, joinUserIds, mp3Path);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void handleSubmitResult(String result) {
            dismissProgressDialog();
            // The server's "msg" is shown whatever the outcome. Only a true "result" leads to the
            // local follow-up steps.
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    boolean r = json.getBoolean("result");
                    String msg = json.getString("msg");
                    ToastUtil.showShortToastNoGravity(ScheduleApplyActivity.this.context, msg);
                    if (r) {
                        // Hands the cached recording and the attachment path to saveVoiceFile.
                        // This runs only after the server has accepted the schedule.
                        saveVoiceFile(voiceFileName, contentAttach);

                        // 储存更新时间
                        long time = System.currentTimeMillis();
                        // Stores the current time under the secret order time preference only when
                        // nothing is stored yet or the stored value is older. A stored value that
                        // is not a number makes parseLong throw, which ends in the failure toast.
                        String securetime = AppPrefs.getSecretOrderTime(context);
                        if (securetime.equals("") || time > Long.parseLong(securetime)) {
                            AppPrefs.saveSecretOrderTime(context, String.valueOf(time));
                        }

                        // Returns RESULT_OK to the caller and posts StageStatistic 28 on the
                        // default EventBus before this screen finishes.
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        // 通知刷新商机日程列表
                        EventBus.getDefault().post(new StageStatistic(28, "更新商机信息 日程 列表"));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShortToastNoGravity(context, "提交日程失败, 请稍候尝试");
                }
            } else {
                ToastUtil.showShortToastNoGravity(context, "提交日程失败, 请稍候尝试");
            }
        }
    }

    /**
     * Shows the type picker anchored to the bottom of the screen. The title, the list and the item
     * listener are set after show() on every call, replacing those from earlier calls.
     */
    private void showScheduleTypePicker(List<ScheduleType> scheduleTypes) {
        if (scheduleTypeDialog == null) {
            scheduleTypeDialog = new ScheduleTypeDialog(context, R.style.popup_dialog_style);
        }
        Window window = scheduleTypeDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
        scheduleTypeDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        scheduleTypeDialog.show();

        scheduleTypeDialog.setTitleText("日程类型");
        scheduleTypeDialog.setScheduleTypes(scheduleTypes);
        scheduleTypeDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ScheduleType scheduleType = (ScheduleType) parent.getItemAtPosition(position);
                // Only the type id is written into the schedule. The name goes to the view, which
                // is where validateInput checks for it.
                schedule.setScheduleTypeId(scheduleType.getScheduleTypeId());
                scheduleTypeView.setText(scheduleType.getScheduleTypeName());
                scheduleTypeDialog.dismiss();
            }
        });
    }

    /**
     * onActivityResult request code 5 reads getSelectedType() from this same dialog instance, so
     * that case depends on this method having created relationDialog.
     */
    private void showBusinessPicker() {
        if (relationDialog == null) {
            relationDialog = new ScheduleBusinessDialog(this, R.style.popup_dialog_style);
        }
        Window window = relationDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
        relationDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        relationDialog.show();
        relationDialog.setTitleText("关联业务");
    }

    private void showRemindPicker(List<ScheduleRemind>  responseBean) {
        if (remindDialog == null) {
            remindDialog = new ScheduleRemindDialog(this, R.style.popup_dialog_style);
        }
        Window window = remindDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
        remindDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        remindDialog.show();
        remindDialog.setTitleText("消息提醒");
        remindDialog.setScheduleReminds(responseBean);
        remindDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a minute-based reminder sets remindId and clears remindDayId, so only
                // one kind of reminder stays on the schedule.
                scheduleRemind = (ScheduleRemind) parent.getItemAtPosition(position);
                schedule.setRemindId(scheduleRemind.getRemindId());
                schedule.setRemindDayId(null);
                remindView.setText(scheduleRemind.getKey());
                remindDialog.dismiss();
            }
        });
    }

    private void showRemindDayPicker(List<RemindDay> responseBean) {
        if (remindDayDialog == null) {
            remindDayDialog = new RemindDayDialog(this, R.style.popup_dialog_style);
        }
        Window window = remindDayDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
        remindDayDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        remindDayDialog.show();
        remindDayDialog.setTitleText("消息提醒");
        remindDayDialog.setRemindDays(responseBean);
        remindDayDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                remindDay = (RemindDay) parent.getItemAtPosition(position);
                // Choosing a day-based reminder stores remindDayId as a string and clears
                // remindId. The text adds the hour label only when the hour value is above zero.
                schedule.setRemindDayId(remindDay.getRemindDayId() + "");
                schedule.setRemindId(null);
                if (remindDay.getHourValue() > 0) {
                    remindView.setText(remindDay.getDayKey() + remindDay.getHourKey());
                } else {
                    remindView.setText(remindDay.getDayKey());
                }
                remindDayDialog.dismiss();
            }
        });
    }

    //时间选择器滑动
    private void showTimePicker(TextView timeView) {
        //时间选择器
        popupView = LayoutInflater.from(ScheduleApplyActivity.this)
                .inflate(R.layout.item_odertimehanlder, null);
        // A new popup view, popup window and DateTimePicker are built on each call and stored in
        // fields. setupTimePopupListeners reads those fields, so the two methods must run in that
        // order.
        timeCancelView = (TextView) popupView.findViewById(R.id.time_cancle);
        timeSureView = (TextView) popupView.findViewById(R.id.time_sure);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The picker's second constructor argument is the negation of allDay.
        if (allDay) {
            timePicker = new DateTimePicker(popupView, false);
        } else {
            timePicker = new DateTimePicker(popupView, true);
        }
        timePicker.screenHeight = DensityUtil.getScreenHeight();
        Calendar cal = Calendar.getInstance();

        // Preloads the picker from the tapped view's text, using the pattern for the current mode.
        // If parsing fails, the error is printed and the calendar stays at the current time.
        if (allDay) {
            try {
                cal.setTime(dateFormat.parse(timeView.getText().toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                cal.setTime(dateTimeFormat.parse(timeView.getText().toString()));
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        int year = cal.get(Calendar.YEAR);
        // These locals hide the year, month and day fields, which keep the values set by
        // initDefaultTime. Calendar.MONTH counts from 0 and is passed to the picker unchanged.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        if (allDay) {
            timePicker.initDatePicker(year, month, day);
        } else {
            timePicker.initDateTimePicker(year, month, day, hour, minute);
        }
    }
    //时间选择器滑动事件监听
    private void setupTimePopupListeners(final TextView timeView) {
        // Shows the popup at the bottom with a transparent background. Focusable lets it take
        // input while it is open, and both buttons turn focus off before dismissing it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.popupBottomAnimation);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, -2);
        timeCancelView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.setFocusable(false);
                    popupWindow.dismiss();
                }
            }
        });

        timeSureView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both picker values are reformatted through normalizeTime into the pattern of the
                // current mode.
                String startTimes = normalizeTime(timePicker.getStartTime());
                String endTimes = normalizeTime(timePicker.getEndTime());

                // Confirming from the start view sets start and end together from the picker's two
                // values, so the end moves along with the start.
                if (timeView.getId() == R.id.schedule_start_time_tv) {
                    startTime = startTimes;
                    endTime = endTimes;
                    timeView.setText(startTimes);
                    endTimeView.setText(endTimes);
                } else if (timeView.getId() == R.id.schedule_end_time_tv) {
                    // Confirming from the end view takes the picker's start value as the new end
                    // time and leaves the start unchanged.
                    endTime = startTimes;
                    timeView.setText(startTimes);
                }

                popupWindow.setFocusable(false);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Acts only when resultCode is RESULT_OK. Code 2 brings the participant list, code 3 the
     * recording from VoiceActivity, and code 5 a relation pick whose kind is read from
     * relationDialog.
     */
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2: //选择参与人
                    ArrayList<User> users = (ArrayList<User>) data.getSerializableExtra("userList");
                    // An empty or missing list keeps the previous participants and only shows a
                    // toast.
                    if (users != null && users.size() > 0) {
                        joinUsers.clear();
                        joinUsers.addAll(users);
                        joinUserIds = "";
                        if (joinUsers != null && joinUsers.size() > 0) {
                            for (User user : joinUsers) {
                                joinUserIds += user.getUserId() + ",";
                            }
                            // Strips the trailing comma from the id list. For users with ids 7 and
                            // 9, the loop builds "7,9," and this line leaves "7,9".
                            joinUserIds = joinUserIds.substring(0, joinUserIds.lastIndexOf(","));
                            joinUserView.setText(joinUsers.size() + "人");
                        }
                    } else {
                        ToastUtil.showShortToastNoGravity(context, "选择参与人失败, 请重新选择");
                    }
                    break;
                case 3: //返回语音文件名
                    // A missing extra becomes an empty string. The label then shows the duration
                    // (for example, a duration of 12 shows as 时长 12 followed by a quote mark),
                    // which playOrRecordVoice reads as meaning a recording exists.
                    voiceFileName = data.getStringExtra("filename") == null ? "" : data.getStringExtra("filename");
                    voiceDuration = data.getStringExtra("filetime") == null ? "" : data.getStringExtra("filetime");
                    voiceButton.setText("时长 " + voiceDuration + "\"");
                    schedule.setVoiceDuration(voiceDuration);
                    voiceDeleteButton.setVisibility(View.VISIBLE);
                    break;
                case 5: // 选择业务
                    // Type 1 reads a customer from "custom", type 2 a contact from "contact" and
                    // type 3 an opportunity from "chance". The relation type sent is the selected
                    // type as a string.
                    switch (relationDialog.getSelectedType()) {
                        case 1:
                            custom = (Custom) data.getExtras().getSerializable("custom");
                            relationView.setText("客户:"+custom.getCustName());
                            schedule.setRelationType(relationDialog.getSelectedType() + "");
                            schedule.setRelationId(custom.getCustId());
                            break;
                        case 2:
                            contact = (Contact) data.getSerializableExtra("contact");
                            relationView.setText("联系人:"+contact.getRealName());
                            schedule.setRelationType(relationDialog.getSelectedType() + "");
                            schedule.setRelationId(contact.getContactId() + "");
                            break;
                        case 3:
                            business = (Business) data.getSerializableExtra("chance");
                            relationView.setText("商机:"+business.getChanceName());
                            schedule.setRelationType(relationDialog.getSelectedType() + "");
                            schedule.setRelationId(business.getChanceId() + "");
                            break;
                        default:
                            break;
                    }

                    break;
                default:
                    break;
            }
        }

    }



    /**
     * Round-trips a picker string through milliseconds so that the result uses exactly the current
     * pattern, with zero-padded fields.
     */
    private String normalizeTime(String timString) {
        long millTime = parseToMillis(timString);
        String time = "";
        if (allDay) {
            time = dateFormat.format(millTime);
        } else {
            time = dateTimeFormat.format(millTime);
        }
        return time;
    }

    /**
     * Parses from position 0 with the pattern for the current allDay mode. Text after a full match
     * is ignored, so a date-time string still parses as its date in all-day mode. When nothing
     * matches, SimpleDateFormat returns null and getTime then throws a NullPointerException.
     */
    private long parseToMillis(String timeString) {
        ParsePosition pos = new ParsePosition(0);
        java.util.Date strTime = null;
        if (allDay) {
            strTime = dateFormat.parse(timeString, pos);
        } else {
            strTime = dateTimeFormat.parse(timeString, pos);
        }
        return strTime.getTime();
    }

    /**
     * Truncates now to the current minute, or to the current day in all-day mode, by formatting
     * and reparsing it. A start in the current minute or day therefore counts as not before now;
     * for example, at 10:37:45 a start of 10:37 passes.
     */
    private boolean isNotBeforeNow(String time) {
        boolean isNotBefore = false;
        long timeStart = parseToMillis(time);
        long timeNow = System.currentTimeMillis();
        long now = 0;
        if (allDay) {
            now = parseToMillis(dateFormat.format(new Date(timeNow)));
        } else {
            now = parseToMillis(dateTimeFormat.format(new Date(timeNow)));
        }

        if (timeStart >= now) {
            isNotBefore = true;
        }
        return isNotBefore;
    }

    /**
     * True when the end is equal to or later than the start, with both parsed using the current
     * pattern.
     */
    private boolean isEndNotBefore(String startTime, String endtime) {
        boolean isNotBefore = false;
        long timeStart = parseToMillis(startTime);
        long timeEnd = parseToMillis(endtime);

        if (timeEnd >= timeStart) {
            isNotBefore = true;
        }
        return isNotBefore;
    }

    //删除录音文件
    private void deleteVoiceFile(String filename){
        // Deletes the cached recording only if the file exists; the boolean returned by delete()
        // is ignored.
        File file = new File(FileUtils2.cacheDir + File.separator + filename);
        if (file.exists()){
            file.delete();
        }
    }

    /**
     * Passes the cached file and the attachment path to FileUtils2.renameFile after the server has
     * accepted the schedule.
     */
    private void saveVoiceFile(String fileIn, String FileOut){
        File inFile = new File(FileUtils2.cacheDir + File.separator + fileIn);
        FileUtils2.renameFile(inFile, FileOut);
    }

    /**
     * Skips the call when the token is null, which getWindowToken returns while the view is not
     * attached to a window.
     */
    private void hideKeyboard(IBinder imeToken) {
        if (imeToken != null) {
            ((InputMethodManager) ScheduleApplyActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(imeToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
