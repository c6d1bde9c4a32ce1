/*
 * Shows one order awaiting or past approval, fetched by the id passed in the intent. initViews
 * reads the id and starts LoadOrderTask. The task queries the order record in the background,
 * parses it into the order field and hands it to showOrder, which fills the text rows, approval
 * stamp, dynamic form list, product list and total. onClick uses the loaded order to decide
 * whether the button opens the approval screen or the read-only approval details. The activity
 * also reloads the order when a StageStatistic event with one particular count arrives, which is
 * why register in initViews and unregister in onDestroy go together.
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

import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.adapter.ProductAdapter;
import com.zenmeza.cn.adapter.DynamicFormAdapter3;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.widget.ReListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 待审批订单默认界面
 */
public class OrderNoApproveActivity extends BaseBindActivity{

    @Bind(R.id.order_title)
    TextView orderTitle;
    @Bind(R.id.order_custom)
    TextView orderCustom;
    @Bind(R.id.tv_order_number)
    TextView tvOrderNumber;
    @Bind(R.id.order_linkman_phone)
    TextView orderLinkmanPhone;
    @Bind(R.id.arrive_time)
    TextView arriveTime;
    @Bind(R.id.createrName)
    TextView createrName;
    @Bind(R.id.tv_creat_time)
    TextView tvCreatTime;
    @Bind(R.id.tv_receiver_address)
    TextView tvReceiverAddress;
    @Bind(R.id.tv_receiver)
    TextView tvReceiver;
    @Bind(R.id.send_things_note)
    TextView sendThingsNote;
    @Bind(R.id.about_business)
    TextView aboutBusiness;
    @Bind(R.id.iv_approve_state)
    ImageView ivApproveState;
    @Bind(R.id.tv_total)
    TextView tvTotal;
    @Bind(R.id.lv_product)
    ReListView lvProduct;
    @Bind(R.id.listview1)
    ReListView listview1;
    @Bind(R.id.btn_go_approve)
    Button btnGoApprove;
    @Bind(R.id.linearLayout)
    LinearLayout linearLayout;

    /**
     * Set once from the intent in initViews; used for every reload and for every screen opened
     * from here.
     */
    String orderId;
    /**
     * Null until the first load succeeds, and replaced on each accepted reload, even by null when
     * parsing yields nothing.
     */
    Order order;

    private DynamicFormAdapter3 formAdapter;
    /**
     * One list owned by the activity and shared with formAdapter, so refilling it in place is what
     * updates the form rows.
     */
    private List<DynimacFormBean> formItems = new ArrayList<>();

    ProductAdapter productAdapter;

