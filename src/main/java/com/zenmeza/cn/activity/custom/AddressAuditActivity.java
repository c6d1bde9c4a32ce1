/*
 * Shows one customer address-change request for review and lets the user approve or reject it.
 * onCreate reads the request id from the "PID" extra and starts AuditLoadTask, which fetches the
 * detail, parses it into addressBean and fills the views through bindData. The approval button
 * then branches on addressBean's state. States 2 and 3 open a read-only dialog with the recorded
 * audit. Any other state opens an input dialog that writes the opinion into addressBean and starts
 * AuditSubmitTask. The shared fields addressBean, auditState and auditDialog carry data between
 * the UI callbacks and the two background tasks.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.AddressAuditDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.OrderAuditInfoDialog;
import com.zenmeza.cn.entity.CustomAddressModifyBean;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAuditActivity extends BaseActivity {

    private TextView custNameView;
    private TextView chargeNameView;
    private TextView newAddressView;
    private TextView oldAddressView;
    private TextView modifyCauseView;
    private TextView contentView;

    private Button approvalButton;
    private LinearLayout newAddressLayout;
    private LinearLayout oldAddressLayout;

    private TextView timeView;
    private TextView subTimeView;
    /**
     * Null until AuditLoadTask parses a response, and stays null if loading or parsing fails.
     * Every click path checks it before use, and AuditSubmitTask writes the chosen state and
     * auditor into this same object before sending it.
     */
    CustomAddressModifyBean addressBean;

    /**
     * Request id read from the "PID" extra and passed as the first parameter of the detail query;
     * it stays null when the extra is absent.
     */
    private String pid;

    private Window dialogWindow;
    /**
     * Kept as a field, not a local, so that onAuditSubmitted can close the input dialog once the
     * server replies.
     */
    private AddressAuditDialog auditDialog;
    /**
     * State sent on submit. It starts at 2, so confirming without touching the radio group sends
     * 2. The radio listener switches it between 2 and 3. It is never reset, so a later dialog in
     * the same activity starts from the last choice.
     */
    private int auditState = 2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_audit);

        initBackButton();

        if (getIntent() != null) {
            pid = getIntent().getStringExtra("PID");
        }

        // Views must be looked up before the load task starts, because onDetailLoaded calls
        // bindData, which writes into them.
        initViews();

        // 加载待审批单据
        new AuditLoadTask().execute(pid, userId);
    }

    private void initViews() {
        custNameView = (TextView) findViewById(R.id.custom_name);
        chargeNameView = (TextView) findViewById(R.id.charge_name);
        newAddressView = (TextView) findViewById(R.id.tv_new_address);
        oldAddressView = (TextView) findViewById(R.id.tv_old_address);
        modifyCauseView = (TextView) findViewById(R.id.tv_modify_cause);
        subTimeView = (TextView) findViewById(R.id.sub_time);
        contentView = (TextView) findViewById(R.id.content_tv);

        approvalButton = (Button) findViewById(R.id.btn_address_modify_approval);
        newAddressLayout = (LinearLayout) findViewById(R.id.layout_new_address);
        oldAddressLayout = (LinearLayout) findViewById(R.id.layout_old_address);

        timeView = (TextView) findViewById(R.id.time_tv);

        // The activity itself is the listener, and onClick tells the three sources apart by view
        // id.
        approvalButton.setOnClickListener(this);
        newAddressLayout.setOnClickListener(this);
        oldAddressLayout.setOnClickListener(this);
    }

    /**
     * Copies the bean's fields into the views. State 2 or 3 counts as already audited: the content
     * line shows "auditor:opinion" and the button reads 审批信息. Any other state shows 尚未审批 and
     * labels the button for approval. For example, state 3 with auditor "A" and opinion "B" shows
     * "A:B". The same 2/3 split in onClick keeps the label and the action in step.
     */
    public void bindData(CustomAddressModifyBean bean) {
        custNameView.setText(bean.getCustName());
        chargeNameView.setText(bean.getCreateuserName());

        newAddressView.setText(bean.getNewAddress());
        modifyCauseView.setText(bean.getMemo());
        oldAddressView.setText(bean.getAddress());

       timeView.setText(bean.getAuditTime());
        subTimeView.setText(bean.getCreatetime());

        if (2 == bean.getState()) {
            contentView.setText(bean.getAudituserName() + ":" + bean.getAuditTxt());
            approvalButton.setText("审批信息");
        } else if (3 == bean.getState()) {
            contentView.setText(bean.getAudituserName() + ":" + bean.getAuditTxt());
            approvalButton.setText("审批信息");
        } else {
            contentView.setText("尚未审批");
            approvalButton.setText("地址变更审批");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.btn_address_modify_approval) {

            // Clicks that arrive before the detail has loaded, or after a failed load, do nothing.
            if (addressBean == null) {
                // 数据尚未加载成功
                return;
            }

            if (2 == addressBean.getState()) {
                showAuditInfoDialog(addressBean);
            } else if (3 == addressBean.getState()) {
                showAuditInfoDialog(addressBean);
            } else {
                showAuditDialog();
            }

        } else if (v.getId() == R.id.layout_new_address) {
            // addressBean may still be null here; both map openers ignore a null bean.
            openNewAddressMap(addressBean);

        } else if (v.getId() == R.id.layout_old_address) {
            openOldAddressMap(addressBean);
        }
    }

    /**
     * Opens CustomMapActivity on the request's original address. Coordinates are passed as strings
     * built by concatenation, for example 116.4 becomes "116.4", together with the address text
     * and flag "1". If the address or either coordinate counts as empty to StringUtil, only a
     * toast is shown.
     */
    public void openOldAddressMap(CustomAddressModifyBean bean) {

        if(null != bean){

            if (StringUtil.isEmpty((Object) bean.getAddress()) || StringUtil.isEmpty(Double.valueOf(bean.getLatitude())) || StringUtil.isEmpty(Double.valueOf(bean.getLongitude()))) {
                ToastUtil.showToast(this, "地址信息为空");

            } else {
                Intent intent = new Intent(this, CustomMapActivity.class);
                intent.putExtra("location", bean.getAddress());
                intent.putExtra("lon", bean.getLongitude() + "");
                intent.putExtra("lat", bean.getLatitude() + "");
                intent.putExtra("flag", "1");
                startActivity(intent);
            }
        }
    }

    /**
     * Same as openOldAddressMap, but it uses the requested new address and the new coordinates,
     * with its own empty-data toast.
     */
    public void openNewAddressMap(CustomAddressModifyBean bean) {

        if(null != bean){

            if (StringUtil.isEmpty((Object) bean.getNewAddress()) || StringUtil.isEmpty(Double.valueOf(bean.getNewLatitude())) || StringUtil.isEmpty(Double.valueOf(bean.getNewLongitude()))) {
                ToastUtil.showToast(this, "地址信息不能为空");

            } else {
                Intent intent = new Intent(this, CustomMapActivity.class);
                intent.putExtra("location", bean.getNewAddress());
                intent.putExtra("lon", bean.getNewLongitude() + "");
                intent.putExtra("lat", bean.getNewLatitude() + "");
                intent.putExtra("flag", "1");
                startActivity(intent);
            }
        }
    }

    private void showAuditDialog() {
        // A fresh dialog is built on every click, and the field always points at the latest one.
        auditDialog = new AddressAuditDialog(this, R.style.popup_dialog_style,"120");

        dialogWindow = auditDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The window gets the activity's WindowManager from WINDOW_SERVICE before the dialog is
        // shown.
        dialogWindow.setWindowManager(windowManager, null, null);
        auditDialog.setCanceledOnTouchOutside(true);
        auditDialog.show();

        auditDialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.order_audit_dialog_cancel:
                        auditDialog.dismiss();
                        break;
                    case R.id.order_audit_dialog_done:
                        // An empty opinion only shows a toast and leaves the dialog open; nothing
                        // is sent.
                        if (StringUtil.isEmpty((Object) auditDialog.getInputText())) {
                            ToastUtil.showShortToastNoGravity(AddressAuditActivity.this, "审批意见不能为空!");
                        } else {
                            // Only the opinion text is stored here. AuditSubmitTask adds the state
                            // and auditor id in the background just before the request.
                            addressBean.setAuditTxt(auditDialog.getInputText());
                            // 更新审批信息
                            new AuditSubmitTask().execute();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        auditDialog.setCheckedListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Radio buttons map to the state values used in bindData: the ok button gives 2
                // and the not button gives 3. Other ids leave auditState unchanged.
                switch (checkedId) {
                    case R.id.order_audit_dialog_rt_ok:
                        AddressAuditActivity.this.auditState = 2;
                        break;
                    case R.id.order_audit_dialog_rt_not:
                        AddressAuditActivity.this.auditState = 3;
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * Read-only dialog for a request that was already audited. It is filled from the bean after
     * show(), and its done button only closes it.
     */
    private void showAuditInfoDialog(CustomAddressModifyBean bean) {
        final OrderAuditInfoDialog dialog = new OrderAuditInfoDialog(this, R.style.popup_dialog_style);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        dialogWindow.setWindowManager(windowManager, null, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setAuditInfo(bean);
        dialog.setDoneClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.order_audit_info_dialog_done:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Loads the request detail. Params are [pid, userId]. The raw response string is handed to
     * onDetailLoaded on the UI thread.
     */
    private class AuditLoadTask extends AsyncTask<String, Void, String> {

        /**
         * Each task instance keeps its own loading dialog, so the dialog it opened in onPreExecute
         * is the one it closes.
         */
        private LoadingDialog loadingDialog = null;

        @Override
        protected String doInBackground(String... params) {
            return requestDetail(params);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showTipDialog(AddressAuditActivity.this, "请稍后...");
        }

        @Override
        protected void onPostExecute(String result) {
            onDetailLoaded(result);
        }

        protected String requestDetail(String... params) {
            String result = null;
            try {
                // Any exception from the request is logged and leaves result null. That null still
                // goes on to handleResponseCode.
                result = ApiRequests.queryAuditDetail(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        protected void onDetailLoaded(String result) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // The body is parsed only when SessionManager accepts the response. It is read as a
            // single JSON object mapped onto CustomAddressModifyBean. A parse exception is logged
            // and leaves addressBean unchanged.
            if (SessionManager.getInstance().handleResponseCode(AddressAuditActivity.this,
                    result)) {

                try {

                    Gson gson = new Gson();
                    addressBean = gson.fromJson(result, CustomAddressModifyBean.class);

                    if (null == addressBean) {
                        ToastUtil.showLongToast(AddressAuditActivity.this, "获取数据失败");

                    }else{
                        bindData(addressBean);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the audit result. It takes no parameters and reads addressBean, auditState and userId
     * from the activity when it runs.
     */
    private class AuditSubmitTask extends AsyncTask<String, Void, String> {
        private LoadingDialog loadingDialog = null;

        @Override
        protected String doInBackground(String... params) {
            return submitAudit(params);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showTipDialog(AddressAuditActivity.this, "请稍后...");
        }

        @Override
        protected void onPostExecute(String result) {
            onAuditSubmitted(result);
        }

        protected String submitAudit(String... params) {
            String result = null;
            try {
                // Stamps the chosen state and the current user as auditor. If userId is not a
                // valid long, parseLong throws, the catch logs it and the task returns null.
                addressBean.setState(auditState);
                addressBean.setAuditUser(Long.parseLong(userId));
                result = ApiRequests.saveCustomerAddressModify(addressBean);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * Expects a JSON object with a boolean "result" and a string "msg", and shows "msg" in
         * either case. On true it writes 0 under MY_AUDIT_CHECK_KEY and closes the activity. On
         * false the activity stays open.
         */
        protected void onAuditSubmitted(String result) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (SessionManager.getInstance().handleResponseCode(AddressAuditActivity.this,
                    result)) {

                try {
                    JSONObject jo = new JSONObject(result);
                    boolean b = jo.getBoolean("result");
                    ToastUtil.showLongToast(AddressAuditActivity.this, jo.getString("msg"));
                    if (b) {
                        AppPrefs.saveLongValue(AddressAuditActivity.this, AppConstants.MY_AUDIT_CHECK_KEY, 0);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (auditDialog != null && auditDialog.isShowing()) {
                        auditDialog.dismiss();
                    }
                }
            }
        }
    }
}
