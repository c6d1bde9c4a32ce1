/*
 * Loads a paged list of payment-received records for the current user and shows it in the
 * inherited pull-to-refresh list. loadData starts an AsyncTask that requests one page in the
 * background, then parses it on the main thread. Pages are appended to a single shared list, or
 * the list is replaced on refresh. Tapping a row opens its detail screen, and the title add button
 * opens the screen for entering a new record.
 */
package com.zenmeza.cn.activity.financial;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.activity.order.AddHuikuanMRecordActivity;
import com.zenmeza.cn.activity.order.HuikuanRecordDetailActivity;
import com.zenmeza.cn.adapter.ProceedsRecordAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.ProceedsRecord;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FinanceRecordActivity extends BaseFinanceActivity{

    /**
     * Backing list shared with the adapter. Its size decides which page to request next, so it
     * must only grow by whole pages except when a refresh clears it.
     */
    private List<ProceedsRecord> records = new ArrayList<>();
    /**
     * Created lazily on the first parsed page; later pages only notify it, because the adapter
     * holds the same list instance.
     */
    ProceedsRecordAdapter recordAdapter = null;

    @Override
    public void initViews() {
        super.initViews();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProceedsRecord bean = (ProceedsRecord) ((ListView)parent).getItemAtPosition(position);
                if(bean != null) {
                    // The tapped record is passed whole as the "bean" extra with flag "1"; a
                    // position that yields no record does nothing.
                    Intent intent = new Intent(context, HuikuanRecordDetailActivity.class);
                    intent.putExtra("bean", bean);
                    intent.putExtra("flag", "1");
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void afterInit() {
        titleAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The add screen gets the same flag "1" that this screen itself is opened with.
                Intent intent = new Intent(FinanceRecordActivity.this,AddHuikuanMRecordActivity.class);
                intent.putExtra("flag", "1");
                startActivity(intent);
            }
        });
    }
    @Override
    public void loadData(String okReq,String payReq,String noReq,String payMode,String signNo){
        // userId is prepended, so in the task params[0] is the user and the five filters sit at
        // indexes 1 to 5.
        new LoadRecordsTask().execute(userId,okReq,payReq,noReq,payMode,signNo);
    }

    private class LoadRecordsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return requestRecords(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResponse(s);
        }

        protected String requestRecords(String... params) {
            String res = null;
            try {

                // Page number: a refresh asks for page 0; otherwise, with 20 records held, 20/10+1
                // asks for page 3, assuming pages of 10.
                res = ApiRequests.queryProceedsRecordReport(params[0],String.valueOf(isRefresh?0:(records.size()/10+1)), params[1], params[2], params[3],
                        params[4],params[5]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        protected void handleResponse(String response) {
            // The response is parsed only when the session manager accepts its result code;
            // otherwise the list and the pull indicators are left as they are.
            if (SessionManager.getInstance().handleResponseCode(context, response)) {
                try {
                    // The "records" field is read as text and handed to Gson, which turns it into
                    // the record list.
                    String status = new JSONObject(response).getString("records");
                    Gson gson = new Gson();
                    List<ProceedsRecord> records2 = gson.fromJson(status,
                            new TypeToken<List<ProceedsRecord>>() {
                            }.getType());
                    if(records2 != null) {
                        // A page shorter than 10 is taken as the last one, which stops further
                        // pull-up loading.
                        if (records2.size() < 10) {
                            needReload = false;
                        }
                        // On a refresh the new page replaces the held records instead of being
                        // appended to them.
                        if(isRefresh){
                            records.clear();
                        }
                        records.addAll(records2);

                        if(recordAdapter == null){
                            recordAdapter = new ProceedsRecordAdapter(context,records);
                            listView.setAdapter(recordAdapter);
                        }else{
                            recordAdapter.notifyDataSetChanged();
                        }
                        // shown again after an offline pull-down hid it
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // remember the next page number and the list size for paging
                    int pageNo = (isRefresh?0:records.size())/10+1;
                    AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, pageNo);
                    AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, records.size());
                    // The pull-down and pull-up indicators are both ended, and more loading is
                    // allowed only while needReload is still true.
                    if(mPullRefreshListView != null){
                        mPullRefreshListView.onPullDownRefreshComplete();
                        mPullRefreshListView.onPullUpRefreshComplete();
                        mPullRefreshListView.setHasMoreData(needReload);
                    }
                }
            }
        }
    }

}
