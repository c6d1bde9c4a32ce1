/*
 * Lets the user pick up to five customer types from those configured for the logged-in user, then
 * hands the picks back to the calling screen. initViews starts LoadCustomTypeTask, reads any
 * earlier picks from the "bean" extra and shows their count on the OK button. The task's
 * handleResult parses the server's JSON array into customTypes and builds SelecteAdapter over it,
 * seeded with those picks. Row taps go through the adapter's toggleItem, which keeps a checked
 * flag per row and enforces the limit. The OK button returns getSelectedItems as the "CustomTypes"
 * extra with RESULT_OK.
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
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.CustomTypeAndRank;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择客户类型
 */
public class SelectCustomTypeActivity extends BaseBindActivity {

    @Bind(R.id.empty)
    public TextView empty;
    @Bind(R.id.base_listview)
    public ListView listview;

    private SelecteAdapter adapter;
    private List<CustomTypeAndRank> customTypes = new ArrayList<>();
    /**
     * May be null when the caller passes no "bean" extra; it is read only once, when the adapter
     * is built.
     */
    private List<CustomTypeAndRank> selectedTypes;

    @OnItemClick(R.id.base_listview)
    public void onItemClick(int position) {
        CustomTypeAndRank item = customTypes.get(position);
        // The label is recomputed from the adapter's flags after the toggle. For example, two
        // checked rows plus a tap on an unchecked row gives 保存(3/5).
        adapter.toggleItem(position);
        if (adapter.getSelectedItems() != null) {
            btOk.setText(String.format("保存(%d/%d)", adapter.getSelectedItems().size(), 5));
        }
    }

    @Bind(R.id.bt_ok)
    Button btOk;

    @OnClick(R.id.bt_ok)
    public void onClick() {
        // Until the load finishes there is no adapter, so tapping OK leaves the screen open and
        // returns nothing.
        if (adapter != null) {
            List<CustomTypeAndRank> selectedItems = adapter.getSelectedItems();
            Intent it = new Intent();
            // The cast holds because getSelectedItems returns an ArrayList.
            it.putExtra("CustomTypes", (Serializable) selectedItems);
            setResult(RESULT_OK, it);
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_custom_type;
    }

    @Override
    public void initViews() {
        super.initViews();
        // Without a network the task never starts, no adapter is set and the empty view shows.
        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
            //查询网络获得当前登录用户已配置的客户类型
            new LoadCustomTypeTask().execute();
        }
        // Reading the extra after execute() still works: handleResult runs on the main thread only
        // after initViews returns, so selectedTypes is already set when the adapter is built.
        selectedTypes = (List<CustomTypeAndRank>) getIntent().getSerializableExtra("bean");
        if (selectedTypes != null) {
            btOk.setText(String.format("保存(%d/%d)", selectedTypes.size(), 5));
        }
        listview.setEmptyView(empty);
    }

    /**
     * 加载自定义客户类型任务
     */
    public class LoadCustomTypeTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("正在加载数据,请稍后...");
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchTypes(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        /**
         * 获取客户类型数据(用户已经配置的)
         */
        protected String fetchTypes(String... params) {
            // The params are ignored and the request uses the activity's userId field. An
            // IOException yields null, which handleResult then hands to handleResponseCode.
            String data = null;
            try {
                data = ApiRequests.checkVerifyCode(ApiUrls.sysDictList, AppConstants.CUST_TYPE_KEY, userId);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return data;
        }

        /**
         * 处理加载结果
         *
         * @param result
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            customTypes.clear();
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    // A malformed object or a missing key throws out of the loop, keeping the
                    // types parsed before it. For example, an error in the third object leaves two
                    // types.
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        CustomTypeAndRank temp = new CustomTypeAndRank();
                        temp.setKey(jsonObject.getString("key"));
                        temp.setMemo(jsonObject.getString("memo"));
                        temp.setName(jsonObject.getString("dictName"));
                        temp.setOrderby(jsonObject.getString("orderBy"));
                        temp.setState(jsonObject.getString("state"));
                        temp.setText(jsonObject.getString("text"));

                        temp.setCode(jsonObject.getString("code"));
                        temp.setCompId(jsonObject.getString("compId"));
                        temp.setDictId(jsonObject.getString("dictId"));
                        customTypes.add(temp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showLongToast(context, "获取客户类型失败");
            }

            // The 5 passed here matches the limit shown in the button label. After a failed
            // request the user sees both the failure toast and this empty-list toast.
            if (customTypes != null && customTypes.size() > 0) {
                adapter = new SelecteAdapter(context, customTypes, selectedTypes, 5);
                listview.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.showLongToast(context, "暂无客户类型, 您需要在【我】-【设置数据标签】-【客户类型】中配置客户类型");
            }
        }
    }

    /**
     * Keeps one Boolean per row in checkedStates, matched to items by index. The checked flags are
     * the selection, and selectedItems is only a buffer rebuilt from them.
     */
    public class SelecteAdapter extends BaseAdapter {

        private Context context;
        private List<CustomTypeAndRank> items;
        int maxSelect;

        List<Boolean> checkedStates;
        private List<CustomTypeAndRank> selectedItems;

        /**
         * items is kept by reference, so it must not change size while this adapter is in use, or
         * checkedStates falls out of step with the rows.
         */
        public SelecteAdapter(Context context, List<CustomTypeAndRank> items, List<CustomTypeAndRank> selected, int maxSelect) {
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

        private void initChecked(List<CustomTypeAndRank> items) {
            for (int i = 0; i < items.size(); i++) {
                this.checkedStates.add(i, false);
            }
        }

        /**
         * Each passed pick checks at most the first loaded item whose non-null key is equal to its
         * own. Picks with a null key or no match check nothing. For example, picks keyed A and Z
         * over items A, B, C check only A.
         */
        private void markSelected(List<CustomTypeAndRank> selected) {
            if (selected == null || selected.size() == 0) {
                return;
            }
            for (int i = 0; i < selected.size(); i++) {
                // the inner scan stops at the first null entry
                for (int j = 0; j < items.size() && selected.get(i) != null && items.get(j) != null; j++) {
                    if ((selected.get(i).getKey() != null && items.get(j).getKey() != null
                            && selected.get(i).getKey().equals(items.get(j).getKey()))) {
                        this.checkedStates.set(j, true);
                        break;
                    }
                }
            }
        }

        /**
         * Rebuilds the buffer in row order and returns the same list object on every call, so a
         * list obtained earlier changes on later calls. The contains test skips an item equal to
         * one already added.
         */
        public List<CustomTypeAndRank> getSelectedItems() {
            selectedItems.clear();
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i) && !selectedItems.contains(items.get(i))) {
                    selectedItems.add(items.get(i));
                }
            }
            return selectedItems;
        }

        /**
         * Unchecking is always allowed. Checking is refused with a toast when the count equals
         * maxSelect: with five rows checked, a tap on a sixth leaves it unchecked.
         * notifyDataSetChanged redraws the checkboxes in every case.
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

        public CustomTypeAndRank getItemAt(int position) {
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
            // A row view is inflated only when none is offered for reuse, and its holder travels
            // in the view's tag.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_expand_muti_form_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tv_text.setText(items.get(position).getText());
            if (checkedStates.size() > 0)
            {
                // Both branches set the box, because a reused row still shows the previous row's
                // state.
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
