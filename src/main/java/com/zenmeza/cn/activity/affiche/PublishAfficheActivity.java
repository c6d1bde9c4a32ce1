/*
 * Collects an announcement's title, body, type, visibility scope and optional attachment, then
 * submits it in the background. A default type is fetched when the screen starts, and the
 * type-list dialog can replace it. Two picker screens return through onActivityResult: request 1
 * for the users and departments that can see the announcement, request 3 for the attachment. All
 * of this lands in plain fields that PublishAfficheTask reads on a worker thread, so onClick
 * copies title, content and the custom-source flag into fields before starting the task. A
 * successful publish posts a StageStatistic event and closes the screen.
 */
package com.zenmeza.cn.activity.affiche;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.SelectContactAndDepartActivity;
import com.zenmeza.cn.activity.common.NativeFileActivity;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.dialog.AfficheTypeDialog;
import com.zenmeza.cn.emoji.EmojiEditText;
import com.zenmeza.cn.entity.AfficheType;
import com.zenmeza.cn.entity.Depart;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.uikit.file.FileIconMapper;
import com.zenmeza.cn.upload.FileUploader;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * userId, context and the dialog and network helpers used below are inherited from
 * BaseBindActivity, as none are declared here.
 */
public class PublishAfficheActivity extends BaseBindActivity {
    @Bind(R.id.et_affiche_title)
    EditText etAfficheTitle;
    @Bind(R.id.et_input)
    EmojiEditText etInput;
    @Bind(R.id.input_num)
    TextView inputNum;
    @Bind(R.id.tv_affiche_type)
    TextView tvAfficheType;
    @Bind(R.id.tv_affiche_permission)
    TextView tvAffichePermission;
    @Bind(R.id.tv_affiche_file)
    TextView tvAfficheFile;
    @Bind(R.id.setting_custom_source)
    CheckBox settingCustomSource;
    @Bind(R.id.iv_icon)
    ImageView ivFileIcon;
    @Bind(R.id.iv_go)
    ImageView ivGo;
    /**
     * Created lazily on the first type pick and reused after that, so its window settings and
     * listener are applied again on each showing.
     */
    AfficheTypeDialog typeDialog;
    ArrayList<User> selectedUsers;
    /**
     * Holds departments plus a pseudo-entry with id "-1" that stands for public access; initViews
     * seeds that entry, so a new announcement starts out public.
     */
    ArrayList<Depart> selectedDeparts;

    /**
     * "1" when the joined department ids contain "-1" and "2" otherwise, as set in
     * onActivityResult.
     */
    String permissionType;
    /**
     * Key of the chosen type, set by FetchDefaultTypeTask or the type dialog; validateInput
     * refuses to publish while it is empty.
     */
    String afficheType;
    String customSource;
    String title;
    String content;
    /**
     * Null when no attachment is chosen or the chosen path does not exist; the publish task
     * uploads the file only when this is non-null.
     */
    File attachFile;
    /**
     * These three are filled on the worker thread by the upload and passed to the API even when no
     * file was uploaded.
     */
    String fileUrl;
    String fileName;
    String fileSize;

    @Override
    public int getLayoutId() {
        return R.layout.activity_publish_affiche;
    }

    @Override
    public void initViews() {
        // Without a network the default type is never fetched, so afficheType stays null and
        // publishing stays blocked until a type is picked from the dialog.
        if (isNetworkAvailable()) {
            new FetchDefaultTypeTask().execute();
        }
        selectedUsers = new ArrayList<>();
        selectedDeparts = new ArrayList<>();

        // The defaults below match the "-1" department seeded here: permissionType "1" is the
        // public setting and customSource "0" is an unchecked box.
        initListeners();
        Depart departVo = new Depart();
        departVo.setId("-1");
        selectedDeparts.add(departVo);
        permissionType = "1";
        customSource = "0";
    }

