/*
 * Shows the detail of one promotion, identified by the intent extra "id". Each time the screen
 * resumes, LoadInfoTask fetches the detail off the main thread. On the main thread it then fills
 * the header text views and the two public product lists, and rebuilds a two-page ViewPager. The
 * pager and the two radio buttons drive each other: selecting a page clicks the matching button,
 * and a button click moves the pager to that page.
 */
package com.zenmeza.cn.activity.sales;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.FragmentListPagerAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.ActivityCX;
import com.zenmeza.cn.entity.ActivityProduct;
import com.zenmeza.cn.fragment.SalesOrderHistoryFragment;
import com.zenmeza.cn.fragment.SalesInvoiceHistoryFragment;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ！！！外部传入ID
 */
public class SalesInfoActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	ListView listView = null;
	private ViewPager pager = null;
	private RadioButton oneButton = null;
	private RadioButton twoButton = null;
	
	private RadioGroup weekGroup = null;
	/**
	 * Static, so it can be reached without an activity reference; it holds the view of whichever
	 * instance ran initViews last.
	 */
	public static RelativeLayout titleBar = null;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Filled by showSalesInfo from the "promote" object of the response; null until the first load
	 * succeeds.
	 */
	private ActivityCX activityCX = null;
	/**
	 * Raw JSON text of the response's list fields, kept so their length can be checked before
	 * parsing.
	 */
	private String goodListJson = null;
	private String productListJson = null;
	
	TextView custNoText;
	TextView custNameText;
	TextView personText;
	TextView phoneText;
	TextView addressText;
	/**
	 * Kept public and refilled before the pager's fragments are created on each load.
	 */
	public List<ActivityProduct> goodProducts = new ArrayList<>();
	public List<ActivityProduct> proProducts = new ArrayList<>();
	public String activityId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activityinfo);
		initBackButton();
		// Read before initViews so the ID is set by the time onResume starts the first load.
		activityId = getIntent().getStringExtra("id");
		initViews();
	}

	void initViews(){

		weekGroup = (RadioGroup)findViewById(R.id.l_week);
		weekGroup.setOnCheckedChangeListener(this);

		titleBar = (RelativeLayout) findViewById(R.id.wechat_title_bar);

		oneButton = (RadioButton) findViewById(R.id.one);
		twoButton = (RadioButton) findViewById(R.id.two);

		custNoText = (TextView)findViewById(R.id.order_detail_cust_no);
		custNameText = (TextView)findViewById(R.id.order_detail_cust_name);
		personText = (TextView)findViewById(R.id.order_detail_person);
		phoneText = (TextView)findViewById(R.id.order_detail_phone);
		addressText = (TextView)findViewById(R.id.order_detail_address);

		// The buttons use this activity's onClick, which maps them to pager pages 0 and 1.
		oneButton.setOnClickListener(this);
		twoButton.setOnClickListener(this);

		pager = (ViewPager) findViewById(R.id.pager);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.one){
			pager.setCurrentItem(0);
		}else if(v.getId()==R.id.two) {
			pager.setCurrentItem(1);
		} 
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen reloads the promotion and rebuilds the
		// pages.
		new LoadInfoTask().execute("");
	}
	
	/**
	 * Shared by onPreExecute, which shows it, and showSalesInfo, which dismisses it.
	 */
	LoadingDialog loadingDialog;
	private class LoadInfoTask extends AsyncTask<String, Object, String>{

		@Override
		protected String doInBackground(String... strings) {
			String result = null;
			try {
				result = com.zenmeza.cn.net.ApiRequests.queryPromoteDetail(activityId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showDialog(SalesInfoActivity.this);
		}
		
		@Override
		protected void onPostExecute(String result) {
			showSalesInfo(result);
		}
		
		protected void showSalesInfo(String result){
			// Dismissed before checking the response, so the dialog closes whether or not the data
			// is valid.
			if (null!=loadingDialog && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// Parsing only happens when the session manager accepts the response.
			if(SessionManager.getInstance().handleResponseCode(SalesInfoActivity.this, result)){
				try {
					JSONObject json = new JSONObject(result);
					// "promote" is read as a string and parsed again as its own JSONObject.
					String promoteJson = json.getString("promote");
					JSONObject jsonObject = new JSONObject(promoteJson);
					activityCX = new ActivityCX();
					activityCX.setCustId(jsonObject.getString("custId"));
					activityCX.setCustName(jsonObject.getString("custName"));
					// Both dates go through DateUtils.reformatDate before being stored.
					activityCX.setStartTime(DateUtils.reformatDate(jsonObject.getString("startTime")));
					activityCX.setEndTime(DateUtils.reformatDate(jsonObject.getString("endTime")));
					activityCX.setExecState(jsonObject.getString("execState"));
					activityCX.setLeader(jsonObject.getString("leader"));
					activityCX.setLeaderName(jsonObject.getString("leaderName"));
					activityCX.setPromoteNo(jsonObject.getString("promoteNo"));
					activityCX.setCloseStateDisplay(jsonObject.getString("closeStateDisplay"));
					activityCX.setStateDisplay(jsonObject.getString("stateDisplay"));
					activityCX.setUserId(jsonObject.getString("userId"));
					activityCX.setUserName(jsonObject.getString("userName"));
					goodListJson = json.getString("promoteGoodList");
					productListJson = json.getString("promoteProductList");

					// Cleared first, because onResume reloads on every return and would otherwise
					// append duplicate items and pages.
					goodProducts.clear();
					proProducts.clear();
					fragments.clear();
					// Text of five characters or fewer is skipped without parsing. For example
					// "[]" (2 chars) or "null" (4 chars) leaves goodProducts empty.
					if(goodListJson.length()>5){
						JSONArray goodJsonArray = new JSONArray(goodListJson);
						for(int i=0;i<goodJsonArray.length();i++){
							JSONObject goodJsonObject = goodJsonArray.getJSONObject(i);
							ActivityProduct activityProduct = new ActivityProduct();
							// getString throws JSONException if an item lacks one of these keys,
							// which ends the whole parse.
							activityProduct.setGoodId(goodJsonObject.getString("goodId"));
							activityProduct.setGoodName(goodJsonObject.getString("goodName"));
							activityProduct.setNum(goodJsonObject.getString("num"));
							activityProduct.setPrice(goodJsonObject.getString("price"));
							activityProduct.setPromoteGoodId(goodJsonObject.getString("promoteGoodId"));
							activityProduct.setPromoteId(goodJsonObject.getString("promoteId"));
							goodProducts.add(activityProduct);
						}
					}

					// Same length guard as the goods list: short text such as "[]" leaves
					// proProducts empty.
					if(productListJson.length()>5) {
						JSONArray proJsonArray = new JSONArray(productListJson);
						for (int i = 0; i < proJsonArray.length(); i++) {
							ActivityProduct activityProduct = new ActivityProduct();
							JSONObject proJosnObject = proJsonArray.getJSONObject(i);
							activityProduct.setProName(proJosnObject.getString("proName"));
							activityProduct.setProId(proJosnObject.getString("proId"));
							activityProduct.setOrigPrice(proJosnObject.getString("origPrice"));
							activityProduct.setPrice(proJosnObject.getString("price"));
							activityProduct.setMeasureId(proJosnObject.getString("measureId"));
							activityProduct.setActualAmount(proJosnObject.getString("actualAmount"));
							activityProduct.setActualSales(proJosnObject.getString("actualSales"));
							activityProduct.setFeedback(proJosnObject.getString("feedback"));
							activityProduct.setExpectedSales(proJosnObject.getString("expectedSales"));
							proProducts.add(activityProduct);
						}
					}

					custNoText.setText(activityCX.getPromoteNo());
					custNameText.setText(activityCX.getCustName());
					// Shows the period as the start date and the end date joined by the separator
					// 至.
					personText.setText(activityCX.getStartTime()+"至"+activityCX.getEndTime());
					// execStateDisplay is read straight from the JSON; it is not stored on
					// activityCX.
					phoneText.setText(jsonObject.getString("execStateDisplay"));
					addressText.setText(activityCX.getLeaderName());

					// Order matters: index 0 is the order history and index 1 the invoice history,
					// matching buttons one and two.
					SalesOrderHistoryFragment orderFragment = new SalesOrderHistoryFragment();
					SalesInvoiceHistoryFragment invoicingFragment = new SalesInvoiceHistoryFragment();
					fragments.add(orderFragment);
					fragments.add(invoicingFragment);

					//Tab
					pager.setAdapter(new FragmentListPagerAdapter(
							getSupportFragmentManager(), fragments));

					// The listener is set after the adapter, so it follows the newly built pages.
					pager.setOnPageChangeListener(new PageChangeListener());
					pager.setOffscreenPageLimit(0);
					pager.setCurrentItem(0);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.btn1) {
			pager.setCurrentItem(0);
		} else if (checkedId == R.id.btn2) {
			pager.setCurrentItem(1);
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				oneButton.performClick();
			} else if (position == 1) {
				twoButton.performClick();
			} else if (position == 2) {
				pager.setCurrentItem(1);
			}
		}

	}
}
