/*
 * Shows one order agreement for approval and sends the user to the approval or approval-info
 * screen. Launched with an order id, it loads the agreement on a background task, parses the JSON
 * into an AgreementBean and fills the bound views. Each text field's row is hidden when its value
 * is empty. The audit state picks the status image, and together with the audit user id it picks
 * the button label and click target. A StageStatistic event with count 37 reloads the same order,
 * so the screen refreshes without being restarted.
 */
package com.zenmeza.cn.activity.order;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.adapter.DynamicFormAdapter3;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.entity.AgreementBean;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.widget.ReListView;

import java.util.ArrayList;
import java.util.List;

public class AgreementApproveActivity extends BaseBindActivity {
    @Bind(R.id.agreement_title)
    TextView agreementTitle;
    @Bind(R.id.agreement_custom)
    TextView agreementCustom;
    @Bind(R.id.tv_agreement_number)
    TextView tvAgreementNumber;
    @Bind(R.id.sign_time)
    TextView signTime;
    @Bind(R.id.start_time)
    TextView startTime;
    @Bind(R.id.end_time)
    TextView endTime;
    @Bind(R.id.tv_custom_sign)
    TextView tvCustomSign;
    @Bind(R.id.tv_agreement_money)
    TextView tvAgreementMoney;
    @Bind(R.id.tv_agreement_state)
    TextView tvAgreementState;
    @Bind(R.id.about_business)
    TextView aboutBusiness;
    @Bind(R.id.tv_pay_methed)
    TextView tvPayMethed;
    @Bind(R.id.tv_delivery_place)
    TextView tvDeliveryPlace;
    @Bind(R.id.tv_product_service)
    TextView tvProductService;
    @Bind(R.id.contract_proper)
    TextView contractProper;
    @Bind(R.id.tv_remarks)
    TextView tvRemarks;
    @Bind(R.id.listview1)
    ReListView listview1;
    @Bind(R.id.iv_approve_state)
    ImageView ivApproveState;
    @Bind(R.id.btn_go_approve)
    Button btnGoApprove;
    @Bind(R.id.tv_approver)
    TextView tvApprover;

    /**
     * The same list instance is handed to the adapter on first display and then refilled in place,
     * so later loads only need notifyDataSetChanged.
     */
    private List<DynimacFormBean> formItems = new ArrayList<>();
    private DynamicFormAdapter3 adapter;
    /**
     * Read once from the launch intent and reused by every reload and by both click targets.
     */
    String orderId;
    /**
     * Stays null until a load succeeds, which is why the approve button handler checks it before
     * reading audit fields.
     */
    private AgreementBean agreement;

