/*
 * Holds image picker settings: whether to crop and to what size, single or multiple choice, and
 * the limits on how many may be chosen; it is Serializable so it can be passed along.
 */
package com.zenmeza.cn.uikit.action;

import java.io.Serializable;

/**
 * How the image picker is opened: one or more images, or one image cropped to a size.
 */
public class PickerOptions implements Serializable {
    public boolean crop = false;
    public int cropWidth = 720;
    public int cropHeight = 720;
    public boolean multiSelect = false;
    public int maxSelectNum = 9;
    public int minSelectNum = 1;
}
