/*
 * Shows an incoming text message with emoji rendering and adds a copy action to the inherited
 * delete menu. The text comes from the message's text content. EmojiManager converts it, and
 * EmojiParser then turns the result into the SpannableString that is displayed.
 */
package com.zenmeza.cn.wukong.imkit.chat.item;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableString;
import android.view.ContextMenu;

import com.alibaba.wukong.im.MessageContent;
import com.zenmeza.cn.wukong.imkit.base.ViewHolder;
import com.zenmeza.cn.wukong.imkit.chat.bubble.TextReceiveViewHolder;
import com.zenmeza.cn.wukong.imkit.registry.ItemViewBinding;
import com.zenmeza.cn.wukong.myEmoji.EmojiManager;
import com.zenmeza.cn.wukong.myEmoji.EmojiParser;

@ItemViewBinding(holderClasses = TextReceiveViewHolder.class)
public class ReceivedTextMessage extends ReceivedMessage {

    @Override
    public void bindView(final Context context, ViewHolder holder, String tag){
        super.bindView(context, holder, tag);
        TextReceiveViewHolder textHolder = (TextReceiveViewHolder)holder;
        // The plain text set here is replaced two lines below, so what finally shows is the emoji
        // span.
        textHolder.contentText.setText(getPreviewText());

        // convert runs before parse, so the parser works on the converted text.
        SpannableString span = EmojiParser.parse(context, EmojiManager.getInstance(context).convert(getPreviewText()));

        textHolder.contentText.setText(span);
    }

    @Override
    public String getPreviewText() {
        // The content is cast without a check, so a message whose content is not text content
        // throws ClassCastException.
        return ((MessageContent.TextContent)message.messageContent()).text();
    }

    @Override
    public void onCreateMenu(Context context, ContextMenu menu) {
        super.onCreateMenu(context, menu);

        // Id 3 is added after the super call, so copy follows delete in the menu.
        menu.add(0, 3, 0, "复制");
    }

    @Override
    public boolean onMenuItemSelected(Context context, int menuId) {
        switch (menuId) {

            case 3:

                ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setPrimaryClip(ClipData.newPlainText("simple text", getPreviewText()));

                break;
            default:
                break;
        }

        // Delegating after the switch lets id 4 reach the parent's delete handling. The result is
        // the parent's, which is false.
        return super.onMenuItemSelected(context, menuId);
    }
}
