/*
 * Image helpers: downscaling photos to JPEG, either over the source file or into a UUID-named copy
 * in FileUtils2.cacheDir; making thumbnails; Base64-encoding a file; drawing a number onto red or
 * green marker drawables; and fetching an image with Glide and saving it locally and into the
 * system gallery. The three compression methods share one pipeline: read the EXIF rotation, decode
 * with BitmapUtil sampled to a bound, rotate when the angle is non-zero, and write JPEG at quality
 * 40. These methods catch every exception, print it and return null. saveImageAsync runs on an
 * AsyncTask: a dialog appears on the UI thread, loading and saving run in the background, and the
 * dialog is dismissed afterwards.
 */
package com.zenmeza.cn.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.bumptech.glide.Glide;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.wukong.image.Md5Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

public class ImageUtils2 {
	//图片的默认最大长宽
    private static int MAX_WIDTH = 800;
    /**
     * Bounds passed to decodeSampledBitmap by compressImageFile and compressImageToCache;
     * createThumbnail uses 70 by 70 instead.
     */
    private static int MAX_HEIGHT = 480;

    /**
     * 覆盖原文件, 同时压缩
     *
     * @return
     */
    public static File compressImageFile(File sourceFile) {
        File imageCache = null;
        try {
            // Rotation and pixels are both read from the source path before it is deleted, because
            // the path is reused for the output.
            int degree = BitmapUtil.readExifRotation(sourceFile.getPath());
            final Bitmap bitmap = BitmapUtil.decodeSampledBitmap(sourceFile.getPath(), MAX_WIDTH, MAX_HEIGHT);

            sourceFile.delete();

            imageCache = sourceFile;

            FileOutputStream out = new FileOutputStream(sourceFile);

            // Rotation runs only for a non-zero EXIF angle; otherwise the decoded bitmap is
            // written as is.
            final Bitmap newBitmap = degree != 0 ? BitmapUtil.rotateBitmapIfNeeded(sourceFile.getPath(), bitmap, degree) : bitmap;
            // If compress returns false no exception occurs, so sourceFile is still returned even
            // though nothing was written.
            if (newBitmap.compress(CompressFormat.JPEG, 40, out)) {
                out.flush();
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            imageCache = null;
        } catch (IOException e) {
            e.printStackTrace();
            imageCache = null;
        } catch (Exception e) {
            e.printStackTrace();
            imageCache = null;
        }

        return imageCache;
    }

    /**
     * 生成新的文件，不影响原文件, 同时压缩
     *
     * @return
     */
    public static File compressImageToCache(String filePath) {
        File newFile = null;
        try {
            int degree = BitmapUtil.readExifRotation(filePath);
            Bitmap bitmap = BitmapUtil.decodeSampledBitmap(filePath, MAX_WIDTH, MAX_HEIGHT);
            // With no dot, lastIndexOf gives -1 and the substring below throws; the catch then
            // returns null.
            final int lastDotIndex = filePath.lastIndexOf(".");

            // The new name keeps the source extension even though JPEG is written: "/x/photo.png"
            // becomes cacheDir, "/", a random UUID and ".png". java.io.File collapses the doubled
            // slash after cacheDir.
            newFile = new File(FileUtils2.cacheDir + "/" + UUID.randomUUID().toString() + filePath.substring(lastDotIndex, filePath.length()));
            newFile.getAbsolutePath();

            FileOutputStream out = new FileOutputStream(newFile);

            if (degree != 0) {
                bitmap = BitmapUtil.rotateBitmap(degree, bitmap);
            }
            if (bitmap.compress(CompressFormat.JPEG, 40, out)) {
                out.flush();
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            newFile = null;
        } catch (IOException e) {
            e.printStackTrace();
            newFile = null;
        } catch (Exception e) {
            e.printStackTrace();
            newFile = null;
        }

        return newFile;
    }

    /**
     * 生成新的文件，不影响原文件, 同时压缩
     *
     * @return
     */
    public static File createThumbnail(String filePath) {
        // Same pipeline as compressImageToCache, decoded within a 70 by 70 bound.
        File newFile = null;
        try {
            int degree = BitmapUtil.readExifRotation(filePath);
            Bitmap bitmap = BitmapUtil.decodeSampledBitmap(filePath, 70, 70);
            final int lastDotIndex = filePath.lastIndexOf(".");

            newFile = new File(FileUtils2.cacheDir + "/" + UUID.randomUUID().toString() + filePath.substring(lastDotIndex, filePath.length()));
            newFile.getAbsolutePath();

            FileOutputStream out = new FileOutputStream(newFile);

            if (degree != 0) {
                bitmap = BitmapUtil.rotateBitmap(degree, bitmap);
            }
            if (bitmap.compress(CompressFormat.JPEG, 40, out)) {
                out.flush();
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            newFile = null;
        } catch (IOException e) {
            e.printStackTrace();
            newFile = null;
        } catch (Exception e) {
            e.printStackTrace();
            newFile = null;
        }

        return newFile;
    }
	
	/**
	 * Reads the whole file into memory in 1024-byte chunks and returns the Base64Utils encoding;
	 * returns null for a null or missing file, or when reading fails.
	 */
	public static String imageFileToBase64(File file){
		String result = null;
		if (file!=null && file.exists()){
			FileInputStream inputStream;
			try {
				inputStream = new FileInputStream(file);
				ByteArrayOutputStream out = new ByteArrayOutputStream();   
		        byte[] buf = new byte[1024];   
		        int length = 0;   
		        // read returns -1 at end of stream, which ends the loop; with a 1024-byte buffer
		        // it does not return 0.
		        while ((length = inputStream.read(buf)) >= 0) {   
		            out.write(buf, 0, length);   
		        }
		         
		        //Base64编码
		        byte[] o=Base64Utils.encode(out.toByteArray()).getBytes(); 
		        // Base64 output is ASCII, so the round trip through getBytes and new String leaves
		        // the text unchanged.
		        result=new String(o);   
		        out.close();
		        inputStream.close();              
			} catch (Exception e) {
				System.out.println("--UIhelper_pictoStr-"+e.getLocalizedMessage());
			}			
		}
		return result;
	}
	
	/**
	 * Returns 32 hex characters (a UUID with dashes removed) plus the extension from the last dot,
	 * for example "a.jpg" becomes that hex string followed by ".jpg". Null or empty input returns
	 * null.
	 */
	public static String generateRandomFileName(String fileName) {
        String ret = null;

        if (fileName != null && fileName.length() > 0) {
            final int lastDotIndex = fileName.lastIndexOf(".");
            final int length = fileName.length();
            // A name without a dot gives lastDotIndex -1, and substring throws here; nothing in
            // this method catches it.
            ret = UUID.randomUUID().toString().replaceAll("-", "") + fileName.substring(lastDotIndex, length);
        }
        return ret;
    }
	
	/**
	 * 在图片上添加数字徽章
	 * 
	 * @param activity
	 * @param num
	 * @return
	 */
	public static Bitmap createRedBadgeBitmap(Activity activity,int num) {
        // The "dpi" preference dpi_type of 1 selects 35-pixel text; any other value, or none,
        // selects 20.
        SharedPreferences dpi = activity.getSharedPreferences("dpi", Context.MODE_PRIVATE);

        Bitmap dstBmp = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.loc_red_gao);
        // Canvas needs a mutable bitmap, so the decoded drawable is drawn into a new ARGB_8888
        // bitmap of the same size.
        Bitmap tempBmp = Bitmap.createBitmap(dstBmp.getWidth(),
                dstBmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(tempBmp);
        canvasTemp.drawColor(Color.TRANSPARENT);

        Paint p = new Paint();
        p.setColor(Color.WHITE);
        if (dpi.getInt("dpi_type", 0) == 1) {
            p.setTextSize(35);
        } else {
            p.setTextSize(20);
        }
        canvasTemp.drawBitmap(dstBmp, 0, 0, p);
        // 计算使这个字符串居中的开始坐标点
        float x = (dstBmp.getWidth() / 2) - (p.measureText(String.valueOf(num)) / 2);

        // The baseline uses integer division: a height of 70 gives 70 / 7 * 4 = 40. The x offset
        // centres the measured text width on the image.
        canvasTemp.drawText("" + num, x, (dstBmp.getHeight() / 7) * 4, p);
        // save followed at once by restore leaves the canvas state unchanged.
        canvasTemp.save(Canvas.ALL_SAVE_FLAG);
        canvasTemp.restore();
        return tempBmp;
    }
	
	/**
     * @Description：在绿色的图片上绘制数字
     * */
    public static Bitmap createGreenBadgeBitmap(Activity activity,int num) {
        // Same drawing as createRedBadgeBitmap, using the loc_green_gao drawable.
        SharedPreferences dpi = activity.getSharedPreferences("dpi", Context.MODE_PRIVATE);

        Bitmap dstBmp = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.loc_green_gao);
        Bitmap tempBmp = Bitmap.createBitmap(dstBmp.getWidth(),
                dstBmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(tempBmp);
        canvasTemp.drawColor(Color.TRANSPARENT);

        Paint p = new Paint();
        p.setColor(Color.WHITE);
        if (dpi.getInt("dpi_type", 0) == 1) {
            p.setTextSize(35);
        } else {
            p.setTextSize(20);
        }
        canvasTemp.drawBitmap(dstBmp, 0, 0, p);
        // 计算使这个字符串居中的开始坐标点
        float x = (dstBmp.getWidth() / 2) - (p.measureText(String.valueOf(num)) / 2);

        canvasTemp.drawText("" + num, x, (dstBmp.getHeight() / 7) * 4, p);
        canvasTemp.save(Canvas.ALL_SAVE_FLAG);
        canvasTemp.restore();
        return tempBmp;
    }

    /**
     * 异步保存图片
     * @param context
     * @param pic
     */
    public static void saveImageAsync(final Context context, final String pic){
        new AsyncTask<Void, Void, Void>() {
            private LoadingDialog loadingDialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown in onPreExecute, which runs on the UI thread before doInBackground.
                loadingDialog = DialogManager.getInstance().showTipDialog(context, "正在保存，请稍等...");
            }

            @Override
            protected Void doInBackground(Void... params) {
                Bitmap pictureBitmap = null;
                try {
                    // get() blocks until Glide finishes, which is why it runs in doInBackground.
                    // On interruption or failure the bitmap stays null; saveBitmapToGallery then
                    // fails inside its own catch and returns null with no toast.
                    pictureBitmap = Glide.with(context).load(pic).asBitmap().into(800, 720).get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                ImageUtils2.saveBitmapToGallery(pic, pictureBitmap);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Checks isShowing so that a dialog already closed is not dismissed a second time.
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
        }.execute();
    }

    /**
     * 保存图片到本地并插入系统相册
     *
     * @param pictureUrl
     * @param pictureBitmap
     * @return
     */
    public static String saveBitmapToGallery(String pictureUrl, Bitmap pictureBitmap) {
        String pictureLocalUrl = null;
        try {
            // The file name comes from Md5Utils.md5 of the URL plus ".jpg", although the bytes
            // written below are PNG.
            pictureLocalUrl = FileUtils2.getImageDir() + "/" + Md5Utils.md5(pictureUrl) + ".jpg";
            File pictureFile = new File(pictureLocalUrl);
            if (!pictureFile.exists()) {
                pictureFile.createNewFile();
            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(pictureFile));
            pictureBitmap.compress(CompressFormat.PNG, 100, bos);
            bos.close();

            Logger.logDebug("saveBitmapToLocal", "photo image from data, path:" + pictureLocalUrl);
            try {
                // Gallery insertion has its own catch, so a failure here still keeps the local
                // file, posts the toast and returns the local path.
                String url = MediaStore.Images.Media.insertImage(MainApplication.getInstance().getContentResolver(),
                        pictureLocalUrl, Md5Utils.md5(pictureUrl), "example");

                BroadcastUtils.scanMediaFile(MainApplication.getInstance(), new File(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posted after the local write whether or not the gallery insertion succeeded.
            ToastUtil.postToast("图片成功保存", 5);
        } catch (Exception e) {
            e.printStackTrace();
            pictureLocalUrl = null;
        }

        return pictureLocalUrl;
    }
}
