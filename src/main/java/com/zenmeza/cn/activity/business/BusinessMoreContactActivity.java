/*
 * Lets the user pick several contacts for a business opportunity and returns the picks. Contacts
 * are fetched in LoadContactsTask with the user id and the "chanceId" extra. They are shown with
 * an alphabet side bar, whose letter hint floats in its own window. Contacts passed in as
 * "contactList" are marked through the map from buildContactMap and also placed into
 * checkedContacts, which item taps then add to or remove from. Saving returns checkedContacts in a
 * Bundle under "bundle" and will not close the screen while the set is empty.
 */
package com.zenmeza.cn.activity.business;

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
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.SideBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BusinessMoreContactActivity extends BaseActivity{
	
	TextView searchInput;  		    //输入框
	Button searchCancelButton;    //取消搜索按钮
	ListView contactListView;     //联系人列表
	LinearLayout searchLayout;    //搜索框布局
	SideBar sideBar;              //字母分组
	TextView letterHint;		//滑动字母显示
	/**
	 * Shared by three parts: buildContactMap seeds it with the preselected contacts, the item
	 * listener changes it, and the save button returns it as the result.
	 */
	HashSet<Contact> checkedContacts = new HashSet<Contact>();     //被打勾的团队联系人

	BusinessMoreContactActivity self = this;
	LoadingDialog loadingDialog;

	ContactSearchAdapter2 contactAdapter;
	private List<Contact> contacts;
	
	private WindowManager windowManager;

	/* 获取传递过来的参数 */
	ArrayList<Contact> preselectedContacts;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_more_contact);
		initBackButton();
		preselectedContacts = (ArrayList<Contact>) getIntent().getSerializableExtra("contactList");
		contacts = new ArrayList<Contact>();
		initViews();
		// Without a connection no request is made and the list stays empty.
		if(NetworkUtil.getInstance().checkNetworkOrToast(this)){
			// params[0] is the user id and params[1] the chance id, read in that order by
			// requestContacts.
			new LoadContactsTask().execute(userId, getIntent().getStringExtra("chanceId"));
		}
	}

	private void initViews() {
		searchLayout = (LinearLayout)findViewById(R.id.more_contact_l_search);
		findViewById(R.id.more_contact_save).setOnClickListener(this);

		searchLayout.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
		
		contactListView = (ListView)findViewById(R.id.more_contact_lv);
		sideBar = (SideBar)findViewById(R.id.more_contact_sideBar);
		// Inflated without a parent because it is added to the window manager below, not to the
		// activity layout.
		letterHint = (TextView)LayoutInflater.from(self).inflate(R.layout.list_position, null);
		
		searchCancelButton = (Button)findViewById(R.id.more_contact_search_cenal);
		searchInput = (EditText)findViewById(R.id.more_contact_search_input);
		searchCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchCancelButton.setVisibility(View.GONE);
				searchInput.setText("");
				// Cancelling the search reloads the list from the local ContactDao store rather
				// than from the server reply. It then hides the soft keyboard using the focused
				// view's window token.
				List<Contact> contactList = ContactDao.getInstance(self).getAllContacts();
				contacts.clear();
				contacts.addAll(contactList);
				contactAdapter.notifyDataSetChanged();
				((InputMethodManager) self.getSystemService(INPUT_METHOD_SERVICE))
	                .hideSoftInputFromWindow(self.getCurrentFocus().getWindowToken(),
	                    InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		searchInput.addTextChangedListener(searchWatcher);
		
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// The adapter is built here over the still-empty list so the view has one before the load
		// finishes; showContacts replaces it afterwards.
		contactAdapter = new ContactSearchAdapter2(self, contacts, buildContactMap(preselectedContacts));
		contactListView.setAdapter(contactAdapter);
		contactListView.setOnItemClickListener(itemClickListener);

		sideBar.setListView(contactListView);    
        letterHint.setVisibility(View.INVISIBLE);
        // Not touchable and not focusable, so the floating letter hint never takes touches or
        // input from the list beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Because the hint lives in its own window, onDestroy has to remove it explicitly.
        windowManager.addView(letterHint, lp);
        sideBar.setTextView(letterHint);
	}

	/*输入框输入监听*/
	TextWatcher searchWatcher = new TextWatcher() {
		int textLength = 0;
		
		@Override
		public void onTextChanged(CharSequence charSequence, int arg1,
				int arg2, int arg3) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence charSequence, int arg1,
				int arg2, int arg3) {
			
		}
		
		@Override
		public void afterTextChanged(Editable editable) {
			if ( StringUtil.isNotEmpty(editable)) {
				textLength = editable.length();
			}
		}
	};

	/*Item监听*/
	android.widget.AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {
			// Taps are ignored while the list is empty.
			if(contacts!=null && contacts.size()>0){
				Contact contact = (Contact) contactAdapter.getItem(position);
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_more_contact_up_checkbox);
				// The set follows the row's checkbox as read right after toggleChecked: when it
				// reads as checked the contact is removed, otherwise it is added.
				contactAdapter.toggleChecked(position);
				if(checkBox.isChecked()){
					checkedContacts.remove(contact);
				}else {
					checkedContacts.add(contact);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.more_contact_save){
			// Preselected contacts are already in the set, so saving is refused only when the set
			// has been left empty, for example with no preselection and no taps.
			if(checkedContacts.size() >0){
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("contactList", checkedContacts);
				intent.putExtra("bundle",bundle);
				setResult(RESULT_OK, intent);
				finish();
			}else {
				ToastUtil.showShortToastNoGravity(this, "您没有选择联系人");
			}
		} 
	}


	@Override
    public void onDestroy() {
		if(windowManager!=null){
			// Undoes the addView from initViews, before super.onDestroy runs.
			windowManager.removeView(letterHint);
		}
        super.onDestroy();
    }

	private class LoadContactsTask extends AsyncTask<String, Void, String>{
		
		@Override
		protected String doInBackground(String... params) {
			return requestContacts(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showContacts(result);
		}
		
		protected String requestContacts(String... params) {
			// Runs on the background thread and returns the raw reply for showContacts.
			return ApiRequests.queryChanceDetail(params[0],params[1]);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showDialog(self);
		}
		
		@SuppressWarnings("unchecked")
		protected void showContacts(String result) {
			if(loadingDialog != null){
				loadingDialog.dismiss();
				 
				}
			// Only an accepted reply is parsed; it must be a JSON array of contacts, which
			// replaces the list contents.
			if (SessionManager.getInstance().handleResponseCode(self, result)) { 
				Type type = new TypeToken<LinkedList<Contact>>(){}.getType();
				LinkedList<Contact> contacList = (LinkedList<Contact>) new Gson().fromJson(result, type);
				contacts.clear();
				contacts.addAll(contacList);
				// The new adapter gets a fresh map from buildContactMap, and that call adds the
				// preselected contacts to checkedContacts again.
				contactAdapter = new ContactSearchAdapter2(self, contacts, buildContactMap(preselectedContacts));
				contactListView.setAdapter(contactAdapter);
				contactAdapter.notifyDataSetChanged();
			}
		}
	}

	//把预选联系人加入勾选集合，并按联系人ID建立映射
	private Map<String, Contact> buildContactMap(List<Contact> preselectedContacts) {
		// This local map shadows the field. Each preselected contact goes both into the field set
		// through this.checkedContacts and into the returned map, keyed by
		// String.valueOf(getContactId()).
		Map<String, Contact> checkedContacts = new HashMap<String, Contact>();
        if(preselectedContacts!=null){
        	for(int i = 0;i<preselectedContacts.size();i++){
				Contact contact = preselectedContacts.get(i);
				this.checkedContacts.add(contact);
        		checkedContacts.put(String.valueOf(contact.getContactId()), contact);
        	}
        }
        return checkedContacts;
    }
}
