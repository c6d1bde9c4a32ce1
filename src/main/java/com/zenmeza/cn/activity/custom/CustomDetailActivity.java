/*
 * Shows one customer's details passed in through the launching Intent, with an optional company
 * registration panel, and loads the customer's extra form entries in the background. initViews
 * reads the Intent extras, binds the views and calls fillCustom. LoadFormsTask then refills the
 * shared forms list that the DynamicDetailAdapter renders, and stores that list on the customer.
 * While registered on EventBus, a posted Custom replaces the shown one and updates the address,
 * longitude and latitude kept in fields. Taps open a call/SMS sheet, a number list, or the edit,
 * map or address-record screens, and pressing back returns the current customer as the result.
 */
package com.zenmeza.cn.activity.custom;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.DynamicDetailAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.CustomPhoneDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.PhoneTelDialog;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.CustomSourceDetailEntity;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomDetailActivity extends BaseActivity {

    /**
     * The customer on screen. It is set from the "bean" extra, replaced by EventBus events, and
     * sent back as the result on back press.
     */
    Custom custom;
    private TextView nameView;
    private TextView phoneView;
    private TextView typeView;
    private TextView addressView;
    private TextView professionView;
    private TextView chargeView;
    private TextView followText;
    private TextView valueView;
    private TextView creatTime;// 创建时间
    private TextView followTime;// 跟进时间
    private TextView visitTime;// 拜访时间
    private LinearLayout phoneLayout;
    private TextView addressModifyRecords;
    private ImageView modifyButton;
    private ImageView phoneIcon;
    private CustomPhoneDialog actionDialog;
    /**
     * Last known location and address. They are copied back into custom before the editor opens
     * and are sent to the map screen.
     */
    private String longitude;
    private String latitude;
    private String address;

    private ListView expandListView;
    View dividerLine;
    private DynamicDetailAdapter adapter;
    /**
     * Backing list for the adapter. It is cleared and refilled in place, never replaced, so the
     * adapter built over it sees each change after notifyDataSetChanged.
     */
    private List<DynimacFormBean> forms = new ArrayList<DynimacFormBean>();

    /**
     * Created on the first tap that has several numbers, then reused.
     */
    private PhoneTelDialog listDialog;
    LinearLayout customSourceLayout;
    /**
     * Optional registration details from the "customsource" extra; when null the panel stays
     * hidden.
     */
    CustomSourceDetailEntity customSource;
    private TextView regNoView;
    private TextView legalPersonView;
    private TextView domView;
    private TextView registerDateView;
    private TextView opBeginView;
    private TextView opScopeView;
    private TextView websiteView;
    private TextView regStatusView;
    private TextView regCapView;
    private TextView contactNameView;
    private TextView contactPhoneView;
    private TextView contactTitleView;
    private TextView companyName;
    private TextView provinceView;
    private TextView cityView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_userdetail);
        initBackButton();
        // Registered here and unregistered in onDestroy, so onEventMainThread only receives Custom
        // events while this screen exists.
        EventBus.getDefault().register(this);
        initViews();

        // initViews must run first, because it sets custom and builds the adapter that the task
        // notifies. The params reach queryCustomerStock in this order: userId as params[0], custId
        // as params[1].
        new LoadFormsTask().execute(userId, custom.getCustId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread for each posted Custom. The new address is compared with the one
     * held before the update. If they differ, the audit count is raised by one locally, so a count
     * of 2 shows "3条" without a reload. TextUtils.equals treats two nulls as equal.
     */
    public void onEventMainThread(Custom custom) {
        Logger.logError(tag, "custAddr==" + address + "custom.getCustAddr()== "
                + custom.getCustAddr());
        if (!TextUtils.equals(address, custom.getCustAddr())) {
            Logger.logError(tag, "修改了客户地址");
            custom.setCustAuditNum(custom.getCustAuditNum() + 1);
        }
        longitude = custom.getLongitude();
        latitude = custom.getLatitude();
        address = custom.getCustAddr();
        // The fields are updated before fillCustom, so later map and edit taps use the new
        // location.
        this.custom = custom;
        fillCustom(custom);
    }

    void initViews() {
        // The "bean" extra is required: custom.getLongitude() is called on it below without a
        // check.
        custom = (Custom) getIntent().getSerializableExtra("bean");
        customSource = (CustomSourceDetailEntity) getIntent().getSerializableExtra(
            "customsource");
        nameView = (TextView) findViewById(R.id.tv_name);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        typeView = (TextView) findViewById(R.id.tv_type);
        addressView = (TextView) findViewById(R.id.tv_address);
        professionView = (TextView) findViewById(R.id.tv_profession);
        chargeView = (TextView) findViewById(R.id.tv_charge);
        followText = (TextView) findViewById(R.id.tv_follow);
        valueView = (TextView) findViewById(R.id.tv_custom_value);
        modifyButton = (ImageView) findViewById(R.id.modifycustom);
        phoneLayout = (LinearLayout) findViewById(R.id.ll_phone);
        followTime = (TextView) findViewById(R.id.tv_follow_time);
        creatTime = (TextView) findViewById(R.id.tv_creat_time);
        visitTime = (TextView) findViewById(R.id.tv_visit_time);
        dividerLine = findViewById(R.id.view_line);
        phoneIcon = (ImageView) findViewById(R.id.iv_phone);
        customSourceLayout = (LinearLayout) findViewById(R.id.cutomer_source_info);
        regNoView = (TextView) findViewById(R.id.tv_regNo);
        legalPersonView = (TextView) findViewById(R.id.tv_legalPerson);
        domView = (TextView) findViewById(R.id.tv_dom);
        registerDateView = (TextView) findViewById(R.id.tv_registerDate);
        opBeginView = (TextView) findViewById(R.id.tv_opbegin);
        opScopeView = (TextView) findViewById(R.id.tv_opscope);
        websiteView = (TextView) findViewById(R.id.tv_website);
        regStatusView = (TextView) findViewById(R.id.tv_regStatus);
        regCapView = (TextView) findViewById(R.id.tv_regcap);
        contactNameView = (TextView) findViewById(R.id.tv_contact_name);
        contactPhoneView = (TextView) findViewById(R.id.tv_contact_phone);
        contactTitleView = (TextView) findViewById(R.id.tv_contact_duty);
        companyName = (TextView) findViewById(R.id.tv_company_name);
        provinceView = (TextView) findViewById(R.id.tv_province);
        cityView = (TextView) findViewById(R.id.tv_city);
        addressModifyRecords = (TextView) findViewById(R.id.tv_address_modify_records);

        // When registration info is present, its panel takes the place of the divider line;
        // otherwise only the divider shows.
        if (customSource != null) {
            customSourceLayout.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.GONE);
            fillSourceDetail(customSource);
        } else {
            customSourceLayout.setVisibility(View.GONE);
            dividerLine.setVisibility(View.VISIBLE);
        }
        phoneLayout.setOnClickListener(this);
        modifyButton.setOnClickListener(this);
        // A missing extra defaults to 1, so the edit icon is hidden only when the caller passes 0.
        if (getIntent().getIntExtra("canEditFlag", 1) == 0) {// 修改客户隐藏该图标
            modifyButton.setVisibility(View.GONE);
        }
        longitude = custom.getLongitude();
        latitude = custom.getLatitude();
        address = custom.getCustAddr();
        // The adapter must exist before fillCustom runs, since fillCustom calls
        // notifyDataSetChanged on it.
        initExpandList();
        fillCustom(custom);
    }

    /**
     * 渲染公司工商信息
     *
     * @param entity
     */
    private void fillSourceDetail(CustomSourceDetailEntity entity) {
        regNoView.setText(entity.regNo);
        legalPersonView.setText(entity.legalPerson);
        domView.setText(entity.dom);
        registerDateView.setText(entity.registerDate);
        opBeginView.setText(entity.opbegin);
        opScopeView.setText(entity.opscope);
        websiteView.setText(entity.website);
        regStatusView.setText(entity.regStatus);
        // A registered capital of exactly "0" leaves the text unset and shows the hint. Any other
        // value gets the unit suffix, so "500" shows "500万元".
        if ("0".equals(entity.regcap)) {
            regCapView.setHint("暂无");
        } else {
            regCapView.setText(entity.regcap + "万元");
        }
        contactNameView.setText(entity.contact);
        contactPhoneView.setText(entity.phone);
        contactTitleView.setText(entity.title);
        provinceView.setText(entity.province);
        cityView.setText(entity.city);
        companyName.setText(entity.companyName);
    }

    private void initExpandList() {
        expandListView = (ListView) findViewById(R.id.expand_listview);
        // An existing adapter is reused and refreshed. Either way, the list view is pointed at it
        // again.
        if (adapter == null) {
            adapter = new DynamicDetailAdapter(context, forms);
        } else {
            adapter.notifyDataSetChanged();
        }
        expandListView.setAdapter(adapter);

    }

    void fillCustom(Custom custom) {

        if (custom != null) {
            nameView.setText(custom.getCustName());
            // Each "暂无" hint appears only while the matching text is empty.
            nameView.setHint("暂无");
            typeView.setText(custom.getCustTypeDisplay());
            typeView.setHint("暂无");
            valueView.setText(custom.getCustValueDisplay());
            valueView.setHint("暂无");
            // Nothing in this class makes the arrow visible again after it is hidden here.
            if (TextUtils.isEmpty(custom.getCustAddr())) {
                findViewById(R.id.address_more_iv).setVisibility(View.GONE);
            }
            addressView.setText(custom.getCustAddr());
            addressView.setHint("暂无");
            chargeView.setText(custom.getUserName());
            chargeView.setHint("暂无");
            // exUserName wins when it is non-empty; otherwise the follow users' names are joined
            // with commas.
            followText
                    .setText(TextUtils.isEmpty(custom.getExUserName()) ? joinUserNames(custom
                            .getFollowUser()) : custom.getExUserName());
            followText.setHint("暂无");
            // A count of zero clears the text so the hint shows. A count of 4 shows "4条".
            if (custom.getCustAuditNum() == 0) {
                addressModifyRecords.setText("");
                addressModifyRecords.setHint("暂无");
            } else {
                addressModifyRecords.setText(String.format("%s条", custom.getCustAuditNum()));
            }
            // The field may hold several comma-separated numbers. It is shown as stored, and the
            // icon appears only when the field is non-empty.
            if (!TextUtils.isEmpty(custom.getCustPhone())) {
                phoneView.setText(custom.getCustPhone());
                phoneIcon.setVisibility(View.VISIBLE);
            } else {
                phoneIcon.setVisibility(View.GONE);
                phoneView.setText("");
                phoneView.setHint("暂无电话");
            }
            creatTime.setText(custom.getCreatTime());
            creatTime.setHint("暂无");
            followTime.setText(custom.getFollowTime());
            followTime.setHint("暂无");
            visitTime.setText(custom.getVisitTime());
            visitTime.setHint("暂无");
            professionView.setText(custom.getIndustry());
            professionView.setHint("暂无");
        }
        // Only a non-empty list replaces forms; a null or empty list keeps the entries loaded
        // earlier. Storing forms back on custom keeps the customer and the adapter on one list.
        if (custom.getExpandForms() != null && custom.getExpandForms().size() > 0) {

            forms.clear();
            forms.addAll(custom.getExpandForms());
            custom.setExpandForms(forms);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each name is added with a trailing comma, and the last character is trimmed at the end:
     * users A and B give "A,B," and then "A,B". A null list gives "".
     */
    private String joinUserNames(List<User> follows) {
        if (follows == null) {
            return "";
        }
        String userName = "";
        for (int i = 0; i < follows.size(); i++) {
            userName = userName + follows.get(i).getUserName() + ",";
        }
        // Guards the trim. With an empty list, userName is "" and length - 1 would be -1.
        if (StringUtil.isEmpty(userName)) {
            return "";
        }
        return userName.substring(0, userName.length() - 1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Several ids share the phone action, so any part of the phone row can trigger it.
        switch (v.getId()) {
            case R.id.l_phone:
            case R.id.ll_phone:
            case R.id.tv_phone:
            case R.id.iv_phone:
            case R.id.tv_phone_name:
                if (custom != null && StringUtil.isNotEmpty(custom.getCustPhone())) {
                    List<String> list = new ArrayList<String>();
                    // The stored phone is split on commas. One number opens the call/SMS sheet
                    // directly, and several open a list; "111,222" gives a list with two entries.
                    list.addAll(NumberFormatUtils.splitCommaList(custom.getCustPhone()));
                    if (list.size() == 1) {
                        showContactDialog(list.get(0));
                    } else {
                        showPhoneDialog(list);
                    }
                }
                break;
            case R.id.modifycustom:

                Intent intent = new Intent(this, EditCustomActivity.class);
                // The address and coordinates held in fields are written into custom first, since
                // an event may have changed them after custom was set.
                custom.setCustAddr(address);
                custom.setLongitude(longitude);
                custom.setLatitude(latitude);
                intent.putExtra("custom", custom);
                startActivity(intent);

                break;
            case R.id.l_address:
                // If any of address, longitude or latitude is empty, a toast is shown instead of
                // opening the map.
                if (custom != null
                        && (StringUtil.isEmpty(address) || StringUtil.isEmpty(longitude) || StringUtil
                                .isEmpty(latitude))) {
                    ToastUtil.showToastRes(context, R.string.custom_no_address);
                } else {
                    intent = new Intent(this, CustomMapActivity.class);
                    intent.putExtra("location", address);
                    intent.putExtra("lon", longitude);
                    intent.putExtra("lat", latitude);
                    intent.putExtra("flag", "1");
                    startActivity(intent);
                }

                break;
            case R.id.address_modify_records:
                // Sends the whole current customer, including any audit count raised locally by an
                // event.
                intent = new Intent(context, AddressModifyRecordActivity.class);
                intent.putExtra("bean", custom);
                startActivity(intent);
                break;
            default:

                break;
        }
    }

    private void showContactDialog(final String phone) {
        // One sheet is reused across taps. A new listener is set on each call, and it captures
        // that call's phone, so the buttons act on the latest number.
        if (actionDialog == null) {
            actionDialog = new CustomPhoneDialog(this, R.style.popup_dialog_style);
        }

        Window window = actionDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null,
            null);
        actionDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        actionDialog.show();

        actionDialog.setCallText(phone);
        actionDialog.setMessageText(phone);
        actionDialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_call:
                        Intent intent = new Intent();
                        // DIAL opens the dialer with the number filled in; it does not place the
                        // call itself.
                        intent.setAction("android.intent.action.DIAL");
                        intent.setData(Uri.parse("tel:" + phone));
                        startActivity(intent);
                        actionDialog.dismiss();
                        break;
                    case R.id.dialog_message:
                        Intent sendIntent = new Intent();
                        // SENDTO with an smsto: URI opens a messaging app addressed to the number.
                        sendIntent.setAction("android.intent.action.SENDTO");
                        sendIntent.setData(Uri.parse("smsto:" + phone));
                        startActivity(sendIntent);
                        actionDialog.dismiss();
                        break;
                    case R.id.dialog_cancle:
                        actionDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void showPhoneDialog(List<String> phones) {
        if (listDialog == null) {
            listDialog = new PhoneTelDialog(context, R.style.popup_dialog_style);
        }

        Window window = listDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowManager(
            (WindowManager) context.getSystemService(Context.WINDOW_SERVICE), null, null);
        listDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        listDialog.show();
        // The number list is passed in after show; this listener handles only the cancel button.
        listDialog.setPhones(phones);
        listDialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_tv_cancle:
                        listDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The current customer, with any event updates and local audit-count changes, goes back to
        // the caller under "bean" with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("bean", custom);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
        finish();
    }

    /**
     * Fetches the customer's extra forms off the main thread. onPreExecute shows a loading dialog,
     * doInBackground calls the API, and onPostExecute parses the reply on the main thread, where
     * it may touch views and the shared list.
     */
    private class LoadFormsTask extends AsyncTask<String, Integer, String> {
        private LoadingDialog loadingDialog = null;

        @Override
        protected String doInBackground(String... params) {
            String result = requestData(params);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            parseResult(result);
        }

        protected String requestData(String... params) {
            String result = ApiRequests.queryCustomerStock(params[0], params[1]);
            return result;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showTipDialog(
                CustomDetailActivity.this.context, "正在加载数据, 请稍候...");
        }

        protected void parseResult(String result) {
            // The dialog is closed before parsing, so it goes away even when parsing throws.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            try {
                // The reply is parsed only when the session manager accepts its response code. Any
                // exception is printed, and the screen keeps its earlier forms.
                if (SessionManager.getInstance().handleResponseCode(
                    CustomDetailActivity.this.context, result)) {
                    List<DynimacFormBean> all = JsonUtils.fromJson(result,
                        new TypeToken<List<DynimacFormBean>>() {
                        }.getType());
                    // A non-empty result replaces forms in place and reveals the section title and
                    // its line; an empty or null result leaves them as they were.
                    if (all != null && all.size() > 0) {
                        forms.clear();
                        forms.addAll(all);
                        findViewById(R.id.expand_tv).setVisibility(View.VISIBLE);
                        findViewById(R.id.expand_iv_line).setVisibility(View.VISIBLE);
                        custom.setExpandForms(forms);
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
