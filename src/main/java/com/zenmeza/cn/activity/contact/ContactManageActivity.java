/*
 * Shows the signed-in user's contacts, first from the local ContactDao cache and then from a
 * server search run by LoadContactsTask. An unfiltered result is written back to the cache, while
 * a filtered one only updates the list and the search button. sortMode picks the adapter: mode 1
 * uses the letter-indexed adapter with the side bar, and modes 2 and 3 use the unsorted adapter.
 * EventBus events from the search drawer fragment set or clear searchEvent and trigger reloads.
 * The add popup either imports phone contacts (request 3, uploaded by SubmitContactsTask) or opens
 * manual entry (request 2), and results for requests 1 and 2 reload the list.
 */
package com.zenmeza.cn.activity.contact;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import butterknife.OnItemClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.activity.NotFollowQueryActivity;
import com.zenmeza.cn.activity.common.PublishWebViewActivity;
import com.zenmeza.cn.adapter.ContactListAdapter2;
import com.zenmeza.cn.adapter.ContactListNoSortAdapter;
import com.zenmeza.cn.adapter.UserCountAdapter;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.database.ContactDao;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.fragment.SearchContactFragment;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.SideBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人管理
 */
public class ContactManageActivity extends BaseBindActivity {
    /**
     * Flag passed to SearchContactFragment and compared in onEventMainThread, so search params
     * carrying any other flag are ignored by this screen.
     */
    private final int defaultFlag = 0;
    /**
     * While true, LoadContactsTask shows the result count on the search button and neither updates
     * totalCount nor overwrites the ContactDao cache.
     */
    boolean searching;
    private PopupWindow titlePopup;
    private View downView;
    private View favoriteView;
    private View notFollowView;
    @Bind(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @Bind(R.id.title)
    CheckedTextView title;

    @Bind(R.id.xianShu_lv)
    ListView xianShulv;
    private User loginUser;
    private View popupView;
    /**
     * 联系人显示列表
     */
    @Bind(R.id.contact_lv)
    ListView lv;
    @Bind(R.id.userlist)
    RelativeLayout mychildUser;
    @Bind(R.id.allchilduser)
    TextView allchilduser;            //查看下属所有人;
    private String currentUserId;
    /**
     * 联系人集合
     */
    private List<Contact> contacts = new ArrayList<Contact>();
    /**
     * Filled from the extra returned by LinkManListActivity (request 3) and read by
     * SubmitContactsTask on its background thread.
     */
    List<Contact> linkManList;//系统直接导入联系人的集合
    /**
     * 字母索引滑动条
     */
    @Bind(R.id.contact_sideBar)
    SideBar indexBar;
    @Bind(R.id.tv_contact_error)
    TextView tv_contact_error;
    @Bind(R.id.contactlist)
    RelativeLayout contactlistLayout;
    /**
     * 快速搜索滑动条时候内容显示
     */
    TextView letterHint;
    /**
     * Rows of the add popup (popupRightView), each opening a different activity for a result.
     */
    LinearLayout phoneLayout, manualLayout;    //系统获取，手动录入；
    @Bind(R.id.contact_title_add_btn)
    ImageView tv_contact_add;
    @Bind(R.id.search_image)
    ImageView searchImage;
    @Bind(R.id.tv_search)
    TextView tvSearch;
    /**
     * When non-null, loadContacts sends these filter values; resetSearch sets it back to null.
     */
    SearchContactFragment.ContactSearchParams searchEvent;

    /**
     * 联系人列表adapter
     */
    ContactListAdapter2 contactAdapter;
    ContactListNoSortAdapter noSortAdapter;

    /**
     * 添加联系人选择菜单
     */
    PopupWindow addPopup;

    View popupRightView;

    /**
     * 当前排序方式
     */
    @Bind(R.id.tv_sort)
    TextView tvSort;
    @Bind(R.id.layout_sort)
    LinearLayout layoutSort;
    /**
     * Index i of sortOptions maps to sortMode i + 1, so choosing index 2 gives sortMode 3.
     */
    String[] sortOptions = new String[]{"名称排序", "最新创建", "最近跟进"};
    int sortMode = 1;          //排序方式 1.拼音排序 2.最新创建 3.最新跟进
    /**
     * Updated only by unfiltered loads, so during a search the title keeps showing the last
     * unfiltered count.
     */
    int totalCount;
    LoadingDialog loadingDialog;
    /**
     * Set in initViews2 and used in onResume and onPause to add and remove the letterHint overlay.
     */
    private WindowManager windowManager;
    private List<User> userList = new ArrayList<>(); //一级搜索用户数据
    UserCountAdapter userAdapter;        //首级列表adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is needed for the onEventMainThread handlers and is undone in onDestroy.
        EventBus.getDefault().register(this);

        contacts = new ArrayList<Contact>();
        linkManList = new ArrayList<Contact>();
        // initViews2 must run first because it creates contactAdapter, which refreshContacts
        // notifies, and it may already have started a server load.
        initViews2();
        refreshContacts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Overlay window for the side-bar letter hint, wrap-sized, translucent, and flagged not
        // touchable and not focusable so touches pass through to the list below.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 2, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Added on every resume and removed in onPause, so each add is paired with one removal.
        windowManager.addView(letterHint, lp);
    }

