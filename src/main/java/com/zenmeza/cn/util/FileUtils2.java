/*
 * Static helpers for the app's files on external storage: fixed directory paths under rootDir,
 * directory creation, file rename, delete and create, reading a filePath out of JSON replies,
 * file-name and extension string handling, size formatting, and choosing a disk cache directory.
 * The directory constants are computed once, when the class is initialized, from
 * getExternalRootPath. If storage is not mounted at that moment, that method returns null and each
 * path starts with the text "null". Most methods catch their own exceptions and signal failure
 * with null, false or a toast instead of throwing.
 */
package com.zenmeza.cn.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

import org.json.JSONObject;

/**
 * @Description: 关于File的帮助类
 */

public class FileUtils2 {
    public static final String CLASS_NAME = FileUtils2.class.getName();
    /**
     * Built once from the external root; for a root of /storage/emulated/0 this is
     * /storage/emulated/0/com.zenmeza.cn/, and every constant below appends a subfolder ending in
     * "/".
     */
    public static final String rootDir = getExternalRootPath() + "/com.zenmeza.cn/";
    public static final String cacheDir = rootDir + "cache/";
    public static final String downloadDir = rootDir + "download/";
    public static final String crashLogDir = rootDir + "crashlog/";
    public static final String avatarDir = rootDir + "avatar/";
    public static final String voiceDir = rootDir + "voice/";
    public static final String imageDir = rootDir + "image/";
    public static final String fileDir = rootDir + "file/";

    /**
     * mkdir creates only the last path segment, so each subdirectory is created only if rootDir
     * already exists. Failures are not reported.
     */
    public static void createDirectories() {
        File tmpdir = null;
        tmpdir = new File(cacheDir);
        if (!tmpdir.exists()) {
            tmpdir.mkdir();
        }
        tmpdir = new File(fileDir);
        if (!tmpdir.exists()) {
            tmpdir.mkdir();
        }
        tmpdir = new File(crashLogDir);
        if (!tmpdir.exists()) {
            tmpdir.mkdir();
        }
        tmpdir = new File(voiceDir);
        if (!tmpdir.exists()) {
            tmpdir.mkdir();
        }
        tmpdir = new File(imageDir);
        if (!tmpdir.exists()) {
            tmpdir.mkdir();
        }
        tmpdir = new File(fileDir);
        if (!tmpdir.exists()) {
            tmpdir.mkdir();
        }
        tmpdir = new File(avatarDir);
        if (!tmpdir.exists()) {
            tmpdir.mkdir();
        }
        tmpdir = new File(downloadDir);
        if (!tmpdir.exists()) {
            tmpdir.mkdir();
        }
    }

    /**
     * Returns avatarDir as a File, creating it and any missing parents with mkdirs; shows a toast
     * and returns null when storage is not mounted or creation fails.
     */
    public static File getAvatarDir() {
        File folderDir = null;
        if (!isExternalStorageMounted()) {
            ToastUtil.showToast(R.string.media_ejected);
        } else {
            folderDir = new File(avatarDir);
            // mkdirs is tried only for a missing directory, so an existing one is returned with no
            // write attempt.
            if (!folderDir.exists() && !folderDir.mkdirs()) {
                ToastUtil.showToast("Path to file could not be created");
                folderDir = null;
            }
        }
        return folderDir;
    }

    /**
     * Same rules as getAvatarDir, applied to imageDir; saveBitmapToGallery concatenates this
     * result into a path string.
     */
    public static File getImageDir() {
        File folderDir = null;

        if (!isExternalStorageMounted()) {
            ToastUtil.showToast(R.string.media_ejected);
        } else {
            folderDir = new File(imageDir);

            if (!folderDir.exists() && !folderDir.mkdirs()) {
                ToastUtil.showToast("Path to file could not be created");
                folderDir = null;
            }
        }
        return folderDir;
    }

