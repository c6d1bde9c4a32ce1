/*
 * Contract of the media message sender. Images are sent in one call. Voice starts with
 * benginAudioRecordAndSend and then needs endAudioSend to send it or cancelAudioSend to discard
 * it.
 */
package com.zenmeza.cn.wukong.imkit.base;

import com.alibaba.wukong.im.Conversation;

/**
 * Sends the messages that need local media first: album or camera images and recorded voice.
 */
public interface MessageSender {

    void sendAlbumImage(String path, Conversation conversation, boolean original);

    void benginAudioRecordAndSend(Conversation conversation);

    void endAudioSend();

    void cancelAudioSend();
}
