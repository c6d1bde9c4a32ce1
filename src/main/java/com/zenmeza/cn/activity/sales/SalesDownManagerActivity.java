/*
 * Shows the promotions of one subordinate, passed in through the "user" Intent extra, as four tabs
 * where a RadioGroup and a ViewPager of fragments follow each other's index. onCreate reads that
 * user before initViews, which builds the title from it and then, in initFragments, stores its id
 * through AppPrefs and hands it to every fragment in a shared argument Bundle under "bean". The
 * search popup below the title bar sends that subordinate's id and a trimmed keyword through
 * SearchTask to the promotion keyword endpoint. A non-empty Promote list opens the search result
 * activity, while no match gives a toast.
 */
package com.zenmeza.cn.activity.sales;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.FragmentTabPagerAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Promote;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.fragment.SalesDownFragment;
import com.zenmeza.cn.fragment.PromoteStateThreeFragment2;
import com.zenmeza.cn.fragment.PromoteStateFourFragment2;
import com.zenmeza.cn.fragment.SalesDownListFragment;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.DialogManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 下属的促销 Activity
 */
public class SalesDownManagerActivity extends BaseActivity {

	/**
	 * Set by SearchTask.onPreExecute and dismissed in onSearchResult; it is null before the first
	 * search, which the null check there allows for.
	 */
	LoadingDialog loadingDialog;

	private RelativeLayout titleBar;

	// 顶部导航
	private RadioGroup salesRadioGroup;

	private RadioButton salesRadio1;
	private RadioButton salesRadio2;
	private RadioButton salesRadio3;
	private RadioButton salesRadio4;

	private ImageView searchIcon; // 搜索图标

	private CheckedTextView titleText;

	private ViewPager viewPager; // 内容页面容器

	/**
	 * Tab pages in display order; the index here is the page shown for the matching radio button,
	 * so any reordering must keep the RadioGroup switch and onPageSelected in step.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Recreated on each tap of the search icon and dismissed by onSearchResult after a hit;
	 * searchView and its input and button are inflated once and reused.
	 */
	private PopupWindow searchPopup; // 搜索
	private View searchView;
	private View popupContentView;
	private EditText searchInput;
	private Button searchButton;

