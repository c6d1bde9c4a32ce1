/*
 * Runs a trial sign-in for a phone number, ending in a hand-off to LoadingDataActivity.
 * SendCodeTask requests an SMS code and, once the server confirms, starts a one-second countdown
 * that keeps the get-code button disabled. Pressing next chains ValidateCodeTask, InitDataTask
 * (demo data, returning a company code) and LoginTask (login with that code and a fixed password).
 * After a successful login, the AuthService sign-in is made, and its success callback opens the
 * loading screen. Every task result is read on the main thread and passes
 * SessionManager.handleResponseCode before any JSON is parsed.
 */
package com.zenmeza.cn.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.ALoginParam;
import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthService;
import com.google.gson.Gson;
import de.greenrobot.event.EventBus;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.ResultMessage;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.WebViewHelper;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.widget.ClearEditText;
import com.zenmeza.cn.wukong.screen.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体验页面
 */
public class TasteActivity extends BaseActivity {

    @Bind(R.id.phone)ClearEditText phone;
    @Bind(R.id.et_code)ClearEditText etCode;
    @Bind(R.id.count)TextView count;
    @Bind(R.id.get_code)TextView getCode;

    /**
     * phoneNumber is set by onClick and later overwritten with the phone the server returns in
     * InitDataTask; compCode holds the company code from that same response.
     */
    String phoneNumber;
    String compCode;
    /**
     * Set only by InitDataTask, so that the AuthService callbacks in login() can close the dialog
     * that task opened; that dialog stays up through LoginTask.
     */
    LoadingDialog loadingDialog;
    /**
     * Loaded in onCreate; LoginTask saves a freshly parsed User through a local variable that
     * shadows this field.
     */
    User user;

