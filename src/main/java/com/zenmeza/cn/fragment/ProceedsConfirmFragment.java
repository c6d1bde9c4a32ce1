/*
 * Fills the inherited list view with proceeds records fetched page by page through
 * queryConfirmedProceeds, on loadData and on a StageStatistic event with count 38. LoadRecordsTask
 * asks for page 1 on a refresh or the next page otherwise. It passes the confirmed and unconfirmed
 * counts to the host's badges and replaces or extends proceedsRecords. Tapping a row opens
 * HuikuanRecordDetailActivity with that record and starts ConfirmRecordTask for its id.
 */
package com.zenmeza.cn.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.activity.order.HuikuanRecordConfirmActivity;
import com.zenmeza.cn.activity.order.HuikuanRecordDetailActivity;
import com.zenmeza.cn.adapter.HuikuanConfirmAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.ProceedsRecord;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProceedsConfirmFragment extends RemindWorkReportFragment{

	public List<ProceedsRecord> proceedsRecords = new ArrayList<ProceedsRecord>();
	HuikuanConfirmAdapter confirmAdapter;

	@Override
	public void loadData() {
		new LoadRecordsTask().execute(new String[] {});
	}

	@Override
	public void onEventMainThread(StageStatistic event) {
		
		if(38 == event.getCount()){
			new LoadRecordsTask().execute(new String[]{});
		}
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ProceedsRecord bean = (ProceedsRecord)parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext, HuikuanRecordDetailActivity.class);
				// The extra requires ProceedsRecord to be Serializable or Parcelable.
				intent.putExtra("bean", bean);
				// Started before the detail screen opens and not awaited; both run side by side.
				new ConfirmRecordTask().execute(new String[]{bean.getRecordId()});
				startActivity(intent);
			}
		};
	}

	public class LoadRecordsTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return loadRecords(params);
		}
		@Override
		protected void onPostExecute(String result) {
			handleRecords(result);
		}

		protected String loadRecords(String... params) {
			// A refresh asks for page 1; otherwise size / pageSize + 1, e.g. 25 records ask for
			// page 3.
			return ApiRequests.queryConfirmedProceeds(localUserId, 
					isRefresh ? "1" : (proceedsRecords.size() / pageSize + 1) + "");
		}
		
		protected void handleRecords(String result) {
			super.onPostExecute(result);

			boolean isSuccess = SessionManager.getInstance().handleResponseCode(mContext, result);
			if (isSuccess) {
				try {
					JSONObject jobj = new JSONObject(result);
					String records = jobj.getString("records");
					int confirmedCount = jobj.getInt("confirmedCount");
					int noConfirmCount = jobj.getInt("noConfirmCount");
					
					// Badge counts reach the host only when it is a HuikuanRecordConfirmActivity;
					// other hosts never see them.
					if(getActivity() instanceof HuikuanRecordConfirmActivity) {		
						((HuikuanRecordConfirmActivity) getActivity()).updateCircleBadges(noConfirmCount, confirmedCount);
					}
					
					List<ProceedsRecord> list = new Gson().fromJson(records,
							new TypeToken<List<ProceedsRecord>>() {
							}.getType());
					// A null list leaves the records and the adapter unchanged.
					if (list != null) {
						
						// A short page ends paging; a refresh replaces the records rather than
						// appending.
						if(list.size() < pageSize){
							hasMoreData = false;
						}
						
						if (isRefresh) {
							proceedsRecords.clear();
						}
						proceedsRecords.addAll(list);
						
						// Created once with display mode "1" over proceedsRecords, then only
						// notified.
						if(confirmAdapter == null){
							confirmAdapter = new HuikuanConfirmAdapter(getActivity(), proceedsRecords);
							confirmAdapter.setDisplayMode("1");
							listView.setAdapter(confirmAdapter);
						}else{
							confirmAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					
				}finally{
					// Runs even after a JSONException, but only once the response code check has
					// passed; when that check fails, only stopRefreshing is called.
					int pageNo = (isRefresh ? 0 : proceedsRecords.size())/pageSize + 1;
					// On a refresh the stored page is always 1, whatever the count; otherwise e.g.
					// 30 records store page 4.
					AppPrefs.saveLongValue(mContext, AppConstants.LIST_PAGE_NO_KEY, pageNo);
					AppPrefs.saveLongValue(mContext, AppConstants.LIST_COUNT_KEY, proceedsRecords.size());
					stopRefreshing();
				}
			} else {
				stopRefreshing();
			}
		}
	}
	
	/**
	 * Sends the user id and the record id; the returned string is discarded.
	 */
	public class ConfirmRecordTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			return updateConfirmState(params);
		}
		
		protected String updateConfirmState(String... params){
			return ApiRequests.updateProceedsSystipsState(localUserId, params[0]);
		}
	}
}
