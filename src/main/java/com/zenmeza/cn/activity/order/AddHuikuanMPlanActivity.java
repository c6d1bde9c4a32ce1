/*
 * Lets the user fill in and submit a new payment-collection plan: customer, contract/order,
 * planned date, amount, batch, person responsible and remark. Choices are made in child activities
 * started for results under request codes 0–4, and onActivityResult copies each result into both a
 * field and its TextView. Three AsyncTasks talk to ApiRequests: one preloads a default batch on
 * creation, one loads the batch list for a picker dialog, and one posts the JSON from
 * buildPlanJson and closes the screen when the server reports success. Each task checks the
 * response with SessionManager before parsing it.
 */
package com.zenmeza.cn.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.ClientUserSelectActivity;
import com.zenmeza.cn.activity.common.EditInputActivity;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.config.BillKeys;
import com.zenmeza.cn.dialog.OrderIssueDialog;
import com.zenmeza.cn.entity.OrderIssue;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.ResourceUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 新增回款计划
 */
public class AddHuikuanMPlanActivity extends BaseActivity {
    /**
     * Explicit Context reference for the anonymous listeners and inner AsyncTasks, where a bare
     * this would mean the inner object.
     */
    AddHuikuanMPlanActivity activity = this;

    String proceedsDate;    //回款日期
    String money;           //回款金额
    String memo;            //回款备注
    /**
     * Holds the key of the chosen batch, not its display text; the display text lives only in
     * issueText.
     */
    String batchNo;         //回款期次
    String dutyUserId;      //跟进人id，负责人
    String dutyUserName;    //负责人名字
    String custName, custId;   //客户名字id
    /**
     * Cleared to "" when a different customer is picked, so an order from the previous customer is
     * not submitted.
     */
    private String orderId = null;
    private String orderTitle = null;

    String defaultOrderTitle;

