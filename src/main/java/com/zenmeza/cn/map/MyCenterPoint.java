/*
 * Draws the dot-map background image centered in the view. Each draw decodes the drawable again
 * and writes the bitmap and its top-left offsets into static fields, so all instances share them
 * and they hold the values of the most recent draw.
 */
package com.zenmeza.cn.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.zenmeza.cn.R;

public class MyCenterPoint extends View {
	public MyCenterPoint(Context context) {
		super(context);
	}

	public static Bitmap bgBitmap;
	public static int offsetX;
	public static int offsetY;

	@Override
	    protected void onDraw(Canvas canvas) {
	        super.onDraw(canvas);
	       
	        bgBitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.bg_dotmap);
			// Half the free space goes on each side: a 400-pixel-wide view and a 100-pixel bitmap
			// give offsetX 150.
			offsetX = this.getWidth() / 2 - bgBitmap.getWidth() / 2;
			offsetY = this.getHeight() / 2 - bgBitmap.getHeight() / 2;

			canvas.drawBitmap(bgBitmap, offsetX, offsetY,
					null);
	    }
	 

	public MyCenterPoint(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyCenterPoint(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
