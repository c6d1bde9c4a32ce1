/*
 * Shows a single order: the id comes from the launching intent, a background task fetches and
 * parses the order, and bindOrder fills the title, audit badge, amounts, counts and outbound list.
 * The `order` field is shared by every handler; it is null until a load succeeds and is replaced
 * on each reload. The activity registers with EventBus in initViews and unregisters in onDestroy,
 * and in between order events and some StageStatistic codes either reload it or adjust counts
 * locally. Clicks open related screens with the loaded order, and the "+" popup starts screens
 * that add a plan or a record for it.
 */
package com.zenmeza.cn.activity.order;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.dynamic.DynamicRangePersonActivity;
import com.zenmeza.cn.adapter.OrderChuKuAdapter;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.entity.OrderChuKu;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;

import java.text.DecimalFormat;

public class NewOrderDetailActivity extends BaseBindActivity {

    /**
     * Unregistering here matches the register call in initViews; without it the bus would keep
     * delivering events to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Bind(R.id.agreement_detail_title_add)
    ImageView agreementDetailTitleAdd;

    @Bind(R.id.order_title)
    TextView orderTitle;

    @Bind(R.id.order_status)
    TextView orderStatus;

    @Bind(R.id.order_money)
    TextView orderMoney;

    @Bind(R.id.huikuan_money)
    TextView huikuanMoney;

    @Bind(R.id.tv_approve_info)
    TextView tvApproveInfo;

    @Bind(R.id.tv_order_username)
    TextView tvOrderUsername;

    @Bind(R.id.tv_order_detail)
    TextView tvOrderDetail;

    @Bind(R.id.rb_jchuku_info)
    TextView rbJchukuInfo;

    @Bind(R.id.rb_fahuo_info)
    TextView rbFahuoInfo;

    @Bind(R.id.rb_tuihuo)
    TextView rbTuihuo;

    @Bind(R.id.rb_huikuan_plan)
    TextView rbHuikuanPlan;

    @Bind(R.id.rb_huikuan_record)
    TextView rbHuikuanRecord;

    @Bind(R.id.listview)
    ListView listView;

    @Bind(R.id.tv_error)
    TextView tvError;

    /**
     * Filled when the owner name is tapped, from the local user table or, failing that, from
     * currentUser.
     */
    User user;
    OrderChuKuAdapter orderChukuAdapter;
    private PopupWindow popupWindow;
    LinearLayout addPlanLayout;
    LinearLayout addRecordLayout;
    String orderId;
    /**
     * Null until LoadOrderTask parses a response, and overwritten with the parser's result, which
     * may be null, on every reload.
     */
    Order order;
    /**
     * Inflated once in initViews and reused for every showing of the popup.
     */
    private View popupView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    public void initViews() {
        super.initViews();
        EventBus.getDefault().register(this);
        // The same id is passed to every LoadOrderTask, both the first one and those started by
        // events.
        orderId = getIntent().getStringExtra("orderId");
        popupView = LayoutInflater.from(context).inflate(R.layout.popup_window_huikuan, null);
        addPlanLayout = (LinearLayout) popupView.findViewById(R.id.huikuan_add_plan);
        addRecordLayout = (LinearLayout) popupView.findViewById(R.id.huikuan_add_record);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Without a network no request is made and the views keep their layout defaults until an
        // event triggers a reload.
        if (isNetworkAvailable()) {
            new LoadOrderTask().execute(orderId);
        }
        // Must run after the popup is inflated, because it attaches listeners to the popup's two
        // layouts.
        initListeners();
    }

