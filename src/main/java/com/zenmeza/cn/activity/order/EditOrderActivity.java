/*
 * Edits an existing sales order passed in through the intent extra "beanDetail". onCreate copies
 * the order's products and dynamic form fields, fills the header views from the order, computes
 * totals, and then loads the current field definitions from the server. Header fields are changed
 * by launching picker or text-input screens; their results come back through onActivityResult into
 * the matching String field and TextView. Products are added by keyword search or barcode scan:
 * both show a result dialog and then a product dialog that checks quantity, price and discount
 * before the list is updated. Every product list change goes through onListChanged, which
 * recalculates line sums and the order total, and saving validates, serialises everything to JSON
 * in a background task, posts the updated Order on EventBus and finishes with RESULT_OK.
 */
package com.zenmeza.cn.activity.order;

import de.greenrobot.event.EventBus;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.business.BusinessChooseOrderActivity;
import com.zenmeza.cn.activity.common.ClientUserSelectActivity;
import com.zenmeza.cn.activity.common.EditInputActivity;
import com.zenmeza.cn.activity.common.FormFieldLauncher;
import com.zenmeza.cn.adapter.DynamicFormAdapter;
import com.zenmeza.cn.adapter.ProductOrderAdapter2;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.MeasureNameDialog;
import com.zenmeza.cn.dialog.ProductOrderDialog;
import com.zenmeza.cn.dialog.ProductSearchResultDialog;
import com.zenmeza.cn.dialog.VisitSummaryHintDialog;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.entity.MeasureName;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FormUtils;
import com.zenmeza.cn.util.ListViewUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.zxing.CaptureActivity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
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

public class EditOrderActivity extends BaseActivity implements ProductOrderAdapter2.OnProductListChangedListener {

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them, alongside the
     * literal codes 1 (barcode scan) and 8 (business chance selection) used further down.
     */
    public static final int REQUEST_CUSTOMER = 2;
    public static final int REQUEST_CONTACT_USER = 3;
    public static final int REQUEST_CONTACT_PHONE = 4;
    public static final int REQUEST_RECEIVE_ADDRESS = 5;
    public static final int REQUEST_REMARK = 6;
    public static final int REQUEST_AUDIT_USER = 7;

    public static final int REQUEST_ORDER_TITLE = 9;

    View noviceAimView;
    VisitSummaryHintDialog backConfirmDialog;
    /**
     * Working product list. It starts as a copy of the order's products and is replaced by
     * whatever list the adapter hands back to onListChanged.
     */
    List<Product> products;
    /**
     * Toggles the visibility of xtLayout; its checked state is mirrored in xuanState.
     */
    CheckBox xuanCheckBox;
    TextView saveButton;
    ProductOrderAdapter2 productAdapter;
    ListView productListView;
    ScrollView scrollView;
    Button searchButton;
    EditText searchInput;
    ImageButton barcodeButton;

    // 订单标题
    String orderTitle = "";
    /**
     * Filled from the order in bindOrderFields; buildOrderJson sends auditUserId rather than this
     * value.
     */
    String auditUser = "";

    // 订单ID
    String orderId = "";
    String orderUserId = "";


    // 期望到货时间
    String deliverDate = "";
    // 审核人Id
    String auditUserId = "";
    /**
     * validateOrder requires both this name and auditUserId to be non-empty before the order can
     * be saved.
     */
    String auditUserName = "";
    // 客户Id
    String custId = "";
    // 客户名称
    // 联系人姓名
    String custName = "";
    String contactUser = "";
    // 联系人电话
    String contactPhone = "";

    // 送货地址
    String deliverAddr = "";

    // 订单备注
    String memo = "";

    // 底部操作菜单布局
    LinearLayout bottomMenuLayout;
    // 添加订单商品
    LinearLayout addOrderLayout;
    LinearLayout xtLayout;
    CheckBox bottomCheckBox;

    ProductOrderDialog productDialog;
    ProductSearchResultDialog searchResultDialog;

    // 底部操作菜单按钮状态0隐藏，1显示
    int bottomMenuState = 1;
    /**
     * 0 while xtLayout is hidden, 1 while it is shown; each click on xuanCheckBox flips it.
     */
    int xuanState = 0;

    TextView titleView;         // 订单标题
    TextView clientNameView;    // 客户名称
    TextView receiptPersonView; // 收货人
    TextView contactPhoneView;  // 联系电话
    TextView addressView;       // 收货地址
    TextView arrivalTimeView;   // 到货时间
    TextView remarkView;        // 订单说明
    TextView auditPersonView;   // 审批人

    // 订单商品数量
    TextView productCountView;
    // 订单商品总金额
    TextView totalPriceView;

    TextView businessView;

    /**
     * Chance id kept as a String, exactly as it is sent in the order JSON. It is cleared when a
     * different customer is picked and replaced by the business chance picker's result under
     * request code 8.
     */
    private String chanceId = null;
    private String chanceName = null;
    /**
     * Order being edited, taken from the intent. onListChanged and buildOrderJson update it in
     * place, and it is posted on EventBus after a successful save.
     */
    Order order;

