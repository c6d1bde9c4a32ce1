/*
 * Screen for entering a payment-receipt record (回款) for a customer and one of that customer's
 * orders, then posting it to the server as JSON. onCreate binds views and listeners and starts
 * LoadDefaultsTask, which pre-fills the batch, invoice-state, pay-method and category codes from
 * the server. Each row click does one of three things: it opens a child activity whose result
 * returns through onActivityResult keyed by a request code, it opens a date picker, or it runs
 * LoadIssuesTask to fetch a code list and show it in a bottom OrderIssueDialog. Chosen codes live
 * in the String fields and their display text lives in the matching TextViews. The save button
 * runs buildRecordJson to validate them and, when it returns a string, SaveRecordTask to submit
 * it. The customer must be chosen before the order, and changing the customer clears the order.
 */
package com.zenmeza.cn.activity.order;

import android.app.Dialog;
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
import com.zenmeza.cn.activity.common.CaiwuCustListActivity;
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
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.ResourceUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增回款
 * 
 * @ClassName: AddHuikuanMRecordActivity
 * 
 */
public class AddHuikuanMRecordActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult. onActivityResult switches on them to know
     * which field the returned Intent fills, because money and remark both come back in the same
     * "flag" extra and only the code tells them apart.
     */
    private static final int RETURN_MONERY_REQ_CODE = 0;
    private static final int RETURN_REMARK_REQ_CODE = 1;
    private static final int RETURN_LEADING_REQ_CODE = 2;
    private static final int RETURN_CLIENT_REQ_CODE = 3;
    private static final int RETURN_ORDER_REQ_CODE = 4;

    LinearLayout remarkLayout, orderLayout, dateLayout, issueLayout, leadingLayout,
            moneyLayout, classifyLayout, payLayout, receiptLayout;
    TextView remarkText, clientNameText, dateText, issueText, leadingText, moneyText,
            orderTitleText, classifyText, saveButton, payText, receiptText;
    /**
     * Codes and ids sent on save sit beside free-text values such as memo and recordMoney, while
     * entryFlag only steers navigation. For client, order and leader, buildRecordJson checks the
     * TextView text rather than these id fields.
     */
    String entryFlag, batchNo, orderId, dutyId, custId, custName, dutyName, defaultOrderTitle,
            orderTitle, recordMoney, memo, billState, payMethod, recordType;

    /**
     * Progress dialog shared by LoadIssuesTask and SaveRecordTask. Each onPreExecute stores the
     * dialog it opens here, and each task's finally block dismisses whatever this field holds at
     * that moment.
     */
    Dialog saveDialog;

    /**
     * Outer-instance reference that listeners and inner tasks use as their Context.
     */
    AddHuikuanMRecordActivity activity = this;

    /**
     * Starts as an empty string, so the date check in buildRecordJson fails until a date is
     * picked, and the picker always receives a non-null starting value.
     */
    String recordDate = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_huikuan_m_record);

        initBackButton();

        Intent intent = getIntent();
        // The value "1" switches customer selection to CaiwuCustListActivity and is also forwarded
        // to MyOrderChooseActivity; any other value, including null, uses
        // ClientUserSelectActivity.
        this.entryFlag = intent.getStringExtra("flag");// 判断是我的订单进入 还是财务进入

        bindViews();

        bindClickListeners();

        // Runs before any child result or server reply arrives, so it shows only what custName,
        // defaultOrderTitle and dutyName hold at this point in onCreate.
        fillDefaultViews();

        // Fetches default codes for the cached user. This task opens no progress dialog, so the
        // form stays usable while it runs.
        new LoadDefaultsTask().execute(UserCache.getUser(AddHuikuanMRecordActivity.this)
                .getUserId());
    }

    /**
     * 查找各成员变量
     * 
     */
    private void bindViews() {
        saveButton = (TextView) findViewById(R.id.add_huikuan_record_save_btn);
        remarkLayout = (LinearLayout) findViewById(R.id.add_record_remark_layout);
        orderLayout = (LinearLayout) findViewById(R.id.add_record_client_layout);
        dateLayout = (LinearLayout) findViewById(R.id.add_record_date_layout);
        issueLayout = (LinearLayout) findViewById(R.id.add_record_issue_layout);
        leadingLayout = (LinearLayout) findViewById(R.id.add_record_leading_layout);
        moneyLayout = (LinearLayout) findViewById(R.id.add_record_monery_layout);
        orderLayout = (LinearLayout) findViewById(R.id.add_record_order_layout);
        classifyLayout = (LinearLayout) findViewById(R.id.add_record_classify_layout);
        receiptLayout = (LinearLayout) findViewById(R.id.add_record_receipt_layout);
        payLayout = (LinearLayout) findViewById(R.id.add_record_pay_layout);

        remarkText = (TextView) findViewById(R.id.add_record_remark_tv);
        clientNameText = (TextView) findViewById(R.id.order_client_name_tv);
        dateText = (TextView) findViewById(R.id.add_record_date_tv);
        issueText = (TextView) findViewById(R.id.add_record_issue_tv);
        leadingText = (TextView) findViewById(R.id.add_record_leading_tv);
        moneyText = (TextView) findViewById(R.id.add_record_monery_tv);
        orderTitleText = (TextView) findViewById(R.id.order_client_title_tv);
        classifyText = (TextView) findViewById(R.id.add_record_classify_tv);
        receiptText = (TextView) findViewById(R.id.add_record_receipt_tv);
        payText = (TextView) findViewById(R.id.add_record_pay_tv);

    }

    /**
     * Copies the customer name, default order title and leader name into their TextViews;
     * onActivityResult later overwrites these when the user picks new values.
     */
    private void fillDefaultViews() {
        clientNameText.setText(this.custName);
        orderTitleText.setText(this.defaultOrderTitle);
        leadingText.setText(this.dutyName);
    }

    /**
     * 注册点击监听事件
     * 
     */
    private void bindClickListeners() {
        saveButton.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        issueLayout.setOnClickListener(this);
        leadingLayout.setOnClickListener(this);
        moneyLayout.setOnClickListener(this);
        classifyLayout.setOnClickListener(this);
        receiptLayout.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        clientNameText.setOnClickListener(this);
        orderTitleText.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Hands the click to the base class before this screen's own handling.
        super.onClick(v);
        Intent intent = null;
        switch (v.getId()) {

            // Opens the text editor with "200" as its limit and the current remark text, so
            // editing continues from what is already shown; the result returns under
            // RETURN_REMARK_REQ_CODE.
            case R.id.add_record_remark_layout:// 备注
                openEditInput("备注", "200", R.id.add_record_remark_tv,
                        RETURN_REMARK_REQ_CODE, 0);
                break;
            case R.id.order_client_name_tv:// 关联客户
            
                // Both pickers report back with RETURN_CLIENT_REQ_CODE and the extras "custId" and
                // "custName"; only the non-"1" branch passes the "back" label.
                if("1".equals(entryFlag)){
                    intent = new Intent(this.activity,CaiwuCustListActivity.class);
                    startActivityForResult(intent, RETURN_CLIENT_REQ_CODE);
                    
                }else{
                    intent = new Intent(this.activity,
                            ClientUserSelectActivity.class);
                    intent.putExtra("back", "新增回款记录");
                    this.startActivityForResult(intent,
                            RETURN_CLIENT_REQ_CODE);
                }
                break;
                
            // Money uses the same editor with limit "12" and canBeNull 1, while the remark passes
            // 0; the value comes back in the "flag" extra.
            case R.id.add_record_monery_layout:// 金额
                openEditInput("金额", "12", R.id.add_record_monery_tv,
                        RETURN_MONERY_REQ_CODE, 1);

                break;
            case R.id.add_record_leading_layout:// 负责人
                // The chosen person returns as "userId" and "userName" under
                // RETURN_LEADING_REQ_CODE.
                intent = new Intent(this.activity,
                        OrderChooseUserActivity.class);
                intent.putExtra("titelName", "选择负责人");
                this.startActivityForResult(intent,
                        RETURN_LEADING_REQ_CODE);
                break;
            case R.id.add_record_date_layout:// 回款时间
                // The picker opens on the previously chosen recordDate, and both input and output
                // use the yyyy-MM-dd pattern.
                DateTimePickerPopup.create(this.context)
                        .withDate(recordDate, "yyyy-MM-dd").open("yyyy-MM-dd",
                                new DateTimePickerPopup.DateTimeListener() {
                                    @Override
                                    public void onDateTimeSelected(String year,
                                            String month, String selectedDate,
                                            String dateTime) {
                                        Date date = new Date();
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        String time = sdf.format(date);
                                        // Today's date is formatted with the same pattern so
                                        // DateUtils.compareDates compares like strings. A result
                                        // of 1 or 0 stores the date and clears the hint; any other
                                        // result keeps the previous recordDate and shows a toast.
                                        int result = DateUtils.compareDates(selectedDate, sdf.format(date));
                                        if (result == 1 || result ==0) {
                                            dateText.setHint("");
                                            dateText.setText(selectedDate);
                                            recordDate = selectedDate;
                                        } else {
                                            ToastUtil.showToast(AddHuikuanMRecordActivity.this.activity,
                                                    "您选择时间小于当前时间");
                                        }
                                    }
                                });

                break;
            case R.id.add_record_classify_layout:// 回款分类
                // The key passed here becomes the task's issueType, which showIssueDialog uses to
                // choose the title and the field the picked code goes into.
                new LoadIssuesTask().execute(BillKeys.PROCEEDS_RECORD_TYPE_KEY);
                break;
            case R.id.order_client_title_tv:// 合同标题
                // An order can only be chosen after a customer, because MyOrderChooseActivity is
                // given custId together with entryFlag.
                if (custId == null || "".equals(custId)) {
                    ToastUtil.showLongToast(this.activity, "请先选择客户后再执行些操作");
                } else {
                    Intent goToMyOrder = new Intent(this.activity,
                            MyOrderChooseActivity.class);
                    goToMyOrder.putExtra("custId", custId);
                    goToMyOrder.putExtra("flag", entryFlag);
                    this.startActivityForResult(goToMyOrder,
                            RETURN_ORDER_REQ_CODE);
                }

                break;
            // Same customer-selection flow as the name text above, reached through a different
            // view id.
            case R.id.order_receipt_cliantname_layout: // 关联客户
               
                if("1".equals(entryFlag)){
                    intent = new Intent(this.activity,CaiwuCustListActivity.class);
                    startActivityForResult(intent, RETURN_CLIENT_REQ_CODE);
                    
                }else{
                    intent = new Intent(this.activity,
                            ClientUserSelectActivity.class);
                    intent.putExtra("back", "新增回款记录");
                    this.startActivityForResult(intent,
                            RETURN_CLIENT_REQ_CODE);
                }

                break;

            // Same order-selection flow as the title text above; it also requires custId first.
            case R.id.order_receipt_clianttitle_layout: // 关联合同/订单
                if (custId == null || "".equals(custId)) {
                    ToastUtil.showLongToast(this.activity, "请先选择客户后再执行些操作");
                } else {
                    intent = new Intent(this.activity,
                            MyOrderChooseActivity.class);
                    intent.putExtra("flag", entryFlag);
                    intent.putExtra("custId", custId);
                    this.startActivityForResult(intent, RETURN_ORDER_REQ_CODE);
                }
                break;
            case R.id.add_huikuan_record_save_btn:// 保存
                // buildRecordJson returns null after showing a toast when a required value is
                // missing, so nothing is sent. A JSONException while building is only printed.
                try {
                    String json = buildRecordJson();
                    if (!TextUtils.isEmpty(json)) {
                        // userId comes from the base class. The parameter order, user id first and
                        // JSON second, matches what requestSave reads.
                        new SaveRecordTask().execute(this.userId, json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.add_record_issue_layout:// 回款期次
                new LoadIssuesTask()
                        .execute(BillKeys.PROCEEDS_BATCH_KEY_2);
                break;
                
            case R.id.add_record_receipt_layout:// 是否开票
                new LoadIssuesTask().execute(BillKeys.BILL_STATE_KEY);
                
                break;
                
            case R.id.add_record_pay_layout:// 付款方式
                new LoadIssuesTask().execute(BillKeys.PAY_METHOD_KEY);
                break;

            default:
                break;
        }
    }

    
    /**
     * Starts EditInputActivity with a title, a limit string, the canBeNull flag and the current
     * text of textId in "flag". The edited value returns in the "flag" extra under returnCode.
     */
    private void openEditInput(String title,String limit,int textId,int returnCode,int canBeNull){
        Intent intent = new Intent(this.activity, EditInputActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("limit",limit);
        intent.putExtra("canBeNull",canBeNull);
        intent.putExtra("flag",ResourceUtils.getInstance().getTextViewText(this.activity,textId));
        startActivityForResult(intent,returnCode);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Results other than RESULT_OK, such as a cancel, leave every field and view unchanged.
        if (resultCode == RESULT_OK) { // 根据返回码判断是哪个界面返回的数据
            switch (requestCode) {
                case RETURN_CLIENT_REQ_CODE: // 客户
                    String newClientId = data.getStringExtra("custId");
                    // An empty customer id is ignored entirely. A different id clears the chosen
                    // order. For example, if custId is "A" and the picker returns "B", orderId,
                    // orderTitle and the title text reset; if it returns "A" again, the order is
                    // kept.
                    if (!StringUtil.isEmpty(newClientId)) {
                        if (!newClientId.equals(custId)) {
                            this.orderId = "";
                            this.orderTitle = "";
                            this.orderTitleText.setText("");
                        }
                        this.custId = newClientId;
                        this.custName = data.getStringExtra("custName");
                        this.clientNameText.setText(this.custName);
                        this.clientNameText.setHint("");
                    }
                    break;
                case RETURN_LEADING_REQ_CODE: // 负责人
                    this.dutyId = data.getStringExtra("userId");
                    this.dutyName = data.getStringExtra("userName");
                    // An empty name shows the "必填项" hint but does not clear the old text, so the
                    // hint is visible only if that text was already empty. The dutyId field is
                    // replaced either way.
                    if (StringUtil.isNotEmpty(this.dutyName)) {
                        this.leadingText.setHint("");
                        this.leadingText.setText(this.dutyName);
                    } else {
                        this.leadingText.setHint("必填项");
                    }
                    break;

                case RETURN_MONERY_REQ_CODE: // 金额
                    // The amount is kept exactly as returned, with no numeric parsing, and is sent
                    // to the server as a JSON string.
                    this.recordMoney = data.getStringExtra("flag");
                    this.moneyText.setHint("");
                    this.moneyText.setText(recordMoney);
                    break;

                case RETURN_REMARK_REQ_CODE: // 备注
                    this.memo = data.getStringExtra("flag");
                    this.remarkText.setHint("");
                    this.remarkText.setText(memo);
                    break;
                case RETURN_ORDER_REQ_CODE: // 合同
                    // Choosing an order also replaces the leader with the order's userId and
                    // userName, overriding any earlier leader pick. An absent userName leaves the
                    // leader text empty.
                    this.orderId = data.getStringExtra("orderId");
                    this.dutyId = data.getStringExtra("userId");
                    this.orderId = data.getStringExtra("orderId");
                    this.dutyName = data.getStringExtra("userName");
                    this.leadingText.setText(this.dutyName);
                    this.orderTitle = data.getStringExtra("orderTitle");
                    this.orderTitleText.setText(orderTitle);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Fetches the code list for one key, parses it into OrderIssue items and shows them in a
     * picker dialog, with a progress dialog open from start to finish.
     */
    private class LoadIssuesTask extends AsyncTask<String, Integer, String> {
        /**
         * Written on the background thread and read in onPostExecute; AsyncTask makes writes in
         * doInBackground visible to onPostExecute.
         */
        String issueType;

        @Override
        protected String doInBackground(String... params) {
            return requestIssues(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showIssues(result);
        }

        @Override
        protected void onPreExecute() {
            saveDialog = DialogManager.getInstance().showDialog(
                    activity);
        }

        /**
         * Runs on the background thread. It queries the code items for the current userId and the
         * given key, and stores the key for the callback.
         */
        protected String requestIssues(String... params) {
            issueType = params[0];
            String result = ApiRequests.queryCodeItem(userId, params[0]);
            return result;
        }

        protected void showIssues(String result) {
            try {
                // When the session handler rejects the reply, the method returns early. The
                // finally block still dismisses the progress dialog.
                if (!SessionManager.getInstance()
                        .handleResponseCode(activity, result)) {
                    return;
                }

                // Any failure to parse the reply as a list is caught and printed. In that case no
                // picker appears, and the progress dialog is still dismissed.
                Gson gson = new Gson();
                List<OrderIssue> orderIssues = gson.fromJson(result,
                        new TypeToken<List<OrderIssue>>() {
                        }.getType());

                showIssueDialog(orderIssues, issueType);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DialogManager.getInstance().dismissDialog(saveDialog);
            }
        }
    }

    /**
     * Shows a bottom-anchored dialog that closes on an outside touch. type decides both the title
     * and which field receives the selected item's key.
     */
    private void showIssueDialog(List<OrderIssue> issues, final String type) {

        final OrderIssueDialog issueDialog = new OrderIssueDialog(activity,
                R.style.popup_dialog_style);
        Window w = issueDialog.getWindow();
        w.setGravity(Gravity.BOTTOM);
        w.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
        issueDialog.setCanceledOnTouchOutside(true);
        w.setWindowAnimations(R.style.ContactAnimationPreview);
        issueDialog.show();
        // The title is set after show(). A type that is not one of the four known keys keeps the
        // dialog's default title, and a selection then only dismisses it.
        if (BillKeys.BILL_STATE_KEY.equals(type)) {
            issueDialog.setTitleText("请选择是否开票");
        } else if (BillKeys.PAY_METHOD_KEY.equals(type)) {
            issueDialog.setTitleText("请选择付款方式");
        } else if (BillKeys.PROCEEDS_RECORD_TYPE_KEY.equals(type)) {
            issueDialog.setTitleText("请选择分类");
        } else if (BillKeys.PROCEEDS_BATCH_KEY_2.equals(type)) {
            issueDialog.setTitleText("请选择回款期次");
        }
        issueDialog.setIssues(issues);
        issueDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The item's key goes into the field sent on save, and its text replaces the hint
                // in the matching row. The dialog closes after any selection.
                OrderIssue issue = (OrderIssue) ((ListView) parent)
                        .getItemAtPosition(position);
                if (BillKeys.BILL_STATE_KEY.equals(type)) {
                    billState = issue.getKey();
                    receiptText.setHint("");
                    receiptText.setText(issue.getText());
                } else if (BillKeys.PAY_METHOD_KEY.equals(type)) {
                    payMethod = issue.getKey();
                    payText.setHint("");
                    payText.setText(issue.getText());
                } else if (BillKeys.PROCEEDS_RECORD_TYPE_KEY.equals(type)) {
                    recordType = issue.getKey();
                    classifyText.setHint("");
                    classifyText.setText(issue.getText());
                } else if (BillKeys.PROCEEDS_BATCH_KEY_2.equals(type)) {
                    batchNo = issue.getKey();
                    issueText.setHint("");  
                    issueText.setText(issue.getText());
                }
                issueDialog.dismiss();
            }
        });
    }

    /**
     * Checks required values in a fixed order. The first one missing shows a toast and returns
     * null; otherwise the method builds the record JSON. memo and recordType are never checked,
     * which matches the "选填项" hint on the category row.
     */
    private String buildRecordJson() throws JSONException {
        String json = null;
        // Customer and order are checked through their displayed text, so any text placed there by
        // fillDefaultViews or onActivityResult counts as chosen.
        if (TextUtils.isEmpty(this.clientNameText.getText().toString())) {
            ToastUtil.showShortToastNoGravity(activity, "请选择客户");
            return json;
        }
        if (TextUtils.isEmpty(this.orderTitleText.getText().toString())) {
            ToastUtil.showShortToastNoGravity(activity, "请选择合同/订单");
            return json;
        }
        // From here on, the picked or entered values are checked through fields rather than views.
        // A code loaded by LoadDefaultsTask already satisfies these checks.
        if (TextUtils.isEmpty(recordDate)) {
            ToastUtil.showShortToastNoGravity(activity, "请选择回款时间");
            return json;
        }
        if (TextUtils.isEmpty(recordMoney)) {
            ToastUtil.showShortToastNoGravity(activity, "请输入金额");
            return json;
        }
        if (TextUtils.isEmpty(batchNo)) {
            ToastUtil.showShortToastNoGravity(activity, "请选择回款期次");
            return json;
        }
        
        if (TextUtils.isEmpty(billState)) {
            ToastUtil.showShortToastNoGravity(activity, "请选择是否开票");
            return json;
        }
        
        
        
        if (TextUtils.isEmpty(payMethod)) {
            ToastUtil.showShortToastNoGravity(activity, "请选择付款方式");
            return json;
        }
        // The leader is checked by its shown text, which a picked order can also fill.
        if (TextUtils.isEmpty(this.leadingText.getText().toString())) {
            ToastUtil.showShortToastNoGravity(activity, "请选择负责人");
            return json;
        }

        // With the Android org.json JSONObject, put with a null value removes the key, so an unset
        // memo or recordType is omitted rather than sent as null. The customer id travels under
        // "compId".
        JSONObject object = new JSONObject();
        object.put("dutyId", dutyId);
        object.put("recordDate", recordDate);
        object.put("batchNo", batchNo);
        object.put("orderId", orderId);
        object.put("compId", custId);
        object.put("memo", memo);
        object.put("recordMoney", recordMoney);
        object.put("billState", billState);
        object.put("payMethod", payMethod);
        object.put("recordType", recordType);
        json = object.toString();
        return json;
    }

    /**
     * Posts the record JSON for the current user and closes the screen with RESULT_OK when the
     * server reports success.
     */
    private class SaveRecordTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return requestSave(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleSaveResult(result);
        }

        @Override
        protected void onPreExecute() {
            saveDialog = DialogManager.getInstance().showDialog(activity);
        }

        /**
         * Runs on the background thread; params[0] is the user id and params[1] is the JSON body.
         */
        protected String requestSave(String... params) {
            String result = ApiRequests.saveProceedsRecord(params[0],
                    params[1]);
            return result;
        }

        protected void handleSaveResult(String result) {
            try {

                // An early return here still dismisses the progress dialog in the finally block.
                if (!SessionManager.getInstance()
                        .handleResponseCode(activity, result)) {
                    return;
                }

                // The reply must contain both "msg" and "result". If either is missing, a
                // JSONException is caught and printed, and the screen stays open.
                JSONObject object = new JSONObject(result);
                String msg = object.getString("msg");
                boolean success = object.getBoolean("result");
                ToastUtil.showShortToastNoGravity(activity, msg);

                // Resets SALES_CHECK_KEY to 0 once the reply parses, whether or not the save
                // succeeded.
                AppPrefs.saveLongValue(AddHuikuanMRecordActivity.this.activity,
                        AppConstants.SALES_CHECK_KEY, 0);

                // Only on success does the caller receive RESULT_OK and the screen close. On
                // failure the toast shows the server message and the form keeps its values.
                if (success) {
                    setResult(RESULT_OK);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DialogManager.getInstance().dismissDialog(saveDialog);
            }
        }
    }

    /**
     * Loads this user's default batch, invoice-state, pay-method and category codes with their
     * display texts, and fills the form with them in the background.
     */
    private class LoadDefaultsTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return requestDefaults(params);
        }

        @Override
        protected void onPostExecute(String result) {
            applyDefaults(result);
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs on the background thread with the cached user's id passed from onCreate.
         */
        protected String requestDefaults(String... params) {
            String result = ApiRequests.queryUserInfoF(params[0]);
            return result;
        }

        protected void applyDefaults(String result) {
            try {
                // The session check uses the outer activity directly as Context. A rejected reply
                // leaves all defaults unset.
                if (!SessionManager.getInstance()
                        .handleResponseCode(AddHuikuanMRecordActivity.this, result)) {
                    return;
                }

                // All eight reads happen before any assignment. If any key is missing, the
                // JSONException leaves the four codes and their rows untouched.
                JSONObject object = new JSONObject(result);
                String batchNoValue = object.getString("batchNo");
                String batchNoText = object.getString("batchNoDisplay");
                String billStateValue = object.getString("billState");
                String billStateText = object.getString("billStateDisplay");
                String payMethodValue = object.getString("payMethod");
                String payMethodText = object.getString("payMethodDisplay");
                String recordTypeValue = object.getString("recordType");
                String recordTypeText = object.getString("recordTypeDisplay");

                // Codes are stored even when their display text is empty, and buildRecordJson
                // checks these codes, not the text in the rows.
                batchNo = batchNoValue;
                billState = billStateValue;
                payMethod = payMethodValue;
                recordType = recordTypeValue;
                
                // An empty display text shows a hint instead. The category row says "选填项" while
                // the other three say "必填项", matching which codes buildRecordJson requires.
                if (!"".equals(billStateText) && billStateText != null) {
                    receiptText.setHint("");
                    receiptText.setText(billStateText);
                } else {
                    receiptText.setHint("必填项");
                }

                if (!"".equals(payMethodText) && payMethodText != null) {
                    payText.setHint("");
                    payText.setText(payMethodText);
                } else {
                    payText.setHint("必填项");
                }

                if (!"".equals(recordTypeText) && recordTypeText != null) {
                    classifyText.setHint("");
                    classifyText.setText(recordTypeText);
                } else {
                    classifyText.setHint("选填项");
                }

                if (!"".equals(batchNoText) && batchNoText != null) {
                    issueText.setHint("");
                    issueText.setText(batchNoText);
                } else {
                    issueText.setHint("必填项");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