    private void initListeners() {
        // Both popup entries copy the same six extras from `order`, so they need a loaded order to
        // work.
        addPlanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddHuikuanPlanActivity.class);
                intent.putExtra("userId", order.getUserId());
                intent.putExtra("orderId", order.getOrderId());
                intent.putExtra("userName", order.getOrderUserName());
                intent.putExtra("clientId", order.getCustId());
                intent.putExtra("clientName", order.getCustName());
                intent.putExtra("orderTitle", order.getOrderTitle());
                startActivity(intent);
                // Dismissed after starting the screen so the popup is not still open when the user
                // comes back.
                popupWindow.dismiss();
            }
        });

        addRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddHuikuanRecordActivity.class);
                intent.putExtra("userId", order.getUserId());
                intent.putExtra("orderId", order.getOrderId());
                intent.putExtra("userName", order.getOrderUserName());
                intent.putExtra("clientId", order.getCustId());
                intent.putExtra("clientName", order.getCustName());
                intent.putExtra("orderTitle", order.getOrderTitle());
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items come from OrderChuKuAdapter; a null item is ignored rather than opening an
                // empty detail screen.
                OrderChuKu bean = (OrderChuKu) parent.getItemAtPosition(position);
                if (bean != null) {
                    Intent intent1 = new Intent(context, OrderOutStorageDetailActivity.class);
                    intent1.putExtra("chukuBean", bean);
                    startActivity(intent1);
                }
            }
        });
    }

    /**
     * The event's payload is ignored; any Order posted on the bus reloads this screen's own
     * orderId on the main thread.
     */
    public void onEventMainThread(Order bean) {
        if (isNetworkAvailable()) {
            new LoadOrderTask().execute(orderId);
        }
    }

    /**
     * The codes are handled as follows: 10 and 11 change the plan count by one and relabel it
     * without a request; 12 and 13 change the record count, then reload so every field is bound
     * again from the server; 24 and 36 only reload; any other code is ignored. For example, a plan
     * count of 3 with code 10 shows "4\n回款计划".
     */
    public void onEventMainThread(StageStatistic statistic){
        if(statistic.getCount() == 10){
            // 回款计划数增加1
            order.setPlanCount(order.getPlanCount()+1);
            rbHuikuanPlan.setText(order.getPlanCount() + "\n回款计划");
        }else if(statistic.getCount() == 11){
            // 回款计划数减少1
            order.setPlanCount(order.getPlanCount()-1);
            rbHuikuanPlan.setText(order.getPlanCount() + "\n回款计划");
        }else if(statistic.getCount() == 12){
            // 回款记录数增加1
            order.setRecordCount(order.getRecordCount()+1);
            rbHuikuanRecord.setText(order.getRecordCount() + "\n回款记录");
            // 重新加载数据
            if (isNetworkAvailable()) {
                new LoadOrderTask().execute(orderId);
            }
        }else if(statistic.getCount() == 13){
            // 回款记录数减少1
            order.setRecordCount(order.getRecordCount()-1);
            rbHuikuanRecord.setText(order.getRecordCount() + "\n回款记录");
            // 重新加载数据
            if (isNetworkAvailable()) {
                new LoadOrderTask().execute(orderId);
            }
        }else if(statistic.getCount() == 24){
            if (isNetworkAvailable()) {
                new LoadOrderTask().execute(orderId);
            }
        }else if(statistic.getCount() == 36){
            if (isNetworkAvailable()) {
                new LoadOrderTask().execute(orderId);
            }
        }
    }

    /**
     * One handler serves the eight ids the binder wires. Only the approval and owner cases stop
     * when `order` is null; the other cases put `order` into the intent as it is.
     */
    @OnClick({R.id.agreement_detail_title_add, R.id.tv_approve_info, R.id.tv_order_username,
            R.id.tv_order_detail,
            R.id.rb_huikuan_plan, R.id.rb_huikuan_record, R.id.rb_fahuo_info, R.id.rb_tuihuo
    })
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agreement_detail_title_add:
                showPopup();
                break;

            case R.id.tv_approve_info:
                if (order == null) {
                    break;
                }
                // The editable approval screen opens only when the order is in audit state 1 and
                // the logged-in userId equals the order's auditor; every other case opens the
                // read-only view, with the same extras.
                if (order.getAuditState() == 1 && userId.equals(order.getAuditUser())) {
                    // 审批
                    Intent intent = new Intent(context, OrderExaminationActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                } else {
                    // 审批查看
                    Intent intent = new Intent(context, OrderExaminationLookActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                }
                break;

            case R.id.tv_order_username:
                if (order == null) {
                    break;
                }
                // The numeric user id is turned into a string for the local lookup; when no local
                // record exists the current user is shown instead.
                user = UserDao.getInstance(MainApplication.getInstance()).getByUserId(""+order.getUserId());
                if (user == null) {
                    user = currentUser;
                }
                Intent intent = new Intent(context, DynamicRangePersonActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
                break;

            case R.id.tv_order_detail:
                Intent intent1 = new Intent(context, OrderDetailBaseInfoActivity.class);
                intent1.putExtra("bean", order);
                startActivity(intent1);
                break;

            case R.id.rb_huikuan_plan:
                Intent intent2 = new Intent(context, OrderDetailHuikuanPlanActivity.class);
                intent2.putExtra("bean", order);
                startActivity(intent2);
                break;

            case R.id.rb_huikuan_record:
                Intent intent3 = new Intent(context, OrderDetailHuikuanRecordActivity.class);
                intent3.putExtra("bean", order);
                startActivity(intent3);
                break;

            case R.id.rb_fahuo_info:
                Intent intent4 = new Intent(context, OrderDetailShipmentsActivity.class);
                intent4.putExtra("bean", order);
                startActivity(intent4);
                break;

            case R.id.rb_tuihuo:
                Intent intent5 = new Intent(context, OrderDetailTuihuoFragActivity.class);
                intent5.putExtra("bean", order);
                startActivity(intent5);
                break;

            default:
                break;
        }
    }

    private void showPopup() {
        // Focus and a non-null, fully transparent background let a touch outside the popup or the
        // back key dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The offsets are in pixels, so the popup sits 50 px left of the "+" icon's left edge,
        // just below it.
        popupWindow.showAsDropDown(agreementDetailTitleAdd, -50, 0);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);

        // 设置监听
        popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });
    }

    private void bindOrder(Order bean) {
        orderTitle.setText(bean.getOrderTitle());
        tvOrderDetail.setText("详细信息");

        // Audit states 3, 2 and 1 each set a text and a badge; any other value leaves the badge as
        // the previous bind or the layout left it.
        if (3 == bean.getAuditState()) {
            orderStatus.setBackgroundResource(R.drawable.icon_sale_state_orange);
            orderStatus.setText("未通过");
        } else if (2 == bean.getAuditState()) {
            orderStatus.setText("已通过");
            orderStatus.setBackgroundResource(R.drawable.icon_sale_state_green);
        } else if (1 == bean.getAuditState()) {
            orderStatus.setText("审批中");
            orderStatus.setBackgroundResource(R.drawable.icon_sale_state_green);
        }

        // An empty sum is shown as zero; a non-numeric sum throws here, and the exception is
        // caught in onOrderLoaded, so the views below are not bound.
        orderMoney.setText(NumberFormatUtils.formatCurrency(TextUtils.isEmpty(bean.getSum()) ? 0 : Double.parseDouble(bean.getSum())));
        String percent;
        DecimalFormat decimalFormat = new DecimalFormat("##.00%");
        // The percentage is the returned money divided by the order sum, with "0.00%" when either
        // is empty or zero. For example, a sum of "2000" and a returned amount of "500" give 0.25,
        // which formats as "25.00%"; a ratio of 0.005 formats as ".50%" because the pattern has no
        // required integer digit.
        if (TextUtils.isEmpty(bean.getSum()) || TextUtils.isEmpty(bean.getRecordMoney()) ||
                Double.parseDouble(bean.getSum()) == 0 || Double.parseDouble(bean.getRecordMoney()) == 0){
            percent = "0.00%";
        }else{
            float percentage = (float) (Double.parseDouble(bean.getRecordMoney()) / Double.parseDouble(bean.getSum()));
            percent = decimalFormat.format(percentage);
        }

        if (StringUtil.isNotEmpty((Object) bean.getRecordMoney())) {
            huikuanMoney.setText("已回款" + NumberFormatUtils.formatCurrency(Double.parseDouble(bean.getRecordMoney())) + "(" + percent + ")");
        } else {
            huikuanMoney.setText("已回款: ￥0.00(" + percent + ")");
        }

        // 负责人
        tvOrderUsername.setText(bean.getOrderUserName());

        // 设置总的出库,发货,退货,回款计划,回款记录数
        rbJchukuInfo.setText(bean.getChukucount() + "\n出库");
        rbFahuoInfo.setText(bean.getFahuocount() + "\n发货");
        rbTuihuo.setText(bean.getTuihuocount() + "\n退货");
        rbHuikuanPlan.setText(bean.getPlanCount() + "\n回款计划");
        rbHuikuanRecord.setText(bean.getRecordCount() + "\n回款记录");

        // 设置出库单列表
        if (bean.getChukuList() != null && bean.getChukuList().size() > 0) {
            listView.setVisibility(View.VISIBLE);
            tvError.setVisibility(View.GONE);
            orderChukuAdapter = new OrderChuKuAdapter(context, bean.getChukuList());
            listView.setAdapter(orderChukuAdapter);
        } else {
            listView.setVisibility(View.GONE);
            tvError.setVisibility(View.VISIBLE);
        }

        // 设置右上角的"+"按钮
        if (bean.getAuditState() == 2) {
            agreementDetailTitleAdd.setVisibility(View.VISIBLE);
        } else {
            agreementDetailTitleAdd.setVisibility(View.GONE);
        }

        // 设置显示审批信息或者订单审批
        if (bean.getAuditState() == 1 && userId.equals(bean.getAuditUser())) {
            tvApproveInfo.setText("订单审批");
        } else {
            tvApproveInfo.setText("审批信息");
        }
    }

    /**
     * Each load creates a new task: onPreExecute shows the loading dialog, the request runs off
     * the main thread, and onPostExecute parses and binds on the main thread. Two reloads started
     * close together can both run.
     */
    private class LoadOrderTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            return requestOrder(params);
        }

        @Override
        protected void onPostExecute(String s) {
            onOrderLoaded(s);
        }

        protected String requestOrder(String... params) {
            // params[0] is the orderId; the request is made as the logged-in userId.
            return ApiRequests.queryOrderRecord(userId, params[0]);
        }

        protected void onOrderLoaded(String json) {
            // The dialog is closed before parsing, so it closes even when parsing throws.
            dismissProgressDialog();

            try {
                // The response is parsed only when the session manager accepts the response code;
                // any exception from parsing or binding is printed and leaves the screen as it
                // was.
                if (SessionManager.getInstance().handleResponseCode(context, json)) {
                    order = JsonParser.getInstance().parseOrder(json);

                    if (order != null) {
                        bindOrder(order);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
