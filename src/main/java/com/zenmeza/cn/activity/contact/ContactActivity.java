/*
 * Runs the contact screen: a search box with a cancel button, a two-tab radio group, and a content
 * area whose fragment is swapped between a user list, a department list and search results.
 * Listener objects built with this activity react to typing, cancel taps and tab changes by
 * calling the public show methods. The content layout and error layout are toggled as a pair, so
 * the screen shows either the list fragment or the error text. Each time the screen resumes it
 * sends a local broadcast.
 */
package com.zenmeza.cn.activity.contact;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.fragment.DepartListFragment;
import com.zenmeza.cn.fragment.SearchResultFragment;
import com.zenmeza.cn.fragment.UserListFragment;
import com.zenmeza.cn.util.BroadcastUtils;

public class ContactActivity extends BaseActivity {

    // 搜索区域
	LinearLayout searchLayout;
	EditText searchInput;
	Button searchCancelButton;

	// 标签切换
	RadioGroup tabGroup;
	RadioButton userRadio;
	RadioButton departRadio;

	// 错误区域
	public LinearLayout errorLayout;
	public TextView errorText;
	
	// 通讯录内容
	public LinearLayout contentLayout;
	
	// 开关变量
	boolean enabled = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_contact);
		initBackButton();
		bindViews();
		// The user list loads only after bindViews, because showUserList touches the layouts and
		// the search views, which stay null until bound.
		showUserList();
	}

	private void bindViews() {
		// 搜索区域
		searchLayout = (LinearLayout) findViewById(R.id.contact_l_search);
		searchInput = (EditText) findViewById(R.id.contact_search_input);
		searchCancelButton = (Button) findViewById(R.id.contact_search_cenal);

		// 标签切换
		tabGroup = (RadioGroup) findViewById(R.id.contact_tab_rg);
		userRadio = (RadioButton) findViewById(R.id.contact_user_rt);
		departRadio = (RadioButton) findViewById(R.id.contact_depart_rt);

		// 错误区域
		errorText = (TextView) findViewById(R.id.tv_error);
		errorLayout = (LinearLayout) findViewById(R.id.contact_content_error);
		
		//通讯录内容区域
		contentLayout = (LinearLayout) findViewById(R.id.contact_content);
		
		// 搜索框输入监听
		searchInput.addTextChangedListener(new ContactSearchWatcher(this));
		// 取消搜索按钮监听
		searchCancelButton.setOnClickListener(new ContactSearchCancelListener(this));

		// 标签切换监听
		tabGroup.setOnCheckedChangeListener(new ContactTabChangeListener(this));
	}
	
	/**
	 * 加载通讯录
	 */
	public void showUserList() {
		contentLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		// The cancel button is kept in step with whatever text is still in the box. A tab switch
		// while a keyword is typed still shows the button.
		updateSearchButton();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.contact_content, new UserListFragment());
		// replace removes whatever fragment currently sits in contact_content.
		// commitAllowingStateLoss lets the swap go through even after the activity state has been
		// saved, at the price that the change can be lost on restore.
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * 加载部门列表
	 */
	public void showDepartList() {
		contentLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		updateSearchButton();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.contact_content, new DepartListFragment());
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * 加载搜索结果
	 * @param searchText 搜索关键字
	 */
	public void showSearchResult(String searchText) {
		// The cancel button is shown unconditionally here. The content and error layouts are left
		// as they are.
		searchCancelButton.setVisibility(View.VISIBLE);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		SearchResultFragment searchResultFragment = new SearchResultFragment();
		Bundle bundle = new Bundle();
		// The keyword reaches the fragment only through its arguments bundle, under the key
		// "searchText".
		bundle.putString("searchText", searchText);
		searchResultFragment.setArguments(bundle);
		transaction.replace(R.id.contact_content, searchResultFragment);
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * showContent and showError always leave exactly one of the two layouts visible.
	 */
	public void showContent() {
		contentLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}
	
	public void showError() {
		contentLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}
	
	public void setErrorText(String msg) {
		errorText.setText(msg);
	}

	/**
	 * 更新搜索框后面的按钮样式
	 */
	private void updateSearchButton() {
		// Whitespace-only input counts as empty because of trim, so "   " hides the button.
		if (searchInput.getText().toString().trim().length() > 0) {
			searchCancelButton.setVisibility(View.VISIBLE);
		} else {
			searchCancelButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {

		//发送通知
		BroadcastUtils.sendBroadcast(this,
				"com.zenmeza.cn.connection.RECEIVED", null);
		// The broadcast is sent on every resume, including the first start, before super.onResume
		// runs, and it carries a null extra argument.
		super.onResume();
	}
	
}
