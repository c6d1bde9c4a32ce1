/*
 * Sends an app-internal broadcast with an action and optional extras, and asks the media scanner
 * to index a file.
 */
package com.zenmeza.cn.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.Map;

/**
 * Sends the app's own broadcasts. Extras are a Bundle (put under "value", where CompatibleReceiver
 * reads it) or a Map of string extras; null sends none.
 */
public class BroadcastUtils {

	public static void sendBroadcast(Context context, String action, Object extras) {
		Intent intent = new Intent(action);
		// setPackage limits delivery to receivers in this app's package.
		intent.setPackage(context.getPackageName());
		if (extras instanceof Bundle) {
			// A Bundle goes in whole under the one key "value"; extras of any other type, or null,
			// send the intent with no extras.
			intent.putExtra("value", (Bundle) extras);
		} else if (extras instanceof Map) {
			for (Object entry : ((Map<?, ?>) extras).entrySet()) {
				Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
				// Keys and values are turned into Strings with String.valueOf, so a value of 5
				// arrives as "5"; a null value is put as a null String.
				intent.putExtra(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
			}
		}
		context.sendBroadcast(intent);
	}

	/** Asks the media scanner to add the file to the gallery. */
	public static void scanMediaFile(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(file));
		context.sendBroadcast(intent);
	}
}
