/*
 * Shows one contract: its title, amount, collected money with a percentage, an approval entry, the
 * owner, and four counters for delivery and payment-collection plans and records, with a paged
 * list of delivery plans below. initViews reads orderId, builds the add menu popup and, when
 * online, starts AgreementDetailLoadTask. That task fetches the contract JSON, parses it into
 * agreementBean and paints the header through bindAgreement. loadData pages delivery plans into
 * the inherited dataList through DeliveryPlanLoadTask. EventBus messages either replace
 * agreementBean outright or, through StageStatistic codes, adjust a counter locally and trigger
 * reloads. agreementBean is the state every tap handler reads, so onClick ignores taps until it is
 * set, and the popup rows are reached only through onClick.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.dynamic.DynamicRangePersonActivity;
import com.zenmeza.cn.adapter.DeliveryPlanAdapter;
import com.zenmeza.cn.base.BasePuToListActivity;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.entity.AgreementBean;
import com.zenmeza.cn.entity.OrderDelivery;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NumberFormatUtils;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

/**
 * Relies on members it does not declare, such as dataList, isRefresh, hasMoreData, listView,
 * userId, currentUser and context, which come from the BasePuToListActivity hierarchy.
 */
public class NewAgreementDetailActivity extends BasePuToListActivity{

    @Bind(R.id.agreement_detail_title_add)
    ImageView agreementDetailTitleAdd;
    @Bind(R.id.agreement_title)
    TextView agreementTitle;
    @Bind(R.id.agreement_money)
    TextView agreementMoney;
    @Bind(R.id.huikuan_money)
    TextView huikuanMoney;
    @Bind(R.id.agreement_status)
    TextView agreementStatus;
    @Bind(R.id.tv_approve_info)
    TextView tvApproveInfo;
    @Bind(R.id.tv_order_username)
    TextView tvOrderUsername;
    @Bind(R.id.tv_order_detail)
    TextView tvOrderDetail;
    @Bind(R.id.rb_jiaofu_plan_info)
    TextView rbJiaofuPlanInfo;
    @Bind(R.id.rb_jiaofu_record_info)
    TextView rbJiaofuRecordInfo;
    @Bind(R.id.rb_huikuan_plan)
    TextView rbHuikuanPlan;
    @Bind(R.id.rb_huikuan_record)
    TextView rbHuikuanRecord;

