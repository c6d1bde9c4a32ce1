/*
 * Applies a message-info push, carrying an extension and a recall status, to a message already in
 * the local cache, inside an RpcTask on the SDK executor. The message is looked up before the task
 * starts, and an absent message is acked as a failure. Otherwise the cache is updated, a
 * conversation missing from the message is fetched, and success is acked. A successful fetch is
 * cached, attached to the message and announced through MessageNotifier.
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.base.AckUtils;
import com.alibaba.wukong.idl.im.models.MessageNoticeModel;
import com.alibaba.wukong.im.context.IMModule;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

public class MessageInfoHelper {
    public static void syncMessageNotice(final ReceiverMessageHandler.AckCallback ack, final MessageNoticeModel notice) {
        if (notice == null) {
            return;
        }
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] MsgInfoPush start");
            tracer.info("[Push] Recv msgInfo " + notice.messageId + " cid=" + notice.conversationId);
            // Looked up on the calling thread and captured for both task callbacks.
            final MessageImpl message = IMModule.getInstance().getMessageCache().getMessage(notice.conversationId, notice.messageId);
            new RpcTask<Void, ConversationImpl>(null, true, SdkContext.getInstance().getExecutor()) {

                @Override
                public void onExecuteRpc(Void param, Callback<ConversationImpl> callback) {
                    if (message == null) {
                        AckUtils.ackFailed(ack, "msg null");
                    } else {
                        // The extension is always written. Recall status is written only when the
                        // notice carries one that differs from the cached value, such as cached 0
                        // and pushed 1.
                        IMModule.getInstance().getMessageCache().setMessageExtension(notice.conversationId, message, notice.extension);
                        if (notice.recallStatus != null && message.recallStatus() != notice.recallStatus.intValue()) {
                            IMModule.getInstance().getMessageCache().setRecallStatus(notice.conversationId, message, notice.recallStatus);
                        }
                        if (message.conversation() == null) {
                            IMModule.getInstance().getConversationRpc().fetchConversation(notice.conversationId, callback);
                        }
                        // Success is acked without waiting for the conversation fetch.
                        AckUtils.ackSuccess(ack);
                    }

                }

                @Override
                public RpcTask<Void, ConversationImpl>.RpcResult onResult(RpcTask<Void, ConversationImpl>.RpcResult result) {
                    if (result.mIsSuccess) {
                        // A non-null result is needed. A return of 2 from cacheConversation
                        // attaches the fetched object; any other return attaches the cached copy
                        // read back by id.
                        if (result.mRpcResult != null) {
                            int ret = IMModule.getInstance().getConversationCache().cacheConversation(result.mRpcResult);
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
