/*
 * Shows the orders of one customer for a given time as a list and opens the matching detail screen
 * when an order is tapped. onCreate reads the customer id and time from the intent and, if the
 * network is available, starts LoadOrdersTask. Otherwise it switches to the error panel. The task
 * posts the customer id, the time and the user id, then fills the shared orders list from the JSON
 * array that comes back. An empty array, or a response rejected by SessionManager, shows a message
 * in the error panel instead of the list.
 */
package com.zenmeza.cn.activity.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.HistoryOrderAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class HitoryOrderVisity extends BaseActivity{
	ListView listView;
	LinearLayout errorLayout,contentLayout;
	TextView errorText;
	LoadingDialog loadingDialog;
	/**
	 * Read from the "customId" and "outTime" extras and sent as the request's custId and dateStr.
	 */
	String customerId,outTime;
	HistoryOrderAdapter adapter=null;
	/**
	 * Shared with the adapter by reference; it is filled only through addAll, so
	 * notifyDataSetChanged is enough to refresh the list.
	 */
	private List<Order> orders = new ArrayList<Order>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.htory_myordercheck);
		initBackButton();
		Intent intent=getIntent();
		customerId=intent.getStringExtra("customId");
		outTime=intent.getStringExtra("outTime");
		initViews();
		// The content panel is visible first and the error panel hidden; only a missing network or
		// a failed load swaps them.
		if(NetworkUtil.getInstance().checkNetworkOrToast(this))
			new LoadOrdersTask().execute(customerId,outTime);
		else{
			contentLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			errorText.setText("网络连接异常,请检查您的网络连接");
		}
	}

	void initViews() {
		listView=(ListView)findViewById(R.id.lv_order_list);
		errorLayout=(LinearLayout)findViewById(R.id.contact_content_error);
		contentLayout=(LinearLayout)findViewById(R.id.contact_content);
		errorText=(TextView)findViewById(R.id.tv_error);
		
		contentLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		
		adapter=new HistoryOrderAdapter(this, orders);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3) {
				if(orders!=null&&orders.size()>0){
					Order order=(Order)adapter.getItem(pos);
					if(order!=null){
						// Type 1 opens the order detail screen and type 2 the agreement detail
						// screen; any other type does nothing on tap.
						if(order.getOrderType()==1){
							String orderId=order.getOrderId();
							Intent i =new Intent(context,NewOrderDetailActivity.class);
							i.putExtra("orderId", orderId);
							startActivity(i);
							AppConstants.EMPTY_VALUE_2="订单详情";
						}else if(order.getOrderType()==2){
							String orderId=order.getOrderId();
							Intent i =new Intent(context,NewAgreementDetailActivity.class);
							i.putExtra("orderId", orderId);
							startActivity(i);
						}
					}
				}
			}
			
		});
	}
	private class LoadOrdersTask extends AsyncTask<String,String,String>{

		@Override
		protected String doInBackground(String... params) {
			return requestOrders(params);
		}

		
		@Override
		protected void onPostExecute(String result) {
			handleOrdersResult(result);
		};
		
		@Override
		protected void onPreExecute() {
			loadingDialog=DialogManager.getInstance().showDialog(HitoryOrderVisity.this);
		}
		
		

		protected void handleOrdersResult(String result) {
			// The loading dialog is dismissed before the response is checked, so it closes on
			// every path.
			if(loadingDialog!=null&&loadingDialog.isShowing())
				loadingDialog.dismiss();
			if(SessionManager.getInstance().handleResponseCode(HitoryOrderVisity.this, result)){
				System.out.println("result= "+result);
				try {
					JSONArray array=new JSONArray(result);
					// A non-empty array is parsed a second time with Gson into Order objects; an
					// empty one switches to the "no orders" message.
					if(array.length()!=0){
						List<Order> list=new Gson().fromJson(result, new TypeToken<List<Order>>(){}.getType());
						orders.addAll(list);
						// The title shows the total number of orders loaded so far.
						setTitleText("订单列表("+orders.size()+")");
						adapter.notifyDataSetChanged();
					}else{
						contentLayout.setVisibility(View.GONE);
						errorLayout.setVisibility(View.VISIBLE);
						errorText.setText("暂无订单信息");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else{
				// A response that handleResponseCode rejects is shown as a server timeout message.
				contentLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				errorText.setText(R.string.connect_server_out_time);
			}
		}

		protected String requestOrders(String... params) {
			String result=null;
			try{
				List<NameValuePair> post=new ArrayList<NameValuePair>();
				post.add(new BasicNameValuePair("custId",params[0]));
				post.add(new BasicNameValuePair("dateStr",params[1]));
				// The user id comes directly from the launching intent's "userId" extra and is not
				// stored in a field.
				post.add(new BasicNameValuePair("userId",getIntent().getStringExtra("userId")));
				result = ApiClient.postRequest(ApiUrls.visitSummaryOrderList, post);
			}catch(Exception e){
				// On any exception the result stays null, and handleOrdersResult still runs with
				// that null value.
				e.printStackTrace();
			}
			return result;
		}
	}

	
	
}
