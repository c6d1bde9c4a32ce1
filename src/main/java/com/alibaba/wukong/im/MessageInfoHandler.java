/*
 * Receives message-info pushes keyed "msgInfo" and traces the message and conversation ids. It
 * delegates to MessageInfoHelper.syncMessageNotice, which updates the cached message and
 * acknowledges.
 */
package com.alibaba.wukong.im;

import android.util.Log;

import com.alibaba.wukong.idl.im.models.MessageNoticeModel;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

public class MessageInfoHandler extends ReceiverMessageHandler {
    private static final String TAG = "MessageInfoHandler";

    public MessageInfoHandler() {
        super("msgInfo", MessageNoticeModel.class);
    }

    @Override
    public void onReceived(Object message, AckCallback ack) {
        handleMessageNotice((MessageNoticeModel)message, ack);
    }

    public void handleMessageNotice(MessageNoticeModel noticeModel, AckCallback ack) {
        Log.v(TAG, "receive MessageNoticeModel");
        // A null notice returns before tracing and without acknowledging.
        if (noticeModel == null) {
            return;
        }
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] MsgInfoPush start");
            // The ack's message id tags the trace entry when an ack exists; otherwise the tag is
            // empty.
            tracer.infoWithTag("[Push] Recv msgInfo " + noticeModel.messageId + " cid=" + noticeModel.conversationId, ack != null ? ack.getMid() : "");
            MessageInfoHelper.syncMessageNotice(ack, noticeModel);
        } finally {
            LogUploader.endTraceSafely(tracer);
        }
    }
}
