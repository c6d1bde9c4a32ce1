/*
 * Collects the fields of a new delivery record for an agreement's order and posts them to the
 * server. Each row click opens one of four things: a product picker, a text-input screen, a date
 * popup or a unit dialog. Their results come back through onActivityResult, keyed by request code,
 * or through listeners. Each result is written both into the displayed TextView and into the
 * OrderDelivery held by the activity. Saving checks the required fields, builds a JSON string and
 * hands it with the user id to a background task. When the response reports success, the activity
 * posts a statistic event, returns RESULT_OK and closes.
 */
package com.zenmeza.cn.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.EditInputActivity;
import com.zenmeza.cn.activity.product.SelectProductActivity;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.MeasureNameDialog;
import com.zenmeza.cn.entity.AgreementBean;
import com.zenmeza.cn.entity.MeasureName;
import com.zenmeza.cn.entity.OrderDelivery;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.ResourceUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPayRecordActivity extends BaseActivity {
    private TextView goodNameView;
    private TextView payNumView;
    private TextView measureView;
    private TextView priceView;
    private TextView dateView;
    private TextView memoView;
    private TextView receiveView;
    /**
     * Accumulates the values the user enters; buildDeliveryJson reads it at save time, except for
     * price, which it takes from priceView.
     */
    private OrderDelivery delivery;
    /**
     * Last product returned from the picker; the unit dialog reads its price, so it must be set
     * before that dialog opens.
     */
    private Product product;
    private AgreementBean agreement;
    /**
     * Units offered by the selected product; they are passed to showMeasureDialog.
     */
    private List<MeasureName> measureNames;
    /**
     * Last accepted date in yyyy-MM-dd form, used to preset the picker when it reopens; it is null
     * until a date is chosen.
     */
    String selectedDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pay_record);
        initBackButton();
        // The caller must pass an AgreementBean under "bean"; without it, getOrderId below throws
        // and the screen cannot open.
        agreement = (AgreementBean) getIntent().getSerializableExtra("bean");
        delivery = new OrderDelivery();
        delivery.setOrderId(agreement.getOrderId());
        initViews();
    }

    void initViews() {
        setTitleText("新增交付记录");
        // Every row routes to onClick through the activity acting as the click listener.
        findViewById(R.id.order_huikuan_save_btn).setOnClickListener(this);
        findViewById(R.id.pay_record_good_name_layout).setOnClickListener(this);
        findViewById(R.id.pay_record_pay_num_layout).setOnClickListener(this);
        findViewById(R.id.pay_record_pay_measure_layout).setOnClickListener(this);
        findViewById(R.id.pay_record_pay_price_layout).setOnClickListener(this);
        findViewById(R.id.pay_record_date_layout).setOnClickListener(this);
        findViewById(R.id.add_plan_receive_layout).setOnClickListener(this);
        findViewById(R.id.pay_record_pay_memo_layout).setOnClickListener(this);

        goodNameView = (TextView) findViewById(R.id.pay_record_good_name);
        payNumView = (TextView) findViewById(R.id.pay_record_pay_num);
        measureView = (TextView) findViewById(R.id.pay_record_pay_measure);
        priceView = (TextView) findViewById(R.id.pay_record_pay_price);
        dateView = (TextView) findViewById(R.id.pay_record_date);
        memoView = (TextView) findViewById(R.id.pay_record_pay_memo);
        receiveView = (TextView) findViewById(R.id.add_record_receive);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.order_huikuan_save_btn:
                try {
                    // buildDeliveryJson returns null after showing a toast when a required field
                    // is missing, so the task starts only for a complete record.
                    String deliveryJson = buildDeliveryJson(delivery);
                    if (!TextUtils.isEmpty(deliveryJson)) {
                        // userId goes first and the JSON second, matching the order in which
                        // postRequest reads them.
                        new SavePayRecordTask().execute(new String[]{userId, deliveryJson});
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.pay_record_good_name_layout:
                Intent intent = new Intent(AddPayRecordActivity.this, SelectProductActivity.class);
                intent.putExtra("flag", "1");
                // Request code 22 is matched in onActivityResult, where the chosen product fills
                // in name, price and unit.
                startActivityForResult(intent, 22);
                break;
            case R.id.pay_record_pay_measure_layout:
                String goodName = goodNameView.getText().toString().trim();
                // The product name text is set only when a product comes back from the picker, so
                // this check keeps showMeasureDialog from running while product and measureNames
                // are unset.
                if (goodName == null || "".equals(goodName)) {
                    ToastUtil.showToast(AddPayRecordActivity.this, "请选择产品");
                } else {
                    showMeasureDialog(measureNames);
                }
                break;
            case R.id.pay_record_pay_price_layout:
                // Each input row passes a title, a length limit as text, the view whose current
                // text is preloaded, a request code (20 memo, 21 price, 23 quantity, 24 receiver)
                // and canBeNull 0.
                openInputDialog("价格", "12", R.id.pay_record_pay_price, 21, 0);
                break;
            case R.id.pay_record_date_layout:
                DateTimePickerPopup dateTimePickerPopup = DateTimePickerPopup.create(context).withDate(selectedDate, "yyyy-MM-dd");
                dateTimePickerPopup.open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {
                    @Override
                    public void onDateTimeSelected(String year, String month, String day, String label) {
                        Date date = new Date();
                        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                        String curTime = sf.format(date);
                        // Only a result of 1 or 0 from compareDates is accepted; any other value
                        // keeps the previous date and shows a toast instead.
                        int compareDate = DateUtils.compareDates(day, curTime);
                        if (compareDate == 1 || compareDate == 0) {
                            dateView.setHint("");
                            selectedDate = day;
                            dateView.setText(day);
                            delivery.setDeliveryDate(day);
                        } else {
                            ToastUtil.showToast(AddPayRecordActivity.this.context, "您选择时间小于当前时间");
                        }
                    }
                });
                break;
            case R.id.pay_record_pay_num_layout:
                openInputDialog("交付数量", "12", R.id.pay_record_pay_num, 23, 0);
                break;
            case R.id.add_plan_receive_layout:
                openInputDialog("对方接收人", "32", R.id.add_record_receive, 24, 0);
                break;
            case R.id.pay_record_pay_memo_layout:
                openInputDialog("备注", "200", R.id.pay_record_pay_memo, 20, 0);
                break;
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

        // A cancelled screen changes nothing; each request code writes the returned "flag" text
        // into its view and into delivery.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 20:
                    String flag_memo = data.getStringExtra("flag");
                    delivery.setMemo(flag_memo);
                    memoView.setHint("");
                    memoView.setText(flag_memo);
                    break;
                case 21:
                    String flag_price = data.getStringExtra("flag");
                    delivery.setPrice(flag_price);
                    priceView.setText("" + delivery.getPrice());
                    break;
                case 22:
                    product = (Product) data.getSerializableExtra("product");
                    if (product != null) {
                        goodNameView.setText(product.getProName());
                        // Choosing a product resets price and unit to the product's own values,
                        // overwriting any earlier price or unit choice.
                        priceView.setText("" + product.getPrice());
                        measureView.setText(product.getMeasureName());
                        String measureId = product.getMeasureId();
                        String measureName = product.getMeasureName();
                        delivery.setProName(product.getProName());
                        delivery.setPrice(product.getPrice());
                        delivery.setOrigMeasureName(measureName);
                        // Zero marks the order unit as not chosen yet; buildDeliveryJson then
                        // sends measureId as origMeasureId until the unit dialog stores a real id.
                        delivery.setOrigMeasureId(0L);
                        // measureId and proId must be numeric strings; otherwise Long.parseLong
                        // throws NumberFormatException.
                        delivery.setMeasureId(Long.parseLong(measureId));
                        delivery.setProId(Long.parseLong(product.getProId()));
                        measureNames = product.getMeasureNames();
                    }
                    break;
                case 23:
                    String flag_num = data.getStringExtra("flag");
                    payNumView.setText(flag_num);
                    delivery.setOrigMeasureNum(flag_num);
                    break;
                case 24:
                    String flag_receive = data.getStringExtra("flag");
                    receiveView.setText(flag_receive);
                    delivery.setReceiver(flag_receive);
                    break;
            }
        }
    }


    private String buildDeliveryJson(OrderDelivery delivery) throws JSONException {
        String json = null;
        // The checks run in a fixed order and only the first missing field is reported; memo,
        // receiver and price are not required here.
        if (TextUtils.isEmpty(delivery.getProName())) {
            ToastUtil.showShortToastNoGravity(context, "产品名称不能为空");
        } else if (TextUtils.isEmpty(delivery.getOrigMeasureName())) {
            ToastUtil.showShortToastNoGravity(context, "计量单位不能为空");
        } else if (TextUtils.isEmpty(delivery.getDeliveryDate())) {
            ToastUtil.showShortToastNoGravity(context, "计划交付日期不能为空");
        } else if (TextUtils.isEmpty(delivery.getOrigMeasureNum())) {
            ToastUtil.showShortToastNoGravity(context, "交付数量不能为空");
        } else {
            JSONObject jsonObject = new JSONObject();
            // Ids are sent as strings built by concatenation, while origMeasureId below is put as
            // a number.
            jsonObject.put("orderId", StringUtil.nullToEmpty("" + delivery.getOrderId()));
            jsonObject.put("proId", StringUtil.nullToEmpty("" + delivery.getProId()));
            jsonObject.put("deliveryDate", StringUtil.nullToEmpty(delivery.getDeliveryDate()));
            jsonObject.put("measureId", StringUtil.nullToEmpty("" + delivery.getMeasureId()));
            jsonObject.put("memo", StringUtil.nullToEmpty(delivery.getMemo()));
            jsonObject.put("origMeasureName", StringUtil.nullToEmpty(delivery.getOrigMeasureName()));
            jsonObject.put("origMeasureNum", StringUtil.nullToEmpty("" + delivery.getOrigMeasureNum()));
            // Price comes from the displayed text, so a converted price set by the unit dialog is
            // sent even though delivery's own price is not updated there.
            jsonObject.put("price", StringUtil.nullToEmpty(priceView.getText().toString().trim()));
            jsonObject.put("proName", StringUtil.nullToEmpty(delivery.getProName()));
            // An unset unit id of 0 falls back to the product's own measure id
            jsonObject.put("origMeasureId", delivery.getOrigMeasureId() == 0 ? delivery.getMeasureId() : delivery.getOrigMeasureId());
            jsonObject.put("receiver", StringUtil.nullToEmpty(delivery.getReceiver()));
            json = jsonObject.toString();
        }
        return json;
    }

    /**
     * The current text of viewId is passed under "flag" so the input screen starts with it; the
     * edited text comes back under the same key in onActivityResult.
     */
    private void openInputDialog(String title, String limit, int viewId, int requestCode, int canBeNull) {
        Intent intent = new Intent(context, EditInputActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("limit", limit);
        intent.putExtra("canBeNull", canBeNull);
        String text = ResourceUtils.getInstance().getTextViewText(this, viewId);
        intent.putExtra("flag", text);
        startActivityForResult(intent, requestCode);
    }

    private void showMeasureDialog(final List<MeasureName> measureNames) {
        // The dialog opens at the bottom of the screen and closes on an outside touch without
        // changing anything.
        final MeasureNameDialog dialog = new MeasureNameDialog(this, R.style.popup_dialog_style);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        window.setWindowManager(windowManager, null, null);
        dialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        dialog.show();
        dialog.setTitleText("请选择计量单位");
        dialog.setMeasureNames(measureNames);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes the list passed in, so the dialog must show measureNames in the same
                // order.
                MeasureName measureName = measureNames.get(pos);
                String measureId = measureName.getMeasureId();
                String measureNameText = measureName.getMeasureName();
                measureView.setText(measureNameText);
                delivery.setOrigMeasureName(measureNameText);
                delivery.setOrigMeasureId(Long.parseLong(measureId));
                // The first entry keeps the product's price; other entries multiply that price by
                // getBaseMeasureConvert. For example, a convert of "12" and a price of "3.5" give
                // 12 × 3.5 = 42.0, shown as "42.0".
                if (pos == 0) {
                    priceView.setText(product.getPrice());
                } else {
                    BigDecimal bigDecimal = new BigDecimal(measureName.getBaseMeasureConvert());
                    String price = "" + bigDecimal.multiply(new BigDecimal(product.getPrice())).doubleValue();
                    priceView.setText(price);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Runs the save request off the UI thread; onPreExecute shows the loading dialog, and
     * handleResponse dismisses it in its finally block.
     */
    private class SavePayRecordTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return postRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((String) o);
        }

        protected String postRequest(String... reqStrings) {
            // Called from doInBackground, so the request runs off the UI thread; its string result
            // is passed on to onPostExecute.
            return ApiRequests.saveDeliveryRecord(reqStrings[0], reqStrings[1]);
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        protected void handleResponse(String result) {
            try {
                // handleResponseCode gates parsing; when it returns false, nothing runs here
                // except dismissing the dialog.
                if (SessionManager.getInstance().handleResponseCode(context, result)) {

                    JSONObject obj = new JSONObject(result);
                    String msg = obj.getString("msg");
                    System.out.println(msg + "----------------");
                    boolean res = obj.getBoolean("result");
                    // The server message is shown whether or not result is true, so a failed save
                    // keeps the screen open with the reason visible.
                    ToastUtil.showShortToastNoGravity(AddPayRecordActivity.this.context, msg);
                    if (res) {
                        delivery.setType(2);
                        // On success, a statistic event is posted on the default EventBus and
                        // RESULT_OK tells the caller that a record was added.
                        EventBus.getDefault().post(new StageStatistic(22, "增加合同交付记录"));
                        setResult(RESULT_OK);
                        finish();
                    }

                }
            } catch (Exception e) {
                // Any parse error, such as a missing "msg" or "result" key, is only logged, and
                // the screen stays open.
                e.printStackTrace();
            } finally {
                dismissProgressDialog();
            }
        }
    }
}
