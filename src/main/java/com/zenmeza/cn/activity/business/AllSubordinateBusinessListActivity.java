/*
 * Shows a paged, pull-to-refresh list of subordinates' business opportunities, with filters for
 * deal time, sort order and an advanced search kept in a right-side drawer. Every filter change
 * resets the load state and calls loadBusinesses for page 1, which runs a BusinessLoadTask off the
 * main thread. The task's handleResponse either replaces or extends businessList, depending on
 * isRefreshing, and then ends the refresh indicators. The filter state is shared through
 * timeFilter, sortType and searchFilter. Search results, drawer closing and resets arrive as
 * EventBus events, so the activity registers in onCreate and unregisters in onDestroy.
 */
package com.zenmeza.cn.activity.business;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.BusinessListAdapter;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.fragment.SearchChanceFragment;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.pulltorefresh.ScrollStateCallBack;
import com.zenmeza.cn.timehandler.picker.YearQuarterPickerPopup;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下属商机列表
 */
public class AllSubordinateBusinessListActivity extends BaseBindActivity {
    @Bind(R.id.title) TextView title;
    @Bind(R.id.content) LinearLayout content;
    @Bind(R.id.tv_error) TextView tvError = null;
    @Bind(R.id.tv_time) TextView tvTime;
    @Bind(R.id.tv_sort) TextView tvSort;
    @Bind(R.id.tv_search) TextView tvSearch;
    @Bind(R.id.layout_sort) LinearLayout layoutSort;
    @Bind(R.id.drawer_layout) DrawerLayout drawerLayout;
    @Bind(R.id.base_listview) PullToRefreshListView mPullRefreshListView;
    @Bind(R.id.custom_filter) ImageView customFilter;
    @Bind(R.id.search_image) ImageView searchImage;

    /**
     * Array positions matter: position 0 maps to sortType 2 and position 1 maps to sortType 3 in
     * showSortPopup. resetSearchFilter shows entry 0 as the default label.
     */
    String[] sortOptions = new String[]{"最新创建", "最近跟进"};
    int sortType = 2; // 3:最近跟进 2：最新创建
    ListView listView;
    public List<Business> businessList;
    public BusinessListAdapter adapter;
    public String timeFilter;
    public SearchChanceFragment.SearchParams searchFilter;
    /**
     * When true, the next response replaces businessList; when false, it is appended. Only pull-up
     * sets it false, and every other load path calls resetLoadState first.
     */
    public boolean isRefreshing = true;
    /**
     * Set false once a page returns fewer than pageSize items. It is handed to the list in
     * handleResponse so scroll loading can stop.
     */
    public boolean hasMoreData = true;
    public final int pageSize = 10;
    public final int initialPage = 1;
    /**
     * Holds totalCount from the latest response. It is shown either in the title or in the search
     * label, such as "搜索(42)".
     */
    public int searchCount = 0;
    /**
     * Decides where parseResponse writes the count: the title when false, the search label when
     * true. Time and advanced-search selections set it; resetSearchFilter clears it.
     */
    public boolean hasFilter = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must happen before any event is posted, because the onEventMainThread
        // overloads below only receive events while the activity is registered.
        EventBus.getDefault().register(this);
        businessList = new ArrayList<>();
        // This dereferences tvTime, so the bound views must already be set when onCreate reaches
        // this line.
        resetTimeFilter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void resetTimeFilter() {
        timeFilter = "";
        tvTime.setText("成交时间");
    }

    /**
     * Puts the activity back into replace mode with more data assumed. Callers do this before
     * requesting page 1.
     */
    public void resetLoadState() {
        hasMoreData = true;
        isRefreshing = true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_business_underling_main;
    }

