// Stand-in for the IM SDK's message builder API (outside SDK): the methods MessageBuilderImpl implements.
package com.alibaba.wukong.im;

import java.util.List;
import java.util.Map;

public interface MessageBuilder {

    Message buildTextMessage(String text);

    Message buildTextMessage(String text, Map<Long, String> atOpenIds);

    Message buildTextMessage(String alt, String url, List<String> nameList);

    Message buildImageMessage(String url);

    Message buildImageMessage(String url, long size, int width);

    Message buildImageMessage(String url, long size, int width, int height);

    Message buildAudioMessage(String url);

    Message buildAudioMessage(String url, boolean hostCreate);

    Message buildAudioMessage(String url, long duration, List<Integer> wave);

    Message buildLinkedMessage(String url, String title, String text, String picUrl);

    Message buildLinkedMessage(String url, String title, String text, String picUrl, Map<String, String> extensions);

    Message buildMessage(MessageContent content);

    MessageContent.CustomMessageContent buildCustomMessageContent(int customType, int customContentType, String customContent, long creatorTime, Map<String, String> extensions);

    Message buildCustomMessage(int type, List<MessageContent.CustomMessageContent> contents);

    Message appendAttributes(Message message, long tag, Map<String, String> ext);

    Message appendAttributes(Message message, int templateId);

    Message buildFileMessage(String url, long size, String fileName, String fileFormat);
}
