/*
 * Sends user profile and alias RPCs and turns their responses into ImUser or User objects for the
 * caller's Callback. Methods that take input check it first; on bad input they report code
 * "101002" through onException and return before any request. Each call wraps the callback in a
 * ConvertingCallback whose convertDo maps the response models. It then logs the request under that
 * callback's mid and sends it through a service from ServiceFactory. The class keeps no state
 * between calls.
 */
package com.alibaba.wukong.im;

import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.WKManager;
import com.alibaba.wukong.idl.user.client.AliasIService;
import com.alibaba.wukong.idl.user.client.UserIService;
import com.alibaba.wukong.idl.user.models.AliasModel;
import com.alibaba.wukong.idl.user.models.ProfileModel;
import com.selrovel.idl.client.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Call the rpc service directly, not implement any logic or check of
 * business.
 */
public class UserRpcClient {
    // ///////////////////////////////////////////////////////////////////////
    // Friend profile APIs
    // ///////////////////////////////////////////////////////////////////////
    public void getProfileByOpenId(Long openId, Callback<ImUser> callback) {
        // Zero and negative ids are rejected before any request is sent.
        if (openId <= 0) {
            callback.onException("101002", "101002openId is invalid");
            return;
        }

        ConvertingCallback<ProfileModel, ImUser> convertingCallback = new ConvertingCallback<ProfileModel, ImUser>(
                callback) {
            @Override
            public ImUser convertDo(ProfileModel data) {
                // A null profile in the response is passed on as null rather than treated as an
                // error.
                return data == null ? null : ImUser.fromProfileModel(data);
            }
        };

        // The request is logged under the converting callback's mid, so these log lines and the
        // RPC share one id.
        LogUploader.logTagged(convertingCallback.getMid(),
                "[TAG] getProfile by OpenId rpc",
                "[Rpc] getProfile by OpenId rpc");

        UserIService service = ServiceFactory.get(UserIService.class);
        service.getUserProfileByOpenId(openId, convertingCallback);
    }

    public void getProfilesByOpenIds(List<Long> openIds, Callback<List<ImUser>> callback) {
        if (openIds == null || openIds.size() == 0) {
            callback.onException("101002", "101002openIds is null or empty");
            return;
        }

        ConvertingCallback<List<ProfileModel>, List<ImUser>> convertingCallback = new ConvertingCallback<List<ProfileModel>, List<ImUser>>(
                callback) {
            @Override
            public List<ImUser> convertDo(List<ProfileModel> data) {
                // Null models are skipped, so the list can be shorter than the response, e.g.
                // three models with one null give two users.
                List<ImUser> result = new ArrayList<ImUser>();
                for (ProfileModel model : data) {
                    if (model != null) {
                        result.add(ImUser.fromProfileModel(model));
                    }
                }
                return result;
            }
        };

        LogUploader.logTagged(convertingCallback.getMid(),
                "[TAG] getProfile by OpenIds rpc",
                "[Rpc] getProfile by OpenIds rpc");

        UserIService service = ServiceFactory.get(UserIService.class);
        service.getUserProfilesByOpenIds(openIds, convertingCallback);
    }

    public void getProfileByMobile(String mobile, Callback<ImUser> callback) {
        // isEmpty rejects both null and "".
        if (TextUtils.isEmpty(mobile)) {
            callback.onException("101002", "101002mobile is invalid");
            return;
        }

        ConvertingCallback<ProfileModel, ImUser> convertingCallback = new ConvertingCallback<ProfileModel, ImUser>(
                callback) {
            @Override
            public ImUser convertDo(ProfileModel data) {
                return data == null ? null : ImUser.fromProfileModel(data);
            }
        };

        LogUploader.logTagged(convertingCallback.getMid(),
                "[TAG] getProfile by mobile rpc",
                "[Rpc] getProfile by mobile rpc");

        UserIService service = ServiceFactory.get(UserIService.class);
        service.getUserProfileByMobile(mobile, convertingCallback);
    }

