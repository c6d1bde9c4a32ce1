/*
 * Sends the user's location as a custom message. onClick opens ChatLocationActivity for a result,
 * and onActivityResult reads latitude, longitude, address and url from the returned intent.
 * sendLocation puts those four strings into a map, wraps it in one custom content item of type 220
 * and sends it to the stored conversation. Errors are logged, and success and progress callbacks
 * do nothing.
 */
package com.zenmeza.cn.uikit.action;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageBuilder;
import com.alibaba.wukong.im.MessageContent;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.ChatLocationActivity;
import com.zenmeza.cn.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationAction extends BaseAction {

    private MessageBuilder messageBuilder;
    private Conversation conversation;
    /**
     * Holds the same activity given to the superclass and is the one used to start the location
     * screen.
     */
    Activity activity3;

    public LocationAction(Activity activity, Conversation conversation) {

        super(activity, R.drawable.nim_message_plus_location_selector, R.string.input_panel_location);
        this.activity3 = activity;
        this.conversation = conversation;
        messageBuilder = IMEngine.getIMService(MessageBuilder.class);

    }

    @Override
    public void onClick() {
        Intent intent = new Intent(activity3, ChatLocationActivity.class);
        // With base 0 the request code is (1 << 8) + 8 = 264.
        activity3.startActivityForResult(intent, generateRequestCode(8));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is sent whatever the requestCode or resultCode, so a cancelled screen still
        // reaches sendLocation if data is present.
        super.onActivityResult(requestCode, resultCode, data);
        // Coordinates become strings by concatenation, so 31.2 becomes "31.2", and a missing extra
        // falls back to 0 and is sent as "0.0".
        sendLocation(data.getDoubleExtra("latitude", 0) + "",
                data.getDoubleExtra("longitude", 0) + "",
                data.getStringExtra("address"),
                data.getStringExtra("url"));


    }

    /**
     * The simple address is stored under "address" and the whole one under "url", the same keys
     * onActivityResult reads from the intent.
     */
    public void sendLocation(String latitude,
                             String longitude,
                             String address_simple,
                             String address_whole) {

        Map<String, String> map = new HashMap<>();
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("address", address_simple);
        map.put("url", address_whole);

        List<MessageContent.CustomMessageContent> detailList = new ArrayList<>();
        // A single content item is built with 220 for both type fields, an empty string, 0 and the
        // location map.
        detailList.add(messageBuilder.buildCustomMessageContent(220,220,"",0,map));

        // The outer custom message also uses type 220 and holds that one-item list.
        messageBuilder.buildCustomMessage(220, detailList).sendTo(conversation, new Callback() {
            @Override
            public void onProgress(Object data, int progress) {
                onProgressMessage((Message)data, progress);
            }

            @Override
            public void onSuccess(Object data) {
                onSuccessMessage((Message)data);
            }

            public void onSuccessMessage(Message message){

            }
            @Override
            public void onException(String code, String msg) {
                // Code and message are joined with no separator before logging.
                Logger.logError("LocationAction", code + msg);
            }

            public void onProgressMessage(Message message, int progress) {

            }
        });
    }

}
