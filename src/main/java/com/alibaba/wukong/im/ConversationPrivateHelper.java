/*
 * Applies a conversation's per-user settings to the cached conversation inside an RpcTask on the
 * SDK executor: the top sort value, the hidden flag and the notification switch. An uncached
 * conversation is instead fetched with the task's callback, and onResult caches a successful
 * result. The push is acknowledged as successful on both paths.
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.base.AckUtils;
import com.alibaba.wukong.idl.im.models.ConversationPrivateModel;
import com.alibaba.wukong.im.context.IMModule;
import com.alibaba.wukong.im.utils.Utils;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

public class ConversationPrivateHelper {
    public static void syncConversationPrivate(final ReceiverMessageHandler.AckCallback ack, final ConversationPrivateModel model) {
        if (model == null) {
            return;
        }
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] ConvPri start");
            tracer.info("[Push] Recv conv pri cid=" + model.conversationId);
            new RpcTask<Void, ConversationImpl>(null, true, SdkContext.getInstance().getExecutor()) {

                @Override
                public void onExecuteRpc(Void param, Callback<ConversationImpl> callback) {
                    String cid = model.conversationId;

                    ConversationImpl conversation = IMModule.getInstance().getConversationCache().getConversation(cid);
                    if (conversation == null) {
                        IMModule.getInstance().getConversationRpc().fetchConversation(cid, callback);
                    } else {
                        // A notificationOff of 1 gives notificationOn false. Any other value, such
                        // as 0, gives true.
                        long sort = Utils.longValue(model.sort);
                        boolean notificationOn = Utils.intValue(model.notificationOff) != 1;
                        // The top value is written only when it differs from the cached one.
                        if (sort != conversation.getTop()) {
                            IMModule.getInstance().getConversationCache().setTop(cid, sort);
                        }
                        // The null check keeps a null Boolean from being unboxed. Only a NORMAL
                        // conversation is hidden, and its messages are cleared only if hide
                        // succeeds.
                        if (model.hide != null && model.hide) {
                            if (conversation.status() == Conversation.ConversationStatus.NORMAL) {
                                boolean success = IMModule.getInstance().getConversationCache().hide(cid);
                                if (success) {
                                    IMModule.getInstance().getMessageCache().clearMessages(cid);
                                }
                            }
                        }

                        // A null notificationOff leaves the setting untouched, even though
                        // notificationOn was computed from it above. Otherwise the setter runs
                        // only on a real change.
                        if (model.notificationOff != null && notificationOn != conversation.isNotificationEnabled()) {
                            IMModule.getInstance().getConversationCache().setNotificationEnabled(cid, notificationOn);
                        }
                    }
                    AckUtils.ackSuccess(ack);
                }

                @Override
                public RpcTask<Void, ConversationImpl>.RpcResult onResult(RpcTask<Void, ConversationImpl>.RpcResult result) {
                    // Caches the fetched conversation only on success.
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
