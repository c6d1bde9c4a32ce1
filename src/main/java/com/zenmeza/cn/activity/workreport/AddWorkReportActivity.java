/*
 * Edits a daily, weekly or monthly work report (reportType 1, 2 or 3), either starting empty or
 * filled from a saved draft passed in the intent. onCreate picks the mode: a draft is copied into
 * the activity fields by fillReport, while a new report loads its dynamic form fields and a
 * default reporting period from the server. onClick opens pickers with numeric request codes, and
 * onActivityResult writes each result both into activity fields and into the shared report object.
 * Submitting runs validateReport, then CheckExistTask, then a confirm dialog, then
 * SubmitReportTask; saving a draft runs SaveDraftTask directly. Both upload tasks push local
 * images, a thumbnail and a recording before posting one JSON payload, and on success they post
 * StageStatistic events and finish.
 */
package com.zenmeza.cn.activity.workreport;

import android.app.Activity;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.ChatLocationActivity;
import com.zenmeza.cn.activity.SelectContactAndDepartActivity;
import com.zenmeza.cn.activity.common.FormFieldLauncher;
import com.zenmeza.cn.activity.common.NetPicShowActivity;
import com.zenmeza.cn.activity.common.VoiceActivity;
import com.zenmeza.cn.activity.common.VoicePlayActivity;
import com.zenmeza.cn.activity.custom.SignMapActivity;
import com.zenmeza.cn.adapter.DynamicFormAdapter;
import com.zenmeza.cn.adapter.ReplyGalleryAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.BmRecordDialog;
import com.zenmeza.cn.dialog.NormalDialog;
import com.zenmeza.cn.emoji.EmojiEditText;
import com.zenmeza.cn.entity.Depart;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.entity.WorkReport;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.photo.AlbumActivity;
import com.zenmeza.cn.photo.PhotoItem;
import com.zenmeza.cn.upload.FileUploader;
import com.zenmeza.cn.util.BitmapUtil;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.FileOpener;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.FormUtils;
import com.zenmeza.cn.util.ImageUtils2;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.HorizontalListView;
import com.zenmeza.cn.widget.ReListView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 写工作日报周报月报
 */

public class AddWorkReportActivity extends BaseActivity {

    /**
     * These fields are filled by the view binder during ButterKnife.bind in onCreate and cleared
     * again by ButterKnife.unbind in onDestroy.
     */
    @Bind(R.id.tv_date)
    TextView tvDate;
    @Bind(R.id.et_input)
    EmojiEditText etInput;
    @Bind(R.id.list_gallery)
    HorizontalListView listGallery;
    @Bind(R.id.tv_add)
    TextView tvAdd;
    @Bind(R.id.input_num)
    TextView inputNum;
    @Bind(R.id.expand_listview)
    ReListView expandListview;
    @Bind(R.id.tv_annotate)
    TextView tvAnnotate;
    @Bind(R.id.tv_send)
    TextView tvSend;
    @Bind(R.id.delete)
    TextView delete;
    @Bind(R.id.layout_add)
    LinearLayout layoutAdd;
    @Bind(R.id.save_temp)
    Button saveTemp;
    @Bind(R.id.save)
    Button save;

    /**
     * * 草稿详情, 从草稿箱跳转过来不为空
     */
    public WorkReport report;
    /**
     * 当前选择的日期
     */
    WorkReport.ReportDate selectedDate;
    /**
     * Holds the file the camera app writes into for request code 30. onSaveInstanceState and
     * onCreate carry its path across recreation, because the activity may be destroyed while the
     * camera is open. Case 30 replaces it with the compressed file.
     */
    File cameraFile;
    /**
     * 名字列表，发表的时候用于格式化@的人
     */
    ArrayList<String> atNames;
    /**
     * 选中的抄送用户
     */
    ArrayList<User> ccUsers;
    /**
     * Holds the selected copy departments. An id of "-1" is shown as the whole company in the
     * summary built by case 38. joinDepartIds sends the ids as a comma-joined string.
     */
    ArrayList<Depart> ccDeparts;
    /**
     * 添加的图片路径
     */
    ArrayList<String> imagePaths;
    ArrayList<String> tempList;
    /**
     * 选中的批阅人
     */
    ArrayList<User> approvers;
    /**
     * Shows imagePaths plus one trailing voice slot. That slot is why the click handler treats
     * position == imagePaths.size() as the voice entry.
     */
    ReplyGalleryAdapter galleryAdapter;
    /**
     * Names a freshly recorded file inside FileUtils2.cacheDir and is set only by request 32. The
     * upload tasks upload a recording only when this is non-empty and the file exists.
     */
    String voiceFileName;
    /**
     * Holds the server path of a draft's recording, taken from report.voicePath in fillReport. The
     * gallery plays this in preference to the local file.
     */
    String voiceUrl;
    String voiceSize;
    /**
     * Together with imagePaths, this decides in refreshGalleryVisibility whether the gallery row
     * is shown.
     */
    String voiceDuration;
    InputMethodManager inputMethodManager;
    /**
     * longitude and latitude stay 0 until a location is picked (request 34) and return to 0 when
     * the address is removed.
     */
    double longitude;
    double latitude;
    String location;
    /**
     * 顶图的缩率路径
     */
    public String thumbPath;
    /**
     * The value here is replaced in onCreate by the intent extra, which defaults to 1. fillReport
     * then overwrites it again with the draft's workType.
     */
    public int reportType = 0;
    public String defaultText = "";
    /**
     * Holds the selectable reporting periods returned by the server. It is passed whole to the
     * date picker, and its middle element becomes the default period for a new report.
     */
    List<WorkReport.ReportDate> reportDates = new ArrayList<>();

    /**
     * LoadFormFieldsTask clears and refills this list in place. fillReport instead points it at
     * the draft's fieldItemJson. Validation and both save paths copy it into report.fieldItemJson.
     */
    private List<DynimacFormBean> formItems = new ArrayList<>();
    private DynamicFormAdapter formAdapter;  // 动态表单适配器
    /**
     * Set when a form row is tapped. It is passed to FormFieldLauncher.applyFormResult on every OK
     * activity result and replaced by what that call returns.
     */
    private DynimacFormBean currentFormBean; // 当前正在编辑的表单项