    @Override
    public void onPause() {
        if (letterHint != null) {
            windowManager.removeView(letterHint);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Only counts 46 and 45 are handled: 46 closes the drawer, and 45 clears the search and
     * reloads, but only when the network check passes.
     */
    public void onEventMainThread(StageStatistic stage) {
        if (46 == stage.getCount()) {
            closeDrawer();
        }
        if (45 == stage.getCount()) {
            if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                // searching is cleared here because resetSearch does not touch it, and
                // loadContacts must then run unfiltered.
                searching = false;
                resetSearch();
                loadContacts(sortMode);
            }
        }
    }

    /**
     * Only params carrying defaultFlag are stored; they switch to search mode, reload with the
     * current sort, and are saved as JSON through AppPrefs under search type 0.
     */
    public void onEventMainThread(SearchContactFragment.ContactSearchParams params) {
        closeDrawer();
        if (params.flag == defaultFlag) {
            searchEvent = params;
            searching = true;
            loadContacts(sortMode);
            AppPrefs.setContactSearchType(context, 0, JsonUtils.toJson(params));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_custom;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back press (repeat count 0). An open title popup closes first,
        // then an open right drawer, and only otherwise does the default back handling run.
        boolean result = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (titlePopup != null && titlePopup.isShowing()) {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_angle_down);
                title.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                titlePopup.dismiss();
            } else if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                closeDrawer();
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public void resetSearch() {
        searchEvent = null;
        // Other subscribers are told, through StageStatistic 47, that the search conditions were
        // cleared. This method does not reload, so callers run loadContacts afterwards.
        EventBus.getDefault().post(new StageStatistic(47, "清空高级搜索条件"));
        // Sort goes back to mode 1, which matches label index 0.
        sortMode = 1;
        String sort = sortOptions[0];
        tvSort.setText(sort);
        resetSearchButton();
    }

    /**
     * Restores the idle look of the search button, undoing the icon, colour and count that
     * LoadContactsTask sets after a search.
     */
    public void resetSearchButton() {
        searchImage.setImageResource(R.drawable.icon_search_x);
        tvSearch.setTextColor(getResources().getColor(R.color.color_333333));
        tvSearch.setText("搜索");
    }

    /**
     * 初始化控件
     */
    private void initViews2() {
        // The search fragment is placed in the drawer before anything else, so the drawer content
        // exists when the user opens it.
        initSearchFragment();
        popupView = LayoutInflater.from(this).inflate(
                R.layout.mycontact_pop, null);
        downView = popupView.findViewById(R.id.my_contactdown);
        favoriteView = popupView.findViewById(R.id.my_contact_favorite);
        notFollowView = popupView.findViewById(R.id.not_follow_time_layout);
        titlePopup = new PopupWindow(popupView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // statusBarTop is the top of the visible display frame, and titleBarOffset is the content
        // view's top minus it; for example, a frame top of 72 and a content top of 240 give an
        // offset of 168.
        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        statusBarTop = outRect.top;
        titleBarOffset = getWindow().findViewById(android.R.id.content).getTop() - statusBarTop;
        popupRightView = getLayoutInflater().inflate(R.layout.layout_contact_popwindown_right, null);
        phoneLayout = (LinearLayout) popupRightView.findViewById(R.id.dialog_shouji);
        manualLayout = (LinearLayout) popupRightView.findViewById(R.id.dialog_luru);
        letterHint = (TextView) LayoutInflater.from(context).inflate(R.layout.list_position, null);
        // The cached contacts are shown at once, before any server load finishes.
        contacts.addAll(ContactDao.getInstance(this).getAllContacts());

        // Both adapters are built on the same contacts list object, so clearing or filling that
        // list affects whichever adapter is attached.
        contactAdapter = new ContactListAdapter2(context, contacts);
        noSortAdapter = new ContactListNoSortAdapter(context, contacts);
        lv.setAdapter(contactAdapter);

        // currentUserId stays null when no logged-in user is stored, and it is then passed on as a
        // null extra.
        loginUser = UserLoginDao.getInstance(this).getUser();
        if (loginUser != null) {
            currentUserId = loginUser.getUserId();
        }

        allchilduser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SubordinateContactListAcivity.class);
                intent.putExtra("userId", currentUserId);
                intent.putExtra("userName", "下属所有");
                // Flag "0" asks for all subordinates, while onSearchItemClick passes "1" for a
                // single user.
                intent.putExtra("flag", "0");
                startActivity(intent);
            }
        });

