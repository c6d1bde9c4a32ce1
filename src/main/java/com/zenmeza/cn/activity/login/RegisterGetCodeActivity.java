/*
 * First step of registration: the user enters a phone number, requests an SMS code, then submits
 * the code for checking. onClick validates the input and starts SendCodeTask or VerifyCodeTask.
 * Each task posts form pairs off the UI thread and handles the JSON reply in onPostExecute. A
 * successful send disables get_code and runs a countdown that enables it again, and a successful
 * check opens RegisterActivity with the phone number and finishes this screen.
 */
package com.zenmeza.cn.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.ResultMessage;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第一步--获取短信验证码
 */
public class RegisterGetCodeActivity extends BaseActivity {
    @Bind(R.id.phone)
    ClearEditText phone;
    @Bind(R.id.count)
    TextView count;
    @Bind(R.id.get_code)
    TextView getCode;
    @Bind(R.id.next)
    Button next;
    @Bind(R.id.et_code)
    ClearEditText etCode;
    /**
     * Length of the resend countdown in seconds, set to 60 in onCreate; startCountdown multiplies
     * it by 1000 for the timer.
     */
    int countdownSeconds;

    /**
     * Used by SendCodeTask; VerifyCodeTask keeps its own progressDialog.
     */
    LoadingDialog loadingDialog;
    /**
     * Overwritten from the trimmed phone input on every get_code or next click, before a task is
     * started.
     */
    private String phoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_code);
        ButterKnife.bind(this);
        initBackButton();
        countdownSeconds = 60;
    }

    @OnClick({R.id.get_code, R.id.next})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.get_code:
                // Trimming first means surrounding spaces do not fail the emptiness or format
                // checks.
                phoneNumber = phone.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtil.showShortToastNoGravity(this, "请输入手机号码");
                    break;
                }
                // The format check is done by StringUtil.isPhoneNumber; on failure a toast is
                // shown and break skips the request.
                if (!StringUtil.isPhoneNumber(phoneNumber)) {
                    ToastUtil.showShortToastNoGravity(this, "请输入正确的手机号码");
                    break;
                }

                //执行获取验证码的方法
                if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
                    SendCodeTask task = new SendCodeTask();
                    task.execute(phoneNumber);
                }
                break;
            case R.id.next:
                // The phone is read and validated again here instead of reusing the value from the
                // get_code click, so the number checked is whatever the input holds now.
                phoneNumber = phone.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtil.showShortToastNoGravity(this, "请输入手机号码");
                    break;
                }
                if (!StringUtil.isPhoneNumber(phoneNumber)) {
                    ToastUtil.showShortToastNoGravity(this, "请输入正确的手机号码");
                    break;
                }
                String code = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showShortToastNoGravity(this, "请输入验证码");
                    break;
                }
                //执行验证码的方法
                VerifyCodeTask verifyCodeTask = new VerifyCodeTask();
                // Passes phone, type and code in the order that doInBackground reads params[0] to
                // params[2]. The type is the same AppConstants.CODE_ONE value that SendCodeTask
                // sends. Unlike get_code, this path runs no network check first.
                verifyCodeTask.execute(phoneNumber, AppConstants.CODE_ONE, code);
                break;
        }
    }

    /**
     * 发送验证码的AsyncTask
     */
    private class SendCodeTask extends AsyncTask<String, Void, String> {

        /**
         * params[0] is the phone number from onClick. Exceptions are printed and null is returned,
         * and that null goes on to handleCodeResponse.
         */
        @Override
        protected String doInBackground(String... params) {
            String resultJson = null;
            try {
                List<NameValuePair> nvps = new ArrayList<>();
                nvps.add(new BasicNameValuePair("phone", params[0]));
                nvps.add(new BasicNameValuePair("type", AppConstants.CODE_ONE));
                resultJson = ApiClient.postRequest(ApiUrls.registerGetSecurityCode, nvps);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultJson;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showTipDialog(RegisterGetCodeActivity.this,
                    "正在获取验证码，请稍等...");
        }

        @Override
        protected void onPostExecute(String result) {
            handleCodeResponse(result);
        }

        /**
         * The dialog is dismissed first, so it closes on every outcome. A null parse result ends
         * the method without feedback, and a false result shows the server's msg. Only a true
         * result disables get_code and starts the countdown, which blocks a resend until the timer
         * ends.
         */
        protected void handleCodeResponse(String result) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (SessionManager.getInstance().handleResponseCode(
                    RegisterGetCodeActivity.this, result)) {
                ResultMessage resultMessage = JsonUtils.fromJson(result, ResultMessage.class);
                if (resultMessage == null) {
                    return;
                }
                if (!resultMessage.result) {
                    ToastUtil.showShortToastNoGravity(RegisterGetCodeActivity.this, resultMessage.msg);
                    return;
                }
                ToastUtil.showShortToastNoGravity(RegisterGetCodeActivity.this, "验证码已发送");
                getCode.setEnabled(false);
                startCountdown();
            }
        }
    }

    /**
     * 校验输入验证码
     */
    public class VerifyCodeTask extends AsyncTask<String, Void, String> {

        /**
         * Kept per task instance, separate from SendCodeTask's loadingDialog.
         */
        LoadingDialog progressDialog;

        /**
         * Posts phone, type and code from params in that order; on any exception null is returned.
         */
        @Override
        protected String doInBackground(String... params) {
            String resultJson = null;
            try {
                List<NameValuePair> nvps = new ArrayList<>();
                nvps.add(new BasicNameValuePair("phone", params[0]));
                nvps.add(new BasicNameValuePair("type", params[1]));
                nvps.add(new BasicNameValuePair("code", params[2]));
                resultJson = ApiClient.postRequest("https://register.example:9999/service/android/register/validateSecurityCode.do", nvps);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultJson;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = DialogManager.getInstance().showTipDialog(RegisterGetCodeActivity.this, "正在提交，请稍等...");
        }

        @Override
        protected void onPostExecute(String result) {
            handleVerifyResponse(result);
        }

        /**
         * The reply is read with JSONObject here, not ResultMessage. A missing "result" or "msg"
         * key, or malformed JSON, raises JSONException, which is printed and leaves the screen as
         * it is.
         */
        protected void handleVerifyResponse(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (SessionManager.getInstance().handleResponseCode(RegisterGetCodeActivity.this,
                    result)) {
                // 判断是否验证成功
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    if (object.getBoolean("result")) {
                        Intent intent = new Intent(RegisterGetCodeActivity.this, RegisterActivity.class);
                        // The phone is read from the input again at this point; RegisterActivity
                        // expects it under "phone".
                        intent.putExtra("phone",phone.getText().toString().trim());
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.showShortToastNoGravity(RegisterGetCodeActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //获取短信验证码 60秒倒计时
    private void startCountdown() {
        // With countdownSeconds at 60, the timer runs 60000 ms and ticks about every 1000 ms. A
        // tick at 42500 ms left shows 42, because the division truncates.
        CountDownTimer timer = new CountDownTimer(countdownSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                count.setVisibility(View.VISIBLE);
                count.setText((millisUntilFinished / 1000) + "秒");
                // Applied again on every tick, so the button stays disabled for the whole
                // countdown.
                getCode.setEnabled(false);
                getCode.setText("重新获取");
            }

            @Override
            public void onFinish() {
                // When the timer ends, the label is hidden and the button is enabled, so a new
                // code can be requested.
                count.setVisibility(View.GONE);
                getCode.setEnabled(true);
                getCode.setText("重新获取");
            }
        };
        timer.start();
    }

    //点击除EditText外的区域隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // v is not null here, because isTouchOutsideEditText returns false for a null view.
            if(isTouchOutsideEditText(v, ev)) {
            	IBinder token = v.getWindowToken();
            	hideKeyboard(token);
            }

        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        if(v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // Strict comparisons make a touch exactly on the view's edge count as outside, which
            // hides the keyboard.
            boolean isInView = (ev.getX() > left) && (ev.getX() < right) &&
                               (ev.getY() > top) && (ev.getY() < bottom);
            if (isInView) {
                return false;
            }
            return true;
        }

        return false;
    }

    private void hideKeyboard(IBinder token) {
        // A null token, as from a view not attached to a window, skips the call.
        if(token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
