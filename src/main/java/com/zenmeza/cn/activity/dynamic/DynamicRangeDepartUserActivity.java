/*
 * Lists the users of the department whose id arrives in the "departId" extra, with a letter side
 * bar for jumping through the list. LoadUsersTask shows a loading dialog, fetches the department
 * in the background, and on the main thread either fills the users list and adapter or shows an
 * error panel. A floating letter view is added to the window in onResume and removed in onPause.
 * Tapping a user opens DynamicRangePersonActivity with a DynamicRange built from that user.
 */
package com.zenmeza.cn.activity.dynamic;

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
import com.zenmeza.cn.adapter.ContactAdapter2;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.DynamicRange;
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
 * 部门动态范围中的人员
 */
public class DynamicRangeDepartUserActivity extends BaseActivity {

	ListView listView;
	TextView errorText;
	WindowManager windowManager;
	
	List<User> users;
	ContactAdapter2 adapter;
	TextView letterView;
	
	String departId;
	
	LinearLayout errorLayout;
	RelativeLayout contentLayout;
	String backTarget; // 后退的目标activity
	String titleName; // 标题的名称
	SideBar sideBar;	//侧边栏
	
	private LoadingDialog loadingDialog = null;	//加载

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_range_depart_user);
		
		initBackButton();
		// The window manager hosts letterView as a separate overlay window instead of placing it
		// in the layout.
		windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		departId = getIntent().getStringExtra("departId");
		backTarget = getIntent().getStringExtra("back");
		titleName = getIntent().getStringExtra("titleName");
		users = new ArrayList<User>();
		initViews();
	}

	/**
	 * 获取所需布局组件
	 */
	private void initViews() {
		setTitleText(titleName);
		
		errorText = (TextView) findViewById(R.id.tv_error); // 数据错误提示信息
		listView = (ListView) findViewById(R.id.depart_user_list_lv);
		errorLayout = (LinearLayout) findViewById(R.id.contact_content_error); //列表内容错误
		contentLayout = (RelativeLayout) findViewById(R.id.contact_content_right);
		sideBar = (SideBar) findViewById(R.id.depart_user_list_sideBar);
		sideBar.setListView(listView);
		// Inflated without a parent because it lives in its own window; it starts invisible and is
		// handed to the side bar along with the list view.
		letterView = (TextView) getLayoutInflater().inflate(R.layout.list_position, null);
		letterView.setVisibility(View.INVISIBLE);
		sideBar.setTextView(letterView);
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped User is copied field by field into a new DynamicRange, which is
				// passed to the next screen as the "bean" extra.
				User user = (User) parent.getItemAtPosition(position);
				DynamicRange dynamicRange = new DynamicRange();
				dynamicRange.setUserId(user.getUserId());	//user-id
				dynamicRange.setReceiverName(user.getUserName());	//user姓名
				dynamicRange.setReceiverDepartName(user.getDepartName());	//所在部门
				dynamicRange.setReceiverPost(user.getPost());	//岗位
				dynamicRange.setReceiverPhoto(user.getMinPhoto());	//用户头像
				dynamicRange.setReceiverPhone(user.getPhone());
				
				Intent intent = new Intent(DynamicRangeDepartUserActivity.this, DynamicRangePersonActivity.class);
				intent.putExtra("bean", dynamicRange);
				startActivity(intent);
			}
		});
		
		// Loading starts only once, at creation; when offline, the error panel replaces the
		// content and no request is sent.
		if(NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			new LoadUsersTask().execute(departId);
		}else {
			errorLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			errorText.setText(R.string.net_error);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The overlay wraps its content and is neither focusable nor touchable, so touches pass
		// through to the screen beneath it.
		LayoutParams wmParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION,
				LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		windowManager.addView(letterView, wmParams);
	}
	
	@Override
	protected void onPause() {
		if (letterView != null) {
			// Each addView in onResume is matched by one removal here, so the view is not added
			// twice across pause and resume.
			windowManager.removeView(letterView);
		}
		super.onPause();
	}
	
	/**
	 * 部门下的人员列表
	 */
	private class LoadUsersTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return requestDepartUsers(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			showUsers(result);
		}

		protected String requestDepartUsers(String... params) {
			// Only the first argument is used, as the department id.
			String response = ApiRequests.queryDepartment(params[0]);
			return response;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is kept in an activity field so that showUsers can dismiss it after every
			// outcome.
			loadingDialog = DialogManager.getInstance().showDialog(DynamicRangeDepartUserActivity.this);
			super.onPreExecute();
		}
		
		protected void showUsers(String response) {
			// There are three outcomes: an accepted response with users fills the list and puts
			// the count in the title, so 12 users give titleName(12); an accepted response with
			// none shows the no-data text; a rejected response shows the server error text.
			if (SessionManager.getInstance().handleResponseCode(DynamicRangeDepartUserActivity.this, response)) {
				List<User> newUsers = JsonParser.getInstance().parseUsers(response);
				if (newUsers.size() != 0){
					// Users are appended to the list created in onCreate, which is still empty
					// here because the task runs only once.
					users.addAll(newUsers);
					adapter = new ContactAdapter2(DynamicRangeDepartUserActivity.this, users);
					listView.setAdapter(adapter);
					setTitleText(titleName + "(" + users.size() + ")");
					errorLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
				}else{
					errorLayout.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.GONE);
					errorText.setText(R.string.load_no_data);
				}
			} else {
				errorLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
				errorText.setText(R.string.connect_server_error);
			}
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}
	}
}
