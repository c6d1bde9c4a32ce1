/*
 * Shows an outgoing text message with emoji rendering and adds copy to the inherited delete and
 * recall menu. Unlike the received variant, it checks the holder type before using it and logs an
 * error when the type does not match.
 */
package com.zenmeza.cn.wukong.imkit.chat.item;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableString;
import android.view.ContextMenu;

import com.alibaba.wukong.im.MessageContent;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.wukong.imkit.base.ViewHolder;
import com.zenmeza.cn.wukong.imkit.chat.bubble.TextSendViewHolder;
import com.zenmeza.cn.wukong.imkit.registry.ItemViewBinding;
import com.zenmeza.cn.wukong.myEmoji.EmojiManager;
import com.zenmeza.cn.wukong.myEmoji.EmojiParser;

@ItemViewBinding(holderClasses = TextSendViewHolder.class)
public class SentTextMessage extends SentMessage {

    @Override
    public void bindView(final Context context, ViewHolder holder, final String tag) {
        super.bindView(context, holder, tag);

        // A mismatched holder leaves the text unset. The parent has still bound the avatar and
        // status if the holder is a SendBaseViewHolder.
        if (holder instanceof TextSendViewHolder) {

            TextSendViewHolder textHolder = (TextSendViewHolder) holder;

            // The text passes through EmojiManager.convert and then EmojiParser.parse, and the
            // resulting span is what is displayed.
            SpannableString span = EmojiParser.parse(context, EmojiManager.getInstance(context).convert(getPreviewText()));

            textHolder.contentText.setText(span);
        } else {
            Logger.logError("TextSendMessage", "!holder instanceof TextSendViewHolder");
        }
    }

    /**
     * 获取消息预览文本
     */
    @Override
    public String getPreviewText() {
        // The content is cast without a check, so non-text content throws ClassCastException here.
        return ((MessageContent.TextContent) message.messageContent()).text();
    }

    @Override
    public void onCreateMenu(Context context, ContextMenu menu) {
        super.onCreateMenu(context, menu);

        // Id 3 is added after the parent's delete and recall items, so copy appears last.
        menu.add(0, 3, 0, "复制");

    }

    @Override
    public boolean onMenuItemSelected(Context context, int menuId) {

        switch (menuId){
            case 3:

                ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setPrimaryClip(ClipData.newPlainText("simple text", getPreviewText()));

                break;
        }

        // Falls through to the parent so ids 4 and 5 still delete or recall. The parent's result,
        // false, is returned.
        return super.onMenuItemSelected(context, menuId);
    }
}
