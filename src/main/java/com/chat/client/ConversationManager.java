/*
 * Clears the open-conversation state held in two places, the chat cache's current id and the
 * chat-target holder, so nothing selected in the previous session remains.
 */
package com.chat.client;

import android.content.Context;

import com.zenmeza.cn.wukong.imkit.chat.controller.ChatTargetHolder;
import com.zenmeza.cn.wukong.imkit.data.ChatCache;

/**
 * The app's record of the open chat: reset on logout so the next user starts with none.
 */
public class ConversationManager {

    public static void reset(Context context) {
        ChatCache.currentConversationId = null;
        ChatTargetHolder.getInstance().setTargetId(null);
    }
}
