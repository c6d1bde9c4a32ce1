/*
 * Shows one sales promotion loaded from the server by id, and lets the user edit it, view its log,
 * or start or view its approval. initViews reads the PID and position extras, registers with
 * EventBus and starts LoadSalesDetailTask. That task fetches JSON off the main thread, parses it
 * into the shared promote field and calls bindPromote, which fills the rows and lists and sets
 * which buttons show. The same load runs again when an edit returns RESULT_OK or when a
 * StageStatistic event with count 41 arrives. onClick and onBackPressed both read that promote
 * field.
 */
package com.zenmeza.cn.activity.sales;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.order.OrderExaminationActivity;
import com.zenmeza.cn.activity.order.OrderExaminationLookActivity;
import com.zenmeza.cn.adapter.PromoteGoodsAdapter;
import com.zenmeza.cn.adapter.PromoteProductAdapter;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.entity.Promote;
import com.zenmeza.cn.entity.PromoteGood;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.widget.ReListView;

import java.util.List;

public class NewSalesDetailActivity extends BaseBindActivity {

    @Bind(R.id.btn_sales_detail_edit)
    ImageView btnSalesDetailEdit;
    @Bind(R.id.sales_detail_right_btn)
    Button salesDetailRightBtn;
    @Bind(R.id.tv_sales_detail_hint)
    TextView tvSalesDetailHint;
    @Bind(R.id.tv_sales_detail_no)
    TextView tvSalesDetailNo;
    @Bind(R.id.btn_sales_detail_state)
    TextView btnSalesDetailState;
    @Bind(R.id.tv_sales_detail_custom)
    TextView tvSalesDetailCustom;
    @Bind(R.id.tv_sales_detail_money)
    TextView tvSalesDetailMoney;
    @Bind(R.id.tv_sales_detail_proposer)
    TextView tvSalesDetailProposer;
    @Bind(R.id.tv_sales_detail_principal)
    TextView tvSalesDetailPrincipal;
    @Bind(R.id.tv_sales_detail_time)
    TextView tvSalesDetailTime;
    @Bind(R.id.tv_sales_detail_description)
    TextView tvSalesDetailDescription;
    @Bind(R.id.tv_sales_detail_actual_cost)
    TextView tvSalesDetailActualCost;
    @Bind(R.id.tv_sales_detail_actual_sum)
    TextView tvSalesDetailActualSum;
    @Bind(R.id.tv_sales_detail_summary)
    TextView tvSalesDetailSummary;
    @Bind(R.id.iv_approve_state)
    ImageView ivApproveState;
    @Bind(R.id.lv_sales_detail_product)
    ReListView lvSalesDetailProduct;
    @Bind(R.id.lv_sales_detail_goods)
    ReListView lvSalesDetailGoods;
    @Bind(R.id.sales_dateil_line_view)
    View salesDateilLineView;
    @Bind(R.id.tv_sales_detail_good_sum)
    TextView tvSalesDetailGoodSum;
    @Bind(R.id.btn_sales_detail_approval)
    Button btnSalesDetailApproval;
    @Bind(R.id.tv_product)
    TextView tvProduct;
    @Bind(R.id.tv_goods)
    TextView tvGoods;
    @Bind(R.id.sv_sales_detail)
    ScrollView svSalesDetail;
    @Bind(R.id.linearLayout)
    LinearLayout linearLayout;

    /**
     * Assigned only in LoadSalesDetailTask.onPostExecute. It stays null until a response parses,
     * and each reload replaces it.
     */
    private Promote promote = null;
    /**
     * Id taken from the PID extra; every load sends it together with userId.
     */
    String promoteId;
    /**
     * Caller-supplied position. It is empty when the two-argument start is used, and onBackPressed
     * returns a result only when it is non-empty.
     */
    String position;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in initViews, so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Convenience overload passing an empty position, so onBackPressed sets no result for this
     * caller.
     */
    public static void start(Context context, String pid) {
        start(context, pid, "");
    }

    /**
     * The extra keys PID and position must match the ones initViews reads.
     */
    public static void start(Context context, String pid, String position) {
        Intent intent = new Intent(context, NewSalesDetailActivity.class);
        intent.putExtra("PID", pid);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sales_detail;
    }

