/*
 * Answers the platform's sandbox-activity check with false for every context and intent, so
 * activity launches never take the sandbox branch; the shadowed class is matched by its name
 * because it is not part of the public SDK.
 */
package com.zenmeza.cn.server;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix for Robolectric (set in robolectric.properties): LocalActivityManager, which
 * MainActivity uses to show its tab activities, launches through ActivityThread, which asks the
 * package manager a question Robolectric does not answer (getSdkSandboxPackageName). No app
 * activity is an SDK sandbox activity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
