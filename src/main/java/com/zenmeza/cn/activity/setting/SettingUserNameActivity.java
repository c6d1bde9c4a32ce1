/*
 * Edits a user's display name. The screen is prefilled from the "name" extra, and NameUpdateTask
 * posts the trimmed input with the "id" extra as userId. On a "1" reply the local login record is
 * updated, UserCache.clearUser() is called, and the new name goes back to the caller under "name"
 * with RESULT_OK. A touch outside the focused text field hides the keyboard.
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
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SettingUserNameActivity extends BaseActivity {

    String userId;
    String name;
    EditText nameInput;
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
        name = getIntent().getStringExtra("name");
        userId = getIntent().getStringExtra("id");
        nameInput = (EditText) findViewById(R.id.setting_edit_name_tv);
        saveButton = (Button) findViewById(R.id.save);
        // The title shows the current name from the intent, not a fixed label.
        setTitleText(name);
        if (name != null && !name.equals("")) {
            nameInput.setText(name);
        }
        // Caps input at 16 characters; save only checks that the trimmed text is not empty.
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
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
                nameInput.setFocusable(true);
                nameInput.setFocusableInTouchMode(true);
                //打开软件盘
                InputMethodManager im = (InputMethodManager) nameInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
                im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.save:
                if (NetworkUtil.getInstance().checkNetworkOrToast(SettingUserNameActivity.this)) {
                    // Stores the trimmed text in the field that the task, the local update and the
                    // returned result all read.
                    name = nameInput.getText().toString().trim();
                    if (!"".equals(name)) {
                        new NameUpdateTask().execute();
                    } else {
                        ToastUtil.showShortToastNoGravity(this, "请填写用户姓名..");
                    }
                }
                break;
        }
    }

    /**
     * 成功后传结果回调
     */
    public void finishWithResult() {
        // Called only after the server accepts the change; the caller reads the trimmed name from
        // the "name" extra.
        Intent intent = new Intent();
        intent.putExtra("name", name);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, and every event still goes to super so the touch reaches
        // its target.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, event)) {
                hideSoftKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Uses strict bounds against the view's window position, so a touch exactly on the field's
        // edge counts as outside. Null or non-EditText focus returns false.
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

    class NameUpdateTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = DialogManager.getInstance().showTipDialog(SettingUserNameActivity.this, "正在提交，请稍候...");
        }

        @Override
        protected String doInBackground(String... params) {
            return requestNameUpdate(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleNameUpdateResult(result);
        }

        protected String requestNameUpdate(String... params) {
            String response = null;
            //请求参数
            List<NameValuePair> pairList = new ArrayList<>();
            // Reads the name field rather than params, because execute is called with no
            // arguments.
            pairList.add(new BasicNameValuePair("userName", name));
            pairList.add(new BasicNameValuePair("userId", userId));
            try {
                response = ApiClient.postRequest(ApiUrls.userUpdate, pairList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        protected void handleNameUpdateResult(String response) {
            // Dismissed first so the dialog closes whatever the reply.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (SessionManager.getInstance().handleResponseCode(SettingUserNameActivity.this, response)) {
                // Only the exact body "1" counts as success; any other accepted reply shows the
                // failure toast and keeps the screen open.
                if (response.equals("1")) {
                    UserLoginDao.updateUserName(name, userId);
                    ToastUtil.showShortToastNoGravity(SettingUserNameActivity.this, "修改成功");
                    // Runs after the local record is updated and before the result is returned to
                    // the caller.
                    UserCache.clearUser();
                    finishWithResult();
                } else {
                    ToastUtil.showShortToastNoGravity(SettingUserNameActivity.this, "修改失败");
                }
            }
        }
    }

}