    /**
     * dateStr, startTime and endTime describe the chosen period. An empty dateStr blocks
     * submission, and makes the date row reload defaults instead of opening the picker. startTime
     * and endTime go to the duplicate check and into the payload.
     */
    String dateStr = "";
    String startTime = "";
    String endTime = "";


    /**
     * Opens the editor for a brand-new report of the given type, with no draft attached.
     */
    public static void start(Context mContext, int type) {
        start(mContext, null, type);
    }

    /**
     * The bean travels as a Serializable extra. A null bean makes onCreate build a fresh
     * WorkReport instead of filling from a draft.
     */
    public static void start(Context mContext, WorkReport bean, int type) {
        Intent intent = new Intent(mContext, AddWorkReportActivity.class);
        intent.putExtra("report_type", type);
        intent.putExtra("bean", bean);
        mContext.startActivity(intent);
    }

    /**
     * The order matters here. ButterKnife.bind must run before any view is touched, and the lists
     * must be created before initGallery and fillReport, because both read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated while the camera was open: the file the camera writes to comes back.
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }
        setContentView(R.layout.activity_add_work_report);
        initBackButton();
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);

        // Only types 1 to 3 set a title and hint; any other value leaves the layout defaults in
        // place.
        reportType = getIntent().getIntExtra("report_type", 1);
        if (1 == reportType) {
            setTitleText("写日报");
            etInput.setHint("日工作总结");
        } else if (2 == reportType) {
            setTitleText("写周报");
            etInput.setHint("周工作总结");
        } else if (3 == reportType) {
            setTitleText("写月报");
            etInput.setHint("月工作总结");
        }

        inputMethodManager = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);// 键盘管理器
        // All collections are created fresh here, so later code can add to them without null
        // checks on the normal path.
        imagePaths = new ArrayList<String>();
        tempList = new ArrayList<String>();
        atNames = new ArrayList<String>();
        ccUsers = new ArrayList<>();
        approvers = new ArrayList<>();
        ccDeparts = new ArrayList<Depart>();

        initGallery();

        // A draft keeps its own period and only fetches the period list for the picker. A new
        // report gets an empty WorkReport tagged with the type, and fetches form fields and a
        // default period only when the network check passes.
        report = (WorkReport) getIntent().getSerializableExtra("bean");
        if (report != null) {
            // 从草稿箱跳转过来
            fillReport(report);

            delete.setVisibility(View.VISIBLE);
            new LoadReportDatesTask().execute(reportType + "", userId);

        } else {
            delete.setVisibility(View.GONE);
            report = new WorkReport();
            report.workType = reportType;

            // 加载动态表单和默认日期
            if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                new LoadFormFieldsTask().execute();
                new LoadDefaultDateTask().execute(reportType + "", userId);

            }

        }

        expandListview.setOnItemClickListener(new AddWorkReportActivity.FormItemClickListener());
        // The first call stops the scrolling parent from taking the gesture, so dragging inside
        // the multi-line text scrolls the text. On ACTION_DOWN the flag is reset to false.
        // Returning false lets the EditText handle the event normally.
        etInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

    }

    /**
     * EventBus delivers any posted List<String> here on the main thread. The list itself is
     * ignored; only the gallery visibility is recomputed.
     */
    public void onEventMainThread(List<String> imgList) {
        refreshGalleryVisibility();
    }

    /**
     * The gallery is hidden only when there is neither a voice duration nor at least one image.
     */
    public void refreshGalleryVisibility() {
        if (TextUtils.isEmpty(voiceDuration) && (imagePaths == null || imagePaths.size() <= 0)) {
            listGallery.setVisibility(View.GONE);
        } else {
            listGallery.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores only the camera target path, which is the single piece of state onCreate restores.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops EventBus from delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this); // unregister EventBus
        ButterKnife.unbind(this); // unbind ButterKnife
    }