    /**
     * The extra key must match the one initViews reads, or orderId ends up null.
     */
    public static void launch(Context context, String orderId){
        Intent intent = new Intent(context,AgreementApproveActivity.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_agreement_approve;
    }

    @Override
    public void initViews() {
        // Registration is paired with unregister in onDestroy, so events stop once the activity is
        // destroyed.
        EventBus.getDefault().register(this);

        orderId = getIntent().getStringExtra("orderId");
        // When offline no task is started and no retry is scheduled, so the views keep their
        // layout defaults.
        if (isNetworkAvailable()) {
            new LoadAgreementTask().execute(orderId);
        }
    }
    /**
     * EventBus delivers to this method on the main thread by its name, so it can start the
     * AsyncTask and touch views; every count other than 37 is ignored.
     */
    public void onEventMainThread(StageStatistic stage) {
        if(stage.getCount()==37) {
            if (isNetworkAvailable()) {
                new LoadAgreementTask().execute(orderId);
            }
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * onPreExecute and onPostExecute run on the UI thread around the network call in
     * doInBackground, so the loading dialog brackets the request.
     */
    private class LoadAgreementTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected String doInBackground(String... params) {
           return fetchAgreement(params);
        }

        @Override
        protected void onPostExecute(String response) {
            handleResult(response);
        }

        protected String fetchAgreement(String... params) {
            // params[0] is the orderId passed to execute; the user id comes from the cached user
            // for this context.
            String response = ApiRequests.queryOrderHistory(UserCache.getUser(context).getUserId(), params[0]);
            return response;
        }

        protected void handleResult(String response) {
            // The dialog is dismissed before parsing, so it closes even when the response is
            // rejected or parsing throws.
            dismissProgressDialog();
            try {
                // Parsing happens only when handleResponseCode accepts the response; otherwise the
                // agreement and views keep their previous values.
                if (SessionManager.getInstance().handleResponseCode(context, response)) {
                    Gson gson = new Gson();
                    agreement = gson.fromJson(response, AgreementBean.class);
                    if(agreement!=null){
                        showAgreement(agreement);
                    }
                }
            } catch (Exception e) {
                // Any exception from parsing or from showAgreement, such as Double.parseDouble on
                // a non-numeric sum, is printed here, and fields not yet filled keep their earlier
                // content.
                e.printStackTrace();
            }

        }
    }

    public void showAgreement(AgreementBean agreement){
        setTextOrHide(agreementTitle,agreement.getOrderTitle());
        setTextOrHide(agreementCustom,agreement.getCustName());
        setTextOrHide(tvAgreementNumber,agreement.getOrderNo());
        // An empty date is passed through unchanged so setTextOrHide hides its row; only non-empty
        // dates are reformatted.
        setTextOrHide(signTime,StringUtil.isEmpty(agreement.getOrderDate())?agreement.getOrderDate():DateUtils.formatShortDate(agreement.getOrderDate()));
        setTextOrHide(startTime,StringUtil.isEmpty(agreement.getStartTime())?agreement.getStartTime():DateUtils.formatShortDate(agreement.getStartTime()));
        setTextOrHide(endTime,StringUtil.isEmpty(agreement.getEndTime())?agreement.getEndTime():DateUtils.formatShortDate(agreement.getEndTime()));
        setTextOrHide(tvCustomSign,agreement.getOrderUserName());
        // Same pass-through: an empty sum hides the row, while a sum like "1500" is parsed to
        // 1500.0 and then formatted as currency.
        setTextOrHide(tvAgreementMoney, StringUtil.isEmpty(agreement.getSum())?agreement.getSum():NumberFormatUtils.formatCurrency(Double.parseDouble(agreement.getSum())));
        setTextOrHide(aboutBusiness,agreement.getChanceName());
        setTextOrHide(tvPayMethed, agreement.getPayMethodDisplay());
        setTextOrHide(tvDeliveryPlace, agreement.getDeliverAddr());
        setTextOrHide(tvProductService, agreement.getProductService());
        setTextOrHide(contractProper, agreement.getContractText());
        setTextOrHide(tvRemarks, agreement.getMemo());
        setTextOrHide(tvApprover,agreement.getAuditUserName());
        setTextOrHide(tvAgreementState,getOrderStateText(agreement.getOrderState()));
        // Audit state 1 hides the image and 2 and 3 show one of two drawables; any other value
        // leaves the image as it was.
        if(1==agreement.getAuditState()){
            ivApproveState.setVisibility(View.GONE);
        }else if(2==agreement.getAuditState()){
            ivApproveState.setVisibility(View.VISIBLE);
            ivApproveState.setImageDrawable(getResources().getDrawable(R.drawable.agreement_approve_pass));
        }else if(3==agreement.getAuditState()){
            ivApproveState.setVisibility(View.VISIBLE);
            ivApproveState.setImageDrawable(getResources().getDrawable(R.drawable.agreement_approve_no_pass));
        }

        // Prefixing "" turns the audit user id into a string so it can be compared with userId,
        // whatever numeric type the getter returns.
        if( 1==agreement.getAuditState()&& userId.equals(""+agreement.getAuditUserId())) {

            btnGoApprove.setText("去审批");
        }else{

            btnGoApprove.setText("审批信息");
        }
        List<DynimacFormBean> list = agreement.getFieldItemJson();
        // When the form list is null or empty the list view is hidden; otherwise formItems is
        // refilled from the agreement.
        if(list!=null&&list.size()>0){

            listview1.setVisibility(View.VISIBLE);
            formItems.clear();
            formItems.addAll(agreement.getFieldItemJson());
        }else
            listview1.setVisibility(View.GONE);

        // The first call creates the adapter over formItems and later calls only notify it;
        // setAdapter then runs on every display.
        if (adapter == null) {
            adapter = new DynamicFormAdapter3(context, formItems);
        } else {
            adapter.notifyDataSetChanged();
        }
        listview1.setAdapter(adapter);

    }

    /**
     * Every TextView passed here must sit directly inside a LinearLayout, because the whole parent
     * row is hidden or shown, not only the text.
     */
    private void setTextOrHide(TextView textView,String text){
        if(StringUtil.isEmpty(text)){
            ((LinearLayout)textView.getParent()).setVisibility(View.GONE);
        }else{
            ((LinearLayout)textView.getParent()).setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     *  订单状态(1:执行中，2:结束，3.意外中止)
     * @param orderState 订单状态
     * @return 中文说明
     */
    public String getOrderStateText(int orderState){
        // Any state other than 1, 2 or 3 returns the empty string, which makes setTextOrHide hide
        // the state row.
        String result = "";
        switch (orderState){
            case 1:
                result = "执行中";
                break;
            case 2:
                result = "结束";
                break;
            case 3:
                result = "意外中止";
                break;
        }

        return result;
    }


    @Override
    @OnClick({R.id.setting_pic_layout_mark, R.id.btn_go_approve})
    public void onClick(View v) {
        // Both ids are routed here by the binder's listeners; any other id falls through with no
        // action.
        switch (v.getId()){
            case R.id.setting_pic_layout_mark:
                Intent intent = new Intent(context, NewAgreementDetailActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                break;
            case R.id.btn_go_approve:
                // A click before the first successful load does nothing, since the audit fields
                // needed below are not yet available.
                if (agreement == null) {
                    break;
                }
                // This is the same test that set the button label, so the label and the target
                // screen always agree; both screens get the orderId and type "2".
                if(1==agreement.getAuditState() && userId.equals(""+agreement.getAuditUserId())) {
                    Intent approvePass = new Intent(context, OrderExaminationActivity.class);
                    approvePass.putExtra("orderId", orderId);
                    approvePass.putExtra("type", "2");
                    startActivity(approvePass);
                }else {
                    Intent intent1 = new Intent(context, OrderExaminationLookActivity.class);
                    intent1.putExtra("orderId", orderId);
                    intent1.putExtra("type", "2");
                    startActivity(intent1);
                }
                break;
        }
    }
}
