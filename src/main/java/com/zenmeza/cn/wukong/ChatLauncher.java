package com.zenmeza.cn.wukong;

import android.content.Context;
import android.content.Intent;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageBuilder;
import com.alibaba.wukong.im.utils.Utils;
import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.CommonUtil;
import com.zenmeza.cn.wukong.imkit.chat.controller.SingleChatActivity;
import com.zenmeza.cn.wukong.imkit.session.item.SingleConversationItem;
import com.zenmeza.cn.wukong.screen.ConfirmDialog;

/**
 * Opens a single chat with a colleague (the "微信" button of the contact rows): creates the
 * conversation of the current user and that user, then starts SingleChatActivity on it.
 */
public class ChatLauncher {

	public static void launchChat(final Context context, final User user) {
		final String title = user.getUserName();
		String members = UserCache.getUser(context).getUserId() + "," + user.getUserId() + ",";
		Long[] ids = new Long[] { Utils.toLong(user.getUserId()) };
		String txt = context.getString(R.string.chat_create_sysmsg, ConfirmDialog.getCurrentUserName());
		Message message = IMEngine.getIMService(MessageBuilder.class).buildTextMessage(txt);
		ConfirmDialog.showProgress(context, context.getString(R.string.chat_create_doing));
		Callback<Conversation> callback = new Callback<Conversation>() {
			@Override
			public void onSuccess(Conversation conversation) {
				ConfirmDialog.dismissProgress();
				Intent intent = new Intent(context, SingleChatActivity.class);
				intent.putExtra("session_conversation", new SingleConversationItem(conversation));
				intent.putExtra("title", title);
				if (!(context instanceof android.app.Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}

			@Override
			public void onProgress(Conversation data, int progress) {
			}

			@Override
			public void onException(String code, String reason) {
				ConfirmDialog.dismissProgress();
				CommonUtil.showToastById(context, R.string.chat_create_fail);
			}
		};
		IMEngine.getIMService(ConversationService.class).createConversation(callback, title, members, message, 1, ids);
	}
}
