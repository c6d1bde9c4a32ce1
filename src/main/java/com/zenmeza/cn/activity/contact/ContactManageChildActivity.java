/*
 * Shows the signed-in user's subordinates, fetched from the server, next to a searchable contact
 * list read from the local ContactDao with a letter side bar. onCreate builds the two lists, then
 * initViews wires the listeners, fills contacts and starts SubordinateListTask when the network is
 * up; that task's result fills users and a new UserCountAdapter. Tapping a subordinate or the
 * "all" header opens SubordinateContactListAcivity. Tapping a contact runs ContactDetailTask,
 * which opens the detail screen only when the server answers with a true result. Every refill of
 * contacts clears and refills the same list the adapter was built with, then notifies it. onResume
 * adds positionIndicator to the window and onPause removes it, so the two must stay paired.
 */
package com.zenmeza.cn.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.adapter.UserCountAdapter;
import com.zenmeza.cn.adapter.ContactListAdapter2;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.database.ContactDao;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.SideBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 联系人管理 ：下属 */
public class ContactManageChildActivity extends BaseActivity {

	/**
	 * Used to float positionIndicator above the activity as its own window, outside the layout.
	 */
	WindowManager windowManager;
	ListView contactListView;
	ListView subordinateListView;
	TextView positionIndicator;
	LoadingDialog loadingDialog;
	private RelativeLayout contactLayout; // 联系人布局
	private RelativeLayout userLayout; // 下属列表布局
	UserCountAdapter userCountAdapter;
	private List<Contact> contacts; // 联系人集合
	/**
	 * Filled only by SubordinateListTask and cleared before each fill; the subordinate tap
	 * listener reads it by position.
	 */
	private List<User> users = new ArrayList<User>(); //指定人下属联系人数
	ContactListAdapter2 contactAdapter;
	private LinearLayout searchLayout;
	Button clearSearchButton;
	SideBar sideBar;
	TextView searchInput;
	TextView contactErrorText;// 下属人联系人错误提示


