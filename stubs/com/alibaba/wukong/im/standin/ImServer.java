// In-process stand-in for the IM server the SDK talks to (no such server can be had here). It keeps
// conversations, members, per-member settings and messages in memory, and delivers every change to
// the listeners of the logged-in user (MessageListener, ConversationChangeListener). One process
// hosts all users: AuthService.login switches the current user, so two users of the seed data can
// chat by logging in in turn.
package com.alibaba.wukong.im.standin;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.CallbackUtils;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationChangeListener;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.Member;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;
import com.alibaba.wukong.im.MessageImpl;
import com.alibaba.wukong.im.MessageListener;
import com.alibaba.wukong.im.MessageService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps conversation records, per-member states and messages in one singleton and acts for the uid
 * that login or logout last set: the services, StandInConversation and MessageImpl read that uid
 * at call time, and each listener is filed under the uid current when it registers. On its first
 * attempt send numbers a message and reports it to the sender as added. It then delivers the
 * message (receivers, unread counts, SENT) or leaves it OFFLINE when disconnected, disbanded or
 * not a member. Listeners are called outside the lock, from copied lists. A single chat's id joins
 * both uids, smaller first, so creating it again reopens that record.
 */
public class ImServer {

    private static final ImServer INSTANCE = new ImServer();

    public static ImServer getInstance() {
        return INSTANCE;
    }

    /** Per-member view of a conversation. */
    static class MemberState {
        Conversation.ConversationStatus status = Conversation.ConversationStatus.NORMAL;
        boolean notificationEnabled = true;
        long top;
        String draft;
        int unread;
    }

    /** One conversation as the server keeps it. */
    static class Record {
        String id;
        int type;
        String title;
        String icon;
        long createdAt;
        long owner;
        boolean disbanded;
        final LinkedHashSet<Long> members = new LinkedHashSet<Long>();
        final Map<Long, MemberState> states = new HashMap<Long, MemberState>();
        final List<MessageImpl> messages = new ArrayList<MessageImpl>();

        MemberState state(long uid) {
            MemberState state = states.get(uid);
            if (state == null) {
                state = new MemberState();
                states.put(uid, state);
            }
            return state;
        }
    }

    private final Map<String, Record> records = new LinkedHashMap<String, Record>();
    private final Map<Long, String> nicknames = new HashMap<Long, String>();
    private final Map<Long, List<MessageListener>> messageListeners = new HashMap<Long, List<MessageListener>>();
    private final Map<Long, List<ConversationChangeListener>> changeListeners = new HashMap<Long, List<ConversationChangeListener>>();
    private long uid;
    private boolean connected = true;
    private long nextMessageId = 1;
    private long nextGroupId = 1;
    private long topSeq = 1;

    private final ConversationService conversationService = new ConversationServiceImpl();
    private final MessageService messageService = new MessageServiceImpl();

    // ---- session ----

    public synchronized void login(long openId) {
        uid = openId;
    }

    public synchronized void logout() {
        uid = 0;
    }

    public synchronized long currentUid() {
        return uid;
    }

    public synchronized void setNickname(long openId, String nickname) {
        nicknames.put(openId, nickname);
    }

    public synchronized String nickname(long openId) {
        return nicknames.get(openId);
    }