    @Override
    public void initViews() {
        addSearchFragment();

        // The drawer is locked closed so it cannot be swiped open; it is opened only through
        // layout_search in onClick.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Making the drawer clickable lets it consume touches instead of letting them
                // reach the list beneath it. Unlocking while it is open lets the user swipe it
                // shut.
                drawerView.setClickable(true);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // The drawer is relocked on close so a swipe cannot reopen it. The keyboard is
                // hidden because the search fields inside may have left it showing.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                hideKeyboard();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        mPullRefreshListView.setPullRefreshEnabled(true);
        mPullRefreshListView.setPullLoadEnabled(false);
        mPullRefreshListView.setScrollLoadEnabled(true);
        listView = mPullRefreshListView.getRefreshableView();

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                resetLoadState();
                // With no network, the list is hidden and tvError shows the network message. Both
                // refresh indicators are ended so the spinner does not hang.
                if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                    loadBusinesses(timeFilter, sortType, searchFilter, 1);
                } else {
                    mPullRefreshListView.onPullDownRefreshComplete();
                    mPullRefreshListView.onPullUpRefreshComplete();
                    tvError.setVisibility(View.VISIBLE);
                    mPullRefreshListView.setVisibility(View.GONE);
                    tvError.setText(R.string.net_error);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefreshing = false;
                if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                    // Computes the next page from the item count. For example, 20 loaded items
                    // give 20 / 10 + 1 = page 3.
                    int pageNo = businessList.size() / pageSize + 1;
                    loadBusinesses(timeFilter, sortType, searchFilter, pageNo);
                } else {
                    mPullRefreshListView.onPullDownRefreshComplete();
                    mPullRefreshListView.onPullUpRefreshComplete();
                }
            }
        });
        // 设置滚动监听器
        mPullRefreshListView.setListViewScrollStateCallBack(new ScrollStateCallBack() {
            @Override
            public void onScrollState(int state) {
                switch (state) {
                    // This state only ever shows the filter button; no other callback state is
                    // handled.
                    case 10:
                        customFilter.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState){
                    // The filter button is hidden while a finger drags the list and shown again
                    // once scrolling stops. A fling leaves it unchanged.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://滚动停止
                        customFilter.setVisibility(View.VISIBLE);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://正在滚动
                        customFilter.setVisibility(View.GONE);
                        break;

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // 主动加载数据
        mPullRefreshListView.doPullRefreshing(true,500);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // The item comes from the list's own adapter lookup. It is passed to the detail
                // screen as "bean", together with its position.
                Business business = (Business) ((ListView) parent).getItemAtPosition(position);
                Intent intent = new Intent(context, NewBussinessManageDetailActivity.class);
                intent.putExtra("bean", business);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

    public void addSearchFragment(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        SearchChanceFragment searchFragment = new SearchChanceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("flag", 1);
        searchFragment.setArguments(bundle);
        // Flag 1 is the value onEventMainThread(SearchParams) checks for, so searches from this
        // fragment are the ones this activity acts on.
        transaction.replace(R.id.chance_search_fragment, searchFragment).commit();
    }

    public void onEventMainThread(StageStatistic bean){
        // Only count 46 is handled, by closing the drawer; every other count is ignored.
        switch (bean.getCount()){
            case 46:
                closeDrawer();
                break;

            default: break;
        }
    }

    /**
     * Any Business event clears every filter and reloads page 1 from scratch.
     */
    public void onEventMainThread(Business bean) {
        resetLoadState();
        resetSearchFilter();
        loadBusinesses(timeFilter, sortType, searchFilter, 1);
    }

    public void resetSearchFilter() {
        resetLoadState();
        searchFilter = null;
        // Other subscribers, such as the search fragment, are told to clear their conditions so
        // the drawer matches the reset state.
        EventBus.getDefault().post(new StageStatistic(47, "清空高级搜索条件"));
        resetTimeFilter();
        sortType = 2;
        String text = sortOptions[0];
        tvSort.setText(text);
        hasFilter = false;
        showSearchInactive();
    }

    /** 搜索下属商机 **/
    public void onEventMainThread(SearchChanceFragment.SearchParams bean){
        closeDrawer();

        if (1 == bean.flag) {
            hasFilter = true;
            resetLoadState();
            searchFilter = bean;
            loadBusinesses(timeFilter, sortType, searchFilter, 1);
            // This shows the count from the previous response, because the load above has not
            // returned yet. parseResponse calls showSearchActive again with the fresh total.
            showSearchActive();
            AppPrefs.saveSearchCondition(context, 1, JsonUtils.toJson(bean));
        }
    }

    public void showSearchActive(){
        if(searchImage != null){
            searchImage.setImageResource(R.drawable.icon_search_x_s);
        }

        if(tvSearch != null){
            tvSearch.setTextColor(getResources().getColor(R.color.color_47b6f1));
            tvSearch.setText(String.format("搜索(%s)", searchCount));
        }
    }

    public void showSearchInactive(){
        if(searchImage != null){
            searchImage.setImageResource(R.drawable.icon_search_x);
        }

        if(tvSearch != null){
            tvSearch.setTextColor(getResources().getColor(R.color.color_333333));
            tvSearch.setText("搜索");
        }
    }

    public void hideKeyboard(){
        // The 100 ms delay lets the drawer's closing finish before the keyboard is dismissed
        // through title's window token.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(title.getWindowToken(), 0);
            }
        },100);
    }

    public void closeDrawer(){
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    @OnClick({R.id.layout_time, R.id.layout_sort, R.id.layout_search,
            R.id.custom_filter})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_time:
                // The picker returns a period code that becomes timeFilter. Its type text is shown
                // on a second line under the label before page 1 is reloaded.
                YearQuarterPickerPopup.create(context).open(new YearQuarterPickerPopup.YearQuarterListener() {
                    @Override
                    public void onPeriodSelected(String text, String code,String type) {
                        resetLoadState();
                        tvTime.setText("成交时间\n"+type);
                        timeFilter = code;
                        hasFilter = true;
                        loadBusinesses(timeFilter, sortType, searchFilter, 1);
                    }
                });
                break;

            case R.id.layout_sort:
                showSortPopup(layoutSort);
                break;

            case R.id.layout_search:
                drawerLayout.openDrawer(Gravity.RIGHT);
                // Asks other subscribers, via StageStatistic 48, to restore the previous search
                // when the drawer opens.
                EventBus.getDefault().post(new StageStatistic(48, "记录上次搜索结果"));
                break;
            case R.id.custom_filter:
                openCustomFilter();
                break;
        }
    }

    public void openCustomFilter(){
        // Hands the current user, time filter and search filter to the filter screen, so it starts
        // from the same conditions shown here.
        MyBusinessChildFiltrateActivity.start(context, userId , timeFilter, searchFilter, "");
    }

    private void showSortPopup(View view) {
        View contentView = View.inflate(context, R.layout.chart_popup_layout, null);
        PopupWindow popup = new PopupWindow(contentView);
        popup.setOutsideTouchable(false);
        popup.setWidth(displayWidth);
        popup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        // Height is a third of the display plus 85 pixels; for a 1920-pixel display that gives 640
        // + 85 = 725.
        popup.setHeight(displayHeight / 3 + 85);
        ListView listView = (ListView) contentView.findViewById(R.id.pop_list);
        listView.setSelected(true);
        listView.setSelector(R.drawable.list_item_bg);
        popup.setFocusable(true);
        listView.setDividerHeight(1);

        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            popup.showAsDropDown(view);
        }
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.item_select_pop, sortOptions));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The tapped label is shown at once. Positions 0 and 1 select sortType 2 and 3,
                // each reloading page 1 before the popup is dismissed.
                String text = sortOptions[position];
                tvSort.setText(text);
                switch (position) {
                    case 0:
                        resetLoadState();
                        sortType = 2;
                        loadBusinesses(timeFilter, sortType, searchFilter, 1);
                        break;
                    case 1:
                        resetLoadState();
                        sortType = 3;
                        loadBusinesses(timeFilter, sortType, searchFilter, 1);
                        break;
                }

                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
    }

    public void loadBusinesses(String timeLimit, int orderField,
                               SearchChanceFragment.SearchParams searchParams,
                               int page) {
        // Both branches pass 14 strings in one fixed order: user id, custom user id, name, min and
        // max forecast money, sources, stages, follow user, description, sort, page, time filter,
        // start time, end time. Without a search, every search slot is an empty string.
        if (searchParams == null) {
            new BusinessLoadTask().execute(userId, "", "", "", "", "", "", "",
                    "", orderField + "", page + "", timeLimit, "", "");
        } else {
            new BusinessLoadTask().execute(userId,
                    searchParams.mCustomUserId,
                    searchParams.mChanceName,
                    searchParams.mForecastStartMoney,
                    searchParams.mForecastEndMoney, searchParams.mChanceSourcesStr,
                    searchParams.mChanceStagesStr, searchParams.mChanceFollowUserStr,
                    searchParams.mChanceDecStr, orderField + "", page + "",
                    timeLimit, searchParams.mStartTime, searchParams.mEndTime);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back acts: it closes the drawer if open, otherwise it finishes.
        // Every back key, including repeats, returns true so it never reaches super; other keys
        // do.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                closeDrawer();
            } else {
                finish();
            }
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    public List<Business> parseResponse(String response) throws JSONException {
        JSONObject responseObject = new JSONObject(response);
        // totalCount is read before records, so a response without it throws before the list is
        // touched. The caller catches that exception.
        searchCount = responseObject.getInt("totalCount");

        if (!hasFilter && title != null) {
            title.setText("所有下属商机(" + searchCount + ")");
        } else {
            showSearchActive();
        }
        JSONArray saleArray = responseObject.getJSONArray("records");
        return JsonParser.getInstance().parseBusinesses(saleArray);
    }

    /**
     * Runs the request in doInBackground and handles the response in onPostExecute on the main
     * thread. Each call to loadBusinesses creates a new task.
     */
    private class BusinessLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return requestBusinesses(params);
        }

        @Override
        protected void onPostExecute(String response) {
            handleResponse(response);
        }

        protected String requestBusinesses(String... params) {
            // Maps the 14 strings by position, so the argument order in loadBusinesses must match
            // this request's parameter order.
            return ApiRequests.advancedSearchChanceAllChildren(params[0],
                    params[1], params[2], params[3], params[4], params[5],
                    params[6], params[7], params[8], params[9], params[10],
                    params[11], params[12], params[13]);

        }

        protected void handleResponse(String response) {
            try {
                // The list is only parsed when the session check accepts the response; otherwise a
                // timeout toast is shown. Parse errors are printed and swallowed, leaving the list
                // unchanged.
                if (SessionManager.getInstance().handleResponseWithDialog(context,
                        response, progressDialog)) {
                    List<Business> newItems = parseResponse(response);
                    if (newItems != null) {
                        // For example, a page of 7 items is shorter than 10, so no further pages
                        // are requested.
                        if (newItems.size() < pageSize) {
                            hasMoreData = false;
                        }
                        if (isRefreshing) {
                            businessList.clear();
                        }
                        businessList.addAll(newItems);
                        // The adapter wraps businessList itself, so later pages only need
                        // notifyDataSetChanged rather than a new adapter.
                        if (adapter == null) {
                            adapter = new BusinessListAdapter(context, businessList);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        tvError.setVisibility(View.GONE);
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                    }
                } else {
                    showToast(R.string.connect_server_out_time);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This runs even after a failure. The next page number is 1 after a refresh; after
                // an append to 30 items it is 30 / 10 + 1 = 4. It is stored with the item count,
                // then the indicators are ended.
                int pageNo = (isRefreshing ? 0 : businessList.size()) / pageSize
                        + 1;
                AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY,
                        pageNo);
                AppPrefs
                        .saveLongValue(context, AppConstants.LIST_COUNT_KEY,
                                businessList.size());
                if (mPullRefreshListView != null) {
                    mPullRefreshListView.onPullDownRefreshComplete();
                    mPullRefreshListView.onPullUpRefreshComplete();
                    mPullRefreshListView.setHasMoreData(hasMoreData);
                }
            }
        }
    }
}
