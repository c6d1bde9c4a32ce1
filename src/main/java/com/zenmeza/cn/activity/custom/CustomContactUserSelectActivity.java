/*
 * Lets the user pick contacts from a server-loaded list, in one of two modes set by the "flag"
 * intent extra. In mode "1" it loads contacts not under the customer given by "custId", then sends
 * the chosen ids for that customer and closes on success. In mode "2" it loads the logged-in
 * user's list and hands the last tapped contact to AddCustomActivity. Loading runs on every
 * onResume through ContactsLoadTask. Row taps fill selectedIds, which the save button reads. A
 * floating letter overlay is added to the window in initViews and removed in onDestroy.
 */
package com.zenmeza.cn.activity.custom;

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
import com.zenmeza.cn.adapter.ContactSearchAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.database.ContactDao;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.SideBar;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class CustomContactUserSelectActivity extends BaseActivity {
	ListView listView;
	/**
	 * Backing list shown by the adapter. The load task and the cancel button clear and refill it
	 * in place, while a search replaces the reference and passes the new list to the adapter.
	 */
	private List<Contact> contacts = new ArrayList<Contact>();
	ContactSearchAdapter adapter;
	TextView positionView;
	private WindowManager windowManager = null;
	private Intent intent = null;
	TextView searchInput;
	/**
	 * Last tapped contact; in mode "2" this single contact, not selectedIds, is what save passes
	 * on.
	 */
	private Contact selectedContact = null ;
	Button searchButton = null ;
	SideBar sideBar = null ;
	String custId ;
	LoadingDialog loadingDialog;
	Button addSaveButton ;
	LinearLayout searchLayout;
	String flag ;
	/**
	 * Contact ids in tap order; save joins them into a comma-terminated string.
	 */
	List<Integer> selectedIds = new ArrayList<Integer>();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_custom_contact_select);
		initBackButton();
		initViews();
	}
	
	private void initViews(){
		setTitleText("选择联系人");
		intent = getIntent();
		flag = intent.getStringExtra("flag");
		searchLayout = (LinearLayout) findViewById(R.id.custom_l_search);

		// custId is read only in mode "1" and stays null otherwise; both modes hide the search
		// bar.
		if(flag != null && "1".equals(flag)){
			custId = intent.getStringExtra("custId");
			//查询不是当前客户下的联系人
			searchLayout.setVisibility(View.GONE);
			}else if(flag != null && "2".equals(flag)){
			//点击加号查询我下面的联系人
			searchLayout.setVisibility(View.GONE);
		}
		listView= (ListView) findViewById(R.id.contact_lv);
		listView.setItemsCanFocus(false);
		sideBar = (SideBar) findViewById(R.id.contact_sideBar);
		positionView = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
		searchButton = (Button) findViewById(R.id.contact_search_cenal);
		addSaveButton = (Button) findViewById(R.id.add_save);
		addSaveButton.setOnClickListener(this);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancels a search: setText("") fires searchTextWatcher first, then all local
				// contacts from ContactDao are put back and the keyboard is hidden.
				searchButton.setVisibility(View.GONE);
				searchInput.setText("");
				List<Contact> list = ContactDao.getInstance(CustomContactUserSelectActivity.this).getAllContacts();
				contacts.clear();
				contacts.addAll(list);
				adapter.notifyDataSetChanged();
				InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		searchInput = (EditText) findViewById(R.id.contact_search_input);
		searchInput.addTextChangedListener(searchTextWatcher);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		// contacts is still empty on a fresh create, so the adapter is normally first set by
		// handleContactsResult after loading.
		if (contacts.size()>0) {
			adapter = new ContactSearchAdapter(this, contacts, flag);
			listView.setAdapter(adapter);
		}

		listView.setOnItemClickListener(itemClickListener);

		sideBar.setListView(listView);
		// floating letter overlay shown while dragging the side bar
		positionView.setVisibility(View.INVISIBLE);
		// The overlay is neither touchable nor focusable, so touches still reach the list beneath
		// it.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// A view added here stays attached to the window until onDestroy removes it.
		windowManager.addView(positionView, params);
		sideBar.setTextView(positionView);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
			if (contacts != null && contacts.size() > 0){
				selectedContact = (Contact) adapter.getItem(position);
				CheckBox checkBox = (CheckBox)view.findViewById(R.id.select_up_checkbox);

				// Outside mode "2" the adapter toggles a per-row checked state; in mode "2" it
				// marks the tapped position instead. Both paths update selectedIds from the
				// checkbox state as read.
				if (flag != null && !"2".equals(flag)) {
					adapter.toggleChecked(position);
				// A checked box means the id is already listed, so matching entries are removed;
				// otherwise the id is appended. Example: with [5, 8], tapping checked contact 8
				// leaves [5].
				if(checkBox.isChecked()){
					for(int i =0;i<selectedIds.size();i++){
						if(selectedIds.get(i) == selectedContact.getContactId()){
							selectedIds.remove(i);
						}
					}

				}else{
					selectedIds.add(selectedContact.getContactId());
				}

			}else{
					if(checkBox.isChecked()){
						for(int i =0;i<selectedIds.size();i++){
							if(selectedIds.get(i) == selectedContact.getContactId()){
								selectedIds.remove(i);
							}
						}

					}else{
						selectedIds.add(selectedContact.getContactId());
					}
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();
			}
			}
		}

	};
	
	@Override
	protected void onResume() {	
		super.onResume();
		// Reloads on each resume. Without a network nothing is loaded and the side bar is hidden.
		if(NetworkUtil.getInstance().checkNetworkOrToast(this)){
			if(flag!= null && "1".equals(flag)){
				// Mode "1" queries with the "userId" extra plus custId; mode "2" uses the
				// logged-in user's id.
				String userId = getIntent().getStringExtra("userId");
				ContactsLoadTask task = new ContactsLoadTask();
				task.execute(userId,custId);
			}else if(flag != null && "2".equals(flag)){
				String userId =UserLoginDao.getInstance(this).getUser().getUserId();
				ContactsLoadTask task = new ContactsLoadTask();
				task.execute(userId);
			}
			
			
		}else{
			sideBar.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.add_save:
			// Example: ids 3 and 7 become "3,7," with a trailing comma.
			if(selectedIds.size()>0){
				StringBuffer selected = new StringBuffer();
				for(int i = 0; i<selectedIds.size();i++){
					selected.append(selectedIds.get(i)).append(",");
				}
				if(flag != null && "1".equals(flag)){
					ContactSaveTask task = new ContactSaveTask();
					task.execute(selected.toString(),custId);
				}
				// Mode "2" does not send the id list; it opens AddCustomActivity with
				// selectedContact and closes this screen.
				if(flag != null && "2".equals(flag)){
					Intent mIntent = new Intent(CustomContactUserSelectActivity.this, AddCustomActivity.class);
					mIntent.putExtra("bean",selectedContact);
					startActivity(mIntent);
					finish();
				}
			}else{
				ToastUtil.showShortToastNoGravity(CustomContactUserSelectActivity.this,"您没有选择联系人");
			}
			break;
		default:
			break;
		}
	}
	
	private class ContactsLoadTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			return requestContacts(params);
		}

		@Override
		protected void onPostExecute(String result ) {
			handleContactsResult(result);
		}

		/**
		 * Returns null when the request throws or the flag is neither mode; handleResponseCode
		 * then judges that result.
		 */
		protected String requestContacts(String... params){
			String result = null;
			try {
				if(flag != null && "1".equals(flag)){
				result = ApiRequests.queryNotEqualCustomers(params[0],params[1]);
				}else if(flag != null && "2".equals(flag)){
					result = ApiRequests.queryPromoteList(params[0]);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// loadingDialog is one field shared by both tasks, so the latest task's dialog is the
			// one dismissed.
			loadingDialog = DialogManager.getInstance().showDialog(CustomContactUserSelectActivity.this);
		}
		protected void handleContactsResult(String result ){
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// The body is parsed only when handleResponseCode accepts it. The list is copied into
			// contacts in place and a fresh adapter is attached.
			if(SessionManager.getInstance().handleResponseCode(CustomContactUserSelectActivity.this, result)){
				Type type = new TypeToken<LinkedList<Contact>>(){}.getType(); 
				LinkedList<Contact> list = new Gson().fromJson(result, type);
				contacts.clear();
				contacts.addAll(list);
				adapter = new ContactSearchAdapter(CustomContactUserSelectActivity.this, contacts, flag);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	
	private class ContactSaveTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			return requestSave(params);
		}



		@Override
		protected void onPostExecute(String result ) {
			handleSaveResult(result);
		}



		protected String requestSave(String... params){
			String result = null;
			try {
				// params are the joined id string and custId.
				result = ApiRequests.queryContactsByIds(params[0],params[1]);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
	
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = DialogManager.getInstance().showDialog(CustomContactUserSelectActivity.this);
		}
		protected void handleSaveResult(String result ){
			if (loadingDialog != null && loadingDialog.isShowing() ) {
				loadingDialog.dismiss();
			}
			if(SessionManager.getInstance().handleResponseCode(CustomContactUserSelectActivity.this, result)){
				// On an accepted response the screen closes; otherwise it stays open with the
				// selection kept.
				finish();
			}
		}
		
	}
	
	
	
	TextWatcher searchTextWatcher = new TextWatcher() {
		// Length of the last non-empty text. afterTextChanged skips updating when the text is
		// empty, so this still holds the length from before the clear.
		int lastLength = 0;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			contacts.clear();
			// Trace: typing "a" sets lastLength to 1; deleting it gives empty text with lastLength
			// 1, so the emptied list is redrawn. Clearing "ab" in one step leaves lastLength 2, so
			// no redraw happens here.
			if(StringUtil.isEmpty((Object) s.toString())&& lastLength == 1){
				contacts.clear();
				adapter.notifyDataSetChanged();
			}
			if(StringUtil.isNotEmpty((Object) s.toString())){
				searchButton.setVisibility(View.VISIBLE);
				// searchContacts yields a new list that replaces the field, so later in-place
				// clears act on it.
				contacts = ContactDao.getInstance(CustomContactUserSelectActivity.this).searchContacts(s.toString());
				adapter.setContacts(contacts);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			if (StringUtil.isNotEmpty(s)) {
				lastLength = s.length();
			}
		}
	};

	
	@Override
	public void onDestroy() {
		// Removes the overlay that initViews added to the window.
		if (windowManager != null) {
			windowManager.removeView(positionView);
		}
		super.onDestroy();
	}

}
