/*
 * A Glide bitmap transformation that cuts the largest centred square from the source and draws it
 * as an anti-aliased circle on a pooled or newly made ARGB_8888 bitmap.
 */
package com.zenmeza.cn.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CircleCropTransformation extends BitmapTransformation {

    public CircleCropTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return circleCrop(pool, toTransform);
    }

    /**
     * The output size depends only on the source; outWidth and outHeight are not used.
     */
    private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // For a 200x100 source: size is 100, x is 50 and y is 0, so the middle 100x100 square is
        // kept.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // Reusing a pooled bitmap saves an allocation; a new bitmap is made only when the pool has
        // none.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // Radius is half the side length, so the circle touches all four edges of the square.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    @Override
    public String getId() {
        // The class name acts as the cache key, and every instance returns the same one.
        return getClass().getName();
    }
}