    /**
     * 获取SD卡目录
     *
     * @return
     */
    public static String getExternalRootPath() {
        // The null for unmounted storage flows into the static path constants, which concatenate
        // it as the text "null".
        if (isExternalStorageMounted()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * 判断SD卡是否可用
     *
     * @return
     */
    public static boolean isExternalStorageMounted() {
        // Only the exact MEDIA_MOUNTED state counts, so storage mounted read-only gives false.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test as isExternalStorageMounted, written as one expression.
     */
    public static boolean isExternalStorageAvailable() {
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * 文件重命名
     *
     * @param oldFile     原文件
     * @param newFileName 新名字，取路径中最后一个/之后的部分
     */
    public static void renameFile(File oldFile, String newFileName) {
        try {
            // getFileNameFromPath returns null for a name without "/", so "b.jpg" makes the File
            // constructor below throw, the catch swallows it, and nothing is renamed; "/x/b.jpg"
            // yields "b.jpg".
            String newName = FileUtils2.getFileNameFromPath(newFileName);

            File file = new File(oldFile.getAbsolutePath());
            File newfile = new File(oldFile.getParent(), newName);
            // Only an existing regular file is renamed, and the boolean from renameTo is ignored,
            // so a failed rename is silent.
            if (!file.isDirectory() && file.exists()) {
                file.renameTo(newfile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-level parse: the outer object's "data" string is parsed again as JSON and its "filePath"
     * returned; any parse error or missing key gives null.
     */
    public static String extractFilePath(String object) {
        String file = null;
        try {
            JSONObject json = new JSONObject(object);
            String data = json.getString("data");
            // A "data" string of 5 or fewer characters, such as "{}", is treated as empty and the
            // method returns null.
            if (data != null && data.length() > 5) {
                json = new JSONObject(data);
                file = json.getString("filePath");
            }
        } catch (Exception e) {

        }

        return file;
    }

    /**
     * Single-level form of extractFilePath; null or input of 5 or fewer characters returns null
     * without parsing.
     */
    public static String parseFilePath(String object) {
        String file = null;
        try {
            if (object != null && object.length() > 5) {
                JSONObject json = new JSONObject(object);
                file = json.getString("filePath");
            }
        } catch (Exception e) {

        }

        return file;
    }

    /**
     * Unlike the two parsers above, this returns an empty string rather than null for short data,
     * a missing key or invalid JSON.
     */
    public static String getJsonData(String data) {
        String result = "";
        try {
            JSONObject json = new JSONObject(data);
            String message = json.getString("data");
            if (message != null && message.length() > 5)
                result = message;
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * 获取路径文件名 例如：/mnt/sdcard/img.jpg->img.jpg;
     * 路径为空或不含/时返回null
     *
     * @param path
     * @return
     */
    public static String getFileNameFromPath(String path) {
        String fileName = null;
        if ((path != null) && (!"".equals(path)) && (path.contains("/"))) {
            // A trailing slash yields an empty name: "/mnt/sdcard/" gives "".
            fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
        }
        return fileName;
    }

    public static boolean fileExists(String fileName) {
        boolean flag = false;
        try {
            // new File(null) throws, and the catch turns that into false, so a null name reports
            // the file as absent.
            File file = new File(fileName);
            flag = file.exists();
        } catch (Exception e) {
        }
        return flag;
    }

    public static boolean isLocalFilePath(String path) {
        return path != null && (path.startsWith("/") || path.toLowerCase().startsWith("file:"));
    }

    /**
     * Writes the bitmap as PNG, where the quality 100 has no effect; the same File is returned on
     * every path, so the caller cannot tell from the result whether anything was written.
     */
    public static File saveBitmapToFile(File file, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);

        } catch (Exception e) {
            e.printStackTrace();
            // When the file cannot be created or opened, the method returns before compressing and
            // the bitmap is not written.
            return file;
        }

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void deleteFile(String filePath) {
        // Null or empty paths are ignored, and the result of delete is not checked.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }


    /**
     * 转换文件大小
     *
     * @param fileS
     * @return
     */
    public static String formatSize(double fileS) {
        // Thresholds are 1024 and 1048576 bytes: 512 gives "512.0B" because the double is
        // concatenated as is, 1536 gives "1.50KB", and 3145728 gives "3.00M". DecimalFormat uses
        // the default locale, so the separator may differ.
        DecimalFormat df = new DecimalFormat("0.00");
        String fileSizeString;
        if (String.valueOf(fileS).length() <= 0) {
            return null;
        }
        if (fileS < 1024) {
            fileSizeString = fileS + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format(fileS / 1024) + "KB";
        } else {
            fileSizeString = df.format(fileS / 1024 / 1024) + "M";
        }
        return fileSizeString;
    }

    /**
     * 创建一个新的空的File
     *
     * @param filePath 文件路径
     * @return 对应路径的File，创建失败时也返回该File
     */
    public static File createFile(String filePath) {
        File f = new File(filePath);
        try {
            // createNewFile leaves an existing file untouched, and an IOException, for example
            // from a missing parent directory, is swallowed.
            f.createNewFile();
        } catch (IOException e) {
        }
        return f;
    }


    /**
     * 删除本地缓存的一个文件
     *
     * @param fileName
     */
    public static void deleteCacheFile(String fileName) {
        // fileName is resolved inside cacheDir and deleted only while storage is mounted.
        if (isExternalStorageAvailable() && !TextUtils.isEmpty(fileName)) {
            File file = new File(cacheDir, fileName);
            if (file.exists()) {
                file.delete();
                System.out.println("--执行本地删除成功--");
            }
        }
    }


    public static boolean hasFileExtension(String fileName) {
        // True only when a dot exists and is not the last character: "a.b" and ".bashrc" give
        // true, "a." and "ab" give false; a null name throws.
        int lastDot = fileName.lastIndexOf('.');
        if (lastDot <= -1 || lastDot >= fileName.length() - 1) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * 返回不带点的扩展名，形如：jpg  txt；没有扩展名时返回".unknown"
     *
     * @param path
     * @return
     */
    public static String getFileExtension(String path) {
        if ((path == null) || (path.length() <= 0)) {
            return ".unknown";
        }
        int lastDot = path.lastIndexOf('.');
        // The last dot anywhere in the path is used, so "archive.tar.gz" gives "gz" and
        // "dir.v1/file" gives "v1/file". The failure value ".unknown" keeps its dot, unlike
        // successful results.
        if ((lastDot > -1) && (lastDot < (path.length() - 1))) {
            return path.substring(lastDot + 1);
        } else {
            return ".unknown";
        }
    }

    public static String stripDirectory(String path) {
        if ((path == null) || (path.length() <= 0)) {
            return path;
        }
        int lastSlash = path.lastIndexOf('/');
        // A path ending in "/" is returned unchanged: "/a/b.txt" gives "b.txt", but "/a/" stays
        // "/a/".
        if ((lastSlash > -1) && lastSlash < (path.length() - 1)) {
            return path.substring(lastSlash + 1);
        } else {
            return path;
        }
    }

    public static String stripExtension(String fileName) {
        if ((fileName == null) || (fileName.length() <= 0)) {
            return fileName;
        }
        int lastDot = fileName.lastIndexOf('.');
        // Cuts at the last dot whenever there is one: "a.tar.gz" gives "a.tar", "name." gives
        // "name" and ".bashrc" gives "".
        if ((lastDot > -1) && lastDot < (fileName.length())) {
            return fileName.substring(0, lastDot);
        } else {
            return fileName;
        }
    }

    public static String formatFileSize(long byteCount) {
        return formatFileSize(byteCount, SizeUnit.Auto);
    }

    /**
     * Negative counts return the unknow_size string resource. Auto picks the largest binary unit
     * that keeps the value at or above 1, and Locale.US keeps "." as the decimal mark: 500 gives
     * "500B", 1536 gives "1.50KB", 1048576 gives "1.00MB".
     */
    public static String formatFileSize(long byteCount, SizeUnit unit) {
        String size = "0.00B";
        if (byteCount < 0) {
            size = MainApplication.getInstance().getString(R.string.unknow_size);
        } else {
            if (unit == SizeUnit.Auto) {
                if (byteCount < 1024D) {
                    unit = SizeUnit.Byte;
                } else if (byteCount < 1048576D) {
                    unit = SizeUnit.KB;
                } else if (byteCount < 1073741824D) {
                    unit = SizeUnit.MB;
                } else if (byteCount < 1099511627776D) {
                    unit = SizeUnit.GB;
                } else {
                    unit = SizeUnit.TB;
                }
            }

            switch (unit) {
                case Byte:
                    size = String.valueOf(byteCount) + "B";
                    break;
                case KB:
                    size = String.format(Locale.US, "%.2fKB", byteCount / 1024D);
                    break;
                case MB:
                    size = String.format(Locale.US, "%.2fMB", byteCount / 1048576D);
                    break;
                case GB:
                    size = String.format(Locale.US, "%.2fGB", byteCount / 1073741824D);
                    break;
                case TB:
                    size = String.format(Locale.US, "%.2fTB", byteCount / 1099511627776D);
                    break;
                default:
                    size = String.valueOf(byteCount) + "B";
            }
        }

        return size;
    }

    public static boolean isStoragePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Plain substring tests anywhere in the path: "/storage/emulated/0/a" gives true,
        // "/data/a" gives false.
        return path.contains("storage/") || path.contains("sdcard/") || path.contains("mnt/");
    }

    /**
     * Same check as isExternalStorageMounted.
     */
    public static boolean isSdCardMounted() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Uses the app's external cache directory when storage is mounted, otherwise the internal
     * cache; the result is never null.
     */
    public static File getDiskCacheDir(Context mContext) {
        File cacheDir = null;
        if (isSdCardMounted()) {
            // FROYO is API level 8; older releases get the Android/data path built by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                cacheDir = getExternalCacheDir(mContext);
            } else {
                cacheDir = getLegacyExternalCacheDir(mContext);
            }
        } else {
            cacheDir = mContext.getCacheDir();
        }

        if (cacheDir != null && !cacheDir.exists()) {
            // The mkdirs result is not checked, so the directory may still be missing when
            // returned.
            cacheDir.mkdirs();
        }

        // Context.getExternalCacheDir can return null, for example when storage becomes
        // unavailable, in which case the internal cache directory is returned.
        return cacheDir == null ? mContext.getCacheDir() : cacheDir;
    }

    private static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    private static final File getLegacyExternalCacheDir(Context context) {
        // Builds the same Android/data/<package>/cache location that newer APIs return, rooted at
        // the external storage directory.
        return new File(android.os.Environment.getExternalStorageDirectory(), "/Android/data/" + context.getApplicationInfo().packageName + "/cache/");
    }

    /**
     * Auto is only a request for formatFileSize to choose a unit; it is replaced by a concrete
     * unit before formatting.
     */
    public enum SizeUnit {
        Byte,
        KB,
        MB,
        GB,
        TB,
        Auto,
    }
}
