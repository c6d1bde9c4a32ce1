/*
 * Shows and edits the distance within which nearby sign-in is allowed for the current user.
 * initViews fetches the saved value on a background task when the network is available. Tapping
 * the setting view opens EditInputActivity with the current value; a returned value from 1 to 3000
 * is shown and sent to the server by a second task. Each task shows a dialog in onPreExecute and
 * dismisses it while handling the response, which SessionManager checks before it is parsed as
 * JSON.
 */
package com.zenmeza.cn.activity.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.EditInputActivity;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.StringUtil;

import org.json.JSONObject;

public class SystemNearPointSignDistanceActivity extends BaseBindActivity {


    @Bind(R.id.tv_set_point)
    TextView tvSetPoint;
    @Bind(R.id.point_distance_setting)
    TextView pointDistanceSetting;

    /**
     * Empty until loaded or edited. It is passed to the editor as the initial value under "flag".
     */
    private String distance = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_near_point_signdistance;
    }


    @OnClick({R.id.point_distance_setting})
    public void onClick() {
        // Request code 2 is matched in onActivityResult. maxNumLimit 3000 equals the upper bound
        // checked there.
        Intent intent = new Intent(context, EditInputActivity.class);
        intent.putExtra("title", getResources().getString(R.string.system_set_point_distance));
        intent.putExtra("limit", "4");
        intent.putExtra("flag", distance);
        intent.putExtra("flag_onlyNum", 2);
        intent.putExtra("canBeNull", 1);
        intent.putExtra("maxNumLimit", 3000);
        startActivityForResult(intent, 2);
    }

    @Override
    public void initViews() {
        super.initViews();
        //查询附近打卡距离
        if (isNetworkAvailable()) {
            new LoadDistanceTask().execute(userId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled edits change nothing; data is read only on RESULT_OK.
        if (RESULT_OK == resultCode) {
            //编辑返回
            if (2 == requestCode) {
                distance = data.getStringExtra("flag");
                // Example: "500" passes and is saved, while "0" or "3500" shows the format toast
                // and is not saved. distance already holds the returned text either way, so the
                // next edit starts from it.
                if (StringUtil.parseIntSafe(distance) > 0 && StringUtil.parseIntSafe(distance) <= 3000) {
                    tvSetPoint.setText(String.format("已设置附近签到范围为%s米", distance));
                    pointDistanceSetting.setText("修改");
                    //保存附近打卡距离
                    if (isNetworkAvailable()) {
                        // userId from the base activity becomes param[0] and distance becomes
                        // param[1].
                        new SaveDistanceTask().execute(userId, distance);
                    }
                } else {
                    showToast("签到范围格式不正确！");
                }
            }
        }
    }

    class LoadDistanceTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected String doInBackground(String... param) {
            // Runs off the main thread. Only the network call happens here, and the UI updates
            // wait for onPostExecute.
            return fetchDistance(param);
        }

        @Override
        protected void onPostExecute(String result) {
            handleDistanceResponse(result);
        }

        protected String fetchDistance(String... param) {
            return ApiRequests.querySignDistance(param[0]);
        }

        /*********
         * 查询回调
         */
        protected void handleDistanceResponse(String response) {
            dismissProgressDialog();
            try {
                // Parsed only when handleResponseCode accepts the response. Any exception, such as
                // a missing distance key, is printed and the earlier text stays.
                if (SessionManager.getInstance().handleResponseCode(context, response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    distance = jsonObject.getString("distance");
                    tvSetPoint.setText(String.format("已设置附近签到范围为%s米", distance));
                    pointDistanceSetting.setText("修改");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class SaveDistanceTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("正在保存，请稍后...");
        }

        @Override
        protected String doInBackground(String... param) {
            return saveDistance(param);
        }

        @Override
        protected void onPostExecute(String result) {
            handleSaveResponse(result);
        }

        protected String saveDistance(String... param) {
            return ApiRequests.saveSignDistance(param[0], param[1]);
        }

        /*********
         * 保存回调
         */
        protected void handleSaveResponse(String response) {
            dismissProgressDialog();
            try {
                if (SessionManager.getInstance().handleResponseCode(context, response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    // The message text returned by the server is shown as a toast.
                    showToast(jsonObject.getString("msg"));
                    jsonObject.getBoolean("result");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
