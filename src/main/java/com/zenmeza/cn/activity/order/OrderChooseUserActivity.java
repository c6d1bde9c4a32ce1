/*
 * Lets the user pick one person from a contact list and hands that choice back to the calling
 * screen. onCreate reads the title and auditUserId extras and builds the views. It then fills the
 * shared users list, either from the server through ChooseUserLoadTask or, with no network, from
 * the local UserDao. The list view, the adapter and the search box all work on that one users
 * list. Row clicks store selectedUserId and userName, which the finish button checks before
 * returning them with RESULT_OK.
 */
package com.zenmeza.cn.activity.order;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ContactAdapter4;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

public class OrderChooseUserActivity extends BaseActivity {
	
	String title;
	/**
	 * Single backing list the adapter is built on; loads and searches change it in place with
	 * clear and addAll rather than replacing it, then notify the adapter.
	 */
	private List<User> users = new ArrayList<User>();
	private ContactAdapter4 adapter = null;
	private ListView listView = null;
	/**
	 * Set together with userName by a row click; both must be non-empty before the finish button
	 * returns a result.
	 */
	private String selectedUserId = null;
	private String userName = null;
	private Button endButton;
	private LoadingDialog loadingDialog = null;
	
	
	CheckBox addUserCheckBox = null;

	private String auditUserId;
	SideBar sideBar;
	EditText searchInput;
	Button searchButton;
	WindowManager windowManager;
	TextView mDialogText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_choosepeople);
		initBackButton();
		Intent intent = getIntent();
		title = intent.getStringExtra("titelName");
		auditUserId = intent.getStringExtra("auditUserId");
		initViews();
		if(NetworkUtil.getInstance().hasNetwork(this)){
			// Passes the inherited userId as the only request parameter; the task appends the
			// parsed users and dismisses its loading dialog when done.
			new ChooseUserLoadTask().execute(new String[]{userId});
		}else{
			// Offline fallback reads every locally stored user; an empty result hides the side
			// bar, since there are no rows to index.
			users.addAll(UserDao.getInstance(this).getAll());
			if(users.size()>0){
				adapter.setSelectedPosition(-1);
				adapter.notifyDataSetChanged();
			}else{
				sideBar.setVisibility(View.GONE);
			}
		}
	}

	private void initViews() {
		findViewById(R.id.chooseuser_l_search).setVisibility(View.GONE);
		setTitleText(StringUtil.isEmpty((Object) title) ? "选择" : title);
		sideBar = (SideBar) findViewById(R.id.contact_sideBar);
		searchInput = (EditText) findViewById(R.id.chooseuser_search_input);
		searchButton = (Button) findViewById(R.id.chooseuser_search_btn);
		listView = (ListView) findViewById(R.id.list);
		endButton=(Button)findViewById(R.id.choose_end);
		endButton.setOnClickListener(this);
		
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		
		sideBar.setListView(listView);
		// Overlay text view handed to the side bar; it is added as a separate window rather than
		// into the layout, so onDestroy has to remove it from the WindowManager.
		mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		
		// Not focusable and not touchable, so the overlay window never takes input meant for the
		// list beneath it.
		WindowManager.LayoutParams param = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.TYPE_APPLICATION,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,PixelFormat.TRANSLUCENT);
		
		
		windowManager.addView(mDialogText, param);
		sideBar.setTextView(mDialogText);
		
		listView.setOnItemClickListener(itemClickListener);
		// The adapter gets auditUserId and the same users list that the load task and the search
		// change.
		adapter = new ContactAdapter4(this, users,auditUserId);
		listView.setAdapter(adapter);
		
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Each change replaces the whole list with UserDao.searchByName results, so
				// searching always uses local data even after a network load; the clear button
				// appears only for a non-empty trimmed keyword, so typing only spaces keeps it
				// hidden.
				String keyword = arg0.toString().trim();
				if(keyword.length()>0){
					searchButton.setVisibility(View.VISIBLE);
				}else{
					searchButton.setVisibility(View.GONE);
				}
				List<User> tempUsers = UserDao.getInstance(OrderChooseUserActivity.this).searchByName(keyword);
				users.clear();
				users.addAll(tempUsers);
				adapter.setSelectedPosition(-1);
				adapter.notifyDataSetChanged();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Clearing the text fires onTextChanged with an empty keyword, which hides this
				// button and reruns the search.
				searchInput.setText("");
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.choose_end) {
			// Both the id and the name must be non-empty; otherwise a toast asks the user to
			// choose and the screen stays open.
			if (selectedUserId != null && selectedUserId.length() > 0 && userName != null && userName.length() > 0) {
				Intent intent = new Intent(this, AddOrderActivity.class);
				intent.putExtra("userId", selectedUserId);
				intent.putExtra("userName", userName);
				// The caller reads the userId and userName extras from this result intent.
				setResult(RESULT_OK, intent);
				finish();
			}else {
				ToastUtil.showLongToast(OrderChooseUserActivity.this, "请选择审批人");
			}

		}
	}
	
	/**
	 * 点击用户事件
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row 0 stands for currentUser, so list rows are shifted by one: tapping position 3
			// reads adapter item 2.
			if (users != null && users.size() >0) {
				if(position==0){
					addUserCheckBox = (CheckBox)view.findViewById(R.id.checkBox_adduser);
					addUserCheckBox.setChecked(true);
					selectedUserId = currentUser.getUserId();
					userName = currentUser.getUserName();
				}else{
					selectedUserId = ((User) adapter.getItem(position-1)).getUserId();
					userName = ((User) adapter.getItem(position-1)).getUserName();
				}
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();
			}else if(users!=null && users.size() ==0){
				// With an empty list only row 0 can pick the current user, and the adapter's
				// selected position is reset to -1 rather than set to 0.
				if(position==0){
					addUserCheckBox = (CheckBox)view.findViewById(R.id.checkBox_adduser);
					addUserCheckBox.setChecked(true);
					selectedUserId = currentUser.getUserId();
					userName = currentUser.getUserName();
					adapter.setSelectedPosition(-1);
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Removes the overlay window added in initViews; without this the view would stay attached
		// to the WindowManager after the activity is gone.
		windowManager.removeView(mDialogText);
		super.onDestroy();
	}

	private class ChooseUserLoadTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showDialog(OrderChooseUserActivity.this);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// The raw params array is cast back to String[]; element 0 is the user id posted to
			// ApiUrls.userList.
			return fetchUsers((String[]) params);
		}

		protected String fetchUsers(String... params) {
			return ApiRequests.postUserIdToUrl(ApiUrls.userList, params[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}

		protected void handleResult(String response) {
			// Parsed users are appended only when SessionManager accepts the response; the loading
			// dialog is dismissed on every path.
			if (SessionManager.getInstance().handleResponseCode(OrderChooseUserActivity.this, response)) {
				List<User> users = JsonParser.getInstance().parseUsers(response);
				// The local users shadows the field, so the field is reached through
				// OrderChooseUserActivity.this; appending keeps the list instance the adapter was
				// built on.
				OrderChooseUserActivity.this.users.addAll(users);
				if(OrderChooseUserActivity.this.users.size()>0){
					adapter.setSelectedPosition(-1);
					adapter.notifyDataSetChanged();
				}else{
					sideBar.setVisibility(View.GONE);
				}
			}
			if(loadingDialog!= null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}
	}
}
