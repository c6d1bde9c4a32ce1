/*
 * Implements the follow API on top of IMModule's local follow cache and FollowRpc. Page listings
 * and getStatus are answered from the cache on the SDK executor. fetchAllFollows, follow and
 * unfollow go to the server and, on success, write the returned relations back into that cache;
 * follow and unfollow also push them to FollowNotifier's listeners. FollowSyncListener refetches
 * the whole list when a sync reports onTooLong2 and tells listeners about it. Each public call
 * opens a trace through LogUploader and closes it in a finally block.
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.CallbackUtils;
import com.alibaba.wukong.im.context.IMModule;
import com.alibaba.wukong.sync.SyncEventListener;

import java.util.ArrayList;
import java.util.List;

public class FollowServiceImpl implements FollowService {

    public static class FollowSyncListener implements SyncEventListener {

        @Override
        public void onTooLong() {

        }

        @Override
        public void onTooLong2() {
            // The service is looked up through IMEngine rather than getInstance, so whichever
            // FollowService is registered there performs the refetch.
            FollowService followService = IMEngine.getIMService(FollowService.class);
            followService.fetchAllFollows(new Callback<List<Follow>>() {

                @Override
                public void onProgress(List<Follow> data, int progress) {
                    onFollowsProgress(data, progress);
                }

                @Override
                public void onSuccess(List<Follow> data) {
                    onFollowsFetched(data);
                }

                @Override
                public void onException(String code, String reason) {
                    LogUploader.logInfo("[PUSH] SyncEvent", "fetch fail follows in too long2");
                }

                public void onFollowsProgress(List<Follow> progressList, int percentage) {
                }

                // Listeners are told only when the fetch returns at least one follow; a null or
                // empty list is logged as success but raises no change event. The list is copied,
                // so listeners receive their own List<Follow>.
                public void onFollowsFetched(List<Follow> entireList) {
                    LogUploader
                            .logInfo("[PUSH] SyncEvent", "fetch suc follows in too long2");
                    if (entireList != null && entireList.size() > 0) {
                        FollowNotifier.onChanged(new ArrayList<Follow>(entireList));
                    }
                }
            });
        }

    }

    /**
     * SingletonHolder is initialised on first access, so by Java class-initialisation rules the
     * instance is created lazily and exactly once.
     */
    public static FollowServiceImpl getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public void addFollowListener(FollowListener listener) {
        // Null listeners are ignored rather than passed to FollowNotifier.
        if (listener != null) {
            FollowNotifier.addListener(listener);
        }
    }

    @Override
    public void removeFollowListener(FollowListener listener) {
        if (listener != null) {
            FollowNotifier.removeListener(listener);
        }
    }

    @Override
    public void listFollowings(int offset, long userId, int count,
            Callback<List<Follow>> callback) {
        // listFollowings selects FOLLOWING entries and listFollows selects FOLLOWER entries; both
        // read the cache, not the server.
        loadFollowPage(offset, Follow.FollowStatus.FOLLOWING, count, callback);
    }

    @Override
    public void listFollows(int offset, long userId, int count, Callback<List<Follow>> callback) {
        loadFollowPage(offset, Follow.FollowStatus.FOLLOWER, count, callback);
    }

    @Override
    public void fetchAllFollows(Callback<List<Follow>> callback) {
        // If CallbackChecker rejects the callback, no trace is opened and no request is made.
        if (CallbackChecker.check(callback)) {
            TraceLogger trace = null;
            try {
                trace = LogUploader.startTrace("[TAG] fetch all follow ");
                // The caller's callback is wrapped in CallbackChecker.CallbackWrapper and the task
                // runs with the SDK executor; the trace is closed as soon as start() returns.
                new RpcTask<Void, List<FollowImpl>>(new CallbackChecker.CallbackWrapper<>(callback), true, getIMContext().getExecutor()) {

                    @Override
                    public void onExecuteRpc(Void data, Callback<List<FollowImpl>> callback) {
                        // Requests up to 1000 follows in one call; the result is null when the
                        // server returns none, as FollowRpc.toFollows shows.
                        IMModule.getInstance().getFollowRpc().listAllFollows(1000, callback);
                    }

                    @Override
                    public RpcTask<Void, List<FollowImpl>>.Result onResult(RpcTask<Void, List<FollowImpl>>.Result result) {
                        // Only a successful, non-null list reaches updateFollows; the result is
                        // returned unchanged either way.
                        if (result != null && result.mIsSuccess) {
                            if (result.mRpcResult != null) {
                                IMModule.getInstance().getFollowCache().updateFollows(result.mRpcResult);
                            }
                        }
                        return result;
                    }
                }.start();
            } finally {
                LogUploader.endTraceSafely(trace);
            }
        }
    }

    private void loadFollowPage(final int offset, final Follow.FollowStatus status, final int count, final Callback<List<Follow>> callback) {

        // Tested before the callback check, so a bad count is reported before any task is built: a
        // count of 0 or -5 sends error 101002 and queues nothing.
        if (count <= 0) {
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR invalid count");
            return;
        }

        if (CallbackChecker.check(callback)) {
            TraceLogger trace = null;
            try {
                trace = LogUploader.startTrace("[TAG] follow list");
                new RpcTask<Void, List<FollowImpl>>(new CallbackChecker.CallbackWrapper<>(callback), true, getIMContext().getExecutor()) {

                    @Override
                    public void onExecuteRpc(Void data, Callback<List<FollowImpl>> rpcCallback) {
                        // answers the caller's callback directly from the cache
                        List result = IMModule.getInstance().getFollowCache().queryFollows(offset, count, status);
                        // The raw list from queryFollows is copied into an ArrayList<Follow>; a
                        // null result is delivered as null.
                        CallbackUtils.onSuccess(callback, result == null ? null : new ArrayList<Follow>(result));
                    }
                }.start();

            } finally {
                LogUploader.endTraceSafely(trace);
            }
        }
    }

    @Override
    public void follow(final long appKey, final long userId, final Callback<Follow> callback) {
        TraceLogger trace = null;
        if (CallbackChecker.check(callback)) {
            try {
                trace = LogUploader.startTrace("[TAG] follow start");
                // trace cannot be null here, because LogUploader.startTrace always returns a
                // TraceLogger, even when no TRACE artifact exists.
                trace.info("[API] follow openId" + userId);
                if (CallbackChecker.check(callback)) {
                    new RpcTask<Void, FollowImpl>(callback, true, getIMContext().getExecutor()) {

                        @Override
                        public void onExecuteRpc(Void data, Callback<FollowImpl> callback) {
                            IMModule.getInstance().getFollowRpc().follow(appKey, userId, callback);
                        }

                        @Override
                        public RpcTask<Void, FollowImpl>.Result onResult(RpcTask<Void, FollowImpl>.Result result) {
                            // The single relation is wrapped in a one-item list so the list-based
                            // updateFollows can be reused. The second copy is needed because a
                            // List<FollowImpl> cannot be passed where a List<Follow> is expected.
                            if (result != null && result.mIsSuccess) {
                                if (result.mRpcResult != null) {
                                    List<FollowImpl> tmpList = new ArrayList<FollowImpl>();
                                    tmpList.add(result.mRpcResult);
                                    // updateFollows is called before onChanged, so the cache write
                                    // is issued before listeners hear of the change.
                                    IMModule.getInstance().getFollowCache().updateFollows(tmpList);
                                    FollowNotifier.onChanged(new ArrayList<Follow>(tmpList));
                                }
                            }
                            return result;
                        }
                    }.start();
                }

            } finally {
                LogUploader.endTraceSafely(trace);
            }
        }
    }

    @Override
    public void unfollow(final long appKey, final long userId, final Callback<Follow> callback) {
        TraceLogger trace = null;
        if (CallbackChecker.check(callback)) {
            try {
                trace = LogUploader.startTrace("[TAG] unfollow start");
                trace.info("[API] unfollow openId" + userId);

                if (CallbackChecker.check(callback)) {
                    new RpcTask<Void, FollowImpl>(callback, true, getIMContext().getExecutor()) {

                        @Override
                        public void onExecuteRpc(Void data, Callback<FollowImpl> callback) {
                            IMModule.getInstance().getFollowRpc().unfollow(appKey, userId, callback);
                        }

                        @Override
                        public RpcTask<Void, FollowImpl>.Result onResult(RpcTask<Void, FollowImpl>.Result result) {
                            // This is the same cache-then-notify step as in follow: the relation
                            // returned by unfollow is written to the cache and then broadcast.
                            if (result != null && result.mIsSuccess) {
                                if (result.mRpcResult != null) {
                                    List<FollowImpl> tmpList = new ArrayList<FollowImpl>();
                                    tmpList.add(result.mRpcResult);
                                    IMModule.getInstance().getFollowCache().updateFollows(tmpList);
                                    FollowNotifier.onChanged(new ArrayList<Follow>(tmpList));
                                }

                            }
                            return result;
                        }
                    }.start();
                }

            } finally {
                LogUploader.endTraceSafely(trace);
            }
        }
    }

    @Override
    public void getStatus(final long appKey, final long userId, final Callback<Follow> callback) {
        TraceLogger trace = null;
        if (CallbackChecker.check(callback)) {
            try {
                trace = LogUploader.startTrace("[TAG] getStatus start");
                trace.info("[API]get user follow mode" + userId);

                if (CallbackChecker.check(callback)) {
                    new RpcTask<Void, FollowImpl>(callback, true, getIMContext().getExecutor()) {

                        @Override
                        public void onExecuteRpc(Void data, Callback<FollowImpl> rpcCallback) {
                            // answers the caller's callback directly from the cache
                            FollowImpl result = IMModule.getInstance().getFollowCache().getFollow(userId);
                            // This path calls onSuccess itself instead of going through
                            // rpcCallback, so this null check is its only guard. Whatever
                            // getFollow returns, including null, is delivered as a success.
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }
                    }.start();
                }
            } finally {
                LogUploader.endTraceSafely(trace);
            }
        }
    }

    /**
     * Every RpcTask in this class runs on this shared SDK executor.
     */
    private SdkContext getIMContext() {
        return SdkContext.getInstance();
    }

    static class SingletonHolder {
        public static FollowServiceImpl instance = new FollowServiceImpl();

        private SingletonHolder() {
        }
    }

    /**
     * The constructor is private, so the only instance comes from SingletonHolder.
     */
    private FollowServiceImpl() {
    }
}
