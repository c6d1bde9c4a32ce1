// Stand-in for ShareSDK (cn.sharesdk, not on Maven Central): sharing to WeChat/QQ is an outside service and is
// not rebuilt. Platforms hand the share text to the installed app (ACTION_SEND) when it is there.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public static class ShareParams extends Platform.ShareParams {
    }

    public Wechat(Context context) {
        super(context);
    }

    @Override
    protected String getPackageName() {
        return "com.tencent.mm";
    }
}
