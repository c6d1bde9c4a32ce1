/*
 * Writes a Bitmap to a JPEG file, and derives display dimensions from a width and height encoded
 * in an image name.
 */
package com.zenmeza.cn.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zenmeza.cn.wukong.screen.DensityUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片处理相关
 */

public class ImageUtils {

    /**
     * 保存Bitmap至某个文件
     *
     * @param bitmap
     */
    public static File saveBitmapAsJpeg(Bitmap bitmap, String filePath) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        File file = new File(filePath);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality; the File is returned even if writing
            // failed, since exceptions are only printed.
            bitmap.compress(format, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 通过文件名获取图片二维长宽
     */
    public static int[] getImageSizeFromName(String imageUrl) {
        int maxScreenWidthPx = DensityUtil.dip2px(240.0F);
        int minScreenWidthPx = DensityUtil.dip2px(180.0F);
        int defaultHeight = DensityUtil.dip2px(120.0F);
        int defaultWidth = DensityUtil.dip2px(90.0F);
        int[] size = new int[2];
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.contains("_") && imageUrl.contains(".")) {
            // The name is read as underscore-separated parts with width second and height third:
            // "img_400_300.jpg" gives width 400 and height 300; missing or non-numeric parts fall
            // back to the default size.
            String imageName = imageUrl.substring(0, imageUrl.lastIndexOf("."));
            String[] imageInfo = imageName.split("_");
            try {
                int width = Integer.parseInt(imageInfo[1]);
                int height = Integer.parseInt(imageInfo[2]);

                // Landscape images wider than 180dp shrink to that width keeping the ratio, so 400
                // by 300 gets three quarters of it as height; portrait images taller than 240dp
                // shrink to that height; anything else, squares included, keeps its own size.
                if (width > height && width > minScreenWidthPx) {
                    size[0] = minScreenWidthPx;
                    size[1] = (int) ((float) height / width * minScreenWidthPx);
                } else if (width < height && height > maxScreenWidthPx) {
                    size[0] = (int) ((float) width / height * maxScreenWidthPx);
                    size[1] = maxScreenWidthPx;
                } else {
                    size[0] = width;
                    size[1] = height;
                }
            } catch (Exception e) {
                size[0] = defaultWidth;
                size[1] = defaultHeight;
            }
        } else {
            size[0] = defaultWidth;
            size[1] = defaultHeight;
        }
        return size;
    }

}
