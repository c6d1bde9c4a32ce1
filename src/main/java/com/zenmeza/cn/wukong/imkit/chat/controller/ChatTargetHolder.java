/*
 * Single synchronized holder of the id of the conversation the user is chatting in.
 */
package com.zenmeza.cn.wukong.imkit.chat.controller;

/**
 * Remembers the conversation the user is chatting in, so that messages of it need no notice.
 */
public class ChatTargetHolder {

    private static final ChatTargetHolder INSTANCE = new ChatTargetHolder();

    private String targetId;

    public static ChatTargetHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void setTargetId(String conversationId) {
        targetId = conversationId;
    }

    /** Clears the target only if it is still the given conversation. */
    public synchronized void clearTargetId(String conversationId) {
        // Comparing first means a screen that closes late cannot clear the id set by a newer
        // screen; a null id never clears anything.
        if (conversationId != null && conversationId.equals(targetId)) {
            targetId = null;
        }
    }

    public synchronized String getTargetId() {
        return targetId;
    }
}