    @Override
    public void initViews() {
        // Making the container focusable and requesting focus puts the initial focus on it rather
        // than on another focusable child.
        linearLayout.setFocusable(true);
        linearLayout.setFocusableInTouchMode(true);
        linearLayout.requestFocus();

        // onDestroy makes the matching EventBus.getDefault().unregister(this) call.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        promoteId = intent.getStringExtra("PID");
        position = intent.getStringExtra("position");
        // With no network nothing is requested, and the views keep their layout defaults.
        if (isNetworkAvailable()) {
            new LoadSalesDetailTask().execute(userId, promoteId);
        }
    }


    /**
     * EventBus calls this on the main thread for every posted StageStatistic. Only a count of 41
     * reloads the details; any other count is ignored.
     */
    public void onEventMainThread(StageStatistic status) {
        if (41 == status.getCount()) {
            if (isNetworkAvailable()) {
                new LoadSalesDetailTask().execute(userId, promoteId);
            }
        }

    }

    /**
     * Single handler for the three clickable views; the generated binder calls it through its
     * debounced listeners.
     */
    @Override
    @OnClick({R.id.btn_sales_detail_edit, R.id.sales_detail_right_btn, R.id.btn_sales_detail_approval})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sales_detail_edit://修改
                Intent intent2 = new Intent(context, EditPromotionActivity.class);
                // The whole promote goes over as the salesBean extra. Request code 1 is the value
                // onActivityResult checks before reloading after a successful edit.
                intent2.putExtra("salesBean", promote);
                startActivityForResult(intent2, 1);
                break;
            case R.id.sales_detail_right_btn://查看日志
                Intent intent1 = new Intent(context, HistorySalesDetailActivity.class);
                intent1.putExtra("id", promote.getPromoteId());
                startActivity(intent1);
                break;
            case R.id.btn_sales_detail_approval:
                // The approval screen opens only when the audit state is "1" and the current user
                // is the auditor; any other combination opens the read-only view. bindPromote
                // applies the same test to choose the button label, so the label and the action
                // agree.
                if ("1".equals(promote.getAuditState()) && userId.equals(promote.getAuditorId())) {
                    Intent intent = new Intent(context, OrderExaminationActivity.class);
                    intent.putExtra("orderId", promote.getPromoteId());
                    intent.putExtra("type", "3");//销售促销为3
                    startActivity(intent);//开始审批
                } else {
                    Intent intent3 = new Intent(context, OrderExaminationLookActivity.class);
                    intent3.putExtra("orderId", promote.getPromoteId());
                    intent3.putExtra("type", "3");//销售促销为3
                    startActivity(intent3);//查看审批
                }
                break;

        }
    }


    @Override
    public void onBackPressed() {
        // The bean goes back only when the caller gave a position and a promote has loaded. The
        // Bundle keys "bean" and "position" are what the caller reads.
        if (!StringUtil.isEmpty(position) && promote != null) {
            Intent result = new Intent();
            Bundle b = new Bundle();
            b.putSerializable("bean", promote);
            b.putString("position", position);
            result.putExtra("bundle", b);
            setResult(RESULT_OK, result);
        }

        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 (the edit screen) with RESULT_OK triggers a reload; a cancelled edit
        // leaves the shown data unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (isNetworkAvailable()) {
                        new LoadSalesDetailTask().execute(userId, promoteId);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 绑定Promote对象
     *
     * @param promote
     */
    private void bindPromote(Promote promote) {
        // Only the two listed state display strings change the badge background. Any other value
        // keeps whatever background the view already had, including one set by an earlier bind.
        if ("未结案".equals(promote.getStateDisplay())) {
            btnSalesDetailState.setBackgroundResource(R.drawable.icon_sale_state_orange);
        } else if ("已结案".equals(promote.getStateDisplay())) {
            btnSalesDetailState.setBackgroundResource(R.drawable.icon_sale_state_green);
        }

        if ("1".equals(promote.getAuditState()) && userId.equals(promote.getAuditorId())) {
            btnSalesDetailApproval.setText("去审批");
        } else {
            btnSalesDetailApproval.setText("审批信息");
        }

        // The stamp image shows for STATE_3 and STATE_2 and hides for STATE_1. For any other audit
        // state its visibility is left as it was.
        if (Promote.STATE_3.equals(promote.getAuditState())) {
            ivApproveState.setVisibility(View.VISIBLE);
            ivApproveState.setImageDrawable(getResources().getDrawable(R.drawable.sale_approve_no_pass));
        } else if (Promote.STATE_2.equals(promote.getAuditState())) {
            ivApproveState.setVisibility(View.VISIBLE);
            ivApproveState.setImageDrawable(getResources().getDrawable(R.drawable.sale_approve_pass));
        } else if (Promote.STATE_1.equals(promote.getAuditState())) {
            ivApproveState.setVisibility(View.GONE);
        }

        // Each setTextOrHide call hides the whole row when the value is empty, so which rows
        // appear depends on what the server sent.
        setTextOrHide(tvSalesDetailNo, promote.getPromoteNo());
        setTextOrHide(btnSalesDetailState, promote.getStateDisplay());
        setTextOrHide(tvSalesDetailCustom, promote.getCustName());
        // An empty sum is replaced by "0" so parseDouble has a number to read; for example, ""
        // becomes 0.0 before formatCurrency.
        setTextOrHide(tvSalesDetailMoney, NumberFormatUtils.formatCurrency(Double.parseDouble(StringUtil.isEmpty(promote.getSum()) ? "0" : promote.getSum())));
        setTextOrHide(tvSalesDetailProposer, promote.getUserName());
        setTextOrHide(tvSalesDetailPrincipal, promote.getLeaderName());

        // This row is never hidden, because the " ~ " separator keeps the string non-empty even
        // when both formatted dates are empty.
        setTextOrHide(tvSalesDetailTime, DateUtils.formatShortDate(promote.getStartTime()) + " ~ " + DateUtils.formatShortDate(promote.getEndTime()));
        setTextOrHide(tvSalesDetailDescription, promote.getDesc());
        tvSalesDetailDescription.setText(promote.getDesc());
        // The cost is formatted only when present. The else branch passes the empty value on, so
        // setTextOrHide hides the row.
        if (!StringUtil.isEmpty(promote.getActualCost())) {
            tvSalesDetailActualCost.setText(NumberFormatUtils.formatCurrency(Double.parseDouble(promote.getActualCost())));
            setTextOrHide(tvSalesDetailActualCost, NumberFormatUtils.formatCurrency(Double.parseDouble(promote.getActualCost())));
        } else {
            setTextOrHide(tvSalesDetailActualCost, promote.getActualCost());
        }
        // Row shows the product input quantities summed and formatted as currency; for example,
        // inputs "2", "" and "3.5" add up to 5.5.
        setTextOrHide(tvSalesDetailActualSum, totalProductNum(promote.getPromoteProductList()));
        setTextOrHide(tvSalesDetailSummary, promote.getSummary());

        // sumGoodPrice also hides the goods total view when the list is empty or null, so this
        // text is visible only alongside a goods list.
        String p = "<font color='#999999'>花费总金额：</font>" + sumGoodPrice(promote.getPromoteGoodList(), tvSalesDetailGoodSum);
        tvSalesDetailGoodSum.setText(Html.fromHtml(p));

        // updateActionButtons reads the promote field rather than this parameter. The only caller
        // passes that field, so both refer to the same object.
        updateActionButtons();
        List<Product> products = promote.getPromoteProductList();
        List<PromoteGood> goods = promote.getPromoteGoodList();
        // A list and its header show only when the list has at least one item. A new adapter is
        // built on every bind, so a reload replaces the old rows.
        if (products != null && products.size() > 0) {
            tvProduct.setVisibility(View.VISIBLE);
            lvSalesDetailProduct.setVisibility(View.VISIBLE);
            PromoteProductAdapter adapter = new PromoteProductAdapter(context, products);
            lvSalesDetailProduct.setAdapter(adapter);
        } else {
            tvProduct.setVisibility(View.GONE);
            lvSalesDetailProduct.setVisibility(View.GONE);
        }
        if (goods != null && goods.size() > 0) {
            tvGoods.setVisibility(View.VISIBLE);
            lvSalesDetailGoods.setVisibility(View.VISIBLE);
            PromoteGoodsAdapter adapter = new PromoteGoodsAdapter(context, goods);
            lvSalesDetailGoods.setAdapter(adapter);
            // The divider follows the goods list, showing and hiding with it.
            salesDateilLineView.setVisibility(View.VISIBLE);
        } else {
            salesDateilLineView.setVisibility(View.GONE);
            tvGoods.setVisibility(View.GONE);
            lvSalesDetailGoods.setVisibility(View.GONE);
        }
    }

    /**
     * Each text view's direct parent must be a LinearLayout row, which is hidden or shown as a
     * whole. A row hidden by an earlier bind reappears once its value is non-empty.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (StringUtil.isEmpty(text)) {
            ((LinearLayout) textView.getParent()).setVisibility(View.GONE);
        } else {
            ((LinearLayout) textView.getParent()).setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * 根据审批状态更新ActionBar上按钮
     */
    private void updateActionButtons() {
        if ("1".equals(promote.getAuditState())) {//审批中 隐藏查看日志
            salesDetailRightBtn.setVisibility(View.GONE);
        } else {//已通过 已拒绝
            salesDetailRightBtn.setVisibility(View.VISIBLE);
        }

        // The edit button shows only when updateAuthority equals 1; any other value hides it.
        if (promote.getUpdateAuthority() == 1) {
            btnSalesDetailEdit.setVisibility(View.VISIBLE);
        } else {
            btnSalesDetailEdit.setVisibility(View.GONE);
        }
    }

    /**
     * A null list gives 0, and empty input counts are read as 0. A count that is not a number
     * makes parseDouble throw, and onPostExecute's catch handles that.
     */
    private String totalProductNum(List<Product> list) {
        double total = 0;
        for (int i = 0; list != null && i < list.size(); i++) {
            Product product = list.get(i);
            total += Double.parseDouble(StringUtil.isEmpty(product.getInputNum()) ? "0" : product.getInputNum());
        }
        return NumberFormatUtils.formatCurrency(total);

    }

    /**
     * textView's visibility follows whether the list has any items. The loop then adds every
     * price; for example, "10" and "5.5" give 15.5, and a null list gives 0.
     */
    private String sumGoodPrice(List<PromoteGood> list, TextView textView) {
        if (list == null || list.size() <= 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }

        double total = 0;
        for (int i = 0; list != null && i < list.size(); i++) {
            PromoteGood good = list.get(i);
            total += Double.parseDouble(good.getPrice());
        }
        return NumberFormatUtils.formatCurrency(total);

    }

    /**
     * 加载促销详情的异步任务
     */
    private class LoadSalesDetailTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opened on the main thread before the request starts; onPostExecute closes it.
            NewSalesDetailActivity.this.showLoadingDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            // params are positional, user id first and promote id second, matching every execute
            // call in this activity.
            String id = params[0];
            String promoteId = params[1];
            return ApiRequests.queryPromoteStatus(id, promoteId);
        }

        @Override
        protected void onPostExecute(String response) {
            // The dialog is dismissed before the try block, so it closes even when parsing or
            // binding throws.
            NewSalesDetailActivity.this.dismissProgressDialog();
            try {
                // When handleResponseCode returns false, or Gson yields null (as it does for an
                // empty body), the scroll view is hidden and the hint is shown instead.
                if (SessionManager.getInstance().handleResponseCode(NewSalesDetailActivity.this.context, response)) {
                    Gson gson = new Gson();
                    promote = gson.fromJson(response, Promote.class);
                    if (promote != null) {
                        svSalesDetail.setVisibility(View.VISIBLE);
                        tvSalesDetailHint.setVisibility(View.GONE);
                        bindPromote(promote);
                    } else {
                        svSalesDetail.setVisibility(View.GONE);
                        tvSalesDetailHint.setVisibility(View.VISIBLE);
                    }
                } else {
                    svSalesDetail.setVisibility(View.GONE);
                    tvSalesDetailHint.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                // Any exception from parsing or binding is printed and swallowed, so the views
                // stay as far as binding had got.
                e.printStackTrace();
            }

            super.onPostExecute(response);
        }
    }
}
