/*
 * Shows a customer's contacts so the user can tick contacts and return the selection to the
 * calling screen. The customer id and a previously chosen contactId arrive as intent extras.
 * LoadCustomContactsTask fills the shared contacts list from the server and pre-ticks that id. The
 * search box and its clear button replace the list contents with results from the local
 * ContactDao. Save reads the ticked ids and names from the adapter and returns them with
 * RESULT_OK. A floating index-letter view is attached to the window and removed in onDestroy.
 */
package com.zenmeza.cn.activity.business;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ContactAdapter3;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.database.ContactDao;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.widget.SideBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

//选择客户联系人
public class BusinessChooseCustomContactActivity extends BaseActivity { 
    //客户联系人
	ListView listView; //联系人列表
	TextView positionTextView;
	TextView searchInput;
	ImageView topLine = null;
	ContactAdapter3 adapter; //自定义的Adapter
	Button searchClearButton = null;  //清楚搜索
	SideBar sideBar = null;
    
	LoadingDialog progressDialog;  //自定义加载框
	/**
	 * Read from the intent but not used further here.
	 */
	String editFlag = null;  //新增/编辑标签
	String custId;  //客户id
	private Button saveButton;  //保存按钮
	private List<Contact> contacts = new ArrayList<Contact>(); //联系人对象集合
	private User currentUser = null;  //用户对象
	private String currentUserId = null;  //当前用户id
	private WindowManager windowManager = null;
	private Intent intent = null;
	/**
	 * Comma or single id passed in by the caller. It is used to pre-tick rows and is overwritten
	 * by the saved selection.
	 */
	private String contactId = null;  //填写的联系人id
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_custom_contact_select);
		initBackButton();
		initViews();
	}

	private void initViews() {
		findViewById(R.id.custom_l_search).setVisibility(View.GONE);  //客户联系人，清掉搜索键不显示
		intent = getIntent();
		editFlag = intent.getStringExtra("editflag");   //新增/编辑标签
		custId = intent.getStringExtra("custId");  //传递得到的custId
		contactId = intent.getStringExtra("contactId");  //传递得到的contactId
		listView = (ListView) findViewById(R.id.contact_lv);
		sideBar = (SideBar)findViewById(R.id.contact_sideBar); //sideBar 通信录右边栏分布显示
		positionTextView = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
		// Without a logged-in user currentUserId stays null and is sent as such.
		currentUser = UserLoginDao.getInstance(this).getUser();
        if(currentUser != null){
            currentUserId = currentUser.getUserId();
        }
        // Starts the load before saveButton is assigned. This is fine only because onPostExecute
        // runs on the main thread after onCreate returns.
        requestContacts();
        saveButton = (Button) findViewById(R.id.add_save);//保存按钮
		saveButton.setOnClickListener(this);
		setTitleText("客户联系人"); //页面title
		topLine = (ImageView)findViewById(R.id.topline);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		searchClearButton = (Button) findViewById(R.id.contact_search_cenal);
		searchClearButton.setOnClickListener(new View.OnClickListener() {//清楚响应的内容，显示
			@Override
			public void onClick(View v) {
				searchClearButton.setVisibility(View.GONE); //将其隐藏
				searchInput.setText("");
				// Clearing the search restores the full list from the local database, not from the
				// server response, then re-ticks the passed contactId.
				List<Contact> results = ContactDao.getInstance(BusinessChooseCustomContactActivity.this).getAllContacts(); //清楚之后显示全部数据 使用ContactDao
				contacts.clear();
				contacts.addAll(results);
				adapter.checkContacts(contactId);
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus() must return a view here, since its window token is used to
                // hide the keyboard.
                imm.hideSoftInputFromWindow(BusinessChooseCustomContactActivity.this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		searchInput = (EditText) findViewById(R.id.contact_search_input);
		searchInput.addTextChangedListener(searchWatcher);  //过滤警醒
		windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		listView.setOnItemClickListener(onItemClickListener);
		sideBar.setListView(listView);
		positionTextView.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager.addView(positionTextView, lp);
		sideBar.setTextView(positionTextView);
	}
	
	
	private void requestContacts(){
	    // Offline, no request is made and the side index is hidden.
	    if(NetworkUtil.getInstance().checkNetworkOrToast(this) == true){
            new LoadCustomContactsTask().execute(currentUserId, null,custId);
        }else{
        	sideBar.setVisibility(View.GONE);
        }
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.add_save:			
			// Relies on the adapter having been created by a completed load; the map supplies the
			// "contactId" and "contactName" values returned to the caller.
			Map map =  adapter.getSelectedInfo();  
			contactId = map.get("contactId").toString();
			String contactName = map.get("contactName").toString();
			Intent intent = new Intent();
			intent.putExtra("contactId", contactId);
			intent.putExtra("contactName", contactName);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 加载联系人线程
	 */
	private class LoadCustomContactsTask extends AsyncTask<String,Integer,String>{

		@Override
		protected String doInBackground(String... strs) {
			return fetchContacts(strs);
		}

		@Override
		protected void onPostExecute(String result) {
			showContacts(result);
		}

		protected String fetchContacts(String... strs) {
			String responseBody=null;
			try{
				responseBody = ApiRequests.queryCustomerInfo(currentUserId,custId);
			}catch(Exception e){
				e.printStackTrace();  //一旦报错输出e的完整信息
			}
			return responseBody;
		}

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogManager.getInstance().showDialog(BusinessChooseCustomContactActivity.this);
        }
		
		/**
		 * Replaces rather than appends the list, so repeated loads do not duplicate rows.
		 */
		protected void showContacts(String result) {
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			if(SessionManager.getInstance().handleResponseCode(BusinessChooseCustomContactActivity.this, result)){
				Type listType = new TypeToken<LinkedList<Contact>>(){}.getType();
				Gson gson = new Gson();
				LinkedList<Contact> remoteContacts = gson.fromJson(result,listType); //http请求响应内容
				contacts.clear();
				contacts.addAll(remoteContacts);
				adapter = new ContactAdapter3(BusinessChooseCustomContactActivity.this ,contacts);
	            listView.setAdapter(adapter);
	            // Save is shown only when there is at least one contact to pick.
	            if(contacts != null && contacts.size() >0){
	            	saveButton.setVisibility(View.VISIBLE);
	            }else{
	            	saveButton.setVisibility(View.GONE);
	            }
				// Ticks the rows whose ids match the id passed in by the caller.
				adapter.checkContacts(contactId);
			}else{
				sideBar.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * 列表单击事件
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
	    //position和id分别对应两种ItemID，id是在Adapter中重写的getItemID返回的值
	    public void onItemClick(AdapterView parent, View v, int position, long id) {
			if (contacts != null && contacts.size() > 0) {
				adapter.toggleChecked(position);
				// Redraws the rows so the toggled check mark shows at once.
				adapter.notifyDataSetChanged();
			} 
	    }
	};

	// 过滤警醒
	TextWatcher searchWatcher = new TextWatcher() {
		// Length of the last non-empty search text, recorded in afterTextChanged.
		int textLength = 0;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every edit first empties the shared list the adapter shows.
			contacts.clear();
			// Catches deleting the last single character, e.g. "a" to "": textLength is still 1,
			// so the selection is re-ticked. Clearing "ab" in one step leaves textLength 2 and
			// skips this.
			if (StringUtil.isEmpty(s.toString()) && textLength == 1) {
				contacts.clear();
				adapter.checkContacts(contactId);
			}
			if (StringUtil.isNotEmpty(s.toString())) {
				searchClearButton.setVisibility(View.VISIBLE);
				// Reassigns the field to the search result list and hands that list to the
				// adapter.
				contacts = ContactDao.getInstance(BusinessChooseCustomContactActivity.this).searchContacts(s.toString());
				adapter.setContacts(contacts);
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text is not recorded, so textLength keeps the previous non-empty length for
			// the check above.
			if (StringUtil.isNotEmpty(s)) {
				textLength = s.length();
			}
		}
	};

	@Override
	public void onDestroy() {
		// Removes the overlay added in initViews so the window does not outlive the activity.
		if (windowManager != null) {
			windowManager.removeView(positionTextView); //移除对应UI界面的控件
		}
		super.onDestroy();
	}
}
