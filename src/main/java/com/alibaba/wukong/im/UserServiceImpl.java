/*
 * Serves user-profile operations: changing the signed-in user's avatar, nickname, remark,
 * extension map and other profile fields, looking users up by openId or mobile, and setting
 * per-contact alias, remark sound and remark extensions. Most asynchronous methods check their
 * arguments on the calling thread and report bad input through CallbackUtils.onException with code
 * 101002. They then return silently if CallbackChecker.check rejects the callback, and only after
 * that start an RpcTask on the SdkContext executor. In each task, onExecuteRpc either answers from
 * IMModule's user cache or calls IMModule's user RPC with the task's rpcCallback, and onAfterRpc
 * writes a successful result back into that cache, sometimes swapping the returned object for the
 * cached copy. The current user's id is read from SdkContext.getInstance().getUid() at each use
 * rather than stored, and listener registration and bulk user updates are plain synchronous
 * delegations.
 */
package com.alibaba.wukong.im;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.CallbackUtils;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.idl.user.models.AliasModel;
import com.alibaba.wukong.idl.user.models.ProfileModel;
import com.alibaba.wukong.im.context.IMModule;
import com.alibaba.wukong.im.utils.Utils;
import com.alibaba.wukong.sync.SyncEventListener;
import com.selrovel.protocol.media.MediaIdEncodingException;
import com.selrovel.protocol.media.MediaIdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The User service implementation
 */
public class UserServiceImpl implements UserService {

    /**
     * Holder for the single instance: the JVM initializes this nested class, and so constructs
     * INSTANCE, on its first active use, which getInstance triggers, and class initialization runs
     * at most once even when first calls race.
     */
    static class InstanceHolder {
        public static UserServiceImpl INSTANCE = new UserServiceImpl();
    }

    /**
     * Private so instances come only from InstanceHolder; the class has no fields of its own, so
     * all state it touches lives in SdkContext, IMModule's user cache and the RPC layer.
     */
    private UserServiceImpl() {
    }

