/*
 * Lists the current user's favorite contacts, refetching them from the server each time the screen
 * resumes, and opens a contact's detail screen after a tap. onCreate hands the contacts list to
 * the adapter, and the fetch task clears and refills that list in place, then calls
 * notifyDataSetChanged. A floating TextView is added to the window for the side index bar. A tap
 * stores the position, then a second task queries the contact's records and starts the detail
 * screen only when the reply's result flag is true.
 */
package com.zenmeza.cn.activity.contact;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ContactListAdapter2;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.SideBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class FavoriteContactActivity extends BaseActivity {
	ListView listView;
	ContactListAdapter2 adapter;
	List<Contact> contacts;
	TextView emptyView;
	SideBar sideBar;
	LoadingDialog loadingDialog;
	WindowManager windowManager;
	private Contact selectedContact; // 选中的联系人
	int selectedPosition = 0; // 当前点击的联系人
	/**
	 * Letter label for the side bar; it is added to the window rather than to the layout, and it
	 * is removed in onBackPressed.
	 */
	TextView positionView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_contact);
		initBackButton();

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		contacts = new ArrayList<Contact>();
		adapter = new ContactListAdapter2(this, contacts);

		initViews();

		listView.setAdapter(adapter);

	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.favorite_contact_lv);
		sideBar = (SideBar) findViewById(R.id.favorite_contact_sideBar);
		emptyView = (TextView) findViewById(R.id.favorite_tv_contact_error);

		LayoutInflater inflater = LayoutInflater.from(FavoriteContactActivity.this);

		positionView = (TextView) inflater.inflate(R.layout.list_position, null);

		sideBar.setListView(listView);
		positionView.setVisibility(View.INVISIBLE);
		// Not touchable and not focusable, so the overlay label never takes taps or key focus from
		// the list under it.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				LayoutParams.TYPE_APPLICATION, LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager.addView(positionView, lp);
		sideBar.setTextView(positionView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedPosition = position;
				selectedContact = adapter.getContact(selectedPosition);
				// The contact id becomes a string because the task takes String params; it is
				// passed on as params[0] of the records request.
				new FetchContactDetailTask().execute(selectedContact.getContactId() + "");
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		windowManager.removeView(positionView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the detail screen, so the list is
		// refetched whenever the network check passes.
		if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
			new FetchContactsTask().execute("");
		} else {
			// When offline, anything loaded earlier stays visible; only an empty list is replaced
			// by the network error text.
			if (contacts.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				emptyView.setText(R.string.net_error);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	private class FetchContactsTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return requestContactList(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleContactResult(result);
		}

		protected String requestContactList(String... params) {
			String result = null;
			// The task's params are ignored; the request uses only the cached user's id and the
			// fixed second argument.
			result = ApiRequests.queryFavorites(UserCache.getUser(FavoriteContactActivity.this).getUserId(), "2");
			return result;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showDialog(FavoriteContactActivity.this);
		}

		protected void handleContactResult(String result) {
			try {
				if (SessionManager.getInstance().handleResponseCode(FavoriteContactActivity.this, result)) {
					// Cleared before parsing, so if Gson throws below, the list ends up empty and
					// the finally block shows load_no_data.
					contacts.clear();
					// The anonymous TypeToken subclass keeps the generic LinkedList<Contact> type,
					// so Gson knows the element class.
					Type type = new TypeToken<LinkedList<Contact>>() {
					}.getType();
					Gson gson = new Gson();
					LinkedList<Contact> clist = gson.fromJson(result, type);
					contacts.addAll(clist);
					adapter.notifyDataSetChanged();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DialogManager.getInstance().dismissDialog(loadingDialog);
				// Runs after success, a refused response code and a parse failure alike; for
				// example, zero contacts hides the list and shows load_no_data.
				if (contacts.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					emptyView.setText(R.string.load_no_data);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private class FetchContactDetailTask extends AsyncTask<String, Void, String> {
		private LoadingDialog progressDialog;

		@Override
		protected String doInBackground(String... params) {
			return requestContactDetail(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleDetailResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.progressDialog = DialogManager.getInstance().showDialog(FavoriteContactActivity.this);
		}

		protected String requestContactDetail(String... params) {
			return ApiRequests.queryContactRecords(UserCache.getUser(FavoriteContactActivity.this).getUserId(),
					params[0]);
		}

		protected void handleDetailResult(String result) {
			// The dialog is closed before the response is checked, so it goes away even when the
			// check fails.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (SessionManager.getInstance().handleResponseCode(context, result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean b = Boolean.valueOf(jsonObject.getBoolean("result"));
					if (b) {
						// The contact is read again at selectedPosition when the reply arrives, so
						// if another tap changed the position meanwhile, that newer contact is
						// opened.
						selectedContact = adapter.getContact(selectedPosition);
						Intent intent = new Intent(context, NewLinkManDetailActivity.class);
						intent.putExtra("bean", selectedContact);
						startActivityForResult(intent, 1);
					} else {
						String msg = jsonObject.getString("msg");
						ToastUtil.showShortToastNoGravity(context, msg);
					}
				} catch (Exception e) {}
			}
			super.onPostExecute(result);
		}
	}

}
