/*
 * Receives message member-tag pushes keyed "msgTag" and traces the conversation id, message id and
 * member tag. It passes the notice and ack to MessageTagHelper.syncMessageTag, which updates the
 * cached message and acknowledges.
 */
package com.alibaba.wukong.im;

import android.util.Log;

import com.alibaba.wukong.idl.im.models.MessageTagNoticeModel;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

public class MessageTagHandler extends ReceiverMessageHandler {
    private static final String TAG = "MsgPriTagHandler";

    public MessageTagHandler() {
        super("msgTag", MessageTagNoticeModel.class);
    }

    @Override
    public void onReceived(Object message, AckCallback ack) {
        handleMessageTagNotice((MessageTagNoticeModel)message, ack);
    }

    public void handleMessageTagNotice(MessageTagNoticeModel noticeModel, AckCallback ack) {
        Log.v(TAG, "receive MessageTagNoticeModel");
        // A null notice returns without tracing or acknowledging.
        if (noticeModel == null) {
            return;
        }
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] MsgPriTag start");
            // memberTag is concatenated as it is, so a null value is logged as the text null.
            tracer.infoWithTag("[Push] MsgPriTag  cid=" + noticeModel.conversationId + " mid=" + noticeModel.messageId + " tag=" + noticeModel.memberTag, ack != null ? ack.getMid() : "");
            MessageTagHelper.syncMessageTag(ack, noticeModel);
        } finally {
            LogUploader.endTraceSafely(tracer);
        }
    }
}
