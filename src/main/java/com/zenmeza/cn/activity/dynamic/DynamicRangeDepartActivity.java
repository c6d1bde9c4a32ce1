/*
 * Shows the dynamics addressed to one department, which comes from a "bean" DynamicRange or from a
 * "depart" Depart extra. The loadData override starts LoadDepartDynamicsTask, which picks its page
 * from isRefresh and the size of dataList, posts the request, merges the result into dataList
 * without duplicates and calls onLoadComplete. Rows are updated in two ways: a Dynamic posted on
 * the EventBus replaces the equal row, and a result for request codes 1 or 2 replaces or removes
 * the row with the same dynId. Two header views open the department's receive screen and its
 * member list.
 */
package com.zenmeza.cn.activity.dynamic;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.DynamicListAdapter;
import com.zenmeza.cn.base.BasePuToListActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.entity.Depart;
import com.zenmeza.cn.entity.DialogEvent;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.DynamicRange;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 动态接收人部门列表
 */
public class DynamicRangeDepartActivity extends BasePuToListActivity {
	
	private DynamicRange range;
	
	/**
	 * Set in createAdapter and shared by the event handler, onActivityResult and the task.
	 */
	private DynamicListAdapter adapter = null;
	
	@Bind(R.id.tv_dynamic_range_depart_name)
	TextView tvDepartName;
	
	@Bind(R.id.tv_dynamic_range_depart_number)
	TextView tvDynamicRangeDepartNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, which keeps the subscription tied to this
		// activity's lifetime.
		EventBus.getDefault().register(this);
		Intent intent = getIntent();
		range = (DynamicRange) intent.getSerializableExtra("bean");
		Depart depart = (Depart) intent.getSerializableExtra("depart");
		// The Depart extra is used only when no DynamicRange came; otherwise the bean keeps its
		// own departId, written back as a string, and its receiverName is taken from
		// receiverDepartName for the header.
		if(depart!=null&&range==null){
			range = new DynamicRange();
			range.setDepartId(depart.getId());
			range.setReceiverName(depart.getName());
			range.setNum(depart.getNum());
		}else{
			range.setDepartId(range.getDepartId()+"");
			range.setReceiverName(range.getReceiverDepartName());
		}
		
