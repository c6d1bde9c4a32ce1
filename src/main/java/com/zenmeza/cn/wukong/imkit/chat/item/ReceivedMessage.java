/*
 * Base binding for every incoming message bubble. bindView tags the title with the sender id and
 * asks UserInfoLoader for that sender asynchronously. When the user arrives, it fills in the name
 * (group chats only) and the avatar with its tap and long-press actions. It then marks the message
 * read. Subclasses call super.bindView first and add their own content, and the context menu
 * offers deletion behind a confirmation dialog.
 */
package com.zenmeza.cn.wukong.imkit.chat.item;

import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.TextView;

import com.alibaba.wukong.Callback;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.activity.dynamic.DynamicRangePersonActivity;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.wukong.imkit.base.ItemMenuAdapter;
import com.zenmeza.cn.wukong.imkit.base.ViewHolder;
import com.zenmeza.cn.wukong.imkit.chat.bubble.ReceiveBaseViewHolder;
import com.zenmeza.cn.wukong.imkit.chat.controller.GroupChatActivity;
import com.zenmeza.cn.wukong.imkit.session.controller.UserInfoLoader;
import com.zenmeza.cn.wukong.screen.ConfirmDialog;

/**
 * <p/>
 * 所有接受消息像：语音,图片,视频,地图等Cell都继承于此
 */
public class ReceivedMessage extends BaseMessageItem implements ItemMenuAdapter.onMenuListener {

    public ReceivedMessage() {
        super();
    }

    @Override
    public void bindView(final Context context, final ViewHolder holder, final String tag) {

        ((ReceiveBaseViewHolder) holder).titleText.setTag(message.senderId() + "");
        // The tag set just above records which sender this holder shows now. A recycled holder
        // rebound to another message overwrites the tag before an older lookup can return.
        UserInfoLoader.getInstance(context).loadUser(message.senderId() + "", new UserInfoLoader.UserCallback() {
            @Override
            public void onUserLoaded(User user) {
                ReceiveBaseViewHolder receiveBaseViewHolder = (ReceiveBaseViewHolder) holder;
                // Drops stale results. If a holder tagged "42" is rebound to sender 57 before 42's
                // lookup returns, the tag reads "57", so the callback for 42 exits without
                // touching the views.
                if (!(message.senderId() + "").equals(receiveBaseViewHolder.titleText.getTag())) {
                    return;
                }

                TextView textView = receiveBaseViewHolder.titleText;
                //群聊会话显示发送者名字
                if (message.conversation().type() == 2) {
                    textView.setText(user.getUserName());
                } else {
                    // In any conversation type other than 2, the name row is removed from the
                    // layout.
                    textView.setVisibility(View.GONE);
                }

                bindUser(context, (ReceiveBaseViewHolder) holder, user);
            }
        });

        // Runs right after the lookup is started, without waiting for the user callback.
        markReadIfUnread();
    }

    public void markReadIfUnread() {

        // Skips the call when the message is already read, so rebinding a read bubble does nothing
        // here.
        if (!message.iHaveRead()) {
            markRead();
        }
    }

    /**
     * Called from the lookup callback with the loaded user. The avatar URL is the user's small
     * photo path appended to a fixed server base.
     */
    public void bindUser(final Context context, final ReceiveBaseViewHolder holder, final User user) {
        //绑定头像
        ImageLoaderHelper.loadHeadImage(MainApplication.getInstance(), "https://www.appserver.example:8888/" + user.getMinPhoto(), holder.avatarImage);

        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DynamicRangePersonActivity.class);
                intent.putExtra("user", user);
                context.startActivity(intent);
            }
        });

        //判断是否为群组会话
        if (isGroupConversation()) {
            // Installed only in group conversations. The press adds the sender as an @ mention
            // only when the screen is a GroupChatActivity, and returning true consumes the press.
            holder.avatarImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    if (context instanceof GroupChatActivity) {
                        //@该群成员
                        ((GroupChatActivity) context).transmitter.addAtMember(message.senderId(), user.getUserName());
                    }

                    return true;
                }
            });
        }
    }

    @Override
    public void onCreateMenu(Context context, ContextMenu menu) {
        // Id 4 means delete, and onMenuItemSelected dispatches on that same id. The text subclass
        // adds id 3 for copy.
        menu.add(0, 4, 0, "删除");
    }

    @Override
    public boolean onMenuItemSelected(Context context, int menuId) {

        switch (menuId) {

            case 4:

                confirmDelete(context);

                break;
            default:
                break;
        }

        // Returns false whether or not the id was handled.
        return false;
    }

    public void confirmDelete(final Context context){
        // Deletion happens only after the user confirms. Only success shows a toast; the failure
        // and progress callbacks do nothing.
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
}
