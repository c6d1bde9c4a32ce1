/*
 * Shows either a paged, pull-to-refresh list of business records or, when started with the boolean
 * extra isXiashu, a list of the user's subordinates. initViews chooses the mode. In list mode,
 * every change of scope, deal-time range, sort order or advanced-search conditions resets the
 * paging flags and calls requestBusinessList. That method starts a LoadBusinessTask, whose result
 * handler replaces or extends businessList and updates the count shown on the title or on the
 * search button. The fields timeRange, sortType, searchCondition, chanceScope, isRefresh and
 * hasMoreData are shared state that every request and response reads. EventBus events from the
 * search drawer fragment and from elsewhere trigger resets and reloads while the activity is
 * registered, between onCreate and onDestroy.
 */
package com.zenmeza.cn.activity.business;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.NotFollowQueryActivity;
import com.zenmeza.cn.activity.common.PublishWebViewActivity;
import com.zenmeza.cn.adapter.BusinessListAdapter;
import com.zenmeza.cn.adapter.UserCountAdapter;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.User;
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
import com.zenmeza.cn.wukong.screen.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商机管理
 */
public class BusinessManagementActivity extends BaseBindActivity {
    @Bind(R.id.add)
    ImageView add;//添加
    @Bind(R.id.title_help)
    ImageView titleHelp;
    @Bind(R.id.xianShu_lv)
    ListView xianShu_lv = null;

    @Bind(R.id.content)
    LinearLayout content;
    @Bind(R.id.mydownuser)
    RelativeLayout mychildUser;
    @Bind(R.id.secret_order_title)
    CheckedTextView title = null;
    @Bind(R.id.user_title_tv)
    TextView userTitleTV = null;
    @Bind(R.id.tv_error)
    TextView tvError = null;//错误提示显示
    @Bind(R.id.contact_content_error)
    LinearLayout errorHintLayout = null; //错误提示框
    @Bind(R.id.xiashu_order_title)
    TextView xiashu_order_title;//下属名称title

