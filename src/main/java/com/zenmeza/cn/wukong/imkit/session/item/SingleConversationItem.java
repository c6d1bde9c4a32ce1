/*
 * Shows a one-to-one row. The conversation's members are fetched, and the first member whose open
 * id differs from the current user's is taken as the peer. UserInfoLoader then supplies the peer's
 * name and avatar. The title tag is set to the conversation id before the first asynchronous call
 * and checked in the last callback, so a recycled row does not take another conversation's name.
 * Until the user loads, the row keeps the title that ConversationItem set.
 */
package com.zenmeza.cn.wukong.imkit.session.item;

import android.content.Context;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.Member;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.wukong.imkit.chat.controller.SingleChatActivity;
import com.zenmeza.cn.wukong.imkit.registry.ItemViewBinding;
import com.zenmeza.cn.wukong.imkit.session.controller.UserInfoLoader;
import com.zenmeza.cn.wukong.screen.ConfirmDialog;

import java.util.List;

/**
 * A one-to-one conversation in the session list; the peer's name and avatar come from the app's
 * user data.
 */
@ItemViewBinding(holderClasses = SessionViewHolder.class)
public class SingleConversationItem extends ConversationItem {

    public SingleConversationItem(Conversation conversation) {
        super(conversation);
    }

    @Override
    protected Class<?> chatActivity() {
        return SingleChatActivity.class;
    }

    @Override
    protected void bindTitle(final Context context, final SessionViewHolder holder) {
        holder.titleText.setTag(conversationId());
        getMembers(new Callback<List<Member>>() {
            @Override
            public void onSuccess(List<Member> members) {
                // If no member differs from the current user, nothing is loaded. The return stops
                // at the first peer, so only one user load starts per bind.
                for (Member member : members) {
                    if (member.user().openId() != ConfirmDialog.getCurrentUserId()) {
                        loadPeer(context, holder, member.user().openId());
                        return;
                    }
                }
            }

            // A failed member fetch leaves the row with the conversation title and whatever avatar
            // the view already holds.
            @Override
            public void onException(String code, String reason) {
            }

            @Override
            public void onProgress(List<Member> data, int progress) {
            }
        });
    }

    /**
     * The peer id goes to the loader as its decimal string: 1024 becomes "1024".
     */
    private void loadPeer(Context context, final SessionViewHolder holder, long peerId) {
        UserInfoLoader.getInstance(context).loadUser(String.valueOf(peerId), new UserInfoLoader.UserCallback() {
            @Override
            public void onUserLoaded(User user) {
                if (!conversationId().equals(holder.titleText.getTag())) {
                    return;
                }
                holder.titleText.setText(user.getUserName());
                ImageLoaderHelper.loadHeadImage(MainApplication.getInstance(),
                        "https://www.appserver.example:8888/" + user.getMinPhoto(), holder.avatarImage);
            }
        });
    }
}
