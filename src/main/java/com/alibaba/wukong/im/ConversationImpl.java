/*
 * Models one chat conversation as an in-memory object whose fields mirror the conversation cache
 * and database record, and whose mutating methods reach the server before they touch local state.
 * Most setters follow one path: a guard skips unchanged values or calls that CallbackChecker
 * rejects, an RpcTask runs the conversation RPC on the SDK executor, and onResult writes the
 * conversation cache and then, only if that write reports true, the matching field. Getters read a
 * linked cachedConversation once sync has attached one, and otherwise fall back to this object's
 * own fields. Message paging merges the local message cache with server fetches, saves what the
 * server returns, and marks the oldest stored message so that later pages can be answered locally.
 * Instances are built from server models by fromModel and fromBaseModel, merged with copyFrom and
 * ordered with compareByOrder.
 */
package com.alibaba.wukong.im;

import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.CallbackUtils;
import com.alibaba.wukong.idl.im.models.BaseConversationModel;
import com.alibaba.wukong.idl.im.models.ConversationModel;
import com.alibaba.wukong.idl.im.models.MessageModel;
import com.alibaba.wukong.im.context.IMModule;
import com.alibaba.wukong.im.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Conversation : memory model and database model.
 */
public class ConversationImpl implements Conversation {
    /**
     * Key of the conversation: isValid, equals and hashCode use it, and every cache, message-cache
     * and RPC call below passes it.
     */
    String conversationId;
    /**
     * Conversation type as an int. The value 1, held in oneValue, gets a peer-derived title and
     * icon and a member count of 2 in fromBaseModel, makes updateTitle, updateIcon, updateOwner,
     * quitSilent, disband and setOnlyOwnerModifiable return early, and is the only type for which
     * sendTypingEvent sends anything.
     */
    int type;
    /**
     * Returned by tag() and replaced only after updateTag succeeds on the server and in the
     * conversation cache.
     */
    long mTag;
    String title;
    String icon;
    int totalMembers;
    /**
     * Set by fromModel from the first entry of the model's lastMessages; compareByOrder reads this
     * field directly rather than through a linked cachedConversation.
     */
    Message latestMessage;
    /**
     * Replaced as a whole map, never edited in place: updateExtension(key, value) builds a copy
     * and assigns it only after the server and cache accept it.
     */
    Map<String, String> mExtension;
    /**
     * Filled from the model's memberExtension and read by privateExtension; nothing in this class
     * writes it after construction or copyFrom.
     */
    Map<String, String> mPrivateExtension;
    /**
     * Starts as NORMAL; fromBaseModel sets HIDE when the model status is 0. remove,
     * removeAndClearMessage and clear contact the server only while NORMAL, and updateToVisible
     * acts only while HIDE.
     */
    Conversation.ConversationStatus status = Conversation.ConversationStatus.NORMAL;
    long createdAt;
    /**
     * Cleared through the cache by resetUnreadCount; addUnreadCount hands its delta to
     * UnreadCountBatcher and leaves this field as it is.
     */
    int mUnreadCount;
    String draftMessage;
    boolean notificationEnabled = true;
    boolean hasUnreadAtMe = false;
    /**
     * Pin-order value taken from the model's sort field or from the server reply in stayOnTop;
     * compareByOrder puts the larger value first.
     */
    long top;
    /**
     * Timestamp of the latest message, taken from its createdAt in fromModel; second sort key in
     * compareByOrder after top.
     */
    long mLastModify;
    int memberLimit;
    int groupLevel;
    /**
     * When non-null, most getters return this object's values instead of the local fields. Set by
     * sync or copied by copyFrom; transient so it is left out of Java serialization.
     */
    private transient ConversationImpl cachedConversation;
    /**
     * True from the moment sync schedules a database load until that load finishes, so repeated
     * sync calls do not queue a second load.
     */
    private transient boolean cacheLoading = false;
    /**
     * When true, sync returns without looking up or loading any linked conversation.
     */
    private transient boolean localOnly = false;

    // 1: only the owner may modify the conversation
    int onlyOwnerModifiable;

    // 0 非 1 是
    int mFlag;
    /**
     * Returned by localExtras. updateLocalExtras writes the cache only, so this field changes only
     * through copyFrom.
     */
    Map<String, String> mLocalExtras;

    /**
     * Preloaded member list; getMembers converts it directly when it holds at least one entry and
     * otherwise fetches members from the server.
     */
    List<ConversationMember> members;

    /**
     * Changed only after setNotificationSound succeeds on the server and the cache accepts the new
     * value.
     */
    String notificationSound;

    /**
     * Named comparison constants: zeroValue guards the unread reset and the unread delta, oneValue
     * marks the conversation type that the group-style operations refuse.
     */
    private final int zeroValue = 0;
    private final int oneValue = 1;

    /**
     * constructor
     */
    protected ConversationImpl() {
        // nop.
    }

    /**
     * get im context
     */
    private SdkContext getIMContext() {
        // Every Runnable and RpcTask in this class runs on this context's executor, and the
        // message converters take this context's sender info.
        return SdkContext.getInstance();
    }

    @Override
    public final String conversationId() {
        return conversationId;
    }

    /**
     * A null or empty id makes the conversation invalid; TextUtils.isEmpty covers both cases.
     */
    @Override
    public final boolean isValid() {
        return !TextUtils.isEmpty(conversationId);
    }

