/*
 * Fills a ListView with the users of the host SecretOrderDetailActivity's secret order, adding
 * each user's location to the row, and reloads them whenever the fragment resumes. It reuses the
 * refuse-list layout with a SignInAdapter over the shared users list. onResume launches
 * LoadRefuseLocationTask, which shows a loading dialog, runs the request off the UI thread, and
 * then updates the host's tab counts and the rows. A tapped row whose user exists in the local
 * user store opens the bottom contact dialog.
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
import android.widget.ListView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.secret.SecretOrderDetailActivity;
import com.zenmeza.cn.adapter.SignInAdapter;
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
 *	拒绝定位列表Fragment
 */
public class RefuseLocationFragment extends Fragment{

	/**
	 * The adapter reads this same list object, so results are copied into it rather than replacing
	 * it.
	 */
	List<SecretorderUser> users;
	SignInAdapter adapter;
	ListView listView;
	/**
	 * Lazily created on the first tap that finds a local contact, then kept for reuse.
	 */
	ContactDialog2 contactDialog;
	User currentUser;
	/**
	 * Filled in by onAttach, which precedes onCreateView, so it can serve as the context for the
	 * DAOs and the adapter.
	 */
	SecretOrderDetailActivity activity;
	/**
	 * Holds the dialog the load task opens, so the task's handler can close it.
	 */
	LoadingDialog progressDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the same layout and list id as the refuse list, so findViewById below expects
		// refuse_lv.
		View view = inflater.inflate(R.layout.layout_secret_refuse, null);
		currentUser = UserLoginDao.getInstance(activity).getUser();
		users = new ArrayList<SecretorderUser>();
		adapter = new SignInAdapter(activity, users);
		initViews(view);
		
		return view;
	}
	
	private void initViews(View view){
		listView = (ListView) view.findViewById(R.id.refuse_lv);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SecretorderUser user = (SecretorderUser) ((ListView)parent).getItemAtPosition(position);
				// Users not saved in the local UserDao cannot be contacted from this list.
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
		// Fires on every resume, refreshing the tab each time it returns to view; offline, nothing
		// is fetched and earlier rows stay.
		if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
			// fetchRefuseLocationList reads these as params[0], the current user id, and
			// params[1], the secret order id.
			new LoadRefuseLocationTask().execute(currentUser.getUserId(),activity.getSecretOrder().getSoId());
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Attaching to any activity that is not a SecretOrderDetailActivity throws
		// ClassCastException at this cast.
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
		// Window placement, outside-touch cancel and animation are applied anew on every call.
		Window window = contactDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setWindowManager((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE), null, null);
		contactDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		
		contactDialog.show();
		// Phone and listener are rebound on every show so a reused dialog uses the user just
		// tapped.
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
					// Prefills the dialer; the call itself is left to the user.
					intent.setAction(Intent.ACTION_DIAL);
					Uri data = Uri.parse("tel:" + user.getPhone());
					intent.setData(data);
					activity.startActivity(intent);
					contactDialog.dismiss();
					break;
				case R.id.contact_dialog_message:
					Intent intent2 = new Intent();
					intent2.setAction(Intent.ACTION_SENDTO);
					// Opens a messaging app with the number as the recipient.
					Uri data2 = Uri.parse("smsto:" + user.getPhone());
					intent2.setData(data2);
					activity.startActivity(intent2);
					contactDialog.dismiss();
					break;
				case R.id.contact_dialog_wechat:
					ChatLauncher.launchChat(activity, user);
					contactDialog.dismiss();
					break;
				// Dismisses only; no other action is taken.
				case R.id.contact_dialog_user_trend:
					contactDialog.dismiss();
					break;
				}
			}
		});
	}
	
	private class LoadRefuseLocationTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the fetch and stored so the result handler can dismiss
			// it.
			progressDialog = DialogManager.getInstance().showDialog(activity);
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Executed on a background thread, keeping the request off the UI thread.
			return fetchRefuseLocationList(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleRefuseLocationResult(result);
		}
		
		/**
		 * 获取定位列表
		 */
		protected String fetchRefuseLocationList(String... params){
			// Differs from the join and refuse lists only in passing "3" as the third argument.
			return ApiRequests.updateSoState(params[0], params[1], "3");
		}
		
		protected void handleRefuseLocationResult(String result){
			// If the response fails this check, the rows are left as they were, though the dialog
			// is still dismissed below.
			if (SessionManager.getInstance().handleResponseCode(activity, result)) {
				System.out.print("result = " + result);
				JSONObject obj;
				Map<String, String> map = new HashMap<String, String>();
				List<SecretorderUser> lists = new ArrayList<SecretorderUser>();
				try {
					obj = new JSONObject(result);
					// Any absent key here raises JSONException and skips all remaining parsing.
					String notYetJoinerCount = obj.getString("NOTYET_JOIN_NUM");
					String joinerCout = obj.getString("JOIN_NUM");
					String refuseCount = obj.getString("NOT_JOIN_NUM");
					String signCount = obj.getString("SIGN_NUM");
					
					map.put("NOTYET_JOIN_NUM",notYetJoinerCount);
					map.put("JOIN_NUM", joinerCout);
					map.put("NOT_JOIN_NUM", refuseCount);
					map.put("SIGN_NUM", signCount);
					
					JSONArray jarr = obj.getJSONArray("userList");
					for (int i = 0; i < jarr.length(); i++) {
						SecretorderUser user = new SecretorderUser();
						JSONObject o = jarr.getJSONObject(i);
						// Eight keys per entry, with "location" last. Example: if entry 3 of 4 has
						// no location, entries 0 to 2 are shown and entry 3 is dropped.
						String userId = o.getString("userId");
						String userName = o.getString("userName");
						String state = o.getString("state");
						String signState= o.getString("signState");
						String signTime= o.getString("signtime");
						String minPhoto = o.getString("minPhoto");
						String createTime =o.getString("createtime");
						// The location is parsed only in this fragment and stored on the row for
						// SignInAdapter.
						String location = o.getString("location");
						
						user.setUserId(userId);
						user.setUserName(userName);
						user.setState(state);
						user.setSignState(signState);
						user.setSignState(signState);
						user.setSigntime(signTime);
						user.setMinPhoto(minPhoto);
						user.setCreatetime(createTime);
						user.setLocation(location);
						
						lists.add(user);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after a JSONException as well, so the tabs and rows show the partial
				// result, possibly an empty map and no rows.
				activity.showTabCounts(map);
				// Refilling in place keeps the adapter bound to the same list before
				// notifyDataSetChanged redraws.
				users.clear();
				users.addAll(lists);
				adapter.notifyDataSetChanged();
			}
			// Dismissed whatever the session check decided.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
}
