/*
 * Shows the members of the department passed in the "bean" extra in a contact list with a letter
 * side bar. DepartUsersTask fetches the raw response on a worker thread. Back on the UI thread it
 * checks the response, parses users, appends them to users and fills either the list or the error
 * panel. A floating letter view used by the side bar is added to the window in onResume and
 * removed in onPause, so those two calls must stay paired. Tapping any member except the signed-in
 * user opens DynamicRangePersonActivity for that member.
 */
package com.zenmeza.cn.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.dynamic.DynamicRangePersonActivity;
import com.zenmeza.cn.adapter.ContactAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Depart;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

/**
 *浏览人员
 */
public class DepartUserListActivity extends BaseActivity {
	
	ListView userListView;
	TextView errorText;
	LinearLayout errorLayout;
	RelativeLayout contentLayout;
	TextView floatingLetterView;
	String titleName;
	Depart depart;
	/**
	 * Shared with ContactAdapter, which is built over this same list once results arrive.
	 */
	List<User>users;
	ContactAdapter userAdapter;
	SideBar sideBar;
	WindowManager windowManager;
	private LoadingDialog loadingDialog=null;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_depart_user_list);

		initBackButton();
		
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		depart = (Depart) getIntent().getSerializableExtra("bean");
		titleName=getIntent().getStringExtra("titleName");
		
		users=new ArrayList<User>();

		initViews();
	}

	private void initViews() {
		setTitleText(titleName);
		this.errorText = (TextView) findViewById(R.id.tv_error);
		this.userListView = (ListView) findViewById(R.id.depart_user_list_lv);
		this.errorLayout = (LinearLayout) findViewById(R.id.contact_content_error);
		this.contentLayout = (RelativeLayout) findViewById(R.id.contact_content_right);
		
		sideBar = (SideBar) findViewById(R.id.depart_user_list_sideBar);
		sideBar.setListView(userListView);
		// Popup letter for the SideBar; it starts hidden and is attached straight to the window,
		// not to the layout.
		floatingLetterView = (TextView) getLayoutInflater().inflate(
				R.layout.list_position, null);
		floatingLetterView.setVisibility(View.INVISIBLE);
		sideBar.setTextView(floatingLetterView);

		userListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			 public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{					
				// Clicks are handled only after users have loaded.
				if (users.size() > 0) {
					User user = (User) ((ListView) parent).getItemAtPosition(position);	
					//不能选择自己
					if(!userId.equals(user.getUserId())){
						 Intent intent = new Intent(DepartUserListActivity.this, DynamicRangePersonActivity.class);
						 intent.putExtra("user", user);
						 startActivity(intent);
					}
				}
			 }
		 });
	     
		
		// Without a network the request is never sent and only the retry message is shown.
		if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			 new DepartUsersTask().execute(depart.getId());
		}else {
			errorLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			errorText.setText("请检查您的网络，重新加载");
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The overlay can take neither focus nor touches, so it never blocks the list under it.
		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT); 
		// Adding the same view twice without removing it would fail, which is why onPause removes
		// it each time.
		windowManager.addView(floatingLetterView, param);
	}

	@Override
	protected void onPause() {
		if(floatingLetterView!=null){
			windowManager.removeView(floatingLetterView);	
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Closes the loading dialog if the activity ends while the request is still running.
		if(loadingDialog!=null&&loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}
	private	 class DepartUsersTask extends AsyncTask<String,String, String> {
		
		@Override
		protected String doInBackground(String... params) {
			return requestDepartData(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			showDepartUsers(result);
		}
		
		protected String requestDepartData(String...args) {
			// args[0] is the department id passed to execute.
			return ApiRequests.queryDepartment(args[0]);
		}
		
		protected void onPreExecute() {
			loadingDialog= DialogManager.getInstance().showDialog(DepartUserListActivity.this);
			super.onPreExecute();
		};
		
		protected void showDepartUsers(String response) {
			// The response is parsed only when the session check accepts it; otherwise the panel
			// reports a connection failure.
			if (SessionManager.getInstance().handleResponseCode(
					DepartUserListActivity.this, response)) {
				List<User>users = JsonParser.getInstance().parseUsers(response);
				if (users.size() != 0) {
					// Results are appended, and the title shows the total count: titleName "Sales"
					// with 12 members shows "Sales(12)".
					DepartUserListActivity.this.users.addAll(users);
					userAdapter = new ContactAdapter(DepartUserListActivity.this, DepartUserListActivity.this.users);
					userListView.setAdapter(userAdapter);
					setTitleText(titleName+"("+DepartUserListActivity.this.users.size()+")");
					errorLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
				} else {
					errorLayout.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.GONE);
					errorText.setText("暂无数据");
				}
			} else {
				errorLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
				errorText.setText("网络连接失败");
			}
			// The loading dialog is dismissed on every outcome.
			if(loadingDialog!=null&&loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}
	
	}
	
	
}