    /**
     * 初始化图片
     */
    private void initGallery() {
        // The adapter works on the same imagePaths list instance, so adding to imagePaths and
        // calling notifyDataSetChanged is enough to refresh it.
        galleryAdapter = new ReplyGalleryAdapter(context, imagePaths);
        listGallery.setVerticalFadingEdgeEnabled(false);
        listGallery.setHorizontalFadingEdgeEnabled(false);
        listGallery.setAdapter(galleryAdapter);
        listGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With two images, positions 0 and 1 open the image viewer and position 2 is the
                // voice slot.
                if (position == imagePaths.size()) { // 点击的是最后一个按钮，即语音
                    // A tap on the voice slot with no voice recorded does nothing.
                    if (!TextUtils.isEmpty(voiceFileName) || !TextUtils.isEmpty(voiceUrl)) {
                        Intent intent = new Intent(context, VoicePlayActivity.class);
                        if (!TextUtils.isEmpty(voiceUrl)) {
                            intent.putExtra("voice_url", voiceUrl);
                        } else {
                            // A local recording is played from the cache directory by its file
                            // name.
                            File file = new File(FileUtils2.cacheDir + File.separator + voiceFileName);
                            intent.putExtra("voice_url", file.getAbsolutePath());
                        }
                        intent.putExtra("duration", voiceDuration);
                        context.startActivity(intent);
                    }
                } else {
                    if (imagePaths != null && imagePaths.size() > 0) {
                        Intent intent = new Intent(context, NetPicShowActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("listPath", imagePaths);
                        // The tapped index becomes the viewer's starting image, and the full path
                        // list lets the user swipe through the rest.
                        bundle.putSerializable("item", position);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            }
        });
        // Removing the voice clears the cached file, the adapter's chip, the activity fields and
        // the report's voice fields together. This way neither validation nor upload still sees a
        // recording.
        galleryAdapter.setOnVoiceDeleteListener(new ReplyGalleryAdapter.OnVoiceDeleteListener() {
            @Override
            public void onDelete() {

                FileUtils2.deleteCacheFile(voiceFileName);
                galleryAdapter.setVoice("", "");
                voiceFileName = null;
                voiceUrl = null;
                voiceSize = null;
                voiceDuration = null;
                report.voiceSize = "";
                report.voicePath = "";
                report.voiceDuration = "";
                refreshGalleryVisibility();
            }
        });
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The counter shows the current character count against 3000. For example, typing
            // "hello" shows "5/3000". Length is counted in Java chars, so an emoji can count as
            // two.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = s.toString();
                if (TextUtils.isEmpty(value)) {
                    inputNum.setText("0/3000");
                } else {
                    int length = value.length();
                    inputNum.setText(length + "/" + "3000");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * @param report
     * @Title: fillReport
     * @Description: 显示日报详情
     * @return: void
     */
    public void fillReport(WorkReport report) {
        // Copies the draft's period and location into the activity fields that the upload tasks
        // read, rather than reading them from report.
        dateStr = report.dateStr;
        startTime = report.startTime;
        endTime = report.endTime;

        longitude = report.longitude;
        latitude = report.latitude;
        location = report.location;

        // A daily report (workType 1) labels the date with startTime; weekly and monthly reports
        // use dateStr.
        if (report.workType == 1) // 日报
            tvDate.setText(startTime);
        else
            tvDate.setText(dateStr);

        // Rebuilds the selected period so the date picker can preselect it when request 37 is
        // launched.
        selectedDate = new WorkReport.ReportDate();
        selectedDate.dateStr = dateStr;
        selectedDate.startTime = startTime;
        selectedDate.endTime = endTime;

        reportType = report.workType;
        etInput.setText(report.content);
        tvAnnotate.setText(report.markerName);
        tvSend.setText(report.ccString);

        // 地址
        if (!TextUtils.isEmpty(report.location)) {
            layoutAdd.setVisibility(View.VISIBLE);
            tvAdd.setText(report.location);
        }

        // 图片
        if (!TextUtils.isEmpty(report.imageString)) {
            // The draft's images are comma-separated server URLs. The upload loops keep such
            // entries as they are, because they do not look like local storage paths.
            String[] value = StringUtil.splitByComma(report.imageString);
            imagePaths.addAll(Arrays.asList(value));
        }

        // 抄送人
        if (!TextUtils.isEmpty(report.ccUserIds)) {
            // Copy users are rebuilt with ids only. Their names are unknown, which is why the
            // summary label is restored from ccString instead.
            String[] userIds = StringUtil.splitByComma(report.ccUserIds);
            ccUsers.clear();
            for (int i = 0; i < userIds.length; ++i) {
                User user = new User();
                user.setUserId(userIds[i]);
                ccUsers.add(user);
            }
        }

        //增加部门
        if (!TextUtils.isEmpty(report.ccDepartIds)) {
            String[] departIds = StringUtil.splitByComma(report.ccDepartIds);
            ccDeparts.clear();
            for (int i = 0; i < departIds.length; ++i) {
                Depart depart = new Depart();
                depart.setId(departIds[i]);
                ccDeparts.add(depart);
            }

        }

        // 批阅人
        if (!TextUtils.isEmpty(report.marker)) {
            // A draft carries one approver id, so approvers is rebuilt as a single-element list.
            approvers.clear();
            User user = new User();
            user.setUserId(report.marker);
            approvers.add(user);
        }

        voiceDuration = report.voiceDuration;
        voiceUrl = report.voicePath;
        voiceSize = report.voiceSize;
        // The voice chip appears only when both duration and size are present.
        if (!TextUtils.isEmpty(voiceDuration) && !TextUtils.isEmpty(voiceSize)) {
            galleryAdapter.setVoice(voiceDuration, voiceSize);
        }

        refreshGalleryVisibility();

        // 动态表单项
        formItems = report.fieldItemJson;
        // The adapter is created only once. On a later call, only notifyDataSetChanged runs before
        // the list view is re-attached.
        if (formAdapter == null) {
            formAdapter = new DynamicFormAdapter(context, formItems);
        } else {
            formAdapter.notifyDataSetChanged();
        }
        expandListview.setAdapter(formAdapter);
    }

    private void hideKeyboard(final EditText editText) {
        // Posting with zero delay runs the hide after the current input event has been handled, so
        // the keyboard does not reopen from that same event.
        etInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }, 0);
    }


