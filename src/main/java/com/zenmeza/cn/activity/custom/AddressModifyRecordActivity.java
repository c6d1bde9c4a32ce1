/*
 * Lists the address-change records of one customer, passed in as the Serializable "bean" extra.
 * initViews attaches MyAdapter to the shared records list and, when the network is up, starts
 * RecordLoadTask with the customer's id. The task parses a JSON array field by field into
 * CustomAddressModifyBean objects, appends them to records, and refreshes the adapter. Tapping a
 * row opens AddressModifyRecordDetailActivity with that record.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.CustomAddressModifyBean;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地址变更记录页面
 */
public class AddressModifyRecordActivity extends BaseBindActivity {

    @Bind(R.id.contact_lv)
    ListView contact_lv;
    /**
     * Shows net_error when there is no network. Once at least one record arrives it is hidden.
     */
    @Bind(R.id.tv_order_error)
    TextView tv_order_error;

    /**
     * Customer read from the "bean" extra. Its custId is the only input to the records query.
     */
    private Custom custom;
    MyAdapter adapter;
    /**
     * One list instance shared by the activity, the adapter and the click handler. Loaded records
     * are appended to it, and notifyDataSetChanged makes the ListView read them again.
     */
    public List<CustomAddressModifyBean> records = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_address_modify_record;
    }

    @Override
    public void initViews() {

        if (getIntent() != null) {
            custom = (Custom) getIntent().getSerializableExtra("bean");
        }

        // The adapter is created here, before any load, so onRecordsLoaded normally takes its
        // notifyDataSetChanged branch.
        contact_lv.setAdapter(adapter = new MyAdapter(this,records));

        contact_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(context,AddressModifyRecordDetailActivity.class);
                // The row index maps straight onto records, because the adapter shows the list in
                // the same order. The whole record is passed under "bean".
                intent.putExtra("bean", records.get(position));
                startActivity(intent);
            }
        });

        // With no network, no request is made and only the error text is set.
        if (isNetworkAvailable()) {
            new RecordLoadTask().execute(custom.getCustId());
        } else {
            tv_order_error.setText(R.string.net_error);
        }
    }

    /**
     * getItem returns null and getItemId returns 0. Callers get rows from the records list
     * directly, not through these methods.
     */
    class MyAdapter extends BaseAdapter {

        Context context;
        List<CustomAddressModifyBean> records ;

        public MyAdapter(Context context, List<CustomAddressModifyBean> records) {
            this.context = context;
            this.records = records;
        }

        @Override
        public int getCount() {
            return records == null ? 0 : records.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Rows are recycled: a holder is made only when a row is first inflated, stored as the
            // view's tag, and read back when the row view is reused.
            if(convertView == null)
            {
                convertView = View.inflate(context, R.layout.modify_address_record_listitem, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }

            CustomAddressModifyBean record = records.get(position);
            holder.tv_title.setText(record.getCustName());
            holder.user_charge_tv.setText(record.getCreateuserName());
            // Shows the audit time when one exists, otherwise the creation time. For example, an
            // empty auditTime with createtime "X" shows "X".
            holder.modify_date.setText(TextUtils.isEmpty(record.getAuditTime()) ? record.getCreatetime() : record.getAuditTime());
            // Sets the bean's own state text first. The switch below replaces it for states 1, 2
            // and 3; any other state keeps this text.
            holder.check_state_tv.setText(record.getStateString(record.getState()));

            // State 1 reads 审批中 and state 2 reads 审批通过, both on color_7acc49. State 3 reads 审批不通过
            // on color_faba4b.
            switch (record.getState()) {
                case 1:
                    holder.check_state_tv.setText("审批中");
                    holder.check_state_tv.setBackgroundColor(getResources().getColor(R.color.color_7acc49));
                    break;

                case 2:
                    holder.check_state_tv.setText("审批通过");
                    holder.check_state_tv.setBackgroundColor(getResources().getColor(R.color.color_7acc49));

                    break;

                case 3:
                    holder.check_state_tv.setText("审批不通过");
                    holder.check_state_tv.setBackgroundColor(getResources().getColor(R.color.color_faba4b));
                    break;

                default:
                    break;
            }

            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.tv_title)
            TextView tv_title;
            @Bind(R.id.user_charge_tv)
            TextView user_charge_tv;
            @Bind(R.id.modify_date)
            TextView modify_date;
            @Bind(R.id.check_state_tv)
            TextView check_state_tv;

            ViewHolder(View view) {
                // Fills the annotated TextViews from the row view through the matching ViewHolder
                // ViewBinder.
                ButterKnife.bind(this, view);
            }
        }
    }


    /**
     * Loads the records for one customer. params[0] is the customer id, and the raw response goes
     * to onRecordsLoaded on the UI thread.
     */
    public class RecordLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return requestRecords(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected void onPostExecute(String result) {
           onRecordsLoaded(result);
        }

        protected String requestRecords(String... params) {
            return ApiRequests.queryCustomerInfoById(params[0]);
        }

        /**
         * Closes the loading dialog first. It parses only when SessionManager accepts the
         * response, and expects a JSON array of record objects. Every field is read with a getter
         * that throws when its key is missing, so the first bad object ends the loop. That
         * exception is caught below, and records added before it stay in the list.
         */
        protected void onRecordsLoaded(String result) {
            try {
                dismissProgressDialog();

                if (SessionManager.getInstance().handleResponseCode(
                        context, result)) {

                    JSONArray array = new JSONArray(result);

                    // An empty array keeps the error text visible and adds nothing.
                    if (array.length() > 0) {
                        tv_order_error.setVisibility(View.GONE);

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject jsonObject = array.getJSONObject(i);

                            CustomAddressModifyBean record = new CustomAddressModifyBean();

                            record.setAddress(jsonObject.getString("address"));
                            record.setAuditId(jsonObject.getInt("auditId"));
                            record.setAuditTime(jsonObject.getString("auditTime"));
                            record.setAuditTxt(jsonObject.getString("auditTxt"));
                            record.setAuditUser(jsonObject.getLong("auditUser"));
                            record.setAudituserName(jsonObject.getString("audituserName"));
                            record.setCreateuserName(jsonObject.getString("createuserName"));
                            record.setCreateuser(jsonObject.getLong("createuser"));
                            record.setCreatetime(jsonObject.getString("createtime"));
                            record.setCustId(jsonObject.getLong("custId"));
                            record.setCustName(jsonObject.getString("custName"));
                            record.setLatitude(jsonObject.getDouble("latitude"));
                            record.setLongitude(jsonObject.getDouble("longitude"));
                            record.setMemo(jsonObject.getString("memo"));
                            record.setState(jsonObject.getInt("state"));
                            record.setNewAddress(jsonObject.getString("newAddress"));
                            record.setNewLatitude(jsonObject.getDouble("newLatitude"));
                            record.setNewCityName(jsonObject.getString("newCityName"));
                            record.setNewLongitude(jsonObject.getDouble("newLongitude"));

                            records.add(record);
                        }

                    }

                    // Builds the adapter here only if it does not exist yet; otherwise it
                    // refreshes the existing one over the same list.
                    if (adapter == null) {
                        adapter = new MyAdapter(context, records);
                        contact_lv.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // After a parse failure the list is still refreshed, so any records appended
                // before the failure are displayed.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
