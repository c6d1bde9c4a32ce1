/*
 * Shows the audit history of one order, contract or promotion and lets the user submit an approval
 * decision for it. The type extra decides which of these applies: "1", "2" or "3". onCreate reads
 * orderId and type, then starts LoadOrderTask or LoadPromoteTask. These tasks fill the history
 * list and, for orders, set isShowStorehouse and the preset storehouseId. onClick keeps the three
 * checkboxes mutually exclusive, records the chosen mode in approvalMode and shows or hides the
 * warehouse and handover-user pickers. Results from those pickers come back through
 * onActivityResult. The save button sends the comment, mode and picks through one of three submit
 * tasks. On success the task posts EventBus events and closes the screen.
 */
package com.zenmeza.cn.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.workreport.SelecteWRSendActivity;
import com.zenmeza.cn.adapter.OrderExaminationAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.emoji.EmojiEditText;
import com.zenmeza.cn.entity.HistoryAuditList;
import com.zenmeza.cn.entity.Storehouse;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.event.StateEvent;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.ReListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 订单,合同审批
 */
public class OrderExaminationActivity extends BaseActivity {

    @Bind(R.id.checkbox1)
    CheckBox checkbox1;
    @Bind(R.id.checkbox2)
    CheckBox checkbox2;
    @Bind(R.id.checkbox3)
    CheckBox checkbox3;
    @Bind(R.id.et_input)
    EmojiEditText etInput;
    @Bind(R.id.listview)
    ReListView listview;
    @Bind(R.id.iv_select)
    TextView ivSelect;
    @Bind(R.id.select_warehouse)
    LinearLayout selectWarehouse;
    @Bind(R.id.text_num)
    TextView textNum;
    @Bind(R.id.tv_error)
    TextView tvError;
    @Bind(R.id.iv_user)
    TextView ivUser;
    @Bind(R.id.select_user)
    LinearLayout selectUser;
    /**
     * Footer text view filled by whichever load task runs. It holds the line naming who started
     * the request.
     */
    TextView startExaminationView; //开始审批
    /**
     * These two request codes only need to differ, so that onActivityResult can tell a warehouse
     * result from a handover-user result.
     */
    private final int warehouseRequestCode = 40;
    private final int userRequestCode = 41;
    /**
     * comment is read from etInput when save is tapped, and the submit tasks also pass it in their
     * params.
     */
    String orderId, type, comment;
    /**
     * Set from the loaded order detail, then replaced by any warehouse picked later. It is also
     * passed to the warehouse picker as its current selection.
     */
    private String storehouseId;
    private Storehouse storehouse;
    /**
     * 1, 2 or 3, matching checkbox1, checkbox2 or checkbox3. It starts at 1 but the checkboxes
     * themselves are not changed in code at start-up. It is sent as the review type and copied
     * into the posted StateEvent.state.
     */
    public int approvalMode = 1;
    /**
     * Handover users returned by the picker. Only the first entry's userId is sent on submit.
     */
    ArrayList<User> users;
    /**
     * Stays 0 until LoadOrderTask parses it. Before that, or for non-order types, the warehouse
     * picker is treated as hidden.
     */
    private int isShowStorehouse; //是否显示仓库选择 1显示 0不显示

