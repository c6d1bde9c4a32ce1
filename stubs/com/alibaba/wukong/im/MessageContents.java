// Stand-in for the IM SDK's message content classes (outside SDK): plain Serializable values built
// by MessageBuilderImpl.
package com.alibaba.wukong.im;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageContents {

    public static class TextContentImpl implements MessageContent.TextContent {
        private final String text;
        private final String url;
        private final List<String> nameList;

        public TextContentImpl(String text, String url, List<String> nameList) {
            this.text = text;
            this.url = url;
            this.nameList = nameList;
        }

        @Override
        public int type() {
            return TYPE_TEXT;
        }

        @Override
        public String text() {
            return text;
        }
    }

    public static class ImageContentImpl implements MessageContent.ImageContent {
        private final String url;
        private final long size;
        private final int width;
        private final int height;

        public ImageContentImpl(String url, long size, int width, int height) {
            this.url = url;
            this.size = size;
            this.width = width;
            this.height = height;
        }

        @Override
        public int type() {
            return TYPE_IMAGE;
        }

        @Override
        public String url() {
            return url;
        }

        @Override
        public long size() {
            return size;
        }
    }

    public static class AudioContentImpl implements MessageContent.AudioContent {
        private final String url;
        private final long duration;
        private final List<Integer> wave;

        public AudioContentImpl(String url, long duration, List<Integer> wave) {
            this.url = url;
            this.duration = duration;
            this.wave = wave;
        }

        @Override
        public int type() {
            return TYPE_AUDIO;
        }

        @Override
        public String url() {
            return url;
        }

        @Override
        public long duration() {
            return duration;
        }
    }

    public static class FileContentImpl implements MessageContent.FileContent {
        private final String url;
        private final long size;
        private final String fileName;
        private final String fileType;

        public FileContentImpl(String url, long size, String fileName, String fileType) {
            this.url = url;
            this.size = size;
            this.fileName = fileName;
            this.fileType = fileType;
        }

        @Override
        public int type() {
            return TYPE_FILE;
        }

        @Override
        public String url() {
            return url;
        }

        @Override
        public String fileName() {
            return fileName;
        }

        @Override
        public long size() {
            return size;
        }

        @Override
        public String fileType() {
            return fileType;
        }
    }

    public static class LinkedContentImpl implements MessageContent.LinkedContent {
        private final String url;
        private final String title;
        private final String text;
        private final String picUrl;
        private final Map<String, String> extension;

        public LinkedContentImpl(String url, String title, String text, String picUrl, Map<String, String> extension) {
            this.url = url;
            this.title = title;
            this.text = text;
            this.picUrl = picUrl;
            this.extension = extension;
        }

        @Override
        public int type() {
            return TYPE_LINKED;
        }

        @Override
        public String url() {
            return url;
        }

        @Override
        public String title() {
            return title;
        }

        @Override
        public String text() {
            return text;
        }

        @Override
        public String picUrl() {
            return picUrl;
        }
    }

    public static class CustomMessageContentImpl implements MessageContent.CustomMessageContent {
        private final int customType;
        private final int contentType;
        private final String customContent;
        private final long creatorTime;
        private final Map<String, String> extension;

        public CustomMessageContentImpl(int customType, int contentType, String customContent, long creatorTime, Map<String, String> extension) {
            this.customType = customType;
            this.contentType = contentType;
            this.customContent = customContent;
            this.creatorTime = creatorTime;
            this.extension = extension;
        }

        @Override
        public int type() {
            return contentType;
        }

        @Override
        public int customType() {
            return customType;
        }

        @Override
        public String customContent() {
            return customContent;
        }

        @Override
        public Map<String, String> extension() {
            return extension;
        }
    }

    public static class CustomContentList implements MessageContent.MultiMessageContent {
        private final int type;
        private final List<MessageContent> contents = new ArrayList<MessageContent>();

        public CustomContentList(int type) {
            this.type = type;
        }

        public CustomContentList(int type, List<? extends MessageContent> list) {
            this.type = type;
            contents.addAll(list);
        }

        public void add(MessageContent content) {
            contents.add(content);
        }

        @Override
        public int type() {
            return type;
        }

        @Override
        public List<MessageContent> contents() {
            return contents;
        }
    }
}
