/*
 * Builds outgoing chat messages from text, image, audio, link, file and custom contents, and every
 * build path ends in one private factory that wraps the content in a MessageImpl marked as a
 * common message created by the current user. Public overloads fill in zero or null defaults,
 * check required text or urls, then delegate. Custom contents are wrapped in a list, so one custom
 * content and a list of them end up in the same shape. The builder keeps no state and is a
 * singleton. The appendAttributes methods change an already built message in place.
 */
package com.alibaba.wukong.im;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageBuilderImpl implements MessageBuilder {

    private MessageBuilderImpl() {
    }

    /**
     * Returns the shared instance from InstanceHolder; the JVM initializes that class on first
     * use, so creation is lazy and needs no explicit locking.
     */
    public static MessageBuilder getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 创建文本消息
     * @param text      消息文本
     */
    @Override
    public Message buildTextMessage(String text) {
        return buildTextMessage(text, null);
    }

    @Override
    public Message buildTextMessage(String text, Map<Long, String> atOpenIds) {
        if (TextUtils.isEmpty(text)) {
            throw new RuntimeException("Text must not be empty for TextMessage");
        }
        // Unlike the three-argument overload below, this path rejects null or empty text before
        // any message object exists.
        return createMessage(createTextContent(text, null, null), atOpenIds, false);
    }

    @Override
    public Message buildTextMessage(String alt, String url, List<String> nameList) {
        // No text check here; at-mention ids are always null on this path.
        return createMessage(createTextContent(alt, url, nameList), null, false);
    }

    private MessageContent.TextContent createTextContent(String alt, String url, List<String> nameList) {
        return new MessageContents.TextContentImpl(alt, url, nameList);
    }

    @Override
    public Message buildImageMessage(String url) {
        // Passes zero for size and width, and zero height through the four-argument overload.
        return buildImageMessage(url, 0, 0);
    }

    @Override
    public Message buildImageMessage(String url, long size, int width) {
        return buildImageMessage(url, size, width, 0);
    }

    @Override
    public Message buildImageMessage(String url, long size, int width, int height) {
        return buildMessage(createImageContent(url, size, width, height));
    }

    private MessageContent.ImageContent createImageContent(String url, long size, int width, int height) {
        // Throws before the content is built, so a bad url never yields a half-made message.
        if (TextUtils.isEmpty(url)) {
            throw new RuntimeException("Pic url must not be empty for ImageMessage");
        }
        return new MessageContents.ImageContentImpl(url, size, width, height);
    }

    @Override
    public Message buildAudioMessage(String url) {
        return buildAudioMessage(url, 0, null);
    }

    @Override
    public Message buildAudioMessage(String url, boolean hostCreate) {
        // Only call site that passes hostCreate true, which gives the message a MessageController;
        // duration is 0 and wave is null.
        return createMessage(createAudioContent(url, 0, null), null, hostCreate);
    }

    @Override
    public Message buildAudioMessage(String url, long duration, List<Integer> wave) {
        return buildMessage(createAudioContent(url, duration, wave));
    }

    private MessageContent.AudioContent createAudioContent(String url, long duration, List<Integer> wave) {
        if (TextUtils.isEmpty(url)) {
            throw new RuntimeException("Audio url must not be empty for AudioMessage");
        }
        return new MessageContents.AudioContentImpl(url, duration, wave);
    }

    @Override
    public Message buildLinkedMessage(String url, String title, String text, String picUrl) {
        return buildLinkedMessage(url, title, text, picUrl, null);
    }

    @Override
    public Message buildLinkedMessage(String url, String title, String text, String picUrl, Map<String, String> extensions) {
        return createMessage(createLinkedContent(url, title, text, picUrl, extensions), null, false);
    }

    private MessageContent.LinkedContent createLinkedContent (String url, String title, String text, String picUrl, Map<String, String> extensions) {
        return new MessageContents.LinkedContentImpl(url, title, text, picUrl, extensions);
    }

    @Override
    public Message buildMessage(MessageContent content) {
        return createMessage(content, null, false);
    }

    /**
     * Returns null when content is null, so buildMessage(null) yields null rather than throwing.
     */
    private Message createMessage(MessageContent content, Map<Long, String> atOpenIds, boolean hostCreate) {
        Message message = null;
        if (content != null) {
            MessageImpl impl = MessageImpl.newInstance();
            // The wrapper takes the content's own type(), so a single custom content of type 300
            // becomes a one-element list of type 300.
            if (content instanceof MessageContent.CustomMessageContent) {
                // 自定义消息为内容列表形式，因此在外部在包装一层
                MessageContents.CustomContentList customList = new MessageContents.CustomContentList(content.type());
                customList.add(content);
                impl.mMessageContent = customList;
            } else {
                impl.mMessageContent = content;
            }
            impl.mMessageType = Message.MessageType.COMMON;
            impl.mCreatorType = Message.CreatorType.SELF;
            // Mid and local id both come from CallbackChecker; mLastModify copies mCreatedAt, so a
            // new message starts with equal creation and modify times.
            impl.mMid = CallbackChecker.generateMid();
            impl.mLocalId = CallbackChecker.generateLocalId();
            impl.mSenderId = SdkContext.getInstance().getUid();
            impl.mCreatedAt = System.currentTimeMillis();
            impl.mLastModify = impl.mCreatedAt;
            impl.mIsRead = true;
            impl.mAtOpenIds = atOpenIds;
            if (hostCreate) {
                impl.mController = new MessageController(impl);
            }
            message = impl;
        }
        return message;
    }

    @Override
    public MessageContent.CustomMessageContent buildCustomMessageContent(int customType, int customContentType, String customContent, long creatorTime, Map<String, String> extensions) {
        // Both values must exceed 200: 200 is rejected and 201 is accepted.
        if (customType <= 200 || customContentType <= 200) {
            throw new RuntimeException("Invalid contentType or customType, both must greater than 200");
        }
        return new MessageContents.CustomMessageContentImpl(customType, customContentType, customContent, creatorTime, extensions);
    }

    @Override
    public Message buildCustomMessage(int type, List<MessageContent.CustomMessageContent> contents) {
        if (type <= 200) {
            throw new RuntimeException("Invalid contentType, must greater than 200");
        }
        // A null list is rejected but an empty one passes; the list is copied into a new ArrayList
        // before CustomContentList receives it.
        if (contents == null) {
            throw new RuntimeException("Message content must not be empty");
        }
        return buildMessage(new MessageContents.CustomContentList(type,
                new ArrayList<MessageContent.CustomMessageContent>(contents)));
    }

    @Override
    public Message appendAttributes(Message message, long tag, Map<String, String> ext) {
        MessageImpl impl = null;
        if (message != null) {
            // Any Message that is not a MessageImpl causes a ClassCastException. The same object
            // is changed and returned, and ext replaces any earlier extension map instead of
            // merging with it.
            impl = (MessageImpl) message;
            impl.mTag = tag;
            impl.mExtension = ext;
        }
        return impl;
    }

    @Override
    public Message appendAttributes(Message message, int templateId) {
        MessageImpl impl = null;
        if (message != null) {
            impl = (MessageImpl) message;
            // Only the template id changes; tag and extensions keep their values.
            impl.mTemplateId = templateId;
        }
        return impl;
    }


    @Override
    public Message buildFileMessage(String url, long size, String fileName, String fileFormat) {
        if (TextUtils.isEmpty(url)) {
            throw new RuntimeException("File url must not be empty for FileMessage");
        }
        // Only the url is validated; size, fileName and fileFormat are passed on as given.
        return buildMessage(new MessageContents.FileContentImpl(url, size, fileName, fileFormat));
    }


    static class InstanceHolder {
        public static MessageBuilderImpl instance = new MessageBuilderImpl();

        private InstanceHolder() {
        }
    }
}
