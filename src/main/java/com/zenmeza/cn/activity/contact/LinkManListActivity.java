/*
 * Lets the user pick device contacts and returns the picks to the calling screen. On start a
 * background task reads the address book through ContactsContract, joins each contact's numbers
 * into one comma-separated string, saves the list through ContactDao and fills the list view.
 * Typing in the search box queries ContactDao on the main thread, while emptying it reloads every
 * saved contact on a worker thread that posts them to the main-thread handler. Tapping a row adds
 * the contact to or removes it from selectedContacts. On save, the picks are checked by real name
 * against the list passed in as "myContactList", and any name match needs confirmation in a dialog
 * before the result is set under "linkMainList" and the activity finishes.
 */
package com.zenmeza.cn.activity.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ContactListAdapter3;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.database.ContactDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.NormalDialog;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.PinyinHelper;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.SideBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LinkManListActivity extends BaseActivity {
    ListView listView;
    TextView errorText;
    TextView positionText;
    TextView selectAllText;
    EditText searchInput;
    Button saveButton;
    LinearLayout searchLayout;
    LinearLayout errorLayout;
    RelativeLayout contentLayout;
    /**
     * Each change of the shown list replaces this with a new ContactListAdapter3 and sets it on
     * the list view, instead of notifying the old adapter.
     */
    protected ContactListAdapter3 adapter;
    /**
     * The list currently on screen; search results, the reload from the handler and the initial
     * device read all land here.
     */
    ArrayList<Contact> contacts;
    /**
     * Filled only by readPhoneContacts; showLoadResult both saves it through ContactDao and
     * appends it to contacts.
     */
    ArrayList<Contact> phoneContacts;
    /**
     * The caller's existing contacts, used only as the comparison set when saving.
     */
    List<Contact> myContacts;
    /**
     * Real names of selected contacts that already appear in myContacts; rebuilt on every save
     * click and shown in the confirm dialog.
     */
    List<String> duplicateNames;
    /**
     * Picks in tap order; this exact list is put into the result intent.
     */
    List<Contact> selectedContacts = new ArrayList<Contact>();
    LoadingDialog loadingDialog;
    SideBar sideBar;
    Button cancelButton;
    private WindowManager windowManager;
    /**
     * Built without a Looper argument, so it binds to the thread that creates the activity, which
     * lets handleMessage touch views posted from the reload thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 carries the full saved list from the thread started when the search text
            // becomes empty.
            if (msg.what == 0) { // 查询联系人
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                contacts.clear();
                // The message's list replaces the field, so contacts now refers to the DAO's list;
                // later searches and select-all operate on that list.
                contacts = (ArrayList<Contact>) msg.obj;
                if (contacts.size() == 0) {
                    contentLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("暂无手机联系人");
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);

                }
                adapter = new ContactListAdapter3(LinkManListActivity.this, contacts);
                listView.setAdapter(adapter);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_linkman_activity_list);
        initBackButton();

        // Save compares the selection against this list by real name.
        myContacts = (List<Contact>) this.getIntent().getSerializableExtra("myContactList");

        // Created before initViews because the load task and listeners started there read and
        // write these lists.
        contacts = new ArrayList<Contact>();
        phoneContacts = new ArrayList<Contact>();
        duplicateNames = new ArrayList<>();
        initViews();
    }

    private void initViews() {
        saveButton = (Button) findViewById(R.id.save);
        selectAllText = (TextView) findViewById(R.id.selectall);
        errorText = (TextView) findViewById(R.id.text_error);
        searchLayout = (LinearLayout) findViewById(R.id.contact_l_search);
        searchInput = (EditText) findViewById(R.id.contact_search_input);
        cancelButton = (Button) findViewById(R.id.contact_cancle_bt);
        // The cancel button is shown only while the search text is non-empty.
        cancelButton.setVisibility(View.GONE);
        sideBar = (SideBar) findViewById(R.id.contact_sideBar);

        // hideSoftInput ignores a null token.
        hideSoftInput(searchInput.getWindowToken());
        errorLayout = (LinearLayout) findViewById(R.id.contact_content_error);
        contentLayout = (RelativeLayout) findViewById(R.id.contact_content);
        listView = (ListView) findViewById(R.id.linkman_list);
        // The adapter is still null here; the list gets one after loading or searching.
        listView.setAdapter(adapter);

        // The letter bubble is added straight to the window manager instead of the layout, and
        // sideBar writes the touched letter into it; onDestroy must remove it.
        positionText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        sideBar.setListView(listView);
        positionText.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams
                .WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 2, 24, -3);
        windowManager.addView(positionText, lp);
        sideBar.setTextView(positionText);

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Lowercased and trimmed, so whitespace-only input counts as empty and leads to
                // the full reload below.
                String key = s.toString().toLowerCase().trim();
                if (key.length() > 0) {// 搜索
                    cancelButton.setVisibility(View.VISIBLE);
                    contacts.clear();
                    // Searches what the load task last saved through replaceAllLinkmen, not the
                    // device address book.
                    contacts.addAll(ContactDao.getInstance(LinkManListActivity.this).searchLinkmen(key));
                    if (contacts.size() != 0) {
                        contentLayout.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                        adapter = new ContactListAdapter3(LinkManListActivity.this, contacts);
                        listView.setAdapter(adapter);
                    } else {
                        contentLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("没有符合条件的联系人");
                    }
                } else {
                    // Loads every saved contact off the main thread and posts it as message 0.
                    new Thread() {
                        public void run() {
                            Message msg = handler.obtainMessage(0);
                            msg.obj = ContactDao.getInstance(LinkManListActivity.this).getAllLinkmen();
                            msg.sendToTarget();
                        }
                    }.start();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged with an empty key, which also reloads the
                // full list.
                searchInput.setText("");
                cancelButton.setVisibility(View.GONE);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox box = (CheckBox) view.findViewById(R.id.link_man_checkbox);
                // Taken from the list view's adapter, so it is the contact shown at that row.
                Contact bean = (Contact) ((ListView) parent).getItemAtPosition(position);
                String phone = bean.getPhone();
                // A contact with no number rows keeps a null phone in readPhoneContacts and so
                // cannot be picked.
                if (phone != null) {
                    adapter.toggleChecked(position);
                    // Whether the contact leaves or joins selectedContacts follows the row
                    // checkbox state as read right after toggleChecked.
                    if (box.isChecked()) {
                        selectedContacts.remove(bean);
                    } else {
                        selectedContacts.add(bean);
                    }
                } else {
                    ToastUtil.showShortToastNoGravity(LinkManListActivity.this,
                            "该联系人没有电话无法被选择");
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so names from an earlier save attempt are not shown again.
                duplicateNames.clear();
                if (selectedContacts.size() != 0) {
                    // For each existing contact, the first selected contact with the same real
                    // name is recorded once and the inner loop stops. Example: myContacts [A, B]
                    // and selected [B, C] give duplicateNames [B].
                    for (int i = 0; i < myContacts.size(); i++) {
                        for (int k = 0; k < selectedContacts.size(); k++) {
                            if (myContacts.get(i).getRealName().equals(selectedContacts.get(k).getRealName())) {
                                if (!duplicateNames.contains(selectedContacts.get(k).getRealName())) {
                                    duplicateNames.add(selectedContacts.get(k).getRealName());
                                }
                                break;
                            }
                        }
                    }
                    // With any name match the result waits for the dialog; otherwise it is
                    // returned at once.
                    if (duplicateNames.size() != 0) {
                        showDuplicateDialog();
                    } else {
                        Intent intent = new Intent();
                        // ArrayList is Serializable, so the cast lets the selection travel as an
                        // intent extra.
                        intent.putExtra("linkMainList", (Serializable) selectedContacts);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    ToastUtil.showShortToastNoGravity(LinkManListActivity.this, "请选择联系人");
                }
            }
        });

        // Hidden, so this listener runs only if the view is made visible again.
        selectAllText.setVisibility(View.GONE);
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles and adds every shown contact that has a phone number.
                for (int i = 0; i < contacts.size(); i++) {
                    String p = contacts.get(i).getPhone();
                    if (p != null) {
                        adapter.toggleChecked(i);
                        selectedContacts.add(contacts.get(i));
                    }
                }
            }
        });

        // Started last, after every view and listener exists, because onPreExecute and
        // showLoadResult touch these views.
        LoadContactsTask task = new LoadContactsTask();
        task.execute(new String[0]);
    }

    /**
     * Runs on the load task's worker thread. Queries all contacts sorted by display name with
     * localized collation, then runs one phone query per contact id. Contacts whose name is empty
     * or blank are skipped. Numbers are joined with ','; a number is skipped when the joined
     * string already contains it, so "10086", "10086", "95588" give "10086,95588", and "123" after
     * "1234" is also dropped.
     */
    private void readPhoneContacts() {

        // Cleared so repeated reads do not stack up entries.
        phoneContacts.clear();
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED asc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                // One extra query per contact, filtered by its id.
                Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract
                        .CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);

                String p = null;
                if (!TextUtils.isEmpty(contactName) && !TextUtils.isEmpty(contactName.trim())) {
                    while (phone.moveToNext()) {
                        String phoneNum = phone.getString(phone.getColumnIndex
                                (ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if (p != null) {
                            if (p.contains(phoneNum)) {

                            } else {
                                p = p + ',' + phoneNum;
                            }
                        } else {
                            p = phoneNum;

                        }
                    }
                    // Stores the first letter returned by PinyinHelper alongside the name and
                    // joined numbers.
                    contact.setPinyin(PinyinHelper.getFirstLetter(contactName));
                    contact.setRealName(contactName);
                    contact.setPhone(p);
                    phoneContacts.add(contact);
                    phone.close(); // 操作完别忘了关闭
                }
            }
            cursor.close();
        }
    }

    /**
     * The soft keyboard is hidden only when a window token exists.
     */
    private void hideSoftInput(IBinder iBinder) {
        if (iBinder != null) {
            ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(iBinder, 2);
        }
    }

    /**
     * Sets no result, so the caller receives the default cancelled result.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (windowManager != null) {
            // Removes the letter bubble added in initViews; windowManager is set there.
            windowManager.removeView(positionText);
        }
    }

    /**
     * Shows the dialog first, then sets its text and button listener. The message embeds
     * duplicateNames through List.toString, e.g. "[A, B]". Cancel only dismisses and keeps the
     * selection; done returns the same result as the no-duplicate path.
     */
    private void showDuplicateDialog() {
        final NormalDialog mDialog = new NormalDialog(this, R.style.popup_dialog_style);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowManager((WindowManager) this.getSystemService(Context.WINDOW_SERVICE), null, null);
        mDialog.setCanceledOnTouchOutside(true);

        mDialog.show();

        StringBuilder sb = new StringBuilder();
        sb.append("联系人");
        sb.append(duplicateNames);
        sb.append("已在列表中存在，是否继续添加？");
        mDialog.setContentText(sb.toString());
        mDialog.setButtonsClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.normal_dialog_cancel:
                        mDialog.dismiss();
                        break;
                    case R.id.normal_dialog_done:
                        Intent intent = new Intent();
                        intent.putExtra("linkMainList", (Serializable) selectedContacts);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Raw AsyncTask: doInBackground runs readPhoneContacts off the main thread and onPostExecute
     * runs showLoadResult on it.
     */
    private class LoadContactsTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            return this.loadContacts((String[]) params);
        }

        @Override
        public void onPostExecute(Object o) {
            this.showLoadResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog appears only when nothing is shown yet.
            if (contacts.size() <= 0) {
                loadingDialog = DialogManager.getInstance().showTipDialog(LinkManListActivity.this, "正在加载，请稍候...");
            }
        }

        public String loadContacts(String... params) {
            readPhoneContacts();
            // The returned string is not read by showLoadResult.
            return "";

        }

        /**
         * Runs on the main thread. Replaces the saved linkmen with the fresh device read, so later
         * searches and reloads see it, then appends it to the shown list. The loading dialog is
         * dismissed in both branches.
         */
        public void showLoadResult(String result) {
            if (phoneContacts.size() == 0) {
                contentLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText("暂无手机联系人");
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                ContactDao.getInstance(LinkManListActivity.this).replaceAllLinkmen(phoneContacts);
                if (phoneContacts.size() != 0) {
                    // contacts is empty on the first load unless a search has already filled it.
                    contacts.addAll(phoneContacts);
                    adapter = new ContactListAdapter3(LinkManListActivity.this, contacts);
                    listView.setAdapter(adapter);
                }

            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

}
