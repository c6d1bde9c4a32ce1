/*
 * Registers each list item class under its list's group key: "session_list" for the two
 * conversation rows and "chat_message" for the message bubbles. registerAll must run before view
 * types are counted or looked up, because ViewTypeRegistry numbers holder classes only as they are
 * registered. Within a group, numbers follow call order, so reordering these lines changes the
 * numbers of every later type. Classes without ItemViewBinding are skipped silently.
 */
package com.zenmeza.cn.wukong.imkit.registry;

import com.zenmeza.cn.wukong.imkit.base.DisplayListItem;
import com.zenmeza.cn.wukong.imkit.chat.item.AudioItem;
import com.zenmeza.cn.wukong.imkit.chat.item.AudioSimpleItem;
import com.zenmeza.cn.wukong.imkit.chat.item.FileItem;
import com.zenmeza.cn.wukong.imkit.chat.item.LocationAltItem;
import com.zenmeza.cn.wukong.imkit.chat.item.LocationItem;
import com.zenmeza.cn.wukong.imkit.chat.item.ReceivedImageMessage;
import com.zenmeza.cn.wukong.imkit.chat.item.ReceivedTextMessage;
import com.zenmeza.cn.wukong.imkit.chat.item.SentFileMessage;
import com.zenmeza.cn.wukong.imkit.chat.item.SentImageMessage;
import com.zenmeza.cn.wukong.imkit.chat.item.SentTextMessage;
import com.zenmeza.cn.wukong.imkit.chat.item.SystemMessage;
import com.zenmeza.cn.wukong.imkit.session.item.GroupConversationItem;
import com.zenmeza.cn.wukong.imkit.session.item.SingleConversationItem;

public class ViewTypeRegistrar {

  public static void registerAll() {
    register(GroupConversationItem.class, "session_list");
    register(SingleConversationItem.class, "session_list");

    register(ReceivedTextMessage.class, "chat_message");
    register(SentTextMessage.class, "chat_message");
    register(SystemMessage.class, "chat_message");
    register(SentImageMessage.class, "chat_message");
    register(ReceivedImageMessage.class, "chat_message");
    //添加语音消息
    register(AudioSimpleItem.class, "chat_message");
    register(AudioItem.class, "chat_message");
    //位置
    register(LocationAltItem.class, "chat_message");
    register(LocationItem.class, "chat_message");
    //文件
    register(SentFileMessage.class, "chat_message");
    register(FileItem.class, "chat_message");
  }

  public static void register(Class<? extends DisplayListItem> clazz, String key) {
    ViewTypeRegistry.register(clazz, key);
  }
}
