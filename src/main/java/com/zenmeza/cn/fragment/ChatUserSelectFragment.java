/*
 * Lists contacts with checkboxes so the user can pick group chat members, starting from users
 * passed in the "userList" argument. initViews loads the contacts with LoadUserTask when there is
 * a network, or from UserDao when offline. Each tap toggles the adapter and reports the user's new
 * state to the host GroupUserSelectActivity. Tapping the department row asks the host to switch to
 * the department picker. A floating SideBar letter label is added to the WindowManager in
 * initViews and removed in onDestroy.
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
import com.zenmeza.cn.activity.GroupUserSelectActivity;
import com.zenmeza.cn.adapter.ContactAdapter5;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

public class ChatUserSelectFragment extends Fragment {


	GroupUserSelectActivity activity;

	ContactAdapter5 adapter;
	/**
	 * The adapter holds both lists, so they are changed in place and the adapter is then notified;
	 * they are never replaced.
	 */
	List<User> users, selectedUsers;
	ListView listView;
	LoadingDialog progressDialog;

	TextView positionView;
	WindowManager windowManager;
	RelativeLayout departSelectLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_chat_user_select, null);
		users = new ArrayList<User>();
		selectedUsers = new ArrayList<User>();
		if (getArguments() != null) {
			// Users already chosen on the host screen arrive as a serialized list, so their rows
			// start out checked.
			List<User> list = (List<User>) getArguments().getSerializable("userList");
			selectedUsers.addAll(list);
		}
		initViews(view);

		return view;
	}


	/**
	 * 初始化视图
	 */
	private void initViews(View view) {
		departSelectLayout = (RelativeLayout) view.findViewById(R.id.depart_select_layout);
		listView = (ListView)view.findViewById(R.id.contact_select_lv);
		windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		SideBar sideBar = (SideBar) view.findViewById(R.id.contact_select_sideBar);
		sideBar.setListView(listView);

		// 右上角字母的初始化
		positionView = (TextView) LayoutInflater.from(activity).inflate(R.layout.list_position, null);
		positionView.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager.addView(positionView, params);
		sideBar.setTextView(positionView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The host receives the opposite of the row checkbox's current state, so a row
				// showing checked is reported as deselected.
				User user = (User) ((ListView) parent).getItemAtPosition(position);
				CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox_adduser);
				adapter.toggleChecked(position);

				if (cb.isChecked()) {
					activity.setUserSelected(user, false);
				} else {
					activity.setUserSelected(user, true);
				}
			}
		});


		departSelectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showDepartFragment();
			}
		});

		if (NetworkUtil.getInstance().hasNetwork(activity)) {
			new LoadUserTask().execute(UserLoginDao.getInstance(activity).getUser().getUserId());
		} else {
			// Offline path: if the local store is empty, the method returns without setting an
			// adapter, so the list stays blank.
			users.clear();
			users.addAll(UserDao.getInstance(activity).getAll());

			if (users == null || users.size() == 0)
				return;

			// The adapter is created once and reused, because it reads the users list directly.
			if (adapter == null) {
				adapter = new ContactAdapter5(activity, users, selectedUsers);
				listView.setAdapter(adapter);
			} else
				adapter.notifyDataSetChanged();
		}
	}

	private class LoadUserTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// The loading dialog is always shown here, because this task replaces the list from
			// the server.
			progressDialog = DialogManager.getInstance().showDialog(activity);
		}

		@Override
		protected String doInBackground(String... params) {
			return requestUsers(params);
		}

		protected String requestUsers(String... params) {
			return ApiRequests.postUserIdToUrl(ApiUrls.userList, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			handleUsers(result);
		}

		protected void handleUsers(String result) {
			// If the response is rejected, users and the adapter are left as they were; the dialog
			// is still dismissed below.
			if (SessionManager.getInstance().handleResponseCode(activity, result)) {
				List<User> list = JsonParser.getInstance().parseUsers(result);
				users.clear();
				users.addAll(list);

				if (adapter == null) {
					adapter = new ContactAdapter5(activity, users, selectedUsers);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

			}

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}




	@Override
	public void onAttach(Activity activity) {
		// As in the department fragment, the host must be a GroupUserSelectActivity.
		this.activity = (GroupUserSelectActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		// windowManager is set only in initViews, so this check skips the removal when the view
		// was never built.
		if (windowManager != null) {
			windowManager.removeView(positionView);
		}
		super.onDestroy();
	}
}
