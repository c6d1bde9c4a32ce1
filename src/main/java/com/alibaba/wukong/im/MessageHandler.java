/*
 * Turns a pushed chat message into a local MessageImpl, stores it in the message cache and keeps
 * the conversation's last message current. The message is built on the receiving thread with
 * UNREAD status, plus sender read counts if its conversation is cached. Storage runs in an RpcTask
 * on the SDK executor. If the saved message has no conversation, it is fetched with the task's
 * callback, and onResult caches and attaches it, resets unread counts for the user's own messages
 * and notifies listeners. A cache exception is acked as a failure; other outcomes of the task ack
 * success.
 */
package com.alibaba.wukong.im;

import android.util.Log;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.base.AckUtils;
import com.alibaba.wukong.idl.im.models.BaseMessageModel;
import com.alibaba.wukong.idl.im.models.MessageModel;
import com.alibaba.wukong.idl.im.models.OpenIdExModel;
import com.alibaba.wukong.idl.im.models.ReceiverMessageStatusModel;
import com.alibaba.wukong.idl.im.models.SenderMessageStatusModel;
import com.alibaba.wukong.im.context.IMModule;
import com.alibaba.wukong.im.utils.Utils;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

public class MessageHandler extends ReceiverMessageHandler {
    private static final String TAG = "MessageHandler";

    public MessageHandler() {
        super("msg", BaseMessageModel.class);
    }

    @Override
    public void onReceived(Object message, AckCallback ack) {
        handleMessage((BaseMessageModel)message, ack);
    }

    public void handleMessage(final BaseMessageModel pushModel, final AckCallback ack) {
        Log.v(TAG, "receive BaseMessageModel");
        // A null push returns without acknowledging.
        if (pushModel == null) {
            return;
        }
        TraceLogger tracer = null;
        try{
            tracer = LogUploader.startTrace("[TAG] MsgPush start");
            tracer.infoWithTag("[Push] Recv msg " + pushModel.messageId + " cid=" + pushModel.conversationId, ack != null ? ack.getMid() : "");
            // The base message is wrapped in a full MessageModel whose receiver status starts as
            // UNREAD.
            final MessageModel messageModel = new MessageModel();
            messageModel.baseMessage = pushModel;
            messageModel.receiverMessageStatus = new ReceiverMessageStatusModel();
            messageModel.receiverMessageStatus.readStatus = Message.ReadStatus.UNREAD.typeValue();

            ConversationImpl conversation = IMModule.getInstance().getConversationCache().getConversation(pushModel.conversationId);
            // Read counts exclude the sender: with 5 members, unReadCount is 4 and totalCount is
            // 5. Without a cached conversation, no sender status is set.
            if (conversation != null) {
                messageModel.senderMessageStatus = new SenderMessageStatusModel();
                messageModel.senderMessageStatus.unReadCount = conversation.totalMembers() - 1;
                messageModel.senderMessageStatus.totalCount = conversation.totalMembers();
            }

            // Conversion happens before the task starts, and conversation may be null here.
            // message and openIdEx are captured as finals for the anonymous task.
            final MessageImpl message = MessageConverter.convert(messageModel, SdkContext.getInstance().getUid(), conversation);
            final OpenIdExModel openIdEx = pushModel.openIdEx;
            new RpcTask<Void, ConversationImpl>(null, true, SdkContext.getInstance().getExecutor()) {
                @Override
                public void onExecuteRpc(Void param, Callback<ConversationImpl> callback) {
                    TraceLogger executeTracer = null;
                    try {
                        executeTracer = LogUploader.startTrace("[TAG] MsgPush exe");
                        // Member info from the push's openIdEx is applied before the message is
                        // saved.
                        if (openIdEx != null) {
                            MemberCallbacks.updateMemberInfo(Utils.longValue(openIdEx.openId), Utils.longValue(openIdEx.tag));
                        }
                        try {
                            // Only a successful save touches the conversation. A conversation
                            // missing from the message is fetched; otherwise the message becomes
                            // its last message.
                            if (IMModule.getInstance().getMessageCache().saveMessage(pushModel.conversationId, message)) {
                                executeTracer.info("[Push] Save msg suc");
                                if (message.conversation() == null) {
                                    executeTracer.error("[Push] Conv null");
                                    IMModule.getInstance().getConversationRpc().fetchConversation(pushModel.conversationId, callback);
                                } else {
                                    IMModule.getInstance().getConversationCache().updateLastMessage(pushModel.conversationId, message);
                                }
                            } else {
                                // A false return is only logged, and the push is still
                                // acknowledged as successful below.
                                executeTracer.error("[Push] Save msg err");
                            }
                        } catch (MessageCacheException e) {
                            executeTracer.error("[Push] Save msg err");
                            AckUtils.ackFailed(ack, "save msg err");
                            return;
                        }
                    } finally {
                        LogUploader.endTraceSafely(executeTracer);
                    }
                    AckUtils.ackSuccess(ack);
                }

                @Override
                public RpcTask<Void, ConversationImpl>.RpcResult onResult(RpcTask<Void, ConversationImpl>.RpcResult result) {
                    TraceLogger afterTracer = null;
                    try {
                        afterTracer = LogUploader.startTrace("[TAG] MsgPush after");
                        // Both success and a non-null conversation are required before any cache
                        // is touched or anyone is notified.
                        if (result.mIsSuccess && result.mRpcResult != null) {
                            int ret = IMModule.getInstance().getConversationCache().cacheConversation(result.mRpcResult);
                            afterTracer.info("[Push] Rpc get conv suc");
                            // When cacheConversation returns 2, the fetched object itself is
                            // attached. For any other return, the cached copy is re-read by
                            // conversation id and attached.
                            if (ret == 2) {
                                MessageConverter.attachConversation(message, result.mRpcResult);
                            } else {
                                MessageConverter.attachConversation(message, IMModule.getInstance().getConversationCache().getConversation(pushModel.conversationId));
                            }
                            // For messages sent by the current user, unread and total counts are
                            // reset from the fetched conversation: 5 members gives 4 unread of 5.
                            if (message.senderId() == SdkContext.getInstance().getUid()) {
                                afterTracer.info("[Push] Self reset unread count");
                                IMModule.getInstance().getMessageCache().updateUnreadCount(
                                        result.mRpcResult.conversationId(), message, result.mRpcResult.totalMembers() - 1, result.mRpcResult.totalMembers()
                                );
                            }
                            // Listeners are notified once the conversation has been attached.
                            MessageNotifier.notifyMessage(message);
                        }
                    } finally {
                        LogUploader.endTraceSafely(afterTracer);
                    }
                    return result;
                }
            }.start();
        } finally {
            LogUploader.endTraceSafely(tracer);
        }
    }
}
