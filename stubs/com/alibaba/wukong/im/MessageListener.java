// Stand-in for the IM SDK's message listener (outside SDK): the in-process IM server calls it for
// messages of the current user's conversations.
package com.alibaba.wukong.im;

import java.util.List;

public interface MessageListener {

    enum DataType {
        NORMAL, SYNC
    }

    void onAdded(List<Message> messages, DataType type);

    void onChanged(List<Message> messages);

    void onRemoved(List<Message> messages);
}
