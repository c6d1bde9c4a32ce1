/*
 * Shows one contract (order) and keeps its summary up to date. onCreate reads the order id from
 * the Intent and wires the views and listeners, and the last step of initListeners starts
 * LoadDetailTask. That task fetches the order JSON off the main thread, parses it into an
 * AgreementBean, binds it to the header and counters and installs a PaymentPlanFragment. The bound
 * bean is held in the agreement field and handed to each child screen. EventBus events either
 * adjust its counters in place or start a fresh load, and the activity is registered on the bus
 * from onCreate until onDestroy.
 */
package com.zenmeza.cn.activity.order;

import de.greenrobot.event.EventBus;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.activity.dynamic.DynamicRangePersonActivity;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.AgreementBean;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.fragment.PaymentPlanFragment;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NumberFormatUtils;

import java.text.DecimalFormat;

public class AgreementDetailActivity extends BaseActivity {
	String orderId;
	private int mode = 1;
	
	LoadingDialog loadingDialog;
	/**
	 * Null until the first bindAgreement call; the popup guard and every click handler that
	 * forwards the bean read this field.
	 */
	public AgreementBean agreement;
	ImageView addButton;

	private PopupWindow popupWindow;
	private View popupView;
	LinearLayout addPlanLayout;
	LinearLayout addRecordLayout;

	LinearLayout addPayPlanLayout;//添加付款计划
	LinearLayout addPayRecordLayout;//添加付款记录

	private TextView deliveryPlanText;
	private TextView deliveryRecordText;
	private TextView paymentPlanText;
	private TextView paymentRecordText;

	private TextView orderTitleText;
	private TextView infoText;//合同基本信息

	private TextView approvalText;//合同审批

	private TextView userNameText;
	private TextView stateText;
	private TextView chargeText;
	private ImageView headImage;
	private User orderUser;// 合同创建者

