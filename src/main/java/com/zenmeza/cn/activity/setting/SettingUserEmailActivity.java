/*
 * Edits a user's email. The screen is prefilled from the "email" extra, checks the trimmed input,
 * and EmailUpdateTask posts it together with the "id" extra as userId. On a "1" reply the local
 * login record is updated and the new value goes back to the caller under "email" with RESULT_OK.
 * A touch outside the focused text field hides the keyboard.
 */
package com.zenmeza.cn.activity.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.WebViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SettingUserEmailActivity extends BaseActivity {

    String userId;
    String email;
    EditText emailInput;
    Button saveButton;
    LoadingDialog loadingDialog;

    /**
     * Created while the activity is built on the UI thread, so the Runnable it posts runs on that
     * thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chage_username);
        initBackButton();
        email = getIntent().getStringExtra("email");
        userId = getIntent().getStringExtra("id");
        emailInput = (EditText) findViewById(R.id.setting_edit_name_tv);
        saveButton = (Button) findViewById(R.id.save);
        setTitleText("邮箱");
        // A null or empty extra leaves the field blank.
        if (email != null && !email.equals("")) {
            emailInput.setText(email);
        }
        // Caps the input at 100 characters, including any spaces that save later trims.
        emailInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        saveButton.setOnClickListener(this);
        showSoftKeyboard();
    }

    @Override
    public void showSoftKeyboard() {
        // Posted with a 100 ms delay, so it runs after onCreate has returned. toggleSoftInput
        // flips the keyboard between shown and hidden rather than forcing it open.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //获取焦点
                emailInput.setFocusable(true);
                emailInput.setFocusableInTouchMode(true);
                //打开软件盘
                InputMethodManager im = (InputMethodManager) emailInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
                im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; only the save id is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.save:
                if (NetworkUtil.getInstance().checkNetworkOrToast(SettingUserEmailActivity.this)) {
                    // Overwrites the field with the trimmed text. The task, the local update and
                    // the returned result then all use the value that was checked.
                    this.email = emailInput.getText().toString().trim();
                    try {
                        // Empty input and badly formed input get different messages. Only text
                        // that passes WebViewHelper.isEmail is sent.
                        if (!"".equals(email)) {
                            if (WebViewHelper.isEmail(email)) {
                                new EmailUpdateTask().execute(email);
                            } else {
                                ToastUtil.showLongToast(this, "请输入正确的邮箱");
                            }
                        } else {
                            ToastUtil.showShortToastNoGravity(this, "请填写邮箱");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                break;
        }
    }

    /**
     * 成功后传结果回调
     */
    public void finishWithResult() {
        // Called only after the server accepts the change; the caller reads the trimmed email from
        // the "email" extra.
        Intent intent = new Intent();
        intent.putExtra("email", email);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, and every event is still passed to super, so the touch
        // still reaches its target.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, event)) {
                hideSoftKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Compares the event's coordinates with the view's position in the window, using strict
        // bounds. For a field at (40, 200) sized 600 × 120, a touch at (700, 250) is outside and
        // returns true, and (100, 250) is inside. A touch exactly on an edge counts as outside.
        // Null or non-EditText focus returns false, so the keyboard is left alone.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    private void hideSoftKeyboard(IBinder token) {
        // Without a window token there is nothing to hide the keyboard from.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    class EmailUpdateTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = DialogManager.getInstance().showTipDialog(SettingUserEmailActivity.this, "正在提交，请稍候...");
        }

        @Override
        protected String doInBackground(String... params) {
            return requestEmailUpdate(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleEmailUpdateResult(result);
        }

        protected String requestEmailUpdate(String... params) {
            String response = null;
            //请求参数
            List<NameValuePair> pairList = new ArrayList<>();
            // params[0] is the value passed to execute, which is the same trimmed email stored in
            // the field.
            pairList.add(new BasicNameValuePair("email", params[0]));
            pairList.add(new BasicNameValuePair("userId", userId));
            try {
                response = ApiClient.postRequest(ApiUrls.userEmailUpdate, pairList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        protected void handleEmailUpdateResult(String response) {
            // Dismissed first so the dialog closes whatever the reply.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (SessionManager.getInstance().handleResponseCode(SettingUserEmailActivity.this, response)) {
                // Only the exact body "1" counts as success; any other accepted reply shows the
                // failure toast and keeps the screen open.
                if (response.equals("1")) {
                    // The local record changes only after the server has accepted the new email.
                    UserLoginDao.updateEmail(email, userId);
                    ToastUtil.showShortToastNoGravity(SettingUserEmailActivity.this, "修改成功");
                    finishWithResult();
                } else {
                    ToastUtil.showShortToastNoGravity(SettingUserEmailActivity.this, "修改失败");
                }
            }
        }
    }

}
