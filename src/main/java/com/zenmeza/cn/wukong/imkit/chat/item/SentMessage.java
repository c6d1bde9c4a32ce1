/*
 * Base binding for every outgoing message bubble. bindView draws the current user's avatar, then
 * switches four status views by send status: unread count text, unread icon, failed icon and send
 * progress. A failed message gets a resend action behind a confirmation, a sending message shows
 * progress, and a sent message shows read or unread text. The context menu offers delete, plus
 * recall while canRecall holds, and recallMessage checks canRecall again before recalling.
 */
package com.zenmeza.cn.wukong.imkit.chat.item;

import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;

import com.alibaba.wukong.Callback;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.dynamic.DynamicRangePersonActivity;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.wukong.imkit.base.ItemMenuAdapter;
import com.zenmeza.cn.wukong.imkit.base.ViewHolder;
import com.zenmeza.cn.wukong.imkit.chat.bubble.SendBaseViewHolder;
import com.zenmeza.cn.wukong.imkit.chat.controller.UnReadMessageMemberActivity;
import com.zenmeza.cn.wukong.screen.ConfirmDialog;

/**
 * 所有发送消息包括：语音,图片,地图,文本等消息都继承于此
 */
public class SentMessage extends BaseMessageItem implements ItemMenuAdapter.onMenuListener{

    public SentMessage() {
    }

    @Override
    public void bindView(final Context context, ViewHolder holder, String tag) {
        // Holders of any other type are skipped, leaving the bubble without avatar or status
        // binding.
        if (holder instanceof SendBaseViewHolder) {
            bindStatus(context, (SendBaseViewHolder)holder);
        }
    }

