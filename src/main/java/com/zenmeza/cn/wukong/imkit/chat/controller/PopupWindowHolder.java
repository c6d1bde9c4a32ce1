/*
 * PopupWindow subclass that adds only a constructor taking the content view and its width and
 * height in pixels.
 */
package com.zenmeza.cn.wukong.imkit.chat.controller;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The voice recording hint shown over the chat screen.
 */
public class PopupWindowHolder extends PopupWindow {

    public PopupWindowHolder(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
