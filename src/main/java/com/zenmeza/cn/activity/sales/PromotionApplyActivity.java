/*
 * Builds and submits a promotion request form. The user picks a customer, amount, start and end
 * dates, person in charge, approver and description, then attaches products and goods found by
 * keyword search or barcode scan. Picked values come back through onActivityResult keyed by
 * request codes 1, 2, 5, 6, 7 and 10. Products and goods are edited in detail dialogs that replace
 * the item at its list position, or append a new one when the position is -1. Four AsyncTask
 * subclasses make the network calls off the main thread and share the single loadingDialog field,
 * which each shows in onPreExecute and dismisses after handling its reply. Saving runs
 * validateForm, then buildSubmitJson, then SubmitPromotionTask, and the back key asks for
 * confirmation unless isFormEmpty holds.
 */
package com.zenmeza.cn.activity.sales;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.activity.common.ClientUserSelectActivity;
import com.zenmeza.cn.activity.common.EditInputActivity;
import com.zenmeza.cn.activity.order.OrderChooseUserActivity;
import com.zenmeza.cn.adapter.PromotionProductAdapter;
import com.zenmeza.cn.adapter.PromotionProductAdapter.ProductsChangeListener;
import com.zenmeza.cn.adapter.PromotionGoodAdapter;
import com.zenmeza.cn.adapter.PromotionGoodAdapter.OnGoodsListChangedListener;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.MeasureNameDialog;
import com.zenmeza.cn.dialog.ProductSearchResultDialog;
import com.zenmeza.cn.dialog.PromotionGoodDetailDialog;
import com.zenmeza.cn.dialog.PromotionGoodDialog;
import com.zenmeza.cn.dialog.PromotionProductDetailDialog;
import com.zenmeza.cn.dialog.VisitSummaryHintDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.MeasureName;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.entity.PromoteGood;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.WebViewHelper;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.ListViewUtils;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.zxing.CaptureActivity;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: PromotionApplyActivity
 * @Description: 促销申请
 */
