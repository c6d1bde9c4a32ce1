/*
 * Lets the user pick one customer value for a customer received in the "bean" extra, then saves
 * the choice. onCreate starts LoadValuesTask, which parses the server's JSON array into valueList
 * and builds SelecteAdapter with the customer's current value preselected. A row click marks that
 * row and starts ModifyValueTask. On success that task writes the new value into the customer,
 * returns it with RESULT_OK and finishes. selectedValue is shared between onItemClick and the save
 * task's result handler.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.CustomValueBean;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomSingleSelectionActivity extends BaseActivity {
    @Bind(R.id.listview)
    ListView listview;
    @Bind(R.id.empty)
    TextView empty;
    private Custom custom;
    /**
     * Filled only by LoadValuesTask; the adapter receives this same list, so list positions,
     * adapter positions and indices here match.
     */
    private List<CustomValueBean> valueList = new ArrayList<>();
    private SelecteAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_slection);
        initBackButton();
        // Must follow setContentView, because the bound views are looked up in the content layout.
        ButterKnife.bind(this);
        custom = (Custom) this.getIntent().getSerializableExtra("bean");
        setTitleText("客户价值选择");
        // Without a network the list is never loaded and only the empty text shows; userId is
        // inherited, not declared in this class.
        if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
            new LoadValuesTask().execute(new String[]{userId});
        }else{
            empty.setVisibility(View.VISIBLE);
            empty.setText("暂无记录");
        }
    }

    public class SelecteAdapter extends BaseAdapter {
        private Context context;
        private List<CustomValueBean> items;
        /**
         * Holds one flag per item at the same index as items.
         */
        List<Boolean> selected;

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public SelecteAdapter(Context context, List<CustomValueBean> items, String selectedId) {
            this.context = context;
            this.items = items;
            selected = new ArrayList<>();
            initSelection(items, selectedId);
        }

        /**
         * Each id is turned into a string before the comparison, so an id of 3 becomes "3" and
         * matches a selectedId of "3". A null selectedId matches nothing, and every row starts
         * unchecked.
         */
        private void initSelection(List<CustomValueBean> items, String selectedId) {
            for (int i = 0; i < items.size(); i++) {
                if ((items.get(i).getCustValueId() + "").equals(selectedId)) {
                    selected.add(i, true);
                } else {
                    selected.add(i, false);
                }
            }
        }

        /**
         * All flags are cleared first, so the following check always reads false and the clicked
         * row ends up checked. For example, [false, true, false] toggled at 1 stays [false, true,
         * false]; clicking the chosen row never unchecks it.
         */
        public void toggleSelection(int position) {
            for (int j = 0; j < selected.size(); j++) {
                selected.set(j, false);
            }
            if (selected.get(position)) {
                selected.set(position, false);
            } else {
                selected.set(position, true);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public CustomValueBean getItemAt(int location) {
            return items.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the holder kept in the tag, so the layout is inflated only for
            // new rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_expand_muti_form_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_text.setText(items.get(position).getCustValueName());
            // The row's checkbox is set from the flag at the same position, so each recycled row
            // shows its own state.
            if (selected.size() > 0) {
                if (selected.get(position)) {
                    viewHolder.checkBox_muti.setChecked(true);
                } else {
                    viewHolder.checkBox_muti.setChecked(false);
                }
            }
            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.tv_text)
            TextView tv_text;
            @Bind(R.id.checkBox_muti)
            CheckBox checkBox_muti;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    @OnItemClick(R.id.listview)
    void onItemClick(int position) {
        // Kept in a field so handleResult can read the chosen value after the request returns.
        selectedValue = valueList.get(position);
        adapter.toggleSelection(position);
        if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
            // The argument order (customer id, value id as text, value name, userId, device model)
            // must match the params[0] to params[4] read in submitValue.
            new ModifyValueTask().execute(new String[]{custom.getCustId(),selectedValue.getCustValueId()+"",selectedValue.getCustValueName(),userId, DeviceUtils.getDeviceModel()});
        }
    }

    private CustomValueBean selectedValue;
    private class ModifyValueTask extends AsyncTask {
        private LoadingDialog progressDialog = null;
        @Override
        protected Object doInBackground(Object[] params) {
            return submitValue((String[]) params);
        }
        @Override
        protected void onPostExecute(Object o) {
            // Runs on the UI thread with the raw response string returned by doInBackground.
            handleResult((String) o);
        }
        protected String submitValue(String... params) {
            return ApiRequests.saveCustomerValue(params[0],params[1],params[2],params[3], params[4]);
        }
        @Override
        protected void onPreExecute() {
            progressDialog = DialogManager.getInstance().showDialog(CustomSingleSelectionActivity.this);
            super.onPreExecute();
        }
        protected void handleResult(String value) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Only a response accepted by handleResponseCode updates the customer and closes the
            // screen; otherwise the activity stays open.
            if (SessionManager.getInstance().handleResponseCode(CustomSingleSelectionActivity.this, value)) {
                ToastUtil.showLongToast(CustomSingleSelectionActivity.this,"修改成功");
                // The customer object from the intent is changed in place and sent back to the
                // caller in the result intent.
                custom.setCustValue(selectedValue.getCustValueId()+"");
                custom.setCustValueDisplay(selectedValue.getCustValueName());
                Intent intent = new Intent();
                intent.putExtra("bean", custom);
                setResult(RESULT_OK, intent);
                finish();
            }
            super.onPostExecute(value);
        }
    }

    private class LoadValuesTask extends AsyncTask {
        private LoadingDialog progressDialog = null;

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchValues((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleValues((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogManager.getInstance().showTipDialog(CustomSingleSelectionActivity.this, "正在加载数据, 请稍候...");
        }

        protected String fetchValues(String... params) {
            // Only the first parameter, the user id, is sent.
            return ApiRequests.queryFollowUpSummary(params[0]);
        }

        protected void handleValues(String value) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (SessionManager.getInstance().handleResponseCode(CustomSingleSelectionActivity.this, value)) {
                try {
                    // Expects an array of objects that each carry all six keys. A missing key or a
                    // non-array body throws and is caught below. Beans parsed before the failure
                    // stay in valueList, but no adapter is built and the views keep their current
                    // visibility.
                    JSONArray jsonArray = new JSONArray(value);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CustomValueBean bean = new CustomValueBean();
                        JSONObject obj = jsonArray.getJSONObject(i);
                        bean.setCompId(obj.getInt("compId"));
                        bean.setCustValueId(obj.getInt("custValueId"));
                        bean.setCustValueName(obj.getString("custValueName"));
                        bean.setOrderBy(obj.getInt("orderBy"));
                        bean.setParamNotCustValueId(obj.getInt("paramNotCustValueId"));
                        bean.setScale(obj.getInt("scale"));
                        valueList.add(bean);
                    }
                    // valueList is never null, so this check only separates an empty result, which
                    // shows the empty text, from a non-empty one, which shows the list.
                    if (valueList != null && valueList.size() > 0) {
                        // The customer's current value is passed as the preselected id that
                        // initSelection compares against.
                        adapter=new SelecteAdapter(context, valueList, custom.getCustValue());
                        listview.setAdapter(adapter);
                        empty.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);
                    } else {
                        empty.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(value);
        }
    }
}
