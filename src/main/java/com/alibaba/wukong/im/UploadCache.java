/*
 * Stores upload results and resume data in the Doraemon "CACHE" artifact under a key derived from
 * file content. computeLocalMatchKey hashes a sample of the file plus an app key to make that key.
 * readCache and writeCache keep the uploaded URL under the key itself, while the breakpoint
 * methods keep serialized resume state under the same key with a "breakpoint:" prefix, so the two
 * never collide. Each method fetches the cache artifact per call and returns null or false on an
 * empty key, a missing entry or a read error instead of throwing.
 */
package com.alibaba.wukong.im;

import android.text.TextUtils;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.cache.Cache;
import com.alibaba.doraemon.cache.CacheEntity;
import com.alibaba.wukong.im.utils.Utils;
import com.selrovel.protocol.util.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Management local cache of file upload information
 */
public class UploadCache {
    // ////////////////////////////////////////////////
    // 单例
    // ////////////////////////////////////////////////
    static class SingletonHolder {
        /**
         * Holder-class idiom: the instance is built once, on the first getInstance call.
         */
        private static UploadCache instance = new UploadCache();

        private SingletonHolder() {
        }
    }

    public static UploadCache getInstance() {
        return SingletonHolder.instance;
    }

    private UploadCache() {
    }

    /**
     * 读取绑定key的缓存信息
     */
    public String readCache(String key) {
        // Stays null for an empty key, no entry, empty data or an IOException.
        String result = null;

        if (!TextUtils.isEmpty(key)) {
            Cache cache = (Cache) Doraemon.getArtifact("CACHE");
            CacheEntity entry = cache.read(key);
            if (entry != null) {
                InputStream is = entry.getCacheData();
                if (is != null) {
                    try {
                        byte[] bytes = IOUtils.toByteArray(is);

                        if (bytes != null && bytes.length > 0) {
                            // Decoded with the platform default charset, matching getBytes() in
                            // writeCache; the breakpoint methods use UTF-8 on both sides instead.
                            result = new String(bytes);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    /**
     * 写入基于key的缓存信息
     */
    public void writeCache(String key, String value) {
        // Empty keys and values are ignored, so an empty URL is never cached.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            Cache cache = (Cache) Doraemon.getArtifact("CACHE");
            cache.write(key, value.getBytes(), null);
        }
    }

    /**
     * 计算文件采样内容的md5：不超过30k时取全文，否则取头、中、尾各10k
     */
    public String computeLocalMatchKey(File file, String appKey) {
        // Stays null for a null, unreadable or zero-length file, or after an IOException; the
        // manager treats that as failure.
        String value = null;
        BufferedReader reader = null;
        if (file != null && file.canRead()) {
            long fileSize = file.length();
            if (fileSize > 0) {
                char[] buffer;
                try {
                    if (fileSize <= 1024 * 30) {
                        // The buffer length is the byte count while FileReader reads decoded
                        // chars; any slots a read leaves unfilled keep their zero char and still
                        // go into the hash.
                        buffer = new char[(int) fileSize];
                        reader = new BufferedReader(new FileReader(file));
                        reader.read(buffer, 0, buffer.length);
                    } else {
                        buffer = new char[1024 * 30];
                        reader = new BufferedReader(new FileReader(file));
                        // Three 10K slices: head, middle and tail. With 100,000 one-byte chars:
                        // read 0–10,240; skip 50,000 − (10,240 + 5,120) = 34,640 to reach 44,880;
                        // read to 55,120; skip 100,000 − 10,240 − 55,120 = 34,640; read the last
                        // 10,240.
                        int sliceLength = 1024 * 10;
                        long pos = 0;
                        pos += reader.read(buffer, 0, sliceLength);
                        long half = fileSize / 2;
                        pos += reader.skip(Math.max(0, half
                                - (pos + sliceLength / 2)));
                        pos += reader.read(buffer, sliceLength, sliceLength);
                        reader.skip(Math.max(0, fileSize - sliceLength - pos));
                        reader.read(buffer, sliceLength * 2, sliceLength);
                    }

                    if (buffer != null) {
                        StringBuilder sb = new StringBuilder();
                        // The appKey, which is the uploadId from the manager, salts the key, so
                        // the same file under different ids gives different keys.
                        sb.append("localmatch:");

                        if (!TextUtils.isEmpty(appKey)) {
                            sb.append(appKey);
                        }

                        sb.append(buffer);
                        value = Utils.md5(sb.toString());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The reader is closed in every case once it has been opened.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return value;
    }

    /**
     * 读取绑定key的存续点信息
     */
    public String readBreakpoint(String key) {
        String result = null;

        if (!TextUtils.isEmpty(key)) {
            Cache cache = (Cache) Doraemon.getArtifact("CACHE");
            // The "breakpoint:" prefix keeps resume data apart from the URL entry stored under the
            // bare key.
            CacheEntity entry = cache.read("breakpoint:" + key);
            if (entry != null) {
                InputStream is = entry.getCacheData();
                if (is != null) {
                    try {
                        byte[] bytes = IOUtils.toByteArray(is);

                        if (bytes != null && bytes.length > 0) {
                            // Decoded as UTF-8 to match writeBreakpoint.
                            result = new String(bytes, "utf-8");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    /**
     * 写入基于key的存续点信息
     */
    public void writeBreakpoint(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            Cache cache = (Cache) Doraemon.getArtifact("CACHE");
            try {
                cache.write("breakpoint:" + key, value.getBytes("utf-8"), null);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除绑定key的存续点信息
     */
    public boolean removeBreakpoint(String key) {
        boolean result = false;

        if (!TextUtils.isEmpty(key)) {
            Cache cache = (Cache) Doraemon.getArtifact("CACHE");
            // Returns the cache's own removal result; an empty key gives false without touching
            // the cache.
            result = cache.remove("breakpoint:" + key);
        }

        return result;
    }
}
