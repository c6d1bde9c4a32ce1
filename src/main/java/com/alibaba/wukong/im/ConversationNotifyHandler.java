/*
 * Receives conversation-change pushes keyed "convex" and logs the conversation id, tagged with the
 * push's message id when an ack exists. It then hands the model and ack to
 * ConversationInfoHelper.syncConversationInfo, which does the cache work and the acknowledgement.
 */
package com.alibaba.wukong.im;

import android.util.Log;

import com.alibaba.wukong.idl.im.models.ConversationNotificationModel;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

public class ConversationNotifyHandler extends ReceiverMessageHandler {
    private static final String TAG = "ConvNotifyHandler";

    public ConversationNotifyHandler() {
        super("convex", ConversationNotificationModel.class);
    }

    @Override
    public void onReceived(Object message, AckCallback ack) {
        handleConversationNotify((ConversationNotificationModel)message, ack);
    }

    public void handleConversationNotify(ConversationNotificationModel notifyModel, AckCallback ack) {
        Log.v(TAG, "receive ConversationNotificationModel");
        // A null model returns without tracing, without calling the helper and without
        // acknowledging.
        if (notifyModel == null) {
            return;
        }
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] ConvNotify start");
            tracer.infoWithTag("[Push] ConvNotify  cid=" + notifyModel.conversationId, ack != null ? ack.getMid() : "");
            ConversationInfoHelper.syncConversationInfo(ack, notifyModel);
        } finally {
            LogUploader.endTraceSafely(tracer);
        }
    }
}
