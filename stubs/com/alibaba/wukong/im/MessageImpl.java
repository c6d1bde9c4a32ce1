// Stand-in for the IM SDK's message object (outside SDK, missing from the first commit): the fields
// MessageBuilderImpl fills, and the Message calls, which go to the in-process IM server
// (standin.ImServer) by conversation id and message id.
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.standin.ImServer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Status, read and recall queries go through current(), which looks the message up on ImServer by
 * conversation id and message id and falls back to this object when none is found, so any instance
 * with those ids reports the stored copy's state; read, recall, delete and send hand that copy to
 * ImServer. Unread members are receivers missing from the reader set, and canRecall allows only a
 * SENT, unrecalled message of the logged-in user within two minutes of its creation. Ordering
 * follows creation time.
 */
public class MessageImpl implements Message, Comparable<MessageImpl> {

    private static final long RECALL_WINDOW = 2 * 60 * 1000;

    MessageContent mMessageContent;
    MessageType mMessageType;
    public CreatorType mCreatorType;
    String mMid;
    long mLocalId;
    public long mSenderId;
    public long mCreatedAt;
    long mLastModify;
    boolean mIsRead;
    Map<Long, String> mAtOpenIds;
    transient MessageController mController;
    long mTag;
    Map<String, String> mExtension;
    int mTemplateId;
    int mFlag;

    // filled in by the server when the message is sent
    public long mMessageId;
    public String mConversationId;
    public MessageStatus mStatus = MessageStatus.OFFLINE;
    public int mRecallStatus;
    public final Set<Long> mReceivers = new HashSet<Long>();
    public final Set<Long> mReaders = new HashSet<Long>();
    public final Set<Long> mDeletedFor = new HashSet<Long>();

    public static MessageImpl newInstance() {
        return new MessageImpl();
    }

    /** The server's copy of this message, or this object when it was never sent. */
    private MessageImpl current() {
        MessageImpl stored = mConversationId == null ? null
                : ImServer.getInstance().findMessage(mConversationId, mMessageId);
        return stored == null ? this : stored;
    }

    @Override
    public long messageId() {
        return mMessageId;
    }

    @Override
    public long localId() {
        return mLocalId;
    }

    @Override
    public long senderId() {
        return mSenderId;
    }

    @Override
    public long createdAt() {
        return mCreatedAt;
    }

    @Override
    public Conversation conversation() {
        return mConversationId == null ? null : ImServer.getInstance().conversation(mConversationId);
    }

    @Override
    public MessageContent messageContent() {
        return mMessageContent;
    }

    @Override
    public CreatorType creatorType() {
        return mCreatorType;
    }

    @Override
    public MessageStatus status() {
        return current().mStatus;
    }

    @Override
    public boolean allReceiversRead() {
        MessageImpl m = current();
        return m.mReaders.containsAll(m.mReceivers);
    }

    @Override
    public int unReadCount() {
        MessageImpl m = current();
        int count = 0;
        for (Long id : m.mReceivers) {
            if (!m.mReaders.contains(id)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void listUnreadMembers(Callback<List<Long>> callback) {
        MessageImpl m = current();
        List<Long> ids = new ArrayList<Long>();
        for (Long id : m.mReceivers) {
            if (!m.mReaders.contains(id)) {
                ids.add(id);
            }
        }
        CallbackUtils.onSuccess(callback, ids);
    }

    @Override
    public boolean iHaveRead() {
        long uid = SdkContext.getInstance().getUid();
        MessageImpl m = current();
        return m.mSenderId == uid || m.mReaders.contains(uid);
    }

    @Override
    public void read() {
        ImServer.getInstance().read(current());
    }

    @Override
    public boolean canRecall() {
        MessageImpl m = current();
        return m.mStatus == MessageStatus.SENT && m.mRecallStatus == 0
                && m.mSenderId == SdkContext.getInstance().getUid()
                && System.currentTimeMillis() - m.mCreatedAt < RECALL_WINDOW;
    }

    @Override
    public int recallStatus() {
        return current().mRecallStatus;
    }

    @Override
    public void recallMessage(Callback<Void> callback) {
        if (!canRecall()) {
            CallbackUtils.onException(callback, "101010", "message can not be recalled");
            return;
        }
        ImServer.getInstance().recall(current(), callback);
    }

    @Override
    public void delete(Callback<Void> callback) {
        ImServer.getInstance().delete(current(), callback);
    }

    @Override
    public void sendTo(Conversation conversation, Callback<Message> callback) {
        ImServer.getInstance().send(current(), conversation, callback);
    }

    @Override
    public String extension(String key) {
        return mExtension == null ? null : mExtension.get(key);
    }

    public Map<Long, String> atOpenIds() {
        return mAtOpenIds;
    }

    @Override
    public int compareTo(MessageImpl another) {
        return mCreatedAt < another.mCreatedAt ? -1 : (mCreatedAt == another.mCreatedAt ? 0 : 1);
    }
}
