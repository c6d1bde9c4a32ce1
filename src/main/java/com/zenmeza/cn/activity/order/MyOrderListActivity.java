/*
 * Shows the current user's order reminder records as a paged list. The base list activity calls
 * loadData, which starts LoadOrderListTask to fetch one page off the main thread and hand the JSON
 * back to handleResult on the main thread. handleResult checks the session response and parses the
 * "records" array into Record objects. It then updates the shared dataList and hasMoreData,
 * switches between the list and an empty-state message, and signals the base class through
 * onLoadComplete. Tapping a row opens the order detail screen for that record's relationId.
 */
package com.zenmeza.cn.activity.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.MyOrderListAdapter;
import com.zenmeza.cn.base.BasePuToListActivity;
import com.zenmeza.cn.entity.Record;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;

import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName: MyOrderListActivity
 * @Descripation: 订单提醒列表
 */
public class MyOrderListActivity extends BasePuToListActivity {

    /**
     * Assigned by createAdapter; handleResult uses null here to choose between attaching a new
     * adapter and refreshing the existing one.
     */
    MyOrderListAdapter orderAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_order_list;
    }

    @Override
    public void loadData() {
        // The empty array only satisfies the varargs task signature; requestPage ignores its
        // parameters and reads userId, isRefresh and dataList from the activity.
        new LoadOrderListTask().execute(new String[0]);
    }

    @Override
    public BaseAdapter createAdapter() {
        orderAdapter = new MyOrderListAdapter(context, dataList);
        return orderAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Record record = (Record) parent.getItemAtPosition(position);
        orderAdapter.resetState(position);
        Intent intent = new Intent(context, NewOrderDetailActivity.class);
        // relationId is concatenated with an empty string so the extra is put as a String rather
        // than a number.
        intent.putExtra("orderId", record.relationId + "");
        startActivity(intent);
    }

    public class LoadOrderListTask extends AsyncTask {

        /**
         * Runs on a worker thread; the raw response string goes unchanged to onPostExecute.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return requestPage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        /**
         * The page number is the count already loaded divided by ten, plus one. A refresh forces
         * the count to 1, so 1 / 10 + 1 fetches page 1, while 20 loaded records give 20 / 10 + 1 =
         * page 3.
         */
        protected String requestPage(String... params) {
            // pages hold 10 records each
            return ApiRequests.queryOrderRemindList(
                    userId, (isRefresh ? 1 : dataList.size()) / 10 + 1);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            // handleResponseCode decides whether the response is usable; when it returns false
            // nothing below runs, so neither the list nor onLoadComplete is touched.
            boolean success = SessionManager.getInstance().handleResponseCode(MyOrderListActivity.this,result);
            try {
                if (success){
                    JSONObject jsonObject = new JSONObject(result);
                    String records = jsonObject.getString("records");
                    List<Record> recordList = new Gson().fromJson(records, new TypeToken<List<Record>>() {
                    }.getType());
                    // A full page of 10 means another page may follow; fewer than 10, or none,
                    // stops further paging, e.g. 7 records set hasMoreData to false.
                    if(recordList != null && recordList.size() > 0){
                        if( recordList.size() < 10)
                            hasMoreData = false;
                        else
                            hasMoreData = true;
                    }else
                        hasMoreData = false;

                    // A refresh replaces the list from page 1, while a load-more appends to what
                    // is already shown.
                    if (isRefresh)
                        dataList.clear();

                    dataList.addAll(recordList);
                    // Visibility depends on the whole list, not the new page, so an empty later
                    // page keeps earlier rows visible.
                    if (dataList != null && dataList.size() > 0){
                        if(tvError != null)
                            tvError.setVisibility(View.GONE);

                        if(baseListview != null)
                            baseListview.setVisibility(View.VISIBLE);
                    } else {
                        if(tvError != null) {
                            tvError.setText("暂无订单提醒");
                            tvError.setVisibility(View.VISIBLE);
                        }
                        if(baseListview != null)
                            baseListview.setVisibility(View.GONE);
                    }
                    // createAdapter both builds and stores the adapter, so after the first bind
                    // only the notify path runs; on a refresh the list also scrolls back to the
                    // first row.
                    if (orderAdapter != null) {
                        orderAdapter.notifyDataSetChanged();
                        if(isRefresh) listView.setSelection(0);
                    } else
                        listView.setAdapter(createAdapter());
                    // Runs here when the response passed the session check and parsed; a failed
                    // parse ends the load in the catch below.
                    onLoadComplete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                onLoadComplete();
            }
        }
    }

}