    /**
     * Main-thread handler used only to delay the keyboard request.
     */
    private Handler handler = new Handler();
    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * Seconds left before the get-code button is re-enabled; the timer thread decrements it and
     * message 2 resets it to 60.
     */
    int countdown;
    /**
     * The TimerTask runs on the Timer's own thread, so tick updates come through this handler to
     * reach the views on the main thread.
     */
    private Handler countdownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    // what 1 carries the remaining seconds in obj; for example, obj 42 shows "42秒"
                    // and keeps the button disabled.
                    case 1:
                        count.setVisibility(View.VISIBLE);
                        count.setText(msg.obj + "秒");
                        getCode.setEnabled(false);
                        getCode.setText("重新获取");
                        break;
                    // what 2 ends the countdown: it hides the counter, restores 60 for the next
                    // request, re-enables the button and cancels the task so no more ticks arrive.
                    case 2:
                        count.setVisibility(View.GONE);
                        countdown = 60;
                        getCode.setEnabled(true);
                        getCode.setText("重新获取");
                        countdownTask.cancel();
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taste);
        ButterKnife.bind(this);
        initBackButton();
        user = UserLoginDao.getInstance(context).getUser();

        // Must be 60 before the first code request, because startCountdown reads it without
        // resetting it.
        countdown = 60;
        showSoftKeyboard();
    }

    @Override
    public void showSoftKeyboard() {
        // Focus and the keyboard request run 100 ms later on the main thread rather than directly
        // in onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                phone.setFocusable(true);
                phone.setFocusableInTouchMode(true);
                //打开软键盘
                InputMethodManager inputManager = (InputMethodManager) phone.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state, so it shows the keyboard only if it is
                // hidden at that moment.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    @Override
    @OnClick({R.id.get_code, R.id.next})
    public void onClick(View v) {
        // The base class sees the click first; the switch below reacts only to the two ids bound
        // here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.get_code:
                // Both branches check the trimmed number the same way: empty input or a number
                // StringUtil rejects each stops with a toast before any request is sent.
                phoneNumber = phone.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtil.showShortToastNoGravity(context, "请输入手机号码");
                    return;
                }
                if (!StringUtil.isPhoneNumber(phoneNumber)) {
                    ToastUtil.showShortToastNoGravity(context, "请输入正确的手机号码");
                    return;
                }
                // The button is disabled only after the server confirms, in handleSendCodeResult,
                // so a failed request leaves it usable.
                new SendCodeTask().execute(phoneNumber);
                break;
            case R.id.next:
                phoneNumber = phone.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtil.showShortToastNoGravity(context, "请输入手机号码");
                    return;
                }
                if (!StringUtil.isPhoneNumber(phoneNumber)) {
                    ToastUtil.showShortToastNoGravity(context, "请输入正确的手机号码");
                    return;
                }
                String code = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showShortToastNoGravity(context, "请输入验证码");
                    return;
                }
                // Passes phone, type and code in that order, because requestValidateCode reads
                // them by position; the type is the same CODE_TWO used when the code was
                // requested.
                new ValidateCodeTask().execute(phoneNumber, AppConstants.CODE_TWO, code);
                break;
        }
    }

    /**
     * Posts the phone, type and code for checking and, when the server reports result true, starts
     * InitDataTask for the same number. Its dialog is its own and is closed before the response is
     * examined.
     */
    public class ValidateCodeTask extends AsyncTask<String, Void, String> {

        LoadingDialog loadingDialog;

        @Override
        protected String doInBackground(String... params) {
            return requestValidateCode(params);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showTipDialog(context, "正在提交数据，请稍等...");
        }

        @Override
        protected void onPostExecute(String result) {
            handleValidateResult(result);
        }

        /**
         * Any exception during the post is printed and yields null, and that null is then passed
         * to handleResponseCode as the result.
         */
        protected String requestValidateCode(String[] params) {
            String result = null;
            try {
                List<NameValuePair> postParamenters = new ArrayList<>();
                Logger.logInfo("tag", params[0] + params[1]);

                postParamenters.add(new BasicNameValuePair("phone", params[0]));
                postParamenters.add(new BasicNameValuePair("type", params[1]));
                postParamenters.add(new BasicNameValuePair("code", params[2]));

                result = ApiClient.postRequest("https://www.service.example:9999/service/android/register/validateSecurityCode.do", postParamenters);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        protected void handleValidateResult(String result) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // Only a response that handleResponseCode accepts is parsed. A missing "result" or
            // "msg" key throws JSONException, which is only printed, so no toast appears.
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    boolean isSuccess = object.getBoolean("result");
                    if (isSuccess) {
                        // Uses the activity's phoneNumber, which still holds the number typed when
                        // next was pressed.
                        new InitDataTask().execute(phoneNumber);
                    } else {
                        String msg = object.getString("msg");
                        ToastUtil.showShortToastNoGravity(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Asks the server to set up demo data for the phone and, on success, starts LoginTask with the
     * returned company code and phone. Unlike the other tasks, its dialog is also handed to the
     * activity and left open on success, so it spans the login chain until the AuthService
     * callbacks close it.
     */
    private class InitDataTask extends AsyncTask<String, Void, String> {

        LoadingDialog loadingDialog;

        @Override
        protected String doInBackground(String... params) {
            return requestInitData(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleInitResult(result);
        }

        protected String requestInitData(String[] params) {
            String result = null;
            try {
                List<NameValuePair> postParamenters = new ArrayList<NameValuePair>();

                postParamenters.add(new BasicNameValuePair("phone", params[0]));

                result = ApiClient.postRequest(ApiUrls.registerInitDemoData, postParamenters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showTipDialog(context, "正在初始化数据，请稍等...");
            // Sharing the dialog lets login() dismiss it later; each failure branch in
            // handleInitResult closes it itself.
            TasteActivity.this.loadingDialog = loadingDialog;
        }

        protected void handleInitResult(String result) {
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    boolean isSuccess = object.getBoolean("result");
                    if (isSuccess) {
                        String msg = object.getString("msg");
                        ToastUtil.showShortToastNoGravity(context, msg);
                        // The data value is fetched as a string and parsed again; getString
                        // returns the text form of a nested object, so either an object or a JSON
                        // string works.
                        JSONObject dataJson = new JSONObject(object.getString("data"));
                        compCode = dataJson.getString("compCode");
                        phoneNumber = dataJson.getString("phone");
                        // Order matters: company code, phone, fixed password, device id, platform
                        // name and user agent become params[0] to params[5] in requestLogin.
                        new LoginTask().execute(compCode, phoneNumber, "123456", DeviceUtils.getDeviceId(context), "android", WebViewHelper.getUserAgent(context));
                    } else {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        String msg = object.getString("msg");
                        ToastUtil.showShortToastNoGravity(context, msg);
                    }
                } catch (JSONException e) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    e.printStackTrace();
                }
            } else if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

        }
    }


    /**
     * Logs in with the company code and keeps the raw response. On success it saves the user and
     * session, then continues into the AuthService login.
     */
    private class LoginTask extends AsyncTask<String, Void, String> {

        LoadingDialog loadingDialog;

        @Override
        protected String doInBackground(String... params) {
            return requestLogin(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleLoginResult(result);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showTipDialog(context, "正在登录，请稍等...");
        }

        /**
         * 登录 请求网络操作
         */
        protected String requestLogin(String[] params) {

            // The indices match the order in which handleInitResult started this task.
            return ApiRequests.loginWithCompanyCode(params[0], params[1], params[2], params[3], params[4], params[5]);
        }

        protected void handleLoginResult(String result) {

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            try {
                if (SessionManager.getInstance().handleResponseCode(context, result)) {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    // A code of "0" is a failure whose error field goes through errorMessage; any
                    // other code is treated as success.
                    if ("0".equals(code)) {
                        String errorMsg = object.getString("error");
                        ToastUtil.showLongToast(context, errorMessage(errorMsg));
                    } else {
                        //第18步：体验成功
                        EventBus.getDefault().post(new StageStatistic(18, "体验成功"));
                        String token = object.getString("accessToken");
                        String version = object.getString("version");
                        String userJsonString = object.getString("user");
                        Gson gson = new Gson();
                        User user = gson.fromJson(userJsonString, User.class);
                        // The saved user gets the same fixed password that was sent at login and
                        // is flagged as demo data before being persisted.
                        user.setUserPwd("123456");
                        user.setDemoData("1");

                        // The id, user record, version and session token are all saved before the
                        // AuthService step, so they stay stored even if that step fails.
                        AppPrefs.saveLoginUserId(context, user.getUserId());
                        UserLoginDao.getInstance(context).saveUser(user);

                        AppPrefs.saveVersionCode(context, version);

                        UserCache.clearUser();
                        AppPrefs.saveSession(context, token);

                        // signModel is a JSON string whose domain, openId, nonce, timestamp and
                        // signature become the AuthService login parameters; a missing key throws,
                        // and the exception is only printed.
                        String signModel = object.getString("signModel");
                        JSONObject signModelObject = new JSONObject(signModel);
                        String domian = signModelObject.getString("domain");
                        long openId = signModelObject.getLong("openId");
                        String nonce = signModelObject.getString("nonce");
                        long timestamp = signModelObject.getLong("timestamp");
                        String signature = signModelObject.getString("signature");

                        final ALoginParam param = TasteActivity.buildLoginParam(domian, openId,
                                nonce, timestamp, signature);
                        // The user's name becomes the AuthService nickname once that sign-in
                        // succeeds.
                        login(param, user.getUserName());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests an SMS code for the phone with type CODE_TWO and starts the countdown when the
     * server confirms.
     */
    private class SendCodeTask extends AsyncTask<String, Void, String> {

        LoadingDialog loadingDialog;

        @Override
        protected String doInBackground(String... params) {
            return requestSendCode(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleSendCodeResult(result);
        }

        protected String requestSendCode(String[] params) {
            String result = null;
            try {
                List<NameValuePair> postParamenters = new ArrayList<NameValuePair>();

                postParamenters.add(new BasicNameValuePair("phone", params[0]));
                postParamenters.add(new BasicNameValuePair("type", AppConstants.CODE_TWO));
                result = ApiClient.postRequest(ApiUrls.registerGetSecurityCode, postParamenters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showTipDialog(context, "正在获取验证码，请稍等...");
        }

        protected void handleSendCodeResult(String result) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                // When JsonUtils returns null, the method returns without any toast.
                ResultMessage resultMessage = JsonUtils.fromJson(result, ResultMessage.class);
                if (resultMessage == null) {
                    return;
                }
                if (resultMessage.result) {
                    ToastUtil.showShortToastNoGravity(context, "验证码已发送");
                    // Disabling here and again on every type-1 message keeps the button off from
                    // confirmation until message 2 arrives.
                    getCode.setEnabled(false);
                    startCountdown();
                } else {
                    ToastUtil.showShortToastNoGravity(context, resultMessage.msg);
                }
            }
        }
    }

    /**
     * 发送倒计时
     *
     * @param msgCode 消息标记
     * @param obj     剩余秒数
     */
    private void sendCountdownMessage(int msgCode, int obj) {
        // Called from the timer thread; sendMessage queues the message for countdownHandler on the
        // main thread.
        Message msg = new Message();
        msg.what = msgCode;
        msg.obj = obj;
        countdownHandler.sendMessage(msg);
    }

    /**
     * 倒计时计时器
     */
    public void startCountdown() {
        //计时器
        countdownTimer = new Timer();
        // Each tick sends the current value and then decrements it. Starting from 60, ticks show
        // 60 down to 1, and the 61st tick, about 60 seconds in, finds 0 and sends message 2.
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                if (countdown > 0) {
                    sendCountdownMessage(1, countdown);
                } else {
                    sendCountdownMessage(2, countdown);
                }
                countdown--;
            }
        };

        // A delay of 0 fires the first tick at once, then one every 1000 ms; each call creates a
        // new Timer.
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    /**
     * Signs into AuthService with the signed parameters. On success it sets the nickname, closes
     * the dialog InitDataTask shared and opens the loading screen with openId as the user id. On
     * failure it clears ConfirmDialog, logs out of AuthService and closes the dialog, leaving the
     * user on this screen.
     */
    private void login(final ALoginParam param, final String nickname) {
        AuthService.getInstance().login(param, new Callback<AuthInfo>() {
            @Override
            public void onSuccess(AuthInfo authInfo) {
                AuthService.getInstance().setNickname(nickname);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                TasteActivity.this.openLoadingData("" + param.openId);
            }

            @Override
            public void onException(String s, String s1) {
                ConfirmDialog.clear();
                AuthService.getInstance().logout();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onProgress(AuthInfo authInfo, int i) {

            }
        });
    }

    /**
     * Copies the five sign-model values into a new ALoginParam without checking them.
     */
    public static ALoginParam buildLoginParam(String domain, long openId, String nonce, long timestamp, String signature) {
        ALoginParam param = new ALoginParam();
        param.domain = domain;
        param.openId = openId;
        param.nonce = nonce;
        param.timestamp = timestamp;
        param.signature = signature;
        return param;
    }

    /**
     * Asks MainApplication to finish all activities, then starts LoadingDataActivity with the id
     * in the "userId" extra and finishes this one.
     */
    public void openLoadingData(String userId) {
        MainApplication.getInstance().finishAllActivities();
        Intent intent = new Intent();
        intent.setClass(context, LoadingDataActivity.class);
        intent.putExtra("userId", userId);
        startActivity(intent);
        finish();
    }
    /**
     * Maps the error values "1", "2" and "3" to specific messages; any other value, such as "7",
     * gets the generic network-or-account message.
     */
    private  String errorMessage(String error){
        return  error.equals("1") ? "企业帐号无效"
                : error.equals("2") ? "手机号码或密码错误"
                : error.equals("3") ? "登录失败，您公司的服务授权已过期，请联系管理人员进行续费！"
                : "登录发生异常, 请检查网络或者帐号密码" ;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, so the keyboard hides at most once per gesture; the event
        // always continues to super, so the touched view still receives it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, event)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 判断点击事件是否发生在view外
     */
    private boolean isTouchOutside(View v, MotionEvent event) {
        // Returns true only when the focused view is an EditText and the touch lies outside its
        // window bounds; a null or non-EditText focus gives false.
        boolean isOutside = false;
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // With strict comparisons, a touch exactly on an edge counts as outside. For a field
            // at left 40 and width 600, x 300 is inside and x 650 is outside.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                isOutside = false;
            } else {
                isOutside = true;
            }
        }
        return isOutside;
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard(IBinder token) {
        // Does nothing when the view has no window token.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
