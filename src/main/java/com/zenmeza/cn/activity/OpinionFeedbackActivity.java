/*
 * Collects user feedback as up to 500 characters of text, an optional voice recording, or both,
 * and posts it to the server. Submission runs as a chain. The submit click starts a thread that
 * uploads the recording if there is one, and that thread always posts message 1 to resultHandler.
 * Message 1 calls sendFeedback, which posts the JSON on a second thread, and that thread posts
 * message 0 carrying the server reply. onActivityResult fills the voice fields from VoiceActivity,
 * the delete button clears them, and sendFeedback reads them when it builds the request.
 */
package com.zenmeza.cn.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.VoiceActivity;
import com.zenmeza.cn.activity.common.VoicePlayActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.ResultMessage;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.FileUploader;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * @Title: 意见反馈
 */
public class OpinionFeedbackActivity extends BaseActivity {

    EditText contentInput;
    TextView wordCountText;
    Button voiceBtn;
    Button voiceDeleteBtn;
    Button submitBtn;
    /**
     * Name of the recorded file relative to FileUtils2.cacheDir. Null or empty means there is no
     * recording. If it holds a path, it is cut down to the bare name before upload.
     */
    private String voiceFileName;
    /**
     * Server location of the uploaded voice file. It is set only when an upload returns a reply
     * longer than five characters; otherwise it keeps its previous value, which is null at first.
     */
    private String voiceUrl;
    private String voiceDuration;
    private String voiceSize;
    private MediaPlayer mediaPlayer = null;

    private String feedbackContent = null;
    private String draftContent = null;

    LoadingDialog loadingDialog;
    private File voiceFile = null;

