/*
 * Shows and edits the settings of one group conversation: its title and member count, a grid of
 * member avatars with add and remove tiles, notification and pin toggles, renaming, clearing
 * history, quitting and disbanding. initViews reads the Conversation from the intent, gets the IM
 * services, fills the header and wires the toggles. onResume then reloads the members through
 * refreshMembers, which converts them to User records, works out whether the current user owns the
 * group, and redraws the grid. Each action calls the conversation asynchronously and reacts in its
 * callback; clearing and disbanding finish with result code 100, which makes the calling chat
 * screen close as well.
 */
package com.zenmeza.cn.wukong.imkit.chat.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Member;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageBuilder;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.GroupUserSelectActivity;
import com.zenmeza.cn.activity.dynamic.DynamicRangePersonActivity;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.main.MainActivity;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.CommonUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.MyGridView;
import com.zenmeza.cn.wukong.screen.ConfirmDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatSettingActivity extends BaseBindActivity {
    /**
     * Comes from the intent extra "conversation" and is read by every handler and callback, so it
     * must be set before onResume calls refreshMembers.
     */
    private Conversation conversation;
    private MessageBuilder messageBuilder;
    private ConversationService conversationService;
    private ChatAvatarAdapter adapter;
    /**
     * Stays null until the first member list arrives, and the adapter reports zero items while it
     * is null. Grid position i shows users.get(i), with the current user at index 0. An entry can
     * be null, which the grid draws without a photo and the item click answers with a toast.
     */
    private List<User> users;
    /**
     * The open id, as a string, of the member whose role is MASTER; convertMembersToUsers sets it.
     */
    private String masterId;
    @Bind(R.id.title_count)
    TextView title_count;
    @Bind(R.id.avatar_grid)
    MyGridView mAvatarGridView;
    @Bind(R.id.group_name_tv)
    TextView group_name_tv;
    @Bind(R.id.group_num_tv)
    TextView group_num_tv;
    @Bind(R.id.group_setting_top)
    CheckBox group_setting_top;
    @Bind(R.id.group_setting_notice)
    CheckBox group_setting_notice;
    /**
     * Set to true in convertMembersToUsers when the current user is the master; it adds the delete
     * tile to the grid.
     */
    private boolean isOwner = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wukongchat_setting;
    }

    @Override
    protected void onResume() {
        // Reloading on every resume makes members added or removed in the picker screens show up
        // when the user comes back here.
        super.onResume();
        this.refreshMembers();
    }

    @Override
    public void initViews() {
        conversation = (Conversation) getIntent().getSerializableExtra("conversation");
        conversationService = IMEngine.getIMService(ConversationService.class);
        messageBuilder = IMEngine.getIMService(MessageBuilder.class);

        adapter = new ChatAvatarAdapter(this);
        mAvatarGridView.setAdapter(adapter);

        setTitleText(conversation.title());
        // Starts from the conversation's own total; refreshMembers replaces it with the size of
        // the loaded list.
        title_count.setText("(" + conversation.totalMembers() + ")");

        group_name_tv.setText(conversation.title());

        group_setting_notice.setChecked(conversation.isNotificationEnabled());
        // A top value greater than 0 means the conversation is pinned; 0 means it is not.
        group_setting_top.setChecked(conversation.getTop() > 0);

        group_setting_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same quit-or-kicked-out check also guards the pin toggle, renaming and
                // quitting, so a former member gets a toast instead of a server call.
                if (conversation.status() == Conversation.ConversationStatus.QUIT
                        || conversation.status() == Conversation.ConversationStatus.KICKOUT) {
                    ToastUtil.showToast("您已经被移除讨论组");
                    return;
                } else {
                    group_setting_notice.setChecked(group_setting_notice.isChecked());
                    // The CheckBox has already flipped itself before this listener runs, so
                    // isChecked() holds the new wanted state; onSuccess reads it again to choose
                    // which toast to show.
                    conversation.updateNotification(group_setting_notice.isChecked(), new Callback<Void>() {
                        @Override
                        public void onProgress(Void v, int progress) {
                        }

                        @Override
                        public void onSuccess(Void v) {
                            if (group_setting_notice.isChecked()) {
                                ToastUtil.showToast("消息通知已打开");
                            } else {
                                ToastUtil.showToast("消息通知已关闭");
                            }
                        }

                        @Override
                        public void onException(String code, String message) {
                        }
                    });
                }
            }
        });

        group_setting_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (conversation.status() == Conversation.ConversationStatus.QUIT
                        || conversation.status() == Conversation.ConversationStatus.KICKOUT) {
                    ToastUtil.showToast("您已经被移除讨论组");
                    return;
                } else {
                    group_setting_top.setChecked(group_setting_top.isChecked());
                    // Sends the new checked state; the callback ignores both the returned
                    // timestamp and any failure.
                    conversation.stayOnTop(group_setting_top.isChecked(), new Callback<Long>() {
                        @Override
                        public void onProgress(Long amount, int progress) {
                        }

                        @Override
                        public void onSuccess(Long timestamp) {
                        }

                        @Override
                        public void onException(String code, String message) {
                        }
                    });
                }
            }
        });
        mAvatarGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past users.size() are the add and delete tiles, whose image
                // views have their own click listeners set in getView, so the item click ignores
                // them.
                if (position >= users.size()) {
                    return;
                }
                User user = users.get(position);
                if (user != null) {
                    Intent intent = new Intent(context, DynamicRangePersonActivity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                } else {
                    showToast("该用户已被禁用！");
                }
            }
        });
    }

    @Override
    @OnClick({R.id.clear_chat_history, R.id
            .quit_btn, R.id.layout_group_name, R.id.disable_btn})
    public void onClick(View view) {
        // Handles the four views that the ViewBinder routes here with debounced listeners.
        switch (view.getId()) {
            case R.id.quit_btn:
                quitGroup();

                break;
            case R.id.layout_group_name:
                if (conversation.status() == Conversation.ConversationStatus.QUIT
                        || conversation.status() == Conversation.ConversationStatus.KICKOUT) {
                    ToastUtil.showToast("您已经被移除讨论组");
                    return;
                } else {
                    Intent intent = new Intent(this, ModifyGroupChatNameActivity.class);
                    intent.putExtra("name", conversation.title());
                    // Request code 100 is matched in onActivityResult, where the new name is read
                    // from the extra "et_new_name".
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.clear_chat_history:
                // 清空聊天记录
                clearChatHistory();
                break;
            case R.id.disable_btn:
                showDisbandDialog();
                break;
            default:
                break;
        }
    }

    private void showDisbandDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("确定要解散该讨论组吗？")
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming does nothing unless the conversation is still valid.
                        if (conversation.isValid()) {
                            conversation.disband(new Callback<Void>() {
                                @Override
                                public void onProgress(Void aVoid, int i) {
                                }

                                @Override
                                public void onSuccess(Void aVoid) {
                                    ToastUtil.showToast("解散成功！");
                                    // Result code 100 tells GroupChatActivity, which started this
                                    // screen with request code 1100, to finish too, so the user
                                    // does not land in a disbanded chat.
                                    setResult(100);
                                    ChatSettingActivity.this.finish();
                                }

                                @Override
                                public void onException(String code, String message) {
                                    ToastUtil.showToast("解散失败，请稍后重试...");
                                }
                            });
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled rename leaves the title unchanged; data is
        // expected to be non-null on success.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    String name = data.getStringExtra("et_new_name");
                    updateGroupName(name);
                    break;
            }
        }
    }

    /**
     * 更新讨论组名称
     *
     * @param name 新名称
     */
    private void updateGroupName(final String name) {
        // The text is the current user's name, then the fixed rename phrase, then the new name.
        // The title and label change locally only after the server reports success.
        Message msg = buildTextMessage(UserCache.getUser(this).getUserName() + "修改讨论组名称为" + name);
        conversation.updateTitle(name, msg, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                ToastUtil.showToast("修改成功！");
                setTitleText(name);
                group_name_tv.setText(name);
            }

            @Override
            public void onException(String code, String reason) {
                ToastUtil.showToast("修改失败！请稍后重试...");
            }

            @Override
            public void onProgress(Void result, int progress) {
            }

        });
    }

    /**
     * 清除聊天记录
     */
    private void clearChatHistory() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("确定要清空聊天记录吗？")
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after the user confirms. On success the screen finishes with
                        // result 100, which also closes the chat screen; the toast uses this
                        // activity as its context even after finish.
                        conversation.clear(new Callback<Void>() {
                            @Override
                            public void onSuccess(Void arg0) {
                                setResult(100);
                                ChatSettingActivity.this.finish();
                                CommonUtil.showToast(ChatSettingActivity.this, "消息记录已清空！");
                            }

                            @Override
                            public void onException(String arg0, String arg1) {
                                CommonUtil.showToast(ChatSettingActivity.this, "消息记录清空失败，请稍后重试...");
                            }

                            @Override
                            public void onProgress(Void arg0, int arg1) {
                            }
                        });
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null);
        dialog.show();
    }

    /**
     * 退出群聊
     */
    private void quitGroup() {
        // A user who has already quit or been kicked out gets a toast and no confirmation dialog.
        if (conversation.status() == Conversation.ConversationStatus.QUIT
                || conversation.status() == Conversation.ConversationStatus.KICKOUT) {
            ToastUtil.showToast("您已经被移除讨论组");
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.quit_confirm))
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Message msg = buildTextMessage(UserCache.getUser(ChatSettingActivity.this).getUserName() +
                                "退出该讨论组");
                        // The progress dialog stays up until the quit callback dismisses it, on
                        // both success and failure.
                        ConfirmDialog.show(ChatSettingActivity.this, getString(R.string.quiting));
                        conversation.quit(msg, new Callback<Void>() {
                            @Override
                            public void onSuccess(Void arg0) {
                                Log.e(tag, "[onSuccess] quit");
                                ConfirmDialog.dismiss();
                                // After quitting, the app goes to MainActivity instead of
                                // returning a result to the chat screen; on failure the user stays
                                // here with only a log entry.
                                startActivity(new Intent(ChatSettingActivity.this, MainActivity.class));
                                ChatSettingActivity.this.finish();
                            }

                            @Override
                            public void onException(String code, String reason) {
                                ConfirmDialog.dismiss();
                                Log.e(tag, "[onException] quit; code: " + code
                                        + "reason: " + reason);
                            }

                            @Override
                            public void onProgress(Void arg0, int arg1) {
                            }
                        });
                    }
                }).setNegativeButton(getString(R.string.cancel), null);
        dialog.show();
    }

    private void refreshMembers() {
        // 仅群聊会话加载成员
        if (conversation.type() == 2) {
            // The loading dialog is dismissed in both callbacks, so the screen never stays
            // blocked.
            showLoadingDialog();
            conversationService.listMembers(new Callback<java.util.List<Member>>() {
                @Override
                public void onProgress(java.util.List<Member> data, int progress) {
                }

                @Override
                public void onSuccess(java.util.List<Member> result) {
                    // The conversion and view updates are wrapped so that a thrown exception still
                    // reaches dismissProgressDialog below.
                    try {
                        users = convertMembersToUsers(result);
                        Log.e(tag, "refreshData onSuccess, mUserList: " + users);
                        // Both labels use the loaded list's size; for example, 5 members give "5人"
                        // and "(5)".
                        group_num_tv.setText(result.size() + "人");
                        title_count.setText("(" + result.size() + ")");
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dismissProgressDialog();

                }

                @Override
                public void onException(String code, String reason) {
                    dismissProgressDialog();
                    Log.e(tag, "refreshData onException, code: " + code + "reason: " +
                            reason);
                }
            }, conversation.conversationId(), 0, 100);
        }
    }

    /**
     * Delegates to the MessageBuilder obtained in initViews, so it must not be called before
     * initViews.
     */
    private Message buildTextMessage(String text) {
        return messageBuilder.buildTextMessage(text);
    }


    /**
     * Lays out the grid as the members at positions 0 to n-1, an add tile at n and, for the owner,
     * a delete tile at n+1. With 3 members and the owner viewing, getCount gives 5: avatars at
     * 0–2, add at 3, delete at 4.
     */
    public class ChatAvatarAdapter extends BaseAdapter {
        private Context context;

        public ChatAvatarAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            if (users == null) {
                return 0;
            }
            // 成员之后是添加按钮，群主另有删除按钮
            if (isOwner) {
                return users.size() + 2;
            } else {
                return users.size() + 1;
            }
        }

        @Override
        public Object getItem(int arg0) {
            // getItem and getItemId return placeholders; the grid's item click reads users
            // directly by position.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is inflated on every call, and convertView is never reused.
            View item = LayoutInflater.from(context).inflate(R.layout.chat_avatar_item, null);


            ImageView iconIv = (ImageView) item.findViewById(R.id.avatar_iv);
            TextView nameTv = (TextView) item.findViewById(R.id.name_tv);
            TextView node = (TextView) item.findViewById(R.id.node);


            // This is the add tile. It hides the name label and passes the current member list and
            // group id to the user picker.
            if (position == users.size()) {
                iconIv.setImageDrawable(context.getResources().getDrawable(R
                        .drawable.ic_grid_item_add_btn1));
                nameTv.setVisibility(View.GONE);

                iconIv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(context, GroupUserSelectActivity
                                .class);
                        intent.putExtra("select_type", "1");
                        intent.putExtra("sign", 1);
                        // The cast works because users is always assigned the ArrayList built by
                        // convertMembersToUsers.
                        intent.putExtra("userList", (Serializable) users);
                        intent.putExtra("groupId", conversation.conversationId());
                        startActivity(intent);
                    }
                });

            } else if (position == users.size() + 1) {
                iconIv.setImageDrawable(context.getResources().getDrawable(R
                        .drawable.ic_grid_item_delete_btn1));
                nameTv.setVisibility(View.GONE);

                iconIv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RemoveMemberActivity.class);
                        intent.putExtra("userList", (Serializable) users);
                        intent.putExtra("groupId", conversation.conversationId());
                        startActivity(intent);
                    }
                });

            } else {

                User user = users.get(position);
                if (user != null) {
                    // The avatar address is a fixed base followed by the user's thumbnail path.
                    ImageLoaderHelper.loadHeadImage(ChatSettingActivity.this, "https://img.example:8888/" + user
                            .getMinPhoto(), iconIv);
                    if (!TextUtils.isEmpty(user.getUserName())) {
                        nameTv.setText(user.getUserName());
                    }
                    // User state "0" shows the node marker and "1" hides it; any other value
                    // leaves the marker as the layout defines it.
                    if ("0".equals(user.getUserState())) {
                        node.setVisibility(View.VISIBLE);
                    } else if ("1".equals(user.getUserState())) {
                        node.setVisibility(View.GONE);
                    }
                }

                // The name label is shown even for a null user, in which case it keeps the
                // layout's default text.
                nameTv.setVisibility(View.VISIBLE);
            }

            return item;
        }
    }

    /**
     * Keeps the members in their order, except that the current user, matched by comparing the
     * cached user id with each member's open id as a string, is inserted at index 0. For example,
     * members [A, me, B] become [me, A, B]. As a side effect it records masterId, and if the
     * current user is the master it shows the disband button and sets isOwner.
     */
    public ArrayList<User> convertMembersToUsers(List<Member> members) {
        ArrayList<User> users = new ArrayList<>();
        for (Member member : members) {
            if (UserCache.getUser(this).getUserId().equals(member.user().openId() + "")) { //自己位置移到第一个
                // Uses the cached current-user object for that entry; every other member is looked
                // up in the local user DAO.
                users.add(0, UserCache.getUser(this));
            } else {
                users.add(UserDao.getInstance(this).getByUserId(member.user().openId() + ""));
            }
            if (member.roleType() == Member.RoleType.MASTER) {
                masterId = member.user().openId() + "";
                if (UserCache.getUser(this).getUserId().equals(masterId)) {
                    findViewById(R.id.disable_btn).setVisibility(View.VISIBLE);
                    isOwner = true;
                }
            }
        }
        return users;
    }

}
