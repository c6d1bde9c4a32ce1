/*
 * Lets the user pick contacts of a business opportunity's customer and assign them to that
 * opportunity. The Business arrives as the "bean" extra. LoadContactsTask fetches the customer's
 * contacts into the list, and row clicks add or remove entries in selectedContacts. On save,
 * SaveContactsTask sends the joined ids, then updates the Business, posts it on EventBus and
 * closes the screen. A floating letter view is attached to the window in initViews and must be
 * detached in onDestroy.
 */
package com.zenmeza.cn.activity.business;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ContactListAdapter5;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.SideBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class BusinessChooseContactActivity extends BaseActivity { 
	//客户联系人
	ListView listView; //联系人列表
	TextView positionTextView;
	LoadingDialog progressDialog;
	/**
	 * Declared but only looked up, never otherwise used.
	 */
	ImageView topLine = null;
	ContactListAdapter5 adapter; //自定义的Adapter
	private List<Contact> contacts = new ArrayList<Contact>(); //contact对象集合
	
	private Button saveButton;   //保存按钮
	private String currentUserId = null;  //userId
	private WindowManager windowManager = null;
	SideBar sideBar = null;
	/**
	 * Contacts the user has ticked, in click order; created empty in onCreate and read by the save
	 * task.
	 */
	ArrayList<Contact> selectedContacts = null;
	/**
	 * Must be present in the intent; its chance id and customer id drive both the load and the
	 * save request.
	 */
	private Business business = null ;     //商机对象
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_custom_contact_select);
		initBackButton();
		selectedContacts = new ArrayList<Contact>();
		business = (Business) this.getIntent().getSerializableExtra("bean");
		currentUserId = userId;
		initViews();
		// Offline, nothing is loaded and the side index is hidden, leaving an empty list.
		if(NetworkUtil.getInstance().checkNetworkOrToast(this) == false){
			sideBar.setVisibility(View.GONE);
		}else{
			// The arguments are ignored, because fetchContacts reads the ids from the fields
			// instead.
			new LoadContactsTask().execute(userId, null,business.getCustId()+"");
		}
	}

	private void initViews() {
		findViewById(R.id.custom_l_search).setVisibility(View.GONE);  //客户联系人，清掉搜索键不显示
		saveButton = (Button) findViewById(R.id.add_save);//保存按钮
		saveButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.contact_lv);
		sideBar = (SideBar)findViewById(R.id.contact_sideBar); //sideBar 通信录右边栏分布显示
		// Built without a parent so it can float above the activity as a window overlay that shows
		// the current index letter.
		positionTextView = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
		setTitleText("选择商机联系人"); //页面title
		topLine = (ImageView)findViewById(R.id.topline);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		listView.setOnItemClickListener(itemClickListener);
		sideBar.setListView(listView);
		positionTextView.setVisibility(View.INVISIBLE);
		// The overlay is neither focusable nor touchable, so taps pass through to the list
		// underneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager.addView(positionTextView, lp);
		sideBar.setTextView(positionTextView);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.add_save:	
			// Saving needs at least one ticked contact, so an empty selection only shows a toast
			// and sends nothing.
			if ( selectedContacts == null || selectedContacts.size() ==0 ) {
				ToastUtil.showLongToast(this, "请选择联系人");
			} else{
				new SaveContactsTask().execute();    //调用线程
			}
			break;
		default:
			break;
		}
	}
	

	/**
	 * 保存联系人线程
	 */
	private class SaveContactsTask extends AsyncTask<String,Integer,String> {
		/**
		 * Kept on the task so handleSaveResult can append the same joined strings to the Business.
		 */
		private String contactIds = null;  //联系人id字符串
		private String contactNames = null;   //联系人名字符串
	
		@Override
		protected String doInBackground(String... strs) {
			return saveContacts(strs);
		}

		@Override
		protected void onPostExecute(String result) {
			handleSaveResult(result);
		}

		/**
		 * Joins the selected ids and names with commas in selection order, e.g. ids 3 then 7 give
		 * "3,7". On any exception it returns null.
		 */
		protected String saveContacts(String... strs) {
			contactIds = selectedContacts.get(0).getContactId()+"";
			contactNames = selectedContacts.get(0).getRealName()+"";
			for(int i=1;i<selectedContacts.size();i++){ // 循环拼接选中联系人的id和名字
				contactIds = contactIds +","+selectedContacts.get(i).getContactId();
				contactNames = contactNames +","+selectedContacts.get(i).getRealName();
			}
			String responseString = null;
			try {
				responseString = ApiRequests.assignChanceContacts(currentUserId,
						business.getChanceId()+"", contactIds);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return responseString;
		}

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogManager.getInstance().showDialog(BusinessChooseContactActivity.this);
        }
		protected void handleSaveResult(String result) {
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			try {
				// A null or malformed response throws here and is caught below, so the screen
				// stays open after the toast.
				JSONObject json = new JSONObject(result);
				String msg = json.getString("msg");
				ToastUtil.showLongToast(BusinessChooseContactActivity.this, msg);
				// Success is detected only by the message text containing the success word.
				if(msg != null && msg.contains("成功")){
					// The stored count is a numeric string; e.g. "2" plus 3 selected becomes "5".
					business.setLinkManCounts((Integer.parseInt(business.getLinkManCounts()) + selectedContacts.size() )+"");
					// New ids and names are appended after the existing comma lists, or become the
					// lists when none exist yet.
					if(business.getContactId() != null && !"".equals(business.getContactId())){
						business.setContactId(business.getContactId() + "," + contactIds);
						business.setRealName(business.getRealName() + "," + contactNames);
					}else{
						business.setContactId(contactIds);
						business.setRealName(contactNames);
					}
					// Other screens receive the updated Business through the bus before this one
					// finishes.
					EventBus.getDefault().post(business);  //通过事件总线发送更新后的商机
					finish();
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * 加载联系人线程
	 */
	private class LoadContactsTask extends AsyncTask<String,Integer,String>{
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
				responseBody = ApiRequests.queryChanceCustomer(currentUserId,business.getChanceId()+"",business.getCustId()+"");//进数据的地方
			}catch(Exception e){
				e.printStackTrace();  //一旦报错输出e的完整信息
			}
			return responseBody;
		}

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogManager.getInstance().showDialog(BusinessChooseContactActivity.this);
        }
		/**
		 * Runs on the main thread after the fetch. A rejected or failed response only hides the
		 * side index.
		 */
		protected void showContacts(String result) {
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			if(SessionManager.getInstance().handleResponseCode(BusinessChooseContactActivity.this, result)){
				Type listType = new TypeToken<LinkedList<Contact>>(){}.getType();
				Gson gson = new Gson();
				LinkedList<Contact> localContacts = gson.fromJson(result,listType); //http请求响应内容
				// Appends to the existing list, so the list is expected to be empty before this
				// load.
				contacts.addAll(localContacts);
				adapter = new ContactListAdapter5(BusinessChooseContactActivity.this ,contacts);
	            listView.setAdapter(adapter);
	            // At first load selectedContacts is still empty, so this only marks contacts
	            // already chosen in this session.
	            adapter.syncChecked(selectedContacts);  //loading的时候将已经选中的联系人反选
	            // With no contacts, the save button and list give way to the empty-data view.
	            if(contacts.size()==0){
	            	saveButton.setVisibility(View.GONE);
	            	findViewById(R.id.contactlist).setVisibility(View.GONE);
	            	findViewById(R.id.item_list_null_data).setVisibility(View.VISIBLE);
	            }
			}else{
				sideBar.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * 列表单击事件
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
	    //position和id分别对应两种ItemID，id是在Adapter中重写的getItemID返回的值
	    public void onItemClick(AdapterView parent, View v, int position, long id) {
			if (contacts != null && contacts.size() > 0) {
				Contact clickedContact = (Contact)adapter.getItem(position);
				// toggleChecked returns the row's new state: false means it was just unticked.
				boolean check = adapter.toggleChecked(position);
				if(check == false){  //取消选中时从已选列表中移除
			    	for(Contact contact : selectedContacts){
			    		// The unticked contact is matched by id with ==, and only the first match
			    		// is removed; breaking right away also avoids changing the list while
			    		// iterating it.
			    		if(contact.getContactId() == clickedContact.getContactId()){
			    			selectedContacts.remove(contact);
			    			break;
			    		}
			    	}
			    } else {  //选中时加入已选列表
		    		selectedContacts.add(clickedContact);
		    	} 
			} 
	    }
	};

	

	@Override
	public void onDestroy() {
		// The overlay added in initViews has to be removed from the window manager before the
		// activity goes, or the window leaks.
		if (windowManager != null) {
			windowManager.removeView(positionTextView); //移除对应UI界面的控件
		}
		super.onDestroy();
	}
}
