/*
 * A form for creating or editing one opportunity stage; a "bean" extra puts it in edit mode. The
 * name and percentage are typed on EditInputActivity, opened with startActivityForResult, and
 * copied back in onActivityResult. Saving runs UpdateChanceStateTask or AddChanceStateTask in the
 * background. On success the task posts the returned stage on EventBus, which the stage list uses
 * to reload, and closes this screen.
 */
package com.zenmeza.cn.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.EditInputActivity;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.ChanceStateBean;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class ChanceStateSaveActivity extends BaseActivity {

    @Bind(R.id.tv_name)
    TextView tvName;
    @Bind(R.id.tv_state)
    TextView tvState;
    /**
     * The stage being edited, taken from the intent; null means create mode.
     */
    private ChanceStateBean chanceState;
    /**
     * The raw percentage without the "%" sign that tvState displays; an empty string means none
     * has been entered. For example, a stage at 30 seeds this field with "30".
     */
    private String percentage = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_chance_sysdictlist);
        initBackButton();
        ButterKnife.bind(this);
        chanceState = (ChanceStateBean) getIntent().getSerializableExtra("bean");
        if (chanceState != null) {
            percentage = chanceState.percentage + "";
        }
        if (chanceState != null) {
            setTitleText("编辑商机阶段");
            tvName.setText(chanceState.chanceStageName);
            tvState.setText(chanceState.percentage + "%");

        } else {
            setTitleText("添加商机阶段");
        }
    }

    /**
     * For add_save, the name is checked first and then the percentage, and each failure shows a
     * toast and returns. Edit mode sends the stage id, name and percentage; create mode sends only
     * the name and percentage.
     */
    @Override
    @OnClick({R.id.add_save, R.id.l_name, R.id.l_stage})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.add_save:
                String name = tvName.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    showToast("请输入商机阶段名称");
                    return;
                }
                if (TextUtils.isEmpty(percentage)) {
                    showToast("请输入商机阶段进度");
                    return;
                }
                if (chanceState != null) {
                    new UpdateChanceStateTask().execute(chanceState.chanceStageId + "", name, percentage);
                    return;
                }
                new AddChanceStateTask().execute(name, percentage);
                break;
            case R.id.l_name:
                Intent intent = new Intent(this, EditInputActivity.class);
                intent.putExtra("title", "添加商机阶段");
                intent.putExtra("limit", "40");
                intent.putExtra("canBeNull", 1);
                if (chanceState != null) {
                    intent.putExtra("flag", chanceState.chanceStageName);
                } else {
                    intent.putExtra("flag", tvName.getText().toString());
                }
                // Request code 0 tells onActivityResult that the returned "flag" value is the
                // name.
                startActivityForResult(intent, 0);
                break;
            case R.id.l_stage:
                // the progress of the 0% and 100% stages cannot be edited
                if ("0%".equals(tvState.getText().toString().trim()) || "100%".equals(tvState.getText().toString().trim()))
                    return;
                Intent intent1 = new Intent(this, EditInputActivity.class);
                intent1.putExtra("title", "进度(%)");
                intent1.putExtra("limit", "3");
                intent1.putExtra("canBeNull", 1);
                if (chanceState != null) {
                    intent1.putExtra("flag", chanceState.percentage + "");
                } else {
                    intent1.putExtra("flag", tvState.getText().toString());
                }
                // Request code 1 tells onActivityResult that the returned "flag" value is the
                // percentage.
                startActivityForResult(intent1, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Only RESULT_OK results are applied, and data is then used without a null check. Other
     * request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    String result = data.getStringExtra("flag");
                    tvName.setText(result);
                    if ("".equals(result)) {
                        tvName.setHint("请输入名称");
                    } else {
                        tvName.setHint("");
                    }
                    break;
                case 1:
                    // The raw value is stored for saving, and "%" is added only for display. For
                    // example, "45" shows "45%", while "0" shows "0%", after which the l_stage
                    // check blocks further edits.
                    percentage = data.getStringExtra("flag");
                    tvState.setText(percentage + "%");
                    if (percentage.equals("")) {
                        tvState.setHint("请输入进度(%)");
                    } else {
                        tvState.setHint("");
                    }
                    break;
            }
        }
    }


    /**
     * The arguments are the stage id, name and percentage, in that order, sent with userId.
     */
    public class UpdateChanceStateTask extends AsyncTask<String, Object, String> {
        private LoadingDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            return requestUpdate(params);
        }

        @Override
        protected void onPostExecute(String response) {
            handleUpdateResult(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogManager.getInstance().showTipDialog(context, "正在提交请稍后...");
        }

        protected String requestUpdate(String... params) {
            return ApiRequests.updateChanceStageItem(userId, params[0], params[1], params[2]);
        }

        /**
         * Success is read from "result", and the "data" field is parsed into a ChanceStateBean and
         * posted. The screen finishes only on success, so the user can retry after a failure; a
         * malformed response is caught and only printed.
         */
        protected void handleUpdateResult(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                if (SessionManager.getInstance().handleResponseCode(context, result)) {
                    JSONObject jsonObj = new JSONObject(result);
                    boolean flag = jsonObj.getBoolean("result");
                    showToast(jsonObj.getString("msg"));
                    if (flag) {
                        ChanceStateBean bean = new Gson().fromJson(jsonObj.getString("data"), ChanceStateBean.class);
                        EventBus.getDefault().post(bean);
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }


    }

    /**
     * The arguments are the name and then the percentage, sent with userId to create a new stage.
     */
    public class AddChanceStateTask extends AsyncTask<String, Object, String> {
        private LoadingDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            return requestAdd(params);
        }

        @Override
        protected void onPostExecute(String response) {
            handleAddResult(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogManager.getInstance().showTipDialog(context, "正在提交请稍后...");
        }

        protected String requestAdd(String... params) {
            return ApiRequests.createChanceStage(userId, params[0], params[1]);
        }

        /**
         * Follows the same response handling as the update task. The created stage from "data" is
         * posted so the list reloads, and the screen closes only when "result" is true.
         */
        protected void handleAddResult(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                if (SessionManager.getInstance().handleResponseCode(context, result)) {
                    JSONObject jsonObj = new JSONObject(result);
                    boolean flag = jsonObj.getBoolean("result");
                    showToast(jsonObj.getString("msg"));
                    if (flag) {
                        ChanceStateBean bean = new Gson().fromJson(jsonObj.getString("data"), ChanceStateBean.class);
                        EventBus.getDefault().post(bean);
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }


    }
}
