/*
 * Shows a read-only approval history for an order, a contract or a promotion. onCreate binds the
 * views with ButterKnife, then loadByType hides the input controls, reads "orderId" and "type",
 * sets the title and starts a task: OrderAuditTask for "1" and "2", PromotionAuditTask for "3".
 * Each task shows a loading dialog, fetches the history, parses the list from the JSON response
 * with Gson, and fills the ReListView. The list gets a footer naming the requester, a header in
 * some cases, or the error text when the list is empty. Any other type starts no request.
 */
package com.zenmeza.cn.activity.order;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.OrderExaminationAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.emoji.EmojiEditText;
import com.zenmeza.cn.entity.HistoryAuditList;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.widget.ReListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderExaminationLookActivity extends BaseActivity {

    @Bind(R.id.radioGroup)
    LinearLayout radioGroup;
    @Bind(R.id.et_input)
    EmojiEditText etInput;
    @Bind(R.id.select_warehouse)
    LinearLayout selectWarehouse;
    @Bind(R.id.add_save)
    Button addSave;
    @Bind(R.id.listview)
    ReListView listview;
    @Bind(R.id.text_num)
    TextView textNum;
    /**
     * Not bound by ButterKnife; it is found inside each inflated footer.
     */
    TextView startExaminationView;
    private LoadingDialog loadingDialog;
    @Bind(R.id.tv_error)
    TextView tvError;
    /**
     * Set by loadByType from the "type" extra and read again in OrderAuditTask to choose the
     * footer wording.
     */
    String type;
    String orderId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_examination);
        initBackButton();
        // Must come after setContentView, whose layout holds the bound views, and before
        // loadByType, which uses the bound fields.
        ButterKnife.bind(this);
        loadByType();
    }

    private void loadByType() {
        // Hides the editing controls of this layout, leaving only the history list and the error
        // text.
        radioGroup.setVisibility(View.GONE);
        etInput.setVisibility(View.GONE);
        selectWarehouse.setVisibility(View.GONE);
        addSave.setVisibility(View.GONE);
        textNum.setVisibility(View.GONE);

        orderId = this.getIntent().getStringExtra("orderId");
        type = this.getIntent().getStringExtra("type");
        // "1" and "2" share OrderAuditTask and differ only in title and footer wording; "3" uses
        // the promotion endpoint.
        if ("1".equals(type)) {
            setTitleText("订单审批信息");
            new OrderAuditTask().execute(orderId);
        } else if ("2".equals(type)) {
            setTitleText("合同审批信息");
            new OrderAuditTask().execute(orderId);
        } else if ("3".equals(type)) {
            setTitleText("促销审批信息");
            new PromotionAuditTask().execute(orderId);
        }
    }

    /**
     * Fetches a promotion's approval history by the id in params[0] and fills the list on the main
     * thread.
     */
    public class PromotionAuditTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {

            return requestPromotionList(params);
        }

        @Override
        protected void onPostExecute(String result) {

            showPromotionList(result);

        }

        protected String requestPromotionList(String... params) {

            return ApiRequests.queryPromoteAuditHistory(params[0]);
        }


        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showDialog(context);
        }

        protected void showPromotionList(String response) {

            // The dialog is dismissed before the session check, so it closes even if the check
            // fails or parsing throws.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            if (SessionManager.getInstance().handleResponseCode(context, response)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException if "promotelist" or "creatorName" is missing;
                    // the catch below only prints the trace, so the list is left unfilled and no
                    // error text appears.
                    String s = jsonObject.getString("promotelist");
                    String creatorName = jsonObject.getString("creatorName");
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the element type HistoryAuditList, so
                    // Gson can build a typed list from the JSON array text.
                    List<HistoryAuditList> customerOrdersList = gson.fromJson(s, new TypeToken<List<HistoryAuditList>>() {
                    }.getType());
                    if (customerOrdersList != null && customerOrdersList.size() > 0) {
                        View headerView = getLayoutInflater().inflate(R.layout.item_order_examination_one, null);
                        View footerView = getLayoutInflater().inflate(R.layout.item_order_examination_three, null);
                        startExaminationView = (TextView) footerView.findViewById(R.id.tv_start_examination);
                        // The creator's name is wrapped in a font tag and rendered by
                        // Html.fromHtml, so it appears in colour in the footer.
                        String value = "开始申请(该促销申请由<font color='#0079ff'>"+creatorName+"</font>发起)";
                        startExaminationView.setText(Html.fromHtml(value));
                        // The header is added only when the first entry's auditResult is 1 or 3;
                        // for example, a first entry with 2 gets only the footer.
                        if (customerOrdersList.get(0).auditResult == 1 || customerOrdersList.get(0).auditResult == 3) {
                            listview.addHeaderView(headerView);

                        }

                        listview.addFooterView(footerView);
                        OrderExaminationAdapter adapter = new OrderExaminationAdapter(context, customerOrdersList);
                        listview.setAdapter(adapter);
                    } else {

                        // A null or empty list hides the list and shows the no-approval text
                        // instead.
                        listview.setVisibility(View.GONE);
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText("暂无审批信息");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Same flow as PromotionAuditTask, but it queries the order audit history, reads "orderlist",
     * and words the footer according to type.
     */
    public class OrderAuditTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {

            return requestOrderAudit(params);
        }

        @Override
        protected void onPostExecute(String result) {

            showOrderAudit(result);

        }

        protected String requestOrderAudit(String... params) {

            return ApiRequests.queryOrderAuditHistory(params[0]);
        }


        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showDialog(context);
        }

        protected void showOrderAudit(String response) {

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            if (SessionManager.getInstance().handleResponseCode(context, response)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String s = jsonObject.getString("orderlist");
                    String creatorName = jsonObject.getString("creatorName");
                    Gson gson = new Gson();
                    List<HistoryAuditList> customerOrdersList = gson.fromJson(s, new TypeToken<List<HistoryAuditList>>() {
                    }.getType());
                    if (customerOrdersList != null && customerOrdersList.size() > 0) {
                        View headerView = getLayoutInflater().inflate(R.layout.item_order_examination_one, null);
                        View footerView = getLayoutInflater().inflate(R.layout.item_order_examination_three, null);
                        startExaminationView = (TextView) footerView.findViewById(R.id.tv_start_examination);
                        // loadByType starts this task only for "1" and "2", so one of the two
                        // branches sets the footer text.
                        String value = "";
                        if("1".equals(type)){
                            value = "开始申请(该订单申请由<font color='#0079ff'>"+creatorName+"</font>发起)";
                        }else if("2".equals(type)){
                            value = "开始申请(该合同申请由<font color='#0079ff'>"+creatorName+"</font>发起)";
                        }
                        startExaminationView.setText(Html.fromHtml(value));
                        // Only logs the last entry's auditResult; the header check below uses the
                        // first entry.
                        Logger.logError("sasasa", customerOrdersList.get(customerOrdersList.size() - 1).auditResult + "");
                        // Same header rule as for promotions: auditResult 1 or 3 on the first
                        // entry adds the header.
                        if (customerOrdersList.get(0).auditResult == 1 || customerOrdersList.get(0).auditResult == 3) {
                            listview.addHeaderView(headerView);

                        }

                        listview.addFooterView(footerView);
                        OrderExaminationAdapter adapter = new OrderExaminationAdapter(context, customerOrdersList);
                        listview.setAdapter(adapter);
                    } else {

                        listview.setVisibility(View.GONE);
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText("暂无审批信息");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