    private void initListeners() {
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the character count over a fixed 2400, e.g. "hello" gives
                // "5/2400"; String.length counts UTF-16 units, so an emoji stored as a surrogate
                // pair adds 2.
                String content = s.toString();
                if (TextUtils.isEmpty(content)) {
                    inputNum.setText("0/2400");
                } else {
                    int length = content.length();
                    inputNum.setText(length + "/2400");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // For every event other than ACTION_DOWN the parent is asked not to intercept, so
                // once a gesture is under way the field keeps the move events and can scroll its
                // own text; returning false leaves normal EditText handling in place.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
    }

    @Override
    @OnClick({R.id.btn_publish, R.id.layout_affiche_type, R.id.layout_affiche_permission, R.id.layout_affiche_file})
    public void onClick(View v) {
        // Only publishing and loading the type list check the network; both pickers open without
        // one.
        switch (v.getId()) {
            case R.id.btn_publish:
                if (!isNetworkAvailable()) {
                    return;
                }
                if (validateInput()) {
                    // Values are copied on the UI thread because doInBackground reads these
                    // fields, not the views.
                    title = etAfficheTitle.getText().toString().trim();
                    content = etInput.getText().toString().trim();
                    if (settingCustomSource.isChecked()) {
                        customSource = "1";
                    } else {
                        customSource = "0";
                    }
                    new PublishAfficheTask().execute();
                }
                break;
            case R.id.layout_affiche_type:
                if (!isNetworkAvailable()) {
                    return;
                }
                // The list is fetched again on every tap, and the dialog appears only if the
                // server returns at least one type.
                new FetchTypeListTask().execute();
                break;
            case R.id.layout_affiche_permission:
                // Request code 1 is matched in onActivityResult; the current selections go along
                // as extras.
                Intent intent = new Intent(context, SelectContactAndDepartActivity.class);
                intent.putExtra("title", "选择发送范围");
                intent.putExtra("userList", selectedUsers);
                intent.putExtra("departList", selectedDeparts);
                startActivityForResult(intent, 1);
                break;
            case R.id.layout_affiche_file:
                Intent aFileIntent = new Intent(context, NativeFileActivity.class);
                aFileIntent.putExtra("type", 0);
                // Request code 3 is matched in onActivityResult, which reads the picked file's
                // JSON from the "info" extra.
                startActivityForResult(aFileIntent, 3);
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored, so the earlier scope and attachment remain.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Assumes data and the "bundleObj" bundle are present whenever the result is
                    // RESULT_OK.
                    Bundle bundle = data.getBundleExtra("bundleObj");
                    ArrayList<User> userList = (ArrayList<User>) bundle.getSerializable("userList");
                    ArrayList<Depart> departList = (ArrayList<Depart>) bundle.getSerializable("departList");

                    // The picker's result replaces the selection; a null list leaves that side
                    // empty, so if both are null the joined ids are "" and the scope becomes
                    // restricted ("2") with an empty label.
                    selectedUsers.clear();
                    selectedDeparts.clear();
                    if (null != userList) {
                        selectedUsers.addAll(userList);
                    }
                    if (null != departList) {
                        selectedDeparts.addAll(departList);
                    }

                    StringBuilder sb = new StringBuilder();
                    // Builds the summary label. One department reads as public access if its id is
                    // "-1", otherwise as "1个部门". With several, the public pseudo-entry is left out
                    // of the count: [-1, A, B] gives "公开访问,2个部门,".
                    if (selectedDeparts.size() > 0) {
                        if (selectedDeparts.size() == 1) {
                            if (null != selectedDeparts.get(0).getId() && "-1".equals(selectedDeparts.get(0).getId())) {
                                sb.append("公开访问,");
                            } else {
                                sb.append("1个部门,");
                            }
                        } else {
                            //多个部门时检查其中是否包含公开访问
                            boolean b = false;
                            int sum = selectedDeparts.size();
                            for (int i = 0; i < sum; i++) {
                                Depart departVo1 = selectedDeparts.get(i);
                                if (null != departVo1.getId() && "-1".equals(departVo1.getId())) {
                                    b = true;
                                }
                            }
                            if (b) {
                                sum = sum - 1;
                                sb.append("公开访问,");
                            }
                            sb.append(sum + "个部门,");
                        }
                    }
                    if (selectedUsers.size() > 0) {
                        if (selectedUsers.size() == 1) {
                            // A single user is shown by name, or counted as "1个同事" when the name
                            // is empty.
                            if (TextUtils.isEmpty(selectedUsers.get(0).getUserName())) {
                                sb.append("1个同事,");
                            } else {
                                sb.append(selectedUsers.get(0).getUserName() + ",");
                            }
                        } else {
                            sb.append(selectedUsers.size() + "个同事,");
                        }
                    }

                    // Removes the trailing comma that every appended part ends with.
                    if (sb.toString().length() > 0) {
                        sb.delete(sb.toString().length() - 1, sb.toString().length());
                    }

                    // Uses a substring match on the comma-joined ids; whenever public access is
                    // present it takes priority, and the label shows only "公开访问" whatever else was
                    // chosen.
                    if (getDepartIds().contains("-1")) {
                        permissionType = "1";
                        tvAffichePermission.setText("公开访问");
                    } else {
                        permissionType = "2";
                        if (sb.toString().contains("公开访问")) {
                            tvAffichePermission.setText(sb.toString().substring(4));
                        } else {
                            tvAffichePermission.setText(sb.toString());
                        }
                    }

                    break;
                case 3:
                    try {
                        // The picker's JSON must contain "local" and "name"; if either is missing,
                        // getString throws, the catch below logs it, and the earlier attachment
                        // stays.
                        String info = data.getStringExtra("info");
                        JSONObject jsonObject = new JSONObject(info);
                        String local = jsonObject.getString("local");
                        String name = jsonObject.getString("name");

                        // new File never returns null, so the branch below depends on exists(): a
                        // missing path clears the attachment and shows the placeholder text again.
                        attachFile = new File(local);

                        if (attachFile == null || !attachFile.exists()) {
                            attachFile = null;
                            ivFileIcon.setVisibility(View.GONE);
                            tvAfficheFile.setVisibility(View.VISIBLE);
                        } else {
                            ivFileIcon.setVisibility(View.VISIBLE);
                            tvAfficheFile.setVisibility(View.GONE);
                            ivGo.setVisibility(View.VISIBLE);
                            // The icon is chosen from the picked file's display name through
                            // FileIconMapper.
                            ivFileIcon.setBackgroundResource(FileIconMapper.getIconResId(name));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * The item listener captures this call's list, so a tapped position always indexes the list
     * most recently shown; the dialog is shown before its content is filled in.
     */
    private void showTypeDialog(final List<AfficheType> types, String dialogTitle) {
        if (typeDialog == null) {
            typeDialog = new AfficheTypeDialog(context, R.style.popup_dialog_style);
        }
        Window win = typeDialog.getWindow();
        win.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        win.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
        typeDialog.setCanceledOnTouchOutside(true);
        win.setWindowAnimations(R.style.ContactAnimationPreview);
        typeDialog.show();

        typeDialog.showTypes(types);
        typeDialog.setDialogTitle(dialogTitle);
        typeDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sets both the label and the key sent to the server, then closes the dialog
                // whether or not anything was set.
                if (null != types && types.size() > 0) {
                    AfficheType afficheType = types.get(position);
                    tvAfficheType.setText(afficheType.text);
                    PublishAfficheActivity.this.afficheType = afficheType.key;
                }
                typeDialog.dismiss();
            }
        });
    }

    /**
     * The checks run in the order title, body, type, and the first failure shows its toast and
     * stops; trimming means text made only of whitespace counts as empty.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(etAfficheTitle.getText().toString().trim())) {
            ToastUtil.showShortToastNoGravity(this, "公告标题不能为空");
            return false;
        }
        if (TextUtils.isEmpty(etInput.getText().toString().trim())) {
            ToastUtil.showShortToastNoGravity(this, "公告内容不能为空");
            return false;
        }
        if (TextUtils.isEmpty(afficheType)) {
            ToastUtil.showShortToastNoGravity(this, "公告类型不能为空");
            return false;
        }
        return true;
    }

    /**
     * Joins user ids with commas and no trailing comma, e.g. users u1 and u2 give "u1,u2"; with no
     * users the result is "".
     */
    private String getUserIds() {
        String userIds = "";
        if (null != selectedUsers && selectedUsers.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < selectedUsers.size(); i++) {
                sb.append(selectedUsers.get(i).getUserId() + ",");
            }
            sb.delete(sb.toString().length() - 1, sb.toString().length());
            userIds = sb.toString();
        }
        return userIds;
    }

    /**
     * Works the same way as getUserIds, and the public pseudo-id "-1" is included when selected;
     * both the UI thread and the publish task call it.
     */
    private String getDepartIds() {
        String departIds = "";
        if (null != selectedDeparts && selectedDeparts.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < selectedDeparts.size(); i++) {
                sb.append(selectedDeparts.get(i).getId() + ",");
            }
            sb.delete(sb.toString().length() - 1, sb.toString().length());
            departIds = sb.toString();
        }
        return departIds;
    }

