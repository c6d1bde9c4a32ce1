/*
 * Shows the customers of one subordinate user, passed in as the "user" extra, in a list that can
 * be sorted three ways and narrowed by a search drawer. onCreate binds views, registers for
 * EventBus, builds the list, overlay and drawer in initView, then loads the first page. Every
 * reload goes through loadCustoms, which hands sortType and any searchCondition to
 * LoadCustomListTask. handleResult then picks the adapter and updates the title, the search button
 * and the empty state. The sort popup, a SearchParams event and a Custom event change sortType or
 * searchCondition and reload; the floating overlay and the EventBus registration are released in
 * onDestroy.
 */
package com.zenmeza.cn.activity.custom;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.SimpleUserListAdapter;
import com.zenmeza.cn.adapter.CustomAdapter2;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.fragment.SearchCustomFragment;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下属用户的客户列表
 *
 */
public class CustomDownOneUserActivity extends BaseActivity {
    @Bind(R.id.layout_sort)
    LinearLayout layoutSort;
    @Bind(R.id.search_image)
    ImageView searchImage;
    @Bind(R.id.tv_search)
    TextView tvSearch;
    @Bind(R.id.tv_error)
    TextView tvError;
    @Bind(R.id.contact_lv)
    ListView userlist;
    @Bind(R.id.custom_filter)
    ImageView custom_filter;
    @Bind(R.id.tv_sort)
    TextView tvSort;
    @Bind(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @Bind(R.id.contact_sideBar)
    SideBar indexBar;
    /**
     * Shared list both adapters are built on in initView; handleResult empties it before each new
     * result is applied.
     */
    private List<Custom> customList = new ArrayList<>();
    /**
     * Kept so onDestroy can remove positionOverlay from the same window manager; it stays null
     * until initView runs.
     */
    private WindowManager windowManager = null;
    CustomAdapter2 customAdapter = null;
    private User currentUser = null;
    /**
     * Floating view added straight to the window rather than to the layout, and handed to indexBar
     * through setTextView.
     */
    TextView positionOverlay;

    /**
     * Popup labels in row order: rows 0, 1 and 2 map to sortType 1, 2 and 3. Row 0 is also the
     * label clearSearchCondition restores.
     */
    String sortOptions[] = {"名称排序","最新创建","最近跟进"};

    // 是否在查询中
    private boolean isSearching;
    // 查询data
    SearchCustomFragment.SearchParams searchCondition;
    // 1: 按照名称排序, 2: 按照创建日期排序, 3: 最近跟进
    int sortType = 1;
    /**
     * searchAdapter is shown for any sortType other than 1, and customAdapter for sortType 1.
     * onItemClick reads from whichever of the two adapters is currently set on the list.
     */
    SimpleUserListAdapter searchAdapter = null;
    // 客户总数量
    int searchCount = 0;

    /**
     * setContentView must precede ButterKnife.bind so the ids resolve. initView must precede
     * loadCustoms because the task needs currentUser and the adapters initView creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_user);
        ButterKnife.bind(this);
        // Registered before any load so the onEventMainThread handlers receive StageStatistic,
        // Custom and SearchParams posts; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initBackButton();
        initView();
        loadCustoms(sortType);
    }

    /**
     * Adds the search fragment and reads the "user" extra, which titles the screen and supplies
     * the id for every request. customAdapter is attached first, so an empty name-sorted list
     * shows until the first result arrives.
     */
    void initView() {
        addSearchFragment();
        currentUser = (User) this.getIntent().getSerializableExtra("user");
        setTitleText(currentUser.getUserName() + "的" + "客户");
        userlist.setSelector(R.color.transparent);
        customList.clear();
        customAdapter = new CustomAdapter2(this, customList);
        // Both adapters start on the same customList; handleResult decides by sortType which one
        // the list shows.
        searchAdapter = new SimpleUserListAdapter(this, customList);
        userlist.setAdapter(customAdapter);
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE); // 获取窗口管理器
        indexBar.setListView(userlist);
        positionOverlay = (TextView) LayoutInflater.from(this).inflate(
                R.layout.list_position, null);
        positionOverlay.setVisibility(View.INVISIBLE);
        // TYPE_APPLICATION with the not-touchable and not-focusable flags lets the overlay float
        // above the activity without taking its touches or key input. TRANSLUCENT allows a
        // see-through background.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // The overlay is attached to the window itself, so onDestroy must remove it or the window
        // would outlive the activity.
        windowManager.addView(positionOverlay, lp);
        indexBar.setTextView(positionOverlay);

        // Locked closed, the drawer cannot be swiped open from the edge; only the search bar's
        // openDrawer call opens it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // A clickable drawer consumes taps so they do not fall through to the list
                // beneath. Unlocking while it is open lets the user swipe it shut, and closing
                // relocks it.
                drawerView.setClickable(true);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // The filter button hides while a finger drags the list and returns once scrolling is
        // idle. The fling state is not handled, so during a fling the button keeps its current
        // visibility.
        userlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        custom_filter.setVisibility(View.VISIBLE);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        custom_filter.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 监听控件点击事件
     *
     * @param view
     */
    @OnClick({R.id.layout_sort, R.id.layout_search, R.id.custom_filter})
    @Override
    public void onClick(View view) {
        // One handler for the three ids registered above. The search bar opens the right-hand
        // drawer and posts a StageStatistic with count 48. The filter button opens
        // CustomFiltrateActivity for this user with the current searchCondition, an empty type and
        // isUnder "1".
        switch (view.getId()) {
            case R.id.layout_sort:
                showSortPopup(layoutSort);
                break;
            case R.id.layout_search:
                drawerLayout.openDrawer(Gravity.RIGHT);
                EventBus.getDefault().post(new StageStatistic(48,"记录上次搜索结果"));
                break;
            case R.id.custom_filter:
                CustomFiltrateActivity.start(context,currentUser.getUserId(),
                        searchCondition,"","1");
                break;
            default:
                break;
        }
    }

    @OnItemClick(R.id.contact_lv)
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Both branches open NewCustomManagerDetailActivity with the tapped Custom as "bean". The
        // item is read from whichever adapter is on the list, since handleResult refreshes only
        // that one for the latest result.
        Custom bean;
        if(userlist.getAdapter()==searchAdapter){ //不是按名称排序需要进入NewCustomManagerDetailActivity
            bean = (Custom)searchAdapter.getItem(position);
            Intent intent = new Intent(context,
                    NewCustomManagerDetailActivity.class);
            intent.putExtra("bean", bean);
            startActivity(intent);
        }else{//按名称排序
            bean = (Custom) customAdapter.getItem(position);
            Intent intent = new Intent(context,
                    NewCustomManagerDetailActivity.class);
            intent.putExtra("bean", bean);
            startActivity(intent);
        }
    }

