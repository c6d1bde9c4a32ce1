/*
 * Builds a new sales order on one screen and submits it to the server as a single JSON string.
 * Header fields are filled through child activities whose results come back in onActivityResult,
 * keyed by request code, and are copied into string fields that validateOrder and buildOrderJson
 * later read. Products come from a keyword search or a barcode scan; each runs an AsyncTask whose
 * response fills a result dialog, and picking an item opens the product edit dialog that adds it
 * to the shared products list. Extra form fields load from the server in onCreate and are edited
 * through FormFieldLauncher. On a successful save the screen posts the updated customer or
 * business bean on EventBus, sets RESULT_OK and finishes.
 */
package com.zenmeza.cn.activity.order;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.entity.MeasureName;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FormUtils;
import com.zenmeza.cn.util.ListViewUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.WebViewHelper;
import com.zenmeza.cn.widget.ReListView;
import com.zenmeza.cn.zxing.CaptureActivity;

import java.io.IOException;
import java.lang.reflect.Type;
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
 * The activity is also the ProductOrderAdapter2 change listener, so edits made inside the product
 * list rows call onListChanged here, which recomputes the count and total.
 */
public class AddOrderActivity extends BaseActivity implements ProductOrderAdapter2.OnProductListChangedListener {

	/**
	 * Created on the first search and reused for later keyword and barcode results.
	 */
	ProductSearchResultDialog searchResultDialog;
	ListView productListView;
	/**
	 * Products chosen for the order; the same list object is handed to each ProductOrderAdapter2,
	 * read by buildOrderJson and used by the search handlers to skip products already chosen.
	 */
	List<Product> products;
	ProductOrderAdapter2 productAdapter;
	LinearLayout productBottomMenu;
	ScrollView scrollView;
	/**
	 * Entry mode from the "flag" extra: "3" reads a Business bean, any value other than "2" or "3"
	 * reads a Custom bean, and "2" leaves the customer for the user to pick.
	 */
	String orderFlag;
	CheckBox expandCheckBox;
	// 新手引导
	LinearLayout noviceAimLayout;
	ImageView noviceAimImage;
	/**
	 * Set only in customer entry mode; after a successful save its order count is incremented and
	 * it is returned to the caller.
	 */
	private Custom customBean;
	private ReListView expandListView;
	private DynamicFormAdapter formAdapter;
	Button searchButton;
	/**
	 * Form field whose input activity is open; onActivityResult passes it back to
	 * FormFieldLauncher.
	 */
	private DynimacFormBean selectedFormBean;// 选中编辑的订单表单
	TextView saveButton, titleTextView, clientNameTextView, receiptPersonTextView, contactPhoneTextView,
			receiptAddressTextView, arrivalTimeTextView, deliveryRemarkTextView, auditPersonTextView,
			productCountTextView, businessManageTextView, totalPriceTextView;
	EditText searchInput;
	LinearLayout addOrderLayout, expandLayout;
	CheckBox bottomCheckBox;
	ImageButton barcodeButton;
	private VisitSummaryHintDialog visitSummaryHintDialog = null;
	/**
	 * Plain values behind the header text views; validateOrder, isFormEmpty and buildOrderJson
	 * read these strings rather than the view text.
	 */
	String orderTitle = "", deliverDate = "", auditUserId = "", auditUserName = "",
			scanResult = "", custId = "", custName = "", contactUser = "", contactPhone = "", deliverAddr = "", memo = "";
	private Handler keyboardHandler = new Handler();
	/**
	 * Number shown in the search result title, capped at 50 by the response handlers.
	 */
	int searchResultCount = 0;
	/**
	 * 1 while the bottom product menu is shown and 0 while it is hidden; both the layout click and
	 * the checkbox listener keep it in step with the view.
	 */
	int bottomMenuState = 1;
	/**
	 * 1 while the extra form section is expanded, 0 while it is collapsed.
	 */
	int expandState = 0;
	private String chanceId = null;
	private String chanceName = null;
	private Business business = null;
	private List<DynimacFormBean> formFields = new ArrayList<DynimacFormBean>();

	/**
	 * Guards alignNoviceAim so the guide margins are computed on the first pre-draw only, even
	 * though a listener is added on every resume.
	 */
	boolean layoutPositioned = false;

	@Override

	protected void onResume() {
		// 对齐引导图
		alignNoviceAim(barcodeButton);
		super.onResume();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed when the screen opens, so the search box does not take focus
		// and raise it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_order_release);
		initBackButton();

		products = new ArrayList<Product>();
		Intent intent = getIntent();
		orderFlag = intent.getStringExtra("flag");

		// Views must exist before the entry mode branch below writes into the client and business
		// text views.
		initViews();

		if (!"2".equals(orderFlag)) {
			// 机会或者客户入口的订单新建
			if ("3".equals(orderFlag)) {
				business = (Business) intent.getSerializableExtra("bean");
				// 机会或者商机的Id不一定不为空的
				long chanceid = intent.getLongExtra("chanceId", 0);
				if (chanceid != 0) {
					chanceId = String.valueOf(chanceid);
				}
				custId = business.getCustId();
				custName = intent.getStringExtra("custName");
				chanceName = intent.getStringExtra("chanceName");
				businessManageTextView.setText(chanceName);
				clientNameTextView.setText(custName);
				clientNameTextView.setHint("");
				clientNameTextView.setEnabled(false);
				// 商机和客户姓名都是不可以编辑
				businessManageTextView.setEnabled(false);
				findViewById(R.id.order_business_manage_layout).setEnabled(false);
			} else {
				// 客户入口的订单新建
				customBean = (Custom) intent.getSerializableExtra("bean");
				custId = customBean.getCustId();
				custName = customBean.getCustName();
				clientNameTextView.setHint("");
				clientNameTextView.setText(custName);
				clientNameTextView.setEnabled(false);
			}

		}
		// The guide overlay shows until the user taps it, which clears this preference.
		if (AppPrefs.isOrderRelease(this)) {
			noviceAimLayout.setVisibility(View.VISIBLE);
		} else {
			noviceAimLayout.setVisibility(View.GONE);
		}

		// Form fields load after the views exist, because the response handler sets the adapter on
		// expandListView.
		new LoadFormFieldsTask().execute(userId);
	}

