// Stand-in for the IM SDK's conversation change listener (outside SDK): the in-process IM server
// calls these when a conversation the current user belongs to changes.
package com.alibaba.wukong.im;

import java.util.List;

public abstract class ConversationChangeListener {

    public void onTitleChanged(List<Conversation> conversations) {
    }

    public void onMemberCountChanged(List<Conversation> conversations) {
    }

    public void onStatusChanged(List<Conversation> conversations) {
    }
}
