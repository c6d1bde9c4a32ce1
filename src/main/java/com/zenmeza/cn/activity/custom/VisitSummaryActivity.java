/*
 * Collects a visit summary for one customer visit: up to five pictures, one voice recording and an
 * optional follow-up reminder, which the user then submits or saves as a draft. Intent extras
 * supply the customer, the visit record id and, when editing, an earlier summary whose text,
 * pictures, voice and reminder prefill the screen. Child screens report back through
 * onActivityResult under request codes 1 (camera), 3 (album), 200 (voice), 4 (mentions) and 5
 * (reminder), and write into the shared picPaths list and voice fields that the gallery adapter
 * shows. SubmitTask uploads local files off the main thread, then calls the save API with flag "0"
 * for a confirmed submit or "1" for a draft. On success it returns the customer and the rebuilt
 * summary to the caller and finishes. EventBus registration lasts from onCreate to onDestroy, so
 * another screen can replace the picture list while this one is alive.
 */
package com.zenmeza.cn.activity.custom;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.SelectContactAndDepartActivity;
import com.zenmeza.cn.activity.VisitRemindActivity;
import com.zenmeza.cn.activity.common.NetPicShowActivity;
import com.zenmeza.cn.activity.common.VoiceActivity;
import com.zenmeza.cn.activity.common.VoicePlayActivity;
import com.zenmeza.cn.adapter.ReplyGalleryAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.BmRecordDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.NormalDialog;
import com.zenmeza.cn.dialog.VisitSummaryDialog;
import com.zenmeza.cn.emoji.EmojiEditText;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.Depart;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.entity.Visitsummary;
import com.zenmeza.cn.entity.VoucherList;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FileOpener;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.ImageUtils2;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.photo.AlbumActivity;
import com.zenmeza.cn.photo.PhotoItem;
import com.zenmeza.cn.upload.FileUploader;
import com.zenmeza.cn.widget.HorizontalListView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitSummaryActivity extends BaseActivity {

    ArrayList<String> mentionList;
    private Button cameraButton;
    private Button voiceButton;
    private Button shareButton;
    private Button addFollowTimeButton;
    /**
     * Destination of the camera capture. It is set just before the camera intent starts, read back
     * when request code 1 returns, and kept through onSaveInstanceState so it survives recreation
     * while the camera is in front.
     */
    private File cameraPhotoFile = null;
    private HorizontalListView picGallery = null;
    private ReplyGalleryAdapter galleryAdapter;
    private String summaryContent = null;
    InputMethodManager inputMethodManager;
    MediaPlayer mediaPlayer;
    /**
     * A voice item exists when either voiceFileName (a new recording cached under
     * FileUtils2.cacheDir) or voiceUrl (a server path, restored or just uploaded) is non-empty.
     * Size and duration go with either one.
     */
    private String voiceFileName;
    private String voiceUrl;
    private String voiceSize;
    private String voiceDuration;
    private String voiceMp3Path;
    /**
     * Holds local file paths and server paths mixed together. Every update clears or adds to this
     * same list instead of replacing it, then notifies galleryAdapter, which was built with this
     * list.
     */
    private List<String> picPaths = new ArrayList<>();
    private Custom custom = null;
    private String custId = null;
    /**
     * Visit record id from the intent, sent unchanged with every save.
     */
    private String visitRecordId = null;
    private BmRecordDialog popupDialog = null;
    private Visitsummary visitSummary = null;
    private EmojiEditText contentEdit = null;
    TextView inputNumText;
    /**
     * Trimmed editor text, written by textWatcher on each change.
     */
    private String inputText = null;
    private LoadingDialog loadingDialog = null;
    private RelativeLayout followTimeLayout;
    private ImageView followTimeDeleteIcon;
    private TextView visitTimeText, followTimeText;  //回访提醒
    private String remindTime;  //回访提醒时间
    private String visitTime; //回访时间
    private String remindId; //回访提醒ID
    /**
     * Server path of the first picture's thumbnail, filled in during upload and sent with the save
     * request.
     */
    private String firstPicPath;



    /**
     * The camera file is restored before setContentView and initViews run, so a capture result
     * arriving right after recreation still finds its file.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated while the camera was open: the file the camera writes to comes back.
        if (savedInstanceState != null && savedInstanceState.getString("cameraPhotoFile") != null) {
            cameraPhotoFile = new File(savedInstanceState.getString("cameraPhotoFile"));
        }
        setContentView(R.layout.activity_cusdomvisit);
        // While registered, any List<String> posted on the default bus reaches onEventMainThread
        // and replaces the pictures.
        EventBus.getDefault().register(this);
        initBackButton();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The camera app can cause this activity to be destroyed. Saving the capture path lets
     * onCreate rebuild cameraPhotoFile before onActivityResult reads it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraPhotoFile != null) {
            outState.putString("cameraPhotoFile", cameraPhotoFile.getAbsolutePath());
        }
    }

    /**
     * Looks up the views and attaches this activity as the click listener for every button. It
     * reads the intent extras, fills picPaths before the gallery adapter is created, and then
     * prefills the remaining fields from an already-saved summary.
     */
    private void initViews() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mentionList = new ArrayList<String>();
        mediaPlayer = new MediaPlayer();
        Button submitButton = (Button) findViewById(R.id.save);
        cameraButton = (Button) findViewById(R.id.dynamic_apply_camera_btn);
        voiceButton = (Button) findViewById(R.id.dynamic_apply_voice_btn);
        shareButton = (Button) findViewById(R.id.dynamic_apply_share_btn);
        addFollowTimeButton = (Button) findViewById(R.id.add_follow_time);  // 添加回访时间和提醒时间
        addFollowTimeButton.setOnClickListener(this);

        followTimeLayout = (RelativeLayout) findViewById(R.id.dynamic_apply_follow_time_layout);
        followTimeDeleteIcon = (ImageView) findViewById(R.id.dynamic_apply_follow_time_delete);
        visitTimeText = (TextView) findViewById(R.id.tv_visit_time);
        followTimeText = (TextView) findViewById(R.id.dynamic_apply_follow_time_text);

        followTimeDeleteIcon.setOnClickListener(this);
        followTimeLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        findViewById(R.id.save_temp).setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        contentEdit = (EmojiEditText) findViewById(R.id.et_endContent);
        inputNumText = (TextView) findViewById(R.id.dynamic_apply_input_num);
        // The 500-character cap matches the "/500" counter that textWatcher keeps up to date.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});//初始化最大限制长度
        contentEdit.addTextChangedListener(textWatcher);//添加监听事件
        visitRecordId = getIntent().getStringExtra("visitrecordId");
        visitSummary = (Visitsummary) getIntent().getSerializableExtra("visitsummary");
        custom = (Custom) getIntent().getSerializableExtra("custom");
        // "custom" must be in the intent, because getCustId is called on it directly. visitsummary
        // may be absent, so its pictures are loaded only when it is present.
        custId = custom.getCustId();

        //添加原图片
        if (visitSummary != null) {
            // Runs before the adapter is built, so the existing voucher pictures are already in
            // picPaths when the gallery first draws.
            loadVoucherPics(visitSummary.getVoucherList());
        }

        picGallery = (HorizontalListView) findViewById(R.id.iv_gallery);
        // The adapter shows the pictures plus one trailing voice item, which is added through
        // setVoice.
        galleryAdapter = new ReplyGalleryAdapter(context, picPaths);
        picGallery.setVerticalFadingEdgeEnabled(false);
        picGallery.setHorizontalFadingEdgeEnabled(false);
        picGallery.setAdapter(galleryAdapter);
        picGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The slot after the last picture is the voice item. With three pictures,
                // positions 0 to 2 open the picture viewer and position 3 plays the voice.
                // Playback uses the server URL when one exists, and otherwise the cached local
                // file.
                if (position == picPaths.size()) {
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
                } else {
                    // The picture viewer receives the whole path list together with the tapped
                    // index, so it can page through every picture from that one.
                    if (picPaths == null || picPaths.size() <= 0)
                        return;
                    Intent intent = new Intent(context, NetPicShowActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("listPath", (Serializable) picPaths);
                    bundle.putSerializable("item", position);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });
        galleryAdapter.setOnVoiceDeleteListener(new ReplyGalleryAdapter.OnVoiceDeleteListener() {
            // Deletes the cached recording and clears all four voice fields. The next save then
            // sends no voice, and the gallery hides when no pictures remain either.
            @Override
            public void onDelete() {
                FileUtils2.deleteCacheFile(voiceFileName);

                galleryAdapter.setVoice("", "");
                voiceFileName = null;
                voiceUrl = null;
                voiceSize = null;
                voiceDuration = null;
                updateGalleryVisibility();
            }
        });

        // A summaryId means the summary was saved before, so its content, reminder and voice are
        // restored. Without one the counter simply starts at 0/500.
        if (visitSummary != null && visitSummary.getSummaryId() != null) { //已保存过用户总结
            summaryContent = visitSummary.getSummaryContent().toString().trim();
            contentEdit.setText(summaryContent);
            inputNumText.setText(summaryContent.length() + "/500");
            String visitTime = visitSummary.getFollowTime();
            String remindStr = visitSummary.getRemindTxt();
            // String concatenation turns the id into text, so a null id becomes the four
            // characters "null".
            remindId = "" + visitSummary.getRemindId();
            this.visitTime = visitTime;
            // The reminder row appears only when both the follow-up time and the reminder text are
            // present.
            if (StringUtil.isNotEmpty(visitTime) && StringUtil.isNotEmpty(remindStr)) {
                followTimeLayout.setVisibility(View.VISIBLE);
                visitTimeText.setText(visitTime);
                followTimeText.setText(remindStr);
            } else {
                followTimeLayout.setVisibility(View.GONE);
            }
            // Voice is restored only when a path exists and its duration parses to a number above
            // zero. A duration that is not numeric makes Integer.parseInt throw here.
            if (!StringUtil.isEmpty(visitSummary.getVoicePath()) && Integer.parseInt(visitSummary.getVoiceDuration()) > 0) {
                voiceUrl = visitSummary.getVoicePath();
                voiceSize = visitSummary.getVoiceSize();
                voiceDuration = visitSummary.getVoiceDuration();
                // The adapter's voice item is set only when both duration and size are known.
                // updateGalleryVisibility still runs either way.
                if (!TextUtils.isEmpty(voiceDuration) && !TextUtils.isEmpty(voiceSize)) {
                    galleryAdapter.setVoice(voiceDuration, voiceSize);
                }
                updateGalleryVisibility();
            }
        } else {
            inputNumText.setText("0/500");
        }

        // Outside ACTION_DOWN, the parent is told not to intercept, so scrolling inside the
        // multi-line editor is not taken by an outer scroll view. Returning false leaves normal
        // editing and cursor handling to the EditText.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
    }

    /**
     * Called on the main thread for any List<String> posted on the bus. The list is copied before
     * picPaths is cleared, so the call still works when the posted list is picPaths itself.
     */
    public void onEventMainThread(List<String> urls) {
        List<String> newPaths = new ArrayList<>(urls);
        picPaths.clear();
        picPaths.addAll(newPaths);
        galleryAdapter.notifyDataSetChanged();
        updateGalleryVisibility();
    }

    /**
     * Voice counts as present only through voiceDuration. The gallery is hidden only when there is
     * no duration and no picture.
     */
    public void updateGalleryVisibility() {
        if (TextUtils.isEmpty(voiceDuration) && (picPaths == null || picPaths.size() <= 0))
            picGallery.setVisibility(View.GONE);
        else
            picGallery.setVisibility(View.VISIBLE);
    }

    /**
     * super.onClick runs first, so base-class handling (for example the back button set up by
     * initBackButton) happens before the cases below.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.save:
                summaryContent = contentEdit.getText().toString().trim();
                // A save needs at least one of these: trimmed text, a new recording, an uploaded
                // voice or a picture. Otherwise a prompt is shown and nothing is sent. Submitting
                // then goes through a confirmation dialog.
                if (!StringUtil.isNotEmpty(summaryContent) && !StringUtil.isNotEmpty(voiceFileName)
                        && !StringUtil.isNotEmpty(voiceUrl) && (null == picPaths || picPaths.size() <= 0)) { //内容遍为Null，显示请输入内容
                    ToastUtil.showShortToastNoGravity(VisitSummaryActivity.this, "请录入拜访总结内容");
                    return;
                }
                showSubmitConfirm();
                break;
            case R.id.add_follow_time:   //添加回访提醒
                // The reminder editor gets the current visit time, reminder time and reminder id
                // so it can prefill them. Its answer comes back under request code 5.
                intent = new Intent(VisitSummaryActivity.this, VisitRemindActivity.class);
                intent.putExtra("visitTime", visitTime);
                intent.putExtra("remindTime", remindTime);
                intent.putExtra("remindId", remindId);
                startActivityForResult(intent, 5);
                break;
            case R.id.dynamic_apply_follow_time_layout: //修改回访提醒
                intent = new Intent(context, VisitRemindActivity.class);
                intent.putExtra("visitTime", visitTime);
                intent.putExtra("remindTime", remindTime);
                intent.putExtra("remindId", remindId);
                startActivityForResult(intent, 5);

                break;
            case R.id.dynamic_apply_follow_time_delete:  //删除回访提醒
                // Empty strings rather than null are stored, so the next save sends empty
                // visitTime and remindId values.
                visitTime="";
                remindTime="";
                remindId="";
                followTimeLayout.setVisibility(View.GONE);
                break;
            //暂存
            case R.id.save_temp:
                summaryContent = contentEdit.getText().toString().trim();
                if (!StringUtil.isNotEmpty(summaryContent) && !StringUtil.isNotEmpty(voiceFileName)
                        && !StringUtil.isNotEmpty(voiceUrl) && (null == picPaths || picPaths.size() <= 0)) { //内容遍为Null，显示请输入内容
                    ToastUtil.showShortToastNoGravity(VisitSummaryActivity.this, "请录入拜访总结内容");
                    return;
                }
                // A draft save skips the confirmation dialog and passes flag "1" straight to
                // SubmitTask.
                new SubmitTask().execute("1");
                break;
            case R.id.dynamic_apply_camera_btn:
                hideKeyboard(contentEdit);
                // The five-picture limit is checked here and again inside the source dialog, since
                // picPaths can change between the two checks.
                if (null != picPaths && picPaths.size() == 5) {
                    ToastUtil.showShortToastNoGravity(VisitSummaryActivity.this, "最多选择5张照片");
                    return;
                }
                showPicSourceDialog();
                break;
            case R.id.dynamic_apply_voice_btn:
                hideKeyboard(contentEdit);
                //voice
                intent = new Intent(VisitSummaryActivity.this, VoiceActivity.class);
                startActivityForResult(intent, 200);
                break;
            case R.id.dynamic_apply_share_btn:
                hideKeyboard(contentEdit);
                intent = new Intent(VisitSummaryActivity.this, SelectContactAndDepartActivity.class);
                intent.putExtra("departtype", "gone");
                startActivityForResult(intent, 4);
                break;
        }
    }

    private void hideKeyboard(EditText editText) {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                // The compressed copy, not the raw capture, is added to the gallery. A null result
                // adds nothing, but the visibility is still refreshed.
                File compressedFile = ImageUtils2.compressImageFile(cameraPhotoFile);
                if(compressedFile != null && compressedFile.getPath() != null)
                    picPaths.add(compressedFile.getPath());
                if (picPaths.size() > 0) {
                    galleryAdapter.notifyDataSetChanged();
                }
                updateGalleryVisibility();
            } else if (requestCode == 3) {
                // Each album pick is compressed into the cache before its path is added. The album
                // was opened with max set to the remaining slots, so the total stays at five or
                // fewer.
                List<PhotoItem> pics = (List<PhotoItem>) data.getSerializableExtra("pics");
                if (pics.size() > 0) {
                    for (PhotoItem item : pics) {
                        File compressedFile = ImageUtils2.compressImageToCache(item.getPath());
                        picPaths.add(compressedFile.getPath());
                    }
                    galleryAdapter.notifyDataSetChanged();
                    updateGalleryVisibility();
                }
            } else if (200 == requestCode) {
                // The recorder returns duration, file name and size. The file name is later
                // resolved against FileUtils2.cacheDir both for playback and for upload.
                voiceDuration = data.getStringExtra("filetime");
                voiceFileName = data.getStringExtra("filename");
                voiceSize = data.getStringExtra("filesize");
                galleryAdapter.setVoice(voiceDuration, voiceSize);
                updateGalleryVisibility();
            } else if (requestCode == 4) {
                // Each chosen user and then each department is inserted as "@name " at the current
                // selection start and also recorded in mentionList.
                Bundle extras = data.getBundleExtra("bundleObj");
                ArrayList<User> checkedUsers = (ArrayList<User>) extras
                        .getSerializable("userList");
                ArrayList<Depart> selectedDeparts = (ArrayList<Depart>) extras
                        .getSerializable("departList");
                if (checkedUsers != null) {
                    for (int i = 0; i < checkedUsers.size(); i++) {
                        User user = checkedUsers.get(i);
                        mentionList.add("@" + user.getUserName());
                        int index = contentEdit.getSelectionStart();
                        Editable edit = contentEdit.getText();
                        edit.insert(index, "@" + user.getUserName() + " ");
                    }
                }
                if (selectedDeparts != null) {
                    for (int i = 0; i < selectedDeparts.size(); i++) {
                        Depart depart = selectedDeparts.get(i);
                        mentionList.add("@" + depart.getName());
                        int index = contentEdit.getSelectionStart();
                        Editable edit = contentEdit.getText();
                        edit.insert(index, "@" + depart.getName() + " ");
                    }
                }
            } else if (requestCode == 5) { //回访提醒时间
                visitTime = data.getStringExtra("visitTime");
                remindTime = data.getStringExtra("remindTime");
                remindId = data.getStringExtra("remindId");
                // The row is shown, with labelled text, only when all three values came back
                // non-empty. Otherwise it is hidden.
                if (StringUtil.isNotEmpty(visitTime) && StringUtil.isNotEmpty(remindTime) && StringUtil.isNotEmpty(remindId)) {
                    followTimeLayout.setVisibility(View.VISIBLE);
                    visitTimeText.setText("回访时间：" + visitTime);
                    followTimeText.setText("回访提醒：" + remindTime);
                } else {
                    followTimeLayout.setVisibility(View.GONE);
                }


            }
        }

        super.onActivityResult(resultCode, requestCode, data);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Only the first back-key event is intercepted; key repeats fall through. Returning
            // true stops the default back handling until the dirty check has decided.
            confirmExitIfDirty();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog() {
        // One BmRecordDialog is created and then reused for every later back press. Its window is
        // placed at the bottom each time it is shown.
        if (popupDialog == null) {
            popupDialog = new BmRecordDialog(this, R.style.popup_dialog_style);
        }
        Window window = popupDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
        popupDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        popupDialog.show();
        popupDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_call:
                        // onBackPressed is called directly instead of through onKeyDown, so
                        // confirming does not reopen this dialog.
                        onBackPressed();
                        popupDialog.dismiss();
                        break;
                    case R.id.dialog_cancle:
                        popupDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
    }


    private void confirmExitIfDirty() {
        // Uses the untrimmed text. The screen is left at once only when there is no text, no
        // picture and no new local recording. Anything else asks first.
        summaryContent = contentEdit.getText().toString();
        if ((summaryContent == null || summaryContent.length() <= 0)
                && picPaths.size() <= 0 && voiceFileName == null) {
            onBackPressed();
        } else {
            showExitDialog();
        }
    }


    private void showPicSourceDialog() {
        // Offers camera or album. The camera choice creates a randomly named jpg in the cache dir
        // and hands it to the camera as a FileProvider URI with write permission, using request
        // code 1. The album choice uses request code 3.
        final VisitSummaryDialog dialog = new VisitSummaryDialog(context, R.style.popup_dialog_style);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowManager((WindowManager) context.getSystemService(Context.WINDOW_SERVICE), null, null);
        dialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        dialog.show();
        dialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_pz:
                        if (null != picPaths && picPaths.size() == 5) {
                            ToastUtil.showLongToast(context, "最多可选5张图片");
                        } else {
                            // Assigned before the intent starts, so onActivityResult and
                            // onSaveInstanceState both see the same file.
                            cameraPhotoFile = new File(FileUtils2.cacheDir + "/" + ImageUtils2.generateRandomFileName(System.currentTimeMillis() + ".jpg"));
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra("orientation", 0);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    FileProvider.getUriForFile(context, FileOpener.AUTHORITY, cameraPhotoFile));
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            ((Activity) context).startActivityForResult(intent, 1);
                        }
                        dialog.dismiss();
                        break;
                    case R.id.ll_xc:
                        if (null != picPaths && picPaths.size() == 5) {
                            ToastUtil.showLongToast(context, "最多可添加五张图片");
                        } else {
                            Intent intent = new Intent(context,
                                    AlbumActivity.class);
                            // Only the free slots are passed on. For example, two existing
                            // pictures give max = 3.
                            intent.putExtra("max", 5 - picPaths.size());
                            ((Activity) context).startActivityForResult(intent, 3);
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

    /**
     * Replaces picPaths with the server paths of an existing summary's vouchers. If an exception
     * occurs part way, it is printed and the list keeps the entries added so far.
     */
    private void loadVoucherPics(List<VoucherList> voucherList) {
        if (voucherList == null) {
            return;
        }
        try {
            picPaths.clear();
            for (int i = 0; i < voucherList.size(); i++) {
                VoucherList voucherLists = voucherList.get(i);
                picPaths.add(voucherLists.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //提交提示
    private void showSubmitConfirm() {
        // Warns that a submitted summary can no longer be edited. Only the done button starts
        // SubmitTask, with flag "0".
        final NormalDialog dialog = new NormalDialog(this, R.style.popup_dialog_style);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setContentText("确定要提交吗？提交后拜访总结不能再修改！");  //内容
        dialog.setTitle("温馨提示!");    //标题
        dialog.setCancelText("取消");
        dialog.setDoneText("确定");
        dialog.setButtonsClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.normal_dialog_done:
                        dialog.dismiss();
                        new SubmitTask().execute("0");
                        break;
                    case R.id.normal_dialog_cancel:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    //任务类
    private class SubmitTask extends AsyncTask<String, Integer, String> {

        /**
         * onPreExecute shows the loading dialog, doInBackground uploads files and calls the save
         * API off the main thread, and onPostExecute handles the JSON reply on the main thread.
         * The single string parameter is the save flag.
         */
        @Override
        protected String doInBackground(String... params) {
            return uploadAndSubmit(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * 上传图片音频文件并提交拜访总结
         * @param flag 参数为1，暂存
         */
        protected String uploadAndSubmit(String... flag) {
            // str stays null when an upload fails or any exception is caught. handleResult then
            // receives null.
            String str = null;
            try {
                StringBuilder picIds = new StringBuilder();

                if (picPaths.size() > 0) {//不同图片分开上传，有网络图片不需要上传
                    for (int i = 0; i < picPaths.size(); i++) {
                        String path = picPaths.get(i).toString();
                        // A path containing "storage/", "sdcard/" or "mnt/" is treated as a local
                        // file and uploaded. Any other path is already a server path and is sent
                        // as it is. For local a.jpg and server path b, picIds becomes "urlA,b,".
                        if (path.contains("storage/") || path.contains("sdcard/") || path.contains("mnt/")) {
                            File item = new File(picPaths.get(i));
                            String picUrl = FileUploader.uploadImage(item.getName() + ".jpg", item);
                            if (!TextUtils.isEmpty(picUrl)) {
                                picIds.append(picUrl + ",");
                            } else {
                                ToastUtil.showToast("照片上传失败");
                                return null;
                            }
                        }else {
                            picIds.append(path + ",");
                        }
                    }
                    // Each loop pass either appends an entry with a trailing comma or returns. So
                    // with at least one picture there is always a final comma, and it is removed
                    // here: "urlA,b," becomes "urlA,b".
                    picIds.delete(picIds.toString().length() - 1, picIds.toString().length());

                    // The first picture also gets a thumbnail. A local first picture is shrunk and
                    // uploaded under a time-based name, while a server path is reused directly. A
                    // failed thumbnail upload ends the task with null.
                    String firstPath = picPaths.get(0);
                    if (firstPath.contains("storage/") || firstPath.contains("sdcard/") || firstPath.contains("mnt/")) {
                        File firstPic = ImageUtils2.createThumbnail(firstPath);
                        firstPicPath = FileUploader.uploadImage(System.currentTimeMillis() + ".jpg", firstPic);
                        if (TextUtils.isEmpty(firstPicPath)) {
                            return null;
                        }
                    }else {
                        firstPicPath = firstPath;
                    }
                }


                // The recording is uploaded only when a local name is set and its cache file
                // exists. The reply's filePath replaces voiceUrl, and fileMp3Path is sent
                // alongside it.
                if (!TextUtils.isEmpty(voiceFileName)) {
                    File audioItem = new File(FileUtils2.cacheDir + File.separator + voiceFileName);
                    if (audioItem.exists()) {
                        String result = FileUploader.uploadRecording(voiceFileName, audioItem);
                        JSONObject json = new JSONObject(result);
                        String fileUrl = json.getString("filePath");
                        voiceMp3Path = json.getString("fileMp3Path");
                        voiceUrl = fileUrl;
                    }

                }
                // Both user ids of the customer are joined with a comma, for example "u1,u2".
                String custUserIds = custom.getUserId()+","+custom.getExUserId();
                String summaryId = visitSummary.getSummaryId();
                // flag[0] chooses between submit ("0") and draft ("1"). voiceUrl is either the
                // restored server path or the one just uploaded.
                str = ApiRequests.saveVisitSummary(summaryContent, userId, custId,
                        visitRecordId, summaryId, picIds.toString(), voiceUrl,
                        voiceSize, visitTime, remindId, voiceDuration, DeviceUtils.getDeviceModel(),
                        voiceMp3Path, TextUtils.isEmpty(firstPicPath)?"":firstPicPath,custUserIds,flag[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return str;
        }

        protected void handleResult(String result) {
            // The loading dialog is dismissed first, so it closes whatever the reply turns out to
            // be.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            try {
                // SessionManager decides whether the reply is usable. When it returns false,
                // nothing more happens here.
                if (!SessionManager.getInstance().handleResponseCode(
                        VisitSummaryActivity.this, result))
                    return;
                JSONObject json = new JSONObject(result);
                boolean success = json.getBoolean("result");
                String msg = json.getString("msg");
                if (success) {
                    // The summary is rebuilt only when "data" is neither empty nor the text
                    // "null". A missing key makes getString throw, which the catch below absorbs,
                    // so the screen then stays open.
                    if(json.getString("data") != null && !json.getString("data").equals("") && !json.getString("data").equals("null")) {
                        {
                            JSONObject jsonObj = new JSONObject(json.getString("data"));
                            visitSummary = new Visitsummary();
                            visitSummary.setSummaryContent(jsonObj.getString("summaryContent"));
                            visitSummary.setSummaryId(jsonObj.getString("summaryId"));
                            visitSummary.setCreateUser(jsonObj.getString("createUser"));
                            visitSummary.setVisitrecordId(jsonObj.getString("visitrecordId"));
                            visitSummary.setVoicePath(jsonObj.getString("voicePath"));
                            visitSummary.setVoiceDuration(jsonObj.getString("voiceDuration"));
                            visitSummary.setVoiceSize(jsonObj.getString("voiceSize"));
                            visitSummary.setTempSave(jsonObj.getInt("tempSave"));
                            visitSummary.setFollowTime(jsonObj.getString("followTime"));
                            visitSummary.setRemindTxt(jsonObj.getString("remindTxt"));
                            visitSummary.setRemindId(jsonObj.getString("remindId"));
                            // voucherList arrives as a JSON array. Each element becomes one
                            // VoucherList with its path and ids.
                            JSONArray array = new JSONArray(jsonObj.getString("voucherList"));
                            List<VoucherList> list = new ArrayList<VoucherList>();
                            for (int i = 0; i < array.length(); i++) {
                                VoucherList list1 = new VoucherList();
                                JSONObject ls = array.getJSONObject(i);
                                list1.setCreateTime(ls.getString("createTime"));
                                list1.setPath(ls.getString("path"));
                                list1.setSummaryId(ls.getString("summaryId"));
                                list1.setUserId(ls.getString("userId"));
                                list1.setVoucherId(ls.getString("voucherId"));
                                list.add(list1);
                            }
                            visitSummary.setVoucherList(list);
                        }
                    }
                    ToastUtil.showLongToast(VisitSummaryActivity.this, msg);
                    // StageStatistic(45) is posted to EventBus subscribers after a successful
                    // save, before the result is returned.
                    EventBus.getDefault().post(new StageStatistic(45));

                    // The caller receives the customer, the summary (either rebuilt from the reply
                    // or the one passed in) and flag "1" with RESULT_OK, and then this screen
                    // closes.
                    Intent intent = new Intent();
                    intent.putExtra("bean", custom);
                    intent.putExtra("customVisitBean", visitSummary);
                    intent.putExtra("flag", "1");
                    setResult(RESULT_OK, intent);
                    finish();
                } else
                    ToastUtil.showLongToast(VisitSummaryActivity.this, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * The dialog is kept in loadingDialog so that handleResult can dismiss it later.
         */
        protected void onPreExecute() {

            loadingDialog = DialogManager.getInstance().showTipDialog(
                    VisitSummaryActivity.this, "正在提交，请稍候...");
            super.onPreExecute();
        }

    }

    /**
     * The counter uses trimmed length, so leading and trailing spaces are not counted. "  hi "
     * shows 2/500, while the 500 LengthFilter counts every raw character.
     */
    TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            inputText = s.toString().trim();
            int length = inputText.length();
            inputNumText.setText(length + "/500");
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

}
