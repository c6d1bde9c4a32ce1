/*
 * Shows one order, identified by the "orderId" extra, and keeps it current. OrderDetailLoadTask
 * fetches the order in the background, and showOrder then renders the title, the amounts and paid
 * percentage, the counters, the approval label, the owner's head image and an OrderChukuFragment.
 * EventBus events either render a posted Order directly, adjust the plan and record counters
 * locally, or start a fresh load. Taps on the counters open related screens with the current
 * order, and the add button opens a popup that leads to the add-plan and add-record screens. The
 * shared `order` field is filled by showOrder, and the click listeners and the StageStatistic
 * handler read it, so they rely on a load having finished first.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.dynamic.DynamicRangePersonActivity;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.fragment.OrderChukuFragment;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NumberFormatUtils;

import java.text.DecimalFormat;

/**
 * 订单详情
 *
 */
public class OrderDetailActivity extends BaseActivity {
	
	/**
	 * The key for every reload task started in this class, and also passed to both approval
	 * screens.
	 */
	String orderId;
	LoadingDialog loadingDialog;
	/**
	 * The order currently on screen; showOrder and handleResult replace it, and it stays null
	 * until the first load completes.
	 */
	Order order;
	ImageView auditAddImage;
	LinearLayout addPlanLayout;//更多里的添加回款计划布局
	LinearLayout addRecordLayout;//更多里的添加回款记录布局
	
	private TextView titleText;
	private TextView userNameText;
	private TextView chargeText;
	private TextView infoText;
	private TextView auditText;
	private TextView chukuText;
	private TextView fahuoText;
	private TextView tuihuoText;
	private TextView huikuanPlanText;
	private TextView huikuanRecordText;
	private TextView stateText;
	private ImageView headImage;
	
	private User user;
	private PopupWindow popupWindow;
    private View popupView;
    
    /**
     * An alias for this activity, used as the Context inside the anonymous listeners and in
     * initViews.
     */
    OrderDetailActivity activity = this;
    
