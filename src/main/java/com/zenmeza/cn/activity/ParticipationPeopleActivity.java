/*
 * Shows who took part in a survey. The surveyId extra is posted to the server by a background
 * task, and each object in the returned JSON array becomes a map of string fields for
 * ParticipationAdapter. The title then shows the count; for example, three entries give
 * '参与人列表(3)'. A translucent hint view is added to the window in onCreate and removed in onDestroy.
 */
package com.zenmeza.cn.activity;

import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ParticipationAdapter;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title:参与人列表
 */
public class ParticipationPeopleActivity extends BaseActivity {

    ParticipationAdapter participantAdapter;
    ListView listView;

    WindowManager windowManager;

    LoadingDialog loadingDialog;
    /**
     * One map per participant, keyed by the JSON field names. showParticipants creates the list
     * when the response check passes.
     */
    List<Map<String, String>> participants;

    String surveyId;

    TextView positionHint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.participation_activity);

        initBackButton();

        surveyId = getIntent().getStringExtra("surveyId");
        listView = (ListView) findViewById(R.id.listview);
        // The task starts before the hint view exists, but its result is delivered on the UI
        // thread only after onCreate has returned.
        new LoadParticipantsTask().execute();


        windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        positionHint = (TextView) LayoutInflater.from(context).inflate(R.layout.list_position, null);
        positionHint.setVisibility(View.INVISIBLE);
        // The extra window is neither focusable nor touchable, so it never takes input from the
        // list beneath it. It starts invisible.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(positionHint, lp);


    }

    @Override
    protected void onDestroy() {
        // Removes the window added in onCreate. That window is not tied to the activity's own
        // window and is removed nowhere else.
        windowManager.removeView(positionHint);
        super.onDestroy();
    }

    class LoadParticipantsTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String[] params) {
            return requestParticipants(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showParticipants(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = DialogManager.getInstance().showDialog(context);
        }

        protected String requestParticipants(String... param) {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("surveyId", surveyId));
            // Stays null when the request throws; showParticipants then passes that null to
            // handleResponseCode.
            String result = null;
            try {
                result = ApiClient.postRequest(ApiUrls.surveyUserList, nvps);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        protected void showParticipants(String result) {
            // The dialog is closed before the response is checked, so it goes away on both success
            // and failure.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                participants = new ArrayList<Map<String, String>>();
                try {
                    // The reply must be a JSON array. A reply that is not an array, or any element
                    // missing one of the keys read below, throws JSONException. The exception is
                    // only logged, so the list gets no adapter and the title is not changed.
                    JSONArray jsons = new JSONArray(result);
                    Map<String, String> map = null;
                    for (int i = 0; i < jsons.length(); i++) {
                        map = new HashMap<String, String>();
                        JSONObject json = jsons.getJSONObject(i);
                        map.put("departName", json.get("departName").toString());
                        map.put("minPhoto", json.get("minPhoto").toString());
                        map.put("post", json.get("post").toString());
                        map.put("state", json.get("state").toString());
                        map.put("post", json.get("post").toString());
                        map.put("pinyin", json.getString("pinyin").toString());
                        map.put("userName", json.get("userName").toString());
                        map.put("submitTime", json.get("submitTime").toString());
                        participants.add(map);
                    }
                    participantAdapter = new ParticipationAdapter(context, participants);
                    listView.setAdapter(participantAdapter);
                    // The title shows the number of array elements, which is zero for an empty
                    // array.
                    setTitleText("参与人列表(" + participants.size() + ")");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showShortToastNoGravity(context, "获取数据失败");
            }


        }
    }


}
