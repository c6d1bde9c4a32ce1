/*
 * Binds one conversation to a session row and opens its chat when the row is tapped. onShow fills
 * the row from the wrapped conversation, then hands the title and avatar to the subclass through
 * bindTitle. bindTitle runs after the plain title is set, so a subclass may overwrite that title.
 * onClick resets the unread count, then starts the activity given by chatActivity, passing the
 * item itself and its title as extras.
 */
package com.zenmeza.cn.wukong.imkit.session.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.Message;
import com.zenmeza.cn.wukong.imkit.base.DisplayListItem;
import com.zenmeza.cn.wukong.imkit.base.ItemClick;
import com.zenmeza.cn.wukong.imkit.base.ViewHolder;
import com.zenmeza.cn.wukong.imkit.chat.item.BaseMessageItem;
import com.zenmeza.cn.wukong.imkit.data.MessageConverter;
import com.zenmeza.cn.wukong.imkit.session.model.ConversationSession;
import com.zenmeza.cn.wukong.imkit.widget.ChatTimeFormatter;

/**
 * A session list row: shows the conversation's latest message, time and unread count; a tap opens
 * the chat screen with this row as the extra session_conversation.
 */
public abstract class ConversationItem extends ConversationSession
        implements DisplayListItem<Conversation>, ItemClick.OnItemClickListener {

    public ConversationItem(Conversation conversation) {
        super(conversation);
    }

    /** The chat screen this conversation opens in. */
    protected abstract Class<?> chatActivity();

    /** Binds the title and avatar. */
    protected abstract void bindTitle(Context context, SessionViewHolder holder);

    @Override
    public int getViewType() {
        // Every conversation item returns the same view type, so single and group rows share one
        // row layout and one holder class.
        return 0;
    }

    @Override
    public String getId() {
        // The conversation id serves as the list item id, so two items that wrap the same
        // conversation report the same id.
        return conversationId();
    }

    @Override
    public void onShow(Context context, ViewHolder holder, String tag) {
        SessionViewHolder h = (SessionViewHolder) holder;
        h.titleText.setText(title());
        bindTitle(context, h);
        // With no latest message, the preview is blanked and the time falls back to the
        // conversation's creation time. A recycled row therefore never keeps another
        // conversation's text.
        Message latest = latestMessage();
        if (latest != null) {
            BaseMessageItem item = new MessageConverter().convert(latest);
            // The converter may return null for a message; the preview is then empty rather than
            // failing.
            h.contentText.setText(item == null ? "" : item.getPreviewText());
            h.timeText.setText(ChatTimeFormatter.formatMessageTime(context, latest.createdAt(), false));
        } else {
            h.contentText.setText("");
            h.timeText.setText(ChatTimeFormatter.formatMessageTime(context, createdAt(), false));
        }
        // The badge is hidden at zero. Counts above 99 read "99+": 150 shows "99+" and 99 shows
        // "99".
        int unread = unreadMessageCount();
        h.unreadText.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        h.unreadText.setText(unread > 99 ? "99+" : String.valueOf(unread));
    }

    @Override
    public void onClick(Context context, View view, int position) {
        // The reset goes to the wrapped SDK conversation, so the next unreadMessageCount read
        // returns the new count.
        resetUnreadCount();
        Intent intent = new Intent(context, chatActivity());
        intent.putExtra("session_conversation", this);
        intent.putExtra("title", title());
        context.startActivity(intent);
    }
}
