/*
 * Fetches the user's contact list from the server and lets the user pick one or several people,
 * returning the picks as the activity result. onCreate reads the title, any users picked earlier
 * and the selection mode from the intent. setUpContacts then adds an overlay text view for the
 * side bar and either starts LoadContactsTask or shows a network error. When the response passes
 * the session check and parses to a non-empty list, a ContactAdapter is built with the earlier
 * picks marked. Row taps toggle or single-select flags in that adapter, and the save view gathers
 * the checked users and returns them under "userList".
 */
package com.zenmeza.cn.activity.workreport;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.PinyinHelper;
import com.zenmeza.cn.widget.SideBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelecteWRSendActivity extends BaseActivity {

    @Bind(R.id.tv_error)
    TextView tvError;
    @Bind(R.id.listview)
    ListView listview;
    @Bind(R.id.sideBar)
    SideBar sideBar;
    @Bind(R.id.select_layout)
    RelativeLayout selectLayout;
    private ContactAdapter adapter;
    /**
     * Users picked before this screen opened, taken from the "users" extra; when it is null or
     * empty no row starts checked.
     */
    public List<User> selectedUsers;

    private WindowManager windowManager;
    /**
     * Floating letter label added directly to the window in setUpContacts and removed in
     * onDestroy; it starts invisible and is handed to the side bar.
     */
    TextView overlayText;

    /**
     * 1 lets several users be checked, 0 allows only one; with any other value row taps change
     * nothing.
     */
    public int selectType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_report_user_select);
        ButterKnife.bind(this);
        initBackButton();
        setTitleText(getIntent().getStringExtra("title"));
        selectedUsers = (List<User>) getIntent().getSerializableExtra("users");
        selectType = getIntent().getIntExtra("selectType", 0);
        setUpContacts();
    }

    @OnItemClick(R.id.listview)
    void onItemClick(int position) {
        // The list has no rows until an adapter is set after a successful load, so adapter is
        // never null when a tap arrives.
        if (selectType == 1) {
            adapter.toggleItem(position);
        } else if (selectType == 0) {
            adapter.selectSingle(position);
        }
    }

    @OnClick(R.id.save)
    public void onClick() {
        // The adapter only exists after a load that returned at least one user; before that, save
        // does nothing and the screen stays open.
        if (adapter != null) {
            List<User> users = adapter.getSelectedUsers();
            Intent intent = new Intent();
            // The adapter's result is an ArrayList, so the cast to Serializable lets it go into
            // the intent through putExtra.
            intent.putExtra("userList", (Serializable) users);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the overlay added in setUpContacts so the window manager no longer holds a view
        // tied to this activity.
        windowManager.removeViewImmediate(overlayText);
    }


    private void setUpContacts() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        sideBar.setListView(listview);
        overlayText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        overlayText.setVisibility(View.INVISIBLE);
        // Sized to its content and marked not touchable and not focusable, so the overlay never
        // takes taps or key input from the list beneath it; TRANSLUCENT lets it be drawn with
        // transparency.
        WindowManager.LayoutParams param = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        windowManager.addView(overlayText, param);
        sideBar.setTextView(overlayText);

        // Without a network the request is skipped and the error text replaces the list; which
        // message appears depends on what checkNetworkOrToast returns.
        if (NetworkUtil.getInstance().hasNetwork(this)) {
            // The current user's id is the only parameter; requestUsers reads it back as
            // params[0].
            new LoadContactsTask().execute(new String[]{userId});
        } else {
            selectLayout.setVisibility(View.GONE);
            tvError.setText(NetworkUtil.getInstance().checkNetworkOrToast(this) ? R.string.load_no_data : R.string.net_error);
            tvError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Raw AsyncTask: the array passed to execute is cast back to String[] in doInBackground, and
     * the Object result is the response string. onPreExecute and onPostExecute run on the main
     * thread, so handleResponse can update views.
     */
    private class LoadContactsTask extends AsyncTask {
        LoadingDialog loadingDialog;

        protected String requestUsers(String... params) {
            return ApiRequests.postUserIdToUrl(ApiUrls.userList, params[0]);
        }

        @Override
        protected void onPreExecute() {
            // Kept in a field so handleResponse can dismiss it once the response arrives.
            loadingDialog = DialogManager.getInstance().showDialog(context);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestUsers((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((String) o);
        }

        protected void handleResponse(String response) {
            // The dialog is dismissed first; nothing else below runs unless the session check
            // accepts the response.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // A response the session check rejects leaves the adapter unset and shows the error
            // text instead of the list.
            if (SessionManager.getInstance().handleResponseCode(context, response)) {
                try {
                    // If parsing throws, the exception is only printed and the visibility changes
                    // below are skipped.
                    List<User> users = JsonParser.getInstance().parseUsers(response);
                    if (users != null && users.size() > 0) {
                        // The adapter is built only here, from the parsed users and the picks
                        // passed in by the caller.
                        adapter = new ContactAdapter(context, users, selectedUsers);
                        listview.setAdapter(adapter);
                        selectLayout.setVisibility(View.VISIBLE);
                        tvError.setVisibility(View.GONE);
                    } else {
                        selectLayout.setVisibility(View.GONE);
                        tvError.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                selectLayout.setVisibility(View.GONE);
                tvError.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Backs the contact list. It keeps one checked flag per user, in the same order as users, and
     * shows section headers from each user's pinyin first letter. Of the SectionIndexer methods,
     * only getPositionForSection maps anything.
     */
    public class ContactAdapter extends BaseAdapter implements SectionIndexer {


        /**
         * Holds a row's views, found once when the row is inflated and reused whenever that view
         * is recycled.
         */
        public class ContactViewHolder {
            public CheckBox checkBox;
            public TextView titleView;
            public TextView nameView;
            public TextView companyView;
            public ImageView avatarView;
        }

        private Context context;
        private List<User> users;

        /**
         * Same length and order as users; every method indexes it by list position.
         */
        List<Boolean> checkedStates;
        /**
         * Result list that getSelectedUsers fills; it is separate from the caller's list, which is
         * used only to set flags.
         */
        List<User> selectedUsers;


        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        public ContactAdapter(Context context, List<User> users, List<User> selectedUsers) {
            this.context = context;
            this.users = users;
            checkedStates = new ArrayList<Boolean>();
            // The field starts empty; the constructor parameter of the same name only feeds
            // markPreselected.
            this.selectedUsers = new ArrayList<>();
            // Every flag must exist before markPreselected sets any of them to true.
            initCheckedStates(users);
            if (selectedUsers != null && selectedUsers.size() > 0) {
                markPreselected(selectedUsers);
            }
        }

        private void initCheckedStates(List<User> users) {
            for (int i = 0; i < users.size(); i++) {
                checkedStates.add(i, false);
            }
        }

        /**
         * For each earlier pick, scans users for the first one with an equal non-null userId and
         * checks it. A null entry on either side ends the scan for that pick. Example: picks with
         * ids 7 and 9 against users with ids 3, 7 and 9 check positions 1 and 2.
         */
        private void markPreselected(List<User> selectedUsers) {
            if (selectedUsers == null || selectedUsers.size() == 0) {
                return;
            }
            for (int i = 0; i < selectedUsers.size(); i++) {
                for (int j = 0; j < users.size(); j++) {
                    if (selectedUsers.get(i) == null || users.get(j) == null) {
                        break;
                    }
                    if (selectedUsers.get(i).getUserId() != null && users.get(j).getUserId() != null &&
                            selectedUsers.get(i).getUserId().equals(users.get(j).getUserId())) {
                        checkedStates.set(j, true);
                        break;
                    }
                }
            }
        }


        @Override
        public int getCount() {
            return users == null ? 0 : users.size();
        }

        public User getUser(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ContactViewHolder holder = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.select_contact_list_item, null);
                holder = new ContactViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.contact_title_tv);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_coll_name);
                holder.companyView = (TextView) convertView.findViewById(R.id.vt_dep_company_name);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.select_iv_per_user_head);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_adduser);
                convertView.setTag(holder);
            } else {
                holder = (ContactViewHolder) convertView.getTag();
            }

            final User user = users.get(position);

            // Section header: shown on the first row and wherever the first letter differs from
            // the row above; letters A, A, B give headers on rows 0 and 2.
            String currentChar = PinyinHelper.getFirstLetter(user.getPinyin());
            if (position == 0) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(currentChar);
            } else {
                String previousChar = PinyinHelper.getFirstLetter(users.get(position - 1).getPinyin()).toString().trim();
                if (currentChar.equals(previousChar)) {
                    holder.titleView.setVisibility(View.GONE);
                    holder.titleView.setText(currentChar);
                } else {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(currentChar);
                }
            }
            String url = AppConstants.ApiUrlBuilder.buildApiUrl(user.getMinPhoto());

            ImageLoaderHelper.loadHeadImage(context, url, holder.avatarView);
            holder.nameView.setText(user.getUserName());
            // The subtitle reads "Dept-Post" when both are non-empty and one of them alone when
            // the other is empty. It is blank when both are empty or either is null. For
            // department "Sales" and post "" it shows "Sales".
            if (user.getDepartName() != null && user.getPost() != null && !user.getDepartName().equals("") && !user.getPost().equals("")) {
                holder.companyView.setText(user.getDepartName() + "-" + user.getPost());
            } else if (user.getDepartName() != null && user.getPost() != null && !user.getDepartName().equals("") && user.getPost().equals("")) {
                holder.companyView.setText(user.getDepartName());
            } else if (user.getDepartName() != null && user.getPost() != null && user.getDepartName().equals("") && !user.getPost().equals("")) {
                holder.companyView.setText(user.getPost());
            } else {
                holder.companyView.setText("");
            }

            // The check box is set both ways because a recycled row still shows the state of the
            // row it last displayed.
            if (checkedStates.size() > 0) {
                if (checkedStates.get(position)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            }
            return convertView;
        }

        @Override
        public Object[] getSections() {
            // No section objects are offered; the side bar's letter-to-row lookup goes through
            // getPositionForSection instead.
            return new Object[0];
        }

        /**
         * Appends each checked user, in list order, that the result list does not already contain
         * (contains compares with User's equals), then returns that same list. Entries stay in it
         * across calls.
         */
        public List<User> getSelectedUsers() {
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i) && !selectedUsers.contains(users.get(i))) {
                    selectedUsers.add(users.get(i));
                }
            }
            return selectedUsers;
        }

        /**
         * Treats section as a character code and returns the first row whose pinyin first letter
         * matches it, so section 'B' (66) gives the first B row; returns -1 when no row starts
         * with that letter.
         */
        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < users.size(); i++) {
                String l = PinyinHelper.getFirstLetter(users.get(i).getPinyin());
                char firstChar = l.charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }


        /**
         * Multi-select: flips only the tapped flag and redraws, leaving every other row as it was.
         */
        public void toggleItem(int position) {
            if (checkedStates.get(position)) {
                checkedStates.set(position, false);
            } else {
                checkedStates.set(position, true);
            }
            notifyDataSetChanged();
        }

        /**
         * Single-select: clears every flag, then checks the tapped row. The test after clearing
         * always reads false, so tapping the row that is already selected keeps it selected.
         */
        public void selectSingle(int position) {

            for (int i = 0; i < users.size(); i++) {
                checkedStates.set(i, false);
            }
            if (checkedStates.get(position)) {
                checkedStates.set(position, false);
            } else {
                checkedStates.set(position, true);
            }
            notifyDataSetChanged();
        }
    }
}
