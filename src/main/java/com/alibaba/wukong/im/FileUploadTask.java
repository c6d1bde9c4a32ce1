/*
 * Runs one upload of the file described by an UploaderExtra and sends its results to every
 * listener attached through addCallback. start hands the extra to Uploader.uploadFile. Progress
 * events notify listeners directly and save a serialized breakpoint under mKey. Success stores the
 * resulting URL in UploadCache and deletes the breakpoint, and failure saves a breakpoint so a
 * later task can resume. Final success and failure notifications go through
 * TaskHost.postTaskCallback, which lets the host drop the task before listeners run; afterwards
 * the listener set is cleared.
 */
package com.alibaba.wukong.im;

import com.selrovel.protocol.upload.ErrorMsg;
import com.selrovel.protocol.upload.Uploader;
import com.selrovel.protocol.upload.UploaderExtra;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 文件上传任务，同一文件的多个监听共享一次上传
 */
class FileUploadTask extends UploadTaskBase {
    /**
     * Implemented by FileUploadManager, which removes the task under key and then runs the
     * runnable on its executor.
     */
    public interface TaskHost {
        void postTaskCallback(String key, Runnable runnable);
    }

    private final Set<MediaUploadListener> callbacks = new HashSet<MediaUploadListener>();
    private final String mKey;
    private final TaskHost host;

    public FileUploadTask(String uploadId, String key, UploaderExtra extra, TaskHost host) {
        super(uploadId, extra);
        mKey = key;
        this.host = host;
    }

    public void addCallback(MediaUploadListener callback) {
        callbacks.add(callback);
    }

    public void start() {
        // Each call starts a new upload with this task's extra; the manager calls it once, right
        // after creating the task.
        Uploader.uploadFile("lws://lws.selrovel.com", 30000L, false, extra,
                new Uploader.OnFileUploadListener() {
                    // Highest percent reported so far, so progress events only ever move forward.
                    int progress = 0;

                    @Override
                    public void onSuccess(Map<String, String> params) {
                        String fileUrl = null;
                        // The "up-hd" URL is preferred; "up-uri" is used only when "up-hd" is
                        // absent.
                        if (params.containsKey("up-hd")) {
                            fileUrl = params.get("up-hd");
                        } else {
                            fileUrl = params.get("up-uri");
                        }

                        // The URL is cached before listeners are notified, so a new request for
                        // the same key after removal finds it. Deleting the breakpoint stops a
                        // later task from resuming a finished upload.
                        UploadCache.getInstance().writeCache(mKey, fileUrl);
                        UploadCache.getInstance().removeBreakpoint(mKey);

                        final String value = fileUrl;
                        host.postTaskCallback(mKey, new Runnable() {
                            @Override
                            public void run() {
                                Iterator<MediaUploadListener> iter = callbacks.iterator();
                                while (iter.hasNext()) {
                                    MediaUploadListener callback = iter.next();
                                    if (callback != null) {
                                        callback.onUploadSuccess(uploadId, value);
                                    }
                                }

                                // Clearing releases the listeners once they have received the
                                // final result.
                                callbacks.clear();
                            }
                        });
                    }

                    @Override
                    public void onUploadProcess(UploaderExtra extra, int length, int uploaded) {
                        // Multiplying in long keeps large sizes from overflowing int, e.g.
                        // 30,000,000 bytes × 100 = 3,000,000,000.
                        int percent = (int) ((long) uploaded * 100 / length);
                        // Listeners hear only of a strictly higher percent. With length 1000,
                        // uploaded 5 gives 0 and is skipped, while uploaded 10 gives 1 and is
                        // reported.
                        if (percent > progress) {
                            progress = percent;
                            // A breakpoint is saved only while bytes remain, so reaching the full
                            // length writes none.
                            if (length > uploaded && isValid(extra)) {
                                String data = serialize(extra);
                                UploadCache.getInstance().writeBreakpoint(mKey, data);
                            }

                            // Progress goes straight to listeners on the uploader's thread, not
                            // through the host.
                            Iterator<MediaUploadListener> iter = callbacks.iterator();
                            while (iter.hasNext()) {
                                MediaUploadListener callback = iter.next();
                                if (callback != null) {
                                    callback.onUploadProgress(uploadId, length, uploaded, progress);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(UploaderExtra extra, final ErrorMsg.EStatus status) {

                        host.postTaskCallback(mKey, new Runnable() {
                            @Override
                            public void run() {
                                Iterator<MediaUploadListener> iter = callbacks.iterator();
                                while (iter.hasNext()) {
                                    MediaUploadListener callback = iter.next();
                                    if (callback != null) {
                                        // A null status becomes code -1 with the default message.
                                        callback.onUploadFailed(uploadId, status == null ? -1 : status.code(),
                                                status == null ? "default error, such as parameter, out of size limitation, invalid file and so on" : status.reason());
                                    }
                                }

                                callbacks.clear();
                            }
                        });

                        if (isValid(extra)) {
                            // The media-id flag from this task's own extra is copied onto the
                            // extra being saved, so a resumed upload keeps it.
                            if (FileUploadTask.this.extra != null) {
                                extra.setMediaId(FileUploadTask.this.extra
                                        .isMediaId());
                            }
                            String data = serialize(extra);
                            UploadCache.getInstance().writeBreakpoint(mKey, data);
                        }
                    }
                });
    }
}
