/*
 * Wraps an Uploader and its listener so the caller of a streaming upload can later trigger the
 * final commit with commit().
 */
package com.alibaba.wukong.im;

import com.selrovel.protocol.upload.Uploader;

/**
 * 图片或文件的分段上传的提交器
 */
public class UploadCommitter {
    private Uploader uploader = null;
    private Uploader.OnFileUploadListener listener = null;

    /**
     * 构造方法
     */
    public UploadCommitter(Uploader uploader, Uploader.OnFileUploadListener listener) {
        this.uploader = uploader;
        this.listener = listener;
    }

    /**
     * 提交上传指令
     */
    public void commit() {
        // With a null uploader, commit does nothing.
        if (uploader != null) {
            uploader.commitStreaming(30000L, listener);
        }
    }
}
