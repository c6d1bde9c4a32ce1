/*
 * Lists the company accounts registered under a phone number during password recovery and lets the
 * user pick one. The phone arrives as an intent extra. On each resume, if the network check
 * passes, CompListTask posts it to the server on a worker thread. Back on the UI thread it turns
 * the returned JSON array into one map per company for CompanyListAdapter. Tapping a row hands
 * that row's phone, userId and compCode, plus the entered phone as sPhone, to PassInputActivity
 * and closes this screen.
 */
package com.zenmeza.cn.activity.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.CompanyListAdapter;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录的企业列表
 */
public class GetCompListActivity extends BaseActivity {
    ListView listView;
    TextView errorText;
    CompanyListAdapter adapter;
    /**
     * Rows built from the last parsed response, one map per company holding compName, compCode,
     * phone, userName and userId as strings; it is rebuilt on every response.
     */
    List<Map<String, String>> compList;

    /**
     * Phone number passed in by the previous screen; it is sent as the query and forwarded
     * unchanged as sPhone.
     */
    String phone;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_comlist);
        initBackButton();

        phone = getIntent().getStringExtra("phone");

        errorText = (TextView) findViewById(R.id.tv_error);
        listView = (ListView) findViewById(R.id.comList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // adapter is only created once a non-empty list has been parsed, so rows exist to
                // click only after that; the row's phone and the entered phone travel as separate
                // extras.
                Map<String, String> entity = adapter.getMap(position);
                Intent intent = new Intent(GetCompListActivity.this, PassInputActivity.class);
                intent.putExtra("phone", entity.get("phone"));
                intent.putExtra("userId", entity.get("userId"));
                intent.putExtra("compCode", entity.get("compCode"));
                intent.putExtra("sPhone", phone);
                startActivity(intent);
                // Finishing removes this list from the back stack, so going back from
                // PassInputActivity does not land here.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs in onResume rather than onCreate, so the list is fetched again each time the screen
        // returns to the foreground; with no network the error text replaces the list.
        if (NetworkUtil.getInstance().checkNetworkOrToast(GetCompListActivity.this)) {
            new CompListTask().execute();
        } else {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("请检查您的网络，重新获取数据");
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this activity; the explicit start then reopens the
        // verification-code screen, which finished itself when it opened this one.
        startActivity(new Intent(this, GetPassGetCodeActivity.class));
        finish();
    }

    /**
     * Runs one list request: it shows the loading dialog on the UI thread, posts on a worker
     * thread, then dismisses and renders on the UI thread. execute is called with no arguments, so
     * params is empty.
     */
    class CompListTask extends AsyncTask<String, Void, String> {
        LoadingDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            return requestCompList(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showCompList(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in a field so showCompList can dismiss it when the response arrives.
            progressDialog = DialogManager.getInstance().showDialog(GetCompListActivity.this);
        }

        protected String requestCompList(String... params) {
            // Stays null if postRequest throws; the exception is only logged and null goes on to
            // showCompList.
            String responseString = null;
            List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
            nvps.add(new BasicNameValuePair("phone", phone));
            try {
                responseString = ApiClient.postRequest(ApiUrls.registerFindPassword, nvps);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseString;
        }

        protected void showCompList(String data) {
            // Dismissed before any checks so the dialog closes on every path, including a failed
            // request.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // handleResponseCode decides whether data is usable; when it returns false the list is
            // hidden and the server-timeout string is shown.
            if (SessionManager.getInstance().handleResponseCode(GetCompListActivity.this, data)) {
                try {
                    compList = new ArrayList<Map<String, String>>();
                    // The body must be a bare JSON array of objects; a body that is not an array
                    // throws JSONException, which is only logged.
                    JSONArray array = new JSONArray(data);
                    if (array.length() != 0) {
                        for (int i = 0; i < array.length(); i++) {
                            // getString throws if any of the five keys is missing, so one
                            // incomplete entry abandons the whole parse and leaves the views as
                            // they were.
                            JSONObject object = array.getJSONObject(i);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("compName", object.getString("compName"));
                            map.put("compCode", object.getString("compCode"));
                            map.put("phone", object.getString("phone"));
                            map.put("userName", object.getString("userName"));
                            map.put("userId", object.getString("userId"));
                            compList.add(map);
                        }
                        // A new adapter is set on every successful load instead of updating the
                        // old one.
                        adapter = new CompanyListAdapter(GetCompListActivity.this, compList);
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.VISIBLE);
                        errorText.setVisibility(View.GONE);
                    } else {
                        // An empty array is shown as the phone number having no registered
                        // account.
                        errorText.setText("该手机号还没有注册");
                        errorText.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                errorText.setText(R.string.connect_server_out_time);
                errorText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }
}
