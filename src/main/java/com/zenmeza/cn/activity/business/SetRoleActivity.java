/*
 * Lets the user choose roles for a contact and saves them to the server. onCreate reads the
 * Contact from the "bean" extra, splits its role ids into roleIds, and starts LoadRolesTask. That
 * task fetches the role dictionary and builds a SetRoleAdapter with those ids checked. Row taps
 * toggle checks in the adapter. The save button joins the checked role keys and sends them with
 * SaveRolesTask, which on success posts a StageStatistic event and closes the screen.
 */
package com.zenmeza.cn.activity.business;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.SetRoleAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.RolesBean;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class SetRoleActivity extends BaseActivity {

    @Bind(R.id.listview)
    ListView listview;
    private SetRoleAdapter adapter;
    private Contact contact;
    /**
     * Holds the role ids already assigned to the contact, which are handed to the adapter so their
     * rows start checked.
     */
    List<String> roleIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_role);
        ButterKnife.bind(this);
        initBackButton();

        contact = (Contact) getIntent().getSerializableExtra("bean");
        String contactRoleIds = contact.getChanceContactRoleId();
        // Splits on commas, so "3,7" gives "3" and "7", and an empty string gives one empty entry.
        String[] ids = contactRoleIds.split(",");
        Collections.addAll(roleIds, ids);
        // Requests the contactRole dictionary for this user.
        new LoadRolesTask().execute(new String[]{"contactRole", userId});
        // Taps made before the roles load find no adapter and are ignored.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    adapter.toggleChecked(position);
                }
            }
        });
    }

    @Override
    @OnClick({R.id.save})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.save:
                if (adapter == null) {
                    break;
                }
                List<RolesBean> list = adapter.getSelectedRoles();
                // Joins the checked keys, each followed by a comma: keys 3 and 7 give "3,7,". With
                // no checks the string is empty, and it is still sent.
                StringBuilder sb = new StringBuilder();
                for (RolesBean bean : list) {
                    sb.append(bean.key).append(",");
                }
                if (TextUtils.isEmpty(sb.toString())) {
                    new SaveRolesTask().execute(new String[]{contact.getChanceContactId(), sb.toString()});
                } else {
                    new SaveRolesTask().execute(new String[]{contact.getChanceContactId(), sb.toString()});
                }
                break;
        }
    }

    /**
     * Shows a tip dialog first, posts the dictionary query off the UI thread, then builds the
     * adapter back on the UI thread.
     */
    public class LoadRolesTask extends AsyncTask {

        private LoadingDialog loadingDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            return requestRoles((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleRolesResponse((String) o);
        }

        /**
         * A network error is logged and yields a null body, which handleRolesResponse then passes
         * to handleResponseCode.
         */
        protected String requestRoles(String... params) {
            String responseBody = null;
            try {
                List<NameValuePair> postParams = new ArrayList<>();
                postParams.add(new BasicNameValuePair("code", params[0]));
                postParams.add(new BasicNameValuePair("userId", params[1]));
                responseBody = ApiClient.postRequest(ApiUrls.sysDictList, postParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseBody;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showTipDialog(SetRoleActivity.this, "正在加载，请稍等...");
        }

        /**
         * Expects the body to be a JSON array of RolesBean. The dialog is dismissed whether or not
         * the response is accepted.
         */
        protected void handleRolesResponse(String responseBody) {
            SessionManager sessionManager = SessionManager.getInstance();
            if (sessionManager.handleResponseCode(SetRoleActivity.this, responseBody)) {
                try {
                    List<RolesBean> list = new Gson().fromJson(responseBody, new TypeToken<List<RolesBean>>() {
                    }.getType());
                    // Passing roleIds lets the adapter check the contact's current roles.
                    adapter = new SetRoleAdapter(list, context, roleIds);
                    listview.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Posts the contact id and the joined role keys, then reports the server's reply.
     */
    public class SaveRolesTask extends AsyncTask {
        private LoadingDialog loadingDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            return requestSave((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleSaveResponse((String) o);
        }

        protected String requestSave(String... params) {
            String responseBody = null;
            try {
                List<NameValuePair> postParams = new ArrayList<>();
                postParams.add(new BasicNameValuePair("chanceContactId", params[0]));
                postParams.add(new BasicNameValuePair("roleIds", params[1]));
                responseBody = ApiClient.postRequest("https://crm.example:9999/service/android/chance/chancecontact_update.do", postParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseBody;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showTipDialog(SetRoleActivity.this, "正在加载，请稍等...");

        }

        /**
         * Shows the msg field as a toast whatever the result. Only a true result posts the
         * StageStatistic event, so subscribers can refresh their lists, and then finishes. A JSON
         * error leaves the screen open, and the dialog is still dismissed.
         */
        protected void handleSaveResponse(String responseBody) {
            SessionManager sessionManager = SessionManager.getInstance();
            if (sessionManager.handleResponseCode(SetRoleActivity.this, responseBody)) {
                Logger.logInfo(tag, responseBody);
                try {
                    JSONObject json = new JSONObject(responseBody);
                    ToastUtil.showToast(json.getString("msg"));
                    if (json.getBoolean("result")) {
                        EventBus.getDefault().post(new StageStatistic(17," 联系人设置角色 刷新列表"));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
}