    @Bind(R.id.tv_time)
    TextView tvTime;//按时间段筛选
    @Bind(R.id.tv_sort)
    TextView tvSort;
    @Bind(R.id.search_image)
    ImageView searchImage;
    @Bind(R.id.tv_search)
    TextView tvSearch;//高级搜索
    @Bind(R.id.layout_sort)
    LinearLayout layoutSort;//排序
    @Bind(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @Bind(R.id.base_listview)
    PullToRefreshListView mPullRefreshListView;
    @Bind(R.id.custom_filter)
    ImageView customFilter;//查询

    /**
     * 传给新建商机页面的类型
     */
    public String flagType = "0";

    //下属数据适配器
    UserCountAdapter subordinateAdapter;
    //商机列表
    private List<Business> businessList;
    //商机列表适配器
    private BusinessListAdapter businessAdapter;
    /**
     * The inner list of the pull-to-refresh widget. It is assigned only in list mode, and the
     * business adapter and item clicks are attached to it.
     */
    ListView listView;
/**
 * Advanced-search conditions received from the drawer fragment. When null, requestBusinessList
 * sends empty strings for every condition slot.
 */
private SearchChanceFragment.SearchParams searchCondition;
    View popupView;//商机策略弹框菜单项
    private PopupWindow sortPopup;//商机策略PopupWindow

    /**
     * 下属模式
     */
    private boolean isSubordinateMode = false;
    /**
     * 商机状态标签
     */
    private String[] tabTitles = {"全部商机", "我负责的", "我跟进的", "我下属的", "我关注的"};
    /**
     * The scope label that parseBusinessList shows with the total count. The popup sets it to
     * tabTitles index 0 to 2.
     */
    private String selectedTitle = tabTitles[0];
    /**
     * Backs the subordinate adapter. The item-click guard checks it before opening a subordinate's
     * records.
     */
    private List<User> subordinateUsers = new ArrayList<>();

    /**
     * Labels of the sort menu. showSortMenu maps index 0 to sortType 2 and index 1 to sortType 3,
     * and resetSearch restores index 0 together with sortType 2.
     */
    String[] sortOptions = {"最新创建", "最近跟进"};//排序
    private int sortType = 2;//排序方式
    /**
     * When true, the next business response replaces businessList. When false, the response is
     * appended, as after a pull-up load.
     */
    private boolean isRefresh = true;
    /**
     * Cleared when a page returns fewer than pageSize records, and reset to true only by
     * resetPagination. Its value is handed to the list widget after each response.
     */
    private boolean hasMoreData = true;//是否还有更多数据

    private final int pageSize = 10;
    private String timeRange;

    /**
     * Taken from the totalCount of the last parsed response. It appears either on the title or on
     * the search button.
     */
    private int totalCount = 0;
    /**
     * Index into tabTitles (0, 1 or 2 here), sent as a string with each request and to the filter
     * screen.
     */
    private int chanceScope = 0;

    /**
     * Set once a time range or advanced search is applied, and cleared by resetSearch. It decides
     * whether parseBusinessList writes the count onto the title or onto the search button.
     */
    private boolean isFiltered = false;
    private boolean isLoading = true;
    public final int searchFlag = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must be paired with the unregister in onDestroy. Without it, the
        // onEventMainThread handlers would keep receiving events for a finished activity.
        EventBus.getDefault().register(this);
        businessList = new ArrayList<>();
        // resetDefaults writes to tvTime, so the views must already be bound when super.onCreate
        // returns.
        resetDefaults();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void resetDefaults() {
        timeRange = "";
        tvTime.setText("成交时间");
    }

    /**
     * 处理按钮
     *
     * @param s
     */
    public void onEventMainThread(StageStatistic s) {
        // Counts other than 14 and 46 are ignored, including 47 and 48, which this activity itself
        // posts.
        switch (s.getCount()) {
            case 14://商机 重置 按钮监听
                resetSearch();
                mPullRefreshListView.doPullRefreshing(true, 500);
                break;
            case 46://商机 高级搜索 按钮监听
                closeDrawer();
                break;
            default:
                break;
        }
    }

    /**
     * 处理 高级搜索 查询条件列
     *
     * @param searchParams
     */
    public void onEventMainThread(SearchChanceFragment.SearchParams searchParams) {
        closeDrawer();
        // Only flag 0 is handled, which matches the flag given to the SearchChanceFragment in
        // initViews, so conditions meant for other screens are ignored.
        if (searchParams.flag == 0) {
            searchCondition = searchParams;
             resetPagination();
            isFiltered = true;
            // At this point the button shows the count from the previous response. Because
            // isFiltered is now true, parseBusinessList refreshes it once the new page arrives.
            updateSearchButton();
            requestBusinessList(timeRange, sortType, searchCondition,chanceScope, 1);
            // Saved only after the request has started, as JSON under search type 0.
            AppPrefs.setChanceSearchType(context, 0, JsonUtils.toJson(searchParams));

        }

    }

    /**
     * 收到商机事件后重置并刷新列表
     *
     * @param business
     */
    public void onEventMainThread(Business business) {
        // resetSearch sets isRefresh, so this direct page-1 request replaces the list rather than
        // appending to it. It bypasses the widget's refresh animation.
        resetSearch();
        requestBusinessList(timeRange, sortType, searchCondition, chanceScope, 1);

    }

    public void updateSearchButton() {
        searchImage.setImageResource(R.drawable.icon_search_x_s);
        tvSearch.setTextColor(getResources().getColor(R.color.color_47b6f1));
        tvSearch.setText(String.format("搜索(%s)", totalCount));
    }

    public void resetSearchButton() {
        searchImage.setImageResource(R.drawable.icon_search_x);
        tvSearch.setTextColor(getResources().getColor(R.color.color_333333));
        tvSearch.setText("搜索");
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_business_management_main;
    }

    @Override
    public void initViews() {
        super.initViews();
        /**
         * 高级搜索查询 条件 填充
         */
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        SearchChanceFragment fragment = new SearchChanceFragment();
        Bundle args = new Bundle();
        args.putInt("flag", 0);
        fragment.setArguments(args);
        // Flag 0 is the value the SearchParams handler accepts, so this fragment's results drive
        // this list.
        transaction.replace(R.id.chance_search_fragment, fragment).commit();

        /**
         * 商机策略文字（全部商机，我负责的等..）标题
         */
        popupView = LayoutInflater.from(this).inflate(R.layout.mybusiness_pop, null);
        // Created once here with a width of 100 dp. showChancePopup reuses it and rebinds its item
        // listeners each time it opens.
        sortPopup = new PopupWindow(popupView,
                DensityUtil.dp2px(100.0F), ViewGroup.LayoutParams.WRAP_CONTENT);

        title.setText(tabTitles[0]);
        // Locked closed so it cannot be swiped open. It is opened only through layout_search,
        // unlocked while open so it can be swiped shut, and relocked when it closes.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {//高级搜索 抽屉关闭打开监听
            @Override
            public void onDrawerSlide(View view, float v) {
            }

            @Override
            public void onDrawerOpened(View view) {
                view.setClickable(true);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View view) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                // Closing the drawer also hides any keyboard the search form left open.
                hideKeyboard();
            }

            @Override
            public void onDrawerStateChanged(int i) {
            }
        });
        //下属模式
        if (getIntent().getBooleanExtra("isXiashu", false)) {
            // Subordinate mode hides the scope title, the business content and the add button, and
            // shows the subordinate list instead.
            isSubordinateMode = true;
            title.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
            xiashu_order_title.setVisibility(View.VISIBLE);
            add.setVisibility(View.GONE);
            if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                LoadSubordinatesTask loadSubordinatesTask = new LoadSubordinatesTask();  //下属
                // The userId passed here is not read by the task, which uses the field directly.
                loadSubordinatesTask.execute(new String[]{userId});
            } else {
                userTitleTV.setText("我的下属列表(0)");
                xianShu_lv.setVisibility(View.GONE);
                errorHintLayout.setVisibility(View.VISIBLE);
                tvError.setText(R.string.net_error);
            }
            xianShu_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() { //某个下属的所有跟进项目 详情
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {// 点击下属的item
                    // Guards against clicks before the subordinate list has loaded. The user is
                    // then taken from the adapter at the clicked position.
                    if (subordinateUsers != null && subordinateUsers.size() > 0) {
                        AppPrefs.saveLongValue(context, AppConstants.BUSINESS_XS_CHECK_KEY, 1); //某个下属的项目 跟进检测 置1
                        Intent intent = new Intent(context, OneSubordinateBusinessListActivity.class);
                        intent.putExtra("bean", (User) subordinateAdapter.getItem(position));
                        startActivity(intent);
                    }
                }
            });
        } else {
            titleHelp.setVisibility(View.VISIBLE);
            title.setOnClickListener(new View.OnClickListener() {//商机策略文字（全部商机，我负责的等..）标题 点击监听
                @Override
                public void onClick(View v) {
                    title.setCheckMarkDrawable(R.drawable.ic_angle_up);
                    showChancePopup();
                }
            });

            add.setOnClickListener(new View.OnClickListener() {// 新建商机  onclick
                @Override
                public void onClick(View v) {
                    AppPrefs.saveLongValue(context, AppConstants.BUSINESS_CHECK_KEY, 1); //商机跟进检测  标志置为进入新建商机页面
                    Intent intent = new Intent(context, AddBusinessActivity.class);
                    intent.putExtra("flagType", flagType);
                    startActivityForResult(intent, 1);
                }
            });
            sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    title.setCheckMarkDrawable(R.drawable.ic_angle_down);
                }
            });

            // Pull-up loading is disabled, but scroll loading is enabled, so reaching the end of
            // the list is what leads to onPullUpToRefresh.
            mPullRefreshListView.setPullRefreshEnabled(true);
            mPullRefreshListView.setPullLoadEnabled(false);
            mPullRefreshListView.setScrollLoadEnabled(true);
            listView = mPullRefreshListView.getRefreshableView();
            mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    //加载商机数据
                    resetPagination();
                    if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                        requestBusinessList(timeRange, sortType, searchCondition,chanceScope, 1);
                    } else {
                        // Both refresh states are completed so the widget stops its indicator even
                        // though no request was sent.
                        mPullRefreshListView.onPullDownRefreshComplete();
                        mPullRefreshListView.onPullUpRefreshComplete();
                        errorHintLayout.setVisibility(View.VISIBLE);
                        mPullRefreshListView.setVisibility(View.GONE);
                        tvError.setText(R.string.net_error);
                    }

                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The response will be appended, because handleBusinessResponse clears the
                    // list only while isRefresh is true.
                    isRefresh = false;
                    if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                        // Derives the next page from the number of records loaded. For example, 20
                        // records at 10 per page requests page 3.
                        int pageNo = businessList.size() / pageSize + 1;
                        requestBusinessList(timeRange, sortType, searchCondition, chanceScope, pageNo);
                    } else {
                        mPullRefreshListView.onPullDownRefreshComplete();
                        mPullRefreshListView.onPullUpRefreshComplete();
                    }
                }
            });
            mPullRefreshListView.setListViewScrollStateCallBack(new ScrollStateCallBack() {
                @Override
                public void onScrollState(int state) {
                    if (state == 10 && customFilter != null) {
                        customFilter.setVisibility(View.VISIBLE);
                    }

                }
            });
            mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                    switch (i) {
                        // The filter button is hidden while the user drags the list and shown
                        // again once scrolling stops. Other scroll states leave it unchanged.
                        case SCROLL_STATE_IDLE://停止滚动了
                            if (customFilter != null) {
                                customFilter.setVisibility(View.VISIBLE);
                            }
                            break;
                        case SCROLL_STATE_TOUCH_SCROLL://开始滚动
                            if (customFilter != null) {
                                customFilter.setVisibility(View.GONE);
                            }
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {

                }
            });


            // No request is made directly in list mode. The first page load depends on this
            // programmatic refresh reaching onPullDownToRefresh.
            mPullRefreshListView.doPullRefreshing(true, 500);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//商机列表 项响应 监听
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ListView listView = (ListView) parent;
                    // Read from the parent list rather than from businessList, so the position is
                    // resolved by the same adapter view that was tapped.
                    Business business = (Business) listView.getItemAtPosition(position);
                    Intent intent = new Intent(context, NewBussinessManageDetailActivity.class);
                    intent.putExtra("bean", business);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * 隐藏键盘
     * 高级搜索 关闭 延迟一会 隐藏键盘
     */
    public void hideKeyboard() {
        // The Handler is tied to the calling thread's looper. The 100 ms delay lets the drawer
        // finish closing before the keyboard is hidden through the title's window token.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(title.getWindowToken(), 0);
            }
        }, 100);


    }

    /**
     * 点击全部商机 我负责的等  菜单中的item
     */
    private void showChancePopup() {
        // Focusable, together with outside touches being disabled, keeps the popup in control of
        // input while it is open. The listeners below are reassigned each time it is shown.
        sortPopup.setBackgroundDrawable(new ColorDrawable(0));
        //popView即popupWindow的布局，ture设置focusAble.
        sortPopup.setFocusable(true);
        //设置菜单显示的位置
        sortPopup.showAsDropDown(title, -30, 0);

        //设置动画
        sortPopup.setAnimationStyle(R.style.PopupAnimation);
        sortPopup.setOutsideTouchable(false);
        popupView.findViewById(R.id.my_all_chance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//全部商机 监听
                sortPopup.dismiss();
                selectedTitle = tabTitles[0];
                chanceScope = 0;
                // resetSearch clears isFiltered, so after the reload parseBusinessList replaces
                // this plain label with selectedTitle plus the new total.
                resetSearch();
                mPullRefreshListView.doPullRefreshing(true, 500);
                title.setText(tabTitles[chanceScope]);
            }
        });

        popupView.findViewById(R.id.my_charge_chance).setOnClickListener(new View.OnClickListener() {//我负责的 监听
            @Override
            public void onClick(View v) {
                sortPopup.dismiss();
                selectedTitle = tabTitles[1];
                chanceScope = 1;
                resetSearch();
                mPullRefreshListView.doPullRefreshing(true, 500);
                title.setText(tabTitles[chanceScope]);
            }
        });

        popupView.findViewById(R.id.my_join_chance).setOnClickListener(new View.OnClickListener() {//我跟进的商机
            @Override
            public void onClick(View v) {//我 跟进 的商机
                sortPopup.dismiss();
                chanceScope = 2;
                selectedTitle = tabTitles[2];
                resetSearch();
                mPullRefreshListView.doPullRefreshing(true, 500);
                title.setText(tabTitles[chanceScope]);
            }
        });

        popupView.findViewById(R.id.my_businessdown).setOnClickListener(new View.OnClickListener() {//我下属的商机
            @Override
            public void onClick(View v) {
                sortPopup.dismiss();
                // Opens a second instance of this activity in subordinate mode instead of changing
                // this list's scope.
                Intent intent = new Intent(BusinessManagementActivity.this.context, BusinessManagementActivity.class);
                intent.putExtra("isXiashu", true);
                BusinessManagementActivity.this.startActivity(intent);
            }
        });

        popupView.findViewById(R.id.my_favoriteView).setOnClickListener(new View.OnClickListener() {//我收藏的
            @Override
            public void onClick(View v) {
                sortPopup.dismiss();
                Intent intent = new Intent(BusinessManagementActivity.this.context, FavoriteBusinessActivity.class);
                BusinessManagementActivity.this.startActivity(intent);
            }
        });

        popupView.findViewById(R.id.no_follow_time_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                sortPopup.dismiss();
                Intent intent = new Intent(context, NotFollowQueryActivity.class);
                intent.putExtra("flag", "3");
                startActivity(intent);
            }
        });

    }


    /**
     * Only resets the flags. The list itself is cleared later, by the response handler, when the
     * fresh page arrives.
     */
    public void resetPagination() {
        hasMoreData = true;
        isRefresh = true;
    }

    /**
     * Resets sort, time range, advanced-search conditions and filter state, but keeps chanceScope.
     * Callers start the reload themselves afterwards.
     */
    public void resetSearch() {
        resetPagination();
        searchCondition = null;
        // Asks listeners, such as the search drawer, to clear their conditions too.
        EventBus.getDefault().post(new StageStatistic(47, "清空高级搜索条件"));
        resetDefaults();
        sortType = 2;
        String defaultSort = sortOptions[0];
        tvSort.setText(defaultSort);

        isFiltered = false;//是否已过滤重置
        resetSearchButton();
    }

    @Override
    @OnClick({R.id.title_help, R.id.layout_time, R.id.layout_sort, R.id.layout_search, R.id.custom_filter, R.id.allchilduser})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_help:
                PublishWebViewActivity.start(context, "商机管理", getResources().getString(R.string.help_chance));
                break;
            case R.id.layout_time:
                YearQuarterPickerPopup.create(context).open(new YearQuarterPickerPopup.YearQuarterListener() {
                    @Override
                    public void onPeriodSelected(String type, String rangeValue, String rangeLabel) {
                        resetPagination();
                        tvTime.setText("成交时间\n" + rangeLabel);
                        // The picker's value, not its label, becomes the range sent with the
                        // request. The label is shown only on tvTime.
                        timeRange = rangeValue;
                        isFiltered = true;
                        requestBusinessList(timeRange, sortType, searchCondition, chanceScope, 1);

                    }
                });
                break;
            case R.id.layout_sort:
                showSortMenu(layoutSort);
                break;

            case R.id.layout_search:
                drawerLayout.openDrawer(Gravity.RIGHT);
                // Posted as the drawer opens so the search form can restore the last conditions.
                EventBus.getDefault().post(new StageStatistic(48, "记录上次搜索结果"));
                break;
            case R.id.custom_filter:
                // chanceScope is passed as a string, to match the string slot used in the list
                // request.
                MyBusinessFiltrateActivity.start(context, userId, timeRange, searchCondition, chanceScope + "");
                break;
            case R.id.allchilduser:
                AppPrefs.saveLongValue(context, AppConstants.BUSINESS_ALL_XS_CHECK_KEY, 1); //我下属的项目 跟进检测 置1
                startActivity(new Intent(context, AllSubordinateBusinessListActivity.class));
                break;
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }


    private void showSortMenu(View view) {
        View pView = View.inflate(context, R.layout.chart_popup_layout, null);
        // A new popup is built on every call, so the isShowing check below always shows it. Its
        // size is the full screen width and a third of the screen height plus 85 px.
        PopupWindow popupWindow = new PopupWindow(pView);
        popupWindow.setOutsideTouchable(false);
        int width = DensityUtil.screenWidth;
        int height = DensityUtil.screenHeight / 3;
        popupWindow.setWidth(width);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color
                .transparent));
        popupWindow.setHeight(height + 85);
        ListView listView = (ListView) pView.findViewById(R.id.pop_list);
        listView.setSelected(true);
        listView.setSelector(R.drawable.list_item_bg);
        popupWindow.setFocusable(true);
        listView.setDividerHeight(1);
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();// 关闭
        } else {
            popupWindow.showAsDropDown(view);

        }
        ArrayAdapter<String> adapter = new ArrayAdapter(this, R.layout.item_select_pop, sortOptions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int i, long l) {
                // The label text comes from the same index that selects the sort type, keeping
                // tvSort in step with sortType.
                String sort = sortOptions[i];
                tvSort.setText(sort);
                switch (i) {

                    case 0:
                        resetPagination();
                        sortType = 2;
                        requestBusinessList(timeRange, sortType, searchCondition, chanceScope, 1);

                        break;
                    case 1:
                        resetPagination();
                        sortType = 3;
                        requestBusinessList(timeRange, sortType, searchCondition, chanceScope, 1);
                        break;
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

    }




    /**
     * Builds the 15-slot argument array that fetchBusinessData maps one-to-one onto the API call.
     * The slots are userId, eight search conditions, sortType, page, timeRange, chanceScope, then
     * start and end times. Reordering either side breaks the request.
     */
    private void requestBusinessList(String timeRange,int sortType,SearchChanceFragment.SearchParams params, int chanceScope,int page) {

        if (params==null) {
            LoadBusinessTask loadBusinessTask = new LoadBusinessTask();
            // Without conditions, slots 1 to 8 and 13 to 14 are empty strings, while sort, page,
            // time range and scope are still sent.
            loadBusinessTask.execute(new String[]{userId, "", "", "", "",
                    "", "", "", "", String.valueOf(sortType), String.valueOf(page), timeRange,
                    String.valueOf(chanceScope), "", ""});
        } else {
            LoadBusinessTask loadBusinessTask = new LoadBusinessTask();
            loadBusinessTask.execute(new String[]{userId, params.mCustomUserId, params.mChanceName, params.mForecastStartMoney, params.mForecastEndMoney,params.mChanceSourcesStr, params.mChanceStagesStr,
                    params.mChanceFollowUserStr,params.mChanceDecStr,String.valueOf(sortType), String.valueOf(page),timeRange,
                 String.valueOf(chanceScope), params.mStartTime, params.mEndTime});
        }

    }

    public class LoadBusinessTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // execute received a String[] as its varargs array, so this cast succeeds on the
            // worker thread.
            return fetchBusinessData((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // onPostExecute runs on the main thread, where the result handler updates views and
            // businessList.
            handleBusinessResponse((String) o);
        }

        protected String fetchBusinessData(String... params) {
                             return ApiRequests.advancedSearchChance(params[0], params[1], params[2], params[3],
                    params[4], params[5], params[6], params[7], params[8], params[9], params[10], params[11], params[12], params
                            [13], params[14]);
        }

        protected void handleBusinessResponse(String response) {
            try {

                // The list is updated only when this session check returns true. Otherwise the
                // timeout message is shown and the list is left unchanged.
                boolean isOutTimeLogin = SessionManager.getInstance().handleResponseWithDialog(context, response, progressDialog);
                if (isOutTimeLogin) {
                    List<Business> businesses = parseBusinessList(response);
                    if (businesses != null) {
                        // A short page ends paging. For example, a page of 7 records sets
                        // hasMoreData to false.
                        if (businesses.size() < pageSize) {
                            hasMoreData = false;
                        }
                        if (isRefresh) {
                            businessList.clear();
                        }
                        businessList.addAll(businesses);
                        errorHintLayout.setVisibility(View.GONE);
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                        // The adapter is created once over businessList itself, so later changes
                        // to that same list only need notifyDataSetChanged.
                        if (businessAdapter == null) {
                            businessAdapter = new BusinessListAdapter(context, businessList);
                            listView.setAdapter(businessAdapter);
                        } else {
                            businessAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    tvError.setText(R.string.connect_server_out_time);
                    showToast(R.string.connect_server_out_time);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                isLoading = false;
                // A refresh counts as zero, which gives page 1. After an append leaving 23
                // records, 23 / 10 + 1 stores page 3.
                int count = !isRefresh ? businessList.size() : 0;
                int pageNo = count / pageSize + 1;
                AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, pageNo);
                AppPrefs.saveLongValue(context,
                        AppConstants.LIST_COUNT_KEY,
                        businessList.size());
                if (mPullRefreshListView != null) {
                    mPullRefreshListView.onPullDownRefreshComplete();
                    mPullRefreshListView.onPullUpRefreshComplete();
                    // Runs after every response, success or failure, so the widget's indicator
                    // always stops and reflects the current hasMoreData.
                    mPullRefreshListView.setHasMoreData(hasMoreData);
                }
            }
        }
    }

    private List<Business> parseBusinessList(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // getInt throws if the key is absent, which aborts parsing before any records are read.
        totalCount = jsonObject.getInt("totalCount");
        // Unfiltered lists show the count on the scope title, for example the first tab label
        // followed by "(42)". Filtered lists show it on the search button.
        if (!isFiltered&&title != null) {
           title.setText(selectedTitle + "(" + totalCount + ")");
        } else {
            updateSearchButton();
        }

        JSONArray array = jsonObject.getJSONArray("records");
        return JsonParser.getInstance().parseBusinesses(array);
    }

    private class LoadSubordinatesTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog opened here is dismissed first thing in
            // handleSubordinateResponse, whatever the response was.
            showLoadingDialog();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchSubordinateData((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleSubordinateResponse((String) o);

        }

        protected String fetchSubordinateData(String... params) {
            // Ignores params and reads userId directly.
            return ApiRequests.fetchCustomerSortedByName(ApiUrls.userChildUserList, userId, "3", "");
        }

        protected void handleSubordinateResponse(String response) {
            dismissProgressDialog();
            boolean isOutTimeLogin = SessionManager.getInstance().handleResponseCode(context, response);
            // Only when the session check passes are users parsed. A failing check leaves the
            // subordinate views as they were.
            if (isOutTimeLogin) {
                try {
                    List<User> userList = JsonParser.getInstance().parseUsers(response);
                    showSubordinates(userList);
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Each call replaces subordinateUsers and builds a new adapter. The title count comes from
     * that adapter.
     */
    private void showSubordinates(List<User> userList) {
        mychildUser.setVisibility(View.VISIBLE);
        if (userList != null && userList.size() > 0) {
            subordinateUsers.clear();
            subordinateUsers.addAll(userList);

            subordinateAdapter = new UserCountAdapter(context, subordinateUsers);
            subordinateAdapter.setSelectedIndex(2);
            xianShu_lv.setAdapter(subordinateAdapter);

            userTitleTV
                    .setText("我的下属列表(" + subordinateAdapter.getCount() + ")");
        } else {
            userTitleTV.setText("我的下属列表(0)");
            xianShu_lv.setVisibility(View.GONE);
            errorHintLayout.setVisibility(View.VISIBLE);
            tvError.setText(R.string.user_no_have_xiashu);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Repeated back events from a held key are skipped, so one press cannot close the
                // drawer and then also finish. Every key code is consumed by returning true.
                if (event.getRepeatCount() == 0) {
                    if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        closeDrawer();
                    } else {
                        finish();
                    }
                }
                break;
        }
        return true;
    }
}
