// Stand-in for the IM SDK's message controller (outside SDK): MessageBuilderImpl attaches one to
// audio messages the host records; it keeps the message it controls.
package com.alibaba.wukong.im;

public class MessageController {

    private final MessageImpl message;

    public MessageController(MessageImpl message) {
        this.message = message;
    }

    public MessageImpl getMessage() {
        return message;
    }
}
