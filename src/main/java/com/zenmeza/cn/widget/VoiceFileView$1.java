package com.zenmeza.cn.widget;

import com.zenmeza.cn.upload.FileDownloader;

import java.io.File;

/**
 * Stores the downloaded file on the view held in val$a, which must be set before onDownloaded
 * runs.
 */
class VoiceFileView$1 implements FileDownloader.DownloadListener {
    VoiceFileView val$a;

    @Override
    public void onDownloaded(File file, String paramString) {
        val$a.voiceFile = file;
    }
}
