/*
 * Shows a system notice as one line of text taken from the message's text content, with no avatar,
 * status or context menu.
 */
package com.zenmeza.cn.wukong.imkit.chat.item;

import android.content.Context;

import com.alibaba.wukong.im.MessageContent;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.wukong.imkit.base.ViewHolder;
import com.zenmeza.cn.wukong.imkit.chat.bubble.SystemMsgViewHolder;
import com.zenmeza.cn.wukong.imkit.registry.ItemViewBinding;

@ItemViewBinding(holderClasses = SystemMsgViewHolder.class)
public class SystemMessage extends BaseMessageItem {

    @Override
    public void bindView(Context context, ViewHolder holder, String tag) {
        try {

            // The try also covers the content cast inside getPreviewText. A wrong holder type or
            // non-text content is logged, and the view is left unchanged instead of throwing.
            SystemMsgViewHolder sysmsgHolder = (SystemMsgViewHolder) holder;
            sysmsgHolder.sysMsgText.setText(getPreviewText());
        }catch (ClassCastException e){
            Logger.logError("SysmsgMessage", e.toString());
        }
    }

    @Override
    public String getPreviewText() {
        return ((MessageContent.TextContent)message.messageContent()).text();
    }

}
