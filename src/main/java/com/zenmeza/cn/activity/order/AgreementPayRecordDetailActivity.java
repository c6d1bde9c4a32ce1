/*
 * Shows one contract delivery or payment record. The OrderDelivery passed as "bean" supplies only
 * the id, and LoadDetailTask fetches the full record from the server to fill the text views.
 * Changes arrive in two ways. EditPayRecordActivity (request code 0) returns a bean that is drawn
 * directly, and an OrderDelivery posted on the EventBus triggers a fresh load. Deleting asks for
 * confirmation and runs DeleteRecordTask, which on success sets RESULT_OK, posts a StageStatistic
 * event and closes. Both tasks share loadingDialog: each opens it in onPreExecute and dismisses it
 * in onPostExecute.
 */
package com.zenmeza.cn.activity.order;

import de.greenrobot.event.EventBus;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.OrderDelivery;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DeleteDialogUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import org.json.JSONObject;

/**
 * 合同支付订单详情界面
 *
 */
public class AgreementPayRecordDetailActivity extends BaseActivity {

    /**
     * Value views filled by showDelivery. Each sits inside a LinearLayout that
     * setTextOrPlaceholder makes visible when there is content.
     */
    private TextView proNameView;
    private TextView numView;
    private TextView measureView;
    private TextView moneyView;
    private TextView payDateView;
    private TextView receiverView;
    private TextView memoView;
    private TextView allMoneyView;

    ImageView editButton;
    ImageView deleteButton;

    TextView hintView;
    ScrollView contentView;
    /**
     * Progress dialog opened by whichever task starts and dismissed in that task's finally block.
     */
    Dialog loadingDialog;

