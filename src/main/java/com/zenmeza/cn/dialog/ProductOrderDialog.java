/*
 * Lets the user set quantity, unit price, unit of measure and a discount for one Product while
 * showing a live order total. setProduct fills the form, the four text watchers call updateTotal
 * on each edit, and collectProduct writes the form back into that same Product. The discount mode
 * is kept in two places: the checked radio button, which picks the formula in updateTotal, and the
 * text of preferentialTypeView, "0" for percent and "1" for a fixed amount, which collectProduct
 * saves. Views exist only after onCreate, and setMeasureName and getInventoryText also need
 * setProduct to have run.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.MeasureName;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.WebViewHelper;

public class ProductOrderDialog extends Dialog {

    private Context context;
    /**
     * These views are public, so callers can read or change them directly. preferentialTypeView is
     * public as well and holds the mode flag as text.
     */
    public TextView productNameView, formatView, priceView,measureNameView,inventoryView, totalView;
    private Button doneButton, cancelButton;
    private EditText numEdit,priceEdit;
    private View.OnClickListener clickListener;
    private RadioGroup.OnCheckedChangeListener checkedChangeListener;
    /**
     * This is the product being edited. collectProduct writes into this same instance.
     */
    private Product product;

    //优惠
    public TextView preferentialTypeView;
    /**
     * Its checked button decides which formula updateTotal uses. When neither button is checked,
     * the total is not touched.
     */
    RadioGroup preferentialGroup;
    RadioButton discountRadio,moneyRadio;
    private EditText discountEdit,moneyEdit;



    public ProductOrderDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_product_order_dialog);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        productNameView = (TextView) findViewById(R.id.dialog_product_name);
        formatView = (TextView) findViewById(R.id.dialog_product_format);
        priceView = (TextView) findViewById(R.id.dialog_product_price);
        numEdit = (EditText) findViewById(R.id.dialog_product_num_ed);
        measureNameView = (TextView) findViewById(R.id.dialog_product_measure_name);
        priceEdit= (EditText) findViewById(R.id.dialog_product_price_ed);
        doneButton = (Button) findViewById(R.id.dialog_product_done);
        cancelButton = (Button) findViewById(R.id.dialog_product_cancel);
        preferentialGroup= (RadioGroup) findViewById(R.id.dialog_product_preferential_rg);
        discountRadio= (RadioButton) findViewById(R.id.dialog_product_preferential_rt1);
        moneyRadio= (RadioButton) findViewById(R.id.dialog_product_preferential_rt2);
        discountEdit= (EditText) findViewById(R.id.dialog_product_discount_ed);
        moneyEdit= (EditText) findViewById(R.id.dialog_product_money_ed);
        totalView= (TextView) findViewById(R.id.dialog_product_order_sum);
        inventoryView= (TextView) findViewById(R.id.dialog_product_inventory);
        preferentialTypeView= (TextView)findViewById(R.id.dialog_product_preferential_type);

        numEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the first character goes through WebViewHelper.isNumeric. If it fails, a
                // toast is shown and the old total stays; the rest of the text is left to the
                // parse in updateTotal. An empty field skips the check, so updateTotal shows a
                // zero total.
                String num = s.toString().trim();
                if (!StringUtil.isEmpty(num)) {
                    String firstString = num.substring(0, 1);
                    if (!WebViewHelper.isNumeric(firstString)) {
                        ToastUtil.showShortToastNoGravity(context, "您输入的数字不合法");
                        return;
                    }
                }
                updateTotal();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This is the same first-character check as the quantity field. setProduct and
                // setMeasureName also set this field, which fires this watcher and updates the
                // total.
                String price = s.toString().trim();
                if (!StringUtil.isEmpty(price)) {
                    String firstString = price.substring(0, 1);
                    if (!WebViewHelper.isNumeric(firstString)) {
                        ToastUtil.showShortToastNoGravity(context, "您输入的数字不合法");
                        return;
                    }
                }
                updateTotal();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        discountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String discount = s.toString().trim();

                // The discount is a whole-number percentage that must parse as an int, so "95.5"
                // is rejected here even though updateTotal would accept it. A value above 100, say
                // 150, is replaced by "100". That setText fires this watcher again with "100",
                // which passes and recomputes the total, so the early return only skips the value
                // that was replaced.
                if (!StringUtil.isEmpty(discount)){
                    try {
                        if (Integer.parseInt(discount)>100){
                            ToastUtil.showShortToastNoGravity(context, "折扣率数字不能超过100");
                            discountEdit.setText(String.valueOf(100));
                            return;
                        }
                    } catch (NumberFormatException e) {
                        ToastUtil.showShortToastNoGravity(context, "您输入的数字不合法");
                        return;
                    }
                }
                updateTotal();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String money = s.toString().trim();
                if (!StringUtil.isEmpty(money)) {
                    // This is the same first-character check as quantity and price. The value here
                    // is an amount subtracted from the total, not a percentage.
                    String firstString = money.substring(0, 1);
                    if (!WebViewHelper.isNumeric(firstString)) {
                        ToastUtil.showShortToastNoGravity(context, "您输入的数字不合法");
                        return;
                    }
                }
                updateTotal();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * One listener serves both buttons and the unit label. The caller tells them apart by view id;
     * the unit label is clickable so the caller can react to a unit tap.
     */
    public void setClickListeners(View.OnClickListener listener) {
        clickListener = listener;

        doneButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        measureNameView.setOnClickListener(clickListener);
    }
    public void setCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener){
        this.checkedChangeListener=listener;

        preferentialGroup.setOnCheckedChangeListener(this.checkedChangeListener);
    }

    /**
     * Fills every field, and each setText fires its watcher, so the initial total is computed
     * here. The price falls back to the list price when no input price is stored, and the unit
     * label prefers origMeasureName. An empty or "0" isPreferential selects percent mode and any
     * other value selects amount mode. In each branch the hidden field is reset to its neutral
     * value: "0" for the amount or "100" for the percent.
     */
    public void setProduct(Product product) {
        this.product = product;
        productNameView.setText(product.getProName());
        formatView.setText(product.getSpecification() + "/" + product.getModel());
        priceView.setText(product.getPrice()+"元");
        numEdit.setText(product.getInputNum());
        priceEdit.setText(StringUtil.isEmpty(product.getInputPrice())?product.getPrice():product.getInputPrice());
        measureNameView.setText(StringUtil.isEmpty(product.getOrigMeasureName())?product.getMeasureName():product.getOrigMeasureName());
        if (StringUtil.isEmpty(product.getIsPreferential())|| product.getIsPreferential().equals("0")){
            discountRadio.setChecked(true);
            // The stored discountPercent is a fraction, so 0.85 is shown as 85 after rounding. A
            // missing value shows 100; a value that is not a number throws NumberFormatException.
            discountEdit.setText(StringUtil.isEmpty(product.getDiscountPercent())?String.valueOf(100):String.valueOf(Math.round(Double.parseDouble(product.getDiscountPercent())*100)));
            preferentialTypeView.setText("0");
            moneyEdit.setText("0");
            discountEdit.setVisibility(View.VISIBLE);
            moneyEdit.setVisibility(View.GONE);
        }else{
            moneyRadio.setChecked(true);
            moneyEdit.setText(StringUtil.isEmpty(product.getDiscountSub())?"0":product.getDiscountSub());
            preferentialTypeView.setText("1");
            discountEdit.setVisibility(View.GONE);
            discountEdit.setText("100");
            moneyEdit.setVisibility(View.VISIBLE);
        }

        inventoryView.setText(getInventoryText());

    }
    /**
     * Changing the unit recomputes the unit price. The product's own measure id restores its list
     * price, and any other unit multiplies the list price by that unit's baseMeasureConvert. For
     * example, a list price of 2.5 with a conversion of 12 puts 30, formatted by
     * formatTrimmedNumber, into the price field. A missing price counts as 0 and a missing
     * conversion as 1. A null argument changes nothing.
     */
    public void setMeasureName(MeasureName measureName){
        if (measureName!=null){
            measureNameView.setText(measureName.getMeasureName());
            if (measureName.getMeasureId().equals(product.getMeasureId())){
                priceEdit.setText(product.getPrice());
            }else{
                Double price=Double.parseDouble(StringUtil.isEmpty(product.getPrice())?"0":product.getPrice());
                Double baseMeasureConvert=Double.parseDouble(StringUtil.isEmpty(measureName.getBaseMeasureConvert())?"1":measureName.getBaseMeasureConvert());
                priceEdit.setText(NumberFormatUtils.formatTrimmedNumber(baseMeasureConvert*price));
            }
        }
    }

    /**
     * Converts the form back to the product's stored format. The percentage is divided by 100, so
     * 85 becomes "0.85" and an empty field becomes "1"; an empty amount becomes "0", and the mode
     * flag is copied from preferentialTypeView. Quantity and price are stored exactly as typed,
     * and a discount that doesn't parse throws NumberFormatException. Returns null if setProduct
     * was never called.
     */
    public Product collectProduct(){
        String inputNum=numEdit.getText().toString().trim();
        String inputPrice=priceEdit.getText().toString().trim();
        String discountPercent=discountEdit.getText().toString().trim();
        String discountSub=moneyEdit.getText().toString().trim();
        String type=preferentialTypeView.getText().toString().trim();

        if (product!=null){
            product.setInputNum(inputNum);
            product.setInputPrice(inputPrice);
            product.setDiscountPercent(StringUtil.isEmpty(discountPercent)?"1":String.valueOf(Double.parseDouble(discountPercent)/100));
            product.setDiscountSub(StringUtil.isEmpty(discountSub)?"0":discountSub);
            product.setIsPreferential(type);
        }

        return product;
    }
    /**
     * This and the other field getters return the raw trimmed text without parsing. An empty
     * string means the field was cleared.
     */
    public String getNum() {
        return numEdit.getText().toString().trim();
    }

    public String getPrice() {
        return priceEdit.getText().toString().trim();
    }

    /**
     * 刷新库存
     */
    public void refreshInventory(){
        // Recomputes from the product's current fields, so it reflects changes made to the product
        // after setProduct.
        inventoryView.setText(getInventoryText());
    }
    /**
     * Recomputes the total text from the four fields, using the formula of whichever radio button
     * is checked.
     */
    private void updateTotal(){
        String num =numEdit.getText().toString().trim();
        String price=priceEdit.getText().toString().trim();
        String discount=discountEdit.getText().toString().trim();
        String money=moneyEdit.getText().toString().trim();
        // All four fields are parsed first, with empty counted as 0. One unparsable field shows a
        // toast and leaves the previous total, even if it is the field the current mode ignores.
        try {
            Double.parseDouble(StringUtil.isEmpty(num)?"0":num);
            Double.parseDouble(StringUtil.isEmpty(price)?"0":price);
            Double.parseDouble(StringUtil.isEmpty(discount)?"0":discount);
            Double.parseDouble(StringUtil.isEmpty(money)?"0":money);
        } catch (NumberFormatException e) {
            ToastUtil.showShortToastNoGravity(context, "您输入的数字不合法");
            return;
        }
        // In percent mode the total is num × price × discount / 100; for example, 3 × 20 × 85 /
        // 100 = 51. The zero shortcuts compare text with "0" literally, so "0.0" goes through the
        // multiplication and still gives 0.
        if (discountRadio.isChecked()){
            if (StringUtil.isEmpty(num)||"0".equals(num)||StringUtil.isEmpty(price)||"0".equals(price)
                    ||StringUtil.isEmpty(discount)||"0".equals(discount)){
                totalView.setText("总金额: " + NumberFormatUtils.formatCurrency(0d));
                return;
            }else {
                double numD=Double.parseDouble(num);
                double priceD=Double.parseDouble(price);
                double discountD=Double.parseDouble(discount);
                totalView.setText("总金额: " + NumberFormatUtils.formatCurrency(numD*priceD*discountD/100));
            }
        }

        // In amount mode the total is num × price − amount; for example, 3 × 20 − 5 = 55. An
        // amount larger than the subtotal gives a negative total.
        if (moneyRadio.isChecked()){
            if (StringUtil.isEmpty(num)||"0".equals(num)||StringUtil.isEmpty(price)||"0".equals(price)){
                totalView.setText("总金额: " + NumberFormatUtils.formatCurrency(0d));
            }else {
                double numD=Double.parseDouble(num);
                double priceD=Double.parseDouble(price);
                double moneyD=Double.parseDouble(StringUtil.isEmpty(money)?"0":money);
                totalView.setText("总金额: " + NumberFormatUtils.formatCurrency(priceD*numD-moneyD));
            }
        }
    }

    /**
     * Non-empty, non-zero stock is shown unconverted with origMeasureName when origMeasureId is
     * empty or equals measureId. Otherwise the stock is divided by the baseMeasureConvert of the
     * unit matching origMeasureId; for example, 120 with a conversion of 12 shows 10 followed by
     * that unit's name. Empty or "0" stock, or no matching unit, falls through to "0" with
     * origMeasureName.
     */
    public String getInventoryText(){
        if (!StringUtil.isEmpty(product.getInventory())&&!"0".equals(product.getInventory())){
            if (StringUtil.isEmpty(product.getOrigMeasureId())){
                return product.getInventory() + product.getOrigMeasureName();
            }

            if (product.getMeasureId().equals(product.getOrigMeasureId())){
                return product.getInventory() + product.getOrigMeasureName();
            }

            for (int i = 0; i < product.getMeasureNames().size(); i++) {
                MeasureName measureName=product.getMeasureNames().get(i);
                if (product.getOrigMeasureId().equals(measureName.getMeasureId())){
                    Double inventory=Double.parseDouble(product.getInventory());
                    Double convert=Double.parseDouble(measureName.getBaseMeasureConvert());
                    return NumberFormatUtils.formatTrimmedNumber(inventory/convert)+ measureName.getMeasureName();
                }
            }
        }
        return "0" + product.getOrigMeasureName();
    }
    public String getDiscount(){
        return discountEdit.getText().toString().trim();
    }
    public String getPreferentialType(){
        return preferentialTypeView.getText().toString().trim();
    }
    public String getMoney(){
        return moneyEdit.getText().toString().trim();
    }

    /**
     * Shows the amount field, hides the percent field and resets both, so an earlier entry is
     * discarded; each setText fires its watcher and recomputes the total. The radio buttons are
     * left unchanged. The shown total only matches what collectProduct saves when the checked
     * radio agrees with the flag set here.
     */
    public void  selectMoneyMode(){
        moneyEdit.setVisibility(View.VISIBLE);
        discountEdit.setVisibility(View.GONE);

        moneyEdit.setText("0");
        discountEdit.setText("100");
        preferentialTypeView.setText("1");
    }
    /**
     * Works the same way as selectMoneyMode, but sets flag "0", a full 100 percent and a zero
     * amount.
     */
    public void selectDiscountMode(){
        moneyEdit.setVisibility(View.GONE);
        discountEdit.setVisibility(View.VISIBLE);
        discountEdit.setText("100");
        moneyEdit.setText("0");
        preferentialTypeView.setText("0");


    }

}