    /**
     * Links this object to the shared cached instance so the getters return current values. It
     * first looks in the in-memory conversation cache and, on a miss, loads the record from the
     * database on the executor. Until that background load finishes, getters keep returning the
     * local fields.
     */
    @Override
    public final void sync() {
        // Locking makes the check of the three flags and the setting of cacheLoading one step, so
        // two threads calling at once cannot both schedule a database load.
        synchronized (this) {
            if (localOnly || cachedConversation != null || cacheLoading) {
                return;
            }

            // An in-memory hit links at once and avoids scheduling a database read.
            ConversationImpl ret = IMModule.getInstance().getConversationCache()
                    .getCached(conversationId);
            if (ret != null) {
                cachedConversation = ret;
                return;
            }

            // Set before the task is queued, so every sync call made while the load is pending
            // returns at the guard above.
            cacheLoading = true;
            getIMContext().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // A null result leaves the getters on the local fields, and clearing
                    // cacheLoading afterwards lets a later sync call try again.
                    cachedConversation = IMModule.getInstance().getConversationCache()
                            .loadFromDatabase(conversationId);
                    cacheLoading = false;
                }
            });
        }
    }

    @Override
    public final int type() {
        return type;
    }

    @Override
    public final Conversation.ConversationStatus status() {
        return status;
    }

    /**
     * Like the other cache-aware getters, returns the linked conversation's value when sync has
     * linked one and this object's field otherwise.
     */
    @Override
    public final String title() {
        return cachedConversation == null ? title : cachedConversation.title;
    }

    @Override
    public final long createdAt() {
        return cachedConversation == null ? createdAt : cachedConversation.createdAt;
    }

    /**
     * Renames the conversation on the server together with an accompanying message, then updates
     * the cache and this object. Type 1 conversations return before any RPC is started.
     */
    @Override
    public final void updateTitle(final String title, final Message message, Callback<Void> callback) {
        TraceLogger tracer = null;
        try {
            // The trace covers only argument checks and task setup; it is closed in finally even
            // on early return, while the RPC itself runs later on the executor.
            tracer = LogUploader.startTrace("[TAG] Conv updateTitle start");
            tracer.info("[API] updateTitle start->cid=" + conversationId);

            if (type == oneValue || !CallbackChecker.check(callback)) {
                return;
            }

            new RpcTask<Void, Void>(callback, true, getIMContext().getExecutor()) {
                @Override
                public void onExecuteRpc(Void unused, Callback<Void> callback) {
                    // The message is stamped with creator type SYSTEM before it is converted with
                    // the current sender info and sent along with the new title.
                    MessageConverter.prepareSender((MessageImpl) message,
                            Message.CreatorType.SYSTEM);
                    IMModule.getInstance().getConversationRpc()
                            .updateTitle(conversationId, title, MessageConverter
                                    .toModel((MessageImpl) message, getIMContext().getSenderInfo()),
                                    callback);
                }

                @Override
                public RpcTask<Void, Void>.Result onResult(RpcTask<Void, Void>.Result result) {
                    // Local state changes only after server success, and the field follows only
                    // when the cache reports the update, so this object does not drift from the
                    // cache.
                    if (result.mIsSuccess) {
                        if (IMModule.getInstance().getConversationCache()
                                .updateTitle(conversationId, title)) {
                            ConversationImpl.this.title = title;
                        }
                    }

                    return result;
                }
            }.start();
        } finally {
            LogUploader.endTraceSafely(tracer);
        }

    }

    @Override
    public final String icon() {
        return cachedConversation == null ? icon : cachedConversation.icon;
    }

    /**
     * Same flow as updateTitle, applied to the icon URL: type 1 is refused, the message goes out
     * as SYSTEM, and the field changes only after both the server and the cache accept the new
     * value.
     */
    @Override
    public final void updateIcon(final String iconUrl, final Message message,
            Callback<Void> callback) {
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] Conv updateIcon start");
            tracer.info("[API] updateIcon start->cid=" + conversationId);

            if (type == oneValue || !CallbackChecker.check(callback)) {
                return;
            }

            new RpcTask<Void, Void>(callback, true, getIMContext().getExecutor()) {
                @Override
                public void onExecuteRpc(Void unused, Callback<Void> callback) {
                    MessageConverter.prepareSender((MessageImpl) message,
                            Message.CreatorType.SYSTEM);
                    IMModule.getInstance().getConversationRpc()
                            .updateIcon(conversationId, iconUrl, MessageConverter
                                    .toModel((MessageImpl) message, getIMContext().getSenderInfo()),
                                    callback);
                }

                @Override
                public RpcTask<Void, Void>.Result onResult(RpcTask<Void, Void>.Result result) {
                    if (result.mIsSuccess) {
                        if (IMModule.getInstance().getConversationCache()
                                .updateIcon(conversationId, iconUrl)) {
                            ConversationImpl.this.icon = iconUrl;
                        }
                    }

                    return result;
                }
            }.start();
        } finally {
            LogUploader.endTraceSafely(tracer);
        }
    }

    @Override
    public final Message latestMessage() {
        return cachedConversation == null ? latestMessage : cachedConversation.latestMessage;
    }

    @Override
    public final int unreadMessageCount() {
        return cachedConversation == null ? mUnreadCount : cachedConversation.mUnreadCount;
    }

    @Override
    public final String draftMessage() {
        return cachedConversation == null ? draftMessage : cachedConversation.draftMessage;
    }

    /**
     * With a linked conversation the lookup is delegated to its own privateExtension; without one,
     * a null map yields null for any key.
     */
    @Override
    public final String privateExtension(String key) {
        return cachedConversation == null ? ((mPrivateExtension == null) ? null
                : mPrivateExtension.get(key)) : cachedConversation.privateExtension(key);
    }

    @Override
    public final Map<String, String> localExtras() {
        return cachedConversation == null ? mLocalExtras : cachedConversation.mLocalExtras;
    }

    /**
     * Stores local extras in the conversation cache only, with no server call and no callback. The
     * task is built with a null callback, and the mLocalExtras field is not assigned here.
     */
    @Override
    public final void updateLocalExtras(final Map<String, String> extras) {
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] Conv updateExtras start");
            tracer.info("[API] updateExtras start -> cid=" + conversationId);
            if (!CallbackChecker.check(null)) {
                return;
            }

            new RpcTask<Void, Void>(null, false, getIMContext().getExecutor()) {
                @Override
                public void onExecuteRpc(Void unused, Callback<Void> callback) {
                    IMModule.getInstance().getConversationCache()
                            .updateLocalExtras(conversationId, extras);
                }
            }.start();
        } finally {
            LogUploader.endTraceSafely(tracer);
        }
    }

    @Override
    public final int totalMembers() {
        return cachedConversation == null ? totalMembers : cachedConversation.totalMembers;
    }

    /**
     * Resolves the member list: a non-empty preloaded list is converted locally, otherwise the
     * server is asked. This method starts the task without first passing the callback through
     * CallbackChecker.
     */
    @Override
    public void getMembers(Callback<List<Member>> callback) {
        new RpcTask<Void, List<Member>>(callback, false, getIMContext()
                .getExecutor()) {
            @Override
            public void onExecuteRpc(Void unused, Callback<List<Member>> callback) {
                if (members == null || members.isEmpty()) {
                    // Offset 0 with a count of Integer.MAX_VALUE - 1 requests the whole member
                    // list as one page.
                    IMModule.getInstance().getConversationRpc()
                            .listMembers(conversationId, 0, Integer.MAX_VALUE - 1, callback);
                } else {
                    MemberCallbacks.convertMembers(members, false, callback);
                }
            }
        }.start();
    }

    @Override
    public final boolean hasUnreadAtMeMessage() {
        return cachedConversation == null ? hasUnreadAtMe : cachedConversation.hasUnreadAtMe;
    }

    /**
     * Skips the work when the flag already has the requested value; otherwise the cache is updated
     * on the executor and the field follows only if the cache accepts it.
     */
    @Override
    public final void updateAtMeStatus(final boolean atMe) {
        if (hasUnreadAtMe != atMe && CallbackChecker.check(null)) {
            getIMContext().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (IMModule.getInstance().getConversationCache()
                            .updateAtMeStatus(conversationId, atMe)) {
                        hasUnreadAtMe = atMe;
                    }
                }
            });
        }
    }

    /**
     * Nothing is scheduled when the count is already 0; the field is zeroed only after the cache
     * accepts the new count.
     */
    @Override
    public final void resetUnreadCount() {
        if (mUnreadCount != zeroValue && CallbackChecker.check(null)) {
            getIMContext().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (IMModule.getInstance().getConversationCache()
                            .updateUnreadCount(conversationId, 0)) {
                        mUnreadCount = 0;
                    }
                }
            });
        }
    }

    /**
     * A zero delta is ignored; any other delta, negative included, is queued in UnreadCountBatcher
     * and a batch run is requested right away. mUnreadCount is not changed here.
     */
    @Override
    public final void addUnreadCount(int deltaCount) {
        if (deltaCount != zeroValue && CallbackChecker.check(null)) {
            UnreadCountBatcher.getInstance().add(conversationId, deltaCount);
            UnreadCountBatcher.getInstance().execute();
        }
    }

    /**
     * Writes the draft even when it matches the current one; the field follows the cache only when
     * updateDraft returns true.
     */
    @Override
    public final void updateDraftMessage(final String draft) {
        if (CallbackChecker.check(null)) {
            getIMContext().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (IMModule.getInstance().getConversationCache()
                            .updateDraft(conversationId, draft)) {
                        draftMessage = draft;
                    }
                }
            });
        }
    }

    @Override
    public final long tag() {
        return cachedConversation == null ? mTag : cachedConversation.mTag;
    }

    /**
     * Skips the call when the tag is unchanged; otherwise sends the tag to the server and, on
     * success, stores it in the cache and then in mTag.
     */
    @Override
    public final void updateTag(final long tag) {
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] Conv updateTag start");
            tracer.info("[API] updateTag start->cid=" + conversationId + " tag=" + tag);

            if (mTag == tag || !CallbackChecker.check(null)) {
                return;
            }

            new RpcTask<Void, Void>(null, true, getIMContext().getExecutor()) {
                @Override
                public void onExecuteRpc(Void unused, Callback<Void> callback) {
                    IMModule.getInstance().getConversationRpc().updateTag(conversationId, tag,
                            callback);
                }

                @Override
                public RpcTask<Void, Void>.Result onResult(RpcTask<Void, Void>.Result result) {
                    if (result.mIsSuccess) {
                        if (IMModule.getInstance().getConversationCache()
                                .updateTag(conversationId, tag)) {
                            ConversationImpl.this.mTag = tag;
                        }
                    }

                    return result;
                }
            }.start();
        } finally {
            LogUploader.endTraceSafely(tracer);
        }
    }

    /**
     * Returns null when the chosen map, linked or local, is null, so callers never need to check
     * the map itself.
     */
    @Override
    public final String extension(String key) {
        return cachedConversation == null ?
                ((mExtension == null) ? null : mExtension.get(key)) :
                ((cachedConversation.mExtension == null) ? null
                        : cachedConversation.mExtension.get(key));
    }

    @Override
    public final Map<String, String> extension() {
        return cachedConversation == null ? mExtension : cachedConversation.mExtension;
    }

    /**
     * Replaces the whole extension map on the server and then locally. For example, null against
     * null, or {a=1} against an equal {a=1}, returns before any RPC; a null argument against a
     * non-null map still goes to the server.
     */
    @Override
    public final void updateExtension(final Map<String, String> extension) {
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] Conv updateExt start");
            tracer.info("[API] updateExt start" + " -> cid=" + conversationId);
            if ((mExtension == null && extension == null)
                    || (extension != null && extension.equals(mExtension))) {
                return;
            }

            if (!CallbackChecker.check(null)) {
                return;
            }

            new RpcTask<Void, Void>(null, true, getIMContext().getExecutor()) {
                @Override
                public void onExecuteRpc(Void unused, Callback<Void> callback) {
                    IMModule.getInstance().getConversationRpc()
                            .updateExtension(conversationId, extension, callback);
                }

                @Override
                public RpcTask<Void, Void>.Result onResult(RpcTask<Void, Void>.Result result) {
                    if (result.mIsSuccess) {

                        if (IMModule.getInstance().getConversationCache()
                                .updateExtension(conversationId, extension)) {
                            ConversationImpl.this.mExtension = extension;
                        }
                    }

                    return result;
                }
            }.start();
        } finally {
            LogUploader.endTraceSafely(tracer);
        }

    }

    /**
     * Sets one extension key by sending the full map with that key changed. A call returns early
     * only when the value is non-null and already stored; a null value always proceeds and is sent
     * as an entry that maps the key to null.
     */
    @Override
    public final void updateExtension(final String key, final String value) {
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] Conv updateExt start");
            tracer.info("[API] updateExt start" + " -> cid=" + conversationId);
            if (mExtension != null && value != null && value.equals(mExtension.get(key))) {
                return;
            }

            if (!CallbackChecker.check(null)) {
                return;
            }

            // A copy is edited so mExtension stays untouched until the server and cache accept the
            // change. For example, {a=1} with key b and value 2 sends {a=1, b=2}.
            Map<String, String> extension = mExtension == null ? new HashMap<String, String>()
                    : new HashMap<String, String>(mExtension);
            extension.put(key, value);

            new RpcTask<Void, Void>(null, true, getIMContext().getExecutor()) {
                @Override
                public void onExecuteRpc(Void unused, Callback<Void> callback) {
                    IMModule.getInstance().getConversationRpc()
                            .updateExtension(conversationId, extension, callback);
                }

                @Override
                public RpcTask<Void, Void>.Result onResult(RpcTask<Void, Void>.Result result) {
                    if (result.mIsSuccess) {
                        if (IMModule.getInstance().getConversationCache()
                                .updateExtension(conversationId, extension)) {
                            ConversationImpl.this.mExtension = extension;
                        }
                    }

                    return result;
                }
            }.start();
        } finally {
            LogUploader.endTraceSafely(tracer);
        }
    }

    /**
     * Deletes the conversation, with no caller callback. Only a NORMAL conversation is removed on
     * the server; any status is then removed from the cache, and its messages are cleared when
     * that removal reports true.
     */
    @Override
    public final void remove() {
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] Conv remove start");
            tracer.info("[API] removeConv start->cid=" + conversationId);
            if (!CallbackChecker.check(null)) {
                return;
            }

            new RpcTask<Void, Void>(null, false, getIMContext().getExecutor()) {
                @Override
                public void onExecuteRpc(Void unused, Callback<Void> callback) {
                    // A hidden conversation skips the server request and is removed from the local
                    // cache only.
                    if (status == ConversationStatus.NORMAL) {
                        List<String> cids = new ArrayList<String>(1);
                        cids.add(conversationId);

                        IMModule.getInstance().getConversationRpc()
                                .removeConversations(cids, callback);
                    }

                    // This runs right after removeConversations is called in the same task, so
                    // local removal does not wait for or depend on the server's reply.
                    if (IMModule.getInstance().getConversationCache()
                            .removeConversation(conversationId)) {
                        IMModule.getInstance().getMessageCache()
                                .clearMessages(conversationId);
                    }
                }
            }.start();
        } finally {
            LogUploader.endTraceSafely(tracer);
        }
    }

    /**
     * Removes the conversation and clears its messages, but unlike remove the local cleanup
     * happens in onResult and only after success.
     */
    @Override
    public void removeAndClearMessage() {
        if (!CallbackChecker.check(null)) {
            return;
        }

        new RpcTask<Void, Void>(null, true, getIMContext().getExecutor()) {
            @Override
            public void onExecuteRpc(Void unused, Callback<Void> callback) {
                if (status == ConversationStatus.NORMAL) {
                    IMModule.getInstance().getConversationRpc()
                            .removeAndClear(conversationId, callback);
                } else {
                    // Non-NORMAL conversations report success directly so that onResult still
                    // performs the local removal and message clearing.
                    callback.onSuccess(null);
                }
            }

            @Override
            public RpcTask<Void, Void>.Result onResult(RpcTask<Void, Void>.Result result) {
                if (result.mIsSuccess) {
                    if (IMModule.getInstance().getConversationCache()
                            .removeConversation(conversationId)) {
                        IMModule.getInstance().getMessageCache()
                                .clearMessages(conversationId);
                    }
                }
                return result;
            }
        }.start();
    }

    /**
     * Makes a hidden conversation visible again; the call does nothing unless the status is HIDE.
     * On success the cache and then the field are set to NORMAL.
     */
    @Override
    public final void updateToVisible() {
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] Conv visible start");
            tracer.info("[API] updateVisible start->cid=" + conversationId);

            if (status != ConversationStatus.HIDE || !CallbackChecker.check(null)) {
                return;
            }

            new RpcTask<Void, Void>(null, true, getIMContext().getExecutor()) {
                @Override
                public void onExecuteRpc(Void unused, Callback<Void> callback) {
                    List<String> cids = new ArrayList<String>();
                    cids.add(conversationId);

                    // Sends visibility 1 for a one-element id list.
                    IMModule.getInstance().getConversationRpc()
                            .updateVisibility(cids, 1, callback);
                }

                @Override
                public RpcTask<Void, Void>.Result onResult(RpcTask<Void, Void>.Result result) {
                    if (result.mIsSuccess) {
                        if (IMModule.getInstance().getConversationCache()
                                .updateStatus(conversationId, ConversationStatus.NORMAL)) {
                            status = ConversationStatus.NORMAL;
                        }
                    }

                    return result;
                }
            }.start();
        } finally {
            LogUploader.endTraceSafely(tracer);
        }
    }

    /**
     * Leaves the group on the server with an accompanying SYSTEM message and, afterwards, marks
     * the conversation removed in the cache and clears its messages.
     */
    @Override
    public final void quit(final Message message, Callback<Void> callback) {
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] Conv quit start");
            tracer.info("[API] quitConv start->cid=" + conversationId);

            if (!CallbackChecker.check(callback)) {
                return;
            }

            new RpcTask<Void, Void>(callback, true, getIMContext().getExecutor()) {
                @Override
                public void onExecuteRpc(Void unused, Callback<Void> callback) {
                    MessageConverter.prepareSender((MessageImpl) message,
                            Message.CreatorType.SYSTEM);
                    IMModule.getInstance().getConversationRpc()
                            .quitGroup(conversationId, true, MessageConverter
                                    .toModel((MessageImpl) message, getIMContext().getSenderInfo()),
                                    callback);
                }

                @Override
                public RpcTask<Void, Void>.Result onResult(RpcTask<Void, Void>.Result result) {
                    // Local removal runs on success and also when the RPC fails with error code
                    // "130002", compared as a string.
                    if (result.mIsSuccess
                            || "130002".equals(result.mErrCode)) {
                        if (IMModule.getInstance().getConversationCache()
                                .markRemoved(conversationId)) {
                            IMModule.getInstance().getMessageCache().clearMessages(conversationId);
                        }
                    }

                    return result;
                }
            }.start();
        } finally {
            LogUploader.endTraceSafely(tracer);
        }
    }

    /**
     * Pages forward from start; see loadMessages.
     */
    @Override
    public final void listNextMessages(Message start, int count, Callback<List<Message>> callback) {
        loadMessages(start, true, count, callback);
    }

    /**
     * Pages backward from start; see loadMessages.
     */
    @Override
    public final void listPreviousMessages(Message start, int count, Callback<List<Message>> callback) {
        loadMessages(start, false, count, callback);
    }

    /**
     * Fetches one message by id, serving it from the message cache when present and from the
     * server otherwise.
     */
    @Override
    public final void getMessage(long messageId, Callback<Message> callback) {
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] Conv getMsg start");
            tracer.info("[API] getMsg start->" + messageId + " cid=" + conversationId);

            // An id of 0 is reported as parameter error 101002 before any cache or server lookup.
            if (messageId == 0) {
                CallbackUtils
                        .onException(callback, "101002",
                                "PARAMETER_ERR invalid messageId");
                tracer.error("[API] Param err");
                return;
            }

            if (!CallbackChecker.check(callback)) {
                return;
            }

            new RpcTask(callback, false, getIMContext()
                    .getExecutor()) {
                @Override
                public void onExecuteRpc(Object unused,
                        Callback rpcCallback) {
                    MessageImpl messageImpl = IMModule.getInstance().getMessageCache()
                            .getMessage(conversationId, messageId);
                    if (messageImpl != null) {
                        // A cache hit goes straight to the caller's callback; a miss asks the
                        // server through rpcCallback, which carries the answer back through the
                        // task.
                        CallbackUtils.onSuccess(callback, messageImpl);
                    } else {
                        IMModule.getInstance().getMessageRpc()
                                .getMessageById(messageId, conversationId,
                                rpcCallback);
                    }
                }
            }.start();
        } finally {
            LogUploader.endTraceSafely(tracer);
        }
    }

    /**
     * Pages messages for the caller, starting from the local cache and filling gaps from the
     * server. The local query runs first; onResult then saves server results, merges them with the
     * local part, and records when the oldest stored message has been reached. Error 101002 is
     * reported for a count of 0 or less.
     */
    private void loadMessages(Message start, final boolean forward, int count,
            Callback<List<Message>> callback) {
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] Conv getMsgs start");
            tracer.info("[API] getMsgs start->cid=" + conversationId + " cursor="
                    + (start == null ? null : start.messageId()));

            if (count <= 0) {
                CallbackUtils.onException(callback, "101002",
                        "PARAMETER_ERR invalid count");
                tracer.error("[API] Param err cnt=" + count);
                return;
            }

            if (!CallbackChecker.check(callback)) {
                return;
            }

            final List<MessageImpl> surmiseMessages = new ArrayList<MessageImpl>();
            // Page size is capped at 100; a request for 150 messages is handled as 100.
            if (count > 100) {
                count = 100;
            }

            // Set when a backward load starts from the newest end with nothing local, so onResult
            // knows to record the newest fetched message as the conversation's last message.
            final AtomicBoolean cursorIsNull = new AtomicBoolean(false);

            // Messages still owed to the caller: starts at the page size and drops by the number
            // found locally; onResult compares the server page with it.
            final AtomicInteger countAtomicInteger = new AtomicInteger(count);

            // Effectively final copy of the clamped count for use inside the anonymous task.
            final int finalCount = count;
            new RpcTask<Void, List<MessageImpl>>(
                    new CallbackChecker.CallbackWrapper<>(callback), true,
                    getIMContext().getExecutor()) {
                @Override
                public void onExecuteRpc(Void unused,
                        Callback<List<MessageImpl>> rpcCallback) {
                    final MessageImpl cursorMsg = (MessageImpl) start;
                    // sync查询本地数据库
                    List<MessageImpl> msgList = IMModule.getInstance().getMessageCache()
                            .listMessages(conversationId, cursorMsg, finalCount, forward);
                    // With the flag at 1, the local result is final even when it is short, empty
                    // or null, and no server fetch is made.
                    if (getFlag() == 1) {
                        CallbackUtils.onSuccess(callback, msgList == null ? null
                                : new ArrayList<Message>(msgList));
                    } else if (msgList != null && !msgList.isEmpty()) {
                        int msgListSize = msgList.size();
                        MessageImpl firstMsg = msgList.get(0);
                        long firstMsgId = (firstMsg == null ? 0 : firstMsg.messageId());
                        MessageImpl lastMsg = msgList.get(msgListSize - 1);
                        LogUploader.logInfo("[TAG] Conv getMsgs exe", "[API] Get msgs from local"
                                + ", sz=" + msgListSize + " 1st=" + firstMsgId + " last="
                                + (lastMsg == null ? 0 : lastMsg.messageId()));

                        // Only a short backward page while connected goes back to the server for
                        // older messages; forward pages and offline calls return the local result
                        // as it is.
                        if (!forward && msgListSize < finalCount && ConnectionState.isConnected()) {
                            // 判断1st，是否为最初
                            if (firstMsg != null && firstMsg.mFlag == 1) {
                                // The first local message already carries flag 1, so the
                                // conversation flag is set and the short local page is returned
                                // without a server request.
                                if (IMModule.getInstance().getConversationCache()
                                        .updateFlag(conversationId, 1)) {
                                    mFlag = 1;
                                }

                                CallbackUtils.onSuccess(callback,
                                        new ArrayList<Message>(msgList));
                                return;
                            }

                            // 除去当前已经加载的条数
                            countAtomicInteger.addAndGet(-msgListSize);
                            // Kept aside so onResult can append the local part to the server part,
                            // or fall back to it if the RPC fails.
                            surmiseMessages.addAll(msgList);

                            // Asks for the remainder before the first local message. For example,
                            // a page of 20 with 8 local messages fetches 12 more and leaves
                            // countAtomicInteger at 12.
                            IMModule.getInstance().getMessageRpc().fetchMessages(conversationId,
                                    firstMsg, false,
                                    finalCount - msgListSize, rpcCallback);
                        } else {
                            if (callback != null) {
                                // A fresh list is built so the caller receives a List of Message
                                // rather than the cache's List of MessageImpl.
                                List<Message> resultList = new ArrayList<Message>();
                                resultList.addAll(msgList);
                                CallbackUtils.onSuccess(callback, resultList);
                            }
                        }
                    } else {
                        // Only a backward load with no cursor counts as starting from the newest
                        // end; forward loads with no cursor leave the flag false.
                        if (cursorMsg == null && !forward) {
                            cursorIsNull.set(true);
                        }
                        // Nothing local, so the whole page comes from the server using the
                        // caller's cursor and direction.
                        IMModule.getInstance().getMessageRpc()
                                .fetchMessages(conversationId, cursorMsg, forward,
                                finalCount, rpcCallback);
                    }
                }

                @Override
                public RpcTask<Void, List<MessageImpl>>.Result onResult(
                        RpcTask<Void, List<MessageImpl>>.Result result) {
                    // Post-processes the server result before it reaches the caller: failures may
                    // be turned into partial successes, and successful pages are saved, sorted,
                    // merged and marked.
                    TraceLogger tracer = null;
                    try {
                        tracer = LogUploader.startTrace("[TAG] Conv getMsgs after"
                                + ", timeout " + result.mTimeout);
                        // Failure handling: a timeout is passed through unchanged, a two-step load
                        // returns its local part as a success, and a load with no cursor falls
                        // back to the conversation's stored latest message.
                        if (!result.mIsSuccess) {
                            tracer.error("[API] Rpc get msgs err " + result.mErrCode + " "
                                    + result.mErrDesc);
                            if (result.mTimeout) {
                                // nop.
                            } else if (!surmiseMessages.isEmpty()) {
                                // 两步查询，第一步
                                result.mIsSuccess = true;
                                // The RPC failed after local messages were found, so the caller
                                // gets those local messages as a successful result.
                                result.mRpcResult = surmiseMessages;
                            } else if (start == null) {
                                // With no cursor and no local messages, the database record's
                                // latest message becomes a one-message page so the caller still
                                // sees something.
                                ConversationImpl conversation = IMModule.getInstance()
                                        .getConversationCache()
                                        .loadFromDatabase(conversationId);
                                Message lastMessage = conversation == null ? null
                                        : conversation.latestMessage;
                                if (lastMessage != null) {
                                    result.mIsSuccess = true;
                                    surmiseMessages.add((MessageImpl) lastMessage);
                                    result.mRpcResult = surmiseMessages;

                                    // 填充消息
                                    try {
                                        // The fallback message is filled through the message
                                        // cache; a failure there is logged and does not cancel the
                                        // successful result.
                                        IMModule.getInstance().getMessageCache()
                                                .fillMessage(conversationId,
                                                (MessageImpl) lastMessage, false);
                                    } catch (MessageCacheException e) {
                                        tracer.error("[API] fill msg err");
                                    }
                                }
                            }
                            return result;
                        }

                        // A timed-out but successful result is saved as it is, without merging the
                        // local part or marking anything.
                        if (result.mTimeout) {
                            if (result.mRpcResult != null) {
                                int sz = result.mRpcResult.size();
                                try {
                                    IMModule.getInstance().getMessageCache()
                                            .saveMessages(conversationId, result.mRpcResult);
                                    if (cursorIsNull.get() && sz > 0) {
                                        // Sorted first so that the last element is the one stored
                                        // as the conversation's last message.
                                        Collections.sort(result.mRpcResult);
                                        MessageImpl msg = result.mRpcResult.get(sz - 1);
                                        IMModule.getInstance().getConversationCache()
                                                .updateLastMessage(conversationId, msg, false);
                                    }
                                } catch (MessageCacheException e) {
                                    e.printStackTrace();
                                }
                            }

                            return result;
                        }

                        // A forward load is processed here even when the server page is empty; a
                        // backward load needs at least one server message to reach this branch.
                        if (forward || result.mRpcResult != null
                                && !result.mRpcResult.isEmpty()) {
                            List<MessageImpl> rpcMessageList = result.mRpcResult;
                            int szRpcMsgs = rpcMessageList.size();
                            tracer.info("[API] Rpc sz=" + szRpcMsgs);

                            List<MessageImpl> msgList = null;

                            try {
                                msgList = IMModule.getInstance().getMessageCache()
                                        .saveMessages(conversationId, result.mRpcResult);
                            } catch (MessageCacheException e) {
                                tracer.error("[API] bulk save msg err");
                            }
                            if (msgList != null) {
                                // The saved messages are sorted and the local part from the first
                                // step is appended after them, so the page holds the server part
                                // followed by the local part.
                                Collections.sort(msgList);
                                result.mRpcResult = msgList;
                                // 两步查询
                                // 第二步
                                result.mRpcResult.addAll(surmiseMessages);
                            } else {
                                // If saving failed, only the local part is returned and the server
                                // page is dropped.
                                result.mRpcResult = surmiseMessages;
                            }

                            // A server page shorter than what was still owed is the signal for
                            // cacheMessages to flag the oldest message in the sorted page.
                            if (szRpcMsgs < countAtomicInteger.get()) {
                                cacheMessages(rpcMessageList, false);
                            }

                            // For a load that started at the newest end, the last saved message
                            // after sorting is recorded as the conversation's last message.
                            if (cursorIsNull.get() && msgList != null && !msgList.isEmpty()) {
                                IMModule.getInstance().getConversationCache()
                                        .updateLastMessage(conversationId,
                                                msgList.get(msgList.size() - 1), false);
                            }
                        } else {
                            // A backward load got no server messages, so only the local part is
                            // returned and the oldest known message is marked with flag 1.
                            result.mRpcResult = surmiseMessages;

                            // The mark goes on the first local message, or on the caller's cursor
                            // when nothing was found locally.
                            MessageImpl markMessage = surmiseMessages.isEmpty() ? (MessageImpl) start
                                    : surmiseMessages.get(0);
                            IMModule.getInstance().getMessageCache()
                                    .markLastMessage(conversationId, markMessage, 1);
                        }
                    } finally {
                        LogUploader.endTraceSafely(tracer);
                    }

                    return result;
                }
            }.start();
        } finally {
            LogUploader.endTraceSafely(tracer);
        }
    }

    /**
     * Marks the first message of the list, after sorting when saved is false, with flag 1 in the
     * message cache, and sets mFlag to 1 when the cache accepts the mark.
     */
    private boolean cacheMessages(List<MessageImpl> messages, boolean saved) {
        boolean resultFlag = false;
        if (messages != null && !messages.isEmpty()) {
            if (!saved) {
                Collections.sort(messages);
            }

            // The first element after sorting, the oldest, is the one marked.
            MessageImpl msg = messages.get(0);

            //materialize.
            if (IMModule.getInstance().getMessageCache()
                    .markLastMessage(conversationId, msg, 1)) {
                mFlag = 1;
            }

            // Returns true for any non-empty list, whether or not the cache accepted the mark; a
            // null or empty list returns false and marks nothing.
            resultFlag = true;
        }
        return resultFlag;
    }

    /**
     * Forward local-only paging by message type, for any sender (0) and without messages the cache
     * treats as illegal.
     */
    @Override
    public final void listNextLocalMessages(Message start, int count, int type,
            Callback<List<Message>> callback) {
        loadLocalMessages(start, true, count, type, false, 0, callback);
    }

    /**
     * Backward counterpart of the type-filtered local paging, with the same defaults.
     */
    @Override
    public final void listPreviousLocalMessages(Message start, int count, int type,
            Callback<List<Message>> callback) {
        loadLocalMessages(start, false, count, type, false, 0, callback);
    }

    /**
     * Forward type-filtered local paging restricted to one sender id.
     */
    @Override
    public final void listNextLocalMessages(Message start, int count, int type,
                                      long senderId, Callback<List<Message>> callback) {
        loadLocalMessages(start, true, count, type, false, senderId, callback);
    }

    /**
     * Backward type-filtered local paging restricted to one sender id.
     */
    @Override
    public final void listPreviousLocalMessages(Message start, int count, int type,
                                          long senderId, Callback<List<Message>> callback) {
        loadLocalMessages(start, false, count, type, false, senderId, callback);
    }

    /**
     * Reads a page from the local message cache only, never from the server. Unlike loadMessages,
     * the count is not capped at 100, and a count of 0 or less is reported as error 101002.
     */
    private void loadLocalMessages(final Message start, final boolean forward, final int count,
            final int type, final boolean includeIllegalMsg, final long senderId,
            Callback<List<Message>> callback) {
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] Conv getMsgs by type start");
            tracer.info("[API] getMsgs by type start->cid=" + conversationId + " cursor="
                    + (start == null ? null : start.messageId()) + " type=" + type + " sender="
                    + senderId);

            if (count <= 0) {
                CallbackUtils.onException(callback, "101002",
                        "PARAMETER_ERR invalid count");
                return;
            }

            if (!CallbackChecker.check(callback)) {
                return;
            }

            new RpcTask<Void, List<MessageImpl>>(
                    new CallbackChecker.CallbackWrapper<>(callback), false,
                    getIMContext().getExecutor()) {
                @Override
                public void onExecuteRpc(Void unused, Callback<List<MessageImpl>> callback) {
                    // 查询本地数据库
                    List<MessageImpl> msgList = IMModule.getInstance().getMessageCache()
                            .listLocalMessages(conversationId, (MessageImpl) start, count,
                                    forward, type, includeIllegalMsg, senderId);
                    // The local list is delivered as it is, null included, through the wrapped
                    // caller callback.
                    if (callback != null) {
                        callback.onSuccess(msgList);
                    }
                }
            }.start();
        } finally {
            LogUploader.endTraceSafely(tracer);
        }
    }

    @Override
    public final boolean isNotificationEnabled() {
        return cachedConversation == null ? notificationEnabled : cachedConversation
                .notificationEnabled;
    }

    /**
     * Turns notifications on or off on the server. An unchanged value reports success at once,
     * before the callback check, and skips the RPC.
     */
    @Override
    public final void updateNotification(final boolean notificationEnabled, final Callback<Void> callback) {
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] Conv updateNotify start");
            tracer.info("[API] updateNotify start->cid=" + conversationId);

            if (ConversationImpl.this.notificationEnabled == notificationEnabled) {
                CallbackUtils.onSuccess(callback, null);
                return;
            }

            if (!CallbackChecker.check(callback)) {
                return;
            }

            new RpcTask<Void, Void>(callback, true, getIMContext().getExecutor()) {
                @Override
                public void onExecuteRpc(Void unused, Callback<Void> callback) {
                    // The server takes the opposite sense: enabled is sent as 0 and disabled as 1,
                    // matching fromBaseModel, which reads notificationOff 0 as enabled.
                    IMModule.getInstance().getConversationRpc().setNotification(conversationId,
                            notificationEnabled ? 0 : 1, callback);
                }

                @Override
                public RpcTask<Void, Void>.Result onResult(RpcTask<Void, Void>.Result result) {
                    if (result.mIsSuccess) {
                        if (IMModule.getInstance().getConversationCache()
                                .updateNotification(conversationId, notificationEnabled)) {
                            ConversationImpl.this.notificationEnabled = notificationEnabled;
                        }
                    }

                    return result;
                }

            }.start();
        } finally {
            LogUploader.endTraceSafely(tracer);
        }
    }

    @Override
    public final long getTop() {
        return cachedConversation == null ? top : cachedConversation.top;
    }

    /**
     * Pins or unpins the conversation on the server. There is no unchanged-value check, and the
     * stored top value comes from the server reply rather than from topValue.
     */
    @Override
    public final void stayOnTop(final boolean topValue, Callback<Long> callback) {
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] Conv setTop start");
            tracer.info("[API] setTop start->cid=" + conversationId);

            if (!CallbackChecker.check(callback)) {
                return;
            }

            new RpcTask<Void, Long>(callback, true, getIMContext().getExecutor()) {
                @Override
                public void onExecuteRpc(Void unused, Callback<Long> callback) {
                    IMModule.getInstance().getConversationRpc()
                            .setTop(conversationId, topValue, callback);
                }

                @Override
                public RpcTask<Void, Long>.Result onResult(RpcTask<Void, Long>.Result result) {
                    if (result.mIsSuccess) {
                        // The server's Long reply is turned into a primitive and stored first in
                        // the cache and then in the field.
                        long top = Utils.longValue(result.mRpcResult);
                        if (IMModule.getInstance().getConversationCache()
                                .updateTop(conversationId, top)) {
                            ConversationImpl.this.top = top;
                        }
                    }

                    return result;
                }
            }.start();
        } finally {
            LogUploader.endTraceSafely(tracer);
        }
    }

    @Override
    public final long getLastModify() {
        return cachedConversation == null ? mLastModify : cachedConversation.mLastModify;
    }

    /**
     * Alias of getPeerId.
     */
    @Override
    public final long getOtherOpenId() {
        return getPeerId();
    }

    /**
     * Derives the peer id from the conversation id and the current user's uid, the same way
     * fromBaseModel names type 1 conversations.
     */
    @Override
    public final long getPeerId() {
        return ConversationIds.peerId(conversationId, getIMContext().getUid());
    }

    /**
     * Forward local-only paging that lets the caller choose whether to include illegal messages,
     * for any sender.
     */
    @Override
    public final void listNextLocalMessages(Message start, int count, int type,
            boolean includeIllegalMsg, Callback<List<Message>> callback) {
        loadLocalMessages(start, true, count, type, includeIllegalMsg, 0, callback);
    }

    /**
     * Backward counterpart with the caller-chosen illegal-message setting.
     */
    @Override
    public final void listPreviousLocalMessages(Message start, int count, int type,
            boolean includeIllegalMsg, Callback<List<Message>> callback) {
        loadLocalMessages(start, false, count, type, includeIllegalMsg, 0, callback);
    }

    @Override
    public String notificationSound() {
        return cachedConversation == null ? notificationSound : cachedConversation.notificationSound;
    }

    /**
     * Changes the notification sound on the server without a caller callback. TextUtils.equals
     * treats two nulls as equal, so clearing an already empty sound does nothing.
     */
    @Override
    public void updateNotificationSound(final String notificationSound) {
        if (TextUtils.equals(notificationSound, this.notificationSound) || !CallbackChecker.check(null)) {
            return;
        }
        new RpcTask<Void, Void>(null, true, getIMContext().getExecutor()) {
            @Override
            public void onExecuteRpc(Void unused, Callback<Void> callback) {
                IMModule.getInstance().getConversationRpc().setNotificationSound(conversationId, notificationSound, callback);
            }

            @Override
            public RpcTask<Void, Void>.Result onResult(RpcTask<Void, Void>.Result result) {
                if (result.mIsSuccess) {
                    if (IMModule.getInstance().getConversationCache()
                            .updateNotificationSound(conversationId, notificationSound)) {
                        ConversationImpl.this.notificationSound = notificationSound;
                    }
                }

                return result;
            }

        }.start();
    }

    @Override
    public int getMemberLimit() {
        return cachedConversation == null ? memberLimit : cachedConversation.memberLimit;
    }

    /**
     * Changes the member limit on the server. Values of 0 or less are reported as error 101002; an
     * unchanged value reports success without an RPC; the cache and then the field change only
     * after server success.
     */
    @Override
    public void updateMemberLimit(final int limit, Callback<Void> callback) {
        if (limit <= 0) {
            CallbackUtils.onException(callback,
                    "101002", "PARAMETER_ERR invalid limit value");
        } else if (memberLimit == limit) {
            CallbackUtils.onSuccess(callback, null);
        } else if (CallbackChecker.check(callback)) {
            new RpcTask<Void, Void>(callback, true, getIMContext().getExecutor()) {
                @Override
                public void onExecuteRpc(Void unused, Callback<Void> callback) {
                    IMModule.getInstance().getConversationRpc().setMemberLimit(conversationId, limit,
                            callback);
                }

                @Override
                public RpcTask<Void, Void>.Result onResult(RpcTask<Void, Void>.Result result) {
                    if (result.mIsSuccess) {
                        if (IMModule.getInstance().getConversationCache()
                                .updateMemberLimit(conversationId, limit)) {
                            ConversationImpl.this.memberLimit = limit;
                        }
                    }

                    return result;
                }
            }.start();
        }
    }

    @Override
    public int getGroupLevel() {
        return cachedConversation == null ? groupLevel : cachedConversation.groupLevel;
    }

    /**
     * Changes the group level on the server. There is no range check: only an unchanged level
     * short-circuits, reporting success without an RPC.
     */
    @Override
    public void updateGroupLevel(final int level, Callback<Void> callback) {
        if (groupLevel == level) {
            CallbackUtils.onSuccess(callback, null);
        } else if (CallbackChecker.check(callback)) {
            new RpcTask<Void, Void>(callback, true, getIMContext().getExecutor()) {
                @Override
                public void onExecuteRpc(Void unused, Callback<Void> callback) {
                    IMModule.getInstance().getConversationRpc().setGroupLevel(conversationId, level,
                            callback);
                }

                @Override
                public RpcTask<Void, Void>.Result onResult(RpcTask<Void, Void>.Result result) {
                    if (result.mIsSuccess) {
                        if (IMModule.getInstance().getConversationCache()
                                .updateGroupLevel(conversationId, level)) {
                            ConversationImpl.this.groupLevel = level;
                        }
                    }

                    return result;
                }
            }.start();
        }
    }

    /**
     * Clears the conversation's messages while keeping the conversation. Only NORMAL conversations
     * are cleared on the server; for any other status success is reported directly so onResult
     * still clears the local messages.
     */
    @Override
    public void clear(Callback<Void> callback) {
        if (CallbackChecker.check(callback)) {
            new RpcTask<Void, Void>(callback, true, getIMContext().getExecutor()) {
                @Override
                public void onExecuteRpc(Void unused, Callback<Void> callback) {
                    if (status == ConversationStatus.NORMAL) {
                        IMModule.getInstance().getConversationRpc().clearConversation(
                                conversationId, callback);
                    } else {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public RpcTask<Void, Void>.Result onResult(RpcTask<Void, Void>.Result result) {
                    if (result.mIsSuccess) {
                        IMModule.getInstance().getMessageCache().clearMessages(conversationId);
                    }
                    return result;
                }
            }.start();
        }
    }

    /**
     * Transfers ownership to userId with an accompanying SYSTEM message. Type 1 conversations
     * return early, and onResult passes the result on without changing any cached or local state.
     */
    @Override
    public void updateOwner(final long userId, Message message, Callback<Void> callback) {
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] Conv updateOwner start");
            tracer.info("[API] updateOwner start->cid=" + conversationId + "openId:" + userId);

            if (type == oneValue) {
                return;
            }

            if (!CallbackChecker.check(callback)) {
                return;
            }

            new RpcTask<Void, Void>(callback, false, getIMContext().getExecutor()) {
                @Override
                public void onExecuteRpc(Void unused, Callback<Void> callback) {
                    MessageConverter.prepareSender((MessageImpl) message, Message.CreatorType.SYSTEM);
                    IMModule.getInstance().getConversationRpc().transferOwner(conversationId,
                            MessageConverter.toModel((MessageImpl) message, getIMContext().getSenderInfo()),
                            userId,
                            callback);
                }

                @Override
                public RpcTask<Void, Void>.Result onResult(RpcTask<Void, Void>.Result result) {
                    return result;
                }

            }.start();
        } finally {
            LogUploader.endTraceSafely(tracer);
        }

    }

    /**
     * Leaves the group through the quitSilently RPC, passing false where quit passes true to
     * quitGroup; on success the conversation is marked removed and its messages are cleared. Type
     * 1 conversations return early.
     */
    @Override
    public void quitSilent(Message message, Callback<Void> callback) {
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] Conv quitSilent start");
            tracer.info("[API] quitSilent start->cid=" + conversationId);

            if (type == oneValue) {
                return;
            }

            if (!CallbackChecker.check(callback)) {
                return;
            }

            new RpcTask<Void, Void>(callback, true, getIMContext().getExecutor()) {
                @Override
                public void onExecuteRpc(Void unused, Callback<Void> callback) {
                    MessageConverter.prepareSender((MessageImpl) message,
                            Message.CreatorType.SYSTEM);
                    IMModule.getInstance().getConversationRpc()
                            .quitSilently(conversationId, false, MessageConverter
                                    .toModel((MessageImpl) message, getIMContext().getSenderInfo()),
                                    callback);
                }

                @Override
                public RpcTask<Void, Void>.Result onResult(RpcTask<Void, Void>.Result result) {
                    if (result.mIsSuccess) {
                        if (IMModule.getInstance().getConversationCache()
                                .markRemoved(conversationId)) {
                            IMModule.getInstance().getMessageCache().clearMessages(conversationId);
                        }
                    }

                    return result;
                }
            }.start();
        } finally {
            LogUploader.endTraceSafely(tracer);
        }

    }

    /**
     * Disbands the group on the server and, on success, marks it removed in the cache and clears
     * its messages when that mark reports true. Type 1 conversations return early.
     */
    @Override
    public void disband(Callback<Void> callback) {
        TraceLogger tracer = null;
        try {
            tracer = LogUploader.startTrace("[TAG] Conv disband start");
            tracer.info("[API] disband start->cid=" + conversationId);

            if (type == oneValue) {
                return;
            }

            if (!CallbackChecker.check(callback)) {
                return;
            }

            new RpcTask<Void, Void>(callback, true, getIMContext().getExecutor()) {
                @Override
                public void onExecuteRpc(Void unused, Callback<Void> callback) {
                    IMModule.getInstance().getConversationRpc().disband(conversationId, callback);
                }

                @Override
                public RpcTask<Void, Void>.Result onResult(RpcTask<Void, Void>.Result result) {
                    if (result.mIsSuccess) {
                        if (IMModule.getInstance().getConversationCache()
                                .markRemoved(conversationId)) {
                            IMModule.getInstance().getMessageCache().clearMessages(conversationId);
                        }
                    }

                    return result;
                }
            }.start();
        } finally {
            LogUploader.endTraceSafely(tracer);
        }

    }

    @Override
    public void sendTypingEvent(final TypingCommand command,
            final TypingType type) {
        // The parameter named type shadows the field, so this.type is needed; typing events go out
        // only for type 1 and are dropped silently for every other type.
        if (this.type == oneValue) {
            new RpcTask<Void, Void>(null, false, getIMContext().getExecutor()) {
                @Override
                public void onExecuteRpc(Void unused, Callback<Void> callback) {
                    // Sent with a null callback and a null task callback, so no outcome is
                    // reported back to the caller.
                    IMModule.getInstance().getConversationRpc()
                            .sendTypingEvent(conversationId, command, type, null);
                }
            }.start();
        }
    }

    /**
     * Sets whether only the owner may modify the conversation: true is sent and stored as 1, false
     * as 0. Type 1 conversations return early.
     */
    @Override
    public void setOnlyOwnerModifiable(final boolean canModify, Callback<Void> callback) {
        TraceLogger tracer = null;
        final int onlyOwner = canModify ? 1 : 0;
        try {
            tracer = LogUploader.startTrace("[TAG] Conv setOnlyOwnerModifiable start");
            tracer.info("[API] setOnlyOwnerModifiable start->cid=" + conversationId + " canModify:" + canModify);

            if (type == oneValue) {
                return;
            }

            if (!CallbackChecker.check(callback)) {
                return;
            }

            new RpcTask<Void, Void>(callback, true, getIMContext().getExecutor()) {
                @Override
                public void onExecuteRpc(Void unused, com.alibaba.wukong.Callback<Void> callback) {
                    IMModule.getInstance().getConversationRpc()
                            .setOnlyOwnerModifiable(conversationId, onlyOwner, callback);
                }

                @Override
                public RpcTask<Void, Void>.Result onResult(RpcTask<Void, Void>.Result result) {
                    if (result.mIsSuccess) {
                        if (IMModule.getInstance().getConversationCache()
                                .updateOnlyOwnerModifiable(conversationId, onlyOwner)) {
                            ConversationImpl.this.onlyOwnerModifiable = onlyOwner;
                        }
                    }

                    return result;
                }
            }.start();
        } finally {
            LogUploader.endTraceSafely(tracer);
        }
    }

    @Override
    public boolean getOnlyOwnerModifiable() {
        // Reads this object's own field, not a linked cachedConversation, so it may lag behind the
        // cache until copyFrom runs.
        return this.onlyOwnerModifiable == 1;
    }

    /**
     * get server flag
     *
     * @return 是否已存最后一条
     */
    public final int getFlag() {
        // loadMessages reads this before choosing between a local-only answer and a server fetch.
        return cachedConversation == null ? mFlag : cachedConversation.mFlag;
    }

    /**
     * construct conversation with ConversationModel.
     */
    public static ConversationImpl fromModel(ConversationModel model, long uid) {
        // A null model or a null base conversation yields null; otherwise the base fields are
        // copied and the first of the model's last messages becomes latestMessage.
        ConversationImpl con = null;
        if (model != null) {
            con = ConversationImpl.fromBaseModel(model.baseConversation, uid);
            if (con != null) {
                // Only the first entry of lastMessages is used; mLastModify stays 0 when that
                // entry or its base message is null.
                if (model.lastMessages != null && model.lastMessages.size() > 0) {
                    MessageModel msgModel = model.lastMessages.get(0);
                    con.latestMessage = MessageConverter.fromModel(msgModel, uid, con);
                    if (msgModel != null && msgModel.baseMessage != null) {
                        con.mLastModify = Utils.longValue(msgModel.baseMessage.createdAt);
                    }
                }
            }
        }

        return con;
    }

    /**
     * construct ConversationImpl with a BaseConversationModel, and use uid to calc title.
     */
    public static ConversationImpl fromBaseModel(BaseConversationModel model, long uid) {
        // Builds a conversation from the server's base model; null gives null. Unread count and
        // draft start empty because the model does not supply them here, and no cachedConversation
        // is linked.
        ConversationImpl con = null;
        if (model != null) {
            con = new ConversationImpl();
            con.conversationId = model.conversationId;
            con.type = Utils.intValue(model.type);
            con.mTag = Utils.longValue(model.tag);

            // For type 1 the peer id, derived from the conversation id and uid, is used as both
            // title and icon text, and the member count is fixed at 2 instead of the model's
            // count.
            if (con.type == 1) {
                // NOTE: 单聊会话，title/icon都需要使用对方openId
                long peerId = ConversationIds.peerId(model.conversationId, uid);
                con.title = String.valueOf(peerId);
                con.icon = String.valueOf(peerId);
                con.totalMembers = 2;
            } else {
                con.title = model.title;
                con.icon = model.icon;
                con.totalMembers = Utils.intValue(model.memberCount);
                // The authority value is read only for types other than 1; type 1 keeps the
                // default 0.
                con.onlyOwnerModifiable = Utils.intValue(model.authority);
            }

            con.createdAt = Utils.longValue(model.createAt);
            con.mUnreadCount = 0;
            con.draftMessage = null;

            // Only an explicit 0 hides the conversation; a null status or any other value gives
            // NORMAL.
            if (model.status != null && model.status == 0) {
                con.status = ConversationStatus.HIDE;
            } else {
                con.status = ConversationStatus.NORMAL;
            }
            con.mExtension = model.extension;
            con.mPrivateExtension = model.memberExtension;
            // notificationOff 0 means notifications are on; any other value turns them off.
            con.notificationEnabled = model.notificationOff.intValue() == 0;
            con.top = Utils.longValue(model.sort);
            con.memberLimit = Utils.intValue(model.memberLimit);
            // groupLevel is taken from the model's superGroup field, and memberLimit from
            // memberLimit.
            con.groupLevel = Utils.intValue(model.superGroup);
        }

        return con;
    }

    /**
     * override method
     */
    @Override
    public final boolean equals(Object otherObj) {
        // Equality is by conversation id alone.
        boolean result = true;
        if (otherObj == null || !(otherObj instanceof ConversationImpl)) {
            result = false;
        } else if (this == otherObj) {
            // do nothing.
        } else {
            ConversationImpl other = (ConversationImpl) otherObj;
            // An instance whose id is null equals only itself: comparing two distinct instances
            // that both have null ids returns false.
            if (other.conversationId == null || !other.conversationId.equals(conversationId)) {
                result = false;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and a null id hashes to 0.
        return conversationId == null ? 0 : conversationId.hashCode();
    }

    /**
     * update ConversationImpl with other ConversationImpl.
     */
    public final void copyFrom(ConversationImpl other) {
        // Copies state only when this object has no id yet or the ids match; otherwise nothing
        // changes. Maps, message and member references are shared with other, not duplicated, and
        // mFlag, notificationSound and localOnly are not copied.
        if (this.conversationId == null || this.conversationId.equals(other.conversationId)) {
            this.conversationId = other.conversationId;
            this.type = other.type;
            this.mTag = other.mTag;
            this.title = other.title;
            this.icon = other.icon;
            this.latestMessage = other.latestMessage;
            this.mUnreadCount = other.mUnreadCount;
            this.draftMessage = other.draftMessage;
            this.totalMembers = other.totalMembers;
            this.mExtension = other.mExtension;
            this.mPrivateExtension = other.mPrivateExtension;
            this.status = other.status;
            this.createdAt = other.createdAt;
            this.notificationEnabled = other.notificationEnabled;
            this.hasUnreadAtMe = other.hasUnreadAtMe;
            this.mLocalExtras = other.mLocalExtras;
            this.top = other.top;
            this.mLastModify = other.mLastModify;
            // The link is copied as well, so after copyFrom the getters may read other's cached
            // instance.
            this.cachedConversation = other.cachedConversation;
            this.onlyOwnerModifiable = other.onlyOwnerModifiable;
            this.members = other.members;
            this.memberLimit = other.memberLimit;
            this.groupLevel = other.groupLevel;
        }
    }

    /**
     * 根据排序规则比较会话
     *
     * @param conversation 带比较会话
     * @return -1 本会话比other靠前 0相同 1本会话比other靠后
     */
    public final int compareByOrder(Conversation conversation) {
        // Ordering rule: -1 when this conversation sorts first, 1 when it sorts after, 0 when
        // tied. Keys are top descending, then mLastModify descending, then latest message
        // createdAt descending. A null argument returns -1.
        int result = -1;
        if (conversation != null) {
            // Example: this.top 5 and other top 3 gives -2, which is neither above 0 nor at least
            // 0, so the result stays -1 and this sorts first.
            long top = conversation.getTop() - this.top;
            if (top > 0) {
                // 置顶
                result = 1;
            } else if (top >= 0) {
                // 更新
                long lastModify = conversation.getLastModify() - this.mLastModify;
                if (lastModify > 0) {
                    result = 1;
                } else if (lastModify >= 0) {
                    // 最后消息
                    Message msg1 = this.latestMessage;
                    Message msg2 = conversation.latestMessage();
                    // A conversation without a latest message sorts after one with a message; two
                    // without messages tie at 0, and when only the other lacks one the result
                    // stays -1.
                    if (msg1 == null) {
                        result = msg2 == null ? 0 : 1;
                    } else if (msg2 != null) {
                        // A newer message on the other conversation makes the difference positive,
                        // returning 1 so that the other sorts first.
                        long createTime = msg2.createdAt() - msg1.createdAt();
                        if (createTime < 0) {
                            result = -1;
                        } else if (createTime > 0) {
                            result = 1;
                        } else {
                            result = 0;
                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    public int compareTo(Object another) {
        // Casts without a type check, so the argument must implement Conversation.
        return compareByOrder((Conversation) another);
    }

}
