package com.zenmeza.cn.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/**
 * 打开本地文件: hands a downloaded file to an app that views its type.
 */
public class FileOpener {

    /** The app's FileProvider (AndroidManifest.xml, res/xml/file_paths.xml): other apps get a content URI, not a file URI. */
    public static final String AUTHORITY = "com.zenmeza.cn.fileprovider";

    public static void openFile(Context context, File file) {
        String extension = FilenameUtils.getExtension(file.getName()).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            mimeType = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(FileProvider.getUriForFile(context, AUTHORITY, file), mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