public class PromotionApplyActivity extends BaseActivity implements ProductsChangeListener, OnGoodsListChangedListener
        , OnCheckedChangeListener {

    /**
     * Shown while the product search box is blank and hidden once text is typed, trading places
     * with productSearchBtn.
     */
    ImageButton barcodeBtn;

    /**
     * Outer scroller, moved to the bottom after each list edit and each bottom-menu toggle so the
     * changed part is in view.
     */
    ScrollView scrollView;

    /**
     * Its click goes to the save case of onClick, which validates, builds the JSON and starts the
     * submit task.
     */
    Button saveBtn;
    TextView clientNameTv;
    /**
     * Holds the requested amount as text returned by EditInputActivity under request code 2 with a
     * 12 character limit; it is sent as sum without being parsed as a number.
     */
    TextView priceTv;
    /**
     * Both date views hold yyyy-MM-dd text; the picker callbacks keep the start on or after today
     * and the end on or after the start.
     */
    TextView startTimeTv;
    TextView endTimeTv;
    /**
     * Display name of the person in charge; the id that is submitted is kept separately in
     * chargePersonId.
     */
    TextView chargePersonTv;
    /**
     * Display name of the approver; the submitted id is kept in auditPersonId.
     */
    TextView auditPersonTv;
    /**
     * Description text from EditInputActivity under request code 7 with a 200 character limit,
     * sent as desc.
     */
    TextView deliveryRemarkTv;
    /**
     * Product count and money total shown under the product list, both refreshed by
     * onProductsChanged.
     */
    TextView productBottomCountTv;
    TextView productPriceTotalTv;

    /**
     * Goods count and spent total shown under the goods list, both refreshed by onListChanged.
     */
    TextView goodPriceTotalTv;
    TextView goodBottomCountTv;

    /**
     * Holds the customer id sent as custId; the name view is only for display, though validateForm
     * requires both to be non-blank.
     */
    TextView clientIdTv;
    /**
     * Approver id sent as auditUser.
     */
    TextView auditPersonId;
    EditText productSearchInput;
    Button productSearchBtn;
    ListView productListView;
    /**
     * Products attached to the request. onProductsChanged replaces it, and both product searches
     * read each proId here to drop results that are already attached.
     */
    List<Product> productList;
    /**
     * Rebuilt after every confirmed product edit instead of being notified of the change.
     */
    PromotionProductAdapter productAdapter;

    /**
     * Id of the person in charge, sent as leader.
     */
    TextView chargePersonId;
    LinearLayout deliveryRemarkLayout;

    /**
     * Clicking it flips productCheckBox, and the check box listener then shows or hides
     * productBottomMenuLayout.
     */
    LinearLayout addProductLayout;
    LinearLayout productBottomMenuLayout;
    CheckBox productCheckBox;
    /**
     * Created on first use and reused, so keyword search and barcode scan both show their results
     * in the same dialog.
     */
    ProductSearchResultDialog productSearchDialog;

    /**
     * Count shown in the product search title. Both product tasks write it before calling
     * showProductSearchResult, and 50 means the server list was treated as capped.
     */
    int productCount = 0;

    LinearLayout addGoodLayout;
    CheckBox goodCheckBox;
    EditText goodSearchInput;
    Button goodSearchBtn;
    ListView goodListView;
    /**
     * Goods attached to the request, kept like productList; goodId is the key used to filter goods
     * search results.
     */
    List<PromoteGood> goodList;
    PromotionGoodAdapter goodAdapter;
    LinearLayout goodBottomMenuLayout;
    /**
     * Goods search dialog, created on first use and reused.
     */
    PromotionGoodDialog goodSearchDialog;

    SimpleDateFormat dateFormat;
    /**
     * Comes from the customBean extra. When present the customer fields are prefilled and clicks
     * on them no longer open customer selection.
     */
    Custom customer;

    /**
     * Leave-confirmation dialog, created on first back press of a non-empty form and reused after
     * that.
     */
    VisitSummaryHintDialog exitDialog;

    /**
     * Shared by all four background tasks: each stores a newly shown dialog here in onPreExecute
     * and dismisses it when its result is handled.
     */
    LoadingDialog loadingDialog;

    /**
     * These hold the quantity and price last confirmed in the product dialog.
     */
    String expectedSales = "";
    String origPrice = "";


    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI
     * thread; scrollToBottom posts through it.
     */
    Handler uiHandler = new Handler();

    /**
     * customer must be read from the intent before initViews, which uses it to decide whether to
     * prefill the customer fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_promotion_apply);
        initBackButton();
        // May be null when the screen opens without a customer; initViews then shows a hint, and
        // tapping the name opens a picker.
        customer = (Custom) getIntent().getSerializableExtra("customBean");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        productList = new ArrayList<Product>();
        goodList = new ArrayList<PromoteGood>();
        initViews();
    }

    /**
     * Looks up every view, prefills the customer when one was passed, and installs the listeners
     * for both check boxes, both search boxes and both lists. Here saveBtn is the only view given
     * this activity as its click listener.
     */
    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.promotion_apply_scrollview);
        saveBtn = (Button) findViewById(R.id.promotion_apply_save_btn);
        // The activity itself is the listener, so a press lands in the save case of onClick.
        saveBtn.setOnClickListener(this);
        clientIdTv = (TextView) findViewById(R.id.promotion_client_name_id);
        clientNameTv = (TextView) findViewById(R.id.promotion_client_name_tv);
        if (customer != null) {
            clientIdTv.setText(customer.getCustId());
            clientNameTv.setText(customer.getCustName());
            clientNameTv.setHint("");
        } else {
            clientNameTv.setHint("请选择客户名称");
        }
        priceTv = (TextView) findViewById(R.id.promotion_apply_price_tv);
        startTimeTv = (TextView) findViewById(R.id.promotion_start_time_tv);
        endTimeTv = (TextView) findViewById(R.id.promotion_end_time_tv);
        chargePersonTv = (TextView) findViewById(R.id.promotion_charge_person_tv);
        chargePersonId = (TextView) findViewById(R.id.promotion_charge_person_id);
        auditPersonId = (TextView) findViewById(R.id.promotion_audit_person_id);
        auditPersonTv = (TextView) findViewById(R.id.promotion_audit_person_tv);
        deliveryRemarkTv = (TextView) findViewById(R.id.promotion_delivery_remark_tv);
        deliveryRemarkLayout = (LinearLayout) findViewById(R.id.promotion_delivery_remark_Layout);

        addProductLayout = (LinearLayout) findViewById(R.id.promotion_add_product_layout);
        productCheckBox = (CheckBox) findViewById(R.id.promotion_product_bottom_rb);
        productBottomMenuLayout = (LinearLayout) findViewById(R.id.promotion_product_bottom_menu_layout);
        productSearchInput = (EditText) findViewById(R.id.promotion_product_search_input);
        productSearchBtn = (Button) findViewById(R.id.promotion_product_search_btn);
        barcodeBtn = (ImageButton) findViewById(R.id.promotion_release_barcode_btn);
        productListView = (ListView) findViewById(R.id.promotion_product_list);
        productBottomCountTv = (TextView) findViewById(R.id.promotion_product_bottom_count_tv);
        productPriceTotalTv = (TextView) findViewById(R.id.promotion_product_count_price);

        addGoodLayout = (LinearLayout) findViewById(R.id.promotion_add_good_layout2);
        goodCheckBox = (CheckBox) findViewById(R.id.promotionadd_good_checkbox);
        goodBottomMenuLayout = (LinearLayout) findViewById(R.id.promotion_good_bottom_menu_layout);
        goodSearchInput = (EditText) findViewById(R.id.promotion_good_search_input);
        goodSearchBtn = (Button) findViewById(R.id.promotion_good_search_btn);
        goodListView = (ListView) findViewById(R.id.promotion_good_list);
        goodPriceTotalTv = (TextView) findViewById(R.id.promotion_good_count_price);
        goodBottomCountTv = (TextView) findViewById(R.id.promotion_good_bottom_count_tv);

        // Both check boxes share onCheckedChanged, which tells them apart by view id.
        productCheckBox.setOnCheckedChangeListener(this);
        goodCheckBox.setOnCheckedChangeListener(this);

        // Unlike the product box, typing in the goods box does not change the visibility of any
        // button.
        goodSearchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = s.toString().trim();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Swaps the two buttons. Any text that is non-blank after trimming shows search and hides
        // the scanner, and blank input, spaces included, brings the scanner back.
        productSearchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = s.toString().trim();
                if (input.length() > 0) {
                    productSearchBtn.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the barcode button's space while search shows, whereas the
                    // search button uses GONE and gives its space up.
                    barcodeBtn.setVisibility(View.INVISIBLE);
                } else {
                    productSearchBtn.setVisibility(View.GONE);
                    barcodeBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Tapping an attached product reopens its detail dialog with its row index, so confirming
        // replaces that entry instead of adding another.
        productListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                final Product product = (Product) listView.getItemAtPosition(position);
                showProductDialog(position, product);
            }
        });
        // Same as the product list: the row index is passed, so a confirmed edit replaces the good
        // in place.
        goodListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                final PromoteGood promoteGood = (PromoteGood) listView.getItemAtPosition(position);
                showGoodDialog(position, promoteGood);
            }
        });
    }


    /**
     * Shows the matching bottom menu when checked and hides it when unchecked, then scrolls so the
     * change is visible.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.promotion_product_bottom_rb:
                if (isChecked) {
                    productBottomMenuLayout.setVisibility(View.VISIBLE);
                } else {
                    productBottomMenuLayout.setVisibility(View.GONE);
                }
                // Deferred through the handler so the scroll runs after this callback has
                // returned.
                scrollToBottom();
                break;
            case R.id.promotionadd_good_checkbox:
                if (isChecked) {
                    goodBottomMenuLayout.setVisibility(View.VISIBLE);
                } else {
                    goodBottomMenuLayout.setVisibility(View.GONE);
                }
                scrollToBottom();
                break;
        }
    }

    /**
     * Dispatches on the code given to startActivityForResult: 10 barcode scanner, 1 customer
     * picker, 2 amount input, 5 person in charge, 6 approver, 7 description. Results other than
     * RESULT_OK are ignored, and the superclass is called in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String id, name, flag;
            switch (requestCode) {
                case 10:
                    // The scanner returns its text under the result key. A non-empty code starts
                    // BarcodeProductTask with the user id first and the code second, which is the
                    // order requestByBarcode reads them in; anything else shows a failure toast.
                    Bundle bundle = data.getExtras();
                    String barcode = bundle.getString("result");
                    if (barcode != null && barcode.length() > 0) {
                        new BarcodeProductTask().execute(new String[]{UserCache.getUser(this).getUserId(), barcode});
                    } else {
                        ToastUtil.showToast(this, "扫描产品信息失败");
                    }
                    break;
                case 1:
                    id = data.getStringExtra("custId");
                    name = data.getStringExtra("custName");
                    clientIdTv.setText(id);
                    clientNameTv.setText(name);
                    // The picker must return a non-null name. An empty name puts the hint back so
                    // the field visibly reads as unfilled.
                    if (name.equals("")) {
                        clientNameTv.setHint("请输入客户名称");
                    } else {
                        clientNameTv.setHint("");
                    }
                    break;
                case 2:
                    // EditInputActivity returns the edited text under the flag key, which is used
                    // for both the amount and the description.
                    flag = data.getStringExtra("flag");
                    priceTv.setText(flag);
                    break;
                case 5:
                    id = data.getStringExtra("userId");
                    name = data.getStringExtra("userName");
                    chargePersonId.setText(id);
                    chargePersonTv.setText(name);
                    break;
                case 6:
                    // The approver id is also kept in auditUserId, which goes back to the picker
                    // as auditId the next time it opens.
                    auditUserId = data.getStringExtra("userId");
                    name = data.getStringExtra("userName");
                    auditPersonId.setText(auditUserId);
                    auditPersonTv.setText(name);
                    break;
                case 7:
                    flag = data.getStringExtra("flag");
                    deliveryRemarkTv.setText(flag);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Last chosen approver id; null until one is picked.
     */
    private String auditUserId;

    /**
     * Routes clicks by view id. The customer name and its layout, and the description and its
     * layout, each have two ids that do the same thing. super.onClick runs first for whatever
     * handling BaseActivity adds.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.promotion_client_name_tv_layout:
                // Selection opens only when no customer was passed in, so a prefilled customer
                // stays fixed.
                if (customer == null) {
                    // 客户名称
                    Intent intent = new Intent(this, ClientUserSelectActivity.class);
                    intent.putExtra("back", "促销申请");
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.promotion_client_name_tv:
                if (customer == null) {
                    // 客户名称
                    Intent intent = new Intent(this, ClientUserSelectActivity.class);
                    intent.putExtra("back", "促销申请");
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.promotion_apply_price_tv:
                // Request code 2 routes the result back to priceTv, and 12 is the character limit
                // passed to the input screen.
                openEditInput(2, priceTv, "申请金额", 12);
                break;
            case R.id.promotion_start_time_tv:
                // The picker opens at the current text. A chosen day before today is rejected.
                // Otherwise it is accepted when no end date is set, or when the end date is on or
                // after it, so picking a day later than the current end is refused with a toast.
                DateTimePickerPopup.create(context).withDate(startTimeTv.getText()
                        .toString(), "yyyy-MM-dd")
                        .open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {
                            @Override
                            public void onDateTimeSelected(String year, String month, String day,
                                                           String label) {
                                // isOnOrAfter compares parsed days, so a day equal to today counts
                                // as valid.
                                boolean b = isOnOrAfter(day, DateUtils.getToday());
                                if (!b) {
                                    ToastUtil.showShortToastNoGravity(context, "开始时间不能小于当前时间");
                                } else {
                                    if (StringUtil.isEmpty((Object) endTimeTv.getText().toString())) {
                                        startTimeTv.setText(day);
                                    } else {
                                        boolean timeAfterStart = isOnOrAfter(endTimeTv.getText().toString(),
                                                day);
                                        if (timeAfterStart) {
                                            startTimeTv.setText(day);
                                        } else {
                                            ToastUtil.showShortToastNoGravity(context, "开始时间不能大于结束时间");
                                        }
                                    }
                                }
                            }
                        });
                break;
            case R.id.promotion_end_time_tv:
                // The before-today check applies only while no start date is set. Once a start
                // exists, the end only has to be on or after it, and an end equal to the start
                // passes.
                DateTimePickerPopup.create(context).withDate(endTimeTv.getText()
                        .toString(), "yyyy-MM-dd")
                        .open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {
                            @Override
                            public void onDateTimeSelected(String year, String month, String day,
                                                           String label) {
                                boolean b = isOnOrAfter(day, DateUtils.getToday());
                                if (StringUtil.isEmpty(startTimeTv.getText()) && !b) {
                                    ToastUtil.showShortToastNoGravity(context, "结束时间不能小于当前时间");
                                } else {
                                    if (StringUtil.isEmpty((Object) startTimeTv.getText().toString())) {
                                        endTimeTv.setText(day);
                                    } else {
                                        boolean timeAfterStart = isOnOrAfter(day, startTimeTv.getText()
                                                .toString());
                                        if (timeAfterStart) {
                                            endTimeTv.setText(day);
                                        } else {
                                            ToastUtil.showShortToastNoGravity(context, "开始时间不能大于结束时间");
                                        }
                                    }
                                }
                            }
                        });
                break;
            case R.id.promotion_charge_person_tv:
                // 负责人
                Intent intents = new Intent(this, OrderChooseUserActivity.class);
                intents.putExtra("titelName", "选择负责人");
                startActivityForResult(intents, 5);
                break;
            case R.id.promotion_audit_person_tv:
                // 审批人
                Intent intentCC = new Intent(this, OrderChooseUserActivity.class);
                intentCC.putExtra("titelName", "选择审批人");
                intentCC.putExtra("auditId", auditUserId);
                startActivityForResult(intentCC, 6);
                break;
            case R.id.promotion_delivery_remark_Layout:
                // 促销描述
                openEditInput(7, deliveryRemarkTv, "促销描述", 200);
                break;
            case R.id.promotion_delivery_remark_tv:
                // 促销描述
                openEditInput(7, deliveryRemarkTv, "促销描述", 200);
                break;
            // Only flips the check box; the check box listener does the showing, hiding and
            // scrolling.
            case R.id.promotion_add_product_layout:
                if (productCheckBox.isChecked()) {
                    productCheckBox.setChecked(false);
                } else {
                    productCheckBox.setChecked(true);
                }
                break;
            case R.id.promotion_release_barcode_btn:
                // The scan result arrives in onActivityResult under request code 10.
                Intent barcodeIntent = new Intent(this, CaptureActivity.class);
                startActivityForResult(barcodeIntent, 10);
                break;
            case R.id.promotion_product_search_btn:
                // The search button is visible only while the trimmed text is non-empty, so the
                // keyword sent here is normally non-blank.
                String keyword = productSearchInput.getText().toString().trim();
                new ProductSearchTask().execute(new String[]{keyword});
                break;
            case R.id.promotion_add_good_layout2:
                if (goodCheckBox.isChecked()) {
                    goodCheckBox.setChecked(false);
                } else {
                    goodCheckBox.setChecked(true);
                }
                break;
            case R.id.promotion_good_search_btn:
                // Unlike the product search, the goods keyword is sent untrimmed.
                keyword = goodSearchInput.getText().toString();
                new GoodSearchTask().execute(new String[]{keyword});
                break;
            case R.id.promotion_apply_save_btn:
                // JSON is built only after validation passes. A JSONException while building shows
                // an error toast and nothing is sent.
                if (validateForm()) {
                    try {
                        String json = buildSubmitJson();
                        new SubmitPromotionTask().execute(new String[]{json});
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showShortToastNoGravity(this, "促销申请提交出现异常, 请稍候尝试");
                    }
                }
                break;
        }
    }

    /**
     * Turns the form into one JSON object. The customer id, amount, dates, leader id, approver id
     * and description are taken as trimmed view text. productJsons holds one object per attached
     * product and goodJsons one object per good with goodId, num and price. Values are copied as
     * strings with no numeric checks. For example, one product and no goods gives a productJsons
     * array of length one and an empty goodJsons array.
     */
    private String buildSubmitJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray goodArray = new JSONArray();
        JSONArray productArray = new JSONArray();
        // 保存促销产品信息
        for (int j = 0; j < productList.size(); j++) {
            JSONObject proObj = new JSONObject();
            Product product = productList.get(j);
            proObj.put("proId", product.getProId());
            proObj.put("proName", product.getProName());
            proObj.put("catalogId", product.getCatalogId());
            proObj.put("measureId", product.getMeasureId());
            proObj.put("barCode", product.getBarCode());
            proObj.put("proMemo", product.getProMemo());
            proObj.put("specification", product.getSpecification());
            proObj.put("model", product.getModel());
            proObj.put("price", product.getPrice());
            proObj.put("catalogName", product.getCatalogName());
            proObj.put("measureName", product.getMeasureName());
            proObj.put("inputPrice", product.getInputPrice());
            proObj.put("origMeasureId", product.getOrigMeasureId());
            proObj.put("compId", product.getCompId());
            proObj.put("expectedSales", product.getExpectedSales());
            // Both price and origPrice are filled from getPrice.
            proObj.put("origPrice", product.getPrice());
            productArray.put(proObj);
        }
        // 保存物品信息
        for (int i = 0; i < goodList.size(); i++) {
            PromoteGood promoteGood = goodList.get(i);
            JSONObject itemObj = new JSONObject();
            itemObj.put("goodId", promoteGood.getGoodId());
            itemObj.put("num", promoteGood.getNum());
            itemObj.put("price", promoteGood.getPrice());
            goodArray.put(itemObj);
        }
        // Ids, not display names, are sent for the customer, leader and approver.
        jsonObject.put("custId", clientIdTv.getText().toString().trim());
        jsonObject.put("sum", priceTv.getText().toString().trim());
        jsonObject.put("startTime", startTimeTv.getText().toString().trim());
        jsonObject.put("endTime", endTimeTv.getText().toString().trim());
        jsonObject.put("leader", chargePersonId.getText().toString().trim());
        jsonObject.put("auditUser", auditPersonId.getText().toString().trim());
        jsonObject.put("desc", deliveryRemarkTv.getText().toString().trim());
        jsonObject.put("productJsons", productArray);
        jsonObject.put("goodJsons", goodArray);
        // Prints the whole payload to standard output before returning it.
        System.out.println("jsonObject.toString()===" + jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Raw AsyncTask whose only parameter is the JSON string. doInBackground posts it with the
     * current user id, and onPostExecute handles the reply on the main thread.
     */
    private class SubmitPromotionTask extends AsyncTask {

        @Override
        protected String doInBackground(Object[] params) {
            // Casting the Object[] varargs to String[] works because every execute call in this
            // activity passes a String array.
            return requestSubmit((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleSubmitResult((String) result);
        }

        protected String requestSubmit(String... params) {
            String userId = UserCache.getUser(PromotionApplyActivity.this).getUserId();
            return ApiRequests.savePromoteData(userId, params[0]);
        }

        @Override
        protected void onPreExecute() {
            // Stores the shown dialog in the shared field so handleSubmitResult can dismiss it.
            loadingDialog = DialogManager.getInstance().showDialog(PromotionApplyActivity.this);
        }

        /**
         * The reply is parsed only when handleResponseCode accepts it, as an object with a boolean
         * result and a msg string. msg is toasted in every parsed case, and only result true
         * closes the screen. The finally block dismisses the loading dialog whether parsing
         * succeeds, throws or is skipped.
         */
        protected void handleSubmitResult(String result) {
            try {
                if (SessionManager.getInstance().handleResponseCode(PromotionApplyActivity.this, result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean ret = jsonObject.getBoolean("result");
                    String msg = jsonObject.getString("msg");
                    // Reset to 0 as soon as the reply parses, before result is checked, so a false
                    // result resets it too.
                    AppPrefs.saveLongValue(PromotionApplyActivity.this, AppConstants.SALES_NOT_CHECK_KEY, 0);
                    ToastUtil.showShortToastNoGravity(PromotionApplyActivity.this, msg);
                    if (ret) {
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * Takes the user id and scanned code, queries products by barcode, and shows the matches in
     * the shared product search dialog.
     */
    private class BarcodeProductTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return requestByBarcode((String[]) params);
        }

        protected String requestByBarcode(String... params) {
            String userId = params[0];
            String barcode = params[1];
            return ApiRequests.queryGoodsByBarCode(userId, barcode);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleBarcodeResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showDialog(PromotionApplyActivity.this);
        }

        /**
         * Builds a proId map of the attached products, parses the reply as an array of product
         * objects, and keeps only those whose proId is not yet attached. The local productList
         * declared below shadows the field, so the field is only read here to build the map.
         */
        protected void handleBarcodeResult(String result) {
            Map<String, Product> cachedProductMap = new HashMap<String, Product>();
            for (int i = 0; i < productList.size(); i++) {
                cachedProductMap.put(productList.get(i).getProId(), productList.get(i));
            }
            try {
                if (SessionManager.getInstance().handleResponseCode(PromotionApplyActivity.this, result)) {
                    List<Product> productList = new ArrayList<Product>();
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Product item = new Product();
                        // Each element is turned back into a string and parsed into a fresh
                        // JSONObject.
                        JSONObject object = new JSONObject(jsonArray.get(i).toString());
                        item.setProId(object.getString("proId"));
                        item.setCatalogId(object.getString("catalogId"));
                        item.setCatalogName(object.getString("catalogName"));
                        item.setMeasureId(object.getString("measureId"));
                        item.setMeasureName(object.getString("measureName"));
                        item.setModel(object.getString("model"));
                        item.setPrice(object.getString("price"));
                        item.setSpecification(object.getString("specification"));
                        item.setBarCode(object.getString("barCode"));
                        // 获取产品的计量单位集合
                        JSONArray measureArray = object.getJSONArray("productMeasureList");
                        // buildMeasureNames copies measureId, measureName and proId from item into
                        // its first entry, so those setters must run before this call.
                        item.setMeasureNames(buildMeasureNames(measureArray, item));
                        item.setProMemo(object.getString("proMemo"));
                        item.setProName(object.getString("proName"));
                        item.setCompId(object.getString("compId"));
                        item.setInventory(object.getString("inventory"));
                        item.setIsPreferential("0");
                        // 产品原始的计量单位ID
                        item.setOrigMeasureId(item.getMeasureId());
                        // Both original fields keep the server's unit. showMeasureDialog later
                        // changes only measureId and measureName, and buildSubmitJson sends
                        // measureId and origMeasureId side by side.
                        item.setOrigMeasureName(item.getMeasureName());
                        // Products already attached are dropped, so scanning an attached product
                        // gives an empty result list.
                        if (cachedProductMap.get(item.getProId()) == null) {
                            productList.add(item);
                        }
                    }
                    // A server list of 50 or more is treated as capped and the title says only the
                    // first 50 show. Otherwise the count is the filtered size, so 3 returned with
                    // 1 already attached gives 2.
                    if (jsonArray.length() >= 50) {
                        productCount = 50;
                    } else {
                        productCount = productList.size();
                    }
                    // Dismissed before the result dialog opens; the check after the try then finds
                    // isShowing false and does nothing.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    showProductSearchResult(productList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Also covers a reply rejected by handleResponseCode or a parse failure, where no
            // result dialog opens.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Queries goods by name with the current user id, removes goods already in goodList by goodId,
     * and passes the rest with a title count to showGoodSearchResult.
     */
    private class GoodSearchTask extends AsyncTask {
        /**
         * Title count for this search, kept in the task instead of a shared activity field.
         */
        int count = 0;

        @Override
        protected Object doInBackground(Object[] params) {
            return requestGoods((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleGoodsResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showDialog(PromotionApplyActivity.this);
        }

        protected String requestGoods(String... params) {
            String user = UserCache.getUser(PromotionApplyActivity.this).getUserId();
            String key = params[0];
            return ApiRequests.queryGoodsByName(user, key);
        }

        protected void handleGoodsResult(String result) {
            // Prints the raw reply to standard output.
            System.out.println("result: " + result);
            Map<String, PromoteGood> cachedGoodMap = new HashMap<String, PromoteGood>();
            for (int i = 0; i < goodList.size(); i++) {
                cachedGoodMap.put(goodList.get(i).getGoodId(), goodList.get(i));
            }
            try {
                if (SessionManager.getInstance().handleResponseCode(PromotionApplyActivity.this, result)) {
                    List<PromoteGood> resultList = new ArrayList<PromoteGood>();
                    JSONArray jsonArray = new JSONArray(result);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        // Search items get only goodId, goodName, type and goodTypeDisplay; the
                        // entry stored in goodList is whatever collectPromoteGood returns after
                        // the detail dialog.
                        JSONObject object = jsonArray.getJSONObject(j);
                        PromoteGood item = new PromoteGood();
                        String goodId = object.getString("goodId");
                        String goodName = object.getString("goodName");
                        String goodType = object.getString("type");
                        String goodTypeDisplay = object.getString("goodTypeDisplay");
                        item.setGoodId(goodId);
                        item.setGoodName(goodName);
                        item.setGoodType(goodType);
                        item.setGoodTypeDisplay(goodTypeDisplay);
                        if (cachedGoodMap.get(item.getGoodId()) == null) {
                            resultList.add(item);
                        }
                    }
                    // 服务器返回了50条时我们只显示50条
                    if (jsonArray.length() >= 50) {
                        count = 50;
                    } else {
                        count = resultList.size();
                    }
                    showGoodSearchResult(resultList, count);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }


    /**
     * Reuses one dialog, docks it at the bottom with an animation, shows it, then sets a title
     * from productCount and the result list. Choosing a result opens the product detail dialog in
     * append mode and closes the search dialog.
     */
    private void showProductSearchResult(List<Product> resultList) {
        if (productSearchDialog == null) {
            productSearchDialog = new ProductSearchResultDialog(this, R.style.popup_dialog_style);
        }
        Window dialogWindow = productSearchDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        dialogWindow.setWindowManager(m, null, null);
        productSearchDialog.setCanceledOnTouchOutside(true);
        dialogWindow.setWindowAnimations(R.style.ContactAnimationPreview); //添加动画
        productSearchDialog.show();
        String title = "";
        // productCount must already be set by the calling task; 50 or more selects the capped
        // title.
        if (productCount >= 50) {
            title = "搜索结果(数据量过大, 只显示前50条)";
        } else {
            title = "搜索结果(" + productCount + ")";
        }
        productSearchDialog.setTitleText(title);
        productSearchDialog.setProducts(resultList);
        productSearchDialog.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                final Product product = (Product) listView.getItemAtPosition(position);
                // -1 tells showProductDialog to append the confirmed product rather than replace
                // one.
                showProductDialog(-1, product);
                productSearchDialog.dismiss();
            }
        });
    }

    /**
     * Opens a new detail dialog for one product and raises the soft keyboard. On confirm it reads
     * quantity and price, rejects empty or invalid values with a toast while leaving the dialog
     * open, and otherwise writes collectProduct's result at position, or appends it when position
     * is negative. The adapter, list height and totals are refreshed before the dialog closes.
     */
    private void showProductDialog(final int position, final Product product) {
        final PromotionProductDetailDialog dialog = new PromotionProductDetailDialog(this,
                R.style.popup_dialog_style);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        dialogWindow.setWindowManager(m, null, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setProduct(product);
        showSoftKeyboard();
        dialog.setButtonClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_promotion_product_done:
                        expectedSales = dialog.getNum();
                        origPrice = dialog.getPrice();
                        // Checks run in a fixed order: empty quantity, empty price, invalid
                        // quantity, invalid price. Only the first failure is toasted.
                        if (StringUtil.isEmpty((Object) expectedSales)) {
                            ToastUtil.showToast(PromotionApplyActivity.this, "请输入产品数量");
                        } else if (StringUtil.isEmpty((Object) origPrice)) {
                            ToastUtil.showToast(PromotionApplyActivity.this, "请输入产品价格");
                        } else if (!WebViewHelper.isValidNumber(expectedSales)) {
                            ToastUtil.showShortToastNoGravity(PromotionApplyActivity.this, "您输入的产品数量不合法");
                        } else if (!WebViewHelper.isValidNumber(origPrice)) {
                            ToastUtil.showShortToastNoGravity(PromotionApplyActivity.this, "您输入的产品价格不合法");
                        } else {
                            Product resultProduct = dialog.collectProduct();
                            // A list row tap passes its index, and a search result passes -1.
                            if (position >= 0) {
                                productList.set(position, resultProduct);
                            } else {
                                productList.add(resultProduct);
                            }
                            // A new adapter is made each time, with this activity as its change
                            // listener.
                            productAdapter = new PromotionProductAdapter(PromotionApplyActivity.this,
                                    productList, PromotionApplyActivity.this);
                            productListView.setAdapter(productAdapter);
                            // Resizing the list to the height of all its rows lets every row show
                            // inside the outer ScrollView.
                            ListViewUtils.setListViewHeightByChildren(productListView);
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            // Called directly so the count and total update as soon as the list
                            // changes.
                            onProductsChanged(productList);
                            dialog.dismiss();
                        }
                        break;
                    case R.id.dialog_promotion_product_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.dialog_promotion_product_measure_name:
                        // The unit picker changes the same product object this dialog was opened
                        // with.
                        showMeasureDialog(dialog, product);
                        break;
                }
            }
        });
    }

    /**
     * Lists product.getMeasureNames(), whose first entry is the unit the server reported when the
     * product was parsed. A pick writes that unit's id and name into product and into the open
     * detail dialog.
     */
    private void showMeasureDialog(final PromotionProductDetailDialog dialog, final Product product) {
        MeasureNameDialog measureNameDialog = new MeasureNameDialog(this, R.style.popup_dialog_style);
        Window dialogWindow = measureNameDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        dialogWindow.setWindowManager(m, null, null);
        measureNameDialog.setCanceledOnTouchOutside(true);
        dialogWindow.setWindowAnimations(R.style.ContactAnimationPreview); //添加动画
        measureNameDialog.show();
        measureNameDialog.setTitleText("请选择计量单位");
        measureNameDialog.setMeasureNames(product.getMeasureNames());
        measureNameDialog.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes product.getMeasureNames() directly, so the dialog
                // must list rows in that list's order.
                MeasureName measureName = product.getMeasureNames().get(position);
                product.setMeasureId(measureName.getMeasureId());
                product.setMeasureName(measureName.getMeasureName());
                dialog.applyMeasureName(measureName);
                measureNameDialog.dismiss();
            }
        });
    }

    /**
     * Goods counterpart of showProductDialog. It validates num and price the same way, then
     * replaces the good at position or appends it when position is negative, rebuilds the adapter
     * and list height, and refreshes the goods totals.
     */
    private void showGoodDialog(final int position, final PromoteGood promoteGood) {
        final PromotionGoodDetailDialog dialog = new PromotionGoodDetailDialog(this,
                R.style.popup_dialog_style);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        dialogWindow.setWindowManager(m, null, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setPromoteGood(promoteGood);
        showSoftKeyboard();
        dialog.setButtonClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_promotion_good_done:
                        String num = dialog.getNum();
                        String money = dialog.getPrice();
                        if (StringUtil.isEmpty((Object) num)) {
                            ToastUtil.showToast(PromotionApplyActivity.this, "请输入数量");
                        } else if (StringUtil.isEmpty((Object) money)) {
                            ToastUtil.showToast(PromotionApplyActivity.this, "请输入价格");
                        } else if (!WebViewHelper.isValidNumber(num)) {
                            ToastUtil.showShortToastNoGravity(PromotionApplyActivity.this, "您输入的数量数字不合法");
                        } else if (!WebViewHelper.isValidNumber(money)) {
                            ToastUtil.showShortToastNoGravity(PromotionApplyActivity.this, "您输入的价格数字不合法");
                        } else {
                            PromoteGood resultGood = dialog.collectPromoteGood();
                            // A goods row tap passes its index, and a goods search result passes
                            // -1.
                            if (position >= 0) {
                                goodList.set(position, resultGood);
                            } else {
                                goodList.add(resultGood);
                            }
                            // A fresh adapter again, with this activity as its
                            // OnGoodsListChangedListener.
                            goodAdapter = new PromotionGoodAdapter(PromotionApplyActivity.this,
                                    goodList, PromotionApplyActivity.this);
                            goodListView.setAdapter(goodAdapter);
                            ListViewUtils.setListViewHeightByChildren(goodListView);
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            onListChanged(goodList);
                            dialog.dismiss();
                        }
                        break;
                    case R.id.dialog_promotion_good_cancel:
                        dialog.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * Follows the same pattern as the product search dialog, except that the title count comes in
     * as a parameter instead of through a shared field.
     */
    private void showGoodSearchResult(List<PromoteGood> resultList, int count) {
        if (goodSearchDialog == null) {
            goodSearchDialog = new PromotionGoodDialog(this, R.style.popup_dialog_style);
        }
        Window dialogWindow = goodSearchDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        dialogWindow.setWindowManager(m, null, null);
        goodSearchDialog.setCanceledOnTouchOutside(true);
        dialogWindow.setWindowAnimations(R.style.ContactAnimationPreview); //添加动画
        goodSearchDialog.show();
        String title = "";
        if (count >= 50) {
            title = "搜索结果(数据量过大, 只显示前50条)";
        } else {
            title = "搜索结果(" + count + ")";
        }
        goodSearchDialog.setTitleText(title);
        goodSearchDialog.setPromoteGoods(resultList);
        goodSearchDialog.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                final PromoteGood promoteGood = (PromoteGood) listView.getItemAtPosition(position);
                // -1 means the confirmed good is appended to goodList.
                showGoodDialog(-1, promoteGood);
                goodSearchDialog.dismiss();
            }
        });
    }

    /**
     * Searches products by keyword through the limited product query URL and feeds the filtered
     * matches to showProductSearchResult.
     */
    private class ProductSearchTask extends AsyncTask {
        private int resultCount = 0;

        @Override
        protected Object doInBackground(Object[] params) {
            return requestProducts((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleProductsResult((String) result);
        }

        /**
         * ClientProtocolException and IOException are printed and leave result null, and that null
         * is still passed on to handleProductsResult.
         */
        protected String requestProducts(String... params) {
            String user = UserCache.getUser(PromotionApplyActivity.this).getUserId();
            String keyword = params[0];
            String result = null;
            try {
                result = ApiRequests.searchByKeyword(ApiUrls.productQueryLimitByKey, user, keyword);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showDialog(PromotionApplyActivity.this);
        }

        /**
         * Parses like handleBarcodeResult but reads units from measureNames instead of
         * productMeasureList, and sets fewer fields: no catalog, barcode, memo or company id.
         */
        protected void handleProductsResult(String result) {
            Map<String, Product> cachedProductMap = new HashMap<String, Product>();
            for (int i = 0; i < productList.size(); i++) {
                cachedProductMap.put(productList.get(i).getProId(), productList.get(i));
            }
            try {
                if (SessionManager.getInstance().handleResponseCode(PromotionApplyActivity.this, result)) {
                    List<Product> resultList = new ArrayList<Product>();
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Product item = new Product();
                        JSONObject object = new JSONObject(jsonArray.get(i).toString());
                        item.setProId(object.getString("proId"));
                        item.setMeasureId(object.getString("measureId"));
                        item.setMeasureName(object.getString("measureName"));
                        item.setModel(object.getString("model"));
                        item.setPrice(object.getString("price"));
                        item.setSpecification(object.getString("specification"));
                        // 获取产品的计量单位集合
                        JSONArray measureArray = object.getJSONArray("measureNames");
                        // measureId, measureName and proId must already be set on item, because
                        // buildMeasureNames copies them into its first entry.
                        item.setMeasureNames(buildMeasureNames(measureArray, item));
                        item.setProName(object.getString("proName"));
                        item.setInventory(object.getString("inventory"));
                        item.setIsPreferential("0");
                        // 产品原始的计量单位ID
                        item.setOrigMeasureId(item.getMeasureId());
                        item.setOrigMeasureName(item.getMeasureName());
                        if (cachedProductMap.get(item.getProId()) == null) {
                            resultList.add(item);
                        }
                    }
                    // Same cap rule as the barcode path: 50 or more returned pins the count at 50.
                    if (jsonArray.length() >= 50) {
                        productCount = 50;
                    } else {
                        productCount = resultList.size();
                    }
                    // Here the loading dialog is closed only after the result dialog has opened.
                    showProductSearchResult(resultList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Puts the product's current unit first, built from item's measureId, measureName and proId,
     * followed by one entry per array element. An array with two units gives three entries, and
     * only the array entries get baseMeasureConvert. An empty array still gives a one-entry list.
     */
    private List<MeasureName> buildMeasureNames(JSONArray array, Product item) throws JSONException {
        List<MeasureName> names = new ArrayList<MeasureName>();
        MeasureName measureName = new MeasureName();
        measureName.setMeasureId(item.getMeasureId());
        measureName.setMeasureName(item.getMeasureName());
        measureName.setProId(item.getProId());
        names.add(measureName);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            MeasureName name = new MeasureName();
            name.setBaseMeasureConvert(object.getString("baseMeasureConvert"));
            name.setMeasureId(object.getString("measureId"));
            name.setMeasureName(object.getString("measureName"));
            name.setProId(object.getString("proId"));
            names.add(name);
        }
        return names;
    }

    /**
     * True when date1's day is the same as or later than date2's, comparing the millisecond values
     * parseDateMillis returns for each.
     */
    public static boolean isOnOrAfter(String date1, String date2) {
        long d1 = parseDateMillis(date1);
        long d2 = parseDateMillis(date2);
        return d1 >= d2;
    }

    /**
     * Parses a yyyy-MM-dd string from its start as local midnight in milliseconds since the epoch;
     * text after the date is ignored. The input must begin with a parsable date, because parse
     * returns null otherwise.
     */
    public static long parseDateMillis(String time) {
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        long millionSecond = 0;
        Date date = dateformat.parse(time, new ParsePosition(0));
        millionSecond = date.getTime();
        return millionSecond;
    }

    /**
     * Opens EditInputActivity with the field's current text, a title and a character limit. The
     * edited text returns to onActivityResult under requestCode in the flag extra. textView must
     * be a TextView, since it is cast.
     */
    private void openEditInput(int requestCode, View textView, String title, int limit) {
        Intent intent = new Intent(this, EditInputActivity.class);
        intent.putExtra("flag", ((TextView) textView).getText().toString());
        intent.putExtra("title", title);
        intent.putExtra("back", "促销申请");
        // The limit travels as a string extra, not an int.
        intent.putExtra("limit", String.valueOf(limit));
        startActivityForResult(intent, requestCode);
    }

    /**
     * Stores the given list and recomputes the total as the sum of expectedSales times price
     * across all products; 3 at 2.5 plus 1 at 4 gives 11.5. Both strings are parsed with
     * Double.parseDouble for every product.
     */
    @Override
    public void onProductsChanged(List<Product> productList) {
        this.productList = productList;
        double total = 0;
        for (int i = 0; i < productList.size(); i++) {
            Product product = productList.get(i);
            total += Double.parseDouble(product.getExpectedSales()) *
                    Double.parseDouble(product.getPrice());
        }
        productBottomCountTv.setText(productList.size() + "");
        productPriceTotalTv.setText("总金额: " + NumberFormatUtils.formatCurrency(total));
    }

    /**
     * Ignores a null list. Otherwise it stores the list and sums only price across goods, without
     * multiplying by num, so goods priced 10 and 5 give 15 whatever their quantities.
     */
    @Override
    public void onListChanged(List<PromoteGood> list) {
        if (list != null) {
            this.goodList = list;
            double total = 0;
            for (int i = 0; i < goodList.size(); i++) {
                PromoteGood promoteGood = goodList.get(i);
                total += Double.parseDouble(promoteGood.getPrice());
            }
            goodBottomCountTv.setText(goodList.size() + "");
            goodPriceTotalTv.setText("花费总金额: " + NumberFormatUtils.formatCurrency(total));
        }
    }

    /**
     * Confirms before leaving a partly filled form: the dialog_call button finishes the activity,
     * and dialog_cancle only closes the dialog.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new VisitSummaryHintDialog(this,
                    R.style.popup_dialog_style);
        }
        Window dialogWindow = exitDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager m = (WindowManager) getSystemService(WINDOW_SERVICE);
        dialogWindow.setWindowManager(m, null, null);
        exitDialog.setCanceledOnTouchOutside(true);
        dialogWindow.setWindowAnimations(R.style.ContactAnimationPreview); //添加动画
        exitDialog.show();
        exitDialog.setClickListener(new OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_call:
                        finish();
                        exitDialog.dismiss();
                        break;
                    case R.id.dialog_cancle:
                        exitDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Checks required fields in a fixed order and toasts only the first problem: customer id and
     * name, amount, start, end, leader id and name, approver id and name, then at least one
     * product. Goods and the description are optional, and values are only checked for being blank
     * after trimming, not for format.
     */
    private boolean validateForm() {
        if (isBlank(this.clientIdTv) || isBlank(this.clientNameTv)) {
            ToastUtil.showShortToastNoGravity(this, "客户名称不能为空");
            return false;
        } else if (isBlank(this.priceTv)) {
            ToastUtil.showShortToastNoGravity(this, "申请费用不能为空");
            return false;
        } else if (isBlank(this.startTimeTv)) {
            ToastUtil.showShortToastNoGravity(this, "促销开始时间不能为空");
            return false;
        } else if (isBlank(this.endTimeTv)) {
            ToastUtil.showShortToastNoGravity(this, "促销结束时间不能为空");
            return false;
        } else if (isBlank(this.chargePersonId) || isBlank(this.chargePersonTv)) {
            ToastUtil.showShortToastNoGravity(this, "负责人不能为空");
            return false;
        } else if (isBlank(this.auditPersonId) || isBlank(this.auditPersonTv)) {
            ToastUtil.showShortToastNoGravity(this, "审批人不能为空");
            return false;
        } else if (this.productList != null && this.productList.size() > 0) {
            return true;
        } else {
            ToastUtil.showShortToastNoGravity(this, "促销产品信息不能为空");
            return false;
        }

    }

    /**
     * True only when all the shown fields checked here are blank and no products are attached.
     * Goods, the description and the id views are not checked, so a form holding only goods or a
     * description counts as empty and back leaves without asking.
     */
    private boolean isFormEmpty() {
        if (isBlank(this.clientNameTv) && isBlank(this.priceTv) && isBlank(this.startTimeTv)
                && isBlank(this.endTimeTv) && isBlank(this.chargePersonTv) && isBlank(this.auditPersonTv)
                && (this.productList == null || this.productList.size() <= 0)) {
            return true;
        }
        return false;
    }

    /**
     * Finishes at once for an empty form and otherwise asks for confirmation through
     * showExitDialog.
     */
    @Override
    public void onBackPressed() {
        boolean showDialog = !isFormEmpty();
        if (showDialog) {
            showExitDialog();
        } else {
            finish();
        }
    }

    /**
     * Trims first, so text made only of whitespace counts as blank.
     */
    private boolean isBlank(TextView view) {
        return StringUtil.isEmpty((Object) view.getText().toString().trim());
    }

    /**
     * Posts the scroll to the main-thread handler so it runs after the current event has finished,
     * letting a just-changed menu visibility apply first.
     */
    private void scrollToBottom() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                PromotionApplyActivity.this.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

}
