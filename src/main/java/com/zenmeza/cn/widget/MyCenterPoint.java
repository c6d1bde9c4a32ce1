/*
 * View that draws one marker bitmap centred in its own bounds.
 */
package com.zenmeza.cn.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.zenmeza.cn.R;

/**
 * 自定义地图的 图标  
 */
public class MyCenterPoint extends View {

    /**
     * 图片
     */
    public static Bitmap centerBitmap;
    /**
     * 坐标
     */
    public static int centerX,centerY;
    /**
     * 构造方法
     */
    public MyCenterPoint(Context context) {
        super(context);
    }
    /**
     * 构造方法  加载自定义界面时使用
     */
    public MyCenterPoint(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 构造方法  加载自定义界面时使用
     */
    public MyCenterPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {//canvas 画布  可以在指定位置绘制图片  Bitmap  Drawable   文字
        super.onDraw(canvas);
        // The resource is decoded on every draw, and bitmap and position are static, so all
        // instances share them and each draw overwrites them. Example: a 200 px wide view and a 40
        // px bitmap give centerX = 100 - 20 = 80.
        centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_dotmap);
        centerX = getWidth() / 2 - centerBitmap.getWidth() / 2;
        centerY = getHeight() / 2 - centerBitmap.getHeight() / 2;
        canvas.drawBitmap(centerBitmap, centerX, centerY, null);
    }



}
