/*
 * Checks that the path names an existing file, decodes it with the screen's pixel width and height
 * as target size, then hands the bitmap and its EXIF rotation to BitmapUtil to be turned. A
 * missing file or a failed decode throws IOException.
 */
package com.zenmeza.cn.photo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.zenmeza.cn.util.BitmapUtil;

import java.io.File;
import java.io.IOException;

/** Loads a picked photo for preview, scaled down to about the screen size and turned upright. */
public class BitmapLoader {

    public static Bitmap loadBitmap(String path) throws IOException {
        if (path == null || !new File(path).isFile()) {
            throw new IOException("no such picture: " + path);
        }
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        Bitmap bitmap = BitmapUtil.decodeSampledBitmap(path, dm.widthPixels, dm.heightPixels);
        if (bitmap == null) {
            throw new IOException("cannot decode picture: " + path);
        }
        return BitmapUtil.rotateBitmapIfNeeded(path, bitmap, BitmapUtil.readExifRotation(path));
    }
}
