/*
 * Shows the signed-in user's customer list. initViews builds the popups, fills the list from the
 * local CustomDao copy, and, if the network check passes, starts LoadCustomsTask. That task's
 * parseResult refills customList, writes a count into the title or the search button, and picks
 * one of two adapters by sortMode. The list is loaded again when the filter (filterIndex), the
 * sort (sortMode) or the advanced condition (searchCondition) changes. It also reloads when
 * EventBus delivers a StageStatistic with count 31, any Custom, or SearchParams with flag 0.
 * EventBus registration in onCreate pairs with unregister in onDestroy, and the letter hint
 * overlay added in onResume is removed in onPause.
 */
package com.zenmeza.cn.activity.custom;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.NotFollowQueryActivity;
import com.zenmeza.cn.activity.common.PublishWebViewActivity;
import com.zenmeza.cn.adapter.UserListAdapter3;
import com.zenmeza.cn.adapter.SimpleUserListAdapter;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.database.CustomDao;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.fragment.SearchCustomFragment;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.widget.SideBar;
import com.zenmeza.cn.wukong.screen.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的客户controller
 */
public class MyCustomActivity extends BaseBindActivity {
    /**
     * Inflated once in initViews; its option listeners are attached again on every showFilterPopup
     * call.
     */
    private PopupWindow filterPopup;
    /* 右上角添加Popup */
    private PopupWindow addPopup;
    private View addPopupView;
    private View filterPopupView;
    @Bind(R.id.title)
    CheckedTextView title = null;
    @Bind(R.id.contact_sideBar)
    SideBar indexBar = null;
    @Bind(R.id.add)
    ImageView add_cusdom = null;
    @Bind(R.id.search_image)
    ImageView searchImage = null;
    @Bind(R.id.contact_lv)
    ListView userlist = null;
    /**
     * sortedAdapter is on the list when sortMode is 1 and resultAdapter otherwise; onItemClick
     * reads items by the same rule.
     */
    UserListAdapter3 sortedAdapter = null;
    SimpleUserListAdapter resultAdapter = null;
    TextView letterHint;
    /**
     * parseResult clears and refills this list in place on each load; the filter options read its
     * size for the title.
     */
    private List<Custom> customList = new ArrayList<Custom>();
    private WindowManager windowManager = null;
    /**
     * Taken from the server's totalCount on each successful load; shown in the title normally, or
     * in the search button after an advanced search.
     */
    private int totalCount;
    @Bind(R.id.tv_error)
    TextView textError;
    /**
     * The first three labels match filterIndex values 0 to 2, the only values this class ever
     * assigns to filterIndex.
     */
    private static final String[] filterLabels = {"全部客户", "我负责的", "我跟进的", "未跟进的", "我下属的", "附近客户"};
    private String currentFilter = filterLabels[0];
    /**
     * Sent as the last request parameter, as a string.
     */
    private int filterIndex;

    /**
     * List position p selects sortMode p + 1, so the first entry is the default mode 1.
     */
    String[] sortOptions = {"名称排序", "最新创建", "最近跟进"};
    /**
     * Mode 1 is the only mode that shows the letter index bar and uses sortedAdapter.
     */
    int sortMode = 1;
    @Bind(R.id.layout_sort)
    LinearLayout layoutSort;
    @Bind(R.id.tv_sort)
    TextView tvSort;
    @Bind(R.id.tv_search)
    TextView tvSearch;
    @Bind(R.id.custom_filter)
    ImageView customFilter;
    @Bind(R.id.novice_aim_dialog)
    View noticeView;
    //客户搜索menu开始
    @Bind(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    /**
     * Null means no advanced search; set from a flag-0 SearchParams event and cleared by
     * resetSearchCondition.
     */
    public SearchCustomFragment.SearchParams searchCondition;
    private boolean isAdvancedSearch = false;//是否高级搜索
    /**
     * Cleared at the end of parseResult, so only the first handled response can rewrite the local
     * database; an exception during parsing leaves it set.
     */
    private boolean isFirstLoad = true;//是否第一次加载

    /**
     * noticeView is used right after super.onCreate, so the view fields must already be bound by
     * then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);//EventBus注册

        if (AppPrefs.isMyCustom(this)) {
            noticeView.setVisibility(View.VISIBLE);
        } else {
            noticeView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mycustom;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //事件回调，更新客户数目；关闭搜索drawer
    public void onEventMainThread(StageStatistic watcherEvent) {
        if (31 == watcherEvent.getCount()) {
            resetSearchCondition();
            if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                loadCustomList(sortMode);
            }
        } else if (46 == watcherEvent.getCount()) {//关闭search drawer
            closeSearchDrawer();
        }
    }

    /**
     * Any posted Custom triggers a full reload. Here the network check comes first, so nothing is
     * reset while offline.
     */
    public void onEventMainThread(Custom sub) {
        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
            resetSearchCondition();
            loadCustomList(sortMode);
        }
    }

