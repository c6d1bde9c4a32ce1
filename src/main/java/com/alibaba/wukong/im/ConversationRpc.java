/*
 * Client-side wrapper around the conversation and typing RPC services. Each public method first
 * checks its arguments and, on bad input, calls the caller's Callback.onException with code
 * "101002" and returns without sending anything. Otherwise it builds an anonymous
 * ConvertingCallback subclass from the caller's callback, whose convertDo maps the service's raw
 * result type to the type the caller's Callback is declared with. It then hands that wrapper to
 * the service obtained from ServiceFactory. The class keeps no fields; the only outside state it
 * writes is the caller's SendMessageModel and, in listMembers2, the conversation cache.
 */
package com.alibaba.wukong.im;

import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.idl.im.client.IDLConversationService;
import com.alibaba.wukong.idl.im.models.CodeModel;
import com.alibaba.wukong.idl.im.models.ConversationCardModel;
import com.alibaba.wukong.idl.im.models.ConversationModel;
import com.alibaba.wukong.idl.im.models.CreateConversationModel;
import com.alibaba.wukong.idl.im.models.MemberRoleModel;
import com.alibaba.wukong.idl.im.models.SendMessageModel;
import com.alibaba.wukong.idl.typing.client.TypingService;
import com.alibaba.wukong.idl.typing.models.TypingModel;
import com.alibaba.wukong.im.context.IMModule;
import com.alibaba.wukong.im.utils.Utils;
import com.selrovel.idl.client.ServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Conversation RPC
 */
public class ConversationRpc {

    /*
     * list conversation
     */

    public void listNewest2(final int count, final Callback<List<ConversationImpl>> callback) {
        // Zero or negative counts are rejected before any request is built. For example, count 0
        // reaches onException with "101002" and the RPC is never issued.
        if (count <= 0) {
            callback.onException("101002", "PARAMETER_ERR count must > 0");
            return;
        }

        // The wrapper's type parameters say the service yields a list of ConversationModel and the
        // caller wants ConversationImpl objects. convertDo bridges those two types.
        final ConvertingCallback<List<ConversationModel>, List<ConversationImpl>> cb =
                new ConvertingCallback<List<ConversationModel>, List<ConversationImpl>>(callback) {
                    @Override
                    public List<ConversationImpl> convertDo(List<ConversationModel> list) {
                        return convertList(list);
                    }

                    // Builds a new list in the same order as the server list, one ConversationImpl
                    // per model. An empty server list gives an empty result.
                    List<ConversationImpl> convertList(List<ConversationModel> list) {
                        List<ConversationImpl> conversationlist = new ArrayList<>();

                        for (ConversationModel model : list) {
                            // The current user's uid is read from SdkContext each time a model is
                            // converted and passed to fromModel with that model.
                            conversationlist.add(ConversationImpl.fromModel(model, SdkContext.current().getUid()));
                        }

                        return conversationlist;
                    }
                };

        // Writes a tagged log entry keyed by the wrapper's getMid() value before the request goes
        // out, so the entry exists even if the call fails.
        LogUploader.logTagged(cb.getMid(), "[TAG] ConvRpc listNew", "[Rpc] listNewConvs");
        // The service call receives the wrapper rather than the raw caller callback, so results
        // arrive already converted.
        ServiceFactory.get(IDLConversationService.class).listNewest(count, cb);
    }

    public void listGroup2(final Long category, final int count,
                         final Callback<List<ConversationImpl>> callback) {
        // Same count rule as listNewest2. The message text differs, but the error code is the same
        // "101002".
        if (count <= 0) {
            callback.onException("101002", "101002 count must > 0");
            return;
        }

        // The conversion matches listNewest2: each ConversationModel becomes a ConversationImpl
        // built with the current uid.
        final ConvertingCallback<List<ConversationModel>, List<ConversationImpl>> cb =
                new ConvertingCallback<List<ConversationModel>, List<ConversationImpl>>(callback) {
                    @Override
                    public List<ConversationImpl> convertDo(List<ConversationModel> list) {
                        return convertList(list);
                    }

                    List<ConversationImpl> convertList(List<ConversationModel> list) {

                        List<ConversationImpl> conversationlist = new ArrayList<>();

                        for (ConversationModel model : list) {
                            conversationlist.add(ConversationImpl.fromModel(model,
                                    SdkContext.current().getUid()));
                        }

                        return conversationlist;
                    }
                };

        LogUploader.logTagged(cb.getMid(), "[TAG] ConvRpc listGroup", "[Rpc] listGroup");
        // category is a boxed Long and is forwarded unchecked, so a null category reaches the
        // service as null.
        ServiceFactory.get(IDLConversationService.class).listGroup(category, count, cb);
    }

