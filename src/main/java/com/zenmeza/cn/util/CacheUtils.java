/*
 * Deletes the direct children of the app's internal or external cache directory, skipping every
 * entry whose name contains "record" or "doraemon_audio".
 */
package com.zenmeza.cn.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 缓存相关
 */

public class CacheUtils {
    /**
     * 清除应用内部缓存
     *
     * @param context
     */
    public static void clearCache(Context context) {
        File directory = context.getCacheDir();
        clearDirectory(directory);
    }

    /**
     * 清除应用外部(SD卡根目录/Android/data/应用包名)缓存
     *
     * @param context
     */
    public static void clearExternalCache(Context context) {
        // The external cache is touched only when external storage reports mounted; otherwise the
        // call does nothing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File directory = context.getExternalCacheDir();
            clearDirectory(directory);
        }
    }

    /**
     * 清除目录文件
     *
     * @param directory
     */
    private static void clearDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File file : directory.listFiles()) {
                if (!file.getName().contains("record")
                        && !file.getName().contains("doraemon_audio")) {
                    // File.delete removes a file or an empty directory, so non-empty
                    // subdirectories stay, and a failed delete is ignored.
                    file.delete();
                }
            }
        }
    }
}
