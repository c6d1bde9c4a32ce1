// Stand-in for the IM SDK's login service (outside SDK; sign-in is not rebuilt): login makes the
// signed openId the current IM user of the in-process IM server (com.alibaba.wukong.im.standin).
// The login is kept in preferences once IMEngine.launch has given a context, so a restarted app
// is still logged in, as with the SDK.
package com.alibaba.wukong.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.standin.ImServer;

public class AuthService {

    private static final AuthService INSTANCE = new AuthService();

    private static final String PREFS = "wukong_auth";

    private AuthInfo authInfo;
    private SharedPreferences prefs;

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
        if (prefs != null) {
            prefs.edit().putLong("openId", param.openId).putString("domain", param.domain).apply();
        }
        if (callback != null) {
            callback.onSuccess(authInfo);
        }
    }

    /** Called by IMEngine.launch: restores a login kept from an earlier run. */
    public void init(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long openId = prefs.getLong("openId", 0);
        if (openId > 0 && authInfo == null) {
            authInfo = new AuthInfo(openId, prefs.getString("domain", null));
            ImServer.getInstance().login(openId);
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
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }
}
