/*
 * Lets the user pick several contacts from a checkbox list and return them to the calling screen.
 * Contacts come from the local database first, and ContactLoadTask fetches them from the server
 * when that list is empty or when onResume sees a matching mode. Contacts passed in through the
 * "contactList" extra start out selected. Item clicks add or remove contacts in selectedContacts,
 * and the save button returns that set. A floating letter label sits in its own window and is tied
 * to the side bar for fast scrolling.
 */
package com.zenmeza.cn.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ContactSearchAdapter2;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.database.ContactDao;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.widget.SideBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * @className MoreContactActivity
 *
 * @description 多人选择联系人
 *
 */
public class MoreContactActivity extends BaseActivity {
	/**
	 * The adapter is built over this same list object, so it is cleared and refilled in place
	 * rather than replaced.
	 */
	private List<Contact> contacts;
	ListView listView;
	/**
	 * Seeded by buildContactMap from the passed-in list, changed by item clicks, and returned on
	 * save.
	 */
	HashSet<Contact> selectedContacts = new HashSet<Contact>(); // 选中的联系人
	TextView searchInput; // input输入控件
	ContactSearchAdapter2 adapter;
	TextView positionTextView;
	private WindowManager windowManager;
	/**
	 * Preselected contacts from the caller; null when the extra is absent, which buildContactMap
	 * tolerates.
	 */
	ArrayList<Contact> contactList;
	SideBar sideBar;
	LinearLayout searchLayout;
	MoreContactActivity activity = this;
	LoadingDialog loadingDialog; // 等待加载
	Button searchButton;
	String mode;
	String unusedUserId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_contact);
		initBackButton();
		contactList = (ArrayList<Contact>) getIntent().getSerializableExtra("contactList");
		contacts = new ArrayList<Contact>();
		// Must be filled before initViews, because the adapter created there wraps this list.
		contacts.addAll(ContactDao.getInstance(MoreContactActivity.this).getAllContacts());
		initViews();
		if(contacts.size() <= 0 && NetworkUtil.getInstance().checkNetworkOrToast(MoreContactActivity.this)){
			// The task reads only the first array element as the user id.
			new ContactLoadTask().execute(new String[]{userId});
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		searchLayout = (LinearLayout) findViewById(R.id.more_contact_l_search);
		findViewById(R.id.more_contact_save).setOnClickListener(this);
		searchLayout.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.more_contact_lv);
		sideBar = (SideBar) findViewById(R.id.more_contact_sideBar);
		// Inflated with no parent because it is hosted as a separate window below, not inside the
		// layout.
		positionTextView = (TextView) LayoutInflater.from(activity)
				.inflate(R.layout.list_position, null);
		searchButton = (Button) findViewById(R.id.more_contact_search_cenal);
		searchInput = (EditText) findViewById(R.id.more_contact_search_input);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchButton.setVisibility(View.GONE);
				searchInput.setText("");
				// Resetting the search reloads the full contact list from the database into the
				// shared list, then redraws.
				List<Contact> l = ContactDao.getInstance(activity).getAllContacts();
				contacts.clear();
				contacts.addAll(l);
				adapter.notifyDataSetChanged();
				// 隐藏输入法  
            	InputMethodManager imm = (InputMethodManager) activity  
            			.getSystemService(INPUT_METHOD_SERVICE);  
            	imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
			}
		});
		searchInput.addTextChangedListener(textWatcher);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// buildContactMap also adds each preselected contact to selectedContacts as a side effect.
		adapter = new ContactSearchAdapter2(activity, contacts,
				buildContactMap(contactList));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		sideBar.setListView(listView);
		positionTextView.setVisibility(View.INVISIBLE);
		// Not touchable and not focusable, so touches and key input pass through the overlay label
		// to the list underneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// A view added here stays attached to the window manager until onDestroy removes it.
		windowManager.addView(positionTextView, lp);
		sideBar.setTextView(positionTextView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
			// Mode "1" loads contacts for the intent's "userId" and mode "2" for the logged-in
			// user; any other mode, including null, loads nothing.
			if(mode != null && mode.equals("1")){
				new ContactLoadTask().execute(new String[]{getIntent().getStringExtra("userId"),unusedUserId});
			} else if(mode != null && mode.equals("2")){
				new ContactLoadTask().execute(new String[]{UserLoginDao.getInstance(this).getUser().getUserId()});
			}
		} else {
			sideBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.more_contact_save:
				// The result is a HashSet stored under "contactList" inside a Bundle, which is in
				// turn stored under the "bundle" extra, so the caller must unwrap both levels.
				if(this.selectedContacts.size() > 0){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("contactList",selectedContacts);
					intent.putExtra("bundle",bundle);
					setResult(RESULT_OK, intent);
					this.finish();
				} else{
					ToastUtil.showShortToastNoGravity(this, "您没有选择联系人");
				}
				break;
		}
	}

	@Override
	public void onDestroy() {
		// windowManager is set in initViews, the same place that adds positionTextView.
		if (windowManager != null) {
			windowManager.removeView(positionTextView);
		}
		super.onDestroy();
	}

	/**
	 * item点击事件
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (contacts == null || contacts.size() <= 0) {
				return;
			}
			Contact contact = (Contact) adapter.getItem(position);
			CheckBox cb = (CheckBox) view
					.findViewById(R.id.item_more_contact_up_checkbox);
			// The selection set follows the row checkbox state as it reads after the adapter
			// toggles that position.
			adapter.toggleChecked(position);
			if (cb.isChecked()) {
				selectedContacts.remove(contact);
			} else {
				selectedContacts.add(contact);
			}
		}
	};

	/**
	 * Keys are contact ids as strings, for example id 42 becomes "42", and a later duplicate id
	 * replaces an earlier one.
	 */
	private Map<String,Contact> buildContactMap(List<Contact> contactList){
		Map<String,Contact> decodeMap = new HashMap<String, Contact>();
		if(contactList != null){
			for (int i=0;i<contactList.size();i++) {
				Contact c = contactList.get(i);
				// Calling this again after a reload re-adds the same contacts, and the HashSet
				// keeps only one copy of each equal contact.
				selectedContacts.add(c);
				decodeMap.put(String.valueOf(c.getContactId()), c);
			}
		}
		return decodeMap;
	}

	/** 查询文本监听器 */
	TextWatcher textWatcher = new TextWatcher() {
		int charCount = 0;

		@Override
		public void onTextChanged(CharSequence cs, int start, int before,
								  int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence cs, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			if (StringUtil.isNotEmpty(editable)) {
				// Records the length of the last non-empty text and keeps it when the field is
				// cleared.
				charCount = editable.length();
			}
		}
	};

	/**
	 * onPreExecute and onPostExecute run on the UI thread, while doInBackground runs on a worker
	 * thread.
	 */
	private class ContactLoadTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			// The cast works because execute receives a String[] as its varargs array, so params
			// really is a String[].
			return requestContacts((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onContactsLoaded((String) result);
		}

		protected String requestContacts(String... params) {
			String response = ApiRequests.queryUserCustomers(params[0]);
			return response;
		}

		@Override
		protected void onPreExecute() {
			// Stored on the activity so that onContactsLoaded can dismiss it.
			loadingDialog = DialogManager.getInstance().showDialog(
					MoreContactActivity.this);
		}

		protected void onContactsLoaded(String response) {
			if (loadingDialog != null){
				loadingDialog.dismiss();
			}
			if (SessionManager.getInstance().handleResponseCode(activity,
					response)) {
				// The response is parsed only after the session check accepts it, and it is read
				// as a JSON array of Contact objects.
				Type listType = new TypeToken<LinkedList<Contact>>() {
				}.getType();
				Gson gson = new Gson();
				LinkedList<Contact> contactList = gson.fromJson(
						response, listType);
				contacts.clear();
				contacts.addAll(contactList);
				// A new adapter is created over the refilled list, and the preselection map is
				// rebuilt from the caller's original list.
				adapter = new ContactSearchAdapter2(activity,contacts
						,buildContactMap(MoreContactActivity.this.contactList)
						);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}

	}

	
}