    //绑定发送状态
    public void bindStatus(final Context context, final SendBaseViewHolder holder) {

        bindAvatar(context, holder);
        // Each of the three cases sets all four views, because a reused holder may still show a
        // previous message's state. Any other status leaves the views untouched.
        switch (message.status()) {
            case OFFLINE:
                //重新发送消息
                bindResendButton(context, holder);
                holder.unreadCountText.setVisibility(View.GONE);
                holder.unreadIcon.setVisibility(View.GONE);
                holder.failedIcon.setVisibility(View.VISIBLE);
                holder.sendProgress.setVisibility(View.GONE);
                break;
            case SENDING:
                holder.unreadCountText.setVisibility(View.GONE);
                holder.unreadIcon.setVisibility(View.GONE);
                holder.failedIcon.setVisibility(View.GONE);
                holder.sendProgress.setVisibility(View.VISIBLE);
                break;
            case SENT:
                // bindUnreadStatus makes the unread icon visible, but the next line hides it
                // again. In the sent state, only the count text stays visible.
                bindUnreadStatus(context, holder);
                holder.unreadIcon.setVisibility(View.GONE);
                holder.failedIcon.setVisibility(View.GONE);
                holder.sendProgress.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 绑定未读状态
     */
    public void bindUnreadStatus(final Context context, final SendBaseViewHolder holder) {
        holder.unreadIcon.setVisibility(View.VISIBLE);
        holder.unreadCountText.setVisibility(View.VISIBLE);
        String unreadStr = "";
        // There are three outcomes. If all receivers have read, the read tip shows in gray.
        // Otherwise a one-to-one chat (type 1) gets the plain unread tip, and any other type gets
        // the group tip formatted with getUnreadCount(); 3 unread members, for example, fill in 3.
        if (message.allReceiversRead()) {
            unreadStr = context.getResources().getString(R.string.chat_item_read_tips);
            holder.unreadCountText.setTextColor(context.getResources().getColor(R.color.text_color_gray));
            holder.unreadIcon.setBackgroundResource(R.drawable.unread_icon_iv);
        } else {
            //单聊会话
            if (1 == getConversationType()) {
                unreadStr = context.getResources().getString(R.string.chat_item_unread_tips);
            } else {
                unreadStr = context.getResources().getString(R.string.group_item_unread_tips, getUnreadCount());
            }
            holder.unreadCountText.setTextColor(context.getResources().getColor(R.color.title_font_notclick));
            holder.unreadIcon.setBackgroundResource(R.drawable.unread_icon_iv);
        }

        holder.unreadCountText.setText(unreadStr);
        // Logged at error level on every bind of a sent message.
        Logger.logError("setUnreadStatus", "setUnreadStatus   + " + unreadStr);

        // The listener is set in every conversation type, but the check inside opens the
        // unread-member list only for type 2, with the whole message passed as an extra.
        holder.unreadCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //群聊会话才查看未读成员
                if (2 == getConversationType()) {
                    Intent intent = new Intent(context, UnReadMessageMemberActivity.class);
                    intent.putExtra("message", message);
                    context.startActivity(intent);
                }
            }
        });
    }


    private void bindResendButton(final Context context, final SendBaseViewHolder holder) {

        // Installed only in the OFFLINE case, so the failed icon doubles as the resend control.
        holder.failedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialog.show(context, context.getString(R.string.send_again), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // With a null callback no result comes back here. The views switch to the
                        // sending state at once, and a later bind redraws them from the message's
                        // actual status.
                        message.sendTo(message.conversation(),null);
                        holder.unreadCountText.setVisibility(View.GONE);
                        holder.unreadIcon.setVisibility(View.GONE);
                        holder.failedIcon.setVisibility(View.GONE);
                        holder.sendProgress.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    @Override
    public void onCreateMenu(Context context, ContextMenu menu) {

        // Delete (id 4) is always offered. Recall (id 5) is offered only when canRecall is true at
        // the moment the menu is built.
        menu.add(0, 4, 0, "删除");

        if (message.canRecall()) {
            menu.add(0, 5, 0, "撤回");
        }
    }

    @Override
    public boolean onMenuItemSelected(Context context, int menuId) {

        switch (menuId) {

            case 4:

                confirmDelete(context);

                break;
            case 5:

                recallMessage(context);
                break;
            default:
                break;
        }

        // Returns false for every id.
        return false;
    }

    public void confirmDelete(final Context context){
        // Deletion waits for confirmation. Only success shows a toast; failure and progress are
        // ignored.
        ConfirmDialog.show(context, "删除这条消息吗？", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                //移除消息
                message.delete(new Callback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        ToastUtil.showToast("删除成功");
                    }

                    @Override
                    public void onException(String code, String reason) {

                    }

                    @Override
                    public void onProgress(Void data, int progress) {

                    }
                });
            }
        });
    }

    public void recallMessage(final Context context) {
        // canRecall is checked again because time passes between opening the menu and choosing
        // recall. When the window has lapsed, a toast says only messages within two minutes can be
        // recalled.
        if (message.canRecall()) {
            message.recallMessage(new Callback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    ToastUtil.showToast("撤回成功");
                    // After a successful recall, the local copy is deleted as well, with no
                    // callback.
                    message.delete(null);
                }

                @Override
                public void onException(String code, String reason) {

                }

                @Override
                public void onProgress(Void data, int progress) {

                }
            });
        } else {
            ToastUtil.showToast("两分钟内的消息才能撤回");
        }
    }

    public void bindAvatar(final Context context, final SendBaseViewHolder holder) {

        // The avatar always comes from the cached current user, since every sent message is the
        // user's own.
        User user = UserCache.getUser(context);

        String avatarUrl = user.getMinPhoto();
        //加载头像
        ImageLoaderHelper.loadHeadImage(MainApplication.getInstance(), "https://www.appserver.example:8888/" + avatarUrl, holder.avatarImage);
        // Long-press is turned off on the user's own avatar, unlike received avatars, which add an
        // @ mention in group chats.
        holder.avatarImage.setLongClickable(false);

        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DynamicRangePersonActivity.class);
                // The user is read from the cache again at click time, not taken from the bind.
                intent.putExtra("user", UserCache.getUser(context));
                context.startActivity(intent);
            }
        });
    }
}
