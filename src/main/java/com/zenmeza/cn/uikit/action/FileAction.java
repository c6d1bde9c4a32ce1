/*
 * Lets the user pick a local file and sends it as a file message to a conversation. onClick starts
 * NativeFileActivity for a result, and onActivityResult reads the chosen path from the "file"
 * extra and passes it to sendFile. sendFile checks the extension, builds the message with
 * MessageBuilder, adds the local path as an attribute and sends it, logging any send error.
 */
package com.zenmeza.cn.uikit.action;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageBuilder;
import com.selrovel.protocol.media.MediaIdManager;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.NativeFileActivity;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件发送Action
 */
public class FileAction extends BaseAction {

    /**
     * Holds the same activity passed to the superclass; getActivity is used in its place.
     */
    Activity activity2;
    private Conversation conversation;
    private MessageBuilder messageBuilder;

    public FileAction(Activity activity
            , Conversation conversation) {
        super(activity, R.drawable.message_plus_file_selector, R.string.input_panel_file);
        this.activity2 = activity;
        this.conversation = conversation;
        // The builder is fetched once from IMEngine and reused for every message this action
        // sends.
        messageBuilder = IMEngine.getIMService(MessageBuilder.class);
    }

    private void openFilePicker() {
        Intent intent = new Intent(getActivity(), NativeFileActivity.class);
        intent.putExtra("type", 2);
        // The request code is packed by generateRequestCode, so with base 0 the activity is
        // started with 259.
        getActivity().startActivityForResult(intent, generateRequestCode(3));
    }

    @Override
    public void onClick() {
        openFilePicker();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked file is sent only when the incoming requestCode equals 3 exactly.
        if (requestCode == 3) {
            String path = data.getStringExtra("file");
            sendFile(new File(path));
        }
    }

    public void sendFile(File file) {
        // A null file, a name without an extension or a type MediaIdManager does not support stops
        // here with a toast, before any message is built.
        if (file == null || !FileUtils2.hasFileExtension(file.getName()) || !MediaIdManager.isTypeSupported(file.getName())) {
            ToastUtil.showToast("不支持此文件类型！");
            return;
        }
        // Lower-casing means a file named "Report.PDF" is sent with the extension "pdf".
        String fileExt = FileUtils2.getFileExtension(file.getName()).toLowerCase();
        Message message = messageBuilder.buildFileMessage(file.getAbsolutePath(), file.length(), file.getName(), fileExt);

        Map<String, String> map = new HashMap<>();
        map.put("local_file_path", file.getAbsolutePath());
        // The absolute local path is stored under "local_file_path" and added to the message with
        // attribute key 121.
        messageBuilder.appendAttributes(message, 121L, map);
        // Only a send error leaves a trace, logged as code and message joined; a success is
        // printed and progress is ignored.
        message.sendTo(conversation, new Callback() {
            @Override
            public void onProgress(Object data, int progress) {
                onProgressMessage((Message)data, progress);
            }

            @Override
            public void onSuccess(Object data) {
                printMessage((Message)data);
            }

            public void printMessage(Message message){
                System.out.println(message.toString());
            }

            @Override
            public void onException(String code, String msg) {
                Logger.logError("FileAction",code+msg);
            }

            public void onProgressMessage(Message message, int progress) {

            }
        });
    }
}
