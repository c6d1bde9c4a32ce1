/*
 * Base for chat list rows built around one message. It holds the message, the message before it
 * and the list view, and exposes the message's ids, sender and conversation. A row is shown
 * through onShow, which calls bindTagged, and the tag decides whether a timestamp header is set
 * before the subclass's bindView fills the bubble. The header appears only when there is no
 * previous message or the previous one is at least five minutes away.
 */
package com.zenmeza.cn.wukong.imkit.chat.item;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.alibaba.wukong.im.Message;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.wukong.imkit.base.DisplayListItem;
import com.zenmeza.cn.wukong.imkit.base.ViewHolder;
import com.zenmeza.cn.wukong.imkit.chat.bubble.ChatBaseViewHolder;
import com.zenmeza.cn.wukong.imkit.widget.ChatTimeFormatter;

public abstract class BaseMessageItem implements DisplayListItem {

  protected Message message;
  protected AbsListView listView= null;
  /**
   * Set by setPreviousItem. While it is null, isTimeGapLarge treats the row as the start of a time
   * block.
   */
  protected Message previousMessage;

  public abstract void bindView(Context context, ViewHolder holder, String tag);

  @Override
  public int getViewType() {
    // Used as an index into the item's ItemViewBinding holderClasses, so unless a subclass
    // overrides it, the first listed holder is used.
    return 0;
  }

  @Override
  public void onShow(Context context, ViewHolder holder, String tag) {
    // The cast requires every holder created for these rows to be a ChatBaseViewHolder.
    bindTagged(context, (ChatBaseViewHolder)holder, tag);
  }

  public void setMessage(Message message) {
    this.message = message;
  }

  public Message getMessage() {
    return this.message;
  }

  @Override
  public String getId() {
    // The row is identified by the local id, not the server message id.
    return "" + message.localId();
  }

  public long getMessageId() {
    return message.messageId();
  }

  public int getUnreadCount() {
    return message.unReadCount();
  }

  /**
   * previousItem must not be null. Only its message is kept.
   */
  public void setPreviousItem(BaseMessageItem previousItem) {
    previousMessage = previousItem.message;
  }

  public long getSenderId() {
    return message.senderId();
  }

  public String getConversationId() {
    return message.conversation().conversationId();
  }

  protected void markRead() {
    message.read();
  }

  protected int getConversationType() {
    return message.conversation().type();
  }

  protected boolean isGroupConversation() {
    return (message.conversation().type() == 2);
  }


  public void bindTagged(Context context, ChatBaseViewHolder holder, String tag)
  {
    // Logs the gap result and the tag at error level on every bind.
    Logger.logError("ChatMessage",isTimeGapLarge(this)+"-- tag -- "+ tag);
    // With "all", the header is updated and then bindView runs; with "all_123", only bindView
    // runs; any other tag, including null, binds nothing.
    if ("all".equals(tag))
    {
      showTimestamp(context, holder);
      bindView(context, holder, tag);
    }
    else if ("all_123".equals(tag))
    {
      bindView(context, holder, tag);
    }

  }

  private void showTimestamp(Context context, ChatBaseViewHolder holder) {
    if (isTimeGapLarge(this)) {
      holder.overlayView.setVisibility(View.VISIBLE);
      // The header text is this message's own creation time.
      String text = ChatTimeFormatter.formatMessageTime(context, message.createdAt(), true);
      holder.timeText.setText(text);
    } else {
      holder.overlayView.setVisibility(View.GONE);
    }
  }

  public String getPreviewText() {
    return "";
  }

  public static boolean isTimeGapLarge(final BaseMessageItem item)
  {
    Message previousMessage = item.previousMessage;
    if (previousMessage == null)
    {
      return true;
    }
    else
    {
      long recent = item.message.createdAt();
      long previous = previousMessage.createdAt();
      // A gap of 300000 or more, in either direction, shows the header; a gap of 299999 hides it.
      return (Math.abs(recent - previous) >= 5 * 60 * 1000);
    }
  }
  
  public void setListView(AbsListView lv) {
    listView = lv;
  }
}
