/*
 * Holds one choice of a dictionary list as three strings that are stored and returned exactly as
 * given.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * One choice of a dictionary list (payment batch, pay method, bill state): key is sent, text is shown; isused "1" marks a batch already taken.
 */
public class OrderIssue implements Serializable {
    private static final long serialVersionUID = 1L;
    private String key;
    private String text;
    /**
     * Compared as text; a choice whose flag was never set reads null, which is not "1".
     */
    private String isused;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIsused() {
        return isused;
    }

    public void setIsused(String isused) {
        this.isused = isused;
    }
}
