/*
 * Lists the current user's subordinates, each with a count, loaded once when the screen opens.
 * initViews builds the adapter on userList and starts a UserLoadTask only if the network check
 * passes; otherwise it shows the network error and a zero count. showUsers refills userList in
 * place, so the adapter already holding it sees the new rows. A subordinate with a count of zero
 * only gets a toast, and any other one opens CustomDownOneUserActivity. Three views handled in
 * onClick open AllSubordinateCustomActivity.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.UserCountAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

public class OneSubordinaterCustomActivity extends BaseActivity {
	
	ListView listView;
	List<User> userList = new ArrayList<User>();
	UserCountAdapter adapter = null;
	SideBar sideBar = null;
	private LoadingDialog loadingDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_customdownuser_select);
		initBackButton();
		initViews();
	}

	private void initViews() {
		// Replaced here, before the adapter is built; after that it must only be cleared and
		// refilled, or the adapter would keep showing the old list.
		userList = new ArrayList<User>();
		setTitleText("我的下属客户");
		listView = (ListView) findViewById(R.id.contact_select_lv);
		adapter = new UserCountAdapter(this,userList);
		// Set again in showUsers after each data change.
		adapter.setSelectedIndex(1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new SubordinateItemClickListener());
		sideBar = (SideBar) findViewById(R.id.contact_select_sideBar);
		// The side bar is hidden in every path of this screen.
		sideBar.setVisibility(View.GONE);
		if(NetworkUtil.getInstance().checkNetworkOrToast(OneSubordinaterCustomActivity.this)){
			new UserLoadTask().execute("");
		}else{
			
			// Without network no request is made, and the no-data hint shows the network error
			// with a count of zero.
			listView.setVisibility(View.GONE);
			sideBar.setVisibility(View.GONE);
			((TextView)findViewById(R.id.nodata_hint)).setText(R.string.net_error);
			findViewById(R.id.nodata_hint).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.my_chileuser_count)).setText("我的下属列表"+"(0)");
		}
		
	}
    public class SubordinateItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Guards against clicks while no subordinates are loaded.
            if (userList != null && userList.size() > 0) {
            	User user = (User) adapter.getItem(position);
            	// A subordinate with a count of zero has nothing to open, so only the toast is
            	// shown.
            	if(user.getNum()== 0){
            		ToastUtil.showLongToast(OneSubordinaterCustomActivity.this, "暂无客户");
            	}else{
            		Intent intent = new Intent(OneSubordinaterCustomActivity.this,CustomDownOneUserActivity.class);
            		// The chosen User travels to CustomDownOneUserActivity as the "user" extra.
            		intent.putExtra("user", user);
            		startActivity(intent);
            	}
            }
        }
    }
    
    @Override
	public void onClick(View v) {
		// The base handling runs first; these three view ids then all lead to the full list of
		// subordinate customers.
		super.onClick(v);
		if(v.getId()==R.id.depart_select_layout || v.getId()==R.id.tv_all_custom ||v.getId()==R.id.iv_intentto){
			startActivity(new Intent(context,AllSubordinateCustomActivity.class));
		}
		
	}
	/**
	 * 下属列表获取异步任务
	 */
	private class UserLoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return requestUsers(params);
		}

		@Override
		protected void onPostExecute(String objects) {
			showUsers(objects);
		}

		@Override
		protected void onPreExecute() {
			// Kept in a field so that showUsers can dismiss it when the result arrives.
			loadingDialog = DialogManager.getInstance().showDialog(OneSubordinaterCustomActivity.this);
			super.onPreExecute();
		}

		/**
		 * 请求网络数据
		 */
		protected String requestUsers(String... params) {
			// The params are not used; on an exception the trace is printed and null is returned,
			// which showUsers hands to the session check.
			String responseJson = null;
			try {
				responseJson = ApiRequests.fetchCustomerSortedByName(ApiUrls.userChildUserList, userId, "1","");
			} catch (Exception e) {
				e.printStackTrace();
			}

			return responseJson;
		}

		protected void showUsers(String responseJson) {
		    // Dismissed before anything else, so the dialog closes even when the session check
		    // rejects the response.
		    if(loadingDialog!=null&&loadingDialog.isShowing()){
                loadingDialog.dismiss();
		    }
            // When the check fails the list and the count text are left unchanged.
            if (SessionManager.getInstance().handleResponseCode(OneSubordinaterCustomActivity.this,responseJson)) {
                try {
                    List<User> users = JsonParser.getInstance().parseUsers(responseJson);

                    if (users != null && users.size() > 0) {

                        listView.setVisibility(View.VISIBLE);
                        // Refilled in place rather than replaced, because the adapter holds this
                        // list.
                        userList.clear();
                        userList.addAll(users);

                        adapter.setSelectedIndex(1);
                        adapter.notifyDataSetChanged();
                        ((TextView)findViewById(R.id.my_chileuser_count)).setText("我的下属列表"+"("+adapter.getCount()+")");

                    }else{
                    	listView.setVisibility(View.GONE);
                    	sideBar.setVisibility(View.GONE);
                		((TextView)findViewById(R.id.nodata_hint)).setText(R.string.user_no_have_xiashu);
                		findViewById(R.id.nodata_hint).setVisibility(View.VISIBLE);
                		((TextView)findViewById(R.id.my_chileuser_count)).setText("我的下属列表"+"(0)");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(loadingDialog!=null&&loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }
            }
        }
    }

   @Override
   protected void onDestroy() {
	   super.onDestroy();
   }


}
