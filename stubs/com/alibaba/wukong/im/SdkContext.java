// Stand-in for the IM SDK's context (outside SDK): who is logged in to the in-process IM server.
package com.alibaba.wukong.im;

import com.alibaba.wukong.im.standin.ImServer;

public class SdkContext {

    private static final SdkContext INSTANCE = new SdkContext();

    public static SdkContext getInstance() {
        return INSTANCE;
    }

    public long getUid() {
        return ImServer.getInstance().currentUid();
    }
}
