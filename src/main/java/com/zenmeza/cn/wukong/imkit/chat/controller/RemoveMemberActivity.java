/*
 * Lets the user tick members of a group and remove them. onCreate reads the "userList" and
 * "groupId" extras and the IM services. initViews filters and sorts the users, wires a SideBar and
 * a floating letter view attached to the window, and sets up the list and the remove button.
 * Confirming the dialog takes the ticked users from MemberSelectAdapter and passes them to
 * removeMembers, which builds a text notice naming them, asks the conversation service to remove
 * them and finishes on success. The adapter keeps check states in a parallel list indexed by
 * position and draws letter headers from each user's pinyin.
 */
package com.zenmeza.cn.wukong.imkit.chat.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageBuilder;
import com.alibaba.wukong.im.utils.Utils;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.PinyinHelper;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RemoveMemberActivity extends BaseActivity {

    private Button addButton;
    private SideBar sideBar;
    private TextView mDialogText;

    private ListView listView;
    private List<User> users;
    private MemberSelectAdapter adapter;
    private String groupId;
    private ConversationService conversationService;
    private MessageBuilder messageBuilder;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_member);
        initBackButton();
        users = (List<User>) getIntent().getSerializableExtra("userList");
        groupId = getIntent().getStringExtra("groupId");

        conversationService = IMEngine.getIMService(ConversationService.class);
        messageBuilder = IMEngine.getIMService(MessageBuilder.class);
        initViews();
    }


    /**
     * Returns null for null or empty input; otherwise drops null entries and the logged-in user,
     * matched by user id, and sorts the rest by pinyin ascending. Example: pinyin "zhang", self,
     * "li" gives "li", "zhang".
     */
    public List<User> filterAndSortUsers(List<User> users) {
        List<User> filtered = new ArrayList<User>();
        if (users == null || users.size() == 0) {
            return null;
        }

        for (User user : users) {
            if (user == null || UserCache.getUser(this).getUserId().equals(user.getUserId())) continue;
            filtered.add(user);
        }
        Collections.sort(filtered, new Comparator<User>() {
            @Override
            public int compare(User user1, User user2) {
                if (user1 != null && user2 != null) {
                    return user1.getPinyin().compareTo(user2.getPinyin());
                }
                return 0;
            }
        });
        return filtered;
    }

    /**
     * 初始化
     */

    private void initViews() {
        listView = (ListView) findViewById(R.id.contact_select_lv);
        addButton = (Button) findViewById(R.id.contact_title_add_btn);
        sideBar = (SideBar) findViewById(R.id.contact_select_sideBar);
        // The window manager floats mDialogText over the activity; onDestroy removes it again.
        WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        sideBar.setListView(listView);
        mDialogText = (TextView) LayoutInflater.from(this).inflate(
                R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        // Not focusable and not touchable, so the floating letter overlay never takes input from
        // the list beneath it.
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mDialogText, mParams);
        sideBar.setTextView(mDialogText);
        // The adapter can receive null when no members are left; getCount treats that as zero
        // rows.
        adapter = new MemberSelectAdapter(this, filterAndSortUsers(users));
        listView.setAdapter(adapter);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(RemoveMemberActivity.this);
                builder.setTitle("确定要移除这些成员吗？").setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // Removal only starts after the user confirms the dialog.
                        if (adapter != null) {
                            List<User> userList = adapter.getSelectedUsers();
                            removeMembers(groupId,userList);
                        }

                    }
                }).setNegativeButton(getString(R.string.cancel), null);
                builder.show();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row flips its check state.
                adapter.toggleSelection(position, true);
            }
        });
    }


    /**
     * Each user id becomes a long through Utils.toLong, and the names are joined with commas. For
     * users A and B the builder holds "A,B,", and removeLastChar trims it to "A,B" for the notice
     * "<current user>把A,B移除了讨论组".
     */
    public void removeMembers(String groupId,List<User> users) {
        Long[] openIds = new Long[users.size()];
        StringBuilder sb=new StringBuilder();
        for (int i = 0; i < users.size(); i++) {
            openIds[i] = Utils.toLong(users.get(i).getUserId());
            sb.append(users.get(i).getUserName()+",");
        }
        String s= UserCache.getUser(this).getUserName()+"把"+StringUtil.removeLastChar(sb.toString())+"移除了讨论组";
        Message message= messageBuilder.buildTextMessage(s);
        // Success shows a toast and closes the screen; failure shows a toast and stays open so the
        // user can try again.
        conversationService.removeMembers(new Callback<List<Long>>() {
            @Override
            public void onProgress(List<Long> data, int progress) {

            }

            @Override
            public void onSuccess(List<Long> data) {
                ToastUtil.showToast("移除成功");
                finish();
            }

            @Override
            public void onException(String code, String message) {
                ToastUtil.showToast("移除失败");
            }
        }, groupId,message,openIds);
    }


    @Override
    protected void onDestroy() {
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(mDialogText);
        super.onDestroy();
    }

    /**
     * 成员选择Adapter
     */
    public class MemberSelectAdapter extends BaseAdapter implements SectionIndexer {
        private boolean multiSelect = false;
        private Context context;
        private List<User> users;
        /**
         * One Boolean per position in the same order as users, all false at construction;
         * toggleSelection flips entries.
         */
        List<Boolean> checkedStates;
        /**
         * Reused buffer: getSelectedUsers clears and refills this same list on every call.
         */
        List<User> selectedUsers;

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        public MemberSelectAdapter(Context context, List<User> users) {
            this.context = context;
            this.users = users;
            checkedStates = new ArrayList<Boolean>();
            selectedUsers = new ArrayList<User>();
            initCheckStates(users);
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Rows are recycled, and their child views are cached in a ViewHolder stored as the
            // view's tag.
            ViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.select_contact_list_item, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.contact_title_tv);
                holder.nameView = (TextView) view.findViewById(R.id.tv_coll_name);
                holder.companyView = (TextView) view.findViewById(R.id.vt_dep_company_name);
                holder.nodeView = (TextView) view.findViewById(R.id.node);
                holder.headView = (ImageView) view.findViewById(R.id.select_iv_per_user_head);
                holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox_adduser);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            User user = users.get(position);
            if (null == user) {
                return view;
            }
            // A letter header shows on the first row and wherever the letter differs from the row
            // above. Example: Li, Liu, Wang gives "L" on row 0, none on row 1 and "W" on row 2.
            String currentname = PinyinHelper.getFirstLetter(user.getPinyin());

            if (position == 0) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(currentname);
            } else {
                User preuser = users.get(position - 1);
                String prename = PinyinHelper.getFirstLetter(preuser.getPinyin()).toString().trim();

                if (currentname.equals(prename)) {
                    holder.titleView.setVisibility(View.GONE);
                    holder.titleView.setText(currentname);
                } else {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(currentname);
                }
            }

            // State "0" shows the node view and "1" hides it; any other value leaves the recycled
            // row's visibility unchanged.
            if ("0".equals(user.getUserState())) {
                holder.nodeView.setVisibility(View.VISIBLE);
            } else if ("1".equals(user.getUserState())) {
                holder.nodeView.setVisibility(View.GONE);
            }

            ImageLoaderHelper.loadHeadImage(context, AppConstants.ApiUrlBuilder.buildApiUrl(user.getMinPhoto()), holder.headView);

            holder.nameView.setText(user.getUserName());
            // Shows "department-post" when both are non-empty, and only the non-empty one when the
            // other is empty. It is blank otherwise, including when either is null. Example:
            // "Sales" with "" shows "Sales".
            if (!(user.getDepartName() == null) && !(user.getPost() == null)
                    && !user.getDepartName().equals("") && !user.getPost().equals("")) {
                holder.companyView.setText(user.getDepartName() + "-"
                        + user.getPost());
            } else if (!(user.getDepartName() == null)
                    && !(user.getPost() == null)
                    && !user.getDepartName().equals("")
                    && user.getPost().equals("")) {
                holder.companyView.setText(user.getDepartName());
            } else if (!(user.getDepartName() == null)
                    && !(user.getPost() == null)
                    && user.getDepartName().equals("")
                    && !user.getPost().equals("")) {
                holder.companyView.setText(user.getPost());
            } else {
                holder.companyView.setText("");
            }
            // The checkbox mirrors checkedStates; the list is empty only when no users were given.
            if (this.checkedStates.size() > 0) {
                if (this.checkedStates.get(position)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            }
            return view;
        }

        @Override
        public Object[] getSections() {
            return new Object[0];
        }

        private void initCheckStates(List<User> users) {
            // no members left after filtering
            if (users == null) {
                return;
            }
            for (int i = 0; i < users.size(); i++) {
                checkedStates.add(i, false);
            }
        }

        /**
         * The result is rebuilt on each call and holds only the users ticked at that moment.
         */
        public List<User> getSelectedUsers() {
            selectedUsers.clear();
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i)) {
                    // The contains check uses User.equals to keep a user from being added twice.
                    if (!selectedUsers.contains(users.get(i))) {
                        selectedUsers.add(users.get(i));
                    }
                }
            }
            return selectedUsers;
        }

        @Override
        public int getPositionForSection(int section) {
            // Compares the section number as a character code with each user's first pinyin letter
            // and returns the first matching index, or -1. Example: section 'W' finds the first W
            // user.
            for (int i = 0; i < users.size(); i++) {
                if (PinyinHelper.getFirstLetter(users.get(i).getPinyin()).charAt(
                        0) == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        public void toggleSelection(int position, boolean multiSelect) {
            // The state flips on each call, and notifyDataSetChanged redraws the checkboxes from
            // it.
            if (checkedStates.get(position)) {
                checkedStates.set(position, false);
            } else {
                checkedStates.set(position, true);
            }
            this.multiSelect = multiSelect;
            notifyDataSetChanged();
        }

        public class ViewHolder {
            public TextView titleView;
            public TextView nameView;
            public TextView companyView;
            public TextView nodeView;
            public ImageView headView;
            public CheckBox checkBox;
        }
    }
}