    /**
     * The current record. It is replaced by the server response or by the bean returned from the
     * edit screen.
     */
    private OrderDelivery delivery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agreement_pay_record_detail);
        initBackButton();

        // Registered here and unregistered in onDestroy, so onEventMainThread receives
        // OrderDelivery posts only while this activity exists.
        EventBus.getDefault().register(this);

        delivery = (OrderDelivery) getIntent().getSerializableExtra("bean");

        // Views are bound before the task starts because onPostExecute writes to them.
        bindViews();

        setListeners();

        // The arguments are the user id and then the delivery id, the order in which
        // doInBackground reads params.
        new LoadDetailTask().execute(this.userId, delivery.getDeliveryId() + "");

    }

    private void bindViews() {
        proNameView = (TextView) findViewById(R.id.agreement_pay_pro_name);
        numView = (TextView) findViewById(R.id.agreement_pay_num);
        measureView = (TextView) findViewById(R.id.agreement_pay_record_measure);
        moneyView = (TextView) findViewById(R.id.agreement_pay_record_money);
        payDateView = (TextView) findViewById(R.id.agreement_pay_record_pay_date);
        memoView = (TextView) findViewById(R.id.agreement_pay_record_memo);
        receiverView = (TextView) findViewById(R.id.agreement_pay_record_receiver);
        allMoneyView = (TextView) findViewById(R.id.agreement_pay_plan_all_money);

        editButton = (ImageView) findViewById(R.id.title_edit);
        deleteButton = (ImageView) findViewById(R.id.title_del);

        hintView = (TextView) findViewById(R.id.agreement_pay_detail_record_hintmsg);
        contentView = (ScrollView) findViewById(R.id.agreement_pay_detail_record_content);
    }

    /**
     * EventBus calls this on the main thread for any posted OrderDelivery. Only the posted
     * object's id is used, and the record is reloaded from the server.
     */
    public void onEventMainThread(OrderDelivery delivery) {
        new LoadDetailTask().execute(this.userId, delivery.getDeliveryId() + "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setListeners() {
        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditPayRecordActivity.class);
                intent.putExtra("bean", delivery);
                AgreementPayRecordDetailActivity.this.startActivityForResult(intent, 0);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The confirmation dialog appears only when the network check passes. Otherwise
                // the net_error string is toasted.
                if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                    DeleteDialogUtils.showDeleteConfirmDialog(context, new DeleteDialogUtils.DeleteConfirmListener() {

                        @Override
                        public void onClick() {
                            new DeleteRecordTask().execute(delivery.getDeliveryId() + "");
                        }
                    });
                } else {
                    ToastUtil.showBottomToast(context, getString(R.string.net_error));
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 0 identifies the edit screen. A returned bean replaces the record and is
        // drawn without a reload, while a missing bean leaves the screen unchanged.
        if (resultCode == RESULT_OK && requestCode == 0) {
            OrderDelivery _delivery = (OrderDelivery) data.getSerializableExtra("bean");
            if (_delivery != null) {
                this.delivery = _delivery;
                showDelivery(delivery);
            }
        }
    }

    private void showDelivery(OrderDelivery delivery) {
        setTextOrPlaceholder(proNameView, delivery.getProName());
        setTextOrPlaceholder(numView, delivery.getOrigMeasureNum() + "");
        setTextOrPlaceholder(measureView, delivery.getOrigMeasureName());
        // The price is turned into a string and parsed back to a double so it can be formatted as
        // currency.
        setTextOrPlaceholder(moneyView,
                NumberFormatUtils.formatCurrency(Double.parseDouble(delivery.getPrice() + "")));
        setTextOrPlaceholder(payDateView, delivery.getDeliveryDate());
        setTextOrPlaceholder(receiverView, delivery.getReceiver());
        setTextOrPlaceholder(memoView, delivery.getMemo());
        // The total is price times the original measure quantity. For example, price "12.5" and
        // quantity "4" give 50.0 before formatCurrency. A non-numeric or empty value throws
        // NumberFormatException.
        setTextOrPlaceholder(
                allMoneyView,
                NumberFormatUtils.formatCurrency(
                        Double.parseDouble(delivery.getPrice()) * Double.parseDouble(delivery.getOrigMeasureNum())) + "");
    }

    // 内容为空时显示“暂无数据”，否则显示内容
    private void setTextOrPlaceholder(TextView textView, String contentString) {
        // Empty content gets the placeholder and leaves the parent's visibility as the layout set
        // it. Only non-empty content makes the parent visible, so each view's parent must be a
        // LinearLayout or the cast fails.
        if (StringUtil.isEmpty(contentString)) {
            textView.setText("暂无数据");
        } else {
            // set parent visible
            ((LinearLayout) textView.getParent()).setVisibility(View.VISIBLE);
            textView.setText(contentString);
        }
    }

    private class LoadDetailTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            return ApiRequests.queryDeliveryRecords(params[0], params[1]);

        }

        @Override
        protected void onPreExecute() {

            loadingDialog = DialogManager.getInstance().showDialog(context);

        }

        @Override
        protected void onPostExecute(String result) {

            try {

                // handleResponseCode decides whether the body is usable. When it returns false,
                // nothing on the screen changes here.
                if (SessionManager.getInstance().handleResponseCode(context, result)) {

                    Gson gson = new Gson();
                    // The whole body is mapped onto OrderDelivery. A null result, which Gson
                    // returns for an empty body, shows the hint and hides the content.
                    delivery = gson.fromJson(result, OrderDelivery.class);

                    if (delivery == null) {
                        hintView.setVisibility(View.VISIBLE);
                        contentView.setVisibility(View.GONE);
                    } else {
                        hintView.setVisibility(View.GONE);
                        contentView.setVisibility(View.VISIBLE);

                        showDelivery(delivery);
                    }
                }

            } catch (Exception e) {
                // Parse and display errors are only logged. The finally block still dismisses the
                // dialog.
                e.printStackTrace();
            } finally {
                if (loadingDialog != null && loadingDialog.isShowing()) {

                    loadingDialog.dismiss();
                }

            }
        }

    }

    private class DeleteRecordTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            // The delete request sends only the delivery id, through queryDelivery.
            return ApiRequests.queryDelivery(params[0]);

        }

        @Override
        protected void onPreExecute() {

            loadingDialog = DialogManager.getInstance().showDialog(context);

        }

        @Override
        protected void onPostExecute(String result) {

            try {

                if (SessionManager.getInstance().handleResponseCode(context, result)) {
                    JSONObject jsonResult = new JSONObject(result);
                    // The body must carry a boolean "result" and a string "msg". A missing key
                    // throws JSONException into the catch, and msg is toasted whatever the
                    // outcome.
                    boolean success = jsonResult.getBoolean("result");
                    String message = jsonResult.getString("msg");
                    ToastUtil.showShortToastNoGravity(context, message);
                    if (success) {
                        // RESULT_OK tells the caller the record is gone. The StageStatistic event
                        // (code 23 with its label) is posted to subscribers before the screen
                        // closes.
                        AgreementPayRecordDetailActivity.this.setResult(RESULT_OK);
                        EventBus.getDefault().post(new StageStatistic(23, "删除合同交付记录"));
                        AgreementPayRecordDetailActivity.this.finish();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (loadingDialog != null && loadingDialog.isShowing()) {

                    loadingDialog.dismiss();
                }

            }
        }

    }

}
