/*
 * Edits an existing promotion request: onCreate reads the Promote passed under "salesBean",
 * initViews looks up the form's views and attaches listeners, and fillForm copies the request's
 * customer, amount, dates, people, description, products and goods into the form. The user changes
 * fields through child activities, whose results come back in onActivityResult, and through date
 * pickers. Products and goods are added or replaced through search, barcode scan and edit dialogs
 * that write into productList and goodList. Each edit made through those dialogs recomputes the
 * count and total shown under the changed list. Saving runs validateForm, serializes the form with
 * buildSubmitJson and posts it with the promotion id in SubmitPromotionTask, which closes the
 * screen with RESULT_OK when the server reports success.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.activity.common.ClientUserSelectActivity;
import com.zenmeza.cn.activity.common.EditInputActivity;
import com.zenmeza.cn.activity.order.OrderChooseUserActivity;
import com.zenmeza.cn.adapter.PromotionProductAdapter;
import com.zenmeza.cn.adapter.PromotionGoodAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.MeasureNameDialog;
import com.zenmeza.cn.dialog.ProductSearchResultDialog;
import com.zenmeza.cn.dialog.PromotionGoodDetailDialog;
import com.zenmeza.cn.dialog.PromotionGoodDialog;
import com.zenmeza.cn.dialog.PromotionProductDetailDialog;
import com.zenmeza.cn.dialog.VisitSummaryHintDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.MeasureName;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.entity.Promote;
import com.zenmeza.cn.entity.PromoteGood;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.ListViewUtils;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.zxing.CaptureActivity;

import java.io.IOException;
import java.text.DateFormat;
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
 * 编辑促销申请
 */
