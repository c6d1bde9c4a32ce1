/*
 * Lists the customers of the logged-in user's subordinates, which are fetched from the server in
 * the background. Name sort shows them as an indexed list with a side bar, and the other sorts
 * show a plain list. initViews installs the search drawer fragment, builds both adapters, adds the
 * overlay view for the side bar and starts the first load. loadCustomList runs a CustomQueryTask,
 * and the task's handleResponse puts the result into the adapter that matches sortType. Advanced
 * search conditions arrive from the drawer fragment through EventBus and are kept in
 * searchCondition, so sort changes reuse them until resetFilter clears them.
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
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.CustomAdapter2;
import com.zenmeza.cn.adapter.SimpleUserListAdapter;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.database.UserLoginDao;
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
 * 下属所有客户 控制器
 */
public class AllSubordinateCustomActivity extends BaseBindActivity {
    @Bind(R.id.tv_sort)
    TextView tvSort;
    @Bind(R.id.layout_sort)
    LinearLayout layoutSort;
    @Bind(R.id.search_image)
    ImageView searchImage;
    @Bind(R.id.tv_search)
    TextView tvSearch;
    @Bind(R.id.contact_lv)
    ListView userlist;
    @Bind(R.id.tv_error)
    TextView tvError;
    @Bind(R.id.contact_sideBar)
    SideBar indexBar;
    @Bind(R.id.my_plan)
    TextView myplan;
    @Bind(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @Bind(R.id.custom_filter)
    ImageView customFilter;
    /**
     * Inflated in initViews and added straight to the window manager as an overlay; onDestroy
     * removes it again.
     */
    TextView positionView;


    /**
     * Starting list handed to both adapters; initViews clears it before building them.
     */
    private List<Custom> dataList = new ArrayList<Custom>();
    private User loginUser = null;

    private WindowManager windowManager = null;
    List<Custom> customList = null;

    CustomAdapter2 customAdapter = null;
    SimpleUserListAdapter searchAdapter = null;
    /**
     * Index i of sortOptions maps to sortType i + 1; for example, picking index 2 sets sortType 3.
     */
    String[] sortOptions = {"名称排序", "最新创建", "最近跟进"};
    /**
     * sortType 1 selects customAdapter with the side bar visible; 2 or 3 select searchAdapter with
     * the side bar hidden.
     */
    int sortType = 1;

    /**
     * When true, the last load used advanced search; handleResponse then shows the hit count on
     * the search button and leaves totalCount as it was.
     */
    private boolean searchMode = false;
    SearchCustomFragment.SearchParams searchCondition;
    /**
     * Total from the last load made outside search mode; the title is built from it, so a search
     * does not change the title count.
     */
    int totalCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets the onEventMainThread handlers receive search, drawer and refresh
        // events; onDestroy unregisters.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        // The overlay was added to the window manager directly rather than to the layout, so it is
        // removed here before the activity is destroyed.
        if (windowManager != null) {
            windowManager.removeView(positionView);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_down_user;
    }

    @Override
    public void initViews() {
        setupSearchFragment();
        loginUser = UserLoginDao.getInstance(this).getUser();
        setTitleText("下属所有客户");
        myplan.setOnClickListener(this);
        userlist.setSelector(R.color.transparent);
        dataList.clear();

        customAdapter = new CustomAdapter2(this, dataList);
        // Both adapters start on the same dataList; only customAdapter is attached until a
        // response arrives while sortType is not 1, which swaps in searchAdapter.
        searchAdapter = new SimpleUserListAdapter(this, dataList);

        userlist.setAdapter(customAdapter);

        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        indexBar.setListView(userlist);
        positionView = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        positionView.setVisibility(View.INVISIBLE);
        // The overlay is neither focusable nor touchable, so it floats above the screen without
        // taking input; SideBar receives it through setTextView.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        windowManager.addView(positionView, lp);
        indexBar.setTextView(positionView);

        // Without a network, the list and side bar are hidden, tvError shows the network error
        // string, and no load starts.
        if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
            loadCustomList(sortType);
        } else {
            userlist.setVisibility(View.GONE);
            indexBar.setVisibility(View.GONE);
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(R.string.net_error);
        }
        // The drawer stays locked closed so a swipe cannot open it; the search button opens it in
        // code, the lock is lifted while it is open and restored when it closes.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // A clickable drawer consumes taps inside it, so they do not pass through to the
                // list underneath.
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

        userlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The filter button hides while a finger drags the list and shows again once
                // scrolling stops; the fling state leaves it unchanged.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://手指拖动中
                        customFilter.setVisibility(View.GONE);
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://滚动停止后
                        customFilter.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }


