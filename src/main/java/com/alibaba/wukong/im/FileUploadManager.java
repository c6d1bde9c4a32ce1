/*
 * Runs file uploads through one shared instance and makes concurrent uploads of the same content
 * share a single task. uploadFileAtPath and uploadFromFile check their input and compute a content
 * key through UploadCache. They answer at once from a cached URL when one exists, and otherwise
 * reuse or create a FileUploadTask held in uploadTasks under that key. A finished task calls
 * postTaskCallback, which drops the key from the map and runs the listener notifications on the
 * SDK executor. startUploadPath and startUploadFile instead start a streaming FileUploadTask2 and
 * return a committer for the caller to commit.
 */
package com.alibaba.wukong.im;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.selrovel.protocol.media.MediaIdManager;
import com.selrovel.protocol.upload.UploaderExtra;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件上传类
 */
public class FileUploadManager implements FileUploadTask.TaskHost {
    /**
     * Set as the token on every UploaderExtra that buildUploaderExtra creates.
     */
    private final static String token = null;

    // ////////////////////////////////////////////////
    // instance
    // ////////////////////////////////////////////////
    static class SingletonHolder {
        /**
         * Holder-class idiom: JVM class initialisation builds the instance once, thread-safely, on
         * the first getInstance call.
         */
        public static FileUploadManager instance = new FileUploadManager();

        private SingletonHolder() {
        }
    }

    public static FileUploadManager getInstance() {
        return SingletonHolder.instance;
    }

    // ////////////////////////////////////////////////
    // 文件上传
    // ////////////////////////////////////////////////
    private final Map<String, FileUploadTask> uploadTasks = new HashMap<String, FileUploadTask>();

    private FileUploadManager() {
    }

    /**
     * 文件上传
     */
    public void uploadFile(final String fileUrl, MediaUploadListener listener) {
        // Passes the fixed id "000000" as uploadId, which also salts the content key, so identical
        // files uploaded through this entry map to the same key.
        uploadFileAtPath("000000", fileUrl, listener);
    }

    /**
     * 以指定uploadId上传指定路径的文件
     */
    public void uploadFileAtPath(final String uploadId, final String absPath, MediaUploadListener listener) {
        // A null path is reported as failure with code -1 on the caller's thread, and only when a
        // listener is given.
        if (absPath == null) {
            if (listener != null) {
                listener.onUploadFailed("000000", -1,
                        "default error, such as parameter, out of size limitation, invalid file and so on");
            }
        } else {
            final File file = new File(absPath);

            uploadFromFile(uploadId, file, listener);
        }
    }

    /**
     * 上传文件，已缓存上传结果的文件直接返回结果
     */
    public void uploadFromFile(final String uploadId, final File file, final MediaUploadListener listener) {
        // Without a listener nothing starts and nothing is reported; a missing or unreadable file
        // fails at once.
        if (listener == null) {
            return;
        } else if (file == null || !file.exists() || !file.canRead()) {
            listener.onUploadFailed("000000", -1,
                    "default error, such as parameter, out of size limitation, invalid file and so on");
            return;
        }
        // The key is an md5 over sampled file content plus uploadId. An empty key, from a
        // zero-length file or a read error, is treated as failure.
        final String mKey = UploadCache.getInstance().computeLocalMatchKey(file, uploadId);
        if (TextUtils.isEmpty(mKey)) {
            listener.onUploadFailed("000000", -1,
                    "default error, such as parameter, out of size limitation, invalid file and so on");
            return;
        }

        String url = UploadCache.getInstance().readCache(mKey);
        // Cache hit: full progress and then success are reported synchronously with the cached
        // URL, and no upload starts.
        if (!TextUtils.isEmpty(url)) {
            int len = (int) file.length();
            listener.onUploadProgress(uploadId, len, len, 100);
            listener.onUploadSuccess(uploadId, url);
            return;
        }

        FileUploadTask task = null;

        // 同一文件只启动一个上传任务
        synchronized (uploadTasks) {
            // Lookup, creation and start run under the map lock, so two callers with the same key
            // share one task. postTaskCallback waits on the same lock, so a task cannot remove its
            // key before it is registered.
            task = uploadTasks.get(mKey);
            if (task == null) {
                task = createUploadTask(mKey, uploadId, file.getAbsolutePath());
                uploadTasks.put(mKey, task);
                task.start();
            }
        }

        // callbacks is a HashSet, so adding the same listener twice gives one notification.
        task.addCallback(listener);
    }

    /**
     * 按路径开始流式上传
     */
    public UploadCommitter startUploadPath(final String absPath, MediaUploadListener listener) {
        // Returns null when the path is null.
        UploadCommitter committer = null;
        if (absPath == null) {
            if (listener != null) {
                listener.onUploadFailed("000000", -1,
                        "default error, such as parameter, out of size limitation, invalid file and so on");
            }
        } else {
            final File file = new File(absPath);
            committer = startUploadFile(file, listener);
        }

        return committer;
    }

    /**
     * 开始上传文件，返回提交器
     */
    public UploadCommitter startUploadFile(final File file, final MediaUploadListener listener) {
        // A null listener gives a null committer and no upload. Unlike uploadFromFile, this method
        // only rejects a null file and does not check that it exists.
        UploadCommitter committer = null;
        if (listener == null) {
            return committer;
        } else if (file == null) {
            listener.onUploadFailed("000000", -1,
                    "default error, such as parameter, out of size limitation, invalid file and so on");
            return committer;
        }

        UploaderExtra extra = buildUploaderExtra(file.getAbsolutePath());
        // The streaming task is neither registered in uploadTasks nor looked up in the result
        // cache, so it is never shared or answered from cache.
        FileUploadTask2 task = new FileUploadTask2("000000", extra);
        task.setCallback(listener);
        task.start();
        committer = task.getHandle();

        return committer;
    }

    private FileUploadTask createUploadTask(final String mKey, final String uploadId, final String filePath) {
        UploaderExtra extra = null;
        // If a breakpoint is stored for this key, the saved UploaderExtra is restored so the
        // upload resumes; otherwise a fresh one is built.
        String data = UploadCache.getInstance().readBreakpoint(mKey);
        if (TextUtils.isEmpty(data)) {
            extra = buildUploaderExtra(filePath);
        } else {
            extra = FileUploadTask.deserialize(data);
        }

        return new FileUploadTask(uploadId, mKey, extra, this);
    }

    private UploaderExtra buildUploaderExtra(String filePath) {
        UploaderExtra extra = new UploaderExtra();
        extra.setFilePath(filePath);
        extra.setToken(token);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // The MIME type comes from the path's extension, e.g. "dir/photo.jpg" gives "jpg" and then
        // "image/jpeg"; an unknown extension leaves it null.
        String mimeType = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(filePath));
        extra.setMimeType(mimeType);
        // The media-id flag is set only for types MediaIdManager supports, while hd is always set.
        boolean mediaIdSupport = MediaIdManager.isTypeSupported(filePath);
        if (mediaIdSupport) {
            extra.setMediaId(true);
        }
        extra.setHd(true);
        return extra;
    }

    @Override
    public void postTaskCallback(String key, final Runnable callback) {
        synchronized (uploadTasks) {
            // Removing the key first means a later request for the same content starts a new task,
            // or hits the cache after success, rather than joining a finished task.
            uploadTasks.remove(key);
        }

        // Listener notifications run on the SDK executor rather than on the uploader's callback
        // thread.
        SdkContext.getInstance().getExecutor().execute(callback);
    }
}
