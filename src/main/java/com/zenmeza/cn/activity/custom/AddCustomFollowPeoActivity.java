/*
 * Lets the user pick follow-up staff for the customer passed in the "bean" extra, from a contact
 * list fetched from the server when a network is available or read from the local UserDao
 * otherwise. Taps toggle selection in a SelectableContactAdapter, and when maxValue is positive
 * the save button shows a selected/max counter. On save, select_type "1" joins the chosen user ids
 * into a comma list and posts it through SaveFollowTask, returning the bean only after the server
 * accepts it, while "0" returns the bean to the caller at once. A floating index letter view is
 * added to the window for the side bar and removed again in onDestroy.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.SelectableContactAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 添加客户跟进人
 */
public class AddCustomFollowPeoActivity extends BaseActivity {
	/**
	 * Overlay shown by the side bar while indexing; it is attached to the WindowManager rather
	 * than the layout, so it must be detached in onDestroy.
	 */
	TextView positionTextView;
	ListView contactListView;
	SideBar sideBar;

	/**
	 * Backing list handed to the adapter; it is refilled in place with clear and addAll rather
	 * than replaced.
	 */
	List<User> userList;
	LinearLayout nullLayout;
	RelativeLayout listLayout;
	/**
	 * Stays null until a non-empty user list is loaded, which is why onClick checks it before
	 * reading the selection.
	 */
	SelectableContactAdapter adapter;
	Button saveButton;
	List<User> selectedUsers = new ArrayList<User>();

	/**
	 * Its follow users preselect rows in the adapter, and the same object is sent back in the
	 * result intent.
	 */
	public Custom custom = null;

	/**
	 * "1" saves through the server, "0" returns the bean to the caller; null or any other value
	 * makes the save button do nothing.
	 */
	private String selectType = null;
	/**
	 * Also passed to the adapter, and only a positive value turns on the counter label.
	 */
	private int maxValue = -1; // 默认无最大值限制

	/**
	 * The layout must be set before loadData, because loadData looks up its views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_custom_user_select);
		initBackButton();
		userList = new ArrayList<User>();
		loadData();
	}

	private void loadData() {
		Intent intent = getIntent();
		this.custom = (Custom) intent.getSerializableExtra("bean");
		selectType = intent.getStringExtra("select_type");
		maxValue = intent.getIntExtra("maxValue", -1);

		contactListView = findViewById(R.id.contact_select_lv);
		listLayout = findViewById(R.id.contact_select_lv_layout);
		nullLayout = findViewById(R.id.contact_select_null_layout);
		saveButton = findViewById(R.id.save_user);
		saveButton.setOnClickListener(this);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		sideBar = findViewById(R.id.contact_select_sideBar);
		sideBar.setListView(contactListView);
		// Inflated without a parent and added as a non-focusable, non-touchable window so it
		// floats over the list without taking touches.
		positionTextView = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
		positionTextView.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		windowManager.addView(positionTextView, layoutParams);
		sideBar.setTextView(positionTextView);
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The label is refreshed after each toggle; for example 2 selected with maxValue 5
				// gives "保存(2/5)".
				adapter.toggleSelection(position);
				if (maxValue > 0) { // 当操作没有maxValue限制时，就不会有最大值 进行提示
					if (adapter.getSelectedUsers() != null) {
						saveButton.setText(String.format("保存(%d/%d)", adapter.getSelectedUsers().size(), maxValue));
					}
				}
			}
		});

		// Online, the list arrives asynchronously and the adapter is built in onUsersLoaded;
		// offline, it is filled synchronously from the local database.
		if (NetworkUtil.getInstance().hasNetwork(this)) {
			new LoadUsersTask().execute(UserLoginDao.getInstance(this).getUser().getUserId());
		} else {
			userList.clear();
			userList.addAll(UserDao.getInstance(context).getAll());
			if (userList == null || userList.size() == 0) {
				listLayout.setVisibility(View.GONE);
				TextView txt_error = findViewById(R.id.item_list_null_data);
				// Shows the no-data text when checkNetworkOrToast reports a network, otherwise the
				// network error text.
				txt_error.setText(NetworkUtil.getInstance().checkNetworkOrToast(this) ? R.string.load_no_data : R.string.net_error);
				nullLayout.setVisibility(View.VISIBLE);
			} else {
				adapter = new SelectableContactAdapter(context, userList, custom.getFollowUser(), maxValue);
				contactListView.setAdapter(adapter);
				listLayout.setVisibility(View.VISIBLE);
				nullLayout.setVisibility(View.GONE);
			}
		}
		// Seeds the counter from the existing follow users, e.g. 3 preselected with maxValue 5
		// gives "保存(3/5)"; with none, the layout's default label stays.
		if (maxValue > 0) {
			if (custom.getFollowUser() != null && custom.getFollowUser().size() > 0) {
				saveButton.setText(String.format("保存(%d/%d)", custom.getFollowUser().size(), maxValue));
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.save_user) {
			// The bean's follow list is replaced by the adapter selection only when the list was
			// shown; otherwise the bean keeps its original follow users.
			if (adapter != null) {
				this.custom.setFollowUser(adapter.getSelectedUsers());
			}
			if (selectType != null && "1".equals(selectType)) {
				if (selectedUsers != null) {
					String exUserId = "";
					// Each id is followed by a comma, so ids 7 and 9 build "7,9,", and cutting at
					// the last comma below yields "7,9".
					for (int i = 0; this.custom.getFollowUser() != null && i < this.custom.getFollowUser().size(); i++) {
						exUserId += this.custom.getFollowUser().get(i).getUserId() + ",";
					}
					if (!StringUtil.isEmpty(exUserId)) {
						if (exUserId.contains(",")) {
							this.custom.setExUserId(exUserId.substring(0, exUserId.lastIndexOf(",")));
						} else {
							this.custom.setExUserId(exUserId);
						}
					} else {
						this.custom.setExUserId(exUserId);
					}
					// With no follow users the loop adds nothing, so an empty exUserId is set on
					// the bean before this request is sent.
					new SaveFollowTask().execute(UserCache.getUser(context).getUserId(), this.custom.getCustId(), this.custom.getExUserId());
				}
			} else if (selectType != null && "0".equals(selectType)) {
				// This mode sends no request; the caller receives the bean with its follow users
				// in the result intent.
				if (this.custom.getFollowUser() != null && this.custom.getFollowUser().size() > 0) {
					Intent intent = new Intent();
					intent.putExtra("bean", this.custom);
					setResult(RESULT_OK, intent);
					finish();
				} else if (selectedUsers != null) {
					this.custom.setFollowUser(selectedUsers);
					Intent intent = new Intent();
					intent.putExtra("bean", this.custom);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removing only while still attached avoids the IllegalArgumentException WindowManager
		// throws for a view it does not hold.
		if (positionTextView != null && positionTextView.getParent() != null) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(positionTextView);
		}
		super.onDestroy();
	}

	/**
	 * Parameters are, in order, the current user id, the customer id and the comma-joined follow
	 * user ids, matching how postSave reads them.
	 */
	private class SaveFollowTask extends AsyncTask<String, Object, String> {
		@Override
		protected String doInBackground(String... arg0) {
			return postSave(arg0);
		}

