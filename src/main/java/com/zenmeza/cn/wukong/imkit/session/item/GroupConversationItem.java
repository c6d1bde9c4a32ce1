/*
 * Shows a group row whose title gains the member count: a title with 5 members reads "title(5)".
 * The avatar is the first entry of the list that SessionMemberCache loads for this conversation.
 * While that load is pending, the title view's tag holds the conversation id. If the row view has
 * been recycled for another conversation in the meantime, the late result is ignored.
 */
package com.zenmeza.cn.wukong.imkit.session.item;

import android.content.Context;

import com.alibaba.wukong.im.Conversation;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.wukong.imkit.chat.controller.GroupChatActivity;
import com.zenmeza.cn.wukong.imkit.registry.ItemViewBinding;
import com.zenmeza.cn.wukong.imkit.session.controller.SessionMemberCache;

import java.util.List;

/**
 * A group conversation in the session list; its avatar is the first member's, loaded through
 * SessionMemberCache.
 */
@ItemViewBinding(holderClasses = SessionViewHolder.class)
public class GroupConversationItem extends ConversationItem {

    public GroupConversationItem(Conversation conversation) {
        super(conversation);
    }

    @Override
    protected Class<?> chatActivity() {
        return GroupChatActivity.class;
    }

    @Override
    protected void bindTitle(Context context, final SessionViewHolder holder) {
        holder.titleText.setText(title() + "(" + totalMembers() + ")");
        holder.titleText.setTag(conversationId());
        SessionMemberCache.getInstance(context).loadMembers(conversationId(), this,
                new SessionMemberCache.MemberListCallback() {
                    @Override
                    public void onMembersLoaded(List<String> avatars) {
                        if (!conversationId().equals(holder.titleText.getTag())) {
                            return;
                        }
                        // A null or empty list leaves the avatar view as it is.
                        if (avatars != null && !avatars.isEmpty()) {
                            ImageLoaderHelper.loadHeadImage(MainApplication.getInstance(),
                                    "https://www.appserver.example:8888/" + avatars.get(0), holder.avatarImage);
                        }
                    }
                });
    }
}
