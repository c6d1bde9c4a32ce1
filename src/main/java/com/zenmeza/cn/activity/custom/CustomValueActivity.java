/*
 * Lists the customers matching a value passed in the launching intent, with a search box, an
 * alphabet side bar and a title showing the match count. onCreate reads the "value" and
 * "valueName" extras and builds the views. onResume then queries CustomDao, creates the adapter
 * and picks between the list and the error view. The search watcher and the cancel button rerun
 * the same query with a keyword and refresh the adapter created in onResume. Tapping a row opens
 * NewCustomManagerDetailActivity for that customer.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.UserListAdapter3;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.database.CustomDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.KeyboardUtil;
import com.zenmeza.cn.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

public class CustomValueActivity extends BaseActivity {

	/**
	 * Adapter, list and side bar are shared by onResume, the search watcher and onClick; adapter
	 * stays null until onResume first runs.
	 */
	ListView listView = null;
	UserListAdapter3 adapter;
	TextView positionView;// 对话框首字母
	SideBar sideBar;
	/**
	 * Filter value from the "value" extra, passed as the second argument of every
	 * searchCustomsByValue call.
	 */
	String value = null;
	private EditText searchInput;
	private Button cancelButton;
	private LoadingDialog loadingDialog;
	/**
	 * Backing list handed to the adapter; every reload clears it and refills it from CustomDao
	 * before refreshing.
	 */
	private List<Custom> customList = new ArrayList<Custom>();
	private LinearLayout errorView = null;

	private WindowManager windowManager = null;

    private String valueName = null;

    private Intent intent = null;
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.kmycustom_valuedetail_activity);
		initBackButton();
        intent=getIntent();
        value = intent.getStringExtra("value");
        valueName = intent.getStringExtra("valueName");
		initViews();
	}

	/**
	 * Must run before onResume, which uses listView, sideBar and errorView without null checks.
	 */
	void initViews() {
		errorView = (LinearLayout) findViewById(R.id.contact_content_error);
		searchInput = (EditText) findViewById(R.id.contact_search_input);
		searchInput.addTextChangedListener(searchWatcher);

		cancelButton = (Button) findViewById(R.id.contact_search_cenal);
		cancelButton.setOnClickListener(this);
		sideBar = (SideBar) findViewById(R.id.contact_sideBar);
		listView = (ListView) findViewById(R.id.contact_lv);
		listView.setOnItemClickListener(itemClickListener);
		listView.setSelector(R.color.transparent);

		// The list is empty at this point, so the branch below shows the no-data state and closes
		// the loading dialog; onResume replaces this once the query has run.
		customList.clear();

		loadingDialog = DialogManager.getInstance().showDialog(this);

		if (customList.size() > 0) {
			loadingDialog.dismiss();
		} else {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			((TextView) findViewById(R.id.tv_error)).setText(R.string.load_no_data);
			errorView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			sideBar.setVisibility(View.GONE);
		}

		// The letter popup is added straight to the window manager rather than the layout, as a
		// translucent window that takes no touch or focus, so it floats over the list while the
		// side bar is dragged.
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		sideBar.setListView(listView);
		positionView = (TextView) LayoutInflater.from(context).inflate(R.layout.list_position, null);
		positionView.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager.addView(positionView, lp);
		// SideBar shows the touched letter in this popup; onDestroy must remove the view from the
		// window manager.
		sideBar.setTextView(positionView);
	}

	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Guards against taps while the list is empty; the row position indexes the adapter,
			// which was refreshed from customList.
			if(customList.size()>0) {
				Custom bean = (Custom) adapter.getItem(arg2);
				Intent intent = new Intent(context, NewCustomManagerDetailActivity.class);
				intent.putExtra("bean", bean);
				intent.putExtra("flag","2");
				// Flag "2" and the category name go to the detail screen; valueName is read again
				// from this activity's launching intent.
				intent.putExtra("valueName", getIntent().getStringExtra("valueName"));
				startActivity(intent);
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == cancelButton) {
			// setText(null) inside clearSearch fires the watcher with an empty keyword, which
			// already reloads the full list; the lines below then query again and set the title.
			clearSearch();
			customList.clear();
			customList.addAll(CustomDao.getInstance(context).searchCustomsByValue("",value));
			((TextView)findViewById(R.id.title)).setText(valueName+"("+customList.size()+")");
			if (customList.size() > 0) {
				adapter.refreshList(customList);
				sideBar.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
			} else {
				((TextView)findViewById(R.id.tv_error)).setText(R.string.load_no_data);
				errorView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				sideBar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		customList.clear();
		customList.addAll(CustomDao.getInstance(this).searchCustomsByValue("",value));
		((TextView)findViewById(R.id.title)).setText(valueName+"("+customList.size()+")");
		// A new adapter is built on each resume and then reused by the watcher and the cancel
		// button.
		adapter = new UserListAdapter3(context, customList);
		listView.setAdapter(adapter);
		if (customList.size() > 0) {
			adapter.refreshList(customList);
			sideBar.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
		}else{
			((TextView)findViewById(R.id.tv_error)).setText(R.string.load_no_data);
			errorView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			sideBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Each keystroke runs a database query with the trimmed keyword within the current value.
	 */
	TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String keystre = s.toString().trim();
			// An empty keyword hides the keyboard and cancel button and lists everything; the
			// empty-result message here is load_no_data, while a keyword with no match shows
			// search_no_data.
			if (keystre == null || keystre.length() <= 0) {
				KeyboardUtil.getInstance().hideSoftInput(context);
				cancelButton.setVisibility(View.GONE);
				customList.clear();
				customList.addAll(CustomDao.getInstance(context).searchCustomsByValue(keystre,value));
				if (customList.size() > 0) {
					adapter.refreshList(customList);
					listView.setVisibility(View.VISIBLE);
					sideBar.setVisibility(View.VISIBLE);
					errorView.setVisibility(View.GONE);
				} else {
					((TextView)findViewById(R.id.tv_error)).setText(R.string.load_no_data);
					errorView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					sideBar.setVisibility(View.GONE);

				}
				adapter.refreshList(customList);
				((TextView)findViewById(R.id.title)).setText(valueName+"("+customList.size()+")");
			} else {

				cancelButton.setVisibility(View.VISIBLE);
				customList.clear();

				customList.addAll(CustomDao.getInstance(context).searchCustomsByValue(keystre,value));

				if (customList.size() > 0) {
					adapter.refreshList(customList);
					listView.setVisibility(View.VISIBLE);
					sideBar.setVisibility(View.VISIBLE);
					errorView.setVisibility(View.GONE);
				} else {
					((TextView)findViewById(R.id.tv_error)).setText(R.string.search_no_data);
					errorView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					sideBar.setVisibility(View.GONE);

				}
				adapter.refreshList(customList);
				((TextView)findViewById(R.id.title)).setText(valueName+"("+customList.size()+")");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		@Override
		public void afterTextChanged(Editable s) { }
	};

	/**
	 * Only resets the input and visibility; the caller reloads the list.
	 */
	private void clearSearch() {
		searchInput.setText(null);
		cancelButton.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		// windowManager is set in initViews, so this removes the popup added there before the
		// activity goes away.
		if (windowManager != null) {
			windowManager.removeView(positionView);
		}
		super.onDestroy();
	}

}