    public void getProfilesByMobiles(List<String> mobiles, Boolean countryExist, Callback<List<ImUser>> callback) {
        if (mobiles == null || mobiles.size() == 0) {
            callback.onException("101002", "101002mobiles is null or empty");
            return;
        }

        ConvertingCallback<List<ProfileModel>, List<ImUser>> convertingCallback = new ConvertingCallback<List<ProfileModel>, List<ImUser>>(
                callback) {
            @Override
            public List<ImUser> convertDo(List<ProfileModel> data) {
                List<ImUser> result = new ArrayList<ImUser>();
                for (ProfileModel model : data) {
                    if (model != null) {
                        result.add(ImUser.fromProfileModel(model));
                    }
                }
                return result;
            }
        };

        LogUploader.logTagged(convertingCallback.getMid(),
                "[TAG] getProfile by mobiles rpc",
                "[Rpc] getProfile by mobiles rpc");

        UserIService service = ServiceFactory.get(UserIService.class);
        // Besides the mobiles, the app key for the current SDK context is sent, and countryExist
        // is passed on unchanged.
        service.getUserProfilesByMobiles(WKManager.getAppKey(SdkContext.getInstance().getContext()),
                mobiles, countryExist, convertingCallback);
    }

    public void updateProfile(ProfileModel model, Callback<Void> callback) {
        if (model == null) {
            callback.onException("101002", "101002 user model is null");
            return;
        }

        // The response carries no data, so success reaches the caller as null.
        ConvertingCallback<Void, Void> convertingCallback = new ConvertingCallback<Void, Void>(callback) {
            @Override
            public Void convertDo(Void data) {
                return null;
            }
        };

        LogUploader.logTagged(convertingCallback.getMid(), "[TAG] updProfile rpc",
                "[Rpc] updProfile");

        UserIService service = ServiceFactory.get(UserIService.class);
        service.updateUserProfile(model, convertingCallback);
    }

    // ///////////////////////////////////////////////////////////////////////
    // Friend alias APIs
    // ///////////////////////////////////////////////////////////////////////
    public void updateAlias(int opType, AliasModel model, Callback<User> callback) {
        if (model == null) {
            callback.onException("101002", "101002 alias model is null");
            return;
        }

        ConvertingCallback<AliasModel, User> convertingCallback = new ConvertingCallback<AliasModel, User>(
                callback) {
            @Override
            public User convertDo(AliasModel data) {
                // Built through fromAliasModel, so the returned User has only openId and the alias
                // fields set.
                return data == null ? null : ImUser.fromAliasModel(data);
            }
        };

        LogUploader.logTagged(convertingCallback.getMid(), "[TAG] updAlias rpc", "[Rpc] updAlias");

        AliasIService service = ServiceFactory.get(AliasIService.class);
        // opType goes to the service unchanged.
        service.updateData(opType, model, convertingCallback);
    }

    public void getAliases(Callback<List<User>> callback) {
        // Takes no input, so there is no argument check before the request.
        ConvertingCallback<List<AliasModel>, List<User>> convertingCallback = new ConvertingCallback<List<AliasModel>, List<User>>(
                callback) {
            @Override
            public List<User> convertDo(List<AliasModel> data) {
                // A null or empty response yields null rather than an empty list, unlike the
                // profile list methods, which always return a list.
                List<User> result = null;

                if (data != null && !data.isEmpty()) {
                    result = new ArrayList<User>(data.size());
                    for (AliasModel user : data) {
                        if (user != null) {
                            result.add(ImUser.fromAliasModel(user));
                        }
                    }
                }

                return result;
            }
        };

        LogUploader.logTagged(convertingCallback.getMid(), "[TAG] getAlias rpc",
                "[Rpc] getAlias");

        AliasIService service = ServiceFactory.get(AliasIService.class);
        service.queryAll(convertingCallback);
    }
}