    /**
     * Both extras are required in practice: initData starts a load only when type is "1", "2" or
     * "3".
     */
    public static void start(Context context,String id,String type){
        Intent intent=new Intent(context,OrderExaminationActivity.class);
        intent.putExtra("orderId",id);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_examination);
        // Must come before initData and initListeners, because both use the bound views.
        ButterKnife.bind(this);
        initBackButton();
        initData();;
        initListeners();
    }


    private void initListeners() {
        // Every event except ACTION_DOWN tells the parent not to intercept, so moves inside the
        // input scroll its text instead of the surrounding page. Returning false lets the input
        // still handle the touch itself.
        etInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the character count against 500, for example 12 characters gives "12/500".
                // Nothing here trims text beyond 500.
                String contentText = s.toString();
                if (TextUtils.isEmpty(contentText)) {
                    textNum.setText("0/500");
                } else {
                    int legth = contentText.length();
                    textNum.setText(legth + "/500");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Each type hides the picker that does not apply to it. Orders hide the handover-user picker;
     * contracts and promotions hide the warehouse picker. Promotions load from a different
     * endpoint. Any other type sets no title and loads nothing.
     */
    private void initData() {
        storehouse=new Storehouse();
        users = new ArrayList<>();
        orderId=getIntent().getStringExtra("orderId");
        type=getIntent().getStringExtra("type");
        if ("1".equals(type)){
            setTitleText("订单审批");
            selectUser.setVisibility(View.GONE);
            new LoadOrderTask().execute(orderId);
        }else if ("2".equals(type)){
            setTitleText("合同审批");
            selectWarehouse.setVisibility(View.GONE);
            new LoadOrderTask().execute(orderId);
        }else if ("3".equals(type)){
            setTitleText("促销审批");
            selectWarehouse.setVisibility(View.GONE);
            new LoadPromoteTask().execute(orderId);
        }
    }

    @OnClick({R.id.linearLayout1, R.id.linearLayout2, R.id.linearLayout3,
            R.id.add_save,R.id.select_warehouse,R.id.select_user})
    @Override
    public void onClick(View view) {
        // The switch branches on the view id. Each checkbox row does nothing if its box is already
        // checked, so tapping the same row twice leaves the mode unchanged.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.linearLayout1:
                if (!checkbox1.isChecked()) {
                    if ("1".equals(type)) {
                        // For orders the warehouse row follows isShowStorehouse instead of being
                        // forced visible.
                        updateWarehouseVisibility();
                        selectUser.setVisibility(View.GONE);
                    }else if ("2".equals(type)){
                        selectWarehouse.setVisibility(View.GONE);
                        selectUser.setVisibility(View.GONE);
                    }else if ("3".equals(type)){
                        selectWarehouse.setVisibility(View.GONE);
                        selectUser.setVisibility(View.GONE);
                    }
                    checkbox1.setChecked(true);
                    checkbox2.setChecked(false);
                    checkbox3.setChecked(false);
                    ivSelect.setHint("请选择仓库");
                    approvalMode = 1;
                }
                break;
            case R.id.linearLayout2:
                // Mode 2 is handover: orders can show both the handover-user and warehouse
                // pickers, while other types show only the handover-user picker.
                if (!checkbox2.isChecked()) {
                    if ("1".equals(type)){
                        selectUser.setVisibility(View.VISIBLE);
                        updateWarehouseVisibility();
                    }else {
                        selectWarehouse.setVisibility(View.GONE);
                        selectUser.setVisibility(View.VISIBLE);
                    }
                    checkbox2.setChecked(true);
                    checkbox1.setChecked(false);
                    checkbox3.setChecked(false);
                    ivSelect.setHint("请选择仓库");
                    ivUser.setHint("请选择移交人");
                    approvalMode = 2;
                }
                break;
            case R.id.linearLayout3:
                // Mode 3 hides both pickers for every type. Its submit branch below sends no
                // handover user and no warehouse.
                if (!checkbox3.isChecked()) {
                    checkbox3.setChecked(true);
                    checkbox1.setChecked(false);
                    checkbox2.setChecked(false);
                    selectWarehouse.setVisibility(View.GONE);
                    selectUser.setVisibility(View.GONE);
                    approvalMode = 3;
                }
                break;
            case R.id.add_save:
                // The comment is trimmed, so input made only of spaces counts as empty and
                // triggers the prompt below.
                comment = etInput.getText().toString().trim();
                if (StringUtil.isNotEmpty((Object) comment)) {
                    if (checkbox1.isChecked()) {
                        if ("1".equals(type)){
                            // Orders go through submitOrder, which may require a warehouse.
                            // Contracts and promotions start their own tasks directly.
                            submitOrder(null, approvalMode + "");
                        }else if ("2".equals(type)){
                            new ApproveTask().execute(null, approvalMode + "", comment);
                        }else if ("3".equals(type)){
                            // SubmitAuditTask takes its params in a different order from the
                            // others: mode, comment, handover user. ApproveTask takes handover
                            // user, mode, comment.
                            new SubmitAuditTask().execute(approvalMode +"",comment,null);
                        }

                    } else if (checkbox2.isChecked()) {
                        if ("1".equals(type)){
                            // For orders only the list size is checked. The other types also
                            // reject a first user whose userId is empty.
                            if (users != null && users.size() > 0) {
                                submitOrder(users.get(0).getUserId(), approvalMode + "");
                            } else {
                                ToastUtil.showToast("请选择移交人");
                            }
                        }else {
                            if (users != null && users.size() > 0) {
                                if (StringUtil.isEmpty((Object) users.get(0).getUserId())) {
                                    ToastUtil.showToast("请选择移交人");
                                } else {
                                    if ("2".equals(type)){
                                        new ApproveTask().execute(users.get(0).getUserId(), approvalMode + "", comment);
                                    }else if ("3".equals(type)){
                                        new SubmitAuditTask().execute(approvalMode +"",comment,users.get(0).getUserId());
                                    }
                                }
                            } else {
                                ToastUtil.showToast("请选择移交人");
                            }
                        }

                    } else if (checkbox3.isChecked()) {
                        if ("1".equals(type)){
                            // In mode 3 the order task is called directly, skipping submitOrder's
                            // warehouse check and sending a null storehouseId.
                            new SubmitOrderTask().execute(null, approvalMode + "", comment, null);
                        }else if ("2".equals(type)){
                            new ApproveTask().execute(null, approvalMode + "", comment);
                        }else if ("3".equals(type)){
                            new SubmitAuditTask().execute(approvalMode +"",comment,null);
                        }

                    }

                } else {
                    ToastUtil.showToast("请填写审批意见");
                }
                break;
                case R.id.select_warehouse:
                    Intent intent = new Intent(OrderExaminationActivity.this, SelectWareHouseActivity.class);
                    // Passes the current storehouseId, possibly the one preset by the server, as
                    // the picker's current selection.
                    intent.putExtra("selectDate",storehouseId);
                    startActivityForResult(intent, warehouseRequestCode);
                    break;
            case R.id.select_user: //选择移交人
                Intent intent2=new Intent(context, SelecteWRSendActivity.class);
                intent2.putExtra("selectType",0);
                // The current users list is passed in, presumably so the picker can show who is
                // already chosen. selectType is 0.
                intent2.putExtra("users",users);
                intent2.putExtra("title","选择移交人");
                startActivityForResult(intent2, userRequestCode);

        }
    }

    /**
     * Only 0 and 1 are handled. Any other value leaves the warehouse row as it is.
     */
    private void updateWarehouseVisibility() {
        if (isShowStorehouse == 0){ //不显示
            selectWarehouse.setVisibility(View.GONE);
        }else if (1 == isShowStorehouse){ //显示
            selectWarehouse.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the warehouse is shown, a storehouseId is required; it may be the one preset by the
     * server. When isShowStorehouse is 0 no warehouse is sent. For any other value nothing is
     * submitted and no prompt is shown.
     */
    private void submitOrder(String userId, String reviewType) {
        if (1 == isShowStorehouse ){
            if (StringUtil.isEmpty((Object) storehouseId)) {
                ToastUtil.showToast("请选择仓库");
            } else {
                new SubmitOrderTask().execute(userId, reviewType, comment, storehouseId);
            }
        }else if (isShowStorehouse == 0){
            new SubmitOrderTask().execute(userId, reviewType, comment, null);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers are ignored, so the earlier warehouse and user picks stay in place.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case warehouseRequestCode: //仓库
                    // The picker returns the whole Storehouse as the "bean" extra. Its id replaces
                    // storehouseId and its name replaces the label.
                    storehouse = (Storehouse) data.getSerializableExtra("bean");
                    storehouseId = storehouse.getStorehouseId();
                    ivSelect.setText(storehouse.getStorehouseName());
                    break;
                case userRequestCode:  //移交人员
                    ArrayList<User> user = (ArrayList<User>) data.getSerializableExtra("userList");
                    StringBuilder s = new StringBuilder();
                    // A null or empty result leaves users and the label unchanged, so the earlier
                    // pick is kept.
                    if (user != null && user.size() > 0) {
                        users.clear();
                        users.addAll(user);
                        // One user shows that user's name. For example, three users show "3个同事".
                        // The trailing comma added in both branches is removed just below.
                        if (users.size() == 1) {
                            s.append(users.get(0).getUserName() + ",");
                        } else {
                            s.append(users.size() + "个同事" + ",");
                        }
                        if (s.toString().length() > 0) {
                            s.delete(s.toString().length() - 1,
                                    s.toString().length());
                        }
                        ivUser.setText(s.toString());
                    }
                    break;

            }
        }
    }

    /**
     * 加载订单审批详情
     */
    public class LoadOrderTask extends AsyncTask<String, Void, String> {
        /**
         * Loads the audit history for orders and contracts. Query runs in the background and the
         * result is parsed on the UI thread.
         */
        @Override
        protected String doInBackground(String... params) {
            return requestOrderDetail(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showOrderDetail(result);
        }

        protected String requestOrderDetail(String... params) {
            return ApiRequests.queryOrderAuditHistory(params[0]);
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        protected void showOrderDetail(String result) {
            dismissProgressDialog();
            // handleResponseCode decides whether the response is usable. If it returns false,
            // nothing else is shown.
            boolean flag = SessionManager.getInstance().handleResponseCode(context, result);
            try {
                if (flag) {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString and getInt throw when a key is missing. The catch below then only
                    // prints the stack trace, leaving the rest of the screen unfilled.
                    String orderList = jsonObject.getString("orderlist");
                    String creatorName = jsonObject.getString("creatorName");
                    storehouseId = jsonObject.getString("storehouseId"); //仓库id
                    isShowStorehouse = jsonObject.getInt("isShowStorehouse"); //是否显示仓库选择(1:显示,0(默认)是不显示)
                    // For orders the warehouse row follows the server flag. Contracts always hide
                    // it, whatever the flag says.
                    if ("1".equals(type)){
                        if (isShowStorehouse == 0){ //不显示
                            selectWarehouse.setVisibility(View.GONE);
                        }else if (1 == isShowStorehouse){ //显示
                            selectWarehouse.setVisibility(View.VISIBLE);
                        }
                    }else {
                        selectWarehouse.setVisibility(View.GONE);
                    }

                    String storehouseName=jsonObject.getString("storehouseName");
                    if(StringUtil.isNotEmpty((Object) storehouseName)){
                        ivSelect.setText(storehouseName);
                    }else{
                        ivSelect.setText("");
                    }


                    // The history arrives as a JSON string inside the response and is turned into
                    // HistoryAuditList items with Gson.
                    List<HistoryAuditList> list = new Gson().fromJson(orderList, new TypeToken<List<HistoryAuditList>>() {
                    }.getType());
                    if (list != null && list.size() > 0) {
                        View headerView = getLayoutInflater().inflate(R.layout.item_order_examination_one, null);
                        View footerView = getLayoutInflater().inflate(R.layout.item_order_examination_three, null);
                        startExaminationView = (TextView) footerView.findViewById(R.id.tv_start_examination);

                        // Only types "1" and "2" set text here, so any other type shows an empty
                        // footer.
                        String text = "";
                        if ("1".equals(type)){
                            text = "开始申请(该订单申请由<font color='#0079ff'>"+creatorName+"</font>发起)";
                        }else if ("2".equals(type)){
                            text = "开始申请(该合同申请由<font color='#0079ff'>"+creatorName+"</font>发起)";
                        }
                        startExaminationView.setText(Html.fromHtml(text));
                        //判断审批是否通过，显示审批状态
                        if (list.get(0).auditResult == 1 || list.get(0).auditResult == 3) {
                            // The header is added only when the first record's auditResult is 1 or
                            // 3. The footer is always added.
                            listview.addHeaderView(headerView);
                        }
                        listview.addFooterView(footerView);
                        OrderExaminationAdapter adapter = new OrderExaminationAdapter(context, list);
                        // Header and footer are added before the adapter is set.
                        listview.setAdapter(adapter);
                    } else {
                        // An empty or missing list hides the list and shows a "no approval info"
                        // message in its place.
                        listview.setVisibility(View.GONE);
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText("暂无审批信息");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    //提交审批
    public class SubmitOrderTask extends AsyncTask<String, Void, String> {

        /**
         * Submits an order decision. params hold the handover user id, review type, comment and
         * storehouse id, and either id may be null.
         */
        @Override
        protected String doInBackground(String... params) {
            return requestSubmitOrder(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleSubmitOrderResult(result);
        }

        protected String requestSubmitOrder(String... params) {
            // userId is the activity's own user id and differs from params[0], the handover
            // target. orderId comes from the intent.
            return ApiRequests.saveOrderAudit(userId, params[0], orderId,
                    params[1], params[2], params[3]);
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog("正在提交, 请稍候...");
        }

        protected void handleSubmitOrderResult(String result) {
            dismissProgressDialog();
            boolean flag = SessionManager.getInstance().handleResponseCode(context, result);
            if (flag) {
                try {
                    JSONObject object = new JSONObject(result);
                    ToastUtil.showToast(object.getString("msg"));
                    //调用接口成功之后更改此信息
                    if (object.getBoolean("result")){
                        //通知订单界面
                        EventBus.getDefault().post(new StageStatistic(36));
                        // The StateEvent carries the order id and the chosen mode, so listeners
                        // can refresh the approval reminder list.
                        StateEvent stateEvent = new StateEvent();
                        stateEvent.type = orderId;
                        stateEvent.name = "刷新审批提醒列表";
                        stateEvent.state = approvalMode;
                        EventBus.getDefault().post(stateEvent);
                    }
                    // finish() runs after the message is shown whether "result" is true or false.
                    // The contract and promotion tasks close only on success.
                    finish();
                } catch (Exception e) {
                }

            }
        }
    }

    //加载促销审批信息
    public class LoadPromoteTask extends AsyncTask<String, Void, String> {
        /**
         * Same flow as LoadOrderTask but for promotions: it reads "promotelist" and never touches
         * the warehouse fields.
         */
        @Override
        protected String doInBackground(String... params) {
            return requestPromoteDetail(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showPromoteDetail(result);
        }

        protected String requestPromoteDetail(String... params) {
            return ApiRequests.queryPromoteAuditHistory(params[0]);
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        protected void showPromoteDetail(String result) {
            dismissProgressDialog();
            boolean flag = SessionManager.getInstance().handleResponseCode(context, result);
            if (flag) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String promotelist = jsonObject.getString("promotelist");
                    String creatorName = jsonObject.getString("creatorName");
                    // If "promotelist" or "creatorName" is missing, the catch skips all of the
                    // list setup.
                    List<HistoryAuditList> list = new Gson().fromJson(promotelist, new TypeToken<List<HistoryAuditList>>() {
                    }.getType());
                    if (list != null && list.size() > 0) {
                        View headerView = getLayoutInflater().inflate(R.layout.item_order_examination_one, null);
                        View footerView = getLayoutInflater().inflate(R.layout.item_order_examination_three, null);
                        startExaminationView = (TextView) footerView.findViewById(R.id.tv_start_examination);

                        String text = "开始申请(该促销申请由<font color='#0079ff'>"+creatorName+"</font>发起)";
                        startExaminationView.setText(Html.fromHtml(text));
                        //判断审批是否通过，显示审批状态
                        if (list.get(0).auditResult == 1 || list.get(0).auditResult == 3) {
                            listview.addHeaderView(headerView);
                        }
                        listview.addFooterView(footerView);
                        OrderExaminationAdapter adapter = new OrderExaminationAdapter(context, list);
                        listview.setAdapter(adapter);
                    } else {
                        listview.setVisibility(View.GONE);
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText("暂无审批信息");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    //合同审批
    public class ApproveTask extends AsyncTask<String, Void, String> {

        /**
         * Submits a contract decision. params hold the handover user id (may be null), the mode
         * and the comment.
         */
        @Override
        protected String doInBackground(String... params) {
            return requestApprove(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleApproveResult(result);
        }

        protected String requestApprove(String... params) {
            // Both the current user id and the handover id are passed, as in SubmitOrderTask but
            // without a storehouse.
            return ApiRequests.saveContractAudit(userId, params[0], orderId, params[1], params[2]);
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog("正在提交, 请稍候...");
        }

        protected void handleApproveResult(String result) {
            dismissProgressDialog();
            boolean flag = SessionManager.getInstance().handleResponseCode(context, result);
            if (flag) {
                try {
                    JSONObject object = new JSONObject(result);
                    ToastUtil.showToast(object.getString("msg"));
                    //调用接口成功之后更改此信息
                    if (object.getBoolean("result")){
                        //通知合同界面
                        EventBus.getDefault().post(new StageStatistic(37));
                        StateEvent stateEvent = new StateEvent();
                        stateEvent.type = orderId;
                        stateEvent.name = "刷新审批提醒列表";
                        stateEvent.state = approvalMode;
                        EventBus.getDefault().post(stateEvent);
                        // On a false "result" the message is shown and the screen stays open, so
                        // the user can change the choice and submit again.
                        finish();
                    }
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * 促销审批
     */
    public class SubmitAuditTask extends AsyncTask<String, Void, String> {

        /**
         * Submits a promotion decision. It manages its own tip dialog through the shared
         * progressDialog field instead of showProgressDialog.
         */
        @Override
        protected String doInBackground(String... params) {
            return requestSubmitAudit(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleSubmitAuditResult(result);
        }

        protected String requestSubmitAudit(String... params) {
            // orderId here is the promotion id passed to start, followed by the mode, comment and
            // optional handover id.
            return ApiRequests.savePromoteAudit(userId, orderId, params[0], params[1], params[2]);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = DialogManager.getInstance().showTipDialog(context, "正在提交, 请稍候...");
        }

        protected void handleSubmitAuditResult(String result) {
            // The dialog is dismissed only if it exists and is still showing, before the response
            // is checked.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            boolean flag = SessionManager.getInstance().handleResponseCode(context, result);
            if (flag) {
                try {
                    JSONObject object = new JSONObject(result);
                    ToastUtil.showToast(object.getString("msg"));
                    //调用接口成功之后更改此信息
                    if (object.getBoolean("result")){
                        EventBus.getDefault().post(new StageStatistic(41));
                        StateEvent stateEvent = new StateEvent();
                        stateEvent.type = orderId; //订单id
                        stateEvent.name = "刷新审批提醒列表";
                        stateEvent.state = approvalMode; //审批状态
                        EventBus.getDefault().post(stateEvent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
