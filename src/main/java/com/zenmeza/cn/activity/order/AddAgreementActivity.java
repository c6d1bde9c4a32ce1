/*
 * Builds and submits a new contract form. onCreate fills in the customer and linked opportunity
 * from the launching Intent, then loads custom field definitions from the server. Each row opens
 * an editor, picker or chooser through startActivityForResult with its own request code, and
 * onActivityResult writes the returned value into both a String field and its TextView. The save
 * button runs checkInput and then AgreementSubmitTask, whose buildRequestJson turns those String
 * fields and formItems into the request body. It also copies them into the agreement bean that is
 * posted on EventBus after a successful save. Back navigation asks for confirmation unless
 * isFormEmpty reports that nothing was entered.
 */
package com.zenmeza.cn.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.business.BusinessChooseOrderActivity;
import com.zenmeza.cn.activity.common.ClientUserSelectActivity;
import com.zenmeza.cn.activity.common.EditInputActivity;
import com.zenmeza.cn.activity.common.FormFieldLauncher;
import com.zenmeza.cn.adapter.DynamicFormAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.BillKeys;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.OrderIssueDialog;
import com.zenmeza.cn.dialog.VisitSummaryHintDialog;
import com.zenmeza.cn.entity.AgreementBean;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.entity.OrderIssue;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FormUtils;
import com.zenmeza.cn.util.ListDialogUtil;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.ReListView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建合同
 */
public class AddAgreementActivity extends BaseActivity {

    /* 文本显示 */
    private TextView titleText;//标题
    private TextView numText;// 合同编号
    private TextView customText;// 客户
    private TextView customSignText;// 客户签约人

    private TextView signTimeText; //签约时间
    private TextView moneyText;// 金额
    private TextView startTimeText; // 开始时间
    private TextView endTimeText; // 结束时间

    private TextView auditManText;// 审批人员
    private TextView statusText;// 合同状态
    private TextView linkBusiText;// 关联商机
    private TextView payMethodText; // 付款方式
    private TextView payAddressText;// 交付地点

    private TextView serviceText; // 产品服务
    private TextView contentText;// 合同正文
    private TextView memoText;// 备注

    /**
     * Set only when the screen is opened with flag "1" (business) or "2" (custom); after a
     * successful save, whichever one is non-null has its order count raised by one and is returned
     * in the result Intent.
     */
    private Business business;
    private Custom custom;
    /**
     * Created empty in onCreate, filled by buildRequestJson on the submit thread, and posted on
     * EventBus once the server reports success.
     */
    private AgreementBean agreement;

    private DynamicFormAdapter formAdapter;
    private ReListView formListView;
    /**
     * Remembers which custom field row was clicked, so onActivityResult can pass it to
     * FormFieldLauncher.applyFormResult when the editor returns.
     */
    private DynimacFormBean selectedForm; //选中的自定义字段对象

    /**
     * Created on first use by showExitDialog and reused for later back presses.
     */
    private VisitSummaryHintDialog backDialog = null;

    /**
     * "1" means opened from a business opportunity and "2" from a customer; any other value,
     * including null, means opened with nothing prefilled.
     */
    private String openFlag;
    /**
     * These String fields are the values actually submitted; an empty string means "not set yet".
     * The TextViews only mirror them, so a change shown in a view must also update its field.
     */
    String orderTitle = "";
    String orderNo = "";
    String custId = "";
    String custName = "";
    String auditUserId = "";
    String auditUserName = "";
    String orderState = "";
    String contactUser = "";
    String memo = "";
    String signDate = "";
    String sum = "";
    String startDate = "";
    String endDate = "";
    String payMethod = "";
    /**
     * Stays null unless the screen was opened from a business or an opportunity was chosen; it is
     * reset to "" when a different customer is picked, so a stale opportunity is not submitted.
     */
    private String chanceId = null;
    private String chanceName = null;
    String deliverAddr = "";
    String productService = "";
    String contractText = "";
    /**
     * Custom field definitions loaded by FormLoadTask; checkInput validates them and
     * buildRequestJson serialises them as fieldItemJson.
     */
    private List<DynimacFormBean> formItems = new ArrayList<DynimacFormBean>();

    private Handler keyboardHandler = new Handler();

