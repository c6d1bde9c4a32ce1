/*
 * Static shortcuts over the StorageManager singleton: initRoot sets up the root directory, and the
 * lookups turn a key and a StorageType into a path under that type's directory.
 */
package com.zenmeza.cn.wukong.storage;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class StorageHelper {
    public static void initRoot(Context context, String rootPath) {
        StorageManager.getInstance().init(context, rootPath);
    }

    public static String getFilePath(String key, StorageType type) {
        return resolveFilePath(null, key, type, false);
    }

    /**
     * An empty path from the manager becomes null. Otherwise any missing parent directories are
     * created, so the caller can write the file directly.
     */
    private static String resolveFilePath(final Context context, final String key,
                                          final StorageType type, final boolean ensureParent) {
        String filePath = null;
        final StorageManager manager = StorageManager.getInstance();
        final String path = manager.getPath(key, type);
        if (TextUtils.isEmpty(path)) {
            filePath = null;
        } else {
            filePath = path;
            final File file = new File(filePath);
            final File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
        }
        return filePath;
    }

    /**
     * Returns an empty string unless the file already exists as a non-directory.
     */
    public static String getExistingPath(String relativePath, StorageType type) {
        return StorageManager.getInstance().getPathIfExists(relativePath, type);
    }

    public static String getFilePathWithContext(final Context context,
                                                final String key, final StorageType type) {
        return resolveFilePath(context, key, type, true);
    }
}