	/**
	 * Read in onCreate from the "user" extra; the title, initFragments and the search button all
	 * dereference it, so the activity needs that extra to start.
	 */
	User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_down_manager);
		this.initBackButton();
		// Must run before initViews, which builds the title from user.getUserName().
		user = (User) getIntent().getSerializableExtra("user");
		initViews();
		bindListeners();
	}

	private void initViews() {
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		salesRadioGroup = (RadioGroup) findViewById(R.id.rg_sales);
		salesRadio1 = (RadioButton) findViewById(R.id.rb_sales1);
		salesRadio2 = (RadioButton) findViewById(R.id.rb_sales2);
		salesRadio3 = (RadioButton) findViewById(R.id.rb_sales3);
		salesRadio4 = (RadioButton) findViewById(R.id.rb_sales4);
		titleText = (CheckedTextView) findViewById(R.id.title);
		titleText.setText(user.getUserName() + "的促销");
		titleText.setCheckMarkDrawable(null);
		viewPager = (ViewPager) findViewById(R.id.vp_sales_manager);
		searchIcon = (ImageView) findViewById(R.id.iv_search);
		// With the next two lines this leaves the title disabled, and it stays so after
		// bindListeners attaches a click listener, so taps on it do nothing.
		titleText.setEnabled(false);
		titleText.setClickable(false);
		titleText.setFocusable(false);
		popupContentView = LayoutInflater.from(this).inflate(
				R.layout.sales_manager_title_pop, null);
		// Inflated without a parent because it serves as the content of the PopupWindow built in
		// showSearchPopup, not as part of the activity layout.
		searchView = this.getLayoutInflater().inflate(
				R.layout.widget_business_search, null);
		searchInput = (EditText) searchView
				.findViewById(R.id.business_search_input);
		searchButton = (Button) searchView.findViewById(R.id.business_search);
		searchInput.setHint("按客户名称搜索");
		initFragments();
	}

	/**
	 * 初始化Fragment和设置适配器
	 */
	private void initFragments() {
		SalesDownListFragment salesFragment2 = new SalesDownListFragment();
		SalesDownFragment salesFragment1 = new SalesDownFragment();
		PromoteStateThreeFragment2 salesFragment3 = new PromoteStateThreeFragment2();
		PromoteStateFourFragment2 salesFragment4 = new PromoteStateFourFragment2();
		// One Bundle object is given to all four fragments, and each can read the subordinate from
		// it under the key "bean".
		Bundle bundle = new Bundle();
		bundle.putSerializable("bean", user);
		// Persists the subordinate's id through AppPrefs each time the tabs are built.
		AppPrefs.saveXiashuUserId(SalesDownManagerActivity.this,
				user.getUserId());
		salesFragment2.setArguments(bundle);
		salesFragment1.setArguments(bundle);
		salesFragment3.setArguments(bundle);
		salesFragment4.setArguments(bundle);
		// List order fixes tab order: SalesDownListFragment is page 0 under rb_sales1 and
		// SalesDownFragment is page 1, the reverse of their variable numbering.
		fragments.add(salesFragment2);
		fragments.add(salesFragment1);
		fragments.add(salesFragment3);
		fragments.add(salesFragment4);
		viewPager.setAdapter(new FragmentTabPagerAdapter(
				getSupportFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(new PageChangeListener());
		// ViewPager raises a limit below one to its default of one, so the neighbouring page is
		// still created in advance.
		viewPager.setOffscreenPageLimit(0);
		viewPager.setCurrentItem(0);
	}

	private void bindListeners() {
		titleText.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
		salesRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps each button id to a page index; for example, checking rb_sales2
						// shows fragments.get(1), the SalesDownFragment.
						switch (checkedId) {
						case R.id.rb_sales1:
							viewPager.setCurrentItem(0);
							break;
						case R.id.rb_sales2:
							viewPager.setCurrentItem(1);
							break;
						case R.id.rb_sales3:
							viewPager.setCurrentItem(2);
							break;
						case R.id.rb_sales4:
							viewPager.setCurrentItem(3);
							break;
						default:
							break;
						}
					}
				});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed so that input made only of spaces counts as empty and shows the prompt
				// toast instead of sending a request.
				String keyWord = searchInput.getText().toString().trim();
				if (!StringUtil.isEmpty((Object) keyWord)) {
					// Searches with the id of the user passed in the Intent, placed first because
					// requestSearch reads index 0 as the id and index 1 as the keyword.
					new SearchTask().execute(new String[] { user.getUserId(),
							keyWord });
				} else {
					ToastUtil
							.showToast(SalesDownManagerActivity.this, "请输入搜索条件");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; only the search icon is acted on here, and other
		// ids fall through with nothing done.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_search:
			showSearchPopup();
			break;
		}
	}

	public void updateTitle(String text) {
		titleText.setText(user.getUserName() + "的促销");
	}

	/**
	 * Each call wraps the same searchView in a new PopupWindow, which onSearchResult later
	 * dismisses on a hit.
	 */
	private void showSearchPopup() {
		searchPopup = new PopupWindow(searchView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// PopupWindow浮动下拉框内部可以获得焦点
		searchPopup.setFocusable(true);
		// A background is set so the popup can close on outside touches and the back key on older
		// Android versions.
		searchPopup.setBackgroundDrawable(new BitmapDrawable());
		searchPopup.setAnimationStyle(R.style.SearchAnimationPopupview);
		// Drops the popup below the title bar, shifted 10 pixels to the right.
		searchPopup.showAsDropDown(titleBar, 10, 0);
	}

	/**
	 * 搜索任务
	 */
	private class SearchTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return requestSearch(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onSearchResult(result);
		}

		/**
		 * 请求搜索
		 * 
		 * @param params
		 *            用户ID和关键字
		 */
		protected String requestSearch(String... params) {
			String userId = params[0];
			String keyword = params[1];
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("userId", userId));
			pairs.add(new BasicNameValuePair("keyword", keyword));
			String response = null;
			try {
				// Exceptions are printed and swallowed, so the task returns null and
				// onSearchResult gets null instead of a reply body.
				response = ApiClient.postRequest(ApiUrls.promateByKeyword,
						pairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the main thread before the request starts; onSearchResult dismisses it
			// whatever the reply is.
			loadingDialog = DialogManager.getInstance().showDialog(
					SalesDownManagerActivity.this);
		}

		/**
		 * 处理搜索结果
		 * 
		 * @param result
		 *            完整的JSON结果
		 */
		protected void onSearchResult(String result) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// Parsing happens only when SessionManager accepts the reply; otherwise the method
			// ends with the dialog closed and no message shown.
			if (SessionManager.getInstance().handleResponseCode(
					SalesDownManagerActivity.this, result)) {
				Gson gson = new Gson();
				// For a List type Gson builds an ArrayList, which is what lets the Serializable
				// cast below succeed.
				List<Promote> retList = gson.fromJson(result,
						new TypeToken<List<Promote>>() {
						}.getType());
				// Both a null list and an empty JSON array lead to the no-match toast.
				if (retList != null && retList.size() > 0) {
					Intent intent = new Intent(SalesDownManagerActivity.this,
							SalesSearchRsaultActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("resultList", (Serializable) retList);
					intent.putExtras(bundle);
					// The popup is closed and the input cleared only on a hit, so after a miss the
					// keyword stays in place for editing.
					searchPopup.dismiss();
					searchInput.setText(""); // 清空搜索框
					startActivity(intent);
				} else {
					ToastUtil.showToast(SalesDownManagerActivity.this,
							"没有符合搜索条件的内容");
				}
			}
		}
	}

	/**
	 * 页面 Page 切换事件
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			// performClick checks the matching button, and its listener then calls setCurrentItem
			// with the page already shown; ViewPager returns early for that, so the listeners do
			// not loop, and a button that is already checked triggers nothing.
			if (pos == 0) {
				salesRadio1.performClick();
			} else if (pos == 1) {
				salesRadio2.performClick();
			} else if (pos == 2) {
				salesRadio3.performClick();
			} else if (pos == 3) {
				salesRadio4.performClick();
			}
		}

	}

}
