/*
 * Lets the user pick several contacts of a customer and returns them in a Bundle under
 * "contactList". The contacts are fetched from the server in a background task and shown in a list
 * with a side-bar index. Contacts passed in through the same extra seed both the adapter's map of
 * marked contacts and selectedContacts. Tapping a row toggles it in the adapter and adds or
 * removes it from selectedContacts, which the save click sends back.
 */
package com.zenmeza.cn.activity.custom;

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
 * 联系人列表
 * 
 */
public class CustomMoreContactActivity extends BaseActivity {
	ListView listView;

	TextView searchInput,popupText;
	Button searchButton ;
	ContactSearchAdapter2 adapter;
	LinearLayout searchLayout;
	LoadingDialog loadingDialog;
	SideBar sideBar;

	private List<Contact> contacts;
	String custId;
	ArrayList<Contact> contactList;
	private WindowManager windowManager;
	/**
	 * The selection that save returns; buildContactMap seeds it from the incoming list, and row
	 * clicks update it.
	 */
	HashSet<Contact> selectedContacts = new HashSet<Contact>();
	CustomMoreContactActivity activity = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_contact);
		initBackButton();
		// The list may be absent; buildContactMap treats null as no preselection.
		contactList = (ArrayList<Contact>) getIntent().getSerializableExtra("contactList");
		contacts = new ArrayList<>();
		initViews();
		custId = getIntent().getStringExtra("custId");
		if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			// The two strings reach fetchContacts as params[0] and params[1].
			new LoadContactsTask().execute(userId, custId);
		}
	}

	private void initViews() {
		searchLayout = (LinearLayout) findViewById(R.id.more_contact_l_search);
		searchLayout.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.more_contact_lv);
		sideBar = (SideBar) findViewById(R.id.more_contact_sideBar);
		LayoutInflater inflater = LayoutInflater.from(activity);
		popupText = (TextView) inflater.inflate(R.layout.list_position, null);
		searchButton = (Button) findViewById(R.id.more_contact_search_cenal);

		findViewById(R.id.more_contact_save).setOnClickListener(this);
		searchInput = (EditText) findViewById(R.id.more_contact_search_input);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling a search reloads every contact from the local ContactDao and replaces
				// the list currently shown.
				searchButton.setVisibility(View.GONE);
				searchInput.setText("");
				List<Contact> contactList = ContactDao.getInstance(activity).getAllContacts();
				contacts.clear();
				contacts.addAll(contactList);
				adapter.notifyDataSetChanged();
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		searchInput.addTextChangedListener(searchWatcher);
		windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);

		// The adapter starts on the still-empty list; handleContactsResult builds a new one when
		// the data arrives.
		adapter = new ContactSearchAdapter2(this, contacts, buildContactMap(contactList));

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		sideBar.setListView(listView);
		popupText.setVisibility(View.INVISIBLE);
		// The index letter popup is an overlay window that cannot be touched or focused, so it
		// never takes input from the list; onDestroy removes it.
		WindowManager.LayoutParams lparams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager.addView(popupText, lparams);
		sideBar.setTextView(popupText);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.more_contact_save:
				// Saving with nothing selected shows a toast and stays on the screen.
				if (selectedContacts.size() > 0) {
					Intent intent = new Intent();
					Bundle data = new Bundle();
					data.putSerializable("contactList", selectedContacts);
					intent.putExtra("bundle", data);
					setResult(RESULT_OK, intent);
					finish();
				} else
					ToastUtil.showShortToastNoGravity(activity, "您没有选择联系人");
				break;
			default:
				break;
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (contacts != null && contacts.size() > 0) {
				Contact contact  = (Contact) adapter.getItem(position);
				CheckBox todochecked = (CheckBox) view.findViewById(R.id.item_more_contact_up_checkbox);
				adapter.toggleChecked(position);
				// The row's checkbox state decides the change: if it is checked, the contact is
				// removed from the set; otherwise it is added.
				if (todochecked.isChecked())
					selectedContacts.remove(contact);
				else
					selectedContacts.add(contact);
			}
		}
	};

	TextWatcher searchWatcher = new TextWatcher() {
		int length=0;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable text) {
			if (!StringUtil.isNotEmpty(text))
				return;
			length = text.length();
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		if (windowManager != null) {
			windowManager.removeView(popupText);
		}
		super.onDestroy();
	}

	/*
	 * 根据已选联系人集合，建立选择记录
	 */
	private Map<String, Contact> buildContactMap(List<Contact> contactList) {
		// Keys the map by contactId as a string. Each call also adds every incoming contact to
		// selectedContacts, and it runs both in initViews and after loading.
		Map<String, Contact> map = new HashMap<String, Contact>();
		if (contactList != null) {
			for (int i = 0; i< contactList.size(); i++) {
				Contact contact = contactList.get(i);
				selectedContacts.add(contact);
				map.put(String.valueOf(contact.getContactId()), contact);
			}
		}
		return map;
	}

	/**
	 * 加载联系人列表的AsyncTask
	 */
	private class LoadContactsTask extends AsyncTask<String , Object, Object> {
		@Override
		protected String doInBackground(String ... params) {
			return fetchContacts(params);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showDialog(activity);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleContactsResult((String) result);
		}

		protected String fetchContacts(String ...params) {
			return ApiRequests.queryCustomerInfo(params[0] ,params[1]) ;
		}

		protected void handleContactsResult(String result) {
			if (loadingDialog != null)
				loadingDialog.dismiss();
			// Parsing is skipped when SessionManager does not accept the response.
			if (!SessionManager.getInstance().handleResponseCode(activity, result))
				return;

			Type type = new TypeToken<LinkedList<Contact>>() {}.getType();
			// The response is parsed as a JSON array of Contact.
			LinkedList<Contact> list = new Gson().fromJson(result, type);

			contacts.clear();
			contacts.addAll(list);

			// The new adapter gets a fresh preselection map, so contacts passed in stay marked
			// after the reload.
			adapter = new ContactSearchAdapter2(activity, contacts, buildContactMap(contactList));
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
}