    /**
     * Inflated once in initViews and reused for every opening of the add menu; its four rows are
     * looked up once and kept in the fields below.
     */
    private View popupView;
    private PopupWindow popupWindow;
    LinearLayout addPlanLayout;
    LinearLayout addRecordLayout;
    LinearLayout addPayPlanLayout;
    LinearLayout addPayRecordLayout;
    /**
     * Holds the owner resolved on the most recent owner tap; it is overwritten on each tap.
     */
    User user;
    DeliveryPlanAdapter deliveryAdapter;
    /**
     * Taken from the launching intent and sent with every detail and delivery plan request.
     */
    String orderId;
    /**
     * Stays null until the first detail response or AgreementBean event. Each reload replaces it
     * wholesale, so counters adjusted locally by events are overwritten by the next server copy.
     */
    private AgreementBean agreementBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_agreement_detail;
    }

    @Override
    public void initViews() {
        // Registration with EventBus follows this call and is balanced by unregister in onDestroy;
        // without that pairing the bus would keep delivering to a finished activity.
        super.initViews();
        /* 注册事件 */
        EventBus.getDefault().register(this);
        // getStringExtra yields null when the extra is absent, and that null is then passed on as
        // the order id in both requests.
        orderId = getIntent().getStringExtra("orderId");
        // 添加下拉列表
        popupView = LayoutInflater.from(context).inflate(R.layout.popup_window_agreement_detail, null);
        addPlanLayout = (LinearLayout) popupView.findViewById(R.id.huikuan_add_plan);
        addRecordLayout = (LinearLayout) popupView.findViewById(R.id.huikuan_add_record);
        addPayPlanLayout = (LinearLayout) popupView.findViewById(R.id.add_pay_plan);
        addPayRecordLayout = (LinearLayout) popupView.findViewById(R.id.add_pay_record);
        // 创建弹出窗口
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Must run after the four rows are looked up above, because it attaches a listener to each
        // of them.
        setPopupListeners();
        // When offline no detail request is made. agreementBean then stays null and onClick
        // ignores every tap until an event supplies a bean.
        if (isNetworkAvailable()) {
            new AgreementDetailLoadTask().execute(orderId);
        }
    }

    /**
     * 设置下拉列表监听器
     */
    private void setPopupListeners() {
        // 添加回款计划单击事件
        addPlanLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent addHk = new Intent(context, AddHuikuanPlanActivity.class);
                // Numeric ids are sent as strings by concatenating with an empty string, e.g. 42
                // becomes "42".
                addHk.putExtra("userId", agreementBean.getUserId() + "");
                addHk.putExtra("orderId", agreementBean.getOrderId() + "");
                addHk.putExtra("userName", agreementBean.getOrderUserName());
                addHk.putExtra("clientId", agreementBean.getCustId() + "");
                addHk.putExtra("clientName", agreementBean.getCustName());
                addHk.putExtra("orderTitle", agreementBean.getOrderTitle());
                startActivityForResult(addHk, 10);
                // The menu is dismissed after the launch so it is gone when the user returns to
                // this screen.
                popupWindow.dismiss();
            }
        });
        // 添加回款记录单击事件
        addRecordLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent addHkRecord = new Intent(context, AddHuikuanRecordActivity.class);
                addHkRecord.putExtra("userId", agreementBean.getUserId() + "");
                addHkRecord.putExtra("orderId", agreementBean.getOrderId() + "");
                addHkRecord.putExtra("userName", agreementBean.getOrderUserName());
                addHkRecord.putExtra("clientId", agreementBean.getCustId() + "");
                addHkRecord.putExtra("clientName", agreementBean.getCustName());
                addHkRecord.putExtra("orderTitle", agreementBean.getOrderTitle());
                startActivityForResult(addHkRecord, 11);
                popupWindow.dismiss();
            }
        });
        // 添加付款计划
        addPayPlanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addPayPlan = new Intent(context, AddPayPlanActivity.class);
                // The whole bean travels as one extra, unlike the collection rows, which send
                // separate string fields. This requires AgreementBean to be Serializable or
                // Parcelable.
                addPayPlan.putExtra("bean", agreementBean);
                startActivity(addPayPlan);
                popupWindow.dismiss();
            }
        });
        // 添加付款记录
        addPayRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addPayRecord = new Intent(context, AddPayRecordActivity.class);
                addPayRecord.putExtra("bean", agreementBean);
                startActivity(addPayRecord);
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void loadData() {
        // Starts a new task on every call; the page to fetch is chosen inside requestDeliveryPlans
        // from isRefresh and the current dataList size.
        new DeliveryPlanLoadTask().execute();
    }

    /**
     * 接收合同详情传过来的消息
     *
     * @param bean 从合同详情传过来的数据
     */
    public void onEventMainThread(AgreementBean bean) {
        // Replaces whatever the last request loaded and repaints the whole header from the new
        // bean.
        this.agreementBean = bean;
        bindAgreement(agreementBean);
    }

    /**
     * 接收回款后传过来的消息
     */
    public void onEventMainThread(StageStatistic stage) {
        // The count value acts as a code. 10 and 11 raise or lower the collection plan counter; 12
        // and 13 change the collection record counter and refetch the contract. 20 and 21 change
        // the delivery plan counter and reload the list; 22 and 23 change the delivery record
        // counter. 24 and 37 only refetch, and any other value is ignored.
        if (stage.getCount() == 10) {
            // 添加回款计划
            agreementBean.setPlanCount(agreementBean.getPlanCount() + 1);
            // The label puts the count on one line and the caption on the next, e.g. a count of 3
            // shows as "3" above the caption.
            rbHuikuanPlan.setText(agreementBean.getPlanCount() + "\n回款计划");
        } else if (stage.getCount() == 11) {
            // 删除回款计划
            agreementBean.setPlanCount(agreementBean.getPlanCount() - 1);
            rbHuikuanPlan.setText(agreementBean.getPlanCount() + "\n回款计划");
        } else if (stage.getCount() == 12) {
            // 回款记录
            agreementBean.setRecordCount(agreementBean.getRecordCount() + 1);
            rbHuikuanRecord.setText(agreementBean.getRecordCount() + "\n回款记录");
            // Besides bumping the counter, the contract is fetched again so header values supplied
            // by the server, such as the collected amount and its percentage, are redrawn.
            if (isNetworkAvailable()) {
                new AgreementDetailLoadTask().execute(orderId);
            }
        } else if (stage.getCount() == 13) {
            // 删除回款记录
            agreementBean.setRecordCount(agreementBean.getRecordCount() - 1);
            rbHuikuanRecord.setText(agreementBean.getRecordCount() + "\n回款记录");
            if (isNetworkAvailable()) {
                new AgreementDetailLoadTask().execute(orderId);
            }
        } else if (stage.getCount() == 20) {
            // 添加交付计划
            agreementBean.setDeliveryPlanCount(agreementBean.getDeliveryPlanCount() + 1);
            rbJiaofuPlanInfo.setText(agreementBean.getDeliveryPlanCount() + "\n交付计划");
            // A change in delivery plans also changes the list shown below, so the list is
            // reloaded as well as the counter.
            loadData();
        } else if (stage.getCount() == 21) {
            // 删除交付计划
            agreementBean.setDeliveryPlanCount(agreementBean.getDeliveryPlanCount() - 1);
            rbJiaofuPlanInfo.setText(agreementBean.getDeliveryPlanCount() + "\n交付计划");
            loadData();
        } else if (stage.getCount() == 22) {
            // 添加交付记录
            agreementBean.setDeliveryRecordCount(agreementBean.getDeliveryRecordCount() + 1);
            rbJiaofuRecordInfo.setText(agreementBean.getDeliveryRecordCount() + "\n交付记录");
        } else if (stage.getCount() == 23) {
            // 删除交付记录
            agreementBean.setDeliveryRecordCount(agreementBean.getDeliveryRecordCount() - 1);
            rbJiaofuRecordInfo.setText(agreementBean.getDeliveryRecordCount() + "\n交付记录");
        } else if (stage.getCount() == 24) {
            // 刷新合同详情页
            if (isNetworkAvailable()) {
                // 24 is also the request code used when a delivery plan is opened from the list in
                // onItemClick.
                new AgreementDetailLoadTask().execute(orderId);
            }
        } else if (stage.getCount() == 37) {
            if (isNetworkAvailable()) {
                new AgreementDetailLoadTask().execute(orderId);
            }
        }
    }

    @Override
    public BaseAdapter createAdapter() {
        // The adapter shares dataList, so DeliveryPlanLoadTask updates the list by changing
        // dataList and calling notifyDataSetChanged, not by building a new adapter.
        deliveryAdapter = new DeliveryPlanAdapter(context, dataList);
        return deliveryAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the list's own adapter lookup; positions that resolve to no item are
        // skipped by the null check.
        OrderDelivery deliveryPlan = (OrderDelivery) parent.getItemAtPosition(position);
        if (null != deliveryPlan) {
            Intent mIntent = new Intent(context, AgreemnetPayPlanDetailActivity.class);
            mIntent.putExtra("bean", deliveryPlan);
            startActivityForResult(mIntent, 24);
        }
    }

    @Override
    @OnClick({R.id.agreement_detail_title_add, R.id.agreement_status_layout, R.id.tv_approve_info, R.id.tv_order_username
            , R.id.tv_order_detail, R.id.rb_jiaofu_plan_info, R.id.rb_jiaofu_record_info, R.id.rb_huikuan_plan, R.id.rb_huikuan_record})
    public void onClick(View view) {
        // Every branch below reads agreementBean, so taps are dropped until a detail response or
        // event has set it.
        if (null == agreementBean) {
            return;
        }
        switch (view.getId()) {
            case R.id.agreement_detail_title_add:// 添加按钮
                showPopupWindow();
                // 显示
                break;
            case R.id.agreement_status_layout:
                Intent orderStatus = new Intent(context, AgreementSingleSelectionActivity.class);
                orderStatus.putExtra("bean", agreementBean);
                startActivity(orderStatus);
                break;
            // Audit state 1 with the current user as auditor opens the approval screen; any other
            // combination opens the read-only view. Both receive the same orderId and type "2".
            case R.id.tv_approve_info:
                // 项目审批信息
                if (1 == agreementBean.getAuditState()
                        && userId.equals(agreementBean.getAuditUserId() + "")) {
                    // 待当前用户审批
                    Intent exammination = new Intent(context, OrderExaminationActivity.class);
                    exammination.putExtra("orderId", orderId);
                    exammination.putExtra("type", "2");
                    startActivity(exammination);
                } else {
                    // 只查看审批信息
                    Intent examminationLook = new Intent(context, OrderExaminationLookActivity.class);
                    examminationLook.putExtra("orderId", orderId);
                    examminationLook.putExtra("type", "2");
                    startActivity(examminationLook);
                }
                break;
            case R.id.tv_order_username:// 合同负责人
                // The owner is looked up in the local user database by id. When no row matches,
                // the current user is shown instead, so the next screen always receives a user.
                user = UserDao.getInstance(MainApplication.getInstance()).getByUserId(
                        agreementBean.getUserId() + "");
                if (null == user) {
                    user = currentUser;
                }
                Intent intent = new Intent(context, DynamicRangePersonActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
                break;
            case R.id.tv_order_detail:// 合同详细信息
                Intent orderDetail = new Intent(context, AgreementDetailBaseInfoActivity.class);
                orderDetail.putExtra("bean", agreementBean);
                startActivity(orderDetail);
                break;
            case R.id.rb_jiaofu_record_info:// 交付记录
                Intent agreementPayRecord = new Intent(context, AgreementDetailPayRecordeActivity.class);
                agreementPayRecord.putExtra("bean", agreementBean);
                startActivity(agreementPayRecord);
                break;
            case R.id.rb_huikuan_plan:// 回款计划
                Intent agreementHuikuanPlan = new Intent(context, AgreementDetailHuikuanPlanActivity.class);
                agreementHuikuanPlan.putExtra("bean", agreementBean);
                startActivity(agreementHuikuanPlan);
                break;
            case R.id.rb_huikuan_record:// 回款记录
                Intent agreementHuikuanRecord = new Intent(context, AgreementDetailHuikuanRecordActivity.class);
                agreementHuikuanRecord.putExtra("bean", agreementBean);
                startActivity(agreementHuikuanRecord);
                break;
            default:
                break;
        }
    }

    /**
     * 显示下拉列表
     */
    private void showPopupWindow() {
        // Rows are only switched to visible here, and only for audit state 2. The add_pay_plan row
        // keeps whatever visibility the layout gives it.
        if (2 == agreementBean.getAuditState()) {
            addPayRecordLayout.setVisibility(View.VISIBLE);
            addPlanLayout.setVisibility(View.VISIBLE);
            addRecordLayout.setVisibility(View.VISIBLE);
        }
        popupWindow.setFocusable(true);
        // 这样设置就可以调用点击外边消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The -50 px horizontal offset shifts the menu left of the add icon; it is anchored just
        // below it.
        popupWindow.showAsDropDown(agreementDetailTitleAdd, -50, 0);
        // 下拉的动画
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // A touch on the menu content that no row consumes closes the menu. The listener is set
        // again on each opening and replaces the previous one.
        popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });
    }

    /**
     * 绑定合同订单数据
     *
     * @param bean 合同订单数据
     */
    private void bindAgreement(AgreementBean bean) {
        // Title and number are joined with no separator.
        agreementTitle.setText(bean.getOrderTitle() + bean.getOrderNo());
        // An empty sum is shown as 0; otherwise the string is parsed as a double before
        // formatting.
        agreementMoney.setText(NumberFormatUtils.formatCurrency(TextUtils.isEmpty(bean.getSum()) ? 0 : Double.parseDouble(bean.getSum())));
        DecimalFormat df = new DecimalFormat("##.00%");
        // The default "0.00%" stays when either amount is empty or zero, which also keeps the
        // division below from dividing by zero.
        String recordPercent = "0.00%";
        if(!TextUtils.isEmpty(bean.getSum()) && !TextUtils.isEmpty(bean.getRecordMoney())) {
            if (Double.parseDouble(bean.getSum()) != 0 && Double.parseDouble(bean.getRecordMoney()) != 0) {
                // Collected divided by sum, then formatted as a percent, e.g. 2500 / 10000 = 0.25,
                // which shows as "25.00%".
                recordPercent = df.format((float) (Double.parseDouble(bean.getRecordMoney()) / Double.parseDouble(bean.getSum())));
            }
        }
       // An empty collected amount is shown as zero currency, still followed by the percentage
       // computed above.
       if(!TextUtils.isEmpty(bean.getRecordMoney())){
           huikuanMoney.setText("已回款: " + NumberFormatUtils.formatCurrency(Double.parseDouble(bean.getRecordMoney())) + "(" + recordPercent + ")");
       }else{
           huikuanMoney.setText("已回款: ￥0.00(" + recordPercent + ")");
       }
        // Uses the same test as the approval branch in onClick, so the label matches the screen a
        // tap will open.
        if (1 == bean.getAuditState()
                && userId.equals(bean.getAuditUserId() + "")) {
            tvApproveInfo.setText("合同审批");
        } else {
            tvApproveInfo.setText("审批信息");
        }
        tvOrderUsername.setText(bean.getOrderUserName());
        tvOrderDetail.setText("详细信息");
        rbJiaofuPlanInfo.setText(bean.getDeliveryPlanCount() + "\n交付计划");
        rbJiaofuRecordInfo.setText(bean.getDeliveryRecordCount() + "\n交付记录");
        rbHuikuanPlan.setText(bean.getPlanCount() + "\n回款计划");
        rbHuikuanRecord.setText(bean.getRecordCount() + "\n回款记录");
        // States 1 to 3 map to text, and any other value leaves the status blank.
        agreementStatus.setText(getOrderStateText(bean.getOrderState()));
    }

    /**
     * 获取合同订单状态
     *
     * @param state 状态值
     * @return 合同订单状态
     */
    public String getOrderStateText(int state) {
        // Unknown states yield an empty string rather than an error.
        String strOrderState = "";
        switch (state) {
            case 1:
                strOrderState = "执行中";
                break;
            case 2:
                strOrderState = "结束";
                break;
            case 3:
                strOrderState = "意外中止";
                break;
            default:
                break;
        }
        return strOrderState;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews; after this no more bus events reach the
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fetches the contract off the main thread and binds it on the main thread. Each event that
     * asks for a refresh starts its own instance.
     */
    private class AgreementDetailLoadTask extends
            AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            return requestAgreementDetail(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleAgreementDetail(result);
        }

        protected void handleAgreementDetail(String result) {
            // The dialog is closed before the response is checked, so it goes away even when the
            // response is rejected or parsing throws.
            dismissProgressDialog();
            try {
                // A rejected response leaves the previous bean and header untouched.
                boolean success = SessionManager.getInstance()
                        .handleResponseCode(context, result);
                if (success) {
                    Gson gson = new Gson();
                    // The whole response body is parsed as one AgreementBean and replaces the old
                    // bean, including any counters changed locally by events.
                    agreementBean = gson.fromJson(result, AgreementBean.class);
                    if (null != agreementBean) {
                        bindAgreement(agreementBean);
                    }
                }
            } catch (Exception e) {
                // Parse errors are only logged, and the header keeps its earlier values.
                e.printStackTrace();
            }
        }

        protected String requestAgreementDetail(String... params) {
            // Only the first argument is read, and callers pass orderId there.
            return ApiRequests.queryOrderHistory(userId, params[0]);
        }
    }

    /**
     * Loads one page of delivery plans into the shared dataList; unlike the detail task it shows
     * no loading dialog.
     */
    private class DeliveryPlanLoadTask extends
            AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return requestDeliveryPlans(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleDeliveryPlans(result);
        }

        protected void handleDeliveryPlans(String result) {
            boolean isSuccess = SessionManager.getInstance()
                    .handleResponseCode(context, result);
            try {
                if (isSuccess) {
                    // The plans sit under the "deliveryPlanList" key. That value is handed to Gson
                    // as a string, and a TypeToken keeps the element type OrderDelivery.
                    JSONObject jsonObject = new JSONObject(result);
                    Gson gson = new Gson();
                    List<OrderDelivery> dataCastList = gson
                            .fromJson(
                                    jsonObject.getString("deliveryPlanList"),
                                    new TypeToken<List<OrderDelivery>>() {
                                    }.getType());
                    // Pages hold 10 items, so a full page means more may follow. For example, 10
                    // items set hasMoreData to true, while 7 or none set it to false.
                    if (dataCastList != null && dataCastList.size() > 0) {
                        if (dataCastList.size() < 10) {
                            hasMoreData = false;
                        } else {
                            hasMoreData = true;
                        }
                    } else {
                        hasMoreData = false;
                    }
                    // A refresh replaces the list, and any other load appends the new page after
                    // what is already shown.
                    if (isRefresh) {
                        dataList.clear();
                    }
                    dataList.addAll(dataCastList);
                    // An empty result hides the list and shows the error text with a no-data
                    // message instead.
                    if (dataList != null && dataList.size() > 0) {
                        if (tvError != null) {
                            tvError.setVisibility(View.GONE);
                        }
                        if (null != baseListview) {
                            baseListview.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (tvError != null) {
                            tvError.setText("暂无数据");
                            tvError.setVisibility(View.VISIBLE);
                        }
                        if (baseListview != null) {
                            baseListview.setVisibility(View.GONE);
                        }

                    }
                    // If no adapter exists yet, one is created over dataList and attached.
                    // Otherwise the existing one is notified, and a refresh also scrolls back to
                    // the top.
                    if (deliveryAdapter != null) {
                        deliveryAdapter.notifyDataSetChanged();
                        if (isRefresh) {
                            listView.setSelection(0);
                        }
                    } else {
                        listView.setAdapter(createAdapter());
                    }
                    onLoadComplete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Reports completion even after an exception so the list's loading state can
                // finish.
                onLoadComplete();
            }
        }

        protected String requestDeliveryPlans(String... params) {
            // The page number is derived from the item count. A refresh uses index 0, which gives
            // page 1; with 20 items already loaded, 20 / 10 + 1 = 3.
            int index = isRefresh ? 0 : dataList.size();
            return ApiRequests.queryOrderPage(userId, orderId,
                    String.valueOf(index / 10 + 1));
        }
    }
}