    /** While false, sending fails as it does without a network; the message stays OFFLINE. */
    public synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }

    public ConversationService conversationService() {
        return conversationService;
    }

    public MessageService messageService() {
        return messageService;
    }

    // ---- lookups used by the Conversation and Message objects ----

    synchronized Record record(String cid) {
        return records.get(cid);
    }

    public Conversation conversation(String cid) {
        return new StandInConversation(cid);
    }

    public synchronized MessageImpl findMessage(String cid, long messageId) {
        Record r = records.get(cid);
        if (r == null) {
            return null;
        }
        for (MessageImpl m : r.messages) {
            if (m.mMessageId == messageId) {
                return m;
            }
        }
        return null;
    }

    /** Messages of a conversation the current user can see, oldest first. */
    synchronized List<MessageImpl> visibleMessages(Record r) {
        List<MessageImpl> list = new ArrayList<MessageImpl>();
        for (MessageImpl m : r.messages) {
            // a recalled message is gone for everyone
            if (!m.mDeletedFor.contains(uid) && m.mRecallStatus == 0
                    && (m.mStatus == Message.MessageStatus.SENT || m.mSenderId == uid)) {
                list.add(m);
            }
        }
        return list;
    }

    // ---- conversations ----

    synchronized Record create(int type, String title, String icon, long[] others) {
        LinkedHashSet<Long> members = new LinkedHashSet<Long>();
        members.add(uid);
        for (long id : others) {
            members.add(id);
        }
        String cid;
        if (type == Conversation.TYPE_SINGLE) {
            long peer = others.length > 0 ? others[0] : uid;
            cid = Math.min(uid, peer) + ":" + Math.max(uid, peer);
            Record existing = records.get(cid);
            if (existing != null) {
                existing.state(uid).status = Conversation.ConversationStatus.NORMAL;
                return existing;
            }
        } else {
            cid = "group:" + (nextGroupId++);
        }
        Record r = new Record();
        r.id = cid;
        r.type = type;
        r.title = title;
        r.icon = icon;
        r.createdAt = System.currentTimeMillis();
        r.owner = uid;
        r.members.addAll(members);
        records.put(cid, r);
        return r;
    }

    synchronized List<Conversation> listConversations() {
        List<Record> mine = new ArrayList<Record>();
        for (Record r : records.values()) {
            if (r.members.contains(uid) || r.states.containsKey(uid)) {
                if (r.state(uid).status != Conversation.ConversationStatus.HIDE) {
                    mine.add(r);
                }
            }
        }
        Collections.sort(mine, new Comparator<Record>() {
            @Override
            public int compare(Record a, Record b) {
                long ta = a.state(uid).top;
                long tb = b.state(uid).top;
                if (ta != tb) {
                    return ta > tb ? -1 : 1;
                }
                long la = lastActive(a);
                long lb = lastActive(b);
                return la == lb ? 0 : (la > lb ? -1 : 1);
            }
        });
        List<Conversation> list = new ArrayList<Conversation>();
        for (Record r : mine) {
            list.add(conversation(r.id));
        }
        return list;
    }

    private long lastActive(Record r) {
        return r.messages.isEmpty() ? r.createdAt : r.messages.get(r.messages.size() - 1).createdAt();
    }

    synchronized List<Long> addMembers(Record r, Long[] ids) {
        List<Long> added = new ArrayList<Long>();
        for (Long id : ids) {
            if (id != null && r.members.add(id)) {
                r.state(id).status = Conversation.ConversationStatus.NORMAL;
                added.add(id);
            }
        }
        return added;
    }

    synchronized List<Long> removeMembers(Record r, Long[] ids) {
        List<Long> removed = new ArrayList<Long>();
        for (Long id : ids) {
            if (id != null && id != r.owner && r.members.remove(id)) {
                r.state(id).status = Conversation.ConversationStatus.KICKOUT;
                removed.add(id);
            }
        }
        return removed;
    }

    synchronized void quit(Record r) {
        r.members.remove(uid);
        r.state(uid).status = Conversation.ConversationStatus.QUIT;
        if (r.owner == uid && !r.members.isEmpty()) {
            r.owner = r.members.iterator().next();
        }
    }

    synchronized void disband(Record r) {
        r.disbanded = true;
        for (Long id : r.members) {
            r.state(id).status = Conversation.ConversationStatus.DISBAND;
        }
    }

    synchronized void clear(Record r) {
        for (MessageImpl m : r.messages) {
            m.mDeletedFor.add(uid);
        }
        r.state(uid).unread = 0;
    }

    synchronized long stayOnTop(Record r, boolean top) {
        r.state(uid).top = top ? topSeq++ : 0;
        return r.state(uid).top;
    }

    // ---- messages ----

    /**
     * Sends a message of the current user. As with the SDK, the sender's list gets it at once
     * (SENDING); then it is delivered (SENT) or, when it can not be, stays with the sender only
     * (OFFLINE) and can be sent again with the same object.
     */
    public void send(MessageImpl message, Conversation conversation, Callback<Message> callback) {
        Record r = conversation == null ? null : record(conversation.conversationId());
        if (r == null) {
            message.mStatus = Message.MessageStatus.OFFLINE;
            CallbackUtils.onException(callback, "101004", "conversation not found");
            return;
        }
        boolean isNew;
        String error = null;
        synchronized (this) {
            isNew = message.mMessageId == 0;
            if (isNew) {
                message.mMessageId = nextMessageId++;
                message.mConversationId = r.id;
                message.mSenderId = uid;
                message.mCreatedAt = System.currentTimeMillis();
                r.messages.add(message);
            }
            message.mStatus = Message.MessageStatus.SENDING;
        }
        if (isNew) {
            notifySender(message, true);
        }
        synchronized (this) {
            if (!connected) {
                error = "network unavailable";
            } else if (r.disbanded) {
                error = "conversation disbanded";
            } else if (!r.members.contains(uid)) {
                error = "not a member of the conversation";
            }
            if (error != null) {
                message.mStatus = Message.MessageStatus.OFFLINE;
            } else {
                deliver(r, message);
            }
        }
        notifySender(message, false);
        if (error != null) {
            CallbackUtils.onException(callback, "101003", error);
            return;
        }
        notifyOthers(r, message);
        CallbackUtils.onSuccess(callback, (Message) message);
    }

    /** Adds a system message (the text the app built for a conversation change) to a record. */
    void sendSystem(Record r, Message systemMessage) {
        if (!(systemMessage instanceof MessageImpl)) {
            return;
        }
        MessageImpl message = (MessageImpl) systemMessage;
        message.mCreatorType = Message.CreatorType.SYSTEM;
        synchronized (this) {
            message.mMessageId = nextMessageId++;
            message.mConversationId = r.id;
            message.mSenderId = uid;
            message.mCreatedAt = System.currentTimeMillis();
            r.messages.add(message);
            deliver(r, message);
        }
        notifySender(message, true);
        notifyOthers(r, message);
    }

    /** Hands a stored message to the other members: they count it unread until they read it. */
    private void deliver(Record r, MessageImpl message) {
        message.mReceivers.clear();
        for (Long id : r.members) {
            if (id != uid) {
                message.mReceivers.add(id);
                r.state(id).unread++;
                if (r.state(id).status == Conversation.ConversationStatus.HIDE) {
                    r.state(id).status = Conversation.ConversationStatus.NORMAL;
                }
            }
        }
        message.mStatus = Message.MessageStatus.SENT;
    }

    public void read(MessageImpl message) {
        Record r = record(message.mConversationId);
        synchronized (this) {
            if (r == null || message.mSenderId == uid || !message.mReaders.add(uid)) {
                return;
            }
            MemberState state = r.state(uid);
            if (state.unread > 0) {
                state.unread--;
            }
        }
        notifyChanged(r, message);
    }

    public void recall(MessageImpl message, Callback<Void> callback) {
        Record r = record(message.mConversationId);
        if (r == null) {
            CallbackUtils.onException(callback, "101010", "conversation not found");
            return;
        }
        synchronized (this) {
            message.mRecallStatus = 1;
        }
        notifyChanged(r, message);
        CallbackUtils.onSuccess(callback, null);
    }

    public void delete(MessageImpl message, Callback<Void> callback) {
        Record r = message.mConversationId == null ? null : record(message.mConversationId);
        if (r == null) {
            CallbackUtils.onSuccess(callback, null);
            return;
        }
        synchronized (this) {
            message.mDeletedFor.add(uid);
        }
        List<MessageListener> listeners = listeners(messageListeners, uid);
        List<Message> list = Collections.<Message>singletonList(message);
        for (MessageListener l : listeners) {
            l.onRemoved(list);
        }
        CallbackUtils.onSuccess(callback, null);
    }

    /** Up to count visible messages older than from (all when from is null), oldest first. */
    synchronized List<Message> listBefore(Record r, Message from, int count, int contentType) {
        List<MessageImpl> visible = visibleMessages(r);
        int end = visible.size();
        if (from != null) {
            end = 0;
            for (int i = 0; i < visible.size(); i++) {
                if (visible.get(i).messageId() == from.messageId()) {
                    end = i;
                    break;
                }
            }
        }
        List<Message> page = new ArrayList<Message>();
        for (int i = end - 1; i >= 0 && page.size() < count; i--) {
            MessageImpl m = visible.get(i);
            MessageContent content = m.messageContent();
            if (contentType == 0 || (content != null && content.type() == contentType)) {
                page.add(0, m);
            }
        }
        return page;
    }

    // ---- listeners ----

    private static <L> List<L> listeners(Map<Long, List<L>> map, long uid) {
        synchronized (INSTANCE) {
            List<L> list = map.get(uid);
            return list == null ? Collections.<L>emptyList() : new ArrayList<L>(list);
        }
    }

    private static <L> void addListener(Map<Long, List<L>> map, long uid, L listener) {
        synchronized (INSTANCE) {
            List<L> list = map.get(uid);
            if (list == null) {
                list = new CopyOnWriteArrayList<L>();
                map.put(uid, list);
            }
            list.add(listener);
        }
    }

    private static <L> void removeListener(Map<Long, List<L>> map, long uid, L listener) {
        synchronized (INSTANCE) {
            List<L> list = map.get(uid);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /** Tells the sender's listeners about their message: added, or its status changed. */
    private void notifySender(MessageImpl message, boolean added) {
        List<Message> list = Collections.<Message>singletonList(message);
        for (MessageListener l : listeners(messageListeners, message.mSenderId)) {
            if (added) {
                l.onAdded(list, MessageListener.DataType.NORMAL);
            } else {
                l.onChanged(list);
            }
        }
    }

    /** Delivers a sent message to the listeners of the other members. */
    private void notifyOthers(Record r, MessageImpl message) {
        List<Message> list = Collections.<Message>singletonList(message);
        for (Long member : memberIds(r)) {
            if (member != message.mSenderId) {
                for (MessageListener l : listeners(messageListeners, member)) {
                    l.onAdded(list, MessageListener.DataType.NORMAL);
                }
            }
        }
    }

    private void notifyChanged(Record r, MessageImpl message) {
        List<Message> list = Collections.<Message>singletonList(message);
        for (Long member : memberIds(r)) {
            for (MessageListener l : listeners(messageListeners, member)) {
                l.onChanged(list);
            }
        }
    }

    private synchronized List<Long> memberIds(Record r) {
        List<Long> ids = new ArrayList<Long>(r.members);
        if (!ids.contains(uid)) {
            ids.add(uid);
        }
        return ids;
    }

    enum ChangeKind {
        TITLE, MEMBER_COUNT, STATUS
    }

    void fireChange(Record r, ChangeKind kind) {
        List<Conversation> list = Arrays.asList(conversation(r.id));
        List<Long> ids = memberIds(r);
        synchronized (this) {
            ids.addAll(r.states.keySet());
        }
        for (Long member : new LinkedHashSet<Long>(ids)) {
            for (ConversationChangeListener l : listeners(changeListeners, member)) {
                switch (kind) {
                    case TITLE:
                        l.onTitleChanged(list);
                        break;
                    case MEMBER_COUNT:
                        l.onMemberCountChanged(list);
                        break;
                    default:
                        l.onStatusChanged(list);
                        break;
                }
            }
        }
    }

    synchronized List<Member> members(Record r, int offset, int count) {
        List<Member> list = new ArrayList<Member>();
        int i = 0;
        for (Long id : r.members) {
            if (i >= offset && list.size() < count) {
                list.add(new StandInMember(id, nicknames.get(id), id == r.owner));
            }
            i++;
        }
        return list;
    }

    // ---- services ----

    private class ConversationServiceImpl implements ConversationService {

        @Override
        public void createConversation(Callback<Conversation> callback, String title, String icon,
                                       Message systemMessage, int type, Long... openIds) {
            if (uid == 0) {
                CallbackUtils.onException(callback, "101001", "not logged in");
                return;
            }
            if (openIds == null || openIds.length == 0) {
                CallbackUtils.onException(callback, "101002", "no members");
                return;
            }
            long[] ids = new long[openIds.length];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = openIds[i] == null ? 0 : openIds[i];
            }
            Record r = create(type, title, icon, ids);
            if (systemMessage != null && type != Conversation.TYPE_SINGLE) {
                sendSystem(r, systemMessage);
            }
            CallbackUtils.onSuccess(callback, conversation(r.id));
        }

        @Override
        public void listConversations(Callback<List<Conversation>> callback, int count) {
            List<Conversation> all = ImServer.this.listConversations();
            CallbackUtils.onSuccess(callback, all.size() > count ? new ArrayList<Conversation>(all.subList(0, count)) : all);
        }

        @Override
        public void listMembers(Callback<List<Member>> callback, String conversationId, int offset, int count) {
            Record r = record(conversationId);
            if (r == null) {
                CallbackUtils.onException(callback, "101004", "conversation not found");
                return;
            }
            CallbackUtils.onSuccess(callback, members(r, offset, count));
        }

        @Override
        public void addMembers(Callback<List<Long>> callback, String conversationId, Message systemMessage, Long... openIds) {
            Record r = record(conversationId);
            if (r == null || r.disbanded || !r.members.contains(uid)) {
                CallbackUtils.onException(callback, "101005", "can not add members");
                return;
            }
            List<Long> added = ImServer.this.addMembers(r, openIds);
            if (!added.isEmpty()) {
                if (systemMessage != null) {
                    sendSystem(r, systemMessage);
                }
                fireChange(r, ChangeKind.MEMBER_COUNT);
            }
            CallbackUtils.onSuccess(callback, added);
        }

        @Override
        public void removeMembers(Callback<List<Long>> callback, String conversationId, Message systemMessage, Long... openIds) {
            Record r = record(conversationId);
            if (r == null || r.owner != uid) {
                CallbackUtils.onException(callback, "101006", "only the owner can remove members");
                return;
            }
            List<Long> removed = ImServer.this.removeMembers(r, openIds);
            if (!removed.isEmpty()) {
                if (systemMessage != null) {
                    sendSystem(r, systemMessage);
                }
                fireChange(r, ChangeKind.MEMBER_COUNT);
            }
            CallbackUtils.onSuccess(callback, removed);
        }

        @Override
        public void addConversationChangeListener(ConversationChangeListener listener) {
            addListener(changeListeners, uid, listener);
        }

        @Override
        public void removeConversationChangeListener(ConversationChangeListener listener) {
            removeListener(changeListeners, uid, listener);
        }
    }

    private class MessageServiceImpl implements MessageService {

        @Override
        public void addMessageListener(MessageListener listener) {
            addListener(messageListeners, uid, listener);
        }

        @Override
        public void removeMessageListener(MessageListener listener) {
            removeListener(messageListeners, uid, listener);
        }
    }
}
