/*
 * Shows the user's contacts in a list with a side index bar and a floating index popup, plus a
 * name search that swaps in a second list. On view creation it binds views, builds the adapter and
 * wires listeners. It then either syncs from the server in a background task when the network is
 * available, or loads straight from the local UserDao. The sync stores any parsed users in the DAO
 * and then reloads from it, so the list is only ever filled from local storage. Tapping the
 * own-user row, a contact or a search result opens DynamicRangePersonActivity with that user.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.dynamic.DynamicRangePersonActivity;
import com.zenmeza.cn.adapter.ContactsAdapter;
import com.zenmeza.cn.adapter.ContactsSearchAdapter;
import com.zenmeza.cn.base.BaseFragment;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.http.HttpHelper;
import com.zenmeza.cn.http.ResponseChecker;
import com.zenmeza.cn.main.HomeActivity;
import com.zenmeza.cn.util.NetworkUtils;
import com.zenmeza.cn.util.UserParser;
import com.zenmeza.cn.widget.SearchView;
import com.zenmeza.cn.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人
 *
 */
public class ContactFragment extends BaseFragment {

    /**
     * Set by the generated ViewBinder and nulled by unbind in onDestroyView, which is why later
     * code null-checks them.
     */
    @Bind(R.id.contact_user_lv)                   ListView    lv;
    @Bind(R.id.contact_user_sideBar)              SideBar     indexBar;
    @Bind(R.id.tv_error)                          TextView    tvError;
    @Bind(R.id.search_view)                       SearchView  search_view;
    @Bind(R.id.search_user_lv)                    ListView    searchUserLv;//搜索显示联系人

    /**
     * One list instance shared with every ContactsAdapter; loadContacts clears and refills it
     * rather than replacing it, so the adapters and the click bounds check see current data.
     */
    List<User>                                    contacts;
    ContactsAdapter                               contactsAdapter;

    ContactsSearchAdapter                         searchAdapter;
    /**
     * Replaced by the DAO result on every search, so this initial list only receives the first
     * clear.
     */
    private List<User>                            searchResults = new ArrayList<User>();//搜索结果

    WindowManager                                 windowManager;
    /**
     * Created in initViews, added to the window in onResume and removed in onPause.
     */
    TextView                                      indexPopup; //快速用户索引

    HomeActivity                                  homeActivity;

    @Override
    public void onAttach(Activity activity) {
        // Any host other than HomeActivity fails this cast; the window manager is kept for the
        // popup add and remove calls.
        homeActivity = (HomeActivity) activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_contact_child, null);
        // Binding must precede initViews and setupListeners, since both dereference the bound
        // views.
        ButterKnife.bind(this, view);
        //初始化界面数据
        initViews(view);
        //设置监听器
        setupListeners();

        //Contact Synchronize
        if (NetworkUtils.getInstance().isNetworkAvailable(homeActivity)) {
            // localUserId becomes params[0] for fetchUsers. Offline, contacts come only from the
            // DB; if it is empty, loadContacts sets the no-data text, which the network message
            // then overwrites.
            new SyncContactsTask().execute(localUserId);
        } else {
            //load from local db
            loadContacts();

            //error view
            tvError.setText(getString(R.string.net_error));//网络不可用
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //Add index text view to screen when contactFragment is visible
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION,
                LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // The popup goes into the application window rather than the fragment layout, and the
        // not-touchable and not-focusable flags keep it from taking input.
        windowManager.addView(indexPopup, lp);
    }