	// 获取状态栏和标题栏的高度
	int statusBarHeight = 0;
	int titleBarHeight = 0;
	List<Contact> cachedContacts; // 缓存联系人数据
	/**
	 * Set to false once initViews has wired everything.
	 */
	boolean isInitializing = true;
	private String userId;
	private User currentUser;// 当前用户
	Contact selectedContact;
	/**
	 * Index of the last tapped contact, kept so ContactDetailTask can read the contact again from
	 * the adapter when the request returns.
	 */
	int selectedPosition = 0;
	TextView allChildUserView;// 所有下属联系人
	TextView errorText;// 下属错误提示
	PopupWindow popupWindow;
	View popupView;
	LinearLayout phoneLayout;// 手机通讯录
	LinearLayout inputLayout;// 手机输入
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Must come before initViews, which finds every view in this layout.
    	setContentView(R.layout.layout_custom_child);
		initBackButton();
		// Both lists exist before initViews because it adds the database contacts into contacts
		// and builds the adapter on it.
		contacts = new ArrayList<Contact>();
		cachedContacts = new ArrayList<Contact>();
		initViews();
	}

	/** 初始化联系人 */
	private void initViews() {
		// 获取状态栏和标题栏高度
				Rect frame = new Rect();
				// The visible frame's top is taken as the status bar height, and the title bar
				// height is the content view's top minus it, e.g. content top 120 and frame top 50
				// give 70.
				getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(frame);
				statusBarHeight = frame.top;
				titleBarHeight = getWindow()
						.findViewById(Window.ID_ANDROID_CONTENT).getTop() - statusBarHeight;
				userLayout = (RelativeLayout) findViewById(R.id.userlist);
				contactLayout = (RelativeLayout) findViewById(R.id.contactlist);
				// 弹框布局
				popupView = getLayoutInflater().inflate(R.layout.layout_contact_popwindown_right, null);
				/* ---初始化控件--- */
				phoneLayout = (LinearLayout) popupView.findViewById(R.id.dialog_shouji);
				inputLayout = (LinearLayout) popupView.findViewById(R.id.dialog_luru);
				contactListView = (ListView) findViewById(R.id.contact_lv);// 所有联系人列表
				subordinateListView = (ListView) findViewById(R.id.xianShu_lv);// 下属列表
			
				sideBar = (SideBar) findViewById(R.id.contact_sideBar);
				// Inflated with no parent so it belongs to no layout; onResume attaches it to the
				// window.
				positionIndicator = (TextView) LayoutInflater.from(context).inflate(R.layout.list_position, null);
				contactErrorText = (TextView) findViewById(R.id.tv_contact_error);// 下属人联系人错误提示
				errorText = (TextView) findViewById(R.id.tv_error);//员工列表错误提示
				// 获取联系人数据
				contacts.addAll(ContactDao.getInstance(this).getAllContacts());
				contactAdapter = new ContactListAdapter2(context, contacts);
				contactListView.setAdapter(contactAdapter);
				//当前用户
				currentUser = UserLoginDao.getInstance(this).getUser();
				// With no logged-in user, userId stays null and is passed on as null to the task
				// and the intents.
				if(currentUser != null){
					userId = currentUser.getUserId();
				}
				allChildUserView = (TextView) findViewById(R.id.allchilduser);
				allChildUserView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						//跳转至下属所有联系人列表
						Intent intent = new Intent(context, SubordinateContactListAcivity.class);
						intent.putExtra("userId", userId);		
						intent.putExtra("userName", "下属所有");
						// "0" marks the whole-team view; a tap on one subordinate sends "1" with
						// that person's id and name.
						intent.putExtra("flag", "0");
						startActivity(intent);
					}
				});
				searchLayout = (LinearLayout) findViewById(R.id.custom_l_search);
				clearSearchButton = (Button) findViewById(R.id.contact_search_cenal);
				// 添加搜索删除事件
				clearSearchButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// 点击搜索框的叉叉时清空搜索框
								clearSearchButton.setVisibility(View.GONE);
								searchInput.setText("");
								// searchInput.setText("") above already fires the watcher's empty
								// branch, which hides the error text; this handler runs after it,
								// so its empty-list message is what the user finally sees.
								contacts.clear();
								contacts.addAll(ContactDao.getInstance(context).getAllContacts());
								contactAdapter.notifyDataSetChanged();
								contactLayout.setVisibility(View.VISIBLE);
								if(contacts.size()==0){
									contactListView.setVisibility(View.GONE);
									sideBar.setVisibility(View.GONE);
									contactErrorText.setVisibility(View.VISIBLE);
									contactErrorText.setText("暂无联系人，点击右上角图标新建联系人");
								}else{
									contactListView.setVisibility(View.VISIBLE);
									sideBar.setVisibility(View.VISIBLE);
									contactErrorText.setVisibility(View.GONE);
								}
								InputMethodManager inmm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
								inmm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
						});
				searchInput = (EditText) findViewById(R.id.contact_search_input);
				// 添加搜索输入事件
				searchInput.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s, int arg1,
									int arg2, int arg3) {
								// 根据输入框输入值的改变来过滤搜索
								if (StringUtil.isNotEmpty((Object) s.toString())) {
									contacts.clear();
									clearSearchButton.setVisibility(View.VISIBLE);
									contacts.addAll(ContactDao.getInstance(context).searchContacts(s.toString()));
									contactAdapter.setContacts(contacts);
									// The title carries the match count, e.g. three matches give
									// "我的联系人(3)".
									setTitleText("我的联系人(" + contacts.size() + ")");
									if(contacts == null || contacts.size() == 0){
										contactListView.setVisibility(View.GONE);
										sideBar.setVisibility(View.GONE);
										contactErrorText.setVisibility(View.VISIBLE);
										contactErrorText.setText(R.string.search_no_data);
									}else{
										contactListView.setVisibility(View.VISIBLE);
										sideBar.setVisibility(View.VISIBLE);
										contactErrorText.setVisibility(View.GONE);
									}
									
								} else {
									//搜索框清空，加载本地数据（刷新缓存）
									contacts.clear();
									clearSearchButton.setVisibility(View.GONE);
									contacts.addAll(ContactDao.getInstance(context).getAllContacts());
									contactAdapter.notifyDataSetChanged();
									contactListView.setVisibility(View.VISIBLE);
									sideBar.setVisibility(View.VISIBLE);
									contactErrorText.setVisibility(View.GONE);
									setTitleText("我的联系人(" + contacts.size() + ")");
								}
							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable s) {
							}
						});
				windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				// 添加联系人列表点击事件
				contactListView.setOnItemClickListener(contactItemClickListener);
				//下属列表点击事件
				subordinateListView.setOnItemClickListener(userItemClickListener);
				// 设置联系人列表
				sideBar.setListView(contactListView);
				// 设置列表位置
				positionIndicator.setVisibility(View.INVISIBLE);
				sideBar.setTextView(positionIndicator);
				isInitializing=false;
			
				
				// The subordinate list is shown first; the contact layout is only made visible by
				// the clear-search button.
				contactLayout.setVisibility(View.GONE);
				userLayout.setVisibility(View.VISIBLE);
				// The search bar and contact list start hidden and the subordinate list is shown.
				searchLayout.setVisibility(View.GONE);
				//检查网络
				if(NetworkUtil.getInstance().checkNetworkOrToast(context)){
					// The task reads the userId field directly, so this argument is not used by
					// requestSubordinates.
					new SubordinateListTask().execute(new String[]{userId});
				}else{
					subordinateListView.setVisibility(View.GONE);
					errorText.setText(R.string.net_error);
				}
				//弹框点击手机通讯录
				phoneLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent2 = new Intent(context, LinkManListActivity.class);
						Bundle b = new Bundle();
						// contacts is an ArrayList, so the cast to Serializable holds; request
						// codes are 3 here, 2 for manual entry and 1 for contact detail.
						b.putSerializable("myContactList",(Serializable)contacts);
						intent2.putExtras(b);
						startActivityForResult(intent2, 3);
						popupWindow.dismiss();
					}
				});
				//手机录入
				inputLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, AddContactActivity.class);
						intent.putExtra("userId", userId);
						startActivityForResult(intent, 2);//添加联系返回
						popupWindow.dismiss();//关闭弹框
					}
				});
	}

	 @Override
	public void onBackPressed() {
		 super.onBackPressed();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// 显示首字母层
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// Added on every resume and removed on every pause, so only one copy is attached at a
		// time.
		windowManager.addView(positionIndicator, layoutParams);
		// Reloaded on each resume so contacts added or changed in the screens started from here
		// appear on return.
		contacts.clear();
		contacts.addAll(ContactDao.getInstance(this).getAllContacts());
		setTitleText("我下属联系人");
		contactAdapter.notifyDataSetChanged();
	}


	/**获取指定人对应下属列表*/
	private class SubordinateListTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			return requestSubordinates(params);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the outer loadingDialog field, which handleSubordinateResult dismisses.
			loadingDialog = DialogManager.getInstance().showDialog(context);
		}
		
		protected String requestSubordinates(String... params){
			//查询下属列表
			return ApiRequests.fetchCustomerSortedByName(ApiUrls.userChildUserList, userId, "2","");
		}

		@Override
		protected void onPostExecute(String result) {
			handleSubordinateResult(result);
		}
		
		protected void handleSubordinateResult(String result){
			// Dismissed before parsing, so the dialog closes even if parsing later throws.
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			try {
				//判断返回结果
				boolean handleSuccess = SessionManager.getInstance().handleResponseCode(context, result);
				if(handleSuccess){
					// 解析下属列表
					users.clear();
					List<User> temps = JsonParser.getInstance().parseUsers(result);
					users.addAll(temps);
					subordinateListView.setVisibility(View.VISIBLE);
					errorText.setVisibility(View.GONE);
					((TextView) findViewById(R.id.user_title_tv)).setText("我的下属列表("+users.size()+")");
					// 将下属列表展示
					userCountAdapter = new UserCountAdapter(context, users);
					userCountAdapter.setSelectedIndex(0);// 默认选中第一项
					subordinateListView.setAdapter(userCountAdapter);
				} else {
					subordinateListView.setVisibility(View.GONE);
					errorText.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.user_title_tv)).setText("我的下属列表(0)");
					errorText.setText("暂无下属，请联系管理员设置上下级关系");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	/** 下属列表点击事件处理 */
	OnItemClickListener userItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Taps are ignored while no subordinates have been loaded.
			if (users != null && users.size() > 0) {
				User clkUser = (User) userCountAdapter.getItem(position);
				// A subordinate with a contact count of 0 gets a toast instead of opening the
				// list.
				if(clkUser.getNum() == 0){
					ToastUtil.showLongToast(context, "暂无联系人");
				}else{
					Intent intent = new Intent(context, SubordinateContactListAcivity.class);
					intent.putExtra("userId", clkUser.getUserId());		
					intent.putExtra("userName", clkUser.getUserName());
					intent.putExtra("flag", "1");
					startActivity(intent);
				}
			}

		}
	};
	/** 列表点击事件处理 */
	OnItemClickListener contactItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Guard against taps before any contact is loaded.
			if (contacts != null && contacts.size() > 0) {
				selectedPosition = position;
				selectedContact = contactAdapter.getContact(selectedPosition);
				// 请求服务器，成功后进入联系人详情
				new ContactDetailTask().execute(String.valueOf(selectedContact.getContactId()));
			}
		}
	};
	/** 请求服务器，成功后进入联系人详情 */
	private class ContactDetailTask extends AsyncTask<String, Integer, String>{
		
		/**
		 * The task keeps its own dialog, separate from the activity's loadingDialog field.
		 */
		private LoadingDialog loadingDialog;
		
		@Override
		protected String doInBackground(String... params) {
			return requestContactDetail(params);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = DialogManager.getInstance().showDialog(context);
		}
		
		protected String requestContactDetail(String... params){
			// params[0] is the contact id; the user id comes from UserCache, not from the userId
			// field.
			return ApiRequests.queryContactRecords(UserCache.getUser(context).getUserId(), params[0]);
		}
		
		protected void handleContactDetailResult(String result){
			// Dismissed only if still showing, before the response is checked.
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			boolean handleSuccess = SessionManager.getInstance().handleResponseCode(context, result);
			if(handleSuccess){
				try {
					JSONObject jsonObject = new JSONObject(result);
					// The boolean "result" field decides: true opens the detail screen, false
					// shows the server's "msg" text; a JSON error is swallowed and nothing opens.
					boolean resInfo = Boolean.valueOf(jsonObject.getBoolean(("result")));
					if (resInfo) {
						// Read again at the saved index, which refers to the adapter's contents at
						// the time the result arrives.
						selectedContact = contactAdapter.getContact(selectedPosition);
						//跳转到联系人详情页面
						Intent intent = new Intent(context, NewLinkManDetailActivity.class);
						intent.putExtra("bean", selectedContact);
						startActivityForResult(intent, 1);//联系人详情
					} else {
						String msg = jsonObject.getString("msg");
						ToastUtil.showShortToastNoGravity(context, msg);
					}
				} catch (Exception e) {
				}
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPostExecute(String result) {
			handleContactDetailResult(result);
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The back control closes this screen; any other id falls through to the superclass
		// handling only.
		case R.id.back:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPause() {
		// Detaches the overlay attached in onResume so the window does not keep it while the
		// activity is paused.
		if (positionIndicator != null) {
			windowManager.removeView(positionIndicator);
		}
		super.onPause();
	}
}
