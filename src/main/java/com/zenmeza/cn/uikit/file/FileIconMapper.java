/*
 * Looks up the icon resource id for a file name or path through the application-wide
 * FileIconHelper instance.
 */
package com.zenmeza.cn.uikit.file;

import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.util.FileIconHelper;

/**
 * 文件图标: the icon for a file name or path, as FileIconHelper maps extensions.
 */
public class FileIconMapper {

    public static int getIconResId(String fileName) {
        return FileIconHelper.getInstance(MainApplication.getInstance()).getFileIconResByPath(fileName, false);
    }
}