    /**
     * replace keeps at most one search fragment in the container even if this runs more than once.
     */
    public void addSearchFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        SearchCustomFragment fragment = new SearchCustomFragment();
        //向Fragment传数据
        Bundle bundle = new Bundle();
        bundle.putInt("flag", 0);//0：我的客户；1：客户管理
        fragment.setArguments(bundle);

        transaction.replace(R.id.search_custom_fragment, fragment).commit();
    }

    /**
     * The drawer closes for every SearchParams, but only flag 0 is applied here. It sets the
     * condition, reloads without a network check, and saves the params as JSON under search type
     * 0.
     */
    public void onEventMainThread(SearchCustomFragment.SearchParams params) {
        closeSearchDrawer();//关闭drawer

        if (params.flag == 0) {//我的客户
            searchCondition = params;
            isAdvancedSearch = true;
            loadCustomList(sortMode);
            AppPrefs.setCustomSearchType(context, 0, JsonUtils.toJson(params));
        }
    }

    /**
     * Besides clearing the condition, this also resets the sort to mode 1 with its label and
     * restores the plain search button. It does not reload; each caller calls loadCustomList
     * itself.
     */
    public void resetSearchCondition() {
        searchCondition = null;
        EventBus.getDefault().post(new StageStatistic(47, "清空高级搜索条件"));//清空高级搜索条件
        sortMode = 1;
        String selection = sortOptions[0];
        tvSort.setText(selection);
        isAdvancedSearch = false;
        resetSearchButton();
    }

    //更新搜索按钮文本（有搜索条件）
    public void updateSearchButtonWithCount() {
        searchImage.setImageResource(R.drawable.icon_search_x_s);
        tvSearch.setTextColor(getResources().getColor(R.color.color_47b6f1));
        tvSearch.setText(String.format("搜索(%s)", totalCount));
    }

    //重置搜索按钮文本（无搜索条件）
    public void resetSearchButton() {
        searchImage.setImageResource(R.drawable.icon_search_x);
        tvSearch.setTextColor(getResources().getColor(R.color.color_333333));
        tvSearch.setText("搜索");
    }
    //客户搜索menu结束

    private void loadCustomList(int sortMode) {
        if (searchCondition != null) {
            new LoadCustomsTask().execute(userId, searchCondition.mCustomName,
                    searchCondition.mCustomTypeStr, searchCondition.mCustomValueStr,
                    searchCondition.mCustomAddress, searchCondition.mCustomFollowUserStr, searchCondition.mIndustry,
                    searchCondition.mStartTime, searchCondition.mEndTime, sortMode + "", filterIndex + "");
        } else {
            new LoadCustomsTask().execute(userId, "", "", "", "", "", "", "", "", sortMode + "", filterIndex + "");
        }
    }

    /**
     * Runs the steps in order: the search fragment first, then the popups, then the cached
     * customers shown at once, and only then the network load that replaces them.
     */
    @Override
    public void initViews() {
        addSearchFragment();
        add_cusdom.setVisibility(View.VISIBLE);

        addPopupView = LayoutInflater.from(context).inflate(R.layout.mycustom_addpop, null);
        addPopup = new PopupWindow(addPopupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        filterPopupView = LayoutInflater.from(this).inflate(R.layout.mycustom_pop, null);
        // The filter popup is 100 dp wide, converted to pixels for the current screen.
        filterPopup = new PopupWindow(filterPopupView, DensityUtil.dip2px(100.0F), LayoutParams.WRAP_CONTENT);

        userlist.setSelector(R.color.transparent);

        customList.clear();
        // The cached list replaces customList, so the adapters below start with the last saved
        // customers.
        customList = CustomDao.getInstance(this).getAllCustoms();

        sortedAdapter = new UserListAdapter3(context, customList);
        resultAdapter = new SimpleUserListAdapter(context, customList);
        // Starts with sortedAdapter because sortMode begins at 1.
        userlist.setAdapter(sortedAdapter);

        // This uses the cached count until a successful load writes the server totalCount.
        title.setText(currentFilter + "(" + customList.size() + ")");

        // 弹出的大写字母提示
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        indexBar.setListView(userlist);
        // The hint is not attached here; onResume adds it to the window and onPause removes it.
        letterHint = (TextView) LayoutInflater.from(context).inflate(R.layout.list_position, null);
        letterHint.setVisibility(View.INVISIBLE);
        indexBar.setTextView(letterHint);

        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
            loadCustomList(sortMode);
        }

        // Showing the popup flips the arrow up in onClick; every dismissal turns it back down.
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                title.setCheckMarkDrawable(R.drawable.ic_angle_down);
            }
        });

        // While locked closed the drawer cannot be swiped open; it opens only through openDrawer
        // on layout_search, unlocks while open so it can be swiped shut, and relocks on close.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerView.setClickable(true);//防止点击穿透
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                hideKeyboardDelayed();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // The filter button hides only while a finger drags the list and returns at idle; a fling
        // leaves it as it was.
        userlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        customFilter.setVisibility(View.VISIBLE);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        customFilter.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    //延期隐藏软件盘；否则明显卡顿
    public void hideKeyboardDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(title.getWindowToken(), 0);
            }
        }, 100);
    }

    /**
     * Picks the adapter by the same sortMode rule parseResult uses to choose the list's adapter,
     * so position indexes the list that is on screen. The Custom goes to the detail screen as the
     * "bean" extra.
     */
    @OnItemClick(R.id.contact_lv)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Custom bean;
        if (sortMode != 1) {
            bean = (Custom) resultAdapter.getItem(position);
            Intent intent = new Intent(context, NewCustomManagerDetailActivity.class);
            intent.putExtra("bean", bean);
            startActivity(intent);
        } else {
            bean = (Custom) sortedAdapter.getItem(position);
            Intent intent = new Intent(context, NewCustomManagerDetailActivity.class);
            intent.putExtra("bean", bean);
            startActivity(intent);
        }
    }

    /**
     * The overlay is neither focusable nor touchable, so it never takes input from the activity;
     * each add here is balanced by removeView in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(letterHint, lp);
    }

    @Override
    @OnClick({R.id.title, R.id.add, R.id.custom_filter, R.id.novice_aim_dialog,
            R.id.layout_search, R.id.layout_sort, R.id.title_help})
    public void onClick(View v) {
        if (v.getId() == R.id.title) {
            title.setCheckMarkDrawable(R.drawable.ic_angle_up);
            showFilterPopup();
        } else if (v.getId() == R.id.add) {
            showAddPopup();
        } else if (v.getId() == R.id.custom_filter) {
            CustomFiltrateActivity.start(context, userId, searchCondition, filterIndex + "", "1");
        } else if (v.getId() == R.id.novice_aim_dialog) {
            // Storing false keeps the tip hidden on later visits as well.
            AppPrefs.setMyCustom(context, false);
            noticeView.setVisibility(View.GONE);
        } else if (v.getId() == R.id.layout_sort) {
            showSortPopup(layoutSort);
        } else if (v.getId() == R.id.layout_search) {
            drawerLayout.openDrawer(Gravity.RIGHT);
            // Posted after opening, with count 48.
            EventBus.getDefault().post(new StageStatistic(48, "记录上次搜索结果"));
        } else if (v.getId() == R.id.title_help) {
            PublishWebViewActivity.start(context, "客户", getResources().getString(R.string.help_custom));
        }
    }

    //关闭drawer
    public void closeSearchDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    /**
     * Setting focusable plus a background lets a touch outside or Back dismiss the popup. The
     * option listeners are attached again on each show; each one dismisses before starting its
     * screen.
     */
    private void showAddPopup() {
        addPopup.setFocusable(true);
        addPopup.setBackgroundDrawable(new ColorDrawable(0));
        // Anchored under the add icon, shifted 50 px to the left.
        addPopup.showAsDropDown(add_cusdom, -50, 0);
        addPopup.setAnimationStyle(R.style.PopupAnimation);

        addPopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                addPopup.dismiss();// 触摸即关闭弹框
                return true;
            }
        });

        addPopupView.findViewById(R.id.add_custom).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                addPopup.dismiss();
                startActivity(new Intent(context, AddCustomActivity.class));
            }
        });


        // 通过通讯记录录入
        addPopupView.findViewById(R.id.add_custom_bycontact).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                addPopup.dismiss();
                Intent intent = new Intent(context, CustomContactUserSelectActivity.class);
                intent.putExtra("flag", "2");
                startActivity(intent);
            }
        });
    }

    /**
     * The first three options set filterIndex, clear the advanced search and reload. Their title
     * count is customList's size at that moment, before the task finishes, and parseResult then
     * replaces it with totalCount. The other four dismiss and open another screen without changing
     * filterIndex.
     */
    private void showFilterPopup() {
        filterPopup.setBackgroundDrawable(new ColorDrawable(0));
        filterPopup.setFocusable(true);
        filterPopup.showAsDropDown(title, -30, 0);
        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框

        // 全部客户
        filterPopupView.findViewById(R.id.my_custom).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                currentFilter = filterLabels[0];
                filterIndex = 0;
                resetSearchCondition();
                loadCustomList(sortMode);
                filterPopup.dismiss();
                title.setText(currentFilter + "(" + customList.size() + ")");
            }
        });
        // 我负责的
        filterPopupView.findViewById(R.id.my_charge_custom).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                currentFilter = filterLabels[1];
                filterIndex = 1;
                resetSearchCondition();
                loadCustomList(sortMode);
                filterPopup.dismiss();
                title.setText(currentFilter + "(" + customList.size() + ")");
            }
        });
        // 我跟进的
        filterPopupView.findViewById(R.id.my_join_custom).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                currentFilter = filterLabels[2];
                filterIndex = 2;
                resetSearchCondition();
                loadCustomList(sortMode);
                filterPopup.dismiss();
                title.setText(currentFilter + "(" + customList.size() + ")");
            }
        });

        // 我下属的
        filterPopupView.findViewById(R.id.my_customdown).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                filterPopup.dismiss();
                Intent intent = new Intent(context, OneSubordinaterCustomActivity.class);
                startActivity(intent);
            }
        });
        // 附近客户
        filterPopupView.findViewById(R.id.near_custom).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                filterPopup.dismiss();
                startActivity(new Intent(context, NearCustomActivity.class));
            }
        });
        // 关注客户
        filterPopupView.findViewById(R.id.my_custom_favorite).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                filterPopup.dismiss();
                startActivity(new Intent(context, FavoriteCustomActivity.class));
            }
        });
        // 未跟进查询
        filterPopupView.findViewById(R.id.no_follow_query).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                filterPopup.dismiss();
                Intent intent = new Intent(context, NotFollowQueryActivity.class);
                intent.putExtra("flag", "1");
                startActivity(intent);
            }
        });
    }

    //Filter框弹起的情况下，重写Back启键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (filterPopup != null && filterPopup.isShowing()) {// 筛选弹出框
                title.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.ic_angle_down), null);
                filterPopup.dismiss();
                return true;
            } else if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                closeSearchDrawer();//搜索drawer
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The hint is removed before super.onPause, undoing the addView from onResume.
     */
    @Override
    public void onPause() {
        if (letterHint != null) {
            windowManager.removeView(letterHint);
        }
        super.onPause();
    }

    /**
     * Builds a new popup on every call, as wide as the screen and a third of its height plus 85 px
     * (a 1920 px height gives 725). Picking an entry sets the label and sortMode and reloads,
     * keeping any advanced condition.
     */
    private void showSortPopup(View view) {
        View popupView = View.inflate(context, R.layout.chart_popup_layout, null);
        PopupWindow window = new PopupWindow(popupView);
        window.setOutsideTouchable(false);
        window.setWidth(displayWidth);
        window.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        window.setHeight(displayHeight / 3 + 85);
        ListView listView = (ListView) popupView.findViewById(R.id.pop_list);
        listView.setSelected(true);
        listView.setSelector(R.drawable.list_item_bg);
        window.setFocusable(true);

        listView.setDividerHeight(1);
        if (window.isShowing()) {
            window.dismiss();
        } else {
            window.showAsDropDown(view);
        }
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_select_pop, sortOptions));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selection = sortOptions[position];
                tvSort.setText(selection);

                switch (position) {
                    case 0:
                        sortMode = 1;
                        loadCustomList(sortMode);
                        break;
                    case 1:
                        sortMode = 2;
                        loadCustomList(sortMode);
                        break;
                    case 2:
                        sortMode = 3;
                        loadCustomList(sortMode);
                        break;
                }

                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
            }
        });

    }

    /**
     * The loading dialog shown before the request is dismissed in parseResult's finally block, so
     * it closes even when parsing throws.
     */
    private class LoadCustomsTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            return requestCustoms(params);
        }

        @Override
        protected void onPostExecute(String result) {
            parseResult(result);
        }

        /**
         * Any exception is printed and null is returned; parseResult then gives that null to
         * handleResponseCode like any other reply.
         */
        protected String requestCustoms(String... params) {
            String result = null;

            try {
                result = ApiRequests.advancedSearchCustomer(params[0], params[1], params[2], params[3],
                        params[4], params[5], params[6], params[7], params[8], params[9], params[10]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * The list is cleared first, so both branches refill it from empty. A handled reply sets
         * totalCount, the list, the counts and the adapter; otherwise the cached database copy is
         * shown.
         */
        protected void parseResult(String result) {
            customList.clear();
            try {
                if (SessionManager.getInstance().handleResponseCode(context, result)) {
                    JSONObject json = new JSONObject(result);
                    totalCount = json.getInt("totalCount");
                    JSONArray jsonArray = json.getJSONArray("list");
                    List<Custom> lists = JsonParser.getInstance().parseCustoms(jsonArray);
                    customList.addAll(lists);

                    //第一次加载时，替换数据库
                    if (isFirstLoad) {
                        // On the first handled load, the saved copy is replaced with what the
                        // server returned for the current filter and condition.
                        CustomDao.getInstance(context).replaceAllCustoms(customList);
                    }

                    //更新客户被被负责、被跟进的数数量
                    if (!isAdvancedSearch) {
                        title.setText(currentFilter + "(" + totalCount + ")");
                    } else {//高级搜索显示结果数量
                        updateSearchButtonWithCount();
                    }

                    if (customList != null && customList.size() > 0) {
                        textError.setVisibility(View.GONE);
                        userlist.setVisibility(View.VISIBLE);
                        indexBar.setVisibility(View.VISIBLE);
                    } else {
                        textError.setVisibility(View.VISIBLE);
                        textError.setText("暂无客户");
                        userlist.setVisibility(View.GONE);
                        indexBar.setVisibility(View.GONE);
                    }

                    // Only mode 1 keeps the index bar, which overrides the visibility set just
                    // above when the list is not empty.
                    if (sortMode != 1) {
                        resultAdapter.refreshList(customList);
                        userlist.setAdapter(resultAdapter);
                        indexBar.setVisibility(View.GONE);
                    } else {
                        sortedAdapter.refreshList(customList);
                        userlist.setAdapter(sortedAdapter);
                        indexBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Used when the reply is rejected: shows the database copy in the adapter
                    // that matches sortMode, as above.
                    customList.addAll(CustomDao.getInstance(context).getAllCustoms());
                    if (sortMode != 1) {
                        resultAdapter.refreshList(customList);
                        userlist.setAdapter(resultAdapter);
                        indexBar.setVisibility(View.GONE);
                    } else {
                        sortedAdapter.notifyDataSetChanged();
                        userlist.setAdapter(sortedAdapter);
                    }
                }

                // Reached after either branch, so later loads never write the database; an
                // exception skips it.
                isFirstLoad = false;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after success, rejection or exception, closing the dialog opened in
                // onPreExecute.
                dismissProgressDialog();
            }

        }
    }

}
