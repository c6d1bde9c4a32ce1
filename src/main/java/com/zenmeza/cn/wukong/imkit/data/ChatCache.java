/*
 * A plain public static field that any code may read or write directly, with no synchronization.
 */
package com.zenmeza.cn.wukong.imkit.data;

/**
 * The conversation whose chat screen is open (null when none is).
 */
public class ChatCache {

    public static String currentConversationId;
}
