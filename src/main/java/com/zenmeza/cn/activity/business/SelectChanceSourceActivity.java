/*
 * Lets the user pick up to five business opportunity sources from a server-provided dictionary and
 * returns the picks to the caller. initViews starts ChanceSourceLoadTask and reads the sources
 * already chosen from the intent. When the task finishes, it fills allTypes and builds a
 * SelecteAdapter that pre-checks the chosen sources by key. Row taps toggle a checked flag in the
 * adapter and refresh the "保存(n/5)" counter. The OK button returns the adapter's current selection
 * under "CustomTypes" with RESULT_OK.
 */
package com.zenmeza.cn.activity.business;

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
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.config.ApiUrls;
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

public class SelectChanceSourceActivity extends BaseBindActivity {
    @Bind(R.id.base_listview)
    public ListView listview;
    @Bind(R.id.empty)
    public TextView empty;
    @Bind(R.id.bt_ok)
    Button btOk;

    private SelecteAdapter adapter;
    private List<CustomTypeAndRank> selectedTypes;
    /**
     * Filled only by the load task. The adapter holds this same list, so it is indexed by list row
     * position.
     */
    private List<CustomTypeAndRank> allTypes = new ArrayList<CustomTypeAndRank>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_chance_source;
    }


    @Override
    public void initViews() {
        super.initViews();
        //去后台加载商机来源
        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
            // The task's result is handled on the main thread after initViews returns.
            // selectedTypes, read below, is therefore already set when the adapter is built.
            new ChanceSourceLoadTask().execute();
        }
        selectedTypes = (List<CustomTypeAndRank>) getIntent().getSerializableExtra("bean");
        if (selectedTypes != null) {
            // The button shows how many of the five allowed sources are chosen, for example 2
            // preselected gives "保存(2/5)".
            btOk.setText(String.format("保存(%d/%d)", selectedTypes.size(), 5));
        }
        listview.setEmptyView(empty);
    }

    @OnItemClick(R.id.base_listview)
    public void onItemClick(int position) {
        CustomTypeAndRank chanceSource = allTypes.get(position);
        // Rows exist only after the load task has set the adapter, so adapter is non-null whenever
        // a row can be tapped.
        adapter.toggleItem(position);
        // The counter is recomputed from the checked flags after the toggle, so a tap refused at
        // the limit leaves it unchanged.
        if (adapter.getSelectedItems() != null) {
            btOk.setText(String.format("保存(%d/%d)", adapter.getSelectedItems().size(), 5));
        }
    }

    @OnClick(R.id.bt_ok)
    public void onClick() {
        // If loading failed or returned nothing, no adapter exists and the button does nothing,
        // leaving the screen open.
        if (adapter != null) {
            List<CustomTypeAndRank> selectedList = adapter.getSelectedItems();
            Intent intent = new Intent();
            // The list sent back is the adapter's own reused list, which is rebuilt on each
            // getSelectedItems call.
            intent.putExtra("CustomTypes", (Serializable) selectedList);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 商机来源列表页子适配器类
     */
    public class SelecteAdapter extends BaseAdapter {

        private Context context;
        private List<CustomTypeAndRank> items;
        private List<CustomTypeAndRank> selectedItems = null;
        /**
         * Holds one flag per item, by index. Every method assumes it has the same length as items;
         * the constructor sets this up.
         */
        List<Boolean> checkedStates = null;
        int maxCount;

        public SelecteAdapter(Context context, List<CustomTypeAndRank> items, List<CustomTypeAndRank> bean, int maxCount) {
            this.context = context;
            this.items = items;
            this.maxCount = maxCount;
            checkedStates = new ArrayList<Boolean>();
            this.selectedItems = new ArrayList<CustomTypeAndRank>();
            initCheckedStates(items);
            // Preselected sources arrive as separate objects, so they are matched to loaded items
            // by key rather than by identity.
            if (bean != null && bean.size() > 0) {
                markChecked(bean);
            }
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

        private void initCheckedStates(List<CustomTypeAndRank> items) {
            for (int i = 0; i < items.size(); i++) {
                checkedStates.add(i, false);
            }
        }

        /**
         * For each preselected source, the first loaded item with an equal non-null key is
         * checked. A preselected key with no match checks nothing.
         */
        private void markChecked(List<CustomTypeAndRank> selectedItems) {
            if (selectedItems == null || selectedItems.size() == 0) {
                return;
            }

            for (int i = 0; i < selectedItems.size(); i++) {
                // The null checks sit in the loop condition, so a null entry on either side ends
                // the inner search for that source rather than skipping just that entry.
                for (int j = 0; j < items.size() && selectedItems.get(i) != null && items.get(j) != null; j++) {
                    if (selectedItems.get(i).getKey() != null && items.get(j).getKey() != null && selectedItems.get(i).getKey().equals(items.get(j).getKey())) {
                        checkedStates.set(j, true);
                        break;
                    }
                }
            }
        }

        /**
         * 获取所有选中项
         *
         * @return List<CustomTypeAndRank>
         */
        public List<CustomTypeAndRank> getSelectedItems() {
            // The same list object is cleared and refilled on each call, so a list returned
            // earlier changes too. The contains check keeps an item from being added twice.
            selectedItems.clear();
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i) && !selectedItems.contains(items.get(i))) {
                    selectedItems.add(items.get(i));
                }
            }
            return selectedItems;
        }

        /**
         * 实现多选逻辑
         */
        public void toggleItem(int position) {
            // Unchecking is always allowed. Checking is refused with a toast once maxCount items
            // are already checked: with maxCount 5 and five checked, a sixth tap only shows
            // "最多可选5".
            if (checkedStates.get(position)) {// 取消勾选
                checkedStates.set(position, false);
            } else {// 勾选
                if (getSelectedItems().size() == maxCount) {
                    ToastUtil.showToast(String.format("最多可选%d", maxCount));
                } else {
                    checkedStates.set(position, true);
                }
            }
            // Redrawing updates the checkboxes from checkedStates.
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
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // Recycled rows keep their holder in the tag, so the views are looked up only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_expand_muti_form_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_text.setText(items.get(position).getText());

            // The checkbox is set on every bind, in both states, because a recycled row still
            // shows the previous row's state.
            if (checkedStates.size() > 0) {
                if (checkedStates.get(position)) {
                    holder.checkBox_muti.setChecked(true);
                } else {
                    holder.checkBox_muti.setChecked(false);
                }
            }
            return convertView;
        }
    }

    //加载可供选择的商机来源
    public class ChanceSourceLoadTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return fetchChanceSources(params);
        }

        @Override
        protected void onPostExecute(String s) {
            applyChanceSources(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("正在加载数据,请稍后...");
        }

        protected String fetchChanceSources(String... params) {
            String response = null;
            try {
                // Asks the dictionary list endpoint for the opportunity source key, passing this
                // user's id. An IOException leaves the response null, and the result handler
                // receives that null.
                response = ApiRequests.checkVerifyCode(ApiUrls.sysDictList, AppConstants.CHANCE_SOURCE_KEY, userId);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        protected void applyChanceSources(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // The list is cleared first so that a repeat load does not duplicate entries.
            allTypes.clear();
            JSONObject jsonObject;
            CustomTypeAndRank customType;
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        jsonObject = array.getJSONObject(i);
                        customType = new CustomTypeAndRank();

                        // getString throws when a key is missing. The catch below then keeps the
                        // entries parsed before the bad one and drops the rest.
                        customType.setKey(jsonObject.getString("key"));
                        customType.setMemo(jsonObject.getString("memo"));
                        customType.setName(jsonObject.getString("dictName"));
                        customType.setOrderby(jsonObject.getString("orderBy"));
                        customType.setState(jsonObject.getString("state"));
                        customType.setText(jsonObject.getString("text"));
                        customType.setCode(jsonObject.getString("code"));
                        customType.setCompId(jsonObject.getString("compId"));
                        customType.setDictId(jsonObject.getString("dictId"));
                        allTypes.add(customType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showLongToast(context, "获取客户类型失败");
            }
            // The adapter is built only when at least one source arrived, with a limit of 5 to
            // match the button text. Otherwise a hint toast is shown and the list stays empty, so
            // the empty view appears.
            if (allTypes != null && allTypes.size() > 0) {
                adapter = new SelecteAdapter(context, allTypes, selectedTypes, 5);
                if (listview != null) {
                    listview.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            } else {

                ToastUtil.showLongToast(
                        context,
                        "暂无客户类型, 您需要在【我】-【设置数据标签】-【客户类型】中配置客户类型");
            }
        }
    }
}