		tvDepartName.setText(range.getReceiverName());
		// The member count followed by the character 人.
		tvDynamicRangeDepartNumber.setText(range.getNum()+"人");
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * 更新列表中对应的动态
	 */
	public void onEventMainThread(Dynamic dynamic) {
		Logger.logInfo("onEventMainThread", " ------"+dynamic.getReplyNum());
		// contains and indexOf use Dynamic.equals, so the posted object replaces the row it
		// equals; the adapter is notified either way.
		if(dataList.contains(dynamic)){
			dataList.set(dataList.indexOf(dynamic), dynamic);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void loadData() {
		// Each load, whether refresh or more, runs a new task.
		new LoadDepartDynamicsTask().execute();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_dynamic_range_depart;
	}

	@Override
	public BaseAdapter createAdapter() {
		// The adapter wraps dataList, so changes to the list show after notifyDataSetChanged.
		adapter = new DynamicListAdapter(this, dataList);
		return adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	@OnClick({R.id.tv_dynamic_range_depart_receive,R.id.tv_dynamic_range_depart_member})
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_dynamic_range_depart_receive:
			Intent intent = new Intent(DynamicRangeDepartActivity.this, DynamicRangeDepartReceiveActivity.class);
			intent.putExtra("bean", range);
			startActivity(intent);
			break;
		case R.id.tv_dynamic_range_depart_member:
			Intent intentMember = new Intent(DynamicRangeDepartActivity.this, DynamicRangeDepartUserActivity.class);
			// The member screen gets only the department id and its name for the title.
			intentMember.putExtra("departId", range.getDepartId());
			intentMember.putExtra("titleName", range.getReceiverName());
			startActivity(intentMember);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK skip all handling and go straight to super.
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case 1:
			case 2:
				// For codes 1 and 2 the returned Dynamic first replaces the row with its dynId,
				// and when "isDelete" is set that row is then removed.
				Dynamic retDynamic = (Dynamic) data.getSerializableExtra("bean");
				if(retDynamic!=null){
					for (int i = 0; i < dataList.size(); i++) {
						Dynamic dynamic = (Dynamic) dataList.get(i);
						if(dynamic.getDynId().equals(retDynamic.getDynId())){
							dataList.set(i, retDynamic);
							break;
						}
					}
					boolean isDelete = data.getBooleanExtra("isDelete", false);
					if(isDelete){
						for (int i = 0; i < dataList.size(); i++) {
							Dynamic dynamic = (Dynamic) dataList.get(i);
							if(dynamic.getDynId().equals(retDynamic.getDynId())){
								dataList.remove(i);
								break;
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				// Other request codes are rebroadcast as a DialogEvent, but only for RESULT_OK.
				EventBus.getDefault().post(new DialogEvent(requestCode,resultCode,data));
				break;
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	public class LoadDepartDynamicsTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return fetchDepartDynamics(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			showDepartDynamics(result);
		}

		protected String fetchDepartDynamics(Void... params) {
			List<BasicNameValuePair> pair = new ArrayList<BasicNameValuePair>();
			pair.add(new BasicNameValuePair("departId",range.getDepartId()+""));
			pair.add(new BasicNameValuePair("userId", String.valueOf(UserCache.getUser(DynamicRangeDepartActivity.this).getUserId())));
			pair.add(new BasicNameValuePair("departSearchType", "1"));
			int pageNo = 1;
			if(isRefresh){
				// A refresh always asks for page 1; otherwise 30 rows held gives 30/10+1 = page 4.
				pageNo = 0 / 10 + 1;
			}else{
				int size = dataList.size();
				pageNo = size / 10 + 1;
			}
			pair.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
			
			return ApiClient.postRequest(ApiUrls.dynamicDepartList, pair);
		}
		
		protected void showDepartDynamics(String response){
			try {
				if (SessionManager.getInstance().handleResponseCode(context, response)) {
					List<Dynamic> dynamics = new ArrayList<Dynamic>();
					JSONObject jsonObject = new JSONObject(response);
					String records = jsonObject.getString("records");
					dynamics = JsonParser.getInstance().parseDynamics(records);
					// hasMoreData stays true only for a full page of 10 or more; an empty or short
					// page ends loading more.
					if (dynamics != null && dynamics.size() > 0) {
						if (dynamics.size() < 10) {
							hasMoreData = false;
						} else {
							hasMoreData = true;
						}
					} else {
						hasMoreData = false;
					}
					// A refresh clears the old rows before the merge, so stale rows do not survive
					// it.
					if (isRefresh) {
						dataList.clear();
					}
					
					// After a deleted row the same page comes again; rows already held are skipped.
					for (Dynamic dynamic : dynamics) {
						if (!dataList.contains(dynamic)) {
							dataList.add(dynamic);
						}
					}
					// With no rows the error view shows 暂无数据 (no data) and the list is hidden.
					if (dataList != null && dataList.size() > 0) {
						if (tvError != null) {
							tvError.setVisibility(View.GONE);
						}
						if (baseListview != null) {
							baseListview.setVisibility(View.VISIBLE);
						}
					} else {
						if (tvError != null) {
							tvError.setText("暂无数据");
							tvError.setVisibility(View.VISIBLE);
						}
						if (baseListview != null) {
							baseListview.setVisibility(View.GONE);
						}
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						// After a refresh the list scrolls back to the top.
						if (isRefresh) {
							listView.setSelection(0);
						}
					} else {
						// On the first result adapter is still null, so createAdapter builds it
						// and sets the field.
						listView.setAdapter(createAdapter());
					}
					// Reached only when handleResponseCode accepts the response and parsing does
					// not throw; any exception is only logged.
					onLoadComplete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(response);
		}
	}
	
}
