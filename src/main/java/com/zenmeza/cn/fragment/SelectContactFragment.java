/*
 * Lets the user tick contacts for the host SelectContactAndDepartActivity, with the current user
 * always placed first in the list. The list is built from the server when a network is available
 * and from the local user store otherwise. Each build creates a new ContactSelectAdapter and marks
 * the users passed in under the "checkList" argument. Each tap toggles a row and adds that user
 * to, or removes them from, the host's selection. A side-bar letter hint floats in its own window,
 * added in initViews and removed in onDestroy.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.SelectContactAndDepartActivity;
import com.zenmeza.cn.adapter.ContactSelectAdapter;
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

public class SelectContactFragment extends Fragment {
	
	/**
	 * 控件
	 */
	ListView listView;
	SideBar sideBar;
	TextView positionHint;
	/**
	 * Holds the floating letter hint; onDestroy uses it to remove that view again.
	 */
	WindowManager windowManager;
	RelativeLayout listLayout;
	LinearLayout emptyLayout;
	
	/**
	 * 所属Activity
	 */
	SelectContactAndDepartActivity activity;
	
	/**
	 * 已经被选中的联系人列表
	 */
	List<User> checkedUsers;
	
	/**
	 * 通讯录联系人列表
	 */
	List<User> users;
	
	/**
	 * Created only when data arrives, so with network the list has no adapter until
	 * LoadContactsTask finishes.
	 */
	ContactSelectAdapter adapter;
	
	/**
	 * Opened when the contact load starts and closed once its result is handled.
	 */
	LoadingDialog progressDialog;
	
	/**
	 * 加个当前用户
	 */
	User currentUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dynavic_layout_contact_select, null);
		users = new ArrayList<User>();
		checkedUsers = new ArrayList<User>();
		if(getArguments() != null){
			// Initial selection from the caller; adapter.syncChecked applies it after each build
			// of the adapter.
			checkedUsers = (List<User>) getArguments().getSerializable("checkList");
		}
		// Inserted at position 0 of every list that is built, so the user can select themselves.
		currentUser = UserLoginDao.getInstance(activity).getUser();
		initViews(view);
		return view;
	}
	
	private void initViews(View view){
		listView = (ListView) view.findViewById(R.id.contact_select_lv);
		listLayout = (RelativeLayout) view.findViewById(R.id.contact_select_lv_layout);
		emptyLayout = (LinearLayout) view.findViewById(R.id.contact_select_null_layout);
		windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		sideBar = (SideBar) view.findViewById(R.id.contact_select_sideBar);
		sideBar.setListView(listView);
		// The hint is not part of the fragment layout; it is inflated alone so it can be shown
		// over the list as an overlay.
		positionHint = (TextView) LayoutInflater.from(activity).inflate(R.layout.list_position, null);
		positionHint.setVisibility(View.INVISIBLE);
		// The flags let the letter hint float over the list without taking input.
		windowManager.addView(positionHint, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT));
		// The side bar shows and hides this hint when letters are touched.
		sideBar.setTextView(positionHint);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				User user = (User) ((ListView)parent).getItemAtPosition(position);
				// toggleChecked flips the row, and its boolean result picks the branch: true adds
				// the user to the host's selection, false removes them by user id.
				if (adapter.toggleChecked(position)) {
					activity.addUser(user);
				}else{
					activity.removeUserById(user.getUserId());
				}
			}
		});
		if (NetworkUtil.getInstance().hasNetwork(activity)) {
			// Requests the contacts of the logged-in user; the loading dialog and result handling
			// run in LoadContactsTask.
			new LoadContactsTask().execute(UserLoginDao.getInstance(activity).getUser().getUserId());
		}else{
			// Offline path: local contacts with the current user prepended. Example: 4 stored
			// users give 5 rows, with the current user at row 0. The empty layout is not toggled
			// on this path.
			users.clear();
			users.addAll(UserDao.getInstance(activity).getAll());
			users.add(0, currentUser);
			adapter = new ContactSelectAdapter(activity, users);
			listView.setAdapter(adapter);
			adapter.syncChecked(checkedUsers);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = (SelectContactAndDepartActivity) activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (windowManager != null) {
			// Removes the floating hint; a hint still attached when the fragment is gone would
			// stay on screen.
			windowManager.removeView(positionHint);
		}
	}
	
	private class LoadContactsTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			progressDialog = DialogManager.getInstance().showDialog(activity);
		}
		
		@Override
		protected String doInBackground(String... params) {
			return fetchContacts(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleContactsResult(result);
		}
		
		/**
		 * 获取联系人
		 */
		protected String fetchContacts(String... params) {
			// Posts the user id to the user-list URL on the worker thread.
			return ApiRequests.postUserIdToUrl(ApiUrls.userList, params[0]);
		}

		protected void handleContactsResult(String result) {
			if (SessionManager.getInstance().handleResponseCode(activity, result)
					) {
				List<User> tmpUserList = JsonParser.getInstance().parseUsers(result);
				// A null or empty parse leaves users as they were, so an earlier list stays
				// visible.
				if (tmpUserList != null && tmpUserList.size() > 0) {
					users.clear();
					
					users.addAll(tmpUserList);
					users.add(0, currentUser);
					// A new adapter is built for each result, and the saved selection is then
					// applied to it again.
					adapter = new ContactSelectAdapter(activity, users);
					listView.setAdapter(adapter);
					adapter.syncChecked(checkedUsers);
				}
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// With server data, the list shows at least the current user. When nothing was loaded,
			// users is empty and the empty-state layout replaces the list.
			if (users == null || users.size() == 0) {
				listLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}else{
				listLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
			}
		}
	}
}