    /**
     * Entry point for callers; it packs the id under "orderId", the key that initViews reads.
     */
    public static void start(Context context, String orderId) {
        Intent intent = new Intent(context, OrderNoApproveActivity.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_no_approve;
    }

    @Override
    public void initViews() {
        linearLayout.setFocusable(true);
        linearLayout.setFocusableInTouchMode(true);
        linearLayout.requestFocus();
        EventBus.getDefault().register(this);
        orderId = getIntent().getStringExtra("orderId");
        // Without network nothing is loaded and the rows keep their layout defaults.
        if (isNetworkAvailable()) {
            new LoadOrderTask().execute(orderId);
        }

    }

    public void onEventMainThread(StageStatistic event) {
        // Only an event whose count is 36 reloads the order; other counts are ignored.
        if (event.getCount() == 36) {
            if (isNetworkAvailable()) {
                new LoadOrderTask().execute(orderId);
            }
        }
    }

    public void showOrder(Order order) {
        setTextOrHide(orderTitle, order.getOrderTitle());
        setTextOrHide(orderCustom, order.getCustName());
        setTextOrHide(tvOrderNumber, order.getOrderNo());
        setTextOrHide(orderLinkmanPhone, order.getContactPhone());
        // An empty delivery date is passed through unformatted so setTextOrHide hides its row;
        // otherwise DateUtils shortens it. The creation time below follows the same pattern,
        // keeping minutes.
        setTextOrHide(arriveTime, StringUtil.isEmpty((Object) order.getDeliverDate()) ? order.getDeliverDate():DateUtils.formatShortDate(order.getDeliverDate()));
        setTextOrHide(createrName, order.getOrderUserName());
        setTextOrHide(tvCreatTime, StringUtil.isEmpty((Object) order.getOrderDate()) ? order.getOrderDate():DateUtils.formatShortDateMinute(order.getOrderDate()));
        setTextOrHide(tvReceiverAddress, order.getDeliverAddr());
        setTextOrHide(sendThingsNote, order.getMemo());
        setTextOrHide(tvReceiver, order.getContactUser());
        setTextOrHide(aboutBusiness, order.getChanceName());
        /**
         * 审批操作按钮
         * 1 待审批 需要审批按钮显示 “去审批” 且点击操作审批界面
         * 2 已审批 同上 显示 “审批信息” 且点击弹出只读界面
         */
        if (order.getAuditState() == 1 && userId.equals(order.getAuditUser())) {
            btnGoApprove.setText("去审批");
        } else {
            btnGoApprove.setText("审批信息");
        }
        /**
         * 审批状态问题
         * 1 待审批 2 审批通过 3 审批拒绝
         */
        if (1 == order.getAuditState()) {
            ivApproveState.setVisibility(View.GONE);
        } else if (2 == order.getAuditState()) {
            ivApproveState.setVisibility(View.VISIBLE);
            ivApproveState.setImageDrawable(getResources().getDrawable(R.drawable.order_approve_pass));
        } else if (3 == order.getAuditState()) {
            ivApproveState.setVisibility(View.VISIBLE);
            ivApproveState.setImageDrawable(getResources().getDrawable(R.drawable.order_approve_no_pass));
        }
        // With no form items the list is hidden, but formItems keeps its previous contents.
        if (order.getFieldItemJson() != null && order.getFieldItemJson().size() > 0) {
            listview1.setVisibility(View.VISIBLE);
            formItems.clear();
            formItems.addAll(order.getFieldItemJson());
        } else {
            listview1.setVisibility(View.GONE);
        }
        // The adapter is created once over formItems and only notified after that, yet it is set
        // on the list on every call.
        if (formAdapter == null) {
            formAdapter = new DynamicFormAdapter3(context, formItems);
        } else {
            formAdapter.notifyDataSetChanged();
        }
        listview1.setAdapter(formAdapter);
        List<Product> products = order.getProductList();
        if (products != null && products.size() > 0) {
            lvProduct.setVisibility(View.VISIBLE);
            // A fresh product adapter is built on every load over the order's own product list.
            productAdapter = new ProductAdapter(context, products);
            lvProduct.setAdapter(productAdapter);
        } else {
            lvProduct.setVisibility(View.GONE);
        }
        // The sum must parse as a number. A null or malformed value throws here, after the other
        // rows are already filled, and showOrderResult catches the exception.
        setTextOrHide(tvTotal, NumberFormatUtils.formatCurrency(Double.parseDouble(order.getSum())));
    }

    /**
     * 没有此类数据时 直接隐藏
     */
    private void setTextOrHide(TextView textView, String text) {
        // The text view's parent must be a LinearLayout, because the whole row is hidden or shown,
        // not only the text. Empty text hides the row.
        if (StringUtil.isEmpty((Object) text)) {
            ((LinearLayout) textView.getParent()).setVisibility(View.GONE);
        } else {
            ((LinearLayout) textView.getParent()).setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    @OnClick({R.id.setting_pic_layout_mark, R.id.btn_go_approve})
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.setting_pic_layout_mark://查看全部详情
                //跳转订单详情
                intent = new Intent(context, NewOrderDetailActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                break;
            case R.id.btn_go_approve:
                // Before an order has loaded the button does nothing. The detail link above still
                // works because it needs only orderId.
                if (order == null) {
                    break;
                }
                if (1 == order.getAuditState() && UserCache.getUser(context).getUserId().equals(order.getAuditUser())) {
                    //去审批，跳转至审批
                    intent = new Intent(context, OrderExaminationActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                } else {//查看审批详情
                    intent = new Intent(context, OrderExaminationLookActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private class LoadOrderTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            // showOrderResult dismisses this dialog as its first step, so the dialog closes even
            // when the response cannot be parsed.
            showLoadingDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            return requestOrderDetail(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showOrderResult(result);
        }

        protected String requestOrderDetail(String... params) {
            // params[0] is the order id passed to execute; the record is queried for the signed-in
            // user.
            String result = ApiRequests.queryOrderRecord(UserCache.getUser(context).getUserId(), params[0]);
            return result;
        }

        protected void showOrderResult(String json) {
            dismissProgressDialog();
            try {
                // Only a response the session manager accepts is parsed into an order.
                boolean isSessionOk = SessionManager.getInstance().handleResponseCode(context, json);
                if (isSessionOk) {
                    order = JsonParser.getInstance().parseOrder(json);
                    // A null parse result leaves the screen showing the previous order, though the
                    // order field is now null.
                    if (order != null) {
                        showOrder(order);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
