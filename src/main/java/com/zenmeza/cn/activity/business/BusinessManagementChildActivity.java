/*
 * Shows the signed-in user's subordinate list and, behind it, a three-tab pager of contact,
 * secret-order and business fragments, along with a popup for searching business records.
 * initViews wires up the views. When the network is available it runs LoadSubordinatesTask, whose
 * result goes through showSubordinates; that method hides the radio tabs and pager and fills the
 * list. Offline, it shows an error and a zero count instead. The radio group and the pager keep
 * each other in step, and both record the current page in selectedTab. SearchTask sends a query
 * and hands a non-empty result to a results activity. Both tasks share the single loadingDialog
 * field.
 */
package com.zenmeza.cn.activity.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.session.UserSession;
import com.zenmeza.cn.adapter.SubordinateAdapter;
import com.zenmeza.cn.adapter.TabFragmentAdapter;
import com.zenmeza.cn.constant.ApiUrls;
import com.zenmeza.cn.constant.PrefKeys;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.BusinessList;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.fragment.BusinessFragment;
import com.zenmeza.cn.fragment.ContactFragment;
import com.zenmeza.cn.fragment.SecretOrderFragment;
import com.zenmeza.cn.network.ApiClient;
import com.zenmeza.cn.utils.BusinessParser;
import com.zenmeza.cn.utils.DialogFactory;
import com.zenmeza.cn.utils.NetworkUtil;
import com.zenmeza.cn.utils.PreferenceUtil;
import com.zenmeza.cn.utils.ResponseValidator;
import com.zenmeza.cn.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BusinessManagementChildActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	private RelativeLayout myDownUserLayout;
	private RadioButton tabButton1, tabButton2, tabButton3;
	private int selectedIndex = 0;
	private boolean searchShown = false;
	private ListView listView = null;
	private TextView secretOrderTitle = null;
	/** 存储下属的集合 */
	List<User> subordinates = new ArrayList<User>();
	private ViewPager pager = null;
	private RadioGroup radioGroup = null;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	public String selectedTab = "0"; // 当前选中的页签："0"为联系人，"1"为秘密行动，"2"为商机
	private ImageView searchIcon = null;
	/**
	 * Held so the inner task classes can pass this activity to the validator, session and toast
	 * helpers.
	 */
	Activity activity = this;
	private TextView titleText = null;
	private TextView errorText = null;
	private LinearLayout errorLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_management_child_main);

		initBaseViews();
		titleText = (TextView) findViewById(R.id.user_title_tv);
		errorText = (TextView) findViewById(R.id.tv_error);
		errorLayout = (LinearLayout) findViewById(R.id.contact_content_error);
		initViews();
	}

	private void initViews() {

		searchIcon = (ImageView) findViewById(R.id.search);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		tabButton1 = (RadioButton) findViewById(R.id.btn1);
		tabButton2 = (RadioButton) findViewById(R.id.btn2);
		tabButton3 = (RadioButton) findViewById(R.id.btn3);
		pager = (ViewPager) findViewById(R.id.pager);

		nullLayout = (LinearLayout) findViewById(R.id.secret_order_null_layout);
		secretOrderTitle = (TextView) findViewById(R.id.secret_order_title);
		listView = (ListView) findViewById(R.id.xianShu_lv);
		myDownUserLayout = (RelativeLayout) findViewById(R.id.mydownuser);

		// 添加搜索框
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		// The search view is inflated once with no parent and reused by every popup that
		// showSearchPopup creates, so the text typed into searchInput survives until SearchTask
		// clears it after a successful search.
		searchView = getLayoutInflater().inflate(
				R.layout.widget_business_search, null);
		searchInput = (EditText) searchView
				.findViewById(R.id.business_search_input);
		searchButton = (Button) searchView.findViewById(R.id.business_search);
		addButton = (ImageView) findViewById(R.id.add);
		searchIcon.setOnClickListener(new SearchClickListener(this));
		searchShown = true;
		searchIcon.setVisibility(View.GONE);
		addButton.setVisibility(View.GONE);

		// 如果有网络只显示下属列表
		if (NetworkUtil.getInstance().isNetworkAvailable(this)) {
			new LoadSubordinatesTask()
					.execute(UserSession.getInstance(this).getUserId());
		} else {
			// Offline path: the list is hidden and the error layout shown with a count of zero,
			// and the subordinate task never runs.
			titleText.setText("我的下属列表(" + 0 + ")");
			listView.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			errorText.setText(R.string.network_connect_error);
		}

		// Both listeners are attached whether or not the network check passed.
		listView.setOnItemClickListener(new SubordinateItemClickListener(this));
		searchButton.setOnClickListener(new SearchButtonClickListener(this));

		ContactFragment contact = new ContactFragment();
		SecretOrderFragment secretOrder = new SecretOrderFragment();
		BusinessFragment business = new BusinessFragment();
		// 存储要传递的tag值
		Bundle bundle = new Bundle();
		// All three fragments receive this same Bundle instance, so each of them sees type "0".
		bundle.putString("type", "0");
		contact.setArguments(bundle);
		secretOrder.setArguments(bundle);
		business.setArguments(bundle);
		fragments.add(contact);
		fragments.add(secretOrder);
		fragments.add(business);
		// The order of the list fixes the page indices: 0 contact, 1 secret order, 2 business.
		// These match the selectedTab codes and the buttons btn1 to btn3.
		pager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager(),
				fragments));
		pager.setOnPageChangeListener(new TabPageChangeListener());
		pager.setOffscreenPageLimit(0);
		// A null selectedTab or the codes "0" to "2" choose the start page. Any other value leaves
		// the pager on its default first page.
		if (selectedTab == null) {
			pager.setCurrentItem(0);
		} else if (selectedTab.equals("0")) {
			pager.setCurrentItem(0);
		} else if (selectedTab.equals("1")) {
			pager.setCurrentItem(1);
		} else if (selectedTab.equals("2")) {
			pager.setCurrentItem(2);
		}

	}

	PopupWindow searchPopup;
	LinearLayout nullLayout;
	RelativeLayout titleBar;
	EditText searchInput;
	Button searchButton;
	ImageView addButton;
	View searchView;

	/** 显示搜索框 */
	final void showSearchPopup() {
		// A new popup is built on every call, as wide as its parent and as tall as the search
		// view.
		searchPopup = new PopupWindow(searchView,
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		searchPopup.setFocusable(true);
		// A non-null background together with focus lets the popup take key input and be closed by
		// a touch outside it.
		searchPopup.setBackgroundDrawable(new BitmapDrawable());
		searchPopup.setAnimationStyle(R.style.SearchAnimationPopupview);
		// Anchored just below the title bar, shifted 10 pixels to the right.
		searchPopup.showAsDropDown(titleBar, 10, 0);
	}

	/** 显示本人下属列表 */
	SubordinateAdapter subordinateAdapter;

	/**
	 * Switches the screen from tabs to subordinates by hiding the radio group and pager. A null or
	 * empty list shows the no-subordinates error with a zero count.
	 */
	private void showSubordinates(List<User> list) {

		nullLayout.setVisibility(View.GONE);
		myDownUserLayout.setVisibility(View.VISIBLE);
		radioGroup.setVisibility(View.GONE);
		pager.setVisibility(View.GONE);
		if (list != null && list.size() > 0) {
			subordinates.clear();
			subordinates.addAll(list);

			// A new adapter is built on every call over the same subordinates list, which was just
			// refilled in place. The title count is taken from that adapter.
			subordinateAdapter = new SubordinateAdapter(this, subordinates);
			subordinateAdapter.setDisplayType(2);
			listView.setAdapter(subordinateAdapter);
			titleText.setText("我的下属列表(" + subordinateAdapter.getCount() + ")");
		} else {
			titleText.setText("我的下属列表(" + 0 + ")");
			listView.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			errorText.setText(R.string.user_no_have_xiashu);
		}
	}

	/**
	 * Only the all-subordinates view reacts. It saves flag 1 under SUBORDINATE_BUSINESS_FLAG
	 * before starting the list activity, so the flag is stored before the activity starts.
	 */
	@Override
	public void onClick(View v) {

		/** 点击全部下属，显示全部下属列表 */
		if (v.getId() == R.id.allchilduser) {
			// 查看全部下属商机
			PreferenceUtil.saveInt(this, PrefKeys.SUBORDINATE_BUSINESS_FLAG, 1);
			Intent intent = new Intent(BusinessManagementChildActivity.this,
					AllSubordinateBusinessListActivity.class);
			intent.putExtra("backName", "下属商机");
			startActivity(intent);

		}

	}

	/** 根据加载的下属结果来更新列表 */
	private class LoadSubordinatesTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog goes into the activity-wide loadingDialog field, which SearchTask also
			// writes.
			loadingDialog = DialogFactory.getInstance().createLoadingDialog(
					BusinessManagementChildActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {
			return requestSubordinates(params);
		}

		protected String requestSubordinates(String... params) {
			return ApiClient.getSubordinateList(ApiUrls.GET_SUBORDINATES, userId, "3", "");
		}

		@Override
		protected void onPostExecute(String result) {
			onSubordinatesLoaded(result);
		}

		protected void onSubordinatesLoaded(String result) {
			// The dialog is dismissed before validation, so it closes even when the response is
			// rejected.
			if (loadingDialog != null)
				loadingDialog.dismiss();

			// A rejected response leaves the screen as it is. Parse or display errors are logged
			// and not rethrown.
			if (ResponseValidator.getInstance().isValid(activity, result)) {
				try {

					List<User> list = BusinessParser.getInstance().parseUsers(result);
					showSubordinates(list);
				} catch (Exception e) {
					Log.e(getClass().getSimpleName(), e.getLocalizedMessage());
				}
			}
		}
	}

	/**
	 * Moves the pager to the page that matches the checked button and records its code in
	 * selectedTab.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.btn1) {
			pager.setCurrentItem(0);
			selectedTab = "0";
		} else if (checkedId == R.id.btn2) {
			pager.setCurrentItem(1);
			selectedTab = "1";
		} else if (checkedId == R.id.btn3) {
			pager.setCurrentItem(2);
			selectedTab = "2";
		}
	}

	/** 页面切换时同步选中的标签 */
	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
		}

		/**
		 * The page is selected by swiping. For example, swiping to page 2 calls performClick on
		 * tabButton3, which checks it and fires onCheckedChanged. That sets the pager to page 2
		 * again, which is already current, so the exchange stops there with selectedTab set to
		 * "2".
		 */
		@Override
		public void onPageSelected(int id) {
			if (id == 0) {
				tabButton1.performClick();
				selectedTab = "0";
			} else if (id == 1) {
				tabButton2.performClick();
				selectedTab = "1";
			} else if (id == 2) {
				tabButton3.performClick();
				selectedTab = "2";
			}

		}
	}

	/** 加载dialog */
	LoadingDialog loadingDialog;

	/** 显示搜索的结果 */
	class SearchTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Overwrites any dialog reference left by LoadSubordinatesTask.
			loadingDialog = DialogFactory.getInstance().createLoadingDialog(activity);
		}

		@Override
		protected String doInBackground(String... p) {
			return search(p);
		}

		@Override
		protected void onPostExecute(String result) {
			showSearchResult(result);
		}

		/**
		 * args[0] is the query text, sent together with the session user's id.
		 */
		protected String search(String... args) {
			return ApiClient.searchBusiness(
					UserSession.getInstance(activity).getUserId(), args[0]);
		}

		/**
		 * Runs on the UI thread. A valid non-empty result opens the results activity; an empty one
		 * shows a toast.
		 */
		protected void showSearchResult(String result) {
			try {
				if (ResponseValidator.getInstance().isValid(activity, result)) {
					System.out.println(result);
					// The response must be a top-level JSON array. A JSONException is printed and
					// control falls through to the dialog dismissal.
					JSONArray arr = new JSONArray(result);
					List<Business> list = BusinessParser.getInstance().parseBusinessList(arr);

					if (list != null && list.size() > 0) {
						// The parsed list is wrapped in a BusinessList so the whole result travels
						// as the single resultList extra.
						BusinessList records = new BusinessList();
						records.setList(list);
						Intent intent = new Intent(activity,
								BusinessSearchRsaultActivity.class);
						intent.putExtra("resultList", records);

						// The popup is closed and the input cleared before the results activity
						// starts.
						searchPopup.dismiss();
						searchInput.setText("");

						startActivity(intent);
					} else {
						ToastUtil.show(activity, "没有符合搜索条件的内容");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Runs on every path, including a rejected response and a JSON error.
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, resets selectedTab and finishes. The
		// method returns true for every key, so no key event reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			selectedTab = "0";
			finish();
		}
		return true;
	}

}
