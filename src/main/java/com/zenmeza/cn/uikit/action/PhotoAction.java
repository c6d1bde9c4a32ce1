/*
 * Album entry for the input panel that relies on PickerAction to open the image picker and return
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
 * 选择图片Action
 */
public class PhotoAction extends PickerAction {
    private MessageSender messageSender;
    private Conversation conversation;

    public PhotoAction(Activity activity, MessageSender messageSender, Conversation conversation) {
        super(activity, R.drawable.nim_message_plus_photo_selector, R.string.input_panel_photo, true);
        this.messageSender = messageSender;
        this.conversation = conversation;
    }

    @Override
    protected void onImageSelected(File file) {
        System.out.println(file.getAbsolutePath());
        // Nothing is sent unless both the sender and the conversation are set; otherwise the path
        // is only printed.
        if (messageSender != null && conversation != null) {
            messageSender.sendAlbumImage(file.getAbsolutePath(), conversation, true);
        }

    }

    @Override
    public void launchPicker(Activity activity, int requestCode, PickerOptions options) {
        if (!options.crop) {
            // Passes 1 as the third argument, where CameraAction passes 2, and forwards the min
            // and max selection counts from options, with zero crop sizes.
            PickImageActivity.start(activity, requestCode, 1, options.multiSelect, options.maxSelectNum, options.minSelectNum, false, false, 0, 0);
        } else {
            // The crop branch uses the other start signature and forwards the crop width and
            // height from options.
            PickImageActivity.start(activity, requestCode, 1, options.multiSelect, false, 1, false, true, options.cropWidth, options.cropHeight);
        }
    }
}
