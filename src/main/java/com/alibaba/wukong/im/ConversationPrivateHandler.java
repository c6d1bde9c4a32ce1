/*
 * Receives per-user conversation setting pushes keyed "conp" and traces the conversation id. It
 * delegates the model and ack to ConversationPrivateHelper.syncConversationPrivate, which applies
 * the changes and acknowledges.
 */
package com.alibaba.wukong.im;

import android.util.Log;

import com.alibaba.wukong.idl.im.models.ConversationPrivateModel;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

public class ConversationPrivateHandler extends ReceiverMessageHandler {
    private static final String TAG = "ConvPriHandler";

    public ConversationPrivateHandler() {
        super("conp", ConversationPrivateModel.class);
    }

    @Override
    public void onReceived(Object message, AckCallback ack) {
        handleConversationPrivate((ConversationPrivateModel)message, ack);
    }

    public void handleConversationPrivate(ConversationPrivateModel priModel, AckCallback ack) {
        Log.v(TAG, "receive ConversationSortModel");
        // A null model returns before tracing, with no acknowledgement.
        if (priModel == null) {
            return;
        }
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] ConvPri start");
            // The ack's message id tags the entry only when an ack is present; otherwise the tag
            // is empty.
            tracer.infoWithTag("[Push] ConvPri cid=" + priModel.conversationId, ack != null ? ack.getMid() : "");
            ConversationPrivateHelper.syncConversationPrivate(ack, priModel);
        } finally {
            LogUploader.endTraceSafely(tracer);
        }
    }
}