        title.setText("我的联系人(" + contacts.size() + ")");
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        xianShulv.setOnItemClickListener(onSearchItemClick);
        // The side bar scrolls lv and shows the touched letter in letterHint, which starts out
        // invisible.
        indexBar.setListView(lv);
        letterHint.setVisibility(View.INVISIBLE);
        indexBar.setTextView(letterHint);
        mychildUser.setVisibility(View.GONE);
        // When offline, checkNetworkOrToast shows a toast and the list keeps the cached contacts.
        if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
            loadContacts(sortMode);
        }
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, LinkManListActivity.class);
                Bundle bundle = new Bundle();
                // The current list goes to the import screen as a Serializable; contacts is always
                // an ArrayList here, so the cast holds.
                bundle.putSerializable("myContactList", (Serializable) contacts);
                intent.putExtras(bundle);
                // Request code 3; the chosen contacts come back in onActivityResult under
                // "linkMainList".
                startActivityForResult(intent, 3);
                addPopup.dismiss();
            }
        });
        manualLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AddContactActivity.class);
                intent.putExtra("userId", currentUserId);
                // Request code 2; onActivityResult reloads the list after a successful add.
                startActivityForResult(intent, 2);
                addPopup.dismiss();
            }
        });
        // Runs however the popup closes (item tap, back or outside touch), so the title arrow
        // always returns to pointing down.
        titlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                title.setCheckMarkDrawable(R.drawable.ic_angle_down);
            }
        });
        favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titlePopup.dismiss();
                Intent intent = new Intent(context, FavoriteContactActivity.class);
                startActivity(intent);
            }
        });
        notFollowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titlePopup.dismiss();
                Intent intent = new Intent(context, NotFollowQueryActivity.class);
                intent.putExtra("flag", "2");
                startActivity(intent);
            }
        });
        // Locked closed, the drawer can't be swiped open and opens only through openDrawer from
        // the search button. It is unlocked while open so it can be swiped shut, and locked again
        // on close.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerView.setClickable(true);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                hideKeyboard();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    /**
     * Passing defaultFlag as the fragment argument lets the ContactSearchParams it posts pass the
     * flag check in onEventMainThread.
     */
    public void initSearchFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        SearchContactFragment searchFragment = new SearchContactFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("flag", defaultFlag);
        searchFragment.setArguments(bundle);
        ft.replace(R.id.search_contact_fragment, searchFragment).commit();
    }

    /**
     * The keyboard is hidden 100 ms later through a Handler on the calling thread, using the
     * title's window token.
     */
    public void hideKeyboard() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(title.getWindowToken(), 0);
            }
        }, 100);
    }

    @OnItemClick(R.id.contact_lv)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is resolved through the adapter that LoadContactsTask attaches for the
        // current sortMode: mode 1 uses contactAdapter.getContact, and any other mode uses
        // noSortAdapter.getItem. Both paths open the detail screen with request code 1.
        if (sortMode != 1) {
            Contact bean = (Contact) noSortAdapter.getItem(position);
            Intent intent = new Intent(context, NewLinkManDetailActivity.class);
            intent.putExtra("bean", bean);
            startActivityForResult(intent, 1);
        } else {
            Contact bean = contactAdapter.getContact(position);
            Intent intent = new Intent(context, NewLinkManDetailActivity.class);
            intent.putExtra("bean", bean);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * 刷新联系人信息
     */
    void refreshContacts() {
        // Reloads only from the local cache and notifies only contactAdapter. It hides the error
        // text when contacts exist but never shows it when the list is empty.
        if (contactlistLayout != null) {
            contactlistLayout.setVisibility(View.VISIBLE);
        }
        mychildUser.setVisibility(View.GONE);
        contacts.clear();
        contacts.addAll(ContactDao.getInstance(this).getAllContacts());
        contactAdapter.notifyDataSetChanged();
        title.setText("我的联系人(" + contacts.size() + ")");
        if (contacts.size() != 0) {
            tv_contact_error.setVisibility(View.GONE);
        }
    }

    /**
     * 编辑联系人返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results count. Requests 1 and 2 reload with the current sort and filters,
        // and request 3 needs data carrying a "linkMainList" list, which is then uploaded.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2 || requestCode == 1) {    //2 添加联系人回调，  1 编辑/删除联系人
                loadContacts(sortMode);
            } else if (requestCode == 3) {
                linkManList.clear();
                linkManList.addAll((List<Contact>) data.getSerializableExtra("linkMainList"));
                new SubmitContactsTask().execute();
            }
        }
    }

    /**
     * 实例化“我的联系人/我的下属”标题的弹出菜单
     */
    private void showTitlePopup() {
        // The background is set and the popup made focusable so that an outside touch or back
        // press closes it, and it drops 30 px left of the title.
        titlePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        titlePopup.setFocusable(true);
        titlePopup.showAsDropDown(title, -30, 0);

        // The listener is set again on every show, and it closes the popup before opening the
        // subordinate screen.
        downView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titlePopup.dismiss();
                Intent intent = new Intent(context, ContactManageChildActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    @OnClick({R.id.title, R.id.contact_title_add_btn, R.id.layout_sort, R.id.layout_search, R.id.title_help})
    public void onClick(View v) {
        // Shared handler for every view bound with onClick in the view binder, told apart by id.
        switch (v.getId()) {
            case R.id.title_help:
                PublishWebViewActivity.start(context, "联系人", getResources().getString(R.string.help_contact));
                break;
            case R.id.title:
                // The arrow points up while the popup is open, and the popup's dismiss listener
                // turns it back down.
                title.setCheckMarkDrawable(R.drawable.ic_angle_up);
                showTitlePopup();
                break;
            case R.id.layout_sort:
                showSortPopup(layoutSort);
                break;
            case R.id.layout_search:
                drawerLayout.openDrawer(Gravity.RIGHT);
                // StageStatistic 48 is posted each time the search drawer is opened.
                EventBus.getDefault().post(new StageStatistic(48, "记录上次搜索结果"));
                break;
            case R.id.contact_title_add_btn:    //添加联系人
                // A new popup is made on every tap, and addPopup always points at the latest one,
                // which the phone and manual rows then close.
                addPopup = new PopupWindow(popupRightView,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                addPopup.setFocusable(true);
                // A background drawable is needed for a focusable PopupWindow to close on an
                // outside touch.
                addPopup.setBackgroundDrawable(new BitmapDrawable());
                addPopup.showAsDropDown(tv_contact_add, 10, 0);
                break;
            default:
                break;
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null)
            drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    /**
     * Both are filled in initViews2 from the window's visible frame and content view.
     */
    int statusBarTop = 0, titleBarOffset = 0;

    /**
     * 弹出下拉列表
     */
    private void showSortPopup(View parent) {
        // Builds a new popup on each call, full display width and displayHeight / 3 + 85 high; for
        // example, a display height of 1920 gives 640 + 85 = 725.
        View view = View.inflate(context, R.layout.chart_popup_layout, null);
        final PopupWindow pop = new PopupWindow(view);
        pop.setOutsideTouchable(false);
        pop.setWidth(displayWidth);
        pop.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        pop.setHeight(displayHeight / 3 + 85);
        ListView listView = (ListView) view.findViewById(R.id.pop_list);
        listView.setSelected(true);
        listView.setSelector(R.drawable.list_item_bg);
        pop.setFocusable(true);

        listView.setDividerHeight(1);
        if (pop.isShowing()) {
            pop.dismiss();
        } else {
            pop.showAsDropDown(parent);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_select_pop, sortOptions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position sets the label and sortMode (position + 1) and reloads.
                // searchEvent is left as it is, so an active search keeps its filters under the
                // new sort.
                String sort = sortOptions[position];
                tvSort.setText(sort);
                switch (position) {
                    case 0:
                        sortMode = 1;
                        loadContacts(sortMode);
                        break;
                    case 1:
                        sortMode = 2;
                        loadContacts(sortMode);
                        break;
                    case 2:
                        sortMode = 3;
                        loadContacts(sortMode);
                        break;
                    default:
                        break;

                }
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
            }
        });
    }

    /**
     * The task takes exactly ten strings in a fixed order: user id, the eight filter values and
     * the sort mode as text. Without a search, all eight filters are sent as empty strings.
     */
    private void loadContacts(int sortMode) {
        if (searchEvent != null) {
            new LoadContactsTask().execute(userId, searchEvent.customName,
                    searchEvent.phone, searchEvent.company,
                    searchEvent.depart, searchEvent.profession,
                    searchEvent.sexCode, searchEvent.startTimeValue,
                    searchEvent.endTimeValue, sortMode + "");
        } else {
            new LoadContactsTask().execute(userId, "", "", "", "", "", "", "", "", sortMode + "");
        }
    }

    /**
     * doInBackground calls the API off the main thread and returns null when it throws.
     * onPreExecute and onPostExecute run on the main thread and show and hide the loading dialog.
     */
    public class LoadContactsTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                result = ApiRequests.advancedSearchContact(params[0], params[1], params[2], params[3], params[4], params[5],
                        params[6], params[7], params[8], params[9]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // The list is cleared before the response is checked; when the check fails it is
            // refilled from the cache below.
            contacts.clear();
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray contactPersonList = json.getJSONArray("list");
                    // The count from the server is kept locally and copied to the field only for
                    // unfiltered loads.
                    int totalCount = json.getInt("totalCount");
                    List<Contact> list = new ArrayList<Contact>();
                    // Each entry must carry contactId, realName, compName, phone and pinyin. A
                    // missing key throws JSONException, which lands in the catch below with the
                    // list already cleared.
                    for (int i = 0; i < contactPersonList.length(); i++) {
                        JSONObject contactPerson = (JSONObject) contactPersonList.get(i);
                        Contact contact = new Contact();
                        contact.setContactId(contactPerson.getInt("contactId"));
                        contact.setRealName(contactPerson.getString("realName"));
                        contact.setCompName(contactPerson.getString("compName"));
                        contact.setPhone(contactPerson.getString("phone"));
                        contact.setPinyin(contactPerson.getString("pinyin"));
                        list.add(contact);
                    }
                    contacts.addAll(list);
                    if (searching) {
                        searchImage.setImageResource(R.drawable.icon_search_x_s);
                        tvSearch.setTextColor(getResources().getColor(R.color.color_47b6f1));
                        tvSearch.setText(String.format("搜索(%s)", totalCount));
                    } else {
                        ContactManageActivity.this.totalCount = totalCount;
                        // Only an unfiltered result replaces the cache, so a later start or
                        // refreshContacts shows the full list rather than search hits.
                        ContactDao.getInstance(context).replaceAllContacts(contacts);
                    }

                    if (title != null) {
                        title.setText("我的联系人(" + ContactManageActivity.this.totalCount + ")");
                    }
                    if (contactlistLayout != null) {
                        contactlistLayout.setVisibility(View.VISIBLE);
                    }
                    // An empty result hides the list and side bar and shows the empty-state text
                    // instead.
                    if (contacts == null || contacts.size() <= 0) {
                        lv.setVisibility(View.GONE);
                        indexBar.setVisibility(View.GONE);
                        tv_contact_error.setVisibility(View.VISIBLE);
                        tv_contact_error.setText("暂无联系人");
                    } else {
                        tv_contact_error.setVisibility(View.GONE);
                        lv.setVisibility(View.VISIBLE);
                        indexBar.setVisibility(View.VISIBLE);
                    }

                    // This reads the sortMode field at completion time, not the value passed to
                    // loadContacts. It attaches the matching adapter, which is the one onItemClick
                    // must use.
                    if (sortMode == 1) {
                        contactAdapter.setContacts(contacts);
                        lv.setAdapter(contactAdapter);
                        indexBar.setVisibility(View.VISIBLE);
                    } else {
                        noSortAdapter.setContacts(contacts);
                        lv.setAdapter(noSortAdapter);
                        indexBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    contactAdapter.notifyDataSetChanged();
                    noSortAdapter.notifyDataSetChanged();
                    tv_contact_error.setVisibility(View.VISIBLE);
                    tv_contact_error.setText("暂无联系人");
                }
            } else {
                // When the response check fails, the cached contacts are shown again.
                contacts.addAll(ContactDao.getInstance(context).getAllContacts());
                contactAdapter.notifyDataSetChanged();
            }
        }
    }

    // 下属用户列表点击
    AdapterView.OnItemClickListener onSearchItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (userList != null && userList.size() > 0) {
                User user = (User) userAdapter.getItem(position);
                if (user.getNum() == 0) {
                    ToastUtil.showLongToast(context, "暂无联系人");
                } else {
                    Intent intent = new Intent(context, SubordinateContactListAcivity.class);
                    intent.putExtra("userId", user.getUserId());
                    intent.putExtra("userName", user.getUserName());
                    intent.putExtra("flag", "1");
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * 提交联系人到服务器
     */
    private class SubmitContactsTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                JSONArray linkManArray = new JSONArray();
                for (int i = 0; i < linkManList.size(); i++) {
                    JSONObject linkManJson = new JSONObject();
                    linkManJson.put("realName", linkManList.get(i).getRealName());
                    linkManJson.put("phone", linkManList.get(i).getPhone());
                    linkManJson.put("tele", "");
                    linkManArray.put(linkManJson);

                }
                System.out.println(linkManArray.toString());

                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("contactJson", linkManArray.toString()));
                nvps.add(new BasicNameValuePair("userId", UserCache.getUser(context).getUserId()));
                result = ApiClient.postRequest(ApiUrls.contactSaveBatch, nvps);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog goes into the shared loadingDialog field and is dismissed first in
            // onPostExecute.
            loadingDialog = DialogManager.getInstance().showTipDialog(context, "正在提交，请稍候...");
        }

        @Override
        protected void onPostExecute(String result) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // The toast appears whenever the response passes the check, even when result is false.
            // A single contact that succeeds gets a fixed message and otherwise the server msg; the
            // list reloads only on success.
            boolean pass = SessionManager.getInstance().handleResponseCode(context, result);
            try {
                if (pass) {
                    // A body without "result" or "msg" throws JSONException, so no toast appears
                    // and the list is not reloaded.
                    JSONObject obj = new JSONObject(result);
                    boolean success = obj.getBoolean("result");
                    String msg = obj.getString("msg");
                    if (linkManList.size() == 1 && success) {
                        ToastUtil.showLongToast(context, "添加联系人成功");
                    } else {
                        ToastUtil.showLongToast(context, msg);
                    }
                    if (success) {
                        // Reloads with the current sort and any active search filters.
                        loadContacts(sortMode);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
