/*
 * Lets a GridView measure to its full content height: onMeasure swaps the parent's height limit
 * for a huge AT_MOST bound, and the constructors only forward.
 */
package com.zenmeza.cn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures all of its rows, for use inside scrolling containers.
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public MyGridView(Context context) {
        super(context);
  
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }
    
    @Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // MeasureSpec stores its mode in the top two bits, so the size is shifted right by two
            // to fit in the rest.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
