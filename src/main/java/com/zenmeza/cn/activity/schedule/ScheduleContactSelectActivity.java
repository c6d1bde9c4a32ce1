/*
 * Lets the user pick one contact and returns it to the caller as the "contact" extra with
 * RESULT_OK. Contacts come from the local ContactDao store. When the store is empty and the
 * network is available, ContactLoadTask fetches them for the current user, saves them to the store
 * and rebuilds the adapter. Typing in the search box refilters the contacts list from the store,
 * and the cancel button restores the full list. A floating letter view is added to the window
 * manager for the side bar index and removed again in onDestroy.
 */
package com.zenmeza.cn.activity.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ContactListAdapter4;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.database.ContactDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ResourceUtils;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.SideBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ScheduleContactSelectActivity extends BaseActivity {

    ListView listView;
    TextView floatingPositionView;
    TextView searchInput;
    Button addSaveButton;
    ContactListAdapter4 contactAdapter;
    LinearLayout searchLayout;
    LoadingDialog loadingDialog;
    TextView emptyView;
    /**
     * After initViews assigns it, search, cancel and the load task clear and refill this list in
     * place rather than replacing it.
     */
    private List<Contact> contacts = new ArrayList<Contact>();
    private WindowManager windowManager = null;
    private Contact selectedContact = null;
    Button cancelSearchButton = null;
    SideBar sideBar = null;
    /**
     * Holds at most one id, because each item click clears it first; its size decides whether
     * saving is allowed.
     */
    List<Integer> selectedIds = new ArrayList<Integer>();

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The position is read through the adapter, so it indexes whatever list is on screen,
            // filtered or not.
            selectedContact = (Contact) contactAdapter.getItem(i);
            contactAdapter.setSelectedPosition(i);
            selectedIds.clear();
            selectedIds.add(selectedContact.getContactId());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_custom_contact_select);
        initBackButton();
        initViews();
    }

    private void initViews() {
        searchLayout = (LinearLayout) findViewById(R.id.custom_l_search);
        emptyView = (TextView) findViewById(R.id.item_list_null_data);
        listView = (ListView) findViewById(R.id.contact_lv);
        addSaveButton = (Button) findViewById(R.id.add_save);
        addSaveButton.setOnClickListener(this);
        listView.setItemsCanFocus(false);
        sideBar = (SideBar) findViewById(R.id.contact_sideBar);
        // Inflated without a parent because it is added directly to the window manager further
        // down.
        floatingPositionView = (TextView) LayoutInflater.from(context).inflate(R.layout.list_position, null);
        contacts = ContactDao.getInstance(this).getAllContacts();
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("选择联系人");

        cancelSearchButton = (Button) findViewById(R.id.contact_search_cenal);
        cancelSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cancelSearchButton.setVisibility(View.GONE);
                searchInput.setText("");
                // Reloads the full list from the store, undoing any search filter; the setText("")
                // above already fires the search watcher with empty text, which does the same.
                List<Contact> then2 = ContactDao.getInstance(context).getAllContacts();
                contacts.clear();
                contacts.addAll(then2);
                contactAdapter.notifyDataSetChanged();

                //关闭键盘
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            }
        });
        searchInput = (EditText) findViewById(R.id.contact_search_input);
        // searchWatcher is a field initialised before onCreate runs, so it is ready when attached
        // here.
        searchInput.addTextChangedListener(searchWatcher);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        if (contacts.size() > 0) {
            contactAdapter = new ContactListAdapter4(context, contacts);
            listView.setAdapter(contactAdapter);
        } else {
            // With an empty local store, the list is filled asynchronously; the adapter is still
            // created over the empty list so the ListView has one while the task runs.
            if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                //获取联系人
                ContactLoadTask contactLoadTask = new ContactLoadTask();
                contactLoadTask.execute(new String[]{UserCache.getUser(this).getUserId()});
            } else
                ToastUtil.showShortToastNoGravity(this, ResourceUtils.getInstance().getStringResource(R.string.net_error));
            contactAdapter = new ContactListAdapter4(context, contacts);
            listView.setAdapter(contactAdapter);
        }
        listView.setOnItemClickListener(itemClickListener);
        sideBar.setListView(listView);
        floatingPositionView.setVisibility(View.INVISIBLE);
        // Wrap-content, not focusable and not touchable, so the letter overlay floats over the
        // list without taking input; it starts invisible and the side bar drives it.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);

        windowManager.addView(floatingPositionView, layoutParams);
        sideBar.setTextView(floatingPositionView);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.add_save) {
            // Saving needs an earlier item click; otherwise a toast says no contact was chosen and
            // the screen stays open.
            if (selectedIds.size() > 0) {
                Intent intent = new Intent();
                intent.putExtra("contact", selectedContact);
                setResult(Activity.RESULT_OK, intent);
                this.finish();
            } else {
                ToastUtil.showShortToastNoGravity(this, "您没有选择联系人");
            }

        }
    }

    TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The trimmed text decides the mode: input such as " ab " searches for "ab", while
            // blank input restores all contacts.
            String content = s.toString().trim();
            if (null != content && content.length() > 0) {
                contacts.clear();
                contacts.addAll(ContactDao.getInstance(context).searchContacts(content));
                contactAdapter.setContacts(contacts);
            } else {
                contacts.clear();
                contacts.addAll(ContactDao.getInstance(context).getAllContacts());
                contactAdapter.setContacts(contacts);
            }
            // An empty result hides the list and shows the empty-data view in its place.
            if (contacts != null && contacts.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onDestroy() {
        // The overlay must be removed here because it was added to the window manager directly,
        // outside the activity's own view tree.
        if (windowManager != null) {
            windowManager.removeView(floatingPositionView);
        }
        super.onDestroy();
    }

    /**
     * A raw AsyncTask: the user id is the first string argument, and the response string, or null
     * after a failed request, is passed to handleResult on the main thread.
     */
    private class ContactLoadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchContacts((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        protected String fetchContacts(String... params) {
            String response = null;
            try {
                response = ApiRequests.queryUserCustomers(params[0]);
            } catch (Exception ex) {
                // The exception is printed and swallowed, which leaves a null response for
                // handleResult.
                ex.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog appears only while no contacts are on screen.
            if (contacts.size() <= 0)
                loadingDialog = DialogManager.getInstance().showDialog(context);
        }

        protected void handleResult(String result) {

            // Dismissed first, so the dialog closes whatever the response turns out to be.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            Gson gson;
            // SessionManager decides whether the response is usable; when it is not, the list and
            // the store are left as they were.
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    // The TypeToken keeps the generic element type, so Gson builds Contact objects
                    // rather than untyped maps.
                    Type listType = (new TypeToken<LinkedList<Contact>>() {
                    }).getType();
                    gson = new Gson();
                    List<Contact> contacts1 = gson.fromJson(result, listType);
                    contacts.clear();
                    contacts.addAll(contacts1);
                    // Kept in the local store too, which the search and its clearing read.
                    ContactDao.getInstance(context).replaceAllContacts(contacts);
                    // A new adapter is built over the refreshed list, replacing the one created
                    // over the empty local list.
                    contactAdapter = new ContactListAdapter4(context, contacts);
                    listView.setAdapter(contactAdapter);
                    contactAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
