// Stand-in for ShareSDK (cn.sharesdk, not on Maven Central): sharing to WeChat/QQ is an outside service and is
// not rebuilt. Platforms hand the share text to the installed app (ACTION_SEND) when it is there.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public abstract class Platform {

    public static class ShareParams {
        public String title;
        public String text;
        public String titleUrl;
        public String url;
        public String imageUrl;
        public int shareType;
    }

    private final Context context;

    protected Platform(Context context) {
        this.context = context;
    }

    /** Package of the platform's own app. */
    protected abstract String getPackageName();

    /** True when the platform's app is installed on this device. */
    public boolean isValid() {
        try {
            context.getPackageManager().getPackageInfo(getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void share(ShareParams params) {
        if (!isValid()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(getPackageName());
        intent.putExtra(Intent.EXTRA_SUBJECT, params.title);
        String link = params.url != null ? params.url : params.titleUrl;
        intent.putExtra(Intent.EXTRA_TEXT, link != null ? params.text + " " + link : params.text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
