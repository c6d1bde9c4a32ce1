/*
 * Loads one collection plan by its id and shows it, and lets the user edit or delete it. initViews
 * reads planId and into_flag from the intent, hides the edit and delete icons when into_flag is
 * "1", and starts FetchDetailTask. FetchDetailTask parses the server reply into the shared plan
 * field and renders it with showPlan. Edit sends plan to EditHuikuanPlanActivity and takes the
 * returned copy in onActivityResult; delete sends plan's id to DeletePlanTask, which finishes the
 * screen on success. Both tasks show a loading dialog before the request and close it on the UI
 * thread afterward.
 */
package com.zenmeza.cn.activity.order;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.ProceedsPlan;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DeleteDialogUtils;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import org.json.JSONObject;

/**
 * 回款计划管理---查看计划详情
 *
 */

public class HuikuanPlanDetailActivity extends BaseBindActivity {

    /**
     * These fields are filled by the generated ViewBinder, not assigned in this class.
     */
    @Bind(R.id.title_edit)
    ImageView titleEdit;
    @Bind(R.id.title_del)
    ImageView titleDel;
    @Bind(R.id.huikan_detail_plan_hintmsg)
    TextView huikan_detail_plan_hintmsg;//暂无相关回款计划

    @Bind(R.id.huikuan_plan_kehu)
    TextView huikuanPlanKehu;//回款计划客户名称
    @Bind(R.id.huikuan_plan_order)
    TextView huikuanPlanOrder;//回款计划订单标题
    @Bind(R.id.huikuan_plan_date)
    TextView huikuanPlanDate;//回款计划日期
    @Bind(R.id.huikuan_plan_batchNo)
    TextView huikuanPlanBatchNo;//回款计划分批编号
    @Bind(R.id.huikuan_plan_money)
    TextView huikuanPlanMoney;//回款计划金额
    @Bind(R.id.huikuan_plan_real_income)
    TextView huikuanPlanRealIncome;//回款计划实际到账金额
    @Bind(R.id.huikuan_plan_statue)
    TextView huikuanPlanStatue;//回款计划状态
    @Bind(R.id.huikuan_plan_creat_user)
    TextView huikuanPlanCreatUser;//回款计划创建人
    @Bind(R.id.huikuan_plan_creat_time)
    TextView huikuanPlanCreatTime;//回款计划创建时间
    @Bind(R.id.huikuan_plan_dutyUser)
    TextView huikuanPlanDutyUser;//回款计划负责人
    @Bind(R.id.huikuan_plan_memo)
    TextView huikuanPlanMemo;//回款计划备注
    @Bind(R.id.huikuan_detail_plan_content)
    ScrollView huikuanDetailPlanContent;//详情界面

    @Override
    public int getLayoutId() {
        return R.layout.activity_huikan_plan_detail;
    }

