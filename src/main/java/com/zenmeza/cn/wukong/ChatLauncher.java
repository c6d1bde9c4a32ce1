/*
 * Opens a one-to-one chat with a contact from any screen. launchChat converts the contact's user
 * id and refuses a chat with the current user. Otherwise it asks the IM engine's
 * ConversationService to create the conversation, and on success starts SingleChatActivity with
 * it. A failure only shows a toast, and launch and startChat simply forward to launchChat.
 */
package com.zenmeza.cn.wukong;

import android.content.Context;
import android.content.Intent;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.utils.Utils;
import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.util.CommonUtil;
import com.zenmeza.cn.wukong.imkit.chat.controller.SingleChatActivity;
import com.zenmeza.cn.wukong.imkit.session.item.SingleConversationItem;
import com.zenmeza.cn.wukong.screen.ConfirmDialog;

/**
 * Opens the one-to-one chat with a contact (the contact screens' chat button): the conversation
 * with that user is created, or found when it exists, and SingleChatActivity shows it.
 */
public class ChatLauncher {

    public static void launchChat(final Context context, final User user) {
        // Utils.toLong turns the string user id into the numeric id that the comparison and the
        // SDK call below use.
        long openId = Utils.toLong(user.getUserId());
        // A chat with oneself is refused before any SDK call, so no conversation is ever requested
        // for it.
        if (openId == ConfirmDialog.getCurrentUserId()) {
            CommonUtil.showToast(context, context.getString(R.string.chat_with_self));
            return;
        }
        // The callback runs later, so context and user are final and captured for the success
        // branch.
        IMEngine.getIMService(ConversationService.class).createConversation(new Callback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                Intent intent = new Intent(context, SingleChatActivity.class);
                // SingleChatActivity reads the conversation under "session_conversation" and the
                // screen title under "title". The item goes through an Intent extra, so it must be
                // Serializable or Parcelable.
                intent.putExtra("session_conversation", new SingleConversationItem(conversation));
                intent.putExtra("title", user.getUserName());
                context.startActivity(intent);
            }

            @Override
            public void onException(String code, String reason) {
                // The SDK's code and reason are dropped; the user only sees the generic failure
                // text.
                CommonUtil.showToastById(context, R.string.chat_create_fail);
            }

            @Override
            public void onProgress(Conversation data, int progress) {
            }
        }, user.getUserName(), openId + ",", null, 1, openId);
    }

    public static void launch(Context context, User user) {
        launchChat(context, user);
    }

    public static void startChat(Context context, User user) {
        launchChat(context, user);
    }
}
