// Stand-in for the IM SDK's conversation service (outside SDK): the calls the app makes.
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;

import java.util.List;

public interface ConversationService {

    void createConversation(Callback<Conversation> callback, String title, String icon, Message systemMessage, int type, Long... openIds);

    void listConversations(Callback<List<Conversation>> callback, int count);

    void listMembers(Callback<List<Member>> callback, String conversationId, int offset, int count);

    void addMembers(Callback<List<Long>> callback, String conversationId, Message systemMessage, Long... openIds);

    void removeMembers(Callback<List<Long>> callback, String conversationId, Message systemMessage, Long... openIds);

    void addConversationChangeListener(ConversationChangeListener listener);

    void removeConversationChangeListener(ConversationChangeListener listener);
}