    //发布公告任务
    public class PublishAfficheTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // The attachment is uploaded first under a random 32-hex-digit name plus
                // everything from the first dot of the original name, so "report.final.pdf" keeps
                // ".final.pdf". If the upload throws or yields an empty URL, the method returns
                // null and no publish request is sent.
                if (attachFile != null) {
                    fileName = attachFile.getName();
                    fileSize = attachFile.length() + "";
                    String uidName = UUID.randomUUID().toString().replaceAll("-", "");
                    int dotIndex = fileName.indexOf(".");
                    String oldPath = dotIndex >= 0 ? fileName.substring(dotIndex, fileName.length()) : "";
                    uidName = uidName + oldPath;
                    String netFilePath = FileUploader.uploadWithName(uidName, attachFile);
                    fileUrl = FileUtils2.parseFilePath(netFilePath);
                    if (TextUtils.isEmpty(fileUrl)) {
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // Sends the fields captured in onClick plus the joined ids; the raw response string
            // goes to onPostExecute.
            return ApiRequests.publishAffiche(userId, customSource, title, afficheType, content, permissionType,
                    fileUrl, fileName, fileSize, getUserIds(), getDepartIds());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("正在发布,请稍后...");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // The body is parsed only when handleResponseCode returns true; a false "result" flag
            // leaves the screen open without showing msg.
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean resultFlag = jsonObject.getBoolean("result");
                    String msg = jsonObject.getString("msg");
                    if (resultFlag) {
                        ToastUtil.showToast(msg);
                        // Only on success does the screen post StageStatistic(49) on the default
                        // EventBus and then finish.
                        EventBus.getDefault().post(new StageStatistic(49));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //获取可选的公告类型列表任务
    public class FetchTypeListTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return ApiRequests.queryAfficheTypes(userId);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    // Parses the response as a JSON array of AfficheType with Gson type
                    // information; a parse failure is logged and no dialog opens.
                    List<AfficheType> types = (List<AfficheType>) JsonUtils.fromJson(result,
                            new TypeToken<List<AfficheType>>() {
                            }.getType());
                    if (null != types && types.size() > 0) {
                        showTypeDialog(types, "请选择公告类型");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //获取默认公告类型任务
    public class FetchDefaultTypeTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs from initViews, so the default type arrives asynchronously after the screen is
            // shown.
            return ApiRequests.queryDefaultAfficheType(userId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Both keys must be present, or getString throws and nothing changes. When
                    // this arrives it overwrites whatever afficheType holds at that moment,
                    // including a type already picked from the dialog.
                    String afficheType = jsonObject.getString("afficheType");
                    String afficheTypeDisplay = jsonObject.getString("afficheTypeDisplay");
                    PublishAfficheActivity.this.afficheType = afficheType;
                    tvAfficheType.setText(afficheTypeDisplay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
