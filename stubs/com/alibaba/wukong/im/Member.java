// Stand-in for the IM SDK's conversation member (outside SDK).
package com.alibaba.wukong.im;

import java.io.Serializable;

public interface Member extends Serializable {

    enum RoleType {
        MASTER, NORMAL
    }

    User user();

    RoleType roleType();
}
