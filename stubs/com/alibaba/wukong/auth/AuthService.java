// Stand-in for the IM SDK's login service (outside SDK; sign-in is not rebuilt): login makes the
// signed openId the current IM user of the in-process IM server (com.alibaba.wukong.im.standin).
package com.alibaba.wukong.auth;

import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.standin.ImServer;

public class AuthService {

    private static final AuthService INSTANCE = new AuthService();

    private AuthInfo authInfo;

    public static AuthService getInstance() {
        return INSTANCE;
    }

    public void login(ALoginParam param, Callback<AuthInfo> callback) {
        if (param == null || param.openId <= 0 || TextUtils.isEmpty(param.signature)) {
            if (callback != null) {
                callback.onException("1001", "invalid login param");
            }
            return;
        }
        authInfo = new AuthInfo(param.openId, param.domain);
        ImServer.getInstance().login(param.openId);
        if (callback != null) {
            callback.onSuccess(authInfo);
        }
    }

    public void setNickname(String nickname) {
        if (authInfo != null) {
            ImServer.getInstance().setNickname(authInfo.getOpenId(), nickname);
        }
    }

    public long getOpenId() {
        return authInfo == null ? 0 : authInfo.getOpenId();
    }

    public void logout() {
        authInfo = null;
        ImServer.getInstance().logout();
    }
}
