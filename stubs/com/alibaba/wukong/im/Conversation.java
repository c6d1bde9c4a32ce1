// Stand-in for the IM SDK's conversation API (outside SDK): the members the app calls.
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;

import java.io.Serializable;
import java.util.List;

public interface Conversation extends Serializable {

    enum ConversationStatus {
        NORMAL, HIDE, QUIT, KICKOUT, DISBAND
    }

    /** 1: one-to-one conversation. */
    int TYPE_SINGLE = 1;
    /** 2: group conversation. */
    int TYPE_GROUP = 2;

    String conversationId();

    String title();

    String icon();

    int type();

    ConversationStatus status();

    int totalMembers();

    long createdAt();

    void sync();

    boolean isValid();

    Message latestMessage();

    int unreadMessageCount();

    void resetUnreadCount();

    String draftMessage();

    void updateDraftMessage(String draft);

    void getMembers(Callback<List<Member>> callback);

    void listPreviousMessages(Message from, int count, Callback<List<Message>> callback);

    void listPreviousLocalMessages(Message from, int count, int contentType, Callback<List<Message>> callback);

    boolean isNotificationEnabled();

    void updateNotification(boolean enabled, Callback<Void> callback);

    long getTop();

    void stayOnTop(boolean top, Callback<Long> callback);

    void updateTitle(String title, Message systemMessage, Callback<Void> callback);

    void quit(Message systemMessage, Callback<Void> callback);

    void clear(Callback<Void> callback);

    void disband(Callback<Void> callback);
}
