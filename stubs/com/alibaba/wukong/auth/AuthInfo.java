// Stand-in for the IM SDK's login result (outside SDK): who is logged into the in-process IM server.
package com.alibaba.wukong.auth;

public class AuthInfo {
    private final long openId;
    private final String domain;

    public AuthInfo(long openId, String domain) {
        this.openId = openId;
        this.domain = domain;
    }

    public long getOpenId() {
        return openId;
    }

    public String getDomain() {
        return domain;
    }
}
