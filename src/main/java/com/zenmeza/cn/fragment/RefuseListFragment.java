/*
 * Lists the users of the host SecretOrderDetailActivity's secret order as rows in a ListView,
 * fetched again from the server on every resume. The host is captured in onAttach. onCreateView
 * then builds the users list and a RefusedJoinAdapter over it. onResume starts LoadRefuseListTask:
 * it shows a loading dialog, fetches on a worker thread, then sends the four counts to the host's
 * tabs and replaces the rows, memo included. Tapping a row opens the bottom contact dialog for
 * that user when the local user store holds them.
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
import com.zenmeza.cn.adapter.RefusedJoinAdapter;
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
 *	拒绝列表Fragment
 */
public class RefuseListFragment extends Fragment{

	/**
	 * Owned by the adapter as well; only cleared and refilled after creation, so the adapter
	 * always reads the current rows.
	 */
	List<SecretorderUser> users;
	RefusedJoinAdapter adapter;
	ListView listView;
	/**
	 * Built lazily on the first successful tap and reused afterwards.
	 */
	ContactDialog2 contactDialog;
	User currentUser;
	/**
	 * Assigned in onAttach before onCreateView runs, which is why the DAOs and the adapter can
	 * take it as a context.
	 */
	SecretOrderDetailActivity activity;
	/**
	 * Written by the load task when it starts and closed by the same task when the response is
	 * handled.
	 */
	LoadingDialog progressDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_secret_refuse, null);
		currentUser = UserLoginDao.getInstance(activity).getUser();
		users = new ArrayList<SecretorderUser>();
		adapter = new RefusedJoinAdapter(activity, users);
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
				SecretorderUser user = (SecretorderUser) parent.getItemAtPosition(position);
				// A row whose user id is absent from the local UserDao produces no dialog.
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
		// Because this runs on every resume, each return to the tab reloads; without network
		// nothing is requested and the current rows remain.
		if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
			// The current user id becomes params[0] and the secret order id params[1] in
			// fetchRefuseList.
			new LoadRefuseListTask().execute(currentUser.getUserId(),activity.getSecretOrder().getSoId());
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Any host other than SecretOrderDetailActivity fails this cast with ClassCastException.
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
		// Gravity, touch-outside cancel and animation are set again each time, whether the dialog
		// is new or reused.
		Window window = contactDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setWindowManager((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE), null, null);
		contactDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		
		contactDialog.show();
		// The phone and the click listener are replaced on every show so the reused dialog acts on
		// the current user.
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
					// The dialer opens with the number entered; the user still has to start the
					// call.
					intent.setAction(Intent.ACTION_DIAL);
					Uri data = Uri.parse("tel:" + user.getPhone());
					intent.setData(data);
					activity.startActivity(intent);
					contactDialog.dismiss();
					break;
				case R.id.contact_dialog_message:
					Intent intent2 = new Intent();
					intent2.setAction(Intent.ACTION_SENDTO);
					// Sends the user to a messaging app addressed to this number.
					Uri data2 = Uri.parse("smsto:" + user.getPhone());
					intent2.setData(data2);
					activity.startActivity(intent2);
					contactDialog.dismiss();
					break;
				case R.id.contact_dialog_wechat:
					ChatLauncher.launchChat(activity, user);
					contactDialog.dismiss();
					break;
				// Has no action beyond closing the dialog.
				case R.id.contact_dialog_user_trend:
					contactDialog.dismiss();
					break;
				}
			}
		});
	}
	
	private class LoadRefuseListTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			// UI-thread step before the fetch; keeping the dialog in the field lets
			// handleRefuseResult dismiss it.
			progressDialog = DialogManager.getInstance().showDialog(activity);
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Worker-thread step, so the blocking request does not run on the UI thread.
			return fetchRefuseList(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleRefuseResult(result);
		}
		
		/**
		 * 获取拒绝列表
		 */
		protected String fetchRefuseList(String... params){
			// The same endpoint as the sibling fragments, with "2" as the third argument instead
			// of "1" or "3".
			return ApiRequests.updateSoState(params[0], params[1], "2");
		}
		
		protected void handleRefuseResult(String result){
			// A response rejected here leaves the rows untouched, while the loading dialog is
			// still dismissed afterwards.
			if (SessionManager.getInstance().handleResponseCode(activity, result)) {
				System.out.print("result = " + result);
				JSONObject obj;
				Map<String, String> map = new HashMap<String, String>();
				List<SecretorderUser> lists = new ArrayList<SecretorderUser>();
				try {
					obj = new JSONObject(result);
					// A missing count key throws JSONException at once, so neither the remaining
					// counts nor any user is read.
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
						// Each entry must carry eight keys, including "memo". If entry 1 of 3 has
						// no memo, only entry 0 reaches the list.
						String userId = o.getString("userId");
						String userName = o.getString("userName");
						String state = o.getString("state");
						String signState= o.getString("signState");
						String signTime= o.getString("signtime");
						String minPhoto = o.getString("minPhoto");
						String createTime =o.getString("createtime");
						// The memo is read only in this fragment and is stored on the row for the
						// adapter.
						String memo = o.getString("memo");
						
						user.setUserId(userId);
						user.setUserName(userName);
						user.setState(state);
						user.setSignState(signState);
						user.setSignState(signState);
						user.setSigntime(signTime);
						user.setMinPhoto(minPhoto);
						user.setCreatetime(createTime);
						user.setMemo(memo);
						
						lists.add(user);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after a parse failure too, so the tabs and rows reflect whatever was read
				// before it; an empty map and an empty list are possible.
				activity.showTabCounts(map);
				// In-place refill keeps the adapter's list reference valid before
				// notifyDataSetChanged redraws.
				users.clear();
				users.addAll(lists);
				adapter.notifyDataSetChanged();
			}
			// Runs on both branches of the session check, so the dialog closes even when the
			// response is rejected.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
	
}
