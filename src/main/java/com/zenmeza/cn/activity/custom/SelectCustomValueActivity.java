/*
 * Lets the user pick up to five customer value entries and returns them to the caller as the
 * "CustomValues" extra. initViews passes userId to LoadCustomValueTask, reads earlier picks from
 * "bean" and shows their count on the OK button. handleResult parses the response into
 * customValues and, when at least one entry was parsed, builds SelecteAdapter seeded with those
 * picks. Earlier picks are matched to rows by custValueId, and toggleItem caps the checked rows at
 * five.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.entity.CustomValueBean;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCustomValueActivity extends BaseBindActivity {


    @Bind(R.id.empty)
    TextView empty;
    @Bind(R.id.base_listview)
    ListView listview;

    private SelecteAdapter adapter;
    private List<CustomValueBean> customValues = new ArrayList<>();
    private List<CustomValueBean> selectedValues;

    @OnItemClick(R.id.base_listview)
    public void onItemClick(int position) {
        CustomValueBean item = customValues.get(position);
        adapter.toggleItem(position);
        if (adapter.getSelectedItems() != null) {
            btOk.setText(String.format("保存(%d/%d)", adapter.getSelectedItems().size(), 5));
        }
    }

    @Bind(R.id.bt_ok)
    Button btOk;

    @OnClick(R.id.bt_ok)
    public void onClick() {
        if (adapter != null) {
            List<CustomValueBean> selectedItems = adapter.getSelectedItems();
            Intent it = new Intent();
            it.putExtra("CustomValues", (Serializable) selectedItems);
            setResult(RESULT_OK, it);
            finish();
        }
    }

    /**
     * 初始化视图控件或布局加载或设置监听器等
     */
    @Override
    public void initViews() {
        super.initViews();
        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
            // userId is the task's only parameter, which fetchValues reads as params[0].
            new LoadCustomValueTask().execute(userId);
        }

        // handleResult runs on the main thread after initViews returns, so selectedValues is set
        // before the adapter reads it.
        selectedValues = (List<CustomValueBean>) getIntent().getSerializableExtra("bean");
        if (selectedValues != null) {
            btOk.setText(String.format("保存(%d/%d)", selectedValues.size(), 5));
        }

        listview.setEmptyView(empty);

    }

    /**
     * 返回当前布局 View 的id
     **/
    @Override
    public int getLayoutId() {
        // Reuses the customer type picker's layout, which supplies the base_listview, empty and
        // bt_ok ids the binder requires.
        return R.layout.activity_select_custom_type;
    }

    private class LoadCustomValueTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchValues(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog opened here is closed at the start of handleResult through
            // dismissProgressDialog.
            showLoadingDialog();
        }

        protected String fetchValues(String... params) {
            return ApiRequests.queryFollowUpSummary(params[0]);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    // customValues is cleared only for an accepted response, so a rejected one
                    // keeps the previous entries.
                    customValues.clear();
                    // A parse error anywhere, such as a non-numeric compId read by getInt, jumps
                    // to the catch before the adapter is built. On the first load this means no
                    // adapter is set and the empty view shows.
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CustomValueBean temp = new CustomValueBean();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        temp.setCompId(jsonObject.getInt("compId"));
                        temp.setCustValueId(jsonObject.getInt("custValueId"));
                        temp.setCustValueName(jsonObject.getString("custValueName"));
                        temp.setOrderBy(jsonObject.getInt("orderBy"));
                        temp.setParamNotCustValueId(jsonObject.getInt("paramNotCustValueId"));
                        temp.setScale(jsonObject.getInt("scale"));
                        customValues.add(temp);
                    }
                    // An empty array sets no adapter and shows no toast; the empty view covers
                    // that case.
                    if (customValues != null && customValues.size() > 0) {
                        adapter = new SelecteAdapter(context, customValues, selectedValues, 5);
                        listview.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showLongToast(context, "获取客户价值失败");
            }
        }
    }

    /**
     * Holds one Boolean per CustomValueBean row, matched by index. The checked rows form the
     * selection.
     */
    public class SelecteAdapter extends BaseAdapter {

        private Context context;
        private List<CustomValueBean> items;
        int maxSelect;

        List<Boolean> checkedStates;
        private List<CustomValueBean> selectedItems;

        public SelecteAdapter(Context context, List<CustomValueBean> items, List<CustomValueBean> selected, int maxSelect) {
            this.context = context;
            this.items = items;
            this.maxSelect = maxSelect;
            checkedStates = new ArrayList<>();
            selectedItems = new ArrayList<>();
            initChecked(items);
            if (selected != null && selected.size() > 0) {
                markSelected(selected);
            }
        }

        private void initChecked(List<CustomValueBean> items) {
            for (int i = 0; i < items.size(); i++) {
                this.checkedStates.add(i, false);
            }
        }

        /**
         * Compares custValueId with ==. Each passed pick checks the first loaded row with the same
         * id, and a pick with no matching row checks nothing.
         */
        private void markSelected(List<CustomValueBean> selected) {
            if (selected == null || selected.size() == 0) {
                return;
            }
            for (int i = 0; i < selected.size(); i++) {
                // the inner scan stops at the first null entry
                for (int j = 0; j < items.size() && selected.get(i) != null && items.get(j) != null; j++) {
                    if ((selected.get(i).getCustValueId() == items.get(j).getCustValueId())) {
                        this.checkedStates.set(j, true);
                        break;
                    }
                }
            }
        }

        /**
         * Returns the same list object on every call, rebuilt in row order from the flags.
         */
        public List<CustomValueBean> getSelectedItems() {
            selectedItems.clear();
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i) && !selectedItems.contains(items.get(i))) {
                    selectedItems.add(items.get(i));
                }
            }
            return selectedItems;
        }

        /**
         * Checking is refused with a toast once maxSelect rows are checked, while unchecking
         * always works. For example, at 5 of 5 a tap on a checked row brings the count to 4.
         */
        public void toggleItem(int position) {
            Boolean old = checkedStates.get(position);
            if (old) {
                checkedStates.set(position, false);
            } else {
                if (getSelectedItems().size() == maxSelect) {
                    ToastUtil.showToast(String.format("最多可以选择%d个", maxSelect));
                } else {
                    checkedStates.set(position, true);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public CustomValueBean getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_expand_muti_form_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The checkbox is set in both branches because a reused row keeps the previous row's
            // state.
            holder.tv_text.setText(items.get(position).getCustValueName());
            if (checkedStates.size() > 0)
            {
                if (checkedStates.get(position)) {
                    holder.checkBox_muti.setChecked(true);
                } else {
                    holder.checkBox_muti.setChecked(false);
                }
            }
            return view;
        }

        class ViewHolder {
            @Bind(R.id.checkBox_muti)
            CheckBox checkBox_muti;
            @Bind(R.id.tv_text)
            TextView tv_text;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
