// Stand-in for the IM SDK's login parameters (outside SDK): the signed values the app server hands out.
package com.alibaba.wukong.auth;

public class ALoginParam {
    public String domain;
    public long openId;
    public String nonce;
    public long timestamp;
    public String signature;
}
