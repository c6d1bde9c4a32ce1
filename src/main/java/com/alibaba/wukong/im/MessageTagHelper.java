/*
 * Writes a pushed member tag and member extension onto a message already in the local message
 * cache, inside an RpcTask on the SDK executor. The message is read before the task starts, and an
 * absent message is acked as a failure. Otherwise both fields are set, the message's conversation
 * is fetched if missing, and success is acked without waiting for the fetch. A successful,
 * non-null fetch result is cached, attached to the message and passed to MessageNotifier.
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.base.AckUtils;
import com.alibaba.wukong.idl.im.models.MessageTagNoticeModel;
import com.alibaba.wukong.im.context.IMModule;
import com.alibaba.wukong.im.utils.Utils;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

public class MessageTagHelper {
    public static void syncMessageTag(final ReceiverMessageHandler.AckCallback ack, final MessageTagNoticeModel notice) {
        if (notice == null) {
            return;
        }
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] MsgPri start");
            tracer.info("[Push] Recv msg pri " + notice.messageId + " cid=" + notice.conversationId);
            // Captured as a final so both task callbacks see the same message instance.
            final MessageImpl message = IMModule.getInstance().getMessageCache().getMessage(notice.conversationId, notice.messageId);
            new RpcTask<Void, ConversationImpl>(null, true, SdkContext.getInstance().getExecutor()) {

                @Override
                public void onExecuteRpc(Void param, Callback<ConversationImpl> callback) {
                    if (message == null) {
                        AckUtils.ackFailed(ack, "msg null");
                    } else {
                        // Both fields are written without comparing them to the cached values. The
                        // tag goes through Utils.longValue; the extension is passed as it is.
                        IMModule.getInstance().getMessageCache().setMemberTag(notice.conversationId, message, Utils.longValue(notice.memberTag));
                        IMModule.getInstance().getMessageCache().setMemberExtension(notice.conversationId, message, notice.memberExtension);
                        if (message.conversation() == null) {
                            IMModule.getInstance().getConversationRpc().fetchConversation(notice.conversationId, callback);
                        }
                        AckUtils.ackSuccess(ack);
                    }
                }

                @Override
                public RpcTask<Void, ConversationImpl>.RpcResult onResult(RpcTask<Void, ConversationImpl>.RpcResult result) {
                    if (result.mIsSuccess) {
                        if (result.mRpcResult != null) {
                            int ret = IMModule.getInstance().getConversationCache().cacheConversation(result.mRpcResult);
                            // A return of 2 attaches the fetched conversation; any other return
                            // re-reads the cached one by conversation id.
                            if (ret == 2) {
                                MessageConverter.attachConversation(message, result.mRpcResult);
                            } else {
                                MessageConverter.attachConversation(message, IMModule.getInstance().getConversationCache().getConversation(notice.conversationId));
                            }
                            MessageNotifier.notifyMessage(message);
                        }
                    }
                    return result;
                }
            }.start();
        } finally {
            LogUploader.endTraceSafely(tracer);
        }
    }
}
