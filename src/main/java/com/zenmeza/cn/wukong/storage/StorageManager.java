/*
 * Keeps one root directory path for app files. init uses the given root when it is, or can be
 * made, a directory; otherwise it uses a package-named folder on external storage. It then creates
 * one subdirectory per StorageType and a .nomedia marker. Paths are plain concatenations of root,
 * type relative path and sub path, so init must run before any lookup.
 */
package com.zenmeza.cn.wukong.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class StorageManager {
    private static StorageManager instance;
    protected static String NO_MEDIA_NAME = ".nomedia";

    private String rootPath = null;

    private StorageManager() {
    }

    public static StorageManager getInstance() {
        return instance == null ? instance = new StorageManager()
                : instance;
    }

    /**
     * A trailing slash is appended so relative paths land inside the root: "/data/app" becomes
     * "/data/app/". An empty or file path keeps any earlier root, with the default used only if
     * none is set.
     */
    public void init(final Context context, String rootPath) {
        if (!TextUtils.isEmpty(rootPath)) {
            final File rootDir = new File(rootPath);
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            if (rootDir.exists() && !rootDir.isFile()) {
                this.rootPath = rootPath;
                if (!this.rootPath.endsWith("/")) {
                    this.rootPath += "/";
                }
            }
        }
        if (TextUtils.isEmpty(this.rootPath)) {
            useDefaultRoot(context);
        }
        this.ensureDirectories();
    }

    private void useDefaultRoot(Context context) {
        rootPath = Environment.getExternalStorageDirectory().getPath()
                + "/"
                + context.getPackageName() + "/";
    }

    private void ensureDirectories() {
        boolean result = true;
        final File rootFile = new File(rootPath);
        // A plain file at the root path is deleted so the type directories can be created there.
        if (rootFile.exists() && !rootFile.isDirectory()) {
            rootFile.delete();
        }
        StorageType[] typeArray = StorageType.values();
        for (StorageType type : typeArray) {
            final String path = rootPath + type.getRelativePath();
            // result stays true only if every type directory exists, and only then is the .nomedia
            // file written, which tells the Android media scanner to skip the folder.
            result &= ensureDir(path);
        }
        if (result) {
            createNoMediaFile(rootPath);
        }
    }

    private boolean ensureDir(String path) {
        boolean exists = true;
        File file = new File(path);
        exists = file.exists();
        if (!exists) {
            exists = file.mkdirs();
        }
        return exists;
    }

    private void createNoMediaFile(String filePath) {
        File nomediaFile = new File(filePath + "/" + NO_MEDIA_NAME);
        try {
            if (!nomediaFile.exists()) {
                nomediaFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getPath(final String relativePath,
                          final StorageType type) {
        return resolvePath(relativePath, type, false, false);
    }

    private String resolvePath(final String subPath, final StorageType type,
                               final boolean isDir, final boolean onlyExists) {
        final String typePath = this.getTypeRoot(type);
        final StringBuilder builder = new StringBuilder(typePath);
        if (!isDir) {
            builder.append(subPath);
        }
        final String result = builder.toString();
        final File checkFile = new File(result);
        // With onlyExists false every path passes; otherwise it must exist and be a directory if
        // isDir, a non-directory if not. Failure gives an empty string, not null.
        final boolean checkResult = !onlyExists || checkFile.exists() && (isDir && checkFile.isDirectory() || !isDir && !checkFile.isDirectory());
        return checkResult ? result : "";
    }

    public String getTypeRoot(StorageType type) {
        return this.rootPath + type.getRelativePath();
    }

    public String getPathIfExists(final String relativePath,
                                  final StorageType type) {
        // An empty relativePath returns "" without touching the file system.
        return TextUtils.isEmpty(relativePath) ? "" : resolvePath(relativePath, type, false, true);
    }
}
