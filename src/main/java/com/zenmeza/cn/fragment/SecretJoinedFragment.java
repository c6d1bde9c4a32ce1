/*
 * Shows a grid of the users returned for a secret order and lets the viewer contact one of them.
 * On each resume, when online, JoinStatusTask calls ApiRequests.updateSoState with the current
 * user id, the order id from the host SecretOrderDetailActivity and "0". It parses the JSON reply
 * into four counters, passed to activity.showTabCounts, and a user list that replaces the contents
 * of joinedUsers behind the DidJoinAdapter. Tapping an avatar looks the user up in the local
 * UserDao and, if found, opens a bottom ContactDialog2 whose buttons dial, send a text, start a
 * chat through ChatLauncher, or just close it.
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
import com.zenmeza.cn.adapter.DidJoinAdapter;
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

public class SecretJoinedFragment extends Fragment {

	GridView avatarGrid;
	SecretOrderDetailActivity activity;
	/**
	 * The logged-in user, read in onCreateView; its id is sent with every status request.
	 */
	User currentUser;
	LoadingDialog loadingDialog;
	ContactDialog2 contactDialog;
	/**
	 * One list instance held by the adapter and refreshed in place with clear and addAll, so the
	 * adapter always reads the same object.
	 */
	List<SecretorderUser> joinedUsers;
	DidJoinAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_secret_did_join, null);
		// Relies on activity having been set in onAttach, which runs before this method.
		currentUser = UserLoginDao.getInstance(activity).getUser();
		joinedUsers = new ArrayList<SecretorderUser>();
		adapter = new DidJoinAdapter(activity, joinedUsers);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View v) {
		avatarGrid = (GridView) v.findViewById(R.id.avatar_grid);
		avatarGrid.setAdapter(adapter);
		avatarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GridView gv = (GridView) parent;
				SecretorderUser selected = (SecretorderUser) gv
						.getItemAtPosition(position);
				// Only users already stored in the local UserDao can be contacted; tapping anyone
				// else does nothing.
				User user = UserDao.getInstance(activity).getByUserId(
						selected.getUserId());
				if (user != null) {
					showContactDialog(user);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
			// Runs on every resume, so returning to this screen fetches the counts and users
			// again. When offline, the grid keeps its last data.
			new JoinStatusTask().execute(currentUser.getUserId(), activity
					.getSecretOrder().getSoId());
		}
	}

	private void showContactDialog(final User user) {
		// One dialog is created lazily and reused. Each call re-applies the window settings and
		// replaces the click listener, so the buttons act on the user just tapped.
		if (contactDialog == null) {
			contactDialog = new ContactDialog2(activity,
					R.style.popup_dialog_style);
		}
		Window dialogWindow = contactDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager m = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		dialogWindow.setWindowManager(m, null, null);
		contactDialog.setCanceledOnTouchOutside(true);
		dialogWindow.setWindowAnimations(R.style.ContactAnimationPreview);
		contactDialog.show();
		contactDialog.setPhone(user.getPhone());
		contactDialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.contact_dialog_call:
					Intent i = new Intent();
					i.setAction(Intent.ACTION_DIAL);
					// ACTION_DIAL and ACTION_SENDTO open the dialer or messaging app with the
					// number filled in; neither places a call or sends a message by itself.
					i.setData(Uri.parse("tel:" + user.getPhone()));
					activity.startActivity(i);
					contactDialog.dismiss();
					break;
				case R.id.contact_dialog_message:
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse("smsto:" + user.getPhone()));
					activity.startActivity(intent);
					contactDialog.dismiss();
					break;
				case R.id.contact_dialog_wechat:
					ChatLauncher.launch(activity, user);
					contactDialog.dismiss();
					break;
				case R.id.contact_dialog_cancel:
					contactDialog.dismiss();
					break;
				case R.id.contact_dialog_user_trend:
					contactDialog.dismiss();
					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	public void onAttach(Activity a) {
		// activity is assigned before super.onAttach, and every other method here reads it.
		activity = (SecretOrderDetailActivity) a;
		super.onAttach(a);
	}

	private class JoinStatusTask extends AsyncTask<String, Object, Object> {

		@Override
		protected Object doInBackground(String... params) {
			return requestJoinStatus(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleJoinStatus((String) result);
		}

		protected String requestJoinStatus(String... parar) {
			// The reply string goes straight to handleJoinStatus unparsed.
			return ApiRequests.updateSoState(parar[0], parar[1], "0");
		}

		@Override
		protected void onPreExecute() {
			// The dialog is dismissed at the end of handleJoinStatus whether or not the reply was
			// accepted.
			loadingDialog = DialogManager.getInstance().showDialog(activity);
		}

		protected void handleJoinStatus(String data) {
			if (SessionManager.getInstance().handleResponseCode(activity, data)) {
				Map<String, String> countData = new HashMap<String, String>();
				List<SecretorderUser> tmpList = new ArrayList<SecretorderUser>();
				try {
					JSONObject obj = new JSONObject(data);
					// getString throws JSONException on a missing key. The catch below then still
					// shows whatever was collected, so a bad reply can pass a partial counter map
					// and clear the grid.
					String noyetJoinNum = obj.getString("NOTYET_JOIN_NUM");
					String joinNum = obj.getString("JOIN_NUM");
					String notJoinNum = obj.getString("NOT_JOIN_NUM");
					String signNum = obj.getString("SIGN_NUM");
					countData.put("NOTYET_JOIN_NUM", noyetJoinNum);
					countData.put("JOIN_NUM", joinNum);
					countData.put("NOT_JOIN_NUM", notJoinNum);
					countData.put("SIGN_NUM", signNum);
					JSONArray jArray = obj.getJSONArray("userList");
					for (int i = 0; i < jArray.length(); i++) {
						SecretorderUser e = new SecretorderUser();
						JSONObject currentObj = jArray.getJSONObject(i);
						String userId = currentObj.getString("userId");
						String userName = currentObj.getString("userName");
						String state = currentObj.getString("state");
						String signState = currentObj.getString("signState");
						String signtime = currentObj.getString("signtime");
						String minPhoto = currentObj.getString("minPhoto");
						String createtime = currentObj.getString("createtime");
						e.setUserId(userId);
						e.setUserName(userName);
						e.setState(state);
						e.setSignState(signState);
						e.setSignState(signState);
						e.setSigntime(signtime);
						e.setMinPhoto(minPhoto);
						e.setCreatetime(createtime);
						tmpList.add(e);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a JSONException, with only the entries parsed before the
				// failure.
				activity.showTabCounts(countData);
				joinedUsers.clear();
				joinedUsers.addAll(tmpList);
				adapter.notifyDataSetChanged();
			}
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		}
	}
}
