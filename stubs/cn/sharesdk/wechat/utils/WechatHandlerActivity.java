// Stand-in for ShareSDK (cn.sharesdk, not on Maven Central): sharing to WeChat/QQ is an outside service and is
// not rebuilt. Platforms hand the share text to the installed app (ACTION_SEND) when it is there.
// WeChat starts the entry activity with a request; this stand-in reads it from the intent extras
// "wx_request" ("get" or "show"), "wx_title", "wx_description" and "wx_ext_info", passes it on and closes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    public static final String EXTRA_REQUEST = "wx_request";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        finish();
    }

    private void handleIntent(Intent intent) {
        if (intent == null || intent.getStringExtra(EXTRA_REQUEST) == null) {
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXAppExtendObject(intent.getStringExtra("wx_ext_info"), null));
        msg.title = intent.getStringExtra("wx_title");
        msg.description = intent.getStringExtra("wx_description");
        if ("show".equals(intent.getStringExtra(EXTRA_REQUEST))) {
            onShowMessageFromWXReq(msg);
        } else {
            onGetMessageFromWXReq(msg);
        }
    }

    /** WeChat asks the app for a message to show. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** WeChat asks the app to show a message it carries. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