    LinearLayout remarkLayout, clientLayout, dateLayout, issueLayout, leadingLayout, moneyLayout;
    TextView remarkText, clientNameText, dateText, issueText, leadingText, moneyText, orderTitleText;      //备注内容，客户名，合同名，回款日期，回款期次，负责人，回款金额,内容

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_huikuan_m_plan);
        initBackButton();

        // The starting person responsible comes from the launching Intent; choosing an order later
        // (request code 4) can replace it.
        Intent intent = getIntent();
        dutyUserId = intent.getStringExtra("userId");
        dutyUserName = intent.getStringExtra("userName");

        bindViews();
        setClickListeners();
        fillViews();

        // The default batch request runs on every creation, keyed by the cached login user's id,
        // and shows no loading dialog.
        new FetchBatchNoTask().execute(UserCache.getUser(this).getUserId());
    }

    private void bindViews() {
        remarkLayout = (LinearLayout) findViewById(R.id.add_plan_remark_layout);
        clientLayout = (LinearLayout) findViewById(R.id.add_plan_client_layout);
        dateLayout = (LinearLayout) findViewById(R.id.add_plan_date_layout);
        issueLayout = (LinearLayout) findViewById(R.id.add_plan_issue_layout);
        leadingLayout = (LinearLayout) findViewById(R.id.add_plan_leading_layout);
        moneyLayout = (LinearLayout) findViewById(R.id.add_plan_monery_layout);
        // This second assignment replaces the first, so clientLayout ends up as the order row, and
        // setClickListeners registers that row.
        clientLayout = (LinearLayout) findViewById(R.id.add_plan_order_layout);

        remarkText = (TextView) findViewById(R.id.add_plan_remark_tv);
        clientNameText = (TextView) findViewById(R.id.order_client_name_tv);
        dateText = (TextView) findViewById(R.id.add_plan_date_tv);
        issueText = (TextView) findViewById(R.id.add_plan_issue_tv);
        leadingText = (TextView) findViewById(R.id.add_plan_leading_tv);
        moneyText = (TextView) findViewById(R.id.add_plan_monery_tv);
        orderTitleText = (TextView) findViewById(R.id.order_client_title_tv);

        // The save button uses the same onClick dispatch as the rows, switching on the view id.
        findViewById(R.id.order_huikuan_save_btn).setOnClickListener(this);

    }

    /**
     * Runs before any result has arrived, so custName is still null at this point and only the
     * name from the Intent usually shows.
     */
    private void fillViews() {
        clientNameText.setText(custName);
        orderTitleText.setText(defaultOrderTitle);
        leadingText.setText(dutyUserName);
    }


    private void setClickListeners() {
        remarkLayout.setOnClickListener(this);
        clientLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        issueLayout.setOnClickListener(this);
        leadingLayout.setOnClickListener(this);
        moneyLayout.setOnClickListener(this);

        clientNameText.setOnClickListener(this);
        orderTitleText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.order_huikuan_save_btn: {
                try {
                    String postData = buildPlanJson();
                    // buildPlanJson returns null after showing a toast when a check fails, so an
                    // empty result means nothing is sent.
                    if (!TextUtils.isEmpty(postData)) {          // 数据合法
                        new SaveProceedsTask().execute(userId, postData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.order_receipt_cliantname_layout: {//选择客户
                Intent intent = new Intent(activity, ClientUserSelectActivity.class);
                intent.putExtra("back", "新增回款计划");
                startActivityForResult(intent, 3);
                break;
            }
            case R.id.order_client_name_tv: {//选择客户
                Intent intent = new Intent(activity, ClientUserSelectActivity.class);
                intent.putExtra("back", "新增回款计划");
                startActivityForResult(intent, 3);
                break;
            }
            case R.id.order_receipt_clianttitle_layout: {//选择合同
                // Order choices are filtered by customer, so a customer id must exist first; both
                // the order row and its text view apply this check.
                if (custId != null && !"".equals(custId)) {
                    Intent intent = new Intent(activity, MyOrderChooseActivity.class);
                    intent.putExtra("custId", custId);
                    startActivityForResult(intent, 4);
                } else {
                    ToastUtil.showLongToast(activity, "请先选择客户后再执行些操作");
                }
                break;
            }
            case R.id.order_client_title_tv: {//选择合同
                if (custId != null && !"".equals(custId)) {
                    Intent intent = new Intent(activity, MyOrderChooseActivity.class);
                    intent.putExtra("custId", custId);
                    startActivityForResult(intent, 4);
                } else {
                    ToastUtil.showLongToast(activity, "请先选择客户后再执行些操作");
                }
                break;
            }
            case R.id.add_plan_date_layout:
                DateTimePickerPopup.create(context)
                        .withDate(proceedsDate, "yyyy-MM-dd")
                        .open("yyyy-MM-dd",
                                new DateTimePickerPopup.DateTimeListener() {
                                    @Override
                                    public void onDateTimeSelected(String year, String month, String date, String label) {
                                        Date d = new Date();
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        String nowTime = sdf.format(d);
                                        // The picked date is compared with today, both as
                                        // yyyy-MM-dd strings; only a result of 0 or 1 is accepted,
                                        // and any other value leaves proceedsDate unchanged and
                                        // shows the toast.
                                        int n = DateUtils.compareDates(date, nowTime);
                                        if (n == 1 || n == 0)
                                        {
                                            dateText.setHint("");
                                            dateText.setText(date);
                                            proceedsDate = date;
                                        }
                                        else
                                        {
                                            ToastUtil.showToast(activity, "您选择时间小于当前时间");
                                        }
                                    }
                                });
                break;
            case R.id.add_plan_issue_layout: {//回款期次
                // The batch list is fetched again on each tap, so the dialog always reflects the
                // server's current codes.
                new LoadIssuesTask().execute(BillKeys.PROCEEDS_BATCH_KEY);
                break;
            }
            case R.id.add_plan_monery_layout:
                // The request code 0 given here is what routes the edited value back into money in
                // onActivityResult; the "12" limit and the nullable flag are passed straight to
                // EditInputActivity.
                openEditInput("金额", "12", R.id.add_plan_monery_tv, 0, 1);
                break;
            case R.id.add_plan_leading_layout: {
                Intent intent = new Intent(activity, OrderChooseUserActivity.class);
                intent.putExtra("titelName", "选择负责人");
                startActivityForResult(intent, 2);
                break;
            }
            case R.id.add_plan_remark_layout:
                // Request code 1 routes the result into memo, with a limit of "200".
                openEditInput("备注", "200", R.id.add_plan_remark_tv, 1, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled children change nothing, so every earlier choice is kept.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode){
            // EditInputActivity returns its text under the same "flag" extra that openEditInput
            // used to send in the current value.
            case 0:
                money = data.getStringExtra("flag");
                moneyText.setHint("");
                moneyText.setText(money);
                break;
            case 1:
                memo = data.getStringExtra("flag");
                remarkText.setHint("");
                remarkText.setText(memo);
                break;
            case 2:
                dutyUserId = data.getStringExtra("userId");
                dutyUserName = data.getStringExtra("userName");
                if (StringUtil.isNotEmpty(dutyUserName)) {
                    leadingText.setHint("");
                    leadingText.setText(dutyUserName);
                } else {
                    leadingText.setHint("必填项");
                }
                break;
            case 3:
                String custIdtemp = data.getStringExtra("custId");
                // An empty customer id returns early, before custName is read, so the previous
                // customer stays fully in place.
                if (StringUtil.isEmpty(custIdtemp)) {
                    return;
                } else {
                    // Only a different customer clears the order; picking the same customer again
                    // keeps orderId and the order title.
                    if (!custIdtemp.equals(custId)) {
                        orderId = "";
                        orderTitle = "";
                        orderTitleText.setText("");
                    }
                    custId = custIdtemp;
                }
                custName = data.getStringExtra("custName");
                clientNameText.setText(custName);
                clientNameText.setHint("");
                break;
            case 4:
                orderId = data.getStringExtra("orderId");
                dutyUserId = data.getStringExtra("userId");
                orderId = data.getStringExtra("orderId");
                dutyUserName = data.getStringExtra("userName");
                // The chosen order also supplies its person responsible. If either the id or the
                // name is empty, the label is cleared, and buildPlanJson will then reject the form
                // until a person is picked through request code 2.
                if (StringUtil.isNotEmpty(dutyUserId) && StringUtil.isNotEmpty(dutyUserName)) {
                    leadingText.setHint("");
                    leadingText.setText(dutyUserName);
                } else {
                    leadingText.setText("");
                    leadingText.setHint("必填项");
                }
                orderTitle = data.getStringExtra("orderTitle");
                orderTitleText.setText(orderTitle);
                break;
        }
    }

    private void showIssueDialog(List<OrderIssue> issues) {
        final OrderIssueDialog dialog = new OrderIssueDialog(activity, R.style.popup_dialog_style);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        window.setWindowManager(m, null, null);
        dialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        // The dialog is shown before its title and items are set, and those setters are only
        // called after show().
        dialog.show();

        dialog.setTitleText("请选择回款期数");
        dialog.setIssues(issues);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the item from the list's adapter, so the position maps to the list passed
                // to setIssues.
                OrderIssue current = (OrderIssue) ((ListView) adapterView).getItemAtPosition(i);
                batchNo = current.getKey();
                issueText.setHint("");
                issueText.setText(current.getText());
                dialog.dismiss();
            }
        });
    }

    /**
     * 将界面内容封装为json，用于上传
     *
     * @return json数据串，如果为null，说明客户端验证失败，数据不会提交到服务器
     * @throws JSONException
     */
    private String buildPlanJson() throws JSONException {
        // The checks run in a fixed order, and only the first failure shows its toast. Customer,
        // order and person responsible are checked through their TextView text, while the date,
        // amount and batch are checked through their fields.
        String res = null;
        //客户验证
        if (TextUtils.isEmpty(clientNameText.getText().toString())) {
            ToastUtil.showShortToastNoGravity(activity, "请选择客户");
            return res;
        }
        //合同验证
        if (TextUtils.isEmpty(orderTitleText.getText().toString())) {
            ToastUtil.showShortToastNoGravity(activity, "请选择合同/订单");
            return res;
        }
        //日期验证
        if (TextUtils.isEmpty(proceedsDate)) {
            ToastUtil.showShortToastNoGravity(activity, "请选择计划日期");
            return res;
        }
        //回款金额验证
        if (TextUtils.isEmpty(money)) {
            ToastUtil.showShortToastNoGravity(activity, "请输入金额");
            return res;
        }
        //回款期次
        if (TextUtils.isEmpty(batchNo)) {
            ToastUtil.showShortToastNoGravity(activity, "请选择回款期次");
            return res;
        }
        //负责人验证
        if (TextUtils.isEmpty(leadingText.getText().toString())) {
            ToastUtil.showShortToastNoGravity(activity, "请选择负责人");
            return res;
        }

        final JSONObject object = new JSONObject();
        // Android's JSONObject.put with a null value removes the key, so a memo that was never
        // entered is simply left out of the payload.
        object.put("dutyUser", dutyUserId);
        object.put("proceedsDate", proceedsDate);
        object.put("batchNo", batchNo);
        object.put("orderId", orderId);
        object.put("memo", memo);
        object.put("money", money);
        return object.toString();
    }

    /**
     * The flag argument is used as the request code, and it decides which case in onActivityResult
     * receives the edited text.
     */
    private void openEditInput(String title, String limit, int valueRef, int flag, int canBeNull) {
        Intent intent = new Intent(activity, EditInputActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("limit", limit);
        intent.putExtra("canBeNull", canBeNull);
        // The current label text is sent as the starting value, so the editor opens with what the
        // user entered earlier.
        String value = ResourceUtils.getInstance().getTextViewText(activity, valueRef);
        intent.putExtra("flag", value);
        startActivityForResult(intent, flag);
    }

    /*
     * 网络操作
     */

    /**
     * 获取回款期次
     */
    private class LoadIssuesTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            return requestIssues(params);
        }

        @Override
        protected void onPostExecute(String response) {
            handleIssues(response);
        }

        /**
         * 向服务器请求回款期次列表
         */
        protected String requestIssues(String... params) {
            // params[0] is the code-item key, which here is always BillKeys.PROCEEDS_BATCH_KEY.
            return ApiRequests.queryCodeItem(userId, params[0]);
        }

        protected void handleIssues(String response) {
            try {
                // handleResponseCode decides whether the body is usable; when it returns false, no
                // parsing is done and no dialog appears.
                boolean handlingResult = SessionManager.getInstance().handleResponseCode(activity, response);
                if (handlingResult) {
                    Gson gson = new Gson();
                    // The whole response body is read as a JSON array of OrderIssue; any parse
                    // failure is caught below, and no dialog appears in that case.
                    List<OrderIssue> issues = gson.fromJson(response, new TypeToken<List<OrderIssue>>() {
                    }.getType());
                    showIssueDialog(issues);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after both success and failure, so the loading dialog from onPreExecute is
                // always dismissed.
                dismissProgressDialog();
            }
        }
    }


    /**
     * 保存回款计划
     */
    private class SaveProceedsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            return requestSave(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleSaveResult(s);
        }

        protected String requestSave(String... params) {
            // params[0] is the user id and params[1] is the JSON string, matching the order used
            // in the save-button execute call.
            return ApiRequests.saveProceedsPlan(params[0], params[1]);
        }

        protected void handleSaveResult(String response) {
            try {
                boolean handlingResult = SessionManager.getInstance().handleResponseCode(activity, response);
                if (handlingResult) {
                    final JSONObject json = new JSONObject(response);
                    // getString and getBoolean throw if "msg" or "result" is missing; the catch
                    // below then skips the toast and the finish, and the finally block still
                    // dismisses the dialog.
                    String msg = json.getString("msg");
                    System.out.println(msg + "----------------");
                    boolean result = json.getBoolean("result");
                    ToastUtil.showShortToastNoGravity(activity, msg);
                    // This preference is reset to 0 whenever the response passes
                    // handleResponseCode, whether or not "result" is true.
                    AppPrefs.saveLongValue(activity, AppConstants.SALES_NOT_CHECK_KEY, 0);
                    // Only a true result closes the screen with RESULT_OK, so the caller can tell
                    // a saved plan from a back press.
                    if (result) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dismissProgressDialog();
            }
        }
    }

    /**
     * Preloads the batch for this user. Whenever it completes, it overwrites batchNo, including a
     * value already chosen from the dialog.
     */
    private class FetchBatchNoTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return requestBatchNo(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleBatchNo(s);
        }


        protected String requestBatchNo(String... params) {
            return ApiRequests.queryUserInfoG(params[0]);
        }

        protected void handleBatchNo(String result) {
            try {
                // Only JSONException is caught here, unlike the other two tasks, which catch every
                // Exception.
                boolean handlingResult = SessionManager.getInstance().handleResponseCode(AddHuikuanMPlanActivity.this, result);
                if (handlingResult) {
                    final JSONObject obj = new JSONObject(result);
                    String batchNo = obj.getString("batchNo");
                    String batchNoDisplay = obj.getString("batchNoDisplay");
                    // The local batchNo shadows the field, so the outer-class qualifier is needed
                    // to assign the field.
                    AddHuikuanMPlanActivity.this.batchNo = batchNo;
                    // An empty key leaves issueText showing the required hint, and buildPlanJson
                    // will then block saving until a batch is picked.
                    if (!"".equals(AddHuikuanMPlanActivity.this.batchNo) &&
                            AddHuikuanMPlanActivity.this.batchNo != null) {
                        issueText.setHint("");
                        issueText.setText(batchNoDisplay);
                    } else {
                        issueText.setHint("必填项");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
