/*
 * Lists the receivers of one dynamic, whose id comes in the "dynId" extra. When a network is
 * available, LoadRangesTask posts that id, parses the response with Gson into DynamicRange items
 * on the background thread, and hands them to the list on the main thread while a loading dialog
 * covers the request. Tapping a row opens the person screen or the department screen, depending on
 * which of its ids is set.
 */
package com.zenmeza.cn.activity.dynamic;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.DynamicRangeAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.DynamicRange;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class DynamicRangeActivity extends BaseActivity {
	/**
	 * Null when the intent has no "dynId" extra.
	 */
	private String dynId;
	
	private ListView listView;
	private DynamicRangeAdapter adapter = null;
	private List<DynamicRange> ranges = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_range);
		initBackButton();
		dynId = getIntent().getStringExtra("dynId");
		
		initViews();
		
		// Without a network no task runs and the list stays empty.
		if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			new LoadRangesTask().execute();
		}
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.lv_range);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DynamicRange range = (DynamicRange) parent.getItemAtPosition(position);
				// A departId of -1 marks the whole-company row, and tapping it does nothing.
				if(Long.parseLong(range.getDepartId())==-1){
					// 全公司
				}else{
					// A row with userId "12" and departId "0" opens the person screen; departId
					// nonzero with userId 0 opens the department screen, and a row with both set
					// or both zero does nothing.
					if(Long.parseLong(range.getUserId())!=0&&Long.parseLong(range.getDepartId())==0){
						// 个人
						Intent intent = new Intent(DynamicRangeActivity.this, DynamicRangePersonActivity.class);
						intent.putExtra("bean", range);
						startActivity(intent);
					}else if(Long.parseLong(range.getDepartId())!=0&&Long.parseLong(range.getUserId())==0){
						// 部门
						Intent intent = new Intent(DynamicRangeActivity.this, DynamicRangeDepartActivity.class);
						intent.putExtra("bean", range);
						startActivity(intent);
					}
				}
			}
		});
	}
	
	/**
	 * 获取动态范围
	 */
	public class LoadRangesTask extends AsyncTask<Void, Void, Void> {
		LoadingDialog progressDialog;
		
		@Override
		protected Void doInBackground(Void... params) {
			return fetchRanges(params);
		}
		
		
		@Override
		protected void onPostExecute(Void result) {
			showRanges(result);
		}

		protected Void fetchRanges(Void... params) {
			List<BasicNameValuePair> pair = new ArrayList<BasicNameValuePair>();
			pair.add(new BasicNameValuePair("dynId", dynId));
			String response = ApiClient.postRequest(ApiUrls.dynamicReceiverList, pair);
			
			Gson gson = new Gson();
			try {
				// The TypeToken carries the generic List<DynamicRange> type that Gson needs;
				// malformed JSON leaves ranges null.
				ranges = gson.fromJson(response, new TypeToken<List<DynamicRange>>(){}.getType());
			} catch (JsonParseException e) {
				ranges = null;
			}
			return null;
		}
		
		protected void showRanges(Void result){
			// An empty or failed result sets no adapter, so the list stays blank.
			if (ranges != null && ranges.size() > 0) {
				adapter = new DynamicRangeAdapter(DynamicRangeActivity.this, ranges);
				listView.setAdapter(adapter);
			}
			// The loading dialog is closed whatever the outcome.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			super.onPostExecute(result);
		}

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = DialogManager.getInstance().showDialog(DynamicRangeActivity.this);
		}
	}
	
}
