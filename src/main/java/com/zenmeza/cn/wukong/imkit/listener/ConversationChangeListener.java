package com.zenmeza.cn.wukong.imkit.listener;

/**
 * The app's conversation change listener: the chat screens override the changes they show.
 */
public class ConversationChangeListener extends com.alibaba.wukong.im.ConversationChangeListener {
}