    public void setupSearchFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        SearchCustomFragment searchFragment = new SearchCustomFragment();
        Bundle bundle = new Bundle();
        // The fragment gets flag 1, and onEventMainThread accepts only SearchParams whose flag is
        // 1, so conditions carrying any other flag are ignored here.
        bundle.putInt("flag", 1);
        searchFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.search_custom_fragment, searchFragment);
        fragmentTransaction.commit();
    }


    //功能：高级搜索
    public void onEventMainThread(SearchCustomFragment.SearchParams searchCondition) {
        closeDrawer();
        // A matching search keeps the conditions, turns on searchMode, reloads with the current
        // sort and saves the conditions as JSON in AppPrefs under search type 1.
        if (searchCondition.flag == 1) {
            this.searchCondition = searchCondition;
            searchMode = true;
            loadCustomList(sortType);
            AppPrefs.setCustomSearchType(context, 1, JsonUtils.toJson(searchCondition));

        }

    }

    public void onEventMainThread(StageStatistic stage) {
        // Only a StageStatistic with count 46 closes the drawer; all other counts are ignored
        // here.
        if (46 == stage.getCount()) {
            closeDrawer();
        }
    }

    public void onEventMainThread(Custom com) {
        // A Custom event refreshes only when the network is available; searchMode and the filter
        // are cleared first, so the reload has no conditions and uses sort type 1.
        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
            searchMode = false;
            resetFilter();
            loadCustomList(sortType);
        }
    }

    public void resetSearchView() {
        searchImage.setImageResource(R.drawable.icon_search_x);
        tvSearch.setTextColor(getResources().getColor(R.color.color_333333));
        tvSearch.setText("搜索");

    }

    public void resetFilter() {
        searchCondition = null;
        //重置搜索栏
        EventBus.getDefault().post(new StageStatistic(47, "清空高级搜索条件"));
        // The sort returns to index 0, type 1, and the label is updated to match it.
        sortType = 1;
        String sortText = sortOptions[0];
        tvSort.setText(sortText);
        resetSearchView();
    }

    /**
     * 点击事件
     *
     * @param v view
     */
    @Override
    @OnClick({R.id.layout_sort, R.id.layout_search, R.id.custom_filter})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_sort:
                showSortPopup(layoutSort);
                break;
            case R.id.layout_search:
                drawerLayout.openDrawer(Gravity.RIGHT);
                EventBus.getDefault().post(new StageStatistic(48, "记录上次搜索结果"));
                break;
            case R.id.custom_filter:
                String groupType = "0";
                // Passes the current searchCondition, which is null when no search is active,
                // together with an empty string and group type "0".
                CustomFiltrateActivity.start(context, loginUser.getUserId(), searchCondition, "", groupType);
                break;
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press while the drawer is open only closes the drawer; repeated key
        // events, and presses with the drawer closed, get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && (event.getRepeatCount() == 0)) {
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                closeDrawer();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showSortPopup(View v) {
        View popupView = View.inflate(context, R.layout.chart_popup_layout, null);
        final PopupWindow popup = new PopupWindow(popupView);
        popup.setOutsideTouchable(false);
        popup.setWidth(displayWidth);
        popup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        // Height is a third of the display height plus 85 pixels; for example, a display 1920
        // pixels high gives 640 + 85 = 725.
        popup.setHeight(displayHeight / 3 + 85);
        ListView poplist = (ListView) popupView.findViewById(R.id.pop_list);
        poplist.setSelected(true);
        poplist.setSelector(R.drawable.list_item_bg);
        popup.setFocusable(true);
        poplist.setDividerHeight(1);
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            popup.showAsDropDown(v);
        }
        poplist.setAdapter(new ArrayAdapter<String>(this, R.layout.item_select_pop, sortOptions));
        poplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a row updates the label, sets sortType to position + 1 and reloads,
                // keeping any active searchCondition; the popup then closes.
                String sortText = sortOptions[position];
                tvSort.setText(sortText);

                switch (position) {
                    case 0:
                        sortType = 1;
                        loadCustomList(sortType);
                        break;
                    case 1:
                        sortType = 2;
                        loadCustomList(sortType);
                        break;
                    case 2:
                        sortType = 3;
                        loadCustomList(sortType);
                        break;
                }
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
    }

    private void loadCustomList(int sort) {
        //查询下属所有客户信息
        if (searchCondition != null) {
            new CustomQueryTask().execute(
                    userId,
                    searchCondition.mCustomName,
                    searchCondition.mCustomTypeStr,
                    searchCondition.mCustomValueStr,
                    searchCondition.mCustomAddress,
                    searchCondition.mCustomFollowUserStr,
                    searchCondition.mIndustry,
                    searchCondition.mStartTime,
                    searchCondition.mEndTime,
                    sort + "",
                    "0");
        } else {
            new CustomQueryTask().execute(userId, "", "", "", "", "", "", "", "", sort + "", "0");
        }

    }

    /**
     * onPreExecute shows the loading dialog on the main thread, doInBackground calls the API off
     * it, and onPostExecute hands the raw response to handleResponse back on the main thread.
     */
    public class CustomQueryTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... arg0) {
            return fetchCustoms(arg0);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        protected String fetchCustoms(String... params) {
            // 下属所有客户
            String result = null;
            // Any exception is printed and result stays null; handleResponse then passes that null
            // to SessionManager.
            try {
                result = ApiRequests.advancedSearchCustomerAllChildren(
                        params[0],
                        params[1],
                        params[2],
                        params[3],
                        params[4],
                        params[5],
                        params[6],
                        params[7],
                        params[8],
                        params[9],
                        params[10]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;

        }

        protected void handleResponse(String result) {

            dismissProgressDialog();

            try {
                // SessionManager judges whether the response is usable; when it reports failure,
                // the dialog is closed and the screen is left as it was.
                boolean success = SessionManager.getInstance().handleResponseCode(AllSubordinateCustomActivity.this.context, result);
                if (!success) {
                    return;
                }
                JSONObject json = new JSONObject(result);
                // The response must contain totalCount and a list array; a missing key throws a
                // JSONException, which is caught below and leaves the previous list on screen.
                int total = json.getInt("totalCount");
                JSONArray array = json.getJSONArray("list");
                List<Custom> searchList = JsonParser.getInstance().parseCustoms(array);
                // The adapter is chosen by sortType as it is when the response arrives, which is
                // the same value onItemClick uses to pick its adapter.
                if (sortType != 1) {
                    searchAdapter.refreshList(searchList);
                    userlist.setAdapter(searchAdapter);
                    indexBar.setVisibility(View.GONE);
                } else {
                    customAdapter.setCustoms(searchList);
                    userlist.setAdapter(customAdapter);
                    indexBar.setVisibility(View.VISIBLE);
                }
                // In search mode the search button label shows the hit count, for example 12 hits
                // puts 12 in the parentheses; otherwise the total becomes totalCount for the
                // title.
                if (searchMode) {
                    searchImage.setImageResource(R.drawable.icon_search_x_s);
                    tvSearch.setTextColor(getResources().getColor(R.color.color_47b6f1));
                    tvSearch.setText(String.format("搜索(%s)", total));
                } else {
                    totalCount = total;
                }
                setTitleText("下属所有客户" + "(" + totalCount + ")");

                // A null or empty list hides the list and shows the no-results message in tvError.
                if (searchList != null && searchList.size() > 0) {
                    tvError.setVisibility(View.GONE);
                    userlist.setVisibility(View.VISIBLE);
                } else {
                    tvError.setVisibility(View.VISIBLE);
                    tvError.setText("暂无搜索结果");
                    userlist.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the dialog even when parsing throws.
                dismissProgressDialog();
            }

        }
    }

    /**
     * 客户列表listview的单击事件
     *
     * @param parent
     * @param view
     * @param position
     */
    @OnItemClick(R.id.contact_lv)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Custom custom = null;
        // The row is read from whichever adapter the current sortType selects, and the chosen
        // Custom is sent to NewCustomManagerDetailActivity as the "bean" extra.
        if (sortType != 1) {
            custom = (Custom) searchAdapter.getItem(position);

            Intent intent = new Intent(context, NewCustomManagerDetailActivity.class);
            intent.putExtra("bean", custom);
            startActivity(intent);
        } else {
            custom = (Custom) customAdapter.getItem(position);

            Intent intent = new Intent(context, NewCustomManagerDetailActivity.class);
            intent.putExtra("bean", custom);
            startActivity(intent);
        }

    }


}