    /**
     * 0 while timeLayout is hidden and 1 while it is shown; the checkbox listener flips it on each
     * click.
     */
    int checkedState =0;

    TextView cancelTimeView;
    TextView sureTimeView;
    LinearLayout timeLayout;
    Button  saveButton;

    View timePickerView;
    SimpleDateFormat dateFormat;
    ScrollView scrollView;
    CheckBox selectCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed on entry, since every field is edited on another screen
        // or in a picker.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_agreement_add);
        initBackButton();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Read before the prefill branch below, and later used by onActivityResult to choose how a
        // new customer selection is handled.
        openFlag = getIntent().getStringExtra("flag");

        // Must run before the prefill branch, because that branch writes into customText and
        // linkBusiText, which are looked up here.
        initViews();

        if ("1".equals(openFlag)) { //商机
            // Opened from a business opportunity: both customer and opportunity come from the
            // bean, so both rows are disabled and the user cannot change them.
            business = (Business) getIntent().getSerializableExtra("bean");
            custId = business.getCustId() + "";
            custName = business.getCustName();
            customText.setText(custName);
            chanceId = business.getChanceId()+"";
            chanceName= business.getChanceName();
            linkBusiText.setText(chanceName);
            findViewById(R.id.add_agreement_layout_custom).setEnabled(false);
            findViewById(R.id.add_agreement_layout_link_busi).setEnabled(false);
        } else if ("2".equals(openFlag)) { //客户
            // Opened from a customer: only the customer row is locked, so an opportunity of that
            // customer can still be linked.
            custom = (Custom) getIntent().getSerializableExtra("bean");
            custId = custom.getCustId() + "";
            custName = custom.getCustName();
            customText.setText(custName);
            findViewById(R.id.add_agreement_layout_custom).setEnabled(false);
        }