	/**
	 * 初始化界面组件及其事件
	 */
	private void initViews() {
		saveButton = (TextView) findViewById(R.id.order_release_save_btn);
		saveButton.setOnClickListener(this);
		searchInput = (EditText) findViewById(R.id.order_release_search_input);
		searchButton = (Button) findViewById(R.id.order_release_search_btn);
		searchButton.setOnClickListener(this);
		barcodeButton = (ImageButton) findViewById(R.id.order_release_barcode_btn);
		barcodeButton.setOnClickListener(this);
		businessManageTextView = (TextView) findViewById(R.id.order_business_manage_tv);
		titleTextView = (TextView) findViewById(R.id.order_title_tv);
		titleTextView.setOnClickListener(this);
		clientNameTextView = (TextView) findViewById(R.id.order_client_name_tv);
		clientNameTextView.setOnClickListener(this);
		receiptPersonTextView = (TextView) findViewById(R.id.order_receipt_person_tv);
		receiptPersonTextView.setOnClickListener(this);
		contactPhoneTextView = (TextView) findViewById(R.id.order_contact_phone_tv);
		contactPhoneTextView.setOnClickListener(this);
		receiptAddressTextView = (TextView) findViewById(R.id.order_receipt_address_tv);
		receiptAddressTextView.setOnClickListener(this);
		arrivalTimeTextView = (TextView) findViewById(R.id.order_arrival_time_tv);
		arrivalTimeTextView.setOnClickListener(this);
		deliveryRemarkTextView = (TextView) findViewById(R.id.order_delivery_remark_tv);
		deliveryRemarkTextView.setOnClickListener(this);
		auditPersonTextView = (TextView) findViewById(R.id.order_audit_person_tv);
		auditPersonTextView.setOnClickListener(this);
		bottomCheckBox = (CheckBox) findViewById(R.id.product_order_bottom_rb);
		addOrderLayout = (LinearLayout) findViewById(R.id.add_order_layout);
		expandCheckBox = (CheckBox) findViewById(R.id.add_order_xuan_checkbox);
		expandCheckBox.setChecked(false);
		expandLayout = (LinearLayout) findViewById(R.id.add_order_xt_layout);
		productCountTextView = (TextView) findViewById(R.id.product_order_bottom_tv);
		totalPriceTextView = (TextView) findViewById(R.id.product_order_count_price);
		productBottomMenu = (LinearLayout) findViewById(R.id.product_order_bottom_menu_layout);
		scrollView = (ScrollView) findViewById(R.id.order_scrollview);
		productListView = (ListView) findViewById(R.id.product_order_list);
		// The adapter receives the activity as its list change listener, so row edits call back
		// into onListChanged.
		productAdapter = new ProductOrderAdapter2(this, products, this);
		productListView.setAdapter(productAdapter);
		// Sets the list height from its rows; this is repeated after every change to the product
		// list.
		ListViewUtils.setListViewHeightByChildren(productListView);
		noviceAimLayout = (LinearLayout) findViewById(R.id.product_order_novice_aim);
		noviceAimImage = (ImageView) findViewById(R.id.product_order_novice_aim_iv);
		productBottomMenu.setVisibility(View.VISIBLE);
		scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		// getWindowToken is null until the view is attached to a window, and hideKeyboard ignores
		// a null token.
		hideKeyboard(searchInput.getWindowToken());
		bottomCheckBox.setChecked(true);
		// 有搜索内容时显示搜索按钮, 否则显示扫码按钮
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (searchInput.getText().toString().length() > 0) {
					barcodeButton.setVisibility(View.INVISIBLE);
					searchButton.setVisibility(View.VISIBLE);
				} else {
					barcodeButton.setVisibility(View.VISIBLE);
					searchButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Tapping a chosen product reopens the edit dialog with its position, so Done replaces
		// that entry rather than adding a new one.
		productListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView list = (ListView) parent;
				Product product = (Product) list.getItemAtPosition(position);
				showProductEditDialog(position, product);
			}
		});
		// Toggles the bottom menu by bottomMenuState; showing it also scrolls to the bottom so the
		// search bar is in view.
		addOrderLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bottomMenuState == 0) {
					productBottomMenu.setVisibility(View.VISIBLE);
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					searchInput.setFocusable(true);
					bottomCheckBox.setChecked(true);
					bottomMenuState = 1;
				} else {
					productBottomMenu.setVisibility(View.GONE);
					bottomCheckBox.setChecked(false);
					bottomMenuState = 0;
				}
			}
		});
		expandCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expandState == 0) {
					expandLayout.setVisibility(View.VISIBLE);
					expandState = 1;
					expandCheckBox.setChecked(true);
				} else {
					expandLayout.setVisibility(View.GONE);
					expandState = 0;
					expandCheckBox.setChecked(false);
				}
			}
		});
		// Mirrors the layout click for direct checkbox taps; setChecked calls in the layout
		// handler also arrive here, which only repeats the same visibility change.
		bottomCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					productBottomMenu.setVisibility(View.VISIBLE);
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					searchInput.setFocusable(true);
					bottomMenuState = 1;
				} else {
					productBottomMenu.setVisibility(View.GONE);
					bottomMenuState = 0;
				}
			}
		});
		// 点击后不再显示新手引导
		noviceAimLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppPrefs.setOrderRelease(AddOrderActivity.this, false);
				noviceAimLayout.setVisibility(View.GONE);
			}
		});
		// Runs inside initViews, so it only sees the values custId and custName hold at that
		// moment.
		if (!StringUtil.isEmpty(custId) && !StringUtil.isEmpty(custName)) {
			clientNameTextView.setText(custName);
			clientNameTextView.setClickable(false);
			clientNameTextView.setFocusable(false);
		}
		expandListView = (ReListView) findViewById(R.id.expand_listview);
		// Taps on the dynamic form rows open that field's input through FormFieldLauncher.
		expandListView.setOnItemClickListener(new ExpandListItemClickListener());
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.back:
			// Back goes straight out when nothing has been entered; otherwise a confirm dialog is
			// shown first.
			if (isFormEmpty()) {
				onBackPressed();
			} else {
				showExitDialog();
			}
			break;
		// Request code 2 returns a customer; the "back" extra differs between the layout row and
		// the text view.
		case R.id.order_receipt_cliantname_layout:// 选择客户
			intent = new Intent(this, ClientUserSelectActivity.class);
			intent.putExtra("back", "订单");
			startActivityForResult(intent, 2);
			break;
		case R.id.order_client_name_tv:
			intent = new Intent(this, ClientUserSelectActivity.class);
			intent.putExtra("back", "新建订单");
			startActivityForResult(intent, 2);
			break;

		case R.id.order_release_save_btn:// 保存订单信息
			// The network check comes first, then validation; the task builds the JSON on its
			// background thread.
			if (!NetworkUtil.getInstance().checkNetworkOrToast(this))
				return;
			if (validateOrder()) {
				try {
					new SubmitOrderTask().execute(userId);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showShortToastNoGravity(this, "订单提交错误, 请稍候尝试");
				}
			}
			break;
		// 选择审核人；
		case R.id.order_audit_person_layout:
			intent = new Intent(this, OrderChooseUserActivity.class);
			intent.putExtra("titelName", "选择审批人");
			startActivityForResult(intent, 7);
			break;
		// 收货订单标题
		case R.id.order_receipt_orderTitle_layout:
		case R.id.order_title_tv:
			startInputActivity(9, titleTextView, "订单标题", 40);
			break;
		// 收货人电话；
		case R.id.order_receipt_phone_layout:
		case R.id.order_contact_phone_tv:
			startInputActivity(4, contactPhoneTextView, "联系电话", 20);
			break;

		// 选择到货时间；
		case R.id.order_receipt_time_layout:
		case R.id.order_arrival_time_tv:
			DateTimePickerPopup.create(context).withDate(deliverDate, "yyyy-MM-dd")
					.open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {

						@Override
						public void onDateTimeSelected(String year, String month, String date, String time) {
							Date mdate = new Date();
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
							format.format(mdate);
							int flag = DateUtils.compareDates(date, format.format(mdate));
							if (flag == 1 || flag == 0) {
								arrivalTimeTextView.setText(date);
								deliverDate = date;

							} else {
								ToastUtil.showToast(AddOrderActivity.this, "您选择时间必须大于当前时间");
								return;
							}

						}
					});
			break;

		// 选择审核人；
		case R.id.order_audit_person_tv:
			intent = new Intent(this, OrderChooseUserActivity.class);
			intent.putExtra("titelName", "选择审批人");
			startActivityForResult(intent, 7);
			break;
		// 收货地址；
		case R.id.order_receipt_address_layout:
		case R.id.order_receipt_address_tv:
			startInputActivity(5, receiptAddressTextView, "收货地址", 64);
			break;
		// 收货人姓名；
		case R.id.order_receipt_person_layout:
		case R.id.order_receipt_person_tv:
			startInputActivity(3, receiptPersonTextView, "收货人姓名", 32);
			break;

		case R.id.order_delivery_remark_layout:
		case R.id.order_delivery_remark_tv:
			startInputActivity(6, deliveryRemarkTextView, "送货说明", 200);
			break;
		case R.id.order_business_manage_layout:
			// 跳转到商机选择
			if (custId != null && !"".equals(custId)) {
				intent = new Intent(this, BusinessChooseOrderActivity.class);
				intent.putExtra("custId", custId);
				startActivityForResult(intent, 8);
			} else {
				ToastUtil.showLongToast(this, "请先选择客户后再执行些操作");
			}
			break;
		case R.id.order_business_manage_tv:
			// 跳转到商机选择
			if (custId != null && !"".equals(custId)) {
				intent = new Intent(this, BusinessChooseOrderActivity.class);
				intent.putExtra("custId", custId);
				startActivityForResult(intent, 8);
			} else {
				ToastUtil.showLongToast(this, "请先选择客户后再执行此操作");
			}
			break;
		// Request code 1 opens the scanner; its "result" extra is the scanned code.
		case R.id.order_release_barcode_btn:
			intent = new Intent(this, CaptureActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 1);
			break;
		case R.id.order_release_search_btn:
			String searchKey = searchInput.getText().toString().trim();
			// trim never returns null, so an empty string after trimming is the case that triggers
			// the toast.
			if (searchKey == null || searchKey.equals("")) {
				ToastUtil.showShortToastNoGravity(this, "请输入搜索关键字!");
			} else {
				hideKeyboard(searchInput.getWindowToken());
				if (NetworkUtil.getInstance().checkNetworkOrToast(this))
					new ProductSearchTask().execute(searchKey);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored entirely, including the form field step at the end.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				Bundle bundle = data.getExtras();
				scanResult = bundle.getString("result");
				if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
					// A non-empty scan result is looked up on the server by barcode together with
					// the user id.
					if (scanResult != null && scanResult.length() > 0)
						new BarcodeProductTask().execute(userId, scanResult);
					else {
						ToastUtil.showToast(this, "扫描产品信息失败");
					}
				}
				break;
			case 2: // 客户
				// Returned customer id; an empty one leaves every customer field unchanged.
				String custIdFlag = data.getStringExtra("custId");
				if (!"2".equals(orderFlag)) {
					// Outside mode "2", choosing a different customer clears the business. For
					// example custId "10" and returned "12" clears chanceId, chanceName and the
					// business text, while choosing "10" again keeps them.
					if (!StringUtil.isEmpty(custIdFlag)) {
						if (!custIdFlag.equals(custId)) {
							// 客户不同时机会重置
							chanceId = "";
							chanceName = "";
							businessManageTextView.setText("");
						}
						custId = custIdFlag;
						custName = data.getStringExtra("custName");
						clientNameTextView.setText(custName);
						clientNameTextView.setHint("");
					}
				} else {
					// In mode "2" the business is cleared only if a customer was already set, so
					// the first pick keeps any business fields as they are.
					if (!StringUtil.isEmpty(custIdFlag)) {
						if (StringUtil.isNotEmpty(custId)) {
							if (!custIdFlag.equals(custId)) {
								// 客户不同时机会重置
								chanceId = "";
								chanceName = "";
								businessManageTextView.setText("");
							}
						}
						custId = custIdFlag;
						custName = data.getStringExtra("custName");
						clientNameTextView.setText(custName);
					}
				}
				break;
			case 3: // 联系人姓名
				contactUser = data.getStringExtra("flag");
				receiptPersonTextView.setText(contactUser);
				break;
			case 4: // 联系人电话
				contactPhone = data.getStringExtra("flag");
				contactPhoneTextView.setText(contactPhone);
				break;
			case 5: // 地址
				deliverAddr = data.getStringExtra("flag");
				receiptAddressTextView.setText(deliverAddr);
				break;
			case 6: // 备注
				memo = data.getStringExtra("flag");
				deliveryRemarkTextView.setText(memo);
				break;
			// The approver needs both an id and a name to pass validation; an empty name restores
			// the required hint.
			case 7: // 审批人
				auditUserId = data.getStringExtra("userId");
				auditUserName = data.getStringExtra("userName");
				if (StringUtil.isNotEmpty(auditUserName)) {
					auditPersonTextView.setText(auditUserName);
					auditPersonTextView.setHint("");
				} else
					auditPersonTextView.setHint("必填项");
				break;
			// chanceId changes only when a non-zero id comes back, but chanceName and its text are
			// always replaced, even with null.
			case 8:
				// 获取商机Id
				long ichanceId = data.getLongExtra("chanceId", 0);
				if (ichanceId != 0) {
					chanceId = String.valueOf(ichanceId);
				}
				chanceName = data.getStringExtra("chanceName");
				businessManageTextView.setText(chanceName);
				break;
			// An empty title turns the hint red, matching the check validateOrder runs first.
			case 9:// 选择订单标题
				orderTitle = data.getStringExtra("flag");
				titleTextView.setText(orderTitle);
				if (StringUtil.isNotEmpty(orderTitle))
					titleTextView.setHint("");
				else {
					titleTextView.setHint("请输入订单标题");
					titleTextView.setHintTextColor(getResources().getColor(R.color.red));
				}
				break;
			}
			// 对表单事件进行处理
			selectedFormBean = FormFieldLauncher.applyFormResult(requestCode, resultCode, data, selectedFormBean);
			if (formAdapter != null)
				formAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 校验订单信息
	 * 
	 * @return
	 */
	private boolean validateOrder() {
		// Checks run in order and stop at the first failure, each showing its own toast; true is
		// returned only from the final step, when FormUtils.checkRequiredFields returns false and
		// products holds at least one entry.
		boolean flag = false;
		if (StringUtil.isEmpty(orderTitle)) {
			ToastUtil.showShortToastNoGravity(this, "订单标题不能为空!");
		} else if (StringUtil.isEmpty(custId) || StringUtil.isEmpty(custName)) {
			ToastUtil.showShortToastNoGravity(this, "客户名称不能为空!");
		} else if (StringUtil.isEmpty(contactPhone)) {
			ToastUtil.showShortToastNoGravity(this, "联系电话不能为空!");
		} else if (StringUtil.isEmpty(deliverDate)) {
			ToastUtil.showShortToastNoGravity(this, "到货时间不能为空!");
		} else if (StringUtil.isEmpty(auditUserId) || StringUtil.isEmpty(auditUserName)) {
			ToastUtil.showShortToastNoGravity(this, "审批人不能为空!");
		} else if (!FormUtils.checkRequiredFields(formFields)) {
			if (products != null && products.size() > 0)
				flag = true;
			else
				ToastUtil.showShortToastNoGravity(this, "无产品信息,请添加产品后保存订单");
		}
		return flag;
	}

	/**
	 * 判断界面上的主要输入内容是否全部为空
	 * 
	 * @return
	 */
	public boolean isFormEmpty() {
		// Only the customer id, contact phone, arrival date and product list are looked at; a
		// title, address or approver on its own still counts as empty, so back exits without
		// asking.
		boolean flag = false;
		if (StringUtil.isEmpty(custId) && StringUtil.isEmpty(contactPhone) && StringUtil.isEmpty(deliverDate)
				&& (products == null || products.size() == 0)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 组装订单提交数据
	 * 
	 * @return
	 * @throws JSONException
	 */
	@SuppressWarnings("boxing")
	private String buildOrderJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		// Each product becomes one element of productJsons; its inputNum is sent under the key
		// origMeasureNum.
		for (int i = 0; i < products.size(); i++) {
			JSONObject jobj = new JSONObject();
			Product productOrder = products.get(i);
			jobj.put("proId", productOrder.getProId());
			jobj.put("proName", productOrder.getProName());
			jobj.put("catalogId", productOrder.getCatalogId());
			jobj.put("measureId", productOrder.getMeasureId());
			jobj.put("barCode", productOrder.getBarCode());
			jobj.put("proMemo", productOrder.getProMemo());
			jobj.put("specification", productOrder.getSpecification());
			jobj.put("model", productOrder.getModel());
			jobj.put("price", productOrder.getPrice());
			jobj.put("catalogName", productOrder.getCatalogName());
			jobj.put("measureName", productOrder.getMeasureName());
			jobj.put("inputPrice", productOrder.getInputPrice());
			jobj.put("origMeasureId", productOrder.getOrigMeasureId());
			jobj.put("compId", productOrder.getCompId());
			jobj.put("origMeasureNum", productOrder.getInputNum());
			// 判断折扣方式
			String isPreferential = productOrder.getIsPreferential();
			if ("0".equals(isPreferential)) {// 折扣
				jobj.put("discountPercent", productOrder.getDiscountPercent());
				jobj.put("discountSub", "");
			} else if ("1".equals(isPreferential)) {
				jobj.put("discountPercent", "");
				jobj.put("discountSub", productOrder.getDiscountSub());
			}
			jsonArray.put(jobj);
		}
		jsonObject.put("orderTitle", orderTitle);
		jsonObject.put("custId", custId);
		jsonObject.put("contactUser", contactUser);
		jsonObject.put("contactPhone", contactPhone);
		jsonObject.put("deliverAddr", deliverAddr);
		jsonObject.put("deliverDate", deliverDate);
		// chanceId is put as it stands: null in business mode without an id, or an empty string
		// after a customer change.
		jsonObject.put("chanceId", chanceId);
		jsonObject.put("auditUserId", auditUserId);
		jsonObject.put("memo", memo);
		jsonObject.put("productJsons", jsonArray);
		jsonObject.put("userId", userId);

		// The dynamic form values go in fieldItemJson, built from the same formFields list the
		// form adapter shows.
		jsonObject.put("fieldItemJson", FormUtils.toJsonArray(formFields));
		System.out.println("jsonObject.toString()==="+jsonObject.toString());
		return jsonObject.toString();
	}

	/**
	 * 根据条码搜索结果集或关键字搜索结果集弹出框确定搜索结果
	 * 
	 * @param productList
	 */

	private void showSearchResults(List<Product> productList) {
		// The dialog is made once; the window settings and click listener below are applied again
		// on every call.
		if (searchResultDialog == null) {
			searchResultDialog = new ProductSearchResultDialog(this, R.style.popup_dialog_style);
		}
		Window dialogWindow = searchResultDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		dialogWindow.setWindowManager(m, null, null);
		searchResultDialog.setCanceledOnTouchOutside(true);
		dialogWindow.setWindowAnimations(R.style.ContactAnimationPreview);
		searchResultDialog.show();

		String title;
		// searchResultCount is 50 when the server returned 50 or more rows, so the title then says
		// only the first 50 are shown.
		if (searchResultCount >= 50) {
			title = "搜索结果(数据量过大, 只显示前50条)";
		} else {
			title = "搜索结果(" + searchResultCount + ")";
		}
		searchResultDialog.setTitleText(title);
		searchResultDialog.setProducts(productList);
		searchResultDialog.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView list = (ListView)parent;
				Product product = (Product) list.getItemAtPosition(position);
				// -1 marks a new product, so confirming the edit dialog appends it to products.
				showProductEditDialog(-1, product);
				searchResultDialog.dismiss();
			}
		});
	}

	/**
	 * 编辑产品的订购数量、价格及优惠
	 * 
	 * @param index
	 *            产品在订购列表中的位置, 小于0表示新增
	 * @param product
	 */
	private void showProductEditDialog(final int index, final Product product) {
		// A new dialog is built on each call, and the listeners below capture index and product
		// for this edit only.
		final ProductOrderDialog productDialog = new ProductOrderDialog(this, R.style.popup_dialog_style);
		Window dialogWindow = productDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		dialogWindow.setWindowManager(m, null, null);
		productDialog.setCanceledOnTouchOutside(true);
		productDialog.show();
		productDialog.setProduct(product);
		// The keyboard is raised after a short delay so the quantity and price fields can be typed
		// into at once.
		showSoftKeyboard();

		final Product productTemp = product;
		productDialog.setClickListeners(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_product_cancel:
					hideKeyboard(searchInput.getWindowToken());
					productDialog.dismiss();
					break;
				case R.id.dialog_product_done:
					String num = productDialog.getNum();
					String price = productDialog.getPrice();
					String discount = productDialog.getDiscount();
					final String money = productDialog.getMoney();
					String preferentialType = productDialog.getPreferentialType();// 优惠方式
					// Quantity and price are checked for presence first, then for being numbers
					// with WebViewHelper.isValidNumber, before any of them is parsed below.
					if (StringUtil.isEmpty(num)) {
						ToastUtil.showToast(AddOrderActivity.this, "请输入产品数量");
						return;
					} else if (StringUtil.isEmpty(price)) {
						ToastUtil.showToast(AddOrderActivity.this, "请输入产品价格");
						return;
					} else if (!WebViewHelper.isValidNumber(num)) {
						ToastUtil.showShortToastNoGravity(AddOrderActivity.this, "您输入的产品数量不合法");
						return;
					} else if (!WebViewHelper.isValidNumber(price)) {
						ToastUtil.showShortToastNoGravity(AddOrderActivity.this, "您输入的产品价格不合法");
						return;
					}

					// 判断产品库存量是否满足输入的数量
					else if ((StringUtil.parseDoubleSafe(product.getInventory()) != 0)
							&& ((int) StringUtil.parseDoubleSafe(num)) > ((int) StringUtil.parseDoubleSafe(product
									.getInventory()))) {
						// 如果有库存量而产品数量已经超过库存量
						ToastUtil.showShortToastNoGravity(AddOrderActivity.this, "您输入的产品数量不合法");
						return;
					}
					// Discount mode "0" needs a rate of at most 100, read with Integer.parseInt.
					if ("0".equals(preferentialType)) {
						// 判断优惠方式，为折扣率而此时折扣框为空的情况
						if (StringUtil.isEmpty(discount)) {
							ToastUtil.showToast(AddOrderActivity.this, "请输入折扣率, 没有折扣请输入100");
							return;
							// 判断折扣率是否大于100
						} else if (Integer.parseInt(discount) > 100) {
							ToastUtil.showToast(AddOrderActivity.this, "折扣率必须小于等于100");
							return;
						}
					} else if ("1".equals(preferentialType)) {
						// 判断优惠方式为直接减价而此时减价框为空的情况
						if (StringUtil.isEmpty(money)) {
							ToastUtil.showToast(AddOrderActivity.this, "请输入直接减价金额, 不减价请输入0");
							return;
							// 判断减价金额是否合法
						} else if ((!StringUtil.isEmpty(money)) && (!WebViewHelper.isValidNumber(money))) {
							ToastUtil.showShortToastNoGravity(AddOrderActivity.this, "您输入的减价金额不合法");
							return;
						}

					}
					// 优惠金额是否大于订单中产品的总金额计算
					if ("1".equals(preferentialType)) {
						double intnum = Double.parseDouble(num);// 订单数量
						double doubleprice = Double.parseDouble(price);// 产品价格
						double doublemoney = Double.parseDouble(money);// 优惠金额
						double doubletemp = doubleprice * intnum;// 总金额
						if (doublemoney > doubletemp) {
							ToastUtil.showToast(AddOrderActivity.this, "优惠金额不能大于产品合计金额");
							return;
						}

					}

					// The dialog builds the product it will store, and that object replaces the
					// list entry at index or is appended when index is negative.
					Product editedProduct = productDialog.collectProduct();
					if (index >= 0) {
						products.set(index, editedProduct);
					} else {
						products.add(editedProduct);
					}
					// A fresh adapter is set and the list height is measured again so the new row
					// count shows; onListChanged then refreshes the count and total.
					productAdapter = new ProductOrderAdapter2(AddOrderActivity.this, products, AddOrderActivity.this);
					productListView.setAdapter(productAdapter);
					ListViewUtils.setListViewHeightByChildren(productListView);
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					// 调用计算的方法
					onListChanged(products);
					productDialog.dismiss();
					// Keeps the keyboard hidden after the dialog closes.
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					break;
				case R.id.dialog_product_measure_name:
					showMeasureNameDialog(productDialog, productTemp);
					break;

				}
			}
		});

		productDialog.setCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				switch (arg1) {
				case R.id.dialog_product_preferential_rt1:
					productDialog.selectDiscountMode();
					break;
				case R.id.dialog_product_preferential_rt2:
					productDialog.selectMoneyMode();
					break;

				}

			}
		});

	}

	/**
	 * 显示计量单位选择弹出框
	 * 
	 * @param productOrderDialog
	 *            产品编辑弹出框
	 * @param product
	 *            待选择计量单位的产品
	 */
	private void showMeasureNameDialog(final ProductOrderDialog productOrderDialog, final Product product) {
		// The unit list comes from product.getMeasureNames(), whose first entry is the base unit
		// that parseMeasureNames puts in front.
		MeasureNameDialog measureNameDialog = new MeasureNameDialog(this, R.style.popup_dialog_style);
		Window dialogWindow = measureNameDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		dialogWindow.setWindowManager(m, null, null);
		measureNameDialog.setCanceledOnTouchOutside(true);
		dialogWindow.setWindowAnimations(R.style.ContactAnimationPreview);
		measureNameDialog.show();

		measureNameDialog.setTitleText("请选择计量单位");
		measureNameDialog.setMeasureNames(product.getMeasureNames());
		final MeasureNameDialog measureDialog = measureNameDialog;
		measureNameDialog.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The clicked position indexes the same list given to the dialog, so the order in
				// parseMeasureNames decides which unit each row is.
				MeasureName measureName = product.getMeasureNames().get(arg2);
				// The choice is written to the product object the edit dialog opened with, as well
				// as into the dialog, which then refreshes its stock figure.
				product.setOrigMeasureId(measureName.getMeasureId());
				product.setOrigMeasureName(measureName.getMeasureName());

				productOrderDialog.setMeasureName(measureName);
				productOrderDialog.refreshInventory();
				measureDialog.dismiss();
			}
		});
	}

	/**
	 * 产品订购列表发生变化后
	 */
	@Override
	public void onListChanged(List<Product> products) {
		// Replaces the field with the list the adapter reports, so later validation and submission
		// see the adapter's list.
		this.products = products;
		double priceMoney = 0;
		for (int i = 0; i < products.size(); i++) {
			double everytime = Double.parseDouble(products.get(i).getInputNum());
			double everyprice = Double.parseDouble(products.get(i).getInputPrice());
			double discount = Double.parseDouble(products.get(i).getDiscountPercent());
			double discountsub = Double.parseDouble(products.get(i).getDiscountSub());
			// Each line is quantity times price times the parsed discountPercent, minus
			// discountSub, and never below zero. For example 2 × 5 × 0.9 = 9, minus 1 gives 8; a
			// reduction of 12 would add 0.
			double computation = everytime * everyprice * (discount);
			double calculatetemp = 0;
			// A line whose product is zero or negative adds nothing, and the reduction is not
			// applied to it.
			if (computation <= 0) {
				calculatetemp = 0;
			} else {
				double result = computation - discountsub;
				if (result <= 0) {
					calculatetemp = 0;
				} else {
					calculatetemp = result;
				}
			}
			priceMoney += calculatetemp;
		}
		// The count is the number of product lines, not the sum of quantities.
		productCountTextView.setText(products.size() + "");
		totalPriceTextView.setText("总金额: " + NumberFormatUtils.formatCurrency(priceMoney));
	}

	/**
	 * 跳转到表单内容输入页面
	 * 
	 * @param requestCode
	 *            请求码
	 * @param textView
	 *            目标值来源组件
	 * @param hintTitle
	 *            标题
	 */
	private void startInputActivity(int requestCode, TextView textView, String hintTitle, int limit) {
		Intent intent = new Intent(this, EditInputActivity.class);
		// The current text goes in "flag" so the input screen opens with it, and the limit is
		// passed as a string.
		intent.putExtra("flag", textView.getText().toString().trim());
		intent.putExtra("title", hintTitle);
		intent.putExtra("limit", String.valueOf(limit));
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 根据物体的真实位置计算并设置新手引导的标志位置及度量
	 * 
	 * @param view
	 *            图标将要显示的位置依据的视图组件
	 */
	// 新手引导方法
	private void alignNoviceAim(final View view) {
		ViewTreeObserver vto = view.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Margins are computed once; the listener itself stays registered and returns true
				// so drawing goes on.
				if (!layoutPositioned) {
					int widthPixels = getWindowManager().getDefaultDisplay().getWidth();
					int heightPixels = getWindowManager().getDefaultDisplay().getHeight();
					int[] location = new int[2];
					view.getLocationOnScreen(location);
					int barcodeViewHeight = view.getMeasuredHeight();
					int barcodeEorW = view.getMeasuredWidth();
					int aimViewWidth = noviceAimImage.getWidth();
					int aimViewHeight = noviceAimImage.getHeight();
					int imageLeft = view.getLeft();
					int imageBottom = view.getBottom();
					int imageTop = view.getTop();
					int imageRight = view.getRight();

					layoutPositioned = true;
					// The right margin is the gap from the button's right edge to the screen's
					// right edge. For example width 1080 with a 100-pixel button at x 950 gives
					// 30.
					int rightMargin = (widthPixels - (barcodeEorW + location[0]));
					// The top margin lifts the image so its bottom lines up with the button's
					// bottom, less a fixed 28 pixels. For example y 200, image height 150 and
					// button height 60 give 200 - 90 - 28 = 82.
					int topMargin = location[1] - (aimViewHeight - barcodeViewHeight) - 28;
					setNoviceAimMargin(rightMargin, topMargin);
				}
				return true;
			}
		});
	}

	/**
	 * 设置新手引导的外边距
	 * 
	 * @param rightMargin
	 * @param topMargin
	 */
	private void setNoviceAimMargin(int rightMargin, int topMargin) {
		// The cast requires the guide image to sit in a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) noviceAimImage.getLayoutParams();
		layoutParams.topMargin = topMargin;
		layoutParams.rightMargin = rightMargin;
		noviceAimImage.setLayoutParams(layoutParams);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event is handled, so a held key does not open several dialogs;
		// returning true stops the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isFormEmpty()) {
				onBackPressed();
			} else {
				showExitDialog();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出对话框
	 */
	private void showExitDialog() {
		// The confirm dialog is made once and reused; its click listener is set again on each
		// show.
		if (visitSummaryHintDialog == null) {
			visitSummaryHintDialog = new VisitSummaryHintDialog(this, R.style.popup_dialog_style);
		}
		Window dialogWindow = visitSummaryHintDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		dialogWindow.setWindowManager(m, null, null);
		visitSummaryHintDialog.setCanceledOnTouchOutside(true);
		dialogWindow.setWindowAnimations(R.style.ContactAnimationPreview);
		visitSummaryHintDialog.show();

		visitSummaryHintDialog.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.dialog_call:
					// Confirming leaves the screen without saving.
					onBackPressed();
					visitSummaryHintDialog.dismiss();
					break;

				case R.id.dialog_cancle:
					visitSummaryHintDialog.dismiss();
					break;
				}
			}
		});
	}

	private class ProductSearchTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			return requestSearchProducts(arg0);
		}

		@Override
		protected void onPostExecute(String result) {
			handleSearchResponse(result);
		}

		/**
		 * Network errors are printed and give a null result, which is still passed on to the
		 * response handler.
		 */
		protected String requestSearchProducts(String... param) {
			String result = null;
			try {
				result = ApiRequests.searchByKeyword(ApiUrls.productQueryLimitByKey, userId, param[0]);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}

		/**
		 * Products already in the order are keyed by proId so the results can leave them out.
		 */
		protected void handleSearchResponse(String result) {
			Map<String, Product> productMap = new HashMap<String, Product>();
			for (int i = 0; i < products.size(); i++) {
				Product p = products.get(i);
				productMap.put(p.getProId(), p);
			}
			try {
				// SessionManager decides whether the response is usable; only then is it parsed as
				// a JSON array of products.
				if (SessionManager.getInstance().handleResponseCode(AddOrderActivity.this, result)) {
					JSONArray productArray = new JSONArray(result);
					List<Product> newProducts = new ArrayList<Product>();
					for (int i = 0; i < productArray.length(); i++) {
						Product p = new Product();
						JSONObject obj = new JSONObject(productArray.get(i).toString());
						p.setProId(obj.getString("proId"));
						p.setMeasureId(obj.getString("measureId"));
						p.setMeasureName(obj.getString("measureName"));
						p.setModel(obj.getString("model"));
						p.setPrice(obj.getString("price"));
						p.setSpecification(obj.getString("specification"));
						// parseMeasureNames reads measureId, measureName and proId from p, so
						// those must be set on p before this call.
						List<MeasureName> measureNames = parseMeasureNames(obj.getJSONArray("measureNames"), p);
						p.setMeasureNames(measureNames);
						p.setProName(obj.getString("proName"));
						p.setInventory(obj.getString("inventory"));
						// New results start in discount mode "0", and the original unit is set to
						// the base unit until the user picks another.
						p.setIsPreferential("0");
						//初始化原计量单位
						p.setOrigMeasureId(p.getMeasureId());
						p.setOrigMeasureName(p.getMeasureName());

						// Products already chosen are dropped, so the count shown can be lower
						// than the number of rows returned.
						if (productMap.get(p.getProId()) == null) {// 如果选中列表中不存在该产品则将产品添加到列表中
							newProducts.add(p);
						}
					}
					if (productArray.length() >= 50) {// 搜索结果达到50条时按50条显示
						searchResultCount = 50;
					} else {
						searchResultCount = newProducts.size();
					}
					showSearchResults(newProducts);
				} else {
					ToastUtil.showShortToastNoGravity(AddOrderActivity.this, "加载产品列表失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after both the success and failure branches and after a caught JSONException.
			dismissProgressDialog();
		}
	}

	private class SubmitOrderTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String result = null;
			result = requestSubmitOrder(arg0);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			handleSubmitResponse(result);
		}

		/**
		 * The order JSON is built here, on the background thread; a JSONException gives a null
		 * result for the handler.
		 */
		protected String requestSubmitOrder(String... param) {
			String result = null;
			try {
				result = ApiRequests.saveGoodsJson(param[0], buildOrderJson());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}

		/**
		 * The server reply carries a boolean "result" and a "msg" that is shown in either case; on
		 * false the screen stays open with its data.
		 */
		protected void handleSubmitResponse(String result) {
			try {
				if (SessionManager.getInstance().handleResponseCode(AddOrderActivity.this, result)) {
					JSONObject object = new JSONObject(result);
					boolean flag = object.getBoolean("result");
					String msg = object.getString("msg");
					ToastUtil.showShortToastNoGravity(AddOrderActivity.this, msg);
					if (flag) {
						// Resets the stored ORDER_NOT_CHECK_KEY value to 0 before the screen
						// closes.
						AppPrefs.saveLongValue(AddOrderActivity.this, AppConstants.ORDER_NOT_CHECK_KEY,
								0);
						Intent intent = new Intent();
						// In business mode the order count is parsed as an integer, incremented
						// and stored back as a string, then the bean is returned and also posted
						// on EventBus.
						if (orderFlag != null && orderFlag.equals("3")) {
							intent.putExtra("flag", orderFlag);
							if (business != null) {
								business.setOrderCounts((Integer.parseInt(business.getOrderCounts()) + 1) + "");
								intent.putExtra("bean", business);
								EventBus.getDefault().post(business);
							}

						} else if (orderFlag != null && orderFlag.equals("1")) {
							// 更新订单的数量
							intent.putExtra("flag", orderFlag);
							if (customBean != null) {
								customBean.setOrderNum(customBean.getOrderNum() + 1);
								intent.putExtra("bean", customBean);
								EventBus.getDefault().post(customBean);
							}

						}
						setResult(RESULT_OK, intent);
						finish();
					}
				}
				dismissProgressDialog();
			} catch (JSONException e) {
				e.printStackTrace();
				dismissProgressDialog();
			}
		}
	}

	private class LoadFormFieldsTask extends AsyncTask<String, Void, String> {

		@SuppressWarnings("hiding")
		private LoadingDialog loadingDialog = null;

		@Override
		protected String doInBackground(String... params) {

			return requestFormFields(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleFormResponse(result);
		}

		/**
		 * 请求表单数据
		 * 
		 * @param params
		 * @return
		 */
		protected String requestFormFields(String... params) {
			return ApiRequests.queryOrderFormFields(params[0]);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showTipDialog(context, "正在加载数据, 请稍候...");
		}

		/**
		 * 处理表单数据
		 * 
		 * @param result
		 */
		protected void handleFormResponse(String result) {
			// The dialog is closed first, before parsing, so it closes whether or not the response
			// is usable.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			try {
				if (SessionManager.getInstance().handleResponseCode(AddOrderActivity.this, result)) {
					Gson gson = new Gson();
					Type type = new TypeToken<List<DynimacFormBean>>() {
					}.getType();
					List<DynimacFormBean> fields = gson.fromJson(result, type);
					// formFields is cleared and refilled in place, so the adapter, which holds
					// this same list, sees the new fields without being rebuilt.
					formFields.clear();
					formFields.addAll(fields);// 更新表单数据

					// With no fields returned, no adapter is set and the expand list stays empty.
					if (fields != null && fields.size() > 0) {
						if (formAdapter == null) {
							formAdapter = new DynamicFormAdapter(context, formFields);
						} else {
							formAdapter.notifyDataSetChanged();
						}
						expandListView.setAdapter(formAdapter);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * @description: 扫描任务
	 */

	private class BarcodeProductTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String result = null;
			result = requestBarcodeProduct(arg0);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			handleBarcodeResponse(result);
		}

		/**
		 * The first parameter is the user id and the second the scanned code, matching the execute
		 * call in onActivityResult.
		 */
		protected String requestBarcodeProduct(String... param) {
			String result = null;
			result = ApiRequests.queryGoodsByBarCode(param[0], param[1]);
			return result;
		}

		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}

		protected void handleBarcodeResponse(String result) {
			Map<String, Product> productMap = new HashMap<String, Product>();
			for (int i = 0; i < products.size(); i++) {
				Product p = products.get(i);
				productMap.put(p.getProId(), p);
			}
			try {
				if (SessionManager.getInstance().handleResponseCode(AddOrderActivity.this, result)) {
					List<Product> newProducts = new ArrayList<Product>();
					JSONArray productArray = new JSONArray(result);
					for (int i = 0; i < productArray.length(); i++) {
						JSONObject obj = new JSONObject(productArray.get(i).toString());
						Product p = new Product();
						p.setProId(obj.getString("proId"));
						p.setCatalogId(obj.getString("catalogId"));
						p.setCatalogName(obj.getString("catalogName"));
						p.setMeasureId(obj.getString("measureId"));
						p.setMeasureName(obj.getString("measureName"));
						p.setModel(obj.getString("model"));
						p.setPrice(obj.getString("price"));
						p.setSpecification(obj.getString("specification"));
						p.setBarCode(obj.getString("barCode"));
						// Barcode replies name the unit list "productMeasureList", while keyword
						// search replies use "measureNames".
						p.setMeasureNames(parseMeasureNames(obj.getJSONArray("productMeasureList"), p));
						p.setProMemo(obj.getString("proMemo"));
						p.setProName(obj.getString("proName"));
						p.setCompId(obj.getString("compId"));
						p.setInventory(obj.getString("inventory"));
						p.setIsPreferential("0");
						//初始化原计量单位
						p.setOrigMeasureId(p.getMeasureId());
						p.setOrigMeasureName(p.getMeasureName());

						// As in the keyword search, products already in the order are dropped from
						// the results.
						if (productMap.get(p.getProId()) == null) {// 如果选中列表中不存在该产品则将产品添加到列表中
							newProducts.add(p);
						}
					}
					if (productArray.length() >= 50) {// 搜索结果达到50条时按50条显示
						searchResultCount = 50;
					} else {
						searchResultCount = newProducts.size();
					}

					// The loading dialog is closed on every path here, including the exception
					// branch, before or instead of showing results.
					dismissProgressDialog();

					showSearchResults(newProducts);
				} else {
					dismissProgressDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
				dismissProgressDialog();
			}
		}
	}

	/**
	 * Builds the unit list with the product's base unit first, made from its measureId,
	 * measureName and proId with no conversion value, followed by each server unit in order. The
	 * measure dialog relies on this order when it maps a click position back to a unit.
	 */
	private List<MeasureName> parseMeasureNames(JSONArray measureNameArray, Product product) throws JSONException {
		List<MeasureName> measureNames = new ArrayList<MeasureName>();
		MeasureName origMeasureName = new MeasureName();
		origMeasureName.setMeasureId(product.getMeasureId());
		origMeasureName.setMeasureName(product.getMeasureName());
		origMeasureName.setProId(product.getProId());
		measureNames.add(origMeasureName);
		for (int j = 0; j < measureNameArray.length(); j++) {
			JSONObject measureNameObj = measureNameArray.getJSONObject(j);
			MeasureName measureName = new MeasureName();
			measureName.setBaseMeasureConvert(measureNameObj.getString("baseMeasureConvert"));
			measureName.setMeasureId(measureNameObj.getString("measureId"));
			measureName.setMeasureName(measureNameObj.getString("measureName"));
			measureName.setProId(measureNameObj.getString("proId"));
			measureNames.add(measureName);
		}
		return measureNames;
	}

	@Override
	public void showSoftKeyboard() {
		// keyboardHandler was created on the UI thread, so the toggle runs there 100 ms later.
		keyboardHandler.postDelayed(new Runnable() {
			public void run() {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
						InputMethodManager.SHOW_FORCED);
			}
		}, 100);
	}

	public class ExpandListItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The bean is remembered so the result of its input screen can be handed back to
			// FormFieldLauncher in onActivityResult.
			selectedFormBean = formAdapter.getBean(position);
			FormFieldLauncher.launchInputForm(AddOrderActivity.this, formAdapter, selectedFormBean);
		}
	}

	private void hideKeyboard(IBinder token) {
		// A view that is not attached to a window has no token, and then nothing is done.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