	private int pendingFlag = 1;
	int orderFlag = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initBackButton();
		// Registration here pairs with the unregister call in onDestroy; the onEventMainThread
		// handlers are delivered on the UI thread, so they can touch views directly.
		EventBus.getDefault().register(this);
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		orderFlag = intent.getIntExtra("orderFlag", 0);
		initViews();
		bindListeners();
	}
	
	/**
	 * An Order posted on the bus replaces the displayed order without a server request.
	 */
	public void onEventMainThread(Order orderTemp){
		showOrder(orderTemp);
	}
	
	/**
	 * Counts 10 and 11 add or remove one from the plan counter locally, for example 3 becomes a
	 * label of "4\n回款计划". Counts 12 and 13 do the same for the record counter and also refetch the
	 * order. Counts 24 and 36 only refetch, and any other count is ignored.
	 */
	public void onEventMainThread(StageStatistic stage){
		if(stage.getCount() == 10){
			order.setPlanCount(order.getPlanCount() + 1);
			huikuanPlanText.setText(order.getPlanCount() + "\n回款计划");
		} else if(stage.getCount() == 11){
			order.setPlanCount(order.getPlanCount() - 1);
			huikuanPlanText.setText(order.getPlanCount() + "\n回款计划");
		} else if(stage.getCount() == 12){
			order.setRecordCount(order.getRecordCount() + 1);
			huikuanRecordText.setText(order.getRecordCount() + "\n回款记录");
			//请求服务器以获得最新的order数据  需要一起更新已回款信息
			new OrderDetailLoadTask().execute(new String[]{orderId});
		} else if(stage.getCount() == 13){
			order.setRecordCount(order.getRecordCount() - 1);
			huikuanRecordText.setText(order.getRecordCount() + "\n回款记录");
			new OrderDetailLoadTask().execute(new String[]{orderId});
		}else if(stage.getCount() == 24){
			new OrderDetailLoadTask().execute(new String[]{orderId});
		}else if(stage.getCount() == 36){
			new OrderDetailLoadTask().execute(new String[]{orderId});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Binds the views and builds the popup once, which showPopup reuses, then starts the first
	 * load; most fields on screen stay empty until that load's result arrives.
	 */
	@SuppressLint("CutPasteId") private void initViews() {
		titleText = (TextView) findViewById(R.id.order_title);
		userNameText = (TextView) findViewById(R.id.tv_userName);
		chargeText = (TextView) findViewById(R.id.tv_charge);
		infoText = (TextView) findViewById(R.id.tv_info);
		auditText = (TextView) findViewById(R.id.tv_approve_info);
		chukuText = (TextView) findViewById(R.id.rb_jchuku_info);
		fahuoText = (TextView) findViewById(R.id.rb_fahuo_info);
		tuihuoText = (TextView) findViewById(R.id.rb_tuihuo);
		huikuanPlanText = (TextView) findViewById(R.id.rb_huikuan_plan);
		huikuanRecordText = (TextView) findViewById(R.id.rb_huikuan_record);
		stateText = (TextView) findViewById(R.id.bm_state);
		headImage = (ImageView) findViewById(R.id.ic_userHead);
		auditAddImage = (ImageView) findViewById(R.id.agreement_detail_title_add);
		
		popupView = LayoutInflater.from(activity).inflate(R.layout.popup_window_huikuan, null);
		addPlanLayout = (LinearLayout) popupView.findViewById(R.id.huikuan_add_plan);
		addRecordLayout = (LinearLayout) popupView.findViewById(R.id.huikuan_add_record);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		new OrderDetailLoadTask().execute(new String[]{orderId});
	}
	
	/**
	 * Renders every part of the screen from the given order and stores it in the field, so the
	 * listeners later act on this same instance.
	 */
	private void showOrder(Order order){
		this.order = order;
		titleText.setText(order.getOrderTitle());
		// Stays at this default when either amount is empty or zero, which also keeps a zero sum
		// out of the division below.
		String recordMoney = "0.00%";
		DecimalFormat df = new DecimalFormat("##.00%");//百分比格式，后面不足2位的用0补齐 ##.00%百分比  形式
		if(!TextUtils.isEmpty(order.getSum()) && !TextUtils.isEmpty(order.getRecordMoney()) )
			if(!(Double.parseDouble(order.getSum()) == 0 || Double.parseDouble(order.getRecordMoney()) == 0)){
				// The ratio of the paid amount to the total, formatted as a percentage; for
				// example a paid amount of "250" on a sum of "1000" gives 0.25, shown as "25.00%".
				recordMoney = df.format((float)(Double.parseDouble(order.getRecordMoney())/Double.parseDouble(order.getSum())));  
				}
		// An empty paid amount skips the currency formatter and uses a fixed zero-amount text
		// instead.
		if(!TextUtils.isEmpty(order.getRecordMoney())){
			chargeText.setText("已回款: " + NumberFormatUtils.formatCurrency(Double.parseDouble(order.getRecordMoney())) + "("+recordMoney+ ")");
		}else{
			chargeText.setText("已回款: " + "\uffe50.00" + "("+recordMoney+ ")");
		}
		userNameText.setText(NumberFormatUtils.formatCurrency(Double.parseDouble(order.getSum())));
		chukuText.setText(order.getChukucount() + "\n出库");
		fahuoText.setText(order.getFahuocount() + "\n发货");
		tuihuoText.setText(order.getTuihuocount() + "\n退货");
		huikuanPlanText.setText(order.getPlanCount() + "\n回款计划");
		huikuanRecordText.setText(order.getRecordCount() + "\n回款记录");
		stateText.setText(order.getAuditStateDisplay());
		stateText.setVisibility(View.VISIBLE);
		// The audit state selects the label background; a state outside 1 to 3 leaves the
		// background unchanged.
		if (order.getAuditState() == 3) {
			stateText.setBackgroundResource(R.drawable.ic_audit_frag_is_bg);
		} else if (order.getAuditState() == 2) {
			stateText.setBackgroundResource(R.drawable.ic_audit_frag_bg);
		} else if (order.getAuditState() == 1) {
			stateText.setBackgroundResource(R.drawable.ic_audit_frag_bg);
		}
		
		
		
		// This label text also decides what a tap does (see the auditText listener), so any change
		// to these strings must match there. The approval entry appears only when the state is 1
		// and the logged-in user is the order's audit user.
		if (order.getAuditState() == 1
				&& UserCache.getUser(activity).getUserId()
						.equals(order.getAuditUser())) {
			auditText.setText("订单\n审批");
		}else{
			auditText.setText("审批\n信息");
		}
		// Looks up the order owner in the local database by the id as a string; when the owner is
		// not found, the inherited currentUser is used, so the head image and the profile tap
		// always have a user.
		user = UserDao.getInstance(MainApplication.getInstance()).getByUserId(""+order.getUserId());
		if(user==null){
			user = currentUser;
		}
		ImageLoaderHelper.loadHeadImage(context, AppConstants.ApiUrlBuilder.buildApiUrl(user.getMinPhoto()),headImage);
		// The listener is set again on each render and reads the `user` field, so it opens the
		// most recently resolved owner.
		headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DynamicRangePersonActivity.class);
				intent.putExtra("user", user);
				startActivity(intent);
			}
		});
		// `stopped` is true between onStop and onStart. A load that finishes while the activity is
		// stopped skips both the fragment replacement and the add-button toggle, and
		// commitAllowingStateLoss allows the commit even after the instance state has been saved.
		if (!stopped) {
			Bundle bundle = new Bundle();
			bundle.putString("orderId", ""+order.getOrderId());
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			OrderChukuFragment fragment = new OrderChukuFragment();
			fragment.setArguments(bundle);
			transaction.replace(R.id.fagment_container, fragment);
			transaction.commitAllowingStateLoss();
			toggleAddButton(order);
		}
	}
	
	/**
	 * Tracks the onStart/onStop state so that showOrder avoids fragment work while the activity is
	 * not visible.
	 */
	boolean stopped = false;
	
	@Override
	protected void onStart() {
		super.onStart();
		stopped = false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		stopped = true;
	}
	
	/**
	 * The add button, and with it the popup, is shown only when the audit state is 2; in every
	 * other state it is removed from the layout.
	 */
	public void toggleAddButton(Order order) {
		if(order.getAuditState() == 2){
			auditAddImage.setVisibility(View.VISIBLE);
		}else{
			auditAddImage.setVisibility(View.GONE);
		}
	}
	
	private void bindListeners() {
		auditAddImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopup();
			}
		});
		auditText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The compared strings must equal the ones set in showOrder. trim removes only
				// outer whitespace, so the embedded newline stays, and text that matches neither
				// string does nothing.
				if (auditText.getText().toString().trim().equals("订单\n审批")) {
					Intent intent = new Intent(context, OrderExaminationActivity.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("type", "1");
					startActivity(intent);
				} else if (auditText.getText().toString().trim().equals("审批\n信息")) {
					Intent intent = new Intent(context, OrderExaminationLookActivity.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("type", "1");
					startActivity(intent);
				}
			}
		});
		
		infoText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each counter screen gets the whole order as the "bean" extra, so these taps need
				// a loaded order.
				Intent intent = new Intent(OrderDetailActivity.this,
						OrderDetailBaseInfoActivity.class);
				intent.putExtra("bean", order);
				startActivity(intent);
			}
		});
		
		fahuoText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this,
						OrderDetailShipmentsActivity.class);
				intent.putExtra("bean", order);
				startActivity(intent);
			}
		});
		
		tuihuoText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this,
						OrderDetailTuihuoFragActivity.class);
				intent.putExtra("bean", order);
				startActivity(intent);
			}
		});
		
		huikuanPlanText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this,
						OrderDetailHuikuanPlanActivity.class);
				intent.putExtra("bean", order);
				startActivity(intent);
			}
		});
		
		huikuanRecordText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this,
						OrderDetailHuikuanRecordActivity.class);
				intent.putExtra("bean", order);
				startActivity(intent);
			}
		});
		
		addPlanLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the owner, the order and the customer identifiers and names from the
				// loaded order, then closes the popup that launched it.
				Intent intent = new Intent(activity, AddHuikuanPlanActivity.class);
				intent.putExtra("userId", order.getUserId());
				intent.putExtra("orderId", order.getOrderId());
				intent.putExtra("userName", order.getOrderUserName());
				intent.putExtra("clientId", order.getCustId());
				intent.putExtra("clientName", order.getCustName());
				intent.putExtra("orderTitle", order.getOrderTitle());
				startActivity(intent);
				popupWindow.dismiss();
			}
		});
		
		addRecordLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, AddHuikuanRecordActivity.class);
				intent.putExtra("userId", order.getUserId());
				intent.putExtra("orderId", order.getOrderId());
				intent.putExtra("userName", order.getOrderUserName());
				intent.putExtra("clientId", order.getCustId());
				intent.putExtra("clientName", order.getCustName());
				intent.putExtra("orderTitle", order.getOrderTitle());
				startActivity(intent);
				popupWindow.dismiss();
			}
		});
		
	}
	
	/**
	 * Returns the last order assigned to the field, which is null before the first load.
	 */
	public Order getOrder() {
		return order;
	}
	
	/**
	 * Shows a loading dialog, fetches the order on a background thread, then parses and renders it
	 * on the UI thread.
	 */
	private class OrderDetailLoadTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			// The dialog goes into the outer field so that handleResult can dismiss it.
			loadingDialog = DialogManager.getInstance().showDialog(OrderDetailActivity.this);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchOrder((String[]) params);
		}

		protected String fetchOrder(String... params) {
			// Sends the logged-in user's id together with params[0], the order id passed to
			// execute.
			return ApiRequests.queryOrderRecord(UserCache.getUser(OrderDetailActivity.this).getUserId(), params[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}

		protected void handleResult(String response) {
			// Parsing happens only when the session manager accepts the response code; the dialog
			// is dismissed after either outcome.
			if (SessionManager.getInstance().handleResponseCode(OrderDetailActivity.this, response)) {
				order = JsonParser.getInstance().parseOrder(response);
				// A response that parses to null leaves the current views as they are.
				if(order != null){
					showOrder(order);
					}
			}
			if(loadingDialog!= null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}
	}
	
    /**
     * A focusable popup with a background drawable set lets the popup close on outside taps and on
     * the back key; the -50 pixel x offset shifts it left of the add button.
     */
    private void showPopup() {
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAsDropDown(auditAddImage, -50, 0);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// Any touch that reaches the content view closes the popup and is consumed by returning
		// true.
		popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.dismiss();
				return true;
			}
		});
    }
}
