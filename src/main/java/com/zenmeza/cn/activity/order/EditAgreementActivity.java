/*
 * Lets the user edit an existing agreement that arrives in the intent as "beanDetail"; every edit
 * is written both to its TextView and to the shared AgreementBean. onCreate fills the fixed fields
 * from that bean and starts a background load of the extra form fields for the current user and
 * the agreement's order id. Each row opens a text editor, a date picker, a list dialog, a picker
 * activity or a server-loaded pay-method dialog, and results come back through onActivityResult or
 * inline callbacks. Saving validates the bean, turns it and the extra fields into JSON and posts
 * it off the UI thread. On success the bean is posted on the EventBus and the screen finishes with
 * RESULT_OK.
 */
package com.zenmeza.cn.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.BillKeys;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.OrderIssueDialog;
import com.zenmeza.cn.dialog.VisitSummaryHintDialog;
import com.zenmeza.cn.entity.AgreementBean;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.entity.OrderIssue;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FormUtils;
import com.zenmeza.cn.util.ListDialogUtil;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title:EditAgreementActivity</p>
 * <p>Function: 合同编辑界面 </p>
 */
public class EditAgreementActivity extends BaseActivity{

	TextView saveButton;
	SimpleDateFormat dateFormat;
	private TextView titleView;
	private TextView numView;
	private TextView customView;
	private TextView customSignView;
	private TextView signTimeView;
	private TextView moneyView;
	private TextView startTimeView;
	private TextView endTimeView;
	private TextView auditUserView;
	private TextView statusView;
	private TextView linkBusiView;
	private TextView payMethodView;
	private TextView payAddressView;
	private TextView serviceView;
	private TextView contentView;
	private TextView memoView;
	LinearLayout extraLayout;
	ScrollView scrollView;
	CheckBox checkBox;
	/**
	 * Expanded state of the extra-field section: 0 means collapsed, 1 means expanded. Only the
	 * checkbox click listener changes it.
	 */
	int extraExpanded = 0;
	private ListView itemListView;
	private DynamicFormAdapter itemAdapter;
	/**
	 * Extra fields that are validated and sent on save. They are first filled with the bean's
	 * entries (the same objects, not copies) and later replaced by the list the server returns.
	 */
	private List<DynimacFormBean> fieldItems = new ArrayList<DynimacFormBean>();
	/**
	 * Extra-field row last tapped. FormFieldLauncher starts its editor, and onActivityResult hands
	 * it back to FormFieldLauncher so the returned value can be applied.
	 */
	private DynimacFormBean selectedItem;
	/**
	 * The agreement being edited and the single source for validateForm, buildRequestJson and
	 * isFormBlank, so every edit path must update it as well as its view.
	 */
	AgreementBean bean;
	String flag;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_agreement_add);
		initBackButton();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		// Required: initViews and the load below call methods on this bean with no null check, so
		// a missing extra throws at startup.
		bean = (AgreementBean) intent.getSerializableExtra("beanDetail");
		setTitleText("编辑合同");
		initViews();
		// Started after initViews so the adapter already exists when the result handler calls
		// setBeans on it. The params are the BaseActivity userId and the order id as a string.
		new FieldItemLoadTask().execute(new String[]{userId, bean.getOrderId()+""});
	}
	
	private void initViews() {
		
		saveButton = (TextView) findViewById(R.id.order_release_save_btn);
		saveButton.setOnClickListener(this);

		itemListView = (ListView) findViewById(R.id.expand_listview);
		itemListView.setOnItemClickListener(new SelectItemListener());
		if (itemAdapter == null){
			// Guards addAll, which would throw on a bean with no extra-field list.
			if (bean.getFieldItemJson() != null) {
				fieldItems.addAll(bean.getFieldItemJson());
			}
			itemAdapter = new DynamicFormAdapter(context, bean.getFieldItemJson());
		}else{
			itemAdapter.notifyDataSetChanged();	
		}
		itemListView.setAdapter(itemAdapter);
		
		findViewById(R.id.add_agreement_layout_title).setOnClickListener(this);
		findViewById(R.id.add_agreement_layout_num).setOnClickListener(this);
		findViewById(R.id.add_agreement_layout_custom).setOnClickListener(this);
		findViewById(R.id.add_agreement_layout_custom_sign).setOnClickListener(this);
		findViewById(R.id.add_agreement_layout_sign_time).setOnClickListener(this);
		findViewById(R.id.add_agreement_layout_agr_money).setOnClickListener(this);
		findViewById(R.id.add_agreement_layout_start_time).setOnClickListener(this);
		findViewById(R.id.add_agreement_layout_end_time).setOnClickListener(this);
		findViewById(R.id.add_agreement_layout_audo_man).setOnClickListener(this);
		findViewById(R.id.add_agreement_layout_agreement_status).setOnClickListener(this);
		findViewById(R.id.add_agreement_layout_link_busi).setOnClickListener(this);
		findViewById(R.id.add_agreement_layout_pay_method).setOnClickListener(this);
		findViewById(R.id.add_agreement_layout_pay_address).setOnClickListener(this);
		findViewById(R.id.add_agreement_layout_service).setOnClickListener(this);
		findViewById(R.id.add_agreement_layout_agreement_content).setOnClickListener(this);
		findViewById(R.id.add_agreement_layout_memo).setOnClickListener(this);
		
		titleView = (TextView)findViewById(R.id.add_agreement_title);
		numView = (TextView)findViewById(R.id.add_agreement_num);
		customView = (TextView)findViewById(R.id.add_agreement_custom);
		customSignView = (TextView)findViewById(R.id.add_agreement_custom_sign);
		signTimeView = (TextView)findViewById(R.id.add_agreement_sign_time);
		moneyView = (TextView)findViewById(R.id.add_agreement_agr_money);
		startTimeView = (TextView)findViewById(R.id.add_agreement_start_time);
		endTimeView = (TextView)findViewById(R.id.add_agreement_end_time);
		auditUserView = (TextView)findViewById(R.id.add_agreement_audo_man);
		statusView = (TextView)findViewById(R.id.add_agreement_agreement_status);
		linkBusiView = (TextView)findViewById(R.id.add_agreement_link_busi);
		payMethodView = (TextView)findViewById(R.id.add_agreement_pay_method);
		payAddressView = (TextView)findViewById(R.id.add_agreement_pay_address);
		serviceView = (TextView)findViewById(R.id.add_agreement_service);
		contentView = (TextView)findViewById(R.id.add_agreement_agreement_content);
		memoView = (TextView)findViewById(R.id.add_agreement_memo);
		extraLayout = (LinearLayout) findViewById(R.id.add_order_xt_layout);
		scrollView = (ScrollView) findViewById(R.id.order_scrollview);
		checkBox = (CheckBox) findViewById(R.id.add_order_xuan_checkbox);
		scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		// The toggle follows extraExpanded, not the checkbox's own state, and then sets the
		// checkbox to match, so the two stay in step on each tap.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (extraExpanded == 0){
					extraLayout.setVisibility(View.VISIBLE);
					extraExpanded = 1;
					checkBox.setChecked(true);
				}else{
					extraLayout.setVisibility(View.GONE);
					extraExpanded = 0;
					checkBox.setChecked(false);
				}
			}
		});
		// Runs last because fillForm writes into the TextViews assigned above.
		fillForm(bean);
		
	}

	/**
	 * Copies each bean value into its view only when it is non-empty or positive, so empty values
	 * leave the layout's default text or hint in place. The pay method needs both a display text
	 * and an id above 0.
	 */
	public void fillForm(AgreementBean bean) {
		if (bean != null) {
			if (!TextUtils.isEmpty(bean.getOrderTitle())) {
				titleView.setText(bean.getOrderTitle());
			}
			if (!TextUtils.isEmpty(bean.getOrderNo())) {
				numView.setText(bean.getOrderNo());
			}
			if (!TextUtils.isEmpty(bean.getCustName())) {
				customView.setText(bean.getCustName());
			}
			if (!TextUtils.isEmpty(bean.getOrderUserName())) {
				customSignView.setText(bean.getContactUser());
			}
			if (!TextUtils.isEmpty(bean.getOrderDate())) {
				signTimeView.setText(bean.getOrderDate());
			}
			if (!TextUtils.isEmpty(bean.getSum())) {
				moneyView.setText(bean.getSum());
			}
			if (!TextUtils.isEmpty(bean.getStartTime())) {
				startTimeView.setText(bean.getStartTime());
			}
			if (!TextUtils.isEmpty(bean.getEndTime())) {
				endTimeView.setText(bean.getEndTime());
			}
			if (!TextUtils.isEmpty(bean.getAuditUserName())) {
				auditUserView.setText(bean.getAuditUserName());
			}
			if (bean.getState() > 0) {
				statusView.setText(getOrderStateText(bean.getOrderState()));
			}
			if (!TextUtils.isEmpty(bean.getChanceName())) {
				linkBusiView.setText(bean.getChanceName());
			}
			if (!TextUtils.isEmpty(bean.getPayMethodDisplay())&&bean.getPayMethod()>0) {
				payMethodView.setText(bean.getPayMethodDisplay());
			}
			if (!TextUtils.isEmpty(bean.getDeliverAddr())) {
				payAddressView.setText(bean.getDeliverAddr());
			}
			if (!TextUtils.isEmpty(bean.getProductService())) {
				serviceView.setText(bean.getProductService());
			}
			if (!TextUtils.isEmpty(bean.getContractText())) {
				contentView.setText(bean.getContractText());
			}
			if (!TextUtils.isEmpty(bean.getMemo())) {
				memoView.setText(bean.getMemo());
			}
		}
	}
	
	/**
	 * Maps a state code to its label: 1, 2 and 3 give the three labels, and any other code gives
	 * "". These codes match the status dialog, which stores index + 1, so picking the second entry
	 * stores 2, and 2 maps back to the same label.
	 */
	public String getOrderStateText(int orderState){
		String orderText = "";
		switch (orderState) {
		case 1:
			orderText = "执行中";
			break;
		case 2:
			orderText = "结束";
			break;
		case 3:
			orderText = "意外中止";
			break;

		}
		return orderText;
	}

	@Override
	public void onBackPressed() {
		// Leaves right away when none of the key fields hold a value; otherwise asks for
		// confirmation first.
		if (isFormBlank()) {
			super.onBackPressed();
		} else {
			showExitDialog();
		}
	}

	/**
	 * onClick event of layouts.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.order_release_save_btn:{
			// Submits only when the network check and validateForm both pass. The task is given
			// the user id and the order id, and it builds the JSON body in the background.
			if(NetworkUtil.getInstance().checkNetworkOrToast(this)){
				if (validateForm()){
					try {
						SubmitAgreementTask task = new SubmitAgreementTask();
						task.execute(new String[]{userId, bean.getOrderId()+""});
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showShortToastNoGravity(this, "订单提交错误, 请稍候尝试");
					}
				}
			}
		}
			break;
		case R.id.add_agreement_layout_title:
			// Request codes 1 to 11 pair each row with a case in onActivityResult. The last
			// argument is the input limit passed to the editor.
			startInputActivity(1, titleView, "合同标题", 64);
			break;
		case R.id.add_agreement_layout_num:
			startInputActivity(2, numView, "合同编号", 64);
			break;
		case R.id.add_agreement_layout_custom: 
			// Customer picker; its result comes back as request 3, carrying "custId" and
			// "custName".
			Intent intent_song = new Intent(this, ClientUserSelectActivity.class);
			intent_song.putExtra("back", "合同跟踪");
			startActivityForResult(intent_song, 3);
			break;

		case R.id.add_agreement_layout_custom_sign: // 客户签约人
			startInputActivity(4, customSignView, "客户签约人", 32);
			break;
		case R.id.add_agreement_layout_agr_money: // 合同金额
			startInputActivity(5, moneyView, "合同金额", 12);
			break;
		case R.id.add_agreement_layout_sign_time: // 签约日期
			// The picker opens on the bean's current sign date, and the chosen value is stored in
			// both the bean and the view.
			DateTimePickerPopup.create(context)
				.withDate(bean.getOrderDate(), "yyyy-MM-dd")
				.open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {
					@Override
					public void onDateTimeSelected(String year, String month, String day, String label) {
						// The value stored and shown is the one the picker passes as day,
						// for a picker opened with "yyyy-MM-dd".
						bean.setOrderDate(day);
						signTimeView.setText(day);
					}
				});
			break;
		case R.id.add_agreement_layout_start_time: // 开始时间
			DateTimePickerPopup.create(context)
				.withDate(bean.getStartTime(), "yyyy-MM-dd")
				.open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {
					@Override
					public void onDateTimeSelected(String year, String month, String day, String label) {
						// Both pickers call isValidDateRange with the end date first and the start
						// date second. A new start date is checked against the stored end date,
						// and a rejected pick leaves the old value unchanged.
						if(!TextUtils.isEmpty(bean.getEndTime()) && !DateUtils.isValidDateRange(bean.getEndTime(), day)){
							ToastUtil.showToast("开始时间不能大于结束时间");
							return;
						}
						bean.setStartTime(day);
						startTimeView.setText(day);
					}
				});
			break;
		case R.id.add_agreement_layout_end_time: // 结束时间
			DateTimePickerPopup.create(context)
				.withDate(bean.getEndTime(), "yyyy-MM-dd")
				.open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {
					@Override
					public void onDateTimeSelected(String year, String month, String day, String label) {
						// Mirror of the start-date check: the new end date is compared with the
						// stored start date, and the check is skipped when no start date is set.
						if(!TextUtils.isEmpty(bean.getStartTime()) && !DateUtils.isValidDateRange(day, bean.getStartTime())){
							ToastUtil.showToast("结束时间不能小于开始时间");
							return;
						}
						bean.setEndTime(day);
						endTimeView.setText(day);
					}
				});
			break;
		case R.id.add_agreement_layout_audo_man: // 审批人
			// Only the agreement's owner, whose userId matches, with update authority 1 may pick
			// the approver. The choice returns as request 6.
			if (userId.equals(bean.getUserId()+"")&& 1 == bean.getUpdateAuthority()){
				Intent intent2 = new Intent(this, OrderChooseUserActivity.class);
				intent2.putExtra("titelName", "选择审批人");
				startActivityForResult(intent2, 6);
			}else{
				showToast("您不能选择审批人");
			}
			
			break;
		case R.id.add_agreement_layout_agreement_status: // 合同状态
			// The order of this list defines the stored state codes: index + 1 gives 1, 2 or 3,
			// which getOrderStateText turns back into the same labels.
			final List<String> statuses = new ArrayList<String>();
			statuses.add("执行中");
			statuses.add("结束");
			statuses.add("意外中止");
			ListDialogUtil.showListDialog(context, statuses, "合同状态", new ListDialogUtil.ItemSelectListener() {
				@Override
				public void onItemSelected(String label, int index) {
					statusView.setText(statuses.get(index));
					bean.setOrderState(index + 1);
				}
			});
			break;
		case R.id.add_agreement_layout_link_busi: // 关联商机
            // Only the owner may link an opportunity, and only once a customer id above 0 is set,
            // because the picker is filtered by that customer. The result returns as request 7.
            if (userId.equals(bean.getUserId()+"")) {
                if (bean.getCustId() > 0) {
                    Intent chanceintent = new Intent(this, BusinessChooseOrderActivity.class);
                    chanceintent.putExtra("custId", bean.getCustId()+"");

                    startActivityForResult(chanceintent, 7);
                } else {
                    ToastUtil.showLongToast(this, "请先选择客户后再执行此操作");
                }
            }else {
            	showToast("商机不能修改");
			}
			break;
		case R.id.add_agreement_layout_pay_method: // 付款方式
			// The pay-method options are fetched from the server on every tap; the dialog opens
			// once the response arrives.
			PayMethodLoadTask task1 = new PayMethodLoadTask();
			task1.execute(new String[]{BillKeys.PAY_METHOD_KEY});
			break;
		case R.id.add_agreement_layout_pay_address: // 交付地点
			startInputActivity(8, payAddressView, "交付地点", 64);
			break;
		case R.id.add_agreement_layout_service: // 产品/服务
			startInputActivity(9, serviceView, "产品/服务", 1000);
			break;
		case R.id.add_agreement_layout_agreement_content: // 合同正文
			startInputActivity(10, contentView, "合同正文", 1000);
			break;
		case R.id.add_agreement_layout_memo: // 备注
			startInputActivity(11, memoView, "备注", 200);
			break;
		default:
			break;
		}
	}

	/**
	 * <p>Title:onActivityResult</p>
	 * <p>Function: 处理各编辑项返回的数据 </p>
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled editors and pickers are ignored, so the previous values stay.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 1:
				// Each text editor returns its value under "flag", the same key startInputActivity
				// uses to pass the current text in.
				String title = data.getStringExtra("flag");
				titleView.setText(title);
				bean.setOrderTitle(title);
				// An emptied title clears the text and shows a red prompt as the hint. The bean
				// keeps the empty value, so validateForm will reject it.
				if (StringUtil.isNotEmpty(title)) {
					titleView.setHint("");
				} else {
					titleView.setHint("请输入合同标题");
					titleView.setHintTextColor(getResources().getColor(R.color.red));
				}
				break;
			case 2:
				String orderNo = data.getStringExtra("flag");
				numView.setText(orderNo);
				bean.setOrderNo(orderNo);
				if (StringUtil.isNotEmpty(orderNo)) {
					numView.setHint("");
				} else {
					numView.setHint("请输入合同编号");
					numView.setHintTextColor(getResources().getColor(R.color.red));
				}
				break;
			case 3:
				String custIdStr = data.getStringExtra("custId");
                String custName = data.getStringExtra("custName");
                if(!StringUtil.isEmpty(custIdStr)){
                	// Ids are compared as strings: a bean custId of 42 matches "42". When the
                	// customer changes, the linked opportunity is cleared, because it was chosen
                	// from the old customer's list.
                	if (!custIdStr.equals(bean.getCustId()+"")){
        				linkBusiView.setText("");
        				bean.setChanceId(0);
        				bean.setChanceName("");
        			}
        			// Long.parseLong throws on a non-numeric id; the empty check above only rules
        			// out a missing or empty one.
        			bean.setCustId(Long.parseLong(custIdStr));
        			bean.setCustName(custName);
                    customView.setText(custName);
                }
                break;
			case 4:
				String contactUser = data.getStringExtra("flag");
				bean.setContactUser(contactUser);
				customSignView.setText(contactUser);
				break;
			case 5:
				String sum = data.getStringExtra("flag");
				moneyView.setText(sum);
				bean.setSum(sum);
				break;
			case 6:
				// This local userId hides the activity's userId field for the rest of the switch.
				// parseLong throws if the picker returns no id.
				String userId = data.getStringExtra("userId");
	            String userName = data.getStringExtra("userName");
	            bean.setAuditUserId(Long.parseLong(userId));
				bean.setAuditUserName(userName);
				if (StringUtil.isNotEmpty(userName)) {
					auditUserView.setText(userName);
					auditUserView.setHint("");
				} else {
					auditUserView.setHint("必填项");
				}
				break;
			case 7:
				long chanceId = data.getLongExtra("chanceId", 0);
	            // A chanceId of 0 is the default for a missing extra, so the current link is kept.
	            if (chanceId != 0){
	                String chanceName = data.getStringExtra("chanceName");
	                linkBusiView.setText(chanceName);
	                bean.setChanceId(chanceId);
	                bean.setChanceName(chanceName);
	            }
				break;
			case 8:
				String deliverAddr = data.getStringExtra("flag");
				payAddressView.setText(deliverAddr);
				bean.setDeliverAddr(deliverAddr);
				break;
			case 9:
				String productService = data.getStringExtra("flag");
				serviceView.setText(productService);
				bean.setProductService(productService);
				break;
			case 10:
				String contractText = data.getStringExtra("flag");
				contentView.setText(contractText);
				bean.setContractText(contractText);
				break;
			case 11:
				String memo = data.getStringExtra("flag");
				memoView.setText(memo);
				bean.setMemo(memo);
				break;
			default:
				break;
			}
			
			// Runs for every OK result, including the fixed-field request codes, with the tapped
			// extra-field row. Whatever it returns becomes the new selection, and the list is then
			// redrawn.
			selectedItem = FormFieldLauncher.applyFormResult(requestCode, resultCode, data, selectedItem);
			if (itemAdapter != null) {
				itemAdapter.notifyDataSetChanged();
			}
		}
		
	}

	/**
	 * Checks the fields in display order and stops at the first missing one with a toast. An
	 * approver id of 0 and an order state of 0 both mean not chosen. checkRequiredFields returning
	 * true also blocks the save.
	 */
	private boolean validateForm() {
        boolean result = false;

        if (StringUtil.isEmpty(bean.getOrderTitle())) {
        	ToastUtil.showShortToastNoGravity(this, "合同标题不能为空!");
            return result;
        } else if (StringUtil.isEmpty(bean.getOrderNo())) {
            ToastUtil.showShortToastNoGravity(this, "合同编号不能为空!");
            return result;
        } else if (StringUtil.isEmpty(bean.getCustId()) || StringUtil.isEmpty(bean.getCustName())) {
            ToastUtil.showShortToastNoGravity(this, "签约客户不能为空!");
            return result;
        } else if (StringUtil.isEmpty(bean.getOrderDate())) {
            ToastUtil.showShortToastNoGravity(this, "签约时间不能为空!");
            return result;
        } else if (StringUtil.isEmpty(bean.getStartTime())) {
            ToastUtil.showShortToastNoGravity(this, "开始时间不能为空!");
            return result;
        }  else if (StringUtil.isEmpty(bean.getEndTime())) {
            ToastUtil.showShortToastNoGravity(this, "结束时间不能为空!");
            return result;
        } else if (bean.getAuditUserId() == 0 || StringUtil.isEmpty(bean.getAuditUserName())) {
            ToastUtil.showShortToastNoGravity(this, "审批人不能为空!");
            return result;
        } else if(bean.getOrderState()==0){
        	ToastUtil.showShortToastNoGravity(this, "合同状态不能为空!");
            return result;
        } else if (FormUtils.checkRequiredFields(fieldItems)) {
            return result;
        }
		result = true;
        return result;
    }

	/**
	 * Called from the submit task's background thread. userId comes from the activity, not the
	 * bean, and the extra fields go in as a nested array under "fieldItemJson".
	 */
	private String buildRequestJson() throws JSONException {
		JSONObject requestObj = new JSONObject();
		requestObj.put("custId", bean.getCustId());
		requestObj.put("auditUserId", bean.getAuditUserId());
		requestObj.put("contactUser", bean.getContactUser());
		requestObj.put("deliverAddr", bean.getDeliverAddr());
		requestObj.put("chanceId", bean.getChanceId());
		requestObj.put("memo", bean.getMemo());
		requestObj.put("userId", userId);
		requestObj.put("orderState", bean.getOrderState());
		requestObj.put("orderTitle", bean.getOrderTitle());
		requestObj.put("orderNo", bean.getOrderNo());
		requestObj.put("orderDate", bean.getOrderDate());
		requestObj.put("sum", bean.getSum());
		requestObj.put("startTime", bean.getStartTime());
		requestObj.put("endTime", bean.getEndTime());
		requestObj.put("payMethod", bean.getPayMethod());
		requestObj.put("productService", bean.getProductService());
		requestObj.put("contractText", bean.getContractText());
		// put attr items array
		requestObj.put("fieldItemJson",FormUtils.toJsonArray(fieldItems));
		return requestObj.toString();
	}
	
	/**
	 * Passes the view's current trimmed text as "flag" so the editor opens with it, and passes the
	 * limit as a string.
	 */
	private void startInputActivity(int requestCode, TextView textView, String title, int limit) {
		Intent intent= new Intent(this, EditInputActivity.class);
		intent.putExtra("flag", textView.getText().toString().trim());
		intent.putExtra("title", title);
		intent.putExtra("back", "合同跟踪");
		intent.putExtra("limit", String.valueOf(limit));
		startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * <p>Function: 处理返回键操作</p>
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first press of a held back key and returns true to consume it. When the
		// form is blank it calls onBackPressed, which checks again and then leaves.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isFormBlank()) {
				onBackPressed();
			} else {
				showExitDialog();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * <p>Title:isFormBlank</p>
	 * <p>Function: 判断用户是否有过操作</p>
	 */
	public boolean isFormBlank() {
		// Looks at just five fields (customer name, number, title, sign date and amount); a value
		// in any one of them counts as entered data.
		if (StringUtil.isEmpty(bean.getCustName()) && StringUtil.isEmpty(bean.getOrderNo())
				&& StringUtil.isEmpty(bean.getOrderTitle()) && StringUtil.isEmpty(bean.getOrderDate())
				&& StringUtil.isEmpty(bean.getSum())) {
			return true;
		}
		return false;
	}
	
	/**
	 * <p>Title:showExitDialog</p>
	 * <p>Function: 弹出对话框</p>
	 */
	private VisitSummaryHintDialog popupDialog = null;
	private void showExitDialog() {
		if (popupDialog == null) {
			popupDialog = new VisitSummaryHintDialog(EditAgreementActivity.this, R.style.popup_dialog_style);
		}
		Window window = popupDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
		popupDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		popupDialog.show();

		// The listener is set on each show. dialog_call finishes the activity and then dismisses
		// the dialog; dialog_cancle only dismisses it.
		popupDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_call:
					EditAgreementActivity.this.finish();
					EditAgreementActivity.this.popupDialog.dismiss();
					break;
				case R.id.dialog_cancle: {
					EditAgreementActivity.this.popupDialog.dismiss();
				}
					break;
				}
			}
		});
	}

	/**
	 * Created with the activity, so posted runnables run on the main thread.
	 */
	private Handler keyboardHandler = new Handler();

	/**
	 * <p>Title:showSoftKeyboard</p>
	 * <p>Function: 延时切换软键盘</p>
	 */
	@Override
	public void showSoftKeyboard() {
		// After a 100 ms delay this toggles the soft keyboard, so it hides a shown keyboard and
		// shows a hidden one.
		keyboardHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);
	}

	/**
	 * Raw AsyncTask: the cast to String[] works because execute is handed a String[] as its whole
	 * varargs array.
	 */
	private class FieldItemLoadTask extends AsyncTask {
		private LoadingDialog loadingDialog = null;
		@Override
		protected Object doInBackground(Object[] params) {
			return requestFieldItems((String[]) params);
		}
		@Override
		protected void onPostExecute(Object result) {
			onFieldItemsLoaded((String) result);
		}
		protected String requestFieldItems(String... params) {
			return ApiRequests.updateContractFormFields(params[0], params[1]);
		}
		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showTipDialog(context, "正在加载数据, 请稍候...");
		}
		protected void onFieldItemsLoaded(String response) {
			// The loading dialog is dismissed before parsing, so it closes even when the response
			// is rejected or fails to parse.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			try {
				// Only a non-empty parsed list replaces the fields. It is copied into fieldItems
				// and handed to both the bean and the adapter; a null or empty list, or an
				// exception, keeps the fields taken from the bean.
				if (SessionManager.getInstance().handleResponseCode(context, response)) {
					Type listType = new TypeToken<List<DynimacFormBean>>() {}.getType();
					List<DynimacFormBean> beans = new Gson().fromJson(response, listType);
					if (beans != null && beans.size() > 0) {
						fieldItems.clear();
						fieldItems.addAll(beans);
						bean.setFieldItemJson(fieldItems);
						itemAdapter.setBeans(fieldItems);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 
	 * <p>Title: SelectItemListener</p>
	 * <p>Function: 扩展字段listview 列表点击后事件处理</p>
	 */
	public class SelectItemListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stored so onActivityResult can pass this row back to FormFieldLauncher when its
            // editor returns.
            selectedItem = itemAdapter.getBean(position);
            FormFieldLauncher.launchInputForm(EditAgreementActivity.this, itemAdapter, selectedItem);
        }
    }
	
	private class SubmitAgreementTask extends AsyncTask {
		LoadingDialog loadingDialog;

		@Override
		protected Object doInBackground(Object[] params) {
			return requestSubmit((String[])params);
		}
		@Override
		protected void onPostExecute(Object result) {
			onSubmitResult((String) result);
		}

		/**
		 * A JSONException while building the body leaves the response null, and that null is
		 * passed on to onSubmitResult.
		 */
		protected String requestSubmit(String ... params) {
			String response = null;
			try {
				response = ApiRequests.saveOrderContract(params[0], params[1], buildRequestJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showDialog(EditAgreementActivity.this);
		}

		protected void onSubmitResult(String response) {
			try {
				// The server's msg is toasted whatever the result. Only result true posts the
				// edited bean on the EventBus, sets RESULT_OK with an empty intent and finishes.
				if (SessionManager.getInstance().handleResponseCode(EditAgreementActivity.this, response)) {
					JSONObject json = new JSONObject(response);
					boolean result = json.getBoolean("result");
					String msg = json.getString("msg");
					ToastUtil.showShortToastNoGravity(EditAgreementActivity.this, msg);
					if (result) {
						EventBus.getDefault().post(bean);
						Intent i = new Intent();
						EditAgreementActivity.this.setResult(Activity.RESULT_OK, i);
						EditAgreementActivity.this.finish();
					}
				}
				// The loading dialog is dismissed on both the normal path and the JSONException
				// path.
				if(loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		}
	}
	
	private class PayMethodLoadTask extends AsyncTask {
		/**
		 * Holds the code-item key so the result handler can choose the dialog title.
		 */
		String payType;
		LoadingDialog loadingDialog;

		@Override
		protected Object doInBackground(Object[] params) {
			return requestPayMethods((String[]) params);
		}
		@Override
		protected void onPostExecute(Object result) {
			onPayMethodsLoaded((String) result);
		}
		protected String requestPayMethods(String ... params) {
			payType = params[0];
			return ApiRequests.queryCodeItemAlt(userId, params[0]);

		}
		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showDialog(context);
		}
		protected void onPayMethodsLoaded(String response) {
			try {
				if (SessionManager.getInstance().handleResponseCode(context,response)){
					Type listType = new TypeToken<List<OrderIssue>>() {
                	}.getType();
                	List<OrderIssue> beans = new Gson().fromJson(response, listType);
					showIssueDialog(beans, payType);
                }
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Dismissing in finally closes the loading dialog even when parsing throws.
				DialogManager.getInstance().dismissDialog(loadingDialog);
			}
		}
	}
	
	/**
	 * Sets the title from the key; this screen only passes the pay-method key. A tapped item's key
	 * is parsed as an int pay-method id, which throws on a non-numeric key, and its text becomes
	 * the display value stored in the bean.
	 */
	private void showIssueDialog(List<OrderIssue> issues, String keyString) {
		final OrderIssueDialog flagDialog = new OrderIssueDialog(context,
                R.style.popup_dialog_style);

		Window window = flagDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE),
                null, null);
		flagDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		flagDialog.show();

		if(BillKeys.BILL_STATE_KEY.equals(keyString)){
            flagDialog.setTitleText("请选择是否开票");
        }else if(BillKeys.PAY_METHOD_KEY.equals(keyString)){
            flagDialog.setTitleText("请选择付款方式");
        }else if(BillKeys.PROCEEDS_RECORD_TYPE_KEY.equals(keyString)){
            flagDialog.setTitleText("请选择分类");
        }else if(BillKeys.PROCEEDS_BATCH_KEY_2.equals(keyString)){
            flagDialog.setTitleText("请选择回款期次");
        }
        flagDialog.setIssues(issues);
        flagDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderIssue item = (OrderIssue) ((ListView) parent).getItemAtPosition(position);
				bean.setPayMethod(Integer.parseInt(item.getKey()));
				bean.setPayMethodDisplay(item.getText());
				payMethodView.setHint("");
				payMethodView.setText(item.getText());
                flagDialog.dismiss();
            }
        });
	}
	
	
}
