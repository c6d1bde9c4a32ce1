/*
 * Converts SDK messages into chat list rows chosen by content type and direction. Each row gets
 * its message attached, and when a list is converted, each row is linked to the one kept before
 * it. Direction compares the sender id with ConfirmDialog.getCurrentUserId().
 */
package com.zenmeza.cn.wukong.imkit.data;

import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;
import com.zenmeza.cn.wukong.imkit.chat.item.AudioItem;
import com.zenmeza.cn.wukong.imkit.chat.item.AudioSimpleItem;
import com.zenmeza.cn.wukong.imkit.chat.item.BaseMessageItem;
import com.zenmeza.cn.wukong.imkit.chat.item.FileItem;
import com.zenmeza.cn.wukong.imkit.chat.item.LocationAltItem;
import com.zenmeza.cn.wukong.imkit.chat.item.LocationItem;
import com.zenmeza.cn.wukong.imkit.chat.item.ReceivedImageMessage;
import com.zenmeza.cn.wukong.imkit.chat.item.ReceivedTextMessage;
import com.zenmeza.cn.wukong.imkit.chat.item.SentFileMessage;
import com.zenmeza.cn.wukong.imkit.chat.item.SentImageMessage;
import com.zenmeza.cn.wukong.imkit.chat.item.SentTextMessage;
import com.zenmeza.cn.wukong.imkit.chat.item.SystemMessage;
import com.zenmeza.cn.wukong.screen.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns SDK messages into chat list items: system messages, and for each content type a sent
 * bubble (the current user is the sender) or a received one. A content type with no bubble gives
 * null (one message) or is left out (a list).
 */
public class MessageConverter {

    /**
     * Returns null when no row type fits, so callers must check the result.
     */
    public BaseMessageItem convert(Message message) {
        BaseMessageItem item = createItem(message);
        if (item != null) {
            // The message is attached only after createItem, so every row class can be built with
            // its no-argument constructor.
            item.setMessage(message);
        }
        return item;
    }

    public List<BaseMessageItem> convert(List<Message> messages) {
        List<BaseMessageItem> items = new ArrayList<BaseMessageItem>();
        // A null list gives an empty list, not null.
        if (messages == null) {
            return items;
        }
        // Tracks the last row that was kept, so a skipped message never becomes a previous item:
        // for messages A, B with no row, and C, C is linked to A.
        BaseMessageItem previous = null;
        for (Message message : messages) {
            BaseMessageItem item = convert(message);
            if (item != null) {
                // The first row gets no previous link.
                if (previous != null) {
                    item.setPreviousItem(previous);
                }
                items.add(item);
                previous = item;
            }
        }
        return items;
    }

    private BaseMessageItem createItem(Message message) {
        MessageContent content = message.messageContent();
        // System messages are checked before the sender: only text ones get a SystemMessage row,
        // and any other system content is dropped.
        if (message.creatorType() == Message.CreatorType.SYSTEM) {
            return content instanceof MessageContent.TextContent ? new SystemMessage() : null;
        }
        // Sent means the sender id equals the current user's id; everything else counts as
        // received.
        boolean sent = message.senderId() == ConfirmDialog.getCurrentUserId();
        if (content instanceof MessageContent.TextContent) {
            return sent ? new SentTextMessage() : new ReceivedTextMessage();
        } else if (content instanceof MessageContent.ImageContent) {
            return sent ? new SentImageMessage() : new ReceivedImageMessage();
        } else if (content instanceof MessageContent.AudioContent) {
            return sent ? new AudioSimpleItem() : new AudioItem();
        } else if (content instanceof MessageContent.FileContent) {
            return sent ? new SentFileMessage() : new FileItem();
        } else if (content instanceof MessageContent.MultiMessageContent) {
            return sent ? new LocationAltItem() : new LocationItem();
        }
        return null;
    }
}
