// Stand-in for the IM SDK's user profile (outside SDK): the members the app reads.
package com.alibaba.wukong.im;

import java.io.Serializable;

public interface User extends Serializable {

    long openId();

    String nickname();

    String avatar();
}
