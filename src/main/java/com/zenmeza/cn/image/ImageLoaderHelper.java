/*
 * Static helpers that load images into ImageViews. Most of them go through Glide with the
 * application context and full disk caching, while loadImageWithProgress uses Universal Image
 * Loader so it can hide a progress bar. The rounded and head-image loaders chain CenterCrop with
 * RoundedCornersTransformation. Because Glide is always given the application context, these
 * requests are not bound to the Context that is passed in.
 */
package com.zenmeza.cn.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.zenmeza.cn.ImageLoaderKit;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;

public class ImageLoaderHelper {
    /**
     * A plain substring test: any path containing storage/, sdcard/ or mnt/ counts. A null path
     * throws NullPointerException.
     */
    public static boolean isExternalPath(String path) {
        return path.contains("storage/") || path.contains("sdcard/") || path.contains("mnt/");
    }

    /**
     * The holder drawable is shown both while loading and on error.
     */
    public static void loadImageWithPlaceholder(Context context, String url,
                                                ImageView imageView, int holder) {
        Glide.with(MainApplication.getAppContext()).load(url)
                .placeholder(holder).diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(holder).into(imageView);
    }

    /**
     * Has no placeholder or error drawable, so the view keeps its current content until the load
     * finishes.
     */
    public static void loadImage(String url, ImageView imageView) {
        Glide.with(MainApplication.getAppContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * Same as loadImageWithPlaceholder, but always uses weixin_image_none as the placeholder.
     */
    public static void loadImageWithDefaultPlaceholder(Context context, String url,
                                                       ImageView imageView) {
        Glide.with(MainApplication.getAppContext()).load(url)
                .placeholder(R.drawable.weixin_image_none).diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.weixin_image_none).into(imageView);
    }

    /**
     * The bar is never shown here, so callers must make it visible before calling; it is hidden
     * once loading ends in any way.
     */
    public static void loadImageWithProgress(Context context, String url,
                                             final ImageView imageView, final ProgressBar progressBar) {
        ImageLoader.getInstance().displayImage(url, imageView,
                ImageLoaderKit.createPlaceholderOptions(R.drawable.weixin_image_none),
                new ImageLoadingListener() {
                    // Nothing happens at start, so the bar keeps whatever visibility the caller
                    // gave it.
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressBar.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {
                    // Progress updates are ignored; the bar is only hidden, never moved.
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {

                    }
                });
    }

    /**
     * 圆角
     */
    public static void loadRoundImage(Context context, String url,
                                                ImageView imageView, int holder) {
        // The array applies CenterCrop first and then rounds the corners by 7, which the
        // transformation turns from dp into pixels. dontAnimate stops Glide from fading from the
        // placeholder to the image.
        Glide.with(MainApplication.getAppContext()).load(url)
                .placeholder(holder).error(holder).centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .transform(new BitmapTransformation[]{new CenterCrop(context), new RoundedCornersTransformation(context, 7)})
                .into(imageView);
    }
    /**
     * 头像
     */
    public static void loadHeadImage(Context context, String url,
                                          ImageView imageView) {
        // Rounded image that falls back to default_head_icon while loading and on error.
        loadRoundImage(context, url, imageView, R.drawable.default_head_icon);
    }
}
