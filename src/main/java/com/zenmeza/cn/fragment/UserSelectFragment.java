/*
 * Shows a contact list with checkboxes for picking users and reports each tap to the host
 * UserSelectActivity. Selections start from the "userList" argument. Users come from the server
 * through LoadUsersTask when a network is available, or from the local UserDao otherwise. Both
 * paths fill the same users list and create the ContactAdapter5 only once. A floating TextView is
 * added to the window for the SideBar index letter and removed in onDestroy.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.UserSelectActivity;
import com.zenmeza.cn.adapter.ContactAdapter5;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择用户
 */
public class UserSelectFragment extends Fragment {

	ListView contactListView;
	TextView positionTextView;
	RelativeLayout departSelectLayout;

	WindowManager windowManager;
	LoadingDialog loadingDialog;

	/**
	 * Set in onAttach, which runs before onCreateView, so initViews can use it.
	 */
	UserSelectActivity activity;
	List<User> users;
	List<User> selectedUsers;
	ContactAdapter5 adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_user_select, null);

		users = new ArrayList<>();
		selectedUsers = new ArrayList<>();
		adapter = null;
		if (this.getArguments() != null) {
			// Unchecked cast: the "userList" argument must hold a serialized List of User.
			selectedUsers.addAll((List<User>) this.getArguments().getSerializable("userList"));
		}

		initViews(view);
		return view;
	}

	private void initViews(View view) {
		departSelectLayout = (RelativeLayout) view.findViewById(R.id.depart_select_layout);
		contactListView = (ListView) view.findViewById(R.id.contact_select_lv);
		windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		SideBar sideBar = (SideBar) view.findViewById(R.id.contact_select_sideBar);
		sideBar.setListView(contactListView);
		// Inflated without a parent because it is added directly to the window below, not to this
		// layout.
		positionTextView = (TextView) LayoutInflater.from(activity).inflate(R.layout.list_position, null);
		positionTextView.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// Overlay window that can take neither focus nor touches; it stays until onDestroy removes
		// it.
		windowManager.addView(positionTextView, lp);
		sideBar.setTextView(positionTextView);

		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User user = (User) ((ListView) parent).getItemAtPosition(position);
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox_adduser);
				// The row's checkbox state decides the flag: a checked box passes false to
				// setUserSelected, an unchecked one passes true.
				adapter.toggleChecked(position);
				if (checkBox.isChecked()) {
					activity.setUserSelected(user, false);
				} else {
					activity.setUserSelected(user, true);
				}
			}
		});

		departSelectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Switching to department selection is left to the host activity.
				activity.showDepartFragment();
			}
		});

		if (NetworkUtil.getInstance().hasNetwork(activity)) {
			LoadUsersTask loadUsersTask = new LoadUsersTask();
			// Uses the logged-in user's id from the local login record as the request parameter.
			String userId = UserLoginDao.getInstance(activity).getUser().getUserId();
			loadUsersTask.execute(userId);
		} else {
			users.clear();
			users.addAll(UserDao.getInstance(activity).getAll());
			// With an empty local cache no adapter is set and the list stays blank.
			if (users != null && users.size() != 0) {
				if (adapter == null) {
					adapter = new ContactAdapter5(activity, users, selectedUsers);
					contactListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = (UserSelectActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		if (windowManager != null) {
			// Removes the overlay added in initViews; windowManager is non-null only once
			// initViews has run.
			windowManager.removeView(positionTextView);
		}
		super.onDestroy();
	}

	/**
	 * 加载用户列表任务
	 */
	private class LoadUsersTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return fetchUsers(params);
		}

		@Override
		protected void onPostExecute(String response) {
			showUsers(response);
		}

		protected String fetchUsers(String... params) {
			String userId = params[0];
			String url = ApiUrls.userList;
			return ApiRequests.postUserIdToUrl(url, userId);
		}

		@Override
		protected void onPreExecute() {
			// Shown before the request and dismissed in showUsers whatever the outcome.
			loadingDialog = DialogManager.getInstance().showDialog(activity);
		}

		protected void showUsers(String response) {
			// A rejected response leaves the current users list and adapter untouched.
			if (SessionManager.getInstance().handleResponseCode(activity, response)) {
				List<User> listUsers = JsonParser.getInstance().parseUsers(response);
				users.clear();
				users.addAll(listUsers);
				if (adapter == null) {
					adapter = new ContactAdapter5(activity, users, selectedUsers);
					contactListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}
}