        agreement = new AgreementBean();
        // The default state "1" matches the first status option, since the status picker maps
        // position p to state p+1.
        statusText.setText("执行中");
        orderState = "1";
        // Loads the custom field definitions for this user; the form rows appear only after this
        // task finishes.
        new FormLoadTask().execute(userId);
    }

    private void initViews() {

        saveButton=(Button)findViewById(R.id.order_release_save_btn);
        saveButton.setOnClickListener(this);

        formListView = (ReListView) findViewById(R.id.expand_listview);
        formListView.setOnItemClickListener(new AgreementItemClickListener());
        findViewById(R.id.add_agreement_layout_title).setOnClickListener(this);
        findViewById(R.id.add_agreement_layout_num).setOnClickListener(this);
        findViewById(R.id.add_agreement_layout_custom).setOnClickListener(this);
        findViewById(R.id.add_agreement_layout_custom_sign).setOnClickListener(this);
        findViewById(R.id.add_agreement_layout_sign_time).setOnClickListener(this);
        findViewById(R.id.add_agreement_layout_agr_money).setOnClickListener(this);
        findViewById(R.id.add_agreement_layout_start_time).setOnClickListener(this);
        findViewById(R.id.add_agreement_layout_end_time).setOnClickListener(this);
        findViewById(R.id.add_agreement_layout_audo_man).setOnClickListener(this);
        findViewById(R.id.add_agreement_layout_agreement_status).setOnClickListener(this);
        findViewById(R.id.add_agreement_layout_link_busi).setOnClickListener(this);
        findViewById(R.id.add_agreement_layout_pay_method).setOnClickListener(this);
        findViewById(R.id.add_agreement_layout_pay_address).setOnClickListener(this);
        findViewById(R.id.add_agreement_layout_service).setOnClickListener(this);
        findViewById(R.id.add_agreement_layout_agreement_content).setOnClickListener(this);
        findViewById(R.id.add_agreement_layout_memo).setOnClickListener(this);
        titleText=(TextView)findViewById(R.id.add_agreement_title);
        numText=(TextView)findViewById(R.id.add_agreement_num);
        customText=(TextView)findViewById(R.id.add_agreement_custom);
        customSignText=(TextView)findViewById(R.id.add_agreement_custom_sign);
        signTimeText=(TextView)findViewById(R.id.add_agreement_sign_time);
        moneyText=(TextView)findViewById(R.id.add_agreement_agr_money);
        startTimeText=(TextView)findViewById(R.id.add_agreement_start_time);
        endTimeText=(TextView)findViewById(R.id.add_agreement_end_time);
        auditManText=(TextView)findViewById(R.id.add_agreement_audo_man);
        statusText=(TextView)findViewById(R.id.add_agreement_agreement_status);
        linkBusiText=(TextView)findViewById(R.id.add_agreement_link_busi);
        payMethodText=(TextView)findViewById(R.id.add_agreement_pay_method);
        payAddressText=(TextView)findViewById(R.id.add_agreement_pay_address);
        serviceText=(TextView)findViewById(R.id.add_agreement_service);
        contentText=(TextView)findViewById(R.id.add_agreement_agreement_content);
        memoText=(TextView)findViewById(R.id.add_agreement_memo);

        timeLayout=(LinearLayout)findViewById(R.id.add_order_xt_layout);
        timePickerView = LayoutInflater.from(this).inflate(R.layout.item_odertimehanlder,null);
        cancelTimeView= (TextView)timePickerView.findViewById(R.id.time_cancle);
        sureTimeView= (TextView)timePickerView.findViewById(R.id.time_sure);
        scrollView=(ScrollView)findViewById(R.id.order_scrollview);
        selectCheckBox=(CheckBox)findViewById(R.id.add_order_xuan_checkbox);
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);

        // checkedState, not the checkbox's own state, decides the toggle. setChecked is called
        // explicitly so the box matches checkedState after each click.
        selectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkedState==0){
                    timeLayout.setVisibility(View.VISIBLE);
                    checkedState=1;
                    selectCheckBox.setChecked(true);
                }else {
                    timeLayout.setVisibility(View.GONE);
                    checkedState=0;
                    selectCheckBox.setChecked(false);
                }
            }
        });
    }

    /**
     * Fetches the custom contract fields on a background thread, then fills formItems and attaches
     * the adapter on the UI thread, while a loading dialog is shown.
     */
    private class FormLoadTask extends AsyncTask<String, Integer, String> {
        private LoadingDialog progressDialog = null;

        @Override
        protected String doInBackground(String... params) {
            String agrFormStr = ApiRequests.queryContractFormFields(params[0]);
            return agrFormStr;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is kept in the task so onPostExecute can close it before parsing, whether
            // parsing succeeds or fails.
            progressDialog = DialogManager.getInstance().showTipDialog(
                    AddAgreementActivity.this.context, "正在加载数据, 请稍候...");
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            try {
                // Parsing goes ahead only when handleResponseCode returns true for the raw
                // response; otherwise the form keeps no custom fields.
                if (SessionManager.getInstance().handleResponseCode(AddAgreementActivity.this, result)) {
                    Gson gson = new Gson();
                    List<DynimacFormBean> formBeans = gson.fromJson(
                            result, new TypeToken<List<DynimacFormBean>>() {
                            }.getType());

                    // formItems is refilled in place instead of being replaced, so the field keeps
                    // the same list object that was handed to the adapter.
                    formItems.clear();
                    formItems.addAll(formBeans);

                    // With an empty list, no adapter is ever set, so the custom field list stays
                    // blank and cannot be clicked.
                    if (formBeans != null && formBeans.size() > 0) {
                        if (formAdapter == null) {
                            formAdapter = new DynamicFormAdapter(context, formItems);
                        } else {
                            formAdapter.notifyDataSetChanged();
                        }

                        formListView.setAdapter(formAdapter);
                    }
                }
            } catch (Exception e) {
                // Any parse or adapter failure is only printed; the rest of the form stays usable
                // without custom fields.
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the editor for the tapped custom field. Clicks only arrive once an adapter has been
     * set, so formAdapter is non-null here.
     */
    public class AgreementItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Stored before launching so the returned value can be applied to this same bean in
            // onActivityResult.
            selectedForm = formAdapter.getBean(position);
            FormFieldLauncher.launchInputForm(AddAgreementActivity.this, formAdapter, selectedForm);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // The back button follows the same rule as the hardware back key in onKeyDown:
                // leave at once when nothing was entered, otherwise confirm first.
                if (isFormEmpty()) {
                    onBackPressed();
                } else {
                    showExitDialog();
                }
                break;
            case R.id.order_release_save_btn:
                // The network check runs first and short-circuits, so validation toasts do not
                // appear while offline; checkInput shows its own toast for the first missing
                // field.
                if (NetworkUtil.getInstance().checkNetworkOrToast(this)
                        && checkInput()) {
                    try {
                        new AgreementSubmitTask().execute(userId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showShortToastNoGravity(this, "订单提交错误, 请稍候尝试");
                    }
                }
                break;
            case R.id.add_agreement_layout_title: // 标题
                // Each text row uses its own request code (1 title, 2 number, 4 signer, 5 amount,
                // 8 address, 9 product, 10 body, 11 memo) and a length limit; onActivityResult
                // matches on that code to know which field to fill.
                startEditActivity(1, titleText, "合同标题",40);
                break;
            case R.id.add_agreement_layout_num: // 编号
                startEditActivity(2, numText, "合同编号",40);
                break;
            case R.id.add_agreement_layout_custom:// 客户
                Intent intentCust = new Intent(this, ClientUserSelectActivity.class);
                intentCust.putExtra("back", "新建合同");
                // Request code 3 returns custId and custName, which onActivityResult handles by
                // clearing the linked opportunity when the customer changes.
                startActivityForResult(intentCust, 3);
                break;
            case R.id.add_agreement_layout_sign_time:// 签约时间
                // The picker opens on the currently shown date and returns yyyy-MM-dd text, which
                // is stored both in signDate and in the view.
                DateTimePickerPopup.create(context).withDate(signTimeText.getText().toString(),"yyyy-MM-dd")
                        .open("yyyy-MM-dd",new DateTimePickerPopup.DateTimeListener() {
                    @Override
                    public void onDateTimeSelected(String year, String month, String date, String label) {
                        signDate = date;
                        signTimeText.setText(date);
                    }
                });
                break;
            case R.id.add_agreement_layout_start_time:// 开始时间
                DateTimePickerPopup.create(context).withDate(startTimeText.getText().toString(),"yyyy-MM-dd")
                        .open("yyyy-MM-dd",new DateTimePickerPopup.DateTimeListener() {
                    @Override
                    public void onDateTimeSelected(String year, String month, String date, String label) {
                        // When an end date exists, the picked start date is checked with
                        // isValidDateRange(endDate, date); if that returns false the toast is
                        // shown and startDate keeps its old value.
                        if (!TextUtils.isEmpty(endDate) && !DateUtils.isValidDateRange(endDate,date)) {// 开始时间不能大于结束时间
                            ToastUtil.showToast("开始时间不能大于结束时间");
                        } else {
                            startDate = date;
                            startTimeText.setText(date);
                        }
                    }
                });
                break;
            case R.id.add_agreement_layout_end_time:// 结束时间
                DateTimePickerPopup.create(context).withDate(endTimeText.getText().toString(),"yyyy-MM-dd")
                        .open("yyyy-MM-dd",new DateTimePickerPopup.DateTimeListener() {
                    @Override
                    public void onDateTimeSelected(String year, String month, String date, String label) {
                        // The mirror of the start date check: with a start date already set, a
                        // date rejected by isValidDateRange(date, startDate) is not stored.
                        if (!TextUtils.isEmpty(startDate) && !DateUtils.isValidDateRange(date,startDate)) {// 结束时间不能小于开始时间
                            ToastUtil.showToast("结束时间不能小于开始时间");
                        } else {
                            endDate = date;
                            endTimeText.setText(date);
                        }
                    }
                });
                break;
            case R.id.add_agreement_layout_audo_man: // 审批人
                Intent intentAuditMan = new Intent(this, OrderChooseUserActivity.class);
                intentAuditMan.putExtra("titelName", "选择审批人");
                // Request code 6 returns userId and userName for the approver, and both are
                // required by checkInput.
                startActivityForResult(intentAuditMan, 6);
                break;
            case R.id.add_agreement_layout_custom_sign:// 客户签约人
                startEditActivity(4, customSignText, "客户签约人",32);
                break;
            case R.id.add_agreement_layout_agr_money:// 合同金额
                startEditActivity(5, moneyText, "合同金额",12);
                break;
            case R.id.add_agreement_layout_agreement_status:// 合同状态
                final List<String> statusList = new ArrayList<String>();
                statusList.add("执行中");
                statusList.add("结束");
                statusList.add("意外中止");
                // Status is sent as a 1-based code: picking "结束" at position 1 gives orderState
                // "2", and "意外中止" at position 2 gives "3".
                ListDialogUtil.showListDialog(context, statusList, "合同状态", new ListDialogUtil.ItemSelectListener() {
                    @Override
                    public void onItemSelected(String item, int position) {
                        statusText.setText(statusList.get(position));
                        orderState = (position + 1) + "";
                    }
                });
                break;
            case R.id.add_agreement_layout_link_busi:// 关联商机
                // Opportunities are listed per customer, so a customer id must exist first; the
                // chosen one comes back under request code 7.
                if (custId == null || "".equals(custId)) {
                    ToastUtil.showLongToast(this, "请先选择客户后再执行此操作");
                } else {
                    Intent intentChance = new Intent(this, BusinessChooseOrderActivity.class);
                    intentChance.putExtra("custId", custId);
                    startActivityForResult(intentChance, 7);
                }
                break;
            case R.id.add_agreement_layout_pay_method://付款方式
                // Loads the payment options for PAY_METHOD_KEY, then shows them in a bottom dialog
                // that sets payMethod.
                new PayOptionsLoadTask().execute(BillKeys.PAY_METHOD_KEY);
                break;
            case R.id.add_agreement_layout_pay_address: //交付地点
                startEditActivity(8, payAddressText, "交付地点",64);
                break;
            case R.id.add_agreement_layout_service: //产品/服务
                startEditActivity(9, serviceText, "产品/服务",1000);
                break;
            case R.id.add_agreement_layout_agreement_content: //合同正文
                startEditActivity(10, contentText, "合同正文",1000);
                break;
            case R.id.add_agreement_layout_memo: //备注
                startEditActivity(11, memoText, "备注",200);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled screens leave every field as it was; this check also covers the custom field
        // result below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:// 标题
                    // Every EditInputActivity result comes back under the "flag" extra, the same
                    // key used to send the current text in startEditActivity.
                    orderTitle = data.getStringExtra("flag");
                    titleText.setText(orderTitle);
                    // An empty title restores a red hint, so the missing required field stays
                    // visible.
                    if(StringUtil.isNotEmpty(orderTitle)){
                        titleText.setHint("");
                    }else {
                        titleText.setHint("请输入合同标题");
                        titleText.setHintTextColor(getResources().getColor(R.color.red));
                    }
                    break;
                case 2:// 编号
                    orderNo = data.getStringExtra("flag");
                    numText.setText(orderNo);
                    if(StringUtil.isNotEmpty(orderNo)){
                        numText.setHint("");
                    }else {
                        numText.setHint("请输入合同编号");
                        numText.setHintTextColor(getResources().getColor(R.color.red));
                    }
                    break;
                case 3:// 客户
                    String transCustId =data.getStringExtra("custId");

                    // This branch is taken when the screen was opened from a business or a
                    // customer. A different customer clears chanceId and chanceName before the new
                    // customer is stored.
                    if(StringUtil.isNotEmpty(openFlag)){
                        if(!StringUtil.isEmpty(transCustId)){
                            // The customer view is blanked here and then refilled just below with
                            // the new custName.
                            if(!transCustId.equals(custId)){
                                chanceId = "";
                                chanceName = "";
                                TextView customView = (TextView) findViewById(R.id.add_agreement_custom);
                                customView.setText("");
                            }

                            custId = transCustId;
                            custName = data.getStringExtra("custName");
                            customText.setText(custName);
                        }
                    }else{
                        if(!StringUtil.isEmpty(transCustId)){
                            // With no prefill, the opportunity is cleared only when a customer was
                            // already set and a different one was picked; the first pick clears
                            // nothing.
                            if(StringUtil.isNotEmpty(custId)){
                                if(!transCustId.equals(custId)){
                                    chanceId = "";
                                    chanceName = "";
                                    TextView customView = (TextView) findViewById(R.id.add_agreement_custom);
                                    customView.setText("");
                                    linkBusiText.setText("");
                                }
                            }

                            custId = transCustId;
                            custName = data.getStringExtra("custName");
                            customText.setText(custName);
                        }
                    }
                    break;
                case 4://客户签约人
                    contactUser = data.getStringExtra("flag");
                    customSignText.setText(contactUser);
                    break;
                case 5://合同金额
                    sum = data.getStringExtra("flag");
                    moneyText.setText(sum);
                    break;
                case 6:// 设置审批人
                    auditUserId = data.getStringExtra("userId");
                    auditUserName = data.getStringExtra("userName");
                    // An empty approver name puts back the "必填项" (required) hint instead of
                    // leaving the row blank.
                    if(StringUtil.isNotEmpty(auditUserName)){
                        auditManText.setText(auditUserName);
                        auditManText.setHint("");
                    }else {
                        auditManText.setHint("必填项");
                    }
                    break;
                case 7:// 设置商机
                    // A returned id of 0 keeps the previous chanceId, while the name and view are
                    // always replaced with what came back.
                    long transferChanceId = data.getLongExtra("chanceId", 0l);
                    if (transferChanceId != 0l) {
                        chanceId = String.valueOf(transferChanceId);
                    }
                    chanceName = data.getStringExtra("chanceName");
                    linkBusiText.setText(chanceName);
                    break;
                case 8:// 设置交付地点
                    deliverAddr = data.getStringExtra("flag");
                    payAddressText.setText(deliverAddr);
                    break;
                case 9:// 设置产品/服务
                    productService = data.getStringExtra("flag");
                    serviceText.setText(productService);
                    break;
                case 10:// 设置合同正文
                    contractText = data.getStringExtra("flag");
                    contentText.setText(contractText);
                    break;
                case 11:// 设置备注
                    memo = data.getStringExtra("flag");
                    memoText.setText(memo);
                    break;
            }
            // Runs after every successful result, whatever the request code, so FormFieldLauncher
            // decides by itself whether the result belongs to selectedForm; the list is then
            // redrawn to show the new value.
            selectedForm = FormFieldLauncher.applyFormResult(requestCode, resultCode, data, selectedForm);
            if (formAdapter != null) {
                formAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Checks the required fields in a fixed order and shows a toast for the first empty one, so
     * only one message appears per tap.
     */
    private boolean checkInput() {
        boolean send = false;
        if (StringUtil.isEmpty(orderTitle)) {
            ToastUtil.showShortToastNoGravity(this, "合同标题不能为空!");
        } else if (StringUtil.isEmpty(orderNo)) {
            ToastUtil.showShortToastNoGravity(this, "合同编号不能为空!");
        } else if (StringUtil.isEmpty(custId)
                || StringUtil.isEmpty(custName)) {
            ToastUtil.showShortToastNoGravity(this, "签约客户不能为空!");
        } else if (StringUtil.isEmpty(signDate)) {
            ToastUtil.showShortToastNoGravity(this, "签约时间不能为空!");
        } else if (StringUtil.isEmpty(startDate)) {
            ToastUtil.showShortToastNoGravity(this, "开始时间不能为空!");
        }else if (StringUtil.isEmpty(endDate)) {
            ToastUtil.showShortToastNoGravity(this, "结束时间不能为空!");
        }else if (StringUtil.isEmpty(auditUserId)
                || StringUtil.isEmpty(auditUserName)) {
            ToastUtil.showShortToastNoGravity(this, "审批人不能为空!");
        } else if (StringUtil.isEmpty(orderState)) {
            ToastUtil.showShortToastNoGravity(this, "合同状态不能为空!");
        } else if (!FormUtils.checkRequiredFields(formItems)
                ) {
            send = true;
        }
        return send;
    }

    /**
     * Sends the contract on a background thread. On success it notifies listeners through
     * EventBus, returns the updated business or custom bean, and closes the screen.
     */
    private class AgreementSubmitTask extends AsyncTask<String, Object, String> {
        LoadingDialog progressDialog;

        @Override
        protected String doInBackground(String... userId) {
            String json = null;
            try {
                // buildRequestJson runs here on the background thread; besides returning the body,
                // it also fills the agreement bean that onPostExecute posts.
                json = ApiRequests.saveContract(userId[0], buildRequestJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = DialogManager.getInstance().showDialog(AddAgreementActivity.this);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The server message is shown whether or not result is true, so a rejected save
                // still explains itself.
                if (SessionManager.getInstance().handleResponseCode(AddAgreementActivity.this, result)) {
                    JSONObject json = new JSONObject(result);
                    boolean resultJson = json.getBoolean("result");
                    String msg = json.getString("msg");

                    ToastUtil.showShortToastNoGravity(AddAgreementActivity.this, msg);
                    if (resultJson) {
                        // The saved agreement is posted first; the parent business or custom bean
                        // is posted afterwards with its incremented count.
                        EventBus.getDefault().post(agreement);
                        Intent intent = new Intent();
                        if (business != null) {
                            // The business count is stored as text, so it is parsed, incremented
                            // and turned back into a string; for example "3" becomes "4".
                            business.setOrderCounts((Integer.parseInt(business
                                    .getOrderCounts()) + 1) + "");
                            intent.putExtra("bean", business);
                            EventBus.getDefault().post(business);
                        } else if (custom != null) {
                            custom.setOrderNum(custom.getOrderNum() + 1);
                            intent.putExtra("bean", custom);
                            EventBus.getDefault().post(custom);
                        }
                        // RESULT_OK with the updated bean lets the caller refresh its own count
                        // from the returned "bean" extra.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }

                // The loading dialog is closed on each path that ends without an exception,
                // including failure responses, and again in the JSONException branch.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /*
     * 订单提交参数
     */
    private String buildRequestJson()
            throws JSONException {
        // Builds the request body from the String fields. The server keys differ from the field
        // names in places: signDate goes out as orderDate, startDate as startTime and endDate as
        // endTime.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("custId", custId);
        jsonObject.put("auditUserId", auditUserId);
        jsonObject.put("contactUser", contactUser);
        jsonObject.put("deliverAddr", deliverAddr);
        jsonObject.put("chanceId", chanceId);
        jsonObject.put("memo", memo);
        jsonObject.put("userId", userId);

        jsonObject.put("orderState", orderState);
        jsonObject.put("orderTitle", orderTitle);
        jsonObject.put("orderNo", orderNo);
        jsonObject.put("orderDate", signDate);
        jsonObject.put("sum", sum);
        jsonObject.put("startTime", startDate);
        jsonObject.put("endTime", endDate);
        jsonObject.put("payMethod", payMethod);
        jsonObject.put("productService", productService);
        jsonObject.put("contractText", contractText);

        // Custom field values are converted from formItems at submit time, so edits made through
        // the adapter are included.
        jsonObject.put("fieldItemJson", FormUtils.toJsonArray(formItems));

        try {
            // The same values are copied into the agreement bean with numeric fields parsed;
            // payMethod and orderState become ints and the ids become longs.
            agreement.setCustId(StringUtil.parseLongSafe(custId));
            agreement.setAuditUserId(StringUtil.parseLongSafe(auditUserId));
            agreement.setContactUser(contactUser);
            agreement.setDeliverAddr(deliverAddr);
            agreement.setChanceId(StringUtil.parseLongSafe(chanceId));
            agreement.setMemo(memo);
            agreement.setUserId(StringUtil.parseLongSafe(userId));

            agreement.setOrderState(StringUtil.parseIntSafe(orderState));
            agreement.setOrderTitle(orderTitle);
            agreement.setOrderNo(orderNo);
            agreement.setOrderDate(signDate);
            agreement.setSum(sum);
            agreement.setStartTime(startDate);
            agreement.setEndTime(endDate);
            agreement.setPayMethod(StringUtil.parseIntSafe(payMethod));
            agreement.setProductService(productService);
            agreement.setContractText(contractText);

            agreement.setFieldItemJson(formItems);
        } catch (NumberFormatException e) {
            // A NumberFormatException here is only logged; the JSON string built above is still
            // returned and sent, even if the bean is only partly filled.
            Logger.logError("NumberFormatException",
                    "NumberFormatException");
        }
        return jsonObject.toString();
    }

    private void startEditActivity(int requestCode, TextView returnText,
                                   String title,int length) {
        // Opens the shared text editor seeded with the current trimmed text, so editing starts
        // from the shown value; the result returns under the same requestCode.
        Intent intent = new Intent(this, EditInputActivity.class);
        intent.putExtra("flag", returnText.getText().toString().trim());
        intent.putExtra("title", title);
        intent.putExtra("back", "新建合同");
        // The limit is passed as a String, for example "40" for the title, which gives the maximum
        // input length for that field.
        intent.putExtra("limit", String.valueOf(length));
        startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down event is handled, so holding the key does not reopen the dialog.
        // Returning true consumes the event, so the system back action does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (isFormEmpty()) {
                onBackPressed();
            } else {
                showExitDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /* 是否需要友好提示 */
    public boolean isFormEmpty() {
        // Only customer, title, number and amount are checked; a form where only the memo or dates
        // are filled still counts as empty and exits without asking.
        return TextUtils.isEmpty(custId) && TextUtils.isEmpty(orderTitle) &&
                TextUtils.isEmpty(orderNo) && TextUtils.isEmpty(sum);
    }

    /* 显示退出Dialog提示 */
    private void showExitDialog() {
        // The dialog is reused, but its window placement, animation and click listener are
        // reapplied each time it is shown.
        if (backDialog == null) {
            backDialog = new VisitSummaryHintDialog(this,
                    R.style.popup_dialog_style);
        }
        Window window = backDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE),
                null, null);
        backDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        backDialog.show();
        // The listener is installed after show(), and it replaces any listener from an earlier
        // display.
        backDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Confirming leaves the screen by calling onBackPressed and then closes the
                    // dialog; cancelling only closes the dialog and keeps the form.
                    case R.id.dialog_call:
                        onBackPressed();
                        backDialog.dismiss();
                        break;
                    case R.id.dialog_cancle:
                        backDialog.dismiss();
                        break;
                }
            }
        });
    }

    @Override
    public void showSoftKeyboard() {
        // The 100 ms delay lets the window settle before the input method is toggled;
        // toggleSoftInput flips the keyboard rather than forcing it open.
        keyboardHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    /**
     * 加载付款方式选择
     */
    private class PayOptionsLoadTask extends AsyncTask<String, Integer, String> {
        /**
         * Keeps the option key given to execute, so onPostExecute can pass it to
         * showPayOptionsDialog for the title.
         */
        String payMethodCode;
        LoadingDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            // Set on the background thread before the request; onPostExecute reads it only after
            // doInBackground has returned.
            payMethodCode = params[0];
            return ApiRequests.queryCodeItemAlt(userId, params[0]);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = DialogManager.getInstance().showDialog(context);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (SessionManager.getInstance().handleResponseCode(context, result)) {
                    Gson gson = new Gson();
                    List<OrderIssue> payMethods = gson.fromJson(
                            result, new TypeToken<List<OrderIssue>>() {
                            }.getType());
                    // Opens the option dialog only for a response accepted by handleResponseCode;
                    // parse errors fall to the catch and no dialog appears.
                    showPayOptionsDialog(payMethods, payMethodCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // In finally, so the loading dialog is closed on success, on a rejected response
                // and on a parse error alike.
                DialogManager.getInstance().dismissDialog(progressDialog);
            }
        }
    }

    /**
     * 显示选项选择对话框
     */
    private void showPayOptionsDialog(List<OrderIssue> payOptions, String opKey) {
        // A new dialog is built on each call and shown at the bottom of the screen; a tap outside
        // cancels it without changing payMethod.
        final OrderIssueDialog issueDialog = new OrderIssueDialog(context, R.style.popup_dialog_style);
        Window window = issueDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE),
                null, null);
        issueDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        issueDialog.show();
        // The title depends on the key. This class only passes PAY_METHOD_KEY, which gives
        // "请选择付款方式"; a key matching none of the four keeps the dialog's own title.
        if (BillKeys.BILL_STATE_KEY.equals(opKey)) {
            issueDialog.setTitleText("请选择是否开票");
        } else if (BillKeys.PAY_METHOD_KEY.equals(opKey)) {
            issueDialog.setTitleText("请选择付款方式");
        } else if (BillKeys.PROCEEDS_RECORD_TYPE_KEY.equals(opKey)) {
            issueDialog.setTitleText("请选择分类");
        } else if (BillKeys.PROCEEDS_BATCH_KEY_2.equals(opKey)) {
            issueDialog.setTitleText("请选择回款期次");
        }
        issueDialog.setIssues(payOptions);
        issueDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                OrderIssue issue = (OrderIssue) listView.getItemAtPosition(position);
                // The option's key becomes payMethod, which is sent as is and parsed to an int for
                // the bean. Its text is shown in the row, with the hint cleared.
                payMethod = issue.getKey();
                payMethodText.setHint("");
                payMethodText.setText(issue.getText());
                issueDialog.dismiss();
            }
        });
    }
}
