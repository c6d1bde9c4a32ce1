/*
 * Shows one order's base details: its text fields, its product list and its dynamic form fields.
 * The order first comes from the "bean" serializable argument and can later be replaced by an
 * Order posted on EventBus. Both paths go through bindOrder, which fills every field and rebinds
 * both lists. A field with empty text hides the whole row that holds it. The phone button opens a
 * dialog at the bottom of the screen to dial or text the contact number.
 */
package com.zenmeza.cn.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.BaseInfoProductAdapter;
import com.zenmeza.cn.adapter.DynamicDetailAdapter;
import com.zenmeza.cn.dialog.CustomPhoneDialog;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.widget.ReListView;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class OrderDetailBaseInfoFragment extends Fragment{

	TextView titleText, custNoText, custNameText, dateText, orderNameText,
			deliverDateText,receiverNameText,phoneText,bmNameText,
			addressText,memoText,priceSumText,expandText;
	ReListView productListView;
	ImageButton callButton;
	/**
	 * Replaced on every bind, so it always holds the order currently shown.
	 */
	Order order;
	
	Context context;
	BaseInfoProductAdapter productAdapter;
	CustomPhoneDialog callDialog;
	LinearLayout rootLayout;
	private DynamicDetailAdapter fieldAdapter; //动态表单列表适配器
	private ListView fieldListView; //动态表单列表视图
	/**
	 * Reused across binds; refilled with each bound order's field items.
	 */
	private List<DynimacFormBean> fieldItems = new ArrayList<DynimacFormBean>(); //动态表单数据BEAN集合
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.frag_orderdetail_baseinfo, null);
		context=getActivity();
		fieldListView = (ListView) view.findViewById(R.id.expand_listview);
		expandText = (TextView)view.findViewById(R.id.expand_tv);
		// Registration here pairs with unregistration in onDestroyView, so posted orders only bind
		// while the views exist.
		EventBus.getDefault().register(this);
		// The "bean" argument must hold an Order; bindOrder dereferences it at once, so a null one
		// throws NullPointerException.
		order = (Order) getArguments().getSerializable("bean");

		initViews(view);
		return view;
	}
	
	private void bindFieldItems(Order bean) {
		// An order without field items clears the previously shown items.
		fieldItems.clear();
		// A null or empty field list leaves fieldItems empty, so the form list shows no rows.
		if(bean.getFieldItemJson()!=null && bean.getFieldItemJson().size()>0){
			fieldItems.addAll(bean.getFieldItemJson());
		}
		// The adapter is built once over fieldItems and later only notified, since fieldItems is
		// refilled in place.
		if (fieldAdapter == null) {
			fieldAdapter = new DynamicDetailAdapter(getActivity(), fieldItems);
		} else {
			fieldAdapter.notifyDataSetChanged();
		}
		// The form label is made visible on every bind, even when the order has no field items.
		expandText.setVisibility(View.VISIBLE);
		fieldListView.setAdapter(fieldAdapter);

	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	// 接收eventBus发送的消息
	public void onEventMainThread(Order tempOrder) {
		Logger.logError("onEventMainThread", "OrderDetailBaseInfoFrag--"+tempOrder.getOrderTitle());
	  bindOrder(tempOrder);
	}

	private void initViews(View view) {
		titleText = (TextView) view
				.findViewById(R.id.frag_order_baseinfo_order_title);
		custNoText = (TextView) view
				.findViewById(R.id.frag_order_baseinfo_custno);
		custNameText = (TextView) view
				.findViewById(R.id.frag_order_baseinfo_custname);
		dateText = (TextView) view.findViewById(R.id.frag_order_baseinfo_date);
		orderNameText = (TextView) view
				.findViewById(R.id.frag_order_baseinfo_ordername);
		deliverDateText = (TextView) view
				.findViewById(R.id.frag_order_baseinfo_deliverdate);
		receiverNameText=(TextView)view.findViewById(R.id.frag_order_baseinfo_shouhuoname);
		phoneText = (TextView) view.findViewById(R.id.frag_order_baseinfo_shouhuophone);
		callButton=(ImageButton) view.findViewById(R.id.iv_custPhone);
		memoText=(TextView)view.findViewById(R.id.frag_order_baseinfo_songhuomemo);
		addressText=(TextView)view.findViewById(R.id.frag_order_baseinfo_address);
		productListView=(ReListView)view.findViewById(R.id.lv_order_baseinfo_prol);
		priceSumText=(TextView)view.findViewById(R.id.order_base_price_sum_tv);
		bmNameText=(TextView)view.findViewById(R.id.frag_order_baseinfo_bm_name);
		rootLayout=(LinearLayout)view.findViewById(R.id.linearLayout);
		rootLayout.setFocusable(true);
		rootLayout.setFocusableInTouchMode(true);
		rootLayout.requestFocus();
		callButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A blank phone text opens no dialog.
				if(StringUtil.isNotEmpty(phoneText.getText().toString().trim())){
				showCallDialog(phoneText.getText().toString().trim());
				}
			}
		});
		bindOrder(order);
	}
	
	/**************************************自定义打电话，发短信弹出窗***********************************/
	private void showCallDialog(final String phone) {
		// The dialog is created once and reused; its window position, animation and outside-touch
		// cancel are applied again on every show.
		if (callDialog == null) {
			callDialog = new CustomPhoneDialog(context,
					R.style.popup_dialog_style);
		}
		
		Window window = callDialog.getWindow();
		// 设置窗口的位置为底部
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		window.setWindowManager(windowManager, null, null);
		callDialog.setCanceledOnTouchOutside(true);
		// 设置dialog的进入动画
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		callDialog.show();
		
		
		// The number and listener are set on every show, so a reused dialog acts on the order's
		// current phone.
		callDialog.setCallText(phone);
		callDialog.setMessageText(phone);
		callDialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_call:
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					// ACTION_DIAL opens the dialer with the number filled in and leaves placing
					// the call to the user; "smsto:" opens a new text message to the same number.
					intent.setData(Uri.parse("tel:" + phone));
					startActivity(intent);
					callDialog.dismiss();
					break;
				case R.id.dialog_message:
					Intent message = new Intent();
					message.setAction(Intent.ACTION_SENDTO);
					message.setData(Uri.parse("smsto:" + phone));
					startActivity(message);
					callDialog.dismiss();
					break;
				case R.id.dialog_cancle:
					callDialog.dismiss();
					break;

				default:
					break;
				}
			}
		});
	}

	private void bindOrder(Order order) {
		this.order = order;
		setTextOrHide(titleText, order.getOrderTitle());
		setTextOrHide(custNoText, order.getOrderNo());
		setTextOrHide(custNameText, order.getCustName());
		// getSum must be a numeric string, e.g. "1234.5" is parsed to a double and then formatted
		// as currency.
		setTextOrHide(priceSumText, NumberFormatUtils.formatCurrency(Double.parseDouble(order.getSum())));
		// An empty date is passed on unformatted so setTextOrHide hides its row; only non-empty
		// dates are formatted.
		setTextOrHide(dateText, StringUtil.isEmpty(order.getOrderDate())?order.getOrderDate():DateUtils.formatShortDateMinute(order.getOrderDate()));
		setTextOrHide(orderNameText, order.getOrderUserName());
		setTextOrHide(deliverDateText, StringUtil.isEmpty(order.getDeliverDate())?order.getDeliverDate():DateUtils.formatShortDate(order.getDeliverDate()));
		setTextOrHide(receiverNameText,order.getContactUser());
		setTextOrHide(phoneText, order.getContactPhone());
		setTextOrHide(memoText,order.getMemo());
		setTextOrHide(addressText,order.getDeliverAddr());
		setTextOrHide(bmNameText,order.getChanceName());
		// A new product adapter is built on each bind, with the audit state turned into a string
		// by concatenation.
		productAdapter = new BaseInfoProductAdapter(context,order.getProductList(),""+order.getAuditState());
		productListView.setAdapter(productAdapter);
		
		bindFieldItems(order);
	
	}

	/**
	 * 设置内容为空时，隐藏整个item
	 * 
	 * @param textView
	 *            文本框
	 * @param newText
	 *            设置的内容
	 */
	private void setTextOrHide(TextView textView, String newText) {
		// Each field's parent must be a LinearLayout; a non-empty value shows the row again, since
		// an earlier bind may have hidden it, while an empty one leaves the old text in the hidden
		// view.
		if (StringUtil.isEmpty(newText)) {
			((LinearLayout) textView.getParent()).setVisibility(View.GONE);
		} else {
			((LinearLayout) textView.getParent()).setVisibility(View.VISIBLE);
			textView.setText(newText);
		}
	}
}