    @Override
    public void initViews() {
        // If the extra is absent, planId is null and is passed to the request unchanged.
        String planId = getIntent().getStringExtra("planId");//传递过来的planId
        // Comparing against the literal is null-safe: a missing extra or any value other than "1"
        // leaves both icons visible.
        if("1".equals(getIntent().getStringExtra("into_flag"))){
            titleEdit.setVisibility(View.GONE);
            titleDel.setVisibility(View.GONE);
        }else{
            titleEdit.setVisibility(View.VISIBLE);
            titleDel.setVisibility(View.VISIBLE);
        }
        // Without a network no request is made, so plan stays null and the edit and delete actions
        // do nothing.
        if (isNetworkAvailable()) {
            new FetchDetailTask().execute(new String[]{userId, planId});
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The event is posted after super.onBackPressed has started finishing the activity;
        // listeners still receive it.
        EventBus.getDefault().post(new StageStatistic(39));
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0, which the edit click uses, is handled here. Cancelling the editor
        // or returning no bean keeps the plan already on screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                ProceedsPlan bean = (ProceedsPlan) data.getSerializableExtra("bean");//编辑页面返回的计划
                if(bean != null){
                    plan = bean;
                    showPlan(plan);
                }
            }
        }
    }

    /**
     * Holds null until the fetch succeeds or the editor returns a bean; the edit and delete paths
     * check for null before using it.
     */
    ProceedsPlan plan;

    //展示plan内容
    private void showPlan(ProceedsPlan plan) {
        setTextOrHide(huikuanPlanKehu,plan.getCustName());//客户名称
        setTextOrHide(huikuanPlanDate, DateUtils.reformatDate(plan.getProceedsDate()));//回款计划日期
        setTextOrHide(huikuanPlanDutyUser, plan.getDutyUserName());//负责人
        setTextOrHide(huikuanPlanBatchNo, plan.getBatchNoDisplay());//回款计划分批编号
        setTextOrHide(huikuanPlanOrder, plan.getOrderTitle());//回款计划订单标题
        // Amounts arrive as strings, so they are parsed to double before currency formatting.
        setTextOrHide(huikuanPlanMoney,NumberFormatUtils.formatCurrency(StringUtil.parseDoubleSafe(plan.getMoney())));//回款计划金额
        setTextOrHide(huikuanPlanRealIncome,NumberFormatUtils.formatCurrency(StringUtil.parseDoubleSafe(plan.getRecordMoney())));//实际到账金额
        setTextOrHide(huikuanPlanCreatUser,plan.getCreatorName());//创建人
        setTextOrHide(huikuanPlanCreatTime,plan.getCreateTime());//创建时间
        setTextOrHide(huikuanPlanMemo, plan.getMemo());//备注

        // Only payFlag "1" gets the paid text and green badge; any other value, including null,
        // shows the unpaid text with the orange badge.
        if ("1".equals(plan.getPayFlag())) {//已付清
            huikuanPlanStatue.setText("已付清");
            huikuanPlanStatue.setBackgroundResource(R.drawable.icon_sale_state_green);
        }else{//未付清
            huikuanPlanStatue.setText("未付清");
            huikuanPlanStatue.setBackgroundResource(R.drawable.icon_sale_state_orange);
        }
        huikuanPlanStatue.setText("1".equals(plan.getPayFlag())?"已付清":"未付清");//是否付清


    }

    //内容设置，为空时隐藏
    private void setTextOrHide(TextView tv,String text){
        // The parent row is hidden, not just the text, so the label next to it goes too; each
        // TextView passed in must sit directly inside a LinearLayout or the cast throws. The
        // visible branch brings back rows hidden by an earlier call, for example after the editor
        // fills in a memo that was empty.
        if(StringUtil.isEmpty((Object) text)){
            ((LinearLayout)tv.getParent()).setVisibility(View.GONE);
        }else{
            ((LinearLayout)tv.getParent()).setVisibility(View.VISIBLE);
            tv.setText(text);
        }
    }

    @OnClick({R.id.title_edit, R.id.title_del})
    @Override
    public void onClick(View v) {
        // The edit and delete icons reach this handler through the binder's listeners.
        switch (v.getId()) {
            case R.id.title_edit://编辑
                if (plan != null) {
                    Intent intent = new Intent(activity, EditHuikuanPlanActivity.class);
                    intent.putExtra("bean", plan);
                    // Request code 0 matches the check in onActivityResult.
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.title_del://删除
                // The delete request is only sent after the user confirms; plan is checked at that
                // moment.
                DeleteDialogUtils.showDeleteConfirmDialog(HuikuanPlanDetailActivity.this, new DeleteDialogUtils.DeleteConfirmListener() {
                    @Override
                    public void onClick() {
                        if (plan != null) {
                            new DeletePlanTask().execute(new String[]{plan.getPlanId()});
                        }
                    }
                });
                break;
        }
    }

    /**
     * The inner tasks use this outer instance as their Context. Field initializers run at
     * construction, so it is set before any task runs.
     */
    HuikuanPlanDetailActivity activity = this;

    /**
     * Raw AsyncTask: params is the String[] {userId, planId}. doInBackground runs requestDetail
     * off the UI thread, and onPostExecute hands the reply to handleDetailResult on the UI thread.
     */
    private class FetchDetailTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because execute was given a String[], which becomes the varargs
            // array.
            return requestDetail((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleDetailResult((String) result);
        }

        protected String requestDetail(String... params) {
            String userId = params[0];
            String planId = params[1];
            return ApiRequests.queryPlanDetail(userId, planId);//查看回款计划详情
        }

        protected void handleDetailResult(String result) {
            // The dialog is dismissed before parsing so it closes even if parsing throws.
            dismissProgressDialog();
            try {
                // When the response code check fails, neither the hint nor the content visibility
                // changes.
                if (SessionManager.getInstance().handleResponseCode(activity, result)) {
                    // Gson returns null for a null or empty reply, so an empty body ends in the
                    // hint being shown and the content hidden.
                    plan = new Gson().fromJson(result, ProceedsPlan.class);
                    if(plan == null){//没有相关回款计划
                        huikan_detail_plan_hintmsg.setVisibility(View.VISIBLE);
                        huikuanDetailPlanContent.setVisibility(View.GONE);
                    }else {
                        huikan_detail_plan_hintmsg.setVisibility(View.GONE);
                        huikuanDetailPlanContent.setVisibility(View.VISIBLE);
                        showPlan(plan);
                    }
                }
            } catch (Exception e) {
                // Malformed JSON lands here; the exception is only printed and the screen stays as
                // it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * Same task pattern as the fetch, with a single parameter, the plan id.
     */
    private class DeletePlanTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestDelete((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleDeleteResult((String) result);
        }

        protected String requestDelete(String... params) {
            String planId = params[0];
            return ApiRequests.queryPlan(planId);//根据planId删除回款计划
        }

        protected void handleDeleteResult(String result) {
            dismissProgressDialog();
            try {
                if (SessionManager.getInstance().handleResponseCode(activity, result)) {
                    // The reply must contain a boolean "result" and a string "msg". If either is
                    // missing, a JSONException skips to the catch, so no toast is shown and the
                    // screen stays open.
                    JSONObject jsonObject = new JSONObject(result);
                    boolean isSuccess = jsonObject.getBoolean("result");
                    String msg = jsonObject.getString("msg");
                    ToastUtil.showShortToastNoGravity(activity, msg);
                    // This stored value is reset to 0 after any parsed reply, whether or not the
                    // deletion succeeded.
                    AppPrefs.saveLongValue(activity, AppConstants.HUIKUAN_CHECK_KEY, 0);
                    if (isSuccess) {
                        // Only on success is the event posted, RESULT_OK set for the caller and
                        // the screen closed; on failure the user stays here with the message
                        // shown.
                        EventBus.getDefault().post(new StageStatistic(11,"删除回款计划"));//删除成功
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