public class EditPromotionActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, PromotionProductAdapter.ProductsChangeListener,
		PromotionGoodAdapter.OnGoodsListChangedListener {

	/**
	 * Request codes are distinct, so onActivityResult can tell which child activity returned; the
	 * numbers only need to differ from each other.
	 */
	private static final int REQUEST_SELECT_CLIENT = 1; // 选择客户请求码
	private static final int REQUEST_SELECT_PRICE = 2; // 选择申请金额请求码
	private static final int REQUEST_SELECT_CHARGE_PERSON = 5; // 选择负责人请求码
	private static final int REQUEST_SELECT_AUDIT_PERSON = 6; // 审核人请求码
	private static final int REQUEST_SELECTE_REMARK = 7; // 促销描述请求码

	/**
	 * Request code for CaptureActivity; its result carries the scanned text under the "result"
	 * extra, which onActivityResult forwards to ProductScanTask.
	 */
	private static final int REQUEST_SCAN_PRODUCTS = 10;

	/**
	 * The form's scroll container; after a list grows or a bottom menu toggles, the code scrolls
	 * it fully down so the change is in view.
	 */
	ScrollView scrollView;
	ListView productListView, goodListView;
	/**
	 * Shared by all four AsyncTasks: each onPreExecute overwrites it with a new dialog, and each
	 * result handler dismisses whatever the field holds at that moment.
	 */
	LoadingDialog loadingDialog;
	/**
	 * Selected products, the same list object handed to PromotionProductAdapter; onProductsChanged
	 * reassigns the field to whatever list the adapter reports, and validateForm requires it to be
	 * non-empty.
	 */
	List<Product> productList;
	PromotionProductAdapter productAdapter;
	/**
	 * Selected promotion goods, shared with PromotionGoodAdapter in the same way; onListChanged
	 * reassigns it, and unlike the products it may stay empty on save.
	 */
	List<PromoteGood> goodList;
	PromotionGoodAdapter goodAdapter;
	VisitSummaryHintDialog exitDialog;
	PromotionGoodDialog goodSearchDialog;
	ProductSearchResultDialog productSearchDialog;
	/**
	 * Set once in onCreate and read by fillForm, by the edit-permission checks in onClick, and by
	 * the save path for the promotion id.
	 */
	private Promote promote; // 原促销

	/**
	 * The "Id" views hold the ids that buildSubmitJson sends to the server, while the matching
	 * "Name" views only show the names; both halves must be filled to pass validateForm.
	 */
	TextView clientNameView, clientIdView, priceView,  startTimeView, endTimeView,
				chargePersonNameView, chargePersonIdView, auditPersonIdView, auditPersonNameView,
				remarkView, productCountView, productTotalView, goodTotalView, goodCountView;
	LinearLayout addProductLayout, productBottomMenu, remarkLayout,
				addGoodLayout, goodBottomMenu;
	CheckBox productCheckBox, goodCheckBox;
	EditText productSearchInput, goodSearchInput;
	Button productSearchButton, goodSearchButton, saveButton;
	ImageButton barcodeButton;

	/**
	 * Created with the activity, so its posted Runnables run on the main thread where view calls
	 * are allowed.
	 */
	Handler uiHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, since every findViewById there looks up views
		// in it.
		setContentView(R.layout.activity_promotion_apply);

		initBackButton();

		// May be null when the extra is absent; fillForm and the client-name click check handle
		// that case.
		promote = (Promote) getIntent().getSerializableExtra("salesBean");

		// Both lists exist before fillForm so it can addAll the server data into them.
		productList = new ArrayList<>();
		goodList = new ArrayList<>();
		initViews();
		fillForm();
	}

	/**
	 * Looks up every form view and attaches the listeners; it must run before fillForm, which
	 * writes into these views.
	 */
	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.promotion_apply_scrollview);
		setTitleText("编辑促销申请");
		saveButton = (Button) findViewById(R.id.promotion_apply_save_btn);
		// The activity's own onClick dispatches clicks by view id.
		saveButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		clientIdView = (TextView) findViewById(R.id.promotion_client_name_id);
		clientNameView = (TextView) findViewById(R.id.promotion_client_name_tv);
		priceView = (TextView) findViewById(R.id.promotion_apply_price_tv);
		startTimeView = (TextView) findViewById(R.id.promotion_start_time_tv);
		endTimeView = (TextView) findViewById(R.id.promotion_end_time_tv);
		chargePersonNameView = (TextView) findViewById(R.id.promotion_charge_person_tv);
		chargePersonIdView = (TextView) findViewById(R.id.promotion_charge_person_id);
		auditPersonIdView = (TextView) findViewById(R.id.promotion_audit_person_id);
		auditPersonNameView = (TextView) findViewById(R.id.promotion_audit_person_tv);
		remarkView = (TextView) findViewById(R.id.promotion_delivery_remark_tv);
		remarkLayout = (LinearLayout) findViewById(R.id.promotion_delivery_remark_Layout);

		addProductLayout = (LinearLayout) findViewById(R.id.promotion_add_product_layout);
		productCheckBox = (CheckBox) findViewById(R.id.promotion_product_bottom_rb);
		productBottomMenu = (LinearLayout) findViewById(R.id.promotion_product_bottom_menu_layout);
		productSearchInput = (EditText) findViewById(R.id.promotion_product_search_input);
		productSearchButton = (Button) findViewById(R.id.promotion_product_search_btn);
		barcodeButton = (ImageButton) findViewById(R.id.promotion_release_barcode_btn);
		productListView = (ListView) findViewById(R.id.promotion_product_list);
		productCountView = (TextView) findViewById(R.id.promotion_product_bottom_count_tv);
		productTotalView = (TextView) findViewById(R.id.promotion_product_count_price);

		addGoodLayout = (LinearLayout) findViewById(R.id.promotion_add_good_layout2);
		goodCheckBox = (CheckBox) findViewById(R.id.promotionadd_good_checkbox);
		goodBottomMenu = (LinearLayout) findViewById(R.id.promotion_good_bottom_menu_layout);
		goodSearchInput = (EditText) findViewById(R.id.promotion_good_search_input);
		goodSearchButton = (Button) findViewById(R.id.promotion_good_search_btn);
		goodListView = (ListView) findViewById(R.id.promotion_good_list);
		goodTotalView = (TextView) findViewById(R.id.promotion_good_count_price);
		goodCountView = (TextView) findViewById(R.id.promotion_good_bottom_count_tv);

		// 绑定监听事件
		productCheckBox.setOnCheckedChangeListener(this);
		goodCheckBox.setOnCheckedChangeListener(this);
		goodSearchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				@SuppressWarnings("unused")
				String value = s.toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Swaps the two buttons: any non-blank text shows the search button and hides the barcode
		// button (INVISIBLE keeps its space), and clearing the text brings the barcode button back
		// and removes the search button with GONE.
		productSearchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().trim().length() > 0) {
					productSearchButton.setVisibility(View.VISIBLE);
					barcodeButton.setVisibility(View.INVISIBLE);
				} else {
					productSearchButton.setVisibility(View.GONE);
					barcodeButton.setVisibility(View.VISIBLE);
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
		// Passing the tapped position makes the edit dialog's done handler replace that item
		// instead of appending a new one.
		productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Product p = (Product) ((ListView) parent)
						.getItemAtPosition(position);
				showProductEditDialog(position, p);
			}
		});
		// Same as for products: the position lets the done handler replace the tapped good in
		// goodList.
		goodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PromoteGood good = (PromoteGood) ((ListView) parent)
						.getItemAtPosition(position);
				showGoodEditDialog(position, good);
			}
		});
	}

	/**
	 * With no Promote only the customer hint is set and the lists stay empty; otherwise every
	 * field and both lists are loaded from the request.
	 */
	private void fillForm() {
		if (promote == null) {
			clientNameView.setHint("请输入客户名称");
		} else {
			clientIdView.setText(promote.getCustId());
			clientNameView.setText(promote.getCustName());
			clientNameView.setHint("");
			// An empty sum is replaced by "0" before parsing, so a request without an amount shows
			// a formatted zero in the price field.
			priceView.setText(NumberFormatUtils.formatTrimmedNumber(
					Double.parseDouble(StringUtil.isEmpty(promote.getSum()) ? "0" :promote.getSum())));
			startTimeView.setText(promote.getStartTime());
			endTimeView.setText(promote.getEndTime());
			chargePersonNameView.setText(promote.getLeaderName());
			chargePersonIdView.setText(promote.getLeaderId());
			auditPersonIdView.setText(promote.getAuditorId());
			auditPersonNameView.setText(promote.getAuditName());
			remarkView.setText(promote.getDesc());
			
			// The server's products are copied into the field list, and the adapter is built over
			// that same list with this activity as its change listener.
			productList.addAll(promote.getPromoteProductList());
			productAdapter = new PromotionProductAdapter(this, productList, this);
			productListView.setAdapter(productAdapter);
			// The list's height is recomputed from its children after every adapter change; the
			// edit dialogs repeat this call whenever they rebuild an adapter.
			ListViewUtils.setListViewHeightByChildren(productListView);
			
			goodList.addAll(promote.getPromoteGoodList());
			goodAdapter = new PromotionGoodAdapter(this, goodList, this);
			goodListView.setAdapter(goodAdapter);
			ListViewUtils.setListViewHeightByChildren(goodListView);
			
			// Called explicitly so the counts and totals under both lists reflect the loaded data
			// as soon as the form opens.
			onProductsChanged(productList);
			onListChanged(goodList);
		}
	}

	// 复选框
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each checkbox shows its bottom menu (search and scan controls) when checked and hides it
		// when unchecked; the add rows in onClick toggle these checkboxes.
		switch (buttonView.getId()) {
		case R.id.promotion_product_bottom_rb:
			if (isChecked) {
				productBottomMenu.setVisibility(View.VISIBLE);
			} else {
				productBottomMenu.setVisibility(View.GONE);
			}
			// Scrolling is posted rather than done here so it runs after the visibility change has
			// been laid out.
			scrollToBottom();
			break;
		case R.id.promotionadd_good_checkbox:
			if (isChecked) {
				goodBottomMenu.setVisibility(View.VISIBLE);
			} else {
				goodBottomMenu.setVisibility(View.GONE);
			}
			scrollToBottom();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK returns change the form; cancelled returns leave every field as it was,
		// and the super call runs in both cases.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case REQUEST_SELECT_CLIENT:
				// ClientUserSelectActivity returns custId and custName; an empty name restores the
				// hint so the field does not look blank.
				String custId = data.getStringExtra("custId");
				String custName = data.getStringExtra("custName");
				clientIdView.setText(custId);
				clientNameView.setText(custName);
				if(custName.equals("")){
					clientNameView.setHint("请输入客户名称");
				}else{
					clientNameView.setHint("");
				}
				break;
			case REQUEST_SELECT_PRICE:
				// EditInputActivity returns the edited text under "flag", the same key
				// startInputActivity used to pass the current value in.
				String price = data
						.getStringExtra("flag");
				priceView.setText(price);
				break;
			case REQUEST_SCAN_PRODUCTS: // 扫描到产品
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				// A non-empty scan result starts a barcode lookup for the current user; an empty
				// or missing one only shows a failure toast.
				if (result != null && result.length() > 0) {
					new ProductScanTask().execute(UserCache.getUser(this)
							.getUserId(), result);
				} else {
					ToastUtil.showToast(this, "扫描产品信息失败");
				}
				break;
			case REQUEST_SELECTE_REMARK:
				String desc = data
						.getStringExtra("flag");
				remarkView.setText(desc);
				break;
			case REQUEST_SELECT_CHARGE_PERSON:
				// Both person pickers return userId and userName; the id goes into the view that
				// buildSubmitJson sends as leader or auditUser.
				String salesmanId2 = data
						.getStringExtra("userId");
				String salesmanName2 = data
						.getStringExtra("userName");
				chargePersonIdView.setText(salesmanId2);
				chargePersonNameView.setText(salesmanName2);
				break;
			case REQUEST_SELECT_AUDIT_PERSON:
				String salesmanId3 = data
						.getStringExtra("userId");
				String salesmanName3 = data
						.getStringExtra("userName");
				auditPersonIdView.setText(salesmanId3);
				auditPersonNameView.setText(salesmanName3);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then this switch dispatches by view id.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.promotion_apply_save_btn:
			// validateForm shows its own toast when a field is missing; here a JSONException from
			// building the payload shows a generic failure toast instead of submitting.
			if (validateForm()) {
				try {
					String json = buildSubmitJson();
					// Parameter order matters: requestSubmit reads the JSON as params[0] and the
					// promotion id as params[1].
					new SubmitPromotionTask()
							.execute(
									json,
									promote.getPromoteId());
				} catch (JSONException e1) {
					e1.printStackTrace();
					ToastUtil.showShortToastNoGravity(EditPromotionActivity.this, 
							"促销申请提交出现异常, 请稍候尝试");
				}
				
			}
			break;
		case R.id.promotion_client_name_tv_layout:
			// The customer can be changed only when there is no original request or the current
			// user created it; the row layout and the text view apply the same check.
			if(promote == null || UserCache.getUser(this).getUserId().equals(promote.getUserId())){
				Intent selectCustIntent = new Intent(this,
						ClientUserSelectActivity.class);
				selectCustIntent.putExtra("back", "促销申请");
				startActivityForResult(selectCustIntent, REQUEST_SELECT_CLIENT);
			}else{
				ToastUtil.showShortToastNoGravity(this, "客户名称不能修改");
			}
			break;
		case R.id.promotion_client_name_tv:
			if(promote == null || UserCache.getUser(this).getUserId().equals(promote.getUserId())){
				Intent selectCustIntent = new Intent(this,
						ClientUserSelectActivity.class);
				selectCustIntent.putExtra("back", "促销申请");
				startActivityForResult(selectCustIntent, REQUEST_SELECT_CLIENT);
			}else{
				ToastUtil.showShortToastNoGravity(this, "客户名称不能修改");
			}
			break;
		case R.id.promotion_apply_price_tv:
			// Opens the text editor prefilled with the current amount and limited to 12
			// characters.
			startInputActivity(REQUEST_SELECT_PRICE, priceView, "申请金额", 12);
			break;
		case R.id.promotion_start_time_tv:
			// 选择促销开始时间
			DateTimePickerPopup.create(context)
					.withDate(startTimeView.getText().toString(),
							"yyyy-MM-dd")
					.open("yyyy-MM-dd",
							new DateTimePickerPopup.DateTimeListener() {

								@Override
								public void onDateTimeSelected(String year,
										String month, String day,
										String time) {
									// The start day must be today or later; when an end day is
									// already set the start must not fall after it, so a start
									// equal to the end is accepted.
									if (!isDateOnOrAfter(day,
											DateUtils.getToday())) {
										ToastUtil
												.showShortToastNoGravity(
														EditPromotionActivity.this,
														"开始时间不能小于当前时间");
									} else if (StringUtil
											.isEmpty(endTimeView.getText()
													.toString()))
										startTimeView.setText(day);
									else if (isDateOnOrAfter(
											endTimeView.getText()
													.toString(), day))
										startTimeView.setText(day);
									else
										ToastUtil
												.showShortToastNoGravity(
														EditPromotionActivity.this,
														"开始时间不能大于结束时间");
								}
							});
			break;
		case R.id.promotion_end_time_tv:
			// 选择促销结束时间
			DateTimePickerPopup.create(context)
					.withDate(endTimeView.getText().toString(),
							"yyyy-MM-dd")
					.open("yyyy-MM-dd",
							new DateTimePickerPopup.DateTimeListener() {

								@Override
								public void onDateTimeSelected(String year,
										String month, String day,
										String time) {
									// When no start is set the end must be today or later; once a
									// start exists the end is compared only with the start, so
									// choosing the start day itself is accepted.
									if (StringUtil
											.isEmpty(startTimeView.getText()
													.toString())
											&& !isDateOnOrAfter(day,
													DateUtils.getToday()))
										ToastUtil
												.showShortToastNoGravity(
														EditPromotionActivity.this,
														"结束时间不能小于当前时间");
									else if (StringUtil
											.isEmpty(startTimeView
													.getText()
													.toString()))
										endTimeView.setText(day);
									else if (isDateOnOrAfter(day,
											startTimeView.getText()
													.toString()))
										endTimeView.setText(day);
									else
										ToastUtil
												.showShortToastNoGravity(
														EditPromotionActivity.this,
														"开始时间不能大于结束时间");
								}
							});
			break;
		case R.id.promotion_charge_person_tv:
			// 选择负责人
			Intent selectCreatorIntent = new Intent(this,
					OrderChooseUserActivity.class);
			// The extra key "titelName" is spelled exactly as OrderChooseUserActivity reads it
			// here.
			selectCreatorIntent.putExtra("titelName", "选择负责人");
			startActivityForResult(selectCreatorIntent,
					REQUEST_SELECT_CHARGE_PERSON);
			break;
		case R.id.promotion_audit_person_tv:
			// The approver may be changed only by the request's creator and only when the
			// request's update authority equals 1; otherwise a toast explains it is fixed.
			if(userId.equals(promote.getUserId()) 
					&& promote.getUpdateAuthority() == 1){
				// 选择审核人
				Intent selectAuditPersonIntent = new Intent(this,
						OrderChooseUserActivity.class);
				selectAuditPersonIntent.putExtra("titelName", "选择审批人");
				startActivityForResult(selectAuditPersonIntent,
						REQUEST_SELECT_AUDIT_PERSON);
			}else{
				showToast("您的促销审批人不能修改");
			}
			break;
		case R.id.promotion_delivery_remark_Layout:
			// The description editor allows up to 200 characters; both the row layout and the text
			// view open it.
			startInputActivity(REQUEST_SELECTE_REMARK, remarkView, "促销描述", 200);
			break;
		case R.id.promotion_delivery_remark_tv:
			startInputActivity(REQUEST_SELECTE_REMARK, remarkView, "促销描述", 200);
			break;
		case R.id.promotion_add_product_layout:
			// Tapping the add-product row flips the checkbox, which in turn fires onCheckedChanged
			// to show or hide the product bottom menu.
			if (productCheckBox.isChecked()) {
				productCheckBox.setChecked(false);
			} else {
				productCheckBox.setChecked(true);
			}
			break;
		case R.id.promotion_release_barcode_btn:
			Intent selectProductIntent = new Intent(this, CaptureActivity.class);
			startActivityForResult(selectProductIntent, REQUEST_SCAN_PRODUCTS);
			break;
		case R.id.promotion_product_search_btn:
			// The search button is visible only for non-blank input, and the keyword is sent
			// trimmed.
			new ProductSearchTask().execute(productSearchInput.getText()
					.toString().trim());
			break;
		case R.id.promotion_add_good_layout2:
			if (goodCheckBox.isChecked()) {
				goodCheckBox.setChecked(false);
			} else {
				goodCheckBox.setChecked(true);
			}
			break;
		case R.id.promotion_good_search_btn:
			// The goods keyword is sent as typed, without trimming.
			new GoodSearchTask().execute(goodSearchInput.getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the update payload: one object per product and per good, plus the header fields read
	 * from the form views, all wrapped in a single JSON object.
	 */
	private String buildSubmitJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		JSONObject productJsonObject;
		JSONArray productJsonArray = new JSONArray();
		JSONArray goodJsonArray = new JSONArray();
		for (int j = 0; j < productList.size(); j++) {
			productJsonObject = new JSONObject();
			Product p = productList.get(j);
			productJsonObject.put("proId", p.getProId());
			productJsonObject.put("price", p.getPrice());
			// origPrice is filled from the same getPrice value as price, while origMeasureId and
			// measureId come from separate fields so a changed unit is still sent alongside the
			// original one.
			productJsonObject.put("origPrice", p.getPrice());
			productJsonObject.put("origMeasureId", p.getOrigMeasureId());
			productJsonObject.put("measureId", p.getMeasureId());
			productJsonObject.put("expectedSales", p.getExpectedSales());
			productJsonArray.put(productJsonObject);
		}
		
		for (int k = 0; k < goodList.size(); k++) {
			PromoteGood pg = goodList.get(k);
			JSONObject goodJsonObject = new JSONObject();
			goodJsonObject.put("goodId", pg.getGoodId());
			goodJsonObject.put("num", pg.getNum());
			goodJsonObject.put("price", pg.getPrice());
			goodJsonArray.put(goodJsonObject);
		}
		// Header fields are taken as trimmed view text, and the ids rather than the displayed
		// names are sent for the customer, leader and approver.
		jsonObject.put("custId", clientIdView.getText().toString().trim());
		jsonObject.put("sum", priceView.getText().toString().trim());
		jsonObject.put("startTime", startTimeView.getText().toString().trim());
		jsonObject.put("endTime", endTimeView.getText().toString().trim());
		jsonObject.put("leader", chargePersonIdView.getText().toString().trim());
		jsonObject.put("auditUser", auditPersonIdView.getText().toString().trim());
		jsonObject.put("desc", remarkView.getText().toString().trim());
		jsonObject.put("productJsons", productJsonArray);
		jsonObject.put("goodJsons", goodJsonArray);
		System.out.println("jsonObject.toString()===" + jsonObject.toString());
		return jsonObject.toString();
	}

	/**
	 * 提交申请
	 */
	private class SubmitPromotionTask extends
			AsyncTask<String, Void, Object> {

		@Override
		protected Object doInBackground(String... params) {
			return requestSubmit(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleSubmitResult((String) result);
		}

		/**
		 * Runs on the background thread: takes the current user id from UserCache and sends the
		 * payload with the promotion id.
		 */
		protected String requestSubmit(String... params) {
			String userId = UserCache.getUser(EditPromotionActivity.this).getUserId();
			String promoteJson = params[0];
			String promoteId = params[1];
			return ApiRequests.updatePromoteData(userId, promoteJson, promoteId);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showDialog(
							EditPromotionActivity.this);
		}

		/**
		 * Runs on the main thread with the raw response; SessionManager decides whether the
		 * response code allows the body to be parsed.
		 */
		protected void handleSubmitResult(String result) {
			try {
				if (SessionManager.getInstance().handleResponseCode(
						EditPromotionActivity.this, result)) {
					JSONObject obj = new JSONObject(result);
					boolean res = obj.getBoolean("result");
					String msg = obj.getString("msg");
					// The stored unchecked-sales counter is reset to 0 whenever the response
					// passes the code check, whether or not the update itself succeeded.
					AppPrefs.saveLongValue(EditPromotionActivity.this, 
							AppConstants.SALES_NOT_CHECK_KEY, 0);
					ToastUtil.showShortToastNoGravity(EditPromotionActivity.this, msg);
					// Only a true "result" closes the screen with RESULT_OK; on false the server's
					// message is shown and the form stays open for correction.
					if (res) {
						Intent it = new Intent();
						EditPromotionActivity.this.setResult(RESULT_OK, it);
						EditPromotionActivity.this.finish();					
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
	 * 扫描产品条码后查询产品信息
	 */
	private class ProductScanTask extends
			AsyncTask<String, Void, Object> {

		int resultCount = 0;

		@Override
		protected Object doInBackground(String... params) {
			return requestProductByCode(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleProductResult((String) result);
		}

		protected String requestProductByCode(String... params) {
			String userId = params[0];
			String barCode = params[1];
			return ApiRequests.queryGoodsByBarCode(userId, barCode);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showDialog(
					EditPromotionActivity.this);
		}

		/**
		 * Dismisses the loading dialog before parsing, then offers the scanned products that are
		 * not already selected.
		 */
		protected void handleProductResult(String result) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			Product product;
			// 搜索结果和已选产品存在相同产品时需要过滤掉
			Map<String, Product> existProIdMap = new HashMap<>();
			for (int i = 0; i < productList.size(); i++) {
				existProIdMap.put(productList.get(i).getProId(),
						productList.get(i));
			}
			JSONArray jsonArray;
			JSONObject jsonObj;
			try {
				if (SessionManager.getInstance().handleResponseCode(
						EditPromotionActivity.this, result)) {
					// This local list shadows the field: from here on productList means the scan
					// results, not the selected products.
					List<Product> productList = new ArrayList<Product>();
					jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						product = new Product();
						jsonObj = new JSONObject(jsonArray.get(i).toString());
						product.setProId(jsonObj.getString("proId"));
						product.setMeasureId(jsonObj.getString("measureId"));
						product.setMeasureName(jsonObj.getString("measureName"));
						product.setModel(jsonObj.getString("model")); // 型号
						product.setPrice(jsonObj.getString("price")); // 面单价格
						product.setSpecification(jsonObj.getString("specification")); // 规格

						JSONArray meaureNameArray = jsonObj
								.getJSONArray("measureNames");
						// parseMeasureNames reads the product's proId, measureId and measureName,
						// so those setters must run before this call.
						List<MeasureName> measureNames = parseMeasureNames(
								meaureNameArray, product);
						product.setMeasureNames(measureNames);

						product.setProName(jsonObj.getString("proName"));
						product.setInventory(jsonObj.getString("inventory"));
						product.setIsPreferential("0"); // 未优惠

						// The original unit is recorded equal to the current one, so a later unit
						// change in the measure dialog still keeps the original for the submitted
						// origMeasureId.
						product.setOrigMeasureId(product.getMeasureId());
						product.setOrigMeasureName(product.getMeasureName());
						// Products whose proId is already selected are dropped; for a response
						// with products A and B where A is already chosen, only B is offered.
						if (existProIdMap.get(product.getProId()) == null) {
							productList.add(product);
						}
					}
					if (jsonArray.length() >= 50)
						resultCount = 50;
					else
						resultCount = productList.size();
					showProductSearchResult(productList);
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据名称或编号搜索产品
	 */
	private class ProductSearchTask extends
			AsyncTask<String, Void, Object> {

		private int resultCount = 0;

		@Override
		protected Object doInBackground(String... params) {
			return requestProductSearch(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleProductSearchResult((String) result);
		}

		/**
		 * Network errors are printed and leave the result null, which is then passed on to
		 * handleProductSearchResult.
		 */
		protected String requestProductSearch(String... params) {
			String result = null;
			try {
				result = ApiRequests.searchByKeyword(
						ApiUrls.productQueryLimitByKey, 
						UserCache.getUser(
						EditPromotionActivity.this).getUserId(),
						params[0]);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showDialog(
					EditPromotionActivity.this);
		}

		/**
		 * Same parsing and duplicate filtering as the scan handler, but the loading dialog is
		 * dismissed only after the results have been shown.
		 */
		protected void handleProductSearchResult(String result) {
			Product product;
			// 搜索结果和已选产品存在相同产品时需要过滤掉
			Map<String, Product> existProIdMap = new HashMap<String, Product>();
			for (int i = 0; i < productList.size(); i++) {
				existProIdMap.put(productList.get(i).getProId(),
						productList.get(i));
			}
			JSONArray jsonArray;
			JSONObject jsonObj;
			try {
				if (SessionManager.getInstance().handleResponseCode(
						EditPromotionActivity.this, result)) {
					List<Product> prodList = new ArrayList<Product>();
					jsonArray = new JSONArray(result);

					for (int i = 0; i < jsonArray.length(); i++) {
						product = new Product();
						jsonObj = new JSONObject(jsonArray.get(i).toString());
						product.setProId(jsonObj.getString("proId"));
						product.setMeasureId(jsonObj.getString("measureId"));
						product.setMeasureName(jsonObj.getString("measureName"));
						product.setModel(jsonObj.getString("model")); // 型号
						product.setPrice(jsonObj.getString("price")); // 面单价格
						product.setSpecification(jsonObj
								.getString("specification")); // 规格

						JSONArray meaureNameArray = jsonObj
								.getJSONArray("measureNames");
						List<MeasureName> measureNames = parseMeasureNames(
								meaureNameArray, product);
						product.setMeasureNames(measureNames);

						product.setProName(jsonObj.getString("proName"));
						product.setInventory(jsonObj.getString("inventory"));
						product.setIsPreferential("0"); // 未优惠

						product.setOrigMeasureId(product.getMeasureId());
						product.setOrigMeasureName(product.getMeasureName());

						if (existProIdMap.get(product.getProId()) == null)
							prodList.add(product);
					}
					if (jsonArray.length() >= 50)
						resultCount = 50;
					else
						resultCount = prodList.size();
					showProductSearchResult(prodList);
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
	 * 显示产品搜索结果窗口
	 * @param prodList
	 */
	private void showProductSearchResult(List<Product> prodList) {
		// The dialog is created once and reused; its window gravity, animation and outside-touch
		// cancel are reapplied on every call.
		if (productSearchDialog == null)
			productSearchDialog = new ProductSearchResultDialog(this,
					R.style.popup_dialog_style);
		Window win = productSearchDialog.getWindow();
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		win.setWindowManager((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE), null, null);
		productSearchDialog.setCanceledOnTouchOutside(true);
		win.setWindowAnimations(R.style.ContactAnimationPreview);
		productSearchDialog.show();

		String title;
		// The title uses the size of the filtered list: 50 or more shows the capped message, while
		// 12 results show "搜索结果(12)".
		if (prodList.size() >= 50) {
			title = "搜索结果(数据量过大, 只显示前50条)";
		}
		else
			title = "搜索结果(" + prodList.size() + ")";
		productSearchDialog.setTitleText(title);
		productSearchDialog.setProducts(prodList);
		productSearchDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Product product = (Product) ((ListView) parent)
						.getItemAtPosition(position);
				// Index -1 tells the edit dialog's done handler to append the chosen product
				// instead of replacing one.
				showProductEditDialog(-1, product);
				productSearchDialog.dismiss();
			}
		});
	}
	

	/**
	 * 显示产品编辑窗口
	 * @param index
	 * @param product
	 */
	private void showProductEditDialog(final int index, final Product product) {
		// A new dialog is built for each edit, so no state carries over between edits.
		final PromotionProductDetailDialog dialog = new PromotionProductDetailDialog(
				this, R.style.popup_dialog_style);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.CENTER);
		win.setWindowManager((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE), null, null);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.setProduct(product);
		
		showSoftKeyboard();

		dialog.setButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_promotion_product_measure_name:
					showMeasureNameDialog(dialog, product);
					break;
				case R.id.dialog_promotion_product_cancel:
					dialog.dismiss();
					break;
				case R.id.dialog_promotion_product_done:
					// Both quantity and price must be non-empty; each missing value gets its own
					// toast and the dialog stays open.
					String num = dialog.getNum();
					String price = dialog.getPrice();
					if (StringUtil.isEmpty(num)) {
						ToastUtil.showToast(EditPromotionActivity.this,
								"请输入产品数量");
					} else if (StringUtil.isEmpty(price)) {
						ToastUtil.showToast(EditPromotionActivity.this,
								"请输入产品价格");
					} else {
						Product p = dialog.collectProduct();
						// A non-negative index replaces the tapped item in place; -1, from the
						// search result, appends.
						if (index >= 0) {
							productList.set(index, p);
						} else {
							productList.add(p);
						}

						// The adapter is rebuilt over productList rather than notified, then the
						// list is resized, scrolled into view and the totals recomputed.
						productAdapter = new PromotionProductAdapter(
								EditPromotionActivity.this, productList,
								EditPromotionActivity.this);
						productListView.setAdapter(productAdapter);
						ListViewUtils.setListViewHeightByChildren(productListView);
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						onProductsChanged(productList);
						dialog.dismiss();
					}
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 显示计量单位选择框
	 * @param dialog
	 * @param product
	 */
	private void showMeasureNameDialog(final PromotionProductDetailDialog dialog, 
			final Product product){
		// Bottom sheet listing the units of the product being edited; picking one updates both the
		// product and the open edit dialog.
		final MeasureNameDialog measureNameDialog = new MeasureNameDialog(this,
				R.style.popup_dialog_style);
		Window win = measureNameDialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowManager((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE), null, null);
		measureNameDialog.setCanceledOnTouchOutside(true);
		win.setWindowAnimations(R.style.ContactAnimationPreview);
		measureNameDialog.show();

		measureNameDialog.setTitleText("请选择计量单位");
		measureNameDialog.setMeasureNames(product.getMeasureNames());
		measureNameDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the same measure list that was given to the dialog;
				// position 0 is the product's default unit, which parseMeasureNames puts first.
				MeasureName measureName = product.getMeasureNames().get(
						position);
				// The chosen unit is written straight into the product object before the edit
				// dialog is told about it.
				product.setMeasureId(measureName.getMeasureId());
				product.setMeasureName(measureName.getMeasureName());
				dialog.applyMeasureName(measureName);
				measureNameDialog.dismiss();
			}
		});
	}

	/**
	 * Returns the product's own unit followed by every unit in the array, so an array of 2 entries
	 * yields a list of 3.
	 */
	private List<MeasureName> parseMeasureNames(JSONArray jsonArr, Product product)
			throws JSONException {
		MeasureName measureName;
		List<MeasureName> measureNames = new ArrayList<MeasureName>();

		// The first entry is built from the product's current unit and has no base conversion set,
		// unlike the entries parsed from the array.
		measureName = new MeasureName();
		measureName.setMeasureId(product.getMeasureId());
		measureName.setMeasureName(product.getMeasureName());
		measureName.setProId(product.getProId());
		measureNames.add(measureName);

		for (int i = 0; i < jsonArr.length(); i++) {
			JSONObject obj = jsonArr.getJSONObject(i);
			measureName = new MeasureName();
			measureName
					.setBaseMeasureConvert(obj.getString("baseMeasureConvert"));
			measureName.setMeasureId(obj.getString("measureId"));
			measureName.setMeasureName(obj.getString("measureName"));
			measureName.setProId(obj.getString("proId"));
			measureNames.add(measureName);
		}
		return measureNames;
	}

	/**
	 * Searches promotion goods by name for the current user and shows the ones not already in
	 * goodList.
	 */
	private class GoodSearchTask extends
			AsyncTask<String, Void, Object> {
		int resultCount = 0;

		@Override
		protected Object doInBackground(String... params) {
			return requestGoodSearch(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleGoodSearchResult((String) result);
		}

		protected String requestGoodSearch(String... params) {
			String userId = UserCache.getUser(EditPromotionActivity.this).getUserId();
			String q = params[0];
			return ApiRequests.queryGoodsByName(userId,  q);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showDialog(
					EditPromotionActivity.this);
		}

		/**
		 * Builds PromoteGood entries from the response, skipping goodIds already selected, and
		 * then opens the result dialog.
		 */
		protected void handleGoodSearchResult(String result) {
			PromoteGood good;
			System.out.println("result: " + result);
			// 搜索结果和已选产品存在相同产品时需要过滤掉
			Map<String, PromoteGood> existGoodIdMap = new HashMap<String, PromoteGood>();
			for (int i = 0; i < goodList.size(); i++) {
				existGoodIdMap.put(goodList.get(i).getGoodId(),
						goodList.get(i));
			}

			JSONArray jsonArray;
			JSONObject jsonObject;
			try {
				if (SessionManager.getInstance().handleResponseCode(
						EditPromotionActivity.this, result)) {
					List<PromoteGood> goodtList = new ArrayList<PromoteGood>();
					jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						good = new PromoteGood();
						String goodId = jsonObject.getString("goodId");
						String goodName = jsonObject.getString("goodName");
						String goodType = jsonObject.getString("type");
						String goodTypeDisplay = jsonObject.getString("goodTypeDisplay");
						good.setGoodId(goodId);
						good.setGoodName(goodName);
						good.setGoodType(goodType);
						good.setGoodTypeDisplay(goodTypeDisplay);
						if (existGoodIdMap.get(good.getGoodId()) == null) {
							goodtList.add(good);
						}
					}

					// resultCount is capped from the raw response length: a response of 60 goods
					// with 5 already chosen leaves 55 in the list but a count of 50, so the capped
					// title is shown; 30 goods with 3 chosen gives 27.
					if (jsonArray.length() >= 50)
						resultCount = 50;
					else
						resultCount = goodtList.size();
					
					showGoodSearchResult(goodtList, resultCount);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		}

	}

	/**
	 * The parameter named goodList shadows the field, so inside this method it means the search
	 * results, not the selected goods.
	 */
	private void showGoodSearchResult(List<PromoteGood> goodList, int resultCount) {
		if (goodSearchDialog == null)
			goodSearchDialog = new PromotionGoodDialog(this,
					R.style.popup_dialog_style);
		Window win = goodSearchDialog.getWindow();
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		win.setWindowManager((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE), null, null);
		goodSearchDialog.setCanceledOnTouchOutside(true);
		win.setWindowAnimations(R.style.ContactAnimationPreview);
		goodSearchDialog.show();

		String title;
		// Unlike the product dialog, the title uses the passed count, which reflects the capped
		// raw response size rather than the filtered list size.
		if (resultCount >= 50) {
			title = "搜索结果(数据量过大, 只显示前50条)";
		}
		else
			title = "搜索结果(" + resultCount + ")";
		
		goodSearchDialog.setTitleText(title);
		goodSearchDialog.setPromoteGoods(goodList);
		goodSearchDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PromoteGood good = (PromoteGood) ((ListView) parent)
						.getItemAtPosition(position);
				// Index -1 makes the goods edit dialog append the chosen good.
				showGoodEditDialog(-1, good);
				goodSearchDialog.dismiss();
			}
		});

	}
	
	/**
	 * Same flow as the product edit dialog: a non-negative index replaces that good and -1
	 * appends; both quantity and price are required before the list and totals are refreshed.
	 */
	private void showGoodEditDialog(final int index, final PromoteGood pg) {
		final PromotionGoodDetailDialog dialog = new PromotionGoodDetailDialog(
				this, R.style.popup_dialog_style);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.CENTER);
		win.setWindowManager((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE), null, null);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.setPromoteGood(pg);
		
		showSoftKeyboard();
		
		dialog.setButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_promotion_good_cancel:
					dialog.dismiss();
					break;
				case R.id.dialog_promotion_good_done:
					String num = dialog.getNum();
					String price = dialog.getPrice();
					if (StringUtil.isEmpty(num)) {
						ToastUtil.showToast(EditPromotionActivity.this,
								"请输入数量");
					} else if (StringUtil.isEmpty(price)) {
						ToastUtil.showToast(EditPromotionActivity.this,
								"请输入价格");
					} else {
						PromoteGood good = dialog.collectPromoteGood();
						if (index >= 0) {
							goodList.set(index, good);
						} else {
							goodList.add(good);
						}

						goodAdapter = new PromotionGoodAdapter(
								EditPromotionActivity.this, goodList,
								EditPromotionActivity.this);
						goodListView.setAdapter(goodAdapter);
						ListViewUtils.setListViewHeightByChildren(goodListView);
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						
						// Recomputes the goods count and total once the rebuilt adapter is in
						// place.
						onListChanged(goodList);
						dialog.dismiss();
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Adapter callback and direct recompute: total cost is the sum of expectedSales times price,
	 * so 10 units at 2.5 plus 4 units at 3 gives 37.
	 */
	@Override
	public void onProductsChanged(List<Product> products) {
		productList = products;
		double productTotalValue = 0.0;
		for (int i = 0; i < products.size(); i++) {
			Product p = products.get(i);
			double amount = StringUtil.parseDoubleSafe(p.getExpectedSales())
					* StringUtil.parseDoubleSafe(p.getPrice());
			productTotalValue += amount;
		}
		// The count shown is the number of product rows, not the sum of their quantities.
		productCountView.setText(products.size() + "");
		productTotalView.setText("花费总金额: "
				+ NumberFormatUtils.formatCurrency(productTotalValue));
	}
	
	/**
	 * Parses only a leading yyyy-MM-dd from position 0 in the default time zone and returns that
	 * day's midnight in milliseconds.
	 */
	public static long parseDateMillis(String dateStr) {
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		ParsePosition pos = new ParsePosition(0);
		Date date = formatter.parse(dateStr, pos);
		return date.getTime();

	}

	/**
	 * @param dateStr1
	 * @param dateStr2
	 * @return dateStr1日期是否不小于dateStr2日期(dateStr数据格式为 : yyyy-MM-dd)
	 */
	public static boolean isDateOnOrAfter(String dateStr1, String dateStr2) {
		// Uses >= so the same day counts as on-or-after; both the start and end date rules rely on
		// this.
		return parseDateMillis(dateStr1) >= parseDateMillis(dateStr2);
	}

	/**
	 * The target view must be a TextView; its current text is passed in as "flag" and the length
	 * limit is passed as a string under "limit".
	 */
	private void startInputActivity(int requestCode, View targetView,
			String title, int number) {
		Intent intent = new Intent(this, EditInputActivity.class);
		String result = ((TextView) targetView).getText().toString();
		intent.putExtra("flag", result);
		intent.putExtra("title", title);
		intent.putExtra("limit", String.valueOf(number));
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 滚动到底部
	 */
	private void scrollToBottom() {
		// Posting defers the scroll until the main looper has handled the pending layout of the
		// changed views.
		uiHandler.post(new Runnable() {
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	/**
	 * Lazily creates the exit dialog once and reapplies its window settings on each call.
	 */
	private VisitSummaryHintDialog getVisitSummaryHintDialog() {
		if (exitDialog == null)
			exitDialog = new VisitSummaryHintDialog(this,
					R.style.popup_dialog_style);
		Window win = exitDialog.getWindow();
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		win.setWindowManager((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE), null, null);
		exitDialog.setCanceledOnTouchOutside(true);
		win.setWindowAnimations(R.style.ContactAnimationPreview);
		return exitDialog;
	}

	/**
	 * The confirm button finishes the activity and dismisses the dialog, discarding any edits;
	 * cancel only dismisses it.
	 */
	private void showExitConfirm() {
		VisitSummaryHintDialog dialog = getVisitSummaryHintDialog();
		dialog.show();
		dialog.setClickListener(new View.OnClickListener() {

			@Override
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
	 * Checks the fields in form order and toasts the first one missing: customer, amount, start,
	 * end, leader, approver, then at least one product; goods are not required.
	 */
	private boolean validateForm() {
		boolean isValide = false;
		// The customer counts as present only when both its id and its name are non-blank.
		if (!(isBlank(clientIdView) || isBlank(clientNameView))) {
			if((isBlank(priceView))){
				ToastUtil.showShortToastNoGravity(this, "申请费用不能为空");
			}else if (isBlank(startTimeView) ) {
				ToastUtil.showShortToastNoGravity(this, "促销开始时间不能为空");
			} else if (isBlank(endTimeView)) {
				ToastUtil.showShortToastNoGravity(this, "促销结束时间不能为空");
			} else if (isBlank(chargePersonIdView) || isBlank(chargePersonNameView)) {
				ToastUtil.showShortToastNoGravity(this, "负责人不能为空");
			} else if (isBlank(auditPersonIdView) || isBlank(auditPersonNameView)) {
				ToastUtil.showShortToastNoGravity(this, "审核人不能为空");
			} else {
				if (productList == null || productList.size() <= 0) {
					ToastUtil.showShortToastNoGravity(this, "促销产品信息不能为空");
				} else {
					isValide = true;
				}
			}
		} else
			ToastUtil.showShortToastNoGravity(this, "客户名称不能为空");

		return isValide;
	}

	/**
	 * True only when every listed field is blank and no products are selected; the description and
	 * goods are not considered.
	 */
	private boolean isFormEmpty() {
		return isBlank(clientNameView) 
				&& isBlank(priceView) 
				&& isBlank(startTimeView) 
				&& isBlank(endTimeView) 
				&& isBlank(chargePersonNameView) 
				&& isBlank(auditPersonNameView)
				&& (productList == null || productList.size() <= 0);
	}

	@Override
	public void onBackPressed() {
		// An empty form closes at once, while anything entered asks for confirmation first.
		if (isFormEmpty()) {
			finish();
		} else {
			showExitConfirm();
		}
	}

	/**
	 * Whitespace-only text counts as blank.
	 */
	private boolean isBlank(TextView tv) {
		return StringUtil.isEmpty(tv.getText().toString().trim());
	}

	/**
	 * Goods total is the sum of price times quantity, so a good at 5 with quantity 3 adds 15; the
	 * count is the number of goods rows.
	 */
	@Override
	public void onListChanged(List<PromoteGood> list) {
		goodList = list;
		double goodTotalValue = 0.0;
		for (int i = 0; i < goodList.size(); i++) {
			PromoteGood good = goodList.get(i);
			double amount = StringUtil.parseDoubleSafe(good.getPrice())
					* StringUtil.parseDoubleSafe(good.getNum());
			goodTotalValue += amount;
		}
		goodCountView.setText(goodList.size() + "");
		goodTotalView.setText("花费总金额: "
				+ NumberFormatUtils.formatCurrency(goodTotalValue));
	}
}
