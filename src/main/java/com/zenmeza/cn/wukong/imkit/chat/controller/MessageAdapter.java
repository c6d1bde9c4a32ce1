/*
 * Chat list adapter. removeById drops messages, and beforeShow links each row to the row above it
 * right before the row binds.
 */
package com.zenmeza.cn.wukong.imkit.chat.controller;

import android.content.Context;

import com.zenmeza.cn.wukong.imkit.base.ListAdapter;
import com.zenmeza.cn.wukong.imkit.chat.item.BaseMessageItem;

/**
 * The chat list's adapter: message items under the "chat_message" view types, each shown with the
 * message before it (for the time header).
 */
public class MessageAdapter extends ListAdapter<BaseMessageItem> {

    public MessageAdapter(Context context) {
        super(context, "chat_message");
    }

    public void removeById(long messageId) {
        // Walks backwards, so removing a row does not shift indexes still to be visited; every row
        // with that message id is removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getMessageId() == messageId) {
                list.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected void beforeShow(int position, BaseMessageItem item) {
        // Position 0 gets no new link, so its previous item stays as it was.
        if (position > 0) {
            item.setPreviousItem(list.get(position - 1));
        }
    }
}
