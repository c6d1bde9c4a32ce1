/*
 * Decodes image files at a reduced sample size and corrects their orientation. decodeSampledBitmap
 * reads only the bounds first, picks an inSampleSize with calculateInSampleSize, then decodes the
 * pixels. readExifRotation maps the EXIF orientation tag to degrees, and rotateBitmap or
 * rotateBitmapIfNeeded apply a rotation by copying the bitmap through a Matrix.
 */
package com.zenmeza.cn.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.IOException;

public class BitmapUtil {
	/**     
	 * 图片缩放     
	 * @param options
	 * @param width
	 * @param height
	 * @return     
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int width, int height){
		// 原始图片的宽高
		final int height_raw = options.outHeight;
		final int width_raw = options.outWidth;
		int inSampleSize = 1;
		// A ratio is computed only when the source exceeds the target in either dimension;
		// otherwise 1 keeps full resolution. Example: a 3000 wide by 4000 high image with a 1000
		// by 1000 target gives height ratio 4 and width ratio 3, so inSampleSize is 3.
		if(height_raw > height || width_raw > width){
			// 计算出实际宽高和目标宽高的比率
			final int height_ratio = Math.round((float)height_raw / (float)height);
			// Math.round rounds to the nearest integer, so a ratio of 2.4 becomes 2 and 2.6
			// becomes 3.
			final int width_ratio = Math.round((float)width_raw / (float)width);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize = height_ratio < width_ratio ? height_ratio : width_ratio;
		}
		return inSampleSize;
	}
	 
    /**
     * 使用给定的宽度和高度解析图片
     * 
     * @param path
     * @param width
     * @param height
     * @return     
     */
    public static Bitmap decodeSampledBitmap(String path, int width, int height){
    	// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
    	final BitmapFactory.Options options = new BitmapFactory.Options();
    	// With inJustDecodeBounds true, decodeFile allocates no pixels and only fills outWidth and
    	// outHeight, which calculateInSampleSize reads.
    	options.inJustDecodeBounds = true;
    	BitmapFactory.decodeFile(path, options);
    	// 调用上面定义的方法计算inSampleSize值
    	options.inSampleSize = calculateInSampleSize(options, width, height);
    	
    	// 使用获取到的inSampleSize值再次解析图片bitmap
    	options.inJustDecodeBounds = false;
    	// Second decode with the same options object; decodeFile returns null if the file cannot
    	// be decoded.
    	return BitmapFactory.decodeFile(path, options);
    }
    
    /**     
     * 获得Exif角度     
     * @param filePath
     * @return     
     */
    public static int readExifRotation(String filePath){
    	int rotation = 0;

		ExifInterface exif;
		try {
			exif = new ExifInterface(filePath);
			// We only recognize a subset of orientation tag values
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			// Mirrored orientations and a missing tag, which reads as ORIENTATION_NORMAL, fall
			// through and leave rotation at 0.
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
			}

		} catch (IOException e) {
			// An unreadable file is logged and reported as 0 degrees.
			e.printStackTrace();
		}

    	return rotation;
    }
    
    /**     
     * 旋转图片      
     * @param angle
     * @param bitmap
     * @return     
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap){
    	// A null bitmap gives null; otherwise the source is left intact and a rotated copy is
    	// returned.
    	if (null == bitmap) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);

		BitmapFactory.Options optionsScale = new BitmapFactory.Options();
		optionsScale.inSampleSize = 4;
		optionsScale.inJustDecodeBounds = false;
		// A 90 or 270 degree matrix makes the copy's width and height swap relative to the source.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

    }
    
    /**     
     * 如果需要则旋转图片
     * @param filePath
     * @param bitmap
     * @param rotation
     * @return     
     */
    public static Bitmap rotateBitmapIfNeeded(String filePath, Bitmap bitmap, int rotation){

      	// Unlike rotateBitmap, an empty path also yields null even when the bitmap is valid.
      	if(TextUtils.isEmpty(filePath) || null == bitmap ){
      		return null;
      	}
		

		ExifInterface exif;
		try {
			exif = new ExifInterface(filePath);
			int temp = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			
			// The angle comes from the rotation argument; 0 skips rotation and the original bitmap
			// is returned at the end.
			if (rotation != 0f) {
				// Getting width & height of the given image.
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				// Setting pre rotate
				Matrix mtx = new Matrix();
				mtx.postRotate(rotation);
				// Rotating Bitmap
				Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);
				if (rotatedBitmap != null) {
					// Once the rotated copy exists the source is recycled, so callers must not use
					// the bitmap they passed in after a rotation.
					if ((null != bitmap) && !bitmap.isRecycled()) {
			           bitmap.recycle();
			           bitmap = null;
			        }
					return rotatedBitmap;
				}
			}

		} catch (IOException e) {
			// If the EXIF data cannot be opened, the rotation is skipped and the original bitmap
			// is returned.
			e.printStackTrace();
		}
		return bitmap;
    }
}
