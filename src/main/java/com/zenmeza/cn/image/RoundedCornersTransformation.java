/*
 * A Glide bitmap transformation that draws the source at its full size with anti-aliased rounded
 * corners, using a pooled or new ARGB_8888 bitmap. The constructor turns a dp radius into pixels
 * and stores it in a static field, which transform reads and getId puts into the cache key.
 */
package com.zenmeza.cn.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransformation extends BitmapTransformation {

    /**
     * Static, so every instance shares one radius and each constructor call overwrites it.
     */
    private static float cornerRadius = 0f;

    public RoundedCornersTransformation(Context context, int radius) {
        super(context);
        // The dp radius is scaled by the system display density: a radius of 7 at density 2.0
        // gives 14 px.
        cornerRadius = radius * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool, toTransform);
    }

    /**
     * Makes sharp corners round.
     * 图片圆角化处理
     */
    private static Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // Keeps the source width and height; no cropping or scaling is done here.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // CLAMP repeats edge pixels, but the rectangle fits the source exactly, so only the
        // rounded shape is drawn.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Adds the rounded radius to the class name, so 14.0 px gives the name followed by 14, and
        // different radii are cached apart.
        return getClass().getName() + Math.round(cornerRadius);
    }
}
