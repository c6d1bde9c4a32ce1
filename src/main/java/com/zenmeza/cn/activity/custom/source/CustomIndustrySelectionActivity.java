/*
 * Shows a searchable, paged list of industry categories and returns the one the user taps. A
 * keyword from the search view and a page number go to a background task that queries the server.
 * On the main thread the result is parsed into dataList, which the base list activity and
 * SelecteAdapter share, and the list, the title count and the empty-data hint are updated. Tapping
 * a row checks it, posts its category on EventBus, returns it as the activity result and closes
 * the screen.
 */
package com.zenmeza.cn.activity.custom.source;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BasePuToListActivity;
import com.zenmeza.cn.entity.CustomIndustryType;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

public class CustomIndustrySelectionActivity extends BasePuToListActivity {
    @Bind(R.id.search_view)
    SearchView searchView;
    private SelecteAdapter adapter;
    /**
     * Search term sent with every request and kept while paging, so later pages stay within the
     * same search; onClear resets it to empty.
     */
    public String keyword = "";

    /**
     * The name goes under the "title" extra, which initViews reads back as the base of the title
     * text.
     */
    public static void start(Context context, String sourceTitleName) {
        Intent intent = new Intent(context, CustomIndustrySelectionActivity.class);
        intent.putExtra("title", sourceTitleName);
        context.startActivity(intent);
    }

    String sourceTitle;

    @Override
    public int getLayoutId() {
        return R.layout.activity_industry_select;
    }

    @Override
    public void initViews() {
        super.initViews();
        sourceTitle = getIntent().getStringExtra("title");
        setTitleText(sourceTitle);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String keyWord) {
                // Setting isRefresh makes loadData ask for page 1 and makes handleResult replace
                // dataList instead of appending to it.
                showProgressDialog("正在搜索中，请稍后...");
                isRefresh = true;
                keyword = keyWord;
                loadData();
            }

            @Override
            public void onClear() {
                keyword = "";
                isRefresh = true;
                // Emptying dataList and notifying right away removes the old search results from
                // the screen before the unfiltered reload returns.
                dataList.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }
        });
    }

    /**
     * Runs the category query off the main thread: doInBackground receives the keyword and then
     * the page number as strings, and onPostExecute hands the raw response to handleResult on the
     * main thread.
     */
    private class IndustryLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            return requestIndustries(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String requestIndustries(String... param) {
            return ApiRequests.queryLeadCategories(param[0], param[1]);
        }

        protected void handleResult(String s) {
            dismissProgressDialog();
            // When handleResponseCode returns false, only onLoadComplete runs and the list stays
            // as it was.
            if (SessionManager.getInstance().handleResponseCode(CustomIndustrySelectionActivity.this, s)) {
                try {
                    CustomIndustryType type = JsonUtils.fromJson(s, CustomIndustryType.class);
                    setTitleText(sourceTitle + "(" + type.totalCount + ")");
                    // A page with fewer than 10 items is taken as the last one: 10 items leave
                    // hasMoreData true, while 7 items or none set it false, matching the
                    // 10-per-page step in loadData.
                    if (type.list != null && type.list.size() > 0){
                    if (type.list.size() < 10)
                        hasMoreData = false;
                    else
                        hasMoreData = true;
                    }else
                        hasMoreData = false;
                    if (isRefresh)
                        dataList.clear();
                    if (type.list != null)
                        dataList.addAll(type.list);
                    // 根据是否有数据切换无数据提示
                    if (dataList != null && dataList.size() > 0) {
                        if (tvError != null)
                            tvError.setVisibility(View.GONE);
                        if (baseListview != null)
                            baseListview.setVisibility(View.VISIBLE);
                    } else {
                        if (tvError != null) {
                            tvError.setText(R.string.load_no_data);
                            tvError.setVisibility(View.VISIBLE);
                        }
                        if (baseListview != null)
                            baseListview.setVisibility(View.GONE);
                    }

                    // The adapter already holds dataList itself, so updateItems only extends the
                    // checked-state list and redraws; a refresh also scrolls back to the top.
                    if (adapter != null) {
                        adapter.updateItems(dataList);
                        if (isRefresh)
                            listView.setSelection(0);
                    }
                    onLoadComplete();
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                onLoadComplete();
            }
            super.onPostExecute(s);
        }
    }

    @Override
    public void loadData() {
        // The page number comes from how many items are loaded, at 10 per page. A refresh always
        // asks for page 1; with 20 items loaded the next request is 20 / 10 + 1 = 3, and with 25
        // it is also 3 because of integer division.
        new IndustryLoadTask().execute(keyword, (isRefresh ? 1 : dataList.size() / 10 + 1) + "");
    }

    @Override
    public BaseAdapter createAdapter() {
        // The adapter keeps the dataList reference rather than a copy, so items appended to
        // dataList show up in getCount without passing a new list.
        adapter = new SelecteAdapter(context, dataList);
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // setResult runs before finish so the caller receives the "recordType" extra.
        adapter.toggleChecked(position);
        CustomIndustryType.IndustryType IndustryType = (CustomIndustryType.IndustryType) dataList.get(position);
        EventBus.getDefault().post(IndustryType.category);
        Intent resultData = new Intent();
        resultData.putExtra("recordType", IndustryType.category);
        setResult(RESULT_OK, resultData);
        finish();
    }

    /**
     * Lists industry categories with one check box per row; checkedStates holds one flag per
     * position, and getView reads it to set each box.
     */
    public class SelecteAdapter extends BaseAdapter {
        private Context context;
        private List<CustomIndustryType.IndustryType> items;
        List<Boolean> checkedStates;

        @Override
        public Object getItem(int position) {
            return getIndustry(position);
        }

        public SelecteAdapter(Context context,
                              List<CustomIndustryType.IndustryType> list) {
            this.context = context;
            this.items = list;
            checkedStates = new ArrayList<>();
            initCheckedStates(list);
        }

        public void updateItems(List<CustomIndustryType.IndustryType> items) {
            initCheckedStates(items);
        }

        /**
         * Appends one false flag for each item in the given list to checkedStates, then redraws.
         */
        private void initCheckedStates(List<CustomIndustryType.IndustryType> items) {
            // 默认没有开启
            for (int i = 0; i < items.size(); i++)
                checkedStates.add(i, false);
            notifyDataSetChanged();
        }

        /**
         * Every flag is cleared first, so the flag read at position is then false and the tapped
         * row ends up as the only checked one.
         */
        public void toggleChecked(int position) {
            for (int i = 0; i < checkedStates.size(); i++) {
                checkedStates.set(i, false);
            }
            if (checkedStates.get(position)) {
                // 之前是开启的，则关闭
                checkedStates.set(position, false);
            } else {
                // 之前是关闭的，则开启
                checkedStates.set(position, true);
            }
            notifyDataSetChanged();
        }

        public int getCount() {
            return (items == null) ? 0 : items.size();
        }

        public CustomIndustryType.IndustryType getIndustry(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled: a new row is inflated and its ViewHolder stored as the tag only when
         * convertView is null; otherwise the tagged holder is reused. When checkedStates is not
         * empty, the box is set in both directions so a recycled row does not keep another
         * position's state.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.layout_expand_muti_form_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_text
                    .setText(items.get(position).category);

            if (checkedStates.size() > 0) {
                if (checkedStates.get(position))
                    holder.checkBox_muti.setChecked(true);
                else
                    holder.checkBox_muti.setChecked(false);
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
}
