/*
 * Adapts the remote follow service to the SDK's callbacks. Each public method wraps the caller's
 * callback in a ConvertingCallback whose convertDo casts the raw service model and builds
 * FollowImpl objects from it, then issues the call through the FollowIService proxy from
 * ServiceFactory. The class holds no state, so its methods may be called in any order.
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.idl.relation.client.FollowIService;
import com.alibaba.wukong.idl.relation.models.FollowModel;
import com.alibaba.wukong.idl.relation.models.FollowPageModel;
import com.selrovel.idl.client.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 关系链后台服务
 */
public class FollowRpc {

    public FollowRpc() {
    }

    public void listAllFollows(final int count, final Callback<List<FollowImpl>> callback) {
        ConvertingCallback cb = new ConvertingCallback(callback) {
            @Override
            public Object convertDo(Object model) {
                return toFollows((FollowPageModel) model);
            }

            public List<FollowImpl> toFollows(FollowPageModel model) {
                // An absent page, an absent list and an empty list all yield null rather than an
                // empty list, so FollowServiceImpl.fetchAllFollows skips its cache update in all
                // three cases.
                if (model == null || model.models == null || model.models.size() == 0) {
                    return null;
                }

                List<FollowImpl> follows = new ArrayList<FollowImpl>();
                for (FollowModel m : model.models) {
                    follows.add(FollowImpl.fromModel(m));
                }
                return follows;
            }
        };

        // Only count varies between calls; the two leading arguments are always 0.
        ServiceFactory.get(FollowIService.class).listAll(0, 0, count, cb);
    }

    /**
     * follow and unfollow differ only in the service method they call; both hand back the single
     * affected relation as a FollowImpl.
     */
    public void follow(long appKey, long userId, Callback<FollowImpl> callback) {
        ConvertingCallback cb = new ConvertingCallback(callback) {
            @Override
            public Object convertDo(Object model) {
                return toFollow((FollowModel) model);
            }

            public FollowImpl toFollow(FollowModel model) {
                return FollowImpl.fromModel(model);
            }
        };
        ServiceFactory.get(FollowIService.class).follow(appKey, userId, cb);
    }

    public void unfollow(long appKey, long userId, Callback<FollowImpl> callback) {
        ConvertingCallback cb = new ConvertingCallback(callback) {
            @Override
            public Object convertDo(Object model) {
                return toFollow((FollowModel) model);
            }

            public FollowImpl toFollow(FollowModel model) {
                return FollowImpl.fromModel(model);
            }
        };
        ServiceFactory.get(FollowIService.class).unfollow(appKey, userId, cb);
    }
}