    /**
     * 监听Back键按下事件。侧边筛选框打开时先关闭筛选框。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press, not auto-repeats, is intercepted. With the drawer open it
        // closes the drawer and returns true so the activity stays; otherwise the default Back
        // handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                closeDrawer();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 关闭侧边筛选框
     */
    public void closeDrawer() {
        // Does nothing while drawerLayout is null, as it is before the views are bound.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    /**
     * 显示排序PopupWindow
     */
    private void showSortPopup(final View view) {
        View contentViews = View.inflate(context,
                R.layout.chart_popup_layout, null);
        final PopupWindow sortPopView = new PopupWindow(contentViews);
        sortPopView.setOutsideTouchable(false);
        sortPopView.setWidth(displayWidth);
        sortPopView.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        // Height is a third of displayHeight plus 85 px; for a 1920 px displayHeight that is 640 +
        // 85 = 725.
        int sortHeight = displayHeight / 3 + 85;
        sortPopView.setHeight(sortHeight);
        final ListView popList = (ListView) contentViews
                .findViewById(R.id.pop_list);
        popList.setSelected(true);
        popList.setSelector(R.drawable.list_item_bg);
        // A focusable popup receives key events, so with the background drawable set above, Back
        // dismisses it.
        sortPopView.setFocusable(true);
        popList.setDividerHeight(1);

        if (sortPopView.isShowing()) {
            sortPopView.dismiss();
        } else {
            sortPopView.showAsDropDown(view);
        }
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.item_select_pop, sortOptions);
        popList.setAdapter(adapter);
        popList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped label goes into tvSort and the row is mapped to sortType, for example
                // row 1 to 2. A reload then runs with the current searchCondition before the popup
                // closes.
                final String str = sortOptions[position];
                tvSort.setText(str);
                switch (position) {
                    case 0:
                        sortType = 1; //按名称排序
                        loadCustoms(sortType);
                        break;
                    case 1: // 按照创建日期排序
                        sortType = 2; //按创建日期排序
                        loadCustoms(sortType);
                        break;
                    case 2: // 最近跟进排序
                        sortType = 3; //最近跟进排序
                        loadCustoms(sortType);
                        break;
                    default:
                        break;
                }
                if (sortPopView != null && sortPopView.isShowing()) {
                    sortPopView.dismiss();
                }
            }
        });
    }

    /**
     * 添加查询fragment
     */
    public void addSearchFragment() {
        // replace keeps a single SearchCustomFragment in the container. The "flag" argument 2
        // matches the only flag the SearchParams handler below acts on.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        SearchCustomFragment searchCustomFragment = new SearchCustomFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("flag",2);
        searchCustomFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.search_custom_fragment,searchCustomFragment).commit();
    }

    /**
     * 关闭侧边栏
     */
    public void onEventMainThread(StageStatistic sStatistic) {
        // Only a StageStatistic whose count is 46 closes the drawer; other counts, including the
        // 47 and 48 this class posts, are ignored here.
        if(46 == sStatistic.getCount()){
            closeDrawer(); //关闭侧滑
        }
    }

    /**
     * 收到客户事件后清空搜索条件并重新加载
     * @param custom
     */
    public void onEventMainThread(Custom custom) {
        // Nothing changes when the network check fails. Otherwise search mode ends,
        // clearSearchCondition resets the sort to 1, and the list reloads sorted by name with no
        // filters.
        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
            isSearching = false;
            clearSearchCondition();
            loadCustoms(sortType);
        }
    }

    /**
     * 重置查询按钮
     */
    public void resetSearchButton() {
        // Restores the icon, colour and plain label that handleResult replaces with a match count
        // while searching.
        searchImage.setImageResource(R.drawable.icon_search_x);
        tvSearch.setTextColor(getResources().getColor(R.color.color_333333));
        tvSearch.setText("搜索");
    }

    /**
     * 清空搜索条件
     */
    public void clearSearchCondition() {
        // With searchCondition null, the next loadCustoms sends empty filters. The count-47
        // StageStatistic goes to other subscribers, and sortType and tvSort return to name order
        // together so the label matches the sort.
        searchCondition = null;
        EventBus.getDefault().post(
                new StageStatistic(47,
                        "清空高级搜索条件"));
        sortType = 1;
        String str = sortOptions[0];
        tvSort.setText(str);
        resetSearchButton();
    }

    /**
     * 请求网络数据
     *
     * @param type 1: 按照名称排序, 2: 按照创建日期排序, 3: 最近跟进排序
     */
    private void loadCustoms(int type) {
        // Builds the eleven strings queryList reads by index: the user id, eight filter values
        // (all empty when no search is set), the sort type as text, and "0".
        if (searchCondition != null) {
            new LoadCustomListTask().execute(currentUser.getUserId(), searchCondition.mCustomName, searchCondition.mCustomTypeStr,
                    searchCondition.mCustomValueStr, searchCondition.mCustomAddress, searchCondition.mCustomFollowUserStr,
                    searchCondition.mIndustry, searchCondition.mStartTime, searchCondition.mEndTime, type + "", "0");
        } else {
            new LoadCustomListTask().execute(currentUser.getUserId(), "", "", "", "","", "", "", "", type + "", "0");
        }
    }

    /**
     * Any SearchParams post closes the drawer, but only flag 2 enters search mode. It stores the
     * params, reloads with the current sort and saves the params as JSON under search type 2 in
     * AppPrefs.
     */
    public void onEventMainThread(SearchCustomFragment.SearchParams searchParams) {
        closeDrawer();
        if (searchParams.flag == 2) {
            isSearching = true;
            this.searchCondition = searchParams;
            loadCustoms(sortType);
            // 保存查询条件
            AppPrefs.setCustomSearchType(context,2,JsonUtils.toJson(searchParams));
        }
    }

    @Override
    public void onDestroy() {
        // The overlay was added to the window manager directly and is not torn down with the
        // layout, so it is removed here.
        if (windowManager != null) {  // 移除悬浮窗口
            windowManager.removeView(positionOverlay);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 异步加载下属客户数据
     */
    private class LoadCustomListTask extends AsyncTask<String, String, String> {
        /**
         * Runs on a background thread; queryList catches every exception and returns null instead,
         * so nothing is thrown from here.
         */
        @Override
        protected String doInBackground(String... params) {
            return queryList(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, which lets handleResult update views.
            handleResult(result);
        }

        protected String queryList(String... params) {
            String result = null;
            try {
                result = ApiRequests.advancedSearchCustomer(params[0], params[1], params[2], params[3],params[4],
                        params[5], params[6], params[7], params[8], params[9], params[10]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the request starts; the finally block in
            // handleResult dismisses it whatever the outcome.
            showLoadingDialog();
        }

        protected void handleResult(String result) {
            // The shared list is emptied first; the adapters are refreshed from the locally parsed
            // list below.
            customList.clear();
            try {
                // The body is read only when SessionManager accepts the response code; otherwise
                // labels and adapters stay as they were and only the dialog is dismissed.
                if (SessionManager.getInstance().handleResponseCode(context, result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    // Both "totalCount" and "list" must be present; a missing key throws
                    // JSONException, which the catch below prints.
                    int totalCount = jsonObject.getInt("totalCount");
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    List<Custom> customList = JsonParser.getInstance().parseCustoms(jsonArray);
                    if(sortType!=1){//不是按名称排序需要用searchAdapter,去掉字母索引栏
                        searchAdapter.refreshList(customList);
                        userlist.setAdapter(searchAdapter);
                        indexBar.setVisibility(View.GONE);
                    }else{//按名称排序需要用customAdapter
                        customAdapter.setCustoms(customList);
                        userlist.setAdapter(customAdapter);
                        indexBar.setVisibility(View.VISIBLE);
                    }
                    // 更改查询按钮
                    if (isSearching) {
                        // While searching, the button shows the match count, e.g. 搜索(12) for
                        // totalCount 12. searchCount keeps the total from the last load without a
                        // search, so the title still shows that total.
                        searchImage.setImageResource(R.drawable.icon_search_x_s);
                        tvSearch.setTextColor(getResources().getColor(R.color.color_47b6f1));
                        tvSearch.setText(String.format("搜索(%s)", totalCount));
                    }
                    else {
                        searchCount = totalCount;
                    }

                    setTitleText(currentUser.getUserName() + "的" + "客户" + "(" + searchCount + ")");

                    // An empty or null parsed list hides the list and shows the no-results text in
                    // its place.
                    if (customList!=null && customList.size()>0) { //有数据
                        tvError.setVisibility(View.GONE);
                        userlist.setVisibility(View.VISIBLE);
                    }
                    else {
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText("暂无搜索结果");
                        userlist.setVisibility(View.GONE);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                // Dismissed in finally so the dialog closes even when the request or parsing
                // fails.
                dismissProgressDialog();
            }
        }
    }

}
