// Part of the in-process IM server stand-in: the Conversation the app holds. It keeps only the
// conversation id (so it survives being put in an Intent) and reads and changes the server's
// record for the logged-in user.
package com.alibaba.wukong.im.standin;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.CallbackUtils;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.Member;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageImpl;

import java.util.List;

/**
 * Each call looks the record up again by id. With no record, title, icon, type, member count and
 * creation time give null or 0, and per-user values come from a fresh MemberState, so writes such
 * as a draft or an unread reset are dropped. Notification, top, title, quit and disband first pass
 * editable, which fails the callback unless the record exists, is not disbanded and lists the user
 * as a member; title, quit and disband then fire a change to listeners. A single chat's title is
 * the other member's nickname when one is set. Equality and hash use only the id.
 */
public class StandInConversation implements Conversation {

    private final String cid;

    StandInConversation(String cid) {
        this.cid = cid;
    }

    private ImServer server() {
        return ImServer.getInstance();
    }

    private ImServer.Record record() {
        return server().record(cid);
    }

    private ImServer.MemberState state() {
        ImServer.Record r = record();
        return r == null ? new ImServer.MemberState() : r.state(server().currentUid());
    }

    /** Fails the callback and returns null unless the record exists and the user may change it. */
    private ImServer.Record editable(Callback<?> callback) {
        ImServer.Record r = record();
        if (r == null || r.disbanded || !r.members.contains(server().currentUid())) {
            CallbackUtils.onException(callback, "101007", "not a member of the conversation");
            return null;
        }
        return r;
    }

    @Override
    public String conversationId() {
        return cid;
    }

    @Override
    public String title() {
        ImServer.Record r = record();
        if (r == null) {
            return null;
        }
        if (r.type == TYPE_SINGLE) {
            for (Long id : r.members) {
                if (id != server().currentUid()) {
                    String nick = server().nickname(id);
                    return nick != null ? nick : r.title;
                }
            }
        }
        return r.title;
    }

    @Override
    public String icon() {
        ImServer.Record r = record();
        return r == null ? null : r.icon;
    }

    @Override
    public int type() {
        ImServer.Record r = record();
        return r == null ? 0 : r.type;
    }

    @Override
    public ConversationStatus status() {
        return state().status;
    }

    @Override
    public int totalMembers() {
        ImServer.Record r = record();
        return r == null ? 0 : r.members.size();
    }

    @Override
    public long createdAt() {
        ImServer.Record r = record();
        return r == null ? 0 : r.createdAt;
    }

    @Override
    public void sync() {
        // every getter reads the server's record, so there is nothing to load
    }

    @Override
    public boolean isValid() {
        return record() != null;
    }

    @Override
    public Message latestMessage() {
        ImServer.Record r = record();
        if (r == null) {
            return null;
        }
        List<MessageImpl> list = server().visibleMessages(r);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    @Override
    public int unreadMessageCount() {
        return state().unread;
    }

    @Override
    public void resetUnreadCount() {
        state().unread = 0;
    }

    @Override
    public String draftMessage() {
        return state().draft;
    }

    @Override
    public void updateDraftMessage(String draft) {
        state().draft = draft;
    }

    @Override
    public void getMembers(Callback<List<Member>> callback) {
        ImServer.Record r = record();
        if (r == null) {
            CallbackUtils.onException(callback, "101004", "conversation not found");
            return;
        }
        CallbackUtils.onSuccess(callback, server().members(r, 0, Integer.MAX_VALUE));
    }

    @Override
    public void listPreviousMessages(Message from, int count, Callback<List<Message>> callback) {
        listPreviousLocalMessages(from, count, 0, callback);
    }

    @Override
    public void listPreviousLocalMessages(Message from, int count, int contentType, Callback<List<Message>> callback) {
        ImServer.Record r = record();
        if (r == null) {
            CallbackUtils.onException(callback, "101004", "conversation not found");
            return;
        }
        CallbackUtils.onSuccess(callback, server().listBefore(r, from, count, contentType));
    }

    @Override
    public boolean isNotificationEnabled() {
        return state().notificationEnabled;
    }

    @Override
    public void updateNotification(boolean enabled, Callback<Void> callback) {
        if (editable(callback) == null) {
            return;
        }
        state().notificationEnabled = enabled;
        CallbackUtils.onSuccess(callback, null);
    }

    @Override
    public long getTop() {
        return state().top;
    }

    @Override
    public void stayOnTop(boolean top, Callback<Long> callback) {
        ImServer.Record r = editable(callback);
        if (r == null) {
            return;
        }
        CallbackUtils.onSuccess(callback, server().stayOnTop(r, top));
    }

    @Override
    public void updateTitle(String title, Message systemMessage, Callback<Void> callback) {
        ImServer.Record r = editable(callback);
        if (r == null) {
            return;
        }
        synchronized (server()) {
            r.title = title;
        }
        if (systemMessage != null) {
            server().sendSystem(r, systemMessage);
        }
        server().fireChange(r, ImServer.ChangeKind.TITLE);
        CallbackUtils.onSuccess(callback, null);
    }

    @Override
    public void quit(Message systemMessage, Callback<Void> callback) {
        ImServer.Record r = editable(callback);
        if (r == null) {
            return;
        }
        if (systemMessage != null) {
            server().sendSystem(r, systemMessage);
        }
        server().quit(r);
        server().fireChange(r, ImServer.ChangeKind.MEMBER_COUNT);
        CallbackUtils.onSuccess(callback, null);
    }

    @Override
    public void clear(Callback<Void> callback) {
        ImServer.Record r = record();
        if (r == null) {
            CallbackUtils.onException(callback, "101004", "conversation not found");
            return;
        }
        server().clear(r);
        CallbackUtils.onSuccess(callback, null);
    }

    @Override
    public void disband(Callback<Void> callback) {
        ImServer.Record r = editable(callback);
        if (r == null) {
            return;
        }
        if (r.owner != server().currentUid()) {
            CallbackUtils.onException(callback, "101008", "only the owner can disband");
            return;
        }
        server().disband(r);
        server().fireChange(r, ImServer.ChangeKind.STATUS);
        CallbackUtils.onSuccess(callback, null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Conversation && cid.equals(((Conversation) o).conversationId());
    }

    @Override
    public int hashCode() {
        return cid.hashCode();
    }
}
