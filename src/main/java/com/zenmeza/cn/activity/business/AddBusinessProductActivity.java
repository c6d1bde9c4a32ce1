/*
 * Adds a product to a business opportunity or edits one already on it, collecting name, count,
 * price, unit and memo and sending them to the server. A "product" extra switches to edit mode,
 * with the fields pre-filled and the name locked; without it, the name row opens a product picker.
 * Count, memo and price are typed on EditInputActivity and come back through onActivityResult by
 * request code, while the unit comes from a bottom dialog that also rescales the price. Saving
 * runs validateInput first, which fills the fields SaveProductTask reads; on a success message the
 * updated Business goes back to the caller, plus the edited ChanceProduct in edit mode.
 */
package com.zenmeza.cn.activity.business;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.EditInputActivity;
import com.zenmeza.cn.activity.product.SelectProductActivity;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.MeasureNameDialog;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.ChanceProduct;
import com.zenmeza.cn.entity.MeasureName;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.ResourceUtils;
import com.zenmeza.cn.util.ToastUtil;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

/**
 * 编辑商机-添加商机产品信息
 *
 */
public class AddBusinessProductActivity extends BaseActivity {
    private LinearLayout nameLayout;
    private TextView nameView;// 产品名称
    private TextView priceView, countView, memoView, unitView;// 产品价格，数量，备注,单位
    /**
     * Trimmed view texts captured by validateInput; SaveProductTask reads these, not the views, so
     * they are current only right after validation.
     */
    private String nameText, countText, priceText, memoText;
    private LinearLayout remarkLayout;
    private Business business = null;
    /**
     * Product picked in add mode; null until the picker returns one.
     */
    private Product product = null;
    private ChanceProduct chanceProduct = null;
    /**
     * True in add mode and false once an existing ChanceProduct is loaded; it decides which object
     * supplies prices and measures and which save call is made.
     */
    private boolean useNewProduct = true;
    /**
     * Unit currently chosen, set from the picked product, the existing record or the unit dialog;
     * it is sent as finalProMeasure.
     */
    private String measureId = null;
    private String measureName = null;
    /**
     * Base price and base measure captured at validation and sent as oldProPrice/oldProMeasure
     * next to the final values.
     */
    private String oldPrice = null;
    private String oldMeasureId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_businessmanage_product);
        initBackButton();
        MainApplication.getInstance().pushActivity(this);
        business = (Business) getIntent().getSerializableExtra("bean");
        chanceProduct = (ChanceProduct) getIntent().getSerializableExtra("product");
        initViews();
    }

    private void initViews() {
        nameLayout = (LinearLayout) findViewById(R.id.business_product_name_layout);
        remarkLayout = (LinearLayout) findViewById(R.id.business_product_layout);
        memoView = (TextView) findViewById(R.id.business_product_beizhu);
        nameView = (TextView) findViewById(R.id.business_product_name);
        priceView = (TextView) findViewById(R.id.business_product_jiage);
        countView = (TextView) findViewById(R.id.business_product_shuliang);
        unitView = (TextView) findViewById(R.id.business_product_danwei);
        findViewById(R.id.save).setOnClickListener(this);
        // Edit mode: the existing record fills every field and its final unit becomes the current
        // choice. The name cannot change, so the picker listener is attached only in add mode.
        if (chanceProduct != null) {
            setTitleText("修改商机产品");
            nameView.setEnabled(false);
            nameView.setFocusable(false);
            nameView.setTextColor(getResources().getColor(R.color.gray_666666));
            nameView.setText(chanceProduct.getProName());
            priceView.setText(chanceProduct.getFinalProPrice() + "");
            unitView.setText(chanceProduct.getFinalProMeasureName());
            measureName = chanceProduct.getFinalProMeasureName();
            measureId = chanceProduct.getFinalProMeasure() + "";
            countView.setText(chanceProduct.getProCount() + "");
            memoView.setText(chanceProduct.getMemo());
            useNewProduct = false;
        } else {
            nameLayout.setOnClickListener(this);
        }
        priceView.setOnClickListener(this);
        unitView.setOnClickListener(this);
        countView.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.business_product_name_layout) {
            // 选择产品
            Intent intent = new Intent(this, SelectProductActivity.class);
            startActivityForResult(intent, 0);
        } else if (v.getId() == R.id.save) {
            if (validateInput()) {
                new SaveProductTask().execute();
            }
        } else if (v.getId() == R.id.business_product_shuliang) {
            Intent intent = new Intent(this, EditInputActivity.class);
            intent.putExtra("title", "产品数量");
            // The input screen gets a "limit" string ("8" here, "64" for the memo, none for the
            // price) and the current text as "flag"; the edited text comes back under "flag".
            intent.putExtra("limit", "8");
            intent.putExtra("flag", ResourceUtils.getInstance().getTextViewText(this, R.id.business_product_shuliang));
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.business_product_layout) {
            Intent intent = new Intent(this, EditInputActivity.class);
            intent.putExtra("title", "备注");
            intent.putExtra("limit", "64");
            intent.putExtra("flag", ResourceUtils.getInstance().getTextViewText(this, R.id.business_product_beizhu));
            startActivityForResult(intent, 2);
        } else if (v.getId() == R.id.business_product_jiage) {
            Intent intent = new Intent(this, EditInputActivity.class);
            intent.putExtra("title", "产品价格");
            intent.putExtra("flag", ResourceUtils.getInstance().getTextViewText(this, R.id.business_product_jiage));
            startActivityForResult(intent, 3);
        } else if (v.getId() == R.id.business_product_danwei) {
            // A unit can be chosen only after a product. In add mode the name is filled only from
            // a picked product, so this check keeps product non-null below.
            String name = nameView.getText().toString().trim();
            if (name == null || "".equals(name)) {
                ToastUtil.showBottomToast(this, "请选择产品");
                return;
            }
            if (useNewProduct) {
                showMeasureDialog(product.getMeasureNames());
            } else {
                showMeasureDialog(chanceProduct.getMeasureNames());
            }
        }
    }

    /**
     * Shows the measure list as a bottom dialog; tapping an entry sets the unit and recomputes the
     * price from the base price.
     */
    private void showMeasureDialog(final List<MeasureName> measureNames) {
        final MeasureNameDialog dialog = new MeasureNameDialog(this, R.style.popup_dialog_style);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        window.setWindowManager(wm, null, null);
        dialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        dialog.show();
        dialog.setTitleText("请选择计量单位");
        dialog.setMeasureNames(measureNames);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MeasureName measureName = measureNames.get(position);
                measureId = measureName.getMeasureId();
                AddBusinessProductActivity.this.measureName = measureName.getMeasureName();
                unitView.setText(measureName.getMeasureName());
                // The first entry is treated as the base unit and gets the base price unchanged.
                // In edit mode that base is the record's old price, not its last final price.
                if (position == 0) {
                    if (useNewProduct) {
                        priceView.setText(product.getPrice());
                    } else {
                        priceView.setText(chanceProduct.getOldProPrice() + "");
                    }
                } else {
                    // Other units multiply the base price by their conversion factor in
                    // BigDecimal, e.g. factor "12" with base price "2.5" gives 30.0, shown as
                    // "30.0" after doubleValue. A value that is not a plain number makes the
                    // BigDecimal constructor throw.
                    BigDecimal multiplier = new BigDecimal(measureName.getBaseMeasureConvert());
                    String price = null;
                    if (useNewProduct) {
                        BigDecimal multiplicand = new BigDecimal(product.getPrice());
                        price = (multiplier.multiply(multiplicand)).doubleValue() + "";
                    } else {
                        BigDecimal multiplicand = new BigDecimal(chanceProduct.getOldProPrice());
                        price = (multiplier.multiply(multiplicand)).doubleValue() + "";
                    }

                    priceView.setText(price);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Checks name, count, price and unit in that order and toasts only the first one that is
     * empty; the memo may be empty. On success it also records the base price and measure: from
     * the picked product in add mode, or from the record's old price and first measure entry in
     * edit mode.
     */
    private boolean validateInput() {
        boolean isValidated = false;
        nameText = nameView.getText().toString().trim();
        countText = countView.getText().toString().trim();
        priceText = priceView.getText().toString().trim();
        String unitText = unitView.getText().toString().trim();
        memoText = memoView.getText().toString().trim();
        if (nameText == null || "".equals(nameText)) {
            ToastUtil.showBottomToast(this, "请选择产品");
        } else if (countText == null || "".equals(countText)) {
            ToastUtil.showBottomToast(this, "请输入产品数量");
        } else if (priceText == null || "".equals(priceText)) {
            ToastUtil.showBottomToast(this, "请输入产品价格");
        } else if (unitText == null || "".equals(unitText)) {
            ToastUtil.showBottomToast(this, "请输入产品单位");
        } else {
            if (useNewProduct) {
                oldPrice = product.getPrice();
                oldMeasureId = product.getMeasureId();
            } else {
                oldPrice = chanceProduct.getOldProPrice() + "";
                oldMeasureId = chanceProduct.getMeasureNames().get(0).getMeasureId();
            }
            isValidated = true;
        }
        return isValidated;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                // 选择的产品
                product = (Product) data.getSerializableExtra("product");
                // A newly picked product resets name, price and unit to its base values, replacing
                // any earlier unit choice.
                if (product != null) {
                    nameView.setText(product.getProName());
                    priceView.setText(product.getPrice() + "");
                    unitView.setText(product.getMeasureName());
                    measureId = product.getMeasureId();
                    measureName = product.getMeasureName();
                }
            } else if (requestCode == 1) {
                // 产品数量
                String countText = data.getStringExtra("flag");
                // An empty string from the input screen is ignored, so these fields cannot be
                // cleared once set.
                if (!countText.equals("")) {
                    countView.setText(countText);
                }
            } else if (requestCode == 2) {
                // 备注
                String memoText = data.getStringExtra("flag");
                if (!memoText.equals("")) {
                    memoView.setText(memoText);
                }
            } else if (requestCode == 3) {
                // 产品价格
                String priceText = data.getStringExtra("flag");
                if (!priceText.equals("")) {
                    priceView.setText(priceText);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Money is count times price as doubles, e.g. "3" and "2.5" give "7.5"; a non-numeric text
     * throws NumberFormatException.
     */
    private String calculateMoney() {
        return (Double.parseDouble(countView.getText().toString().trim()) * Double.parseDouble(priceView.getText().toString().trim())) + "";
    }

    private class SaveProductTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return requestData(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * Builds the JSON body from the validated values and the current unit; any exception
         * leaves result null, which is still handed to SessionManager.
         */
        protected String requestData(String... params) {
            JSONObject json = new JSONObject();
            String result = null;
            try {
                json.put("proCount", countText);
                json.put("money", calculateMoney());
                json.put("memo", memoText);
                json.put("oldProPrice", oldPrice);
                json.put("oldProMeasure", oldMeasureId);
                json.put("finalProPrice", priceText);
                json.put("finalProMeasure", measureId);
                if (useNewProduct) {
                    json.put("proId", product.getProId());
                    // Add mode posts to the chance by its id; edit mode updates the existing
                    // record by its own id together with the chance id.
                    result = ApiRequests.saveChanceProducts(business.getChanceId() + "",
                            json.toString());
                } else {
                    json.put("proId", chanceProduct.getProId());
                    result = ApiRequests.updateChanceProducts(chanceProduct.getId() + "", business.getChanceId() + "",
                            json.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("正在保存...");
            // Save stays unclickable while the request runs, to stop repeat taps, and handleResult
            // turns it back on.
            findViewById(R.id.save).setClickable(false);
        }

        protected void handleResult(String result) {
            findViewById(R.id.save).setClickable(true);
            dismissProgressDialog();
            if (SessionManager.getInstance().handleResponseCode(AddBusinessProductActivity.this, result)) {
                try {
                    // Resets the stored PRODUCT_CHECK_KEY value to 0 once the session check
                    // passes, before the message is parsed.
                    AppPrefs.saveLongValue(AddBusinessProductActivity.this, AppConstants.PRODUCT_CHECK_KEY, 0);
                    JSONObject json = new JSONObject(result);
                    String msg = json.getString("msg");
                    ToastUtil.showLongToast(AddBusinessProductActivity.this, msg);
                    // Success is judged only by the message containing "成功", not by a result flag.
                    if (msg != null && msg.contains("成功")) {
                        if (useNewProduct) {
                            // productCounts is a numeric string; add mode raises it by one, e.g.
                            // "4" becomes "5".
                            business.setProductCounts(Integer.parseInt(business.getProductCounts())+1+"");
                        }
                        Intent intent = new Intent();
                        intent.putExtra("bean", business);
                        if (!useNewProduct) {
                            // Edit mode copies the new values onto the ChanceProduct so the caller
                            // can show them without reloading. parseInt makes a count with
                            // decimals throw here, and the catch then leaves the screen open with
                            // no result set.
                            chanceProduct.setProCount(Integer.parseInt(countView.getText().toString().trim()));
                            chanceProduct.setMoney(calculateMoney());
                            chanceProduct.setMemo(memoView.getText().toString().trim());
                            chanceProduct.setFinalProMeasureName(measureName);
                            chanceProduct.setFinalProPrice(priceView.getText().toString().trim());
                            intent.putExtra("chanceProduct", chanceProduct);
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
