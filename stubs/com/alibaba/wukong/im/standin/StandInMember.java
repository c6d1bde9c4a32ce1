// Part of the in-process IM server stand-in: a conversation member and its user profile.
package com.alibaba.wukong.im.standin;

import com.alibaba.wukong.im.Member;
import com.alibaba.wukong.im.User;

public class StandInMember implements Member, User {

    private final long openId;
    private final String nickname;
    private final boolean master;

    StandInMember(long openId, String nickname, boolean master) {
        this.openId = openId;
        this.nickname = nickname;
        this.master = master;
    }

    @Override
    public User user() {
        return this;
    }

    @Override
    public RoleType roleType() {
        return master ? RoleType.MASTER : RoleType.NORMAL;
    }

    @Override
    public long openId() {
        return openId;
    }

    @Override
    public String nickname() {
        return nickname;
    }

    @Override
    public String avatar() {
        return null;
    }
}