	/**
	 * Logged-in user, read in onCreate; its avatar is shown when the creator is not in the local
	 * user table.
	 */
	User currentUser;
	AgreementDetailActivity self = this;
	int orderFlag = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement_detail);
		initBackButton();
		EventBus.getDefault().register(this);
		
		currentUser = UserLoginDao.getInstance(this).getUser();
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		orderFlag = intent.getIntExtra("orderFlag" , 0);
		initViews();
		initListeners();
	}
	
	/**
	 * Called on the UI thread whenever an AgreementBean is posted; it rebinds the whole header and
	 * replaces the held agreement.
	 */
	public void onEventMainThread(AgreementBean bean) {
		bindAgreement(bean);
	}
	
	/**
	 * Each listed code adds or removes one item from a counter on the held agreement and rewrites
	 * only that label, so the screen changes without a round trip. Codes 12 and 13 also reload,
	 * because recorded payments change the received amount and percentage in chargeText. Codes 24
	 * and 37 only reload, and unlisted codes are ignored. Example: planCount 3 with code 10
	 * becomes 4, and the label shows 4 with the plan label on the next line.
	 */
	public void onEventMainThread(StageStatistic event) {
		if(event.getCount() == 10) {//添加回款计划
			agreement.setPlanCount(agreement.getPlanCount()+1);
			paymentPlanText.setText(agreement.getPlanCount()+"\n回款计划");
		}else if(event.getCount() == 11) {//删除回款计划
			agreement.setPlanCount(agreement.getPlanCount()-1);
			paymentPlanText.setText(agreement.getPlanCount()+"\n回款计划");
		}else if(event.getCount() == 12) {//添加回款记录
			agreement.setRecordCount(agreement.getRecordCount()+1);
			paymentRecordText.setText(agreement.getRecordCount()+"\n回款记录");
			// The counter is bumped locally first so the label changes at once; the reload then
			// brings the server totals.
			new LoadDetailTask().execute(orderId);
			
		}else if(event.getCount() == 13) {//删除回款记录
			agreement.setRecordCount(agreement.getRecordCount()-1);
			paymentRecordText.setText(agreement.getRecordCount()+"\n回款记录");
			new LoadDetailTask().execute(orderId);
		}else if(event.getCount() == 20) {//添加交付计划
			agreement.setDeliveryPlanCount(agreement.getDeliveryPlanCount()+1);
			deliveryPlanText.setText(agreement.getDeliveryPlanCount()+"\n交付计划");
		}else if(event.getCount() == 21) {//删除交付计划
			agreement.setDeliveryPlanCount(agreement.getDeliveryPlanCount()-1);
			deliveryPlanText.setText(agreement.getDeliveryPlanCount()+"\n交付计划");
		}else if(event.getCount() == 22) {//添加交付记录
			agreement.setDeliveryRecordCount(agreement.getDeliveryRecordCount()+1);
			deliveryRecordText.setText(agreement.getDeliveryRecordCount()+"\n交付记录");
		}else if(event.getCount() == 23) {//删除交付记录
			agreement.setDeliveryRecordCount(agreement.getDeliveryRecordCount()-1);
			deliveryRecordText.setText(agreement.getDeliveryRecordCount()+"\n交付记录");
		}else if(event.getCount() == 24) {// 重新加载数据
			new LoadDetailTask().execute(orderId);
		} else if(event.getCount() == 37){// 重新加载数据
			new LoadDetailTask().execute(orderId);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so the bus stops holding and calling this
		// activity once it is destroyed.
		EventBus.getDefault().unregister(this);
	}

	@SuppressLint("CutPasteId")
	private void initViews() {
		addButton = (ImageView) findViewById(R.id.agreement_detail_title_add);
		
		// The popup layout is inflated once with no parent, and its four option rows are looked up
		// in it rather than in the activity layout.
		popupView = LayoutInflater.from(self).inflate(R.layout.popup_window_agreement_detail, null);


		deliveryPlanText = (TextView) findViewById(R.id.rb_jiaofu_plan_info);
		deliveryRecordText = (TextView) findViewById(R.id.rb_jiaofu_record_info);

		paymentPlanText = (TextView) findViewById(R.id.rb_huikuan_plan);
		paymentRecordText = (TextView) findViewById(R.id.rb_huikuan_record);

		orderTitleText = (TextView) findViewById(R.id.agreement_title);
		infoText = (TextView) findViewById(R.id.tv_info);
		approvalText = (TextView) findViewById(R.id.tv_approve_info);
		
		userNameText = (TextView) findViewById(R.id.tv_userName);
		chargeText = (TextView) findViewById(R.id.tv_charge);
		stateText = (TextView) findViewById(R.id.bm_state);
		headImage = (ImageView) findViewById(R.id.ic_userHead);

		addPlanLayout = (LinearLayout) popupView
				.findViewById(R.id.huikuan_add_plan);
		addRecordLayout = (LinearLayout) popupView
				.findViewById(R.id.huikuan_add_record);

		addPayPlanLayout = (LinearLayout) popupView.findViewById(R.id.add_pay_plan);
		addPayRecordLayout = (LinearLayout) popupView.findViewById(R.id.add_pay_record);
		
		// WRAP_CONTENT lets the popup size itself to whichever option rows are visible.
		popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Pushes a fetched or posted bean into the views and stores it as the current agreement; each
	 * counter is written as the count, a newline, then its label.
	 */
	private void bindAgreement(AgreementBean agreement) {
		this.agreement = agreement;
		deliveryPlanText.setText(agreement.getDeliveryPlanCount() + "\n交付计划");
		deliveryRecordText.setText(agreement.getDeliveryRecordCount() + "\n交付记录");
		
		paymentPlanText.setText(agreement.getPlanCount() + "\n回款计划");
		paymentRecordText.setText(agreement.getRecordCount() + "\n回款记录");
		
		orderTitleText.setText(agreement.getOrderTitle() + "");
		
		// An empty sum is shown as 0 instead of being passed to parseDouble, which throws on an
		// empty string.
		userNameText.setText(NumberFormatUtils.formatCurrency(TextUtils.isEmpty(agreement.getSum()) ? 0 : Double.parseDouble(agreement.getSum())));
		
		DecimalFormat df = new DecimalFormat("##.00%");
		
		// This default is kept when the sum or the recorded money is empty or either parses to
		// zero, which also keeps the division below from dividing by zero.
		String f = "0.00%";
		if(!(TextUtils.isEmpty(agreement.getSum()) || TextUtils.isEmpty(agreement.getRecordMoney())) ){
			// Example: recordMoney "50" and sum "200" give 0.25, which the ##.00% pattern prints
			// as 25.00%.
			if(Double.parseDouble(agreement.getSum())!=0 && Double.parseDouble(agreement.getRecordMoney())!=0)
				f = df.format((float)(Double.parseDouble(agreement.getRecordMoney())/Double.parseDouble(agreement.getSum())));
		}
		
		if(!TextUtils.isEmpty(agreement.getRecordMoney())){
			chargeText.setText("已回款: " + NumberFormatUtils.formatCurrency(Double.parseDouble(agreement.getRecordMoney())) + "("+f + ")");
		}else{
			chargeText.setText("已回款: ￥0.00" + "("+f + ")");
		}
		stateText.setText(getStateText(agreement.getOrderState()));
		
		// The label chosen here also decides where a click goes, because the approval listener
		// compares the text against these two exact strings. The approval-action label is used
		// only when auditState is 1 and the logged-in user id equals auditUserId turned into a
		// string.
		if(1 == agreement.getAuditState() && UserCache.getUser(self).getUserId().equals(agreement.getAuditUserId() + "") ) {//进入合同审批
			approvalText.setText("合同\n审批");
		}else{
			approvalText.setText("审批\n信息");
		}
		
		// 载入创建人头像
		orderUser = UserDao.getInstance(MainApplication.getInstance()).getByUserId(agreement.getUserId() + "");
		if (orderUser == null) {
			orderUser = currentUser;
		}
		
		ImageLoaderHelper.loadHeadImage(context, AppConstants.ApiUrlBuilder.buildApiUrl(orderUser.getMinPhoto()), headImage);
		// The listener is set again on every bind, so it opens the profile of the creator found by
		// the latest bind.
		headImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, DynamicRangePersonActivity.class);
				intent.putExtra("user", orderUser);
				startActivity(intent);
			}
		});
	}

	/**
	 * The listeners read the agreement field when clicked, so each click forwards whichever bean
	 * was bound most recently.
	 */
	private void initListeners() {
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupMenu();
			}
		});
		
		approvalText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The route depends on the text set in bindAgreement; changing either label there
				// without changing it here makes the click do nothing.
				if(approvalText.getText().toString().trim().equals("合同\n审批")) {
					Intent intent = new Intent(context,OrderExaminationActivity.class);
					intent.putExtra("orderId", orderId);
	                intent.putExtra("type", "2");
					startActivity(intent);
				}else if(approvalText.getText().toString().trim().equals("审批\n信息")) {
					Intent intent = new Intent(context,OrderExaminationLookActivity.class);
					intent.putExtra("orderId", orderId);
	                intent.putExtra("type", "2");
					startActivity(intent);
				}
			}
		});
		
		infoText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AgreementDetailActivity.this,AgreementDetailBaseInfoActivity.class);
				intent.putExtra("bean", agreement);
				startActivity(intent);
			}
		});
		stateText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,AgreementSingleSelectionActivity.class);
				intent.putExtra("bean", agreement);
				startActivityForResult(intent, 100);
			}
		});
		deliveryRecordText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AgreementDetailActivity.this,AgreementDetailPayRecordeActivity.class);
				intent.putExtra("bean", agreement);
				startActivity(intent);
			}
		});
		paymentPlanText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AgreementDetailActivity.this,AgreementDetailHuikuanPlanActivity.class);
				intent.putExtra("bean", agreement);
				startActivity(intent);
			}
		});
		paymentRecordText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AgreementDetailActivity.this,AgreementDetailHuikuanRecordActivity.class);
				intent.putExtra("bean", agreement);
				startActivity(intent);
			}
		});
		// 新增回款计划
		addPlanLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Ids are passed as strings by appending an empty string, and the popup is closed
				// after the launch.
				Intent intent = new Intent(self,AddHuikuanPlanActivity.class);
				intent.putExtra("userId",agreement.getUserId()+"");
				intent.putExtra("orderId",agreement.getOrderId()+"");
				intent.putExtra("userName",agreement.getOrderUserName());
				
				intent.putExtra("clientId", agreement.getCustId()+"");
				intent.putExtra("clientName",agreement.getCustName());
				
				intent.putExtra("orderTitle", agreement.getOrderTitle());
				
				startActivityForResult(intent, 10);
				popupWindow.dismiss();
			}
		});
		// 新增回款记录
		addRecordLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(self,AddHuikuanRecordActivity.class);
				intent.putExtra("userId",agreement.getUserId()+"");
				intent.putExtra("orderId",agreement.getOrderId()+"");
				intent.putExtra("userName",agreement.getOrderUserName());
				
				intent.putExtra("clientId", agreement.getCustId()+"");
				intent.putExtra("clientName",agreement.getCustName());
				
				intent.putExtra("orderTitle", agreement.getOrderTitle());
				
				// Request codes 10 and 11 are the same ones the plan and record list screens use
				// when they open these add screens.
				startActivityForResult(intent, 11);
				popupWindow.dismiss();
			}
		});
		addPayPlanLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self,AddPayPlanActivity.class);
				intent.putExtra("bean", agreement);
				startActivity(intent);
				popupWindow.dismiss();
			}
		});
		// 新增付款记录
		addPayRecordLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self,AddPayRecordActivity.class);
				intent.putExtra("bean", agreement);
				startActivity(intent);
				popupWindow.dismiss();
			}
		});
		// The first load starts only after all listeners are attached; until it finishes,
		// agreement stays null.
		new LoadDetailTask().execute(orderId);
	}
	
	/**
	 * Returns without showing anything before the first bind; when auditState is 2, the three
	 * options are made visible before showing.
	 */
	private void showPopupMenu() {
		if(agreement == null) {
			return;
		}
		if(2 == agreement.getAuditState()) {//审批状态为2时显示这三个选项
			addPayRecordLayout.setVisibility(View.VISIBLE);
			addPlanLayout.setVisibility(View.VISIBLE);
			addRecordLayout.setVisibility(View.VISIBLE);
		}
		// On PopupWindow, focus together with a background drawable lets the popup take focus and
		// close on outside taps or back; a transparent drawable keeps the layout's own look.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Anchored below the add button and shifted 50 pixels to the left.
		popupWindow.showAsDropDown(addButton, -50, 0);
		// 设置popupWindow出现和消失的动画
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// Touching the popup content closes it.
		popupWindow.getContentView().setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						popupWindow.dismiss();
						return true;
					}
				});
	}
	
	/**
	 * Maps the order state code to its label; 1, 2 and 3 each have one, and any other value yields
	 * an empty string.
	 */
	public String getStateText(int state) {
		String text = "";
		switch (state) {
		case 1:
			text = "执行中";
			break;
		case 2:
			text = "结束";
			break;
		case 3:
			text = "意外中止";
			break;

		default:
			break;
		}
		return text;
	}
	
	/**
	 * Runs one detail fetch: onPreExecute shows the loading dialog on the UI thread,
	 * doInBackground calls the API with the cached user id and the order id, and onPostExecute
	 * binds the result. A new instance is created for each load because an AsyncTask can execute
	 * only once.
	 */
	private class LoadDetailTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return queryDetail(params);
        }
        
        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        protected String queryDetail(String... params) {
        	String orderId = params[0];
        	// Runs on the worker thread; the raw response string goes unchanged to onPostExecute.
        	String result = ApiRequests.queryOrderHistory(UserCache.getUser(AgreementDetailActivity.this).getUserId(), orderId);
            return result;
        }

        @Override
        protected void onPreExecute() {
        	loadingDialog = DialogManager.getInstance().showDialog(AgreementDetailActivity.this);
        }

        protected void handleResponse(String result) {
            // Only a response the session manager accepts is parsed; the dialog is dismissed at
            // the end in either case.
            if (SessionManager.getInstance().handleResponseCode(AgreementDetailActivity.this, result)) {
            	Gson gson = new Gson();
            	AgreementBean bean = gson.fromJson(result, AgreementBean.class);
            	if(bean != null) {
                	bindAgreement(bean);
                	Bundle bundle = new Bundle();
            		bundle.putString("orderId",bean.getOrderId()+"");
            		// Each successful load replaces the fragment, rebuilding the payment plan list
            		// with the new order id. commitAllowingStateLoss avoids the exception a plain
            		// commit throws when the result arrives after the activity has saved its
            		// state.
            		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            		PaymentPlanFragment paymentPlanFragment = new PaymentPlanFragment();
            		paymentPlanFragment.setArguments(bundle);
            		fragmentTransaction.replace(R.id.fagment_container, paymentPlanFragment);
            		// Commit the transaction
            		fragmentTransaction.commitAllowingStateLoss();
            	}
            }
            if(loadingDialog != null && loadingDialog.isShowing())
    			loadingDialog.dismiss();
        }
    }
}