    @OnClick({R.id.save, R.id.save_temp, R.id.layout_date, R.id.layout_add, R.id.delete_address,
            R.id.layout_at, R.id.layout_voice, R.id.layout_camera, R.id.layout_address_btn,
            R.id.layout_annotate, R.id.layout_send, R.id.delete})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.save: {// 提交
                //提交时隐藏键盘
                hideKeyboard(etInput);
                // Submission is a chain: this network check and validation, then CheckExistTask,
                // whose result picks the message in showSubmitConfirm, and only a confirm there
                // starts SubmitReportTask.
                if (NetworkUtil.getInstance().checkNetworkOrToast(context) && validateReport(report)) {
                    new CheckExistTask().execute(report.workType + "", startTime, endTime);
                }
            }
            break;
            case R.id.save_temp: // 保存草稿箱
                if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                    // Saving a draft skips validateReport entirely, so the form items are copied
                    // into report here instead.
                    report.fieldItemJson = formItems;
                    new SaveDraftTask().execute();
                }
                break;
            case R.id.layout_date:// 选择日期
                // If no default period has loaded yet, a tap retries LoadDefaultDateTask instead
                // of opening an empty picker.
                if (StringUtil.isNotEmpty((Object) dateStr)) {
                    intent = new Intent(context, SelecteReportDateActivity.class);
                    intent.putExtra("report_type", reportType);
                    intent.putExtra("selecteDate", selectedDate);
                    intent.putExtra("results", (Serializable) reportDates);
                    startActivityForResult(intent, 37);
                } else {
                    new LoadDefaultDateTask().execute(reportType + "", userId);

                }
                break;
            case R.id.layout_add:
                intent = new Intent(context, SignMapActivity.class);
                intent.putExtra("location", location);
                intent.putExtra("lon", longitude);
                intent.putExtra("lat", latitude);
                intent.putExtra("titleName", "签到地址");
                startActivity(intent);
                break;
            // Clearing the address resets both the activity fields and the report's copies to 0
            // and "", matching what validation and upload read.
            case R.id.delete_address:
                layoutAdd.setVisibility(View.GONE);

                longitude = 0;
                latitude = 0;
                location = "";

                report.location = "";
                report.longitude = longitude;
                report.latitude = latitude;
                break;
            case R.id.layout_at:// 选择联系人
                intent = new Intent(context, SelectContactAndDepartActivity.class);
                intent.putExtra("departtype", "gone");
                ((Activity) context).startActivityForResult(intent, 33);
                break;
            case R.id.layout_voice:// 语音
                intent = new Intent(context, VoiceActivity.class);
                ((Activity) context).startActivityForResult(intent, 32);
                break;
            case R.id.layout_camera:// 照片
                // Five images is the cap, and the photo dialog checks it again for each source.
                if (imagePaths != null && imagePaths.size() == 5) {
                    ToastUtil.showLongToast(context, "最多可添加五张图片");
                } else {
                    showPhotoDialog();
                }
                break;
            case R.id.layout_address_btn:
                intent = new Intent(this, ChatLocationActivity.class);
                startActivityForResult(intent, 34);
                break;
            case R.id.layout_annotate:// 批阅人
                intent = new Intent(context, SelecteWRSendActivity.class);
                intent.putExtra("selectType", 0);
                intent.putExtra("users", approvers);
                intent.putExtra("title", "选择批阅人");
                startActivityForResult(intent, 35);
                break;
            case R.id.layout_send:// 抄送人
                intent = new Intent(context, SelectContactAndDepartActivity.class);
                intent.putExtra("userList", ccUsers);
                intent.putExtra("departList", ccDeparts);
                intent.putExtra("title", "选择抄送人");
                startActivityForResult(intent, 38);
                break;
            case R.id.delete:
                showDeleteConfirm();
                break;
        }
    }

    private boolean validateReport(WorkReport report) {
        // The checks run in a fixed order: period chosen, then some content, then required form
        // fields, then approver. The first failure shows its message and stops the rest.
        if (TextUtils.isEmpty(dateStr)) {
            ToastUtil.showToast(context, "请选择日期");
            return false;
        }

        // Writes the trimmed text into report.content as a side effect, even when validation later
        // fails.
        report.content = etInput.getText().toString().trim();
        // The report counts as empty only if all four are missing: trimmed text, picked images, a
        // voice with both size and duration, and draft image URLs. For example, a report with only
        // a recording passes this check.
        if (TextUtils.isEmpty(report.content) && (report.imgPathList == null || report.imgPathList.size() == 0)
                && (TextUtils.isEmpty(report.voiceSize) || TextUtils.isEmpty(report.voiceDuration))
                && TextUtils.isEmpty(report.imageString)) {
            if (report.workType == 1) {
                ToastUtil.showToast(context, "工作日报内容不能为空");
            } else if (report.workType == 2) {
                ToastUtil.showToast(context, "工作周报内容不能为空");
            } else if (report.workType == 3) {
                ToastUtil.showToast(context, "工作月报内容不能为空");
            }
            return false;
        }
        this.report.fieldItemJson = formItems;
        // 添加必填项验证
        if (FormUtils.checkRequiredFields(formItems)) {
            return false;
        }
        // Both the approver id and the display name must be set. They are set together by case 35,
        // or come from a draft.
        if (TextUtils.isEmpty(report.marker) || TextUtils.isEmpty(report.markerName)) {
            ToastUtil.showToast(context, "批阅人不能为空");
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored entirely, including by the dynamic-form handler at the
        // end.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 30: // 拍照
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // An inSampleSize of 4 decodes at a quarter of the width and height, which is
                    // 1/16 of the pixels.
                    options.inSampleSize = 4;
                    int angle = BitmapUtil.readExifRotation(cameraFile.getAbsolutePath());
                    Bitmap bitmap = BitmapFactory.decodeFile(cameraFile.getPath().toString(), options);
                    System.out.println("---pic_adress===" + cameraFile.getPath());
                    bitmap = BitmapUtil.rotateBitmap(angle, bitmap);

                    // The compressed file replaces cameraFile, and its path, rather than the raw
                    // capture, is what is stored and later uploaded.
                    cameraFile = ImageUtils2.compressImageFile(cameraFile);

                    imagePaths.add(cameraFile.getAbsolutePath());
                    if (imagePaths.size() > 0) {
                        galleryAdapter.notifyDataSetChanged();
                        refreshGalleryVisibility();
                    }
                    report.imgPathList = imagePaths;
                    break;

                case 31: // 选择照片
                    // Each picked photo is compressed into the cache. Entries whose compression
                    // yields null or an empty path are skipped rather than aborting.
                    List<PhotoItem> picResult = (List<PhotoItem>) data.getSerializableExtra("pics");
                    if (picResult.size() > 0) {
                        for (PhotoItem listItem : picResult) {
                            File pic = ImageUtils2.compressImageToCache(listItem.getPath());
                            if (pic != null && StringUtil.isNotEmpty((Object) pic.getPath())) {

                                imagePaths.add(pic.getPath());
                            }
                        }
                        if (imagePaths.size() > 0) {
                            galleryAdapter.notifyDataSetChanged();
                            refreshGalleryVisibility();
                        }

                    }
                    report.imgPathList = imagePaths;
                    break;

                case 32: // 语音
                    // The recording's file name, duration and size come from VoiceActivity's
                    // result. Size and duration are copied into report so that validation sees the
                    // voice.
                    voiceDuration = data.getStringExtra("filetime");
                    voiceFileName = data.getStringExtra("filename");
                    voiceSize = data.getStringExtra("filesize");
                    galleryAdapter.setVoice(voiceDuration, voiceSize);

                    report.voiceDuration = voiceDuration;
                    report.voiceSize = voiceSize;
                    refreshGalleryVisibility();
                    break;

                case 33: // @联系人
                    // Each chosen user, then each department, is inserted as "@name " at the
                    // current cursor position and also recorded in atNames.
                    Bundle bundle = data.getBundleExtra("bundleObj");
                    ArrayList<User> userList = (ArrayList<User>) bundle
                            .getSerializable("userList");
                    ArrayList<Depart> departList = (ArrayList<Depart>) bundle
                            .getSerializable("departList");
                    User user;
                    if (userList != null) {
                        for (int i = 0; i < userList.size(); ++i) {
                            user = userList.get(i);
                            atNames.add("@" + user.getUserName());
                            int index = etInput.getSelectionStart();
                            etInput.getText().insert(index, "@" + user.getUserName() + " ");
                        }

                    }
                    Depart depart;
                    if (departList != null) {
                        for (int i = 0; i < departList.size(); ++i) {
                            depart = departList.get(i);
                            atNames.add("@" + depart.getName());
                            int index = etInput.getSelectionStart();
                            etInput.getText().insert(index, "@" + depart.getName() + " ");
                        }

                    }
                    break;
                case 34: // 选择位置
                    // Missing coordinates default to 0.0. The same values go both to the fields
                    // used for display and to report.
                    latitude = data.getDoubleExtra("latitude", 0.0);
                    longitude = data.getDoubleExtra("longitude", 0.0);
                    location = data.getStringExtra("address");
                    layoutAdd.setVisibility(View.VISIBLE);
                    tvAdd.setText(location);

                    report.latitude = latitude;
                    report.longitude = longitude;
                    report.location = location;
                    break;

                case 35:// 批阅人
                    ArrayList<User> arrayList = (ArrayList<User>) data.getSerializableExtra("userList");
                    StringBuilder sb = new StringBuilder();
                    // An empty or missing result leaves the previous approver unchanged. Only the
                    // first user's id becomes report.marker. The label is that user's name for one
                    // pick, or a count such as "3个同事" for three picks.
                    if (arrayList != null && arrayList.size() > 0) {
                        approvers.clear();
                        approvers.addAll(arrayList);

                        if (approvers.size() == 1) {
                            sb.append(approvers.get(0).getUserName() + ",");
                        } else {
                            sb.append(approvers.size() + "个同事,");
                        }
                        if (sb.toString().length() > 0) {
                            // Removes the trailing comma that each append adds.
                            sb.delete(sb.toString().length() - 1, sb.toString().length());
                        }
                        report.marker = approvers.get(0).getUserId();

                        report.markerName = sb.toString();
                        tvAnnotate.setText(sb.toString());
                    }
                    break;
                case 37: // 选择日期
                    selectedDate = (WorkReport.ReportDate) data.getSerializableExtra("bean");
                    dateStr = selectedDate.dateStr;
                    startTime = selectedDate.startTime;
                    endTime = selectedDate.endTime;
                    tvDate.setText(selectedDate.dateStr);

                    break;
                case 38:// 抄送人
                    Bundle bundleObj = data.getBundleExtra("bundleObj");
                    ArrayList<User> newUsers = (ArrayList<User>) bundleObj.getSerializable("userList");
                    ArrayList<Depart> newDeparts = (ArrayList<Depart>) bundleObj.getSerializable("departList");

                    // The copy lists are replaced wholesale by the picker's result rather than
                    // merged.
                    ccUsers.clear();
                    ccDeparts.clear();
                    if (newUsers != null) {
                        ccUsers.addAll(newUsers);
                    }
                    if (newDeparts != null) {
                        ccDeparts.addAll(newDeparts);
                    }

                    StringBuilder builder = new StringBuilder();
                    // Departments are summarised first, then users. A "-1" id is shown as the
                    // whole company and is left out of the department count. For example, ids [-1,
                    // 5, 7] with two users gives "全公司,2个部门,2个同事".
                    if (ccDeparts.size() > 0) {
                        if (ccDeparts.size() == 1) {
                            if (ccDeparts.get(0).getId() != null && "-1".equals(ccDeparts.get(0).getId())) {
                                builder.append("全公司,");
                            } else {
                                builder.append("1个部门,");
                            }
                        } else {
                            int count = ccDeparts.size();
                            boolean hasAll = false;
                            for (int i = 0; i < count; i++) {
                                Depart depart2 = ccDeparts.get(i);
                                if (depart2.getId() != null && "-1".equals(depart2.getId())) {
                                    hasAll = true;
                                }
                            }
                            if (hasAll) {
                                count = count - 1;
                                builder.append("全公司,");
                            }
                            builder.append(count + "个部门,");
                        }
                    }
                    if (ccUsers.size() > 0) {
                        if (ccUsers.size() == 1) {
                            // A single user with no name, such as one rebuilt from an id in
                            // fillReport, is shown as a count instead.
                            if (TextUtils.isEmpty(ccUsers.get(0).getUserName())) {
                                builder.append("1个同事,");
                            } else {
                                builder.append(ccUsers.get(0).getUserName() + ",");
                            }
                        } else {
                            builder.append(ccUsers.size() + "个同事,");
                        }
                    }

                    if (builder.toString().length() > 0) {
                        builder.delete(builder.toString().length() - 1, builder.toString().length());
                    }

                    tvSend.setText(builder.toString());

                    break;
                default:
                    break;
            }

            //动态表单
            currentFormBean = FormFieldLauncher.applyFormResult(requestCode, resultCode, data, currentFormBean);
            if (formAdapter != null) {
                formAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 拼接抄送部门的ID
     */
    private String joinDepartIds() {
        // Joins the department ids with commas, so ids 3 and 8 become "3,8". An empty or null list
        // gives "".
        String ccDepartIds = "";
        if (ccDeparts != null && ccDeparts.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < ccDeparts.size(); ++i) {
                builder.append(ccDeparts.get(i).getId() + ",");
            }
            builder.delete(builder.toString().length() - 1, builder.toString().length());
            ccDepartIds = builder.toString();
        }
        return ccDepartIds;
    }

    /**
     * 拼接抄送人的ID
     */
    private String joinUserIds() {
        // Uses the same joining rule for user ids: a comma between each, and "" when there are
        // none.
        String ccUserIds = "";
        if (ccUsers != null && ccUsers.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < ccUsers.size(); ++i) {
                builder.append(ccUsers.get(i).getUserId() + ",");
            }
            builder.delete(builder.toString().length() - 1, builder.toString().length());
            ccUserIds = builder.toString();
        }
        return ccUserIds;
    }

    /**
     * @Title: showPhotoDialog
     * @Description: 拍照和选择照片对话框
     * @return: void
     */
    private void showPhotoDialog() {
        // Shows a bottom sheet with camera, album and cancel options. Each option dismisses the
        // sheet after acting.
        final BmRecordDialog dialog = new BmRecordDialog(context,
                R.style.popup_dialog_style);
        Window myDialogWindow = dialog.getWindow();
        myDialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        myDialogWindow.setWindowManager(mWindowManager, null, null);
        dialog.setCanceledOnTouchOutside(true);
        myDialogWindow
                .setWindowAnimations(R.style.ContactAnimationPreview);// 添加动画

        dialog.show();
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_pz:
                        if (imagePaths != null && imagePaths.size() == 5) {
                            ToastUtil.showLongToast(context, "最多可选5张图片");
                        } else {
                            // The capture target is a uniquely named file in the cache directory.
                            // It is stored in cameraFile before launch so that case 30 and any
                            // recreation can find it.
                            cameraFile = new File(FileUtils2.cacheDir + "/"
                                    + ImageUtils2.generateRandomFileName(System.currentTimeMillis() + ".jpg"));
                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            intent.putExtra("orientation", 0);
                            // The camera app receives a FileProvider content URI plus write
                            // permission, instead of a raw file path.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, FileOpener.AUTHORITY, cameraFile));
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            ((Activity) context).startActivityForResult(intent, 30);
                        }
                        dialog.dismiss();
                        break;
                    case R.id.ll_xc:
                        if (imagePaths != null && imagePaths.size() == 5) {
                            ToastUtil.showLongToast(context, "最多可添加五张图片");
                        } else {
                            Intent intent = new Intent(context, AlbumActivity.class);
                            // Asks the album for only the remaining slots. For example, with 2
                            // images already added, max is 3.
                            intent.putExtra("max", 5 - imagePaths.size());
                            ((Activity) context).startActivityForResult(intent, 31);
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

    private String getContent() {
        // Returns the raw text passed through formatContent. Unlike report.content, this text is
        // not trimmed first.
        String inputText = etInput.getText().toString();
        return formatContent(inputText, atNames);
    }

    /**
     * 按@名字逐段拼接输入内容, 返回去掉首尾空白后的文本
     *
     * @param old     输入内容
     * @param atNames @的名字列表
     * @return 整理后的内容
     */
    public static String formatContent(String old, List<String> atNames) {
        // The pattern matches "@" followed by one or more characters that are neither "@" nor
        // whitespace.
        Pattern atPattern = Pattern.compile("@[^@\\s]+");
        Matcher matcher = atPattern.matcher(old);
        StringBuffer sb = new StringBuffer();
        int last = 0;
        // The loop copies each gap and each match unchanged, so the result is the input trimmed.
        // For example, " hi @team ok " becomes "hi @team ok".
        while (matcher.find()) {
            sb.append(old.substring(last, matcher.start()));
            last = matcher.end();
            sb.append("" + matcher.group());
        }
        sb.append(old.substring(last, old.length()));
        return sb.toString().trim();
    }

    private void showSubmitConfirm(int isExist) {
        final NormalDialog dialog = new NormalDialog(this, R.style.popup_dialog_style);
        Window myDialogWindow = dialog.getWindow();
        myDialogWindow.setGravity(Gravity.CENTER);
        WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        dialog.setCancelable(true);
        myDialogWindow.setWindowManager(mWindowManager, null, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // An isExists of 0 or 1 picks the message. Any other value shows the dialog with the
        // default text from NormalDialog.
        if (isExist == 0)
            dialog.setContentText("确定要提交吗？提交后工作报告不能再修改！");
        else if (isExist == 1)
            dialog.setContentText("该日期已经存在，确定要提交吗？提交后工作报告不能再修改！");
        dialog.setTitle("温馨提示!");
        dialog.setCancelText("取消");
        dialog.setDoneText("确定");

        dialog.setButtonsClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.normal_dialog_done:// 确定
                        // Submission starts only from this confirm button, after validation and
                        // the duplicate check have already run.
                        new SubmitReportTask().execute(); // 去提交
                        dialog.dismiss();
                        break;
                    case R.id.normal_dialog_cancel: // 取消
                        dialog.dismiss();
                        break;
                }
            }
        });
    }

    private void showDeleteConfirm() {
        final NormalDialog dialog = new NormalDialog(this, R.style.popup_dialog_style);
        Window myDialogWindow = dialog.getWindow();
        myDialogWindow.setGravity(Gravity.CENTER);
        WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        dialog.setCancelable(true);
        myDialogWindow.setWindowManager(mWindowManager, null, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setContentText("确定要删除吗？");
        dialog.setTitle("温馨提示!");
        dialog.setCancelText("取消");
        dialog.setDoneText("确定");

        dialog.setButtonsClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.normal_dialog_done:// 确定
                        dialog.dismiss();
                        // Deletes by the draft's workId, which is set only when the screen was
                        // opened from a draft. The delete button is shown only in that case.
                        new DeleteReportTask().execute(report.workId, report.workType + "");
                        break;
                    case R.id.normal_dialog_cancel: // 取消
                        dialog.dismiss();
                        break;
                }
            }
        });
    }


    /**
     * Parameters are workId and workType. On success it posts refresh events 32 and 33 and closes
     * the screen. A false result only shows the server message.
     */
    private class DeleteReportTask extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... params) {
            return request(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("正在删除, 请稍候...");
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }


        protected String request(String... params) {
            return ApiRequests.deleteTempWorkReport(params[0], params[1]);
        }

        protected void handleResult(String result) {
            dismissProgressDialog();
            // The response code check comes first, and the JSON is read only when
            // handleResponseCode returns true. The reply must contain both "msg" and "result", or
            // the exception is only logged.
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    String msg = json.getString("msg");
                    boolean isSucc = json.getBoolean("result");
                    ToastUtil.showShortToastNoGravity(context, msg);
                    if (isSucc) {
                        EventBus.getDefault().post(new StageStatistic(32, "DayWorkReportFragment刷新列表"));
                        EventBus.getDefault().post(new StageStatistic(33, "刷新草稿箱列表"));

                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Loads the period list into reportDates for the picker without changing the selected period.
     * This keeps a draft's own date intact.
     */
    private class LoadReportDatesTask extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }


        protected String request(String... params) {
            return ApiRequests.queryDailyWorkReports(params[0], params[1]);
        }

        protected void handleResult(String result) {
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    reportDates = ((List<WorkReport.ReportDate>) JsonUtils.fromJson(result, new TypeToken<List<WorkReport.ReportDate>>() {
                    }.getType()));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Saves the current state as a draft without validation. Both buttons are disabled in
     * onPreExecute and re-enabled in handleResult whatever the outcome, which blocks a second tap
     * while the upload runs.
     */
    private class SaveDraftTask extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... params) {
            return buildAndUpload(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("正在提交, 请稍候...");
            saveTemp.setEnabled(false);
            save.setEnabled(false);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }


        /**
         * Runs on the background thread. It uploads local images, a thumbnail of the first image,
         * and any new recording, then posts the payload to the draft endpoint with the draft's
         * workId. Any failure returns null, which handleResult then receives.
         */
        protected String buildAndUpload(String... params) {
            String json;

            try {
                StringBuilder imageStrings = new StringBuilder();
                if (imagePaths != null && imagePaths.size() > 0) {
                    for (int i = 0; i < imagePaths.size(); i++) {
                        File file;

                        String path = imagePaths.get(i).toString();
                        // A path containing "storage/", "sdcard/" or "mnt/" is treated as a local
                        // file to upload. Anything else is kept as an already-uploaded URL.
                        if (path.contains("storage/") || path.contains("sdcard/") || path.contains("mnt/")) {
                            file = new File(imagePaths.get(i));
                            String imgUrl = FileUploader.uploadImage(
                                    System.currentTimeMillis() + ".jpg", file);
                            // One failed image upload aborts the whole save. Images uploaded
                            // before it are not kept in imageString.
                            if (TextUtils.isEmpty(imgUrl)) { // 上传图片失败, 终止整个上传过程
                                ToastUtil.showShortToastNoGravity(context, "照片上传失败");
                                return null;
                            } else {
                                imageStrings.append(imgUrl + ",");
                            }
                        } else {
                            imageStrings.append(path + ",");
                        }

                    }
                    // Removes the trailing comma, so "u1,u2," becomes "u1,u2". This only runs when
                    // at least one path was appended.
                    imageStrings.delete(imageStrings.toString().length() - 1, imageStrings.toString().length());
                    // 压缩图片和上传
                    String tempPath = imagePaths.get(0);
                    if (tempPath.contains("storage/") || tempPath.contains("sdcard/") || tempPath.contains("mnt/")) {
                        File file = ImageUtils2.createThumbnail(tempPath);
                        thumbPath = FileUploader.uploadImage(
                                System.currentTimeMillis() + ".jpg", file);
                        if (TextUtils.isEmpty(thumbPath)) {
                            return null;
                        }
                    }

                }
                report.imageString = imageStrings.toString();


                if (!TextUtils.isEmpty(voiceFileName)) {
                    File file = new File(FileUtils2.cacheDir + File.separator + voiceFileName);
                    if (file.exists()) {
                        String voiceUrl = FileUploader.uploadRecording(voiceFileName, file);
                        // The recording upload reply must be JSON with "filePath". The
                        // "fileMp3Path" read is discarded, but a missing key still throws and
                        // aborts the save.
                        JSONObject jsonObj = new JSONObject(voiceUrl);
                        String voicePath = jsonObj.getString("filePath");
                        jsonObj.getString("fileMp3Path");
                        report.voicePath = voicePath;
                    }
                }

                // Numbers are sent as strings; for example, workType 2 becomes "2" and a zero
                // longitude becomes "0.0". The form items are serialised through
                // FormUtils.toJsonArray.
                JSONObject param = new JSONObject();
                param.put("workType", StringUtil.nullToEmpty(report.workType + ""));
                param.put("startTime", StringUtil.nullToEmpty(startTime));
                param.put("endTime", StringUtil.nullToEmpty(endTime));
                param.put("content", getContent());
                param.put("location", StringUtil.nullToEmpty(report.location));
                param.put("longitude", StringUtil.nullToEmpty(report.longitude + ""));
                param.put("latitude", StringUtil.nullToEmpty(report.latitude + ""));
                param.put("voicePath", report.voicePath == null ? "" : report.voicePath);
                param.put("voiceSize", report.voiceSize == null ? "" : report.voiceSize);
                param.put("voiceDuration", report.voiceDuration == null ? "" : report.voiceDuration);
                param.put("marker", report.marker == null ? "" : report.marker);
                param.put("ccUserIds", joinUserIds());
                param.put("imageString", StringUtil.nullToEmpty(report.imageString));
                param.put("thumbImg", StringUtil.nullToEmpty(thumbPath));
                param.put("ccDepartIds", joinDepartIds());
                param.put("fieldItemJson", FormUtils.toJsonArray(report.fieldItemJson));


                json = ApiRequests.saveTempWorkReport(userId, param.toString(), DeviceUtils.getDeviceModel(), report.workId);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return json;
        }

        /**
         * Buttons are re-enabled before the reply is parsed, so they recover even for a null or
         * malformed reply. The progress dialog closes in finally.
         */
        protected void handleResult(String result) {
            saveTemp.setEnabled(true);
            save.setEnabled(true);
            try {
                if (SessionManager.getInstance().handleResponseCode(context, result)) {
                    JSONObject json = new JSONObject(result);
                    String msg = json.getString("msg");
                    boolean isSucc = json.getBoolean("result");
                    ToastUtil.showShortToastNoGravity(context, msg);
                    if (isSucc) {
                        // A saved draft posts only refresh event 33 before closing.
                        EventBus.getDefault().post(new StageStatistic(33, "DayWorkReportFragment刷新列表"));
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dismissProgressDialog();
            }
        }
    }

    /**
     * Uses the same upload-then-post flow as SaveDraftTask, but sends the result to the
     * final-submit endpoint. Here, local image paths are detected with FileUtils2.isStoragePath.
     */
    private class SubmitReportTask extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... params) {
            return buildAndUpload(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("正在提交, 请稍候...");
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }


        protected String buildAndUpload(String... params) {
            String json;

            try {
                StringBuilder imageStrings = new StringBuilder();
                if (imagePaths != null && imagePaths.size() > 0) {
                    for (int i = 0; i < imagePaths.size(); i++) {
                        File file;

                        String path = imagePaths.get(i).toString();
                        if (FileUtils2.isStoragePath(path)) {
                            file = new File(imagePaths.get(i));
                            String imgUrl = FileUploader.uploadImage(
                                    System.currentTimeMillis() + ".jpg", file);
                            if (TextUtils.isEmpty(imgUrl)) {// 上传图片失败, 终止整个上传过程
                                ToastUtil.showToast("照片上传失败");
                                return null;
                            } else {
                                imageStrings.append(imgUrl + ",");
                            }
                        } else {
                            imageStrings.append(path + ",");
                        }
                    }
                    imageStrings.delete(imageStrings.toString().length() - 1, imageStrings.toString().length());

                    // 压缩图片和上传
                    String tempPath = imagePaths.get(0);
                    if (tempPath.contains("storage/") || tempPath.contains("sdcard/") || tempPath.contains("mnt/")) {
                        File file = ImageUtils2.createThumbnail(tempPath);
                        thumbPath = FileUploader.uploadImage(
                                System.currentTimeMillis() + ".jpg", file);
                        if (TextUtils.isEmpty(thumbPath)) {
                            return null;
                        }
                    } else {
                        // When the first image is already remote, its URL itself is used as the
                        // thumbnail.
                        thumbPath = tempPath;
                    }

                }
                report.imageString = imageStrings.toString();

                // 处理语音文件
                if (!TextUtils.isEmpty(voiceFileName)) {
                    File movePath = new File(FileUtils2.cacheDir + File.separator + voiceFileName);
                    if (movePath.exists()) {
                        String voiceUrl = FileUploader.uploadRecording(voiceFileName, movePath);
                        JSONObject jsonObj = new JSONObject(voiceUrl);
                        String voicePath = jsonObj.getString("filePath");
                        jsonObj.getString("fileMp3Path");
                        report.voicePath = voicePath;
                    }
                }

                JSONObject param = new JSONObject();
                param.put("workType", StringUtil.nullToEmpty(report.workType + ""));
                param.put("startTime", StringUtil.nullToEmpty(startTime));
                param.put("endTime", StringUtil.nullToEmpty(endTime));
                param.put("content", getContent());
                param.put("location", StringUtil.nullToEmpty(report.location));
                param.put("longitude", StringUtil.nullToEmpty(report.longitude + ""));
                param.put("latitude", StringUtil.nullToEmpty(report.latitude + ""));
                param.put("voicePath", report.voicePath == null ? "" : report.voicePath);
                param.put("voiceSize", report.voiceSize == null ? "" : report.voiceSize);
                param.put("voiceDuration", report.voiceDuration == null ? "" : report.voiceDuration);
                // Unlike the draft payload, marker is concatenated with "" before nullToEmpty.
                param.put("marker", StringUtil.nullToEmpty(report.marker + ""));
                param.put("ccUserIds", joinUserIds());
                param.put("imageString", StringUtil.nullToEmpty(report.imageString));
                param.put("thumbImg", StringUtil.nullToEmpty(thumbPath));
                param.put("ccDepartIds", joinDepartIds());
                param.put("fieldItemJson", FormUtils.toJsonArray(report.fieldItemJson));

                json = ApiRequests.saveWorkReport(userId, param.toString(), DeviceUtils.getDeviceModel(), report.workId);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return json;
        }

        protected void handleResult(String result) {

            try {
                if (SessionManager.getInstance().handleResponseCode(context, result)) {
                    JSONObject json = new JSONObject(result);
                    String msg = json.getString("msg");
                    boolean isSucc = json.getBoolean("result");
                    ToastUtil.showShortToastNoGravity(context, msg);
                    if (isSucc) {
                        // A successful submit posts both refresh events, 32 and 33, before
                        // closing.
                        EventBus.getDefault().post(new StageStatistic(32, "DayWorkReportFragment刷新列表"));
                        EventBus.getDefault().post(new StageStatistic(33, "DayWorkReportFragment刷新列表"));

                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dismissProgressDialog();
            }
        }
    }

    /**
     * Fetches the selectable periods and picks the middle one as the default. With 5 periods,
     * index 5/2 = 2 is chosen; with 4, index 2 is chosen as well. It does not set selectedDate.
     */
    private class LoadDefaultDateTask extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }


        protected String request(String... params) {
            return ApiRequests.queryDailyWorkReports(params[0], params[1]);
        }

        protected void handleResult(String result) {
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    reportDates = ((List<WorkReport.ReportDate>) JsonUtils.fromJson(result, new TypeToken<List<WorkReport.ReportDate>>() {
                    }.getType()));
                    if (reportDates != null && reportDates.size() > 0) {
                        dateStr = reportDates.get(reportDates.size() / 2).dateStr;
                        startTime = reportDates.get(reportDates.size() / 2).startTime;
                        endTime = reportDates.get(reportDates.size() / 2).endTime;
                        tvDate.setText(dateStr);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Ignores its execute parameters and queries form fields by userId and the current reportType.
     * It shows a progress dialog for the duration.
     */
    private class LoadFormFieldsTask extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }


        protected String request(String... params) {
            return ApiRequests.queryWorkReportFormFields(userId, reportType + "");
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog("正在加载数据, 请稍候...");
        }

        protected void handleResult(String result) {
            dismissProgressDialog();
            try {
                if (SessionManager.getInstance().handleResponseCode(context, result)) {
                    // 转换
                    List<DynimacFormBean> beans = (List<DynimacFormBean>) JsonUtils.fromJson(result, new TypeToken<List<DynimacFormBean>>() {
                    }.getType());

                    // Refills the existing list in place instead of replacing it. If the parse
                    // gives null, addAll throws, and the exception is caught after formItems has
                    // already been cleared.
                    formItems.clear();
                    formItems.addAll(beans);

                    // 刷新表单
                    if (beans != null && beans.size() > 0) {
                        if (formAdapter == null) {
                            formAdapter = new DynamicFormAdapter(context, formItems);
                        } else {
                            formAdapter.notifyDataSetChanged();
                        }
                        expandListview.setAdapter(formAdapter);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parameters are workType, startTime and endTime. The reply's "isExists" value chooses the
     * confirm message. A parse failure is swallowed, so no dialog appears and nothing is
     * submitted.
     */
    private class CheckExistTask extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }


        protected String request(String... params) {
            return ApiRequests.checkWorkReportExists(userId, params[0], params[1], params[2]);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            if (SessionManager.getInstance().handleResponseCode(context, result)) {

                try {
                    JSONObject json = new JSONObject(result);
                    int isExist = json.getInt("isExists");
                    showSubmitConfirm(isExist);
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * Remembers the tapped form item in currentFormBean before launching its editor, so that
     * onActivityResult can hand the result back to the same item.
     */
    public class FormItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            hideKeyboard(etInput);
            currentFormBean = formAdapter.getBean(position);
            FormFieldLauncher.launchInputForm(AddWorkReportActivity.this, formAdapter, currentFormBean);
        }

    }

}
