// Stand-in for the IM SDK's message content types (outside SDK): the members the app reads.
package com.alibaba.wukong.im;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface MessageContent extends Serializable {

    int TYPE_TEXT = 1;
    int TYPE_IMAGE = 2;
    int TYPE_AUDIO = 3;
    int TYPE_FILE = 4;
    int TYPE_LINKED = 102;

    int type();

    interface TextContent extends MessageContent {
        String text();
    }

    interface ImageContent extends MessageContent {
        String url();

        long size();
    }

    interface AudioContent extends MessageContent {
        String url();

        long duration();
    }

    interface FileContent extends MessageContent {
        String url();

        String fileName();

        long size();

        String fileType();
    }

    interface LinkedContent extends MessageContent {
        String url();

        String title();

        String text();

        String picUrl();
    }

    interface CustomMessageContent extends MessageContent {
        int customType();

        String customContent();

        Map<String, String> extension();
    }

    interface MultiMessageContent extends MessageContent {
        List<MessageContent> contents();
    }
}
