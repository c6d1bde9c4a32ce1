/*
 * Shows this month's orders and payments as two pages, OrderCheckFragment3 and
 * PaymentRecordFragment, in a ViewPager kept in step with a two-button RadioGroup. Admins get a
 * search popup where they pick another user through SelectOtherUserActivity. onActivityResult
 * stores the chosen id and name, and the confirm button rebuilds both pages for that user while
 * keeping the current tab. The fragments report tab labels back through onArticleSelected.
 */
package com.zenmeza.cn.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.FragmentListPagerAdapter;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.fragment.OrderCheckFragment3;
import com.zenmeza.cn.fragment.PaymentRecordFragment;
import com.zenmeza.cn.interfaces.OnMyOrderCallBack;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NotificationHelper;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;

public class TheMonthOrderHuikuanActivity extends FragmentActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, OnMyOrderCallBack {
	
	public static String sharedUserId = null;
	private User currentUser = null;
	private String userName;
	private String userId;
	
	private RadioGroup radioGroup = null;
	private RadioButton orderRadio,
				revenueRadio;
	
	private int currentPage = 0;
	private ViewPager pager = null;
	/**
	 * Rebuilt in setupViewPager. It holds the order page at index 0 and the payment page at index
	 * 1, matching btn1 and btn2.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	
	private ImageView backButton,
					 searchIcon;// 搜索按钮
	private RelativeLayout titleBar;
	private PopupWindow searchPopup;
	private View searchView;
	private TextView otherUserText;
	private LinearLayout otherUserLayout;// 选择下属
	private Button confirmButton;// 确认放大镜搜索条件
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_themonth_order_huikuan);
		MainApplication.getInstance().pushActivity(this);
		NotificationHelper.getInstance().cancelNotification(this, 6);
		initViews();
	}

	void initViews(){
		com.zenmeza.cn.config.AppConstants.EMPTY_VALUE_3 = "2";
		
		currentUser = UserLoginDao.getInstance(this).getUser();
		titleBar = (RelativeLayout)findViewById(R.id.title_bar);
		searchIcon = (ImageView)findViewById(R.id.iv_search);
		searchIcon.setVisibility(View.VISIBLE);
		backButton = (ImageView)findViewById(R.id.back);
		backButton.setOnClickListener(this);
		searchView = getLayoutInflater().inflate(R.layout.widget_order_huikuan_search, null);
		otherUserText = (TextView)searchView.findViewById(R.id.order_xiashu);
		otherUserLayout = (LinearLayout)searchView.findViewById(R.id.searh_xiashu);
		confirmButton = (Button)searchView.findViewById(R.id.order_huikuan_confim);
		otherUserText.setText("查看其他人");
		confirmButton.setOnClickListener(this);
		otherUserLayout.setOnClickListener(this);
		// The search icon stays visible only when getIsAdmin is "Y". Other users see their own
		// name in the title and cannot open the search.
		if(currentUser.getIsAdmin().equals("Y")){
			searchIcon.setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.title)).setText("本月所有订单/回款");
		}else{
			searchIcon.setVisibility(View.GONE);
			userName = currentUser.getUserName();
			((TextView)findViewById(R.id.title)).setText("本月"+currentUser.getUserName()+"订单/回款");
		}
		searchIcon.setOnClickListener(this);
		radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		orderRadio = (RadioButton) findViewById(R.id.btn1);
		revenueRadio = (RadioButton) findViewById(R.id.btn2);
		pager = (ViewPager) findViewById(R.id.pager);
		setupViewPager();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回
			onBackPressed();
			break;
		case R.id.iv_search:// 搜索
			showSearchPopup();
			break;
		case R.id.searh_xiashu:// 选择下属
			startActivityForResult(new Intent(this, SelectOtherUserActivity.class), 112);
			break;
		case R.id.order_huikuan_confim:// 确认
			// userName is set by onActivityResult, or preset for non-admins in initViews, so
			// confirming before choosing a user stops here with a toast.
			if(userName == null){//未选择下属名字
				ToastUtil.showShortToastNoGravity(this, "请选择用户");
				return;
			}
			// The current tab is saved first because setupViewPager replaces the adapter and then
			// restores currentPage. For example, confirming on the payment tab reopens on page 1.
			currentPage = pager.getCurrentItem();
			((TextView)findViewById(R.id.title)).setText("本月"+userName+"订单/回款");
			setupViewPager();
			if(searchPopup!=null&&searchPopup.isShowing()){
				searchPopup.dismiss();
				searchPopup = null;
			}
			break;
		}
	}
	
	private void setupViewPager() {
		// Each call discards the old pages and creates fresh fragments, so the new userId in the
		// args bundle takes effect. Both fragments receive the same Bundle.
		fragments.clear();
		OrderCheckFragment3 mFragmentCheck = new OrderCheckFragment3();
		PaymentRecordFragment mFragmentPayment = new PaymentRecordFragment();
		fragments.add(mFragmentCheck);
		fragments.add(mFragmentPayment);
		Bundle args = new Bundle();
		args.putString("userId", userId);
		mFragmentCheck.setArguments(args);
		mFragmentPayment.setArguments(args);
		pager.setAdapter(new FragmentListPagerAdapter(
				getSupportFragmentManager(), fragments));
		pager.setOnPageChangeListener(new PageSelectListener());
		// A limit of 2 keeps both pages alive, since there are only two.
		pager.setOffscreenPageLimit(2);
		pager.setCurrentItem(currentPage);
	}
	
	private class PageSelectListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int pos) {
			if (pos == 0) {
				// performClick checks the matching radio button. Its onCheckedChanged then sets
				// the pager to the page already shown, so the two listeners do not loop.
				orderRadio.performClick();
			} else if (pos == 1) {
				revenueRadio.performClick();
			}
		}
	}
	
	/**
	 * 显示搜索框
	 */
    private void showSearchPopup() {
		// A new PopupWindow is built on each tap, while searchView and its listeners are the
		// single instance inflated in initViews.
		searchPopup = new PopupWindow(searchView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		searchPopup.setFocusable(true);
		searchPopup.setOutsideTouchable(true);
		// A background drawable is set so the outside-touchable popup can be dismissed by touches
		// outside it.
		searchPopup.setBackgroundDrawable(new BitmapDrawable());
		searchPopup.setAnimationStyle(R.style.SearchAnimationPopupview);
    	searchPopup.showAsDropDown(titleBar, 10, 0);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful reply to request 112 from SelectOtherUserActivity updates the
		// selection; the pages change only after confirm.
		if (resultCode == RESULT_OK && (requestCode==112)) {//下属的Id
			this.userId = data.getStringExtra("userId");
			this.userName = data.getStringExtra("userName");
			Logger.logError("onActivityResult", "selectUserId "+userId);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.btn1://定单
			pager.setCurrentItem(0);
			break;
		case R.id.btn2://回款
			pager.setCurrentItem(1);
			break;
		}
	}

	@Override
	public void onArticleSelected(String type, String result) {
		// Type "1" labels the order tab and "2" labels the payment tab. Any other value, null
		// included, resets both tabs to their default labels.
		if (type != null && type.equals("1")) {
			orderRadio.setText(result);
		} else if (type != null && type.equals("2")) {
			revenueRadio.setText(result);
		} else
			{
			orderRadio.setText("本月订单");
			revenueRadio.setText("本月回款");
		}
	}
}
