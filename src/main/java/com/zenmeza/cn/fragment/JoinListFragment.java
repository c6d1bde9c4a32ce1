/*
 * Shows the users of the secret order held by the host SecretOrderDetailActivity as an avatar
 * grid, and reloads them from the server on every resume. onAttach stores the host. onCreateView
 * builds the users list and the adapter that shares it. onResume starts LoadJoinListTask, whose
 * result handler sends four counts to the host's tabs and refills the grid in place. Tapping an
 * avatar looks the user up in the local user store and, if found, opens a bottom contact dialog
 * whose buttons dial, text, chat or just close.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.secret.SecretOrderDetailActivity;
import com.zenmeza.cn.adapter.SecretJoinAdapter;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.ContactDialog2;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.SecretorderUser;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.wukong.ChatLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	正在加入Fragment
 */
public class JoinListFragment extends Fragment{

	GridView avatarGrid;
	/**
	 * Created on the first tap that finds a contact and reused for every later tap.
	 */
	ContactDialog2 contactDialog;
	/**
	 * Shared by reference with the adapter; results are copied into it rather than assigned, so
	 * the adapter keeps showing the current rows.
	 */
	List<SecretorderUser> users; 
	SecretJoinAdapter adapter;
	User currentUser;
	/**
	 * Set in onAttach, which runs before onCreateView, so it is ready when the adapter and the
	 * DAOs are created.
	 */
	SecretOrderDetailActivity activity;
	/**
	 * Set by LoadJoinListTask when a load starts and dismissed when its result has been handled.
	 */
	LoadingDialog progressDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_secret_join, null);
		currentUser = UserLoginDao.getInstance(activity).getUser();
		users = new ArrayList<SecretorderUser>();
		adapter = new SecretJoinAdapter(activity,users);
		initViews(view);
		return view;
	}
	
	private void initViews(View view){
		avatarGrid = (GridView) view.findViewById(R.id.avatar_grid);
		avatarGrid.setAdapter(adapter);
		avatarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SecretorderUser user = (SecretorderUser) ((GridView)parent).getItemAtPosition(position);
				// Only users stored in the local UserDao can be contacted; a joined user missing
				// there opens no dialog.
				User contact = UserDao.getInstance(activity).getByUserId(user.getUserId());
				if (contact != null) {
					showContactDialog(contact);
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, so coming back to this tab refetches; without network no task
		// starts and the old rows stay.
		if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
			// Parameter order matters: fetchJoinList reads the current user id as params[0] and
			// the secret order id as params[1].
			new LoadJoinListTask().execute(currentUser.getUserId(),activity.getSecretOrder().getSoId());
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The cast ties this fragment to SecretOrderDetailActivity; any other host throws
		// ClassCastException here.
		this.activity = (SecretOrderDetailActivity) activity;
		super.onAttach(activity);
	}
	
	
	/**
	 * 显示联系人信息Dialog
	 */
	@SuppressWarnings("deprecation")
	private void showContactDialog(final User user) {
		if (null == contactDialog) {
			contactDialog = new ContactDialog2(activity, R.style.popup_dialog_style);
		}
		// The window settings are reapplied on every show, including when the dialog is reused.
		Window window = contactDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setWindowManager((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE), null, null);
		contactDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		
		contactDialog.show();
		// The phone and the listener are set again on each show, so the buttons act on the user
		// just tapped, not the first one.
		contactDialog.setPhone(user.getPhone());
		contactDialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.contact_dialog_cancel:
					contactDialog.dismiss();
					break;
				case R.id.contact_dialog_call:
					Intent intent = new Intent();
					// ACTION_DIAL opens the dialer with the number filled in and does not place
					// the call itself.
					intent.setAction(Intent.ACTION_DIAL);
					Uri data = Uri.parse("tel:" + user.getPhone());
					intent.setData(data);
					activity.startActivity(intent);
					contactDialog.dismiss();
					break;
				case R.id.contact_dialog_message:
					Intent intent2 = new Intent();
					intent2.setAction(Intent.ACTION_SENDTO);
					// The smsto scheme with ACTION_SENDTO opens a messaging app with this number
					// as the recipient.
					Uri data2 = Uri.parse("smsto:" + user.getPhone());
					intent2.setData(data2);
					activity.startActivity(intent2);
					contactDialog.dismiss();
					break;
				case R.id.contact_dialog_wechat:
					ChatLauncher.launchChat(activity, user);
					contactDialog.dismiss();
					break;
				// This button only closes the dialog.
				case R.id.contact_dialog_user_trend:
					contactDialog.dismiss();
					break;
				}
			}
		});
	}
	
	private class LoadJoinListTask extends AsyncTask<String, Void, String>{


		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request; the dialog goes into the fragment field so
			// handleJoinResult can close it.
			progressDialog = DialogManager.getInstance().showDialog(activity);
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread, which keeps the network call off the UI thread.
			return fetchJoinList(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleJoinResult(result);
		}
		
		/**
		 * 获取加入列表
		 */
		protected String fetchJoinList(String... params){
			// The fixed third argument "1" is what separates this request from the sibling
			// fragments, which send "2" and "3".
			return ApiRequests.updateSoState(params[0], params[1], "1");
		}
		
		protected void handleJoinResult(String result){
			// If the response fails this check, nothing is parsed and the grid keeps its old rows,
			// but the loading dialog is still closed below.
			if (SessionManager.getInstance().handleResponseCode(activity, result)) {
				System.out.print("result = " + result);
				JSONObject obj;
				Map<String, String> map = new HashMap<String, String>();
				List<SecretorderUser> lists = new ArrayList<SecretorderUser>();
				try {
					obj = new JSONObject(result);
					// getString throws JSONException when a key is missing, which skips every key
					// and user after it.
					String notYetJoinerCount = obj.getString("NOTYET_JOIN_NUM");
					String joinerCout = obj.getString("JOIN_NUM");
					String refuseCount = obj.getString("NOT_JOIN_NUM");
					String signCount = obj.getString("SIGN_NUM");
					
					map.put("NOTYET_JOIN_NUM",notYetJoinerCount);
					map.put("JOIN_NUM", joinerCout);
					map.put("NOT_JOIN_NUM", refuseCount);
					map.put("SIGN_NUM", signCount);
					
					JSONArray jarr = obj.getJSONArray("userList");
					// Every entry needs all seven keys. For example, if entry 2 of 5 lacks
					// "minPhoto", entries 0 and 1 are kept and the rest are dropped.
					for (int i = 0; i < jarr.length(); i++) {
						SecretorderUser user = new SecretorderUser();
						JSONObject o = jarr.getJSONObject(i);
						String userId = o.getString("userId");
						String userName = o.getString("userName");
						String state = o.getString("state");
						String signState= o.getString("signState");
						String signTime= o.getString("signtime");
						String minPhoto = o.getString("minPhoto");
						String createTime =o.getString("createtime");
						
						user.setUserId(userId);
						user.setUserName(userName);
						user.setState(state);
						user.setSignState(signState);
						user.setSignState(signState);
						user.setSigntime(signTime);
						user.setMinPhoto(minPhoto);
						user.setCreatetime(createTime);
						
						lists.add(user);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Also reached after a JSONException, so partial data is shown; if the counts
				// fail, an empty map is sent and the grid is emptied.
				activity.showTabCounts(map);
				// Clearing and refilling keeps the list object the adapter holds, and
				// notifyDataSetChanged then redraws the grid.
				users.clear();
				users.addAll(lists);
				adapter.notifyDataSetChanged();
			}
			// Runs whether or not the session check passed, so a rejected response does not leave
			// the dialog open.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
}
