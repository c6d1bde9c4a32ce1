/*
 * Shows the user's favorited custom sources as a searchable, paged list and opens the detail
 * screen for a tapped entry. A search or a clear in the search view sets the keyword and reloads
 * from page 1. CollectionLoadTask fetches a page in the background and, on the main thread, parses
 * it into dataList, puts the total count in the title, toggles the empty-data hint and refreshes
 * the adapter. The activity registers with EventBus in initViews and unregisters in onDestroy, and
 * while registered a matching StageStatistic event triggers a pull refresh.
 */
package com.zenmeza.cn.activity.custom.source;

import de.greenrobot.event.EventBus;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import butterknife.Bind;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.CustomSourceCollectionAdapter;
import com.zenmeza.cn.base.BasePuToListActivity;
import com.zenmeza.cn.entity.CustomSourceEntity;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.widget.SearchView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏列表
 */
public class CustomSourceCollectionActivity extends BasePuToListActivity {

    @Bind(R.id.title)
    CheckedTextView title;
    @Bind(R.id.search)
    ImageView search;
    private CustomSourceCollectionAdapter adapter;
    @Bind(R.id.search_view)
    SearchView searchView;
    /**
     * Search term sent with each page request; onClear resets it to empty.
     */
    String keyword = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_custom_source;
    }

    @Override
    public void initViews() {
        super.initViews();
        EventBus.getDefault().register(this);
        setTitleText("我收藏的");
        // The screen's own search view is used instead of the header search icon, and the title is
        // disabled with no check mark drawn.
        search.setVisibility(View.GONE);
        title.setEnabled(false);
        title.setCheckMarkDrawable(null);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String searchContent) {
                showProgressDialog("正在搜索中，请稍后...");
                isRefresh = true;
                keyword = searchContent;
                loadData();
            }

            @Override
            public void onClear() {
                // Old results leave the screen at once, before the unfiltered reload returns.
                dataList.clear();
                adapter.notifyDataSetChanged();
                isRefresh = true;
                keyword = "";
                loadData();
            }
        });
    }

    /**
     * EventBus delivers this on the main thread while the activity is registered; only a count
     * equal to 43 starts the refresh, and other counts are ignored.
     */
    public void onEventMainThread(StageStatistic stage) {
        if (stage.getCount() == 43) {
            // 延迟500毫秒刷新列表
            baseListview.doPullRefreshing(true, 500L);
        }
    }

    @Override
    public void loadData() {
        // Uses the same 10-per-page rule: page 1 on refresh, otherwise the loaded count / 10 + 1,
        // so 30 items give page 4. The page comes before the keyword here, matching the argument
        // order in requestCollection.
        new CollectionLoadTask().execute((isRefresh ? 1 : dataList.size() / 10 + 1) + "", keyword);
    }

    public class CollectionLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            return requestCollection(strings);
        }

        @Override
        protected void onPostExecute(String s) {
                handleResult(s);
        }

        protected String requestCollection(String... str) {
            // userId is inherited from the base activity; str[0] is the page and str[1] the
            // keyword, as loadData passes them.
            String s = ApiRequests.queryLeadFavorites(userId, str[0], str[1]);
            return s;
        }

        protected void handleResult(String result) {
            dismissProgressDialog();
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    // 获取具体数据
                    JSONObject jsObject = new JSONObject(result);
                    // 总共数据条数
                    String totalCount = jsObject.getString("totalCount");
                    // totalCount is read as a string and shown unchanged in the title.
                    setTitleText("我收藏的(" + totalCount + ")");
                    JSONArray js = jsObject.getJSONArray("list");
                    List<CustomSourceEntity> list = JsonParser.getInstance()
                            .parseCustomSources(js);
                    // 确定是否有更多数据
                    if (list != null && list.size() > 0) {
                        // Fewer than 10 entries marks the last page, and an empty or null list
                        // also ends paging.
                        if (list.size() < 10)
                            hasMoreData = false;
                        else
                            hasMoreData = true;
                    } else {
                        hasMoreData = false;
                    }
                    // 是刷新的情况 和非刷新的情况
                    if (isRefresh)
                        dataList.clear();
                    dataList.addAll(list);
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

                    // dataList is already the list the adapter holds, so notifying is enough; when
                    // no adapter exists yet, one is created over dataList and attached here.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        if (isRefresh)
                            listView.setSelection(0);
                    } else {
                        adapter = new CustomSourceCollectionAdapter(context, dataList);
                        listView.setAdapter(adapter);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally so the pull-to-refresh state ends even when parsing throws. The
                    // else branch ends it when handleResponseCode returns false.
                    onLoadComplete();
                }
            } else {
                onLoadComplete();
            }
        }
    }

    @Override
    public BaseAdapter createAdapter() {
        adapter = new CustomSourceCollectionAdapter(context, dataList);
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CustomSourceEntity source = (CustomSourceEntity) parent.getItemAtPosition(position);
        // The tapped entry goes to the detail screen together with the value 1.
        CustomSourceInfoActivity.start(context, source, 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews, so StageStatistic events stop reaching the
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