    private Handler keyboardHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opinionfeedbackactivity);

        initBackButton();

        contentInput = (EditText) findViewById(R.id.contact_search_input);
        wordCountText = (TextView) findViewById(R.id.publish_content_input_num);
        voiceBtn = (Button) findViewById(R.id.btn_customvisit);
        voiceDeleteBtn = (Button) findViewById(R.id.btn_customvisit_delete);
        submitBtn = (Button) findViewById(R.id.add_save);

        // The 500 cap here matches the '/500' counter built in onTextChanged.
        contentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        showSoftKeyboard();

        //发送留言
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When checkNetworkOrToast returns false, the click does nothing more.
                if (NetworkUtil.getInstance().checkNetworkOrToast(OpinionFeedbackActivity.this)) {
                    feedbackContent = contentInput.getText().toString();
                    // Submission needs at least one of the two: text, or a recording file name.
                    if (!hasContent() && StringUtil.isEmpty(voiceFileName)) {
                        ToastUtil.showShortToastNoGravity(OpinionFeedbackActivity.this, "请录入文本或者录音内容");

                    } else {
                        // The dialog stays up across both background threads. resultHandler
                        // dismisses it after message 0, and the catch blocks dismiss it on
                        // failure.
                        loadingDialog = DialogManager.getInstance().showTipDialog(OpinionFeedbackActivity.this, "正在提交，请稍候...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    //上传文件
                                    if (!StringUtil.isEmpty(voiceFileName)) {
                                        if (voiceFileName.contains("/")) {
                                            voiceFileName = FileUtils2.getFileNameFromPath(voiceFileName);
                                        }
                                        // The upload reads the file back from the cache directory
                                        // under its bare name, which is also where the play and
                                        // delete handlers look for it.
                                        voiceFile = new File(FileUtils2.cacheDir + File.separator + voiceFileName);
                                        String result = FileUploader.uploadImage(voiceFileName, voiceFile);
                                        // A null reply, or one of five characters or fewer, is
                                        // treated as a failed upload, and voiceUrl keeps its old
                                        // value.
                                        if (result != null && result.length() > 5) {
                                            if (voiceFile != null) {
                                                voiceUrl = result;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    e.printStackTrace();
                                } finally {
                                    // Posted even when the upload failed or threw, so the feedback
                                    // is still submitted with whatever voiceUrl holds at that
                                    // moment.
                                    resultHandler.obtainMessage(1).sendToTarget();
                                }

                            }

                        }).start();
                    }
                }
            }
        });

        //文字内容变化侦听器
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // Counts the characters of the current text; for example, 12 characters shows
                // '12/500'.
                int num = s.toString().length();
                wordCountText.setText(num + "/500");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //录音
        voiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label contains 秒 only after onActivityResult has set it to the duration (for
                // example '8秒'). In that case a recording exists and this branch plays it;
                // otherwise the recorder is opened.
                if (voiceBtn.getText().toString().trim().contains("秒")) {
                    if (!StringUtil.isEmpty(voiceFileName)) {
                        File file = new File(FileUtils2.cacheDir + "/" + voiceFileName);
                        Intent intent;
                        // If the cached file is gone, the click does nothing. The toast below
                        // appears only when no file name is set.
                        if (file.exists()) {
                            intent = new Intent(OpinionFeedbackActivity.this, VoicePlayActivity.class);
                            intent.putExtra("voice_url", file.getAbsolutePath());
                            intent.putExtra("duration", voiceDuration);
                            startActivity(intent);
                        }
                    } else {
                        ToastUtil.showShortToastNoGravity(OpinionFeedbackActivity.this, "录音文件不存在");
                    }
                } else {
                    // onActivityResult checks for request code 200 to pick up the recording.
                    startActivityForResult(new Intent(OpinionFeedbackActivity.this, VoiceActivity.class), 200);
                }
            }
        });
        voiceDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops any playback, restores the record label, deletes the cached file and
                // blanks the voice fields. After this, neither the label-based play branch nor the
                // file-name check on submit finds a recording.
                stopVoice();
                voiceDeleteBtn.setVisibility(View.GONE);
                voiceBtn.setText("录音");
                File file = new File(FileUtils2.cacheDir + "/" + voiceFileName);
                if (file.exists()) {
                    file.delete();
                }
                voiceFileName = "";
                voiceSize = "";
                voiceDuration = "";
                stopVoice();
            }
        });
    }

    @Override
    public void showSoftKeyboard() {
        // Posted to run 100 ms later instead of at once, so it runs after onCreate has returned.
        // It makes the input focusable and toggles the soft keyboard.
        keyboardHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentInput.setFocusable(true);
                contentInput.setFocusableInTouchMode(true);
                InputMethodManager inputManager = (InputMethodManager) contentInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    private void stopVoice() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer = null;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the recorder started with request code 200 is used. The
        // extras give the file name, duration and size as strings.
        if (resultCode == RESULT_OK && 200 == requestCode) {
            voiceFileName = data.getStringExtra("filename");
            voiceDuration = data.getStringExtra("filetime");
            voiceSize = data.getStringExtra("filesize");
            // filetime must parse as an integer, or parseInt throws. If the duration is 0 or less,
            // the fields are still kept but the button stays in record mode, so submit still sees
            // a file name.
            if (Integer.parseInt(voiceDuration) > 0) {
                voiceDeleteBtn.setVisibility(View.VISIBLE);
                voiceBtn.setText(voiceDuration + "秒");
            }
        }
        super.onActivityResult(resultCode, requestCode, data);
    }

    private boolean hasContent() {
        return feedbackContent != null && !"".equals(feedbackContent);
    }

    private void sendFeedback(final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The message is taken before the request so the reply can be attached as obj.
                    // It carries what 0, which resultHandler treats as the server answer.
                    Message msg = handler.obtainMessage(0);
                    List<NameValuePair> nvpsList = new ArrayList<NameValuePair>();
                    // Every field is sent as a string, with null turned into an empty string, and
                    // all of them are packed as one JSON text in the feedbackJson form parameter.
                    JSONObject feedback = new JSONObject();
                    feedback.put("userId", StringUtil.nullToEmpty(userId));
                    feedback.put("content", StringUtil.nullToEmpty(feedbackContent));
                    feedback.put("voicePath", StringUtil.nullToEmpty(voiceUrl));
                    feedback.put("voiceSize", StringUtil.nullToEmpty(voiceSize));
                    feedback.put("voiceDuration", StringUtil.nullToEmpty(voiceDuration));
                    nvpsList.add(new BasicNameValuePair("feedbackJson", feedback.toString()));
                    msg.obj = ApiClient.postRequest(ApiUrls.feedbackAdd, nvpsList);
                    msg.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure, message 0 is never sent. The dialog is therefore closed here on
                    // the UI thread, and the screen stays open for another try.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                }
            }
        }.start();
    }


    /**
     * Created as a field while the activity is built on the UI thread, so handleMessage runs there
     * for messages from both worker threads.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    try {
                        String response = (String) msg.obj;
                        // The reply is parsed only when handleResponseCode returns true. Success
                        // closes the screen; any other outcome shows a failure toast and keeps the
                        // screen open.
                        if (SessionManager.getInstance().handleResponseCode(OpinionFeedbackActivity.this, response)) {
                            ResultMessage resultMessage = JsonUtils.fromJson(response, ResultMessage.class);
                            if (resultMessage.result) {
                                ToastUtil.showShortToastNoGravity(OpinionFeedbackActivity.this, "提交成功");
                                finish();
                            } else {
                                ToastUtil.showShortToastNoGravity(OpinionFeedbackActivity.this, "提交意见失败");
                            }
                        } else {
                            ToastUtil.showShortToastNoGravity(OpinionFeedbackActivity.this, "提交意见失败");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("--error--" + e.getLocalizedMessage());
                    } finally {
                        // Runs on success, on failure and when parsing throws, so the dialog never
                        // stays up after message 0.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }
                break;
                case 1: {
                    // Message 1 marks the end of the upload step and starts the real submission,
                    // which answers on this same handler.
                    sendFeedback(resultHandler);
                }
                break;
                default:
                    break;
            }
        }
    };
}
