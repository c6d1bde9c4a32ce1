/*
 * Shows one product linked to a business opportunity and lets the user edit or delete it. The
 * Business and ChanceProduct arrive as intent extras and are drawn by bindData; they are drawn
 * again when the edit screen returns an updated product. Deletion runs in DeleteProductTask, which
 * sends three ids to the server. When the reply message reports success, the task returns a
 * "delete" result and closes the screen. Back navigation returns an "update" result with the
 * current product, so the caller can refresh its row at the given position.
 */
package com.zenmeza.cn.activity.business;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.ChanceProduct;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DeleteDialogUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import org.json.JSONObject;

/**
 * 商机关联的产品详情界面
 */
public class BusinessManageProductDetailActivity extends BaseActivity {

    private TextView nameText; // 产品名称
    private TextView priceText; // 产品单价
    private TextView unitText; // 产品单位
    private TextView quantityText; // 产品数量
    private TextView totalMoneyText; // 产品金额
    private TextView chanceText; //商机名称
    private TextView memoText; // 备注

    ImageView deleteButton; // 删除按钮
    ImageView updateButton; // 更新按钮

    private Business business = null; // 商机
    private ChanceProduct chanceProduct = null; // 商机所关联的商机产品
    private LoadingDialog loadingDialog = null; // 删除时显示的加载对话框
    /**
     * Stays -1 when the caller passes no "position" extra; in that case neither back navigation
     * nor a successful delete sets a result for the caller.
     */
    private int position = -1; // position位置

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_businessmanage_product_detail);

        initBackButton();

        // 取出传递过来的参数
        if (getIntent().hasExtra("bean")) {
            business = (Business) getIntent().getSerializableExtra("bean");
        }

        position = getIntent().getIntExtra("position", -1);

        if (getIntent().hasExtra("product")) {
            chanceProduct = (ChanceProduct) getIntent()
                    .getSerializableExtra("product");
        }
        // initViews ends in bindData, which dereferences both chanceProduct and business, so both
        // extras must be present before this call.
        initViews();
    }

    private void initViews() {
        memoText = (TextView) findViewById(R.id.business_product_detail_beizhu);

        nameText = (TextView) findViewById(R.id.business_product_detail_name);
        unitText = (TextView) findViewById(R.id.business_product_detail_danwei);
        chanceText = (TextView) findViewById(R.id.business_product_detail_chance);
        quantityText = (TextView) findViewById(R.id.business_product_detail_shuliang);
        totalMoneyText = (TextView) findViewById(R.id.business_product_detail_totalMoney);
        priceText = (TextView) findViewById(R.id.business_product_detail_price);

        deleteButton = (ImageView) findViewById(R.id.business_product_detail_detele);
        updateButton = (ImageView) findViewById(R.id.business_product_detail_update);

        deleteButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);

        bindData();
    }

    /**
     * 绑定数据显示到界面上
     */
    private void bindData() {
        nameText.setText(chanceProduct.getProName());
        // The price and amount strings are parsed with parseDoubleSafe and then formatted as
        // currency, so the text shown comes from the formatter rather than the raw server string.
        priceText.setText(NumberFormatUtils.formatCurrency(StringUtil
                .parseDoubleSafe(chanceProduct.getFinalProPrice())));
        // Appending "" turns the unit and the count into String arguments for setText.
        unitText.setText(chanceProduct.getFinalProMeasureName() + "");
        quantityText.setText(chanceProduct.getProCount() + "");
        totalMoneyText.setText(NumberFormatUtils.formatCurrency(StringUtil
                .parseDoubleSafe(chanceProduct.getMoney())));
        chanceText.setText(business.getChanceName());
        memoText.setText(chanceProduct.getMemo());
    }

    @Override
    public void onBackPressed() {
        // The result carries the product as it stands now, including any edit applied in
        // onActivityResult, tagged "update" so the caller can replace the item at position.
        if (position != -1) {
            Intent data = new Intent();
            data.putExtra("chanceProduct", chanceProduct);
            data.putExtra("flag", "update");
            data.putExtra("position", position);
            setResult(Activity.RESULT_OK, data);
        }

        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // 点击删除按钮
        if (v.getId() == R.id.business_product_detail_detele) {

            // The confirm dialog is offered only when checkNetworkOrToast reports a connection;
            // otherwise the network error toast is shown.
            if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
                // 弹出是否删除的对话框
                DeleteDialogUtils.showDeleteConfirmDialog(context, new DeleteDialogUtils.DeleteConfirmListener() {

                    @Override
                    public void onClick() {
                        // The task starts only from the dialog's confirm callback, so dismissing
                        // the dialog sends no request.
                        new DeleteProductTask().execute();
                    }
                });
            } else {
                ToastUtil.showBottomToast(this, getString(R.string.net_error));
            }
        }

        // 点击修改按钮
        else if (v.getId() == R.id.business_product_detail_update) {
            Intent intent = new Intent(this, AddBusinessProductActivity.class);
            intent.putExtra("bean", business);
            intent.putExtra("product", chanceProduct);
            // Request code 0 is the one onActivityResult checks to pick up the edited product.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to the edit request replaces chanceProduct; the new object must
        // be in the "chanceProduct" extra, and bindData redraws every field from it.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            chanceProduct = (ChanceProduct) data.getSerializableExtra("chanceProduct");

            bindData();
        }
    }

    // 请求删除商机产品的网络请求
    public class DeleteProductTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the activity field so handleDeleteResult can dismiss it when
            // the reply arrives.
            loadingDialog = DialogManager.getInstance().showDialog(BusinessManageProductDetailActivity.this);
        }

        @Override
        protected String doInBackground(Void... params) {
            return requestDelete(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleDeleteResult(result);
        }

        /**
         * 拿到数据后进行处理
         */
        protected void handleDeleteResult(String result) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            // When handleResponseCode returns false nothing else happens here and the screen stays
            // open.
            if (SessionManager.getInstance().handleResponseCode(
                    BusinessManageProductDetailActivity.this, result)) {
                try {
                    // The product check value is reset to 0 before the reply is parsed, so it is
                    // cleared even if parsing fails afterwards.
                    AppPrefs.saveLongValue(BusinessManageProductDetailActivity.this, AppConstants.PRODUCT_CHECK_KEY, 0);

                    JSONObject jsonObj = new JSONObject(result);
                    String msg = jsonObj.getString("msg");

                    ToastUtil.showLongToast(BusinessManageProductDetailActivity.this, msg);

                    // Success is judged only by the server message containing 成功; any other
                    // message is shown as a toast and the screen stays open.
                    if (msg != null && msg.contains("成功")) {
                        if (position != -1) {
                            Intent data = new Intent();
                            data.putExtra("chanceProduct", chanceProduct);
                            data.putExtra("flag", "delete");
                            data.putExtra("position", position);
                            setResult(Activity.RESULT_OK, data);
                        }

                        // finish runs on success whether or not a position was given; only the
                        // result intent depends on position.
                        finish();
                    }
                } catch (Exception e) {
                    // A reply that is not JSON or lacks "msg" throws into this handler, so no
                    // toast is shown and the screen stays open.
                    e.printStackTrace();
                }
            }
        }

        /**
         * 发送网络请求，删除产品
         */
        protected String requestDelete(Void... params) {
            // Runs on the background thread; the product's id, the business's chanceId and the
            // product's proId are each turned into strings with "" + before the call.
            return ApiRequests.removeChanceProduct("" + chanceProduct.getId(),
                    "" + business.getChanceId(), "" + chanceProduct.getProId());
        }
    }
}
