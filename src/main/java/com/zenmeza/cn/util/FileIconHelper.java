/*
 * Maps a file name or extension to a drawable icon resource id, using extension lists read from
 * string-array resources. getInstance must run before any lookup: it keeps the application context
 * and fills the static lists only on its first call, and the private constructor makes it the only
 * way to obtain the instance whose methods read them. Both lookups test the lists in a fixed
 * order, documents, presentations, spreadsheets, PDF, APK, HTML, archives, images, audio, video,
 * text, return the first match and otherwise fall back to the unknown-file icon.
 */
package com.zenmeza.cn.util;

import android.content.Context;

import com.zenmeza.cn.R;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * 文件扩展类型
 */

public class FileIconHelper {
    // 文档
    public static List<String> DOC_EXTENSIONS;
    /**
     * Like the other lists, null until the first getInstance call, then a fixed-size list backed
     * by the resource array.
     */
    public static List<String> PPT_EXTENSIONS;
    public static List<String> EXCEL_EXTENSIONS;
    public static List<String> PDF_EXTENSIONS;
    // APK
    public static List<String> APK_EXTENSIONS;
    // 网页
    public static List<String> HTML_EXTENSIONS;
    // 压缩文件
    public static List<String> ZIP_EXTENSIONS;
    // 图片
    public static List<String> IMAGE_EXTENSIONS;
    // 语音
    public static List<String> VOICE_EXTENSIONS;
    // 视频
    public static List<String> VIDEO_EXTENSIONS;
    // 文本
    public static List<String> TEXT_EXTENSIONS;

    /**
     * Holds the application context rather than the one passed in, so this static field does not
     * keep an Activity.
     */
    static Context appContext;
    static FileIconHelper instance;

    private FileIconHelper() {
    }

    public static FileIconHelper getInstance(Context context) {
        if (instance == null) {
            // Only the first context passed matters; later calls return the same instance and
            // ignore their argument.
            appContext = context.getApplicationContext();
            instance = new FileIconHelper();
            DOC_EXTENSIONS = Arrays.asList(appContext.getResources().getStringArray(R.array.fileTypesOfDoc));
            PPT_EXTENSIONS = Arrays.asList(appContext.getResources().getStringArray(R.array.fileTypesOfPPT));
            EXCEL_EXTENSIONS = Arrays.asList(appContext.getResources().getStringArray(R.array.fileTypesOfExcel));
            PDF_EXTENSIONS = Arrays.asList(appContext.getResources().getStringArray(R.array.fileTypesOfPDF));
            APK_EXTENSIONS = Arrays.asList(appContext.getResources().getStringArray(R.array.fileTypesOfAPK));
            HTML_EXTENSIONS = Arrays.asList(appContext.getResources().getStringArray(R.array.fileTypesOfHtml));
            ZIP_EXTENSIONS = Arrays.asList(appContext.getResources().getStringArray(R.array.fileTypesOfZIP));
            IMAGE_EXTENSIONS = Arrays.asList(appContext.getResources().getStringArray(R.array.fileTypesOfImage));
            VOICE_EXTENSIONS = Arrays.asList(appContext.getResources().getStringArray(R.array.fileTypesOfVoice));
            VIDEO_EXTENSIONS = Arrays.asList(appContext.getResources().getStringArray(R.array.fileTypesOfVideo));
            TEXT_EXTENSIONS = Arrays.asList(appContext.getResources().getStringArray(R.array.fileTypesOfText));
        }
        return instance;
    }

    /**
     * @param path
     * @param isBig
     * @return 获取文件图标
     */
    public int getFileIconResByPath(String path, boolean isBig) {
        // FilenameUtils.getExtension returns the text after the last dot, without the dot, so
        // "report.final.PDF" becomes "pdf"; a name with no dot gives an empty string.
        final String extension = FilenameUtils.getExtension(path).toLowerCase();
        /**文档分类**/
        if (DOC_EXTENSIONS.contains(extension)) {
            // Documents are tested first, so an extension listed in more than one array gets the
            // earliest category's icon.
            return (R.drawable.file_icon_doc);
        }
        if (PPT_EXTENSIONS.contains(extension)) {
            return (R.drawable.file_icon_ppt);
        }

        if (EXCEL_EXTENSIONS.contains(extension)) {
            return (R.drawable.file_icon_xls);
        }

        if (PDF_EXTENSIONS.contains(extension)) {
            return (R.drawable.file_icon_pdf);
        }
        /**APK**/
        if (APK_EXTENSIONS.contains(extension)) {
            return (R.drawable.file_icon_apk);
        }
        /**网页*/
        if (HTML_EXTENSIONS.contains(extension)) {
            return (R.drawable.file_icon_html);
        }
        /**压缩文件*/
        if (ZIP_EXTENSIONS.contains(extension)) {
            return (R.drawable.file_icon_zip);
        }
        /**图像分类*/
        if (IMAGE_EXTENSIONS.contains(extension)) {
            // Every image extension shares the one JPG icon.
            return (R.drawable.file_icon_jpg);
        }
        /**语音分类*/
        if (VOICE_EXTENSIONS.contains(extension)) {
            return (R.drawable.file_icon_mp3);
        }

        /**视频分类*/
        if (VIDEO_EXTENSIONS.contains(extension)) {
            return (R.drawable.file_icon_video);
        }

        /**文本文件*/
        if (TEXT_EXTENSIONS.contains(extension)) {
            return (R.drawable.file_icon_txt);
        }

        // Reached when no list contains the extension, including the empty extension unless an
        // array lists it.
        return R.drawable.file_icon_unknow;
    }

    /***
     * 获取文件类型图标
     *
     * @param extension
     * @param isBig
     * @return
     */
    public int getFileIconResByExtension(String extension, boolean isBig) {
        /**文档分类**/
        if (DOC_EXTENSIONS.contains(extension)) {
            // Unlike getFileIconResByPath, the extension is not lowercased here, so "PDF" matches
            // only if an array holds it in upper case; it must also be passed without the leading
            // dot.
            return (R.drawable.file_icon_doc);
        }
        if (PPT_EXTENSIONS.contains(extension)) {
            return (R.drawable.file_icon_ppt);
        }

        if (EXCEL_EXTENSIONS.contains(extension)) {
            return (R.drawable.file_icon_xls);
        }

        if (PDF_EXTENSIONS.contains(extension)) {
            return (R.drawable.file_icon_pdf);
        }
        /**APK**/
        if (APK_EXTENSIONS.contains(extension)) {
            return (R.drawable.file_icon_apk);
        }
        /**网页*/
        if (HTML_EXTENSIONS.contains(extension)) {
            return (R.drawable.file_icon_html);
        }
        /**压缩文件*/
        if (ZIP_EXTENSIONS.contains(extension)) {
            return (R.drawable.file_icon_zip);
        }
        /**图像分类*/
        if (IMAGE_EXTENSIONS.contains(extension)) {
            return (R.drawable.file_icon_jpg);
        }
        /**语音分类*/
        if (VOICE_EXTENSIONS.contains(extension)) {
            return (R.drawable.file_icon_mp3);
        }
        /**视频分类*/
        if (VIDEO_EXTENSIONS.contains(extension)) {
            return (R.drawable.file_icon_video);
        }
        /**文本文件*/
        if (TEXT_EXTENSIONS.contains(extension)) {
            return (R.drawable.file_icon_txt);
        }

        // Same fallback as the path variant.
        return R.drawable.file_icon_unknow;
    }
}
