// Stand-in for the IM SDK's message service (outside SDK).
package com.alibaba.wukong.im;

public interface MessageService {

    void addMessageListener(MessageListener listener);

    void removeMessageListener(MessageListener listener);
}
