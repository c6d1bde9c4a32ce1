// Stand-in for the Getui push SDK (com.igexin.sdk, not on Maven Central): push is an outside
// service and is not rebuilt. It keeps the alias bound on this device and delivers no pushes.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private String alias;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }

    public boolean bindAlias(Context context, String alias) {
        this.alias = alias;
        return true;
    }

    public boolean unBindAlias(Context context, String alias) {
        return unBindAlias(context, alias, true);
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (alias != null && alias.equals(this.alias)) {
            this.alias = null;
        }
        return true;
    }
}
