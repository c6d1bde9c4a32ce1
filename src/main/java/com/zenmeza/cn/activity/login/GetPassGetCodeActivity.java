/*
 * Collects a phone number and a verification code for password recovery and has the server check
 * them. Butter Knife binds the views, and the click handler validates the input before either of
 * two background tasks runs. SendCodeTask requests a code and, on success, starts a 60-second
 * countdown that keeps the get-code button disabled. ValidateCodeTask checks the entered code and,
 * on success, opens GetCompListActivity with the phone and closes this screen. Touches outside the
 * focused text field hide the soft keyboard.
 */
package com.zenmeza.cn.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码获取验证码
 */
public class GetPassGetCodeActivity extends BaseActivity {

    @Bind(R.id.phone) ClearEditText phone;
    @Bind(R.id.et_code) ClearEditText etCode;
    @Bind(R.id.count) TextView count;
    @Bind(R.id.get_code) TextView getCode;

    /**
     * Created on the main thread with the activity, so the delayed keyboard runnable runs on the
     * UI thread.
     */
    private Handler handler = new Handler();
    LoadingDialog sendCodeDialog;
    /**
     * Countdown length in seconds, set in onCreate; startCountdown multiplies it by 1000 for the
     * timer.
     */
    int countdownSeconds;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_forget_getcode);
        ButterKnife.bind(this);
        initBackButton();

        countdownSeconds = 60;

        showSoftKeyboard();
    }

    @Override
    public void showSoftKeyboard() {
        // Posted with a 100 ms delay rather than run inline; toggleSoftInput flips the current
        // keyboard state, so it opens the keyboard only if it is closed at that moment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                phone.setFocusable(true);
                phone.setFocusableInTouchMode(true);
                InputMethodManager inputManager = (InputMethodManager) phone.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    @OnClick({R.id.get_code, R.id.next})
    @Override
    public void onClick(View view) {
        // The phone text is read once and shared by both branches; each branch repeats the empty
        // and format checks so neither request goes out with an invalid number.
        String pho = phone.getText().toString().trim();
        super.onClick(view);
        switch (view.getId()) {
            case R.id.get_code: // 获取验证码
                if (TextUtils.isEmpty(pho)) {
                    ToastUtil.showShortToastNoGravity(GetPassGetCodeActivity.this, "请输入手机号码");
                } else {
                    if (!StringUtil.isPhoneNumber(pho)) {
                        ToastUtil.showShortToastNoGravity(GetPassGetCodeActivity.this, "请输入正确的手机号码");
                    } else {
                        // 请求发送验证码
                        if (NetworkUtil.getInstance().checkNetworkOrToast(GetPassGetCodeActivity.this)) {
                            // The code request only goes out when the network check passes.
                            new SendCodeTask().execute(pho);
                        }
                    }

                }
                break;
            case R.id.next: // 下一步
                String code = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(pho)) {
                    ToastUtil.showShortToastNoGravity(GetPassGetCodeActivity.this, "请输入手机号码");
                } else {
                    if (!StringUtil.isPhoneNumber(pho)) {
                        ToastUtil.showShortToastNoGravity(GetPassGetCodeActivity.this, "请输入正确的手机号码");
                    } else {
                        if (TextUtils.isEmpty(code)) {
                            ToastUtil.showShortToastNoGravity(GetPassGetCodeActivity.this, "请输入验证码");
                        } else {
                            // The argument order phone, type, code must match the indices 0, 1, 2
                            // read in requestValidate.
                            new ValidateCodeTask().execute(pho, AppConstants.CODE_THREE, code);
                        }
                    }
                }
                break;
        }
    }

    /** 开始倒计时 */
    private void startCountdown() {
        // Total 60 × 1000 = 60000 ms with 1000 ms ticks; each tick shows whole seconds left by
        // integer division, e.g. 59400 ms left shows 59秒.
        new CountDownTimer(countdownSeconds * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Disabling on every tick keeps the button off for the whole countdown; onFinish
                // re-enables it with the same retry label.
                getCode.setEnabled(false);
                count.setVisibility(View.VISIBLE);
                count.setText(millisUntilFinished / 1000 + "秒");
                getCode.setText("重新获取");
            }

            public void onFinish() {
                getCode.setEnabled(true);
                count.setVisibility(View.GONE);
                getCode.setText("重新获取");
            }
        }.start();
    }

    /**
     * 点击输入框以外的区域时隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press is checked, and every event is still passed to super so views
        // receive it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // isTouchOutsideEditText returns false when nothing is focused, so v is never null
            // when getWindowToken is reached.
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * rectangle; any other focus, or none, yields false.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        boolean tf = false;
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            // Bounds are window position plus size: a field at (40, 200) sized 600 by 100 covers
            // 40<x<640 and 200<y<300. The comparisons are strict, so a touch exactly on an edge
            // counts as outside.
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                tf = false;
            } else {
                tf = true;
            }
        }
        return tf;
    }

    private void hideKeyboard(IBinder token) {
        // A null token means no window to hide the keyboard from, so the call is skipped.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Requests a code for params[0]. The dialog goes into the activity field sendCodeDialog so
     * that showSendResult can close it.
     */
    private class SendCodeTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return requestSendCode(params);
        }

        @Override
        protected void onPreExecute() {
            sendCodeDialog = DialogManager.getInstance().showTipDialog(GetPassGetCodeActivity.this, "正在获取验证码，请稍等...");
        }

        @Override
        protected void onPostExecute(String result) {
            showSendResult(result);
        }

        protected String requestSendCode(String... params) {
            // Stays null when the post throws; the error is only logged.
            String responseString = null;
            try {
                List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
                nvps.add(new BasicNameValuePair("phone", params[0]));
                // Type is fixed to AppConstants.CODE_THREE, the same value the next button later
                // passes to ValidateCodeTask.
                nvps.add(new BasicNameValuePair("type", AppConstants.CODE_THREE));
                responseString = ApiClient.postRequest(ApiUrls.registerGetSecurityCode, nvps);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return responseString;
        }

        protected void showSendResult(String data) {
            if (sendCodeDialog != null && sendCodeDialog.isShowing()) {
                sendCodeDialog.dismiss();
            }
            if (SessionManager.getInstance().handleResponseCode(GetPassGetCodeActivity.this, data)) {
                // A null parse result ends here without any message, after the dialog has already
                // closed.
                ResultMessage resultMessage = JsonUtils.fromJson(data, ResultMessage.class);
                if (resultMessage == null) {
                    return;
                }
                if (resultMessage.result) {
                    ToastUtil.showShortToastNoGravity(GetPassGetCodeActivity.this, "验证码已发送");
                    // Disabled right away so the button is off before the timer's first tick.
                    getCode.setEnabled(false);
                    startCountdown();
                } else {
                    // On failure the server's msg text is shown unchanged.
                    ToastUtil.showShortToastNoGravity(GetPassGetCodeActivity.this, resultMessage.msg);
                }
            }
        }
    }

    /**
     * 服务器校验验证码
     */
    public class ValidateCodeTask extends AsyncTask<String, Void, String> {
        /**
         * Held per task instance, unlike sendCodeDialog, which lives on the activity.
         */
        LoadingDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            return requestValidate(params);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = DialogManager.getInstance().showTipDialog(GetPassGetCodeActivity.this, "正在提交，请稍等...");
        }

        @Override
        protected void onPostExecute(String result) {
            showValidateResult(result);
        }

        protected String requestValidate(String... params) {
            String responseString = null;
            try {
                List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
                nvps.add(new BasicNameValuePair("phone", params[0]));
                nvps.add(new BasicNameValuePair("type", params[1]));
                nvps.add(new BasicNameValuePair("code", params[2]));
                // Posts to a fixed URL written inline; params must arrive as phone, type, code in
                // that order.
                responseString = ApiClient.postRequest("https://api.service.example:9999/service/android/register/validateSecurityCode.do", nvps);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return responseString;
        }

        protected void showValidateResult(String data) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (SessionManager.getInstance().handleResponseCode(GetPassGetCodeActivity.this, data)) {
                try {
                    // The body must be a JSON object with a boolean result; a missing result or
                    // msg key throws JSONException, which is only logged, so nothing is shown.
                    JSONObject object = new JSONObject(data);
                    if (object.getBoolean("result")) {
                        Intent intent = new Intent(GetPassGetCodeActivity.this, GetCompListActivity.class);
                        // The phone is re-read from the field when the response arrives, so an
                        // edit made during the request is what gets passed on.
                        intent.putExtra("phone", phone.getText().toString().trim());
                        startActivity(intent);
                        // Finishing here is why GetCompListActivity restarts this screen when the
                        // user goes back.
                        finish();
                    } else {
                        ToastUtil.showShortToastNoGravity(GetPassGetCodeActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