    @Override
    public void onPause() {
        //Remove index text view from screen
        if (indexPopup != null) {
            // Mirrors the addView in onResume, so the popup exists on screen only while the
            // fragment is resumed.
            windowManager.removeView(indexPopup);
        }
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding the fragment resets the search view; showing it again does nothing here.
        if (hidden) {
            if (search_view != null) {
                search_view.reset();//backoriginal

            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    //初始化界面数据
    private void initViews(View view) {

        contacts = new ArrayList<User>();

        contactsAdapter = new ContactsAdapter(homeActivity, contacts, 0);
        if (lv != null) lv.setAdapter(contactsAdapter);
        if (indexBar != null) {
            indexBar.setListView(lv);//联系人List
        }
        // Inflated without a parent because it is placed in the window by onResume, and SideBar
        // gets it as the text view it shows the current index in.
        indexPopup = (TextView) LayoutInflater.from(homeActivity).inflate(R.layout.list_position, null);
        // Starts invisible; only the SideBar given it above changes this.
        indexPopup.setVisibility(View.INVISIBLE);
        if (indexBar != null) {
            indexBar.setTextView(indexPopup);
        }
    }

    //设置监听器
    private void setupListeners() {

        /**
         * 搜索好友监听器
         */
        search_view.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String input) {//开始搜索
                searchContacts(input);

            }

            @Override
            public void onCancel() {//取消搜索
                // Cancelling runs an empty-name search, then hides the search list, restores the
                // contact views and reloads from the DB, which undoes whatever the empty search
                // showed.
                searchContacts("");
                searchUserLv.setVisibility(View.GONE);//搜索List view GONE 显示正常Contact List
                showContactList();
                loadContacts();
            }
        });

        /**
         * 点击打开联系人处理
         */
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // check index
                if (position > 0 && position <= contacts.size()) {
                    com.zenmeza.cn.entity.User user = (com.zenmeza.cn.entity.User) ((ListView) parent).getItemAtPosition(position - 1);
                    //跳转到动态和联系人所在
                    Intent intent = new Intent(homeActivity, DynamicRangePersonActivity.class);
                    intent.putExtra("user", user);
                    homeActivity.startActivity(intent);
                } else if (position == 0) {
                    //跳转到动态和联系人所在
                    Intent intent = new Intent(homeActivity, DynamicRangePersonActivity.class);
                    intent.putExtra("user", localUser);
                    homeActivity.startActivity(intent);
                }
            }
        });
        searchUserLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Search rows carry no own-user row, so the position is used without an offset.
                User user = (com.zenmeza.cn.entity.User) ((ListView) parent).getItemAtPosition(position);
                //跳转到动态和联系人所在
                Intent intent = new Intent(homeActivity, DynamicRangePersonActivity.class);
                intent.putExtra("user", user);
                homeActivity.startActivity(intent);
            }
        });
    }

    //获取本地联系人信息
    private void loadContacts() {

        // homeActivity is only set in onAttach, so nothing loads before the fragment is attached.
        if (homeActivity != null) {
            contacts.clear();
            contacts.addAll(UserDao.getInstance(homeActivity).getAll());

            // A new adapter is built each reload, but it wraps the same contacts list.
            contactsAdapter = new ContactsAdapter(homeActivity, contacts, 0);

            showContactList();

            if (lv != null) lv.setAdapter(contactsAdapter);

            // contacts is created in initViews, so in practice only the size test decides whether
            // the error state replaces the list just shown.
            if (contacts == null || contacts.size() == 0) {
                //加载掉线或者No Data 提示
                showErrorState();
                if (tvError != null) {
                    tvError.setText(getString(R.string.search_no_data));//无结果
                }
            }
        }
    }

    //搜索联系人
    private void searchContacts(String s_contact_user_name) {

        // The clear acts on the previous result list, which is then replaced by the DAO's list for
        // this name.
        searchResults.clear();
        searchResults = UserDao.getInstance(homeActivity).searchByName(s_contact_user_name);
        // No match shows the no-data message and hides the search list, leaving the contact list
        // and index bar hidden.
        if (searchResults == null || searchResults.size() == 0) {
            tvError.setText(getString(R.string.search_no_data));//无结果
            //Show no data tip
            searchUserLv.setVisibility(View.GONE);
            showErrorState();
            return;
        }

        //显示User List
        tvError.setVisibility(View.GONE);
        searchUserLv.setVisibility(View.VISIBLE);
        //联系人部分的控件隐藏
        lv.setVisibility(View.GONE);
        // INVISIBLE keeps the index bar's layout space, whereas showErrorState uses GONE.
        indexBar.setVisibility(View.INVISIBLE);

        searchAdapter = new ContactsSearchAdapter(getActivity(), searchResults);
        searchUserLv.setAdapter(searchAdapter);

    }

    private void showErrorState() {
        if (tvError != null)
            tvError.setVisibility(View.VISIBLE);
        if (lv != null)
            lv.setVisibility(View.GONE);
        if (indexBar != null)
            indexBar.setVisibility(View.GONE);
    }

    private void showContactList() {
        if (tvError != null)
            tvError.setVisibility(View.GONE);
        if (lv != null)
            lv.setVisibility(View.VISIBLE);
        if (indexBar != null)
            indexBar.setVisibility(View.VISIBLE);
    }

    /***
     * Synchronize contact
     */
    private class SyncContactsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            if (contacts.size() <= 0) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread, so the network call stays off the UI thread.
            return fetchUsers(params);
        }

        @Override
        protected void onPostExecute(String responseResult) {
            // Runs on the UI thread, so the DB save and view updates here may touch views.
            saveAndReload(responseResult);
        }

        protected String fetchUsers(String... params) {
            // Posts the user id to the user-list URL and returns the raw response text for
            // saveAndReload.
            return HttpHelper.postUserIdToUrl(ApiUrls.USER_LIST_URL, params[0]);
        }

        protected void saveAndReload(String responseResult) {

            // Users are saved only while the activity is attached, the response passes the checker
            // and parsing yields at least one user; loadContacts runs regardless, so a failed sync
            // still shows the stored contacts.
            if (homeActivity != null && ResponseChecker.getInstance().handleResponseCode(homeActivity, responseResult)) {

                List<User> userList = UserParser.getInstance().parseUsers(responseResult);

                if (userList != null && userList.size() > 0) {
                    UserDao.getInstance(homeActivity).saveAll(userList);
                }
            }
            loadContacts();
        }
    }

}
