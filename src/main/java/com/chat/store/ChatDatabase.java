/*
 * A lazily created singleton handle to the IM engine's conversation store. clearAll asks the
 * conversation service for every conversation and empties each one. reset drops the shared
 * instance, so the next getInstance builds a new one.
 */
package com.chat.store;

import android.content.Context;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;

import java.util.List;

/**
 * The chat records kept for the logged-in user: clearAll empties every conversation's messages
 * (the settings screen's "clear cache"); reset drops this handle so the next use starts afresh.
 */
public class ChatDatabase {

    private static ChatDatabase instance;

    private ChatDatabase() {
    }

    /**
     * The context argument is not used. The method is synchronized on the class, so two callers
     * cannot each create an instance.
     */
    public static synchronized ChatDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ChatDatabase();
        }
        return instance;
    }

    public void clearAll() {
        // Passing Integer.MAX_VALUE as the count asks for all conversations in one call. The
        // clearing happens later in the callback, so clearAll returns before anything is cleared.
        IMEngine.getIMService(ConversationService.class).listConversations(new Callback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                for (Conversation conversation : conversations) {
                    conversation.clear(null);
                }
            }

            // A failed listing is ignored and leaves every conversation as it was.
            @Override
            public void onException(String code, String reason) {
            }

            @Override
            public void onProgress(List<Conversation> data, int progress) {
            }
        }, Integer.MAX_VALUE);
    }

    public void reset() {
        // Locks the same class monitor as the static synchronized getInstance, so a reset cannot
        // interleave with the creation of an instance.
        synchronized (ChatDatabase.class) {
            instance = null;
        }
    }
}
