/*
 * Lets the user pick people on two stacked fragments, a user list at index 0 and a department list
 * at index 1, then either adds them to an existing group conversation or creates a new
 * conversation. The fragments report each pick through setUserSelected into selectedUsers, which
 * the confirm button reads. When groupId is non-empty and sign is 1, confirm calls addMembers on
 * that conversation; otherwise it creates a conversation whose type depends on how many users were
 * picked. Both paths send a text message built from the picked names, and each finishes the
 * activity on success.
 */
package com.zenmeza.cn.activity;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageBuilder;
import com.alibaba.wukong.im.utils.Utils;
import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.CommonUtil;
import com.zenmeza.cn.wukong.screen.ConfirmDialog;
import com.zenmeza.cn.wukong.imkit.chat.controller.GroupChatActivity;
import com.zenmeza.cn.wukong.imkit.chat.controller.SingleChatActivity;
import com.zenmeza.cn.wukong.imkit.session.item.GroupConversationItem;
import com.zenmeza.cn.wukong.imkit.session.item.SingleConversationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择加入群组用户
 *
 */
public class GroupUserSelectActivity extends BaseActivity {

	private Fragment[] fragments;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	/**
	 * Changed only by setUserSelected. Picking the same user twice adds two entries, and unpicking
	 * removes only the first equal one.
	 */
	public List<User> selectedUsers = new ArrayList<User>();
	public List<User> userList;
	View titleBar;
	/**
	 * Read from the "sign" extra with a default of 0. Confirm takes the add-members path only when
	 * this is 1 and groupId is non-empty.
	 */
	int sign = 0;
	/**
	 * selectType starts as "0" but is overwritten in onCreate by the "select_type" extra, which is
	 * null when the extra is absent.
	 */
	String groupId, selectType = "0";
	TextView confirmButton;
	GroupUserSelectActivity activity = this;
	private ConversationService conversationService;
	private MessageBuilder messageBuilder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_group_user_select);
		initBackButton();
		conversationService = IMEngine.getIMService(ConversationService.class);
		messageBuilder = IMEngine.getIMService(MessageBuilder.class);
		Intent intent = getIntent();
		groupId = intent.getStringExtra("groupId");
		sign = intent.getIntExtra("sign", 0);
		selectType = intent.getStringExtra("select_type");
		// Unchecked cast of the serialized extra. A missing extra gives null, which is replaced by
		// an empty list so later reads need no null check.
		userList = (List<User>) intent.getSerializableExtra("userList");
		if (userList == null) {
			userList = new ArrayList<User>();
		}
		initViews();
		fragments = new Fragment[2];
		fragmentManager = getSupportFragmentManager();
		// Both fragments come from the layout by id. The index order matters, because onClick and
		// onBackPressed decide what to do from whether index 0 is visible.
		fragments[0] = fragmentManager.findFragmentById(R.id.contactUserSelectFrag);
		fragments[1] = fragmentManager.findFragmentById(R.id.contactDepartSelectFrag);
		// Hides both fragments and then shows index 0, so the user list is the only one visible at
		// start.
		transaction = fragmentManager.beginTransaction().hide(fragments[0]);
		transaction.hide(fragments[1]);
		transaction.show(fragments[0]).commit();
	}

	private void initViews() {
		confirmButton = (TextView) findViewById(R.id.group_user_select_btn);
		titleBar = findViewById(R.id.title_bar);

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// While the department fragment is visible, confirm creates nothing. It only posts
				// a StageStatistic event on the default EventBus.
				if (fragments[0].isVisible()) {
					if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
						// Example: groupId "g1", sign 1 and two picks lead to addMembers("g1"). An
						// empty groupId or any sign other than 1 leads to createGroupChat, even
						// when groupId is set.
						if (!TextUtils.isEmpty(groupId) && sign == 1) {
							if (selectedUsers != null && selectedUsers.size() > 0) {
								addMembers(groupId);
							} else {
								ToastUtil.showToast("请选择要加入的人员");
							}
						} else {
							createGroupChat();
						}
					}
				} else if (fragments[1].isVisible()) {
					EventBus.getDefault().post(new StageStatistic(44));
				}
			}
		});

	}

	/**
	 * Shows only the department fragment and sets its title. onBackPressed reverses this instead
	 * of closing the page.
	 */
	public void showDepartFragment() {
		setTitleText("选择部门");
		transaction = fragmentManager.beginTransaction().hide(fragments[0]);
		transaction.hide(fragments[1]);
		transaction.show(fragments[1]).commit();
	}

	@Override
	public void onBackPressed() {
		if (fragments[0].isVisible()) {
			finish();
		} else {
			setTitleText("选择用户");
			transaction = fragmentManager.beginTransaction().hide(fragments[0]);
			transaction.hide(fragments[1]);
			transaction.show(fragments[0]).commit();
		}
	}

	public void setUserSelected(User user, boolean selected) {
		if (selected) {
			selectedUsers.add(user);
		} else {
			selectedUsers.remove(user);
		}
	}

	/**
	 * 创建新的讨论组对话
	 */
	private void createGroupChat() {
		final List<Long> memberIds = new ArrayList<>();

		final StringBuilder titleBuilder = new StringBuilder();
		final StringBuilder memberBuilder = new StringBuilder();
		// The member string begins with userId and has a trailing comma. Example: userId 7 with
		// picks 12 and 15 gives "7,12,15,". memberIds holds only the picks, so size counts only
		// the selected users.
		memberBuilder.append(userId).append(",");
		for (int i = 0; i < selectedUsers.size(); i++) {
			User item = selectedUsers.get(i);
			titleBuilder.append(item.getUserName()).append(",");
			memberBuilder.append(item.getUserId()).append(",");
			memberIds.add(Utils.toLong(item.getUserId()));
		}
		final String title = StringUtil.removeLastChar(titleBuilder.toString());
		final int size = memberIds.size();
		// The empty-selection check runs after the loop, so no progress dialog or request appears
		// when nothing was picked.
		if (size == 0) {// 人数为零 直接返回
			CommonUtil.showToast(this, "请选择要邀请的成员");
			return;
		}
		ConfirmDialog.showProgress(this, getString(R.string.chat_create_doing));
		Long[] array = memberIds.toArray(new Long[size]);
		String txt = getString(R.string.chat_create_sysmsg, ConfirmDialog.getCurrentUserName());
		Message message = IMEngine.getIMService(MessageBuilder.class).buildTextMessage(txt);
		// The progress dialog is dismissed on both outcomes: in openConversation on success, and
		// in onException on failure.
		Callback<Conversation> callback = new Callback<Conversation>() {
			@Override
			public void onSuccess(Conversation data) {
				openConversation(data);
			}

			@Override
			public void onProgress(Conversation data, int progress) {
			}

			@Override
			public void onException(String code, String reason) {
				ConfirmDialog.dismissProgress();
				CommonUtil.showToastById(GroupUserSelectActivity.this, R.string.chat_create_fail);
			}

			public void openConversation(Conversation conversation) {
				ConfirmDialog.dismissProgress();
				Intent intent;
				// size is captured when the call is made. Exactly one pick opens the single-chat
				// screen; two or more open the group-chat screen. Both receive the same title.
				if (size == 1) {
					intent = new Intent(GroupUserSelectActivity.this, SingleChatActivity.class);
					intent.putExtra("session_conversation", new SingleConversationItem(conversation));
					intent.putExtra("title", title);
					startActivity(intent);
				} else {
					intent = new Intent(GroupUserSelectActivity.this, GroupChatActivity.class);
					intent.putExtra("session_conversation", new GroupConversationItem(conversation));
					intent.putExtra("title", title);
					startActivity(intent);
				}
				finish();
			}
		};
		// 会话类型：单聊为1，群聊为2
		IMEngine.getIMService(ConversationService.class).createConversation(callback, title, memberBuilder.toString(), message, (size == 1 ? 1 : 2), array);
	}

	/**
	 * 加人
	 * @param conversationId
	 */
	private void addMembers(String conversationId) {
		// The ids follow the order of selectedUsers, the same order as the names in the title.
		Long[] ids = new Long[selectedUsers.size()];
		StringBuilder titleBuilder = new StringBuilder();
		for (int i = 0; i < selectedUsers.size(); i++) {
			titleBuilder.append(selectedUsers.get(i).getUserName()).append(",");
			ids[i] = Utils.toLong(selectedUsers.get(i).getUserId());
		}
		String title = StringUtil.removeLastChar(titleBuilder.toString());
		// 添加系统提示信息
		String txt = UserCache.getUser(this).getUserName() + "邀请了" + title + "加入了群聊";
		Message message = messageBuilder.buildTextMessage(txt);
		Callback<List<Long>> callback = new Callback<List<Long>>() {
			@Override
			public void onSuccess(List<Long> data) {
				// 加入群聊天成功 结束页面
				onMembersAdded(data);
			}

			@Override
			public void onProgress(List<Long> data, int progress) {
			}

			@Override
			public void onException(String code, String reason) {
				// On failure only a toast appears and the page stays open, so the selection is
				// still there and the user can retry.
				CommonUtil.showToast(GroupUserSelectActivity.this, GroupUserSelectActivity.this.getString(R.string.add_new_member_error));
			}
		};
		conversationService.addMembers(callback, conversationId, message, ids);
	}

	/**
	 * 加群聊天成功 结束当前页面
	 * @param data
	 */
	protected void onMembersAdded(List<Long> data) {
		ToastUtil.showToast("加入成功");
		finish();
	}
}
