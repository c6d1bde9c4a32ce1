// Stand-in for the IM connection layer's media id helper (outside SDK): which file types the IM
// file message accepts.
package com.selrovel.protocol.media;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class MediaIdManager {

    private static final Set<String> SUPPORTED = new HashSet<String>(Arrays.asList(
            "txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "zip", "rar",
            "jpg", "jpeg", "png", "gif", "bmp", "mp3", "amr", "wav", "mp4", "apk"));

    public static boolean isTypeSupported(String fileName) {
        if (fileName == null) {
            return false;
        }
        int dot = fileName.lastIndexOf('.');
        return dot >= 0 && SUPPORTED.contains(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