		@Override
		protected void onPostExecute(String jsonData) {
			onSaveResult(jsonData);
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			updateProgress((Void[]) values);
		}

		protected String postSave(String... arg0) {
			return ApiRequests.saveCustomerExUser(arg0[0], arg0[1], arg0[2]);
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("");
			super.onPreExecute();
		}

		protected void updateProgress(Void... progress) {
			super.onProgressUpdate(progress);
		}

		/**
		 * Runs on the UI thread; only a response accepted by SessionManager is parsed, toasted and
		 * turned into a RESULT_OK exit, while a JSON error is printed and leaves the screen open.
		 */
		protected void onSaveResult(String resultData) {
			dismissProgressDialog();
			String msg = "";
			if (SessionManager.getInstance().handleResponseCode(context, resultData)) {
				try {
					JSONObject result = new JSONObject(resultData);
					msg = result.getString("msg");

					ToastUtil.showLongToast(context, msg);
					Intent intent = new Intent();
					intent.putExtra("bean", AddCustomFollowPeoActivity.this.custom);
					setResult(RESULT_OK, intent);
					onBackPressed();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(resultData);
		}
	}

	/**
	 * Takes the logged-in user's id as its single parameter.
	 */
	private class LoadUsersTask extends AsyncTask<String, Object, String> {
		@Override
		protected String doInBackground(String... arg0) {
			return requestFollowUsers(arg0);
		}

		@Override
		protected void onPostExecute(String jsonData) {
			onUsersLoaded(jsonData);
		}

		protected String requestFollowUsers(String... arg0) {
			return ApiRequests.postUserIdToUrl(ApiUrls.userList, arg0[0]);
		}

		@Override
		protected void onPreExecute() {
			// Kept in the inherited progressDialog field so onUsersLoaded can dismiss it.
			progressDialog = DialogManager.getInstance().showDialog(context);

		}

		/**
		 * A rejected or empty response leaves the previous userList untouched; an empty list then
		 * shows the null layout, otherwise a fresh adapter is built with the bean's follow users
		 * preselected.
		 */
		protected void onUsersLoaded(String resultData) {
			if (SessionManager.getInstance().handleResponseCode(context, resultData)) {
				List<User> users = JsonParser.getInstance().parseUsers(resultData);
				if (users != null && users.size() > 0) {
					userList.clear();
					userList.addAll(users);
				}
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (userList == null || userList.size() == 0) {
				listLayout.setVisibility(View.GONE);
				nullLayout.setVisibility(View.VISIBLE);
			} else {
				adapter = new SelectableContactAdapter(context, userList, custom.getFollowUser(), maxValue);
				contactListView.setAdapter(adapter);
				listLayout.setVisibility(View.VISIBLE);
				nullLayout.setVisibility(View.GONE);
			}
		}
	}
}
