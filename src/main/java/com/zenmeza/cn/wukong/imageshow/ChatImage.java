/*
 * Serializable value for one image: the url and group key are fixed at construction, while the
 * group index can be changed and is 0 until setGroupIndex is called.
 */
package com.zenmeza.cn.wukong.imageshow;

import java.io.Serializable;

/**
 * One image of a conversation for the image grid: its url and the day it was sent (the group
 * key), and the group's number once AllChatImageShowActivity has assigned it.
 */
public class ChatImage implements Serializable {

    private final String url;
    private final String groupKey;
    /**
     * Not final, because it is assigned after construction, once the images have been grouped.
     */
    private int groupIndex;

    public ChatImage(String url, String groupKey) {
        this.url = url;
        this.groupKey = groupKey;
    }

    public String getUrl() {
        return url;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }
}