    /**
     * Form field the user tapped last. onActivityResult passes it to
     * FormFieldLauncher.applyFormResult so a returned value is applied to that item.
     */
    private DynimacFormBean selectedFieldItem;
    private DynamicFormAdapter fieldAdapter;
    /**
     * Dynamic form fields submitted with the order. They are seeded from the order and replaced by
     * FieldLoadTask when the server returns a non-empty list.
     */
    private List<DynimacFormBean> fieldItems = new ArrayList<DynimacFormBean>();
    private ListView expandListView;
    /**
     * Requires the "beanDetail" extra to hold an Order. The steps run in a fixed order: the lists
     * are filled before initViews so the adapters see them, the views exist before bindOrderFields
     * writes to them, and onListChanged runs after both so counts and totals reflect the loaded
     * products.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_release);
        initBackButton();
        order = (Order) getIntent().getSerializableExtra("beanDetail");
        products = new ArrayList<Product>();

        // chanceId starts as the String form of the order's chance id. It is what buildOrderJson
        // sends unless the user changes the customer or the chance.
        chanceId = String.valueOf(order.getChanceId());

        products.addAll(order.getProductList());
        if (order.getFieldItemJson() != null) {
            fieldItems.addAll(order.getFieldItemJson());
        }
        initViews();
        bindOrderFields();
        onListChanged(products);
        // Fetches the server's form field definitions for this order, using the inherited userId
        // and the order id. FieldLoadTask.applyFields then replaces fieldItems with the result.
        new FieldLoadTask().execute(new String[]{userId, order.getOrderId() + ""});
    }

    /**
     * Copies every header value from the order into the String fields that validation and
     * submission read, then shows them. The title and customer hints are cleared because those
     * views now hold values.
     */
    private void bindOrderFields() {
        orderTitle = order.getOrderTitle();
        deliverDate = order.getDeliverDate();
        auditUserId = order.getAuditUser();
        auditUserName = order.getAuditUserName();
        auditUser = order.getAuditUser();
        custId = order.getCustId();
        custName = order.getCustName();
        contactUser = order.getContactUser();
        contactPhone = order.getContactPhone();
        deliverAddr = order.getDeliverAddr();
        memo = order.getMemo();
        orderUserId = order.getUserId();
        orderId = order.getOrderId();
        titleView.setText(orderTitle);
        titleView.setHint("");
        clientNameView.setText(custName);
        clientNameView.setHint("");
        receiptPersonView.setText(contactUser);
        addressView.setText(deliverAddr);
        contactPhoneView.setText(contactPhone);
        remarkView.setText(memo);
        auditPersonView.setText(auditUserName);
        businessView.setText(order.getChanceName());
        // Only fromat2 is used: deliverDate is parsed as yyyy-MM-dd and formatted back. A trailing
        // time part is ignored, because parse(String) does not need to consume the whole text.
        // Text that does not begin with such a date throws ParseException, which leaves the
        // arrival view empty.
        SimpleDateFormat fromat1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat fromat2=new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date=fromat2.parse(deliverDate);
            String endDate=fromat2.format(date);
            arrivalTimeView.setText(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up and wires all views. The save, search and barcode buttons and the header text views
     * send their clicks to this activity's onClick.
     */
    private void initViews() {
        setTitleText("编辑订单");
        saveButton = (TextView) findViewById(R.id.order_release_save_btn);
        saveButton.setOnClickListener(this);

        addOrderLayout = (LinearLayout) findViewById(R.id.add_order_layout);
        xuanCheckBox = (CheckBox) findViewById(R.id.add_order_xuan_checkbox);
        xtLayout = (LinearLayout) findViewById(R.id.add_order_xt_layout);
        // xtLayout starts hidden to match the initial xuanState of 0.
        xtLayout.setVisibility(View.GONE);

        businessView = (TextView) findViewById(R.id.order_business_manage_tv);

        searchInput = (EditText) findViewById(R.id.order_release_search_input);
        searchButton = (Button) findViewById(R.id.order_release_search_btn);
        searchButton.setOnClickListener(this);
        barcodeButton = (ImageButton) findViewById(R.id.order_release_barcode_btn);
        barcodeButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.order_title_tv);
        titleView.setOnClickListener(this);
        clientNameView = (TextView) findViewById(R.id.order_client_name_tv);
        clientNameView.setOnClickListener(this);
        receiptPersonView = (TextView) findViewById(R.id.order_receipt_person_tv);
        receiptPersonView.setOnClickListener(this);
        contactPhoneView = (TextView) findViewById(R.id.order_contact_phone_tv);
        contactPhoneView.setOnClickListener(this);
        addressView = (TextView) findViewById(R.id.order_receipt_address_tv);
        addressView.setOnClickListener(this);
        arrivalTimeView = (TextView) findViewById(R.id.order_arrival_time_tv);
        arrivalTimeView.setOnClickListener(this);
        remarkView = (TextView) findViewById(R.id.order_delivery_remark_tv);
        remarkView.setOnClickListener(this);
        auditPersonView = (TextView) findViewById(R.id.order_audit_person_tv);
        auditPersonView.setOnClickListener(this);

        bottomCheckBox = (CheckBox) findViewById(R.id.product_order_bottom_rb);
        bottomCheckBox.setChecked(false);
        productCountView = (TextView) findViewById(R.id.product_order_bottom_tv);
        totalPriceView = (TextView) findViewById(R.id.product_order_count_price);
        bottomMenuLayout = (LinearLayout) findViewById(R.id.product_order_bottom_menu_layout);

        // The bottom add-product menu starts visible, matching bottomMenuState 1, even though
        // bottomCheckBox starts unchecked.
        bottomMenuLayout.setVisibility(View.VISIBLE);
        scrollView = (ScrollView) findViewById(R.id.order_scrollview);

        productListView = (ListView) findViewById(R.id.product_order_list);
        noviceAimView = findViewById(R.id.product_order_novice_aim);
        noviceAimView.setVisibility(View.GONE);


        // The adapter receives this activity as its change listener, so edits made inside list
        // rows come back through onListChanged.
        productAdapter = new ProductOrderAdapter2(this, products, this);
        productListView.setAdapter(productAdapter);

        // Recomputes the list height from its rows. showProductDialog repeats this call after
        // every product change.
        ListViewUtils.setListViewHeightByChildren(productListView);

        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // A non-empty query replaces the barcode button with the search button; clearing the
            // text swaps them back.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (searchInput.getText().toString().length() > 0) {
                    barcodeButton.setVisibility(View.INVISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                } else {
                    barcodeButton.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.GONE);
                }

            }

        });

        productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping an existing row opens the product dialog with that row's position, so a
                // confirmed edit replaces the entry instead of appending a new one.
                Product product = (Product) ((ListView) adapterView).getItemAtPosition(i);
                showProductDialog(i, product);
            }
        });

        addOrderLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the bottom menu. setChecked also fires the checkbox listener below
                // whenever the checked state actually changes, so both listeners end up applying
                // the same visibility and state.
                if (bottomMenuState == 0) {
                    bottomMenuLayout.setVisibility(View.VISIBLE);
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    searchInput.setFocusable(true);
                    bottomCheckBox.setChecked(true);
                    bottomMenuState = 1;
                } else {
                    bottomMenuLayout.setVisibility(View.GONE);
                    bottomCheckBox.setChecked(false);
                    bottomMenuState = 0;
                }
            }
        });

        bottomCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox path keeps bottomMenuState in step with the menu's visibility and
                // scrolls to the bottom when the menu opens.
                if (isChecked) {
                    bottomMenuLayout.setVisibility(View.VISIBLE);
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    bottomMenuState = 1;
                } else {
                    bottomMenuLayout.setVisibility(View.GONE);
                    bottomMenuState = 0;
                }
            }
        });


        xuanCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (xuanState == 0) {
                    xtLayout.setVisibility(View.VISIBLE);
                    xuanState = 1;
                    xuanCheckBox.setChecked(true);
                } else {
                    xuanState = 0;
                    xtLayout.setVisibility(View.GONE);
                    xuanCheckBox.setChecked(false);
                }
            }
        });

        expandListView = (ListView) findViewById(R.id.expand_listview);

        expandListView.setOnItemClickListener(new OrderItemClickListener());
        // initViews runs once from onCreate, so fieldAdapter is null here and the adapter starts
        // from the order's own field list. FieldLoadTask later swaps its beans for fieldItems.
        if(fieldAdapter == null) {
            fieldAdapter = new DynamicFormAdapter(context, order.getFieldItemJson());
        } else {
            fieldAdapter.notifyDataSetChanged();
        }
        expandListView.setAdapter(fieldAdapter);
    }


    /**
     * Dispatches clicks by view id. Each header row's layout id and its text view id share the
     * same handling.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.order_receipt_cliantname_layout:
            // Only the order's creator may change the customer; anyone else gets a toast instead.
            if (userId.equals(order.getUserId())) {
                Intent intent = new Intent(EditOrderActivity.this, ClientUserSelectActivity.class);
                intent.putExtra("back", "订单");
                startActivityForResult(intent, REQUEST_CUSTOMER);
            } else {
                ToastUtil.showShortToastNoGravity(EditOrderActivity.this, "客户名称不能修改");
            }
            break;
        case R.id.order_client_name_tv:
            // Same ownership rule as the layout row above, but the current user id is read from
            // UserCache instead of the inherited userId.
            if (UserCache.getUser(EditOrderActivity.this).getUserId().equals(order.getUserId())) {
                Intent intent = new Intent(EditOrderActivity.this, ClientUserSelectActivity.class);
                intent.putExtra("back", "订单");
                startActivityForResult(intent, REQUEST_CUSTOMER);
            } else {
                ToastUtil.showShortToastNoGravity(EditOrderActivity.this, "客户名称不能修改");
            }
            break;
        case R.id.order_release_save_btn:
            // 保存当前订单
            if (NetworkUtil.getInstance().checkNetworkOrToast(this) && validateOrder()) {
                try {
                    new SubmitOrderTask().execute(new String[]{userId, orderId});
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShortToastNoGravity(EditOrderActivity.this, "订单提交错误, 请稍候尝试");
                }

            }
            break;
        case R.id.order_audit_person_layout:
            // Changing the approver requires both ownership of the order and an update authority
            // of 1. The current approver id is passed to the picker.
            if (userId.equals(order.getUserId()) && 1 == order.getUpdateAuthority()) {
                Intent intent = new Intent(this, OrderChooseUserActivity.class);
                intent.putExtra("titelName", "选择审批人");
                intent.putExtra("auditUserId", auditUserId);
                startActivityForResult(intent, REQUEST_AUDIT_USER);

            } else {
                showToast("您的订单审批人不能修改");
            }
            break;
        case R.id.order_receipt_orderTitle_layout:
            // Each text field opens EditInputActivity with its current text and a length limit: 32
            // for the title and the consignee name, 20 for the phone, 64 for the address and 200
            // for the remark.
            startEditInput(REQUEST_ORDER_TITLE, titleView, "订单标题", 32);
            break;
        case R.id.order_title_tv:
            startEditInput(REQUEST_ORDER_TITLE, titleView, "订单标题", 32);
            break;
        case R.id.order_receipt_phone_layout:
            startEditInput(REQUEST_CONTACT_PHONE, contactPhoneView, "联系电话", 20);
            break;
        case R.id.order_contact_phone_tv:
            startEditInput(REQUEST_CONTACT_PHONE, contactPhoneView, "联系电话", 20);
            break;
        case R.id.order_receipt_time_layout:
        case R.id.order_arrival_time_tv:
            // Opens the picker at the current deliverDate. A choice is stored only when
            // DateUtils.compareDates, comparing the chosen date with today's yyyy-MM-dd string,
            // returns 1 or 0. Any other result leaves deliverDate unchanged and shows a toast.
            DateTimePickerPopup.create(context).withDate(deliverDate,
                    "yyyy-MM-dd")
                    .open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {

                        @Override
                        public void onDateTimeSelected(String year, String month,
                                                       String date, String label) {
                            Date currentDate = new Date();
                            SimpleDateFormat currentDataFormat = new SimpleDateFormat("yyyy-MM-dd");
                            String currentDateStr =currentDataFormat.format(currentDate);
                            int result = DateUtils.compareDates(date,currentDateStr);
                            if(result == 1 || result == 0) {
                                arrivalTimeView.setText(date);
                                deliverDate = date;
                            }
                            else {
                                ToastUtil.showToast(EditOrderActivity.this.context, "您选择时间必须大于当前时间");
                            }
                        }
                    });
            break;
        case R.id.order_audit_person_tv:
            if (userId.equals(order.getUserId()) && 1 == order.getUpdateAuthority()) {
                Intent intent = new Intent(this, OrderChooseUserActivity.class);
                intent.putExtra("titelName", "选择审批人");
                intent.putExtra("auditUserId", auditUserId);
                startActivityForResult(intent, REQUEST_AUDIT_USER);
            } else {
                showToast("您的订单审批人不能修改");
            }
            break;
        case R.id.order_receipt_address_layout:
            startEditInput(REQUEST_RECEIVE_ADDRESS, addressView, "收货地址", 64);
            break;
        case R.id.order_receipt_address_tv:
            startEditInput(REQUEST_RECEIVE_ADDRESS, addressView, "收货地址", 64);
            break;
        case R.id.order_receipt_person_layout:
            startEditInput(REQUEST_CONTACT_USER, receiptPersonView, "收货人姓名", 32);
            break;
        case R.id.order_receipt_person_tv:
            startEditInput(REQUEST_CONTACT_USER, receiptPersonView, "收货人姓名", 32);
            break;
        case R.id.order_delivery_remark_layout:
            startEditInput(REQUEST_REMARK, remarkView, "送货说明", 200);
            break;
        case R.id.order_delivery_remark_tv:
            startEditInput(REQUEST_REMARK, remarkView, "订单说明", 200);
            break;
        case R.id.order_business_manage_layout:
            // Choosing a business chance requires ownership of the order and an already chosen
            // customer, whose custId is passed to the picker. Its result comes back under request
            // code 8.
            if (userId.equals(order.getUserId())) {
                if (custId != null && !"".equals(custId)) {
                    Intent bus = new Intent(this, BusinessChooseOrderActivity.class);
                    bus.putExtra("custId", custId);
                    startActivityForResult(bus, 8);
                } else {
                    ToastUtil.showLongToast(this, "请先选择客户后再执行些操作");
                }
            } else {
                ToastUtil.showShortToastNoGravity(EditOrderActivity.this, "商机不能修改");
            }
            break;
        case R.id.order_business_manage_tv:
            if (userId.equals(order.getUserId())) {
                if (custId != null && !"".equals(custId)) {
                    Intent bus = new Intent(this, BusinessChooseOrderActivity.class);
                    bus.putExtra("custId", custId);
                    startActivityForResult(bus, 8);
                } else {
                    ToastUtil.showLongToast(this, "请先选择客户后再执行些操作");
                }
            } else {
                ToastUtil.showShortToastNoGravity(EditOrderActivity.this, "商机不能修改");
            }
            break;
        case R.id.order_release_barcode_btn:
            // 扫码添加商品
            Intent intent = new Intent(this, CaptureActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 1);
            break;
        case R.id.order_release_search_btn:
            // 搜索商品
            String keywords = searchInput.getText().toString().trim();
            if (keywords == null || keywords.equals("")) {
                ToastUtil.showShortToastNoGravity(this, "请输入搜索关键字!");
            } else {
                // 搜索关键字
                if (NetworkUtil.getInstance().checkNetworkOrToast(EditOrderActivity.this)) {
                    new SearchProductTask().execute(new String[]{keywords});
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Delegates unchanged to the superclass lookup.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * Acts only when resultCode is RESULT_OK, so a cancelled screen leaves every field as it was.
     * Each request code writes the returned value into its String field and view. Afterwards every
     * OK result is also offered to FormFieldLauncher for the dynamic form.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 1:
                // Barcode result: the scanned text in "result" starts ScanProductTask, together
                // with the user id, when it is non-empty and the network is available.
                Bundle bundle = data.getExtras();
                String result = bundle.getString("result");
                if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
                    if (result != null && result.length() > 0) {
                        new ScanProductTask().execute(new String[]{userId, result});
                    } else {
                        ToastUtil.showToast(this, "扫描产品信息失败");
                    }
                }
                break;
            case REQUEST_ORDER_TITLE:
                orderTitle = data.getStringExtra("flag");
                titleView.setText(orderTitle);
                // An emptied title gets a red hint asking for input; validateOrder will also
                // reject it on save.
                if (StringUtil.isNotEmpty(orderTitle)) {
                    titleView.setHint("");
                } else {
                    titleView.setHint("请输入订单标题");
                    Resources resources = this.getResources();
                    int red = resources.getColor(R.color.red);
                    titleView.setHintTextColor(red);
                }
                break;
            case REQUEST_CUSTOMER:
                // This local custId shadows the field, so this.custId still holds the previous
                // customer for the comparison below.
                String custId = data.getStringExtra("custId");
                if (!StringUtil.isEmpty(custId)) {
                    // Switching to a different customer clears the chosen chance and its view.
                    // buildOrderJson then sends an empty chanceId unless a new chance is picked.
                    if (!custId.equals(this.custId)) {
                        this.chanceId = "";
                        this.chanceName = "";
                        TextView textView = (TextView) findViewById(R.id.order_business_manage_tv);
                        textView.setText("");
                    }
                    this.custId = custId;
                    this.custName = data.getStringExtra("custName");
                    clientNameView.setText(custName);
                    clientNameView.setHint("");
                }
                break;
            case REQUEST_CONTACT_USER:
                contactUser = data.getStringExtra("flag");
                receiptPersonView.setText(contactUser);
                clientNameView.setHint("");
                break;
            case REQUEST_CONTACT_PHONE:
                contactPhone = data.getStringExtra("flag");
                contactPhoneView.setText(contactPhone);
                break;
            case REQUEST_RECEIVE_ADDRESS:
                deliverAddr = data.getStringExtra("flag");
                addressView.setText(deliverAddr);
                break;
            case REQUEST_REMARK:
                memo = data.getStringExtra("flag");
                remarkView.setText(memo);
                break;
            case REQUEST_AUDIT_USER:
                // The picker returns the approver under "userId" and "userName"; an empty name
                // brings back the required-field hint.
                auditUserId = data.getStringExtra("userId");
                auditUserName = data.getStringExtra("userName");
                if (StringUtil.isNotEmpty(auditUserName)) {
                    auditPersonView.setText(auditUserName);
                    auditPersonView.setHint("");
                } else {
                    auditPersonView.setHint("必填项");
                }
                break;
            case 8:
                // A chanceId of 0, which is also the default when the extra is missing, keeps the
                // previous id. chanceName is overwritten by the returned extra either way.
                long chanceId = data.getLongExtra("chanceId", 0);
                if (chanceId != 0) {
                    this.chanceId = String.valueOf(chanceId);
                }
                this.chanceName = data.getStringExtra("chanceName");
                TextView textView = (TextView) findViewById(R.id.order_business_manage_tv);
                textView.setText(chanceName);
                break;
            default:
                break;
            }
            // 动态表单字段的返回结果
            selectedFieldItem = FormFieldLauncher.applyFormResult(requestCode, resultCode, data, selectedFieldItem);
            if(fieldAdapter != null) {
                fieldAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Checks the header in a fixed order and toasts only the first problem found: title, customer
     * id and name, phone, delivery date, approver id and name, then at least one product. Only
     * after all of these pass are the dynamic fields checked. The order is accepted only when
     * FormUtils.checkRequiredFields returns false.
     */
    private boolean validateOrder() {
        boolean result = false;
        if (StringUtil.isEmpty(orderTitle)) {
            ToastUtil.showShortToastNoGravity(this, "订单标题不能为空!");
        } else if (StringUtil.isEmpty(this.custId) || StringUtil.isEmpty(this.custName)) {
            ToastUtil.showShortToastNoGravity(this, "客户名称不能为空!");
        } else if (StringUtil.isEmpty(this.contactPhone)) {
            ToastUtil.showShortToastNoGravity(this, "收货人联系电话不能为空!");
        } else if (StringUtil.isEmpty(this.deliverDate)) {
            ToastUtil.showShortToastNoGravity(this, "到货时间不能为空!");
        } else if (StringUtil.isEmpty(auditUserId) || StringUtil.isEmpty(auditUserName)) {
            ToastUtil.showShortToastNoGravity(this, "审批人不能为空!");
        } else if (products == null || products.size() <= 0) {
            ToastUtil.showShortToastNoGravity(this, "无产品信息,请添加产品后保存订单");
        } else {
            boolean validateFields = FormUtils.checkRequiredFields(fieldItems);
            if(!validateFields){
                result = true;
            }

        }
        return result;
    }

    /**
     * Builds the save request body: one JSON object per product, plus the header fields and the
     * dynamic form fields. It also copies the edited header values and products back into order,
     * so the object posted on EventBus after saving matches what was sent. It runs on the
     * SubmitOrderTask background thread and reads the activity fields directly.
     */
    private String buildOrderJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray productArrays = new JSONArray();
        for (int i = 0; i < products.size(); i++) {
            JSONObject detailObject = new JSONObject();
            Product product = products.get(i);
            detailObject.put("proId", product.getProId());
            detailObject.put("proName", product.getProName());
            detailObject.put("catalogId", product.getCatalogId());
            detailObject.put("measureId", product.getMeasureId());
            detailObject.put("barCode", product.getBarCode());
            detailObject.put("proMemo", product.getProMemo());
            detailObject.put("specification", product.getSpecification());
            detailObject.put("model", product.getModel());
            detailObject.put("price", product.getPrice());
            detailObject.put("catalogName", product.getCatalogName());
            detailObject.put("measureName", product.getMeasureName());
            detailObject.put("inputPrice", product.getInputPrice());
            detailObject.put("origMeasureId", product.getOrigMeasureId());
            detailObject.put("compId", product.getCompId());
            // The entered quantity is sent as origMeasureNum, paired with origMeasureId, which is
            // the unit chosen in the measure dialog.
            detailObject.put("origMeasureNum", product.getInputNum());
            // isPreferential selects the discount mode. "0" sends the percentage with an empty
            // reduction, and "1" sends the fixed reduction with an empty percentage. Any other
            // value sends neither key.
            if ("0".equals(product.getIsPreferential())) {
                detailObject.put("discountPercent", product.getDiscountPercent());
                detailObject.put("discountSub", "");
            } else if ("1".equals(product.getIsPreferential())) {
                detailObject.put("discountPercent", "");
                detailObject.put("discountSub", product.getDiscountSub());
            }
            productArrays.put(detailObject);
        }

        jsonObject.put("custId", custId);
        jsonObject.put("orderTitle", orderTitle);
        jsonObject.put("contactUser", contactUser);
        jsonObject.put("contactPhone", contactPhone);
        jsonObject.put("deliverAddr", deliverAddr);
        jsonObject.put("deliverDate", deliverDate);
        // chanceId goes out in its String form; after a customer change with no new chance picked,
        // it is empty.
        jsonObject.put("chanceId", chanceId);
        jsonObject.put("auditUserId", auditUserId);
        jsonObject.put("memo", memo);
        jsonObject.put("productJsons", productArrays);
        jsonObject.put("userId", userId);
        jsonObject.put("fieldItemJson", FormUtils.toJsonArray(fieldItems));
        System.out.println("jsonObject.toString()===" + jsonObject.toString());
        order.setCustId(custId);
        order.setCustName(custName);
        order.setContactUser(contactUser);
        order.setContactPhone(contactPhone);
        order.setDeliverAddr(deliverAddr);
        order.setMemo(memo);
        order.setAuditUser(auditUserId);
        order.setAuditUserName(auditUserName);
        order.setChanceId(chanceId);
        order.setChanceName(chanceName);
        order.setOrderTitle(orderTitle);
        order.setDeliverDate(deliverDate);
        order.setProductList(products);
        return jsonObject.toString();
    }

    /**
     * 重写back键，弹出提示框
     */
    @Override
    public void onBackPressed() {
        // Leaves without asking only when the customer id, phone and delivery date are all empty
        // and there are no products. In every other case the confirm dialog decides.
        if (StringUtil.isEmpty(custId) && StringUtil.isEmpty(contactPhone) && StringUtil.isEmpty(deliverDate)
                && (products == null || products.size() == 0)) {
            super.onBackPressed();
        } else {
            showBackConfirmDialog();
        }
    }

    /**
     * 展示back键提示框
     */
    private void showBackConfirmDialog() {
        // The dialog is created once and reused. Its window settings and click listener are
        // reapplied on every call, and the listener is attached after show().
        if (backConfirmDialog == null) {
            backConfirmDialog = new VisitSummaryHintDialog(this, R.style.popup_dialog_style);
        }
        Window window = backConfirmDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);// 设置dialog出现位置，底部居中
        window.setWindowManager((WindowManager) getSystemService(WINDOW_SERVICE), null, null);
        backConfirmDialog.setCanceledOnTouchOutside(true);// 设置点击外部隐藏dialog
        window.setWindowAnimations(R.style.ContactAnimationPreview); // 设置窗口弹出动画
        // 显示对话框
        backConfirmDialog.show();
        backConfirmDialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                // The confirm button finishes the activity without saving; the cancel button only
                // closes the dialog.
                case R.id.dialog_call:
                    EditOrderActivity.this.finish();
                    backConfirmDialog.dismiss();
                    break;
                case R.id.dialog_cancle:
                    backConfirmDialog.dismiss();
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * Shows search or scan results in a reusable bottom dialog. The title reports the count, for
     * example 12 results give "搜索结果(12)", and switches to a fixed notice at 50 or more entries.
     * Picking an entry opens the product dialog with index -1, which appends the product.
     */
    private void showSearchResults(List<Product> products) {
        if (searchResultDialog == null) {
            searchResultDialog = new ProductSearchResultDialog(this, R.style.popup_dialog_style);
        }
        Window window = searchResultDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);// 设置dialog出现位置，底部居中
        window.setWindowManager((WindowManager) getSystemService(WINDOW_SERVICE), null, null);
        searchResultDialog.setCanceledOnTouchOutside(true);// 设置点击外部隐藏dialog
        window.setWindowAnimations(R.style.ContactAnimationPreview); // 设置窗口弹出动画
        // 显示对话框
        searchResultDialog.show();
        String title = null;
        if (products.size() >= 50) {
            title = "搜索结果(数据量过大, 只显示前50条)";
        } else {
            title = "搜索结果(" + products.size() + ")";
        }
        searchResultDialog.setTitleText(title);
        searchResultDialog.setProducts(products);
        searchResultDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Product product = (Product) ((ListView) adapterView).getItemAtPosition(i);
                showProductDialog(-1, product);
                searchResultDialog.dismiss();
            }

        });
    }

    /**
     * Opens the shared product dialog for one product. index is the row to replace, or -1 to
     * append a new product. On confirm it validates the input, collects a Product from the dialog,
     * updates products, rebuilds the adapter and calls onListChanged so the count and total
     * follow.
     */
    private void showProductDialog(final int index, final Product product) {
        if (productDialog == null) {
            productDialog = new ProductOrderDialog(this, R.style.popup_dialog_style);
        }
        Window window = productDialog.getWindow();
        window.setGravity(Gravity.CENTER);// 设置dialog出现位置，居中
        window.setWindowManager((WindowManager) getSystemService(WINDOW_SERVICE), null, null);
        productDialog.setCanceledOnTouchOutside(true);// 设置点击外部隐藏dialog
        productDialog.show();
        productDialog.setProduct(product);
        productDialog.setClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.dialog_product_cancel:
                    productDialog.dismiss();
                    break;
                // Validation stops at the first failure with a toast and keeps the dialog open.
                // Quantity and price must be filled in. In discount mode "0" the rate must be
                // present and at most 100. In reduction mode "1" the amount must be present and
                // must not exceed price times quantity.
                case R.id.dialog_product_done: {
                    String numStr = productDialog.getNum();
                    String priceStr = productDialog.getPrice();
                    String discountStr = productDialog.getDiscount();
                    String moneyStr = productDialog.getMoney();
                    String selectedType = productDialog.getPreferentialType();

                    if (StringUtil.isEmpty(numStr)) {
                        ToastUtil.showToast(EditOrderActivity.this, "请输入产品数量");
                        return;
                    }
                    if (StringUtil.isEmpty(priceStr)) {
                        ToastUtil.showToast(EditOrderActivity.this, "请输入产品价格");
                        return;
                    }
                    if ("0".equals(selectedType)) {
                        if (StringUtil.isEmpty(discountStr)) {
                            ToastUtil.showToast(EditOrderActivity.this, "请输入折扣率, 没有折扣请输入100");
                            return;
                        }
                    }

                    if ("0".equals(selectedType)) {
                        if (Integer.parseInt(discountStr) > 100) {
                            ToastUtil.showToast(EditOrderActivity.this, "折扣率必须小于等于100");
                            return;
                        }
                    }

                    if ("1".equals(selectedType)) {
                        if (StringUtil.isEmpty(moneyStr)) {
                            ToastUtil.showToast(EditOrderActivity.this, "请输入直接减价金额, 不减价请输入0");
                            return;
                        }
                    }

                    // Example: price 10 and quantity 3 give a cap of 30, so a reduction of 30
                    // passes and 31 is rejected.
                    if ("1".equals(selectedType)) {

                        double numd = Double.parseDouble(numStr);
                        double priced = Double.parseDouble(priceStr);
                        if (Double.parseDouble(moneyStr) > (priced * numd)) {
                            ToastUtil.showToast(EditOrderActivity.this, "优惠金额不能大于产品合计金额");
                            return;
                        }
                    }

                    // A new Product is collected from the dialog. It replaces the entry at index,
                    // or is appended when index is -1.
                    Product product = productDialog.collectProduct();
                    if (index >= 0) {
                        products.set(index, product);
                    } else {
                        products.add(product);
                    }
                    // A fresh adapter is set instead of notifying the old one; it receives the
                    // same products list and this activity as its listener.
                    productAdapter = new ProductOrderAdapter2(EditOrderActivity.this, products, EditOrderActivity.this);
                    productListView.setAdapter(productAdapter);
                    ListViewUtils.setListViewHeightByChildren(productListView);
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    onListChanged(products);
                    productDialog.dismiss();
                    break;
                }
                // Opens the unit picker for the product passed in. The choice is written to that
                // product and shown in this dialog.
                case R.id.dialog_product_measure_name:
                    showMeasureDialog(productDialog, product);
                    break;
                default:
                    break;
                }
            }
        });
        // Switching the radio group toggles the dialog between percentage-discount mode and
        // direct-reduction mode.
        productDialog.setCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.dialog_product_preferential_rt1:
                    productDialog.selectDiscountMode();
                    break;
                case R.id.dialog_product_preferential_rt2:
                    productDialog.selectMoneyMode();
                    break;
                default:
                    break;

                }

            }
        });
    }

    /**
     * Creates a new unit picker on each call, listing product.getMeasureNames(). The tapped
     * position indexes that same list, so the picker's rows must follow the list order. The choice
     * sets the product's origMeasureId and name, updates the product dialog and asks it to refresh
     * its inventory display.
     */
    private void showMeasureDialog(final ProductOrderDialog productOrderDialog, final Product product) {
        final MeasureNameDialog measureNameDialog = new MeasureNameDialog(this, R.style.popup_dialog_style);
        Window window = measureNameDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);// 设置dialog出现位置，底部
        window.setWindowManager((WindowManager) getSystemService(WINDOW_SERVICE), null, null);
        measureNameDialog.setCanceledOnTouchOutside(true);// 设置点击外部隐藏dialog
        window.setWindowAnimations(R.style.ContactAnimationPreview); // 设置窗口弹出动画
        // 显示对话框
        measureNameDialog.show();
        measureNameDialog.setTitleText("请选择计量单位");
        measureNameDialog.setMeasureNames(product.getMeasureNames());

        measureNameDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MeasureName measureName = product.getMeasureNames().get(i);
                product.setOrigMeasureId(measureName.getMeasureId());
                product.setOrigMeasureName(measureName.getMeasureName());
                productOrderDialog.setMeasureName(measureName);
                productOrderDialog.refreshInventory();
                measureNameDialog.dismiss();
            }
        });
    }

    /**
     * Recomputes every line sum and the order total after any list change, whether it comes from
     * the adapter or from showProductDialog, and adopts the passed list as products. Each line is
     * quantity times input price times the discount value, minus the reduction. A line that is not
     * positive before or after the reduction adds 0 to the total and stores "0.0" as its sum.
     */
    @Override
    public void onListChanged(List<Product> products) {
        this.products  = products;
        double sumAll = 0;
        for (int i = 0; i < products.size(); i++) {
            double sum;
            // 订单内商品数量
            Product product = products.get(i);
            // Quantity and price are parsed with Double.parseDouble, so every product needs
            // numeric inputNum and inputPrice strings.
            double num = Double.parseDouble(product.getInputNum());
            double price = Double.parseDouble(product.getInputPrice());
            // 订单内商品折扣
            String discountp = product.getDiscountPercent();
            // An empty discount counts as 1, so the line price is taken in full.
            discountp = StringUtil.isEmpty(discountp) ? "1" : discountp;
            double discount = Double.parseDouble(discountp);

            String discountsub = product.getDiscountSub();
            // An empty reduction counts as 0.
            discountsub = StringUtil.isEmpty(discountsub) ? "0" : discountsub;

            double subdiscount = Double.parseDouble(discountsub);

            // Example: quantity 2, price 10, an empty discount and a reduction of 5 give 2*10*1 =
            // 20, then 20 - 5 = 15. That adds 15 to the total and is stored as "15.0". With a
            // reduction of 30 the line becomes -10, adds 0 and is stored as "0.0".
            sum = num * price * discount;
            if (sum <= 0) {
                sumAll += 0;
            } else {

                sum = sum - subdiscount;
                if (sum <= 0) {
                    sumAll += 0;
                } else {
                    sumAll += sum;
                }

            }

            product.setSum(Math.max(sum, 0) + "");

        }
        // The count view shows the number of product lines, not the sum of their quantities.
        productCountView.setText(products.size() + "");
        // The total is written into the order as a String and shown formatted as currency.
        order.setSum(sumAll + "");
        order.setProductList(products);
        totalPriceView.setText("总金额: " + NumberFormatUtils.formatCurrency(sumAll));
    }

    /**
     * Opens EditInputActivity with the view's current text under "flag", a title, and the length
     * limit as a String. The edited text comes back in the "flag" extra, which onActivityResult
     * reads.
     */
    private void startEditInput(int requestCode, TextView textView, String title, int limit) {
        Intent intent = new Intent(this, EditInputActivity.class);
        String value = textView.getText().toString();
        intent.putExtra("flag", value);
        intent.putExtra("title", title);
        intent.putExtra("limit", String.valueOf(limit));
        startActivityForResult(intent, requestCode);
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    protected void onResume() {
        super.onResume();


    }



    /**
     * Builds a product's unit list. The first entry is the product's own unit, taken from its
     * measureId, measureName and proId. Each unit in the server array follows, with its conversion
     * factor. Because the first entry copies product fields, callers set those before calling, and
     * that first entry carries no baseMeasureConvert.
     */
    private List<MeasureName> parseMeasureNames(JSONArray jsonArray, Product product) throws JSONException {
        List<MeasureName> measureNames = new ArrayList<MeasureName>();
        MeasureName productMeasureName = new MeasureName();
        productMeasureName.setMeasureId(product.getMeasureId());
        productMeasureName.setMeasureName(product.getMeasureName());
        productMeasureName.setProId(product.getProId());
        measureNames.add(productMeasureName);
        for (int j = 0; j < jsonArray.length(); j++) {
            JSONObject obj = jsonArray.getJSONObject(j);
            MeasureName measureName = new MeasureName();
            measureName.setBaseMeasureConvert(obj.getString("baseMeasureConvert"));
            measureName.setMeasureId(obj.getString("measureId"));
            measureName.setMeasureName(obj.getString("measureName"));
            measureName.setProId(obj.getString("proId"));
            measureNames.add(measureName);
        }
        return measureNames;
    }

    /**
     * Remembers the tapped form field so onActivityResult can apply the returned value to it, then
     * lets FormFieldLauncher open the input screen for that field.
     */
    public class OrderItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedFieldItem = fieldAdapter.getBean(position);
            FormFieldLauncher.launchInputForm(EditOrderActivity.this, fieldAdapter, selectedFieldItem);
        }
    }

    /**
     * Loads the order's dynamic form fields in the background using a user id and an order id. A
     * loading dialog opens before the request and closes when the response is applied. A non-empty
     * parsed list replaces fieldItems, the order's field list and the adapter's beans; an empty or
     * unparseable response leaves the fields seeded from the order.
     */
    private class FieldLoadTask extends AsyncTask {
        private LoadingDialog progressDialog  = null;
        @Override
        protected Object doInBackground(Object[] params) {
            String[] strs  = (String[])params;
            String response = fetchFields(strs);
            return  response;
        }

        @Override
        protected void onPostExecute(Object o) {
            String response  = (String)o;
            applyFields(response);
        }

        protected String fetchFields(String... params) {
            return ApiRequests.updateOrderFormFields(params[0], params[1]);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = DialogManager.getInstance().showTipDialog(context, "正在加载数据, 请稍候...");
        }

        protected void applyFields(String response) {
            // The loading dialog is closed before parsing, so it also goes away when the response
            // is rejected or fails to parse.
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try{
                // The response is parsed only when SessionManager accepts its response code. It is
                // then read with Gson as a JSON array of DynimacFormBean.
                boolean handled = SessionManager.getInstance().handleResponseCode(context, response);
                if(handled) {
                    Gson gson  = new Gson();
                    Type  type =new TypeToken<List<DynimacFormBean>>(){}.getType();
                    List<DynimacFormBean> items = gson.fromJson(response, type);
                    // An empty result keeps the field list taken from the order.
                    if(items != null && items.size() > 0) {
                        fieldItems.clear();
                        fieldItems.addAll(items);
                        order.setFieldItemJson(fieldItems);
                        fieldAdapter.setBeans(fieldItems);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Searches products by keyword on a background thread and shows the matches. A network
     * exception is printed and yields a null response, which goes through the same result
     * handling.
     */
    private class SearchProductTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            String[] strs = (String[]) params;
            String response = searchProducts(strs);
            return response;
        }

        protected String searchProducts(String... param) {
            String response = null;
            try {
                response = ApiRequests.searchByKeyword(ApiUrls.productQueryLimitByKey, userId, param[0]);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(Object o) {
            handleSearchResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        protected void handleSearchResult(String json) {
            // Products already in the order are indexed by proId, so matching results can be left
            // out of the list offered to the user.
            Map<String, Product> productMap = new HashMap<String, Product>();
            for (int j = 0; j < products.size(); j++) {
                productMap.put(products.get(j).getProId(), products.get(j));
            }
            try {
                boolean result = SessionManager.getInstance().handleResponseCode(EditOrderActivity.this, json);
                if (result) {
                    // This local list shadows the products field. Only the new results go to
                    // showSearchResults; the order's own list changes later, in showProductDialog.
                    List<Product> products = new ArrayList<Product>();
                    // The response must be a JSON array of product objects. Since getString throws
                    // on a missing key, one product lacking a field such as "inventory" aborts the
                    // whole list.
                    JSONArray jsonArray = new JSONArray(json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Product product = new Product();
                        JSONObject productObject = new JSONObject(jsonArray.get(i).toString());
                        product.setProId(productObject.getString("proId"));
                        product.setMeasureId(productObject.getString("measureId"));
                        product.setMeasureName(productObject.getString("measureName"));
                        product.setModel(productObject.getString("model"));
                        product.setPrice(productObject.getString("price"));
                        product.setSpecification(productObject.getString("specification"));
                        // parseMeasureNames runs after proId, measureId and measureName are set,
                        // because it copies those values into the first unit entry.
                        List<MeasureName> measureNames = parseMeasureNames(productObject.getJSONArray("measureNames"), product);
                        product.setMeasureNames(measureNames);
                        product.setProName(productObject.getString("proName"));
                        product.setInventory(productObject.getString("inventory"));
                        // New results start in discount mode "0", with the selected unit equal to
                        // the product's own unit.
                        product.setIsPreferential("0");
                        product.setOrigMeasureId(product.getMeasureId());
                        product.setOrigMeasureName(product.getMeasureName());
                        // Only results whose proId is not yet in the order are offered.
                        if (productMap.get(product.getProId()) == null) {
                            products.add(product);
                        } else {
                            continue;
                        }
                    }
                    if (products.size() >= 50) {
                        // 搜索结果数量过大
                    }
                    dismissProgressDialog();
                    showSearchResults(products);
                } else {
                    dismissProgressDialog();
                }
            } catch (Exception e) {
                // A parse or handling failure is printed and the loading dialog is closed on this
                // path too.
                e.printStackTrace();
                dismissProgressDialog();
            }
        }
    }
    /**
     * Looks up products by the scanned barcode and passes them through the same filtering and
     * result dialog as keyword search. Only JSONException is caught in its handler.
     */
    private class ScanProductTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            String[] strs  = (String[])params;
            String response = fetchScannedProduct(strs);
            return response;
        }

        protected String fetchScannedProduct(String... params) {
            // params are the user id and the scanned text, in that order.
            return ApiRequests.queryGoodsByBarCode(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(Object o) {
            String response = (String)o;
            handleScannedProduct(response);
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        protected void handleScannedProduct(String json) {
            Map<String, Product> productMap = new HashMap<String, Product>();
            for (int j = 0; j < products.size(); j++) {
                productMap.put(products.get(j).getProId(), products.get(j));
            }
            try {
                boolean result = SessionManager.getInstance().handleResponseCode(EditOrderActivity.this, json);
                if (result) {
                    List<Product> products = new ArrayList<Product>();
                    JSONArray jsonArray = new JSONArray(json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Product product = new Product();
                        JSONObject productObject = new JSONObject(jsonArray.get(i).toString());
                        product.setProId(productObject.getString("proId"));
                        product.setMeasureId(productObject.getString("measureId"));
                        product.setMeasureName(productObject.getString("measureName"));
                        product.setModel(productObject.getString("model"));
                        product.setPrice(productObject.getString("price"));
                        product.setSpecification(productObject.getString("specification"));
                        List<MeasureName> measureNames = parseMeasureNames(productObject.getJSONArray("measureNames"), product);
                        product.setMeasureNames(measureNames);
                        product.setProName(productObject.getString("proName"));
                        product.setInventory(productObject.getString("inventory"));
                        product.setIsPreferential("0");
                        product.setOrigMeasureId(product.getMeasureId());
                        product.setOrigMeasureName(product.getMeasureName());
                        if (productMap.get(product.getProId()) == null) {
                            products.add(product);
                        } else {
                            continue;
                        }
                    }
                    dismissProgressDialog();
                    showSearchResults(products);
                } else {
                    dismissProgressDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                dismissProgressDialog();
            }
        }

    }

    /**
     * 发布订单
     */
    private class SubmitOrderTask extends AsyncTask {
        /**
         * params are the user id and the order id. The JSON body is built inside the background
         * call, not before execute.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            String[] strs  = (String[])params;
            String response  = submitOrder(strs);
            return  response;
        }

        @Override
        protected void onPostExecute(Object o) {
            String response  = (String)o;
            handleSubmitResult(response);
        }

        protected String submitOrder(String... params) {
            String response = null;
            try {
                // A JSONException while building the body is printed and leaves the response null.
                response = ApiRequests.saveOrderJson(params[0], params[1], buildOrderJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        /**
         * Returns early without a toast when SessionManager rejects the response code; the finally
         * block still closes the loading dialog on that path. Otherwise the server's msg is always
         * shown. On success the activity stores 0 under ORDER_NOT_CHECK_KEY and posts the updated
         * order on EventBus. It then sets RESULT_OK and finishes.
         */
        protected void handleSubmitResult(String response) {
            try {
                boolean legal = SessionManager.getInstance().handleResponseCode(EditOrderActivity.this, response);
                if(!legal) {
                    return;
                }
                JSONObject obj  = new JSONObject(response);
                boolean success = obj.getBoolean("result");
                String  msg = obj.getString("msg");
                ToastUtil.showShortToastNoGravity(EditOrderActivity.this, msg);
                if (success) {
                    AppPrefs.saveLongValue(EditOrderActivity.this, AppConstants.ORDER_NOT_CHECK_KEY, 0);
                    if(order != null) {
                        // The edited order, already updated by buildOrderJson, goes to EventBus
                        // subscribers. RESULT_OK with an empty intent tells the caller the save
                        // succeeded.
                        EventBus.getDefault().post(order);
                        Intent intent = new Intent();
                        EditOrderActivity.this.setResult(RESULT_OK, intent);
                    }
                    EditOrderActivity.this.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                dismissProgressDialog();
            }
        }
    }
}
