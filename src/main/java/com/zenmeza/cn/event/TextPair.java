/*
 * Holds two public strings, set together by the constructor and freely changeable afterwards.
 */
package com.zenmeza.cn.event;

public class TextPair {
    public String first;
    public String second;

    public TextPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
