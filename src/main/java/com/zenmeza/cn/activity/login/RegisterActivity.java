/*
 * Second step of registration: collects company name, user name and mailbox, adds the phone number
 * passed in by RegisterGetCodeActivity, and posts them to the register endpoint on a background
 * task. onClick copies the inputs into fields. RegisterTask reads those fields off the UI thread
 * and hands the JSON reply to handleRegisterResult, which opens LoginActivity on success or shows
 * the server message otherwise. Back navigation returns to the code step, and touches outside a
 * focused EditText hide the soft keyboard.
 */
package com.zenmeza.cn.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.ResultMessage;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {

    @Bind(R.id.com_name)
    EditText comName;
    @Bind(R.id.user_name)
    EditText userName;
    @Bind(R.id.user_mailbox)
    EditText userMailbox;

    /**
     * Snapshots of the inputs taken on the save click; RegisterTask reads these from its
     * background thread instead of the EditTexts.
     */
    String compNameText;
    String userNameText;
    String emailText;

    /**
     * Set by RegisterTask.onPreExecute and dismissed in handleRegisterResult.
     */
    LoadingDialog loadingDialog;
    String phoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        initBackButton();
        // Phone number checked in the previous step and sent under the "phone" extra; it is posted
        // with the form and passed on to LoginActivity.
        phoneNumber = getIntent().getStringExtra("phone");
    }

    @OnClick({R.id.save})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.save:
                compNameText = comName.getText().toString();
                userNameText = userName.getText().toString();
                emailText = userMailbox.getText().toString();
                //执行注册的方法
                if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
                    // A new task is created on each click because an AsyncTask instance can be
                    // executed only once.
                    new RegisterTask().execute();
                }
                break;

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // RegisterGetCodeActivity finishes itself when it opens this screen, so it is started
        // again here to give back navigation a previous step.
        startActivity(new Intent(this,RegisterGetCodeActivity.class));
        finish();
    }

    /**
     * 完成注册的AsyncTask
     */
    private class RegisterTask extends AsyncTask<String, Void, String> {

        /**
         * The varargs params are unused; all four values come from the outer activity's fields.
         * Any exception is printed and null is returned, and that null reaches
         * handleRegisterResult like any other reply.
         */
        @Override
        protected String doInBackground(String... params) {
            String resultJson = null;
            try {
                List<NameValuePair> nvps = new ArrayList<>();
                nvps.add(new BasicNameValuePair("compName", compNameText));
                nvps.add(new BasicNameValuePair("email", emailText));
                nvps.add(new BasicNameValuePair("userName", userNameText));
                nvps.add(new BasicNameValuePair("phone", phoneNumber));
                resultJson = ApiClient.postRequest(ApiUrls.registerSubmit, nvps);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultJson;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showTipDialog(RegisterActivity.this,
                    "正在注册，请稍等...");
        }

        @Override
        protected void onPostExecute(String resultJson) {
            handleRegisterResult(resultJson);
        }

        /**
         * The dialog is dismissed before the reply is checked, so it closes on every outcome. The
         * rest of the method runs only when SessionManager's handleResponseCode returns true for
         * this reply.
         */
        protected void handleRegisterResult(String result) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (SessionManager.getInstance().handleResponseCode(RegisterActivity.this, result)) {
                ResultMessage resultMessage = JsonUtils.fromJson(result, ResultMessage.class);
                if (resultMessage.result) {
                    ToastUtil.showLongToastNoGravity(RegisterActivity.this, "注册成功,稍候将以短信通知您的初始密码。");
                    Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                    // The login screen receives the number under "sPhone", not "phone".
                    intent.putExtra("sPhone",phoneNumber);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.showShortToastNoGravity(RegisterActivity.this, resultMessage.msg);
                }
            }
        }
    }


    //点击除EditText外的区域隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                IBinder token = v.getWindowToken();
                hideKeyboard(token);
            }

        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        // Only a focused EditText is tested; for any other focused view, or no focus, this returns
        // false and the keyboard stays.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // Bounds are exclusive. With the view at (40, 100) and sized 200 by 50, a touch at
            // (100, 120) is inside, while a touch at x = 40 or x = 300 counts as outside.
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
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