    /**
     * Returns the shared instance typed as the UserService interface, so callers depend only on
     * the interface methods.
     */
    public static UserService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Sets the signed-in user's avatar. An empty or null avatar fails at once with code 101002. A
     * string that Utils.isLocalUrl accepts is uploaded first, and the resulting media id,
     * converted to an HTTP URL, becomes the avatar; any other string is sent unchanged. After a
     * successful profile update the cache entry for the user gets the same avatar value that was
     * sent.
     */
    @Override
    public void updateAvatar(final Callback<Void> callback, final String avatar) {
        if (TextUtils.isEmpty(avatar)) {
            CallbackUtils.onException(callback, "101002",
                    "PARAMETER_ERR invalid avatar");
            return;
        }
        // Arguments are checked before the callback, so invalid input is reported through
        // CallbackUtils whatever CallbackChecker would decide; when CallbackChecker rejects the
        // callback the method just returns without any report.
        if (!CallbackChecker.check(callback)) {
            return;
        }

        // Built outside the task and declared final so that the upload listener and onAfterRpc
        // share the same object: the listener fills in avatar after the upload, and onAfterRpc
        // reads that field to update the cache. Only openId and avatar are set, so the request
        // carries no other profile field.
        final ProfileModel profile = new ProfileModel();
        profile.openId = SdkContext.getInstance().getUid();

        // In every task in this class, onExecuteRpc sends the request and hands rpcCallback to the
        // RPC layer, and onAfterRpc receives a TaskResult whose mIsSuccess and mRpcResult it may
        // inspect or change before returning it.
        new RpcTask<Void, Void>(callback, true, SdkContext.getInstance().getExecutor()) {
            @Override
            public void onExecuteRpc(Void arg, final Callback<Void> rpcCallback) {
                // In the upload path updateProfile is called only from onUploadSuccess, so a
                // failed upload never reaches the profile RPC.
                if (Utils.isLocalUrl(avatar)) {
                    // local files are uploaded first, the resulting media id becomes the avatar url
                    FileUploadManager.getInstance().uploadFile(avatar, new MediaUploadListener() {
                        @Override
                        public void onUploadSuccess(String path, String mediaId) {
                            try {
                                // MediaIdManager.transferToHttpUrl may throw
                                // MediaIdEncodingException; in that case updateProfile is not
                                // called and rpcCallback gets code 101005 instead.
                                profile.avatar = MediaIdManager.transferToHttpUrl(mediaId);
                                IMModule.getInstance().getUserRpc().updateProfile(profile, rpcCallback);
                            } catch (MediaIdEncodingException e) {
                                Log.e("UserService", "Transfer mediaid to url failed");
                                e.printStackTrace();
                                rpcCallback.onException("101005", "Transfer mediaid to url failed");
                            }
                        }

                        @Override
                        public void onUploadFailure(String path, int code, String reason) {
                            // Upload failures are reported straight to the caller's callback with
                            // code 101005 and the uploader's reason text, not through rpcCallback.
                            CallbackUtils.onException(callback, "101005",
                                    reason);
                        }

                        @Override
                        public void onProgress(String path, int kbPerSecond, int secondsRemaining,
                                int percent) {
                            // Progress is forwarded only when a callback exists. percent is copied
                            // into a final local for the Runnable and delivered on the UI thread
                            // with null data, and the rate and time-remaining values are dropped.
                            if (callback != null) {
                                final int progress = percent;
                                CallbackUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onProgress(null, progress);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // Non-local avatars are taken as ready to use and sent as given.
                    profile.avatar = avatar;
                    IMModule.getInstance().getUserRpc().updateProfile(profile, rpcCallback);
                }
            }

            @Override
            public RpcTask<Void, Void>.TaskResult onAfterRpc(RpcTask<Void, Void>.TaskResult task) {
                // profile.avatar now holds either the converted upload URL or the caller's string,
                // so the cache records exactly what was sent; nothing is cached unless mIsSuccess
                // is set.
                if (task.mIsSuccess) {
                    IMModule.getInstance().getUserCache().updateAvatar(profile.openId, profile.avatar);
                }
                return task;
            }
        }.start();
    }

    /**
     * Sets the signed-in user's nickname, rejecting an empty or null value with 101002; the
     * request carries only openId and nick.
     */
    @Override
    public void updateNickname(final Callback<Void> callback, final String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            CallbackUtils.onException(callback, "101002",
                    "PARAMETER_ERR invalid nickname");
            return;
        }
        if (!CallbackChecker.check(callback)) {
            return;
        }

        new RpcTask<Void, Void>(callback, true, SdkContext.getInstance().getExecutor()) {
            @Override
            public void onExecuteRpc(Void arg, Callback<Void> rpcCallback) {
                ProfileModel profile = new ProfileModel();
                profile.openId = SdkContext.getInstance().getUid();
                profile.nick = nickname;

                IMModule.getInstance().getUserRpc().updateProfile(profile, rpcCallback);
            }

            @Override
            public RpcTask<Void, Void>.TaskResult onAfterRpc(RpcTask<Void, Void>.TaskResult task) {
                // On success two copies of the nickname are kept in step: the user cache entry for
                // the current uid and the nickname held by AuthService.
                if (task.mIsSuccess) {
                    IMModule.getInstance().getUserCache()
                            .updateNickname(SdkContext.getInstance().getUid(), nickname);
                    AuthService.getInstance().setNickname(nickname);
                }
                return task;
            }
        }.start();
    }

    /**
     * Sets the signed-in user's remark; same flow as updateNickname, except that only the user
     * cache is updated afterwards, not AuthService.
     */
    @Override
    public void updateRemark(final Callback<Void> callback, final String remark) {
        if (TextUtils.isEmpty(remark)) {
            CallbackUtils.onException(callback, "101002",
                    "PARAMETER_ERR invalid remark");
            return;
        }
        if (!CallbackChecker.check(callback)) {
            return;
        }

        new RpcTask<Void, Void>(callback, true, SdkContext.getInstance().getExecutor()) {
            @Override
            public void onExecuteRpc(Void arg, Callback<Void> rpcCallback) {
                ProfileModel profile = new ProfileModel();
                profile.openId = SdkContext.getInstance().getUid();
                profile.remark = remark;

                IMModule.getInstance().getUserRpc().updateProfile(profile, rpcCallback);
            }

            @Override
            public RpcTask<Void, Void>.TaskResult onAfterRpc(RpcTask<Void, Void>.TaskResult task) {
                if (task.mIsSuccess) {
                    IMModule.getInstance().getUserCache()
                            .updateRemark(SdkContext.getInstance().getUid(), remark);
                }
                return task;
            }
        }.start();
    }

    /**
     * Adds or replaces one key in the signed-in user's extension map. Both key and value must be
     * non-empty, otherwise 101002 is reported. Unlike the other methods the checks are nested, so
     * the error branch is the final else.
     */
    @Override
    public void updateExtension(final Callback<Void> callback, final String key,
            final String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (CallbackChecker.check(callback)) {
                new RpcTask<Void, Void>(callback, true, SdkContext.getInstance().getExecutor()) {

                    @Override
                    public void onExecuteRpc(Void arg, Callback<Void> rpcCallback) {
                        // The request carries the whole map, so the cached extensions are copied
                        // first and the new pair is put on top; a user missing from the cache, or
                        // one without extensions, starts from an empty map. Example: cached {a=1}
                        // plus key b with value 2 gives {a=1, b=2}, while key a with value 3 gives
                        // {a=3}.
                        HashMap<String, String> extension = new HashMap<String, String>();

                        ImUser user = IMModule.getInstance().getUserCache()
                                .getUser(SdkContext.getInstance().getUid());
                        if (null != user && null != user.mExtension) {
                            extension.putAll(user.mExtension);
                        }
                        extension.put(key, value);

                        ProfileModel profile = new ProfileModel();
                        profile.openId = SdkContext.getInstance().getUid();
                        profile.extension = Utils.toJson(extension);
                        // The size limit applies to the serialized JSON after merging, so a small
                        // new pair can still fail when the stored extensions are already large.
                        // Strings longer than 4098 characters are reported to the caller's
                        // callback with 101002 and no RPC is made.
                        if (profile.extension.length() > 4098) {
                            callback.onException("101002",
                                    "PARAMETER_ERR extension out of size!");
                        } else {
                            IMModule.getInstance().getUserRpc().updateProfile(profile, rpcCallback);
                        }
                    }

                    @Override
                    public RpcTask<Void, Void>.TaskResult onAfterRpc(RpcTask<Void, Void>.TaskResult taskResult) {
                        // Only the single changed pair is written to the cache, leaving the
                        // cache's other entries as they are.
                        if (taskResult.mIsSuccess) {
                            IMModule.getInstance().getUserCache().updateExtension(SdkContext.getInstance()
                                    .getUid(), key, value);
                        }
                        return taskResult;
                    }
                }.start();
            }
        } else {
            CallbackUtils.onException(callback, "101002",
                    "PARAMETER_ERR param is null");
        }
    }

    /**
     * Merges several entries into the signed-in user's extension map; a null or empty map is
     * rejected with 101002. Unlike the single-pair form, the keys and values inside the map are
     * not checked for being empty.
     */
    @Override
    public void updateExtension(final Callback<Void> callback, final Map<String, String> extension) {
        if (null == extension || extension.isEmpty()) {
            CallbackUtils.onException(callback, "101002",
                    "PARAMETER_ERR invalid param");
            return;
        }

        if (CallbackChecker.check(callback)) {
            new RpcTask<Void, Void>(callback, true, SdkContext.getInstance().getExecutor()) {

                @Override
                public void onExecuteRpc(Void arg, Callback<Void> rpcCallback) {
                    // Cached extensions are copied first and then overwritten by the supplied map,
                    // so supplied entries win on clashes. Example: cached {a=1, b=2} with supplied
                    // {b=3} sends {a=1, b=3}.
                    Map<String, String> tmp = new HashMap<String, String>();

                    ImUser user = IMModule.getInstance().getUserCache()
                            .getUser(SdkContext.getInstance().getUid());
                    if (null != user && null != user.mExtension) {
                        tmp.putAll(user.mExtension);
                    }
                    tmp.putAll(extension);

                    ProfileModel profile = new ProfileModel();
                    profile.openId = SdkContext.getInstance().getUid();
                    profile.extension = Utils.toJson(tmp);

                    // Same 4098-character limit on the merged JSON as the single-pair method, with
                    // the error sent to the caller's callback and no RPC.
                    if (profile.extension.length() > 4098) {
                        callback.onException("101002",
                                "PARAMETER_ERR extension out of size!");
                    } else {
                        IMModule.getInstance().getUserRpc().updateProfile(profile, rpcCallback);
                    }
                }

                @Override
                public RpcTask<Void, Void>.TaskResult onAfterRpc(RpcTask<Void, Void>.TaskResult taskResult) {
                    // The cache gets only the supplied entries through updateExtensions, not the
                    // merged map that was sent.
                    if (taskResult.mIsSuccess) {
                        IMModule.getInstance().getUserCache()
                                .updateExtensions(SdkContext.getInstance().getUid(), extension);
                    }
                    return taskResult;
                }
            }.start();
        }
    }

    /**
     * Sets nickname and avatar in one request. The call is rejected only when both are empty, so
     * one of them may be null or empty and is still placed in the profile and passed to the cache
     * unchanged. The avatar is sent as given, without the local-file check or upload that
     * updateAvatar does.
     */
    @Override
    public void updateNickAndAvatar(final Callback<Void> callback, final String nick,
            final String avatar) {
        if (TextUtils.isEmpty(nick) && TextUtils.isEmpty(avatar)) {
            CallbackUtils.onException(callback, "101002",
                    "PARAMETER_ERR params are null");
            return;
        }

        if (!CallbackChecker.check(callback)) {
            return;
        }

        new RpcTask<Void, Void>(callback, true, SdkContext.getInstance().getExecutor()) {
            @Override
            public void onExecuteRpc(Void arg, Callback<Void> rpcCallback) {
                ProfileModel profile = new ProfileModel();
                profile.openId = SdkContext.getInstance().getUid();
                profile.nick = nick;
                profile.avatar = avatar;

                IMModule.getInstance().getUserRpc().updateProfile(profile, rpcCallback);
            }

            @Override
            public RpcTask<Void, Void>.TaskResult onAfterRpc(RpcTask<Void, Void>.TaskResult task) {
                // Cache updates use the same values that were sent, one call per field, both keyed
                // by the current uid.
                if (task.mIsSuccess) {
                    IMModule.getInstance().getUserCache()
                            .updateNickname(SdkContext.getInstance().getUid(), nick);
                    IMModule.getInstance().getUserCache()
                            .updateAvatar(SdkContext.getInstance().getUid(), avatar);
                }
                return task;
            }
        }.start();
    }

    /**
     * Updates any mix of gender, dob, nick, remark and city. There is no argument check, and a
     * call with every field null still sends a request carrying only openId.
     */
    @Override
    public void updateProfile(final Callback<Void> callback, final User.Gender gender, final Long dob,
            final String nick, final String remark, final String city) {
        if (!CallbackChecker.check(callback)) {
            return;
        }
        new RpcTask<Void, Void>(callback, true, SdkContext.getInstance().getExecutor()) {
            @Override
            public void onExecuteRpc(Void arg, Callback<Void> rpcCallback) {
                ProfileModel profile = new ProfileModel();
                profile.openId = SdkContext.getInstance().getUid();
                // Null arguments are left out of the request rather than set; gender is converted
                // with typeValue before it is stored in the model.
                if (gender != null) {
                    profile.gender = gender.typeValue();
                }
                if (dob != null) {
                    profile.dob = dob;
                }
                if (nick != null) {
                    profile.nick = nick;
                }
                if (remark != null) {
                    profile.remark = remark;
                }
                if (city != null) {
                    profile.city = city;
                }
                IMModule.getInstance().getUserRpc().updateProfile(profile, rpcCallback);
            }

            @Override
            public RpcTask<Void, Void>.TaskResult onAfterRpc(RpcTask<Void, Void>.TaskResult task) {
                // The cache receives all five arguments, nulls included, so how nulls are treated
                // there is decided by UserCache.updateProfile.
                if (task.mIsSuccess) {
                    IMModule.getInstance().getUserCache().updateProfile(SdkContext.getInstance().getUid(),
                            gender, dob, nick, remark, city);
                }
                return task;
            }
        }.start();
    }

    /**
     * Loads one user by openId, preferring the cache; a null or non-positive openId is rejected
     * with 101002.
     */
    @Override
    public void getUser(final Callback<User> callback, final Long openId) {
        if (openId == null || openId <= 0) {
            CallbackUtils.onException(callback, "101002",
                    "PARAMETER_ERR invalid openId");
            return;
        }

        if (!CallbackChecker.check(callback)) {
            return;
        }

        new RpcTask<Void, ImUser>(callback, true, SdkContext.getInstance().getExecutor()) {

            @Override
            public void onExecuteRpc(Void arg, Callback<ImUser> rpcCallback) {
                // Each traced section starts its TraceLogger inside try and ends it in finally
                // through endTraceSafely, so the trace is closed on early returns and exceptions
                // alike; log starts as null so the finally block still runs if startTrace throws.
                TraceLogger log = null;
                try {
                    log = LogUploader.startTrace("[TAG] getUser onExecuteRpc");
                    ImUser user = IMModule.getInstance().getUserCache().getUser(openId);
                    // When IMConstants.USER_AVAILABLE is false the cached user is returned as is,
                    // possibly null, and no RPC is made.
                    if (!IMConstants.USER_AVAILABLE) {
                        log.info("[API] return from local without profile");
                        CallbackUtils.onSuccess(callback, user);
                        return;
                    }
                    // A cached user counts as complete only when its version is above zero; a
                    // missing user, or one with version 0 or below, triggers the RPC.
                    if (user != null && user.version() > 0) {
                        log.info("[API] return from local with profile");
                        CallbackUtils.onSuccess(callback, user);
                    } else {
                        log.info("[API] rpc get");
                        IMModule.getInstance().getUserRpc().getUser(openId, rpcCallback);
                    }
                } finally {
                    LogUploader.endTraceSafely(log);
                }
            }

            @Override
            public RpcTask<Void, ImUser>.TaskResult onAfterRpc(RpcTask<Void, ImUser>.TaskResult taskResult) {
                TraceLogger log = null;
                try {
                    log = LogUploader.startTrace("[TAG] getUser onAfterRpc");
                    // A successful non-null result is saved and then read back from the cache by
                    // openId, so the caller receives the cache's copy rather than the raw RPC
                    // object; the log line reads alias() from that copy.
                    if (taskResult.mIsSuccess && taskResult.mRpcResult != null) {
                        IMModule.getInstance().getUserCache().saveUser(taskResult.mRpcResult);
                        taskResult.mRpcResult = IMModule.getInstance().getUserCache().getUser(openId);
                        log.info("[API] rpc result:" + taskResult.mRpcResult.alias());
                    }
                } finally {
                    LogUploader.endTraceSafely(log);
                }
                return taskResult;
            }
        }.start();
    }

    /**
     * Loads several users by openId; a null or empty list is rejected with 101002. Cached users
     * with a positive version are used directly, and only the rest are fetched.
     */
    @Override
    public void listUsers(final Callback<List<User>> callback, final List<Long> openIds) {
        if (openIds == null || openIds.isEmpty()) {
            CallbackUtils.onException(callback, "101002",
                    "PARAMETER_ERR openIds is empty");
            return;
        }

        if (!CallbackChecker.check(callback)) {
            return;
        }
        // localOpenIds is a copy so the removals below never touch the caller's list, and
        // localData collects cache hits; both are final locals shared between onExecuteRpc and
        // onAfterRpc.
        final List<Long> localOpenIds = new ArrayList<Long>(openIds);
        final List<ImUser> localData = new ArrayList<ImUser>();

        // The caller's callback is handed to RpcTask inside a CallbackChecker.CallbackWrapper,
        // whose type is inferred to fit the task's List<ImUser> result.
        new RpcTask<Void, List<ImUser>>(new CallbackChecker.CallbackWrapper<>(callback), true,
                SdkContext.getInstance().getExecutor()) {
            @Override
            public void onExecuteRpc(Void arg, Callback<List<ImUser>> rpcCallback) {
                TraceLogger log = null;
                try {
                    log = LogUploader.startTrace("[TAG] listUsers onExecuteRpc");
                    List<ImUser> users = IMModule.getInstance().getUserCache().getUsers(localOpenIds);
                    List<User> result = new ArrayList<User>();
                    // size is taken before any removal, so it stays the number of ids requested
                    // and is compared with the hit count below.
                    int size = localOpenIds.size();
                    if (!IMConstants.USER_AVAILABLE) {
                        result.addAll(users);
                        CallbackUtils.onSuccess(callback, result);
                        log.info("[API] return local data without profile:openid size=" + size
                                + " data size=" + result.size());
                        return;
                    }
                    // Long.valueOf makes remove call remove(Object) instead of remove(int index).
                    // Example: ids [5, 7, 9] with 5 and 9 cached at version 1 leave localData with
                    // two users and localOpenIds as [7]; 2 is not 3, so the RPC asks only for 7.
                    for (ImUser user : users) {
                        if (user != null && user.version() > 0) {
                            localData.add(user);
                            localOpenIds.remove(Long.valueOf(user.openId()));
                        }
                    }
                    // Only when the hit count equals the requested count is the local list
                    // returned, with no RPC.
                    if (localData.size() == size) {
                        result.addAll(localData);
                        CallbackUtils.onSuccess(callback, result);
                        log.info("[API] return local data with profile:openid size=" + size
                                + " data size=" + result.size());
                    } else {
                        log.info("[API] rpc get");
                        IMModule.getInstance().getUserRpc().listUsers(localOpenIds, rpcCallback);
                    }
                } finally {
                    LogUploader.endTraceSafely(log);
                }
            }

            @Override
            public RpcTask<Void, List<ImUser>>.TaskResult onAfterRpc(
                    RpcTask<Void, List<ImUser>>.TaskResult taskResult) {
                TraceLogger log = null;
                try {
                    log = LogUploader.startTrace("[TAG] listUsers onAfterRpc");
                    // After a successful fetch the fetched users are saved and the full original
                    // openIds list is read back from the cache, so the result combines earlier
                    // hits with the newly fetched users.
                    if (taskResult.mIsSuccess) {
                        IMModule.getInstance().getUserCache().saveUsers(taskResult.mRpcResult);
                        taskResult.mRpcResult = IMModule.getInstance().getUserCache()
                                .getUsers(openIds);
                        log.info("[API] rpc suc:" + taskResult.mRpcResult.size());
                    } else {
                        // When the RPC fails but some users were cached, the task is turned into a
                        // success carrying just those users; with no hits the failure is passed
                        // on.
                        log.error("[API] rpc err.local size:" + localData.size());
                        if (!localData.isEmpty()) {
                            taskResult.mIsSuccess = true;
                            taskResult.mRpcResult = localData;
                        }
                    }
                } finally {
                    LogUploader.endTraceSafely(log);
                }
                return taskResult;
            }
        }.start();
    }

    /**
     * Loads one user by mobile. Any cached user for that mobile is returned, without the version
     * check used for openId lookups; otherwise the RPC is called. A fetched user is saved to the
     * cache and returned as the RPC delivered it, not read back.
     */
    @Override
    public void getUser(final Callback<User> callback, final String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            CallbackUtils.onException(callback, "101002",
                    "PARAMETER_ERR invalid mobile");
            return;
        }
        if (!CallbackChecker.check(callback)) {
            return;
        }
        new RpcTask<Void, ImUser>(callback, true, SdkContext.getInstance().getExecutor()) {
            @Override
            public void onExecuteRpc(Void arg, Callback<ImUser> rpcCallback) {
                ImUser user = IMModule.getInstance().getUserCache().getUserByMobile(mobile);
                if (user != null) {
                    CallbackUtils.onSuccess(callback, user);
                } else {
                    IMModule.getInstance().getUserRpc().getUserByMobile(mobile, rpcCallback);
                }
            }

            @Override
            public RpcTask<Void, ImUser>.TaskResult onAfterRpc(RpcTask<Void, ImUser>.TaskResult taskResult) {
                if (taskResult.mIsSuccess && taskResult.mRpcResult != null) {
                    IMModule.getInstance().getUserCache().saveUser(taskResult.mRpcResult);
                }
                return taskResult;
            }
        }.start();
    }

    /**
     * Loads users by mobile numbers; a null or empty list is rejected with 101002. The cache is
     * consulted first whatever fetchLatest is, and fetchLatest only reaches the RPC for the
     * mobiles not found locally.
     */
    @Override
    public void listUsers(final Callback<List<User>> callback, final List<String> mobiles,
            final boolean fetchLatest) {
        if (mobiles == null || mobiles.isEmpty()) {
            CallbackUtils.onException(callback, "101002",
                    "PARAMETER_ERR mobiles is empty");
            return;
        }
        if (!CallbackChecker.check(callback)) {
            return;
        }
        final List<String> localMobiles = new ArrayList<String>(mobiles);
        final List<ImUser> localData = new ArrayList<ImUser>();
        new RpcTask<Void, List<ImUser>>(new CallbackChecker.CallbackWrapper<>(callback), true,
                SdkContext.getInstance().getExecutor()) {
            @Override
            public void onExecuteRpc(Void arg, Callback<List<ImUser>> rpcCallback) {
                List<ImUser> users = IMModule.getInstance().getUserCache().getUsersByMobiles(localMobiles);
                // The comparison is by count only: if the cache returns as many users as mobiles
                // were asked for, the cached list is returned and no RPC is made.
                if (users != null && users.size() == localMobiles.size()) {
                    List<User> result = new ArrayList<User>();
                    result.addAll(users);
                    CallbackUtils.onSuccess(callback, result);
                } else {
                    // For a partial hit, cached users go into localData and their mobiles are
                    // removed from the request copy. List.remove(Object) drops only the first
                    // equal entry, so a mobile listed twice stays once. Example: [m1, m2, m3] with
                    // m1 and m3 cached sends only [m2].
                    if (users != null) {
                        localData.addAll(users);
                        for (User user : users) {
                            localMobiles.remove(user.mobile());
                        }
                    }
                    IMModule.getInstance().getUserRpc().listUsersByMobiles(localMobiles, fetchLatest, rpcCallback);
                }
            }

            @Override
            public RpcTask<Void, List<ImUser>>.TaskResult onAfterRpc(
                    RpcTask<Void, List<ImUser>>.TaskResult taskResult) {
                // On success the fetched users are saved and localData is appended to the RPC list
                // itself, so the caller gets fetched users first and cached ones after. On failure
                // with cached users the task becomes a success holding only those.
                if (taskResult.mIsSuccess) {
                    IMModule.getInstance().getUserCache().saveUsers(taskResult.mRpcResult);
                    taskResult.mRpcResult.addAll(localData);
                } else if (!localData.isEmpty()) {
                    taskResult.mIsSuccess = true;
                    taskResult.mRpcResult = localData;
                }
                return taskResult;
            }
        }.start();
    }

    /**
     * Sets the alias shown for another user. openId must be positive, and a non-null alias at most
     * 256 characters; null is allowed. The outer trace covers validation and starting the task,
     * and the task's two steps open their own traces.
     */
    @Override
    public void updateAlias(final Callback<User> callback, final long openId, final String alias) {
        TraceLogger log = null;
        try {
            log = LogUploader.startTrace("[TAG] uptAlias start");
            if (openId <= 0) {
                CallbackUtils.onException(callback, "101002",
                        "PARAMETER_ERR unavailable openId");
                log.error("[API] openId=" + openId);
                return;
            }
            if (alias != null && alias.length() > 256) {
                CallbackUtils.onException(callback, "101002",
                        "PARAMETER_ERR alias too long");
                log.error("[API] alias len=" + alias.length());
                return;
            }
            if (!CallbackChecker.check(callback)) {
                return;
            }
            new RpcTask<Void, User>(callback, true, SdkContext.getInstance().getExecutor()) {
                @Override
                public void onExecuteRpc(Void arg, Callback<User> rpcCallback) {
                    TraceLogger log = null;
                    try {
                        log = LogUploader.startTrace("[TAG] uptAlias onExecuteRpc");
                        User user = IMModule.getInstance().getUserCache().getUser(openId);
                        // && binds tighter than ||, so this reads: the user is cached, and either
                        // both aliases are equal non-null strings or both are null. In that case
                        // the cached user is returned and no RPC is sent.
                        if (user != null
                                && (alias != null && alias.equals(user.alias()) || alias == null
                                        && user.alias() == null)) {
                            log.info("[API] return from local");
                            CallbackUtils.onSuccess(callback, user);
                        } else {
                            // The request carries only openId and alias; the same AliasModel and
                            // updateAlias RPC also serve remark sound and remark extension, each
                            // with a different leading integer.
                            AliasModel request = new AliasModel();
                            request.openId = openId;
                            request.alias = alias;
                            log.info("[API] rpc upd");
                            IMModule.getInstance().getUserRpc().updateAlias(1, request, rpcCallback);
                        }
                    } finally {
                        LogUploader.endTraceSafely(log);
                    }
                }

                @Override
                public RpcTask<Void, User>.TaskResult onAfterRpc(RpcTask<Void, User>.TaskResult taskResult) {
                    TraceLogger log = null;
                    try {
                        log = LogUploader.startTrace("[TAG] uptAlias onAfterRpc");
                        // On success the cache is updated with the requested alias and the
                        // aliasPinyin from the RPC result; only when that update returns true is
                        // the result replaced by the cached user, otherwise the RPC's own User is
                        // returned.
                        if (taskResult.mIsSuccess) {
                            User result = taskResult.mRpcResult;
                            if (IMModule.getInstance().getUserCache()
                                    .updateAlias(openId, alias, result.aliasPinyin())) {
                                taskResult.mRpcResult = IMModule.getInstance()
                                        .getUserCache().getUser(openId);
                                log.info("[API] cache upd ok:" + taskResult.mRpcResult.alias());
                            }
                        }
                    } finally {
                        LogUploader.endTraceSafely(log);
                    }
                    return taskResult;
                }
            }.start();
        } finally {
            LogUploader.endTraceSafely(log);
        }
    }

    /**
     * Sets the remark sound for another user with the same checks and flow as updateAlias: a
     * positive openId, at most 256 characters when non-null, and a local shortcut when the cached
     * value already matches.
     */
    @Override
    public void updateRemarkSound(final Callback<User> callback, final long openId,
            final String remarkSound) {
        TraceLogger log = null;
        try {
            log = LogUploader.startTrace("[TAG] updateRemarkSound start");
            if (openId <= 0) {
                CallbackUtils.onException(callback, "101002",
                        "PARAMETER_ERR unavailable openId");
                log.error("[API] openId=" + openId);
                return;
            }
            if (remarkSound != null && remarkSound.length() > 256) {
                CallbackUtils.onException(callback, "101002",
                        "PARAMETER_ERR remarkSound too long");
                log.error("[API] remarkSound len=" + remarkSound.length());
                return;
            }
            if (!CallbackChecker.check(callback)) {
                return;
            }
            new RpcTask<Void, User>(callback, true, SdkContext.getInstance().getExecutor()) {
                @Override
                public void onExecuteRpc(Void arg, Callback<User> rpcCallback) {
                    TraceLogger log = null;
                    try {
                        log = LogUploader.startTrace("[TAG] uptRemarkSound onExecuteRpc");
                        User user = IMModule.getInstance().getUserCache().getUser(openId);
                        if (user != null
                                && (remarkSound != null && remarkSound.equals(user.remarkSound()) || remarkSound == null
                                        && user.remarkSound() == null)) {
                            log.info("[API] return from local");
                            CallbackUtils.onSuccess(callback, user);
                        } else {
                            AliasModel request = new AliasModel();
                            request.openId = openId;
                            // The sound is sent in the AliasModel's audio field.
                            request.audio = remarkSound;
                            log.info("[API] rpc upd");
                            IMModule.getInstance().getUserRpc().updateAlias(16, request, rpcCallback);
                        }
                    } finally {
                        LogUploader.endTraceSafely(log);
                    }
                }

                @Override
                public RpcTask<Void, User>.TaskResult onAfterRpc(RpcTask<Void, User>.TaskResult taskResult) {
                    TraceLogger log = null;
                    try {
                        log = LogUploader.startTrace("[TAG] uptRemarkSound onAfterRpc");
                        if (taskResult.mIsSuccess) {
                            // The cache stores the requested remarkSound; nothing from the RPC
                            // result is used, and the result is swapped for the cached user only
                            // when the cache call returns true.
                            if (IMModule.getInstance()
                                    .getUserCache().updateRemarkSound(openId, remarkSound)) {
                                taskResult.mRpcResult = IMModule.getInstance()
                                        .getUserCache().getUser(openId);
                                log.info("[API] cache upd ok:"
                                        + taskResult.mRpcResult.remarkSound());
                            }
                        }
                    } finally {
                        LogUploader.endTraceSafely(log);
                    }
                    return taskResult;
                }
            }.start();
        } finally {
            LogUploader.endTraceSafely(log);
        }
    }

    /**
     * Sets one remark-extension entry for another user. openId must be positive and key non-empty;
     * value is not checked and may be null.
     */
    @Override
    public void updateRemarkExtension(final Callback<User> callback, final long openId,
            final String key, final String value) {
        TraceLogger log = null;
        try {
            log = LogUploader.startTrace("[TAG] uptRemarkExtension start");
            if (openId <= 0 || TextUtils.isEmpty(key)) {
                CallbackUtils.onException(callback, "101002",
                        "PARAMETER_ERR unavailable openId or key");
                log.error("[API] openId=" + openId + " key=" + key);
                return;
            }
            if (!CallbackChecker.check(callback)) {
                return;
            }
            new RpcTask<Void, User>(callback, true, SdkContext.getInstance().getExecutor()) {
                @Override
                public void onExecuteRpc(Void arg, Callback<User> rpcCallback) {
                    TraceLogger log = null;
                    try {
                        log = LogUploader.startTrace("[TAG] uptRemarkExtension onExecuteRpc");
                        User user = IMModule.getInstance().getUserCache().getUser(openId);
                        // The RPC is skipped only when the cached user already maps key to a
                        // non-null value equal to value; a null value can never match here, so it
                        // always goes to the RPC.
                        if (user != null && user.remarkExtension() != null
                                && user.remarkExtension().get(key) != null
                                && user.remarkExtension().get(key).equals(value)) {
                            log.info("[API] return from local");
                            CallbackUtils.onSuccess(callback, user);
                        } else {
                            AliasModel request = new AliasModel();
                            request.openId = openId;
                            // The map is created only if the new AliasModel has none, then
                            // receives the single pair; no cached entries are copied in, unlike
                            // updateExtension for the signed-in user.
                            if (request.extension == null) {
                                request.extension = new HashMap<String, String>();
                            }
                            request.extension.put(key, value);
                            log.info("[API] rpc upd");
                            IMModule.getInstance().getUserRpc().updateAlias(256, request, rpcCallback);
                        }
                    } finally {
                        LogUploader.endTraceSafely(log);
                    }
                }

                @Override
                public RpcTask<Void, User>.TaskResult onAfterRpc(RpcTask<Void, User>.TaskResult taskResult) {
                    TraceLogger log = null;
                    try {
                        log = LogUploader.startTrace("[TAG] uptRemarkExtension onAfterRpc");
                        if (taskResult.mIsSuccess) {
                            // The cache is updated with the same pair; when it returns true the
                            // result becomes the cached user.
                            if (IMModule.getInstance().getUserCache()
                                    .updateRemarkExtension(openId, key, value)) {
                                taskResult.mRpcResult = IMModule.getInstance()
                                        .getUserCache().getUser(openId);
                                log.info("[API] cache upd ok:");
                            }
                        }
                    } finally {
                        LogUploader.endTraceSafely(log);
                    }
                    return taskResult;
                }
            }.start();
        } finally {
            LogUploader.endTraceSafely(log);
        }
    }

    /**
     * Sets several remark-extension entries for another user. openId must be positive and the map
     * non-null, but an empty map is accepted. There is no cache shortcut: the request is always
     * sent.
     */
    @Override
    public void updateRemarkExtension(final Callback<User> callback, final long openId,
            final Map<String, String> extension) {
        TraceLogger log = null;
        try {
            log = LogUploader.startTrace("[TAG] uptRemarkExtension start");
            if (openId <= 0 || extension == null) {
                CallbackUtils.onException(callback, "101002",
                        "PARAMETER_ERR unavailable openId or extension");
                log.error("[API] openId=" + openId + " extension=" + extension);
                return;
            }
            if (!CallbackChecker.check(callback)) {
                return;
            }
            new RpcTask<Void, User>(callback, true, SdkContext.getInstance().getExecutor()) {
                @Override
                public void onExecuteRpc(Void arg, Callback<User> rpcCallback) {
                    TraceLogger log = null;
                    try {
                        log = LogUploader.startTrace("[TAG] uptRemarkExtension onExecuteRpc");
                        AliasModel request = new AliasModel();
                        request.openId = openId;
                        if (request.extension == null) {
                            request.extension = new HashMap<String, String>();
                        }
                        // All supplied entries go out in one request, using the same RPC and
                        // leading integer as the single-pair form.
                        request.extension.putAll(extension);
                        log.info("[API] rpc upd");
                        IMModule.getInstance().getUserRpc().updateAlias(256, request, rpcCallback);
                    } finally {
                        LogUploader.endTraceSafely(log);
                    }
                }

                @Override
                public RpcTask<Void, User>.TaskResult onAfterRpc(RpcTask<Void, User>.TaskResult taskResult) {
                    TraceLogger log = null;
                    try {
                        log = LogUploader.startTrace("[TAG] uptRemarkExtension onAfterRpc");
                        if (taskResult.mIsSuccess) {
                            // The cache merges the supplied map through updateRemarkExtensions;
                            // when that returns true the cached user replaces the RPC result.
                            if (IMModule.getInstance().getUserCache()
                                    .updateRemarkExtensions(openId, extension)) {
                                taskResult.mRpcResult = IMModule.getInstance()
                                        .getUserCache().getUser(openId);
                                log.info("[API] cache upd ok:");
                            }
                        }
                    } finally {
                        LogUploader.endTraceSafely(log);
                    }
                    return taskResult;
                }
            }.start();
        } finally {
            LogUploader.endTraceSafely(log);
        }
    }

    /**
     * Fetches all user remarks from the server with no local shortcut and stores them in the
     * cache.
     */
    @Override
    public void fetchUsersRemark(Callback<List<User>> callback) {
        TraceLogger log = null;
        try {
            log = LogUploader.startTrace("[TAG] fetch Alias start");
            log.info("[API] fetch Alias start");
            if (!CallbackChecker.check(callback)) {
                return;
            }
            new RpcTask<Void, List<User>>(callback, true, SdkContext.getInstance().getExecutor()) {
                @Override
                public void onExecuteRpc(Void arg, Callback<List<User>> callback) {
                    TraceLogger log = null;
                    try {
                        log = LogUploader.startTrace("[TAG] fetch Alias onExecuteRpc");
                        log.info("[API] fetch Alias onExecuteRpc");
                        IMModule.getInstance().getUserRpc().fetchUsersRemark(callback);
                    } finally {
                        LogUploader.endTraceSafely(log);
                    }
                }

                @Override
                public RpcTask<Void, List<User>>.TaskResult onAfterRpc(
                        RpcTask<Void, List<User>>.TaskResult taskResult) {
                    TraceLogger log = null;
                    try {
                        log = LogUploader.startTrace("[TAG] fetch Alias onAfterRpc");
                        if (taskResult.mIsSuccess) {
                            // The returned list is whatever saveUsersRemark gives back, which may
                            // be null; the log counts null as 0.
                            taskResult.mRpcResult = IMModule.getInstance()
                                    .getUserCache().saveUsersRemark(taskResult.mRpcResult);
                            log.info("[API] fetch Alias result:"
                                    + (taskResult.mRpcResult == null ? 0 : taskResult.mRpcResult
                                            .size()));
                        }
                    } finally {
                        LogUploader.endTraceSafely(log);
                    }
                    return taskResult;
                }
            }.start();
        } finally {
            LogUploader.endTraceSafely(log);
        }
    }

    /**
     * Synchronous delegation to MemberCallbacks.updateUsers; the map is passed on as given,
     * without checks.
     */
    @Override
    public void updateUsers(Map<Long, Long> openIds) {
        MemberCallbacks.updateUsers(openIds);
    }

    /**
     * Listener storage lives in UserListenerRegistry; this class keeps no listener list of its
     * own.
     */
    @Override
    public void addUserListener(UserListener l) {
        UserListenerRegistry.add(l);
    }

    @Override
    public void removeUserListener(UserListener l) {
        UserListenerRegistry.remove(l);
    }

    /**
     * Handles sync events: onTooLong2 refetches all user remarks, only logging the outcome and
     * ignoring progress, while onTooLong does nothing.
     */
    public static class UserSyncListener implements SyncEventListener {

        @Override
        public void onTooLong2() {
            // The service is looked up through IMEngine instead of this class's own instance, and
            // the callback only writes success or failure to LogUploader.
            IMEngine.getIMService(UserService.class).fetchUsersRemark(new Callback<List<User>>() {
                @Override
                public void onSuccess(List<User> data) {
                    LogUploader.logInfo("[PUSH] SyncEvent", "fetch suc in too long2");
                }

                @Override
                public void onException(String code, String reason) {
                    LogUploader.logError("[PUSH] SyncEvent", "fetch fail in too long2");
                }

                @Override
                public void onProgress(List<User> data, int progress) {
                }
            });
        }

        @Override
        public void onTooLong() {

        }
    }

}
