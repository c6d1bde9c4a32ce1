// Stand-in for the Getui push SDK (com.igexin.sdk, not on Maven Central): push is an outside
// service and is not rebuilt. Like the SDK, it broadcasts to the app's receiver: the client id
// (action 10002) once initialised, and a message payload (action 10001) when deliverPayload is
// called, which is how a run or a test sends a push.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** The action the app's push receiver is declared for in the manifest. */
    public static String action(Context context) {
        return "com.igexin.sdk.action." + context.getPackageName();
    }

    public void initialize(Context context) {
        SharedPreferences sp = context.getSharedPreferences("push_sdk", Context.MODE_PRIVATE);
        String cid = sp.getString("clientid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", cid).commit();
        }
        Intent intent = new Intent(action(context)).setPackage(context.getPackageName());
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", cid);
        context.sendBroadcast(intent);
    }

    public void deliverPayload(Context context, byte[] payload) {
        Intent intent = new Intent(action(context)).setPackage(context.getPackageName());
        intent.putExtra("action", 10001);
        intent.putExtra("payload", payload);
        context.sendBroadcast(intent);
    }

    /**
     * Nothing is bound here and true always comes back; Getui binds the alias to the client id on
     * its server.
     */
    public boolean bindAlias(Context context, String alias) {
        return true;
    }

    public boolean unBindAlias(Context context, String alias) {
        return unBindAlias(context, alias, true);
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        return true;
    }
}
