// Stand-in for the IM SDK's message API (outside SDK): the members the app and MessageBuilderImpl use.
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;

import java.io.Serializable;
import java.util.List;

public interface Message extends Serializable {

    enum MessageType {
        COMMON
    }

    enum CreatorType {
        SELF, SYSTEM
    }

    enum MessageStatus {
        OFFLINE, SENDING, SENT
    }

    long messageId();

    long localId();

    long senderId();

    long createdAt();

    Conversation conversation();

    MessageContent messageContent();

    CreatorType creatorType();

    MessageStatus status();

    boolean allReceiversRead();

    int unReadCount();

    /** The open ids of the receivers who have not read the message yet. */
    void listUnreadMembers(Callback<List<Long>> callback);

    boolean iHaveRead();

    void read();

    boolean canRecall();

    int recallStatus();

    void recallMessage(Callback<Void> callback);

    void delete(Callback<Void> callback);

    void sendTo(Conversation conversation, Callback<Message> callback);

    String extension(String key);
}