    /*
     * queryConversation
     */

    public void getConversation(final String conversationId,
                                final Callback<ConversationImpl> callback) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one is reported here and
        // no lookup is sent.
        if (TextUtils.isEmpty(conversationId)) {
            callback.onException("101002", "101002 conversation id is empty");
            return;
        }

        final ConvertingCallback<ConversationModel, ConversationImpl> cb =
            new ConvertingCallback<ConversationModel, ConversationImpl>(callback) {
                @Override
                public ConversationImpl convertDo(ConversationModel idl) {
                    return toConversation(idl);
                }

                // A single model is converted with the current uid. Whatever fromModel does with a
                // null model applies here unchanged.
                ConversationImpl toConversation(ConversationModel idl) {
                    return ConversationImpl.fromModel(idl, SdkContext.current().getUid());
                }
            };
        LogUploader.logTagged(cb.getMid(), "[TAG] ConvRpc getConv", "[Rpc] getConv");
        // Uses getByIdUnlimited, not getByIds. getConversations uses getByIds for the batch form.
        ServiceFactory.get(IDLConversationService.class).getByIdUnlimited(conversationId, cb);
    }

    /*
     * create conversation
     */

    public void create2(final CreateConversationModel createModel, final SendMessageModel sendModel,
                      final Callback<ConversationImpl> callback) {
        // A null createModel is rejected first, because the checks below and the result conversion
        // all read its fields.
        if (createModel == null) {
            callback.onException("101002", "101002 model is null");
            return;
        }

        // At least one openId is required. A null list and an empty list give the same "openid is
        // empty" error.
        if (createModel.openIds == null || createModel.openIds.size() == 0) {
            callback.onException("101002", "101002 openid is empty");
            return;
        }

        // The service answers a create with only the new conversation's id (a String). The rest of
        // the returned object is filled in locally from createModel.
        final ConvertingCallback<String, ConversationImpl> cb =
            new ConvertingCallback<String, ConversationImpl>(callback) {

                @Override
                public ConversationImpl convertDo(String idl) {
                    return toConversation(idl);
                }

                // createModel is captured by the anonymous class, so this conversion reads the
                // model's fields at the time the result arrives, not at the time of the call.
                ConversationImpl toConversation(String conversationId) {
                    ConversationImpl conversation = new ConversationImpl();
                    conversation.conversationId = conversationId;
                    // The count is the invited openIds plus one, for the creator. Three openIds
                    // give totalMembers 4.
                    conversation.totalMembers = createModel.openIds.size() + 1;

                    // type is compared only after the null check, because unboxing a null would
                    // throw. Type 1 stays 1; null or any other value, such as 3, becomes 2.
                    if (createModel.type != null && createModel.type == 1) {
                        conversation.type = 1;
                    } else {
                        conversation.type = 2;
                    }

                    conversation.title = createModel.title;
                    conversation.icon = createModel.icon;
                    // createdAt is the device clock when the reply is converted, not a server
                    // timestamp.
                    conversation.createdAt = System.currentTimeMillis();
                    // The tag goes through Utils.longValue to become the conversation's long mTag.
                    conversation.mTag = Utils.longValue(createModel.tag);
                    conversation.mExtension = createModel.extension;

                    return conversation;
                }
            };
        LogUploader.logTagged(cb.getMid(), "[TAG] ConvRpc create", "[Rpc] createConv");
        // sendModel is forwarded as given; create2 does not copy the conversation id into it the
        // way the member and title methods do.
        ServiceFactory.get(IDLConversationService.class).create(createModel, sendModel, cb);
    }

    /*
     * list members
     */

    public void listMembers2(final String conversationId, final int offset, final int count,
                           final Callback<List<Member>> callback) {
        // An empty conversation id is checked before count, so a call with both problems reports
        // only the id error.
        if (TextUtils.isEmpty(conversationId)) {
            callback.onException("101002", "PARAMETER_ERR conversation id is empty");
            return;
        }

        // Same count rule as the list methods: any value of zero or below is refused with
        // "101002".
        if (count <= 0) {
            callback.onException("101002", "PARAMETER_ERR count must > 0");
            return;
        }

        final ConvertingCallback<List<MemberRoleModel>, List<Member>> cb =
            new ConvertingCallback<List<MemberRoleModel>, List<Member>>(callback) {

                @Override
                public List<Member> convertDo(List<MemberRoleModel> list) {
                    return convertList(list);
                }

                List<Member> convertList(List<MemberRoleModel> idl) {
                    return null;
                }

                // onSuccess is overridden, so a successful reply is handled by handleMembers here.
                @Override
                public void onSuccess(List<MemberRoleModel> result) {
                    handleMembers(result);
                }

                // Turns server member records into ConversationMember objects and delivers them
                // through MemberCallbacks. A null or empty reply still delivers an empty list.
                void handleMembers(List<MemberRoleModel> idl) {
                    List<ConversationMember> members = new ArrayList<>();

                    if (idl != null && !idl.isEmpty()) {
                        for (MemberRoleModel model : idl) {
                            // toMember may return null for a record. Such records are skipped, so
                            // the delivered list can be shorter than the server reply.
                            ConversationMember mem = MemberCallbacks.toMember(model);
                            if (mem != null) {
                                members.add(mem);
                            }
                        }

                        // cache it if read all
                        if (offset == 0 && count >= 3000) {
                            // The cache is written only for a non-empty reply to a request that
                            // starts at offset 0 with count 3000 or more. For example, offset 0
                            // with count 3000 caches the list, offset 0 with count 100 does not,
                            // and offset 20 with count 5000 does not.
                            IMModule.getInstance().getConversationCache().cacheMembers(conversationId, members);
                        }
                    }

                    // Delivery happens even when nothing was cached or the list is empty. The
                    // second argument is passed as true on this path.
                    MemberCallbacks.deliver(members, true, callback);
                }
            };
        LogUploader.logTagged(cb.getMid(), "[TAG] ConvRpc listMember", "[Rpc] listMember");
        // offset is forwarded unchecked; only count was validated above.
        ServiceFactory.get(IDLConversationService.class)
            .listMembers(conversationId, offset, count, cb);
    }

    /*
     * add member
     */

    public void addMembers2(final String conversationId, final List<Long> members,
            final SendMessageModel sendMessageModel, final Callback<List<Long>> callback) {
        if (TextUtils.isEmpty(conversationId)) {
            callback.onException("101002", "101002 conversation id is empty");
            return;
        }

        // The member id list must hold at least one id. Nulls inside the list are not checked.
        if (members == null || members.size() == 0) {
            callback.onException("101002", "101002 openid is empty");
            return;
        }

        // Mutates the caller's SendMessageModel so the message sent with the change carries this
        // conversation's id. This overwrites whatever id it held before.
        if (sendMessageModel != null) {
            sendMessageModel.conversationId = conversationId;
        }

        final ConvertingCallback<List<Long>, List<Long>> cb =
                new ConvertingCallback<List<Long>, List<Long>>(callback) {

                    @Override
                    public List<Long> convertDo(List<Long> idl) {
                        return convertList(idl);
                    }

                    // The service already returns a List<Long>, so the conversion hands it back
                    // unchanged, including null.
                    List<Long> convertList(List<Long> idl) {
                        return idl;
                    }
                };
        LogUploader.logTagged(cb.getMid(), "[TAG] ConvRpc addMember", "[Rpc] addMember");
        // The same SendMessageModel instance, now carrying conversationId, is what the service
        // receives.
        ServiceFactory.get(IDLConversationService.class)
            .addMembers(conversationId, members, sendMessageModel, cb);
    }

    /*
     * remove member
     */

    public void removeMembers2(final String conversationId, final List<Long> members,
            final Boolean allowNotInConv, final SendMessageModel sendMessageModel,
            final Callback<List<Long>> callback) {
        // Validation order matches addMembers2: conversation id first, then the member list.
        if (TextUtils.isEmpty(conversationId)) {
            callback.onException("101002", "101002 conversation id is empty");
            return;
        }

        if (members == null || members.size() == 0) {
            callback.onException("101002", "101002 openid is empty");
            return;
        }

        // As in addMembers2, the caller's model gets the conversation id before the request is
        // sent.
        if (sendMessageModel != null) {
            sendMessageModel.conversationId = conversationId;
        }

        final ConvertingCallback<List<Long>, List<Long>> cb =
                new ConvertingCallback<List<Long>, List<Long>>(callback) {

                    @Override
                    public List<Long> convertDo(List<Long> idl) {
                        return convertList(idl);
                    }

                    List<Long> convertList(List<Long> idl) {
                        return idl;
                    }
                };
        LogUploader.logTagged(cb.getMid(), "[TAG] ConvRpc rmMember", "[Rpc] removeMember");
        // allowNotInConv is a boxed Boolean and is forwarded as is, including null.
        ServiceFactory.get(IDLConversationService.class).removeMembers(conversationId, members, allowNotInConv, sendMessageModel, cb);
    }

    /*
     * update title
     */

    public void updateTitle2(final String conversationId, final String title,
            final SendMessageModel sendMessageModel, final Callback<Void> callback) {
        if (TextUtils.isEmpty(conversationId)) {
            // reportEmptyId sends the same code and message that other methods write inline.
            reportEmptyId(callback);
            return;
        }

        // Only the conversation id is validated; title is forwarded without an emptiness check.
        if (sendMessageModel != null) {
            sendMessageModel.conversationId = conversationId;
        }

        // A Void result carries no data; toVoid always returns null, so the caller's callback
        // receives null on success.
        final ConvertingCallback<Void, Void> cb =
                new ConvertingCallback<Void, Void>(callback) {

                    @Override
                    public Void convertDo(Void idl) {
                        return toVoid(idl);
                    }

                    Void toVoid(Void idl) {
                        return null;
                    }
                };
        LogUploader.logTagged(cb.getMid(), "[TAG] ConvRpc updateTitle", "[Rpc] updateTitle");
        ServiceFactory.get(IDLConversationService.class)
            .updateTitle(conversationId, title, sendMessageModel, cb);
    }

    /*
     * update icon
     */

    public void updateIcon2(final String conversationId, final String icon,
             final SendMessageModel sendMessageModel, final Callback<Void> callback) {
        if (TextUtils.isEmpty(conversationId)) {
            reportEmptyId(callback);
            return;
        }
        // Unlike updateTitle2, the new value is required here: a null or empty icon is refused
        // before the model is touched.
        if (TextUtils.isEmpty(icon)) {
            callback.onException("101002", "101002 icon is empty");
            return;
        }
        // The SendMessageModel is changed only after both checks pass, so a rejected call leaves
        // it untouched.
        if (sendMessageModel != null) {
            sendMessageModel.conversationId = conversationId;
        }

        final ConvertingCallback<Void, Void> cb =
                new ConvertingCallback<Void, Void>(callback) {

                    @Override
                    public Void convertDo(Void idl) {
                        return toVoid(idl);
                    }

                    Void toVoid(Void idl) {
                        return null;
                    }
                };
        LogUploader.logTagged(cb.getMid(), "[TAG] ConvRpc updateIcon", "[Rpc] updateIcon");
        ServiceFactory.get(IDLConversationService.class)
            .updateIcon(conversationId, icon, sendMessageModel, cb);
    }

    /*
     * update tag
     */

    public void updateTag2(final String id, final long tag, final Callback<Void> callback) {
        // The parameter is named id, but it is validated and reported like a conversation id.
        if (TextUtils.isEmpty(id)) {
            reportEmptyId(callback);
            return;
        }

        final ConvertingCallback<Void, Void> cb =
                new ConvertingCallback<Void, Void>(callback) {

                    @Override
                    public Void convertDo(Void idl) {
                        return toVoid(idl);
                    }

                    Void toVoid(Void idl) {
                        return null;
                    }
                };
        LogUploader.logTagged(cb.getMid(), "[TAG] ConvRpc updateTag", "[Rpc] updateConvTag");
        // tag is a primitive long, so it cannot be null. Any value, including 0 or a negative one,
        // is sent.
        ServiceFactory.get(IDLConversationService.class).updateTag(id, tag, cb);
    }

    /*
     * update extension
     */

    public void updateExtension2(final String conversationId, final Map<String, String> extension,
                               final Callback<Void> callback) {
        if (TextUtils.isEmpty(conversationId)) {
            reportEmptyId(callback);
            return;
        }

        final ConvertingCallback<Void, Void> cb =
                new ConvertingCallback<Void, Void>(callback) {

                    @Override
                    public Void convertDo(Void idl) {
                        return toVoid(idl);
                    }

                    Void toVoid(Void idl) {
                        return null;
                    }
                };
        LogUploader.logTagged(cb.getMid(), "[TAG] ConvRpc updateExt", "[Rpc] updateConvExt");
        // The extension map is forwarded without any check, so null or empty maps reach the
        // service.
        ServiceFactory.get(IDLConversationService.class)
            .updateExtension(conversationId, extension, cb);
    }

    /*
     * quit
     */

    public void quit2(final String conversationId, final Boolean allowNotInConv,
                    final SendMessageModel sendMessageModel, final Callback<Void> callback) {
        // Same id check as the other methods, written inline rather than through reportEmptyId.
        if (TextUtils.isEmpty(conversationId)) {
            callback.onException("101002", "101002 conversation id is empty");
            return;
        }

        // quit2 sets the id on the message model before creating the callback wrapper. Only its
        // position before the service call matters.
        if (sendMessageModel != null) {
            sendMessageModel.conversationId = conversationId;
        }

        final ConvertingCallback<Void, Void> cb =
                new ConvertingCallback<Void, Void>(callback) {

                    @Override
                    public Void convertDo(Void idl) {
                        return toVoid(idl);
                    }

                    Void toVoid(Void idl) {
                        return null;
                    }
                };
        LogUploader.logTagged(cb.getMid(), "[TAG] ConvRpc quit", "[Rpc] quitConv");
        // allowNotInConv is passed through in the same way as in removeMembers2.
        ServiceFactory.get(IDLConversationService.class)
            .quit(conversationId, allowNotInConv, sendMessageModel, cb);
    }

    /*
     * notificationOff
     */

    public void updateNotificationOff2(final String conversationId,
                                     final int status, final Callback<Void> callback) {
        // status is not range-checked; only the conversation id is validated.
        if (TextUtils.isEmpty(conversationId)) {
            callback.onException("101002", "101002 conversation id is empty");
            return;
        }

        final ConvertingCallback<Void, Void> cb =
                new ConvertingCallback<Void, Void>(callback) {

                    @Override
                    public Void convertDo(Void idl) {
                        return toVoid(idl);
                    }

                    Void toVoid(Void idl) {
                        return null;
                    }
                };
        LogUploader.logTagged(cb.getMid(), "[TAG] ConvRpc notifyOff", "[Rpc] notifyOff");
        // The int status is forwarded as given to updateNotificationOff.
        ServiceFactory.get(IDLConversationService.class)
            .updateNotificationOff(conversationId, status, cb);
    }


    /*
     * hide
     */

    public void hides2(final List<String> convIds, final Callback<Void> callback) {
        // A batch operation: a null or empty list of ids is refused. Empty strings inside the list
        // are not checked.
        if (convIds == null || convIds.isEmpty()) {
            callback.onException("101002", "101002");
            return;
        }

        final ConvertingCallback<Void, Void> cb =
                new ConvertingCallback<Void, Void>(callback) {
                    @Override
                    public Void convertDo(Void idl) {
                        return toVoid(idl);
                    }

                    Void toVoid(Void idl) {
                        return null;
                    }
                };
        LogUploader.logTagged(cb.getMid(), "[TAG] ConvRpc hides", "[Rpc] hideConvs");
        // All ids are sent in a single hides request, not one request per conversation.
        ServiceFactory.get(IDLConversationService.class).hides(convIds, cb);
    }

    /*
     * set top
     */

    public void setTop2(final String convId, final boolean op,
                      final Callback<Long> callback) {
        // The error message is just the code itself, with no detail text.
        if (TextUtils.isEmpty(convId)) {
            callback.onException("101002", "101002");
            return;
        }

        // The service returns a Long for a set-top call, and the conversion passes it through
        // unchanged, including null.
        final ConvertingCallback<Long, Long> cb =
                new ConvertingCallback<Long, Long>(callback) {
                    @Override
                    public Long convertDo(Long idl) {
                        return toLong(idl);
                    }

                    Long toLong(Long idl) {
                        return idl;
                    }
                };
        LogUploader.logTagged(cb.getMid(), "[TAG] ConvRpc setTop", "[Rpc] setTop");
        // op is a primitive boolean and is forwarded as given.
        ServiceFactory.get(IDLConversationService.class).setTop(convId, op, cb);
    }

    /*
     * updateStatus
     */

    public void updateStatus2(final List<String> convIds,
            final int status, final Callback<Void> callback) {
        // As in hides2, the whole list goes in one request with a single status value.
        if (convIds == null || convIds.isEmpty()) {
            callback.onException("101002", "101002");
            return;
        }

        final ConvertingCallback<Void, Void> cb =
                new ConvertingCallback<Void, Void>(callback) {
                    @Override
                    public Void convertDo(Void idl) {
                        return toVoid(idl);
                    }

                    Void toVoid(Void idl) {
                        return null;
                    }
                };
        LogUploader.logTagged(cb.getMid(), "[TAG] ConvRpc updateStatus", "[Rpc] updateStatus");
        ServiceFactory.get(IDLConversationService.class).updateStatus(convIds, status, cb);
    }

    /*
     * get conversations by ids
     */

    public void getConversations(final List<String> convIds,
                                 final Callback<List<ConversationImpl>> callback) {
        // Requires a non-empty id list before the batch lookup.
        if (convIds == null || convIds.isEmpty()) {
            callback.onException("101002", "101002");
            return;
        }

        final ConvertingCallback<List<ConversationModel>, List<ConversationImpl>> cb =
                new ConvertingCallback<List<ConversationModel>, List<ConversationImpl>>(callback) {
                    @Override
                    public List<ConversationImpl> convertDo(List<ConversationModel> list) {
                        return convertList(list);
                    }

                    List<ConversationImpl> convertList(List<ConversationModel> list) {
                        List<ConversationImpl> conversationlist;

                        // A null server list is returned as null rather than as an empty list;
                        // callers must handle both.
                        if (list == null) {
                            conversationlist = null;
                        } else {
                            // The list is pre-sized to the server list's size, with one converted
                            // entry per model in the same order.
                            conversationlist = new ArrayList<>(list.size());
                            for (ConversationModel model : list) {
                                conversationlist.add(ConversationImpl.fromModel(model,
                                        SdkContext.current().getUid()));
                            }
                        }

                        return conversationlist;
                    }
                };
        LogUploader.logTagged(cb.getMid(), "[TAG] ConvRpc getConvs", "[Rpc] getConvs");
        ServiceFactory.get(IDLConversationService.class).getByIds(convIds, cb);
    }

    /*
     * get code
     */

    public void getCode2(final String conversationId,
                         final Callback<CodeInfo> callback) {
        // The conversation id must be non-empty before a code is requested.
        if (TextUtils.isEmpty(conversationId)) {
            callback.onException("101002", "101002");
            return;
        }

        final ConvertingCallback<CodeModel, CodeInfo> cb =
            new ConvertingCallback<CodeModel, CodeInfo>(callback) {
                @Override
                public CodeInfo convertDo(CodeModel idl) {
                    return toCodeInfo(idl);
                }

                CodeInfo toCodeInfo(CodeModel idl) {
                    // A null reply model gives a null CodeInfo. Otherwise code and expires are
                    // copied field by field into a new CodeInfoImpl.
                    CodeInfoImpl codeInfo = null;

                    if (idl != null) {
                        codeInfo = new CodeInfoImpl();
                        codeInfo.code = idl.code;
                        codeInfo.expires = idl.expires;
                    }

                    return codeInfo;
                }
            };
        LogUploader.logTagged(cb.getMid(), "[TAG] ConvRpc getCode", "[Rpc] getCode");
        ServiceFactory.get(IDLConversationService.class).getCode(conversationId, cb);
    }

    /*
     * verify code
     */

    public void verifyCode2(final String code,
                          final Callback<ConversationCard> callback) {
        // The check is on the code string rather than on a conversation id, so reportEmptyId's
        // message would not fit here.
        if (TextUtils.isEmpty(code)) {
            callback.onException("101002", "101002");
            return;
        }

        final ConvertingCallback<ConversationCardModel, ConversationCard> cb =
            new ConvertingCallback<ConversationCardModel, ConversationCard>(callback) {
                @Override
                public ConversationCard convertDo(ConversationCardModel idl) {
                    return toCard(idl);
                }

                ConversationCard toCard(ConversationCardModel idl) {
                    // Conversion is delegated to ConversationCardConverter with the current uid,
                    // mirroring how conversations are built.
                    return ConversationCardConverter.fromModel(idl, SdkContext.current().getUid());
                }
            };
        LogUploader.logTagged(cb.getMid(), "[TAG] ConvRpc checkCode", "[Rpc] checkCode");
        ServiceFactory.get(IDLConversationService.class).verifyCode(code, cb);
    }

    /*
     * hideAndClearMessage
     */

    public void hideAndClear2(final String convId,
                            final Callback<Void> callback) {
        // Empty ids go through reportEmptyId, so the message says "conversation id is empty".
        if (TextUtils.isEmpty(convId)) {
            reportEmptyId(callback);
            return;
        }

        final ConvertingCallback<Void, Void> cb =
                new ConvertingCallback<Void, Void>(callback) {

                    @Override
                    public Void convertDo(Void idl) {
                        return toVoid(idl);
                    }

                    Void toVoid(Void idl) {
                        return null;
                    }
                };
        LogUploader.logTagged(cb.getMid(), "[TAG] ConvRpc hideAndClear", "[Rpc] hideAndClearConvs");
        // Only one conversation id is sent. The hides2 batch form takes a list instead.
        ServiceFactory.get(IDLConversationService.class).hideAndClear(convId, cb);
    }

    /*
     * notification sound
     */

    public void updateNotificationSound2(final String convId, final String sound, final Callback<Void> callback) {
        if (TextUtils.isEmpty(convId)) {
            reportEmptyId(callback);
            return;
        }

        final ConvertingCallback<Void, Void> cb =
                new ConvertingCallback<Void, Void>(callback) {

                    @Override
                    public Void convertDo(Void idl) {
                        return toVoid(idl);
                    }

                    Void toVoid(Void idl) {
                        return null;
                    }
                };
        LogUploader.logTagged(cb.getMid(), "[TAG] ConvRpc notifySound", "[Rpc] notifySound");
        // sound is forwarded without a check; only the conversation id is validated.
        ServiceFactory.get(IDLConversationService.class).updateNotificationSound(convId, sound, cb);
    }

    /*
     * update owner
     */

    public void updateOwner2(final String conversationId,
                           final SendMessageModel sendMessageModel,
                           final long newOwner,
                           final Callback<Void> callback) {
        // newOwner is a primitive long, so only the conversation id can be rejected here.
        if (TextUtils.isEmpty(conversationId)) {
            reportEmptyId(callback);
            return;
        }

        final ConvertingCallback<Void, Void> cb =
                new ConvertingCallback<Void, Void>(callback) {

                    @Override
                    public Void convertDo(Void idl) {
                        return toVoid(idl);
                    }

                    Void toVoid(Void idl) {
                        return null;
                    }
                };

        // The id is copied into the message model after the wrapper is built but still before the
        // service call, which is the point that matters.
        if (sendMessageModel != null) {
            sendMessageModel.conversationId = conversationId;
        }

        // The argument order differs from the method's own: the id, then newOwner, then the
        // message model.
        ServiceFactory.get(IDLConversationService.class)
            .updateOwner(conversationId, newOwner, sendMessageModel, cb);
    }

    /*
     * send typing
     */

    public void sendTyping(final String conversationId,
                           final Conversation.TypingCommand command,
                           final Conversation.TypingType type,
                           final Callback<Void> callback) {
        // command and type are dereferenced below, so besides a non-empty id both must be non-null
        // or typeValue() throws.
        if (TextUtils.isEmpty(conversationId)) {
            reportEmptyId(callback);
            return;
        }

        final ConvertingCallback<Void, Void> cb =
                new ConvertingCallback<Void, Void>(callback) {

                    @Override
                    public Void convertDo(Void idl) {
                        return toVoid(idl);
                    }

                    Void toVoid(Void idl) {
                        return null;
                    }
                };

        // The typing request is built from the enum values' typeValue() results plus the
        // conversation id.
        TypingModel sendTypingReq = new TypingModel();
        sendTypingReq.command = command.typeValue();
        sendTypingReq.type = type.typeValue();
        sendTypingReq.conversationId = conversationId;

        // throttle every 2 seconds to send typing
        cb.addBeforeFiler(new ThrottleFilter(2000L));

        // Typing goes through TypingService, not IDLConversationService. The filter added to cb
        // applies before this send.
        ServiceFactory.get(TypingService.class).send(sendTypingReq, cb);
    }

    /*
     * quitSilent
     */

    public void quitSilent2(final String conversationId,
                          final Boolean allowNotInConv,
                          final SendMessageModel sendMessageModel,
                          final Callback<Void> callback) {
        // Same validation as quit2, but reported through reportEmptyId.
        if (TextUtils.isEmpty(conversationId)) {
            reportEmptyId(callback);
            return;
        }

        final ConvertingCallback<Void, Void> cb =
                new ConvertingCallback<Void, Void>(callback) {

                    @Override
                    public Void convertDo(Void idl) {
                        return toVoid(idl);
                    }

                    Void toVoid(Void idl) {
                        return null;
                    }
                };

        // As in quit2, the message model is stamped with the conversation id before sending.
        if (sendMessageModel != null) {
            sendMessageModel.conversationId = conversationId;
        }

        // allowNotInConv and the message model are forwarded unchanged to quitSilent.
        ServiceFactory.get(IDLConversationService.class).quitSilent(conversationId, allowNotInConv, sendMessageModel, cb);
    }

    /*
     * disband
     */

    public void disband2(final String conversationId,
                             final Callback<Void> callback) {
        // Only the id is needed to disband a conversation; success yields null through the Void
        // conversion.
        if (TextUtils.isEmpty(conversationId)) {
            reportEmptyId(callback);
            return;
        }

        final ConvertingCallback<Void, Void> cb =
                new ConvertingCallback<Void, Void>(callback) {

                    @Override
                    public Void convertDo(Void idl) {
                        return toVoid(idl);
                    }

                    Void toVoid(Void idl) {
                        return null;
                    }
                };

        ServiceFactory.get(IDLConversationService.class).disband(conversationId, cb);
    }

    /*
     * update authority
     */
    public void updateAuthority2(final String conversationId,
                               final int authority,
                               final Callback<Void> callback) {
        // authority is forwarded unchecked; its range, if any, is left to the service.
        if (TextUtils.isEmpty(conversationId)) {
            reportEmptyId(callback);
            return;
        }

        final ConvertingCallback<Void, Void> cb =
                new ConvertingCallback<Void, Void>(callback) {

                    @Override
                    public Void convertDo(Void idl) {
                        return toVoid(idl);
                    }

                    Void toVoid(Void idl) {
                        return null;
                    }
                };

        ServiceFactory.get(IDLConversationService.class)
            .updateAuthority(conversationId, authority, cb);
    }

    /*
     * update superGroup
     */
    public void updateSuperGroup2(final String conversationId,
                        final int superGroup,
                        final Callback<Void> callback) {
        // superGroup is an int forwarded as given; no value is rejected on this side.
        if (TextUtils.isEmpty(conversationId)) {
            reportEmptyId(callback);
            return;
        }

        final ConvertingCallback<Void, Void> cb =
                new ConvertingCallback<Void, Void>(callback) {

                    @Override
                    public Void convertDo(Void idl) {
                        return toVoid(idl);
                    }

                    Void toVoid(Void idl) {
                        return null;
                    }
                };

        ServiceFactory.get(IDLConversationService.class)
                .updateSuperGroup(conversationId, superGroup, cb);
    }

    /*
     * update memberLimit
     */
    public void updateMemberLimit2(final String conversationId,
                               final int memberLimit,
                               final Callback<Void> callback) {
        // memberLimit is not bounded here, so zero or negative values reach the service.
        if (TextUtils.isEmpty(conversationId)) {
            reportEmptyId(callback);
            return;
        }

        final ConvertingCallback<Void, Void> cb =
                new ConvertingCallback<Void, Void>(callback) {

                    @Override
                    public Void convertDo(Void idl) {
                        return toVoid(idl);
                    }

                    Void toVoid(Void idl) {
                        return null;
                    }
                };

        ServiceFactory.get(IDLConversationService.class)
            .updateMemberLimit(conversationId, memberLimit, cb);
    }

    /*
     * clear
     */
    public void clear2(final String conversationId,
                      final Callback<Void> callback) {
        // Same empty-id rule as the other Void-returning methods.
        if (TextUtils.isEmpty(conversationId)) {
            reportEmptyId(callback);
            return;
        }

        final ConvertingCallback<Void, Void> cb =
                new ConvertingCallback<Void, Void>(callback) {

                    @Override
                    public Void convertDo(Void idl) {
                        return toVoid(idl);
                    }

                    Void toVoid(Void idl) {
                        return null;
                    }
                };

        // Only the conversation id is sent. On success the caller gets null through the Void
        // conversion.
        ServiceFactory.get(IDLConversationService.class).clear(conversationId, cb);
    }

    /**
     * Shared by the Void-returning methods for the empty-id case. Because it takes Callback<Void>,
     * methods returning lists or objects repeat the same text inline.
     */
    private void reportEmptyId(final Callback<Void> callback) {
        callback.onException("101002", "101002 conversation id is empty");
    }
}
