/*
 * Wraps an SDK Conversation and forwards every interface method to it unchanged, with no state of
 * its own beyond that reference. Reads such as unreadMessageCount or latestMessage return what the
 * SDK object holds at the moment of the call. Writes such as resetUnreadCount or
 * updateDraftMessage change that object for everyone who holds it. Subclasses reach the
 * conversation through these methods or the protected field, and getConversation returns the
 * wrapped object for SDK calls that need it.
 */
package com.zenmeza.cn.wukong.imkit.session.model;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.Member;
import com.alibaba.wukong.im.Message;

import java.util.List;

/**
 * A conversation as the app's session list and chat screens hold it. It wraps the SDK's
 * Conversation and passes every call on, so it can travel as the extra session_conversation.
 */
public class ConversationSession implements Conversation {

    /**
     * The field is set once in the constructor and never replaced. Every method dereferences it,
     * so a null passed in fails at the first call, not at construction.
     */
    protected final Conversation conversation;

    public ConversationSession(Conversation conversation) {
        this.conversation = conversation;
    }

    /**
     * Returns the very object the wrapper forwards to.
     */
    public Conversation getConversation() {
        return conversation;
    }

    @Override
    public String conversationId() {
        return conversation.conversationId();
    }

    @Override
    public String title() {
        return conversation.title();
    }

    @Override
    public String icon() {
        return conversation.icon();
    }

    @Override
    public int type() {
        return conversation.type();
    }

    @Override
    public ConversationStatus status() {
        return conversation.status();
    }

    @Override
    public int totalMembers() {
        return conversation.totalMembers();
    }

    @Override
    public long createdAt() {
        return conversation.createdAt();
    }

    @Override
    public void sync() {
        conversation.sync();
    }

    @Override
    public boolean isValid() {
        return conversation.isValid();
    }

    @Override
    public Message latestMessage() {
        return conversation.latestMessage();
    }

    @Override
    public int unreadMessageCount() {
        return conversation.unreadMessageCount();
    }

    @Override
    public void resetUnreadCount() {
        // Changes the count on the SDK conversation itself. The session row reads it back through
        // unreadMessageCount.
        conversation.resetUnreadCount();
    }

    @Override
    public String draftMessage() {
        return conversation.draftMessage();
    }

    @Override
    public void updateDraftMessage(String draft) {
        conversation.updateDraftMessage(draft);
    }

    /**
     * Callback-taking methods hand the callback straight to the SDK. The wrapper neither waits for
     * the result nor sees it.
     */
    @Override
    public void getMembers(Callback<List<Member>> callback) {
        conversation.getMembers(callback);
    }

    @Override
    public void listPreviousMessages(Message from, int count, Callback<List<Message>> callback) {
        // Parameters pass through untouched, so the starting message and the count limit are
        // handled entirely by the SDK.
        conversation.listPreviousMessages(from, count, callback);
    }

    @Override
    public void listPreviousLocalMessages(Message from, int count, int contentType, Callback<List<Message>> callback) {
        conversation.listPreviousLocalMessages(from, count, contentType, callback);
    }

    @Override
    public boolean isNotificationEnabled() {
        return conversation.isNotificationEnabled();
    }

    @Override
    public void updateNotification(boolean enabled, Callback<Void> callback) {
        conversation.updateNotification(enabled, callback);
    }

    @Override
    public long getTop() {
        return conversation.getTop();
    }

    @Override
    public void stayOnTop(boolean top, Callback<Long> callback) {
        conversation.stayOnTop(top, callback);
    }

    @Override
    public void updateTitle(String title, Message systemMessage, Callback<Void> callback) {
        conversation.updateTitle(title, systemMessage, callback);
    }

    @Override
    public void quit(Message systemMessage, Callback<Void> callback) {
        conversation.quit(systemMessage, callback);
    }

    @Override
    public void clear(Callback<Void> callback) {
        conversation.clear(callback);
    }

    @Override
    public void disband(Callback<Void> callback) {
        conversation.disband(callback);
    }
}
