/*
 * Shows per-user visit order rows (name, num, photo), reloaded every time the fragment resumes. If
 * the host activity already holds a response string longer than two characters, that string is
 * parsed directly; otherwise one of two tasks, chosen by the activity's scope, fetches it. Each
 * task stores the raw response back on the activity through setFilterName and hands it to
 * showOrders. showOrders builds the rows, moves the current user's own row to the top, and gives
 * the adapter both the shown rows and the full list. Tapping a row opens MyPlanRecordActivity for
 * that user only when the row is marked as a child.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.visit.MyPlanRecordActivity;
import com.zenmeza.cn.activity.visit.VisitPlanManageActivity;
import com.zenmeza.cn.adapter.VisitRankAdapter;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.VisitOrder;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class VisitPlanFragment2 extends Fragment {
	
	private TextView errorView;
	/**
	 * Host activity, which also serves as shared state: it supplies the stored response, the scope
	 * and the department ids.
	 */
	private VisitPlanManageActivity activity=null;
	private List<VisitOrder> orders = new ArrayList<VisitOrder>();
	private VisitRankAdapter adapter=null;
	/**
	 * The current user's row, rebuilt on each showOrders call; null when the response does not
	 * contain that user.
	 */
	private VisitOrder selfOrder=null;
	View rootView=null;
	private boolean hasSelfOrder=false;
	/**
	 * Every parsed row, including the user's own, handed to the adapter alongside the shown rows.
	 */
	private List<VisitOrder> allOrders=new ArrayList<VisitOrder>();
	ListView listView;
	String userId;
	LoadingDialog loadingDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.visitmanage_toplayout,null);
		// Read here, after onAttach has set activity; showOrders compares each row's userId
		// against it.
		userId=UserCache.getUser(activity).getUserId();
		initViews(rootView);
		return rootView;
	}

	void initViews(View root){
		listView=(ListView)root.findViewById(R.id.list);
		errorView=(TextView) root.findViewById(R.id.tv_error);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VisitOrder order=(VisitOrder) adapter.getItem(position);
				// Only child rows can be opened; showOrders always marks the user's own row as a
				// child, so that row is always openable.
				if(order.isChild()){
					Intent intent=new Intent(activity,MyPlanRecordActivity.class);
					intent.putExtra("name", order.getUserName());
					intent.putExtra("userId", order.getUserId());
					startActivity(intent);
				}else{
					ToastUtil.showLongToastNoGravity(activity, "不是您的下级用户，无权限查看");
				}
				
			}
		});

	}
	
	@Override
	public void onResume() {
		// A stored response longer than two characters is reused without a request; an empty array
		// "[]" is exactly two characters long and so triggers a new load.
		if(activity.getFilterName()!=null && activity.getFilterName().length()>2){
			showOrders(activity.getFilterName());
		}else if(NetworkUtil.getInstance().checkNetworkOrToast(activity)){
			// Scope 0 loads by the selected department through LoadDepartOrdersTask, and any other
			// scope loads the user's own department through LoadOrdersTask.
			if(this.activity.getScope()==0)
				new LoadDepartOrdersTask().execute();
			else
				new LoadOrdersTask().execute();
		}else{
			errorView.setText(R.string.net_error);
			errorView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		super.onResume();
	}
	
	@Override
	public void onAttach(Activity activity) {
		this.activity=(VisitPlanManageActivity) activity;
		super.onAttach(activity);
	}


	void showOrders(String response){
		try {
			List<VisitOrder> list=new ArrayList<VisitOrder>();
			// The derived state is reset first, so a response without the user's row leaves no
			// self row from an earlier call.
			allOrders.clear();
			this.selfOrder=null;
			hasSelfOrder=false;
			JSONArray array=new JSONArray(response);
			for (int i = 0; i < array.length(); i++) {
				VisitOrder item=new VisitOrder();
				JSONObject obj=array.getJSONObject(i);
				String userId=obj.getString("userId");
				String userName=obj.getString("userName");
				boolean isChild=obj.getBoolean("isChild");
				String num=obj.getString("num");
				String minphoto=obj.getString("minPhoto");
				item.setUserName(userName);
				item.setNum(num);
				item.setMinphoto(minphoto);
				item.setUserId(userId);
				// The current user's row is always marked as a child, whatever isChild says.
				if(userId!=null && userId.equals(this.userId))
					item.setChild(true);
				else
					item.setChild(isChild);
				allOrders.add(item);
				// Other users' rows go into the shown list, while the user's own row is copied
				// into selfOrder instead, so it appears only once.
				if(userId!=null && !userId.equals(this.userId)){
					item.setUserName(userName);
					item.setNum(num);
					item.setChild(isChild);
					item.setMinphoto(minphoto);
					item.setUserId(userId);
					list.add(item);
				}else if(userId!=null && userId.equals(this.userId)){
					hasSelfOrder=true;
					this.selfOrder=new VisitOrder();
					this.selfOrder.setUserName(userName);
					this.selfOrder.setNum(num);
					this.selfOrder.setChild(true);
					this.selfOrder.setMinphoto(minphoto);
					this.selfOrder.setUserId(userId);
				}
			}
			
			orders.clear();
			orders.addAll(list);
			if(this.selfOrder!=null){
				// The user's own row goes first, ahead of the other rows in their server order.
				orders.add(0, selfOrder);
			}
			if(orders!= null && orders.size()>0){
				// Each call builds a new adapter and refreshes it with both lists, the self flag
				// and the user id.
				adapter=new VisitRankAdapter(activity, orders);
				adapter.refresh(orders,hasSelfOrder,allOrders,userId);
				listView.setAdapter(adapter);
				listView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
			}else{
				errorView.setText(R.string.load_no_data);
				errorView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class LoadOrdersTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog=DialogManager.getInstance().showTipDialog(activity, "正在加载数据，请稍候...");
		}
		
		@Override
		protected String doInBackground(String... params) {
			List<BasicNameValuePair> valuePairs=new ArrayList<BasicNameValuePair>();
			String response=null;
			try{
				// Both tasks send type 1 and the user id, and this one adds the user's own
				// department.
				valuePairs.add(new BasicNameValuePair("type", "1"));
				valuePairs.add(new BasicNameValuePair("userId",userId));
				valuePairs.add(new BasicNameValuePair("departId", activity.getOwnDepartId()));
				response=ApiClient.postRequest(ApiUrls.visitRecordOrderByDepart, valuePairs);
			}catch(Exception e){
				e.printStackTrace();
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(loadingDialog!=null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			// Only an accepted response is stored on the activity, so the next onResume reuses it
			// instead of loading again.
			if(SessionManager.getInstance().handleResponseCode(activity,result)){
				activity.setFilterName(result);
				showOrders(result);
			}
		}
	}
	
	class LoadDepartOrdersTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog=DialogManager.getInstance().showTipDialog(activity, "正在加载数据，请稍候...");
		}
		
		@Override
		protected String doInBackground(String... params) {
			List<BasicNameValuePair> valuePairs=new ArrayList<BasicNameValuePair>();
			String response=null;
			try{
				valuePairs.add(new BasicNameValuePair("type", "1"));
				valuePairs.add(new BasicNameValuePair("userId",userId));
				// With no selected department, the departId parameter is left out entirely.
				if(activity.getSelectedDepartId()!=null){
					valuePairs.add(new BasicNameValuePair("departId", activity.getSelectedDepartId()));
				}
				response=ApiClient.postRequest(ApiUrls.visitRecordOrder, valuePairs);
			}catch(Exception e){
				e.printStackTrace();
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(loadingDialog!=null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			if(SessionManager.getInstance().handleResponseCode(activity,result)){
				activity.setFilterName(result);
				showOrders(result);
			}
		}
	}
}
