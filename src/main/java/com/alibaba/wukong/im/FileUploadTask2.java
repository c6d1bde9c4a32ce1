/*
 * Runs one file upload and relays the uploader's events to an optional MediaUploadListener, each
 * tagged with this task's uploadId. start() launches the upload with the inherited extra and
 * builds the commit handle. The callback field is read at each event, so a callback set after
 * start() still gets later events.
 */
package com.alibaba.wukong.im;

import com.selrovel.protocol.upload.ErrorMsg;
import com.selrovel.protocol.upload.Uploader;
import com.selrovel.protocol.upload.UploaderExtra;

import java.util.Map;

/**
 * 表示一个文件上传任务
 */
class FileUploadTask2 extends UploadTaskBase {

    private MediaUploadListener callback = null;
    private UploadCommitter handle = null;
    private final Uploader.OnFileUploadListener listener = new Uploader.OnFileUploadListener() {
        // Highest percent reported so far; it is kept across progress events so that only
        // increases reach the callback.
        int progress = 0;

        @Override
        public void onSuccess(Map<String, String> result) {
            /* 回传url */
            String url = null;
            // Prefers the up-hd value and falls back to up-uri; the url is null when neither key
            // is present.
            if (result.containsKey("up-hd")) {
                url = result.get("up-hd");
            } else {
                url = result.get("up-uri");
            }

            if (callback != null) {
                callback.onUploadSuccess(uploadId, url);
            }
        }

        @Override
        public void onUploadProcess(UploaderExtra extra, int totalLength, int currentLength) {
            // Multiplies as a long so large byte counts don't overflow; for example, 255 of 1000
            // bytes gives 25.
            int percent = (int) ((currentLength * 100L) / totalLength);
            if (percent > progress) {
                progress = percent;
                if (callback != null) {
                    callback.onUploadProgress(uploadId, totalLength, currentLength, progress);
                }
            }
        }

        @Override
        public void onFailed(UploaderExtra extra, ErrorMsg.EStatus error) {
            if (callback != null) {
                // A null error is reported as code -1 with a generic message.
                callback.onUploadFailed(uploadId, error == null ? -1 : error.code(),
                        error == null ? "default error, such as parameter, out of size limitation, invalid file and so on" : error.reason());
            }
        }
    };

    public FileUploadTask2(String uploadId, UploaderExtra extra) {
        super(uploadId, extra);
    }

    public void start() {
        Uploader uploader = Uploader.uploadFile("lws://upload.example", 30000L, true, extra, listener);
        handle = new UploadCommitter(uploader, listener);
    }

    public void setCallback(MediaUploadListener callback) {
        this.callback = callback;
    }

    public UploadCommitter getHandle() {
        return handle;
    }
}
