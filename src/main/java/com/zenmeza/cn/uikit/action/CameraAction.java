/*
 * Camera entry for the input panel that relies on PickerAction to open the image picker and return
 * a chosen file. It then sends that file as an album image into the stored conversation.
 */
package com.zenmeza.cn.uikit.action;

import android.app.Activity;

import com.alibaba.wukong.im.Conversation;
import com.zenmeza.cn.R;
import com.zenmeza.cn.uikit.media.picker.activity.PickImageActivity;
import com.zenmeza.cn.wukong.imkit.base.MessageSender;

import java.io.File;

/**
 * 拍摄Action
 */
public class CameraAction extends PickerAction {
    private MessageSender messageSender;
    private Conversation conversation;

    public CameraAction(Activity activity, MessageSender messageSender, Conversation conversation) {
        // The final true is passed to PickerAction; PhotoAction passes the same value.
        super(activity, R.drawable.nim_message_plus_video_selector, R.string.input_panel_take, true);
        this.messageSender = messageSender;
        this.conversation = conversation;
    }

    @Override
    protected void onImageSelected(File file) {
        System.out.println(file.getAbsolutePath());
        // When either the sender or the conversation is null, the file is only printed and nothing
        // is sent.
        if (messageSender != null && conversation != null) {
            messageSender.sendAlbumImage(file.getAbsolutePath(), conversation, true);
        }

    }

    @Override
    public void launchPicker(Activity activity, int requestCode, PickerOptions options) {
        // Both branches pass 2 as the third argument, where PhotoAction passes 1. Without
        // cropping, the multi-select flag, the max count and 1 are forwarded, with zero crop
        // sizes.
        if (!options.crop) {
            PickImageActivity.start(activity, requestCode, 2, options.multiSelect, options.maxSelectNum, 1, false, false, 0, 0);
        } else {
            // With cropping, a different start signature is used that passes the crop width and
            // height from options in place of the selection counts.
            PickImageActivity.start(activity, requestCode, 2, options.multiSelect, false, 1, false, true, options.cropWidth, options.cropHeight);
        }
    }
}
