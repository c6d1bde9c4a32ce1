/*
 * Applies a conversation-change push to the local conversation cache inside an RpcTask on the SDK
 * executor. A cached conversation is updated by one flag, checked in this order: disband, then
 * kick-out, then quit, and otherwise a full field refresh. An uncached conversation is fetched
 * with the task's callback only when none of those flags is set, and onResult stores a successful
 * result. The push is acknowledged as successful once the branch has run.
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.base.AckUtils;
import com.alibaba.wukong.idl.im.models.ConversationNotificationModel;
import com.alibaba.wukong.im.context.IMModule;
import com.alibaba.wukong.im.utils.Utils;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

public class ConversationInfoHelper {
    public static void syncConversationInfo(final ReceiverMessageHandler.AckCallback ack, final ConversationNotificationModel model) {
        // A null model returns without acknowledging.
        if (model == null) {
            return;
        }
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] ConvInfo start");
            tracer.info("[Push] Recv conv info cid=" + model.conversationId);
            new RpcTask<Void, ConversationImpl>(null, true, SdkContext.getInstance().getExecutor()) {

                @Override
                public void onExecuteRpc(Void param, Callback<ConversationImpl> callback) {
                    TraceLogger executeTracer = null;
                    try {
                        executeTracer = LogUploader.startTrace("[TAG] ConvInfo exe");
                        String cid = model.conversationId;
                        // Utils converts the boxed flags. Because of the check order below, a push
                        // with both isDisband and isKicked set is handled as a disband only.
                        boolean isKickOut = Utils.booleanValue(model.isKicked);
                        boolean isQuit = Utils.booleanValue(model.isQuit);
                        boolean isDisband = Utils.booleanValue(model.isDisband);

                        ConversationImpl conversation = IMModule.getInstance().getConversationCache().getConversation(cid);
                        // For an uncached conversation, a push with any of the three flags only
                        // logs and acks. Only a plain change triggers a fetch, which passes the
                        // task's own callback.
                        if (conversation == null) {
                            executeTracer.error("[Push] Conv null");
                            if (!isKickOut && !isQuit && !isDisband) {
                                IMModule.getInstance().getConversationRpc().fetchConversation(cid, callback);
                            }
                        } else {
                            if (isDisband) {
                                executeTracer.info("[Push] disband");
                                boolean success = IMModule.getInstance().getConversationCache().setStatus(model.conversationId, Conversation.ConversationStatus.DISBAND);
                                // Messages are cleared only when setStatus reports success, so a
                                // failed status change leaves the local history in place.
                                if (success) {
                                    IMModule.getInstance().getMessageCache().clearMessages(model.conversationId);
                                }
                            } else if (isKickOut) {
                                executeTracer.info("[Push] kick out");
                                // Kick-out only marks the status. Unlike disband and quit, it
                                // keeps the cached messages.
                                IMModule.getInstance().getConversationCache().setStatus(model.conversationId, Conversation.ConversationStatus.KICKOUT);
                            } else if (isQuit) {
                                executeTracer.info("[Push] is quit");
                                // Quit removes the conversation itself, and clears its messages
                                // only if the removal succeeded.
                                boolean success = IMModule.getInstance().getConversationCache().removeConversation(model.conversationId);
                                if (success) {
                                    IMModule.getInstance().getMessageCache().clearMessages(model.conversationId);
                                }
                            } else {
                                executeTracer.info("[Push] Conv change");
                                // A plain change first restores NORMAL status, so a kicked or
                                // disbanded conversation becomes active again before its fields
                                // are overwritten.
                                if (conversation.status() != Conversation.ConversationStatus.NORMAL) {
                                    IMModule.getInstance().getConversationCache().setStatus(model.conversationId, Conversation.ConversationStatus.NORMAL);
                                }
                                // Every field is written from the push. Numeric ones go through
                                // Utils, while title, icon and extension are passed as they are.
                                IMModule.getInstance().getConversationCache().setTitle(cid, model.title);
                                IMModule.getInstance().getConversationCache().setIcon(cid, model.icon);
                                IMModule.getInstance().getConversationCache().setMemberCount(cid, Utils.intValue(model.memberCount));
                                IMModule.getInstance().getConversationCache().setTag(cid, Utils.longValue(model.tag));
                                IMModule.getInstance().getConversationCache().setExtension(cid, model.extension);
                                IMModule.getInstance().getConversationCache().setAuthority(cid, Utils.intValue(model.authority));
                                IMModule.getInstance().getConversationCache().setMemberLimit(cid, Utils.intValue(model.memberLimit));
                                IMModule.getInstance().getConversationCache().setSuperGroup(cid, Utils.intValue(model.superGroup));
                            }
                        }
                    } finally {
                        LogUploader.endTraceSafely(executeTracer);
                    }
                    // Acknowledged after the finally block on every branch, including the fetch
                    // branch, whose result is handled in onResult.
                    AckUtils.ackSuccess(ack);
                }

                @Override
                public RpcTask<Void, ConversationImpl>.RpcResult onResult(RpcTask<Void, ConversationImpl>.RpcResult result) {
                    // Only a successful result is written to the conversation cache, and the
                    // result is returned unchanged.
                    if (result.mIsSuccess) {
                        IMModule.getInstance().getConversationCache().cacheConversation(result.mRpcResult);
                    }
                    return result;
                }
            }.start();
        } finally {
            LogUploader.endTraceSafely(tracer);
        }
    }
}
